/*
 * Turns one decoded account form into a JSON result string: the action number picks the case, and
 * a missing or non-numeric action gives code -2. Accounts and SMS codes live in the shared Store
 * singleton, so a code issued by action 8, 4 or 7 is the one actions 5 and 11 check later, and
 * action 11 removes it once the reset succeeds. Third-party sign-in (6, 9, 10) finds the account
 * by its outside id and answers code 3, or makes a new account and answers code 4.
 */
package com.lorsato.stub.server;

import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.Validator;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in backend: HTTP POST .../account, the form actions of LoginActivity, the register
 * screens, ResetPassWordStep1/2Activity, GetPasswordOfCode/SuccessActivity and SettingsActivity.
 * The answer is {"code":N,"message":"..."} as those screens (and model.ResultModel) read it.
 * Passwords come through PDUCipher except in action 11, which sends the new one as typed.
 */
class AccountHttp {

	static String answer(Map<String, String> _form) {
		Store store = Store.INSTANCE;
		int action;
		try {
			action = Integer.parseInt(_form.getOrDefault("action", "").trim());
		} catch (NumberFormatException e) {
			return result(-2, "no action");
		}
		System.out.println("[http] account action " + action);
		String phone = _form.getOrDefault("phone", "").trim();
		switch (action) {
		case 0: { // logout: the account's sockets are closed
			try {
				Hub.drop(Long.parseLong(_form.getOrDefault("account_id", "0")));
			} catch (NumberFormatException e) {
				// nothing to drop
			}
			return result(0, "");
		}
		case 1: // login by account id (version 2) or by account id or e-mail (version 1)
		case 2: { // login by phone
			String account = _form.getOrDefault("account", "").trim();
			Account a = null;
			if (action == 2) {
				a = store.accountByPhone(account);
			} else {
				if (Validator.isAccountIdValid(account)) {
					a = store.account(Long.parseLong(account));
				}
				if (a == null) {
					a = store.accountByEmail(account);
				}
			}
			if (a == null) {
				return result(2, "");
			}
			String password = Conn.decryptPassword(_form.get("password"));
			if (password == null || !password.equals(a.password)) {
				return result(1, "");
			}
			return result(0, Long.toString(a.id));
		}
		case 3: { // register with the phone whose SMS code the app has checked
			String password = Conn.decryptPassword(_form.get("password"));
			if (store.accountByPhone(phone) != null) {
				return result(3, "");
			}
			if (!Validator.isPhoneValid(phone) || password == null || password.isEmpty()) {
				return result(5, "");
			}
			Account a = store.newAccount();
			a.phone = phone;
			a.password = password;
			String payPass = Conn.decryptPassword(_form.get("payPass"));
			a.payPassword = payPass == null ? "" : payPass;
			a.name = _form.getOrDefault("name", "");
			a.sex = toInt(_form.get("sex"));
			return result(4, Long.toString(a.id));
		}
		case 8: // check the phone and send the register code
		case 4: { // send the register code again
			if (!Validator.isPhoneValid(phone)) {
				return result(-1, "");
			}
			if (store.accountByPhone(phone) != null) {
				return result(3, "");
			}
			// nothing is sent: the code goes back, the app compares it (RegisterOfPhoneActivity)
			return result(0, store.sendCode(phone).code);
		}
		case 7: { // forgotten password: a code to the phone; the app gets the reset key locked with it
			if (store.accountByPhone(phone) == null) {
				return result(2, "");
			}
			Store.SmsCode c = store.sendCode(phone);
			return result(0, new AESCipher().encryptString(c.key, c.code));
		}
		case 5: { // the key unlocked with the code gives back the password
			Account a = store.accountByPhone(phone);
			Store.SmsCode c = store.smsCodes.get(phone);
			if (a == null) {
				return result(2, "");
			}
			if (c == null || !c.key.equals(_form.get("key"))) {
				return result(10, "");
			}
			return result(0, a.password);
		}
		case 11: { // reset the password with the code
			Account a = store.accountByPhone(phone);
			Store.SmsCode c = store.smsCodes.get(phone);
			String password = _form.getOrDefault("password", "");
			if (a == null) {
				return result(2, "");
			}
			if (c == null) {
				return result(-1, "");
			}
			if (!c.code.equals(_form.getOrDefault("verifyCode", "").trim())) {
				return result(10, "");
			}
			if (password.isEmpty()) {
				return result(-2, "");
			}
			a.password = password;
			store.smsCodes.remove(phone);
			return result(0, "");
		}
		case 6: // WeChat
		case 9: // QQ
		case 10: { // Weibo
			String kind = action == 6 ? "wechat" : action == 9 ? "qq" : "weibo";
			String id = _form.getOrDefault(action == 6 ? "wechatId" : action == 9 ? "qq_token" : "weibo_uid", "").trim();
			if (id.isEmpty()) {
				return result(5, "");
			}
			Account a = store.accountByThirdParty(kind, id);
			int code = 3;
			if (a == null) {
				// a new account with a server-made password ("wb_", as the app tells them apart)
				a = store.newAccount();
				a.password = "wb_" + Store.randomKey().substring(0, 10);
				a.sex = toInt(_form.get("sex"));
				a.name = URLDecoder.decode(_form.getOrDefault("nick_name", ""), StandardCharsets.UTF_8);
				if (action == 6) {
					a.wechatId = id;
				} else if (action == 9) {
					a.qqId = id;
				} else {
					a.weiboId = id;
				}
				code = 4;
			}
			// LoginActivity.unwrapLoginAccountInfo: "account,password", then a normal login
			return result(code, a.id + "," + a.password);
		}
		default:
			return result(-2, "unknown action");
		}
	}

	private static String result(int _code, String _message) {
		JSONObject o = new JSONObject();
		o.put("code", _code);
		o.put("message", _message == null ? "" : _message);
		return o.toString();
	}

	private static int toInt(String _s) {
		try {
			return Integer.parseInt(_s.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}
}
