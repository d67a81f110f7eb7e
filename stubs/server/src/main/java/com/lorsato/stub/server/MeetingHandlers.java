package com.lorsato.stub.server;

import com.lorsato.stub.server.MeetingStore.Meeting;
import com.lorsato.stub.server.MeetingStore.Member;
import com.lorsato.stub.server.Trade.Comment;
import com.lorsato.w.pdu.PDU;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in backend: the meeting PDUs (C2S_Meeting* 1700..1722), answered
 * with the S2C PDUs pdu/ctrl/MeetingCtrl reads, from what clients sent and what MeetingStore
 * holds. Tickets paid from the balance move the account's stored balance (the app checks the pay
 * password with C2S_MeAction 4 before it sends the purchase); WeChat, Alipay and the web pay page
 * get an order that stays unpaid. Meeting links to chat groups are ChatLinkHandlers'; this part
 * tells it, the home page, post embeds and host histories about meetings through their lookups.
 */
public class MeetingHandlers {

	/** image types (utils.Common/AvatarUtil): meeting title picture, description picture, board picture */
	static final int IMAGE_TITLE = 12;
	static final int IMAGE_CONTENT = 11;
	static final int IMAGE_COMMENT = 13;
	/** CommCtrl notice types: meeting approved, turned down, made operator, no longer operator */
	private static final int NOTICE_VERIFIED = 21;
	private static final int NOTICE_REJECTED = 22;
	private static final int NOTICE_OPERATOR = 42;
	private static final int NOTICE_NOT_OPERATOR = 43;

	static void register(Dispatcher _d) {
		_d.on(PDU.C2S_MEETING_ADD, MeetingHandlers::add);
		_d.on(PDU.C2S_MEETING_ACTION, MeetingHandlers::action);
		_d.on(PDU.C2S_MEETING_SEARCH, MeetingHandlers::search);
		_d.on(PDU.C2S_MEETING_MEMBER_MODIFY, MeetingHandlers::memberModify);
		_d.on(PDU.C2S_MEETING_MEMBER_LIST, MeetingHandlers::memberQuery);
		_d.on(PDU.C2S_MEETING_COMMENT_MSG_ADD, MeetingHandlers::commentAdd);
		_d.on(PDU.C2S_MEETING_COMMENT_MSG_SYNC, MeetingHandlers::commentSync);
		_d.on(PDU.C2S_MEETING_GET_PAY_KEY, (_conn, _pdu) -> providerOrder(_conn, _pdu, 60));
		_d.on(PDU.C2S_MEETING_EDIT, MeetingHandlers::edit);
		_d.on(PDU.C2S_MY_MEETINGS, MeetingHandlers::myMeetings);
		_d.on(PDU.C2S_MEETING_REGIST_FREE, (_conn, _pdu) -> registration(_conn, _pdu, false));
		_d.on(PDU.C2S_MEETING_PURCHASE, (_conn, _pdu) -> registration(_conn, _pdu, true));
		_d.on(PDU.C2S_MEETING_WX_PREPAY_ID, (_conn, _pdu) -> providerOrder(_conn, _pdu, 50));
		_d.on(PDU.C2S_MEETING_WX_ORDER_QUERY,
				(_conn, _pdu) -> _conn.send(Pdus.of(PDU.S2C_MEETING_WX_ORDER_QUERY, Trade.wxStatus(Pdus.str(_pdu, 1)))));
		_d.on(PDU.C2S_MEETING_CANCEL_REGIST, MeetingHandlers::cancelRegist);
		_d.on(PDU.C2S_MEETING_CHECK_IN, MeetingHandlers::checkIn);
		_d.on(PDU.C2S_MEETING_OPERATORS, MeetingHandlers::operators);
		_d.on(PDU.C2S_MEETING_MEMBER_SEARCH, MeetingHandlers::memberSearch);
		_d.on(PDU.C2S_MEETING_ALIPAY_ORDER_INFO, (_conn, _pdu) -> providerOrder(_conn, _pdu, 70));
		_d.on(PDU.C2S_MEETING_MY_REFERRALS, MeetingHandlers::referrals);

		// what the other parts read about meetings
		ChatStore.meetings = _id -> {
			Meeting m = MeetingStore.meeting(_id);
			return m == null ? null : Trade.target(m.title, m.titleImageVersion, m.hostId);
		};
		ChatStore.meetingThreads = MeetingHandlers::threads;
		SocialHandlers.meetingEmbed = _id -> {
			Meeting m = MeetingStore.meeting(_id);
			if (m == null) {
				return null;
			}
			if (!m.isPublished() && m.status != MeetingStore.STATUS_CLOSED_CANCEL) {
				return new ArrayList<Object>();
			}
			return new ArrayList<Object>(Arrays.asList(m.id, m.title, m.titleImageVersion, m.timeStart, m.address));
		};
		SocialHandlers.hostedMeetings = _accountId -> {
			List<List<Object>> r = new ArrayList<List<Object>>();
			for (Meeting m : MeetingStore.mains()) {
				if (m.hostId == _accountId && m.isPublished()) {
					List<Object> e = listRecord(m);
					e.add(memberJson(m.member(_accountId)));
					r.add(0, e);
				}
			}
			return r;
		};
		SocialHandlers.homeMeetings = (_viewer, _city) -> {
			long now = System.currentTimeMillis();
			List<Meeting> all = new ArrayList<Meeting>();
			for (Meeting m : MeetingStore.mains()) {
				if (listed(m, _city) && m.timeEnd > now) {
					all.add(m);
				}
			}
			all.sort(Comparator.comparingLong(_m -> _m.timeStart));
			List<List<Object>> r = new ArrayList<List<Object>>();
			for (Meeting m : all) {
				r.add(new ArrayList<Object>(Arrays.asList(m.id, m.title, m.titleImageVersion, m.timeStart,
						m.maxParticipants, m.participantedCount(), m.address, m.price)));
			}
			return r;
		};
	}

