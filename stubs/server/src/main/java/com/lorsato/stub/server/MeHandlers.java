package com.lorsato.stub.server;

import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in backend: the "me" PDUs (profile, addresses, checks and codes, money, transaction log,
 * referral bonuses, block list), answered as pdu/ctrl/MeCtrl and ContactsCtrl read them.
 */
public class MeHandlers {

	/** image type of account avatars (utils.Common: types 6 and 7 are avatars) */
	public static final int IMAGE_TYPE_ACCOUNT_AVATAR = 6;

	static void register(Dispatcher _d) {
		_d.on(PDU.C2S_ME_INFO_UPDATE, MeHandlers::infoUpdate);
		_d.on(PDU.C2S_ME_ADDRESS_ACTION, MeHandlers::addressAction);
		_d.on(PDU.C2S_ME_ACTION, MeHandlers::meAction);
		_d.on(PDU.C2S_ME_SYNC_TRANSACTION_LOG, MeHandlers::transactionLog);
		_d.on(PDU.C2S_ME_MONEY_ACTION, MeHandlers::moneyAction);
		_d.on(PDU.C2S_ME_WX_ORDER_QUERY, MeHandlers::wxOrderQuery);
		_d.on(PDU.C2S_ME_REFERRAL_BONUS_LIST, MeHandlers::referralBonusList);
		_d.on(PDU.C2S_CONTACTS_BLOCK_ACTION, MeHandlers::blockAction);
	}

	/** S2C_MeInfo (5103): the account, 25 blocks in the order S2C_MeInfo reads them. */
	public static PDU meInfo(Account _a) {
		return Pdus.of(PDU.S2C_ME_INFO, _a.name, _a.password, _a.sex, _a.signature, _a.chatSound, _a.phone,
				_a.avatarVersion, _a.certified, _a.points, _a.email, _a.cash, _a.fmName, _a.fmPhone, _a.fmEmail,
				_a.fmCompany, _a.fmTitle, _a.city, _a.deposit, _a.doNotDisturb, _a.cashFrozen, _a.bankName,
				_a.bankAccNum, _a.bankAccName, _a.hasPayPassword() ? 1 : 0, _a.featuresJson);
	}

	/** S2C_MeNotify (5105): a type and its info strings. */
	public static PDU meNotify(int _type, Object... _infos) {
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(_type);
		for (Object o : _infos) {
			blocks.add(o);
		}
		return Pdus.of(PDU.S2C_ME_NOTIFY, blocks);
	}

	/** MeNotify 27: the account's amounts changed (status, cash, deposit, frozen cash). */
	public static PDU cashNotify(Account _a) {
		return meNotify(27, 1, _a.cash, _a.deposit, _a.cashFrozen);
	}

	/**
	 * Adds a money movement to the account's log, after its amounts have been changed: the
	 * changes in fen, the new amounts are the account's (cash, and cashFrozen as the deposit).
	 */
	public static void addTransaction(Account _a, int _type, int _changeCash, int _changeDeposit, String _content) {
		Account.Txn t = new Account.Txn();
		t.id = Store.INSTANCE.nextId("transaction");
		t.time = System.currentTimeMillis();
		t.type = _type;
		t.changeCash = _changeCash;
		t.newCash = _a.cash;
		t.changeDeposit = _changeDeposit;
		t.newDeposit = _a.cashFrozen;
		t.content = _content == null ? "" : _content;
		_a.transactions.add(t);
	}

