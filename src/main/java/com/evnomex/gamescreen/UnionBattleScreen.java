/*
 * Plays back one battle report from the mail battle pack as an animation. Loading textures is
 * asynchronous: LoadAssetListener sets a status and posts this screen as a Runnable, and run then
 * calls initialize. initialize builds separate FrameStage layers, creates one unit per force
 * branch on each side and plays the first battle course whose op is not MO_NOP. Each course
 * schedules timed actor actions, and the shared AnimActionComplete listener plays the next course
 * when its key action finishes. After the last course a timer task posts a message carrying the
 * report id. Events from other callers are queued in mEvents under a lock and handled in run.
 */
package com.evnomex.gamescreen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;

import com.evnomex.activity.MainActivity;
import com.evnomex.component.CompCorps;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.MailDataPack;
import com.evnomex.gameres.TextureRes;
import com.evnomex.gameres.resconfig.GameText;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City.GmSoldier;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmMail.MailOnePackage;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Resource;
import com.evnomex.model.SoundPlayer;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.protocol.ProtoBasis.eBattleSide;
import com.evnomex.protocol.ProtoBasis.eForcesBranch;
import com.evnomex.protocol.ProtoBasis.eMilitaryOperation;
import com.evnomex.protocol.ProtoPlayer.BattleCourse;
import com.evnomex.protocol.ProtoPlayer.Corps;
import com.evnomex.protocol.ProtoPlayer.ForcesBranch;
import com.evnomex.protocol.ProtoPlayer.Report;

import dataeye.DataEye;

import gameengine.GmEnter;
import gameengine.Screen;
import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;
import gameengine.graphics.GmTextureFactory;
import gameengine.graphics.GmTextureRegion;
import gameengine.math.Rectangle;
import gameengine.math.Vector2;
import gameengine.scenes.scenes2d.Action;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.FrameStage;
import gameengine.scenes.scenes2d.OnActionCompleted;
import gameengine.scenes.scenes2d.actions.FrameByFrame;
import gameengine.scenes.scenes2d.actions.ModifyText;
import gameengine.scenes.scenes2d.actions.MoveBy;
import gameengine.scenes.scenes2d.actions.Remove;
import gameengine.scenes.scenes2d.actions.Visibility;
import gameengine.scenes.scenes2d.ui.ClickListener;
import gameengine.scenes.scenes2d.ui.ImageActor;
import gameengine.scenes.scenes2d.ui.TextActor;
import gameengine.utils.IntArray;
import gameengine.utils.IntMap;
import gameengine.utils.LongMap;
import gameengine.utils.Scaling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements Screen for per-frame rendering and input, Runnable so that asset-load completion and
 * queued events are handled in run, and ICommonTimerCall for the delayed end-of-playback message
 * posted from timerCall.
 */
public class UnionBattleScreen implements ICommonTimerCall, Screen, Runnable {


	
	/**
	 * Each stage is one layer. render draws them in the order background, both player panels,
	 * troops, battle scene, bottom menu, description, so effects and labels in mBattleScene are
	 * drawn after the troop sprites in mTroops.
	 */
	protected FrameStage mBattleBg;
	protected FrameStage mBattleScene;
	protected FrameStage mTroops;
	protected FrameStage mBottomMenu;
	protected FrameStage mPlayerInfoA;
	protected FrameStage mPlayerInfoB;
	protected FrameStage mBattleDesc;

	/**
	 * Reference battle area in pixels. initBatUnit centres an area of exactly this size on screens
	 * at least this big, and otherwise spreads unit positions over the whole screen.
	 */
	public static final float BATTLE_SCREEN_WIDTH 		= 800.0f;
	public static final float BATTLE_SCREEN_HEIGHT		= 480.0f;
	/**
	 * Delays in seconds used by batBoutByLeft and batBoutByRight. BATTLE_ATTACK_DURATION is the
	 * offset at which the hit effect and defender reaction start, and twice it (plus extra delays)
	 * is when the effect is removed and the next course begins.
	 */
	public static final float BATTLE_ATTACK_DURATION	= 1.0f;
	public static final float COUNTER_STRIKE_DURATION	= 1.0f;
	public static final float BATTLE_DEFENSE_DURATION	= 1.0f;
	
	
	/**
	 * ARGB colours. The current description line turns red for offensive-side courses and white
	 * otherwise, and the floating damage numbers always use COLOR_ATTACK.
	 */
	public static final int COLOR_ATTACK = 0xFFFF0000;	
	public static final int COLOR_DENFENCE = 0xFFFFFFFF;
	/**
	 * The two most recent description sentences. updateBattleDesc moves Now into Last before
	 * building a new one, so the upper line always shows the previous course.
	 */
	protected String mBattleDescLast = "";
	protected String mBattleDescNow  = "";
	protected Typeface mTypeface	= GmCenter.instance().getTypeface();
	/**
	 * Every lookup of the Report goes through this id (dataPack.getReport(mReportId)), so it must
	 * be set with setReportId before initialize or replay runs.
	 */
	protected long mReportId 		= 0;
	/**
	 * Index of the battle course being played. It starts at the first non-NOP course, and
	 * AnimActionComplete advances it past MO_NOP courses.
	 */
	protected int  mFrameIndex		= 0;
	/**
	 * Units keyed by branch type number. mAtkSoldiers holds the left, offensive side, and
	 * mDefSoldiers holds the right side. playAminFrame looks up both by the branch numbers in each
	 * BattleCourse.
	 */
	private BatTeam mAtkSoldiers = new BatTeam();
	private BatTeam mDefSoldiers = new BatTeam();
	/**
	 * One listener shared by every course. Each fight course attaches it to the Remove of its hit
	 * effect, and each move attaches it to the power label's MoveBy. Its firing is what plays the
	 * next course.
	 */
	private AnimActionComplete 	mActionComplete = new AnimActionComplete();
	/**
	 * Set only when the report has zero battle courses. render then posts the result after a fixed
	 * wait instead of waiting for an animation to complete.
	 */
	private boolean isNoBattleCourse = false;
	/**
	 * Seconds accumulated over render calls since construction or the last replay. Only the
	 * no-course timeout reads it.
	 */
	private float mDeltaTime = 0f;
	/**
	 * LoadAssetListener writes 10 and run resets it to 0 after calling initialize, so initialize
	 * runs once per load.
	 */
	protected int mUpdateStatus;
	/**
	 * Set by dispose so that a run posted after disposal returns at once.
	 */
	private boolean	mIsDispose		= false;
	/**
	 * Makes the no-course result message go out only once, although render keeps running every
	 * frame.
	 */
	private boolean mIsPostResult = false;
	/**
	 * Works out grid positions for each side's branches from the report's battle array ids. It is
	 * rebuilt on replay because setAttackVector and setDenfenceVector consume the pane marks.
	 */
	private CorpsLocation mCorpsLocation = new CorpsLocation();
	/**
	 * Name under which the end-of-playback timer is added and later cancelled, both in timerCall
	 * and in dispose.
	 */
	private String TIME_TASK = "forAnimationPlayOver";
	/**
	 * Events shared between pushEvent and popEvent callers and run. Every access is synchronized
	 * on this object.
	 */
	private IntArray mEvents		= new IntArray();

	public UnionBattleScreen() {

	}
	
	/**
	 * Order matters here. initBattleDesc sizes itself from mBottomMenu's viewport, so
	 * initBottomMenu must run first. initData creates actors in mTroops and mBattleScene, so
	 * initBattleScene must run before it. initData also starts the first course, so the
	 * description and player panels already exist by then.
	 */
	public void initialize() {
		reversedTexture();
		initBattleBg();
		initPlayerInfo();
		initBattleScene();
		initBottomMenu();
		initBattleDesc();
		initData(mReportId);
		GmGlobal.isInBattleScreen = true;
		SoundPlayer.instance().changeMusic(R.raw.fight, true);
		DataEye.onEventOpenUI(this);
	}
	
	/**
	 * Resets per-playback state, empties every stage and runs initialize again. mBattleScene and
	 * mTroops are only cleared and then reused, because initBattleScene creates them only when
	 * null. The other init methods build new stages, replacing the cleared ones.
	 */
	public void replay()
	{
		mBattleDescLast 	= ""; 
		mBattleDescNow  	= "";
		mFrameIndex		= 0;
		mAtkSoldiers = new BatTeam();
		mDefSoldiers = new BatTeam();
		mActionComplete = new AnimActionComplete();
		isNoBattleCourse = false;
		mDeltaTime = 0f;
		mIsDispose		= false;
		mIsPostResult = false;
		mCorpsLocation = new CorpsLocation();
		// replay is called from run while run already holds this lock. The lock is reentrant, and
		// clearing here sets mEvents.size to 0, which ends run's loop.
		synchronized (mEvents) { mEvents.clear(); }

		mBattleBg.clear();				mTroops.clear();
		mBattleScene.clear();				mPlayerInfoA.clear();
		mPlayerInfoB.clear();				mBottomMenu.clear();		mBattleDesc.clear();	
	
		initialize();
	}
	/**
	 * Must be called before LoadAsset finishes, because the run it triggers calls initialize,
	 * which reads the report through this id.
	 */
	public void setReportId(long reportId) {
		mReportId = reportId;
	}
	
	/**
	 * Loads the Report for mReportId, lays out both teams, then plays the first course that is not
	 * MO_NOP. The argument is not read, because every lookup uses mReportId.
	 */
	protected void initData(long reportId) 
	{
		MailDataPack dataPack 		= GmCenter.instance().getMailPackBattle();
		MailOnePackage onePackage 	= dataPack.getReport(mReportId);
		Report report 				= onePackage.mInformation.getReport();
		
		// These CorpsLocation calls must run in this order. setReq marks the panes each battle
		// array occupies, the force setters filter and sort branches by type, and the vector
		// setters hand out the marked panes in that order.
		mCorpsLocation.setReq(report.getBattleArray1().getNumber(), report.getBattleArray2().getNumber());
		mCorpsLocation.setAttackForces(report.getCorps1());
		mCorpsLocation.setDenfenceForces(report.getCorps2());
		mCorpsLocation.setAttackVector();
		mCorpsLocation.setDenfenceVector();
		// Defenders are built before attackers. Each call adds a sprite to mTroops and a
		// troop-count label to mBattleScene for every branch with a positive number.
		initDefTeam(report.getCorps2());
		initAtkTeam(report.getCorps1());
		
		// Finds the first playable course. Example: with ops NOP, NOP, FIRE the loop stops at i =
		// 2 and mFrameIndex becomes 2.
		mFrameIndex	= 0;
		for (int i = mFrameIndex; i < report.getBattleCourseCount(); i++) {
			BattleCourse battleCourse = report.getBattleCourse(i);
			if( (!(battleCourse.getOp() == eMilitaryOperation.MO_NOP)) ) {
				mFrameIndex = i;
				break;
			}
		}
		
		// With zero courses the comparison 0 < 0 fails, so nothing is played.
		if (mFrameIndex < report.getBattleCourseCount()) {
			playAminFrame(mFrameIndex);
		}
		
		// Marks the empty report so that render posts the result after its 3-second wait.
		if (report.getBattleCourseCount() <= 0) {
			isNoBattleCourse = true;
		}
	
	}
	
	/**
	 * Empty hook called first by initialize. Subclasses can override it to prepare textures before
	 * any stage is built.
	 */
	protected void reversedTexture() {
	}
	
	/**
	 * Starts loading textures at a scale of at most 1. Nothing is built here. The listener's
	 * complete sets mUpdateStatus and posts this screen, and the stages are then built in run
	 * through initialize.
	 */
	public void LoadAsset() { 
		

		// Resource.SCALE clamped to 1. The same clamp is repeated in most builders, so values
		// below 1 shrink fonts and paddings while any larger value behaves as 1.
		float SCALE = Resource.SCALE;
		if( SCALE > 1.0f) SCALE = 1.0f;
		
		TextureRes.instance().setCompleteListener(new LoadAssetListener());
		TextureRes.instance().loadUnionBattle(SCALE);
	} 
	
