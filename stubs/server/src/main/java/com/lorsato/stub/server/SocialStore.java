package com.lorsato.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in backend: what the social side holds in memory: friends, follows, remarks and friend
 * requests; posts, comments (posts with a parent), their contents, polls and opinions; the post
 * events the feeds and notifications are made of; post reports; referrals through posts; and the
 * feedback tickets of each account. Read and written under the Store lock, as every handler runs.
 */
public class SocialStore {

	public static final SocialStore INSTANCE = new SocialStore();

	/** post events: 0 new post, 1 comment, 2 thumb up, 3 thumb down, 4 forward */
	public static final int EVENT_POST = 0;
	public static final int EVENT_COMMENT = 1;
	public static final int EVENT_THUMB_UP = 2;
	public static final int EVENT_THUMB_DOWN = 3;
	public static final int EVENT_FORWARD = 4;

	/** friends, both ways */
	public final Map<Long, Set<Long>> friends = new HashMap<Long, Set<Long>>();
	/** the accounts each account follows */
	public final Map<Long, Set<Long>> follows = new HashMap<Long, Set<Long>>();
	/** remark names an account gave others */
	public final Map<Long, Map<Long, String>> remarks = new HashMap<Long, Map<Long, String>>();
	/** open friend requests, by the account asked, then by the account asking */
	public final Map<Long, Map<Long, Request>> requests = new HashMap<Long, Map<Long, Request>>();

	/** posts and comments by id (ids grow, so the map keeps them in time order) */
	public final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
	/** post events by id, in time order */
	public final Map<Long, Event> events = new LinkedHashMap<Long, Event>();
	public final List<Complaint> complaints = new ArrayList<Complaint>();
	/** who referred an account to a meeting (kind 1) or product (kind 2): "accountId_kind_id" -> referrer */
	public final Map<String, Long> referrals = new HashMap<String, Long>();

	/** feedback tickets by account */
	public final Map<Long, List<Ticket>> tickets = new HashMap<Long, List<Ticket>>();
	/** support replies not yet acknowledged (C2S_CommAction 1), by account */
	public final Map<Long, List<Reply>> replies = new HashMap<Long, List<Reply>>();
	/** system notices not yet delivered, by account */
	public final Map<Long, List<Notice>> notices = new HashMap<Long, List<Notice>>();

	private SocialStore() {
	}

	static <K, V> Set<V> setOf(Map<K, Set<V>> _map, K _key) {
		Set<V> s = _map.get(_key);
		if (s == null) {
			s = new LinkedHashSet<V>();
			_map.put(_key, s);
		}
		return s;
	}

	static <K, V> List<V> listOf(Map<K, List<V>> _map, K _key) {
		List<V> l = _map.get(_key);
		if (l == null) {
			l = new ArrayList<V>();
			_map.put(_key, l);
		}
		return l;
	}

	public boolean isFriend(long _a, long _b) {
		Set<Long> s = friends.get(_a);
		return s != null && s.contains(_b);
	}

	public boolean isFollowing(long _a, long _b) {
		Set<Long> s = follows.get(_a);
		return s != null && s.contains(_b);
	}

	/**
	 * The relation type of _b as _a sees it, as model.AccountModel keeps it: 5 blocked by _a,
	 * 1 friend, 4 following each other, 2 _a follows _b, 3 _b follows _a, 0 none.
	 */
	public int relation(long _a, long _b) {
		Account a = Store.INSTANCE.account(_a);
		if (a != null && a.blocked.contains(_b)) {
			return 5;
		}
		if (isFriend(_a, _b)) {
			return 1;
		}
		boolean out = isFollowing(_a, _b);
		boolean in = isFollowing(_b, _a);
		return out && in ? 4 : out ? 2 : in ? 3 : 0;
	}

	public String remark(long _a, long _b) {
		Map<Long, String> m = remarks.get(_a);
		String r = m == null ? null : m.get(_b);
		return r == null ? "" : r;
	}

	/** The accounts following _a, in the order they started. */
	public List<Long> fans(long _a) {
		List<Long> r = new ArrayList<Long>();
		for (Map.Entry<Long, Set<Long>> e : follows.entrySet()) {
			if (e.getValue().contains(_a)) {
				r.add(e.getKey());
			}
		}
		return r;
	}

