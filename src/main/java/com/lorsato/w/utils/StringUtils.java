/*
 * Two string helpers: one joins an array with a separator, the other tests for a decimal integer
 * that may carry a sign.
 */
package com.lorsato.w.utils;

/**
 * 字符串工具。
 */
public class StringUtils {

	/**
	 * 用 _separator 连接各项，如 {"1","2"} 与 "," 得 "1,2"；null 或空数组得 ""
	 */
	public static String join(String[] _items, String _separator) {
		StringBuilder builder = new StringBuilder();
		if (_items != null) {
			for (int i = 0; i < _items.length; i++) {
				// The separator goes before every item except the first, so a one-item array gives
				// just that item.
				if (i > 0) {
					builder.append(_separator);
				}
				builder.append(_items[i]);
			}
		}
		return builder.toString();
	}

	/**
	 * 是否为整数（可带正负号）
	 */
	public static boolean isInteger(String _s) {
		// Only digits are checked, so a value too long for int or long still returns true; null
		// and "" return false.
		return _s != null && _s.matches("^[-+]?\\d+$");
	}
}
