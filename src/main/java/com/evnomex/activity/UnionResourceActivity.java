/*
 * Shows the alliance's stored resources against the limits set by its level, and opens the donate,
 * gold-buy and copper-buy screens. onCreate builds the view through initViewContent, then
 * registers a repeating timer task and a socket listener. Each timer tick, each accepted
 * personnel-change push and each return from a launched screen redraws by calling initViewContent
 * again. Limits come from getUnionResUpValue, which reads the level table entry for the alliance's
 * current level. onDestroy releases the timer task, pending handler messages and the socket
 * listener; the close button and back key also remove the listener.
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
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.AllianceLevel;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;

public class UnionResourceActivity extends CommonActivity implements ICommonTimerCall,SocketMsgListener{
	
	/**
	 * Shared singleton holding player, alliance and alliance-resource data; every redraw reads
	 * current values from it.
	 */
	private GmCenter gmCenter = GmCenter.instance();
	private Button btn_ResourceGoldBuy = null;
	private Button btn_ResourceCopperBuy = null;//resourceCopperBuyClick
	private Button btn_ResourceDonate = null;
	
	/**
	 * Created as a field, so it binds to the looper of the thread constructing the activity;
	 * timerCall posts to it so redraws run on that thread.
	 */
	private MsgHandle mMsgHandle = new MsgHandle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the game is not running, the activity closes before any layout, timer or listener
		// is set up.
		if(!GmGlobal.isGameStart)
			finish();
		else{
			setContentView(R.layout.layout_unionresource);
			
			Button btnHelp = (Button)findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UnionResourceActivity.this,HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			Button btnClose = (Button)findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_CANCELED, null);
					NetBusiness.RemoveSocketListener(UnionResourceActivity.this);
					finish();
				}
			});
			// The view is filled before the timer starts, so data shows at once instead of after
			// the first tick.
			initViewContent();
			TaskManager task = GmCenter.instance().getTaskManager();//启动计时刷新
			CommonTimerTask timerTask = new CommonTimerTask(this);
			// This key must match the one cancelled in onDestroy; the task first fires after 5000
			// ms and then every 5000 ms.
			task.addTask("unionresuirefresh", timerTask, 5000, 5000);
			NetBusiness.PutSokcetListener(this);
		}
	}
	
	
	public void initViewContent(){
		// Filled in place by getUnionResource, then read for each count below.
		Union.GmUnionResource gmUnionResource = new Union.GmUnionResource();
		gmCenter.getUnionResourceInfo().getUnionResource(gmUnionResource);
		//---------------------资源按钮----------------------
		btn_ResourceGoldBuy = (Button)findViewById(R.id.btn_goldBuy);
		btn_ResourceCopperBuy = (Button)findViewById(R.id.btn_copperBuy);
		Player.GmPlayer gmPlayer = gmCenter.getPlayer();
		// Only authority values 3 and 2 get active buy buttons; others see them restyled and
		// unfocusable, with no listener set in this branch.
		if(gmPlayer.mUnionAuthority==3 || gmPlayer.mUnionAuthority==2){
			btn_ResourceGoldBuy.setTextColor(getResources().getColor(R.color.White));
			btn_ResourceGoldBuy.setBackgroundResource(R.drawable.btnpress_combtn);
			btn_ResourceCopperBuy.setTextColor(getResources().getColor(R.color.White));
			btn_ResourceCopperBuy.setBackgroundResource(R.drawable.btnpress_combtn);
			btn_ResourceGoldBuy.setOnClickListener(new resourceGoldBuyClick());
			btn_ResourceCopperBuy.setOnClickListener(new resourceCopperBuyClick());
		}
		else{
			btn_ResourceGoldBuy.setFocusable(false);
			btn_ResourceGoldBuy.setTextColor(0xff868686);
			btn_ResourceGoldBuy.setBackgroundResource(R.drawable.btn_com_nf);
			btn_ResourceCopperBuy.setFocusable(false);
			btn_ResourceCopperBuy.setTextColor(0xff868686);
			btn_ResourceCopperBuy.setBackgroundResource(R.drawable.btn_com_nf);
		}
		// Donation has no authority check and is open to every member.
		btn_ResourceDonate = (Button)findViewById(R.id.btn_donate);
		resourceDonateClick resourceDonateListener = new resourceDonateClick();
		btn_ResourceDonate.setOnClickListener(resourceDonateListener);
		
		//---------------------资源显示数量----------------------
		TextView textView = null;
		int upValue = 0;
		String text = "";
		
	    		textView = (TextView)findViewById(R.id.text_woodNum);
	    		// Each row shows amount/limit with the amount cast to int. For example, 1200 wood
	    		// with a limit of 5000 shows "1200/5000". The colour switches once the amount
	    		// reaches or passes the limit, so a limit of 0 always gets the reached colour.
	    		upValue = getUnionResUpValue(2);
	    		text = "";
	    		text += (int)gmUnionResource.mWood + "/" + upValue;
	    		textView.setText(text);
	    		if(gmUnionResource.mWood >= upValue){
	    			textView.setTextColor(0xffffae00);
	    		}
	    		else{
	    			textView.setTextColor(0xFFFFFFFF);
	    		}
	    	
	    	
	    		textView = (TextView)findViewById(R.id.text_stoneNum);
	    		upValue = getUnionResUpValue(3);
	    		text = "";
	    		text += (int)gmUnionResource.mStone + "/" + upValue;
	    		textView.setText(text);
	    		if(gmUnionResource.mStone >= upValue){
	    			textView.setTextColor(0xffffae00);
	    		}
	    		else{
	    			textView.setTextColor(0xFFFFFFFF);
	    		}
	    	
	    		
	    		textView = (TextView)findViewById(R.id.text_ironNum);
	    		upValue = getUnionResUpValue(5);
	    		text = "";
	    		text += (int)gmUnionResource.mIron + "/" + upValue;
	    		textView.setText(text);
	    		if(gmUnionResource.mIron >= upValue){
	    			textView.setTextColor(0xffffae00);
	    		}
	    		else{
	    			textView.setTextColor(0xFFFFFFFF);
	    		}
	    	
	    		
	    		textView = (TextView)findViewById(R.id.text_grainNum);
	    		upValue = getUnionResUpValue(4);
	    		text = "";
	    		text += (int)gmUnionResource.mGrain + "/" + upValue;
	    		textView.setText(text);
	    		if(gmUnionResource.mGrain >= upValue){
	    			textView.setTextColor(0xffffae00);
	    		}
	    		else{
	    			textView.setTextColor(0xFFFFFFFF);
	    		}
	    	
	    	
    			textView = (TextView)findViewById(R.id.text_copperCashNum);
    			// Copper uses type 1, whose limit is ten times the depot limit.
    			upValue = getUnionResUpValue(1);
    			text = "";
    			text += (int)gmUnionResource.mCopper + "/" + upValue;
    			textView.setText(text);
    	        if(gmUnionResource.mCopper >= upValue){
    	        	textView.setTextColor(0xffffae00);
    	        }
    	        else{
    	        	textView.setTextColor(0xFFFFFFFF);
    	        }
	    	
	    		textView = (TextView)findViewById(R.id.text_personNum);
	    		upValue = getUnionResUpValue(7);
	    		text = "";
	    		text += (int)gmUnionResource.mPopulation + "/" + upValue;
	    		textView.setText(text);
	    		if(gmUnionResource.mPopulation >= upValue){
	    			textView.setTextColor(0xffffae00);
	    		}
	    		else{
	    			textView.setTextColor(0xFFFFFFFF);
	    		}
	    	
    		TextView goldTextView = (TextView)findViewById(R.id.text_goldNum);
    		// Gold has no limit here, so only its amount is shown.
    		goldTextView.setText(Integer.toString((int)gmUnionResource.mGold));
    		
    		textView = (TextView)findViewById(R.id.text_grainConsume);
    		Union.GmUnion union = gmCenter.getUnionInfo();
    		// The stored rate is scaled by 1000 and by 3600 into a per-hour figure. For example,
    		// 0.0005 becomes 1800 and shows as "-1800" followed by the per-hour string. Zero or
    		// negative values get no added minus sign.
    		int grainConsume = (int)(union.mGrainConsumeRate*1000.0F*3600.0F);
    		if(grainConsume>0)
    			textView.setText("-"+grainConsume+getString(R.string.prehour));
    		else
    			textView.setText(grainConsume+getString(R.string.prehour));
			
	}
	
	/**
	 * description：获得联盟资源的上限值
	 * @param resType  资源类型
	 */
	public int getUnionResUpValue(int resType){
		// Returns 0 when the level table has no entry for the alliance level, or when the type is
		// not 1, 2, 3, 4, 5 or 7. Types 2, 3, 4 and 5 share the depot limit. Type 1 multiplies it
		// by 10, so 3000 gives 30000. Type 7 takes the population limit.
		int upValue = 0;
		Union.GmUnionResource unionRes = new Union.GmUnionResource();
		gmCenter.getUnionResourceInfo().getUnionResource(unionRes);//初始化联盟资源信息;
		Union.GmUnion union = gmCenter.getUnionInfo();
		AllianceLevel allianceLevel = ConfigRes.instance().getAllianceLevel(false);//联盟等级配表
		AllianceLevel.LevelEffect curLevel = allianceLevel.getLevelEffect(union.mLevel);
		if(curLevel!=null){
			switch(resType){
				case 2:
					upValue = curLevel.mDepotLimit;
					break;
				case 3:
					upValue = curLevel.mDepotLimit;
					break;
				case 5:
					upValue = curLevel.mDepotLimit;
					break;
				case 4:
					upValue = curLevel.mDepotLimit;
					break;
				case 1:
					upValue = curLevel.mDepotLimit*10;
					break;
				default:
					break;
			}
			// Type 7 falls to the switch's default branch and gets its value here instead.
			if(resType == 7){
				upValue = curLevel.mPopulationLimit;
			}
		}
		return upValue;
	}
	
	@Override
	public void onConfigurationChanged(Configuration config)
	{
	    super.onConfigurationChanged(config);
	}



	@Override
	public boolean socketHandleMsg(Message msg) {
		// Only what 61442 is handled. For arg1 2501, obj is cast to PushPersonnelChange and arg2
		// is passed as the error code. unionActivityExit runs for every 61442 message, and the
		// method always returns false.
		switch(msg.what){
		case 61442:
			if(2501==msg.arg1){
				onPushAppointDismiss((ProtoAlliance.PushPersonnelChange)msg.obj,msg.arg2);
			}
			unionActivityExit(msg);
			break;
		}
		return false;
	}

	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer, int error) {
		// A missing payload or a non-zero error leaves the screen unchanged.
		if(answer == null || error != 0)
			return;
		initViewContent();
	}
	
	@Override
	public boolean  onKeyDown(int    keyCode, KeyEvent event){
		// For the back key, the listener is removed and a cancelled result set before
		// super.onKeyDown still runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_CANCELED, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);   
	}


	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Redraws after any launched screen returns, whatever its request or result code.
		initViewContent();
        switch(resultCode){
        default:
        	break;
        }
    }

	 protected void onDestroy() {	
		 super.onDestroy();
		 // Cancelling the task and dropping queued what-4 messages keeps timer redraws from
		 // reaching a destroyed activity.
		 GmCenter.instance().getTaskManager().cancelTask("unionresuirefresh");
		 mMsgHandle.removeMessages(4);
		 NetBusiness.RemoveSocketListener(this);
	 }
	 
	public class resourceGoldBuyClick implements View.OnClickListener{

		public void onClick(View v) {
			Player.GmPlayer gmPlayer = gmCenter.getPlayer();
			// Authority is rechecked at click time because a listener attached in an earlier
			// redraw stays on the button if the player's authority later drops.
			if(gmPlayer.mUnionAuthority==3 || gmPlayer.mUnionAuthority==2){
				Intent intent = new Intent();
				intent.setClass(UnionResourceActivity.this, GoldBuyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("buytype", 4);   //联盟资源为 4
				intent.putExtras(bundle);
				startActivityForResult(intent,0);
			}
		}
		
	}
	
	public class resourceCopperBuyClick implements View.OnClickListener{

		public void onClick(View v) {
			Player.GmPlayer gmPlayer = gmCenter.getPlayer();
			// Same authority recheck as the gold button; this one opens MarketActivity with
			// isalliance set to true.
			if(gmPlayer.mUnionAuthority==3 || gmPlayer.mUnionAuthority==2){
				Intent intent = new Intent();
				intent.setClass(UnionResourceActivity.this, MarketActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isalliance", true);
				intent.putExtras(bundle);
				startActivityForResult(intent,0);
			}
		}
		
	}
	
	public class resourceDonateClick implements View.OnClickListener{

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UnionResourceActivity.this, UnionResourceDonateActivity.class);
			startActivityForResult(intent,0);
		}
		
	}

	
	public class MsgHandle extends Handler{
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				// Code 4 is the one timerCall sends and onDestroy removes; other codes are
				// ignored.
				case 4:
					initViewContent();
					break;
			}
		}
	}
	
	@Override
	public void timerCall() {
		// obtainMessage takes a pooled Message already targeted at this handler.
		Message msg = mMsgHandle.obtainMessage();
		msg.what = 4;
		mMsgHandle.sendMessage(msg);
	}

}
