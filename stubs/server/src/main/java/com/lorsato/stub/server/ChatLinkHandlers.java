package com.lorsato.stub.server;

import com.lorsato.stub.server.ChatStore.Group;
import com.lorsato.stub.server.ChatStore.Link;
import com.lorsato.stub.server.ChatStore.Target;
import com.lorsato.w.pdu.PDU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in backend: products and meetings linked to chat groups (C2S_ProductRelatedGroupAction
 * 1180, C2S_MeetingRelatedGroupAction 1705), from the product or meeting side (lists, apply,
 * disconnect, cancel) and from the group leader's side (lists, accept, reject, disconnect), and
 * the comment threads list (C2S_CommentList 1660). The links are kept in ChatStore; the
 * products, meetings and threads themselves come from the deal and meeting parts through
 * ChatStore's lookups.
 */
public class ChatLinkHandlers {

	/** What differs between product links (kind 1) and meeting links (kind 2). */
	private static class Kind {
		int kind;
		int listCode;
		/** the product or meeting side's notify (S2C_ProductNotify, S2C_MeetingNotify) */
		int ownerNotifyCode;
		/** the request the group leader gets (S2C_GroupRelated*Action) */
		int requestCode;
		int pushType;
		/** owner notify types: applied, disconnected, cancelled, already applied (0: none), no such group, group disconnected */
		int applied, disconnected, cancelled, exists, noGroup, groupDisconnected;
		/** ChatNotify types: accepted, rejected, disconnected, no such link */
		int accepted, rejected, disconnectedForGroup, noLink;
	}

	private static final Kind PRODUCT = new Kind();
	private static final Kind MEETING = new Kind();

	static {
		PRODUCT.kind = 1;
		PRODUCT.listCode = PDU.S2C_PRODUCT_RELATED_CHAT_GROUPS;
		PRODUCT.ownerNotifyCode = PDU.S2C_PRODUCT_NOTIFY;
		PRODUCT.requestCode = PDU.S2C_PRODUCT_GROUP_RELATE_ACTION;
		PRODUCT.pushType = 8;
		PRODUCT.applied = 18;
		PRODUCT.disconnected = 19;
		PRODUCT.cancelled = 20;
		PRODUCT.exists = 27;
		PRODUCT.noGroup = 28;
		PRODUCT.groupDisconnected = 29;
		PRODUCT.accepted = 41;
		PRODUCT.rejected = 42;
		PRODUCT.disconnectedForGroup = 43;
		PRODUCT.noLink = 44;
		MEETING.kind = 2;
		MEETING.listCode = PDU.S2C_MEETING_RELATED_CHAT_GROUPS;
		MEETING.ownerNotifyCode = PDU.S2C_MEETING_NOTIFY;
		MEETING.requestCode = PDU.S2C_MEETING_GROUP_RELATE_ACTION;
		MEETING.pushType = 9;
		MEETING.applied = 10;
		MEETING.disconnected = 11;
		MEETING.cancelled = 12;
		MEETING.exists = 0;
		MEETING.noGroup = 15;
		MEETING.groupDisconnected = 16;
		MEETING.accepted = 51;
		MEETING.rejected = 52;
		MEETING.disconnectedForGroup = 53;
		MEETING.noLink = 54;
	}

	static void register(Dispatcher _d) {
		_d.on(PDU.C2S_PRODUCT_GROUP_ACTION, (_conn, _pdu) -> linkAction(_conn, _pdu, PRODUCT));
		_d.on(PDU.C2S_MEETING_GROUP_ACTION, (_conn, _pdu) -> linkAction(_conn, _pdu, MEETING));
		_d.on(PDU.C2S_COMMENT_LIST_SYNC, ChatLinkHandlers::commentList);
	}

	private static Target target(Kind _k, long _id) {
		return _k.kind == 1 ? ChatStore.products.apply(_id) : ChatStore.meetings.apply(_id);
	}

	private static PDU ownerNotify(Kind _k, int _type, int _result, Object... _args) {
		List<Object> blocks = new ArrayList<Object>(Arrays.asList(_type, _result));
		blocks.addAll(Arrays.asList(_args));
		return Pdus.of(_k.ownerNotifyCode, blocks);
	}

	/** One link of S2C_ProductRelatedGroupList / S2C_MeetingRelatedGroupList, 11 blocks. */
	private static List<Object> record(Kind _k, Link _l, long _viewerId) {
		Target t = target(_k, _l.targetId);
		Group g = ChatStore.INSTANCE.group(_l.groupId);
		ChatStore.Member leader = g.leader();
		return new ArrayList<Object>(Arrays.asList(_l.id, _l.targetId, _l.groupId, _l.status, t == null ? "" : t.title,
				g.title, t == null ? 0 : t.imageVersion, g.avatarVersion, ChatHandlers.flag(g.members.containsKey(_viewerId)),
				ChatHandlers.flag(g.official), leader == null ? 0 : leader.accountId));
	}

