/*
 * Stand-in for the DataEye analytics SDK, which can't be had here: it takes the calls that
 * dataeye.DataEye makes and only logs them (android.util.Log, tag "DataEye").
 */
package com.dataeye;

import android.content.Context;
import android.util.Log;

public class DCAgent {

	static final String TAG = "DataEye";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + name(context));
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + name(context));
	}

	public static void onEventCount(String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
