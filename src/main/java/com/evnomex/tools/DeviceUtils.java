package com.evnomex.tools;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Reads the device details that go with a new account (AccountManager.createAccount).
 */
public class DeviceUtils {

	private static final String TAG = "DeviceUtils";

	/**
	 * The details read by the last ReadDeviceDetail. They go into protobuf string fields, so none
	 * is ever null: a detail that cannot be read (no permission, no such service, no radio) is "".
	 */
	public static class DeviceDetail {
		public static String MODEL = "";
		public static String OS_VERSION = "";
		public static String MANUFACTURER = "";
		public static String IMEI = "";
		public static String MAC_ADDRESS = "";
	}

	/**
	 * Fills DeviceDetail: model, Android version and manufacturer from android.os.Build, the
	 * IMEI from the TelephonyManager and the Wi-Fi MAC address from the WifiManager. A null
	 * context leaves IMEI and MAC_ADDRESS empty.
	 */
	public static void ReadDeviceDetail(Context context) {
		DeviceDetail.MODEL = notNull(Build.MODEL);
		DeviceDetail.OS_VERSION = notNull(Build.VERSION.RELEASE);
		DeviceDetail.MANUFACTURER = notNull(Build.MANUFACTURER);
		DeviceDetail.IMEI = readImei(context);
		DeviceDetail.MAC_ADDRESS = readMacAddress(context);
	}

	@SuppressWarnings("deprecation")
	private static String readImei(Context context) {
		if (context == null)
			return "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null)
				return "";
			return notNull(tm.getDeviceId());
		} catch (Exception e) {
			// newer systems refuse the IMEI to ordinary apps with a SecurityException
			Log.i(TAG, "imei unavailable: " + e.getMessage());
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	private static String readMacAddress(Context context) {
		if (context == null)
			return "";
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wm == null)
				return "";
			WifiInfo info = wm.getConnectionInfo();
			if (info == null)
				return "";
			return notNull(info.getMacAddress());
		} catch (Exception e) {
			Log.i(TAG, "mac address unavailable: " + e.getMessage());
			return "";
		}
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
