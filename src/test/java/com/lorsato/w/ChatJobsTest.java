/*
 * Robolectric tests that drive the chat screens end to end. Each test simulates server messages
 * through App.s2c and checks the requests the app sends through App.lastSent and App.hasSent. The
 * static helpers build the server payloads (groups, members, messages, profile), open the group or
 * private chat screens and read their message rows. They also perform user actions such as
 * sending, long-pressing, tapping links and typing a pay password. Every test calls login() first,
 * because it empties the chat state kept in static fields. A screen must be open before the server
 * messages it should display arrive, and a send must be acknowledged before its row shows as sent.
 */
package com.lorsato.w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.PostJobsTest.App;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.chat.ChatAddCreateNewGroupView;
import com.lorsato.w.activity.chat.ChatGroupAtMemberListActivity;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.chat.ChatPrivateViewActivity;
import com.lorsato.w.activity.chat.ChatSelectGroupShareActivity;
import com.lorsato.w.dao.ChatDao;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatsModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * RobolectricTestRunner runs each test against a simulated Android framework on the JVM. The
 * helpers move the main looper forward with App.idle, App.settle and App.await instead of waiting
 * in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * JUnit runs this after every test, including failed ones, so App.tearDown always gets its
	 * turn before the next test logs in.
	 */
	@After
	public void tearDown() throws Exception {
		App.tearDown();
	}

	/**
	 * ME is App's logged-in account, so messages addressed to it reach this user. The other tests
	 * use group ids 50002 to 50005 so they never collide with GROUP.
	 */
	static final long ME = App.ME, BOB = 20002L, CAROL = 20003L, GROUP = 50001L;

	/** 5201 type 2 (update) with one group; members are JSON objects from member() */
	static void group(long _groupId, String _title, String... _members) {
		// The members are joined with commas inside square brackets, so a call with no members
		// sends "[]". For group(GROUP, "Hikers", member(ME, "Me", true)), the title field is
		// "Hikers", the next field is "about Hikers" and the last field is a one-element JSON
		// array.
		App.s2c(5201, "2", "1", Long.toString(_groupId), "0", "0", "1", _title, "about " + _title, "0", "0", "0", "", "", "",
				"[" + String.join(",", _members) + "]");
	}

	static String member(long _accountId, String _nickname, boolean _owner) {
		// The JSON is built by concatenation with no escaping, so a nickname containing a quote or
		// backslash would produce invalid JSON. For example, member(BOB, "Bob", false) gives
		// {"accountId":20002,"nickname":"Bob","owner":false,...} with fixed silent, blocked and
		// relation fields.
		return "{\"accountId\":" + _accountId + ",\"nickname\":\"" + _nickname + "\",\"owner\":" + _owner
				+ ",\"silent\":false,\"blocked\":false,\"relationType\":1,\"oppositeRelationType\":1}";
	}

	/** 5200: a text message of another member */
	static void groupText(long _groupId, long _serverMsgId, long _from, String _name, String _text) {
		// The text goes into the content JSON unescaped under chat_txt_msg_content, with content
		// type 1. Texts containing quotes must not be passed here.
		groupMsg(_groupId, _serverMsgId, _from, _name, 1, "{\"chat_txt_msg_content\":\"" + _text + "\"}");
	}

	/** 5200: a message of another member, of a content type */
	static void groupMsg(long _groupId, long _serverMsgId, long _from, String _name, int _type, String _content) {
		// The send time is the current clock, so each message is the newest one the screen has
		// seen. The ids are passed as decimal strings, like every other PDU field here.
		App.s2c(5200, Long.toString(_serverMsgId), Long.toString(_from), Long.toString(_groupId), _name,
				Long.toString(System.currentTimeMillis()), Integer.toString(_type), _content);
	}

	static ChatGroupViewActivity openGroup() {
		// The extras name GROUP and the title the screen opens with. account_id is -1 and
		// back_to_from_page is false.
		Intent intent = new Intent(LorsatoApp.getInstance(), ChatGroupViewActivity.class);
		intent.putExtra("group_id", GROUP);
		intent.putExtra("name", "Hikers");
		intent.putExtra("account_id", -1L);
		intent.putExtra("back_to_from_page", false);
		// setup() takes the activity through create, start and resume. The test that opens a group
		// later checks that this start sends a 1054 request carrying GROUP.
		ChatGroupViewActivity view = Robolectric.buildActivity(ChatGroupViewActivity.class, intent).setup().get();
		// Lets work posted during start-up run, so the screen has finished loading before a test
		// feeds it messages.
		App.idle();
		return view;
	}

	static ChatPrivateViewActivity openPrivate() {
		// Bob is delivered as a contact in a 6011 list before the private screen opens, so the
		// screen starts with a known peer.
		App.s2c(6011, PostJobsTest.concat(new String[]{"1", "1", "1", "1"}, ContactJobsTest.account(BOB, "Bob", 1)));
		Intent intent = new Intent(LorsatoApp.getInstance(), ChatPrivateViewActivity.class);
		intent.putExtra("account_id", BOB);
		intent.putExtra("name", "Bob");
		ChatPrivateViewActivity view = Robolectric.buildActivity(ChatPrivateViewActivity.class, intent).setup().get();
		App.idle();
		return view;
	}

	static ListView messages(android.app.Activity _chat) {
		// PullToRefreshListView wraps the ListView that actually holds the message rows. Tests
		// read that inner list through getRefreshableView.
		return ((PullToRefreshListView) _chat.findViewById(R.id.chatMsg_listView)).getRefreshableView();
	}

	/** texts of the rows the chat screen shows */
	static java.util.List<String> texts(android.app.Activity _chat) {
		ListView list = messages(_chat);
		java.util.List<String> texts = new java.util.ArrayList<String>();
		// Header and footer rows are skipped. For example, with one header, three messages and no
		// footer, the count is 4 and i runs from 1 to 3. Group screens hold ChatMsgModel items and
		// private screens hold ChatPrivateMsgModel items; any other item type would throw a
		// ClassCastException.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			texts.add(item instanceof ChatMsgModel ? ((ChatMsgModel) item).getText()
					: ((com.lorsato.w.model.ChatPrivateMsgModel) item).getText());
		}
		return texts;
	}

	/** types and sends a text on a chat screen; the server acknowledges it with this id and time */
	static String[] send(android.app.Activity _chat, String _text, int _c2s, long _serverMsgId, long _time) throws Exception {
		// Emptying the capture list makes the wait below see only this send, not one left over
		// from earlier in the test.
		App.sent.clear();
		((TextView) _chat.findViewById(R.id.send_msg_txt)).setText(_text);
		_chat.findViewById(R.id.send_btn).performClick();
		// The request may be built after the click returns, so the helper waits until a PDU of
		// this number has been captured.
		App.await(() -> App.hasSent(_c2s));
		// sent[0] is the id the client gave the message. Both acknowledgments below echo it back
		// so the app can match the reply to its pending row.
		String[] sent = App.lastSent(_c2s);
		// Tells the last captured request that the socket took it. Without this call the send
		// queue would not move on to a later message.
		App.sentRequests.get(App.sentRequests.size() - 1).didSendSuccess();
		// A group send (1050) is acknowledged by 5202 of type 11. Every other number, such as the
		// private 1510, is acknowledged by 9002 of type 1.
		if (_c2s == 1050) {
			App.s2c(5202, "11", "1", sent[0], Long.toString(_serverMsgId), Long.toString(_time));
		} else {
			App.s2c(9002, "1", "1", sent[0], Long.toString(_serverMsgId), Long.toString(_time));
		}
		return sent;
	}

	/** long-presses the shown message with this text and returns the menu it opens */
	static View longPress(android.app.Activity _chat, String _text) {
		ListView list = messages(_chat);
		// Rows exist as children only after a layout pass, and findByText searches those children.
		layout(list);
		View bubble = App.findByText(list, _text);
		// If no shown row has this text, bubble is null and this call throws a
		// NullPointerException.
		bubble.performLongClick();
		App.idle();
		// Robolectric records the last popup window the app showed. Its content view holds the
		// menu items that tests click, such as retract or forward.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** lays the list out again, as the screen does when a row asks for it */
	static void layout(ListView _list) {
		// Marks the list for layout, so the following measure and layout actually rebind the rows
		// from the adapter instead of keeping stale ones.
		_list.requestLayout();
		// The list is measured at exactly its current width and height. A list with zero size
		// would lay out no rows.
		_list.measure(View.MeasureSpec.makeMeasureSpec(_list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(_list.getHeight(), View.MeasureSpec.EXACTLY));
		_list.layout(_list.getLeft(), _list.getTop(), _list.getRight(), _list.getBottom());
	}

	/** the shown row of the list, after a layout pass, whose view of this id reads this text, or null */
	static View shown(ListView _list, int _id, String _text) {
		// Lays the list out first so that the children reflect the adapter's current data.
		layout(_list);
		for (int i = 0; i < _list.getChildCount(); i++) {
			TextView text = (TextView) _list.getChildAt(i).findViewById(_id);
			// contentEquals compares the characters of any CharSequence, so styled text matches
			// too. Rows that lack a view with this id are skipped, and the first matching row
			// wins.
			if (text != null && _text.contentEquals(text.getText())) {
				return _list.getChildAt(i);
			}
		}
		return null;
	}

	/** S2C_MeInfo as the server sends it after login: a bound phone, a pay password and this balance in fen */
	static void meInfo(int _cashFen) {
		// The balance is the field at index 10, given in fen. meInfo(5000) means 50.00, and the
		// lucky money tests type yuan amounts that the app sends as fen.
		App.s2c(5103, "Me", "pass1234", "2", "hi", "1", "13800000001", "1", "0", "12", "me@example.com",
				Integer.toString(_cashFen), "", "", "", "", "", "Beijing", "0", "", "0", "", "", "", "1", "{}");
	}

	/** types the pay password into the dialog that asks for it and confirms */
	static void payPassword(android.app.Activity _screen, String _password) {
		// Must be called after the dialog is showing, which is why callers run App.idle after the
		// click that opens it.
		MeetingJobsTest.typeInDialog(_password);
		App.clickDialogButton(_screen.getString(R.string.confirm));
	}

	/** the row view the list's adapter makes for a position (header rows counted) */
	static View row(ListView _list, int _position) {
		// Passing a null convert view inflates a fresh row each time, independent of which rows
		// the list shows. On the conversation list a header takes position 0, so with a count of 2
		// the single conversation sits at 1.
		return _list.getAdapter().getView(_position, null, _list);
	}

	/** logs in as App.login does, in a fresh process: the chat state kept in static fields starts empty */
	static void login() {
		// App.login is called first, then the chat statics are reset. The reset must come after
		// the login.
		App.login();
		// Static fields can keep values from a previous test in the same JVM. The group and
		// private sync maps and both message queues are emptied so that this test starts as a
		// fresh process would.
		com.lorsato.w.global.ChatGlobal.chatSyncMapForGroup.clear();
		com.lorsato.w.global.ChatGlobal.chatSyncMapForPrivate.clear();
		com.lorsato.w.services.chat.ChatMsgQueueManager.getInstance().clearList();
		com.lorsato.w.services.chat.ChatMsgPrivateQueueManager.getInstance().clearList();
	}

	// Conversation list (S2C_ChatGroupList, S2C_ChatMsg), a tap opens the chat, delete
	@Test
	public void conversationListShowsAGroupOpensItAndDeletesIt() throws Exception {
		login();
		// The app opens on the home tab, not the chats tab, so the badge check below covers a tab
		// that is not showing.
		MainActivity main = App.main(R.id.rl_tab_home);
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		groupText(GROUP, 900, BOB, "Bob", "hello all");
		final ListView list = (ListView) main.findViewById(R.id.swipe_chats_list);
		// A count of 2 means the header row plus the one Hikers conversation that the group and
		// Bob's message created.
		App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// 聊天页签没显示时，页签上的数字也跟着新消息
		assertEquals("1", ((TextView) main.findViewById(R.id.rl_tab_chats).findViewWithTag("count")).getText().toString());
		// The chats tab is opened only after the badge check, and App.settle lets the list redraw
		// before its rows are read.
		main.findViewById(R.id.rl_tab_chats).performClick();
		App.settle();
		ChatsModel model = (ChatsModel) list.getAdapter().getItem(1);
		assertEquals("Hikers", model.getTitle());
		// The summary is the sender's name, a colon and the text, with no space.
		assertEquals("Bob:hello all", model.getSummary());
		View row = row(list, 1);
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_newMsgNum)).getText().toString());

		// item_left is the row's main area, and tapping it starts the group chat with GROUP as its
		// id.
		row.findViewById(R.id.item_left).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatGroupViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(GROUP, open.getLongExtra("group_id", -1));

		// item_right deletes the conversation. Afterwards only the header remains (count 1), and
		// the DAO returns null rather than an empty list.
		row.findViewById(R.id.item_right).performClick();
		App.idle();
		assertEquals(1, list.getAdapter().getCount());
		assertNull(ChatDao.queryChatsForChatList());
	}

	// A burst of private messages, taken by the main thread in runs while the tab's worker thread updates the list: each is counted
	@Test
	public void theConversationListCountsEveryMessageOfABurst() throws Exception {
		login();
		MainActivity main = App.main(R.id.rl_tab_chats);
		// This first message creates the conversation with Bob and counts as 1.
		App.s2c(9000, "700", Long.toString(BOB), Long.toString(ME), "Bob", Long.toString(System.currentTimeMillis()), "1", "hi");
		// 6000 more messages arrive as broadcasts. Idling after every 100 lets the main thread
		// take them in runs while later ones are still queued, so the expected unread count is 1 +
		// 6000 = 6001.
		for (int i = 1; i <= 6000; i++) {
			com.lorsato.w.model.ChatPrivateMsgModel model = new com.lorsato.w.model.ChatPrivateMsgModel();
			model.setFromAccountId(BOB);
			model.setMsgContentType(1);
			model.setText("m" + i);
			main.sendBroadcast(new Intent("action_chat_private_rcv_chatmsg").putExtra("msgEntity", model));
			if (i % 100 == 0) {
				App.idle();
			}
		}
		App.settle();
		ListView list = (ListView) main.findViewById(R.id.swipe_chats_list);
		assertEquals(6001, ((ChatsModel) list.getAdapter().getItem(1)).getNewMsgNum());
	}

	/** The chats tab's "new chat" opens the contact picker; waits until Bob and Carol are listed under the search row. */
	private static ChatAddCreateNewGroupView newGroupPicker(MainActivity _main) throws Exception {
		// The tap only records the picker's intent, so the activity is built from that intent by
		// hand.
		_main.findViewById(R.id.tv_createNewChat).performClick();
		Intent next = shadowOf(_main).getNextStartedActivity();
		ChatAddCreateNewGroupView create = Robolectric.buildActivity(ChatAddCreateNewGroupView.class, next).setup().get();
		final ListView contacts = (ListView) create.findViewById(R.id.chat_contacts_quick_search_lv);
		// A count of 3 is the search row at position 0, followed by Bob and Carol.
		App.await(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 3);
		return create;
	}

	// New group from contacts (C2S_ChatCreateGroup -> ChatNotify t1)
	@Test
	public void twoContactsPickedMakeANewGroupThatOpens() throws Exception {
		login();
		// Both Bob and Carol become contacts, so the picker lists both of them.
		App.s2c(6011, PostJobsTest.concat(new String[]{"1", "1", "2", "2"},
				ContactJobsTest.account(BOB, "Bob", 1), ContactJobsTest.account(CAROL, "Carol", 1)));
		MainActivity main = App.main(R.id.rl_tab_chats);
		ChatAddCreateNewGroupView create = newGroupPicker(main);
		ListView contacts = (ListView) create.findViewById(R.id.chat_contacts_quick_search_lv);
		// Positions 1 and 2 are the two contacts; position 0 is the search row.
		contacts.performItemClick(row(contacts, 1), 1, 1);
		contacts.performItemClick(row(contacts, 2), 2, 2);
		create.findViewById(R.id.tv_confirm).performClick();
		// Fields 5 to 7 of the 1051 request are the member ids: the picked contacts in order, then
		// ME last.
		String[] sent = App.lastSent(1051);
		assertEquals(java.util.Arrays.asList(Long.toString(BOB), Long.toString(CAROL), Long.toString(ME)),
				java.util.Arrays.asList(sent).subList(5, 8));

		long newGroup = 50002L;
		// The type 1 reply echoes sent[0] and carries the new group's id and its three members.
		// This reply is what makes the picker open the new group.
		App.s2c(5202, "1", "1", sent[0], Long.toString(newGroup), Long.toString(ME), "Me", Long.toString(System.currentTimeMillis()),
				Long.toString(newGroup), "0", "0", "1", "", "", "0", "0", "0", "", "", "",
				"[" + member(ME, "Me", true) + "," + member(BOB, "Bob", false) + "," + member(CAROL, "Carol", false) + "]");
		Intent open = shadowOf(create).getNextStartedActivity();
		assertEquals(ChatGroupViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(newGroup, open.getLongExtra("group_id", -1));
		final ListView chats = (ListView) main.findViewById(R.id.swipe_chats_list);
		// The new group becomes the chats list's single conversation, after the header.
		App.await(() -> chats.getAdapter() != null && chats.getAdapter().getCount() == 2);
		assertEquals(newGroup, ((ChatsModel) chats.getAdapter().getItem(1)).getOperatorId());
	}

	// A tap on the search row does nothing; a pick made before a search stays in the new group
	@Test
	public void aContactPickedBeforeASearchJoinsTheNewGroup() throws Exception {
		login();
		App.s2c(6011, PostJobsTest.concat(new String[]{"1", "1", "2", "2"},
				ContactJobsTest.account(BOB, "Bob", 1), ContactJobsTest.account(CAROL, "Carol", 1)));
		MainActivity main = App.main(R.id.rl_tab_chats);
		ChatAddCreateNewGroupView create = newGroupPicker(main);
		ListView contacts = (ListView) create.findViewById(R.id.chat_contacts_quick_search_lv);
		// Tapping the search row must not pick anyone or change the later selection.
		contacts.performItemClick(row(contacts, 0), 0, 0);
		contacts.performItemClick(row(contacts, 1), 1, 1);
		((TextView) create.findViewById(R.id.include_search_et_content)).setText("Carol");
		App.idle();
		contacts.performItemClick(row(contacts, 1), 1, 1);
		create.findViewById(R.id.tv_confirm).performClick();
		// No screen opens before the server replies to the create request.
		assertNull(shadowOf(create).getNextStartedActivity());
		String[] sent = App.lastSent(1051);
		// Bob, picked before the search, still comes first, followed by Carol and ME.
		assertEquals(java.util.Arrays.asList(Long.toString(BOB), Long.toString(CAROL), Long.toString(ME)),
				java.util.Arrays.asList(sent).subList(5, 8));
	}

	// Group text with an @mention, others' messages, history (C2S_ChatMsg -> t11, S2C_ChatMsg, S2C_ChatMsgList)
	@Test
	public void groupTextWithAMentionIsSentAndOthersMessagesAndHistoryShow() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false), member(CAROL, "Carol", false));
		ChatGroupViewActivity chat = openGroup();
		// Opening the group sent a 1054 request whose field 1 is the group id.
		assertEquals(Long.toString(GROUP), App.lastSent(1054)[1]);

		chat.findViewById(R.id.iv_atMore).performClick();
		// The @ button starts the member picker for a result, and the test later delivers that
		// result back itself.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		ChatGroupAtMemberListActivity at = Robolectric.buildActivity(ChatGroupAtMemberListActivity.class, pick).setup().get();
		final ListView members = (ListView) at.findViewById(R.id.lv_member);
		// A count of 3 is the header plus Bob and Carol; ME is not offered.
		App.await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3);
		members.performItemClick(row(members, 0), 0, 0); // the header row's empty part picks no one
		// The order of Bob and Carol is not fixed, so Bob's position is found by his account id.
		int bob = ((com.lorsato.w.model.AtSomeoneSelectModel) members.getAdapter().getItem(1)).getAccountId() == BOB ? 1 : 2;
		members.performItemClick(row(members, bob), bob, bob);
		at.findViewById(R.id.tv_confirm).performClick();
		// Delivering the picker's result intent to the chat is what adds Bob as a mention.
		shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(at).getResultIntent());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.statusArea).getVisibility());

		((TextView) chat.findViewById(R.id.send_msg_txt)).setText("see you");
		chat.findViewById(R.id.send_btn).performClick();
		App.await(() -> App.hasSent(1050));
		String[] sent = App.lastSent(1050);
		// Field 2 is the group id and field 4 is the content JSON.
		assertEquals(Long.toString(GROUP), sent[2]);
		org.json.JSONObject content = new org.json.JSONObject(sent[4]);
		assertEquals(Long.toString(BOB), content.getJSONArray("at_account_id_list").getString(0));
		// The text only ends with "see you" because the mention precedes it.
		assertTrue(content.getString("chat_txt_msg_content").endsWith("see you"));
		// Type 11 acknowledges the send with server id 901, matched by the echoed sent[0].
		App.s2c(5202, "11", "1", sent[0], "901", Long.toString(System.currentTimeMillis()));

		// A meeting link in the app's own format, built from the configured server URL and ME
		// passed through System62.convertTo62.
		String ref = LorsatoApp.getInstance().getConfig().serverUrl + "meeting?ref=00000000fBL" + com.lorsato.w.utils.System62.convertTo62(ME);
		groupText(GROUP, 902, CAROL, "Carol", "on my way " + ref);
		App.await(() -> texts(chat).contains("on my way " + ref));
		ListView list = messages(chat);
		// A link in another member's text opens the meeting screen when tapped.
		assertEquals(com.lorsato.w.activity.meeting.MeetingViewActivity.class.getName(), tapLastRowsLink(chat, list));
		// a meeting link of mine, while it is parsed, links to the meeting screen
		((TextView) chat.findViewById(R.id.send_msg_txt)).setText(ref);
		chat.findViewById(R.id.send_btn).performClick();
		App.idle();
		assertEquals(com.lorsato.w.activity.meeting.MeetingViewActivity.class.getName(), tapLastRowsLink(chat, list));
		// A 5204 history page delivers an older message from an hour ago, which must join the
		// shown rows.
		App.s2c(5204, "2", "1", "1", "0", "880", Long.toString(BOB), Long.toString(GROUP), "Bob",
				Long.toString(System.currentTimeMillis() - 3600000L), "1", "{\"chat_txt_msg_content\":\"earlier\"}");
		App.await(() -> texts(chat).contains("earlier"));
		// a meeting link card in the history shows as a meeting card (11), as a live one
		String meeting = com.lorsato.w.utils.ShareUtil.getShareMeetingUrl(60001L);
		// A second history page two hours back carries a meeting URL as content type 8. It must be
		// shown as a meeting card, msgType 11.
		App.s2c(5204, "2", "1", "1", "880", "879", Long.toString(BOB), Long.toString(GROUP), "Bob",
				Long.toString(System.currentTimeMillis() - 7200000L), "8", "{\"chat_parse_link_url\":\"" + meeting + "\"}");
		App.await(() -> texts(chat).contains(meeting));
		// The text's index in texts() is shifted by the header count to get its adapter position.
		assertEquals(11, ((ChatMsgModel) list.getAdapter().getItem(list.getHeaderViewsCount() + texts(chat).indexOf(meeting))).getMsgType());
	}

	// A group link pasted into a group chat goes out as a group card that shows as sent (C2S_ChatPopularList 9 -> 5217, content type 8)
	@Test
	public void aPastedGroupLinkGoesOutAsAGroupCardShownAsSent() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		pasteGroupLinkAndSeeItSent(openGroup(), 1050, 5202, "11");
	}

	// A group link pasted into a private chat goes out as a group card that shows as sent (content type 8)
	@Test
	public void aPastedGroupLinkInAPrivateChatGoesOutAsAGroupCardShownAsSent() throws Exception {
		login();
		pasteGroupLinkAndSeeItSent(openPrivate(), 1510, 9002, "1");
	}

	/** Taps the first link in the text of the list's last row; returns the screen that the link opens. */
	private static String tapLastRowsLink(android.app.Activity _chat, ListView _list) {
		// The last adapter row is assumed to be the newest message. This relies on the message
		// list having no footer row.
		TextView text = (TextView) row(_list, _list.getAdapter().getCount() - 1).findViewById(R.id.tv_chatcontent);
		((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.URLSpan.class)[0].onClick(text);
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Resolving the recorded intent through the package manager reports the activity
		// registered to handle it, even when the intent names no class.
		return _chat.getPackageManager().resolveActivity(link, 0).activityInfo.name;
	}

	/**
	 * Pastes the app's link to GROUP in the chat, answers its lookup, acknowledges the send (_ack, of type _ackType) and checks the card
	 * shows as sent; then a link to a post without pictures, known only from its detail, goes out as a post card too.
	 */
	private static void pasteGroupLinkAndSeeItSent(android.app.Activity _chat, int _c2s, int _ack, String _ackType) throws Exception {
		// The group's avatar is placed in the cache up front, so the card does not wait on an
		// image load.
		groupPicture();
		App.sent.clear();
		((TextView) _chat.findViewById(R.id.send_msg_txt)).setText(com.lorsato.w.utils.ShareUtil.getShareGroupUrl(GROUP));
		_chat.findViewById(R.id.send_btn).performClick();
		// 5217 answers the link lookup with the group's title and description, which turns the
		// pasted text into a card.
		App.s2c(5217, "1", Long.toString(GROUP), "1", "Hikers", "about Hikers");
		App.await(() -> App.hasSent(_c2s));
		String[] sent = App.lastSent(_c2s);
		// Field 3 is the content type, and 8 is the link card type.
		assertEquals("8", sent[3]);
		// The acknowledgment type depends on the chat: group chats use 5202 with type 11, private
		// chats use 9002 with type 1.
		App.s2c(_ack, _ackType, "1", sent[0], "901", Long.toString(System.currentTimeMillis()));
		ListView list = messages(_chat);
		View card = row(list, list.getAdapter().getCount() - 1);
		// The card's title is the chat_group_link string formatted with the group name.
		assertEquals(_chat.getString(R.string.chat_group_link, "Hikers"), ((TextView) card.findViewById(R.id.tv_linkTitle)).getText().toString());
		// Once the send is acknowledged, the card's sending indicator must be hidden.
		assertEquals(View.GONE, card.findViewById(R.id.iv_sendingIndicator).getVisibility());

		// the socket took the group card, so the send queue moves on to the post link
		App.sentRequests.get(App.sentRequests.size() - 1).didSendSuccess();
		App.sent.clear();
		((TextView) _chat.findViewById(R.id.send_msg_txt)).setText(com.lorsato.w.utils.ShareUtil.getSharePostUrl(70001L));
		_chat.findViewById(R.id.send_btn).performClick();
		// The post's detail arrives with no pictures, and its text becomes the card content.
		PostJobsTest.postDetail(70001L, BOB, "Just words");
		App.await(() -> App.hasSent(_c2s));
		// chat_parse_link_content in the content JSON carries the post's text from that detail.
		assertEquals("Just words", new org.json.JSONObject(App.lastSent(_c2s)[4]).getString("chat_parse_link_content"));
	}

	/** the group's picture is in the loader's memory, under the key it gives a 100x100 load */
	static void groupPicture() {
		// The key is the small avatar URL plus "_100x100", matching the key a 100x100 load looks
		// up. A 1x1 bitmap is enough to count as cached.
		com.lorsato.w.utils.ImageLoaderUtil.getInstance().getMemoryCache().put(
				com.lorsato.w.utils.AvatarUtil.getSmallSizeChatGroupAvatarUrl(GROUP, 1) + "_100x100",
				android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.RGB_565));
	}

	// A pasted link's row, laid out again after the lookup made its message a card and before the screen heard of it,
	// shows the card and joins from a tap
	@Test
	public void aPastedLinkLaidOutWhileItBecomesACardShowsTheCard() throws Exception {
		login();
		ChatPrivateViewActivity chat = openPrivate();
		groupPicture();
		((TextView) chat.findViewById(R.id.send_msg_txt)).setText(com.lorsato.w.utils.ShareUtil.getShareGroupUrl(GROUP));
		chat.findViewById(R.id.send_btn).performClick();
		// Lets the pasted link's row appear before the list is laid out.
		App.idle();
		ListView list = messages(chat);
		layout(list);
		// The link is the only message, so it sits at adapter position 0.
		com.lorsato.w.model.ChatPrivateMsgModel link = (com.lorsato.w.model.ChatPrivateMsgModel) list.getAdapter().getItem(0);
		// the lookup's answer comes on the socket's thread
		Thread socket = new Thread(() -> LorsatoApp.getInstance().getRoot().getS2CCtrl().doPDU(
				new com.lorsato.w.pdu.PDU(5217, new String[]{"1", Long.toString(GROUP), "1", "Hikers", "about Hikers"})));
		socket.start();
		socket.join();
		// Polls for up to 300 × 10 ms = 3 s until the lookup has made the message content type 8.
		for (int i = 0; i < 300 && link.getMsgContentType() != 8; i++) {
			Thread.sleep(10);
		}
		// This layout happens after the model changed but before the main thread has handled the
		// change. It is followed by settle and a second layout.
		layout(list);
		App.settle();
		layout(list);
		View card = list.getChildAt(0);
		assertEquals(chat.getString(R.string.chat_group_link, "Hikers"), ((TextView) card.findViewById(R.id.tv_linkTitle)).getText().toString());
		// Tapping the card asks for confirmation, and confirming sends join action 7 for GROUP
		// with ME and "1".
		card.findViewById(R.id.bubbleLayout).performClick();
		App.idle();
		App.clickDialogButton(chat.getString(R.string.confirm));
		assertEquals(java.util.Arrays.asList("7", Long.toString(GROUP), Long.toString(ME), "1"), java.util.Arrays.asList(App.lastSent(1053)));
	}

	// Private text, typing indicator, reply (C2S_ChatPrivateMsg -> S2C_ChatPrivateNotify t1)
	@Test
	public void privateTextIsSentAndThePeersTypingAndReplyShow() throws Exception {
		login();
		ChatPrivateViewActivity chat = openPrivate();
		((TextView) chat.findViewById(R.id.send_msg_txt)).setText("lunch?");
		// Typing alone, before any send, sends a 1512 request with "7" and Bob's id.
		assertEquals(java.util.Arrays.asList("7", Long.toString(BOB)), java.util.Arrays.asList(App.lastSent(1512)));
		chat.findViewById(R.id.send_btn).performClick();
		App.await(() -> App.hasSent(1510));
		String[] sent = App.lastSent(1510);
		// In the 1510 request, field 1 is the sender, field 2 is the peer and field 4 is the plain
		// text.
		assertEquals(Long.toString(ME), sent[1]);
		assertEquals(Long.toString(BOB), sent[2]);
		assertEquals("lunch?", sent[4]);
		App.s2c(9002, "1", "1", sent[0], "701", Long.toString(System.currentTimeMillis()));
		ListView list = messages(chat);
		// getSuccess() becomes 1 only after the 9002 acknowledgment for sent[0].
		assertEquals(1, ((com.lorsato.w.model.ChatPrivateMsgModel) list.getAdapter().getItem(list.getHeaderViewsCount())).getSuccess());

		// 9003 type 2 from Bob makes the status area show.
		App.s2c(9003, "2", Long.toString(BOB));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.statusArea).getVisibility());
		App.s2c(9000, "702", Long.toString(BOB), Long.toString(ME), "Bob", Long.toString(System.currentTimeMillis()), "1", "sure");
		App.await(() -> texts(chat).contains("sure"));
		// The own message comes first and the reply after it, in arrival order.
		assertEquals(java.util.Arrays.asList("lunch?", "sure"), texts(chat));

		// the peer's meeting link card (content type 8, as the app sends it) opens that meeting
		String link = com.lorsato.w.utils.ShareUtil.getShareMeetingUrl(60001L);
		// JSONObject builds and escapes this content. chat_parse_link_content is itself a JSON
		// string nested inside the content.
		App.s2c(9000, "704", Long.toString(BOB), Long.toString(ME), "Bob", Long.toString(System.currentTimeMillis()), "8",
				new org.json.JSONObject().put("chat_parse_link_url", link).put("chat_parse_link_title", "Picnic").put("chat_parse_link_bonus", 0)
						.put("chat_parse_link_content", new org.json.JSONObject().put("share_start_time", 1L).put("share_address", "Park").toString()).toString());
		App.await(() -> texts(chat).contains(link));
		// Tapping the card's bubble starts the meeting screen with meeting id 60001.
		row(list, list.getAdapter().getCount() - 1).findViewById(R.id.bubbleLayout).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(com.lorsato.w.activity.meeting.MeetingViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(60001L, open.getLongExtra("meeting_id", -1));
		// a post link card in the history shows as a post card (12), as a live one
		String post = com.lorsato.w.utils.ShareUtil.getSharePostUrl(70001L);
		// A 9001 history page from an hour ago carries a post URL as content type 8. It must be
		// shown as a post card, msgType 12.
		App.s2c(9001, "2", "1", "1", "701", "700", Long.toString(BOB), Long.toString(ME),
				Long.toString(System.currentTimeMillis() - 3600000L), "8", "{\"chat_parse_link_url\":\"" + post + "\"}");
		App.await(() -> texts(chat).contains(post));
		assertEquals(12, ((com.lorsato.w.model.ChatPrivateMsgModel) list.getAdapter().getItem(list.getHeaderViewsCount() + texts(chat).indexOf(post))).getMsgType());
		// a meeting link of mine, while it is parsed, links to the meeting screen
		((TextView) chat.findViewById(R.id.send_msg_txt)).setText(LorsatoApp.getInstance().getConfig().serverUrl + "meeting?ref=00000000fBL"
				+ com.lorsato.w.utils.System62.convertTo62(ME));
		chat.findViewById(R.id.send_btn).performClick();
		App.idle();
		assertEquals(com.lorsato.w.activity.meeting.MeetingViewActivity.class.getName(), tapLastRowsLink(chat, list));
	}

	// The peer's new messages come into view while the list stands at its end, and leave it where it is when scrolled up
	@Test
	public void thePeersNewMessagesComeIntoViewAtTheEndButNotWhenScrolledUp() throws Exception {
		login();
		// a finger on the screen, as on a device: no row is kept selected
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		ChatPrivateViewActivity chat = openPrivate();
		ListView list = messages(chat);
		for (int i = 1; i <= 12; i++) {
			App.s2c(9000, Long.toString(800 + i), Long.toString(BOB), Long.toString(ME), "Bob", Long.toString(System.currentTimeMillis()), "1", "m" + i);
			layout(list);
			// The list has no header, so after the i-th message the last visible position is i-1.
			// After 12 messages it is 11.
			assertEquals(i - 1, list.getLastVisiblePosition());
		}
		list.smoothScrollToPosition(0);
		// Two seconds of looper time let the smooth scroll reach the top before the next message
		// arrives.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		App.s2c(9000, "813", Long.toString(BOB), Long.toString(ME), "Bob", Long.toString(System.currentTimeMillis()), "1", "m13");
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// Scrolled up, the 13th message must not pull the list back down.
		assertEquals(0, list.getFirstVisiblePosition());
		// back at the end, the message that came meanwhile is there
		list.smoothScrollToPosition(12);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(12, list.getLastVisiblePosition());
	}

	// Retract (C2S_ChatAction 2, C2S_ChatPrivateAction 2)
	@Test
	public void ownMessagesAreRetractedInGroupAndPrivateChats() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		ChatGroupViewActivity group = openGroup();
		// The group send is acknowledged with server id 901, which the retract request then names.
		send(group, "oops", 1050, 901, System.currentTimeMillis());
		// Emptying the capture list makes lastSent return the retract request, not the send.
		App.sent.clear();
		longPress(group, "oops").findViewById(R.id.tv_RetractTxt).performClick();
		// 1053 action 2 retracts the message, naming the group and server id 901.
		assertEquals(java.util.Arrays.asList("2", Long.toString(GROUP), "901"), java.util.Arrays.asList(App.lastSent(1053)));
		// The row disappears as soon as the retract is requested, before the server confirms it.
		assertTrue(texts(group).isEmpty());
		// 5202 type 13 confirms the retract and replaces the row with a notice naming "you".
		App.s2c(5202, "13", "1", Long.toString(GROUP), "901", Long.toString(System.currentTimeMillis()));
		assertEquals(java.util.Collections.singletonList(group.getString(R.string.chat_someone_retract_messge,
				group.getString(R.string.chat_you))), texts(group));

		ChatPrivateViewActivity chat = openPrivate();
		send(chat, "typo", 1510, 702, System.currentTimeMillis());
		App.sent.clear();
		longPress(chat, "typo").findViewById(R.id.tv_RetractTxt).performClick();
		// Private retracts use 1512 action 2 with the peer and the server id 702.
		assertEquals(java.util.Arrays.asList("2", Long.toString(BOB), "702"), java.util.Arrays.asList(App.lastSent(1512)));
	}

	// Forward a message into another chat (ChatSelectGroupShareActivity)
	@Test
	public void aMessageIsForwardedIntoAnotherGroup() throws Exception {
		login();
		long cyclists = 50003L;
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		// In this second group Carol is the owner. Carol's message below gives it a conversation,
		// so the share list shows two groups.
		group(cyclists, "Cyclists", member(ME, "Me", false), member(CAROL, "Carol", true));
		groupText(cyclists, 890, CAROL, "Carol", "hi");
		groupText(GROUP, 900, BOB, "Bob", "meet at 8");
		ChatGroupViewActivity hikers = openGroup();
		App.await(() -> texts(hikers).contains("meet at 8"));
		longPress(hikers, "meet at 8").findViewById(R.id.tv_forward).performClick();
		Intent pick = shadowOf(hikers).getNextStartedActivity();
		ChatSelectGroupShareActivity share = Robolectric.buildActivity(ChatSelectGroupShareActivity.class, pick).setup().get();
		final ListView chats = (ListView) share.findViewById(R.id.lv_group);
		App.await(() -> chats.getAdapter() != null && chats.getAdapter().getCount() == 2);
		// The order of the two groups is not fixed, so the target is found by its operator id.
		int target = ((com.lorsato.w.model.ChatSelectGroupShareModel) chats.getAdapter().getItem(0)).getOperatorId() == cyclists ? 0 : 1;
		chats.performItemClick(row(chats, target), target, target);
		Intent open = shadowOf(share).getNextStartedActivity();
		// Emptying the capture list here ensures the await below sees the forward itself.
		App.sent.clear();
		// Building the chat from the share screen's intent is what sends the forwarded text, as a
		// 1050 request to the cyclists group.
		Robolectric.buildActivity(ChatGroupViewActivity.class, open).setup();
		App.await(() -> App.hasSent(1050));
		String[] sent = App.lastSent(1050);
		assertEquals(Long.toString(cyclists), sent[2]);
		assertEquals("meet at 8", new org.json.JSONObject(sent[4]).getString("chat_txt_msg_content"));
	}

	// Join from a shared group card (C2S_ChatAction 7 -> t26)
	@Test
	public void aSharedGroupCardJoinsThatGroup() throws Exception {
		login();
		long climbers = 50004L;
		ChatPrivateViewActivity chat = openPrivate();
		App.s2c(9000, "703", Long.toString(BOB), Long.toString(ME), "Bob", Long.toString(System.currentTimeMillis()), "6",
				"{\"share_id\":" + climbers + ",\"share_title\":\"Climbers\",\"share_description\":\"weekend climbs\"}");
		final ListView list = messages(chat);
		App.await(() -> list.getAdapter().getCount() == 1);
		// Joining from a card shared by Bob sends action 7 with the group, Bob's id and "1".
		assertEquals(java.util.Arrays.asList("7", Long.toString(climbers), Long.toString(BOB), "1"), joinFromCard(chat, list, 0));
		// 5202 type 26 reports the join, and the chat then opens the joined group.
		App.s2c(5202, "26", Long.toString(climbers), Long.toString(BOB), "1");
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatGroupViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(climbers, open.getLongExtra("group_id", -1));

		// a group link in a private or a group chat joins the group the link names
		long runners = 50005L;
		// A plain group link as content type 8; the same card is later sent in both a private and
		// a group chat.
		String card = "{\"chat_parse_link_url\":\"" + com.lorsato.w.utils.ShareUtil.getShareGroupUrl(runners) + "\"}";
		App.s2c(9000, "705", Long.toString(BOB), Long.toString(ME), "Bob", Long.toString(System.currentTimeMillis()), "8", card);
		App.await(() -> list.getAdapter().getCount() == 2);
		assertEquals(java.util.Arrays.asList("7", Long.toString(runners), Long.toString(BOB), "1"), joinFromCard(chat, list, 1));
		group(GROUP, "Hikers", member(ME, "Me", false), member(BOB, "Bob", true));
		ChatGroupViewActivity hikers = openGroup();
		groupMsg(GROUP, 911, BOB, "Bob", 8, card);
		final ListView rows = messages(hikers);
		App.await(() -> rows.getAdapter().getCount() == 1);
		// From a group chat, the third field is the group the card came from and the fourth is
		// "2", unlike the private case.
		assertEquals(java.util.Arrays.asList("7", Long.toString(runners), Long.toString(GROUP), "2"), joinFromCard(hikers, rows, 0));
	}

	// A shared meeting card without a picture, drawn in a row that showed another card's picture, does not show it
	@Test
	public void aSharedMeetingWithoutAPictureDoesNotShowThePictureOfTheRowItReuses() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", false), member(BOB, "Bob", true));
		// Two type 7 meeting cards arrive: the first has an image URL and the second has none.
		groupMsg(GROUP, 921, BOB, "Bob", 7, "{\"share_id\":1,\"share_title\":\"Picnic\",\"share_image_url\":\"picnic.jpg\"}");
		groupMsg(GROUP, 922, BOB, "Bob", 7, "{\"share_id\":2,\"share_title\":\"Talk\"}");
		ChatGroupViewActivity hikers = openGroup();
		final ListView rows = messages(hikers);
		App.await(() -> rows.getAdapter().getCount() == 2);
		// A single row view is made for the first card and is later reused for the second.
		View card = row(rows, 0);
		android.widget.ImageView picture = (android.widget.ImageView) card.findViewById(R.id.iv_sharedPicContent);
		android.graphics.Bitmap picnic = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.RGB_565);
		// The bitmap is cached under the URI the loader assigned to this picture view, so
		// rebinding row 0 finds it in memory.
		com.lorsato.w.utils.ImageLoaderUtil.getInstance().getMemoryCache().put(
				com.lorsato.w.utils.ImageLoaderUtil.getInstance().getLoadingUriForView(picture), picnic);
		rows.getAdapter().getView(0, card, rows);
		assertTrue(shows(picture, picnic));
		// Rebinding the same view for the card without a picture must not leave the first card's
		// bitmap showing.
		rows.getAdapter().getView(1, card, rows);
		assertFalse(shows(picture, picnic));
	}

	/** Whether the view shows this very bitmap. */
	private static boolean shows(android.widget.ImageView _view, android.graphics.Bitmap _bitmap) {
		// Compares by identity, so only the exact bitmap put in the cache counts, not an equal
		// copy.
		return _view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) _view.getDrawable()).getBitmap() == _bitmap;
	}

	// A shared group card without a description, bound into the row of one with a description, shows none
	@Test
	public void aSharedGroupCardWithoutDescriptionShowsNoneInARecycledRow() throws Exception {
		login();
		ChatPrivateViewActivity chat = openPrivate();
		final ListView list = messages(chat);
		App.s2c(9000, "703", Long.toString(BOB), Long.toString(ME), "Bob", Long.toString(System.currentTimeMillis()), "6",
				"{\"share_id\":50004,\"share_title\":\"Climbers\",\"share_description\":\"weekend climbs\"}");
		App.await(() -> list.getAdapter().getCount() == 1);
		View climbers = row(list, 0);
		App.s2c(9000, "704", Long.toString(BOB), Long.toString(ME), "Bob", Long.toString(System.currentTimeMillis()), "6",
				"{\"share_id\":50005,\"share_title\":\"Runners\"}");
		App.await(() -> list.getAdapter().getCount() == 2);
		// The Climbers row, which showed a description, is passed as the convert view for the
		// Runners card. Its description must end up empty.
		View runners = list.getAdapter().getView(1, climbers, list);
		assertEquals("", ((TextView) runners.findViewById(R.id.tv_sharedDes)).getText().toString());
	}

	/** Taps the card in a row, confirms the join, and gives the C2S_ChatAction sent. */
	private static java.util.List<String> joinFromCard(Activity _chat, ListView _list, int _row) {
		// After the click, idling lets the confirmation dialog show before its confirm button is
		// clicked.
		row(_list, _row).findViewById(R.id.bubbleLayout).performClick();
		App.idle();
		App.clickDialogButton(_chat.getString(R.string.confirm));
		return java.util.Arrays.asList(App.lastSent(1053));
	}

	// Send lucky money (C2S_LuckyMoneyAction 3 -> S2C_LuckyMoneyNotify 5)
	@Test
	public void luckyMoneySentToAGroupShowsInTheChat() throws Exception {
		login();
		// A 5000 fen balance, enough for the 6 yuan sent below.
		meInfo(5000);
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false), member(CAROL, "Carol", false));
		ChatGroupViewActivity chat = openGroup();
		chat.findViewById(R.id.iv_luckymoney).performClick();
		com.lorsato.w.activity.chat.LuckyMoneyGroupViewActivity send = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.LuckyMoneyGroupViewActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		((TextView) send.findViewById(R.id.et_number)).setText("3");
		((TextView) send.findViewById(R.id.et_sum)).setText("6");
		send.findViewById(R.id.bt_send_luckymoney).performClick();
		App.idle();
		payPassword(send, "246810");
		String[] sent = App.lastSent(1630);
		// The first four fields are action "3", the pay password, "1" and the group id.
		assertEquals(java.util.Arrays.asList("3", "246810", "1", Long.toString(GROUP)), java.util.Arrays.asList(sent).subList(0, 4));
		org.json.JSONObject money = new org.json.JSONObject(sent[4]);
		assertEquals(600, money.getInt("lucky_money_amount"));
		assertEquals(3, money.getInt("lucky_money_parts"));

		// 9700 type 5 reports the send, which closes the send screen and posts "Best wishes" into
		// the chat.
		App.s2c(9700, "5", "1", "1", Long.toString(GROUP), "Best wishes", "4400", "905", Long.toString(System.currentTimeMillis()));
		assertTrue(send.isFinishing());
		App.await(() -> texts(chat).contains("Best wishes"));
	}

	// A refund that comes while the send screen is open counts toward the balance check
	@Test
	public void luckyMoneyToAGroupIsCheckedAgainstTheBalanceARefundLeft() throws Exception {
		login();
		// The balance starts at 100 fen.
		meInfo(100);
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false), member(CAROL, "Carol", false));
		ChatGroupViewActivity chat = openGroup();
		chat.findViewById(R.id.iv_luckymoney).performClick();
		com.lorsato.w.activity.chat.LuckyMoneyGroupViewActivity send = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.LuckyMoneyGroupViewActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		// This 9700 type 7 arrives while the send screen is open, and the screen takes it into its
		// balance check.
		App.s2c(9700, "7", "1", "700");
		((TextView) send.findViewById(R.id.et_number)).setText("3");
		((TextView) send.findViewById(R.id.et_sum)).setText("8");
		send.findViewById(R.id.bt_send_luckymoney).performClick();
		App.idle();
		assertTrue(App.findByText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				send.getString(R.string.lucky_money_your_balance_not_enough)) != null);
		App.clickDialogButton(send.getString(R.string.ok));
		((TextView) send.findViewById(R.id.et_sum)).setText("6");
		send.findViewById(R.id.bt_send_luckymoney).performClick();
		App.idle();
		payPassword(send, "246810");
		assertEquals(600, new org.json.JSONObject(App.lastSent(1630)[4]).getInt("lucky_money_amount"));
	}

	// Grab lucky money, see who got what (LuckyMoneyDialog, LuckyMoneyResultViewActivity)
	@Test
	public void luckyMoneyIsGrabbedAndItsResultListsWhoGotWhat() throws Exception {
		login();
		meInfo(5000);
		group(GROUP, "Hikers", member(ME, "Me", false), member(BOB, "Bob", true), member(CAROL, "Carol", false));
		ChatGroupViewActivity chat = openGroup();
		// Content type 9 is a lucky money card with id 77.
		groupMsg(GROUP, 910, BOB, "Bob", 9, "{\"lucky_money_id\":77,\"lucky_money_des\":\"Happy day\",\"lucky_money_type\":0}");
		final ListView list = messages(chat);
		App.await(() -> list.getAdapter().getCount() == 1);
		row(list, 0).findViewById(R.id.bubbleLayout).performClick();
		// Tapping the card sends a 1630 grab request for 77 in GROUP from Bob.
		assertEquals(java.util.Arrays.asList("1", "77", Long.toString(GROUP), Long.toString(BOB), "1", "0"),
				java.util.Arrays.asList(App.lastSent(1630)));
		// The grab result carries 250 fen, which the dialog shows as "2.50", that is 250 / 100
		// with two decimals.
		App.s2c(9700, "1", "1", "77", Long.toString(GROUP), "1", "250", Long.toString(BOB), "Happy day", "5250", "Bob", "1", "0");
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof com.lorsato.w.components.LuckyMoneyDialog);
		assertEquals("2.50", ((TextView) dialog.findViewById(R.id.tv_money)).getText().toString());

		// Details opens the result screen, which requests the record with action "2".
		dialog.findViewById(R.id.tv_details).performClick();
		com.lorsato.w.activity.chat.LuckyMoneyResultViewActivity result = Robolectric.buildActivity(
				com.lorsato.w.activity.chat.LuckyMoneyResultViewActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals(java.util.Arrays.asList("2", "77", "1", Long.toString(GROUP), "0"), java.util.Arrays.asList(App.lastSent(1630)));
		// Carol got 350 and ME got 250. Although the JSON lists Carol first, her row is at
		// position 1, and ME's earlier timeTaken is at position 0.
		App.s2c(9701, "1", "77", Long.toString(BOB), "1", "Bob", "600", "Happy day", "3", "2",
				"[{\"winnerId\":" + CAROL + ",\"name\":\"Carol\",\"amount\":350,\"timeTaken\":1700000100000},"
				+ "{\"winnerId\":" + ME + ",\"name\":\"Me\",\"amount\":250,\"timeTaken\":1700000000000}]",
				"60000", Long.toString(CAROL));
		ListView records = (ListView) result.findViewById(R.id.lv_luckyMoney_record);
		assertEquals(2, records.getAdapter().getCount());
		View carol = row(records, 1);
		assertEquals("Carol", ((TextView) carol.findViewById(R.id.tv_name)).getText().toString());
		// Only Carol's row, the larger amount and the last field's id, shows the luckiest mark.
		assertEquals(View.VISIBLE, carol.findViewById(R.id.tv_luckiest).getVisibility());
		assertEquals(View.GONE, row(records, 0).findViewById(R.id.tv_luckiest).getVisibility());
	}

	// A photo stored upside down (EXIF orientation 180) reaches Bob turned upright, red half on top
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aPhotoTakenUpsideDownIsSentTurnedUpright() throws Exception {
		login();
		ChatPrivateViewActivity chat = openPrivate();
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
		shot.eraseColor(android.graphics.Color.BLUE);
		android.graphics.Paint red = new android.graphics.Paint();
		red.setColor(android.graphics.Color.RED);
		// A 40×20 blue picture whose bottom half, rows 10 to 20, is red.
		new android.graphics.Canvas(shot).drawRect(0, 10, 40, 20, red);
		java.io.File photo = java.io.File.createTempFile("photo", ".jpg");
		photo.deleteOnExit();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			shot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
		}
		android.media.ExifInterface exif = new android.media.ExifInterface(photo.getPath());
		// EXIF orientation 3 means the picture is stored rotated 180 degrees.
		exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, "3");
		exif.saveAttributes();
		chat.findViewById(R.id.iv_media).performClick();
		// The picker's result delivers the photo file's Uri in the "images" list.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("images",
				new java.util.ArrayList<android.net.Uri>(java.util.Arrays.asList(android.net.Uri.fromFile(photo)))));
		App.await(() -> App.hasSent(1510));
		byte[] sent = App.sent.get(App.sent.size() - 1).getPduData()[4].getValueOfBytes();
		// Field 4's bytes start with a length byte n, then n bytes of a UTF-8 header, then the
		// image. For example, n = 5 puts "20,40" at bytes 1 to 5 and the image from byte 6 on.
		android.graphics.Bitmap got = android.graphics.BitmapFactory.decodeByteArray(sent, 1 + sent[0], sent.length - 1 - sent[0]);
		assertEquals("20,40", new String(sent, 1, sent[0], "UTF-8"));
		// The pixel at (20, 2) is near the top centre. After the 180-degree turn it must be red.
		// The thresholds allow for JPEG loss.
		int top = got.getPixel(20, 2);
		assertTrue(Integer.toHexString(top), android.graphics.Color.red(top) > 200 && android.graphics.Color.blue(top) < 60);
	}
}
