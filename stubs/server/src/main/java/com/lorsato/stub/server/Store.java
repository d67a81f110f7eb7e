package com.lorsato.stub.server;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in backend: everything the server holds, in memory, in plain maps. Nothing is written to
 * disk; a restart starts empty.
 *
 * The accounts, the media (images and audio) and the pay orders live here because every area
 * uses them. An area's own data (groups and messages, posts, meetings, deals ...) goes into its
 * own maps here, one block per area, or into its handler file. All access runs under the lock of
 * this object: the dispatcher and the HTTP handler hold it while a handler runs, so handlers
 * just read and write the maps.
 */
public class Store {

	public static final Store INSTANCE = new Store();

	private static final SecureRandom RANDOM = new SecureRandom();

	public final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	/** SMS codes the stand-in gateway "sent", by phone: its outbox */
	public final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
	/** images by "type_id", as utils.Common names them */
	public final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** audio by "type_id" */
	public final Map<String, byte[]> audios = new HashMap<String, byte[]>();
	/** pay orders (recharge, meeting and deal payments) by their key */
	public final Map<String, PayOrder> payOrders = new HashMap<String, PayOrder>();

	private final Map<String, Long> sequences = new HashMap<String, Long>();

	private Store() {
		sequences.put("account", 10000L);
	}

	/** The next id of a named sequence ("account", "media", "address" ...), starting at 1. */
	public synchronized long nextId(String _sequence) {
		Long last = sequences.get(_sequence);
		long next = (last == null ? 0 : last) + 1;
		sequences.put(_sequence, next);
		return next;
	}

	/** A random decimal code of the given length, as an SMS or e-mail code. */
	public static String randomCode(int _length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _length; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	/** A random token of hex digits, as pay keys and reset keys. */
	public static String randomKey() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
	}

	public synchronized Account account(long _id) {
		return accounts.get(_id);
	}

	public synchronized Account accountByPhone(String _phone) {
		if (_phone == null || _phone.length() == 0) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (_phone.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	public synchronized Account accountByEmail(String _email) {
		if (_email == null || _email.length() == 0) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (_email.equalsIgnoreCase(a.email)) {
				return a;
			}
		}
		return null;
	}

	/** _kind is "wechat", "qq" or "weibo". */
	public synchronized Account accountByThirdParty(String _kind, String _id) {
		if (_id == null || _id.length() == 0) {
			return null;
		}
		for (Account a : accounts.values()) {
			String own = "wechat".equals(_kind) ? a.wechatId : "qq".equals(_kind) ? a.qqId : a.weiboId;
			if (_id.equals(own)) {
				return a;
			}
		}
		return null;
	}

	public synchronized Account newAccount() {
		Account a = new Account();
		a.id = nextId("account");
		accounts.put(a.id, a);
		return a;
	}

	/** Records a code as sent to a phone (or an e-mail address) and returns it. */
	public synchronized SmsCode sendCode(String _to) {
		SmsCode c = new SmsCode();
		c.code = randomCode(6);
		c.key = randomKey();
		c.time = System.currentTimeMillis();
		smsCodes.put(_to, c);
		System.out.println("[sms] code " + c.code + " to " + _to);
		return c;
	}

	/** Stores an uploaded image under a new id and returns the id. */
	public synchronized long putImage(int _type, byte[] _bytes) {
		long id = nextId("media");
		images.put(_type + "_" + id, _bytes);
		return id;
	}

	/** An uploaded image as the app sends it, Base64 with line breaks; empty when it does not decode. */
	static byte[] decodeImage(String _base64) {
		try {
			return Base64.getMimeDecoder().decode(_base64);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	/** Stores an image under a given id (an avatar under its account or group id). */
	public synchronized void putImage(int _type, long _id, byte[] _bytes) {
		images.put(_type + "_" + _id, _bytes);
	}

	/** Opens a pay order; it stays unpaid until the pay provider's notify marks it paid. */
	public synchronized PayOrder newPayOrder(long _accountId, int _amount, String _what) {
		PayOrder o = new PayOrder();
		o.key = randomKey();
		o.accountId = _accountId;
		o.amount = _amount;
		o.what = _what;
		payOrders.put(o.key, o);
		return o;
	}

	/** A code sent by the stand-in SMS or mail gateway. */
	public static class SmsCode {
		public String code;
		/** the key the reset-password flow hands back (AES-encrypted with the code) */
		public String key;
		public long time;
	}

	/** A payment waiting for a pay provider. */
	public static class PayOrder {
		public String key;
		public long accountId;
		/** fen */
		public int amount;
		/** "recharge", or what the meeting or deal part names */
		public String what;
		public boolean paid;
		/** run when the order gets paid (under the store lock), e.g. crediting a recharge */
		public Runnable onPaid;
	}
}
