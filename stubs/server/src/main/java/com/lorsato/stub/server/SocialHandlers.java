package com.lorsato.stub.server;

import com.lorsato.w.pdu.PDU;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.LongFunction;

/**
 * Stand-in backend: the social side. Registers the post (PostHandlers) and contacts
 * (ContactHandlers) PDUs, and answers here the home dashboard (C2S_HomeAction 1600), sharing
 * (C2S_ShareAction 1004) and feedback to support (C2S_CommSync 1400, C2S_CommAction 1401,
 * C2S_CommMsg 1402). Support itself is not there: the stand-in answers each feedback message
 * with its own plain reply, which says so.
 */
public class SocialHandlers {

	/** push message types of support replies and system notices (notification.PushMsg) */
	private static final int PUSH_COMM_REPLY = 3;
	private static final int PUSH_COMM_SYSTEM = 4;
	/** entries per home section */
	private static final int HOME_SIZE = 10;
	static final String STAND_IN_REPLY = "[Stand-in server] Your message was received. This is the stand-in server's"
			+ " automatic answer; no support staff read it.";

	/*
	 * What the meeting and deal parts set when they hold meetings and products (until then the
	 * lists are empty and embedded ones unknown). Entries are lists of blocks in the record order
	 * the S2C class reads, in the order to show.
	 */
	/** home meetings of a city: S2C_HomeMeetingData's 8 blocks each */
	public static BiFunction<Account, String, List<List<Object>>> homeMeetings = (_viewer, _city) -> Collections.emptyList();
	/** home products: S2C_HomeProductData's 6 blocks each */
	public static Function<Account, List<List<Object>>> homeProducts = _viewer -> Collections.emptyList();
	/** the meetings an account hosted: S2C_HostHistory's 14 blocks each, newest first */
	public static LongFunction<List<List<Object>>> hostedMeetings = _accountId -> Collections.emptyList();
	/** the deals an account captained: S2C_CaptainHistory's 19 blocks each, newest first */
	public static LongFunction<List<List<Object>>> captainedDeals = _accountId -> Collections.emptyList();
	/**
	 * A meeting or product embedded in a post (C2S_PostSearchEmbedDetails): the blocks of
	 * S2C_PostSearchEmbedDetails after its type (meeting: id, title, title image version, start
	 * time, address; product: id, title, title image version, first content); an empty list when
	 * it is in review or was rejected; null when there is none.
	 */
	public static LongFunction<List<Object>> meetingEmbed = _id -> null;
	public static LongFunction<List<Object>> productEmbed = _id -> null;

	static void register(Dispatcher _d) {
		PostHandlers.register(_d);
		ContactHandlers.register(_d);
		_d.on(PDU.C2S_HOME_ACTION, SocialHandlers::home);
		_d.on(PDU.C2S_SHARE_ACTION, SocialHandlers::share);
		_d.on(PDU.C2S_COMM_SYNC, SocialHandlers::commSync);
		_d.on(PDU.C2S_COMM_ACTION, SocialHandlers::commAction);
		_d.on(PDU.C2S_COMM_MSG, SocialHandlers::commMsg);
	}

	private static SocialStore ss() {
		return SocialStore.INSTANCE;
	}

	/**
	 * A system notice (S2C_CommSystemMsg 8002: type, time, contents) for an account, as
	 * pdu/ctrl/CommCtrl.s2c_commSystemMsg reads its types (1/2 product reviewed, ... ): sent at
	 * once when the account is connected, else kept for its next C2S_CommSync; a push message
	 * tells the app in the background. For the other parts' review results and notices.
	 */
	public static void systemMsg(long _accountId, int _type, Object... _contents) {
		SocialStore.Notice n = new SocialStore.Notice();
		n.type = _type;
		n.time = System.currentTimeMillis();
		Collections.addAll(n.contents, _contents);
		if (Hub.isOnline(_accountId)) {
			Hub.notify(_accountId, noticePdu(n), PUSH_COMM_SYSTEM, "Notice", "", "");
		} else {
			SocialStore.listOf(ss().notices, _accountId).add(n);
			Hub.push(_accountId, PUSH_COMM_SYSTEM, "Notice", "", "");
		}
	}