	/**
	 * Builds two name panels. The left panel starts at x = 0 and shows the attacker's face image
	 * and name. The right panel ends at the right screen edge and shows the defender's face image
	 * and a label built from the victim and city names.
	 */
	protected void initPlayerInfo() { 

		float SCALE = Resource.SCALE;
		if( SCALE > 1.0f) SCALE = 1.0f;
		
		
		// Name font is 18, or 14 when the clamped scale is below 1.
		int size = 18;
		if (SCALE < 1.0f) 
		{
			size 	= 14;
		}
		
		
		int width = GmEnter.graphics.getWidth();
		
		float x = 0, y = 0;
		MailDataPack dataPack 		= GmCenter.instance().getMailPackBattle();
		MailOnePackage onePackage 	= dataPack.getReport(mReportId);
		Report report 				= onePackage.mInformation.getReport();
		AssetManager assetMgr = TextureRes.instance().getAssetManager();
		
		// The left stage takes the size of its background texture, so both images placed at (0, 0)
		// fall inside it.
		GmTexture textureTmp = assetMgr.get("bat_player1", GmTexture.class);
		mPlayerInfoA= new FrameStage("playerinfo1",
									 new Rectangle(0,y, textureTmp.getWidth(), textureTmp.getHeight()));

		GmTexture texture = assetMgr.get("ubatface_attack", GmTexture.class);
		GmTextureRegion region = new GmTextureRegion(texture,
				0, 
				0,
				texture.getWidth(),
				texture.getHeight());
		
		ImageActor imgActor = new ImageActor(mPlayerInfoA, 
				region, 
				Scaling.stretch, 
				"player1face",
				new Rectangle(x,y, texture.getWidth(), texture.getHeight()));
	
		mPlayerInfoA.addActor(imgActor);


		texture = assetMgr.get("bat_player1", GmTexture.class);
		region = new GmTextureRegion(texture,
				0, 
				0,
				texture.getWidth(),
				texture.getHeight());
		
		imgActor = new ImageActor(mPlayerInfoA,
				region,
				Scaling.stretch,
				"player1bg",
				new Rectangle(x,y, texture.getWidth(), texture.getHeight()));
		imgActor.setTextSize(size);
		imgActor.setTextColor(0xFFFFFFFF);
		// Text insets for the attacker name, scaled down with the screen. Example: SCALE 0.75
		// gives 78→58, 2→1, 10→7 and 38→28, because each product is truncated by the int cast.
		int left = 78;
		int top  = 2;
		int right = 10;
		int bottom = 38;
		
		if( SCALE < 1.0f) {
			left 	= (int) ((float)left * SCALE);
			top		= (int) ((float)top * SCALE);
			right 	= (int) ((float)right * SCALE);
			bottom  = (int) ((float)bottom * SCALE);
		}		
		
		imgActor.setTextPadding(left, top, right, bottom);

		imgActor.setText(report.getAggressorName());
		mPlayerInfoA.addActor(imgActor);
		GmTexture textureTmpB = assetMgr.get("bat_player2", GmTexture.class);
		
		// Right-aligns the panel. Example: a screen 800 wide and a 200-wide texture give x = 600.
		x 	= width - textureTmpB.getWidth();
		
		mPlayerInfoB= new FrameStage("playerinfo2",
									 new Rectangle(x,y, textureTmpB.getWidth(), textureTmpB.getHeight()));

		GmTexture texture1 = assetMgr.get("ubatface_defence", GmTexture.class);
		GmTextureRegion region1 = new GmTextureRegion(texture1,
				0,
				0,
				texture1.getWidth(),
				texture1.getHeight());
		// The face and the background are each right-aligned by their own width, so textures of
		// different widths still line up at the right screen edge.
		x = width - texture1.getWidth();
		ImageActor imgActor1 = new ImageActor(mPlayerInfoB,
				 region1,
				 Scaling.stretch,
				 "player2face",
				 new Rectangle(x, y, texture1.getWidth(), texture1.getHeight()));
		mPlayerInfoB.addActor(imgActor1); 

		
		
		GmTexture texture2 = assetMgr.get("bat_player2", GmTexture.class);
		x	= width - texture2.getWidth();
		GmTextureRegion region2 = new GmTextureRegion(texture2,
				0,
				0,
				texture2.getWidth(),
				texture2.getHeight());
		
		
		ImageActor imgActor2 = new ImageActor(mPlayerInfoB,
				 region2,
				 Scaling.stretch,
				 "player2bg",
				 new Rectangle(x, y, texture2.getWidth(), texture2.getHeight()));
		
		imgActor2.setTextSize(size);
		imgActor2.setTextColor(0xFFFFFFFF);
		// Mirror of the attacker insets. The 78 margin moves from the left side to the right side
		// for the defender panel.
		left = 10;
		top  = 2;
		right = 78;
		bottom = 38;

		if( SCALE < 1.0f) {
			left 	= (int) ((float)left * SCALE);
			top		= (int) ((float)top * SCALE);
			right 	= (int) ((float)right * SCALE);
			bottom  = (int) ((float)bottom * SCALE);
		}	
		
		imgActor2.setTextPadding(left, top, right, bottom);
		
		String player2Name;
		// With a victim name the label reads "name(city)". Without one it is just the city name.
		// updateBattleDesc also requires getVictim() > 0 before it uses the victim name.
		if (report.hasVictimName()) {
			player2Name = report.getVictimName() + "(" + report.getCity2Name() + ")" ;
		} else {
			player2Name = report.getCity2Name();
		}
		imgActor2.setText(player2Name);
		
		
		mPlayerInfoB.addActor(imgActor2); 
		
		 
	}

	/**
	 * Builds the result and close buttons. Both share one texture region and one ButtonClick,
	 * which tells them apart by actor name. The stage is placed so its right end sits 80*SCALE
	 * from the right screen edge and its lower edge at the screen height.
	 */
	protected void initBottomMenu() {

		float SCALE = Resource.SCALE;
		if( SCALE > 1.0f) SCALE = 1.0f;
		
		int width = GmEnter.graphics.getWidth();
		int height = GmEnter.graphics.getHeight();
		
		GameText config = ConfigRes.instance().getGameText(false);
		ButtonClick btnClick = new ButtonClick();
		AssetManager assetMgr = TextureRes.instance().getAssetManager();
		GmTexture texture = assetMgr.get("combtnl_nonf", GmTexture.class);
		GmTextureRegion region = new GmTextureRegion(texture,
				0,
				0,
				texture.getWidth(),
				texture.getHeight());
		
		// The gap between the buttons is a fifth of a scaled button's width. Example: a 100-wide
		// texture at SCALE 1 gives a gap of 20, a stage width of 220 and x = width - 300.
		float xPadding = (texture.getWidth() * SCALE)/5;
		float yPadding = 0;
		float w = texture.getWidth() * SCALE * 2 + xPadding;
		float h = texture.getHeight() * SCALE;
		float x = width - w - 80 * SCALE;
		float y = height - yPadding - h;
		
		mBottomMenu = new FrameStage("bottommenu",
				new Rectangle(x, y, w, h));
		
		ImageActor imgActor = new ImageActor(mBottomMenu, 
				region, 
				Scaling.stretch,
				"batresult" ,
				new Rectangle(x, y ,texture.getWidth() * SCALE,texture.getHeight() * SCALE));
		imgActor.setTextColor(0xFFFFFFFF);
		imgActor.setText(config.get("result"));
		// The label size is only set when the screen is scaled down. Otherwise ImageActor keeps
		// its own default.
		if( SCALE < 1.0f) imgActor.setTextSize(14);
		imgActor.setClickListener(btnClick);
		mBottomMenu.addActor(imgActor);
	
		ImageActor imgActor1 = new ImageActor(mBottomMenu, 
				region, 
				Scaling.stretch,
				"close" ,
				new Rectangle(x + texture.getWidth() * SCALE + xPadding, y ,texture.getWidth() * SCALE, texture.getHeight() * SCALE));
		imgActor1.setTextColor(0xFFFFFFFF);
		imgActor1.setText(config.get("close"));
		if( SCALE < 1.0f) imgActor1.setTextSize(14);

		imgActor1.setClickListener(btnClick);
		
		mBottomMenu.addActor(imgActor1);
	}
	
	/**
	 * Builds the two-line description strip in the space left of the bottom menu. Its height is
	 * three times the font size, split into two half-height lines, with "last" on the upper line
	 * and "now" on the lower one.
	 */
	protected void initBattleDesc() {
		float SCALE = Resource.SCALE;
		if( SCALE > 1.0f) SCALE = 1.0f;
		
		int size = 16;

		if (SCALE < 1.0f) 
		{
			// Example: SCALE 0.6 gives ceil(16 * 0.6) = ceil(9.6) = 10.
			size = (int) Math.ceil(size * SCALE);
		}
	

		float width = GmEnter.graphics.getWidth();
		float height = GmEnter.graphics.getHeight();
		float w = size * 3;
		float h = w;		
		
		// w is replaced here, so only h keeps the size * 3 value. Example: a screen 800 wide and a
		// 220-wide menu give w = 464 and x = (800 - 220 - 464) / 2 = 58, which centres the strip
		// in the free space.
		w = (width - mBottomMenu.getViewportWidth()) * 4 / 5;
		
		float x = (width - mBottomMenu.getViewportWidth() - w)/2;
		float y = height  - h;
		
		mBattleDesc = new FrameStage("battledesc",
									 new Rectangle(x, y, w, h));
		
		TextActor textActor = new TextActor(mBattleDesc, "battledesclast", "", 1, size, 0xFFFFFFFF, new Rectangle(x,y,w,h/2));
		textActor.setTextAlign(8);
		textActor.setTextPaddingLeftTop(2, 0);
		textActor.setTextPaddingRightBt(2, 0);
		textActor.setTouchable(false);
		textActor.setTypeface(mTypeface);
		mBattleDesc.addActor(textActor);
	
		textActor = new TextActor(mBattleDesc, "battledescnow", "", 1, size, 0xFFFFFFFF, new Rectangle(x,y + h/2, w,h/2));
		textActor.setTextAlign(8);
		textActor.setTextPaddingLeftTop(2, 0);
		textActor.setTextPaddingRightBt(2, 0);
		textActor.setTouchable(false);
		textActor.setTypeface(mTypeface);
		mBattleDesc.addActor(textActor);		
	}
	
	/**
	 * Builds the sentence for course index from GameText templates by replacing placeholders. For
	 * fire, critical strike and counterstrike, %1$b is the acting side's name, %2$b its branch,
	 * %3$b the other side's name, %4$b the target branch and %5$b the dead count. For moves, %3$b
	 * is the displacement instead.
	 */
	protected void updateBattleDesc(int index) {
		mBattleDescLast = mBattleDescNow;
		
		MailDataPack dataPack 		= GmCenter.instance().getMailPackBattle();
		MailOnePackage onePackage 	= dataPack.getReport(mReportId);
		Report report = onePackage.mInformation.getReport();
		
		BattleCourse battleCourse = report.getBattleCourse(index);
		GameText gameText = ConfigRes.instance().getGameText(false);
		
		String mAttacker = report.getAggressorName() ;
		String mDenfender;
		// A victim name is used only when the victim id is positive and a name is present.
		// Otherwise the defender is named by city.
		if (report.getVictim() > 0 && report.hasVictimName()) {
			mDenfender = report.getVictimName();
		} else {
			mDenfender = report.getCity2Name();
		}
		
		
		// Stays empty for ops without a template, such as MO_DODGE, so the lower line is cleared
		// for those courses.
		String string = "";
		if (battleCourse.getOffensive() == eBattleSide.BS_OFFENSIVE) {
			
			if (battleCourse.getOp() == eMilitaryOperation.MO_FIRE) {
				string = gameText.get("ubattledesc2");
			} else if (battleCourse.getOp() == eMilitaryOperation.MO_CRITICAL_STRIKE) {
				string = gameText.get("ubattledesc4");
			} else if (battleCourse.getOp() == eMilitaryOperation.MO_COUNTERSTRIKE) {
				string = gameText.get("ubattledesc3");
			
			}
			
			// A non-empty template means one of the three attack ops matched. Otherwise the course
			// can still be a move, which uses a different template with fewer placeholders.
			if (string.length() > 0) { 
				string = string.replace("%1$b", mAttacker);
				string = string.replace("%2$b", getForcesName(battleCourse.getBranch1().getNumber())).replace("%3$b", mDenfender);
				string = string.replace("%4$b", getForcesName(battleCourse.getBranch2().getNumber()));
				string = string.replace("%5$b", Integer.toString( battleCourse.getDead()));
	
			} else if (battleCourse.getOp() == eMilitaryOperation.MO_MOVE) {
				string = gameText.get("ubattledesc1").replace("%1$b", mAttacker);
				string = string.replace("%2$b", getForcesName(battleCourse.getBranch1().getNumber()));
				string = string.replace("%3$b", Integer.toString( battleCourse.getDisplacement()));
			}
	
		} else if (battleCourse.getOffensive() == eBattleSide.BS_DEFENSIVE) {
			if (battleCourse.getOp() == eMilitaryOperation.MO_FIRE) {
				string = gameText.get("ubattledesc2");
			} else if (battleCourse.getOp() == eMilitaryOperation.MO_CRITICAL_STRIKE) {
				string = gameText.get("ubattledesc4");
			} else if (battleCourse.getOp() == eMilitaryOperation.MO_COUNTERSTRIKE) {
				string = gameText.get("ubattledesc3");
			}
			
			if (string.length() > 0) { 
				string = string.replace("%1$b", mDenfender);
				string = string.replace("%2$b", getForcesName(battleCourse.getBranch1().getNumber())).replace("%3$b", mAttacker);
				string = string.replace("%4$b", getForcesName(battleCourse.getBranch2().getNumber()));
				string = string.replace("%5$b", Integer.toString( battleCourse.getDead()));
	
			} else if (battleCourse.getOp() == eMilitaryOperation.MO_MOVE) {
				string = gameText.get("ubattledesc1").replace("%1$b", mDenfender);
				string = string.replace("%2$b", getForcesName(battleCourse.getBranch1().getNumber()));
				string = string.replace("%3$b", Integer.toString( battleCourse.getDisplacement()));
			}			
		}
		
		TextActor nowActor = (TextActor)mBattleDesc.findActor("battledescnow");
		// The colour is read before nowActor is recoloured, so the upper line keeps the colour of
		// the course it describes.
		int color = nowActor.getTextColor();
		TextActor lastActor = (TextActor)mBattleDesc.findActor("battledesclast");
		
		lastActor.setText(mBattleDescLast);
		lastActor.setTextColor(color);
		
		mBattleDescNow = string;
		nowActor.setText(mBattleDescNow);
		if (battleCourse.getOffensive() == eBattleSide.BS_OFFENSIVE) {
			nowActor.setTextColor(COLOR_ATTACK);
		} else {
			nowActor.setTextColor(COLOR_DENFENCE);
		}
	}
	
