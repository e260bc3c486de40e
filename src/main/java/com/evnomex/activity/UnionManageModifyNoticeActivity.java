/*
 * Lets a user rewrite the union notice: the input is pre-filled from the cached union info, the
 * confirm button sends the trimmed text and shows a waiting dialog, and socketHandleMsg routes the
 * answer to modifyNoticeResp. On an OK answer the cached notice is replaced with the text that was
 * sent and the screen closes with RESULT_OK. Any other non-null answer shows an error dialog. The
 * activity registers itself as a socket listener in onCreate and unregisters on close, back, a
 * dismissal push or destroy.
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

public class UnionManageModifyNoticeActivity extends CommonActivity implements SocketMsgListener {
	
	/**
	 * Shared model singleton; the notice is read from it when the screen is drawn and written back
	 * to it after a successful answer.
	 */
	private GmCenter gmCenter = GmCenter.instance();
	
	private Button btn_confirmModify = null;			//确定修改消息按钮
	private EditText et_input = null;					//要修改为的消息内容
	/**
	 * Text that was last sent to the server; modifyNoticeResp copies this field into the model, so
	 * it must be assigned before the request goes out, which the confirm listener does.
	 */
	private String unionNotice = null;					//联盟公告
	
	public class MsgHandle extends Handler {
		public void handleMessage(Message msg) {
			//没有后续消息进来
			super.handleMessage(msg);
		}
	}
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the game is not started the activity finishes without a layout or listener
		// registration, so none of the view fields are set.
		if (!GmGlobal.isGameStart) {
			finish();
		} else {
			//设置页面
			setContentView(R.layout.layout_unionmanagemodify);
			
			//构建帮助及关闭按钮监听
			Button btnHelp	= (Button)findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					  Intent intent = new Intent();
					  intent.setClass(UnionManageModifyNoticeActivity.this, HelpDocumentActivity.class);
					  startActivityForResult(intent, 0);
				}
			});
			Button btnClose	= (Button)findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Result code 0 matches Activity.RESULT_CANCELED; the listener is removed
					// before finishing.
					setResult(0, null);
					NetBusiness.RemoveSocketListener(UnionManageModifyNoticeActivity.this);
					finish();
				}
			});
			
			//初始化窗口内容
			initViewContent();
			
			//添加消息监听
			NetBusiness.PutSokcetListener(this);
		}
	}
	
	/**
	 * 初始化窗口各部件内容
	 * */
	public void initViewContent() {
		//窗口标题
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(R.string.mngUnionNotice);
		
		//填写公告时的提示信息
		TextView tv_describe1 = (TextView)findViewById(R.id.tv_describe1);
		tv_describe1.setText(R.string.noticeDescTop);
		TextView tv_describe2 = (TextView)findViewById(R.id.tv_describe2);
		tv_describe2.setText(R.string.noticeDescBottom);
		
		//输入框
		et_input = (EditText)findViewById(R.id.et_input);
		Union.GmUnion gmUnion = gmCenter.getUnionInfo();
		// The field is only filled when a cached notice exists; otherwise it keeps the layout's
		// default.
		if (gmUnion.mNotice != null) {
			et_input.setText(gmUnion.mNotice);
		}
		
		//确定修改按钮添加监听
		btn_confirmModify = (Button)findViewById(R.id.btn_confirmModify);
		confirmModifyClick confirmModifyListener = new confirmModifyClick();
		btn_confirmModify.setOnClickListener(confirmModifyListener);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean socketHandleMsg(Message msg) {
		// Returns true only for messages handled here; a send failure or timeout counts only when
		// arg1 is 2033.
		switch(msg.what) {
		case 61446:					// 超时
			if (2033 == msg.arg1) {
				return netTimeout();
			}
			break;
		case 61441:					// 消息发送失败 
			// A send-failure message is acted on only when arg2 is non-zero.
			if ((msg.arg2!=0) && 2033 == msg.arg1) {
				return netSendFail();
			}
			break;
		case 61442:					// 消息到达
			if (2033 == msg.arg1) {
				modifyNoticeResp((ProtoBasis.CommonAnswer)msg.obj);
				return true;
			} 
			else if(2501 == msg.arg1)
			{
				onPushAppointDismiss((ProtoAlliance.PushPersonnelChange)msg.obj,msg.arg2);
			}
			// Every arrived message other than the 2033 answer, including the 2501 push after it
			// is checked, is also passed to unionActivityExit, and false is returned.
			unionActivityExit(msg);
			break;
		}
		return false;
	}
	
	/**
	 * 被免职处理
	 * */
	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer, int error){
		// Only an error-free push (arg2 of 0) whose change is PC_DISMISS closes the screen; other
		// personnel changes are ignored.
		if((answer!=null)&&(error==0))
		{
			if(answer.getChange() == ProtoBasis.ePersonnelChange.PC_DISMISS)
			{
				NetBusiness.RemoveSocketListener(UnionManageModifyNoticeActivity.this);
				setResult(0, null);
				finish();
			}
		}
	}
	
	/**
	 * 解析修改后内容的返回数据
	 * @param answer 
	 * */
	private boolean modifyNoticeResp(ProtoBasis.CommonAnswer answer) {
		// The waiting dialog is cancelled first so it closes whatever the answer is; a null answer
		// then returns false with no message.
		cancelNetDialog();
		boolean succeeded = false;
		if (answer!=null && ProtoBasis.eErrorCode.OK==answer.getErrCode()) {
			//更新联盟公告内容
			Union.GmUnion gmUnion = gmCenter.getUnionInfo();
			// Stores the text that was sent, not a value taken from the answer.
			gmUnion.mNotice = unionNotice;
			
			//返回上一层
			setResult(RESULT_OK, null);
			// Unregisters before finishing so the closing screen stops receiving socket messages.
			NetBusiness.RemoveSocketListener(UnionManageModifyNoticeActivity.this);
			finish();
			
			succeeded = true;
		} else if (answer != null) {
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return succeeded;
	}
	
	/**
	 * 确定修改按钮的监听处理类
	 * */
	public class confirmModifyClick implements View.OnClickListener {
		public void onClick(View v) {
			//得到需要修改为的内容
			unionNotice = et_input.getText().toString().trim();
			// Trimming makes whitespace-only input count as empty, which shows a toast and sends
			// nothing.
			if (unionNotice.length() <= 0) {
				Toast.makeText(UnionManageModifyNoticeActivity.this, 
							   getString(R.string.plsInputUnionNoticeContent), 
							   Toast.LENGTH_SHORT).show();
			} else {
				//向服务器发送请求
				NetBusiness.modifyNotice(unionNotice);
				// The waiting dialog stays up until modifyNoticeResp, netTimeout or netSendFail
				// handles the outcome.
				showNetDialog(getString(R.string.dataRequesting));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters again here, since the activity can also be destroyed without going through
		// the close paths.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	/**
	 * 功	能:	按键态处理
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key unregisters and finishes, then still passes the event on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){															//退出 
			NetBusiness.RemoveSocketListener(UnionManageModifyNoticeActivity.this);
			setResult(0, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
