/*
 * Lets the player choose how many soldiers of one branch to train in a barracks, shows that
 * branch's stats and costs, and sends the training request to the server. onCreate reads the
 * building id and branch index from the intent extras, then initViewContent loads the branch's
 * stats and per-unit cost from ConfigRes. It also wires a seek bar, a count field and a confirm
 * button that all share the trainer count. The seek bar's maximum comes from
 * calculateSoldierCntbyRes, which divides the currently generated resources by the per-unit cost.
 * Confirming checks the count, the resources and the training queue, then calls
 * NetBusiness.TrainCorps; on an OK reply through socketHandleMsg the activity deducts resources
 * locally, queues a timer entry and closes.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BarracksLevel;
import com.evnomex.gameres.resconfig.ForcesBranchStats;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

public class BarracksTrainActivity extends CommonActivity implements SocketMsgListener
{
	private ConfigRes					gameConfigRes			= ConfigRes.instance(); 
	/**
	 * Totals for the current seek bar count, refreshed by freshShowResource(true); they stay
	 * floats and are truncated to int only for display.
	 */
	private float 						Woodneed, Grainneed, Ironneed, Stoneneed, Coppercashneed, Personneed;
	/**
	 * trainerMax is written as a side effect of every calculateSoldierCntbyRes call, and is later
	 * read for the maximum-count label and for clamping typed input.
	 */
	private float 						traintime, trainerMax;
	private ConsumeRes					ForceTrainRes;
	private int 						forceTypeIndex;
	private long						mainBuildingID;
	/**
	 * Keys under which the caller's intent extras carry the barracks building id and the branch
	 * index, which the switch in initViewContent maps for values 0 to 3.
	 */
	private String						buildingIDKey	= "buildingID";
	private String						speedupTypeIndexKey	= "speedupTypeIndex";
	private ProtoBasis.eForcesBranch	forceType;

	private ForcesBranchStats.ForcesBranchEffect ForcesBranchEffect;
	private GmCenter gmCenter = GmCenter.instance();
	private time trainTime = new time();
	
	private TextView resWoodneed, resGrainneed, resIronneed, resStoneneed, resCoppercashneed, resPersonneed;
	private TextView TimerHourneed, TimerMinneed, TimerSecneed;
	EditText soldierCount;
	SeekBar soldierSeekBar;
	/**
	 * Number of soldiers to train, shared by the seek bar listener, the count field listener, the
	 * confirm click and the reply handler; it starts at 0, so confirming without a choice shows a
	 * tip.
	 */
	private int trainer = 0;
	
	// 总消耗资源
	private ConsumeRes totalConsumeRes;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	
        super.onCreate(savedInstanceState);
		// Leaves before any layout or extras are touched when the game has not started.
		if(!GmGlobal.isGameStart)
		{
			finish();
			return;
		}
        setContentView(R.layout.layout_barrackstrain);        

        // Opens the help screen with startActivityForResult and request code 0.
        Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intentStart = new Intent();
				intentStart.setClass(BarracksTrainActivity.this, HelpDocumentActivity.class);
				startActivityForResult(intentStart, 0);
			}
		});
		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unregisters the socket listener before finishing, so replies stop reaching this
				// activity.
				NetBusiness.RemoveSocketListener(BarracksTrainActivity.this);
				setResult(0, null);
				finish();
			}
		});

		// Extras must be read before initViewContent, which switches on forceTypeIndex and indexes
		// the config tables with it.
		Bundle bundle = getIntent().getExtras();
		mainBuildingID = bundle.getLong(buildingIDKey);
		forceTypeIndex = bundle.getInt(speedupTypeIndexKey);
		initViewContent();		
		// Registered last, so a reply can only be handled after the views, forceType and costs are
		// set.
		NetBusiness.PutSokcetListener(this);
    }
    
    public String int2String(int intValue) {
  	   return Integer.toString(intValue);
  	}
    /**
     * Pads single digits with a leading zero, e.g. 5 gives "05" and 12 gives "12", for the hour,
     * minute and second fields.
     */
    public String int2Time(int intValue) {
    	if (intValue < 10)
    		return "0"+Integer.toString(intValue);
    	else
    		return Integer.toString(intValue);
    }
    public int String2int(String intString) {
    	return Integer.parseInt(intString);
    	
    } 
    
    // 根据资源的剩余量，生成的资源量计算可生产的士兵数部队训练时，该部队类型所消耗的单位木材，单位粮食，单位铁，单位石头，单位金钱
    public int calculateSoldierCntbyRes(){
    	// Looks up the resource task by name to read the amounts currently generated.
    	GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");     	   	
    	
    	int ret = 0;
    	ConsumeRes res = new ConsumeRes();
    	generateRes.getGeneratedRes(res);
		// Each resource amount divided by its per-unit cost gives how many soldiers that resource
		// alone allows, and the chain keeps the smallest. Example: wood 500/50 = 10 and grain
		// 300/20 = 15, so the limit stays 10; iron 90/10 = 9 lowers it to 9. The float is
		// truncated at the end, so 7.9 gives 7.
		trainerMax = res.mWood / ForceTrainRes.mWood;
		float tmp = res.mGrain / ForceTrainRes.mGrain;
		// If the running limit is already smaller, tmp takes it, so the next assignment always
		// keeps the lower of the two.
		if (trainerMax < tmp) tmp = trainerMax;
		trainerMax = tmp; 
		tmp = res.mIron / ForceTrainRes.mIron;
		if (trainerMax < tmp) tmp = trainerMax;
		trainerMax = tmp; 
		tmp = res.mStone / ForceTrainRes.mStone;
		if (trainerMax < tmp) tmp = trainerMax;
		trainerMax = tmp; 
		tmp = res.mCopper / ForceTrainRes.mCopper;
		if (trainerMax < tmp) tmp = trainerMax;
		trainerMax = tmp; 
		tmp = res.mPopulation / ForceTrainRes.mPopulation;
		if (trainerMax < tmp) tmp = trainerMax;
		trainerMax = tmp; 
		ret = (int)trainerMax;
    	return ret;
    }
    
    // 根据训练士兵的数量，计算消耗量
    public void freshShowResource(boolean computeSoldierTrainNeed){
    	
   	    // true shows totals for the seek bar's count; false shows the single-soldier cost and the
   	    // per-unit time after the barracks level reduction.
   	    if(computeSoldierTrainNeed){
		    // 造兵需要的木头的量 	
		    Woodneed =  ForceTrainRes.mWood * (soldierSeekBar.getProgress());		 		
			resWoodneed.setText(int2String((int)Woodneed));			   		
			
			// 造兵需要的粮食的量 	
			Grainneed =  ForceTrainRes.mGrain  * (soldierSeekBar.getProgress());		 		
			resGrainneed.setText(int2String((int)Grainneed));			   		
			
			// 造兵需要的铁的量 	
			Ironneed =  ForceTrainRes.mIron  * (soldierSeekBar.getProgress());		 		
			resIronneed.setText(int2String((int)Ironneed));			   							
			
			// 造兵需要的石头的量 	
			Stoneneed =  ForceTrainRes.mStone * (soldierSeekBar.getProgress());		 		
			resStoneneed.setText(int2String((int)Stoneneed));			   							
			
			// 造兵需要的金钱的量 	
			Coppercashneed =  ForceTrainRes.mCopper * (soldierSeekBar.getProgress());		 		
			resCoppercashneed.setText(int2String((int)Coppercashneed));			   							
			
			// 造兵需要的人口的量 	
			Personneed =  ForceTrainRes.mPopulation * (soldierSeekBar.getProgress());		 		
			resPersonneed.setText(int2String((int)Personneed));		

			// Total time is per-unit time times the count, split into hours, minutes and seconds
			// in the shared trainTime field.
			traintime =  ForceTrainRes.mTime * soldierSeekBar.getProgress();		 		
		    trainTime.setTime((int)traintime);
			TimerHourneed.setText(int2Time(trainTime.Hour));
			TimerMinneed.setText(int2Time(trainTime.Minute));
			TimerSecneed.setText(int2Time(trainTime.Second));
    		
    	}
   	    else{
		    resWoodneed.setText(int2String((int)ForceTrainRes.mWood));			   		
			resGrainneed.setText(int2String((int)ForceTrainRes.mGrain));			   							
			resIronneed.setText(int2String((int)ForceTrainRes.mIron));			   		
			resStoneneed.setText(int2String((int)ForceTrainRes.mStone));			   							
			resCoppercashneed.setText(int2String((int)ForceTrainRes.mCopper));			   							
			resPersonneed.setText(int2String((int)ForceTrainRes.mPopulation));						
			
			// The barracks' current level selects the row in the barracks level table.
			City.GmBuilding building = gmCenter.getGmCityInfo().findBuildingById(mainBuildingID);
				
			int level = building.mLevel;
			BarracksLevel barracksTable = gameConfigRes.getBarracksLevel(false);
			BarracksLevel.LevelEffect levelData = barracksTable.getLevelEffect(level);
			// 兵营等级按百分比缩短单兵训练时间
			float tmpTime = ForceTrainRes.mTime*(100 - levelData.mEscapeTime)/100.0F;
			// A local time object is used here, so the trainTime field keeps whatever it last
			// held.
			time trainTime = new time((int)tmpTime);

			TimerHourneed.setText(int2Time(trainTime.Hour));
			TimerMinneed.setText(int2Time(trainTime.Minute));
			TimerSecneed.setText(int2Time(trainTime.Second));
    	}
   	  
    	
    }
    
    public void initViewContent()
    {
		TextView title = (TextView) findViewById(R.id.tv_title);
		
		ImageView soldierImgicon = (ImageView) findViewById(R.id.soldierImg);
		TextView soldierKindname = (TextView) findViewById(R.id.soldierKindname);
		
        // Maps the branch index to the protocol enum and to its image and name strings; any other
        // index leaves them unset.
        switch (forceTypeIndex)
        {
        case 0:
        	forceType = ProtoBasis.eForcesBranch.FOOTMAN;
        	soldierImgicon.setImageResource(R.drawable.soldier_infantry);
        	soldierKindname.setText(R.string.infantry);
    		title.setText(R.string.infantryTitle);
            break;
        case 1:
        	forceType = ProtoBasis.eForcesBranch.CAVALRY;
        	soldierImgicon.setImageResource(R.drawable.soldier_cavalry);
        	soldierKindname.setText(R.string.cavalry);
    		title.setText(R.string.cavalryTitle);
            break;
        case 2:
        	forceType = ProtoBasis.eForcesBranch.ARCHER;
        	soldierImgicon.setImageResource(R.drawable.soldier_bower);
        	soldierKindname.setText(R.string.bower);
    		title.setText(R.string.bowerTitle);
            break;
        case 3:
        	forceType = ProtoBasis.eForcesBranch.TANK;
        	soldierImgicon.setImageResource(R.drawable.soldier_chariot);
        	soldierKindname.setText(R.string.chariot);
    		title.setText(R.string.chariotTitle);
            break;
        default:
            break;
    	}

  	    // Both tables are indexed by the same branch index as the switch, giving the combat stats
  	    // and the per-unit training cost.
  	    ForcesBranchEffect = gameConfigRes.getForcesBranchStats(false).getEffect(forceTypeIndex);  	    
  	    ForceTrainRes = gameConfigRes.getForceTrainingRequried(false).getConsumeRes(forceTypeIndex);  	    	    
  	    
  	    // 获取兵种属性
	    TextView lifeValue = (TextView) findViewById(R.id.lifeValue);
	    lifeValue.setText(int2String(ForcesBranchEffect.mLife));
	    TextView attackValue = (TextView) findViewById(R.id.attackValue);
	    attackValue.setText(int2String(ForcesBranchEffect.mAttack));
	    TextView defenseValue = (TextView) findViewById(R.id.defenseValue);
	    defenseValue.setText(int2String(ForcesBranchEffect.mDefense));
	    TextView scopeValue = (TextView) findViewById(R.id.scopeValue);
	    scopeValue.setText(int2String(ForcesBranchEffect.mAttackDistance));
	    TextView speedValue = (TextView) findViewById(R.id.speedValue);
	    speedValue.setText(int2String(ForcesBranchEffect.mSpeed));
	    TextView loadValue = (TextView) findViewById(R.id.loadValue);
	    loadValue.setText(int2String(ForcesBranchEffect.mCarry));
	    TextView FoodConsumeValue = (TextView) findViewById(R.id.FoodConsumeValue);
	    FoodConsumeValue.setText(int2String(ForcesBranchEffect.mConsumeGrain));
	    
	    //单个士兵耗费
	    resWoodneed = (TextView)findViewById(R.id.resWoodneed); // 木
	    resGrainneed = (TextView)findViewById(R.id.resGrainneed); // 粮
	    resIronneed = (TextView)findViewById(R.id.resIronneed); // 铁
	    resStoneneed = (TextView)findViewById(R.id.resStoneneed); // 石
	    resCoppercashneed = (TextView)findViewById(R.id.resCoppercashneed); // 铜钱
	    resPersonneed = (TextView)findViewById(R.id.resPersonneed); // 人口
	    
	    // 造兵所需时间
	    TimerHourneed = (TextView)findViewById(R.id.TimerHourneed); // 小时
	    TimerMinneed =  (TextView)findViewById(R.id.TimerMinneed); // 分
	    TimerSecneed =  (TextView)findViewById(R.id.TimerSecneed); // 秒   
	    
	    // 初始造兵数
	    soldierCount =  ((EditText) findViewById(R.id.soldierCount)); // 造兵数
	    soldierSeekBar = (SeekBar) findViewById(R.id.soldierSeekBar); // 滑动读条控制造兵数量
	    
	    seekBarListener soldierSeekBarListener = new seekBarListener();
	    soldierSeekBar.setOnSeekBarChangeListener(soldierSeekBarListener);
	    // Progress starts at 0 before the maximum is set from the current resources.
	    soldierSeekBar.setProgress(0);
	    // This call also refreshes trainerMax, which the maximum label reads at the end of this
	    // method.
	    soldierSeekBar.setMax(calculateSoldierCntbyRes()); // 最大可造士兵数量
	    
	    
	    EditTextListener soldierCountListener = new EditTextListener();
	    soldierCount.setOnEditorActionListener(soldierCountListener);
		
		Button trainConfirm = (Button) findViewById(R.id.trainConfirm);
		forceTrain trainListener = new forceTrain();
		trainConfirm.setOnClickListener(trainListener);
		// Shows the starting count, 0, in the text field.
		soldierCount.setText(int2String(soldierSeekBar.getProgress()));
		// The screen first shows per-unit values rather than totals.
		freshShowResource(false);
		
		TextView MaxTrainCount = (TextView) findViewById(R.id.MaxTrainCount); // 最大造兵数
		MaxTrainCount.setText(int2String((int)trainerMax));

    }
    @Override
    public void onConfigurationChanged(Configuration config)
    {
    	super.onConfigurationChanged(config);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back removes the socket listener and closes with result 0, like the close button, then
		// still passes the key to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			NetBusiness.RemoveSocketListener(this);
			setResult(0, null);
			finish();
		}
        return super.onKeyDown(keyCode, event);
	}
	
	
    /**
     * Keeps trainer and the count field in step with the seek bar; progress is a soldier count,
     * not a percentage.
     */
    public class seekBarListener implements SeekBar.OnSeekBarChangeListener {
       @Override
       	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {   
       			   // 概念弄清楚，progress并不是百分比。               
       			   trainer = soldierSeekBar.getProgress();
       			   soldierCount.setText(int2String(trainer));                
       }	
       @Override
       	public void onStartTrackingTouch(SeekBar seekBar) {						
       }
		
       @Override
       	public void onStopTrackingTouch(SeekBar seekBar) {									
       }    	    	
    }

    
    /**
     * Handles the keyboard action on the count field, clamping the typed value to the resource cap
     * and moving the seek bar to match.
     */
    public class EditTextListener implements TextView.OnEditorActionListener {

        @Override
    	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	    		//获得当前所编辑的输入框的文本内容
    		String soldiers = v.getText().toString(); 
    		// An empty field counts as 0 soldiers.
    		if (soldiers.equals("")) soldiers = "0";
    		int enteredCount	= String2int(soldiers);
    		// The cap is recomputed here, which also refreshes trainerMax used for the clamp; e.g.
    		// typing 50 with a cap of 12 rewrites the field to 12.
    		if (enteredCount > calculateSoldierCntbyRes())
    			{
    				enteredCount = (int)trainerMax;
    				soldierCount.setText(Integer.toString(enteredCount));
    			}
    		trainer = enteredCount;
    		// Moving the seek bar runs onProgressChanged, which sets trainer and the field text
    		// again to the same value.
    		soldierSeekBar.setProgress(enteredCount);
    		// Returning false leaves the action unconsumed, so the view's default handling still
    		// runs.
    		return false;
    	}

    }
    
    /**
     * Splits a second count into hours, minutes and seconds by integer division; e.g. 3725 gives 1
     * hour with 125 left, so 2 minutes and 5 seconds.
     */
    private class time {
    	int Hour;
    	int Minute;
    	int Second;
    	
    	public time(){	
    	}
    	public time(int Sec){
    		int remainSec;
    		Hour = Sec/3600;
    		remainSec = Sec%3600;
    		Minute = remainSec/60;
    		Second = remainSec%60;
    	}
    	
    	public time(int hour, int min, int sec){
    		Hour = hour;
    		Minute = min;
    		Second = sec;    		
    	}
    	
    	public int getTimeSec(){
    		return Hour*3600 + Minute*60 + Second;  	  		
    	}
    	    	
    	public int getTimeMinute(){
    		return Hour*60 + Minute;  	  		
    	}

    	/**
    	 * Same split as the one-argument constructor, reusing this object.
    	 */
    	public void setTime(int Sec){
	   		int remainSec;		
			Hour = Sec/3600;
			remainSec = Sec%3600;
			Minute = remainSec/60;
			Second = remainSec%60;
    	}	
    }
    
    /**
     * Confirm click handler; the checks run in the order count, resources, queue, and the first
     * failure returns without sending anything.
     */
    public class forceTrain implements View.OnClickListener{
    	@Override
    	public void onClick(View v) {
			if(trainer < 1)
			{
				Toast.makeText(BarracksTrainActivity.this, getString(R.string.SpecifytraincountTip), Toast.LENGTH_SHORT).show();
				return;
			}
    		
			// Resources are read again at click time rather than relying on the seek bar maximum
			// set when the screen was built.
			if (trainer > calculateSoldierCntbyRes())
			{
				showOperationDialog(getString(R.string.trainCorpsResLackTip));
				return;
			}
			// 检测训练队列是否已满
			GmTimerQueue gmTimerQueue = GmCenter.instance().getGmTimerQueue();
			int trainedSoldierSize = gmTimerQueue.getTrainedSldSize();
			boolean vip = GmCenter.instance().getPlayer().mIsVip;
			QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
			// The queue limit depends on the player's VIP flag, mTrainVipSld for VIP and mTrainSld
			// otherwise; a queue already at its limit is rejected.
			if(vip)
			{
				if(trainedSoldierSize >= queueSize.mTrainVipSld )
				{
					Toast.makeText(BarracksTrainActivity.this, getString(R.string.TrainqueueisfullTip), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			else
			{
				if(trainedSoldierSize >= queueSize.mTrainSld)
				{
					Toast.makeText(BarracksTrainActivity.this, getString(R.string.TrainqueueisfullTip), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			ProtoPlayer.ForcesBranch.Builder soldier = ProtoPlayer.ForcesBranch.newBuilder();
			
			soldier.setType(forceType);
			soldier.setNumber(trainer);
	
			// Sends the player, city and barracks ids with the branch and count; the answer comes
			// back asynchronously through socketHandleMsg while the net dialog is shown.
			NetBusiness.TrainCorps(gmCenter.getPlayer().mPlayerId, gmCenter.getGmCityInfo().mCityId, mainBuildingID, soldier.build());
			showNetDialog(getString(R.string.upgradeRequesting));
    	}
    }

	@Override
	public boolean socketHandleMsg(Message msg)
	{
		// Only messages whose arg1 is 46 are handled: 61441 with a nonzero arg2 goes to
		// netSendFail, 61442 carries the reply object, and 61446 goes to netTimeout. Anything else
		// returns false.
		switch (msg.what)
		{
		case 61441:
			if(msg.arg2 != 0 &&
			46 == msg.arg1)
			{
				return netSendFail();
			}
			break;
		case 61442:
			if(46 == msg.arg1 )
			{
				trainCorpsRespHandle((ProtoPlayer.DelayTask)msg.obj);
				return true;
			}
			break;
		case 61446:
			if(46 == msg.arg1 )
			{
				return netTimeout();
			}
			break;
		}
		return false;
	}
	
	/**
	 * Multiplies every per-unit cost, gold and time included, by trainer into a new object that
	 * replaces totalConsumeRes.
	 */
	public ConsumeRes ComputeTotalConsumeRes(){
		totalConsumeRes = new ConsumeRes();
		// 当前消耗资源
		totalConsumeRes.mCopper = ForceTrainRes.mCopper * trainer;
		totalConsumeRes.mGold = ForceTrainRes.mGold * trainer;
		totalConsumeRes.mGrain = ForceTrainRes.mGrain * trainer;
		totalConsumeRes.mIron = ForceTrainRes.mIron * trainer;
		totalConsumeRes.mPopulation = ForceTrainRes.mPopulation * trainer;
		totalConsumeRes.mStone = ForceTrainRes.mStone * trainer;
		totalConsumeRes.mTime = ForceTrainRes.mTime * trainer;
		totalConsumeRes.mWood = ForceTrainRes.mWood * trainer;

		return totalConsumeRes;
	}
	
	public void freshCityInfo()
	{
		GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
		// 本次训练消耗的资源
		ConsumeRes res = ComputeTotalConsumeRes();
		// Subtracts this training's total from the locally tracked resources, so later caps
		// computed from the same task see the spend.
		generateRes.reduceGeneratedRes(res);
	}
	public boolean trainCorpsRespHandle(ProtoPlayer.DelayTask answer)
	{
		cancelNetDialog();
		boolean ret = false;
		// Success needs a non-null reply with OK; a reply with another code shows that code's
		// number, and a null reply goes to netSendFail.
		if (null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
			// The listener is dropped before finishing, so no further replies reach this activity.
			NetBusiness.RemoveSocketListener(this);
			
			freshCityInfo();
			
			final City.GmTimerSoldier gmTimerSoldier = new City.GmTimerSoldier();
			// The start time is in milliseconds from System.nanoTime, a monotonic clock not tied
			// to wall time, and the duration is the remaining time the server reported.
			gmTimerSoldier.mStartTimes	= System.nanoTime() / 1000000;
			gmTimerSoldier.mDuration	= answer.getRemainTime();
			gmTimerSoldier.mEventStatus	= 163;
			gmTimerSoldier.mSoldier.mId=answer.getTaskId();
			// The entry records the branch index and the count held in trainer.
			gmTimerSoldier.mSoldier.mType = forceTypeIndex;
			gmTimerSoldier.mSoldier.mNumber = trainer;

			final GmTimerQueue gmTimerQueue = gmCenter.getGmTimerQueue();
			gmTimerQueue.addTrainedCorps(gmCenter.getGmCityInfo().mCityId, gmTimerSoldier);
	
			
			// Notifies the main activity, when one is set, before closing with RESULT_OK.
			MainActivity main = (MainActivity) GmEnter.app;
			if (main != null)
			{
				main.postMessage(8, 170, 0, null, null);
			}
			setResult(RESULT_OK);
			finish();
			ret = true;
		}
		else if (null != answer)
		{
			showErrorDialog(answer.getErrCode().getNumber());
		}
		else
		{
			netSendFail();
		}
		return ret;
	}

    public class MsgHandle extends Handler {	
    	@Override
    	public void handleMessage(Message msg){
    	}
    }
}
