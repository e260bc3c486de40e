/*
 * Shows the player's alliance screen. On creation it registers as a socket listener, asks for the
 * alliance info and waits behind a progress dialog. When the answer arrives through
 * socketHandleMsg, it requests job data, fills the labels from GmCenter's union and player objects
 * and schedules a "unionresmanage" task. Buttons open child screens with startActivityForResult,
 * so onActivityResult redraws on return, while invite and quit go through lazily built dialogs
 * whose requests are answered through socketHandleMsg. The listener is removed on the close, back,
 * successful-quit and destroy paths, and onDestroy also cancels the task and dialogs and clears
 * the static instance.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gmtask.TaskManager;
import com.evnomex.gmtask.UnionResManage;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player.GmPlayer;
import com.evnomex.model.Union;
import com.evnomex.model.Union.GmUnion;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoAlliance.AllianceAnswer;
import com.evnomex.protocol.ProtoAlliance.InviteToJoin;
import com.evnomex.protocol.ProtoAlliance.PushPersonnelChange;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoBasis.CommonAnswer;
import com.evnomex.protocol.ProtoBasis.Instruction;
import com.evnomex.protocol.ProtoBasis.eCommand;
import com.evnomex.protocol.ProtoBasis.eErrorCode;
import com.evnomex.protocol.ProtoBasis.eJobType;
import com.evnomex.protocol.ProtoBasis.ePersonnelChange;
import com.evnomex.protocol.ProtoPlayer;

public class UnionActivity extends CommonActivity implements SocketMsgListener {
	public static final int ACTIVITY_ID = 1111;
	/**
	 * Set in onCreate after the layout is inflated and cleared in onDestroy, so it stays null when
	 * onCreate exits early because no game has started.
	 */
	public static Activity instance;
	private GmCenter gmCenter = GmCenter.instance();
	
	/**
	 * Holds the trimmed name last read from the invite dialog, filled just before the invite
	 * request is built.
	 */
	private String mInviteFriendName;
	/**
	 * Built lazily by showPopInviteDialog and set back to null on dismiss, so the next open
	 * inflates a new view with an empty name field.
	 */
	private Dialog mPopInviteDlg;
	/**
	 * Uses the same lazy pattern for the quit confirmation, but only cancelQuitDialog clears it,
	 * so a dialog closed another way is kept and shown again.
	 */
	private Dialog mPopQuitDlg;
	/**
	 * Points into the current invite dialog's view and is replaced each time that dialog is
	 * rebuilt.
	 */
	private EditText mFriendNameEditText;

    private Button btn_unionSeeMember = null; //查看成员
    private Button btn_unionMap = null; //联盟地图
    private Button btn_unionArmy = null; //联盟训练
    private Button btn_unionResource = null; //联盟资源
    private Button btn_unionTechnology = null; //联盟科技
    private Button btn_unionExchangeTreasure = null; //兑换宝物
    private Button btn_unionManage = null; //联盟管理
    private Button btn_unionEvent = null; //联盟事件
    private Button btn_unionInviteFriend = null; //邀请好友
    private Button btn_unionExit = null; //退出联盟
    
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        // Without a started game the screen closes before inflating views or registering for
        // socket messages.
        if (!GmGlobal.isGameStart )
    	{
        	finish();
        	return;
    	}

		setContentView(R.layout.layout_union);
        
        instance = this;

		//添加帮助及关闭按钮侦听
		Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new Button.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	Intent intent = new Intent();
		    	intent.setClass(UnionActivity.this, HelpDocumentActivity.class);
		    	startActivityForResult(intent, 0);	    	
		    }
		});
		
		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new Button.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	UnionActivity.this.setResult(0, null);
		    	// Unregisters before finishing so answers arriving later are not handled by a
		    	// closing screen; onDestroy removes the listener again.
		    	NetBusiness.RemoveSocketListener(UnionActivity.this);
		    	finish();
		    }
		});

        // Registration comes before the request so that the AL_GET_ALLIANCE_INFO answer can reach
        // socketHandleMsg.
        NetBusiness.PutSokcetListener(this);
		Instruction.Builder instruct = Instruction.newBuilder();
		instruct.setCmd(eCommand.AL_GET_ALLIANCE_INFO);
		ProtoAlliance.GetAllianceInfo.Builder allianceInfo = ProtoAlliance.GetAllianceInfo.newBuilder();
		allianceInfo.setCmd(instruct);
		// Asks for the alliance whose id is stored on the current player.
		allianceInfo.setAllyId(gmCenter.getPlayer().mUnionId);
		NetBusiness.getAllianceInfo(allianceInfo.build());

    	// The labels are not filled here; the progress dialog stays until getAllianceInfoResp
    	// calls cancelNetDialog and then initViewContent.
    	showNetDialog(getString(R.string.dataRequesting));
    }

	/**
	 * Copies the current union and player fields into the labels and attaches the button
	 * listeners. It runs after the info answer, after a personnel push and on every return from a
	 * child screen, so the listeners are replaced on each call.
	 */
	public void initViewContent()
	{
		GmUnion gmUnion = gmCenter.getUnionInfo();

        TextView textUnionName = (TextView) findViewById(R.id.text_unionName);
        textUnionName.setText(gmUnion.mName);
        TextView textUnionPeopleNum = (TextView) findViewById(R.id.text_unionPeopleNum);
        // Counts go through Integer.toString because TextView.setText(int) would treat the number
        // as a string resource id.
        textUnionPeopleNum.setText(Integer.toString(gmUnion.mCurPeopleNum));
        TextView textUnionPeopleNumMax = (TextView) findViewById(R.id.text_unionPeopleNumMax);
        textUnionPeopleNumMax.setText(Integer.toString(gmUnion.mMaxMembers));
        TextView textUnionLevel = (TextView) findViewById(R.id.text_unionLevel);
        textUnionLevel.setText(Integer.toString(gmUnion.mLevel));
        TextView textUnionDominion = (TextView) findViewById(R.id.text_unionDominion);
        textUnionDominion.setText(gmUnion.mTerritoryName);
        TextView textUnionRanking = (TextView) findViewById(R.id.text_unionRanking);
        textUnionRanking.setText(Integer.toString(gmUnion.mRanking));
        TextView textUnionLeader = (TextView) findViewById(R.id.text_unionLeader);
        textUnionLeader.setText(gmUnion.mLeaderName);
        
        TextView textUnionReputation = (TextView) findViewById(R.id.tv_unionReputation);
        textUnionReputation.setText(Integer.toString(gmUnion.mReputation));

        TextView textMyContribValues = (TextView) findViewById(R.id.tv_myContribValues);
        GmPlayer player = gmCenter.getPlayer();
        textMyContribValues.setText(Integer.toString(player.mUnionContrib));

        TextView textUnionIntro = (TextView) findViewById(R.id.text_unionIntro);
        textUnionIntro.setText(gmUnion.mIntro);
        TextView textUnionNotice = (TextView) findViewById(R.id.text_unionNotice);
        textUnionNotice.setText(gmUnion.mNotice);
        
  		btn_unionSeeMember = (Button) findViewById(R.id.btn_unionSeeMember);
  		unionSeeMemberClick unionSeeMemberListener = new unionSeeMemberClick();
  		btn_unionSeeMember.setOnClickListener(unionSeeMemberListener);        
  		
		btn_unionMap = (Button) findViewById(R.id.btn_unionMap);
		unionMapClick unionMapListener = new unionMapClick();
		btn_unionMap.setOnClickListener(unionMapListener);  
		
		btn_unionArmy = (Button) findViewById(R.id.btn_unionArmy);
		unionArmyClick unionArmyListener = new unionArmyClick();
		btn_unionArmy.setOnClickListener(unionArmyListener); 
		
		btn_unionResource = (Button) findViewById(R.id.btn_unionResource);
		unionResourceClick unionResourceListener = new unionResourceClick();
		btn_unionResource.setOnClickListener(unionResourceListener); 
		
		btn_unionTechnology = (Button) findViewById(R.id.btn_unionTechnology);
		unionTechnologyClick unionTechnologyListener = new unionTechnologyClick();
		btn_unionTechnology.setOnClickListener(unionTechnologyListener);
		
		btn_unionExchangeTreasure = (Button) findViewById(R.id.btn_unionExchangeTreasure);
		unionExchangeTreasureClick unionExchangeTreasureListener = new unionExchangeTreasureClick();
		btn_unionExchangeTreasure.setOnClickListener(unionExchangeTreasureListener);
		
		btn_unionManage = (Button) findViewById(R.id.btn_unionManage);
		GmPlayer gmPlayer = gmCenter.getPlayer();
		// Authority 1 gets a grayed button with no listener, so taps do nothing. Any other value
		// gets unionManageClick, which itself only goes on for 2 or 3.
		if ( gmPlayer.mUnionAuthority == 1 ) // 普通成员没有管理权限
		{
			btn_unionManage.setFocusable(false);
			btn_unionManage.setBackgroundResource(R.drawable.btn_u_manage_gray);
		}
		else
		{
	  		unionManageClick unionManageListener = new unionManageClick();
	  		btn_unionManage.setOnClickListener(unionManageListener);
	  		btn_unionManage.setBackgroundResource(R.drawable.btnpress_u_manage);
		}
		
		btn_unionEvent = (Button) findViewById(R.id.btn_unionEvent);
		unionEventClick unionEventListener = new unionEventClick();
		btn_unionEvent.setOnClickListener(unionEventListener);
		
		btn_unionInviteFriend = (Button) findViewById(R.id.btn_unionInviteFriend);
		unionInviteFriendClick unionInviteFriendListener = new unionInviteFriendClick();
		btn_unionInviteFriend.setOnClickListener(unionInviteFriendListener);
		
		btn_unionExit = (Button) findViewById(R.id.btn_unionExit);
		unionExitClick unionExitListener = new unionExitClick();
		btn_unionExit.setOnClickListener(unionExitListener);
	}
	
	/**
	 * Builds the dialog once and reuses it while the reference exists; a dialog that is hidden but
	 * still referenced is simply shown again.
	 */
	private void showPopInviteDialog() 
  	{
  		if ( null == mPopInviteDlg )
      	{
  			mPopInviteDlg = new Dialog(this,R.style.comdialog); 
  			View  DlgView = getLayoutInflater().inflate(R.layout.invitefriend, null);  
  			
  			Button shutDialog = (Button)DlgView.findViewById(R.id.btn_closeDialog);                   
  			shutDialog.setOnClickListener(new Button.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					cancelInviteDialog();
 				}			
 			});
  			
  			mFriendNameEditText = (EditText) DlgView.findViewById(R.id.inviteFriendName);
  			
  			Button btn_Invitation = (Button) DlgView.findViewById(R.id.btn_Invitation);
			sendInviteClick sendInviteListener = new sendInviteClick();
			btn_Invitation.setOnClickListener(sendInviteListener);
  			
  			// Any dismissal, whether by the close button, the back key or cancelInviteDialog,
  			// drops the reference, so the next open starts from a fresh layout.
  			mPopInviteDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
  				@Override
  				public void onDismiss(DialogInterface dialog) {  					
  					mPopInviteDlg = null;
  				}
  			});
  			
  			mPopInviteDlg.setContentView(DlgView);
  			mPopInviteDlg.show();
  		}
  		else if (!mPopInviteDlg.isShowing())
  		{
  			mPopInviteDlg.show();
  		}
  	}
  	
  	private void cancelInviteDialog()
  	{
  		if (mPopInviteDlg != null){
  			mPopInviteDlg.dismiss();
  			mPopInviteDlg = null;
  		}
  	}
  	
  	/**
  	 * There is no dismiss listener here, so mPopQuitDlg is only cleared by cancelQuitDialog, which
  	 * the close button, cancel button, a successful quit and onDestroy call.
  	 */
  	private void showPopQuitDialog() 
  	{
  		if ( null == mPopQuitDlg )
      	{
  			mPopQuitDlg = new Dialog(this,R.style.comdialog); 
  			View  DlgView = getLayoutInflater().inflate(R.layout.unionquit_item, null);  
  			
  			Button btn_closeDialog = (Button)DlgView.findViewById(R.id.btn_closeDialog);                   
  			btn_closeDialog.setOnClickListener(new Button.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					cancelQuitDialog();
 				}			
 			});
  			
  			Button btn_quitConfirm = (Button) DlgView.findViewById(R.id.btn_quitConfirm);
  			quitConfirmClick quitConfirmListener = new quitConfirmClick();
  			btn_quitConfirm.setOnClickListener(quitConfirmListener);
  			
  			Button btn_quitCancel = (Button) DlgView.findViewById(R.id.btn_quitCancel);
  			btn_quitCancel.setOnClickListener(new Button.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					cancelQuitDialog();
 				}			
 			});

  			mPopQuitDlg.setContentView(DlgView);
  			mPopQuitDlg.show();
  		}
  		else if (!mPopQuitDlg.isShowing())
  		{
  			mPopQuitDlg.show();
  		}
  	}
  	
  	private void cancelQuitDialog()
  	{
  		if (mPopQuitDlg != null){
  			mPopQuitDlg.dismiss();
  			mPopQuitDlg = null;
  		}
  	}
  	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}
    
	@Override
	public boolean socketHandleMsg(Message msg) {
		// Dispatches first on msg.what and then on msg.arg1. Returning true marks the message as
		// consumed; false leaves it for other listeners. Only the arg1 values 2024, 2003 and 2021,
		// which this screen's requests produce, and the 2501 push are acted on.
		switch (msg.what) {
			case 61441:
				// In this branch a nonzero arg2 for one of the three request codes is handed to
				// netSendFail; any other message is left unconsumed.
				if ( msg.arg2 != 0)
				{
					if ( 2024 == msg.arg1 || 2003 == msg.arg1
							|| 2021 == msg.arg1 )
					{
						return netSendFail();
					}
				}
				break;
			case 61442:
				if ( 2024 == msg.arg1 )
				{
					Instruction cmd = ((CommonAnswer) msg.obj).getCmd();
		
					// Only invite answers are checked against ACTIVITY_ID, which sendInviteClick
					// stamps on the request, so an invite answer with another id is left for other
					// listeners. Quit and info answers are accepted without this check.
					if (cmd.getId() != UnionActivity.ACTIVITY_ID) { // 不是自己的UNION消息
						return false;
					}	
					this.inviteToJoinResp((CommonAnswer) msg.obj);
					return true;
				}
				else if ( 2003 == msg.arg1)
				{
					quitAllianceResp((CommonAnswer)msg.obj);
					return true;
				}
				else if ( 2021 == msg.arg1 )
				{
					getAllianceInfoResp((ProtoAlliance.AllianceAnswer)msg.obj);
					return true;
				}
				else if (2501 == msg.arg1) // 推送人员变动
				{
					// arg2 is passed as the error code. Unlike the other cases there is no return,
					// so control falls through to unionActivityExit like any other arg1 in this
					// branch.
					onPushAppointDismiss((PushPersonnelChange)msg.obj, msg.arg2);
				}
				unionActivityExit(msg);
				break;
			case 61446:
				if ( 2024 == msg.arg1
						|| 2003 == msg.arg1 
						|| 2021 == msg.arg1)
				{			
					// Timeouts for the three request codes go to netTimeout; a timeout for
					// anything else is not consumed.
					return netTimeout();
				}
				break;
		}
		return false; 
	}

	/**
	 * A null answer or a nonzero error does nothing. A PC_DEMISE change sets the local union's
	 * leader name to the current player's name. Every other change kind with error 0 still redraws
	 * the labels.
	 */
	private void onPushAppointDismiss(PushPersonnelChange answer, int error)
	{
		if ( null == answer || error != 0 )
		{
			return;
		}
		if ( answer.getChange() == ePersonnelChange.PC_DEMISE )
		{// 盟主变更为当前玩家
			GmUnion gmUnion = gmCenter.getUnionInfo();
			GmPlayer gmPlayer = gmCenter.getPlayer();
			gmUnion.mLeaderName = gmPlayer.mPlayerName;
		}
		initViewContent();
	}
	
	/**
	 * On OK it requests jobs of any type, fills the view and adds the task with the arguments 5000
	 * and 5000 under the key "unionresmanage", which onDestroy cancels. A non-OK answer shows the
	 * error dialog for its code. A null answer only closes the progress dialog and returns false.
	 */
	private boolean getAllianceInfoResp(AllianceAnswer answer)
	{
		cancelNetDialog();
		boolean bSucceed = false;
		if ( null != answer && eErrorCode.OK == answer.getErrCode() )
		{// 收到联盟信息
			Instruction.Builder cmd = Instruction.newBuilder();
			cmd.setCmd(eCommand.AL_GET_JOBS);
			ProtoPlayer.GetEnabledJobs.Builder gBuilder = ProtoPlayer.GetEnabledJobs.newBuilder();
			gBuilder.setCmd(cmd);
			gBuilder.setType(eJobType.JT_ANY);
			NetBusiness.unionGetJobs(gBuilder.build());
			
			initViewContent();
			TaskManager taskManager = GmCenter.instance().getTaskManager();
			UnionResManage unionResManage = new UnionResManage();
			taskManager.addTask("unionresmanage", unionResManage, 5000, 5000);
			
			bSucceed = true;
		}
		else if ( null != answer )
		{
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return bSucceed;
	}
	
	/**
	 * On OK the invite dialog closes. On an error code it stays open behind the error dialog, so
	 * the name can be edited and sent again.
	 */
	private boolean inviteToJoinResp(CommonAnswer answer) 
	{
		cancelNetDialog();
		boolean bSucceed = false;
		if ( null != answer && eErrorCode.OK == answer.getErrCode() )
		{// 邀请加入成功
			cancelInviteDialog();
			bSucceed = true;
		}
		else if ( null != answer )
		{
			showErrorDialog(answer.getErrCode().getNumber());			
		}
		return bSucceed;
	}
	
	/**
	 * On success the quit dialog closes, the union data is released and the player's union fields
	 * are reset before the screen sets its result, unregisters and finishes.
	 */
	private boolean quitAllianceResp(CommonAnswer answer) 
	{
		boolean bSucceed = false;
		cancelNetDialog();
		if ( null != answer && eErrorCode.OK == answer.getErrCode() )
		{// 退出成功
			cancelQuitDialog();
			Union.releaseAllUnionInfo();
			syncPlayerInfo();
			
			setResult(0, null);
			NetBusiness.RemoveSocketListener(this);
			finish();
			bSucceed = true;
		}
		else if ( null != answer )
		{
			showErrorDialog(answer.getErrCode().getNumber());			
		}
		return bSucceed;
	}
	
	/**
	 * Clears the union name and zeroes the authority, contribution and id on the shared player
	 * object. Authority 0 matches none of the 1, 2 or 3 checks made on this screen.
	 */
	private void syncPlayerInfo()
	{
		GmPlayer player = gmCenter.getPlayer();
		player.mUnionName = null;
		player.mUnionAuthority = 0;
		player.mUnionContrib = 0;
		player.mUnionId = 0;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key unregisters and finishes the screen; the event is still passed to super,
		// and the method returns super's result.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			NetBusiness.RemoveSocketListener(this);
	    	this.setResult(0, null);
	    	this.finish();
		}		
		return super.onKeyDown(keyCode, event);
	}

	public class MsgHandle extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the request or result code, returning from a child screen redraws everything
		// from the values GmCenter holds at that point.
		initViewContent();
		switch(resultCode){		
		default:			
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same key that getAllianceInfoResp scheduled with. Removing the listener here
		// also covers exits that skip the close and back handlers. Dismissing both dialogs avoids
		// leaving windows attached to a destroyed activity.
		GmCenter.instance().getTaskManager().cancelTask("unionresmanage");
		NetBusiness.RemoveSocketListener(this);
		cancelInviteDialog();
		cancelQuitDialog();
		instance = null;
	}
	
	//联盟查看成员点击
	public class unionSeeMemberClick implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
	    	intent.setClass(UnionActivity.this, UnionSeeMemberActivity.class);
	    	startActivityForResult(intent, 0);
		}
	}
	
	//联盟地图事件监听
	public class unionMapClick implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Opens MainActivity rather than a union-specific activity and selects the screen with
			// the screenid extra.
			intent.putExtra("screenid", 103);
			intent.setClass(UnionActivity.this, MainActivity.class);
	    	startActivityForResult(intent, 0);
		}
	}
	
	//联盟训练事件监听
	public class unionArmyClick implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
	    	intent.setClass(UnionActivity.this, UnionArmyTrainListActivity.class);
	    	startActivityForResult(intent, 0);
		}
	}
	
	//联盟资源事件监听
	public class unionResourceClick implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
	    	intent.setClass(UnionActivity.this, UnionResourceActivity.class);
	    	startActivityForResult(intent, 0);
		}
	}
	
	//联盟科技事件监听
	public class unionTechnologyClick implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
	    	intent.setClass(UnionActivity.this, UnionTechnologyActivity.class);
	    	startActivityForResult(intent, 0);
		}
	}
	
	//兑换宝物事件监听
	public class unionExchangeTreasureClick implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
	    	intent.setClass(UnionActivity.this, UnionTreasureActivity.class);
	    	startActivityForResult(intent, 0);
		}
	}
	
	//联盟管理事件监听
	public class unionManageClick implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			
			GmPlayer gmPlayer = gmCenter.getPlayer();
			
  			// Only authority 3 or 2 reaches the intent; any other value returns without opening
  			// the manage screen.
  			if (gmPlayer.mUnionAuthority == 3) //联盟长可以盟主管理
  			{

			}
  			else if (gmPlayer.mUnionAuthority == 2) //军团长拥有军团管理权限
  			{
  				
  			}
  			else
  			{
  				return;
  			}
  			
			Intent intent = new Intent();
	    	intent.setClass(UnionActivity.this, UnionManageActivity.class);
	    	startActivityForResult(intent, 0);
		}
	}
	
	//联盟事件监听
	public class unionEventClick implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
	    	intent.setClass(UnionActivity.this, UnionEventActivity.class);
	    	startActivityForResult(intent, 0);
		}
	}
	
	//邀请好友事件监听
	public class unionInviteFriendClick implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			showPopInviteDialog();
		}
	}
	
	//退出联盟事件监听
	public class unionExitClick implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			
			GmPlayer gmPlayer = gmCenter.getPlayer();
			
  			// Authority 3 gets a toast instead of the dialog, so a player with that authority
  			// cannot send the quit request from this screen.
  			if (gmPlayer.mUnionAuthority == 3) //联盟长不能退出联盟
  			{
  				Toast.makeText(UnionActivity.this,
					getString(R.string.unionLeaderCanotExit), Toast.LENGTH_SHORT).show();
			}
  			else
  			{
  				showPopQuitDialog();
  			}
		}
	}
	
	private class sendInviteClick implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			
			// The name is trimmed first, so input made only of spaces counts as empty and is
			// rejected with the toast below.
			mInviteFriendName = mFriendNameEditText.getText().toString().trim();

            if (mInviteFriendName.length() <= 0) {
                Toast.makeText(UnionActivity.this,
                		getString(R.string.inputPlayerNameTip), Toast.LENGTH_SHORT).show();
                return;
            }
            
            InviteToJoin.Builder value = InviteToJoin.newBuilder();
     		value.setInviteeName(mInviteFriendName);
     		
     		ProtoBasis.Instruction.Builder ibuilder = ProtoBasis.Instruction.newBuilder(); //命令id
     		ibuilder.setCmd(ProtoBasis.eCommand.AL_INVITE_TO_JOIN);
     		// ACTIVITY_ID tags the request so that socketHandleMsg can recognize the invite answer
     		// as this screen's.
     		ibuilder.setId(ACTIVITY_ID);
     		
     		value.setCmd(ibuilder.build());
     		
     		NetBusiness.inviteToJoin(value.build());
     		// inviteToJoinResp closes this progress dialog; the invite dialog stays underneath
     		// until the answer is OK.
     		showNetDialog(getString(R.string.dataRequesting));
		}
	}
	
	private class quitConfirmClick implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			// The quit request carries no id, and its answer is matched by arg1 2003 alone. The
			// quit dialog stays open until quitAllianceResp sees OK.
			NetBusiness.quitAlliance();
			showNetDialog(getString(R.string.dataRequesting));
		}
	}
}
