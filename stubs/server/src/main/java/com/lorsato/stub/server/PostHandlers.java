/*
 * Registers the post handlers on a Dispatcher. Each handler reads its request blocks through Pdus,
 * changes the posts, events, polls or complaints in SocialStore, and replies on the Conn;
 * S2C_PostNotify codes report success as 1 or 0 and a missing post as 42. Feed and notification
 * rows are filtered from all events, newest first, then paged by row id, while popular and search
 * lists page whole posts through Trade.page. A post's ordered contents drive what the lists show:
 * text (type 1) and picture (type 2) contents give the text and image ids, and embed (type 3) and
 * poll (type 4) contents give the JSON. Changes reach other accounts through Hub: feedNews goes to
 * friends and followees whose relation to the actor is not 5, tellAuthor goes to the post's
 * author, and toOthers goes to every stored account.
 */
package com.lorsato.stub.server;

import com.lorsato.stub.server.SocialStore.Content;
import com.lorsato.stub.server.SocialStore.Event;
import com.lorsato.stub.server.SocialStore.Post;
import com.lorsato.w.pdu.PDU;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend: the post PDUs (C2S 1300 to 1314): posts with text, pictures, polls and
 * embeds, comments, opinions, forwards, votes, the feed, a member's posts, notifications,
 * popular lists, search and reports, answered as pdu/ctrl/PostCtrl and the pdu/s2c post classes
 * read them.
 *
 * A feed row (S2C_PostList, S2C_PostNotificationList) is a post event seen by one account, the
 * host: its id is the event id times 1000000 plus the host, so rows of different hosts never
 * share an id and still sort by time.
 */
public class PostHandlers {

	/** image types of post pictures and of the pictures of shared web pages (utils.Common) */
	static final int IMAGE_TYPE_POST = 3;
	static final int IMAGE_TYPE_LINK = 21;
	private static final long DAY = 86400000L;

	static void register(Dispatcher _d) {
		_d.on(PDU.C2S_POST_ADD, PostHandlers::add);
		_d.on(PDU.C2S_POST_SYNC_NOTIFICATION, PostHandlers::syncNotification);
		_d.on(PDU.C2S_POST_SYNC_STATUS, PostHandlers::syncStatus);
		_d.on(PDU.C2S_POST_SYNC_LIST, PostHandlers::syncList);
		_d.on(PDU.C2S_POST_ACTION, PostHandlers::action);
		_d.on(PDU.C2S_POST_DETAIL, PostHandlers::detail);
		_d.on(PDU.C2S_POST_SYNC_COMMENT, PostHandlers::syncComment);
		_d.on(PDU.C2S_POST_ADD_COMMENT, PostHandlers::addComment);
		_d.on(PDU.C2S_POST_COMPLAIN, PostHandlers::complain);
		_d.on(PDU.C2S_POST_POPULAR, PostHandlers::popular);
		_d.on(PDU.C2S_POST_SEARCH, PostHandlers::search);
		_d.on(PDU.C2S_POST_SEARCH_FOR_EMBED, PostHandlers::embed);
		_d.on(PDU.C2S_POST_UPDATE_REFERAL, PostHandlers::referral);
		_d.on(PDU.C2S_POST_POLL_SYNC_ACCOUNT_LIST, PostHandlers::pollAccounts);
		_d.on(PDU.C2S_POST_SYNC_POLL_STATUS, PostHandlers::pollStatus);
	}

	private static SocialStore ss() {
		return SocialStore.INSTANCE;
	}

	/** The account of an id; a blank one when there is none. */
	static Account acc(long _id) {
		Account a = Store.INSTANCE.account(_id);
		if (a == null) {
			a = new Account();
			a.id = _id;
		}
		return a;
	}

	static PDU notify(int _type, Object... _data) {
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(_type);
		Collections.addAll(blocks, _data);
		return Pdus.of(PDU.S2C_POST_NOTIFY, blocks);
	}

	/** Sends a PDU to every connected account but one. */
	static void toOthers(long _except, PDU _pdu) {
		for (long id : new ArrayList<Long>(Store.INSTANCE.accounts.keySet())) {
			if (id != _except) {
				Hub.send(id, _pdu);
			}
		}
	}

