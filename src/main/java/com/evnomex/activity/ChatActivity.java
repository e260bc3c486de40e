/*
 * Presents three chat channels (direct, world and alliance), each as its own LinearLayout of
 * inflated chat items, with only the selected one attached to a single ScrollView. At creation the
 * layouts are filled from the GmCenter chat data packs. New lines then come from socket pushes
 * routed through socketHandleMsg, and outgoing lines are built in SendCotentClick and sent with
 * NetBusiness.chat. A "talktimer" task drives timerCall to limit how often the player can send.
 * The socket listener and timer are released on close, back or destroy, and onDestroy writes all
 * three packs to per-player files.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ChatDataPack;
import com.evnomex.gameview.GmButton;
import com.evnomex.gameview.GmTextView;
import com.evnomex.gameview.OnResultListener;
import com.evnomex.gameview.PlayerBaseInfoDlg;
import com.evnomex.gameview.PlayerSelectDlg;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmFilePath;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.tools.KeyWordsFilter;

import gameengine.GmEnter;
import gameengine.utils.GmTools;

import java.util.List;

/**
 * Implements ICommonTimerCall so the timer task can drive the send cooldown, and SocketMsgListener
 * so server replies and pushes reach socketHandleMsg.
 */
public class ChatActivity extends CommonActivity implements ICommonTimerCall ,SocketMsgListener{
	/**
	 * ARGB colours. The player's own lines use DIRECT_CHAT_COLOR for both name and text in every
	 * channel. Other senders' names use WORLD_CHAT_COLOR in the world and direct lists and
	 * ALLIANCE_CHAT_COLOR in the alliance list.
	 */
	public static final int DIRECT_CHAT_COLOR   = 0xFF60FF00;
	public static final int WORLD_CHAT_COLOR	= 0xFF00EAFF;
	public static final int ALLIANCE_CHAT_COLOR = 0xFFFFAE00;
	
	/**
	 * The GmIntent of this button holds the "playerid" and "playername" extras of the current
	 * direct-chat partner. SendCotentClick reads them, and it is visible only on the direct tab.
	 */
	private GmButton mBtnSelectPlayer;
	private Button   mBtnWorld;
	private Button   mBtnAlliance;
	private Button   mBtnDirect;
	private Button	 mBtnClear;
	private ScrollView mChatScrollView;
	
	/**
	 * Each channel layout is inflated once and kept for the life of the activity, so switching
	 * tabs keeps its items. Only one of them is a child of mChatScrollView at any time.
	 */
	private LinearLayout mLayWorld;
	private LinearLayout mLayAlliance;
	private LinearLayout mLayDirect;
	
	private EditText mEdtSender;
	private int   mCurChatType = 0;	//0 direct chat 1 world chat 2 alliance chat
	/**
	 * One listener is shared by every clickable sender name; it reads the ids and names stored in
	 * the clicked view's GmIntent.
	 */
	private ChatPlayerClick   mChatPlayerClick = new ChatPlayerClick();

	/**
	 * Both dialogs are created on first use and then reused with new data.
	 */
	private PlayerSelectDlg	mPlayerSelectDlg;
	private PlayerBaseInfoDlg mPlayerBaseInfoDlg;
	
	/**
	 * Posts of message code 13 to this handler end in scrollChatContent.
	 */
	private MsgHandle mHandle = new MsgHandle();
	
