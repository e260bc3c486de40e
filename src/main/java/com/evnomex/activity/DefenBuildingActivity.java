/*
 * Shows a defensive building's level, stats and description from config tables. Type 15 is drawn
 * as an arrow tower and every other type as a trap. A single button opens the upgrade screen, or
 * the speed-up screen while an upgrade of this building sits in the GmTimerQueue. During an
 * upgrade, a TaskManager task named "defenbuildingupgrade" calls timerCall every second. timerCall
 * posts message 5 to MsgHandle, which runs updateTimerCount to redraw the countdown. Returns from
 * the upgrade and speed-up screens and some server messages re-read mUpgradedTime, and the timer
 * task is cancelled on close, back and onDestroy.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BuildingDesc;
import com.evnomex.gameres.resconfig.DefenseBuildingLevel;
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
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.GmTools;

public class DefenBuildingActivity extends CommonActivity implements ICommonTimerCall, SocketMsgListener 
{
	/**
	 * Building shown, from the "buildingid" extra or -1 if it is missing; initData draws nothing
	 * when no building with this id is found.
	 */
	private long mBuildingId = 0;
	
	/**
	 * True while an upgrade of this building is queued; it decides whether the button opens the
	 * speed-up screen or the upgrade screen.
	 */
	private boolean mIsUpgrade = false;
	
	/**
	 * Reused out-parameter filled by getUpgradedTime. Callers zero mId and mUpTargetId first, so
	 * that an earlier match is not read as a running upgrade.
	 */
	private GmDelayEvent.GmUpgradedTime  mUpgradedTime = new  GmDelayEvent.GmUpgradedTime();
	
	private int mBuildingType = 0;
	public class MsgHandle extends Handler 
	{
		@Override
	    public void handleMessage(Message msg) 
		{
			// Only message 5, sent by timerCall, is acted on.
			if (5 == msg.what)
			{
				updateTimerCount();
			}		
		} // end of handle
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if (!GmGlobal.isGameStart)
		{
			DefenBuildingActivity.this.finish();
		}
		else
		{
			setContentView(R.layout.layout_defenbuilding);
	        
			Intent intent = getIntent();
			mBuildingId = intent.getLongExtra("buildingid", -1);
			
			
			Button btnHelp = (Button)findViewById(R.id.btn_help);
			OnClickListener listenerBth = new OnClickListener()
	        {
	            public void onClick(View v)
	            {
	                Intent intent = new Intent();
	                intent.setClass(DefenBuildingActivity.this, HelpDocumentActivity.class);
	                startActivityForResult(intent,0);
	                
	            }
	        };
	        btnHelp.setOnClickListener(listenerBth);
	        
			Button btnClose = (Button)findViewById(R.id.btn_close);
			OnClickListener listene = new OnClickListener()
	        {
	            public void onClick(View v)
	            {
	            	setResult(Activity.RESULT_CANCELED, null);
	            	NetBusiness.RemoveSocketListener(DefenBuildingActivity.this);
	            	// Closing also stops the countdown task.
	            	GmCenter.instance().getTaskManager().cancelTask("defenbuildingupgrade");
	            	DefenBuildingActivity.this.finish();
	            }
	        };
	        btnClose.setOnClickListener(listene);
	        
	        initData();  
	        
	        // Draws the countdown once at once instead of waiting for the first 1000 ms tick.
	        updateTimerCount();
	        
	        NetBusiness.PutSokcetListener((SocketMsgListener)this);
		}
		
	}
	
	protected void initData()
	{
		
		City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
		City.GmBuilding building =	cityInfo.findBuildingById(mBuildingId);		
		
		if (building != null)
		{
			// 建筑等级
			TextView tvLevel = (TextView)findViewById(R.id.tv_buildinglevel);
			tvLevel.setText(Integer.toString(building.mLevel));
			
			// 建筑图片		
			ImageView buildIV = (ImageView)findViewById(R.id.iv_buildingimg);
			
			mBuildingType = building.mBuildingType;
			
			BuildingDesc tblBuildingDesc = ConfigRes.instance().getBuildingDesc(false);
			BuildingDesc.BuildingEffect effect = tblBuildingDesc.getEffect(mBuildingType);
			
			TextView tvdesc = (TextView)findViewById(R.id.tv_buildingdesc);
			tvdesc.setText(effect.mDesc);
			
			DefenseBuildingLevel buildingLevel;
			// Type 15 selects the arrow-tower image, title and level table; any other type uses
			// the trap ones.
			if (15 == building.mBuildingType)
			{
				buildIV.setImageResource(R.drawable.s_arrowtower);				
				buildingLevel = ConfigRes.instance().getArrowTowerLevel(false);
				
				TextView tvTitle = (TextView)findViewById(R.id.tv_title);
				String name = this.getString(R.string.towername);
				tvTitle.setText(name);
				
				TextView  tvbuildingname = (TextView)findViewById(R.id.tv_buildingname);
				tvbuildingname.setText(name);
			}
			else
			{
				buildIV.setImageResource(R.drawable.s_trap);
				
				buildingLevel = ConfigRes.instance().getTrapLevel(false);
				
				TextView tvTitle = (TextView)findViewById(R.id.tv_title);
				String name = this.getString(R.string.trapname);
				tvTitle.setText(name);
				
				TextView  tvbuildingname = (TextView)findViewById(R.id.tv_buildingname);
				tvbuildingname.setText(name);
			}
			
			
			// The stat lines are filled only when the level table has a row for the building's
			// current level.
			DefenseBuildingLevel.LevelEffect oneEffect = buildingLevel.getLevelEffect(building.mLevel);
			if (oneEffect != null)
			{
				TextView tvAtk = (TextView)findViewById(R.id.tv_attack);
				tvAtk.setText(Integer.toString(oneEffect.mAttack));
				
				TextView tvLife = (TextView)findViewById(R.id.tv_life);
				tvLife.setText(Integer.toString(oneEffect.mLife));
				
				TextView tvDefense = (TextView)findViewById(R.id.tv_defense);
				tvDefense.setText(Integer.toString(oneEffect.mDefense));
				
				TextView tvAtkDis = (TextView)findViewById(R.id.tv_attackdis);
				tvAtkDis.setText(Integer.toString(oneEffect.mAttackDis));
			}
			
			// 判断是否在升级中
			GmTimerQueue timeQueue = GmCenter.instance().getGmTimerQueue();
			mUpgradedTime.mId = 0;
			mUpgradedTime.mUpTargetId = 0;
			timeQueue.getUpgradedTime(mBuildingId, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
			// An upgrade counts as running only when the queue entry targets this building and has
			// a positive id.
			if (mUpgradedTime.mUpTargetId == mBuildingId && mUpgradedTime.mId > 0)
			{
				setUpgradeResult(true);
			}
			else
			{
				setUpgradeResult(false);
			}
			
			Button btnOk = (Button)findViewById(R.id.btn_selectok);		
			
			// At or above the max level the button is hidden and the max tip is shown; the upgrade
			// state set above still applies.
			if (building.mLevel >= effect.mMaxLevel)
			{
				btnOk.setVisibility(View.GONE);
				TextView topLevel = (TextView)findViewById(R.id.tv_tipMaxLevel);
				topLevel.setVisibility(View.VISIBLE);
			}
			else
			{
				OnClickListener listener = new upgradeOrSpeedUp();
				btnOk.setOnClickListener(listener);
			}			
		}
	}
	
	
	private class upgradeOrSpeedUp implements OnClickListener
	{
		public void onClick(View v)
		{
			if (mIsUpgrade)
			{
				Intent deIntent = new Intent();
				Bundle bundle = new Bundle();
				// Sends the fixed speedupID 4 and this building's id to SpeedupActivity under
				// request code 2, which onActivityResult tells apart from the upgrade screen's 1.
				bundle.putInt("speedupID", 4);
				bundle.putLong("speedupBuildingID", mBuildingId);
				deIntent.putExtras(bundle);
				deIntent.setClass(DefenBuildingActivity.this, SpeedupActivity.class); 
				startActivityForResult(deIntent, 2);
			}
			else
			{
				City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
				City.GmBuilding building =	cityInfo.findBuildingById(mBuildingId);
				Intent deIntent = new Intent();
				Bundle bundle = new Bundle();
				// The current level, type and id go to the upgrade screen under request code 1.
				bundle.putInt("level", building.mLevel);
				bundle.putInt("buildingtype", building.mBuildingType);
				bundle.putLong("buildingid", mBuildingId);
				deIntent.putExtras(bundle);
				deIntent.setClass(DefenBuildingActivity.this, DefenBuildingUpgradeActivity.class); 
				startActivityForResult(deIntent, 1);
			}
		}
	}
	
	/**
	 * Switches the button label, the remaining-time row and the timer task together, so mIsUpgrade
	 * always matches what the button shows.
	 */
	protected void  setUpgradeResult(boolean bUpgrade)
	{
		Button btnOk = (Button)findViewById(R.id.btn_selectok);
		TaskManager task = GmCenter.instance().getTaskManager();
		
		if (bUpgrade)
		{
			btnOk.setText(getString(R.string.speedup));
			mIsUpgrade = true;
			findViewById(R.id.ll_remaintime).setVisibility(View.VISIBLE);
			CommonTimerTask timerTask = new CommonTimerTask(this);	
			// The first call comes after 1000 ms and then repeats every 1000 ms until cancelled by
			// name.
			task.addTask("defenbuildingupgrade", timerTask, 1000L, 1000L);
		} 
		else
		{
			btnOk.setText(getString(R.string.upgrade));
			mIsUpgrade = false;
			findViewById(R.id.ll_remaintime).setVisibility(View.INVISIBLE);
			task.cancelTask("defenbuildingupgrade");
		}
	}

    protected void updateTimerCount()
    {
    	long startTime = 0;
    	long duration = 0;    	
    	
    	if (mUpgradedTime != null)
    	{
    		startTime  = mUpgradedTime.mStartTime;
    		duration = mUpgradedTime.mDuration;
    	}
    	
    	// Remaining seconds are (duration - (now - start)) / 1000, truncated: a 60000 ms upgrade
    	// with 15500 ms gone shows 44 seconds.
    	long curTime = System.nanoTime()/1000000;
    	long offtime = curTime - startTime;
    	long remainTime = (duration - offtime)/1000;
    	
    	TextView tvTime = (TextView)findViewById(R.id.tv_remaincount); 
    	if (remainTime > 0)
    	{
    		String strTime = GmTools.formatTime(remainTime);
    		tvTime.setText(strTime);
    	}    	
    	else
    	{
    		// At zero the task stops and 00:00:00 shows; the button stays "speed up" until a
    		// server message or a returning screen refreshes the state.
    		GmCenter.instance().getTaskManager().cancelTask("defenbuildingupgrade");
    		tvTime.setText("00:00:00"); 
    	}
    }
	
    public void timerCall()
    {
    	// Posts to the handler rather than touching views from inside the timer callback.
    	Message msg = mMsgHandle.obtainMessage();
		msg.what = 5;
		mMsgHandle.sendMessage(msg);
    }

	/**
	 * Created when the activity is built, so the no-argument Handler binds to that thread's
	 * Looper.
	 */
	private MsgHandle 					mMsgHandle = new MsgHandle();
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch(resultCode)
        {
            // Only RESULT_OK is acted on, so cancelled screens leave the state unchanged.
            case Activity.RESULT_OK:
            {
            	// 升级产生了
            	if (1 == requestCode)
            	{
            		GmTimerQueue timeQueue = GmCenter.instance().getGmTimerQueue();
            		mUpgradedTime.mId = 0;
            		mUpgradedTime.mUpTargetId = 0;
        			timeQueue.getUpgradedTime(mBuildingId, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
        			// After the upgrade screen succeeds, the view switches to upgrade mode only if
        			// the queue now holds an entry for this building.
        			if (mUpgradedTime.mId > 0)
        			{
        				if (mBuildingId == mUpgradedTime.mUpTargetId)
        				{
        					setUpgradeResult(true);
        				}
        			}            		
            	}
            	else if (2 == requestCode)
            	{
            		// After a speed-up the times are re-read without a mode change, so
            		// updateTimerCount shows the shorter time or zero.
            		GmTimerQueue timeQueue = GmCenter.instance().getGmTimerQueue();
            		mUpgradedTime.mId = 0;
            		mUpgradedTime.mUpTargetId = 0;
        			timeQueue.getUpgradedTime(mBuildingId, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
            		
            	}
            	updateTimerCount();
            }
            
            break;
        
            default:
            break;
        }
		
		return;
	}
	
    public boolean onKeyDown(int KeyCode,KeyEvent event)
    {
    	if (KeyCode == KeyEvent.KEYCODE_BACK)
    	{
    		// Back also stops the countdown task before the default back handling.
    		setResult(Activity.RESULT_CANCELED, null);
    		GmCenter.instance().getTaskManager().cancelTask("defenbuildingupgrade");
    		NetBusiness.RemoveSocketListener(DefenBuildingActivity.this);
    	}
    	
        return super.onKeyDown(KeyCode, event);
    }

	@Override
	protected void onDestroy()
	{
		// Cancels again here to cover any exit that skipped the close button or back key.
		GmCenter.instance().getTaskManager().cancelTask("defenbuildingupgrade");
		NetBusiness.RemoveSocketListener(DefenBuildingActivity.this);
		super.onDestroy();
	}

	public boolean socketHandleMsg(Message msg)
	{
		switch(msg.what)
		{
			// Message 8 passes its arg1 to sysUpdateData.
			case 8:
			{
				int msgid = msg.arg1;
				sysUpdateData(msgid);
			}
			break;
			
			case 61442:
			{
				// A 61442 message is handled only when arg1 is 72, with arg2 as the error code.
				if (72 == msg.arg1)
				{
					ProtoPlayer.VarDatPackAnswer answer = (ProtoPlayer.VarDatPackAnswer)msg.obj;
					
					return varUpgradeResp(answer, msg.arg2);											
				}
			} 
			break;
		}
		return false;
	}
	
	protected void sysUpdateData(int id)
	{
		// On id 171, if the queue no longer holds an upgrade for this building, the timer stops
		// and initData redraws the screen; initData then calls setUpgradeResult(false), which sets
		// the button back to "upgrade".
		if (id == 171)
		{
			GmTimerQueue timeQueue = GmCenter.instance().getGmTimerQueue();
    		mUpgradedTime.mId = 0;
    		mUpgradedTime.mUpTargetId = 0;
			timeQueue.getUpgradedTime(mBuildingId, GmDelayEvent.UpgradedType.UPTYPE_BUILDING, -1, mUpgradedTime);
			if (mUpgradedTime.mId <= 0 
			  && (mUpgradedTime.mUpTargetId != mBuildingId))
			{
				// 请求更新
				GmCenter.instance().getTaskManager().cancelTask("defenbuildingupgrade");
				initData();
			}
		}
		
	}
	
	protected boolean varUpgradeResp(ProtoPlayer.VarDatPackAnswer answer, int errcode)
	{					
		if (answer != null && errcode == 0)
		{			
			// Acts only when the reply's command id matches the upgrade entry being shown; other
			// replies change nothing.
			if (answer.getCmd().getId() == mUpgradedTime.mId)
			{
				GmCenter.instance().getTaskManager().cancelTask("defenbuildingupgrade");
				initData();		
			}
		}
		
		// Returns true even when the reply was ignored.
		return true;
	}
	
	
}
