/*
 * Builds an outgoing byte buffer by appending values in call order: each add method turns its
 * value into bytes through ByteTranslate (big-endian numbers, UTF-8 strings), allocates a new
 * array holding the old contents followed by the new bytes, and returns the new total length.
 * getBytes hands back the accumulated array itself, which is null until something has been added.
 */
package gameengine.utils;

/*协议打包类*/
public class Pack {
	/**
	 * Null until the first add; each later add swaps in a longer array, so its length is always
	 * the running total.
	 */
	private byte[] m_resultByte = null;

	/**
	 * 添加任意数量字节
	 * @param byt
	 * @return 当前总长度
	 */
	public int addBytes(byte[] byt) {
		// Starts as the argument's length, which is the result when the buffer is still empty.
		int len = byt.length;
		if (m_resultByte != null) {
			int l = m_resultByte.length;
			int l2 = byt.length;
			// Example: 3 bytes held plus 2 appended gives a 5-byte array, with the new bytes
			// copied in at offset 3.
			len = l + l2;
			byte[] r = new byte[len];
			System.arraycopy(m_resultByte, 0, r, 0, l);
			System.arraycopy(byt, 0, r, l, l2);
			byte[] bs = (byte[])null;
			m_resultByte = null;
			m_resultByte = r;
		} else {
			// The caller's array is kept rather than copied, so later writes to it also change
			// this buffer.
			m_resultByte = byt;
		}

		return len;
	}

	public int addByte(byte byt) {
		int len = 1;
		if (m_resultByte != null) {
			len = m_resultByte.length + 1;
			byte[] r = new byte[len];
			System.arraycopy(m_resultByte, 0, r, 0, m_resultByte.length);
			r[len - 1] = byt;
			m_resultByte = null;
			m_resultByte = r;
		} else {
			m_resultByte = new byte[1];
			m_resultByte[0] = byt;
		}
		return len;
	}

	public int addShort(short s) {
		// Two bytes, high byte first.
		byte[] byt = ByteTranslate.shortToBytes(s);
		int len = byt.length;
		if (m_resultByte != null) {
			len = byt.length + m_resultByte.length;
			byte[] re = new byte[len];
			System.arraycopy(m_resultByte, 0, re, 0, m_resultByte.length);
			System.arraycopy(byt, 0, re, m_resultByte.length, byt.length);
			byt = null;
			byte[] bs = (byte[])null;
			m_resultByte = null;
			m_resultByte = re;
		} else {
			m_resultByte = byt;
		}
		return len;
	}

	public int addInt(int i) {
		// Four bytes, most significant first, so 1 appends 00 00 00 01.
		byte[] byt = ByteTranslate.intToBytes(i);
		int len = byt.length;
		if (m_resultByte != null) {
			len = byt.length + m_resultByte.length;
			byte[] re = new byte[len];
			System.arraycopy(m_resultByte, 0, re, 0, m_resultByte.length);
			System.arraycopy(byt, 0, re, m_resultByte.length, byt.length);
			byt = null;
			byte[] bs = (byte[])null;
			m_resultByte = null;
			m_resultByte = re;
		} else {
			m_resultByte = byt;
		}

		return len;
	}

	public int addLong(long l) {
		byte[] byt = ByteTranslate.longToBytes(l);
		int len = byt.length;
		if (m_resultByte != null) {
			len = byt.length + m_resultByte.length;
			byte[] re = new byte[len];
			System.arraycopy(m_resultByte, 0, re, 0, m_resultByte.length);
			System.arraycopy(byt, 0, re, m_resultByte.length, byt.length);
			byt = null;
			byte[] bs = (byte[])null;
			m_resultByte = null;
			m_resultByte = re;
		} else {
			m_resultByte = byt;
		}
		return len;
	}

	public int addString(String s) {
		// Plain UTF-8 bytes with no length prefix or terminator, so a reader must know where the
		// string ends.
		byte[] byt = ByteTranslate.stringToBytes(s);
		int len = byt.length;
		if (m_resultByte != null) {
			len = byt.length + m_resultByte.length;
			byte[] re = new byte[len];
			System.arraycopy(m_resultByte, 0, re, 0, m_resultByte.length);
			System.arraycopy(byt, 0, re, m_resultByte.length, byt.length);
			byt = null;
			byte[] bs = (byte[])null;
			m_resultByte = null;
			m_resultByte = re;
		} else {
			m_resultByte = byt;
		}
		return len;
	}

	public int addString(String s, int maxLen) {
		// Zero-padded up to maxLen and never cut: "ab" with maxLen 8 adds 2 bytes plus 6 zeros,
		// while a longer encoding is added whole.
		byte[] byt = ByteTranslate.stringToBytes(s, maxLen);
		int len = byt.length;
		if (m_resultByte != null) {
			len = byt.length + m_resultByte.length;
			byte[] re = new byte[len];
			System.arraycopy(m_resultByte, 0, re, 0, m_resultByte.length);
			System.arraycopy(byt, 0, re, m_resultByte.length, byt.length);
			byt = null;
			byte[] bs = (byte[])null;
			m_resultByte = null;
			m_resultByte = re;
		} else {
			m_resultByte = byt;
		}
		return len;
	}

	/**
	 * Returns the live buffer, not a copy.
	 */
	public byte[] getBytes() {
		return m_resultByte;
	}
}
