/*
 * Shows a ranked list of players' military achievement scores and lets the user open a player's
 * info dialog from any row. onCreate registers the activity as a socket listener and requests the
 * ranking. socketHandleMsg then routes replies by msg.what and msg.arg1 to onRankInfoResp, which
 * fills mPlyCbtScores and refreshes MyAdapter. Tapping a row copies that entry into the shared
 * mGmFriend and opens or refreshes PlayerBaseInfoDlg. The dialog's chat, mail and add/remove
 * callbacks start ChatActivity or MailreplyActivity, or send a friend request whose reply is
 * handled in socketHandleMsg.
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
import com.evnomex.model.Player.GmFriend;
import com.evnomex.model.Player.GmFriendsList;
import com.evnomex.model.Player.GmPlayer;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis.CommonAnswer;
import com.evnomex.protocol.ProtoBasis.Instruction;
import com.evnomex.protocol.ProtoBasis.eCommand;
import com.evnomex.protocol.ProtoBasis.ePlacardType;
import com.evnomex.protocol.ProtoPlayer.DissolveFriendship;
import com.evnomex.protocol.ProtoPlayer.MakeFriend;
import com.evnomex.protocol.ProtoPlayer.RankInfoAnswer;
import com.evnomex.protocol.ProtoPlayer.RankInfoAnswer.PlayerMilitaryAchievementInfo;

import java.util.ArrayList;
import java.util.List;

public class SubPlyCbtScoreActivity extends CommonActivity implements SocketMsgListener {
	private ListView mListView;
	private MyAdapter mMyAdapter;
	private PlayerBaseInfoDlg mPlayerBaseInfoDlg;
	/**
	 * Rows read by MyAdapter and by the click listener, rebuilt on each matching ranking reply:
	 * the top entries first, then possibly the player's own entry.
	 */
	private ArrayList<PlayerMilitaryAchievementInfo> mPlyCbtScores;
	/**
	 * Single reusable holder handed to the info dialog; each row click clears and refills it
	 * instead of making a new object.
	 */
	private GmFriend mGmFriend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Leaves at once when the game has not started, before any view, adapter or socket
		// listener is set up, so no ranking request is sent in that case.
		if (false == GmGlobal.isGameStart) {
			finish();
			return;
		}

		setContentView(R.layout.layout_subplycbtscore);

		mPlyCbtScores = new ArrayList<PlayerMilitaryAchievementInfo>();

		mGmFriend = new GmFriend();
		
		mListView = (ListView) findViewById(R.id.lv_content);
		mListView.setOnItemClickListener(new ListItemClick());

		mMyAdapter = new MyAdapter(this.getLayoutInflater());
		mListView.setAdapter(mMyAdapter);

		// ：获取排行信息
		NetBusiness.PutSokcetListener(this);

		// The socket listener is registered just before this request, so the reply can reach
		// socketHandleMsg.
		reqRanking();
	}

	/**
	 * Sends the ranking request with arguments 6 and 0 and shows a progress dialog, which
	 * onRankInfoResp cancels when any reply with arg1 14 reaches it.
	 */
	protected void reqRanking() {
		NetBusiness.getRanking(6, 0);
		showNetDialog(getString(R.string.gettingnetdata));
	}

	/**
	 * The first call builds the dialog and wires its three result listeners; later calls push the
	 * new data into the open dialog and show it again. The dismiss listener clears the field, so
	 * the next click after a dismiss builds a fresh dialog.
	 */
	protected void showPlayerBaseInfoDlg(GmFriend gmfriend, boolean isnetget) {
		if (null == mPlayerBaseInfoDlg) {
			mPlayerBaseInfoDlg = PlayerBaseInfoDlg.createMyDialog(this, gmfriend, isnetget);
			mPlayerBaseInfoDlg.setChatClickListener(new DlgChatResult());
			mPlayerBaseInfoDlg.setMailClickListener(new DlgMailResult());
			mPlayerBaseInfoDlg.setAddOrDelListener(new DlgAddOrDelResult());
			mPlayerBaseInfoDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (null != mPlayerBaseInfoDlg) {
						mPlayerBaseInfoDlg = null;
					}
				}
			});
		} else {
			mPlayerBaseInfoDlg.updateData(gmfriend, isnetget);
			mPlayerBaseInfoDlg.showMyDlg();
		}
	}

	/**
	 * Opens ChatActivity with the player id and name the dialog passed back; a missing id arrives
	 * as 0.
	 */
	public class DlgChatResult implements OnResultListener {
		public void result(int requestCode, final Intent intent) {
			Intent selIntent = new Intent();
			selIntent.putExtra("playerid", intent.getLongExtra("playerid", 0));
			selIntent.putExtra("playername", intent.getStringExtra("playername"));
			selIntent.setClass(SubPlyCbtScoreActivity.this, ChatActivity.class);
			startActivityForResult(selIntent, 0);
		}
	}

	/**
	 * Opens MailreplyActivity addressed to the chosen player, packing mailtype 5, the id and the
	 * name into one bundle.
	 */
	public class DlgMailResult implements OnResultListener {
		public void result(int requestCode, final Intent intent) {
			Intent temIntent = new Intent();
			temIntent.setClass(SubPlyCbtScoreActivity.this, MailreplyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("mailtype", 5);
			bundle.putLong("id", intent.getLongExtra("playerid", 0));
			bundle.putString("name", intent.getStringExtra("playername"));
			temIntent.putExtras(bundle);
			startActivityForResult(temIntent, 0);
		}
	}

	public class DlgAddOrDelResult implements OnResultListener {
		public void result(int requestCode, final Intent intent) {
			long playerid = intent.getLongExtra("playerid", 0);
			String playername = intent.getStringExtra("playername");
			// requestCode 7 selects the add path; every other code sends a dissolve request for
			// the same id. Both put the player id in the Instruction as well as in the message's
			// id list, and only the add message carries the name.
			if (7 == requestCode) {
				MakeFriend.Builder makeFriend = MakeFriend.newBuilder();

				Instruction.Builder cmdBuilder = Instruction.newBuilder();
				cmdBuilder.setCmd(eCommand.MAKE_FRIEND);
				cmdBuilder.setId(playerid);

				makeFriend.setCmd(cmdBuilder);
				makeFriend.addFriendId(playerid);
				makeFriend.addFriendName(playername);

				NetBusiness.makeFriend(makeFriend.build());
			} else {
				DissolveFriendship.Builder deleteFriend = DissolveFriendship.newBuilder();

				Instruction.Builder cmdBuilder = Instruction.newBuilder();
				cmdBuilder.setCmd(eCommand.DISSOLVE_FRIENDSHIP);
				cmdBuilder.setId(playerid);

				deleteFriend.setCmd(cmdBuilder);
				deleteFriend.addFriendId(playerid);

				NetBusiness.dissolveFriendship(deleteFriend.build());
			}
		}
	}

	public class ListItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent,// The AdapterView where the click happened
				View view,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long id// The row id of the item that was clicked
		) {
			// position indexes mPlyCbtScores directly, which matches the adapter because getCount
			// and getItem read the same list.
			PlayerMilitaryAchievementInfo pAchievementInfo = mPlyCbtScores.get(position);
			mGmFriend.clear();
			mGmFriend.mId = pAchievementInfo.getPlayerId();
			mGmFriend.mName = pAchievementInfo.getName();
			mGmFriend.mLevel = pAchievementInfo.getLevel();
			mGmFriend.mRoleId = pAchievementInfo.getAvatarId();

			// Only id, name, level and avatar id are filled in after the clear; true is passed as
			// isnetget.
			showPlayerBaseInfoDlg(mGmFriend, true);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetBusiness.RemoveSocketListener(this);
	}

	/**
	 * On back, sets result 0 and drops the socket listener before the default key handling runs;
	 * onDestroy removes the listener again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0, null);
			NetBusiness.RemoveSocketListener(this);
		}
		return super.onKeyDown(keyCode, event);
	}// onKeyDown

	/**
	 * Returns true when the message is consumed and false otherwise. msg.what picks the kind of
	 * event, msg.arg1 the command and msg.arg2 an error value. Send failures and timeouts are
	 * acted on only for arg1 14, while replies also route 54 and 55 to the friend handlers.
	 */
	public boolean socketHandleMsg(Message msg) {
		switch (msg.what) {
		case 61441: {
			// A send event counts as a failure only when arg2 is nonzero; otherwise it falls to
			// the break and returns false.
			if (msg.arg2 != 0) {
				if (14 == msg.arg1) {
					return netSendFail();
				}
			}
		}
			break;
		// 收到消息
		case 61442: {
			// 获取排行信息
			if (14 == msg.arg1) {
				return onRankInfoResp((RankInfoAnswer) msg.obj, msg.arg2);
			} else if (54 == msg.arg1) {
				return onMakeFriendResp((CommonAnswer) msg.obj, msg.arg2);
			} else if (55 == msg.arg1) {
				return onDissolveFriendResp((DissolveFriendship) msg.obj, msg.arg2);
			}
		}
			break;
		case 61446: {
			if (14 == msg.arg1) {
				return netTimeout();
			}
		}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Returns true whatever the answer or error, so this reply is always reported as handled.
	 */
	protected boolean onMakeFriendResp(CommonAnswer answer, int error) {
		if (null != answer && 0 == error) {
			answer.getCmd().getId();
		}
		return true;
	};

	/**
	 * Deletes each id in a successful reply from the shared friends list; an empty id list changes
	 * nothing. Both branches return true.
	 */
	protected boolean onDissolveFriendResp(DissolveFriendship answer, int error) {
		if (null != answer && 0 == error) {
			List<Long> deleteFriendIdList = answer.getFriendIdList();
			for (int i = 0; i < deleteFriendIdList.size(); i++) {
				long friendID = deleteFriendIdList.get(i);
				GmFriendsList gmFriendsList = GmCenter.instance().getFriendsList();
				gmFriendsList.deleteFriend(friendID);
			}
			return true;
		} else {
			return true;
		}
	};

	protected boolean onRankInfoResp(RankInfoAnswer answer, int error) {
		// Closed before any check, so a failed reply or one of another type also dismisses the
		// progress dialog.
		cancelNetDialog();
		if (null != answer && 0 == error) {
			// A reply of another placard type returns false and leaves the list and adapter as
			// they were.
			if (answer.getType() == ePlacardType.PT_PLAYER_MILITARY_SCORES_TABLE) {
				mPlyCbtScores.clear();

				int count = answer.getFirstNthPmaCount();
				for (int i = 0; i < count; i++) {
					PlayerMilitaryAchievementInfo pAchievementInfo = answer.getFirstNthPma(i);
					mPlyCbtScores.add(pAchievementInfo);
				}

				PlayerMilitaryAchievementInfo myPosAchievementInfo = answer.getMyPosPma();
				// The player's own entry is appended only when its order lies beyond the top
				// count. With 10 entries and order 37 the list gets 11 rows, while order 4 adds
				// nothing because the player is already among the ten.
				if (myPosAchievementInfo.getOrder() > count) {
					mPlyCbtScores.add(myPosAchievementInfo);
				}

				mMyAdapter.notifyDataSetChanged();
				return true;
			}
		} else {
			showErrorDialog(error);
		}
		return false;
	}

	public class MyAdapter extends BaseAdapter {
		public MyAdapter(LayoutInflater mlayoutinflater) {
			mInflater = mlayoutinflater;
		}

		// 描述适配的数据集的长度。 无论什么样的数据适配器，其内部都要物理地或变通地保存着一个数据集合。
		public int getCount() {
			return mPlyCbtScores.size();
		}

		// 0..getCount()-1
		public Object getItem(int position) {
			return mPlyCbtScores.get(position);
		}

		// 0..getCount()-1
		public long getItemId(int position) {
			return position;
		}

		// 获取每一项的视图。
		public View getView(int position, View convertView, ViewGroup parent) {
			PlayerMilitaryAchievementInfo pAchievementInfo = mPlyCbtScores.get(position);
			View v = null;
			// A recycled row is reused. Both branches below rewrite every color, text and the VIP
			// visibility, so nothing from the row's previous entry carries over.
			if (convertView != null) {
				v = convertView;
			} else {
				v = mInflater.inflate(R.layout.plycbtscore_item, null);
			}

			// The current player's row, matched by id, is green and shows the server order; other
			// rows are white and show position + 1. For the appended own entry at position 10 with
			// order 37, the number shown is 37, not 11.
			GmPlayer player = GmCenter.instance().getPlayer();
			if (pAchievementInfo.getPlayerId() == player.mPlayerId) {
				TextView tv_rankingnum = (TextView) v.findViewById(R.id.tv_rankingnum);
				tv_rankingnum.setTextColor(0xFF60FF00);
				tv_rankingnum.setText(Integer.toString(pAchievementInfo.getOrder()));

				TextView tv_playername = (TextView) v.findViewById(R.id.tv_playername);
				tv_playername.setTextColor(0xFF60FF00);
				tv_playername.setText(pAchievementInfo.getName());
				TextView tv_vip = (TextView) v.findViewById(R.id.tv_vip);
				// The label text is fixed; only visibility follows getIsVip, and INVISIBLE keeps
				// the label's space so the columns stay aligned.
				tv_vip.setText("VIP");

				if (pAchievementInfo.getIsVip()) {
					tv_vip.setVisibility(View.VISIBLE);
				} else {
					tv_vip.setVisibility(View.INVISIBLE);
				}

				TextView tv_levelLabel = (TextView) v.findViewById(R.id.tv_levelLabel);
				tv_levelLabel.setTextColor(0xFF60FF00);

				TextView tv_level = (TextView) v.findViewById(R.id.tv_level);
				tv_level.setTextColor(0xFF60FF00);
				tv_level.setText(Integer.toString(pAchievementInfo.getLevel()));

				TextView tv_totalPoints = (TextView) v.findViewById(R.id.tv_totalPoints);
				tv_totalPoints.setTextColor(0xFF60FF00);
				tv_totalPoints.setText(Integer.toString(pAchievementInfo.getTotalNum()));
			} else {
				TextView tv_rankingnum = (TextView) v.findViewById(R.id.tv_rankingnum);
				tv_rankingnum.setTextColor(0xFFFFFFFF);
				// For other players the number shown is the list position plus one, not the order
				// field from the reply.
				tv_rankingnum.setText(Integer.toString(position + 1));

				TextView tv_playername = (TextView) v.findViewById(R.id.tv_playername);
				tv_playername.setTextColor(0xFFFFFFFF);
				tv_playername.setText(pAchievementInfo.getName());

				TextView tv_vip = (TextView) v.findViewById(R.id.tv_vip);
				tv_vip.setText("VIP");

				if (pAchievementInfo.getIsVip()) {
					tv_vip.setVisibility(View.VISIBLE);
				} else {
					tv_vip.setVisibility(View.INVISIBLE);
				}

				TextView tv_levelLabel = (TextView) v.findViewById(R.id.tv_levelLabel);
				tv_levelLabel.setTextColor(0xFFFFFFFF);

				TextView tv_level = (TextView) v.findViewById(R.id.tv_level);
				tv_level.setTextColor(0xFFFFFFFF);
				tv_level.setText(Integer.toString(pAchievementInfo.getLevel()));

				TextView tv_totalPoints = (TextView) v.findViewById(R.id.tv_totalPoints);
				tv_totalPoints.setTextColor(0xFFFFFFFF);
				tv_totalPoints.setText(Integer.toString(pAchievementInfo.getTotalNum()));
			}
			return v;
		}

		private LayoutInflater mInflater;
	}
}
