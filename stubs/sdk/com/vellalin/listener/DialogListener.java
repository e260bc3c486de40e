/*
 * Stand-in for the Vellalin sign-in and billing SDK, which can't be had here: only the members
 * the game calls, with the signatures its calls show. See com.vellalin.appserver.MGBaseAbstract
 * for what the stand-in does.
 */
package com.vellalin.listener;

import android.os.Bundle;

import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;

/**
 * Outcome of the SDK's login dialog (MGBaseAbstract.mgLogin).
 */
public interface DialogListener {
	/** The player cancelled the dialog. (The SDK spells it so.) */
	void onCannel();

	/** Signed in; the bundle carries the account id under "mg_prefix_mid". */
	void onComplete(Bundle bundle);

	void onVellalinError(VellalinError error);

	void onError(DialogError error);
}
