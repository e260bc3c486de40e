/*
 * Static helpers for HTTP over HttpURLConnection. doGet streams a response to an HttpReceiver
 * chunk by chunk, and doPost sends a byte body and collects the whole response into an array. Each
 * opens its connection through openDoGetConnection or openDoPostConnection, with up to three
 * attempts. When setProxy is true and Tools.checkWIFI reports no Wi-Fi, the request goes through
 * the proxy set in the static proxy and port fields. Both give up at once when
 * Tools.isNetworkAvailable is false, and both close the stream and disconnect when done.
 */
package com.evnomex.net;

import android.util.Log;

import com.evnomex.tools.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class Connection {
	public static final String BUNDLE_KEY_URL = "url";
	public static final String BUNDLE_KEY_DATA = "data";
	public static final String DATATYPE = "application/zip";

	/**
	 * Used by the GET and POST openers; these must be set before any call with setProxy true on a
	 * non-Wi-Fi network.
	 */
	public static String proxy;
	public static int port;

	/**
	 * Size of doGet's read buffer, 64 KB; each DataRecv call gets at most this many bytes.
	 */
	public static int  HTTP_DATA_BUFFER_SIZE = 8192 * 8;//文件
	public static int flag = 0;

	/**
	 * Routes through a fixed HTTP proxy on port 80 and sends the base URL as X-Online-Host.
	 * Returns the connection without connecting it, or null for a blank base URL or when building
	 * the URL fails.
	 */
	public static HttpURLConnection setConnectionProxy(String strUrl,String url) {
		HttpURLConnection httpConnection = null;
		try {
			if (strUrl == null||strUrl.trim().length() < 1) {
				return null;
			}
			URL urlInfo = null;
			// A non-blank path is joined to the base with a slash; for example, a.com and b.zip
			// give a.com/b.zip.
			if (url != null && url.trim().length() > 0) {
				urlInfo = new URL(strUrl + "/" + url);
			} else {
				urlInfo = new URL(strUrl);
			}
			// 生成URL后进行链接
			InetSocketAddress addr = new InetSocketAddress("10.0.0.172", 80);
			Proxy prop = new Proxy(Proxy.Type.HTTP, addr);
			httpConnection = (HttpURLConnection) urlInfo.openConnection(prop);
			httpConnection.setRequestProperty("X-Online-Host", strUrl);
			httpConnection.setConnectTimeout(1000 * 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpConnection;
	}

	/**
	 * Connects and sends the GET, then keeps the connection only if checkType is blank or the
	 * response Content-Type contains it; otherwise, or on any exception, it disconnects and
	 * returns null. The status code is only logged, so a non-200 response that passes the type
	 * check is still returned.
	 */
	public static HttpURLConnection openDoGetConnection(String strUrl, String url, String checkType, boolean setProxy) {
		HttpURLConnection httpConnection = null;
		try {
			if (!strUrl.startsWith("http://")) {
				strUrl = "http://" + strUrl;
			}
			URL urlInfo = null;
			if (url != null && url.trim().length() > 0) {
				urlInfo = new URL(strUrl + "/" + url);
			} else {
				urlInfo = new URL(strUrl);
			}
			boolean isWIFI = Tools.checkWIFI();
			if (setProxy && !isWIFI) {
				// 生成URL后进行链接
				InetSocketAddress addr = new InetSocketAddress(proxy, port);
				Proxy prop = new Proxy(Proxy.Type.HTTP, addr);
				httpConnection = (HttpURLConnection) urlInfo.openConnection(prop);
			} else {
				httpConnection = (HttpURLConnection) urlInfo.openConnection();
			}
			httpConnection.setDoInput(true);
			httpConnection.setRequestMethod("GET");
			// X-Online-Host is sent whenever setProxy is true, even when Wi-Fi made the request go
			// direct.
			if (setProxy) {
				httpConnection.setRequestProperty("X-Online-Host", strUrl);
			}
			httpConnection.setRequestProperty("Accept", "application/octet-stream, */*");
			httpConnection.setRequestProperty("Connection", "Keep-Alive");
			httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
			httpConnection.connect();
			
			int code = httpConnection.getResponseCode();
			Log.i("getResponseCode:code:","code="+code);
			int len = httpConnection.getContentLength();
			Log.i("len:","len="+len);
			String type = httpConnection.getHeaderField("Content-Type");
			Log.i("getResponseCode:type","type=" +type);
			if (checkType == null || checkType.trim().length() < 1) {
				return httpConnection;
			} else if (type != null && type.indexOf(checkType) != -1) { //指定类型
				return httpConnection;
			}
			httpConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			if (httpConnection != null)
				httpConnection.disconnect();
		}
        
		return null;
	}

	/**
	 * Returns false at once for a null or blank URL or no network. Returns true only if a
	 * connection opened and the whole body was read without an exception; each chunk goes to
	 * httpReceiver with error code 0 and the request's mCmd as id.
	 */
	public static boolean doGet(HttpSendRequest httpRequest, String url, String checkType, boolean setProxy, HttpReceiver httpReceiver) {
		
		if(httpRequest.mStrUrl == null)return false;
		String strUrl = null; 
		if((strUrl = httpRequest.mStrUrl.trim()).length() < 1)return false;
		boolean bResult = false;
		HttpURLConnection httpConnection = null;
		InputStream in = null;
		byte bytes[] = new byte[HTTP_DATA_BUFFER_SIZE];
		int readLen = 0;
		long filesize=0;
		if (!Tools.isNetworkAvailable()) return false;
		
		// Up to three attempts; the loop exits with the first non-null connection, or null after
		// the third failure.
		int i = 0;
		while(i++<3){
			httpConnection = openDoGetConnection(strUrl, url, checkType, setProxy);
			if (httpConnection == null)
				continue;
			// Only logged; -1 when the server sends no length.
			filesize = httpConnection.getContentLength();
			Log.e("devone", "file size "+filesize);
			break;
		}
        if(httpConnection == null)
        {
        	try {
				if (in != null)
					in.close();
				if (httpConnection != null)
					httpConnection.disconnect();
			}catch (Exception e) {
			}
            return false;
        }
        
		try {
			in = httpConnection.getInputStream();
			// The same buffer is reused for every chunk, so a receiver must consume or copy the
			// bytes before returning.
			while ((readLen = in.read(bytes)) != -1) {
				httpReceiver.DataRecv(bytes, readLen, 0, httpRequest.mCmd);
				Log.e("devone","length"+readLen);
			}
			bResult = true;
		} catch (Exception e) {
			bResult = false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (httpConnection != null)
					httpConnection.disconnect();
			}catch (Exception e) {
			}
		}
		return bResult;
	}

	/**
	 * Returns the full response body, or an empty array for an empty body. Returns null for a
	 * blank URL, no network, three failed connection attempts, or an exception while reading,
	 * since result is set only after the loop ends.
	 */
	public static byte[] doPost(String strUrl, byte[] toSend, boolean setProxy) {
		if (strUrl == null || (strUrl = strUrl.trim()).length() < 1)
			return null;
		HttpURLConnection httpConnection = null;
		InputStream read = null;
		OutputStream out = null;
		byte[] result = (byte[]) null;
		ByteArrayOutputStream toByte = new ByteArrayOutputStream();
		
		Log.i("NetHandler HandleMessage DoPost: url=", "http://" + strUrl);
		if (toSend != null)
		{
			// Logs the request body decoded with the platform default charset.
			Log.i("NetHandler HandleMessage DoPost: toSend=", new String(toSend));
		}

		if (!Tools.isNetworkAvailable())
		{
			Log.i("doPost","network is not working");
			return null;
		}

		int i = 0;
		while(i++<3){
				httpConnection = openDoPostConnection(strUrl, toSend, setProxy);
				if (httpConnection == null)
					continue;
				break;
		}
		

		if (httpConnection == null)
			return null;
		
		try {

			read = httpConnection.getInputStream();

            while (true)
            {
                // Reads in 64-byte pieces and appends each to toByte.
                byte[] bytes = new byte[64];

                int len = 0;
                len = read.read(bytes);
                if (len == -1)
                {
                    break;
                }
                else
                {
                    toByte.write(bytes, 0, len);
                }
            }
            result = toByte.toByteArray();
            // Only the log decodes the response as UTF-8; the returned bytes are unchanged.
            Log.i("DO Post result:", new String(result, "utf-8"));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (toByte != null)
					toByte.close();
				if (out != null)
					out.close();
				if (read != null)
					read.close();
				if (httpConnection != null)
					httpConnection.disconnect();
			} catch (Exception e) {
			}
		}
		return result;
	}
	

	
	/**
	 * Opens and connects, writes toSend if present, and returns the connection only for status
	 * 200; other codes disconnect and return null, and any exception returns null.
	 */
	public static HttpURLConnection openDoPostConnection(String strUrl, byte[] toSend, boolean setProxy) {
		HttpURLConnection httpConnection = null;
		try {
			//转URL
			URL urlInfo = new URL(strUrl);
			boolean isWIFI = Tools.checkWIFI();
			if (setProxy && !isWIFI) { // 开启代理且wifi不能用
				// 生成URL后进行链接
				InetSocketAddress addr = new InetSocketAddress(proxy, port);
				Proxy prop = new Proxy(Proxy.Type.HTTP, addr);
				httpConnection = (HttpURLConnection) urlInfo.openConnection(prop);
			} else {
				httpConnection = (HttpURLConnection) urlInfo.openConnection();
			}
			if (httpConnection == null)
				return null;
			httpConnection.setConnectTimeout(5000);
			httpConnection.setDoOutput(true);
			httpConnection.setUseCaches(false);
			httpConnection.setRequestMethod("POST");
			httpConnection.setInstanceFollowRedirects(true);
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencode");
			// The body must be written before getResponseCode, which completes the request and
			// reads the reply.
			httpConnection.connect();
			if (toSend != null) {
				DataOutputStream toWeb = new DataOutputStream(httpConnection.getOutputStream());
				if (toWeb != null) {
					toWeb.write(toSend);
					toWeb.flush();
					toWeb.close();
				} 
			}
			
			//检查状态码
			int code = httpConnection.getResponseCode();
			Log.i("getResponseCode:code:","code="+code);
			
			int len = httpConnection.getContentLength();
			Log.i("len:","len="+len);
	        String type = httpConnection.getHeaderField("Content-Type");
			Log.i("getResponseCode:type","type=" +type);
			
			if (code == 200) {
				return httpConnection;
			} else {
				httpConnection.disconnect();
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
