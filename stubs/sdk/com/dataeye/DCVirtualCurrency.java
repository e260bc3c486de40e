/*
 * Stand-in for the DataEye analytics SDK, which can't be had here: it takes the calls that
 * dataeye.DataEye makes and only logs them (android.util.Log, tag "DataEye").
 */
package com.dataeye;

import android.util.Log;

public class DCVirtualCurrency {

	public static void onChargeOnlySuccess(String internalCurrencyType, double realCurrencyAmount,
			String currencyType, double virtualCurrencyAmount, String paymentType) {
		Log.d(DCAgent.TAG, "charge " + internalCurrencyType + " " + realCurrencyAmount + " "
				+ currencyType + " " + virtualCurrencyAmount + " " + paymentType);
	}
}
