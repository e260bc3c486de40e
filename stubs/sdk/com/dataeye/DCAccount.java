/*
 * Stand-in for the DataEye analytics SDK, which can't be had here: it takes the calls that
 * dataeye.DataEye makes and only logs them (android.util.Log, tag "DataEye").
 */
package com.dataeye;

import android.util.Log;

public class DCAccount {

	public static void login(String accountId) {
		Log.d(DCAgent.TAG, "login " + accountId);
	}

	public static void logout() {
		Log.d(DCAgent.TAG, "logout");
	}

	public static void setAccountType(AccountType accountType) {
		Log.d(DCAgent.TAG, "accountType " + accountType);
	}

	public static void setAccountName(String accountName) {
		Log.d(DCAgent.TAG, "accountName " + accountName);
	}

	public static void setLevel(int level) {
		Log.d(DCAgent.TAG, "level " + level);
	}

	public static void setGender(int gender) {
		Log.d(DCAgent.TAG, "gender " + gender);
	}

	public static void setAge(int age) {
		Log.d(DCAgent.TAG, "age " + age);
	}

	public static void setGameServer(String gameServer) {
		Log.d(DCAgent.TAG, "gameServer " + gameServer);
	}
}
