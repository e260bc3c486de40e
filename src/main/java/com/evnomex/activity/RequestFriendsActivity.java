/*
 * Shows the player's pending friend requests and lets them accept or refuse one request, all of
 * them, or one from a detail popup. onCreate registers the activity as a socket listener, asks the
 * server for the request list and shows a waiting dialog. socketHandleMsg routes the server's
 * answers to the two response handlers, which update the request list held by GmCenter and rebuild
 * the rows. Each row's view id and button tags hold the row's position, so clicks look the friend
 * up by index in that shared list. Closing reports whether any request was accepted, and onDestroy
 * unregisters the listener and clears the shared list.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.PlayerLevelVsTownNum;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;
import java.util.List;

public class RequestFriendsActivity extends CommonActivity implements
		SocketMsgListener {
	/**
	 * Singleton holding the request list that every handler reads and updates; the on-screen rows
	 * are built from it by position, so the two must stay in step.
	 */
	private GmCenter gmCenter = GmCenter.instance();

	protected TextView mNetTextView;
	protected AlertDialog mNetTipDlg;

	private Dialog mPopFriendDlg;

	private LinearLayout mLinearLayout = null;
	/**
	 * Becomes true once any reply lists an accepted id; it then selects RESULT_OK instead of
	 * RESULT_CANCELED on close or back.
	 */
	private boolean needRefreshFriendList = false;

	private List<ProtoPlayer.Actor> friendActors = null;
	private int test = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a started game the activity finishes before inflating its layout, and the return
		// keeps the rest of onCreate from running.
		if (!GmGlobal.isGameStart)
		{
			finish();
			return;
		}
		setContentView(R.layout.layout_requestfriends);

		Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RequestFriendsActivity.this,
						HelpDocumentActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (needRefreshFriendList) {
					setResult(Activity.RESULT_OK, null);
				} else {
					setResult(Activity.RESULT_CANCELED, null);
				}
				// The listener is removed before finishing so socket messages no longer reach this
				// activity.
				NetBusiness.RemoveSocketListener(RequestFriendsActivity.this);
				RequestFriendsActivity.this.finish();
			}
		});

		mLinearLayout = (LinearLayout) findViewById(R.id.friendsList);

		initViewContent();
		// The listener is registered before the request is sent, so the answer has a receiver when
		// it arrives.
		NetBusiness.PutSokcetListener(this);
		NetBusiness.getRequestFriendsList();

		// Both response handlers dismiss this dialog through cancelNetDialog, on success and on
		// error alike.
		showNetDialog(getString(R.string.dataRequesting));
	}

	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}

	public void initViewContent() {
		Button allRefuse = (Button) findViewById(R.id.allRequestRefuse);
		allRefuseClick allRequestListener = new allRefuseClick();
		allRefuse.setOnClickListener(allRequestListener);

		Button allPass = (Button) findViewById(R.id.allRequestPass);
		allPassClick allPassListener = new allPassClick();
		allPass.setOnClickListener(allPassListener);
	}

	protected void addFriendItem(Player.GmFriend gmFriend, int index) {
		View friendItem = getLayoutInflater().inflate(
				R.layout.requestfriend_item, null);

		// The view id is the list index, which seeFriendClick reads back with getId; for example,
		// the third request gets id 2.
		friendItem.setId(index);
		TextView friendName = (TextView) friendItem
				.findViewById(R.id.friendName);
		friendName.setText(gmFriend.mName);

		TextView friendLevel = (TextView) friendItem
				.findViewById(R.id.friendLevel);
		friendLevel.setText(int2String(gmFriend.mLevel));

		Button btn_passRequest = (Button) friendItem
				.findViewById(R.id.btn_passRequest);
		PassClick passListener = new PassClick();
		btn_passRequest.setOnClickListener(passListener);
		// The same index, boxed, is stored as the tag that PassClick and RefuseClick unbox to find
		// the friend.
		btn_passRequest.setTag(Integer.valueOf(index));

		Button btn_refuseRequest = (Button) friendItem
				.findViewById(R.id.btn_refuseRequest);
		RefuseClick refuseListener = new RefuseClick();
		btn_refuseRequest.setOnClickListener(refuseListener);
		btn_refuseRequest.setTag(Integer.valueOf(index));

		seeFriendClick seeFriendListener = new seeFriendClick();
		friendItem.setOnClickListener(seeFriendListener);

		mLinearLayout.addView(friendItem);
	}

	protected void clearRequestFriendListView() {
		if (mLinearLayout != null) {
			mLinearLayout.removeAllViews();
		}
	}

	/**
	 * initRequestFriendsListView only appends rows, so old rows must be removed first or they
	 * would be duplicated.
	 */
	protected void refreshRequestFriendListView() {
		clearRequestFriendListView();
		initRequestFriendsListView();
	}

	protected void initRequestFriendsListView() {
		List<Player.GmFriend> gmRequestFriendsList = gmCenter
				.getRequestFriendsList().mGmRequestFriendsList;

		// Row position i equals the friend's index in the shared list, which the click handlers
		// rely on.
		for (int i = 0; i < gmRequestFriendsList.size(); i++) {
			Player.GmFriend gmFriend = gmRequestFriendsList.get(i);
			addFriendItem(gmFriend, i);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	public boolean getRequestFriendsListRespHandle(
			ProtoPlayer.ActorListAnswer answer) {
		// The waiting dialog closes whatever the outcome; a null answer returns false without an
		// error dialog.
		cancelNetDialog();
		boolean bRes = false;

		if (answer != null
				&& ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			List<ProtoPlayer.Actor> requestFriendActors = answer
					.getActorListList();
			Player.GmRequestFriendsList gmRequestFriendsList = gmCenter
					.getRequestFriendsList();
			// The server's actors are stored in the shared list before rows are built from it.
			gmRequestFriendsList.setRequestFriendsList(requestFriendActors);

			initRequestFriendsListView();
			bRes = true;
		} else if (answer != null) {
			showErrorDialog(answer.getErrCode().getNumber());
		}

		return bRes;
	}

	public boolean getReplyMakeFriendRespHandle(
			ProtoPlayer.ReplyMakeFriend answer) {
		cancelNetDialog();
		boolean bRet = false;
		if (answer != null
				&& ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			// The answer carries both the refused and the accepted ids; both kinds are removed
			// from the pending list, since neither is pending any more.
			List<Long> rejectFriendIdList = answer.getRejecteesList();
			List<Long> acceptFriendIdList = answer.getAccepteesList();

			int i = 0;
			int addFriendNum = 0;
			//拒绝的好友列表
			for (i = 0; i < rejectFriendIdList.size(); i++) {
				long friendID = rejectFriendIdList.get(i).longValue();
				Player.GmRequestFriendsList gmRequestFriendsList = gmCenter
						.getRequestFriendsList();
				gmRequestFriendsList.deleteFriend(friendID);
			}
			//同意的好友列表
			for (i = 0; i < acceptFriendIdList.size(); i++) {
				long friendID = acceptFriendIdList.get(i).longValue();
				Player.GmRequestFriendsList gmRequestFriendsList = gmCenter
						.getRequestFriendsList();
				gmRequestFriendsList.deleteFriend(friendID);
				// Counts accepted ids only; accepting three requests gives 3 and sets the flag,
				// while a reply that only refuses leaves it at 0.
				addFriendNum++;
			}

			//表示资源更新
			if (addFriendNum > 0) {
				needRefreshFriendList = true;
			}

			// Rows are rebuilt because deletion shifts indices: after removing index 0 from [A, B,
			// C], B sits at 0, and old tags would point to the wrong friend.
			refreshRequestFriendListView();
			bRet = true;
		} 
        else if (answer != null) {
			showErrorDialog(answer.getErrCode().getNumber());
		}

		return bRet;
	}

	@Override
	public boolean socketHandleMsg(Message msg) {

		// msg.what selects the kind of event and msg.arg1 the request; only arg1 values 57 and 58
		// are handled here, and everything else returns false.
		switch (msg.what) {
		case 61441:
			// For this kind, netSendFail runs only when arg2 is nonzero, and its result becomes
			// the return value.
			if (msg.arg2 != 0) {
				if (57 == msg.arg1 || 58 == msg.arg1) {
					return netSendFail();
				}
			}
			break;
		case 61442:
			if (57 == msg.arg1) {
				// The handler's boolean is ignored; the message counts as handled either way.
				getRequestFriendsListRespHandle((ProtoPlayer.ActorListAnswer) msg.obj);
				return true;
			} else if (58 == msg.arg1) {
				getReplyMakeFriendRespHandle((ProtoPlayer.ReplyMakeFriend) msg.obj);
				return true;
			}
			break;
		case 61446:
			if (57 == msg.arg1 || 58 == msg.arg1) {
				return netTimeout();
			}
			break;
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		// Clearing the shared list after super.onDestroy means the next opening starts empty until
		// the server answers again.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
		gmCenter.getRequestFriendsList().clearFriendsList();
	}

	public class MsgHandle extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	}

	public class PassClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Accepts one request by sending a one-element id list with true; the friend is found
			// by the index stored in the button tag.
			int friendIndex = ((Integer) v.getTag()).intValue();
			Player.GmFriend gmFriend = gmCenter.getRequestFriendsList()
					.getFriendByIndex(friendIndex);
			ArrayList<Long> friendIdList = new ArrayList<Long>();
			friendIdList.add(new Long(gmFriend.mId));
			NetBusiness.replyMakeFriend(friendIdList, true);
			showNetDialog(getString(R.string.dataRequesting));
		}
	}

	public class RefuseClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			int friendIndex = ((Integer) v.getTag()).intValue();
			Player.GmFriend gmFriend = gmCenter.getRequestFriendsList()
					.getFriendByIndex(friendIndex);
			ArrayList<Long> friendIdList = new ArrayList<Long>();
			friendIdList.add(new Long(gmFriend.mId));
			NetBusiness.replyMakeFriend(friendIdList, false);
			showNetDialog(getString(R.string.dataRequesting));
		}
	}

	public class seeFriendClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			int friendIndex = v.getId();
			Player.GmFriend gmFriend = gmCenter.getRequestFriendsList()
					.getFriendByIndex(friendIndex);
			Log.e("", "the dialog is created !");
			showPopFriendDialog(gmFriend, friendIndex);
		}
	}

	public class allPassClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			ArrayList<Long> friendIdList = new ArrayList<Long>();
			Player.GmFriend gmFriend = null;
			List<Player.GmFriend> gmRequestFriendsList = gmCenter.getRequestFriendsList().mGmRequestFriendsList;
			// With no pending requests the click returns before sending anything or showing the
			// waiting dialog.
			if (gmRequestFriendsList.size() > 0) {
				for (int i = 0; i < gmRequestFriendsList.size(); i++) {
					gmFriend = gmRequestFriendsList.get(i);
					friendIdList.add(new Long(gmFriend.mId));
				}
			} else {
				return;
			}

			NetBusiness.replyMakeFriend(friendIdList, true);
			showNetDialog(getString(R.string.dataRequesting));
		}
	}

	public class allRefuseClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			ArrayList<Long> friendIdList = new ArrayList<Long>();
			Player.GmFriend gmFriend = null;
			List<Player.GmFriend> gmRequestFriendsList = gmCenter.getRequestFriendsList().mGmRequestFriendsList;
			if (gmRequestFriendsList.size() > 0) {
				// Same collection as allPassClick, but the ids are sent with false to refuse them
				// all.
				for (int i = 0; i < gmRequestFriendsList.size(); i++) {
					gmFriend = gmRequestFriendsList.get(i);
					friendIdList.add(new Long(gmFriend.mId));
				}
			} else {
				return;
			}
			NetBusiness.replyMakeFriend(friendIdList, false);
			showNetDialog(getString(R.string.dataRequesting));
		}
	}

	// 按反回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key unregisters the listener and sets the result exactly as the close button
		// does; super.onKeyDown still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) // 返回键
		{
			NetBusiness.RemoveSocketListener(this);
			if (needRefreshFriendList) {
				setResult(Activity.RESULT_OK, null);
			} else {
				setResult(Activity.RESULT_CANCELED, null);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 弹出Dialog
	// 关闭好友弹出框
	public void cancelPopDialog() {
		// The null check lets this be called when no popup exists, and clearing the field makes
		// the next showPopFriendDialog build a new popup.
		if (mPopFriendDlg != null) {
			mPopFriendDlg.dismiss();
			mPopFriendDlg = null;
		}
	}

	// 弹出好友信息框
	public void showPopFriendDialog(Player.GmFriend gmFriend, int friendIndex) {
		// A popup is built only when none is held. Since dismissing clears the field, each opening
		// normally builds one for the friend chosen. A popup that is still held but hidden is
		// shown again unchanged.
		if (mPopFriendDlg == null) {
			mPopFriendDlg = new Dialog(this, R.style.comdialog);

			View DlgView = getLayoutInflater().inflate(R.layout.requestfriend,
					null);

			// 关闭弹出栏
			Button closeDialog = (Button) DlgView
					.findViewById(R.id.btn_closeDialog);
			closeClick closeListener = new closeClick();
			closeDialog.setOnClickListener(closeListener);

			// 头像
			ImageView friendImgicon = (ImageView) DlgView
					.findViewById(R.id.friendImgicon);
			showHeroFace(friendImgicon, gmFriend.mRoleId);

			// 姓名
			TextView friendName = (TextView) DlgView
					.findViewById(R.id.friendName);
			friendName.setText(gmFriend.mName);

			// 等级
			TextView friendLevel = (TextView) DlgView
					.findViewById(R.id.friendLevel);
			friendLevel.setText(int2String(gmFriend.mLevel));

			// VIP
			TextView friendVip = (TextView) DlgView
					.findViewById(R.id.tv_VIPLabel);
			// INVISIBLE hides the VIP label but keeps its space in the layout.
			if (!gmFriend.mIsVip) {
				friendVip.setVisibility(View.INVISIBLE); // not visible
			}

			// 爵位
			TextView banneret = (TextView) DlgView.findViewById(R.id.tv_banneret);
			PlayerLevelVsTownNum playerLevelVsTownNum = ConfigRes.instance().getPlayerLevelVsTownNum(false);
			// The peerage title is looked up by mPeerageId; when no entry is found, the text view
			// keeps its layout default.
			PlayerLevelVsTownNum.LevelEffect levelEffect = playerLevelVsTownNum.getLevelEffect(gmFriend.mPeerageId);
			if (levelEffect != null) {
				banneret.setText(levelEffect.mPeerageName);
			}

			// 联盟
			TextView allianceName = (TextView) DlgView
					.findViewById(R.id.allianceName);
			allianceName.setText(gmFriend.mAllianceName);

			// 城池
			TextView cityNumber = (TextView) DlgView
					.findViewById(R.id.cityNumber);
			cityNumber.setText(int2String(gmFriend.mCityNum));

			// 荒野
			TextView wildernessNumber = (TextView) DlgView
					.findViewById(R.id.wildernessNumber);
			wildernessNumber.setText(int2String(gmFriend.mWildernessNum));

			// 山寨
			TextView mountainNumber = (TextView) DlgView
					.findViewById(R.id.mountainNumber);
			mountainNumber.setText(int2String(gmFriend.mMoutainNum));

			Button btn_Pass = (Button) DlgView.findViewById(R.id.btn_Pass);
			popDialogPassClick popDialogPassListener = new popDialogPassClick();
			btn_Pass.setOnClickListener(popDialogPassListener);
			// The popup's buttons carry the same index as the row, so their handlers reply for the
			// friend that was opened.
			btn_Pass.setTag(Integer.valueOf(friendIndex));

			Button btn_refuse = (Button) DlgView.findViewById(R.id.btn_Refuse);
			popDialogRefuseClick popDialogRefuseListener = new popDialogRefuseClick();
			btn_refuse.setOnClickListener(popDialogRefuseListener);
			btn_refuse.setTag(Integer.valueOf(friendIndex));

			// Touching outside cancels the popup, which also fires the dismiss listener and clears
			// mPopFriendDlg.
			mPopFriendDlg.setCanceledOnTouchOutside(true);

			dlgDissmiss dismissListener = new dlgDissmiss();
			mPopFriendDlg.setOnDismissListener(dismissListener);

			mPopFriendDlg.setContentView(DlgView);
			mPopFriendDlg.show();
		} else if (!mPopFriendDlg.isShowing()) {
			mPopFriendDlg.show();
		}
	}

	public class popDialogPassClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The popup closes before the reply is sent, so the waiting dialog is not shown over
			// it.
			cancelPopDialog();

			int friendIndex = ((Integer) v.getTag()).intValue();
			Player.GmFriend gmFriend = gmCenter.getRequestFriendsList()
					.getFriendByIndex(friendIndex);
			ArrayList<Long> friendIdList = new ArrayList<Long>();
			friendIdList.add(new Long(gmFriend.mId));
			NetBusiness.replyMakeFriend(friendIdList, true);
			showNetDialog(getString(R.string.dataRequesting));
		}
	}

	public class popDialogRefuseClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			cancelPopDialog();

			int friendIndex = ((Integer) v.getTag()).intValue();
			Player.GmFriend gmFriend = gmCenter.getRequestFriendsList()
					.getFriendByIndex(friendIndex);
			ArrayList<Long> friendIdList = new ArrayList<Long>();
			friendIdList.add(new Long(gmFriend.mId));
			NetBusiness.replyMakeFriend(friendIdList, false);
			showNetDialog(getString(R.string.dataRequesting));
		}
	}

	public class closeClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			cancelPopDialog();
		}
	}

	public class dlgDissmiss implements OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Log.e("", "the dialog dismiss !");
			// Runs however the popup closes (close button, outside touch or cancelPopDialog), so
			// the field is null again before the next open.
			mPopFriendDlg = null;
		}
	}

	/**
	 * Builds ten actors whose numbers are offset from the loop index by test; with i = 0 and test
	 * = 1 that gives id 3, level 6, cityNum 7, wildernessNum 3 and moutainFortNum 2.
	 */
	public void initFriendsList() {
		friendActors = new ArrayList<ProtoPlayer.Actor>();
		for (int i = 0; i < 10; i++) {
			ProtoPlayer.Actor.Builder friendActor = ProtoPlayer.Actor
					.newBuilder();
			friendActor.setId(i + 2 + test);
			friendActor.setName(getString(R.string.playerNameforTest));
			friendActor.setLevel(i + 5 + test);
			friendActor.setCityNum(i + 6 + test);
			friendActor.setWildernessNum(i + 2 + test);
			friendActor.setMoutainFortNum(i + 1 + test);
			friendActor.setSelfIntro(getString(R.string.playerNameforTest));
			friendActor.setIsOnline(true);
			friendActors.add(friendActor.build());
		}
	}

}
