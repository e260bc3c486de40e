/*
 * Replays one battle report as an animated scene, then hands off to the report details view.
 * LoadAsset picks the report and starts texture loading. LoadAssetListener then flags
 * mUpdateStatus and posts this Runnable, and run builds every stage through initialize. initData
 * places attackers on the left and traps, towers and defending soldiers on the right, then plays
 * the first non-NOP BattleCourse. Each course queues timed actor actions; the last of them fires
 * AnimActionComplete, which plays the next course or, after the last one, starts a timer whose
 * timerCall posts the result message. render advances and draws the stages each frame, pushEvent
 * and run handle replay requests, and dispose tears everything down.
 */
package com.evnomex.gamescreen;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;

import com.evnomex.activity.MainActivity;
import com.evnomex.component.CompArrowtower;
import com.evnomex.component.CompCorps;
import com.evnomex.component.CompTrap;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.MailDataPack;
import com.evnomex.gameres.TextureRes;
import com.evnomex.gameres.resconfig.DefenseBuildingLevel;
import com.evnomex.gameres.resconfig.GameText;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GameTypeName;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmMail;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;
import com.evnomex.model.SoundPlayer;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.platform.platformLogin;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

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
 * Implements Screen for the frame loop and input callbacks, Runnable so the asset listener can
 * post work back to it, and ICommonTimerCall for the timer that ends the battle.
 */
public class BattleScreen implements ICommonTimerCall, Screen, Runnable {
	/**
	 * Effect sprite sheets lay frames out in rows of this many. The region slicers cut sheets by
	 * it, so a 14-frame sheet is read as rows of 5, 5 and 4.
	 */
	public static final int FRAMES_PER_LINE = 5;

	/**
	 * Reference battlefield size. initBatUnit centers an 800x480 area on larger screens, LoadAsset
	 * derives Resource.SCALE from the width, and batBoutMove caps move distance at this width.
	 */
	public static final float BATTLE_SCREEN_WIDTH = 800;
	public static final float BATTLE_SCREEN_HEIGHT = 480;
	/** battle force animation **/
	// send attack
	public static final int FOOT_SEND_FRAMES = 5;
	/**
	 * Launch-effect frame counts, read by getFramesEffectSend and passed to the region slicers.
	 * Row height is texture height divided by ceil(frames / 5), so a wrong count cuts frames at
	 * the wrong places.
	 */
	public static final int ARCHER_SEND_FRAMES = 10;
	public static final int CHARIOT_SEND_FRAMES = 10;
	public static final int CAVALRY_SEND_FRAMES = 9;
	public static final int TOWER_SEND_FRAMES = 13;
	public static final int TRAP_SEND_FRAMES = 14;
	// suffer atk
	public static final int FOOT_SUFFER_FRAMES = 14;
	/**
	 * Hit-effect frame counts, read by getFramesEffectSuffer. The tower and trap values are also
	 * returned for crits, because those two types draw their crit from the same sheets.
	 */
	public static final int ARCHER_SUFFER_FRAMES = 13;
	public static final int CHARIOT_SUFFER_FRAMES = 13;
	public static final int CAVALRY_SUFFER_FRAMES = 14;
	public static final int TOWER_SUFFER_FRAMES = 20;
	public static final int TRAP_SUFFER_FRAMES = 14;
	// crit effect
	public static final int FOOT_BAOJI_FRAMES = 16;
	/**
	 * Crit-effect frame counts for the four soldier types, read by getFramesBaojiEffectSuffer.
	 */
	public static final int ARCHER_BAOJI_FRAMES = 8;
	public static final int CHARIOT_BAOJI_FRAMES = 19;
	public static final int CAVALRY_BAOJI_FRAMES = 14;
	// shan effect
	public static final int SHAN_FRAMES = 17;

	/**
	 * Timing bases that batBoutByLeft and batBoutByRight add to their running offset sTime, in the
	 * same time units as render's delta. The hit effect starts after BATTLE_DEFENSE_DURATION and
	 * is removed after attack plus defense durations.
	 */
	public static final float BATTLE_ATTACK_DURATION = 1;
	public static final float BATTLE_DEFENSE_DURATION = 1;
	public static final float COUNTER_STRIKE_DURATION = 1;// 反击持续时间
	/**
	 * Description lines use COLOR_ME for the viewer's own actions and COLOR_ENEMY for the other
	 * side's. Name labels and unit count labels are drawn in COLOR_ME.
	 */
	public static final int COLOR_ME = Color.WHITE;
	public static final int COLOR_ENEMY = Color.RED;
	/**
	 * Separate stages, drawn by render from the background up to the description strip. screenAct
	 * advances only mBattleBg, mTroops and mBattleScene, so timed actions run only on actors in
	 * those three.
	 */
	protected FrameStage mBattleBg;
	protected FrameStage mPlayerInfoA;
	protected FrameStage mPlayerInfoB;
	protected FrameStage mBattleScene;
	protected FrameStage mBottomMenu;
	protected FrameStage mBattleDesc;
	protected FrameStage mTroops;// 部队显示

	/**
	 * LoadAssetListener sets this to 10 when textures finish loading. run sees the 10, calls
	 * initialize once and resets it to 0.
	 */
	protected int mUpdateStatus;

	/**
	 * The two description lines. updateBattleDesc moves Now into Last before it writes the text
	 * for the new course.
	 */
	protected String mBattleDescLast = "";
	protected String mBattleDescNow = "";

	protected Typeface mTypeface = GmCenter.instance().getTypeface();

	/**
	 * Identifies the report inside the selected mail pack. LoadAsset or setReportId must set it
	 * before any report lookup.
	 */
	protected long mReportId = 0;
	/**
	 * AnimActionComplete advances this index after each finished course.
	 */
	protected int mFrameIndex = 0;// 播放动画的帧序列号

	/**
	 * Attack soldiers and defending soldiers are keyed by branch type number; towers and traps are
	 * keyed by building id. playAminFrame uses the same keys when it looks units up from a course.
	 */
	private BatTeam mAtkSoldiers = new BatTeam();// 进攻的部队
	private BatTeam mDefArrowtower = new BatTeam(); // 防御箭塔
	private BatTeam mDefTrap = new BatTeam(); // 防御陷阱
	private BatTeam mDefSoldiers = new BatTeam();// 默认的部队
	/**
	 * This one listener instance is attached to each course's final action, so every finished
	 * course reaches the next one through it.
	 */
	private AnimActionComplete mActionComplete = new AnimActionComplete();// 播放动画完成后的回调函数

	private boolean isNoBattleCourse = false;// 没有战斗进程；动画不需要播
	/**
	 * Render time accumulated since start; read only to delay the hand-off when the report has no
	 * courses.
	 */
	private float mDeltaTime = 0;// 时间计量
	private boolean mIsDispose = false;
	/**
	 * Guards the no-course hand-off in render so that the result message is posted only once.
	 */
	private boolean mIsPostResult = false;
	
	/**
	 * Computes formation slots from the report. Its setDenfenceVector also feeds the defending
	 * soldiers into mCorpInfo, and that list decides the order in which defenders are built.
	 */
	private CorpsLocation mCorpsLocation = new CorpsLocation();
	/**
	 * Ordered list of defending units: soldiers added by mCorpsLocation, and traps and towers
	 * added by initDefTeam, sorted by seq.
	 */
	private CorpInfo mCorpInfo = new CorpInfo();
	
	/**
	 * Name under which the end-of-battle task is added. timerCall and dispose both cancel the task
	 * by this name.
	 */
	private String TIME_TASK = "forAnimationPlayOver";
	
	/**
	 * When true, the report is read from the player mail pack instead of the battle pack, unless
	 * mArg2 selects the system pack.
	 */
	private boolean mIsForward = false;
	/**
	 * Event queue shared by pushEvent, popEvent, run and replay. Every access locks on the
	 * IntArray itself.
	 */
	private IntArray mEvents = new IntArray();
	
	/**
	 * Report kind set from outside. The value 19 changes the report source, the defender name
	 * shown and the chapter passed to texture loading. The value is also forwarded as reporttype
	 * with the result message.
	 */
	protected int mArg2 = 0;
	
	/**
	 * Builds the stages in a fixed order. initBattleDesc reads mBottomMenu's width, so the menu
	 * must exist first, and initData needs mTroops and mBattleScene from initBattleScene. It runs
	 * only after textures have loaded, via run or replay.
	 */
	public void initialize() {

		reversedTexture();
		initBattleBg();
		initPlayerInfo();
		initBattleScene();
		initBottomMenu();
		initBattleDesc();

		// Unit placement and the first course animation start here, once every stage exists.
		initData(mReportId);

		// Global flag, cleared again in dispose.
		GmGlobal.isInBattleScreen = true;
		SoundPlayer.instance().changeMusic(R.raw.fight, true);
		
		DataEye.onEventOpenUI(this);
	}

	/**
	 * Resets all battle state and rebuilds the scene from the same report; run calls it for event
	 * 14. Fresh teams, layout, order list and listener replace the old ones, so units or slot
	 * marks from the first playback do not leak into the new one.
	 */
	public void replay(){
		mBattleDescLast = "";
		mBattleDescNow = "";
		mFrameIndex = 0;// 播放动画的帧序列号

		mAtkSoldiers = new BatTeam();// 进攻的部队
		mDefArrowtower = new BatTeam(); // 防御箭塔
		mDefTrap = new BatTeam(); // 防御陷阱
		mDefSoldiers = new BatTeam();// 默认的部队
		mActionComplete = new AnimActionComplete();// 播放动画完成后的回调函数

		isNoBattleCourse = false;// 没有战斗进程；动画不需要播
		mDeltaTime = 0;// 时间计量
		mIsDispose = false;
		mIsPostResult = false;
		
		mCorpsLocation = new CorpsLocation();
		mCorpInfo = new CorpInfo();

		// When replay is reached from run, this thread already holds the lock on mEvents. Java
		// monitors are reentrant, so this block does not deadlock.
		synchronized (mEvents) { mEvents.clear(); }
		
		// Stages are cleared but the objects are kept. initialize reassigns most of them, while
		// initBattleScene reuses the cleared mBattleScene and mTroops because it only creates them
		// when they are null.
		mBattleBg.clear();
		mTroops.clear();
		mBattleScene.clear();
		mPlayerInfoA.clear();
		mPlayerInfoB.clear();
		mBottomMenu.clear();
		mBattleDesc.clear();
		
		initialize();
	}
	
	public void setArg2(int newArg){
		mArg2 = newArg;
	}
	
	public void setReportId(long reportId) {
		mReportId = reportId;
	}

	/**
	 * Looked up fresh on every call, not cached. A drama battle takes its report from
	 * platformLogin. Otherwise the report comes from the battle pack, or the player pack when
	 * mIsForward is set, and mArg2 == 19 overrides both with the system pack.
	 */
	protected ProtoPlayer.Report getBattleReportData() {
		ProtoPlayer.Report report = null;
		if (!platformLogin.instance.mIsDramaBattle) {
			MailDataPack dataPack = GmCenter.instance().getMailPackBattle();
			if (mIsForward){
				dataPack = GmCenter.instance().getMailPackPlayer();
			}
			if (mArg2 == 19){
				dataPack = GmCenter.instance().getMailPackSystem();
			}
			// The pack is indexed by mReportId, and the report sits in the package's information
			// block.
			GmMail.MailOnePackage onePackage = dataPack.getReport(mReportId);
			report = onePackage.mInformation.getReport();
		} else {
			report = platformLogin.instance.mBattleReport;
		}
		return report;
	}

	// 初始数据 例如：部队的数量 （每一步动作 例如：步兵的攻击 等等。。。）
	protected void initData(long reportId) {
		// Layout runs before the teams are built. setDenfenceVector puts the defending soldiers
		// into mCorpInfo, and initDefTeam then adds traps and towers and sorts that combined list.
		ProtoPlayer.Report report = getBattleReportData();
		
		// The two battle array numbers choose the slot masks in CorpsLocation.setReq, which the
		// vector setters then consume.
		mCorpsLocation.setReq(report.getBattleArray1().getNumber(),report.getBattleArray2().getNumber());
		mCorpsLocation.setAttackForces(report.getCorps1());
		mCorpsLocation.setDenfenceForces(report.getCorps2());
		mCorpsLocation.setAttackVector();
		mCorpsLocation.setDenfenceVector();

		// Defenders are built before attackers. Each side uses distinct seq numbers, so this order
		// does not change any actor name or lookup.
		initDefTeam(report.getCorps2());
		initAtkTeam(report.getCorps1());

		// Skips leading MO_NOP courses, so the first animated course is the first real operation.
		mFrameIndex = 0;
		for (int i = mFrameIndex; i < report.getBattleCourseCount(); i++) {
			ProtoPlayer.BattleCourse battleCourse = report.getBattleCourse(i);
			if (battleCourse.getOp() != ProtoBasis.eMilitaryOperation.MO_NOP) {
				mFrameIndex = i;
				break;
			}
		}

		// Playing the first course starts the chain: that course's completion listener calls
		// AnimActionComplete, which plays the following one.
		if (mFrameIndex < report.getBattleCourseCount()) {
			playAminFrame(mFrameIndex);
		}

		// With zero courses nothing is animated, and render performs the delayed hand-off instead.
		if (report.getBattleCourseCount() <= 0) {
			isNoBattleCourse = true;
		}
	}

	/**
	 * Empty hook that initialize calls before any stage is built. A subclass can override it to
	 * prepare textures first.
	 */
	protected void reversedTexture() {

	}

	/**
	 * Entry point. It sets the scale, records which report to show and starts loading the battle
	 * textures for the tile type and both avatars. Building the scene waits for LoadAssetListener.
	 */
	public void LoadAsset(long reportId, boolean isForward) {
		
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		// Until the guide is finished, SCALE is reset to the screen width over 800; a 1280 px
		// screen gives 1.6. The local copy below is clamped to at most 1 before it is used for
		// loading.
		if (!player.mGuideFinish) {
			Resource.SCALE = GmEnter.graphics.getWidth() / BATTLE_SCREEN_WIDTH;
		}
		
		float scale = Resource.SCALE;
		if (scale > 1) {
			scale = 1;
		}
		
		// Both fields must be set before getBattleReportData, which reads them.
		mReportId = reportId;
		mIsForward = isForward;
		ProtoPlayer.Report report = getBattleReportData();
		ProtoBasis.eTileType tileType = report.getDestType();
		int atkRoleId = report.getAvatarId1();
		int defRoleId = report.getAvatarId2();
		// Registers the listener that posts this screen to run once loading completes.
		TextureRes.instance().setCompleteListener(new LoadAssetListener());
		
		// chapter stays -1 unless mArg2 is 19, in which case it is the x of the engage location.
		int chapter = -1;
		if (mArg2 == 19){
			chapter = report.getEngageLocation().getX();
		}
		TextureRes.instance().loadBattle(tileType.getNumber(), atkRoleId,
				defRoleId, chapter, scale);
	}

