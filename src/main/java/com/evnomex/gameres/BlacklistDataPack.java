/*
 * Holds a blacklist of (id, name) entries, mostly delegating list operations to GmBlacklist.
 * loadFile from the base class passes each stored record to CompletePacket, which decodes an
 * 8-byte id and a name and appends the entry; writeFile rewrites the whole file with one 9-byte
 * header plus packed id and name per entry.
 */
package com.evnomex.gameres;

import com.evnomex.model.GmBlacklist;
import com.evnomex.model.LocalPackage;

import gameengine.utils.ByteTranslate;
import gameengine.utils.GmTools;
import gameengine.utils.Pack;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class BlacklistDataPack extends LocalPackAble
{
	public static final int MAILPACK_NONSTRUC_LEN  = 4;
	public 			 GmBlacklist mGmBlacklist  = new GmBlacklist();

	public BlacklistDataPack()
	{
		
	}

	public GmBlacklist getGmBlacklist()
	{
		return  mGmBlacklist;
	}
	
	public int getSize()
	{
		return mGmBlacklist.size();
	}
	
	public GmBlacklist.BlacklistData get(int nIndex)
	{
		return mGmBlacklist.get(nIndex);
	}
	
	public void add(GmBlacklist.BlacklistData data)
	{
		mGmBlacklist.add(data);
	}
	
	public boolean find(long id)
	{
		return mGmBlacklist.find( id ) ;
	}
	
	public void remove(int nIndex)
	{
		mGmBlacklist.remove( nIndex );
	}
	
	public void remove( long  id )
	{
		mGmBlacklist.remove(id);
	}
	
	public void removeAll()
	{
		mGmBlacklist.removeAll();
	}
	
	/**
	 * Empty, and loadFile does not call it, so loading into a non-empty list appends to what is
	 * already there.
	 */
	@Override
	protected void clear() 
	{
	}

	@Override
	protected void CompletePacket(LocalPackage.LOCALPACKAGE_BODY packBody) 
	{
		// body layout: 8-byte id followed by the name
		byte[] body = packBody.getBody();
		GmBlacklist.BlacklistData data = new GmBlacklist.BlacklistData();
		// The id fills the first 8 bytes and the name the remaining mBodyLen - 8, e.g. a 20-byte
		// body gives a 12-byte name.
		data.mId 			 = ByteTranslate.bytesToLong (body, 0, 8 );
		data.mName 			 = ByteTranslate.bytesToString( body, 8, packBody.mBodyLen  - 8);
		mGmBlacklist.add(data);
	}
	
	public boolean writeFile(String path)
	{
		// One header object is reused for every entry, with only its length changing.
		LocalPackage.LOCALPACKAGE_HEADER header = new LocalPackage.LOCALPACKAGE_HEADER();	
		
		boolean bRet = true;
		DataOutputStream out = null;
		// The stream opens without append, so the file ends up holding exactly the current list.
		GmTools.createFile(path);		
		try 
		{
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
			for(int i = 0; i < mGmBlacklist.size(); i ++ )
			{
				GmBlacklist.BlacklistData data = mGmBlacklist.get(i);
				
				Pack tmpPack = new Pack();
				tmpPack.addLong( data.mId );
				tmpPack.addString(data.mName);
				
				header.mType = 0;
				header.mLen  = tmpPack.getBytes().length;
	    		byte[] headerByte = header.toHeaderByteArray(true);

				// Only the first 9 header bytes are written, matching the 9-byte header that
				// loadFile reads.
				out.write(headerByte, 0, 9);
				out.write(tmpPack.getBytes (), 0, tmpPack.getBytes().length );
			}
			out.flush();
			out.close();		
		}
		catch (Exception e) 
		{
			// Any exception gives false; entries written before the failure stay in the file.
			bRet = false;
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception ce)
				{
				}
			}
		}
		return bRet;
	}
}
