/*
 * Builds the file-system path strings for each player's mail packs, chat logs, blacklist and
 * favorites, all under a folder named by ROOTNAME. Each per-player getter reads the external
 * storage state at call time. When storage is mounted, the path is external storage + "/" +
 * ROOTNAME + "/" + playerid + "/" + folder + "/" + file. Otherwise it is the data directory +
 * "/data/" + PACKAGE_NAME + "/" + ROOTNAME followed by the same tail. Only strings are produced:
 * no directory is checked or created here.
 */
package com.evnomex.model;

import android.os.Environment;
import android.util.Log;

public class GmFilePath
{
    /**
     * The package name and the suffix are joined with no separator, so the result is a single path
     * segment.
     */
    public static final String ROOTNAME  = Resource.PACKAGE_NAME + "shyy";
    public static final String FILEMAIL  = "mail";
    public static final String FILECHAT  = "chat";
    public static final String FILEFAVORITE  = "favorite";
    public static final String BLACKLIST = "blacklist";


    /**
     * Selectors for getMailPath; each one picks a different .dat file inside the player's mail
     * folder.
     */
    public static final int MAIL_PACK_BATTLE = 0;
    public static final int MAIL_PACK_TRADE = 1;
    public static final int MAIL_PACK_PLAYER = 2;
    public static final int MAIL_PACK_SYSTEM= 3;
    
	/**
	 * Unlike the per-player getters, the fallback here is the data directory + "/" + ROOTNAME with
	 * no "/data/" + PACKAGE_NAME segment, so the two fallbacks name different folders.
	 */
	public static String  getRootPath()
	{
		String path;
		
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	path = Environment.getExternalStorageDirectory().getPath() + "/" + ROOTNAME;
        }
        else
        {
        	path = Environment.getDataDirectory().getPath() + "/" + ROOTNAME;
        }
               
		return path;
	}
    
    /**
     * Example: playerid 42 and packtype MAIL_PACK_TRADE with storage mounted give external storage
     * + "/" + ROOTNAME + "/42/mail/mailtrade.dat".
     */
    public static String getMailPath(long playerid, int packtype)
    {
    	String path;
		
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	path = Environment.getExternalStorageDirectory().getPath() + "/" + ROOTNAME + "/" + playerid + "/" + FILEMAIL + "/";
        }
        else
        {
        	path = Environment.getDataDirectory().getPath() + "/data/" + Resource.PACKAGE_NAME + "/" + ROOTNAME + "/" + playerid + "/" + FILEMAIL + "/";
        }

        // Any packtype other than 0, 1 or 2 ends in mailsystem.dat, whether it is MAIL_PACK_SYSTEM
        // or an unknown value.
        if(packtype == MAIL_PACK_BATTLE)
        {
        	path += "mailbattle.dat";
        }
        else if(MAIL_PACK_TRADE == packtype)
        {
        	path += "mailtrade.dat";
        }
        else if(MAIL_PACK_PLAYER ==packtype)
        {
        	path += "mailplayer.dat";
        }
        else
        {
        	path += "mailsystem.dat";
        }
        
		return path;
    }
    
    /**
     * World, direct and alliance chat share one chat folder per player and differ only in the file
     * name.
     */
    public static String getWorldChatPath(long playerid)
    {
    	String path;
    	
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	path = Environment.getExternalStorageDirectory().getPath() + "/" + ROOTNAME + "/" + playerid + "/" + FILECHAT + "/";
        }
        else
        {
        	path = Environment.getDataDirectory().getPath() + "/data/" + Resource.PACKAGE_NAME + "/" + ROOTNAME + "/" + playerid + "/" + FILECHAT + "/";
        }

        path += "world.dat";
        
		return path;
    }
    
    public static String getDirectChatPath(long playerid)
    {
    	String path;
    	
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	path = Environment.getExternalStorageDirectory().getPath() + "/" + ROOTNAME + "/" + playerid + "/" + FILECHAT + "/";
        }
        else
        {
        	path = Environment.getDataDirectory().getPath() + "/data/" + Resource.PACKAGE_NAME + "/" + ROOTNAME + "/" + playerid + "/" + FILECHAT + "/";
        }

        path += "direct.dat";
        
		return path;
    }

    public static String getAllianceChatPath(long playerid)
    {
    	String path;
    	
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	path = Environment.getExternalStorageDirectory().getPath() + "/" + ROOTNAME + "/" + playerid + "/" + FILECHAT + "/";
        }
        else
        {
        	path = Environment.getDataDirectory().getPath() + "/data/" + Resource.PACKAGE_NAME + "/" + ROOTNAME + "/" + playerid + "/" + FILECHAT + "/";
        }

        path += "allian.dat";
        
		return path;
    }
    
    /**
     * The blacklist gets its own folder, alongside mail and chat, holding a single blacklist.dat.
     */
    public static String getBlacklistPath(long playerid)
    {
    	String path;
    	
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	path = Environment.getExternalStorageDirectory().getPath() + "/" + ROOTNAME + "/" + playerid + "/" + BLACKLIST + "/";
        }
        else
        {
        	path = Environment.getDataDirectory().getPath() + "/data/" + Resource.PACKAGE_NAME + "/" + ROOTNAME + "/" + playerid + "/" + BLACKLIST + "/";
        }

        path += "blacklist.dat";
        
		return path;
    }
    
    public static String getFavoritePath(long playerid)
    {
    	String path;
    	
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	path = Environment.getExternalStorageDirectory().getPath() + "/" + ROOTNAME + "/" + playerid + "/" + FILEFAVORITE + "/";
        }
        else
        {
        	path = Environment.getDataDirectory().getPath() + "/data/" + Resource.PACKAGE_NAME + "/" + ROOTNAME + "/" + playerid + "/" + FILEFAVORITE + "/";
        }

        path += "favorite.dat";
        
		return path;
    }
	
	
	
	
	
	
	
	
	
	
    /**
     * Always uses the internal data directory, whatever the storage state, and logs both the data
     * directory and the resulting path at error level on every call.
     */
    public static String  getGmfilePath()
    {
    	String path;
		
        path = Environment.getDataDirectory().getPath() + "/data/" + Resource.PACKAGE_NAME + "/" + ROOTNAME + "/";
        
        String dp = Environment.getDataDirectory().getPath();
        Log.e("guhu","DataDirectory -----> " + dp);
        Log.e("guhu","gm file path ------> " + path);
		return path;
    }
	
    /**
     * Returns the same string as getGmfilePath, without logging.
     */
    public static String  getInnerGmfilePath()
    {
    	String path;
		
        path = Environment.getDataDirectory().getPath() + "/data/" + Resource.PACKAGE_NAME + "/" + ROOTNAME + "/";
        
        return path;
    }
}
