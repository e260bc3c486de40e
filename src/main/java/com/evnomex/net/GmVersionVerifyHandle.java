/*
 * Turns each complete packet from the version-check socket into an Android message posted through
 * NetFactory. For command type 90, the body is parsed as ProtoLogin.VersionInfo and its error code
 * number and object go into arg2 and obj. The timeout keyed by arg1 is then removed from the
 * SOCKETID_VERSION_VERIFY socket. A parse or lookup exception logs and posts nothing; other
 * command types post the message without this code setting arg1, arg2 or obj.
 */
package com.evnomex.net;

import android.os.Message;
import android.util.Log;

import com.evnomex.protocol.ProtoLogin;

import java.io.ByteArrayInputStream;

public class GmVersionVerifyHandle extends CommonSocketHandle {
	
	@Override
	protected void CompletePacket(SocketPack socketPack) {
		NetFactory fac = NetFactory.instance();
		Message msg = fac.obtainNetMsg();
		msg.what = 61442;
		NetPackage.PACKAGE_HEADER netHeader = socketPack.getHeaderPacket();	
		byte []  body = socketPack.getBodyData();
		
		if(body == null || body.length <= 0)
		{
			fac.postNetMsg(msg);
			return;	
		}
		
		// The body array can be longer than the packet after growth, so the stream is bounded by
		// the header length.
		ByteArrayInputStream in = new ByteArrayInputStream(body,0,socketPack.getHeaderPacket().mLen);
		
		try
		{
			switch(netHeader.mCmdType)
			{
			case 90:
				ProtoLogin.VersionInfo info = ProtoLogin.VersionInfo.parseFrom(in);
				msg.arg1 = 90;
				msg.arg2 = info.getErrCode().getNumber();
				msg.obj = info;
				Log.e("devone ---","Cmd ID -----> "+info.getCmd().getId());		
				break;
			}
			
			//去定时器
			NetFactory.instance().getSocketFactory().getAsynSocket("SOCKETID_VERSION_VERIFY").removeTimeout(msg.arg1);
	
		}
		catch(Exception e)
		{
			Log.i("devone", "CompletePacket: "+e.getMessage());
			//解析失败时不发送消息
			return;
		}
		finally
		{		
			if(in != null)
				try {
					in.close();
				} catch (Exception e) {
				}
		}
		
		fac.postNetMsg(msg);	
	}

	
		

}