	// ---- records

	static PDU notify(int _type, int _result, Object... _args) {
		return Trade.notify(PDU.S2C_MEETING_NOTIFY, _type, _result, _args);
	}

	/** The 13 meeting blocks of the list records (S2C_MeetingSearch, SearchMine, MyMeetings, HostHistory). */
	static List<Object> listRecord(Meeting _m) {
		return new ArrayList<Object>(Arrays.asList(_m.id, _m.timeClose, _m.timeStart, _m.timeEnd, _m.title,
				_m.titleImageVersion, _m.price, _m.maxParticipants, _m.status(), _m.city, _m.participantedCount(),
				_m.bPublic ? 1 : 0, _m.viewCount));
	}

	/** S2C_MeetingSearch / SearchMine: 13 blocks, the viewer's member JSON, the bonus. */
	static List<Object> searchRecord(Meeting _m, long _viewer) {
		List<Object> r = listRecord(_m);
		r.add(memberJson(_m.member(_viewer)));
		r.add(_m.bonus);
		return r;
	}

	/** S2C_MeetingSearchById (with the child id) and S2C_MeetingSearchInSubmit (without). */
	static List<Object> detailRecord(Meeting _m, long _viewer, boolean _withChild) {
		List<Object> r = new ArrayList<Object>(Arrays.asList(_m.id, _m.timeClose, _m.timeStart, _m.timeEnd, _m.title,
				_m.titleImageVersion, _m.price, _m.maxParticipants, _m.status(), _m.city, _m.parentMeetingId, _m.hostId,
				_m.country, _m.state, _m.address, _m.longitude, _m.latitude, _m.refundPolicy, _m.formFields, _m.formCN1,
				_m.formCN2, _m.bPublic ? 1 : 0, _m.maxCompanions, _m.titleImageSize, _m.participantedCount(),
				_m.viewCount, memberJson(_m.member(_viewer)), Trade.contentJson(_m.contents, "meetingId", _m.id)));
		if (_withChild) {
			r.add(_m.childMeetingId);
		}
		r.add(_m.bonus);
		return r;
	}

	/**
	 * model.MeetingMemberModel.joson2bean's keys ("operator": may check attendees in, the host
	 * too); "" when there is no member.
	 */
	static String memberJson(Member _mm) {
		if (_mm == null) {
			return "";
		}
		Meeting m = MeetingStore.meeting(_mm.meetingId);
		return new JSONObject().put("id", _mm.id).put("meetingId", _mm.meetingId).put("accountId", _mm.accountId)
				.put("joinTime", _mm.joinTime).put("timeLastView", _mm.timeLastView).put("timePurchase", _mm.timePurchase)
				.put("silent", _mm.silent).put("active", _mm.active).put("numBought", _mm.numBought)
				.put("receipt", _mm.receipt).put("fmName", _mm.fmName).put("fmPhone", _mm.fmPhone)
				.put("fmEmail", _mm.fmEmail).put("fmCompany", _mm.fmCompany).put("fmTitle", _mm.fmTitle)
				.put("fmCV1", _mm.fmCV1).put("fmCV2", _mm.fmCV2)
				.put("operator", m != null && m.canCheckIn(_mm.accountId)).put("level", _mm.level).toString();
	}

	/** A meeting's board threads of an account: S2C_MyMeetingCommentList's 6 blocks each. */
	static List<List<Object>> threads(long _accountId) {
		List<List<Object>> r = new ArrayList<List<Object>>();
		for (Meeting m : MeetingStore.mains()) {
			Member mm = m.member(_accountId);
			if (mm != null && mm.active) {
				r.add(new ArrayList<Object>(Arrays.asList(m.id, m.hostId, m.title, m.titleImageVersion, mm.id,
						mm.silent ? 1 : 0)));
			}
		}
		return r;
	}

	/** On the home page and in searches: published, public and (when a city is given) in that city. */
	static boolean listed(Meeting _m, String _city) {
		if (!_m.isPublished() || !_m.bPublic || _m.valid != 1) {
			return false;
		}
		String city = Trade.nz(_city).trim();
		return city.isEmpty() || _m.city.contains(city) || city.contains(_m.city) && !_m.city.isEmpty();
	}

	/** The member of an account, made when it first comes (Trade.member). */
	static Member member(Meeting _m, long _accountId, long _referrerId) {
		Member mm = Trade.member(_m.members, "meetingMember", _accountId, _referrerId, 1, _m.id, Member::new);
		mm.meetingId = _m.id;
		return mm;
	}

	// ---- add, edit, review

