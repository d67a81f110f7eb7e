/*
 * Answers the group and private chat PDUs of a connection by reading and changing the shared
 * ChatStore and Store singletons, and reaches other accounts through Hub. A new message takes its
 * id from Store.nextId before its content is checked, so an id is used up even when the content is
 * rejected. keepContent moves any media into the Store, and the sender gets its confirmation
 * before the message is posted to the others. Messages for accounts that are offline are queued in
 * ChatStore.undelivered until deliverKept runs on connect. Leader-only actions check Member.owner,
 * and blocked members can't post and are skipped when group messages go out.
 */
package com.lorsato.stub.server;

import com.lorsato.stub.server.ChatStore.Group;
import com.lorsato.stub.server.ChatStore.Member;
import com.lorsato.stub.server.ChatStore.Msg;
import com.lorsato.w.pdu.PDU;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in backend: the chat PDUs (groups, group and private messages, group settings and
 * members, categories, popular and official lists), answered as pdu/ctrl/ChatCtrl reads them.
 * Lucky money, product and meeting links and the comment lists are in LuckyMoneyHandlers and
 * ChatLinkHandlers, registered from here.
 */
public class ChatHandlers {

	/** image and audio types of chat media (utils.Common paths, as HandleGroupMsg and HandlePrivateMsg build them) */
	static final int IMAGE_GROUP = 1, IMAGE_PRIVATE = 10, IMAGE_GROUP_LINK = 16, IMAGE_PRIVATE_LINK = 15;
	static final int IMAGE_GROUP_GIF = 22, IMAGE_PRIVATE_GIF = 23, IMAGE_GROUP_AVATAR = 7;
	static final int AUDIO_GROUP = 1, AUDIO_PRIVATE = 3;
	/** push message types (notification.PushMsg) */
	static final int PUSH_CHAT_MSG = 1, PUSH_CHAT_PRIVATE_MSG = 6;
	/** members a group takes at most (ChatNotify 35 beyond) */
	static final int MAX_MEMBERS = 500;
	/** messages per history page (S2C_ChatMsgList flags a first page of more than 15) */
	static final int PAGE = 15;

	static void register(Dispatcher _d) {
		_d.on(PDU.C2S_CHAT_MSG, ChatHandlers::chatMsg);
		_d.on(PDU.C2S_CHAT_CREATE_GROUP, ChatHandlers::createGroup);
		_d.on(PDU.C2S_CHAT_SYNC_GROUP_LIST, ChatHandlers::syncGroupList);
		_d.on(PDU.C2S_CHAT_ACTION, ChatHandlers::chatAction);
		_d.on(PDU.C2S_CHAT_SYNC_MSG_LIST, ChatHandlers::syncMsgList);
		_d.on(PDU.C2S_CHAT_OFFICIAL_GROUP_LIST, ChatHandlers::officialList);
		_d.on(PDU.C2S_CHAT_CHECK_NEW_MSGS, ChatHandlers::checkNewMsgs);
		_d.on(PDU.C2S_CHAT_POPULAR_GROUP_LIST, ChatHandlers::popularList);
		_d.on(PDU.C2S_CHAT_GROUP_COMPLAIN, ChatHandlers::complain);
		_d.on(PDU.C2S_CHAT_GROUP_CATEGORY, ChatHandlers::categories);
		_d.on(PDU.C2S_CHAT_GROUP_SET_LOCATION_CATEGROY, ChatHandlers::setLocationOrCategory);
		_d.on(PDU.C2S_CHAT_PRIVATE_MSG, ChatHandlers::privateMsg);
		_d.on(PDU.C2S_CHAT_PRIVATE_SYNC_MSG_LIST, ChatHandlers::privateSyncMsgList);
		_d.on(PDU.C2S_CHAT_PRIVATE_ACTION, ChatHandlers::privateAction);
		_d.on(PDU.C2S_PRIVATE_CHAT_CHECK_NEW_MSGS, ChatHandlers::privateCheckNewMsgs);
		LuckyMoneyHandlers.register(_d);
		ChatLinkHandlers.register(_d);
	}

	// ---------------------------------------------------------------- building blocks

