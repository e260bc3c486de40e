/*
 * Shows a city's government-hall building: its loyalty with an optional buy button, the current
 * level's population and copper figures, and either an upgrade button, a speed-up button with a
 * live countdown, or a top-level tip. onCreate reads the building id from the intent, looks up the
 * building and its level effect in the shared game state and config, draws the view, registers for
 * socket messages and schedules a one-second repeating task. Each tick reaches timerCall, which
 * posts message 4 so setTimeview recomputes the countdown through the handler. Server answers and
 * results from child screens redraw through freshScreen or initViewContent, and closing, the back
 * key and onDestroy unregister the listener and cancel the "officialupgrading" task.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BuyMinXin;
import com.evnomex.gameres.resconfig.MansionLevel;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.ConsumeRes;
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

/**
 * ICommonTimerCall supplies timerCall for the repeating task, and SocketMsgListener supplies
 * socketHandleMsg for network events.
 */
public class OfficialActivity extends CommonActivity implements ICommonTimerCall, SocketMsgListener {

	/**
	 * Built as a field, so the no-argument Handler binds to the looper of the thread that
	 * constructs the activity; setTimeview therefore runs there rather than in the timer task.
	 */
	public class MsgHandle extends Handler { 
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 4 is the only code handled, and it matches the value timerCall puts in msg.what.
			case 4:
				setTimeview();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Splits a count of seconds into hours, minutes and seconds; hours are not wrapped at 24, so
	 * 90000 seconds gives 25:00:00.
	 */
	private class time {

		int Hour;

		int Minute;

		int Second;

		/**
		 * Example: 3725 seconds gives Hour 1, then 125 left, Minute 2 and Second 5; getTimeSec
		 * turns that back into 3725.
		 */
		public time(int Sec) {
			Hour = Sec / 3600;
			Sec = Sec % 3600;
			Minute = Sec / 60;
			Second = Sec % 60;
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

		public void settimer(int Sec) {
			Hour = Sec / 3600;
			Sec = Sec % 3600;
			Minute = Sec / 60;
			Second = Sec % 60;
		}
	}

	private ConfigRes gameConfigRes = ConfigRes.instance();

	private GmCenter gmCenter = GmCenter.instance();

	/**
	 * Bundle keys shared with the screens this one starts or is started by; both sides must use
	 * the same strings.
	 */
	private String buildInfoKey = "buildInfo";

	private String buildingIDKey = "buildingID";

	private String speedupIDKey = "speedupID";

	private String speedupBuildingIDKey = "speedupBuildingID";

	// 建筑当前等级
	private int curLevel;

	// 建筑升级到达的最高等级
	private int buildingTopLevel;

	/**
	 * Read once in onCreate and used for the building lookup, the timer-queue query and the extras
	 * passed to the upgrade and speed-up screens.
	 */
	private long mainBuildingID;

	private City.GmBuilding buildInfo;

	private MansionLevel.LevelEffect levelInfo;

	private TextView residueHour;

	private TextView residueMinute;

	private TextView residueSecond;

	// 建筑升级剩余的时间
	private int residueTime;

	private MsgHandle mMsgHandle = new MsgHandle();

	/**
	 * The "officialupgrading" name used with this manager must match in addTask and in every
	 * cancelTask call.
	 */
	private TaskManager task = GmCenter.instance().getTaskManager();