	/** S2C_ProductRelatedGroupList / S2C_MeetingRelatedGroupList: 1 the links of a product or meeting, 2 of a group. */
	private static PDU list(Kind _k, int _type, long _id, long _viewerId) {
		List<Object> blocks = new ArrayList<Object>();
		int n = 0;
		for (Link l : ChatStore.INSTANCE.links.values()) {
			if (l.kind == _k.kind && (_type == 1 ? l.targetId == _id : l.groupId == _id)) {
				blocks.addAll(record(_k, l, _viewerId));
				n++;
			}
		}
		blocks.add(0, _type);
		blocks.add(1, n);
		return Pdus.of(_k.listCode, blocks);
	}

	/**
	 * [type, ...]: 1 [product/meeting id] its links; 2 [gid] the group's links; 3 [id, gids...]
	 * apply; 4 [link] disconnect and 5 [link] cancel (product or meeting side); 6 accept, 7
	 * reject, 8 disconnect [link] (the group leader).
	 */
	private static void linkAction(Conn _conn, PDU _pdu, Kind _k) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		long arg = Pdus.l(_pdu, 1);
		ChatStore chat = ChatStore.INSTANCE;
		long time = ChatHandlers.now();
		if (type == 1 || type == 2) {
			_conn.send(list(_k, type, arg, me));
			return;
		}
		if (type == 3) {
			Target t = target(_k, arg);
			if (t == null) {
				_conn.send(ownerNotify(_k, _k.applied, 0));
				return;
			}
			boolean applied = false;
			for (int i = 2; i < Pdus.count(_pdu); i++) {
				Group g = chat.group(Pdus.l(_pdu, i));
				if (g == null) {
					_conn.send(ownerNotify(_k, _k.noGroup, 1));
					continue;
				}
				Link old = null;
				for (Link l : chat.links.values()) {
					if (l.kind == _k.kind && l.targetId == arg && l.groupId == g.id) {
						old = l;
					}
				}
				if (old != null) {
					if (_k.exists != 0) {
						_conn.send(ownerNotify(_k, _k.exists, 1, old.status));
					}
					continue;
				}
				Link l = new Link();
				l.id = Store.INSTANCE.nextId("chatlink");
				l.kind = _k.kind;
				l.targetId = arg;
				l.groupId = g.id;
				l.applicantId = me;
				l.time = time;
				chat.links.put(l.id, l);
				applied = true;
				ChatStore.Member leader = g.leader();
				if (leader != null) {
					String groupTitle = g.title.isEmpty() ? Long.toString(g.id) : g.title;
					// the leader's list first: the apply notice has the app count the requests that wait
					Hub.send(leader.accountId, list(_k, 2, g.id, leader.accountId));
					Hub.notify(leader.accountId, Pdus.of(_k.requestCode, g.id, groupTitle, t.title, time), _k.pushType,
							groupTitle, t.title, Long.toString(g.id));
				}
			}
			if (applied) {
				_conn.send(ownerNotify(_k, _k.applied, 1));
			}
			return;
		}
		Link l = chat.links.get(arg);
		Group g = l == null ? null : chat.group(l.groupId);
		switch (type) {
		case 4: // the product or meeting side ends a link
		case 5: // or withdraws its application
			if (l == null || l.kind != _k.kind) {
				_conn.send(ownerNotify(_k, type == 4 ? _k.disconnected : _k.cancelled, 0, arg));
				return;
			}
			chat.links.remove(l.id);
			_conn.send(ownerNotify(_k, type == 4 ? _k.disconnected : _k.cancelled, 1, l.id));
			if (g != null && g.leader() != null) {
				Hub.send(g.leader().accountId, ChatHandlers.notify(_k.disconnectedForGroup, 1, l.id));
			}
			break;
		case 6: // the group leader accepts
		case 7: // rejects
		case 8: // or ends a link
			if (l == null || l.kind != _k.kind || g == null) {
				_conn.send(ChatHandlers.notify(_k.noLink, 1, arg));
				return;
			}
			if (!g.isLeader(me)) {
				_conn.send(ChatHandlers.notify(type == 6 ? _k.accepted : type == 7 ? _k.rejected : _k.disconnectedForGroup, 0, l.id));
				return;
			}
			if (type == 6) {
				l.status = 1;
				PDU accepted = ChatHandlers.notify(_k.accepted, 1, l.id);
				_conn.send(accepted);
				if (l.applicantId != me) {
					Hub.send(l.applicantId, accepted);
				}
			} else {
				chat.links.remove(l.id);
				_conn.send(ChatHandlers.notify(type == 7 ? _k.rejected : _k.disconnectedForGroup, 1, l.id));
				if (l.applicantId != me) {
					Hub.send(l.applicantId, ownerNotify(_k, _k.groupDisconnected, 1, l.id));
				}
			}
			break;
		default:
			System.out.println("[chat] link action " + type + " not answered");
			break;
		}
	}

	// C2S_CommentList: [1] product threads (S2C_MyProductCommentList), [2] meeting threads
	static void commentList(Conn _conn, PDU _pdu) {
		boolean product = Pdus.i(_pdu, 0) == 1;
		List<List<Object>> threads = (product ? ChatStore.productThreads : ChatStore.meetingThreads).apply(_conn.accountId());
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(threads.size());
		for (List<Object> t : threads) {
			blocks.addAll(t);
		}
		_conn.send(Pdus.of(product ? PDU.S2C_MY_PRODUCT_COMMENT_LIST : PDU.S2C_MY_MEETING_COMMENT_LIST, blocks));
	}
}
