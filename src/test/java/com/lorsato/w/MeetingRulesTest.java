/*
 * Checks the meeting rules through Robolectric: money shown from cents, the status view for each
 * meeting state, places and guest limits, and each way of paying for tickets. Every test first
 * logs in through the shared login helper, which returns an outbox of sent PDUs. Server replies
 * are fed in with s2c, and the outbox is then checked for which requests were or were not sent.
 * Pages are driven by clicks, and the Intents each page starts are followed into the next page.
 */
package com.lorsato.w;

import static com.lorsato.w.MeetingJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorsato.w.activity.meeting.MeetingActionActivity;
import com.lorsato.w.activity.meeting.MeetingPurchaseActivity;
import com.lorsato.w.activity.meeting.MeetingViewActivity;
import com.lorsato.w.activity.product.ProductPayActivity;
import com.lorsato.w.components.view.MeetingStatusView;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.utils.ManeyDisplayUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 聚会各项工作所依的规则：钱的显示、状态、名额与人数、购票的各种付法 */
@RunWith(RobolectricTestRunner.class)
public class MeetingRulesTest {

	/**
	 * Runs after every test so that app state does not carry over into the next one.
	 */
	@After
	public void tearDown() throws Exception {
		PostJobsTest.App.tearDown();
	}

	/**
	 * Outbox from the login step; payment tests read its sent list to check that a request type
	 * never went out.
	 */
	Outbox out;

	@Before
	public void login() {
		out = loginWithOutbox();
	}

	/**
	 * Amounts are in cents and shown in yuan with two decimals, so 12345 becomes 123.45 and 7
	 * becomes 0.07. showManeyWithOutUnit drops the unit and adds a sign: -5 shows "-0.05" and 250
	 * shows "+2.50".
	 */
	@Test
	public void moneyIsShownInYuanFromCents() {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		String unit = str(R.string.deal_price_unit);
		ManeyDisplayUtil.showManey(view, 0, view.getContext());
		assertEquals(unit + "0.00", view.getText().toString());
		ManeyDisplayUtil.showManey(view, 7, view.getContext());
		assertEquals(unit + "0.07", view.getText().toString());
		ManeyDisplayUtil.showManey(view, 45, view.getContext());
		assertEquals(unit + "0.45", view.getText().toString());
		ManeyDisplayUtil.showManey(view, 12345, view.getContext());
		assertEquals(unit + "123.45", view.getText().toString());
		ManeyDisplayUtil.showManeyWithOutUnit(view, -5, view.getContext());
		assertEquals("-0.05", view.getText().toString());
		ManeyDisplayUtil.showManeyWithOutUnit(view, 250, view.getContext());
		assertEquals("+2.50", view.getText().toString());
		assertEquals("1000.00", ManeyDisplayUtil.getManey(100000));
		assertEquals("0.00", ManeyDisplayUtil.getManey(0));
	}

	/**
	 * Builds a meeting with id 7001 and fixed times one and two hours after NOW. The other
	 * timestamp is NOW plus _closeIn, so -60000 puts it one minute in the past.
	 */
	static MeetingModel meeting(int _status, float _price, int _max, int _count, long _closeIn) {
		MeetingModel m = new MeetingModel(7001, NOW + 3600000, NOW + _closeIn, NOW + 7200000, "Spring meetup", _price, 0, _max,
				_count, _status, "Beijing", true, 9);
		return m;
	}

