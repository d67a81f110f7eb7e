/*
 * Joins two byte arrays into a new one; AESCipher uses it to put the IV in front of the
 * ciphertext.
 */
package com.lorsato.w.utils;

/**
 * 数组工具。只用 java.*：stand-in server 也编译此文件。
 */
public class ArrayUtil {

	/**
	 * 返回 _first 后接 _second 的新数组；null 视作空数组
	 */
	public static byte[] append(byte[] _first, byte[] _second) {
		if (_first == null) {
			_first = new byte[0];
		}
		if (_second == null) {
			_second = new byte[0];
		}
		// Example: {1, 2} and null give a new {1, 2}, and two nulls give an empty array.
		byte[] result = new byte[_first.length + _second.length];
		System.arraycopy(_first, 0, result, 0, _first.length);
		System.arraycopy(_second, 0, result, _first.length, _second.length);
		return result;
	}
}