	/** Reads the fields of model.MeetingModel.getAsPDUDataBlock (25 blocks) into a meeting. */
	private static byte[] readFields(Meeting _m, PDU _pdu) {
		_m.parentMeetingId = Pdus.l(_pdu, 1);
		_m.timeStart = Pdus.l(_pdu, 3);
		_m.timeEnd = Pdus.l(_pdu, 4);
		_m.timeClose = Pdus.l(_pdu, 5);
		_m.country = Pdus.str(_pdu, 6);
		_m.state = Pdus.str(_pdu, 7);
		_m.city = Pdus.str(_pdu, 8);
		_m.address = Pdus.str(_pdu, 9);
		_m.longitude = Pdus.str(_pdu, 10);
		_m.latitude = Pdus.str(_pdu, 11);
		_m.title = Pdus.str(_pdu, 12);
		_m.titleImageVersion = Pdus.i(_pdu, 14);
		_m.titleImageSize = Pdus.str(_pdu, 15);
		_m.refundPolicy = Pdus.str(_pdu, 16);
		_m.price = Trade.dbl(Pdus.str(_pdu, 17));
		_m.bonus = Trade.dbl(Pdus.str(_pdu, 18));
		_m.maxParticipants = Pdus.i(_pdu, 19);
		_m.maxCompanions = Pdus.i(_pdu, 20);
		_m.bPublic = Pdus.i(_pdu, 21) == 1;
		_m.formFields = Pdus.i(_pdu, 22);
		_m.formCN1 = Pdus.str(_pdu, 23);
		_m.formCN2 = Pdus.str(_pdu, 24);
		return Pdus.bytes(_pdu, 13);
	}

	/**
	 * A new meeting or version from [meeting fields (25), local member id, description items]:
	 * kept in review, its pictures stored; answers the notify type with the pairs of local and
	 * server ids MeetingCtrl.updateMeetingData reads.
	 */
	private static Meeting submit(Conn _conn, PDU _pdu, int _type, Meeting _m) {
		Store store = Store.INSTANCE;
		long now = System.currentTimeMillis();
		_m.id = store.nextId("meeting");
		_m.hostId = _conn.accountId();
		_m.time = now;
		_m.status = MeetingStore.STATUS_REVIEW;
		byte[] image = readFields(_m, _pdu);
		if (image.length > 0) {
			store.putImage(IMAGE_TITLE, _m.id, image);
			if (_m.titleImageSize.isEmpty()) {
				_m.titleImageSize = Trade.imageSize(image);
			}
		}
		List<Object> args = new ArrayList<Object>();
		args.add(Pdus.l(_pdu, 0));
		args.add(_m.id);
		Member host = member(_m, _m.hostId, 0);
		host.active = true;
		args.add(Pdus.l(_pdu, 25));
		args.add(host.id);
		Trade.contents(_pdu, 26, "meetingContent", IMAGE_CONTENT, _m.contents, args);
		MeetingStore.meetings.put(_m.id, _m);
		_conn.send(notify(_type, 1, args.toArray()));
		return _m;
	}

	// C2S_MeetingAdd: a new meeting goes to review, its deposit frozen (MeNotify 34 when the
	// balance is short); the stand-in reviewer publishes it
	static void add(Conn _conn, PDU _pdu) {
		int deposit = Trade.fen(Trade.dbl(Pdus.str(_pdu, 17))) * Pdus.i(_pdu, 19);
		if (!Trade.freeze(_conn.accountId(), deposit, Pdus.str(_pdu, 12))) {
			_conn.send(MeHandlers.meNotify(34, 1, _conn.account().cashFrozen));
			return;
		}
		Meeting m = submit(_conn, _pdu, 1, new Meeting());
		m.deposit = deposit;
		m.parentMeetingId = 0;
		final long id = m.id;
		Trade.review(() -> publish(id));
	}

	// C2S_MeetingEdit: the edit is a version in review until it is published into the meeting
	static void edit(Conn _conn, PDU _pdu) {
		Meeting parent = MeetingStore.meeting(Pdus.l(_pdu, 1));
		if (parent == null || parent.hostId != _conn.accountId() || parent.parentMeetingId != 0) {
			_conn.send(notify(3, 0));
			return;
		}
		int taken = parent.participantedCount();
		if (Pdus.i(_pdu, 19) > 0 && Pdus.i(_pdu, 19) < taken) {
			_conn.send(notify(20, 1, taken));
			return;
		}
		int companions = 0;
		for (Member mm : parent.members.values()) {
			companions = Math.max(companions, mm.numBought - 1);
		}
		if (Pdus.i(_pdu, 20) < companions) {
			_conn.send(notify(21, 1, companions));
			return;
		}
		if (parent.childMeetingId != 0) {
			MeetingStore.meetings.remove(parent.childMeetingId);
		}
		Meeting child = new Meeting();
		child.viewCount = parent.viewCount;
		submit(_conn, _pdu, 3, child);
		child.parentMeetingId = parent.id;
		if (Store.INSTANCE.images.get(IMAGE_TITLE + "_" + child.id) == null) {
			Trade.copyImage(IMAGE_TITLE, parent.id, child.id);
			child.titleImageSize = parent.titleImageSize;
		}
		parent.childMeetingId = child.id;
		final long id = child.id;
		Trade.review(() -> publish(id));
	}