	@Test
	public void meetingStatusViewTellsEachState() {
		View head = LayoutInflater.from(start(MeetingHomeHost.class, null)).inflate(R.layout.meeting_view_head, null);
		MeetingStatusView status = (MeetingStatusView) head.findViewById(R.id.msv_status);
		// With price 0 the view shows the free text, and with a limit of 0 it shows unlimited
		// instead of a number.
		status.setData(meeting(11, 0, 0, 0, 3600000), null, true);
		assertEquals(str(R.string.meeting_status_review), text(status, R.id.tv_meeting_status_info));
		assertEquals(str(R.string.meeting_free), text(status, R.id.tv_meeting_price));
		assertEquals(str(R.string.meeting_unlimited), text(status, R.id.tv_meeting_participant));
		status.setData(meeting(12, 0, 0, 0, 3600000), null, true);
		assertEquals(str(R.string.meeting_status_reject), text(status, R.id.tv_meeting_status_info));
		// The status codes 20, 25, 31 and 32 are tested with _closeIn in the past, and each must
		// map to its own status string.
		status.setData(meeting(20, 0, 0, 0, -60000), null, true);
		assertEquals(str(R.string.meeting_status_rsvp_close), text(status, R.id.tv_meeting_status_info));
		status.setData(meeting(25, 0, 0, 0, -60000), null, true);
		assertEquals(str(R.string.meeting_status_in_session), text(status, R.id.tv_meeting_status_info));
		status.setData(meeting(31, 0, 0, 0, -60000), null, true);
		assertEquals(str(R.string.meeting_status_finish), text(status, R.id.tv_meeting_status_info));
		status.setData(meeting(32, 0, 0, 0, -60000), null, true);
		assertEquals(str(R.string.meeting_status_cancel), text(status, R.id.tv_meeting_status_info));

		// 付费、限额、我已报名、有推荐奖金
		MeetingModel paid = meeting(20, 50f, 100, 20, 3600000);
		// With price 50, limit 100, 20 registered, bonus 8 and two tickets bought, the referral
		// line must contain 2.00.
		paid.setBonus(8f);
		MeetingMemberModel me = new MeetingMemberModel();
		me.setNumBought(2);
		status.setData(paid, me, true);
		assertTrue(text(status, R.id.tv_meeting_price).endsWith("50.00"));
		assertEquals("20", text(status, R.id.tv_meeting_paid_participant));
		assertEquals("100", text(status, R.id.tv_meeting_participant));
		assertEquals(View.VISIBLE, status.findViewById(R.id.tv_is_participant).getVisibility());
		assertEquals(View.VISIBLE, status.findViewById(R.id.ll_referral_bonus).getVisibility());
		assertTrue(text(status, R.id.tv_referral_bonus).contains("2.00"));
		// 不显示奖金的地方，或结束后，不显示推荐奖金
		status.setData(paid, null, false);
		assertEquals(View.GONE, status.findViewById(R.id.ll_referral_bonus).getVisibility());
		assertEquals(View.GONE, status.findViewById(R.id.tv_is_participant).getVisibility());
	}

	/** 一个普通的宿主页，用来放状态视图 */
	public static class MeetingHomeHost extends android.app.Activity {
	}

	/**
	 * A meeting with limit 100 and 100 registered makes the participant row not clickable. Limit
	 * 0, which means unlimited, makes it clickable again on the same page.
	 */
	@Test
	public void registrationOnlyWhilePlacesAreLeft() {
		MeetingViewActivity view = openMeeting(7001);
		s2c(5501, cat(new String[] { "1" }, full(meetingFields(7001, HOST, 20, "0", "Spring meetup", ""), "100", "100"),
				new String[] { "0", "0" }));
		assertFalse(view.findViewById(R.id.ll_participant_status).isClickable());
		s2c(5501, cat(new String[] { "1" }, full(meetingFields(7001, HOST, 20, "0", "Spring meetup", ""), "0", "100"),
				new String[] { "0", "0" }));
		assertTrue(view.findViewById(R.id.ll_participant_status).isClickable());
	}

	@Test
	public void cancellingARegistrationKeepsTheLimitsAndTheForm() {
		MeetingViewActivity view = openMeeting(7001);
		String[] fields = meetingFields(7001, HOST, 20, "0", "Spring meetup", memberJson(7001, ME, 2, true, false));
		// Overrides field 18 before the detail reply, and a 5500 reply follows. The action page
		// must still show the limit of 100, the guest cap of 2 and the application form.
		fields[18] = "1000000";
		s2c(5501, cat(new String[] { "1" }, fields, new String[] { "0", "0" }));
		s2c(5500, "19", "1", "70011", "7001", "2");
		MeetingActionActivity action = openAction(view);
		assertEquals("100", text(action, R.id.tv_meeting_participant));
		assertEquals(String.format(str(R.string.meeting_max_guest), 2), text(action, R.id.tv_max_guest));
		assertEquals(View.VISIBLE, action.findViewById(R.id.ll_application_form).getVisibility());
	}

