/*
 * Shows the time left on one running job and lets the player pay gold for a speed-up scheme; the
 * speedupID extra picks the job kind, 1 to 4, which the code's own comments name as troop
 * training, tech research, battle-array research and building upgrade. onCreate reads the player's
 * gold from the "generateres" task. initViewContent then finds the job in the shared GmTimerQueue,
 * records its task id and remaining seconds, and lists one button per configured scheme. A
 * repeating "speedup" timer refreshes the countdown through MsgHandle. A click checks gold and
 * calls NetBusiness.speedup; the answer reaches socketHandleMsg, and SpeedupAnswerHandle deducts
 * the price, rewrites the job's start and duration in the queue and closes the screen.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.SpeedUp;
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
import com.evnomex.platform.ChargeActivity;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

/**
 * ICommonTimerCall lets the CommonTimerTask built in onCreate call timerCall; SocketMsgListener
 * lets NetBusiness hand network results to socketHandleMsg while this activity is registered.
 */
public class SpeedupActivity extends CommonActivity implements ICommonTimerCall, SocketMsgListener
{
  //intent constant
  private String speedupIDKey = "speedupID";
  /**
   * Extra read only for speedupID 4; it picks the building whose upgrade is looked up and later
   * rewritten.
   */
  private String speedupBuildingIDKey = "speedupBuildingID";
  private int speedupID;
  private long speedupBuildingID;
  /**
   * Stays 0 when no matching job is found; it is sent with the speed-up request and matched
   * against command ids in varUpgradeResp.
   */
  private long speedupTaskID; //生产或升级的全局id
  private String speedupTypeIndexKey = "speedupTypeIndex";//兵种索引或科技索引
  /**
   * Read from the extras only for speedupID 1 to 3; for buildings it stays 0 and is not used.
   */
  private int speedupTypeIndex = 0;
  private TextView accountResidue;
  //residueAccount
  private float accountGold = 0;  //账户剩余元宝

  private TextView residueHour;
  private TextView residueMinute;
  private TextView residueSecond;
  /**
   * Whole seconds left, never below 0 once computed; it gates both the countdown refresh and the
   * scheme buttons.
   */
  private float residueTime;     //剩下的时间
  /**
   * Set from the clicked scheme's price; after a successful answer this amount is taken off the
   * local gold.
   */
  private int speedupConsumeRMB;//加速消耗的元宝
  
  private GmCenter gmCenter = GmCenter.instance();
  /**
   * Filled once, in initViewContent, for speedupID 1; the matching entry is edited in place after
   * a training speed-up.
   */
  private City.GmTrainedSoldiers TrainedCoprs = new City.GmTrainedSoldiers();

  private MsgHandle mMsgHandle = new MsgHandle();

  private TaskManager task = GmCenter.instance().getTaskManager();

