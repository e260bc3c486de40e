/*
 * Sends queued data requests on a 2.5-second tick, with resends and object recycling. Callers get
 * an UpdateNetObject from obtainNetObject, fill it and pass it to pushNetQueue, which appends it
 * to the waiting list. Each run pops the oldest waiting entry, stamps its time and count, and
 * sends it. An entry short of its request count moves to the sent list. checkQueueSended returns
 * it to waiting once its duration passes. removeQueue drops entries matched by command and id from
 * either list. Finished or removed entries are cleared and returned to the recycle pool.
 */
package com.evnomex.gmtask;

import android.util.Log;

import com.evnomex.net.NetBusiness;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.GmTimerTask;
import gameengine.utils.LongArray;

import java.util.ArrayList;

public class TskUpdateNetData extends GmTimerTask
{
	public static final int							TSK_TIME_UPDATEDATA		= 2500;
	/*
	 * 每条信息最大允许50s
	 */
	public static final int							TSKCMD_MAXTIMEOUT		= 1000 * 50;
	/**
	 * Floor that pushNetQueue applies to the timeout of repeating entries (count above 1 or -1).
	 */
	public static final int 						TSKCMD_MINTIMEOUT		= 1000 * 30;
	public static final int							TSKCMD_RETRY_SENDCOUNT	= 3;

	public static class UpdateNetObject
	{
		public long   mId = 0;
		public int    mReqCmd = 0;
		/**
		 * Total sends wanted; -1 keeps the entry cycling between sent and waiting until
		 * removeQueue takes it out.
		 */
		public int    mReqCmdCount = 1;
		/**
		 * Sends so far; run increments it before each send and compares it with mReqCmdCount.
		 */
		public int 	  mCurCount = 0;
		public long   mDuration = 0l;	// 超时时长(ms)
		/**
		 * Milliseconds from System.nanoTime() at the last send; checkQueueSended measures
		 * mDuration from here.
		 */
		public long   mStartTime = 0l;
		public Object mSendObject = null;
		
		public UpdateNetObject()
		{
			
		}
		
		/**
		 * Shallow copy: the mSendObject reference is shared, not duplicated.
		 */
		public void setNetObject(UpdateNetObject srcNetObj)
		{
			mId = srcNetObj.mId;
			mReqCmd = srcNetObj.mReqCmd;
			mReqCmdCount = srcNetObj.mReqCmdCount;
			mCurCount = srcNetObj.mCurCount;
			mDuration = srcNetObj.mDuration;
			mStartTime = srcNetObj.mStartTime;
			mSendObject = srcNetObj.mSendObject;
		}
		
		/**
		 * Restores the same values the field initializers give, so a pooled object starts like a
		 * new one.
		 */
		public void clear()
		{
			mId = 0;
			mReqCmd = 0;
			mReqCmdCount = 1;
			mCurCount = 0;
			mDuration = 0l;
			mStartTime = 0l;
			mSendObject = null;
		}
		
		public String getString()
		{
			String text = "-id:" + mId + "-reqcmd:" +mReqCmd + "-reqcmdcount:" + mReqCmdCount + "-mcur:" + mCurCount + "-duration:" + mDuration;
			
			return text;
		}
	}

	private ArrayList<UpdateNetObject>	mRequestCmdWaiteds	= new ArrayList<UpdateNetObject>();
	private ArrayList<UpdateNetObject>	mRequestCmdSendeds	= new ArrayList<UpdateNetObject>();
	/**
	 * Pool of cleared objects, guarded by its own monitor rather than mSynObject.
	 */
	private ArrayList<UpdateNetObject>  mRecycles = new ArrayList<UpdateNetObject>();

	private Object						mSynObject			= new Object();

	public TskUpdateNetData()
	{

	}

	public int sizeWaited()
	{
		synchronized (mSynObject)
		{
			return mRequestCmdWaiteds.size();
		}
	}

	public int sizeSended()
	{
		synchronized (mSynObject)
		{
			return mRequestCmdSendeds.size();
		}
	}
	
