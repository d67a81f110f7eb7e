/*
 * Encrypts and decrypts strings with AES in GCM mode under a key derived from a string the caller
 * supplies, producing Base64 text of the IV followed by the ciphertext and tag. Both directions
 * derive the key through toKey, so a value decrypts only with exactly the same key string.
 */
package com.lorsato.w.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 以调用者给出的字符串（设备 ID、验证码等）为密钥的 AES 加解密：密钥为其 SHA-256 的前 16 字节，
 * AES/GCM，随机 12 字节 IV 置于密文之前，整体以 Base64 文本保存。
 * 密钥不对、null 或不是密文时 decryptString 返回 null。只用 java.*（stand-in server 也可编译）。
 */
public class AESCipher {

	private final static String TRANSFORMATION = "AES/GCM/NoPadding";
	private final static int IV_SIZE = 12;
	private final static int TAG_BITS = 128;
	private final static Charset UTF8 = Charset.forName("UTF-8");
	private static final SecureRandom RANDOM = new SecureRandom();

	private static SecretKeySpec toKey(String _key) throws GeneralSecurityException {
		// SHA-256 gives 32 bytes and the first 16 form an AES-128 key, so the same string always
		// yields the same key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest((_key == null ? "" : _key).getBytes(UTF8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	/**
	 * 加密；_plain 为 null 时返回 null
	 */
	public String encryptString(String _plain, String _key) {
		if (_plain == null) {
			return null;
		}
		try {
			// A new random IV on every call means the same plaintext encrypts to different text
			// each time.
			byte[] iv = new byte[IV_SIZE];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, toKey(_key), new GCMParameterSpec(TAG_BITS, iv));
			// The layout is 12 IV bytes, then ciphertext as long as the plaintext, then a 16-byte
			// tag: 5 UTF-8 bytes give 33 bytes, which is 44 Base64 characters.
			return Base64.getEncoder().encodeToString(ArrayUtil.append(iv, cipher.doFinal(_plain.getBytes(UTF8))));
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解密；失败返回 null
	 */
	public String decryptString(String _encrypted, String _key) {
		if (_encrypted == null) {
			return null;
		}
		try {
			// trim() allows surrounding whitespace or line breaks; invalid Base64 throws
			// IllegalArgumentException, which is caught below.
			byte[] data = Base64.getDecoder().decode(_encrypted.trim());
			if (data.length <= IV_SIZE) {
				return null;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, toKey(_key), new GCMParameterSpec(TAG_BITS, data, 0, IV_SIZE));
			// The IV comes from the first 12 bytes and the rest is decrypted; a different key or
			// altered bytes fail the tag check and end in the GeneralSecurityException branch.
			return new String(cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE), UTF8);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}
}
