/*
 * Shows the auto-supply screen and its remaining time, lets the user pick one supply scheme and
 * toggle gold auto-purchase, and sends each choice to the server. The flow runs from the opened
 * activity through the listeners to a confirm dialog, a network request, and then a response
 * handler chosen in socketHandleMsg. A type extra of 4 switches every read and write to union
 * data; any other value uses the player's city. A repeating "autosupply" task calls timerCall,
 * which posts to mMsgHandle so that updateTimeview runs on the UI thread. The socket listener and
 * that task are released on close, back, a successful scheme choice and onDestroy.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.evnomex.gameres.resconfig.AutoSupplySchemes;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.GmUnionTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.platform.ChargeActivity;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.GmTools;

import java.util.ArrayList;

public class AutoSupplyActivity extends CommonActivity implements ICommonTimerCall,SocketMsgListener{
	
	/**
	 * Holds one checkbox per configured scheme, in config order, and each box's view id is set to
	 * its scheme id. CbClick walks this list to keep at most one box checked.
	 */
	private ArrayList<CheckBox> checkBoxsList = new ArrayList<CheckBox>();
	/**
	 * A value of -1 means no scheme is chosen. ConfirmClick refuses to go on at -1, and the
	 * success handlers look the scheme up again by this id.
	 */
	private int selectSchemeId = -1; //用户选择的补给方案id
	/**
	 * Set to the chosen scheme's gold price when Confirm is pressed. A success handler subtracts
	 * it from the local gold total, so it must still match selectSchemeId when the answer arrives.
	 */
	private int mConsumeGold= 0;
	private TextView mCurAutoSupplyTime = null;
	private LinearLayout mLLautoSupplyUseGold = null;
	private CheckBox mCBspendGoldBuyFood = null;
	private MsgHandle mMsgHandle = new MsgHandle();
	private TaskManager task = GmCenter.instance().getTaskManager();
	/**
	 * 4 selects union mode; every other value, including the default of 5 from onCreate, selects
	 * city mode.
	 */
	private int mType=0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a started game there is no state to show, so the activity closes before any
		// layout or listener is set up.
		if(!GmGlobal.isGameStart) {
			this.finish();
			return;
		}
        else
        {
        	setContentView(R.layout.layout_autosupply);
        	
        	
        	Button btnHelp= (Button) findViewById(R.id.btn_help);
    		btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(AutoSupplyActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
		        }
    		});
        	
            Button btnClose= (Button) findViewById(R.id.btn_close);
    		btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The close button does the same cleanup as the back key, so no socket
					// callback or timer tick reaches a finishing activity.
					NetBusiness.RemoveSocketListener(AutoSupplyActivity.this);
					task.cancelTask("autosupply");
					
					AutoSupplyActivity.this.setResult(RESULT_CANCELED, null);
					AutoSupplyActivity.this.finish();
		        }
    		});
    		
    		Intent it = getIntent();
    		mType = it.getIntExtra("type", 5);
    		
    		initViewContent();
    		// The listener and the one-second repeating task start only after initViewContent has
    		// bound the views that updateTimeview and the response handlers write to.
    		NetBusiness.PutSokcetListener(this);
  
    		CommonTimerTask timerTask = new CommonTimerTask(this);
    		task.addTask("autosupply", timerTask, 1000L, 1000L);
        }
	}
	
	/**
	 * Builds the screen once, in this order: description texts, remaining time, scheme rows,
	 * confirm button, current gold, and the gold auto-buy checkbox. The union or city source is
	 * picked by mType.
	 */
	public void initViewContent(){
		mCurAutoSupplyTime = (TextView)findViewById(R.id.tv_curRemainTime);
		mLLautoSupplyUseGold = (LinearLayout) findViewById(R.id.ll_autoSupplyUseGold);
		mCBspendGoldBuyFood = (CheckBox) findViewById(R.id.cb_isUseGold);
		
		TextView textView = (TextView) findViewById(R.id.tv_autoSupplyDesc);
		if(mType==4){
			textView.setText(R.string.unionAutoSupplyDesc);
		}else{
			textView.setText(R.string.autoSupplyDesc);
		}
		
		textView=(TextView) findViewById(R.id.tv_useGoldDesc);
		if(mType==4){
			textView.setText(R.string.unionAutoSupplyUseGoldDesc);
		}else{
			textView.setText(R.string.autoSupplyUseGoldDesc);
		}
		
		
		/*----------------------补给剩余时间----------------------*/
		GmDelayEvent.GmAutoSupplyTime gmAutoSupplyTime = new GmDelayEvent.GmAutoSupplyTime();
		
		if(mType==4){
			GmUnionTimerQueue unionqueue = GmCenter.instance().getUnionTimerQueue();
			unionqueue.getUnionAutoSupplyTime(gmAutoSupplyTime);
		}else{
			GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
 			timerQueue.getAutoSupplyTime(gmAutoSupplyTime);
		}
		String autoSupplyTips="0";
		// Only an event status of 212 shows a countdown and the gold option; any other status
		// shows "0" and hides that row.
		if (gmAutoSupplyTime.mEventStatus == 212) {
			long startTime=gmAutoSupplyTime.mStartTime;
			// Elapsed time is whole seconds of System.nanoTime, so mStartTime must be on the same
			// base, as the success handlers below write it.
			long curTime=System.nanoTime()/1000000000L;
			long goTime=curTime-startTime;
			double remainTime=(int)(gmAutoSupplyTime.mDuration-goTime);
			if (remainTime <= 0)
				remainTime=0;
			// Over one day is shown as whole days, rounded up. For example, 90000 s gives
			// 90000/86400 = 1.04 > 1, and the remainder 3600 > 0, so 2.04 is truncated to "2"
			// days. Exactly 86400 s is not > 1, so it goes to formatTime.
			if( remainTime/86400>1){
				double autoSupplyDay;
				if(remainTime%86400>0){
					autoSupplyDay=remainTime/86400+1;
				}else{
					autoSupplyDay=remainTime/86400;
				}
				autoSupplyTips=(int)autoSupplyDay+getString(R.string.Day);
			}else{
				autoSupplyTips = GmTools.formatTime((long)remainTime);
			}
			mLLautoSupplyUseGold.setVisibility(View.VISIBLE);
		}else{
			mLLautoSupplyUseGold.setVisibility(View.GONE);
		}
		mCurAutoSupplyTime.setText(autoSupplyTips);
		
		
		/*----------------------补给方案列表----------------------*/
		LinearLayout governItemsList = (LinearLayout) findViewById(R.id.ll_autoSupplySchemesList);
		// Scheme rows come from config, not from the server, so the list is the same in union and
		// city mode.
		ArrayList<AutoSupplySchemes.ItemScheme> autoSupplySchemeList = ConfigRes.instance().getAutoSupplySchemes(false).mSchemesList;
		for (int i=0; i<autoSupplySchemeList.size();i++) {
			AutoSupplySchemes.ItemScheme scheme = autoSupplySchemeList.get(i);
			LayoutInflater layoutIn = getLayoutInflater();
			View schemeItem =layoutIn.inflate(R.layout.governscheme_item, null);
			TextView SchemeDescription=(TextView) schemeItem.findViewById(R.id.SchemeDescription);
			SchemeDescription.setText(scheme.mScName);
			CheckBox SchemeCheckbox=(CheckBox) schemeItem.findViewById(R.id.SchemeCheckbox);
			CbClick cbClickListener = new CbClick();
			SchemeCheckbox.setOnClickListener(cbClickListener);
			int schemeId = scheme.mId;
			// The box's view id is replaced by the scheme id, so CbClick and the confirm flow read
			// the scheme straight from v.getId().
			SchemeCheckbox.setId(schemeId);
			checkBoxsList.add(SchemeCheckbox);
			governItemsList.addView(schemeItem);//每个方案
		}
		Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
		ConfirmClick confirmListener = new ConfirmClick();
		btn_confirm.setOnClickListener(confirmListener);
		
		/* auto supply gold */
		int haveGold=0;
	   // This gold value is only displayed here. ConfirmClick reads the gold again at click time
	   // before checking the price.
	   if(4==mType){
    	   Union.GmUnionResource gor = new Union.GmUnionResource();
   		   Union.GmUnionResourceInfo gmUnionResource=GmCenter.instance().getUnionResourceInfo();
   		   gmUnionResource.getUnionResource(gor);
   		   haveGold=(int)gor.mGold; 
       }else{
    	    TaskManager taskManager = GmCenter.instance().getTaskManager();
    		GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
    		ConsumeRes haveConsumeRes = new ConsumeRes();
    		generateRes.getGeneratedRes(haveConsumeRes);
    		haveGold = (int)haveConsumeRes.mGold;
       }
	   
	   TextView tv_ownGold = (TextView) findViewById(R.id.tv_ownGold);
	   tv_ownGold.setText(Integer.toString(haveGold));
	   
	   
	   // The checkbox starts from the locally stored flag, not from the server, and the response
	   // handlers resync it to that flag.
	   if(mType==4){
		   Union.GmUnion gmUnion=GmCenter.instance().getUnionInfo();
		   mCBspendGoldBuyFood.setChecked(gmUnion.mIsEnabledGoldAutoSupply);
	   }else{
		   City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
		   boolean spendGoldEnable;
		   if (gmCityInfo.mIsEnabledGoldAutoSupply)
		   	spendGoldEnable = true;
		   else
			spendGoldEnable = false;
		   mCBspendGoldBuyFood.setChecked(spendGoldEnable);
	   }
	   
	   // Android has already flipped the checkbox when onClick runs. The request asks for the
	   // opposite of the stored flag, and the box is later reset to the stored flag by the
	   // response handler.
	   mCBspendGoldBuyFood.setOnClickListener(new View.OnClickListener(){
		   public void onClick(View v) {
			   boolean willSpendGold =false;
			   if(4==mType){
				   Union.GmUnion gmUnion=GmCenter.instance().getUnionInfo();
				   ProtoPlayer.SpendGoldAutoBuyFood.Builder builder = ProtoPlayer.SpendGoldAutoBuyFood.newBuilder();
				   ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				   cmd.setCmd(ProtoBasis.eCommand.AL_SET_SPEND_GOLD_AUTO_BUY_FOOD);
				   builder.setCmd(cmd);
				   if (gmUnion.mIsEnabledGoldAutoSupply)
					   willSpendGold = false;
				   else
					   willSpendGold = true;
				   builder.setWillSpendGold(willSpendGold);
				   builder.setCityId(gmUnion.mId);
				   
				   // Union and city requests go through different NetBusiness calls. Their answers
				   // come back as codes 2048 and 103, routed in socketHandleMsg.
				   NetBusiness.unionSpendGoldAutoBuyFood(builder.build());
				   showNetDialog(getString(R.string.dataRequesting));
				   
			   }else{
				   City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
				   ProtoPlayer.SpendGoldAutoBuyFood.Builder builder = ProtoPlayer.SpendGoldAutoBuyFood.newBuilder();
				   ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				   cmd.setCmd(ProtoBasis.eCommand.SET_SPEND_GOLD_AUTO_BUY_FOOD);
				   builder.setCmd(cmd);
				   if (gmCityInfo.mIsEnabledGoldAutoSupply)
					   willSpendGold = false;
				   else
					   willSpendGold = true;
				   builder.setWillSpendGold(willSpendGold);
				   builder.setCityId(gmCityInfo.mCityId);
				   
				   NetBusiness.spendGoldAutoBuyFood(builder.build());
				   showNetDialog(getString(R.string.dataRequesting));
			    }
		   }
	   });
	}
	
		
	/**
	 * Called once a second through mMsgHandle. It recomputes the remaining seconds like
	 * initViewContent, but rewrites the text only when under one day, using integer division. For
	 * 90000 s, 90000/86400 = 1, so the day count set at start stays on screen.
	 */
	private void updateTimeview() {
		GmDelayEvent.GmAutoSupplyTime gmAutoSupplyTime = new GmDelayEvent.GmAutoSupplyTime();
		if(mType==4){
			GmUnionTimerQueue unionqueue = GmCenter.instance().getUnionTimerQueue();
			unionqueue.getUnionAutoSupplyTime(gmAutoSupplyTime);
		}else{
			GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
			timerQueue.getAutoSupplyTime(gmAutoSupplyTime);
		}

		String autoSupplyTimeTips;
		if (gmAutoSupplyTime.mEventStatus  == 212) {
			long startTime=gmAutoSupplyTime.mStartTime;
			long curTime=System.nanoTime()/1000000000L;
			long goTime=curTime-startTime;
			int remainTime=(int)(gmAutoSupplyTime.mDuration-goTime);
			// A timer past its duration shows as zero, never as a negative time.
			if (remainTime <= 0){
				remainTime = 0;
			}
			if(remainTime/86400<1){
				autoSupplyTimeTips = GmTools.formatTime(remainTime);
				mCurAutoSupplyTime.setText(autoSupplyTimeTips);
			}
			mLLautoSupplyUseGold.setVisibility(View.VISIBLE);
		}else{
			autoSupplyTimeTips="0";
			mCurAutoSupplyTime.setText(autoSupplyTimeTips);
			mLLautoSupplyUseGold.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Used for both a missing selection and too little gold. The positive button opens the charge
	 * screen, and the negative button only closes the dialog.
	 */
	public void showSetFailTip(String text){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(R.drawable.icon);
		alertDialog.setTitle(R.string.tips);
		alertDialog.setMessage(text);
		alertDialog.setPositiveButton(R.string.chargeTitle, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {
            	 Intent intent=new Intent();
     			 intent.setClass(AutoSupplyActivity.this, ChargeActivity.class);
     			 startActivityForResult(intent, 0);
            }  
		});  
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            }  
		}); 
		alertDialog.show();
	}
	
	/**
	 * Only the positive button sends the request, using the selectSchemeId current at that moment.
	 * Union mode sends the union id as the city id; city mode sends the city id.
	 */
	public void showSetAffirmTip(String text){
		AlertDialog.Builder setAffirm = new AlertDialog.Builder(this);
		setAffirm.setIcon(R.drawable.icon);
		setAffirm.setTitle(R.string.tips);
		setAffirm.setMessage(text);
		setAffirm.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            	if(4==mType){
            		Union.GmUnion gmUnion=GmCenter.instance().getUnionInfo();
            		ProtoPlayer.SelectPurchaseScheme.Builder builder = ProtoPlayer.SelectPurchaseScheme.newBuilder();
        			ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        			cmd.setCmd(ProtoBasis.eCommand.AL_SELECT_AUTO_BUY_FOOD_SCHEME);
        			builder.setCmd(cmd);
        			builder.setSelectedSchemeId(selectSchemeId);
        			builder.setCityId(gmUnion.mId);
        			NetBusiness.SelectPurchaseScheme(builder.build());
            		// The progress dialog stays until cancelNetDialog runs in a response handler.
            		showNetDialog(getString(R.string.dataRequesting));
            		
            	}else{
            		City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
            		ProtoPlayer.SelectPurchaseScheme.Builder builder = ProtoPlayer.SelectPurchaseScheme.newBuilder();
        			ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
        			cmd.setCmd(ProtoBasis.eCommand.SELECT_AUTO_BUY_FOOD_SCHEME);
        			builder.setCmd(cmd);
        			builder.setSelectedSchemeId(selectSchemeId);
        			builder.setCityId(gmCityInfo.mCityId);
        			NetBusiness.SelectPurchaseScheme(builder.build());
        			
            		showNetDialog(getString(R.string.dataRequesting));
            		
            	}
            }  
		});  
		setAffirm.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            }  
		}); 
		setAffirm.show(); 
	}
	
	/**
	 * Makes the boxes act as single choice. The clicked box sets selectSchemeId to its id if now
	 * checked, or to -1 if unchecked, and every other box is unchecked.
	 */
	public class CbClick implements View.OnClickListener{
		public void onClick(View v) {
			int checkBoxId=v.getId();
			
			for(int i=0;i<checkBoxsList.size();i++){
				CheckBox cbitem=checkBoxsList.get(i);
				if (checkBoxId==cbitem.getId()) {
					if(cbitem.isChecked())
					{
						selectSchemeId = checkBoxId;
					}
					else
					{
						selectSchemeId = -1;
					}
				} else {
					cbitem.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Checks the selection and the gold at click time. With no scheme it shows the select-a-scheme
	 * tip. If gold is less than the price (e.g. 50 against 80), it shows the lack-of-gold tip with
	 * a charge button. Otherwise it asks for confirmation with the price filled in.
	 */
	public class ConfirmClick implements View.OnClickListener{
		public void onClick(View v) {
			int haveGold=0;
			if(4==mType){
	    	   Union.GmUnionResource gor = new Union.GmUnionResource();
	   		   Union.GmUnionResourceInfo gmUnionResource=GmCenter.instance().getUnionResourceInfo();
	   		   gmUnionResource.getUnionResource(gor);
	   		   haveGold=(int)gor.mGold; 
	       }else{
	    	    TaskManager taskManager = GmCenter.instance().getTaskManager();
	    		GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
	    		ConsumeRes haveConsumeRes = new ConsumeRes();
	    		generateRes.getGeneratedRes(haveConsumeRes);
	    		haveGold = (int)haveConsumeRes.mGold;
	       }
			if(	selectSchemeId != -1 )
			{
				AutoSupplySchemes.ItemScheme scheme = ConfigRes.instance().getAutoSupplySchemes(false).getScheme(selectSchemeId);
				// The price is stored in the field so the success handler can deduct the same
				// amount without reading config again.
				mConsumeGold = scheme.mScGold;
				if(haveGold<mConsumeGold)
				{
					showSetFailTip(getString(R.string.accountLackTip));
				}
				else
				{
					String autoSupplySetAffirmTip;
					if(4==mType){
						autoSupplySetAffirmTip = getString(R.string.unionAutoSupplySetAffirmTip);
					}else{
						autoSupplySetAffirmTip = getString(R.string.autoSupplySetAffirmTip);
					}
					// The tip string is expected to hold one format slot for the integer gold
					// price.
					autoSupplySetAffirmTip = String.format(autoSupplySetAffirmTip, mConsumeGold);
					showSetAffirmTip(autoSupplySetAffirmTip);
				}
			}
			else
			{
				showSetFailTip(getString(R.string.selectAutoSupplySetSchemeTip));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removing pending messages with what 4 stops a queued timer tick from calling
		// updateTimeview after the activity is gone.
		NetBusiness.RemoveSocketListener(this);
		task.cancelTask("autosupply");
		mMsgHandle.removeMessages(4);
		super.onDestroy();
	}

	/**
	 * 按键事件 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same cleanup as the close button and still passes the event to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			task.cancelTask("autosupply");
			
			AutoSupplyActivity.this.setResult(RESULT_CANCELED, null);
			AutoSupplyActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * The timer's thread calls this hook. It only posts message 4, so the view work runs on the
	 * looper that mMsgHandle was created on.
	 */
	public void timerCall() {
		Message msg=mMsgHandle.obtainMessage();
		msg.what=4;
		mMsgHandle.sendMessage(msg);
	}

	/**
	 * Created as a field during activity construction, so it is bound to the main thread's looper.
	 * Only message 4 does anything.
	 */
	public class MsgHandle extends Handler{
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 4:{
				//到时间，刷新补给剩余时间
				updateTimeview();
			}
			break;
		default:
			break;
			}
		}
	}
	/**
	 * Handles the city scheme answer. On OK, it subtracts mConsumeGold from the generated-resource
	 * task, writes a new timer record (start now, duration mScTime, status 212) to the city queue,
	 * stops the listener and the timer, and finishes with RESULT_OK. A null answer only dismisses
	 * the progress dialog; an error shows its code and returns false.
	 */
	public boolean selectAutoSupplyResp(ProtoBasis.CommonAnswer msg){
		cancelNetDialog();
    		if(null!=msg && ProtoBasis.eErrorCode.OK ==msg.getErrCode()){
    				GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
    		    	ConsumeRes consumeRes = new ConsumeRes();
    				consumeRes.mGold = mConsumeGold;
    				generateRes.reduceGeneratedRes(consumeRes);
    			
    				AutoSupplySchemes.ItemScheme scheme = ConfigRes.instance().getAutoSupplySchemes(false).getScheme(selectSchemeId);
    				
    				GmDelayEvent.GmAutoSupplyTime gmAutoSupplyTime = new GmDelayEvent.GmAutoSupplyTime();
    				// The start uses the same nanoTime-seconds base that the countdown code
    				// subtracts from.
    				gmAutoSupplyTime.mStartTime = System.nanoTime() / 1000000000L;
    				gmAutoSupplyTime.mDuration =  scheme.mScTime;
    				gmAutoSupplyTime.mEventStatus = 212;
    				GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
    				timerQueue.modifyAutoSupplyTime(gmAutoSupplyTime);
    				
    				NetBusiness.RemoveSocketListener(this);
    				task.cancelTask("autosupply");
    				
    				AutoSupplyActivity.this.setResult(RESULT_OK);
    				AutoSupplyActivity.this.finish();
    		}
    		else{
    			if(null!=msg) showErrorDialog(msg.getErrCode().getNumber());
    			return false;
    		}
    		
    	return true;
	}
	/**
	 * On OK the stored city flag is flipped, matching the willSpendGold that was sent. Either way
	 * the checkbox is then reset from the stored flag, which undoes the click's visual toggle
	 * after an error or a null answer.
	 */
	public boolean spendGoldAutoBuyFoodResp(ProtoBasis.CommonAnswer msg){
		cancelNetDialog();
		if(null!=msg && ProtoBasis.eErrorCode.OK == msg.getErrCode()){
			City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
			boolean spendGoldEnable = gmCityInfo.mIsEnabledGoldAutoSupply;
			spendGoldEnable = !spendGoldEnable;
			gmCityInfo.mIsEnabledGoldAutoSupply = spendGoldEnable;
		}else{
			if(null!=msg) showErrorDialog(msg.getErrCode().getNumber());
		}
		City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
		boolean spendGoldEnable = gmCityInfo.mIsEnabledGoldAutoSupply;
		mCBspendGoldBuyFood.setChecked(spendGoldEnable);
		return true;
	}
	
	/**
	 * The union form of selectAutoSupplyResp. It deducts mConsumeGold from the union resources and
	 * writes the timer record to the union queue, then does the same cleanup and RESULT_OK finish.
	 */
	public boolean unionSelectAutoSupplyResp(ProtoBasis.CommonAnswer msg){
		cancelNetDialog();
		if(null!=msg && ProtoBasis.eErrorCode.OK ==msg.getErrCode()){
			Union.GmUnionResourceInfo gmUnionResourceInfo=GmCenter.instance().getUnionResourceInfo();
			ConsumeRes consumeRes = new ConsumeRes();
			consumeRes.setGold(mConsumeGold);
			gmUnionResourceInfo.reduce(consumeRes);
				
			AutoSupplySchemes.ItemScheme scheme = ConfigRes.instance().getAutoSupplySchemes(false).getScheme(selectSchemeId);
			GmDelayEvent.GmAutoSupplyTime gmAutoSupplyTime = new GmDelayEvent.GmAutoSupplyTime();
			gmAutoSupplyTime.mStartTime = System.nanoTime() / 1000000000L;
			gmAutoSupplyTime.mDuration =  scheme.mScTime;
			gmAutoSupplyTime.mEventStatus = 212;
			
			GmUnionTimerQueue unionqueue = GmCenter.instance().getUnionTimerQueue();
			unionqueue.modifyUnionAutoSupplyTime(gmAutoSupplyTime);
			
			NetBusiness.RemoveSocketListener(this);
			task.cancelTask("autosupply");
			
			AutoSupplyActivity.this.setResult(RESULT_OK);
			AutoSupplyActivity.this.finish();
		}
		else{
				if(null!=msg) showErrorDialog(msg.getErrCode().getNumber());
				return false;
			}
		return true;
	}
	
	/**
	 * The union form of spendGoldAutoBuyFoodResp. It flips the union flag only on OK and always
	 * resyncs the checkbox from it.
	 */
	public boolean unionSpendGoldAutoBuyFoodResp(ProtoBasis.CommonAnswer msg){
		cancelNetDialog();
		Union.GmUnion gmUnion=GmCenter.instance().getUnionInfo();
		if(null!=msg && ProtoBasis.eErrorCode.OK == msg.getErrCode()){
			boolean spendGoldEnable = gmUnion.mIsEnabledGoldAutoSupply;
			spendGoldEnable = !spendGoldEnable;
			gmUnion.mIsEnabledGoldAutoSupply = spendGoldEnable;
		}else{
			if(null!=msg) showErrorDialog(msg.getErrCode().getNumber());
		}
		mCBspendGoldBuyFood.setChecked(gmUnion.mIsEnabledGoldAutoSupply);
		return true;
	}

	/**
	 * Routes socket events by what and by the request code in arg1. Codes 102 and 103 are the city
	 * requests; 2047 and 2048 are the union requests. Any other event or code returns false.
	 */
	public boolean socketHandleMsg(Message msg) {
		switch(msg.what)
  		{
  			case 61441:
  				// A send event counts as a failure only when arg2 is nonzero and the code belongs
  				// to this screen.
  				if(msg.arg2!=0)
  				{
  					if(102==msg.arg1 || 103==msg.arg1
  							|| 2047==msg.arg1||2048==msg.arg1){
  						return netSendFail();
  					}
  				}
  				break;
  			case 61446:
  				if(102==msg.arg1 || 103==msg.arg1
						|| 2047==msg.arg1||2048==msg.arg1){
  					return netTimeout();
				}
  				break;
  			// Answers are cast to CommonAnswer and passed on, and each handler copes with a null
  			// answer.
  			case 61442:
  			{
  				if(102==msg.arg1){
  					return selectAutoSupplyResp((ProtoBasis.CommonAnswer) (msg.obj));
  				}else if(103==msg.arg1){
  					return spendGoldAutoBuyFoodResp((ProtoBasis.CommonAnswer) (msg.obj));
  				}else if(2047==msg.arg1){
  					return unionSelectAutoSupplyResp((ProtoBasis.CommonAnswer) (msg.obj));
				}else if(2048==msg.arg1){
					return unionSpendGoldAutoBuyFoodResp((ProtoBasis.CommonAnswer) (msg.obj));
				}
  			}
  			break;

  		}
		return false;
	}

}
