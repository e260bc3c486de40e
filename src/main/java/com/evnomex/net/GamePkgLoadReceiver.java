/*
 * Writes each non-empty chunk handed to it as an HttpReceiver to EvnoMex.apk under the directory
 * from GmFilePath.
 */
package com.evnomex.net;

import android.os.Message;

import com.evnomex.model.GmFilePath;
import com.evnomex.tools.FileUtils;

public class GamePkgLoadReceiver implements HttpReceiver{

	@Override
	public void DataRecv(byte[] recv, int len, int errCode, int reqId) {
		NetFactory fac = NetFactory.instance();
		Message msg = fac.obtainNetMsg();
		msg.what = 57347;
		
		if(recv != null && len > 0)
		{
			String filename = GmFilePath.getGmfilePath() + "EvnoMex.apk";
			FileUtils.writeBytesToFile(recv, len, filename);
		}
	}

}
