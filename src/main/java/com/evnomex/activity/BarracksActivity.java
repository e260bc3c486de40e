/*
 * Runs the barracks screen: the building's level and training-speed bonus, four soldier kinds with
 * their counts and training countdowns, and the building's own upgrade countdown. onCreate reads
 * the building id from the intent, loads the building and the city's trained-corps timers from
 * GmCenter, builds the soldierInfo rows with initSoldierInfo and then the views with
 * initViewContent. A repeating task named "barracksupgrading" drives timerCall, which posts
 * message 4 so setTimeview updates the countdowns on the handler's thread. Train, speed-up and
 * upgrade screens are started with request code 1; a RESULT_OK from them, or a matching server
 * answer in socketHandleMsg, rebuilds everything through freshScreen. Close, back and onDestroy
 * remove the socket listener and cancel the task.
 */
package com.evnomex.activity;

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
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BarracksLevel;
import com.evnomex.gameres.resconfig.ForcesBranchStats;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;

public class BarracksActivity extends CommonActivity implements ICommonTimerCall, SocketMsgListener {

	/**
	 * Splits a count of seconds into hours, minutes and seconds; for example 3725 gives 3725/3600
	 * = 1 hour, remainder 125, so 2 minutes and 5 seconds. Hour is not capped at 24, and
	 * getTimeSec reverses the split while getTimeMinute drops the seconds.
	 */
	private class time {
		int Hour;
		int Minute;
		int Second;

		public time(int Sec) {
			Hour = Sec / 3600;
			int remainSec = Sec % 3600;
			Minute = remainSec / 60;
			Second = remainSec % 60;
		}

		public time(int hour, int min, int sec) {
			Hour = hour;
			Minute = min;
			Second = sec;
		}

		public int getTimeSec() {
			return Hour * 3600 + Minute * 60 + Second;
		}

		public int getTimeMinute() {
			return Hour * 60 + Minute;
		}
	}

	/**
	 * State of one soldier row. Status is 241 while training and 242 when free; the three residue
	 * TextViews are set only for training rows in initViewContent and stay null otherwise, which
	 * setTimeview checks before writing.
	 */
	private class soldierInfo {
		public long mId;
		public int Type;
		public String kindName;
		public int Status;
		public int training;
		public int innate;
		public int residueTime;
		public TextView residueHour;
		public TextView residueMinute;
		public TextView residueSecond;
	}

	private ConfigRes gameConfigRes = ConfigRes.instance();

	/**
	 * Rows in the order infantry, cavalry, bower, chariot, so index i equals Type and matches
	 * soldierImgIds[i].
	 */
	private ArrayList<soldierInfo> BarracksSoldier = new ArrayList<soldierInfo>();
	private ScrollView scrollView;

	/**
	 * Reused result holder filled by GmTimerQueue.getUpgradedTime; initViewContent treats mId <= 0
	 * as no upgrade in progress, and mStartTime and mDuration are in milliseconds, like
	 * System.nanoTime()/1000000.
	 */
	private GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();

	/**
	 * Vertical scroll position saved before a child screen opens, and restored after each rebuild
	 * of the views.
	 */
	private int SvLocation = 0;

	private String buildingIDKey = "buildingID";
	private String speedupIDKey = "speedupID";
	private String speedupBuildingIDKey = "speedupBuildingID";
	private String speedupTypeIndexKey = "speedupTypeIndex";
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * Filled per city by getTrainedCorps; get(Type) yields null for a kind that has no timer, and
	 * every helper below then falls back to 0.
	 */
	private City.GmTrainedSoldiers TrainedCoprs = new City.GmTrainedSoldiers();
	private BarracksLevel.LevelEffect levelInfo;

	private int curLevel;
	private int buildingTopLevel;
	private int buildResidueTime;
	private TextView residueHour;
	private TextView residueMinute;
	private TextView residueSecond;
	private MsgHandle mMsgHandle = new MsgHandle();
	private TaskManager task = GmCenter.instance().getTaskManager();

