package com.lorsato.stub.server;

import com.lorsato.w.pdu.PDU;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import javax.imageio.ImageIO;

/**
 * Stand-in backend: what the meeting and deal parts share: the descriptions clients upload, the
 * members, referrals and boards, the balance moving for a payment or a refund, the unpaid orders
 * of the pay providers (WeChat, Alipay, the web pay page), referral bonuses, and the stand-in
 * reviewer, which publishes what was submitted after lorsato.reviewMs milliseconds (a system
 * property, 2000 by default).
 */
public class Trade {

	/** how long the stand-in reviewer takes */
	static final long REVIEW_MS = Long.getLong("lorsato.reviewMs", 2000L);

	private static final ScheduledExecutorService REVIEWER = Executors.newSingleThreadScheduledExecutor(_r -> {
		Thread t = new Thread(_r, "stand-in reviewer");
		t.setDaemon(true);
		return t;
	});

	/** Runs a review decision later, under the store lock, as handlers run. */
	static void review(Runnable _decision) {
		REVIEWER.schedule(() -> {
			synchronized (Store.INSTANCE) {
				try {
					_decision.run();
				} catch (RuntimeException e) {
					System.out.println("[review] failed: " + e);
					e.printStackTrace(System.out);
				}
			}
		}, REVIEW_MS, TimeUnit.MILLISECONDS);
	}

	/** One item of an uploaded description: local id, type 1 text or 2 picture, its text or bytes. */
	static class Item {
		long localId;
		int type;
		String text = "";
		byte[] image = new byte[0];
	}

	/** The description items (triples of model.MeetingContentModel/ProductContentModel.getAsPDUDataBlock) from block _from on. */
	static List<Item> items(PDU _pdu, int _from) {
		List<Item> r = new ArrayList<Item>();
		for (int i = _from; i + 3 <= Pdus.count(_pdu); i += 3) {
			Item it = new Item();
			it.localId = Pdus.l(_pdu, i);
			it.type = Pdus.i(_pdu, i + 1);
			if (it.type == 1) {
				it.text = Pdus.str(_pdu, i + 2);
			} else {
				it.image = Pdus.bytes(_pdu, i + 2);
			}
			r.add(it);
		}
		return r;
	}

