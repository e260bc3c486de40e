/*
 * Runs every socket on one background thread: public calls only queue GmMessage requests, and
 * SocketThread drains that queue, then polls the shared Selector with selectNow, checks timeouts
 * and dispatches ready keys. A connect registers OP_CONNECT and switches to OP_READ once
 * finishConnect succeeds; a send that cannot finish is parked in mResendMsg until OP_WRITE fires.
 * Results go back to callers as Android Messages through NetFactory via postErrorMsg, with err 0
 * for a successful connect or send. startWork must run before queued requests are handled, and a
 * static semaphore lets only one SocketThread run its loop at a time.
 */
package com.evnomex.net;

import android.os.Message;
import android.util.Log;

import gameengine.utils.GmMessage;
import gameengine.utils.IntMap;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

public class AsynSocketFactory{

	/**
	 * Timeout scans compare milliseconds, derived from System.nanoTime differences, against these
	 * values; the connect value is also passed to setSoTimeout.
	 */
	public static final int SOCKET_CONNECT_TIMEOUT = 25*1000;//25 seconds
	public static final int SOCKET_RECV_TIMEOUT = 15*1000;//15 seconds
	public static final int SOCKET_SELECT_TIMEOUT = 20*1000; //20 seconds
	public static final int SOCKET_RECV_BUFFER_LEN = 1024*4;
	
	/**
	 * Registry of live sockets; every access holds its monitor, since the public lookup may run on
	 * a caller thread while the socket thread adds and removes entries.
	 */
	private ArrayList<AsynSocket> mAsynSockets = new ArrayList<AsynSocket>();
	private SocketThread mSocketThread;
	/**
	 * Filled by caller threads and drained in FIFO order by the socket thread.
	 */
	private ArrayList<GmMessage> mMessages = new ArrayList<GmMessage>();
	/**
	 * Send requests that still hold unsent bytes; it is read and changed only on the socket
	 * thread, so it takes no lock.
	 */
	private ArrayList<GmMessage> mResendMsg = new ArrayList<GmMessage>();
	/**
	 * Static, so it is shared by all factory instances: a new thread waits in acquire until the
	 * previous one has left guardedRun.
	 */
	private static final Semaphore mSingleSemaphore = new Semaphore(1);	
	/**
	 * Opened on first use by asynCreateSocket and closed and nulled by stopWork.
	 */
	protected Selector mSelector = null;
		
	public void putMessage(GmMessage msg)
	{
		synchronized (mMessages)
		{
			mMessages.add(msg);
		}
	}
		
	public GmMessage popMessage()
	{
		GmMessage msg = null;
		synchronized (mMessages)
		{
			if (mMessages.size() > 0)
			{
				// remove(0) gives first-in, first-out order.
				msg = mMessages.remove(0);
			}
			else
			{
				msg = null;
			}
		}
		return msg;
	}
	
	public AsynSocket getAsynSocket(String socketId)
	{
		AsynSocket socket = null;
		AsynSocket tmpSocket = null;
		synchronized(mAsynSockets)
		{
			for(int i = 0; i < mAsynSockets.size(); i++)
			{
				tmpSocket = mAsynSockets.get(i);
				// The first id match wins; putAsynSocket keeps ids unique.
				if(tmpSocket.getSocketId().equals(socketId))
				{
					socket = tmpSocket;
					break;
				}
			}
		}
		
		return socket;
	}
	
	private AsynSocket getAsynSocket(SocketChannel channel)
	{
		AsynSocket socket = null;
		AsynSocket tmpSocket = null;
		synchronized(mAsynSockets)
		{
			for(int i = 0; i < mAsynSockets.size(); i++)
			{
				tmpSocket = mAsynSockets.get(i);
				// Matched by channel reference identity.
				if(tmpSocket.getSocketChannel() == channel)
				{
					socket = tmpSocket;
					break;
				}
			}
		}
		
		return socket;
	}
	private boolean   putAsynSocket(AsynSocket socket)
	{
		AsynSocket tmpSocket = null;
		boolean isSuccess = false;
		synchronized(mAsynSockets)
		{
			// Rejects null and any socket whose id is already listed, returning false in both
			// cases.
			if(socket != null)
			{
				for(int i = 0; i < mAsynSockets.size(); i++)
				{
					tmpSocket = mAsynSockets.get(i);
					if(tmpSocket.getSocketId().equals(socket.getSocketId()))
					{
						return isSuccess;
					}
				}
				mAsynSockets.add(socket);
				isSuccess = true;
			}
		}
		return isSuccess;
	}
	
