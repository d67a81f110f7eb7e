/*
 * Runs the login screen: a password form plus sign-in through WeChat, QQ and Weibo. A typed login
 * goes loginCheck to doLogin, which posts to the account URL; on success saveUserInfo stores the
 * session and opens MainActivity. Each third-party path authorizes with its SDK, fetches the
 * user's profile, then posts it to the account service through a queryAccountInfoBy method, whose
 * reply carries "account,password" that unwrapLoginAccountInfo feeds into doLogin. The shared
 * loginType field records the active source and picks error texts and whether wxRegisterException
 * resets the UI. Buttons are disabled while requests run and re-enabled in the callbacks.
 */
package com.lorsato.w.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorsato.w.Language;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.interfaces.IHandleWXAuthorizedLogin;
import com.lorsato.w.activity.me.ResetPassWordStep1Activity;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.LoginWeChatUserInfoModel;
import com.lorsato.w.model.ResultModel;
import com.lorsato.w.pdu.PDUCipher;
import com.lorsato.app.qq.QQ;
import com.lorsato.w.sina.WeiBo;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;
import com.lorsato.w.wx.WeChat;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IUiListener makes this activity the QQ SDK listener for the authorization step, and
 * IHandleWXAuthorizedLogin makes it the receiver of WeChat authorization results.
 */
