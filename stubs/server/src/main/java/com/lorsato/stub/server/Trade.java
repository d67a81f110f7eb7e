package com.lorsato.stub.server;

import com.lorsato.w.pdu.PDU;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stand-in backend: what the meeting and deal parts share: the descriptions clients upload, the
 * balance moving for a payment or a refund, the unpaid orders of the pay providers (WeChat,
 * Alipay, the web pay page), referral bonuses, and the stand-in reviewer, which publishes what
 * was submitted after lorsato.reviewMs milliseconds (a system property, 2000 by default).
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

	/** A referral bonus for the account that referred a buyer (type 1 meeting, 2 product). */
	static void bonus(long _referrerId, int _type, long _targetId, String _title, int _level, int _quantity, int _fen,
			long _timeGetExpect) {
		Account r = Store.INSTANCE.account(_referrerId);
		if (r == null || _fen <= 0) {
			return;
		}
		Account.Bonus b = new Account.Bonus();
		b.id = Store.INSTANCE.nextId("bonus");
		b.type = _type;
		b.targetId = _targetId;
		b.title = _title;
		b.level = Integer.toString(_level);
		b.quantity = _quantity;
		b.amount = _fen;
		b.timeAdd = System.currentTimeMillis();
		b.timeGetExpect = _timeGetExpect;
		r.referralBonuses.add(b);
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
}