	static ChatStore chat() {
		return ChatStore.INSTANCE;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String accountName(long _id) {
		Account a = Store.INSTANCE.account(_id);
		return a == null ? "" : a.name;
	}

	/** A member's name in the group: its nickname there, else the account name. */
	static String nickname(Group _g, long _accountId) {
		Member m = _g.members.get(_accountId);
		return m != null && !m.nickname.isEmpty() ? m.nickname : accountName(_accountId);
	}

	/** S2C_ChatNotify (5202): a type and its data. */
	static PDU notify(int _type, Object... _data) {
		return typed(PDU.S2C_CHAT_NOTIFY, _type, _data);
	}

	/** S2C_ChatAction (5203), to the other members. */
	static PDU action(int _type, Object... _data) {
		return typed(PDU.S2C_CHAT_ACTION, _type, _data);
	}

	static PDU typed(int _code, int _type, Object... _data) {
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(_type);
		blocks.addAll(Arrays.asList(_data));
		return Pdus.of(_code, blocks);
	}

	/** Sends a PDU to the members of a group that are not blocked, except one account (0: none). */
	static void toMembers(Group _g, long _except, PDU _pdu) {
		for (Member m : _g.members.values()) {
			if (m.accountId != _except && !m.blocked) {
				Hub.send(m.accountId, _pdu);
			}
		}
	}

	/**
	 * The member JSON of ChatGroupInfoModel.jsonStrToObj, as the viewer sees them: relationType is
	 * the viewer's relation to the member (5: on the viewer's block list), oppositeRelationType
	 * the member's to the viewer.
	 */
	static String memberJson(Collection<Member> _members, long _viewerId) {
		Account viewer = Store.INSTANCE.account(_viewerId);
		JSONArray arr = new JSONArray();
		for (Member m : _members) {
			Account a = Store.INSTANCE.account(m.accountId);
			JSONObject o = new JSONObject();
			o.put("accountId", m.accountId);
			o.put("time", m.time);
			o.put("nickname", !m.nickname.isEmpty() ? m.nickname : a == null ? "" : a.name);
			o.put("avatarVersion", a == null ? 0 : a.avatarVersion);
			o.put("sex", a == null ? 0 : a.sex);
			o.put("signature", a == null ? "" : a.signature);
			o.put("owner", m.owner);
			o.put("silent", m.silent);
			o.put("blocked", m.blocked);
			o.put("certified", a != null && a.certified == 1);
			o.put("relationType", viewer != null && viewer.blocked.contains(m.accountId) ? 5 : 0);
			o.put("oppositeRelationType", a != null && a.blocked.contains(_viewerId) ? 5 : 0);
			arr.put(o);
		}
		return arr.toString();
	}

	/** One group of S2C_ChatGroupList (5201), 13 blocks. */
	static List<Object> groupRecord(Group _g, long _viewerId) {
		return new ArrayList<Object>(Arrays.asList(_g.id, flag(_g.official), flag(_g.isPublic), _g.avatarVersion,
				_g.title, _g.description, _g.points, flag(_g.closed), _g.categoryId, _g.country, _g.state, _g.city,
				memberJson(_g.members.values(), _viewerId)));
	}

	/** S2C_ChatGroupList: type 1 all groups, 2 these groups updated, 3 no groups. */
	static PDU groupList(int _type, Collection<Group> _groups, long _viewerId) {
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(_type);
		blocks.add(_groups.size());
		for (Group g : _groups) {
			blocks.addAll(groupRecord(g, _viewerId));
		}
		return Pdus.of(PDU.S2C_CHAT_GROUP_LSIT, blocks);
	}

	/**
	 * One group of the popular, college and official lists (5209, 5215, 5210), 10 blocks: the
	 * member JSON holds the first nine members.
	 */
	static List<Object> groupCard(Group _g, long _viewerId) {
		List<Member> front = new ArrayList<Member>(_g.members.values());
		if (front.size() > 9) {
			front = front.subList(0, 9);
		}
		Member leader = _g.leader();
		return new ArrayList<Object>(Arrays.asList(_g.id, _g.title, _g.avatarVersion, _g.points, _g.description,
				flag(_g.members.containsKey(_viewerId)), memberJson(front, _viewerId), flag(_g.official),
				_g.members.size(), leader == null ? 0 : leader.accountId));
	}

	static int flag(boolean _b) {
		return _b ? 1 : 0;
	}

	static Member newMember(long _accountId, boolean _owner, long _time) {
		Member m = new Member();
		m.accountId = _accountId;
		m.nickname = accountName(_accountId);
		m.owner = _owner;
		m.time = _time;
		return m;
	}

	/** A short text of a message for push notifications. */
	static String summary(int _type, String _content, boolean _group) {
		switch (_type) {
		case 1:
			if (_group) {
				try {
					return new JSONObject(_content).optString("chat_txt_msg_content", "");
				} catch (JSONException e) {
					return _content;
				}
			}
			return _content;
		case 2:
			return "[image]";
		case 3:
			return "[voice]";
		case 8:
			return "[link]";
		case 9:
			return "[lucky money]";
		case 10:
			return "[animation]";
		default:
			return "[shared]";
		}
	}

	/**
	 * The content of a new message as it is kept and sent on: media go to the Store under the
	 * message id (images and GIFs at the image types, voice at the audio type of the chat kind),
	 * and the content keeps what the readers parse ("height,width", the duration, the link JSON
	 * without its picture). null when the content does not hold what its type needs.
	 */
	static String keepContent(Msg _m, byte[] _raw, boolean _group) {
		Store store = Store.INSTANCE;
		switch (_m.type) {
		case 2: // [length][height,width][jpeg]
		case 3: { // [length][duration][audio]
			if (_raw.length < 2 || (_raw[0] & 0xFF) + 1 > _raw.length) {
				return null;
			}
			int headerLength = _raw[0] & 0xFF;
			String header = new String(_raw, 1, headerLength, StandardCharsets.UTF_8);
			byte[] body = Arrays.copyOfRange(_raw, 1 + headerLength, _raw.length);
			if (_m.type == 2) {
				store.putImage(_group ? IMAGE_GROUP : IMAGE_PRIVATE, _m.id, body);
			} else {
				store.audios.put((_group ? AUDIO_GROUP : AUDIO_PRIVATE) + "_" + _m.id, body);
			}
			return header;
		}
		case 10:
			if (_raw.length == 0) {
				return null;
			}
			store.putImage(_group ? IMAGE_GROUP_GIF : IMAGE_PRIVATE_GIF, _m.id, _raw);
			return "";
		case 8: {
			String text = new String(_raw, StandardCharsets.UTF_8);
			try {
				JSONObject link = new JSONObject(text);
				if (link.has("chat_parse_link_img")) {
					byte[] img = Base64.getMimeDecoder().decode(link.getString("chat_parse_link_img"));
					store.putImage(_group ? IMAGE_GROUP_LINK : IMAGE_PRIVATE_LINK, _m.id, img);
					link.remove("chat_parse_link_img");
				}
				return link.toString();
			} catch (JSONException | IllegalArgumentException e) {
				return text;
			}
		}
		default:
			return new String(_raw, StandardCharsets.UTF_8);
		}
	}

	/** The 7 blocks of S2C_ChatMsg (5200) and of each S2C_ChatMsgList entry. */
	static List<Object> msgBlocks(Msg _m) {
		return new ArrayList<Object>(Arrays.asList(_m.id, _m.accountId, _m.groupId, _m.nickname, _m.time, _m.type, _m.content));
	}

	/** Keeps a new group message and hands it to the other members (push when away, unless muted). */
	static Msg postGroupMsg(Group _g, long _senderId, int _type, String _content, long _time, long _id) {
		Msg m = new Msg();
		m.id = _id;
		m.accountId = _senderId;
		m.groupId = _g.id;
		m.nickname = nickname(_g, _senderId);
		m.time = _time;
		m.type = _type;
		m.content = _content;
		chat().msgs.put(m.id, m);
		PDU pdu = msgPdu(m);
		String title = _g.title.isEmpty() ? m.nickname : _g.title;
		for (Member member : _g.members.values()) {
			if (member.accountId == _senderId || member.blocked) {
				continue;
			}
			keepFor(member.accountId, m);
			if (member.silent) {
				Hub.send(member.accountId, pdu);
			} else {
				Hub.notify(member.accountId, pdu, PUSH_CHAT_MSG, title, m.nickname + ": " + summary(_type, _content, true),
						Long.toString(_g.id));
			}
		}
		return m;
	}

	/** Keeps a new private message and hands it to the peer (push when away). */
	static Msg postPrivateMsg(long _from, long _to, int _type, String _content, long _time, long _id) {
		Msg m = new Msg();
		m.id = _id;
		m.accountId = _from;
		m.toAccountId = _to;
		m.nickname = accountName(_from);
		m.time = _time;
		m.type = _type;
		m.content = _content;
		chat().privateMsgs.put(m.id, m);
		keepFor(_to, m);
		Hub.notify(_to, msgPdu(m), PUSH_CHAT_PRIVATE_MSG, m.nickname, summary(_type, _content, false), Long.toString(_from));
		return m;
	}

	/** S2C_ChatMsg (5200) of a group message, S2C_ChatPrivateMsg (9000) of a private one. */
	static PDU msgPdu(Msg _m) {
		return _m.groupId != 0 ? Pdus.of(PDU.S2B_CHAT_MSG, msgBlocks(_m))
				: Pdus.of(PDU.S2C_CHAT_PRIVATE_MSG, _m.id, _m.accountId, _m.toAccountId, _m.nickname, _m.time, _m.type, _m.content);
	}

	/** Keeps a message for a reader that is not connected, to hand over when it connects. */
	static void keepFor(long _accountId, Msg _m) {
		if (!Hub.isOnline(_accountId)) {
			chat().undelivered.computeIfAbsent(_accountId, _id -> new ArrayList<Msg>()).add(_m);
		}
	}

	/** A connecting account gets the messages kept for it, in order, but none retracted or removed since. */
	static void deliverKept(Conn _conn) {
		List<Msg> kept = chat().undelivered.remove(_conn.accountId());
		if (kept == null) {
			return;
		}
		for (Msg m : kept) {
			if (chat().msgs.get(m.id) == m || chat().privateMsgs.get(m.id) == m) {
				_conn.send(msgPdu(m));
			}
		}
	}

	// ---------------------------------------------------------------- groups

	// C2S_ChatCreateGroup: [client group id, category, country, state, city, member ids...]
	static void createGroup(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		String clientGroupId = Pdus.str(_pdu, 0);
		long time = now();
		Group g = new Group();
		g.time = time;
		g.categoryId = Pdus.i(_pdu, 1);
		g.country = Pdus.str(_pdu, 2);
		g.state = Pdus.str(_pdu, 3);
		g.city = Pdus.str(_pdu, 4);
		g.members.put(me, newMember(me, true, time));
		for (int i = 5; i < Pdus.count(_pdu) && g.members.size() < MAX_MEMBERS; i++) {
			long id = Pdus.l(_pdu, i);
			if (Store.INSTANCE.account(id) != null && !g.members.containsKey(id)) {
				g.members.put(id, newMember(id, false, time));
			}
		}
		if (g.members.size() < 2) {
			_conn.send(notify(1, 0, clientGroupId));
			return;
		}
		g.id = Store.INSTANCE.nextId("chatgroup");
		chat().groups.put(g.id, g);
		List<Object> data = new ArrayList<Object>(Arrays.asList(1, clientGroupId, g.id, me, nickname(g, me), time));
		data.addAll(groupRecord(g, me));
		_conn.send(notify(1, data.toArray()));
		// the others get the group, then the notice that they were brought in
		List<Member> invited = new ArrayList<Member>(g.members.values());
		invited.remove(g.members.get(me));
		for (Member m : invited) {
			Hub.send(m.accountId, groupList(2, List.of(g), m.accountId));
			Hub.send(m.accountId, notify(20, g.id, me, nickname(g, me), time, memberJson(invited, m.accountId)));
		}
	}

	// C2S_ChatSyncGroupList: [group ids...]; none: all groups of the account
	static void syncGroupList(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		if (Pdus.count(_pdu) == 0) {
			List<Group> mine = chat().groupsOf(me);
			_conn.send(mine.isEmpty() ? groupList(3, mine, me) : groupList(1, mine, me));
			return;
		}
		List<Group> asked = new ArrayList<Group>();
		for (int i = 0; i < Pdus.count(_pdu); i++) {
			Group g = chat().group(Pdus.l(_pdu, i));
			if (g != null) {
				asked.add(g);
			}
		}
		_conn.send(groupList(2, asked, me));
	}

	// C2S_ChatAction: [type, group id (or shared group id), ...]
	static void chatAction(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		long gid = Pdus.l(_pdu, 1);
		Group g = chat().group(gid);
		long time = now();
		if (type == 6 || type == 7) {
			join(_conn, _pdu, type, g, time);
			return;
		}
		Member self = g == null ? null : g.members.get(me);
		if (self == null) {
			answerNotMember(_conn, type, gid, Pdus.l(_pdu, 2));
			return;
		}
		String value = Pdus.str(_pdu, 2);
		switch (type) {
		case 2: { // retract my message
			long msgId = Pdus.l(_pdu, 2);
			Msg m = chat().msgs.get(msgId);
			if (m == null || m.groupId != gid || m.accountId != me) {
				_conn.send(notify(13, 0, gid, msgId));
				break;
			}
			chat().msgs.remove(msgId);
			_conn.send(notify(13, 1, gid, msgId, time));
			toMembers(g, me, action(4, gid, msgId, me, nickname(g, me), time));
			break;
		}
		case 3: { // invite
			List<Member> added = new ArrayList<Member>();
			for (int i = 2; i < Pdus.count(_pdu); i++) {
				long id = Pdus.l(_pdu, i);
				if (Store.INSTANCE.account(id) == null || g.members.containsKey(id)) {
					continue;
				}
				if (g.members.size() >= MAX_MEMBERS) {
					_conn.send(notify(35, gid));
					break;
				}
				Member m = newMember(id, false, time);
				g.members.put(id, m);
				added.add(m);
			}
			if (added.isEmpty()) {
				break;
			}
			for (Member m : added) {
				Hub.send(m.accountId, groupList(2, List.of(g), m.accountId));
			}
			for (Member m : g.members.values()) {
				if (!m.blocked) {
					Hub.send(m.accountId, notify(20, gid, me, nickname(g, me), time, memberJson(added, m.accountId)));
				}
			}
			break;
		}
		case 4: // remove members (the leader)
		case 19: { // remove them and their messages
			if (!self.owner) {
				break;
			}
			List<Member> removed = new ArrayList<Member>();
			for (int i = 2; i < Pdus.count(_pdu); i++) {
				Member m = g.members.get(Pdus.l(_pdu, i));
				if (m != null && m != self && !removed.contains(m)) {
					removed.add(m);
				}
			}
			if (removed.isEmpty()) {
				break;
			}
			List<Object> expelled = new ArrayList<Object>();
			for (Member m : removed) {
				expelled.add(m.accountId);
				expelled.add(nickname(g, m.accountId));
			}
			List<Long> receivers = new ArrayList<Long>(g.members.keySet());
			for (Member m : removed) {
				if (type == 19) {
					PDU notice = notify(31, gid, me, m.accountId, nickname(g, me), nickname(g, m.accountId), time);
					for (long r : receivers) {
						Hub.send(r, notice);
					}
					dropMessagesOf(gid, m.accountId);
				}
			}
			if (type == 4) {
				List<Object> data = new ArrayList<Object>(Arrays.asList(gid, me, nickname(g, me), time));
				data.addAll(expelled);
				PDU notice = notify(21, data.toArray());
				for (long r : receivers) {
					Hub.send(r, notice);
				}
			}
			for (Member m : removed) {
				g.members.remove(m.accountId);
			}
			break;
		}
		case 5: { // leave
			String leaver = nickname(g, me);
			PDU notice = notify(22, 1, gid, me, leaver, time);
			for (long r : new ArrayList<Long>(g.members.keySet())) {
				Hub.send(r, notice);
			}
			g.members.remove(me);
			if (g.members.isEmpty()) {
				removeGroup(g);
			} else if (self.owner) {
				Member next = g.members.values().iterator().next();
				next.owner = true;
				toMembers(g, 0, action(9, gid, me, next.accountId, leaver, nickname(g, next.accountId), time));
			}
			break;
		}
		case 10: { // group name; names are unique
			for (Group other : chat().groups.values()) {
				if (other != g && !value.isEmpty() && value.equals(other.title)) {
					_conn.send(notify(7, 0, gid));
					return;
				}
			}
			g.title = value;
			_conn.send(notify(7, 1, gid, value));
			toMembers(g, me, action(1, gid, value));
			break;
		}
		case 11: { // avatar, Base64 with line breaks
			byte[] image = Store.decodeImage(value);
			if (image.length == 0) {
				_conn.send(notify(5, 0, gid));
				break;
			}
			Store.INSTANCE.putImage(IMAGE_GROUP_AVATAR, gid, image);
			g.avatarVersion++;
			_conn.send(notify(5, 1, gid, g.avatarVersion));
			toMembers(g, me, action(2, gid, g.avatarVersion));
			break;
		}
		case 13: // my nickname in the group
			self.nickname = value;
			_conn.send(notify(9, 1, gid, value));
			toMembers(g, me, action(3, gid, me, value));
			break;
		case 14: // public (the leader)
			if (!self.owner) {
				_conn.send(notify(23, 0, gid));
				break;
			}
			g.isPublic = "1".equals(value);
			_conn.send(notify(23, 1, gid, flag(g.isPublic)));
			toMembers(g, me, action(5, gid, flag(g.isPublic)));
			break;
		case 15: // description
			g.description = value;
			_conn.send(notify(25, 1, gid, value));
			toMembers(g, me, action(6, gid, value));
			break;
		case 16: // mute the group for me
			self.silent = "1".equals(value);
			_conn.send(notify(27, 1, gid, me, flag(self.silent)));
			break;
		case 17: { // block or unblock a member: [gid, account, 1/0] (the leader)
			Member m = g.members.get(Pdus.l(_pdu, 2));
			if (!self.owner || m == null || m == self) {
				_conn.send(notify(29, 0, gid));
				break;
			}
			m.blocked = "1".equals(Pdus.str(_pdu, 3));
			_conn.send(notify(29, 1, gid, m.accountId, flag(m.blocked), time));
			PDU notice = action(8, gid, me, m.accountId, flag(m.blocked), time);
			for (Member other : g.members.values()) {
				if (other != self && (!other.blocked || other == m)) {
					Hub.send(other.accountId, notice);
				}
			}
			break;
		}
		case 18: { // hand the lead over
			Member m = g.members.get(Pdus.l(_pdu, 2));
			if (!self.owner || m == null || m == self) {
				_conn.send(notify(30, 0, gid));
				break;
			}
			self.owner = false;
			m.owner = true;
			_conn.send(notify(30, 1, gid, m.accountId, time));
			toMembers(g, me, action(9, gid, me, m.accountId, nickname(g, me), nickname(g, m.accountId), time));
			break;
		}
		case 20: { // block members and delete their messages: [gid, ids...] (the leader)
			if (!self.owner) {
				break;
			}
			for (int i = 2; i < Pdus.count(_pdu); i++) {
				Member m = g.members.get(Pdus.l(_pdu, i));
				if (m == null || m == self || m.blocked) {
					continue;
				}
				m.blocked = true;
				dropMessagesOf(gid, m.accountId);
				PDU notice = action(10, gid, me, m.accountId, nickname(g, me), nickname(g, m.accountId), 1, time);
				for (Member other : g.members.values()) {
					if (!other.blocked || other == m) {
						Hub.send(other.accountId, notice);
					}
				}
			}
			break;
		}
		default:
			System.out.println("[chat] action " + type + " not answered");
			break;
		}
	}

	/** ChatNotify failure types of the actions, by action type (0: the app has none). */
	private static final int[] FAILURES = { 0, 0, 13, 0, 0, 22, 0, 0, 0, 0, 7, 5, 0, 9, 23, 25, 27, 29, 30 };

	/** The failure a non-member's action gets where the app has one. */
	private static void answerNotMember(Conn _conn, int _type, long _gid, long _third) {
		int failure = _type >= 0 && _type < FAILURES.length ? FAILURES[_type] : 0;
		if (_type == 2) {
			_conn.send(notify(failure, 0, _gid, _third));
		} else if (_type == 5) { // the app drops the group
			_conn.send(notify(failure, 0, _gid, _conn.accountId(), now()));
		} else if (failure != 0) {
			_conn.send(notify(failure, 0, _gid));
		}
	}

	/**
	 * Joining: 6 [gid] from a group list; 7 [shared gid, group or account the card was shown in,
	 * chat type] from a shared group card, which the app then opens (ChatNotify 26).
	 */
	private static void join(Conn _conn, PDU _pdu, int _type, Group _g, long _time) {
		long me = _conn.accountId();
		if (_g == null) {
			System.out.println("[chat] join of unknown group " + Pdus.str(_pdu, 1));
			return;
		}
		if (_g.members.containsKey(me)) {
			if (_type == 6) {
				_conn.send(notify(80, _g.id));
			}
		} else if (_g.members.size() >= MAX_MEMBERS) {
			_conn.send(notify(35, _g.id));
			return;
		} else {
			Member m = newMember(me, false, _time);
			_g.members.put(me, m);
			_conn.send(groupList(2, List.of(_g), me));
			for (Member other : _g.members.values()) {
				if (!other.blocked) {
					Hub.send(other.accountId, notify(24, _g.id, me, m.nickname, _time, memberJson(List.of(m), other.accountId)));
				}
			}
		}
		if (_type == 7) {
			_conn.send(notify(26, _g.id, Pdus.str(_pdu, 2), Pdus.str(_pdu, 3)));
		}
	}

	private static void dropMessagesOf(long _gid, long _accountId) {
		chat().msgs.values().removeIf(_m -> _m.groupId == _gid && _m.accountId == _accountId);
	}

	private static void removeGroup(Group _g) {
		chat().groups.remove(_g.id);
		chat().msgs.values().removeIf(_m -> _m.groupId == _g.id);
		chat().links.values().removeIf(_l -> _l.groupId == _g.id);
	}

	// C2S_ChatGroupComplain: [gid, reason, details, images...]
	static void complain(Conn _conn, PDU _pdu) {
		long gid = Pdus.l(_pdu, 0);
		if (chat().group(gid) == null) {
			_conn.send(notify(70, 0, gid));
			return;
		}
		ChatStore.Complaint c = new ChatStore.Complaint();
		c.groupId = gid;
		c.accountId = _conn.accountId();
		c.type = Pdus.str(_pdu, 1);
		c.description = Pdus.str(_pdu, 2);
		c.images = Math.max(0, Pdus.count(_pdu) - 3);
		c.time = now();
		chat().complaints.add(c);
		_conn.send(notify(70, 1, gid));
	}

	/**
	 * The staff's verdict on a reported group (only a test asks, through stub/review): the group
	 * is closed and its members get S2C_ChatGroupComplain [gid, complainant, closed, time].
	 */
	static boolean close(long _gid) {
		Group g = chat().group(_gid);
		if (g == null) {
			return false;
		}
		g.closed = true;
		long complainant = 0;
		for (ChatStore.Complaint c : chat().complaints) {
			if (c.groupId == _gid) {
				complainant = c.accountId;
			}
		}
		toMembers(g, 0, Pdus.of(PDU.S2C_CHAT_GROUP_COMPLAIN, _gid, complainant, true, now()));
		return true;
	}

	/**
	 * The picture at image/7_<gid> of a group whose leader uploaded none (avatarVersion 1): its
	 * first nine members' avatars in a grid, a grey square for a member without one, as the app
	 * builds it for itself; null for an unknown group.
	 */
	static byte[] membersAvatar(long _gid) throws java.io.IOException {
		Group g = chat().group(_gid);
		if (g == null) {
			return null;
		}
		List<Member> members = new ArrayList<Member>(g.members.values());
		int n = Math.min(9, members.size()), side = n > 4 ? 3 : 2, cell = 200 / side;
		java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D paint = picture.createGraphics();
		paint.setColor(java.awt.Color.WHITE);
		paint.fillRect(0, 0, 200, 200);
		for (int i = 0; i < n; i++) {
			byte[] avatar = Store.INSTANCE.images.get(MeHandlers.IMAGE_TYPE_ACCOUNT_AVATAR + "_" + members.get(i).accountId);
			java.awt.Image face = avatar == null ? null : javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(avatar));
			int x = i % side * cell + 2, y = i / side * cell + 2;
			if (face == null) {
				paint.setColor(java.awt.Color.LIGHT_GRAY);
				paint.fillRect(x, y, cell - 4, cell - 4);
			} else {
				paint.drawImage(face, x, y, cell - 4, cell - 4, null);
			}
		}
		paint.dispose();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(picture, "png", png);
		return png.toByteArray();
	}

