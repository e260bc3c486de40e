/*
 * Shows the cost, duration and effect of raising one barracks building by a level, and sends the
 * upgrade request. onCreate reads the building id from the intent extras and looks up the
 * building's current level, the configured cost of the next level and the mansion's time
 * reduction; then initViewContent fills the screen and marks each resource that is short. onCreate
 * also registers a CommonTimerTask for this activity under "barracksupgrade", and timerCall posts
 * to MsgHandle so the screen is redrawn on the UI thread. Confirm rechecks resources and queue
 * room before sending the request, and the server reply reaches upgradeRespHandle through
 * socketHandleMsg.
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
import com.evnomex.gameres.resconfig.BarracksLevel;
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

public class BarracksUpgradeActivity extends CommonActivity implements ICommonTimerCall,SocketMsgListener
{
    private ConfigRes gameConfigRes=ConfigRes.instance();
	/**
	 * Cost of going from curLevel to nextLevel, taken from the barracks upgrade table. Both
	 * initViewContent and checkConsumeResIsEnough compare against it.
	 */
	private ConsumeRes UpgradeConsumeRes;
	/**
	 * Upgrade duration after the mansion reduction, split into hours, minutes and seconds for
	 * display.
	 */
	private  time consumeTime;
	/**
	 * Result of the last resource comparison, rewritten by initViewContent and
	 * checkConsumeResIsEnough. It decides whether the confirm button is shown.
	 */
	private boolean isEnoughres=true;
	private GmCenter gmCenter=GmCenter.instance();
	private String buildingIDKey="buildingID";
	private long mainBuildingID;
	private City.GmBuilding buildInfo;
	private int curLevel;
	private int nextLevel;
	/**
	 * Maximum level read from building description entry 13, the same type value sent with the
	 * upgrade request.
	 */
	private int buildingTopLevel ;
	/**
	 * Effect of the current level only. It is set once in onCreate and is not refreshed by the
	 * timer.
	 */
	private BarracksLevel.LevelEffect levelInfo;
	/**
	 * Created during construction on the main thread, so its Handler is bound to the UI looper and
	 * handleMessage may touch views.
	 */
	private MsgHandle mMsgHandle=new MsgHandle();
	private TaskManager task = GmCenter.instance().getTaskManager();
    
	public void onCreate(Bundle savedInstanceState) 
	{
		
		
		super.onCreate(savedInstanceState);
		
		// When the game has not started, the activity closes without inflating the layout or
		// registering any listener or timer.
		if(!GmGlobal.isGameStart)
        {
        	finish();
        }
		else
		{
		
		setContentView(R.layout.layout_barracksupgrade);

		Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
				Intent intent=new Intent();
				intent.setClass(BarracksUpgradeActivity.this, HelpDocumentActivity.class);
				BarracksUpgradeActivity.this.startActivityForResult(intent, 0);
				
			}
		});

		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Unregisters from the socket and cancels the refresh task before finishing, so
				// neither keeps calling back into the closed screen.
				NetBusiness.RemoveSocketListener(BarracksUpgradeActivity.this);
				task.cancelTask("barracksupgrade");
				setResult(Activity.RESULT_CANCELED, null);
				finish();
			}
		});

		Bundle bundle =getIntent().getExtras();
		mainBuildingID= bundle.getLong(buildingIDKey);
		buildInfo=gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);
		curLevel=buildInfo.mLevel;
		nextLevel=curLevel+1;
		// The cost is keyed by the target level, not the current one. For example, a level 3
		// barracks reads entry 4.
		UpgradeConsumeRes= gameConfigRes.getBarrackUpgrade(false).get(nextLevel);
		levelInfo=gameConfigRes.getBarracksLevel(false).getLevelEffect(curLevel);
		buildingTopLevel = gameConfigRes.getBuildingDesc(false).getEffect(13).mMaxLevel;
		
		
		//升级时间的减少只与城堡有关，获取城堡等级
		int mansionLevel=gmCenter.getGmCityInfo().findBuildingById(GMID.BUILDINGID.ID_MANSION).mLevel;
		MansionLevel.LevelEffect mansionEffect = gameConfigRes.getMansionLevel(false).getLevelEffect(mansionLevel);
		
		
		// Example: mTime 600 with a mansion mEscapeTime of 20 gives 600*80/100 = 480 seconds,
		// shown as 00:08:00. The cast below drops any fraction.
		float timeSec= UpgradeConsumeRes.mTime*(100-mansionEffect.mEscapeTime)/100.0f;
		consumeTime=new time((int)timeSec);
		
		// Must run after UpgradeConsumeRes, levelInfo and consumeTime are set, because it reads
		// all three.
		initViewContent();
		
		NetBusiness.PutSokcetListener(this);
		//添加刷新任务
		CommonTimerTask timerTask = new CommonTimerTask(this);
		// Refresh task under the name that the close, back and success paths cancel. The two 1000
		// values are passed to TaskManager.addTask.
		task.addTask("barracksupgrade", timerTask, 1000, 1000);
		
		}
	}
	
	//int形式转化为String类型
	  public String int2String(int intValue){
		  return Integer.toString(intValue);
		  
	  }
	  
	//界面中的时间显示，如果时间小于10，则显示“05”，如果大于10，则显示“11”  
	  public String int2Time(int intValue){
		  // Pads single digits so each time field is two characters. For example, 5 becomes "05"
		  // and 11 stays "11".
		  if(intValue<10)
			  return "0"+Integer.toString(intValue);
		  else 
			  return  Integer.toString(intValue);
		  
	  }  
	  
	//按照界面要求将百分比转化为“20%”的形式
	  public String generatePercent(int percent){
		  return Integer.toString(percent)+"%";
		  
	  } 
	  
	/**
	 * Rebuilt on every timer tick. It fetches the currently generated resources again, resets
	 * isEnoughres, and colours each need red (ColorLack) when the player holds less than the cost.
	 */
	public void initViewContent()
	{
		//显示当前等级
		TextView barracksNextlevel =(TextView) findViewById(R.id.barracksCurlevel);
		barracksNextlevel.setText(this.int2String(curLevel));
		//获取当前等级的加成效果
		TextView barracksCurleveladd = (TextView) findViewById(R.id.barracksCurleveladd);
        barracksCurleveladd.setText(this.generatePercent(levelInfo.mEscapeTime));
        //当前等级小于最大等级-1  即升级到最大值后就不在显示下级加成
		LinearLayout nextLevelfunctionDesc=(LinearLayout) findViewById(R.id.barracksupgrade4);
		//下级效果
		        TextView barracksNextleveladd = (TextView) findViewById(R.id.barracksNextleveladd);
		        // Same as curLevel < buildingTopLevel. With a top level of 20, level 19 shows the
		        // level 20 effect, while level 20 hides the next-level block.
		        if(curLevel<=buildingTopLevel-1)       
	            {
		        	// Shadows the field with the same value, curLevel + 1.
		        	int nextLevel = curLevel + 1;
					BarracksLevel.LevelEffect nextLevelEffect = gameConfigRes.getBarracksLevel(false).getLevelEffect(nextLevel);
					barracksNextleveladd.setText(this.generatePercent(nextLevelEffect.mEscapeTime));
	            }
		        else
		        {
		        	nextLevelfunctionDesc.setVisibility(View.GONE);
		        }
				
		
		
		TaskManager taskManager = GmCenter.instance().getTaskManager();
		GenerateRes generateRes = (GenerateRes) taskManager.getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		// Fills haveConsumeRes with the amounts held by the shared "generateres" task.
		generateRes.getGeneratedRes(haveConsumeRes);
		
		isEnoughres=true;
		//木耗
		TextView resWoodneed = (TextView) findViewById(R.id.resWoodneed);
		resWoodneed.setTextColor(getResources().getColor(R.color.ColorCommon));
		float haveWood=haveConsumeRes.mWood;
		if(haveWood<UpgradeConsumeRes.mWood)
		{
			isEnoughres=false;
			resWoodneed.setTextColor(getResources().getColor(R.color.ColorLack));
		}
		// The shown need is truncated to an int, so a fractional cost appears rounded down.
		resWoodneed.setText(this.int2String((int)UpgradeConsumeRes.mWood));
		
		//粮食
		TextView resGrainneed = (TextView) findViewById(R.id.resGrainneed);
		resGrainneed.setTextColor(getResources().getColor(R.color.ColorCommon));
		float haveGrain=haveConsumeRes.mGrain;
		if(haveGrain<UpgradeConsumeRes.mGrain)
		{
			isEnoughres=false; 
			resGrainneed.setTextColor(getResources().getColor(R.color.ColorLack));
		}
		resGrainneed.setText(this.int2String((int)UpgradeConsumeRes.mGrain));
		
		//铁
		TextView resIronneed = (TextView) findViewById(R.id.resIronneed);
		resIronneed.setTextColor(getResources().getColor(R.color.ColorCommon));
		float haveIron=haveConsumeRes.mIron;
		if(haveIron<UpgradeConsumeRes.mIron)
		{
			isEnoughres=false;
			resIronneed.setTextColor(getResources().getColor(R.color.ColorLack));
		}
		resIronneed.setText(this.int2String((int)UpgradeConsumeRes.mIron));
		
		//石
		TextView resStoneneed = (TextView) findViewById(R.id.resStoneneed);
		resStoneneed.setTextColor(getResources().getColor(R.color.ColorCommon));
		float haveStone=haveConsumeRes.mStone;
		if(haveStone<UpgradeConsumeRes.mStone)
		{
			isEnoughres=false;
			resStoneneed.setTextColor(getResources().getColor(R.color.ColorLack));
		}
		resStoneneed.setText(this.int2String((int)UpgradeConsumeRes.mStone));
		
		//铜币
		TextView resCoppercashneed = (TextView) findViewById(R.id.resCoppercashneed);
		resCoppercashneed.setTextColor(getResources().getColor(R.color.ColorCommon));
		float haveCopper=haveConsumeRes.mCopper;
		if(haveCopper<UpgradeConsumeRes.mCopper)
		{
			isEnoughres=false;
			resCoppercashneed.setTextColor(getResources().getColor(R.color.ColorLack));
		}
		resCoppercashneed.setText(this.int2String((int)UpgradeConsumeRes.mCopper));
		
		//人口
		TextView resPersonneed = (TextView) findViewById(R.id.resPersonneed);
		resPersonneed.setTextColor(getResources().getColor(R.color.ColorCommon));
		float havePopulation=haveConsumeRes.mPopulation;
		if(havePopulation<UpgradeConsumeRes.mPopulation)
		{
			isEnoughres=false;
			resPersonneed.setTextColor(getResources().getColor(R.color.ColorLack));
		}
		resPersonneed.setText(this.int2String((int)UpgradeConsumeRes.mPopulation));
		
		//显示升级消耗时间	
		TextView TimerHourneed=(TextView)findViewById(R.id.TimerHourneed);
		TimerHourneed.setText(this.int2Time(consumeTime.Hour));
		
		//显示升级消耗时间
		TextView TimerMinneed=(TextView)findViewById(R.id.TimerMinneed);
		TimerMinneed.setText(this.int2Time(consumeTime.Minute));
		
		TextView TimerSecneed=(TextView)findViewById(R.id.TimerSecneed);
		TimerSecneed.setText(this.int2Time(consumeTime.Second));
		
		//按钮提示信息
		 TextView resourceLackTip=(TextView) findViewById(R.id.resourceLackTip);
		 //按钮
		 Button upgradeConfirm=(Button)findViewById(R.id.upgradeConfirm);
		
		 // A new listener is attached on every refresh while resources suffice. When any resource
		 // is short, the button is hidden and the tip is shown instead.
		 if(isEnoughres)
		 {
			 resourceLackTip.setVisibility(View.GONE);
			 upgradeConfirm.setVisibility(View.VISIBLE);
			 upgradeConfirm.setOnClickListener(new confirmClick());
		 }
		 else
		 {
			 resourceLackTip.setVisibility(View.VISIBLE);
			 resourceLackTip.setTextColor(getResources().getColor(R.color.ColorLack));
			 upgradeConfirm.setVisibility(View.GONE);
		 }
	}  
	
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
	}

    public class confirmClick implements View.OnClickListener
	 {
		 public void onClick(View v)
		 {
			 // Resources may have been spent since the last timer refresh, so they are compared
			 // again. On a shortfall the screen is redrawn, which hides the button, and no request
			 // is sent.
			 if(!checkConsumeResIsEnough())
			 {
				 freshScreen();
				 return ;
			 }
			 
			 GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
		     // Number of building upgrades already queued, compared against the VIP or normal
		     // limit. With a limit of 2 and a size of 2, the queue is full and a toast is shown.
		     int size = queue.getUpBuildingSize();
			 // 判断是否是VIP
		       boolean isVIP = GmCenter.instance().getPlayer().mIsVip;
		      QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
		      if (isVIP)
		       {
		          if (size >= queueSize.mUpVipBlding)
		           {
		              Toast.makeText(BarracksUpgradeActivity.this, getString(R.string.UpqueueisfullTip), Toast.LENGTH_SHORT).show();
		               return;
		           }
		       }
		       else
		       {
		         if (size >= queueSize.mUpBlding)
		         {
		          Toast.makeText(BarracksUpgradeActivity.this, getString(R.string.UpqueueisfullTip), Toast.LENGTH_SHORT).show();
		              return;
		         }
		         
		       }
		      // Sends the upgrade request. The reply is handled asynchronously in socketHandleMsg
		      // while the network dialog stays up.
		      NetBusiness.upgradeBuilding(mainBuildingID, gmCenter.getGmCityInfo().mCityId, 1, 0, 0, 0, 13);
		     showNetDialog(getString(R.string.upgradeRequesting));
		 }
	 }
	
	/**
	 * Runs the same six comparisons as initViewContent without touching any view. It also updates
	 * isEnoughres.
	 */
	public boolean checkConsumeResIsEnough()
	{
		//检查资源是否足够升级
		isEnoughres=true;
		
		TaskManager taskManager = GmCenter.instance().getTaskManager();
		//获取产出的资源
		GenerateRes generateRes = (GenerateRes) taskManager.getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);
		
		//木耗
		float haveWood=haveConsumeRes.mWood;
		if(haveWood<UpgradeConsumeRes.mWood)
		{
			isEnoughres=false;
		}
		
		//粮食
		float haveGrain=haveConsumeRes.mGrain;
		if(haveGrain<UpgradeConsumeRes.mGrain)
		{
			isEnoughres=false; 
		
		}
		
		//铁
		float haveIron=haveConsumeRes.mIron;
		if(haveIron<UpgradeConsumeRes.mIron)
		{
			isEnoughres=false;
		}
		
		//石
		float haveStone=haveConsumeRes.mStone;
		if(haveStone<UpgradeConsumeRes.mStone)
		{
			isEnoughres=false;
		}
		
		//铜币
		float haveCopper=haveConsumeRes.mCopper;
		if(haveCopper<UpgradeConsumeRes.mCopper)
		{
			isEnoughres=false;
		}
		
		//人口
		float havePopulation=haveConsumeRes.mPopulation;
		if(havePopulation<UpgradeConsumeRes.mPopulation)
		{
			isEnoughres=false;
		}
		
		return isEnoughres;
	}
	
    public void freshScreen()
    {
	   initViewContent();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key performs the same cleanup as the close button, and the event is then still
		// passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			NetBusiness.RemoveSocketListener(BarracksUpgradeActivity.this);
			task.cancelTask("barracksupgrade");
			//返回结果到上一界面
			setResult(Activity.RESULT_CANCELED,null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    
	public void freshCityInfo()
	{
    	// Marks the building record fetched in onCreate with status 1 once the server accepts the
    	// upgrade.
    	buildInfo.mBuildStatus=1;
	}
    
    /**
     * Returns true only for a non-null answer with an OK code. A null answer just closes the
     * dialog and returns false. Any other code shows an error dialog and leaves the screen open
     * and listening.
     */
    public boolean upgradeRespHandle(ProtoPlayer.UpgradeAnswer answer)
	{

		boolean isSuccess = false;
		
		// 取消对话框
		cancelNetDialog();

		if(null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
		    //取消socket监听
		      NetBusiness.RemoveSocketListener(this);
		      //取消倒计时监听
		    task.cancelTask("barracksupgrade");
		  
		    //修改建筑状态
		    freshCityInfo();
		    //在计时队列中加入升级应答
			GmDelayEvent.GmUpgradedTime mUpgradedTime=new GmDelayEvent.GmUpgradedTime();
			mUpgradedTime.mId=answer.getTaskId();
			mUpgradedTime.mFromCityId=gmCenter.getGmCityInfo().mCityId;
			mUpgradedTime.mUpTargetId=mainBuildingID;
			mUpgradedTime.mUpgradeType=GmDelayEvent.UpgradedType.UPTYPE_BUILDING;
			mUpgradedTime.mSpecificType=13;
			mUpgradedTime.mCurLevel=curLevel;
			// Start time in milliseconds from the monotonic nanoTime clock. The duration comes
			// from the server's remaining time instead of the locally computed consumeTime.
			mUpgradedTime.mStartTime=System.nanoTime()/1000000;
			mUpgradedTime.mDuration=answer.getRemainTime();
			mUpgradedTime.mEventStatus=161;
			GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
			queue.addUpgradeTime(mUpgradedTime);
			
			// 通知主界面
			MainActivity mainActivity = (MainActivity) GmEnter.app;
			// The main activity is notified only when GmEnter.app is set.
			if(mainActivity != null)
			{                                     
				mainActivity.postMessage(8, 168, 0, null, null);
			}
			
			    
			
			//返回结果到上一界面
			setResult(Activity.RESULT_OK);
			finish();

			isSuccess = true;

		}
		else if(null != answer)
		{
			showErrorDialog(answer.getErrCode().getNumber());
		}

		return isSuccess;
	}
    

   /**
    * Only messages tagged with arg1 8 are handled here. The return value tells the caller whether
    * this screen consumed the message.
    */
   public boolean socketHandleMsg(Message msg)
	{

		boolean bResult = false;
		int nMsgID = msg.what;
		switch (nMsgID)
		{  
           //升级请求返回                    
			case 61442:
			    
				if(8 ==msg.arg1)             //场景判断
				{
					upgradeRespHandle((ProtoPlayer.UpgradeAnswer)msg.obj); //处理socket信息
					// Set to true whenever the reply is passed on, whether or not the upgrade
					// succeeded.
					bResult = true;
				}
				break;
			//网络连接失败
			case 61441:
				// A send failure is handled only when arg2 is non-zero. netSendFail and netTimeout
				// come from CommonActivity, and their results are returned.
				if(8 == msg.arg1 && (0 != msg.arg2))
					bResult = netSendFail();
					
				break;
				
			//网络超时
			case 61446:
				if(8 == msg.arg1) 
					bResult = netTimeout();
				break;
		}

		return bResult;
	}
   public class MsgHandle extends Handler
	{
		public void handleMessage(Message msg)
		{
			if(4 == msg.what)
			{
				freshScreen();
			}
		}
	}

	public void timerCall()
	{
		// Runs on the timer's thread, so the redraw is posted to mMsgHandle rather than done here.
		mMsgHandle.sendEmptyMessage(4);
	}

	
	private class time{
		 int Hour;
	     int Minute; 
	     int Second; 

	  public time(int Sec)
	  {  
	    // Example: 3725 seconds gives 1 hour, 125/60 = 2 minutes and 125%60 = 5 seconds, shown as
	    // 01:02:05.
	    Hour =  Sec/3600;
	    Minute = (Sec%3600)/60;
	    Second =  (Sec%3600)%60; 
	  }

	  public time(int hour,int min,int sec)
	    {  
	      Hour =  hour;
	      Minute = min;
	      Second =  sec; 
	    }
	  public int getTimeSec() 
	    {
	        return Hour*3600+Minute*60+Second;
	    }

	    public int getTimeMinute() 
	    {
	        // Whole minutes only. The seconds part is dropped.
	        return Hour*60+Minute;
	    }
	}
}
