/*
 * Holds guide progress as three ints (finished flag, item, step) and moves it between a local
 * package and a file. CompletePacket reads the ints from a loaded body at byte offsets 0, 4 and 8,
 * and writeFile writes a header followed by the same three ints in the same order, so the reader
 * and writer must change together.
 */
package com.evnomex.gameguider;

import com.evnomex.gameres.LocalPackAble;
import com.evnomex.model.LocalPackage;

import gameengine.utils.ByteTranslate;
import gameengine.utils.GmTools;
import gameengine.utils.Pack;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class GuideDataPack extends LocalPackAble
{
	public static final int MAILPACK_NONSTRUC_LEN = 4;	
	
	public GuideInfo mGuideInfo		= null;
	
	public GuideDataPack()
	{
		mGuideInfo = new GuideInfo();
	}
	
	public GuideInfo getGuideInfo()
	{
		return mGuideInfo;
	}
	
	@Override
	protected void CompletePacket(LocalPackage.LOCALPACKAGE_BODY packBody)
	{
		byte[] body = packBody.getBody();
		mGuideInfo.mIsFinished = ByteTranslate.bytesToInt(body,0,4);
		mGuideInfo.mGuideItem = ByteTranslate.bytesToInt(body,4,8);
		mGuideInfo.mGuideStep = ByteTranslate.bytesToInt(body,8,12);
	}

	@Override
	protected void clear()
	{
	}
	
	
	/**
	 * Write Data To File
	 */
	public boolean writeFile(String fileName)
	{
		// write header
		LocalPackage.LOCALPACKAGE_HEADER header = new LocalPackage.LOCALPACKAGE_HEADER();
		GmTools.createFile(fileName);
		
		DataOutputStream out = null;
		try 
		{
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
			Pack			tmpPack		= null;

			tmpPack	= new Pack();
			tmpPack.addInt(mGuideInfo.mIsFinished);
			tmpPack.addInt(mGuideInfo.mGuideItem);
			tmpPack.addInt(mGuideInfo.mGuideStep);
			
			header.mType = 0;
			header.mLen = tmpPack.getBytes().length;
			byte[] headerByte = header.toHeaderByteArray(true);
			
			// Only the first 9 bytes of the header array are written, followed directly by the
			// body.
			out.write(headerByte, 0, 9);
			out.write(tmpPack.getBytes(), 0, tmpPack.getBytes().length);
			
			
			out.flush();
			out.close();		
			
			return true;
		
		} catch (Exception e) {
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
		return false;
	}
	
	
	public class GuideInfo
	{
		public int mIsFinished = 0;
		public int mGuideItem = 0;
		public int mGuideStep = 0;
	};	
}
