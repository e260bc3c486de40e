/*
 * Shows the cost and time of learning or raising one battle array type, and sends the upgrade
 * request. onCreate reads the type from the launching intent, then initViewContent fills the views
 * from config and the leader's current level, compares owned copper with the next level's cost,
 * and wires the learn button only when copper suffices. learnClick checks the queue limit before
 * calling NetBusiness.upgradeBuilding. The reply arrives through socketHandleMsg as message 61442
 * with arg1 8, and upgradeRespHandle queues a timer event and closes the screen on success. The
 * socket listener is registered at the end of onCreate and removed on close, back, a successful
 * reply and destroy.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BattleArrayFunction;
import com.evnomex.gameres.resconfig.BattlearrayLevel;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

public class JibdoorArrayActivity extends CommonActivity implements  SocketMsgListener  
{ 
	private 		ConfigRes 				gameConfigRes 			= ConfigRes.instance();
	/**
	 * Array type from the intent extra; initViewContent only sets an image and name for values 1
	 * to 5.
	 */
	private			int						upgradeArrayType;
	private			int						curLevel;
	private			int						nextLevel;
	/**
	 * Set by initViewContent and checkConsumeResIsEnough, and read by learnClick as a second guard
	 * before sending.
	 */
	private			boolean					isEnoughres				= true;
	private 		String 					speedupTypeKey 			= "speedupType";
	private			BattlearrayLevel.LevelInfo 	levelInfo;
	/**
	 * Cost of nextLevel, set in initViewContent; checkConsumeResIsEnough reads it, so
	 * initViewContent must run first.
	 */
	private 		ConsumeRes 				UpgradeConsumeRes;
	private 		GmCenter 				gmCenter				= GmCenter.instance();
	private			long					leaderId;
	private  		TaskManager 			task					= GmCenter.instance().getTaskManager();
	private			Player.GmBattlearray	gmBattlearray			;
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // When the game has not started, the screen closes before any layout or listener is set
        // up, so none of the later steps run.
        if( ! GmGlobal.isGameStart )
		{
			finish();
		}
		else
		{
	        setContentView(R.layout.layout_jibdoorarray);

	        
	        ///////////////////////////////////////////////////////////////////
	        // 介绍
	        Button btnHelp = (Button) findViewById(R.id.btn_help);
	        btnHelp.setOnClickListener(new View.OnClickListener() 
	        {
	        	public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(JibdoorArrayActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
                }
			});
	        ///////////////////////////////////////////////////////////////////
	        // 关闭
	        Button btnClose = (Button) findViewById(R.id.btn_close);
	        btnClose.setOnClickListener(new View.OnClickListener() 
	        {
	        	public void onClick(View v)
				{
	        		NetBusiness.RemoveSocketListener(JibdoorArrayActivity.this);
	    			setResult(RESULT_CANCELED, null);
	    			finish();
                }
			});		
	        Bundle bundle = this.getIntent().getExtras();
	        // Bundle.getInt returns 0 when the key is absent, and 0 matches none of
	        // initViewContent's type cases.
	        upgradeArrayType = bundle.getInt(speedupTypeKey);	
	        
	        leaderId = gmCenter.getPlayer().mLeaderId;
	        
	    		initViewContent();
		        // The listener is registered only after the views are filled, so any upgrade reply
		        // finds them in place.
		        NetBusiness.PutSokcetListener(this);		
		}
    }    
   
    public String int2String(int intValue)
    {
    	String resTemp = null;
    	resTemp = Integer.toString(intValue);
    	return resTemp;
    }
    /**
     * Pads to two digits for the clock display, e.g. 7 becomes "07" while 12 stays "12".
     */
    public String int2Time(int intValue)
    {
    	if( intValue < 10 )
    	{
    		return "0" + Integer.toString(intValue);
    	}
		return Integer.toString(intValue);
    }
	
	public void initViewContent()
	{
		ImageView battleArrayImg = (ImageView)findViewById(R.id.battleArrayImg);
		TextView battleArrayName = (TextView) findViewById(R.id.battleArrayName);
		
		TextView arraycurLevel    = (TextView) findViewById(R.id.arraycurLevel);
		TextView arraynextLevel   = (TextView) findViewById(R.id.arraynextLevel);
    	// 描述
        TextView Description     	= (TextView)findViewById(R.id.Description);
		BattleArrayFunction.FunctionEffect battleArrayEffect = gameConfigRes.getBattleArrayFunction(false).getEffect(upgradeArrayType);
		Description.setText(battleArrayEffect.mDesc);

		switch(upgradeArrayType) 
		{
			case 1 : 
				battleArrayImg.setImageResource(R.drawable.battle_arrows_light);
				battleArrayName.setText(R.string.methodArrows);
				break;			
			case 2 : 
				battleArrayImg.setImageResource(R.drawable.battle_trigrams_light);
				battleArrayName.setText(R.string.methodTrigrams);				
				break;
			case 3 : 
				battleArrayImg.setImageResource(R.drawable.battle_snake_light);
				battleArrayName.setText(R.string.methodSnake);				
				break;
			case 4 : 
				battleArrayImg.setImageResource(R.drawable.battle_fish_light);
				battleArrayName.setText(R.string.methodFish);				
				break;	
			case 5 : 
				battleArrayImg.setImageResource(R.drawable.battle_cone_light);
				battleArrayName.setText(R.string.methodCone);				
				break;
		}		

		// An array the leader does not have yet counts as level 0, which shows the unlearned
		// label.
		gmBattlearray = gmCenter.getLeader().getBattlearray(upgradeArrayType);
		if(gmBattlearray != null)
		{
			this.curLevel = gmBattlearray.mLevel;	
		}else
		{
			this.curLevel = 0;
		}
		// Level names exist for 0 to 3; at level 3, nextLevel is 4, no case matches, and that
		// label keeps its layout text.
		nextLevel = curLevel + 1;
		switch(curLevel)
		{
			case 0 : 
				arraycurLevel.setText(R.string.unlearn);
				break;			
			case 1 : 
				arraycurLevel.setText(R.string.primary);
				break;
			case 2 : 
				arraycurLevel.setText(R.string.skillful);
				break;
			case 3 : 
				arraycurLevel.setText(R.string.master);
				break;
		}
		switch(nextLevel)
		{
			case 0 : 
				arraynextLevel.setText(R.string.unlearn);
				break;			
			case 1 : 
				arraynextLevel.setText(R.string.primary);
				break;
			case 2 : 
				arraynextLevel.setText(R.string.skillful);
				break;
			case 3 : 
				arraynextLevel.setText(R.string.master);
				break;		
		}
		// Cost and time come from the entry for the level being reached, not the current one.
		levelInfo = gameConfigRes.getBattlearrayLevel(false).getLevelInfo(nextLevel);
		UpgradeConsumeRes = levelInfo.mRes;
		TaskManager taskManager = 
		 GmCenter.instance().getTaskManager();
		GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
		ConsumeRes haveConsumeRes 	= new ConsumeRes();
		// Fills the empty ConsumeRes with the resources the generator currently holds.
		generateRes.getGeneratedRes(haveConsumeRes);
		
		TextView resCoppercashneed = ( TextView ) findViewById( R.id.resCoppercashneed );
		float haveCopper = haveConsumeRes.mCopper;
		// Copper is the only resource compared, so the other fields of mRes never block the
		// upgrade.
		if(  haveCopper< UpgradeConsumeRes.mCopper )
		{
			isEnoughres = false;
			resCoppercashneed.setTextColor(getResources().getColor( R.color.ColorLack ));	
		}
		resCoppercashneed.setText( int2String((int) UpgradeConsumeRes.mCopper));
    	
        // Splits the duration in seconds, e.g. 3725 gives 1 hour, 2 minutes and 5 seconds, shown
        // as 01:02:05.
        time timer = new time((int)UpgradeConsumeRes.mTime);
        
        TextView TimerHourneed = ( TextView ) findViewById( R.id.TimerHourneed );
    	TimerHourneed.setText( int2Time(timer.Hour) );
    	TextView TimerMinneed = ( TextView ) findViewById( R.id.TimerMinneed );
    	TimerMinneed.setText( int2Time(timer.Minute) );
    	TextView TimerSecneed = ( TextView ) findViewById( R.id.TimerSecneed );
    	TimerSecneed.setText( int2Time(timer.Second) );		
		
    	TextView resourceLackTip = (TextView) findViewById( R.id.resourceLackTip );
    	Button learnConfirm = (Button) findViewById( R.id.btn_arrayLearn );
    	// Only this branch attaches the click handler, so with too little copper no request can be
    	// sent.
    	if( isEnoughres)
    	{ 
    		resourceLackTip.setVisibility(View.GONE);
    		if (curLevel == 0)
    			learnConfirm.setText(R.string.learn);
    		else 
    			learnConfirm.setText(R.string.upgrade);
     		learnConfirm.setOnClickListener(new learnClick());
    	}
    	else
    	{ 
    		// 资源不足，隐藏按钮	
    		resourceLackTip.setTextColor(getResources().getColor( R.color.ColorLack ));
    		// The lack tip stays visible and the button is hidden, leaving no action but close.
    		learnConfirm.setVisibility(View.GONE);
    	}				
	}	

	/*
	 * 屏幕切换	
	 */
	@Override
 	public void onConfigurationChanged(Configuration newConfig)
	{
        super.onConfigurationChanged(newConfig);
 	}
	

	@Override
	protected void onDestroy()
	{
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)  
		{
			// Back does the same cleanup as the close button, and the key is still passed on to
			// super.
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_CANCELED, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 刷新数据
	public void freshCityInfo()
	{

	}

	// 升级请求响应结果
	public boolean upgradeRespHandle( ProtoPlayer.UpgradeAnswer answer )
	{
		//取消dialog
		boolean handled = false;
		// The waiting dialog shown by learnClick is dismissed for any reply, including a null one.
		cancelNetDialog();
		
    	// Only an OK code records the upgrade; any other code shows an error dialog and leaves the
    	// screen and listener in place, and a null answer does nothing more.
    	if(  null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode() )
		{ 
			NetBusiness.RemoveSocketListener(this);
			freshCityInfo();
			GmDelayEvent.GmUpgradedTime mUpgradedTime = new GmDelayEvent.GmUpgradedTime();
			mUpgradedTime.mId = answer.getTaskId();
			mUpgradedTime.mFromCityId = gmCenter.getGmCityInfo().mCityId; 
			mUpgradedTime.mUpgradeType = GmDelayEvent.UpgradedType.UPTYPE_BATTLEARRAY; 
			mUpgradedTime.mSpecificType= upgradeArrayType;
			mUpgradedTime.mCurLevel = curLevel;
			// Start time in milliseconds from the monotonic nanoTime clock, paired with the
			// server's remaining time as the duration.
			mUpgradedTime.mStartTime =  System.nanoTime()/1000000;
			mUpgradedTime.mDuration = answer.getRemainTime();  
			mUpgradedTime.mEventStatus = 161;
			GmTimerQueue gmQeueu = GmCenter.instance().getGmTimerQueue();
			gmQeueu.addUpgradeTime( mUpgradedTime );
			// The main screen is told through postMessage only if GmEnter.app is set.
			MainActivity mainActivity = (MainActivity)GmEnter.app;
			if(mainActivity != null)
			{
				mainActivity.postMessage(8, 168, 0, null, null);
			}
			/////////////////////////////////////////////////
			setResult(RESULT_OK);
			finish();
			handled = true;
		}
		else if( null != answer )
		{ 
			// 处理错误信息
			showErrorDialog( answer.getErrCode().getNumber());
		} 

		return handled;
	}
	
	@Override
	public boolean socketHandleMsg(Message msg)
	{ 
		switch(msg.what)
		{
			// All three cases act only when arg1 is 8, the same value the upgrade reply check
			// uses.
			case 61441:
				// A send failure is handled only when arg2 is non-zero; otherwise the message
				// falls through and returns false.
				if( msg.arg2 != 0 && 8 == msg.arg1 )
				{
					return netSendFail();
				} 
				break;
			case 61442:
				// 建筑升级
				if( 8 == msg.arg1 )
				{ 
					// The message is claimed as handled even when upgradeRespHandle returns false.
					upgradeRespHandle(( ProtoPlayer.UpgradeAnswer ) msg.obj ); 
					return true;
				}
				break;
			case 61446:
				if( 8 == msg.arg1 )
				{
					return netTimeout();
				}
				break;
		}
		return false;
		
	}	
	
	public boolean checkConsumeResIsEnough(){
		// Resets the flag and compares copper again, so a copper rise since initViewContent can
		// turn it back to true.
		isEnoughres = true;
		GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
		ConsumeRes haveConsumeRes 	= new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);
		float haveCopper = haveConsumeRes.mCopper;
		if(  haveCopper< UpgradeConsumeRes.mCopper )
		{
			isEnoughres = false;
		}	
		return isEnoughres;
	}

	public class learnClick implements View.OnClickListener 
	{
		public void onClick(View v)
		{
			if( isEnoughres )
			{
				GmTimerQueue gmQeueu = GmCenter.instance().getGmTimerQueue();
				// The same queue count is compared against the VIP limit or the normal limit, and
				// a full queue shows a toast without sending.
				int size = gmQeueu.getUpTecBatrySize();
				boolean isVIP = GmCenter.instance().getPlayer().mIsVip;
				QueueSize queueSize = ConfigRes.instance().getQueueSize(false); 
				if(isVIP)
				{
					if(size >= queueSize.mUpVipTechBatry)
					{
						Toast.makeText(JibdoorArrayActivity.this, getString(R.string.techQueueisfullTip), Toast.LENGTH_SHORT).show();
						return;
					}	
				}
				else
				{
					if(size >= queueSize.mUpTechBatry)
					{
						Toast.makeText(JibdoorArrayActivity.this, getString(R.string.techQueueisfullTip), Toast.LENGTH_SHORT).show();
						return;						
					}
				}
				// The array type is passed as the fifth argument, and the city id comes from the
				// current city info.
				NetBusiness.upgradeBuilding( 0, gmCenter.getGmCityInfo().mCityId, 3, 0, upgradeArrayType,0 , 0);
				// The dialog stays up until upgradeRespHandle cancels it on a reply.
				showNetDialog(getString(R.string.upgradeRequesting));
			}
		} 
	}

	private class time
	{
		int Hour;
		int Minute;
		int Second;
		
		public time( int Sec )
		{
			// Integer division carries whole hours, then minutes from the remainder, e.g. 3725
			// gives 1, then 125 seconds, so 2 minutes and 5 seconds.
			Hour = Sec/3600;
			Sec = Sec%3600;
			Minute = Sec/60;
			Sec = Sec%60;
			Second = Sec;
		}
		public time(int hour , int min, int sec)
		{
			this.Hour = hour;
			this.Minute = min;
			this.Second = sec;
		}
		public int getTimeSec()
		{
			// Reverses the split, e.g. 1, 2 and 5 give 3725 seconds.
			int ret = this.Hour * 3600 + this.Minute * 60 + this.Second ;
			return ret;
		}
		public int getTimeMinute()
		{
			// Whole minutes only; seconds are dropped, e.g. 1, 2 and 5 give 62.
			int ret = this.Hour * 60 + this.Minute ;
			return ret;
		}
	}
}
