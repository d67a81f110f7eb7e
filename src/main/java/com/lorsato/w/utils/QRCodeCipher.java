package com.lorsato.w.utils;

/**
 * 生成和解析二维码的密码机
 *
 */
public class QRCodeCipher {
	private static final int LORSATO_ID_KEY    = 20150519 ;   //我们的微购ID对应的密钥

	/**
	 * XOR with the same key undoes itself, so decryptLorsatoId(encryptLorsatoId(x)) == x.
	 */
	public static long encryptLorsatoId(long _lorsatoId) {
		return _lorsatoId ^ LORSATO_ID_KEY;
	}

	public static long decryptLorsatoId(long _encryptedId) {
		return _encryptedId ^ LORSATO_ID_KEY;
	}

	public static void main(String[] args) {
		long lorsatoId = 100390;
		long e = encryptLorsatoId(lorsatoId);
		System.out.println(e);
		System.out.println(decryptLorsatoId(e));
	}
}