	// C2S_ChatGroupCategoryQuery: [] -> result 1 and five blocks a category
	static void categories(Conn _conn, PDU _pdu) {
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(1);
		for (ChatStore.Category c : ChatStore.CATEGORIES) {
			boolean hasSub = false;
			for (ChatStore.Category sub : ChatStore.CATEGORIES) {
				hasSub |= c.level2 == 0 && sub.level1 == c.level1 && sub.level2 > 0;
			}
			blocks.addAll(Arrays.asList(c.id, c.level1, c.level2, c.name, flag(hasSub)));
		}
		_conn.send(Pdus.of(PDU.S2C_CHAT_GROUP_CATEGORY, blocks));
	}

	// C2S_ChatGroupSetLocationOrCategory: [1, gid, category] or [2, gid, country, state, city]
	static void setLocationOrCategory(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		long gid = Pdus.l(_pdu, 1);
		Group g = chat().group(gid);
		long time = now();
		if (g == null || !g.members.containsKey(me)) {
			_conn.send(notify(type == 1 ? 55 : 56, 0, gid));
			return;
		}
		if (type == 1) {
			g.categoryId = Pdus.i(_pdu, 2);
			_conn.send(notify(55, 1, gid, g.categoryId));
			toMembers(g, me, Pdus.of(PDU.S2C_CHAT_SET_LOCATION_CATEGORY, 1, gid, me, g.categoryId, time));
		} else if (type == 2) {
			g.country = Pdus.str(_pdu, 2);
			g.state = Pdus.str(_pdu, 3);
			g.city = Pdus.str(_pdu, 4);
			_conn.send(notify(56, 1, gid, g.country, g.state, g.city));
			toMembers(g, me, Pdus.of(PDU.S2C_CHAT_SET_LOCATION_CATEGORY, 2, gid, me, g.country, g.state, g.city, time));
		}
	}

