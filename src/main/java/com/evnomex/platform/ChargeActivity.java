/*
 * Recharge screen: it shows the player's gold and, on request, registers an order with an HTTP
 * notify endpoint on a background thread, then starts the SDK payment once the server accepts it.
 * HttpThread, the timer and the payment listener all report through postMessage to MsgHandle,
 * which acts on the main thread. On success it calls pay; on failure or timeout it shows a dialog.
 * A repeating "SendOrderTimer" task counts ticks in timerCall and posts a timeout after 40, and
 * each order outcome cancels it. While open, the activity also listens on the game socket and
 * refreshes the gold display when a variable-sync answer arrives.
 */
package com.evnomex.platform;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.common.PaymentTO;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.PaymentListener;
import com.vellalin.mg.Vellalin;
import com.vellalin.utils.Util;
import com.evnomex.activity.CommonActivity;
import com.evnomex.activity.HelpDocumentActivity;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.net.NetBusiness;
import com.evnomex.model.Resource;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChargeActivity extends CommonActivity implements 
ICommonTimerCall,SocketMsgListener{
	/**
	 * SendOrderInfo reads this at each call; it is public static and not final, so other code can
	 * assign it.
	 */
	public static String  CHARGE_NOTIFY_URL = "";
	
	/**
	 * Message.what codes for MsgHandle, shared by HttpThread, timerCall and the payment listener,
	 * so each value must stay distinct.
	 */
	public static final int SEND_ORDER_SUCCESS = 1;
	public static final int SEND_ORDER_FAIL = 2;
	public static final int SEND_ORDER_TIMEOUT = 3;
	public static final int PAYMENT_SUCCESS = 8;
	/**
	 * Values of ErrorCode in the order reply; HttpThread treats only ERROR_CODE_SUCCESS as
	 * success, so any other number counts as failure.
	 */
	public static final int ERROR_CODE_FAIL 	= 0;
	public static final int ERROR_CODE_SUCCESS  = 1;

	
	
	private TextView mCharge_credit = null;
	
	/**
	 * Built during construction on the main thread, so the no-argument Handler binds to the main
	 * looper and handleMessage runs there even when HttpThread posts.
	 */
	private MsgHandle		mMsgHandle = new MsgHandle();
	
	
	private TaskManager task= GmCenter.instance().getTaskManager();//定时器
	/**
	 * Tick count for the order timeout; each click zeroes it, and so does a fired timeout.
	 */
	private int mSendTimer		= 0;
	
	private int 			mSchemeID  =1;
	private int 			mSchemePrice = 0;
	private String 			mSchemeDesc = "";

	private String		mGetTokenResponse = "";
	/**
	 * Order serial: a random UUID with its four hyphens removed, leaving 32 hex characters. pay()
	 * sends it as eif, so the HTTP order and the SDK payment carry the same serial.
	 */
	private String 		mUUID = "";
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			

		
		super.onCreate(savedInstanceState);

		// Closes before inflating the layout when no game is running; the return also skips the
		// socket registration at the end.
		if (GmGlobal.isGameStart == false) {
			finish();
			return;
		} 
		setContentView(R.layout.layout_recharge);
		
		Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ChargeActivity.this,HelpDocumentActivity.class);
				startActivityForResult(intent, 0);
				
			}
		});
		
		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Unregisters before finishing; onDestroy unregisters again, covering closes that
				// do not go through this button.
				NetBusiness.RemoveSocketListener(ChargeActivity.this);
				ChargeActivity.this.setResult(0, null);
				finish();
				
			}
		});
		
		//=====================================================================
		GenerateRes generateRes = (GenerateRes)(GmCenter.instance().getTaskManager().
				getTask("generateres"));
		// The generateres task fills a fresh ConsumeRes with current totals, and mGold is cast to
		// int for display.
		ConsumeRes hgc = new ConsumeRes();
		generateRes.getGeneratedRes(hgc);
		mCharge_credit = (TextView)findViewById(R.id.charge_credit);
		mCharge_credit.setText(Integer.toString((int)hgc.mGold));
		
		Button btnRechargeNow = (Button) findViewById(R.id.btn_reCharge);
		ReChargeNowClick btnReChargeNowClick = new ReChargeNowClick();
		btnRechargeNow.setOnClickListener(btnReChargeNowClick);
		// From here on, socketHandleMsg receives game-socket messages, which keeps the gold
		// display current.
		NetBusiness.PutSokcetListener(this);


 }

	private class ReChargeNowClick implements View.OnClickListener
	{
		public void onClick(View v) {
			
			
			// A new serial per click, so a retry after failure or timeout sends a different order
			// number.
			mUUID = UUID.randomUUID().toString();
			mUUID = mUUID.replace("-", "");
			
			// The blocking HTTP call stays off the main thread; its outcome returns only through
			// postMessage.
			Thread httpThread = new HttpThread(mSchemeID,mUUID);
			httpThread.start();

			ChargeActivity.this.showNetDialog(ChargeActivity.this.getString(R.string.buyInfoSending));
		

			// Starts the timeout watch. Zeroing mSendTimer afterwards stops a count left from an
			// earlier order from shortening this one.
			CommonTimerTask timerTask = new CommonTimerTask(ChargeActivity.this);
			task.addTask("SendOrderTimer", timerTask, 1000L, 1000L);
			mSendTimer = 0;
		}
	}
	/**
	 * Starts the SDK payment for the order just confirmed. Account fields come from the SDK's
	 * saved preferences, and both money fields are "0". A completed payment shows the success tip;
	 * the gold itself arrives from the game server (recharge notice and sync).
	 */
	private void pay(){
		
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		PaymentTO mPaymentTO = new PaymentTO();	
		
		mPaymentTO.uid = Util.getValueFromSharedPreferencesSave("mg_prefix_mid", this);
		mPaymentTO.usn = Util.getValueFromSharedPreferencesSave("mg_prefix_username", this);
		mPaymentTO.gid = Util.getValueFromSharedPreferencesSave("mg_prefix_gameid", this);
		// sid matches gmServerID in SendOrderInfo, and eif carries mUUID, tying this payment to
		// the registered order.
		mPaymentTO.sid = Integer.toString(Resource.GAMEWORLD_SERVERID);
		mPaymentTO.eif = mUUID;//serial
		mPaymentTO.nickname = player.mPlayerName;
		mPaymentTO.fixedmoney = "0";
		mPaymentTO.paymoney = "0";
		MGBaseAbstract baseAbstract = MGBaseAbstract.getInstance(Vellalin.class, ChargeActivity.this,
				PLATFORM.APPID, PLATFORM.APPKEY);
		// Only onComplete reports back, posting PAYMENT_SUCCESS so the tip is shown from
		// MsgHandle.
		baseAbstract.mgPayment(this, mPaymentTO, new PaymentListener() {
			 
			
			@Override
			public void onVellalinError(VellalinError error) {
				
			}
			
			@Override
			public void onError(Error error) {
				
			}
			
			@Override
			public void onComplete(Bundle config) {
				postMessage(PAYMENT_SUCCESS, 0, 0, null);
			} 
		});
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();


		// Stops timer ticks and socket callbacks that would otherwise keep reaching this finished
		// activity.
		task.cancelTask("SendOrderTimer"); 
		NetBusiness.RemoveSocketListener(this);

	}
	
	
	
	/**
	 * Rereads gold from the generateres task rather than the packet, only for a non-null packet
	 * with error 0; it returns true either way.
	 */
	protected boolean onVarSynSth(ProtoPlayer.VarDatPackAnswer packet,int error) {
		if ((null != packet) && (error == 0)) {
			GenerateRes generateRes = 
					(GenerateRes)(GmCenter.instance().getTaskManager().getTask("generateres"));
			ConsumeRes hgc = new ConsumeRes();
			generateRes.getGeneratedRes(hgc);
			mCharge_credit.setText(Integer.toString((int)hgc.mGold));
			Log.e("devB", "charge Var Syn Sth net socket -----" + hgc.mGold);
		}
		return true;
	}
	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean result = false;
		switch(msg.what) {
		// Handles only what 61442 with arg1 82, passing arg2 as the error code; any other message
		// returns false.
		case 61442: 
			if( 82 == msg.arg1 ) {
				result = onVarSynSth((ProtoPlayer.VarDatPackAnswer)msg.obj, msg.arg2);
			}
			break;
		}
		return result;
	}
	
	
	/**
	 * Posts the order as a UTF-8 form to CHARGE_NOTIFY_URL and returns ErrorCode from the JSON
	 * reply. Any I/O, HTTP or JSON problem, including a reply without ErrorCode, is thrown to
	 * HttpThread, which turns it into SEND_ORDER_FAIL.
	 */
	public static int SendOrderInfo(int mSchID ,String mSerial) throws Exception
	{

	    // 创建HttpClient实例
	    HttpClient httpclient;
	    HttpPost httpPost; 
	    HttpResponse httpResponse;
	    HttpEntity httpEntity;
	    InputStream is;
	    String   strResult;
	    
	    httpclient = new DefaultHttpClient();
	    // 创建HttpPost对象。
	    httpPost 	= new HttpPost( CHARGE_NOTIFY_URL );
	    
	    List<NameValuePair> params1 = new ArrayList<NameValuePair>();
	    // CooOrderSerial carries the same serial that pay() later sends.
	    params1.add(new BasicNameValuePair("CooOrderSerial", mSerial));
	    params1.add(new BasicNameValuePair("Uin", Resource.PLATFORM_UIN));
	    params1.add(new BasicNameValuePair("GoodsCount", "1"));
	    params1.add(new BasicNameValuePair("OriginalMoney", "0"));
	    params1.add(new BasicNameValuePair("OrderMoney", "0"));
	    params1.add(new BasicNameValuePair("Note", "vellalin recharge"));
	    params1.add(new BasicNameValuePair("PayStatus", "0"));


	    
	    // Player, server and account fields are read from global state at send time.
	    Player.GmPlayer player = GmCenter.instance().getPlayer();
	    
	    params1.add(new BasicNameValuePair("gmPlayer", String.valueOf(player.mPlayerId)));
	    params1.add(new BasicNameValuePair("gmServerID", String.valueOf(Resource.GAMEWORLD_SERVERID)));
	    params1.add(new BasicNameValuePair("gmServerIP", Resource.GAMEWORLD_REMOTEIP));
	    params1.add(new BasicNameValuePair("gmServerPort", String.valueOf(Resource.GAMEWORLD_PORT)));
	    params1.add(new BasicNameValuePair("gmAccountName", Resource.USER_NAME));
	    params1.add(new BasicNameValuePair("gmChannel", CpManager.CHANNEL));
	    params1.add(new BasicNameValuePair("gmPlatform", "Android"));
	      
        httpPost.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
	        
	  	httpResponse = httpclient.execute(httpPost);
		
		httpEntity = httpResponse.getEntity();
		is = httpEntity.getContent();
		
		// Reads the whole body in 4096-byte chunks; the finally closes the stream even if a read
		// throws, and the exception still propagates.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] 	buf 	= new byte[4096];
		int n;
		try {
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		
		
		// The body is decoded as UTF-8 regardless of the response headers; a non-JSON body makes
		// JSONObject throw, as does getInt when ErrorCode is absent or not numeric.
		strResult 		= new String (out.toByteArray(),"UTF-8"); 
		JSONObject jsonObject =new JSONObject(strResult);
		  
		int    mErrorCode  = jsonObject.getInt("ErrorCode");
		
		System.out.println(jsonObject.get("ErrorCode"));
		
		return mErrorCode;	
	
	}
	
	 
	/**
	 * Each order outcome cancels SendOrderTimer and the progress dialog before acting.
	 * PAYMENT_SUCCESS does neither, since the order stage ended before pay() ran.
	 */
	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {		
			if(SEND_ORDER_SUCCESS == msg.what) { 		
				
				task.cancelTask("SendOrderTimer"); 	
				ChargeActivity.this.cancelNetDialog();
				// The SDK payment starts only after the notify server has accepted the order.
				pay();
			
			}else if(SEND_ORDER_FAIL == msg.what) { 		
				task.cancelTask("SendOrderTimer"); 	
				ChargeActivity.this.cancelNetDialog();
				showOperationDialog(getString(R.string.sendOrderFail));
			}
			else if(SEND_ORDER_TIMEOUT == msg.what) { 		
				task.cancelTask("SendOrderTimer"); 	
				ChargeActivity.this.cancelNetDialog();
				showOperationDialog(getString(R.string.nettimeout));
			}
			else if(PAYMENT_SUCCESS == msg.what) { 		
				
				showOperationDialog(getString(R.string.transactionSucess));
				
			} 
		}
	}

	/**
	 * Holds the scheme id and serial captured at click time, so a later click that replaces mUUID
	 * does not alter this order.
	 */
	private class HttpThread extends Thread {
		private int				mSchID 	= 0;
		private String 			mSerial = "";
		
		public HttpThread(int mSchID ,String mSerial) { 
			this.mSchID 	= mSchID;
			this.mSerial  = mSerial;
			
			Log.e("devA", "mSchID -----> " + this.mSchID);
			Log.e("devA", "mSerial -----> " + this.mSerial);
		} 
		@Override
		public void run() {
			int result = 0;
			try {
				result = SendOrderInfo(mSchID,mSerial);
			} catch (Exception e) {
				postMessage(SEND_ORDER_FAIL, 0, 0, null);
				e.printStackTrace();
				return;
			}
			
			// Only ErrorCode 1 succeeds; a reply of {"ErrorCode":0} or {"ErrorCode":2} both post
			// SEND_ORDER_FAIL.
			if(ERROR_CODE_SUCCESS == result) {
				postMessage(SEND_ORDER_SUCCESS, mSchID, 0, mSerial);
			}else{
				postMessage(SEND_ORDER_FAIL, 0, 0, null);	
			}
		
		} 
	}
	/**
	 * Fills a pooled Message and queues it on MsgHandle; callable from background threads because
	 * handling happens on MsgHandle's looper.
	 */
	public void postMessage(int what, int arg1, int arg2, Object obj) {
		Message msg	= mMsgHandle.obtainMessage(); 
		msg.what	= what;
		msg.arg1	= arg1; 
		msg.arg2	= arg2;
		msg.obj		= obj;
		mMsgHandle.sendMessage(msg);
	}
	@Override
	public void timerCall() { 
		// At the 40th tick it posts SEND_ORDER_TIMEOUT and restarts the count. MsgHandle then
		// cancels the task, so the reset matters only if another tick runs first.
		mSendTimer++;
		
		Log.e("devB", "Send Timer -----> " + mSendTimer);
		
		if (mSendTimer >= 40) {
			postMessage(SEND_ORDER_TIMEOUT, 0, 0, null);
			mSendTimer = 0;
		}
	}
}
