/*
 * Robolectric tests of the group-buy rules. They cover how the deal status header renders each
 * deal status and buyer ship status, and how the order screen bounds the quantity. They also check
 * that failed product notices leave stored data alone, that web, WeChat and Alipay payments can
 * end unpaid, and that a refused resubmission is reported. Each test logs in with a recording
 * outbox, then drives activities by clicking views and feeds server replies through s2c. It then
 * inspects the sent PDUs, started intents and toasts. The deal, bought, productDetailFields and
 * withPaid helpers build the fixtures.
 */
package com.lorsato.w;

import static com.lorsato.w.MeetingJobsTest.*;
import static com.lorsato.w.ProductJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.lorsato.w.activity.product.ProductActionActivity;
import com.lorsato.w.activity.product.ProductPayActivity;
import com.lorsato.w.activity.product.ProductPurchaseActivity;
import com.lorsato.w.activity.product.ProductViewActivity;
import com.lorsato.w.components.view.DealStatusView;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 团购各项工作所依的规则：团的状态、数量的上下限、下单的各种付法 */
@RunWith(RobolectricTestRunner.class)
public class ProductRulesTest {

	@After
	public void tearDown() throws Exception {
		// Runs after every test, pairing with the login in the @Before method.
		PostJobsTest.App.tearDown();
	}

	/**
	 * Records what the client sends; tests read out.sent, or out.last with a PDU type, to check
	 * the requests.
	 */
	Outbox out;

	@Before
	public void login() {
		out = loginWithOutbox();
	}

	/**
	 * Fixed deal: series 2, price 20.0, quantity 50, time fields an hour before and a day after
	 * NOW, and 12 paid. Only the status varies.
	 */
	static DealModel deal(int _status) {
		DealModel d = new DealModel(90010, 9001, 2, 20.0, 50, NOW - 3600000, NOW + 86400000, NOW + 86400000, _status);
		d.setPaidQuantity(12);
		return d;
	}

	/**
	 * Member record with one item bought and the given ship status, so the header switches to the
	 * buyer's own progress.
	 */
	static DealMemberModel bought(int _shipStatus) {
		DealMemberModel m = new DealMemberModel();
		m.setQuantity(1);
		m.setShipStatus(_shipStatus);
		return m;
	}

	@Test
	public void dealStatusViewTellsEachState() {
		// Inflates the product header with a started host activity as context, so DealStatusView
		// is tested outside its own screen.
		View head = LayoutInflater.from(start(MeetingRulesTest.MeetingHomeHost.class, null)).inflate(R.layout.product_view_head, null);
		DealStatusView status = (DealStatusView) head.findViewById(R.id.cds_status);
		// Status 11 shows the review text; the same call fills price, paid count, total and series
		// from the fixture.
		status.setData(deal(11), null, null, null, true, false);
		assertEquals(str(R.string.deal_review), text(status, R.id.tv_deal_info));
		assertTrue(text(status, R.id.tv_deal_price).endsWith("20.00"));
		assertEquals("12", text(status, R.id.tv_deal_paid_quantity));
		assertEquals("50", text(status, R.id.tv_deal_quantity));
		assertEquals("#2", text(status, R.id.tv_deal_series));
		status.setData(deal(12), null, null, null, true, false);
		assertEquals(str(R.string.deal_review_failed), text(status, R.id.tv_deal_info));
		status.setData(deal(30), null, null, null, true, false);
		assertEquals(str(R.string.deal_locking), text(status, R.id.tv_deal_info));
		status.setData(deal(41), null, null, null, true, false);
		assertEquals(str(R.string.deal_closed_failed), text(status, R.id.tv_deal_info));
		status.setData(deal(42), null, null, null, true, false);
		assertEquals(str(R.string.deal_closed_shipping), text(status, R.id.tv_deal_info));
		// With no member record passed, the bought marker stays hidden.
		assertEquals(View.GONE, status.findViewById(R.id.tv_is_bought).getVisibility());
		// 买过的人看到自己的发货进度
		status.setData(deal(42), bought(2), null, null, true, false);
		assertEquals(str(R.string.deal_shipped), text(status, R.id.tv_deal_info));
		assertEquals(View.VISIBLE, status.findViewById(R.id.tv_is_bought).getVisibility());
		assertEquals(View.VISIBLE, status.findViewById(R.id.ship_status).getVisibility());
		status.setData(deal(43), bought(5), null, null, true, false);
		assertEquals(str(R.string.deal_return_accepted), text(status, R.id.tv_deal_info));
		// 开团中且有推荐奖金
		DealModel open = deal(20);
		open.setBonus(8);
		status.setData(open, null, null, null, true, false);
		assertEquals(View.VISIBLE, status.findViewById(R.id.ll_referral_bonus).getVisibility());
		assertTrue(text(status, R.id.tv_referral_bonus).contains("2.00"));
	}