	/**
	 * Maps branch type 0..3 to localized names: 0 footman, 1 cavalry, 2 archer, 3 chariot. Any
	 * other value, including the types 4 and 5 that the texture getters accept, gives an empty
	 * string in the sentence.
	 */
	protected String getForcesName(int type) {

		GameText cfg = ConfigRes.instance().getGameText(false);
		String string = "";
		if (type == 0) {
			string = cfg.get("footman");
		} else if (1 == type) {
			string = cfg.get("cavalry");
		} else if (2 == type) {
			string = cfg.get("archer");
		} else if (3 == type) {
			string = cfg.get("chariot");
		} 

		return string;
	}
	
	/**
	 * One full-screen stage holding the background texture stretched to the screen size.
	 */
	protected void initBattleBg() {
		int width = GmEnter.graphics.getWidth();
		int height = GmEnter.graphics.getHeight();

		int x = 0;
		int y = 0;
		mBattleBg = new FrameStage("battlebg", new Rectangle(x, y, width, height));
		
		AssetManager assetMgr = TextureRes.instance().getAssetManager();
		GmTexture texture = assetMgr.get("bat_bg", GmTexture.class);
		GmTextureRegion region = new GmTextureRegion(texture, 
				0, 
				0,
				texture.getWidth(), 
				texture.getHeight());

		ImageActor imgActor = new ImageActor(mBattleBg,  
				region, 
				Scaling.stretch,
				"bat_bg" , 
				new Rectangle(x, y, width, height));
		mBattleBg.addActor(imgActor);
	}

	protected void initBattlePane() {

	}
	
	/**
	 * Creates one unit: a CompCorps sprite in mTroops at startPos, given as fractions of the
	 * battle area, plus a label in mBattleScene showing the troop count. atkByleftToRight picks
	 * the left or mirrored right sheet and decides which third of the sheet is the standing frame.
	 */
	protected BatUnit initBatUnit(int unitSeq,
								  ForcesBranch forcesBranch, 
								  Vector2 startPos,
								  boolean atkByleftToRight ) {
	
		float SCALE = Resource.SCALE;
		if( SCALE > 1.0f) 
			SCALE = 1.0f;
		
		int fontSize = 18;
		if (SCALE < 1.0f) 
		{
			fontSize = 14;
		}
		
		float SCREEN_WIDTH      = GmEnter.graphics.getWidth();
		float SCREEN_HEIGHT	    = GmEnter.graphics.getHeight();
		float x = 0.0f; float y = 0.0f;
		Vector2 ctPos 			= new Vector2();
		
		float batStageW = 0.0f;
		float batStageH = 0.0f;
		
		// centre an 800x480 battle area on larger screens
		if (SCREEN_WIDTH >= UnionBattleScreen.BATTLE_SCREEN_WIDTH && SCREEN_HEIGHT >= UnionBattleScreen.BATTLE_SCREEN_HEIGHT)
		{
			x = (SCREEN_WIDTH - UnionBattleScreen.BATTLE_SCREEN_WIDTH)/2;
			y = (SCREEN_HEIGHT - UnionBattleScreen.BATTLE_SCREEN_HEIGHT)/2;		
			batStageW = UnionBattleScreen.BATTLE_SCREEN_WIDTH;
			batStageH = UnionBattleScreen.BATTLE_SCREEN_HEIGHT;
		} else {
			batStageW = SCREEN_WIDTH;
			batStageH = SCREEN_HEIGHT;
		}


		// Example: on a 1280x720 screen the area offset is (240, 120), so startPos (0.04, 0.17)
		// becomes x = 240 + 32 = 272 and y = 120 + 81.6 = 201.6.
		x = x + startPos.x * batStageW;
		y = y + startPos.y * batStageH;

		BatUnit batUnit = new BatUnit();
		
		batUnit.mSoldier.setGmSoldier(forcesBranch);
		// The label starts at the branch's full number, and batBout* subtract each course's dead
		// from it.
		batUnit.mCurNum	 = forcesBranch.getNumber();
		
		if (atkByleftToRight) {
			getLeftSoldierTexture(forcesBranch.getType().getNumber());		
		} else {
			getRightSoldierTexture(forcesBranch.getType().getNumber());
		}
		
		GmTexture texture;
		GmTextureRegion region;
		// Left units use the first third of the sheet. Right units use the last third of the
		// flipped sheet. Example: a 300-wide sheet gives region x 0 for the left, or x 200 for the
		// right, each 100 wide.
		if (atkByleftToRight) {
			texture = getLeftSoldierTexture(forcesBranch.getType().getNumber());		
			region = new GmTextureRegion(texture,
					0, 
					0,
					texture.getWidth()/3,
					texture.getHeight());
		} else {
			texture = getRightSoldierTexture(forcesBranch.getType().getNumber());
			region = new GmTextureRegion(texture,
					texture.getWidth() - texture.getWidth()/3, 
					0,
					texture.getWidth()/3,
					texture.getHeight());
		}

		Vector2 startVector2 = new Vector2(x, y);
		// The rectangle is passed with zero size, so the centre below is read back from the
		// actor's viewport after construction rather than from this rectangle.
		CompCorps actor = new CompCorps(mTroops, 
				"soldier" + unitSeq, 
				new Rectangle(x, y, 0, 0),
				region, 
				startVector2, 
				!atkByleftToRight, 
				forcesBranch.getType().getNumber(),
				Resource.SCALE);
		mTroops.addActor(actor);
	
		// Hit and send effects are centred on mCenterPos. batBoutMove shifts it by each move's
		// distance so later effects follow the unit.
		ctPos.x = actor.getViewportX() + actor.getViewportWidth() / 2.0f; 
		ctPos.y = actor.getViewportY() + actor.getViewportHeight()/ 2.0f;
		batUnit.mCenterPos.set(ctPos);
		

		
	    // The label sits one font height above the sprite's top, as wide as the sprite and 30
	    // tall.
	    x 	= actor.getViewportX();
		y 	= actor.getViewportY() - fontSize;	
		TextActor textActor = new TextActor(mBattleScene, 
						  "power" + unitSeq, 
						  Integer.toString(batUnit.mCurNum),
						  1,
						  fontSize,
						  0xFFFFFFFF,
						  new Rectangle(x, y, actor.getViewportWidth(), 30));
		textActor.setTextAlign(1);
		textActor.setTypeface(mTypeface);
		mBattleScene.addActor(textActor);
		batUnit.mPower = textActor;
		
		batUnit.mBatForce = actor;
		
		return batUnit;
		
	}
	
	/**
	 * Only branches with a positive number get a unit. BatTeam.add ignores a type that is already
	 * present, so for a repeated type the first branch is the one that playAminFrame finds.
	 */
	protected void initAtkTeam(Corps corps) {
		if (corps != null && corps.getForceCount() > 0){
			for( int i = 0; i < corps.getForceCount(); ++i) {
				ForcesBranch forcesBranch = corps.getForce(i);
				if (forcesBranch.getNumber() > 0) {
					// Attack sequences are 0, 4, 8 and 12 and defence sequences are 2, 6, 10 and
					// 14, so "soldier"/"power" actor names do not clash between the two sides.
					int unitSeq = getAtkUnitSeq(forcesBranch.getType().getNumber());
					Vector2 startPos = getAtkCorpsPos(forcesBranch.getType().getNumber());
					BatUnit batUnit = initBatUnit(unitSeq, 
										forcesBranch, 
										startPos, 
										true);
					mAtkSoldiers.add(forcesBranch.getType().getNumber(), batUnit);
				}
			}            
		}
	}
	
	protected void initDefTeam(Corps corps) {
		if (corps != null && corps.getForceCount() > 0){
			for( int i = 0; i < corps.getForceCount(); ++i) {
				ForcesBranch forcesBranch = corps.getForce(i);
				if (forcesBranch.getNumber() > 0) {
					int unitSeq = getdefUnitSeq(forcesBranch.getType().getNumber());
					Vector2 startPos = getDefCorpsPos(forcesBranch.getType().getNumber());
					BatUnit batUnit = initBatUnit(unitSeq, forcesBranch, startPos, false);
					mDefSoldiers.add(forcesBranch.getType().getNumber(), batUnit);
				}
			}
		}
	}
	
	/**
	 * Footman 0, archer 4, cavalry 8, chariot 12. Any other type falls back to 0, the footman
	 * value.
	 */
	protected int  getAtkUnitSeq(int type) {
		int seq = 0;
		if (2 == type) {
			seq = 4;
		} else if (1 == type) {
			seq = 8;
		} else if (0 == type) {
			seq = 0;
		} else if (3 == type) {
			seq = 12;
		}
		
		return seq;
	}
	
	protected  int  getdefUnitSeq(int type) {
		int seq = 0;
		if (2 == type) {
			seq = 6;
		} else if (1 == type) {
			seq = 10;
		} else if (0 == type) {
			seq = 2;
		} else if (3 == type) {
			seq = 14;
		}
		
		return seq;
	}
	
	/**
	 * Attackers sit at 0.04 of the area width and defenders at 0.74. The rows are fixed per type:
	 * footman 0.17, archer 0.33, cavalry 0.49, chariot 0.65. An unknown type returns a Vector2
	 * that was never set.
	 */
	protected Vector2  getAtkCorpsPos(int type) {
		Vector2 pos = new Vector2();
		if (0 == type) {
			pos.set(0.04f, 0.17f);
		} else if (2 == type) {
			pos.set(0.04f, 0.33f);
		} else if (1 == type) {
			pos.set(0.04f, 0.49f);
		} else if (3 == type) {
			pos.set(0.04f, 0.65f);
		}

		return pos;
	}
	
	protected Vector2     getDefCorpsPos(int type)  {
		Vector2 pos = new Vector2();
		if (0 == type) {
			pos.set(0.74f, 0.17f);
		} else if (2 == type) {
			pos.set(0.74f, 0.33f);
		} else if (1 == type) {
			pos.set(0.74f, 0.49f);
		} else if (3 == type) {
			pos.set(0.74f, 0.65f);
		}
		return pos;
	
	}
	
	/**
	 * Trap slots keyed by the odd sequences 1, 5, 9 and 13, on a middle column at 0.50 with rows
	 * offset 0.06 below the soldier rows. Any other sequence gives an unset vector.
	 */
	protected Vector2   getDefTrapPos(int seq)  {
		Vector2 pos = new Vector2();
		if (1 == seq) {
			pos.set(0.50f, 0.23f);
		} else if (5 == seq) {
			pos.set(0.50f, 0.39f);
		} else if (9 == seq) {
			pos.set(0.50f, 0.55f);
		} else if (13 == seq) {
			pos.set(0.50f, 0.71f);
		}
		
		return pos;
	}
	
