/*
 * Singleton that fronts an asynchronous socket factory and a lazily created HTTP client, and hands
 * incoming results to reference-counted listeners. Outgoing socket data goes down through
 * asyncSend, which wraps a SocketSendRequest in a GmMessage queued on the socket factory. Results
 * come back as Android Messages through obtainNetMsg and postNetMsg to NetMsgHandle, which offers
 * each one to the HTTP or the socket listeners in registration order until one returns true.
 * Registering an equal listener again raises its count instead of adding an entry.
 * DestroyNetFactory stops socket work, the HTTP client and the timer, then clears the singleton.
 */
package com.evnomex.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.tools.ObjectRefCount;

import gameengine.utils.GmMessage;
import gameengine.utils.GmTimer;

import java.util.ArrayList;

//网络类通讯封装
public class NetFactory implements ICommonTimerCall
{
	static public final int NET_RETRY_MAX_COUNT = 3;
	/**
	 * Serves as both the first delay and the repeat period of the link-detect timer: 1000*30 =
	 * 30000 ms, so timerCall runs every 30 seconds.
	 */
	static public final int NET_CHECKCONNECT_TIMER_DELAY = 1000*30;
	/**
	 * Set by instance() on first use and reset to null by DestroyNetFactory, so a later instance()
	 * builds a fresh factory with empty listener lists.
	 */
	static private NetFactory mNetFactory = null;
	
	/**
	 * Created once by createAsyncHttpClient and nulled by closeHttpClient; while it is null,
	 * httpPushReq drops requests without any signal.
	 */
	private AsyncHttpClient mHttpClient = null;   ////client与server间http验证通信用
	private AsynSocketFactory mSocketFactory = null; 
	
	/**
	 * Insertion order is dispatch order, so an earlier listener that returns true hides the
	 * message from later ones.
	 */
	private ArrayList<ObjectRefCount<HttpMsgListener> > mHttpMsgListeners = new ArrayList<ObjectRefCount<HttpMsgListener> >(); ////client与server间http验证通信监听类集合
	private ArrayList<ObjectRefCount<SocketMsgListener> > mSocketMsgListeners = new ArrayList<ObjectRefCount<SocketMsgListener> >(); ////client与server间Socket监听类集合
	/**
	 * Rebuilt from mSocketMsgListeners on every socket message, so a listener added or removed
	 * during dispatch does not shift the loop's indexes.
	 */
	private ArrayList<ObjectRefCount<SocketMsgListener> > mSocketMsgListenersCopy = new ArrayList<ObjectRefCount<SocketMsgListener> >();
	
	public static final int REMOVE_HTTP_LISTENERS = 10;
	public static final int REMOVE_TCP_LISTENERS = 11;
	public static final int CLEAR_HTTP_LISTENERS = 12;
	public static final int CLEAR_TCP_LISTENERS = 13;
	
	private GmTimer m_netTimer = null;
	private NetFactory()
	{
		// The socket factory exists for the singleton's whole life, so the socket methods use it
		// without null checks, unlike the HTTP client.
		mSocketFactory = new AsynSocketFactory();
	}
	
	@Override
	public void timerCall() 
	{
		Log.v("NETLOG", "NetFactory::TimerCall++++++++++++++++++");
	}
	
	public void startLinkDetectTimer()
	{
		// A call while a timer already exists is ignored, so repeated starts never schedule a
		// second timer.
		if (m_netTimer == null)
		{
			m_netTimer = new GmTimer();
			m_netTimer.schedule(new CommonTimerTask(this), NET_CHECKCONNECT_TIMER_DELAY, NET_CHECKCONNECT_TIMER_DELAY);
		}
	}
	
	public void stopLinkDetectTimer()
	{
		if (m_netTimer != null)
		{
			m_netTimer.cancel();
			m_netTimer = null;
		}
	}
	
	public void startSocketWork()
	{
		mSocketFactory.startWork();
	}
	
