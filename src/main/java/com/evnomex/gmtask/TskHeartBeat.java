/*
 * Watches socket heartbeats and reconnects the login socket when one goes stale. add stores a copy
 * of each beat keyed by socket id, or updates the stored copy for a known id. The list and the map
 * hold the same objects and change together under one lock. Each minute run compares now with each
 * beat's start time in milliseconds. Past the 60-second timeout, it resets that start time, posts
 * a net event, closes the login socket and opens a new one. manualReconnect performs the same
 * three network steps on demand.
 */
package com.evnomex.gmtask;

import com.evnomex.model.Resource;
import com.evnomex.net.NetBusiness;

import gameengine.utils.GmTimerTask;
import gameengine.utils.ObjectMap;

import java.util.ArrayList;

public class TskHeartBeat extends GmTimerTask
{
	public static final int							TSK_TIME_HEARTBEAT		= 1000 * 60;
	public static final int							HEARTBEAT_TIMEOUT		= 1000 * 60;

	private ObjectMap<String, GmHeartBeat>			mHeartBeatToId			= new ObjectMap<String, GmHeartBeat>();
	private ArrayList<GmHeartBeat> 					mHeartBeats 			= new ArrayList<GmHeartBeat>();
	private	Object	mObject = new Object();

	public static class GmHeartBeat
	{
		public String	mSocketId	= "";
		public long		mStartTime	= 0; 			// ms
		public String	mRemoteAddr	= "";
		public int 		mPort		= 0;

		public void setHeartBeat(GmHeartBeat src)
		{
			mSocketId = src.mSocketId;
			mStartTime = src.mStartTime;
			mRemoteAddr = src.mRemoteAddr;
			mPort = src.mPort;
		}
	}

	public TskHeartBeat()
	{

	}

	public void add(GmHeartBeat gmBeat)
	{
		synchronized (mObject)
		{
			// The map gives constant-time lookup by socket id; the list gives the ordered walk
			// used in run.
			GmHeartBeat mTmpBeat = mHeartBeatToId.get(gmBeat.mSocketId);
			if (mTmpBeat == null)
			{
				mTmpBeat = new GmHeartBeat();
				mTmpBeat.setHeartBeat(gmBeat);
				mHeartBeats.add(mTmpBeat);
				mHeartBeatToId.put(gmBeat.mSocketId, mTmpBeat);
			}
			else
			{
				// 已存在
				mTmpBeat.setHeartBeat(gmBeat);
			}
		}
	}

	public void clear()
	{
		synchronized (mObject)
		{
			mHeartBeats.clear();
			mHeartBeatToId.clear();
		}
	}

	@Override
	public void run()
	{
		synchronized (mObject)
		{
			// 重新连接
			long curTime = System.nanoTime() / 1000000L;
			for (int i = 0; i < mHeartBeats.size(); i++)
			{
				GmHeartBeat tmpBeat = mHeartBeats.get(i);
				long offTime = curTime - tmpBeat.mStartTime;
				if (offTime > TskHeartBeat.HEARTBEAT_TIMEOUT)
				{
					// 从新连接
					tmpBeat.mStartTime = curTime;
					Resource.putNetEvent(2734);
					NetBusiness.closeSocketConnect("SOCKETID_LOGIN");
					NetBusiness.createSocketConnect("SOCKETID_LOGIN", "login.game.example", 9800);		// 创建socket连接
				}
			}
		}
	}
	
	/*
	 * 手动重连服务器
	 */
	public void manualReconnect()
	{
		Resource.putNetEvent(2734);
		NetBusiness.closeSocketConnect("SOCKETID_LOGIN");
		NetBusiness.createSocketConnect("SOCKETID_LOGIN", "login.game.example", 9800);		// 创建socket连接
	}

}