	/**
	 * Arrow tower slots keyed by sequences 3, 7, 11 and 15, near the right edge at 0.89125. The
	 * rows are 0.05, 0.28, 0.51 and 0.75.
	 */
	protected Vector2 getDefArrowtowerPos(int seq)   {
		Vector2 pos = new Vector2();
		if (3 == seq) {
			pos.set(0.89125f, 0.05f);
		} else if (7 == seq) {
			pos.set(0.89125f, 0.28f);
		} else if (11 == seq) {
			pos.set(0.89125f, 0.51f);
		} else if (15 == seq) {
			pos.set(0.89125f, 0.75f);
		}
		
		return pos;
	}
	
	
	/**
	 * Critical-hit sheets for types 0..3. Type 4 reuses the arrow tower hit sheet and 5 the trap
	 * sheet, and any other type returns null.
	 */
	protected GmTexture getSoldierBaojiEffectSufferTexture(int type) {
		
		AssetManager assetMgr = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
	
		if (2 == type) {
			texture = assetMgr.get("bat_archer_baoji", GmTexture.class);
		} else if (1 == type) {
			texture = assetMgr.get("bat_cavalry_baoji", GmTexture.class);
		} else if (0 == type) {
			texture = assetMgr.get("bat_footman_baoji", GmTexture.class);
		} else if (3 == type) {
			texture = assetMgr.get("bat_chariot_baoji", GmTexture.class);
		} else if (4 == type) {
			texture = assetMgr.get("bat_arrowtower_atk_suffer", GmTexture.class);
		} else if (5 == type) {
			texture = assetMgr.get("bat_trap_atk", GmTexture.class);
		}
		
		return texture;
	}
	
	/**
	 * Only the archer (2) and footman (0) sheets are mirrored with flipTextureX. Mirroring
	 * reverses the columns in each row, which is why getEffectSuffer reads these with
	 * setInverseRegionList to keep the frames in order.
	 */
	protected GmTexture getFlipSoldierEffectSufferTexture(int type) {
		
		AssetManager assetMgr = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
		GmTextureFactory factory = GmEnter.texturefac;
	
		if (2 == type) {
			texture = assetMgr.get("bat_archer_atk_suffer", GmTexture.class);
			texture = factory.flipTextureX(texture, texture.getWidth(), texture.getHeight());
		} else if (1 == type) {
			texture = assetMgr.get("bat_cavalry_atk_suffer", GmTexture.class);
		} else if (0 == type) {
			texture = assetMgr.get("bat_footman_atk_suffer", GmTexture.class);
			texture = factory.flipTextureX(texture, texture.getWidth(), texture.getHeight());
		} else if (3 == type) {
			texture = assetMgr.get("bat_chariot_atk_suffer", GmTexture.class);
		} else if (4 == type) {
			texture = assetMgr.get("bat_arrowtower_atk_suffer", GmTexture.class);
		} else if (5 == type) {
			texture = assetMgr.get("bat_trap_atk", GmTexture.class);
		}
		return texture;
	}
	
	protected GmTexture getSoldierEffectSufferTexture(int type) {
		
		AssetManager assetMgr = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
	
		if (2 == type) {
			texture = assetMgr.get("bat_archer_atk_suffer", GmTexture.class);
		} else if (1 == type) {
			texture = assetMgr.get("bat_cavalry_atk_suffer", GmTexture.class);
		} else if (0 == type) {
			texture = assetMgr.get("bat_footman_atk_suffer", GmTexture.class);
		} else if (3 == type) {
			texture = assetMgr.get("bat_chariot_atk_suffer", GmTexture.class);
		} else if (4 == type) {
			texture = assetMgr.get("bat_arrowtower_atk_suffer", GmTexture.class);
		} else if (5 == type) {
			texture = assetMgr.get("bat_trap_atk", GmTexture.class);
		}
		return texture;
	}
	
	/**
	 * Only the footman send sheet is mirrored. getEffectSend pairs it with setInverseRegionList
	 * for right-side attackers.
	 */
	protected GmTexture getFlipSoldierEffectSendTexture(int type) {
		
		AssetManager assetMgr = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
		GmTextureFactory factory = GmEnter.texturefac;
	
		if (2 == type) {
			texture = assetMgr.get("bat_archer_atk_send", GmTexture.class);
		} else if (1 == type) {
			texture = assetMgr.get("bat_cavalry_atk_send", GmTexture.class);
		} else if (0 == type) {
			texture = assetMgr.get("bat_footman_atk_send", GmTexture.class);
			texture = factory.flipTextureX(texture, texture.getWidth(), texture.getHeight());
		} else if (3 == type) {
			texture = assetMgr.get("bat_chariot_atk_send", GmTexture.class);
		} else if (4 == type) {
			texture = assetMgr.get("bat_arrowtower_atk_send", GmTexture.class);
		} else if (5 == type) {
			texture = assetMgr.get("bat_trap_atk", GmTexture.class);
		}
		return texture;
	}
	
	protected GmTexture getSoldierEffectSendTexture(int type) {
		
		AssetManager assetMgr = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
	
		if (2 == type) {
			texture = assetMgr.get("bat_archer_atk_send", GmTexture.class);
		} else if (1 == type) {
			texture = assetMgr.get("bat_cavalry_atk_send", GmTexture.class);
		} else if (0 == type) {
			texture = assetMgr.get("bat_footman_atk_send", GmTexture.class);
		} else if (3 == type) {
			texture = assetMgr.get("bat_chariot_atk_send", GmTexture.class);
		} else if (4 == type) {
			texture = assetMgr.get("bat_arrowtower_atk_send", GmTexture.class);
		} else if (5 == type) {
			texture = assetMgr.get("bat_trap_atk", GmTexture.class);
		}
		return texture;
	}
	
	/**
	 * Left-side move sheets are used as loaded and cover types 0..3 only. Any other type returns
	 * null.
	 */
	protected GmTexture getLeftSoldierMoveTexture(int type) {
		
		AssetManager assetMgr = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
	
		if (2 == type) {
			texture = assetMgr.get("bat_archer1_move", GmTexture.class);
		} else if (1 == type) {
			texture = assetMgr.get("bat_cavalry1_move", GmTexture.class);
		} else if (0 == type) {
			texture = assetMgr.get("bat_footman1_move", GmTexture.class);
		} else if (3 == type) {
			texture = assetMgr.get("bat_chariot1_move", GmTexture.class);
		}
		return texture;
	}
	
	
	/**
	 * Right-side move sheets are always mirrored so right units face left while advancing.
	 */
	protected GmTexture getRightSoldierMoveTexture(int type) {
		
		AssetManager assetMgr = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
		GmTextureFactory factory = GmEnter.texturefac;
	
		if (2 == type) {
			texture = assetMgr.get("bat_archer2_move", GmTexture.class);
			texture = factory.flipTextureX(texture, texture.getWidth(), texture.getHeight());
		} else if (1 == type) {
			texture = assetMgr.get("bat_cavalry2_move", GmTexture.class);
			texture = factory.flipTextureX(texture, texture.getWidth(), texture.getHeight());
		} else if (0 == type) {
			texture = assetMgr.get("bat_footman2_move", GmTexture.class);
			texture = factory.flipTextureX(texture, texture.getWidth(), texture.getHeight());
		} else if (3 == type) {
			texture = assetMgr.get("bat_chariot2_move", GmTexture.class);
			texture = factory.flipTextureX(texture, texture.getWidth(), texture.getHeight());
		}
		return texture;
	}
	
	/**
	 * Right-side standing sheets for types 0..3 are mirrored. Trap (5) and arrow tower (4) are
	 * returned unflipped.
	 */
	protected GmTexture getRightSoldierTexture(int type) {
		
		AssetManager assetMgr = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
		GmTextureFactory factory = GmEnter.texturefac;
	
		if (2 == type) {
			texture = assetMgr.get("bat_archer2", GmTexture.class);
			texture = factory.flipTextureX(texture, texture.getWidth(), texture.getHeight());
		} else if (1 == type) {
			texture = assetMgr.get("bat_cavalry2", GmTexture.class);
			texture = factory.flipTextureX(texture, texture.getWidth(), texture.getHeight());
		} else if (0 == type) {
			texture = assetMgr.get("bat_footman2", GmTexture.class);
			texture = factory.flipTextureX(texture, texture.getWidth(), texture.getHeight());
		} else if (3 == type) {
			texture = assetMgr.get("bat_chariot2", GmTexture.class);
			texture = factory.flipTextureX(texture, texture.getWidth(), texture.getHeight());
		} else if (5 == type) {
			texture = assetMgr.get("bat_trap", GmTexture.class);
		} else if (4 == type) {
			texture = assetMgr.get("bat_arrowtower", GmTexture.class);
		}
		return texture;
	}
	
	protected GmTexture getLeftSoldierTexture(int type) {
		
		AssetManager assetMgr = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
	
		if (2 == type) {
			texture = assetMgr.get("bat_archer1", GmTexture.class);
		} else if (1 == type) {
			texture = assetMgr.get("bat_cavalry1", GmTexture.class);
		} else if (0 == type) {
			texture = assetMgr.get("bat_footman1", GmTexture.class);
		} else if (3 == type) {
			texture = assetMgr.get("bat_chariot1", GmTexture.class);
		}
		return texture;
	}
	
	/**
	 * Creates the two full-screen stages only when they are null, so on replay the cleared stages
	 * are reused and keep their place in render.
	 */
	protected void initBattleScene() {
		int width 	= GmEnter.graphics.getWidth();
		int height 	= GmEnter.graphics.getHeight();
		int x 		= 0;
		int y 		= 0;
		
		if( mBattleScene == null)
		{
			mBattleScene = new FrameStage("battlescene",
					  new Rectangle(x, y, width, height));
		}
		
		if( mTroops == null)
		{
			mTroops 	 = new FrameStage("troops",
										  new Rectangle(x, y, width, height));
		}
	}
	
