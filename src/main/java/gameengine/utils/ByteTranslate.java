package gameengine.utils;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

public class ByteTranslate {
	public static final void printDebug(String debug) {
	}

	/**
	 * <功能描述> float 类型 转成 byte数组
	 */
	public static byte[] floatToBytes(float f) {
		// 把float转换为byte[]
		int i = Float.floatToIntBits(f);
		// Raw IEEE 754 bits, big-endian; every NaN collapses to one canonical bit pattern.
		return intToBytes(i);
	}

	/**
	 * <功能描述> long 类型
	 */
	public static byte[] longToBytes(long l) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Big-endian: most significant byte first, so 1L gives seven zero bytes then 0x01.
			b[i] = (byte) (l >>> (56 - i * 8));
		}
		return b;
	}

	/**
	 * Reads min(convertLen, 8) bytes big-endian from off. Fewer bytes give a zero-extended value,
	 * e.g. {0x01,0x02} gives 258. A convertLen of zero or less returns 0.
	 */
	public static long bytesToLong(byte[] b, int off, int convertLen) {
		long ret = 0;

		int len = 8;
		if (convertLen < len)
			len = convertLen;

		for (int i = off; i < off + len; i++) {
			ret <<= 8;
			// The mask stops sign extension; byte 0xFF would otherwise become -1 and set every
			// high bit.
			long temp = b[i] & 0xFF;
			ret |= temp;
		}
		return ret;
	}

	// /////////// int 类型

	public static byte[] intToBytes(int n) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (n >>> (24 - i * 8));
		}
		return b;
	}

	/**
	 * <功能描述> 把 最多四个byte 转成 一个int (Big-Endian).(java byte 默认是 有符号).
	 * 
	 * @param b
	 * @param off
	 *            起始读取 位置
	 * @param convertLen
	 *            读取长度, 最多 4
	 * @return int
	 */
	public static int bytesToInt(byte[] b, int off, int convertLen) {
		int ret = 0;

		int len = 4;
		if (convertLen < len)
			len = convertLen;

		for (int i = off; i < off + len; i++) {
			ret <<= 8;
			int temp = b[i] & 0xFF;
			// b[i] 转成 int 可能会出现 负数.So. 与 0xFF 把前24位 赋值 0.
			ret |= temp;
			// 把 int 最后8位 赋值 成 b[i],之前的保留.
		}
		return ret;
	}

	// ////////////////short 类型

	public static byte[] shortToBytes(short s) {
		byte[] b = new byte[2];
		for (int i = 0; i < 2; i++) {
			b[i] = (byte) (s >>> (8 - i * 8));
		}
		return b;
	}

	/**
	 * Reads two bytes at most; the final cast restores the sign, so {0xFF,0xFF} gives -1 while a
	 * single 0xFF gives 255.
	 */
	public static short bytesToShort(byte[] b, int off, int convertLen) {
		int ret = 0;

		int len = 2;
		if (convertLen < len)
			len = convertLen;

		for (int i = off; i < off + len; i++) {
			ret <<= 8;
			int temp = b[i] & 0xFF;
			ret |= temp;
		}
		return (short) ret;
	}

	// ///////////////////String 类型

	public static byte[] stringToBytes(String str) {
		byte[] byt = (byte[]) null;
		try {
			byt = str.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int le = byt.length;
		byte[] retByte = new byte[le];

		System.arraycopy(byt, 0, retByte, 0, le);

		return retByte;
	}

	/**
	 * <功能描述> 把 String 转 byte 数组，遵循 最小长度==maxLen
	 * 
	 * @param str
	 * @param maxLen
	 *            byte 最小长度
	 */
	public static byte[] stringToBytes(String str, int maxLen) {
		byte[] byt = (byte[]) null;
		try {
			byt = str.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int le = byt.length;
		byte[] retByte;

		// Pads with zero bytes up to maxLen but never truncates; a longer string keeps its full
		// length.
		if (le < maxLen) {
			retByte = new byte[maxLen];
		} else {
			retByte = new byte[le];
		}

		System.arraycopy(byt, 0, retByte, 0, le);

		return retByte;
	}

	/**
	 * <功能描述> byte[] 转 String
	 * 
	 * @param b
	 * @param off
	 *            //开始读取位置
	 * @param len
	 *            //读取长度
	 */
	public static String bytesToString(byte[] b, int off, int len) {
		byte[] result = new byte[len];
		System.arraycopy(b, off, result, 0, len);

		String tem = null;
		try {
			// trim() drops the zero padding written by stringToBytes(str, maxLen), and also any
			// leading or trailing spaces.
			tem = new String(result, "utf-8").trim();
		} catch (UnsupportedEncodingException upe) {
			upe.printStackTrace();
		}
		return tem;
	}

	public static byte[] getBytes(byte[] b, int off, int len) {
		byte[] result = new byte[len];
		System.arraycopy(b, off, result, 0, len);
		return result;
	}

	/**
	 * Formats as HH:mm:ss on a 24-hour clock in the default time zone; the date is dropped.
	 */
	public static String getFormatTime(long timestamp) {
		StringBuffer sb = new StringBuffer();
		Calendar cl = Calendar.getInstance();
		cl.setTime(new Date(timestamp));
		int tem = cl.get(Calendar.HOUR_OF_DAY);
		if (tem < 10) {
			sb.append("0");
		}
		sb.append(tem);
		sb.append(":");
		tem = cl.get(Calendar.MINUTE);
		if (tem < 10) {
			sb.append("0");
		}
		sb.append(tem);
		sb.append(":");
		tem = cl.get(Calendar.SECOND);
		if (tem < 10) {
			sb.append("0");
		}
		sb.append(tem);

		return sb.toString();
	}

}