  /**
   * Shared queue holding start time and duration of delayed jobs; start times are compared with
   * System.nanoTime()/1000000 throughout.
   */
  GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // When the game is not running the activity closes before any layout, listener or timer is set
    // up.
    if (!GmGlobal.isGameStart)
    {
      finish();
    }
    else
    {
      setContentView(R.layout.layout_speedup);
      
      //设置帮助按钮响应
      Button btnHelp = (Button) findViewById(R.id.btn_help);
      btnHelp.setOnClickListener(new View.OnClickListener() {
      	public void onClick(View v) {
      		Intent intent = new Intent();
            intent.setClass(SpeedupActivity.this, HelpDocumentActivity.class);
            startActivityForResult(intent, 0);
      	}
      });
      
      Button btnClose = (Button) findViewById(R.id.btn_close);
      btnClose.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v)
        {
          NetBusiness.RemoveSocketListener(SpeedupActivity.this);
          task.cancelTask("speedup");
          setResult(RESULT_CANCELED, null);
          finish();
        }
      });
      Bundle bundle = getIntent().getExtras();
      speedupID = bundle.getInt(speedupIDKey);
      
      // Gold snapshot used for the balance label; SpeedupRequest reads it again before each
      // purchase.
      GenerateRes generateRes =(GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");

      ConsumeRes  haveConsumeRes = new ConsumeRes();
      generateRes.getGeneratedRes(haveConsumeRes);
      accountGold = haveConsumeRes.mGold;
      initViewContent();
      // Registered only after the views exist, because answers and timer ticks write to them; the
      // name "speedup" is what every close path cancels.
      NetBusiness.PutSokcetListener(this);
      CommonTimerTask timerTask = new CommonTimerTask(this);
      task.addTask("speedup", timerTask, 1000, 1000);
    }
  }

  /**
   * Seconds left for a soldier type: (duration − (now − start)) / 1000, clamped at 0. Example:
   * start 10000 ms, duration 60000 ms, now 25000 ms gives (60000 − 15000) / 1000 = 45. Returns 0
   * when the type has no entry.
   */
  public int getTrainCorpsTimebyType(int Type)
  {
    if (TrainedCoprs != null)
    {
      City.GmTimerSoldier  timerSoldier = TrainedCoprs.get(Type);
      if (timerSoldier!= null)
      {
      	long curTime=System.nanoTime()/1000000;
        long startTime = timerSoldier.mStartTimes;
        long DurationTime = timerSoldier.mDuration;
        long goTime=curTime-startTime;
        int i=(int)((DurationTime-goTime)/1000L);
        if(i<=0)
        	i=0;
        return i;
      }
    }
    return 0;
  }

  /**
   * Writes Sec unchanged into mDuration of the matching entry, with no unit conversion; does
   * nothing when the type has no entry.
   */
  public void setTrainCorpsTimebyType(int Type,int Sec)
  {
    if(TrainedCoprs!=null)
    {
      City.GmTimerSoldier timerSoldier=TrainedCoprs.get(Type);
      if(timerSoldier!=null)
      {
    	  timerSoldier.mDuration=Sec;
      }
    }
  }

  /**
   * Splits whole seconds into hours, minutes and seconds. Example: 3725 gives Hour 1, then 3725 %
   * 3600 = 125 gives Minute 2 and Second 5.
   */
  private class time
  {
    public time(int Sec)
    {
      Hour = Sec/3600;
      Sec%= 3600;
      Minute = Sec/60;
      Second = Sec%60;
    }

    public time(int hour, int min, int sec)
    {
      Hour = hour;
      Minute = min;
      Second = sec;
    }

    public int getTimeSec()
    {
      return Hour*3600 + Minute*60 + Second;
    }

    /**
     * Drops the seconds; 1 h 2 min 5 s gives 62.
     */
    public int getTimeMinute()
    {
      return Hour*60 + Minute;
    }

    int Hour;
    int Minute;
    int Second;
  }  
  
  /**
   * For kinds 1 to 3 the remaining time is recomputed from the queue on each tick, so it follows
   * changes made elsewhere. Kind 4 only subtracts one per call, so it depends on being called once
   * per second-long tick.
   */
  private void setTimeview()
  {
    GmDelayEvent.GmUpgradedTime  mUpgradedTime= new GmDelayEvent.GmUpgradedTime();
    if (speedupID == 1)
    {
      int forceType = speedupTypeIndex; //兵种类型
      residueTime = getTrainCorpsTimebyType(forceType);
      time timer = new time((int)residueTime);
      residueHour.setText(int2Time(timer.Hour));
      residueMinute.setText(int2Time(timer.Minute));
      residueSecond.setText(int2Time(timer.Second));
    }
    else if(speedupID == 2)
    {
      int techType = speedupTypeIndex; //技术type      
      // Resetting mId to 0 lets the mId > 0 test below tell whether the lookup filled the record.
      mUpgradedTime. mId=0;
      mUpgradedTime. mUpTargetId=0;
      queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, techType, mUpgradedTime);
      if(mUpgradedTime. mId>0)
      {
   	   long  startTime=mUpgradedTime. mStartTime;
       long  curTime=System.nanoTime()/1000000;
       long  goTime=curTime-startTime;
 	  	int i=(int)((mUpgradedTime. mDuration-goTime)/1000L);
	   	   residueTime=i;
	   	   if(residueTime<=0)
	   		   residueTime=0;
      }else 
   	   residueTime=0;
      
      time timer = new time((int)residueTime);
      residueHour.setText(int2Time(timer.Hour));
      residueMinute.setText(int2Time(timer.Minute));
      residueSecond.setText(int2Time(timer.Second));
    }
    else if(speedupID == 3)
    {
      int battlearrayType = speedupTypeIndex; //战阵type      
      mUpgradedTime. mId=0;
      mUpgradedTime. mUpTargetId=0;
      queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_BATTLEARRAY, battlearrayType, mUpgradedTime);
      
      if(mUpgradedTime. mId>0)
      {
   	   long  startTime=mUpgradedTime. mStartTime;
       long  curTime=System.nanoTime()/1000000;
       long  goTime=curTime-startTime;
 	  	int i=(int)((mUpgradedTime. mDuration-goTime)/1000L);
	   	   residueTime=i;
	   	   if(residueTime<=0)
	   		   residueTime=0;
      }else 
   	   residueTime=0;
      
      time timer = new time((int)residueTime);
      residueHour.setText(int2Time(timer.Hour));
      residueMinute.setText(int2Time(timer.Minute));
      residueSecond.setText(int2Time(timer.Second));
    }else if (speedupID == 4)  //建筑升级
    {
      // Stops at zero; MsgHandle also skips the call once residueTime reaches 0.
      if (residueTime > 0)
      {
        residueTime--;
        time timer = new time((int)residueTime);
        residueHour.setText(int2Time(timer.Hour));
        residueMinute.setText(int2Time(timer.Minute));
        residueSecond.setText(int2Time(timer.Second));        
      }

    }
  }

  public String int2String(int intValue)
  {
    return Integer.toString(intValue);
  }

  /**
   * Pads to two digits: 7 gives "07". Larger values pass unchanged, so 123 hours shows as "123".
   */
  public String int2Time(int intValue)
  {
    if (intValue < 10)
      return "0" + Integer.toString(intValue);
    else
      return Integer.toString(intValue);
  }
  /**
   * Task id of the training entry for a soldier type, or 0 if the type has no entry.
   */
  public long getTrainCorpsTaskIdbyType(int Type)
  {
    if (TrainedCoprs != null)
    {
      City.GmTimerSoldier  timerSoldier = TrainedCoprs.get(Type);
      if (timerSoldier!= null)
      {
        return timerSoldier.mSoldier.mId;
      }
    }
    return 0;
  }

  /**
   * Sets residueTime and speedupTaskID for the chosen kind, shows the starting countdown and
   * balance, then adds one row per speed-up scheme. An unknown speedupID matches no case and
   * leaves both at their defaults.
   */
  public void initViewContent()
  {
    //residueTime
    residueHour = (TextView)findViewById(R.id.residueHour);
    residueMinute = (TextView)findViewById(R.id.residueMinute);
    residueSecond = (TextView)findViewById(R.id.residueSecond);
    GmDelayEvent.GmUpgradedTime  mUpgradedTime= new GmDelayEvent.GmUpgradedTime();
    switch (speedupID)
    {
      case 1:  //建造部队
    	  // Loads the current city's training entries; the two getters below read from this copy.
    	  gmCenter.getGmTimerQueue().getTrainedCorps(gmCenter.getGmCityInfo().mCityId,TrainedCoprs);
    	  Bundle bundle1 = getIntent().getExtras();
          speedupTypeIndex = bundle1.getInt(speedupTypeIndexKey);
          int forceType = speedupTypeIndex; //兵种类型
          residueTime = getTrainCorpsTimebyType(forceType);
          speedupTaskID = getTrainCorpsTaskIdbyType(forceType);
        break;
      case 2:  //研发科技
        {
          Bundle bundle = getIntent().getExtras();
          speedupTypeIndex = bundle.getInt(speedupTypeIndexKey);
          int techType = speedupTypeIndex; //技术type      
          mUpgradedTime. mId=0;
          mUpgradedTime. mUpTargetId=0;
          // A building id of -1 makes this a lookup by tech type only.
          queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, techType, mUpgradedTime);	       
    	  if(mUpgradedTime. mId>0)
    	  {
    		  long  startTime=mUpgradedTime. mStartTime;
    		  long  curTime=System.nanoTime()/1000000;
    		  long  goTime=curTime-startTime;
    		  int i=(int)((mUpgradedTime. mDuration-goTime)/1000L);
    		  residueTime=i;
    		   if(residueTime<=0)
    	    		 residueTime=0;
    		 
    	  }else 
    	       residueTime=0;
    	  
          speedupTaskID = mUpgradedTime. mId;
        }
        break;
      case 3:   //研发战阵
        {
          Bundle bundle = getIntent().getExtras();
          speedupTypeIndex = bundle.getInt(speedupTypeIndexKey);
          int battlearrayType = speedupTypeIndex; 	         	   
          mUpgradedTime. mId=0;
          mUpgradedTime. mUpTargetId=0;
          queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_BATTLEARRAY, battlearrayType, mUpgradedTime);	       
    	  if(mUpgradedTime. mId>0)
    	  {
    		  long  startTime=mUpgradedTime. mStartTime;
    		  long  curTime=System.nanoTime()/1000000;
    		  long  goTime=curTime-startTime;
    		  int i=(int)((mUpgradedTime. mDuration-goTime)/1000L);
    		  residueTime=i;
    		   if(residueTime<=0)
    	    		 residueTime=0;
    		 
    	  }else 
    	       residueTime=0;
    	  
          speedupTaskID = mUpgradedTime. mId;          
        }
        break;
      case 4: //建筑升级
        {
          Bundle bundle = getIntent().getExtras();
          speedupBuildingID = bundle.getLong(speedupBuildingIDKey);
          mUpgradedTime. mId=0;
          mUpgradedTime. mUpTargetId=0;
          // Here the building id selects the entry and the type index is -1.
          queue.getUpgradedTime(speedupBuildingID, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
    	 
    	  if(mUpgradedTime. mId>0)
    	  {
    	     speedupTaskID = mUpgradedTime. mId;
    		 long  startTime=mUpgradedTime. mStartTime;
    		 long  curTime=System.nanoTime()/1000000;
    		 long  goTime=curTime-startTime;
    		 int i=(int)((mUpgradedTime. mDuration-goTime)/1000L);
    		 residueTime=i;
    		   if(residueTime<=0)
    	    		 residueTime=0;
    		 
    	  }else 
    	   residueTime=0;
    	  
          speedupTaskID = mUpgradedTime. mId;
        }
        break;
    }
    // Shows the starting value; later changes come from setTimeview on each tick.
    time timer = new time((int)residueTime);
    residueHour.setText(int2Time(timer.Hour));
    residueMinute.setText(int2Time(timer.Minute));
    residueSecond.setText(int2Time(timer.Second));
    
    //accountResidue
    accountResidue = (TextView) findViewById(R.id.accountResiduecoin);
    // The float balance is truncated for display, e.g. 12.9 shows as 12.
    accountResidue.setText(int2String((int) accountGold));

    LinearLayout  speedupBox=(LinearLayout)findViewById(R.id.ll_building3);
    // The false argument is passed through to ConfigRes as is; the list order sets the row order.
    SpeedUp  speedUpScList=ConfigRes.instance().getSpeedUp(false);
    for(int i=0;i<speedUpScList.size();i++)
    {
       LayoutInflater  layoutIn=getLayoutInflater();
   	   View  speedupItem=layoutIn.inflate(R.layout.speedup_item,null);
   	   TextView  multiply=(TextView)speedupItem.findViewById(R.id.tv_goldNum);
       TextView  shortenTime=(TextView)speedupItem.findViewById(R.id.shortenTime);
       Button  confirmBtn=(Button)speedupItem.findViewById(R.id.btn_speedupConfirm);
       confirmClick  confirmListener=new confirmClick();
       confirmBtn.setOnClickListener(confirmListener);
       SpeedUp.SpeedUpInfos  speedUpInfo=speedUpScList.getSpeedUpInfosByIndex(i);
       multiply.setText(Integer.toString(speedUpInfo.mPrice));
       shortenTime.setText(speedUpInfo.mDesc);
   	   int  SchemeId=speedUpInfo.mId;
   	   // The button's view id is replaced by the scheme id so confirmClick can look the scheme up
   	   // again from v.getId().
   	   confirmBtn.setId(SchemeId);
       speedupBox.addView(speedupItem);    
    }
  }

  /**
   * One shared behaviour for all scheme buttons; the clicked view's id says which scheme was
   * chosen.
   */
  public class confirmClick implements View.OnClickListener
  {
    public void onClick(View v)
    {
    	//判断操作是否已经完成
      if(residueTime <= 0)
	{
		  if (speedupID == 1)
		  {
		    Toast.makeText(SpeedupActivity.this,
			getString(R.string.TrainIsFinishedTip),
			Toast.LENGTH_SHORT ).show();
		  }
		  else
		  {
		    Toast.makeText(SpeedupActivity.this,
			getString(R.string.UpgradeIsFinishedTip),
			Toast.LENGTH_SHORT ).show();
		  }
		}
		else
		{
		  int SchemeID = v.getId() ;
		  // Looks the scheme up by id rather than list index, matching the id stored on the
		  // button.
		  SpeedUp.SpeedUpInfos speedUpInfo = ConfigRes.instance().getSpeedUp(false).getSpeedUpInfosById(SchemeID);
		  speedupConsumeRMB = speedUpInfo.mPrice;
		
		  SpeedupRequest(SchemeID);
		}
      
    }
  }

  /**
   * Checks the balance against the price set by confirmClick, then sends the request and shows a
   * waiting dialog. The result comes back asynchronously through socketHandleMsg.
   */
  public void SpeedupRequest(int SchemeId)
  {
    // Gold is read again because it can change after onCreate, for example after a visit to the
    // charge screen.
    GenerateRes generateRes =(GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
    ConsumeRes  haveConsumeRes = new ConsumeRes();
    generateRes.getGeneratedRes(haveConsumeRes);
    accountGold = haveConsumeRes.mGold;
    if (accountGold < speedupConsumeRMB)
    {
      showGoldNotEnough(getString(R.string.accountLackTip));
    }
    else
    {
      // The request type code is 2 for troop training and 1 for every other kind; task and scheme
      // ids pass through unchanged.
      if (1 == speedupID)
        NetBusiness.speedup(2, speedupTaskID,SchemeId);
      else
        NetBusiness.speedup(1, speedupTaskID,SchemeId);

      showNetDialog(getString(R.string.speedupRequesting));
    }
  }

  /**
   * Two-button dialog: the positive button opens ChargeActivity, the negative one only dismisses.
   */
  public void showGoldNotEnough(String text)
  {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this); 
    alertDialog.setIcon(R.drawable.icon);
    alertDialog.setTitle(R.string.tips);

    alertDialog.setMessage(text);
    alertDialog.setPositiveButton(R.string.chargeTitle, new DialogInterface.OnClickListener()
	{
	  public void onClick(DialogInterface dialog, int which)
	  {
        Intent intent = new Intent();
        intent.setClass(SpeedupActivity.this, ChargeActivity.class);
        startActivityForResult(intent, 0);
	}
	});
    alertDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener()
	{
	  public void onClick(DialogInterface dialog, int which)
	  {
	  }
	});    
    alertDialog.show();
  }

  /**
   * Only defers to the base class.
   */
  public void onConfigurationChanged(Configuration config)
  {
    super.onConfigurationChanged(config);
  }

  /**
   * Repeats the cleanup done on the other close paths, so the listener and timer are dropped
   * however the activity ends.
   */
  public void onDestroy()
  {
    NetBusiness.RemoveSocketListener(this);
    task.cancelTask("speedup");
    super.onDestroy();
  }
  /**
   * The back key runs the same cleanup as the close button; the event is still passed to the base
   * class.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      NetBusiness.RemoveSocketListener(this);
      task.cancelTask("speedup");
      setResult(RESULT_CANCELED, null);
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * On OK, stops listening and ticking, takes speedupConsumeRMB off the local gold, and sets the
   * job's start to now with the returned remaining time as its new duration. It then tells
   * MainActivity (170 for training, 168 otherwise) and finishes with RESULT_OK. Any other code
   * shows an error dialog and leaves the screen open. Always returns true.
   */
  public boolean SpeedupAnswerHandle(ProtoPlayer.SpeedupAnswer answer, int speedupType)
  {
    Log.i("devlog", "--- BuildingSpeedupresp---error:" + answer.getErrCode().getNumber() + "remaintime:" + answer.getRemainTime());

    // The waiting dialog from SpeedupRequest is closed whatever the outcome.
    cancelNetDialog();

    if (answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode())
    {
      NetBusiness.RemoveSocketListener(this);
      task.cancelTask("speedup");

      TaskManager taskManager = GmCenter.instance().getTaskManager();
      GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
      ConsumeRes consumeRes = new ConsumeRes();
      consumeRes.mGold = speedupConsumeRMB;
      // The deduction is made locally, using the price recorded at click time.
      generateRes.reduceGeneratedRes(consumeRes);

      //设置新的完成时间，其中注意下时间单位，
      long durationTime = answer.getRemainTime();
      Log.e("", "duration Time" + durationTime);
      
      // A negative remaining time skips the queue update but the screen still closes with
      // RESULT_OK.
      if(durationTime>=0)
      {
      if (speedupType == 1) //current speed training type
      {
          int forceType = speedupTypeIndex;	          
          City.GmTimerSoldier   timerSoldier=this.TrainedCoprs.get(forceType);
          // Restarting from now means later reads give (durationTime − elapsed) / 1000 seconds,
          // the same formula used before the speed-up.
          timerSoldier.mStartTimes=System.nanoTime()/1000000;
          timerSoldier.mDuration=durationTime;
          queue.modifyTrainedCorps(gmCenter.getGmCityInfo().mCityId,timerSoldier);
          MainActivity  mainActivity = (MainActivity)GmEnter.app;
          if (mainActivity != null)
  		  {
  		    mainActivity.postMessage(8,  170, 0, null, null); 
  		  }
      }
      else if (speedupType == 2)//current speed tech type 
      {
          int techType = speedupTypeIndex;	          
          GmDelayEvent.GmUpgradedTime  mUpgradedTime= new GmDelayEvent.GmUpgradedTime();  
          mUpgradedTime.  mId=0;
          mUpgradedTime. mUpTargetId=0;
          // The queue entry is fetched again and written back whole, so only its start and
          // duration change.
          queue.getUpgradedTime(-1, GmDelayEvent.UpgradedType.UPTYPE_TECH, techType, mUpgradedTime);
          mUpgradedTime.mStartTime=System.nanoTime()/1000000;
          mUpgradedTime.mDuration=durationTime;
          queue.modifyUpgradedTime(mUpgradedTime); 
          MainActivity  mainActivity = (MainActivity)GmEnter.app;
          if (mainActivity != null)
  		  {
  		    mainActivity.postMessage(8,  168, 0, null, null); 
  		  }
      }
      else if(speedupType == 3 )
      {
    	  int battlearrayType = speedupTypeIndex;	          
          GmDelayEvent.GmUpgradedTime  mUpgradedTime= new GmDelayEvent.GmUpgradedTime();  
          mUpgradedTime. mId=0;
          mUpgradedTime. mUpTargetId=0;
    	  queue.getUpgradedTime(-1,GmDelayEvent.UpgradedType.UPTYPE_BATTLEARRAY, battlearrayType, mUpgradedTime);
    	  mUpgradedTime.mStartTime=System.nanoTime()/1000000;
          mUpgradedTime.mDuration=durationTime;
          queue.modifyUpgradedTime(mUpgradedTime);
    	  MainActivity  mainActivity = (MainActivity)GmEnter.app;
          if (mainActivity != null)
  		  {
  		    mainActivity.postMessage(8,  168, 0, null, null); 
  		  }
      }
      else if(speedupType == 4) //build type
      {       
        GmDelayEvent.GmUpgradedTime  mUpgradedTime= new GmDelayEvent.GmUpgradedTime();  
        mUpgradedTime. mId=0;
        mUpgradedTime. mUpTargetId=0;
        queue.getUpgradedTime(speedupBuildingID, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
        mUpgradedTime.mStartTime=System.nanoTime()/1000000;
        mUpgradedTime.mDuration=durationTime;
        queue.modifyUpgradedTime(mUpgradedTime);
        MainActivity  mainActivity = (MainActivity)GmEnter.app;
        if (mainActivity != null)
        {
          mainActivity.postMessage(8,  168, 0, null, null); 
        }
      }
      }
      setResult(RESULT_OK);
      finish();
    }
    else
    {
      // The listener and timer stay active, so the player can pick another scheme.
      showErrorDialog(answer.getErrCode().getNumber());
    }
    return true;
  }

  /**
   * arg1 of 11 marks messages meant for this request; others fall through to false. 61441 with a
   * nonzero arg2 is a send failure, 61442 carries the answer and 61446 is a timeout.
   */
  public boolean socketHandleMsg(Message msg)
  {
    switch (msg.what)
    {
    case 61441:    //返回请求结果
      {
        if (msg.arg2 != 0 && 11 == msg.arg1)
          return netSendFail();
      }
      break;
    case 61442:
      {
        if (11 == msg.arg1)
        {
          int speedupType = speedupID;
          // The current speedupID is passed as the kind, so the answer is applied to the same job
          // that was looked up.
          return SpeedupAnswerHandle((ProtoPlayer.SpeedupAnswer)msg.obj, speedupType);
        }
      }
      break;
    case 61446:
      {
        if (11 == msg.arg1)
          return netTimeout();
      }
      break;
    }
    return false;
  }

  /**
   * When a data packet with no error carries the id of the job shown here, the screen closes with
   * RESULT_CANCELED. Returns true whether or not it matched.
   */
  protected boolean varUpgradeResp(ProtoPlayer.VarDatPackAnswer answer, int error)
  {
    if (answer != null && error == 0 && answer.getCmd().getId() == speedupTaskID)
    {
      NetBusiness.RemoveSocketListener(this);
      task.cancelTask("speedup");

      setResult(RESULT_CANCELED, null);
      finish();
    }
    return true;
  }

  /**
   * Posts to MsgHandle so the view update runs on the looper the handler was created on, the
   * activity's main thread, whichever thread calls this.
   */
  public void timerCall()
  {
    Message msg = mMsgHandle.obtainMessage();
    msg.what = 4;
    mMsgHandle.sendMessage(msg);
  }

  /**
   * Handles only what == 4, the tick posted by timerCall.
   */
  public class MsgHandle extends Handler
  {
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 4:
        // Once the time reaches 0, ticks no longer change the display.
        if(residueTime>0)
          setTimeview();
        break;
      }
    }
  }

}
