package com.evnomex.net;

import java.nio.ByteBuffer;

public class SocketSendRequest
{
	public int mRequestId;
	public ByteBuffer mSendBuffer;
	public String mSocketId;
	/**
	 * NetFactory.asyncSend copies this into the message's arg1.
	 */
	public int mCmd;
}
