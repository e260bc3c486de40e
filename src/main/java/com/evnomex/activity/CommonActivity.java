/*
 * Base activity that gives subclasses shared dialogs for network waits, tips and failures, plus
 * toasts and small view helpers. One wait dialog lives in mNetTipDlg and one tip dialog in
 * mOperationTipDlg. The show methods build each one the first time, then reuse it, only changing
 * its text or showing it again. The timeout and send-fail handlers first dismiss the wait dialog,
 * then show a tip only when this activity, or its parent when embedded, is the top activity of the
 * task, and return whether they did. onDestroy dismisses the wait, tip and send-fail dialogs, and
 * lifecycle callbacks are also passed to DataEye.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.ErrorMessage;
import com.evnomex.gmtask.TskHeartBeat;
import com.evnomex.model.GmCenter;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;

import dataeye.DataEye;

/**
 * @note:要实现通用显示网络忙，连接等待等
 * */
public class CommonActivity extends Activity {

	/**
	 * Text view inside whichever wait dialog was built last; showNetDialog sets it to null because
	 * its layout has none, and then text updates are skipped.
	 */
	protected TextView mNetTextView;
	/**
	 * Read only by onCreateDialog when it builds its dialogs; nothing in this class assigns it
	 * beyond the empty default.
	 */
	protected String mTipText = "";

	/**
	 * Shared by onCreateDialog, showNetDialog and showNetDialog2; null means the next show call
	 * builds a new dialog, and cancelNetDialog resets it to null.
	 */
	protected Dialog mNetTipDlg;
	/**
	 * Reused tip dialog; cancelOperationTipDialog dismisses it but keeps the reference, so later
	 * calls only change its message.
	 */
	protected AlertDialog mOperationTipDlg;
 
	/**
	 * Web notice dialog; its dismiss listener sets it to null, so each reopen inflates the layout
	 * and loads the page again.
	 */
	private Dialog mPopNetWindow;

	/**
	 * Last send-failure dialog, kept only so a newer one or onDestroy can dismiss it.
	 */
	private AlertDialog mSendFailDlg;
 
	/**
	 * Ids handled by onCreateDialog; any other id yields null.
	 */
	public final static int DIALOG_NETTIP = 1;
	public final static int DIALOG_OPTIONTIP = 2;

	/**
	 * Pop tip dialog; its dismiss listener sets it to null, so a dialog exists only while it has
	 * not been dismissed.
	 */
	protected Dialog mPopTipDlg;