	/** 改名额(最多人数)和已报名人数 */
	static String[] full(String[] _fields, String _max, String _count) {
		// Index 7 holds the place limit and index 24 the registered count in the field array the
		// detail reply uses.
		_fields[7] = _max;
		_fields[24] = _count;
		return _fields;
	}

	@Test
	public void guestCountStaysWithinItsLimits() {
		// Sets a phone number on the account before opening the page, so that the purchase flow is
		// reached.
		LorsatoApp.getInstance().getRoot().getMe().accountInfo.setPhone("13800000000");
		MeetingViewActivity view = openMeeting(7001);
		meetingDetail(7001, HOST, 20, "50.0", memberJson(7001, ME, 2, true, false));
		MeetingActionActivity action = openAction(view);
		// 已买2张(本人和1位同伴)：减不到已付的同伴数以下
		assertEquals("1", text(action, R.id.et_quantity));
		// The quantity counts companions. Two tickets already bought means one paid companion, so
		// the count cannot drop below 1.
		action.findViewById(R.id.iv_quantity_down).performClick();
		assertEquals("1", text(action, R.id.et_quantity));
		// 同伴最多2位
		action.findViewById(R.id.iv_quantity_up).performClick();
		action.findViewById(R.id.iv_quantity_up).performClick();
		// Two up clicks from 1 stop at the cap of 2.
		assertEquals("2", text(action, R.id.et_quantity));
		// 只为新加的同伴付钱
		action.findViewById(R.id.bt_confirm).performClick();
		idle();
		Intent buy = next(action, MeetingPurchaseActivity.class);
		// Confirm sends 3 places in all (self plus 2 companions), but only 1 to pay: 2 companions
		// minus the 1 already paid.
		assertEquals(3, buy.getIntExtra("meeting_quantity", 0));
		assertEquals(1, buy.getIntExtra("meeting_need_paid_quantity", 0));
	}

	@Test
	public void wrongPayPasswordBuysNothing() {
		wallet(10000);
		MeetingPurchaseActivity buy = openPurchase();
		buy.findViewById(R.id.bt_pay).performClick();
		typeInDialog("000000");
		tapDialog(str(R.string.confirm));
		// A 5105 reply starting with "4" must show the password-mismatch toast. It must also keep
		// the 1714 request from ever being sent.
		s2c(5105, "4", "0");
		assertEquals(str(R.string.phone_your_password_not_match), ShadowToast.getTextOfLatestToast());
		for (com.lorsato.w.pdu.PDU p : out.sent) {
			assertNotEquals(1714, p.getPduType());
		}
	}

	@Test
	public void withTooLittleBalanceAWayToPayMustBePicked() {
		// An empty wallet makes the pay-way picker show, and the pay button stays disabled until a
		// way such as Alipay is chosen.
		wallet(0);
		MeetingPurchaseActivity buy = openPurchase();
		assertEquals(View.VISIBLE, buy.findViewById(R.id.ll_select_pay_way).getVisibility());
		assertFalse(buy.findViewById(R.id.bt_pay).isEnabled());
		buy.findViewById(R.id.ali_pay_layout).performClick();
		assertTrue(buy.findViewById(R.id.bt_pay).isEnabled());
	}

	@Test
	public void weChatPayStandInAnswersUnpaid() {
		wallet(0);
		MeetingPurchaseActivity buy = openPurchase();
		buy.findViewById(R.id.wx_pay_layout).performClick();
		buy.findViewById(R.id.bt_pay).performClick();
		idle();
		// Reads back the 1715 request that the pay click sent, before the 5515 reply supplies the
		// order fields.
		out.last(1715);
		s2c(5515, "1", "wxapp", "partner", "prepay1", "nonce", "1700000000", "sign", "receipt1");
		Intent toWeChat = shadowOf(buy).getNextStartedActivity();
		assertNotNull(toWeChat);
		// The Intent the purchase page started is handed to the WeChat result entry page. That
		// page must show the pay error and never send 1716.
		start(com.lorsato.w.wxapi.WXPayEntryActivity.class, toWeChat);
		assertEquals(str(R.string.deal_pay_error), ShadowToast.getTextOfLatestToast());
		for (com.lorsato.w.pdu.PDU p : out.sent) {
			assertNotEquals(1716, p.getPduType());
		}
	}

