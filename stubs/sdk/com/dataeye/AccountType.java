/*
 * Stand-in for the DataEye analytics SDK, which can't be had here: it takes the calls that
 * dataeye.DataEye makes and only logs them (android.util.Log, tag "DataEye").
 */
package com.dataeye;

/**
 * Kind of player account (DCAccount.setAccountType).
 */
public enum AccountType {
	Registered
}