	/**
	 * Builds two header stages. Player A is on the left with the aggressor name; player B is
	 * right-aligned with the victim or wild-tile name. Each header has a face image and a
	 * background image that carries the name text.
	 */
	protected void initPlayerInfo() {
		float scale = Resource.SCALE;
		if (scale > 1) {
			scale = 1;
		}
		
		// The font drops from 18 to 14 whenever the clamped scale is below 1.
		int fontSize = 18;
		if (scale < 1){
			fontSize = 14;
		}

		int screenWidth = GmEnter.graphics.getWidth();// 坐标在角色进攻、防御信息的最左端
		
		float x = 0;
		float y = 0;
		ProtoPlayer.Report report = getBattleReportData();

		// player1
		AssetManager asset = TextureRes.instance().getAssetManager();
		GmTexture texture = asset.get("bat_player1", GmTexture.class);
		float width = texture.getWidth();
		float height = texture.getHeight();

		// Stage A sits at the origin and is sized to the player-one background texture.
		Rectangle rectangle = new Rectangle(x, y, width, height);
		mPlayerInfoA = new FrameStage("playerinfo1", rectangle);

		// player1 face
		texture = asset.get("atk_face", GmTexture.class);
		int regionWidth = texture.getWidth();
		int regionHeight = texture.getHeight();
		GmTextureRegion textureRegion = new GmTextureRegion(texture, 0, 0,
				regionWidth, regionHeight);
		Scaling scale1 = Scaling.stretch;
		width = texture.getWidth();
		height = texture.getHeight();
		rectangle = new Rectangle(x, y, width, height);
		ImageActor imageActorFace = new ImageActor(mPlayerInfoA,
				textureRegion, scale1, "player1face", rectangle);
		mPlayerInfoA.addActor(imageActorFace);

		int faceWidth = texture.getWidth();
		int faceHeight = texture.getHeight();

		// player1 bg
		texture = asset.get("bat_player1", GmTexture.class);
		regionWidth = texture.getWidth();
		regionHeight = texture.getHeight();
		textureRegion = new GmTextureRegion(texture, 0, 0, regionWidth,
				regionHeight);
		scale1 = Scaling.stretch;
		width = texture.getWidth();
		height = texture.getHeight();
		rectangle = new Rectangle(x, y, width, height);
		ImageActor imageActorBg = new ImageActor(mPlayerInfoA,
				textureRegion, scale1, "player1bg", rectangle);
		imageActorBg.setTextSize(fontSize);
		imageActorBg.setTextColor(COLOR_ME);
		
		// Text insets keep the name clear of the face at the left edge. At scale 0.6 they truncate
		// to 46, 1, 6 and 22.
		int left = 78;
		int top = 2;
		int right = 10;
		int bottom = 38;
		
		if (scale < 1){
			left = (int) (left * scale);
			top = (int) (top * scale);
			right = (int) (right * scale);
			bottom = (int) (bottom * scale);
		}

		imageActorBg.setTextPadding(left, top, right, bottom);
		imageActorBg.setText(report.getAggressorName());

		mPlayerInfoA.addActor(imageActorBg);

		// player2
		texture = asset.get("bat_player2", GmTexture.class);
		// Right-aligned: x is the screen width minus the background width, so an 800 px screen and
		// a 300 px texture give 500.
		x = screenWidth - texture.getWidth();

		width = texture.getWidth();
		height = texture.getHeight();
		rectangle = new Rectangle(x, y, width, height);
		mPlayerInfoB = new FrameStage("playerinfo2", rectangle);

		// player2 face
		texture = asset.get("defense_face", GmTexture.class);
		regionWidth = texture.getWidth();
		regionHeight = texture.getHeight();
		textureRegion = new GmTextureRegion(texture, 0, 0, regionWidth,
				regionHeight);
		x = screenWidth - faceWidth;
		scale1 = Scaling.stretch;
		rectangle = new Rectangle(x, y, faceWidth, faceHeight);
		ImageActor imageActorFace2 = new ImageActor(mPlayerInfoB,
				textureRegion, scale1, "player2face", rectangle);
		mPlayerInfoB.addActor(imageActorFace2);
		

		// player2 bg
		texture = asset.get("bat_player2", GmTexture.class);
		x = screenWidth - texture.getWidth();
		regionWidth = texture.getWidth();
		regionHeight = texture.getHeight();
		textureRegion = new GmTextureRegion(texture, 0, 0, regionWidth,
				regionHeight);
		scale1 = Scaling.stretch;
		width = texture.getWidth();
		height = texture.getHeight();
		rectangle = new Rectangle(x, y, width, height);
		ImageActor imageActorBg2 = new ImageActor(mPlayerInfoB,
				textureRegion, scale1, "player2bg", rectangle);
		imageActorBg2.setTextSize(fontSize);
		imageActorBg2.setTextColor(COLOR_ME);
		
		// These insets mirror player A's, so the name avoids the face at the right edge.
		left = 10;
		top = 2;
		right = 78;
		bottom = 38;
		
		if (scale < 1){
			left = (int) (left * scale);
			top = (int) (top * scale);
			right = (int) (right * scale);
			bottom = (int) (bottom * scale);
		}
		imageActorBg2.setTextPadding(left, top, right, bottom);
		// When mArg2 is 19 the victim name is shown. Otherwise only base-city or town targets show
		// the victim name, and any other tile shows the wild-tile name for its type number.
		if (mArg2 == 19){
			imageActorBg2.setText(report.getVictimName());
		}
		else{
			if (report.getDestType() == ProtoBasis.eTileType.BASE_CITY
					|| report.getDestType() == ProtoBasis.eTileType.TOWN) {
				imageActorBg2.setText(report.getVictimName());
			} else {
				imageActorBg2.setText(GameTypeName.getWildName(report
						.getDestType().getNumber()));
			}
		}
		mPlayerInfoB.addActor(imageActorBg2);
	}

	/**
	 * Two equal buttons, result and close, anchored at the bottom right. The stage is created even
	 * in a drama battle, where it stays empty, because initBattleDesc sizes itself from its width.
	 */
	protected void initBottomMenu() {

		float scale = Resource.SCALE;
		if (scale > 1) {
			scale = 1;
		}
		
		int screenWidth = GmEnter.graphics.getWidth();
		int screenHeight = GmEnter.graphics.getHeight();

		GameText gT = ConfigRes.instance().getGameText(false);

		ClickListener clickListener = new ButtonClick();// 点击监听

		AssetManager asset = TextureRes.instance().getAssetManager();
		
		GmTexture texture = asset.get("combtnl_nonf", GmTexture.class);
		GmTextureRegion textureRegion = new GmTextureRegion(texture, 0, 0,
				texture.getWidth(), texture.getHeight());
		
		float width = 0;
		float height = 0;
		width = texture.getWidth() * scale ;
		height = texture.getHeight() * scale;
		
		// Example: a 120x50 button at scale 1 on an 800x480 screen gives padding 24, stage width
		// 264, x = 800 - 264 - 80 = 456 and y = 430.
		float padding = texture.getWidth() * scale / 5;
		width = width * 2 + padding;
		
		float x = screenWidth - width - 80*scale;
		float y = screenHeight - height;
		mBottomMenu = new FrameStage("bottommenu", new Rectangle(x, y,
				width, height));
		
		// Button rectangles use absolute screen coordinates, starting at the stage's own x and y.
		ImageActor imageActorResult = new ImageActor(mBottomMenu,
				textureRegion, Scaling.stretch, "batresult", new Rectangle(x, y,
						texture.getWidth() * scale, texture.getHeight() * scale));
		imageActorResult.setTextColor(COLOR_ME);
		imageActorResult.setText(gT.get("result"));
		if (scale < 1){
			imageActorResult.setTextSize(14);
		}
		imageActorResult.setClickListener(clickListener);
		// A drama battle gets neither button, so a touch on this stage finds no actor.
		if (!platformLogin.instance.mIsDramaBattle) {
			mBottomMenu.addActor(imageActorResult);
		}

		// The close button sits one scaled button width plus the padding to the right of the
		// result button.
		x += texture.getWidth() * scale;
		x += padding;
		ImageActor imageActorClose = new ImageActor(mBottomMenu,
				textureRegion, Scaling.stretch, "close", new Rectangle(x, y,
						texture.getWidth() * scale, texture.getHeight() * scale));
		imageActorClose.setTextColor(Color.WHITE);
		imageActorClose.setText(gT.get("close"));
		if (scale < 1){
			imageActorClose.setTextSize(14);
		}
		imageActorClose.setClickListener(clickListener);
		if (!platformLogin.instance.mIsDramaBattle) {
			mBottomMenu.addActor(imageActorClose);
		}
	}

	/**
	 * Two-line description strip, placed in the free width left of the bottom menu, which is why
	 * initBottomMenu must run first.
	 */
	protected void initBattleDesc() {

		float scale = Resource.SCALE;
		if (scale > 1) {
			scale = 1;
		}
		// The font scales with a ceiling, so 16 at scale 0.6 becomes 10.
		int fontSize = 16;
		if (scale < 1) {
			fontSize = (int) Math.ceil(fontSize * scale);
		}

		float screenWidth = GmEnter.graphics.getWidth();
		float screenHeight = GmEnter.graphics.getHeight();

		// The height holds two half-height lines. The width is four fifths of the free width and x
		// centers the strip in that space: with 536 px free, width is 428.8 and x is 53.6.
		float height = fontSize * 3;
		float width = (screenWidth - mBottomMenu.getViewportWidth()) * 4 / 5;
		float x = (screenWidth - mBottomMenu.getViewportWidth() - width) / 2;
		float y = screenHeight - height;

		mBattleDesc = new FrameStage("battledesc", new Rectangle(x, y, width,
				height));

		// last
		TextActor textLast = new TextActor(mBattleDesc, "battledesclast", "",
				1, fontSize, COLOR_ME, new Rectangle(x, y, width,
						height / 2));
		textLast.setTextAlign(8);
		textLast.setTextPaddingLeftTop(2, 0);
		textLast.setTextPaddingRightBt(2, 0);
		textLast.setTouchable(false);
		textLast.setTypeface(mTypeface);

		mBattleDesc.addActor(textLast);

		// now
		TextActor textNow = new TextActor(mBattleDesc, "battledescnow", "",
				1, fontSize, COLOR_ME, new Rectangle(x, y + height / 2,
						width, height / 2));

		textNow.setTextAlign(8);
		textNow.setTextPaddingLeftTop(2, 0);
		textNow.setTextPaddingRightBt(2, 0);
		textNow.setTouchable(false);
		textNow.setTypeface(mTypeface);

		mBattleDesc.addActor(textNow);
	}

	/**
	 * Writes the text for one course into the strip. The current line moves to the last line and
	 * keeps its color. The new line is chosen by whether the viewer is the aggressor and which
	 * side acts. Templates are filled by literal String.replace of %1$b, %2$b and %3$b, not by
	 * format specifiers.
	 */
	protected void updateBattleDesc(int index) {
		mBattleDescLast = mBattleDescNow;

		boolean isIamAggressor = false;// 我是否是角色进攻方
		boolean isIamAttack = false;// 这一帧是否进攻方
		ProtoPlayer.Report report = getBattleReportData();
		ProtoPlayer.BattleCourse battleCourse = report
				.getBattleCourse(index);
		GameText gT = ConfigRes.instance().getGameText(false);

		// The viewer is the aggressor when the report's aggressor id equals the logged-in player's
		// id.
		if (report.getAggressor() == GmCenter.instance().getPlayer().mPlayerId) {
			isIamAggressor = true;
		}

		String res = "";

		// Our side acts when we are the aggressor and the course is offensive, or the defender and
		// the course is defensive. The next block handles the two opposite pairs.
		if ((isIamAggressor && battleCourse.getOffensive() == ProtoBasis.eBattleSide.BS_OFFENSIVE)
				|| (!isIamAggressor && battleCourse.getOffensive() == ProtoBasis.eBattleSide.BS_DEFENSIVE)) {
			// me atk
			if (battleCourse.getBranch1() == ProtoBasis.eForcesBranch.FB_PITFALL) {
				// When a trap is the actor, the template has two slots: the name of the branch it
				// hit and the dead count.
				res = gT.get("battledesc10");
				res = res.replace("%1$b", getForcesName(battleCourse
						.getBranch2().getNumber()));
				res = res.replace("%2$b", Integer.toString(battleCourse
						.getDead()));

				isIamAttack = true;
			} else {
				if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_FIRE) {
					res = gT.get("battledesc1");
				} else if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_CRITICAL_STRIKE) {
					res = gT.get("battledesc3");
				} else if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_COUNTERSTRIKE) {
					res = gT.get("battledesc4");
				}

