/*
 * Fixed channel ids; CHANNEL is posted as gmChannel with each recharge order.
 */
package com.evnomex.platform;

public class CpManager {
	
	public static final String CHANNEL = "201361";  //CP的渠道ID 
	public static final String CP_CHANNEL ="13000000000";
}