	/** The stand-in reviewer's approval: a new meeting opens, a version replaces what it edits. */
	static void publish(long _id) {
		Meeting m = MeetingStore.meeting(_id);
		if (m == null || m.status != MeetingStore.STATUS_REVIEW) {
			return;
		}
		if (m.parentMeetingId == 0) {
			m.status = MeetingStore.STATUS_OPEN;
			SocialHandlers.systemMsg(m.hostId, NOTICE_VERIFIED, m.title);
			return;
		}
		Meeting p = MeetingStore.meeting(m.parentMeetingId);
		MeetingStore.meetings.remove(m.id);
		if (p == null || p.childMeetingId != m.id) {
			return;
		}
		p.childMeetingId = 0;
		p.timeStart = m.timeStart;
		p.timeEnd = m.timeEnd;
		p.timeClose = m.timeClose;
		p.country = m.country;
		p.state = m.state;
		p.city = m.city;
		p.address = m.address;
		p.longitude = m.longitude;
		p.latitude = m.latitude;
		p.title = m.title;
		p.titleImageVersion = m.titleImageVersion;
		p.titleImageSize = m.titleImageSize;
		p.refundPolicy = m.refundPolicy;
		p.price = m.price;
		p.bonus = m.bonus;
		p.maxParticipants = m.maxParticipants;
		p.maxCompanions = m.maxCompanions;
		// the deposit follows the places while the meeting holds one (not turned down or cancelled)
		if ((p.isPublished() || p.status == MeetingStore.STATUS_REVIEW)
				&& Trade.freeze(p.hostId, Trade.fen(p.price) * p.maxParticipants - p.deposit, p.title)) {
			p.deposit = Trade.fen(p.price) * p.maxParticipants;
		}
		p.bPublic = m.bPublic;
		p.formFields = m.formFields;
		p.formCN1 = m.formCN1;
		p.formCN2 = m.formCN2;
		p.contents.clear();
		p.contents.addAll(m.contents);
		Trade.copyImage(IMAGE_TITLE, m.id, p.id);
		if (p.status == MeetingStore.STATUS_REVIEW) {
			p.status = MeetingStore.STATUS_OPEN;
		}
		SocialHandlers.systemMsg(p.hostId, NOTICE_VERIFIED, p.title);
		boardMsg(p, 3);
	}

	/** The stand-in reviewer turns down a meeting or an edit in review (only a test asks: stub/review). */
	static boolean reject(long _id, String _reason) {
		Meeting m = MeetingStore.meeting(_id);
		if (m == null || m.status != MeetingStore.STATUS_REVIEW) {
			return false;
		}
		if (m.parentMeetingId == 0) {
			m.status = MeetingStore.STATUS_REJECTED;
			freeDeposit(m);
		} else {
			MeetingStore.meetings.remove(m.id);
			Meeting p = MeetingStore.meeting(m.parentMeetingId);
			if (p != null && p.childMeetingId == m.id) {
				p.childMeetingId = 0;
			}
		}
		SocialHandlers.systemMsg(m.hostId, NOTICE_REJECTED, m.title, _reason);
		return true;
	}

	/** A meeting taken down (stub/review): no longer valid, its members are told (notify 23). */
	static boolean invalidate(long _id) {
		Meeting m = MeetingStore.meeting(_id);
		if (m == null || m.parentMeetingId != 0) {
			return false;
		}
		m.valid = 0;
		for (Member mm : m.members.values()) {
			Hub.send(mm.accountId, notify(23, 1, m.id, m.title));
		}
		return true;
	}

	/** S2C_MeetingCommentSystemMsg (1 cancelled, 2 cancelled and refunded, 3 changed) to the board, host aside. */
	private static void boardMsg(Meeting _m, int _type) {
		Trade.toBoard(_m.members.values(), _m.hostId,
				Pdus.of(PDU.S2C_MEETING_COMMENT_SYSTEM_MSG, _type, _m.id, _m.hostId, _m.title));
	}

	/** Gives the host back the deposit frozen for a meeting. */
	private static void freeDeposit(Meeting _m) {
		Trade.freeze(_m.hostId, -_m.deposit, _m.title);
		_m.deposit = 0;
	}

	/** Gives back what the balance paid for every ticket of a meeting; true when anyone had paid. */
	private static boolean refundAll(Meeting _m) {
		boolean any = false;
		for (Member mm : _m.members.values()) {
			if (mm.paid > 0) {
				Trade.refund(mm.accountId, mm.paid, _m.title);
				any = true;
			}
			mm.paid = 0;
			mm.numBought = 0;
		}
		return any;
	}

	// C2S_MeetingAction: [type, meeting id, args...]: 1 delete, 4 cancel, 5 remove an operator, 6 add operators
	static void action(Conn _conn, PDU _pdu) {
		int type = Pdus.i(_pdu, 0);
		long id = Pdus.l(_pdu, 1);
		Meeting m = MeetingStore.meeting(id);
		boolean host = m != null && m.hostId == _conn.accountId();
		switch (type) {
		case 1:
			if (!host) {
				_conn.send(notify(2, 0));
				return;
			}
			refundAll(m);
			freeDeposit(m);
			MeetingStore.meetings.remove(m.childMeetingId);
			MeetingStore.meetings.remove(m.id);
			Meeting parent = MeetingStore.meeting(m.parentMeetingId);
			if (parent != null && parent.childMeetingId == m.id) {
				parent.childMeetingId = 0;
			}
			_conn.send(notify(2, 1, id));
			break;
		case 4:
			if (!host || m.status == MeetingStore.STATUS_CLOSED_CANCEL) {
				_conn.send(notify(6, 0, id));
				return;
			}
			m.status = MeetingStore.STATUS_CLOSED_CANCEL;
			boolean refunded = refundAll(m);
			freeDeposit(m);
			_conn.send(notify(6, 1, id));
			boardMsg(m, refunded ? 2 : 1);
			break;
		case 5:
		case 6:
			if (!host) {
				_conn.send(notify(type == 5 ? 30 : 31, 0, id));
				return;
			}
			for (int i = 2; i < Pdus.count(_pdu); i++) {
				long op = Pdus.l(_pdu, i);
				if (Store.INSTANCE.account(op) == null || op == m.hostId) {
					continue;
				}
				if (type == 6 && m.operators.add(op)) {
					SocialHandlers.systemMsg(op, NOTICE_OPERATOR, m.title);
				} else if (type == 5 && m.operators.remove(op)) {
					SocialHandlers.systemMsg(op, NOTICE_NOT_OPERATOR, m.title);
				}
			}
			_conn.send(notify(type == 5 ? 30 : 31, 1, id));
			break;
		default:
			System.out.println("[meeting] action " + type + " not answered");
			break;
		}
	}

