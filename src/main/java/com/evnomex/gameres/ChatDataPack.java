/*
 * Keeps the newest chat messages, up to CHATPACAGE_MAX, as protobuf ProtoPlayer.ChatData objects
 * in a GmChat. Stored records are decoded in CompletePacket with parseFrom, and writeFile rewrites
 * the file with a 9-byte header and the serialized bytes for each message. Records loaded through
 * CompletePacket are appended without the size cap that add applies.
 */
package com.evnomex.gameres;

import android.util.Log;

import com.evnomex.model.GmChat;
import com.evnomex.model.LocalPackage;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.GmTools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class ChatDataPack extends LocalPackAble
{
	public static final int CHATPACAGE_MAX        = 50;
	public static final int MAILPACK_NONSTRUC_LEN = 4;
	public 	  GmChat 		mGmChat          = new GmChat();

	
	public ChatDataPack()
	{
	}

	public GmChat getGmChat()
	{
		return  mGmChat;
	}
	
	public int getSize()
	{
		return mGmChat.size();
	}
	
	public ProtoPlayer.ChatData get(int nIndex)
	{
		return mGmChat.get(nIndex);
	}
	
	public void add(ProtoPlayer.ChatData data)
	{
		// With 51 messages after the add, 51 - 50 = 1 message is removed from index 0, dropping
		// the oldest.
		mGmChat.add(data);
		// keep only the newest CHATPACAGE_MAX messages
		if(getSize() > CHATPACAGE_MAX)
		{
			int nRemoveSize = getSize() - CHATPACAGE_MAX;
			remove (0, nRemoveSize);
		}
	}
	
	public void remove(int nIndex)
	{
		mGmChat.remove(nIndex);
	}
	
	public void remove(int nStartIndex, int nOffset)
	{
		// nOffset removals are made at the same index, since each removal shifts the later
		// messages down into it.
		for (int i = nStartIndex; i < nStartIndex + nOffset; i ++)
		{
			mGmChat.remove(nStartIndex);
		}
	}
	
	public void removeAll()
	{
		mGmChat.clear();
	}
	

	@Override
	protected void clear() 
	{
	}

	@Override
	protected void CompletePacket(LocalPackage.LOCALPACKAGE_BODY packBody) 
	{
		byte[] body = packBody.getBody();
		
		ProtoPlayer.ChatData data = null;
		
		// The stream is limited to mBodyLen because parseFrom reads to the end of the stream,
		// while the shared body buffer can be longer than this record.
		ByteArrayInputStream in = new ByteArrayInputStream(body, 0, packBody.mBodyLen);
		
		try {
			data = ProtoPlayer.ChatData.parseFrom(in);
			mGmChat.add(data);
		} catch (Exception e) {
			// A record that fails to parse is logged and skipped; loading continues with the next
			// one.
			Log.i("ChatDataPack","MailDataPack::CompletePacket: "+e.getMessage());
		}
		finally
		{
			if(in!=null)
				try {
					in.close();
				} catch (Exception e) {
				}
		}
		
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

			for(int i = 0; i < mGmChat.size(); i ++ )
			{
				ProtoPlayer.ChatData onePack = mGmChat.get(i);
				
				// Protobuf encoding of the message, read back by parseFrom in CompletePacket.
				byte[] tmpbyte = onePack.toByteArray();
				
				header.mType = 0;
				header.mLen  = tmpbyte.length;
	    		byte[] headerByte = header.toHeaderByteArray(true);
	    		
				out.write(headerByte, 0, 9);
				out.write(tmpbyte, 0, tmpbyte.length );
			}
			out.flush();
			out.close();		
		}
		catch (Exception e) 
		{
			// Any exception gives false; messages written before the failure stay in the file.
			bRet = false;
			if(out!=null)
				try {
					out.close();
				} catch (Exception e2) {
				}
		}
		
		return bRet;
	}
}
