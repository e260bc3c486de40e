/*
 * Shows the upgrade screen for one city building of type 6 or 7, which the config lookups treat as
 * depot and cellar. It lists the current and next capacity, the cost and time of the next level,
 * and whether an upgrade is already running. onCreate reads the building id, then initData fills
 * the views and takes a snapshot of this building's upgrade entry from the timer queue, and
 * updateTimerCount shows the countdown. While an upgrade runs, setUpgradeResult starts a repeating
 * "containupgrade" task whose timerCall goes through MsgHandle to refresh the countdown. Socket
 * responses to the upgrade request add a queue entry and switch the button from upgrade to
 * speed-up; completion messages rebuild the screen.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.evnomex.gameres.resconfig.BuildingDesc;
import com.evnomex.gameres.resconfig.BuildingUpgradeRes;
import com.evnomex.gameres.resconfig.CellarLevel;
import com.evnomex.gameres.resconfig.DepotLevel;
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
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;
import gameengine.utils.GmTools;

/**
 * 功能描述：主要显示升级储藏窖和升级粮库的消息，
 * 主要包括资源、建筑容量、升级建筑操作；
 */
public class ContainUpgradeActivity extends CommonActivity implements ICommonTimerCall,SocketMsgListener {	
	/**
	 * Set from the building found by id in initData; the code only branches on 6 and 7, and any
	 * other value leaves the level, cost and top-level fields at their defaults.
	 */
	private int mBuildingType = 0;
	private long mBuildingId = 0;
	private int mCurLevel = 0;
	/**
	 * Maximum level from BuildingDesc for this type; mCurLevel below it decides whether next-level
	 * info, costs and the upgrade button are shown.
	 */
	private int buildingTopLevel = 0;		
	/**
	 * Cost of level mCurLevel + 1; initData skips the cost rows when it is null.
	 */
	private ConsumeRes mConsumeRes;
	/**
	 * True while this building has an upgrade in the timer queue; the button click then opens the
	 * speed-up screen instead of sending a request.
	 */
	private boolean mIsUpgrade = false;
	/**
	 * Becomes true when any one of the six resources is below its cost.
	 */
	private boolean mIsResNotEnough = false;
	/**
	 * Snapshot of this building's queue entry; it counts as a running upgrade only when mId > 0
	 * and mUpTargetId equals mBuildingId. Both fields are zeroed before each lookup so a stale
	 * entry cannot match.
	 */
	private GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();
	/**
	 * Created with the activity, so the Handler binds to the looper of the thread building the
	 * activity; timer ticks are routed through it before touching views.
	 */
	private MsgHandle mMsgHandle = new MsgHandle();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!GmGlobal.isGameStart ) {
			finish();
			return;
		}
		setContentView(R.layout.layout_containerupgrade);
		Intent intent = getIntent();
		mBuildingId = intent.getLongExtra("buildingid", 0);
		//帮助
		Button btn_Help = (Button)findViewById(R.id.btn_help);
		btn_Help.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent onclickIntent = new Intent();
				onclickIntent.setClass(ContainUpgradeActivity.this,HelpDocumentActivity.class);
				startActivityForResult(onclickIntent,0);
			}
		});
		//关闭
		Button btn_close = (Button)findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			setResult(0,null);
			// Stops the repeating tick and socket callbacks before the activity closes; onDestroy
			// repeats both calls.
			GmCenter.instance().getTaskManager().cancelTask("containupgrade");
			NetBusiness.RemoveSocketListener(ContainUpgradeActivity.this);
			finish();	
			}
		});

		// initData must run first because it fills mUpgradedTime, which updateTimerCount reads.
		initData();		
		updateTimerCount();	
		NetBusiness.PutSokcetListener(this);
	}	
	
	/**
	 * Checked on click before sending a request. First the next level must not pass mMaxLevel:
	 * with max 10, level 9 passes (10 > 10 is false) and level 10 gets the max-level toast. Then
	 * the resources generated so far must cover the next level's cost via ConsumeRes.compare. Each
	 * failure shows its own toast and returns false.
	 */
	protected boolean upIsCapcity()
	{
		boolean upIsCapcity = true;
		BuildingDesc buildingDesc = ConfigRes.instance().getBuildingDesc(false);
		BuildingDesc.BuildingEffect buildingEffect = buildingDesc.getEffect(mBuildingType);
		if(mCurLevel + 1 > buildingEffect.mMaxLevel)
		{
			upIsCapcity = false;
			//已达最高等级
			Toast.makeText(ContainUpgradeActivity.this, getString(R.string.maxleveltips), Toast.LENGTH_LONG).show();
		}
		else
		{
			// Resources are read fresh at click time, not taken from the initData snapshot, so
			// anything produced while the screen is open counts.
			GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
			ConsumeRes curRes = new ConsumeRes();
			generateRes.getGeneratedRes(curRes);		
			BuildingUpgradeRes buildingUpgradeRes = null;
			//6: 粮库, 7: 储藏窖
			if(6 == mBuildingType)
			{
				buildingUpgradeRes = ConfigRes.instance().getDepotUpgradeRes(false);
			}
			else if(7 == mBuildingType)
			{
				buildingUpgradeRes =ConfigRes.instance().getCellarUpgradeRes(false);
			}
			ConsumeRes needRes = buildingUpgradeRes.get(mCurLevel+1);
			if(!curRes.compare(needRes))
			{
				upIsCapcity = false;
				//提示资源不足升级
				Toast.makeText(ContainUpgradeActivity.this, getString(R.string.resourceLackTip), Toast.LENGTH_LONG).show();
			}
		}
		return upIsCapcity;
	}
	/**
	 * Rebuilds the whole screen from config and city state; it is called from onCreate and again
	 * when an upgrade finishes (sysUpdateData, varUpgradeResp).
	 */
	protected void initData()
	{
		// Both stay 0 when the level table has no entry for the current or next level.
		int curMaxContainer = 0;
		int nextMaxContainer = 0;    
	    ImageView imgview = (ImageView)findViewById(R.id.iv_buildingsnap);   
	    
		City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
		City.GmBuilding gmBuilding = cityInfo.findBuildingById(mBuildingId);
		mBuildingType = gmBuilding.mBuildingType;
		
		BuildingDesc buildingDesc = ConfigRes.instance().getBuildingDesc(false);
		BuildingDesc.BuildingEffect buildingEffect = buildingDesc.getEffect(mBuildingType);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		if(6 == mBuildingType)
		{
			DepotLevel depotLevel = ConfigRes.instance().getDepotLevel(false);
			DepotLevel.LevelEffect levelEffect = depotLevel.getLevelEffect(gmBuilding.mLevel);
			DepotLevel.LevelEffect nextLevelEffect = depotLevel.getLevelEffect(gmBuilding.mLevel+1);
			mCurLevel = gmBuilding.mLevel;
			if(levelEffect != null)
			{
				// The depot shows mReserves as its capacity; the cellar branch shows mNumProtected
				// instead.
				curMaxContainer = levelEffect.mReserves;
			}
			if(nextLevelEffect != null)
			{
				nextMaxContainer = nextLevelEffect.mReserves;
			}	
			tv_title.setText(R.string.depotname);			
			imgview.setImageResource(R.drawable.s_storage);
			BuildingUpgradeRes buildingUpgradeRes = ConfigRes.instance().getDepotUpgradeRes(false);
			mConsumeRes = buildingUpgradeRes.get(gmBuilding.mLevel+1);
			buildingTopLevel = ConfigRes.instance().getBuildingDesc(false).getEffect(6).mMaxLevel;
		}
		else if(7 == mBuildingType)
		{
			CellarLevel cellLevel = ConfigRes.instance().getCellarLevel(false);
			CellarLevel.LevelEffect levelEffect = cellLevel.getLevelEffect(gmBuilding.mLevel);
			CellarLevel.LevelEffect nextLevelEffect = cellLevel.getLevelEffect(gmBuilding.mLevel+1);
			mCurLevel = gmBuilding.mLevel;
			if(levelEffect != null)
			{
				curMaxContainer = levelEffect.mNumProtected;
			}
			if(nextLevelEffect != null)
			{
				nextMaxContainer = nextLevelEffect.mNumProtected;
			}
			BuildingUpgradeRes buildingUpgradeRes = ConfigRes.instance().getCellarUpgradeRes(false);
			mConsumeRes = buildingUpgradeRes.get(gmBuilding.mLevel+1);
			imgview.setImageResource(R.drawable.s_cellarage);
			tv_title.setText(R.string.cellarname);
			buildingTopLevel = ConfigRes.instance().getBuildingDesc(false).getEffect(7).mMaxLevel;
		}
		TextView levelLabel = (TextView) findViewById(R.id.tv_curlevel);
		levelLabel.setText(Integer.toString(gmBuilding.mLevel));
		TextView curleveleffect = (TextView)findViewById(R.id.tv_curleveleffect);
		curleveleffect.setText(Integer.toString(curMaxContainer));
		//建筑达到最高等级，给出提示
		TextView tv_nextLevelCapDesc = (TextView)findViewById(R.id.nextlevelcapDesc); 
		TextView nextleveleffect = (TextView)findViewById(R.id.tv_nextleveleffect);
		// Example: with top level 10 and current level 10, the next capacity is hidden and the
		// label shows the top-level tip in orange.
		if(mCurLevel < buildingTopLevel){
			nextleveleffect.setText(Integer.toString(nextMaxContainer));
		} else {
			tv_nextLevelCapDesc.setText(R.string.BuildingUptoTopTip);
			tv_nextLevelCapDesc.setTextColor(getResources().getColor(R.color.Orange));
			nextleveleffect.setVisibility(View.GONE);
		}
		TextView leveldesc = (TextView)findViewById(R.id.tv_leveldesc);
		leveldesc.setText(buildingEffect.mDesc);
		LinearLayout ll_explore17 = (LinearLayout)findViewById(R.id.ll_explore17);
		if(mCurLevel < buildingTopLevel){
			if(mConsumeRes != null)
			{
				TaskManager manager = GmCenter.instance().getTaskManager();
				GenerateRes generateRes = (GenerateRes)manager.getTask("generateres");
				ConsumeRes curRes = new ConsumeRes();			
				generateRes.getGeneratedRes(curRes);
				// Reset before the six comparisons so a rerun of initData recomputes it; each
				// shortfall colours its own value.
				mIsResNotEnough = false;
				
				TextView reswood = (TextView)findViewById(R.id.tv_reswood);
				reswood.setText(Integer.toString((int)mConsumeRes.mWood));			
				if(curRes.mWood < mConsumeRes.mWood)
				{
					reswood.setTextColor(getResources().getColor(R.color.ColorLack));
					mIsResNotEnough = true;
				}
				
				TextView resstone = (TextView)findViewById(R.id.tv_resstone);
				resstone.setText(Integer.toString((int)mConsumeRes.mStone));
				if(curRes.mStone < mConsumeRes.mStone)
				{
					resstone.setTextColor(getResources().getColor(R.color.ColorLack));
					mIsResNotEnough = true;
				}
				TextView resiron = (TextView)findViewById(R.id.tv_resiron);
				resiron.setText(Integer.toString((int)mConsumeRes.mIron));
				if(curRes.mIron < mConsumeRes.mIron)
				{
					resiron.setTextColor(getResources().getColor(R.color.ColorLack));
					mIsResNotEnough = true;
				}
				TextView resgrain = (TextView)findViewById(R.id.tv_resgrain);
				resgrain.setText(Integer.toString((int)mConsumeRes.mGrain));
				if(curRes.mGrain < mConsumeRes.mGrain)
				{
					resgrain.setTextColor(getResources().getColor(R.color.ColorLack));
					mIsResNotEnough = true;
				}
				TextView resCopper = (TextView)findViewById(R.id.tv_rescopper);
				resCopper.setText(Integer.toString((int)mConsumeRes.mCopper));
				if(curRes.mCopper < mConsumeRes.mCopper)
				{
					resCopper.setTextColor(getResources().getColor(R.color.ColorLack));
					mIsResNotEnough = true;
				}
				TextView respopulation = (TextView)findViewById(R.id.tv_respopulation);
				respopulation.setText(Integer.toString((int)mConsumeRes.mPopulation));		
				if(curRes.mPopulation < mConsumeRes.mPopulation)
				{
					respopulation.setTextColor(getResources().getColor(R.color.ColorLack));
					mIsResNotEnough = true;
				}		
		
				//计算升级的时间
				TextView restimer = (TextView)findViewById(R.id.tv_restimer);
				
				int mansionLevelValue = GmCenter.instance().getGmCityInfo().findBuildingById(GMID.BUILDINGID.ID_MANSION).mLevel;
				MansionLevel.LevelEffect MansionEffect = ConfigRes.instance().getMansionLevel(false).getLevelEffect(mansionLevelValue);
				// The mansion level's mEscapeTime is a percentage cut: mTime 600 with mEscapeTime
				// 20 gives 600 × 80 / 100 = 480, which formatTime turns into text.
				float time = mConsumeRes.mTime * (100 - MansionEffect.mEscapeTime) / 100.0F;
				String timerText = GmTools.formatTime((long)time);
				restimer.setText(timerText);			
			}
		} else {
			ll_explore17.setVisibility(View.GONE);
		}
		GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
		mUpgradedTime.mId = 0;
		mUpgradedTime.mUpTargetId = 0;
		timerQueue.getUpgradedTime(mBuildingId, GmDelayEvent.UpgradedType.UPTYPE_BUILDING,-1,mUpgradedTime);		
		// Both conditions are needed: the entry must belong to this building and have a positive
		// id.
		if(mUpgradedTime.mUpTargetId == mBuildingId && mUpgradedTime.mId > 0)
		{
			//正在升级中
			setUpgradeResult(true);
		} else {
			setUpgradeResult(false);
		}
		//升级按钮
		Button btn_upgrade = (Button)findViewById(R.id.btn_selectok);
		if(mCurLevel < buildingTopLevel){
			// The button is disabled only when resources are short and no upgrade is running;
			// during an upgrade it stays active as speed-up even if resources are short.
			if(mIsResNotEnough && !mIsUpgrade){
				btn_upgrade.setClickable(false);
				btn_upgrade.setFocusable(false);
				btn_upgrade.setBackgroundResource(R.drawable.btn_com_nf);
				btn_upgrade.setTextColor(getResources().getColor(R.color.Gray));
			} else {
				btn_upgrade.setOnClickListener(new UpgrageOrSpeedUp());
			}
		}else{
			btn_upgrade.setVisibility(View.GONE);
		}
	}
	/**
	 * Switches the screen between upgrade and speed-up mode. The button label, the remaining-time
	 * row and the "containupgrade" task change together. The task gets this activity as its
	 * ICommonTimerCall, with 1000 and 1000 as its timing arguments.
	 */
	protected void setUpgradeResult(boolean bResult)
	{
		Button btn_upgrade = (Button)findViewById(R.id.btn_selectok);
		TaskManager manager = GmCenter.instance().getTaskManager();
		if(bResult)
		{
			btn_upgrade.setText(this.getString(R.string.speedup));
			mIsUpgrade = true;
			findViewById(R.id.ll_remaintime).setVisibility(View.VISIBLE);			
			CommonTimerTask task = new CommonTimerTask(this);
			manager.addTask("containupgrade", task,1000,1000);
		}	
		else
		{			
			btn_upgrade.setText(this.getString(R.string.upgrade));
			mIsUpgrade = false;
			findViewById(R.id.ll_remaintime).setVisibility(View.INVISIBLE);
			manager.cancelTask("containupgrade");
		}
	}	
	/**
	 * Remaining seconds = (mDuration − (now − mStartTime)) / 1000, all in milliseconds from
	 * System.nanoTime. Example: start 50000, duration 120000, now 80000 gives offTime 30000 and 90
	 * seconds left. With no running upgrade both values are 0, so the result is not positive: the
	 * label shows zeros and the task is cancelled. Integer division shows 999 ms left as 0.
	 */
	protected void updateTimerCount()
	{
		long endTime= 0;
		long duration = 0;
		if(mUpgradedTime.mUpTargetId == mBuildingId && mUpgradedTime.mId > 0)
		{
			endTime = mUpgradedTime.mStartTime;
			duration = mUpgradedTime.mDuration;
		}		
		long curTime = System.nanoTime()/1000000;
		// endTime actually holds the start time. System.nanoTime has an arbitrary origin, so this
		// difference is only meaningful when mStartTime was stamped with the same clock, as
		// upgradeResp does.
		long offTime = curTime - endTime;		
		long remainTime = (duration - offTime)/1000;			
		TextView remainTimer = (TextView)findViewById(R.id.tv_remaincount);
		if(remainTime > 0)
		{
			String strTime = GmTools.formatTime(remainTime);
			remainTimer.setText(strTime);
		}
		else
		{
			remainTimer.setText("00:00:00");
			GmCenter.instance().getTaskManager().cancelTask("containupgrade");
		}
	}	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){	
		// Only RESULT_OK refreshes; for request codes other than 2, the countdown is recomputed
		// from the existing snapshot without re-reading the queue.
		switch(resultCode){
			case Activity.RESULT_OK:
				//从加速界面返回，重新读取升级时间
				if(2 == requestCode)
				{
                	GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
                	mUpgradedTime.mId = 0;
                	mUpgradedTime.mUpTargetId = 0;
                	timerQueue.getUpgradedTime(mBuildingId, GmDelayEvent.UpgradedType.UPTYPE_BUILDING,-1,mUpgradedTime);		
				}
				updateTimerCount();
				break;
			default:
				break;
		}
	}
	@Override
	protected void onDestroy() {
		// Covers exits that do not go through the close button or back key.
		GmCenter.instance().getTaskManager().cancelTask("containupgrade");
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}
	//倒计时线程
	@Override
	public void timerCall() {
		// Posts message 5 instead of updating views here, so updateTimerCount runs on MsgHandle's
		// looper thread.
		Message msg = mMsgHandle.obtainMessage();
		msg.what = 5;
		mMsgHandle.sendMessage(msg);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same cleanup as the close button, then the default key handling continues.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(0,null);
			GmCenter.instance().getTaskManager().cancelTask("containupgrade");
			NetBusiness.RemoveSocketListener(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	//对升级按钮添加监听
	public class UpgrageOrSpeedUp implements View.OnClickListener{
		public UpgrageOrSpeedUp(){}

		@Override
		public void onClick(View v) {
			// Speed-up passes id 4 and the building id; request code 2 is the one onActivityResult
			// re-reads the queue for.
			if(mIsUpgrade)
			{
				Intent deIntent = new Intent();	
				Bundle bundle = new Bundle();
				bundle.putInt("speedupID", 4);
				bundle.putLong("speedupBuildingID", mBuildingId);				
				deIntent.putExtras(bundle);
				deIntent.setClass(ContainUpgradeActivity.this, SpeedupActivity.class);  
				startActivityForResult(deIntent, 2);	 
			}
			else
			{
				City.GmCityInfo city = GmCenter.instance().getGmCityInfo();
				long mCityId = city.mCityId;			
				
				//升级队列
				GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();	
				int upQueue = timerQueue.getUpBuildingSize();
				//判断是否vip达到队列
				Player.GmPlayer player = GmCenter.instance().getPlayer();
				QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
				// The level and resource check runs first, with its own toasts; then the queue
				// count is compared to the VIP or normal limit. Example: a normal limit of 1 with
				// one upgrade queued gives 1 >= 1, so the queue-full toast shows.
				if(upIsCapcity())
				{
					if(player.mIsVip){
						if(upQueue >= queueSize.mUpVipBlding){
							Toast.makeText(ContainUpgradeActivity.this, getString(R.string.UpqueueisfullTip), Toast.LENGTH_LONG).show();
							return ;
						}
					} else {
						if(upQueue >= queueSize.mUpBlding){
							Toast.makeText(ContainUpgradeActivity.this, getString(R.string.UpqueueisfullTip), Toast.LENGTH_LONG).show();
							return ;
						}
					}
					// The answer arrives in socketHandleMsg as what 61442 with arg1 8, and
					// upgradeResp closes the dialog opened on the next line.
					NetBusiness.upgradeBuilding(mBuildingId, GmCenter.instance().getGmCityInfo().mCityId, 1, 6, 0, 0, mBuildingType);
					showNetDialog(getString(R.string.upgradeRequesting));
				}
			}
		}		
	 }
	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean isHandle = false;
		switch(msg.what)
		{
		case 8:
			sysUpdateData(msg.arg1);
			break;
		case 61441:
			if(0 != msg.arg2 && 8 == msg.arg1)
			{
				isHandle = netSendFail();	
			}
			break;
		case 61442:
			if(8 == msg.arg1)
			{
				isHandle = upgradeResp((ProtoPlayer.UpgradeAnswer)msg.obj,msg.arg2);
			}
			else if(72 == msg.arg1)
			{
				isHandle = varUpgradeResp((ProtoPlayer.VarDatPackAnswer)msg.obj,msg.arg2);
			}
			break;			
		case 61446:
			if(8 == msg.arg1)
				isHandle = netTimeout();
			break;
		default:
			break;
		}
		return isHandle;
	}
	
	/**
	 * On opType 171 the entry is looked up again. The screen is rebuilt only when both the id is
	 * not positive and the target differs, and initData then resets the button to upgrade mode
	 * through setUpgradeResult(false).
	 */
	protected void sysUpdateData(int opType)
	{
		//升级
		if(171 == opType)
		{
			GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();	
			mUpgradedTime.mId = 0;
			mUpgradedTime.mUpTargetId = 0;
			timerQueue.getUpgradedTime(mBuildingId, GmDelayEvent.UpgradedType.UPTYPE_BUILDING,-1,mUpgradedTime);
			if(mUpgradedTime.mId <= 0 && mUpgradedTime.mUpTargetId != mBuildingId)	{
				GmCenter.instance().getTaskManager().cancelTask("containupgrade");
				//用于界面更新
				initData();
			}
		}
	}
	/**
	 * A command id equal to the tracked task id means this building's upgrade finished. The method
	 * returns true even when the answer is ignored.
	 */
	protected boolean varUpgradeResp(ProtoPlayer.VarDatPackAnswer varmsg,int reqId)
	{
		if(varmsg != null && 0 == reqId)
		{
			if(varmsg.getCmd().getId() == mUpgradedTime.mId)
			{
				GmCenter.instance().getTaskManager().cancelTask("containupgrade");
				//用于界面更新
				initData();
			}
		}
		return true;
	}
	//建筑升级
	protected boolean upgradeResp(ProtoPlayer.UpgradeAnswer msg,int reqId)
	{
		cancelNetDialog();
		boolean isHandle = false;
		if(msg != null && 0 == reqId)
		{
			//请求成功
			isHandle = true;
			GmDelayEvent.GmUpgradedTime upgradedTime = new GmDelayEvent.GmUpgradedTime();
			upgradedTime.mUpTargetId = mBuildingId;
			upgradedTime.mUpgradeType = GmDelayEvent.UpgradedType.UPTYPE_BUILDING;
			upgradedTime.mEventStatus = 161;
			upgradedTime.mSpecificType = mBuildingType;
			upgradedTime.mId = msg.getTaskId();
			upgradedTime.mDuration = msg.getRemainTime();			
			upgradedTime.mStartTime = System.nanoTime()/1000000;
			//开启了升级队列
			GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
			timerQueue.addUpgradeTime(upgradedTime);
			//从队列中更新事物
			mUpgradedTime.mId = 0;
			mUpgradedTime.mUpTargetId = 0;
			mUpgradedTime.setUpgradedTime(upgradedTime);
			if(mUpgradedTime.mId > 0 && mBuildingId == mUpgradedTime.mUpTargetId)
			{
				setUpgradeResult(true);
			}
			// GmEnter.app is cast to MainActivity and null-checked before posting 8 and 168.
			MainActivity mainAct = (MainActivity)GmEnter.app;			
			if(mainAct != null)
			{
				mainAct.postMessage(8, 168, 0,null, null);
			}
			updateTimerCount();
		} 
		else
		{	
			showErrorDialog(reqId);
		}
		return isHandle;
	}	
	/**
	 * Only what 5, sent by timerCall, is acted on; other messages pass to the base Handler.
	 */
	public class MsgHandle extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			if(5 == msg.what)
			{
				updateTimerCount();
			}
		}
	}
}
