/*
 * Lists players fetched from the game server so the user can view one and send a friend request,
 * chat or mail. onCreate sends a request for 20 players, and socketHandleMsg routes each server
 * reply to a response handler. The seek-list handler stores the players in GmCenter's shared seek
 * list and rebuilds one row per entry, with the row's view id set to its list index. Tapping a row
 * opens a detail dialog whose buttons carry that index as a tag and use it to look the player up
 * again. The socket listener is removed on close, Back and destroy, and destroy also empties the
 * shared seek list.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.LongMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索好友
 * 
 */
public class SeekFriendsActivity extends CommonActivity implements
		SocketMsgListener {
	/* 管理对象 */
	private GmCenter gmCenter = GmCenter.instance();

	/* 网络加载提示 */
	protected AlertDialog mNetTipDlg;
	protected TextView mNetTextView;

	/* 好友布局 */
	private LinearLayout mLinearLayout = null;

	/* 添加好友时的弹出对话框 */
	private Dialog mPopFriendDlg;

	/* 临时数据 */
	private List<ProtoPlayer.Actor> friendActors = null;
	/**
	 * Added to every value initFriendsList generates; with test at 1, entry i=0 gets id 3, level
	 * 6, city count 7 and wilderness count 3.
	 */
	private int test = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the game has not started, the activity finishes at once and never inflates its
		// layout, registers for socket messages or sends a request.
		if (!GmGlobal.isGameStart) {
			finish();
		} else {
			setContentView(R.layout.layout_seekfriends);

			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SeekFriendsActivity.this,
							HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});

			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_CANCELED, null);

					// The listener is removed before finishing so no later socket message is
					// delivered to this closed activity.
					NetBusiness.RemoveSocketListener(SeekFriendsActivity.this);
					SeekFriendsActivity.this.finish();
				}
			});

			mLinearLayout = (LinearLayout) findViewById(R.id.friendsList);
			initViewContent();

			// The listener is registered before the request is sent so the reply reaches
			// socketHandleMsg; the progress dialog is cancelled by whichever response handler
			// runs.
			NetBusiness.PutSokcetListener(SeekFriendsActivity.this);
			NetBusiness.getSeekFriendsList(20);
			showNetDialog(getString(R.string.dataRequesting));
		}
	}

	/**
	 * 将int类型的转化为String类型的
	 */
	public String int2String(int intValue) {
		return Integer.toString(intValue);
	}

	/**
	 * 初始化视图的显示内容
	 */
	public void initViewContent() {
		Button seekNextGroup = (Button) findViewById(R.id.seekNextGroup);
		seekNextGroupClick seekNextGroupListener = new seekNextGroupClick();
		seekNextGroup.setOnClickListener(seekNextGroupListener);
	}

	/**
	 * 将好友列表的中的一项信息显示到列表中
	 */
	protected void addFriendItem(Player.GmFriend gmFriend, int friendIndex) {
		View friendItem = getLayoutInflater().inflate(
				R.layout.friend_item, null);
		// The row's view id is its index into the seek list; the view button below gets the same
		// id, so both resolve to the same entry when seeFriendClick reads getId.
		friendItem.setId(friendIndex);

		// 设置好友的名称
		TextView friendName = (TextView) friendItem
				.findViewById(R.id.friendName);
		friendName.setText(gmFriend.mName);

		// 设置好友是否是VIP玩家的标签
		TextView VIPLabel = (TextView) friendItem.findViewById(R.id.VIPLabel);
		if (!gmFriend.mIsVip) {
			// INVISIBLE hides the label but keeps its space in the row.
			VIPLabel.setVisibility(View.INVISIBLE);
		}

		// 设置好友的等级
		TextView friendLevel = (TextView) friendItem
				.findViewById(R.id.friendLevel);
		friendLevel.setText(int2String(gmFriend.mLevel));

		// 设置查看玩家信息的按钮
		Button seeFriend = (Button) friendItem.findViewById(R.id.btn_seeFriend);
		seeFriend.setId(friendIndex);
		seeFriendClick seeFriendListener = new seeFriendClick();
		seeFriend.setOnClickListener(seeFriendListener);
		friendItem.setOnClickListener(seeFriendListener);

		mLinearLayout.addView(friendItem);
	}

	protected void initSeekFriendsListView() {
		// Old rows are removed first, so each reply replaces the list instead of appending to it,
		// and the row ids 0 to size-1 match positions in the newly stored list.
		mLinearLayout.removeAllViews();

		List<Player.GmFriend> gmSeekFriendsList = this.gmCenter.getSeekFriendsList().mGmSeekFriendsList;
		for (int i = 0; i < gmSeekFriendsList.size(); i++) {
			Player.GmFriend gmFriend = gmSeekFriendsList.get(i);
			addFriendItem(gmFriend, i);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 服务器返回的请求搜索好友的相关信息
	 */
	public boolean getSeekFriendsListRespHandle(
			ProtoPlayer.ActorListAnswer answer) {
		cancelNetDialog();

		// The progress dialog is already cancelled here. A null answer returns false with no
		// message, and a non-OK answer shows its numeric error code.
		if ((answer == null) || (ProtoBasis.eErrorCode.OK != answer.getErrCode())) {
			if (answer != null) {
				showErrorDialog(answer.getErrCode().getNumber());
			}
			return false;
		}

		List<ProtoPlayer.Actor> seekFriendActors = answer.getActorListList();
		Player.GmSeekFriendsList gmSeekFriendsList = gmCenter
				.getSeekFriendsList();
		// The actors are stored in the shared GmCenter list before the rows are built, because the
		// click handlers look players up there by index.
		gmSeekFriendsList.setSeekFriendsList(seekFriendActors);

		initSeekFriendsListView();

		return true;
	}

	/* 网络消息处理函数 */
	public boolean socketHandleMsg(Message msg) {
		// msg.what selects the kind of event and arg1 the request it belongs to; only arg1 56 and
		// 54 are handled. For 61442, 56 goes to the seek-list handler and 54 to the make-friend
		// handler. For 61441, netSendFail runs only when arg2 is non-zero. Every other case
		// returns false.
		switch (msg.what) {
		case 61441: {
			if (msg.arg2 != 0) {
				if ((56 == msg.arg1) || (54 == msg.arg1)) {
					return netSendFail();
				}
			}

		}
			break;

		case 61442: {

			if (56 == msg.arg1) {
				return getSeekFriendsListRespHandle((ProtoPlayer.ActorListAnswer) msg.obj);
			} else if (54 == msg.arg1) {
				return getMakeFriendRespHandle((ProtoBasis.CommonAnswer) msg.obj);
			}

		}
			break;

		case 61446: {
			if ((56 == msg.arg1) || (54 == msg.arg1)) {
				return netTimeout();
			}
		}
			break;
		}
		return false;
	}

	/**
	 * 服务器返回的加好友的相关信息
	 */
	public boolean getMakeFriendRespHandle(ProtoBasis.CommonAnswer answer) {
		cancelNetDialog();

		if ((answer == null) || (ProtoBasis.eErrorCode.OK != answer.getErrCode())) {
			if (answer != null) {
				showErrorDialog(answer.getErrCode().getNumber());
			}

			return false;
		}

		// The detail dialog is dismissed only after a successful request; on an error or null
		// answer it stays open.
		cancelPopDialog();

		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The Back key unregisters the listener and finishes, but the event is still passed to
			// the superclass afterwards.
			NetBusiness.RemoveSocketListener(SeekFriendsActivity.this);

			setResult(RESULT_CANCELED, null);
			finish();
		}
		return (super.onKeyDown(keyCode, event));
	}

	protected void onDestroy() {
		NetBusiness.RemoveSocketListener(SeekFriendsActivity.this);
		super.onDestroy();

		// The shared seek list is emptied after unregistering, so it is not left holding this
		// screen's players in GmCenter.
		this.gmCenter.getSeekFriendsList().clearFriendsList();
	}

	public class MsgHandle extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	}

	/**
	 * 判断该玩家是不是已经添加为好友了
	 */
	private boolean isFriendAlready(long friendId) {
		LongMap<Player.GmFriend> gmFriendsMap = this.gmCenter.getFriendsList().mGmFriendsMap;

		// The check runs against the user's friend map, which is keyed by player id.
		return gmFriendsMap.containsKey(friendId);
	}

	/**
	 * 销毁添加好友时弹出的对话框
	 */
	public void cancelPopDialog() {
		if (mPopFriendDlg != null) {
			mPopFriendDlg.dismiss();
			mPopFriendDlg = null;
		}
	}

	/**
	 * 添加好友时弹出的对话框
	 */
	public void showPopFriendDialog(Player.GmFriend gmFriend, int friendIndex) {
		// An existing dialog is only shown again, even if gmFriend is a different player from the
		// one it was built for. Because dismissal nulls the field, after any dismissal the next
		// call builds a new dialog for the player that was tapped.
		if (mPopFriendDlg == null) {
			mPopFriendDlg = new Dialog(this, R.style.comdialog); // 样式

			View DlgView = getLayoutInflater().inflate(R.layout.seekfriend,
					null);

			// 设置关闭对话框按钮
			Button closeDialog = (Button) DlgView
					.findViewById(R.id.btn_closeDialog);
			closeClick closeListener = new closeClick();
			closeDialog.setOnClickListener(closeListener);

			// 设置好友头像
			ImageView friendImgicon = (ImageView) DlgView
					.findViewById(R.id.friendImgicon);
			this.showHeroFace(friendImgicon, gmFriend.mRoleId);

			// 设置好友名称
			TextView friendName = (TextView) DlgView
					.findViewById(R.id.friendName);
			friendName.setText(gmFriend.mName);

			// 设置好友等级
			TextView friendLevel = (TextView) DlgView
					.findViewById(R.id.friendLevel);
			friendLevel.setText(int2String(gmFriend.mLevel));

			Button copy = (Button) DlgView.findViewById(R.id.btn_copy);
			// The copy and blacklist buttons of the shared dialog layout are removed for this
			// screen.
			copy.setVisibility(View.GONE);

			Button setBlack = (Button) DlgView.findViewById(R.id.btn_setBlack);
			setBlack.setVisibility(View.GONE);

			TextView friendVip = (TextView) DlgView
					.findViewById(R.id.tv_VIPLabel);
			if (!gmFriend.mIsVip) {
				friendVip.setVisibility(View.INVISIBLE);
			} else {
				friendVip.setVisibility(View.VISIBLE);
			}

			// 设置好友的爵位
			TextView banneret = (TextView) DlgView.findViewById(R.id.tv_banneret);
			PlayerLevelVsTownNum playerLevelVsTownNum = ConfigRes.instance()
					.getPlayerLevelVsTownNum(false);
			PlayerLevelVsTownNum.LevelEffect levelEffect = playerLevelVsTownNum
					.getLevelEffect(gmFriend.mPeerageId);
			// The peerage name comes from config by mPeerageId; with no matching entry, the label
			// keeps its layout text.
			if (levelEffect != null) {
				banneret.setText(levelEffect.mPeerageName);
			}
			
			// 设置好友的联盟
			TextView allianceName = (TextView) DlgView
					.findViewById(R.id.allianceName);
			allianceName.setText(gmFriend.mAllianceName);

			// 设置城池的数量
			TextView cityNumber = (TextView) DlgView
					.findViewById(R.id.cityNumber);
			cityNumber.setText(int2String(gmFriend.mCityNum));

			// 设置野地的数量
			TextView wildernessNumber = (TextView) DlgView
					.findViewById(R.id.wildernessNumber);
			wildernessNumber.setText(int2String(gmFriend.mWildernessNum));

			// 设置矿山的数量
			TextView mountainNumber = (TextView) DlgView
					.findViewById(R.id.mountainNumber);
			mountainNumber.setText(int2String(gmFriend.mMoutainNum));

			// 设置加好友按钮
			Button btn_addFriend = (Button) DlgView
					.findViewById(R.id.btn_addFriend);
			addFriendClick addFriendListener = new addFriendClick();
			btn_addFriend.setOnClickListener(addFriendListener);
			// The index is stored as an autoboxed Integer tag, which addFriendClick, chatClick and
			// writeMailClick cast back to look up the player.
			btn_addFriend.setTag(friendIndex);

			// 设置聊天按钮
			Button btn_chat = (Button) DlgView.findViewById(R.id.btn_chat);
			chatClick chatListener = new chatClick();
			btn_chat.setOnClickListener(chatListener);
			btn_chat.setTag(friendIndex);

			// 设置邮件按钮
			Button btn_writeMail = (Button) DlgView
					.findViewById(R.id.btn_writeMail);
			writeMailClick writeMailListener = new writeMailClick();
			btn_writeMail.setOnClickListener(writeMailListener);
			btn_writeMail.setTag(friendIndex);

			// Touching outside the dialog dismisses it, which also runs dlgDissmiss.
			mPopFriendDlg.setCanceledOnTouchOutside(true);
			// 对话框销毁的监听器
			dlgDissmiss dismissListener = new dlgDissmiss();
			mPopFriendDlg.setOnDismissListener(dismissListener);

			mPopFriendDlg.setContentView(DlgView);
			mPopFriendDlg.show();
		} else {
			if (!mPopFriendDlg.isShowing()) {
				mPopFriendDlg.show();
			}
		}
	}

	/**
	 * 对话框销毁的监听器
	 * 
	 */
	public class dlgDissmiss implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			Log.e("", "the dialog dismiss !");

			// Nulling the field makes the next showPopFriendDialog build a fresh dialog;
			// cancelPopDialog nulls it as well, so both dismissal paths leave it null.
			mPopFriendDlg = null;
		}

	}

	/**
	 * 加好友按钮的监听器
	 * 
	 */
	public class addFriendClick implements View.OnClickListener {
		public void onClick(View v) {
			// The tag holds the index into the seek list that was set when the dialog was built.
			int friendIndex = (Integer) v.getTag();
			Player.GmFriend gmFriend = gmCenter.getSeekFriendsList()
					.getFriendByIndex(friendIndex);

			// If the player is already a friend, nothing is sent and no progress dialog appears,
			// so the click has no visible effect.
			if (!isFriendAlready(gmFriend.mId)) {
				ArrayList<Long> friendIdList = new ArrayList<Long>(0);
				Long value = new Long(gmFriend.mId);
				friendIdList.add(value);

				// The request holds a one-element id list plus an embedded Instruction whose
				// command is MAKE_FRIEND.
				ProtoPlayer.MakeFriend.Builder value2 = ProtoPlayer.MakeFriend.newBuilder();
				value2.addAllFriendId(friendIdList);

				ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction
						.newBuilder();
				cmd.setCmd(ProtoBasis.eCommand.MAKE_FRIEND);
				
				value2.setCmd(cmd);

				NetBusiness.makeFriend(value2.build());

				// The progress dialog is cancelled by getMakeFriendRespHandle when the reply
				// routed by arg1 54 arrives.
				showNetDialog(getString(R.string.dataRequesting));
			}
		}

	}

	/**
	 * 聊天按钮
	 * 
	 */
	public class chatClick implements View.OnClickListener {
		public void onClick(View v) {
			int friendIndex = (Integer) v.getTag();
			Player.GmFriend gmFriend = gmCenter.getSeekFriendsList()
					.getFriendByIndex(friendIndex);

			Intent intent = new Intent();
			intent.setClass(SeekFriendsActivity.this, ChatActivity.class);
			Bundle bundle = new Bundle();
			// The chat screen receives the player's id and name under the keys "playerid" and
			// "playername".
			bundle.putLong("playerid", gmFriend.mId);
			bundle.putString("playername", gmFriend.mName);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 写信按钮
	 * 
	 */
	public class writeMailClick implements View.OnClickListener {
		public void onClick(View v) {
			int friendIndex = (Integer) v.getTag();
			Player.GmFriend gmFriend = gmCenter.getSeekFriendsList()
					.getFriendByIndex(friendIndex);
			// No mail screen is opened when the index has no matching player.
			if (gmFriend != null) {
				Intent intent = new Intent();
				intent.setClass(SeekFriendsActivity.this, MailreplyActivity.class);
				Bundle bundle = new Bundle();
				// Passes mailtype 5, the player id cast to int and the name.
				bundle.putInt("mailtype", 5);
				bundle.putInt("id", (int) gmFriend.mId);
				bundle.putString("name", gmFriend.mName);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * 关闭添加好友弹出对话框的监听器
	 * 
	 */
	public class closeClick implements View.OnClickListener {
		public void onClick(View v) {
			SeekFriendsActivity.this.cancelPopDialog();
		}

	}

	/**
	 * 查看好友信息按钮的监听器
	 * 
	 */
	public class seeFriendClick implements View.OnClickListener {

		public void onClick(View v) {
			// This reads the view id that addFriendItem gave both the row and its button.
			int friendIndex = v.getId();
			Player.GmFriend gmFriend = gmCenter.getSeekFriendsList()
					.getFriendByIndex(friendIndex);

			Log.e("", "the dialog is created !");

			showPopFriendDialog(gmFriend, friendIndex);
		}

	}

	/**
	 * 查看更多好友的监听器
	 * 
	 */
	public class seekNextGroupClick implements View.OnClickListener {
		public void onClick(View v) {
			// Requests another batch of 20. The reply goes through getSeekFriendsListRespHandle,
			// which replaces the rows shown rather than adding to them.
			NetBusiness.getSeekFriendsList(20);
			showNetDialog(getString(R.string.dataRequesting));
		}

	}

	/**
	 * 初始化的测试数据
	 */
	public void initFriendsList() {
		// Builds 20 Actor messages locally without using the network. Every entry shares the same
		// test-string name and intro and is marked online.
		friendActors = new ArrayList<ProtoPlayer.Actor>();

		for (int i = 0; i < 20; ++i) {
			ProtoPlayer.Actor.Builder friendActor = ProtoPlayer.Actor
					.newBuilder();
			friendActor.setId(i + 2 + test);
			friendActor.setName(getString(R.string.playerNameforTest));
			friendActor.setLevel(i + 5 + test);
			friendActor.setCityNum(i + 6 + test);
			friendActor.setWildernessNum(i + 2 + test);
			friendActor.setSelfIntro(getString(R.string.playerNameforTest));
			friendActor.setIsOnline(true);

			friendActors.add(friendActor.build());
		}
	}
}
