/*
 * Runs the city view: it builds several FrameStage layers and draws them each frame in a fixed
 * order. The layers are the scrollable city map with building slots and looping animations, the
 * player portrait and status stamps, the resource bar, the coordinate label, the entry buttons,
 * the bottom and side menus, the chat strip and the countdown list. Other code hands work to the
 * screen by calling pushEvent and then posting the screen as a Runnable; run() then drains the
 * queued event codes under a lock and refreshes the matching widgets or switches to a world-map
 * screen. Touches are offered to the overlay layers first and reach the map last, and one-finger
 * drags pan the map while two-finger drags pinch-zoom it within its bounds. Socket replies about
 * finished jobs and job lists arrive through socketHandleMsg and drive the timed-gift and
 * first-recharge entries. Game state is read from GmCenter singletons, and the static instance
 * field points at the live screen from initialize until dispose.
 */
package com.evnomex.gamescreen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.dataeye.AccountType;
import com.evnomex.activity.MailActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.gameguider.GuiderParameters;
import com.evnomex.gameguider.WorldMapGuider;
import com.evnomex.gameguider.gameGuider;
import com.evnomex.gameguider.guiderManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.TextureRes;
import com.evnomex.gameres.resconfig.AnchorSpec;
import com.evnomex.gameres.resconfig.BuildingDesc;
import com.evnomex.gameres.resconfig.ErrorMessage;
import com.evnomex.gameres.resconfig.GameText;
import com.evnomex.gameres.resconfig.TitleOfNobility;
import com.evnomex.gmtask.ExtraTskDetector;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.gmtask.TskCheckMusic;
import com.evnomex.gmtask.TskCheckQueue;
import com.evnomex.gmtask.TskHeartBeat;
import com.evnomex.gmtask.TskUpdateNetData;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GameTypeName;
import com.evnomex.model.GmBroadcastReceiver;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.GmUnionTimerQueue;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;
import com.evnomex.model.SoundPlayer;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GameSwitch;
import com.evnomex.newfunction.GetRewardsDialog;
import com.evnomex.newfunction.GiftManage;
import com.evnomex.platform.platformLogin;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import dataeye.DataEye;

import gameengine.Game;
import gameengine.GmEnter;
import gameengine.Screen;
import gameengine.assets.AssetManager;
import gameengine.graphics.GmTexture;
import gameengine.graphics.GmTextureFactory;
import gameengine.graphics.GmTextureRegion;
import gameengine.math.Rectangle;
import gameengine.scenes.scenes2d.Action;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.FrameStage;
import gameengine.scenes.scenes2d.actions.Delay;
import gameengine.scenes.scenes2d.actions.FrameByFrame;
import gameengine.scenes.scenes2d.actions.MoveBy;
import gameengine.scenes.scenes2d.actions.SeqRepeat;
import gameengine.scenes.scenes2d.actions.Visibility;
import gameengine.scenes.scenes2d.ui.ClickListener;
import gameengine.scenes.scenes2d.ui.ImageActor;
import gameengine.scenes.scenes2d.ui.TextActor;
import gameengine.utils.GmTools;
import gameengine.utils.IntArray;
import gameengine.utils.IntMap;
import gameengine.utils.Scaling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves three roles from one object: the socket listener registered in initialize, the engine
 * Screen driven through render and the touch callbacks, and the Runnable that GmEnter.app executes
 * after pushEvent has queued work.
 */
public class CityScreen implements SocketMsgListener, Screen, Runnable  {
	/**
	 * Each layer is its own FrameStage with a viewport rectangle in screen pixels; render draws
	 * them in declaration-like order so later ones sit on top, and touchDown/touchUp ask them in a
	 * fixed priority order before the map.
	 */
	protected FrameStage mCityMap;
	protected FrameStage mRoleFace;
	protected FrameStage mCityResInfo;
	protected FrameStage mBottomMenu;
	protected FrameStage mCityCoordInfo;
	protected FrameStage mChatInfo;
	/**
	 * Built by initRedAlertStage; render checks it for null before drawing, so the screen still
	 * runs while this column does not exist.
	 */
	protected FrameStage mRedAlertStage;
	protected FrameStage mDelayTaskInfo;
	protected FrameStage mExtraStage;
	protected FrameStage mNotifyInfoTips;
	private FrameStage mMenuOpenClose;

	/**
	 * Assigned in initialize once the layers exist and reset to null in dispose, so it is null
	 * both before setup and after the screen is torn down.
	 */
	public static CityScreen instance;
	
	/**
	 * getResString switches to ten-thousand units at this threshold, so values from one million
	 * upward are shown shortened.
	 */
	public static final int MILLION = 1000000;
	public static final int TEN_THOUSAND = 10000;
	/**
	 * Mainline job id that makes initExtraStage add the "firstr" entry; onFinishJobResp also
	 * compares a reply's instruction id against it to recognise that job's completion.
	 */
	public static final int FIRST_R_JOB_ID = 10324;
	
	/**
	 * Pointer ids of the two fingers: while they are equal touchDragged pans the map, and once
	 * touchDown records a different second pointer it pinch-zooms instead; touchUp makes them
	 * equal again.
	 */
	private int mTouchPoint1 = 0;
	private int mTouchPoint2 = 0;
	/**
	 * Finger gap measured when the second pointer goes down; scaleCityMap divides the current gap
	 * by it, and ignores pinches whose starting gap is 10 pixels or less.
	 */
	private float mStartDistance = 0;
	/**
	 * Gate that scaleCityMap checks before doing any zoom work.
	 */
	private boolean isScale = true;
	/**
	 * Content scale captured at the start of a pinch; a spreading pinch multiplies its ratio by
	 * this value so zoom-in continues from where the map was.
	 */
	private float mCurScale = 1f;
	/**
	 * Lower zoom bound, recomputed in initCityMap as the larger of viewport/content ratios so the
	 * zoomed-out map still covers the whole viewport.
	 */
	private float mMinScale = 0.5f;
	
	/**
	 * Building slots keyed by position sequence, replaced by the AnchorSpec map in initCityMap;
	 * initBuildings and updateBuild look slots up by a building's mBuildSeq, so initCityMap must
	 * run before them.
	 */
	private IntMap<City.BuildLocation> mBuildLocation = new IntMap<City.BuildLocation>();
	/**
	 * Per building type, the configured maximum and the number currently standing; an empty slot's
	 * build menu offers a type only while mCurCount is below mMaxCount.
	 */
	private IntMap<City.BuildCondition> mTypeToCondition = new IntMap<City.BuildCondition>();
	/**
	 * Building id stored by setBuilding and consumed when event 6 is processed in run, which
	 * redraws that one building.
	 */
	private long mCurBuildingId = 0;
	/**
	 * Reusable holders that updateGeneratedRes fills from the "generateres" task and hands to
	 * setCityRes, so the periodic refresh does not allocate new objects.
	 */
	private ConsumeRes mGeneratedRes = new ConsumeRes();
	private ConsumeRes mMaxgenatedRes = new ConsumeRes();
	/**
	 * Seconds accumulated from render's delta; updateData resets this one after 3 seconds and the
	 * next one after 0.3 seconds, discarding any overshoot.
	 */
	private float mDeltaTime_3_s = 0;
	private float mDeltaTime_half_s = 0;
	/**
	 * Pending event codes; pushEvent appends and run processes then clears them, both inside
	 * synchronized blocks on this array so producers on another thread cannot interleave with the
	 * drain.
	 */
	private IntArray mEvents = new IntArray();
	
	/**
	 * These local queue copies are refilled by the update*Queue methods (clear, then copy from the
	 * GmCenter timer queues) and read every 0.3 seconds by queueInfoShow to build countdown lines.
	 */
	private ArrayList<GmDelayEvent.GmUpgradedTime> mUpgradedTimes = new ArrayList<GmDelayEvent.GmUpgradedTime>();//建筑升级队列
	private ArrayList<GmDelayEvent.GmMilitaryAction> mMilitaryActions = new ArrayList<GmDelayEvent.GmMilitaryAction>();//军事行动队列
	private City.GmTrainedSoldiers mTrainedSoldiers = new City.GmTrainedSoldiers();//士兵编练队列
	private ArrayList<GmDelayEvent.GmRedAlert> mRedAlerts = new ArrayList<GmDelayEvent.GmRedAlert>();//敌军袭击队列
	private ArrayList<GmDelayEvent.GmUnionMilitaryAction> mAlMilitaryActions = new ArrayList<GmDelayEvent.GmUnionMilitaryAction>();//联盟军事队列
	private ArrayList<GmDelayEvent.GmUnionRedAlert> mUnionRedAlerts = new ArrayList<GmDelayEvent.GmUnionRedAlert>();//联盟敌军袭击队列

	/**
	 * Latest chat text from setWorldChat; it reaches the screen when event 173 makes run call
	 * updateWorldChat.
	 */
	private String mWorldChat = "";
	/**
	 * Badge overlays on menu buttons whose visibility showRcvNewInfo sets on each 0.3-second
	 * refresh; the task, mail and peerage badges blink through frame-by-frame actions.
	 */
	private ImageActor mChatRcvn = null;
	private ImageActor mMailRcvn = null;
	private ImageActor mTaskTipn = null;
	private ImageActor mPeerTipn = null;
	/**
	 * Position the map was last moved to by moveCityMaptoAnchor, which moves by the difference
	 * from here; both start at 0.
	 */
	private float mCurX = 0.0f;
	private float mCurY = 0.0f;
	/**
	 * Requested map anchor from setCityMapCoord, applied and clamped when event 196 is processed.
	 */
	private float mAnchorX = 0.0f;
	private float mAnchorY = 0.0f;
	/**
	 * Set by dispose; run checks it first and returns without touching the event list, so events
	 * queued afterwards are not processed.
	 */
	private boolean mIsDispose = false;
	/**
	 * Starts true to match the initial state: bottom menu visible and the toggle showing the
	 * menu_close image.
	 */
	private boolean isBottomMenuOpen = true;
	
	/**
	 * Only records the target; nothing moves until event 196 is handled in run, which keeps the
	 * anchor inside the map and calls moveCityMaptoAnchor.
	 */
	public void setCityMapCoord(float x,float y){
		mAnchorX = x;
		mAnchorY = y;
	}
	/**
	 * Completion callback for world-map asset loading: it queues event 8 before posting the
	 * screen, so when run executes on the app's runnable queue it finds the event and calls
	 * startNextScreen.
	 */
	public class LoadAssetListener implements AssetManager.CompleteListener{
		public void complete() {
			pushEvent(8);
			GmEnter.app.postRunnable((Runnable)CityScreen.this);
		}
		
	}
	
	/**
	 * Must run once before the screen is rendered; the init calls below read viewport sizes of
	 * stages built by earlier calls, so their order cannot be changed freely.
	 */
	public void initialize(){
		// Registers for socket messages handled by socketHandleMsg; dispose removes the
		// registration.
		NetBusiness.PutSokcetListener(this);
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture bottomMenu = res.get("menu_bottom", GmTexture.class);
		// Global UI scale is the screen width over the menu_bottom texture width; for example a
		// 640-pixel screen and an 800-pixel texture give 0.8, which the init methods use to shrink
		// widgets and pick smaller fonts, while values above 1 are clamped to 1 where they are
		// used.
		Resource.SCALE = GmEnter.graphics.getWidth() / (float)bottomMenu.getWidth();
		// Ordering rules: initCityMap precedes initAnimation and initCityData (they add to
		// mCityMap and use mBuildLocation); initRoleFace precedes initPlayerStatusMark and
		// initExtraStage; initCityResInfo precedes initExtraStage and initCityCoordInfo;
		// initBottomMenu and initCityCoordInfo precede initChatInfo and initDelayTaskInfo, which
		// read their viewports.
		initCityMap();
		initAnimation();
		initRoleFace();
		initCityResInfo();
		initExtraStage();
		initPlayerStatusMark();
		initCityCoordInfo();
		initBottomMenu();
		initMenuOpenClose();
		initChatInfo();
		initDelayTaskInfo();
		initCityData();
		
		// Published only after every layer exists, so code reaching the screen through instance
		// finds the stages built.
		instance = this;
		MainActivity main = (MainActivity)GmEnter.app;
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		
		//New Guider
		if(!player.mGuideFinish){
			//Place The City Map In Guider Rectangle
			float wScale = Resource.SCREEN_WIDTH / 800.0f;
			// While the guide is unfinished the map is shrunk to fit an 800x480 reference when the
			// screen is smaller on that axis and left at 1 otherwise; for example a 640x400 screen
			// gives 0.8 by 0.8333, while a 1280x720 screen keeps both at 1.
			if (wScale < 1.0){
				guideWScale = Resource.SCREEN_WIDTH / 800.0f;
			}
			else {
				guideWScale = 1.0f;
			}
			float hScale = Resource.SCREEN_HEIGHT / 480.0f;
			if (hScale < 1.0){
				guideHScale = Resource.SCREEN_HEIGHT / 480.0f;
			}
			else {
				guideHScale = 1.0f;
			}
			// Scales the map content, not the stage viewport, so building slot rectangles keep
			// their unscaled coordinates inside the map.
			mCityMap.contentScaleto(guideWScale, guideHScale);
			GmTexture texture = res.get("city_map", GmTexture.class);
			int srcWidth = texture.getWidth();
	        int srcHeight = texture.getHeight();
			int dstWidth = (int)(srcWidth * guideWScale);
			int dstHeight = (int)(srcHeight * guideHScale);
	        // The scaled map size is kept so event 196 can stop an anchored map from leaving an
	        // empty band at the right or bottom edge; both stay 0 when the guide is already
	        // finished.
	        cityMapWidth = dstWidth;
	        cityMapHeight = dstHeight;

			// Tells MainActivity, with message what 65536, that the guide-scaled map is in place.
			main.postMessage(65536, 0, 0,
	    				null, null);
		}        
		
		SoundPlayer.instance().init(main);
		// Music preference is read from the "musicswitch" preferences file in private mode (0) and
		// defaults to on when no value is stored.
		SharedPreferences share = main.getSharedPreferences("musicswitch", 0);
		boolean musicSt = share.getBoolean("musicswitch", true);
		SoundPlayer.instance().setMusicSt(musicSt);
		if(musicSt){
			// cap the music volume at half of the maximum
			AudioManager mAudioManager = (AudioManager) main.getSystemService("audio");
			// The new volume is min(max / 2, current) with integer division, so it can only lower
			// the level: with max 15 and current 12 the stream is set to 7, while a current of 5
			// is kept.
			int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int setValue = Math.min(max / 2, current);
			Log.e("citylog MUSIC", "max : " + max + " current : " + current + " setValue : " + setValue);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
					setValue, 0);
		}

		GameSwitch.initNoticeSwitch((MainActivity)GmEnter.app);
		
		// Global flag raised while this screen is active; dispose lowers it again.
		GmGlobal.isComeCityScreen = true;
		
