package com.evnomex.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helpers for what the client sends to the servers.
 */
public class SecureUtils {

	/**
	 * MD5 digests. The login password and the old and new passwords of a password change are sent
	 * as MD5Util.MD5 of the plain text.
	 */
	public static class MD5Util {

		private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };

		/**
		 * The MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits. Null gives null.
		 */
		public static String MD5(String s) {
			if (s == null)
				return null;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] md = digest.digest(s.getBytes("UTF-8"));
				char[] str = new char[md.length * 2];
				int k = 0;
				for (int i = 0; i < md.length; i++) {
					byte b = md[i];
					str[k++] = HEX_DIGITS[(b >>> 4) & 0x0f];
					str[k++] = HEX_DIGITS[b & 0x0f];
				}
				return new String(str);
			} catch (NoSuchAlgorithmException e) {
				// every Java platform must provide MD5
				throw new IllegalStateException(e);
			} catch (UnsupportedEncodingException e) {
				// and UTF-8
				throw new IllegalStateException(e);
			}
		}
	}
}
