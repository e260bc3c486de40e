/*
 * Turns each complete packet from the login socket into an Android message posted through
 * NetFactory. Command types 1 and 2 are parsed as ProtoLogin.AccountAnswer, and type 93 as
 * ProtoBasis.CommonAnswer. Each stores the command type in arg1, the answer's error code number in
 * arg2 and the answer in obj, and the timeout keyed by arg1 is then removed from the
 * SOCKETID_LOGIN socket. A parse or lookup exception logs and posts nothing; other command types
 * post the message without this code setting arg1, arg2 or obj.
 */
package com.evnomex.net;

import android.os.Message;
import android.util.Log;

import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoLogin;

import java.io.ByteArrayInputStream;

public class LoginHandle extends CommonSocketHandle {
	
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
			if(netHeader.mCmdType == 1)
			{//账户注册
				ProtoLogin.AccountAnswer accountAnswer = ProtoLogin.AccountAnswer.parseFrom(in);
				msg.arg1 = 1;
				msg.arg2 = accountAnswer.getErrCode().getNumber();
				msg.obj = accountAnswer;
			}
			else if(netHeader.mCmdType == 2)
			{//账户登录
				ProtoLogin.AccountAnswer accountAnswer = ProtoLogin.AccountAnswer.parseFrom(in);
				msg.arg1 = 2;
				msg.arg2 = accountAnswer.getErrCode().getNumber();
				msg.obj = accountAnswer;
			}
			else if(netHeader.mCmdType == 93)
			{//账户退出
				ProtoBasis.CommonAnswer comAnswer = ProtoBasis.CommonAnswer.parseFrom(in);
				msg.arg1 = 93;
				msg.arg2 = comAnswer.getErrCode().getNumber();
				msg.obj = comAnswer;
			}
			
			//去定时器
			NetFactory.instance().getSocketFactory().getAsynSocket("SOCKETID_LOGIN").removeTimeout(msg.arg1);
	
		}
		catch(Exception e)
		{
			Log.i("devtwo", "CompletePacket: "+e.getMessage());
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
