/*
 * Builds and parses a 16-byte packet header made of a 4-byte length, a 4-byte command type and an
 * 8-byte command id, in that order. PACKAGE_BODY writes a payload after that header. Serialized
 * bytes are cached in mPack and reused until a caller passes isReserial true.
 */
package com.evnomex.net;

import gameengine.utils.ByteTranslate;
import gameengine.utils.Pack;

public class NetPackage
{
	/**
	 * Matches the ParseHeader offsets: 4 + 4 + 8 = 16.
	 */
	public static final int NET_PACKAGE_HEADER_LEN = 16;
	
	public static class PACKAGE_BODY extends PACKAGE_HEADER
	{
		public byte[] mBodys = null; 
		
		public PACKAGE_BODY(byte[] body)
		{
			super();
			mBodys = body;
		}
		
		public void addBody(byte[] body)
		{
			mBodys = body;
		}
		
		@Override
		public byte[] toByteArray(boolean isReserial) 
		{
			if (isReserial || (null == mPack))
			{
				serialBody();
			}
			return mPack.getBytes();
		}
		
		protected void serialBody()
		{
			Pack p = new Pack();
			// The body is packed first because mLen must hold its value before serialHeader writes
			// the header.
			mLen = p.addBytes(mBodys);
			serialHeader();
			mPack.addBytes(p.getBytes());
		}
	}
	
	public static class PACKAGE_HEADER
	{
		public int mLen;
		public int mCmdType;
		public long mCmdID;
		public Pack mPack;
			
		public PACKAGE_HEADER()
		{
			mLen = 0;
			mCmdType = 0;
			mCmdID = 0;
			mPack = null;
		}
		
		public int ParseHeader(byte[] buff)
		{
			mLen =  ByteTranslate.bytesToInt(buff, 0, 4);
			mCmdType = ByteTranslate.bytesToInt(buff, 4, 4);
			mCmdID = ByteTranslate.bytesToLong(buff, 8, 8);
			return NET_PACKAGE_HEADER_LEN;
		}
		
		public int PutHeader(PACKAGE_HEADER srcObj)
		{
			mLen = srcObj.mLen;
			mCmdType = srcObj.mCmdType;
			mCmdID = srcObj.mCmdID;
			
			return NET_PACKAGE_HEADER_LEN;
		}
		
		protected void serialHeader()
		{
			mPack = new Pack();
			mPack.addInt(mLen);
			mPack.addInt(mCmdType);
			mPack.addLong(mCmdID);				
		}
		
		public byte[] toByteArray(boolean isReserial) 
		{
			if (isReserial || (null == mPack))
			{
				serialHeader();
			}
			return mPack.getBytes();
		}
		
		/**
		 * mPack is kept, so toByteArray(false) still returns the bytes serialized before the
		 * reset.
		 */
		public void Clear()
		{
			mLen = 0;
			mCmdType = 0;
			mCmdID = 0;
		}
	}
}
