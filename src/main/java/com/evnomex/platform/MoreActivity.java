/*
 * Settings and account menu, open only while a game runs. It opens the help, friends, feedback
 * mail and blacklist screens. Each of its four check boxes writes one switch to the sound player
 * or a GameSwitch flag and stores it in its own private preferences file. Logout first passes a
 * confirmation dialog and the SDK logout, and only that logout's completion calls logoutAccount.
 * logoutAccount tears the session down: it saves mail, clears game and network state, notifies the
 * main activity, resets the platform login, releases tasks and textures, stops music and clears
 * the status flags.
 */
package com.evnomex.platform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.ServiceListener;
import com.vellalin.mg.Vellalin;
import com.evnomex.activity.BlacklistManageActivity;
import com.evnomex.activity.CommonActivity;
import com.evnomex.activity.FriendsActivity;
import com.evnomex.activity.HelpDocumentActivity;
import com.evnomex.activity.MailActivity;
import com.evnomex.activity.MailreplyActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.gameres.MailDataPack;
import com.evnomex.gameres.TextureRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmFilePath;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;
import com.evnomex.model.SoundPlayer;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetFactory;
import com.evnomex.newfunction.GameSwitch;

import dataeye.DataEye;

import gameengine.GmEnter;

public class MoreActivity extends CommonActivity {
	
	private Context ctx;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Closes unless a game is running, before any view is bound.
		if(!GmGlobal.isGameStart) {
			finish();
			return;
		}

