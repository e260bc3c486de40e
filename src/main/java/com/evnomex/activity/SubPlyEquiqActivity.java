/*
 * Shows a ranking of strengthened equipment and opens EquipDetailActivity for a tapped row.
 * onCreate registers the activity as a socket listener and requests the ranking. socketHandleMsg
 * passes the reply to onRankInfoResp, which rebuilds mEquipStrengthens from the top entries. When
 * the player's own entry ranks lower, it is appended after them, and MyAdapter is refreshed. The
 * listener is removed on back and on destroy.
 */
package com.evnomex.activity;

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

import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player.GmPlayer;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis.ePlacardType;
import com.evnomex.protocol.ProtoPlayer.RankInfoAnswer;
import com.evnomex.protocol.ProtoPlayer.RankInfoAnswer.EquipStrengthenShowInfo;

import gameengine.utils.GmTools;

import java.util.ArrayList;

public class SubPlyEquiqActivity extends CommonActivity implements SocketMsgListener {
	private ListView mListView;
	private MyAdapter mMyAdapter;
	/**
	 * Read by both the adapter and the click listener, so a position refers to the same entry in
	 * each.
	 */
	private ArrayList<EquipStrengthenShowInfo> mEquipStrengthens;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Leaves before any view, adapter or socket listener is set up when the game has not
		// started.
		if (false == GmGlobal.isGameStart) {
			finish();
			return;
		}

		setContentView(R.layout.layout_subplyequip);

		mEquipStrengthens = new ArrayList<EquipStrengthenShowInfo>();

		mListView = (ListView) findViewById(R.id.lv_content);
		mListView.setOnItemClickListener(new ListItemClick());

		mMyAdapter = new MyAdapter(this.getLayoutInflater());
		mListView.setAdapter(mMyAdapter);

		// ：获取排行信息
		NetBusiness.PutSokcetListener(this);

