/*
 * Mutable description of one HTTP request: the URL, an optional POST body, the command id passed
 * to receivers as reqId, an attached object, and the request type, which defaults to GET.
 */
package com.evnomex.net;

public class HttpSendRequest {
	
	public static int REQUEST_TYPE_HTTP_GET = 2; 
	public static int REQUEST_TYPE_HTTP_POST = 3;
	
	public String 	 mStrUrl;
	public byte[]	 mDataStream;//POST专用
	public int		 mCmd;//读取模块命令类型
	public Object	 mObject;//存放成员
	
	public int 		 mReqType;
	
	public HttpSendRequest()
	{
		mStrUrl = null;
		mDataStream = null;
		mCmd = 0;
		mObject = null;
		mReqType = REQUEST_TYPE_HTTP_GET;
	}
	
	public void  setHttpUrl(String url)
	{
		mStrUrl = url;
	}
	
	public void  setHttpCmd(int cmd)
	{
		mCmd = cmd;
	}
}
