/*
 * Shows a card for one player with their portrait, name, level, alliance, holdings, VIP badge and
 * peerage, plus buttons to add or delete them as a contact, chat, mail, copy the name and toggle
 * them on the blacklist. createMyDialog builds and shows it, and onCreate wires the buttons,
 * registers the dialog as a socket listener and calls updateData. When isNetGet is true,
 * updateData asks the server through NetBusiness.getAnyoneActor. The reply reaches
 * socketHandleMsg, and onAnyoneActorResp loads it into mGmFriend and calls updateData again with
 * isNetGet false. dismiss unregisters the listener, and the add, chat and mail results go to
 * caller callbacks as Intents holding playerid and playername.
 */
package com.evnomex.gameview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.BlacklistDataPack;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.GameText;
import com.evnomex.gameres.resconfig.PlayerLevelVsTownNum;
import com.evnomex.model.GmBlacklist;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmFilePath;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoPlayer;

public class PlayerBaseInfoDlg extends Dialog implements SocketMsgListener {

	/**
	 * The dialog's own player record. The constructor loads the caller's friend into it with
	 * setFriend and a server reply overwrites it, so the button handlers read the id and name from
	 * here.
	 */
	private Player.GmFriend mGmFriend = new Player.GmFriend();
	private Button mBtnAddOrDel = null;
	private Button mBtnChat = null;
	private Button mBtnMail = null;
	private Button mBtnCopy = null;
	private OnResultListener mChatResultListener;
	private OnResultListener mAddResultListener;
	private OnResultListener mMailResultListener;
	/**
	 * When true, updateData fetches the player from the server instead of drawing the fields
	 * passed in.
	 */
	private boolean mIsNetGet = false;
	/**
	 * Request code handed to mAddResultListener. updateData sets 7 when the player is not in the
	 * friends list (the button shows add) and 8 when they already are (the button shows delete).
	 */
	private int mAddRequestCode = 7;
	
	private Context mContext;
	private Button mBtnSetBlack;
		
	private PlayerBaseInfoDlg(Context context, int theme,Player.GmFriend friend,boolean isNetGet ) {
		super(context, theme);
		mGmFriend.setFriend( friend );
		mIsNetGet = isNetGet;
		mContext = context;
	}

	private PlayerBaseInfoDlg(Context context,Player.GmFriend friend,boolean isNetGet) {
		super(context);
		mGmFriend.setFriend( friend );
		mIsNetGet = isNetGet;
		mContext = context;
	}

