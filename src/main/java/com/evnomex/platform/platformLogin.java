/*
 * Runs the login flow for an SDK account and then the chain of server requests that loads a
 * player's game state. When the game has started, onCreate initialises the MGBaseAbstract client,
 * and its callbacks lead to accountLogin. A completed SDK login posts MESSAGE_GET_PLATFORM_ID, and
 * MsgHandle reacts by opening the login socket. Socket events come back through socketHandleMsg.
 * Each response handler sends the next request and advances a "step N/12" progress dialog. Texture
 * loading runs alongside, and MainActivity starts only when MsgHandle has seen both the
 * assets-done message (1) and the network-done message (2). A server-selection dialog lays out
 * history and full server lists in rows of three and opens the game-world socket for the chosen
 * entry.
 */
package com.evnomex.platform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidplatform.AndroidFiles;
import androidplatform.AndroidGmTextureFactory;

import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.mg.Vellalin;
import com.vellalin.utils.Util;
import com.evnomex.AccountManager;
import com.evnomex.GmServerManager;
import com.evnomex.MainGame;
import com.evnomex.activity.CommonActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.activity.RolesSelectActivity;
import com.evnomex.gameguider.GameDramaGuider;
import com.evnomex.gameguider.GuiderParameters;
import com.evnomex.gameguider.guiderManager;
import com.evnomex.gameres.MailDataPack;
import com.evnomex.gameres.TextureRes;
import com.evnomex.model.GameServerSet;
import com.evnomex.model.GmBroadcastReceiver;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmFilePath;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoLogin;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.tools.SecureUtils;

import gameengine.Application;
import gameengine.ApplicationListener;
import gameengine.GmEnter;
import gameengine.Preferences;
import gameengine.assets.AssetManager;
import gameengine.audio.Audio;
import gameengine.files.Files;
import gameengine.graphics.GmGraphics;
import gameengine.graphics.GmTextureFactory;
import gameengine.input.Input;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the login Activity and as the engine Application: initData stores it in
 * GmEnter.app, and it registers itself as the socket listener in connectLoginServer.
 */
