/*
 * Shows the upgrade screen for one resource sub-building whose id arrives in the intent extras.
 * Costs, outputs and level caps come from ConfigRes and are compared with the resources held by
 * the "generateres" task. A one-second timer task named "fivebuildupgrade" posts message 4 to
 * MsgHandle, which redraws the whole screen through freshScreen. Confirming sends an upgrade
 * request; the socket reply reaches upgradeRespHandle, which queues a timed upgrade event and
 * closes the screen. Closing, back, and a successful reply each remove the socket listener and
 * cancel the timer, so they must not outlive the activity.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.MansionLevel;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GMID;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

public class BuildingUpgradeActivity extends CommonActivity
		implements ICommonTimerCall, SocketMsgListener {
	/**
	 * Cost of going from curLevel to nextLevel. Both initViewContent and checkConsumeResIsEnough
	 * overwrite it, and it stays unchanged when the building type matches none of the five handled
	 * types.
	 */
	private ConsumeRes UpgradeConsumeRes;
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * Looked up from the city by subBuildingID; checkConsumeResIsEnough reloads it so a level
	 * changed elsewhere is picked up.
	 */
	private City.GmBuilding buildInfo;
	private long subBuildingID;
	private int curLevel;
	private int nextLevel;

	/**
	 * Created with the activity, so the timer ticks it receives are handled on that thread's
	 * looper rather than on the thread that calls timerCall.
	 */
	private MsgHandle mMsgHandle = new MsgHandle();

	private TaskManager task = GmCenter.instance().getTaskManager();
	private ConfigRes gameConfigRes = ConfigRes.instance();
	/**
	 * Extra key that the starting intent must fill with a long building id; onCreate reads it
	 * without a default check.
	 */
	private String subbuildingIDKey = "subbuildingID";
	/**
	 * Only ever cleared by the per-resource checks, so every recheck must set it back to true
	 * first; otherwise one shortage would hide the confirm button for good.
	 */
	private boolean isEnoughres = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the game has not started, the activity finishes without a layout, socket listener
		// or timer, so later cleanup calls have nothing to undo.
		if (!GmGlobal.isGameStart) {
			finish();
		} else {
			setContentView(R.layout.layout_buildingupgrade);

			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(BuildingUpgradeActivity.this,
							HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});

			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NetBusiness.RemoveSocketListener(BuildingUpgradeActivity.this);
					task.cancelTask("fivebuildupgrade");
					setResult(RESULT_CANCELED, null);
					finish();
				}
			});

			Bundle bundle = getIntent().getExtras();
			// The id is kept so that the building can be looked up again on each check.
			subBuildingID = bundle.getLong(subbuildingIDKey);
			buildInfo = gmCenter.getGmCityInfo().findBuildingById(subBuildingID);
			curLevel = buildInfo.mLevel;
			nextLevel = curLevel + 1;
			// The view is filled before the listener and timer start, so the first tick and any
			// reply find the fields already set.
			initViewContent();
			NetBusiness.PutSokcetListener(this);
			// 启动定时器
			CommonTimerTask timerTask = new CommonTimerTask(this);
			// The first refresh comes one second after opening and then repeats every second until
			// the task is cancelled under the same name.
			task.addTask("fivebuildupgrade", timerTask, 1000, 1000);
		}
	}
	
	public class MsgHandle extends Handler {
		public void handleMessage(Message msg) {
			// 4 is the only code that timerCall sends.
			if (4 == msg.what) {
				freshScreen();
			}
		}
	}

	/**
	 * Listener for the confirm button; initViewContent attaches it only while resources suffice.
	 */
	public class confirmClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Resources may have been spent since the last redraw, so they are rechecked here; a
			// shortage just redraws the screen, which hides this button.
			if (!checkConsumeResIsEnough()) {
				freshScreen();
			} else {
				GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
				// Counts building upgrades already in the timer queue; the VIP and normal limits
				// come from the same QueueSize config.
				int size = queue.getUpBuildingSize();
				boolean isVIP = GmCenter.instance().getPlayer().mIsVip;
				QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
				if (isVIP) {
					// With a limit of 2 and two upgrades queued, size 2 >= 2 blocks the request
					// and shows the "queue full" toast.
					if (size >= queueSize.mUpVipBlding) {
						Toast.makeText(BuildingUpgradeActivity.this,
								getString(R.string.UpqueueisfullTip),
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					if (size >= queueSize.mUpBlding) {
						Toast.makeText(BuildingUpgradeActivity.this,
								getString(R.string.UpqueueisfullTip),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				NetBusiness.upgradeBuilding(subBuildingID, gmCenter
						.getGmCityInfo().mCityId, 1, 0, 0, 0,
						buildInfo.mBuildingType);
				// The dialog stays until upgradeRespHandle calls cancelNetDialog; send failures
				// and timeouts go through netSendFail and netTimeout instead.
				showNetDialog(getString(R.string.upgradeRequesting));
			}
		}

	}

	/**
	 * Splits a number of seconds into hours, minutes and seconds for the three timer fields.
	 */
	private static class time {
		int Hour;
		int Minute;
		int Second;

		/**
		 * Example: 3725 seconds gives Hour 1, leaving 125 seconds, which gives Minute 2 and Second
		 * 5.
		 */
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
		/**
		 * Reverses the split, e.g. 1 h 2 m 5 s gives 3725.
		 */
		public int getTimeSec(){
			return Hour*3600+Minute*60+Second;
		}
		/**
		 * Whole minutes only; the seconds part is dropped, e.g. 1 h 2 m 5 s gives 62.
		 */
		public int getTimeMinute(){
			return Hour*60+Minute;
		}
	}

	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}

	/**
	 * Pads to two digits for the clock fields: 7 becomes "07" and 12 stays "12".
	 */
	public String int2Time(int intValue) {
		if (intValue < 10) {
			return "0" + Integer.toString(intValue);
		} else {
			return Integer.toString(intValue);
		}
	}

	public String generatePercent(int percent) {
		return new StringBuilder(Integer.toString(percent)).append("%")
				.toString();
	}

	/**
	 * Returns the building's 1-based position among its parent's children, or -1 when the id is
	 * not among them. For example, a match at list index 2 returns 3, which becomes the number
	 * after the main name.
	 */
	public int getSubBuildingIndexbyId(long SubBuildingID) {
		int index = -1;
		City.GmBuilding mainBuilding = buildInfo.mParent;
		for (int i = 0; i < mainBuilding.mChildrenBuildings.size(); i++) {
			City.GmBuilding suBuilding = mainBuilding.mChildrenBuildings
					.get(i);
			if (SubBuildingID == suBuilding.mBuildingId) {
				index = i + 1;
				break;
			}
		}
		return index;
	}

	/**
	 * Redraws every field from the current buildInfo and levels: the name and icon, current and
	 * next output, each resource cost coloured by shortage, and the time reduced by the mansion.
	 * It then shows either the confirm button or the lack tip.
	 */
	public void initViewContent() {
		String mainname = null;
		String subname = null;
		int ImgiconId = 0;
		int curOutput = 0;
		
		TextView buildingTitle = (TextView) findViewById(R.id.tv_title);
		ImageView buildingImg = (ImageView) findViewById(R.id.buildingImg);
		TextView buildItemname = (TextView) findViewById(R.id.buildItemname);
		TextView buildItemlevel = (TextView) findViewById(R.id.buildItemlevel);
		TextView buildItemOutput = (TextView) findViewById(R.id.buildItemOutput);
		LinearLayout nextLevelDesc = (LinearLayout) findViewById(R.id.buildingupgrade3);
		TextView nextLevelOutput = (TextView) findViewById(R.id.nextLevelOutput);

		// The five branches differ only in their config tables and in the getEffect index used for
		// the level cap: 1 for lumbermill, 3 for smeltry, 4 for grange, 2 for quarry and 5 for
		// residence.
		if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType)==ProtoBasis.eBuildingType.LUMBERMILL) {
			mainname = getString(LumbermillActivity.lumbermillname);
			subname = new StringBuilder(mainname)
					.append(Integer.toString(getSubBuildingIndexbyId(subBuildingID)))
					.toString();
			ImgiconId = LumbermillActivity.lumbermillImgid;
			curOutput = gameConfigRes.getLumbermillLevel(false).getLevelEffect(curLevel).mProduceRes;
			// The cost is keyed by the target level, not by the current one.
			UpgradeConsumeRes = gameConfigRes.getLumbermillUpgradeRes(false).get(nextLevel);
			
			int topLevel = gameConfigRes.getBuildingDesc(false).getEffect(1).mMaxLevel;
			// Same as curLevel < topLevel. With topLevel 20, level 19 still shows the output of
			// level 20, and at level 20 the next-level row is hidden.
			if (curLevel <= (topLevel - 1)) {
				// This local shadows the field of the same name but holds the same value, curLevel
				// + 1.
				int nextLevel = curLevel + 1;
				int nextOutput = gameConfigRes.getLumbermillLevel(false).getLevelEffect(nextLevel).mProduceRes;
				nextLevelOutput.setText(int2String(nextOutput));
			} else {
				nextLevelDesc.setVisibility(View.GONE);
			}
		} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType)==ProtoBasis.eBuildingType.SMELTRY) {
			mainname = getString(LumbermillActivity.smelteryname);
			subname = new StringBuilder(mainname)
					.append(Integer.toString(getSubBuildingIndexbyId(subBuildingID)))
					.toString();
			ImgiconId = LumbermillActivity.smelteryImgid;
			curOutput = gameConfigRes.getSmeltryLevel(false).getLevelEffect(curLevel).mProduceRes;
			UpgradeConsumeRes = gameConfigRes.getSmeltryUpgradeRes(false).get(nextLevel);
			
			int topLevel = gameConfigRes.getBuildingDesc(false).getEffect(3).mMaxLevel;
			if (curLevel <= (topLevel - 1)) {
				int nextLevel = curLevel + 1;
				int nextOutput = gameConfigRes.getSmeltryLevel(false).getLevelEffect(nextLevel).mProduceRes;
				nextLevelOutput.setText(int2String(nextOutput));
			} else {
				nextLevelDesc.setVisibility(View.GONE);
			}
		} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType)==ProtoBasis.eBuildingType.GRANGE) {
			mainname = getString(LumbermillActivity.farmlandname);
			subname = new StringBuilder(mainname)
					.append(Integer.toString(getSubBuildingIndexbyId(subBuildingID)))
					.toString();
			ImgiconId = LumbermillActivity.farmlandImgid;
			curOutput = gameConfigRes.getGrangeLevel(false).getLevelEffect(curLevel).mProduceRes;
			UpgradeConsumeRes = gameConfigRes.getGrangeUpgradeRes(false).get(nextLevel);
			
			int topLevel = gameConfigRes.getBuildingDesc(false).getEffect(4).mMaxLevel;
			if (curLevel <= (topLevel - 1)) {
				int nextLevel = curLevel + 1;
				int nextOutput = gameConfigRes.getGrangeLevel(false).getLevelEffect(nextLevel).mProduceRes;
				nextLevelOutput.setText(int2String(nextOutput));
			} else {
				nextLevelDesc.setVisibility(View.GONE);
			}
		} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType)==ProtoBasis.eBuildingType.QUARRY) {
			mainname = getString(LumbermillActivity.quarryname);
			subname = new StringBuilder(mainname)
					.append(Integer.toString(getSubBuildingIndexbyId(subBuildingID)))
					.toString();
			ImgiconId = LumbermillActivity.quarryImgid;
			curOutput = gameConfigRes.getQuarryLevel(false).getLevelEffect(curLevel).mProduceRes;
			UpgradeConsumeRes = gameConfigRes.getQuarryUpgradeRes(false).get(nextLevel);
			
			int topLevel = gameConfigRes.getBuildingDesc(false).getEffect(2).mMaxLevel;
			if (curLevel <= (topLevel - 1)) {
				int nextLevel = curLevel + 1;
				int nextOutput = gameConfigRes.getQuarryLevel(false).getLevelEffect(nextLevel).mProduceRes;
				nextLevelOutput.setText(int2String(nextOutput));
			} else {
				nextLevelDesc.setVisibility(View.GONE);
			}
		} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType)==ProtoBasis.eBuildingType.RESIDENCE) {
			mainname = getString(LumbermillActivity.dwellingsname);
			subname = new StringBuilder(mainname)
					.append(Integer.toString(getSubBuildingIndexbyId(subBuildingID)))
					.toString();
			ImgiconId = LumbermillActivity.dwellingsImgid;
			curOutput = gameConfigRes.getResidenceLevel(false).getLevelEffect(curLevel).mProduceRes;
			UpgradeConsumeRes = gameConfigRes.getResidenceUpgradeRes(false).get(nextLevel);
			
			int topLevel = gameConfigRes.getBuildingDesc(false).getEffect(5).mMaxLevel;
			if (curLevel <= (topLevel - 1)) {
				int nextLevel = curLevel + 1;
				int nextOutput = gameConfigRes.getResidenceLevel(false).getLevelEffect(nextLevel).mProduceRes;
				nextLevelOutput.setText(int2String(nextOutput));
			} else {
				nextLevelDesc.setVisibility(View.GONE);
			}
		}
		buildingTitle.setText(mainname);
		buildingImg.setBackgroundResource(ImgiconId);
		buildItemname.setText(subname);
		buildItemlevel.setText(int2String(curLevel));
		buildItemOutput.setText(int2String(curOutput));
		TaskManager taskManager = GmCenter.instance().getTaskManager();
		// Resources held now come from the running "generateres" task, copied into a fresh
		// ConsumeRes.
		GenerateRes generateRes = (GenerateRes) taskManager.getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);
		
		TextView resWoodneed = (TextView) findViewById(R.id.resWoodneed);
		// Each label is first set back to the common colour so that a resource that has become
		// enough since the last tick loses the lack colour.
		resWoodneed.setTextColor(getResources().getColor(R.color.ColorCommon));
		float haveWood = haveConsumeRes.mWood;
		if (haveWood < UpgradeConsumeRes.mWood) {
			isEnoughres = false;
			resWoodneed.setTextColor(getResources().getColor(R.color.ColorLack));
		}
		// Costs are cut to whole numbers for display, while the comparison above uses the float
		// values.
		resWoodneed.setText(int2String((int) UpgradeConsumeRes.mWood));
		
		TextView resGrainneed = (TextView) findViewById(R.id.resGrainneed);
		resGrainneed.setTextColor(getResources().getColor(R.color.ColorCommon));
		float haveGrain = haveConsumeRes.mGrain;
		if (haveGrain < UpgradeConsumeRes.mGrain) {
			isEnoughres = false;
			resGrainneed.setTextColor(getResources().getColor(R.color.ColorLack));
		}
		resGrainneed.setText(int2String((int) UpgradeConsumeRes.mGrain));
		
		TextView resIronneed = (TextView) findViewById(R.id.resIronneed);
		resIronneed.setTextColor(getResources().getColor(R.color.ColorCommon));
		float haveIron = haveConsumeRes.mIron;
		if (haveIron < UpgradeConsumeRes.mIron) {
			isEnoughres = false;
			resIronneed.setTextColor(getResources().getColor(R.color.ColorLack));
		}
		resIronneed.setText(int2String((int) UpgradeConsumeRes.mIron));

		TextView resStoneneed = (TextView) findViewById(R.id.resStoneneed);
		resStoneneed.setTextColor(getResources().getColor(R.color.ColorCommon));
		float haveStone = haveConsumeRes.mStone;
		if (haveStone < UpgradeConsumeRes.mStone) {
			isEnoughres = false;
			resStoneneed.setTextColor(getResources().getColor(R.color.ColorLack));
		}
		resStoneneed.setText(int2String((int) UpgradeConsumeRes.mStone));

		TextView resCoppercashneed = (TextView) findViewById(R.id.resCoppercashneed);
		resCoppercashneed.setTextColor(getResources().getColor(R.color.ColorCommon));
		float haveCopper = haveConsumeRes.mCopper;
		if (haveCopper < UpgradeConsumeRes.mCopper) {
			isEnoughres = false;
			resCoppercashneed.setTextColor(getResources().getColor(R.color.ColorLack));
		}
		resCoppercashneed.setText(int2String((int) UpgradeConsumeRes.mCopper));

		TextView resPersonneed = (TextView) findViewById(R.id.resPersonneed);
		resPersonneed.setTextColor(getResources().getColor(R.color.ColorCommon));
		float havePopulation = haveConsumeRes.mPopulation;
		if (havePopulation < UpgradeConsumeRes.mPopulation) {
			isEnoughres = false;
			resPersonneed.setTextColor(getResources().getColor(R.color.ColorLack));
		}
		resPersonneed.setText(int2String((int) UpgradeConsumeRes.mPopulation));

		// The mansion's level sets a percentage that is taken off the upgrade time.
		int mansionLevel = gmCenter.getGmCityInfo()
				.findBuildingById(GMID.BUILDINGID.ID_MANSION).mLevel;
		MansionLevel.LevelEffect MansionEffect = gameConfigRes.getMansionLevel(false)
				.getLevelEffect(mansionLevel);
		// Example: a cost time of 3600 with mEscapeTime 10 gives 3600 × 90 / 100 = 3240 seconds,
		// shown as 00:54:00.
		float timeSec = UpgradeConsumeRes.mTime
				* (100 - MansionEffect.mEscapeTime) / (float) 100;
		time timer = new time((int) timeSec);

		TextView TimerHourneed = (TextView) findViewById(R.id.TimerHourneed);
		TimerHourneed.setText(int2Time(timer.Hour));
		TextView TimerMinneed = (TextView) findViewById(R.id.TimerMinneed);
		TimerMinneed.setText(int2Time(timer.Minute));
		TextView TimerSecneed = (TextView) findViewById(R.id.TimerSecneed);
		TimerSecneed.setText(int2Time(timer.Second));

		TextView resourceLackTip = (TextView) findViewById(R.id.resourceLackTip);
		Button upgradeConfirm = (Button) findViewById(R.id.upgradeConfirm);
		// Each redraw attaches a new confirmClick while resources suffice and hides the button
		// once any resource falls short.
		if (isEnoughres) {
			resourceLackTip.setVisibility(View.GONE);
			upgradeConfirm.setVisibility(View.VISIBLE);
			upgradeConfirm.setOnClickListener(new confirmClick());
		} else {
			resourceLackTip.setVisibility(View.VISIBLE);
			resourceLackTip.setTextColor(getResources().getColor(
					R.color.ColorLack));
			upgradeConfirm.setVisibility(View.GONE);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Back does the same cleanup as the close button before passing the key on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(BuildingUpgradeActivity.this);
			task.cancelTask("fivebuildupgrade");
			setResult(RESULT_CANCELED, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Repeats the cost lookup and the six resource comparisons of initViewContent without touching
	 * any view, and returns and stores whether everything is covered.
	 */
	public boolean checkConsumeResIsEnough() {
		// This reset is needed because the comparisons below can only set the flag to false.
		isEnoughres = true;
		buildInfo = gmCenter.getGmCityInfo().findBuildingById(subBuildingID);
		curLevel = buildInfo.mLevel;
		nextLevel = curLevel + 1;
		
		if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType)==ProtoBasis.eBuildingType.LUMBERMILL) {
			UpgradeConsumeRes = gameConfigRes.getLumbermillUpgradeRes(false).get(nextLevel);
		} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType)==ProtoBasis.eBuildingType.SMELTRY) {
			UpgradeConsumeRes = gameConfigRes.getSmeltryUpgradeRes(false).get(nextLevel);
		} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType)==ProtoBasis.eBuildingType.GRANGE) {
			UpgradeConsumeRes = gameConfigRes.getGrangeUpgradeRes(false).get(nextLevel);
		} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType)==ProtoBasis.eBuildingType.QUARRY) {
			UpgradeConsumeRes = gameConfigRes.getQuarryUpgradeRes(false).get(nextLevel);
		} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType)==ProtoBasis.eBuildingType.RESIDENCE) {
			UpgradeConsumeRes = gameConfigRes.getResidenceUpgradeRes(false).get(nextLevel);
		}
		TaskManager taskManager = GmCenter.instance().getTaskManager();
		GenerateRes generateRes = (GenerateRes) taskManager
				.getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);

		float haveWood = haveConsumeRes.mWood;
		if (haveWood < UpgradeConsumeRes.mWood) {
			isEnoughres = false;
		}
		float haveGrain = haveConsumeRes.mGrain;
		if (haveGrain < UpgradeConsumeRes.mGrain) {
			isEnoughres = false;
		}
		float haveIron = haveConsumeRes.mIron;
		if (haveIron < UpgradeConsumeRes.mIron) {
			isEnoughres = false;
		}
		float haveStone = haveConsumeRes.mStone;
		if (haveStone < UpgradeConsumeRes.mStone) {
			isEnoughres = false;
		}

		float haveCopper = haveConsumeRes.mCopper;
		if (haveCopper < UpgradeConsumeRes.mCopper) {
			isEnoughres = false;
		}

		float havePopulation = haveConsumeRes.mPopulation;
		if (havePopulation < UpgradeConsumeRes.mPopulation) {
			isEnoughres = false;
		}
		return isEnoughres;
	}

	public void freshScreen() {
		// This reset has to come before initViewContent, which only clears the flag and never sets
		// it.
		isEnoughres = true;
		initViewContent();
	}

	/*
	 * 刷新城池信息：更新当前建筑的状态
	 */
	public void freshCityInfo() {
		buildInfo.mBuildStatus = 1;
	}

	/**
	 * Handles the server's upgrade answer. It returns false for a null answer or an error code,
	 * showing an error dialog only when an answer exists. On success it stops this screen's
	 * listener and timer, marks the building, queues the upgrade event, tells the main activity,
	 * and finishes with RESULT_OK.
	 */
	public boolean upgradeRespHandle(ProtoPlayer.UpgradeAnswer answer) {
		cancelNetDialog();
		if (answer == null
				|| ProtoBasis.eErrorCode.OK != answer.getErrCode())
		{
			if (answer != null) {
				showErrorDialog(answer.getErrCode().getNumber());
			}
			return false;
		} else {
			// Cleanup runs before finish so that no timer tick redraws a screen that is closing.
			NetBusiness.RemoveSocketListener(BuildingUpgradeActivity.this);
			task.cancelTask("fivebuildupgrade");

			freshCityInfo();

			GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();
			mUpgradedTime.mId = answer.getTaskId();
			mUpgradedTime.mFromCityId = gmCenter.getGmCityInfo().mCityId;
			mUpgradedTime.mUpTargetId = subBuildingID;
			mUpgradedTime.mUpgradeType = GmDelayEvent.UpgradedType.UPTYPE_BUILDING;
			// The level from before the upgrade is recorded, with the start time and the remaining
			// time reported by the server.
			mUpgradedTime.mCurLevel = curLevel;

			// nanoTime divided by 1,000,000 gives milliseconds from a monotonic clock, not
			// wall-clock time.
			mUpgradedTime.mStartTime = System.nanoTime() / 1000000;
			mUpgradedTime.mDuration = answer.getRemainTime();
			mUpgradedTime.mSpecificType = buildInfo.mBuildingType;
			mUpgradedTime.mEventStatus = 161;
			GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
			queue.addUpgradeTime(mUpgradedTime);
			// 通知主界面
			MainActivity mainActivity = (MainActivity) GmEnter.app;
			// The main activity is told only if GmEnter.app is currently set.
			if (mainActivity!=null) {
				mainActivity.postMessage(8, 168, 0, null, null);
			}
			setResult(RESULT_OK);
			finish();
			return true;
		}
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		switch (msg.what) {
		case 61441:
			if (msg.arg2 != 0 && 8 == msg.arg1) {
				return netSendFail();
			}
			break;
		case 61442:
			if (8 == msg.arg1) {
				upgradeRespHandle((ProtoPlayer.UpgradeAnswer) msg.obj);
				return true;
			}
			break;
		case 61446:
			if (8 == msg.arg1) {
				return netTimeout();
			}
			break;
		default:
		}

		return false;
	}

	@Override
	public void timerCall() {
		Message msg;
		msg = mMsgHandle.obtainMessage();
		msg.what = 4;
		mMsgHandle.sendMessage(msg);
	}

}