		//创建广播管理
		GmBroadcastReceiver.instance().createBroadcastReceiver(main.getAppContext());
		Player.GmLeader leader = GmCenter.instance().getLeader();
		//DataEye
		DataEye.login(Long.toString(player.mPlayerId));
		DataEye.setAccountType(AccountType.Registered);
		DataEye.setAccountName(player.mPlayerName);
		DataEye.setLevel(leader.mLevel);
		DataEye.setGameServer(platformLogin.mSelServername);
		DataEye.setGender( player.mRoleId);
		DataEye.onEventOpenUI(this);
	}
	
	/**
	 * Fills the map and HUD from the cached city info, then registers the periodic tasks; the
	 * GenerateRes task is seeded with the same current, maximum, production and consumption
	 * figures that are displayed so its later output continues from them.
	 */
	protected void initCityData(){
		City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
		Player.GmLeader leader = GmCenter.instance().getLeader();
		// Slots are reset before buildings are placed, so every slot not holding a building ends
		// up empty or showing a garden.
		initDisabledPos(gmCityInfo.mType);
		initBuildings(gmCityInfo.mBuildings);
		setCityCoordInfo(gmCityInfo.mCityName, (int)gmCityInfo.mPos.x, (int)gmCityInfo.mPos.y);
		setCityRes(gmCityInfo.mConsumeRes, gmCityInfo.mMaxRes);
		setHeroLevel(leader.mLevel);
		GenerateRes res = new GenerateRes();
		TskCheckQueue tskCheckQueue = new TskCheckQueue();
		TskUpdateNetData tskUpdateNetData = new TskUpdateNetData();
		TskHeartBeat tskHeartBeat = new TskHeartBeat();
		TskCheckMusic tskCheckMusic = new TskCheckMusic();
		Log.i("reslog","cityscreen::initCityData" + gmCityInfo.mConsumeRes.getString());
		res.setProductivityRes(gmCityInfo.mProductivityRes);
		res.setConsumeRateRes(gmCityInfo.mConsumeRateRes);
		res.setGeneratedRes(gmCityInfo.mConsumeRes);
		res.setMaxGeneratedRes(gmCityInfo.mMaxRes);
		TaskManager taskManager = GmCenter.instance().getTaskManager();
		// The timer is started and then each task is added under a name with its two timing
		// arguments equal, in milliseconds: generateres 5000, syncnetdata 2500, checkqueue 2000,
		// heartbeat 60000, checkmusic 1000; updateGeneratedRes and updateCityInfo later fetch the
		// task by the "generateres" name.
		taskManager.startTimer();
		taskManager.addTask("generateres", res, 5000L, 5000L);
		taskManager.addTask("syncnetdata", tskUpdateNetData, 2500L, 2500L);
		taskManager.addTask("checkqueue", tskCheckQueue, 2000L, 2000L);
		taskManager.addTask("heartbeat", tskHeartBeat, 1 * 60 * 1000L, 1 * 60 * 1000L);
		taskManager.addTask("checkmusic", tskCheckMusic, 1 * 1000L, 1 * 1000L);
		
		//额外的task检测器 
		ExtraTskDetector extraDetector = new ExtraTskDetector();
		taskManager.addTask("extrataskdetect", extraDetector, 5000L, 5000L);
	}
	
	/**
	 * A null list draws nothing. For each building the slot records its id, and the picture is
	 * drawn and the type counted only when the city type and the slot match: type 7 with main
	 * types listed or type 8 with sub types listed. For example in a type-7 city, slot 3 holding a
	 * type-1 building gets the timbermill picture and type 1's count goes from 0 to 1.
	 */
	protected void initBuildings(List<City.GmBuilding> buildings){
		if (buildings != null){
			City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
			for (int i=0; i<buildings.size(); i++){
				City.GmBuilding gmBuilding = buildings.get(i);
				City.BuildLocation location = mBuildLocation.get(gmBuilding.mBuildSeq);
				location.mBuildingId = gmBuilding.mBuildingId;
				if ((7 == gmCityInfo.mType && location.mMainBuildingTypes.size > 0) ||
					(8 == gmCityInfo.mType && location.mSubBuildingTypes.size > 0)){
					buildStructure(gmBuilding.mBuildSeq, gmBuilding.mBuildingType);
					addCountByBuilding(gmBuilding.mBuildingType);
				}
			}
		}
	}
	
	/**
	 * Raises the type's standing count; BuildingActorClick compares it against mMaxCount when
	 * building an empty slot's menu.
	 */
	protected void addCountByBuilding(int buildingType){
		City.BuildCondition condition = mTypeToCondition.get(buildingType);
		condition.mCurCount ++;
	}
	
	/**
	 * Counts are zeroed before buildings are counted again, otherwise every redraw would add the
	 * same buildings a second time.
	 */
	protected void releaseCountByBuilding(){
		Iterator<City.BuildCondition> iterator = mTypeToCondition.values().iterator();
		while(iterator.hasNext()){
			iterator.next().mCurCount = 0;
		}
	}
	
	/**
	 * Resets the map for the given city type before buildings are drawn again. Slots that can take
	 * a building for this type become clickable and blank; the rest show a garden image chosen by
	 * odd or even position and ignore touches. City types other than 7 and 8 leave the slots as
	 * they are.
	 */
	protected void initDisabledPos(int cityType){
		AssetManager res = TextureRes.instance().getAssetManager();
		if (mCityMap != null){
			// The stove and smoke animations are added by buildStructure for building type 3 and
			// are taken off here so redrawing does not leave them behind.
			ImageActor stoveActor = (ImageActor)mCityMap.findActor("f_stove");
			ImageActor smokeActor = (ImageActor)mCityMap.findActor("f_smoke");
			if (stoveActor != null){
				mCityMap.removeActor(stoveActor);
			}
			if (stoveActor != null){
				mCityMap.removeActor(smokeActor);
			}
		}
		if (7 == cityType){
			for (City.BuildLocation location : mBuildLocation.values()){
				// -1 marks an empty slot; BuildingActorClick opens the build menu for -1 and the
				// building's own panel otherwise.
				location.mBuildingId = -1;
				ImageActor imageActor = (ImageActor)mCityMap.findActor("building" + location.mPosSeq);
				ImageActor nameActor = (ImageActor)mCityMap.findActor("buildingname" + location.mPosSeq);
				if (nameActor != null){
					nameActor.setImgRegionSrc(null);
					nameActor.setText(null);
				}
				if (imageActor != null){
					// Clearing actions first drops any animation still running on the slot before
					// its image is reset.
					imageActor.clearActions();
					imageActor.setImgRegionSrc(null);
					if (location.mMainBuildingTypes.size > 0){
						imageActor.setTouchable(true);
					} else {							
						imageActor.setTouchable(false);
						GmTexture texture = null;
						// For example slot 5 gets garden1 and slot 6 gets garden2.
						if (location.mPosSeq%2 != 0){
							texture = res.get("garden1", GmTexture.class);
						} else {
							texture = res.get("garden2", GmTexture.class);
						}							
						GmTextureRegion region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
						imageActor.setImgRegionSrc(region);
					}
				}
			}
		} else if (8 == cityType){
			// Same reset as the type-7 branch, but the slot is clickable when it lists sub
			// building types instead of main ones.
			for (City.BuildLocation location : mBuildLocation.values()){
				location.mBuildingId = -1;
				ImageActor imageActor = (ImageActor)mCityMap.findActor("building" + location.mPosSeq);
				ImageActor nameActor = (ImageActor)mCityMap.findActor("buildingname" + location.mPosSeq);
				if (nameActor != null){
					nameActor.setImgRegionSrc(null);
					nameActor.setText(null);
				}
				if (imageActor != null){
					imageActor.clearActions();
					imageActor.setImgRegionSrc(null);
					if (location.mSubBuildingTypes.size > 0){
						imageActor.setTouchable(true);
					} else {
						imageActor.setTouchable(false);
						GmTexture texture = null;
						if (location.mPosSeq%2 != 0){
							texture = res.get("garden1", GmTexture.class);
						} else {
							texture = res.get("garden2", GmTexture.class);
						}
						GmTextureRegion region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
						imageActor.setImgRegionSrc(region);
					}
				}
			}
		}
	}
	
	/**
	 * Attached to every building slot actor in initCityMap; the slot record is recovered from the
	 * actor's special object set at that time.
	 */
	public class BuildingActorClick implements ClickListener{
		public void click(Actor actor) {
			City.BuildLocation location = (City.BuildLocation)actor.getSpecialObj();				
			// position 20 opens the world map
			if (location.mPosSeq == 20)
			{
				// Uses the same route as the worldmap menu button: LoadAssetListener queues event
				// 8 once the assets are loaded, and run then calls startNextScreen.
				TextureRes.instance().setCompleteListener(new LoadAssetListener());
				TextureRes.instance().loadWorldMap();
			}
			else
			{
			City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
				
			if (location != null){
				// An occupied slot looks up its building and maps the building type to an arg1
				// code for MainActivity message 1, passing the id under "buildingID"; MARKET sends
				// no bundle, and a type not in this chain posts nothing.
				if (location.mBuildingId != -1){
					long buildingID = location.mBuildingId;
					City.GmBuilding building = cityInfo.findBuildingById(buildingID);
					// The stored int building type is converted to the protocol enum so it can be
					// compared against the named constants below.
					ProtoBasis.eBuildingType buildingType = ProtoBasis.eBuildingType.valueOf(building.mBuildingType);
					MainActivity main = (MainActivity)GmEnter.app;
					Bundle data = new Bundle();
					data.putLong("buildingID", buildingID);
					if (ProtoBasis.eBuildingType.COTTAGE == buildingType){//民居
						main.postMessage(1, 5, 0, null, data);
					} else if (ProtoBasis.eBuildingType.COLLEGE == buildingType){//学校
						main.postMessage(1, 6, 0, null, data);
					} else if (ProtoBasis.eBuildingType.BARRACK == buildingType){//兵营
						main.postMessage(1, 7, 0, null, data);
					} else if (ProtoBasis.eBuildingType.LUMBERMILL == buildingType){//伐木场
						main.postMessage(1, 8, 0, null, data);
					} else if (ProtoBasis.eBuildingType.SMELTRY == buildingType){//冶炼厂  3
						main.postMessage(1, 9, 0, null, data);
					} else if (ProtoBasis.eBuildingType.GRANGE == buildingType){//谷仓  4
						main.postMessage(1, 16, 0, null, data);
					} else if (ProtoBasis.eBuildingType.QUARRY == buildingType){//石料厂  2 
						main.postMessage(1, 17, 0, null, data);
					} else if (ProtoBasis.eBuildingType.RESIDENCE == buildingType){//官邸  5
						main.postMessage(1, 18, 0, null, data);
					} else if (ProtoBasis.eBuildingType.MANSION == buildingType){//公寓  0
						main.postMessage(1, 19, 0, null, data);
					} else if (ProtoBasis.eBuildingType.DEPOT == buildingType){//仓库  6
						main.postMessage(1, 23, 0, null, data);
					} else if (ProtoBasis.eBuildingType.CELLAR == buildingType){//地窖  7 
						main.postMessage(1, 24, 0, null, data);
					} else if (ProtoBasis.eBuildingType.TOWER == buildingType){//箭塔 15  
						main.postMessage(1, 32, 0, null, data);
					} else if (ProtoBasis.eBuildingType.PITFALL == buildingType){//陷阱  16
						main.postMessage(1, 33, 0, null, data);
					} else if (ProtoBasis.eBuildingType.MARKET == buildingType){//集市  8 
						main.postMessage(1, 39, 0, null, null);
					}
				} else {
					// An empty slot offers the types allowed for the city type: the main list for
					// type 7 and the sub list for any other type, skipping types already at their
					// maximum. For example if type 4 stands at 2 of 2 and type 5 at 0 of 1, only 5
					// is offered.
					City.GmBuildParam buildInfo = new City.GmBuildParam();
					buildInfo.mPosSeq = location.mPosSeq;
					if (7 == cityInfo.mType){
						for (int i=0; i<location.mMainBuildingTypes.size; i++){
							int tmpType = location.mMainBuildingTypes.get(i);
							City.BuildCondition condition = mTypeToCondition.get(tmpType);
							if (condition.mCurCount < condition.mMaxCount){
								buildInfo.mBuildType.add(tmpType);
							}
						}
					} else {
						for (int i=0; i<location.mSubBuildingTypes.size; i++){
							int tmpType = location.mSubBuildingTypes.get(i);
							City.BuildCondition condition = mTypeToCondition.get(tmpType);
							if (condition.mCurCount < condition.mMaxCount){
								buildInfo.mBuildType.add(tmpType);
							}
						}
					}
					
					MainActivity main = (MainActivity)GmEnter.app;
					// The build parameters, including a possibly empty type list, go to
					// MainActivity as message 1 with arg1 1.
					main.postMessage(1, 1, 0, buildInfo, null);
				}
			}
		}
		}
	}
	
	/**
	 * Builds the full-screen map stage, takes the slot map from AnchorSpec, creates one condition
	 * per configured building type with a zero count, adds the map background, computes the zoom
	 * floor and adds one slot actor and optional name tag per slot.
	 */
	protected void initCityMap(){
	    final int CITYMAP_WIDTH = GmEnter.graphics.getWidth();
	    final int CITYMAP_HEIGHT = GmEnter.graphics.getHeight();

		mCityMap = new FrameStage("citymap", new Rectangle(0,0,CITYMAP_WIDTH,CITYMAP_HEIGHT));
		BuildingDesc buildingDesc = ConfigRes.instance().getBuildingDesc(false);
		AnchorSpec anchorSpec = ConfigRes.instance().getAnchorSpec(true);
		mBuildLocation = anchorSpec.getBuildLocation();
		// The slot map now lives in mBuildLocation; the spec's own reference is cleared right
		// after it is taken.
		anchorSpec.setBuidingLocation(null);
		for (BuildingDesc.BuildingEffect descEffect : buildingDesc.mEffects.values()){
			City.BuildCondition buildCondition = new City.BuildCondition();
			buildCondition.mBuildType = descEffect.mBuildingType;
			buildCondition.mMaxCount = descEffect.mMaxCount;
			mTypeToCondition.put(buildCondition.mBuildType, buildCondition);
		}
		
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("city_map", GmTexture.class);
		GmTexture tagTexture = res.get("buildingtag", GmTexture.class);
		GmTextureRegion region = new GmTextureRegion(texture,0,0,texture.getWidth(),texture.getHeight());
		// The background actor has the texture's full size, which gives the stage its content size
		// used by the zoom and pan limits.
		ImageActor imgActor = new ImageActor(mCityMap, region, new Rectangle(0,0,texture.getWidth(),texture.getHeight()));
		mCityMap.addActor(imgActor);
		float widthMinScale = 0.5f;
		float heightMinScale = 0.5f;
		//根据大地形图的大小设置 Min Scale
		if (mCityMap.getContentWidth() != 0){
			widthMinScale = mCityMap.getViewportWidth()/mCityMap.getContentWidth();
		}
		if (mCityMap.getContentHeight() != 0){
			heightMinScale = mCityMap.getViewportHeight()/mCityMap.getContentHeight();
		}
		mMinScale = widthMinScale > heightMinScale ? widthMinScale : heightMinScale;
		
		for (City.BuildLocation curBuildLocation: mBuildLocation.values()) {
			if(curBuildLocation != null){
				//Add BuildActors
				float posX = curBuildLocation.mPosRect.x;
				float posY = curBuildLocation.mPosRect.y;
				float width = curBuildLocation.mPosRect.width;
				float height = curBuildLocation.mPosRect.height;
				// Slot actors start without an image and are named "building" plus the sequence,
				// which buildStructure, initDisabledPos and getGuideIconInfo use to find them.
				ImageActor buildActor = new ImageActor(mCityMap, (GmTextureRegion)null, Scaling.stretch, "building" + curBuildLocation.mPosSeq, new Rectangle(posX,posY, width, height));
				buildActor.setSpecialObj((Object)curBuildLocation);
				float touchX = curBuildLocation.mTouchTop.x;
				float touchY = curBuildLocation.mTouchTop.y;
				// The touch area is the slot rectangle inset by mTouchTop at the top-left and
				// mTouchBt at the bottom-right: a 200x150 slot with top (20,30) and bottom (10,40)
				// gets a touch rectangle at (20,30) sized 170x80.
				float touchWidth = width - curBuildLocation.mTouchTop.x - curBuildLocation.mTouchBt.x;
				float touchHeight = height - curBuildLocation.mTouchTop.y - curBuildLocation.mTouchBt.y;
				buildActor.setTouchRect(new Rectangle(touchX, touchY, touchWidth, touchHeight));
				buildActor.setClickListener(new BuildingActorClick());
				mCityMap.addActor(buildActor);
				
				// The scale is capped at 1 so tags shrink on narrow screens but are never
				// enlarged.
				float scale = Resource.SCALE;
				if (scale > 1){
					scale = 1;
				}
				//Add BuildNames
				if (curBuildLocation.mIsHasName){
					// The tag is centred across the slot and placed 65% of the way down the
					// leftover height: a 200x150 slot with a 100x40 tag puts it 50 across and 71.5
					// down.
					float tagX = posX + (width-tagTexture.getWidth())/2.0f;
					float tagY = posY + (height-tagTexture.getHeight())*0.65f;
					ImageActor buildNameActor = new ImageActor(mCityMap, (GmTextureRegion)null, Scaling.stretch, "buildingname" + curBuildLocation.mPosSeq, new Rectangle(tagX,tagY,tagTexture.getWidth() * scale, tagTexture.getHeight() * scale));
					// Drawn on the top layer so buildings do not cover the names, and not
					// touchable so taps on the name still reach the slot.
					buildNameActor.setActortoTopLayer(true);
					buildNameActor.setTouchable(false);
					buildNameActor.setTextColor(0xFFFFFFFF);
					if (Resource.SCALE < 1){
						buildNameActor.setTextSize(14);
					} else {
						buildNameActor.setTextSize(18);
					}
					
					mCityMap.addActor(buildNameActor);
				}
			}
		}
	}
	
	protected void setHeroLevel(int level){
		// Does nothing if the level label has not been created.
		TextActor textActor = (TextActor)mRoleFace.findActor("herolevel");
		if (textActor != null){
			textActor.setText(Integer.toString(level));
		}
	}
	
	protected void setRoleFace(int roleId){
		GmTextureRegion region = null;
		AssetManager res = TextureRes.instance().getAssetManager();
		ImageActor imgActor = (ImageActor)mRoleFace.findActor("heroface");
		if (imgActor != null){
			// Only role id 3841 has a portrait here; any other id sets a null region and clears
			// the picture.
			if (3841 == roleId){
				GmTexture texture = res.get("face_powerful", GmTexture.class);
				region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
			}
			imgActor.setImgRegionSrc(region);
		}
	}
	
	protected void setRoleName(String name){
		ImageActor imgActor = (ImageActor)mRoleFace.findActor("heroname");
		if (imgActor != null){
			imgActor.setText(name);
		}
	}
	
	protected void setCityCoordInfo(String cityName, int x, int y){
		ImageActor imgActor = (ImageActor)mCityCoordInfo.findActor("city_coordinfo");
		if (imgActor != null){
			// Produces text like "Town(12,34)" from the name and truncated coordinates.
			String coordInfoString = cityName + "(" + x + "," + y + ")";
			imgActor.setText(coordInfoString);
		}
	}
	
	/**
	 * Values of one million or more are shown as whole ten-thousands followed by the configured
	 * "tenthousand" text; smaller values print in full. For example 2,345,678 becomes 234 plus
	 * that text, while 999,999 stays "999999".
	 */
	protected String getResString(int res){
		String wan = ConfigRes.instance().getGameText(false).get("tenthousand");
		int result = res / MILLION;
		String string;
		if (result > 0){
			string = new StringBuilder(Integer.toString(res / TEN_THOUSAND)).append(wan).toString();
		}
		else{
			string = Integer.toString(res);
		}
		
		return string;
	}
	
	/**
	 * Each amount is truncated to int for both display and comparison; a label turns orange-yellow
	 * once its amount reaches its maximum and white otherwise.
	 */
	protected void setCityRes(ConsumeRes curRes, ConsumeRes maxRes){
		ImageActor imgaActor;
		imgaActor = (ImageActor)mCityResInfo.findActor("wood");
		imgaActor.setText(getResString((int)curRes.mWood));
		if ((int)curRes.mWood >= (int)maxRes.mWood){
			imgaActor.setTextColor(0xFFFFAE00);
		} else {
			imgaActor.setTextColor(0xFFFFFFFF);
		}
		
		imgaActor = (ImageActor)mCityResInfo.findActor("stone");
		imgaActor.setText(getResString((int)curRes.mStone));
		if ((int)curRes.mStone >= (int)maxRes.mStone){
			imgaActor.setTextColor(0xFFFFAE00);
		} else {
			imgaActor.setTextColor(0xFFFFFFFF);
		}
		
		imgaActor = (ImageActor)mCityResInfo.findActor("iron");
		imgaActor.setText(getResString((int)curRes.mIron));
		if ((int)curRes.mIron >= (int)maxRes.mIron){
			imgaActor.setTextColor(0xFFFFAE00);
		} else {
			imgaActor.setTextColor(0xFFFFFFFF);
		}
		
		imgaActor = (ImageActor)mCityResInfo.findActor("copper");
		imgaActor.setText(getResString((int)curRes.mCopper));
		if ((int)curRes.mCopper >= (int)maxRes.mCopper){
			imgaActor.setTextColor(0xFFFFAE00);
		} else {
			imgaActor.setTextColor(0xFFFFFFFF);
		}
		
		// Gold has no maximum check, so its label keeps the white set in initCityResInfo.
		imgaActor = (ImageActor)mCityResInfo.findActor("gold");
		imgaActor.setText(getResString((int)curRes.mGold));
		imgaActor = (ImageActor)mCityResInfo.findActor("grain");
		imgaActor.setText(getResString((int)curRes.mGrain));
		if ((int)curRes.mGrain >= (int)maxRes.mGrain){
			imgaActor.setTextColor(0xFFFFAE00);
		} else {
			imgaActor.setTextColor(0xFFFFFFFF);
		}
		
		imgaActor = (ImageActor)mCityResInfo.findActor("population");
		imgaActor.setText(getResString((int)curRes.mPopulation));
		if ((int)curRes.mPopulation >= (int)maxRes.mPopulation){
			imgaActor.setTextColor(0xFFFFAE00);
		} else {
			imgaActor.setTextColor(0xFFFFFFFF);
		}
	}
	
	protected void updateGeneratedRes(){
		// Returns quietly when the task is not registered; otherwise the task's current and
		// maximum totals are copied into the reusable holders before being shown.
		GenerateRes res = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
		if(res != null){
			res.getGeneratedRes(mGeneratedRes);
			res.getMaxGeneratedRes(mMaxgenatedRes);
			setCityRes(mGeneratedRes, mMaxgenatedRes);
		}
	}
	
	public class FaceActorClick implements ClickListener{
		public void click(Actor actor) {
			MainActivity main = (MainActivity)GmEnter.app;
			// Tapping the portrait posts message 1 with arg1 2 to MainActivity.
			main.postMessage(1, 2, 0, null, null);
		}
	}
	
	/**
	 * Builds the portrait stage at the top-left corner, sized to the scaled face border; the
	 * player name is drawn as padded text on the border, the face image sits above it and takes
	 * the click, and a small text actor shows the hero level.
	 */
	protected void initRoleFace(){
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("city_faceborder", GmTexture.class);		
		float scale = Resource.SCALE;
		if (scale > 1){
			scale = 1;
		}
		
		float FACE_WIDTH  = texture.getWidth() * scale;
		float FACE_HEIGHT = texture.getHeight()* scale;
		
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		
		mRoleFace = new FrameStage("roleface", new Rectangle(0,0,FACE_WIDTH,FACE_HEIGHT));
		GmTextureRegion region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		ImageActor imgActor = new ImageActor(mRoleFace, region, new Rectangle(0,0,FACE_WIDTH,FACE_HEIGHT));
		int offset = 50;
		// The compound assignment truncates to int, so at scale 0.75 the offset becomes 37 rather
		// than 37.5.
		if( scale < 1 ) // for low resolution
		    offset *= scale;

		// Top padding pushes the name down to "offset" pixels above the bottom of the frame: a
		// 120-pixel-high frame at scale 1 gives padding 70.
		imgActor.setTextPadding(0, FACE_HEIGHT - offset, 0, 0);
		imgActor.setTextColor(0xFFFFFFFF);
		if (scale < 1){
			imgActor.setTextSize(14);
		} else {
			imgActor.setTextSize(18);
		}
		
		imgActor.setText(player.mPlayerName);
		mRoleFace.addActor(imgActor);
		
		//头像
		GmTexture texture1 = res.get("hero_face", GmTexture.class);
		GmTextureRegion region1 = new GmTextureRegion(texture1,0,0,texture1.getWidth(), texture1.getHeight());
		// Named "heroface" so setRoleFace can later find it and change its image.
		imgActor = new ImageActor(mRoleFace, region1, Scaling.stretch, "heroface", new Rectangle(0,0,texture1.getWidth() * scale, texture1.getHeight() * scale));
		imgActor.setClickListener(new FaceActorClick());
		mRoleFace.addActor(imgActor);

		//等级
		float posX = FACE_WIDTH * 0.07f;
		float posY = FACE_HEIGHT * 0.08f;
		
		int fontSize;

		//for low resolution screen
		if( scale < 1)
               fontSize = 14;
		else
               fontSize = 16;
		
		// Named "herolevel" so setHeroLevel can find it; "1 " is shown until initCityData sets the
		// real level.
		TextActor textActor = new TextActor(mRoleFace, "herolevel", "1 ", 1, fontSize, 0xFF000000, new Rectangle(posX, posY, 21f * scale, 18f * scale));
		textActor.setTextAlign(1);
		textActor.setTouchable(false);
		mRoleFace.addActor(textActor);
	}
	
	/**
	 * Lays the bar out from the right edge of the screen leftwards: offsetX starts at the screen
	 * width and each piece subtracts its scaled width, giving right border, gold, copper,
	 * population, grain, iron, stone, wood and left border. With an 800-pixel screen, a 20-pixel
	 * border and a 120-pixel gold icon, gold starts at x 660.
	 */
	protected void initCityResInfo(){
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("city_resrightborder", GmTexture.class);
		float posX = GmEnter.graphics.getWidth();
		float posY = 0;		
		float offsetX = posX;
		final float RESINFO_VIEWH;
		final float RESINFO_VIEWW;
		
		float scale = Resource.SCALE;
		if (scale > 1){
			scale = 1;
		}
		
		int fontSize = 16;

		// Multiplying the int font size by a float truncates, so scale 0.8 gives 12 rather than
		// 12.8.
		if( scale < 1) {
			fontSize *= scale;
        }
		
		RESINFO_VIEWW = GmEnter.graphics.getWidth();
		RESINFO_VIEWH = texture.getHeight() * scale;
		
		// The stage rectangle starts at the screen's right edge; setViewport at the end moves it
		// to cover only the pieces actually placed.
		mCityResInfo = new FrameStage("cityresinfo", new Rectangle(posX, posY, RESINFO_VIEWW, RESINFO_VIEWH));
		
		texture = res.get("city_resrightborder", GmTexture.class);
		GmTextureRegion region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		float viewWidth = texture.getWidth() * scale;
		float viewHeight = texture.getHeight() * scale;
		offsetX -= viewWidth;
		
		ImageActor imgActor = new ImageActor(mCityResInfo, region, Scaling.stretch, "rightborder",
				new Rectangle(offsetX, posY, viewWidth, viewHeight));
		mCityResInfo.addActor(imgActor);
		
		//银币(gold)
		texture = res.get("city_gold", GmTexture.class);
		region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		viewWidth = texture.getWidth() * scale;
		viewHeight = texture.getHeight() * scale;
		offsetX -= viewWidth;
		
		imgActor = new ImageActor(mCityResInfo, region, Scaling.stretch, "gold",
					new Rectangle(offsetX, posY, viewWidth, viewHeight));
		// Every resource icon shares this handler, which posts message 1 with arg1 48; the
		// "999999" text is replaced when initCityData calls setCityRes.
		imgActor.setClickListener(new ResInfoActorClick());
		imgActor.setTextPadding(40f * scale, 0, 0, 0);
		imgActor.setTextColor(0xFFFFFFFF);
		imgActor.setTextSize(fontSize);
		imgActor.setText("999999");
		mCityResInfo.addActor(imgActor);
		
		//铜币(copper)
		texture = res.get("city_money", GmTexture.class);
		region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		viewWidth = texture.getWidth() * scale;
		viewHeight = texture.getHeight() * scale;
		offsetX -= viewWidth;
		
		imgActor = new ImageActor(mCityResInfo, region, Scaling.stretch, "copper",
					new Rectangle(offsetX, posY, viewWidth, viewHeight));
		imgActor.setClickListener(new ResInfoActorClick());
		imgActor.setTextPadding(35f * scale, 0, 0, 0);
		imgActor.setTextColor(0xFFFFFFFF);
		imgActor.setTextSize(fontSize);
		imgActor.setText("999999");
		mCityResInfo.addActor(imgActor);
		
		//人口(population)
		texture = res.get("city_population", GmTexture.class);
		region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		viewWidth = texture.getWidth() * scale;
		viewHeight = texture.getHeight() * scale;
		offsetX -= viewWidth;
		
		imgActor = new ImageActor(mCityResInfo, region, Scaling.stretch, "population",
		      new Rectangle(offsetX, posY, viewWidth, viewHeight));
		imgActor.setClickListener(new ResInfoActorClick());
		imgActor.setTextPadding(30f * scale, 0, 0, 0);
		imgActor.setTextColor(0xFFFFFFFF);
		imgActor.setTextSize(fontSize);
		imgActor.setText("999999");
		mCityResInfo.addActor(imgActor);
		
		//粮食(grain)
		texture = res.get("city_grain", GmTexture.class);
		region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		viewWidth = texture.getWidth() * scale;
		viewHeight = texture.getHeight() * scale;
		offsetX -= viewWidth;
		
		imgActor = new ImageActor(mCityResInfo, region, Scaling.stretch, "grain", 
					new Rectangle(offsetX, posY, viewWidth, viewHeight));
		imgActor.setClickListener(new ResInfoActorClick());
		imgActor.setTextPadding(40f * scale, 0, 0, 0);
		imgActor.setTextColor(0xFFFFFFFF);
		imgActor.setTextSize(fontSize);
		imgActor.setText("999999");
		mCityResInfo.addActor(imgActor);
		
		//铁矿(iron)
		texture = res.get("city_ironore", GmTexture.class);
		region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		viewWidth = texture.getWidth() * scale;
		viewHeight = texture.getHeight() * scale;
		offsetX -= viewWidth;
		
		imgActor = new ImageActor(mCityResInfo, region, Scaling.stretch, "iron",
					new Rectangle(offsetX, posY, viewWidth, viewHeight));
		imgActor.setClickListener(new ResInfoActorClick());
		imgActor.setTextPadding(40f * scale, 0, 0, 0);
		imgActor.setTextColor(0xFFFFFFFF);
		imgActor.setTextSize(fontSize);
		imgActor.setText("999999");
		mCityResInfo.addActor(imgActor);

		//石料(stone)
		texture = res.get("city_stone", GmTexture.class);
		region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		viewWidth = texture.getWidth() * scale;
		viewHeight = texture.getHeight() * scale;
		offsetX -= viewWidth;
		
		imgActor = new ImageActor(mCityResInfo, region, Scaling.stretch, "stone",
						new Rectangle(offsetX, posY, viewWidth, viewHeight));
		imgActor.setClickListener(new ResInfoActorClick());
		imgActor.setTextPadding(40f * scale, 0, 0, 0);
		imgActor.setTextColor(0xFFFFFFFF);
		imgActor.setTextSize(fontSize);
		imgActor.setText("999999");
		mCityResInfo.addActor(imgActor);

		//木头(wood)
		texture = res.get("city_wood", GmTexture.class);
		region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		viewWidth = texture.getWidth() * scale;
		viewHeight = texture.getHeight() * scale;
		offsetX -= viewWidth;
		
		imgActor = new ImageActor(mCityResInfo, region, Scaling.stretch, "wood",
						new Rectangle(offsetX, posY, viewWidth, viewHeight));
		imgActor.setClickListener(new ResInfoActorClick());
		imgActor.setTextPadding(40f * scale, 0, 0, 0);
		imgActor.setTextColor(0xFFFFFFFF);
		imgActor.setTextSize(fontSize);
		imgActor.setText("999999");
		mCityResInfo.addActor(imgActor);
		
		//后端框
		texture = res.get("city_resleftborder", GmTexture.class);
		region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		viewWidth = texture.getWidth() * scale;
		viewHeight = texture.getHeight() * scale;
		offsetX -= viewWidth;
		
		imgActor = new ImageActor(mCityResInfo, region, Scaling.stretch, "leftborder",
						new Rectangle(offsetX, posY, viewWidth, viewHeight));
		mCityResInfo.addActor(imgActor);
		// Shrinks the stage to span from the left border to the screen edge at the height of the
		// last piece.
		mCityResInfo.setViewport(offsetX, posY, GmEnter.graphics.getWidth()-offsetX, viewHeight);
	}
	/**
	 * Status stamps below the portrait; render both acts and draws it so the peerage badge blinks.
	 */
	protected FrameStage mPlayerStatusMark;
	
	public class PeerInfoActorClick implements ClickListener{
		public void click(Actor actor) {
			MainActivity main = (MainActivity)GmEnter.app;
			// Tapping the peerage badge posts message 1 with arg1 86 to MainActivity.
			main.postMessage(1, 86, 0, null, null);
		}
	}
	
	/**
	 * The stage is as wide as the portrait and as tall as the free-war stamp plus the peerage
	 * badge; the first row is the peerage badge with a blinking overlay, and the second row holds
	 * the VIP and free-war stamps centred side by side.
	 */
	protected void initPlayerStatusMark()
	{
		float WIDTHW,MARK_WIDTH,MARK_HEIGHT;
		float scale = Resource.SCALE;
		
		if (scale > 1){
			scale = 1;
		}
		
		int fontSize = 18;

		 if( scale < 1)
				fontSize = 14;	
		
		AssetManager res = TextureRes.instance().getAssetManager();
		
		GmTexture texture = res.get("stamp_freewar", GmTexture.class);
		// Widths come from the stamp_freewar and stamp_vip textures, so the second row is centred
		// on those sizes whichever stamp textures are shown.
		WIDTHW = texture.getWidth() * scale;
		float fWarWidth = WIDTHW;
		MARK_HEIGHT = texture.getHeight() * scale;
		float fWarHeight = MARK_HEIGHT;
	
		texture = res.get("stamp_vip", GmTexture.class);
		WIDTHW = texture.getWidth() * scale;
		float VipWidth = WIDTHW;
		texture = res.get("peerupnf", GmTexture.class);
		float peerHeight = texture.getHeight() * scale;
		
		MARK_WIDTH = mRoleFace.getViewportWidth();
		MARK_HEIGHT = fWarHeight + peerHeight;
		int MARKX = 0;
		int MARKY = (int)mRoleFace.getViewportHeight();	
	
		Rectangle rectangle = new Rectangle(MARKX, MARKY, MARK_WIDTH, MARK_HEIGHT);
		mPlayerStatusMark = new FrameStage("playerStatusMark", rectangle);		
		
		texture = res.get("peerupnf", GmTexture.class);
		int width = texture.getWidth();
		int height = texture.getHeight();
		GmTextureRegion region = new GmTextureRegion(texture, 0, 0, width, height);
		ImageActor imgActor = new ImageActor(mPlayerStatusMark, region, 
											Scaling.stretch, "peerupMark",
											new Rectangle(MARKX, MARKY, texture.getWidth() * scale, texture.getHeight() * scale));
		
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		
		TitleOfNobility titleOfNobility = ConfigRes.instance().getTitleOfNobility(false);
		
		// The peerage name for the player's peerage id is shown on both the static badge and its
		// blinking overlay.
		TitleOfNobility.PeerInfo peerInfo = titleOfNobility.getPeerInfo(player.mPeerageId);
		
		imgActor.setText(peerInfo.mPeerName);
		imgActor.setTextSize(fontSize);
		imgActor.setTextColor(0xffffffff);

      PeerInfoActorClick peerinfoClick = new PeerInfoActorClick();

		imgActor.setClickListener(peerinfoClick);
		mPlayerStatusMark.addActor(imgActor);

		// The overlay alternates peerupf and peerupnf every 0.3 seconds and ignores touches,
		// leaving clicks to peerupMark at the same spot; showRcvNewInfo shows it only when
		// Resource.CANUPPEER is set and the guide is finished.
		mPeerTipn = new ImageActor(mPlayerStatusMark, (GmTextureRegion)null, Scaling.stretch, "peerupAct",
			       			new Rectangle(MARKX, MARKY, texture.getWidth() * scale, texture.getHeight() * scale));
		
		ArrayList<GmTextureRegion> peerRegionList = new ArrayList<GmTextureRegion>();
		texture = res.get("peerupf", GmTexture.class);
		width = texture.getWidth();
		height = texture.getHeight();
		region = new GmTextureRegion(texture, 0, 0, width, height);
		peerRegionList.add(region);	

	   texture = res.get("peerupnf", GmTexture.class);
		width = texture.getWidth();
		height = texture.getHeight();
		region = new GmTextureRegion(texture, 0, 0, width, height);
	

		peerRegionList.add(region);
		mPeerTipn.action(FrameByFrame.$(0f, 0.3f, true, peerRegionList));
		mPeerTipn.setTouchable(false);
		mPeerTipn.setText(peerInfo.mPeerName);
		mPeerTipn.setTextSize(fontSize);
		mPeerTipn.setTextColor(0xffffffff);
		mPlayerStatusMark.addActor(mPeerTipn);

		// Adding a float to the int row position truncates the result, so a 37.5-pixel badge moves
		// the next row down by 37.
		MARKY += peerHeight;						

		float MarkGap = 5;
		int IMG_STARTY  = MARKY;		   
		if (player.mIsVip){
		texture = res.get("stamp_vip", GmTexture.class);
		}
		else
		{
		texture = res.get("stamp_nonvip", GmTexture.class);
		}
		width = texture.getWidth();
		height = texture.getHeight();
		region = new GmTextureRegion(texture, 0, 0, width, height);
		// Centres the pair with a 5-pixel gap: a 150-pixel stage with two 60-pixel stamps puts the
		// VIP stamp at (150 - 125) / 2 = 12.5.
		float VipX = (MARK_WIDTH - (VipWidth + fWarWidth + MarkGap))/2;
		imgActor = new ImageActor(mPlayerStatusMark, region, 
											Scaling.stretch, "VipMark",
											new Rectangle(VipX, IMG_STARTY, texture.getWidth() * scale, texture.getHeight() * scale));
		
		VipClick Viplis = new VipClick();

		imgActor.setClickListener(Viplis);
		
		mPlayerStatusMark.addActor(imgActor);
		
		
		if (player.mIsFreeWar){
			texture = res.get("stamp_freewar", GmTexture.class);
		}
		else
		{
		   texture = res.get("stamp_nonfreewar", GmTexture.class);
		}
		width = texture.getWidth();
		height = texture.getHeight();
		region = new GmTextureRegion(texture, 0, 0, width, height);
		imgActor = new ImageActor(mPlayerStatusMark, region, 
											Scaling.stretch, "freeWarMark",
											new Rectangle(VipX + VipWidth + MarkGap, IMG_STARTY, texture.getWidth() * scale, texture.getHeight() * scale));
		
		fWarClick fWarlis = new fWarClick();

		imgActor.setClickListener(fWarlis);
		
		mPlayerStatusMark.addActor(imgActor);
	 
	}

	/**
	 * Swaps both stamp images and the peerage text to match the current player flags; run calls it
	 * on event 208, and it needs the actors made by initPlayerStatusMark.
	 */
	protected void updatePlayerStatusMark()
	{
	   Player.GmPlayer player = GmCenter.instance().getPlayer();
	   AssetManager res = TextureRes.instance().getAssetManager();
		ImageActor imgaActor = (ImageActor)mPlayerStatusMark.findActor("VipMark");
		GmTexture texture;
		if (player.mIsVip){
		texture = res.get("stamp_vip", GmTexture.class);
		}
		else
		{
		texture = res.get("stamp_nonvip", GmTexture.class);
		}
		GmTextureRegion region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		imgaActor.setImgRegionSrc(region);
		 imgaActor = (ImageActor)mPlayerStatusMark.findActor("freeWarMark");
		if (player.mIsFreeWar){
			texture = res.get("stamp_freewar", GmTexture.class);
		}
		else
		{
		   texture = res.get("stamp_nonfreewar", GmTexture.class);
		}
		 region = new GmTextureRegion(texture,0,0, texture.getWidth(), texture.getHeight());
		imgaActor.setImgRegionSrc(region);
		
		TitleOfNobility titleOfNobility = ConfigRes.instance().getTitleOfNobility(false);
		
		TitleOfNobility.PeerInfo peerInfo = titleOfNobility.getPeerInfo(player.mPeerageId);
		
		
		 imgaActor = (ImageActor)mPlayerStatusMark.findActor("peerupMark");

		 imgaActor.setText(peerInfo.mPeerName);
		 imgaActor = (ImageActor)mPlayerStatusMark.findActor("peerupAct");
		 imgaActor.setText(peerInfo.mPeerName);
	}

	/**
	 * Adds a row of entry buttons to the right of the portrait and below the resource bar:
	 * recharge, activities, then the optional pray tree, timed gift with its countdown label, and
	 * first-recharge entry. Each optional item is placed 10 scaled pixels after whichever image
	 * actor was added last, so removing one shifts the later ones left.
	 */
	protected void initExtraStage() {
		float WIDTHW,WIDTHH,MARK_WIDTH,MARK_HEIGHT;
		float scale = Resource.SCALE;
		if (scale > 1){
			scale = 1;
		}
		AssetManager res = TextureRes.instance().getAssetManager();
		
		GmTexture activities = res.get("activities", GmTexture.class);
		WIDTHW = activities.getWidth() * scale;
		float activitiesWidth = WIDTHW;
		WIDTHH = activities.getHeight() * scale;
		float activitiesHeight = WIDTHH;
		
		GmTexture recharge = res.get("recharge", GmTexture.class);
		WIDTHW = recharge.getWidth() * scale;
		float rechargeWidth = WIDTHW;
		WIDTHH = recharge.getHeight() * scale;
		float rechargeHeight = WIDTHH;
		
		float interval = 10 * scale;
		
		// The stage rectangle covers only recharge, the gap and activities; later entries extend
		// past it to the right.
		MARK_WIDTH = activitiesWidth + interval + rechargeWidth;
		MARK_HEIGHT = Math.max(activitiesHeight, rechargeHeight);
		int MARKX = (int)mRoleFace.getViewportWidth();
		int MARKY = (int)mCityResInfo.getViewportHeight();	

		Rectangle rectangle = new Rectangle(MARKX, MARKY, MARK_WIDTH, MARK_HEIGHT);
		mExtraStage = new FrameStage("ExtraStage", rectangle);
		
		int width;
		int height;
		GmTextureRegion region;
		ImageActor imgActor;
		
		width = recharge.getWidth();
		height = recharge.getHeight();
		region = new GmTextureRegion(recharge, 0, 0, width, height);
		imgActor = new ImageActor(mExtraStage, region, 
											Scaling.stretch, "recharge",
											new Rectangle(MARKX, MARKY, rechargeWidth, rechargeHeight));
		
		RechargeClick rechargeClicklis = new RechargeClick();
		imgActor.setClickListener(rechargeClicklis);

		mExtraStage.addActor(imgActor);
		
		width = activities.getWidth();
		height = activities.getHeight();
		region = new GmTextureRegion(activities, 0, 0, width, height);
		imgActor = new ImageActor(mExtraStage, region,
											Scaling.stretch, "activities",
											new Rectangle(MARKX + rechargeWidth + interval, MARKY, activitiesWidth, activitiesHeight));
		ActClick actClicklis = new ActClick();
		imgActor.setClickListener(actClicklis);

		mExtraStage.addActor(imgActor);
		
		// put money tree after activities
		if(GameSwitch.gs_pray_tree)
		{
			GmTexture tree = res.get("money_tree", GmTexture.class);
			
			float treeWidth = tree.getWidth() * scale;
			float treeHeight = tree.getHeight() * scale;
			
			width = tree.getWidth();
			height = tree.getHeight();
			region = new GmTextureRegion(tree, 0, 0, width, height);
			
			// The tree goes after the activities button, measured from that actor's current
			// viewport.
			float treeX = imgActor.getViewportX() + imgActor.getViewportWidth() + interval;
			
			imgActor = new ImageActor(mExtraStage, region,
												Scaling.stretch, "praytree",
												new Rectangle(treeX, MARKY, treeWidth, treeHeight));
			TreeClick treeClicklis = new TreeClick();
			imgActor.setClickListener(treeClicklis);

			mExtraStage.addActor(imgActor);
		}
		
		// time gift with its countdown below it
		if(GameSwitch.gs_gift_bag)
		{
			// setGiftTimeInfo decides whether a timed gift is pending; if none is, the day is
			// marked as handled and no gift icon is added.
			if(true == GiftManage.instance().setGiftTimeInfo())
			{
				GmTexture gift = res.get("time_gift", GmTexture.class);
				
				float giftWidth = gift.getWidth() * scale;
				float giftHeight = gift.getHeight() * scale;
				
				width = gift.getWidth();
				height = gift.getHeight();
				region = new GmTextureRegion(gift, 0, 0, width, height);
				
				float giftX = imgActor.getViewportX() + imgActor.getViewportWidth() + interval;
				
				imgActor = new ImageActor(mExtraStage, region,
													Scaling.stretch, "gift",
													new Rectangle(giftX, MARKY, giftWidth, giftHeight));
				GiftClick giftClicklis = new GiftClick();
				imgActor.setClickListener(giftClicklis);

				mExtraStage.addActor(imgActor);
				
				TextActor textActor;
				int fontSize = 16;
				float textHeight = 25;
				
				//for low resolution
				if( scale < 1 )
		        {
		        	fontSize = 14;
		        }
				
				// The countdown label sits directly under the gift icon with the same width and a
				// 25-pixel height; it starts empty and giftTimeShow fills it.
				textActor = new TextActor(mExtraStage, "gift_time", "", 1, fontSize, 0xFFFFFFFF
					                         		, new Rectangle(imgActor.getViewportX()
									 				                    , imgActor.getViewportY() + imgActor.getViewportHeight()
									 				                    , imgActor.getViewportWidth(), textHeight));
				
				// Semi-transparent black background (alpha 0x64, 100 of 255) behind the countdown
				// text.
				textActor.setBackgroundColor(0x64000000, true);
		       textActor.setTextAlign(1);
		       textActor.setTouchable(false);
		        
		        mExtraStage.addActor(textActor);
			}
			else
			{
				//update today status
				GiftManage.instance().setTodayStatus(true);
			}
			// Runs whenever the gift feature is switched on, whether or not an icon was added.
			GiftManage.instance().syncTimeFromRecord();
		}
		
		// first recharge entry
		Player.GmJobsList gmJobsList = GmCenter.instance().getJobsList();
		// The loop breaks after the first match, so at most one first-recharge entry is added.
		for (Player.GmJob job: gmJobsList.mGmMainlineJobsList)
		{
			if (job.mId != FIRST_R_JOB_ID)
				continue;
			
			GmTexture firstR = res.get("firstr_entry", GmTexture.class);
	
			float firstRWidth = firstR.getWidth() * scale;
			float firstRHeight = firstR.getHeight() * scale;
			
			width = firstR.getWidth();
			height = firstR.getHeight();
			region = new GmTextureRegion(firstR, 0, 0, width, height);
			
			// Placed after the last image actor added so far, which is the gift, the tree or the
			// activities button depending on which switches were on.
			float firstRX = imgActor.getViewportX() + imgActor.getViewportWidth() + interval;
			
			ImageActor firstRActor = new ImageActor(mExtraStage, region,
												Scaling.stretch, "firstr",
												new Rectangle(firstRX, MARKY, firstRWidth, firstRHeight));
			FirstRClick firstRClicklis = new FirstRClick();
			firstRActor.setClickListener(firstRClicklis);

			mExtraStage.addActor(firstRActor);
			
			break;
		}
	}
	
	/**
	 * Removes the countdown label and gift icon, then moves the first-recharge entry into the
	 * gift's old position so no gap remains; getJobsResp calls it once no further gift is pending.
	 */
	public void removeGiftActor()
	{
		// remove gift related actor on overall stage
		TextActor giftTime = (TextActor)mExtraStage.findActor("gift_time");
		if( giftTime != null )
	   	 	mExtraStage.removeActor(giftTime);
		ImageActor giftPic = (ImageActor)mExtraStage.findActor("gift");
		if( giftPic != null )
		{
			float posX = giftPic.getViewportX();
			float posY = giftPic.getViewportY();
			mExtraStage.removeActor(giftPic);
			
			ImageActor firstR = (ImageActor)mExtraStage.findActor("firstr");
		     if( firstR != null )
		     {
		    	 firstR.setViewportX(posX);
		    	 firstR.setViewportY(posY);
		     }
		}
	}

	public class ResInfoActorClick implements ClickListener {


		public void click(Actor actor) {
			MainActivity main = (MainActivity)GmEnter.app;
			// Any resource icon opens the same view through message 1 with arg1 48.
			main.postMessage(1, 48, 0, null, null);
		}
	}
	
	public class TreeClick implements ClickListener {
		public void click(Actor actor) {
			Log.e("citylog", "tree click");
			MainActivity main = (MainActivity)GmEnter.app;
			// The pray tree posts message 1 with arg1 85.
			main.postMessage(1, 85, 0, null, null);
		}
	}

	public class RechargeClick implements ClickListener {
		public void click(Actor actor) {
			MainActivity main = (MainActivity)GmEnter.app;
			// Recharge posts message 1 with arg1 82.
			main.postMessage(1, 82, 0, null, null);
		}
	}

	public class VipClick implements ClickListener {


		public void click(Actor actor) {
			MainActivity main = (MainActivity)GmEnter.app;

		        // The VIP stamp posts message 1 with arg1 80.
		        main.postMessage(1, 80, 0, null, null);			
		}
	}
	
	public class fWarClick implements ClickListener {


		public void click(Actor actor) {
			MainActivity main = (MainActivity)GmEnter.app;

		        // The free-war stamp posts message 1 with arg1 81.
		        main.postMessage(1, 81, 0, null, null);			
		}
	}
	public class FirstRClick implements ClickListener {
		public void click(Actor actor) {
			Log.e("citylog", "firstr click");
			// Requests enabled jobs of every type from the server before asking MainActivity to
			// open its view with message 9 and arg1 4106.
			NetBusiness.getEnabledJobs(ProtoBasis.eJobType.JT_ANY);
			
			MainActivity main = (MainActivity)GmEnter.app;
			main.postMessage(9, 4106, 0, null, null);
		}
	}
	public class ActClick implements ClickListener {
		public void click(Actor actor) {
			MainActivity main = (MainActivity)GmEnter.app;
			// Activities posts message 9 with arg1 4102.
			main.postMessage(9, 4102, 0, null, null);
		}
	}
	public class TimeManageClick implements ClickListener {
		public void click(Actor actor) {
			MainActivity main = (MainActivity)GmEnter.app;
			// Handler for the time-manage button created by queueInfoShow; posts message 1 with
			// arg1 97.
			main.postMessage(1, 97, 0, null, null);
		}
	}
	public class GiftClick implements ClickListener {
		public void click(Actor actor) {
			Log.e("citylog", "gift click");
			// The claim is decided by the label text, so a missing label means nothing can be
			// claimed.
			TextActor giftTime = (TextActor)mExtraStage.findActor("gift_time");
			if (giftTime == null)
			{
				Log.e("citylog", "cannot find gift_time TextActor");
				return;
			}
			// This literal must match the one giftTimeShow writes when the countdown reaches zero;
			// changing one without the other stops claims.
			if (giftTime.getText().equals("可领取"))
			{
				Log.e("citylog", "can get gift");
				
				GiftManage.GiftTimeInfo info = new GiftManage.GiftTimeInfo();
				GiftManage.instance().getGiftTimeInfo(info);
				
				ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder();
				instruction.setCmd(ProtoBasis.eCommand.FINISH_JOB);
				// Instruction id 1000 tags the request so onFinishJobResp and getJobsResp can
				// recognise replies belonging to the gift flow.
				instruction.setId(1000L);
				ProtoPlayer.FinishJob.Builder buider = ProtoPlayer.FinishJob.newBuilder();
				buider.setCmd(instruction);
				buider.setJobId(info.mJobId);
				buider.setCurCityId(GmCenter.instance().getGmCityInfo().mCityId);
				
				NetBusiness.finishJob(buider.build());
				
				MainActivity main = (MainActivity)GmEnter.app;
				// Message 2 carries the "netgetting" text while the reply is awaited; the reply
				// handlers post message 3 when it arrives.
				main.postMessage(2, 0, 0,
						ConfigRes.instance().getGameText(false).get("netgetting"), null);
			}
			else
			{
				Log.e("citylog", "time is not come");
			}
		}
	}
	
	/**
	 * Builds a right-aligned, touch-free coordinate label just below the resource bar; the stage
	 * is created empty and setViewport gives it its real rectangle.
	 */
	protected void initCityCoordInfo(){
		float posX = GmEnter.graphics.getWidth();
		float posY = mCityResInfo.getViewportY() + mCityResInfo.getViewportHeight();
		
		float offsetX = posX;
		
		float scale = Resource.SCALE;
		if (scale > 1){
			scale = 1;
		}
		
		mCityCoordInfo = new FrameStage("citycoordinfo", new Rectangle(posX, posY, 0, 0));
		mCityCoordInfo.setTouchable(false);
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("city_coordinfo", GmTexture.class);
		GmTextureRegion region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		ImageActor imgActor;
		float viewWidth = texture.getWidth() * scale;
		float viewHeight = texture.getHeight() * scale;
		offsetX -= viewWidth;
		// The label is raised by 8% of its height so it tucks slightly under the resource bar; a
		// 40-pixel label moves up 3.2 pixels.
		posY = posY - 0.08f * viewHeight;
		
		imgActor = new ImageActor(mCityCoordInfo, region, Scaling.stretch, "city_coordinfo", 
				new Rectangle(offsetX, posY, viewWidth, viewHeight));
		imgActor.setTextPadding(0, 5, 0, 0);
		imgActor.setTextColor(0xFFFFFFFF);
		if (scale < 1){
			imgActor.setTextSize(14);
		} else {
			imgActor.setTextSize(16);
		}
		
		mCityCoordInfo.addActor(imgActor);
		mCityCoordInfo.setViewport(offsetX, posY, GmEnter.graphics.getWidth()-offsetX, viewHeight);
	}
	
	/**
	 * Dispatches on the actor names assigned in initBottomMenu; worldmap also requests the friends
	 * list and loads world-map assets through LoadAssetListener, while the other buttons post
	 * message 1 with their own arg1 code.
	 */
	public class MenuActorClick implements ClickListener{

		public void click(Actor actor) {
			if (actor.getName() == "worldmap"){
				NetBusiness.getFriendsList();//地图
				TextureRes.instance().setCompleteListener(new LoadAssetListener());
				TextureRes.instance().loadWorldMap();
			} else if (actor.getName() == "treasure"){
				MainActivity main = (MainActivity)GmEnter.app;
				main.postMessage(1, 3, 0, null, null);
			} else if (actor.getName() == "mail"){
                     MainActivity main = (MainActivity)GmEnter.app;

                    main.postMessage(1, 4, 0, null, null);
			} else if (actor.getName() == "action"){
				MainActivity main = (MainActivity)GmEnter.app;
				main.postMessage(1, 25, 0, null, null);
			} else if (actor.getName() == "mycity"){
				MainActivity main = (MainActivity)GmEnter.app;
				main.postMessage(1, 34, 0, null, null);
			} else if (actor.getName() == "chat"){
				MainActivity main = (MainActivity)GmEnter.app;
				main.postMessage(1, 37, 0, null, null);
			} else if (actor.getName() == "ranking"){
				MainActivity main = (MainActivity)GmEnter.app;
				main.postMessage(1, 50, 0, null, null);
			} else if (actor.getName() == "task"){
				MainActivity main = (MainActivity)GmEnter.app;
				main.postMessage(1, 38, 0, null, null);
			} else if (actor.getName() == "shop"){
				MainActivity main = (MainActivity)GmEnter.app;
				main.postMessage(1, 40, 0, null, null);
			} else if (actor.getName() == "union"){
				MainActivity main = (MainActivity)GmEnter.app;
				main.postMessage(1, 41, 0, null, null);
			} else if (actor.getName() == "system"){
				MainActivity main = (MainActivity)GmEnter.app;
				main.postMessage(1, 49, 0, null, null);
			} else if (actor.getName() == "transcript"){
				MainActivity main = (MainActivity)GmEnter.app;
				main.postMessage(1, 87, 0, null, null);
			} else if (actor.getName() == "makeequipment"){
				MainActivity main = (MainActivity)GmEnter.app;
				main.postMessage(1, 96, 0, null, null);
			}

		}
		
	}
	
	/**
	 * Clears an existing menu so it can be rebuilt, then lays ten buttons left to right along the
	 * bottom, each advancing offsetX by the previous width, plus a vertical column of three at the
	 * right edge above the open/close toggle, with a rotated copy of the menu background behind
	 * that column.
	 */
	protected void initBottomMenu(){
		if (mBottomMenu != null){
			mBottomMenu.clear();
		}
		
		GmTextureFactory factory = GmEnter.texturefac;
		
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture textureRef = res.get("menu_mapnonf", GmTexture.class);
		float screenWidth = GmEnter.graphics.getWidth();
		float screenHeight = GmEnter.graphics.getHeight();
		float posX;
		float btnPosY;
		float bgPosY;
		final float BOTTOMMENU_VIEWH;
		final float BOTTOMMENU_VIEWW;
		float scale = Resource.SCALE;
		if (scale > 1){
			scale = 1;
		}
		
		//关闭与打开的按钮
		GmTexture menu_open = res.get("menu_close", GmTexture.class);
		// Reserves room for ten buttons of menu_mapnonf's width plus the toggle at the right: an
		// 800-pixel screen with 64-pixel buttons and a 40-pixel toggle starts the row at x 120, so
		// the last button ends where the toggle begins.
		posX = screenWidth - textureRef.getWidth() * 10 * scale - menu_open.getWidth() * scale;
		// Buttons sit on the bottom edge by the reference height, while the background uses the
		// menu_bottom height.
		btnPosY = screenHeight - textureRef.getHeight() * scale;
		
		//菜单底条
		BOTTOMMENU_VIEWW = screenWidth;
		BOTTOMMENU_VIEWH = textureRef.getHeight() * scale ;
		GmTexture texture = res.get("menu_bottom", GmTexture.class);
		bgPosY = screenHeight - texture.getHeight() * scale;
		
		float offsetX = posX;
		
		MenuActorClick menuClick = new MenuActorClick();
		mBottomMenu = new FrameStage("citybottommenu", new Rectangle(0, bgPosY, BOTTOMMENU_VIEWW, BOTTOMMENU_VIEWH));
		texture = res.get("menu_bottom", GmTexture.class);
		GmTextureRegion region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		ImageActor imgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "menubg", 
											   new Rectangle(posX, bgPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		mBottomMenu.addActor(imgActor);
		
		//menubg
		GmTexture flipMenu = factory.rotateTexture(texture, texture.getWidth(), texture.getHeight(), 90, 0, 0);
		region = new GmTextureRegion(flipMenu, 0, 0, flipMenu.getWidth(), flipMenu.getHeight());
		float flipMenuHeight = textureRef.getHeight() * 3 * scale + menu_open.getHeight() * scale;
		imgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "menubg_y", 
				   new Rectangle(screenWidth - flipMenu.getWidth() * scale, screenHeight - flipMenuHeight, flipMenu.getWidth() * scale, flipMenuHeight));
		mBottomMenu.addActor(imgActor);

		
		//世界(openmap)
		texture = res.get("menu_mapnonf", GmTexture.class);
		region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		imgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "worldmap", 
					new Rectangle(offsetX, btnPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		imgActor.setClickListener(menuClick);
		mBottomMenu.addActor(imgActor);
		offsetX += imgActor.getViewportWidth();
		
		//聊天(chat)
		texture = res.get("menu_chatnonf", GmTexture.class);
		region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		imgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "chat", 
					new Rectangle(offsetX, btnPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		imgActor.setClickListener(menuClick);
		mBottomMenu.addActor(imgActor);
		
		texture = res.get("menu_chatrcvn", GmTexture.class);
		region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		// The chat badge is a still image placed over the chat button and hidden until
		// showRcvNewInfo turns it on.
		mChatRcvn = new ImageActor(mBottomMenu, region, Scaling.stretch, "chatrcvn", 
						       new Rectangle(offsetX, btnPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		mChatRcvn.setTouchable(false);
		mChatRcvn.setVisible(false);
		mBottomMenu.addActor(mChatRcvn);
		
		// imgActor still refers to the chat button here, so the next button starts right after it.
		offsetX += imgActor.getViewportWidth();
		
		//任务(task)
		texture = res.get("menu_tasknonf", GmTexture.class);
		region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		imgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "task", 
					new Rectangle(offsetX, btnPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		imgActor.setClickListener(menuClick);
		mBottomMenu.addActor(imgActor);
		// The task badge alternates the plain and highlighted task images every 0.35 seconds and
		// sits over the task button.
		mTaskTipn = new ImageActor(mBottomMenu, (GmTextureRegion)null, Scaling.stretch, "TaskTipAct",
			       			new Rectangle(offsetX, btnPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		ArrayList<GmTextureRegion> taskRegionList = new ArrayList<GmTextureRegion>();
		texture = res.get("menu_tasknonf", GmTexture.class);
		region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		taskRegionList.add(region);
		texture = res.get("menu_taskf", GmTexture.class);
		region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		taskRegionList.add(region);
		mTaskTipn.action(FrameByFrame.$(0f, 0.35f, true, taskRegionList));
		mTaskTipn.setTouchable(false);
		mBottomMenu.addActor(mTaskTipn);

		offsetX += imgActor.getViewportWidth();
		
		//公会(union)
		texture = res.get("menu_unionnonf", GmTexture.class);
		region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		imgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "union", 
					new Rectangle(offsetX, btnPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		imgActor.setClickListener(menuClick);
		mBottomMenu.addActor(imgActor);
		offsetX += imgActor.getViewportWidth();
		
		//排行榜(排名ranking)
		texture = res.get("menu_rankingnonf", GmTexture.class);
		region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		imgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "ranking", 
					new Rectangle(offsetX, btnPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		imgActor.setClickListener(menuClick);
		mBottomMenu.addActor(imgActor);
		offsetX += imgActor.getViewportWidth();
		
		//战斗（action）
		texture = res.get("menu_actionnonf", GmTexture.class);
		region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		imgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "action", 
					new Rectangle(offsetX, btnPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		imgActor.setClickListener(menuClick);
		mBottomMenu.addActor(imgActor);
		offsetX += imgActor.getViewportWidth();
		
		//军火(treasure)
		texture = res.get("menu_treasurenonf", GmTexture.class);
		region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		imgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "treasure",  
				new Rectangle(offsetX, btnPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		imgActor.setClickListener(menuClick);
		mBottomMenu.addActor(imgActor);
		offsetX += imgActor.getViewportWidth();
		
		//城市(city)
		texture = res.get("menu_citynonf", GmTexture.class);
		region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		imgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "mycity", 
						new Rectangle(offsetX, btnPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		imgActor.setClickListener(menuClick);
		mBottomMenu.addActor(imgActor);
		offsetX += imgActor.getViewportWidth();
		
		//邮件(mail)
		texture = res.get("menu_mailnonf", GmTexture.class);
		region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		imgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "mail", 
						new Rectangle(offsetX, btnPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		imgActor.setClickListener(menuClick);
		mBottomMenu.addActor(imgActor);
		// The mail badge alternates the plain and received images every 0.3 seconds over the mail
		// button.
		mMailRcvn = new ImageActor(mBottomMenu, (GmTextureRegion)null, Scaling.stretch, "mailRcvAct",
						       new Rectangle(offsetX, btnPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		ArrayList<GmTextureRegion> mailRegionList = new ArrayList<GmTextureRegion>();
		texture = res.get("menu_mailnonf", GmTexture.class);
		region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		mailRegionList.add(region);
		texture = res.get("menu_mailrcvn", GmTexture.class);
		region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		mailRegionList.add(region);
		mMailRcvn.action(FrameByFrame.$(0f, 0.3f, true, mailRegionList));
		mMailRcvn.setTouchable(false);
		mBottomMenu.addActor(mMailRcvn);
		offsetX += imgActor.getViewportWidth();

		//商铺(shop)
		texture = res.get("menu_shopnonf", GmTexture.class);
		region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		imgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "shop", 
						new Rectangle(offsetX, btnPosY, texture.getWidth() * scale, texture.getHeight() * scale));
		imgActor.setClickListener(menuClick);
		mBottomMenu.addActor(imgActor);

		
		//系统（system）
		GmTexture vTexture = res.get("menu_sysnonf", GmTexture.class);
		// The system button sits at the right edge directly above the toggle.
		float vOffsetX = screenWidth - vTexture.getWidth() * scale;
		float vOffsetY = screenHeight - (menu_open.getHeight() + vTexture.getHeight()) * scale;
		region = new GmTextureRegion(vTexture, 0, 0, vTexture.getWidth(), vTexture.getHeight());
		ImageActor vImgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "system", 
				new Rectangle(vOffsetX, vOffsetY, vTexture.getWidth() * scale, vTexture.getHeight() * scale));
		vImgActor.setClickListener(menuClick);
		mBottomMenu.addActor(vImgActor);

		//多人副本界面(transcript), stacked upward by the shop button height
		vTexture = res.get("menu_transcript", GmTexture.class);
		vOffsetY = vOffsetY - imgActor.getViewportHeight();
		region = new GmTextureRegion(vTexture, 0, 0, vTexture.getWidth(), vTexture.getHeight());
		vImgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "transcript", 
				new Rectangle(vOffsetX, vOffsetY, vTexture.getWidth() * scale, vTexture.getHeight() * scale));
		vImgActor.setClickListener(menuClick);
		mBottomMenu.addActor(vImgActor);

		//制造装备(makeequipment)
		vTexture = res.get("menu_makeeqt", GmTexture.class);
		// Makeequipment goes one shop-button height above transcript.
		vOffsetY = vOffsetY - imgActor.getViewportHeight();
		region = new GmTextureRegion(vTexture, 0, 0, vTexture.getWidth(), vTexture.getHeight());
		vImgActor = new ImageActor(mBottomMenu, region, Scaling.stretch, "makeequipment", 
				new Rectangle(vOffsetX, vOffsetY, vTexture.getWidth() * scale, vTexture.getHeight() * scale));
		vImgActor.setClickListener(menuClick);
		mBottomMenu.addActor(vImgActor);
	}
	
	/**
	 * Flips the menu state, shows or hides the whole bottom menu stage and swaps the toggle image;
	 * render and touchDown both skip the menu while it is hidden.
	 */
	public class OpenCloseClick implements ClickListener{
 
		public void click(Actor actor) {
			isBottomMenuOpen = !isBottomMenuOpen;
			ImageActor image = (ImageActor)mMenuOpenClose.findActor("openclose");
			AssetManager res = TextureRes.instance().getAssetManager();
			GmTexture texture = null;
			if (isBottomMenuOpen){
				mBottomMenu.setVisible(true);
				texture = res.get("menu_close", GmTexture.class);
			} else {
				mBottomMenu.setVisible(false);
				texture = res.get("menu_open", GmTexture.class);
			}
			
			GmTextureRegion region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
			if (image != null){
				image.setImgRegionSrc(region);
			}
		}
	}
	
	/**
	 * The toggle lives in its own stage in the bottom-right corner so it stays drawn and clickable
	 * while the bottom menu is hidden.
	 */
	protected void initMenuOpenClose(){
		AssetManager res = TextureRes.instance().getAssetManager();
		float screenWidth = GmEnter.graphics.getWidth();
		float screenHeight = GmEnter.graphics.getHeight();
		float scale = Resource.SCALE;
		if (scale > 1){
			scale = 1;
		}
		
		OpenCloseClick openClick = new OpenCloseClick();
		
		GmTexture texture = res.get("menu_close", GmTexture.class);
		float offsetX = screenWidth - texture.getWidth() * scale;
		float offsetY = screenHeight - texture.getHeight() * scale;
		float width = texture.getWidth() * scale;
		float height = texture.getHeight() * scale;
		
		mMenuOpenClose = new FrameStage("menuopenclose", new Rectangle(offsetX, offsetY, width, height));
		
		GmTextureRegion region = new GmTextureRegion(texture,0,0,texture.getWidth(), texture.getHeight());
		ImageActor imgActor = new ImageActor(mMenuOpenClose, region, Scaling.stretch, "openclose", new Rectangle(offsetX, offsetY, width, height));
		
		imgActor.setClickListener(openClick);
		mMenuOpenClose.addActor(imgActor);

	}
	
	/**
	 * A chat strip half the screen wide and 30 pixels high sits 5 pixels from the left just above
	 * the bottom menu, hidden until updateWorldChat first shows it.
	 */
	protected void initChatInfo(){
		TextActor textActor;
		int fontSize = 16;

		float scale = Resource.SCALE;
		if (scale > 1){
			scale = 1;
		}
		
		if( scale < 1 )
        {
        	fontSize = 14;
        }
		
		float screenWidth = GmEnter.graphics.getWidth();
		float screenHeight = GmEnter.graphics.getHeight();
		float width = screenWidth*0.5f;
		float height = 30;
		float posX = 5;
		// For example a 480-pixel screen and a 64-pixel menu put the strip at y 386.
		float posY = screenHeight - mBottomMenu.getViewportHeight() - height;
		
		mChatInfo = new FrameStage("citychatinfo", new Rectangle(posX, posY, width, height));

		textActor = new TextActor(mChatInfo, "chatinfo", "", 1, fontSize, 0xFFFFFFFF, new Rectangle(posX, posY, width, height));
		textActor.setTextPaddingLeftTop(10, 0);
		textActor.setBackgroundColor(0x64000000, true);
		textActor.setTouchable(false);
		textActor.setVisible(false);
		mChatInfo.addActor(textActor);
	}
	
	/**
	 * Fills the vertical space between the coordinate label and the bottom menu, less 10-pixel
	 * margins, at 30% of the screen width (40% on scaled-down screens) against the right edge; the
	 * queue copies are loaded here so the first refresh has data.
	 */
	protected void initDelayTaskInfo(){
		float scale = Resource.SCALE;
		if (scale > 1){
			scale = 1;
		}
		
		float screenWidth = GmEnter.graphics.getWidth();
		// For example a menu at y 400 and a label ending at y 90 give a height of 300.
		float height = mBottomMenu.getViewportY() - mCityCoordInfo.getViewportY() - mCityCoordInfo.getViewportHeight() - 10;
		float width = screenWidth*0.3f;
		if (scale < 1){
			width = screenWidth*0.4f;
		}
		float posX = screenWidth-width;
		float posY = mCityCoordInfo.getViewportY() + mCityCoordInfo.getViewportHeight() + 10;
		mDelayTaskInfo = new FrameStage("citydelaytask", new Rectangle(posX, posY, width, height));
		updateUpgradeQueue();
		updateTrainedSldQueue();
		updateMiliActionQueue();
		updateAlMiliActionQueue();
		updateRedAlertQueue();
	}
	
	/**
	 * A left column from 10 pixels below the portrait down to 10 pixels above the chat strip, 30%
	 * of the screen wide, for alert rows written by miliActionsInfoShow.
	 */
	protected void initRedAlertStage(){
		float screenWidth = GmEnter.graphics.getWidth();
		
		float height = mChatInfo.getViewportY() - mRoleFace.getViewportY() - mRoleFace.getViewportHeight() - 10;
		float width = screenWidth*0.3f;
		float posX = 5;
		float posY = mRoleFace.getViewportY() + mRoleFace.getViewportHeight() + 10;
		
		mRedAlertStage = new FrameStage("attackredalert", new Rectangle(posX, posY, width, height));
		updateMiliActionQueue();
		updateAlMiliActionQueue();
		updateRedAlertQueue();
	}
	
	/**
	 * Returns the existing row with this index or creates one stacked at child count times 25
	 * pixels, but only if it fits; a null result tells callers to stop. A 100-pixel stage holds
	 * rows at 0, 25, 50 and 75, and a fifth would end at 125 and is refused.
	 */
	protected TextActor getItemRedAlert(int index){
		TextActor textActor;
		String name = "redalert" + index;
		textActor = (TextActor)mRedAlertStage.findActor(name);
		float height = 25;
		float posX = mRedAlertStage.getViewportX();
		float posY = mRedAlertStage.getViewportY();
		
		float width = mRedAlertStage.getViewportWidth();
		float maxHeight = mRedAlertStage.getViewportY() + mRedAlertStage.getViewportHeight();
		posY += mRedAlertStage.getChildCount()*height;
		if (textActor == null){
			if (posY + height <= maxHeight){
				textActor = new TextActor(mRedAlertStage, name, " ", 1, 16, 0xFFFF0000, new Rectangle(posX, posY, width, height));
				textActor.setTextPaddingLeftTop(10, 0);
				textActor.setBackgroundColor(0x64000000, true);
				textActor.setTouchable(false);
				mRedAlertStage.addActor(textActor);
			}
		}
		return textActor;
	}
	
	/**
	 * Shows or hides up to count rows from start, stopping at the number of rows that exist.
	 */
	protected void redAlertShow(int start, int count, boolean isShow){
		int size = mRedAlertStage.getChildCount();
		TextActor textActor;
		for( int i = start; (i < size) && ((i-start) < count); i++ ){
			textActor = (TextActor)mRedAlertStage.getChildActor(i);
			textActor.setVisible(isShow);
		}
	}
	
	/**
	 * Same lazy row creation as getItemRedAlert but in the countdown column; the initial text is
	 * replaced by queueInfoShow before the row is shown.
	 */
	protected TextActor getItemTask(int index){
		TextActor textActor;
		String name = "delaytask" + index;
		textActor = (TextActor)mDelayTaskInfo.findActor(name);
		float height = 25;
		float posX = mDelayTaskInfo.getViewportX();
		float posY = mDelayTaskInfo.getViewportY();
		
		float width = mDelayTaskInfo.getViewportWidth();
		float maxHeight = mDelayTaskInfo.getViewportY() + mDelayTaskInfo.getViewportHeight();
		posY += mDelayTaskInfo.getChildCount()*height;
		if (textActor == null){
			if (posY + height <= maxHeight){
				textActor = new TextActor(mDelayTaskInfo, name, "test我们的家乡啊 ", 1, 16, 0xFFFFFFFF, new Rectangle(posX, posY, width, height));
				textActor.setTextPaddingLeftTop(10, 0);
				textActor.setBackgroundColor(0x64000000, true);
				textActor.setTouchable(false);
				mDelayTaskInfo.addActor(textActor);
			}
		}
		return textActor;
	}
	
	/**
	 * Shows or hides up to count rows from start, bounded by the rows that exist; queueInfoShow
	 * uses it to hide rows left over from longer lists.
	 */
	protected void delaytaskShow(int start, int count, boolean isShow){
		int size = mDelayTaskInfo.getChildCount();
		TextActor textActor;
		for( int i = start; (i < size) && ((i-start) < count); i++ ){
			textActor = (TextActor)mDelayTaskInfo.getChildActor(i);
			textActor.setVisible(isShow);
		}

	}
	
	/**
	 * Adds looping map decorations in map coordinates: a waterfall and two pairs of walkers, each
	 * pair covering the same path in opposite directions.
	 */
	protected void initAnimation(){
		int WATERFALL_WIDTH;
		int WATERFALL_HEIGHT;
		int WATERFALL_FRAMECOUNT;
		
		WATERFALL_FRAMECOUNT = 5;
		WATERFALL_WIDTH = 168;
		WATERFALL_HEIGHT = 118;
		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("f_waterfall", GmTexture.class);
		
		//water fall
		ImageActor imgActor = new ImageActor(mCityMap, (GmTextureRegion)null, Scaling.stretch, "waterfall", 
				new Rectangle(1188,46, WATERFALL_WIDTH, WATERFALL_HEIGHT));
		
		ArrayList<GmTextureRegion> regionList = new ArrayList<GmTextureRegion>();
		GmTextureRegion region;
		// Five frames come from a sheet of 168x118 cells, three in the top row and two in the
		// second; for example frame 4 is cut at (168, 118).
		for (int i=0; i<WATERFALL_FRAMECOUNT; i++){
			if (i < 3){
				region = new GmTextureRegion(texture, i*WATERFALL_WIDTH, 0, WATERFALL_WIDTH, WATERFALL_HEIGHT);
				regionList.add(region);
			} else {
				region = new GmTextureRegion(texture, (i-3)*WATERFALL_WIDTH, WATERFALL_HEIGHT, WATERFALL_WIDTH, WATERFALL_HEIGHT);
				regionList.add(region);
			}
		}
		imgActor.action(FrameByFrame.$(0f, 0.2f, true, regionList));
		mCityMap.addActor(imgActor);
		
		ArrayList<Action> actions = new ArrayList<Action>();
		//geezerbottom
		texture = res.get("f_geezerbottom", GmTexture.class);
		imgActor = new ImageActor(mCityMap, (GmTextureRegion)null, Scaling.stretch, "geezerbt", 
				new Rectangle(607,633,41,45));
		
		regionList.clear();
		// Four frames come from 41x45 cells: three from the top row, then the first cell of the
		// second row.
		for (int i=0; i<4; i++){
			if (i < 3){
				region = new GmTextureRegion(texture, 41*i, 0, 41, 45);
				regionList.add(region);
			} else {
				region = new GmTextureRegion(texture, 41*(i-3), 45, 41, 45);
				regionList.add(region);
			}
		}
		// The walker moves by (643, -318), hides, jumps back by the opposite offset and shows
		// again after a 70 delay; SeqRepeat with -1 replays this sequence.
		actions.add(MoveBy.$(643, -318, 0, 70));
		actions.add(Visibility.$(0f, false));
		actions.add(MoveBy.$(-643, 318, 0, 0));
		actions.add(Delay.$(Visibility.$(0f, true), 70));
		imgActor.action(FrameByFrame.$(0f, 0.5f, true, regionList));
		imgActor.action(SeqRepeat.$(-1, 0, actions));
		imgActor.setTouchable(false);
		mCityMap.addActor(imgActor);
		
		//geezertop
		texture = res.get("f_geezertop", GmTexture.class);
		// Starts at (1250, 315), which is (607 + 643, 633 - 318), the bottom walker's end point,
		// hidden and with its delay first, so it walks back while the other waits.
		imgActor = new ImageActor(mCityMap, (GmTextureRegion)null, Scaling.stretch, "geezertop", 
				new Rectangle(1250,315,41,45));
		
		regionList.clear();
		actions.clear();
		for (int i=0; i<4; i++){
			if (i < 3){
				region = new GmTextureRegion(texture, 41*i, 0, 41, 45);
				regionList.add(region);
			} else {
				region = new GmTextureRegion(texture, 41*(i-3), 45, 41, 45);
				regionList.add(region);
			}
		}
		actions.add(Delay.$(Visibility.$(0f, true), 70));
		actions.add(MoveBy.$(-643, 318, 0, 70));
		actions.add(Visibility.$(0f, false));
		actions.add(MoveBy.$(643, -318, 0, 0));
		imgActor.action(FrameByFrame.$(0f, 0.5f, true, regionList));
		imgActor.action(SeqRepeat.$(-1, 0, actions));
		imgActor.setTouchable(false);
		imgActor.setVisible(false);
		mCityMap.addActor(imgActor);
		
		//soliderleft
		texture = res.get("f_soliderleft", GmTexture.class);
		// Same pattern as the first pair, here over (385, 191); the partner starts at (423 + 385,
		// 355 + 191) = (808, 546).
		imgActor = new ImageActor(mCityMap, (GmTextureRegion)null, Scaling.stretch, "soliderleft", 
				new Rectangle(423,355,41,45));
		
		regionList.clear();
		actions.clear();
		for (int i=0; i<4; i++){
			if (i < 3){
				region = new GmTextureRegion(texture, 41*i, 0, 41, 45);
				regionList.add(region);
			} else {
				region = new GmTextureRegion(texture, 41*(i-3), 45, 41, 45);
				regionList.add(region);
			}
		}
		actions.add(MoveBy.$(385, 191, 0, 70));
		actions.add(Visibility.$(0f, false));
		actions.add(MoveBy.$(-385, -191, 0, 0));
		actions.add(Delay.$(Visibility.$(0f, true), 70));
		imgActor.action(FrameByFrame.$(0f, 0.5f, true, regionList));
		imgActor.action(SeqRepeat.$(-1, 0, actions));
		imgActor.setTouchable(false);
		mCityMap.addActor(imgActor);
		
		//soldierright
		texture = res.get("f_soldierright", GmTexture.class);
		imgActor = new ImageActor(mCityMap, (GmTextureRegion)null, Scaling.stretch, "soldierright", 
				new Rectangle(808,546,41,45));
		
		regionList.clear();
		actions.clear();
		for (int i=0; i<4; i++){
			if (i < 3){
				region = new GmTextureRegion(texture, 41*i, 0, 41, 45);
				regionList.add(region);
			} else {
				region = new GmTextureRegion(texture, 41*(i-3), 45, 41, 45);
				regionList.add(region);
			}
		}
		actions.add(Delay.$(Visibility.$(0f, true), 70));
		actions.add(MoveBy.$(-385, -191, 0, 70));
		actions.add(Visibility.$(0f, false));
		actions.add(MoveBy.$(385, 191, 0, 0));
		imgActor.action(FrameByFrame.$(0f, 0.5f, true, regionList));
		imgActor.action(SeqRepeat.$(-1, 0, actions));
		imgActor.setTouchable(false);
		imgActor.setVisible(false);
		mCityMap.addActor(imgActor);
	}
	
	/**
	 * Sets a slot's image and name tag from a building type code. Type 3 also adds stove and smoke
	 * animations offset from the slot and scaled like it; types 15 and 16 get an image without a
	 * name, type 0 a name without an image, and codes not listed leave the image as it was with an
	 * empty name.
	 */
	protected void buildStructure(int buildingSeq, int buildingType){
		if (mCityMap != null){
			AssetManager res = TextureRes.instance().getAssetManager();
			GameText gameText = ConfigRes.instance().getGameText(false);
			ImageActor buildingActor = (ImageActor)mCityMap.findActor("building" + buildingSeq);
			ImageActor buildingName = (ImageActor)mCityMap.findActor("buildingname" + buildingSeq);
			GmTexture nameTexture = res.get("buildingtag", GmTexture.class);
			float posX = buildingActor.getViewportX();
			float posY = buildingActor.getViewportY();
			// The slot's current viewport scale is copied onto the added animations so they match
			// a scaled slot.
			float scaleX = buildingActor.getViewportScaleX();
			float scaleY = buildingActor.getViewportScaleY();
			
			if (buildingActor != null){
				GmTexture texture;
				int width;
				int height;
				GmTextureRegion region;
				String strName = "";
				if(13 == buildingType){
					texture = res.get("barracks", GmTexture.class);
					width = texture.getWidth();
					height = texture.getHeight();
					region = new GmTextureRegion(texture, 0, 0, width, height);
					buildingActor.setImgRegionSrc(region);
					strName = gameText.get("barracks");
				} else if (4 == buildingType){
					texture = res.get("farmland", GmTexture.class);
					width = texture.getWidth();
					height = texture.getHeight();
					region = new GmTextureRegion(texture, 0, 0, width, height);
					buildingActor.setImgRegionSrc(region);
					strName = gameText.get("farmland");
				} else if (5 == buildingType){
					texture = res.get("dwellings", GmTexture.class);
					width = texture.getWidth();
					height = texture.getHeight();
					region = new GmTextureRegion(texture, 0, 0, width, height);
					buildingActor.setImgRegionSrc(region);
					strName = gameText.get("residence");
				} else if (6 == buildingType){
					texture = res.get("storage", GmTexture.class);
					width = texture.getWidth();
					height = texture.getHeight();
					region = new GmTextureRegion(texture, 0, 0, width, height);
					buildingActor.setImgRegionSrc(region);
					strName = gameText.get("depot");
				} else if (7 == buildingType){
					texture = res.get("cellarage", GmTexture.class);
					width = texture.getWidth();
					height = texture.getHeight();
					region = new GmTextureRegion(texture, 0, 0, width, height);
					buildingActor.setImgRegionSrc(region);
					strName = gameText.get("cellarage");
				} else if (8 == buildingType){
					texture = res.get("market", GmTexture.class);
					width = texture.getWidth();
					height = texture.getHeight();
					region = new GmTextureRegion(texture, 0, 0, width, height);
					buildingActor.setImgRegionSrc(region);
					strName = gameText.get("market");
				} else if (9 == buildingType){
					texture = res.get("aocl", GmTexture.class);
					width = texture.getWidth();
					height = texture.getHeight();
					region = new GmTextureRegion(texture, 0, 0, width, height);
					buildingActor.setImgRegionSrc(region);
					strName = gameText.get("college");
				} else if (12 == buildingType){
					texture = res.get("hiddendoor", GmTexture.class);
					width = texture.getWidth();
					height = texture.getHeight();
					region = new GmTextureRegion(texture, 0, 0, width, height);
					buildingActor.setImgRegionSrc(region);
					strName = gameText.get("hiddendoor");
				} else if (1 == buildingType){
					texture = res.get("timbermill", GmTexture.class);
					width = texture.getWidth();
					height = texture.getHeight();
					region = new GmTextureRegion(texture, 0, 0, width, height);
					buildingActor.setImgRegionSrc(region);
					strName = gameText.get("timbermill");
				} else if (2 == buildingType){
					texture = res.get("quarry", GmTexture.class);
					width = texture.getWidth();
					height = texture.getHeight();
					region = new GmTextureRegion(texture, 0, 0, width, height);
					buildingActor.setImgRegionSrc(region);
					strName = gameText.get("quarry");
				} else if (3 == buildingType){
					texture = res.get("smeltery", GmTexture.class);
					width = texture.getWidth();
					height = texture.getHeight();
					region = new GmTextureRegion(texture, 0, 0, width, height);
					buildingActor.setImgRegionSrc(region);
					
					ArrayList<GmTextureRegion> regionList = new ArrayList<GmTextureRegion>();
					// The stove is placed at (147, 89) from the slot's corner and the smoke at
					// (105, -58).
					float tmpX = posX+147;
					float tmpY = posY+89;
					texture = res.get("f_stove", GmTexture.class);
					
					ImageActor animImageActor = new ImageActor(mCityMap, (GmTextureRegion)null, Scaling.stretch, "f_stove", 
							new Rectangle(tmpX,tmpY, 90, 64));
					// Six frames from 90x64 cells: indices 0-1 and 2-3 cut the same two top-row
					// cells, and 4-5 the second row, so the top pair plays twice per cycle.
					for (int i=0; i<6; i++){
						if (i < 2){
							region = new GmTextureRegion(texture, i*90, 0, 90, 64);
							regionList.add(region);
						} else if (i < 4){
							region = new GmTextureRegion(texture, (i-2)*90, 0, 90, 64);
							regionList.add(region);
						} else {
							region = new GmTextureRegion(texture, (i-4)*90, 64, 90, 64);
							regionList.add(region);
						}
					}
					animImageActor.viewportScaleto(scaleX, scaleY);
					animImageActor.action(FrameByFrame.$(0f, 0.2f, true, regionList));
					animImageActor.setTouchable(false);
					mCityMap.addActor(animImageActor);
					
					tmpX = posX+105;
					tmpY = posY-58;
					texture = res.get("f_smoke", GmTexture.class);
					regionList.clear();
					animImageActor = new ImageActor(mCityMap, (GmTextureRegion)null, Scaling.stretch, "f_smoke", 
							new Rectangle(tmpX,tmpY, 153, 153));
					animImageActor.viewportScaleto(scaleX, scaleY);
					// Four smoke frames from a 2x2 grid of 153x153 cells, advancing every 0.4
					// seconds.
					for (int i=0; i<4; i++){
						if (i < 2){
							region = new GmTextureRegion(texture, i*153, 0, 153, 153);
							regionList.add(region);
						} else {
							region = new GmTextureRegion(texture, (i-2)*153, 153, 153, 153);
							regionList.add(region);
						}
					}
					animImageActor.action(FrameByFrame.$(0f, 0.4f, true, regionList));
					animImageActor.setTouchable(false);
					mCityMap.addActor(animImageActor);
					strName = gameText.get("smeltery");
				} else if (16 == buildingType){
					texture = res.get("trap", GmTexture.class);
					width = texture.getWidth();
					height = texture.getHeight();
					region = new GmTextureRegion(texture, 0, 0, width, height);
					buildingActor.setImgRegionSrc(region);
				} else if (15 == buildingType){
					texture = res.get("arrowtower", GmTexture.class);
					width = texture.getWidth();
					height = texture.getHeight();
					region = new GmTextureRegion(texture, 0, 0, width, height);
					buildingActor.setImgRegionSrc(region);
				} else if (buildingType == 0){
					strName = gameText.get("mansion");
				}
				
				//Add Building Names
				if (buildingName != null){	
					width = nameTexture.getWidth();
					height = nameTexture.getHeight();
					region = new GmTextureRegion(nameTexture, 0, 0, width, height);
					buildingName.setImgRegionSrc(region);
					buildingName.setText(strName);
				}
			}
		}
	}
	
	/**
	 * Redraws one building after a change, using the same slot and city-type rules as
	 * initBuildings; an unknown id does nothing.
	 */
	protected void updateBuild(long buildingId){
		City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
		City.GmBuilding building = cityInfo.findBuildingById(buildingId);
		if (building != null){
			City.BuildLocation location = mBuildLocation.get(building.mBuildSeq);
			location.mBuildingId = building.mBuildingId;
			if ((7 == cityInfo.mType && location.mMainBuildingTypes.size > 0) ||
				(8 == cityInfo.mType && location.mSubBuildingTypes.size > 0)){
				buildStructure(building.mBuildSeq, building.mBuildingType);
				addCountByBuilding(building.mBuildingType);
			}
		}
	}
	
	/**
	 * Pairs with pushEvent(6): the id stored here is what run passes to updateBuild.
	 */
	public void setBuilding(long buildingId){
		mCurBuildingId = buildingId;
	}
	
	/**
	 * Writes red alert rows: own attacks (skipping explore, dispatch and mission), union actions
	 * except reinforcements, incoming attacks and attacks on union cities, then hides unused rows.
	 * Remaining time is duration minus elapsed milliseconds, so the queue's start times must share
	 * the System.nanoTime millisecond base; starting at 10,000 with duration 60,000 at 40,000
	 * leaves 30,000, shown as formatTime(30).
	 */
	protected void miliActionsInfoShow(){
		int index = 0;
		GameText gameText = ConfigRes.instance().getGameText(false);
		long curTime = System.nanoTime() / 1000000;
		TextActor textActor;
		String typeName ="";
		String eventName="";
		String info;

		if (mMilitaryActions.size() > 0){
			for (int i = 0; i < mMilitaryActions.size(); i++){
				GmDelayEvent.GmMilitaryAction militaryAction = mMilitaryActions.get(i);
				if ((GmDelayEvent.MiliActionType.MILIACTION_EXPLORE != militaryAction.mActionType) &&
						GmDelayEvent.MiliActionType.MILIACTION_DISPATCH != militaryAction.mActionType &&
						GmDelayEvent.MiliActionType.MILIACTION_MISSION != militaryAction.mActionType){
					
					if (GmDelayEvent.MiliActionType.MILIACTION_ATTACK == militaryAction.mActionType){
						eventName = gameText.get("attack");
						// Destinations of type 7 or 9 are labelled with the owner's name, other
						// types with the wild tile name for that type.
						if (7 == militaryAction.mDestType||
								9 == militaryAction.mDestType){
							typeName = militaryAction.mOwnerName;
						} else {
							typeName = GameTypeName.getWildName(militaryAction.mDestType);
						}
					}
					long offTime = (militaryAction.mDuration - curTime + militaryAction.mStartTime);
					if (offTime > 0){
						String strTime = GmTools.formatTime(offTime/1000);
						info = eventName + typeName + "  " + strTime;
					} else {
						// Expired outgoing actions stay listed with a zero countdown; only
						// incoming alerts are removed when they expire.
						info = eventName + typeName + "  " + "00:00:00";
					}
					textActor = getItemRedAlert(index);
					if (textActor != null){
						textActor.setTextColor(0xFFFF0000);
						textActor.setText(info);
						textActor.setVisible(true);
		                     index++;
					} else {
						// Once the column is full the remaining entries of this list are skipped,
						// but later lists still try and get null as well.
						break;
					}
				}
			}
		}
		
		if (mAlMilitaryActions.size() > 0){
			String tmpAlName = gameText.get("alliance");
			for (int i = 0; i < mAlMilitaryActions.size(); i++){
				GmDelayEvent.GmUnionMilitaryAction militaryAction = mAlMilitaryActions.get(i);
				
				if (GmDelayEvent.MiliActionType.MILIACTION_UNION_REINFORCE != militaryAction.mActionType){
					if (GmDelayEvent.MiliActionType.MILIACTION_UNION_ATTACK == militaryAction.mActionType){
						eventName = gameText.get("attack");
						if (0 != militaryAction.mDestUnionId){
							typeName = militaryAction.mDestUnionName;
						} else {
							typeName = militaryAction.mDestPosName;
						}
					}
					long offTime = (militaryAction.mDuration - curTime + militaryAction.mStartTime);
					if (offTime > 0){
						String strTime = GmTools.formatTime(offTime/1000);
						info = tmpAlName + eventName + typeName + "  " + strTime;
					} else {
						info = tmpAlName + eventName + typeName + "  " + "00:00:00";
					}
					textActor = getItemRedAlert(index);
					if (textActor != null){
						textActor.setTextColor(0xFFFF0000);
						textActor.setText(info);
						textActor.setVisible(true);
		                     index++;
					} else {
						break;
					}
				}				
			}
		}
		
		if (mRedAlerts.size() > 0){
			eventName = gameText.get("beattacked");
			for (int i = 0; i < mRedAlerts.size(); i++){
				GmDelayEvent.GmRedAlert redAlert = mRedAlerts.get(i);
				long offTime = (redAlert.mDuration - curTime + redAlert.mStartTime);
				if (offTime > 0){
					int tileType = redAlert.mAtkTile.mType;
					if (7 == tileType || 8 == tileType){
						typeName = redAlert.mAtkTile.mCityName;
					} else {
						typeName = GameTypeName.getWildName(tileType);
					}
					String strTime = GmTools.formatTime(offTime/1000);
					info = typeName + eventName + "  " + strTime;
					textActor = getItemRedAlert(index);
					if (textActor != null){
						textActor.setTextColor(0xFFFF0000);
						textActor.setText(info);
						textActor.setVisible(true);
		                     index++;
					} else {
						break;
					}
				} else {
					// The expired alert is dropped from the local copy and the index stepped back
					// so the element that moved into its place is not skipped.
					mRedAlerts.remove(i);
					i--;
				}
			}
		}
		
		if (mUnionRedAlerts.size() > 0){
			eventName = gameText.get("beattacked");
			for (int i = 0; i < mUnionRedAlerts.size(); i++){
				GmDelayEvent.GmUnionRedAlert unionRedAlert = mUnionRedAlerts.get(i);
				long offTime = (unionRedAlert.mDuration - curTime + unionRedAlert.mStartTime);
				if (offTime > 0){
					typeName = unionRedAlert.mCityName;
					String strTime = GmTools.formatTime(offTime/1000);
					info = typeName + eventName + "  " + strTime;
					textActor = getItemRedAlert(index);
					if (textActor != null){
						textActor.setTextColor(0xFFFF0000);
						textActor.setText(info);
						textActor.setVisible(true);
		                     index++;
					} else {
						break;
					}
				} else {
					mUnionRedAlerts.remove(i);
					i--;
				}
			}
		}
		
		// Rows beyond those written this pass are hidden rather than removed, so they can be
		// reused.
		int unUsedCount = mRedAlertStage.getChildCount() - index;
		if (unUsedCount > 0){
			redAlertShow(index, unUsedCount, false);
		}
	}
	
	/**
	 * Each badge shows only when its flag is set and the guide is finished, so no badge appears
	 * during the guide.
	 */
	protected void showRcvNewInfo()
	{
          Player.GmPlayer play = GmCenter.instance().getPlayer();
          boolean isGuideFinish = play.mGuideFinish;
		if (Resource.NEWCHATINFO && isGuideFinish){
			mChatRcvn.setVisible(true);
		} else {
			mChatRcvn.setVisible(false);
		}
		
		boolean newMailCome = MailActivity.newMailCome;
		if (newMailCome && isGuideFinish){
			mMailRcvn.setVisible(true);
		} else {
			mMailRcvn.setVisible(false);
		}
		if (Resource.TASKFINISH && isGuideFinish){
			mTaskTipn.setVisible(true);
		} else {
			mTaskTipn.setVisible(false);
		}
		if (Resource.CANUPPEER && isGuideFinish){
			mPeerTipn.setVisible(true);
		} else {
			mPeerTipn.setVisible(false);
		}
	}
	
	/**
	 * Writes the countdown column every refresh: upgrades and troop training in white, then
	 * outgoing attacks, union actions and incoming attacks in red, and hides unused rows. It also
	 * adds the time-manage button when the upgrade or training queue has entries and removes it
	 * once both are empty.
	 */
	protected void queueInfoShow(){//队列显示区
		int index = 0;
		long curTime;
		GameText gameText = ConfigRes.instance().getGameText(false);
		curTime = System.nanoTime() / 1000000;
		TextActor textActor;
		String typeName = "";
		String eventName = "";
		String info;
		
		int fontSize = 16;
	
		float scale = Resource.SCALE;
		if (scale > 1){
			scale = 1;
		}
		
		if( scale < 1 )
        {
        	fontSize = 14;
        }
		

		AssetManager res = TextureRes.instance().getAssetManager();
		GmTexture texture = res.get("time_manage", GmTexture.class);
		ImageActor timeManageBtn = (ImageActor)mExtraStage.findActor("timeManageBtn");
		GmTextureRegion region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		// The button is added to mExtraStage at the right edge, level with the top of the
		// countdown column.
		if (timeManageBtn == null){			
			if ((mUpgradedTimes.size() > 0) || (mTrainedSoldiers.getCount() > 0))
			{
				float screenWidth = GmEnter.graphics.getWidth();
				float posX = screenWidth - texture.getWidth() * scale;
				float posY = mDelayTaskInfo.getViewportY();
				timeManageBtn = new ImageActor(mExtraStage, region, Scaling.stretch, "timeManageBtn", 
							      new Rectangle(posX, posY, texture.getWidth() * scale, texture.getHeight() * scale));
				TimeManageClick timeManageClick = new TimeManageClick();
				timeManageBtn.setClickListener(timeManageClick);
				mExtraStage.addActor(timeManageBtn);
			}
		}
		else
		{
			if ((mUpgradedTimes.size() <= 0) && (mTrainedSoldiers.getCount() <= 0))
			{
				timeManageBtn.remove();
			}
		}
		
		if (mUpgradedTimes.size() > 0){
			eventName = gameText.get("upgrade");
			for (int i = 0; i < mUpgradedTimes.size(); i++){
				GmDelayEvent.GmUpgradedTime upgradedTime = mUpgradedTimes.get(i);
				// Upgrades are named by their kind: building, formation or technology lookup on
				// the specific type.
				if (GmDelayEvent.UpgradedType.UPTYPE_BUILDING == upgradedTime.mUpgradeType){
					typeName = GameTypeName.getBuildingName(upgradedTime.mSpecificType);
				} else if (GmDelayEvent.UpgradedType.UPTYPE_BATTLEARRAY == upgradedTime.mUpgradeType){
					typeName = GameTypeName.getZhenfaName(upgradedTime.mSpecificType);
				} else if (GmDelayEvent.UpgradedType.UPTYPE_TECH == upgradedTime.mUpgradeType){
					typeName = GameTypeName.getTechsName(upgradedTime.mSpecificType);
				}
				long offTime = (upgradedTime.mDuration - curTime + upgradedTime.mStartTime);
				if (offTime > 0){
					String strTime = GmTools.formatTime(offTime/1000);
					info = eventName + typeName + "  " + strTime;
				} else {
					info = eventName + typeName + "  " + "00:00:00";
				}
				textActor = getItemTask(index);
				if (textActor != null){
					textActor.setTextColor(0xFFFFFFFF);
					textActor.setTextSize(fontSize);
					textActor.setText(info);
					textActor.setVisible(true);
					index++;
				} else {
					break;
				}
			}
		}
		
		if (mTrainedSoldiers.getCount() > 0){
			eventName = gameText.get("train");
			for (int i = 0; i < mTrainedSoldiers.getCount(); i++){
				City.GmTimerSoldier soldier = mTrainedSoldiers.getByIndex(i);
				typeName = GameTypeName.getSoldierName(soldier.mSoldier.mType);
				// Training entries use mStartTimes and show the unit count after the name, e.g.
				// the train text, the soldier name, then 50 and the time.
				long offTime = (soldier.mDuration - curTime + soldier.mStartTimes);
				if (offTime > 0){
					String strTime = GmTools.formatTime(offTime/1000);
					info = eventName + typeName + soldier.mSoldier.mNumber + "  " + strTime;
				} else {
					info = eventName + typeName + soldier.mSoldier.mNumber + "  " + "00:00:00";
				}
				textActor = getItemTask(index);
				if (textActor != null){
					textActor.setTextColor(0xFFFFFFFF);
					textActor.setTextSize(fontSize);
					textActor.setText(info);
					textActor.setVisible(true);
					index++;
				} else {
					break;
				}
			}
		}
		
		if (mMilitaryActions.size() > 0){
			for (int i = 0; i < mMilitaryActions.size(); i++){
				GmDelayEvent.GmMilitaryAction militaryAction = mMilitaryActions.get(i);
				if ((GmDelayEvent.MiliActionType.MILIACTION_EXPLORE != militaryAction.mActionType) &&
						GmDelayEvent.MiliActionType.MILIACTION_DISPATCH != militaryAction.mActionType &&
						GmDelayEvent.MiliActionType.MILIACTION_MISSION != militaryAction.mActionType){
					
					if (GmDelayEvent.MiliActionType.MILIACTION_ATTACK == militaryAction.mActionType){
						eventName = gameText.get("attack");
						// Here the target is named by owner when that name is non-empty and by
						// destination name otherwise, unlike miliActionsInfoShow, which decides by
						// destination type.
						if (!militaryAction.mOwnerName.equals("")){
							typeName = militaryAction.mOwnerName;
						} else {
							typeName = militaryAction.mDestName;
						}
					}
					long offTime = (militaryAction.mDuration - curTime + militaryAction.mStartTime);
					if (offTime > 0){
						String strTime = GmTools.formatTime(offTime/1000);
						info = eventName + typeName + "  " + strTime;
					} else {
						info = eventName + typeName + "  " + "00:00:00";
					}
					textActor = getItemTask(index);
					if (textActor != null){
						textActor.setTextColor(0xFFFF0000);
						textActor.setTextSize(fontSize);
						textActor.setText(info);
						textActor.setVisible(true);
						index++;
					} else {
						break;
					}
				}
			}
		}
		
		if (mAlMilitaryActions.size() > 0){
			String tmpAlName = gameText.get("alliance");
			for (int i = 0; i < mAlMilitaryActions.size(); i++){
				GmDelayEvent.GmUnionMilitaryAction militaryAction = mAlMilitaryActions.get(i);
				
				if (GmDelayEvent.MiliActionType.MILIACTION_UNION_REINFORCE != militaryAction.mActionType){
					if (GmDelayEvent.MiliActionType.MILIACTION_UNION_ATTACK == militaryAction.mActionType){
						eventName = gameText.get("attack");
						if (0 != militaryAction.mDestUnionId){
							typeName = militaryAction.mDestUnionName;
						} else {
							typeName = militaryAction.mDestPosName;
						}
					}
					long offTime = (militaryAction.mDuration - curTime + militaryAction.mStartTime);
					if (offTime > 0){
						String strTime = GmTools.formatTime(offTime/1000);
						info = tmpAlName + eventName + typeName + "  " + strTime;
					} else {
						info = tmpAlName + eventName + typeName + "  " + "00:00:00";
					}
					textActor = getItemTask(index);
					if (textActor != null){
						textActor.setTextColor(0xFFFF0000);
						textActor.setTextSize(fontSize);
						textActor.setText(info);
						textActor.setVisible(true);
						index++;
					} else {
						break;
					}				
				}
			}
		}
		
		if (mRedAlerts.size() > 0){
			eventName = gameText.get("beattacked");
			for (int i = 0; i < mRedAlerts.size(); i++){
				GmDelayEvent.GmRedAlert redAlert = mRedAlerts.get(i);
				long offTime = (redAlert.mDuration - curTime + redAlert.mStartTime);
				if (offTime > 0){
					int tileType = redAlert.mAtkTile.mType;
					if (7 == tileType || 8 == tileType){
						typeName = redAlert.mAtkTile.mCityName;
					} else {
						typeName = GameTypeName.getWildName(tileType);
					}
					String strTime = GmTools.formatTime(offTime/1000);
					info = typeName + eventName + "  " + strTime;
					textActor = getItemTask(index);
					if (textActor != null){
						textActor.setTextColor(0xFFFF0000);
						textActor.setTextSize(fontSize);
						textActor.setText(info);
						textActor.setVisible(true);
						index++;
					} else {
						break;
					}
				} else {
					// Expired alerts leave the local copy here too, with the index stepped back so
					// no entry is skipped.
					mRedAlerts.remove(i);
					i--;
				}
			}
		}
		
		if (mUnionRedAlerts.size() > 0){
			eventName = gameText.get("beattacked");
			for (int i = 0; i < mUnionRedAlerts.size(); i++){
				GmDelayEvent.GmUnionRedAlert unionRedAlert = mUnionRedAlerts.get(i);
				long offTime = (unionRedAlert.mDuration - curTime + unionRedAlert.mStartTime);
				if (offTime > 0){
					typeName = unionRedAlert.mCityName;
					String strTime = GmTools.formatTime(offTime/1000);
					info = typeName + eventName + "  " + strTime;
					textActor = getItemTask(index);
					if (textActor != null){
						textActor.setTextColor(0xFFFF0000);
						textActor.setTextSize(fontSize);
						textActor.setText(info);
						textActor.setVisible(true);
						index++;
					} else {
						break;
					}
				} else {
					mUnionRedAlerts.remove(i);
					i--;
				}
			}
		}
		
		// Leftover rows from a longer previous list are hidden.
		int unUsedCount = mDelayTaskInfo.getChildCount() - index;
		if (unUsedCount > 0){
			delaytaskShow(index, unUsedCount, false);
		}
	}
	
	/**
	 * Stores the text only; event 173 puts it on screen.
	 */
	public void setWorldChat(String chat){
		mWorldChat = chat;
	}
	
	protected void updateMiliActionQueue(){
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		// Clearing first makes the copy mirror the timer queue instead of accumulating earlier
		// entries.
		mMilitaryActions.clear();
		queue.getMiliActions(mMilitaryActions);
	}

	protected void updateAlMiliActionQueue(){
		GmUnionTimerQueue queue = GmCenter.instance().getUnionTimerQueue();
		mAlMilitaryActions.clear();
		queue.getUnionMiliActions(mAlMilitaryActions);
	}
	
	protected void updateTrainedSldQueue(){
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		mTrainedSoldiers.clear();
		// Refills the training copy from the timer queue, clearing it first.
		queue.getTrainedCorps(0,mTrainedSoldiers);
	}
	
	protected void updateUpgradeQueue(){
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		mUpgradedTimes.clear();
		queue.getUpgradeTimes(mUpgradedTimes);
	}
	
	/**
	 * Refreshes both the player's and the union's incoming-attack copies, each cleared before
	 * copying.
	 */
	protected void updateRedAlertQueue(){
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		mRedAlerts.clear();
		queue.getRedAlerts(mRedAlerts);
		
		GmUnionTimerQueue unionqueue = GmCenter.instance().getUnionTimerQueue();
		mUnionRedAlerts.clear();
		unionqueue.getUnionRedAlerts(mUnionRedAlerts);
	}
	
	/**
	 * Order matters: slots are reset, counts zeroed, then buildings redrawn and recounted, so
	 * destroyed buildings vanish and counts are not doubled.
	 */
	protected void updateDestroyedBuilding(){
		City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
		initDisabledPos(gmCityInfo.mType);
		releaseCountByBuilding();
		initBuildings(gmCityInfo.mBuildings);
	}
	
	/**
	 * Full refresh after city data changes; it also reseeds the "generateres" task and therefore
	 * needs initCityData to have registered it.
	 */
	protected void updateCityInfo(){
		City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
		Player.GmLeader leader = GmCenter.instance().getLeader();
		initDisabledPos(gmCityInfo.mType);
		releaseCountByBuilding();
		initBuildings(gmCityInfo.mBuildings);
		setHeroLevel(leader.mLevel);
		setCityCoordInfo(gmCityInfo.mCityName, (int)gmCityInfo.mPos.x, (int)gmCityInfo.mPos.y);
		setCityRes(gmCityInfo.mConsumeRes, gmCityInfo.mMaxRes);
		GenerateRes res = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
		
		res.setProductivityRes(gmCityInfo.mProductivityRes);
		res.setConsumeRateRes(gmCityInfo.mConsumeRateRes);
		res.setGeneratedRes(gmCityInfo.mConsumeRes);
		res.setMaxGeneratedRes(gmCityInfo.mMaxRes);
		
		updateUpgradeQueue();
		updateTrainedSldQueue();
		updateMiliActionQueue();
		updateRedAlertQueue();
		updateAlMiliActionQueue();
	}
	
	protected void updateWorldChat(){
		TextActor textActor = (TextActor)mChatInfo.findActor("chatinfo");
		textActor.setText(mWorldChat);
		textActor.setVisible(true);
	}

	/**
	 * Stay 0 unless the guide branch of initialize set them; getGuideIconInfo multiplies map icon
	 * positions and sizes by these values.
	 */
	private float guideWScale = 0.0f;
	private float guideHScale = 0.0f;
	/**
	 * Scaled map size from the guide branch, used by event 196 to keep the anchored map covering
	 * the screen.
	 */
	private int cityMapWidth = 0;
	private int cityMapHeight = 0;
	/**
	 * Called each frame by render: resources refresh every 3 seconds, and the queue text, badges
	 * and gift countdown every 0.3 seconds; at 60 frames per second the short timer fires about
	 * every 18 frames.
	 */
	protected void updateData(){
		if (mDeltaTime_3_s >= 3){
			mDeltaTime_3_s = 0;
			updateGeneratedRes();
		}
		if (mDeltaTime_half_s >= 0.3){
			mDeltaTime_half_s = 0;
			//遍历队列
			queueInfoShow();
			showRcvNewInfo();

			// The countdown stops updating once the gift manager reports the day finished.
			if(!GiftManage.instance().isTodayEnd())
			{
				giftTimeShow();
			}
		}
	}

	/**
	 * Works in whole seconds from System.nanoTime: a gift started at 1000 with duration 600 shows
	 * 300 seconds left at 1300, and at zero or below shows the literal GiftClick checks for.
	 */
	protected void giftTimeShow()
	{
		TextActor giftTime = (TextActor)mExtraStage.findActor("gift_time");
		if( giftTime != null )
		{
			GiftManage.GiftTimeInfo info = new GiftManage.GiftTimeInfo();
			GiftManage.instance().getGiftTimeInfo(info);
			
			long curTime = System.nanoTime() / 1000000000;
			long offsetTime = curTime - info.mStartTime;
			long remainTime = (info.mDuration - offsetTime);
			
			if(remainTime > 0 )
			{
				giftTime.setText(GmTools.formatTime(remainTime));
			}
			else
			{
				giftTime.setText("可领取");
			}
		}
	}
	
	@Override
	public boolean socketHandleMsg(Message msg) {
		// Timeout 61446 with arg1 66 returns right away; any other 61446 message continues into
		// the 61441 checks. 61441 with a nonzero arg2 and arg1 66 reports a send failure, and
		// 61442 routes job replies by arg1 (66 finished job, 63 job list). Only the timeout and
		// send-failure paths return true.
		switch (msg.what) {
		case 61446:
			if (66 == msg.arg1){
				return onNetTimeout();
			}
		case 61441:
			if (msg.arg2 != 0){
				if (66 == msg.arg1){
					return onSendError();
				}
			}
			break;
		case 61442:
		{
			if (66 == msg.arg1){
				return onFinishJobResp((ProtoBasis.CommonAnswer)msg.obj, msg.arg2);
			} else if (63 == msg.arg1){
				return getJobsResp((ProtoPlayer.Jobs)msg.obj, msg.arg2);
			}
		}
		break;		
		default:
			break;
		}		
		return false;
	}
	
	/**
	 * Message 3 is posted first on every reply. A successful reply tagged 1000 stores the job list
	 * and, when no further gift is pending, marks the day done and removes the gift icon; other
	 * successful replies just store the list, and failures store nothing.
	 */
	protected boolean getJobsResp(ProtoPlayer.Jobs answer, int error){
		MainActivity main = (MainActivity)GmEnter.app;
		main.postMessage(3, 0, 0, null, null);
		if (answer != null && error == 0){
			ProtoBasis.Instruction instruction = answer.getCmd();
			if (instruction.getId() == 1000L)
			{
				List<ProtoPlayer.Job> jobsList = answer.getJobsList();
				Player.GmJobsList gmJobsList = GmCenter.instance().getJobsList();
				gmJobsList.setJobsList(jobsList);
								
				//update today status, and remove icon
				if(false == GiftManage.instance().setGiftTimeInfo())
				{
					GiftManage.instance().setTodayStatus(true);
					removeGiftActor();
				}
			}
			else
			{
				Player.GmJobsList gmJobsList = GmCenter.instance().getJobsList();
				gmJobsList.setJobsList(answer.getJobsList());
			}
		}
		return false;
	}
	
	/**
	 * Message 3 is posted first. A successful gift reply (id 1000) shows the rewards dialog, asks
	 * for enabled jobs again under id 1000 so getJobsResp re-checks the gift, and requests a data
	 * sync; a first-recharge reply syncs, removes the entry and shows its dialog. A failed gift
	 * reply re-requests online-time jobs, and any failure shows the error text.
	 */
	protected boolean onFinishJobResp(ProtoBasis.CommonAnswer answer, int error){
		MainActivity main = (MainActivity)GmEnter.app;
		main.postMessage(3, 0, 0, null, null);
		
		if (answer != null && error == 0){
			ProtoBasis.Instruction instruction = answer.getCmd();
			
			long cmdId = instruction.getId();
			if( cmdId == 1000L )
			{
				//show dialog
				GiftManage.GiftTimeInfo info = new GiftManage.GiftTimeInfo();
				GiftManage.instance().getGiftTimeInfo(info);
				Dialog dialog = new GetRewardsDialog( main, info.mJobId );
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					public void onDismiss(DialogInterface dialog) {
					}
				});
				
				ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				cmd.setCmd(ProtoBasis.eCommand.GET_ENABLED_JOBS);
				cmd.setId(1000L);

				ProtoPlayer.GetEnabledJobs.Builder gBuilder = ProtoPlayer.GetEnabledJobs.newBuilder();
				gBuilder.setCmd(cmd);
				gBuilder.setType(ProtoBasis.eJobType.JT_ANY);

				NetBusiness.getEnabledJobs( gBuilder.build() ); 
				GmCenter.instance().SynchroDataRequest();				
			}
			else
			if (cmdId == FIRST_R_JOB_ID)
			{
				GmCenter.instance().SynchroDataRequest();	
				ImageActor firstR = (ImageActor)mExtraStage.findActor("firstr");
				if (firstR != null)
				{
					mExtraStage.removeActor(firstR);
				}
				
				Dialog dialog = new GetRewardsDialog(main, FIRST_R_JOB_ID);
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					public void onDismiss(DialogInterface dialog) {
					}
				});
			}
		}
		else{
			if( answer != null )
			{
				ProtoBasis.Instruction instruction = answer.getCmd();
				if (instruction.getId() == 1000L)
				{
					ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
					cmd.setCmd(ProtoBasis.eCommand.GET_ENABLED_JOBS);
					cmd.setId(1000L);

					ProtoPlayer.GetEnabledJobs.Builder gBuilder = ProtoPlayer.GetEnabledJobs.newBuilder();
					gBuilder.setCmd(cmd);
					gBuilder.setType(ProtoBasis.eJobType.JT_ONLINE_TIME);

					NetBusiness.getEnabledJobs( gBuilder.build() ); 
				}
			}
			showNetErrorDialog(error);
		}
		return false;
	}
	
	/**
	 * Error codes without a configured entry show nothing.
	 */
	protected void showNetErrorDialog(int error){
		ErrorMessage errorMessage = ConfigRes.instance().getErrorMessage(false);
		ErrorMessage.ErrorInfo errorInfo = errorMessage.getErrorInfo(error);
		if (errorInfo != null){
			MainActivity main = (MainActivity)GmEnter.app;
			main.postMessage(4, 0, 0, errorInfo.mDesc, null);
		}
	}
	
	/**
	 * Posts message 3, then message 11 with the "sendfail" text.
	 */
	protected boolean onSendError(){
		MainActivity main = (MainActivity)GmEnter.app;
		main.postMessage(3, 0, 0, null, null);
		GameText gameText = ConfigRes.instance().getGameText(false);
		main.postMessage(11, 0, 0,
				gameText.get("sendfail"), null);
		return true;
	}
	
	/**
	 * Posts message 3, then message 4 with the "nettimeout" text.
	 */
	protected boolean onNetTimeout(){
		MainActivity main = (MainActivity)GmEnter.app;
		main.postMessage(3, 0, 0, null, null);
		GameText gameText = ConfigRes.instance().getGameText(false);
		main.postMessage(4, 0, 0,
				gameText.get("nettimeout"), null);
		return true;
	}
	
	/**
	 * Executed through postRunnable after pushEvent. Every queued code is handled in order and the
	 * list is then cleared; the synchronized block holds the lock for the whole pass, so pushes
	 * from other threads wait, while codes handled after a screen switch (8 or 199) still run.
	 */
	@Override
	public void run() {
		if (mIsDispose){
			return;
		}
		synchronized(mEvents){
			// The leader is read once and used by the events that refresh the hero level.
			Player.GmLeader leader = GmCenter.instance().getLeader();
			for (int i=0; i<mEvents.size; i++){
				int event = mEvents.get(i);
				// Event 6 redraws the building chosen by setBuilding; 8 switches to the world map;
				// 172 and 171 redraw buildings, with 171 also refreshing resources, queues and
				// labels; the 165-170, 174, 177 and 178 codes refresh individual queue copies.
				if (6 == event){
					updateBuild(mCurBuildingId);
				}else if (8 == event){
					startNextScreen();
				}else if (172 == event){
					updateDestroyedBuilding();
				} else if (166 == event || 169 == event){
					updateMiliActionQueue();
					setHeroLevel(leader.mLevel);
				} else if (178 == event || 177 == event){
					updateAlMiliActionQueue();
				} else if (165 ==event || 168 == event){
					updateUpgradeQueue();
					setHeroLevel(leader.mLevel);
				} else if (167 == event || 170 == event){
					updateTrainedSldQueue();	
				} else if (173 == event){
					updateWorldChat();
				} else if (171 == event){
					updateCityInfo();
				} else if (174 == event){
					updateRedAlertQueue();
				} else if (182 == event){
					setHeroLevel(leader.mLevel);
				}else if (208 == event){
                                Log.e("statuslog", "fresh status mark 2 ------");
					updatePlayerStatusMark();
				}
				else if (195 == event){
					City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
					setCityCoordInfo(gmCityInfo.mCityName, (int)gmCityInfo.mPos.x, (int)gmCityInfo.mPos.y);
				}
				else if (196 == event){
					// keep the anchor inside the scaled city map
					float cityMapx = mAnchorX;
					float cityMapy = mAnchorY; 
					// The anchor is raised to no less than screen size minus map size, so the
					// map's far edge cannot come inside the screen: an 800-pixel screen and a
					// 1200-pixel map allow -400, so an anchor of -600 becomes -400.
					float tmpx = Resource.SCREEN_WIDTH - cityMapWidth;
					if(tmpx > mAnchorX){
						cityMapx = tmpx;
					}
					float tmpy = Resource.SCREEN_HEIGHT - cityMapHeight;
					if(tmpy > mAnchorY){
						cityMapy = tmpy;
					}
					moveCityMaptoAnchor(cityMapx, cityMapy);
					MainActivity main = (MainActivity)GmEnter.app;
					// Message 65539 tells MainActivity the map has been moved to the anchor.
					main.postMessage(65539, 0, 0,
	    				null, null);
				}
				else if (197 == event){
					updateGeneratedRes();
				}
				else if (198 == event){//处理guider的事件
					// Guide path: GuiderAssetListener queues 199 when the world-map assets are
					// loaded, and that event then starts the guided world map.
					TextureRes.instance().setCompleteListener(new GuiderAssetListener());
					TextureRes.instance().loadWorldMap();
				}
				else if (199 == event){
					GuiderParameters.StartGuideParam guideParam = guiderManager.instance().getStartGuideParam();
					// The guide parameters' extra object has to be a TilesAnswer for this cast.
					startWorldMapScreen((ProtoPlayer.TilesAnswer)guideParam.mExtraObj);
				}
				else if (214 == event)
				{
					ImageActor firstR = (ImageActor)mExtraStage.findActor("firstr");
					if (firstR != null)
					{
						mExtraStage.removeActor(firstR);
					}
				}
			}
			mEvents.clear();
		}
	}

	
	/**
	 * Like LoadAssetListener but queues event 199, so run opens the guided world map instead of
	 * the normal one.
	 */
	public class GuiderAssetListener implements AssetManager.CompleteListener{
		public void complete() {

			pushEvent(199);
			GmEnter.app.postRunnable((Runnable)CityScreen.this);
		}
		
	}
	
	/**
	 * Advances the timers and text refreshes, then draws the layers back to front; only the map,
	 * status stamps and bottom menu are given act(), so animations advance on those three layers
	 * alone.
	 */
	@Override
	public void render(float delta) {
		mDeltaTime_3_s +=delta;
		mDeltaTime_half_s +=delta;	
		updateData();
		
		if (mCityMap != null){
			mCityMap.act(delta);
			mCityMap.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		
		if (mCityResInfo != null){
			mCityResInfo.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}	
		
		if (mRoleFace != null){
			mRoleFace.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		if (mPlayerStatusMark != null){
			mPlayerStatusMark.act(delta);
			mPlayerStatusMark.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		if (mCityCoordInfo != null){
			mCityCoordInfo.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		if (mChatInfo != null){
			mChatInfo.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		if (mDelayTaskInfo != null){
			mDelayTaskInfo.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		if (mRedAlertStage != null){
			mRedAlertStage.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}

		if (mExtraStage != null){
			mExtraStage.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		
		// A hidden bottom menu is neither advanced nor drawn, so its blinking badges pause while
		// it is closed.
		if (mBottomMenu != null && mBottomMenu.isVisible()){
			mBottomMenu.act(delta);
			mBottomMenu.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
		
		if (mMenuOpenClose != null){
			mMenuOpenClose.draw(GmEnter.graphics.getGmCanvas(), GmEnter.graphics.getGmPaint());
		}
	}

	@Override
	public boolean keyDown(int keycode) {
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

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		
		// touches are swallowed while the guide is not finished
		boolean consumed = true;
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		if (player.mGuideFinish){
			// A pointer different from the first one becomes the second finger: the start gap and
			// current scale are captured so drags pinch-zoom; the first pointer again resets both
			// ids so drags pan.
			if (pointer != mTouchPoint1){
				mTouchPoint2 = pointer;
				mStartDistance = pointDistance(GmEnter.input.getX(mTouchPoint1), 
						GmEnter.input.getY(mTouchPoint1), GmEnter.input.getX(mTouchPoint2),
						GmEnter.input.getY(mTouchPoint2));
				if (mCityMap != null){
					mCurScale = mCityMap.getContentScaleX();
				}
			} else {
				mTouchPoint1 = pointer;
				mTouchPoint2 = pointer;
			}
			consumed = false;
			// Layers are asked in this order and the first that accepts ends the search; the map
			// only sees the touch if no overlay took it.
			if (mRoleFace != null && mRoleFace.touchDown(x, y, pointer, button)){
				consumed = true;
			} else if(mPlayerStatusMark != null && mPlayerStatusMark.touchDown(x, y, pointer, button)){
			        consumed = true;
			} else if (mCityResInfo != null && mCityResInfo.touchDown(x, y, pointer, button)){
				consumed = true;
			} else if (mExtraStage != null && mExtraStage.touchDown(x, y, pointer, button)){
				consumed = true;
			} else if (mMenuOpenClose != null && mMenuOpenClose.touchDown(x, y, pointer, button)){
				consumed = true;
			} else if (mBottomMenu != null && mBottomMenu.isVisible() && mBottomMenu.touchDown(x, y, pointer, button)){
				consumed = true;
			} else if (mCityMap != null){
				consumed = mCityMap.touchDown(x, y, pointer, button);
			}
		}	
		
		return consumed;
	}
	
	/**
	 * Scroll positions are treated as zero or negative; the move is clamped so the offset stays
	 * between 0 and -(scaled content minus viewport). With a 1600-pixel map at scale 1 in an
	 * 800-pixel view, -750 plus a -100 drag becomes a -50 move, stopping at -800.
	 */
	protected void moveCityMap(int pointer){
		int xDis = GmEnter.input.getDeltaX(pointer);
		int yDis = GmEnter.input.getDeltaY(pointer);
		if (mCityMap != null){
			float scaleX = mCityMap.getContentScaleX();
			float scaleY = mCityMap.getContentScaleY();
			int curX = (int)(mCityMap.getScrollX()*scaleX);
			int curY = (int)(mCityMap.getScrollY()*scaleY);
			int maxX = (int)(mCityMap.getContentWidth()*scaleX) - (int)mCityMap.getViewportWidth();
			int maxY = (int)(mCityMap.getContentHeight()*scaleY) - (int)mCityMap.getViewportHeight();
			if (curX + xDis > 0){
				xDis = 0 - curX;
			}
			if (curY + yDis > 0){
				yDis = 0 - curY;
			}
			if (curX + xDis < -maxX){
				xDis = -maxX - curX;
			}
			if (curY + yDis < -maxY){
				yDis = -maxY - curY;
			}
			mCityMap.moveContentBy(xDis, yDis);
		}
	}
	
	/**
	 * Moves by the difference from the last anchor, so repeating the same anchor does not move the
	 * map; an anchor of (0,0) is ignored.
	 */
	protected void moveCityMaptoAnchor(float anchorX,float anchorY){
		if(anchorX!=0 || anchorY!=0){
			float xDis = anchorX - mCurX;
			float yDis = anchorY - mCurY;
			mCityMap.moveContentBy(xDis, yDis);
			mCurX = anchorX;
			mCurY = anchorY;
		}
	}
	
	/**
	 * Zooms by the ratio of the current finger gap to the starting gap. When spreading from a
	 * scale at or below 1, the ratio is multiplied by the captured scale and capped at 1;
	 * otherwise it is clamped to mMinScale and applied only if it does not zoom in. Afterwards the
	 * scroll is adjusted so no empty margin shows.
	 */
	protected void scaleCityMap(int pointer){
		float scale;
		float offsetX;
		float offsetY;
		float curX;
		float curY;
		float curWidth;
		float curHeight;
		float viewportW;
		float viewportH;
		float scaleX;
		float scaleY;
		float newDistance;
		
		if (isScale && (mCityMap != null)){
			newDistance = pointDistance(GmEnter.input.getX(mTouchPoint1), 
					GmEnter.input.getY(mTouchPoint1), GmEnter.input.getX(mTouchPoint2),
					GmEnter.input.getY(mTouchPoint2));
			if (mStartDistance > 10){//同步最小伸缩尺度控制
				// Example: captured scale 0.6 and fingers moving from 100 to 150 pixels apart give
				// 1.5 x 0.6 = 0.9; pinching from 100 to 70 gives 0.7, applied only if the map is
				// at 0.7 or larger.
				scale = newDistance / mStartDistance;				
				if ((scale > 1) && (mCurScale < 1.0000001f)){
					scale = scale*mCurScale;
					if (scale > 1){
						scale = 1;
					}
					mCityMap.contentScaleto(scale, scale);
				} else {		
                     if (scale < mMinScale){
                         scale = mMinScale;
                     }
                     if (scale > mCityMap.getContentScaleX() || scale > mCityMap.getContentScaleY()){
                          return;
                     }
                     mCityMap.contentScaleto(scale, scale);
				}
				offsetX = 0;
				offsetY = 0;
				scaleX = mCityMap.getContentScaleX();
				scaleY = mCityMap.getContentScaleY();
				curX = (mCityMap.getScrollX()*scaleX);
				curY = (mCityMap.getScrollY()*scaleY);
	               curWidth = (mCityMap.getContentWidth() * scaleX);
	               curHeight = (mCityMap.getContentHeight() * scaleY);
				viewportW = mCityMap.getViewportWidth();
				viewportH = mCityMap.getViewportHeight();
				// A positive offset means a margin on the left or top and the content is moved
				// back to 0; if the content's far edge ends inside the viewport it is moved out to
				// meet that edge.
				if (curX > 0){
					offsetX = 0 - curX;
				} else if (curX + curWidth < viewportW){
					offsetX = viewportW - curX - curWidth;
				}
				if (curY > 0){
					offsetY = 0 - curY;		
				} else if (curY + curHeight < viewportH){
					offsetY = viewportH - curY - curHeight;
				}	
				// Offsets under one pixel are ignored after truncation.
				if (((int)offsetX != 0) || ((int)offsetY != 0)){
					mCityMap.moveContentBy(offsetX, offsetY);
				}
			}
		}
	}
	
	protected float pointDistance(float xStart, float yStart, float xEnd, float yEnd){
		float dis;
		double xDis;
		double yDis;
		
		xDis = xEnd - xStart;
		yDis = yEnd - yStart;
		// Plain Euclidean distance computed in double and returned as float: points (0,0) and
		// (3,4) give 5.
		dis = (float)(Math.sqrt(xDis*xDis + yDis*yDis));		
		
		return dis;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// Making the pointers equal again means the next drag pans until another second finger
		// goes down.
		mTouchPoint2 = mTouchPoint1;
		boolean consumed = false;
		if (mRoleFace != null && mRoleFace.touchUp(x, y, pointer, button)){
			consumed = true;
		} else if(mPlayerStatusMark != null && mPlayerStatusMark.touchUp(x, y, pointer, button)){
		        consumed = true;
		} else if (mCityResInfo != null && mCityResInfo.touchUp(x, y, pointer, button)){
			consumed = true;
		} else if (mExtraStage != null && mExtraStage.touchUp(x, y, pointer, button)){
			consumed = true;
		} else if (mMenuOpenClose != null && mMenuOpenClose.touchUp(x, y, pointer, button)){
			consumed = true;
		} else if (mBottomMenu != null && mBottomMenu.touchUp(x, y, pointer, button)){
			consumed = true;
		} else if (mCityMap != null && mCityMap.touchUp(x, y, pointer, button)){
			consumed = true;
		}
		return consumed;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// Pans with one finger and zooms with two, then forwards the drag to the map stage, whose
		// answer becomes the return value.
		if (mTouchPoint1 != mTouchPoint2){
			scaleCityMap(pointer);
		} else {
			moveCityMap(pointer);
		}
		return (mCityMap != null && mCityMap.touchDragged(x, y, pointer));
	}

	@Override
	public boolean touchMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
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
	 * Marks the screen disposed so run ignores pending events, and undoes initialize's
	 * registrations: the socket listener, gift state, the global flag and the static instance.
	 */
	@Override
	public void dispose() {
		mIsDispose = true;
		NetBusiness.RemoveSocketListener(this);
		GiftManage.instance().clear();
		GmGlobal.isComeCityScreen = false;
		instance = null;
	}
	
	@Override
	public void pushEvent(int event) {
		// Callers also need to post the screen as a Runnable, as the asset listeners do, or the
		// event waits until the next run.
		synchronized(mEvents){
			mEvents.add(event);
		}
	}

	/**
	 * Removes and returns the oldest event, or -1 when none is queued.
	 */
	@Override
	public int popEvent() {
		int event = -1;
		synchronized(mEvents){
			if (mEvents.size > 0){
				event = mEvents.removeIndex(0);
			}
		}
		return event;
	}
	/**
	 * Builds the world map screen with the city position and world bounds, initializes it before
	 * handing over, then asks the Game to replace this screen with it.
	 */
	public void startNextScreen(){
		Game gm = (Game)GmEnter.app.getAppListener();
		City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
		WorldMapScreen worldMapScreen = new WorldMapScreen();
		worldMapScreen.setCityPos((int)gmCityInfo.mPos.x, (int)gmCityInfo.mPos.y);
		GmCenter gmCenter = GmCenter.instance();
		worldMapScreen.setMinWorldPos((int)gmCenter.getMinWorldPos().x, (int)gmCenter.getMinWorldPos().y);
		worldMapScreen.setMaxWorldPos((int)gmCenter.getMaxWorldPos().x, (int)gmCenter.getMaxWorldPos().y);
		worldMapScreen.initialize();
		gm.startScreen(CityScreen.this, (Screen)worldMapScreen);
	}
	
	/**
	 * Guide version of the switch: uses WorldMapGuider and hands it tile data already fetched.
	 */
	public void startWorldMapScreen(ProtoPlayer.TilesAnswer mapData){
		Game gm = (Game)GmEnter.app.getAppListener();
		City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
		WorldMapGuider worldMapGuider = new WorldMapGuider();
		worldMapGuider.setCityPos((int)gmCityInfo.mPos.x, (int)gmCityInfo.mPos.y);
		GmCenter gmCenter = GmCenter.instance();
		worldMapGuider.setMinWorldPos((int)gmCenter.getMinWorldPos().x, (int)gmCenter.getMinWorldPos().y);
		worldMapGuider.setMaxWorldPos((int)gmCenter.getMaxWorldPos().x, (int)gmCenter.getMaxWorldPos().y);
		worldMapGuider.initialize(mapData);
		gm.startScreen(CityScreen.this, (Screen)worldMapGuider);
	}
    
	/**
	 * Returns the rectangle a guide icon number points at, or null for numbers not listed. HUD
	 * targets copy a stage or actor viewport as is; map targets take a point 30-40% across and
	 * 40-60% down a slot and a fixed 120x100 box, both scaled by the guide factors. A slot at
	 * (400,300) sized 200x150 with 0.3/0.5 gives (460,375), which factors 0.8 and 0.8333 turn into
	 * about (368,312.5).
	 */
	public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo){
		gameGuider.guideIconInfo iconInfo = null;
		float iconX = 0;
		float iconY = 0;
		if (37 == gIconNo){//角色头像
			iconInfo = new gameGuider.guideIconInfo();
			iconInfo.mIconWidth = mRoleFace.getViewportWidth();
			iconInfo.mIconHeight = mRoleFace.getViewportHeight();
			iconInfo.mIconX = mRoleFace.getViewportX();
			iconInfo.mIconY = mRoleFace.getViewportY();
		} else if (35 == gIconNo){//资源信息
			iconInfo = new gameGuider.guideIconInfo();
			iconInfo.mIconWidth = mCityResInfo.getViewportWidth();
			iconInfo.mIconHeight = mCityResInfo.getViewportHeight();
			iconInfo.mIconX = mCityResInfo.getViewportX();
			iconInfo.mIconY = mCityResInfo.getViewportY();
		} else if (1 == gIconNo){//任务按钮
			iconInfo = new gameGuider.guideIconInfo();
			ImageActor iconActor = (ImageActor)mBottomMenu.findActor("task");
			iconInfo.mIconWidth = iconActor.getViewportWidth();
			iconInfo.mIconHeight = iconActor.getViewportHeight();
			iconInfo.mIconX = iconActor.getViewportX();
			iconInfo.mIconY = iconActor.getViewportY();
		} else if (23 == gIconNo){//世界地图
			iconInfo = new gameGuider.guideIconInfo();
			ImageActor iconActor = (ImageActor)mBottomMenu.findActor("worldmap");
			iconInfo.mIconWidth = iconActor.getViewportWidth();
			iconInfo.mIconHeight = iconActor.getViewportHeight();
			iconInfo.mIconX = iconActor.getViewportX();
			iconInfo.mIconY = iconActor.getViewportY();
		} else if (29 == gIconNo){
			iconInfo = new gameGuider.guideIconInfo();
			ImageActor iconActor = (ImageActor)mBottomMenu.findActor("action");
			iconInfo.mIconWidth = iconActor.getViewportWidth();
			iconInfo.mIconHeight = iconActor.getViewportHeight();
			iconInfo.mIconX = iconActor.getViewportX();
			iconInfo.mIconY = iconActor.getViewportY();
		} else if (11 == gIconNo){
			iconInfo = new gameGuider.guideIconInfo();
			ImageActor iconActor = (ImageActor)mCityMap.findActor("building6");
			iconX = iconActor.getViewportX() + (int)( 0.3 * iconActor.getViewportWidth() );
			iconY = iconActor.getViewportY() + (int)( 0.5 * iconActor.getViewportHeight() );
			iconInfo.mIconWidth = 120f * guideWScale;
			iconInfo.mIconHeight = 100f * guideHScale;
			iconInfo.mIconX = iconX * guideWScale;
			iconInfo.mIconY = iconY * guideHScale;
		} else if (7 == gIconNo){
			iconInfo = new gameGuider.guideIconInfo();
			ImageActor iconActor = (ImageActor)mCityMap.findActor("building10");
			iconX = iconActor.getViewportX() + (int)( 0.3 * iconActor.getViewportWidth() );
			iconY = iconActor.getViewportY() + (int)( 0.5 * iconActor.getViewportHeight() );
			iconInfo.mIconWidth = 120f * guideWScale;
			iconInfo.mIconHeight = 100f * guideHScale;
			iconInfo.mIconX = iconX * guideWScale;
			iconInfo.mIconY = iconY * guideHScale;
		} else if (9 == gIconNo){
			iconInfo = new gameGuider.guideIconInfo();
			ImageActor iconActor = (ImageActor)mCityMap.findActor("building9");
			iconX = iconActor.getViewportX() + (int)( 0.4 * iconActor.getViewportWidth() );
			iconY = iconActor.getViewportY() + (int)( 0.6 * iconActor.getViewportHeight() );
			iconInfo.mIconWidth = 120f * guideWScale;
			iconInfo.mIconHeight = 100f * guideHScale;
			iconInfo.mIconX = iconX * guideWScale;
			iconInfo.mIconY = iconY * guideHScale;
		} else if (5 == gIconNo){
			iconInfo = new gameGuider.guideIconInfo();
			ImageActor iconActor = (ImageActor)mCityMap.findActor("building4");
			iconX = iconActor.getViewportX() + (int)( 0.4 * iconActor.getViewportWidth() );
			iconY = iconActor.getViewportY() + (int)( 0.6 * iconActor.getViewportHeight() );
			iconInfo.mIconWidth = 120f * guideWScale;
			iconInfo.mIconHeight = 100f * guideHScale;
			iconInfo.mIconX = iconX * guideWScale;
			iconInfo.mIconY = iconY * guideHScale;
		} else if (3 == gIconNo){
			iconInfo = new gameGuider.guideIconInfo();
			ImageActor iconActor = (ImageActor)mCityMap.findActor("building2");
			iconX = iconActor.getViewportX() + (int)( 0.4 * iconActor.getViewportWidth() );
			iconY = iconActor.getViewportY() + (int)( 0.6 * iconActor.getViewportHeight() );
			iconInfo.mIconWidth = 120f * guideWScale;
			iconInfo.mIconHeight = 100f * guideHScale;
			iconInfo.mIconX = iconX * guideWScale;
			iconInfo.mIconY = iconY * guideHScale;
		} else if (10 == gIconNo){
			iconInfo = new gameGuider.guideIconInfo();
			ImageActor iconActor = (ImageActor)mCityMap.findActor("building8");
			iconX = iconActor.getViewportX() + (int)( 0.3 * iconActor.getViewportWidth() );
			iconY = iconActor.getViewportY() + (int)( 0.5 * iconActor.getViewportHeight() );
			iconInfo.mIconWidth = 120f * guideWScale;
			iconInfo.mIconHeight = 100f * guideHScale;
			iconInfo.mIconX = iconX * guideWScale;
			iconInfo.mIconY = iconY * guideHScale;
		} else if (8 == gIconNo){
			iconInfo = new gameGuider.guideIconInfo();
			ImageActor iconActor = (ImageActor)mCityMap.findActor("building11");
			iconX = iconActor.getViewportX() + (int)( 0.3 * iconActor.getViewportWidth() );
			iconY = iconActor.getViewportY() + (int)( 0.5 * iconActor.getViewportHeight() );
			iconInfo.mIconWidth = 120f * guideWScale;
			iconInfo.mIconHeight = 100f * guideHScale;
			iconInfo.mIconX = iconX * guideWScale;
			iconInfo.mIconY = iconY * guideHScale;
		} else if (6 == gIconNo){
			iconInfo = new gameGuider.guideIconInfo();
			ImageActor iconActor = (ImageActor)mCityMap.findActor("building1");
			iconX = iconActor.getViewportX() + (int)( 0.3 * iconActor.getViewportWidth() );
			iconY = iconActor.getViewportY() + (int)( 0.4 * iconActor.getViewportHeight() );
			iconInfo.mIconWidth = 120f * guideWScale;
			iconInfo.mIconHeight = 100f * guideHScale;
			iconInfo.mIconX = iconX * guideWScale;
			iconInfo.mIconY = iconY * guideHScale;
		}
		return iconInfo;
	}

	@Override
	public boolean isDispose() {
		// True once dispose has run.
		return mIsDispose;
	}	
}
