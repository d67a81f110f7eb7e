/*
 * Checks input and data values for the app without throwing on null. One group tests emptiness for
 * strings, byte arrays, PDU data blocks, collections, maps and arrays. Another tests equality with
 * null taken into account, and the rest check formats against regex patterns compiled once. Every
 * check treats null as empty or invalid. Password format and password length are separate methods,
 * so a caller must use both to accept a password.
 */
package com.lorsato.w.utils;

import com.lorsato.w.pdu.PDUDataBlock;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 输入与数据的校验。只用 java.*：stand-in server 也编译此文件。
 */
public class Validator {

	// 大陆手机号：1 开头、第二位 3-9，共 11 位
	private final static Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	// 帐号 ID：数字，不以 0 开头，最多 18 位（long 的范围内）；手机号先于它判断
	private final static Pattern ACCOUNT_ID = Pattern.compile("^[1-9]\\d{0,17}$");
	// 密码：可见的 ASCII 字符（字母、数字、符号），不含空格和汉字
	private final static Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]+$");
	private final static int PASSWORD_MIN_LENGTH = 6;
	private final static int PASSWORD_MAX_LENGTH = 16;
	/**
	 * The domain needs at least one dot and a last label of two or more letters, so a bare host
	 * after the @ fails.
	 */
	private final static Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private final static Pattern NUMERIC = Pattern.compile("^\\d+$");
	/**
	 * Used with find, so one such character anywhere in the string is enough. The range covers
	 * only the basic CJK unified ideographs block.
	 */
	private final static Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

	public static boolean isEmpty(String _s) {
		return _s == null || _s.length() == 0;
	}

	public static boolean isEmpty(byte[] _bytes) {
		return _bytes == null || _bytes.length == 0;
	}

	public static boolean isEmpty(PDUDataBlock _dataBlock) {
		// A block whose bytes are null or zero-length counts as empty, the same as a missing
		// block.
		return _dataBlock == null || isEmpty(_dataBlock.getValueOfBytes());
	}

	public static boolean isEmpty(Collection<?> _collection) {
		return _collection == null || _collection.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> _map) {
		return _map == null || _map.isEmpty();
	}

	public static boolean isEmpty(Object[] _array) {
		return _array == null || _array.length == 0;
	}

	/**
	 * 两者都为 null 或 equals 时相等
	 */
	public static boolean isEqual(Object _a, Object _b) {
		return _a == null ? _b == null : _a.equals(_b);
	}

	public static boolean isPhoneValid(String _phone) {
		return _phone != null && PHONE.matcher(_phone).matches();
	}

	public static boolean isAccountIdValid(String _accountId) {
		return _accountId != null && ACCOUNT_ID.matcher(_accountId).matches();
	}

	public static boolean isPasswordLengthValid(String _password) {
		// Counts chars, with both ends included: 6 to 16 passes, and a 5-character password fails.
		return _password != null && _password.length() >= PASSWORD_MIN_LENGTH
				&& _password.length() <= PASSWORD_MAX_LENGTH;
	}

	public static boolean isPasswordValid(String _password) {
		return _password != null && PASSWORD.matcher(_password).matches();
	}

	public static boolean isEmailValid(String _email) {
		return _email != null && EMAIL.matcher(_email).matches();
	}

	public static boolean isNumeric(String _s) {
		return _s != null && NUMERIC.matcher(_s).matches();
	}

	public static boolean isContainChinese(String _s) {
		return _s != null && CHINESE.matcher(_s).find();
	}
}
