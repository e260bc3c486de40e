/*
 * Lets the player pick one VIP scheme from the configured list, shows the remaining VIP time and
 * current gold, and buys the chosen scheme from the server. Checkbox clicks set selectSchemeId,
 * the confirm button checks its gold cost, and the affirm dialog sends the request. The reply
 * comes back through socketHandleMsg into VipSetRespHandle, which deducts the gold and records the
 * new VIP time locally. A repeating "vipset" timer task calls timerCall, which posts message 4 to
 * MsgHandle to refresh the time label. The socket listener and that task are removed on close,
 * back, destroy and a successful reply.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.VIPSetSchemes;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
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
import gameengine.utils.GmTools;

import java.util.ArrayList;

public class VIPSetActivity extends CommonActivity implements ICommonTimerCall, SocketMsgListener {
	/**
	 * Filled by initViewContent in scheme order; each box's view id is set to its scheme id, so
	 * CbClick can match the clicked view against it.
	 */
	private ArrayList<CheckBox> checkBoxsList = new ArrayList<CheckBox>();
	/**
	 * -1 means no scheme is chosen; any other value is a scheme id that is sent to the server and
	 * later looked up again in VipSetRespHandle.
	 */
	private int selectSchemeId = -1;
	/**
	 * Only updated by ConfirmClick when a scheme is selected, so it keeps the last cost otherwise.
	 */
	private int VIPNeedGold = 0;
	private TextView curVIPTime = null;
	private MsgHandle mMsgHandle = new MsgHandle();
	/**
	 * Shared manager under which the "vipset" timer is added in onCreate and cancelled on each
	 * exit path.
	 */
	private TaskManager task = GmCenter.instance().getTaskManager();
	
	/**
	 * Makes the checkboxes act as a single choice: ticking box 3 while box 1 is ticked clears box
	 * 1 and sets selectSchemeId to 3, and clicking box 3 again unticks it and resets the selection
	 * to -1.
	 */
	public class CbClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int checkBoxId = v.getId();
			for(int i=0;i<checkBoxsList.size();i++){
				CheckBox checkBox = checkBoxsList.get(i);				
				if(checkBoxId == checkBox.getId()){
					if(checkBox.isChecked()){
						selectSchemeId = checkBoxId;						
					}else{
						selectSchemeId = -1;
					}
				}else{
					checkBox.setChecked(false);
				}
			}
		}
		
	}
	/**
	 * Reads the player's gold, looks up the selected scheme's cost and picks a dialog: with cost
	 * 50 and gold 30 the gold-lack tip appears, and with gold 80 the confirmation shows tip1 +
	 * "50" + tip2.
	 */
	public class ConfirmClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			//get gold you  have
			GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
			ConsumeRes  haveConsumeRes = new ConsumeRes();
			generateRes.getGeneratedRes(haveConsumeRes);
			if(selectSchemeId != -1){
				VIPSetSchemes govSchemes = ConfigRes.instance().getVIPSetSchemes(false);	
				VIPSetSchemes.VIPScheme vipscheme = govSchemes.getScheme(selectSchemeId);
				VIPNeedGold = vipscheme.mScGold;
			}
			if(selectSchemeId == -1){
				showVIPSetFailTip(getString(R.string.SelectVIPSetSchemeTip));
			}else{
				if(haveConsumeRes.mGold < VIPNeedGold){
					showVIPSetFailTip(getString(R.string.GoldLackTip));
				}else{
					String VIPSetAffirmTip = getString(R.string.VIPSetAffirmTip1) +
											 VIPNeedGold +
											 getString(R.string.VIPSetAffirmTip2);
					showVIPSetAffirmTip(VIPSetAffirmTip);
				}
			}
		}
		
	}
	public String int2String(int intValue){
		return Integer.toString(intValue);
	}
	
	/**
	 * Remaining seconds are duration minus elapsed time, clamped at 0; for a duration of 7200
	 * started 1800 s ago, 5400 is formatted. The label is only rewritten below 86400 seconds, so a
	 * day count set by initViewContent stays until then.
	 */
	private void updateTimeview(){
		
		String VIPTimeTips = null;
		
		GmDelayEvent.GmVIPTime VIPTime_t = new GmDelayEvent.GmVIPTime();
		GmCenter.instance().getGmTimerQueue().getVIPTime(VIPTime_t);		
		if(VIPTime_t.mEventStatus == 185)
		 {
		 	long startTime = VIPTime_t.mStartTime;
		 	// Whole seconds from System.nanoTime, the same clock VipSetRespHandle uses for
		 	// mStartTime, so the subtraction compares like values.
		 	long curTime = System.nanoTime()/1000000000;
		 	long goTime = curTime-startTime;
		 	int VIPtime = (int)(VIPTime_t.mDuration-goTime);
		 	if(VIPtime<=0){
		 		VIPtime=0;
		 	}
		 	if(VIPtime/86400 <1){
		 		VIPTimeTips = GmTools.formatTime(VIPtime);
		 		curVIPTime.setText(VIPTimeTips);		 		
		 	}
		 }
		 else
		 {
			 VIPTimeTips = "0";
			 curVIPTime.setText(VIPTimeTips);
		 }
		
	}
	/**
	 * Needs setContentView to have run, and must run before the timer starts because
	 * updateTimeview writes to curVIPTime.
	 */
	public void initViewContent(){
		//show current VIP time
		curVIPTime = (TextView)findViewById(R.id.curVIPTime);
		String VIPTimeTips = null;
		GmDelayEvent.GmVIPTime VIPTime_t = new GmDelayEvent.GmVIPTime();
		GmCenter.instance().getGmTimerQueue().getVIPTime(VIPTime_t);
		
		 if(VIPTime_t.mEventStatus == 185)
		 {
		 	long startTime = VIPTime_t.mStartTime;
		 	long curTime = System.nanoTime()/1000000000;
		 	long goTime = curTime-startTime;
		 	double VIPtime = (int)(VIPTime_t.mDuration-goTime);
		 	if(VIPtime<=0){
		 		VIPtime=0;
		 	}
		 	// Whole days are rounded up using double division: 90000 s gives 1.04 > 1 with
		 	// remainder 3600, so 1 + 1.04 is truncated to "2" days. At exactly 86400 the ratio is
		 	// not above 1, so a formatted time is shown instead.
		 	if(VIPtime/86400 > 1){
		 		double VipSetDay;
		 		if(VIPtime%86400 > 0){
		 			VipSetDay = 1+VIPtime/86400;
		 		}else{
		 			VipSetDay = VIPtime/86400;
		 		}
		 		VIPTimeTips = ""+(int)VipSetDay+getString(R.string.Day);
		 	}else{
		 		VIPTimeTips = GmTools.formatTime((long)VIPtime) ;
		 	}
		 }
		 else
		 {
			 VIPTimeTips = "0";
		 }
		curVIPTime.setText(VIPTimeTips);
		//end show current VIP time
		
	
		
		LinearLayout governItemsList = (LinearLayout)findViewById(R.id.VIPSchemesList);
		
		VIPSetSchemes vipSetSchemes = ConfigRes.instance().getVIPSetSchemes(false);	
		ArrayList<VIPSetSchemes.VIPScheme> VIPSchemeList = vipSetSchemes.mSchemesList; //get all vip schemes
		// One inflated row per scheme; the checkbox gets the scheme id, which CbClick stores and
		// getScheme later resolves.
		for(int i=0;i<VIPSchemeList.size();i++){
			VIPSetSchemes.VIPScheme scheme = VIPSchemeList.get(i);
			
			//show a scheme's description and a check box
			LayoutInflater layoutIn = getLayoutInflater();
			View schemeItem = layoutIn.inflate(R.layout.governscheme_item, null);
			
			TextView SchemeDescription = (TextView)schemeItem.findViewById(R.id.SchemeDescription);
			SchemeDescription.setText(scheme.mScDesc);
			
			CheckBox SchemeCheckbox = (CheckBox)schemeItem.findViewById(R.id.SchemeCheckbox);
			CbClick cbClickListener = new CbClick();
			SchemeCheckbox.setOnClickListener(cbClickListener);
			int schemeId = scheme.mId;
			SchemeCheckbox.setId(schemeId);
			checkBoxsList.add(SchemeCheckbox);
			//end show a scheme's description and a check box
			
			governItemsList.addView(schemeItem);
		}
		//click confirm button
		Button btn_VIPSetConfirm = (Button)findViewById(R.id.btn_VIPSetConfirm);
		ConfirmClick confirmListener = new ConfirmClick();
		btn_VIPSetConfirm.setOnClickListener(confirmListener);
		//end click confirm button
		
		//get current gold
		TaskManager taskManager = GmCenter.instance().getTaskManager();
		GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
		ConsumeRes  haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);
				
		TextView tv_GoldCnt = (TextView)findViewById(R.id.OwnGoldCnt);
		tv_GoldCnt.setText(int2String((int)haveConsumeRes.mGold));
		//end get current gold
	}
	/**
	 * Used both when no scheme is selected and when gold is short; in either case the positive
	 * button opens ChargeActivity with request code 0.
	 */
	public void showVIPSetFailTip(String text){
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);  
        alertDialog.setIcon(R.drawable.icon);  
        alertDialog.setTitle(R.string.tips);  
        alertDialog.setMessage(text); 
        alertDialog.setPositiveButton(R.string.chargeTitle,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(VIPSetActivity.this, ChargeActivity.class);
                    startActivityForResult(intent, 0);
                    return;
                }
            });
        alertDialog.setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });
        alertDialog.show();
	}
	/**
	 * On OK, sends a SelectPurchaseScheme with the SELECT_VIP_SCHEME command and the selected id,
	 * then shows a waiting dialog that VipSetRespHandle dismisses when a reply arrives.
	 */
	public void showVIPSetAffirmTip(String text){
		final AlertDialog.Builder VIPSetAffirm = new AlertDialog.Builder(this);  
		VIPSetAffirm.setIcon(R.drawable.icon);  
		VIPSetAffirm.setTitle(R.string.tips);  
		VIPSetAffirm.setMessage(text); 
		VIPSetAffirm.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ProtoPlayer.SelectPurchaseScheme.Builder VipSetScheme = ProtoPlayer.SelectPurchaseScheme.newBuilder();
      				ProtoBasis.eCommand cmd = ProtoBasis.eCommand.SELECT_VIP_SCHEME;
      				ProtoBasis.Instruction.Builder ins = ProtoBasis.Instruction.newBuilder();
      				ins.setCmd(cmd);
      				VipSetScheme.setCmd(ins);          
      				VipSetScheme.setSelectedSchemeId(selectSchemeId);
      				NetBusiness.SelectPurchaseScheme(VipSetScheme.build());
      				showNetDialog(getString(R.string.dataRequesting));
                }
            });
		VIPSetAffirm.setNegativeButton(R.string.cancel,
           new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
                   return;
               }
           });
		VIPSetAffirm.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a started game, the activity closes before any layout, listener or timer is set
		// up.
		if(!GmGlobal.isGameStart){
			finish();
		}
		else{
			setContentView(R.layout.layout_vipset);
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// to help doc activity
					final Intent intent = new Intent();
					intent.setClass(VIPSetActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Unregisters and cancels the timer before finishing with result 0, matching
					 // the back-key path.
					 NetBusiness.RemoveSocketListener(VIPSetActivity.this);
	    			 task.cancelTask("vipset");
					setResult(0, null); // the state is not changed
			        finish();
				}
			});
			// Runs before the timer is added so curVIPTime exists when the first tick arrives.
			initViewContent();
			
			NetBusiness.PutSokcetListener(this);
			
			CommonTimerTask timerTask = new CommonTimerTask(this);
			// 1000 is passed as both the first delay and the repeat interval of timerCall.
			task.addTask("vipset", timerTask, 1000, 1000);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onDestroy() {
		NetBusiness.RemoveSocketListener(this);
		task.cancelTask("vipset");
		// Drops any queued refresh so updateTimeview does not run after destruction.
		mMsgHandle.removeMessages(4);
		super.onDestroy();
	}

	/**
	 * Finishes with result 0 on back, yet the event is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//BACK KEY
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			 NetBusiness.RemoveSocketListener(this);
			 task.cancelTask("vipset");
	        	
			 setResult(0, null); // the state is not changed
	         finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Results from the help and charge screens are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		case 0:
			break;
		}
	}
	
	/**
	 * timerCall posts here instead of touching views, so the label update runs on the thread this
	 * handler is bound to.
	 */
	public class MsgHandle extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(4==msg.what) {
				//update task bar time
				updateTimeview();
			}
		}
    	
    }
	// time msg call back
	@Override
	public void timerCall() {
		Message msg = mMsgHandle.obtainMessage();
		msg.what = 4;
		mMsgHandle.sendMessage(msg);
	}
	/**
	 * On an OK answer, stops listening and the timer, deducts the scheme's gold, replaces the VIP
	 * time, marks the player as VIP, finishes with RESULT_OK and notifies MainActivity. A non-OK
	 * answer shows its numeric error code. A null answer only closes the waiting dialog and
	 * returns false.
	 */
	public boolean VipSetRespHandle(ProtoBasis.CommonAnswer answer)
	{		
		cancelNetDialog();
		boolean ret = false;
		if(answer!=null && ProtoBasis.eErrorCode.OK == answer.getErrCode()){
			NetBusiness.RemoveSocketListener(this);
       	 	task.cancelTask("vipset");

       	 // selectSchemeId still holds the id that was sent, because the dialog flow does not reset
       	 // it.
       	 VIPSetSchemes.VIPScheme scheme = ConfigRes.instance().getVIPSetSchemes(false).getScheme(selectSchemeId);
       	 GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
   		 ConsumeRes consumeRes = new ConsumeRes();
   		 consumeRes.mGold = scheme.mScGold;
   		 generateRes.reduceGeneratedRes(consumeRes); // modified gold
   		 
   		 GmDelayEvent.GmVIPTime vipTime = new GmDelayEvent.GmVIPTime();
   		 vipTime.mPlayerId = GmCenter.instance().getPlayer().mPlayerId;
   		 vipTime.mStartTime = System.nanoTime()/1000000000;
   		 vipTime.mDuration = scheme.mScTime;
   		 // 185 is the same status that initViewContent and updateTimeview test before computing
   		 // remaining time.
   		 vipTime.mEventStatus = 185;
       	
       	 GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
         timerQueue.modifyVIPTime(vipTime);
         GmCenter.instance().getPlayer().mIsVip = true;
       	 
			setResult(RESULT_OK); //VIP OK
			finish();
			// send message
			MainActivity mainActivity = (MainActivity)GmEnter.app;
			if(mainActivity!=null) {
				mainActivity.postMessage(8, 208, 0, null, null);
			}
			
			ret = true;
		}else if(null!=answer){
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return ret;
	}
	
	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean ret = false;
		switch(msg.what)
        {
        	case 61441:
        	{
        		// With arg2 0 the failure message is ignored and false is returned.
        		if(msg.arg2 == 0)
        		{
        			break;
        		}
        		if(78 == msg.arg1) {
        			ret = netSendFail();
				}
        		break;
        	}
        	case 61442:
        	{
        		if(78 == msg.arg1) {
        			ret = VipSetRespHandle((ProtoBasis.CommonAnswer)msg.obj);
				}
        		break;
        	}
			case 61446:
			{
				if(78 == msg.arg1)
				{
					ret = netTimeout();
				}
				break;
			}
        	default:
        		break;
        }
        return ret;
	}
}
