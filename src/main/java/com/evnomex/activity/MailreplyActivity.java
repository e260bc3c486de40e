/*
 * Composes and sends an in-game mail in one of three modes picked by the "mailtype" extra.
 * onCreate wires the buttons, lets initData set up the recipient row for that mode, and registers
 * as a socket listener. Sending checks the fields, builds a MyMessage and hands it to NetBusiness
 * with a request code for the mode. socketHandleMsg picks out replies carrying one of those codes
 * and either closes the screen or reports a failure. The listener is removed on close, on back,
 * and after a successful send.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameview.OnResultListener;
import com.evnomex.gameview.PlayerSelectDlg;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.tools.KeyWordsFilter;

public class MailreplyActivity extends CommonActivity implements SocketMsgListener
{
	private EditText mEditMailTo;
	private EditText mEditSendContent;
	private EditText mEditMailCaption;
	private Button mBtnFindFriend;
	private PlayerSelectDlg mPlayerSelectDlg;
	/**
	 * Recipient id from the intent or the player picker; 0 means none was picked.
	 */
	private long mToPlayerId = 0;
	private String mToPlayerName = "";
	private String mTitle = "";
	private int mMailType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!GmGlobal.isGameStart)
		{
			// The activity finishes before inflating its layout, so none of the fields below are
			// set on this path.
			finish();
			return;
		}
		setContentView(R.layout.layout_mailreply);
		// mail types: 5 = reply/personal, 4 = alliance, 13 = feedback
		mMailType = getIntent().getIntExtra("mailtype", 5);
		mToPlayerId = getIntent().getIntExtra("id", 0);
		mToPlayerName = getIntent().getStringExtra("name");
		mTitle = getIntent().getStringExtra("title");
		
		Button btnHelp = (Button)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MailreplyActivity.this, HelpDocumentActivity.class);
				MailreplyActivity.this.startActivityForResult(intent, 0);
			}
		});
		
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing reports RESULT_CANCELED and drops the socket listener before finishing,
				// so no later reply reaches this screen.
				MailreplyActivity.this.setResult(RESULT_CANCELED, null);
				NetBusiness.RemoveSocketListener(MailreplyActivity.this);
				MailreplyActivity.this.finish();
			}
		});
		
		mEditMailTo = (EditText)findViewById(R.id.edt_mailto);
		mEditSendContent = (EditText)findViewById(R.id.edit_mailcontent);
		mEditMailCaption = (EditText)findViewById(R.id.edit_mailcaption);
		
		Button sendMail = (Button)findViewById(R.id.btn_sendmail);
		sendMail.setOnClickListener(new SendmailClick());
		
		mBtnFindFriend = (Button)findViewById(R.id.btn_findfriend);
		mBtnFindFriend.setOnClickListener(new FindfriendClick());
		
		initData();
		
		NetBusiness.PutSokcetListener(this);
	}
	
	/**
	 * For mode 5 the recipient row is locked only when a name came with the intent. For modes 4
	 * and 13 it always shows a fixed label and is locked. Any other type leaves the row editable
	 * with the find-friend button visible.
	 */
	public void initData()
	{

		if(5 == mMailType)
		{
			if(mToPlayerName!=null && mToPlayerName.length()>0)
			{
				mEditMailTo.setText(mToPlayerName);
				mBtnFindFriend.setVisibility(View.INVISIBLE);
				mEditMailTo.setFocusable(false);
				if(mTitle!=null && mTitle.length()>0)
				{
					// Example: replying to a mail titled "Hello" opens with the caption
					// "Re:Hello"; a missing or empty title leaves the caption blank.
					String title = "Re:"+mTitle;
					mEditMailCaption.setText(title);
				}
			}
		}
		else if(4 == mMailType)
		{
			mBtnFindFriend.setVisibility(View.INVISIBLE);
			mEditMailTo.setText(R.string.everyunionmember);
			mEditMailTo.setFocusable(false);
		}
		else if(13 == mMailType)
		{
			mBtnFindFriend.setVisibility(View.INVISIBLE);
			mEditMailTo.setText(R.string.gameManager);
			mEditMailTo.setFocusable(false);
			
			TextView textView = (TextView)findViewById(R.id.tv_title);
			textView.setText(this.getString(R.string.feedback));
		}
	}
	
	/**
	 * All three fields are read at click time, so whatever is in the recipient box replaces any
	 * name from the intent or the picker.
	 */
	public class SendmailClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String capction = mEditMailCaption.getText().toString();
			String content = mEditSendContent.getText().toString();
			mToPlayerName = mEditMailTo.getText().toString();
			
			// Keyword filtering runs for personal and alliance mail but not for feedback (13), so
			// feedback text goes out as typed.
			if(5 == mMailType || 4 == mMailType)
			{
				KeyWordsFilter fiter = KeyWordsFilter.instance();
				capction = fiter.keyWordsFiltering(capction);
				content = fiter.keyWordsFiltering(content);
			}
			
			//判断发送内容是否为空
			if(capction != null && (capction==null ||capction.length()>0))
			{
				
				if(content != null && (content==null ||content.length()>0))
				{
					// Checks run in the order caption, body, recipient, and only the first failure
					// shows a toast. The recipient check applies only to mode 5, and either a
					// picked id or any typed name passes it; for example, id 0 with a typed name
					// still sends.
					if(5 == mMailType && mToPlayerId<=0 && mToPlayerName.length()<=0)
					{
						Toast.makeText(MailreplyActivity.this, MailreplyActivity.this.getString(R.string.mailrecvertips), Toast.LENGTH_LONG).show();
					}
					else
					{
						Player.GmPlayer player = GmCenter.instance().getPlayer();
						ProtoPlayer.MyMessage.Builder msg = ProtoPlayer.MyMessage.newBuilder();
						ProtoBasis.Instruction.Builder instruBuilder = ProtoBasis.Instruction.newBuilder();
						instruBuilder.setCmd(ProtoBasis.eCommand.SEND_MESSAGE);
						msg.setCmd(instruBuilder);
						msg.setFrom(player.mPlayerName);
						msg.setSubject(capction);
						msg.setContent(content);
						
						// Each mode sends with its own request code (20, 2032 or 92), and
						// socketHandleMsg matches replies on these same numbers. A mail type other
						// than 5, 4 or 13 passes the checks but sends nothing and shows no dialog.
						if(5 == mMailType)
						{
		    				// Only personal mail carries a To entry; alliance and feedback
		    				// messages are built without one.
		    				msg.addTo(mToPlayerName);
		    				instruBuilder.setCmd(ProtoBasis.eCommand.SEND_MESSAGE);
		    				NetBusiness.sendMailMessage(msg.build(), 20);
		    	            showNetDialog(getString(R.string.commitingdata));
						}
						else if(4 == mMailType)
						{
							instruBuilder.setCmd(ProtoBasis.eCommand.AL_DELIVER);
		    				NetBusiness.sendMailMessage(msg.build(), 2032);
		    	            showNetDialog(getString(R.string.commitingdata));
						}
						else if(13 == mMailType)
						{
							instruBuilder.setCmd(ProtoBasis.eCommand.SEND_FEEDBACK);
		    				NetBusiness.sendMailMessage(msg.build(), 92);
		    	            showNetDialog(getString(R.string.commitingdata));
						}
					}
				}
				else 
				{
					Toast.makeText(MailreplyActivity.this, MailreplyActivity.this.getString(R.string.mailcontnulltips), Toast.LENGTH_LONG).show();
				}
			}
			else 
			{
				Toast.makeText(MailreplyActivity.this, MailreplyActivity.this.getString(R.string.mailcapnulltips), Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	public class FindfriendClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			showPlayerSelectDlg();
		}
	}
	
	/**
	 * The dialog is built once, with its result listener attached at creation; later clicks reshow
	 * the same instance.
	 */
	protected void showPlayerSelectDlg()
	{
		if(mPlayerSelectDlg == null)
		{
			mPlayerSelectDlg = PlayerSelectDlg.createMyDialog(this, 5);
			mPlayerSelectDlg.setSelectListener(new DlgSelectPlayerResult());
		}
		else
		{
			mPlayerSelectDlg.showMyDlg();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The id and name are stored whenever an intent arrives, but the visible recipient changes
	 * only for a nonzero id. A null intent leaves everything unchanged.
	 */
	public class DlgSelectPlayerResult implements OnResultListener{
		@Override
		public void result(int resultCode, Intent intent) {
			if(intent != null)
			{
				mToPlayerId = intent.getLongExtra("playerid", 0);
				mToPlayerName = intent.getStringExtra("playername");
				if(mToPlayerId != 0)
				{
					mEditMailTo.setText(mToPlayerName);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK )
		{
			MailreplyActivity.this.setResult(RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(MailreplyActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean socketHandleMsg(Message msg) {
		switch(msg.what)
		{
		case 61441:
			if(msg.arg2 != 0 )
			{
            	if(20==msg.arg1
            	|| 2032== msg.arg1
            	|| 92== msg.arg1)
            	return netSendFail();
			}
			break;
			
		case 61446:
			if(20==msg.arg1
				|| 2032== msg.arg1
				|| 92== msg.arg1)
	            return netTimeout();
            break;
            
		case 61442:
			if(20==msg.arg1
				|| 2032== msg.arg1
				|| 92== msg.arg1)
				{
				return onSendMailResp((ProtoBasis.CommonAnswer)msg.obj, msg.arg2);
				}
			break;
		}
		return false;
	}
    /**
     * The progress dialog is cancelled on either outcome. Success needs a non-null answer and
     * status 0; the activity then unregisters, finishes and returns true. Otherwise it shows the
     * error dialog for the status, stays open for another try, and returns false.
     */
    protected boolean onSendMailResp(ProtoBasis.CommonAnswer answer, int status) 
    {
    	cancelNetDialog();
    	if(answer != null && status==0) {
    		NetBusiness.RemoveSocketListener(MailreplyActivity.this);
    		finish();
        	return true;
    	}
    	else
    	{
			showErrorDialog(status);
    		return false;
    	}
    }
}
