/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns lowercase hex.
 */
package com.lorsato.w.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要。
 */
public class MD5Util {

	/**
	 * UTF-8 字节的 MD5，32 位小写十六进制
	 */
	public static String getMD5(String _s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(_s.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// & 0xFF with %02x keeps two digits per byte, so 0x0A becomes "0a" and -1 becomes
				// "ff", giving 32 characters in all.
				builder.append(String.format("%02x", b & 0xFF));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are always present on the Java platform, so these checked exceptions
			// are rethrown unchecked; a null _s throws NullPointerException before this point.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
