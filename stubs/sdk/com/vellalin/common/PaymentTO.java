/*
 * Stand-in for the Vellalin sign-in and billing SDK, which can't be had here: only the members
 * the game calls, with the signatures its calls show. See com.vellalin.appserver.MGBaseAbstract
 * for what the stand-in does.
 */
package com.vellalin.common;

/**
 * The order handed to MGBaseAbstract.mgPayment.
 */
public class PaymentTO {
	/** account id ("mg_prefix_mid") */
	public String uid;
	/** account user name ("mg_prefix_username") */
	public String usn;
	/** game id ("mg_prefix_gameid") */
	public String gid;
	/** game server id */
	public String sid;
	/** the game's own order serial */
	public String eif;
	public String nickname;
	public String fixedmoney;
	public String paymoney;
}