	// ---------------------------------------------------------------- group lists

	// C2S_ChatOfficialGroupList: [] -> S2C_ChatOfficialGroupList
	static void officialList(Conn _conn, PDU _pdu) {
		List<Object> cards = new ArrayList<Object>();
		int n = 0;
		for (Group g : chat().groups.values()) {
			if (g.official) {
				cards.addAll(groupCard(g, _conn.accountId()));
				n++;
			}
		}
		cards.add(0, n);
		_conn.send(Pdus.of(PDU.S2C_CHAT_GROUP_OFFICIAL_LIST_NEW, cards));
	}

	/**
	 * C2S_ChatPopularList: [type, offset, limit, params...] or [9, gid]. 1 popular public groups,
	 * 2 keyword, 3 category, 4 location, 5 both, 6 all (3..6 with [country, state, city,
	 * category] from the filter menu), 7 college groups, 8 college keyword; 9 one group by id.
	 */
	static void popularList(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		if (type == 9) {
			Group g = chat().group(Pdus.l(_pdu, 1));
			_conn.send(g == null ? Pdus.of(PDU.S2C_SEARCH_GROUP_BY_ID, 0)
					: Pdus.of(PDU.S2C_SEARCH_GROUP_BY_ID, 1, g.id, g.avatarVersion, g.title, g.description));
			return;
		}
		List<String> params = Pdus.rest(_pdu, 3);
		String keyword = params.isEmpty() ? "" : params.get(0).trim().toLowerCase();
		List<Group> found = new ArrayList<Group>();
		for (Group g : chat().groups.values()) {
			if (!g.isPublic || g.closed) {
				continue;
			}
			ChatStore.Category c = ChatStore.category(g.categoryId);
			boolean college = c != null && c.level1 == ChatStore.COLLEGE_LEVEL1;
			boolean keep;
			switch (type) {
			case 2:
				keep = matches(g, keyword);
				break;
			case 3:
			case 4:
			case 5:
				keep = (type == 3 || inPlace(g, params)) && (type == 4 || inCategory(c, params.isEmpty() ? "" : params.get(params.size() - 1)));
				break;
			case 7:
				keep = college;
				break;
			case 8:
				keep = college && matches(g, keyword);
				break;
			default: // 1 and 6
				keep = true;
				break;
			}
			if (keep) {
				found.add(g);
			}
		}
		found.sort((_a, _b) -> _b.members.size() != _a.members.size() ? _b.members.size() - _a.members.size() : Long.compare(_a.id, _b.id));
		List<Group> page = Trade.page(found, Pdus.i(_pdu, 1), Pdus.i(_pdu, 2));
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(type);
		blocks.add(page.size());
		for (Group g : page) {
			blocks.addAll(groupCard(g, me));
		}
		_conn.send(Pdus.of(type == 7 || type == 8 ? PDU.S2C_CHAT_POPULAR_COLLEGE_GROUP_LIST : PDU.S2C_CHAT_POPULAR_GROUP_LIST, blocks));
	}

