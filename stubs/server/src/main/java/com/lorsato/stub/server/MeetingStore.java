/*
 * Holds every meeting and review version in one static map that does no locking of its own, and
 * mains() filters the versions out by a parentMeetingId of zero. Each Meeting keeps its own
 * members, operators and comments, counts places taken from its members' tickets, and works out
 * its shown status from the clock on each call rather than storing it.
 */
package com.lorsato.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in backend: the meetings the server holds in memory (what clients sent with
 * C2S_MeetingAdd/Edit, the members who viewed, registered, bought and commented, the board's
 * comments, the check-in operators). Read and written under the Store lock, as every handler
 * runs. Other parts read it through the plain getters (home page, post embeds, chat links).
 *
 * A meeting goes to review (status 11) when it is added; the stand-in reviewer publishes it (20)
 * a moment later. A published meeting reads as open (20) before its start, in session (25)
 * until its end and finished (31) after; a cancelled one is 32 (components/view/
 * MeetingStatusView). An edit of a meeting is a version of its own (parentMeetingId set, status
 * 11) until the reviewer publishes it into the meeting it edits.
 */
public class MeetingStore {

	public static final int STATUS_REVIEW = 11;
	public static final int STATUS_REJECTED = 12;
	public static final int STATUS_OPEN = 20;
	public static final int STATUS_INSESSION = 25;
	public static final int STATUS_CLOSED_SUCCESS = 31;
	public static final int STATUS_CLOSED_CANCEL = 32;

	/** all meetings and versions under review, by id (ids grow, so the map keeps them in time order) */
	public static final Map<Long, Meeting> meetings = new LinkedHashMap<Long, Meeting>();

	public static Meeting meeting(long _id) {
		return meetings.get(_id);
	}

	/** The meetings themselves (no versions under review), oldest first. */
	public static List<Meeting> mains() {
		List<Meeting> r = new ArrayList<Meeting>();
		for (Meeting m : meetings.values()) {
			if (m.parentMeetingId == 0) {
				r.add(m);
			}
		}
		return r;
	}

	/** A meeting as the server keeps it; price and bonus in yuan as the app sends them. */
	public static class Meeting {
		public long id;
		public long parentMeetingId;
		public long childMeetingId;
		public long hostId;
		public long timeStart;
		public long timeEnd;
		/** registration closes */
		public long timeClose;
		public String country = "";
		public String state = "";
		public String city = "";
		public String address = "";
		public String longitude = "";
		public String latitude = "";
		public String title = "";
		public int titleImageVersion;
		public String titleImageSize = "";
		public String refundPolicy = "";
		public double price;
		public double bonus;
		public int maxParticipants;
		public int maxCompanions;
		/** what the host's balance froze for it (price times places), in fen */
		public int deposit;
		/** the stored status: 11, 12, 20 (published) or 32; see status() */
		public int status = STATUS_REVIEW;
		public boolean bPublic = true;
		public int formFields;
		public String formCN1 = "";
		public String formCN2 = "";
		public int valid = 1;
		public int viewCount;
		public long time;
		public final List<Trade.Content> contents = new ArrayList<Trade.Content>();
		/** by account id */
		public final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
		/** accounts that may check attendees in, besides the host */
		public final Set<Long> operators = new LinkedHashSet<Long>();
		/** the board; a comment's picture is image type 13 */
		public final List<Trade.Comment> comments = new ArrayList<Trade.Comment>();

		/** The status the app shows: a published meeting by the time of day. */
		public int status() {
			if (status != STATUS_OPEN) {
				return status;
			}
			long now = System.currentTimeMillis();
			return now < timeStart ? STATUS_OPEN : now < timeEnd ? STATUS_INSESSION : STATUS_CLOSED_SUCCESS;
		}

		public boolean isPublished() {
			return status == STATUS_OPEN;
		}

		/** places taken: the tickets of all members */
		public int participantedCount() {
			int n = 0;
			for (Member mm : members.values()) {
				n += mm.numBought;
			}
			return n;
		}

		public Member member(long _accountId) {
			return members.get(_accountId);
		}

		public boolean canCheckIn(long _accountId) {
			return _accountId == hostId || operators.contains(_accountId);
		}
	}

	/** An account's part in a meeting: viewer, registrant, commenter, host. */
	public static class Member extends Trade.Member {
		public long meetingId;
		public long timeLastView;
		public long timePurchase;
		public int numBought;
		public String receipt = "";
		public String fmName = "";
		public String fmPhone = "";
		public String fmEmail = "";
		public String fmCompany = "";
		public String fmTitle = "";
		public String fmCV1 = "";
		public String fmCV2 = "";
		/** what the balance paid for the tickets, in fen (refunded on cancel) */
		public int paid;
		/** check-in time, 0 when not checked in */
		public long timeAttend;
	}
}
