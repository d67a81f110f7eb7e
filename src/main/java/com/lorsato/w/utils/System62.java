/*
 * Converts between non-negative longs and base-62 strings, with the digit order 0-9, a-z, A-Z, so
 * the two methods invert each other; 0 maps to "0" both ways.
 */
package com.lorsato.w.utils;

/**
 * 62 进制（0-9、a-z、A-Z）与 10 进制的转换，用于分享链接中的 id。
 */
public class System62 {

	private final static String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * 非负数转 62 进制，不补位，如 61 为 "Z"，62 为 "10"
	 */
	public static String convertTo62(long _value) {
		if (_value == 0) {
			return "0";
		}
		StringBuilder builder = new StringBuilder();
		// A negative value never enters the loop and yields "".
		while (_value > 0) {
			// Digits come out lowest first, hence the reverse at the end: 62 gives remainder 0 and
			// then 1, and "01" reversed is "10".
			builder.append(DIGITS.charAt((int) (_value % 62)));
			_value /= 62;
		}
		return builder.reverse().toString();
	}

	/**
	 * 62 进制转数，可带前导 0；含其他字符时返回 0
	 */
	public static long convertTo10(String _value) {
		long result = 0;
		for (int i = 0; i < _value.length(); i++) {
			int digit = DIGITS.indexOf(_value.charAt(i));
			if (digit < 0) {
				return 0;
			}
			result = result * 62 + digit;
		}
		return result;
	}
}