    /**
     * One toast shared by both showToast overloads, so a new message replaces the text of the
     * current toast instead of queueing another.
     */
    private Toast mToast;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataEye.onEventOpenUI(this);
	}

	/**
	 * Managed-dialog hook: builds the dialog for id from mTipText, stores it in the matching field
	 * and returns it, so later show and cancel calls act on the same instance.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;

		switch (id) {
		case DIALOG_NETTIP: {
			AlertDialog.Builder netBuilder = new AlertDialog.Builder(this);
			View netDlgView = this.getLayoutInflater().inflate(
					R.layout.layout_nettipdialog, null);
			netBuilder.setView(netDlgView);
			mNetTextView = (TextView) netDlgView.findViewById(R.id.tv_nettips);
			// The platform calls onCreateDialog once per id and then reuses the dialog, so a later
			// change to mTipText appears only if it is set on mNetTextView.
			mNetTextView.setText(mTipText);
			mNetTipDlg = netBuilder.create();
			result = mNetTipDlg;
		}
			break;
		case DIALOG_OPTIONTIP: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.tips);
			builder.setMessage(mTipText);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						// Empty listener: the button only closes the dialog, which an alert dialog
						// button does by default.
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			mOperationTipDlg = builder.create();
			result = mOperationTipDlg;
		}

			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Dismisses and forgets the wait dialog, so the next showNetDialog or showNetDialog2 builds a
	 * fresh one with its own layout.
	 */
	public void cancelNetDialog() {
		if (mNetTipDlg != null) {
			mNetTipDlg.dismiss();
			mNetTipDlg = null;
		}
	}

	/**
	 * Shows the wait dialog with a text line. An existing dialog is reused even if showNetDialog
	 * built it; then mNetTextView is null and the text is dropped.
	 */
	public void showNetDialog2(String text) {
		if (mNetTipDlg == null) {
			Dialog netDlg = new Dialog(this, R.style.comdialog);
			View netDlgView = this.getLayoutInflater().inflate(
					R.layout.layout_nettipdialog, null);
			netDlg.setContentView(netDlgView);
			mNetTextView = (TextView) netDlgView.findViewById(R.id.tv_nettips);
			mNetTextView.setText(text);

			// The progress bar takes the pixel size of the progress_1 image, e.g. a 48x48 bitmap
			// gives a 48x48 bar.
			Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.progress_1);
			ProgressBar bar = (ProgressBar) netDlgView
					.findViewById(R.id.progressBar1);
			bar.getLayoutParams().height = imgBitmap.getHeight();
			bar.getLayoutParams().width = imgBitmap.getWidth();
			bar.invalidate();
			// The field is set before show, so if show throws, the exception is only logged and
			// the next call retries show instead of building another dialog.
			try {
				mNetTipDlg = netDlg;
				mNetTipDlg.show();
			} catch (Exception e) {
				Log.i("appdev", "---showNetDialog: msg:" + e.getMessage());
			}
		} else {
			if (!mNetTipDlg.isShowing()) {
				if (mNetTextView != null) {
					mNetTextView.setText(text);
				}
				try {
					mNetTipDlg.show();
				} catch (Exception e) {
					Log.i("appdev", "---showNetDialog: msg:" + e.getMessage());
				}
			} else if (mNetTextView != null) {
				mNetTextView.setText(text);
			}
		}

	}

	/**
	 * This layout has no tip text view, so text is not displayed and mNetTextView is cleared.
	 */
	public void showNetDialog(String text) {
		if (mNetTipDlg == null) {
			Dialog netDlg = new Dialog(this, R.style.comdialog);
			View netDlgView = this.getLayoutInflater().inflate(
					R.layout.layout_nettipdialog2, null);
			netDlg.setContentView(netDlgView);
			mNetTextView = null;

			Bitmap imgBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.progress_1);
			ProgressBar bar = (ProgressBar) netDlgView
					.findViewById(R.id.progressBar1);
			bar.getLayoutParams().height = imgBitmap.getHeight();
			bar.getLayoutParams().width = imgBitmap.getWidth();
			bar.invalidate();
			
			try {
				mNetTipDlg = netDlg;
				mNetTipDlg.show();
			} catch (Exception e) {
				Log.i("appdev", "---showNetDialog: msg:" + e.getMessage());
			}
		} else {
			// An existing dialog is only shown again; one built by showNetDialog2 keeps its old
			// text.
			if (!mNetTipDlg.isShowing()) {
				try {
					mNetTipDlg.show();
				} catch (Exception e) {
					Log.i("appdev", "---showNetDialog: msg:" + e.getMessage());
				}
			}
		}

	}

	/**
	 * Dismiss only; the reference stays, so showOperationDialog later shows the same dialog again
	 * with new text.
	 */
	public void cancelOperationTipDialog() {
		if (mOperationTipDlg != null) {
			mOperationTipDlg.dismiss();
		}
	}

	/**
	 * Builds the tip dialog once, then reuses it; whether hidden or showing, its message is
	 * replaced with text, so only the latest tip is visible.
	 */
	public void showOperationDialog(String text) {
		if (mOperationTipDlg == null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.tips);
			builder.setMessage(text);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			// If show throws, the exception is only logged and the created dialog stays in the
			// field for the next call.
			try{
				mOperationTipDlg = builder.create();
				mOperationTipDlg.show();
			}
			catch(Exception e){
				Log.i("appdev", "---showOperationDialog: msg:" + e.getMessage());
			}
			
		} else {
			if (!mOperationTipDlg.isShowing()) {
				mOperationTipDlg.setMessage(text);
				try{
					mOperationTipDlg.show();
				}catch (Exception e) {
					Log.i("appdev", "---showOperationDialog: msg:" + e.getMessage());
				}
			} else {
				mOperationTipDlg.setMessage(text);
			}
		}
	}

	/**
	 * Looks up the description for errorId in the error-message config and shows it in the tip
	 * dialog; an unknown id falls back to the netfailed text.
	 */
	public void showErrorDialog(int errorId) {
		ErrorMessage errorMessage = ConfigRes.instance().getErrorMessage(false);
		ErrorMessage.ErrorInfo errorInfo = errorMessage.getErrorInfo(errorId);
		if (null != errorInfo) {
			String text = errorInfo.mDesc;
			showOperationDialog(text);
		} else {
			showOperationDialog(this.getString(R.string.netfailed));
		}
	}

	/**
	 * Always dismisses the wait dialog, then shows the timeout tip only when this activity is on
	 * top; it returns true in that case, so the caller knows the tip was shown.
	 */
	public boolean netTimeout() {
		cancelNetDialog();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns the current task, and the class name of its top activity is
		// compared with this one.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String topActivtyName = cn.getClassName();

		String curActivityName = this.getClass().getName();

		boolean handled = false;
		// For a child activity the parent's class name is compared instead of its own.
		if (this.isChild()) {
			curActivityName = this.getParent().getClass().getName();
		}
	
		// only the activity on top of the task shows the tip
		if (topActivtyName.equals(curActivityName)) {
			showOperationDialog(this.getString(R.string.nettimeout));
			handled = true;
		}

		return handled;
	}

	/**
	 * Same top-activity check as netTimeout, but socketId picks one of three connection-specific
	 * messages; any other id shows the fixed "TimeOut" text.
	 */
	public boolean connectTimeout(String socketId){
		cancelNetDialog();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String topActivtyName = cn.getClassName();
		String curActivityName = this.getClass().getName();
		boolean handled = false;
		if (this.isChild()) {
			curActivityName = this.getParent().getClass().getName();
		}
		
		if (topActivtyName.equals(curActivityName)) {
			String desc = "TimeOut";
			if("SOCKETID_GAMEWORLD" == socketId){
				desc = this.getString(R.string.gameServerConnectTimeOut);		
			}else if("SOCKETID_LOGIN" == socketId){
				desc = this.getString(R.string.loginServerConnectTimeOut);
			}else if("SOCKETID_VERSION_VERIFY" == socketId){
				desc = this.getString(R.string.versionServerConnectTimeOut);
			}
			showOperationDialog(desc);
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Same top-activity check; shows a dialog whose positive button asks the heartbeat task to
	 * reconnect and whose negative button only closes it.
	 */
	public boolean netSendFail() {
		cancelNetDialog();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String topActivtyName = cn.getClassName();
		String curActivityName = this.getClass().getName();
		boolean handled = false;
		if (this.isChild()) {
			curActivityName = this.getParent().getClass().getName();
		}
		
		// A new dialog is built on each call and kept in mSendFailDlg, so onDestroy dismisses it.
		// cancelOperationTipDialog does not.
		if (topActivtyName.equals(curActivityName)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.tips);
			builder.setMessage(this.getString(R.string.netSendFail));
			builder.setPositiveButton(R.string.netReconnect,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The heartbeat task is looked up by name at click time; if none is
							// registered, the click only closes the dialog.
							TskHeartBeat tskHeartBeat = (TskHeartBeat)GmCenter.instance().getTaskManager().getTask("heartbeat");
						    if (tskHeartBeat != null) {
						    	tskHeartBeat.manualReconnect();
						    }
						}
					}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			// Dismissing the previous dialog first means repeated failures leave one dialog on
			// screen rather than a stack.
			if (mSendFailDlg != null) {
				mSendFailDlg.dismiss();
			}
			mSendFailDlg = builder.show();
			handled = true;
		}
		
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause (below) are passed to DataEye after the superclass call.
		DataEye.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DataEye.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the wait, tip and send-fail dialogs; the pop tip and web notice dialogs are
		// not handled here.
		super.onDestroy();
		cancelNetDialog();
		cancelOperationTipDialog();
		if (mSendFailDlg != null) {
			mSendFailDlg.dismiss();
			mSendFailDlg = null;
		}
		// Asks the VM for a collection after the dialogs are released; the VM may ignore the
		// request.
		System.gc();
	}

	/**
	 * Acts on msg.arg1. For the two leave codes it shows a toast when this exact class is on top,
	 * then always dismisses its dialogs, removes itself as a socket listener and finishes. For the
	 * change code it only shows a toast. The cast requires the subclass to implement
	 * SocketMsgListener.
	 */
	public void unionActivityExit(Message msg) {
		// 2506: union dismissed
		if (2506 == msg.arg1) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			String activtyName = cn.getClassName();

			// Unlike netTimeout, this compares this class only, never a parent's.
			if(activtyName.equals(this.getClass().getName())){
				Toast.makeText(this, this.getString(R.string.toastUnionDismiss), Toast.LENGTH_SHORT).show();
			}
			cancelNetDialog();
			cancelOperationTipDialog();
			NetBusiness.RemoveSocketListener((SocketMsgListener) CommonActivity.this);
			this.finish();
			
		// 2504: player dismissed from the union
		} else if(2504 == msg.arg1){
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			String activtyName = cn.getClassName();
			if(activtyName.equals(this.getClass().getName())){
				Toast.makeText(this,this.getString(R.string.toastBeDismissed), Toast.LENGTH_SHORT).show();
			}
			cancelNetDialog();
			cancelOperationTipDialog();
			NetBusiness.RemoveSocketListener((SocketMsgListener) this);
			this.finish();
		// 2501: personnel change pushed
		} else if(2501 == msg.arg1){
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			String activtyName = cn.getClassName();
			if(activtyName.equals(this.getClass().getName())){
				// msg.obj must hold a PushPersonnelChange for this code; change values other than
				// the three below show nothing.
				ProtoAlliance.PushPersonnelChange answer = (ProtoAlliance.PushPersonnelChange) msg.obj;
				if(answer.getChange() == ProtoBasis.ePersonnelChange.PC_APPOINT ){
					Toast.makeText(this, this.getString(R.string.tHavePromotion), Toast.LENGTH_SHORT).show();
				}
				else if(answer.getChange() == ProtoBasis.ePersonnelChange.PC_DISMISS ){
					Toast.makeText(this, this.getString(R.string.tHaveDemotion), Toast.LENGTH_SHORT).show();
				}
				else if(answer.getChange() == ProtoBasis.ePersonnelChange.PC_DEMISE ){
					Toast.makeText(this, this.getString(R.string.tHaveDemise) , Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Shows a tip with close and OK buttons, and both dismiss it. While the dialog still exists, a
	 * new tip is ignored and the dialog is only shown again.
	 */
	public void showPopDialog(final String tip) {
		if (mPopTipDlg == null) {
			mPopTipDlg = new Dialog(this, R.style.comdialog);
			View popDlgView = this.getLayoutInflater().inflate(
					R.layout.poptipdialog, null);

			Button closeDialog = (Button) popDlgView
					.findViewById(R.id.btn_closeDialog);

			closeDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPopTipDlg != null) {
						mPopTipDlg.dismiss();
						mPopTipDlg = null;
					}
				}
			});

			Button tipOk = (Button) popDlgView.findViewById(R.id.btn_tipOk);
			tipOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mPopTipDlg != null) {
						mPopTipDlg.dismiss();
						mPopTipDlg = null;
					}

				}
			});

			TextView TipsInfo = (TextView) popDlgView
					.findViewById(R.id.TipsInfo);
			TipsInfo.setText(tip);

			// Clearing the field on any dismissal, by button or otherwise, is what makes the next
			// call rebuild the dialog with the new tip.
			mPopTipDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (mPopTipDlg != null) {
								mPopTipDlg = null;
							}
						}
					});

			mPopTipDlg.setContentView(popDlgView);
			mPopTipDlg.show();
		} else {
			if (!mPopTipDlg.isShowing()) {
				mPopTipDlg.show();
			}
		}

	}

	/**
	 * Shows a notice dialog whose WebView loads url; until it is dismissed, a new url is ignored
	 * and the dialog is only shown again.
	 */
	public void showPopNetWindow(String url) {

		if (mPopNetWindow == null) {
			mPopNetWindow = new Dialog(this, R.style.comdialog);
			View popDlgView = this.getLayoutInflater().inflate(
					R.layout.activities, null);
			
			TextView title = (TextView) popDlgView.findViewById(R.id.tv_noticetitle);
			title.setText(this.getString(R.string.noticeLabel));
			
			Button closeDialog = (Button) popDlgView
					.findViewById(R.id.btn_closeDialog);

			closeDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPopNetWindow != null) {
						mPopNetWindow.dismiss();
					}
				}
			});

			mPopNetWindow
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							if (mPopNetWindow != null) {
								mPopNetWindow = null;
							}
						}
					});

			WebView webview = (WebView) popDlgView
					.findViewById(R.id.gmActivities_webView);
			webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webview.setHorizontalScrollBarEnabled(false);
			webview.setVerticalScrollBarEnabled(false);
			
			webview.loadUrl(url);
			webview.getSettings().setJavaScriptEnabled(true);
			// keep link navigation inside this WebView
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

			});
			mPopNetWindow.setContentView(popDlgView);
			mPopNetWindow.show();
		} else {
			if (!mPopNetWindow.isShowing()) {
				mPopNetWindow.show();
			}
		}
	}

	/**
	 * @param text
	 * @note this method will override the duration value to Toast.LENGTH_SHORT
	 */
    public void showToast(String text) {
    	// makeText is static, so calling it through the null field still builds the toast; it is
    	// created once with empty text and then reused.
    	if (mToast == null) {
    		mToast = mToast.makeText(this,"",Toast.LENGTH_SHORT);
        }
    	mToast.setText(text);
    	mToast.show();

    }

	/**
	 * @param resId
	 */
    public void showToast(int resId) {
    	if (mToast == null) {
    		mToast = mToast.makeText(this,"",Toast.LENGTH_SHORT);
        }
    	mToast.setText(resId);
    	mToast.show();
    }

    /**
     * Cancels the shared toast but keeps the instance, so the next showToast reuses it.
     */
    public void cancelShowToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
    
    /**
     * Sets the background for role ids 1 to 4; any other id leaves the view's background
     * unchanged.
     */
    public void showHeroFace(ImageView imageView, int roleId){
		switch (roleId) {
		case 1:
			imageView.setBackgroundResource(R.drawable.hero_power);
			break;
		case 2:
			imageView.setBackgroundResource(R.drawable.hero_yyah);
			break;
		case 3:
			imageView.setBackgroundResource(R.drawable.hero_wisdom);
			break;
		case 4:
			imageView.setBackgroundResource(R.drawable.hero_purity);
			break;
		default:
			break;
		}	
    }

}
