package com.evnomex.APNtools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.evnomex.platform.platformLogo;

/**
 * Keeps the phone's APN in step with the game: the game's socket connections want a direct
 * ("...net", e.g. cmnet, uninet, ctnet) access point, not a WAP one.
 *
 * getDefaultAPN reads the preferred APN (content://telephony/carriers/preferapn).
 * ConfigNetworkToNetType makes a "net" APN of the current carrier the preferred one. Writing the
 * APN settings is reserved to system apps on most phones; when the write is refused (or no "net"
 * APN is found) the system's APN settings screen is opened for the player, and
 * platformLogo.MANUAL_SET_APN is set so that platformLogo checks the APN again when it resumes.
 * Either way a watcher then waits for a usable connection and posts
 * platformLogo.CONFIG_NETWORK_SUCCESS to platformLogo, or platformLogo.OPT_TIPS_NO_NETWORK when
 * none came within WAIT_NETWORK_MS.
 */
public class ApnUtility {

	private static final String TAG = "ApnUtility";

	public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	public static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");

	/** How long the watcher waits for a connection after the APN was changed. */
	private static final long WAIT_NETWORK_MS = 120 * 1000L;
	private static final long WAIT_STEP_MS = 1000L;

	private volatile Context mContext;
	private volatile Thread mWatcher = null;

	public ApnUtility(Context context) {
		mContext = context;
	}

	/**
	 * The preferred APN. Never null: when it cannot be read (no telephony provider, no
	 * permission, no preferred APN) the node's fields are "".
	 */
	public ApnNode getDefaultAPN() {
		ApnNode node = null;
		Context context = mContext;
		if (context != null) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(PREFERRED_APN_URI,
						new String[] { "_id", "apn", "type" }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					node = new ApnNode(cursor.getString(0), cursor.getString(1), cursor.getString(2));
				}
			} catch (Exception e) {
				Log.i(TAG, "preferred apn unreadable: " + e.getMessage());
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		if (node == null)
			node = new ApnNode("", "", "");
		return node;
	}

	/**
	 * Makes a "net" APN of the current carrier the preferred one, or opens the APN settings
	 * screen when that cannot be done here; then waits for the network (see the class comment).
	 */
	public void ConfigNetworkToNetType() {
		Context context = mContext;
		if (context == null)
			return;

		boolean changed = false;
		ApnNode current = getDefaultAPN();
		if (isNetApn(current)) {
			changed = true;
		} else {
			ApnNode netApn = findNetApn(context.getContentResolver());
			if (netApn != null)
				changed = setDefaultAPN(context.getContentResolver(), netApn);
		}

		if (!changed) {
			try {
				Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				platformLogo.MANUAL_SET_APN = true;
			} catch (Exception e) {
				Log.i(TAG, "apn settings screen unavailable: " + e.getMessage());
			}
		}
		startNetworkWatcher();
	}

	/**
	 * Stops the watcher and lets go of the context.
	 */
	public void destroyApnUtility() {
		Thread watcher = mWatcher;
		mWatcher = null;
		if (watcher != null)
			watcher.interrupt();
		mContext = null;
	}

	private static boolean isNetApn(ApnNode node) {
		return node != null && node.getApn().toLowerCase().indexOf("net") > -1;
	}

	/**
	 * A "net" APN of the current carrier that carries default traffic, or null.
	 */
	private ApnNode findNetApn(ContentResolver resolver) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(APN_TABLE_URI, new String[] { "_id", "apn", "type" },
					"current = 1", null, null);
			while (cursor != null && cursor.moveToNext()) {
				ApnNode node = new ApnNode(cursor.getString(0), cursor.getString(1), cursor.getString(2));
				String type = node.getType();
				boolean carriesDefault = type.length() == 0 || type.indexOf("default") > -1
						|| type.indexOf("*") > -1;
				if (isNetApn(node) && carriesDefault && node.getId().length() > 0)
					return node;
			}
		} catch (Exception e) {
			Log.i(TAG, "apn table unreadable: " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	private boolean setDefaultAPN(ContentResolver resolver, ApnNode node) {
		try {
			ContentValues values = new ContentValues();
			values.put("apn_id", node.getId());
			return resolver.update(PREFERRED_APN_URI, values, null, null) > 0;
		} catch (Exception e) {
			// WRITE_APN_SETTINGS is granted to system apps only on most phones
			Log.i(TAG, "preferred apn not writable: " + e.getMessage());
			return false;
		}
	}

	private void startNetworkWatcher() {
		if (mWatcher != null)
			return;
		final Thread watcher = new Thread("apn-network-watcher") {
			@Override
			public void run() {
				long waited = 0;
				boolean connected = false;
				while (mWatcher == this && waited < WAIT_NETWORK_MS) {
					if (isNetworkConnected()) {
						connected = true;
						break;
					}
					try {
						Thread.sleep(WAIT_STEP_MS);
					} catch (InterruptedException e) {
						return;
					}
					waited += WAIT_STEP_MS;
				}
				if (mWatcher != this)
					return;
				mWatcher = null;
				platformLogo logo = platformLogo.instance;
				if (logo != null) {
					if (connected)
						logo.postMessage(platformLogo.CONFIG_NETWORK_SUCCESS, 0, 0, null);
					else
						logo.postMessage(platformLogo.OPT_TIPS_NO_NETWORK, 0, 0, null);
				}
			}
		};
		mWatcher = watcher;
		watcher.start();
	}

	private boolean isNetworkConnected() {
		Context context = mContext;
		if (context == null)
			return false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null)
				return false;
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isAvailable() && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