	private AsynSocket removeAsynSocket(String socketId)
	{
		AsynSocket socket = null;
		AsynSocket tmpSocket = null;
		synchronized(mAsynSockets)
		{
			for(int i = 0; i < mAsynSockets.size(); i++)
			{
				tmpSocket = mAsynSockets.get(i);
				if(tmpSocket.getSocketId().equals(socketId))
				{
					socket = tmpSocket;
					mAsynSockets.remove(i);
					break;
				}
			}
		}
		
		return socket;
	}
	
	private AsynSocket removeAsynSocket(SocketChannel channel)
	{
		AsynSocket socket = null;
		AsynSocket tmpSocket = null;
		synchronized(mAsynSockets)
		{
			for(int i = 0; i < mAsynSockets.size(); i++)
			{
				tmpSocket = mAsynSockets.get(i);
				if(tmpSocket.getSocketChannel() == channel)
				{
					socket = tmpSocket;
					mAsynSockets.remove(i);
					break;
				}
			}
		}
		
		return socket;
	}
	
	
	/**
	 * Creates the non-blocking channel for socketId and lists it, replacing any socket with that
	 * id; returns null if the selector or channel cannot be opened. It does not connect;
	 * createConnect does that.
	 */
	protected AsynSocket asynCreateSocket(String socketId, SocketHandle handle)
	{
		AsynSocket socket = null;
		SocketChannel channel = null;
		//to avoid error
		this.closeSocket(socketId);
		
		socket = new AsynSocket();
		// Re-opened here after stopWork has closed and nulled it.
		if(mSelector == null)
		{
			try
			{
				mSelector = Selector.open();
			}
			catch(Exception e)
			{
				return null;
			}
		}
		try
		{
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			channel.socket().setSoTimeout(SOCKET_CONNECT_TIMEOUT);

			socket.setSocketChannel(channel);
			socket.setSocketId(socketId);
			socket.setSocketHandle(handle);
			this.putAsynSocket(socket);
			return socket;
		}
		catch(Exception e)
		{
			
		}
		
		return null;
	}
	
	/**
	 * Only queues the request under code 61440, which processMsg routes to synConnect; it returns
	 * true at once, and the outcome arrives later as a posted 61440 message whose err is 0 on
	 * success.
	 */
	public boolean asynCreateConnect(String socketId, SocketHandle handle,
			String remoteAddress, int port) 
	{
		GmMessage msg = null;
		ConnectRequest req = new ConnectRequest();
		req.mIsUrl = true;
		req.mRemoteAddress = remoteAddress;
		req.mPort = port;
		req.mSocketId = socketId;
		req.mHandle = handle;
		msg = new GmMessage(61440, 0,0, req);
		putMessage(msg);
		
		return true;
	}
	
	/**
	 * Queued like connects, so the close runs on the socket thread after every request queued
	 * before it.
	 */
	public void asynCloseSocket(String socketId)
	{
		GmMessage msg = null;
		msg = new GmMessage(61447, 0, 0, socketId);
		putMessage(msg);
	}
	
	public void asynCloseAllSocket()
	{
		GmMessage msg = null;
		msg = new GmMessage(61448, 0, 0, null);
		putMessage(msg);
	}
	