public class LoginActivity extends Activity implements OnClickListener,
		OnEditorActionListener, IHandleWXAuthorizedLogin, IUiListener {

	private EditText etAccountView;

	private EditText etPasswordView;

	private Button btnLoginView;

	private TextView tvResetPassword;

	private TextView tvSignUp;

	private LinearLayout mWechatLoginLayout;

	private LinearLayout mLoginLorsatoLayout;

	/**
	 * mLoginAllLayout (provider choices) and mLoginLorsatoLayout (account/password form) are
	 * toggled as a pair, so exactly one of them is visible after every switch in this class.
	 */
	private LinearLayout mLoginAllLayout;

	private LinearLayout mQQLoginLayout;

	private LinearLayout mWeiboLoginLayout;

	private LinearLayout mLorsatoLoginLayout;

	private ImageView mBack;

	private WeChat weChat = null;

	private QQ qq = null;

	private WeiBo weibo = null;

	private LoginReceiver loginReceiver;

	/**
	 * Stays -1 until restored from the stored "loginSource" or set by a login path, and is
	 * compared against the CommonGlobal.LOGIN_SOURCE_* constants.
	 */
	private int loginType = -1;

	/**
	 * Created on first use by showProgressDialog and then reused, so every path shows and
	 * dismisses the same dialog.
	 */
	private ProgressSpinnerDialog mProgressDialog;

	private MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Also refreshed in onRestoreInstanceState and onResume, so the app-wide reference points
		// back at this screen after it returns to the foreground.
		LorsatoApp.currentActivity = this;
		Language.changeAppLanguage();
		setContentView(R.layout.login_activity);

		// saveUserInfo writes this value with Integer.toString(loginType), so it parses back to
		// the source of the last successful login.
		String loginSource = SettingsDao.getValueByName("loginSource");
		if (!Validator.isEmpty(loginSource)) {
			loginType = Integer.parseInt(loginSource);
		}

		// initView must run before checkThirdApp, which writes into the account field and toggles
		// the two panels.
		addReceiver();

		initView();
		setListener();
		checkThirdApp();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LorsatoApp.currentActivity = this;
	}

	/**
	 * On ACTION_DOWN it hides the keyboard when the touch falls outside the focused EditText and
	 * then dispatches normally; other actions go to the window first and fall back to
	 * onTouchEvent, matching the default Activity order.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					// isShouldHideInput returns true only for a non-null EditText, so v is
					// non-null whenever this line is reached.
					assert v != null;
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(ev);
		} else if (getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns true only when an EditText has focus and the touch lies outside its window bounds.
	 * Example: a field at left 40, top 300, size 600x100 spans x 40..640 and y 300..400; a touch
	 * at (50, 350) gives false, one at (50, 450) gives true. The comparisons are strict, so a
	 * touch exactly on an edge counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LorsatoApp.currentActivity = this;
	}

	/**
	 * When the last login used a phone or an account ID it skips the provider panel and opens the
	 * form, prefilled from the "phone" extra if that passes either validator; it then sets up the
	 * WeChat API.
	 */
	private void checkThirdApp() {

		if (loginType == CommonGlobal.LOGIN_SOURCE_ID || loginType == CommonGlobal.LOGIN_SOURCE_NORMAL) {
			String phoneNumber = getIntent().getStringExtra("phone");
			if (Validator.isPhoneValid(phoneNumber)) {
				etAccountView.setText(phoneNumber);
			} else if (Validator.isAccountIdValid(phoneNumber)) {
				etAccountView.setText(phoneNumber);
			}
			mLoginLorsatoLayout.setVisibility(View.VISIBLE);
			mLoginAllLayout.setVisibility(View.GONE);
		}
		// The null check creates and registers the WeChat API only once per activity instance.
		if (weChat == null) {
			weChat = new WeChat(this);
			weChat.createAuthWXAPI();
			weChat.registerApp();
		}
	}

	protected void initView() {
		etAccountView = (EditText) findViewById(R.id.et_account);
		etPasswordView = (EditText) findViewById(R.id.et_password);

		btnLoginView = (Button) findViewById(R.id.bt_login);
		tvResetPassword = (TextView) findViewById(R.id.tv_reset_password);
		tvSignUp = (TextView) findViewById(R.id.tv_sign_up);

		mBack = (ImageView) findViewById(R.id.iv_back);

		mLoginAllLayout = (LinearLayout) findViewById(R.id.ll_login_wx);
		mLoginLorsatoLayout = (LinearLayout) findViewById(R.id.ll_login_wb);

		mWechatLoginLayout = (LinearLayout) findViewById(R.id.login_wx_bt);
		mLorsatoLoginLayout = (LinearLayout) findViewById(R.id.login_wb_bt);
		mQQLoginLayout = (LinearLayout) findViewById(R.id.login_qq_bt);
		mWeiboLoginLayout = (LinearLayout) findViewById(R.id.login_weibo_bt);

		// Prefills the last stored account; checkThirdApp runs later and may replace it with the
		// "phone" extra.
		String account = LorsaToSettingsDao.getValueByName("account");
		if (!Validator.isEmpty(account)) {
			etAccountView.setText(account);
		}

		// The handler receives WeChat profile results from weChat.getUserWXInfo in
		// getAuthorUserInfo.
		myHandler = new MyHandler(this);
	}

	protected void setListener() {
		btnLoginView.setOnClickListener(this);
		tvSignUp.setOnClickListener(this);

		mWechatLoginLayout.setOnClickListener(this);
		mQQLoginLayout.setOnClickListener(this);
		mWeiboLoginLayout.setOnClickListener(this);
		tvResetPassword.setOnClickListener(this);
		etPasswordView.setOnEditorActionListener(this);

		mLorsatoLoginLayout.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Pressing Done on the password keyboard submits like the login button; returning true
		// consumes the action.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			loginCheck();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a held key counts. From the provider panel it sends the
		// user to the home screen without finishing this activity; from the form it returns to the
		// provider panel.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (mLoginAllLayout.isShown()) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				mLoginLorsatoLayout.setVisibility(View.GONE);
				mLoginAllLayout.setVisibility(View.VISIBLE);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.iv_back:
			mLoginLorsatoLayout.setVisibility(View.GONE);
			mLoginAllLayout.setVisibility(View.VISIBLE);
			break;

		// The layout stays disabled until onAuthorizedSuccessed, onAuthorizedFailed,
		// onAuthorizedCancel or the handler's failure branch re-enables it, which blocks repeat
		// taps during authorization.
		case R.id.login_wx_bt:
			if (weChat == null || !weChat.isWXAppInstalled()) {
				MyToastUtil.showToast(LoginActivity.this,
						R.string.please_install_wechat, Toast.LENGTH_SHORT);
			} else {
				mWechatLoginLayout.setClickable(false);
				showProgressDialog();
				weChat.sendAuthReq();
			}
			break;
			
		case R.id.login_wb_bt:
			mLoginLorsatoLayout.setVisibility(View.VISIBLE);
			mLoginAllLayout.setVisibility(View.GONE);
			break;

		case R.id.login_qq_bt:
			// A new QQ object is built on each tap; the layout is re-enabled by onComplete,
			// onError or onCancel below.
			qq = new QQ(this);
			if (!qq.isQQAppInstall(this)) {
				Toast.makeText(this, getString(R.string.please_install_qq),
						Toast.LENGTH_SHORT).show();
			} else {
				mQQLoginLayout.setClickable(false);
				qqLogin();
			}
			break;

		case R.id.login_weibo_bt:
			// registApp runs before the install check, and the new WeiBo object is what
			// onActivityResult later forwards results to.
			weibo = new WeiBo(this);
			weibo.registApp();
			if (!weibo.isWeiBoAppInstall()) {
				Toast.makeText(this, getString(R.string.please_install_weibo),
						Toast.LENGTH_SHORT).show();
			} else {
				mWeiboLoginLayout.setClickable(false);
				weiboLogin();
			}
			break;

		case R.id.bt_login:
			loginCheck();
			break;

		case R.id.tv_reset_password:
			Intent passwordIntent = new Intent(this,
					ResetPassWordStep1Activity.class);
			startActivity(passwordIntent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;

		case R.id.tv_sign_up:
			Intent intent = new Intent(this, RegisterOfPhoneActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;

		default:
			break;
		}
	}

	/**
	 * loginType is set before authorization so that wxRegisterException later treats failures as
	 * third-party ones. Each callback re-enables the Weibo layout; on success the progress dialog
	 * stays up while WeiBoUserRequestListener loads the profile.
	 */
	private void weiboLogin() {
		showProgressDialog();
		loginType = CommonGlobal.LOGIN_SOURCE_WEIBO;
		weibo.weiboLogin(new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {
				mWeiboLoginLayout.setClickable(true);
				Log.w("WeiboException", e.getMessage());
				stopProgressDialog();
			}

			@Override
			public void onComplete(Bundle values) {
				mWeiboLoginLayout.setClickable(true);
				weibo.getWeiBoUser(values, new WeiBoUserRequestListener());
			}

			@Override
			public void onCancel() {
				mWeiboLoginLayout.setClickable(true);
				stopProgressDialog();
				Toast.makeText(LoginActivity.this,
						getString(R.string.authorized_cancel),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Asks the account service to find or create the account for a Weibo uid. Both
	 * RESULT_TYPE_ACCOUNT_EXIST and RESULT_TYPE_REGIST_SUCCESS carry "account,password" in the
	 * message, which unwrapLoginAccountInfo turns into a normal doLogin. The nickname is
	 * URL-encoded in UTF-8 before it is added; the other fields are added as given.
	 */
	private void queryAccountInfoByWeiBoId(String _weiboId, int _sex,
			String _nickName, String _headimgurl, final int _version)
			throws UnsupportedEncodingException {
		// The login button is disabled for the whole lookup and is re-enabled by doLogin's
		// callbacks or wxRegisterException.
		setButtonUnclickable();

		RequestParams mParams = new RequestParams();
		mParams.put("action", CommonGlobal.ACTION_GET_AND_ADD_WEIBO_ID);
		mParams.put("weibo_uid", _weiboId);
		mParams.put("sex", _sex);
		mParams.put("nick_name", URLEncoder.encode(_nickName, "UTF-8"));
		mParams.put("headimgurl", _headimgurl);
		mParams.put("version", _version);

		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		mHttpClient.post(Common.getAccountUrl(), mParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int _mStatusCode, Header[] _mHeaders,
							byte[] _mResponseBody) {
						if (_mStatusCode == HttpStatus.SC_OK) {
							try {
								ResultModel reuslt = new ResultModel(new String(
										_mResponseBody, "UTF8"));
								if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_ACCOUNT_EXIST) {
									unwrapLoginAccountInfo(reuslt.getMessage());
								} else if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_REGIST_SUCCESS) {
									unwrapLoginAccountInfo(reuslt.getMessage());
								} else if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_REGIST_FAILE) {
									stopProgressDialog();
									MyToastUtil.showToast(LoginActivity.this,
											getString(R.string.regist_fail),
											Toast.LENGTH_SHORT);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// The non-200 branch and onFailure share wxRegisterException, which
							// resets the dialog and button only when loginType is a third-party
							// source.
							wxRegisterException();
							MyToastUtil.showToast(LoginActivity.this,
									R.string.server_error, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(int _mStatusCode, Header[] _mHeaders,
							byte[] _mResponseBody, Throwable _mThrowable) {
						wxRegisterException();
						MyToastUtil.showToast(LoginActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Passes this activity as the listener, so the QQ result arrives in onComplete, onError or
	 * onCancel of this class.
	 */
	public void qqLogin() {
		showProgressDialog();
		loginType = CommonGlobal.LOGIN_SOURCE_QQ;
		qq.qqLogin(this);
	}

	/**
	 * The button is disabled first and re-enabled on each validation failure. The phone check runs
	 * before the account-ID check, so a string passing both is sent as a phone login: phone gives
	 * phone action with version 1, account ID gives account action with version 2, anything else
	 * gives account action with version 1. Both fields are trimmed, so leading or trailing spaces
	 * in the password are dropped.
	 */
	private void loginCheck() {
		setButtonUnclickable();
		String account = etAccountView.getText().toString().trim();
		String password = etPasswordView.getText().toString().trim();
		if (Validator.isEmpty(account)) {
			setButtonClickable();
			MyToastUtil.showToast(LoginActivity.this,
					getString(R.string.regist_account_empty), Toast.LENGTH_SHORT);
			return;
		} else if (Validator.isEmpty(password)) {
			setButtonClickable();
			MyToastUtil.showToast(LoginActivity.this,
					getString(R.string.regist_pass_empty), Toast.LENGTH_SHORT);
			return;
		}

		if (Validator.isPhoneValid(account)) {
			loginType = CommonGlobal.LOGIN_SOURCE_NORMAL;
			doLogin(account, password, CommonGlobal.ACTION_LOGIN_BY_PHONE, 1);
		} else if (Validator.isAccountIdValid(account)) {
			loginType = CommonGlobal.LOGIN_SOURCE_ID;
			doLogin(account, password, CommonGlobal.ACTION_LOGIN_BY_ACCOUNT, 2);
		} else {
			loginType = CommonGlobal.LOGIN_SOURCE_NORMAL;
			doLogin(account, password, CommonGlobal.ACTION_LOGIN_BY_ACCOUNT, 1);
		}
	}

	/**
	 * Encrypts the password with PDUCipher before posting it. Both callbacks stop the dialog and
	 * re-enable the login button and the WeChat layout, so every outcome leaves the screen usable
	 * again.
	 */
	private void doLogin(final String _account, final String _password,
			int _action, final int _version) {

		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();

		mParams.put("action", _action);
		mParams.put("account", _account);
		mParams.put("password", new PDUCipher().encrypt(_password));
		mParams.put("version", _version);

		mHttpClient.post(Common.getAccountUrl(), mParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int _mStatusCode, Header[] _mHeaders,
							byte[] _mResponseBody) {
						stopProgressDialog();
						if (_mStatusCode == HttpStatus.SC_OK) {
							try {
								ResultModel reuslt = new ResultModel(new String(
										_mResponseBody, "UTF8"));
								if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_SUCCESS) {
									// The message is parsed as the numeric account id; a
									// non-numeric message throws, is caught below, and the user
									// stays on this screen.
									saveUserInfo(_account, _password, Long.parseLong(reuslt.getMessage()));
								} else if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_PWD_WRONG) {
									// The ID wording is used only for account-ID logins; phone,
									// other account and third-party logins all get the phone
									// wording.
									if (loginType == CommonGlobal.LOGIN_SOURCE_ID) {
										Toast.makeText(
												LoginActivity.this,
												getString(R.string.login_fail_id_pwd_wrong),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												LoginActivity.this,
												getString(R.string.login_fail_phone_pwd_wrong),
												Toast.LENGTH_SHORT).show();
									}
								} else if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_ACCOUNT_NULL) {
									MyToastUtil.showToast(LoginActivity.this,
											getString(R.string.account_is_null),
											Toast.LENGTH_SHORT);
								} else if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_ACCOUNT_ISBLOCKED) {
									MyToastUtil.showToast(LoginActivity.this,
											getString(R.string.login_fail_account_block),
											Toast.LENGTH_SHORT);
								} else {
									MyToastUtil.showToast(LoginActivity.this,
											getString(R.string.login_fail),
											Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							MyToastUtil.showToast(LoginActivity.this,
									R.string.server_error, Toast.LENGTH_SHORT);
						}
						// Runs after every branch above, including an exception caught inside the
						// try.
						setButtonClickable();
						mWechatLoginLayout.setClickable(true);
					}

					@Override
					public void onFailure(int _mStatusCode, Header[] _mHeaders,
							byte[] _mResponseBody, Throwable _mThrowable) {
						stopProgressDialog();
						MyToastUtil.showToast(LoginActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT);
						setButtonClickable();
						mWechatLoginLayout.setClickable(true);
					}
				});
	}

	/**
	 * The order matters: login info is saved to the database, the root object is initialized with
	 * the id and password, loginSource is persisted for the next onCreate and copied onto the
	 * in-memory user, and only then is MainActivity started and this screen finished by
	 * onBackPressed with a fade.
	 */
	private void saveUserInfo(String _account, String _password, long _accountId)
			throws JSONException {
		if (loginType == CommonGlobal.LOGIN_SOURCE_WECHAT) {
			stopProgressDialog();
		}
		LorsatoApp.saveLoginInfo2DB(_account, _accountId, _password);
		LorsatoApp.getInstance(LoginActivity.this).getRoot().init(_accountId, _password);
		SettingsDao.updateValue("loginSource", Integer.toString(loginType));
		// 更新loginSource
		LorsatoApp.getInstance(LoginActivity.this).getRoot().getMe().loginSource = loginType;
		Intent intentMain = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intentMain);
		onBackPressed();
	}

	/**
	 * Same lookup as the Weibo variant but keyed by the WeChat unionid under "wechatId"; here a
	 * registration failure goes through wxRegisterException, so the login button is re-enabled as
	 * well.
	 */
	private void queryAccountInfoByWechatId(String _unionid, int _sex,
			String _nickName, String _headimgurl, final int _version)
			throws UnsupportedEncodingException {
		setButtonUnclickable();

		RequestParams mParams = new RequestParams();
		mParams.put("action", CommonGlobal.ACTION_GET_AND_ADD_WECHAT_ID);
		mParams.put("wechatId", _unionid);
		mParams.put("sex", _sex);
		mParams.put("nick_name", URLEncoder.encode(_nickName, "UTF-8"));
		mParams.put("headimgurl", _headimgurl);
		mParams.put("version", _version);

		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		mHttpClient.post(Common.getAccountUrl(), mParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int _mStatusCode, Header[] _mHeaders,
							byte[] _mResponseBody) {
						if (_mStatusCode == HttpStatus.SC_OK) {
							try {
								ResultModel reuslt = new ResultModel(new String(
										_mResponseBody, "UTF8"));
								if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_ACCOUNT_EXIST) {
									unwrapLoginAccountInfo(reuslt.getMessage());
								} else if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_REGIST_SUCCESS) {
									unwrapLoginAccountInfo(reuslt.getMessage());
								} else if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_REGIST_FAILE) {
									wxRegisterException();
									MyToastUtil.showToast(LoginActivity.this,
											getString(R.string.regist_fail),
											Toast.LENGTH_SHORT);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							wxRegisterException();
							MyToastUtil.showToast(LoginActivity.this,
									R.string.server_error, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(int _mStatusCode, Header[] _mHeaders,
							byte[] _mResponseBody, Throwable _mThrowable) {
						wxRegisterException();
						MyToastUtil.showToast(LoginActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT);
					}
				});
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this,
					getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * For password logins (NORMAL, ID or the initial -1) it does nothing, because doLogin's own
	 * callbacks already reset the UI.
	 */
	private void wxRegisterException() {
		if (loginType == CommonGlobal.LOGIN_SOURCE_WECHAT || loginType == CommonGlobal.LOGIN_SOURCE_QQ || loginType == CommonGlobal.LOGIN_SOURCE_WEIBO) {
			stopProgressDialog();
			setButtonClickable();
		}
	}

	/**
	 * Splits the server message on commas; index 0 is the account and index 1 the password.
	 * Example: "12345,abc" logs in as "12345" with version 2 if it passes account-ID validation,
	 * else version 1. A message with no comma throws, and the surrounding try in the calling HTTP
	 * handler catches it. loginType is left unchanged, so the third-party source is what
	 * saveUserInfo stores.
	 */
	public void unwrapLoginAccountInfo(String _AccountMessage) {
		String messageArray[] = _AccountMessage.split(",");
		String wxAccount = messageArray[0];
		String wxPassword = messageArray[1];
		if (Validator.isAccountIdValid(wxAccount)) {
			doLogin(wxAccount, wxPassword, CommonGlobal.ACTION_LOGIN_BY_ACCOUNT, 2);
		} else {
			doLogin(wxAccount, wxPassword, CommonGlobal.ACTION_LOGIN_BY_ACCOUNT, 1);
		}
	}

	/**
	 * Disabled state: gray text on the unclickable background with the in-progress label;
	 * setButtonClickable restores the orange selector and white action label.
	 */
	private void setButtonUnclickable() {
		btnLoginView.setClickable(false);
		btnLoginView
				.setBackgroundResource(R.drawable.btn_style_circle_login_unclickable);
		btnLoginView.setText(getString(R.string.in_the_login));
		btnLoginView.setTextColor(getResources().getColor(R.color.gray));
	}

	private void setButtonClickable() {
		btnLoginView.setClickable(true);
		btnLoginView
				.setBackgroundResource(R.drawable.btn_style_circle_orange_selector);
		btnLoginView.setText(getString(R.string.action_login));
		btnLoginView.setTextColor(Color.WHITE);
	}

	@Override
	public void onAuthorizedSuccessed(String wxCode, String wxState) {
		mWechatLoginLayout.setClickable(true);
		getAuthorUserInfo(wxCode, wxState);
		stopProgressDialog();
	}

	@Override
	public void onAuthorizedFailed() {
		stopProgressDialog();
		mWechatLoginLayout.setClickable(true);
	}

	/**
	 * The delayed runnable is posted on a Handler bound to the calling thread's looper. The
	 * profile is requested only when the callback's state equals the state of the sent request;
	 * the result arrives in MyHandler as MSG_TYPE_WX_USER_INFO or
	 * MSG_TYPE_LOAD_WX_USER_INFO_FAILED.
	 */
	private void getAuthorUserInfo(String wxCode, String wxState) {
		loginType = CommonGlobal.LOGIN_SOURCE_WECHAT;
		// 延迟200毫秒显示进度框
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showProgressDialog();
			}
		}, 200);
		String state = weChat.getReqState();
		// 回调的state与请求的一致时才继续
		if (state.equals(wxState)) {
			weChat.setWXCode(wxCode);
			weChat.getUserWXInfo(myHandler);
		}
	}

	/**
	 * 注册广播接收
	 */
	private void addReceiver() {
		// Registers for "close_login_activity" without exporting: on Android 13 and later through
		// RECEIVER_NOT_EXPORTED, on older releases by requiring
		// CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION from senders. onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter();
		loginReceiver = new LoginReceiver();
		filter.addAction("close_login_activity");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * Lets other screens close this one by sending the "close_login_activity" broadcast.
	 */
	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("close_login_activity".equals(action)) {
				LoginActivity.this.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the single registration in addReceiver during onCreate.
		unregisterReceiver(loginReceiver);
		stopProgressDialog();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onCancel() {
		mQQLoginLayout.setClickable(true);
		stopProgressDialog();
		Toast.makeText(LoginActivity.this, getString(R.string.authorized_cancel), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onComplete(Object response) {
		mQQLoginLayout.setClickable(true);
		JSONObject jsonResponse = (JSONObject) response;
		if (null == jsonResponse || jsonResponse.length() != 0) {
			try {
				if (qq != null && qq.setQQTokenAndOpenId(jsonResponse)) {
					getQQUserInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gender "女" maps to SEX_FEMALE and every other value to SEX_MALE; the avatar comes from
	 * "figureurl_qq_2". A missing JSON key throws, and the catch dismisses the dialog.
	 */
	private void getQQUserInfo() {
		IUiListener listener = new IUiListener() {

			@Override
			public void onError(UiError e) {
				stopProgressDialog();
			}

			@Override
			public void onComplete(Object response) {
				try {
					JSONObject json = (JSONObject) response;
					int sex = CommonGlobal.SEX_MALE;
					String sexStr = json.getString("gender");
					if ("女".equals(sexStr)) {
						sex = CommonGlobal.SEX_FEMALE;
					}
					String nickname = json.getString("nickname");
					String imageUrl = json.getString("figureurl_qq_2");
					// 从腾讯返回的json中获取相关信息 请求webuy后台
					queryAccountInfoByQQId(qq.getQqOpenID(), sex, nickname, imageUrl, 2);
				} catch (Exception e) {
					e.printStackTrace();
					stopProgressDialog();
				}
			}

			@Override
			public void onCancel() {
			}
		};
		qq.getUserInfo(listener);
	}

	/**
	 * getQQUserInfo passes qq.getQqOpenID() here, and it is sent under "qq_token". The reply codes
	 * are handled the same way as in the Weibo lookup.
	 */
	private void queryAccountInfoByQQId(String _accessToken, int _sex,
			String _nickName, String _headimgurl, final int _version)
			throws UnsupportedEncodingException {
		setButtonUnclickable();

		RequestParams mParams = new RequestParams();
		mParams.put("action", CommonGlobal.ACTION_GET_AND_ADD_QQ_ID);
		mParams.put("qq_token", _accessToken);
		mParams.put("sex", _sex);
		mParams.put("nick_name", URLEncoder.encode(_nickName, "UTF-8"));
		mParams.put("headimgurl", _headimgurl);
		mParams.put("version", _version);

		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		mHttpClient.post(Common.getAccountUrl(), mParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int _mStatusCode, Header[] _mHeaders,
							byte[] _mResponseBody) {
						if (_mStatusCode == HttpStatus.SC_OK) {
							try {
								ResultModel reuslt = new ResultModel(new String(
										_mResponseBody, "UTF8"));
								if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_ACCOUNT_EXIST) {
									unwrapLoginAccountInfo(reuslt.getMessage());
								} else if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_REGIST_SUCCESS) {
									unwrapLoginAccountInfo(reuslt.getMessage());
								} else if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_REGIST_FAILE) {
									stopProgressDialog();
									MyToastUtil.showToast(LoginActivity.this,
											getString(R.string.regist_fail),
											Toast.LENGTH_SHORT);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							wxRegisterException();
							MyToastUtil.showToast(LoginActivity.this,
									R.string.server_error, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(int _mStatusCode, Header[] _mHeaders,
							byte[] _mResponseBody, Throwable _mThrowable) {
						wxRegisterException();
						MyToastUtil.showToast(LoginActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT);
					}
				});
	}

	@Override
	public void onError(UiError error) {
		mQQLoginLayout.setClickable(true);
		stopProgressDialog();
		Toast.makeText(this, error.errorMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only these two request codes are forwarded to the Tencent SDK with this activity as
		// listener; every result is also handed to Weibo once a WeiBo object exists.
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}
		if(weibo != null) {
			weibo.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAuthorizedCancel() {
		mWechatLoginLayout.setClickable(true);
		stopProgressDialog();
		Toast.makeText(this, getString(R.string.authorized_cancel),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Parses the Weibo user JSON, maps gender "f" to SEX_FEMALE and anything else to SEX_MALE, and
	 * posts the uid, name and large avatar with version 2.
	 */
	class WeiBoUserRequestListener implements RequestListener {

		@Override
		public void onComplete(String value) {
			try {
				User user = User.parse(value);
				int sex = CommonGlobal.SEX_MALE;
				if ("f".equals(user.gender)) {
					sex = CommonGlobal.SEX_FEMALE;
				}
				queryAccountInfoByWeiBoId(weibo.getWeiboUid(), sex, user.name,
						user.avatar_large, 2);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.w("WeiboException", e.getMessage());
			stopProgressDialog();
		}

	}

	/**
	 * Static, with a weak reference to the activity, so queued messages do not keep a closed
	 * activity in memory. The success message carries a LoginWeChatUserInfoModel in obj; the
	 * failure message re-enables the WeChat layout and the login button and dismisses the dialog.
	 */
	static class MyHandler extends Handler {

		WeakReference<LoginActivity> mActivity;

		MyHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity theActivity = mActivity.get();
			if (msg.what == CommonGlobal.MSG_TYPE_WX_USER_INFO) {
				LoginWeChatUserInfoModel weChatUserInfoModel = (LoginWeChatUserInfoModel) msg.obj;
				try {
					theActivity.queryAccountInfoByWechatId(weChatUserInfoModel.getUnionid(),
							weChatUserInfoModel.getSex(),
							weChatUserInfoModel.getNickName(),
							weChatUserInfoModel.getHeadimgurl(), 2);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (msg.what == CommonGlobal.MSG_TYPE_LOAD_WX_USER_INFO_FAILED) {
				theActivity.mWechatLoginLayout.setClickable(true);
				theActivity.stopProgressDialog();
				theActivity.setButtonClickable();
				MyToastUtil.showToast(theActivity, R.string.network_error,
						Toast.LENGTH_SHORT);
			}
		}
	}
}