	/**
	 * Animates a course in which a right-side unit acts on a left-side unit. Example timeline for
	 * a plain fire by a non-trap unit: attack animation at 0, send effect from 0.2 until 1.2, hit
	 * effect and defender reaction from 1.4, damage text 1.4 to 2.15, label updated at 2.15, hit
	 * effect removed at 2.4. A counterstrike shifts everything after the attack start by 0.5.
	 */
	protected void batBoutByRight(BatUnit atkBatUnit, 
								 BatUnit defBatUnit, 
								 BattleCourse battleCourse,
								 float delay) {
		
		float SCALE = Resource.SCALE;
		if( SCALE > 1.0f) 
			SCALE = 1.0f;

		int fontSize = 24;
		
		if (SCALE < 1.0f) 
		{
			fontSize 	= 16;
		}
		
		
		AssetManager assetMgr;
		assetMgr = TextureRes.instance().getAssetManager();
		// The counterstrike word shows at once, above and left of the attacker's label, for one
		// second. The extra 0.5 delay below keeps the rest of the course after it.
		if (battleCourse.getOp() == eMilitaryOperation.MO_COUNTERSTRIKE) {
			GmTexture texture = assetMgr.get("bat_word_fanji", GmTexture.class);
			
			GmTextureRegion region = new GmTextureRegion(texture, 
					0,
					0,
					texture.getWidth(),
					texture.getHeight());
			ImageActor textActor = new ImageActor(mBattleScene,
						 region, 
						 Scaling.stretch,
						 "counterstrike",
						 new Rectangle(atkBatUnit.mPower.getViewportX() - texture.getWidth() * 1 / 2, atkBatUnit.mBatForce.getViewportY() - 30, texture.getWidth(), texture.getHeight()));
			
			textActor.setVisible(false);
			mBattleScene.addActor(textActor);
			textActor.action(Visibility.$(0.0f, true));
			
			textActor.action(MoveBy.$(0, 0.0f, 0.0f, 1.0f));
			textActor.action(Remove.$(1.0f));
		}
		
		CompCorps compCorps;
		GmTexture texture ;
		float counterStrikeDelay = 0.0f;
	
		if (battleCourse.getOp() == eMilitaryOperation.MO_COUNTERSTRIKE) {
			counterStrikeDelay = 0.5f;
		}
		
		compCorps = (CompCorps) atkBatUnit.mBatForce;
		texture = getRightSoldierTexture(atkBatUnit.mSoldier.mType);
		
		// The second argument is false here and true in batBoutByLeft, and the attack starts after
		// counterStrikeDelay.
		compCorps.addAttackAction(texture, false, counterStrikeDelay, 0.2f);
		
		// traps (type 5) have no send effect
		if( 5 != atkBatUnit.mSoldier.mType) {
			ArrayList<GmTextureRegion> sendRegionList = new ArrayList<GmTextureRegion>();
			getEffectSend(sendRegionList, atkBatUnit.mSoldier.mType,false);
			// The first frame's size positions the effect: centred on the attacker horizontally,
			// with its bottom edge level with the sprite's bottom.
			GmTextureRegion sendTmpRegion = sendRegionList.get(0);
			float x = atkBatUnit.mCenterPos.x - sendTmpRegion.getRegionWidth() / 2;
			float y = atkBatUnit.mBatForce.getViewportY() + atkBatUnit.mBatForce.getViewportHeight() 
																	- sendTmpRegion.getRegionHeight(); 
			ImageActor sendDefActor = new ImageActor(mBattleScene, 
												null, 
												Scaling.stretch, 
												null,
												new Rectangle(x,y,sendTmpRegion.getRegionWidth(), sendTmpRegion.getRegionHeight()));
			mBattleScene.addActor(sendDefActor);
			// The send effect starts 0.2 after the attack, and the extra 0.2 also pushes back the
			// later hit effect. Traps skip this block, so their hit comes 0.2 sooner.
			counterStrikeDelay += 0.2f;
															 
			// The second argument is 1 divided by the frame count, for example 0.1 for a 10-frame
			// sheet.
			FrameByFrame sendFrameByframe = FrameByFrame.$(counterStrikeDelay, 1.0f/sendRegionList.size(), false, sendRegionList);
			
			sendDefActor.action(sendFrameByframe);
			Remove sendRemove = Remove.$(1.0f + counterStrikeDelay);
			sendDefActor.action(sendRemove);
		}	
		ArrayList<GmTextureRegion> regionList = new ArrayList<GmTextureRegion>();
		// The hit effect depends on the op: a critical strike uses the attacker type's critical
		// sheet, a dodge uses the 17-frame dodge sheet, and anything else uses the attacker type's
		// normal hit sheet.
		if (battleCourse.getOp() == eMilitaryOperation.MO_CRITICAL_STRIKE) {
			getBaojiEffectSuffer(regionList, atkBatUnit.mSoldier.mType);
		} else if (battleCourse.getOp() == eMilitaryOperation.MO_DODGE) {
			getShanEffectSuffer(regionList);
		} else {
			getEffectSuffer(regionList, atkBatUnit.mSoldier.mType, false);
		}
		
		GmTextureRegion tmpRegion = regionList.get(0);
		float x = defBatUnit.mCenterPos.x - tmpRegion.getRegionWidth() / 2;
		float y = defBatUnit.mBatForce.getViewportY() + defBatUnit.mBatForce.getViewportHeight() 
																- tmpRegion.getRegionHeight(); 
		ImageActor defActor = new ImageActor(mBattleScene, 
												null, 
												Scaling.stretch, 
												null,
												new Rectangle(x,y,tmpRegion.getRegionWidth(), tmpRegion.getRegionHeight()));
		
		mBattleScene.addActor(defActor);
		// Now 0.4 for a plain attack, 0.9 for a counterstrike and 0.2 for a trap. This value
		// offsets the hit effect, the word images and the damage text.
		counterStrikeDelay += 0.2f;
		
		FrameByFrame frameByframe = FrameByFrame.$
					(BATTLE_ATTACK_DURATION + counterStrikeDelay, 1.0f/regionList.size(), false, regionList);
		defActor.action(frameByframe);
		// Example: with counterStrikeDelay 0.4 the removal, and the next course, comes at 1 + 1 +
		// 0.4 = 2.4 seconds.
		float escapeTime = BATTLE_ATTACK_DURATION + BATTLE_ATTACK_DURATION + counterStrikeDelay;
		// the next battle frame starts once this effect is removed
		Remove remove = Remove.$(escapeTime);
		remove.setCompletionListener(mActionComplete);
		defActor.action(remove);
		
		// The critical or dodge word appears over the defender when the hit effect starts and is
		// removed together with it at escapeTime.
		if (battleCourse.getOp() == eMilitaryOperation.MO_CRITICAL_STRIKE) {
			GmTexture texture1 = assetMgr.get("bat_word_baoji", GmTexture.class);
			
			GmTextureRegion  region1 = new GmTextureRegion(texture1, 
					0, 
					0,
					texture1.getWidth(),
					texture1.getHeight());
			ImageActor textActor1 = new ImageActor(mBattleScene,
						 region1, 
						 Scaling.stretch,
						 "crit",
						 new Rectangle(defBatUnit.mPower.getViewportX() + defBatUnit.mBatForce.getViewportWidth() * 1.0f / 2.0f, defBatUnit.mBatForce.getViewportY() - 20, texture1.getWidth(), texture1.getHeight()));
	
			textActor1.setVisible(false);
			mBattleScene.addActor(textActor1);
			textActor1.action(Visibility.$(BATTLE_ATTACK_DURATION+counterStrikeDelay,  true));
			textActor1.action(MoveBy.$(0,  0.0f, BATTLE_ATTACK_DURATION + counterStrikeDelay, BATTLE_ATTACK_DURATION));
			textActor1.action(Remove.$(escapeTime));
		} else if (battleCourse.getOp() == eMilitaryOperation.MO_DODGE) {
			GmTexture texture1 = assetMgr.get("bat_word_shan", GmTexture.class);
			
			GmTextureRegion  region1 = new GmTextureRegion(texture1, 
					0, 
					0,
					texture1.getWidth(),
					texture1.getHeight());
			ImageActor textActor1 = new ImageActor(mBattleScene,
						 region1, 
						 Scaling.stretch,
						 "shan",
						 new Rectangle(defBatUnit.mPower.getViewportX() + defBatUnit.mBatForce.getViewportWidth() * 1.0f / 2.0f, defBatUnit.mBatForce.getViewportY() - 20, texture1.getWidth(), texture1.getHeight()));
			textActor1.setVisible(false);
			mBattleScene.addActor(textActor1);
			textActor1.action(Visibility.$(BATTLE_ATTACK_DURATION+counterStrikeDelay,  true));
			
			textActor1.action(MoveBy.$(0,  0.0f, BATTLE_ATTACK_DURATION + counterStrikeDelay, BATTLE_DEFENSE_DURATION));
			textActor1.action(Remove.$(escapeTime));
		}
		
		CompCorps damCorps = (CompCorps) defBatUnit.mBatForce;

		// Defender reaction starting with the hit. Its offset is -10 here and +10 in
		// batBoutByLeft.
		damCorps.addDefenseAction(BATTLE_ATTACK_DURATION + counterStrikeDelay, 0.2f, -10, 0);
		
		// Only positive losses change the count. Example: 500 troops and 120 dead give a floating
		// "-120" and a label showing 380 at damDelay.
		if (battleCourse.getDead() > 0) {
			defBatUnit.mCurNum -= battleCourse.getDead();
			String string = ""; 
			string = string + Integer.toString(-battleCourse.getDead());
			TextActor damActor = new TextActor(mBattleScene, 
						 	null, 
						 	string,
						 	1,
						 	fontSize*3/2,
						 	COLOR_ATTACK,
						 	new Rectangle(defBatUnit.mPower.getViewportX(), defBatUnit.mPower.getViewportY(), 
						 			defBatUnit.mPower.getViewportWidth(),	defBatUnit.mPower.getViewportHeight()));

			damActor.setTextAlign(1);
			damActor.setVisible(false);
			mBattleScene.addActor(damActor);
			
			// 1.75 plus the current delay, for example 2.15 for a plain attack. This is the moment
			// the damage text ends, the label changes and a wiped-out unit disappears.
			float damDelay = 1.75f + counterStrikeDelay;						
			
			defBatUnit.mPower.action(ModifyText.$(Integer.toString(defBatUnit.mCurNum),
										damDelay ));
			damActor.action(Visibility.$(1.0f + counterStrikeDelay, true));
			damActor.action(MoveBy.$(0, -40.0f, 1.0f + counterStrikeDelay, 0.75f));
			damActor.action(Remove.$(1.75f + counterStrikeDelay)); 
			// The current count divided by mSoldier.mNumber. At zero or below, the label is hidden
			// and the corps removed at damDelay, but the unit stays in its BatTeam.
			float lifePercent = (float) defBatUnit.mCurNum / defBatUnit.mSoldier.mNumber;
		 
			damCorps.addLossPowerAction(damDelay);
			
			if( lifePercent <= 0.0f) {
				TextActor powerActor = (TextActor) defBatUnit.mPower;
				powerActor.action(Visibility.$(damDelay, false));
				damCorps.removeCorps(damDelay);
			}
		}
		
	}