	private static boolean matches(Group _g, String _keyword) {
		return _keyword.isEmpty() || _g.title.toLowerCase().contains(_keyword)
				|| _g.description.toLowerCase().contains(_keyword) || Long.toString(_g.id).equals(_keyword);
	}

	/** Location filter [country, state, city, ...]: each given part must match. */
	private static boolean inPlace(Group _g, List<String> _params) {
		String[] own = { _g.country, _g.state, _g.city };
		for (int i = 0; i < 3 && i < _params.size(); i++) {
			if (!_params.get(i).isEmpty() && !_params.get(i).equals(own[i])) {
				return false;
			}
		}
		return true;
	}

	/** A category filter takes the category and, for a top category, its subcategories. */
	private static boolean inCategory(ChatStore.Category _c, String _categoryId) {
		ChatStore.Category wanted;
		try {
			wanted = ChatStore.category(Integer.parseInt(_categoryId.trim()));
		} catch (NumberFormatException e) {
			return false;
		}
		return _c != null && wanted != null && (_c == wanted || (wanted.level2 == 0 && _c.level1 == wanted.level1));
	}

	// ---------------------------------------------------------------- group messages

	// C2S_ChatMsg: [local id, account id, gid, type, content]
	static void chatMsg(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		String localId = Pdus.str(_pdu, 0);
		Group g = chat().group(Pdus.l(_pdu, 2));
		Member self = g == null ? null : g.members.get(me);
		if (self == null || self.blocked || g.closed) {
			_conn.send(notify(11, 0, localId));
			return;
		}
		Msg probe = new Msg();
		probe.id = Store.INSTANCE.nextId("chatmsg");
		probe.type = Pdus.i(_pdu, 3);
		String content = keepContent(probe, Pdus.bytes(_pdu, 4), true);
		if (content == null) {
			_conn.send(notify(11, 0, localId));
			return;
		}
		long time = now();
		_conn.send(notify(11, 1, localId, probe.id, time));
		postGroupMsg(g, me, probe.type, content, time, probe.id);
	}

