/*
 * Shows the academy screen: ten technologies, each with its level, current and next bonus and any
 * research countdown, plus the academy building's level, learning-speed bonus and upgrade
 * countdown. onCreate reads the building id and guide parameter from the intent, loads building
 * and tech state from GmCenter, builds the techItem list in initTechsView and inflates one row per
 * item in initViewContent. It registers as a socket listener and schedules a timer task whose
 * ticks reach MsgHandle as message 4, where setTimeview redraws the countdowns. Upgrade answers
 * and successful activity results rebuild everything through freshScreen. A guide dialog named
 * "CollegeGuider" is opened at start and closed on exit; getGuideIconInfo and DlgThread give it
 * button positions and tell it when to advance.
 */
package com.evnomex.gameguider;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnomex.activity.CommonActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.CollegeLevel;
import com.evnomex.gameres.resconfig.TechUpgradeRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;

public class CollegeGuider extends CommonActivity implements
		ICommonTimerCall, SocketMsgListener {

	/**
	 * Set in onCreate and cleared on the back key or in shutCollegeGuiderWindow.
	 * shutCollegeGuiderWindow finishes the activity through this reference, so it must still be
	 * non-null when that method runs.
	 */
	public static CollegeGuider instance = null;
	 
	private ConfigRes gameConfigRes = ConfigRes.instance();
	/**
	 * onCreate reads the academy building id from the intent extra with this key, falling back to
	 * 0 when the extra is absent.
	 */
	private String buildingIDKey = "buildingID";
	private String speedupIDKey = "speedupID";
	private String speedupBuildingIDKey = "speedupBuildingID";
	private String speedupTypeIndexKey = "speedupTypeIndex";
	
	/**
	 * Used both to look up the building record and to query the timer queue for this building's
	 * upgrade.
	 */
	private long mainBuildingID;
	private GmCenter gmCenter = GmCenter.instance();
	private City.GmBuilding buildInfo;
	private CollegeLevel.LevelEffect levelEffect;
	/**
	 * initViewContent posts a scroll to this offset after each build. Nothing in this class
	 * assigns it, so every rebuild scrolls back to the top.
	 */
	private int SvLocation = 0;
	/**
	 * The academy's own level. initTechsView and the row loop in initViewContent declare locals
	 * with the same name for tech levels, so only code outside those scopes sees this field.
	 */
	private int curLevel;
	/**
	 * Maximum academy level. It decides whether the next-level speed bonus is shown and whether
	 * the upgrade button stays visible.
	 */
	private int buildingTopLevel = 0;
	private ScrollView scrollView;
	/**
	 * Created during field initialisation, so it delivers messages on the thread that constructed
	 * the activity. Every view update from timers and helper threads is routed through it.
	 */
	private MsgHandle mMsgHandle = new MsgHandle();	
	private TaskManager task = GmCenter.instance().getTaskManager();
	
	private Player.GmTechsInfo  TechsInfo;
	/**
	 * One techItem per technology. initTechsView adds them in order 0..9, so a row's index equals
	 * its mType, and initViewContent relies on that index to pick the image from techImgIds.
	 */
	private ArrayList<techItem> TechsView = new ArrayList<techItem>();
	/**
	 * The academy countdown fields are bound in initViewContent, so setTimeview must not run
	 * before the first build.
	 */
	private TextView ResidueHour;
	private TextView ResidueMinute;
	private TextView ResidueSecond;
	/**
	 * The building-upgrade timer last read by setTimeview. varUpgradeResp compares answer ids
	 * against its mId. initViewContent declares a local with the same name, so only setTimeview
	 * updates this field.
	 */
	private GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();
	/**
	 * Has to match both the length of techImgIds and the switch cases 0..9 in initTechsView. A
	 * larger value would index past the image array.
	 */
	private int techCount = 10;
	/**
	 * Indexed by row position, which is also the tech type, e.g. row 3 gets tech_plant.
	 */
	private int[] techImgIds = {
		R.drawable.tech_lumber, R.drawable.tech_smelt,
		R.drawable.tech_dig, R.drawable.tech_plant,
		R.drawable.tech_detect, R.drawable.tech_march,
		R.drawable.tech_attack, R.drawable.tech_guard,
		R.drawable.tech_defence, R.drawable.tech_mintage
	};
	
	/**
	 * Read from the intent in onCreate and passed unchanged to the guide dialog.
	 */
	private GuiderParameters.StartGuideParam mGuideParam = null;	
	/**
	 * The learn button of row 0. getGuideIconInfo reports its position for guide icon 16.
	 */
	private Button mUpgradeBtn = null;
	/**
	 * Reported for guide icon 18 and polled by DlgThread. freshScreen rebinds it because
	 * setContentView replaces the view tree.
	 */
	private Button mCloseBtn = null;
	private DlgThread mDlgThread = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// Both extras must be read before any state lookup, because the building id drives
		// everything that follows.
		mGuideParam = (GuiderParameters.StartGuideParam)this.getIntent().getSerializableExtra("StartGuideParam");
		mainBuildingID = this.getIntent().getLongExtra(buildingIDKey, 0);

		// The layout must be set before any findViewById call, including the ones inside
		// initViewContent.
		setContentView(R.layout.layout_academy);
		instance = this;
		
		mCloseBtn = (Button)findViewById(R.id.btn_close);
		
		// Building level, status and upgrade timer all key off this record, so it is reloaded in
		// freshScreen as well.
		buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);
		curLevel = buildInfo.mLevel;
		// The effect for the current academy level supplies the current learning-speed bonus shown
		// in initViewContent.
		levelEffect = gameConfigRes.getCollegeLevel(false)
				.getLevelEffect(curLevel);
		
		// 9 is the academy building type
		buildingTopLevel = gameConfigRes.getBuildingDesc(false).getEffect(9).mMaxLevel;
		// initTechsView indexes into this info by tech type, so it has to be loaded before that
		// call.
		TechsInfo = gmCenter.getGmTechsInfo();
		
		// Order matters: initTechsView fills TechsView, and initViewContent then inflates one row
		// per entry and binds each entry's countdown views.
		initTechsView();
		initViewContent();

		// Registering here lets socketHandleMsg receive upgrade answers and timeouts. Every exit
		// path removes the listener again.
		NetBusiness.PutSokcetListener(this);
		
		CommonTimerTask timerTask = new CommonTimerTask(this);
		// CommonTimerTask receives this activity as its ICommonTimerCall and is scheduled under
		// the name "academyupgrading" with 1000 ms timing values. Every exit path cancels the task
		// by that same name.
		task.addTask("academyupgrading", timerTask, 1000*1, 1000*1);
		
		// Created last, so the views the guide points at already exist.
		GuiderDialogManager.instance().createGuiderDialog(this, mGuideParam, "CollegeGuider");
	}

	
	
	public String int2String(int intValue){
		return Integer.toString(intValue);
	}
	
	/**
	 * Pads to two digits for clock display, e.g. 7 gives "07" and 42 gives "42". Callers clamp
	 * their values to 0 or above first.
	 */
	public String int2Time(int intValue){
		if(intValue<10){
			return "0"+Integer.toString(intValue);
		}
		return Integer.toString(intValue);
	}
	
	/**
	 * Appends a percent sign, e.g. 15 gives "15%".
	 */
	public String generatePercent(int i){
		String Percent = "%";
		return Integer.toString(i)+Percent;
		 
	}
	
	
	/**
	 * Runs once per timer tick through message 4. It redraws the tech countdowns and, while the
	 * academy is upgrading, the building countdown.
	 */
	private void setTimeview() {
			
		// Recomputes every row's status and remaining seconds from the timer queue first, so the
		// loop below shows current values.
		freshTechsView();
		
		for(int i=0; i<TechsView.size(); i++) {
			techItem techItemInfo = TechsView.get(i);
			int curSec = 0;
			// Only rows in progress are redrawn. A row that reaches 0 is marked idle here, but
			// freshTechsView rederives the status from the queue on the next tick anyway.
			if (1 == techItemInfo.mTechStatus) {
				curSec = techItemInfo.mTime;
				if (curSec <= 0) {
					curSec = 0;
					techItemInfo.mTechStatus = 0;
				}
				time timer = new time(curSec);					
				TechsView.get(i).residueHour.setText(int2Time(timer.Hour));
				TechsView.get(i).residueMinute.setText(int2Time(timer.Minute));	
				TechsView.get(i).residueSecond.setText(int2Time(timer.Second));	
			}				
		}
		
		// Skipped once the status has dropped to 0, so the building countdown stops updating after
		// it finishes.
		if (buildInfo.mBuildStatus == 1) {
			GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
			// The field is replaced instead of reused so that varUpgradeResp compares against the
			// most recent lookup. mId starts at 0 so that "no timer found" can be detected.
			mUpgradedTime = new GmDelayEvent.GmUpgradedTime();
			mUpgradedTime.mId			= 0;
			mUpgradedTime.mUpTargetId	= 0;
			// Target is this building, type UPTYPE_BUILDING, and -1 for the tech index, which does
			// not apply to buildings.
			queue.getUpgradedTime(mainBuildingID, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
			
			int curSec = 0;
			
			if (mUpgradedTime.mId > 0) {
				long startTime = mUpgradedTime.mStartTime;
				// System.nanoTime divided by 1,000,000 gives milliseconds on a monotonic clock, so
				// mStartTime must come from the same clock for the difference to mean anything.
				long curTime = System.nanoTime() / 1000000; 
				long goTime = curTime - startTime;
				// Example: duration 90000 ms and 30500 ms elapsed give (90000 - 30500) / 1000 =
				// 59, shown as 00:00:59.
				curSec = (int) ((mUpgradedTime.mDuration - goTime)/1000);
				
				// Once time runs out, the status is cleared so later ticks stop querying the queue
				// for this building.
				if (curSec <= 0) {
					curSec = 0;
					buildInfo.mBuildStatus = 0;
				}
			}
			else {
				// No timer in the queue means the upgrade is over. The fields below still show
				// 00:00:00 on this one tick.
				buildInfo.mBuildStatus = 0;
			}
			time timer = new time(curSec);					
			ResidueHour.setText(int2Time(timer.Hour));
			ResidueMinute.setText(int2Time(timer.Minute));	
			ResidueSecond.setText(int2Time(timer.Second));											
		}
	}
		
	/**
	 * Splits a second count into clock fields for the countdown views.
	 */
	private class time{
		int Hour;
		int Minute;
		int Second;
		public time(int Sec) {
			// Example: 3725 s gives Hour 1, leaving 125, which gives Minute 2 and Second 5.
			Hour = Sec / 3600;
			Sec = Sec % 3600;
			Minute = Sec / 60;
			Second = Sec % 60;			
		}

		public time(int hour,int min,int sec) {
			Hour = hour;
			Minute = min;
			Second = sec;
		}		
		/**
		 * Inverse of the one-argument constructor: 1*3600 + 2*60 + 5 = 3725.
		 */
		public int getTimeSec() {
			return Hour*3600 + Minute*60 + Second;
		}		
		/**
		 * Drops the seconds, so 1 h 2 min 5 s gives 62.
		 */
		public int getTimeMinute() {
			return Hour*60 + Minute;
		}				
	}	
	
	/**
	 * All view work driven by timers, helper threads or postMessage is funnelled through here.
	 */
	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message 4 is sent by timerCall on every tick.
			if (4 == msg.what){
				 setTimeview();
			}
			else if (102 == msg.what){
				// Message 102 rebuilds the screen and then starts a new DlgThread. That thread
				// waits for the rebuilt close button to be placed and then posts 103.
				freshScreen();
				
				mDlgThread = new DlgThread();
				mDlgThread.start();
			}
			else if (103 == msg.what){
				// Message 103 moves the guide dialog to the next dialog number.
				GuiderDialog dialog = GuiderDialogManager.instance().getGuiderDialog("CollegeGuider");
				int curDlgNo = dialog.getCurGuideDialogNo();
				dialog.DialogCmdParseResponse(curDlgNo + 1);
			}
		}
	}	
	
	/**
	 * initViewContent attaches this listener to learn buttons of idle rows.
	 */
	public class techLearnClick implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
		}

	}
	

	/**
	 * initViewContent attaches this listener to buttons of rows whose research is in progress.
	 */
	public class techSpeedupClick implements
		View.OnClickListener {

		@Override
		public void onClick(View v) {
		
		}

	}	
	/**
	 * initViewContent attaches this listener to the academy button while a building upgrade is
	 * running.
	 */
	public class academySpeedupClick implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
		}

	}	
	
	
	/**
	 * Rebuilds TechsView from TechsInfo, the config tables and the timer queue. It gives each
	 * technology its level, current bonus, next bonus and countdown.
	 */
	public void initTechsView(){
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();

		// Cleared so that a rebuild from freshScreen does not append a second set of rows.
		TechsView.clear();
		
		for(int i=0; i<techCount; i++){
			techItem techitem = new techItem();
			Player.GmTechs gmTech = null;
			// A fresh timer holder per tech, with mId reset to 0, so one tech's result cannot leak
			// into the next.
			GmDelayEvent.GmUpgradedTime tUpgradedTime = new GmDelayEvent.GmUpgradedTime();
			
			// Every case follows the same steps. The cases differ only in the tech index, the name
			// and description strings, and which gameConfigRes upgrade table supplies the top
			// level and the per-level strength.
			switch (i) {
				case 0:
					gmTech= TechsInfo.get(0);			
					tUpgradedTime.mId			= 0;
					tUpgradedTime.mUpTargetId	= 0;		
					// Looks up a research timer for tech type 0. The building id is -1 because
					// tech timers are not tied to a building.
					queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 0, tUpgradedTime);			
					
					// mId first takes the timer id. When a tech record exists, that record's id
					// replaces it on the next lines. freshTechsView later sets it back to the
					// timer id on every tick.
					techitem.mId = tUpgradedTime.mId;
					techitem.mType = 0;
					techitem.mName = getString(R.string.techlumber);
					techitem.mIncrementDesc = getString(R.string.woodCurincrementdesc);
					// A tech with no record counts as level 0, i.e. not yet learned.
					if (gmTech != null) {
						techitem.mId 		= gmTech.mId;
						techitem.mLevel	= gmTech.mLevel;
					}
					else {
						techitem.mLevel	= 0;
					}				
					
					// This local shadows the academy-level field. Later cases reassign it because
					// all switch cases share one scope.
					int curLevel = techitem.mLevel;
					techitem.mTopLevel = gameConfigRes.getTechLumberUpgrade(false).getTechTopLevel();
					// At level 0 the current bonus is 0 and the next bonus comes from level 1.
					if (curLevel <= 0) {
						techitem.curImprove = 0;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechLumberUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					}
					else if((curLevel > 0) &&(curLevel < techitem.mTopLevel)) {
						techitem.curImprove = gameConfigRes.getTechLumberUpgrade(false).getLevelEffect(curLevel).mStrength;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechLumberUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					} 
					else if (curLevel >= techitem.mTopLevel){
						techitem.curImprove = gameConfigRes.getTechLumberUpgrade(false).getLevelEffect(curLevel).mStrength;
						techitem.nextImprove = -1;
					}
					
					break;
				case 1:
					gmTech= TechsInfo.get(1);	
					
					tUpgradedTime.mId			= 0;
					tUpgradedTime.mUpTargetId	= 0;		
					queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 1, tUpgradedTime);			
					
					techitem.mId = tUpgradedTime.mId;					
					techitem.mType = 1;	
					techitem.mName = getString(R.string.techsmelt);
					techitem.mIncrementDesc = getString(R.string.ironCurincrementdesc);					
					if (gmTech != null) {
						techitem.mId 		= gmTech.mId;
						techitem.mLevel	= gmTech.mLevel;
					}
					else {
						techitem.mLevel	= 0;
					}							
					
					// Reuses the curLevel local declared in case 0.
					curLevel = techitem.mLevel;
					techitem.mTopLevel = gameConfigRes.getTechMetallurgyUpgrade(false).getTechTopLevel();
					if (curLevel <= 0) {
						techitem.curImprove = 0;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechMetallurgyUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					}
					else if((curLevel > 0) &&(curLevel < techitem.mTopLevel)) {
						techitem.curImprove = gameConfigRes.getTechMetallurgyUpgrade(false).getLevelEffect(curLevel).mStrength;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechMetallurgyUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					} 
					else if (curLevel >= techitem.mTopLevel){
						techitem.curImprove = gameConfigRes.getTechMetallurgyUpgrade(false).getLevelEffect(curLevel).mStrength;
						techitem.nextImprove = -1;
					}
					break;
				case 2:
					gmTech= TechsInfo.get(2);			
					
					tUpgradedTime.mId			= 0;
					tUpgradedTime.mUpTargetId	= 0;		
					queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 2, tUpgradedTime);			
					
					techitem.mId = tUpgradedTime.mId;					
					techitem.mType = 2;	
					techitem.mName	= getString(R.string.techdig);
					techitem.mIncrementDesc = getString(R.string.stoneCurincrementdesc);					
					if (gmTech != null) {
						techitem.mId 		= gmTech.mId;
						techitem.mLevel	= gmTech.mLevel;
					}
					else {
						techitem.mLevel	= 0;
					}							
					
					curLevel = techitem.mLevel;
					techitem.mTopLevel = gameConfigRes.getTechExcavationUpgrade(false).getTechTopLevel();
					if (curLevel <= 0) {
						techitem.curImprove = 0;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechExcavationUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					}
					else if((curLevel > 0) &&(curLevel < techitem.mTopLevel)) {
						techitem.curImprove = gameConfigRes.getTechExcavationUpgrade(false).getLevelEffect(curLevel).mStrength;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechExcavationUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					} 
					else if (curLevel >= techitem.mTopLevel){
						techitem.curImprove = gameConfigRes.getTechExcavationUpgrade(false).getLevelEffect(curLevel).mStrength;
						techitem.nextImprove = -1;
					}
					break;
					
				case 3:
					gmTech= TechsInfo.get(3);			
	
					tUpgradedTime.mId			= 0;
					tUpgradedTime.mUpTargetId	= 0;		
					queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 3, tUpgradedTime);			
					
					techitem.mId = tUpgradedTime.mId;					
					techitem.mType = 3;	
					techitem.mName	= getString(R.string.techplant);
					techitem.mIncrementDesc = getString(R.string.grainCurincrementdesc);					
					if (gmTech != null) {
						techitem.mId 		= gmTech.mId;
						techitem.mLevel	= gmTech.mLevel;
					}
					else {
						techitem.mLevel	= 0;
					}							
					
					curLevel = techitem.mLevel;
					techitem.mTopLevel = gameConfigRes.getTechGrowUpgrade(false).getTechTopLevel();
					if (curLevel <= 0) {
						techitem.curImprove = 0;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechGrowUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					}
					else if((curLevel > 0) &&(curLevel < techitem.mTopLevel)) {
						techitem.curImprove = gameConfigRes.getTechGrowUpgrade(false).getLevelEffect(curLevel).mStrength;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechGrowUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					} 
					else if (curLevel >= techitem.mTopLevel){
						techitem.curImprove = gameConfigRes.getTechGrowUpgrade(false).getLevelEffect(curLevel).mStrength;
						techitem.nextImprove = -1;
					}
					break;
					
				case 4:
					gmTech= TechsInfo.get(4);			
	
					tUpgradedTime.mId			= 0;
					tUpgradedTime.mUpTargetId	= 0;		
					queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 4, tUpgradedTime);			
					
					techitem.mId = tUpgradedTime.mId;					
					techitem.mType = 4;	
					techitem.mName	= getString(R.string.techdetect);
					techitem.mIncrementDesc = getString(R.string.detectCurincrementdesc);					
					if (gmTech != null) {
						techitem.mId 		= gmTech.mId;
						techitem.mLevel	= gmTech.mLevel;
					}
					else {
						techitem.mLevel	= 0;
					}							
										
					curLevel = techitem.mLevel;
					techitem.mTopLevel = gameConfigRes.getTechDetectUpgrade(false).getTechTopLevel();
					if (curLevel <= 0) {
						techitem.curImprove = 0;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechDetectUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					}
					else if((curLevel > 0) &&(curLevel < techitem.mTopLevel)) {
						techitem.curImprove = gameConfigRes.getTechDetectUpgrade(false).getLevelEffect(curLevel).mStrength;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechDetectUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					} 
					else if (curLevel >= techitem.mTopLevel){
						techitem.curImprove = gameConfigRes.getTechDetectUpgrade(false).getLevelEffect(curLevel).mStrength;
						techitem.nextImprove = -1;
					}
									
					break;
					
				case 5:
					gmTech= TechsInfo.get(5);			
	
					tUpgradedTime.mId			= 0;
					tUpgradedTime.mUpTargetId	= 0;		
					queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 5, tUpgradedTime);			
					
					techitem.mId 	 = tUpgradedTime.mId;					
					techitem.mType	 = 5;	
					techitem.mName	= getString(R.string.techmarch);
					techitem.mIncrementDesc = getString(R.string.rapidMarchCurincrementdesc);					
					if (gmTech != null) {
						techitem.mId 		= gmTech.mId;
						techitem.mLevel	= gmTech.mLevel;
					}
					else {
						techitem.mLevel	= 0;
					}								
					
					
					curLevel = techitem.mLevel;
					techitem.mTopLevel = gameConfigRes.getTechMarchingUpgrade(false).getTechTopLevel();
					if (curLevel <= 0) {
						techitem.curImprove = 0;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechMarchingUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					}
					else if((curLevel > 0) &&(curLevel < techitem.mTopLevel)) {
						techitem.curImprove = gameConfigRes.getTechMarchingUpgrade(false).getLevelEffect(curLevel).mStrength;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechMarchingUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					} 
					else if (curLevel >= techitem.mTopLevel){
						techitem.curImprove = gameConfigRes.getTechMarchingUpgrade(false).getLevelEffect(curLevel).mStrength;
						techitem.nextImprove = -1;
					}
						
					break;					
					
				case 6:
					gmTech= TechsInfo.get(6);			
	
					tUpgradedTime.mId			= 0;
					tUpgradedTime.mUpTargetId	= 0;		
					queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 6, tUpgradedTime);			
					
					techitem.mId = tUpgradedTime.mId;					
					techitem.mType = 6;	
					techitem.mName = getString(R.string.techattack);
					techitem.mIncrementDesc = getString(R.string.attackCurincrementdesc);					
					if (gmTech != null) {
						techitem.mId 		= gmTech.mId;
						techitem.mLevel	= gmTech.mLevel;
					}
					else {
						techitem.mLevel	= 0;
					}					
					
					curLevel = techitem.mLevel;
					techitem.mTopLevel = gameConfigRes.getTechAtkUpgrade(false).getTechTopLevel();
					if (curLevel <= 0) {
						techitem.curImprove = 0;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechAtkUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					}
					else if((curLevel > 0) &&(curLevel < techitem.mTopLevel)) {
						techitem.curImprove = gameConfigRes.getTechAtkUpgrade(false).getLevelEffect(curLevel).mStrength;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechAtkUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					} 
					else if (curLevel >= techitem.mTopLevel){
						techitem.curImprove = gameConfigRes.getTechAtkUpgrade(false).getLevelEffect(curLevel).mStrength;
						techitem.nextImprove = -1;
					}
					
										
					break;										
					
				case 7:
					gmTech= TechsInfo.get(7);			
	
					tUpgradedTime.mId			= 0;
					tUpgradedTime.mUpTargetId	= 0;		
					queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 7, tUpgradedTime);			
					
					techitem.mId = tUpgradedTime.mId;					
					techitem.mType = 7;
					techitem.mName	= getString(R.string.techguard);
					techitem.mIncrementDesc = getString(R.string.guardCurincrementdesc);					
					if (gmTech != null) {
						techitem.mId 		= gmTech.mId;
						techitem.mLevel	= gmTech.mLevel;
					}
					else {
						techitem.mLevel	= 0;
					}											
					
					curLevel = techitem.mLevel;
					techitem.mTopLevel = gameConfigRes.getTechGuardUpgrade(false).getTechTopLevel();
					if (curLevel <= 0) {
						techitem.curImprove = 0;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechGuardUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					}
					else if((curLevel > 0) &&(curLevel < techitem.mTopLevel)) {
						techitem.curImprove = gameConfigRes.getTechGuardUpgrade(false).getLevelEffect(curLevel).mStrength;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechGuardUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					} 
					else if (curLevel >= techitem.mTopLevel){
						techitem.curImprove = gameConfigRes.getTechGuardUpgrade(false).getLevelEffect(curLevel).mStrength;
						techitem.nextImprove = -1;
					}						
					break;	

				case 8:
					gmTech= TechsInfo.get(8);			
	
					tUpgradedTime.mId			= 0;
					tUpgradedTime.mUpTargetId	= 0;		
					queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 8, tUpgradedTime);			
					
					techitem.mId = tUpgradedTime.mId;					
					techitem.mType = 8;
					techitem.mName	= getString(R.string.techdefence);
					techitem.mIncrementDesc = getString(R.string.defenceCurincrementdesc);					
					if (gmTech != null) {
						techitem.mId 		= gmTech.mId;
						techitem.mLevel	= gmTech.mLevel;
					}
					else {
						techitem.mLevel	= 0;
					}								
					
					curLevel = techitem.mLevel;
					techitem.mTopLevel = gameConfigRes.getTechDefenceUpgrade(false).getTechTopLevel();
					if (curLevel <= 0) {
						techitem.curImprove = 0;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechDefenceUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					}
					else if((curLevel > 0) &&(curLevel < techitem.mTopLevel)) {
						techitem.curImprove = gameConfigRes.getTechDefenceUpgrade(false).getLevelEffect(curLevel).mStrength;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechDefenceUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					} 
					else if (curLevel >= techitem.mTopLevel){
						techitem.curImprove = gameConfigRes.getTechDefenceUpgrade(false).getLevelEffect(curLevel).mStrength;
						techitem.nextImprove = -1;
					}					
					break;						
					
				case 9:
					gmTech= TechsInfo.get(9);

					tUpgradedTime.mId			= 0;
					tUpgradedTime.mUpTargetId	= 0;		
					queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, 9, tUpgradedTime);			
					
					techitem.mId = tUpgradedTime.mId;				
					techitem.mType = 9;
					techitem.mName	= getString(R.string.techmintage);
					techitem.mIncrementDesc = getString(R.string.copperCurincrementdesc);					
					if (gmTech != null) {
						techitem.mId 		= gmTech.mId;
						techitem.mLevel	= gmTech.mLevel;
					}
					else {
						techitem.mLevel	= 0;
					}							
				
					curLevel = techitem.mLevel;
					techitem.mTopLevel = gameConfigRes.getTechCoinageUpgrade(false).getTechTopLevel();
					if (curLevel <= 0) {
						techitem.curImprove = 0;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechCoinageUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					}
					else if((curLevel > 0) &&(curLevel < techitem.mTopLevel)) {
						techitem.curImprove = gameConfigRes.getTechCoinageUpgrade(false).getLevelEffect(curLevel).mStrength;
						
						TechUpgradeRes.LevelUpgrade nextlevelUpgrade = gameConfigRes.getTechCoinageUpgrade(false).getLevelEffect(curLevel+1);
						techitem.nextImprove = nextlevelUpgrade.mStrength;
					} 
					else if (curLevel >= techitem.mTopLevel){
						techitem.curImprove = gameConfigRes.getTechCoinageUpgrade(false).getLevelEffect(curLevel).mStrength;
						techitem.nextImprove = -1;
					}					
					break;							
			}
			
			// Status and remaining time are derived from the timer found above, with the same
			// arithmetic as setTimeview: a positive mId means research is in progress, and
			// remaining seconds are clamped at 0.
			if (tUpgradedTime.mId > 0) {
				techitem.mTechStatus = 1;
				long startTime = tUpgradedTime.mStartTime;
				long curTime = System.nanoTime() / 1000000; 
				long goTime = curTime - startTime;
				int curSec = (int) ((tUpgradedTime.mDuration - goTime)/1000);			
				if (curSec <= 0) {
					curSec = 0;
				}			
				techitem.mTime = curSec;
			}
			else {
				techitem.mTechStatus = 0;
				techitem.mTime = 0;
			}			
			
			// Appended in loop order, which keeps index equal to mType.
			TechsView.add(techitem);
			
		}
	}
	
	/**
	 * Called on every tick by setTimeview. It refreshes only the timer-derived fields (mId,
	 * mTechStatus, mTime) and leaves level and bonuses as initTechsView computed them.
	 */
	public void freshTechsView(){
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		
		for(int i=0; i<TechsView.size(); i++){
			techItem techitem = TechsView.get(i);

			GmDelayEvent.GmUpgradedTime tUpgradedTime = new GmDelayEvent.GmUpgradedTime();
			int techType  = techitem.mType;
			
			tUpgradedTime.mId			= 0;
			tUpgradedTime.mUpTargetId	= 0;		
			queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, techType, tUpgradedTime);			
			// Replaces any tech record id set by initTechsView with the timer id, or 0 when no
			// research is queued.
			techitem.mId = tUpgradedTime.mId;
			
			if (tUpgradedTime.mId > 0) {
				techitem.mTechStatus = 1;
				long startTime = tUpgradedTime.mStartTime;
				long curTime = System.nanoTime() / 1000000; 
				long goTime = curTime - startTime;
				int curSec = (int) ((tUpgradedTime.mDuration - goTime)/1000);			
				if (curSec <= 0) {
					curSec = 0;
				}			
				techitem.mTime = curSec;
			}
			else {
				techitem.mTechStatus = 0;
				techitem.mTime = 0;
			}										
		}		
		
	}
		
	
	/**
	 * Inflates one row per TechsView entry into the academy layout. It then fills in the academy
	 * level, the speed bonuses and the upgrade button state from the building timer.
	 */
	public void initViewContent() {
		
		scrollView = (ScrollView) findViewById(R.id.sv_building3);
		
		// freshScreen calls setContentView before this, so the box starts empty on each build.
		LinearLayout techitemBox= (LinearLayout) findViewById(R.id.ll_building4);
		
		for (int i = 0; i < TechsView.size(); i++) {

			LayoutInflater layoutIn = getLayoutInflater();
			View techItem = layoutIn.inflate(R.layout.tech_item, null);
		
			ImageView techImg = (ImageView) techItem.findViewById(R.id.techImageicon);
			// Position i doubles as the tech type, so the image matches the row's technology.
			techImg.setImageResource(techImgIds[i]);			
					
			TextView techitemName = (TextView) techItem.findViewById(R.id.techitemname);
						
			TextView techitemLevel = (TextView) techItem.findViewById(R.id.techitemlevel);
			TextView techCurincrementdesc = (TextView) techItem.findViewById(R.id.techCurincrementdesc);
				
			TextView techCurincrement = (TextView) techItem.findViewById(R.id.techCurincrement);
			LinearLayout layout = (LinearLayout) techItem.findViewById(R.id.tv_NextTechDesc);
			
			TextView Nextincrementdesc = (TextView) techItem.findViewById(R.id.Nextincrementdesc);
			TextView tv_colon = (TextView) techItem.findViewById(R.id.tv_colon);
			TextView techNextincrement = (TextView) techItem.findViewById(R.id.techNextincrement);

			LinearLayout residueTimeView = (LinearLayout) techItem
						.findViewById(R.id.residueTimeView);
			
			// Each row's countdown views are kept on its techItem, so setTimeview can update them
			// without looking them up again.
			TechsView.get(i).residueHour = (TextView) techItem
						.findViewById(R.id.residueHour);

			TechsView.get(i).residueMinute = (TextView) techItem
						.findViewById(R.id.residueMinute);
						
			TechsView.get(i).residueSecond = (TextView) techItem
						.findViewById(R.id.residueSecond);
		
			Button learnButton = (Button) techItem.findViewById(R.id.btn_techLearn);
			if (i == 0) {
				mUpgradeBtn = learnButton;
			}
			int techType = TechsView.get(i).mType;
			int curLevel = TechsView.get(i).mLevel;
			int topLevel = TechsView.get(i).mTopLevel;
			int techStatus = TechsView.get(i).mTechStatus;						
			
			techitemName.setText(TechsView.get(i).mName);
			techitemLevel.setText(int2String(curLevel));
			
			// The button's view id becomes the tech type (0 to 9), replacing R.id.btn_techLearn.
			learnButton.setId(techType);
			// Idle row: level 0 shows the learn image and a higher level shows the upgrade image.
			// The countdown is hidden either way.
			if (0 == techStatus) {
				if (curLevel > 0) {
					learnButton.setBackgroundResource(R.drawable.btnpress_upgrade);
				}
				else {
					learnButton.setBackgroundResource(R.drawable.btnpress_learn);
				}				
				residueTimeView.setVisibility(View.GONE); 
				techLearnClick btnListener = new techLearnClick();
				learnButton.setOnClickListener(btnListener);
			} 
		    else if (1 == techStatus) {
		    			    	
		    	learnButton.setBackgroundResource(R.drawable.btnpress_speed);		
		    	
				// The remaining seconds computed in initTechsView are shown at once, so the row
				// does not sit blank until the first tick.
				float curSec = TechsView.get(i).mTime;
				time timer = new time((int) curSec);					
				
				TechsView.get(i).residueHour.setText(int2Time(timer.Hour));
				TechsView.get(i).residueMinute.setText(int2Time(timer.Minute));	
				TechsView.get(i).residueSecond.setText(int2Time(timer.Second));							
		    	
		    	techSpeedupClick btnListener = new techSpeedupClick();			
				learnButton.setOnClickListener(btnListener);	    		
		    }	
			
			// Type 8 shows its bonus as a plain number and every other type as a percentage, e.g.
			// 15 shows as "15" versus "15%".
			if (techType == 8){
				techCurincrementdesc.setText(TechsView.get(i).mIncrementDesc);		
	
				int curImprove = TechsView.get(i).curImprove;
				techCurincrement.setText(int2String(curImprove));
	
				// At the top level the next value, its colon and the button are hidden, and the
				// tip text turns orange.
				if (curLevel >= topLevel) {
					Nextincrementdesc.setText(getString(R.string.TechUptoTopTip));
					Nextincrementdesc.setTextColor(getResources().getColor(R.color.Orange));
					techNextincrement.setVisibility(View.GONE);
					learnButton.setVisibility(View.GONE);
					tv_colon.setVisibility(View.GONE);
				} else {
					int nextImprove = TechsView.get(i).nextImprove;
					techNextincrement.setText(int2String(nextImprove));
				}					
			}
			else{
				techCurincrementdesc.setText(TechsView.get(i).mIncrementDesc);		
	
				int curImprove = TechsView.get(i).curImprove;
				techCurincrement.setText(generatePercent(curImprove));
	
				if (curLevel >= topLevel) {
					Nextincrementdesc.setText(getString(R.string.TechUptoTopTip));
					Nextincrementdesc.setTextColor(getResources().getColor(R.color.Orange));
					tv_colon.setVisibility(View.GONE);
					techNextincrement.setVisibility(View.GONE);
					learnButton.setVisibility(View.GONE);					
				} else {
					int nextImprove = TechsView.get(i).nextImprove;
					techNextincrement.setText(generatePercent(nextImprove));
				}					
			}

			techitemBox.addView(techItem);
		}  
			
		TextView curbuildingLevel = (TextView) findViewById(R.id.curbuildingLevel);
		curbuildingLevel.setText(int2String(curLevel));

		TextView curlearnSpeedadd = (TextView) findViewById(R.id.curlearnSpeedadd);
		TextView nextlearnSpeedaddDesc = (TextView) findViewById(R.id.nextlearnSpeedaddDesc);
		TextView nextlearnSpeedadd = (TextView) findViewById(R.id.nextlearnSpeedadd);

		// Uses the academy-level field. A next level exists while curLevel is below the top, e.g.
		// top 20 and level 19 show the level 20 rate.
		if (curLevel <= buildingTopLevel-1) {
			int nextLevel = curLevel + 1;
			CollegeLevel.LevelEffect nextLevelEffect = gameConfigRes
							.getCollegeLevel(false).getLevelEffect(
									nextLevel);
			nextlearnSpeedadd.setText(generatePercent(nextLevelEffect.mRateSpeedup));
		} else {
			nextlearnSpeedaddDesc
					.setText(getString(R.string.BuildingUptoTopTip));
			nextlearnSpeedaddDesc
					.setTextColor(getResources()
							.getColor(R.color.Orange));
			nextlearnSpeedadd.setVisibility(View.GONE);
		}

		curlearnSpeedadd.setText(generatePercent(levelEffect.mRateSpeedup));
		LinearLayout academyTimeView = (LinearLayout) findViewById(R.id.academyResiduetime);

		ResidueHour = (TextView) findViewById(R.id.academyResidueHour);
		ResidueMinute = (TextView) findViewById(R.id.academyResidueMinute);
		ResidueSecond = (TextView) findViewById(R.id.academyResidueSecond);		
		Button btn_Upgrade = (Button) findViewById(R.id.academyUpgrade);
		
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		// This local shadows the mUpgradedTime field, so the field keeps whatever setTimeview last
		// stored.
		GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();
		mUpgradedTime.mId 		   = 0;
		mUpgradedTime.mUpTargetId = 0;		
		queue.getUpgradedTime(mainBuildingID, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);			
		// No building timer: the status is cleared, the countdown hidden and the button labelled
		// upgrade. The button is hidden once the academy is at its top level.
		if (mUpgradedTime.mId <= 0) {
			buildInfo.mBuildStatus = 0;	
			academyTimeView.setVisibility(View.GONE);		
			
			btn_Upgrade.setText(R.string.upgrade);
			
			if (curLevel >= buildingTopLevel) {
				btn_Upgrade.setVisibility(View.GONE);
			}
		} else {
			
			// Setting the status to 1 makes setTimeview tick this countdown every second.
			buildInfo.mBuildStatus = 1;	

			long startTime = mUpgradedTime.mStartTime;
			long curTime   = System.nanoTime() / 1000000; 
			long goTime    = curTime - startTime;
			// Same arithmetic as setTimeview, clamped at 0 so a finished timer shows 00:00:00.
			int curSec     = (int) ((mUpgradedTime.mDuration - goTime)/1000);
			if (curSec <= 0) {
				curSec = 0;
			}
			time timer = new time(curSec);					
			ResidueHour.setText(int2Time(timer.Hour));
			ResidueMinute.setText(int2Time(timer.Minute));	
			ResidueSecond.setText(int2Time(timer.Second));	
			
			btn_Upgrade.setText(R.string.speedup);

			academySpeedupClick SpeedListener = new academySpeedupClick();			
			btn_Upgrade.setOnClickListener(SpeedListener);
						
		}
		// Posted so the scroll happens after the new rows have been laid out.
		scrollView.post(new Runnable() {
			public void run() {  			
				scrollView.scrollTo(0, SvLocation); 
			} 
		}); 
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Builds a message and queues it on mMsgHandle, so other threads and classes can trigger the
	 * 4, 102 and 103 handlers on the handler's thread.
	 */
	public void postMessage(int what, int arg1, int arg2, Object obj) {
		Message msg = mMsgHandle.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		mMsgHandle.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cleanup runs before finish so that no socket message or timer tick reaches a closed
		// screen. It also clears the static instance.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			task.cancelTask("academyupgrading");
			GuiderDialogManager.instance().closeGuiderDialog("CollegeGuider");
			instance = null;
			setResult(RESULT_CANCELED, null);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * setContentView discards every previous view. Because of that, the close button, the
	 * countdown views and the row views are all rebound, and building and tech data are reloaded
	 * before the rows are rebuilt.
	 */
	public void freshScreen() {		
		setContentView(R.layout.layout_academy);

		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This listener removes the socket listener and cancels the timer, the same steps
				// the back key takes before finishing.
				NetBusiness.RemoveSocketListener(CollegeGuider.this);
				task.cancelTask("academyupgrading");
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
		mCloseBtn = btnClose;
		buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);
		
		curLevel = buildInfo.mLevel;
		levelEffect = gameConfigRes.getCollegeLevel(false)
				.getLevelEffect(curLevel);
		
		TechsInfo = gmCenter.getGmTechsInfo();
		
		initTechsView();
		
		initViewContent();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 1 rebuilds the screen. Every other result is ignored.
		switch (resultCode) {
		case RESULT_OK:
			if (1 == requestCode) {
				freshScreen();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean bHandle = false;
		switch (msg.what) {
			// Message 61442 carries an answer payload. Only arg1 72 is handled here, with arg2
			// passed on as the error code.
			case 61442:
			{
				if (72 == msg.arg1) {
					bHandle = varUpgradeResp((ProtoPlayer.VarDatPackAnswer) msg.obj, msg.arg2);
				}
				break;
			}
			
			case 61446:
			{
				// Message 61446 is handed to netTimeout, and its result is returned.
				bHandle = netTimeout();
				break;
			}
		}
		
		// Returns false for every other message type.
		return bHandle;
	}
	
	/**
	 * Always returns true. It rebuilds the screen only when the answer is error-free and its
	 * command id matches the building timer id or some row's mId.
	 */
	protected boolean varUpgradeResp(
			ProtoPlayer.VarDatPackAnswer answer, int error) {
		// A null answer or a non-zero error is treated as handled, but nothing is refreshed.
		if (answer == null || error != 0) {
			return true;
		}
		if (answer.getCmd().getId() != mUpgradedTime.mId) {
			
			// Scans the rows for the command id. The first match rebuilds everything and returns,
			// so at most one rebuild happens per answer.
			for(int i=0; i<TechsView.size(); i++) {
				techItem techitem = TechsView.get(i);
				if (answer.getCmd().getId() == techitem.mId) {
	    			freshScreen();
	    			return true;
				}
			}
			
			return true;
		}	
		
		freshScreen();
		return true;
	}
		
	/**
	 * The tick is forwarded as message 4 so that all view updates run inside MsgHandle rather than
	 * here.
	 */
	@Override
	public void timerCall() {
		Message msg = mMsgHandle.obtainMessage();
		msg.what = 4;	
		mMsgHandle.sendMessage(msg);
	}

	/**
	 * Per-technology row state. mTechStatus is 1 while research runs and 0 otherwise, mTime holds
	 * remaining seconds, and nextImprove is -1 at the top level.
	 */
	public class techItem {
		public long mId;
		public int mType;
		public String mName;
		public int mTechStatus;
		public int mLevel;
		public int mTopLevel;
		public String mIncrementDesc;
		public int curImprove;
		public int nextImprove;
		public int mTime;
		/**
		 * These stay null until initViewContent binds them, so setTimeview depends on
		 * initViewContent having run first.
		 */
		public TextView residueHour;
		public TextView residueMinute;
		public TextView residueSecond;
		public techItem() {
			mId = 0;
			mType = 0;
			mName = null;
			mTechStatus = 0;
			mLevel = 0;
			mTopLevel = 0;
			mIncrementDesc = null;
			curImprove = 0;
			nextImprove = 0;
			mTime = 0;
		}
	}

	/**
	 * Performs the same cleanup as the back key but without setting a result. It finishes through
	 * the static instance and then clears it.
	 */
	public void shutCollegeGuiderWindow(){
		GmCenter.instance().getTaskManager().cancelTask("academyupgrading");
		NetBusiness.RemoveSocketListener(this);
		
		GuiderDialogManager.instance().closeGuiderDialog("CollegeGuider");
		
		instance.finish();		
		instance = null;

	
	}
	
	
	/**
	 * Returns the screen position and size of the requested button, or null for any other icon
	 * number. Before layout, the location and size read as 0.
	 */
	public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo){		
		gameGuider.guideIconInfo iconInfo = null;
		int[] location= new int[2];
		// 16: upgrade button, 18: close button
		if(16 == gIconNo){					
			iconInfo = new gameGuider.guideIconInfo();				
			mUpgradeBtn.getLocationOnScreen(location);
			iconInfo.mIconWidth = mUpgradeBtn.getWidth();
			iconInfo.mIconHeight = mUpgradeBtn.getHeight();
			iconInfo.mIconX = location[0];
			iconInfo.mIconY = location[1];
		}
		else if(18 == gIconNo){
			iconInfo = new gameGuider.guideIconInfo();				
			mCloseBtn.getLocationOnScreen(location);
			iconInfo.mIconWidth = mCloseBtn.getWidth();
			iconInfo.mIconHeight = mCloseBtn.getHeight();
			iconInfo.mIconX = location[0];
			iconInfo.mIconY = location[1];
		}		
		
		return iconInfo;		
	}
	
	/**
	 * Polls the close button every 100 ms until it has a positive screen position, then posts
	 * message 103 once and stops.
	 */
	private class DlgThread extends Thread {

		private boolean flag = true;
		
		@Override
		public void run() {			
			while (flag) {
				int[] location= new int[2];
				mCloseBtn.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				
				// once the close button is laid out, advance the guide dialog
				if((x>0) && (y>0)){		
					postMessage(103, 0, 0, null);
					// The loop ends after one more 100 ms sleep, so 103 is posted only once per
					// thread.
					flag=false;
				}
				
				try{
					Thread.sleep(100);
				} catch (InterruptedException e){
					// An interrupt does not stop the polling. The loop just continues with the
					// next check.
					e.printStackTrace();
				}
			}
		}
	}	
	
}
