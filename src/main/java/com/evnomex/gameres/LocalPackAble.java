/*
 * Base for local record files, each a sequence of 9-byte headers each followed by a body of the
 * length the header gives. loadFile reads the records in file order and passes each complete body
 * to the subclass's CompletePacket, which decodes and stores it; writeFile writes a list of bodies
 * back with their headers, either replacing or appending to the file.
 */
package com.evnomex.gameres;

import com.evnomex.model.LocalPackage;

import gameengine.utils.GmTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public abstract class LocalPackAble
{
	// reads a sequence of 9-byte headers, each followed by its body, and hands every body to CompletePacket
	public boolean loadFile(String filePath)
	{
		// A missing file gives false without calling CompletePacket.
		if(GmTools.fileExist(filePath) == false)
			return false;		
		
		int FILE_BUFFER_LEN = 2048;
		byte[] head = new byte[9];
		// One body buffer, initially 2048 bytes, is reused for every record and replaced by a
		// larger one only when a record needs it.
		byte[] body = new byte[FILE_BUFFER_LEN];
		int bodyMaxSize = FILE_BUFFER_LEN;

		int nreadSize  = 1;
		LocalPackage.LOCALPACKAGE_BODY packBody = new LocalPackage.LOCALPACKAGE_BODY( null, 0, 0);
		LocalPackage.LOCALPACKAGE_HEADER packHeader = new LocalPackage.LOCALPACKAGE_HEADER();		
		FileInputStream        infile = null;
		try {
			int nOffset = 0;
			infile = new FileInputStream ( filePath );
			BufferedInputStream buinfile = new BufferedInputStream( infile );
			DataInputStream 	   in    = new DataInputStream	 ( buinfile);

			while (nreadSize > 0)
			{
				// The loop ends when read reports -1 at end of stream or 0.
				nreadSize = in.read(head, 0, 9);			
				nOffset += nreadSize;

				if (nreadSize >= 9) 
				{
					packHeader.ParseHeader(head);
					int needReadLen= packHeader.mLen;
					// A 3000-byte record replaces the 2048-byte buffer with a 3000-byte one, which
					// is then kept for later records.
					if(bodyMaxSize < needReadLen)
					{
						bodyMaxSize = needReadLen;
						body = new byte[bodyMaxSize];
					}

					nreadSize = in.read(body, 0, needReadLen);
					// Only a body that arrives in full from this single read is passed on;
					// otherwise the record is not delivered.
					if(nreadSize >= needReadLen)
					{
						// The header and body are placed into the one shared packBody before the
						// subclass sees it.
						packBody.PutHeader(packHeader);
						packBody.addBody(body, 0, nreadSize);
						CompletePacket(packBody);				
					}
					nOffset += nreadSize;					
				}	
			}	
			in.close();
		}
		catch (Exception e) 
		{
			// Any exception gives false; records already passed to CompletePacket stay in the
			// subclass.
			if(infile != null)
			{
				try { infile.close(); } catch (Exception ex) {}
			}
			return false;
		}	

		return true;
	}
	
	public boolean writeFile(String path, List<LocalPackage.LOCALPACKAGE_BODY> list, boolean bAppend)
	{
		boolean bRet = true;
		DataOutputStream out = null;
		try 
		{
			// With bAppend the records go after the existing content; otherwise the file is
			// replaced.
			if(bAppend)
				out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path, true)));
			else
				out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));

			for(int i=0; i<list.size();i++)
			{
				LocalPackage.LOCALPACKAGE_BODY packBody = list.get(i);
				byte[] bys = packBody.toHeaderByteArray(false);
				out.write(bys, 0, bys.length );
				bys = packBody.getBody();
				// getBodyLen bytes are written, not the whole backing array.
				out.write(bys, 0, packBody.getBodyLen());
			}
			out.flush();
			out.close();		
		}
		catch (Exception e) 
		{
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
	
	/**
	 * Subclasses keep this empty.
	 */
	protected abstract void clear();

	/**
	 * Called once per fully read record, in file order, with the shared packBody.
	 */
	protected abstract void CompletePacket(LocalPackage.LOCALPACKAGE_BODY packBody);
}
