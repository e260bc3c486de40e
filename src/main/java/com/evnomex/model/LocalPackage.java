/*
 * Models a local package as a fixed nine-byte header and a body that extends it. The header reads
 * its version, type and length from a byte array at fixed offsets and writes them back through a
 * cached Pack. The body adds a reference to a caller-owned byte array with an offset and a length;
 * the array is stored, not copied.
 */
package com.evnomex.model;

import gameengine.utils.ByteTranslate;
import gameengine.utils.Pack;

public class LocalPackage {
    /* 本地包头部数据结构
    | 1字节 | 4字节 | 4字节     
	| V    | 类型	| Len	  
     */
    public static final int LOCAL_PACKAGE_HEADER_LEN = 9;
    public static class LOCALPACKAGE_HEADER {
    	public byte mVer = 0x01;
    	public int mType = 0;
    	public int mLen = 0;
    	public Pack mPack = null;
    	
    	/**
    	 * Reads offsets 0, 1 and 5, so byt needs at least nine bytes; returns the header length so
    	 * the caller knows the body starts at index 9.
    	 */
    	public int ParseHeader(byte[] byt) {
    		mVer = byt[0];
    		mType = ByteTranslate.bytesToInt(byt, 1, 4);
    		mLen = ByteTranslate.bytesToInt(byt, 5, 4);
    		return LOCAL_PACKAGE_HEADER_LEN;
    	}
    	
    	/**
    	 * Copies only version and length from the given header; type keeps its value.
    	 */
    	public int PutHeader(LOCALPACKAGE_HEADER header) {
    		mVer = header.mVer;
    		mLen = header.mLen;
    		return LOCAL_PACKAGE_HEADER_LEN;
    	}
    	
        protected void serialHeader() {
	   		mPack = new Pack();
	   		mPack.addByte(mVer);
	   		mPack.addInt(mType);
	   		mPack.addInt(mLen);
    	}
        
        /**
         * Serializes once and reuses the cached Pack; pass true after changing any field or
         * calling Clear, otherwise the old bytes are returned.
         */
        public byte[] toHeaderByteArray(boolean isReserial) {
	        if (isReserial || mPack == null)
	        	serialHeader();
	        
	        return mPack.getBytes();
        }
        
        public void Clear(){
            mVer = 1;
    	    mLen = 0;
    	    mType = 0;
        }
    } 
    
    public static class LOCALPACKAGE_BODY extends LOCALPACKAGE_HEADER {
    	public byte[] mBodys = null;
    	public int mBodyLen = 0;
    	public int mOff = 0;
    	
    	public LOCALPACKAGE_BODY(byte[] bodys, int off, int len) {
    		mBodys = bodys;
    		mBodyLen = len;
    	}
    	
    	/**
    	 * Replaces the body reference, its length and its start offset together.
    	 */
    	public void addBody(byte[] bodys, int off, int len) {
    		mBodys = bodys;
    		mBodyLen = len;
    		mOff = off;
    	}
    	
    	public byte[] getBody() {
    		return mBodys;
    	}
    	
    	public int getBodyLen() {
    		return mBodyLen;
    	}
    	
    	public int getOff() {
    		return mOff;
    	}
    }
}
