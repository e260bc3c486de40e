/*
 * Keeps favourite map positions, each an x, a y and a description, in a GmFavorite. CompletePacket
 * decodes one stored record into an entry and appends it, and writeFile rewrites the file with a
 * 9-byte header plus a packed x, y and description per entry. Loading appends to existing entries,
 * since clear is empty and loadFile does not call it.
 */
package com.evnomex.gameres;

import com.evnomex.model.GmFavorite;
import com.evnomex.model.LocalPackage;

import gameengine.utils.ByteTranslate;
import gameengine.utils.GmTools;
import gameengine.utils.Pack;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class FavoriteDataPack extends LocalPackAble
{
	public static final int MAILPACK_NONSTRUC_LEN = 4;
	public 		 GmFavorite  mGmFavorite     = new GmFavorite();

	public FavoriteDataPack()
	{
	}

	public GmFavorite getGmFavorite()
	{
		return  mGmFavorite;
	}
	
	public int getSize()
	{
		return mGmFavorite.size();
	}
	
	public GmFavorite.FavoriteData get(int nIndex)
	{
		return mGmFavorite.get(nIndex);
	}
	
	public void add(GmFavorite.FavoriteData data)
	{
		mGmFavorite.add(data);
	}
	
	public void remove(int nIndex)
	{
		mGmFavorite.remove(nIndex);
	}
	
	@Override
	protected void clear() 
	{
	}

	@Override
	protected void CompletePacket(LocalPackage.LOCALPACKAGE_BODY packBody) 
	{
		// body layout: x, y, then the description
		byte[] body = packBody.getBody();
		GmFavorite.FavoriteData data = new GmFavorite.FavoriteData();
		
		// Fixed offsets: x in bytes 0-3, y in bytes 4-7, the description in the remaining mBodyLen
		// - 8, e.g. 8 bytes of text in a 16-byte body.
		data.mPosX 		 = ByteTranslate.bytesToInt   ( body, 0, 4 );
		data.mPosY 		 = ByteTranslate.bytesToInt   ( body, 4, 4 );
		data.mDesc 		 = ByteTranslate.bytesToString( body, 8, packBody.mBodyLen - 8 );
		mGmFavorite.add(data);
	}
	
	public boolean writeFile(String path)
	{
		LocalPackage.LOCALPACKAGE_HEADER header = new LocalPackage.LOCALPACKAGE_HEADER();	
		
		boolean bRet = true;
		DataOutputStream out = null;
		GmTools.createFile(path);		
		try 
		{
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
			for(int i = 0; i < mGmFavorite.size(); i ++ )
			{
				GmFavorite.FavoriteData data = mGmFavorite.get(i);
				
				// The fields are packed in the order the reader expects: two ints first, then the
				// string.
				Pack tmpPack = new Pack();
				tmpPack.addInt(data.mPosX);
				tmpPack.addInt(data.mPosY);
				tmpPack.addString(data.mDesc);
				
				header.mType = 0;
				header.mLen  = tmpPack.getBytes().length;
	    		byte[] headerByte = header.toHeaderByteArray(true);

				// Only the first 9 header bytes are written, matching the 9-byte header loadFile
				// reads.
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
