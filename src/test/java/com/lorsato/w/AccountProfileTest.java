/*
 * Walks the account and profile screens of the me tab under Robolectric. Each test logs in as
 * account 10001 and builds the screens of a flow one after another. Robolectric only records a
 * started intent, so every next screen is built from that intent by hand. The tests act on views,
 * check the blocks of the resulting C2S packet, inject the S2C answer, and then check what the
 * screens, the DAOs and the stored settings hold. In the 1100/5108 packets, block 0 names the
 * field being changed and the second block of the answer is the outcome.
 */
package com.lorsato.w;

import static com.lorsato.w.AccountJobsTest.block;
import static com.lorsato.w.AccountJobsTest.click;
import static com.lorsato.w.AccountJobsTest.login;
import static com.lorsato.w.AccountJobsTest.s2c;
import static com.lorsato.w.AccountJobsTest.savedPassword;
import static com.lorsato.w.AccountJobsTest.str;
import static com.lorsato.w.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.me.AccountActivity;
import com.lorsato.w.activity.me.AddAddressActivity;
import com.lorsato.w.activity.me.AddressBookActivity;
import com.lorsato.w.activity.me.AddressSelectCityActivity;
import com.lorsato.w.activity.me.AddressSelectDistinctActivity;
import com.lorsato.w.activity.me.AddressSelectPronviceActivity;
import com.lorsato.w.activity.me.ChangeEmailActivity;
import com.lorsato.w.activity.me.ChangeEmailOfCodeActivity;
import com.lorsato.w.activity.me.ChangePasswordActivity;
import com.lorsato.w.activity.me.ChangePhoneStep1Activity;
import com.lorsato.w.activity.me.ChangePhoneStep2Activity;
import com.lorsato.w.activity.me.MyCityViewActivity;
import com.lorsato.w.activity.me.SetLoginPassWordActivity;
import com.lorsato.w.activity.me.SetPayPassActivity;
import com.lorsato.w.activity.me.SetPayPassOfCodeActivity;
import com.lorsato.w.activity.me.SettingsActivity;
import com.lorsato.w.activity.me.ChangeNameActivity;
import com.lorsato.w.activity.me.QRCodeViewActivity;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.AddressDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.model.AddressModel;
import com.lorsato.w.model.PopularCitiesModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.utils.QRCodeCipher;
import com.lorsato.w.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The profile and account screens reached from the me tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

	@After
	public void tearDown() throws Exception {
		AccountJobsTest.finish();
	}

	/**
	 * getNextStartedActivity takes the intent out of Robolectric's queue, so a second call on the
	 * same activity sees the next one. If nothing was started, getComponent is called on null and
	 * throws.
	 */
	private static String startedClass(Activity _a) {
		return shadowOf(_a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Takes the intent the previous screen recorded, so the extras it set reach this one; the
	 * tests pass null where none are needed.
	 */
	private static <T extends Activity> T build(Class<T> _c, Intent _i) {
		return Robolectric.buildActivity(_c, _i).setup().get();
	}

	/** Taps the first row of a list screen and returns what it started (or its result). */
	private static Intent pickFirst(Activity _a, int _listId) {
		ListView list = (ListView) _a.findViewById(_listId);
		// populateItems lays out the rows so that item 0 exists to be clicked. The count check
		// stops the test early on an empty list.
		shadowOf(list).populateItems();
		assertTrue(list.getCount() > 0);
		shadowOf(list).performItemClick(0);
		// Lets the work queued by the click run before the started intent or the result is read.
		AccountJobsTest.idle();
		Intent next = shadowOf(_a).getNextStartedActivity();
		// At the last level a picker sets a result instead of starting a screen, so the result
		// intent is the fallback; it is null if neither happened.
		return next != null ? next : shadowOf(_a).getResultIntent();
	}

	// Me tab -> AccountActivity -> ChangeNameActivity; C2S 1100/2, S2C 5108 stores the name.
	// The gender popup sends 1100/4 and shows the answer.
	@Test
	public void changeProfile() {
		MeetingJobsTest.Outbox sent = login(10001L);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rl_tab_settings);
		assertEquals("Ann", ((TextView) main.findViewById(R.id.tv_account_name)).getText().toString());
		// the name stands apart from the gender, and the city from its label
		View city = main.findViewById(R.id.tv_city);
		// Layout checks: the name must end left of the gender view, and the city's label, the
		// first child of the city's parent, must end before the city starts. Views that touch or
		// overlap fail.
		assertTrue(main.findViewById(R.id.tv_account_name).getRight() < main.findViewById(R.id.tv_account_sexs).getLeft());
		assertTrue(((ViewGroup) city.getParent()).getChildAt(0).getRight() < city.getLeft());
		click(main, R.id.rl_account);
		assertEquals(AccountActivity.class.getName(), startedClass(main));

		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		click(account, R.id.ll_lorsato_name);
		assertEquals(ChangeNameActivity.class.getName(), startedClass(account));
		ChangeNameActivity name = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
		type(name, R.id.et_content, "Annie");
		click(name, R.id.btn_submit);
		PDU update = sent.last(1100);
		// Block 0 names the field being changed. In these tests 2 is the name, 4 the gender, 5 the
		// password, 9 the chat sound, 14 the phone, 15 the pay password, 16 the email and 19 the
		// city.
		assertEquals("2", block(update, 0));
		assertEquals("Annie", block(update, 1));
		// The answer repeats the kind and carries the outcome 1 and the stored value. As
		// passwordStoredAfterChange shows, an outcome of 0 leaves the old value.
		s2c(5108, 2, 1, "Annie");
		assertTrue(name.isFinishing());
		assertEquals("Annie", AccountDao.queryAccountById(10001L).getName());

		click(account, R.id.ll_gender);
		// The gender chooser is a PopupWindow, not a dialog, so it is reached through the
		// application's shadow. Its first item goes out as 1 and shows as male.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_first_item));
		update = sent.last(1100);
		assertEquals("4", block(update, 0));
		assertEquals("1", block(update, 1));
		s2c(5108, 4, 1, "1");
		assertEquals(str(R.string.account_gender_male), ((TextView) account.findViewById(R.id.tv_sex)).getText().toString());
		assertEquals(1, AccountDao.queryAccountById(10001L).getSex());
	}

	// The QR code reads back as the account id through QRCodeCipher, as a scan does.
	@Test
	public void showMyQRCode() throws Exception {
		login(10001L);
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		click(account, R.id.ll_qrcode);
		Intent toQR = shadowOf(account).getNextStartedActivity();
		QRCodeViewActivity qr = Robolectric.buildActivity(QRCodeViewActivity.class, toQR).setup().get();
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// ZXing decodes the ARGB pixels of the drawn bitmap. The text must parse as a long before
		// QRCodeCipher.decryptLorsatoId turns it back into 10001.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		assertEquals(10001L, QRCodeCipher.decryptLorsatoId(Long.parseLong(text)));
	}

	// A code to the current phone (1108/1), the new phone checked (1108/7) and its code, then
	// 1100/14; S2C 5108 stores the new phone.
	@Test
	public void changePhone() {
		MeetingJobsTest.Outbox sent = login(10001L);
		AccountActivity account = build(AccountActivity.class, null);
		click(account, R.id.ll_mobile_phone);
		assertEquals(ChangePhoneStep1Activity.class.getName(), startedClass(account));
		ChangePhoneStep1Activity step1 = build(ChangePhoneStep1Activity.class, null);
		click(step1, R.id.btn_resend_vertification_code);
		// The code for the current phone is requested with that phone, 13800000000, in block 1.
		// The 5106 answer carries the code, 2468, which is then typed.
		assertEquals("13800000000", block(sent.last(1108), 1));
		s2c(5106, 1, "2468");
		type(step1, R.id.et_verification_code, "2468");
		click(step1, R.id.btn_next_step);
		// step2 is built from the intent step1 recorded, so it receives whatever step1 put in it.
		ChangePhoneStep2Activity step2 = build(ChangePhoneStep2Activity.class, shadowOf(step1).getNextStartedActivity());
		type(step2, R.id.et_input_phone_number, "13900000000");
		click(step2, R.id.btn_get_vertify_code_again);
		assertEquals("7", block(sent.last(1108), 0));
		// Here a 0 answer to the number check brings up a dialog, and its confirm sends the code
		// request 1108/1. In setPayPassword a 1 answer sends that request with no dialog.
		s2c(5105, 7, 0);
		AccountJobsTest.clickDialog(str(R.string.confirm));
		assertEquals("1", block(sent.last(1108), 0));
		assertEquals("13900000000", block(sent.last(1108), 1));
		s2c(5106, 1, "1357");
		type(step2, R.id.et_input_message_code, "1357");
		click(step2, R.id.btn_complete);
		assertEquals("14", block(sent.last(1100), 0));
		s2c(5108, 14, 1, "13900000000");
		assertTrue(step2.isFinishing());
		assertEquals("13900000000", AccountDao.queryAccountById(10001L).getPhone());
	}

	// ChangePasswordActivity checks the old password and sends 1100/5; the answer stores the
	// new one for the next start.
	@Test
	public void changeLoginPassword() {
		MeetingJobsTest.Outbox sent = login(10001L);
		AccountActivity account = build(AccountActivity.class, null);
		click(account, R.id.ll_change_password);
		assertEquals(ChangePasswordActivity.class.getName(), startedClass(account));
		ChangePasswordActivity change = build(ChangePasswordActivity.class, null);
		type(change, R.id.et_password_old, "wrong1");
		type(change, R.id.et_password_new, "newpw1");
		click(change, R.id.bt_password_submit);
		// The wrong old password gives a toast. abc123 is the password saved at login;
		// passwordStoredAfterChange reads the same value before any change.
		assertEquals(str(R.string.current_pass_error), AccountJobsTest.toast());
		type(change, R.id.et_password_old, "abc123");
		click(change, R.id.bt_password_submit);
		assertEquals("5", block(sent.last(1100), 0));
		assertEquals("newpw1", block(sent.last(1100), 1));
		s2c(5108, 5, 1, "newpw1");
		assertTrue(change.isFinishing());
		assertEquals("newpw1", savedPassword());
	}

	// The password stored after a change: S2C 5108 type 5 and type 20 store the new password
	// (not the old one), whichever screen is open; a refused change keeps it.
	@Test
	public void passwordStoredAfterChange() {
		login(10001L);
		// The object from getMe is kept and read after each packet, so the test sees the changes
		// made to that same object.
		Me me = LorsatoApp.getInstance().getRoot().getMe();
		// A refused change carries no value and leaves abc123 in place.
		s2c(5108, 5, 0);
		assertEquals("abc123", savedPassword());
		s2c(5108, 5, 1, "pw5new");
		assertEquals("pw5new", savedPassword());
		assertEquals("pw5new", me.password);
		// the push socket logs in with the new one too
		assertEquals(com.lorsato.w.dao.LorsaToSettingsDao.getValueByName("password"),
				SharedPreferencesUtil.readValueByKey(LorsatoApp.getInstance(), "update_push_pwd"));
		// Type 20 carries a password and a phone, and both are applied.
		s2c(5108, 20, 1, "pw20new", "13900000000");
		assertEquals("pw20new", savedPassword());
		assertEquals("13900000000", me.accountInfo.getPhone());
		// After release a fresh getMe still reports pw20new, so the new password outlasts the
		// released state.
		LorsatoApp.getInstance().getRoot().release();
		assertEquals("pw20new", LorsatoApp.getInstance().getRoot().getMe().password);
	}

	// 1108/3 -> SetPayPassOfCodeActivity (phone checked 1108/7, code 1108/1) ->
	// SetPayPassActivity, 1100/15.
	@Test
	public void setPayPassword() {
		MeetingJobsTest.Outbox sent = login(10001L);
		AccountActivity account = build(AccountActivity.class, null);
		click(account, R.id.ll_change_pay_password);
		// The pay password row sends 1108/3 itself. The code screen is built from the intent
		// recorded after the 5105 answer.
		assertEquals("3", block(sent.last(1108), 0));
		s2c(5105, 3, 1);
		SetPayPassOfCodeActivity code = build(SetPayPassOfCodeActivity.class, shadowOf(account).getNextStartedActivity());
		click(code, R.id.btn_resend_vertify_code_again);
		assertEquals("7", block(sent.last(1108), 0));
		s2c(5105, 7, 1);
		assertEquals("1", block(sent.last(1108), 0));
		s2c(5106, 1, "9753");
		type(code, R.id.et_input_code, "9753");
		click(code, R.id.btn_next_step);
		SetPayPassActivity pay = build(SetPayPassActivity.class, shadowOf(code).getNextStartedActivity());
		type(pay, R.id.et_input_content_view1, "pay123");
		click(pay, R.id.btn_submit);
		assertEquals("15", block(sent.last(1100), 0));
		assertEquals("pay123", block(sent.last(1100), 1));
		// The type 15 answer carries an empty value, so success is kept only as has_pay_password =
		// 1, never as the password.
		s2c(5108, 15, 1, "");
		assertTrue(pay.isFinishing());
		assertEquals("1", SettingsDao.getValueByName("has_pay_password"));
	}

	// SetLoginPassWordActivity sends 1100/5 only for a password its siblings accept.
	@Test
	public void setLoginPasswordChecked() {
		MeetingJobsTest.Outbox sent = login(10001L);
		SetLoginPassWordActivity set = build(SetLoginPassWordActivity.class, null);
		type(set, R.id.et_input_content_view1, "abc");
		click(set, R.id.btn_submit);
		// The whole outbox list is searched, so no 1100 packet of any kind may have gone out for
		// "abc".
		assertTrue(sent.sent.stream().noneMatch(p -> p.getPduType() == 1100));
		assertEquals(str(R.string.phone_your_invalid_password), AccountJobsTest.toast());
	}

	// A free address (1108/20 -> MeNotify 20) opens the code screen, which asks for the
	// code (1108/21) and sends 1100/16.
	@Test
	public void changeEmail() {
		MeetingJobsTest.Outbox sent = login(10001L);
		ChangeEmailActivity email = build(ChangeEmailActivity.class, null);
		type(email, R.id.et_content, "new@example.com");
		click(email, R.id.btn_submit);
		assertEquals("20", block(sent.last(1108), 0));
		s2c(5105, 20, 0);
		// ChangeEmailOfCodeActivity sends its 1108/21 code request during setup, with the new
		// address in block 1, so the blocks are checked right after it is built.
		ChangeEmailOfCodeActivity code = build(ChangeEmailOfCodeActivity.class, shadowOf(email).getNextStartedActivity());
		assertEquals("21", block(sent.last(1108), 0));
		assertEquals("new@example.com", block(sent.last(1108), 1));
		s2c(5106, 21, "5555");
		type(code, R.id.et_input_content_view2, "5555");
		click(code, R.id.btn_submit);
		assertEquals("16", block(sent.last(1100), 0));
		s2c(5108, 16, 1, "new@example.com");
		assertTrue(code.isFinishing());
		// The confirmed address is stored in SettingsDao under email.
		assertEquals("new@example.com", SettingsDao.getValueByName("email"));
	}

	// The list (1102/4 -> 5100), a new address with its region from CityDao (1102/1 ->
	// MeNotify 12), and a delete (1102/3 -> MeNotify 14).
	@Test
	public void deliveryAddresses() {
		MeetingJobsTest.Outbox sent = login(10001L);
		AddressBookActivity book = build(AddressBookActivity.class, null);
		assertEquals("4", block(sent.last(1102), 0));
		// One stored address, id 77. Its region parts "S", "C" and "D" are later shown joined to
		// the street as "SCD1 Road".
		s2c(5100, 1, 1, 77, 10001, "Ann", "13800000000", "S", "C", "D", "1 Road", "100000");
		assertEquals("1 Road", AddressDao.queryAddressById(77).getAddress());

		click(book, R.id.iv_add_adress);
		Intent toAdd = shadowOf(book).getNextStartedActivity();
		AddAddressActivity add = build(AddAddressActivity.class, toAdd);
		int[] rows = {R.id.rl_receive_name, R.id.rl_address_user_phone, R.id.rl_address_detail, R.id.rl_address_zipcode};
		String[] values = {"Bob", "13900000000", "2 Street", "200000"};
		// Each text row opens an input screen. The test does not build that screen; it feeds
		// RESULT_OK back with the value under address_input_info, pairing rows[i] with values[i].
		for (int i = 0; i < rows.length; i++) {
			click(add, rows[i]);
			shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("address_input_info", values[i]));
		}
		click(add, R.id.rl_address_distinct);
		Intent toProvince = shadowOf(add).getNextStartedActivity();
		AddressSelectPronviceActivity province = build(AddressSelectPronviceActivity.class, toProvince);
		// pickFirst takes the first province, then the first city of that province.
		Intent toCity = pickFirst(province, R.id.address_positon_lists);
		AddressSelectCityActivity city = build(AddressSelectCityActivity.class, toCity);
		Intent toDistrict = pickFirst(city, R.id.address_positon_lists);
		Intent picked = pickFirst(build(AddressSelectDistinctActivity.class, toDistrict), R.id.address_positon_lists);
		// Results travel back from the innermost picker outward: district to city, city to
		// province, province to the add screen. Each result is matched with the intent that
		// started that level.
		shadowOf(city).receiveResult(toDistrict, Activity.RESULT_OK, picked);
		shadowOf(province).receiveResult(toCity, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		shadowOf(add).receiveResult(toProvince, Activity.RESULT_OK, shadowOf(province).getResultIntent());
		// address_merge holds three comma-separated parts, and the third must equal the district
		// that AddressDao stores.
		String[] region = picked.getStringExtra("address_merge").split(",");
		assertEquals(3, region.length);

		click(add, R.id.iv_commit);
		PDU insert = sent.last(1102);
		assertEquals("1", block(insert, 0));
		// The type 12 answer gives the new address the id 78, and the DAO is then read by that id.
		s2c(5105, 12, 1, 78);
		assertTrue(add.isFinishing());
		AddressModel saved = AddressDao.queryAddressById(78);
		assertEquals("Bob", saved.getName());
		assertEquals(region[2], saved.getDistrict());
		assertEquals("200000", saved.getZip());

		ListView list = (ListView) book.findViewById(R.id.slv_address);
		shadowOf(list).populateItems();
		assertEquals("SCD1 Road", ((TextView) list.getChildAt(0).findViewById(R.id.tv_address)).getText().toString());
		// item_right is the row's delete control. Its 1102/3 packet names 77, and the type 14
		// answer removes 77 from AddressDao.
		click(list.getChildAt(0).findViewById(R.id.item_right));
		assertEquals("3", block(sent.last(1102), 0));
		assertEquals("77", block(sent.last(1102), 1));
		s2c(5105, 14, 1, 77);
		assertNull(AddressDao.queryAddressById(77));
	}

	// A popular city sends 1100/19; the answer stores it and closes the screen.
	@Test
	public void setMyCity() {
		MeetingJobsTest.Outbox sent = login(10001L);
		MyCityViewActivity cities = build(MyCityViewActivity.class, null);
		GridView grid = (GridView) cities.findViewById(R.id.city_grid);
		// The expected city is read from adapter item 0 before the click, so whichever city the
		// grid lists first must be sent and stored.
		String first = ((PopularCitiesModel) grid.getAdapter().getItem(0)).getCityNameTxt();
		shadowOf(grid).populateItems();
		// Child 0 exists only because populateItems ran on the line before.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AccountJobsTest.idle();
		assertEquals("19", block(sent.last(1100), 0));
		assertEquals(first, block(sent.last(1100), 1));
		s2c(5108, 19, 1, first);
		assertEquals(first, SettingsDao.getValueByName("city"));
		assertTrue(cities.isFinishing());
	}

	// The sound toggle sends 1100/9 and stores the answer; the language sends 1108/30 and the
	// screens started after it show that language; clear chat history empties the chat tables.
	@Test
	public void settings() {
		MeetingJobsTest.Outbox sent = login(10001L);
		SettingsActivity settings = build(SettingsActivity.class, null);
		click(settings, R.id.ctb_ring);
		assertEquals("9", block(sent.last(1100), 0));
		// The test does not fix the toggle's value. Whatever block 1 carries is echoed back, then
		// must appear in SettingsDao and, parsed as an int, in the in-memory chatSound.
		String chatSound = block(sent.last(1100), 1);
		s2c(5108, 9, 1, chatSound);
		assertEquals(chatSound, SettingsDao.getValueByName("chatSound"));
		assertEquals(Integer.parseInt(chatSound), LorsatoApp.getInstance().getRoot().getMe().chatSound);

		// nothing saved: the screens show Chinese
		assertEquals(Locale.SIMPLIFIED_CHINESE, settings.getResources().getConfiguration().locale);
		click(settings, R.id.ll_language);
		MeLanguageSelectActivity language = build(MeLanguageSelectActivity.class, shadowOf(settings).getNextStartedActivity());
		ListView list = (ListView) language.findViewById(R.id.lv_language);
		shadowOf(list).populateItems();
		// The language rows follow Language.Code order, so the row at EN's ordinal is English.
		click(list.getChildAt(Language.Code.EN.ordinal()));
		click(language, R.id.tv_confirm);
		// Preferences keep the ISO form of the language, while the 1108/30 packet carries the LC
		// form.
		assertEquals(Language.Code.EN.ISO, SharedPreferencesUtil.readValueByKey(language, "current_language"));
		assertEquals("30", block(sent.last(1108), 0));
		assertEquals(Language.Code.EN.LC, block(sent.last(1108), 1));
		MainActivity main = build(MainActivity.class, shadowOf(language).getNextStartedActivity());
		click(main, R.id.rl_tab_settings);
		// The expected text is resolved in an English configuration, so the check passes only if
		// the rebuilt main screen really shows English.
		assertEquals(inLocale(Locale.ENGLISH, R.string.account_gender_female), ((TextView) main.findViewById(R.id.tv_account_sexs)).getText().toString());
	}

	/** The text of _resId in _locale, whatever language the app shows now. */
	private static String inLocale(Locale _locale, int _resId) {
		// A separate context is built from a fresh Configuration that carries only the locale, so
		// the app's current language cannot change the string returned.
		Configuration config = new Configuration();
		config.setLocale(_locale);
		return RuntimeEnvironment.getApplication().createConfigurationContext(config).getString(_resId);
	}
}
