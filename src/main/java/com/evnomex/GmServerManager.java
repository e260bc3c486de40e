/*
 * Keeps one GameServerSet for the current user in a lazily created singleton, stored as CSV under
 * the GmFilePath root. The read and write methods use the same path, root + "gmServers/" +
 * Resource.USER_ID + "/gameServer.csv", so a write followed by a read round-trips. For example,
 * USER_ID 42 gives ".../gmServers/42/gameServer.csv".
 */
package com.evnomex;

import com.evnomex.model.GameServerSet;
import com.evnomex.model.GmFilePath;
import com.evnomex.model.Resource;

import java.io.File;

public class GmServerManager
{
	public static GmServerManager gmServerManager = null;
	
	private GameServerSet mGameServerSet = null;
	
	public static GmServerManager instance()
	{
		if (gmServerManager == null)
		{
			gmServerManager = new GmServerManager();
		}
		return gmServerManager;
	}
	
	/**
	 * Returns the static field, which is still null if instance() has not been called.
	 */
	public GmServerManager getVersionManager()
	{
		return gmServerManager;
	}
	/**
	 * Creates an empty set when none exists, without loading anything from disk.
	 */
	public GameServerSet getGameServerSet()
	{
		if (mGameServerSet == null)
		{
			mGameServerSet = new GameServerSet();
		}
		return mGameServerSet;
	}
	
	/**
	 * Loads into the existing set object, so a set returned earlier by getGameServerSet sees the
	 * loaded data.
	 */
	public GameServerSet readGameServerSet()
	{
		if (mGameServerSet == null)
		{
			mGameServerSet = new GameServerSet();
		}
		String cfg_path = GmFilePath.getGmfilePath() + "gmServers/"+String.valueOf(Resource.USER_ID) + "/gameServer.csv";
		mGameServerSet.loadExternalFile(cfg_path);
		return mGameServerSet;
	}
	
	public void WriteGameServerSet()
	{
		if (mGameServerSet == null)
		{
			mGameServerSet = new GameServerSet();
		}
		// The user directory is created first so that writing the CSV into it can succeed on a
		// first save.
		File file = new File(GmFilePath.getGmfilePath() + "gmServers/"+String.valueOf(Resource.USER_ID));
		if(!file.exists()){
			file.mkdirs();
		} 
		// File's string form is its path, so this joins the directory and the file name.
		String cfg_path = file + "/gameServer.csv";
		mGameServerSet.WriteServerSet(cfg_path);
	}

}