	private TaskManager task = GmCenter.instance().getTaskManager();
	/**
	 * mTalkSec starts at the limit so the first send is allowed at once. A send resets it to 0,
	 * and five timerCall increments are needed before the next send passes the check.
	 */
	private int TALK_INTERVAL_TIME = 5;	//单位秒
	private int mTalkSec = TALK_INTERVAL_TIME; 
	/**
	 * Set when a push arrives for a channel that is not on screen; changeChatBtn then gives that
	 * channel's button its "_light" drawable. Each flag is cleared when its tab button is pressed.
	 */
	private boolean isAllianceInfo = false;
	private boolean isDirectInfo   = false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the game has not started the activity finishes before any layout, listener or timer
		// is set up.
		if(!GmGlobal.isGameStart){
			finish();
		}
		else{
			setContentView(R.layout.layout_chat);

			// Optional extras from the caller preselect a direct-chat partner; a missing id reads
			// as 0, which means none.
			long selectID = this.getIntent().getLongExtra("playerid", 0);
			String selectName = this.getIntent().getStringExtra("playername");
		
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent temintent = new Intent();
					temintent.setClass(ChatActivity.this, HelpDocumentActivity.class);
					ChatActivity.this.startActivityForResult(temintent, 0);
				}
			});
			
			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The socket listener and the "talktimer" task are released here, on the
					// back key and in onDestroy.
					ChatActivity.this.setResult(0, null);
					// Unregistering here keeps pushes from reaching views of a finishing activity,
					// and the timer is cancelled by the same "talktimer" name used to add it.
					NetBusiness.RemoveSocketListener(ChatActivity.this);
					task.cancelTask("talktimer");
					ChatActivity.this.finish();
				}
			});
			
			// Entering the chat screen clears the global new-chat flag.
			Resource.NEWCHATINFO = false;
			Button btnSend = (Button) findViewById(R.id.btn_sendcontent);
			btnSend.setOnClickListener(new SendCotentClick());
			
			mBtnWorld = (Button) findViewById(R.id.btn_world);
			mBtnWorld.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					mCurChatType = 1;
					changeChatBtn(mCurChatType);
					changeChatView(mCurChatType);
				}
			});
			
			mBtnAlliance = (Button) findViewById(R.id.btn_alliance);
			mBtnAlliance.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The flag is cleared before the union check, so it is reset even when the
					// switch is refused because mUnionId is 0.
					isAllianceInfo = false;
					Player.GmPlayer player = GmCenter.instance().getPlayer();
					if(player.mUnionId!=0){
						mCurChatType = 2;
						changeChatBtn(mCurChatType);
						changeChatView(mCurChatType);
					}
				}
			});
			
			mBtnDirect = (Button) findViewById(R.id.btn_direct);
			mBtnDirect.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					isDirectInfo = false;
					mCurChatType = 0;
					changeChatBtn(mCurChatType);
					changeChatView(mCurChatType);
				}
			});
			
			mBtnSelectPlayer = (GmButton) findViewById(R.id.btn_selectplayer);
			mBtnSelectPlayer.setOnClickListener(new SelectPlayerClick());
		
			mChatScrollView = (ScrollView) findViewById(R.id.sv_chatcontent);	
			mEdtSender = (EditText) findViewById(R.id.edt_send);
		
			LayoutInflater laon = getLayoutInflater();
			// All three layouts must exist before initData runs, since the add methods append to
			// them. They are inflated without a parent so changeChatView can attach them later.
			mLayWorld = (LinearLayout) laon.inflate(R.layout.chat_linearlayout, null);
			mLayAlliance = (LinearLayout) laon.inflate(R.layout.chat_linearlayout, null);
			mLayDirect = (LinearLayout) laon.inflate(R.layout.chat_linearlayout, null);
	
			// With a valid preselected partner (for example id 42, name "Ann") the screen opens on
			// the direct tab and the select button shows "Ann". Without one it opens on the world
			// tab.
			if(selectID > 0 && selectName!=null && selectName.length()>0){
				mCurChatType = 0;
				Intent playerInfo = mBtnSelectPlayer.getGmIntent();
				mBtnSelectPlayer.setText(selectName);
				playerInfo.putExtra("playerid", selectID);
				playerInfo.putExtra("playername", selectName);
			}
			else{
				mCurChatType = 1;
			}
			
			mBtnClear = (Button) findViewById(R.id.btn_clearChatInfo);
			mBtnClear.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					showClearChatTip();
				}
			});
			
			// Fills all three layouts from the stored packs before the chosen one is attached and
			// highlighted.
			initData();	
		
			changeChatBtn(mCurChatType);
			changeChatView(mCurChatType);
			
			// Registration comes last because socketHandleMsg and timerCall touch the views and
			// counters set up above.
			NetBusiness.PutSokcetListener(this);
			CommonTimerTask timerTask = new CommonTimerTask(this);
			task.addTask("talktimer", timerTask, 1000, 1000);
		}
	}

	/**
	 * Replays every stored message of each pack, oldest index first, into its layout. The alliance
	 * pack is filled whether or not the player is in a union.
	 */
	protected void initData(){

		ChatDataPack alliancecDataPack   = GmCenter.instance().getAllianceChatDataPack();
		ChatDataPack directDataPack   = GmCenter.instance().getDirectChatDataPack();
		ChatDataPack worlDataPack     = GmCenter.instance().getWorldChatDataPack();

		for(int i=0; i<alliancecDataPack.getSize(); i++){
			ProtoPlayer.ChatData chatData = alliancecDataPack.get(i);
			addAllianceCotent(chatData);
		}
		
		for(int i=0; i<worlDataPack.getSize(); i++){
			ProtoPlayer.ChatData chatData = worlDataPack.get(i);				
			addWorldContent(chatData);	
		}
		
		for(int i=0; i<directDataPack.getSize(); i++){
			ProtoPlayer.ChatData chatData = directDataPack.get(i);			
			addDirectContent(chatData);
		}
	}
	
	/**
	 * Asks for confirmation, worded for the current channel, before wiping that channel's history.
	 */
	public void showClearChatTip(){
		AlertDialog.Builder clearChatTip = new AlertDialog.Builder(this);
        clearChatTip.setIcon(R.drawable.icon);
        clearChatTip.setTitle(R.string.tips);
        
        String strMessage;
        if (mCurChatType == 1) {
            strMessage = getString(R.string.isClearWorldChat);
        } else if (mCurChatType == 2) {
            strMessage = getString(R.string.isClearAllianceChat);        	
        } else {
            strMessage = getString(R.string.isClearPlayerChat);                     
        }
        clearChatTip.setMessage(strMessage);
        clearChatTip.setPositiveButton(R.string.ok, 
     		   new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   ChatDataPack chatDataPack;
	            	   // The pack is chosen from mCurChatType at the moment OK is pressed.
	            	   if (mCurChatType == 1) {
	            		   chatDataPack= GmCenter.instance().getWorldChatDataPack();
					} else if(mCurChatType == 2){
		            	   chatDataPack= GmCenter.instance().getAllianceChatDataPack();              
					} else{
		            	   chatDataPack= GmCenter.instance().getDirectChatDataPack();              
					}
	            	   
	            	   // removeAll empties the shared GmCenter pack, so the cleared history is
	            	   // also what onDestroy later writes to file. refreshChatWindow then rebuilds
	            	   // the visible layout from the now empty pack.
	            	   chatDataPack.removeAll();
	            	   refreshChatWindow();
	               }
        });
        clearChatTip.setNegativeButton(R.string.cancel, 
       		   new DialogInterface.OnClickListener() {
      	               public void onClick(DialogInterface dialog, int which) {
      	               }
       	});
		clearChatTip.show();				
	}
	
	/**
	 * Rebuilds only the current channel's layout: it drops every item view and re-adds one per
	 * pack entry, so the first re-added item again hides its separator line. The other two layouts
	 * are left as they are.
	 */
	protected void refreshChatWindow(){
		if (mCurChatType == 1) {
			ChatDataPack chatDataPack = GmCenter.instance().getWorldChatDataPack();
			mLayWorld.removeAllViews();
			
			for(int i=0; i<chatDataPack.getSize(); i++){
				ProtoPlayer.ChatData chatData = chatDataPack.get(i);				
				addWorldContent(chatData);
			}
			
		} else if(mCurChatType == 2){
            ChatDataPack chatDataPack = GmCenter.instance().getAllianceChatDataPack();              
            mLayAlliance.removeAllViews();
			for(int i=0; i<chatDataPack.getSize(); i++){
				ProtoPlayer.ChatData chatData = chatDataPack.get(i);				
				addAllianceCotent(chatData);
			}			
		} else{
			ChatDataPack chatDataPack = GmCenter.instance().getDirectChatDataPack();              
			mLayDirect.removeAllViews();

			for(int i=0; i<chatDataPack.getSize(); i++){
				ProtoPlayer.ChatData chatData = chatDataPack.get(i);				
				addDirectContent(chatData);
			}
		}
	}
	
	/**
	 * The chosen channel's button gets its "_f" drawable. Each other button gets "_light" when its
	 * pending flag is set and "_nf" otherwise; world has no flag, so it is always "_nf" when not
	 * selected. A type outside 0 to 2 changes nothing.
	 */
	protected void changeChatBtn(int chattype){
		if(2==chattype){
			mBtnAlliance.setBackgroundResource(R.drawable.chat_alliance_f);
			mBtnWorld.setBackgroundResource(R.drawable.chat_world_nf);

			if(isDirectInfo){
				mBtnDirect.setBackgroundResource(R.drawable.chat_personal_light);
			}
			else{
				mBtnDirect.setBackgroundResource(R.drawable.chat_personal_nf);
			}
			
			// The partner selector matters only for direct chat, so it is hidden on the other
			// tabs.
			mBtnSelectPlayer.setVisibility(View.INVISIBLE);
		}
		else if(chattype == 0){
			mBtnDirect.setBackgroundResource(R.drawable.chat_personal_f);
			mBtnWorld.setBackgroundResource(R.drawable.chat_world_nf);
			if(isAllianceInfo){
				mBtnAlliance.setBackgroundResource(R.drawable.chat_alliance_light);
			}
			else{
				mBtnAlliance.setBackgroundResource(R.drawable.chat_alliance_nf);
			}
			
			mBtnSelectPlayer.setVisibility(View.VISIBLE);
		}
		else if(1==chattype){
			mBtnWorld.setBackgroundResource(R.drawable.chat_world_f);
			
			if(isAllianceInfo){
				mBtnAlliance.setBackgroundResource(R.drawable.chat_alliance_light);
			}
			else{
				mBtnAlliance.setBackgroundResource(R.drawable.chat_alliance_nf);
			}
			if(isDirectInfo){
				mBtnDirect.setBackgroundResource(R.drawable.chat_personal_light);
			}
			else{
				mBtnDirect.setBackgroundResource(R.drawable.chat_personal_nf);
			}
			
			mBtnSelectPlayer.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A ScrollView holds a single child, so the previous layout is removed before the chosen one
	 * is attached. For a type outside 0 to 2 the view is left empty. The scroll to the bottom is
	 * delayed 1000 ms so it runs after the newly attached layout has been measured.
	 */
	protected void changeChatView(int chattype){
		mCurChatType = chattype;
		mChatScrollView.removeAllViews();
		
		if(2==chattype){
			mChatScrollView.addView(mLayAlliance);
			postDelayMsg(1000);
		}
		else if(chattype==0){
			mChatScrollView.addView(mLayDirect);
			postDelayMsg(1000);
		}
		else if(1==chattype){
			mChatScrollView.addView(mLayWorld);
			postDelayMsg(1000);
		}
	}
	
	/**
	 * Builds one world item: time formatted as "yyyy-MM-dd HH:mm:ss", the message, and a sender
	 * view whose GmIntent carries from and to ids and names for ChatPlayerClick. A sender id of 0
	 * gets plain text with no underline or click handler.
	 */
	protected void addWorldContent(ProtoPlayer.ChatData chatdata){
		if(chatdata==null){
			return;
		}
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		View chatitemView = getLayoutInflater().inflate(R.layout.chat_item, null);
		
		TextView txt_chattime = (TextView) chatitemView.findViewById(R.id.tv_chattime);
		String time = GmTools.date2String(chatdata.getTime(), "yyyy-MM-dd HH:mm:ss");
		txt_chattime.setText(time);
		
		TextView txt_chatcontent = (TextView) chatitemView.findViewById(R.id.tv_chatcontent);
		txt_chatcontent.setText(chatdata.getMsg());
		
		GmTextView txt_sender = (GmTextView) chatitemView.findViewById(R.id.gtv_player);	
		Intent playerinfo = txt_sender.getGmIntent();
		playerinfo.putExtra("fromid", chatdata.getFrom());
		playerinfo.putExtra("fromname", chatdata.getFromName());
		playerinfo.putExtra("toid", chatdata.getTo());
		playerinfo.putExtra("toname", chatdata.getToName());
	
		if(chatdata.getFrom()!=0){
			txt_sender.setText(chatdata.getFromName());
			txt_sender.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			txt_sender.setOnClickListener(mChatPlayerClick);
		}
		else{
			txt_sender.setText(chatdata.getFromName());
		}
		
		if(chatdata.getFrom()==player.mPlayerId){
			txt_sender.setTextColor(DIRECT_CHAT_COLOR);
			txt_chatcontent.setTextColor(DIRECT_CHAT_COLOR);
		}
		else{
			txt_sender.setTextColor(WORLD_CHAT_COLOR);
		}
			
		// The first item in a list hides its separator image so no line appears above the top
		// entry.
		int num = mLayWorld.getChildCount();
		if(num<=0){
			ImageView imageview = (ImageView) chatitemView.findViewById(R.id.iv_line);
			imageview.setVisibility(View.INVISIBLE);
		}
		
		mLayWorld.addView(chatitemView);
	}
	
	/**
	 * Like addWorldContent, but the sender is always clickable. For the player's own lines the
	 * label becomes the chatsendto string followed by the recipient's name, so a line sent to
	 * "Bob" shows that prefix plus "Bob" instead of the player's own name.
	 */
	protected void addDirectContent(ProtoPlayer.ChatData chatdata){
		if(chatdata==null){
			return;
		}
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		View chatitemView = getLayoutInflater().inflate(R.layout.chat_item, null);
		
		TextView txt_chattime = (TextView) chatitemView.findViewById(R.id.tv_chattime);
		String time = GmTools.date2String(chatdata.getTime(), "yyyy-MM-dd HH:mm:ss");
		txt_chattime.setText(time);
		
		TextView txt_chatcontent = (TextView) chatitemView.findViewById(R.id.tv_chatcontent);
		txt_chatcontent.setText(chatdata.getMsg());
		
		GmTextView txt_sender = (GmTextView) chatitemView.findViewById(R.id.gtv_player);	
		Intent playerinfo = txt_sender.getGmIntent();
		playerinfo.putExtra("fromid", chatdata.getFrom());
		playerinfo.putExtra("fromname", chatdata.getFromName());
		playerinfo.putExtra("toid", chatdata.getTo());
		playerinfo.putExtra("toname", chatdata.getToName());
	
		txt_sender.setText(chatdata.getFromName());
		txt_sender.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_sender.setOnClickListener(mChatPlayerClick);
		if(chatdata.getFrom()==player.mPlayerId){
			txt_sender.setTextColor(DIRECT_CHAT_COLOR);
			txt_chatcontent.setTextColor(DIRECT_CHAT_COLOR);
			String sendto = getString(R.string.chatsendto);
			sendto+=chatdata.getToName();
			txt_sender.setText(sendto);
			txt_sender.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		else{
			txt_sender.setTextColor(WORLD_CHAT_COLOR);
		}
			
		int num = mLayDirect.getChildCount();
		if(num<=0){
			ImageView imageview = (ImageView) chatitemView.findViewById(R.id.iv_line);
			imageview.setVisibility(View.INVISIBLE);
		}
		
		mLayDirect.addView(chatitemView);
	}
	
	/**
	 * Same as addWorldContent except that the sender is always clickable and other players' names
	 * use ALLIANCE_CHAT_COLOR.
	 */
	protected void addAllianceCotent(ProtoPlayer.ChatData chatdata){
		if(chatdata==null){
			return;
		}
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		View chatitemView = getLayoutInflater().inflate(R.layout.chat_item, null);
		
		TextView txt_chattime = (TextView) chatitemView.findViewById(R.id.tv_chattime);
		String time = GmTools.date2String(chatdata.getTime(), "yyyy-MM-dd HH:mm:ss");
		txt_chattime.setText(time);
		
		TextView txt_chatcontent = (TextView) chatitemView.findViewById(R.id.tv_chatcontent);
		txt_chatcontent.setText(chatdata.getMsg());
		
		GmTextView txt_sender = (GmTextView) chatitemView.findViewById(R.id.gtv_player);	
		Intent playerinfo = txt_sender.getGmIntent();
		playerinfo.putExtra("fromid", chatdata.getFrom());
		playerinfo.putExtra("fromname", chatdata.getFromName());
		playerinfo.putExtra("toid", chatdata.getTo());
		playerinfo.putExtra("toname", chatdata.getToName());
	
		txt_sender.setText(chatdata.getFromName());
		txt_sender.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txt_sender.setOnClickListener(mChatPlayerClick);
		if(chatdata.getFrom()==player.mPlayerId){
			txt_sender.setTextColor(DIRECT_CHAT_COLOR);
			txt_chatcontent.setTextColor(DIRECT_CHAT_COLOR);
		}
		else{
			txt_sender.setTextColor(ALLIANCE_CHAT_COLOR);
		}
			
		int num = mLayAlliance.getChildCount();
		if(num<=0){
			ImageView imageview = (ImageView) chatitemView.findViewById(R.id.iv_line);
			imageview.setVisibility(View.INVISIBLE);
		}
		
		mLayAlliance.addView(chatitemView);
	}
	
	/**
	 * Scrolls the current list to its bottom. off is content height minus viewport height and is
	 * positive only when the content overflows. scrollHeight is the distance still hidden below
	 * the viewport. Example: content 1500, viewport 600, scrollY 400 gives off 900 and
	 * scrollHeight 500, and scrollBy(0, 500) reaches scrollY 900. At scrollY 900 scrollHeight is 0
	 * and nothing moves.
	 */
	protected void scrollChatContent(){

		if(2==mCurChatType){
			int off = mLayAlliance.getMeasuredHeight() - mChatScrollView.getHeight();
			int scrollHeight = mLayAlliance.getMeasuredHeight() - mChatScrollView.getScrollY()- mChatScrollView.getHeight();
			if(off>0 && scrollHeight>0){
				mChatScrollView.scrollBy(0, scrollHeight);
			}
		}
		else if(mCurChatType==0){
			int off = mLayDirect.getMeasuredHeight() - mChatScrollView.getHeight();
			int scrollHeight = mLayDirect.getMeasuredHeight() - mChatScrollView.getScrollY()- mChatScrollView.getHeight();
			if(off>0 && scrollHeight>0){
				mChatScrollView.scrollBy(0, scrollHeight);
			}
		}
		else if(mCurChatType==1){
			int off = mLayWorld.getMeasuredHeight() - mChatScrollView.getHeight();
			int scrollHeight = mLayWorld.getMeasuredHeight() - mChatScrollView.getScrollY()- mChatScrollView.getHeight();
			if(off>0 && scrollHeight>0){
				mChatScrollView.scrollBy(0, scrollHeight);
			}
		}
	
	}

	/**
	 * The first call creates the dialog with argument 3 and attaches the result listener; only
	 * later calls invoke showMyDlg explicitly.
	 */
	protected void showPlayerSelectDlg(){
		if(mPlayerSelectDlg==null){
			mPlayerSelectDlg = PlayerSelectDlg.createMyDialog(this, 3);
			mPlayerSelectDlg.setSelectListener(new DlgSelectPlayerResult());
		}
		else{
			mPlayerSelectDlg.showMyDlg();
		}
	}
	
	/**
	 * isNetGet is true when only an id and name from a chat line are known, and false when a full
	 * friend entry from the local friends list is passed. The reused dialog gets the new player
	 * through updateData before it is shown.
	 */
	protected void showPlayerBaseInfoDlg(Player.GmFriend player, boolean isNetGet){
		if(mPlayerBaseInfoDlg==null){
			mPlayerBaseInfoDlg = PlayerBaseInfoDlg.createMyDialog(this, player, isNetGet);
			mPlayerBaseInfoDlg.setChatClickListener(new DlgChatResult());
			mPlayerBaseInfoDlg.setMailClickListener(new DlgMailResult());
			mPlayerBaseInfoDlg.setAddOrDelListener(new DlgAddOrDelResult());
		}
		else{
			mPlayerBaseInfoDlg.updateData(player, isNetGet);
			mPlayerBaseInfoDlg.showMyDlg();
		}
	}
	
	/**
	 * Besides releasing the listener and timer, saves each channel pack to a path keyed by the
	 * player's id so history survives the activity. Any pushed lines or clears made in this
	 * session are included only as far as they changed the packs.
	 */
	protected void onDestroy(){
		super.onDestroy();
		NetBusiness.RemoveSocketListener(this);
		task.cancelTask("talktimer");
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		ChatDataPack alliancecDataPack   = GmCenter.instance().getAllianceChatDataPack();
		ChatDataPack directDataPack   = GmCenter.instance().getDirectChatDataPack();
		ChatDataPack worlDataPack     = GmCenter.instance().getWorldChatDataPack();
		
		String alliancepath = GmFilePath.getAllianceChatPath(player.mPlayerId);
		String worldpath = GmFilePath.getWorldChatPath(player.mPlayerId);
		String directpath = GmFilePath.getDirectChatPath(player.mPlayerId);
		alliancecDataPack.writeFile(alliancepath);
		directDataPack.writeFile(directpath);
		worlDataPack.writeFile(worldpath);
	}
	
	/**
	 * Results from the help and mail screens are not acted on; every resultCode falls into the
	 * empty default.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {				

		switch(resultCode) {
			default:
				break;
		}

	}
	
	/**
	 * The back key gets the same cleanup as the close button, then the superclass handles the key,
	 * which normally finishes the activity.
	 */
	public boolean onKeyDown(int keyCoder, KeyEvent event){
		if (keyCoder == KeyEvent.KEYCODE_BACK ) {
			setResult(0,null);
			NetBusiness.RemoveSocketListener(this);
			task.cancelTask("talktimer");
		} 
		return super.onKeyDown(keyCoder, event);
	}

	/**
	 * Created as a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, and the scroll runs there. Any other code is ignored.
	 */
	public class MsgHandle extends Handler{
		public void handleMessage(Message msg){
			if(13==msg.what){
				scrollChatContent();
			}
		}
	}
	
	public class SelectPlayerClick implements View.OnClickListener{
		public void onClick(View v) {
			showPlayerSelectDlg();
		}
	}
	
	/**
	 * Chosen from the player info dialog's chat action: it switches to the direct tab and makes
	 * the dialog's player the current partner.
	 */
	public class DlgChatResult implements OnResultListener{

		public void result(int request, Intent data) {
			GmButton btnplayer = mBtnSelectPlayer;
			Intent playerInfo = btnplayer.getGmIntent();
			mCurChatType = 0;
			changeChatBtn(mCurChatType);
			changeChatView(mCurChatType);
			
			btnplayer.setText(data.getStringExtra("playername"));
			playerInfo.putExtra("playerid", data.getLongExtra("playerid", 0));
			playerInfo.putExtra("playername", data.getStringExtra("playername"));
		}
	}
	
	/**
	 * Opens the mail reply screen with mailtype 5 and the dialog player's id and name in a Bundle.
	 */
	public class DlgMailResult implements OnResultListener{

		public void result(int request, Intent data) {
			Intent temintent = new Intent();
			temintent.setClass(ChatActivity.this, MailreplyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("mailtype", 5);
			bundle.putLong("id", data.getLongExtra("playerid", 0));
			bundle.putString("name", data.getStringExtra("playername"));
	
			temintent.putExtras(bundle);
			
			ChatActivity.this.startActivityForResult(temintent, 0);
		}
	}
	
	/**
	 * A null result means the selection was cancelled, and the current partner stays unchanged.
	 */
	public class DlgSelectPlayerResult implements OnResultListener{
		public void result(int request, Intent data) {
			if(data != null){
				GmButton btnplayer = mBtnSelectPlayer;
			
				Intent playerInfo = btnplayer.getGmIntent();
				btnplayer.setText(data.getStringExtra("playername"));
				playerInfo.putExtra("playerid", data.getLongExtra("playerid", 0));
				playerInfo.putExtra("playername", data.getStringExtra("playername"));
			}
		}
	}

	/**
	 * On the direct tab a click makes the other party of that line the partner. If the clicked
	 * sender is not the player, the partner is that sender; otherwise it is the recipient. For
	 * example, the player (id 10) clicking their own line to Bob (id 20) selects id 20, "Bob", and
	 * the info dialog then fetches Bob's data. On other tabs the player's own name does nothing.
	 * Other senders are shown from the friends list when present and fetched otherwise.
	 */
	public class ChatPlayerClick implements View.OnClickListener{
		public void onClick(View v) {
			GmTextView view =  (GmTextView) v;
			Intent fromGift = view.getGmIntent();
			Player.GmPlayer player = GmCenter.instance().getPlayer();
			
			long fromid = fromGift.getLongExtra("fromid", 0);
			Intent playerInfo = mBtnSelectPlayer.getGmIntent();
			if(mCurChatType==0){
				if(fromid!=player.mPlayerId){
					mBtnSelectPlayer.setText(fromGift.getStringExtra("fromname"));
					playerInfo.putExtra("playerid", fromid);
					playerInfo.putExtra("playername", fromGift.getStringExtra("fromname"));
				}
				else{
					mBtnSelectPlayer.setText(fromGift.getStringExtra("toname"));
					playerInfo.putExtra("playerid", fromGift.getLongExtra("toid", 0));
					playerInfo.putExtra("playername", fromGift.getStringExtra("toname"));
				}

				Player.GmFriend friend = new Player.GmFriend();		
				friend.mId = playerInfo.getLongExtra("playerid", 0);
				friend.mName = playerInfo.getStringExtra("playername");
		
				showPlayerBaseInfoDlg(friend, true);
			}
			else{
				if(fromid!=player.mPlayerId){
					
					Player.GmFriendsList friendslist = GmCenter.instance().getFriendsList();
					Player.GmFriend mfriend = friendslist.getFriendById(fromid);
					if(mfriend!=null){
						showPlayerBaseInfoDlg(mfriend, false);
					}
					else{
						Player.GmFriend friend = new Player.GmFriend();		
						friend.mId = fromid;
						friend.mName = fromGift.getStringExtra("fromname");
						showPlayerBaseInfoDlg(friend, true);
					}
				}
			}
		}
	}
	
	/**
	 * Request 7 sends MAKE_FRIEND with the friend's id and name, and any other request sends
	 * DISSOLVE_FRIENDSHIP with the id only. In both cases the Instruction's id is set to the same
	 * friend id.
	 */
	public class DlgAddOrDelResult implements OnResultListener {
		public void result(int request, Intent data) {
			long id = data.getLongExtra("playerid", 0);
			String name = data.getStringExtra("playername");
			
			if (7 == request) {
				ProtoPlayer.MakeFriend.Builder  makeFriend = ProtoPlayer.MakeFriend.newBuilder();
				ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				cmd.setCmd(ProtoBasis.eCommand.MAKE_FRIEND);
				cmd.setId(id);
				makeFriend.setCmd(cmd);
				makeFriend.addFriendId(id);
				makeFriend.addFriendName(name);
				NetBusiness.makeFriend(makeFriend.build());
			}
			else {
				ProtoPlayer.DissolveFriendship.Builder deleteFriend = ProtoPlayer.DissolveFriendship.newBuilder();
				ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				cmd.setCmd(ProtoBasis.eCommand.DISSOLVE_FRIENDSHIP);
				cmd.setId(id);
				deleteFriend.setCmd(cmd);
				deleteFriend.addFriendId(id);

				NetBusiness.dissolveFriendship(deleteFriend.build());
			}
		}

	}
	
	/**
	 * Sends the edit box text to the current channel and echoes it locally at once; the box is
	 * cleared only when the server answers in onChatResp.
	 */
	public class SendCotentClick implements View.OnClickListener{
		public void onClick(View v) {

			Player.GmPlayer player = GmCenter.instance().getPlayer();

			String content = mEdtSender.getText().toString().trim();
			content = KeyWordsFilter.instance().keyWordsFiltering(content);
		
			// Text that is empty after trimming and keyword filtering is dropped silently, before
			// the cooldown check, so no toast is shown.
			if(content.length()<1){
				return;
			}
			
			if(mTalkSec<TALK_INTERVAL_TIME){
				Toast toast = Toast.makeText(ChatActivity.this, getString(R.string.talkIntervalTips), Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			
			ProtoPlayer.ChatData.Builder builder = ProtoPlayer.ChatData.newBuilder();
		
			builder.setFrom(player.mPlayerId);
			builder.setFromName(player.mPlayerName);
			builder.setMsg(content);
			builder.setTime(System.currentTimeMillis());
		
			//view new chat content
			ProtoPlayer.ChatData chatdata = builder.build();

			if(2==mCurChatType){
				builder.setObject(ProtoBasis.eChatObject.CHT_ALLIANCE);
				addAllianceCotent(chatdata);
				ChatDataPack allianceChatDataPack = GmCenter.instance().getAllianceChatDataPack();

				allianceChatDataPack.add(chatdata);
	
				// When GmEnter.app is set, a copy with the channel object is also handed to
				// MainActivity through postMessage.
				MainActivity mainactivity = (MainActivity) GmEnter.app;
				if(mainactivity!=null){
					mainactivity.postMessage(8, 173, 0, builder.build(), null);
				}
			}
			else if(1==mCurChatType){
				builder.setObject(ProtoBasis.eChatObject.CHT_WORLD);
				addWorldContent(chatdata);
				ChatDataPack worldchatDataPack = GmCenter.instance().getWorldChatDataPack();
				worldchatDataPack.add(chatdata);

				MainActivity mainactivity = (MainActivity) GmEnter.app;
				if(mainactivity!=null){
					mainactivity.postMessage(8, 173, 0, builder.build(), null);
				}
			}
			else if(mCurChatType==0){
				builder.setObject(ProtoBasis.eChatObject.CHT_PLAYER);
	
				Intent playerInfo = mBtnSelectPlayer.getGmIntent();
				// A direct message needs a partner id above 0. Without one a toast appears and the
				// method returns before the cooldown is reset.
				if(playerInfo.getLongExtra("playerid", 0)>0){
					builder.setTo(playerInfo.getLongExtra("playerid",0));
					builder.setToName(playerInfo.getStringExtra("playername"));
					addDirectContent(builder.build());
					ChatDataPack directChatDataPack = GmCenter.instance().getDirectChatDataPack();
					directChatDataPack.add(builder.build());
					builder.setObject(ProtoBasis.eChatObject.CHT_PLAYER);
				
					MainActivity mainactivity = (MainActivity) GmEnter.app;
					if(mainactivity!=null){
						mainactivity.postMessage(8, 173, 0, builder.build(), null);
					}
				}
				else{
					Toast toast = Toast.makeText(ChatActivity.this, getString(R.string.plsSelectPerson), Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
			}
		
			// Starts the cooldown and schedules a scroll so the echoed line comes into view once
			// it has been laid out.
			mTalkSec = 0;
			postDelayMsg(1000);
			
			ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
			cmd.setCmd(ProtoBasis.eCommand.CHAT);
			builder.setCmd(cmd);
			
			// The final build carries the from fields, message, time, channel object, the CHAT
			// command and, for direct chat, the recipient.
			NetBusiness.chat(builder.build());
		}
	}
	/**
	 * Each call queues its own pooled message, so several pending scrolls can overlap. This is
	 * harmless because each scroll only moves by the distance still hidden.
	 */
	public void postDelayMsg(long delaytime){
		Message msg = Message.obtain();
		msg.what = 13;
		mHandle.sendMessageDelayed(msg, delaytime);	
	}

	/**
	 * Handles only message type 61442 and picks the handler by arg1 (805 chat push, 12 chat
	 * answer, 54 add friend, 55 delete friend), with arg2 passed as the error code. Anything else
	 * returns false.
	 */
	public boolean socketHandleMsg(Message msg) {
		boolean result = false;
	
		switch(msg.what) {
			case 61442 :
			if(805 == msg.arg1){	
			
				result = onChatPushed((ProtoPlayer.ChatData)msg.obj, msg.arg2);
			}
			else if(12 == msg.arg1){		
				result = onChatResp((ProtoBasis.CommonAnswer)msg.obj, msg.arg2);
			}
			else if(54 == msg.arg1){			
				result = onAddFriendResp((ProtoBasis.CommonAnswer)msg.obj, msg.arg2);
			}
			else if(55 == msg.arg1){				
				result = onDeleteFriendResp((ProtoPlayer.DissolveFriendship) msg.obj, msg.arg2);
			}
			break;
		}
		return result;
	}
	
	/**
	 * Accepts the add-friend answer without changing any local state.
	 */
	protected boolean onAddFriendResp(ProtoBasis.CommonAnswer retcmd, int errorcode){
		
		return true;
	}
	
	/**
	 * On success with a non-null answer, removes each returned id from the GmCenter friends list.
	 * Both paths return false.
	 */
	protected boolean onDeleteFriendResp(ProtoPlayer.DissolveFriendship retcmd, int errorcode){	

		if(retcmd!=null && errorcode==0){
			
			List<Long> deleteFriendIdList = retcmd.getFriendIdList();
		
			for(int i=0;i<deleteFriendIdList.size();i++){
				long friendID = deleteFriendIdList.get(i);
			
				Player.GmFriendsList gmFriendsList = GmCenter.instance().getFriendsList();
				gmFriendsList.deleteFriend(friendID);
			}
		}
		else{
			return false;
		}
		return false;
	}
	
	/**
	 * On a successful answer clears the edit box and restarts the cooldown from 0, so the interval
	 * counts from the server's answer rather than the click. Returns true whether or not the
	 * answer succeeded.
	 */
	protected boolean onChatResp(ProtoBasis.CommonAnswer retcmd, int errorcode){	
		if(retcmd!=null && errorcode==0){
			mEdtSender.setText("");
			mTalkSec = 0;
		}
		return true;
	}
	
	/**
	 * The distance from the bottom is measured before the new item is added. If it is 0 or less
	 * (the reader is at the bottom, or the list fits), a scroll is scheduled so the view follows
	 * new lines; a reader who scrolled up is left in place. Example: height 1200, scrollY 600,
	 * viewport 600 gives 0 and a scroll is scheduled. A push with an unmatched object keeps
	 * scrollHeight at 0 and also schedules one.
	 */
	protected boolean onChatPushed(ProtoPlayer.ChatData chatdata, int errorcode){	
	
		if(chatdata!=null && errorcode==0){
			int scrollHeight = 0;
			if(chatdata.getObject()==ProtoBasis.eChatObject.CHT_ALLIANCE){		
				scrollHeight  = mLayAlliance.getMeasuredHeight()-mChatScrollView.getScrollY()- mChatScrollView.getHeight();
				Log.e("ChatDebug", "scrollHeight is "+ scrollHeight);
				addAllianceCotent(chatdata);
				// Alliance and direct pushes for a hidden tab mark that tab so its button lights
				// up; world pushes never set a flag.
				if(mCurChatType!=2){
					isAllianceInfo = true;
					changeChatBtn(mCurChatType);
				}
			}
			else if(chatdata.getObject()==ProtoBasis.eChatObject.CHT_PLAYER){
				scrollHeight  = mLayDirect.getMeasuredHeight()-mChatScrollView.getScrollY()- mChatScrollView.getHeight();
				Log.e("ChatDebug", "scrollHeight is "+ scrollHeight);
				addDirectContent(chatdata);
				Resource.NEWCHATINFO = false;
				if(mCurChatType!=0){
					isDirectInfo = true;
					changeChatBtn(mCurChatType);
				}
			}
			else if(chatdata.getObject()==ProtoBasis.eChatObject.CHT_WORLD){
				scrollHeight  = mLayWorld.getMeasuredHeight()-mChatScrollView.getScrollY()- mChatScrollView.getHeight();
				Log.e("ChatDebug", "scrollHeight is "+ scrollHeight);
				addWorldContent(chatdata);		
			}
			if(scrollHeight<=0){
				postDelayMsg(1000);
			}
		}
		return true;
	}

	/**
	 * Counts whole timer ticks since the last send and stops at TALK_INTERVAL_TIME, so the value
	 * never exceeds the limit however long the screen stays open.
	 */
	public void timerCall() {	
		if(mTalkSec < TALK_INTERVAL_TIME){
			mTalkSec++;
		}
	}
}