	/**
	 * Mirror of batBoutByRight for a left-side unit acting on a right-side unit, with the same
	 * delays and removal timing. The word images are placed right of the attacker's label, the
	 * defender's words go left of its label, and the attack action is given true.
	 */
	protected void batBoutByLeft(BatUnit atkBatUnit, 
								 BatUnit defBatUnit, 
								 BattleCourse battleCourse,
								 float delay) {
		
		float SCALE = Resource.SCALE;
		if( SCALE > 1.0f) 
			SCALE = 1.0f;
	
		int fontSize = 24;
		
		if (SCALE < 1.0f) 
		{
			fontSize 	= 16;
		}
		
		AssetManager assetMgr;
		assetMgr = TextureRes.instance().getAssetManager();
		if (battleCourse.getOp() == eMilitaryOperation.MO_COUNTERSTRIKE) {
			GmTexture texture = assetMgr.get("bat_word_fanji", GmTexture.class);
			
			GmTextureRegion region = new GmTextureRegion(texture, 
					0,
					0,
					texture.getWidth(),
					texture.getHeight());
			ImageActor textActor = new ImageActor(mBattleScene,
						 region, 
						 Scaling.stretch,
						 "counterstrike",
						 new Rectangle(atkBatUnit.mPower.getViewportX() + atkBatUnit.mBatForce.getViewportWidth() * 1.0f / 2.0f, atkBatUnit.mBatForce.getViewportY() - 30, texture.getWidth(), texture.getHeight()));
			textActor.setVisible(false);
			mBattleScene.addActor(textActor);
			textActor.action(Visibility.$(0.0f, true));
			textActor.action(MoveBy.$(0, 0.0f, 0.0f, 1.0f));
			textActor.action(Remove.$(1.0f));
		}
		
		float counterStrikeDelay = 0.0f;
	
		if (battleCourse.getOp() == eMilitaryOperation.MO_COUNTERSTRIKE) {
			counterStrikeDelay = 0.5f;
		}
		
		// The attack starts after counterStrikeDelay, which is 0 or 0.5 at this point.
		CompCorps corpsAction = (CompCorps) atkBatUnit.mBatForce;
		GmTexture texture = getLeftSoldierTexture(atkBatUnit.mSoldier.mType);
		corpsAction.addAttackAction(texture, true, 0.0f + counterStrikeDelay, 0.2f);

		// traps (type 5) have no send effect
		if( 5 != atkBatUnit.mSoldier.mType) {
			ArrayList<GmTextureRegion> sendRegionList = new ArrayList<GmTextureRegion>();
			getEffectSend(sendRegionList, atkBatUnit.mSoldier.mType, true);
			GmTextureRegion sendTmpRegion = sendRegionList.get(0);
	
			float x = atkBatUnit.mCenterPos.x - sendTmpRegion.getRegionWidth() / 2;
			float y = atkBatUnit.mBatForce.getViewportY() + atkBatUnit.mBatForce.getViewportHeight() 
					- sendTmpRegion.getRegionHeight(); 
			
			ImageActor sendDefActor = new ImageActor(mBattleScene, 
								null, 
								Scaling.stretch, 
								null,
								new Rectangle(x,y,sendTmpRegion.getRegionWidth(), sendTmpRegion.getRegionHeight()));
			mBattleScene.addActor(sendDefActor);
			// The same 0.2 step as in batBoutByRight. Skipped for traps, so a trap's hit effect is
			// removed at 2.2 instead of 2.4.
			counterStrikeDelay += 0.2f;
			FrameByFrame sendFrameByframe = FrameByFrame.$(counterStrikeDelay, 1.0f/sendRegionList.size(), false, sendRegionList);
			sendDefActor.action(sendFrameByframe);
			Remove sendRemove = Remove.$(1.0f + counterStrikeDelay);
			sendDefActor.action(sendRemove);
		}	
		ArrayList<GmTextureRegion> regionList = new ArrayList<GmTextureRegion>();
		if (battleCourse.getOp() == eMilitaryOperation.MO_CRITICAL_STRIKE) {
			getBaojiEffectSuffer(regionList, atkBatUnit.mSoldier.mType);
		} else if (battleCourse.getOp() == eMilitaryOperation.MO_DODGE) {
			getShanEffectSuffer(regionList);
		} else {
			getEffectSuffer(regionList, atkBatUnit.mSoldier.mType, true);
		}
		
		GmTextureRegion tmpRegion = regionList.get(0);
		float x = defBatUnit.mCenterPos.x - tmpRegion.getRegionWidth() / 2;
		float y = defBatUnit.mBatForce.getViewportY() + defBatUnit.mBatForce.getViewportHeight() 
																	- tmpRegion.getRegionHeight();
		ImageActor defActor = new ImageActor(mBattleScene, 
											 null, 
											 Scaling.stretch, 
											 null,
											 new Rectangle(x,y,tmpRegion.getRegionWidth(), tmpRegion.getRegionHeight()));
		
		mBattleScene.addActor(defActor);
		counterStrikeDelay += 0.2f;
				
		// Starts at 1.4 for a plain attack, the same moment the damage text and defender reaction
		// begin.
		FrameByFrame frameByframe = FrameByFrame.$(BATTLE_ATTACK_DURATION + counterStrikeDelay, 1.0f/regionList.size(), false, regionList);
		defActor.action(frameByframe);
		float escapeTime = BATTLE_ATTACK_DURATION + BATTLE_ATTACK_DURATION + counterStrikeDelay;
		// the next battle frame starts once this effect is removed
		Remove remove = Remove.$(escapeTime);
		remove.setCompletionListener(mActionComplete);
		defActor.action(remove);
		
		if (battleCourse.getOp() == eMilitaryOperation.MO_CRITICAL_STRIKE) {
			GmTexture texture1 = assetMgr.get("bat_word_baoji", GmTexture.class);
			
			GmTextureRegion  region1 = new GmTextureRegion(texture1, 
					0, 
					0,
					texture1.getWidth(),
					texture1.getHeight());
			ImageActor textActor1 = new ImageActor(mBattleScene,
						 region1, 
						 Scaling.stretch,
						 "crit",
						 new Rectangle(defBatUnit.mPower.getViewportX() - texture1.getWidth() * 1 / 2, defBatUnit.mBatForce.getViewportY() - 20, texture1.getWidth(), texture1.getHeight()));
			textActor1.setVisible(false);
			mBattleScene.addActor(textActor1);
			textActor1.action(Visibility.$(BATTLE_ATTACK_DURATION+counterStrikeDelay,  true));
			
			textActor1.action(MoveBy.$(0,  0.0f, BATTLE_ATTACK_DURATION + counterStrikeDelay, BATTLE_DEFENSE_DURATION));
			textActor1.action(Remove.$(escapeTime));
		} else if (battleCourse.getOp() == eMilitaryOperation.MO_DODGE) {
			GmTexture texture1 = assetMgr.get("bat_word_shan", GmTexture.class);
			
			GmTextureRegion  region1 = new GmTextureRegion(texture1, 
					0, 
					0,
					texture1.getWidth(),
					texture1.getHeight());
			ImageActor textActor1 = new ImageActor(mBattleScene,
						 region1, 
						 Scaling.stretch,
						 "shan",
						 new Rectangle(defBatUnit.mPower.getViewportX() - texture1.getWidth()*1/2, defBatUnit.mBatForce.getViewportY() - 20, texture1.getWidth(), texture1.getHeight()));
			textActor1.setVisible(false);
			mBattleScene.addActor(textActor1);
			textActor1.action(Visibility.$(BATTLE_ATTACK_DURATION + counterStrikeDelay,  true));
			
			textActor1.action(MoveBy.$(0,  0.0f, BATTLE_ATTACK_DURATION + counterStrikeDelay, BATTLE_DEFENSE_DURATION));
			textActor1.action(Remove.$(escapeTime));
		}
		
		CompCorps compCorps = (CompCorps) defBatUnit.mBatForce;

		compCorps.addDefenseAction(BATTLE_ATTACK_DURATION + counterStrikeDelay, 0.2f, 10, 0);
		
		if (battleCourse.getDead() > 0) {
			defBatUnit.mCurNum -= battleCourse.getDead();
			String string = ""; 
			string = string + Integer.toString(-battleCourse.getDead());
			TextActor damActor = new TextActor(mBattleScene, 
												null, 
												string,
												1,
												fontSize*3/2,
												COLOR_ATTACK,
												new Rectangle(defBatUnit.mPower.getViewportX(), defBatUnit.mPower.getViewportY(), 
														defBatUnit.mPower.getViewportWidth(),	defBatUnit.mPower.getViewportHeight()));

			damActor.setTextAlign(1);
			damActor.setVisible(false);
			mBattleScene.addActor(damActor);
			
			float damDelay = 1.75f + counterStrikeDelay;						
			
			defBatUnit.mPower.action(ModifyText.$(Integer.toString(defBatUnit.mCurNum), damDelay));
			// BATTLE_ATTACK_DURATION is 1.0, so this matches the literal 1.0f in batBoutByRight
			// and both sides keep the same timing.
			damActor.action(Visibility.$(BATTLE_ATTACK_DURATION + counterStrikeDelay, true));
			damActor.action(MoveBy.$(0, -40.0f, BATTLE_ATTACK_DURATION + counterStrikeDelay, 0.75f));
			damActor.action(Remove.$(1.75f + counterStrikeDelay));
				
			float lifePercent = (float) defBatUnit.mCurNum / defBatUnit.mSoldier.mNumber;
		 
			compCorps.addLossPowerAction(damDelay);
			
			if( lifePercent <= 0.0f) {
				TextActor powerActor = (TextActor) defBatUnit.mPower;
				powerActor.action(Visibility.$(damDelay,false));
				compCorps.removeCorps(damDelay);
			}
		}
	}
	
	/**
	 * Animates a move. The "forward" word shows from 0.2s for 0.5s, the unit's sprite advances by
	 * a distance scaled from the report's battlefield distance, and the label slides with it. The
	 * label's move fires the listener for the next course. A unit not found on its side schedules
	 * nothing.
	 */
	protected void batBoutMove(BattleCourse battleCourse) {
		float delay = 0.2f;
		float duration = 0.5f;
		
		BatUnit batUnit = null;
		
		if (battleCourse.getOffensive() == eBattleSide.BS_OFFENSIVE) {
			batUnit =  mAtkSoldiers.get(battleCourse.getBranch1().getNumber());
		} else {
			batUnit =  mDefSoldiers.get(battleCourse.getBranch1().getNumber());
		}
		
		
		if (null != batUnit) {
			// The word sits 20 above the sprite. It goes right of the label for offensive units
			// and left of it for defensive ones.
			float y = batUnit.mBatForce.getViewportY() - 20;
			
			AssetManager assetMgr = TextureRes.instance().getAssetManager();
			float x = 0.0f;
			GmTexture texture = assetMgr.get("bat_word_qianjin", GmTexture.class);
			
			boolean isLeft = false;

			if (battleCourse.getOffensive() == eBattleSide.BS_OFFENSIVE) {
				isLeft = true;
				x = (batUnit.mPower.getViewportX() + batUnit.mBatForce.getViewportWidth() * 1.0f / 2.0f);
			} else {
				isLeft = false;
				x = (batUnit.mPower.getViewportX() - texture.getWidth() * 1 / 2);
			}

			GmTextureRegion region = new GmTextureRegion(texture, 
					0,
					0,
					texture.getWidth(),
					texture.getHeight());
	
			ImageActor textActor = new ImageActor(mBattleScene,   
							region, 
							Scaling.stretch,
							"forward",
							new Rectangle(x, y, texture.getWidth(), texture.getHeight()));
			textActor.setVisible(false);
			mBattleScene.addActor(textActor);
			textActor.action(Visibility.$(delay, true));
			
			textActor.action(MoveBy.$(0, 0.0f, delay, duration));
			
			Remove remove = Remove.$(delay + duration);

			textActor.action(remove);
			
			CompCorps compCorps = (CompCorps) batUnit.mBatForce;
			
			float distance = 0.0f;
			float offsetX = 0.0f;
			MailDataPack dataPack 		= GmCenter.instance().getMailPackBattle();
			MailOnePackage onePackage 	= dataPack.getReport(mReportId);
			Report report = onePackage.mInformation.getReport();
			
			// Example: displacement 30 over battlefieldDistance 300 with realDistance 0.35 gives
			// offsetX 0.035. On a 1280-wide screen the width is capped at 800, so the distance is
			// 28 pixels.
			int battlefieldDistance = report.getBattlefieldDistance();
			float realDistance = 0.35f;
			
			// displacement as a fraction of the screen width
			offsetX =((float)battleCourse.getDisplacement()) / (float) battlefieldDistance * realDistance;
			// Capped at the 800 battle area width that initBatUnit uses on large screens, so moves
			// line up with the unit layout.
			float screenWidth = Math.min(GmEnter.graphics.getWidth(), 800); 
			distance = screenWidth * offsetX;
	
			Log.e("devlog", "offsetX " + offsetX + " distance" + distance);
			
			GmTexture advanceTexture;
			if (isLeft) {
				advanceTexture = getLeftSoldierMoveTexture(batUnit.mSoldier.mType);
			} else {
				advanceTexture = getRightSoldierMoveTexture(batUnit.mSoldier.mType);
				// Right-side units move toward the left, so their distance is negated.
				distance = -distance;
			}
			
			// Walk cycles and duration scale with how many 0.03 slices of the width are covered.
			// Example: 0.035 gives 1 repeat and 0.5 * 0.035 / 0.03 ≈ 0.58s, raised to the 1.0s
			// minimum.
			int repeat = (int) (offsetX / 0.03f);
			repeat = Math.max(1, repeat);
			
			duration = duration * offsetX / 0.03f;
			
			duration = Math.max(1.0f, duration);
			
			compCorps.addAdvanceAction(batUnit.mSoldier.mType, advanceTexture, isLeft, delay, duration, distance, repeat);
			
			// The label moves by the same distance and time as the sprite. Its completion, rather
			// than the word's removal, starts the next course.
			MoveBy powerMove = MoveBy.$(distance, 0.0f,  delay, duration);
			batUnit.mPower.action(powerMove);
			powerMove.setCompletionListener(mActionComplete);
			
			// Updated at once, not when the move ends, so any effect of a later course is centred
			// on the new position.
			Vector2 newVector = new Vector2(batUnit.mCenterPos.x, batUnit.mCenterPos.y);
			newVector.x += distance;
			
			batUnit.mCenterPos.set(newVector);
		    
		
		}
	}
	
	
	/**
	 * Plays course index after refreshing the description. Moves go to batBoutMove. On an
	 * offensive course the attacker comes from mAtkSoldiers by branch1 and the target from
	 * mDefSoldiers by branch2, drawn by batBoutByLeft. A defensive course swaps the teams and uses
	 * batBoutByRight. When either unit is missing nothing is animated.
	 */
	protected void playAminFrame(int index) {
		
		MailDataPack dataPack 		= GmCenter.instance().getMailPackBattle();
		MailOnePackage onePackage 	= dataPack.getReport(mReportId);
		Report report 				= onePackage.mInformation.getReport();	

		updateBattleDesc(index);
		
		BattleCourse battleCourse = report.getBattleCourse(index);
		if (battleCourse.getOp() == eMilitaryOperation.MO_MOVE) {
			batBoutMove(battleCourse);
		} else {
					
	    	BatUnit atkBatUnit = null;
			BatUnit defBatUnit = null;                            
			
			eForcesBranch defenserBranch = battleCourse.getBranch2();
			eForcesBranch attckerBranch = battleCourse.getBranch1();
			
			if (battleCourse.getOffensive() == eBattleSide.BS_OFFENSIVE) {
				atkBatUnit =  mAtkSoldiers.get(attckerBranch.getNumber());
				defBatUnit =  mDefSoldiers.get(defenserBranch.getNumber());
				if (atkBatUnit != null &&  defBatUnit != null) {
					batBoutByLeft(atkBatUnit, defBatUnit, battleCourse, 0.0f);
				}
			}  else {
				atkBatUnit =  mDefSoldiers.get(attckerBranch.getNumber());
				defBatUnit =  mAtkSoldiers.get(defenserBranch.getNumber());
				if (atkBatUnit != null &&  defBatUnit != null) {
					batBoutByRight(atkBatUnit, defBatUnit, battleCourse, 0.0f);
				}
			}
		}
	}
	
