package com.evnomex.net;

import java.nio.channels.SelectionKey;

public interface SocketHandle 
{
	/**
	 * Called with the channel's selection key when it is ready to read or write.
	 */
	public int handleRead(SelectionKey key);
	public int handleWrite(SelectionKey key);
	public void clear();
}
