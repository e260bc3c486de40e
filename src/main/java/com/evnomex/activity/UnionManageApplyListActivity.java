/*
 * Shows the union's pending join requests and lets the user accept or reject them, one at a time
 * or all at once. On creation the screen registers itself as a socket listener and requests the
 * list. Each answer is stored in the shared apply list held by GmCenter, and the rows are rebuilt
 * from that list. Each row's view id is its position in the list. The detail popup and its agree
 * and refuse buttons (through the button tag) use that position to look the player up again. Audit
 * answers remove the settled players, raise the union's member count by the number accepted, and
 * rebuild the rows.
 */
package com.evnomex.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.PlayerLevelVsTownNum;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;
import java.util.List;

public class UnionManageApplyListActivity extends CommonActivity implements SocketMsgListener {
	private GmCenter gmCenter = GmCenter.instance();
	private LinearLayout mLinearLayout = null;
	private Dialog mPopPlayerDlg;
	
	/**
	 * Filled only by initFriendsList.
	 */
	private List<ProtoPlayer.Actor> friendActors = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        // Without a started game the activity finishes at once and never sets its layout or
        // registers for socket messages.
        if (!GmGlobal.isGameStart) {
        	finish();
        } else {   
        	setContentView(R.layout.layout_unionmanageapplylist); 	
        	Button btnHelp = (Button) findViewById(R.id.btn_help);
    		btnHelp.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent();
    				intent.setClass(UnionManageApplyListActivity.this, HelpDocumentActivity.class);
    				startActivityForResult(intent, 0);
    			}
    		});
    		
    		Button btnClose = (Button) findViewById(R.id.btn_close);
    		btnClose.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				setResult(RESULT_CANCELED, null);
    				// The listener is removed before finishing so that later socket messages no
    				// longer reach this closing screen.
    				NetBusiness.RemoveSocketListener(UnionManageApplyListActivity.this);
    				UnionManageApplyListActivity.this.finish();
    			}
    		});
        	
        	mLinearLayout = (LinearLayout)findViewById(R.id.ll_applyItem);
        	
        	// The listener is registered before the request is sent, so the answer cannot arrive
        	// while nobody is listening.
        	initViewContent();
        	
        	//打开网络监听
    		NetBusiness.PutSokcetListener(this);
    		
    		//请求申请加入联盟玩家列表
        	NetBusiness.getApplyList();
    		showNetDialog(getString(R.string.dataRequesting));
        }
    }
	
	private void initViewContent(){
		Button btn_agreeAll = (Button)findViewById(R.id.btn_agreeAll);
		agreeAllClick agreeAllListener = new agreeAllClick();
		btn_agreeAll.setOnClickListener(agreeAllListener);
		
		Button btn_refuseAll =(Button)findViewById(R.id.btn_refuseAll);
		refuseAllClick refuseAllListener = new refuseAllClick();
		btn_refuseAll.setOnClickListener(refuseAllListener);

	}
	
	/**
	 * Sends one request that accepts every applicant in the shared list. With an empty list
	 * nothing is sent and no progress dialog appears.
	 */
	public class agreeAllClick implements View.OnClickListener{
		public void onClick(View v){
			List<Player.GmFriend> gmApplyPlayerList = gmCenter.getUnionManageApplyList().
					mGmUnionManageApplyList;
						
			ArrayList<Long> playerList = new ArrayList<Long>();
			if(gmApplyPlayerList.size() > 0){
				for(int i=0; i<gmApplyPlayerList.size(); i++){
					Player.GmFriend gmPlayer = gmApplyPlayerList.get(i);
					Long playerId = gmPlayer.mId;
					playerList.add(playerId);
				}
				NetBusiness.AuditMember(playerList, true);
				showNetDialog(getString(R.string.dataRequesting));	
			}
		}
	}
	
	/**
	 * Same as agreeAllClick, except the request rejects every applicant.
	 */
	public class refuseAllClick implements View.OnClickListener{
		public void onClick(View v){
			List<Player.GmFriend> gmApplyPlayerList = gmCenter.getUnionManageApplyList().
					mGmUnionManageApplyList;
						
			ArrayList<Long> playerList = new ArrayList<Long>();
			if(gmApplyPlayerList.size() > 0){
				for(int i=0; i<gmApplyPlayerList.size(); i++){
					Player.GmFriend gmPlayer = gmApplyPlayerList.get(i);
					Long playerId = gmPlayer.mId;
					playerList.add(playerId);
				}
				NetBusiness.AuditMember(playerList, false);
				showNetDialog(getString(R.string.dataRequesting));	
			}
		}
	}
	
	
	protected void addApplyPlayerItem(Player.GmFriend gmPlayer, int index){
		View  itemView = this.getLayoutInflater().inflate(
                R.layout.unionmanage_applyitem, null);
        itemView.setId(index);
        
        Button btn_seePlayer = (Button)itemView.findViewById(R.id.btn_seePlayer);
        seePlayerClick seePlayListener = new seePlayerClick();
        btn_seePlayer.setOnClickListener(seePlayListener);
        btn_seePlayer.setId(index);
        
        TextView tvPlayerName  = (TextView)itemView.findViewById(R.id.tv_playerName);
	    tvPlayerName.setText(gmPlayer.mName);
	    
	    TextView tvVipLabel = (TextView)itemView.findViewById(R.id.tv_VIPLabel);
	    if (!gmPlayer.mIsVip)
	    	tvVipLabel.setVisibility(View.INVISIBLE);
        
	    TextView tvPlayerLevel = (TextView)itemView.findViewById(R.id.tv_playerLevel);
	    tvPlayerLevel.setText(Integer.toString(gmPlayer.mLevel));
        
        mLinearLayout.addView(itemView);
	}
	
	/**
	 * Positions follow the current order of the shared list. Callers clear the layout first, so
	 * after each change the rows and indexes stay aligned with the list.
	 */
	protected void initApplyPlayerListView(){
		
		//参考如何动态添加view
		List<Player.GmFriend> gmApplyPlayerList = gmCenter.getUnionManageApplyList().
				mGmUnionManageApplyList;
		for (int i=0; i<gmApplyPlayerList.size(); ++i)
		{
			Player.GmFriend gmPlayer = gmApplyPlayerList.get(i);
			addApplyPlayerItem(gmPlayer,i);
		}
	}
	
	public class seePlayerClick implements View.OnClickListener{
		public void onClick(View v){	
			// The id is the list position that addApplyPlayerItem assigned to this button.
			int playerIndex = v.getId();
		
			Player.GmFriend gmPlayer = gmCenter.getUnionManageApplyList().
					getPlayerByIndex(playerIndex);
			showPopPlayerDialog(gmPlayer, playerIndex);
		}	
	}
		
	/**
	 * The field is also set to null by the dismiss listener. Setting it here as well makes the
	 * next showPopPlayerDialog build a new dialog.
	 */
	public void cancelPopDialog(){
		if(mPopPlayerDlg != null){
			mPopPlayerDlg.dismiss();
			mPopPlayerDlg = null;   
		}		
	}
	
	public void showPopPlayerDialog(Player.GmFriend gmPlayer, int playerIndex){
		// The dialog is built and filled only when none exists. Otherwise an existing dialog that
		// is not showing is shown again.
		if(mPopPlayerDlg == null){
			mPopPlayerDlg = new Dialog(this, R.style.comdialog);
			View DlgView = this.getLayoutInflater().inflate(
					R.layout.unionmanage_playerinfo, null);
			
			Button closeDialog = (Button) DlgView.findViewById(R.id.btn_closeDialog);
			closeDialog.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
					cancelPopDialog();
				}
			});
			
			ImageView playerImgicon = (ImageView)DlgView.findViewById(R.id.iv_playerImgicon);
			showHeroFace(playerImgicon,gmPlayer.mRoleId);
			
			TextView playerName = (TextView)DlgView.findViewById(R.id.tv_playerName);
		    playerName.setText(gmPlayer.mName);
		    
		    TextView tvPlayerLevel = (TextView)DlgView.findViewById(R.id.tv_playerLevel);
		    tvPlayerLevel.setText(Integer.toString(gmPlayer.mLevel));
		    
		    TextView tvVipLabel = (TextView)DlgView.findViewById(R.id.tv_vipLabel);
		    if (!gmPlayer.mIsVip)
		    	tvVipLabel.setVisibility(View.INVISIBLE);
		    
		    TextView tvBanneret =  (TextView)DlgView.findViewById(R.id.tv_banneret);
		    // The peerage name comes from the config table keyed by the player's peerage id. When
		    // no entry exists, the text keeps its layout default.
		    PlayerLevelVsTownNum playerLevelVsTownNum = ConfigRes.instance().getPlayerLevelVsTownNum(false);
    		PlayerLevelVsTownNum.LevelEffect levelEffect = playerLevelVsTownNum.getLevelEffect(gmPlayer.mPeerageId);
    		if (levelEffect != null) {
    			tvBanneret.setText(levelEffect.mPeerageName);
    		}
			
		    TextView tvAllianceName = (TextView)DlgView.findViewById(R.id.tv_allianceName);
		    tvAllianceName.setText(gmPlayer.mAllianceName);
		    
		    TextView tvCityNumber = (TextView)DlgView.findViewById(R.id.tv_cityNumber);
		    tvCityNumber.setText(Integer.toString(gmPlayer.mCityNum));
		    
		    TextView tvWildernessNumber = (TextView)DlgView.findViewById(R.id.tv_wildernessNumber);
		    tvWildernessNumber.setText(Integer.toString(gmPlayer.mWildernessNum));
		    
		    TextView tvMountainNumber = (TextView)DlgView.findViewById(R.id.tv_mountainNumber);
		    tvMountainNumber.setText(Integer.toString(gmPlayer.mMoutainNum));
			
		    //同意申请联盟玩家操作
		    Button btn_agree = (Button)DlgView.findViewById(R.id.btn_agree);
		    agreeApplyClick agreeApplyListener = new agreeApplyClick();
		    btn_agree.setOnClickListener(agreeApplyListener);
		    // The list position travels in the tag, and agreeApplyClick and refuseApplyClick read
		    // it back.
		    btn_agree.setTag(playerIndex);
			//拒绝申请联盟玩家操作
		    Button btn_refuse = (Button)DlgView.findViewById(R.id.btn_refuse);
		    refuseApplyClick refuseApplyListener = new refuseApplyClick();
		    btn_refuse.setOnClickListener(refuseApplyListener);
		    btn_refuse.setTag(playerIndex);
            
			mPopPlayerDlg.setCanceledOnTouchOutside(true);
			// Clears the field on every dismissal, including a touch outside the dialog, so a
			// later call creates a fresh dialog.
			mPopPlayerDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					mPopPlayerDlg = null;   	
				}
			});
			
			mPopPlayerDlg.setContentView(DlgView);
			mPopPlayerDlg.show();
		}
		else {
			if(!mPopPlayerDlg.isShowing()){
				mPopPlayerDlg.show();
			}
		}		
	}
	
	/**
	 * Accepts the single applicant shown in the popup by sending a one-element id list.
	 */
	public class agreeApplyClick implements View.OnClickListener{
		public void onClick(View v){	
			int playerIndex = (Integer)v.getTag();
			
			Player.GmFriend gmPlayer = gmCenter.getUnionManageApplyList().
					getPlayerByIndex(playerIndex);
			
			ArrayList<Long> playerList = new ArrayList<Long>();
			
			Long playerId = gmPlayer.mId;
			playerList.add(playerId);
			
			NetBusiness.AuditMember(playerList, true);
			showNetDialog(getString(R.string.dataRequesting));		
		}
		
	}
	
	public class refuseApplyClick implements View.OnClickListener{
		public void onClick(View v){	
			int playerIndex = (Integer)v.getTag();
			
			Player.GmFriend gmPlayer = gmCenter.getUnionManageApplyList().
					getPlayerByIndex(playerIndex);
			
			ArrayList<Long> playerList = new ArrayList<Long>();
			
			Long playerId = gmPlayer.mId;
			playerList.add(playerId);
			
			NetBusiness.AuditMember(playerList, false);
			showNetDialog(getString(R.string.dataRequesting));	
		}	
	}
	
	// 61441: send failure, 61442: server message, 61446: request timeout
	@Override
	public boolean socketHandleMsg(Message msg) {

		switch(msg.what) {
		case 61441:
			// A send failure is handled only when arg2 is non-zero and the message is for the list
			// request (2035) or an audit (2002).
			if (msg.arg2 != 0)
			{
				switch(msg.arg1) {
				case 2035:	//取联盟申请列表失败
				case 2002:
					return netSendFail();
				}
			}
			break;
		case 61442:{
			switch(msg.arg1) {
				case 2035:{ 
					getApplyListResp((ProtoPlayer.ActorListAnswer)msg.obj);
					return true;
				}
				case 2002:{
					auditMemberResp((ProtoAlliance.AuditMember)msg.obj);
					return true;
				}
				case 2501:{
					// The personnel-change push does not return here. Like any other server
					// message not matched above, it falls through to unionActivityExit.
					onPushAppointDismiss((ProtoAlliance.PushPersonnelChange)msg.obj, msg.arg2);
					break;
				}			
			}
			unionActivityExit(msg);
			break;
		}
		case 61446:
			switch(msg.arg1){
				case 2035:	//取联盟申请列表超时
				case 2002:
					return netTimeout();	
				}
				break;
		}
		return false;
	}

	//任命解职通知
	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer, int error) {
		// Only a successful dismissal notice closes the screen. Other personnel changes and error
		// pushes are ignored.
		if (answer != null && error == 0 && 
			answer.getChange() == ProtoBasis.ePersonnelChange.PC_DISMISS) 
		{
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_CANCELED, null);
			finish();
		}
	}
	
	private boolean auditMemberResp(ProtoAlliance.AuditMember answer){
		// Both dialogs are closed before the error code is checked, so they close on failure as
		// well as on success.
		cancelNetDialog();
		cancelPopDialog();
		if (answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
			Union.GmUnionManageApplyList gmApplyPlayerList = gmCenter.getUnionManageApplyList();
			
			List<Long> rejectPlayerIdList = answer.getRejecteesList();  //	拒绝成员
			List<Long> acceptPlayerIdList = answer.getAccepteesList();  //	通过成员

			// Rejected applicants are removed before preNum is taken, so they are not counted as
			// new members.
			for (int i=0; i<rejectPlayerIdList.size(); ++i){
				long playerId = rejectPlayerIdList.get(i);
				gmApplyPlayerList.deletePlayer(playerId);
			}
			int preNum = gmApplyPlayerList.mGmUnionManageApplyList.size();
			
			for (int i=0; i<acceptPlayerIdList.size(); ++i){
				long playerId = acceptPlayerIdList.get(i);
				gmApplyPlayerList.deletePlayer(playerId);
			}
			int afterNum = gmApplyPlayerList.mGmUnionManageApplyList.size();
			
			// Counts only the accepted removals that actually shrank the list. Example: 5
			// applicants, 1 rejected and 2 accepted gives preNum 4 and afterNum 2, so 2 is added
			// to mCurPeopleNum.
			int addMemberNum = preNum - afterNum;
			
			if(addMemberNum > 0){
				Union.GmUnion gmUnion = gmCenter.getUnionInfo();
				gmUnion.mCurPeopleNum += addMemberNum;
			}						
			
			mLinearLayout.removeAllViews();
			initApplyPlayerListView();
			
			return true;
		} else if (answer != null) {
			showErrorDialog(answer.getErrCode().getNumber());
		}

		return false;
	}
	
	private boolean getApplyListResp(ProtoPlayer.ActorListAnswer answer) {
		cancelNetDialog();
		if (answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{	
			List<ProtoPlayer.Actor> actorList = answer.getActorListList();
			
			Union.GmUnionManageApplyList applyList = gmCenter.getUnionManageApplyList();
			// The server's list replaces the shared apply list, and the rows are rebuilt from it.
			applyList.setUnionManageApplyList(actorList);
			
			mLinearLayout.removeAllViews();
			initApplyPlayerListView();
			
			return true;
		} else if (answer != null) {
			showErrorDialog(answer.getErrCode().getNumber());	
		}
		return false;	
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelPopDialog();
		// The shared apply list is emptied, so its data lasts only while this screen exists.
		gmCenter.getUnionManageApplyList().clearUnionApplyList();
	}
	
	@Override 
    public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	 if(keyCode == KeyEvent.KEYCODE_BACK){
		 NetBusiness.RemoveSocketListener(this);
		 setResult(RESULT_CANCELED, null);
		 this.finish();
	 }
	 // After handling Back, the event is still passed to the base class.
	 return super.onKeyDown(keyCode, event);
	} 
	
	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Builds 20 sample actors. Example, for i = 0: id 2, avatar 1, level 5, city count 6,
	 * wilderness count 2, mountain fort count 1. The avatar id cycles through 1 to 5.
	 */
	public void initFriendsList() {
		friendActors = new ArrayList<ProtoPlayer.Actor>();
		for(int i = 0; i < 20; i ++) {
			ProtoPlayer.Actor.Builder friendActor = ProtoPlayer.Actor.newBuilder();
			friendActor.setId(i + 2);
			friendActor.setAvatarId(i % 5 + 1);
			friendActor.setName(getString(R.string.playerNameforTest));
			friendActor.setLevel(i + 5);
			boolean isFigure = i % 2 == 1;
			friendActor.setCityNum(6 + i);
			friendActor.setWildernessNum(2 + i);
			friendActor.setMoutainFortNum(1 + i);
			
			friendActor.setIsOnline(true);
			friendActors.add(friendActor.build());
		}		
	}
}