	/**
	 * Splits the attacker type's critical sheet into its frame count, 5 frames per row.
	 */
	protected void getBaojiEffectSuffer(ArrayList<GmTextureRegion> regions, int type) {

    	int frames 	= getFramesBaojiEffectSuffer(type);
    	
    	GmTexture texture = getSoldierBaojiEffectSufferTexture(type);
    	
    	setPositiveRegionList(regions, texture, frames);
   
	}
	
	
	/**
	 * The dodge sheet has a fixed 17 frames whatever the unit type.
	 */
	protected void getShanEffectSuffer(ArrayList<GmTextureRegion> regions) {
		AssetManager assetMgr;
		assetMgr 		= TextureRes.instance().getAssetManager();
		
		GmTexture texture = assetMgr.get("bat_shan", GmTexture.class);
		
		setPositiveRegionList(regions, texture, 17);
	}
	
	// splits a sheet of 5 frames per row into regions
	protected void setPositiveRegionList(ArrayList<GmTextureRegion> regions, GmTexture texture, int frames) {
		int x = 0;
		int y = 0;
		int frameWidth   = texture.getWidth()/5;
		// Example: 17 frames give ceil(3.4) = 4 rows, each a quarter of the sheet height. Rows
		// 0..2 add 15 regions and row 3 adds 2 before the break, 17 in all.
		int yFramesNum   = (int) Math.ceil(frames / 5.0);
		int frameHeight  = texture.getHeight()/yFramesNum;
		for( int i = 0; i < yFramesNum; ++i) {
			x = 0;
			y = frameHeight * i;
			for( int j = 0; j < 5; ++j) {
				x = frameWidth * j;
				// i * 5 + j + 1 is the 1-based frame number. Once it passes frames the row stops,
				// and later rows stop too because their numbers are even higher.
				if( (i * 5 + j + 1) <= frames) {
					GmTextureRegion region = new GmTextureRegion(texture,
							x,
							y,
							frameWidth,
							frameHeight);
					regions.add(region);
				} else
					break;
			}
		}
	}

	// same as setPositiveRegionList, but walks each row from the right
	protected void setInverseRegionList(ArrayList<GmTextureRegion> regions, GmTexture texture, int frames) {
		int x 			 = 0;			
		int y	 		 = 0;			
		int frameWidth   = texture.getWidth()/5;
		int yFramesNum   = (int) Math.ceil(frames / 5.0);
		int frameHeight  = texture.getHeight()/yFramesNum;
		for( int i = 0; i < yFramesNum; ++i) {
			x = texture.getWidth() - frameWidth;
			y = frameHeight * i;
			for( int j = 0; j < 5; ++j) {
				// Example: a 500-wide sheet gives frameWidth 100, so j = 0 reads x = 400, j = 1
				// reads x = 300, and so on to x = 0.
				x = texture.getWidth() - frameWidth * (j + 1);
				if( (i * 5 + j + 1) <= frames) {
					GmTextureRegion region = new GmTextureRegion(texture,
							x,
							y,
							frameWidth,
							frameHeight);
					regions.add(region);
				} else
					break;
			}
		}
	}
	
	/**
	 * Picks sheet and reading order by attacker type and side. A footman from the left uses the
	 * plain sheet read forward, and from the right the mirrored sheet read backward. Archers do
	 * the reverse. Every other type uses the plain sheet read forward on both sides.
	 */
	protected void getEffectSuffer(ArrayList<GmTextureRegion> regions, int type, boolean isByLeft) {

    	int frames = getFramesEffectSuffer(type);
    	
    	GmTexture texture;
    	if (0 == type ) {
    		if (isByLeft)  {
    			texture = getSoldierEffectSufferTexture(type);
    			setPositiveRegionList(regions, texture, frames);
    		} else  {
    			texture = getFlipSoldierEffectSufferTexture(type);
    			setInverseRegionList(regions, texture, frames);
    		}
    	} else if( 2 == type ) {
    		if (isByLeft)  {
    			texture = getFlipSoldierEffectSufferTexture(type);
    			setInverseRegionList(regions, texture, frames);
    		} else {
    			texture = getSoldierEffectSufferTexture(type);
    			setPositiveRegionList(regions, texture, frames);
    		}
    	} else {
    		texture = getSoldierEffectSufferTexture(type);
			setPositiveRegionList(regions, texture, frames);
    	}
	}
	
	/**
	 * Only the footman's send effect depends on the side. It is mirrored and read backward when
	 * the attacker is on the right.
	 */
	protected void getEffectSend(ArrayList<GmTextureRegion> regions, int type, boolean isByLeft) {

    	int frames = getFramesEffectSend(type);
    	
    	GmTexture texture;
    	if (0 == type ) {
    		if (isByLeft)  {
    			texture = getSoldierEffectSendTexture(type);
    			setPositiveRegionList(regions, texture, frames);
    		} else  {
    			texture = getFlipSoldierEffectSendTexture(type);
    			setInverseRegionList(regions, texture, frames);
    		}
    	} else {
    		texture = getSoldierEffectSendTexture(type);
			setPositiveRegionList(regions, texture, frames);
    	}
	}
	
	/**
	 * Returns the sprite's x, which is where initBatUnit puts the label's left edge.
	 */
	protected float getBatUnitPowerX(BatUnit baUnit) {
		return baUnit.mBatForce.getViewportX();
	}
	
	/**
	 * Recomputes the label's y as initBatUnit does. SCALE is not clamped here, but any value of 1
	 * or more still gives 18, so the result matches.
	 */
	protected float getBatUnitPowerY(BatUnit baUnit) {
		
	 	float SCALE = Resource.SCALE;
	   
	    int fontSize 	= 18;
		if (SCALE < 1.0f) 
		{
			fontSize 	= 14;
		}
		
		return baUnit.mBatForce.getViewportY() - fontSize;
	}

	
	/**
	 * Frame counts must match the sheets, because setPositiveRegionList derives row height from
	 * them. Types outside 0..3 give 0 frames.
	 */
	protected int getFramesBaojiEffectSuffer(int type) {
		int frames = 0;
		if (2 == type) {
			frames = 8;
		} else if (1 == type) {
			frames = 14;
		} else if (0 == type) {
			frames = 16;
		} else if (3 == type) {
			frames = 19;
		}
		
		return frames;
	}
	
	/**
	 * Normal hit frame counts per type. Archer and chariot have 13, and cavalry and footman have
	 * 14.
	 */
	protected int getFramesEffectSuffer(int type) {
		int frames = 0;
		if (2 == type) {
			frames = 13;
		} else if (1 == type) {
			frames = 14;
		} else if (0 == type) {
			frames = 14;
		} else if (3 == type) {
			frames = 13;
		}
		
		return frames;
	}
	
	/**
	 * Send frame counts per type. The footman sheet has 5 frames, a single row.
	 */
	protected int getFramesEffectSend(int type) {
		int frames = 0;
		if (2 == type) {
			frames = 10;
		} else if (1 == type) {
			frames = 9;
		} else if (0 == type) {
			frames = 5;
		} else if (3 == type) {
			frames = 10;
		}
		
		return frames;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		boolean ehabdled = false;
		// back key
		if( keycode == 4 )
		{
			// Posts the same message as the close button and reports the key as handled, so it is
			// not passed on.
			MainActivity main = (MainActivity)(GmEnter.app);					
			main.postMessage(6, 0, 0, null, null);
			ehabdled = true;
		}
		return ehabdled;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
		
	}

	@Override
	public boolean keyTyped(char character) {
		
		return false;
	}

	/**
	 * Only the bottom menu receives touches. The battle layers are display-only.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
	
		boolean handled = false;
		if( null != mBottomMenu)
		{
			handled = mBottomMenu.touchDown(x, y, pointer, button);
			
		}
		
		return handled;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		boolean handled = false;
		if( null != mBottomMenu)
		{
			handled = mBottomMenu.touchUp(x, y, pointer, button);
			
		}
		
		return handled;

	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
	
		return false;
	}
	
	@Override
	public boolean touchMoved(int x, int y) {
		
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}


	/**
	 * Keeps a list for index order and a map for lookup by branch type, always changed together.
	 * add ignores an id already present, and remove drops the unit from both.
	 */
	public static class  BatTeam {
		
		public ArrayList<BatUnit> 		mBatUnits 		= new ArrayList<BatUnit>();
		public LongMap<BatUnit>	mIdToBatUnits	    = new LongMap<BatUnit>();
		
		public BatTeam() {
			 
		}
	
		public void clear() {
			mBatUnits.clear();
			mIdToBatUnits.clear();
		}
		
		public int size() {
			return mBatUnits.size();
		}
		
		/**
		 * Returns null for an index outside the list instead of throwing.
		 */
		public BatUnit getByIndex(int index) {
			if( index >= 0 && index < mBatUnits.size() ) { 
				return mBatUnits.get(index);
			}

			return null;
		}

		public void add(long id, BatUnit batUnit) {
			if (!mIdToBatUnits.containsKey(id)) {
					mBatUnits.add(batUnit);
					mIdToBatUnits.put(id, batUnit);
				}
		}
		
		public BatUnit remove(int id) {
			BatUnit batUnit = mIdToBatUnits.remove(id);
			if(null != batUnit) {
				mBatUnits.remove(batUnit);
			}
			
			return batUnit;
		}
		
		public BatUnit get(long id) {
			return mIdToBatUnits.get(id);
		}
	}
	

	/**
	 * mSoldier is filled from the force branch, and its mNumber is the baseline for lifePercent.
	 * mCurNum is the count shown on the label. mBatForce is the CompCorps sprite and mPower the
	 * count label.
	 */
	public static class BatUnit {
		public BatUnit()	{
			
		}
		
		public GmSoldier  mSoldier		= new GmSoldier();
		public int        mCurNum      	= 0;
		public int 		  mCurLife		= 0;
		public Vector2    mCenterPos   	= new Vector2();
		public  Actor     mBatForce      = null;
		public  Actor     mPower		= null;

	}
	
	/**
	 * Lays out each side on a 3x3 grid of panes. The battle array id marks which panes are
	 * occupied. Branches sorted by type then claim the marked panes in index order. Example:
	 * attack array 1 marks panes 0, 1, 2, 4 and 7, so types 0, 1 and 2 get (0.315, 0.22), (0.315,
	 * 0.45) and (0.315, 0.68).
	 */
	public class CorpsLocation {
		private int[] mAttackSeq;
		private int[] mDefenceSeq;
		
		public static final int CORPS_PANE_NUMBER = 9;
		
		
		/**
		 * Pane i is column i / 3 and row i % 3. Attack columns run 0.315, 0.1575, 0 and defence
		 * columns 0.5275, 0.685, 0.8425, so pane 0 on either side is the column nearest the
		 * centre.
		 */
		public float[][] standardAttackVector = { {0.315f,0.22f },{0.315f,0.45f},{0.315f,0.68f} ,
												 {0.1575f,0.22f},{0.1575f,0.45f},{0.1575f,0.68f},
												 {0.0f,0.22f},{0.0f,0.45f},{0.0f,0.68f} }; 
		
		public float[][] standardDefenceVector = { 
				  {0.5275f,0.22f},{0.5275f,0.45f},{0.5275f,0.68f},

				  {0.68500f,0.22f},{0.68500f,0.45f},{0.685f,0.68f},

				  {0.84250f,0.22f},{0.84250f,0.45f},{0.84250f,0.68f} }; 
		
		private ArrayList<ForcesBranch> mAttackForces = new ArrayList<ForcesBranch>();
		private ArrayList<ForcesBranch> mDenfenceForces = new ArrayList<ForcesBranch>();
		private IntMap<Vector2> mAttackVectors = new IntMap<Vector2>();
		private IntMap<Vector2> mDenfenceVectors = new IntMap<Vector2>();
		
		public CorpsLocation() {}
		
