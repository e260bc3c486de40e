/*
 * Stand-in for the Vellalin sign-in and billing SDK, which can't be had here: only the members
 * the game calls, with the signatures its calls show.
 *
 * What the stand-in does (com.vellalin.mg.Vellalin):
 * - mgInit calls its listener back (code 0) on the main thread.
 * - mgLogin shows a plain dialog built in code: an EditText for the user name (tag and content
 *   description "mg_username") and OK / Cancel buttons (tag and content description "mg_ok" /
 *   "mg_cancel"). OK with a non-empty (trimmed) name saves "mg_prefix_mid" (the name itself),
 *   "mg_prefix_username" (the name), "mg_prefix_gameid" (the app id) and a session code
 *   "mg_prefix_scode" in the SharedPreferences file com.vellalin.utils.Util.PREFERENCES_NAME,
 *   closes the dialog and calls onComplete with a Bundle holding the same "mg_prefix_mid",
 *   "mg_prefix_username" and "mg_prefix_gameid". An empty name is refused with the EditText's
 *   error and the dialog stays. Cancel (or Back) calls onCannel.
 * - mgPayment never takes money: it always answers through onVellalinError that nothing was paid.
 * - mgLogout forgets the saved login and calls onComplete.
 * - mgShowToolbar / mgHideToolbar / mgSendCpSid only log: there is no toolbar or SDK server.
 */
package com.vellalin.appserver;

import android.app.Activity;
import android.content.Context;

import com.vellalin.common.PaymentTO;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.PaymentListener;
import com.vellalin.listener.ServiceListener;

import java.util.HashMap;

/**
 * Entry point of the SDK: one instance per implementation class, made by getInstance.
 */
public abstract class MGBaseAbstract {

	private static final HashMap<Class<?>, MGBaseAbstract> sInstances = new HashMap<Class<?>, MGBaseAbstract>();

	protected Context mContext;
	protected String mAppId;
	protected String mAppKey;

	/**
	 * The instance of clazz, made on the first call (clazz needs a public no-argument
	 * constructor). Each call hands it the context's application context and the app id and key.
	 */
	public static synchronized MGBaseAbstract getInstance(Class<? extends MGBaseAbstract> clazz,
			Context context, String appId, String appKey) {
		MGBaseAbstract instance = sInstances.get(clazz);
		if (instance == null) {
			try {
				instance = clazz.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("cannot make " + clazz.getName(), e);
			}
			sInstances.put(clazz, instance);
		}
		if (context != null) {
			Context app = context.getApplicationContext();
			instance.mContext = (app != null) ? app : context;
		}
		instance.mAppId = appId;
		instance.mAppKey = appKey;
		return instance;
	}

	public abstract void mgInit(Activity activity, boolean isLandscape, MGCallbackListener listener);

	public abstract void mgLogin(Activity activity, DialogListener listener);

	public abstract void mgLogout(Activity activity, ServiceListener listener);

	public abstract void mgPayment(Activity activity, PaymentTO payment, PaymentListener listener);

	public abstract void mgShowToolbar();

	public abstract void mgHideToolbar();

	public abstract void mgSendCpSid(Context context, String mid, String serverId);
}