	// 升级定时器
	private GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//游戏未开始进入时，直接返回。
		if (!GmGlobal.isGameStart) {
			// Finishing here skips the layout, the socket listener and the timer task, so none of
			// them exists for cleanup to undo.
			this.finish();
		} 
		else{
		
		setContentView(R.layout.layout_official);
		
		// 帮助按钮监听器
		Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OfficialActivity.this,
						HelpDocumentActivity.class);
				OfficialActivity.this.startActivityForResult(intent, 0);
			}

		});

		// 关闭按钮监听器
		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 消息不再处理
				NetBusiness.RemoveSocketListener(OfficialActivity.this);

				// 升级定时器取消
				task.cancelTask("officialupgrading");

				OfficialActivity.this.setResult(RESULT_CANCELED, null);
				OfficialActivity.this.finish();
			}

		});

		Bundle bundle = this.getIntent().getExtras();

		// getLong gives 0 when the key is absent, and the building lookup then runs with id 0.
		mainBuildingID = bundle.getLong(buildingIDKey);

		// 找到官府建筑
		buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);

		// 当前等级
		curLevel = buildInfo.mLevel;

		levelInfo = gameConfigRes.getMansionLevel(false).getLevelEffect(
				curLevel);

		// The level cap comes from effect 0 of the building description config, not from the
		// mansion level table.
		buildingTopLevel = gameConfigRes.getBuildingDesc(false).getEffect(0).mMaxLevel;

		// Must run before the task is added: it caches the countdown TextViews that setTimeview
		// writes on every tick.
		initViewContent();
		
		NetBusiness.PutSokcetListener(this);
		
		CommonTimerTask ttask = new CommonTimerTask(this);

		// First tick after one second and then every 1000 ms until the task is cancelled.
		task.addTask("officialupgrading",ttask, 1000L, 1000L);
		}
	}

	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}

	/**
	 * Pads to two digits for the countdown: 7 gives "07", 12 gives "12".
	 */
	public String int2Time(int intValue) {
		if (intValue < 10) {
			return "0" + Integer.toString(intValue);
		} else {
			return Integer.toString(intValue);
		}
	}

	/**
	 * Runs on each tick: queries the timer queue for this building's upgrade and writes the
	 * remaining time, or 00:00:00 when no upgrade is found.
	 */
	private void setTimeview() {
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();

		mUpgradedTime.mId = 0;
		mUpgradedTime.mUpTargetId = 0;

		queue.getUpgradedTime(mainBuildingID,
				GmDelayEvent.UpgradedType.UPTYPE_BUILDING,
				-1, mUpgradedTime);

		// 升级正在进行中...
		if (mUpgradedTime.mId > 0) {
			// 升级开始的时间
			long startTime = mUpgradedTime.mStartTime;

			// 当前时间
			long curTime = System.nanoTime() / 1000000;

			// Elapsed milliseconds; this is only correct if mStartTime was taken from the same
			// nanoTime-based clock.
			long goTime = curTime - startTime;

			// Example: a duration of 600000 ms with 125500 ms elapsed leaves 474500 ms, which is
			// 474 seconds and shows as 00:07:54.
			residueTime = (int)((mUpgradedTime.mDuration - goTime) / 1000);

			// An upgrade that has overrun its duration, but is still queued, shows zero instead of
			// a negative time.
			if (residueTime <= 0) {
				residueTime = 0;
			}
		} else {
			// 没有升级
			residueTime = 0;
		}

		time timer = new time(residueTime);
		residueHour.setText(int2Time(timer.Hour));
		residueMinute.setText(int2Time(timer.Minute));
		residueSecond.setText(int2Time(timer.Second));

	}

	/**
	 * Rebuilds every part of the view and reattaches all button listeners; onCreate, freshScreen
	 * and a successful loyalty purchase each call it.
	 */
	public void initViewContent() {
		// 忠诚
		int cityLoyalty = gmCenter.getGmCityInfo().mLoyalty;
		TextView citymindValue = (TextView) findViewById(R.id.citymindValue);
		citymindValue.setText(int2String(cityLoyalty));
		// 加入购买按钮
		Button btnBuyMind = (Button) findViewById(R.id.btn_buyMind);
		
		//是否是自己的城市，如果不是就不显示购买按钮
		if(gmCenter.getGmCityInfo().mType == 8)
		{
			//如果忠心度小于100就显示购买按钮
			if(cityLoyalty < 100)
			{
				// Reached only when the city's mType is 8 and its loyalty is under 100, the same
				// cap buyLoyaltyResp applies, so a full city shows no button.
				btnBuyMind.setVisibility(Button.VISIBLE);
				btnBuyMind.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						showBuyMindDialog();

					}

				});
			}
			else
			{
				btnBuyMind.setVisibility(Button.GONE);;
			}
		}
		else
		{
			btnBuyMind.setVisibility(Button.GONE);
		}
		
		// 当前等级
		TextView curlevelValue = (TextView) findViewById(R.id.curlevelValue);
		curlevelValue.setText(int2String(curLevel));

		// 人口上限
		TextView populaceUpper = (TextView) findViewById(R.id.populaceUpper);
		populaceUpper.setText(int2String(levelInfo.mMaxPopulation));

		// 铜上限
		TextView copperUpper = (TextView) findViewById(R.id.copperUpper);
		copperUpper.setText(int2String(levelInfo.mMaxCopperStroed));

		// 铜产量
		TextView copperOutput = (TextView) findViewById(R.id.copperOutput);
		copperOutput.setText(int2String(levelInfo.mCopperOutput));

		TextView officialTopLevelTip = (TextView) findViewById(R.id.officialTopLevelTip);

		Button btn_upgrade = (Button) findViewById(R.id.btn_upgrade);

		LinearLayout upgradetimeView = (LinearLayout) findViewById(R.id.upgradetimeView);

		// 升级剩余时间
		residueHour = (TextView) findViewById(R.id.TimerHourneed);
		residueMinute = (TextView) findViewById(R.id.TimerMinneed);
		residueSecond = (TextView) findViewById(R.id.TimerSecneed);
		
		GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		mUpgradedTime.mId = 0;
		mUpgradedTime.mUpTargetId = 0;
		queue.getUpgradedTime(mainBuildingID,
				GmDelayEvent.UpgradedType.UPTYPE_BUILDING,
				-1, mUpgradedTime);

		// 升级正在进行中...
		if (mUpgradedTime.mId > 0) {
			// Written on the shared building record, not only on this view: 1 while the queue
			// holds an upgrade, 0 otherwise.
			buildInfo.mBuildStatus = 1;
			// 升级开始的时间
			long startTime = mUpgradedTime.mStartTime;
			long curTime = System.nanoTime() / 1000000;
			long goTime = curTime - startTime;
			residueTime = (int)((mUpgradedTime.mDuration - goTime) / 1000);
			if(residueTime <= 0) {
				residueTime = 0;
			} 

			time timer = new time(residueTime);
			residueHour.setText(int2Time(timer.Hour));
			residueMinute.setText(int2Time(timer.Minute));
			residueSecond.setText(int2Time(timer.Second));
			// While an upgrade runs, the upgrade button turns into a speed-up button and the
			// countdown row is shown.
			btn_upgrade.setBackgroundResource(R.drawable.btnpress_speed);

			speedupClick speedupClickListener = new speedupClick();
			btn_upgrade.setOnClickListener(speedupClickListener);
			upgradetimeView.setVisibility(LinearLayout.VISIBLE);
			officialTopLevelTip.setVisibility(TextView.GONE);
		} else {
			buildInfo.mBuildStatus = 0;
			// With no upgrade running there are two outcomes: an upgrade button below the cap, or
			// a top-level tip with the button hidden.
			if (curLevel < buildingTopLevel) {
				// 升级按钮
				officialTopLevelTip.setVisibility(TextView.GONE);
				btn_upgrade.setBackgroundResource(R.drawable.btnpress_upgrade);
				upgradeClick upgradeClickListener = new upgradeClick();
				btn_upgrade.setOnClickListener(upgradeClickListener);
				upgradetimeView.setVisibility(LinearLayout.GONE);
			} else {
				// 当前等级达到顶级
				officialTopLevelTip.setVisibility(TextView.VISIBLE);
				officialTopLevelTip
						.setText(getString(R.string.BuildingUptoTopTip));
				officialTopLevelTip.setTextColor(getResources().getColor(
						R.color.Orange));
				btn_upgrade.setVisibility(Button.GONE);
				upgradetimeView.setVisibility(LinearLayout.GONE);
			}
		}

		// 自动补给按钮
		Button btn = (Button) findViewById(R.id.btn_autoSupply);
		AutoSupplyClick autoSupplyListener = new AutoSupplyClick();
		btn.setOnClickListener(autoSupplyListener);

		// 免战设置按钮
		Button btn1 = (Button) findViewById(R.id.btn_freeWarSet);
		FreeWarSetClick freeWarSetListener = new FreeWarSetClick();
		btn1.setOnClickListener(freeWarSetListener);

		// VIP设置按钮
		Button btn2 = (Button) findViewById(R.id.btn_VIPSet);
		VIPSetClick VIPSetListener = new VIPSetClick();
		btn2.setOnClickListener(VIPSetListener);

		// 布阵设置按钮
		Button btn3 = (Button) findViewById(R.id.btn_battleArraySet);
		BattleArraySetClick battleArraySetListener = new BattleArraySetClick();
		btn3.setOnClickListener(battleArraySetListener);
	}

	private void showBuyMindDialog()
	{
		BuyMinXin buyMindres = ConfigRes.instance().getBuyMinXin(false);
		// Entry 1 of the loyalty price table supplies both the amount gained and its gold price,
		// passed to the format string in that order.
		BuyMinXin.MinXinInfos buyMindInfo = buyMindres.getMinXinInfos(1);
		
		String buyMindDesc = getString(R.string.buyMindDesc);
		buyMindDesc = String.format(buyMindDesc, buyMindInfo.mNum,buyMindInfo.mPrice);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setIcon(R.drawable.icon);  
		builder.setTitle(R.string.tips);
		builder.setMessage(buyMindDesc);  
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				// Gold is checked at click time against the resources held by the "generateres"
				// task, and the config entry is read again here.
				ConsumeRes curres = new ConsumeRes();
				GenerateRes resgen = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
				resgen.getGeneratedRes(curres);
				
				BuyMinXin buyMindres = ConfigRes.instance().getBuyMinXin(false);
				BuyMinXin.MinXinInfos buyMindInfo = buyMindres.getMinXinInfos(1);
				
				if(buyMindInfo.mPrice > curres.mGold){
					Toast.makeText(OfficialActivity.this, getString(R.string.noEnoughGold), Toast.LENGTH_SHORT).show();
				}else{
					ProtoPlayer.BuyLoyalty.Builder builder = ProtoPlayer.BuyLoyalty.newBuilder();
					builder.setCityId(gmCenter.getGmCityInfo().mCityId);					
					
					ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
					cmd.setCmd(ProtoBasis.eCommand.BUY_LOYALTY);
					builder.setCmd(cmd);
					
					// The dialog stays up until the answer arrives; buyLoyaltyResp dismisses it
					// first thing.
					NetBusiness.buyLoyalty(builder.build());
					
					showNetDialog(getString(R.string.Requesting));
				}

			}
		});  
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {			

			public void onClick(DialogInterface dialog, int which) {

			}
		});  
		builder.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		

	}
	
	@Override
	protected void onDestroy() {
		// 消息不再处理
		NetBusiness.RemoveSocketListener(OfficialActivity.this);

		// 升级定时器取消
		task.cancelTask("officialupgrading");

		super.onDestroy();
	}

	//刷新数据内容
	public void freshScreen() {

		// 找到官府建筑
		buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);

		// 当前等级
		curLevel = buildInfo.mLevel;

		// Level data is looked up again because the building's level may have changed while a
		// child screen was open.
		levelInfo = gameConfigRes.getMansionLevel(false).getLevelEffect(
				curLevel);

		initViewContent();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 是否是返回
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 消息不再处理
			NetBusiness.RemoveSocketListener(OfficialActivity.this);

			// 升级定时器取消
			task.cancelTask("officialupgrading");

			OfficialActivity.this.setResult(RESULT_CANCELED, null);
			OfficialActivity.this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1 with RESULT_OK refreshes; the upgrade, speed-up and govern screens
		// use code 1, while the help, supply, truce, VIP and formation screens use 0 and never
		// trigger a refresh.
		switch (resultCode) {
		case RESULT_OK:
			if (1 == requestCode) {
				// 刷新数据内容
				freshScreen();
			}
		}
	}

	// 政策扶持方式按钮监听器
	public class governClick implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(OfficialActivity.this,
					OfficialGovernActivity.class);
			OfficialActivity.this.startActivityForResult(intent,
					1);
		}
	}

	// 升级按钮监听器
	public class upgradeClick implements View.OnClickListener {

		public void onClick(View v) {
			// 判断是否达到顶级
			if (curLevel >= buildingTopLevel) {
				// 提示建筑升级达到最高等级
				Toast.makeText(OfficialActivity.this,
						getString(R.string.BuildingUptoTopTip),
						Toast.LENGTH_SHORT).show();
			} else {
				// 进入升级界面
				Intent intent = new Intent();
				intent.setClass(OfficialActivity.this,
						OfficialUpgradeActivity.class);

				Bundle bundle = new Bundle();
				bundle.putLong(buildingIDKey, mainBuildingID);

				intent.putExtras(bundle);
				OfficialActivity.this.startActivityForResult(intent,
						1);
			}

		}

	}

	// 快速升级按钮监听器
	public class speedupClick implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(OfficialActivity.this, SpeedupActivity.class);

			Bundle bundle = new Bundle();
			// Passes 4 under speedupIDKey together with the building id, so the speed-up screen
			// knows what it is speeding up.
			bundle.putInt(speedupIDKey, 4);
			bundle.putLong(speedupBuildingIDKey, mainBuildingID);
			intent.putExtras(bundle);
			OfficialActivity.this.startActivityForResult(intent,
					1);

		}

	}

	// 自动补给按钮监听器
	public class AutoSupplyClick implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(OfficialActivity.this,
					AutoSupplyActivity.class);
			OfficialActivity.this.startActivityForResult(intent,
					0);
		}

	}

	// 免战设置按钮监听器
	public class FreeWarSetClick implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(OfficialActivity.this,
					FreeWarSetActivity.class);
			OfficialActivity.this.startActivityForResult(intent,
					0);
		}

	}

	// VIP设置按钮监听器
	public class VIPSetClick implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(OfficialActivity.this,
					VIPSetActivity.class);
			OfficialActivity.this.startActivityForResult(intent,
					0);
		}

	}

	// 布阵设置按钮监听器
	public class BattleArraySetClick implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			// Passes 0 under the "flag" extra to the formation screen.
			intent.putExtra("flag", 0);
			intent.setClass(OfficialActivity.this,
					BattleArraySetActivity.class);
			OfficialActivity.this.startActivityForResult(intent,
					0);
		}

	}

	@Override
	public void timerCall() {
		// Only posts a message; the view work happens later in MsgHandle, not in the timer
		// callback.
		Message msg = mMsgHandle.obtainMessage();
		msg.what = 4;
		mMsgHandle.sendMessage(msg);

	}

	/**
	 * Dispatches on msg.what and msg.arg1 and returns true when a branch has handled the message,
	 * false when none applies.
	 */
	public boolean socketHandleMsg(Message msg) {
		switch (msg.what) {
		// 发送失败
		case 61441:
			// A send failure is acted on only when arg2 is nonzero and the command code in arg1 is
			// 96.
			if(msg.arg2 != 0){
				// 购买忠诚
				if( 96 == msg.arg1){
					return netSendFail();
				}
			}
			break;
		// 收到消息
		case 61442:
			// 升级数据
			if (72 == msg.arg1) {
				// arg2 carries the result code that varUpgradeResp requires to be 0.
				return varUpgradeResp((ProtoPlayer.VarDatPackAnswer) msg.obj, msg.arg2);
			} 
			else if( 96 == msg.arg1){
				return buyLoyaltyResp((ProtoBasis.CommonAnswer)msg.obj);
			}
			break;
		
		// 接收超时
		case 61446:
			if(96 == msg.arg1){
				return netTimeout();
			}
			break;
		default:
			break;
		}

		return false;
	}
	
	/**
	 * Always closes the request dialog first, then applies the purchase only when the answer is
	 * non-null and its error code is OK.
	 */
	private boolean buyLoyaltyResp(ProtoBasis.CommonAnswer resp){
		cancelNetDialog();
		
		if(resp != null && ProtoBasis.eErrorCode.OK == resp.getErrCode()){
			BuyMinXin buyMindres = ConfigRes.instance().getBuyMinXin(false);
			BuyMinXin.MinXinInfos buyMindInfo = buyMindres.getMinXinInfos(1);
			
			//忠心度增加
			City.GmCityInfo curCity = gmCenter.getGmCityInfo();
			// Example: loyalty 95 plus an mNum of 10 gives 105, which the cap below cuts to 100.
			curCity.mLoyalty += buyMindInfo.mNum;
			
			if(curCity.mLoyalty > 100){
				curCity.mLoyalty = 100; 
			}
			
			GenerateRes resgen = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");			
			ConsumeRes curres = new ConsumeRes();
			// The price is deducted from the locally generated resources after the server accepts,
			// so the gold shown stays in step without another query.
			curres.mGold = buyMindInfo.mPrice;
			resgen.reduceGeneratedRes(curres);

			
			//刷新上面部分
			initViewContent();
			return true;
		}else{
			// A null answer returns false with no dialog; any other error shows its numeric code.
			if(resp != null){
				int errorcode = resp.getErrCode().getNumber();	
				showErrorDialog(errorcode);
			}
			
			return false;
		}
	}
	
	/**
	 * Refreshes only when the answer's command id equals the upgrade id last read into
	 * mUpgradedTime, so unrelated upgrades are ignored; it returns true even when no refresh
	 * happens.
	 */
	protected boolean varUpgradeResp(ProtoPlayer.VarDatPackAnswer vars, int result) {

		if (vars != null && 0 == result) {
			if (vars.getCmd().getId() == mUpgradedTime.mId) {
				// 升级成功
				freshScreen();
			}
		}

		return true;
	}
}
