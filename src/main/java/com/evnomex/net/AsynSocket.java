/*
 * Holds the state of one non-blocking socket connection for the socket thread: its channel, id,
 * handler, address and selection key, plus per-command send timestamps and a connect start time
 * that the factory's timeout scans read. Each command number keeps at most one pending timeout
 * entry, so a later setTimeout for the same command replaces the earlier timestamp.
 * initConnectTimeout arms the connect timer and removeConnectTimeout disarms it by marking it
 * finished rather than dropping it, so later scans skip it.
 */
package com.evnomex.net;

import gameengine.utils.IntMap;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class AsynSocket {

	
	public static class netTimeOut
	{
		public int mtOutCmd = 0;
		/**
		 * A System.nanoTime stamp taken when the command is sent; the factory's receive-timeout
		 * scan treats zero as unset.
		 */
		public long mtOutTime = 0;
	}
	
	public static class ConnectTimeOut
	{
		/**
		 * Once true, the connect-timeout scan skips this socket.
		 */
		public boolean mIsConnectTimeOut = false;
		public long mConnectStartTime = 0;
	}
	
	private SocketChannel mChannel;
	private String mSocketId;
	private SocketHandle mHandle;
	private InetSocketAddress mAddress;
	private String mUrl;
	private SelectionKey mKey;
	/**
	 * Keyed by command number, so it holds one entry per command.
	 */
	private IntMap<netTimeOut> mTimeout = new IntMap<netTimeOut>();
	private ConnectTimeOut mConnectTimeOut;
	
	public void setSocketChannel(SocketChannel channel)
	{
		mChannel = channel;
	}
	
	public void setSocketId(String socketId)
	{
		mSocketId = socketId;
	}
	
	public void setSocketHandle(SocketHandle h)
	{
		mHandle = h;
	}
		
	public String getSocketId()
	{
		return mSocketId;
	}
	
	public SocketHandle getSocketHandle()
	{
		return mHandle;
	}
	
	public SocketChannel getSocketChannel()
	{
		return mChannel;
	}
	
	public void setSocketAddress(InetSocketAddress address)
	{
		this.mAddress = address;
	}
	public InetSocketAddress getSocketAddress()
	{
		return this.mAddress;
	}
	
	public void setUrl(String url)
	{
		this.mUrl = url;
	}
	public String getUrl()
	{
		return this.mUrl;
	}
	
	public void setSelectionKey(SelectionKey key)
	{
		this.mKey = key;
	}
	
	public SelectionKey getSelectionKey()
	{
		return this.mKey;
	}
	
	public void setTimeout(int netcmd, long timeout)
	{
		if(mTimeout == null)
		{
			mTimeout = new IntMap<netTimeOut>();
		}
		netTimeOut nettOut = new netTimeOut();
		nettOut.mtOutCmd = netcmd;
		nettOut.mtOutTime = timeout;
		// put replaces any earlier entry for the same command, restarting its timer.
		mTimeout.put(netcmd, nettOut);
	}
	
	public netTimeOut getTimeout(int netCmd)
	{
		return mTimeout.get(netCmd);
	}
	
	public void removeTimeout(int netCmd)
	{
		mTimeout.remove(netCmd);
	}
	
	public IntMap<netTimeOut> getNetTimeOut()
	{
		return mTimeout;
	}
	
	public void clearNetTimeOut()
	{
		mTimeout.clear();
	}
	
	public void initConnectTimeout(long starTime)
	{
		if(mConnectTimeOut == null)
		{
			mConnectTimeOut = new ConnectTimeOut();
		}
		// Resetting the flag makes the scan time this socket again from starTime.
		mConnectTimeOut.mIsConnectTimeOut = false;
		mConnectTimeOut.mConnectStartTime = starTime;
	}
	
	public ConnectTimeOut getConnectTimeout()
	{
		return mConnectTimeOut;
	}
	
	public void removeConnectTimeout()
	{
		if(mConnectTimeOut != null)
		{
			// Kept rather than nulled; the scan's null-or-flag test skips it either way.
			mConnectTimeOut.mIsConnectTimeOut = true;
			mConnectTimeOut.mConnectStartTime = 0;
		}
	}
}