	// ---- search

	// C2S_MeetingSearch: [1, id, referrer] [2, city, keyword, offset, limit] [3, city, time type, time, offset, limit]
	// [4, time type, time, offset, limit] [5, id]
	static void search(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		if (type == 1 || type == 5) {
			Meeting m = MeetingStore.meeting(Pdus.l(_pdu, 1));
			if (m == null) {
				_conn.send(notify(7, 1, Pdus.l(_pdu, 1)));
				return;
			}
			if (m.valid != 1) {
				_conn.send(notify(23, 1, m.id, m.title));
				return;
			}
			if (type == 5) {
				Meeting v = m.childMeetingId != 0 && MeetingStore.meeting(m.childMeetingId) != null
						? MeetingStore.meeting(m.childMeetingId) : m;
				_conn.send(Pdus.of(PDU.S2C_MEETING_SEARCH_IN_SUBMIT, detailRecord(v, me, false)));
				return;
			}
			Member mm = member(m, me, Pdus.l(_pdu, 2));
			mm.timeLastView = System.currentTimeMillis();
			m.viewCount++;
			List<Object> blocks = detailRecord(m, me, true);
			blocks.add(0, 1);
			_conn.send(Pdus.of(PDU.S2C_MEETING_SEARCH_BY_ID, blocks));
			return;
		}
		List<Meeting> found = new ArrayList<Meeting>();
		int timeType;
		int offset;
		int limit;
		if (type == 4) {
			timeType = Pdus.i(_pdu, 1);
			long time = Pdus.l(_pdu, 2);
			offset = Pdus.i(_pdu, 3);
			limit = Pdus.i(_pdu, 4);
			for (Meeting m : MeetingStore.mains()) {
				Member mm = m.member(me);
				if (mm != null && mm.active && (timeType == 1) == (m.timeStart > time)) {
					found.add(m);
				}
			}
			found.sort(Comparator.comparingLong(_m -> _m.timeStart));
			if (timeType != 1) {
				Collections.reverse(found);
			}
			List<Object> blocks = new ArrayList<Object>();
			List<Meeting> page = Trade.page(found, offset, limit);
			blocks.add(timeType);
			blocks.add(page.size());
			for (Meeting m : page) {
				blocks.addAll(searchRecord(m, me));
			}
			_conn.send(Pdus.of(PDU.S2C_MEETING_MINE, blocks));
			return;
		}
		String city = Pdus.str(_pdu, 1);
		if (type == 3) {
			timeType = Pdus.i(_pdu, 2);
			long time = Pdus.l(_pdu, 3);
			offset = Pdus.i(_pdu, 4);
			limit = Pdus.i(_pdu, 5);
			for (Meeting m : MeetingStore.mains()) {
				boolean when = timeType == 1 ? m.timeStart > time : timeType == 2 ? m.timeEnd <= time
						: m.timeStart <= time && time < m.timeEnd;
				if (listed(m, city) && when) {
					found.add(m);
				}
			}
			if (timeType == 2) {
				found.sort(Comparator.comparingLong(_m -> -_m.timeEnd));
			} else {
				found.sort(Comparator.comparingLong(_m -> _m.timeStart));
			}
		} else {
			timeType = 0;
			String key = Pdus.str(_pdu, 2).trim().toLowerCase();
			offset = Pdus.i(_pdu, 3);
			limit = Pdus.i(_pdu, 4);
			for (Meeting m : MeetingStore.mains()) {
				if (listed(m, city) && (m.title.toLowerCase().contains(key) || m.address.toLowerCase().contains(key))) {
					found.add(0, m);
				}
			}
		}
		List<Meeting> page = Trade.page(found, offset, limit);
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(type == 3 ? 1 : 2);
		blocks.add(page.size());
		blocks.add(timeType);
		for (Meeting m : page) {
			blocks.addAll(searchRecord(m, me));
		}
		_conn.send(Pdus.of(PDU.S2C_MEETING_SEARCH, blocks));
	}

	// C2S_MyMeetings: [start, limit]: the meetings this account registered for, latest first
	static void myMeetings(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		List<Meeting> found = new ArrayList<Meeting>();
		for (Meeting m : MeetingStore.mains()) {
			Member mm = m.member(me);
			if (mm != null && mm.numBought > 0) {
				found.add(m);
			}
		}
		found.sort(Comparator.comparingLong(_m -> -_m.timeStart));
		List<Meeting> page = Trade.page(found, Pdus.i(_pdu, 0), Pdus.i(_pdu, 1));
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(page.size());
		for (Meeting m : page) {
			blocks.addAll(listRecord(m));
			blocks.add(memberJson(m.member(me)));
			blocks.add(m.maxCompanions);
		}
		_conn.send(Pdus.of(PDU.S2C_MEETING_MY_MEETINGS, blocks));
	}