	public void stopSocketWork()
	{
		mSocketFactory.stopWork();
		mSocketFactory.asynCloseAllSocket();
	}
	
	public static NetFactory instance()
	{
		if (mNetFactory == null)
		{
			mNetFactory = new NetFactory();
		}
		return mNetFactory;
	}
	
	public void DestroyNetFactory()
	{
		stopSocketWork();
		closeHttpClient();
		stopLinkDetectTimer();
		mNetFactory = null;
	}
	
	public boolean asyncCreateConnect(String ip,int port,SocketHandle sh,String name)
	{	
		// The arguments are reordered for the factory, name and handle first and then address and
		// port; the boolean result comes straight from the factory.
		return mSocketFactory.asynCreateConnect(name,sh,ip,port);
	}
	
	public void closeSocket(String name)
	{
		mSocketFactory.asynCloseSocket(name);
	}
	
	public void asyncSend(SocketSendRequest req)
	{
		GmMessage msg = new GmMessage();
		msg.what = 61441; // send-data message of the socket factory
		msg.arg1 = req.mCmd;
		msg.obj = (Object)req;
		mSocketFactory.putMessage(msg);
	}
		
	public AsyncHttpClient createAsyncHttpClient(HttpReceiver recvHandle)
	{
		// recvHandle is used only when the client is first created; later calls return the
		// existing client and ignore the new receiver.
		if (mHttpClient == null)
		{
			mHttpClient = new AsyncHttpClient(recvHandle);
			mHttpClient.StartHttpWork();
		}
		return mHttpClient;
	}
	
	public void httpPushReq(HttpSendRequest sr)
	{
		if (mHttpClient != null)
			mHttpClient.PushReq(sr);
	}
	
	public void closeHttpClient()
	{
		if (mHttpClient != null)
		{	
			mHttpClient.StopHttpWork();
			mHttpClient = null;
		}
		
		// HTTP listeners are cleared even when no client was open.
		clearHttpListener();
	}
		
	/**
	 * Created in a field initializer with no Looper argument, so it binds to the Looper of the
	 * thread that first calls instance(), and handleMessage runs on that thread.
	 */
	public class NetMsgHandle extends Handler
    {
        @Override
		public void handleMessage(android.os.Message msg) 
		{

			super.handleMessage(msg);
			
			// 57346 and 57347 are http messages, everything else goes to the socket listeners
			if (57346 == msg.what || 57347 == msg.what)
			{
				// Iterates the live list directly; the first listener whose httpHandleMsg returns
				// true consumes the message.
				for (int i = 0;i < mHttpMsgListeners.size();i++)
				{
					ObjectRefCount<HttpMsgListener> objRec = mHttpMsgListeners.get(i);
					if (objRec != null && objRec.getObject() != null && objRec.getObject().httpHandleMsg(msg))
						break;				
				}
			}
			else
			{
				// The clone is shallow, so it shares the ObjectRefCount entries and their counts;
				// only list membership is frozen for this dispatch.
				mSocketMsgListenersCopy = (ArrayList<ObjectRefCount<SocketMsgListener> >)mSocketMsgListeners.clone();
				for (int i = 0;i < mSocketMsgListenersCopy.size();i++)
				{
					ObjectRefCount<SocketMsgListener> objRec = mSocketMsgListenersCopy.get(i);
					if (objRec != null && objRec.getObject() != null && objRec.getObject().socketHandleMsg(msg))
						break;
				}
			}
		}
    }
	
	private NetMsgHandle mNetMsgHandle = new NetMsgHandle();  ////显示用handler
	
	public void postNetMsg(Message msg)
	{
		if (mNetMsgHandle != null)
		{
			mNetMsgHandle.sendMessage(msg);
		}
	}
		
	public Message obtainNetMsg()
	{
		// The pooled Message already targets NetMsgHandle; fill what, args and obj, then pass it
		// to postNetMsg.
		return mNetMsgHandle.obtainMessage();
	}
	
