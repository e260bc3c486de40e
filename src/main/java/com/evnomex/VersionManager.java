/*
 * Holds version state for the app in a lazily created singleton. It caches a GameVersion loaded
 * from "gmres/Versioncfg.csv", and its two download methods each queue an HTTP request through
 * NetBusiness. The public static version strings and update flags are shared with other code.
 * postMessage delivers messages through a Handler field that is created together with the
 * singleton.
 */
package com.evnomex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evnomex.gameres.resconfig.GameVersion;
import com.evnomex.net.HttpSendRequest;
import com.evnomex.net.NetBusiness;
import com.evnomex.tools.Tools;

public class VersionManager
{
	public static VersionManager gmVersionManager = null;
	
	private GameVersion mGameVersion = null;
	
	public static String PACKAGE_VERSION = "";
	public static String CONFIG_VERSION = "";
	public static boolean pkgIsUpdate = false;
	public static boolean cfgIsUpdate = false;
	public static String VERSION_PATH = "gmres";
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * first calls instance(). That thread must have a Looper.
	 */
	private MsgHandle mMsgHandle = new MsgHandle();
	
	public class MsgHandle extends Handler
	{
		public void handleMessage(Message msg)
		{
		}
	}
	
	public static VersionManager instance()
	{
		if (gmVersionManager == null)
		{
			gmVersionManager = new VersionManager();
		}
		return gmVersionManager;
	}
	
	public VersionManager getVersionManager()
	{
		return gmVersionManager;
	}
	
	/**
	 * Reloads when none is cached or when is_reload is true. Otherwise it returns the cached
	 * object.
	 */
	public GameVersion getGameVersion(boolean is_reload)
	{
		if ((mGameVersion == null) || (is_reload == true))
		{
			mGameVersion = new GameVersion();
			mGameVersion.loadFile(VERSION_PATH + "/Versioncfg.csv");
		}
		return mGameVersion;
	}
	
	public void loadVersionCfgFile(Context contexts,String gm_version_cfg)
	{
		// Both download methods overwrite the shared Tools.currentContext before queueing their
		// request.
		Tools.currentContext = contexts;
		
		// Each download method passes its own number to initHttp before pushing the request.
		NetBusiness.initHttp(12289);
		HttpSendRequest httpreq = new HttpSendRequest();
		httpreq.setHttpUrl(gm_version_cfg);
		NetBusiness.httpPushReq(httpreq);
		Log.e("guhu", "config file is loading......");
	}
	public void loadGamePackage(Context contexts,String gm_version_cfg)
	{
		Tools.currentContext = contexts;
		
		NetBusiness.initHttp(12290);
		HttpSendRequest httpreq = new HttpSendRequest();
		httpreq.setHttpUrl(gm_version_cfg);
		NetBusiness.httpPushReq(httpreq);
		Log.e("guhu", "game package is loading......");
	}
	public void postMessage(int msg_id, int param1, int param2, Object param)
	{
		// obtainMessage takes a Message from Android's pool and targets this handler, and
		// sendMessage queues it on the handler's thread.
		Message msg = mMsgHandle.obtainMessage();
		msg.what = msg_id;
		msg.arg1 = param1;
		msg.arg2 = param2;
		msg.obj = param;
		mMsgHandle.sendMessage(msg);
	}
}
