/*
 * Collects a nickname, sex, login password and optional pay password for the phone number passed
 * in the "phone" extra, validates them, and posts a registration request. A registration success
 * shows a dialog whose OK button sends a login request with the same phone and password. A
 * successful login stores the account and opens RegisterSuccessActivity. The fields password,
 * payPass, nickName and sexChoose are filled by checkUserInputInfo and the radio listener before
 * doRegisterPhoneAccount reads them, and doLogin reuses password later. The complete button is
 * disabled while a request is pending and re-enabled by the response handlers.
 */
package com.lorsato.w.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.PDUCipher;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOfUserInfoActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, RadioGroup.OnCheckedChangeListener {
	private ImageView ivBtnBack;
	private Button btnComplete;
	private EditText etPassword;
	private EditText etPayPassword;
	private EditText etNickName;
	private RadioGroup radioGroup;
	private RadioButton rdbtnMale, rdbtnFemale;

	/**
	 * Holds the CommonGlobal sex constant sent as "sex". It starts as male and changes only
	 * through onCheckedChanged, so male is sent if no radio change event fires.
	 */
	private int sexChoose = CommonGlobal.SEX_MALE;
	/**
	 * checkUserInputInfo fills these from the trimmed field text. doLogin reads password again
	 * after the dialog, so these must keep their values between registration and login.
	 */
	private String password, payPass, nickName;
	/**
	 * Sent as "phone" when registering and as "account" when logging in. It is also stored with
	 * the login info and handed back to LoginActivity on back.
	 */
	private String userPhoneNumber;
	/**
	 * A new client is created for each request, and only the latest reference is kept.
	 */
	private AsyncHttpClient mHttpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_register_of_user_info_activity);
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		userPhoneNumber = getIntent().getStringExtra("phone");
		ivBtnBack = (ImageView) findViewById(R.id.iv_back);
		etPassword = (EditText) findViewById(R.id.et_password);
		etPayPassword = (EditText) findViewById(R.id.et_pay_password);
		etNickName = (EditText) findViewById(R.id.et_account);
		TextView tvTitleView = (TextView) findViewById(R.id.tv_common_title);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rdbtnMale = (RadioButton) findViewById(R.id.radioMale);
		rdbtnFemale = (RadioButton) findViewById(R.id.radioFemale);
		btnComplete = (Button) findViewById(R.id.btn_phone_agree_complete);
		TextView tvOneStepNameView = (TextView) findViewById(R.id.tv_register_one_step);
		TextView tvOneStepView = (TextView) findViewById(R.id.tv_register_one_step_circle);
		TextView tvSecondStepNameView = (TextView) findViewById(R.id.tv_register_two_step);
		TextView tvSecondStepView = (TextView) findViewById(R.id.tv_register_two_step_circle);
		TextView tvThirdStepView = (TextView) findViewById(R.id.tv_register_three_step_circle);
		TextView tvThirdStepNameView = (TextView) findViewById(R.id.tv_register_three_step);

		// All three step circles and all three step labels get the same highlighted style.
		setView(tvOneStepView);
		setView(tvSecondStepView);
		setView(tvThirdStepView);
		tvTitleView.setText(getString(R.string.action_sign_up));
		tvOneStepNameView.setTextColor(getResources().getColor(R.color.green_dark));
		tvSecondStepNameView.setTextColor(getResources().getColor(R.color.green_dark));
		tvThirdStepNameView.setTextColor(getResources().getColor(R.color.green_dark));
		// The hints are built from format strings that mark the login password as required and the
		// pay password as optional, which matches the validation in checkUserInputInfo.
		etPassword.setHint(String.format(getString(R.string.account_input_login_pass), getString(R.string.account_must_input)));
		etPayPassword.setHint(String.format(getString(R.string.account_input_paypass), getString(R.string.account_optional_input)));
		// The filter caps typing at REGIST_NICK_NAME_LENGTH, and checkUserInputInfo checks the
		// trimmed text against the same limit again.
		etNickName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(AccountGlobal.REGIST_NICK_NAME_LENGTH) });
	}

	/**
	 * Applies the white-on-green circle style to one step indicator.
	 */
	private void setView(TextView tView) {
		tView.setTextColor(getResources().getColor(R.color.white));
		tView.setBackgroundResource(R.drawable.text_style_circle_green);
	}

	@Override
	protected void setListener() {
		ivBtnBack.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		etNickName.setOnEditorActionListener(this);
		etPassword.setOnEditorActionListener(this);
		etPayPassword.setOnEditorActionListener(this);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the two known button ids change sexChoose. Any other id, including -1 when the
		// group is cleared, keeps the previous value.
		if (rdbtnMale.getId() == checkedId)
			sexChoose = CommonGlobal.SEX_MALE;
		else if (rdbtnFemale.getId() == checkedId)
			sexChoose = CommonGlobal.SEX_FEMALE;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_phone_agree_complete:
			checkUserInputInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast, so each tap shows at
	 * most one message. The nickname must be non-empty after trim, within REGIST_NICK_NAME_LENGTH
	 * and free of backslashes. The login password must be non-empty, have a valid length, contain
	 * no Chinese characters and pass isPasswordValid. Values go into fields first because the
	 * request methods read them later.
	 */
	private void checkUserInputInfo() {
		password = etPassword.getText().toString().trim();
		payPass = etPayPassword.getText().toString().trim();
		nickName = etNickName.getText().toString().trim();
		if (Validator.isEmpty(nickName)) {
			Toast.makeText(this, R.string.phone_your_nick_name_not_empty, Toast.LENGTH_SHORT).show();
		} else if ((nickName.length() > AccountGlobal.REGIST_NICK_NAME_LENGTH) || nickName.contains("\\")) {
			Toast.makeText(this, R.string.nick_name_too_long, Toast.LENGTH_SHORT).show();
		} else if (Validator.isEmpty(password)) {
			Toast.makeText(this, R.string.phone_your_invalid_password, Toast.LENGTH_SHORT).show();
		} else if (!Validator.isPasswordLengthValid(password)) {
			Toast.makeText(this, R.string.phone_your_invalid_password, Toast.LENGTH_SHORT).show();
		} else if (Validator.isContainChinese(password)) {
			Toast.makeText(this, R.string.regist_input_password_illegal, Toast.LENGTH_SHORT).show();
		} else if (!Validator.isPasswordValid(password)) {
			MyToastUtil.showToast(this, R.string.regist_input_password_illegal, Toast.LENGTH_SHORT);
		} else {
			// The pay password is optional. An empty value becomes "" and skips its checks. A
			// non-empty value goes through the same three checks as the login password, and any
			// failure returns before a request is made.
			if (Validator.isEmpty(payPass)) {
				payPass = "";
			} else if (!Validator.isPasswordLengthValid(payPass)) {
				Toast.makeText(this, R.string.phone_your_invalid_password, Toast.LENGTH_SHORT).show();
				return;
			} else if (Validator.isContainChinese(payPass)) {
				Toast.makeText(this, R.string.regist_input_password_illegal, Toast.LENGTH_SHORT).show();
				return;
			} else if (!Validator.isPasswordValid(payPass)) {
				Toast.makeText(this, R.string.regist_input_password_illegal, Toast.LENGTH_SHORT).show();
				return;
			}

			// The two passwords must differ. An empty pay password can never match here, because
			// the login password is already known to be non-empty. For example, "abc123" for both
			// fields shows the mismatch toast and stops.
			if (password.equals(payPass)) {
				Toast.makeText(this, R.string.confrim_pay_login_pass_can_not_match, Toast.LENGTH_SHORT).show();
			} else {
				doRegisterPhoneAccount();
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter key events are consumed by returning true. IME actions arrive with a null event,
		// so they return false and get the editor's default handling.
		if (event != null) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				return true;
			}
		}
		return false;
	}

	private void doRegisterPhoneAccount() {
		// Disabling the button first stops a second tap from sending a duplicate registration
		// while this one is pending.
		setButtonUnclickable();
		RequestParams mParams = new RequestParams();
		mParams.put("action", CommonGlobal.ACTION_REGISTER_USE_PHOHE);
		mParams.put("phone", userPhoneNumber);
		// Each password goes through a new PDUCipher's encrypt before it is sent, and an empty pay
		// password is passed through it too.
		mParams.put("password", (new PDUCipher()).encrypt(password));
		mParams.put("sex", sexChoose);
		mParams.put("name", nickName);
		mParams.put("payPass", (new PDUCipher()).encrypt(payPass));
		mHttpClient = new AsyncHttpClient();
		mHttpClient.post(Common.getAccountUrl(), mParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only HTTP 200 bodies are parsed. The "code" field is turned into text and then
				// parsed as an int, so a code sent as a number or as a numeric string both work.
				if (statusCode == HttpStatus.SC_OK) {
					try {
						int mResultCode = Integer.parseInt((new JSONObject(new String(responseBody, "UTF-8"))).get("code").toString());
						// Success opens the dialog, and the other two known codes show a toast.
						// Each of these three branches re-enables the button.
						if (mResultCode == CommonGlobal.RESULT_TYPE_REGIST_SUCCESS) {
							setButtonClickable();
							showRegistSuccessDialog();
						} else if (mResultCode == CommonGlobal.RESULT_TYPE_REGIST_FAILE) {
							setButtonClickable();
							MyToastUtil.showToast(RegisterOfUserInfoActivity.this, R.string.regist_fail, Toast.LENGTH_SHORT);
						} else if (mResultCode == CommonGlobal.RESULT_TYPE_ACCOUNT_EXIST) {
							setButtonClickable();
							MyToastUtil.showToast(RegisterOfUserInfoActivity.this, R.string.phone_registered, Toast.LENGTH_SHORT);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MyToastUtil.showToast(RegisterOfUserInfoActivity.this, R.string.server_error, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				setButtonClickable();
				MyToastUtil.showToast(RegisterOfUserInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
			}
		});
	}

	protected void showRegistSuccessDialog() {
		CommonDialog registSuccessDialog = new CommonDialog(this);
		// The dialog cannot be cancelled, so its OK button is the only way out, and that button
		// starts the login.
		registSuccessDialog.setCancelable(false);
		registSuccessDialog.setTitle(getString(R.string.action_sign_up)).setMessage(getString(R.string.regist_success))
				.setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
					@Override
					public void onClick() {
						doLogin();
					}
				}).show();
	}

	private void doLogin() {
		// Disables the button again for the login request, so it stays unusable until a login
		// handler runs.
		setButtonUnclickable();
		mHttpClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.put("action", CommonGlobal.ACTION_LOGIN_BY_PHONE);
		// Login sends the phone as "account" and encrypts the same password that was kept from
		// registration.
		mParams.put("account", userPhoneNumber);
		mParams.put("password", (new PDUCipher()).encrypt(password));
		mHttpClient.post(Common.getAccountUrl(), mParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == HttpStatus.SC_OK) {
					try {
						JSONObject mJsonObject = new JSONObject(new String(responseBody, "UTF-8"));
						int mResultCode = Integer.parseInt(mJsonObject.get("code").toString());
						// Only RESULT_TYPE_SUCCESS saves the account and navigates. Any other code
						// shows a specific or generic failure toast and leaves the user on this
						// screen.
						if (mResultCode == CommonGlobal.RESULT_TYPE_SUCCESS) {
							saveUserInfo(mJsonObject);
						} else if (mResultCode == CommonGlobal.RESULT_TYPE_PWD_WRONG) {
							MyToastUtil.showToast(RegisterOfUserInfoActivity.this, getString(R.string.login_fail_phone_pwd_wrong), Toast.LENGTH_SHORT);
						} else if (mResultCode == CommonGlobal.RESULT_TYPE_ACCOUNT_NULL) {
							MyToastUtil.showToast(RegisterOfUserInfoActivity.this, getString(R.string.login_fail_account_empty), Toast.LENGTH_SHORT);
						} else {
							MyToastUtil.showToast(RegisterOfUserInfoActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToastUtil.showToast(RegisterOfUserInfoActivity.this, R.string.server_error, Toast.LENGTH_SHORT);
				}
				// Runs after both the 200 and the non-200 branch, so the button is re-enabled
				// whether or not the login worked.
				setButtonClickable();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				MyToastUtil.showToast(RegisterOfUserInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
				setButtonClickable();
			}

		});
	}

	private void saveUserInfo(JSONObject mJsonObject) throws JSONException {
		// On login success the "message" field carries the account id, which is parsed as a long.
		long accountId = Long.parseLong(mJsonObject.get("message").toString());
		// Saves the login info to the database before initializing the root object with the same
		// id and password.
		LorsatoApp.saveLoginInfo2DB(userPhoneNumber, accountId, password);
		LorsatoApp.getInstance(this).getRoot().init(accountId, password);
		// Stores "0" under the "loginSource" setting key.
		SettingsDao.updateValue("loginSource", "0");
		Intent intent = new Intent(this, RegisterSuccessActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack. The transition override is called
		// right after startActivity and finish, so the success screen slides in from the left.
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/**
	 * Once clickable is false, taps on the button no longer reach onClick. The grey text is given
	 * as an ARGB int.
	 */
	private void setButtonUnclickable() {
		btnComplete.setClickable(false);
		btnComplete.setBackgroundResource(R.drawable.btn_style_circle_unclickable);
		btnComplete.setTextColor(0xFFBBBBBB);
	}

	private void setButtonClickable() {
		btnComplete.setClickable(true);
		btnComplete.setBackgroundResource(R.drawable.btn_style_circle_orange_selector);
		btnComplete.setTextColor(Color.WHITE);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("phone", userPhoneNumber);
		startActivity(intent);
		this.finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