	/**
	 * Returns the first entry whose wrapped listener equals the argument, or null when none
	 * matches; the HTTP overload below is chosen by the argument's static type.
	 */
	public ObjectRefCount<SocketMsgListener> getObjectRefCount(SocketMsgListener listener)
	{
		ObjectRefCount<SocketMsgListener> retobj = null;
		for (int i = 0;i < mSocketMsgListeners.size();i++)
		{
			ObjectRefCount<SocketMsgListener> obj = mSocketMsgListeners.get(i);
			if (obj.getObject().equals(listener))
			{
				retobj = obj;
				break;
			}
		}
		
		return retobj;
	}
	
	public ObjectRefCount<HttpMsgListener> getObjectRefCount(HttpMsgListener listener)
	{
		ObjectRefCount<HttpMsgListener> retobj = null;
		for (int i = 0;i < mHttpMsgListeners.size();i++)
		{
			ObjectRefCount<HttpMsgListener> obj = mHttpMsgListeners.get(i);
			if (obj.getObject().equals(listener))
			{
				retobj = obj;
				break;
			}
			
		}
		
		return retobj;
	}
	
	/**
	 * A null listener is ignored. Putting the same listener twice leaves a single entry whose
	 * count was raised twice, so it takes two removeSocketListener calls to drop it.
	 */
	public void putSokcetListener(SocketMsgListener listener)
	{
		int size = mSocketMsgListeners.size();
		boolean bFound = false;
		if (listener != null)
		{
			for (int i = 0;i < size;i++)
			{
				ObjectRefCount<SocketMsgListener> obj = mSocketMsgListeners.get(i);
				if (obj.getObject().equals(listener))
				{
					bFound = true;
					obj.addRef();
					break;
				}
			}
			if (!bFound)
			{
				ObjectRefCount<SocketMsgListener> obj = new ObjectRefCount<SocketMsgListener>();
				obj.setObject(listener);
				obj.addRef();
				mSocketMsgListeners.add(obj);
			}
		}		
	}
	
	public void removeSocketListener(SocketMsgListener listener)
	{
		for (int i = 0;i < mSocketMsgListeners.size();i++)
		{
			ObjectRefCount<SocketMsgListener> obj = mSocketMsgListeners.get(i);
			if (obj.getObject().equals(listener))
			{
				// The entry is removed only when release reports a count of zero or less;
				// otherwise the listener keeps receiving messages.
				if (obj.release() <= 0)
					mSocketMsgListeners.remove(i);
				break;
			}
		}
	}
	
	public void putHttpListener(HttpMsgListener listener)
	{
		boolean bFound = false;
		if (listener != null)
		{
			for (int i = 0;i < mHttpMsgListeners.size();i++)
			{
				ObjectRefCount<HttpMsgListener> obj = mHttpMsgListeners.get(i);
				if (obj.getObject().equals(listener))
				{
					obj.addRef();
					bFound = true;
					break;
				}
			}
			if (!bFound)
			{
				ObjectRefCount<HttpMsgListener> obj = new ObjectRefCount<HttpMsgListener>();
				obj.setObject(listener);
				obj.addRef();
				mHttpMsgListeners.add(obj);
			}
		}		
	}
	
	public void removeHttpListener(HttpMsgListener listener)
	{
		for (int i = 0;i < mHttpMsgListeners.size();i++)
		{
			ObjectRefCount<HttpMsgListener> obj = mHttpMsgListeners.get(i);
			if (obj.getObject().equals(listener))
			{
				if(obj.release() <= 0)
					mHttpMsgListeners.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Drops every entry whatever its count.
	 */
	public void clearSocketListener()
	{
		if (mSocketMsgListeners.size() > 0)
			mSocketMsgListeners.clear();
	}
	
	public void clearHttpListener()
	{
		if (mHttpMsgListeners.size() > 0)
			mHttpMsgListeners.clear();
	}

	
	public AsynSocketFactory getSocketFactory()
	{
		return mSocketFactory != null ? mSocketFactory:null;
	}
}