		reqRanking();
	}

	protected void reqRanking() {
		// Ranking request with arguments 4 and 0; the progress dialog stays up until a reply with
		// arg1 14 reaches onRankInfoResp.
		NetBusiness.getRanking(4, 0);
		showNetDialog(getString(R.string.gettingnetdata));
	}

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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0, null);
			NetBusiness.RemoveSocketListener(this);
		}
		return super.onKeyDown(keyCode, event);
	}// onKeyDown

	/**
	 * Only arg1 14 is handled. Nonzero arg2 on a send event goes to netSendFail, a reply goes to
	 * onRankInfoResp and a timeout event goes to netTimeout. Anything else returns false.
	 */
	public boolean socketHandleMsg(Message msg) {
		switch (msg.what) {
		case 61441: {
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

	protected boolean onRankInfoResp(RankInfoAnswer answer, int error) {
		// Closed first, so an error or a reply of another placard type still removes the progress
		// dialog.
		cancelNetDialog();
		if (null != answer && 0 == error) {
			if (answer.getType() == ePlacardType.PT_EQUIP_STRENGTHEN_SHOW) {
				mEquipStrengthens.clear();

				int count = answer.getFirstNthEssCount();
				for (int i = 0; i < count; i++) {
					EquipStrengthenShowInfo equipStrengen = answer.getFirstNthEss(i);
					mEquipStrengthens.add(equipStrengen);
				}

				EquipStrengthenShowInfo myEquipStrengthen = answer.getMyPosEss();
				// With 20 top entries and an own order of 25, a 21st row is added; an order of 20
				// or less adds nothing because the entry is already listed.
				if (myEquipStrengthen.getOrder() > count) {
					mEquipStrengthens.add(myEquipStrengthen);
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
			return mEquipStrengthens.size();
		}

		// 0..getCount()-1
		public Object getItem(int position) {
			return mEquipStrengthens.get(position);
		}

		// 0..getCount()-1
		public long getItemId(int position) {
			return position;
		}

		// 获取每一项的视图。
		public View getView(int position, View convertView, ViewGroup parent) {
			EquipStrengthenShowInfo equipStrengthen = mEquipStrengthens.get(position);
			View v = null;
			if (convertView != null) {
				v = convertView;
			} else {
				v = mInflater.inflate(R.layout.plyequip_item, null);
			}

			GmPlayer player = GmCenter.instance().getPlayer();
			// The current player's row is found by comparing player names, not ids. It is drawn
			// green with the server order; other rows are white and use position + 1.
			if (equipStrengthen.getPlayerName().equals(player.mPlayerName)) {
				TextView tv_rankingnum = (TextView) v.findViewById(R.id.tv_rankingnum);
				tv_rankingnum.setTextColor(0xFF60FF00);
				tv_rankingnum.setText(Integer.toString(equipStrengthen.getOrder()));

				TextView tv_equipname = (TextView) v.findViewById(R.id.tv_equipname);
				String equipName = equipStrengthen.getName();
				// The strengthen level follows a plus sign, so level 12 shows as the equipment
				// name followed by " +12".
				equipName += " +";
				equipName += equipStrengthen.getLevel();
				tv_equipname.setTextColor(0xFF60FF00);
				tv_equipname.setText(equipName);

				TextView tv_playername = (TextView) v.findViewById(R.id.tv_playername);
				tv_playername.setTextColor(0xFF60FF00);
				tv_playername.setText(equipStrengthen.getPlayerName());

				TextView tv_vip = (TextView) v.findViewById(R.id.tv_vip);
				tv_vip.setText("VIP");

				if (equipStrengthen.getIsVip()) {
					tv_vip.setVisibility(View.VISIBLE);
				} else {
					tv_vip.setVisibility(View.INVISIBLE);
				}

				TextView tv_strengthtime = (TextView) v.findViewById(R.id.tv_strengthtime);
				// Strengthen time is formatted through GmTools.date2String with a year-month-day
				// pattern.
				String strTimer = GmTools.date2String(equipStrengthen.getStrengthenTime(), "yyyy-MM-dd");
				tv_strengthtime.setTextColor(0xFF60FF00);
				tv_strengthtime.setText(strTimer);
			} else {
				TextView tv_rankingnum = (TextView) v.findViewById(R.id.tv_rankingnum);
				tv_rankingnum.setTextColor(0xFFFFFFFF);
				tv_rankingnum.setText(Integer.toString(position + 1));

				TextView tv_equipname = (TextView) v.findViewById(R.id.tv_equipname);
				String equipName = equipStrengthen.getName();
				equipName += " +";
				equipName += equipStrengthen.getLevel();
				tv_equipname.setTextColor(0xFFFFFFFF);
				tv_equipname.setText(equipName);

				TextView tv_playername = (TextView) v.findViewById(R.id.tv_playername);
				tv_playername.setTextColor(0xFFFFFFFF);
				tv_playername.setText(equipStrengthen.getPlayerName());

				TextView tv_vip = (TextView) v.findViewById(R.id.tv_vip);
				tv_vip.setText("VIP");

				if (equipStrengthen.getIsVip()) {
					tv_vip.setVisibility(View.VISIBLE);
				} else {
					tv_vip.setVisibility(View.INVISIBLE);
				}

				// tv_vip is reassigned to the strengthen-time view here, so the lines below color
				// and fill that view, not the VIP label.
				tv_vip = (TextView) v.findViewById(R.id.tv_strengthtime);
				String strTimer = GmTools.date2String(equipStrengthen.getStrengthenTime(), "yyyy-MM-dd");
				tv_vip.setTextColor(0xFFFFFFFF);
				tv_vip.setText(strTimer);
			}
			return v;
		}

		private LayoutInflater mInflater;
	}

	public class ListItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent,// The AdapterView where the click happened
				View view,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long id// The row id of the item that was clicked
		) {
			// The tapped entry's config number, strengthen level and maker are passed as extras to
			// EquipDetailActivity.
			EquipStrengthenShowInfo equipStrengthen = mEquipStrengthens.get(position);

			Intent selIntent = new Intent();
			selIntent.putExtra("configid", equipStrengthen.getCfgNo());
			selIntent.putExtra("strengthlevel", equipStrengthen.getLevel());
			selIntent.putExtra("maker", equipStrengthen.getArtificer());
			selIntent.setClass(SubPlyEquiqActivity.this, EquipDetailActivity.class);
			startActivityForResult(selIntent, 0);
		}
	};
}
