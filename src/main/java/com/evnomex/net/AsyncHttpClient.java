/*
 * Runs queued HTTP requests one at a time on its own thread, each time taking the request at the
 * front of a synchronized list. A GET downloads through Connection.doGet, reporting to the
 * receiver; for a ConfigLoadReceiver the archive is then unpacked, and for a GamePkgLoadReceiver
 * code 8196 is posted to platformLogo. Any other request type goes through Connection.doPost. The
 * loop runs until StopHttpWork clears mIsRunning.
 */
package com.evnomex.net;

import android.util.Log;

import com.evnomex.model.GmFilePath;
import com.evnomex.model.Resource;
import com.evnomex.platform.platformLogo;
import com.evnomex.tools.SyncArrayList;
import com.evnomex.tools.ZipUtils;

import java.io.File;

public class AsyncHttpClient extends Thread
{
	/**
	 * Volatile, so a StopHttpWork call from another thread is seen by the run loop.
	 */
	private volatile boolean mIsRunning = false;
	private HttpReceiver mHttpReceiver = null;
	private SyncArrayList<HttpSendRequest> mSynReqList = null;

	public AsyncHttpClient(HttpReceiver recv)
	{
		mHttpReceiver = recv;
		mSynReqList = new SyncArrayList<HttpSendRequest>();
	}

	/**
	 * Starts the thread once; a Java thread cannot be started again after run returns.
	 */
	public void StartHttpWork()
	{
		if (!mIsRunning && !this.isAlive())
		{
			mIsRunning = true;
			start();
		}
	}
	public void StopHttpWork()
	{
		mIsRunning = false;
	}
	
	public void PushReq(HttpSendRequest req)
	{
		if (req != null)
		{
			mSynReqList.add(req);
		}
	}
	
	public void ClearReq()
	{
		mSynReqList.clear();
	}

	@Override
	public void run()
	{
		boolean loadSuccess;
		while (mIsRunning)
		{
			// removeFront gives null when the list is empty, and the loop then checks mIsRunning
			// again.
			HttpSendRequest req = mSynReqList.removeFront();
			if(req != null){
				// The archive is unzipped into gmres and then deleted; 8195 is posted only when it
				// unpacked in full. HTTP work is stopped after every GET, whether it succeeded or failed.
				if(req.mReqType == HttpSendRequest.REQUEST_TYPE_HTTP_GET){
					loadSuccess = Connection.doGet(req, null, null, Resource.isProxy, mHttpReceiver);
					if(loadSuccess){
						if(mHttpReceiver instanceof ConfigLoadReceiver){
							String gmfilePath = GmFilePath.getGmfilePath();
							loadSuccess = ZipUtils.unZip(gmfilePath + "gmres.zip", gmfilePath + "gmres");
							File file = new File(gmfilePath + "gmres.zip");
							if(file.exists()){
								file.delete();
							}
							if(loadSuccess)
								platformLogo.instance.postMessage(8195, 0, 0, (Object)null);
						}
						else if(mHttpReceiver instanceof GamePkgLoadReceiver){					
							platformLogo.instance.postMessage(8196, 0, 0, (Object)null);
						}
							
						Log.e("guhu", "http load success !");
					}
					else{
						Log.e("guhu", "http load fail !");
					}
					NetBusiness.stopHttpWork();
				}
				else{//post
					// The post's result is not checked and nothing is reported to the receiver.
					Connection.doPost(req.mStrUrl, req.mDataStream, Resource.isProxy);					
				}
			}
		}
		
	}
}