	@Test
	public void orderQuantityStaysWithinItsLimits() {
		// 已有2件；团里还剩 50 - (49 - 2) = 3 件可加
		ProductViewActivity view = openProduct(9001);
		// withPaid sets field 22 to 49 while the member holds 2, giving the cap of 3 worked out
		// above.
		s2c(5302, withPaid(productDetailFields(dealMember(90010, ME, 2, 0)), "49"));
		view.findViewById(R.id.ll_buy).performClick();
		ProductActionActivity order = start(ProductActionActivity.class, next(view, ProductActionActivity.class));
		assertEquals("2", text(order, R.id.et_quantity));
		// Pressing down at 2 does not drop below the quantity already held; a dialog comes up and
		// is closed with OK.
		order.findViewById(R.id.iv_quantity_down).performClick();
		assertEquals("2", text(order, R.id.et_quantity));
		tapDialog(str(R.string.ok));
		// Five presses up stop at 3, the cap, so only one item is new.
		for (int i = 0; i < 5; i++) {
			order.findViewById(R.id.iv_quantity_up).performClick();
		}
		assertEquals("3", text(order, R.id.et_quantity));
		// 只为新加的一件付钱
		order.findViewById(R.id.bt_confirm).performClick();
		idle();
		Intent pay = next(order, ProductPurchaseActivity.class);
		// The quantity to pay is 3 minus the 2 already held; deal_quantity carries the full 3.
		assertEquals(1, pay.getIntExtra("deal_need_paid_quantity", 0));
		assertEquals(3, pay.getIntExtra("deal_quantity", 0));
	}

	@Test
	public void productNoticesThatFailedChangeNothing() {
		ProductViewActivity view = openProduct(9001);
		// Seeds product 9001, so its stored valid flag starts at 1 before the failed notices
		// arrive.
		productDetail(9001, CAPTAIN, 20, 1, productMember(9001, ME, 0), "", 0);
		// “团购不存在”(11)和“团购已失效”(37)的结果不是1：不删不改，不转去失效页
		s2c(5304, "11", "0", "9001");
		s2c(5304, "37", "0", "9001", "Apple box");
		// The flag is still 1 after both notices, and the view started no other screen.
		assertEquals(1, com.lorsato.w.dao.ProductDao.queryProductById(9001).getValid());
		assertNull(shadowOf(view).getNextStartedActivity());
	}

	/**
	 * Fixed field list in which only the deal-member field is passed in. Positions matter because
	 * withPaid writes by index.
	 */
	static String[] productDetailFields(String _dealMember) {
		return new String[] { "1", "9001", "1", Long.toString(CAPTAIN), "0", "Apple box", "0", "Beijing", "Refund in 7 days", "",
				"3", "1", "5", "90010", "9001", "1", "20.0", "50", Long.toString(NOW - 3600000), Long.toString(NOW + 86400000),
				Long.toString(NOW + 86400000), "20", "4", productMember(9001, ME, 0), String.format(CONTENT, 9001), _dealMember, "12",
				"2.0", "1", "0", "4.5", "4.0", "5.0", "1" };
	}

	/**
	 * Overwrites field 22, which is "4" by default, in place and returns the same array.
	 */
	static String[] withPaid(String[] _fields, String _paid) {
		_fields[22] = _paid;
		return _fields;
	}

	@Test
	public void webPayOpensThePayPageAndEndsUnpaid() {
		// With a zero balance the pay button starts disabled; the test picks the quick-money
		// option before pressing it.
		wallet(0);
		ProductPurchaseActivity buy = openProductPurchase();
		assertFalse(buy.findViewById(R.id.bt_pay).isEnabled());
		buy.findViewById(R.id.quick_money_pay_layout).performClick();
		buy.findViewById(R.id.bt_pay).performClick();
		idle();
		// Reads the last 1174 request, then answers with 5313, whose key k456 must end the pay
		// page URL.
		out.last(1174);
		s2c(5313, "1", "k456");
		Intent toPay = shadowOf(buy).getNextStartedActivityForResult().intent;
		assertEquals(ProductPayActivity.class.getName(), toPay.getComponent().getClassName());
		ProductPayActivity pay = start(ProductPayActivity.class, toPay);
		assertTrue(shadowOf((android.webkit.WebView) pay.findViewById(R.id.wv_pay)).getLastLoadedUrl().endsWith("pay/pay.jsp?key=k456"));
		// Backing out of the pay page and returning its result to the purchase screen leaves that
		// screen open, and no 1165 is sent.
		pay.findViewById(R.id.iv_back).performClick();
		shadowOf(buy).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		idle();
		assertFalse(buy.isFinishing());
		for (com.lorsato.w.pdu.PDU p : out.sent) {
			assertNotEquals(1165, p.getPduType());
		}
	}

