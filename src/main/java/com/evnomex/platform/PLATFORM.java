/*
 * App id and key given to MGBaseAbstract.getInstance by the charge and more screens.
 */
package com.evnomex.platform;

public class PLATFORM {

	public static final String ACC_PRDFIX="PTMMOGOO";

	public static final String APPID="YOUR_APP_ID";
	public static final String APPKEY="YOUR_APP_KEY";

}
