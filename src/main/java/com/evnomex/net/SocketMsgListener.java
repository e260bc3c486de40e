package com.evnomex.net;

import android.os.Message;

public interface SocketMsgListener 
{
	/**
	 * Return true to consume the message so later listeners do not get it.
	 */
	public boolean socketHandleMsg(Message msg);
}