public class platformLogin extends CommonActivity
		implements SocketMsgListener, Application {

	/**
	 * Set only in initData, so it stays null until the game-started path of onCreate or a later
	 * initData call has run; MsgHandle, PtmLoginVerifyResp and SystemExit go through it.
	 */
	public static platformLogin instance = null;
	/**
	 * Holds the name of the last clicked server button, read from the button's tag; server lookups
	 * then use this name as the key.
	 */
	public static String mSelServername = "";
	private Context ctx;

	/**
	 * Editor for the private "autologin" preferences; logoutAccount and onLoginResp write the
	 * PtmUserAutologin key through it, so it is null until initData runs.
	 */
	private SharedPreferences.Editor mAutoLogin;

	/**
	 * Created during field initialisation with the no-argument Handler constructor, so it is bound
	 * to the looper of the thread that builds the activity, and every postMessage call is handled
	 * there in FIFO order.
	 */
	private MsgHandle mMsgHandle = new MsgHandle();

	/**
	 * Dispatches on msg.what: 1 textures loaded, 2 network chain finished, 3 start the drama
	 * battle, 65537 open a guide window, 65545 start common texture loading, 65546 go to role
	 * selection, 65547 push setup, and MESSAGE_GET_PLATFORM_ID to connect to the login server.
	 */
	public class MsgHandle extends Handler {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The listener installed in onGetActorResp posts this message, and clearing it
				// first stops a second completion from re-entering this branch.
				TextureRes.instance().setCompleteListener(null);
				// mLoadedComplete works as a small state value: 0 means nothing has started, 10
				// means loading is in progress, and 11 means loading has finished.
				mLoadedComplete = 11;
				// Messages 1 and 2 form a rendezvous: whichever arrives second starts
				// MainActivity. Both run on this handler's thread, so the flag checks cannot
				// interleave.
				if (mNetComplete) {
					Intent intent = new Intent();
					intent.setClass(platformLogin.this, MainActivity.class);
					startActivity(intent);
					// Message 65547 only calls initJpush, which has an empty body.
					instance.postMessage(65547, 0, 0,
							null);
				}
			} else if (msg.what == 2) {
				// onGetCityInfoResp posts this as the last step of the request chain.
				mNetComplete = true;
				if (11 == mLoadedComplete) {
					Intent intent = new Intent();
					intent.setClass(platformLogin.this, MainActivity.class);
					startActivity(intent);
					instance.postMessage(65547, 0, 0,
							null);
				}
			} else if (65537 == msg.what) {
				// The guide window id travels in arg1, and the StartGuideParam object travels in
				// obj.
				openGuideWindow(msg.arg1, msg.arg2, msg.obj);
			} else if (65545 == msg.what) {
				// Loading starts only from state 0, so this path and onGetActorResp never both
				// start a load; only the first of the two to run installs its completion listener.
				if (mLoadedComplete == 0) {

					TextureRes.instance().setCompleteListener(
							new AssetManager.CompleteListener() {
								public void complete() {
									// Completion posts 3, so the drama battle opens only once the
									// common textures are in memory.
									postMessage(3, 0,
											0, null);
								}
							});
					TextureRes.instance().loadCommon();
					TextureRes.instance().getAssetManager().start();
					mLoadedComplete = 10;
				}

			} else if (msg.what == 3) { // 战斗剧情
				mIsDramaBattle = true;
				// The battle report is read from a bundled asset, not from the server, and parsed
				// as a protobuf Report.
				String filename = "battle.data";

				InputStream in = null;
				try {
					in = getAssets().open(filename);
					mBattleReport = ProtoPlayer.Report.parseFrom(in);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				Intent intent = new Intent();
				// MainActivity gets screen id 102 along with the report id and destination type
				// number. It is started for a result with request code 0, and onActivityResult
				// only logs.
				intent.putExtra("screenid",
						102);
				intent.putExtra("arg1", mBattleReport.getId());
				intent.putExtra("arg2", mBattleReport.getDestType()
						.getNumber());
				intent.setClass(platformLogin.this, MainActivity.class);

				startActivityForResult(intent, 0);

			} else if (msg.what == 65546) {
				cancelNetDialog();
				// The listener is removed first, so socket replies stop reaching socketHandleMsg
				// once the role-selection screen takes over.
				NetBusiness.RemoveSocketListener(platformLogin.this);
				Intent intent = new Intent();
				intent.setClass(platformLogin.this, RolesSelectActivity.class);
				startActivity(intent);

			} else if (65547 == msg.what) {
				initJpush();
			} else if (MESSAGE_GET_PLATFORM_ID == msg.what) {
				// Posted from the SDK login onComplete after PLATFORM_UIN is stored, so
				// connectLoginServer runs on the handler thread and the uin is available to
				// ptmLoginRequest.
				connectLoginServer();
			}
		}
	}

	/**
	 * Sets the number of server buttons per row in both lists of the server dialog.
	 */
	private static final int SERVER_CNT_LINE = 3;
	/**
	 * Denominator of the progress text. The handlers show steps 1 through 11 out of 12, and step
	 * 6, for example, reads as the loadGameing string followed by "6/12".
	 */
	public static final int TOTAL_STEP = 12;

	private int mLoadedComplete = 0;
	/**
	 * Set by message 2 and cleared only by reInitVariable.
	 */
	private boolean mNetComplete = false;
	/**
	 * onDismiss sets this back to null, so the next showSelectServerDialog rebuilds the dialog
	 * from the current server lists.
	 */
	private Dialog mSelectServerDialog = null;
	/**
	 * Set to true when a server button opens a game-world connection. A successful onGetActorResp
	 * then saves mSelectServer as the default server and clears the flag; a failed one only clears
	 * it.
	 */
	private boolean mIsSelServer = false;
	private GameServerSet.ServerInfo mSelectServer = null;
	/**
	 * Holds the single game-server connection tip dialog, which showGmServerConnTipDialog reuses.
	 */
	private AlertDialog mRegisterTipDlg = null;
	protected AlertDialog mFailTipDlg = null;

	/**
	 * Set by message 3 from the bundled battle.data asset.
	 */
	public ProtoPlayer.Report mBattleReport = null;
	public boolean mIsDramaBattle = false;

	/**
	 * Set to true only when onCreate redirects to the logo screen. onDestroy checks it so that the
	 * redirect does not call System.exit and kill the process.
	 */
	private boolean mIsNotSystemCommonExit = false;
	public static final int MESSAGE_GET_PLATFORM_ID = 100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!GmGlobal.isGameStart) {
			finish();
			Intent intent = new Intent();
			intent.setClass(this, platformLogo.class);
			startActivity(intent);
			mIsNotSystemCommonExit = true;
		} else {
			initData();
			initDisplayInfo();
			MGBaseAbstract mgClient = MGBaseAbstract.getInstance(Vellalin.class,
					this, "YOUR_APP_ID", "YOUR_APP_KEY");
			
			mgClient.mgInit(this, true, new MGCallbackListener() {
				
				@Override
				public void callback(int code, String content) {
					accountLogin();
				}
			});
		}
	}

	/**
	 * Loads the font, sets the layout, publishes this activity through instance and the GmEnter
	 * engine globals, and reads the saved auto-login flag. It runs again from onResume after a
	 * logout and from the fail-tip OK button, and each run re-applies setContentView.
	 */
	private void initData() {
		Log.e("kalo", "init platform data ----");
		Typeface face = Typeface.createFromAsset (getAssets(), "fonts/time.ttf");
		GmCenter.instance().setTypeface(face);		
		setContentView(R.layout.layout_platformlogin);
		instance = this;
		ctx = this;
		// The manual login panel is hidden at the end of this method, so login is driven by the
		// SDK callbacks, not by the button set up below.
		LinearLayout ll_ptmLogin = (LinearLayout) findViewById(R.id.ll_ptmLogin);

		Button btnLogin = (Button) findViewById(R.id.btn_ptmLogin);
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					accountLogin();
			}
		});
		
		// The engine's texture factory and file access are set here directly. The getter stubs
		// further down return null, so these globals are the values that take effect.
		GmEnter.texturefac = new AndroidGmTextureFactory();
		GmEnter.app = this;
		GmEnter.files = new AndroidFiles(this.getAssets());

		mAutoLogin = getSharedPreferences("autologin", Context.MODE_PRIVATE)
				.edit();
		// Reads from the same "autologin" file the editor writes to, and defaults to false when
		// the key has never been stored.
		Resource.isAutoLogin = getSharedPreferences("autologin",
				Context.MODE_PRIVATE).getBoolean("PtmUserAutologin", false);
		
		ll_ptmLogin.setVisibility(View.GONE);

	}

	/**
	 * Resets the texture and network rendezvous so that a new loading sequence again waits for
	 * both message 1 and message 2.
	 */
	public void reInitVariable() {
		mLoadedComplete = 0;
		mNetComplete = false;
	}

	/**
	 * The first pair of sizes from getDefaultDisplay is only logged. The DisplayMetrics pixel
	 * sizes replace them before anything is stored.
	 */
	private void initDisplayInfo() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		Log.i("kalo  getDefaultDisplay", "screenWidth=" + screenWidth
				+ "; screenHeight=" + screenHeight);

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		float density = dm.density;
		int densityDPI = dm.densityDpi;
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		Log.i("kalo  DisplayMetrics", "xdpi=" + xdpi + "; ydpi=" + ydpi);
		Log.i("kalo  DisplayMetrics", "density=" + density + "; densityDPI="
				+ densityDPI);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.i("kalo  DisplayMetrics(111)", "screenWidth=" + screenWidth
				+ "; screenHeight=" + screenHeight);

		// Stores the larger side as width and the smaller as height, so the values describe
		// landscape whatever the current orientation; for example, a 720x1280 portrait screen
		// gives SCREEN_WIDTH 1280 and SCREEN_HEIGHT 720.
		Resource.SCREEN_WIDTH = Math.max(screenWidth, screenHeight);
		Resource.SCREEN_HEIGHT = Math.min(screenWidth, screenHeight);
	}

	/** 账号登录验证 */
	protected boolean PtmLoginVerifyResp(ProtoBasis.CommonAnswer ans, int error) {
		boolean ret = false;
		// Logs the server's own error code when an answer object exists, and falls back to the
		// transport error argument when it does not.
		Log.e("kalo", "error code -----> " + (ans != null ? ans.getErrCode() : error));
		if (ans != null && error == 0) {
			Log.i("kalo", "platform login Success (^_^) -----");

			AccountManager.AccountInfo accountInfo = AccountManager.instance()
					.createAccount(getApplicationContext());
			accountInfo.mActName = Resource.USER_NAME;
			accountInfo.mPassword = Resource.USER_PASSWORD;
			accountInfo.mEmail = "";
			accountInfo.mPhoneNumber = "";

			ProtoLogin.Account account = AccountManager.instance()
					.exportNetAccount(accountInfo);
			NetBusiness.PtmUserLogin(account);
			showNetDialog2(getString(R.string.LoginGaming));
			Log.i("kalo", "game user login --->");

			ret = true;
		} else {
	
			instance.logoutAccount();//登录失败，取消登录状态(Android本地存数据)
			
			cancelNetDialog();
			showErrorDialog(error);
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Starts the SDK login dialog. Only onComplete moves the flow forward: it stores the
	 * "mg_prefix_mid" value as PLATFORM_UIN and posts MESSAGE_GET_PLATFORM_ID. Cancel and both
	 * error callbacks only show an alert, so the user must log in again to continue.
	 */
	private void accountLogin(){
		MGBaseAbstract mgClient = MGBaseAbstract.getInstance(Vellalin.class,
				this, "YOUR_APP_ID", "YOUR_APP_KEY");
		mgClient.mgLogin(this, new DialogListener() {

					@Override
					public void onCannel() {
						Util.alert(ctx, "取消登录");
					}

					@Override
					public void onComplete(Bundle bundle) {
						Resource.PLATFORM_UIN = bundle.getString("mg_prefix_mid");
						
						Log.e("tovas","UIN " + Resource.PLATFORM_UIN);
						
						postMessage(MESSAGE_GET_PLATFORM_ID, 0, 0, null);
						
					}

					@Override
					public void onVellalinError(VellalinError error) {
						Util.alert(ctx, "onVellalinError:" + error.getMErrorMessage());
					}

					@Override
					public void onError(DialogError error) {
						Util.alert(ctx, "onError:" + error.getMessage());
					}
					
				});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Finishes whichever activity instance last ran initData; onDestroy then saves mail and may
	 * end the process.
	 */
	public static void SystemExit() {
		if (instance != null) {
			instance.finish();
		}
	}

	/**
	 * For a loaded player (a non-zero id), writes the battle, trade, player and system mail packs
	 * to mail paths with indexes 0 to 3. It then removes the broadcast receiver and hides the SDK
	 * toolbar.
	 */
	protected void onDestroy() {
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		if (player.mPlayerId != 0) {
			MailDataPack dataPack = GmCenter.instance().getMailPackBattle();
			String filePath = GmFilePath.getMailPath(player.mPlayerId,
					0);

			dataPack.writeFile(filePath);

			dataPack = GmCenter.instance().getMailPackTrade();
			filePath = GmFilePath.getMailPath(player.mPlayerId,
					1);

			dataPack.writeFile(filePath);

			dataPack = GmCenter.instance().getMailPackPlayer();
			filePath = GmFilePath.getMailPath(player.mPlayerId,
					2);

			dataPack.writeFile(filePath);

			dataPack = GmCenter.instance().getMailPackSystem();
			filePath = GmFilePath.getMailPath(player.mPlayerId,
					3);

			dataPack.writeFile(filePath);
		}

		GmBroadcastReceiver.instance().removeBroadcastReceiver();

		MGBaseAbstract mgClients = MGBaseAbstract.getInstance(Vellalin.class,
				this, "YOUR_APP_ID", "YOUR_APP_KEY");

		mgClients.mgHideToolbar();

		super.onDestroy();
		// System.exit runs after super.onDestroy and ends the whole process. Only the logo
		// redirect in onCreate skips it.
		if (!mIsNotSystemCommonExit) {
			System.exit(0);
		}
	}

	/**
	 * commit writes the preference synchronously, and the in-memory Resource.isAutoLogin is
	 * cleared as well so both stay in step.
	 */
	public void logoutAccount() {
		mAutoLogin.putBoolean("PtmUserAutologin", false);
		mAutoLogin.commit();
		Resource.isAutoLogin = false;
	}

	protected void onResume() {
		super.onResume();

		MGBaseAbstract mgClients = MGBaseAbstract.getInstance(Vellalin.class,
				this, "YOUR_APP_ID", "YOUR_APP_KEY");
		// The SDK toolbar is shown on every resume, matching mgHideToolbar in onDestroy.
		mgClients.mgShowToolbar();

		// 注销账号后回到此页时重新初始化并登录
		if (Resource.accLogOut) {
			// After an account logout, the view and globals are rebuilt before a new SDK login.
			// onLoginResp clears accLogOut again once a login succeeds.
			initData();
			Resource.accLogOut = false;
			accountLogin();
		}

	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Passes every key, including Back, to the default Activity handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("tovas", "onActivityResult");
	}

	/**
	 * From here to getAppListener, every Application method is a stub: the getters return null or
	 * 0, and the void methods do nothing.
	 */
	public GmGraphics getGraphics() {
		return null;
	}

	public Audio getAudio() {
		return null;
	}

	public Input getInput() {
		return null;
	}

	public Files getFiles() {
		return null;
	}

	public GmTextureFactory getTextureFactory() {
		return null;
	}

	public void log(String tag, String message) {

	}

	public void log(String tag, String message, Exception exception) {

	}

	public void error(String tag, String message) {

	}

	public void error(String tag, String message, Exception exception) {

	}

	public void setLogLevel(int logLevel) {

	}

	public Application.ApplicationType getType() {
		return null;
	}

	public int getVersion() {
		return 0;
	}

	public long getJavaHeap() {
		return 0;
	}

	public long getNativeHeap() {
		return 0;
	}

	public Preferences getPreferences(String name) {
		return null;
	}

	/**
	 * The runnable is dropped without running; work meant for the UI thread goes through
	 * postMessage instead.
	 */
	public void postRunnable(Runnable runnable) {

	}

	/**
	 * Does nothing. SystemExit is the static path that actually finishes this activity.
	 */
	public void exit() {

	}

	public ApplicationListener getAppListener() {
		return null;
	}

	/**
	 * Handles the connection status of the game-world socket. arg2 of 0 means the socket connected
	 * and shows the "1/12" progress. Any other value shows a tip whose OK button reopens server
	 * selection.
	 */
	private void GmServerConnectResp(Message msg) {
		if (msg.arg2 == 0) {
			String tip = getString(R.string.loadGameing) + 1 + "/" + TOTAL_STEP;
			showNetDialog2(tip);
		} else if (msg.arg2 != 0) {
			showGmServerConnTipDialog(getString(R.string.GmServerConnFailTip));
		}
	}
	/** 登录服务器连接结果，成功则发起平台账号验证 */
	public void ptmLoginRequest(Message msg) {

		if (msg.arg2 == 0) {
			Resource.USER_NAME = "PTMMOGOO" + Resource.PLATFORM_UIN;
			
			Log.e("kalo", "game account -----> " + Resource.USER_NAME);
			String plaintPsw = "YOUR_FIXED_PASSWORD";
			Resource.USER_PASSWORD = SecureUtils.MD5Util.MD5(plaintPsw);

			AccountManager.AccountInfo accountInfo = AccountManager.instance()
					.createAccount(getApplicationContext());
			accountInfo.mActName = Resource.USER_NAME;
			accountInfo.mPassword = Resource.USER_PASSWORD;
			accountInfo.mEmail = "";
			accountInfo.mPhoneNumber = "";

			ProtoLogin.Account account = AccountManager.instance()
					.exportNetAccount(accountInfo);
			NetBusiness.LoginPtmAuthentication("", Resource.PLATFORM_UIN,
					account);

			Log.i("kalo", "-----> login Verify Req");
		} else if (msg.arg2 != 0) {
			cancelNetDialog();
			showOperationDialog(getString(R.string.loginServerConnectFail));
		}
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean ret = false;
		switch (msg.what) {
		case 61440: // socket连接状态
			String socketId = (String) msg.obj;
			if ("SOCKETID_LOGIN" == socketId) {
				ptmLoginRequest(msg);
			} else if ("SOCKETID_GAMEWORLD" == socketId) {
				GmServerConnectResp(msg);
			}
			break;

		case 61449:
			connectTimeout((String) msg.obj); // 超时处理
			break;

		case 61446:
			ret = netTimeout(); // 超时处理
			break;

		// After the game-world connection, the answer chain runs 41, 39, 4, 7, then 31 three
		// times, then 87, then either 67 directly or, for an alliance member, 2042 three times,
		// 2045, 2021 and then 67, followed by 17, 37, 63 and 44.
		case 61442: // 服务器应答
			if (93 == msg.arg1) {
				ret = PtmLoginVerifyResp((ProtoBasis.CommonAnswer) msg.obj,
						msg.arg2);
			} else if (1 == msg.arg1) {
				onLoginResp((ProtoLogin.AccountAnswer) msg.obj, msg.arg2);
			} else if (39 == msg.arg1) {
				ret = onGetActorResp((ProtoPlayer.ActorListAnswer) msg.obj,
						msg.arg2);
			} else if (41 == msg.arg1) {
				ret = onPlayerIdentityResp((ProtoBasis.CommonAnswer) msg.obj,
						msg.arg2);
			} else if (44 == msg.arg1) {
				ret = onGetCityInfoResp((ProtoPlayer.CityInfoAnswer) msg.obj,
						msg.arg2);
			} else if (4 == msg.arg1) // 加入游戏，服务器端分配socket，
															// 如果成功则获取初始化信息
			{
				ret = onJoinGameResp((ProtoBasis.CommonAnswer) msg.obj,
						msg.arg2);
			} else if (7 == msg.arg1) {
				ret = onPlayerInfoResp(
						(ProtoPlayer.PlayerInfoAnswer) msg.obj, msg.arg2);
			} else if (2 == msg.arg1) {
				ret = onUserRegisterResp((ProtoLogin.AccountAnswer) msg.obj,
						msg.arg2);
			} else if (31 == msg.arg1) {
				ret = onQueueResp((ProtoPlayer.Queue) msg.obj, msg.arg2);
			} else if (2042 == msg.arg1) {
				ret = onUnionQueueResp((ProtoAlliance.AllianceQueue) msg.obj, msg.arg2);
			} else if (2021 == msg.arg1) {
				ret = onGetAllianceInfoResp((ProtoAlliance.AllianceAnswer) msg.obj, msg.arg2);
			} else if (67 == msg.arg1) {
				ret = onFriendsResp((ProtoPlayer.ActorListAnswer) msg.obj,
						msg.arg2);
			} else if (17 == msg.arg1) // 玩家背包
			{
				ret = onKnapsackResp((ProtoPlayer.PlayerInfoAnswer) msg.obj,
						msg.arg2);
			} else if (37 == msg.arg1) // 获取世界地图数据
			{
				ret = onTileDataResp((ProtoPlayer.TilesAnswer) msg.obj,
						msg.arg2);
			} else if (63 == msg.arg1) // 获取任务
			{
				ret = onGetJobsResp((ProtoPlayer.Jobs) msg.obj, msg.arg2);
			} else if (87 == msg.arg1
					|| 2045 == msg.arg1) // 获取游戏提示信息
			{
				ret = onRedAlertMsgsResp((ProtoPlayer.GetRedAlertMsgsAnswer) msg.obj,
						msg.arg2);
			}
			break;
		}
		return ret;
	}

	/** 平台标识登录 */
	protected void onLoginResp(ProtoLogin.AccountAnswer ans, int error) {
		cancelNetDialog();
		if (ans != null && error == 0) {

			Resource.USER_ID = ans.getUserId();
			Resource.SESSION_KEY = ans.getSessionKey();

			GameServerSet gmServerSet = GmServerManager.instance()
					.readGameServerSet();

			// Because isAutoLogin is set to false just before the test, execution continues in the
			// final else branch, which opens the server selection dialog.
			Resource.isAutoLogin = false;

			if (gmServerSet.getHistoServerSize() > 0 && Resource.isAutoLogin) {
				GameServerSet.ServerInfo defServer = gmServerSet
						.SelectDefaultServer();

				if (defServer != null) // 直接连默认的服务器
				{
					ProtoLogin.GameServer tmpServer = null;

					List<ProtoLogin.GameServer> gameservers = ans.getServersList();

					for (ProtoLogin.GameServer server : gameservers) {
						// Finds the server matching the saved default id and takes its activity
						// URL from the answer.
						if (server.getId() == defServer.mServerID) {
							tmpServer = server;

							MainActivity.ACTIVITIES_URL = server
									.getActivityUrl();
							break;
						}
					}

					// The full list is refreshed before the dialog opens, so it shows current busy
					// states, not the cached ones.
					if (tmpServer.getBusyDegree() == 3) { // 服务器维护
						if (ans.getServersCount() > 0) {
							gmServerSet.SetAllGameServers(ans.getServersList());
							gmServerSet.AdjustHistoServerInfo();
						}

						showSelectServerDialog();
						return;
					} else {
						// A non-empty domain is preferred over the IPv4 address: with an mDomain
						// of "" the connection uses mIPV4 instead.
						if (!defServer.mDomain.equals("")) {
							Resource.GAMEWORLD_REMOTEIP = defServer.mDomain;
						} else {
							Resource.GAMEWORLD_REMOTEIP = defServer.mIPV4;
						}

						Resource.GAMEWORLD_PORT = defServer.mPort;
						Resource.GAMEWORLD_SERVERID = defServer.mServerID;

						// The login socket is closed before the game-world socket opens. The new
						// connection's status then comes back as 61440 with the game-world id and
						// reaches GmServerConnectResp.
						NetBusiness.closeSocketConnect("SOCKETID_LOGIN");
						NetBusiness.createSocketConnect(
								"SOCKETID_GAMEWORLD",
								Resource.GAMEWORLD_REMOTEIP,
								Resource.GAMEWORLD_PORT);

						showNetDialog2(getString(R.string.gmserverConnecting));
					}
				} else {
					if (ans.getServersCount() > 0) {
						gmServerSet.SetAllGameServers(ans.getServersList());
						gmServerSet.AdjustHistoServerInfo();
					}

					showSelectServerDialog();
				}
			} else // 弹出选服面板
			{
				Log.i("kalo", "account auto login is false -----");
				// With zero servers in the answer, the stored lists are left as they are and the
				// dialog shows what GameServerSet already holds.
				if (ans.getServersCount() > 0) {
					gmServerSet.SetAllGameServers(ans.getServersList());
					gmServerSet.AdjustHistoServerInfo();
				}

				showSelectServerDialog();
			}
			
			// Saved after the dialog or connection has started, so any later launch reads
			// PtmUserAutologin as true until logoutAccount clears it.
			mAutoLogin.putBoolean("PtmUserAutologin", true);
			mAutoLogin.commit();
			Resource.isAutoLogin = true;
			Resource.accLogOut = false;
		}
		else 
		{
			showErrorDialog(error);
		}
	}

	/**
	 * Handles answer id 41 by requesting the actor list for USER_ID, which comes back as id 39,
	 * and shows step 2.
	 */
	protected boolean onPlayerIdentityResp(ProtoBasis.CommonAnswer ans, int error) // 玩家身份返回
	{
		boolean ret = false;
		if (ans != null && error == 0) {
			NetBusiness.getActor(Resource.USER_ID );
			showNetDialog2(getString(R.string.loadGameing) + 2 + "/"
					+ TOTAL_STEP);

			ret = true;
		} else {
			cancelNetDialog();
			showErrorDialog(error);
			ret = false;
		}

		return ret;
	}

	/**
	 * Handles answer id 2. After a successful registration it logs in with the stored name,
	 * password and version name, and that reply arrives as id 1.
	 */
	protected boolean onUserRegisterResp(ProtoLogin.AccountAnswer ans, int error) // 注册返回
	{
		boolean ret = false;
		if (ans != null && error == 0) {
			Log.i("kalo", "register success -----> login");
			NetBusiness.userLogin(Resource.USER_NAME, Resource.USER_PASSWORD, Resource.VERSION_NAME);

			ret = true;
		} else {
			Log.i("kalo", "register fail -----> error:" + error);
			cancelNetDialog();
			showErrorDialog(error);
			ret = false;
		}

		return ret;
	}

	/**
	 * Handles answer id 39. Only the first actor is used: its fields are copied into the shared
	 * GmPlayer, the VIP and war-free timers are queued, and the studied techs are rebuilt. Texture
	 * loading starts if it has not already, and joinGame is sent. An empty actor list instead
	 * posts 12 to guiderManager and sends no further request from here.
	 */
	protected boolean onGetActorResp(ProtoPlayer.ActorListAnswer ans, int error) // 玩家信息返回
	{
		boolean ret = false;
		if (ans != null && error == 0) {
			if (0 < ans.getActorListCount()) {
				ProtoPlayer.Actor actor = (ProtoPlayer.Actor) ans
						.getActorList(0);

				Player.GmPlayer player = GmCenter.instance().getPlayer();
				Player.GmTechsInfo techsInfo = GmCenter.instance()
						.getGmTechsInfo();

				// Clears the tech list first so that a repeated actor reply does not add duplicate
				// techs.
				techsInfo.clear();

				player.mPlayerId = actor.getId();
				player.mPlayerName = actor.getName();
				player.mRoleId = actor.getAvatarId();
				player.mRoleName = actor.getName();
				player.mUnionName = actor.getAllianceName();
				player.mUnionAuthority = actor.getAllyAuth().getNumber();
				player.mUnionContrib = actor.getContribValue();
				player.mUnionId = actor.getAllianceId();
				player.mCityId = actor.getCityId();
				player.mCityCount = actor.getCityNum();
				player.mWildernessCount = actor.getWildernessNum();
				player.mMountainFortCount = actor.getMoutainFortNum();
				player.mCityName = actor.getCityName();
				player.mPeerageId = actor.getPeerage();
				player.mGuideFinish = actor.getIsNewcomerGuideFinished();

				if (actor.getVipRemainTime() > 0) {
					GmDelayEvent.GmVIPTime vipTime = new GmDelayEvent.GmVIPTime();

					vipTime.mPlayerId = actor.getId();
					// Converts nanoTime to whole seconds, and 1000*1000*1000 is 1e9, which still
					// fits in an int: a nanoTime of 5,000,000,000 gives a start of 5. nanoTime is
					// a monotonic clock, so this value is not wall-clock time.
					vipTime.mStartTime = (long) (System.nanoTime() / (1000 * 1000 * 1000));
					vipTime.mDuration = actor.getVipRemainTime();
					// Status values 185 and 184 are passed to the timer queue unchanged to tag VIP
					// and war-free events.
					vipTime.mEventStatus = 185;

					GmCenter.instance().getGmTimerQueue()
							.modifyVIPTime(vipTime);

					player.mIsVip = true;
				} else {
					player.mIsVip = false;
				}

				if (actor.getAvoidWarRemainTime() > 0) {
					GmDelayEvent.GmFreeWarTime freeWarTime = new GmDelayEvent.GmFreeWarTime();

					freeWarTime.mPlayerId = actor.getId();
					freeWarTime.mStartTime = (long) (System.nanoTime() / (1000 * 1000 * 1000));
					freeWarTime.mDuration = actor.getAvoidWarRemainTime();
					freeWarTime.mEventStatus = 184;

					GmCenter.instance().getGmTimerQueue()
							.modifyFreeWarTime(freeWarTime);

					player.mIsFreeWar = true;
				} else {
					player.mIsFreeWar = false;
				}

				for (int i = 0; i < actor.getStudiedTechCount(); i++) {
					ProtoPlayer.Tech tech = (ProtoPlayer.Tech) actor
							.getStudiedTech(i);
					Player.GmTechs gmTechs = new Player.GmTechs();
					gmTechs.setTechs(tech);
					techsInfo.add(gmTechs);
				}

				if (mLoadedComplete == 0) {
					// Completion posts message 1, half of the rendezvous that starts MainActivity.
					// loadCity receives the actor's avatar id.
					TextureRes.instance().setCompleteListener(
							new AssetManager.CompleteListener() {
								public void complete() {
							
									postMessage(1, 0, 0,	null);
								}
							});
					TextureRes.instance().loadCommon();
					TextureRes.instance().loadCity(actor.getAvatarId());
					mLoadedComplete = 10;
				}

				// The answer to joinGame is id 4, handled by onJoinGameResp.
				NetBusiness.joinGame(player.mPlayerId);
				showNetDialog2(getString(R.string.loadGameing) + 3 + "/"
						+ TOTAL_STEP);
			} else {
				guiderManager.instance().postMessage(12, 0, 0, null);
			}

			// Only a reply that succeeds after a dialog-chosen server saves that server as the
			// default and writes the set to storage.
			if (mIsSelServer) {
				GameServerSet gmServerSet = GmServerManager.instance()
						.getGameServerSet();
				gmServerSet.PutDefaultServer(mSelectServer);
				GmServerManager.instance().WriteGameServerSet();

				mIsSelServer = false;
			}

			ret = true;
		} else {
			cancelNetDialog();
			showErrorDialog(error);

			// The flag is also cleared on failure, so a failed attempt never saves its server as
			// the default.
			mIsSelServer = false;

			ret = false;
		}

		return ret;
	}

	/**
	 * Handles answer id 4 by requesting player info for the id set in onGetActorResp, and shows
	 * step 4.
	 */
	protected boolean onJoinGameResp(ProtoBasis.CommonAnswer ans, int error) // 加入游戏返回
	{
		boolean ret = false;
		if (ans != null && error == 0) {
			Player.GmPlayer player = GmCenter.instance().getPlayer();

			NetBusiness.getPlayerInfo(player.mPlayerId);
			showNetDialog2(getString(R.string.loadGameing) + 4 + "/"
					+ TOTAL_STEP);

			ret = true;
		} else {
			cancelNetDialog();
			showErrorDialog(error);
			ret = false;
		}

		return ret;
	}

	/**
	 * Handles answer id 7. The payload is not read; the handler queues request 31 with type
	 * argument 1 for the player's city and shows step 5.
	 */
	protected boolean onPlayerInfoResp(ProtoPlayer.PlayerInfoAnswer ans, int error) // 玩家信息返回
	{
		boolean ret = false;
		if (ans != null && error == 0) {
			Player.GmPlayer player = GmCenter.instance().getPlayer();
			NetBusiness
					.queue(player.mCityId, 31,
							1);
			showNetDialog2(getString(R.string.loadGameing) + 5 + "/"
					+ TOTAL_STEP);

			ret = true;
		} else {
			cancelNetDialog();
			showErrorDialog(error);
			ret = false;
		}

		return ret;
	}

	/**
	 * Routes answer id 31 by the reply's queue type, so the three queue requests run in order:
	 * upgrade, then training, then military. Any other type ends the chain without a further
	 * request. The method returns true on every path.
	 */
	protected boolean onQueueResp(ProtoPlayer.Queue ans, int error) {
		// 1.城市升级 2.训练军队 3.进攻
		if (ans != null && error == 0) {
			Log.i("miren", "---onQueueResp: ----queuetype:"
					+ ans.getType().getNumber());
			if (ans.getType() == ProtoBasis.eQueueType.Q_UPGRADE) {
				return onUpgradeQueueResp(ans, error);
			} else if (ans.getType() == ProtoBasis.eQueueType.Q_TRAINING) {
				return onTrainCorpsQueueResp(ans, error);
			} else if (ans.getType() == ProtoBasis.eQueueType.Q_MILITARY) {
				return onAttackQueueResp(ans, error);
			}
		} else {
			cancelNetDialog();
			showErrorDialog(error);
		}
		return true;
	}

	/**
	 * Handles ids 87 and 2045 by reading the command nested in the answer. On 87, an alliance
	 * member (a non-zero mUnionId) goes to the alliance queues and anyone else goes straight to
	 * the friends list. On 2045 it requests alliance info.
	 */
	protected boolean onRedAlertMsgsResp(ProtoPlayer.GetRedAlertMsgsAnswer ans,
			int error) // 获取游戏提示返回
	{
		if (ans != null && error == 0) {
			Player.GmPlayer player = GmCenter.instance().getPlayer();
			int cmdType = ans.getCmd().getCmd().getNumber();
			switch (cmdType) {
			case 87: {
				if (player.mUnionId != 0) {
					NetBusiness.allianceQueue(2042,
							1);
				} else {
					NetBusiness.getFriendsList();
				}
				showNetDialog2(getString(R.string.loadGameing) + 7 + "/"
						+ TOTAL_STEP);
			}
				break;
			case 2045: {
				// Builds the AL_GET_ALLIANCE_INFO instruction for the player's alliance; its reply
				// is id 2021.
				ProtoBasis.Instruction.Builder instruct = ProtoBasis.Instruction
						.newBuilder();
				instruct.setCmd(ProtoBasis.eCommand.AL_GET_ALLIANCE_INFO);
				ProtoAlliance.GetAllianceInfo.Builder allianceInfo = ProtoAlliance.GetAllianceInfo
						.newBuilder();
				allianceInfo.setCmd(instruct);
				allianceInfo.setAllyId(player.mUnionId);
				NetBusiness.getAllianceInfo(allianceInfo.build());
			}
				break;
			default:
				break;
			}
		} else {
			cancelNetDialog();
			showErrorDialog(error);
		}
		return true;
	}

	/**
	 * The last personal queue step: it requests alert messages with command 87 and shows step 6.
	 */
	protected boolean onAttackQueueResp(ProtoPlayer.Queue ans, int error) {
		if (ans != null && error == 0) {
			NetBusiness.getRedAlertMsgs(87);
			showNetDialog2(getString(R.string.loadGameing) + 6 + "/"
					+ TOTAL_STEP);
		} else {
			cancelNetDialog();
			showErrorDialog(error);
		}
		return true;
	}

	/**
	 * After the upgrade queue reply, requests the same city's training queue (type argument 2)
	 * without changing the progress text.
	 */
	protected boolean onUpgradeQueueResp(ProtoPlayer.Queue ans, int error) {
		if (ans != null && error == 0) {
			Player.GmPlayer player = GmCenter.instance().getPlayer();
			NetBusiness
					.queue(player.mCityId, 31,
							2);
		} else {
			cancelNetDialog();
			showErrorDialog(error);
		}
		return true;
	}

	/**
	 * After the training queue reply, requests the military queue (type argument 3) with city id
	 * 0.
	 */
	protected boolean onTrainCorpsQueueResp(ProtoPlayer.Queue ans, int error) {
		if (ans != null && error == 0) {
			GmCenter.instance().getPlayer();
			NetBusiness.queue(0, 31,
					3);
		} else {
			cancelNetDialog();
			showErrorDialog(error);
		}
		return true;
	}

	/**
	 * Routes the alliance queue answer id 2042 by type, in the same upgrade, training, military
	 * order as the personal queues. Unlike onQueueResp, it and its three helpers return false on
	 * every path.
	 */
	protected boolean onUnionQueueResp(ProtoAlliance.AllianceQueue ans, int error) {
		// 1.城市升级 2.训练军队 3.进攻
		if (ans != null && error == 0) {
			if (ans.getType() == ProtoBasis.eQueueType.Q_UPGRADE) {
				return onUnionUpgradeQueueResp(ans, error);
			} else if (ans.getType() == ProtoBasis.eQueueType.Q_TRAINING) {
				return onUnionTrainCorpsQueueResp(ans, error);
			} else if (ans.getType() == ProtoBasis.eQueueType.Q_MILITARY) {
				return onUnionAttackQueueResp(ans, error);
			}
		} else {
			cancelNetDialog();
			showErrorDialog(error);
		}

		return false;
	}

	private boolean onUnionUpgradeQueueResp(ProtoAlliance.AllianceQueue ans, int error) {
		if (ans != null && error == 0) {
			NetBusiness.allianceQueue(2042, 2);
		} else {
			cancelNetDialog();
			showErrorDialog(error);
		}
		return false;
	}

	private boolean onUnionTrainCorpsQueueResp(ProtoAlliance.AllianceQueue ans, int error) {
		if (ans != null && error == 0) {
			NetBusiness.allianceQueue(2042, 3);
		} else {
			cancelNetDialog();
			showErrorDialog(error);
		}
		return false;
	}

	/**
	 * The last alliance queue step: it requests alert messages with command 2045, and
	 * onRedAlertMsgsResp turns that reply into an alliance info request.
	 */
	private boolean onUnionAttackQueueResp(ProtoAlliance.AllianceQueue ans, int error) {
		if (ans != null && error == 0) {
			NetBusiness.getRedAlertMsgs(2045);
		} else {
			cancelNetDialog();
			showErrorDialog(error);
		}
		return false;
	}

	/**
	 * Handles answer id 2021 by joining the non-alliance path at the friends list request.
	 */
	protected boolean onGetAllianceInfoResp(ProtoAlliance.AllianceAnswer ans, int error) { // 获取联盟信息返回
		boolean ret = false;

		if (ans != null && error == 0) {
			NetBusiness.getFriendsList();
			ret = true;
		} else {
			cancelNetDialog();
			showErrorDialog(error);
			ret = false;
		}

		return ret;
	}

	/**
	 * Handles answer id 67 by requesting the player's knapsack, and shows step 8.
	 */
	protected boolean onFriendsResp(ProtoPlayer.ActorListAnswer ans, int error) { // 获取好友返回
		if (ans != null && error == 0) {
			Player.GmPlayer player = GmCenter.instance().getPlayer();
			NetBusiness.getPlayerKnapsack(player.mPlayerId);
			showNetDialog2(getString(R.string.loadGameing) + 8 + "/"
					+ TOTAL_STEP);
		} else {
			cancelNetDialog();
			showErrorDialog(error);
		}

		return true;
	}

	/**
	 * Handles answer id 17. The bag contents are not read; it requests tiles for the single
	 * position (1,1) and shows step 9.
	 */
	protected boolean onKnapsackResp(ProtoPlayer.PlayerInfoAnswer ans, int error) { // 玩家背包返回
		if (ans != null && error == 0) {
			ArrayList<ProtoPlayer.Position> worldList = new ArrayList<ProtoPlayer.Position>();
			ProtoPlayer.Position.Builder pos = ProtoPlayer.Position
					.newBuilder();
			pos.setX(1);
			pos.setY(1);
			worldList.add(pos.build());
			NetBusiness.getTiles(worldList);
			showNetDialog2(getString(R.string.loadGameing) + 9 + "/"
					+ TOTAL_STEP);
		} else {
			cancelNetDialog();
			showErrorDialog(error);
		}
		return true;
	}

	/**
	 * Handles answer id 37 by storing the world's minimum and maximum corners in GmCenter, then
	 * requests jobs of any type and shows step 10.
	 */
	protected boolean onTileDataResp(ProtoPlayer.TilesAnswer ans, int error) { // 获取世界地图数据返回
		if (ans != null && error == 0) {
			GmCenter gmCenter = GmCenter.instance();

			gmCenter.setMinWorldPos(ans.getMin().getX(), ans.getMin().getY());
			gmCenter.setMaxWorldPos(ans.getMax().getX(), ans.getMax().getY());

			NetBusiness.getEnabledJobs(ProtoBasis.eJobType.JT_ANY);
			showNetDialog2(getString(R.string.loadGameing) + 10 + "/"
					+ TOTAL_STEP);
		} else {
			cancelNetDialog();
			showErrorDialog(error);
		}

		return true;
	}

	/**
	 * Handles answer id 63 by storing the job list. TASKFINISH is set to true when any mainline,
	 * daily or hidden job is achieved, and it is never set to false here. It then requests city
	 * info for step 11 and reports the stored "mg_prefix_mid" value and the server id to the SDK.
	 */
	protected boolean onGetJobsResp(ProtoPlayer.Jobs ans, int error) { // 获取任务返回
		if (ans != null && error == 0) {
			List<ProtoPlayer.Job> jobInfoList = ans.getJobsList();
			Player.GmJobsList gmJobsList = GmCenter.instance().getJobsList();
			gmJobsList.setJobsList(jobInfoList);

			// The loop stops at the first achieved job of those three types, since one match is
			// enough to set the flag.
			for (int i = 0; i < jobInfoList.size(); i++) {
				ProtoPlayer.Job tmpJob = jobInfoList.get(i);
				if (tmpJob.getType() == ProtoBasis.eJobType.JT_MAINLINE
						|| tmpJob.getType() == ProtoBasis.eJobType.JT_DAILY
						|| tmpJob.getType() == ProtoBasis.eJobType.JT_HIDDEN)
					if (tmpJob.getStatus() == ProtoBasis.eJobStatus.JS_ACHIEVED) {
						Resource.TASKFINISH = true;
						break;
					}
			}

			Player.GmPlayer player = GmCenter.instance().getPlayer();
			NetBusiness.getCityinfo(player.mCityId, null);
			showNetDialog2(getString(R.string.loadGameing) + 11 + "/"
					+ TOTAL_STEP);
			
			MGBaseAbstract mgClients = MGBaseAbstract.getInstance(Vellalin.class,
					ctx, "YOUR_APP_ID", "YOUR_APP_KEY");
			mgClients.mgSendCpSid(ctx, Util.getValueFromSharedPreferencesSave("mg_prefix_mid", ctx), Integer.toString(Resource.GAMEWORLD_SERVERID));
			
		} else {
			cancelNetDialog();
			showErrorDialog(error);
		}

		return true;
	}

	/**
	 * Handles answer id 44, the last step. It removes this socket listener and posts message 2 so
	 * MainActivity can start once the textures are also loaded. The mail list request goes out
	 * after the listener is removed, so its reply does not come back here.
	 */
	protected boolean onGetCityInfoResp(ProtoPlayer.CityInfoAnswer ans, int error) // 获取城市信息返回
	{
		boolean ret = false;

		cancelNetDialog();

		if (ans != null && error == 0) {

			cancelNetDialog();

			NetBusiness.RemoveSocketListener(this);
			postMessage(2, 0, 0, null);

			NetBusiness.getMailList(0);
			ret = true;
		} else {
			showErrorDialog(error);
			ret = false;
		}

		return ret;
	}

	/**
	 * obtainMessage takes a Message from the platform pool. The message is queued to mMsgHandle,
	 * so callers on any thread get their work run on the handler's thread.
	 */
	public void postMessage(int what, int arg1, int arg2, Object obj) {
		Message msg = mMsgHandle.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		mMsgHandle.sendMessage(msg);
	}

	/**
	 * Starts the socket worker and registers this listener before connecting, so the 61440 status
	 * event for the login socket reaches socketHandleMsg and then ptmLoginRequest.
	 */
	private void connectLoginServer() {
		// 开启socket网络服务
		NetBusiness.startSocketWork();
		NetBusiness.PutSokcetListener(this);
		NetBusiness.createSocketConnect("SOCKETID_LOGIN",
				"login.example", 9800);

		showNetDialog2(getString(R.string.loginServerConnecting));
	}

	/**
	 * Adds a history label and then the stored historical servers in rows of SERVER_CNT_LINE. The
	 * row count is rounded up: 7 servers give 7/3 = 2 with remainder 1, so 3 rows holding 3, 3 and
	 * 1 buttons. Nothing is added when the history is empty.
	 */
	public void putHistoricalServers(LinearLayout listView) {
		GameServerSet gmServerSet = GmServerManager.instance()
				.getGameServerSet();
		int ServerCnt = gmServerSet.getHistoServerSize();

		if (ServerCnt > 0) {
			LinearLayout llayout = new LinearLayout(this);
			ImageView serverDesc = new ImageView(this);
			serverDesc.setImageResource(R.drawable.histoserver_label);
			llayout.addView(serverDesc);

			listView.addView(llayout);

			ArrayList<GameServerSet.ServerInfo> gmServers = gmServerSet
					.getHistoricalServers();
			int line = gmServers.size() / SERVER_CNT_LINE;
			int reste = gmServers.size() % SERVER_CNT_LINE;

			if (reste != 0) {
				line++;
			}

			for (int i = 0; i < line; i++) {
				LinearLayout lineView = new LinearLayout(this);
				lineView.setOrientation(LinearLayout.HORIZONTAL);

				for (int j = 0; j < SERVER_CNT_LINE; j++) {
					// The inner loop stops at the end of the list, so only the last row can be
					// short.
					if (i * SERVER_CNT_LINE + j < gmServers.size()) {
						GameServerSet.ServerInfo serverInfo = gmServers.get(i
								* SERVER_CNT_LINE + j);

						LayoutInflater layoutIn = getLayoutInflater();
						View serverView = layoutIn.inflate(
								R.layout.gmserver_item, null);

						ImageView newServerIcon = (ImageView) serverView
								.findViewById(R.id.iv_newServerIcon);
						if (!serverInfo.mIsNewServer) {
							newServerIcon.setVisibility(View.INVISIBLE);
						}

						Button btnServer = (Button) serverView
								.findViewById(R.id.btn_server);
						btnServer.setText(serverInfo.mServerName);
						// The button tag holds the server name, and the click handler uses it as
						// the lookup key.
						btnServer.setTag(serverInfo.mServerName);

						btnServer
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										MainGame.instance().clearMainGame();
										mSelServername = (String) view.getTag();

										GameServerSet gmServerSet = GmServerManager
												.instance()
												.getGameServerSet();
										mSelectServer = gmServerSet
												.getHistoServer(mSelServername);

										// Busy degree 3 opens the notice URL and leaves the dialog
										// open. Any other value switches to the game-world socket
										// and closes the dialog.
										if (mSelectServer.mBusyDegree == 3) {
											showPopNetWindow(mSelectServer.mNoticeUrl);
										} else {
											if (!mSelectServer.mDomain
													.equals("")) {
												Resource.GAMEWORLD_REMOTEIP = mSelectServer.mDomain;
											} else {
												Resource.GAMEWORLD_REMOTEIP = mSelectServer.mIPV4;
											}
											Resource.GAMEWORLD_PORT = mSelectServer.mPort;
											Resource.GAMEWORLD_SERVERID = mSelectServer.mServerID;

											Log.e("kalo",
													"server domian 1 -----> "
															+ mSelectServer.mDomain
															+ " server port 1 -----> "
															+ mSelectServer.mPort);

											NetBusiness
													.closeSocketConnect("SOCKETID_LOGIN");

											NetBusiness
													.createSocketConnect(
															"SOCKETID_GAMEWORLD",
															Resource.GAMEWORLD_REMOTEIP,
															Resource.GAMEWORLD_PORT);
											showNetDialog2(getString(R.string.serverConnecting));
											mIsSelServer = true;

											MainActivity.ACTIVITIES_URL = mSelectServer.mActivityUrl;
											mSelectServerDialog.dismiss();
										}
									}
								});

						lineView.addView(serverView);
					} else {
						break;
					}
				}

				listView.addView(lineView);
			}
		}
	}

	/**
	 * Same layout as putHistoricalServers, but for the full server list; it adds an icon for each
	 * busy degree (0, 2, 1 and 3 map to different drawables) and puts a 20-pixel top margin on the
	 * label.
	 */
	public void putAllServers(LinearLayout listView) {
		GameServerSet gmServerSet = GmServerManager.instance()
				.getGameServerSet();
		int serverCnt = gmServerSet.getAllServerSize();

		if (serverCnt > 0) {
			LinearLayout llayout = new LinearLayout(this);
			ImageView serverDesc = new ImageView(this);
			serverDesc.setImageResource(R.drawable.allserver_label);
			llayout.addView(serverDesc);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 20, 0, 0);
			serverDesc.setLayoutParams(params);

			listView.addView(llayout);

			ArrayList<GameServerSet.ServerInfo> gmServers = gmServerSet
					.getAllGameServers();
			int line = gmServers.size() / SERVER_CNT_LINE;
			if (gmServers.size() % SERVER_CNT_LINE != 0) {
				line++;
			}

			for (int i = 0; i < line; i++) {
				LinearLayout lineView = new LinearLayout(this);
				lineView.setOrientation(LinearLayout.HORIZONTAL);

				for (int j = 0; j < SERVER_CNT_LINE; j++) {
					if (i * SERVER_CNT_LINE + j < gmServers.size()) {
						GameServerSet.ServerInfo serverInfo = gmServers.get(i
								* SERVER_CNT_LINE + j);

						LayoutInflater layoutIn = getLayoutInflater();
						View serverView = layoutIn.inflate(
								R.layout.gmserver_item, null);

						ImageView busyDegreeIcon = (ImageView) serverView
								.findViewById(R.id.iv_busyDegree);

						if (serverInfo.mBusyDegree == 0) {
							busyDegreeIcon
									.setImageResource(R.drawable.gmserver_well);
						} else if (serverInfo.mBusyDegree == 2) {
							busyDegreeIcon
									.setImageResource(R.drawable.gmserver_busy);
						} else if (serverInfo.mBusyDegree == 1) {
							busyDegreeIcon
									.setImageResource(R.drawable.gmserver_full);
						} else if (serverInfo.mBusyDegree == 3) {
							busyDegreeIcon
									.setImageResource(R.drawable.gmserver_halt);
						}

						ImageView newServerIcon = (ImageView) serverView
								.findViewById(R.id.iv_newServerIcon);
						if (!serverInfo.mIsNewServer) {
							newServerIcon.setVisibility(View.INVISIBLE);
						}

						Button btnServer = (Button) serverView
								.findViewById(R.id.btn_server);
						btnServer
								.setBackgroundResource(R.drawable.btnpress_allserver);
						btnServer.setText(serverInfo.mServerName);
						btnServer.setTag(serverInfo.mServerName);

						btnServer
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										MainGame.instance().clearMainGame();
										// Here the dialog closes before the busy check, so a
										// server under maintenance shows its notice with the
										// dialog already gone.
										mSelectServerDialog.dismiss();

										mSelServername = (String) view.getTag();

										GameServerSet gmServerSet = GmServerManager
												.instance()
												.getGameServerSet();
										mSelectServer = gmServerSet
												.getGameServer(mSelServername);

										if (mSelectServer.mBusyDegree == 3) {
											showPopNetWindow(mSelectServer.mNoticeUrl);
										} else {
											if (!mSelectServer.mDomain
													.equals("")) {
												Resource.GAMEWORLD_REMOTEIP = mSelectServer.mDomain;
											} else {
												Resource.GAMEWORLD_REMOTEIP = mSelectServer.mIPV4;
											}
											Resource.GAMEWORLD_PORT = mSelectServer.mPort;
											Resource.GAMEWORLD_SERVERID = mSelectServer.mServerID;

											Log.e("kalo",
													"server domian 2 -----> "
															+ mSelectServer.mDomain
															+ " server port 2 -----> "
															+ mSelectServer.mPort);

											NetBusiness
													.closeSocketConnect("SOCKETID_LOGIN");
											NetBusiness
													.createSocketConnect(
															"SOCKETID_GAMEWORLD",
															Resource.GAMEWORLD_REMOTEIP,
															Resource.GAMEWORLD_PORT);

											showNetDialog2(getString(R.string.serverConnecting));

											mIsSelServer = true;

											MainActivity.ACTIVITIES_URL = mSelectServer.mActivityUrl;
										}
									}
								});

						lineView.addView(serverView);
					} else {
						break;
					}
				}

				listView.addView(lineView);
			}
		}
	}

	/**
	 * Dismissing also runs the listener set in showSelectServerDialog, which nulls the field.
	 */
	public void shutSelectServerDialog() {
		if (mSelectServerDialog != null) {
			mSelectServerDialog.dismiss();
		}
	}

	/**
	 * Builds the dialog when none exists, with history rows above the full list, or re-shows a
	 * hidden one. Because dismissal nulls the field, the next call after a dismiss always rebuilds
	 * from the latest lists.
	 */
	public void showSelectServerDialog() {
		if (mSelectServerDialog == null) {
			mSelectServerDialog = new Dialog(this, R.style.comdialog);

			View popDlgView = getLayoutInflater().inflate(R.layout.selectserver,
					null);
			LinearLayout SV_ServerList = (LinearLayout) popDlgView
					.findViewById(R.id.sv_ServerList);

			putHistoricalServers(SV_ServerList);
			putAllServers(SV_ServerList);

			mSelectServerDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							if (mSelectServerDialog != null) {
								mSelectServerDialog = null;
							}
						}
					});

			mSelectServerDialog.setContentView(popDlgView);
			mSelectServerDialog.show();
		} else if (!mSelectServerDialog.isShowing()) {
			mSelectServerDialog.show();
		}
	}

	/**
	 * Reuses one tip dialog: it creates it on first use, otherwise updates its text and shows it
	 * if hidden. OK reopens server selection and Cancel only closes the tip. show is wrapped in
	 * try so a failure to display is only logged.
	 */
	public void showGmServerConnTipDialog(String text) {
		if (mRegisterTipDlg == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.tips);
			builder.setMessage(text);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mRegisterTipDlg.dismiss();
							showSelectServerDialog();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mRegisterTipDlg.dismiss();
						}
					});

			try {
				mRegisterTipDlg = builder.create();
				mRegisterTipDlg.show();
			} catch (Exception e) {
				Log.i("kalo", "---showOperationDialog: msg:" + e.getMessage());
			}
		} else if (!mRegisterTipDlg.isShowing()) {
			mRegisterTipDlg.setMessage(text);
			try {
				mRegisterTipDlg.show();
			} catch (Exception e) {
				Log.i("kalo", "---showOperationDialog: msg:" + e.getMessage());
			}
		} else {
			mRegisterTipDlg.setMessage(text);
		}
	}

	/**
	 * The field is cleared at the start, so every call builds and shows a new dialog whose OK
	 * button runs initData again.
	 */
	public void showFailTipDialog(String text) {
		mFailTipDlg = null;
		if (mFailTipDlg == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.tips);
			builder.setMessage(text);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							initData();
						}
					});

			try {
				mFailTipDlg = builder.create();
				mFailTipDlg.show();
			} catch (Exception e) {
				Log.i("kalo", "---showOperationDialog: msg:" + e.getMessage());
			}
		} else if (!mFailTipDlg.isShowing()) {
			mFailTipDlg.setMessage(text);
			try {
				mFailTipDlg.show();
			} catch (Exception e) {
				Log.i("kalo", "---showOperationDialog: msg:" + e.getMessage());
			}
		} else {
			mFailTipDlg.setMessage(text);
		}
	}

	/**
	 * Records the window id and parameters with guiderManager for every id. Only id 24 also starts
	 * the GameDramaGuider activity with the parameters as a serializable extra. obj must be a
	 * StartGuideParam or null, or the cast throws.
	 */
	protected void openGuideWindow(int id, int arg2, Object obj) {
		guiderManager.instance().setCurGuideWindow(id);
		GuiderParameters.StartGuideParam guideParam = (GuiderParameters.StartGuideParam) obj;
		guiderManager.instance().setStartGuideParam(guideParam);

		if (id == 24) { // 剧情引导窗口
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("StartGuideParam", guideParam);
			intent.putExtras(bundle);
			intent.setClass(this, GameDramaGuider.class);
			startActivityForResult(intent, 0);

		}
	}

	/**
	 * Runs on message 65547, which is posted right after MainActivity starts; the body is empty.
	 */
	private void initJpush() {
	}

}