				// Ops other than fire, crit and counter leave res empty. A move then gets its own
				// template; any other op, such as a dodge, shows an empty line.
				if (res.length() > 0) {
					res = res.replace("%1$b", getForcesName(battleCourse
							.getBranch1().getNumber()));
					res = res.replace("%2$b", getForcesName(battleCourse
							.getBranch2().getNumber()));
					res = res.replace("%3$b", Integer.toString(battleCourse
							.getDead()));

					isIamAttack = true;
				} else if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_MOVE) {
					res = gT.get("battledesc2");
					res = res.replace("%1$b", getForcesName(battleCourse
							.getBranch1().getNumber()));
					res = res.replace("%2$b",
							Integer.toString(battleCourse.getDisplacement()));

					isIamAttack = true;
				}
			}

		}

		// The enemy's actions use the other template keys. isIamAttack stays false here, so these
		// lines are colored COLOR_ENEMY.
		if ((isIamAggressor && battleCourse.getOffensive() == ProtoBasis.eBattleSide.BS_DEFENSIVE)
				|| (!isIamAggressor && battleCourse.getOffensive() == ProtoBasis.eBattleSide.BS_OFFENSIVE)) {
			// enemy atk
			if (battleCourse.getBranch1() == ProtoBasis.eForcesBranch.FB_PITFALL) {
				res = gT.get("battledesc5");
				res = res.replace("%1$b", getForcesName(battleCourse
						.getBranch2().getNumber()));
				res = res.replace("%2$b", Integer.toString(battleCourse
						.getDead()));
			} else {
				if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_FIRE) {
					res = gT.get("battledesc6");
				} else if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_CRITICAL_STRIKE) {
					res = gT.get("battledesc8");
				} else if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_COUNTERSTRIKE) {
					res = gT.get("battledesc7");
				}

				if (res.length() > 0) {
					res = res.replace("%1$b", getForcesName(battleCourse
							.getBranch1().getNumber()));
					res = res.replace("%2$b", getForcesName(battleCourse
							.getBranch2().getNumber()));
					res = res.replace("%3$b", Integer.toString(battleCourse
							.getDead()));
				} else if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_MOVE) {
					res = gT.get("battledesc9");
					res = res.replace("%1$b", getForcesName(battleCourse
							.getBranch1().getNumber()));
					res = res.replace("%2$b",
							Integer.toString(battleCourse.getDisplacement()));
				}
			}
		}

		// The color is read from the current line before that line is overwritten, so the shifted
		// line keeps the color it was shown in.
		TextActor textNow = (TextActor) mBattleDesc
				.findActor("battledescnow");
		int color = textNow.getTextColor();
		TextActor textLast = (TextActor) mBattleDesc
				.findActor("battledesclast");
		textLast.setText(mBattleDescLast);
		textLast.setTextColor(color);

		mBattleDescNow = res;

		textNow.setText(mBattleDescNow);
		if (isIamAttack) {
			textNow.setTextColor(COLOR_ME);
		} else {
			textNow.setTextColor(COLOR_ENEMY);
		}

	}

	/**
	 * Maps a branch number to its localized name. Branch numbers are compared directly with the
	 * CorpsType ids 0 to 5, and an unmatched number yields an empty string.
	 */
	protected String getForcesName(int type) {
		GameText gT = ConfigRes.instance().getGameText(false);
		String res = "";
		if (type == CorpsType.FOOTMAN) {
			res = gT.get("footman");
		} else if (CorpsType.CAVALRY == type) {
			res = gT.get("cavalry");
		} else if (CorpsType.ARCHER == type) {
			res = gT.get("archer");
		} else if (CorpsType.CHARIOT == type) {
			res = gT.get("chariot");
		} else if (CorpsType.TRAP == type) {
			res = gT.get("trap");
		} else if (CorpsType.ARROWTOWER == type) {
			res = gT.get("arrowtower");
		}
		return res;
	}

	/**
	 * A full-screen background, stretched from the bat_bg texture.
	 */
	protected void initBattleBg() {
		int screenWidth = GmEnter.graphics.getWidth();
		int screenHeight = GmEnter.graphics.getHeight();
		float x = 0;
		float y = 0;
		mBattleBg = new FrameStage("battlebg", new Rectangle(x, y, screenWidth,
				screenHeight));

		AssetManager asset = TextureRes.instance().getAssetManager();
		GmTexture texture = asset.get("bat_bg", GmTexture.class);

		GmTextureRegion textureRegion = new GmTextureRegion(texture, 0, 0,
				texture.getWidth(), texture.getHeight());

		ImageActor imageActor = new ImageActor(mBattleBg, textureRegion,
				Scaling.stretch, "bat_bg", new Rectangle(x, y, screenWidth,
						screenHeight));
		mBattleBg.addActor(imageActor);

	}

	protected void initBattlePane() {
	}

	/**
	 * Creates one unit's actor and count label and returns them in a BatUnit. startPos is a
	 * fraction of the battle area: a centered 800x480 box when the screen is at least that large,
	 * otherwise the whole screen. Traps, towers and soldiers each get a different component class.
	 */
	protected BatUnit initBatUnit(int unitSeq, ProtoPlayer.ForcesBranch forcesBranch,
			Vector2 startPos, boolean atkByleftToRight) {

		float scale = Resource.SCALE;
		if (scale > 1) {
			scale = 1;
		}
				
		int fontSize = 18;
		if (scale < 1){
			fontSize = 14;
		}

		float screenWidth = GmEnter.graphics.getWidth();
		float screenHeight = GmEnter.graphics.getHeight();

		float x = 0;
		float width = 0;
		float y = 0;
		float height = 0;

		AssetManager asset = TextureRes.instance().getAssetManager();

		Vector2 ctPos = new Vector2();
		// Example: a 1280x720 screen and an attack footman at (0.04, 0.17) give x = 240 + 32 = 272
		// and y = 120 + 81.6 = 201.6.
		if (screenWidth >= BATTLE_SCREEN_WIDTH
				&& screenHeight >= BATTLE_SCREEN_HEIGHT) {
			x = (screenWidth - BATTLE_SCREEN_WIDTH) / 2;
			y = (screenHeight - BATTLE_SCREEN_HEIGHT) / 2;
			width = BATTLE_SCREEN_WIDTH;
			height = BATTLE_SCREEN_HEIGHT;
		} else {
			width = screenWidth;
			height = screenHeight;
		}
		
		x += startPos.x * width;
		y += startPos.y * height;

		BatUnit batUnit = new BatUnit();
		batUnit.mSoldier.setGmSoldier(forcesBranch);
		// mCurNum starts at the branch's soldier count and is reduced by each course's dead count.
		batUnit.mCurNum = forcesBranch.getNumber();

		if (ProtoBasis.eForcesBranch.FB_PITFALL == forcesBranch.getType()) {
			GmTexture texture = asset.get("bat_trap", GmTexture.class);
			// Trap and tower sheets hold three poses side by side, and the region takes the
			// leftmost third.
			GmTextureRegion textureRegion = new GmTextureRegion(texture, 0, 0,
					texture.getWidth() / 3, texture.getHeight());
			CompTrap compTrap = new CompTrap(mTroops, "trap" + unitSeq,
					new Rectangle(x, y, 0, 0), textureRegion);
			mTroops.addActor(compTrap);

			// The center is read from the component after construction, because the rectangle
			// passed in has zero width and height.
			ctPos.x = compTrap.getViewportX() + compTrap.getViewportWidth() / 2;
			ctPos.y = compTrap.getViewportY()
					+ compTrap.getViewportHeight() / 2;
			batUnit.mCenterPos.set(ctPos);
			batUnit.mBatForce = compTrap;

			x = compTrap.getViewportX();
			// Count labels sit fontSize above the unit's viewport y.
			y = compTrap.getViewportY() - fontSize;
			TextActor textActor = new TextActor(mBattleScene, "power" + unitSeq,
					Integer.toString(batUnit.mCurNum), 1, fontSize,
					COLOR_ME, new Rectangle(x, y, compTrap.getViewportWidth(),
							30));
			batUnit.mPower = textActor;

		} else if (ProtoBasis.eForcesBranch.FB_TOWER == forcesBranch.getType()) {
			GmTexture texture = asset.get("bat_arrowtower", GmTexture.class);
			GmTextureRegion textureRegion = new GmTextureRegion(texture, 0, 0,
					texture.getWidth() / 3, texture.getHeight());

			CompArrowtower compTower = new CompArrowtower(mTroops, "arrowtower"
					+ unitSeq, new Rectangle(x, y, 0, 0), textureRegion);
			mTroops.addActor(compTower);

			ctPos.x = compTower.getViewportX() + compTower.getViewportWidth()
					/ 2;
			ctPos.y = compTower.getViewportY() + compTower.getViewportHeight()
					/ 2;
			batUnit.mCenterPos.set(ctPos);
			batUnit.mBatForce = compTower;

			x = compTower.getViewportX();
			y = compTower.getViewportY() - fontSize;
			TextActor textActor = new TextActor(mBattleScene, "power" + unitSeq,
					Integer.toString(batUnit.mCurNum), 1, fontSize,
					COLOR_ME, new Rectangle(x, y, compTower.getViewportWidth(),
							30));
			batUnit.mPower = textActor;
		} else {
			GmTextureRegion textureRegion = null;
			GmTexture texture = null;
			// Left-side soldiers take the first third of their sheet. Right-side ones take the
			// last third of the sheet returned by getRightSoldierTexture.
			if (atkByleftToRight) {
				texture = getLeftSoldierTexture(forcesBranch.getType()
						.getNumber());
				textureRegion = new GmTextureRegion(texture, 0, 0,
						texture.getWidth() / 3, texture.getHeight());
			} else {
				texture = getRightSoldierTexture(forcesBranch.getType()
						.getNumber());
				textureRegion = new GmTextureRegion(texture,
						texture.getWidth() - texture.getWidth() / 3, 0,
						texture.getWidth() / 3, texture.getHeight());
			}

			Vector2 startVector2 = new Vector2(x, y);

			// The flag passed is the inverse of atkByleftToRight, and the unclamped Resource.SCALE
			// is passed rather than the clamped local value.
			CompCorps compCorps = new CompCorps(mTroops, "soldier" + unitSeq,
					new Rectangle(x, y, 0, 0), textureRegion, startVector2,
					!atkByleftToRight, forcesBranch.getType().getNumber(),Resource.SCALE);

			mTroops.addActor(compCorps);

			ctPos.x = compCorps.getViewportX() + compCorps.getViewportWidth()
					/ 2;
			ctPos.y = compCorps.getViewportY() + compCorps.getViewportHeight()
					/ 2;
			batUnit.mCenterPos.set(ctPos);

			x = compCorps.getViewportX();
			y = compCorps.getViewportY() - fontSize;
			TextActor textActor = new TextActor(mBattleScene, "power" + unitSeq,
					Integer.toString(batUnit.mCurNum), 1, fontSize,
					COLOR_ME, new Rectangle(x, y, compCorps.getViewportWidth(),
							30));
			// Soldier labels are centered, given the typeface and added to mBattleScene. That
			// stage's act later runs the ModifyText and Visibility actions that the course
			// animations queue on mPower.
			textActor.setTextAlign(1);
			textActor.setTypeface(mTypeface);
			mBattleScene.addActor(textActor);

			batUnit.mPower = textActor;
			batUnit.mBatForce = compCorps;
		}

		return batUnit;
	}

	/**
	 * Builds the left-side units. Branches with zero or fewer soldiers are skipped. Units are
	 * keyed by type number, so BatTeam.add keeps only the first branch of any given type.
	 */
	protected void initAtkTeam(ProtoPlayer.Corps corps) {
		if (null == corps || corps.getForceCount() <= 0) {
			return;
		}
		for (int i = 0; i < corps.getForceCount(); i++) {
			ProtoPlayer.ForcesBranch forcesBranch = corps.getForce(i);
			if (forcesBranch.getNumber() <= 0)
				continue;

			int unitSeq = getAtkUnitSeq(forcesBranch.getType().getNumber());

			Vector2 startPos = getAtkCorpsPos(forcesBranch.getType()
					.getNumber());

			BatUnit batUnit = initBatUnit(unitSeq, forcesBranch, startPos, true);
			mAtkSoldiers.add(forcesBranch.getType().getNumber(), batUnit);
		}
	}
	
	//排序防御部队
    protected void initDefTeam(ProtoPlayer.Corps corps){
    	// These counters give each trap and each tower the next free slot in its own column.
    	int curTrapCount = 0;
    	int curTowerCount = 0;

    	int count = 0;
    	if (corps == null || corps.getForceCount() <= 0) {
    		return;
		}
    	
    	for (int i=0;i<corps.getForceCount();i++){
    		ProtoPlayer.ForcesBranch forces = corps.getForce(i);
    		// Traps get seq -1 so the sort puts them first. Towers get 11, 13, 15 and so on, which
    		// interleave with the soldier seqs of slot times 2 (0 to 16) set by setDenfenceVector.
    		if (forces.getType() == ProtoBasis.eForcesBranch.FB_PITFALL){
    			mCorpInfo.addForces(forces, -1);
    		}
    		else if (forces.getType() == ProtoBasis.eForcesBranch.FB_TOWER){
    			mCorpInfo.addForces(forces, (count * 2 + 11));
    			++count;
    		}
    	}
    	// Collections.sort is stable, so entries with equal seqs, such as all traps at -1, keep
    	// their report order. Example: a trap (-1), a footman in slot 0 (seq 0), an archer in slot
    	// 1 (seq 2) and two towers (11, 13) are built in exactly that order.
    	mCorpInfo.defForcesOrder();
    	
    	for (int i=0; i<mCorpInfo.corpInfos.size(); ++i){
    		ProtoPlayer.ForcesBranch forcesBranch = mCorpInfo.corpInfos.get(i).forcesBranch;
    		if (forcesBranch.getType() == ProtoBasis.eForcesBranch.FB_PITFALL){
    			DefenseBuildingLevel trapLevelCfg = ConfigRes.instance().getTrapLevel(false);
                DefenseBuildingLevel.LevelEffect trapLevelMd = trapLevelCfg.getLevelEffect(forcesBranch.getLevel());
    			// Trap seqs run 1, 5, 9, 13. getDefTrapPos knows only those four, so a fifth trap,
    			// at seq 17, is placed at fraction (0, 0).
    			int unitSeq = 1 + curTrapCount * 4;
    			Vector2 startPos = getDefTrapPos(unitSeq);
    			BatUnit batUnit = initBatUnit(unitSeq, forcesBranch, startPos, false);
    			// Life defaults to 10 and is replaced by the configured life for the building's
    			// level when that level exists. mCurLife is set only in the configured case.
    			batUnit.mSoldier.mLife = 10;
                if (trapLevelMd != null){
                    batUnit.mSoldier.mLife = trapLevelMd.mLife;
                    batUnit.mCurLife = trapLevelMd.mLife;
                }

    			// Traps and towers are keyed by building id, which playAminFrame matches against
    			// the course's building ids.
    			mDefTrap.add(forcesBranch.getId(), batUnit);
    			curTrapCount += 1;
    		}
    		else if (forcesBranch.getType() == ProtoBasis.eForcesBranch.FB_TOWER){
    			DefenseBuildingLevel arrowtowerLevelCfg = ConfigRes.instance().getArrowTowerLevel(false);
                DefenseBuildingLevel.LevelEffect arrowtowerLevelMd = arrowtowerLevelCfg.getLevelEffect(forcesBranch.getLevel());
                // Tower seqs run 3, 7, 11, 15, matching the four rows in getDefArrowtowerPos.
                int unitSeq = 3 + curTowerCount * 4;
    			Vector2 startPos = getDefArrowtowerPos(unitSeq);
    			BatUnit batUnit = initBatUnit(unitSeq, forcesBranch, startPos, false);
    			batUnit.mSoldier.mLife = 10;
                if (arrowtowerLevelMd != null){
                	batUnit.mSoldier.mLife = arrowtowerLevelMd.mLife;
                	batUnit.mCurLife = arrowtowerLevelMd.mLife;
                }
    			
    			mDefArrowtower.add(forcesBranch.getId(), batUnit);
    			curTowerCount += 1;
    		}
    		else{
    			// Soldiers reaching this branch were added by setDenfenceVector, which already
    			// kept only types 0 to 3 with a positive count.
    			if (forcesBranch.getNumber() <= 0){
    				continue;
    			}
    			int unitSeq = getdefUnitSeq(forcesBranch.getType().getNumber());
    			Vector2 startPos = getDefCorpsPos(forcesBranch.getType().getNumber());
    			BatUnit batUnit = initBatUnit(unitSeq, forcesBranch, startPos, false);
    			mDefSoldiers.add(forcesBranch.getType().getNumber(), batUnit);
    		}
    	}
    }

	/**
	 * Attack soldier seqs 0, 4, 8, 12 and defender seqs 2, 6, 10, 14 do not overlap the trap seqs
	 * (1, 5, 9, 13) or tower seqs (3, 7, 11, 15). Every power label name is therefore distinct,
	 * except that an unknown type falls back to 0, the same as footman.
	 */
	protected int getAtkUnitSeq(int type) {
		int seq = 0;

		if (CorpsType.ARCHER == type) {
			seq = 4;
		} else if (CorpsType.CAVALRY == type) {
			seq = 8;
		} else if (CorpsType.FOOTMAN == type) {
			seq = 0;
		} else if (CorpsType.CHARIOT == type) {
			seq = 12;
		}

		return seq;
	}

	protected int getdefUnitSeq(int type) {
		int seq = 0;

		if (CorpsType.ARCHER == type) {
			seq = 6;
		} else if (CorpsType.CAVALRY == type) {
			seq = 10;
		} else if (CorpsType.FOOTMAN == type) {
			seq = 2;
		} else if (CorpsType.CHARIOT == type) {
			seq = 14;
		}

		return seq;
	}

	/**
	 * Fractions of the battle area. Attackers stand in one column at x 0.04, with rows at 0.17,
	 * 0.33, 0.49 and 0.65; an unknown type stays at (0, 0).
	 */
	protected Vector2 getAtkCorpsPos(int type) {
		Vector2 pos = new Vector2();

		if (CorpsType.FOOTMAN == type) {
			pos.set(0.04f, 0.17f);
		} else if (CorpsType.ARCHER == type) {
			pos.set(0.04f, 0.33f);
		} else if (CorpsType.CAVALRY == type) {
			pos.set(0.04f, 0.49f);
		} else if (CorpsType.CHARIOT == type) {
			pos.set(0.04f, 0.65f);
		}

		return pos;
	}

	/**
	 * Defending soldiers use the same rows in a column at x 0.74.
	 */
	protected Vector2 getDefCorpsPos(int type) {
		Vector2 pos = new Vector2();

		if (CorpsType.FOOTMAN == type) {
			pos.set(0.74f, 0.17f);
		} else if (CorpsType.ARCHER == type) {
			pos.set(0.74f, 0.33f);
		} else if (CorpsType.CAVALRY == type) {
			pos.set(0.74f, 0.49f);
		} else if (CorpsType.CHARIOT == type) {
			pos.set(0.74f, 0.65f);
		}

		return pos;
	}

	/**
	 * Traps use a middle column at x 0.5, with rows offset from the soldier rows; any other seq
	 * gives (0, 0).
	 */
	protected Vector2 getDefTrapPos(int seq) {
		Vector2 pos = new Vector2();

		if (1 == seq) {
			pos.set(0.5f, 0.23f);
		} else if (5 == seq) {
			pos.set(0.5f, 0.39f);
		} else if (9 == seq) {
			pos.set(0.5f, 0.55f);
		} else if (13 == seq) {
			pos.set(0.5f, 0.71f);
		}

		return pos;
	}

	/**
	 * Towers use a far column at x 0.89125, with rows from 0.05 to 0.75; any other seq gives (0,
	 * 0).
	 */
	protected Vector2 getDefArrowtowerPos(int seq) {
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
	 * Crit sheets chosen by attacker type. Towers and traps reuse their hit and attack sheets, and
	 * getFramesBaojiEffectSuffer returns frame counts that match those sheets. An unmatched type
	 * returns null.
	 */
	protected GmTexture getSoldierBaojiEffectSufferTexture(int type) {
		AssetManager asset = TextureRes.instance().getAssetManager();
		GmTexture texture = null;

		if (CorpsType.ARCHER == type) {
			texture = asset.get("bat_archer_baoji", GmTexture.class);
		} else if (CorpsType.CAVALRY == type) {
			texture = asset.get("bat_cavalry_baoji", GmTexture.class);
		} else if (CorpsType.FOOTMAN == type) {
			texture = asset.get("bat_footman_baoji", GmTexture.class);
		} else if (CorpsType.CHARIOT == type) {
			texture = asset.get("bat_chariot_baoji", GmTexture.class);
		} else if (CorpsType.ARROWTOWER == type) {
			// 箭塔没有暴击效果 这里暂时使用这个特效来代替
			texture = asset.get("bat_arrowtower_atk_suffer", GmTexture.class);
		} else if (CorpsType.TRAP == type) {
			texture = asset.get("bat_trap_atk", GmTexture.class);
		}

		return texture;
	}

	/**
	 * Hit sheets in which only archer and footman go through flipTextureX. getEffectSuffer pairs
	 * this getter with setInverseRegionList, which reads rows right to left.
	 */
	protected GmTexture getFlipSoldierEffectSufferTexture(int type) {
		AssetManager asset = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
		GmTextureFactory cFactory = GmEnter.texturefac;

		if (CorpsType.ARCHER == type) {
			texture = asset.get("bat_archer_atk_suffer", GmTexture.class);
			texture = cFactory.flipTextureX(texture, texture.getWidth(),
					texture.getHeight());
		} else if (CorpsType.CAVALRY == type) {
			texture = asset.get("bat_cavalry_atk_suffer", GmTexture.class);
		} else if (CorpsType.FOOTMAN == type) {
			texture = asset.get("bat_footman_atk_suffer", GmTexture.class);
			texture = cFactory.flipTextureX(texture, texture.getWidth(),
					texture.getHeight());
		} else if (CorpsType.CHARIOT == type) {
			texture = asset.get("bat_chariot_atk_suffer", GmTexture.class);
		} else if (CorpsType.ARROWTOWER == type) {
			texture = asset.get("bat_arrowtower_atk_suffer", GmTexture.class);
		} else if (CorpsType.TRAP == type) {
			texture = asset.get("bat_trap_atk", GmTexture.class);
		}

		return texture;
	}

	/**
	 * Hit sheets as loaded, sliced left to right by setPositiveRegionList.
	 */
	protected GmTexture getSoldierEffectSufferTexture(int type) {
		AssetManager asset = TextureRes.instance().getAssetManager();
		GmTexture texture = null;

		if (CorpsType.ARCHER == type) {
			texture = asset.get("bat_archer_atk_suffer", GmTexture.class);
		} else if (CorpsType.CAVALRY == type) {
			texture = asset.get("bat_cavalry_atk_suffer", GmTexture.class);
		} else if (CorpsType.FOOTMAN == type) {
			texture = asset.get("bat_footman_atk_suffer", GmTexture.class);
		} else if (CorpsType.CHARIOT == type) {
			texture = asset.get("bat_chariot_atk_suffer", GmTexture.class);
		} else if (CorpsType.ARROWTOWER == type) {
			texture = asset.get("bat_arrowtower_atk_suffer", GmTexture.class);
		} else if (CorpsType.TRAP == type) {
			texture = asset.get("bat_trap_atk", GmTexture.class);
		}

		return texture;
	}

	/**
	 * Launch sheets in which only footman is flipped, for getEffectSend's right-side footman case.
	 */
	protected GmTexture getFlipSoldierEffectSendTexture(int type) {
		AssetManager asset = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
		GmTextureFactory cFactory = GmEnter.texturefac;

		if (CorpsType.ARCHER == type) {
			texture = asset.get("bat_archer_atk_send", GmTexture.class);
		} else if (CorpsType.CAVALRY == type) {
			texture = asset.get("bat_cavalry_atk_send", GmTexture.class);
		} else if (CorpsType.FOOTMAN == type) {
			texture = asset.get("bat_footman_atk_send", GmTexture.class);
			texture = cFactory.flipTextureX(texture, texture.getWidth(),
					texture.getHeight());
		} else if (CorpsType.CHARIOT == type) {
			texture = asset.get("bat_chariot_atk_send", GmTexture.class);
		} else if (CorpsType.ARROWTOWER == type) {
			texture = asset.get("bat_arrowtower_atk_send", GmTexture.class);
		} else if (CorpsType.TRAP == type) {
			texture = asset.get("bat_trap_atk", GmTexture.class);
		}

		return texture;
	}

	/**
	 * Launch sheets as loaded, for every type, sliced left to right.
	 */
	protected GmTexture getSoldierEffectSendTexture(int type) {
		AssetManager asset = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
		if (CorpsType.ARCHER == type) {
			texture = asset.get("bat_archer_atk_send", GmTexture.class);
		} else if (CorpsType.CAVALRY == type) {
			texture = asset.get("bat_cavalry_atk_send", GmTexture.class);
		} else if (CorpsType.FOOTMAN == type) {
			texture = asset.get("bat_footman_atk_send", GmTexture.class);
		} else if (CorpsType.CHARIOT == type) {
			texture = asset.get("bat_chariot_atk_send", GmTexture.class);
		} 
		else if (CorpsType.ARROWTOWER == type)
        {
			texture = asset.get("bat_arrowtower_atk_send", GmTexture.class);     
        }
        else if (CorpsType.TRAP == type)
        {
			texture = asset.get("bat_trap_atk", GmTexture.class);    
        }

		return texture;
	}

	/**
	 * Move sheets for left-side soldiers. Traps and towers have no move sheet and get null.
	 */
	protected GmTexture getLeftSoldierMoveTexture(int type) {
		AssetManager asset = TextureRes.instance().getAssetManager();
		GmTexture texture = null;

		if (CorpsType.ARCHER == type) {
			texture = asset.get("bat_archer1_move", GmTexture.class);
		} else if (CorpsType.CAVALRY == type) {
			texture = asset.get("bat_cavalry1_move", GmTexture.class);
		} else if (CorpsType.FOOTMAN == type) {
			texture = asset.get("bat_footman1_move", GmTexture.class);
		} else if (CorpsType.CHARIOT == type) {
			texture = asset.get("bat_chariot1_move", GmTexture.class);
		}

		return texture;
	}

	/**
	 * Move sheets for right-side soldiers, each flipped before use.
	 */
	protected GmTexture getRightSoldierMoveTexture(int type) {
		AssetManager asset = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
		GmTextureFactory cFactory = GmEnter.texturefac;

		if (CorpsType.ARCHER == type) {
			texture = asset.get("bat_archer2_move", GmTexture.class);
			texture = cFactory.flipTextureX(texture, texture.getWidth(),
					texture.getHeight());
		} else if (CorpsType.CAVALRY == type) {
			texture = asset.get("bat_cavalry2_move", GmTexture.class);
			texture = cFactory.flipTextureX(texture, texture.getWidth(),
					texture.getHeight());
		} else if (CorpsType.FOOTMAN == type) {
			texture = asset.get("bat_footman2_move", GmTexture.class);
			texture = cFactory.flipTextureX(texture, texture.getWidth(),
					texture.getHeight());
		} else if (CorpsType.CHARIOT == type) {
			texture = asset.get("bat_chariot2_move", GmTexture.class);
			texture = cFactory.flipTextureX(texture, texture.getWidth(),
					texture.getHeight());
		}

		return texture;
	}

	/**
	 * Idle sheets for right-side units. Soldier sheets are flipped, while trap and tower sheets
	 * are used as loaded, so batBoutByRight can fetch one for any attacker kind.
	 */
	protected GmTexture getRightSoldierTexture(int type) {
		AssetManager asset = TextureRes.instance().getAssetManager();
		GmTexture texture = null;
		GmTextureFactory cFactory = GmEnter.texturefac;

		if (CorpsType.ARCHER == type) {
			texture = asset.get("bat_archer2", GmTexture.class);
			texture = cFactory.flipTextureX(texture, texture.getWidth(),
					texture.getHeight());
		} else if (CorpsType.CAVALRY == type) {
			texture = asset.get("bat_cavalry2", GmTexture.class);
			texture = cFactory.flipTextureX(texture, texture.getWidth(),
					texture.getHeight());
		} else if (CorpsType.FOOTMAN == type) {
			texture = asset.get("bat_footman2", GmTexture.class);
			texture = cFactory.flipTextureX(texture, texture.getWidth(),
					texture.getHeight());
		} else if (CorpsType.CHARIOT == type) {
			texture = asset.get("bat_chariot2", GmTexture.class);
			texture = cFactory.flipTextureX(texture, texture.getWidth(),
					texture.getHeight());
		} else if (CorpsType.TRAP == type) {
			texture = asset.get("bat_trap", GmTexture.class);
		} else if (CorpsType.ARROWTOWER == type) {
			texture = asset.get("bat_arrowtower", GmTexture.class);
		}

		return texture;
	}

	/**
	 * Idle sheets for left-side units; only the four soldier types have one.
	 */
	protected GmTexture getLeftSoldierTexture(int type) {
		AssetManager asset = TextureRes.instance().getAssetManager();
		GmTexture texture = null;

		if (CorpsType.ARCHER == type) {
			texture = asset.get("bat_archer1", GmTexture.class);
		} else if (CorpsType.CAVALRY == type) {
			texture = asset.get("bat_cavalry1", GmTexture.class);
		} else if (CorpsType.FOOTMAN == type) {
			texture = asset.get("bat_footman1", GmTexture.class);
		} else if (CorpsType.CHARIOT == type) {
			texture = asset.get("bat_chariot1", GmTexture.class);
		}

		return texture;
	}

	/**
	 * Creates the unit stage and the effect stage only when they are missing, so replay keeps the
	 * instances it cleared.
	 */
	protected void initBattleScene() {
		int screenWidth = GmEnter.graphics.getWidth();
		int screenHeight = GmEnter.graphics.getHeight();
		float x = 0;
		float y = 0;
		if (null == mBattleScene) {
			mBattleScene = new FrameStage("battlescene", new Rectangle(x, y,
					screenWidth, screenHeight));
		}

		if (null == mTroops) {
			mTroops = new FrameStage("troops", new Rectangle(x, y, screenWidth,
					screenHeight));
		}
	}

	// 战斗进程
	protected void batBoutByRight(BatUnit atkBatUnit, BatUnit defBatUnit,
			ProtoPlayer.BattleCourse battleCourse, float delay) {

		// Animates one course in which a right-side unit attacks a left-side soldier. Every action
		// is queued at once with a delay: an optional counter-strike label, the attacker's motion,
		// the launch effect, the hit effect, a crit or dodge word, and the defender's recoil and
		// count drop. The hit effect's Remove carries mActionComplete, so its timing decides when
		// the next course starts.
		float scale = Resource.SCALE;
		if (scale > 1) {
			scale = 1;
		}
		
		int fontSize = 24;
		if (scale < 1){
			fontSize = 16;
		}
		
		float x = 0;
		float y = 0;

		// sTime is the running delay offset. It starts at 0.5 for a counter strike, then rises by
		// 0.2 before the launch effect and by 0.2 again before the hit effect.
		float sTime = 0;
		AssetManager asset = TextureRes.instance().getAssetManager();
		// 反击--攻击方
		if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_COUNTERSTRIKE) {
			GmTexture lmTexture = asset.get("bat_word_fanji", GmTexture.class);
			GmTextureRegion lmTextureRegion = new GmTextureRegion(lmTexture, 0,
					0, lmTexture.getWidth(), lmTexture.getHeight());
			ImageActor imageActorLM = new ImageActor(mBattleScene,
					lmTextureRegion, Scaling.stretch, "counterstrike",
					new Rectangle(atkBatUnit.mPower.getViewportX() - lmTexture.getWidth()*1/2,
							atkBatUnit.mBatForce.getViewportY() - 30,
							lmTexture.getWidth(), lmTexture.getHeight()));

			imageActorLM.setVisible(false);

			mBattleScene.addActor(imageActorLM);
			// The counter-strike label shows at once and is removed at 1, whatever sTime is.
			imageActorLM.action(Visibility.$(0, true));
			imageActorLM.action(MoveBy.$(0, 0, 0, 1));
			imageActorLM.action(Remove.$(1));
		}
		sTime = (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_COUNTERSTRIKE) ? 0.5f
				: sTime;// 大于0为反击

		// A trap fires at delay 0 and has removeDestroyed scheduled at 0.5. Towers and soldiers
		// start their attack at sTime.
		if (CorpsType.TRAP == atkBatUnit.mSoldier.mType) {
			CompTrap compTrap = (CompTrap) atkBatUnit.mBatForce;

			GmTexture cTexture = getRightSoldierTexture(CorpsType.TRAP);
			compTrap.addAttackAction(cTexture, 0f, 0.15f);
			compTrap.removeDestroyed(0.5f);
		} else if (CorpsType.ARROWTOWER == atkBatUnit.mSoldier.mType) {
			CompArrowtower compArrowtower = (CompArrowtower) atkBatUnit.mBatForce;
			GmTexture cTexture = getRightSoldierTexture(CorpsType.ARROWTOWER);
			compArrowtower.addAttackAction(cTexture, sTime, 0.15f);
		} else {
			CompCorps compCorpsAction = (CompCorps) atkBatUnit.mBatForce;
			GmTexture cTexture = getRightSoldierTexture(atkBatUnit.mSoldier.mType);
			compCorpsAction.addAttackAction(cTexture, false, sTime, 0.2f);
		}

		// 攻击动画开始持续时间
		if (CorpsType.TRAP != atkBatUnit.mSoldier.mType) {
			// Traps have no launch effect, so for a trap sTime only gains the later 0.2.
			ArrayList<GmTextureRegion> sendDefRegionList = new ArrayList<GmTextureRegion>();
			getEffectSend(sendDefRegionList, atkBatUnit.mSoldier.mType, false);

			GmTextureRegion sendTmpDefRegion = sendDefRegionList.get(0);
			// Effect frames are centered on the unit horizontally and aligned to the far edge of
			// its viewport in y.
			x = atkBatUnit.mCenterPos.x - sendTmpDefRegion.getRegionWidth() / 2;
			y = atkBatUnit.mBatForce.getViewportY()
					+ atkBatUnit.mBatForce.getViewportHeight()
					- sendTmpDefRegion.getRegionHeight();

			ImageActor defEffectSendActor = new ImageActor(mBattleScene, null,
					Scaling.stretch, null, new Rectangle(x, y,
							sendTmpDefRegion.getRegionWidth(),
							sendTmpDefRegion.getRegionHeight()));
			mBattleScene.addActor(defEffectSendActor);

			sTime += 0.2f;
			// The second argument is 1 divided by the frame count, for example 0.1 for the
			// 10-frame archer launch.
			defEffectSendActor.action(FrameByFrame.$(sTime, 1.f
					/ sendDefRegionList.size(), false, sendDefRegionList));

			float eTime = 1 + sTime;
			Remove r1 = Remove.$(eTime);
			defEffectSendActor.action(r1);
		}

		ArrayList<GmTextureRegion> defEffectSufferRegionList = new ArrayList<GmTextureRegion>();
		// A crit uses the attacker's crit sheet and a dodge uses the shared 17-frame shan sheet.
		// Every other op uses the attacker type's normal hit sheet.
		if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_CRITICAL_STRIKE) {
			// 暴击
			getBaojiEffectSuffer(defEffectSufferRegionList,
					atkBatUnit.mSoldier.mType);
		} else if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_DODGE) {
			// 闪避
			getShanEffectSuffer(defEffectSufferRegionList);
		} else {
			getEffectSuffer(defEffectSufferRegionList,
					atkBatUnit.mSoldier.mType, false);
		}

		// The first region sets the effect actor's size, since every frame cut from one sheet has
		// the same size.
		GmTextureRegion tmpRegion = defEffectSufferRegionList.get(0);
		x = defBatUnit.mCenterPos.x - tmpRegion.getRegionWidth() / 2;
		y = defBatUnit.mBatForce.getViewportY()
				+ defBatUnit.mBatForce.getViewportHeight()
				- tmpRegion.getRegionHeight();

		ImageActor defEffectActor = new ImageActor(mBattleScene, null,
				Scaling.stretch, null, new Rectangle(x, y,tmpRegion
						.getRegionWidth(), tmpRegion.getRegionHeight()));

		mBattleScene.addActor(defEffectActor);

		sTime = sTime + 0.2f;
		defEffectActor.action(FrameByFrame.$(BATTLE_DEFENSE_DURATION + sTime,
				1.f / defEffectSufferRegionList.size(), false,
				defEffectSufferRegionList));

		// Timing example for a plain fire by a soldier: sTime goes 0, 0.2, 0.4, the hit effect
		// plays from 1.4, and its removal at 2.4 starts the next course. A counter strike shifts
		// these to 1.9 and 2.9, and a trap attacker ends at 2.2.
		float eTime = BATTLE_ATTACK_DURATION + BATTLE_DEFENSE_DURATION + sTime;
		Remove remove = Remove.$(eTime);
		remove.setCompletionListener(mActionComplete);

		defEffectActor.action(remove);

		if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_CRITICAL_STRIKE) {

			GmTexture bjTexture = asset.get("bat_word_baoji", GmTexture.class);
			GmTextureRegion bjTextureRegion = new GmTextureRegion(bjTexture, 0,
					0, bjTexture.getWidth(), bjTexture.getHeight());

			ImageActor imageActorBJ = new ImageActor(
					mBattleScene,
					bjTextureRegion,
					Scaling.stretch,
					"crit",
					new Rectangle(
							defBatUnit.mPower.getViewportX()
									+ (defBatUnit.mBatForce.getViewportWidth()*1.f/2.f),
							defBatUnit.mBatForce.getViewportY() - 20,
							bjTexture.getWidth(), bjTexture.getHeight()));
			imageActorBJ.setVisible(false);

			mBattleScene.addActor(imageActorBJ);

			// The crit word is hidden at first, shown at 1 + sTime and removed at 2 + sTime.
			float showTime = 1 + sTime;
			float moveTime = 1f;
			float retTime = showTime + moveTime;
			imageActorBJ.action(Visibility.$(showTime, true));
			imageActorBJ.action(MoveBy.$(0, 0, showTime, moveTime));
			imageActorBJ.action(Remove.$(retTime));

		} else if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_DODGE) {
			// 显示闪躲的文字
			GmTexture texture = asset.get("bat_word_shan",
					GmTexture.class);
			GmTextureRegion textureRegion2 = new GmTextureRegion(texture, 0, 0,
					texture.getWidth(), texture.getHeight());

			ImageActor imageActorBJ2 = new ImageActor(mBattleScene,
					textureRegion2, Scaling.stretch, "shan", new Rectangle(
							defBatUnit.mPower.getViewportX()
									+ (defBatUnit.mBatForce.getViewportWidth()*1.f/2.f),
							defBatUnit.mBatForce.getViewportY() - 20, texture
									.getWidth(), texture.getHeight()));
			imageActorBJ2.setVisible(false);

			mBattleScene.addActor(imageActorBJ2);

			float showTime = 1 + sTime;
			float moveTime = 1f;
			float retTime = showTime + moveTime;
			imageActorBJ2.action(Visibility.$(showTime, true));
			imageActorBJ2.action(MoveBy.$(0, 0, showTime, moveTime));
			imageActorBJ2.action(Remove.$(retTime));
		}

		{
			// 部队丢失动画
			CompCorps damCorps = (CompCorps) defBatUnit.mBatForce;
			// On this path the defender is always a left-side soldier, so it is cast to CompCorps.
			// The recoil offset is -10, the opposite sign of batBoutByLeft's.
			damCorps.addDefenseAction(BATTLE_ATTACK_DURATION + sTime, 0.2f,
					-10, 0);

			if (battleCourse.getDead() > 0) {
				// mCurNum drops at once, but the label shows the new value only when ModifyText
				// fires.
				defBatUnit.mCurNum -= battleCourse.getDead();

				String sV = "";
				sV += Integer.toString(-battleCourse.getDead());
				TextActor damage = new TextActor(mBattleScene, null, sV,
						1, fontSize * 3 / 2, Color.RED,
						new Rectangle(defBatUnit.mPower.getViewportX(),
								defBatUnit.mPower.getViewportY(),
								defBatUnit.mPower.getViewportWidth(),
								defBatUnit.mPower.getViewportHeight()));
				damage.setTextAlign(1);

				damage.setVisible(false);
				mBattleScene.addActor(damage);

				// Example with sTime 0.4: the red loss number appears at 1.4, moves -40 on y over
				// 0.75, and is removed at 2.15, the same moment the count label changes.
				float showTime = BATTLE_ATTACK_DURATION + sTime;
				float moveTime = 0.75f;
				float retTime = BATTLE_ATTACK_DURATION + moveTime + sTime;
				float modifyTextTime = BATTLE_ATTACK_DURATION + moveTime
						+ sTime;

				defBatUnit.mPower.action(ModifyText.$(
						Integer.toString(defBatUnit.mCurNum), modifyTextTime));
				damage.action(Visibility.$(showTime, true));
				damage.action(MoveBy.$(0, -40, showTime, moveTime));
				damage.action(Remove.$(retTime));

				// Ratio of the remaining count to mSoldier.mNumber. At zero or below, the label
				// hides and the corps is removed at the moment the count changes.
				float lifeProName = (float) (defBatUnit.mCurNum)
						/ (float) (defBatUnit.mSoldier.mNumber);
				damCorps.addLossPowerAction(modifyTextTime);
				if (lifeProName <= 0) {
					TextActor pTextActor = (TextActor) defBatUnit.mPower;
					pTextActor.action(Visibility.$(modifyTextTime, false));
					damCorps.removeCorps(modifyTextTime);
				}

			}
		}
	}

	// 战斗进程
	protected void batBoutByLeft(BatUnit atkBatUnit, BatUnit defBatUnit,
			ProtoPlayer.BattleCourse battleCourse, float delay) {

		// Mirror of batBoutByRight for a left-side soldier attacking. The defender is either a
		// right-side soldier or a tower; trap defenders never arrive here because playAminFrame
		// skips them.
		float scale = Resource.SCALE;
		if (scale > 1) {
			scale = 1;
		}
		
		int fontSize = 24;
		if (scale < 1){
			fontSize = 16;
		}
		
		float x = 0;
		float y = 0;

		float sTime = 0;

		AssetManager asset = TextureRes.instance().getAssetManager();

		// 反击--攻击方
		if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_COUNTERSTRIKE) {
			GmTexture lmTexture = asset.get("bat_word_fanji", GmTexture.class);
			GmTextureRegion lmTextureRegion = new GmTextureRegion(lmTexture, 0,
					0, lmTexture.getWidth(), lmTexture.getHeight());
			ImageActor imageActorLM = new ImageActor(mBattleScene,
					lmTextureRegion, Scaling.stretch, "counterstrike",
					new Rectangle(atkBatUnit.mPower.getViewportX() + (atkBatUnit.mBatForce.getViewportWidth()*1.f/2.f),
							atkBatUnit.mBatForce.getViewportY() - 30,
							lmTexture.getWidth(), lmTexture.getHeight()));

			imageActorLM.setVisible(false);

			mBattleScene.addActor(imageActorLM);
			imageActorLM.action(Visibility.$(0, true));
			imageActorLM.action(MoveBy.$(0, 0, 0, 1));
			imageActorLM.action(Remove.$(1));
		}

		sTime = (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_COUNTERSTRIKE) ? 0.5f
				: sTime;// 大于0为反击

		// by left所有战斗部队都是一样的
		CompCorps corpsAction = (CompCorps) atkBatUnit.mBatForce;
		// The attacker on this path is always a left-side soldier. Its idle sheet comes from
		// getLeftSoldierTexture, and its attack starts at sTime.
		GmTexture cTexture = getLeftSoldierTexture(atkBatUnit.mSoldier.mType);

		corpsAction.addAttackAction(cTexture, true, 0f + sTime, 0.2f);

		// 攻击动画开始持续时间
		if (CorpsType.TRAP != atkBatUnit.mSoldier.mType) {
			ArrayList<GmTextureRegion> sendDefRegionList = new ArrayList<GmTextureRegion>();
			// isByLeft is true here, so getEffectSend uses the sheets as loaded, read left to
			// right.
			getEffectSend(sendDefRegionList, atkBatUnit.mSoldier.mType, true);

			GmTextureRegion sendTmpDefRegion = sendDefRegionList.get(0);
			x = atkBatUnit.mCenterPos.x - sendTmpDefRegion.getRegionWidth() / 2;
			y = atkBatUnit.mBatForce.getViewportY()
					+ atkBatUnit.mBatForce.getViewportHeight()
					- sendTmpDefRegion.getRegionHeight();

			ImageActor defEffectSendActor = new ImageActor(mBattleScene, null,
					Scaling.stretch, null, new Rectangle(x, y,
							sendTmpDefRegion.getRegionWidth(),
							sendTmpDefRegion.getRegionHeight()));
			mBattleScene.addActor(defEffectSendActor);

			sTime += 0.2f;
			defEffectSendActor.action(FrameByFrame.$(sTime, 1.f
					/ sendDefRegionList.size(), false, sendDefRegionList));

			float eTime = 1 + sTime;
			Remove r1 = Remove.$(eTime);
			defEffectSendActor.action(r1);
		}

		ArrayList<GmTextureRegion> defEffectSufferRegionList = new ArrayList<GmTextureRegion>();
		if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_CRITICAL_STRIKE) {
			// 暴击
			getBaojiEffectSuffer(defEffectSufferRegionList,
					atkBatUnit.mSoldier.mType);
		} else if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_DODGE) {
			// 闪避
			getShanEffectSuffer(defEffectSufferRegionList);
		} else {
			// With isByLeft true, archers use the flipped sheet read right to left and footmen use
			// the plain one, the reverse of the right-side case.
			getEffectSuffer(defEffectSufferRegionList,
					atkBatUnit.mSoldier.mType, true);
		}

		GmTextureRegion tmpRegion = defEffectSufferRegionList.get(0);
		x = defBatUnit.mCenterPos.x - tmpRegion.getRegionWidth() / 2;
		y = defBatUnit.mBatForce.getViewportY()
				+ defBatUnit.mBatForce.getViewportHeight()
				- tmpRegion.getRegionHeight();

		ImageActor defEffectActor = new ImageActor(mBattleScene, null,
				Scaling.stretch, null, new Rectangle(x, y,tmpRegion
						.getRegionWidth(), tmpRegion.getRegionHeight()));

		mBattleScene.addActor(defEffectActor);
		sTime = sTime + 0.2f;
		defEffectActor.action(FrameByFrame.$(BATTLE_DEFENSE_DURATION + sTime,
				1.f / defEffectSufferRegionList.size(), false,
				defEffectSufferRegionList));

		float eTime = BATTLE_ATTACK_DURATION + BATTLE_DEFENSE_DURATION + sTime;
		Remove remove = Remove.$(eTime);
		remove.setCompletionListener(mActionComplete);

		defEffectActor.action(remove);

		if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_CRITICAL_STRIKE) {

			GmTexture bjTexture = asset.get("bat_word_baoji", GmTexture.class);
			GmTextureRegion bjTextureRegion = new GmTextureRegion(bjTexture, 0,
					0, bjTexture.getWidth(), bjTexture.getHeight());

			// Left-side hits put the crit and dodge words half their width left of the defender's
			// label x. The right-side version puts them to the right of the label.
			ImageActor imageActorBJ = new ImageActor(mBattleScene,
					bjTextureRegion, Scaling.stretch, "crit",
					new Rectangle(defBatUnit.mPower.getViewportX() - bjTexture.getWidth()*1/2,
							defBatUnit.mBatForce.getViewportY() - 20,
							bjTexture.getWidth(), bjTexture.getHeight()));
			imageActorBJ.setVisible(false);

			mBattleScene.addActor(imageActorBJ);

			float showTime = 1 + sTime;
			float moveTime = 1f;
			float retTime = showTime + moveTime;
			imageActorBJ.action(Visibility.$(showTime, true));
			imageActorBJ.action(MoveBy.$(0, 0, showTime, moveTime));
			imageActorBJ.action(Remove.$(retTime));

		} else if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_DODGE) {
			// 显示闪躲的文字
			GmTexture texture = asset.get("bat_word_shan",
					GmTexture.class);
			GmTextureRegion textureRegion2 = new GmTextureRegion(texture, 0, 0,
					texture.getWidth(), texture.getHeight());

			ImageActor imageActorBJ2 = new ImageActor(mBattleScene,
					textureRegion2, Scaling.stretch, "shan", new Rectangle(
							defBatUnit.mPower.getViewportX()  - texture.getWidth()*1/2,
							defBatUnit.mBatForce.getViewportY() - 20, texture
									.getWidth(), texture.getHeight()));
			imageActorBJ2.setVisible(false);

			mBattleScene.addActor(imageActorBJ2);

			float showTime = 1 + sTime;
			float moveTime = 1f;
			float retTime = showTime + moveTime;
			imageActorBJ2.action(Visibility.$(showTime, true));
			imageActorBJ2.action(MoveBy.$(0, 0, showTime, moveTime));
			imageActorBJ2.action(Remove.$(retTime));
		}

		// A tower defender loses life by the course's damage rather than losing soldiers. Once
		// mCurLife divided by its life is at or below zero, the tower is removed at eTime, when
		// the hit effect ends.
		if (CorpsType.ARROWTOWER == defBatUnit.mSoldier.mType) {
			int life = defBatUnit.mSoldier.mLife;
			defBatUnit.mCurLife -= battleCourse.getDamage();
			if ((float) defBatUnit.mCurLife / life <= 0) {
				CompArrowtower compArrowtower = (CompArrowtower) defBatUnit.mBatForce;
				compArrowtower.removeDestroyed(eTime);
			}
		} else {
			CompCorps compCorps = (CompCorps) defBatUnit.mBatForce;
			// Soldier recoil on this side uses offset +10.
			compCorps.addDefenseAction(BATTLE_ATTACK_DURATION + sTime, 0.2f,
					10, 0);

			// 部队丢失动画
			if (battleCourse.getDead() > 0) {
				defBatUnit.mCurNum -= battleCourse.getDead();

				String sV = "";
				sV += Integer.toString(-battleCourse.getDead());

				TextActor damage = new TextActor(mBattleScene, null, sV,
						1, fontSize * 3 / 2, Color.RED,
						new Rectangle(defBatUnit.mPower.getViewportX(),
								defBatUnit.mPower.getViewportY(),
								defBatUnit.mPower.getViewportWidth(),
								defBatUnit.mPower.getViewportHeight()));
				damage.setTextAlign(1);

				damage.setVisible(false);
				mBattleScene.addActor(damage);

				float showTime = BATTLE_ATTACK_DURATION + sTime;
				float moveTime = 0.75f;
				float retTime = BATTLE_ATTACK_DURATION + moveTime + sTime;
				float modifyTextTime = BATTLE_ATTACK_DURATION + moveTime
						+ sTime;

				defBatUnit.mPower.action(ModifyText.$(
						Integer.toString(defBatUnit.mCurNum), modifyTextTime));
				damage.action(Visibility.$(showTime, true));
				damage.action(MoveBy.$(0, -40, showTime, moveTime));
				damage.action(Remove.$(retTime));

				float lifeProName = (float) (defBatUnit.mCurNum)
						/ (float) (defBatUnit.mSoldier.mNumber);
				compCorps.addLossPowerAction(modifyTextTime);
				if (lifeProName <= 0) {
					TextActor pTextActor = (TextActor) defBatUnit.mPower;
					pTextActor.action(Visibility.$(modifyTextTime, false));
					compCorps.removeCorps(modifyTextTime);
				

				}

			}

		}

	}

	/**
	 * Animates a move course. It shows a forward word near the unit, plays the unit's advance and
	 * shifts its count label to match. The stored center moves too, so later effects line up with
	 * the unit's new place.
	 */
	protected void batBoutMove(ProtoPlayer.BattleCourse battleCourse) {
		float delay = 0.2f;
		float duration = 0.5f;

		BatUnit batUnit = null;
		// Movers are looked up by branch type. If no unit is found, the chain advances straight to
		// the next course.
		if (battleCourse.getOffensive() == ProtoBasis.eBattleSide.BS_OFFENSIVE) {
			batUnit = mAtkSoldiers.get(battleCourse.getBranch1().getNumber());
		} else {
			batUnit = mDefSoldiers.get(battleCourse.getBranch1().getNumber());
		}

		if (null == batUnit) {
			mActionComplete.completed(null);
			return;
		}

		float x = 0;
		// The forward word sits 20 above the unit's viewport y.
		float y = batUnit.mBatForce.getViewportY() - 20;

		AssetManager asset = TextureRes.instance().getAssetManager();
		GmTexture bjTexture = asset.get("bat_word_qianjin", GmTexture.class);

		boolean isLeft = true;
		// The word sits to the right of an attacker's label, and half its own width to the left of
		// a defender's label.
		if (battleCourse.getOffensive() == ProtoBasis.eBattleSide.BS_OFFENSIVE) {
			isLeft = true;
			x = batUnit.mPower.getViewportX()
					+ (batUnit.mBatForce.getViewportWidth()*1.f/2.f);
		} else {
			isLeft = false;
			x = batUnit.mPower.getViewportX() - bjTexture.getWidth()*1/2;
		}

		GmTextureRegion bjTextureRegion = new GmTextureRegion(bjTexture, 0, 0,
				bjTexture.getWidth(), bjTexture.getHeight());

		ImageActor imageActorBJ = new ImageActor(mBattleScene, bjTextureRegion,
				Scaling.stretch, "forward", new Rectangle(x, y,
						bjTexture.getWidth(), bjTexture.getHeight()));
		imageActorBJ.setVisible(false);
		mBattleScene.addActor(imageActorBJ);
		imageActorBJ.action(Visibility.$(delay, true));
		imageActorBJ.action(MoveBy.$(0, 0, delay, duration));
		Remove remove = Remove.$(delay + duration);
		imageActorBJ.action(remove);

		CompCorps compCorps = (CompCorps) batUnit.mBatForce;

		ProtoPlayer.Report report = getBattleReportData();
		int battlefieldDistance = report.getBattlefieldDistance();
		// The displacement's share of battlefieldDistance is mapped onto 0.35 of the width, with
		// the width capped at 800. Example: 20 of 100 on a 1280 px screen gives offsetX 0.07 and a
		// distance of 0.07 * 800 = 56; a defender moves -56.
		float realDistance = 0.35f;// 0.575 - 0.925 之间的距离
		float offsetX = battleCourse.getDisplacement() / (float)battlefieldDistance * realDistance;
		float baseWidth = GmEnter.graphics.getWidth();
		baseWidth = Math.min(baseWidth, BATTLE_SCREEN_WIDTH);
		float distance = baseWidth * offsetX;
		Log.e("BattleScreen", "offsetX " + offsetX + " distance" + distance );
		GmTexture texture = null;
		if (isLeft) {
			texture = getLeftSoldierMoveTexture(batUnit.mSoldier.mType);
		} else {
			texture = getRightSoldierMoveTexture(batUnit.mSoldier.mType);

			distance = -distance;
		}
		
		// Each 0.03 of offset adds one repeat and 0.5 of duration, each floored at 1. An offset of
		// 0.07 gives repeat 2 and duration about 1.17.
		int repeat = (int)(offsetX/0.03f);
		repeat = Math.max(1, repeat);

		duration = duration * offsetX / 0.03f;
		duration = Math.max(1, duration);

		compCorps.addAdvanceAction(batUnit.mSoldier.mType, texture, isLeft,
				delay, duration, distance, repeat);

		// The label moves with the same delay, duration and distance as the unit, so it stays
		// above it.
		MoveBy powerMove = MoveBy.$(distance, 0, delay, duration);
		batUnit.mPower.action(powerMove);
		// For a move course, the label's move is the action that reports completion.
		powerMove.setCompletionListener(mActionComplete);

		// 移动之后部队的中心位置
		Vector2 newVector2 = new Vector2(batUnit.mCenterPos.x,batUnit.mCenterPos.y);
		// Keeps mCenterPos in step with the sprite, so later hit and launch effects are centered
		// on the new spot.
		newVector2.x += distance;
		batUnit.mCenterPos.set(newVector2);
	}

	/**
	 * Plays the course at index: it updates the description, then dispatches by op and side. Move
	 * courses go to batBoutMove. Offensive courses pair an attack soldier with a defending soldier
	 * or tower in batBoutByLeft; defensive courses pair a trap, tower or defending soldier with an
	 * attack soldier in batBoutByRight.
	 */
	protected void playAminFrame(int index) {

		ProtoPlayer.Report report = getBattleReportData();

		updateBattleDesc(index);

		{
			ProtoPlayer.BattleCourse battleCourse = report
					.getBattleCourse(index);
			BatUnit atkBatUnit = null;
			BatUnit defBatUnit = null;

			if (battleCourse.getOp() == ProtoBasis.eMilitaryOperation.MO_MOVE) {
				// 移动
				batBoutMove(battleCourse);
			} else {
				ProtoBasis.eForcesBranch defenserBranch = battleCourse
						.getBranch2();
				ProtoBasis.eForcesBranch attckerBranch = battleCourse
						.getBranch1();

				if (battleCourse.getOffensive() == ProtoBasis.eBattleSide.BS_OFFENSIVE) {

					// 防御方为陷阱时不播放
					if (ProtoBasis.eForcesBranch.FB_PITFALL != defenserBranch) {
						if (ProtoBasis.eForcesBranch.FB_TOWER == defenserBranch) {
							// Towers are found by the course's second building id; soldiers are
							// found by branch number.
							long towerId = battleCourse.getBuildingId2();
							defBatUnit = mDefArrowtower.get(towerId);
							atkBatUnit = mAtkSoldiers.get(attckerBranch.getNumber());
							if (null != atkBatUnit && null != defBatUnit) {
								batBoutByLeft(atkBatUnit, defBatUnit,
										battleCourse, 0f);
							}
						} else {
							defBatUnit = mDefSoldiers.get(defenserBranch.getNumber());
							atkBatUnit = mAtkSoldiers.get(attckerBranch.getNumber());
							if (null != atkBatUnit && null != defBatUnit) {
								batBoutByLeft(atkBatUnit, defBatUnit,
										battleCourse, 0f);
							}
						}
					}
				} else {// 防守开始

					// Trap and tower attackers are found by the course's first building id.
					if (ProtoBasis.eForcesBranch.FB_PITFALL == attckerBranch) {
						long trapId = battleCourse.getBuildingId1();
						atkBatUnit = mDefTrap.get(trapId);
						
						defBatUnit = mAtkSoldiers.get(defenserBranch.getNumber());
						if (null != atkBatUnit && null != defBatUnit) {
							batBoutByRight(atkBatUnit, defBatUnit, battleCourse,
									0f);
						}
					} else if (ProtoBasis.eForcesBranch.FB_TOWER == attckerBranch) {
						long towerId = battleCourse.getBuildingId1();
						atkBatUnit = mDefArrowtower.get(towerId);
						defBatUnit = mAtkSoldiers.get(defenserBranch.getNumber());

						if (null != atkBatUnit && null != defBatUnit) {
							batBoutByRight(atkBatUnit, defBatUnit, battleCourse,
									0f);
						}

					} else {
						atkBatUnit = mDefSoldiers.get(attckerBranch.getNumber());
						defBatUnit = mAtkSoldiers.get(defenserBranch.getNumber());

						if (null != atkBatUnit && null != defBatUnit) {
							batBoutByRight(atkBatUnit, defBatUnit, battleCourse,
									0f);
						}
					}
				}// 防守结束
				// If a lookup failed, or the defender was a trap, nothing was animated and no
				// listener would fire, so the chain is advanced here directly.
				if (null == atkBatUnit || null == defBatUnit) {
					mActionComplete.completed(null);
				}
			}
		}

	}

	/**
	 * Crit frames come from the attacker's type and are sliced left to right.
	 */
	protected void getBaojiEffectSuffer(ArrayList<GmTextureRegion> regions,
			int type) {
		int frames = getFramesBaojiEffectSuffer(type);
		GmTexture texture = getSoldierBaojiEffectSufferTexture(type);
		setPositiveRegionList(regions, texture, frames);
	}

	protected void getShanEffectSuffer(ArrayList<GmTextureRegion> regions) {
		AssetManager asset = TextureRes.instance().getAssetManager();
		GmTexture texture = asset.get("bat_shan", GmTexture.class);
		setPositiveRegionList(regions, texture, SHAN_FRAMES);
	}

	/**
	 * Slices a sheet laid out in rows of FRAMES_PER_LINE, reading each row left to right. Example:
	 * a 500 px wide sheet with 14 frames gives 100 px wide frames in 3 rows, each a third of the
	 * height. Rows one and two give 5 frames each and row three stops after 4.
	 */
	protected void setPositiveRegionList(ArrayList<GmTextureRegion> regions,
			GmTexture texture, int frames) {

		// by left
		int x = 0;
		int y = 0;

		int fWidth = texture.getWidth() / FRAMES_PER_LINE;
		int fLineCount = (int) Math.ceil(frames / (double) FRAMES_PER_LINE);
		int fHeight = texture.getHeight() / fLineCount;
		for (int i = 0; i < fLineCount; i++) {
			y = fHeight * i;
			for (int j = 0; j < FRAMES_PER_LINE; j++) {
				// Stops at the frame count, so a partly filled last row adds no empty frames.
				if (i * FRAMES_PER_LINE + j + 1 > frames) {
					break;
				}
				x = fWidth * j;
				GmTextureRegion regionFrame = new GmTextureRegion(texture, x, y,
						fWidth, fHeight);
				regions.add(regionFrame);
			}
		}
	}

	/**
	 * Uses the same grid as setPositiveRegionList, but reads each row right to left.
	 */
	protected void setInverseRegionList(ArrayList<GmTextureRegion> regions,
			GmTexture texture, int frames) {

		// by right
		int x = 0;
		int y = 0;

		int fWidth = texture.getWidth() / FRAMES_PER_LINE;
		int fLineCount = (int) Math.ceil(frames / (double) FRAMES_PER_LINE);
		int fHeight = texture.getHeight() / fLineCount;
		for (int i = 0; i < fLineCount; i++) {
			y = fHeight * i;
			for (int j = 0; j < FRAMES_PER_LINE; j++) {
				if (i * FRAMES_PER_LINE + j + 1 > frames) {
					break;
				}
				// Frame j starts at width - fWidth - fWidth * j, so a 500 px sheet with 100 px
				// frames gives x values 400, 300, 200, 100, 0.
				x = texture.getWidth() - fWidth - fWidth * j;
				GmTextureRegion regionFrame = new GmTextureRegion(texture, x, y,
						fWidth, fHeight);
				regions.add(regionFrame);
			}
		}
	}

	/**
	 * Chooses the hit sheet and slicing direction by attacker type and side. Footmen use the plain
	 * sheet from the left and the flipped sheet read right to left from the right; archers do the
	 * reverse; every other type always uses the plain sheet.
	 */
	protected void getEffectSuffer(ArrayList<GmTextureRegion> regions,
			int type, boolean isByLeft) {

		int frames = getFramesEffectSuffer(type);
		GmTexture texture = null;
		if (CorpsType.FOOTMAN == type) {
			if (isByLeft) {
				texture = getSoldierEffectSufferTexture(type);
				setPositiveRegionList(regions, texture, frames);
			} else {
				texture = getFlipSoldierEffectSufferTexture(type);
				setInverseRegionList(regions, texture, frames);
			}
		} else if (CorpsType.ARCHER == type) {
			if (isByLeft) {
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
	 * For the launch effect only footmen differ by side: from the right they use the flipped sheet
	 * read right to left.
	 */
	protected void getEffectSend(ArrayList<GmTextureRegion> regions, int type,
			boolean isByLeft) {

		int frames = getFramesEffectSend(type);
		GmTexture texture = null;

		if (CorpsType.FOOTMAN == type) {
			if (isByLeft) {
				texture = getSoldierEffectSendTexture(type);
				setPositiveRegionList(regions, texture, frames);
			} else {
				texture = getFlipSoldierEffectSendTexture(type);
				setInverseRegionList(regions, texture, frames);
			}
		} else {
			texture = getSoldierEffectSendTexture(type);
			setPositiveRegionList(regions, texture, frames);
		}
	}

	/**
	 * A unit's label x equals its viewport x.
	 */
	protected float getBatUnitPowerX(BatUnit baUnit) {
		float x = baUnit.mBatForce.getViewportX();
		return x;
	}

	/**
	 * A unit's label y is fontSize above the unit. The raw Resource.SCALE, not a clamped copy,
	 * chooses between 18 and 14.
	 */
	protected float getBatUnitPowerY(BatUnit baUnit) {
		
		float scale = Resource.SCALE;
		int fontSize = 18;
		if (scale < 1){
			fontSize = 14;
		}

		float y = baUnit.mBatForce.getViewportY() - fontSize;
		return y;
	}

	/**
	 * Frame counts for crit sheets. Towers and traps return their hit counts because their crit
	 * sheets are their hit and attack sheets; an unmatched type gives 0.
	 */
	protected int getFramesBaojiEffectSuffer(int type) {
		int f = 0;
		if (CorpsType.ARCHER == type) {
			f = ARCHER_BAOJI_FRAMES;
		} else if (CorpsType.CAVALRY == type) {
			f = CAVALRY_BAOJI_FRAMES;
		} else if (CorpsType.FOOTMAN == type) {
			f = FOOT_BAOJI_FRAMES;
		} else if (CorpsType.CHARIOT == type) {
			f = CHARIOT_BAOJI_FRAMES;
		} else if (CorpsType.ARROWTOWER == type) {
			f = TOWER_SUFFER_FRAMES;
		} else if (CorpsType.TRAP == type) {
			f = TRAP_SUFFER_FRAMES;
		}

		return f;
	}

	protected int getFramesEffectSuffer(int type) {
		int f = 0;
		if (CorpsType.ARCHER == type) {
			f = ARCHER_SUFFER_FRAMES;
		} else if (CorpsType.CAVALRY == type) {
			f = CAVALRY_SUFFER_FRAMES;
		} else if (CorpsType.FOOTMAN == type) {
			f = FOOT_SUFFER_FRAMES;
		} else if (CorpsType.CHARIOT == type) {
			f = CHARIOT_SUFFER_FRAMES;
		} else if (CorpsType.ARROWTOWER == type) {
			f = TOWER_SUFFER_FRAMES;
		} else if (CorpsType.TRAP == type) {
			f = TRAP_SUFFER_FRAMES;
		}

		return f;
	}

	protected int getFramesEffectSend(int type) {
		int f = 0;
		if (CorpsType.ARCHER == type) {
			f = ARCHER_SEND_FRAMES;
		} else if (CorpsType.CAVALRY == type) {
			f = CAVALRY_SEND_FRAMES;
		} else if (CorpsType.FOOTMAN == type) {
			f = FOOT_SEND_FRAMES;
		} else if (CorpsType.CHARIOT == type) {
			f = CHARIOT_SEND_FRAMES;
		} else if (CorpsType.ARROWTOWER == type) {
			f = TOWER_SEND_FRAMES;
		} else if (CorpsType.TRAP == type) {
			f = TRAP_SEND_FRAMES;
		}

		return f;
	}

	/**
	 * Posted by LoadAssetListener. When mUpdateStatus is 10 it builds the scene once. It then
	 * drains the queued events under the mEvents lock, replaying on event 14. Nothing happens
	 * after dispose.
	 */
	@Override
	public void run() {
		if (!mIsDispose) {
			if (10 == mUpdateStatus) {
				initialize();
				mUpdateStatus = 0;
			}
			synchronized (mEvents) {
				for (int i = 0; i < mEvents.size; i++) {
					int event = mEvents.get(i);
					// 重播战斗
					if (14 == event) {
						Log.e("BattleScreen", "replay");
						replay();
					}
				}
				// Clearing after the loop drops every event read in this pass, including any it
				// did not recognize.
				mEvents.clear();
			}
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
	 * Clears the stages only when mBattleDesc exists; initialize builds it last, so its presence
	 * means all seven stages were created. Also unloads the battle textures, cancels the end timer
	 * and restores the background music.
	 */
	@Override
	public void dispose() {
		
		if (mBattleDesc != null) {
			mBattleBg.clear();
			mTroops.clear();
			mBattleScene.clear();
			mPlayerInfoA.clear();
			mPlayerInfoB.clear();
			mBottomMenu.clear();
			mBattleDesc.clear();
		}
		// Once this is set, run no longer rebuilds the scene or replays it.
		mIsDispose = true;
		
		TextureRes.instance().unloadBattle();
		GmGlobal.isInBattleScreen = false;
		
		TaskManager task = GmCenter.instance().getTaskManager();
		task.cancelTask(TIME_TASK);
		SoundPlayer.instance().changeMusic(R.raw.bgmusic, true);
	}

	@Override
	public boolean isDispose() {
		return mIsDispose;
	}

	/**
	 * Fired by the timer that starts after the last course. It cancels its own task first so it
	 * does not repeat, then sends the report id, forward flag and report type to the activity.
	 */
	@Override
	public void timerCall() {
		Log.e("BattleScreen", "timerCall");
		TaskManager task = GmCenter.instance().getTaskManager();
		task.cancelTask(TIME_TASK);
		MainActivity mainActivity = (MainActivity)GmEnter.app;
		Bundle data = new Bundle();
		data.putLong("reportId", mReportId);
		data.putBoolean("isforward", mIsForward);
		data.putInt("reporttype", mArg2);
		mainActivity.postMessage(1, 72, 0, null, data);
	}

	/**
	 * Only the background, troops and effects stages have their actions advanced.
	 */
	protected void screenAct(float delta) {
		if (mBattleBg != null) {
			mBattleBg.act(delta);
		}
		if (mTroops != null) {
			mTroops.act(delta);
		}
		if (mBattleScene != null) {
			mBattleScene.act(delta);
		}
	}

	/**
	 * Accumulates time, performs the no-course hand-off, advances actions, then draws the stages
	 * back to front: background, both headers, troops, effects, menu and description.
	 */
	@Override
	public void render(float deltaTime) {

		mDeltaTime += deltaTime;
		
		// 没有战斗进程时，3秒后跳转到战报详情
		if (isNoBattleCourse && mDeltaTime > 3
				&& !mIsPostResult) {
			// The flag is set before posting, so later frames skip this branch.
			mIsPostResult = true;
			MainActivity mainActivity = (MainActivity)GmEnter.app;
			Bundle data = new Bundle();
			data.putLong("reportId", mReportId);
			data.putBoolean("isforward", mIsForward);
			data.putInt("reporttype", mArg2);
			mainActivity.postMessage(1, 72, 0, null, data);
		}

		screenAct(deltaTime);
		if (mBattleBg != null) {
			mBattleBg.draw(GmEnter.graphics.getGmCanvas(),
					GmEnter.graphics.getGmPaint());
		}
		if (mPlayerInfoA != null) {
			mPlayerInfoA.draw(GmEnter.graphics.getGmCanvas(),
					GmEnter.graphics.getGmPaint());
		}
		if (mPlayerInfoB != null) {
			mPlayerInfoB.draw(GmEnter.graphics.getGmCanvas(),
					GmEnter.graphics.getGmPaint());
		}
		if (mTroops != null) {
			mTroops.draw(GmEnter.graphics.getGmCanvas(),
					GmEnter.graphics.getGmPaint());
		}
		if (mBattleScene != null) {
			mBattleScene.draw(GmEnter.graphics.getGmCanvas(),
					GmEnter.graphics.getGmPaint());
		}
		if (mBottomMenu != null) {
			mBottomMenu.draw(GmEnter.graphics.getGmCanvas(),
					GmEnter.graphics.getGmPaint());
		}
		if (mBattleDesc != null) {
			mBattleDesc.draw(GmEnter.graphics.getGmCanvas(),
					GmEnter.graphics.getGmPaint());
		}
	}

	// init data
	public static class BatTeam {
		/**
		 * Each unit is stored twice: in a list, in insertion order, for getByIndex, and in a
		 * LongMap for lookup by id. add ignores an id that is already present, so the first unit
		 * added for an id wins.
		 */
		public ArrayList<BatUnit> mBatUnits = new ArrayList<BatUnit>();
		public LongMap<BatUnit> mIdToBatUnits = new LongMap<BatUnit>();

		public void clear() {
			mBatUnits.clear();
			mIdToBatUnits.clear();
		}

		public int size() {
			return mBatUnits.size();
		}

		/**
		 * An index out of range returns null instead of throwing.
		 */
		public BatUnit getByIndex(int index) {
			if (index >= 0 && index < mBatUnits.size()) {
				return mBatUnits.get(index);
			}
			return null;
		}

		/**
		 * The list and map are updated together only for new ids, which keeps size() equal to the
		 * number of distinct ids.
		 */
		public void add(long id, BatUnit batUnit) {
			if (!mIdToBatUnits.containsKey(id)) {
				mBatUnits.add(batUnit);
				mIdToBatUnits.put(id, batUnit);
			}
		}

		/**
		 * Removes by id from both structures and returns null when the id is absent.
		 */
		public BatUnit remove(int id) {
			BatUnit batUnit = mIdToBatUnits.remove(id);

			if (null != batUnit) {
				mBatUnits.remove(batUnit);
			}

			return batUnit;
		}

		public BatUnit get(long id) {
			return mIdToBatUnits.get(id);
		}
	}

	/**
	 * Per-unit battle state: soldier data taken from the branch, the current count and life that
	 * courses reduce, a center that moves with advances, and the sprite actor together with its
	 * count label.
	 */
	public static class BatUnit {
		public City.GmSoldier mSoldier = new City.GmSoldier();
		public int mCurNum = 0;
		public int mCurLife = 0;
		public Vector2 mCenterPos = new Vector2();
		public Actor mBatForce = null;
		public Actor mPower = null;
	}

	// 跳转到战报详情界面
	public class ButtonClick implements ClickListener {

		/**
		 * The result button posts the report id, forward flag and report type, the same data
		 * timerCall posts; close posts a different message. Buttons are told apart by actor name.
		 */
		@Override
		public void click(Actor actor) {
			if (actor.getName() == "batresult") {
				MainActivity mainActivity = (MainActivity)GmEnter.app;
				Bundle data = new Bundle();
				data.putLong("reportId", mReportId);
				data.putBoolean("isforward", mIsForward);
				data.putInt("reporttype", mArg2);

				mainActivity.postMessage(1, 72,
						0, null, data);
			} else if (actor.getName() == "close") {
				MainActivity mainActivity = (MainActivity)GmEnter.app;
				mainActivity.postMessage(6, 0, 0, null, null);
			}
		}

	}

	// 动画播放完后的回调
	public class AnimActionComplete implements OnActionCompleted {

		/**
		 * Advances to the next course after one finishes, skipping MO_NOP entries. After the last
		 * course it starts the task manager's timer and adds a CommonTimerTask for this screen
		 * under TIME_TASK with 500 and 500; timerCall then finishes the hand-off.
		 */
		@Override
		public void completed(Action action) {
			mFrameIndex++;

			ProtoPlayer.Report report = getBattleReportData();

			for (int i = mFrameIndex; i < report.getBattleCourseCount(); i++) {
				ProtoPlayer.BattleCourse battleCourse = report.getBattleCourse(i);
				if (battleCourse.getOp() != ProtoBasis.eMilitaryOperation.MO_NOP) {
					mFrameIndex = i;
					break;
				}
			}

			if (mFrameIndex < report.getBattleCourseCount()) {
				playAminFrame(mFrameIndex);
			} else {
				TaskManager task = GmCenter.instance().getTaskManager();
				task.startTimer();
				CommonTimerTask timerTask = new CommonTimerTask(BattleScreen.this);
				task.addTask(TIME_TASK, timerTask, 500, 500);
			}
		}

	}

	/**
	 * Queues an event for the next run. It locks mEvents because run and replay use the same
	 * array.
	 */
	@Override
	public void pushEvent(int event) {
		synchronized (mEvents) {
			mEvents.add(event);
		}
		
	}

	/**
	 * Returns the oldest queued event, or -1 when the queue is empty.
	 */
	@Override
	public int popEvent() {
		synchronized (mEvents) {
			return (mEvents.size > 0) ? mEvents.removeIndex(0) : -1;
		}
	}
	
	/**
	 * The back key posts the same message as the close button and consumes the key.
	 */
	@Override
	public boolean keyDown(int keycode) {
		// 返回键
		if (keycode == 4) {
			
			MainActivity mainActivity = (MainActivity)GmEnter.app;
			mainActivity.postMessage(6, 0, 0, null, null);
			return true;
		}

		return false;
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
	 * Touches are routed only to the bottom menu stage, so only its buttons react.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		boolean isTouch = false;
		if (mBottomMenu != null) {
			isTouch = mBottomMenu.touchDown(screenX, screenY, pointer, button);
		}
		return isTouch;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		boolean isTouch = false;
		if (mBottomMenu != null) {
			isTouch = mBottomMenu.touchUp(screenX, screenY, pointer, button);
		}
		return isTouch;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean touchMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	/**
	 * Called when the battle textures finish loading. It marks the status so that run builds the
	 * scene, then posts this screen to run.
	 */
	public class LoadAssetListener implements AssetManager.CompleteListener {

		@Override
		public void complete() {
			mUpdateStatus = 10;
			GmEnter.app.postRunnable(BattleScreen.this);
			
		}
		
	}

	/**
	 * Unit type ids 0 to 5, compared directly with protocol branch numbers throughout the screen.
	 */
	private static class CorpsType {
		public final static int FOOTMAN = 0;
		public final static int CAVALRY = 1;
		public final static int ARCHER = 2;
		public final static int CHARIOT = 3;
		public final static int ARROWTOWER = 4;
		public final static int TRAP = 5;
	}

	/**
	 * Assigns formation slots. setReq marks which of the nine slots an array uses. The force
	 * setters keep soldier types 0 to 3 with a positive count and sort them by type. The vector
	 * setters then give each force the lowest slot still marked, so setReq must run before them.
	 */
	public class CorpsLocation {
		public static final int CORPS_PANE_NUMBER = 9;
		/**
		 * Slot coordinates, listed column by column: columns at x 0.315, 0.1575 and 0, each with
		 * rows at y 0.22, 0.45 and 0.68.
		 */
		public float[][] standardAttackVector = { { 0.315f, 0.22f },
				{ 0.315f, 0.45f }, { 0.315f, 0.68f }, { 0.1575f, 0.22f },
				{ 0.1575f, 0.45f }, { 0.1575f, 0.68f }, { 0f, 0.22f },
				{ 0f, 0.45f }, { 0f, 0.68f } };
		/**
		 * Defence slots use the same rows, with columns at x 0.5275, 0.685 and 0.8425.
		 */
		public float[][] standardDefenceVector = { { 0.5275f, 0.22f },
				{ 0.5275f, 0.45f }, { 0.5275f, 0.68f }, { 0.685f, 0.22f },
				{ 0.685f, 0.45f }, { 0.685f, 0.68f }, { 0.8425f, 0.22f },
				{ 0.8425f, 0.45f }, { 0.8425f, 0.68f } };
		private ArrayList<ProtoPlayer.ForcesBranch> mAttackForces = new ArrayList<ProtoPlayer.ForcesBranch>();
		private ArrayList<ProtoPlayer.ForcesBranch> mDenfenceForces = new ArrayList<ProtoPlayer.ForcesBranch>();
		private IntMap<Vector2> mAttackVectors = new IntMap<Vector2>();
		private IntMap<Vector2> mDenfenceVectors = new IntMap<Vector2>();

		private int[] mAttackSeq;
		private int[] mDefenceSeq;

		/**
		 * Marks the slots used by array numbers 1 to 5, with a default set for any other value; a
		 * 1 means the slot is free. Example: array 2 marks slots 0, 3, 4, 5 and 8.
		 */
		public void setReq(int attackArray, int defenceArray) {
			if (attackArray == 1) {
				mAttackSeq = new int[CORPS_PANE_NUMBER];
				mAttackSeq[0] = 1;
				mAttackSeq[1] = 1;
				mAttackSeq[2] = 1;
				mAttackSeq[4] = 1;
				mAttackSeq[7] = 1;
			} else if (attackArray == 2) {
				mAttackSeq = new int[CORPS_PANE_NUMBER];
				mAttackSeq[0] = 1;
				mAttackSeq[3] = 1;
				mAttackSeq[4] = 1;
				mAttackSeq[5] = 1;
				mAttackSeq[8] = 1;
			} else if (attackArray == 3) {
				mAttackSeq = new int[CORPS_PANE_NUMBER];
				mAttackSeq[0] = 1;
				mAttackSeq[3] = 1;
				mAttackSeq[4] = 1;
				mAttackSeq[7] = 1;
				mAttackSeq[8] = 1;
			} else if(attackArray == 4){
				mAttackSeq = new int[CORPS_PANE_NUMBER];
				mAttackSeq[1] = 1;
				mAttackSeq[3] = 1;
				mAttackSeq[4] = 1;
				mAttackSeq[5] = 1;
				mAttackSeq[7] = 1;
			} else if(attackArray == 5){
				mAttackSeq = new int[8];
				mAttackSeq[1] = 1;
				mAttackSeq[3] = 1;
				mAttackSeq[5] = 1;
				mAttackSeq[6] = 1;
			} else {
				mAttackSeq = new int[CORPS_PANE_NUMBER];
				mAttackSeq[0] = 1;
				mAttackSeq[2] = 1;
				mAttackSeq[3] = 1;
				mAttackSeq[5] = 1;
			}

			if (defenceArray == 1) {
				mDefenceSeq = new int[CORPS_PANE_NUMBER];
				mDefenceSeq[0] = 1;
				mDefenceSeq[1] = 1;
				mDefenceSeq[2] = 1;
				mDefenceSeq[4] = 1;
				mDefenceSeq[7] = 1;
			} else if (defenceArray == 2) {
				mDefenceSeq = new int[CORPS_PANE_NUMBER];
				mDefenceSeq[0] = 1;
				mDefenceSeq[3] = 1;
				mDefenceSeq[4] = 1;
				mDefenceSeq[5] = 1;
				mDefenceSeq[8] = 1;
			} else if (defenceArray == 3) {
				mDefenceSeq = new int[CORPS_PANE_NUMBER];
				mDefenceSeq[0] = 1;
				mDefenceSeq[3] = 1;
				mDefenceSeq[4] = 1;
				mDefenceSeq[7] = 1;
				mDefenceSeq[8] = 1;
			} else if(defenceArray == 4){
				mDefenceSeq = new int[CORPS_PANE_NUMBER];
				mDefenceSeq[1] = 1;
				mDefenceSeq[3] = 1;
				mDefenceSeq[4] = 1;
				mDefenceSeq[5] = 1;
				mDefenceSeq[7] = 1;
			} else if(defenceArray == 5){
				mDefenceSeq= new int[8];
				mDefenceSeq[1] = 1;
				mDefenceSeq[3] = 1;
				mDefenceSeq[5] = 1;
				mDefenceSeq[6] = 1;
			} else {
				mDefenceSeq = new int[CORPS_PANE_NUMBER];
				mDefenceSeq[0] = 1;
				mDefenceSeq[2] = 1;
				mDefenceSeq[3] = 1;
				mDefenceSeq[5] = 1;
			}
		}

		/**
		 * Keeps only soldier types 0 to 3 with a positive count, then sorts them by type number.
		 */
		public void setAttackForces(ProtoPlayer.Corps corps) {
			for (int i = 0; i < corps.getForceCount(); i++) {
				ProtoPlayer.ForcesBranch forcesBranch = corps.getForce(i);
				if (forcesBranch.getType().getNumber() >= 0
						&& forcesBranch.getType().getNumber() <= 3
						&& forcesBranch.getNumber() > 0) {
					mAttackForces.add(forcesBranch);
				}
			}

			attackForcesOrder();
		}

		public void setDenfenceForces(ProtoPlayer.Corps corps) {
			for (int i = 0; i < corps.getForceCount(); i++) {
				ProtoPlayer.ForcesBranch forcesBranch = corps.getForce(i);
				if (forcesBranch.getType().getNumber() >= 0
						&& forcesBranch.getType().getNumber() <= 3
						&& forcesBranch.getNumber() > 0) {
					mDenfenceForces.add(forcesBranch);
				}
			}

			denfenceForcesOrder();
		}

		public void attackForcesOrder() {
			ForcesComparator comparator = new ForcesComparator();
			Collections.sort(mAttackForces, comparator);
		}

		public void denfenceForcesOrder() {
			ForcesComparator comparator = new ForcesComparator();
			Collections.sort(mDenfenceForces, comparator);
		}

		/**
		 * Each force takes the lowest slot still marked and clears that mark. With array 2, a
		 * footman and a cavalry get slot 0 at (0.315, 0.22) and slot 3 at (0.1575, 0.22). If the
		 * slots run out, type stays 0 and slot 0 is reused.
		 */
		public void setAttackVector() {
			for (int i = 0; i < mAttackForces.size(); i++) {
				int type = 0;

				ProtoPlayer.ForcesBranch forcesBranch = mAttackForces
						.get(i);
				for (int j = 0; j < CORPS_PANE_NUMBER; j++) {
					if (mAttackSeq[j] == 1) {
						mAttackSeq[j] = 0;
						type = j;
						break;
					}
				}
				float[] tempData = standardAttackVector[type];
				Vector2 vector = new Vector2(tempData[0], tempData[1]);
				// Keyed by type number, so a repeated type overwrites the earlier vector.
				mAttackVectors.put(forcesBranch.getType().getNumber(), vector);
			}
		}

		public void setDenfenceVector() {
			for (int i = 0; i < mDenfenceForces.size(); i++) {
				int type = 0;

				ProtoPlayer.ForcesBranch forcesBranch = mDenfenceForces
						.get(i);
				for (int j = 0; j < CORPS_PANE_NUMBER; j++) {
					if (mDefenceSeq[j] == 1) {
						mDefenceSeq[j] = 0;
						type = j;
						break;
					}
				}
				float[] tempData = standardDefenceVector[type];
				Vector2 vector = new Vector2(tempData[0], tempData[1]);
				mDenfenceVectors.put(forcesBranch.getType().getNumber(), vector);
				// Also records each defending soldier in mCorpInfo with seq slot * 2, which fixes
				// its place among traps and towers when initDefTeam sorts.
				mCorpInfo.addForces(forcesBranch, type * 2);
			}
		}

		public Vector2 getAttackForcesPos(int type) {
			return mAttackVectors.get(type);
		}

		public Vector2 getDenfenceForcesPos(int type) {
			return mDenfenceVectors.get(type);
		}

		public class ForcesComparator implements
				Comparator<ProtoPlayer.ForcesBranch> {
			/**
			 * Orders branches by ascending type number.
			 */
			public int compare(ProtoPlayer.ForcesBranch leftForces,
					ProtoPlayer.ForcesBranch rightForces) {
				return leftForces.getType().getNumber()
						- rightForces.getType().getNumber();
			}
		}
	}

	/**
	 * Uses the same force filtering and sorting as CorpsLocation, but its vector setters do
	 * nothing, so both position maps stay empty.
	 */
	public class N_CorpsLocaton {
		private static final int CORPS_PANE_NUMBER = 4;
		public float[][] standardAttackVector = { { 0.315f, 0.22f },
				{ 0.315f, 0.45f }, { 0.315f, 0.68f }, { 0.1575f, 0.22f },
				{ 0.1575f, 0.45f }, { 0.1575f, 0.68f }, { 0f, 0.22f },
				{ 0f, 0.45f }, { 0f, 0.68f } };
		public float[][] standardDefenceVector = { { 0.5275f, 0.22f },
				{ 0.5275f, 0.45f }, { 0.5275f, 0.68f }, { 0.685f, 0.22f },
				{ 0.685f, 0.45f }, { 0.685f, 0.68f }, { 0.8425f, 0.22f },
				{ 0.8425f, 0.45f }, { 0.8425f, 0.68f } };
		private ArrayList<ProtoPlayer.ForcesBranch> mAttackForces = new ArrayList<ProtoPlayer.ForcesBranch>();
		private ArrayList<ProtoPlayer.ForcesBranch> mDenfenceForces = new ArrayList<ProtoPlayer.ForcesBranch>();
		private IntMap<Vector2> mAttackVectors = new IntMap<Vector2>();
		private IntMap<Vector2> mDenfenceVectors = new IntMap<Vector2>();

		public void setAttackForces(ProtoPlayer.Corps corps) {
			for (int i = 0; i < corps.getForceCount(); i++) {
				ProtoPlayer.ForcesBranch forcesBranch = corps.getForce(i);
				if (forcesBranch.getType().getNumber() >= 0
						&& forcesBranch.getType().getNumber() <= 3
						&& forcesBranch.getNumber() > 0) {
					mAttackForces.add(forcesBranch);
				}
			}

			attackForcesOrder();
		}

		public void setDenfenceForces(ProtoPlayer.Corps corps) {
			for (int i = 0; i < corps.getForceCount(); i++) {
				ProtoPlayer.ForcesBranch forcesBranch = corps.getForce(i);
				if (forcesBranch.getType().getNumber() >= 0
						&& forcesBranch.getType().getNumber() <= 3
						&& forcesBranch.getNumber() > 0) {
					mDenfenceForces.add(forcesBranch);
				}
			}

			denfenceForcesOrder();
		}

		public void attackForcesOrder() {
			ForcesComparator comparator = new ForcesComparator();
			Collections.sort(mAttackForces, comparator);
		}

		public void denfenceForcesOrder() {
			ForcesComparator comparator = new ForcesComparator();
			Collections.sort(mDenfenceForces, comparator);
		}

		public void setAttackVector() {
		}

		public void setDenfenceVector() {
		}

		public Vector2 getAttackForcesPos(int type) {
			return mAttackVectors.get(type);
		}

		public Vector2 getDenfenceForcesPos(int type) {
			return mDenfenceVectors.get(type);
		}

		public class ForcesComparator implements
				Comparator<ProtoPlayer.ForcesBranch> {
			public int compare(ProtoPlayer.ForcesBranch leftForces,
					ProtoPlayer.ForcesBranch rightForces) {
				return leftForces.getType().getNumber()
						- rightForces.getType().getNumber();
			}
		}
	}

	/**
	 * Pairs a defending branch with the seq that CorpInfo sorts it by.
	 */
	public class CorpInfoUnit {
		private ProtoPlayer.ForcesBranch forcesBranch;
		private int seq;
	}

	/**
	 * Holds the build order for defenders. addForces appends entries in call order, and
	 * defForcesOrder sorts them by seq.
	 */
	public class CorpInfo {
		private ArrayList<CorpInfoUnit> corpInfos = new ArrayList<CorpInfoUnit>();

		public void addForces(ProtoPlayer.ForcesBranch forces, int seq) {
			CorpInfoUnit unit = new CorpInfoUnit();
			unit.forcesBranch = forces;
			unit.seq = seq;

			corpInfos.add(unit);
		}

		public void defForcesOrder() {
			CorpSeq corpsSeq = new CorpSeq();

			Collections.sort(corpInfos, corpsSeq);
		}

		public class CorpSeq implements Comparator<CorpInfoUnit> {

			/**
			 * Ascending seq, so traps at -1 come first.
			 */
			public int compare(CorpInfoUnit lhs, CorpInfoUnit rhs) {

				return lhs.seq - rhs.seq;
			}

		}

	}

}
