/*
 * Stand-in for the Vellalin sign-in and billing SDK, which can't be had here: only the members
 * the game calls, with the signatures its calls show. See com.vellalin.appserver.MGBaseAbstract
 * for what the stand-in does.
 */
package com.vellalin.listener;

import android.os.Bundle;

import com.vellalin.error.VellalinError;

/**
 * Outcome of a payment (MGBaseAbstract.mgPayment, com.vellalin.view.MGDialog).
 */
public interface PaymentListener {
	void onComplete(Bundle bundle);

	void onVellalinError(VellalinError error);

	void onError(Error error);
}