	// ---- members

	// C2S_MeetingMemberModify: [2, meeting id, 1/0]: mute the board
	static void memberModify(Conn _conn, PDU _pdu) {
		int type = Pdus.i(_pdu, 0);
		Meeting m = MeetingStore.meeting(Pdus.l(_pdu, 1));
		if (m == null || type != 2) {
			_conn.send(notify(4, 0));
			return;
		}
		member(m, _conn.accountId(), 0).silent = "1".equals(Pdus.str(_pdu, 2));
		_conn.send(notify(4, 1, type, m.id));
	}

	/** The host and those holding tickets, in joining order. */
	private static List<Member> roster(Meeting _m, boolean _withHost) {
		List<Member> r = new ArrayList<Member>();
		for (Member mm : _m.members.values()) {
			if (mm.numBought > 0 || _withHost && mm.accountId == _m.hostId) {
				r.add(mm);
			}
		}
		return r;
	}

	/** S2C_MeetingAllRegistMember / S2C_MeetingMemberSearch: account, avatar version, tickets, name, check-in time, 0. */
	private static List<Object> rosterEntry(Member _mm) {
		Account a = Trade.account(_mm.accountId);
		return new ArrayList<Object>(Arrays.asList(_mm.accountId, a.avatarVersion, _mm.numBought, a.name, _mm.timeAttend, 0));
	}

	// C2S_MeetingMemberQuery: [1, id, offset, limit] members, [2, id, 0, 0, keyword] search,
	// [3, id, (account, check-in time)...] the attendees, with the check-ins made offline
	static void memberQuery(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		Meeting m = MeetingStore.meeting(Pdus.l(_pdu, 1));
		if (m == null) {
			_conn.send(notify(7, 1, Pdus.l(_pdu, 1)));
			return;
		}
		if (type == 3) {
			if (m.canCheckIn(me)) {
				for (int i = 2; i + 1 < Pdus.count(_pdu); i += 2) {
					Member mm = m.member(Pdus.l(_pdu, i));
					if (mm != null && mm.numBought > 0 && mm.timeAttend == 0) {
						mm.timeAttend = Pdus.l(_pdu, i + 1);
					}
				}
			}
			List<Member> all = roster(m, false);
			List<Object> blocks = new ArrayList<Object>(Arrays.asList(m.id, all.size()));
			for (Member mm : all) {
				blocks.addAll(rosterEntry(mm));
			}
			_conn.send(Pdus.of(PDU.S2C_MEETING_ALL_REGIST_MEMBER, blocks));
			return;
		}
		List<Member> found = Trade.pick(roster(m, true), _pdu, type);
		List<Object> blocks = new ArrayList<Object>(Arrays.asList(type == 2 ? 2 : 1, m.id, found.size()));
		for (Member mm : found) {
			Account a = Trade.account(mm.accountId);
			blocks.addAll(Arrays.asList(a.id, a.name, a.signature, a.sex, a.avatarVersion, mm.joinTime, mm.numBought,
					SocialStore.INSTANCE.relation(me, mm.accountId), SocialStore.INSTANCE.relation(mm.accountId, me)));
		}
		_conn.send(Pdus.of(PDU.S2C_MEETING_MEMBER_LIST, blocks));
	}

	// C2S_MeetingMemberSearch: [meeting, account]: an attendee for check-in
	static void memberSearch(Conn _conn, PDU _pdu) {
		Meeting m = MeetingStore.meeting(Pdus.l(_pdu, 0));
		Member mm = m == null ? null : m.member(Pdus.l(_pdu, 1));
		if (mm == null || mm.numBought == 0 || !m.canCheckIn(_conn.accountId())) {
			_conn.send(Pdus.of(PDU.S2C_MEETING_MEMBER_SEARCH, 0, Pdus.l(_pdu, 0)));
			return;
		}
		List<Object> blocks = new ArrayList<Object>(Arrays.asList(1, m.id));
		blocks.addAll(rosterEntry(mm));
		_conn.send(Pdus.of(PDU.S2C_MEETING_MEMBER_SEARCH, blocks));
	}

	// C2S_MeetingCheckIn: [account, meeting]
	static void checkIn(Conn _conn, PDU _pdu) {
		long who = Pdus.l(_pdu, 0);
		Meeting m = MeetingStore.meeting(Pdus.l(_pdu, 1));
		Member mm = m == null ? null : m.member(who);
		if (mm == null || mm.numBought == 0 || !m.canCheckIn(_conn.accountId())) {
			_conn.send(notify(29, 0));
			return;
		}
		if (mm.timeAttend != 0) {
			_conn.send(notify(28, 1, m.id, who));
			return;
		}
		mm.timeAttend = System.currentTimeMillis();
		Account a = Trade.account(who);
		_conn.send(notify(29, 1, m.id, who, a.avatarVersion, a.name, mm.numBought, mm.timeAttend));
	}

	// C2S_MeetingOperators: [meeting]: count, the meeting, then id, avatar version and name of each
	static void operators(Conn _conn, PDU _pdu) {
		Meeting m = MeetingStore.meeting(Pdus.l(_pdu, 0));
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(m == null ? 0 : m.operators.size());
		blocks.add(Pdus.l(_pdu, 0));
		if (m != null) {
			for (long op : m.operators) {
				Account a = Trade.account(op);
				blocks.addAll(Arrays.asList(op, a.avatarVersion, a.name));
			}
		}
		_conn.send(Pdus.of(PDU.S2C_MEETING_OPERATORS, blocks));
	}

