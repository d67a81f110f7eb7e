/*
 * Drives the me tab's money screens and the about screen under Robolectric. Each test logs in as
 * account 10001, builds a screen and acts on its views. It then reads the fields of the newest C2S
 * packet of a type from the outbox that login returns, injects S2C packets and checks what the
 * screen shows. Fields are checked by block position, so moving a field in a packet breaks these
 * tests. The steps and packet helpers come from AccountJobsTest, MeetingJobsTest and PostJobsTest,
 * and AccountJobsTest.finish runs after every test.
 */
package com.lorsato.w;

import static com.lorsato.w.AccountJobsTest.block;
import static com.lorsato.w.AccountJobsTest.click;
import static com.lorsato.w.AccountJobsTest.clickDialog;
import static com.lorsato.w.AccountJobsTest.login;
import static com.lorsato.w.AccountJobsTest.s2c;
import static com.lorsato.w.AccountJobsTest.str;
import static com.lorsato.w.AccountJobsTest.type;
import static com.lorsato.w.AccountJobsTest.until;
import static com.lorsato.w.MeetingJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorsato.w.activity.LorsatoWebViewActivity;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.UserAgreementActivity;
import com.lorsato.w.activity.me.AboutActivity;
import com.lorsato.w.activity.me.AccountTransactionHistoryActivity;
import com.lorsato.w.activity.me.BalanceAndDepositActivity;
import com.lorsato.w.activity.me.PurchasedProductsActivity;
import com.lorsato.w.activity.me.RechargeActivity;
import com.lorsato.w.activity.me.ReferralBonusActivity;
import com.lorsato.w.activity.me.RegisteredMeetingsActivity;
import com.lorsato.w.activity.me.WithdrawActivity;
import com.lorsato.w.activity.product.ProductPayActivity;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Money and lists of the me tab, and about.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMoneyTest {

	/**
	 * Runs after each test, whether it passes or fails, and hands cleanup to
	 * AccountJobsTest.finish.
	 */
	@After
	public void tearDown() throws Exception {
		AccountJobsTest.finish();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible, so its views exist and
	 * any packet it sends on start is in the outbox before the test reads it.
	 */
	private static <T extends Activity> T build(Class<T> _c) {
		return Robolectric.buildActivity(_c).setup().get();
	}

	/**
	 * Casts the view with this id to PullToRefreshListView before counting its rows through
	 * PostJobsTest.rows; an id naming any other kind of view throws ClassCastException.
	 */
	private static int rows(Activity _a, int _id) {
		return PostJobsTest.rows((PullToRefreshListView) _a.findViewById(_id));
	}

	// Balance and deposit from the stored amounts; 1108/31 -> MeNotify 36 shows the bonus.
	@Test
	public void balanceAndDeposit() {
		MeetingJobsTest.Outbox sent = login(10001L);
		BalanceAndDepositActivity balance = build(BalanceAndDepositActivity.class);
		// endsWith compares only the formatted figure, whatever text stands in front of it in the
		// view.
		assertTrue(text(balance, R.id.tv_balance).endsWith("15.00"));
		assertTrue(text(balance, R.id.tv_frozen_deposit).endsWith("3.00"));
		assertEquals("31", block(sent.last(1108), 0));
		// The bonus arrives as 250 and is shown as 2.50, so this packet carries the amount in
		// hundredths: 250 / 100 = 2.50.
		s2c(5105, 36, 1, 250);
		assertTrue(text(balance, R.id.tv_referral_bonus).endsWith("2.50"));
	}

	// Recharge by web pay: 1110/2 -> S2C 5112 opens ProductPayActivity with the key.
	@Test
	public void rechargeByWebPay() {
		MeetingJobsTest.Outbox sent = login(10001L);
		BalanceAndDepositActivity balance = build(BalanceAndDepositActivity.class);
		click(balance, R.id.ll_recharge);
		// Robolectric only records the started intent, so the test builds RechargeActivity itself
		// on the next line.
		assertEquals(RechargeActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
		RechargeActivity recharge = build(RechargeActivity.class);
		type(recharge, R.id.et_recharge_amount, "100");
		click(recharge, R.id.ll_bank_or_credit_pay);
		// The 1110 packet is read only after the confirm dialog's ok button has been pressed.
		clickDialog(str(R.string.ok));
		// Block 0 is 2 for the bank-or-card option, and block 1 is the amount exactly as typed,
		// "100", not converted to hundredths.
		assertEquals("2", block(sent.last(1110), 0));
		assertEquals("100", block(sent.last(1110), 1));
		// The key in the 5112 answer reaches ProductPayActivity unchanged as the pay_key extra.
		s2c(5112, 1, "key-9");
		Intent pay = shadowOf(recharge).getNextStartedActivity();
		assertEquals(ProductPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("key-9", pay.getStringExtra("pay_key"));
	}

	// Withdraw sends 1110/3 and MeNotify 35 reports success; MeNotify 33 tells of a low
	// balance and shows the balance it carries.
	@Test
	public void withdraw() {
		MeetingJobsTest.Outbox sent = login(10001L);
		WithdrawActivity withdraw = build(WithdrawActivity.class);
		// The bank name field already holds "Bank" before the user types anything.
		assertEquals("Bank", text(withdraw, R.id.et_bank_name));
		type(withdraw, R.id.et_withdraw_amount, "10");
		click(withdraw, R.id.btn_submit);
		clickDialog(str(R.string.ok));
		assertEquals("3", block(sent.last(1110), 0));
		// In a withdraw the amount sits in block 6, but in a recharge it sits in block 1, so the
		// two kinds of 1110 lay out their blocks differently.
		assertEquals("10", block(sent.last(1110), 6));
		// 200 is shown as 2.00 on the remaining balance, the same hundredths scale as the bonus in
		// balanceAndDeposit.
		s2c(5105, 33, 1, 200);
		assertEquals(str(R.string.balance_not_enough), messageOfLatestDialog());
		assertTrue(text(withdraw, R.id.tv_balance_remain).endsWith("2.00"));
		s2c(5105, 35, 1);
		// Both dialogs exist at this point, and the latest one is the success dialog, so its text
		// is what gets compared.
		assertEquals(str(R.string.withdraw_success), messageOfLatestDialog());
	}

	/**
	 * Takes Robolectric's most recently created dialog and searches its window's view tree. The
	 * result is null when no visible text is found.
	 */
	private static String messageOfLatestDialog() {
		return findText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Depth-first search that visits children in order and returns the first visible, non-empty
	 * TextView that is not a Button. Button extends TextView, so it has to be excluded by name.
	 * For a dialog with an empty title, the message "Low balance" and an OK button, the result is
	 * "Low balance".
	 */
	private static String findText(View _v) {
		if (_v instanceof TextView && !(_v instanceof android.widget.Button) && _v.getVisibility() == View.VISIBLE
				&& ((TextView) _v).getText().length() > 0) {
			return ((TextView) _v).getText().toString();
		}
		// Only a TextView's own visibility is checked: a hidden ViewGroup's children are still
		// searched.
		if (_v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) _v).getChildCount(); i++) {
				String t = findText(((android.view.ViewGroup) _v).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	// 1109 -> S2C 5109 fills the history and the stored balance. A row shows no frozen line
	// (the log has no frozen figures) and its id line reads the id's caption once.
	@Test
	public void transactionHistory() {
		MeetingJobsTest.Outbox sent = login(10001L);
		AccountTransactionHistoryActivity history = build(AccountTransactionHistoryActivity.class);
		assertEquals("1109", Integer.toString(sent.last(1109).getPduType()));
		// Injects one history record stamped with the current time, so exactly one row should
		// result.
		s2c(5109, 2500, 1, 9001, 52, 1000, 2500, 0, 300, "recharge", System.currentTimeMillis());
		assertEquals(1, rows(history, R.id.list_view_balance));
		assertEquals(View.GONE, history.findViewById(R.id.tv_no_history).getVisibility());
		android.widget.ListView list = MeetingJobsTest.list(history, R.id.list_view_balance);
		// The list's adapter counts header views in front of the data, so position
		// getHeaderViewsCount() is the first record's row.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(View.GONE, row.findViewById(R.id.ll_cash_frozen).getVisibility());
		// findText returns the first visible text in the id line, so that line must show the whole
		// formatted caption with 9001 in one view, not a separate label followed by the number.
		assertEquals(String.format(str(R.string.transaction_id), 9001), findText((View) row.findViewById(R.id.tv_transaction_id).getParent()));
	}

	// 1112 -> S2C 5113 fills the referral bonus list.
	@Test
	public void referralBonusList() {
		MeetingJobsTest.Outbox sent = login(10001L);
		ReferralBonusActivity bonus = build(ReferralBonusActivity.class);
		assertEquals("0", block(sent.last(1112), 0));
		long now = System.currentTimeMillis();
		// One bonus record is injected, with now used for both time fields.
		s2c(5113, 1, 3, 1, 40, "Tea", "1", 2, 500, now, now);
		assertEquals(1, rows(bonus, R.id.lv_referral_bonus));
	}

	// My orders (1164 -> 5318) and my registered meetings (1711 -> 5509).
	@Test
	public void ordersAndMeetings() {
		MeetingJobsTest.Outbox sent = login(10001L);
		PurchasedProductsActivity orders = build(PurchasedProductsActivity.class);
		sent.last(1164);
		long now = System.currentTimeMillis();
		// The order record ends with its JSON detail, here for account 10001, which is the
		// logged-in id. Its second time is one day later: 86400000 ms = 24 h.
		s2c(5318, 1, 40, 1, 10001, 0, "Tea", 0, "", "", "0x0", 1, 50, 40, 1, 9.5f, 10, now, now + 86400000L, 0, 1, 1,
				"{\"id\":5,\"dealId\":50,\"accountId\":10001,\"quantity\":1}", 0f, "");
		assertEquals(1, rows(orders, R.id.prv_my_orders));

		RegisteredMeetingsActivity meetings = build(RegisteredMeetingsActivity.class);
		sent.last(1711);
		// The meeting's three times are 1, 2 and 3 hours ahead (3600000, 7200000 and 10800000 ms),
		// so the registered meeting is still to come.
		s2c(5509, 1, 60, now + 3600000L, now + 7200000L, now + 10800000L, "Talk", 0, 0f, 10, 1, "Hall", 1, 1, 0,
				"{\"id\":7,\"meetingId\":60,\"accountId\":10001}", 20);
		assertEquals(1, rows(meetings, R.id.prv_my_meetings));
	}

	// About checks the update file at the config's URL and offers the newer version; the
	// user agreement opens; the me tab's manual opens in the web view.
	@Test
	public void aboutUpdateAndManual() throws Exception {
		login(10001L);
		// The update file is XML with version 9.9, a package URL and a level. It is set up before
		// AboutActivity is built.
		new AccountJobsTest.Http("<update><version>9.9</version><url>http://127.0.0.1/a.apk</url><level>1</level></update>");
		AboutActivity about = build(AboutActivity.class);
		click(about, R.id.tv_check_version);
		// The dialog does not show at once after the click, so the test polls with until.
		until(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(messageOfLatestDialog().contains("9.9"));
		clickDialog(str(R.string.upgrade_laters));
		// Choosing later stores the offered version, 9.9, under upgradeIgnore.
		assertEquals("9.9", LorsaToSettingsDao.getValueByName("upgradeIgnore"));
		click(about, R.id.tv_user_agreement);
		assertEquals(UserAgreementActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		MainActivity main = build(MainActivity.class);
		click(main, R.id.rl_tab_settings);
		click(main, R.id.rl_points);
		Intent manual = shadowOf(main).getNextStartedActivity();
		assertEquals(LorsatoWebViewActivity.class.getName(), manual.getComponent().getClassName());
		// The manual URL is the config's serverUrl followed by manual?lang=; the language code
		// after it is not compared.
		assertTrue(manual.getStringExtra("url").startsWith(LorsatoApp.getInstance().getConfig().serverUrl + "manual?lang="));
	}

	// "Upgrade now" downloads the package into the app's own folder and hands it to the
	// installer through the app's file provider, with leave to read it.
	@Test
	public void upgradeNowInstallsFromTheAppsOwnFolder() throws Exception {
		login(10001L);
		// Storage is reported as mounted, yet the final check still expects the package under the
		// app's internal files directory.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		new AccountJobsTest.Http("apk");
		String apkUrl = LorsatoApp.getInstance().getConfig().serverUrl + "a.apk";
		// The update file points at serverUrl plus a.apk. The "apk" body was set up on the line
		// before.
		new AccountJobsTest.Http("<update><version>9.9</version><url>" + apkUrl + "</url><level>1</level></update>");
		AboutActivity about = build(AboutActivity.class);
		click(about, R.id.tv_check_version);
		until(() -> ShadowDialog.getLatestDialog() != null);
		clickDialog(str(R.string.upgrade_nows));
		// peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
		// that follows still gets it.
		until(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		// A content URI rather than a file URI, together with the read grant below, is what lets
		// the installer open the package.
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The file is looked up by the URI's last path segment directly under getFilesDir, so the
		// provider's URI must end in the file's bare name.
		assertTrue(new java.io.File(LorsatoApp.getInstance().getFilesDir(), install.getData().getLastPathSegment()).exists());
	}
}
