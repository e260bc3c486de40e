/*
 * Shows the player's alliance members as a list of rows and lets the player sort them, open a
 * detail dialog per member, invite a player by name, and (by rank) transfer leadership, promote,
 * demote or expel. On create it registers itself as socket listener, asks the server for the
 * member list, and shows a progress dialog. socketHandleMsg routes each reply by msg.what and
 * msg.arg1 to a handler that updates the member list, player and union records held in the
 * GmCenter singleton. The handler then rebuilds every row from that shared list. A row's position
 * in the list is its view id or button tag, so rows are always cleared and rebuilt after the list
 * changes. The listener is removed on close, back and destroy.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 查看联盟成员列表的Activity
 */
public class UnionSeeMemberActivity extends CommonActivity implements SocketMsgListener{
	
	/**
	 * Shared game model: every handler reads and patches the member list, the player and the union
	 * info here, and the rows are always rebuilt from it rather than from the reply objects.
	 */
	private GmCenter gmCenter = GmCenter.instance();
	private LinearLayout mLinearLayout = null;
	/**
	 * Filled only by initMembersList with generated actors.
	 */
	private List<ProtoPlayer.Actor> memberActors=null;
	/**
	 * Both dialogs are created lazily and set back to null when dismissed, so null means no dialog
	 * currently exists.
	 */
	private Dialog mPopInviteDlg;
	private Dialog mPopMemberInfoDlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing before setContentView means none of the listeners, the socket registration or
		// the member request below are set up.
		if(!GmGlobal.isGameStart) { 
			finish();

			return;
		}
		
		setContentView(R.layout.layout_unionseemember);
		
