/*
 * Keeps the player's stored mail in a GmMail.MailInfo and writes it to a local file.
 * CompletePacket turns one local package body into a mail: two shorts (mail type, read flag)
 * followed by a ProtoPlayer.Information message. writeFile writes the same layout for each mail,
 * preceded by a 9-byte package header. Lookups and removals by ID pass straight through to
 * mMailInfo. Only add caps the list at MAILPACAGE_MAX.
 */
package com.evnomex.gameres;

import android.util.Log;

import com.evnomex.model.GmMail;
import com.evnomex.model.LocalPackage;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.utils.ByteTranslate;
import gameengine.utils.GmTools;
import gameengine.utils.Pack;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

//寄存邮件
public class MailDataPack extends LocalPackAble
{
	
	public static final int MAILPACAGE_MAX = 50;
	/**
	 * Number of bytes before the protobuf message in each body: two 2-byte shorts, with the mail
	 * type at offset 0 and the read flag at offset 2.
	 */
	public static final int MAILPACK_NONSTRUC_LEN = 4;
	
	public GmMail.MailInfo mMailInfo;
	
	public MailDataPack()
	{
		mMailInfo = new GmMail.MailInfo();
	}
	
	
	public GmMail.MailInfo getMailInfo()
	{
		return mMailInfo;
	}
	
	public int getSize()
	{
		return mMailInfo.getSize();
	}
	
	public GmMail.MailOnePackage get( int atIndex )
	{
		return mMailInfo.get(atIndex);
	}
	
	public GmMail.MailOnePackage getReport( long atReportID )
	{
		return mMailInfo.getReport(atReportID);
	}
	public GmMail.MailOnePackage getbtReportByTaskID( long taskID )
	{
		return mMailInfo.getbtReportByTaskID( taskID);
	}
	public GmMail.MailOnePackage getExplore( long atExploreID )
	{
		return mMailInfo.getExplore(atExploreID);
	}
	
	public GmMail.MailOnePackage getMailMsg( long atMailMsgID )
	{
		return mMailInfo.getMailMsg(atMailMsgID);
	}
	
	public GmMail.MailOnePackage getTradeReport( long atTradeReportID )
	{
		return mMailInfo.getTradeReport(atTradeReportID);
	}
	
	public GmMail.MailOnePackage getEscReport( long atEscReportID )
	{
		return mMailInfo.getEscReport(atEscReportID);
	}
	
	public boolean add( GmMail.MailOnePackage pack )
	{
		boolean re = mMailInfo.add(pack);
		// Any excess is trimmed starting at index 0. For example, a size of 52 removes 2 entries
		// and leaves 50.
		if ( mMailInfo.getSize() > MAILPACAGE_MAX )
			mMailInfo.remove( 0, mMailInfo.getSize() - MAILPACAGE_MAX);
		return re;
	}
	
	public void removeEscReport(long escReportId)
	{
		this.mMailInfo.removeEscReport(escReportId);
	}
	public  void removeTradeReport(long tradeReportId)
	{
		this.mMailInfo.removeTradeReport(tradeReportId);
	}
	
	public void removeReport(long reportId)
	{
		this.mMailInfo.removeReport(reportId);
	}
	
	public void removeExplore(long exploreId)
	{
		this.mMailInfo.removeExplore(exploreId);
	}
	
	public void removeMailMsg(long mailId)
	{
		this.mMailInfo.removeMailMsg(mailId);
	}
	
	public void remove( int startIndex, int removeCount )
	{
		this.mMailInfo.remove(startIndex, removeCount);
	}
	
	public void clearMails()
	{
		mMailInfo.clear();
	}
	
	/**
	 * Leaves the mail list untouched; clearMails is the call that empties it.
	 */
	@Override
	protected void clear()
	{
	}

	@Override
	protected void CompletePacket(LocalPackage.LOCALPACKAGE_BODY packBody)
	{
		byte[] CompBuffer = packBody.getBody();
		GmMail.MailOnePackage pack = new GmMail.MailOnePackage();
		pack.mMailType = ByteTranslate.bytesToShort(CompBuffer, 0, 2);
		pack.mReaded = ByteTranslate.bytesToShort(CompBuffer, 2, 2);
		// The message starts after the 4 fixed bytes and runs for mBodyLen minus 4. For example,
		// mBodyLen 34 gives a 30-byte message at offset 4.
		ByteArrayInputStream mByteArrayStream = new ByteArrayInputStream(CompBuffer, MAILPACK_NONSTRUC_LEN, packBody.mBodyLen - MAILPACK_NONSTRUC_LEN);
		try
		{
			ProtoPlayer.Information	infor = ProtoPlayer.Information.parseFrom( mByteArrayStream);
			pack.mInformation = infor;
			// Goes straight to mMailInfo rather than through add, so no MAILPACAGE_MAX trim
			// happens while loading.
			mMailInfo.add( pack);
		} catch (Exception e)
		{
			// A body that fails to parse is logged, and no mail is added for it.
			Log.i( "tengfei", "MailDataPack::CompletePacket: " + e.getMessage());
		}
		finally
		{
			if (mByteArrayStream != null)
			{
				try
				{
					mByteArrayStream.close();
				} catch (Exception e)
				{
					;
				}
			}
		}
	}
	
	public boolean writeFile( String filePath )
	{
		boolean re = true;
		LocalPackage.LOCALPACKAGE_HEADER packHead = new LocalPackage.LOCALPACKAGE_HEADER();
		DataOutputStream out = null;
		byte[] tmpbyte;
		byte[] headerByte;
		GmTools.createFile(filePath);
		try
		{
			out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( filePath)));
			for ( int i = 0; i < mMailInfo.getSize(); i++ )
			{
				GmMail.MailOnePackage onePack = mMailInfo.get(i);
				tmpbyte = onePack.mInformation.toByteArray();
				packHead.mType = onePack.mMailType;
				// mLen counts the 4 fixed bytes plus the message. A 30-byte message gives 34,
				// which is the mBodyLen that CompletePacket splits back into 4 and 30.
				packHead.mLen = MAILPACK_NONSTRUC_LEN + tmpbyte.length;
				headerByte = packHead.toHeaderByteArray(true);
				// Only the first 9 bytes of the header array are written.
				out.write( headerByte, 0, 9 );
				Pack tmpPack = new Pack();
				// The shorts go out in the order CompletePacket reads them: type, then read flag.
				tmpPack.addShort(onePack.mMailType);
				tmpPack.addShort(onePack.mReaded);
				out.write( tmpPack.getBytes(), 0, tmpPack.getBytes().length);
				out.write( tmpbyte, 0, tmpbyte.length);
			}
			out.flush();
			out.close();
		} catch ( Exception e )
		{
			// Any exception makes the method return false; this includes a mail whose mInformation
			// is null. Part of the file may already have been written.
			re = false;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				} catch (Exception e)
				{
					;
				}
			}
		}
		return re;
	}
	
}
