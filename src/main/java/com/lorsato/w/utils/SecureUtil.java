/*
 * Builds a random string of the requested length. Each character is drawn on its own, through one
 * shared SecureRandom, from 26 lower-case letters, 26 upper-case letters and 10 digits; a length
 * of 0 gives "".
 */
package com.lorsato.w.utils;

import java.security.SecureRandom;

/**
 * 随机串（如第三方登录的 state）。
 */
public class SecureUtil {

	private final static String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private final static SecureRandom RANDOM = new SecureRandom();

	public static String getRandomString(int _length) {
		StringBuilder builder = new StringBuilder(_length);
		for (int i = 0; i < _length; i++) {
			builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return builder.toString();
	}
}
