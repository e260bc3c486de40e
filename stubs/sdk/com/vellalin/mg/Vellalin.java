/*
 * Stand-in for the Vellalin sign-in and billing SDK, which can't be had here: only the members
 * the game calls, with the signatures its calls show. What it does is described in
 * com.vellalin.appserver.MGBaseAbstract. For a test driver: the login dialog's EditText has tag
 * and content description "mg_username", its OK button "mg_ok" and its Cancel button
 * "mg_cancel". Payments are never made: mgPayment always answers "not paid" through
 * PaymentListener.onVellalinError (a test alone may set paidByTest to pay by its own code).
 */
package com.vellalin.mg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.common.PaymentTO;
import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.PaymentListener;
import com.vellalin.listener.ServiceListener;
import com.vellalin.utils.Util;

import java.util.UUID;

/**
 * The SDK implementation the game asks MGBaseAbstract.getInstance for.
 */
public class Vellalin extends MGBaseAbstract {

	private static final String TAG = "Vellalin";

	private static final String KEY_MID = "mg_prefix_mid";
	private static final String KEY_USERNAME = "mg_prefix_username";
	private static final String KEY_GAMEID = "mg_prefix_gameid";
	private static final String KEY_SCODE = "mg_prefix_scode";

	private boolean mToolbarShown = false;

	public Vellalin() {
	}

	/**
	 * Calls listener back with code 0 on the main thread, after the caller's current work.
	 */
	@Override
	public void mgInit(Activity activity, boolean isLandscape, final MGCallbackListener listener) {
		Log.i(TAG, "mgInit appId=" + mAppId);
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.callback(0, "init success");
			}
		});
	}

	@Override
	public void mgLogin(final Activity activity, final DialogListener listener) {
		if (activity == null || activity.isFinishing()) {
			if (listener != null)
				listener.onError(new DialogError("no activity to show the login dialog"));
			return;
		}
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle("Sign in");

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		final EditText edtName = new EditText(activity);
		edtName.setTag("mg_username");
		edtName.setContentDescription("mg_username");
		edtName.setHint("User name");
		edtName.setSingleLine(true);
		edtName.setInputType(InputType.TYPE_CLASS_TEXT);
		edtName.setText(Util.getValueFromSharedPreferencesSave(KEY_USERNAME, activity));
		root.addView(edtName, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button btnCancel = new Button(activity);
		btnCancel.setText("Cancel");
		btnCancel.setTag("mg_cancel");
		btnCancel.setContentDescription("mg_cancel");
		Button btnOk = new Button(activity);
		btnOk.setText("OK");
		btnOk.setTag("mg_ok");
		btnOk.setContentDescription("mg_ok");
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setContentView(root);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				if (listener != null)
					listener.onCannel();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = edtName.getText().toString().trim();
				if (name.length() == 0) {
					edtName.setError("Please enter a user name");
					return;
				}
				String gameId = (mAppId != null) ? mAppId : "";
				SharedPreferences.Editor editor = activity
						.getSharedPreferences(Util.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
				editor.putString(KEY_MID, name);
				editor.putString(KEY_USERNAME, name);
				editor.putString(KEY_GAMEID, gameId);
				editor.putString(KEY_SCODE, UUID.randomUUID().toString().replace("-", ""));
				editor.commit();
				dialog.dismiss();
				if (listener != null) {
					Bundle bundle = new Bundle();
					bundle.putString(KEY_MID, name);
					bundle.putString(KEY_USERNAME, name);
					bundle.putString(KEY_GAMEID, gameId);
					listener.onComplete(bundle);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Forgets the saved login (id, user name, session code) and calls onComplete.
	 */
	@Override
	public void mgLogout(Activity activity, ServiceListener listener) {
		Context context = (activity != null) ? activity : mContext;
		if (context != null) {
			context.getSharedPreferences(Util.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
					.remove(KEY_MID).remove(KEY_USERNAME).remove(KEY_SCODE).commit();
		}
		if (listener != null)
			listener.onComplete(new Bundle());
	}

	/**
	 * Only a test sets this, to a payment made by test code: when it accepts the order, mgPayment
	 * answers paid (onComplete). Left null, as everywhere else, nothing is ever paid.
	 */
	public static java.util.function.Predicate<PaymentTO> paidByTest;

	/**
	 * A billing stand-in takes no money: every payment is answered as not paid, unless a test has
	 * set paidByTest and it accepts the order.
	 */
	@Override
	public void mgPayment(Activity activity, PaymentTO payment, PaymentListener listener) {
		if (paidByTest != null && payment != null && paidByTest.test(payment)) {
			Log.i(TAG, "mgPayment paid by the test, order " + payment.eif);
			if (listener != null)
				listener.onComplete(new Bundle());
			return;
		}
		Log.i(TAG, "mgPayment refused, order " + (payment != null ? payment.eif : null));
		if (listener != null)
			listener.onVellalinError(new VellalinError("payment unavailable: not paid"));
	}

	@Override
	public void mgShowToolbar() {
		if (!mToolbarShown) {
			mToolbarShown = true;
			Log.d(TAG, "mgShowToolbar");
		}
	}

	@Override
	public void mgHideToolbar() {
		if (mToolbarShown) {
			mToolbarShown = false;
			Log.d(TAG, "mgHideToolbar");
		}
	}

	@Override
	public void mgSendCpSid(Context context, String mid, String serverId) {
		Log.i(TAG, "mgSendCpSid mid=" + mid + " serverId=" + serverId);
	}
}