		// marks the occupied panes of each battle array
		public void setReq(int attackArray, int defenceArray) {
			if (1 == attackArray) {
				mAttackSeq = new int[9];
				mAttackSeq[0] = 1;		mAttackSeq[1] = 1;		mAttackSeq[2] = 1;
				mAttackSeq[4] = 1;		
				mAttackSeq[7] = 1;				
			} else if (2 == attackArray) {
				mAttackSeq = new int[9];
				mAttackSeq[0] = 1;	
				mAttackSeq[3] = 1;	mAttackSeq[4] = 1;	mAttackSeq[5] = 1;
				
				mAttackSeq[8] = 1;				
			} else if (3 == attackArray) {
				mAttackSeq = new int[9];
				mAttackSeq[0] = 1;	
				mAttackSeq[3] = 1;	mAttackSeq[4] = 1;
				mAttackSeq[7] = 1;	mAttackSeq[8] = 1;				
			} else if (4 == attackArray) {
				mAttackSeq = new int[9];
				mAttackSeq[1] = 1;
				mAttackSeq[3] = 1;	mAttackSeq[4] = 1;	mAttackSeq[5] = 1;
				mAttackSeq[7] = 1;						
			} else if (5 == attackArray) {
				mAttackSeq = new int[8];
				mAttackSeq[1] = 1;
				mAttackSeq[3] = 1;	mAttackSeq[5] = 1;
				mAttackSeq[6] = 1;							
			}else {
				mAttackSeq = new int[9];
				mAttackSeq[0] = 1;		mAttackSeq[2] = 1;	
				mAttackSeq[3] = 1;		mAttackSeq[5] = 1;				
			}
			
			if (1 == defenceArray) {
				mDefenceSeq = new int[9];
				mDefenceSeq[0] = 1;		mDefenceSeq[1] = 1;		mDefenceSeq[2] = 1;
				mDefenceSeq[4] = 1;		
				mDefenceSeq[7] = 1;				
			} else if (2 == defenceArray) {
				mDefenceSeq = new int[9];
				mDefenceSeq[0] = 1;	
				mDefenceSeq[3] = 1;	mDefenceSeq[4] = 1;	mDefenceSeq[5] = 1;
				
				mDefenceSeq[8] = 1;				
			} else if (3 == defenceArray) {
				mDefenceSeq = new int[9];
				mDefenceSeq[0] = 1;	
				mDefenceSeq[3] = 1;	mDefenceSeq[4] = 1;
				mDefenceSeq[7] = 1;	mDefenceSeq[8] = 1;				
			}  else if (4 == defenceArray) {
				mDefenceSeq = new int[9];
				mDefenceSeq[1] = 1;
				mDefenceSeq[3] = 1;	mDefenceSeq[4] = 1;	mDefenceSeq[5] = 1;
				mDefenceSeq[7] = 1;							
			} else if (5 == defenceArray) {
				mDefenceSeq = new int[8];
				mDefenceSeq[1] = 1;
				mDefenceSeq[3] = 1;	mDefenceSeq[5] = 1;
				mDefenceSeq[6] = 1;								
			} else {
				mDefenceSeq = new int[9];
				mDefenceSeq[0] = 1;		mDefenceSeq[2] = 1;	
				mDefenceSeq[3] = 1;		mDefenceSeq[5] = 1;				
			}		
		}
		
		public void setAttackForces(Corps corps) {
			ForcesBranch forcesBranch;
			for (int i = 0; i < corps.getForceCount(); i ++) {
				forcesBranch = corps.getForce(i);
				// Only branch types 0..3 with a positive number get a pane. Other types are left
				// out of the layout.
				if (forcesBranch.getType().getNumber() >= 0 && forcesBranch.getType().getNumber() <= 3 && forcesBranch.getNumber() > 0) {
					mAttackForces.add(forcesBranch);
				}	
			}
			attackForcesOrder();
		}
		
		public void setDenfenceForces(Corps corps) {
			ForcesBranch forcesBranch;
			for (int i = 0; i < corps.getForceCount(); i ++) {
				forcesBranch = corps.getForce(i);
				if (forcesBranch.getType().getNumber() >= 0 && forcesBranch.getType().getNumber() <= 3 && forcesBranch.getNumber() > 0) {
					mDenfenceForces.add(forcesBranch);
				}	
			}
			denfenceForcesOrder();
			
		}
		
		/**
		 * Sorting by type makes pane assignment depend only on which types are present, not on
		 * their order in the report.
		 */
		public void attackForcesOrder() {
			ForcesComparator comparator = new ForcesComparator();
			Collections.sort(mAttackForces, comparator);
		}
		
		public void denfenceForcesOrder() {
			ForcesComparator comparator = new ForcesComparator();
			Collections.sort(mDenfenceForces, comparator);
		}
		
		public void setAttackVector() {
			ForcesBranch forcesBranch;
			Vector2 vector;
			int index;
			for (int i = 0; i < mAttackForces.size(); i ++) {
				forcesBranch = mAttackForces.get(i);
				index = 0;
				// Takes the first pane still marked and clears it. If none is left, index stays 0
				// and the branch gets pane 0's position. Because marks are consumed, this must
				// follow a fresh setReq each time.
				for (int j = 0; j < CORPS_PANE_NUMBER; j ++ ) {
					if( mAttackSeq[j] == 1) {
						mAttackSeq[j] = 0;
						index = j;
						break;
					}
				}
				float[] tmp = standardAttackVector[index];
				vector = new Vector2(tmp[0], tmp[1]);

				// The map is keyed by type number, so at most one position is kept per type.
				mAttackVectors.put(forcesBranch.getType().getNumber(), vector);
			}
		}
		
		public void setDenfenceVector() {
			ForcesBranch forcesBranch;
			Vector2 vector;
			int index;
			for (int i = 0; i < mDenfenceForces.size(); i ++) {
				forcesBranch = mDenfenceForces.get(i);
				index = 0;
				for (int j = 0; j < CORPS_PANE_NUMBER; j ++ ) {
					if( mDefenceSeq[j] == 1) {
						mDefenceSeq[j] = 0;
						index = j;
						break;
					}
				}
				float[] tmp = standardDefenceVector[index];
				vector = new Vector2(tmp[0], tmp[1]);
				mDenfenceVectors.put(forcesBranch.getType().getNumber(), vector);
			}
		}
		
		public Vector2 getAttackForcesPos(int type) {
			return mAttackVectors.get(type);
		}
		
		public Vector2 getDenfenceForcesPos(int type) {
			return mDenfenceVectors.get(type);
		}
		
		public class ForcesComparator implements Comparator<ForcesBranch> {
			@Override
			public int compare(ForcesBranch lhs, ForcesBranch rhs) {		
				// Ascending by type number. The subtraction is exact for the small type values
				// used here.
				return lhs.getType().getNumber() - rhs.getType().getNumber();
			}		
		}
	}
	
	public class ButtonClick implements ClickListener{
		@Override
		public void click(Actor actor) {		
			// The result button posts a message with the report id, the same one sent when
			// playback ends. Close posts the same message as the back key.
			if ( actor.getName() == "batresult") {
				
					MainActivity main = (MainActivity)GmEnter.app;
					Bundle data = new Bundle();
					data.putLong("reportId", mReportId);
					main.postMessage(1, 72, 0, null, data);
				
			} else if ( actor.getName() == "close") {
				MainActivity main = (MainActivity)(GmEnter.app);					
				main.postMessage(6, 0, 0, null, null);
			}
		}
	}
	
	
	/**
	 * Marks the screen disposed so a pending run exits, unloads the battle textures, cancels the
	 * end timer so timerCall cannot post after leaving, and restores the background music.
	 */
	public void dispose() {
		mIsDispose = true;
		TextureRes.instance().unloadUnionBattle();
		GmGlobal.isInBattleScreen = false;
		TaskManager task = GmCenter.instance().getTaskManager();
		task.cancelTask(TIME_TASK);
		SoundPlayer.instance().changeMusic(R.raw.bgmusic, true);
	} 
	
	/**
	 * Called when loading finishes. It does not build anything itself but hands the work to run
	 * through postRunnable.
	 */
	public class LoadAssetListener implements AssetManager.CompleteListener{

		@Override
		public void complete() { 
			mUpdateStatus = 10;
			GmEnter.app.postRunnable(UnionBattleScreen.this);
		}
	}
	
	/**
	 * Does the deferred initialize once textures are loaded, then handles and clears every queued
	 * event under the mEvents lock.
	 */
	public void run() {
		if (mIsDispose) {
			return;
		}
		// assets loaded
		if( 10 == mUpdateStatus ) {
			initialize();
			mUpdateStatus = 0;
		}
		synchronized (mEvents){
			// mEvents.size is read on each pass, so a replay that clears the queue ends the loop.
			for (int i = 0; i < mEvents.size; i++){
				int event = mEvents.get(i);
				// replay event
				if( 14 == event) {
					Log.e("devlog", "replay");
					replay();
				}
			}
			mEvents.clear();
		}
	}
	
	/**
	 * Only these three stages are advanced by act. The player panels, bottom menu and description
	 * are only drawn, so their actors carry no timed actions.
	 */
	protected void screenAct(float delta) {
		if (null != mBattleBg) {
			mBattleBg.act(delta);
		}
		
		if (null != mTroops) {
			mTroops.act(delta);
		} 
		
		if (null != mBattleScene) {
			mBattleScene.act(delta);
		}
	}
	
	@Override
	public void render(float deltaTime) {
		// Keeps counting after the result is posted. mIsPostResult stops a repeat.
		mDeltaTime += deltaTime;
		
		// without a battle course, show the result after 3 seconds
		if (isNoBattleCourse && mDeltaTime > 3 && !mIsPostResult)
		{
			mIsPostResult = true;
			MainActivity main = (MainActivity)GmEnter.app;
			Bundle data = new Bundle();
			data.putLong("reportId", mReportId);
			main.postMessage(1,
					72, 
					0,null, data);
			
		}
		
		// Actions advance before drawing, so each frame shows the state after this delta.
		screenAct(deltaTime);
		
		if (null != mBattleBg) {
			mBattleBg.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		
		if (null != mPlayerInfoA) { 
    		mPlayerInfoA.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
    	}
    	
    	if (null != mPlayerInfoB) { 
    		mPlayerInfoB.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
    	
    	 
    	if (null != mTroops) {
			mTroops.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		} 

		if (null != mBattleScene) {
			mBattleScene.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}

		if (null != mBottomMenu) {
			mBottomMenu.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		
		if (null != mBattleDesc) {
			mBattleDesc.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
	}

	@Override
	public void resize(int width, int height) {
		
	}

	@Override
	public void show() {
	}
	
	@Override
	public void hide() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	/**
	 * Appends under the lock shared with popEvent and run, so events can be pushed from outside
	 * the render loop.
	 */
	@Override
	public void pushEvent(int event) { 
		synchronized (mEvents){
			mEvents.add(event);
		}
    }
    
    @Override
    public int popEvent(){

    	int event = -1;
    	synchronized (mEvents){
			if (mEvents.size > 0){
				event = mEvents.removeIndex(0);
			}
    	}
    	return event;
	}

	public boolean isDispose(){
    	return mIsDispose;
    }
	
	
	/**
	 * Runs when a course's key action ends. It moves past the finished course and any MO_NOP
	 * courses, then plays the next one. Example: with FIRE, NOP, MOVE, finishing index 0 gives 1,
	 * the NOP is skipped and 2 is played. Past the last course it starts the end timer.
	 */
	public class AnimActionComplete implements OnActionCompleted {
		@Override
		public void completed(Action action) {
			mFrameIndex++;
			MailDataPack dataPack 		= GmCenter.instance().getMailPackBattle();
			MailOnePackage onePackage 	= dataPack.getReport(mReportId);
			Report report 				= onePackage.mInformation.getReport();	
			
			// Starts from the course after the one that just finished, which is why mFrameIndex is
			// incremented first.
			for (int i = mFrameIndex; i < report.getBattleCourseCount(); i++) {
				BattleCourse battleCourse = report.getBattleCourse(i);
				if( (!(battleCourse.getOp() == eMilitaryOperation.MO_NOP)) ) {
					mFrameIndex = i;
					break;
				}
			}
			
			if (mFrameIndex < report.getBattleCourseCount()) {
				playAminFrame(mFrameIndex);
			} else {
				
				TaskManager task = GmCenter.instance().getTaskManager();
				CommonTimerTask timerTask = new CommonTimerTask(UnionBattleScreen.this);
				// Adds a repeating task under TIME_TASK. timerCall cancels it on its first call,
				// so the result message is posted once, after a short pause following the last
				// animation.
				task.addTask(TIME_TASK, timerTask, 500, 500);
			}
		
		}
	}

	@Override
	public void timerCall() {
		Log.e("devlog", "timerCall");
		TaskManager task = GmCenter.instance().getTaskManager();
		task.cancelTask(TIME_TASK);
		
		MainActivity main = (MainActivity)GmEnter.app;
		Bundle data = new Bundle();
		data.putLong("reportId", mReportId);
		main.postMessage(1,
				72, 
				0, null, data);
	}
}
