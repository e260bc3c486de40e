/*
 * Runs the splash screen: it checks the network, asks a version server which client and config
 * versions are current, and then prompts for a package download, pulls a newer config, or goes on
 * to the login screen. onCreate registers this activity as a socket listener and starts a
 * one-second timer task. Socket replies arrive in socketHandleMsg, which drives VersionVerifyReq
 * and VersionVerifyResp. Results become messages on MsgHandle, and timerCall enters the game once
 * mflowFinsh is set and the minimum display time has passed. shutDown, onDestroy and the back key
 * each cancel the timer task and unregister the listener.
 */
package com.evnomex.platform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidplatform.AndroidFiles;

import com.evnomex.APNtools.ApnNode;
import com.evnomex.APNtools.ApnUtility;
import com.evnomex.VersionManager;
import com.evnomex.activity.CommonActivity;
import com.evnomex.activity.HelpDocumentActivity;
import com.evnomex.gameres.resconfig.GameVersion;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmFilePath;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Resource;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoLogin;
import com.evnomex.tools.FileUtils;

import gameengine.GmEnter;

import java.io.File;

public class platformLogo extends CommonActivity implements ICommonTimerCall,
		SocketMsgListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null outside the activity's lifetime.
	 */
	public static platformLogo instance = null;

	private LinearLayout ll_gamelogo;
	private ImageView gamelogo;
	/**
	 * Message codes handled by MsgHandle. Their values stay apart from the 8195 to 8200 codes the
	 * same handler checks, because both if-chains test msg.what. The three OPT_TIPS values also
	 * serve as the tipFlag that picks the OK-button action in showTipsDialog.
	 */
	static public int OPT_TIPS_NO_NETWORK = 1;
	static public int OPT_TIPS_CONFIG_NETWORK = 2;
	static public int OPT_TIPS_NO_MATCH_NETWORK = 3;
	static public int CONFIG_NETWORK_SUCCESS = 4;
	static public int SHUT_DOWN_LOGO = 5;
	static public int SHOW_NET_DIALOG = 6;

	public static int CHECK_NET_AVAILABLE = 7;

	public static int CHECK_NET_UNAVAILABLE = 8;
	/**
	 * When true, onResume checks the default APN. It is cleared only when that APN's name lacks
	 * "net".
	 */
	public static boolean MANUAL_SET_APN = false;
	private MsgHandle mMsgHandle = new MsgHandle(); // 消息处理器
	private TaskManager mTaskManager = GmCenter.instance().getTaskManager();
	/**
	 * Set once the version check needs no further download, or by message 8195 after a config
	 * download. timerCall will not enter the game until it is true.
	 */
	private boolean mflowFinsh = false;
	/**
	 * Counted in timer ticks, and the task runs every 1000 ms, so the logo shows for at least two
	 * ticks before login.
	 */
	private int mSojournLimit = 2;
	private int mSojournTime = 0;
	private boolean mIsCompulsive = false;// 是否强制取得最新客户端
	private String mUrl = null;// 更新包的URL
	private String mAppUrl = null;// 游戏包下载的URL
	private AlertDialog mTipDialog = null;// 检查更新的框
	/**
	 * Written by the update dialog's buttons and read by dlgDismiss to choose between the download
	 * and cancel paths.
	 */
	private boolean mSelectUpGamePkg = false;// 是否玩家选择升级游戏包
	/**
	 * Guards EnterGame, so the login screen starts only once even though timerCall keeps posting
	 * 8197.
	 */
	private boolean mEnterGame = false;

	private ApnUtility mApnUtility; // 手机APN与游戏同步的工具

	private AlertDialog mApnNetTipsDlg;// 网络不可用的提示框

	/**
	 * Opened through showPopNetWindow when the version-server connection result carries 500 in
	 * arg2.
	 */
	private String mLoginNoticeUrl = "http://notice.example:9803/help/ServerStopped.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GmGlobal.isGameStart = true;

		setContentView(R.layout.layout_gamelogo);
		instance = this;
		mApnUtility = new ApnUtility(this);
		// Must run after setContentView, because initData looks up the logo views. It also opens
		// the version socket whose replies drive the rest of the flow.
		initData();

		postMessage(CHECK_NET_AVAILABLE, 0, 0, null);
	}

	// 最多检查4次当前是否有可用的网络连接
	public boolean isNetworkAvailable() {

		int counter = 0;
		// Retries up to four times back to back, with no wait between tries. It returns on the
		// first try that finds an active network that is both available and connected.
		while (counter++ < 4) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
			} else {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isAvailable() && info.isConnected()) {
					return true;
				}
			}

		}

		return false;
	}

	private void initData() {
		GmEnter.files = new AndroidFiles(getAssets());
		// Socket work is started and this listener is registered before the connect call, so the
		// connection-result message 61440 reaches socketHandleMsg.
		NetBusiness.startSocketWork();
		NetBusiness.PutSokcetListener(this);
		NetBusiness.createSocketConnect("SOCKETID_VERSION_VERIFY",
				"verupdate.example", 9800);

		mTaskManager.startTimer();
		CommonTimerTask timerTask = new CommonTimerTask(this);
		// Schedules timerCall every second after a one-second delay. The name "commontimer" is
		// what each cleanup path cancels.
		mTaskManager.addTask("commontimer", timerTask, 1000L, 1000L);

		Resource.PACKAGE_NAME = this.getPackageName();

		ll_gamelogo = (LinearLayout) findViewById(R.id.ll_gamelogo);
		gamelogo = (ImageView) findViewById(R.id.gamelogo);
		ll_gamelogo.setBackgroundResource(R.drawable.logo_enterprise);
		gamelogo.setImageBitmap(null);

		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// VERSION_CODE is later compared with the server's major version in VersionVerifyResp.
		Resource.VERSION_NAME = packInfo.versionName;
		Resource.VERSION_CODE = packInfo.versionCode;
	}

	private void shutDown() {
		if (null != mApnUtility) {
			mApnUtility.destroyApnUtility();
			mApnUtility = null;
		}

		mTaskManager.cancelTask("commontimer");
		NetBusiness.RemoveSocketListener(this);
		NetBusiness.closeSocketConnect("SOCKETID_VERSION_VERIFY");
		// finish() comes last, after the timer task and socket are released, so no late timer or
		// socket callback reaches a finished activity through these hooks.
		finish();
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean result = false;
		switch (msg.what) {
		case 61440:// 与服务器连接成功后的消息传递过来的socketid
			// arg2 of 500 shows the notice page instead of asking for version info. Any other
			// value is passed to VersionVerifyReq, which treats zero as success.
			if (500 == msg.arg2) {
				cancelNetDialog();
				showPopNetWindow(mLoginNoticeUrl);
			} else {
				VersionVerifyReq(msg);
			}
			break;
		case 61442:
			// Only a reply whose arg1 is 90 is treated as the version answer. Other replies on
			// 61442 leave result false.
			if (90 == msg.arg1) {
				Log.e("LogoTag", "VersionVerifyResp ......");
				result = VersionVerifyResp((ProtoLogin.VersionInfo) msg.obj, msg.arg2);
			}
			break;

		case 61446:
			result = netTimeout();
			break;

		case 61449: {
			connectTimeout((String) (msg.obj));
			break;
		}
		}
		return result;
	}

	// 请求版本信息处理
	protected void VersionVerifyReq(Message msg) {
		String socketId = (String) msg.obj;
		// 连接版本服务器成功
		if (0 == msg.arg2 && "SOCKETID_VERSION_VERIFY" == socketId) {
			ProtoBasis.Instruction.Builder instruct = ProtoBasis.Instruction
					.newBuilder();
			instruct.setCmd(ProtoBasis.eCommand.GET_VERSION_INFO);
			instruct.setId(10086L);
			ProtoLogin.VersionInfo.Builder verInfo = ProtoLogin.VersionInfo
					.newBuilder();
			verInfo.setCmd(instruct);
			verInfo.setChannel("201361");
			verInfo.setPlatformDesc("android");
			NetBusiness.VersionInfoVerify(verInfo.build());
		} else if (0 != msg.arg2) {
			cancelNetDialog();
			showOperationDialog(getString(R.string.versionServerConnectFail));
		}
	}

	// 收到版本信息回复处理
	protected boolean VersionVerifyResp(ProtoLogin.VersionInfo answer, int error) {
		boolean result = true;
		// A missing answer or a nonzero error ends the flow with an error dialog. mflowFinsh stays
		// false, so timerCall never enters the game.
		if (null == answer || 0 != error) {
			cancelNetDialog();
			showErrorDialog(error);
			result = false;
		} else {
			Log.e("LogoTag", "VersionVerifyResp OK ......");
			String platform = answer.getPlatformDesc();
			// 外部版本号
			int majorVer = answer.getMajorVer();
			// 内部版本号
			int minorVer = answer.getMinorVer();

			// 更新包的URL
			mUrl = answer.getPkgUrl();
			// 更新游戏包
			mAppUrl = answer.getAppUrl();
			// 是否强制更新
			mIsCompulsive = answer.getIsCompulsive();
			HelpDocumentActivity.HELP_URL = answer.getHelpUrl();
			ChargeActivity.CHARGE_NOTIFY_URL = answer.getRechargeNotifyUrl();
			// 版本管理类
			VersionManager verManager = VersionManager.instance()
					.getVersionManager();
			// 确保版本配置目录存在
			File gmfile = new File(GmFilePath.getGmfilePath()
					+ VersionManager.VERSION_PATH);
			if (!gmfile.exists()) {
				gmfile.mkdirs();
			}
			File verfile = new File(GmFilePath.getGmfilePath()
					+ VersionManager.VERSION_PATH + "/" + "Versioncfg.csv");

			boolean fileExist = verfile.exists();
			// With a downloaded Versioncfg.csv present, the config is read twice, switching the
			// static cfgIsUpdate and VERSION_PATH before each read. The first read uses the
			// external gmres folder and the second the packaged one. The copy with the larger
			// minor version is kept. For example, external 12 against packaged 10 selects the
			// external copy, while a tie selects the packaged one.
			if (fileExist) {
				// 比较外部已下载配置与包内配置的版本,选用较新的一份
				VersionManager.cfgIsUpdate = true;
				VersionManager.VERSION_PATH = GmFilePath.getGmfilePath() + "gmres";
				GameVersion.VersionInfo outVerInfo = verManager.getGameVersion(true)
						.getGmVersionInfo(platform);
				int mMajorVer = outVerInfo.mMajorVer;
				int outMinor = outVerInfo.mMinorVer;

				VersionManager.cfgIsUpdate = false;
				VersionManager.VERSION_PATH = "gmres";
				GameVersion.VersionInfo inVerInfo = verManager.getGameVersion(true)
						.getGmVersionInfo(platform);
				int mMajorVer1 = inVerInfo.mMajorVer;
				int inMinor = inVerInfo.mMinorVer;

				if (outMinor > inMinor) {
					VersionManager.cfgIsUpdate = true;
					VersionManager.VERSION_PATH = GmFilePath.getGmfilePath()
							+ "gmres";
				} else {
					VersionManager.cfgIsUpdate = false;
					VersionManager.VERSION_PATH = "gmres";
				}
			}
			// Re-reads the config under whichever source was just selected; with no downloaded
			// file it uses the current VersionManager settings.
			GameVersion.VersionInfo verInfo = verManager.getGameVersion(true)
					.getGmVersionInfo(platform);
			// 客户端版本低于服务器外部版本号
			if (Resource.VERSION_CODE < majorVer) {
				cancelNetDialog();
				ShowGamePkgUpdateTip("发现新版本,是否立即更新?");
			} else {
				// 配置版本低于服务器,更新配置文件
				if (verInfo.mMinorVer < minorVer) {
					// Starts the config download from mUrl. Completion is expected as message
					// 8195, which marks the external config in use and finishes the flow.
					verManager.loadVersionCfgFile(getApplicationContext(), mUrl);
					showNetDialog2(getString(R.string.gameConfigUpdating));
				} else {
					// Both branches do the same thing: close the wait dialog and let timerCall
					// enter the game.
					if (fileExist) {
						cancelNetDialog();
						mflowFinsh = true;
					} else if (!fileExist) {
						cancelNetDialog();
						mflowFinsh = true;
					}
				}
			}
		}

		return result;
	}

	// 游戏启动流程完毕,玩家开始登陆
	protected void EnterGame() {
		if (false == mEnterGame) {
			Log.e("EnterTag", "EnterGame");
			Intent intent = new Intent();
			intent.setClass(this, platformLogin.class);
			startActivity(intent);
			// shutDown finishes this activity after the login activity has been started.
			shutDown();
			mEnterGame = true;
		}
	}

	public void postMessage(int what, int arg1, int arg2, Object obj) {
		// Handing work to mMsgHandle runs it on the looper of the thread that built the activity,
		// so the dialogs and views touched there are not touched from socket or timer threads.
		Message msg = mMsgHandle.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		mMsgHandle.sendMessage(msg);

	}

	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The 8195 to 8200 codes: config download done, enter game, show the company logo, and
			// show the game logo.
			if (8195 == msg.what) {
				VersionManager.cfgIsUpdate = true;
				cancelNetDialog();
				mflowFinsh = true;

			} else if (8197 == msg.what) {
				EnterGame();
			} else if (8199 == msg.what) {
				ll_gamelogo.setBackgroundResource(R.drawable.logo_enterprise);
				gamelogo.setImageBitmap(null);
			} else if (8200 == msg.what) {
				ll_gamelogo.setBackgroundColor(getResources().getColor(
						R.color.LightBlue));
				gamelogo.setImageResource(R.drawable.game_logo);
			}

			if (platformLogo.OPT_TIPS_NO_NETWORK == msg.what) {
				showTipsDialog(getString(R.string.NetworkNotValid),
						OPT_TIPS_NO_NETWORK);
			} else if (platformLogo.OPT_TIPS_CONFIG_NETWORK == msg.what) {
				showTipsDialog(getString(R.string.NeedReconfigNetwork),
						OPT_TIPS_CONFIG_NETWORK);
			} else if (platformLogo.OPT_TIPS_NO_MATCH_NETWORK == msg.what) {
				showTipsDialog(getString(R.string.NetworkNotMatch),
						OPT_TIPS_NO_MATCH_NETWORK);
			} else if (platformLogo.CONFIG_NETWORK_SUCCESS == msg.what) {
				cancelNetDialog();
				// After a successful network reconfiguration, the whole setup runs again,
				// including a new socket connect and a new timer task.
				initData();
			} else if (SHUT_DOWN_LOGO == msg.what) {
				shutDown();
			} else if (SHOW_NET_DIALOG == msg.what) {
				showNetDialog2(getString(R.string.NetworkIsSetting));
			} else if (CHECK_NET_AVAILABLE == msg.what) {
				boolean isavailable = isNetworkAvailable();
				if (false == isavailable) {
					// Only warns. The version request still depends on the socket connect started
					// in initData.
					Toast.makeText(platformLogo.this,
							getString(R.string.plsCheckNetSet),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void timerCall() {
		mSojournTime++;
		// On the first tick (mSojournTime 1), it posts 8199 to show the company logo. From tick 2
		// on, once mflowFinsh is true, it posts 8197 on every tick; mEnterGame keeps the entry to
		// once.
		if (mSojournTime < 2) {
			postMessage(8199, 0, 0, null);
		}
		if (mflowFinsh && mSojournTime >= mSojournLimit) {
			postMessage(8197, 0, 0, null);
		}

	}

	// 玩家选择立即下载游戏包
	protected void PlayerSelectUpGamePkg() {
		Intent intent = new Intent();
		// Opens mAppUrl through a VIEW intent, usually a browser. Socket work is then stopped
		// before this activity closes.
		intent.setAction("android.intent.action.VIEW");

		Uri content_uri_browsers = Uri.parse(mAppUrl);
		intent.setData(content_uri_browsers);
		startActivity(intent);
		mTaskManager.cancelTask("commontimer");
		NetBusiness.RemoveSocketListener(this);
		NetBusiness.stopSocketWork();
		shutDown();

	}

	protected void PlayerCancelUpGamePkg() {
		// A forced update cannot be skipped, so declining closes the app flow. Otherwise the
		// current client goes on to login.
		if (mIsCompulsive) {
			mTaskManager.cancelTask("commontimer");
			NetBusiness.RemoveSocketListener(this);
			NetBusiness.stopSocketWork();
			shutDown();
		} else {
			EnterGame();
		}

	}

	protected void ShowGamePkgUpdateTip(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.tips);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mTipDialog.dismiss();
						// For a forced update, either button deletes the downloaded gmres folder,
						// so the next run falls back to the packaged config.
						if (mIsCompulsive) {
							String fpath = GmFilePath.getGmfilePath()
									+ "gmres";
							File gmfile = new File(fpath);
							if (gmfile.exists()) {
								FileUtils.delete(fpath);
							}
						}
						mSelectUpGamePkg = true;
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mTipDialog.dismiss();
						if (mIsCompulsive) {
							String fpath = GmFilePath.getGmfilePath()
									+ "gmres";
							File gmfile = new File(fpath);
							if (gmfile.exists()) {
								FileUtils.delete(fpath);
							}
						}
						// Dismissing the dialog by any means other than these buttons leaves the
						// flag at its current value, false unless OK was pressed earlier, which
						// leads to the cancel path.
						mSelectUpGamePkg = false;
					}
				});
		try {
			mTipDialog = builder.create();
			mTipDialog.show();
		} catch (Exception e) {
			Log.i("LogoTag", "---showOperationDialog: msg:" + e.getMessage());
		}

		dlgDismiss dlgMisslis = new dlgDismiss();
		// Attached after show(), and fires on every dismissal. The button choice takes effect
		// through this listener, not inside the click handlers.
		mTipDialog.setOnDismissListener(dlgMisslis);
	}

	protected class dlgDismiss implements DialogInterface.OnDismissListener {

		public void onDismiss(DialogInterface dialog) {
			Log.i("LogoTag", "the dialog dismiss !");
			if (mSelectUpGamePkg) {
				PlayerSelectUpGamePkg();
			} else {
				PlayerCancelUpGamePkg();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTaskManager.cancelTask("commontimer");
		NetBusiness.RemoveSocketListener(this);
		NetBusiness.closeSocketConnect("SOCKETID_VERSION_VERIFY");

		// Clears the static reference so other classes see no live splash screen.
		instance = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mTaskManager.cancelTask("commontimer");
			NetBusiness.RemoveSocketListener(this);
			NetBusiness.stopSocketWork();
			// Unlike shutDown alone, the back key also stops socket and HTTP work entirely.
			NetBusiness.stopHttpWork();
			shutDown();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void showTipsDialog(String text, final int tipFlag) {
		// A single dialog is reused across calls. When it already exists, only its message
		// changes. Its OK action still follows the tipFlag it was first built with, and it keeps
		// the buttons of whichever method created it first.
		if (mApnNetTipsDlg == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.tips);
			builder.setMessage(text);
			builder.setPositiveButton(R.string.ok,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// No network or a non-matching network closes the splash screen. A
							// reconfigurable network starts the APN setup and shows the "setting"
							// dialog.
							if (tipFlag == OPT_TIPS_NO_NETWORK) {
								shutDown();
								mApnNetTipsDlg.cancel();
								mApnNetTipsDlg = null;
							} else if (tipFlag == OPT_TIPS_CONFIG_NETWORK) {
								showNetDialog2(getString(R.string.NetworkIsSetting));
								mApnUtility.ConfigNetworkToNetType();
								mApnNetTipsDlg.cancel();
								mApnNetTipsDlg = null;
							} else if (tipFlag == OPT_TIPS_NO_MATCH_NETWORK) {
								shutDown();
								mApnNetTipsDlg.cancel();
								mApnNetTipsDlg = null;
							}
						}
					});
			try {
				mApnNetTipsDlg = builder.create();
				mApnNetTipsDlg.show();
			} catch (Exception e) {
				Log.i("LogoTag", "---showOperationDialog: msg:" + e.getMessage());
			}
		} else if (mApnNetTipsDlg.isShowing() == false) {
			mApnNetTipsDlg.setMessage(text);
			try {
				mApnNetTipsDlg.show();
			} catch (Exception e) {
				Log.i("LogoTag", "---showOperationDialog: msg:" + e.getMessage());
			}
		} else {
			mApnNetTipsDlg.setMessage(text);
		}

	}

	public void showTipsDialogWithCancel(String text, final int tipFlag) {
		if (mApnNetTipsDlg == null) {
			// Shares mApnNetTipsDlg with showTipsDialog. OK always attempts network configuration,
			// and Cancel just closes and clears the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.tips);
			builder.setMessage(text);
			builder.setPositiveButton(R.string.ok,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showNetDialog2(getString(R.string.NetworkIsSetting));
							mApnUtility.ConfigNetworkToNetType();
							mApnNetTipsDlg.cancel();
							mApnNetTipsDlg = null;
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							mApnNetTipsDlg.cancel();
							mApnNetTipsDlg = null;
						}
					});
			try {
				mApnNetTipsDlg = builder.create();
				mApnNetTipsDlg.show();
			} catch (Exception e) {
				Log.i("LogoTag", "---showOperationDialog: msg:" + e.getMessage());
			}
		} else if (mApnNetTipsDlg.isShowing() == false) {
			mApnNetTipsDlg.setMessage(text);
			try {
				mApnNetTipsDlg.show();
			} catch (Exception e) {
				Log.i("LogoTag", "---showOperationDialog: msg:" + e.getMessage());
			}
		} else {
			mApnNetTipsDlg.setMessage(text);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MANUAL_SET_APN) {
			ApnNode apnNode = mApnUtility.getDefaultAPN();
			// An APN whose name contains "net" is accepted silently. Any other APN offers
			// reconfiguration, passing 0 as tipFlag since this dialog's buttons do not use it.
			if (apnNode.getApn().indexOf("net") > -1) {

			} else {
				showTipsDialogWithCancel(
						getString(R.string.NeedReconfigNetwork), 0);
				MANUAL_SET_APN = false;
			}
		}

	}
}