	/**
	 * A page of history, newest first as S2C_ChatMsgList and S2C_ChatPrivateMsgList read it:
	 * type 1 the newest messages after the id (0 or less: the newest of all), type 2 the ones
	 * just before it. The first element is the count of all messages on that side.
	 */
	static List<Msg> page(List<Msg> _all, int _syncType, long _msgId, int[] _total) {
		List<Msg> side = new ArrayList<Msg>();
		for (Msg m : _all) {
			if (_syncType == 2 ? m.id < _msgId : m.id > _msgId) {
				side.add(m);
			}
		}
		_total[0] = side.size();
		List<Msg> r = new ArrayList<Msg>();
		for (int i = side.size() - 1; i >= 0 && r.size() < PAGE; i--) {
			r.add(side.get(i));
		}
		return r;
	}

	// C2S_ChatSyncMsgList: [sync type, gid, message id]
	static void syncMsgList(Conn _conn, PDU _pdu) {
		int syncType = Pdus.i(_pdu, 0);
		long gid = Pdus.l(_pdu, 1);
		long msgId = Pdus.l(_pdu, 2);
		Group g = chat().group(gid);
		List<Msg> all = new ArrayList<Msg>();
		if (g != null && (g.members.containsKey(_conn.accountId()) || g.isPublic)) {
			for (Msg m : chat().msgs.values()) {
				if (m.groupId == gid) {
					all.add(m);
				}
			}
		}
		int[] total = new int[1];
		List<Msg> page = page(all, syncType, msgId, total);
		List<Object> blocks = new ArrayList<Object>(Arrays.asList(syncType, total[0], page.size(), msgId));
		for (Msg m : page) {
			blocks.addAll(msgBlocks(m));
		}
		_conn.send(Pdus.of(PDU.S2C_CHAT_MSG_LIST, blocks));
	}

