/*
 * Single-method callback that takes an Android Message and returns a boolean.
 */
package com.evnomex.net;

import android.os.Message;

public interface HttpMsgListener {
	public boolean httpHandleMsg(Message msg);
}
