/*
 * Screen for a player not yet in a union, offering four actions: open the union list, open union
 * creation, open the union map through MainActivity, or apply to join a union by name. The join
 * action opens a dialog whose send button builds an ApplyToJoin request tagged with ACTIVITY_ID
 * and shows a waiting dialog. The socket callback handles 2023 answers that are null or carry that
 * id; on success it shows a toast and closes the dialog, leaving this screen open. A static field
 * exposes the live activity between onCreate and onDestroy.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.Toast;

import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;

/**
 * 没有加入联盟的窗口 
 * */
public class UnionNoJoinActivity extends CommonActivity implements SocketMsgListener {
	
	/**
	 * Assigned the running activity in onCreate and set back to null in onDestroy; stays null when
	 * the game is not started.
	 */
	public static Activity instance;
	/**
	 * Written into the request's Instruction id and compared with the answer's command id, so only
	 * answers to requests sent from this screen are taken.
	 */
	public static final int ACTIVITY_ID = 1111;
	
	private Button btn_unionList = null;
	private Button btn_createUnion = null;
	private Button btn_applyJoinUnion = null;
	private Button btn_unionMap = null;
	private EditText et_requestUnionName;
	private Dialog mPopRequestDlg;
	/**
	 * Trimmed name from the last send attempt; it is kept only in this field.
	 */
	private String mRequestUnionName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!GmGlobal.isGameStart) {
			finish();
		} else {
		    this.setContentView(R.layout.layout_unionnojoin);
		    // Assigns the static field through the instance reference.
		    this.instance = this;
		    
		    //构建帮助及关闭按钮监听
			Button btnHelp	= (Button)findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					  Intent intent = new Intent();
					  intent.setClass(UnionNoJoinActivity.this, HelpDocumentActivity.class);
					  startActivityForResult(intent, 0);
				}
			});

		    Button btnClose	= (Button)findViewById(R.id.btn_close);
		    btnClose.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		setResult(0, null);
		    		NetBusiness.RemoveSocketListener(UnionNoJoinActivity.this);
		    		finish();
		    	}
		    });
		    
		    initViewContent();
		    
		    //添加消息监听
		    NetBusiness.PutSokcetListener(this);
		}
	}
	
	/**
	 * 将整型转换成字符串型
	 * */
	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}
	
	/**
	 * 初始化窗口各部件内容
	 * */
	public void initViewContent() { 

		//联盟一览按钮监听
		btn_unionList = (Button)findViewById(R.id.btn_unionList);
		unionListClick unionListListener = new unionListClick();
		btn_unionList.setOnClickListener(unionListListener);
		
		//联盟创建按钮监听
		btn_createUnion = (Button)findViewById(R.id.btn_createUnion);
		createUnionClick createUnionListener = new createUnionClick();
		btn_createUnion.setOnClickListener(createUnionListener);
		
		//加入联盟按钮监听
		btn_applyJoinUnion = (Button)findViewById(R.id.btn_applyJoinUnion);
		applyJoinUnionClick applyJoinUnionListener = new applyJoinUnionClick();
		btn_applyJoinUnion.setOnClickListener(applyJoinUnionListener);
		
		//联盟地图按钮监听
		btn_unionMap = (Button)findViewById(R.id.btn_unionMap);
		unionMapClick unionMapListener = new unionMapClick();
		btn_unionMap.setOnClickListener(unionMapListener);
	}
	
	//联盟一览按钮处理
	public class unionListClick implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UnionNoJoinActivity.this, UnionListActivity.class);
			startActivityForResult(intent, 0);
		}
	}
	
	//联盟创建按钮处理
	public class createUnionClick implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UnionNoJoinActivity.this, UnionCreateActivity.class);
			startActivityForResult(intent, 0);
		}
	}
	
	//加入联盟按钮处理
	public class applyJoinUnionClick implements View.OnClickListener {
		public void onClick(View v) {
			showPopRequestDialog();
		}
	}
	
	//联盟地图按钮处理
	public class unionMapClick implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("screenid", 103);
			intent.setClass(UnionNoJoinActivity.this, MainActivity.class);
			startActivityForResult(intent, 0);
		}
	}
	
	//弹出请求对话框
	private void showPopRequestDialog(){
		// The dialog is built lazily; the dismiss listener nulls the field, so every dismissal
		// makes the next call inflate a fresh dialog with an empty name field.
		if (null == mPopRequestDlg) {
			mPopRequestDlg = new Dialog(UnionNoJoinActivity.this, R.style.comdialog);
			
			LayoutInflater inflate = getLayoutInflater();
			View DlgView = (inflate).inflate(R.layout.unionreqjoin_item, null);
			
			Button shutDialog = (Button)DlgView.findViewById(R.id.btn_closeDialog);
			shutDialog.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					cancelRequestDialog();
				}
			});
			
			et_requestUnionName = (EditText)DlgView.findViewById(R.id.et_inputUnionName);
			
			Button btn_Invitation = (Button)DlgView.findViewById(R.id.btn_sendRequest);
			sendRequestClick sendRequestListener = new sendRequestClick();
			btn_Invitation.setOnClickListener(sendRequestListener);
			
			mPopRequestDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface DlgInterface) {
					// Clearing the field here covers dismissals not made through
					// cancelRequestDialog, such as the back key or a touch outside the dialog.
					mPopRequestDlg = null;
				}
			});
			mPopRequestDlg.setContentView(DlgView);
			mPopRequestDlg.show();
		} else {
			// An existing dialog is shown again only when it is hidden, so repeated taps do not
			// stack dialogs.
			if(!mPopRequestDlg.isShowing()) {
				mPopRequestDlg.show();
			}
		}
	}
	
	//取消请求对话框
	private void cancelRequestDialog() {
		// Does nothing when no dialog exists; otherwise dismisses it, which also fires the dismiss
		// listener that nulls the same field.
		if (null != mPopRequestDlg) {
			mPopRequestDlg.dismiss();
			mPopRequestDlg = null;
		}
	}
	
	//发送联盟加入请求按钮监听处理类
	private class sendRequestClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Trimming makes whitespace-only input count as empty, which shows a toast and sends
			// nothing.
			mRequestUnionName = et_requestUnionName.getText().toString().trim();
			if (mRequestUnionName.length() <= 0) {
				Toast.makeText(UnionNoJoinActivity.this, getString(R.string.inputUnionName), 
						   Toast.LENGTH_SHORT).show();
			} 
			else {
				// The request carries the AL_APPLY_TO_JOIN command with ACTIVITY_ID as its id;
				// socketHandleMsg matches answer.getCmd().getId() against that id.
				ProtoAlliance.ApplyToJoin.Builder applyToJoin = ProtoAlliance.ApplyToJoin.newBuilder();
				applyToJoin.setAllianceName(mRequestUnionName);
				ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				cmd.setCmd(ProtoBasis.eCommand.AL_APPLY_TO_JOIN);
				cmd.setId(ACTIVITY_ID);
				applyToJoin.setCmd(cmd.build());
				NetBusiness.applyToJoin(applyToJoin.build());
				showNetDialog(getString(R.string.dataRequesting));
			}
		}
	}
	
	//当窗口大小及方向发生变化的时将调用下面的函数
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean socketHandleMsg(Message msg) {
		// Stays false unless a timeout, send failure or matching answer is handled here.
		boolean bResult = false;
		switch(msg.what) {
		case 61446:					// 超时
			if(msg.arg1==2023) {
				bResult = netTimeout();
			}
			break;
		case 61441:					// 消息发送失败
			if ((msg.arg2!=0) && (msg.arg1==2023)) {
				bResult = netSendFail();
			}
			break;
		case 61442:					// 消息到达
			if (msg.arg1==2023) {
				ProtoBasis.CommonAnswer answer = (ProtoBasis.CommonAnswer)msg.obj;
				// A null answer is also passed on so applyToJoinResp can cancel the waiting
				// dialog; a non-null answer with a different id is left unhandled and returns
				// false.
				if(null == answer || answer.getCmd().getId() == ACTIVITY_ID)
				{
					applyToJoinResp((ProtoBasis.CommonAnswer)msg.obj);
					bResult = true;
				}
			}
			else{
				// Only arrived messages other than 2023 are passed to unionActivityExit.
				unionActivityExit(msg);
			}
			break;
		}
		return bResult;
	}
	
	//解析联盟请求加入信息
	private boolean applyToJoinResp(ProtoBasis.CommonAnswer answer) {
		boolean succeeded = false;
		cancelNetDialog();
		if (answer!=null && ProtoBasis.eErrorCode.OK==answer.getErrCode()) {
			Toast.makeText(UnionNoJoinActivity.this, 
					   	   getString(R.string.plsWaitAudit), 
					   	   Toast.LENGTH_SHORT).show();
			//关闭对话框返回上一层
			cancelRequestDialog();
			// The join dialog closes on success, but this screen stays open.
			succeeded = true;
		} 
		else if (answer != null) {
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return succeeded;
	}
	
	/**
	 * 功	能:	按键态处理
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key unregisters and finishes, then still passes the event on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){															//退出 
			NetBusiness.RemoveSocketListener(UnionNoJoinActivity.this);
			setResult(0, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 消息处理及消息循环
	 * */
	public class MsgHandle extends Handler {
		public void handleMessage(Message msg) {
			//没有后续消息进来
			super.handleMessage(msg);
		}
	}
	
	//当本窗口结束时进入的函数
	@Override 
    protected void onDestroy() {
		// Unregisters from the socket, dismisses any open join dialog and clears the static
		// instance so that field no longer holds the finished activity.
		super.onDestroy();
		NetBusiness.RemoveSocketListener(this);
		cancelRequestDialog();
		this.instance = null;
	}
}
