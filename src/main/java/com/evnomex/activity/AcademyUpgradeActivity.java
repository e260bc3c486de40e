/*
 * Shows the cost and effect of raising one city building to its next level, using the college
 * level and cost tables. It also checks whether the player's generated resources cover that cost,
 * and sends the upgrade request. onCreate reads the building id from the intent, loads current and
 * next level data, works out the build time less the mansion's percentage, fills the view,
 * registers as a socket listener and starts a repeating one-second task. Each tick goes timerCall,
 * then MsgHandle message 4, then freshScreen, which redraws the view. Closing by button, back key
 * or a successful reply removes the listener and cancels the "academyupgrade" task.
 */
package com.evnomex.activity;

import android.app.Activity;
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
import com.evnomex.gameres.resconfig.CollegeLevel;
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

public class AcademyUpgradeActivity extends CommonActivity implements ICommonTimerCall,SocketMsgListener{
	private ConfigRes gameConfigRes = ConfigRes.instance();

	private int mBuildingType;
	private long mainBuildingID;
	private City.GmBuilding buildInfo;
	private int curLevel;
	private int nextLevel;
	/**
	 * Cost of reaching nextLevel; checkConsumeResIsEnough reloads it from the current city state
	 * before each request.
	 */
	private ConsumeRes   UpgradeConsumeRes;
	private CollegeLevel.LevelEffect levelInfo;
	/**
	 * Shared by initViewContent and checkConsumeResIsEnough; each resets it to true and clears it
	 * when any one of the six resources is short.
	 */
	private boolean 	isEnoughres = true;
	private int buildingTopLevel = 0;
	private GmCenter gmCenter = GmCenter.instance();
	private String buildingIDKey = "buildingID";
	/**
	 * Computed once in onCreate; later screen refreshes show this same duration.
	 */
	private time	consumeTime;
	/**
	 * Built during construction with no Looper argument, so it is bound to the looper of the
	 * thread that creates the activity, and handleMessage runs there.
	 */
	private	MsgHandle 	mMsgHandle = new MsgHandle();
	private TaskManager task =  GmCenter.instance().getTaskManager();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the game not started the activity closes at once, and none of the fields below are
		// set.
		if(!GmGlobal.isGameStart)
			finish();
		else{
			setContentView(R.layout.layout_academyupgrade);
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
				    intent.setClass(AcademyUpgradeActivity.this, HelpDocumentActivity.class);
				    startActivityForResult(intent, 0);

				}
			});
			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unregisters and stops the timer before finishing, so no socket message or
					// tick reaches a closed screen.
					NetBusiness.RemoveSocketListener(AcademyUpgradeActivity.this);
					task.cancelTask("academyupgrade");
					setResult(Activity.RESULT_CANCELED, null);
					AcademyUpgradeActivity.this.finish();

				}
			});

			// getExtras() returns null when the intent carries no extras, which would throw on the
			// next line.
			Bundle bundle = getIntent().getExtras();
			mainBuildingID = bundle.getLong(buildingIDKey);
			buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);
			mBuildingType = buildInfo.mBuildingType;
			curLevel  = buildInfo.mLevel;//当前等级
			nextLevel = curLevel + 1;//下级等级
			// The cost table is keyed by the level being reached, while the effect table below
			// uses the current level.
			UpgradeConsumeRes   = gameConfigRes.getCollegeUpgradeRes(false).get(nextLevel);
			levelInfo       = gameConfigRes.getCollegeLevel(false).getLevelEffect(curLevel);

			// Effect 9 of the building description supplies the top level this building can reach.
			buildingTopLevel = gameConfigRes.getBuildingDesc(false).getEffect(9).mMaxLevel;//可以升到的最大等级

			int mansionLevel = gmCenter.getGmCityInfo().findBuildingById(GMID.BUILDINGID.ID_MANSION).mLevel;
			MansionLevel.LevelEffect mansionEffect = gameConfigRes.getMansionLevel(false).getLevelEffect(mansionLevel);

			// The mansion effect removes a percentage of the base time; for example mTime 600 with
			// mEscapeTime 20 gives 600*80/100 = 480.0 seconds.
			float timeSec = UpgradeConsumeRes.mTime*(100-mansionEffect.mEscapeTime)/100.0F;//消耗时间

			// The cast drops any fraction, so 480.0 becomes 0 h 8 min 0 s.
			consumeTime = new time((int)timeSec);

			initViewContent();
			NetBusiness.PutSokcetListener(this);

			CommonTimerTask timerTask = new CommonTimerTask(this);
		    // First run after 1000 ms, then every 1000 ms until cancelTask.
		    task.addTask("academyupgrade",timerTask,1000L,1000L);
		}


	}
	public String int2String(int value){
		return Integer.toString(value);
	}
	public String int2Time(int value){
		// Pads one digit only: 5 gives "05", while 123 stays "123".
		String time =  (value < 10) ? ("0" + Integer.toString(value)) : Integer.toString(value);
		return time;
	}
	public String generatePercent(int value){
		return new String(int2String(value) + "%");
	}
	public void initViewContent(){


		TextView academyNextlevel = (TextView)findViewById(R.id.academyCurlevel);//当前等级
		academyNextlevel.setText(int2String(curLevel));

		TextView academyCurleveladd = (TextView)findViewById(R.id.academyCurleveladd);//当前等级加速百分比
		academyCurleveladd.setText(generatePercent(levelInfo.mRateSpeedup));

		LinearLayout  academyNextlevelDesc = (LinearLayout)findViewById(R.id.academyUpgrade5);
		TextView academyNextleveladd = (TextView)findViewById(R.id.academyNextleveladd);//下1级等级加速百分比
		// The next-level line shows only below the top level; with a top of 20, level 19 shows it
		// and level 20 hides it.
		if(curLevel <= buildingTopLevel -1){

			CollegeLevel.LevelEffect nextlevelInfo = gameConfigRes.getCollegeLevel(false).getLevelEffect(nextLevel);
			academyNextleveladd.setText(generatePercent(nextlevelInfo.mRateSpeedup));
		}else{//已经是科技馆最大等级不显示
			academyNextlevelDesc.setVisibility(View.GONE);
		}
		//生成的资源
		TaskManager mTaskManager = GmCenter.instance().getTaskManager();
		// Relies on the "generateres" task being registered as a GenerateRes; getGeneratedRes
		// fills haveConsumeRes with the amounts on hand.
		GenerateRes generateRes = (GenerateRes)mTaskManager.getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);


		//木头显示
		TextView resWoodneed = (TextView)findViewById(R.id.resWoodneed);
		// Reset on every refresh, so the confirm button reappears once resources grow enough.
		isEnoughres = true;
		// The views are reused across refreshes, so the normal color is set again before the
		// shortage test can change it.
		resWoodneed.setTextColor(this.getResources().getColor(R.color.ColorCommon));
		if(haveConsumeRes.mWood < UpgradeConsumeRes.mWood){
			isEnoughres = false;//资源不够
			//木头不足
			resWoodneed.setTextColor(this.getResources().getColor(R.color.ColorLack));
		}

		// The int cast drops any fractional part of the cost shown.
		resWoodneed.setText(int2String((int)UpgradeConsumeRes.mWood));
		//粮食显示
		TextView resGrainneed = (TextView)findViewById(R.id.resGrainneed);
		resGrainneed.setTextColor(this.getResources().getColor(R.color.ColorCommon));

		if(haveConsumeRes.mGrain < UpgradeConsumeRes.mGrain){
			isEnoughres = false;//资源不够
			resGrainneed.setTextColor(this.getResources().getColor(R.color.ColorLack));
		}

		resGrainneed.setText(int2String((int)UpgradeConsumeRes.mGrain));
		//铁显示
		TextView resIronneed = (TextView)findViewById(R.id.resIronneed);
		resIronneed.setTextColor(this.getResources().getColor(R.color.ColorCommon));
		if( haveConsumeRes.mIron < UpgradeConsumeRes.mIron){
			isEnoughres = false;
			resIronneed.setTextColor(this.getResources().getColor(R.color.ColorLack));
		}
		resIronneed.setText(int2String((int)UpgradeConsumeRes.mIron));
		//石头显示
		TextView resStoneneed = (TextView)findViewById(R.id.resStoneneed);
		resStoneneed.setTextColor(this.getResources().getColor(R.color.ColorCommon));
		if(haveConsumeRes.mStone < UpgradeConsumeRes.mStone){
			isEnoughres = false;
			resStoneneed.setTextColor(this.getResources().getColor(R.color.ColorLack));
		}
		resStoneneed.setText(int2String((int)UpgradeConsumeRes.mStone));
		//铜钱显示
		TextView resCoppercashneed = (TextView)findViewById(R.id.resCoppercashneed);
		resCoppercashneed.setTextColor(this.getResources().getColor(R.color.ColorCommon));
		if(haveConsumeRes.mCopper < UpgradeConsumeRes.mCopper){
			isEnoughres = false;
			resCoppercashneed.setTextColor(this.getResources().getColor(R.color.ColorLack));
		}
		resCoppercashneed.setText(int2String((int)UpgradeConsumeRes.mCopper));
		//人口显示
		TextView resPersonneed = (TextView)findViewById(R.id.resPersonneed);
		resPersonneed.setTextColor(this.getResources().getColor(R.color.ColorCommon));

		if(haveConsumeRes.mPopulation < UpgradeConsumeRes.mPopulation){
			isEnoughres = false;
			resPersonneed.setTextColor(this.getResources().getColor(R.color.ColorLack));
		}
		resPersonneed.setText(int2String((int)UpgradeConsumeRes.mPopulation));
		//耗费的时间
		TextView TimerHourneed = (TextView)findViewById(R.id.TimerHourneed);
		TimerHourneed.setText(int2Time(consumeTime.Hour));
		TextView TimerMinneed = (TextView)findViewById(R.id.TimerMinneed);
		TimerMinneed.setText(int2Time(consumeTime.Minute));
		TextView TimerSecneed = (TextView)findViewById(R.id.TimerSecneed);
		TimerSecneed.setText(int2Time(consumeTime.Second));
		//用来提示资源不足的文本
		TextView resourceLackTip = (TextView)findViewById(R.id.resourceLackTip);
		Button upgradeConfirm = (Button)findViewById(R.id.upgradeConfirm);

		// Confirm is offered only when all six resources suffice, and each refresh attaches a new
		// listener.
		if(isEnoughres){
			resourceLackTip.setVisibility(View.GONE);
			upgradeConfirm.setVisibility(View.VISIBLE);
			upgradeConfirm.setOnClickListener(new confirmClick());
		}else{
			resourceLackTip.setVisibility(View.VISIBLE);
			resourceLackTip.setTextColor(this.getResources().getColor(R.color.ColorLack));
			upgradeConfirm.setVisibility(View.GONE);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);

	}
	public class confirmClick implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			//判断当前资源是否满足
			if(!checkConsumeResIsEnough())//资源不足
				freshScreen();//刷新页面
			else{
				//升级队列是否已满
			    GmTimerQueue gmTimerQueue = GmCenter.instance().getGmTimerQueue();
				int pendingUpTimes = gmTimerQueue.getUpBuildingSize();
				boolean isVip = GmCenter.instance().getPlayer().mIsVip;
				QueueSize mQueueSize = ConfigRes.instance().getQueueSize(false);
				// VIP players get the mUpVipBlding limit, others mUpBlding; with a limit of 2 and
				// 2 pending upgrades the toast shows and no request is sent.
				if(isVip){
					if( pendingUpTimes >= mQueueSize.mUpVipBlding){
			    		Toast.makeText(AcademyUpgradeActivity.this, getString(R.string.UpqueueisfullTip), Toast.LENGTH_SHORT).show();
			    		return ;
			    	}
			    }
				else{
					if( pendingUpTimes >= mQueueSize.mUpBlding){
						Toast.makeText(AcademyUpgradeActivity.this, getString(R.string.UpqueueisfullTip), Toast.LENGTH_SHORT).show();
			    		return ;
					}
			    }
				// The reply comes back through socketHandleMsg; the progress dialog shown next
				// stays up until upgradeRespHandle cancels it.
				NetBusiness.upgradeBuilding(mainBuildingID, gmCenter.getGmCityInfo().mCityId, 1, 0, 0, 0,9);

				AcademyUpgradeActivity.this.showNetDialog(AcademyUpgradeActivity.this.getString(R.string.upgradeRequesting));



			}
		}

	}
	/**
	 * Updates curLevel, nextLevel and the cost fields as a side effect, so a later success event
	 * records the level read here; the views are not touched.
	 */
	public  boolean checkConsumeResIsEnough(){
		isEnoughres = true;
		buildInfo = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);
		curLevel  = buildInfo.mLevel;//当前等级
		nextLevel = curLevel + 1;//下级等级
		UpgradeConsumeRes   = gameConfigRes.getCollegeUpgradeRes(false).get(nextLevel);

		TaskManager mTaskManager = GmCenter.instance().getTaskManager();
		GenerateRes generateRes = (GenerateRes)mTaskManager.getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);
		if(haveConsumeRes.mWood < UpgradeConsumeRes.mWood){
			isEnoughres = false;//资源不够
		}
		if( haveConsumeRes.mGrain < UpgradeConsumeRes.mGrain){
			isEnoughres = false;//资源不够
		}
		if(haveConsumeRes.mIron < UpgradeConsumeRes.mIron){
			isEnoughres = false;
		}
		if(haveConsumeRes.mStone < UpgradeConsumeRes.mStone){
			isEnoughres = false;
		}
		if(haveConsumeRes.mCopper < UpgradeConsumeRes.mCopper){
			isEnoughres = false;
		}

		if(haveConsumeRes.mPopulation < UpgradeConsumeRes.mPopulation){
			isEnoughres = false;
		}
		return isEnoughres;
	}
	public class MsgHandle extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Only message 4, sent by timerCall, causes a redraw.
			if(4 == msg.what){
				//刷新页面内容
				freshScreen();
			}
		}

	}
	public  void  freshScreen(){
		initViewContent();
	}
	private class time{
		/**
		 * Splits total seconds; 3725 gives 1 h 2 min 5 s.
		 */
		public time(int Sec){
			Hour   = Sec /3600;
			Minute = (Sec % 3600)/60;
			Second =  (Sec % 3600) % 60;
		}
		public time(int hour,int min,int sec){
			Hour = hour;
			Minute= min;
			Second= sec;
		}
		public  int getTimeSec(){
			return Hour*3600 + Minute*60 +Second;
		}
		public int getTimeMinute(){
			return Hour*60 +Minute;
		}
		int Hour;
		int Minute;
		int Second;

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Releases the listener and timer before finishing; the key is still passed to the
		// superclass afterwards.
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			NetBusiness.RemoveSocketListener(this);
			task.cancelTask("academyupgrade");
			setResult(Activity.RESULT_CANCELED, null);
			AcademyUpgradeActivity.this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	public void freshCityInfo(){//刷新主城中此建筑的状态：升级中
		// Status 1 marks the cached building as upgrading; it changes the object found by id in
		// the city info.
		buildInfo.mBuildStatus = 1;

    }
	public  boolean upgradeRespHandle(ProtoPlayer.UpgradeAnswer msgRsp ){
		boolean bIsHandled = false;
		// The progress dialog closes whatever the outcome.
		this.cancelNetDialog();
		// Only a non-null reply with error code OK counts as success; a null reply returns false
		// and does nothing more.
		if(null != msgRsp && ProtoBasis.eErrorCode.OK == msgRsp.getErrCode())
		{
			NetBusiness.RemoveSocketListener(this);
			task.cancelTask("academyupgrade");
			//升级成功
			freshCityInfo();
	    	GmDelayEvent.GmUpgradedTime mTimeEvent = new GmDelayEvent.GmUpgradedTime();
	    	mTimeEvent.mId = msgRsp.getTaskId();
			mTimeEvent.mFromCityId = gmCenter.getGmCityInfo().mCityId;
			mTimeEvent.mUpTargetId = mainBuildingID;
			mTimeEvent.mUpgradeType = GmDelayEvent.UpgradedType.UPTYPE_BUILDING;
			mTimeEvent.mCurLevel = curLevel;
			// Milliseconds from the monotonic nanoTime clock, not wall-clock time.
			mTimeEvent.mStartTime = System.nanoTime()/(1000*1000);
			// The duration comes from the server's remaining time, not from consumeTime.
			mTimeEvent.mDuration  = msgRsp.getRemainTime();
			mTimeEvent.mEventStatus = 161;
			mTimeEvent.mSpecificType = mBuildingType;
			GmTimerQueue gmTimerQueue = GmCenter.instance().getGmTimerQueue();
	    	gmTimerQueue.addUpgradeTime(mTimeEvent);

	    	//通知主界面
	    	MainActivity mainActivity = (MainActivity) GmEnter.app;
	    	// The null check does not guard the cast above, which throws if GmEnter.app holds
	    	// another activity type.
	    	if(null != mainActivity)
	    	{
	    		mainActivity.postMessage(8, 168, 0, null, null);
	    	}

	    	this.setResult(Activity.RESULT_OK);
			AcademyUpgradeActivity.this.finish();

			bIsHandled = true;
		}
		else if(null != msgRsp)
		{
			//升级失败
			this.showErrorDialog(msgRsp.getErrCode().getNumber());
		}

		return bIsHandled;
	}

	@Override
	public boolean socketHandleMsg(Message msg)
	{
		boolean bIsHandled = false;
		// The return value tells the dispatcher whether this listener consumed the message; arg1 8
		// picks out replies for this module.
		switch(msg.what)
		{
			case 61442://升级应答
				if(8 == msg.arg1)
				{
					this.upgradeRespHandle((ProtoPlayer.UpgradeAnswer) msg.obj);
					bIsHandled = true;
				}
				break;
			case 61446://网络超时
				if(8 == msg.arg1)
				{
					bIsHandled = this.netTimeout();
				}
				break;
			case 61441:
				 // A send failure counts only when arg2 is nonzero.
				 if(0!=msg.arg2 && 8 == msg.arg1){//发送不成功
					 bIsHandled = this.netSendFail();
				}
				break;
		}

		return bIsHandled;
	}

	@Override
	public void timerCall() {
		// Runs on the timer's thread, so it posts to the handler instead of touching views
		// directly.
		mMsgHandle.sendEmptyMessage(4);
	}
}
