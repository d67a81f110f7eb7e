/*
 * Runs meeting scenarios end to end: each test starts an activity, reads the request it sent,
 * feeds the matching server reply, and checks the screen or the local DAOs. Before each test,
 * login stores a Beijing login for ME and swaps the app's WSService for an Outbox. The Outbox
 * keeps every C2S PDU in a list instead of sending it, so requests can be inspected by type.
 * Replies go straight to the S2C controller through s2c, and each step idles the main looper so
 * posted UI work has run before the asserts. Builders such as meetingFields, searchRecord,
 * memberJson, comment, member and roster lay out reply payloads by field position. Requests sent
 * from background threads are collected with await or pause, both of which poll the Outbox under
 * its lock.
 */
package com.lorsato.w;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.meeting.MeetingHomeActivity;
import com.lorsato.w.activity.meeting.MeetingActionActivity;
import com.lorsato.w.activity.meeting.MeetingEditActivity;
import com.lorsato.w.activity.meeting.MeetingSubmitActivity;
import com.lorsato.w.activity.meeting.MeetingAddActivity;
import com.lorsato.w.activity.meeting.MeetingApplicationFormActivity;
import com.lorsato.w.activity.meeting.MeetingPreviewActivity;
import com.lorsato.w.activity.product.ProductTextChangeActivity;
import com.lorsato.w.activity.meeting.MeetingCheckInActivity;
import com.lorsato.w.activity.meeting.MeetingOperatorActivity;
import com.lorsato.w.activity.meeting.MeetingAddOperatorActivity;
import com.lorsato.w.activity.ScanViewActivity;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.MeetingCheckInMemberDao;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.utils.QRCodeCipher;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.GridView;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import com.lorsato.w.activity.meeting.MeetingMembersActivity;
import com.lorsato.w.activity.meeting.MeetingMemberSearchActivity;
import com.lorsato.w.activity.meeting.MeetingMyReferralsActivity;
import com.lorsato.w.activity.meeting.MeetingSettingsActivity;
import com.lorsato.w.activity.meeting.MeetingRelatedChatGroupsActivity;
import com.lorsato.w.activity.meeting.MeetingRelatedGroupSelectActivity;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.activity.meeting.MeetingCommentActivity;
import com.lorsato.w.activity.meeting.MeetingCommentAddActivity;
import com.lorsato.w.activity.meeting.MeetingPurchaseActivity;
import com.lorsato.w.activity.meeting.MeetingViewActivity;
import com.lorsato.w.activity.meeting.MeetingSearchActivity;
import com.lorsato.w.activity.meeting.RelatedMeetingsActivity;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.pdu.IC2S_PDU;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.service.WSService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 聚会(M)的各项工作，从应用的入口走到结果 */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

	@After
	public void tearDown() throws Exception {
		PostJobsTest.App.tearDown();
	}

	/**
	 * ME is the account logged in by loginWithOutbox. HOST is another account, used when the
	 * viewer should not own the meeting.
	 */
	static final long ME = 100001;
	static final long HOST = 100002;

	/** 代替与服务器的连接：记下应用发出的C2S PDU */
	static class Outbox extends WSService {
		/**
		 * The list is shared with background senders. Writes go through the synchronized
		 * doC2SHandle, and readers lock the Outbox itself, as await does.
		 */
		final List<PDU> sent = new ArrayList<>();

		@Override
		public synchronized void doC2SHandle(IC2S_PDU _c2sPdu) {
			// Only the PDU is recorded. Nothing is sent on, so a request gets a response only when
			// a test feeds one through s2c.
			sent.add(_c2sPdu.getPDU());
		}

		synchronized PDU last(int _type) {
			// The scan runs backwards, so the most recent PDU of the type wins when a screen has
			// sent it more than once. fail throws, so the null return is never reached.
			for (int i = sent.size() - 1; i >= 0; i--) {
				if (sent.get(i).getPduType() == _type) {
					return sent.get(i);
				}
			}
			fail("no C2S " + _type + " sent");
			return null;
		}
	}

	Outbox out;

	@Before
	public void login() {
		// Each test gets a fresh Outbox, so sent PDUs from earlier tests are not seen.
		out = loginWithOutbox();
	}

	/** 登录(城市北京)，换上记下C2S的Outbox（聚会和团购的测试共用） */
	static Outbox loginWithOutbox() {
		// The login is saved and the root initialised with ME before the city and the Outbox are
		// set. Browsing requests read "Beijing" back as field 1.
		LorsatoApp.saveLoginInfo2DB("13800000000", ME, "secret");
		LorsatoApp.getInstance().getRoot().init(ME, "secret");
		SettingsDao.updateValue("city", "Beijing");
		Outbox out = new Outbox();
		// Because the Outbox is installed last, every C2S sent after this point lands in its list.
		LorsatoApp.getInstance().setWsService(out);
		return out;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 把服务器会发的S2C PDU交给应用 */
	static void s2c(int _type, String... _data) {
		// The PDU goes straight to the S2C controller as if it came from the server. The idle
		// afterwards runs the UI updates the handler posts.
		LorsatoApp.getInstance().getRoot().getS2CCtrl().doPDU(new PDU(_type, _data));
		idle();
	}

	static <T extends Activity> T start(Class<T> _cls, Intent _intent) {
		// setup takes the activity through create, start and resume. The idle that follows runs
		// anything those steps posted, such as the first request.
		T a = Robolectric.buildActivity(_cls, _intent).setup().get();
		idle();
		return a;
	}

	static Intent next(Activity _from, Class<?> _expected) {
		// getNextStartedActivity consumes the intent, so a second call returns the next started
		// activity or null. The asserts check that something started and that it is the expected
		// class.
		Intent next = shadowOf(_from).getNextStartedActivity();
		assertNotNull("nothing started from " + _from.getClass().getSimpleName(), next);
		assertEquals(_expected.getName(), next.getComponent().getClassName());
		return next;
	}

	static View find(Object _root, int _id) {
		// Accepts either an activity or a view as the root, and fails the test if the id is not
		// found.
		View v = _root instanceof Activity ? ((Activity) _root).findViewById(_id) : ((View) _root).findViewById(_id);
		assertNotNull(v);
		return v;
	}

	static String text(Object _root, int _id) {
		return ((TextView) find(_root, _id)).getText().toString();
	}

	static ListView list(Object _root, int _id) {
		// These screens use PullToRefreshListView, so the inner ListView is unwrapped before its
		// rows are counted.
		return ((PullToRefreshListView) find(_root, _id)).getRefreshableView();
	}

	/**
	 * Flattens the parts in order. For example, cat({"1"}, {"a","b"}) gives {"1","a","b"}.
	 */
	static String[] cat(String[]... _parts) {
		List<String> all = new ArrayList<>();
		for (String[] p : _parts) {
			for (String s : p) all.add(s);
		}
		return all.toArray(new String[0]);
	}

	/**
	 * Fixed once when the class loads, so all built timestamps share one base: start +1h, +2h and
	 * +3h in the records and NOW - 60s in comments.
	 */
	static final long NOW = System.currentTimeMillis();

	/** 5502里一条聚会：15块 */
	static String[] searchRecord(long _id, String _title, int _status) {
		// Builds 15 fields, with the title at index 4 and the status at index 8. Index 13 is left
		// empty so a test can put member JSON there, as the deleted-meeting test does.
		return new String[] { Long.toString(_id), Long.toString(NOW + 3600000), Long.toString(NOW + 7200000),
				Long.toString(NOW + 10800000), _title, "0", "50.0", "100", Integer.toString(_status), "Beijing", "3", "1",
				"9", "", "5.0" };
	}

	static String memberJson(long _meetingId, long _accountId, int _numBought, boolean _active, boolean _operator) {
		// The member id is meetingId * 10 + 1, so meeting 7001 gives 70011, the member id the
		// registration, purchase and cancel replies use. The booleans and counts are written
		// straight into the JSON text.
		return "{\"id\":" + (_meetingId * 10 + 1) + ",\"meetingId\":" + _meetingId + ",\"accountId\":" + _accountId
				+ ",\"joinTime\":" + NOW + ",\"timeLastView\":null,\"timePurchase\":null,\"silent\":false,\"active\":" + _active
				+ ",\"numBought\":" + _numBought + ",\"receipt\":\"\",\"fmName\":null,\"fmPhone\":null,\"fmEmail\":null,"
				+ "\"fmCompany\":null,\"fmTitle\":null,\"fmCV1\":null,\"fmCV2\":null,\"operator\":" + _operator + ",\"level\":1}";
	}

	/** 5501/5512里一条聚会的各块，到内容为止 */
	static String[] meetingFields(long _id, long _hostId, int _status, String _price, String _title, String _member) {
		// Builds 28 fields: the price at 6, the capacity at 7, the status at 8, the host at 11,
		// the member JSON at 26 and the content list at 27. For example, with a price of 15.0 and
		// a capacity of 100, the host sees a frozen deposit of 1500.00.
		return new String[] { Long.toString(_id), Long.toString(NOW + 3600000), Long.toString(NOW + 7200000),
				Long.toString(NOW + 10800000), _title, "0", _price, "100", Integer.toString(_status), "Beijing",
				"0", Long.toString(_hostId), "China", "Beijing", "1 Main Street", "", "", "Full refund before start",
				"0", "", "", "0", "2", "", "3", "9", _member,
				"[{\"id\":1,\"meetingId\":" + _id + ",\"type\":1,\"strContent\":\"Bring a friend\",\"imageSize\":\"\"}]" };
	}

	/** 5501：一条聚会的详情 */
	static void meetingDetail(long _id, long _hostId, int _status, String _price, String _member) {
		// Uses child meeting id 0 for a meeting with no edited version waiting.
		meetingDetail(_id, _hostId, _status, _price, _member, 0);
	}

	static void meetingDetail(long _id, long _hostId, int _status, String _price, String _member, long _childId) {
		// The payload is "1", the 28 meeting fields, the child id and "5.0", so 31 strings. A
		// non-zero child id marks a pending edited version, as versionUnderReview uses.
		s2c(5501, cat(new String[] { "1" }, meetingFields(_id, _hostId, _status, _price, "Spring meetup", _member),
				new String[] { Long.toString(_childId), "5.0" }));
	}

	static MeetingViewActivity openMeeting(long _id) {
		// The id goes in as a long extra under "meeting_id", which the views read back with
		// getLongExtra.
		Intent intent = new Intent(LorsatoApp.getInstance(), MeetingViewActivity.class);
		intent.putExtra("meeting_id", _id);
		return start(MeetingViewActivity.class, intent);
	}

	static View menu(Activity _a) {
		// The popup appears only after the click's posted work runs, so idling comes before
		// reading the latest popup. Its content view is returned so menu items can be found and
		// clicked.
		_a.findViewById(R.id.iv_menu).performClick();
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		return popup.getContentView();
	}

	/** 点页面菜单里的一项，打开它开的页面 */
	static <T extends Activity> T fromMenu(Activity _a, int _item, Class<T> _cls) {
		// The menu item starts the page, next checks its class, and the same intent is used to
		// build that page.
		menu(_a).findViewById(_item).performClick();
		return start(_cls, next(_a, _cls));
	}

	@Test
	public void browseByCity() {
		// A null intent starts the main screen as a plain launch.
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.hiv_meeting).findViewById(R.id.ll_section).performClick();
		MeetingHomeActivity home = start(MeetingHomeActivity.class, next(main, MeetingHomeActivity.class));
		// The browse request carries the city saved at login in field 1.
		PDU ask = out.last(1702);
		assertEquals("Beijing", ask.getPduDataOfString()[1]);
		// The header is followed by one record. The third header value changes with the tab: 1
		// here for upcoming, 3 for in-session and 2 for past below, and each reply fills only its
		// own list.
		s2c(5502, cat(new String[] { "1", "1", "1" }, searchRecord(7001, "Spring meetup", 20)));
		ListView upcoming = list(home, R.id.lv_upcoming_meeting);
		assertEquals(1, upcoming.getCount());
		// A null convertView makes the adapter inflate a fresh row, which is then searched for the
		// title.
		View row = upcoming.getAdapter().getView(0, null, upcoming);
		assertTrue(text(row, R.id.tv_meeting_title).contains("Spring meetup"));

		home.findViewById(R.id.ll_current).performClick();
		idle();
		s2c(5502, cat(new String[] { "1", "1", "3" }, searchRecord(7002, "Ongoing talk", 25)));
		assertEquals(1, list(home, R.id.lv_in_session_meeting).getCount());

		home.findViewById(R.id.ll_past).performClick();
		idle();
		s2c(5502, cat(new String[] { "1", "1", "2" }, searchRecord(7003, "Old party", 32)));
		assertEquals(1, list(home, R.id.lv_past_meeting).getCount());

		// 点一条聚会打开它的详情
		row.findViewById(R.id.ll_meeting_block).performClick();
		Intent view = next(home, MeetingViewActivity.class);
		// The row was inflated before the tab switches, and it still opens meeting 7001.
		assertEquals(7001, view.getLongExtra("meeting_id", 0));
	}

	@Test
	public void viewMeeting() {
		MeetingViewActivity view = openMeeting(7001);
		// When one meeting is opened, the 1702 request carries the meeting id in field 1 instead
		// of a city.
		assertEquals("7001", out.last(1702).getPduDataOfString()[1]);
		// With HOST as host and no member JSON, the viewer neither owns nor has joined the
		// meeting. That is why edit and cancel are hidden while members stays visible.
		meetingDetail(7001, HOST, 20, "50.0", "");
		assertEquals("Spring meetup", text(view, R.id.tv_title));
		assertEquals("1 Main Street", text(view, R.id.tv_address));
		assertEquals(View.VISIBLE, view.findViewById(R.id.ll_action).getVisibility());
		View m = menu(view);
		assertEquals(View.GONE, m.findViewById(R.id.ll_edit).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.ll_cancel).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_members).getVisibility());
	}

	@Test
	public void searchByKeyword() {
		MeetingHomeActivity home = start(MeetingHomeActivity.class, null);
		home.findViewById(R.id.rl_search).performClick();
		MeetingSearchActivity search = start(MeetingSearchActivity.class, next(home, MeetingSearchActivity.class));
		// Advancing 300 ms lets a delayed focus request run before focus is asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		EditText word = (EditText) search.findViewById(R.id.tv_search);
		assertTrue(word.hasFocus());
		// Marking the field as the activity's current focus lets it handle the editor action as a
		// focused field would.
		shadowOf(search).setCurrentFocus(word);
		word.setText("spring");
		// The search key on the keyboard triggers the query, which carries the keyword in field 2
		// of 1702.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals("spring", out.last(1702).getPduDataOfString()[2]);
		s2c(5502, cat(new String[] { "2", "1", "0" }, searchRecord(7001, "Spring meetup", 20)));
		ListView results = list(search, R.id.lv_meeting);
		assertEquals(1, results.getCount());
		// 点一条结果打开这个聚会
		shadowOf(results).performItemClick(0);
		Intent view = next(search, MeetingViewActivity.class);
		assertEquals(7001, view.getLongExtra("meeting_id", 0));
	}

	@Test
	public void myMeetings() {
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.rl_tab_settings).performClick();
		idle();
		main.findViewById(R.id.rl_my_related_meeting).performClick();
		RelatedMeetingsActivity mine = start(RelatedMeetingsActivity.class, next(main, RelatedMeetingsActivity.class));
		// The return value is ignored. The call only asserts that the page sent a 1702 request.
		out.last(1702);
		// The 5504 header has two leading fields instead of the three that 5502 uses.
		s2c(5504, cat(new String[] { "1", "1" }, searchRecord(7001, "Spring meetup", 20)));
		ListView meetings = list(mine, R.id.lv_my_meeting);
		assertEquals(1, meetings.getCount());
		assertEquals(View.GONE, mine.findViewById(R.id.tv_no_mine_meeting).getVisibility());
	}

	/** 点最近弹出的对话框里写着_text的按钮 */
	static void tapDialog(String _text) {
		// The assert gives a clear failure when no dialog exists before the button lookup is
		// handed to the shared helper.
		assertNotNull(ShadowDialog.getLatestDialog());
		PostJobsTest.App.clickDialogButton(_text);
	}

	static String str(int _id) {
		return LorsatoApp.getInstance().getString(_id);
	}

	@Test
	public void cancelMeeting() {
		MeetingViewActivity view = openMeeting(7001);
		// ME is both host and an operator member of a 15.0 meeting with capacity 100, so cancel is
		// offered.
		meetingDetail(7001, ME, 20, "15.0", memberJson(7001, ME, 1, true, true));
		// 主办方看到冻结的押金：15元 x 100人
		assertTrue(text(view, R.id.tv_deposit_frozen).endsWith("1500.00"));
		menu(view).findViewById(R.id.ll_cancel).performClick();
		tapDialog(str(R.string.confirm));
		PDU cancel = out.last(1701);
		// Only the first two fields are compared: cancel uses the leading "4" and the meeting id.
		assertArrayEquals(new String[] { "4", "7001" }, java.util.Arrays.copyOf(cancel.getPduDataOfString(), 2));
		// The "6" reply with "1" stores status 32 on the meeting.
		s2c(5500, "6", "1", "7001");
		assertEquals(32, com.lorsato.w.dao.MeetingDao.queryMeetingByMeetingId(7001).getStatus());
		// 已取消的聚会不能再报名
		assertEquals(View.VISIBLE, view.findViewById(R.id.ll_action).getVisibility());
		assertFalse(view.findViewById(R.id.ll_participant_status).isClickable());
	}

	@Test
	public void aFailedCancelClosesTheSpinnerAndSaysSo() {
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, ME, 20, "15.0", memberJson(7001, ME, 1, true, true));
		menu(view).findViewById(R.id.ll_cancel).performClick();
		tapDialog(str(R.string.confirm));
		// After the confirm, the latest dialog is the progress dialog. The "0" result must close
		// it and show the meeting_cancle_failed toast.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		s2c(5500, "6", "0", "7001");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(str(R.string.meeting_cancle_failed), AccountJobsTest.toast());
	}

	@Test
	public void deleteMeeting() {
		MeetingViewActivity view = openMeeting(7001);
		// Status 12, price 0 and a non-operator member change what the ll_cancel item does. It now
		// sends 1701 with "1" instead of "4".
		meetingDetail(7001, ME, 12, "0", memberJson(7001, ME, 0, true, false));
		menu(view).findViewById(R.id.ll_cancel).performClick();
		tapDialog(str(R.string.confirm));
		assertEquals("1", out.last(1701).getPduDataOfString()[0]);
		// The "2" reply deletes the meeting row locally and finishes the open view.
		s2c(5500, "2", "1", "7001");
		assertNull(com.lorsato.w.dao.MeetingDao.queryMeetingByMeetingId(7001));
		assertTrue(view.isFinishing());
	}

	@Test
	public void aDeletedMeetingLeavesTheListWithTheOthersOwnJoinedMarks() {
		MeetingHomeActivity home = start(MeetingHomeActivity.class, null);
		String[] joined = searchRecord(7001, "Spring meetup", 20);
		// The member JSON goes in the empty index 13 slot only for 7001, so 7002 stays not joined.
		joined[13] = memberJson(7001, ME, 1, true, false);
		// The second header value is 2 and two records follow. After 7001 is deleted, only 7002's
		// row must remain, without the joined mark.
		s2c(5502, cat(new String[] { "1", "2", "1" }, joined, searchRecord(7002, "Ongoing talk", 20)));
		ListView upcoming = list(home, R.id.lv_upcoming_meeting);
		assertEquals(2, upcoming.getCount());
		s2c(5500, "2", "1", "7001");
		assertEquals(1, upcoming.getCount());
		View row = upcoming.getAdapter().getView(0, null, upcoming);
		assertTrue(text(row, R.id.tv_meeting_title).contains("Ongoing talk"));
		// 没报名的聚会不显示“已报名”
		assertEquals(View.GONE, find(row, R.id.tv_is_participant).getVisibility());
	}

	static MeetingActionActivity openAction(MeetingViewActivity _view) {
		// The participant status row opens the action page, and the returned page is built from
		// the intent it started.
		_view.findViewById(R.id.ll_participant_status).performClick();
		return start(MeetingActionActivity.class, next(_view, MeetingActionActivity.class));
	}

	@Test
	public void registerForFreeMeeting() {
		LorsatoApp.getInstance().getRoot().getMe().accountInfo.setPhone("13800000000");
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, HOST, 20, "0", "");
		MeetingActionActivity action = openAction(view);
		// One tap on the up arrow makes the quantity 1.
		action.findViewById(R.id.iv_quantity_up).performClick();
		assertEquals("1", text(action, R.id.et_quantity));
		action.findViewById(R.id.bt_confirm).performClick();
		idle();
		String[] regist = out.last(1713).getPduDataOfString();
		assertEquals("7001", regist[0]);
		// The stored count comes from the reply's last field (2), not from the quantity chosen
		// (1).
		s2c(5513, "1", "7001", "20", "5", "70011", "2");
		assertTrue(action.isFinishing());
		assertEquals(2, com.lorsato.w.dao.MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(7001, ME).getNumBought());
	}

	@Test
	public void cancelMyRegistration() {
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, HOST, 20, "0", memberJson(7001, ME, 2, true, false));
		MeetingActionActivity action = openAction(view);
		action.findViewById(R.id.bt_un_regist).performClick();
		tapDialog(str(R.string.confirm));
		out.last(1717);
		// The "19" reply names member 70011 of meeting 7001. After it, the stored count is 0 and
		// the action page closes.
		s2c(5500, "19", "1", "70011", "7001", "3");
		assertTrue(action.isFinishing());
		assertEquals(0, com.lorsato.w.dao.MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(7001, ME).getNumBought());
	}

	/** 余额(分)和支付密码，如同步个人资料后所存 */
	static void wallet(int _cents) {
		// The balance is stored encrypted with AESCipher under the device id. 10000 cents is
		// 100.00, enough for the 50.00 ticket.
		SettingsDao.updateValue("cash", new com.lorsato.w.utils.AESCipher().encryptString(Integer.toString(_cents),
				LorsatoApp.getInstance().getDeviceId_2()));
		SettingsDao.updateValue("has_pay_password", "1");
		LorsatoApp.getInstance().getRoot().getMe().accountInfo.setPhone("13800000000");
	}

	static void typeInDialog(String _text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's EditText has no id known here, so the decor view tree is searched for the
		// first visible one.
		EditText edit = findEdit(dialog.getWindow().getDecorView());
		assertNotNull(edit);
		edit.setText(_text);
	}

	static EditText findEdit(View _v) {
		// A depth-first search that returns the first EditText whose isShown is true. isShown also
		// needs every ancestor visible, so hidden inputs are skipped.
		if (_v instanceof EditText && _v.isShown()) return (EditText) _v;
		if (_v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _v).getChildCount(); i++) {
				EditText found = findEdit(((ViewGroup) _v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	static MeetingPurchaseActivity openPurchase() {
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, HOST, 20, "50.0", "");
		MeetingActionActivity action = openAction(view);
		// The policy row is ticked before confirming. With a price of 50.0, confirm opens the
		// purchase page instead of sending a registration.
		action.findViewById(R.id.ll_approve_policy).performClick();
		action.findViewById(R.id.bt_confirm).performClick();
		idle();
		return start(MeetingPurchaseActivity.class, next(action, MeetingPurchaseActivity.class));
	}

	@Test
	public void buyTicketWithBalance() {
		wallet(10000);
		MeetingPurchaseActivity buy = openPurchase();
		// With a balance and a pay password set, the quick-pay option stays hidden and the balance
		// path is used.
		assertFalse(buy.findViewById(R.id.ck_quick_money_pay).isShown());
		assertEquals("1", text(buy, R.id.tv_quantity));
		assertTrue(text(buy, R.id.tv_total_price).contains("50.00"));
		buy.findViewById(R.id.bt_pay).performClick();
		typeInDialog("654321");
		tapDialog(str(R.string.confirm));
		// A "4" reply with "0" rejects the first password. Pay must then be enabled again for a
		// second attempt.
		s2c(5105, "4", "0");
		// after a wrong pay password Pay can be tapped again
		assertTrue(buy.findViewById(R.id.bt_pay).isEnabled());
		buy.findViewById(R.id.bt_pay).performClick();
		typeInDialog("123456");
		tapDialog(str(R.string.confirm));
		// The second password goes in field 1 of 1108. Only after the "4"/"1" reply does the
		// purchase request 1714 follow.
		assertEquals("123456", out.last(1108).getPduDataOfString()[1]);
		s2c(5105, "4", "1");
		String[] purchase = out.last(1714).getPduDataOfString();
		assertEquals("7001", purchase[0]);
		s2c(5514, "1", "7001", "20", "4", "70011", "1");
		assertEquals(1, com.lorsato.w.dao.MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(7001, ME).getNumBought());
		// The success dialog's meeting_detail button closes the purchase page.
		tapDialog(str(R.string.meeting_detail));
		assertTrue(buy.isFinishing());
	}

	@Test
	public void aReferredBuyerKeepsTheReferredPriceAfterPaying() {
		openMeeting(7001);
		// The member JSON is edited so the detail arrives with level 2 instead of 1.
		meetingDetail(7001, HOST, 20, "50.0", memberJson(7001, ME, 0, true, false).replace("\"level\":1", "\"level\":2"));
		// The purchase reply for member 70011 must leave level 2 in place.
		s2c(5514, "1", "7001", "20", "4", "70011", "2");
		MeetingMemberModel member = MeetingMemberDao.queryMeetingMemberByMemberId(70011);
		assertEquals(2, member.getLevel());
		// At level 2, a 50.0 price must give 48.75, checked to within 0.001.
		assertEquals(48.75, MeetingDao.queryMeetingByMeetingId(7001).getPriceNew(member), 0.001);
	}

	/** 让后台线程跑一会儿，再处理主线程上的消息 */
	static void pause(long _millis) {
		try {
			// A real sleep lets background threads run. The main looper clock is then advanced by
			// the same time so their posted results are handled.
			Thread.sleep(_millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared, then still advances the looper.
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(_millis));
	}

	/** 等后台线程发出这个C2S */
	PDU await(int _type) {
		return await(out, _type);
	}

	static PDU await(Outbox out, int _type) {
		// Up to 100 rounds of 20 ms, about two seconds, each checking under the Outbox lock and
		// then idling the main looper. If nothing arrives, out.last fails with a message naming
		// the type.
		for (int i = 0; i < 100; i++) {
			synchronized (out) {
				for (PDU p : out.sent) {
					if (p.getPduType() == _type) return p;
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the polling early. The final out.last then fails unless the
				// PDU is already there.
				break;
			}
			idle();
		}
		return out.last(_type);
	}

	/** 5505里一条留言：12块 */
	static String[] comment(long _commentId, long _accountId, String _name, String _text) {
		// Builds 12 fields. Field 2 is accountId * 10, for example 1000020 for HOST, and the time
		// is one minute before NOW.
		return new String[] { _name, "0", Long.toString(_accountId * 10), "0", "1", Long.toString(_commentId),
				Long.toString(_accountId), Long.toString(NOW - 60000), _text, "", "0", "0" };
	}

	@Test
	public void discussionBoard() {
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, HOST, 20, "0", memberJson(7001, ME, 1, true, false));
		view.findViewById(R.id.ll_comment).performClick();
		MeetingCommentActivity board = start(MeetingCommentActivity.class, next(view, MeetingCommentActivity.class));
		assertEquals("7001", out.last(1707).getPduDataOfString()[1]);
		// Five header fields, then two 12-field comments, so 29 strings. The board must list both,
		// in the order sent.
		s2c(5505, cat(new String[] { "2", "7001", Long.toString(HOST), "Spring meetup", "2" },
				comment(1, HOST, "Host", "Welcome all"), comment(2, ME, "Me", "See you there")));
		ListView msgs = list(board, R.id.psv_content);
		assertEquals(2, msgs.getCount());
		assertEquals("Welcome all", text(msgs.getAdapter().getView(0, null, msgs), R.id.tv_text));

		// 发一条留言
		board.findViewById(R.id.ll_speak).performClick();
		MeetingCommentAddActivity add = start(MeetingCommentAddActivity.class, next(board, MeetingCommentAddActivity.class));
		((EditText) add.findViewById(R.id.eet_meeting_comment)).setText("Count me in");
		add.findViewById(R.id.bt_publish).performClick();
		// Publishing sends 1706 off the main thread, so the test waits for it before feeding the
		// reply.
		await(1706);
		s2c(5500, "13", "1");
		tapDialog(str(R.string.ok));
		assertTrue(add.isFinishing());
	}

	/** 5506里一位成员：9块 */
	static String[] member(long _accountId, String _name, int _numBought) {
		// Builds 9 fields, with the bought count at index 6.
		return new String[] { Long.toString(_accountId), _name, "", "0", "0", Long.toString(NOW), Integer.toString(_numBought), "0", "0" };
	}

	@Test
	public void membersAndMemberSearch() {
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, HOST, 20, "0", memberJson(7001, ME, 1, true, false));
		MeetingMembersActivity members = fromMenu(view, R.id.ll_members, MeetingMembersActivity.class);
		// The list request uses mode "1". The search below sends mode "2" with the keyword as the
		// last field.
		assertEquals("1", out.last(1704).getPduDataOfString()[0]);
		s2c(5506, cat(new String[] { "1", "7001", "2" }, member(HOST, "Host", 1), member(ME, "Me", 2)));
		ListView list = list(members, R.id.psv_members);
		assertEquals(2, list.getCount());

		members.findViewById(R.id.rl_search).performClick();
		MeetingMemberSearchActivity search = start(MeetingMemberSearchActivity.class, next(members, MeetingMemberSearchActivity.class));
		EditText word = (EditText) search.findViewById(R.id.tv_search);
		word.setText("Host");
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		String[] ask = out.last(1704).getPduDataOfString();
		assertEquals("2", ask[0]);
		assertEquals("Host", ask[ask.length - 1]);
		s2c(5506, cat(new String[] { "2", "7001", "1" }, member(HOST, "Host", 1)));
		ListView found = (ListView) search.findViewById(R.id.lv_members);
		assertEquals(1, found.getCount());
		assertEquals("Host", text(found.getAdapter().getView(0, null, found), R.id.tv_name));
	}

	@Test
	public void myReferrals() {
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, HOST, 20, "0", memberJson(7001, ME, 1, true, false));
		MeetingMyReferralsActivity refs = fromMenu(view, R.id.ll_recommend_ranking, MeetingMyReferralsActivity.class);
		assertEquals("7001", out.last(1722).getPduDataOfString()[0]);
		// The views and registrations shown, 12 and 3, come from fields 5 and 6. The fields after
		// them belong to further people in the same reply.
		s2c(5521, "7001", Long.toString(ME), "0", "Me", "1", "12", "3", Long.toString(HOST), "0", "Host", "0", "0",
				"100003", "0", "Friend", "0", "0", "2", "4", "1");
		ListView list = list(refs, R.id.lv_my_referrals);
		assertEquals("12", text(refs, R.id.tv_num_views));
		assertEquals("3", text(refs, R.id.tv_num_regist));
		assertTrue(list.getAdapter().getCount() >= 1);
	}

	// The referrals of another meeting, opened on top, leave this meeting's figures as they are.
	@Test
	public void myReferralsKeepTheirMeeting() {
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, HOST, 20, "0", memberJson(7001, ME, 1, true, false));
		MeetingMyReferralsActivity refs = fromMenu(view, R.id.ll_recommend_ranking, MeetingMyReferralsActivity.class);
		s2c(5521, "7001", Long.toString(ME), "0", "Me", "1", "12", "3", Long.toString(HOST), "0", "Host", "0", "0");
		// A second referrals page for 7002 is started on top of the first.
		Intent other = new Intent(RuntimeEnvironment.getApplication(), MeetingMyReferralsActivity.class).putExtra("meeting_id", 7002L);
		start(MeetingMyReferralsActivity.class, other);
		// The reply for 7002 must not overwrite the figures of the page opened for 7001.
		s2c(5521, "7002", Long.toString(ME), "0", "Me", "1", "5", "1", Long.toString(HOST), "0", "Host", "0", "0");
		assertEquals("12", text(refs, R.id.tv_num_views));
	}

	@Test
	public void muteTheBoard() {
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, HOST, 20, "0", memberJson(7001, ME, 1, true, false));
		MeetingSettingsActivity settings = fromMenu(view, R.id.ll_settings, MeetingSettingsActivity.class);
		settings.findViewById(R.id.ctb_silent).performClick();
		idle();
		// A single toggle sends 1703 as {"2", meeting id, "1"} and marks the local member silent.
		assertArrayEquals(new String[] { "2", "7001", "1" }, out.last(1703).getPduDataOfString());
		assertTrue(com.lorsato.w.dao.MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(7001, ME).isSilent());
	}

	@Test
	public void linkedChatGroups() {
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, ME, 20, "0", memberJson(7001, ME, 1, true, false));
		view.findViewById(R.id.ll_related_groups).performClick();
		MeetingRelatedChatGroupsActivity groups = start(MeetingRelatedChatGroupsActivity.class,
				next(view, MeetingRelatedChatGroupsActivity.class));
		// Opening the page requests the linked groups with mode "1". Unlinking uses "4" with the
		// link id 31, the third field of the 5511 reply.
		assertArrayEquals(new String[] { "1", "7001" }, out.last(1705).getPduDataOfString());
		s2c(5511, "1", "1", "31", "7001", "8001", "1", "Spring meetup", "Fans club", "0", "0", "1", "0", Long.toString(ME));
		ListView list = (ListView) groups.findViewById(R.id.lv_related_chat_groups);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Fans club", text(row, R.id.tv_group_name));
		// 解除关联
		row.findViewById(R.id.tv_disconnected).performClick();
		tapDialog(str(R.string.confirm));
		assertArrayEquals(new String[] { "4", "31" }, out.last(1705).getPduDataOfString());
		// The row disappears right after the confirm, without waiting for a server reply.
		assertEquals(0, list.getAdapter().getCount());
		// 申请关联：打开选群页
		groups.findViewById(R.id.tv_add).performClick();
		next(groups, MeetingRelatedGroupSelectActivity.class);
	}

	@Test
	public void invalidNotice() {
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, HOST, 20, "0", "");
		// A "23" notice for the open meeting makes the view start the invalid-meeting page, which
		// shows the title from the notice.
		s2c(5500, "23", "1", "7001", "Spring meetup");
		MeetingInValidActivity invalid = start(MeetingInValidActivity.class, next(view, MeetingInValidActivity.class));
		assertEquals("Spring meetup", text(invalid, R.id.tv_title));
		assertEquals(str(R.string.meeting_not_exisit), text(invalid, R.id.tv_meeting_is_in_valid));
	}

	/** 一张拍下的账号二维码的图片，如QRCodeViewActivity所显示 */
	static Uri qrPicture(long _accountId) throws Exception {
		// The QR payload is the account id after QRCodeCipher, written as a decimal string into a
		// 240x240 matrix. Set modules become black pixels and the rest white.
		BitMatrix matrix = new QRCodeWriter().encode(Long.toString(QRCodeCipher.encryptLorsatoId(_accountId)),
				BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		// The image is written to a temp file that is removed when the JVM exits, so a file Uri
		// can be returned for the picker.
		File file = File.createTempFile("qrcode", ".png");
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		return Uri.fromFile(file);
	}

	/** 扫码页：选一张图片代替相机的画面 */
	static ScanViewActivity scan(Intent _intent, Uri _picture) {
		// The pick button must start a GET_CONTENT request. Its result is fed back with the
		// picture Uri, and the idle lets the page decode the image.
		ScanViewActivity scan = start(ScanViewActivity.class, _intent);
		scan.findViewById(R.id.bt_pick).performClick();
		Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(_picture));
		idle();
		return scan;
	}

	/** 5517/5519里一位报名者：6块 */
	static String[] roster(long _accountId, String _name, int _numBought, long _timeAttend) {
		// Builds 6 fields, with the bought count at index 2 and the attend time at index 4.
		return new String[] { Long.toString(_accountId), "0", Integer.toString(_numBought), _name, Long.toString(_timeAttend), "0" };
	}

	MeetingCheckInActivity openCheckIn() {
		MeetingViewActivity view = openMeeting(7001);
		// ME hosts the meeting as an operator, which is what makes the check-in item available in
		// the menu.
		meetingDetail(7001, ME, 20, "0", memberJson(7001, ME, 1, true, true));
		menu(view).findViewById(R.id.ll_checkin).performClick();
		return start(MeetingCheckInActivity.class, next(view, MeetingCheckInActivity.class));
	}

	@Test
	public void checkInByQrCode() throws Exception {
		MeetingCheckInActivity checkIn = openCheckIn();
		// The check-in page asks for the roster with 1704 mode "3".
		assertEquals("3", out.last(1704).getPduDataOfString()[0]);
		s2c(5517, cat(new String[] { "7001", "2" }, roster(HOST, "Host", 1, 0), roster(100003, "Guest", 2, 0)));
		assertEquals(2, ((GridView) checkIn.findViewById(R.id.gv_registered_members)).getAdapter().getCount());

		checkIn.findViewById(R.id.iv_scan).performClick();
		Intent toScan = shadowOf(checkIn).getNextStartedActivityForResult().intent;
		// The scan page is opened for result with scan type 2.
		assertEquals(2, toScan.getByteExtra("scan_type", (byte) 0));
		ScanViewActivity scan = scan(toScan, qrPicture(100003));
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		// The scan result is passed to the check-in page by hand, the same way other results are
		// handed back in this class.
		shadowOf(checkIn).receiveResult(toScan, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		idle();
		assertEquals("Guest", text(checkIn, R.id.tv_name));

		((CheckBox) checkIn.findViewById(R.id.cb_checkin)).setChecked(true);
		idle();
		assertArrayEquals(new String[] { "100003", "7001" }, out.last(1718).getPduDataOfString());
		long attend = NOW + 5000;
		// The "29" reply carries the attend time, which must be stored for that account and
		// meeting.
		s2c(5500, "29", "1", "7001", "100003", "0", "Guest", "2", Long.toString(attend));
		assertEquals(attend, MeetingCheckInMemberDao.queryMeetingCheckInMemberByMeetingIdAndAccountId(7001, 100003).getTimeAttend());
	}

	@Test
	public void scanAnUnknownAttendeeAsksTheServer() throws Exception {
		MeetingCheckInActivity checkIn = openCheckIn();
		// An empty roster means the scanned account is unknown locally.
		s2c(5517, "7001", "0");
		checkIn.findViewById(R.id.iv_scan).performClick();
		Intent toScan = shadowOf(checkIn).getNextStartedActivityForResult().intent;
		ScanViewActivity scan = scan(toScan, qrPicture(100004));
		shadowOf(checkIn).receiveResult(toScan, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		idle();
		// The page then asks the server with 1720 as {meeting, account}, the reverse of the 1718
		// order.
		assertArrayEquals(new String[] { "7001", "100004" }, out.last(1720).getPduDataOfString());
		// The 5519 reply adds the attendee and shows the check-in box.
		s2c(5519, cat(new String[] { "1", "7001" }, roster(100004, "Late", 1, 0)));
		assertEquals("Late", text(checkIn, R.id.tv_name));
		assertEquals(View.VISIBLE, checkIn.findViewById(R.id.cb_checkin).getVisibility());
	}

	@Test
	public void checkInOperators() {
		// A stored contact with relation type 1 is what the add-operator page lists as a friend.
		AccountModel friend = new AccountModel(100005, 0, "Helper");
		friend.setRelationType(1);
		AccountDao.insertContact(friend);
		MeetingCheckInActivity checkIn = openCheckIn();
		checkIn.findViewById(R.id.iv_menu).performClick();
		idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_regist_member).performClick();
		MeetingOperatorActivity operators = start(MeetingOperatorActivity.class, next(checkIn, MeetingOperatorActivity.class));
		assertEquals("7001", out.last(1719).getPduDataOfString()[0]);
		s2c(5518, "1", "7001", Long.toString(HOST), "0", "Host");
		assertEquals(1, ((ListView) operators.findViewById(R.id.slv_operators)).getAdapter().getCount());

		operators.findViewById(R.id.tv_add_operator).performClick();
		MeetingAddOperatorActivity add = start(MeetingAddOperatorActivity.class, next(operators, MeetingAddOperatorActivity.class));
		ListView friends = (ListView) add.findViewById(R.id.lv_friends);
		// The friend list loads off the main thread, so this polls up to 100 times 20 ms until its
		// adapter exists.
		for (int i = 0; i < 100 && friends.getAdapter() == null; i++) {
			pause(20);
		}
		View row = friends.getAdapter().getView(1, null, friends);
		row.findViewById(R.id.add_account_checkbox).performClick();
		add.findViewById(R.id.tv_confirm).performClick();
		idle();
		// Adding operators sends 1701 mode "6", with the chosen account as the last field.
		String[] ask = out.last(1701).getPduDataOfString();
		assertEquals("6", ask[0]);
		assertEquals("100005", ask[ask.length - 1]);
		// The "31" reply closes the add-operator page.
		s2c(5500, "31", "1", "7001");
		assertTrue(add.isFinishing());
	}

	/** 文字编辑页：填写后交回调用者 */
	static void typeText(Activity _caller, int _row, String _text) {
		_caller.findViewById(_row).performClick();
		// The text row starts ProductTextChangeActivity for a result.
		Intent edit = shadowOf(_caller).getNextStartedActivityForResult().intent;
		assertEquals(ProductTextChangeActivity.class.getName(), edit.getComponent().getClassName());
		ProductTextChangeActivity change = start(ProductTextChangeActivity.class, edit);
		((EditText) change.findViewById(R.id.et_content)).setText(_text);
		change.findViewById(R.id.bt_complete).performClick();
		// Results between these built activities are not delivered here, so the editor's code and
		// intent are passed to the caller with receiveResult.
		shadowOf(_caller).receiveResult(edit, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		idle();
	}

	@Test
	public void createMeeting() throws Exception {
		wallet(10000);
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.rl_tab_settings).performClick();
		idle();
		main.findViewById(R.id.rl_my_related_meeting).performClick();
		RelatedMeetingsActivity mine = start(RelatedMeetingsActivity.class, next(main, RelatedMeetingsActivity.class));
		mine.findViewById(R.id.iv_add_meeting).performClick();
		MeetingAddActivity add = start(MeetingAddActivity.class, next(mine, MeetingAddActivity.class));

		typeText(add, R.id.ll_title, "Book club");
		typeText(add, R.id.ll_address, "2 Park Road");
		typeText(add, R.id.ll_refund_policy, "Full refund before start");
		((EditText) add.findViewById(R.id.et_price)).setText("20");
		((EditText) add.findViewById(R.id.et_bonus)).setText("0");
		((EditText) add.findViewById(R.id.et_member_count)).setText("5");
		((EditText) add.findViewById(R.id.et_guests_count)).setText("1");
		ViewGroup desc = (ViewGroup) add.findViewById(R.id.ll_content_add);
		((EditText) desc.getChildAt(0).findViewById(R.id.tv_txtDescription)).setText("Read and talk");
		// 报名表：姓名必填
		add.findViewById(R.id.ll_application_form).performClick();
		Intent formIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		MeetingApplicationFormActivity form = start(MeetingApplicationFormActivity.class, formIntent);
		shadowOf(form).setCurrentFocus(form.findViewById(R.id.et_form_extra1));
		form.findViewById(R.id.ll_name).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rd__must_choose).performClick();
		idle();
		form.findViewById(R.id.iv_back).performClick();
		// The form result is handed back by hand, like the text editor's result.
		shadowOf(add).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// 封面：选一张图片
		add.findViewById(R.id.ll_cover).performClick();
		Intent cover = shadowOf(add).getNextStartedActivityForResult().intent;
		// Any image file works as the cover, so the QR picture for account 1 is reused.
		shadowOf(add).receiveResult(cover, Activity.RESULT_OK, new Intent().setData(qrPicture(1)));
		idle();

		add.findViewById(R.id.tv_preview).performClick();
		idle();
		MeetingPreviewActivity preview = start(MeetingPreviewActivity.class, next(add, MeetingPreviewActivity.class));
		assertEquals("Book club", text(preview, R.id.tv_deal_title));
		preview.findViewById(R.id.bt_submit).performClick();
		// 押金：20元 x 5人
		assertNotNull(PostJobsTest.App.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				String.format(str(R.string.meeting_deposit_check_message), "100.00")));
		tapDialog(str(R.string.confirm));
		// Submitting sends 1700 off the main thread. The title is at index 12, and index 22 is
		// pinned at "1000000" for this form.
		String[] sent = await(1700).getPduDataOfString();
		assertEquals("Book club", sent[12]);
		assertEquals("1000000", sent[22]);
		// The reply repeats sent[0], sent[25] and sent[26] from the request, with new meeting id
		// 7009 and member id 70091. The meeting is then stored locally under 7009.
		s2c(5500, "1", "1", sent[0], "7009", sent[25], "70091", sent[26], "1");
		assertTrue(preview.isFinishing());
		assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra("add_meeting_success", false));
		assertEquals("Book club", com.lorsato.w.dao.MeetingDao.queryMeetingByMeetingId(7009).getTitle());
	}

	// 报名表：点开一行后取消（或点外面）关闭弹框，这一行保持原样，不被改成上次的选项或"无"
	@Test
	public void applicationFormRowStaysOnCancel() {
		// The form starts from type 200000, and with only the name changed to required it must
		// return 1200000.
		MeetingApplicationFormActivity form = start(MeetingApplicationFormActivity.class,
				new Intent().putExtra("meeting_form_type", 200000));
		shadowOf(form).setCurrentFocus(form.findViewById(R.id.et_form_extra1));
		form.findViewById(R.id.ll_phone).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Cancel closes the popup and leaves phone as Optional.
		popup.getContentView().findViewById(R.id.bt_form_cancel).performClick();
		idle();
		assertEquals(str(R.string.meeting_form_Optional), text(form, R.id.tv_form_phone));
		form.findViewById(R.id.ll_name).performClick();
		// The same popup instance serves every row, so the reference read earlier still works for
		// the name row.
		popup.getContentView().findViewById(R.id.rd__must_choose).performClick();
		form.findViewById(R.id.ll_email).performClick();
		// Dismissing from outside leaves the email row at "none", without taking the name row's
		// choice.
		popup.dismiss();
		idle();
		assertEquals(str(R.string.meeting_form_must_choose), text(form, R.id.tv_form_name));
		assertEquals(str(R.string.meeting_form_no_choose), text(form, R.id.tv_form_email));
		form.findViewById(R.id.iv_back).performClick();
		assertEquals(1200000, shadowOf(form).getResultIntent().getIntExtra("meeting_form_type", -1));
	}

	@Test
	public void editMeeting() {
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, ME, 20, "0", memberJson(7001, ME, 1, true, true));
		MeetingEditActivity edit = fromMenu(view, R.id.ll_edit, MeetingEditActivity.class);
		typeText(edit, R.id.ll_title, "Spring meetup, new room");
		edit.findViewById(R.id.bt_submit).performClick();
		tapDialog(str(R.string.confirm));
		// Field 1 carries the edited meeting id and field 12 carries the new title.
		String[] sent = await(1710).getPduDataOfString();
		assertEquals("7001", sent[1]);
		assertEquals("Spring meetup, new room", sent[12]);
		// The "3" reply makes 7010 the child meeting of 7001, the pending edited version.
		s2c(5500, "3", "1", sent[0], "7010", sent[25], "70101", sent[26], "2");
		tapDialog(str(R.string.ok));
		assertTrue(edit.isFinishing());
		assertEquals(7010, com.lorsato.w.dao.MeetingDao.queryMeetingByMeetingId(7001).getChildMeetingId());
	}

	@Test
	public void editingAMeetingWithABlankTextBlockAfterItsTextStillSends() {
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, ME, 20, "0", memberJson(7001, ME, 1, true, true));
		MeetingEditActivity edit = fromMenu(view, R.id.ll_edit, MeetingEditActivity.class);
		// 在“Bring a friend”后面加一段空文字
		edit.findViewById(R.id.ll_add_content).performClick();
		idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_addTxt).performClick();
		edit.findViewById(R.id.bt_submit).performClick();
		tapDialog(str(R.string.confirm));
		assertEquals("7001", await(1710).getPduDataOfString()[1]);
	}

	@Test
	public void versionUnderReview() {
		MeetingViewActivity view = openMeeting(7001);
		// A child id of 7010 means an edit is already under review, so the edit item is hidden and
		// ll_in_submit is offered.
		meetingDetail(7001, ME, 20, "0", memberJson(7001, ME, 1, true, true), 7010);
		View m = menu(view);
		assertEquals(View.GONE, m.findViewById(R.id.ll_edit).getVisibility());
		m.findViewById(R.id.ll_in_submit).performClick();
		MeetingSubmitActivity review = start(MeetingSubmitActivity.class, next(view, MeetingSubmitActivity.class));
		// Opening the pending version requests 1702 mode "5" with the child id.
		assertArrayEquals(new String[] { "5", "7010" }, out.last(1702).getPduDataOfString());
		// The 5512 reply is the 28 meeting fields plus "0", so 29 strings.
		s2c(5512, cat(meetingFields(7010, ME, 11, "0", "Spring meetup, new room", ""), new String[] { "0" }));
		assertEquals("Spring meetup, new room", text(review, R.id.tv_meeting_title));
		assertEquals(View.VISIBLE, review.findViewById(R.id.ll_meeting_submit).getVisibility());
	}

	@Test
	public void failedMeetingEditDropsItsLocalDraft() {
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, ME, 20, "0", memberJson(7001, ME, 1, true, true));
		MeetingEditActivity edit = fromMenu(view, R.id.ll_edit, MeetingEditActivity.class);
		edit.findViewById(R.id.bt_submit).performClick();
		tapDialog(str(R.string.confirm));
		await(1710);
		// Submitting stores a local child draft before any reply arrives.
		assertNotNull(com.lorsato.w.dao.MeetingDao.queryChildMeetingById(7001));
		// The "3" reply with "0" must delete that draft.
		s2c(5500, "3", "0");
		assertNull(com.lorsato.w.dao.MeetingDao.queryChildMeetingById(7001));
	}
}