	private long mainBuildingID;
	private City.GmBuilding buildInfo;

	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}

	/**
	 * Pads to two digits for the countdown display, so 7 becomes "07" and 42 stays "42".
	 */
	public String int2Time(int intValue) {
		if (intValue < 10) {
			return "0" + Integer.toString(intValue);
		} else {
			return Integer.toString(intValue);
		}

	}

	/**
	 * For example 25 becomes "25%".
	 */
	public String generatePercent(int percent) {
		return new StringBuilder(Integer.toString(percent)).append("%")
				.toString();
	}

	/**
	 * Recomputes each row's remaining seconds from its timer. It only ever marks a row as
	 * training, never as free; the switch to free happens in setTimeview.
	 */
	public void freshSoldierView() {

		for (int i = 0; i < BarracksSoldier.size(); i++) {
			int forceType = BarracksSoldier.get(i).Type;
			int residueTime = getTrainCorpsTimebyType(forceType);
			if (residueTime > 0) {
				// 241: training
				BarracksSoldier.get(i).Status = 241;
			}
			BarracksSoldier.get(i).residueTime = residueTime;
		}
	}

	/**
	 * Called once a second. When a training row reaches 0 it becomes free, and its trained count
	 * is added to the normal count in the city data; for example 5 in training and 20 normal gives
	 * 25 normal and 0 in training.
	 */
	public void setTimeview() {

		freshSoldierView();

		for (int i = 0; i < BarracksSoldier.size(); i++) {

			soldierInfo info = BarracksSoldier.get(i);

			if (241 == info.Status) {

				int curSec = BarracksSoldier.get(i).residueTime;
				if (curSec <= 0) {
					curSec = 0;
					// 242: free
					info.Status = 242;
					int trainer;
					int innate;

					// Each case does the same work for kinds 0 to 3; any other Type changes
					// nothing. Setting the duration to 0 first keeps getTrainCorpsTimebyType at 0,
					// so freshSoldierView does not mark the row as training again on the next
					// tick.
					switch (BarracksSoldier.get(i).Type) {
					case 0:
						setTrainCorpsTimebyType(0, 0);
						trainer = getTrainCorpsCntbyType(0);
						innate = getNormalCorpsCntbyType(0);
						setTrainCorpsCntbyType(0, 0);
						innate += trainer;
						setNormalCorpsCntbyType(0, innate);
						break;

					case 1:
						setTrainCorpsTimebyType(1, 0);
						trainer = getTrainCorpsCntbyType(1);
						innate = getNormalCorpsCntbyType(1);
						setTrainCorpsCntbyType(1, 0);
						innate += trainer;
						setNormalCorpsCntbyType(1, innate);
						break;

					case 2:
						setTrainCorpsTimebyType(2, 0);
						trainer = getTrainCorpsCntbyType(2);
						innate = getNormalCorpsCntbyType(2);
						setTrainCorpsCntbyType(2, 0);
						innate += trainer;
						setNormalCorpsCntbyType(2, innate);
						break;

					case 3:
						setTrainCorpsTimebyType(3, 0);
						trainer = getTrainCorpsCntbyType(3);
						innate = getNormalCorpsCntbyType(3);
						setTrainCorpsCntbyType(3, 0);
						innate += trainer;
						setNormalCorpsCntbyType(3, innate);
						break;
					}
				}

				time timer = new time(curSec);

				// Rows that freshSoldierView has just switched to training still have null
				// TextViews until the views are rebuilt, so they are skipped here.
				if (BarracksSoldier.get(i).residueHour != null
						&& BarracksSoldier.get(i).residueMinute != null
						&& BarracksSoldier.get(i).residueSecond != null) {
					BarracksSoldier.get(i).residueHour
							.setText(int2Time(timer.Hour));
					BarracksSoldier.get(i).residueMinute
							.setText(int2Time(timer.Minute));
					BarracksSoldier.get(i).residueSecond
							.setText(int2Time(timer.Second));
				}
			}
		}

		// 1: building is upgrading
		if (1 == buildInfo.mBuildStatus) {

			// Remaining upgrade time is worked out in milliseconds and truncated to seconds; for
			// example a duration of 60000 started 15500 ms ago gives 44500/1000 = 44 seconds.
			GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
			mUpgradedTime.mId = 0;
			mUpgradedTime.mUpTargetId = 0;
			queue.getUpgradedTime(mainBuildingID,
					GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1,
					mUpgradedTime);
			long startTime = mUpgradedTime.mStartTime;
			long curTime = System.nanoTime() / 1000000;
			long goTime = curTime - startTime;
			buildResidueTime = (int) ((mUpgradedTime.mDuration - goTime) / 1000);

			// At 0 the status goes back to 0, so later ticks stop updating the building countdown.
			if (buildResidueTime <= 0) {
				buildResidueTime = 0;
				mUpgradedTime.mDuration = 0;
				buildInfo.mBuildStatus = 0;
			}

			time timer = new time(buildResidueTime);

			residueHour.setText(int2Time(timer.Hour));
			residueMinute.setText(int2Time(timer.Minute));
			residueSecond.setText(int2Time(timer.Second));
		}

	}

	/**
	 * Count of ready soldiers of a kind in the city, or 0 when the city has no entry for it.
	 */
	public int getNormalCorpsCntbyType(int Type) {

		City.GmCityInfo gmCityInfo = gmCenter.getGmCityInfo();

		City.GmSoldier gmSoldier = gmCityInfo.mCorps.get(Type);

		if (gmSoldier != null) {
			return gmSoldier.mNumber;
		} else {
			return 0;
		}

	}

	/**
	 * With no entry for the kind, nothing is stored.
	 */
	public void setNormalCorpsCntbyType(int Type, int cnt) {

		City.GmCityInfo gmCityInfo = gmCenter.getGmCityInfo();

		City.GmSoldier gmSoldier = gmCityInfo.mCorps.get(Type);

		if (gmSoldier != null) {
			gmSoldier.mNumber = cnt;
		}

	}

	public int getTrainCorpsCntbyType(int Type) {

		if (TrainedCoprs != null) {
			City.GmTimerSoldier timerSoldier = TrainedCoprs.get(Type);
			if (timerSoldier != null) {
				return timerSoldier.mSoldier.mNumber;
			}
		}

		return 0;
	}

	public void setTrainCorpsCntbyType(int Type, int cnt) {
		if (TrainedCoprs != null) {
			City.GmTimerSoldier timerSoldier = TrainedCoprs.get(Type);
			if (timerSoldier != null) {
				timerSoldier.mSoldier.mNumber = cnt;
			}
		}
	}

	/**
	 * Seconds left on a kind's training timer, clamped at 0; integer division truncates, so 1999
	 * ms left shows as 1 second.
	 */
	public int getTrainCorpsTimebyType(int Type) {

		if (TrainedCoprs != null) {
			City.GmTimerSoldier timerSoldier = TrainedCoprs.get(Type);
			if (timerSoldier != null) {
				long curTime = System.nanoTime() / 1000000;
				long startTime = timerSoldier.mStartTimes;
				long DurationTime = timerSoldier.mDuration;
				long goTime = curTime - startTime;
				int i = (int) ((DurationTime - goTime) / 1000);
				if (i <= 0) {
					i = 0;
				}
				return i;
			}
		}

		return 0;
	}

	/**
	 * Sec is written straight into mDuration; the only calls in this class pass 0.
	 */
	public void setTrainCorpsTimebyType(int Type, int Sec) {
		if (TrainedCoprs != null) {
			City.GmTimerSoldier timerSoldier = TrainedCoprs.get(Type);
			if (timerSoldier != null) {
				timerSoldier.mDuration = Sec;
			}
		}
	}

	/**
	 * Rebuilds the four rows from the timers and the city counts. A row counts as training
	 * whenever its training count is above 0; since the remaining time is clamped at 0, the
	 * residueTime test always passes, and a finished timer shows 0 until setTimeview frees the
	 * row. mId comes from the timer's soldier so varCorpsTrainResp can match server answers.
	 */
	public void initSoldierInfo() {

		BarracksSoldier.clear();

		soldierInfo infantry = new soldierInfo();
		City.GmTimerSoldier timerSoldier = TrainedCoprs.get(0);
		if (timerSoldier != null) {
			infantry.mId = timerSoldier.mSoldier.mId;
		}
		infantry.Type = 0;
		infantry.kindName = getString(R.string.infantry);
		int training = getTrainCorpsCntbyType(0);

		int residueTime = getTrainCorpsTimebyType(0);
		if (training > 0 && residueTime >= 0) {
			infantry.Status = 241;
			infantry.residueTime = residueTime;
			infantry.training = training;
		} else {
			infantry.Status = 242;
		}
		infantry.innate = getNormalCorpsCntbyType(0);
		BarracksSoldier.add(infantry);

		soldierInfo cavalry = new soldierInfo();
		timerSoldier = TrainedCoprs.get(1);
		if (timerSoldier != null) {
			cavalry.mId = timerSoldier.mSoldier.mId;
		}
		cavalry.Type = 1;
		cavalry.kindName = getString(R.string.cavalry);
		training = getTrainCorpsCntbyType(1);
		residueTime = getTrainCorpsTimebyType(1);
		if (training > 0 && residueTime >= 0) {
			cavalry.Status = 241;
			cavalry.residueTime = residueTime;
			cavalry.training = training;
		} else {
			cavalry.Status = 242;
		}
		cavalry.innate = getNormalCorpsCntbyType(1);
		BarracksSoldier.add(cavalry);

		soldierInfo bower = new soldierInfo();

		timerSoldier = TrainedCoprs.get(2);
		if (timerSoldier != null) {
			bower.mId = timerSoldier.mSoldier.mId;
		}
		bower.Type = 2;
		bower.kindName = getString(R.string.bower);
		training = getTrainCorpsCntbyType(2);
		residueTime = getTrainCorpsTimebyType(2);
		if (training > 0 && residueTime >= 0) {
			bower.Status = 241;
			bower.residueTime = residueTime;
			bower.training = training;
		} else {
			bower.Status = 242;
		}
		bower.innate = getNormalCorpsCntbyType(2);
		BarracksSoldier.add(bower);

		soldierInfo chariot = new soldierInfo();

		timerSoldier = TrainedCoprs.get(3);
		if (timerSoldier != null) {
			chariot.mId = timerSoldier.mSoldier.mId;
		}

		chariot.Type = 3;
		chariot.kindName = getString(R.string.chariot);
		training = getTrainCorpsCntbyType(3);
		residueTime = getTrainCorpsTimebyType(3);
		if (training > 0 && residueTime >= 0) {
			chariot.Status = 241;
			chariot.residueTime = residueTime;
			chariot.training = training;
		} else {
			chariot.Status = 242;
		}
		chariot.innate = getNormalCorpsCntbyType(3);

		BarracksSoldier.add(chariot);

	}

	private int[] soldierImgIds = { R.drawable.soldier_infantry,// infantryImageicon
			R.drawable.soldier_cavalry,// cavalryImageicon
			R.drawable.soldier_bower,// bowerImageicon
			R.drawable.soldier_chariot };// chariotImageicon

	/**
	 * Rebuilds every row view from BarracksSoldier, so the TextViews kept for countdowns are
	 * always those of the newest views. It reads curLevel, buildingTopLevel, levelInfo and
	 * buildInfo, which must be set first.
	 */
	public void initViewContent() {

		scrollView = (ScrollView) findViewById(R.id.sv_building3);

		LinearLayout soldierBox = (LinearLayout) findViewById(R.id.ll_building3);

		TextView buildingLevel = (TextView) findViewById(R.id.curbuildingLevel);
		buildingLevel.setText(int2String(buildInfo.mLevel));

		TextView trainSpeedadd = (TextView) findViewById(R.id.curtrainSpeedadd);
		trainSpeedadd.setText(generatePercent(levelInfo.mEscapeTime));

		TextView nexttrainSpeedaddDesc = (TextView) findViewById(R.id.nexttrainSpeedaddDesc);
		TextView nexttrainSpeedadd = (TextView) findViewById(R.id.nexttrainSpeedadd);

		// Below the top level, the next level's bonus is shown; at the top, a tip replaces it.
		if (curLevel <= buildingTopLevel - 1) {

			int nextLevel = curLevel + 1;
			BarracksLevel.LevelEffect nextLevelEffect = gameConfigRes
					.getBarracksLevel(false).getLevelEffect(nextLevel);
			nexttrainSpeedadd
					.setText(generatePercent(nextLevelEffect.mEscapeTime));

		} else {
			nexttrainSpeedaddDesc
					.setText(getString(R.string.BuildingUptoTopTip));
			nexttrainSpeedaddDesc.setTextColor(getResources().getColor(
					R.color.Orange));
			nexttrainSpeedadd.setVisibility(View.GONE);
		}

		// begin soldier item

		soldierBox.removeAllViews();

		for (int i = 0; i < BarracksSoldier.size(); i++) {
			LayoutInflater layoutIn = getLayoutInflater();

			View soldierItem = layoutIn.inflate(R.layout.soldier_item, null);

			ImageView soldierImg = (ImageView) soldierItem
					.findViewById(R.id.soldierImageicon);
			soldierImg.setImageResource(soldierImgIds[i]);

			TextView soldierName = (TextView) soldierItem
					.findViewById(R.id.soldieritemname);

			TextView soldierQuantity = (TextView) soldierItem
					.findViewById(R.id.soldierQuantity);

			LinearLayout trainingView = (LinearLayout) soldierItem
					.findViewById(R.id.trainingView);
			TextView training = (TextView) soldierItem
					.findViewById(R.id.trainingQuantity);
			Button btnTrainSpeed = (Button) soldierItem
					.findViewById(R.id.btn_trainSpeed);

			int forceType = BarracksSoldier.get(i).Type;
			// The kind is stored as the button's id; trainClick and trainSpeedupClick read it back
			// with v.getId().
			btnTrainSpeed.setId(forceType); // 这里可以将forceType设置进去。

			soldierName.setText(BarracksSoldier.get(i).kindName);
			soldierQuantity.setText(int2String(BarracksSoldier.get(i).innate));

			// Free rows get a train button; training rows get a speed-up button and keep their
			// countdown TextViews for setTimeview.
			if (242 == BarracksSoldier.get(i).Status) {
				trainingView.setVisibility(View.GONE);

				btnTrainSpeed.setText(R.string.train);
				trainClick trainClickListener = new trainClick();
				btnTrainSpeed.setOnClickListener(trainClickListener);

			} else if (241 == BarracksSoldier.get(i).Status) {
				trainingView.setVisibility(View.VISIBLE);
				training.setText(int2String(BarracksSoldier.get(i).training));
				btnTrainSpeed.setText(R.string.speedup);
				trainSpeedupClick speedClickListener = new trainSpeedupClick();
				btnTrainSpeed.setOnClickListener(speedClickListener);
				// 这里点击一个加速supceedup Activity。

				int residueTime = BarracksSoldier.get(i).residueTime;
				time timer = new time(residueTime);
				BarracksSoldier.get(i).residueHour = (TextView) soldierItem
						.findViewById(R.id.residueHour);
				BarracksSoldier.get(i).residueHour
						.setText(int2Time(timer.Hour));
				BarracksSoldier.get(i).residueMinute = (TextView) soldierItem
						.findViewById(R.id.residueMinute);
				BarracksSoldier.get(i).residueMinute.setText(int2Time(timer.Minute));
				BarracksSoldier.get(i).residueSecond = (TextView) soldierItem
						.findViewById(R.id.residueSecond);
				BarracksSoldier.get(i).residueSecond.setText(int2Time(timer.Second));
			}

			TextView desc = (TextView) soldierItem.findViewById(R.id.tv_desc);
			ForcesBranchStats forcesBranchStats = gameConfigRes
					.getForcesBranchStats(false);
			ForcesBranchStats.ForcesBranchEffect forcesBranchEffect = forcesBranchStats
					.getEffect(forceType);
			desc.setText(forcesBranchEffect.mDesc);

			soldierBox.addView(soldierItem);
		}
		// end soldier item

		// begin build

		LinearLayout timeLayout = (LinearLayout) findViewById(R.id.barracksResiduetime);

		residueHour = (TextView) findViewById(R.id.barracksResidueHour);
		residueMinute = (TextView) findViewById(R.id.barracksResidueMinute);
		residueSecond = (TextView) findViewById(R.id.barracksResidueSecond);

		Button btnUpgrade = (Button) findViewById(R.id.barracksUpgrade);

		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		// Ids are cleared before each query, and the branch below treats mId <= 0 as no upgrade in
		// progress.
		mUpgradedTime.mId = 0;
		mUpgradedTime.mUpTargetId = 0;

		queue.getUpgradedTime(mainBuildingID,
				GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);

		// No upgrade running: hide the countdown, offer the upgrade, and hide the button once the
		// top level is reached.
		if (mUpgradedTime.mId <= 0) {
			buildInfo.mBuildStatus = 0;
			timeLayout.setVisibility(View.GONE);

			btnUpgrade.setText(R.string.upgrade);
			buildUpgradeClick upgradeClickListener = new buildUpgradeClick();
			btnUpgrade.setOnClickListener(upgradeClickListener);
			// 这里设置成升级的onclicklistner特性.
			if (curLevel >= buildingTopLevel) {
				btnUpgrade.setVisibility(View.GONE);
			}

		} else {
			timeLayout.setVisibility(View.VISIBLE);
			buildInfo.mBuildStatus = 1;

			long startTime = mUpgradedTime.mStartTime;
			long goTime = ((System.nanoTime()) / 1000000 - startTime);
			buildResidueTime = (int) ((mUpgradedTime.mDuration - goTime) / 1000);
			if (buildResidueTime <= 0) {
				buildResidueTime = 0;
			}
			time timer = new time(buildResidueTime);

			residueHour.setText(int2Time(timer.Hour));
			residueMinute.setText(int2Time(timer.Minute));
			residueSecond.setText(int2Time(timer.Second));

			btnUpgrade.setText(R.string.speedup);
			buildSpeedupClick speedupClickListener = new buildSpeedupClick();
			btnUpgrade.setOnClickListener(speedupClickListener);

		}

		// Posted so the scroll runs after the rebuilt views are laid out; scrolling right away
		// could be limited by the old content height.
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.scrollTo(0, SvLocation);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Leaves before any layout or data loading when the game has not started.
		if (GmGlobal.isGameStart == false) {
			finish();
			return;
		}

		setContentView(R.layout.layout_barracks);

		Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BarracksActivity.this,
						HelpDocumentActivity.class);
				// Request code 0 is ignored by onActivityResult, so returning from help never
				// reloads the screen.
				startActivityForResult(intent, 0);
			}

		});

		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 这里可以设置从网络监听当中清楚。
				NetBusiness.RemoveSocketListener(BarracksActivity.this);
				task.cancelTask("barracksupgrading");
				setResult(RESULT_CANCELED, null);
				finish();
			}

		});

		// Order matters: the timers must be loaded before initSoldierInfo, and the levels before
		// initViewContent. The task is added last so that setTimeview never runs before its
		// TextViews exist.
		Bundle bundle = this.getIntent().getExtras();
		mainBuildingID = bundle.getLong(buildingIDKey);
		buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);
		gmCenter.getGmTimerQueue().getTrainedCorps(
				gmCenter.getGmCityInfo().mCityId, TrainedCoprs);

		initSoldierInfo();

		curLevel = buildInfo.mLevel;
		levelInfo = gameConfigRes.getBarracksLevel(false).getLevelEffect(
				curLevel);

		// 13: barracks building kind
		buildingTopLevel = gameConfigRes.getBuildingDesc(false).getEffect(
				13).mMaxLevel;

		initViewContent();
		NetBusiness.PutSokcetListener(this);

		CommonTimerTask timerTask = new CommonTimerTask(this);
		task.addTask("barracksupgrading", timerTask, 1000, 1000);

	}

	/**
	 * Opens the speed-up screen for a training row, with speed-up id 1 and the soldier kind.
	 */
	public class trainSpeedupClick implements View.OnClickListener {

		public void onClick(View v) {

			SvLocation = scrollView.getScrollY();

			Intent intent = new Intent();
			intent.setClass(BarracksActivity.this, SpeedupActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt(speedupIDKey, 1);
			int forceType = v.getId();
			bundle.putInt(speedupTypeIndexKey, forceType);

			intent.putExtras(bundle);
			startActivityForResult(intent, 1);

		}

	}

	/**
	 * Opens the training screen for a free row, with this building and the chosen kind.
	 */
	public class trainClick implements View.OnClickListener {

		public void onClick(View v) {

			SvLocation = scrollView.getScrollY();

			Intent intent = new Intent();
			intent.setClass(BarracksActivity.this, BarracksTrainActivity.class);
			Bundle bundle = new Bundle();
			int forceType = v.getId();
			bundle.putLong(buildingIDKey, mainBuildingID);
			bundle.putInt(speedupTypeIndexKey, forceType);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);

		}

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Also drops any pending message 4, so setTimeview does not run after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		NetBusiness.RemoveSocketListener(BarracksActivity.this);
		task.cancelTask("barracksupgrading");
		mMsgHandle.removeMessages(4);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same cleanup as the close button before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			NetBusiness.RemoveSocketListener(BarracksActivity.this);
			task.cancelTask("barracksupgrading");
			setResult(RESULT_CANCELED, null);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks the timer queue to check the city's trained corps, then reloads the building, timers,
	 * rows and level data in the order onCreate uses, and rebuilds the views. buildingTopLevel is
	 * not reloaded.
	 */
	public void freshScreen() {

		gmCenter.getGmTimerQueue()
				.checkTrainedCorps(gmCenter.getGmCityInfo().mCityId);

		buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);

		gmCenter.getGmTimerQueue().getTrainedCorps(
				gmCenter.getGmCityInfo().mCityId, TrainedCoprs);

		initSoldierInfo();
		curLevel = buildInfo.mLevel;
		levelInfo = gameConfigRes.getBarracksLevel(false).getLevelEffect(
				curLevel);

		initViewContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from a request-code-1 screen reloads; cancellations change nothing.
		switch (resultCode) {
		case RESULT_OK:
			if (1 == requestCode) {
				freshScreen();
			}
			break;
		case RESULT_CANCELED:
			break;
		}
	}

	/**
	 * Posts instead of touching views directly, so setTimeview runs on the thread that created
	 * mMsgHandle.
	 */
	public void timerCall() {
		Message msg = mMsgHandle.obtainMessage();
		msg.what = 4;
		mMsgHandle.sendMessage(msg);
	}

	public class MsgHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (4 == msg.what) {
				setTimeview();
			}
		}

	}

	/**
	 * Opens the speed-up screen for the building upgrade, with speed-up id 4 and the building id.
	 */
	public class buildSpeedupClick implements View.OnClickListener {

		public void onClick(View v) {
			SvLocation = scrollView.getScrollY();
			Intent intent = new Intent();
			intent.setClass(BarracksActivity.this, SpeedupActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt(speedupIDKey, 4);
			bundle.putLong(speedupBuildingIDKey, mainBuildingID);

			intent.putExtras(bundle);
			startActivityForResult(intent, 1);

		}

	}

	public class timeTextviewListener implements TextView.OnEditorActionListener {

		/**
		 * Returning false leaves the editor action to the default handling.
		 */
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return false;
		}

	}

	public class buildUpgradeClick implements View.OnClickListener {

		public void onClick(View v) {

			// Repeats the top-level check even though the button is hidden at the top level, and
			// shows a toast instead.
			if (curLevel >= buildingTopLevel) {
				Toast.makeText(BarracksActivity.this,
						getString(R.string.BuildingUptoTopTip),
						Toast.LENGTH_SHORT).show();
				return;
			}

			SvLocation = scrollView.getScrollY();

			Intent intent = new Intent();
			intent.setClass(BarracksActivity.this,
					BarracksUpgradeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong(buildingIDKey, mainBuildingID);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}

	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean ret = false;
		// Only message 61442 with arg1 72 (upgrade answer) or 73 (training answer) is handled;
		// arg2 carries the error code, and any other message returns false so it is not taken as
		// handled.
		switch (msg.what) {
		case 61442: {
			switch (msg.arg1) {
			case 72:

				ret = varUpgradeResp((ProtoPlayer.VarDatPackAnswer) msg.obj, msg.arg2);
				break;

			case 73:

				ret = varCorpsTrainResp((ProtoPlayer.VarDatPackAnswer) msg.obj, msg.arg2);
				break;
			}
			break;
		}
		default:
			break;
		}

		return ret;
	}

	/**
	 * Reloads only when the answer's command id matches the upgrade shown here, and reports the
	 * message as handled in every case.
	 */
	protected boolean varUpgradeResp(ProtoPlayer.VarDatPackAnswer answer, int error) {
		if (answer != null && error == 0) {
			if (answer.getCmd().getId() == mUpgradedTime.mId) {

				freshScreen();
			}
		}

		return true;
	}

	/**
	 * Reloads once when the answer matches any row's timer id and then stops; a row without a
	 * timer keeps mId 0.
	 */
	protected boolean varCorpsTrainResp(ProtoPlayer.VarDatPackAnswer answer, int error) {
		if (answer != null && error == 0) {

			for (int i = 0; i < BarracksSoldier.size(); i++) {
				soldierInfo Info = BarracksSoldier.get(i);

				if (answer.getCmd().getId() == Info.mId) {
					freshScreen();
					return true;
				}
			}
		}
		return true;
	}

}