	@Test
	public void weChatAndAlipayStandInsAnswerUnpaid() throws Exception {
		wallet(0);
		ProductPurchaseActivity buy = openProductPurchase();
		buy.findViewById(R.id.wx_pay_layout).performClick();
		buy.findViewById(R.id.bt_pay).performClick();
		idle();
		out.last(1181);
		s2c(5351, "1", "wxapp", "partner", "prepay1", "nonce", "1700000000", "sign", "receipt1");
		// The WeChat entry activity is started from the intent buy launched; it must report the
		// pay error toast.
		start(com.lorsato.w.wxapi.WXPayEntryActivity.class, shadowOf(buy).getNextStartedActivity());
		assertEquals(str(R.string.deal_pay_error), ShadowToast.getTextOfLatestToast());

		// The Alipay test result is set to 4000 for this attempt and put back to 6001 once the
		// toast is in.
		com.alipay.sdk.app.PayTask.setTestResultStatus("4000");
		ShadowToast.reset();
		buy.findViewById(R.id.ali_pay_layout).performClick();
		buy.findViewById(R.id.bt_pay).performClick();
		idle();
		out.last(1183);
		s2c(5353, "1", "order=2");
		// Polls up to 50 times, 20 ms apart (about one second), draining the main looper each
		// time, until a toast shows.
		for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		com.alipay.sdk.app.PayTask.setTestResultStatus("6001");
		assertEquals(str(R.string.deal_pay_error), ShadowToast.getTextOfLatestToast());
		for (com.lorsato.w.pdu.PDU p : out.sent) {
			assertNotEquals(1165, p.getPduType());
		}
	}

	@Test
	public void refusedResubmissionOfARejectedDealSaysSo() throws Exception {
		wallet(1000000);
		ProductViewActivity view = openProduct(9001);
		// Seeds a product the current user leads with status 12, the review-failed state shown in
		// the first test.
		productDetail(9001, ME, 12, 1, productMember(9001, ME, 0), "", 0);
		menu(view).findViewById(R.id.ll_edit).performClick();
		com.lorsato.w.activity.product.ProductAddActivity add = start(com.lorsato.w.activity.product.ProductAddActivity.class,
				next(view, com.lorsato.w.activity.product.ProductAddActivity.class));
		// 类目名由服务器的类目表给出
		out.last(1170);
		categories();
		// Waits up to about one second for the category name to be filled from the categories
		// reply.
		for (int i = 0; i < 50 && text(add, R.id.tv_category).isEmpty(); i++) {
			pause(20);
		}
		add.findViewById(R.id.ll_cover).performClick();
		Intent cover = shadowOf(add).getNextStartedActivityForResult().intent;
		// Returns a test picture as the chosen cover, then discards the next started activity.
		shadowOf(add).receiveResult(cover, android.app.Activity.RESULT_OK, new Intent().setData(qrPicture(1)));
		shadowOf(add).getNextStartedActivity();
		((android.widget.EditText) add.findViewById(R.id.et_days)).setText("7");
		((android.widget.EditText) add.findViewById(R.id.et_bonus)).setText("0");
		android.view.ViewGroup desc = (android.view.ViewGroup) add.findViewById(R.id.ll_content);
		// 去掉末尾那个空的文字块
		desc.getChildAt(desc.getChildCount() - 1).findViewById(R.id.iv_delete).performClick();
		add.findViewById(R.id.tv_preview).performClick();
		idle();
		com.lorsato.w.activity.product.ProductPreviewActivity preview = start(com.lorsato.w.activity.product.ProductPreviewActivity.class,
				next(add, com.lorsato.w.activity.product.ProductPreviewActivity.class));
		preview.findViewById(R.id.tv_submit).performClick();
		tapDialog(str(R.string.confirm));
		// Waits for the 1151 submit; a 5304 reply with result 36 must give the edit-failed toast
		// and keep the preview open.
		await(out, 1151);
		s2c(5304, "36", "0");
		assertEquals(str(R.string.product_edit_faile), ShadowToast.getTextOfLatestToast());
		assertFalse(preview.isFinishing());
	}
}