		ctx = this;
		setContentView(R.layout.layout_more);
		Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this,HelpDocumentActivity.class);
				startActivityForResult(intent, 0);
				
			}
		});
		
		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				setResult(0, null);
				finish();
				
			}
		});
		
		// The row and its button share one listener, so a tap anywhere on the row acts the same;
		// quit, feedback and blacklist repeat this pattern.
		View myfriend = findViewById(R.id.rl_myfriend);
		Button btn_friend = (Button) findViewById(R.id.btn_friend);
		enterFriend enterFriendListener= new enterFriend();
		myfriend.setOnClickListener(enterFriendListener);
		btn_friend.setOnClickListener(enterFriendListener);
		
		
		View quitSystem1 = findViewById(R.id.rl_quitsys);
		Button btn_quitsys = (Button) findViewById(R.id.btn_quitsys);
		quitSystem quiSystemListener = new quitSystem();
		quitSystem1.setOnClickListener(quiSystemListener);
		btn_quitsys.setOnClickListener(quiSystemListener);
		
		View feedback = findViewById(R.id.rl_feedback);
		Button btn_feedback = (Button) findViewById(R.id.btn_feedback);
		Feedback feedbackListener = new Feedback();
		feedback.setOnClickListener(feedbackListener);
		btn_feedback.setOnClickListener(feedbackListener);
		
		View blacklist = findViewById(R.id.rl_blacklistManage);
		Button btn_blacklistManage = (Button) findViewById(R.id.btn_blacklistManage);
		Blacklist blacklistListener = new Blacklist();
		btn_blacklistManage.setOnClickListener(blacklistListener);
		blacklist.setOnClickListener(blacklistListener);
		
		// Starts from the live SoundPlayer state. Each toggle updates it and stores the value
		// under "musicswitch" in a preferences file of the same name. commit() writes
		// synchronously, so the value is saved before the callback returns.
		CheckBox musicCheckBox = (CheckBox) findViewById(R.id.cb_soundisopen);
		musicCheckBox.setChecked(SoundPlayer.instance().isMusicSt());
		musicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SoundPlayer.instance().setMusicSt(isChecked);
				SharedPreferences preference = getSharedPreferences("musicswitch", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.putBoolean("musicswitch", isChecked);
				editor.commit();
			}
		});
		
		//去掉掌媒中心
		View ptmCenter = findViewById(R.id.rl_enterPtmCenter);
		ptmCenter.setVisibility(View.GONE);
		
		// Each notice box mirrors a static GameSwitch flag; a change sets the flag and persists it
		// in a preferences file named after its key.
		CheckBox howToPlayCheckBox = (CheckBox) findViewById(R.id.cb_howToPlay);
		howToPlayCheckBox.setChecked(GameSwitch.gs_notice_how_to_play);
		howToPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GameSwitch.gs_notice_how_to_play = isChecked;
				SharedPreferences preference = getSharedPreferences("howtoplayswitch", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.putBoolean("howtoplayswitch", isChecked);
				editor.commit();
			}
		});

		CheckBox systemMessageCheckBox = (CheckBox) findViewById(R.id.cb_systemMessage);
		systemMessageCheckBox.setChecked(GameSwitch.gs_notice_system_message);
		systemMessageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GameSwitch.gs_notice_system_message = isChecked;
				SharedPreferences preference = getSharedPreferences("systemmessageswitch", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.putBoolean("systemmessageswitch", isChecked);
				editor.commit();
			}
		});

		CheckBox playerBugletCheckBox = (CheckBox) findViewById(R.id.cb_buglet);
		playerBugletCheckBox.setChecked(GameSwitch.gs_notice_player_buglet);
		playerBugletCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GameSwitch.gs_notice_player_buglet = isChecked;
				SharedPreferences preference = getSharedPreferences("playerbugletswitch", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.putBoolean("playerbugletswitch", isChecked);
				editor.commit();
			}
		});
	}
	
	public class enterFriend implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this,FriendsActivity.class);
			startActivityForResult(intent, 0);
			
		}}
	
	public class quitSystem implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			ShowExitTipsDialog();
			
		}}
	public class Feedback implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this,MailreplyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("mailtype", 13);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			
		}}
	public class Blacklist implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this,BlacklistManageActivity.class);
			startActivityForResult(intent, 0);
			
		}}
	
	public class PtmCenter implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			
		}}
	

	/**
	 * Runs from the SDK logout's onComplete. saveMail reads the player and mail packs from
	 * GmCenter, so it comes before clearGmCenter. The network factory is destroyed before the main
	 * activity is messaged and the platform login is reset. Tasks, textures and music go next,
	 * then the status flags and the analytics session.
	 */
	protected void logoutAccount()
	{
		Resource.removeNetEvent(2734);
		saveMail();
		GmCenter.instance().clearGmCenter();
		NetFactory.instance().DestroyNetFactory();
		MainActivity mainActivity = (MainActivity)GmEnter.app;
		mainActivity.postMessage(12, 0, 0, null, null);
		platformLogin.instance.logoutAccount();
		platformLogin.instance.reInitVariable();
		Resource.accLogOut = true;
		//清除了任务
		TaskManager taskManager = GmCenter.instance().getTaskManager();
		taskManager.clear();
		
		//清除了纹理
		TextureRes.instance().unloadAll();
		
		// finish() only schedules the close, so the remaining steps still run in this call.
		finish();
		
		SoundPlayer.instance().StopMusic();
		
		reSetStateVariate();
		
		DataEye.logout();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Writes each of the four mail packs (battle, trade, player, system) to its own file, indexed
	 * 0 to 3 under this player id. With player id 0 nothing is written.
	 */
	public void saveMail()
	{
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		if (player.mPlayerId != 0) {
			MailDataPack pack = GmCenter.instance().getMailPackBattle();
			String fileName = GmFilePath.getMailPath(player.mPlayerId, 0);
			pack.writeFile(fileName);
			
			pack = GmCenter.instance().getMailPackTrade();
			fileName = GmFilePath.getMailPath(player.mPlayerId, 1);
			pack.writeFile(fileName);
			
			pack = GmCenter.instance().getMailPackPlayer();
			fileName = GmFilePath.getMailPath(player.mPlayerId, 2);
			pack.writeFile(fileName);
			
			pack = GmCenter.instance().getMailPackSystem();
			fileName = GmFilePath.getMailPath(player.mPlayerId, 3);
			pack.writeFile(fileName);
		}
	}

	
	/**
	 * The positive button asks the SDK to log out, and logoutAccount runs from its onComplete. The
	 * SDK error callbacks and the neutral button do nothing, so the session stays in place.
	 */
	public void ShowExitTipsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.tips);
		builder.setMessage(R.string.logoutAccTips);
		
		builder.setPositiveButton(R.string.immediatelyLogout,
				new android.content.DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
						
						MGBaseAbstract baseAbstract = MGBaseAbstract.getInstance(Vellalin.class, MoreActivity.this,
								PLATFORM.APPID, PLATFORM.APPKEY);
						  
				         baseAbstract.mgLogout(MoreActivity.this,new ServiceListener(){
							@Override
							public void onComplete(Bundle arg0) {
								logoutAccount();
								
								
							}

							@Override
							public void onVellalinError(VellalinError arg0) {
								
								
							}

							@Override
							public void onError(Error arg0) {
								
							}
				        });
						
				}});
		
		
		builder.setNeutralButton(R.string.laterUpdate,
				new android.content.DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
				}});
		
		AlertDialog dialog = builder.create();
		dialog.show(); 
	}
	
	/**
	 * Sets five global status flags to false, four in Resource and one in MailActivity, so the
	 * next session starts without them.
	 */
	public void reSetStateVariate()
	{
		Resource.NEWCHATINFO = false;
		Resource.TASKFINISH = false;
		Resource.CANUPPEER = false;
		Resource.NEWMAIL = false;
		MailActivity.newMailCome = false;
	}
}
