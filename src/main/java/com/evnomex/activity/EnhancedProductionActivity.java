/*
 * Android screen that lists production-boost schemes from the config, checks the player's gold
 * held by the "generateres" task, and sends the chosen scheme to the server. onCreate reads the
 * resource type and gold, then initViewContent builds one row per scheme. Each row's confirm
 * button carries its scheme id as its view id, so confirmClick can store the matching scheme in
 * the enhanceScheme field and call enhanceRequest. socketHandleMsg routes replies with arg1 76 to
 * EnhanceProductionAnswerHandle, which deducts the gold, queues a timed boost, requests a data
 * sync and closes the screen. The socket listener is added at the end of onCreate and removed on
 * close, back, success and destroy.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.EnhanceProduction;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.platform.ChargeActivity;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;

public class EnhancedProductionActivity extends CommonActivity implements SocketMsgListener{

	private String buildingIDKey ="buildingID";
	private TextView accountResidue;
	/**
	 * Kept as a float from the task's mGold and read again before each request, so the
	 * affordability check uses current gold rather than the value from when the screen opened.
	 */
	private float accountGold;
	/**
	 * Set to the scheme's cost when a request is sent, but deducted locally only after the server
	 * answers OK; it stays 0 until a request is made.
	 */
	private int enhanceConsumeRMB =0;
	private GmCenter gmCenter = GmCenter.instance();
	/**
	 * Written by confirmClick before it calls enhanceRequest, and read by both enhanceRequest and
	 * the answer handler, so that call order must hold.
	 */
	private EnhanceProduction.EnhanceScheme enhanceScheme; //提升生产方案
	/**
	 * Taken from the "restype" intent extra, defaulting to 0; enhanceRequest only maps 2 through 5
	 * to a resource type.
	 */
	private int  resType =0;
	GmTimerQueue queue = GmCenter.instance().getGmTimerQueue();
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// When the game has not started, the screen closes before any views are built or a socket
		// listener is registered.
		if( false == GmGlobal.isGameStart){
			finish();
		} else { 
			setContentView(R.layout.layout_enhanceproduction);
			
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(EnhancedProductionActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			
			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 去除socket监听
					NetBusiness.RemoveSocketListener(EnhancedProductionActivity.this);
					setResult(RESULT_CANCELED, null);
					finish();
				}
			});
			
			resType = getIntent().getIntExtra("restype", 0);
			GenerateRes generateRes = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
			ConsumeRes haveConsumeRes = new ConsumeRes();
			// getGeneratedRes fills the ConsumeRes passed to it, and the gold is read back from
			// its mGold.
			generateRes.getGeneratedRes(haveConsumeRes);
			this.accountGold = haveConsumeRes.mGold;
			initViewContent();
			// The listener is registered last, after the views exist, so replies can update a
			// fully built screen.
			NetBusiness.PutSokcetListener(this);			
		}
	}

	public String int2String(int intValue){
		
		return Integer.toString(intValue);
		
	}
	//初始化界面内容
	public void initViewContent(){
		accountResidue = (TextView) findViewById(R.id.accountResiduecoin);
        // The cast truncates the float, so 12.7 gold displays as "12".
        accountResidue.setText(int2String((int)accountGold));
        
		//分配一个buyGold对象作为一个button的监听事件 
        Button btn_charge = (Button) findViewById(R.id.btn_charge);
        btn_charge.setOnClickListener(new BuyGold());
        
        //动态创建升级方案
        LinearLayout enhanceBox=(LinearLayout)findViewById(R.id.enhanceItems);
        EnhanceProduction enhanceProduction = ConfigRes.instance().getEnhanceProduction(false);
        ArrayList<EnhanceProduction.EnhanceScheme> schemesList = enhanceProduction.mSchemesList;
        EnhanceProduction.EnhanceScheme enhanceScheme;
        View enhanceItem;
        for(int i=0; i < schemesList.size(); i++){
        	enhanceScheme = schemesList.get(i);
        	
        	// Each scheme gets its own inflated row, which is appended to enhanceBox, so rows
        	// appear in list order.
        	enhanceItem = getLayoutInflater().inflate(R.layout.enhance_item,null);
        	TextView EnhanceSchemeGold = (TextView)enhanceItem.findViewById(R.id.EnhanceSchemeGold);
        	EnhanceSchemeGold.setText(int2String(enhanceScheme.mScGold));
        	TextView EnhanceSchemeDesc = (TextView)enhanceItem.findViewById(R.id.EnhanceSchemeDesc);
        	EnhanceSchemeDesc.setText(enhanceScheme.mScDesc);
        	
        	Button confirmBtn=(Button)enhanceItem.findViewById(R.id.btn_enhanceConfirm);
        	int SchemeId = enhanceScheme.mId;
        	// The scheme id replaces the button's layout id so that confirmClick can recover it
        	// with v.getId(); this relies on each scheme having a distinct id.
        	confirmBtn.setId(SchemeId);
        	confirmClick confirmListener = new confirmClick();
        	confirmBtn.setOnClickListener(confirmListener);
        	
        	enhanceBox.addView(enhanceItem);
        }
		
	}
	//提升生产请求
	public void enhanceRequest(int SchemeId){
		// The cost is recorded now so the answer handler can deduct exactly what was requested.
		enhanceConsumeRMB = enhanceScheme.mScGold;
		
		//判断玩家金币是否足够
		GenerateRes generateRes = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);
		this.accountGold = haveConsumeRes.mGold;
		// Equal gold is enough: with 50 gold and a cost of 50 the request is sent.
		if(this.accountGold < enhanceScheme.mScGold){
			showGoldNotEnough(getString(R.string.accountLackTip));
		} else{
			ProtoPlayer.SelectPurchaseScheme.Builder SelectScheme=ProtoPlayer.SelectPurchaseScheme.newBuilder();
			ProtoBasis.Instruction.Builder instruction=ProtoBasis.Instruction.newBuilder();
			instruction.setCmd(ProtoBasis.eCommand.SELECT_ADD_YIELD_SCHEME);
			SelectScheme.setCmd(instruction);
            //设置生产资源类型 
			switch(this.resType){
				case 2:
					SelectScheme.setResType(ProtoBasis.eResType.WOOD); 
					break;
				case 3:
					SelectScheme.setResType(ProtoBasis.eResType.STONE);
					break;
				case 4:
					SelectScheme.setResType(ProtoBasis.eResType.FOOD);
					break;
				case 5:
					SelectScheme.setResType(ProtoBasis.eResType.IRON);
					break;
			}
			
			SelectScheme.setSelectedSchemeId(SchemeId);// 将选择的提升方案传递给服务器
			long cityId =  GmCenter.instance().getGmCityInfo().mCityId;
			SelectScheme.setCityId(cityId);
			NetBusiness.SelectPurchaseScheme(SelectScheme.build());
			
			// The waiting dialog stays up until EnhanceProductionAnswerHandle calls
			// cancelNetDialog.
			showNetDialog(getString(R.string.Requesting));
		}
	}
	
	//提示金币不够提示框
	public void showGoldNotEnough(String text){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);//利用AlertDialog
        alertDialog.setIcon(R.drawable.icon);
        alertDialog.setTitle(R.string.tips);//titile
        alertDialog.setMessage(text);
        // The positive button opens the charge screen, while the negative button only dismisses
        // the dialog.
        alertDialog.setPositiveButton(R.string.chargeTitle,new DialogInterface.OnClickListener(){
             public void onClick(DialogInterface dialog, int which) {
            	Intent intent = new Intent();
     		    intent.setClass(EnhancedProductionActivity.this, ChargeActivity.class);
     		    startActivityForResult(intent,0);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener(){
             public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
	}

    @Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
    
	@Override
	protected void onDestroy() {
		// Removed here as well, because the screen can end without going through the close button,
		// the back key or a successful answer.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key removes the listener and finishes with RESULT_CANCELED, and the event is
        // still passed on to super.
        if(keyCode==KeyEvent.KEYCODE_BACK){ 
        	// 去除socket监听
			NetBusiness.RemoveSocketListener(EnhancedProductionActivity.this);
        	setResult(RESULT_CANCELED, null);
        	finish();
        }
        return super.onKeyDown(keyCode, event);   
    }
	//充值按钮监听
	public class BuyGold implements View.OnClickListener{
		public void onClick(View v){
			Intent intent = new Intent();
		    intent.setClass(EnhancedProductionActivity.this, ChargeActivity.class);
		    startActivityForResult(intent,0);
		}
	}
	
	//确认按钮监听
	public class confirmClick implements View.OnClickListener{
        public void onClick(View v){
        	//确定提升方案 
        	int SchemeId = v.getId();
        	// The scheme is looked up again from the config by the id stored on the button and
        	// kept in the field for the request and its answer.
        	enhanceScheme = ConfigRes.instance().getEnhanceProduction(false).getEnhanceScheme(SchemeId);
        	enhanceRequest(SchemeId);
        }
	}  
	
	public boolean EnhanceProductionAnswerHandle(ProtoBasis.CommonAnswer commonAnswer){
		 // The waiting dialog is cancelled first, whatever the outcome; a null answer does nothing
		 // more and still returns true.
		 cancelNetDialog();
		 if (commonAnswer != null)
		 {
			 if(ProtoBasis.eErrorCode.OK== commonAnswer.getErrCode()){		
				 // 去除socket监听
				 NetBusiness.RemoveSocketListener(EnhancedProductionActivity.this);
				 // 减去提升生产需要的金币
				 GenerateRes generateRes = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
				 ConsumeRes consumeRes=new ConsumeRes();
				 consumeRes.mGold=enhanceConsumeRMB;
				 // Gold is deducted only after the server accepts, using the cost saved in
				 // enhanceRequest.
				 generateRes.reduceGeneratedRes(consumeRes);
				 // 开启定时器
				 GmDelayEvent.GmResEnhanceTime enhanceTime = new GmDelayEvent.GmResEnhanceTime();
				 enhanceTime.mResType = resType;
				 enhanceTime.mAddyield = enhanceScheme.mAddEffect;
				 // nanoTime divided by 1000000 gives milliseconds on a monotonic clock, not
				 // wall-clock time.
				 enhanceTime.mStartTime = ((long)System.nanoTime())/1000000;
				 // mScTime is multiplied into milliseconds, so a scheme time of 600 gives a
				 // duration of 600000.
				 enhanceTime.mDuration = enhanceScheme.mScTime*1000L;
				 enhanceTime.mEventStatus = 183;
				 // The boost event is stored in the timer queue under this resource type.
				 gmCenter.getGmTimerQueue().modifyResEnhanceTimeByType(resType,enhanceTime);				 
				 // 同步数据耗费信息
				 City.GmCityInfo city = GmCenter.instance().getGmCityInfo();
				 ProtoPlayer.VarDatPackReq.Builder reqPackBuilder = ProtoPlayer.VarDatPackReq.newBuilder();
				 ProtoBasis.Instruction.Builder instrBuilder = ProtoBasis.Instruction.newBuilder();
				 instrBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);
				 reqPackBuilder.setCityId(city.mCityId);
				 reqPackBuilder.setCmd(instrBuilder);
				 reqPackBuilder.setSyncCorps(true);
				 reqPackBuilder.setSyncPlayerLevel(true);
				 reqPackBuilder.setSyncProd(true);
				 reqPackBuilder.setSyncRes(true);
				 reqPackBuilder.setSyncReputation(true);
				 // The sync request asks the server to refresh corps, player level, production,
				 // resources and reputation for the current city.
				 NetBusiness.getVarData(reqPackBuilder.build(),82);	
				 
				 setResult(RESULT_OK);
				 finish();
			 }
			 else
			 {
				 // On an error, the numeric code is shown and the screen stays open with its
				 // listener still registered, so another scheme can be tried.
				 showErrorDialog(commonAnswer.getErrCode().getNumber());
				 
			 }
		 }
		return true;
	}



	
	@Override
	public boolean socketHandleMsg(Message msg) {
		// Each case acts only when arg1 is 76 and returns true when it handles the message;
		// anything else falls through to false.
		switch(msg.what){
		case 61441:
			// This case goes to netSendFail only when arg2 is also nonzero.
			if( msg.arg2 != 0 && 76 == msg.arg1 )
				return netSendFail();
			break;	
		case 61442:	
			if(76 == msg.arg1){
				EnhanceProductionAnswerHandle((ProtoBasis.CommonAnswer)msg.obj);
				return true;
			}	
			break;
		case 61446:
			if(76 == msg.arg1 )
				return netTimeout();
			break;	
		}
		
		return false;
	}

}