	// C2S_MeInfoUpdate: [type, value] or [20, login password, pay password, phone]
	static void infoUpdate(Conn _conn, PDU _pdu) {
		Account a = _conn.account();
		Store store = Store.INSTANCE;
		int type = Pdus.i(_pdu, 0);
		String value = Pdus.str(_pdu, 1);
		PDU answer;
		switch (type) {
		case 1: // avatar, Base64 with line breaks
			byte[] image = Store.decodeImage(value);
			if (image.length == 0) {
				answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 0);
				break;
			}
			store.putImage(IMAGE_TYPE_ACCOUNT_AVATAR, a.id, image);
			a.avatarVersion++;
			answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 1, a.avatarVersion);
			break;
		case 2:
			a.name = value;
			answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 1, value);
			break;
		case 3:
			a.signature = value;
			answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 1, value);
			break;
		case 4:
			a.sex = Pdus.i(_pdu, 1);
			answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 1, a.sex);
			break;
		case 5:
			a.password = value;
			answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 1, value);
			break;
		case 6: // a third-party account joins the account of this phone (or takes the phone)
			Account target = store.accountByPhone(value);
			if (target != null && target != a) {
				if (target.wechatId.isEmpty()) {
					target.wechatId = a.wechatId;
				}
				if (target.qqId.isEmpty()) {
					target.qqId = a.qqId;
				}
				if (target.weiboId.isEmpty()) {
					target.weiboId = a.weiboId;
				}
				a.wechatId = "";
				a.qqId = "";
				a.weiboId = "";
				// the friends of the account merged away become the new id's friends, and the online
				// ones move it to the new id (MeCtrl 30: old id, new id, name, 1 = log out, for the old
				// id only); this phone logs out on 5108/6
				Map<Long, Set<Long>> friends = SocialStore.INSTANCE.friends;
				for (long f : SocialStore.setOf(friends, a.id)) {
					SocialStore.setOf(friends, f).remove(a.id);
					if (f != target.id) {
						SocialStore.setOf(friends, f).add(target.id);
						SocialStore.setOf(friends, target.id).add(f);
					}
					Hub.send(f, meNotify(30, a.id, target.id, target.name, 1));
				}
				friends.remove(a.id);
			} else {
				a.phone = value;
			}
			answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 1, value);
			break;
		case 9:
			a.chatSound = Pdus.i(_pdu, 1);
			answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 1, a.chatSound);
			break;
		case 14: // new phone, unless another account has it
			Account owner = store.accountByPhone(value);
			if (value.isEmpty() || (owner != null && owner != a)) {
				answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 0);
			} else {
				a.phone = value;
				answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 1, value);
			}
			break;
		case 15:
			a.payPassword = value;
			answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 1, "");
			break;
		case 16: // e-mail, unless another account has it
			Account emailOwner = store.accountByEmail(value);
			if (value.isEmpty() || (emailOwner != null && emailOwner != a)) {
				answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 0);
			} else {
				a.email = value;
				answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 1, value);
			}
			break;
		case 19:
			a.city = value;
			answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 1, value);
			break;
		case 20: // login and pay password, with the phone they were set for
			String phone = Pdus.str(_pdu, 3);
			Account phoneOwner = store.accountByPhone(phone);
			if (phoneOwner != null && phoneOwner != a) {
				answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 0);
				break;
			}
			a.password = value;
			a.payPassword = Pdus.str(_pdu, 2);
			if (!phone.isEmpty()) {
				a.phone = phone;
			}
			answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 1, value, phone);
			break;
		case 21:
			a.doNotDisturb = value;
			answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 1, value);
			break;
		default:
			answer = Pdus.of(PDU.S2C_ME_INFO_UPDATE, type, 0);
			break;
		}
		_conn.send(answer);
	}

	// C2S_MeAddressAction: [type, address fields...] or [type, address id / account id]
	static void addressAction(Conn _conn, PDU _pdu) {
		Account a = _conn.account();
		int type = Pdus.i(_pdu, 0);
		switch (type) {
		case 1: { // add
			Account.Address ad = AddressForm.read(_pdu, 1);
			ad.id = Store.INSTANCE.nextId("address");
			if (a.addresses.isEmpty()) {
				ad.bDefault = 1;
			}
			if (ad.bDefault == 1) {
				for (Account.Address other : a.addresses) {
					other.bDefault = 0;
				}
			}
			a.addresses.add(ad);
			_conn.send(meNotify(12, 1, ad.id));
			break;
		}
		case 2: { // modify
			Account.Address ad = AddressForm.read(_pdu, 1);
			Account.Address old = address(a, ad.id);
			if (old == null) {
				_conn.send(meNotify(13, 0, ad.id));
				break;
			}
			if (ad.bDefault == 1) {
				for (Account.Address other : a.addresses) {
					other.bDefault = 0;
				}
			}
			a.addresses.set(a.addresses.indexOf(old), ad);
			_conn.send(meNotify(13, 1, ad.id));
			break;
		}
		case 3: { // delete
			long id = Pdus.l(_pdu, 1);
			Account.Address old = address(a, id);
			if (old != null) {
				a.addresses.remove(old);
			}
			_conn.send(meNotify(14, old != null ? 1 : 0, id));
			break;
		}
		default: // 4 list (and 5 default, 6 check: the list holds both)
			List<Object> blocks = new ArrayList<Object>();
			blocks.add(1);
			for (Account.Address ad : a.addresses) {
				blocks.addAll(AddressForm.listEntry(a, ad));
			}
			_conn.send(Pdus.of(PDU.S2C_ME_ADDRESS_LIST, blocks));
			break;
		}
	}

	private static Account.Address address(Account _a, long _id) {
		for (Account.Address ad : _a.addresses) {
			if (ad.id == _id) {
				return ad;
			}
		}
		return null;
	}

	// C2S_MeAction: [type, value]
	static void meAction(Conn _conn, PDU _pdu) {
		Account a = _conn.account();
		Store store = Store.INSTANCE;
		int type = Pdus.i(_pdu, 0);
		String value = Pdus.str(_pdu, 1);
		switch (type) {
		case 1: // send a phone code: the code goes back, the app compares it
			_conn.send(Pdus.of(PDU.S2C_ME_ACTION, type, store.sendCode(value).code));
			break;
		case 2: // the pay password, shown after the phone code (ShowPayPassActivity)
			_conn.send(Pdus.of(PDU.S2C_ME_ACTION, type, a.payPassword));
			break;
		case 3: // has a pay password?
			_conn.send(meNotify(type, a.hasPayPassword() ? 1 : 0));
			break;
		case 4: // pay password right?
			_conn.send(meNotify(type, a.hasPayPassword() && a.payPassword.equals(value) ? 1 : 0));
			break;
		case 7: // phone used by an account?
		case 9:
			_conn.send(meNotify(type, store.accountByPhone(value) != null ? 1 : 0));
			break;
		case 20: // e-mail used by an account?
			_conn.send(meNotify(type, store.accountByEmail(value) != null ? 1 : 0));
			break;
		case 21: // send an e-mail code: the code goes back, the app compares it
			_conn.send(Pdus.of(PDU.S2C_ME_ACTION, type, store.sendCode(value).code));
			break;
		case 30: // app language
			a.lang = value;
			break;
		case 31: // referral bonus total
			int total = 0;
			for (Account.Bonus b : a.referralBonuses) {
				total += b.amount;
			}
			_conn.send(meNotify(36, 1, total));
			break;
		default:
			System.out.println("[me] action " + type + " not answered");
			break;
		}
	}

	// C2S_MeSyncTransactionLogList: [start index, limit]
	static void transactionLog(Conn _conn, PDU _pdu) {
		Account a = _conn.account();
		List<Account.Txn> page = Trade.page(newestFirst(a.transactions), Pdus.i(_pdu, 0), Pdus.i(_pdu, 1));
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(a.cash);
		blocks.add(page.size());
		for (Account.Txn t : page) {
			Collections.addAll(blocks, t.id, t.type, t.changeCash, t.newCash, t.changeDeposit, t.newDeposit, t.content, t.time);
		}
		_conn.send(Pdus.of(PDU.S2C_ME_SYNC_TRANSACTION_LOG, blocks));
	}

	// C2S_MeMoneyAction: [type, amount in yuan, title] or the withdraw form
	static void moneyAction(Conn _conn, PDU _pdu) {
		Account a = _conn.account();
		Store store = Store.INSTANCE;
		int type = Pdus.i(_pdu, 0);
		switch (type) {
		case 1: { // recharge with WeChat: a prepay id for the pay stand-in; paid only by its notify
			Store.PayOrder o = rechargeOrder(a, Pdus.str(_pdu, 1), 52);
			_conn.send(Pdus.of(PDU.S2C_RECHARGE_WX_PREPAY_ID, 1, "wx-local", "local", o.key, Store.randomKey(),
					System.currentTimeMillis() / 1000, "", o.key));
			break;
		}
		case 2: { // recharge by web pay: the key of pay/pay.jsp
			Store.PayOrder o = rechargeOrder(a, Pdus.str(_pdu, 1), 62);
			_conn.send(Pdus.of(PDU.S2C_RECHARGE_PAY_KEY, 1, o.key));
			break;
		}
		case 6: { // recharge with Alipay: the order info for the pay stand-in
			Store.PayOrder o = rechargeOrder(a, Pdus.str(_pdu, 1), 72);
			_conn.send(Pdus.of(PDU.S2C_RECHARGE_ALIPAY_INFO, 1, "out_trade_no=" + o.key + "&total_fee="
					+ yuan(o.amount) + "&subject=" + Pdus.str(_pdu, 2)));
			break;
		}
		case 3: { // withdraw to a bank account: [3, bank, number, holder, phone, comments, amount, isFree]
			int amount = fen(Pdus.str(_pdu, 6));
			if (amount > a.cash) {
				_conn.send(meNotify(33, 1, a.cash));
				break;
			}
			if (amount <= 0) {
				_conn.send(meNotify(35, 0));
				break;
			}
			a.cash -= amount;
			a.bankName = Pdus.str(_pdu, 1);
			a.bankAccNum = Pdus.str(_pdu, 2);
			a.bankAccName = Pdus.str(_pdu, 3);
			addTransaction(a, 1, -amount, 0, a.bankName);
			_conn.send(cashNotify(a));
			_conn.send(meNotify(35, 1));
			break;
		}
		case 4: { // balance to deposit
			int amount = fen(Pdus.str(_pdu, 1));
			if (amount <= 0 || amount > a.cash) {
				_conn.send(meNotify(33, 1, a.cash));
				break;
			}
			a.cash -= amount;
			a.cashFrozen += amount;
			addTransaction(a, 3, -amount, amount, "");
			_conn.send(cashNotify(a));
			_conn.send(meNotify(31, 1));
			break;
		}
		case 5: { // deposit to balance
			int amount = fen(Pdus.str(_pdu, 1));
			if (amount <= 0 || amount > a.cashFrozen) {
				_conn.send(meNotify(34, 1, a.cashFrozen));
				break;
			}
			a.cashFrozen -= amount;
			a.cash += amount;
			addTransaction(a, 4, amount, -amount, "");
			_conn.send(cashNotify(a));
			_conn.send(meNotify(32, 1));
			break;
		}
		default:
			System.out.println("[me] money action " + type + " not answered");
			break;
		}
	}

	/** A recharge order; when its pay provider reports it paid, the amount goes to the balance. */
	private static Store.PayOrder rechargeOrder(final Account _a, String _yuan, final int _txnType) {
		final Store.PayOrder o = Store.INSTANCE.newPayOrder(_a.id, fen(_yuan), "recharge");
		o.onPaid = () -> {
			_a.cash += o.amount;
			addTransaction(_a, _txnType, o.amount, 0, "");
			Hub.send(_a.id, cashNotify(_a));
		};
		return o;
	}

	// C2S_MeWXOrderQuery: [receipt] -> 1 paid, 3 not paid (S2C_ProductWXOrderQuery's statuses)
	static void wxOrderQuery(Conn _conn, PDU _pdu) {
		Store.PayOrder o = Store.INSTANCE.payOrders.get(Pdus.str(_pdu, 0));
		_conn.send(Pdus.of(PDU.S2C_RECHARGE_WX_ORDER_QUERY, o != null && o.paid ? 1 : 3));
	}

	// C2S_ReferralBonusList: [offset, limit]
	static void referralBonusList(Conn _conn, PDU _pdu) {
		Account a = _conn.account();
		List<Account.Bonus> page = Trade.page(newestFirst(a.referralBonuses), Pdus.i(_pdu, 0), Pdus.i(_pdu, 1));
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(page.size());
		for (Account.Bonus b : page) {
			Collections.addAll(blocks, b.id, b.type, b.targetId, b.title, b.level, b.quantity, b.amount, b.timeAdd, b.timeGetExpect);
		}
		_conn.send(Pdus.of(PDU.S2C_ME_REFERRAL_BONUS_LIST, blocks));
	}

	/** A copy of a newest-last list, newest first. */
	private static <T> List<T> newestFirst(List<T> _newestLast) {
		List<T> r = new ArrayList<T>(_newestLast);
		Collections.reverse(r);
		return r;
	}

	// C2S_ContactsBlockAction: [1] list, [2, ids...] block, [3, ids...] unblock
	static void blockAction(Conn _conn, PDU _pdu) {
		Account a = _conn.account();
		Store store = Store.INSTANCE;
		int type = Pdus.i(_pdu, 0);
		if (type == 1) {
			List<Object> entries = new ArrayList<Object>();
			int n = 0;
			for (long id : a.blocked) {
				Account b = store.account(id);
				if (b != null) {
					entries.addAll(Pdus.contactEntry(b, "", 5, 0));
					n++;
				}
			}
			List<Object> blocks = new ArrayList<Object>();
			blocks.add(2); // scope: part
			blocks.add(5); // type: blocks
			blocks.add(n);
			blocks.add(n);
			blocks.addAll(entries);
			_conn.send(Pdus.of(PDU.S2C_CONTACTS_LIST, blocks));
			return;
		}
		for (int i = 1; i < Pdus.count(_pdu); i++) {
			long id = Pdus.l(_pdu, i);
			Account b = store.account(id);
			if (type == 2) {
				if (b == null) {
					_conn.send(Pdus.of(PDU.S2C_CONTACTS_NOTIFY, 98, id, ""));
					continue;
				}
				a.blocked.add(id);
				_conn.send(Pdus.of(PDU.S2C_CONTACTS_NOTIFY, 80, id, b.name));
				Hub.send(id, Pdus.of(PDU.S2C_CONTACTS_NOTIFY, 99, a.id, a.name));
			} else if (type == 3) {
				if (a.blocked.remove(id)) {
					_conn.send(Pdus.of(PDU.S2C_CONTACTS_NOTIFY, 85, id, ""));
					Hub.send(id, Pdus.of(PDU.S2C_CONTACTS_NOTIFY, 100, a.id, a.name));
				} else {
					_conn.send(Pdus.of(PDU.S2C_CONTACTS_NOTIFY, 86, id, ""));
				}
			}
		}
	}

	/**
	 * The address blocks: C2S_MeAddressAction carries model.AddressModel.getAsStrings(), and
	 * S2C_MeAddressList reads 10 blocks per address.
	 */
	static class AddressForm {

		/** getAsStrings: addressId (0 when new), bDefault, name, phone, state, city, district, address, zip */
		static Account.Address read(PDU _pdu, int _from) {
			Account.Address ad = new Account.Address();
			ad.id = Pdus.l(_pdu, _from);
			ad.bDefault = Pdus.i(_pdu, _from + 1);
			ad.name = Pdus.str(_pdu, _from + 2);
			ad.phone = Pdus.str(_pdu, _from + 3);
			ad.state = Pdus.str(_pdu, _from + 4);
			ad.city = Pdus.str(_pdu, _from + 5);
			ad.district = Pdus.str(_pdu, _from + 6);
			ad.address = Pdus.str(_pdu, _from + 7);
			ad.zip = Pdus.str(_pdu, _from + 8);
			return ad;
		}

		/** S2C_MeAddressList's order: bDefault, addressId, accountId, name, phone, state, city, district, address, zip */
		static List<Object> listEntry(Account _a, Account.Address _ad) {
			List<Object> r = new ArrayList<Object>();
			r.add(_ad.bDefault);
			r.add(_ad.id);
			r.add(_a.id);
			r.add(_ad.name);
			r.add(_ad.phone);
			r.add(_ad.state);
			r.add(_ad.city);
			r.add(_ad.district);
			r.add(_ad.address);
			r.add(_ad.zip);
			return r;
		}
	}

	/** "12.34" yuan as 1234 fen; 0 when not a number. */
	public static int fen(String _yuan) {
		try {
			return (int) Math.round(Double.parseDouble(_yuan.trim()) * 100);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	public static String yuan(int _fen) {
		return String.format("%d.%02d", _fen / 100, Math.abs(_fen % 100));
	}
}