	/** S2C_ContactsList's 13 blocks for account _b as _a sees it. */
	public List<Object> contactEntry(long _a, Account _b) {
		return Pdus.contactEntry(_b, remark(_a, _b.id), relation(_a, _b.id), relation(_b.id, _a));
	}

	public Post post(long _id) {
		return posts.get(_id);
	}

	public List<Post> comments(long _postId) {
		List<Post> r = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (p.parentId == _postId) {
				r.add(p);
			}
		}
		return r;
	}

	/** Adds a post event and returns it. */
	public Event addEvent(Post _post, long _actionAccountId, long _actionPostId, int _type, String _text) {
		Event e = new Event();
		e.id = Store.INSTANCE.nextId("postEvent");
		e.postId = _post.id;
		e.postAccountId = _post.accountId;
		e.actionPostId = _actionPostId;
		e.actionAccountId = _actionAccountId;
		e.time = System.currentTimeMillis();
		e.type = _type;
		e.text = _text == null ? "" : _text;
		events.put(e.id, e);
		return e;
	}

	/** Removes the events of a post that match a type, an acting account and an action post; 0 matches any. */
	public void removeEvents(long _postId, int _type, long _actionAccountId, long _actionPostId) {
		events.values().removeIf(_e -> _e.postId == _postId && (_type < 0 || _e.type == _type)
				&& (_actionAccountId == 0 || _e.actionAccountId == _actionAccountId)
				&& (_actionPostId == 0 || _e.actionPostId == _actionPostId));
	}

	/** The meeting (kind 1) or product (kind 2) referrer of an account, recorded when it opened a post embedding it; 0 when none. */
	public long referrer(long _accountId, int _kind, long _id) {
		Long r = referrals.get(_accountId + "_" + _kind + "_" + _id);
		return r == null ? 0 : r;
	}

	/** A friend request: the message and where the asker found the account. */
	public static class Request {
		public String msg = "";
		public String source = "";
		public long time;
		/** handed to the asked account (it was connected, or synced its friends since) */
		public boolean delivered;
	}

	/** A post (parentId 0) or a comment on post parentId. */
	public static class Post {
		public long id;
		public long accountId;
		public long parentId;
		/** C2S_PostAdd's type: 1 the shares of the post stay with its author */
		public int sharedFixed;
		public long time;
		public int views;
		public final List<Content> contents = new ArrayList<Content>();
		/** 1 thumb up, 2 thumb down, by account */
		public final Map<Long, Integer> opinions = new HashMap<Long, Integer>();

		public int count(int _opinion) {
			int n = 0;
			for (int o : opinions.values()) {
				if (o == _opinion) {
					n++;
				}
			}
			return n;
		}
	}

	/** One content of a post: 1 text, 2 image (its id is the image id), 3 embed JSON, 4 poll. */
	public static class Content {
		public long id;
		public int type;
		public String content = "";
		public Poll poll;
	}

	/** A poll question: type 2 multiple choice, otherwise single. */
	public static class Poll {
		public long id;
		public String question = "";
		public int type;
		public boolean anonymous;
		public int validDays;
		public long timeClose;
		public final List<Answer> answers = new ArrayList<Answer>();

		public Set<Long> voters() {
			Set<Long> r = new LinkedHashSet<Long>();
			for (Answer a : answers) {
				r.addAll(a.voters);
			}
			return r;
		}
	}

	public static class Answer {
		public long id;
		public String answer = "";
		/** in voting order */
		public final Set<Long> voters = new LinkedHashSet<Long>();
	}

	/** What happened to a post; the feeds and notifications are lists of these. */
	public static class Event {
		public long id;
		public long postId;
		public long postAccountId;
		/** the comment of a comment or comment-and-forward event, else 0 */
		public long actionPostId;
		public long actionAccountId;
		public long time;
		public int type;
		public String text = "";
	}

	/** A report about a post or comment. */
	public static class Complaint {
		public long postId;
		public long accountId;
		public String reason = "";
		public String details = "";
		public long time;
	}

	/** A feedback message an account sent to support. */
	public static class Ticket {
		public long id;
		public long localId;
		public long time;
		public String text = "";
		public byte[] image = new byte[0];
	}

	/** A support reply to an account. */
	public static class Reply {
		public long id;
		public long time;
		public String text = "";
	}

	/** A system notice (S2C_CommSystemMsg): its type, time and content strings. */
	public static class Notice {
		public int type;
		public long time;
		public List<Object> contents = new ArrayList<Object>();
	}
}
