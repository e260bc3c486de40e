/*
 * Static helpers for reading bytes from streams, files and raw resources, checking and creating
 * files by path, parsing numbers and colours with a zero fallback, big-endian conversions between
 * primitives and byte arrays, XML parsing to a root element, gzip inflation, Java serialization,
 * and Android connectivity and SharedPreferences access. The network and preference methods read
 * the static currentContext, so it must be set before they are called. XMLZIP rewraps a byte body
 * using the four byte tables. Many methods catch exceptions and return null, false or zero instead
 * of throwing.
 */
package com.evnomex.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Tools {
	/**
	 * Read by checkWIFI, isNetworkAvailable and the preference methods, each of which dereferences
	 * it without a null check.
	 */
	public static Context currentContext;

	
	/**
	 * XMLZIP puts this in front of the extracted bytes.
	 */
	private final static byte[] bHead = new byte[] { (byte) 0x1f, (byte) 0x8b, (byte) 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0b };

	/**
	 * XMLZIP puts this after the extracted bytes.
	 */
	private final static byte[] bEnd = new byte[] { (byte) 0xfb, (byte) 0xf9, (byte) 0x1c, (byte) 0x65, (byte) 0x00, (byte) 0xfa, (byte) 0x00, (byte) 0x00 };

	/**
	 * XMLZIP starts extraction right after the first occurrence of this sequence.
	 */
	private final static byte[] bBegin = new byte[] { (byte) 0x2e, (byte) 0x78, (byte) 0x6d, (byte) 0x6c };
	/**
	 * XMLZIP drops everything from the first occurrence of this sequence to the end of the body.
	 */
	private final static byte[] bOver = new byte[] { (byte) 0x50, (byte) 0x4b, (byte) 0x07, (byte) 0x08 };

	public static byte[] getBytesByFileInputStream(FileInputStream is) {
		byte[] result = null;
		if (is != null) {
			FileChannel fc = null;
			ByteBuffer bb = null;
			try {
				fc = is.getChannel();
				if (fc != null) {
					// available() gives the byte count the stream reports as readable now; zero
					// skips the channel read.
					int len = is.available();
					if (len > 0) {
						bb = ByteBuffer.allocate(len);
						fc.read(bb);

						if (bb != null) {
							bb.flip();
							result = bb.array();
						}
					}
				}

				// Fallback when the channel gave nothing: it reads the same stream one byte at a
				// time.
				if (result == null || result.length <= 0) {
					result = getBytesByInputStream(is);
				}

			} catch (Exception e) {
			} finally {
				// The caller's stream is closed here, so it cannot be reused afterward.
				try {
					if (is != null) {
						is.close();
					}

					if (fc != null) {
						fc.close();
					}
					if (bb != null) {
						bb.clear();
					}
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Copies one byte per read() call until end of stream. A null stream yields an empty array
	 * rather than null, while an IOException leaves the result null.
	 */
	public static byte[] getBytesByInputStream(InputStream is) {
		byte[] result = null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			int ch;
			if (is != null) {
				while ((ch = is.read()) != -1) {
					baos.write(ch);
				}
			}
			result = baos.toByteArray();
			baos.flush();

		} catch (IOException e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				baos.close();

			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Treats the low 32 bits as a big-endian IPv4 address, so 3232235777 (0xC0A80101) becomes
	 * 192.168.1.1.
	 */
	public static String IpToString(long ip) {
		return new StringBuilder().append(Long.toString(ip >> 24 & 0xFF)).append(".").append(Long.toString(ip >> 16 & 0xFF)).append(".").append(Long.toString(ip >> 8 & 0xFF)).append(".")
				.append(Long.toString(ip & 0xFF)).toString();
	}

	/**
	 * Builds a digit string that starts with 998 by appending twelve non-negative random ints and
	 * then truncating it.
	 */
	public static String Random() {
		String imsi = "998";
		Random iRandom = new Random();

		for (int i = 0; i < 12; i++) {
			int tem = iRandom.nextInt();

			if (tem < 0) {
				tem = 0 - tem;
			}
			imsi = imsi + tem;
		}
		// Each appended int adds at least one character, so the text has at least 15 and substring
		// stays in range.
		return imsi.substring(0, 15);
	}

	public static String getNodeValue(Node node) {
		String value = null;

		try {
			// A null node or a node without a child throws inside the try, and the method then
			// returns null.
			value = node.getFirstChild().getNodeValue();
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Blank or unparsable input returns 0. The trim is only used for the check, so " 5" reaches
	 * parseInt with its space, fails, and also gives 0.
	 */
	public static int getIntValueByString(String value) {
		try {
			if (value != null && value.trim().length() > 0) {
				return Integer.parseInt(value);
			}
		} catch (Exception e) {

		}
		return 0;
	}

	/**
	 * Uses the same zero fallback; values outside -128..127, such as "200", also give 0.
	 */
	public static byte getByteValueByString(String value) {
		try {
			if (value != null && value.trim().length() > 0) {
				return Byte.parseByte(value);
			}
		} catch (Exception e) {

		}
		return 0;
	}

	/**
	 * Uses the same zero fallback, but Float.parseFloat trims whitespace itself, so " 1.5" parses
	 * to 1.5.
	 */
	public static float getFloatValueByString(String value) {
		try {
			if (value != null && value.trim().length() > 0) {
				return Float.parseFloat(value);
			}
		} catch (Exception e) {

		}
		return 0;
	}

	/**
	 * The context is not read; a File is returned only when the path already exists.
	 */
	public static File openFile(Context contex, String fileName) {
		File file = null;
		if (fileName != null && fileName.trim().length() >= 1) {

			file = new File(fileName);
			if (!file.exists()) {
				file = null;
			}
		}
		return file;
	}

	/**
	 * Returns true for any non-blank name, whether or not the file existed or the delete
	 * succeeded.
	 */
	public static boolean delFile(String fileName) {
		boolean result = false;
		if (fileName != null && fileName.trim().length() >= 1) {

			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}

			result = true;
		}
		return result;
	}

	/**
	 * Creates the file if needed and overwrites its contents; any exception, including a null name
	 * or array, gives false.
	 */
	public static boolean wirteFile(String fileName, byte[] bytes) {
		FileOutputStream fos = null;
		try {
			File file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			if (file.exists()) {
				fos = new FileOutputStream(file);

				fos.write(bytes);

				fos.flush();
			}

		} catch (Exception e) {
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}

		return true;
	}

	public static boolean isDir(Context contex, String fileName) {
		boolean result = false;
		if (fileName != null && fileName.trim().length() >= 1) {
			File file = new File(fileName);

			result = file.isDirectory();
		}
		return result;
	}

	/**
	 * An existing but empty file counts as absent.
	 */
	public static boolean isExists(Context contex, String fileName) {
		boolean result = false;
		if (fileName != null && fileName.trim().length() >= 1) {
			File file = new File(fileName);

			if (file.exists()) {
				if (file.length() > 0) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Uses mkdir, so a missing parent directory gives false; an existing path also gives false.
	 */
	public static boolean makeDir(Context contex, String fileName) {
		boolean result = false;
		if (fileName != null && fileName.trim().length() >= 1) {
			File file = new File(fileName);
			if (!file.exists()) {
				try {
					result = file.mkdir();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * False when the file already exists or its creation fails.
	 */
	public static boolean createFile(Context contex, String fileName) {
		boolean result = false;
		if (fileName != null && fileName.trim().length() >= 1) {
			File file = new File(fileName);
			if (!file.exists()) {
				try {
					result = file.createNewFile();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	public static String getFileNameFormUrl(String url) {
		String fileName = null;
		if (url != null && url.length() > 0) {
			int search = url.lastIndexOf("/");
			if (search >= 0 && search + 1 < url.length()) {
				fileName = url.substring(search + 1, url.length());
			}
		}
		return fileName;
	}


	/**
	 * Big-endian: 0x1234 becomes {0x12, 0x34}.
	 */
	public static final byte[] shortToBytes(short s) {
		byte[] bt = { (byte) (s >> 8), (byte) s };
		return bt;
	}

	/**
	 * Fills the array from index 3 downward using the low byte each time, so 0x01020304 becomes
	 * {1, 2, 3, 4}.
	 */
	public static byte[] integerToBytes(int szam) {
		byte[] b = new byte[4];
		for (byte i = 3; i >= 0; i--) {
			b[i] = (byte) szam;
			szam >>>= (byte) 8;
		}
		return b;
	}

	/**
	 * Reads only the first two bytes. The masks stop sign extension, so {0xFF, 0x80} gives (short)
	 * 0xFF80, which is -128.
	 */
	public static final short bytesToShort(byte[] bt) {
		return (short) (((0xff & bt[0]) << 8) | (0xff & bt[1]));

	}

	/**
	 * Adding 256 reads negative bytes as unsigned. Any length is accepted, and past four bytes the
	 * earliest ones shift out of the int.
	 */
	public static int bytesToInteger(byte[] b) {
		int szam = 0;

		for (int i = 0; i < b.length; i++) {
			szam <<= 8;

			if (b[i] < 0)
				szam += b[i] + 256;
			else
				szam += b[i];

		}

		return szam;
	}

	/**
	 * Puts the most significant byte at index 0, so 1L becomes seven zero bytes followed by 1.
	 */
	public static byte[] longToBytes(long val) {

		byte[] ret = new byte[8];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) ((val >> ((ret.length - 1 - i) * 8)) & 0xFF);
		}
		return ret;
	}

	public static long bytesToLong(byte[] buf) {

		long val = 0;
		for (int i = 0; i < buf.length; i++) {
			// The 0xFF mask keeps negative bytes from filling the high bits. With more than eight
			// bytes, only the last eight remain.
			val = (val << 8) | (buf[i] & 0xFF);
		}
		return val;

	}

	/**
	 * Sizes the array from available(), and readFully then must fill it completely; any failure is
	 * printed and gives null.
	 */
	public static byte[] readBytesByFilePath(String path) {
		byte[] res = null;
		if (path != null && path.trim().length() >= 1) {

			FileInputStream fis = null;
			DataInputStream dis = null;
			try {
				fis = new FileInputStream(path);
				dis = new DataInputStream(fis);

				if (dis != null) {
					int len = dis.available();
					res = new byte[len];
					dis.readFully(res);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (Exception e) {
					}
				}

				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return res;
	}

	/**
	 * Copies the raw resource byte by byte. On failure it logs the error and returns what was read
	 * so far, so the result is never null.
	 */
	public static byte[] readBytesByResoureId(int id, Context context) {
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			is = context.getResources().openRawResource(id);
			if (is != null) {
				int ch;
				while ((ch = is.read()) >= 0) {
					baos.write(ch);
				}
			}
		} catch (Exception e) {
			Log.i("starts", "e:" + e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}

		return baos.toByteArray();
	}

	/**
	 * Expects one leading character and then four comma-separated hex fields, alpha first, so
	 * "#ff,10,20,30" gives Color.argb(255, 16, 32, 48). A wrong field count or bad hex gives 0.
	 */
	public static int getColorByString(String value) {
		int result = 0;
		try {
			if (value == null || value.length() == 0) {
				Log.e("getColorByString", "The value of color is invalid! value=" + value);
				return result;
			}

			int alpha = 0;
			int red = 0;
			int green = 0;
			int blue = 0;
			// The first character is skipped without checking what it is.
			String s = value.substring(1);
			String s_cores[] = s.split(",");
			if (s_cores == null || s_cores.length != 4) {
				Log.e("getColorByString", "The value of color is invalid! value=" + s);
				return result;
			}
			alpha = Integer.parseInt(s_cores[0], 16);
			red = Integer.parseInt(s_cores[1], 16);
			green = Integer.parseInt(s_cores[2], 16);
			blue = Integer.parseInt(s_cores[3], 16);
			result = Color.argb(alpha, red, green, blue);
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean checkWIFI() {
		boolean result = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				String netChannel = null;
				if (info != null) {
					netChannel = info.getTypeName();
				}

				// Accepts a type name that equals WIFI once trimmed and ignoring case, or that
				// contains WIFI or wifi; no active network gives false.
				if (netChannel == null || (netChannel.trim().equalsIgnoreCase("WIFI") == false && netChannel.indexOf("WIFI") < 0 && netChannel.indexOf("wifi") < 0)) {
					result = false;
				}
			} else {
				result = false;
			}

		} catch (Exception e) {
			// An exception here, including one from a null currentContext, leaves the result true.
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Checks up to four times and sleeps 2 seconds after each failed check, so with no connection
	 * the caller blocks for about 8 seconds before getting false.
	 */
	public static boolean isNetworkAvailable() {
		int counter = 0;
		while ((counter++) < 4) {
			ConnectivityManager cm = (ConnectivityManager) currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isAvailable() && info.isConnected()) {
					return true;
				}
			}

			try {
				Thread.sleep(2000);

			} catch (Exception e) {

			}

		}
		return false;
	}

	/**
	 * A null key or value is ignored; otherwise the value goes to the private "oneView" preference
	 * file and is written synchronously by commit.
	 */
	public static void saveSharedPreference(String key, String value) {
		if (key == null) {
			return;
		}

		if (value == null) {
			return;
		}
		String result = value;

		SharedPreferences settings = currentContext.getSharedPreferences("oneView", 0);

		SharedPreferences.Editor SPEDITOR = settings.edit();
		if (SPEDITOR != null && result != null) {
			SPEDITOR.putString(key, result);
		}

		SPEDITOR.commit();

	}

	public static String getSharedPreference(String key) {
		SharedPreferences settings = currentContext.getSharedPreferences("oneView", 0);
		// Returns null for a key that was never saved.
		return settings.getString(key, null);
	}

	/**
	 * Removes the key from the same "oneView" file; a null key or any exception is ignored.
	 */
	public static void removeSharedPrefreence(String keyRememberlastpage) {
		try {
			if (keyRememberlastpage == null) {
				return;
			}

			SharedPreferences settings = currentContext.getSharedPreferences("oneView", 0);
			SharedPreferences.Editor SPEDITOR = settings.edit();
			if (SPEDITOR != null) {
				SPEDITOR.remove(keyRememberlastpage);
				SPEDITOR.commit();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Searches the app package first and then the platform's android package; 0 means neither has
	 * the drawable.
	 */
	public static int getDrawableResourceId(Context context, String value) {
		int result = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
		if (result == 0) {
			result = context.getResources().getIdentifier(value, "drawable", "android");
		}
		return result;
	}

	/**
	 * Returns the root element, or null for null, empty or unparsable bytes.
	 */
	public static Node getDocumentRootByXmlBytes(byte[] xml) {
		Node node = null;
		try {
			if (xml == null || xml.length < 1) {
				return node;
			}

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities out of the parsed document where the parser supports it
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(xml);
			Document dom = builder.parse(bais);
			node = dom.getDocumentElement();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return node;
	}

	/**
	 * Inflates in 1 KB chunks; null or non-gzip input is printed and gives null.
	 */
	public static byte[] unGZip(byte[] data) {
		byte[] b = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gzip = new GZIPInputStream(bis);
			byte[] buf = new byte[1024];
			int num = -1;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((num = gzip.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, num);
			}
			baos.flush();
			b = baos.toByteArray();
			baos.close();
			gzip.close();
			bis.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}

	// Takes the bytes between the ".xml" entry name and the zip data descriptor
	// and wraps them in a gzip header and trailer.
	public static byte[] XMLZIP(byte[] body) {
		try {

			int headIndex = 0;
			int endIndex = 0;
			boolean isHave = false;
			// headIndex becomes the index just past the first bBegin match. It stays 0 when there
			// is no match, so the copy then starts at the beginning.
			for (int n = 0; n < body.length; n++) {
				isHave = false;
				for (int m = 0; m < bBegin.length; m++) {
					if (n + m < body.length) {
						if (body[n + m] != bBegin[m]) {
							break;
						} else {
							if (m == bBegin.length - 1) {
								headIndex = n + bBegin.length;
								isHave = true;
								break;
							}
						}
					}
				}
				if (isHave) {
					break;
				}
			}

			// endIndex counts bytes from the start of the first bOver match to the end; it stays 0
			// when there is no match.
			for (int n = 0; n < body.length; n++) {
				isHave = false;
				for (int m = 0; m < bOver.length; m++) {
					if (n + m < body.length) {
						if (body[n + m] != bOver[m]) {
							break;
						} else {
							if (m == bOver.length - 1) {
								endIndex = body.length - n;
								isHave = true;
								break;
							}
						}
					}
				}
				if (isHave) {
					break;
				}
			}
			// For a 100-byte body with headIndex 20 and endIndex 10, the 70 middle bytes become
			// 10+70+8 = 88 bytes. If nothing lies between the markers, the body comes back
			// unchanged.
			if (body.length > (headIndex + endIndex)) {
				byte[] bs = new byte[body.length - headIndex - endIndex];
				System.arraycopy(body, headIndex, bs, 0, body.length - headIndex - endIndex);
				body = new byte[bs.length + bHead.length + bEnd.length];
				System.arraycopy(bHead, 0, body, 0, bHead.length);
				System.arraycopy(bs, 0, body, bHead.length, bs.length);
				System.arraycopy(bEnd, 0, body, bHead.length + bs.length, bEnd.length);
			}
			return body;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return body;
	}

	public static boolean writerToXml(Context context, String str, String filepath) {
		boolean bool = false;
		try {
			// Mode 0 opens a private file in app storage and replaces any existing content; the
			// writer uses the default charset.
			OutputStream out = context.openFileOutput(filepath, 0);
			OutputStreamWriter outw = new OutputStreamWriter(out);
			try {
				outw.write(str);
				// Closing inside the try means true is set only after the data is flushed; the
				// finally then closes again harmlessly.
				outw.close();
				out.close();
				bool = true;
			} catch (IOException e) {
			} finally {
				try {
					outw.close();
				} catch (IOException e) {
				}
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e) {
		}
		return bool;
	}


	/**
	 * Uses Java serialization, so obj and everything it references must be Serializable, or the
	 * exception reaches the caller.
	 */
	public static byte[] objectToBytes(Object obj) throws Exception {

		Log.e("tracer -----", "objectToString called !");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream sOut = new ObjectOutputStream(out);
		sOut.writeObject(obj);
		sOut.flush();
		byte[] bytes = out.toByteArray();
		// Logs the array's identity string, not its contents.
		Log.e("tracer", bytes.toString());
		return bytes;
	}

	/**
	 * Reverses objectToBytes; failures such as an unknown class are thrown to the caller.
	 */
	public static Object bytesToObject(byte[] bytes) throws Exception {

		Log.e("tracer -----", "bytesToObject called ");
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		ObjectInputStream sIn = new ObjectInputStream(in);

		return sIn.readObject();
	}

}
