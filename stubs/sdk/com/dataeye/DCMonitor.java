/*
 * Stand-in for the DataEye analytics SDK, which can't be had here: it takes the calls that
 * dataeye.DataEye makes and only logs them (android.util.Log, tag "DataEye").
 */
package com.dataeye;

import android.util.Log;

public class DCMonitor {

	public static void addMonitor(String callingClass, String type, boolean isSuccess, long timeMs) {
		Log.d(DCAgent.TAG, "monitor " + callingClass + " " + type + " " + isSuccess + " " + timeMs);
	}
}