	/**
	 * C2S_ChatCheckNewMsgs: [gid, last message id] -> ChatNotify 40 [gid, count] when others
	 * wrote since. Nothing when none: the one-block form marks the group read, and this server
	 * does not know what was read.
	 */
	static void checkNewMsgs(Conn _conn, PDU _pdu) {
		long gid = Pdus.l(_pdu, 0);
		long last = Pdus.l(_pdu, 1);
		Group g = chat().group(gid);
		if (g == null || !g.members.containsKey(_conn.accountId())) {
			return;
		}
		int n = 0;
		for (Msg m : chat().msgs.values()) {
			if (m.groupId == gid && m.id > last && m.accountId != _conn.accountId()) {
				n++;
			}
		}
		if (n > 0) {
			_conn.send(notify(40, gid, n));
		}
	}

	// ---------------------------------------------------------------- private chat

	// C2S_ChatPrivateMsg: [local id, from, to, type, content]
	static void privateMsg(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		String localId = Pdus.str(_pdu, 0);
		long to = Pdus.l(_pdu, 2);
		Account peer = Store.INSTANCE.account(to);
		if (peer == null || to == me || peer.blocked.contains(me)) {
			_conn.send(Pdus.of(PDU.S2C_CHAT_PRIVATE_NOTIFY, 1, 0, localId));
			return;
		}
		Msg probe = new Msg();
		probe.id = Store.INSTANCE.nextId("privatemsg");
		probe.type = Pdus.i(_pdu, 3);
		String content = keepContent(probe, Pdus.bytes(_pdu, 4), false);
		if (content == null) {
			_conn.send(Pdus.of(PDU.S2C_CHAT_PRIVATE_NOTIFY, 1, 0, localId));
			return;
		}
		long time = now();
		_conn.send(Pdus.of(PDU.S2C_CHAT_PRIVATE_NOTIFY, 1, 1, localId, probe.id, time));
		postPrivateMsg(me, to, probe.type, content, time, probe.id);
	}