	/** "WxH" of a picture, as the app lays pictures out; "1x1" when it can't be read. */
	static String imageSize(byte[] _image) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(_image));
			if (img != null) {
				return img.getWidth() + "x" + img.getHeight();
			}
		} catch (IOException | RuntimeException e) {
			// falls through
		}
		return "1x1";
	}

	/** yuan as the app sends them (a double) to fen. */
	static int fen(double _yuan) {
		return (int) Math.round(_yuan * 100);
	}

	static double dbl(String _s) {
		try {
			return Double.parseDouble(_s.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	/** Pays from the balance: false when it is short. The account's apps learn the new amounts. */
	static boolean charge(Account _a, int _fen, String _what) {
		if (_fen > _a.cash) {
			return false;
		}
		if (_fen > 0) {
			_a.cash -= _fen;
			MeHandlers.addTransaction(_a, 2, -_fen, 0, _what);
			Hub.send(_a.id, MeHandlers.cashNotify(_a));
		}
		return true;
	}

	/**
	 * Moves a host's or captain's deposit (fen) from the balance to the frozen deposit, or back
	 * when it is negative: false when the balance is short. The account's apps learn the new
	 * amounts.
	 */
	static boolean freeze(long _accountId, int _fen, String _what) {
		Account a = Store.INSTANCE.account(_accountId);
		if (a == null || _fen > a.cash) {
			return false;
		}
		if (_fen != 0) {
			a.cash -= _fen;
			a.cashFrozen += _fen;
			MeHandlers.addTransaction(a, _fen > 0 ? 3 : 4, -_fen, _fen, _what);
			Hub.send(a.id, MeHandlers.cashNotify(a));
		}
		return true;
	}

	/** Gives money back to the balance (balance refund). */
	static void refund(long _accountId, int _fen, String _what) {
		Account a = Store.INSTANCE.account(_accountId);
		if (a == null || _fen <= 0) {
			return;
		}
		a.cash += _fen;
		MeHandlers.addTransaction(a, 6, _fen, 0, _what);
		Hub.send(a.id, MeHandlers.cashNotify(a));
	}

	/** Pays a seller what a buyer paid (earning). */
	static void earn(long _accountId, int _fen, String _what) {
		Account a = Store.INSTANCE.account(_accountId);
		if (a == null || _fen <= 0) {
			return;
		}
		a.cash += _fen;
		MeHandlers.addTransaction(a, 5, _fen, 0, _what);
		Hub.send(a.id, MeHandlers.cashNotify(a));
	}

	/** Logs a payment that a pay provider took (WeChat 50, web pay 60, Alipay 70); the balance stays. */
	static void providerPaid(long _accountId, int _txnType, int _fen, String _what) {
		Account a = Store.INSTANCE.account(_accountId);
		if (a != null) {
			MeHandlers.addTransaction(a, _txnType, 0, 0, _what + " " + MeHandlers.yuan(_fen));
		}
	}

	/**
	 * A referral bonus for the account that referred a member who added _added tickets or pieces
	 * (type 1 meeting, 2 product); _bonus in yuan a piece.
	 */
	static void bonus(Member _m, int _added, int _type, long _targetId, String _title, double _bonus,
			long _timeGetExpect) {
		if (_added <= 0 || _m.referrerId == 0 || _bonus <= 0) {
			return;
		}
		Account r = Store.INSTANCE.account(_m.referrerId);
		int amount = fen(_bonus) * _added;
		if (r == null || amount <= 0) {
			return;
		}
		Account.Bonus b = new Account.Bonus();
		b.id = Store.INSTANCE.nextId("bonus");
		b.type = _type;
		b.targetId = _targetId;
		b.title = _title;
		b.level = Integer.toString(_m.level - 1);
		b.quantity = _added;
		b.amount = amount;
		b.timeAdd = System.currentTimeMillis();
		b.timeGetExpect = _timeGetExpect;
		r.referralBonuses.add(b);
	}

	/**
	 * What _n tickets or pieces cost a member of _level, in fen: a referred one pays a quarter of the
	 * bonus less; the total is rounded once, as the purchase screens round theirs.
	 */
	static int cost(double _price, double _bonus, int _level, int _n) {
		double price = _level > 1 && _bonus > 0 ? Math.max(0, _price - _bonus / 4.0) : _price;
		return fen(price * _n);
	}

	/**
	 * An order waiting for a pay provider; _paid runs when the provider reports it paid (only a
	 * test does that here: the stand-ins answer unpaid).
	 */
	static Store.PayOrder order(long _accountId, int _fen, String _what, Runnable _paid) {
		Store.PayOrder o = Store.INSTANCE.newPayOrder(_accountId, _fen, _what);
		o.onPaid = _paid;
		return o;
	}

	/** The 8 blocks of S2C_MeetingWXPrePayId / S2C_ProductWXPrePayId: the prepay request for the WeChat stand-in. */
	static List<Object> wxPrepay(Store.PayOrder _o) {
		List<Object> r = new ArrayList<Object>();
		r.add(1);
		r.add("wx-local");
		r.add("local");
		r.add(_o.key);
		r.add(Store.randomKey());
		r.add(System.currentTimeMillis() / 1000);
		r.add("");
		r.add(_o.key);
		return r;
	}

	/** The order info the Alipay stand-in takes. */
	static String aliInfo(Store.PayOrder _o, String _subject) {
		return "out_trade_no=" + _o.key + "&total_fee=" + MeHandlers.yuan(_o.amount) + "&subject=" + _subject;
	}

	/** Answers a provider's order: WeChat (50) its prepay request, Alipay (70) its order info, web pay (60) the key. */
	static void payAnswer(Conn _conn, Store.PayOrder _o, int _txnType, String _title, int _wxCode, int _aliCode,
			int _keyCode) {
		if (_txnType == 50) {
			_conn.send(Pdus.of(_wxCode, wxPrepay(_o)));
		} else if (_txnType == 70) {
			_conn.send(Pdus.of(_aliCode, 1, aliInfo(_o, _title)));
		} else {
			_conn.send(Pdus.of(_keyCode, 1, _o.key));
		}
	}

	/** 1 paid, 3 not paid (S2C_*WXOrderQuery statuses). */
	static int wxStatus(String _receipt) {
		Store.PayOrder o = Store.INSTANCE.payOrders.get(_receipt);
		return o != null && o.paid ? 1 : 3;
	}

	static String nz(String _s) {
		return _s == null ? "" : _s;
	}

	/** The sublist of a page: start index and limit (0 or less: 20). */
	static <T> List<T> page(List<T> _all, int _start, int _limit) {
		int from = Math.max(0, Math.min(_start, _all.size()));
		int to = Math.min(_all.size(), from + (_limit > 0 ? _limit : 20));
		return new ArrayList<T>(_all.subList(from, to));
	}

	static Account account(long _id) {
		Account a = Store.INSTANCE.account(_id);
		return a != null ? a : new Account();
	}

	/** S2C_MeetingNotify / S2C_ProductNotify (_code): type, result, then the args. */
	static PDU notify(int _code, int _type, int _result, Object[] _args) {
		List<Object> blocks = new ArrayList<Object>(Arrays.asList(_type, _result));
		blocks.addAll(Arrays.asList(_args));
		return Pdus.of(_code, blocks);
	}

	/** What chat links show of a meeting or product. */
	static ChatStore.Target target(String _title, int _imageVersion, long _ownerId) {
		ChatStore.Target t = new ChatStore.Target();
		t.title = _title;
		t.imageVersion = _imageVersion;
		t.ownerId = _ownerId;
		return t;
	}

	/** Stores picture _type of id _from under id _to too; false when there is none. */
	static boolean copyImage(int _type, long _from, long _to) {
		byte[] image = Store.INSTANCE.images.get(_type + "_" + _from);
		if (image == null) {
			return false;
		}
		Store.INSTANCE.putImage(_type, _to, image);
		return true;
	}

	// ---- descriptions

	/** Text (type 1) or picture (type 2; served under the content id) of a meeting's or product's description. */
	public static class Content {
		public long id;
		public int type;
		public String text = "";
		public String imageSize = "";
	}

	/**
	 * Keeps the description items from block _from on in _contents (ids of _sequence, pictures
	 * stored as _imageType) and adds the pairs of local and server ids to _args.
	 */
	static void contents(PDU _pdu, int _from, String _sequence, int _imageType, List<Content> _contents,
			List<Object> _args) {
		Store store = Store.INSTANCE;
		for (Item it : items(_pdu, _from)) {
			Content c = new Content();
			c.id = store.nextId(_sequence);
			c.type = it.type;
			if (it.type == 1) {
				c.text = it.text;
			} else {
				store.putImage(_imageType, c.id, it.image);
				c.imageSize = imageSize(it.image);
			}
			_contents.add(c);
			_args.add(it.localId);
			_args.add(c.id);
		}
	}

	/** model.MeetingContentModel / ProductContentModel.json2bean's array; _key names the owner's id. */
	static String contentJson(List<Content> _contents, String _key, long _id) {
		JSONArray a = new JSONArray();
		for (Content c : _contents) {
			JSONObject o = new JSONObject().put("id", c.id).put(_key, _id).put("type", c.type)
					.put("imageSize", c.imageSize);
			if (c.type == 1) {
				o.put("strContent", c.text);
			}
			a.put(o);
		}
		return a.toString();
	}

	// ---- members and boards

	/** What an account's part in a meeting or a product holds in both (MeetingStore/DealStore.Member). */
	public static class Member {
		public long id;
		public long accountId;
		public long joinTime;
		/** who referred this account, 0 when nobody */
		public long referrerId;
		/** 1 came by itself, more when referred (the referrer's level plus one) */
		public int level = 1;
		public boolean silent;
		/** on the board (host or captain, buyers, commenters) */
		public boolean active;
	}

	/** A message on a meeting's or product's board; imageId 0 when it has no picture. */
	public static class Comment {
		public long id;
		public long accountId;
		public long time;
		public String text = "";
		public long imageId;
	}

	/**
	 * The member of an account in _members, made (an id of _sequence) when it first comes, with who
	 * referred it: the referrer sent with the request, else the one of a post that embedded the
	 * meeting (_type 1) or product (2) _targetId.
	 */
	static <M extends Member> M member(Map<Long, M> _members, String _sequence, long _accountId, long _referrerId,
			int _type, long _targetId, Supplier<M> _make) {
		M m = _members.get(_accountId);
		if (m != null) {
			return m;
		}
		m = _make.get();
		m.id = Store.INSTANCE.nextId(_sequence);
		m.accountId = _accountId;
		m.joinTime = System.currentTimeMillis();
		long ref = _referrerId != 0 ? _referrerId : SocialStore.INSTANCE.referrer(_accountId, _type, _targetId);
		if (ref != 0 && ref != _accountId && Store.INSTANCE.account(ref) != null) {
			m.referrerId = ref;
			M rm = _members.get(ref);
			m.level = (rm == null ? 1 : rm.level) + 1;
		}
		_members.put(_accountId, m);
		return m;
	}

	/** Sends _msg to the board's active members but _except. */
	static void toBoard(Collection<? extends Member> _members, long _except, PDU _msg) {
		for (Member m : _members) {
			if (m.active && m.accountId != _except) {
				Hub.send(m.accountId, _msg);
			}
		}
	}

	/** [type, target, offset, limit]: a page of _found; type 2 [2, target, 0, 0, keyword]: those whose name or id match. */
	static <M extends Member> List<M> pick(List<M> _found, PDU _pdu, int _type) {
		if (_type != 2) {
			return page(_found, Pdus.i(_pdu, 2), Pdus.i(_pdu, 3));
		}
		String key = Pdus.str(_pdu, 4).trim().toLowerCase();
		_found.removeIf(_m -> !account(_m.accountId).name.toLowerCase().contains(key)
				&& !Long.toString(_m.accountId).equals(key));
		return _found;
	}

	/**
	 * S2C_MeetingMyReferrals / S2C_ProductMyReferrals (_code) for [target, offset, limit]: who
	 * referred me and whom I referred, with what each holds (_held) and how many each referred
	 * (and of those, how many _bought).
	 */
	static <M extends Member> void referrals(Conn _conn, PDU _pdu, int _code, Map<Long, M> _members,
			ToIntFunction<M> _held, Predicate<M> _bought) {
		long me = _conn.accountId();
		Account a = account(me);
		List<Object> blocks = new ArrayList<Object>(Arrays.asList(Pdus.l(_pdu, 0), me, a.avatarVersion, a.name));
		M mine = _members.get(me);
		if (mine != null) {
			Account parent = account(mine.referrerId);
			blocks.addAll(Arrays.asList(_held.applyAsInt(mine), referred(_members, me, null),
					referred(_members, me, _bought), mine.referrerId, parent.avatarVersion, parent.name,
					SocialStore.INSTANCE.relation(me, mine.referrerId), SocialStore.INSTANCE.relation(mine.referrerId, me)));
			List<M> children = new ArrayList<M>();
			for (M m : _members.values()) {
				if (m.referrerId == me) {
					children.add(m);
				}
			}
			for (M c : page(children, Pdus.i(_pdu, 1), Pdus.i(_pdu, 2))) {
				Account ca = account(c.accountId);
				blocks.addAll(Arrays.asList(c.accountId, ca.avatarVersion, ca.name,
						SocialStore.INSTANCE.relation(me, c.accountId), SocialStore.INSTANCE.relation(c.accountId, me),
						_held.applyAsInt(c), referred(_members, c.accountId, null),
						referred(_members, c.accountId, _bought)));
			}
		}
		_conn.send(Pdus.of(_code, blocks));
	}

	/** How many came through an account's referral (with _bought: and bought). */
	private static <M extends Member> int referred(Map<Long, M> _members, long _accountId, Predicate<M> _bought) {
		int n = 0;
		for (M m : _members.values()) {
			if (m.referrerId == _accountId && (_bought == null || _bought.test(m))) {
				n++;
			}
		}
		return n;
	}

	/** A board sync: type 1 the last 20 of _shown before the time (any when it is 0), 2 those after it. */
	static <C extends Comment> List<C> sync(List<C> _all, int _type, long _time, Predicate<C> _shown) {
		List<C> found = new ArrayList<C>();
		for (C c : _all) {
			if (_shown.test(c) && (_type == 1 ? _time == 0 || c.time < _time : c.time > _time)) {
				found.add(c);
			}
		}
		if (_type == 1 && found.size() > 20) {
			found = new ArrayList<C>(found.subList(found.size() - 20, found.size()));
		}
		return found;
	}
}