		Button btnHelp = (Button)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UnionSeeMemberActivity.this, HelpDocumentActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED,null);
				// Unregisters before finishing so no further socket replies are routed to this
				// closing screen.
				NetBusiness.RemoveSocketListener(UnionSeeMemberActivity.this);
				finish();
			}
		});
		
		mLinearLayout = (LinearLayout)findViewById(R.id.unionMemberList);
		// Must follow setContentView, because initViewContent looks its buttons up in the inflated
		// layout.
		initViewContent();
		
		// Registered before the request is sent so the member-list reply reaches socketHandleMsg;
		// getMemberInfoResp cancels the progress dialog shown next.
		NetBusiness.PutSokcetListener(this);
		NetBusiness.getMemberInfo();
		showNetDialog(getString(R.string.dataRequesting));
	}
	
	/**
	 * 初始化Activity的按钮内容
	 * */
	public void initViewContent() {
		//邀请好友
		Button inviteFriendBtn = (Button) findViewById(R.id.btn_inviteFriend);
		inviteFriendClick inviteFriendListener = new inviteFriendClick();
		inviteFriendBtn.setOnClickListener(inviteFriendListener);
		//按级别/职位/贡献值排序
		orderClick orderListener = new orderClick();
		Button levelBtn = (Button) findViewById(R.id.btn_level);
		levelBtn.setOnClickListener(orderListener);
		Button authorityBtn = (Button) findViewById(R.id.btn_authority);
		authorityBtn.setOnClickListener(orderListener);
		Button contribValueBtn = (Button) findViewById(R.id.btn_contirbValue);
		contribValueBtn.setOnClickListener(orderListener);
	}
	
	//*****************************************************
	//
	// 初始化页面数据
	//
	//*****************************************************
	/**
	 * 添加成员列表的列表项
	 * @param gmMember 成员的基本信息
	 * @param index 成员的编号
	 * */
	protected void addMemberItem(Union.GMUnionMember gmMember, int index) {
		
		View memberItem = getLayoutInflater().inflate(R.layout.unionmember_item, null);
		
		// The row id is the member's position in the cached list, and the view button below gets
		// the same id; ids are only meaningful until the list is reordered or changed, which is
		// why every change rebuilds all rows.
		memberItem.setId(index);
		//设置列表项序号
		TextView indexText = (TextView)memberItem.findViewById(R.id.text_itemIndex);
		// Shown numbering is one-based: index 0 displays "1".
		indexText.setText(Integer.toString(index+1));
		//设置成员名称
		TextView nameText = (TextView)memberItem.findViewById(R.id.text_memberName);
		nameText.setText(gmMember.mName);
		if(!gmMember.isOnline) {
			// Offline members are drawn in opaque gray (ARGB 0xff868686); the same color is
			// applied to each text field below.
			nameText.setTextColor(0xff868686);
		}
		//设置大V标志
		TextView label = (TextView)memberItem.findViewById(R.id.text_VIPLabel);
		// The VIP label stays visible only for VIP members; INVISIBLE still keeps its space so the
		// columns stay aligned.
		if(gmMember.mIsVip) {
			if(!gmMember.isOnline) {
				label.setTextColor(0xff868686);
			}
		}else {
			label.setVisibility(View.INVISIBLE);
		}
		//设置成员等级
		TextView levelText = (TextView)memberItem.findViewById(R.id.text_memberLevel);
		// Level text is the levelText resource followed by the number, e.g. prefix plus "12" for
		// level 12.
		String levelStr = new StringBuilder(getString(R.string.levelText))
					.append(Integer.toString(gmMember.mLevel)).toString();
		
		levelText.setText(levelStr);
		if(!gmMember.isOnline) {
			levelText.setTextColor(0xff868686);
		}
		
		//设置成员的职位
		label = (TextView)memberItem.findViewById(R.id.text_memberPosition);
		int mPosition = gmMember.mAuthority;
		// Authority 3 shows the leader string, 2 the vice-leader string, 1 the ordinary-member
		// string; any other value leaves the layout's default text.
		if(mPosition == 3) {
			label.setText(getString(R.string.ptLeader));
		}else if(mPosition == 2) {
			label.setText(getString(R.string.ptViceLeader));
		}else if(mPosition == 1) {
			label.setText(getString(R.string.ptPopulace));
		}
		if(!gmMember.isOnline) {
			label.setTextColor(0xff868686);
		}
		//设置成员的贡献值
		label = (TextView)memberItem.findViewById(R.id.text_memberContributionValue);
		label.setText(Integer.toString(gmMember.mContriValue));
		if(!gmMember.isOnline) {
			label.setTextColor(0xff868686);
		}
		
		//查看成员按钮
		Button seeMember = (Button)memberItem.findViewById(R.id.btn_seeMember);
		seeMember.setId(index);
		seeMemberClick seeMemberListener = new seeMemberClick();
		seeMember.setOnClickListener(seeMemberListener);
		
		// Rows are only appended, so callers must clear mLinearLayout first; each caller in this
		// class calls removeAllViews before initMemberListView.
		mLinearLayout.addView(memberItem);
	}
	
	/**
	 * 初始化成员列表的列表显示
	 * */
	protected void initMemberListView() {
		//获取联盟成员列表
		List<Union.GMUnionMember> gmUnionMemberList = gmCenter.getUnionMemberList().mGmUnionMembersList;
		// Walks the cached list in its current order, which orderClick may have changed, so row i
		// always matches getUnionMemberByIndex(i).
		for(int i=0; i<gmUnionMemberList.size(); i++) {
			Union.GMUnionMember gmMember = gmUnionMemberList.get(i);
			addMemberItem(gmMember, i);
		}
	}
	
	/**
	 * 生成邀请好友弹出对话框
	 * */
	private void showPopInviteDialog() {
		// An existing invite dialog is reused and only shown again if hidden; otherwise a new one
		// is built.
		if(mPopInviteDlg == null) {
			mPopInviteDlg = new Dialog(this,R.style.comdialog);
			
			View DlgView = getLayoutInflater().inflate(R.layout.invitefriend, null);
			
			Button shutDialog = (Button) DlgView.findViewById(R.id.btn_closeDialog);
			shutDialog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancelInviteDialog();
				}
			});
			//邀请好友名称输入框
			mFriendNameEditText = (EditText) DlgView.findViewById(R.id.inviteFriendName);
			//发出邀请按钮
			Button btn_Invitation = (Button) DlgView.findViewById(R.id.btn_Invitation);
			// Sending is handled by sendInviteClick, which reads the name from mFriendNameEditText
			// assigned just above.
			sendInviteClick sendInviteListener = new sendInviteClick();
			btn_Invitation.setOnClickListener(sendInviteListener);
			//对话框关闭时清空引用
			mPopInviteDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clearing the field on dismiss makes the next showPopInviteDialog build a
					// fresh dialog with an empty name box.
					mPopInviteDlg = null;
				}
			});
			
			mPopInviteDlg.setContentView(DlgView);
			mPopInviteDlg.show();
		}else {
			if(!mPopInviteDlg.isShowing()) {
				mPopInviteDlg.show();
			}
		}
	}
	
	/**
	 * 关闭"邀请好友"弹出对话框
	 * */
	private void cancelInviteDialog() {
		// Tolerates a missing dialog, so onDestroy and the response handlers can call it whether
		// or not the dialog is open.
		if(mPopInviteDlg != null) {
			mPopInviteDlg.dismiss();
			mPopInviteDlg = null;
		}
	}
	
	
	/**
	 * 显示联盟成员详细信息的弹出对话框
	 * @param gmMember 联盟成员的信息
	 * @param memberIndex 联盟成员在本地列表中的序号
	 * */
	public void showPopMemberDialog(Union.GMUnionMember gmMember, int memberIndex) {
		// The dialog is filled only when it is created; because dismissing sets the field to null,
		// each opening after a dismiss is built for the member passed in.
		if(mPopMemberInfoDlg == null) {
			mPopMemberInfoDlg = new Dialog(this,R.style.comdialog);
			
			View DlgView = getLayoutInflater().inflate(R.layout.unionmemberinfo_item, null);
			
			Button closeDialog = (Button)DlgView.findViewById(R.id.btn_closeDialog);
			closeDialog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancelMemberInfoDialog();
				}
			});
			//成员头像
			ImageView memberImgicon = (ImageView)DlgView.findViewById(R.id.iv_playerImgicon);
			showHeroFace(memberImgicon, gmMember.mRoleId);
			//成员名称
			TextView nameText = (TextView)DlgView.findViewById(R.id.tv_playerName);
			nameText.setText(gmMember.mName);
			
			//成员等级
			TextView levelText = (TextView)DlgView.findViewById(R.id.tv_playerLevel);
			levelText.setText(Integer.toString(gmMember.mLevel));
			//vip标识
			TextView vipLabel = (TextView)DlgView.findViewById(R.id.tv_VIPLabel);
			if(!gmMember.mIsVip) {
				vipLabel.setVisibility(View.INVISIBLE);
			}
			//成员爵位
			TextView banneretText = (TextView)DlgView.findViewById(R.id.tv_banneret);
			// Peerage name is looked up in config data by mPeerageId; when no entry exists the
			// text keeps the layout default.
			PlayerLevelVsTownNum playerLevelVsTownNum = ConfigRes.instance().getPlayerLevelVsTownNum(false);			
			PlayerLevelVsTownNum.LevelEffect levelEffect = playerLevelVsTownNum.getLevelEffect(gmMember.mPeerageId);
			if (levelEffect != null) {
				banneretText.setText(levelEffect.mPeerageName);
			}
			//所属联盟
			TextView allianceNameText = (TextView)DlgView.findViewById(R.id.tv_allianceName);
			allianceNameText.setText(gmMember.mAllianceName);
			//成员个人城池数目
			TextView cityNumText = (TextView)DlgView.findViewById(R.id.tv_cityNumber);
			cityNumText.setText(Integer.toString(gmMember.mCityNum));
			//成员个人野城数目
			TextView wildernessNumText = (TextView)DlgView.findViewById(R.id.tv_wildernessNumber);
			wildernessNumText.setText(Integer.toString(gmMember.mWildernessNum));
			//成员个人山寨数目
			TextView mountainNumText = (TextView)DlgView.findViewById(R.id.tv_mountainNumber);
			mountainNumText.setText(Integer.toString(gmMember.mMoutainNum));
			//成员个人联盟贡献值
			TextView contriValueText = (TextView)DlgView.findViewById(R.id.tv_contriValue);
			contriValueText.setText(Integer.toString(gmMember.mContriValue));
			
			//显示成员操作信息
			showMemberInfoBtn(DlgView, gmMember.mAuthority, memberIndex);
			
			
			// Tapping outside dismisses the dialog, which runs the dismiss listener below and
			// clears the field.
			mPopMemberInfoDlg.setCanceledOnTouchOutside(true);

			// 对话框关闭时清空引用
			mPopMemberInfoDlg
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							mPopMemberInfoDlg = null;
						}
					});

			mPopMemberInfoDlg.setContentView(DlgView);
			mPopMemberInfoDlg.show();
		} else {
			if (!mPopMemberInfoDlg.isShowing()) {
				mPopMemberInfoDlg.show();
			}
		}

	}
	/**
	 * 关闭联盟成员信息弹出对话框
	 * */
	public void cancelMemberInfoDialog() {
		if(mPopMemberInfoDlg != null) {
			mPopMemberInfoDlg.dismiss();
			mPopMemberInfoDlg = null;
		}
	}
	/**
	 * 显示可以对成员进行的操作
	 * @param view 所在的对话框视图
	 * @param mAuthority 成员的权限
	 * @param memberIndex 成员的索引
	 * */
	private void showMemberInfoBtn(View view, int mAuthority, int memberIndex) {
		
		// The viewing player's own rank decides which action buttons appear; the parameter
		// mAuthority is the selected member's rank.
		Player.GmPlayer gmPlayer = gmCenter.getPlayer();

		memberInfoBtnClick memberInfoBtnListener = new memberInfoBtnClick();
		Button btnTransferLeader = (Button)view.findViewById(R.id.btn_transferLeader);
		// The member index goes into each button's tag; memberInfoBtnClick reads it back to find
		// the member.
		btnTransferLeader.setTag(memberIndex);
		
		Button btnChangePosition = (Button)view.findViewById(R.id.btn_changePosition);
		btnChangePosition.setTag(memberIndex);
		Button btnDismiss = (Button)view.findViewById(R.id.btn_dismiss);
		btnDismiss.setTag(memberIndex);
		
		//平民无操作权限
		if(gmPlayer.mUnionAuthority == 1) {
			btnTransferLeader.setVisibility(View.INVISIBLE);
			btnChangePosition.setVisibility(View.INVISIBLE);
			btnDismiss.setVisibility(View.INVISIBLE);
			return;
		}
		//副盟主权限
		else if(gmPlayer.mUnionAuthority == 2) {
			Union.GMUnionMember gmUnionMember = gmCenter.getUnionMemberList().getUnionMemberByIndex(memberIndex);
			// Recognises the player's own entry by id; nobody gets actions on themselves.
			if(gmUnionMember.mId == gmPlayer.mPlayerId) {
				btnTransferLeader.setVisibility(View.INVISIBLE);
				btnChangePosition.setVisibility(View.INVISIBLE);
				btnDismiss.setVisibility(View.INVISIBLE);
				return;
			}
			//副盟主只能对平民有操作权限
			else if(mAuthority == 2 || mAuthority == 3) {
				btnTransferLeader.setVisibility(View.INVISIBLE);
				btnChangePosition.setVisibility(View.INVISIBLE);
				btnDismiss.setVisibility(View.INVISIBLE);
				return;
			}
			else if(mAuthority == 1){
				// A vice leader may only expel ordinary members; the expel button keeps its layout
				// text, which memberInfoBtnClick matches against the dismiss string.
				btnTransferLeader.setVisibility(View.INVISIBLE);
				btnChangePosition.setVisibility(View.INVISIBLE);
				btnDismiss.setOnClickListener(memberInfoBtnListener);
				return;
			}
			
		}
		//盟主权限
		else if(gmPlayer.mUnionAuthority == 3) {
			Union.GMUnionMember gmUnionMember = gmCenter.getUnionMemberList().getUnionMemberByIndex(memberIndex);
			//如果成员是自己,没有任何操作权限
			if(gmUnionMember.mId == gmPlayer.mPlayerId) {
				btnTransferLeader.setVisibility(View.INVISIBLE);
				btnChangePosition.setVisibility(View.INVISIBLE);
				btnDismiss.setVisibility(View.INVISIBLE);
			}else if(mAuthority == 2){
				btnTransferLeader.setOnClickListener(memberInfoBtnListener);
				
				btnChangePosition.setOnClickListener(memberInfoBtnListener);
				// The label is functional: memberInfoBtnClick picks the request by comparing
				// button text, so this button sends retireAssistant here and promoteAssistant when
				// labelled promotion.
				btnChangePosition.setText(R.string.demotion);
				
				btnDismiss.setOnClickListener(memberInfoBtnListener);
			}else if(mAuthority == 1) {
				btnTransferLeader.setVisibility(View.INVISIBLE);
				
				btnChangePosition.setOnClickListener(memberInfoBtnListener);
				btnChangePosition.setText(R.string.promotion);
				
			    btnDismiss.setOnClickListener(memberInfoBtnListener);
				
			}
		}
	}
	
	//*****************************************************
	//
	// 实现父类的方法
	//
	//*****************************************************
	
	@Override
	public boolean socketHandleMsg(Message msg) {
		// msg.what selects failure, success or timeout; msg.arg1 identifies which request the
		// message belongs to. Returning true reports the message as handled.
		switch (msg.what) {
		//申请失败
		case 61441:
			// A failure carrying arg2 of 0 is ignored and falls through to return false.
			if(msg.arg2 == 0) break;
			
			// Only the six requests this screen sends are reported through netSendFail; other
			// failures return false.
			if(2022 == msg.arg1 ||
				2004 == msg.arg1 ||
				2005 == msg.arg1||
				2006 == msg.arg1 ||
				2013 == msg.arg1 ||
				2024 == msg.arg1) {
				return netSendFail();
			}
			break;
		//申请成功
		case 61442:
			if(2022 == msg.arg1) {
				//获得盟友列表和他们的信息
				ProtoPlayer.ActorListAnswer reply = (ProtoPlayer.ActorListAnswer)msg.obj;
				getMemberInfoResp(reply);
				return true;
			}
			if(2004 == msg.arg1) {
				ProtoBasis.CommonAnswer reply = (ProtoBasis.CommonAnswer)msg.obj;
				demiseResp(reply);
				return true;
			}
			if(2005 == msg.arg1) {
				ProtoBasis.CommonAnswer reply = (ProtoBasis.CommonAnswer)msg.obj;
				promoteAssistantResp(reply);
				return true;
			}
			if(2006 == msg.arg1) {
				ProtoBasis.CommonAnswer reply = (ProtoBasis.CommonAnswer)msg.obj;
				retireAssistantResp(reply);
				return true;
			}
			if(2013 == msg.arg1) {
				ProtoBasis.CommonAnswer reply = (ProtoBasis.CommonAnswer)msg.obj;
				expelMemberResp(reply);
				return true;
			}
			if(2024 == msg.arg1) {
				ProtoBasis.CommonAnswer reply = (ProtoBasis.CommonAnswer)msg.obj;
				inviteToJoinResp(reply);
				return true;
			}
			// A pushed personnel change (arg1 2501) triggers a refetch; it and every other
			// unmatched success then reach unionActivityExit.
			if(2501 == msg.arg1) {
				ProtoAlliance.PushPersonnelChange answer =  (ProtoAlliance.PushPersonnelChange) msg.obj;
				onPushAppointDismiss(answer, msg.arg2);				
			}
			unionActivityExit(msg);
			break;
		//申请超时
		case 61446:
			// Timeouts for the same six requests go to netTimeout; others continue into default
			// and return false.
			if(2022 == msg.arg1 ||
			    2004 == msg.arg1 ||
			    2005 == msg.arg1 ||
				2006 == msg.arg1 ||
				2013 == msg.arg1||
				2024 == msg.arg1) {
			    return netTimeout();
			}
			
		default:
			break;
		}
		return false;
	}
	
	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer, int error) {
		// Refetches only when the push object is present and arg2 is 0, using the same request
		// path and progress dialog as onCreate.
		if(answer != null && error == 0) {
			NetBusiness.getMemberInfo();
			showNetDialog(getString(R.string.dataRequesting));
		}
	}	

	
	/**
	 * 邀请好友的回应
	 * */
	private boolean inviteToJoinResp(ProtoBasis.CommonAnswer answer) {
		// Every response handler cancels the progress dialog first, since each request showed one.
		cancelNetDialog();
		boolean result = false;
		if(answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			// On success the invite dialog closes; on an error it stays open so the name can be
			// edited and sent again.
			cancelInviteDialog();
			result =  true;
		}else {
			// The numeric error code is passed to showErrorDialog.
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return result;
	}
	
	/**
	 * 罢免联盟副盟主的回应
	 * */
	private boolean retireAssistantResp(ProtoBasis.CommonAnswer answer) {
		cancelNetDialog();
		boolean result = false;
		if(answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			// The target's id is read back from the command echoed in the answer, not from the
			// dialog that was open.
			cancelMemberInfoDialog();
			//要罢免的联盟成员的ID
			long actorId = answer.getCmd().getId();
			//更改联盟成员的信息
			Union.GMUnionMember gmMember = gmCenter.getUnionMemberList().getUnionMemberById(actorId);
			if(gmMember != null) {
				// The cached entry is patched locally to rank 1 instead of refetching the list.
				gmMember.mAuthority = 1;
			}
			//刷新列表
			mLinearLayout.removeAllViews();
			initMemberListView();
			result = true;
		}else {
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return result;
	}
	
	/**
	 * 开除联盟成员的回应
	 * */
	private boolean expelMemberResp(ProtoBasis.CommonAnswer answer) {
		cancelNetDialog();
		boolean result = false;
		if(answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			cancelMemberInfoDialog();
			//要移出联盟的联盟成员的ID
			long actorId = answer.getCmd().getId();
			//更改联盟成员的信息
		    Union.GmUnionMemberList gmUnionMemberList = gmCenter.getUnionMemberList();
			// Removes the member and decrements the union head count, e.g. 30 becomes 29; the
			// rebuild then reassigns indices shifted by the removal.
			gmUnionMemberList.deleteUnionMember(actorId);
			Union.GmUnion gmUnion = gmCenter.getUnionInfo();
			gmUnion.mCurPeopleNum--;
			//刷新列表
			mLinearLayout.removeAllViews();
			initMemberListView();
			result = true;
		}else {
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return result;
	}
	
	/**
	 * 将联盟成员提升为副盟主的回应
	 * */
	private boolean promoteAssistantResp(ProtoBasis.CommonAnswer answer) {
		cancelNetDialog();
		boolean result = false;
		if(answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			cancelMemberInfoDialog();
			//要提升的联盟成员的ID
			long actorId = answer.getCmd().getId();
			//更改联盟成员的信息
			Union.GMUnionMember gmMember = gmCenter.getUnionMemberList().getUnionMemberById(actorId);
			if(gmMember != null) {
				// Promotion patches the cached rank to 2.
				gmMember.mAuthority = 2;
			}	
			//刷新列表
			mLinearLayout.removeAllViews();
			initMemberListView();	
			result = true;
		}else {
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return result;
	}
	
	/**
	 * 禅让盟主的回应
	 * */
	private boolean demiseResp(ProtoBasis.CommonAnswer answer) {
		cancelNetDialog();
		boolean result = false;
		if(answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			cancelMemberInfoDialog();
			//要转让的联盟成员的ID
			long actorId = answer.getCmd().getId();
			//更改联盟成员的信息
			Union.GMUnionMember gmMember = gmCenter.getUnionMemberList().getUnionMemberById(actorId);
			if(gmMember != null) {
				// The new leader gets rank 3 and becomes the union's leader name; then the player
				// is set to rank 1 in both the player record and their own list entry, so later
				// member dialogs show them no action buttons.
				gmMember.mAuthority = 3;
				Union.GmUnion gmUnion = gmCenter.getUnionInfo();
				gmUnion.mLeaderName = gmMember.mName;
			}	
			//更改玩家的信息
			Player.GmPlayer gmPlayer = gmCenter.getPlayer();
			gmPlayer.mUnionAuthority = 1;
			gmMember = gmCenter.getUnionMemberList().getUnionMemberById(gmPlayer.mPlayerId);
			if(gmMember != null) {
				gmMember.mAuthority = 1 ;
			}
			//刷新列表
			mLinearLayout.removeAllViews();
			initMemberListView();
			result = true;
		}else {
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return result;
	}
	
	/**
	 * 收到了联盟成员信息的回应
	 * @param reply 服务器回应给玩家的成员信息
	 * */
	private boolean getMemberInfoResp(ProtoPlayer.ActorListAnswer reply) {
		cancelNetDialog();
		boolean result = false;
		if(reply != null && ProtoBasis.eErrorCode.OK == reply.getErrCode()) {
			
			// The cached member list is replaced wholesale with the server's actors, in the
			// server's order.
			List<ProtoPlayer.Actor> actorList =  reply.getActorListList();
			
			//存储联盟成员的信息
			Union.GmUnionMemberList memberList = gmCenter.getUnionMemberList();
			memberList.setUnionMembersList(actorList);
			//刷新列表
			mLinearLayout.removeAllViews();
			initMemberListView();
			result = true;
		}else {
			showErrorDialog(reply.getErrCode().getNumber());
		}
		return result;
	}
	
	
	//*****************************************************
	//
	// 自定义类
	//
	//*****************************************************
	public class MsgHandle extends Handler {

	    @Override
	    public void handleMessage(Message msg) {
	        // Only delegates to Handler's default, which does nothing with the message.
	        super.handleMessage(msg);
	    }
	}
	
	//*****************************************************
	//
	// 其他方法响应
	//
	//*****************************************************
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters from the socket and dismisses both dialogs so neither outlives this
		// activity.
		NetBusiness.RemoveSocketListener(this);
		cancelInviteDialog();
		cancelMemberInfoDialog();
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the close button (unregister, cancel result, finish), and the key is
		// still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 重写回退按钮的逻辑
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_CANCELED, null);
			finish();
		}
        return super.onKeyDown(keyCode, event);
    }
	
	//*****************************************************
	//
	// 控件的响应方法
	//
	//*****************************************************
	private class sendInviteClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The name is trimmed, so input of only spaces counts as empty and shows a toast
			// instead of sending.
			mInviteFriendName = mFriendNameEditText.getText().toString().trim();
			if(mInviteFriendName.length()<=0) {
		        Toast.makeText(UnionSeeMemberActivity.this, 
		        		getString(R.string.inputPlayerNameTip), Toast.LENGTH_SHORT).show();
		        
			}else {
				// Builds an InviteToJoin with the invitee name and the AL_INVITE_TO_JOIN command;
				// its reply is handled by inviteToJoinResp.
				ProtoAlliance.InviteToJoin.Builder value = ProtoAlliance.InviteToJoin.newBuilder();
				value.setInviteeName(mInviteFriendName);
				ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				cmd.setCmd(ProtoBasis.eCommand.AL_INVITE_TO_JOIN);
				value.setCmd(cmd.build());
				NetBusiness.inviteToJoin(value.build());
				showNetDialog(getString(R.string.dataRequesting));
			}
		}
		
	}
	
	//邀请好友的名称输入
	private EditText mFriendNameEditText;
	private String mInviteFriendName;
	public class inviteFriendClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showPopInviteDialog();
		}
	}
		
	

	/**
	 * 只是为了检查方便，做一个测试代码
	 * */
	public void initMembersList() {
		// Sets the player to rank 3 and builds 20 actors with ids 2 to 21 and levels 1 to 20,
		// except indices 9 to 11, which get level 6. Contribution is 10000 - 49i (i=2 gives 9902),
		// with 8000 at indices 3, 10 and 15. Indices 5 and 6 are offline, index 3 is chieftain,
		// and 5, 8 and 15 are assistants.
		Player.GmPlayer gmPlayer = gmCenter.getPlayer();
		gmPlayer.mUnionAuthority = 3;
		
		memberActors = new ArrayList<ProtoPlayer.Actor>();
		for(int i=0;i<20;i++) {
			//合成测试用的联盟成员数据
			ProtoPlayer.Actor.Builder memberActor = ProtoPlayer.Actor.newBuilder();
			memberActor.setId(i+2);
			memberActor.setName(getString(R.string.playerNameforTest));
			memberActor.setLevel(i+1);
			if(i==9 || i==10 || i==11) {
				memberActor.setLevel(6);
			}
			
			memberActor.setCityNum(i+6);
			memberActor.setWildernessNum(i+2);
			memberActor.setMoutainFortNum(i+1);
			memberActor.setAllyAuth(ProtoBasis.eAllianceAuthority.AA_MEMBER);
			memberActor.setAvatarId(i%5 + 1);
			int parity = i%2;
			memberActor.setAllianceName(getString(R.string.herotitle));
			memberActor.setContribValue(10000 - i*50 + i);
			if(i==3 || i==10 || i==15) {
				memberActor.setContribValue(8000);
			}
			memberActor.setSelfIntro(getString(R.string.playerNameforTest));
			memberActor.setIsOnline(true);
			if(i==5 || i==6) {
				memberActor.setIsOnline(false);
			}
			if(i==3) {
				memberActor.setAllyAuth(ProtoBasis.eAllianceAuthority.AA_CHIEFTAIN);
			}
			if(i==5 || i==8 || i==15) {
				memberActor.setAllyAuth(ProtoBasis.eAllianceAuthority.AA_ASSISTANT);
			}

			memberActors.add(memberActor.build());
		}
	}
	//管理成员模块
	public class memberInfoBtnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag holds the member index set in showMemberInfoBtn; if no member is found
			// nothing is sent.
			int memberIndex = (Integer)v.getTag();
			Union.GMUnionMember gmUnionMember = gmCenter.getUnionMemberList().getUnionMemberByIndex(memberIndex);
			if(gmUnionMember != null) {
				Button button = (Button)v;
				String buttonText = button.getText().toString();
				
				// Button text selects the request, so labels not set in showMemberInfoBtn must
				// equal the transferLeader and dismiss resources for those buttons to act.
				if(buttonText.equals(getString(R.string.transferLeader))) {
					NetBusiness.demiseAlliance(gmUnionMember.mId);
				}else if(buttonText.equals(getString(R.string.promotion))) {
					NetBusiness.promoteAssistant(gmUnionMember.mId);
				}else if(buttonText.equals(getString(R.string.demotion))) {
					NetBusiness.retireAssistant(gmUnionMember.mId);
				} else if (buttonText.equals(getString(R.string.dismiss))) {
					NetBusiness.expelMember(gmUnionMember.mId);
				}
				// The progress dialog is shown for every tap on a found member; the matching
				// response handler cancels it.
				showNetDialog(getString(R.string.dataRequesting));
			}
		}
		
	}
	
	//按级别/职位/贡献值排序模块
	public class orderClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Union.GmUnionMemberList gmUnionMemberList = gmCenter.getUnionMemberList();
			// Level, authority and contribution buttons pass order codes 1, 2 and 3; the rows are
			// then rebuilt so each index matches the new order.
			if(v.getId() == R.id.btn_level) {
				gmUnionMemberList.unionMemberOrder(1);
			}else if(v.getId() == R.id.btn_authority) {
				gmUnionMemberList.unionMemberOrder(2);
			}else if(v.getId() == R.id.btn_contirbValue) {
				gmUnionMemberList.unionMemberOrder(3);
			}
			mLinearLayout.removeAllViews();
			initMemberListView();
		}
		
	}/* end class orderClick*/
	
	//查看成员信息模块
	/**
	 * 点击成员列表的查看成员的找开成员的详细信息
	 * */
	public class seeMemberClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The view id is the member index assigned in addMemberItem.
			int memberIndex = v.getId();
			Union.GMUnionMember gmUnionMember = gmCenter.getUnionMemberList().getUnionMemberByIndex(memberIndex);
			showPopMemberDialog(gmUnionMember, memberIndex);
		}
		
	}
	
}
