/*
 * Stand-in for the Vellalin sign-in and billing SDK, which can't be had here: only the members
 * the game calls, with the signatures its calls show. See com.vellalin.appserver.MGBaseAbstract
 * for what the stand-in does.
 */
package com.vellalin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * SDK helpers the game uses.
 */
public class Util {

	/**
	 * The one SharedPreferences file where the SDK keeps what it saved at login
	 * ("mg_prefix_mid", "mg_prefix_username", "mg_prefix_gameid", "mg_prefix_scode").
	 */
	public static final String PREFERENCES_NAME = "mg_prefix_save";

	/**
	 * Shows msg: in a dialog with an OK button over an activity that is not finishing, as a
	 * toast otherwise.
	 */
	public static void alert(Context context, String msg) {
		if (context == null)
			return;
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			new AlertDialog.Builder(context).setMessage(msg)
					.setPositiveButton(android.R.string.ok, null).show();
		} else {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The value the SDK saved under key, or "" when none was saved.
	 */
	public static String getValueFromSharedPreferencesSave(String key, Context context) {
		if (context == null || key == null)
			return "";
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}
}
