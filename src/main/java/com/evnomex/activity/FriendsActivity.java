/*
 * Shows the player's friend list and lets the player view, delete, chat with, mail or invite
 * friends. onCreate registers the activity as a socket listener and requests the list.
 * socketHandleMsg then routes each answer to one of three response handlers, and each handler
 * first closes the waiting dialog opened with its request. Rows are built from the friend list
 * held in the shared GmCenter. Each row and each popup button carries the friend's position in
 * that list, and the click handlers use it to look the friend up again. A deletion updates the
 * shared list and rebuilds every row so the stored positions match again.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.MiscCfg;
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

public class FriendsActivity extends CommonActivity implements
		SocketMsgListener {
	/**
	 * Shared singleton holding the player and the friend list; rows, lookups and deletes all read
	 * or modify the list object it returns.
	 */
	private GmCenter gmCenter = GmCenter.instance();

	private LinearLayout mLinearLayout = null;

	protected TextView mNetTextView;
	protected AlertDialog mNetTipDlg;

	private TextView tv_noFriendsDesc;
	private LinearLayout ll_friendCountDesc;

	/**
	 * Friend detail popup. Null means it is rebuilt on the next show, and the dismiss listener
	 * resets it to null so each opening shows the friend just clicked.
	 */
	private Dialog mPopFriendDlg;
	/**
	 * Invite popup. It has no dismiss listener, so after a touch outside dismisses it, it stays
	 * non-null and is shown again with the name typed earlier.
	 */
	private Dialog mPopInviteDlg;

	private EditText mFriendNameEditText;
	/**
	 * Trimmed name last submitted from the invite dialog.
	 */
	private String mInviteFriendName;

	// list of friends
	private List<ProtoPlayer.Actor> friendActors = null;

	private int heroFaceWidth = 150;
	private int heroFaceHeight = 150;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a started game the activity closes at once, before the layout is set or the
		// socket listener is registered.
		if (!GmGlobal.isGameStart) {
			finish();
		} else {

			setContentView(R.layout.layout_friends);

			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(FriendsActivity.this,
							HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});

			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Result code 0 with no data, the same result the back key sets.
					FriendsActivity.this.setResult(0, null);
					// Unregisters before finishing so socket answers stop reaching this activity;
					// onDestroy removes it again.
					NetBusiness.RemoveSocketListener(FriendsActivity.this);

					FriendsActivity.this.finish();
				}
			});

			mLinearLayout = (LinearLayout) this.findViewById(R.id.friendsList);

			initViewContent();

			// The listener is registered before the request is sent so the answer with request id
			// 67 reaches socketHandleMsg; getFriendsListRespHandle closes the waiting dialog.
			NetBusiness.PutSokcetListener(this);
			NetBusiness.getFriendsList();
			showNetDialog(getString(R.string.dataRequesting));
		}
	}

	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}

	/**
	 * Wires the three top buttons and caches the two summary views; it must run before
	 * initFriendsListView, which toggles those views.
	 */
	public void initViewContent() {

		Button inviteFriend = (Button) findViewById(R.id.inviteFriend);
		inviteClick inviteListener = new inviteClick();
		inviteFriend.setOnClickListener(inviteListener);

		Button casualSee = (Button) findViewById(R.id.casualSee);
		casualSeeClick casualSeeListener = new casualSeeClick();
		casualSee.setOnClickListener(casualSeeListener);

		Button friendRequests = (Button) findViewById(R.id.friendRequests);
		requestsClick requestsListener = new requestsClick();
		friendRequests.setOnClickListener(requestsListener);

		tv_noFriendsDesc = (TextView) this.findViewById(R.id.tv_noFriends);
		ll_friendCountDesc = (LinearLayout) this
				.findViewById(R.id.ll_friendCountDesc);
	}

	/**
	 * Inflates one row per friend. The index becomes the id of both the row and its button, and
	 * seeFriendClick reads it back with getId to fetch the friend by position, so it must equal
	 * the friend's position in the shared list.
	 */
	protected void addFriendItem(Player.GmFriend gmFriend, int index) {
		View friendItem = getLayoutInflater().inflate(
				R.layout.friend_item, null);
		friendItem.setId(index);

		TextView tv = (TextView) friendItem.findViewById(R.id.friendName);
		if (gmFriend.isOnline) {
			tv.setTextColor(Color.GREEN);
		} else {
			tv.setTextColor(0xFF6F6F6F);
		}

		tv.setText(gmFriend.mName);

		// Non-VIP friends get the VIP label hidden but still taking space. Offline VIP friends get
		// it dimmed, and offline friends get grey name, level label and level text.
		tv = (TextView) friendItem.findViewById(R.id.VIPLabel);
		if (gmFriend.mIsVip) {
			if (!gmFriend.isOnline) {
				tv.setTextColor(0xFF868686);
			}
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
		
		tv = (TextView) friendItem.findViewById(R.id.friendLevelLabel);
		if (!gmFriend.isOnline) {
			tv.setTextColor(0xFF6F6F6F);
		}
		
		tv = (TextView) friendItem.findViewById(R.id.friendLevel);
		tv.setText(int2String(gmFriend.mLevel));
		if (!gmFriend.isOnline) {
			tv.setTextColor(0xFF6F6F6F);
		}

		Button seeFriend = (Button) friendItem.findViewById(R.id.btn_seeFriend);
		seeFriend.setId(index);
		seeFriendClick seeFriendListener = new seeFriendClick();
		seeFriend.setOnClickListener(seeFriendListener);
		friendItem.setOnClickListener(seeFriendListener);

		mLinearLayout.addView(friendItem);
	}

	protected void clearFriendListView() {
		if (mLinearLayout != null) {
			mLinearLayout.removeAllViews();
		}
	}

	/**
	 * Clears and then rebuilds all rows, numbering them again from zero.
	 */
	protected void refreshFriendListView() {
		clearFriendListView();

		initFriendsListView();
	}

	/**
	 * An empty list shows the no-friends text and hides the count line; otherwise the count line
	 * is filled. Rows are added in list order with index i for position i, so three friends give
	 * rows with ids 0, 1 and 2.
	 */
	protected void initFriendsListView() {
		List<Player.GmFriend> gmFriendsList = gmCenter.getFriendsList().mGmFriendsList;

		if (gmFriendsList.size() > 0) {
			tv_noFriendsDesc.setVisibility(View.GONE);
			ll_friendCountDesc.setVisibility(View.VISIBLE);

			refreshFriendCountDesc(gmFriendsList.size());
		} else {
			tv_noFriendsDesc.setVisibility(View.VISIBLE);
			ll_friendCountDesc.setVisibility(View.GONE);
		}

		for (int i = 0; i < gmFriendsList.size(); i++) {
			Player.GmFriend gmFriend = gmFriendsList.get(i);

			addFriendItem(gmFriend, i);
		}
	}

	/**
	 * Fills the count line from a format string with the current count and the limit that applies
	 * to the player; the second line always shows the VIP limit.
	 */
	protected void refreshFriendCountDesc(int number) {
		TextView tv_friendCount = (TextView) findViewById(R.id.tv_friendCount);
		TextView tv_vipFriendCount = (TextView) findViewById(R.id.tv_vipFriendCount);

		String desc = getString(R.string.friendCountDesc);

		// A limit stays 0 when its config entry is absent or its value is not a whole number,
		// because the parse exceptions are swallowed.
		int noViptotalNum = 0;
		int vipTotalNum = 0;

		// config index 11: friend limit without VIP, index 12: friend limit with VIP
		MiscCfg miscCfg = ConfigRes.instance().getMiscCfg(false);
		MiscCfg.MiscCfgInfos miscCfgInfos = miscCfg
				.getMiscCfgInfosByIndex(11);
		if (miscCfgInfos != null) {
			try {
				noViptotalNum = Integer.parseInt(miscCfgInfos.mValue);
			} catch (Exception e) {

			}
		}

		miscCfgInfos = miscCfg.getMiscCfgInfosByIndex(12);
		if (miscCfgInfos != null) {
			try {
				vipTotalNum = Integer.parseInt(miscCfgInfos.mValue);
			} catch (Exception e) {

			}
		}

		Player.GmPlayer gmPlayer = gmCenter.getPlayer();
		// For a VIP player with 12 friends and a VIP limit value of 50, the format arguments are
		// 12 and 50; a non-VIP player gets the index 11 limit instead.
		if (gmPlayer.mIsVip) {
			desc = String.format(desc, number, vipTotalNum);
		} else {
			desc = String.format(desc, number, noViptotalNum);
		}
		tv_friendCount.setText(desc);

		desc = getString(R.string.vipFriendCountDesc);
		desc = String.format(desc, vipTotalNum);
		tv_vipFriendCount.setText(desc);
	}

	// 屏幕旋转
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Get friends list response
	public boolean getFriendsListRespHandle(ProtoPlayer.ActorListAnswer actorListAnswer) {
		// The waiting dialog is closed first so it also goes away on failure. A null answer
		// returns false with no message, and an error code shows the error dialog. On success the
		// rows are rebuilt from GmCenter's list.
		cancelNetDialog();
		if (actorListAnswer == null
				|| ProtoBasis.eErrorCode.OK != actorListAnswer.getErrCode()) {
			if (actorListAnswer != null) {
				showErrorDialog(actorListAnswer.getErrCode().getNumber());
			}

			return false;
		} else {
			mLinearLayout.removeAllViews();

			initFriendsListView();

			return true;
		}
	}

	/**
	 * Called for every socket event while registered. msg.what gives the event kind and msg.arg1
	 * the request id; only the three friend request ids are acted on, and any other id returns
	 * false.
	 */
	public boolean socketHandleMsg(Message msg) {
		boolean ret = false;

		// message types: 61441 send failed, 61442 answer received, 61446 timeout
		// request ids: 67 friends list, 54 make friend, 55 dissolve friendship
		switch (msg.what) {
		case 61446: {
			// timeout
			if (67 == (msg.arg1)
					|| 54 == (msg.arg1)
					|| 55 == (msg.arg1)) {
				ret = this.netTimeout();
			} else {
				ret = false;
			}
			break;
		}
		case 61441: {
			// A send failure is acted on only when arg2 is non-zero; with arg2 zero the method
			// returns false.
			if (msg.arg2 != 0) {
				if (67 == (msg.arg1)
						|| 54 == (msg.arg1)
						|| 55 == (msg.arg1)) {
					ret = this.netSendFail();
				} else {
					ret = false;
				}
			}
			break;
		}
		case 61442: {
			if (67 == (msg.arg1)) {
				// The friends list answer reports true even when it carried an error code. The
				// delete answer reports false whatever its outcome.
				this.getFriendsListRespHandle((ProtoPlayer.ActorListAnswer) msg.obj);
				ret = true;
			} else if (54 == (msg.arg1)) {
				ret = this.getMakeFriendRespHandle((ProtoBasis.CommonAnswer) msg.obj);
			} else if (55 == (msg.arg1)) {
				this.getDeleteFriendRespHandle((ProtoPlayer.DissolveFriendship) msg.obj);
				ret = false;
			} else {
				ret = false;
			}
			break;
		}
		default: {
			ret = false;
			break;
		}
		}
		return ret;
	}

	// 请求好友服务器返回
	private boolean getMakeFriendRespHandle(ProtoBasis.CommonAnswer commonAnswer) {
		// Returns false in every case. On success the invite dialog is closed and its typed name
		// discarded, without reloading the friend list here. On an error code the dialog stays
		// open so the name can be changed.
		boolean ret = false;

		cancelNetDialog();

		if (commonAnswer == null
				|| ProtoBasis.eErrorCode.OK != commonAnswer.getErrCode()) {
			if (commonAnswer != null) {
				showErrorDialog(commonAnswer.getErrCode().getNumber());
			}
		} else {
			cancelInviteDialog();
		}

		return ret;
	}

	// 删除好友服务器返回
	private boolean getDeleteFriendRespHandle(ProtoPlayer.DissolveFriendship dissolveFriendship) {
		// On success the detail popup is closed and each returned id is removed from the shared
		// list. All rows are then rebuilt so the ids stored on them match positions again; without
		// the rebuild a later click could fetch the wrong friend through a shifted index.
		boolean ret = true;

		cancelNetDialog();

		if (dissolveFriendship == null
				|| ProtoBasis.eErrorCode.OK != dissolveFriendship.getErrCode()) {
			if (dissolveFriendship != null) {
				showErrorDialog(dissolveFriendship.getErrCode().getNumber());
			}
			ret = false;
		} else {
			cancelPopDialog();

			// Removes the ids the answer reports, not the id that was sent, so the server's list
			// decides what disappears.
			List<Long> deleteFriendIdList = dissolveFriendship.getFriendIdList();
			for (int i = 0; i < deleteFriendIdList.size(); i++) {
				long friendID = deleteFriendIdList.get(i);

				Player.GmFriendsList gmFriendsList = gmCenter.getFriendsList();
				gmFriendsList.deleteFriend(friendID);
			}

			refreshFriendListView();
		}

		return ret;
	}

	@Override
	protected void onDestroy() {
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key unregisters the listener and sets result 0 like the close button, then
		// still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			this.setResult(0, null);
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dismissing also runs dlgDissmiss, which sets the field to null as well.
	 */
	public void cancelPopDialog() {
		if (mPopFriendDlg != null) {
			mPopFriendDlg.dismiss();
			mPopFriendDlg = null;
		}
	}

	/**
	 * Builds the popup only when none exists. If one exists but is hidden, it is shown again
	 * unchanged and the friend arguments are ignored. friendIndex is stored as the tag of the
	 * delete, chat and mail buttons for their handlers.
	 */
	public void showPopFriendDialog(Player.GmFriend gmFriend, final int friendIndex) {

		if (mPopFriendDlg == null) {
			mPopFriendDlg = new Dialog(FriendsActivity.this,
					R.style.comdialog);
			final View DlgView = getLayoutInflater().inflate(
					R.layout.seefriend, null);

			Button closeDialog = (Button) DlgView
					.findViewById(R.id.btn_closeDialog);
			closeClick closeListener = new closeClick();
			closeDialog.setOnClickListener(closeListener);

			ImageView friendImgicon = (ImageView) DlgView
					.findViewById(R.id.friendImgicon);
			showHeroFace(friendImgicon, gmFriend.mRoleId);

			TextView friendName = (TextView) DlgView
					.findViewById(R.id.friendName);
			friendName.setText(gmFriend.mName);

			TextView friendLevel = (TextView) DlgView
					.findViewById(R.id.friendLevel);
			friendLevel.setText(int2String(gmFriend.mLevel));

			TextView friendVip = (TextView) DlgView
					.findViewById(R.id.tv_VIPLabel);
			if (!gmFriend.mIsVip) {
				friendVip.setVisibility(View.INVISIBLE);
			}

			TextView banneret = (TextView) DlgView
					.findViewById(R.id.tv_banneret);

			// The peerage name comes from the level config keyed by the friend's peerage id; with
			// no matching entry the text keeps the layout default.
			PlayerLevelVsTownNum playerLevelVsTownNum = ConfigRes.instance()
					.getPlayerLevelVsTownNum(false);
			PlayerLevelVsTownNum.LevelEffect levelEffect = playerLevelVsTownNum
					.getLevelEffect(gmFriend.mPeerageId);
			if (levelEffect != null) {
				banneret.setText(levelEffect.mPeerageName);
			}

			TextView allianceName = (TextView) DlgView
					.findViewById(R.id.allianceName);
			allianceName.setText(gmFriend.mAllianceName);

			TextView cityNumber = (TextView) DlgView
					.findViewById(R.id.cityNumber);
			cityNumber.setText(int2String(gmFriend.mCityNum));

			TextView wildernessNumber = (TextView) DlgView
					.findViewById(R.id.wildernessNumber);
			wildernessNumber.setText(int2String(gmFriend.mWildernessNum));

			TextView mountainNumber = (TextView) DlgView
					.findViewById(R.id.mountainNumber);
			mountainNumber.setText(int2String(gmFriend.mMoutainNum));

			Button btn_delete = (Button) DlgView.findViewById(R.id.btn_delete);
			deleteClick deleteListener = new deleteClick();
			btn_delete.setOnClickListener(deleteListener);
			btn_delete.setTag(friendIndex);

			Button btn_chat = (Button) DlgView.findViewById(R.id.btn_chat);
			chatClick chatListener = new chatClick();
			btn_chat.setOnClickListener(chatListener);
			btn_chat.setTag(friendIndex);

			Button btn_writeMail = (Button) DlgView.findViewById(R.id.btn_writeMail);
			writeMailClick writeMailListener = new writeMailClick();
			btn_writeMail.setOnClickListener(writeMailListener);
			btn_writeMail.setTag(friendIndex);

			mPopFriendDlg.setCanceledOnTouchOutside(true);

			dlgDissmiss dismissListener = new dlgDissmiss();
			mPopFriendDlg
					.setOnDismissListener(dismissListener);

			mPopFriendDlg.setContentView(DlgView);
			mPopFriendDlg.show();
		} else {
			if (!mPopFriendDlg.isShowing()) {
				mPopFriendDlg.show();
			}
		}
	}

	public void cancelInviteDialog() {
		if (mPopInviteDlg != null) {
			mPopInviteDlg.dismiss();
			mPopInviteDlg = null;
		}
	}

	/**
	 * Linear search by exact, case-sensitive name; an empty list returns false.
	 */
	private boolean isFriendAlready(String friendName) {
		List<Player.GmFriend> gmFriendsList = gmCenter.getFriendsList().mGmFriendsList;

		for (int i = 0; i < gmFriendsList.size(); i++) {
			Player.GmFriend gmFriend = gmFriendsList.get(i);

			if (gmFriend.mName.equals(friendName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reuses the existing dialog when present, which keeps text typed earlier. mFriendNameEditText
	 * is set only here, so sendInviteClick relies on this method having built the dialog.
	 */
	public void showPopInviteDialog() {
		if (mPopInviteDlg == null) {
			mPopInviteDlg = new Dialog(FriendsActivity.this,
					R.style.comdialog);
			final View DlgView = getLayoutInflater().inflate(
					R.layout.invitefriend, null);

			Button shutDialog = (Button) DlgView
					.findViewById(R.id.btn_closeDialog);

			shutClick shutListener = new shutClick();
			shutDialog.setOnClickListener(shutListener);

			mFriendNameEditText = (EditText) DlgView
					.findViewById(R.id.inviteFriendName);

			Button btn_Invitation = (Button) DlgView
					.findViewById(R.id.btn_Invitation);
			sendInviteClick sendInviteListener = new sendInviteClick();
			btn_Invitation.setOnClickListener(sendInviteListener);

			mPopInviteDlg.setCanceledOnTouchOutside(true);

			mPopInviteDlg.setContentView(DlgView);
			mPopInviteDlg.show();
		} else {
			if (!mPopInviteDlg.isShowing()) {
				mPopInviteDlg.show();
			}
		}
	}

	public class inviteClick implements View.OnClickListener {
		public void onClick(View v) {
			showPopInviteDialog();
		}
	}

	public class casualSeeClick implements View.OnClickListener {
		public void onClick(View v) {
			// Request code 0 results are ignored by onActivityResult.
			Intent intent = new Intent();
			intent.setClass(FriendsActivity.this,
					SeekFriendsActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	public class requestsClick implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(FriendsActivity.this,
					RequestFriendsActivity.class);
			// Request code 1 is the only one onActivityResult acts on; the list is reloaded when
			// the requests screen returns RESULT_OK.
			startActivityForResult(intent, 1);
		}
	}

	public class seeFriendClick implements View.OnClickListener {
		public void onClick(View v) {
			// The row or button id is the friend's list position set in addFriendItem.
			int friendIndex = v.getId();

			Player.GmFriend gmFriend = gmCenter.getFriendsList().getFriendByIndex(
					friendIndex);

			Log.e("", "the dialog is created !");

			showPopFriendDialog(gmFriend, friendIndex);
		}
	}

	public class dlgDissmiss implements DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			Log.e("", "the dialog dismiss !");
			// Clearing the reference lets the next row click build a fresh popup for that friend.
			mPopFriendDlg = null;
		}
	}

	public class shutClick implements View.OnClickListener {
		public void onClick(View v) {
			cancelInviteDialog();
		}
	}

	public class sendInviteClick implements View.OnClickListener {
		public void onClick(View v) {
			// Blank or whitespace-only input does nothing, and a name already in the friend list
			// shows a toast without sending. Otherwise one MAKE_FRIEND request carrying that
			// single name is sent, and the waiting dialog stays up until getMakeFriendRespHandle
			// closes it.
			mInviteFriendName = mFriendNameEditText.getText().toString()
					.trim();

			if (mInviteFriendName.length() > 0) {
				if (isFriendAlready(mInviteFriendName)) {
					// 是自己的好友
					Toast.makeText(FriendsActivity.this,
							getString(R.string.playerIsYourFriend),
							Toast.LENGTH_SHORT).show();
				} else {
					ArrayList<String> friendNameList = new ArrayList<String>();
					friendNameList.add(mInviteFriendName);

					ProtoPlayer.MakeFriend.Builder builder = ProtoPlayer.MakeFriend.newBuilder();
					builder.addAllFriendName(friendNameList);

					ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder();
					instruction.setCmd(ProtoBasis.eCommand.MAKE_FRIEND);

					builder.setCmd(instruction);

					NetBusiness.makeFriend(builder.build());

					showNetDialog(getString(R.string.dataRequesting));
				}
			}
		}
	}

	public class closeClick implements View.OnClickListener {
		public void onClick(View v) {
			cancelPopDialog();
		}
	}

	public class deleteClick implements View.OnClickListener {
		public void onClick(View v) {
			// The tag is the position set in showPopFriendDialog. The friend is looked up again
			// from the shared list and its id is sent in a one-element DISSOLVE_FRIENDSHIP
			// request; the list itself changes only when the answer arrives.
			int friendIndex = (Integer) v.getTag();
			Player.GmFriend gmFriend = gmCenter.getFriendsList().getFriendByIndex(
					friendIndex);

			ArrayList<Long> friendIDList = new ArrayList<Long>();
			friendIDList.add(new Long(gmFriend.mId));

			ProtoPlayer.DissolveFriendship.Builder builder = ProtoPlayer.DissolveFriendship
					.newBuilder();
			builder.addAllFriendId(friendIDList);

			ProtoBasis.Instruction.Builder instruction = ProtoBasis.Instruction.newBuilder();
			instruction.setCmd(ProtoBasis.eCommand.DISSOLVE_FRIENDSHIP);

			builder.setCmd(instruction);

			NetBusiness.dissolveFriendship(builder.build());
			showNetDialog(getString(R.string.dataRequesting));
		}
	}

	public class chatClick implements View.OnClickListener {
		public void onClick(View v) {
			int friendIndex = (Integer) v.getTag();
			Player.GmFriend gmFriend = gmCenter.getFriendsList().getFriendByIndex(
					friendIndex);

			// Passes the friend's id and name to the chat screen under the keys playerid and
			// playername.
			Intent intent = new Intent();
			intent.setClass(FriendsActivity.this,
					ChatActivity.class);
			Bundle b = new Bundle();
			b.putLong("playerid", gmFriend.mId);
			b.putString("playername", gmFriend.mName);
			intent.putExtras(b);
			startActivityForResult(intent, 0);
		}
	}

	public class writeMailClick implements View.OnClickListener {
		public void onClick(View v) {
			int friendIndex = (Integer) v.getTag();
			Player.GmFriend gmFriend = gmCenter.getFriendsList().getFriendByIndex(
					friendIndex);
			
			// Unlike chatClick, this checks for a missing friend. It passes mail type 5, the id
			// narrowed to int, and the name under the keys mailtype, id and name.
			if (gmFriend != null) {
				Intent intent = new Intent();
				intent.setClass(FriendsActivity.this, MailreplyActivity.class);
				Bundle b = new Bundle();
				b.putInt("mailtype", 5);
				b.putInt("id", (int) gmFriend.mId);
				b.putString("name", gmFriend.mName);
				intent.putExtras(b);
				startActivityForResult(intent, 0);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 1 with RESULT_OK reloads; the new list arrives again through
		// socketHandleMsg with request id 67.
		switch (requestCode) {
		case (1):
			switch (resultCode) {
			case (RESULT_OK): {
				NetBusiness.getFriendsList();
				showNetDialog(getString(R.string.dataRequesting));
				break;
			}
			}
			break;
		}
	}

	public void initFriendsList() {
		friendActors = new ArrayList<ProtoPlayer.Actor>();
		for (int i = 0; i < 20; i++) {
			ProtoPlayer.Actor.Builder friendActor = ProtoPlayer.Actor.newBuilder();
			friendActor.setId(i + 1);
			friendActor.setName(getString(R.string.playerNameforTest));
			friendActor.setLevel(i + 2);
			friendActor.setCityNum(i + 5);
			friendActor.setWildernessNum(i + 3);
			friendActor.setMoutainFortNum(i + 2);
			friendActor.setSelfIntro(getString(R.string.playerNameforTest));
			friendActor.setIsOnline(true);
			friendActors.add(friendActor.build());
		}
	}
}