	// ---- what a post shows in lists

	static String text(Post _p) {
		StringBuilder sb = new StringBuilder();
		for (Content c : _p.contents) {
			if (c.type == 1) {
				sb.append(sb.length() > 0 ? "\n" : "").append(c.content);
			}
		}
		return sb.toString();
	}

	/** The picture ids joined by "_", as the lists split them. */
	static String imageIds(Post _p) {
		StringBuilder sb = new StringBuilder();
		for (Content c : _p.contents) {
			if (c.type == 2) {
				sb.append(sb.length() > 0 ? "_" : "").append(c.id);
			}
		}
		return sb.toString();
	}

	/** The first embed's JSON, or for a poll the share type 10 the lists show it by; "" for none. */
	static String json(Post _p) {
		for (Content c : _p.contents) {
			if (c.type == 3) {
				return c.content;
			}
			if (c.type == 4 && c.poll != null) {
				return new JSONObject().put("shareType", 10).put("shareTitle", c.poll.question)
						.put("shareContent", "").put("shareImageUrl", "").toString();
			}
		}
		return "";
	}

	/** A post earns its referrer a bonus when it embeds a meeting or product (share types 1, 2, 4, 5). */
	static boolean bonus(Post _p) {
		for (Content c : _p.contents) {
			if (c.type == 3) {
				int t = obj(c.content).optInt("shareType");
				if (t == 1 || t == 2 || t == 4 || t == 5) {
					return true;
				}
			}
		}
		return false;
	}

