package com.evnomex.start;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For screens that host pages as local activities (ActivityGroup, LocalActivityManager): the
 * launch path asks whether an intent is for the SDK sandbox, through a system context and a
 * package manager call Robolectric lacks. The app's own pages never are.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
