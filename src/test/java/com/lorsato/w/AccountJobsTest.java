package com.lorsato.w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lorsato.w.activity.LoginActivity;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.RegisterOfCodeActivity;
import com.lorsato.w.activity.RegisterOfPhoneActivity;
import com.lorsato.w.activity.RegisterOfUserInfoActivity;
import com.lorsato.w.activity.RegisterSuccessActivity;
import com.lorsato.w.activity.SplashScreenActivity;
import com.lorsato.w.activity.me.ResetPassWordStep1Activity;
import com.lorsato.w.activity.me.ResetPassWordStep2Activity;
import com.lorsato.w.activity.me.SettingsActivity;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUCipher;
import com.lorsato.w.pdu.PDUUtil;
import com.lorsato.w.service.WSService;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Start and account: each test starts the app's screens and hands them the
 * HTTP answer (Http) or the S2C PDU (s2c) the stand-in server would send.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** Answers the app's HTTP posts with the given JSON, in order; records the forms. */
	static class Http {
		final List<Map<String, String>> forms = new ArrayList<>();
		private final LinkedList<String> answers = new LinkedList<>();
		private final HttpServer server;

		Http(String... _answers) throws Exception {
			for (String a : _answers) {
				answers.add(a);
			}
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					body.write(buf, 0, n);
				}
				Map<String, String> form = new HashMap<>();
				for (String kv : body.toString("UTF-8").split("&")) {
					String[] p = kv.split("=", 2);
					form.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
				}
				String answer;
				synchronized (this) {
					forms.add(form);
					answer = answers.isEmpty() ? "{\"code\":-2,\"message\":\"\"}" : answers.removeFirst();
				}
				byte[] out = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, out.length);
				try (OutputStream os = exchange.getResponseBody()) {
					os.write(out);
				}
			});
			server.start();
			Config config = LorsatoApp.getInstance().getConfig();
			config.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/lorsato/";
			config.updateUrl = config.serverUrl + "update.xml";
			open.add(this);
		}

		synchronized Map<String, String> form(int _i) {
			return forms.get(_i);
		}

		synchronized int count() {
			return forms.size();
		}
	}

	private static final List<Http> open = new ArrayList<>();

	@After
	public void tearDown() throws Exception {
		finish();
	}

	/** After each test of the account classes: App.tearDown, then stop the HTTP stand-ins. */
	static void finish() throws Exception {
		try {
			PostJobsTest.App.tearDown();
		} finally {
			stopHttp();
		}
	}

	static void stopHttp() {
		for (Http h : open) {
			h.server.stop(0);
		}
		open.clear();
		Tencent.setTestAnswer(null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the HTTP answer has been handled. */
	static void until(BooleanSupplier _done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (_done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static Intent next(Activity _activity) {
		until(() -> shadowOf(_activity).peekNextStartedActivity() != null);
		return shadowOf(_activity).getNextStartedActivity();
	}

	static String toast() {
		until(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static String str(int _resId) {
		return LorsatoApp.getInstance().getString(_resId);
	}

	static void type(Activity _a, int _id, String _text) {
		((EditText) _a.findViewById(_id)).setText(_text);
	}

	static void click(Activity _a, int _id) {
		click(_a.findViewById(_id));
	}

	static void click(View _v) {
		assertTrue(_v.performClick());
		idle();
	}

	/** Clicks the button with this text in the dialog on top. */
	static void clickDialog(String _text) {
		Button b = findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), _text);
		assertNotNull("no dialog button " + _text, b);
		b.performClick();
		idle();
	}

	private static Button findButton(View _v, String _text) {
		if (_v instanceof Button && _text.contentEquals(((Button) _v).getText())) {
			return (Button) _v;
		}
		if (_v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) _v).getChildAt(i), _text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Hands the app an S2C PDU as the WS service does. */
	static void s2c(int _type, Object... _blocks) {
		String[] data = new String[_blocks.length];
		for (int i = 0; i < _blocks.length; i++) {
			data[i] = _blocks[i] == null ? null : String.valueOf(_blocks[i]);
		}
		LorsatoApp.getInstance().getRoot().getS2CCtrl().doPDU(new PDU(_type, data));
		idle();
	}

	static String block(PDU _pdu, int _i) {
		return PDUUtil.getString(_pdu.getPduData()[_i]);
	}

	/** Logged in as LoginActivity leaves it, with the profile of the first S2C_MeInfo; C2S goes to the returned Outbox. */
	static MeetingJobsTest.Outbox login(long _accountId) {
		LorsatoApp.saveLoginInfo2DB("13800000000", _accountId, "abc123");
		LorsatoApp.getInstance().getRoot().init(_accountId, "abc123");
		SettingsDao.updateValue("loginSource", "0");
		MeetingJobsTest.Outbox sent = new MeetingJobsTest.Outbox();
		LorsatoApp.getInstance().setWsService(sent);
		s2c(5103, "Ann", "abc123", 2, "hi", 1, "13800000000", 1, 0, 12, "ann@example.com", 1500, "", "", "", "", "",
				"Beijing", 0, "", 300, "Bank", "6222", "Ann", 1, "{}");
		return sent;
	}

	static String savedPassword() {
		return new AESCipher().decryptString(LorsaToSettingsDao.getValueByName("password"),
				LorsatoApp.getInstance().getDeviceId_2());
	}

	// A saved account goes from the splash screen straight to MainActivity with Root set up;
	// a saved account and password without an account id goes to login.
	@Test
	public void startWithSavedAccount() {
		LorsatoApp app = LorsatoApp.getInstance();
		SharedPreferencesUtil.writeValueByKey(app, "update_start_skip", "1");
		LorsatoApp.saveLoginInfo2DB("13800000000", 10001L, "abc123");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(10001L, app.getRoot().getMe().accountId);
		assertEquals("abc123", app.getRoot().getMe().password);

		LorsaToSettingsDao.deleteValue("accountId");
		Intent start = splash.getStartActivity(splash);
		assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
	}

	// Back from the sign-up screen to login the app stays in the foreground, so no foreground
	// status starts a socket while nobody is logged in.
	@Test
	public void backFromSignUpStaysInForeground() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.pause().stop();
		ActivityController<RegisterOfPhoneActivity> signUp = Robolectric.buildActivity(RegisterOfPhoneActivity.class).setup();
		signUp.pause();
		login.restart().start().resume();
		signUp.stop();
		assertTrue(LorsatoApp.getInstance().isOnForeground());
	}

	// Home on a sign-up screen before anyone is logged in sends no foreground status and starts no
	// socket; once logged in, Home and back send it (0, then 1).
	@Test
	public void homeOnSignUpSendsTheStatusOnlyWhenLoggedIn() {
		ActivityController<RegisterOfPhoneActivity> signUp = Robolectric.buildActivity(RegisterOfPhoneActivity.class).setup();
		signUp.pause().stop();
		idle();
		assertNull(shadowOf(LorsatoApp.getInstance()).getNextStartedService());
		signUp.restart().resume();
		MeetingJobsTest.Outbox sent = login(10003L);
		signUp.pause().stop();
		assertEquals("0", block(sent.last(1002), 0));
		signUp.restart().resume();
		assertEquals("1", block(sent.last(1002), 0));
	}

	// Phone and password, HTTP action 2, code 0 carries the account id -> MainActivity.
	@Test
	public void loginByPhone() throws Exception {
		Http http = new Http("{\"code\":0,\"message\":\"10001\"}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(Locale.SIMPLIFIED_CHINESE, login.getResources().getConfiguration().locale);
		click(login, R.id.login_wb_bt);
		type(login, R.id.et_account, "13800000000");
		type(login, R.id.et_password, "abc123");
		click(login, R.id.bt_login);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals("2", http.form(0).get("action"));
		assertEquals("abc123", new PDUCipher().decrypt(http.form(0).get("password")));
		assertEquals("10001", LorsaToSettingsDao.getValueByName("accountId"));
		assertEquals("13800000000", LorsaToSettingsDao.getValueByName("account"));
		assertEquals("abc123", savedPassword());
		assertEquals(10001L, LorsatoApp.getInstance().getRoot().getMe().accountId);
		assertEquals("0", SettingsDao.getValueByName("loginSource"));
	}

	// First PDUs: S2C_MeInfo stores the profile and settings for the account.
	@Test
	public void firstMeInfoStoresProfile() {
		login(10001L);
		Me me = LorsatoApp.getInstance().getRoot().getMe();
		assertEquals("Ann", me.accountInfo.getName());
		assertEquals(2, me.accountInfo.getSex());
		assertEquals("Beijing", SettingsDao.getValueByName("city"));
		assertEquals("1500", new AESCipher().decryptString(SettingsDao.getValueByName("cash"), LorsatoApp.getInstance().getDeviceId_2()));
		assertEquals("Ann", com.lorsato.w.dao.AccountDao.queryAccountById(10001L).getName());
	}

	// Login's branch by Validator: account id -> action 1 version 2, else e-mail -> action 1
	// version 1; the wrong-password toast follows the branch.
	@Test
	public void loginBranchByValidatorAndResultCodes() throws Exception {
		Http http = new Http("{\"code\":1,\"message\":\"\"}", "{\"code\":1,\"message\":\"\"}",
				"{\"code\":2,\"message\":\"\"}", "{\"code\":8,\"message\":\"\"}", "not json");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_password, "abc123");
		type(login, R.id.et_account, "10001");
		click(login, R.id.bt_login);
		assertEquals(str(R.string.login_fail_id_pwd_wrong), toast());
		assertEquals("1", http.form(0).get("action"));
		assertEquals("2", http.form(0).get("version"));

		ShadowToast.reset();
		type(login, R.id.et_account, "ann@example.com");
		click(login, R.id.bt_login);
		assertEquals(str(R.string.login_fail_phone_pwd_wrong), toast());
		assertEquals("1", http.form(1).get("action"));
		assertEquals("1", http.form(1).get("version"));

		ShadowToast.reset();
		click(login, R.id.bt_login);
		assertEquals(str(R.string.account_is_null), toast());
		ShadowToast.reset();
		click(login, R.id.bt_login);
		assertEquals(str(R.string.login_fail_account_block), toast());
		ShadowToast.reset();
		click(login, R.id.bt_login);
		assertEquals(str(R.string.login_fail), toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(LorsaToSettingsDao.getValueByName("accountId"));
	}

	// QQ sign-in stand-in -> HTTP action 9 gives "id,password" -> login by id (action 1).
	@Test
	public void loginWithQQ() throws Exception {
		Tencent.setTestAnswer(new JSONObject("{\"access_token\":\"t\",\"expires_in\":\"7776000\",\"openid\":\"qq-1\","
				+ "\"gender\":\"女\",\"nickname\":\"Q\",\"figureurl_qq_2\":\"\"}"));
		Http http = new Http("{\"code\":4,\"message\":\"10002,wb_pw\"}", "{\"code\":0,\"message\":\"10002\"}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_qq_bt);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals("9", http.form(0).get("action"));
		assertEquals("qq-1", http.form(0).get("qq_token"));
		assertEquals("2", http.form(0).get("sex"));
		assertEquals("1", http.form(1).get("action"));
		assertEquals("wb_pw", new PDUCipher().decrypt(http.form(1).get("password")));
		assertEquals("2", SettingsDao.getValueByName("loginSource"));
	}

	// Phone (action 8) -> code -> user info (action 3, then login action 2) -> success screen.
	@Test
	public void registerByPhone() throws Exception {
		Http http = new Http("{\"code\":0,\"message\":\"123456\"}", "{\"code\":4,\"message\":\"10003\"}",
				"{\"code\":0,\"message\":\"10003\"}");
		RegisterOfPhoneActivity phone = Robolectric.buildActivity(RegisterOfPhoneActivity.class).setup().get();
		type(phone, R.id.et_register_enter_phone_number, "13900000000");
		((android.widget.CheckBox) phone.findViewById(R.id.ck_phone_agreement)).setChecked(true);
		click(phone, R.id.btn_register_get_code_next_btn);
		Intent toCode = next(phone);
		assertEquals("8", http.form(0).get("action"));
		assertEquals(RegisterOfCodeActivity.class.getName(), toCode.getComponent().getClassName());

		RegisterOfCodeActivity code = Robolectric.buildActivity(RegisterOfCodeActivity.class, toCode).setup().get();
		type(code, R.id.et_verification_code, "123456");
		click(code, R.id.btn_next_step);
		Intent toInfo = shadowOf(code).getNextStartedActivity();
		assertEquals(RegisterOfUserInfoActivity.class.getName(), toInfo.getComponent().getClassName());

		RegisterOfUserInfoActivity info = Robolectric.buildActivity(RegisterOfUserInfoActivity.class, toInfo).setup().get();
		type(info, R.id.et_account, "Bob");
		type(info, R.id.et_password, "abc123");
		click(info, R.id.btn_phone_agree_complete);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("3", http.form(1).get("action"));
		assertEquals("13900000000", http.form(1).get("phone"));
		clickDialog(str(R.string.ok));
		assertEquals(RegisterSuccessActivity.class.getName(), next(info).getComponent().getClassName());
		assertEquals("10003", LorsaToSettingsDao.getValueByName("accountId"));
		assertEquals(10003L, LorsatoApp.getInstance().getRoot().getMe().accountId);
	}

	// The register code check: a code other than the one sent keeps the screen.
	@Test
	public void registerCodeMustMatch() {
		Intent toCode = new Intent().putExtra("phone_number", "13900000000").putExtra("vertify_code", "123456");
		RegisterOfCodeActivity code = Robolectric.buildActivity(RegisterOfCodeActivity.class, toCode).setup().get();
		type(code, R.id.et_verification_code, "654321");
		click(code, R.id.btn_next_step);
		assertEquals(str(R.string.phone_verification_code_is_wrong), toast());
		assertNull(shadowOf(code).getNextStartedActivity());
	}

	// Action 7 sends the reset key locked with the SMS code; the right code opens step 2,
	// which resets with action 11.
	@Test
	public void resetForgottenPassword() throws Exception {
		String locked = new AESCipher().encryptString("key-1", "4321");
		Http http = new Http("{\"code\":0,\"message\":\"" + locked + "\"}", "{\"code\":0,\"message\":\"\"}");
		ResetPassWordStep1Activity step1 = Robolectric.buildActivity(ResetPassWordStep1Activity.class).setup().get();
		type(step1, R.id.et_enter_phone_number, "13800000000");
		click(step1, R.id.btn_get_password_send_vertify_code_again);
		assertEquals(str(R.string.verification_code_has_been_sent), toast());
		assertEquals("7", http.form(0).get("action"));
		type(step1, R.id.et_enter_message_code, "1111");
		click(step1, R.id.btn_next_step);
		assertNull(shadowOf(step1).getNextStartedActivity());
		type(step1, R.id.et_enter_message_code, "4321");
		click(step1, R.id.btn_next_step);
		Intent toStep2 = shadowOf(step1).getNextStartedActivity();
		assertEquals(ResetPassWordStep2Activity.class.getName(), toStep2.getComponent().getClassName());

		ShadowToast.reset();
		ResetPassWordStep2Activity step2 = Robolectric.buildActivity(ResetPassWordStep2Activity.class, toStep2).setup().get();
		type(step2, R.id.et_input_login_pwd, "newpw1");
		click(step2, R.id.btn_submit);
		assertEquals(str(R.string.login_password_reset_success), toast());
		Map<String, String> form = http.form(1);
		assertEquals("11", form.get("action"));
		assertEquals("4321", form.get("verifyCode"));
		assertEquals("newpw1", form.get("password"));
	}

	// Logout from settings (action 0) clears the password and opens login; S2C 5000 does the
	// same from any screen.
	@Test
	public void logoutAndForcedLogout() throws Exception {
		login(10001L);
		Http http = new Http("{\"code\":0,\"message\":\"\"}");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(settings, R.id.ll_logout);
		clickDialog(str(R.string.confirm));
		Intent toLogin = next(settings);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("0", http.form(0).get("action"));
		assertEquals("10001", http.form(0).get("account_id"));
		assertEquals("13800000000", toLogin.getStringExtra("phone"));
		assertNull(LorsaToSettingsDao.getValueByName("password"));

		login(10001L);
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		s2c(5000);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(str(R.string.account_been_logged), ShadowToast.getTextOfLatestToast());
		assertNull(LorsaToSettingsDao.getValueByName("password"));
	}

	// The update check runs once a login: the first C2S PDU queued without a socket fetches the
	// update file (here a forced update, so no socket follows), later PDUs do not. After a logout
	// the next login gets a new service and checks again (that check opens the socket), with the
	// PDU MainActivity sends at its start even when no sync is due.
	@Test
	public void updateCheckedOncePerStart() throws Exception {
		login(10001L);
		String forced = "<update><version>9.9</version><url>http://127.0.0.1/a.apk</url><level>99</level></update>";
		Http http = new Http(forced, forced);
		Robolectric.buildService(WSService.class).create();
		LorsatoApp.getInstance().getRoot().getC2SCtrl().sendFGStatus(true);
		until(() -> http.count() == 1);
		LorsatoApp.getInstance().getRoot().getC2SCtrl().sendFGStatus(false);
		Thread.sleep(500);
		idle();
		assertEquals(1, http.count());

		LorsatoApp.getInstance().logout();
		assertNull(LorsatoApp.getInstance().getWsService());
		LorsatoApp.getInstance().getRoot().init(10001L, "abc123");
		Robolectric.buildService(WSService.class).create();
		Robolectric.buildActivity(MainActivity.class).setup();
		until(() -> http.count() == 2);
	}

	// An account merged into another (MeNotify 30): its meeting memberships move to the new id,
	// also in a meeting the new account is not in; where both are members the old row goes.
	@Test
	public void mergedAccountKeepsItsMeetingMemberships() {
		login(10001L);
		for (long[] m : new long[][] { { 7001, 20002 }, { 7002, 20002 }, { 7002, 30003 } }) {
			MeetingMemberModel member = new MeetingMemberModel();
			member.setMeetingId(m[0]);
			member.setAccountId(m[1]);
			MeetingMemberDao.insertMeetingMember(member);
		}
		s2c(5105, 30, 20002, 30003, "Bob", 0);
		assertNotNull(MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(7001, 30003));
		assertNotNull(MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(7002, 30003));
		assertEquals(0, MeetingMemberDao.queryMeetingMemberByAccountId(20002).size());
	}
}