	/** A JSON object from text; an empty one when it is none. */
	static JSONObject obj(String _json) {
		try {
			return new JSONObject(_json);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	static int commentCount(Post _p) {
		return ss().comments(_p.id).size();
	}

	static int opinion(Post _p, long _viewer) {
		Integer o = _p.opinions.get(_viewer);
		return o == null ? 0 : o;
	}

	static long rowId(Event _e, long _host) {
		return _e.id * 1000000L + _host;
	}

	/** S2C_PostList's 22 blocks of one row. */
	static List<Object> listEntry(Event _e, long _host, Post _p) {
		Account pa = acc(_p.accountId);
		Account aa = acc(_e.actionAccountId);
		List<Object> r = new ArrayList<Object>();
		Collections.addAll(r, rowId(_e, _host), _host, _p.id, _p.accountId, _e.actionPostId, _e.actionAccountId,
				_e.time, _e.type, _e.text, pa.name, pa.avatarVersion, _p.views, _p.count(1), _p.count(2),
				commentCount(_p), text(_p), imageIds(_p), _p.time, aa.name, aa.avatarVersion, json(_p),
				bonus(_p) ? 1 : 0);
		return r;
	}

	/** S2C_PostNotificationList's 16 blocks of one row. */
	static List<Object> notificationEntry(Event _e, long _host, Post _p) {
		Account pa = acc(_p.accountId);
		Account aa = acc(_e.actionAccountId);
		List<Object> r = new ArrayList<Object>();
		Collections.addAll(r, rowId(_e, _host), _host, _p.id, _p.accountId, _e.actionPostId, _e.actionAccountId,
				_e.time, _e.type, _e.text, pa.name, pa.avatarVersion, text(_p), aa.name, aa.avatarVersion,
				imageIds(_p), json(_p));
		return r;
	}

	/** S2C_PostPopularList's 14 blocks of one post. */
	static List<Object> popularEntry(Post _p, long _viewer) {
		Account pa = acc(_p.accountId);
		List<Object> r = new ArrayList<Object>();
		Collections.addAll(r, _p.accountId, pa.name, ss().relation(_viewer, _p.accountId), pa.avatarVersion, _p.id,
				text(_p), _p.time, imageIds(_p), _p.count(1), _p.count(2), commentCount(_p), _p.views, json(_p),
				bonus(_p) ? 1 : 0);
		return r;
	}

	// ---- feeds

	/** Whether an event shows in an account's feed: posts and forwards of itself, its friends and whom it follows. */
	static boolean inFeed(long _host, Event _e) {
		if (_e.type != SocialStore.EVENT_POST && _e.type != SocialStore.EVENT_FORWARD) {
			return false;
		}
		long a = _e.actionAccountId;
		return a == _host || (ss().relation(_host, a) != 5 && (ss().isFriend(_host, a) || ss().isFollowing(_host, a)));
	}

	/** Whether an event is a notification of an account: what others did to its posts. */
	static boolean isNotification(long _host, Event _e) {
		return _e.type != SocialStore.EVENT_POST && _e.postAccountId == _host && _e.actionAccountId != _host;
	}

	/**
	 * The rows of a host, newest first, as the app pages them: newer than _newerThan (all of them
	 * when _limit is 0), else older than _olderThan, else the newest; at most _limit (20 when 0).
	 */
	static List<Event> page(List<Event> _newestFirst, long _host, long _olderThan, long _newerThan, int _limit) {
		List<Event> r = new ArrayList<Event>();
		int limit = _limit > 0 ? _limit : _newerThan > 0 ? Integer.MAX_VALUE : 20;
		for (Event e : _newestFirst) {
			long id = rowId(e, _host);
			if ((_olderThan > 0 && id >= _olderThan) || (_newerThan > 0 && id <= _newerThan)) {
				continue;
			}
			if (r.size() >= limit) {
				break;
			}
			r.add(e);
		}
		return r;
	}

	static List<Event> eventsNewestFirst() {
		List<Event> r = new ArrayList<Event>(ss().events.values());
		Collections.reverse(r);
		return r;
	}

	/** S2C_PostNotify 45 to an account and everyone whose feed shows its posts: their feeds have news. */
	static void feedNews(long _accountId) {
		Hub.send(_accountId, notify(45, _accountId));
		for (long id : new ArrayList<Long>(Store.INSTANCE.accounts.keySet())) {
			if (id != _accountId && ss().relation(id, _accountId) != 5
					&& (ss().isFriend(id, _accountId) || ss().isFollowing(id, _accountId))) {
				Hub.send(id, notify(45, id));
			}
		}
	}

	/** The post's author learns at once what another account did to it (one notification row). */
	static void tellAuthor(Event _e, Post _p) {
		if (_e.actionAccountId != _p.accountId) {
			List<Object> blocks = new ArrayList<Object>();
			blocks.add(1);
			blocks.addAll(notificationEntry(_e, _p.accountId, _p));
			Hub.send(_p.accountId, Pdus.of(PDU.S2C_POST_NOTIFICATION_LIST, blocks));
		}
	}

	// ---- contents

	/**
	 * Reads the (local id, type, content) triples from block _from on into the post and returns
	 * the (local id, server id) pairs S2C_PostNotify 1 and 10 hand back. Pictures are stored as
	 * images under their content id; a shared web page's picture (shareWebImageData) likewise.
	 */
	static List<Object> readContents(Post _p, PDU _pdu, int _from) {
		List<Object> ids = new ArrayList<Object>();
		for (int i = _from; i + 2 < Pdus.count(_pdu); i += 3) {
			Content c = new Content();
			c.id = Store.INSTANCE.nextId("postContent");
			c.type = Pdus.i(_pdu, i + 1);
			byte[] bytes = Pdus.bytes(_pdu, i + 2);
			String s = new String(bytes, StandardCharsets.UTF_8);
			if (c.type == 2) {
				Store.INSTANCE.putImage(IMAGE_TYPE_POST, c.id, bytes);
				c.content = Long.toString(c.id);
			} else if (c.type == 3) {
				c.content = embedJson(c.id, s);
			} else if (c.type == 4) {
				c.poll = poll(s);
				c.content = s;
			} else {
				c.content = s;
			}
			_p.contents.add(c);
			ids.add(Pdus.str(_pdu, i));
			ids.add(c.id);
		}
		return ids;
	}

	private static String embedJson(long _contentId, String _json) {
		try {
			JSONObject o = new JSONObject(_json);
			String image = o.optString("shareWebImageData", "");
			if (!image.isEmpty()) {
				try {
					Store.INSTANCE.putImage(IMAGE_TYPE_LINK, _contentId, Base64.getMimeDecoder().decode(image));
				} catch (IllegalArgumentException e) {
					// no picture then
				}
				o.remove("shareWebImageData");
			}
			o.put("shareContentId", Long.toString(_contentId));
			return o.toString();
		} catch (JSONException e) {
			return _json;
		}
	}

	/** A poll as PostAddActivity writes it (services.post.ParsePollQuestionHandle): ids and closing time are the server's. */
	private static SocialStore.Poll poll(String _json) {
		SocialStore.Poll p = new SocialStore.Poll();
		try {
			JSONObject o = new JSONObject(_json);
			p.question = o.optString("question", "");
			p.type = o.optInt("type", 2);
			p.anonymous = o.optBoolean("bAnonymous");
			p.validDays = Math.max(1, o.optInt("validDays", 1));
			JSONArray answers = o.optJSONArray("pollAnswers");
			for (int i = 0; answers != null && i < answers.length(); i++) {
				JSONObject a = answers.optJSONObject(i);
				if (a != null) {
					SocialStore.Answer answer = new SocialStore.Answer();
					answer.id = Store.INSTANCE.nextId("poll");
					answer.answer = a.optString("answer", "");
					p.answers.add(answer);
				}
			}
		} catch (JSONException e) {
			// an empty poll then
		}
		p.id = Store.INSTANCE.nextId("poll");
		p.timeClose = System.currentTimeMillis() + p.validDays * DAY;
		return p;
	}

	/** A poll's JSON as an account sees it: counts, its own choices and (unless anonymous) up to 7 voters per answer. */
	static String pollJson(SocialStore.Poll _p, long _viewer) {
		JSONArray answers = new JSONArray();
		for (SocialStore.Answer a : _p.answers) {
			JSONArray voters = new JSONArray();
			for (long v : a.voters) {
				if (_p.anonymous || voters.length() >= 7) {
					break;
				}
				voters.put(new JSONObject().put("acuntId", v).put("avtarVersion", acc(v).avatarVersion)
						.put("oppoRelation", ss().relation(v, _viewer)));
			}
			answers.put(new JSONObject().put("id", a.id).put("answer", a.answer).put("patcipantNums", a.voters.size())
					.put("selfSelected", a.voters.contains(_viewer)).put("asrAcuntInfos", voters));
		}
		return new JSONObject().put("id", _p.id).put("question", _p.question).put("type", _p.type)
				.put("pollAnswers", answers).put("patcipantNums", _p.voters().size()).put("validDays", _p.validDays)
				.put("timeClose", _p.timeClose).put("bAnonymous", _p.anonymous).toString();
	}

	static String contentFor(Content _c, long _viewer) {
		return _c.type == 4 && _c.poll != null ? pollJson(_c.poll, _viewer) : _c.content;
	}

	// ---- handlers

	// C2S_PostAdd: [local post id, shared fixed, (local content id, type, content)...]
	static void add(Conn _conn, PDU _pdu) {
		Post p = new Post();
		p.id = Store.INSTANCE.nextId("post");
		p.accountId = _conn.accountId();
		p.sharedFixed = Pdus.i(_pdu, 1);
		p.time = System.currentTimeMillis();
		List<Object> ids = readContents(p, _pdu, 2);
		ss().posts.put(p.id, p);
		ss().addEvent(p, p.accountId, 0, SocialStore.EVENT_POST, "");
		List<Object> data = new ArrayList<Object>();
		Collections.addAll(data, 1, Pdus.str(_pdu, 0), p.id);
		data.addAll(ids);
		_conn.send(notify(1, data.toArray()));
		feedNews(p.accountId);
	}

	// C2S_PostAddComment: [post id, local comment id, forward 0/1, (local content id, type, content)...]
	static void addComment(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		Post parent = ss().post(Pdus.l(_pdu, 0));
		if (parent == null || parent.parentId != 0) {
			_conn.send(notify(10, 0, Pdus.str(_pdu, 1)));
			_conn.send(notify(42, Pdus.l(_pdu, 0)));
			return;
		}
		Post c = new Post();
		c.id = Store.INSTANCE.nextId("post");
		c.accountId = me;
		c.parentId = parent.id;
		c.time = System.currentTimeMillis();
		List<Object> ids = readContents(c, _pdu, 3);
		ss().posts.put(c.id, c);
		Event e = ss().addEvent(parent, me, c.id, SocialStore.EVENT_COMMENT, text(c));
		List<Object> data = new ArrayList<Object>();
		Collections.addAll(data, 1, Pdus.str(_pdu, 1), c.id);
		data.addAll(ids);
		_conn.send(notify(10, data.toArray()));
		tellAuthor(e, parent);
		if (Pdus.i(_pdu, 2) == 1) {
			ss().addEvent(parent, me, c.id, SocialStore.EVENT_FORWARD, text(c));
			feedNews(me);
		}
	}

	// C2S_PostSyncList: [1 feed / 2 member's posts, account, older than row, newer than row (0), limit]
	static void syncList(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		long host = type == 2 ? Pdus.l(_pdu, 1) : me;
		long start = Pdus.l(_pdu, 2);
		int limit = Pdus.i(_pdu, 4);
		List<Event> all = new ArrayList<Event>();
		for (Event e : eventsNewestFirst()) {
			if (type == 2 ? (e.actionAccountId == host && (e.type == SocialStore.EVENT_POST || e.type == SocialStore.EVENT_FORWARD))
					: inFeed(me, e)) {
				all.add(e);
			}
		}
		// a start row with no limit asks for everything newer than it (pull down)
		List<Event> rows = start > 0 && limit == 0 ? page(all, host, 0, start, 0) : page(all, host, start, 0, limit);
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(rows.size());
		for (Event e : rows) {
			blocks.addAll(listEntry(e, host, ss().post(e.postId)));
		}
		_conn.send(Pdus.of(PDU.S2C_POST_LIST, blocks));
	}

	// C2S_PostSyncNotification: [older than row, newer than row, limit]
	static void syncNotification(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		List<Event> all = new ArrayList<Event>();
		for (Event e : eventsNewestFirst()) {
			if (isNotification(me, e)) {
				all.add(e);
			}
		}
		List<Event> rows = page(all, me, Pdus.l(_pdu, 0), Pdus.l(_pdu, 1), Pdus.i(_pdu, 2) > 0 ? Pdus.i(_pdu, 2) : 20);
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(rows.size());
		for (Event e : rows) {
			blocks.addAll(notificationEntry(e, me, ss().post(e.postId)));
		}
		_conn.send(Pdus.of(PDU.S2C_POST_NOTIFICATION_LIST, blocks));
	}

	// C2S_PostSyncStatus: [post ids...]; a post that is gone is reported as such (42)
	static void syncStatus(Conn _conn, PDU _pdu) {
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(0);
		int n = 0;
		for (int i = 0; i < Pdus.count(_pdu); i++) {
			Post p = ss().post(Pdus.l(_pdu, i));
			if (p == null) {
				_conn.send(notify(42, Pdus.l(_pdu, i)));
				continue;
			}
			Collections.addAll(blocks, p.id, p.views, p.count(1), p.count(2), commentCount(p), opinion(p, _conn.accountId()));
			n++;
		}
		blocks.set(0, n);
		_conn.send(Pdus.of(PDU.S2C_POST_STATUS, blocks));
	}

	// C2S_PostDetail: [1 post / 2 comment, id]
	static void detail(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		int type = Pdus.i(_pdu, 0);
		long id = Pdus.l(_pdu, 1);
		Post p = ss().post(id);
		if (p == null || (type == 1) != (p.parentId == 0)) {
			_conn.send(type == 2 ? notify(43, id) : notify(42, id));
			return;
		}
		if (type == 1) {
			p.views++;
		}
		Account a = acc(p.accountId);
		List<Object> blocks = new ArrayList<Object>();
		Collections.addAll(blocks, type, p.id, p.accountId, a.name, a.avatarVersion, p.time, p.views, p.count(1),
				p.count(2), commentCount(p), opinion(p, me), p.sharedFixed, p.contents.size(), bonus(p) ? 1 : 0);
		for (Content c : p.contents) {
			Collections.addAll(blocks, c.id, p.id, c.type, contentFor(c, me));
		}
		_conn.send(Pdus.of(PDU.S2C_POST_DETAIL, blocks));
	}

	// C2S_PostSyncComment: [post id, start, limit]; oldest first
	static void syncComment(Conn _conn, PDU _pdu) {
		long postId = Pdus.l(_pdu, 0);
		if (ss().post(postId) == null) {
			_conn.send(notify(42, postId));
			return;
		}
		List<Post> page = Trade.page(ss().comments(postId), Pdus.i(_pdu, 1), Pdus.i(_pdu, 2));
		List<Object> blocks = new ArrayList<Object>();
		Collections.addAll(blocks, postId, page.size());
		for (Post c : page) {
			Account a = acc(c.accountId);
			Collections.addAll(blocks, c.id, c.accountId, c.time, a.name, a.avatarVersion, text(c), imageIds(c));
		}
		_conn.send(Pdus.of(PDU.S2C_POST_COMMENT_LIST, blocks));
	}

	// C2S_PostAction: [type, post id, ...]
	static void action(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		Account a = acc(me);
		int type = Pdus.i(_pdu, 0);
		long postId = Pdus.l(_pdu, 1);
		Post p = ss().post(postId);
		switch (type) {
		case 1: { // delete my post, its comments and events
			boolean ok = p != null && p.parentId == 0 && p.accountId == me;
			if (ok) {
				for (Post c : ss().comments(postId)) {
					ss().posts.remove(c.id);
				}
				ss().posts.remove(postId);
				ss().removeEvents(postId, -1, 0, 0);
				toOthers(me, Pdus.of(PDU.S2C_POST_ACTION, 1, postId, me, a.name));
			}
			_conn.send(notify(3, ok ? 1 : 0, postId));
			break;
		}
		case 2: { // delete a comment: its author or the post's
			long commentId = Pdus.l(_pdu, 2);
			Post c = ss().post(commentId);
			boolean ok = p != null && c != null && c.parentId == postId && (c.accountId == me || p.accountId == me);
			if (ok) {
				ss().posts.remove(commentId);
				ss().removeEvents(postId, -1, 0, commentId);
				toOthers(me, Pdus.of(PDU.S2C_POST_ACTION, 2, postId, commentId, me, a.name));
			}
			_conn.send(notify(12, ok ? 1 : 0, postId, commentId));
			break;
		}
		case 3: // thumb up
		case 4: { // thumb down
			int answer = type == 3 ? 20 : 22;
			if (p == null) {
				_conn.send(notify(answer, 0, postId));
				_conn.send(notify(42, postId));
				break;
			}
			int opinion = type == 3 ? 1 : 2;
			p.opinions.put(me, opinion);
			ss().removeEvents(postId, SocialStore.EVENT_THUMB_UP, me, 0);
			ss().removeEvents(postId, SocialStore.EVENT_THUMB_DOWN, me, 0);
			Event e = ss().addEvent(p, me, 0, opinion == 1 ? SocialStore.EVENT_THUMB_UP : SocialStore.EVENT_THUMB_DOWN, "");
			_conn.send(notify(answer, 1, postId));
			tellAuthor(e, p);
			break;
		}
		case 6: // undo thumb up
		case 7: { // undo thumb down
			int opinion = type == 6 ? 1 : 2;
			boolean ok = p != null && opinion(p, me) == opinion;
			if (ok) {
				p.opinions.remove(me);
				ss().removeEvents(postId, opinion == 1 ? SocialStore.EVENT_THUMB_UP : SocialStore.EVENT_THUMB_DOWN, me, 0);
			}
			_conn.send(notify(type == 6 ? 21 : 23, ok ? 1 : 0, postId));
			break;
		}
		case 8: { // forward
			if (p == null || p.parentId != 0) {
				_conn.send(notify(31, 0, postId));
				break;
			}
			Event e = ss().addEvent(p, me, 0, SocialStore.EVENT_FORWARD, "");
			_conn.send(notify(31, 1, postId));
			tellAuthor(e, p);
			feedNews(me);
			break;
		}
		case 9: { // remove a forward: [9, post id, its time, its account]; by that account or the post's
			long time = Pdus.l(_pdu, 2);
			long actor = Pdus.l(_pdu, 3);
			Event found = null;
			for (Event e : ss().events.values()) {
				if (e.postId == postId && e.type == SocialStore.EVENT_FORWARD && e.time == time && e.actionAccountId == actor) {
					found = e;
				}
			}
			boolean ok = found != null && (actor == me || found.postAccountId == me);
			if (ok) {
				ss().events.remove(found.id);
				toOthers(me, Pdus.of(PDU.S2C_POST_ACTION, 3, postId, time, actor, acc(actor).name));
			}
			_conn.send(notify(32, ok ? 1 : 0, postId, time, actor));
			break;
		}
		case 11: // vote: [11, post id, content id, question id, answers, (answer id, true/false)...]
			_conn.send(notify(80, vote(me, p, Pdus.l(_pdu, 2), _pdu) ? 1 : 0, postId));
			break;
		default:
			System.out.println("[post] action " + type + " not answered");
			break;
		}
	}

	/** A vote on an open poll: each (answer, chosen) pair; a single-choice poll keeps one answer. */
	private static boolean vote(long _me, Post _p, long _contentId, PDU _pdu) {
		SocialStore.Poll poll = null;
		for (Content c : _p == null ? Collections.<Content>emptyList() : _p.contents) {
			if (c.id == _contentId && c.poll != null) {
				poll = c.poll;
			}
		}
		if (poll == null || System.currentTimeMillis() > poll.timeClose) {
			return false;
		}
		for (int i = 5; i + 1 < Pdus.count(_pdu); i += 2) {
			long answerId = Pdus.l(_pdu, i);
			boolean chosen = Boolean.parseBoolean(Pdus.str(_pdu, i + 1));
			for (SocialStore.Answer a : poll.answers) {
				if (a.id == answerId) {
					if (chosen) {
						a.voters.add(_me);
					} else {
						a.voters.remove(_me);
					}
				} else if (chosen && poll.type != 2) {
					a.voters.remove(_me);
				}
			}
		}
		return true;
	}

	// C2S_PostComplain: [post id, reason, details]
	static void complain(Conn _conn, PDU _pdu) {
		SocialStore.Complaint c = new SocialStore.Complaint();
		c.postId = Pdus.l(_pdu, 0);
		c.accountId = _conn.accountId();
		c.reason = Pdus.str(_pdu, 1);
		c.details = Pdus.str(_pdu, 2);
		c.time = System.currentTimeMillis();
		ss().complaints.add(c);
		_conn.send(notify(40, ss().post(c.postId) != null ? 1 : 0));
	}

	private static long score(Post _p) {
		return _p.count(1) * 3L + commentCount(_p) * 2L + _p.views - _p.count(2);
	}

	// C2S_PostPopularList: [0 all / 1 last two weeks, start, limit] -> 7007 type 1 / 3
	static void popular(Conn _conn, PDU _pdu) {
		int type = Pdus.i(_pdu, 0);
		long since = type == 1 ? System.currentTimeMillis() - 14 * DAY : 0;
		List<Post> all = new ArrayList<Post>();
		for (Post p : ss().posts.values()) {
			if (p.parentId == 0 && p.time >= since) {
				all.add(p);
			}
		}
		all.sort(Comparator.comparingLong(PostHandlers::score).thenComparingLong(_p -> _p.time).reversed());
		_conn.send(postPage(type == 1 ? 3 : 1, all, _conn.accountId(), Pdus.i(_pdu, 1), Pdus.i(_pdu, 2)));
	}

	// C2S_PostSearch: [keyword, start, limit] -> 7007 type 2, newest first
	static void search(Conn _conn, PDU _pdu) {
		String key = Pdus.str(_pdu, 0).trim().toLowerCase();
		List<Post> all = new ArrayList<Post>();
		for (Post p : ss().posts.values()) {
			if (p.parentId == 0 && !key.isEmpty()
					&& (text(p).toLowerCase().contains(key) || json(p).toLowerCase().contains(key))) {
				all.add(0, p);
			}
		}
		_conn.send(postPage(2, all, _conn.accountId(), Pdus.i(_pdu, 1), Pdus.i(_pdu, 2)));
	}

	private static PDU postPage(int _type, List<Post> _all, long _viewer, int _start, int _limit) {
		List<Post> page = Trade.page(_all, _start, _limit);
		List<Object> blocks = new ArrayList<Object>();
		Collections.addAll(blocks, _type, page.size());
		for (Post p : page) {
			blocks.addAll(popularEntry(p, _viewer));
		}
		return Pdus.of(PDU.S2C_POST_POPULAR_LIST, blocks);
	}

	// C2S_PostSearchEmbedDetails: [type, id]: 1/4 meeting, 2/5 product, 3/6 post
	static void embed(Conn _conn, PDU _pdu) {
		int type = Pdus.i(_pdu, 0);
		long id = Pdus.l(_pdu, 1);
		List<Object> found;
		int unknown;
		int review;
		if (type == 1 || type == 4) {
			found = SocialHandlers.meetingEmbed.apply(id);
			unknown = 60;
			review = 63;
		} else if (type == 2 || type == 5) {
			found = SocialHandlers.productEmbed.apply(id);
			unknown = 61;
			review = 64;
		} else {
			Post p = ss().post(id);
			found = null;
			if (p != null && p.parentId == 0) {
				String title = text(p).isEmpty() ? obj(json(p)).optString("shareTitle", "") : text(p);
				String images = imageIds(p);
				found = new ArrayList<Object>();
				Collections.addAll(found, p.id, title, images.isEmpty() ? "" : images.split("_")[0]);
			}
			unknown = 62;
			review = 62;
		}
		if (found == null) {
			_conn.send(notify(unknown, 1));
		} else if (found.isEmpty()) {
			_conn.send(notify(review, 1));
		} else {
			List<Object> blocks = new ArrayList<Object>();
			blocks.add(type);
			blocks.addAll(found);
			_conn.send(Pdus.of(PDU.S2C_POST_SEARCH_EMBED_DETAILS, blocks));
		}
	}

	// C2S_UpdateMeetingOrProductReferalInPost: [referrer, (1 meeting / 2 product, id)...]
	static void referral(Conn _conn, PDU _pdu) {
		long referrer = Pdus.l(_pdu, 0);
		if (referrer == 0 || referrer == _conn.accountId()) {
			return;
		}
		for (int i = 1; i + 1 < Pdus.count(_pdu); i += 2) {
			ss().referrals.put(_conn.accountId() + "_" + Pdus.i(_pdu, i) + "_" + Pdus.l(_pdu, i + 1), referrer);
		}
	}

	// C2S_PostPollSyncAccountList: [post id, content id, question id, answer id, start, limit]
	static void pollAccounts(Conn _conn, PDU _pdu) {
		long me = _conn.accountId();
		Post p = ss().post(Pdus.l(_pdu, 0));
		SocialStore.Answer answer = null;
		for (Content c : p == null ? Collections.<Content>emptyList() : p.contents) {
			if (c.id == Pdus.l(_pdu, 1) && c.poll != null && !c.poll.anonymous) {
				for (SocialStore.Answer a : c.poll.answers) {
					if (a.id == Pdus.l(_pdu, 3)) {
						answer = a;
					}
				}
			}
		}
		List<Long> voters = answer == null ? Collections.<Long>emptyList() : new ArrayList<Long>(answer.voters);
		List<Long> page = Trade.page(voters, Pdus.i(_pdu, 4), Pdus.i(_pdu, 5));
		List<Object> blocks = new ArrayList<Object>();
		blocks.add(page.size());
		for (long id : page) {
			Account v = acc(id);
			Collections.addAll(blocks, v.id, v.avatarVersion, v.name, ss().relation(me, v.id), ss().relation(v.id, me));
		}
		_conn.send(Pdus.of(PDU.S2C_POST_POLL_ACCOUNT_LIST, blocks));
	}

	// C2S_PostSyncPollStatus: [post id]
	static void pollStatus(Conn _conn, PDU _pdu) {
		long postId = Pdus.l(_pdu, 0);
		Post p = ss().post(postId);
		if (p == null) {
			_conn.send(notify(42, postId));
			return;
		}
		List<Object> blocks = new ArrayList<Object>();
		Collections.addAll(blocks, 0, postId);
		int n = 0;
		for (Content c : p.contents) {
			if (c.poll != null) {
				Collections.addAll(blocks, c.id, pollJson(c.poll, _conn.accountId()));
				n++;
			}
		}
		blocks.set(0, n);
		_conn.send(Pdus.of(PDU.S2C_POST_SYNC_POLL_STATUS, blocks));
	}
}
