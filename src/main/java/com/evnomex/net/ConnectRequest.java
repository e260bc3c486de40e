/*
 * Plain holder for opening one socket connection: its id, the remote host or URL with port, and
 * the handler that parses its data.
 */
package com.evnomex.net;

public final class ConnectRequest {
	public String	 mSocketId;
	
	public String 	 mRemoteAddress;
	public int		 mPort;
	public boolean	 mIsUrl;
	
	public SocketHandle mHandle;  //解析
}
