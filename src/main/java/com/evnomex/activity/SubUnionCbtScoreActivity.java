/*
 * Shows the alliance ranking by military achievement in a list, and opens UnionInfoActivity for
 * the alliance in a clicked row. onCreate registers this activity as a socket listener and
 * requests the ranking. socketHandleMsg sends the reply to onRankInfoResp, which refills
 * mUnionCbtScores before telling MyAdapter to redraw. The player's own alliance is drawn in a
 * highlight colour and every other row in white.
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
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;

public class SubUnionCbtScoreActivity extends CommonActivity implements
		SocketMsgListener {
	private ListView mListView;
	/**
	 * Holds the alliance entries in display order, possibly followed by the player's own alliance
	 * entry; MyAdapter reads it directly.
	 */
	private ArrayList<ProtoPlayer.RankInfoAnswer.AllianceMilitaryAchievementInfo> mUnionCbtScores;			//帮派排行榜——功勋列表

	private MyAdapter mMyAdapter;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the game is not running the activity finishes without creating views or the list,
		// or registering for socket messages.
		if(!GmGlobal.isGameStart){
			finish();
		}else{
			setContentView(R.layout.layout_subunioncbtscore);
			mUnionCbtScores=new ArrayList<ProtoPlayer.RankInfoAnswer.AllianceMilitaryAchievementInfo>();
			mListView = (ListView) findViewById(R.id.lv_content);
			mListView.setOnItemClickListener(new ListItemClick());
			mMyAdapter=new MyAdapter(getLayoutInflater());
			mListView.setAdapter(mMyAdapter);
			// The listener is registered before the request is sent so the reply is not missed.
			NetBusiness.PutSokcetListener(this);
			reqRanking();
		}
	}
	
	/**
	 * 请求排行榜
	 */
	protected void reqRanking() {
		NetBusiness.getRanking(7, 0);
		// The progress dialog remains until onRankInfoResp closes it.
		showNetDialog(getString(R.string.gettingnetdata));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		switch(resultCode){
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetBusiness.RemoveSocketListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(this);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理网络消息
	 */
	public boolean socketHandleMsg(Message msg) {
    	
		// Returns true only when a handler consumes the message; the ranking reply is the only
		// payload handled here.
		switch(msg.what){
		case 61446:
			if(14==msg.arg1){
				return netTimeout();
			}
			break;
		case  61441:
			// Message 61441 is acted on only when arg2 is nonzero and arg1 is 14.
			if(msg.arg2!=0){
				if(14==msg.arg1){
					return netSendFail();
				}
			}
			break;
		case 61442:
			if (14 == msg.arg1) 
				return onRankInfoResp((ProtoPlayer.RankInfoAnswer)msg.obj, msg.arg2);
			break;
		}	
		return false;
	}
	
	
	
	
	/**
	 * 处理排行榜应答
	 * @param answer 应答消息
	 * @param errtype 成功失败标志
	 * @return 处理完成true
	 */
	protected boolean onRankInfoResp(ProtoPlayer.RankInfoAnswer answer, int errtype) {
		// The progress dialog is closed before any checks, so it also disappears on errors and on
		// replies of another ranking type.
		cancelNetDialog();
		if(answer!=null&&0==errtype)
		{
			if(answer.getType()==ProtoBasis.ePlacardType.PT_ALLIANCE_MILITARY_SCORES_TABLE)
			{
				mUnionCbtScores.clear();
				// The list is cleared and then filled with the first count alliances, so a
				// repeated reply replaces the rows instead of adding to them.
				int count = answer.getFirstNthAmaCount();
				for(int i = 0; i < count; ++i){
					ProtoPlayer.RankInfoAnswer.AllianceMilitaryAchievementInfo pAchievementInfo = answer.getFirstNthAma(i);
					mUnionCbtScores.add(pAchievementInfo);
				}
				ProtoPlayer.RankInfoAnswer.AllianceMilitaryAchievementInfo myPosAchievementInfo = answer.getMyPosAma();
				// The own alliance entry is appended only when its order is beyond the returned
				// block; for example with 20 entries and order 45 it becomes row 21 showing 45.
				if(myPosAchievementInfo.getOrder()>count)
					mUnionCbtScores.add(myPosAchievementInfo);

				mMyAdapter.notifyDataSetChanged();
				return true;
			}
		}
		else
		{
			// A failed or null reply shows the error dialog for errtype and returns false.
			showErrorDialog(errtype);
		}	
		return false;
	}
	/**
	 * 监听列表项
	 */
	public class ListItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ProtoPlayer.RankInfoAnswer.AllianceMilitaryAchievementInfo pAchievementInfo=mUnionCbtScores.get(position);
 			Intent selIntent = new Intent();
			Bundle bundle = new Bundle();
			// UnionInfoActivity receives message type 5 and the clicked alliance's id.
			bundle.putInt("messagetype", 5);
			bundle.putLong("allianceid", pAchievementInfo.getAllianceId());
			selIntent.putExtras(bundle);
			selIntent.setClass(SubUnionCbtScoreActivity.this, UnionInfoActivity.class);
			startActivityForResult(selIntent, 0);
		}
	}

	
	
	/**
	 * 自定义适配器.实现BaseAdapter
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public MyAdapter(LayoutInflater in){
			mInflater=in;
		}	
		
		public int getCount() {
			return mUnionCbtScores.size();
		}
		
		public Object getItem(int position) {
			return mUnionCbtScores.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ProtoPlayer.RankInfoAnswer.AllianceMilitaryAchievementInfo pAchievementInfo = mUnionCbtScores.get(position);
			View view;
			// Recycled rows are reused, so both branches reset every colour, text and VIP
			// visibility.
			if(convertView != null)
				view = convertView;
			else
				view = mInflater.inflate(R.layout.unioncbtscore_item, null);
			// 获取自己的信息
			Player.GmPlayer myInfo = GmCenter.instance().getPlayer();
			
			// 自己联盟的信息特殊显示
			if(pAchievementInfo.getAllianceId()==myInfo.mUnionId&&myInfo.mUnionId>0L)
			{
				// Only rows whose alliance id equals the player's union id are highlighted, and
				// only when that id is above 0, so a player with no alliance never gets a
				// highlighted row; such a row shows the server's order value.
				TextView tx_rankingnum = (TextView)view.findViewById(R.id.tv_rankingnum);
				tx_rankingnum.setTextColor(0xFF60FF00);
				tx_rankingnum.setText(Integer.toString(pAchievementInfo.getOrder()));

				TextView tx_playername = (TextView)view.findViewById(R.id.tv_unionname);
				tx_playername.setTextColor(0xFF60FF00);
				tx_playername.setText(pAchievementInfo.getName());
				
				TextView text = (TextView)view.findViewById(R.id.tv_levelLabel);
				text.setTextColor(0xFF60FF00);
				
				TextView tx_level = (TextView)view.findViewById(R.id.tv_level);
				tx_level.setTextColor(0xFF60FF00);
				tx_level.setText(Integer.toString(pAchievementInfo.getLevel()));
				
				TextView tx_totalPoints = (TextView)view.findViewById(R.id.tv_totalPoints);
				tx_totalPoints.setTextColor(0xFF60FF00);
				tx_totalPoints.setText(Integer.toString(pAchievementInfo.getTotalNum()));
				
				TextView tx_unionLeader = (TextView)view.findViewById(R.id.tv_unionLeader);
				tx_unionLeader.setTextColor(0xFF60FF00);
				tx_unionLeader.setText(pAchievementInfo.getChieftainName());
				
				TextView vip = (TextView)view.findViewById(R.id.tv_vip);
				vip.setText("VIP");
				if(pAchievementInfo.getIsVip())
					vip.setVisibility(View.VISIBLE);
				else
					vip.setVisibility(View.INVISIBLE);
			}
			// 别人的信息
			else
			{
				TextView tx_rankingnum = (TextView)view.findViewById(R.id.tv_rankingnum);
				tx_rankingnum.setTextColor(0xFFFFFFFF);
				// Other rows show position+1, which assumes the server sends the top block in rank
				// order.
				tx_rankingnum.setText(Integer.toString(position+1));
				
				TextView tx_playername = (TextView)view.findViewById(R.id.tv_unionname);
				tx_playername.setTextColor(0xFFFFFFFF);
				tx_playername.setText(pAchievementInfo.getName());

				TextView text = (TextView)view.findViewById(R.id.tv_levelLabel);
				text.setTextColor(0xFFFFFFFF);
				
				TextView tx_level = (TextView)view.findViewById(R.id.tv_level);
				tx_level.setTextColor(0xFFFFFFFF);
				tx_level.setText(Integer.toString(pAchievementInfo.getLevel()));
				
				TextView tx_totalPoints = (TextView)view.findViewById(R.id.tv_totalPoints);
				tx_totalPoints.setTextColor(0xFFFFFFFF);
				tx_totalPoints.setText(Integer.toString(pAchievementInfo.getTotalNum()));
				
				TextView tx_unionLeader = (TextView)view.findViewById(R.id.tv_unionLeader);
				tx_unionLeader.setTextColor(0xFFFFFFFF);
				tx_unionLeader.setText(pAchievementInfo.getChieftainName());
				
				TextView vip = (TextView)view.findViewById(R.id.tv_vip);
				vip.setText("VIP");
				if(pAchievementInfo.getIsVip())
					vip.setVisibility(View.VISIBLE);
				else
					vip.setVisibility(View.INVISIBLE);
			}
			
			return view;
		}
	}
}