	private static PDU noticePdu(SocialStore.Notice _n) {
		List<Object> blocks = new ArrayList<Object>();
		Collections.addAll(blocks, _n.type, _n.time);
		blocks.addAll(_n.contents);
		return Pdus.of(PDU.S2C_COMM_SYSTEM_MSG, blocks);
	}

	// ---- home

	private static PDU section(int _type, int _total, List<List<Object>> _entries) {
		List<Object> blocks = new ArrayList<Object>();
		Collections.addAll(blocks, _total, _entries.size());
		for (List<Object> e : _entries) {
			blocks.addAll(e);
		}
		return Pdus.of(_type, blocks);
	}

	private static <T> List<T> first(List<T> _all, int _n) {
		return new ArrayList<T>(_all.subList(0, Math.min(_n, _all.size())));
	}

	// C2S_HomeAction: [1 meetings, city] [2 posts] [3 publishers] [4 public groups] [5 products] [6 college groups]
	static void home(Conn _conn, PDU _pdu) {
		Account me = _conn.account();
		switch (Pdus.i(_pdu, 0)) {
		case 1: {
			List<List<Object>> all = homeMeetings.apply(me, Pdus.str(_pdu, 1));
			_conn.send(section(PDU.S2C_HOME_MEETING_DATA, all.size(), first(all, HOME_SIZE)));
			break;
		}
		case 2: {
			List<SocialStore.Post> posts = new ArrayList<SocialStore.Post>();
			for (SocialStore.Post p : ss().posts.values()) {
				if (p.parentId == 0) {
					posts.add(0, p);
				}
			}
			List<List<Object>> entries = new ArrayList<List<Object>>();
			for (SocialStore.Post p : first(posts, HOME_SIZE)) {
				List<Object> e = new ArrayList<Object>();
				String title = PostHandlers.text(p).isEmpty()
						? PostHandlers.obj(PostHandlers.json(p)).optString("shareTitle", "") : PostHandlers.text(p);
				Collections.addAll(e, p.id, title, PostHandlers.imageIds(p), p.time, PostHandlers.commentCount(p),
						PostHandlers.bonus(p) ? 1 : 0);
				entries.add(e);
			}
			_conn.send(section(PDU.S2C_HOME_POST_DATA, posts.size(), entries));
			break;
		}
		case 3: {
			List<Account> all = ContactHandlers.publishers();
			List<List<Object>> entries = new ArrayList<List<Object>>();
			for (Account a : first(all, HOME_SIZE)) {
				entries.add(ContactHandlers.publisherEntry(me.id, a));
			}
			_conn.send(section(PDU.S2C_HOME_PUBLISHER_DATA, all.size(), entries));
			break;
		}
		case 4:
		case 6: {
			boolean college = Pdus.i(_pdu, 0) == 6;
			List<ChatStore.Group> all = new ArrayList<ChatStore.Group>();
			for (ChatStore.Group g : ChatStore.INSTANCE.groups.values()) {
				ChatStore.Category c = ChatStore.category(g.categoryId);
				boolean inCollege = c != null && c.level1 == ChatStore.COLLEGE_LEVEL1;
				if (g.isPublic && !g.closed && inCollege == college) {
					all.add(g);
				}
			}
			all.sort(Comparator.comparingInt((ChatStore.Group _g) -> _g.points)
					.thenComparingInt(_g -> _g.members.size()).reversed());
			List<List<Object>> entries = new ArrayList<List<Object>>();
			for (ChatStore.Group g : first(all, HOME_SIZE)) {
				entries.add(groupEntry(me.id, g));
			}
			_conn.send(section(college ? PDU.S2C_HOME_PUBLISH_COLLEGE_GROUP_DATA : PDU.S2C_HOME_PUBLISH_GROUP_DATA,
					all.size(), entries));
			break;
		}
		case 5: {
			List<List<Object>> all = homeProducts.apply(me);
			_conn.send(section(PDU.S2C_HOME_PRODUCT_DATA, all.size(), first(all, HOME_SIZE)));
			break;
		}
		default:
			System.out.println("[home] type " + Pdus.i(_pdu, 0) + " not answered");
			break;
		}
	}