	// C2S_MeetingMyReferrals: [meeting, offset, limit]: who referred me and whom I referred
	static void referrals(Conn _conn, PDU _pdu) {
		Meeting m = MeetingStore.meeting(Pdus.l(_pdu, 0));
		Trade.referrals(_conn, _pdu, PDU.S2C_MEETING_MY_REFERRALS, m == null ? new HashMap<Long, Member>() : m.members,
				_mm -> _mm.numBought, _mm -> _mm.numBought > 0);
	}

	// ---- board

	// C2S_MeetingCommentAdd: model.MeetingCommentModel.getAsPDUDataBlock: meeting, account, time,
	// text, picture count, pictures. A comment per picture; the first one carries the text.
	static void commentAdd(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		Meeting m = MeetingStore.meeting(Pdus.l(_pdu, 0));
		if (m == null) {
			_conn.send(notify(13, 0));
			return;
		}
		Member mm = member(m, me, 0);
		mm.active = true;
		long now = System.currentTimeMillis();
		int pictures = Pdus.i(_pdu, 4);
		List<Comment> added = new ArrayList<Comment>();
		for (int i = 0; i < Math.max(1, pictures); i++) {
			Comment c = new Comment();
			c.id = Store.INSTANCE.nextId("meetingComment");
			c.accountId = me;
			c.time = now + i;
			c.text = i == 0 ? Pdus.str(_pdu, 3) : "";
			byte[] image = i < pictures ? Pdus.bytes(_pdu, 5 + i) : new byte[0];
			if (image.length > 0) {
				c.imageId = Store.INSTANCE.putImage(IMAGE_COMMENT, image);
			}
			if (!c.text.isEmpty() || c.imageId != 0) {
				m.comments.add(c);
				added.add(c);
			}
		}
		_conn.send(notify(13, added.isEmpty() ? 0 : 1));
		for (Member other : m.members.values()) {
			if (other.active && other.accountId != me && !added.isEmpty()) {
				Hub.send(other.accountId, commentMsg(m, 1, added, other.accountId));
			}
		}
	}

	/** S2C_MeetingCommentMsg: type (0 sync, 1 new, 2 history), the meeting, then 12 blocks a comment. */
	private static PDU commentMsg(Meeting _m, int _type, List<Comment> _comments, long _viewer) {
		List<Object> blocks = new ArrayList<Object>(Arrays.asList(_type, _m.id, _m.hostId, _m.title, _comments.size()));
		for (Comment c : _comments) {
			Account a = Trade.account(c.accountId);
			Member mm = _m.member(c.accountId);
			blocks.addAll(Arrays.asList(a.name, a.avatarVersion, mm == null ? 0 : mm.id, mm != null && mm.silent ? 1 : 0,
					mm == null ? 0 : mm.numBought, c.id, c.accountId, c.time, c.text,
					c.imageId == 0 ? "" : Long.toString(c.imageId), SocialStore.INSTANCE.relation(_viewer, c.accountId),
					SocialStore.INSTANCE.relation(c.accountId, _viewer)));
		}
		return Pdus.of(PDU.S2C_MEETING_COMMENT_MSG, blocks);
	}

	// C2S_MeetingCommentSync: [1 history before the time / 2 newer than the time, meeting, time]
	static void commentSync(Conn _conn, PDU _pdu) {
		int type = Pdus.i(_pdu, 0);
		Meeting m = MeetingStore.meeting(Pdus.l(_pdu, 1));
		if (m == null) {
			_conn.send(notify(7, 1, Pdus.l(_pdu, 1)));
			return;
		}
		List<Comment> found = Trade.sync(m.comments, type, Pdus.l(_pdu, 2), _c -> true);
		_conn.send(commentMsg(m, type == 1 ? 2 : 0, found, _conn.accountId()));
	}

	// ---- registration and tickets

	/**
	 * Checks a registration from [quantity before, quantity after]: a failure notify, or null when
	 * the places are there: 27 closed, 25 the quantity before is not the member's, 26 sold out, 22
	 * not enough places.
	 */
	private static PDU check(Meeting _m, Member _mm, int _before, int _after) {
		int status = _m.status();
		if (status != MeetingStore.STATUS_OPEN && status != MeetingStore.STATUS_INSESSION
				|| _m.timeClose > 0 && System.currentTimeMillis() > _m.timeClose) {
			return notify(27, 1, _m.id, status);
		}
		if (_before != _mm.numBought) {
			return notify(25, 1, _mm.id, _mm.numBought);
		}
		int taken = _m.participantedCount();
		if (_m.maxParticipants > 0 && taken + _after - _before > _m.maxParticipants) {
			return taken >= _m.maxParticipants ? notify(26, 1, _m.id, taken) : notify(22, 1, _m.id, taken);
		}
		return null;
	}

	/** The registration form of [name, phone, e-mail, company, title, extra 1, extra 2] from block _from. */
	private static String[] form(PDU _pdu, int _from) {
		String[] f = new String[7];
		for (int i = 0; i < 7; i++) {
			f[i] = Pdus.str(_pdu, _from + i);
		}
		return f;
	}

