package com.lorsato.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongFunction;

/**
 * Stand-in backend: what the chat side holds in memory (groups and their members, group and
 * private messages, lucky money, product and meeting links to groups, group complaints), plus
 * the server's own fixed list of group categories. Read and written under the Store lock, as
 * every handler runs.
 */
public class ChatStore {

	public static final ChatStore INSTANCE = new ChatStore();

	public final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
	/** group messages, by id (ids grow, so the map keeps them in time order) */
	public final Map<Long, Msg> msgs = new LinkedHashMap<Long, Msg>();
	/** private messages, by id */
	public final Map<Long, Msg> privateMsgs = new LinkedHashMap<Long, Msg>();
	/** group and private messages that came for an account while it was not connected, by account */
	public final Map<Long, List<Msg>> undelivered = new LinkedHashMap<Long, List<Msg>>();
	public final Map<Long, LuckyMoney> luckyMoneys = new LinkedHashMap<Long, LuckyMoney>();
	/** product and meeting links to groups, by id */
	public final Map<Long, Link> links = new LinkedHashMap<Long, Link>();
	public final List<Complaint> complaints = new ArrayList<Complaint>();

	/** The group categories: id, level1, level2 (0 for a top category), name. */
	public static final List<Category> CATEGORIES = new ArrayList<Category>();
	/** level1 of the college categories (C2S_ChatPopularList 7 and 8) */
	public static final int COLLEGE_LEVEL1 = 6;

	static {
		String[][] tree = {
				{ "Life and friends", "Hobbies", "Sports", "Travel" },
				{ "Work and business", "Startups", "Industry", "Jobs" },
				{ "Shopping", "Group buying", "Second-hand" },
				{ "Learning", "Languages", "Exams" },
				{ "Local", "Neighbourhood", "City events" },
				{ "College", "Student startups", "Part-time jobs", "Second-hand swap", "Seeking part-time work" } };
		for (int l1 = 1; l1 <= tree.length; l1++) {
			CATEGORIES.add(new Category(l1, l1, 0, tree[l1 - 1][0]));
			for (int l2 = 1; l2 < tree[l1 - 1].length; l2++) {
				CATEGORIES.add(new Category(l1 * 100 + l2, l1, l2, tree[l1 - 1][l2]));
			}
		}
	}

	/**
	 * What the deal and meeting parts tell about a product or a meeting that a link names; they
	 * set these lookups when they hold products and meetings. null: no such product or meeting.
	 */
	public static LongFunction<Target> products = _id -> null;
	public static LongFunction<Target> meetings = _id -> null;

	/**
	 * The comment threads of an account for C2S_CommentList, one list of blocks per thread in the
	 * record order S2C_MyProductCommentList (16 blocks) and S2C_MyMeetingCommentList (6 blocks)
	 * read; set by the deal and meeting parts.
	 */
	public static LongFunction<List<List<Object>>> productThreads = _accountId -> Collections.emptyList();
	public static LongFunction<List<List<Object>>> meetingThreads = _accountId -> Collections.emptyList();

	private ChatStore() {
	}

	public Group group(long _id) {
		return groups.get(_id);
	}

	/** The groups an account belongs to (blocked members included). */
	public List<Group> groupsOf(long _accountId) {
		List<Group> r = new ArrayList<Group>();
		for (Group g : groups.values()) {
			if (g.members.containsKey(_accountId)) {
				r.add(g);
			}
		}
		return r;
	}

	public static Category category(int _id) {
		for (Category c : CATEGORIES) {
			if (c.id == _id) {
				return c;
			}
		}
		return null;
	}

	/** A chat group. avatarVersion 1 is the picture the app builds from the members' avatars. */
	public static class Group {
		public long id;
		public String title = "";
		public String description = "";
		public int avatarVersion = 1;
		public boolean official;
		public boolean isPublic;
		public int points;
		public boolean closed;
		public int categoryId;
		public String country = "";
		public String state = "";
		public String city = "";
		public long time;
		/** by account id, in joining order */
		public final Map<Long, Member> members = new LinkedHashMap<Long, Member>();

		public Member leader() {
			for (Member m : members.values()) {
				if (m.owner) {
					return m;
				}
			}
			return null;
		}

		public boolean isLeader(long _accountId) {
			Member m = members.get(_accountId);
			return m != null && m.owner;
		}
	}

	/** A member of a group: its nickname in the group, leader, muted the group, blocked. */
	public static class Member {
		public long accountId;
		public String nickname = "";
		public boolean owner;
		public boolean silent;
		public boolean blocked;
		public long time;
	}

	/** A group message (groupId set) or a private one (toAccountId set). */
	public static class Msg {
		public long id;
		public long accountId;
		public long groupId;
		public long toAccountId;
		public String nickname = "";
		public long time;
		public int type;
		public String content = "";
	}

	/** Lucky money (amounts in fen); chatType 1 in a group, 2 in a private chat. */
	public static class LuckyMoney {
		public long id;
		public long senderId;
		public int chatType;
		/** the group, or the account it was sent to */
		public long targetId;
		/** 0 lucky (random shares), 1 ordinary (equal shares) */
		public int type;
		public int total;
		public int parts;
		public String des = "";
		public long time;
		public boolean refunded;
		public final List<Grab> grabs = new ArrayList<Grab>();

		public int taken() {
			int sum = 0;
			for (Grab g : grabs) {
				sum += g.amount;
			}
			return sum;
		}

		public Grab grabOf(long _accountId) {
			for (Grab g : grabs) {
				if (g.accountId == _accountId) {
					return g;
				}
			}
			return null;
		}
	}

	/** One share taken. */
	public static class Grab {
		public long accountId;
		public int amount;
		public long time;
	}

	/** A product (kind 1) or meeting (kind 2) linked to a group: status 0 applied, 1 linked. */
	public static class Link {
		public long id;
		public int kind;
		public long targetId;
		public long groupId;
		public int status;
		/** the captain or host who applied */
		public long applicantId;
		public long time;
	}

	/** A report about a group. */
	public static class Complaint {
		public long groupId;
		public long accountId;
		public String type = "";
		public String description = "";
		public int images;
		public long time;
	}

	public static class Category {
		public final int id;
		public final int level1;
		public final int level2;
		public final String name;

		Category(int _id, int _level1, int _level2, String _name) {
			id = _id;
			level1 = _level1;
			level2 = _level2;
			name = _name;
		}
	}

	/** A product or meeting as a link shows it. */
	public static class Target {
		public String title = "";
		public int imageVersion;
		/** the captain or host */
		public long ownerId;
	}
}