	/** The 10 blocks of a public group in S2C_HomePublicGroupData, with the first members as model.ChatGroupInfoModel reads them. */
	private static List<Object> groupEntry(long _viewer, ChatStore.Group _g) {
		JSONArray members = new JSONArray();
		for (ChatStore.Member m : _g.members.values()) {
			if (members.length() >= 9) {
				break;
			}
			Account a = PostHandlers.acc(m.accountId);
			members.put(new JSONObject().put("accountId", m.accountId).put("time", m.time).put("nickname", m.nickname)
					.put("avatarVersion", a.avatarVersion).put("sex", a.sex).put("signature", a.signature)
					.put("owner", m.owner).put("silent", m.silent).put("blocked", m.blocked)
					.put("certified", a.certified == 1).put("relationType", ss().relation(_viewer, m.accountId))
					.put("oppositeRelationType", ss().relation(m.accountId, _viewer)));
		}
		ChatStore.Member leader = _g.leader();
		List<Object> r = new ArrayList<Object>();
		Collections.addAll(r, _g.id, _g.title, _g.avatarVersion, _g.points, _g.description,
				_g.members.containsKey(_viewer) ? 1 : 0, members.toString(), _g.official ? 1 : 0, _g.members.size(),
				leader == null ? 0 : leader.accountId);
		return r;
	}

	// ---- share

	// C2S_ShareAction: [0 product / 1 post / 2 meeting, id, 0 in the app / 1 to another app]: points as S2CCtrl counts them
	static void share(Conn _conn, PDU _pdu) {
		Account a = _conn.account();
		int direction = Pdus.i(_pdu, 2) == 1 ? 1 : 0;
		a.points += direction == 1 ? 2 : 1;
		_conn.send(Pdus.of(PDU.S2C_SYSTEM_NOTIFICATION, 2, direction));
	}

	// ---- feedback

	private static PDU repliesPdu(List<SocialStore.Reply> _replies) {
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(_replies.size());
		for (SocialStore.Reply r : _replies) {
			Collections.addAll(blocks, r.id, r.time, r.text);
		}
		return Pdus.of(PDU.S2C_COMM_REPLY_MSG, blocks);
	}

	// C2S_CommMsg: [local id, time, text, image as Base64] -> 8001, then the stand-in's reply (8000)
	static void commMsg(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		SocialStore.Ticket t = new SocialStore.Ticket();
		t.id = Store.INSTANCE.nextId("ticket");
		t.localId = Pdus.l(_pdu, 0);
		t.time = System.currentTimeMillis();
		t.text = Pdus.str(_pdu, 2);
		try {
			t.image = Base64.getMimeDecoder().decode(Pdus.str(_pdu, 3));
		} catch (IllegalArgumentException e) {
			t.image = new byte[0];
		}
		SocialStore.listOf(ss().tickets, me).add(t);
		_conn.send(Pdus.of(PDU.S2C_COMM_NOTIFY, 1, 1, Pdus.str(_pdu, 0)));

		SocialStore.Reply r = new SocialStore.Reply();
		r.id = Store.INSTANCE.nextId("commReply");
		r.time = System.currentTimeMillis();
		r.text = STAND_IN_REPLY;
		SocialStore.listOf(ss().replies, me).add(r);
		Hub.notify(me, repliesPdu(Collections.singletonList(r)), PUSH_COMM_REPLY, "Support", r.text, "");
	}

	// C2S_CommSync: the replies not yet acknowledged and the notices not yet delivered
	static void commSync(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		List<SocialStore.Reply> replies = SocialStore.listOf(ss().replies, me);
		if (!replies.isEmpty()) {
			_conn.send(repliesPdu(replies));
		}
		List<SocialStore.Notice> notices = SocialStore.listOf(ss().notices, me);
		for (SocialStore.Notice n : notices) {
			_conn.send(noticePdu(n));
		}
		notices.clear();
	}

	// C2S_CommAction: [1, reply id]: the app stored the reply
	static void commAction(Conn _conn, PDU _pdu) {
		if (Pdus.i(_pdu, 0) == 1) {
			long id = Pdus.l(_pdu, 1);
			SocialStore.listOf(ss().replies, _conn.accountId()).removeIf(_r -> _r.id == id);
		}
	}
}
