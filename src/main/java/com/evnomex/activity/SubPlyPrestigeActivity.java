/*
 * Shows a player prestige ranking in a list. On creation it registers as a socket listener and
 * requests the ranking. Answers come back through socketHandleMsg, which routes them by msg.what
 * and msg.arg1 to handlers. onRankInfoResp refills mPlyPrestiges, which MyAdapter reads directly,
 * and then tells the adapter to refresh. Tapping a row copies that entry into the reused mGmFriend
 * and opens PlayerBaseInfoDlg, whose chat, mail and add/remove callbacks start other screens or
 * send friend requests.
 */
package com.evnomex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnomex.gameview.OnResultListener;
import com.evnomex.gameview.PlayerBaseInfoDlg;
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

/**
 * 玩家声望排行榜Activity
 */
public class SubPlyPrestigeActivity extends CommonActivity implements
		SocketMsgListener {

	private ListView mListView;
	/**
	 * Rows shown by the list, in display order. MyAdapter and ListItemClick read it, and
	 * onRankInfoResp replaces its contents.
	 */
	private ArrayList<ProtoPlayer.RankInfoAnswer.PlayerPrestigeInfo> mPlyPrestiges;
	private MyAdapter mMyAdapter;
	/**
	 * Non-null only while a dialog exists. The dismiss listener resets it to null, so the next tap
	 * builds a new dialog.
	 */
	private PlayerBaseInfoDlg mPlayerBaseInfoDlg;
	/**
	 * One instance reused for every row tap; it is cleared and refilled each time before being
	 * handed to the dialog.
	 */
	private Player.GmFriend mGmFriend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a started game the activity finishes before any view or field is set up, so no
		// listener is registered and no request is sent.
		if( !GmGlobal.isGameStart) {
			this.finish();
		}else {
			setContentView(R.layout.layout_subplyprestige);
			
			mPlyPrestiges = new ArrayList<ProtoPlayer.RankInfoAnswer.PlayerPrestigeInfo>();
			mGmFriend = new Player.GmFriend();
	
			mListView = (ListView) findViewById(R.id.lv_content);
			mListView.setOnItemClickListener(new ListItemClick());
			mMyAdapter = new MyAdapter(getLayoutInflater());
			mListView.setAdapter(mMyAdapter);
	
			// The listener is registered before the request goes out, so socketHandleMsg is in
			// place when the answer arrives.
			NetBusiness.PutSokcetListener(this);
			reqRanking();
		}
	}

	/**
	 * Sends the ranking request with both arguments zero and shows a progress dialog.
	 * onRankInfoResp cancels that dialog, while failure and timeout go to netSendFail and
	 * netTimeout.
	 */
	protected void reqRanking() {
		NetBusiness.getRanking(0, 0);
		showNetDialog(getString(R.string.gettingnetdata));
	}
	
	/**
	 * Creates the dialog on first use and wires its three result listeners. If a dialog already
	 * exists, it is reused through updateData and showMyDlg instead of being rebuilt.
	 */
	protected void showPlayerBaseInfoDlg(Player.GmFriend player, boolean isNetGet) {
		if (mPlayerBaseInfoDlg == null) {
			mPlayerBaseInfoDlg = PlayerBaseInfoDlg.createMyDialog(this, player,
					isNetGet);
			mPlayerBaseInfoDlg.setChatClickListener(new DlgChatResult());
			mPlayerBaseInfoDlg.setMailClickListener(new DlgMailResult());
			mPlayerBaseInfoDlg.setAddOrDelListener(new DlgAddOrDelResult());
			mPlayerBaseInfoDlg
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (mPlayerBaseInfoDlg != null)
								mPlayerBaseInfoDlg = null;
						}
					});
		} else {
			mPlayerBaseInfoDlg.updateData(player, isNetGet);
			mPlayerBaseInfoDlg.showMyDlg();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		default:
			break;
		}
	}

	public class ListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position indexes mPlyPrestiges directly because the adapter shows that list one row
			// per entry, including a trailing entry for the player's own place.
			ProtoPlayer.RankInfoAnswer.PlayerPrestigeInfo prestigeInfo = mPlyPrestiges
					.get(position);
			
			// Clearing first keeps values from an earlier tap out of fields not set below.
			mGmFriend.clear();
			mGmFriend.mId = prestigeInfo.getPlayerId();
			mGmFriend.mName = prestigeInfo.getName();
			mGmFriend.mLevel = prestigeInfo.getLevel();
			mGmFriend.mRoleId = prestigeInfo.getAvatarId();
			
			showPlayerBaseInfoDlg(mGmFriend, true);
		}

	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(LayoutInflater layoutInflater) {
			mInflater = layoutInflater;
		}

		@Override
		public int getCount() {
			return mPlyPrestiges.size();
		}

		@Override
		public Object getItem(int position) {
			return mPlyPrestiges.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProtoPlayer.RankInfoAnswer.PlayerPrestigeInfo prestigeInfo = mPlyPrestiges
					.get(position);
			View view;
			// Recycled row views are reused; new ones are inflated without a parent.
			if (convertView != null) {
				view = convertView;
			} else {
				view = mInflater.inflate(R.layout.plyprestige_item, null);
			}
			
			Player.GmPlayer player = GmCenter.instance().getPlayer();
			int textColor = 0xFFFFFFFF;
			boolean isMe = false;
			// The current player's row gets the highlight color and its server-given order as
			// rank, while other rows use position + 1. For example, with 10 top entries and the
			// player placed 37th, the appended eleventh row shows 37, not 11.
			if( prestigeInfo.getPlayerId() == player.mPlayerId ) {
				textColor = 0xFF60FF00;
				isMe = true;
			}
			
			TextView tvTem = (TextView) view.findViewById(R.id.tv_rankingnum);
			tvTem.setTextColor(textColor);
			int rankNum;
			if( isMe ) {
				rankNum = prestigeInfo.getOrder();				
			}else {
				rankNum = position + 1;
			}			
			tvTem.setText(Integer.toString(rankNum));
			
			tvTem = (TextView) view.findViewById(R.id.tv_playername);
			tvTem.setTextColor(textColor);
			tvTem.setText(prestigeInfo.getName());

			// INVISIBLE rather than GONE keeps the label's space, so the columns stay aligned
			// whether or not the player is VIP.
			tvTem = (TextView) view.findViewById(R.id.tv_vip);
			tvTem.setText("VIP");
			if (prestigeInfo.getIsVip()) {
				tvTem.setVisibility(View.VISIBLE);
			} else {
				tvTem.setVisibility(View.INVISIBLE);
			}
			
			// The level label keeps its layout text and only takes the row color.
			tvTem = (TextView)view.findViewById(R.id.tv_levelLabel);
			tvTem.setTextColor(textColor);
			
			tvTem = (TextView) view.findViewById(R.id.tv_level);
			tvTem.setTextColor(textColor);
			tvTem.setText(Integer.toString(prestigeInfo.getLevel()));
			
			tvTem = (TextView) view.findViewById(R.id.tv_prestige);
			tvTem.setTextColor(textColor);
			tvTem.setText(Integer.toString(prestigeInfo.getPrestige()));
					
			return view;
		}
	}

	public class DlgMailResult implements OnResultListener {

		@Override
		public void result(int requestCode, Intent intent) {
			// Opens the mail-reply screen for the player id and name carried in the dialog's
			// intent; a missing id becomes 0.
			Intent temIntent = new Intent();
			temIntent.setClass(SubPlyPrestigeActivity.this,
					MailreplyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("mailtype", 5);
			bundle.putLong("id", intent.getLongExtra("playerid", 0));
			bundle.putString("name", intent.getStringExtra("playername"));
			temIntent.putExtras(bundle);
			startActivityForResult(temIntent, 0);
		}

	}

	public class DlgChatResult implements OnResultListener {
		@Override
		public void result(int requestCode, Intent intent) {
			// Opens chat with the player id and name taken from the dialog's intent, passed under
			// the same extra keys.
			Intent selIntent = new Intent();
			selIntent.putExtra("playerid", intent.getLongExtra("playerid", 0));
			selIntent.putExtra("playername", intent.getStringExtra("playername"));
			selIntent.setClass(SubPlyPrestigeActivity.this, ChatActivity.class);
			startActivityForResult(selIntent, 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetBusiness.RemoveSocketListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the result is set to canceled and the socket listener removed before the
		// default key handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		switch (msg.what) {
		case 61441: {
			if (0 != msg.arg2) {
				if (14 == msg.arg1) { // 排名
					return netSendFail();
				}
			}
			break;
		}
		case 61442: {
			if (14 == msg.arg1) { // 排名
				return onRankInfoResp((ProtoPlayer.RankInfoAnswer) msg.obj, msg.arg2);
			} else if (54 == msg.arg1) { // 添加好友
				return onMakeFriendResp((ProtoBasis.CommonAnswer) msg.obj, msg.arg2);
			} else if (55 == msg.arg1) { // 解除好友
				return onDissolveFriendResp((ProtoPlayer.DissolveFriendship) msg.obj,
						msg.arg2);
			}
			break;
		}
		case 61446: {
			if (14 == msg.arg1) { // 排名
				return netTimeout();
			}
			break;
		}
		}

		return false;
	};

	/**
	 * Always returns true, so the add-friend answer counts as handled whether it succeeded, failed
	 * or was null.
	 */
	protected boolean onMakeFriendResp(ProtoBasis.CommonAnswer answer, int error) {
		if (null != answer) {
			if (0 == error) {
				answer.getCmd().getId();
			}
		}
		return true;
	}

	protected boolean onDissolveFriendResp(ProtoPlayer.DissolveFriendship answer, int error) {
		// On success, each friend id in the answer is removed from the shared friends list held by
		// GmCenter. A failure or a null answer is still reported as handled.
		if (answer != null && error == 0) {
			final List<Long> deleteFriendIdList = answer.getFriendIdList();
			for (int i = 0; i < deleteFriendIdList.size(); i++) {
				long friendID = deleteFriendIdList.get(i);

				Player.GmFriendsList gmFriendsList = GmCenter.instance()
						.getFriendsList();
				gmFriendsList.deleteFriend(friendID);
			}
			return true;
		}
		return true;
	}

	protected boolean onRankInfoResp(ProtoPlayer.RankInfoAnswer answer, int error) {
		
		// The progress dialog is dismissed first, whatever the outcome.
		cancelNetDialog();
		
		if (answer != null && error == 0) {
			
			// Answers of another ranking type return false and leave the list untouched.
			if( answer.getType() == ProtoBasis.ePlacardType.PT_PLAYER_PRESTIGE ) {
				mPlyPrestiges.clear();
				int count = answer.getFirstNthPpCount();
				ProtoPlayer.RankInfoAnswer.PlayerPrestigeInfo prestigeInfo;
				for( int i = 0; i < count; ++i ) {
					prestigeInfo = answer.getFirstNthPp(i);
					mPlyPrestiges.add(prestigeInfo);
				}
				
				// 自己不在前列时追加到末尾
				prestigeInfo = answer.getMyPosPp();
				// The own entry is appended only when its order is beyond the number of top
				// entries. With 10 entries, an order of 10 means the player is already listed,
				// while 12 adds an eleventh row.
				if( prestigeInfo.getOrder() > count ) {
					mPlyPrestiges.add(prestigeInfo);
				}
				
				mMyAdapter.notifyDataSetChanged();
				return true;
			}			
		}else {
			// Any error, or a null answer, shows an error dialog and returns false.
			showErrorDialog(error);
		}
		return false;
	}

	public class DlgAddOrDelResult implements OnResultListener {
		@Override
		public void result(int requestCode, Intent intent) {
			long playerId = intent.getLongExtra("playerid", 0);
			String playerName = intent.getStringExtra("playername");
			// requestCode 7 sends a make-friend request; any other code sends a dissolve request.
			// Both wrap the target id in an Instruction carrying the matching command.
			if (7 == requestCode) {
				// 加好友
				ProtoPlayer.MakeFriend.Builder makeFriend = ProtoPlayer.MakeFriend.newBuilder();
				ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
				cmdBuilder.setCmd(ProtoBasis.eCommand.MAKE_FRIEND);
				cmdBuilder.setId(playerId);
				makeFriend.setCmd(cmdBuilder);

				// The make-friend request also carries the player's name, while the dissolve
				// request carries only the id.
				makeFriend.addFriendId(playerId);
				makeFriend.addFriendName(playerName);
				NetBusiness.makeFriend(makeFriend.build());
			} else {
				// 删好友
				ProtoPlayer.DissolveFriendship.Builder deleteFriend = ProtoPlayer.DissolveFriendship
						.newBuilder();

				ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
				cmdBuilder.setCmd(ProtoBasis.eCommand.DISSOLVE_FRIENDSHIP);
				cmdBuilder.setId(playerId);
				deleteFriend.setCmd(cmdBuilder);

				deleteFriend.addFriendId(playerId);
				NetBusiness.dissolveFriendship(deleteFriend.build());
			}
		}
	}
}
