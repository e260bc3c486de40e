/*
 * Receives downloaded data in chunks; Connection.doGet passes each buffer with its valid length,
 * error code 0 and the request's mCmd as reqId.
 */
package com.evnomex.net;

public interface HttpReceiver {

	public  void DataRecv(byte[] recv,int len,int errCode,int reqId);
}