	/**
	 * Runs on the socket thread. A non-blocking connect normally returns before the handshake
	 * ends, so the key is registered for OP_CONNECT and the start time stamped for
	 * checkConnectSocketTimeout; guardedRun completes the connect. Always returns false; callers
	 * learn the result only from posted messages.
	 */
	private boolean createConnect(String socketId, SocketHandle handle,
			String remoteAddress, int port)
	{
		
		
		AsynSocket socket = asynCreateSocket(socketId, handle);
		if(socket != null)
		{
			SocketChannel channel = socket.getSocketChannel();
			{
				Log.i("tengfei", "---connect: socketid:" + socketId +"--address:" + remoteAddress + "--port:" + port);
				InetSocketAddress address = new InetSocketAddress(remoteAddress, port);
				socket.setSocketAddress(address);
				try
				{
					channel.connect(socket.getSocketAddress());
					if(channel.isOpen())
					{
						SelectionKey key = channel.register(mSelector,
	                 			   SelectionKey.OP_CONNECT, socket);
						socket.setSelectionKey(key);
						// The socket is attached to the key, which is how guardedRun finds it from
						// a ready key.
						socket.initConnectTimeout(System.nanoTime());
					}
					else
					{
						this.closeSocket(socketId);
						Log.i("tengfei", "---connect:[channel close] socketid:" + socketId +"--address:" + remoteAddress + "--port:" + port);
						postErrorMsg(61440, 0, 500, socket.getSocketId());
					}
				}
				catch (Exception e)
				{
					postErrorMsg(61440, 0, 500, socket.getSocketId());
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Unlists the socket before tearing it down; an unknown id does nothing. Any failure during
	 * teardown posts 61443 with err 533.
	 */
	private void closeSocket(String socketId) 
	{
		AsynSocket socket = this.removeAsynSocket(socketId);
		if(socket != null)
		{
			SocketChannel channel = socket.getSocketChannel();
			Log.i("tengfei", "---closeSocket: socketid:" + socketId);
			try
			{
				// A connect that failed at once left no key, and an unconnected channel cannot be
				// shut down; either would throw before the channel is closed.
				if(socket.getSelectionKey() != null)
				{
					socket.getSelectionKey().cancel();
					socket.getSelectionKey().cancel();
				}
				if(channel.isConnected())
				{
					channel.socket().shutdownInput();
					channel.socket().shutdownOutput();
				}
				channel.socket().close();
				channel.close();
			}
			catch(Exception e)
			{
				postErrorMsg(61443, 0, 533, socket.getSocketId());
			}
		}

	}
	
	/**
	 * Same teardown as closeSocket for each listed socket, done under the list lock; a failure on
	 * one socket posts an error and the loop moves on to the next.
	 */
	private void closeAllSockets()
	{
		
		AsynSocket tmpSocket = null;
		synchronized(mAsynSockets)
		{
			for(int i = 0; i < mAsynSockets.size(); i++)
			{
				tmpSocket = mAsynSockets.get(i);
				SocketChannel channel = tmpSocket.getSocketChannel();
				try
				{
					if(tmpSocket.getSelectionKey() != null)
					{
						tmpSocket.getSelectionKey().cancel();
					}
					if(channel.isConnected())
					{
						channel.socket().shutdownInput();
						channel.socket().shutdownOutput();
					}
					channel.socket().close();
					channel.close();
				}
				catch(Exception e)
				{
					postErrorMsg(61443, 0, 533, tmpSocket.getSocketId());
				}
			}
			// Unlisted like closeSocket does, so lookups and timeout scans no longer see them.
			mAsynSockets.clear();
		}
	}
		
	public Selector getSelector()
	{
		return mSelector;
	}

	/**
	 * Stops any running thread first, so this factory drives at most one SocketThread.
	 */
	public void startWork()
	{
		stopWork();
		mSocketThread = new SocketThread();
		mSocketThread.start();
	}
	/**
	 * stopRunning waits for the thread to exit before the selector is closed; the selector is
	 * closed only when a thread object exists.
	 */
	public void stopWork()
	{
		if (mSocketThread != null)
		{
			mSocketThread.stopRunning();
			if(mSelector != null)
			{
				try
				{
					mSelector.close();
					mSelector = null;
				}
				catch(Exception e)
				{
					
				}
			}
		}

	}
	
	class SocketThread extends Thread
	{
		 /**
		  * Cleared by stopRunning; the loop tests it once per pass.
		  */
		 private boolean mIsRunning = true;
		
		 /**
		  * guardedRun starts only once the shared permit is held, and finally releases the permit
		  * however the loop ends.
		  */
		 public void run()
		 {
			 try
			 {
				 mSingleSemaphore.acquire();
				 guardedRun();
			 }
			 catch (InterruptedException e)
			 {
				// exit fatal error
			 }
			 finally
			 {
				 mSingleSemaphore.release();
			 }
		 }
		 
		 private void guardedRun() throws InterruptedException
		 {
			 GmMessage msg = null;
			 while (mIsRunning)
			 {
				 // drain all queued requests before selecting
				 while(true)
				 {
					 msg = popMessage();
					 if(msg != null)
					 {
						 processMsg(msg);
					 }
					 else
					 {
						 break;
					 }
				 }
				 
				 // Read again each pass because stopWork may null the field; with no selector yet,
				 // the thread sleeps 500 ms and keeps draining requests.
				 Selector selector = getSelector();
				 if(selector != null)
				 {
					 int count = 0;
					 try
					 {
						// selectNow never blocks, so the loop polls, sleeping 100 ms when no key
						// is ready so queued requests and timeout scans keep being serviced.
						count = selector.selectNow();
					 }
					 catch(Exception e)
					 {
						 //maybe selector close by close request, send error msg to caller
						 postErrorMsg(61443, 0, 511, null);
						 // Returning ends guardedRun, and run then releases the semaphore.
						 return;//exit the select except
					 }
					 // Both scans run on every pass, whether or not any key is ready.
					 checkConnectSocketTimeout();
					 checkSocketTimeout();
					 if (count > 0)
					 {
						 Iterator<SelectionKey> keyIter = selector.selectedKeys()
	                     .iterator();
	                    
						 SocketChannel channel = null;
						 AsynSocket socket = null;
						 SocketHandle handle = null;
						 
						 while (keyIter.hasNext())
						 {
							 SelectionKey key = keyIter.next();
							 channel = (SocketChannel) key.channel();
							 socket = (AsynSocket)key.attachment();
							 handle = socket.getSocketHandle();
							 // Removed from the selected set before handling; a selected key stays
							 // in that set until removed and would be handled again on the next
							 // pass.
							 keyIter.remove();
							 
							 
							 // Skips a key cancelled by an earlier close.
							 if(!key.isValid())
							 {
								 continue;
							 }
							 // The branches are exclusive: a readable key is not also checked for
							 // write or connect in the same pass.
							 if(key.isReadable())
							 {
								 int nReaded = 0;
								 if(handle != null)
								 {
									 // The count returned by handleRead is used only for logging.
									 nReaded = handle.handleRead(key);
								 }
								 if(nReaded > 0)
								 {
									 Log.i("tengfei", "guardedRun ---isReadable len: " + nReaded + "--socketid:"+ socket.getSocketId());
								 }
							 }
							 else if(key.isWritable())
							 {
								 // Cancel the channel's write interest
								 key.interestOps(key.interestOps()&(~SelectionKey.OP_WRITE)); 
								 // Resends this socket's queued requests in queue order; i-- keeps
								 // the index on the next entry after a removal. send may set
								 // OP_WRITE again if the buffer fills; a request sent only in part
								 // stays queued and the later ones wait behind it.
								 for(int i = 0; i < mResendMsg.size(); i++)
								 {
									 GmMessage tmpReqMsg = mResendMsg.get(i);
									 SocketSendRequest sendRequest = (SocketSendRequest)tmpReqMsg.obj;
									 if(socket.getSocketId().equals(sendRequest.mSocketId))
									 {
										 send(sendRequest);
										 if(sendRequest.mSendBuffer.hasRemaining())
										 {
											 break;
										 }
										 mResendMsg.remove(i);
										 i--;
									 }
								 }
								 
								 // The handler's write callback runs after this socket's queued
								 // resends.
								 if(handle != null)
								 {
									 handle.handleWrite(key);
								 }
							 }
							 else if(key.isConnectable())
							 {
								 // A false return from finishConnect, or an exception while the
								 // channel is still unconnected, counts as a failed connect.
								 boolean isConnectFailed = false;
								 try
								 {
									 if(!channel.finishConnect())
									 {
										 isConnectFailed = true;
									 }
								 }
								 catch(Exception e)
								 {
									 Log.i("tengfei", "finishConnect FAIL!!!!!!!!!!!!!!!!!!!!!: " + e.getMessage());
									 if(!channel.isConnected())
									 {
										 isConnectFailed = true;
									 }
									 
								 }
									 
								 if(isConnectFailed)
								 {
									 closeSocket(socket.getSocketId());
									 postErrorMsg(61440, 0, 500, socket.getSocketId());
								 }
								 else
								 {
									 postErrorMsg(61440, 0, 0, socket.getSocketId());
									 // Replaces OP_CONNECT with OP_READ, so the key is no longer
									 // selected for connect readiness.
									 key.interestOps(SelectionKey.OP_READ);
								 }
							 }
						 }
					 }
					 else
					 {
						 Thread.sleep(100);
					 }
		            
				 }
		         else
		         {
		        	 Thread.sleep(500);
		         }
			 }
		 }
		 

		 
		 /**
		     * Handles a request queued for the socket thread.
		     */
		    private void processMsg(GmMessage msg)
		    {
		    	switch(msg.what)
		    	{
		    	    case 61440:
		    	    {
		    	    	ConnectRequest req = (ConnectRequest)msg.obj;
		    	    	synConnect(req);
		    	    }
		    		break;
		    	    
		    	    // Carries a SocketSendRequest; codes not listed in this switch are dropped.
		    	    case 61441:
		    	    {
		    	    	SocketSendRequest sendRequest = (SocketSendRequest)msg.obj;
		    	    	// An already empty buffer is neither sent nor queued, so no success
		    	    	// message is posted for it.
		    	    	if(sendRequest.mSendBuffer.hasRemaining())
		    	    	{
		    	    		int len = send(sendRequest);
		    	    		// Queued for resend whenever data remains, whether nothing or only
		    	    		// part was written this call.
		    	    		if(sendRequest.mSendBuffer.hasRemaining())
		    	    		{
		    	    			//send fail, will resend when sendable
		    	    			//insert into list and when channel can write resend
		    	    			mResendMsg.add(msg);
		    	    		}
		    	    	}
		    	    }
		    		break;
		    	    
		    	    case 61447:
		    	    {
		    	    	String socketId = (String)msg.obj;
		    	    	closeSocket(socketId);
		    	    }
		    		break;
		    	    
		    	    case 61448:
		    	    {
		    	    	closeAllSockets();
		    	    }
		    	    	break;
		    	    default:
		    		break;
		    	}
		    }
		    
			private void synConnect(ConnectRequest req)
			{
				if(req != null)
				{
					createConnect(req.mSocketId, req.mHandle, req.mRemoteAddress, req.mPort);
				}
			}
			/**
			 * Writes as much as the channel accepts now. It stamps the command's send time first,
			 * so each send or resend restarts the reply timer; a zero-length write sets OP_WRITE
			 * and wakes the selector, and err 0 is posted only once the buffer is empty. Returns
			 * the bytes written by this call; an unknown socket id gives 0 and posts nothing.
			 */
			private int send(SocketSendRequest req)
			{
				int len = 0;
				int sendLen = 0;
				if(req != null)
				{
					AsynSocket socket = getAsynSocket(req.mSocketId);
					if(socket != null)
					{
						long currentTempTime = System.nanoTime();
						// Example: with no reply and the entry still present 15,001 ms later,
						// above SOCKET_RECV_TIMEOUT, checkSocketTimeout reports this command.
						socket.setTimeout(req.mCmd, currentTempTime);
						SocketChannel channel = socket.getSocketChannel();
						SelectionKey selectionKey = socket.getSelectionKey();
						try 
						{
							while(req.mSendBuffer.hasRemaining())
							{
								len = channel.write(req.mSendBuffer);
								if(len == 0)
								{
									Log.i("tengfei", "######send--op_write: socketid:" + req.mSocketId +"--cmd:" + req.mCmd + "--len:" + sendLen); 
									selectionKey.interestOps(selectionKey.interestOps() | SelectionKey.OP_WRITE);
									//need call wake for select now no block
									mSelector.wakeup();
									break;
								}
								else if(len < 0)
								{
									postErrorMsg(61441, req.mCmd, 509, req.mSocketId);
									break;
								}
								else
								{
									sendLen += len;
								}
								
							}
							Log.i("tengfei", "---send: socketid:" + req.mSocketId +"--cmd:" + req.mCmd + "--len:" + sendLen); 

							if(!req.mSendBuffer.hasRemaining())
							{
								postErrorMsg(61441, req.mCmd, 0, req.mSocketId);
								Log.i("guhu","---put timeout netCmd--->"+req.mCmd+ "---timeout time--->"+currentTempTime);
							}
						}
						catch(Exception e)
						{
							Log.i("tengfei", "---send: exception:" + req.mSocketId +"--cmd:" + req.mCmd +"desc:"+e.getMessage()); 
							postErrorMsg(61441, req.mCmd, 508, req.mSocketId);
						}
					}
				}
				return sendLen;
			}

		
		/**
		 * Must be called from another thread, since a thread that joins itself never returns; join
		 * waits until guardedRun ends its current pass and run releases the semaphore.
		 */
		public void stopRunning()
		{
			synchronized (this)
			{
				mIsRunning = false;
			    this.notify();
			}
			try
			{
				this.join();
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag so the caller can still see it.
				Thread.currentThread().interrupt();
			}
		}
	}
	
	/**
	 * Packs a result into a Message from NetFactory's pool: what is the request code, arg1 the
	 * command, arg2 the error code and obj the socket id, or null when the selector fails.
	 */
	public void postErrorMsg(int what, int cmd, int err, Object obj) 
	{
		Message msg = null;
		NetFactory factory = NetFactory.instance();
		msg = factory.obtainNetMsg();
		msg.what = what;
		msg.arg1 = cmd;
		msg.arg2 = err;
		msg.obj = obj;
		factory.postNetMsg(msg);
	} 
	
	/**
	 * Scans every socket's pending commands under the list lock. Elapsed ms is (now - sendtime) /
	 * 1,000,000; for example, a stamp 15,200 ms old exceeds 15,000, so 61446 is posted with the
	 * command in arg1 and the entry is removed, reporting it once.
	 */
	private void checkSocketTimeout()
	{
		AsynSocket tmpSocket = null;
		synchronized(mAsynSockets)
		{
			for(int i = 0; i < mAsynSockets.size(); i++)
			{
				tmpSocket = mAsynSockets.get(i);
				
				IntMap<AsynSocket.netTimeOut> netTimeOuts = tmpSocket.getNetTimeOut();
				IntMap.Entries<AsynSocket.netTimeOut> netTimeOutEntries = netTimeOuts.entries();
				Iterator<IntMap.Entry<AsynSocket.netTimeOut>> timeOutIterator = netTimeOutEntries.iterator();
				while(timeOutIterator.hasNext()){
					IntMap.Entry<AsynSocket.netTimeOut> entry = timeOutIterator.next();
					AsynSocket.netTimeOut nettOut = entry.value;
					int netCmd = nettOut.mtOutCmd;
					long sendtime = nettOut.mtOutTime;
					long currentTempTime = System.nanoTime();
					long timeoffset = (currentTempTime - sendtime)/1000000;
					// A zero stamp is never reported.
					if(sendtime != 0 && timeoffset > SOCKET_RECV_TIMEOUT)
					{
						this.postErrorMsg(61446, netCmd, 0, tmpSocket.getSocketId());
						tmpSocket.removeTimeout(netCmd);
					}
				}
				
			}
		}
	
	
	}
	
	/**
	 * For each socket whose connect timer is still armed, more than SOCKET_CONNECT_TIMEOUT ms ends
	 * the wait: if the key is not connect-ready the socket is closed and 61440 with err 500 is
	 * posted, otherwise 61449 is posted and the socket stays open. Either way the timer is
	 * disarmed, so it fires once.
	 */
	private void checkConnectSocketTimeout()
	{
		AsynSocket tmpSocket = null;
		synchronized(mAsynSockets)
		{
			for(int i = 0; i < mAsynSockets.size(); i++)
			{
				tmpSocket = mAsynSockets.get(i);
				
				AsynSocket.ConnectTimeOut connectTimeOut = tmpSocket.getConnectTimeout();
				if(connectTimeOut == null || connectTimeOut.mIsConnectTimeOut)
				{
					continue;
				}
				

				long connectStartTime = connectTimeOut.mConnectStartTime;
				long currentTempTime = System.nanoTime();
				// Example: started at 1,000,000,000 ns and checked at 27,000,000,000 ns gives
				// 26,000 ms, over the 25,000 ms limit.
				long timeoffset = (currentTempTime - connectStartTime)/1000000;
				if(timeoffset > SOCKET_CONNECT_TIMEOUT)
				{
				 	//It may NOT connected yet.
				 	SocketChannel channel = tmpSocket.getSocketChannel();
				 	SelectionKey key = tmpSocket.getSelectionKey();
				 	if(!key.isConnectable())
				 	{
				 		this.closeSocket(tmpSocket.getSocketId());
				 		this.postErrorMsg(61440, 0, 500, tmpSocket.getSocketId());
				 	}
				 	else
				 	{
				 		this.postErrorMsg(61449, 0, 0, tmpSocket.getSocketId());
				 	}
				 	tmpSocket.removeConnectTimeout();
				}
			}
		}

		
	}
}