	/**
	 * Reuses the oldest pooled object if one exists, otherwise allocates; the caller fills the
	 * fields before pushNetQueue.
	 */
	public UpdateNetObject obtainNetObject()
	{
		synchronized (mRecycles)
		{
			UpdateNetObject netObject = null;
			
			Log.i("tengfei", "---obtainNetObject: " + mRecycles.size());
			
			if (!mRecycles.isEmpty())
			{
				netObject = mRecycles.remove(0);
			}
			else
			{
				netObject = new UpdateNetObject();
			}
			
			return netObject;
		}
	}
	
	/**
	 * Clears before pooling so no payload reference or count carries into the next use.
	 */
	private void pushRecycle(UpdateNetObject netObject)
	{
		synchronized (mRecycles)
		{
			if (netObject != null)
			{
				netObject.clear();
				mRecycles.add(netObject);
				
				Log.i("tengfei", "---pushRecycle: " + mRecycles.size());
			}
		}
	}

	
	public void pushNetQueue(UpdateNetObject netObject)
	{
		synchronized (mSynObject)
		{
			// 需要多次请求的数据，超时最小设置为30s
			if ((netObject.mReqCmdCount > 1 || -1 == netObject.mReqCmdCount) && netObject.mDuration < TSKCMD_MINTIMEOUT)
				netObject.mDuration = TSKCMD_MINTIMEOUT;
			
			mRequestCmdWaiteds.add(netObject);
			Log.i("tengfei", "---pushQueueWaited: " + netObject.getString());
		}
	}

	private UpdateNetObject popQueueWaited()
	{
		UpdateNetObject tmpNetObj = null;

		synchronized (mSynObject)
		{
			if (!mRequestCmdWaiteds.isEmpty())
			{
				// FIFO: always takes the oldest waiting entry.
				tmpNetObj = mRequestCmdWaiteds.remove(0);
				Log.i("tengfei", "---popQueueWaited: " + tmpNetObj.getString());
			}
		}

		return tmpNetObj;
	}

	private void pushQueueSended(UpdateNetObject netObject)
	{
		synchronized (mSynObject)
		{
			mRequestCmdSendeds.add(netObject);
			
			Log.i("tengfei", "---pushQueueSended: netObj.what:" + netObject.getString());
		}
	}

