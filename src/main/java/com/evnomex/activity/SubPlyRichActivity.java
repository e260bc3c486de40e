/*
 * Shows the super-rich player ranking in a list and lets the user open a player's info dialog,
 * then chat, mail, or add or remove that player as a friend. onCreate registers this activity as a
 * socket listener and sends the ranking request. Replies come back through socketHandleMsg and are
 * routed to the response handlers. onRankInfoResp fills mSuperRichInfos, which MyAdapter reads
 * directly, so the list must be refilled before notifyDataSetChanged. A row click copies the entry
 * into the shared mGmFriend and shows the reused PlayerBaseInfoDlg, whose listeners start
 * ChatActivity or MailreplyActivity, or send friend requests.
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

public class SubPlyRichActivity extends CommonActivity implements
		SocketMsgListener{
	private ListView mListView;
	
	private PlayerBaseInfoDlg mPlayerBaseInfoDlg;

	/**
	 * Holds the ranked entries in display order, possibly followed by the player's own entry; it
	 * is the adapter's only data source.
	 */
	private ArrayList<ProtoPlayer.RankInfoAnswer.SuperRichInfo> mSuperRichInfos;			//富豪排行榜数据

	private MyAdapter mMyAdapter;
	
	/**
	 * One GmFriend object, cleared and refilled on every row click and handed to the dialog, so
	 * the dialog always sees the most recently clicked player.
	 */
	private Player.GmFriend mGmFriend;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the game is not running the activity finishes without building views or registering
		// the listener, so every field stays null.
		if(!GmGlobal.isGameStart){
			finish();
		}else{
			setContentView(R.layout.layout_subplyrich);
			mSuperRichInfos=new ArrayList<ProtoPlayer.RankInfoAnswer.SuperRichInfo>();
			mGmFriend=new Player.GmFriend();
			mListView = (ListView) findViewById(R.id.lv_content);
			mListView.setOnItemClickListener(new ListItemClick());
			mMyAdapter=new MyAdapter(getLayoutInflater());
			mListView.setAdapter(mMyAdapter);
			// The listener is registered before the request is sent so the reply cannot arrive
			// unobserved.
			NetBusiness.PutSokcetListener(this);
			reqRanking();
		}
	}
	
	/**
	 * 请求排行榜
	 */
	protected void reqRanking() {
		NetBusiness.getRanking(5, 0);
		// The progress dialog stays up until onRankInfoResp calls cancelNetDialog.
		showNetDialog(getString(R.string.gettingnetdata));
	}
	
	protected void showPlayerBaseInfoDlg(Player.GmFriend friend, boolean isNetGet){
		// The dialog is built only once while it is alive; its dismiss listener clears the field,
		// so the next click after a dismiss builds a fresh one with new listeners.
		if(mPlayerBaseInfoDlg==null){
			mPlayerBaseInfoDlg=PlayerBaseInfoDlg.createMyDialog(this, friend, isNetGet);
			mPlayerBaseInfoDlg.setChatClickListener(new DlgChatResult());
			mPlayerBaseInfoDlg.setMailClickListener(new DlgMailResult());
			mPlayerBaseInfoDlg.setAddOrDelListener(new DlgAddOrDelResult());
			mPlayerBaseInfoDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(mPlayerBaseInfoDlg != null){
						mPlayerBaseInfoDlg = null;
					}
				}
			});
		}else{
			// An existing dialog is refreshed with the new player data and shown again instead of
			// being recreated.
			mPlayerBaseInfoDlg.updateData(friend, isNetGet);
			mPlayerBaseInfoDlg.showMyDlg();
		}
	}
	

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		switch(resultCode){
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener so no socket messages reach a destroyed activity.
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
    	
		// Returns true only when one of the handlers below consumes the message; anything
		// unmatched falls through to false.
		switch(msg.what){
		case 61446:
			if(14==msg.arg1){
				return netTimeout();
			}
			break;
		case  61441:
			// Message 61441 is acted on only when arg2 is nonzero, and then only for arg1 14.
			if(msg.arg2!=0){
				if(14==msg.arg1){
					return netSendFail();
				}
			}
			break;
		case 61442:
			// Message 61442 is dispatched by arg1: 14 to the ranking reply, 54 to the add-friend
			// reply, 55 to the remove-friend reply.
			if (14 == msg.arg1) 
				return onRankInfoResp((ProtoPlayer.RankInfoAnswer)msg.obj, msg.arg2);
			if (54 == msg.arg1) 				//添加好友应答		
				return onMakeFriendResp((ProtoBasis.CommonAnswer)msg.obj,msg.arg2);
			if (55 == msg.arg1) 		//解除好友关系应答
				return onDissolveFriendResp((ProtoPlayer.DissolveFriendship)msg.obj,msg.arg2);			
			break;
		}	
		return false;
	}
	
	
	/**
	 * 处理  添加好友 的 应答
	 */
	protected boolean onMakeFriendResp(ProtoBasis.CommonAnswer answer,int errtype){
		if(answer!=null&&0==errtype){
			answer.getCmd().getId();
		}	
		return true;
	}
	
	/**
	 * 处理  解除好友 的 应答
	 */
	protected boolean onDissolveFriendResp(ProtoPlayer.DissolveFriendship answer,int errtype){
		// Each id in the reply is removed from the global friends list held by GmCenter; an error
		// or null reply changes nothing, and true is returned either way.
		if(answer!=null&&0==errtype){
			List<Long> deleteFriendIdList=answer.getFriendIdList();		
			for(int i=0;i<deleteFriendIdList.size();i++){
				long friendID=deleteFriendIdList.get(i);
				Player.GmFriendsList gmFriendsList=GmCenter.instance().getFriendsList();
				gmFriendsList.deleteFriend(friendID);
			}			
		}	
		return true;
	}
	
	/**
	 * 处理排行榜应答
	 * @param answer 应答消息
	 * @param errtype 成功失败标志
	 * @return 处理完成true
	 */
	protected boolean onRankInfoResp(ProtoPlayer.RankInfoAnswer answer, int errtype) {
		// The progress dialog is closed first, so it goes away on success, on failure and on a
		// reply of another ranking type.
		cancelNetDialog();
		if(answer!=null&&0==errtype){
			// A successful reply of any other placard type leaves the list untouched and returns
			// false.
			if(answer.getType()==ProtoBasis.ePlacardType.PT_SUPER_RICH){
				mSuperRichInfos.clear();
				// Only the first count entries are copied; the list is cleared first so repeated
				// replies never pile up duplicates.
				int count = answer.getFirstNthSrCount();
				for(int i = 0; i < count; ++i){
					ProtoPlayer.RankInfoAnswer.SuperRichInfo superRichInfo = answer.getFirstNthSr(i);
					mSuperRichInfos.add(superRichInfo);
				}
				ProtoPlayer.RankInfoAnswer.SuperRichInfo mySuperRichInfo = answer.getMyPosSr();
				// The player's own entry is appended only when ranked outside the returned block;
				// for example with 10 entries and own order 37 it becomes row 11 showing 37, while
				// own order 4 is already in the list and is not added twice.
				if(mySuperRichInfo.getOrder()>count)
					mSuperRichInfos.add(mySuperRichInfo);
				mMyAdapter.notifyDataSetChanged();
				return true;
			}
		}
		else
		{
			// Failure or a null answer shows the error dialog for errtype and returns false.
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
			// position indexes mSuperRichInfos directly, because getItemId returns the position.
			ProtoPlayer.RankInfoAnswer.SuperRichInfo player=mSuperRichInfos.get(position);
			mGmFriend.clear();
			mGmFriend.mId=player.getPlayerId();
			mGmFriend.mName=player.getName();
			mGmFriend.mLevel=player.getLevel();
			mGmFriend.mRoleId=player.getAvatarId();
			showPlayerBaseInfoDlg(mGmFriend, true);
		}
	}

	
	/**
	 * 监听对话框的聊天操作
	 */
	public class DlgChatResult implements OnResultListener {

		public void result(int requestCode, Intent intent) {
			Intent selIntent = new Intent();
			// The dialog's result intent carries the player id and name; they are forwarded to
			// ChatActivity unchanged, with 0 as the id when absent.
			selIntent.putExtra("playerid", intent.getLongExtra("playerid", 0l));
			selIntent.putExtra("playername", intent.getStringExtra("playername"));
			selIntent.setClass(SubPlyRichActivity.this, ChatActivity.class);
			startActivityForResult(selIntent, 0);
		}
	}

	/**
	 * 监听对话框的邮件操作
	 */
	public class DlgMailResult implements OnResultListener {

		public void result(int code, Intent intent) {
			Intent temIntent = new Intent();
			temIntent.setClass(SubPlyRichActivity.this, MailreplyActivity.class);
			Bundle bundle = new Bundle();
			// Mail type 5 plus the target's id and name are passed to MailreplyActivity in a
			// Bundle.
			bundle.putInt("mailtype", 5);
			bundle.putLong("id", intent.getLongExtra("playerid", 0l));
			bundle.putString("name", intent.getStringExtra("playername"));
			temIntent.putExtras(bundle);
			startActivityForResult(temIntent, 0);
		}
	}
	

	/**
	 * 监听添加或删除好友
	 */
	public class DlgAddOrDelResult implements OnResultListener {
		public void result(int requestCode, Intent intent) {
			long playerid = intent.getLongExtra("playerid", 0);
			String playername = intent.getStringExtra("playername");
			// Request code 7 sends a make-friend request naming the player; every other code sends
			// a dissolve-friendship request for the same id.
			if (7 == requestCode) {	
				ProtoPlayer.MakeFriend.Builder  gfr= ProtoPlayer.MakeFriend.newBuilder();
				ProtoBasis.Instruction.Builder gcmd=ProtoBasis.Instruction.newBuilder();
				gcmd.setCmd(ProtoBasis.eCommand.MAKE_FRIEND);                       //添加好友
				gcmd.setId(playerid);
				gfr.setCmd(gcmd);
				gfr.addFriendId(playerid);
				gfr.addFriendName(playername);
				NetBusiness.makeFriend(gfr.build());	                     //发送添加好友请求	
			}else{
				ProtoPlayer.DissolveFriendship.Builder dfr= ProtoPlayer.DissolveFriendship.newBuilder();
				ProtoBasis.Instruction.Builder gcmd=ProtoBasis.Instruction.newBuilder();
				gcmd.setCmd(ProtoBasis.eCommand.DISSOLVE_FRIENDSHIP);                   //删除好友
				gcmd.setId(playerid);
				dfr.setCmd(gcmd);
				dfr.addFriendId(playerid);
				NetBusiness.dissolveFriendship(dfr.build());
			}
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
			return mSuperRichInfos.size();
		}
		
		public Object getItem(int position) {
			return mSuperRichInfos.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ProtoPlayer.RankInfoAnswer.SuperRichInfo superRichInfo = mSuperRichInfos.get(position);
			View view;
			// A recycled row is reused, so every branch below must set each colour, text and
			// visibility again, or values from a previous row would remain.
			if(convertView != null)
				view = convertView;
			else
				view = mInflater.inflate(R.layout.plyerich_item, null);
			// 获取自己的信息
			Player.GmPlayer myInfo = GmCenter.instance().getPlayer();
			// 自己的信息特殊显示
			if(superRichInfo.getPlayerId()==myInfo.mPlayerId)
			{
				// The player's own row is coloured 0xFF60FF00 and shows the server's order value,
				// which is correct even when this entry was appended after the top block.
				TextView tx_rankingnum = (TextView)view.findViewById(R.id.tv_rankingnum);
				tx_rankingnum.setTextColor(0xFF60FF00);
				tx_rankingnum.setText(Integer.toString(superRichInfo.getOrder()));

				TextView tx_playername = (TextView)view.findViewById(R.id.tv_playername);
				tx_playername.setTextColor(0xFF60FF00);
				tx_playername.setText(superRichInfo.getName());
				
				TextView vip = (TextView)view.findViewById(R.id.tv_vip);
				vip.setText("VIP");
				if(superRichInfo.getIsVip())
					vip.setVisibility(View.VISIBLE);
				else
					vip.setVisibility(View.INVISIBLE);
				
				TextView text = (TextView)view.findViewById(R.id.tv_levelLabel);
				text.setTextColor(0xFF60FF00);
				
				TextView tx_level = (TextView)view.findViewById(R.id.tv_level);
				tx_level.setTextColor(0xFF60FF00);
				tx_level.setText(Integer.toString(superRichInfo.getLevel()));
				
				TextView tx_coppernum = (TextView)view.findViewById(R.id.tv_coppernum);
				tx_coppernum.setTextColor(0xFF60FF00);
				tx_coppernum.setText(Integer.toString(superRichInfo.getCopperMoney()));
			}
			// 别人的信息
			else
			{
				TextView tx_rankingnum = (TextView)view.findViewById(R.id.tv_rankingnum);
				tx_rankingnum.setTextColor(0xFFFFFFFF);
				// Other rows are white and show position+1, relying on the server returning the
				// top block already sorted by rank.
				tx_rankingnum.setText(Integer.toString(position+1));
				
				TextView tx_playername = (TextView)view.findViewById(R.id.tv_playername);
				tx_playername.setTextColor(0xFFFFFFFF);
				tx_playername.setText(superRichInfo.getName());
				
				TextView vip = (TextView)view.findViewById(R.id.tv_vip);
				vip.setText("VIP");
				if(superRichInfo.getIsVip())
					vip.setVisibility(View.VISIBLE);
				else
					vip.setVisibility(View.INVISIBLE);

				TextView text = (TextView)view.findViewById(R.id.tv_levelLabel);
				text.setTextColor(0xFFFFFFFF);
				
				TextView tx_level = (TextView)view.findViewById(R.id.tv_level);
				tx_level.setTextColor(0xFFFFFFFF);
				tx_level.setText(Integer.toString(superRichInfo.getLevel()));
				
				TextView tx_coppernum = (TextView)view.findViewById(R.id.tv_coppernum);
				tx_coppernum.setTextColor(0xFFFFFFFF);
				tx_coppernum.setText(Integer.toString(superRichInfo.getCopperMoney()));
			}

			
			
			return view;
		}
	}
}