	private static void sendPrivatePage(Conn _conn, int _syncType, long _peer, long _msgId) {
		long me = _conn.accountId();
		List<Msg> all = new ArrayList<Msg>();
		for (Msg m : chat().privateMsgs.values()) {
			if ((m.accountId == me && m.toAccountId == _peer) || (m.accountId == _peer && m.toAccountId == me)) {
				all.add(m);
			}
		}
		int[] total = new int[1];
		List<Msg> page = page(all, _syncType, _msgId, total);
		List<Object> blocks = new ArrayList<Object>(Arrays.asList(_syncType, total[0], page.size(), _msgId));
		for (Msg m : page) {
			blocks.addAll(Arrays.asList(m.id, m.accountId, m.toAccountId, m.time, m.type, m.content));
		}
		_conn.send(Pdus.of(PDU.S2C_CHAT_PRIVATE_MSG_LIST, blocks));
	}

	// C2S_ChatPrivateSyncMsgList: [sync type, from (me), to, message id]
	static void privateSyncMsgList(Conn _conn, PDU _pdu) {
		sendPrivatePage(_conn, Pdus.i(_pdu, 0), Pdus.l(_pdu, 2), Pdus.l(_pdu, 3));
	}

	// C2S_ChatCheckNewPrivateMsgs: [from (me), to, message id] -> the messages after it
	static void privateCheckNewMsgs(Conn _conn, PDU _pdu) {
		sendPrivatePage(_conn, 1, Pdus.l(_pdu, 1), Pdus.l(_pdu, 2));
	}

	// C2S_ChatPrivateAction: [7, to] typing; [2, to, message id] retract
	static void privateAction(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		long to = Pdus.l(_pdu, 1);
		if (type == 7) {
			Hub.send(to, Pdus.of(PDU.S2C_CHAT_PRIVATE_ACTION, 2, me));
		} else if (type == 2) {
			long msgId = Pdus.l(_pdu, 2);
			Msg m = chat().privateMsgs.get(msgId);
			if (m == null || m.accountId != me || m.toAccountId != to) {
				_conn.send(Pdus.of(PDU.S2C_CHAT_PRIVATE_NOTIFY, 2, 0, to, msgId));
				return;
			}
			long time = now();
			chat().privateMsgs.remove(msgId);
			_conn.send(Pdus.of(PDU.S2C_CHAT_PRIVATE_NOTIFY, 2, 1, to, msgId, time));
			Hub.send(to, Pdus.of(PDU.S2C_CHAT_PRIVATE_ACTION, 1, me, msgId, time, accountName(me)));
		} else {
			System.out.println("[chat] private action " + type + " not answered");
		}
	}
}
