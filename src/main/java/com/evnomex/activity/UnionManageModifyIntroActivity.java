/*
 * Edits the union's introduction text. The edit box is pre-filled from the shared union info, and
 * on confirm the trimmed text is kept in a field and sent to the server. When the answer is OK,
 * that kept text is written into the shared union info and the activity finishes with RESULT_OK.
 * An error code shows an error dialog and leaves the screen open. A dismissal push, Back or the
 * close button ends the screen with RESULT_CANCELED.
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
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;

public class UnionManageModifyIntroActivity extends CommonActivity implements SocketMsgListener {
		
	private GmCenter gmCenter = GmCenter.instance();
	private Button btn_confirmModify = null;
	private EditText et_input = null;
	/**
	 * Holds the trimmed text of the last request. modifyIntroResp copies it into the union info,
	 * so it must be set before the request is sent.
	 */
	private String unionIntro = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        if (!GmGlobal.isGameStart) {
        	finish();
        } else {   
        	setContentView(R.layout.layout_unionmanagemodify); 	
        	
        	Button btnHelp = (Button) findViewById(R.id.btn_help);
    		btnHelp.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent();
    				intent.setClass(UnionManageModifyIntroActivity.this, HelpDocumentActivity.class);
    				startActivityForResult(intent, 0);
    			}
    		});
    		
    		Button btnClose = (Button) findViewById(R.id.btn_close);
    		btnClose.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				setResult(RESULT_CANCELED, null);
    				NetBusiness.RemoveSocketListener(UnionManageModifyIntroActivity.this);
    				UnionManageModifyIntroActivity.this.finish();
    			}
    		});
    		
        	initViewContent();
        	//打开网络监听
    		NetBusiness.PutSokcetListener(this);
        }
    }
	
	public String int2String(int intValue){
		String strNum = Integer.toString(intValue);
		return strNum;
	}
	
	public void initViewContent(){
		//大标题
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(R.string.mngUnionIntro);      //修改联盟介绍
		
		//描述信息1
		TextView tv_describe1 = (TextView)findViewById(R.id.tv_describe1);
		tv_describe1.setText(R.string.introDescTop);
		
		//描述信息2
		TextView tv_describe2 = (TextView)findViewById(R.id.tv_describe2);
		tv_describe2.setText(R.string.introDescBottom);
		
		//需要修改的介绍信息
		et_input = (EditText)findViewById(R.id.et_input);
		Union.GmUnion gmUnion = gmCenter.getUnionInfo();
		// A null intro leaves the edit box at its layout default.
		if (gmUnion.mIntro != null)
		    et_input.setText(gmUnion.mIntro);
		
		//确定修改按钮
		btn_confirmModify = (Button)findViewById(R.id.btn_confirmModify);
		confirmModifyClick confirmModifyListener = new confirmModifyClick();
		btn_confirmModify.setOnClickListener(confirmModifyListener);
		
	}
	
	public class confirmModifyClick implements View.OnClickListener{
		public void onClick(View v){
			unionIntro = et_input.getText().toString().trim();
			// Text that is empty or only whitespace gets a toast, and no request is sent.
			if(unionIntro.length() <= 0){
				Toast.makeText(UnionManageModifyIntroActivity.this, 
						getString(R.string.plsInputUnionIntroContent), Toast.LENGTH_SHORT).show();

			}
			else{
				//请求修改联盟宣言
				NetBusiness.modifyIntro(unionIntro);
				showNetDialog(getString(R.string.dataRequesting));
			}
	} 
}
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);		
	}	
	
	// 61441: send failure, 61442: server message, 61446: request timeout
	@Override
	public boolean socketHandleMsg(Message msg) {
		
		switch(msg.what) {
		case 61441:{
			// A send failure is acted on only when arg2 is non-zero and the message is for the
			// intro request (2034).
			if (msg.arg2 != 0)
			{
				switch(msg.arg1) {
				case 2034:
					return netSendFail();				
				}
			}
			break;
		}
		case 61442:
			switch(msg.arg1) {
					case 2034:{
						modifyIntroResp((ProtoBasis.CommonAnswer)msg.obj);
						return true;
					}
					case 2501:{
						onPushAppointDismiss((ProtoAlliance.PushPersonnelChange)msg.obj, msg.arg2);
						break;
					}			
			}
			// A personnel-change push, like any unmatched server message, also reaches
			// unionActivityExit after it has been handled.
			unionActivityExit(msg);
			break;
		case 61446:
			switch(msg.arg1){
			case 2034:
				return netTimeout();
			   }
			   break;
		}
		return false;
	}

	//任命解职通知
	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer, int error) {
		if (answer != null && error == 0 && 
			answer.getChange() == ProtoBasis.ePersonnelChange.PC_DISMISS) 
		{
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_CANCELED, null);
			finish();
		}
	}
	
	//修改联盟宣言返回消息
	private boolean modifyIntroResp(ProtoBasis.CommonAnswer answer){	
		cancelNetDialog();
		// On OK, the local union info is updated only after the server has confirmed, so a
		// rejected edit leaves the old intro in place.
		if (answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{		
			Union.GmUnion gmUnion = gmCenter.getUnionInfo();
			gmUnion.mIntro = unionIntro;
			
			setResult(RESULT_OK, null);
			NetBusiness.RemoveSocketListener(this);
			finish();		
			return true;
		} else if (answer != null) {
			showErrorDialog(answer.getErrCode().getNumber());			
		}	
		return false;
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before the base class runs, so no socket message reaches this
		// activity once it is being destroyed.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	 if(keyCode == KeyEvent.KEYCODE_BACK){
		 NetBusiness.RemoveSocketListener(this);
		 setResult(RESULT_CANCELED, null);
		 this.finish();
	 }
	 return super.onKeyDown(keyCode, event);
	} 
	
	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
}
