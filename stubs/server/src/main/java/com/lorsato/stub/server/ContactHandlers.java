package com.lorsato.stub.server;

import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: the contacts PDUs (C2S 1010 to 1019, without the block list of MeHandlers):
 * friends and friend requests, follows and fans, remarks, member search and profiles, post VIPs,
 * publishers, phone book matching, and the meetings a member hosted and the deals he captained;
 * answered as pdu/ctrl/ContactsCtrl (and MeetingCtrl, ProductCtrl for the histories) read them.
 */
public class ContactHandlers {

	/** push message type of a friend request (notification.PushMsg) */
	private static final int PUSH_REQUEST_FRIEND = 5;

	static void register(Dispatcher _d) {
		_d.on(PDU.C2S_CONTACTS_ACTION, ContactHandlers::action);
		_d.on(PDU.C2S_CONTACTS_SYNC, ContactHandlers::sync);
		_d.on(PDU.C2S_CONTACTS_SEARCH, ContactHandlers::search);
		_d.on(PDU.C2S_CONTACTS_QUERY_FANS, ContactHandlers::fans);
		_d.on(PDU.C2S_CONTACTS_REQUEST_FRIEND, ContactHandlers::requestFriend);
		_d.on(PDU.C2S_CONTACTS_QUERY_ACCOUNT, ContactHandlers::queryAccount);
		_d.on(PDU.C2S_CONTACTS_SPECIAL_ACCOUNT, ContactHandlers::special);
		_d.on(PDU.C2S_PUBLISHER_LIST, ContactHandlers::publishers);
		_d.on(PDU.C2S_PHONE_CONTACTS_QUERY_ACCOUNTS, ContactHandlers::phoneContacts);
		_d.on(PDU.C2S_HOST_HISTORY, ContactHandlers::hostHistory);
		_d.on(PDU.C2S_CAPTAIN_HISTORY_NEW, ContactHandlers::captainHistory);
	}

	private static SocialStore ss() {
		return SocialStore.INSTANCE;
	}

	static PDU contactsNotify(int _type, Object _info, Object _info2) {
		return Pdus.of(PDU.S2C_CONTACTS_NOTIFY, _type, _info, _info2);
	}

	/** S2C_ContactsList: scope (1 whole list, 2 part), type, total, then the entries as _viewer sees them. */
	static PDU contactList(int _scope, int _type, int _total, long _viewer, List<Account> _accounts) {
		List<Object> blocks = new ArrayList<Object>();
		Collections.addAll(blocks, _scope, _type, _total, _accounts.size());
		for (Account b : _accounts) {
			blocks.addAll(ss().contactEntry(_viewer, b));
		}
		return Pdus.of(PDU.S2C_CONTACTS_LIST, blocks);
	}

	private static <T> List<T> page(List<T> _all, int _start, int _limit) {
		int from = Math.min(Math.max(0, _start), _all.size());
		int to = _limit > 0 ? Math.min(_all.size(), from + _limit) : _all.size();
		return new ArrayList<T>(_all.subList(from, to));
	}

	private static List<Account> accounts(Iterable<Long> _ids) {
		List<Account> r = new ArrayList<Account>();
		for (long id : _ids) {
			Account a = Store.INSTANCE.account(id);
			if (a != null) {
				r.add(a);
			}
		}
		return r;
	}

	/** The number of posts (not comments) of an account. */
	static int postCount(long _accountId) {
		int n = 0;
		for (SocialStore.Post p : ss().posts.values()) {
			if (p.parentId == 0 && p.accountId == _accountId) {
				n++;
			}
		}
		return n;
	}

	/** Accounts that published posts, most followed first: the publishers list and the home section. */
	static List<Account> publishers() {
		List<Account> r = new ArrayList<Account>();
		for (Account a : Store.INSTANCE.accounts.values()) {
			if (postCount(a.id) > 0) {
				r.add(a);
			}
		}
		r.sort((_x, _y) -> ss().fans(_y.id).size() != ss().fans(_x.id).size()
				? ss().fans(_y.id).size() - ss().fans(_x.id).size() : postCount(_y.id) - postCount(_x.id));
		return r;
	}

