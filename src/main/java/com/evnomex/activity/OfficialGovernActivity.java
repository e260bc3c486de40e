/*
 * Shows a list of four governance rows (free-war time, VIP time, invite friend, server migration)
 * and keeps the two countdowns current. onCreate builds the rows through initViewContent, then
 * registers a repeating timer task under the key "officialgovern". On each tick timerCall posts a
 * message to MsgHandle, whose handleMessage calls updateTimeview to rewrite the two countdown
 * texts. The free-war and VIP buttons open their setting screens with request code 1, and an OK
 * result for that code rebuilds the rows. The Close button, the Back key and onDestroy each cancel
 * the timer task by the same key.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.vellalin.bltx.R;

import gameengine.utils.GmTools;

public class OfficialGovernActivity extends CommonActivity implements ICommonTimerCall{

	/**
	 * Each value is set as a row button's id in initViewContent and read back in governItemClick,
	 * so the two places must stay in step.
	 */
	private class	OfficialGovern
	{
		public static final int		FreeWarSet = 1;
		public static final int		VIPSet = 2;
		public static final int		InviteFriend = 3;
		public static final int		MigrateServer = 4;
	}
	
	/**
	 * Number of rows initViewContent builds; indices 0 to 3 each match one case of its switch, so
	 * a larger count would add rows with no text and no assigned id.
	 */
	private int governItemCnt = 4;
	/**
	 * These point at the tips views of the current first and second rows. initViewContent
	 * reassigns them on every rebuild and updateTimeview writes through them, so they stay null
	 * until the first build.
	 */
	private TextView  	governFreeWarTime = null;
	private TextView	governVIPSetTime = null;
	
	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to that thread's
	 * looper, and updateTimeview runs there whatever thread timerCall is invoked on.
	 */
	private MsgHandle	mMsgHandle = new MsgHandle();
	private TaskManager task = GmCenter.instance().getTaskManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Without a started game, no layout is set, no rows are built and no timer task is added.
		if(!GmGlobal.isGameStart) {
			finish();
			return;
		}
		
		setContentView(R.layout.layout_officialgovern);//创建并显示帮助/关闭按钮

		Button btnHelp = (Button)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OfficialGovernActivity.this, HelpDocumentActivity.class);
				startActivityForResult(intent, 0);					
			}
		});

		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				task.cancelTask("officialgovern");
				setResult(Activity.RESULT_CANCELED, null);//点"关闭"退出时，Activity结果设置为取消
				finish(); //关闭Activity
			}
		});
		
		initViewContent();

		{	
			// The task is added only after initViewContent, so the first tick finds both countdown
			// views assigned; addTask receives a first delay of 1000 and a period of 1000.
			CommonTimerTask timerTask = new CommonTimerTask(this);		
			task.addTask("officialgovern", timerTask, (long)1000, (long)1000);	
		}
	}
	
	public String int2String(int intValue)
	{
		return Integer.toString(intValue);
	}
	
	/**
	 * Elapsed seconds come from System.nanoTime divided by 10^9, so mStartTime must use that same
	 * seconds base. The text is rewritten only while less than one day remains, so a day-count
	 * label set by initViewContent stays unchanged until the countdown drops below 86400.
	 */
	private void updateTimeview() {
		//计算免战时间剩余量
		{			
			GmDelayEvent.GmFreeWarTime gmFreeWarTime = new GmDelayEvent.GmFreeWarTime();
			GmCenter.instance().getGmTimerQueue().getFreeWarTime(gmFreeWarTime);
			String FreeWarTimeTips;
			int FreeWartime;
			// 184: 免战计时中
			if( gmFreeWarTime.mEventStatus == 184 )
			{
				long	startTime, nowTime, goTime;
				startTime = gmFreeWarTime.mStartTime;
				nowTime = System.nanoTime()/1000000000;
				goTime = (long)(nowTime - startTime);
				FreeWartime = (int)(gmFreeWarTime.mDuration - goTime);
				
				// A countdown past its end shows zero rather than a negative time.
				FreeWartime = FreeWartime > 0 ? FreeWartime : 0;
				// Integer division, for example 3600/86400 = 0, so this branch runs only for
				// values from 0 to 86399.
				if((FreeWartime/86400) < 1)
				{
					String timeTip = GmTools.formatTime(FreeWartime);
					
					FreeWarTimeTips = getString( R.string.FreeWarTimeTip1 ) + timeTip + getString( R.string.bigAntiBrackets );
					governFreeWarTime.setText(FreeWarTimeTips);	
				}
			}
			else
			{
				// When no free-war countdown is running, the tip shows 0 between the usual prefix
				// and closing bracket.
				FreeWarTimeTips = getString( R.string.FreeWarTimeTip1 ) + String.valueOf(0) + getString( R.string.bigAntiBrackets );		
				governFreeWarTime.setText(FreeWarTimeTips);		
			}
		}
		
		//计算vip剩余量
		{			
			// This block repeats the free-war computation using the VIP status value and the VIP
			// text view.
			GmDelayEvent.GmVIPTime vipTime = new GmDelayEvent.GmVIPTime();
			GmCenter.instance().getGmTimerQueue().getVIPTime(vipTime);
			String VIPTimeTips;
			int VIPTime;
			// 185: VIP计时中
			if( vipTime.mEventStatus == 185)
			{
				long	startTime, nowTime, goTime;
				startTime = vipTime.mStartTime;
				nowTime = System.nanoTime()/1000000000;
				goTime = (long)(nowTime - startTime);
				VIPTime = (int)(vipTime.mDuration - goTime);
				
				VIPTime = VIPTime > 0 ? VIPTime : 0;
				if( (VIPTime/86400) < 1 )
				{
					String timeTip = GmTools.formatTime(VIPTime);
					
					VIPTimeTips = getString( R.string.VIPTimeTip1 )+ timeTip + getString( R.string.bigAntiBrackets );
					governVIPSetTime.setText(VIPTimeTips);		
				}					
			}
			else
			{		
				VIPTimeTips = getString( R.string.VIPTimeTip1 ) + String.valueOf(0) + getString( R.string.bigAntiBrackets );		
				governVIPSetTime.setText(VIPTimeTips);	
			}
		}
		
	}

	/*
	 * 初始化所有需要动态加载的内容
	 * 
	 * */
	public void initViewContent() {
		// Clearing the list first means a rebuild triggered by onActivityResult replaces the rows
		// instead of appending a second set.
		LinearLayout governItemsList = (LinearLayout)findViewById(R.id.GovernItemsList);
		governItemsList.removeAllViews();

		for(int i = 0; i < governItemCnt; ++i){
			LayoutInflater layoutIn = getLayoutInflater();
			View governItem = layoutIn.inflate(R.layout.govern_item, null);
			TextView GovernItemName = (TextView)governItem.findViewById(R.id.GovernItemName);
			TextView GovernItemDescription = (TextView)governItem.findViewById(R.id.GovernItemDescription);
			Button btn_governItem = (Button)governItem.findViewById(R.id.btn_governItem);
			// Every row gets its own listener instance, but all of them tell rows apart only by
			// the button id set below.
			governItemClick governItemClickListener =  new governItemClick(); 
			
			btn_governItem.setOnClickListener( governItemClickListener );
			
			switch(i)
			{
				case 0:
				{
					governFreeWarTime = (TextView)governItem.findViewById(R.id.GovernItemTips);
					GovernItemName.setText(getString(R.string.FreeWarSet));

					{
						GmDelayEvent.GmFreeWarTime gmFreeWarTime = new GmDelayEvent.GmFreeWarTime();
						GmCenter.instance().getGmTimerQueue().getFreeWarTime(gmFreeWarTime);
						String FreeWarTimeTips;
						double FreeWartime;
						if( gmFreeWarTime.mEventStatus == 184 )
						{
							long	startTime, nowTime, goTime;
							startTime = gmFreeWarTime.mStartTime;
							nowTime = System.nanoTime()/1000000000;
							goTime = (long)(nowTime - startTime);
							// The value is held as a double so the day count can round up. For
							// 90000 seconds left: 90000/86400 ≈ 1.04, the remainder 3600 > 0 gives
							// 2.04, and (int) makes it 2 days; 172800 seconds left has remainder 0
							// and gives exactly 2.
							FreeWartime = (double)(gmFreeWarTime.mDuration - goTime);
							FreeWartime = FreeWartime > 0 ? FreeWartime : 0;
							// With >= 1, exactly 86400 seconds left is shown as 1 day.
							if((FreeWartime/86400) >= 1)
							{
								double FreeWarDay;
								
								if( (FreeWartime % 86400 ) > 0 )
									FreeWarDay = (double)((FreeWartime/86400 )+1);
								else
									FreeWarDay = (double)(FreeWartime/86400);
								FreeWarTimeTips = getString( R.string.FreeWarTimeTip1 ) + String.valueOf((int)FreeWarDay) + getString( R.string.DayTip );		
							}
							else
							{
								String timeTip = GmTools.formatTime((long)FreeWartime);
								
								FreeWarTimeTips = getString( R.string.FreeWarTimeTip1 ) + timeTip + getString( R.string.bigAntiBrackets );								
							}
						}
						else
						{
							FreeWarTimeTips = getString( R.string.FreeWarTimeTip1 ) + String.valueOf(0) + getString( R.string.bigAntiBrackets );		
						}
						governFreeWarTime.setText(FreeWarTimeTips);							
						
					}

					GovernItemDescription.setText(getString(R.string.FreeWarSetDescription));

					// Replaces the inflated button's id with the row constant that governItemClick
					// switches on.
					btn_governItem.setId(OfficialGovern.FreeWarSet);
					break;
				}
				case 1:
				{
					governVIPSetTime = (TextView)governItem.findViewById(R.id.GovernItemTips);
					GovernItemName.setText(getString(R.string.VIPSet));
					
					{
						GmDelayEvent.GmVIPTime vipTime = new GmDelayEvent.GmVIPTime();
						GmCenter.instance().getGmTimerQueue().getVIPTime(vipTime);
						String VIPTimeTips;
						double VIPTime;
						if( vipTime.mEventStatus == 185)
						{
							long	startTime, nowTime, goTime;
							startTime = vipTime.mStartTime;
							nowTime = System.nanoTime()/1000000000;
							goTime = (long)(nowTime - startTime);
							
							VIPTime = (double)(vipTime.mDuration - goTime);
							VIPTime = VIPTime > 0 ? VIPTime : 0;
							// With > 1, exactly 86400 seconds left takes the formatted-time branch
							// rather than the day label.
							if( (VIPTime/86400) > 1 )
							{
								double VIPDay;
								
								if( (VIPTime % 86400 ) > 0 )
									VIPDay = (double)((VIPTime/86400)+1);
								else
									VIPDay = (double)(VIPTime/86400);

								VIPTimeTips = getString( R.string.VIPTimeTip1 )+ String.valueOf((int)VIPDay) + getString( R.string.DayTip );								
							}
							else
							{
								String timeTip = GmTools.formatTime((long)VIPTime);
								
								VIPTimeTips = getString( R.string.VIPTimeTip1 )+ timeTip + getString( R.string.bigAntiBrackets );		
									
							}
						}
						else
						{		
							VIPTimeTips = getString( R.string.VIPTimeTip1 ) + String.valueOf(0) + getString( R.string.bigAntiBrackets );		
						}			
						governVIPSetTime.setText(VIPTimeTips);						
					}

					GovernItemDescription.setText(getString(R.string.VIPSetDescription));

					btn_governItem.setId(OfficialGovern.VIPSet);
					break;
				}
				case 2:
				{
					TextView GovernInviteFriend = (TextView)governItem.findViewById(R.id.GovernItemTips);
					GovernItemName.setText(getString(R.string.InviteFriendJoinGame));
					// The invite row has no tips line, so its tips view is removed from layout.
					GovernInviteFriend.setVisibility(View.GONE);

					GovernItemDescription.setText(getString(R.string.InviteFriendDescription));

					btn_governItem.setId(OfficialGovern.InviteFriend);
					break;
				}
				case 3:
				{
					TextView GovernMigrateServer = (TextView)governItem.findViewById(R.id.GovernItemTips);
					// The migrate row's tip is built from this local value of 0.
					int	curServerNo = 0;
					
					GovernItemName.setText(getString(R.string.MigrateServer));

					String migrateServerTips = getString( R.string.MigrateServerTip1 ) + String.valueOf(curServerNo) + getString( R.string.bigAntiBrackets );		
					GovernMigrateServer.setText(migrateServerTips);
					
					GovernItemDescription.setText(getString(R.string.MigrateServerDescription));

					btn_governItem.setId(OfficialGovern.MigrateServer);
					break;
				}
			}
			governItemsList.addView(governItem);
		}
	}

	public void onConfigurationChanged(Configuration config) {

		super.onConfigurationChanged(config);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here also stops the timer when the activity ends by a route other than Close
		// or Back.
		task.cancelTask("officialgovern");
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			task.cancelTask("officialgovern");	
			setResult(Activity.RESULT_CANCELED, null);//按back退出时，Activity结果设置为取消
			finish(); //关闭Activity
			break;
		}
		
		// Back still reaches super after finish; every other key goes straight to super.
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode) 
		{
		   case Activity.RESULT_OK:
		   {
		      // Request code 1 comes from either settings screen opened in governItemClick; the
		      // help screen uses 0 and never triggers a rebuild.
		      if( 1 == requestCode )
		      {
			  		initViewContent();
		      }
		   
		   }
		   break;
		}
	}
	
  public class governItemClick implements View.OnClickListener{
	  public void onClick(View v) {
		  int governIndex = v.getId();//按钮id在initViewContent中被设置为条目编号
		  Intent intent = new Intent();

		  // Only the free-war and VIP ids open a screen; the invite-friend and migrate-server ids
		  // match no case, so their clicks do nothing.
		  switch(governIndex)
		  {
			case OfficialGovern.FreeWarSet:
			{
				intent.setClass(OfficialGovernActivity.this, FreeWarSetActivity.class);
			    startActivityForResult(intent, 1);
			    break;
			}
			case OfficialGovern.VIPSet:
			{
				intent.setClass(OfficialGovernActivity.this, VIPSetActivity.class);
				startActivityForResult(intent, 1);
				break;
			}
		  }	  
	  }
	}

	@Override
	public void timerCall() {
		//发送消息来更新时间显示
		Message msg = mMsgHandle.obtainMessage();
    	// 4 is the what value MsgHandle checks, so the sender and the handler must use the same
    	// number.
    	msg.what = 4;
		mMsgHandle.sendMessage(msg);
	}	

  	//消息处理
  	public class MsgHandle extends Handler {
		public void handleMessage(Message msg) {
			if(4 == msg.what)
			{
				updateTimeview();
			}
		}
  	}

}