	@Test
	public void webPayOpensThePayPageAndEndsUnpaid() {
		wallet(0);
		MeetingPurchaseActivity buy = openPurchase();
		buy.findViewById(R.id.meeting_quick_money_pay_layout).performClick();
		buy.findViewById(R.id.bt_pay).performClick();
		idle();
		// The web pay request carries the meeting price "50.0" as its first field, and the 5508
		// reply supplies the key that goes into the page address.
		String[] ask = out.last(1709).getPduDataOfString();
		assertEquals("50.0", ask[0]);
		s2c(5508, "1", "k123");
		Intent toPay = shadowOf(buy).getNextStartedActivityForResult().intent;
		assertEquals(ProductPayActivity.class.getName(), toPay.getComponent().getClassName());
		ProductPayActivity pay = start(ProductPayActivity.class, toPay);
		assertTrue(shadowOf((android.webkit.WebView) pay.findViewById(R.id.wv_pay)).getLastLoadedUrl().endsWith("pay/pay.jsp?key=k123"));
		pay.findViewById(R.id.iv_back).performClick();
		// The back press ends the pay page without RESULT_OK. That result is fed back to the
		// purchase page, which must stay open.
		shadowOf(buy).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		idle();
		assertNotEquals(android.app.Activity.RESULT_OK, shadowOf(pay).getResultCode());
		assertFalse(buy.isFinishing());
	}

	@Test
	public void alipayStandInAnswersUnpaid() throws Exception {
		wallet(0);
		// Sets the status the Alipay SDK result will report, before the purchase page is opened.
		com.alipay.sdk.app.PayTask.setTestResultStatus("4000");
		MeetingPurchaseActivity buy = openPurchase();
		buy.findViewById(R.id.ali_pay_layout).performClick();
		buy.findViewById(R.id.bt_pay).performClick();
		idle();
		out.last(1721);
		s2c(5520, "1", "order=1");
		// The Alipay result comes back off the main looper. The loop therefore sleeps and drains
		// the looper up to 50 times, about one second, until a toast shows.
		for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(str(R.string.deal_pay_error), ShadowToast.getTextOfLatestToast());
		assertFalse(buy.isFinishing());
		for (com.lorsato.w.pdu.PDU p : out.sent) {
			assertNotEquals(1714, p.getPduType());
		}
		// Sets the SDK status back to 6001 for the tests that follow.
		com.alipay.sdk.app.PayTask.setTestResultStatus("6001");
	}

	@Test
	public void scanHandsTheAccountOnAsEachCallerExpects() throws Exception {
		// 找人(scan_type 1)：打开这个人的资料页
		Intent find = new Intent(RuntimeEnvironment.getApplication(), com.lorsato.w.activity.ScanViewActivity.class);
		// The cast to byte selects the byte overload of putExtra. For type 1, a code for account
		// 100007 must open that member's page with the id and close the scanner.
		find.putExtra("scan_type", (byte) 1);
		com.lorsato.w.activity.ScanViewActivity scan = scan(find, qrPicture(100007));
		Intent member = next(scan, com.lorsato.w.activity.contact.MemberViewActivity.class);
		assertEquals(100007, member.getLongExtra("account_id", 0));
		assertTrue(scan.isFinishing());

		// 一张没有二维码的图片：留在扫码页并说明
		java.awt.image.BufferedImage blank = new java.awt.image.BufferedImage(60, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.File file = java.io.File.createTempFile("blank", ".png");
		file.deleteOnExit();
		javax.imageio.ImageIO.write(blank, "png", file);
		Intent checkIn = new Intent(RuntimeEnvironment.getApplication(), com.lorsato.w.activity.ScanViewActivity.class);
		checkIn.putExtra("scan_type", (byte) 2);
		scan = scan(checkIn, android.net.Uri.fromFile(file));
		assertFalse(scan.isFinishing());
		assertEquals(View.VISIBLE, scan.findViewById(R.id.tv_scan_fail).getVisibility());
	}
}
