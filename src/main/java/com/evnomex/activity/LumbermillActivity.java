/*
 * Shows the child buildings of one resource building as a scrolling list. Each row shows the level
 * and hourly output, plus one of three things: an upgrade button, a speed-up button with a live
 * countdown, or a top-level notice. A footer shows either the resource enhancement or the total
 * output. onCreate resolves the parent building, builds row models with initbuildingList and
 * inflates them with initViewContent. A one-second timer posts message 4 to MsgHandle, which
 * updates the countdowns or, when needFreshScreen is set, rebuilds everything through freshScreen.
 * Successful child activities and matching socket replies also trigger freshScreen, and SvLocation
 * keeps the scroll position across rebuilds.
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
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.GmTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the timer callback and a socket listener. Both registrations must be undone on
 * every way out, which is why the close button, the back key and onDestroy repeat the same
 * cleanup.
 */
public class LumbermillActivity extends CommonActivity implements
		ICommonTimerCall, SocketMsgListener {
	/**
	 * Icon and title resources per building type. initbuildingList picks one icon/name pair from
	 * these by the parent building's type.
	 */
	static public int lumbermillImgid = R.drawable.res_wood2;
	static public int smelteryImgid = R.drawable.res_iron2;
	static public int farmlandImgid = R.drawable.res_grain2;
	static public int quarryImgid = R.drawable.res_stone2;
	static public int dwellingsImgid = R.drawable.res_person2;

	static public int lumbermillname = R.string.lumbermillLabel;
	static public int smelteryname = R.string.smelteryLabel;
	static public int farmlandname = R.string.farmlandLabel;
	static public int quarryname = R.string.quarryLabel;
	static public int dwellingsname = R.string.dwellingsLabel;

	/**
	 * The parent building resolved from mainBuildingID; its mChildrenBuildings supply the rows.
	 * freshScreen looks it up again so that new levels are picked up.
	 */
	private City.GmBuilding buildInfo;

	/**
	 * Row models in the same order as buildInfo.mChildrenBuildings. The list is cleared and
	 * refilled on every rebuild.
	 */
	private List<buildView> buildingList = new ArrayList<buildView>();
	private ConfigRes gameConfigRes = ConfigRes.instance();

	private String buildingName;

	private ScrollView scrollView;
	// buildingID用于获取全局静态数据
	private long mainBuildingID;
	/**
	 * Extra key under which onCreate expects the parent building id.
	 */
	private String buildingIDKey = "buildingID";
	// 升级之后界面要加载刷新，需要底层加载全局数据
	private String subbuildingIDKey = "subbuildingID";
	/**
	 * Set from the clicked button's tag just before launching the upgrade or speed-up screen.
	 */
	private long subBuildingID;
	// 加速时加载用户数据
	private int speedupID;
	private String speedupIDKey = "speedupID";
	// 加速所需id
	private String speedupBuildingIDKey = "speedupBuildingID";
	private GmCenter gmCenter = GmCenter.instance();

	/**
	 * Per-row model. buildId identifies the child building, mId is the id of its pending upgrade
	 * event (0 when none), isUpgrade is 1 while an upgrade runs, and residueTime is the number of
	 * seconds left. The three TextViews are bound in initViewContent so setTimeview can update the
	 * countdown without re-inflating the row.
	 */
	private class buildView {
		public long mId = 0;
		public long buildId = 0;
		public String mainname = null;
		public String subname = null;
		public int ImgiconId = 0;
		public int level = 0;
		public int topLevel = 0;
		public int output = 0;
		public int isUpgrade = 0;
		public int residueTime = 0;// 单位为秒
		public TextView residueHour = null;
		public TextView residueMinute = null;
		public TextView residueSecond = null;

		public buildView() {

		}

		/**
		 * Sets only buildId; initbuildingList uses the no-argument constructor and assigns buildId
		 * directly.
		 */
		public buildView(int id) {
			buildId = id;
		}

		public void setMainname(String name) {
			mainname = name;
		}

		public String getMainname() {
			return mainname;
		}

		public void setSubname(String name) {
			subname = name;
		}

		public String getSubname() {
			return subname;
		}

		public void setImgicon(int Imgid) {
			ImgiconId = Imgid;
		}

		public int getImgicon() {
			return ImgiconId;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public int getLevel() {
			return level;
		}

		public void setOutput(int output) {
			this.output = output;
		}

		public int getOutput() {
			return output;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When GmGlobal.isGameStart is false, the activity finishes at once and skips layout,
		// building lookup, listener registration and the timer.
		if (!GmGlobal.isGameStart) {
			this.finish();
			return;
		}

		// 设置窗口
		setContentView(R.layout.layout_lumbermill);

		Button btnHelp = (Button) this.findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LumbermillActivity.this,
						HelpDocumentActivity.class);

				LumbermillActivity.this.startActivityForResult(intent, 0);
			}
		});

		Button btnClose = (Button) this.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops socket delivery and the one-second timer before finishing, so no reply or
				// tick reaches a closed screen.
				NetBusiness.RemoveSocketListener(LumbermillActivity.this);
				task.cancelTask("fivebuildupgrading");
				LumbermillActivity.this.setResult(RESULT_CANCELED, null);
				LumbermillActivity.this.finish();
			}

		});
		// The launching intent must carry the parent building id under buildingIDKey. buildInfo
		// has to be resolved here because both init methods read it.
		Bundle extras = getIntent().getExtras();
		mainBuildingID = extras.getLong(buildingIDKey);
		buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);
		// speedupID为资源加速的识别id
		speedupID = 4;
		// 下面函数加载子界面内容
		initbuildingList();
		// Must follow initbuildingList: the rows are inflated from buildingList, and the title
		// uses the buildingName it sets.
		initViewContent();

		// Registered here and removed on close, back and destroy. socketHandleMsg receives replies only
		// while it is registered.
		NetBusiness.PutSokcetListener(this);

		CommonTimerTask timer = new CommonTimerTask(this);
		// Registered under the name every exit path cancels; each tick calls timerCall, which
		// forwards to MsgHandle on the UI thread.
		task.addTask("fivebuildupgrading", timer, 1000L, 1000L);
	}

	public String int2String(int value) {
		String str = Integer.toString(value);
		return str;
	}

	//时、分秒不足两位，前面面数字补零
	public String int2Time(int value) {
		String str;
		if (value < 10) {
			str = "0" + Integer.toString(value);
		} else {
			str = Integer.toString(value);
		}
		return str;
	}

	/**
	 * Appends a percent sign, e.g. 15 gives "15%", for the enhancement title.
	 */
	public String generatePercent(int value) {
		String str = Integer.toString(value);
		String result = str + "%";
		return result;
	}

	// 刷新界面某些值
	private void setTimeview() {
		// 刷新时间数据
		freshBuildingList();
		// freshBuildingList has just recomputed residueTime from the timer queue. Only rows
		// flagged as upgrading have bound countdown views worth updating.
		for (int i = 0; i < buildingList.size(); i++) {
			buildView temp = buildingList.get(i);
			if (1 == temp.isUpgrade) {
				int resDuration = temp.residueTime;
				//如果升级时间到
				if (resDuration <= 0) {
					// Once the remainder reaches zero, the row is flagged idle and shows 00:00:00.
					temp.isUpgrade = 0;
					resDuration=0;
				}

				// Splits the seconds for display, e.g. 3725 seconds shows as 01:02:05.
				time showTime = new time(resDuration);

				temp.residueHour.setText(int2Time(showTime.Hour));
				temp.residueMinute.setText(int2Time(showTime.Minute));
				temp.residueSecond.setText(int2Time(showTime.Second));
			}
		}

		// 资源加速时间
		if (needStopWatch) {
			// needStopWatch is set only when less than a day of enhancement remains. For example,
			// mDuration 600000 ms with 599500 ms elapsed gives 500 ms, which truncates to 0
			// seconds and stops the watch.
			long curTime = System.nanoTime() / 1000000;
			long startTime = enhanceTime.mStartTime;
			long goTime = curTime - startTime;
			int resDuration = (int) ((enhanceTime.mDuration - goTime) / 1000);

			if (resDuration <= 0) {
				resDuration = 0;
				needStopWatch = false;
				// The next tick then rebuilds the screen instead of counting, so the footer
				// re-reads the enhancement and switches to total output once it has ended.
				needFreshScreen = true;
			}

			ResiduetimeView.setText(GmTools.formatTime(resDuration));
		}
	}

	/**
	 * Field initializers run before onCreate, so the task manager is already set when the timer is
	 * added there.
	 */
	private TaskManager task = GmCenter.instance().getTaskManager();
	
	/**
	 * The Handler binds to the thread that constructs the activity, which on Android is the main
	 * thread. This lets timerCall, which is invoked by the timer, hand all view updates over to
	 * the UI thread.
	 */
	private MsgHandle mMsgHandle = new MsgHandle();
	/**
	 * Scroll offset saved before launching a child activity and reapplied after each rebuild. It
	 * starts at 0, the top of the list.
	 */
	private int SvLocation = 0;

	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 4 is the only one sent, by timerCall. A pending full refresh takes priority
			// over a countdown update.
			case 4:
				if (needFreshScreen) {
					freshScreen();
				} else {
					setTimeview();
				}
			}

		}
	}

	/**
	 * Splits a second count into hours, minutes and seconds: 3725 gives Hour 1, remainder 125,
	 * Minute 2, Second 5.
	 */
	private static class time {
		int Hour;
		int Minute;
		int Second;

		public time(int Sec) {
			Hour = Sec / 3600;
			int temp = Sec % 3600;
			Minute = temp / 60;
			Second = temp % 60;
		}

		public time(int hour, int min, int sec) {
			Hour = hour;
			Minute = min;
			Second = sec;
		}

		/**
		 * Inverse of the one-argument constructor: (1, 2, 5) gives 3725.
		 */
		public int getTimeSec() {
			return Hour*3600+Minute*60+Second;
		}
		
		public int getTimeMinute() {
			return Hour*60+Minute;
		}
		
	}

	/**
	 * Linear search over the rows; returns null when no row has that building id.
	 */
	public buildView getBuildViewByBuildingId(long buildingId) {
		int count = buildingList.size();
		for (int i = 0; i < count; i++) {
			buildView item = buildingList.get(i);
			if (item.buildId == buildingId)
				return item;
		}
		return null;
	}

	// 获得所有资源建筑
	public void initbuildingList() {
		// Cleared first because freshScreen calls this again on every rebuild.
		buildingList.clear();
		int ImgId = 0;
		// If the type matches none of the five branches, ImgId stays 0 and buildingName keeps its
		// previous value.
		if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType) == ProtoBasis.eBuildingType.LUMBERMILL) {
			buildingName = getString(lumbermillname);
			ImgId = lumbermillImgid;
		} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType) == ProtoBasis.eBuildingType.SMELTRY) {
			buildingName = getString(smelteryname);
			ImgId = smelteryImgid;
		} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType) == ProtoBasis.eBuildingType.GRANGE) {
			buildingName = getString(farmlandname);
			ImgId = farmlandImgid;
		} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType) == ProtoBasis.eBuildingType.QUARRY) {
			buildingName = getString(quarryname);
			ImgId = quarryImgid;
		}else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType) == ProtoBasis.eBuildingType.RESIDENCE) {
			buildingName = getString(dwellingsname);
			ImgId = dwellingsImgid;
		}

		
		for (int i = 0; i < buildInfo.mChildrenBuildings.size(); i++) {
			buildView item = new buildView();
			item.buildId = buildInfo.mChildrenBuildings.get(i).mBuildingId;
			item.setMainname(buildingName);
			// Rows are numbered from 1 after the building name, e.g. the first child gets the name
			// followed by "1".
			item.setSubname(item.mainname + Integer.toString(i + 1));
			item.setImgicon(ImgId);
			int level = buildInfo.mChildrenBuildings.get(i).mLevel;
			item.setLevel(level);
			int value = 0;
			if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType) == ProtoBasis.eBuildingType.LUMBERMILL) {
				value = gameConfigRes.getLumbermillLevel(false)
						.getLevelEffect(level).mProduceRes;
				// The building-description effect index differs per type: 1 lumbermill, 3 smeltry,
				// 4 grange, 2 quarry, 5 residence.
				item.topLevel = gameConfigRes.getBuildingDesc(false).getEffect(1).mMaxLevel;
			} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType) == ProtoBasis.eBuildingType.SMELTRY) {
				value = gameConfigRes.getSmeltryLevel(false)
						.getLevelEffect(level).mProduceRes;
				item.topLevel = gameConfigRes.getBuildingDesc(false).getEffect(3).mMaxLevel;
			} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType) == ProtoBasis.eBuildingType.GRANGE) {
				value = gameConfigRes.getGrangeLevel(false)
						.getLevelEffect(level).mProduceRes;
				item.topLevel = gameConfigRes.getBuildingDesc(false).getEffect(4).mMaxLevel;
			} else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType) == ProtoBasis.eBuildingType.QUARRY) {
				value = gameConfigRes.getQuarryLevel(false)
						.getLevelEffect(level).mProduceRes;
				item.topLevel = gameConfigRes.getBuildingDesc(false).getEffect(2).mMaxLevel;
			}else if (ProtoBasis.eBuildingType.valueOf(buildInfo.mBuildingType) == ProtoBasis.eBuildingType.RESIDENCE) {
				value = gameConfigRes.getResidenceLevel(false)
						.getLevelEffect(level).mProduceRes;
				item.topLevel = gameConfigRes.getBuildingDesc(false).getEffect(5).mMaxLevel;
			}
			item.setOutput(value);

			long bdId = buildInfo.mChildrenBuildings.get(i).mBuildingId;

			// 得到建筑升级队列的突破时间等信息
			GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
			// mId is preset to 0, and the row counts as upgrading only if mId comes back above 0
			// after the lookup.
			GmDelayEvent.GmUpgradedTime upgradeEvent = new GmDelayEvent.GmUpgradedTime();
			upgradeEvent.mId = 0;
			upgradeEvent.mUpTargetId = 0;

			timerQueue.getUpgradedTime(bdId, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1,
					upgradeEvent);

			item.mId = upgradeEvent.mId;
			int duration = 0;
			if (upgradeEvent.mId > 0) {
				item.isUpgrade = 1;

				long startTime = upgradeEvent.mStartTime;
				long curTime = System.nanoTime() / 1000000;
				long runTime = curTime - startTime;
				// The remaining time treats mStartTime as milliseconds on the same nanoTime-based
				// clock. For example, mDuration 60000 with runTime 15500 leaves 44500 ms, which
				// integer division makes 44 seconds.
				duration = (int) ((upgradeEvent.mDuration - runTime) / 1000);

				// An overdue event shows 0 rather than a negative countdown.
				if (duration <= 0) {
					duration = 0;
				}
			}
			item.residueTime = duration;

			buildingList.add(item);
		}
	}

	/**
	 * Called on every tick. It only sets isUpgrade to 1 and updates residueTime; mId, level and
	 * output change only through a full rebuild in freshScreen.
	 */
	public void freshBuildingList() {
		for (int i = 0; i < buildingList.size(); i++) {
			buildView item = buildingList.get(i);

			long bdId = item.buildId;
			// 刷新，重新得到建筑升级队列的突破时间等信息
			GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
			GmDelayEvent.GmUpgradedTime upgradeEvent = new GmDelayEvent.GmUpgradedTime();
			upgradeEvent.mId = 0;
			upgradeEvent.mUpTargetId = 0;

			timerQueue.getUpgradedTime(bdId, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1,
					upgradeEvent);

			int duration = 0;
			if (upgradeEvent.mId > 0) {
				item.isUpgrade = 1;

				long startTime = upgradeEvent.mStartTime;
				long curTime = System.nanoTime() / 1000000;
				long runTime = curTime - startTime;
				duration = (int) ((upgradeEvent.mDuration - runTime) / 1000);

				if (duration <= 0) {
					duration = 0;
				}
			}
			item.residueTime = duration;
		}
	}

	/**
	 * Inflates one lumbermill_item per row, binds its countdown views, then fills the footer from
	 * the resource enhancement or the summed output.
	 */
	public void initViewContent() {

		TextView view = null;
		view = (TextView) this.findViewById(R.id.tv_title);
		view.setText(buildingName);

		int ResOutputAll = 0;

		// 开始创建资源列表
		scrollView = (ScrollView) findViewById(R.id.sv_building3);

		LinearLayout list = (LinearLayout) findViewById(R.id.ll_building3);
		// Old rows are dropped because this runs again on each freshScreen.
		list.removeAllViews();
		for (int i = 0; i < buildingList.size(); i++) {
			buildView item = buildingList.get(i);

			// 将建筑列表项的元素一个一个赋给主界面的元素
			LayoutInflater layoutIn = getLayoutInflater();
			View view0 = layoutIn.inflate(R.layout.lumbermill_item,
					null);
			// 资源图像
			ImageView Imageview = (ImageView) view0
					.findViewById(R.id.lumbermillImageicon);
			Imageview.setBackgroundResource(item.getImgicon());
			// 资源名称
			view = (TextView) view0.findViewById(R.id.lumbermillItemname);
			view.setText(item.getSubname());

			// 等级
			view = (TextView) view0.findViewById(R.id.lumbermillItemlevel);
			view.setText(int2String(item.getLevel()));
			// 每小时产量值
			view = (TextView) view0.findViewById(R.id.lumbermillItemOutput);
			view.setText(int2String(item.getOutput()));

			LinearLayout upgradingLinerLayout = (LinearLayout) view0
					.findViewById(R.id.Residuetime);
			TextView upgradeTitle = (TextView) view0
					.findViewById(R.id.upgradeResiduetimeDesc);
			item.residueHour = (TextView) view0.findViewById(R.id.residueHour);
			TextView colon1 = (TextView) view0.findViewById(R.id.tv_colon1);
			item.residueMinute = (TextView) view0.findViewById(R.id.residueMinute);
			TextView colon2 = (TextView) view0.findViewById(R.id.tv_colon2);
			item.residueSecond = (TextView) view0.findViewById(R.id.residueSecond);

			// 升级按钮
			Button upgradeButton = (Button) view0
					.findViewById(R.id.btn_upgradeSpeedup);
			long tag = item.buildId;
			// Stored as a boxed Long, which the click handlers cast back to read the building id.
			upgradeButton.setTag(tag);	//tag id是建筑id
			
			
			
			// Three row states: idle below the top level gets an upgrade button; idle at or above
			// the top level shows a notice and hides the countdown and button; upgrading gets a
			// speed-up button and a countdown.
			if (item.isUpgrade == 0) {
				//判断是否还可以升级
				if (item.level < item.topLevel) {
					//设置升级时间的可见性(整个建筑布局)
					upgradingLinerLayout.setVisibility(View.GONE);
					// 按钮上显示升级
					upgradeButton.setText(R.string.upgrade);
					upgradeClick upgradeClick = new upgradeClick();
					upgradeButton.setOnClickListener(upgradeClick);
				} 
				else {
					//显示升级到顶级
					upgradeTitle.setText(getString(R.string.UptoTopLevelTip));
					upgradeTitle.setTextColor(getResources().getColor(R.color.Orange));
					//屏蔽倒计时时间
					item.residueHour.setVisibility(View.GONE);
					colon1.setVisibility(View.GONE);
					item.residueMinute.setVisibility(View.GONE);
					colon2.setVisibility(View.GONE);
					item.residueSecond.setVisibility(View.GONE);
					//影藏按钮
					upgradeButton.setVisibility(View.GONE);
				}
			} else if (1 == item.isUpgrade) {
				// 设置升级可见性
				upgradingLinerLayout.setVisibility(View.VISIBLE);
				// 按钮上显示加速
				upgradeButton.setText(R.string.speedup);
				speedupClick speedupClick = new speedupClick();
				upgradeButton.setOnClickListener(speedupClick);

				time curtime = new time(item.residueTime);
				item.residueHour.setText(int2Time(curtime.Hour));
				item.residueMinute.setText(int2Time(curtime.Minute));
				item.residueSecond.setText(int2Time(curtime.Second));

			}

			list.addView(view0);
			// The sum is shown only when no enhancement is active or the type has no enhancement.
			ResOutputAll += item.output;
		}

		TextView EnTitleView = (TextView) this.findViewById(R.id.EnhancedProductTitle);
		TextView oututInfoView = (TextView) this.findViewById(R.id.EnhanceResidueTime);
		Button enhance = (Button) this.findViewById(R.id.btn_enhance);

		// 资源加成时间
		int buildingType = buildInfo.mBuildingType;

		// Only building types 1 to 4 have an enhancement. They map to resType 2, 3, 5 and 4
		// respectively; any other type hides the enhance button.
		if (1 == buildingType
				|| 2 == buildingType
				|| 3 == buildingType
				|| 4 == buildingType) {

			switch (buildingType) {
			case 1: {
				resType = 2;
				gmCenter.getGmTimerQueue().getResEnhanceTimeByType(resType,
						enhanceTime);
				break;
			}

			case 2: {
				resType = 3;
				gmCenter.getGmTimerQueue().getResEnhanceTimeByType(resType,
						enhanceTime);
				break;
			}

			case 3: {
				resType = 5;
				gmCenter.getGmTimerQueue().getResEnhanceTimeByType(resType,
						enhanceTime);
				break;
			}

			case 4: {
				resType = 4;
				gmCenter.getGmTimerQueue().getResEnhanceTimeByType(resType,
						enhanceTime);
				break;
			}

			default:
				break;
			}
			// 计算剩余时间
			long curTime = System.nanoTime() / 1000000;
			long startTime = enhanceTime.mStartTime;
			long goTime = curTime - startTime;
			int restSecond = (int) ((enhanceTime.mDuration - goTime) / 1000);
			// A remainder of 0 or less means no active enhancement, so the footer falls back to
			// total output.
			if (restSecond > 0) {
				ResiduetimeView = (TextView) this
						.findViewById(R.id.EnhanceResidueTime);
				//资源加成剩余时间更新
				int restDay = restSecond / 86400 + 1;
				if (restDay > 1) {
					String showdata = new String(Integer.toString(restDay)
							+ getString(R.string.Day));
					ResiduetimeView.setText(showdata);
				} else {
					ResiduetimeView.setText(GmTools.formatTime(restSecond));
					needStopWatch = true;
				}
				//资源加成百分比更新
				String temp = getString(R.string.EnhancedProductLabel);
				String adyield = generatePercent(enhanceTime.mAddyield);
				String yieldTitle = new String(
						temp
								+ adyield
								+ getString(R.string.EnhancedProductLabe2));
				EnTitleView.setText(yieldTitle);
			} else {
				//资源加成未使用
				EnTitleView.setText(getString(R.string.alloutputLabel));
				String showInfo = Integer.toString(ResOutputAll)
						+ getString(R.string.prehour);
				oututInfoView.setText(showInfo);
			}
			// The listener is attached even without an active enhancement, so the player can start
			// one from here.
			enhanceClick enhanceClick = new enhanceClick();
			enhance.setOnClickListener(enhanceClick);
		} else 
		{
			EnTitleView.setText(getString(R.string.alloutputLabel));
			String ResOutput = Integer.toString(ResOutputAll)
					+ getString(R.string.prehour);
			oututInfoView.setText(ResOutput);
			enhance.setVisibility(View.GONE);
		}

		// 设置为最晚执行的,用于把当前滚动条设置到最开始命令前的位置
		scrollView.post(new Runnable() {

			/* 作为一个参数传递给该方法 */
			@Override
			public void run() {
				// 真正滚动Scrollview的语句,滚动到SvLocation位置
				scrollView.scrollTo(0, SvLocation);
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates; no layout is reloaded on configuration changes here.
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same cleanup as the close button; the event is still passed to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			task.cancelTask("fivebuildupgrading");
			this.setResult(RESULT_CANCELED, null);
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Also runs after an early finish in onCreate, where neither the listener nor the timer
		// were registered.
		NetBusiness.RemoveSocketListener(this);
		task.cancelTask("fivebuildupgrading");
		super.onDestroy();
	}

	public class upgradeClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the child building id set in initViewContent.
			long buildingId = (Long) v.getTag();
			//判断该建筑是否能升级
			buildView item = getBuildViewByBuildingId(buildingId);
			int curlevel = item.level;
			int toplevel = item.topLevel;
			// Guards again at click time, since the row's level may have changed since the button
			// was built.
			if (curlevel >= toplevel) {
				Toast.makeText(LumbermillActivity.this,
						getString(R.string.BuildingUptoTopTip),
						Toast.LENGTH_SHORT).show();
			} else {
				// Saved so that the scrollView.post at the end of initViewContent can restore this
				// position after the list is rebuilt on return.
				SvLocation = scrollView.getScrollY(); // 得到跳转到详细信息界面时滚动条的Y坐标

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				//将tag作为跳转Activity的id
				subBuildingID = buildingId;
				bundle.putLong(subbuildingIDKey, subBuildingID);
				intent.putExtras(bundle);// 把Bundle塞入Intent里面
				intent.setClass(LumbermillActivity.this,
						BuildingUpgradeActivity.class);
				//启动伐木厂子界面activity
				startActivityForResult(intent, 1);

			}

		}

	}

	public class speedupClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Speed-up takes the same request code and scroll saving as upgrade, so a successful
			// return rebuilds the list.
			SvLocation = scrollView.getScrollY(); // 得到跳转到详细信息界面时滚动条的Y坐标
			Intent intent = new Intent();
			intent.setClass(LumbermillActivity.this, SpeedupActivity.class);
			Bundle bundle = new Bundle();

			subBuildingID = (Long) v.getTag();
			bundle.putInt(speedupIDKey, speedupID);
			bundle.putLong(speedupBuildingIDKey, subBuildingID);
			intent.putExtras(bundle);// 把Bundle塞入Intent里面
			startActivityForResult(intent, 1);
		}

	}

	// 此处显示资源一类加速
	public class enhanceClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			SvLocation = scrollView.getScrollY(); // 得到跳转到详细信息界面时滚动条的Y坐标

			// 获得资源加成数值，显示到对应的剩余栏
			// 设定资源加成开关
			Intent intent = new Intent();

			Bundle bundle = new Bundle();
			// resType is set in initViewContent before this listener is attached, since only
			// building types 1 to 4 get it.
			bundle.putInt("restype", resType);
			intent.putExtras(bundle);// 把Bundle塞入Intent里面
			intent.setClass(LumbermillActivity.this,
					EnhancedProductionActivity.class);
			// 启动设置资源加成一级转
			startActivityForResult(intent, 1);
		}
	}

	public void freshScreen() {

		// Re-resolves the parent so the rebuilt rows use current levels and children.
		buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);

		// 下面函数加载子界面内容
		initbuildingList();
		initViewContent();
		
		// Cleared last, so the timer resumes countdown-only updates after this rebuild.
		needFreshScreen = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case RESULT_OK:

			// The help screen uses request code 0, so returning from it never triggers a rebuild.
			if (1 == requestCode) {
				// 获取表数据
				freshScreen();
			}

			break;

		default:
			break;
		}
	}

	/** 资源加成信息 */
	private GmDelayEvent.GmResEnhanceTime enhanceTime = new GmDelayEvent.GmResEnhanceTime();
	/**
	 * Assigned only when an enhancement is active. setTimeview reads it only while needStopWatch
	 * is set, and that flag is set in the same branch.
	 */
	private TextView ResiduetimeView = null;

	/**
	 * needStopWatch makes each tick update the enhancement clock; needFreshScreen makes the next
	 * tick rebuild the screen instead of counting.
	 */
	private boolean needStopWatch = false;
	private boolean needFreshScreen = false;

	/**
	 * 资源加成类型
	 */
	private int resType = 0;

	@Override
	public void timerCall() {
		// fresh data

		Message msg = mMsgHandle.obtainMessage();
		msg.what = 4;
		// Posts rather than updating views here, because this callback comes from the timer task.
		mMsgHandle.sendMessage(msg);

	}

	@Override
	public boolean socketHandleMsg(Message msg) {

		boolean bGot = false;
		switch (msg.what) {
		case 61442: {
			// Only replies of type 61442 with arg1 72 are handled; arg2 carries the error code.
			// Returning false for everything else leaves those messages unclaimed.
			if (72 == msg.arg1) {
				bGot = varUpgradeResp((ProtoPlayer.VarDatPackAnswer) msg.obj,
						msg.arg2);
			}

		}
			break;
		default:
			bGot = false;
			break;
		}
		return bGot;
	}

	protected boolean varUpgradeResp(ProtoPlayer.VarDatPackAnswer buf,
			int errCode) {
		// A null body is still reported as handled, without any refresh.
		if (buf == null) {
			return true;
		}

		if (errCode == 0) // 申请成功
		{
			for (int i = 0; i < buildingList.size(); i++) {
				buildView item = buildingList.get(i);

				// Refreshes only when the reply's command id equals a row's pending upgrade event
				// id. It stops after the first match because freshScreen rebuilds every row.
				if (buf.getCmd().getId() == item.mId) {
					// 刷新屏幕
					freshScreen();
					break;
				}
			}
		}

		return true;
	}

}