	/** The 7 blocks of a publisher in S2C_PublisherList and S2C_HomePublisherData. */
	static List<Object> publisherEntry(long _viewer, Account _a) {
		List<Object> r = new ArrayList<Object>();
		Collections.addAll(r, _a.id, _a.name, _a.signature, _a.avatarVersion, ss().relation(_viewer, _a.id),
				ss().fans(_a.id).size(), _a.postVip);
		return r;
	}

	/** S2C_ContactsRequestFriend (6012) as the asked account gets it: message, source, the asker and the time. */
	static PDU requestPdu(long _askedId, Account _asker, SocialStore.Request _r) {
		List<Object> blocks = new ArrayList<Object>();
		Collections.addAll(blocks, _r.msg, _r.source);
		blocks.addAll(ss().contactEntry(_askedId, _asker).subList(0, 12));
		blocks.add(_r.time);
		return Pdus.of(PDU.S2C_CONTACTS_REQUEST_FRIEND, blocks);
	}

	// C2S_ContactsAction: [1, (id, message)...] accept, [2, id] remove friend,
	// [3, relation, id, remark], [4, id, "1"/"0"] follow or not, [5, id] reject
	static void action(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		Account a = _conn.account();
		Store store = Store.INSTANCE;
		int type = Pdus.i(_pdu, 0);
		switch (type) {
		case 1:
			for (int i = 1; i < Pdus.count(_pdu); i += 2) {
				accept(_conn, a, Pdus.l(_pdu, i));
			}
			break;
		case 2: {
			long id = Pdus.l(_pdu, 1);
			SocialStore.setOf(ss().friends, me).remove(id);
			SocialStore.setOf(ss().friends, id).remove(me);
			_conn.send(Pdus.of(PDU.S2C_CONTACTS_ACTION, 15, id));
			Hub.send(id, Pdus.of(PDU.S2C_CONTACTS_ACTION, 15, me));
			break;
		}
		case 3: {
			long id = Pdus.l(_pdu, 2);
			String remark = Pdus.str(_pdu, 3);
			if (store.account(id) == null) {
				_conn.send(contactsNotify(55, id, remark));
				break;
			}
			Map<Long, String> remarks = ss().remarks.computeIfAbsent(me, _k -> new HashMap<Long, String>());
			remarks.put(id, remark);
			_conn.send(contactsNotify(50, id, remark));
			break;
		}
		case 4: {
			long id = Pdus.l(_pdu, 1);
			if (store.account(id) == null || id == me) {
				_conn.send(contactsNotify(98, id, ""));
				break;
			}
			boolean follow = "1".equals(Pdus.str(_pdu, 2));
			if (follow) {
				SocialStore.setOf(ss().follows, me).add(id);
			} else {
				SocialStore.setOf(ss().follows, me).remove(id);
			}
			// the leaders list gets the account, or loses it (S2C_ContactsAction 11)
			_conn.send(follow ? contactList(2, 2, 1, me, Collections.singletonList(store.account(id)))
					: Pdus.of(PDU.S2C_CONTACTS_ACTION, 11, id));
			_conn.send(contactsNotify(follow ? 60 : 70, ss().relation(me, id), id));
			// the followed account's fans count
			Hub.send(id, contactsNotify(97, ss().fans(id).size(), ""));
			break;
		}
		case 5: {
			long id = Pdus.l(_pdu, 1);
			Map<Long, SocialStore.Request> mine = ss().requests.get(me);
			if (mine != null) {
				mine.remove(id);
			}
			_conn.send(contactsNotify(90, id, ""));
			Hub.send(id, contactsNotify(95, a.name, me));
			break;
		}
		default:
			System.out.println("[contacts] action " + type + " not answered");
			break;
		}
	}