	/**
	 * Searches sent entries first, and waiting entries only if none matched; at most one entry,
	 * the first match, is removed per call.
	 */
	public void removeQueue(int reqcmd, long id)
	{
		synchronized (mSynObject)
		{
			// 移除已发送的队列
			boolean isRemove = false;
			int i = 0;
			for (; i < mRequestCmdSendeds.size(); i++)
			{
				UpdateNetObject tmpNetObject = mRequestCmdSendeds.get(i);
				if (reqcmd == tmpNetObject.mReqCmd 
						&& id == tmpNetObject.mId)
				{
					Log.i("tengfei", "---removeQueueSended: netObj.what:" + tmpNetObject.getString());
					
					mRequestCmdSendeds.remove(i);
					pushRecycle(tmpNetObject);
					
					isRemove = true;
					
					break;
				}
			}

			if (!isRemove)
			{
				// 移除待发送的队列
				for (i = 0; i < mRequestCmdWaiteds.size(); i++)
				{
					UpdateNetObject tmpNetObject = mRequestCmdWaiteds.get(i);
					if (reqcmd == tmpNetObject.mReqCmd 
							&& id == tmpNetObject.mId)
					{
						Log.i("tengfei", "---removeQueueWaited: " + tmpNetObject.getString());
						
						mRequestCmdWaiteds.remove(i);
						pushRecycle(tmpNetObject);
						
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Applies the single-id removal to each id in turn, removing at most one entry per id.
	 */
	public void removeQueue(int reqcmd, LongArray ids)
	{
		synchronized (mSynObject)
		{
			for (int k = 0; k < ids.size; k++)
			{
				long tmpId = ids.get(k);
				
				// 移除已发送的队列
				boolean isRemove = false;
				int i = 0;
				for (; i < mRequestCmdSendeds.size(); i++)
				{
					UpdateNetObject tmpNetObject = mRequestCmdSendeds.get(i);
					if (reqcmd == tmpNetObject.mReqCmd
							&& tmpId == tmpNetObject.mId)
					{
						Log.i("tengfei", "---removeQueueSended: netObj.what:" + tmpNetObject.getString());
						
						mRequestCmdSendeds.remove(i);
						pushRecycle(tmpNetObject);
						
						isRemove = true;
						
						break;
					}
				}

				if (!isRemove)
				{
					// 移除待发送的队列
					for (i = 0; i < mRequestCmdWaiteds.size(); i++)
					{
						UpdateNetObject tmpNetObject = mRequestCmdWaiteds.get(i);
						if (reqcmd == tmpNetObject.mReqCmd
								&& tmpId == tmpNetObject.mId)
						{
							Log.i("tengfei", "---removeQueueWaited: " + tmpNetObject.getString());
							
							mRequestCmdWaiteds.remove(i);
							pushRecycle(tmpNetObject);
							
							break;
						}
					}
				}
			}			
		}
	}

	/**
	 * Drops queued entries without returning them to the recycle pool.
	 */
	public void clearQueue()
	{
		synchronized (mSynObject)
		{
			if (!mRequestCmdWaiteds.isEmpty())
				mRequestCmdWaiteds.clear();

			if (!mRequestCmdSendeds.isEmpty())
				mRequestCmdSendeds.clear();
		}
	}

	public void clearRecycles()
	{
		synchronized (mRecycles)
		{
			if (!mRecycles.isEmpty()) 
				mRecycles.clear();
		}
	}
	
	/**
	 * Commands 72, 73 and 74 cast the payload to VarDatPackReq and pass the command along; 2043
	 * casts it to CommonReq; any other command sends nothing.
	 */
	protected void sendRequestCmd(UpdateNetObject netObject)
	{
		if ((74 == netObject.mReqCmd)
				|| (73 == netObject.mReqCmd)
				|| (72 == netObject.mReqCmd))
		{
			// 获取用户包数据
			ProtoPlayer.VarDatPackReq req = (ProtoPlayer.VarDatPackReq) netObject.mSendObject;
			NetBusiness.getVarData(req, netObject.mReqCmd);
		}
		else if (2043 == netObject.mReqCmd)
		{
			// 获取联盟包数据
			ProtoBasis.CommonReq req = (ProtoBasis.CommonReq) netObject.mSendObject;
			NetBusiness.getAllianceVarData(req);
		}
	}

	protected void checkQueueSended()
	{
		synchronized (mSynObject)
		{
			// 检测已发送的请求是否超时
			long curTime = System.nanoTime() / 1000000L;
			for (int i = 0; i < mRequestCmdSendeds.size(); i++)
			{
				UpdateNetObject netObject = mRequestCmdSendeds.get(i);
				long offTime = curTime - netObject.mStartTime;
				if (offTime > netObject.mDuration)
				{
					// 已经放入waited的队列
					mRequestCmdSendeds.remove(i);
					pushNetQueue(netObject);
					i--;
				}
			}
		}
	}

	@Override
	public void run()
	{
		// At most one entry is sent per tick, and timeouts are checked only on ticks when nothing
		// is waiting.
		UpdateNetObject netObject = popQueueWaited();
		if (netObject != null)
		{
			long curTime = System.nanoTime() / 1000000l;
			netObject.mStartTime = curTime;
			netObject.mCurCount++;
			
			// Example: with count 3, the first two pops go to the sent list and are resent after
			// timing out. The third pop sends a final time and recycles the object at once, with
			// no timeout tracking. Count 1 sends once and recycles.
			if (netObject.mCurCount >= netObject.mReqCmdCount && -1 != netObject.mReqCmdCount)
			{
				sendRequestCmd(netObject);
				pushRecycle(netObject);
			}
			else
			{	
				// The entry is listed as sent before the request goes out, so a removeQueue
				// running during the send can find it.
				pushQueueSended(netObject);
				sendRequestCmd(netObject);
			}
		}
		else checkQueueSended();
	}
}
