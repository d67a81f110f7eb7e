/*
 * Robolectric tests of chat behaviour, run through the real activities. Messages are typed into a
 * group chat, PDUs are handed to WSService, server PDUs are fed in with App.s2c, and the list
 * comparators are sorted directly. Each test logs in and builds its group or screen with
 * ChatJobsTest helpers. It then reads what went out from App.sent and App.sentRequests.
 * App.tearDown runs after every test, the same teardown ContactJobsTest and HomeJobsTest call.
 */
package com.lorsato.w;

import static com.lorsato.w.ChatJobsTest.BOB;
import static com.lorsato.w.ChatJobsTest.GROUP;
import static com.lorsato.w.ChatJobsTest.ME;
import static com.lorsato.w.ChatJobsTest.group;
import static com.lorsato.w.ChatJobsTest.login;
import static com.lorsato.w.ChatJobsTest.member;
import static com.lorsato.w.ChatJobsTest.messages;
import static com.lorsato.w.ChatJobsTest.openGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.PostJobsTest.App;
import com.lorsato.w.activity.chat.ChatGroupViewActivity;
import com.lorsato.w.activity.chat.LuckyMoneyResultViewActivity;
import com.lorsato.w.chat.ChatContactComparator;
import com.lorsato.w.chat.ChatGroupListComparator;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatSelectContactModel;
import com.lorsato.w.model.SelectChatGroupModel;
import com.lorsato.w.pdu.C2SCtrl;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.service.WSService;
import com.lorsato.w.ws.LorsaToWebSocketClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

	@After
	public void tearDown() throws Exception {
		App.tearDown();
	}

	/**
	 * Returns the PDUs of one type in the order they were sent, or an empty list if none of that
	 * type has gone out yet. It loops over a copy of App.sent, so entries added while it scans do
	 * not disturb the loop.
	 */
	static List<PDU> sent(int _type) {
		List<PDU> found = new ArrayList<PDU>();
		for (PDU pdu : new ArrayList<PDU>(App.sent)) {
			if (pdu.getPduType() == _type) {
				found.add(pdu);
			}
		}
		return found;
	}

	/**
	 * Fills the input box and taps send, as a user would. Any resulting PDU may go out later, so
	 * callers that need it wait with App.await, as the first test does.
	 */
	static void type(ChatGroupViewActivity _chat, String _text) {
		((TextView) _chat.findViewById(R.id.send_msg_txt)).setText(_text);
		_chat.findViewById(R.id.send_btn).performClick();
	}

	/** the shown row of the message with this text, after a layout pass */
	static View shownRow(ChatGroupViewActivity _chat, String _text) {
		// ChatJobsTest.shown looks through the message list for a row whose tv_chatcontent shows
		// _text. A null result means no such row is currently shown.
		View row = ChatJobsTest.shown(messages(_chat), R.id.tv_chatcontent, _text);
		if (row != null) {
			return row;
		}
		// Throwing here, instead of returning null, turns a missing row into an assertion error
		// that names the text, not a NullPointerException in the caller.
		throw new AssertionError("no row " + _text);
	}

	/**
	 * Two messages are typed back to back, but only one type-1050 PDU goes out until the first
	 * request is marked sent. The second then follows, and its failure is flagged in the list.
	 * Tapping its fail icon sends it again.
	 */
	@Test
	public void theSendQueueSendsOneAtATimeAndATimedOutMessageIsResentFromItsFailIcon() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		ChatGroupViewActivity chat = openGroup();
		type(chat, "one");
		type(chat, "two");
		App.await(() -> sent(1050).size() == 1);
		// Idling after the first PDU gives the second message every chance to go out early. The
		// count must still be 1.
		App.idle();
		assertEquals(1, sent(1050).size());

		// Marking the newest entry of App.sentRequests as sent releases the queue, and a second
		// type-1050 PDU must follow.
		App.sentRequests.get(App.sentRequests.size() - 1).didSendSuccess();
		App.await(() -> sent(1050).size() == 2);
		// Field 4 of the PDU data is JSON whose chat_txt_msg_content is the typed text. Field 0 is
		// kept to compare with the resend.
		String[] second = com.lorsato.w.pdu.PDUUtil.convert2Strings(sent(1050).get(1).getPduData());
		assertEquals("two", new org.json.JSONObject(second[4]).getString("chat_txt_msg_content"));

		// After this failure the adapter keeps typing order: item 0 has success 1 and item 1 has
		// success 0.
		App.sentRequests.get(App.sentRequests.size() - 1).didSendFailed();
		App.idle();
		ListView list = messages(chat);
		assertEquals(1, ((ChatMsgModel) list.getAdapter().getItem(0)).getSuccess());
		assertEquals(0, ((ChatMsgModel) list.getAdapter().getItem(1)).getSuccess());
		View failIcon = shownRow(chat, "two").findViewById(R.id.iv_sendFailMsg);
		assertEquals(View.VISIBLE, failIcon.getVisibility());
		// The icon must be visible on the failed row, and tapping it must send a third type-1050
		// PDU.
		failIcon.performClick();
		App.await(() -> sent(1050).size() == 3);
		// The resent PDU must match the failed one in field 0.
		assertEquals(second[0], com.lorsato.w.pdu.PDUUtil.convert2Strings(sent(1050).get(2).getPduData())[0]);
	}

	/**
	 * A real WSService gets a stub client by reflection. The test checks that a request made while
	 * an acknowledgement is being handled on a blocked executor still goes out once the executor
	 * frees up.
	 */
	@Test
	public void aRequestQueuedWhileAnAcknowledgementIsHandledStillGoesOut() throws Exception {
		login();
		final List<PDU> out = Collections.synchronizedList(new ArrayList<PDU>());
		WSService ws = new WSService();
		// wsClient is replaced with a client that always reports connected. It turns each outgoing
		// byte array back into a PDU in out, so sends take WSService's own path without a network.
		java.lang.reflect.Field client = WSService.class.getDeclaredField("wsClient");
		client.setAccessible(true);
		client.set(ws, new LorsaToWebSocketClient("ws://127.0.0.1/websocket", ws) {
			@Override
			public boolean isConnected() {
				return true;
			}

			@Override
			public boolean doSend(byte[] _pduBytes) {
				return out.add(com.lorsato.w.pdu.PDUUtil.toPDU(_pduBytes));
			}
		});
		// Installing this service on LorsatoApp makes C2SCtrl send through it.
		LorsatoApp.getInstance().setWsService(ws);
		C2SCtrl c2s = LorsatoApp.getInstance().getRoot().getC2SCtrl();
		// Action byte 7 to BOB is the first PDU in out. Its PDU id is what the type-5002
		// acknowledgement below refers to.
		c2s.chatPrivateAction((byte) 7, new String[]{Long.toString(BOB)});
		App.await(() -> out.size() == 1);
		// the typing notice is acknowledged while the background tasks are busy, and a message is sent in between
		CountDownLatch busy = new CountDownLatch(1);
		// A task parked on busy occupies AsyncTask.SERIAL_EXECUTOR, so every later serial
		// AsyncTask stays queued until busy is counted down.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException _e) {
			}
		});
		// A type-5002 PDU carrying the id of the first sent PDU is handed to the service as if it
		// came from the server.
		ws.doS2CHandle(new PDU(5002, new String[]{Integer.toString(out.get(0).getPduID())}));
		// A Handler runs its posts in order, so once this countdown runs, everything posted to
		// c2sHandler before it has also run. The wait gives up after five seconds.
		CountDownLatch handled = new CountDownLatch(1);
		((Handler) App.field(ws, "c2sHandler")).post(handled::countDown);
		handled.await(5, TimeUnit.SECONDS);
		// Sent while the executor is still blocked.
		c2s.sendChatPrivateMsg(null, 1L, ME, BOB, 1, "hello".getBytes("UTF-8"));
		// Releasing the executor must let the queued request out as a second PDU of type 1510.
		busy.countDown();
		App.await(() -> out.size() == 2);
		assertEquals(1510, out.get(1).getPduType());
	}

	/**
	 * A message dated three minutes back fails to retract with a toast and stays in the list. A
	 * message that was never acknowledged shows a different toast, and no type-1053 PDU goes out.
	 */
	@Test
	public void onlyASentMessageYoungerThanTwoMinutesCanBeRetracted() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		ChatGroupViewActivity chat = openGroup();
		// The message gets PDU type 1050, id 901 and a time 3 × 60 × 1000 = 180000 ms before now.
		ChatJobsTest.send(chat, "old news", 1050, 901, System.currentTimeMillis() - 3 * 60 * 1000L);
		// Clearing App.sent leaves only what the retract taps send for the type-1053 check below.
		App.sent.clear();
		ChatJobsTest.longPress(chat, "old news").findViewById(R.id.tv_RetractTxt).performClick();
		assertEquals(chat.getString(R.string.chat_retract_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("old news"), ChatJobsTest.texts(chat));

		// No acknowledgement is given, so this message stays unsent. The wait only makes sure it
		// reached the list.
		type(chat, "not yet sent");
		App.await(() -> ChatJobsTest.texts(chat).size() == 2);
		ChatJobsTest.longPress(chat, "not yet sent").findViewById(R.id.tv_RetractTxt).performClick();
		assertEquals(chat.getString(R.string.chat_msg_send_nosuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(sent(1053).isEmpty());
	}

	@Test
	public void theConversationListIsBuiltAgainWithEachChatsLatestMessageWhenTheChatsTabComesBack() throws Exception {
		login();
		com.lorsato.w.activity.MainActivity main = App.main(R.id.rl_tab_chats);
		group(GROUP, "Hikers", member(ME, "Me", true), member(BOB, "Bob", false));
		long now = System.currentTimeMillis();
		// Two group messages (type 5200) and two private ones (type 9000) arrive 3000, 2000, 2500
		// and 1000 ms before now. The newest per chat are "latest" for the group and "newest" for
		// the private chat, whatever order they arrived in.
		App.s2c(5200, "900", Long.toString(BOB), Long.toString(GROUP), "Bob", Long.toString(now - 3000), "1", "{\"chat_txt_msg_content\":\"first\"}");
		App.s2c(5200, "901", Long.toString(BOB), Long.toString(GROUP), "Bob", Long.toString(now - 2000), "1", "{\"chat_txt_msg_content\":\"latest\"}");
		App.s2c(9000, "702", Long.toString(BOB), Long.toString(ME), "Bob", Long.toString(now - 2500), "1", "earlier");
		App.s2c(9000, "703", Long.toString(BOB), Long.toString(ME), "Bob", Long.toString(now - 1000), "1", "newest");
		App.settle();
		// the tab is made again from the database
		main.findViewById(R.id.rl_tab_contacts).performClick();
		App.settle();
		main.findViewById(R.id.rl_tab_chats).performClick();
		App.settle();
		final ListView list = (ListView) main.findViewById(R.id.swipe_chats_list);
		// Three rows are expected. Item 1 is the private chat, with its newest text as summary.
		// Item 2 is the group, whose summary is the sender name, a colon and the text, with no
		// space.
		App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertTrue(((com.lorsato.w.model.ChatsModel) list.getAdapter().getItem(1)).getSummary().endsWith("newest"));
		assertEquals("Bob:latest", ((com.lorsato.w.model.ChatsModel) list.getAdapter().getItem(2)).getSummary());
		// A fresh group message must move the group up to item 1 with the new summary, ahead of
		// the private chat.
		ChatJobsTest.groupText(GROUP, 902, BOB, "Bob", "still there");
		App.await(() -> "Bob:still there".equals(((com.lorsato.w.model.ChatsModel) list.getAdapter().getItem(1)).getSummary()));
	}

	/**
	 * Type-9700 PDUs differing in their first field are fed into the open group chat. Case 1 opens
	 * no dialog. Cases 4 and 3 show the taken or expired text with money_ll hidden. Case 2 starts
	 * LuckyMoneyResultViewActivity.
	 */
	@Test
	public void aLuckyMoneyAllTakenOrExpiredSaysSoOneAlreadyTakenShowsItsResultAndAFailedTakeNothing() throws Exception {
		login();
		group(GROUP, "Hikers", member(ME, "Me", false), member(BOB, "Bob", true));
		ChatGroupViewActivity chat = openGroup();
		App.s2c(9700, "1", "0", "77", Long.toString(GROUP), "1", "250", Long.toString(BOB), "Happy day", "5250", "Bob", "1", "0");
		assertNull(ShadowDialog.getLatestDialog());

		App.s2c(9700, "4", "1", "77", Long.toString(GROUP), "1", Long.toString(BOB), "Happy day", "Bob", "1", "0");
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(chat.getString(R.string.lucky_money_has_been_taken),
				((TextView) dialog.findViewById(R.id.money_taken)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.money_ll).getVisibility());

		App.s2c(9700, "3", "1", "78", Long.toString(GROUP), "1", Long.toString(BOB), "Old one", "Bob", "1", "0");
		assertEquals(chat.getString(R.string.lucky_money_has_been_expired),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.money_taken)).getText().toString());

		// Case 2 passes lucky_money_id 76, taken from the third field, to the result screen.
		App.s2c(9700, "2", "1", "76", Long.toString(GROUP), "1", "120", Long.toString(BOB), "Earlier", "Bob", "1", "0");
		android.content.Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(LuckyMoneyResultViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(76L, open.getLongExtra("lucky_money_id", -1));
	}

	/**
	 * The result screen is started for lucky money 79 and then filled by a type-9701 reply holding
	 * two records of 200 each.
	 */
	@Test
	public void aFullyTakenOrdinaryLuckyMoneyShowsHowLongItTookAndNoLuckiest() throws Exception {
		login();
		android.content.Intent intent = new android.content.Intent(LorsatoApp.getInstance(), LuckyMoneyResultViewActivity.class);
		intent.putExtra("lucky_money_id", 79L);
		intent.putExtra("group_id", GROUP);
		intent.putExtra("chatType", (byte) 1);
		intent.putExtra("luckyMoneyType", 1);
		LuckyMoneyResultViewActivity result = Robolectric.buildActivity(LuckyMoneyResultViewActivity.class, intent).setup().get();
		// The expected text puts "2", "2" and the 60000 ms duration formatted by
		// Common.getFormatDuring into the placeholders of lucky_money_taken_des_mstaken.
		App.s2c(9701, "1", "79", Long.toString(BOB), "1", "Bob", "400", "Even split", "2", "2",
				"[{\"winnerId\":" + ME + ",\"name\":\"Me\",\"amount\":200,\"timeTaken\":1700000000000},"
				+ "{\"winnerId\":20003,\"name\":\"Carol\",\"amount\":200,\"timeTaken\":1700000060000}]",
				"60000", "20003");
		TextView taken = (TextView) result.findViewById(R.id.tv_takenDes);
		assertEquals(String.format(result.getString(R.string.lucky_money_taken_des_mstaken), "2", "2",
				com.lorsato.w.utils.Common.getFormatDuring(60000, result)), taken.getText().toString());
		ListView records = (ListView) result.findViewById(R.id.lv_luckyMoney_record);
		// Every record row, not only the first, must hide tv_luckiest. On an empty adapter the
		// loop checks nothing.
		for (int i = 0; i < records.getAdapter().getCount(); i++) {
			assertEquals(View.GONE, ChatJobsTest.row(records, i).findViewById(R.id.tv_luckiest).getVisibility());
		}
	}

	/**
	 * Names starting with Latin letters or Chinese characters come first, ordered by pinyin: Alpha
	 * and 阿明 both on a, then 张三群 on z. Everything else goes last, with "!!!" before "9 lives".
	 * Contacts follow the same rule: Bob (b), 李四 (l), 王五 (w), then #tag.
	 */
	@Test
	public void groupsAndContactsSortByPinyinWithTheRestLast() {
		List<SelectChatGroupModel> groups = new ArrayList<SelectChatGroupModel>();
		for (String name : new String[]{"9 lives", "张三群", "!!!", "Alpha", "阿明"}) {
			groups.add(new SelectChatGroupModel(1, name, 1, true));
		}
		Collections.sort(groups, new ChatGroupListComparator());
		List<String> names = new ArrayList<String>();
		for (SelectChatGroupModel group : groups) {
			names.add(group.getGroupName());
		}
		assertEquals(Arrays.asList("Alpha", "阿明", "张三群", "!!!", "9 lives"), names);

		List<ChatSelectContactModel> contacts = new ArrayList<ChatSelectContactModel>();
		for (String name : new String[]{"王五", "#tag", "Bob", "李四"}) {
			contacts.add(new ChatSelectContactModel(1, name, false));
		}
		Collections.sort(contacts, new ChatContactComparator());
		names.clear();
		for (ChatSelectContactModel contact : contacts) {
			names.add(contact.getContactName());
		}
		assertEquals(Arrays.asList("Bob", "李四", "王五", "#tag"), names);
	}
}
