/*
 * An activity shown during the guided tutorial that lets the player spend gold to shorten one
 * running timer: soldier training, tech research, battle-array setup or a building upgrade, chosen
 * by the "speedupID" intent extra (1 to 4). onCreate reads the player's gold, fills the countdown
 * and one row per speed-up scheme from ConfigRes, registers for socket messages and schedules a
 * "speedup" task whose timerCall posts what=4 to MsgHandle to refresh the countdown. A DlgThread
 * polls the second scheme's button until it has a screen position, then posts what=100 so the
 * guide dialog is built over it. The server's answer reaches SpeedupAnswerHandle through
 * socketHandleMsg; it deducts gold, rewrites the timer in GmTimerQueue, notifies the main activity
 * and the waiting guider, then closes the window and advances the guide dialog.
 */
package com.evnomex.gameguider;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnomex.activity.CommonActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.SpeedUp;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GMID;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

/**
 * 	引导中加速窗口
 *
 */
public class SpeedupGuider extends CommonActivity implements ICommonTimerCall,SocketMsgListener {
	/**
	 * Set in onCreate and cleared in shutSpeedupGuiderWindow, which finishes the activity through
	 * this reference.
	 */
	public static SpeedupGuider instance = null;
	/**
	 * Intent extra keys read in initViewContent: the building ID for type 4 and the type index for
	 * types 1 to 3.
	 */
	private String speedupBuildingIDKey = "speedupBuildingID";
	private String speedupTypeIndexKey = "speedupTypeIndex";
	private int speedupID; // 加速类型ID 
	private int speedupTypeIndex = 0; //加速对象的类型 
	/**
	 * Gold price compared with accountGold in SpeedupRequest and deducted locally in
	 * SpeedupAnswerHandle after a successful answer.
	 */
	private int speedupConsumeRMB;
	/**
	 * Remaining seconds of the timer being sped up; MsgHandle stops refreshing the view once this
	 * reaches 0.
	 */
	private float residueTime ;
	private long speedupBuildingID;
	private long speedupTaskID; //任务ID
	private float accountGold = 0;
	private TextView accountResidue;
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * Filled from the timer queue only in case 1 of initViewContent; the soldier lookups below
	 * read from it.
	 */
	private City.GmTrainedSoldiers TrainedCoprs = new City.GmTrainedSoldiers();
	private MsgHandle mMsgHandle = new MsgHandle(); //消息响应器
	public static final int GUIDE_SPEEDUP_SCHEME_ID = 2;//引导中加速的id值	
	private TaskManager task = GmCenter.instance().getTaskManager();
	private TextView	 residueHour ;
	private TextView	 residueMinute ;
	private TextView	 residueSecond ;
	/**
	 * Timer queue used to read and rewrite the tech, battle-array and building timers.
	 */
	GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
	/**
	 * 引导起始参数
	 */
	private GuiderParameters.StartGuideParam mGuideParam = null;
	/**
	 * 引导中加速scrollview控件
	 */
	private ScrollView mSpScrollView = null;
	/**
	 * 引导中加速确定按钮控件
	 */
	private Button mSPConfirmBtn = null;
	/**
	 * 遮罩层线程
	 */
	private DlgThread mDlgThread = null;
	/**
	 * Order matters: mGuideParam must be read before initViewContent (case 1 stores the task ID in
	 * it), and initViewContent must run before the timer task and DlgThread start, since both use
	 * the views it finds.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGuideParam = (GuiderParameters.StartGuideParam) getIntent().getSerializableExtra("StartGuideParam");
		// With the default -1 no case in initViewContent matches, so the countdown starts at zero
		// and never ticks.
		speedupID = getIntent().getIntExtra("speedupID", -1); //1为兵营加速，2为科技加速，3为排兵布阵加速，4为建筑加速 
		setContentView(R.layout.layout_speedup);
		instance = this;
		
		GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		// The gold balance comes from the "generateres" task, which fills a ConsumeRes with the
		// player's current resources.
		generateRes.getGeneratedRes(haveConsumeRes);
		accountGold = haveConsumeRes.mGold;
		initViewContent();		
		NetBusiness.PutSokcetListener(this);
		// The CommonTimerTask is built around this ICommonTimerCall and registered as "speedup";
		// the same name is used to cancel it on back and on close.
		CommonTimerTask timerTask = new CommonTimerTask(this);
		task.addTask("speedup", timerTask, 1000,1000);
		mDlgThread = new DlgThread();
		mDlgThread.start();
	}
	/**
	 *取得军兵Type的剩余训练时间（秒）
	 * @param Type 兵类型
	 * @return int	
	 */
	public int getTrainCorpsTimebyType(int Type)
	{
		// Remaining seconds are (duration - elapsed) / 1000, with elapsed in milliseconds from
		// System.nanoTime; e.g. a 90000 ms duration started 30500 ms ago gives 59500 / 1000 = 59.
		// Results at or below zero, and types with no timer, give 0.
		if (TrainedCoprs != null)
		{
			City.GmTimerSoldier timerSoldier = TrainedCoprs.get(Type);
			if ( timerSoldier != null )
			{
				long curTime = System.nanoTime()/1000000;
				long startTime = timerSoldier.mStartTimes;
				long DurationTime = timerSoldier.mDuration;
				long goTime = curTime - startTime;
				int i = (int)((DurationTime - goTime)/1000);	
				if(i <= 0)
				{
					i = 0;
				}
				return i;
			}
		}
		return 0;
	}	
	/**
	 * 设置军兵Type的训练时长
	 * @param Type 兵类型
	 * @param Sec 新的时间
	 */
	public void setTrainCorpsTimebyType(int Type,int Sec)
	{
		if (TrainedCoprs != null)
		{
			City.GmTimerSoldier timerSoldier = TrainedCoprs.get(Type);
			if ( timerSoldier != null )
			{
				// Writes Sec into mDuration unchanged; does nothing when the type has no timer
				// entry.
				timerSoldier.mDuration = Sec;
			}
		}
		return;		
	}	
	/**
	 * 设置需要显示的小时，分钟，秒
	 */
	private void setTimeview() {
		// Types 1 to 3 recompute the remaining time from the stored start and duration on every
		// tick, so the display follows any change in the queue; type 4 only subtracts one second
		// per call.
		GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();	
		if( speedupID == 1 ){//军队加速
			int forceType = speedupTypeIndex;//军队的类型 
			residueTime = getTrainCorpsTimebyType(forceType);//剩余时间 			
			time timer = new time((int) residueTime);
			residueHour.setText(int2Time(timer.Hour));
			residueMinute.setText(int2Time(timer.Minute));
			residueSecond.setText(int2Time(timer.Second));				
		}
		else if(speedupID == 2)//科技加速
		{//科技			
			int techType = speedupTypeIndex;	
			mUpgradedTime.mId = 0;
			mUpgradedTime.mUpTargetId = 0;			
			queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, techType, mUpgradedTime);
			if(mUpgradedTime.mId > 0)
			{
				long startTime = mUpgradedTime.mStartTime;
				long goTime = System.nanoTime()/1000000 - startTime;
				residueTime = (int) ((mUpgradedTime.mDuration - goTime)/1000);
				if(residueTime <= 0)
				{
					residueTime = 0;
				}
			}
			else
			{
				residueTime = 0;
			}
			time timer = new time((int) residueTime);
			residueHour.setText(int2Time(timer.Hour));
			residueMinute.setText(int2Time(timer.Minute));
			residueSecond.setText(int2Time(timer.Second));			
		}
		else if(speedupID == 3)
		{//排兵
			int battlearrayType = speedupTypeIndex;	
			mUpgradedTime.mId = 0;
			mUpgradedTime.mUpTargetId = 0;			
			queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_BATTLEARRAY, battlearrayType, mUpgradedTime);
			if(mUpgradedTime.mId > 0)
			{
				long startTime = mUpgradedTime.mStartTime;
				long goTime = System.nanoTime()/1000000 - startTime;
				residueTime = (int) ((mUpgradedTime.mDuration - goTime)/1000);
				if(residueTime <= 0)
				{
					residueTime = 0;
				}
			}
			else
			{
				residueTime = 0;
			}
			time timer = new time((int) residueTime);
			residueHour.setText(int2Time(timer.Hour));
			residueMinute.setText(int2Time(timer.Minute));
			residueSecond.setText(int2Time(timer.Second));		
		}
		else if( speedupID == 4 )//建筑
		{
			// Type 4 relies on being called once per second, because residueTime is not recomputed
			// from the building timer after initViewContent.
			if ( residueTime > 0)
			{
				residueTime -= 1;
				time timer = new time((int) residueTime);
				residueHour.setText(int2Time(timer.Hour));
				residueMinute.setText(int2Time(timer.Minute));
				residueSecond.setText(int2Time(timer.Second));				
			}		
		}
	}

	
	/**
	 * 整数转字符串
	 * @param intValue
	 * @return
	 */
	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}
	/**
	 * 时间转化
	 * 不足10时补0。
	 * @param intValue
	 * @return
	 */
	public String int2Time(int intValue)
	{
		// Pads single digits to two characters for the clock fields, e.g. 5 becomes "05" and 12
		// stays "12".
		if(intValue < 10)
		{//放置小于10时，前面补0
			return "0"+Integer.toString(intValue);
		}
		else
		{
			return Integer.toString(intValue);
		}
	}
	/**
	 * 取得军兵Type的建造任务ID
	 * @param Type 军兵类型Type 
	 * @return long 军兵Type的建造任务ID
	 */
	public long getTrainCorpsTaskIdbyType(int Type)
	{
		// The soldier's mId serves as the task ID sent with the speed-up request; 0 when the type
		// has no timer.
		if (TrainedCoprs != null)
		{
			City.GmTimerSoldier timerSoldier = TrainedCoprs.get(Type);
			if ( timerSoldier != null )
			{
				return timerSoldier.mSoldier.mId;
			}
		}
		return 0;
	}
	/**
	 * 初始化视图
	 */
	public void initViewContent() {	
		mSpScrollView	= (ScrollView) this.findViewById(R.id.sv_building3);		
		// Returning true consumes every touch, so the player cannot scroll the scheme list; it
		// moves only through MsgHandle's what=107 branch.
		mSpScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		residueHour = (TextView)findViewById(R.id.residueHour);
		residueMinute = (TextView)findViewById(R.id.residueMinute);
		residueSecond = (TextView)findViewById(R.id.residueSecond);
		GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();		
		Bundle bundle;
		switch (speedupID) {
		case 1 :
		{ // 军队
			// Loads the current city's trained-soldier timers before the remaining time and task
			// ID are read from TrainedCoprs.
			gmCenter.getGmTimerQueue().getTrainedCorps(gmCenter.getGmCityInfo().mCityId, TrainedCoprs);
			bundle = getIntent().getExtras();
			speedupTypeIndex = bundle.getInt(speedupTypeIndexKey);
			int forceType = speedupTypeIndex;
			residueTime = getTrainCorpsTimebyType(forceType);
			speedupTaskID = getTrainCorpsTaskIdbyType(forceType);
			// Hands the soldier task ID to the guide parameters, so mGuideParam must be present in
			// the intent for type 1.
			mGuideParam.setExtraObject(speedupTaskID);
			break;
		}
		case 2 :
		{//科技
			bundle = getIntent().getExtras();
			speedupTypeIndex = bundle.getInt(speedupTypeIndexKey);
			int techType = speedupTypeIndex;	
			mUpgradedTime.mId = 0;
			mUpgradedTime.mUpTargetId = 0;			
			// Tech and battle-array timers are looked up by type index with -1 as the ID;
			// buildings below are looked up by building ID with -1 as the type.
			queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, techType, mUpgradedTime);
			if(mUpgradedTime.mId > 0)
			{
				long startTime = mUpgradedTime.mStartTime;
				long goTime = System.nanoTime()/1000000 - startTime;
				residueTime = (int) ((mUpgradedTime.mDuration - goTime)/1000);
				if(residueTime <= 0)
				{
					residueTime = 0;
				}
			}
			else
			{
				residueTime = 0;
			}
			// Stays 0 when no tech timer is found, and that 0 is what SpeedupRequest would send.
			speedupTaskID = mUpgradedTime.mId;
			break;
		}					
		case 3 :
		{//排兵
			bundle = getIntent().getExtras();
			speedupTypeIndex = bundle.getInt(speedupTypeIndexKey);
			int battlearrayType = speedupTypeIndex;	
			mUpgradedTime.mId = 0;
			mUpgradedTime.mUpTargetId = 0;			
			queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_BATTLEARRAY, battlearrayType, mUpgradedTime);
			if(mUpgradedTime.mId > 0)
			{
				long startTime = mUpgradedTime.mStartTime;
				long goTime = System.nanoTime()/1000000 - startTime;
				residueTime = (int) ((mUpgradedTime.mDuration - goTime)/1000);
				if(residueTime <= 0)
				{
					residueTime = 0;
				}
			}
			else
			{
				residueTime = 0;
			}
			speedupTaskID = mUpgradedTime.mId;
			break;
		}	
								
		case 4 :
		{
			bundle = getIntent().getExtras();
			speedupBuildingID = bundle.getLong(speedupBuildingIDKey);
			mUpgradedTime.mId = 0;
			mUpgradedTime.mUpTargetId = 0;
			
			queue.getUpgradedTime(speedupBuildingID, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
			if(mUpgradedTime.mId > 0)
			{
				speedupTaskID = mUpgradedTime.mId;
				long startTime = mUpgradedTime.mStartTime;
				long goTime = System.nanoTime()/1000000 - startTime;
				residueTime = (int) ((mUpgradedTime.mDuration - goTime)/1000);
				if(residueTime <= 0)
				{
					residueTime = 0;
				}
			}
			else
			{
				residueTime = 0;
			}
			speedupTaskID = mUpgradedTime.mId;
		}
			break;

		default:
			break;
		}
		// First display of the countdown, e.g. 3725 seconds shows 01:02:05.
		time timer = new time((int) residueTime);		
		residueHour.setText(int2Time(timer.Hour));
		residueMinute.setText(int2Time(timer.Minute));
		residueSecond.setText(int2Time(timer.Second));	
		accountResidue	= (TextView) findViewById(R.id.accountResiduecoin);
		// Shows the balance as a whole number; any fractional gold is dropped by the int cast.
		accountResidue.setText(int2String((int)accountGold));

		LinearLayout speedupBox	= (LinearLayout) findViewById(R.id.ll_building3);			
		
		/* 获取在ConfigRes中记录的数据 */
		SpeedUp speedUpScList = ConfigRes.instance().getSpeedUp(false);
		// Builds one row per configured scheme showing its price and description; each confirm
		// button's view ID is replaced by the scheme's mId.
		for ( int i=0; i<speedUpScList.size(); i++ ) {	
			LayoutInflater layoutIn = getLayoutInflater();	
			View speedupItem = layoutIn.inflate(R.layout.speedup_item, null );
			TextView multiply = (TextView) speedupItem.findViewById(R.id.tv_goldNum);
			TextView shortenTime = (TextView) speedupItem.findViewById(R.id.shortenTime);				
			Button confirmBtn = (Button) speedupItem.findViewById(R.id.btn_speedupConfirm);
			SpeedUp.SpeedUpInfos speedUpInfo = speedUpScList.getSpeedUpInfosByIndex(i);
			multiply.setText(Integer.toString(speedUpInfo.mPrice));
			shortenTime.setText(speedUpInfo.mDesc);
			int SchemeId = speedUpInfo.mId;
			confirmBtn.setId(SchemeId);
			speedupBox.addView(speedupItem);	
			
			/* 获取引导用的按钮引用 */
			if(i == 1)
			{
				mSPConfirmBtn = confirmBtn;
			}
		}
	}
	/**
	 * 加速请求
	 * @param SchemeId 金币档次ID 
	 */
	public void SpeedupRequest(int SchemeId) {
		// Gold is read again right before the check, so spending elsewhere since onCreate is taken
		// into account.
		GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);
		accountGold = haveConsumeRes.mGold;
		if (accountGold < speedupConsumeRMB) {
		 showOperationDialog(getString(R.string.accountLackTip));			 
		} else {
			// The first argument to NetBusiness.speedup is 2 for soldier training and 1 for every
			// other type; the reply is handled by SpeedupAnswerHandle.
			if(speedupID == 1 ){//军队加速				
				NetBusiness.speedup(2, speedupTaskID, SchemeId);				
			}else{ //其他
				NetBusiness.speedup(1, speedupTaskID, SchemeId);
			}
			showNetDialog(getString(R.string.speedupRequesting));
			
		}
	}
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	@Override
	/**
	 *键盘按下响应事件
	 * @param keyCode 按键ID
	 * @param event 按键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back unregisters the socket listener and cancels the timer before finishing with
		// RESULT_CANCELED; unlike shutSpeedupGuiderWindow it leaves the static instance set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			task.cancelTask("speedup");			
			this.setResult(RESULT_CANCELED, null);
			this.finish();
		}
		
		return super.onKeyDown(keyCode, event);		
	}	
	
	/**
	 * 处理服务器返回的加速结果
	 * @param answer 服务器返回信息
	 * @param speedupType 加速类型ID
	 * @return boolean 消息已处理时为true
	 */
	public boolean SpeedupAnswerHandle(ProtoPlayer.SpeedupAnswer answer, int speedupType) {	
		boolean bFlag = false;
	
		// The waiting dialog is dismissed first, so it closes whether the answer succeeds or
		// fails.
		GuiderDialog dialog = GuiderDialogManager.instance().getGuiderDialog("SpeedupGuider");
		dialog.cancelNetDialog();
		/* 判断服务器是否有返回 */
		if (answer == null || ProtoBasis.eErrorCode.OK != answer.getErrCode()) {
			if (answer != null) {
				dialog.showNetErrorDialog(answer.getErrCode().getNumber());
			}
			return true;	
		}
		/* 执行加速操作 */
		GmCenter gmCenter = GmCenter.instance();
		TaskManager taskManager = gmCenter.getTaskManager();
		GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
		ConsumeRes consumeRes = new ConsumeRes();
		// Deducts the scheme price from the local resource totals to match the server's charge.
		consumeRes.mGold = speedupConsumeRMB;
		generateRes.reduceGeneratedRes(consumeRes);
		//得到新的剩余时间
		long durationTime = answer.getRemainTime();
		Log.e("","duration Time"+durationTime);
		// The server's remaining time becomes the new duration, with the start reset to now in
		// nanoTime milliseconds, the clock the readers above use. A negative value skips the timer
		// update but still notifies the guiders and closes the window.
		if (durationTime >= 0 ) {
			if (speedupType == 1) {
				int forceType = speedupTypeIndex;	//军队的类型 
				City.GmTimerSoldier timerSoldier = TrainedCoprs.get(forceType);
				// Rewrites the soldier entry in TrainedCoprs and pushes it back to the queue with
				// modifyTrainedCorps.
				timerSoldier.mStartTimes = System.nanoTime()/1000000;
				timerSoldier.mDuration = durationTime;
				queue.modifyTrainedCorps(gmCenter.getGmCityInfo().mCityId, timerSoldier);
				//8,170 加速成功设置					
				MainActivity mainActivity = (MainActivity)GmEnter.app;
				if (mainActivity != null) {
					// Soldier success is posted as 8,170, while tech, battle-array and building
					// success are all posted as 8,168.
					mainActivity.postMessage(8, 170, 0, null, null);
				}					
			} else if (speedupType == 2 ) { 				//科技加速成功设置
				int techType = speedupTypeIndex;	
				GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();	
				mUpgradedTime.mId = 0;
				mUpgradedTime.mUpTargetId = 0;
				
				// The existing timer is looked up again so modifyUpgradedTime receives its ID
				// before start and duration are overwritten.
				queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, techType, mUpgradedTime);
				mUpgradedTime.mStartTime = System.nanoTime()/1000000;
				mUpgradedTime.mDuration = durationTime;
				queue.modifyUpgradedTime( mUpgradedTime);
				//8,168 加速成功设置					
				MainActivity mainActivity = (MainActivity)GmEnter.app;
				if (mainActivity != null) {
					mainActivity.postMessage(8, 168, 0, null, null);
				}				
			} else if (speedupType == 3 ) { //排兵
				int battlearrayType = speedupTypeIndex;					
				GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();	
				mUpgradedTime.mId = 0;
				mUpgradedTime.mUpTargetId = 0;				
				queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_BATTLEARRAY, battlearrayType, mUpgradedTime);

				mUpgradedTime.mStartTime = System.nanoTime()/1000000;				
				mUpgradedTime.mDuration = durationTime;
				queue.modifyUpgradedTime( mUpgradedTime);
				//8,168 加速成功设置				
				MainActivity mainActivity = (MainActivity)GmEnter.app;
				if (mainActivity != null) {
					mainActivity.postMessage(8, 168, 0, null, null);
				}
			} else if ( speedupType == 4) {													// 建筑
				GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();			
				mUpgradedTime.mId = 0;
				mUpgradedTime.mUpTargetId = 0;
				
				queue.getUpgradedTime(speedupBuildingID, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
				mUpgradedTime.mStartTime = System.nanoTime()/1000000;
				mUpgradedTime.mDuration = durationTime;
				queue.modifyUpgradedTime( mUpgradedTime);
				//8,168 加速成功设置
			
				MainActivity mainActivity = (MainActivity)GmEnter.app;
				if (mainActivity != null) {
					mainActivity.postMessage(8, 168, 0, null, null);
				}
			}
		}
		
		
		//通知对应的引导窗口继续引导
		if(  4 == speedupID)
		{
			if( GMID.BUILDINGID.ID_DEPOT == speedupBuildingID)
			{
				
				DepotUpGuider.instance.postMessage(101, 0, 0, null);
			}
		}
		else
		{			
			if( 1 == speedupID)
			{
				
				BarracksGuider.instance.postMessage(105, 0, 0, null);
			
			}
		}
		
		
		bFlag = true;
		// The window is closed before the guide moves to the next dialog number, using the dialog
		// reference fetched at the start.
		shutSpeedupGuiderWindow();
		/* 跳转到下一个对话框 */
		int curDlgNo = dialog.getCurGuideDialogNo();
		dialog.mainCmdParseResponse(curDlgNo + 1);
	
		return bFlag;
	}
	//socket消息响应
	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean bFlag = false;
		// what 61442 carries server replies, of which arg1 11 is the speed-up answer; 61446 is a
		// network timeout. Any other message returns false as not handled.
		switch (msg.what) {
		//得到服务器发过来的消息
		case 61442:
			switch(msg.arg1) {
			case 11:		//加速应答
				bFlag = SpeedupAnswerHandle((ProtoPlayer.SpeedupAnswer) msg.obj, speedupID);
				break;				
			}
			break;
			case 61446:		//网络超时
				bFlag = netTimeout();
				break;			
		}
		return bFlag;
	}
	@Override
	public void timerCall() {
		// Forwards the timer tick as what=4 to MsgHandle, which is created with the activity, so
		// view updates run on that thread's looper and not in the timer task.
		Message msg = mMsgHandle.obtainMessage();
		msg.what = 4;	//计时
		mMsgHandle.sendMessage(msg);
	}
	/**
	 * 界面消息处理类
	 *
	 */
	public class MsgHandle extends Handler {
		
		/**
		 * 将Messeage根据what归类，交给相应的方法执行
		 */
		public void handleMessage(Message msg) {
			// Ticks refresh the view only while time remains, so the countdown stops at 00:00:00;
			// what=100 creates the guide dialog anchored to this activity.
			if (4 == msg.what) {//计时
				if (residueTime > 0) {					
					setTimeview();
				}
			}else if (107 == msg.what) {
				mSpScrollView.fullScroll(ScrollView.FOCUS_DOWN );	
			}
			else if ( 100 == msg.what )
			{//创建引导对话框
				GuiderDialogManager.instance().createGuiderDialog(SpeedupGuider.this,mGuideParam, "SpeedupGuider");

			}
		}
	}
	/**
	 * 时；分；秒分离类
	 *
	 */
	private class time {
		int Hour;
		int Minute;
		int Second;
		
		/**
		 * 将时间的时、分、秒分离
		 * @param Sec 时间总秒数 
		 */
		public time(int Sec) {
			// Splits total seconds, e.g. 3725 gives 1 hour, 2 minutes, 5 seconds; hours are not
			// capped, so 90000 seconds gives 25 hours.
			this.Hour = Sec / 3600;
			Sec = Sec % 3600;
			this.Minute = Sec/60;
			this.Second = Sec%60;
		}
	}
	/**
	 * 关闭界面
	 */
	public void shutSpeedupGuiderWindow()
	{
		// Cancels the tick task and socket listener before finishing, so no later tick or reply
		// reaches the closed window.
		GmCenter.instance().getTaskManager().cancelTask("speedup");
		NetBusiness.RemoveSocketListener(this);
		GuiderDialogManager.instance().closeGuiderDialog("SpeedupGuider");
		instance.finish();
		instance = null;


	}
	/**
	 * 获得图片信息类
	 * @param gIconNo	引导图片ID
	 */
	public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo) {
		gameGuider.guideIconInfo iconInfo = null;
		int[] location = new int[2];
		// Only guide icon 14 is mapped, to the highlighted confirm button's on-screen position and
		// size; any other number returns null.
		if( 14 == gIconNo)
		{
			iconInfo = new gameGuider.guideIconInfo();
			mSPConfirmBtn.getLocationOnScreen(location);
			iconInfo.mIconWidth		= mSPConfirmBtn.getWidth();		
			iconInfo.mIconHeight	= mSPConfirmBtn.getHeight();
			iconInfo.mIconX			= location[0];
			iconInfo.mIconY			= location[1];
		}
		return iconInfo;
	}
	/**
	 * 发送消息
	 * @param what it's id
	 * @param arg1 Low position data
	 * @param arg2 High position data
	 * @param obj type of object
	 */
	private void postMessage(int what, int arg1, int arg2, Object obj) {
		// Posts to MsgHandle; DlgThread uses this so the dialog is created by the handler and not
		// on its own thread.
		Message msg = mMsgHandle.obtainMessage();
		msg.what	= what;
		msg.arg1	= arg1;
		msg.arg2	= arg2;
		msg.obj		= obj;
		mMsgHandle.sendMessage(msg);
	}
	/**
	 * find控件线程
	 *
	 */
	private class DlgThread extends Thread 
	{
		/**
		 * Cleared after the first successful position check, which ends the polling loop.
		 */
		private boolean flag = true;
		private int formerY = 0;
		private int currentY = 0;
		public void run()
		{
			while(flag)
			{
				int x = 0;
				int y = 0;
				int[] location = new int[2];
				mSPConfirmBtn.getLocationOnScreen(location);
				x = location[0];
				y = location[1];
				// The button counts as shown only once both screen coordinates are positive; the
				// check repeats every 100 ms until then.
				if(x > 0 && y > 0)
				{
					//按钮已显示，创建引导对话框
					postMessage(100, 0, 0, null);
					flag = false;
				}
							
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Remaining seconds of the sped-up timer, as last computed or counted down.
	 */
	public float getResidueTime()
	{
		return residueTime;
	}


}