	/**
	 * The only public way to build the dialog. show runs onCreate before this returns, and the
	 * click handlers read the listener fields at click time, so callbacks set on the returned
	 * dialog still apply.
	 */
	public static PlayerBaseInfoDlg createMyDialog(Context context, Player.GmFriend friend,boolean isNetGet) {
		PlayerBaseInfoDlg dialog = new PlayerBaseInfoDlg(context, R.style.comdialog,friend,isNetGet);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Shows a dismissed dialog again and leaves a visible one untouched.
	 */
	public void showMyDlg()
	{
		if( false == isShowing() )
		{
			show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.seekfriend);

		// 显示人物图像
		ImageView friendIcon = (ImageView) this.findViewById(R.id.friendImgicon);
		// Role ids 1 to 4 each pick a hero portrait; any other id leaves the background the layout
		// set.
		int roleID = mGmFriend.mRoleId;
		switch (roleID) {
		case 1:
			friendIcon.setBackgroundResource(R.drawable.hero_power);
			break;
		case 2:
			friendIcon.setBackgroundResource(R.drawable.hero_yyah);
			break;
		case 3:
			friendIcon.setBackgroundResource(R.drawable.hero_wisdom);
			break;
		case 4:
			friendIcon.setBackgroundResource(R.drawable.hero_purity);
			break;
		}
		
		mBtnAddOrDel = (Button)findViewById(R.id.btn_addFriend);
		mBtnAddOrDel.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each action button dismisses first, which also unregisters the socket listener,
				// then hands the player id and name to its callback. Without a callback the click
				// only closes the dialog.
				dismiss();
				if( mAddResultListener != null )
				{
					Intent intent = new Intent();
					intent.putExtra("playerid", mGmFriend.mId);
					intent.putExtra("playername",mGmFriend.mName);
					// The request code tells the receiver whether to add (7) or delete (8), as
					// chosen by updateData.
					mAddResultListener.result( mAddRequestCode ,intent );
				}
			}
		} );
		
		mBtnChat = (Button)findViewById(R.id.btn_chat);
		mBtnChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if( mChatResultListener != null )
				{
					Intent intent = new Intent();
					intent.putExtra("playerid", mGmFriend.mId);
					intent.putExtra("playername",mGmFriend.mName);
					mChatResultListener.result( 0 ,intent );
				}		
			}
		});
		
		mBtnMail = (Button)findViewById(R.id.btn_writeMail);
		mBtnMail.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if( mMailResultListener != null )
				{
					Intent intent = new Intent();
					intent.putExtra("playerid", mGmFriend.mId);
					intent.putExtra("playername",mGmFriend.mName);
					mMailResultListener.result( 0 ,intent );
				}		
			}
		} );
		
		Button btnClose = (Button)findViewById(R.id.btn_closeDialog);
		btnClose.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		} );
		
		mBtnCopy = (Button)findViewById(R.id.btn_copy);
		mBtnCopy.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				Log.e("PlayerBaseInfoDlg","copy player name");
				// The android.text ClipboardManager's setText puts the plain player name on the
				// clipboard.
				ClipboardManager cb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
				cb.setText(mGmFriend.mName);
				Toast.makeText(mContext, mContext.getString(R.string.playerNameCopyToClipboard), Toast.LENGTH_SHORT).show();
			}
		});
		
		mBtnSetBlack = (Button)findViewById(R.id.btn_setBlack);
		// Initial state of the blacklist button. updateData repeats this check and replaces the
		// text and handler, so both places must stay in step.
		BlacklistDataPack blacklistDataPack = GmCenter.instance().getBlacklistDataPack();
		if ( blacklistDataPack.find(mGmFriend.mId) )
		{
			mBtnSetBlack.setText(R.string.blacklistRemove);
			mBtnSetBlack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BlacklistDataPack blacklistDataPack = GmCenter.instance().getBlacklistDataPack();
					// Removal happens without confirmation, and the whole pack is rewritten to the
					// blacklist file of the logged-in player.
					blacklistDataPack.remove(mGmFriend.mId);
					String filePath = GmFilePath.getBlacklistPath(GmCenter.instance().getPlayer().mPlayerId);
					blacklistDataPack.writeFile(filePath);
					dismiss();
				}
				
			});
		}
		else
		{
			mBtnSetBlack.setText(R.string.blacklistSetBlack);
			mBtnSetBlack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showSetBlackDlg();
				}
				
			});		
		}
		
		//网络获取主角信息
		NetBusiness.PutSokcetListener( this );	
		// The listener is registered just before this call, so a reply to the request sent here
		// has a listener to arrive at.
		updateData(mGmFriend,mIsNetGet);	
	}
	
	/**
	 * Asks for confirmation first. Only the positive button adds the player's id and name to the
	 * blacklist, saves the pack to the file keyed by the logged-in player's id and closes this
	 * dialog; cancel changes nothing.
	 */
	public void showSetBlackDlg()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.tips);
		builder.setMessage(mContext.getString(R.string.blacklistSetBlackAskTips));	
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				BlacklistDataPack blacklistDataPack = GmCenter.instance().getBlacklistDataPack();
				
				GmBlacklist.BlacklistData blacklistData = new GmBlacklist.BlacklistData();
				blacklistData.mId = mGmFriend.mId;
				blacklistData.mName = mGmFriend.mName;
				blacklistDataPack.add(blacklistData);
				
				String filePath = GmFilePath.getBlacklistPath(GmCenter.instance().getPlayer().mPlayerId);
				blacklistDataPack.writeFile(filePath);
				
				dismiss();
			}
			
		});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.show();
	}

	
	/**
	 * Redraws the card from friend. The name, contact status and blacklist state are refreshed
	 * from GmCenter each time, but the detail fields are drawn only when isNetGet is false.
	 * Otherwise a server request is sent and onAnyoneActorResp calls back here with isNetGet
	 * false. For example, opening with isNetGet true runs this twice: first to send the request,
	 * then to draw the reply.
	 */
	public void updateData( Player.GmFriend friend,boolean isNetGet )
	{
		Player.GmFriendsList gmFriendsList = GmCenter.instance().getFriendsList();
		// A non-null result means the player is already a contact, which decides the add or delete
		// label and the request code below.
		Player.GmFriend tmpFriend = gmFriendsList.getFriendById(friend.mId);
		
		GameText gameText = ConfigRes.instance().getGameText(false);
		String deleteText = gameText.get("delete");
		String addText = gameText.get("add");
		
		//更新名字
		TextView tv = (TextView) this.findViewById(R.id.friendName);
		tv.setText(friend.mName);
		
		//已经是联系人
		if ( tmpFriend != null )
		{
			mBtnAddOrDel.setText( deleteText );
			mAddRequestCode = 8;

		}
		else
		{
			mBtnAddOrDel.setText( addText );	
			mAddRequestCode = 7;
		}
		
		BlacklistDataPack blacklistDataPack = GmCenter.instance().getBlacklistDataPack();
		if ( blacklistDataPack.find(friend.mId) )
		{
			mBtnSetBlack.setText(R.string.blacklistRemove);
			mBtnSetBlack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BlacklistDataPack blacklistDataPack = GmCenter.instance().getBlacklistDataPack();
					blacklistDataPack.remove(mGmFriend.mId);
					String filePath = GmFilePath.getBlacklistPath(GmCenter.instance().getPlayer().mPlayerId);
					blacklistDataPack.writeFile(filePath);
					dismiss();
				}
				
			});
		}
		else
		{
			mBtnSetBlack.setText(R.string.blacklistSetBlack);
			mBtnSetBlack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showSetBlackDlg();
				}
				
			});		
		}
		//网络获取信息
		if( isNetGet )
		{
			// Registers again if the listener was dropped, such as after a dismiss followed by
			// showMyDlg, so the reply still reaches this dialog.
			if ( NetBusiness.getObjectRefCount(this) <= 0)
			{
				NetBusiness.PutSokcetListener(this);
			}
			// The answer arrives later in socketHandleMsg.
			NetBusiness.getAnyoneActor(friend.mName, friend.mId);
		}
		else
		{
			// 显示人物图像
			ImageView friendIcon = (ImageView) this
					.findViewById(R.id.friendImgicon);
			// Reads the role from mGmFriend, not friend; on the reply path both are the same
			// object.
			int roleID = mGmFriend.mRoleId;
			switch (roleID) {
			case 1:
				friendIcon.setBackgroundResource(R.drawable.hero_power);
				break;
			case 2:
				friendIcon.setBackgroundResource(R.drawable.hero_yyah);
				break;
			case 3:
				friendIcon.setBackgroundResource(R.drawable.hero_wisdom);
				break;
			case 4:
				friendIcon.setBackgroundResource(R.drawable.hero_purity);
				break;
			}

			// 级别
			TextView pl = (TextView) this.findViewById(R.id.friendLevel);
			pl.setText(Integer.toString(friend.mLevel));

			// 工会
			tv = (TextView) this.findViewById(R.id.allianceName);
			tv.setText(friend.mAllianceName);

			// 城池
			TextView cn = (TextView) this.findViewById(R.id.cityNumber);
			cn.setText(Integer.toString(friend.mCityNum));

			// 荒野
			TextView wn = (TextView) this
					.findViewById(R.id.wildernessNumber);
			wn.setText(Integer.toString(friend.mWildernessNum));

			// 名山
			TextView mn = (TextView) this.findViewById(R.id.mountainNumber);
			mn.setText(Integer.toString(friend.mMoutainNum));

			tv = (TextView) this.findViewById(R.id.tv_VIPLabel);
			
			if (friend.mIsVip) {
				tv.setVisibility(View.VISIBLE);
			}
			else {
				tv.setVisibility(View.INVISIBLE);
			}
			
			tv = (TextView) this.findViewById(R.id.tv_banneret);
			PlayerLevelVsTownNum playerLevelVsTownNum = ConfigRes.instance().getPlayerLevelVsTownNum(false);
			
			// Looks up the peerage id in the level table; when there is no entry the label keeps
			// its previous text.
			PlayerLevelVsTownNum.LevelEffect levelEffect =  playerLevelVsTownNum.getLevelEffect(friend.mPeerageId);
			if (levelEffect != null)
			{
				tv.setText(levelEffect.mPeerageName);
			}
			
			// Stores the friend just drawn so later button clicks use this id and name.
			mGmFriend.setFriend(friend);
		}
		
		//自己
		if ( friend.mId == GmCenter.instance().getPlayer().mPlayerId )
		{
			mBtnAddOrDel.setVisibility(View.GONE);
			mBtnChat.setVisibility(View.GONE);
			mBtnMail.setVisibility(View.GONE);
			mBtnSetBlack.setVisibility(View.GONE);
		}
	}
	
	public void setAddOrDelListener( OnResultListener listener )
	{
		mAddResultListener = listener;
	}
	
	public void setChatClickListener( OnResultListener lister )
	{
		mChatResultListener = lister;
	}
	
	public void setMailClickListener( OnResultListener lister )
	{
		mMailResultListener = lister;
	}
	
	@Override
	public boolean socketHandleMsg(Message msg) {
		// Returns true only for the anyone-actor reply, so the caller can tell which messages this
		// dialog consumed.
		boolean isHandle = false;
		switch( msg.what )
		{
		case 61442:
			// 68: anyone-actor answer
			if (68 == msg.arg1) {
				isHandle = onAnyoneActorResp((ProtoPlayer.ActorListAnswer) msg.obj, msg.arg2);
			}
			break;
		}
		return isHandle;
	}
	
	protected boolean onAnyoneActorResp(ProtoPlayer.ActorListAnswer answer, int response_code)
	{
		if ( null != answer && response_code == 0) {
			// Only the first actor in the answer is used.
			ProtoPlayer.Actor actor = answer.getActorList(0);
			if ( null != actor )
			{
				mGmFriend.setFriend(actor);
				updateData(mGmFriend, false);
			}

		}
		// Reports the message as handled even when the answer is null or the response code is
		// non-zero; in those cases the card keeps what it already showed.
		return true;
	}
	
	@Override
	public void dismiss()
	{
		// Every close path ends here (the buttons, a touch outside through cancel, and cancel
		// itself), so the socket listener is always removed on close.
		super.dismiss();
		NetBusiness.RemoveSocketListener(this);
	}
	
	@Override
	public void cancel()
	{
		super.cancel();
		dismiss();
	}
}