	/** Accepting a friend request (or adding back someone who asked): both become friends. */
	private static void accept(Conn _conn, Account _me, long _id) {
		Account other = Store.INSTANCE.account(_id);
		Map<Long, SocialStore.Request> mine = ss().requests.get(_me.id);
		if (mine != null) {
			mine.remove(_id);
		}
		if (other == null) {
			_conn.send(contactsNotify(98, _id, ""));
			return;
		}
		if (other.blocked.contains(_me.id)) {
			_conn.send(contactsNotify(35, _id, ""));
			return;
		}
		Map<Long, SocialStore.Request> theirs = ss().requests.get(_id);
		if (theirs != null) {
			theirs.remove(_me.id);
		}
		SocialStore.setOf(ss().friends, _me.id).add(_id);
		SocialStore.setOf(ss().friends, _id).add(_me.id);
		// each side's friends list gets the other (the notices alone leave the relation as it was)
		_conn.send(contactList(2, 1, 1, _me.id, Collections.singletonList(other)));
		_conn.send(contactsNotify(30, _id, ""));
		Hub.send(_id, contactList(2, 1, 1, _id, Collections.singletonList(_me)));
		Hub.send(_id, contactsNotify(20, _me.id, ""));
	}

	// C2S_ContactsRequestFriend: [count, (id, message, source)...]
	static void requestFriend(Conn _conn, PDU _pdu) {
		Account me = _conn.account();
		boolean sent = false;
		for (int i = 1; i + 2 < Pdus.count(_pdu); i += 3) {
			long id = Pdus.l(_pdu, i);
			Account t = Store.INSTANCE.account(id);
			if (t == null || id == me.id) {
				_conn.send(contactsNotify(98, id, ""));
				continue;
			}
			if (t.blocked.contains(me.id)) {
				_conn.send(contactsNotify(10, id, ""));
				continue;
			}
			if (ss().isFriend(me.id, id)) {
				continue;
			}
			SocialStore.Request r = new SocialStore.Request();
			r.msg = Pdus.str(_pdu, i + 1);
			r.source = Pdus.str(_pdu, i + 2);
			r.time = System.currentTimeMillis();
			ss().requests.computeIfAbsent(id, _k -> new LinkedHashMap<Long, SocialStore.Request>()).put(me.id, r);
			r.delivered = Hub.isOnline(id);
			Hub.notify(id, requestPdu(id, me, r), PUSH_REQUEST_FRIEND, me.name, r.msg, Long.toString(me.id));
			sent = true;
		}
		if (sent) {
			_conn.send(contactsNotify(40, "", ""));
		}
	}

	// C2S_ContactsSync: [1 friends / 2 followed, ids...]; no ids: the whole list
	static void sync(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		List<Long> ids = new ArrayList<Long>();
		for (int i = 1; i < Pdus.count(_pdu); i++) {
			ids.add(Pdus.l(_pdu, i));
		}
		List<Account> list;
		if (!ids.isEmpty()) {
			list = accounts(ids);
		} else if (type == 1) {
			list = accounts(SocialStore.setOf(ss().friends, me));
		} else {
			list = accounts(SocialStore.setOf(ss().follows, me));
		}
		_conn.send(contactList(ids.isEmpty() ? 1 : 2, type, list.size(), me, list));
		if (type == 1) {
			// friend requests made while the account was away
			Map<Long, SocialStore.Request> mine = ss().requests.get(me);
			for (Map.Entry<Long, SocialStore.Request> e : mine == null ? Collections.<Long, SocialStore.Request>emptyMap().entrySet()
					: mine.entrySet()) {
				Account asker = Store.INSTANCE.account(e.getKey());
				if (!e.getValue().delivered && asker != null) {
					e.getValue().delivered = true;
					_conn.send(requestPdu(me, asker, e.getValue()));
				}
			}
		}
	}

	// C2S_ContactsSearch: [keyword, start, limit]: by id, phone or name
	static void search(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		String key = Pdus.str(_pdu, 0).trim();
		List<Account> all = new ArrayList<Account>();
		for (Account a : Store.INSTANCE.accounts.values()) {
			if (a.id != me && !key.isEmpty() && (Long.toString(a.id).equals(key) || key.equals(a.phone)
					|| a.name.toLowerCase().contains(key.toLowerCase()))) {
				all.add(a);
			}
		}
		_conn.send(contactList(2, 4, all.size(), me, page(all, Pdus.i(_pdu, 1), Pdus.i(_pdu, 2))));
	}

	// C2S_ContactsQueryFans: [start, limit]
	static void fans(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		List<Account> all = accounts(ss().fans(me));
		_conn.send(contactList(2, 3, all.size(), me, page(all, Pdus.i(_pdu, 0), Pdus.i(_pdu, 1))));
	}

