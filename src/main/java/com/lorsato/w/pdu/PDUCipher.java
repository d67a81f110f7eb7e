/*
 * Wraps AES encryption of protocol payloads. A key derived on first use is shared by all
 * instances, and each message gets a fresh random IV. There are byte and text variants, and the
 * text ones call the byte ones after converting with UTF-8 and Base64. Instances have no fields of
 * their own; the only shared state is the static key, built once under the class lock, and the
 * static SecureRandom.
 */
package com.lorsato.w.pdu;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.lorsato.w.utils.ArrayUtil;

/**
 * 通信协议的加密：AES-128/CBC/PKCS5Padding，协议固定密钥，每次随机 16 字节 IV 置于密文之前。
 * byte[] 形式用于 WebSocket 的二进制帧（先加密后压缩）；String 形式（UTF-8 明文，密文为
 * URL 安全、无填充的 Base64，可直接放进 URL 参数）用于 HTTP 密码参数和推送的文本帧。
 * 解密失败（null、格式或密钥不对）返回 null。
 * 只用 java.* 和 ArrayUtil：stand-in server 也编译此文件。
 */
public class PDUCipher {

	private final static String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private final static String PROTOCOL_KEY = "lorsato.pdu.protocol.v2";
	private final static int IV_SIZE = 16;
	private final static Charset UTF8 = Charset.forName("UTF-8");

	private static SecretKeySpec keySpec;
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Hashes the constant with SHA-256 and keeps the first 16 bytes as an AES-128 key;
	 * synchronized so that calls racing on first use build the key only once.
	 */
	private static synchronized SecretKeySpec getKey() throws GeneralSecurityException {
		if (keySpec == null) {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(PROTOCOL_KEY.getBytes(UTF8));
			keySpec = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		}
		return keySpec;
	}

	/**
	 * 加密：返回 IV + 密文
	 */
	public byte[] encrypt(byte[] _plain) {
		if (_plain == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_SIZE];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
			// Output is the 16 IV bytes followed by the ciphertext, which PKCS5 padding makes a
			// multiple of 16. A 5-byte plaintext gives 16 + 16 = 32 bytes, and a 16-byte one gives
			// 16 + 32 = 48.
			return ArrayUtil.append(iv, cipher.doFinal(_plain));
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解密 IV + 密文；失败返回 null
	 */
	public byte[] decrypt(byte[] _encrypted) {
		// Input no longer than the IV cannot hold a ciphertext block, so it is turned away before
		// the cipher is created.
		if (_encrypted == null || _encrypted.length <= IV_SIZE) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The first 16 bytes become the IV and the rest is decrypted. A wrong key or altered
			// data shows up as a GeneralSecurityException, such as a padding failure, which the
			// catch turns into null.
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(_encrypted, 0, IV_SIZE));
			return cipher.doFinal(_encrypted, IV_SIZE, _encrypted.length - IV_SIZE);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/**
	 * 文本加密：URL 安全的 Base64
	 */
	public String encrypt(String _plain) {
		if (_plain == null) {
			return null;
		}
		byte[] encrypted = encrypt(_plain.getBytes(UTF8));
		// URL-safe alphabet with no "=" padding, so the 32-byte output in the example above
		// becomes 43 characters.
		return encrypted == null ? null : Base64.getUrlEncoder().withoutPadding().encodeToString(encrypted);
	}

	/**
	 * 文本解密；失败返回 null
	 */
	public String decrypt(String _encrypted) {
		if (_encrypted == null) {
			return null;
		}
		try {
			// trim removes whitespace around the text before decoding. Base64 that cannot be
			// decoded throws IllegalArgumentException, which is mapped to null like any other
			// decryption failure.
			byte[] plain = decrypt(Base64.getUrlDecoder().decode(_encrypted.trim()));
			return plain == null ? null : new String(plain, UTF8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