	/** Keeps a registration form with the member. */
	private static void form(Member _mm, String[] _form) {
		_mm.fmName = _form[0];
		_mm.fmPhone = _form[1];
		_mm.fmEmail = _form[2];
		_mm.fmCompany = _form[3];
		_mm.fmTitle = _form[4];
		_mm.fmCV1 = _form[5];
		_mm.fmCV2 = _form[6];
	}

	/** Takes the tickets and answers 5513 or 5514 as MeetingCtrl.updateData reads it. */
	private static PDU register(Meeting _m, Member _mm, int _before, int _after, int _paid, int _code) {
		_mm.numBought = Math.max(0, _after);
		_mm.paid += _paid;
		_mm.active = true;
		_mm.timePurchase = System.currentTimeMillis();
		Trade.bonus(_mm, _after - _before, 1, _m.id, _m.title, _m.bonus, _m.timeEnd);
		return Pdus.of(_code, 1, _m.id, _m.status(), _m.participantedCount(), _mm.id, _mm.numBought);
	}

	/**
	 * The member registering for the meeting of block _at (the referrer after it), quantity before
	 * and after at block _before on; null after telling the client why not.
	 */
	private static Member registrant(Conn _conn, PDU _pdu, int _at, int _before) {
		Meeting m = MeetingStore.meeting(Pdus.l(_pdu, _at));
		if (m == null) {
			_conn.send(notify(7, 1, Pdus.l(_pdu, _at)));
			return null;
		}
		Member mm = member(m, _conn.accountId(), Pdus.l(_pdu, _at + 1));
		PDU failed = check(m, mm, Pdus.i(_pdu, _before), Pdus.i(_pdu, _before + 1));
		if (failed != null) {
			_conn.send(failed);
			return null;
		}
		return mm;
	}

	/**
	 * C2S_MeetingRegistFree: [meeting, referrer, before, after, time, receipt, form (7)];
	 * C2S_MeetingPurchase (_pay): [meeting, referrer, before, after, message, time, amount, receipt,
	 * form (7)]: the balance pays for the tickets added (24 when it is short); fewer tickets are
	 * refunded.
	 */
	static void registration(Conn _conn, PDU _pdu, boolean _pay) {
		Member mm = registrant(_conn, _pdu, 0, 2);
		if (mm == null) {
			return;
		}
		Meeting m = MeetingStore.meeting(mm.meetingId);
		int before = Pdus.i(_pdu, 2);
		int after = Pdus.i(_pdu, 3);
		int paid = 0;
		if (_pay && after > before) {
			Account a = _conn.account();
			paid = Trade.cost(m.price, m.bonus, mm.level, after - before);
			if (!Trade.charge(a, paid, m.title)) {
				_conn.send(notify(24, 1, a.cash));
				return;
			}
		} else if (_pay && after < before && mm.paid > 0) {
			int back = Math.min(mm.paid, mm.paid * (before - after) / Math.max(1, before));
			Trade.refund(mm.accountId, back, m.title);
			paid = -back;
		}
		form(mm, form(_pdu, _pay ? 8 : 6));
		mm.receipt = Pdus.str(_pdu, _pay ? 7 : 5);
		_conn.send(register(m, mm, before, after, paid, _pay ? PDU.S2C_MEETING_PURCHASE : PDU.S2C_MEETING_REGIST_FREE));
	}

	/**
	 * C2S_MeetingGetPayKey (web pay, 60), C2S_MeetingWXPrePayId (50), C2S_MeetingAliPayOrderInfo
	 * (70): [amount, before, after, meeting, referrer, message, form (7)]: an order for the pay
	 * provider; the tickets are taken when it reports the order paid.
	 */
	static void providerOrder(Conn _conn, PDU _pdu, int _txnType) {
		long me = _conn.accountId();
		Member mm = registrant(_conn, _pdu, 3, 1);
		if (mm == null) {
			return;
		}
		Meeting m = MeetingStore.meeting(mm.meetingId);
		final int before = Pdus.i(_pdu, 1);
		final int after = Pdus.i(_pdu, 2);
		final int amount = Trade.cost(m.price, m.bonus, mm.level, Math.max(0, after - before));
		final String[] form = form(_pdu, 6);
		Store.PayOrder o = Trade.order(me, amount, "meeting", () -> {
			Meeting pm = MeetingStore.meeting(m.id);
			if (pm == null) {
				return;
			}
			Trade.providerPaid(me, _txnType, amount, pm.title);
			Member pmm = member(pm, me, 0);
			form(pmm, form);
			Hub.send(me, register(pm, pmm, pmm.numBought, pmm.numBought + after - before, amount, PDU.S2C_MEETING_PURCHASE));
		});
		Trade.payAnswer(_conn, o, _txnType, m.title, PDU.S2C_MEETING_WX_PREPAY_ID, PDU.S2C_MEETING_ALIPAY_ORDER_INFO,
				PDU.S2C_MEETING_PAY_KEY);
	}

	// C2S_MeetingCancelRegist: [meeting]: the tickets go, what the balance paid comes back
	static void cancelRegist(Conn _conn, PDU _pdu) {
		Meeting m = MeetingStore.meeting(Pdus.l(_pdu, 0));
		Member mm = m == null ? null : m.member(_conn.accountId());
		if (mm == null || mm.numBought == 0) {
			_conn.send(notify(19, 0));
			return;
		}
		Trade.refund(mm.accountId, mm.paid, m.title);
		mm.paid = 0;
		mm.numBought = 0;
		mm.timeAttend = 0;
		_conn.send(notify(19, 1, mm.id, m.id, m.participantedCount()));
	}
}