	// C2S_ContactsQueryAccount: [id] -> 11 with the account, or 12
	static void queryAccount(Conn _conn, PDU _pdu) {
		long id = Pdus.l(_pdu, 0);
		Account a = Store.INSTANCE.account(id);
		if (a == null) {
			_conn.send(Pdus.of(PDU.S2C_CONTACTS_QUERY_ACCOUNT, 12, id));
			return;
		}
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(11);
		blocks.addAll(ss().contactEntry(_conn.accountId(), a));
		_conn.send(Pdus.of(PDU.S2C_CONTACTS_QUERY_ACCOUNT, blocks));
	}

	// C2S_ContactsSpecialAccount: [1] the post VIPs -> S2C_ContactsList type 6
	static void special(Conn _conn, PDU _pdu) {
		List<Account> vips = new ArrayList<Account>();
		for (Account a : Store.INSTANCE.accounts.values()) {
			if (a.postVip == 1) {
				vips.add(a);
			}
		}
		_conn.send(contactList(2, 6, vips.size(), _conn.accountId(), vips));
	}

	// C2S_PublisherList: [1 list / 2 keyword, offset, limit, keyword]
	static void publishers(Conn _conn, PDU _pdu) {
		int type = Pdus.i(_pdu, 0);
		String key = Pdus.str(_pdu, 3).trim().toLowerCase();
		List<Account> all = new ArrayList<Account>();
		for (Account a : publishers()) {
			if (type == 1 || (!key.isEmpty() && (a.name.toLowerCase().contains(key) || Long.toString(a.id).equals(key)))) {
				all.add(a);
			}
		}
		List<Account> rows = page(all, Pdus.i(_pdu, 1), Pdus.i(_pdu, 2));
		List<Object> blocks = new ArrayList<Object>();
		Collections.addAll(blocks, type, rows.size());
		for (Account a : rows) {
			blocks.addAll(publisherEntry(_conn.accountId(), a));
		}
		_conn.send(Pdus.of(PDU.S2C_PUBLISHER_LIST, blocks));
	}

	/** A phone number's digits, without a leading 86 country code on 13-digit numbers. */
	private static String digits(String _phone) {
		String d = _phone == null ? "" : _phone.replaceAll("[^0-9]", "");
		return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
	}

	// C2S_PhoneContactsQueryAccounts: [phones...] -> the registered accounts, each with the phone as sent
	static void phoneContacts(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(0);
		int n = 0;
		for (String phone : Pdus.rest(_pdu, 0)) {
			String d = digits(phone);
			if (d.isEmpty()) {
				continue;
			}
			for (Account a : Store.INSTANCE.accounts.values()) {
				if (a.id != me && d.equals(digits(a.phone))) {
					Collections.addAll(blocks, a.id, a.phone, a.name, a.signature, a.sex, ss().remark(me, a.id),
							a.avatarVersion, ss().relation(me, a.id), a.certified, phone);
					n++;
					break;
				}
			}
		}
		blocks.set(0, n);
		_conn.send(Pdus.of(PDU.S2C_PHONE_CONTACTS_QUERY_ACCOUNTS, blocks));
	}

	private static PDU history(int _type, List<List<Object>> _all, int _start, int _limit) {
		List<List<Object>> rows = page(_all, _start, _limit);
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(rows.size());
		for (List<Object> r : rows) {
			blocks.addAll(r);
		}
		return Pdus.of(_type, blocks);
	}

	// C2S_HostHistory: [host, start, limit]
	static void hostHistory(Conn _conn, PDU _pdu) {
		_conn.send(history(PDU.S2C_HOST_HISTORY, SocialHandlers.hostedMeetings.apply(Pdus.l(_pdu, 0)), Pdus.i(_pdu, 1), Pdus.i(_pdu, 2)));
	}

	// C2S_CaptainHistory: [captain, start, limit]
	static void captainHistory(Conn _conn, PDU _pdu) {
		_conn.send(history(PDU.S2C_CAPTAIN_HISTORY_NEW, SocialHandlers.captainedDeals.apply(Pdus.l(_pdu, 0)), Pdus.i(_pdu, 1), Pdus.i(_pdu, 2)));
	}
}
