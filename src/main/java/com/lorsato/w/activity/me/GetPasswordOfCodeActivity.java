/*
 * Lets the user enter the verification code sent by text message for a phone number, check it on
 * the device, and then ask the server for the password. The encrypted value that the code is
 * checked against comes from the launching intent, and each successful resend replaces it. A Timer
 * posts countdown ticks to MyHandler, which updates the resend button on the UI thread. A
 * TextWatcher on the code field switches the complete button on and off. A successful retrieval
 * passes phone and password to GetPasswordSuccessActivity and closes this screen.
 */
package com.lorsato.w.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ResultModel;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class GetPasswordOfCodeActivity extends BaseActivity implements View.OnClickListener,
		TextView.OnEditorActionListener, TextWatcher {

    /**
     * Encrypted value from the server. comparableVertifyCode decrypts it using the typed code as
     * the key, and a successful resend overwrites it with the new response message.
     */
    private String serverVerifyCode;
	private ImageView ivBackView;
	private EditText etInputPhone;// 输入的电话
	private EditText etInputCode;// 输入的验证码
	private Button btnComplete;// 下一步
	private Button btnSendAgain;// 再次发送
	private MyHandler myHandler;
	/**
	 * Countdown value shown on the resend button. It is reset to AccountGlobal.RESEND_NEED_TIME on
	 * each successful resend and lowered by one on every timer tick.
	 */
	private int resendNeedTime = AccountGlobal.RESEND_NEED_TIME;
	/**
	 * A new Timer is created for each successful resend because a cancelled java.util.Timer cannot
	 * schedule tasks again. MyHandler cancels it when the count reaches zero.
	 */
	private Timer mTimer;
	/**
	 * Compared with AccountGlobal.IS_FROM_CHANGE_PWD_ACTIVITIY and forwarded to the success
	 * screen. It is 0 when the launching intent has no such extra.
	 */
	private int isFromChangePwdActivitiy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_get_password_enter_code_activity);
		initView();
		setListener();
		// The complete button starts disabled, and onTextChanged enables it once the code field
		// holds text.
		setNextButtonUnclickable();
	}
	
	@Override
	protected void initView() {
		isFromChangePwdActivitiy = getIntent().getIntExtra("change_password_activity_get_password",0);
		String phoneNumber = getIntent().getStringExtra("phone");
		serverVerifyCode = getIntent().getStringExtra("vertify_code");
		
		ivBackView = (ImageView) findViewById(R.id.iv_get_password_phone_code_back);
		TextView tvTitleView = (TextView) findViewById(R.id.tv_get_password_code_title);
		etInputPhone = (EditText) findViewById(R.id.et_enter_phone_number);
		etInputCode = (EditText) findViewById(R.id.et_enter_message_code);
		btnComplete = (Button) findViewById(R.id.btn_get_password_code_complete);
		btnSendAgain = (Button) findViewById(R.id.btn_get_password_send_vertify_code_again);
		
		tvTitleView.setText(getString(R.string.action_get_password));
		
		// The phone field is prefilled only when the screen is opened from the change-password
		// flow; otherwise the user types the number.
		if(isFromChangePwdActivitiy == AccountGlobal.IS_FROM_CHANGE_PWD_ACTIVITIY){
			etInputPhone.setText(phoneNumber);
		}
		
		// Created on the main thread, so messages sent from the Timer's background thread are
		// handled on the UI thread, where views may be changed.
		myHandler = new MyHandler(this);
	}

	@Override
	protected void setListener() {
		ivBackView.setOnClickListener(this);
		btnSendAgain.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		etInputPhone.setOnEditorActionListener(this);
		etInputCode.setOnEditorActionListener(this);
		etInputCode.addTextChangedListener(this); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_password_send_vertify_code_again://重新发送验证码
				// The number is validated before any resend request, so an empty or invalid number
				// never reaches the server.
				checkPhoneNumber();
			break;

		case R.id.iv_get_password_phone_code_back://返回
			onBackPressed();
			break;
		
		case R.id.btn_get_password_code_complete:// 提交验证码
			comparableVertifyCode();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Static and holding only a WeakReference, so queued countdown messages keep no strong
	 * reference to the activity.
	 */
	static  class MyHandler extends Handler {
	    WeakReference<GetPasswordOfCodeActivity> mActivity;

	    MyHandler(GetPasswordOfCodeActivity activity) {
	    	mActivity = new WeakReference<GetPasswordOfCodeActivity>(activity);
	    }
	    @Override
	    public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GetPasswordOfCodeActivity theActivity = mActivity.get();
			// A positive value shows the remaining count in front of the label. Zero stops the
			// timer, restores the plain label and re-enables the button. For example, starting
			// from 3, the ticks post 3, 2, 1 and 0, and the button reads "(3)…", "(2)…", "(1)…"
			// and then the plain label.
			if (msg.what > 0) {
				theActivity.btnSendAgain.setText("(" + msg.what + ")"+ theActivity.getString(R.string.phone_get_password_send_verification_code));	
			} else {
				theActivity.mTimer.cancel();
				theActivity.btnSendAgain.setText(theActivity.getString(R.string.phone_get_password_send_verification_code));
				theActivity.setButtonClickable();
			}
		}
	}
	
	/**
	 * 验证码倒数
	 */
	private void resendCountDown() {
		// The task runs on the Timer's own thread, first after DELAY_TIME and then every
		// PERIOD_TIME. It posts messages instead of touching views directly.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				// Post-decrement: the message carries the current count, and the field then drops
				// by one for the next tick.
				msg.what = resendNeedTime--;
				myHandler.sendMessage(msg);
			}
		}, AccountGlobal.DELAY_TIME, AccountGlobal.PERIOD_TIME);
	}
	
	/**
	 * 电话号码检测
	 */
	private void checkPhoneNumber(){
		String _phoneNumber = etInputPhone.getText().toString().trim();
		if (Validator.isEmpty(_phoneNumber)) {
			MyToastUtil.showToast(this, R.string.enter_phone_number, Toast.LENGTH_SHORT);
		} else if (!Validator.isPhoneValid(_phoneNumber)) {
			MyToastUtil.showToast(this, R.string.enter_valid_phone_number, Toast.LENGTH_SHORT);
		} else {
			resendGetPwdVerifyCode(_phoneNumber); //再次发送
		}
	}
	
	private void comparableVertifyCode(){
		// The phone is read as typed and is not validated again on this path.
		String phone = etInputPhone.getText().toString().trim();
		String userEnterCode = etInputCode.getText().toString().trim();
		if (Validator.isEmpty(userEnterCode)) {
			MyToastUtil.showToast(this, R.string.phone_verification_code_is_empty, Toast.LENGTH_SHORT);
		}else {
			//校验密钥
			AESCipher cipher = new AESCipher();
			// The typed code is the decryption key for serverVerifyCode. A non-empty result counts
			// as a matching code, and that decrypted text is what the server receives as "key".
			String key = cipher.decryptString(serverVerifyCode, userEnterCode);
			if (!Validator.isEmpty(key)) {
				getPwdByVerifyCode(key,phone);//确认
			} else {
                // An empty decryption result is reported as a wrong code, and no request is made.
                MyToastUtil.showToast(this, R.string.phone_verification_code_is_wrong, Toast.LENGTH_SHORT);
            }
		}
	}
	
	/**
	 * 再次发送验证码
	 * @param _phone
	 */
	private void resendGetPwdVerifyCode(String _phone){
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.put("action", CommonGlobal.ACTION_SEND_GET_PWD_VERIFY_CODE);
		mParams.put("phone", _phone);
		mHttpClient.post(Common.getAccountUrl(), mParams,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int _mStatusCode, Header[] _mHeaders,byte[] _mResponseBody) {
				// The phone field is made focusable again in both the success and the failure
				// callback.
				etInputPhone.setFocusable(true);
				etInputPhone.setFocusableInTouchMode(true);
				
				if (_mStatusCode == HttpStatus.SC_OK) {
					ResultModel reuslt;
					try {
						// The body is decoded as UTF-8, and ResultModel supplies the result code
						// and message used below.
						reuslt = new ResultModel(new String(_mResponseBody, "UTF8"));
						switch (reuslt.getCode()) {

						case CommonGlobal.RESULT_TYPE_SUCCESS:// 发送成功
							MyToastUtil.showToast(GetPasswordOfCodeActivity.this, getString(R.string.verification_code_has_been_sent), Toast.LENGTH_SHORT);
							// A new Timer and a full count before scheduling mean every successful
							// resend restarts the countdown from the beginning.
							mTimer = new Timer();
							resendNeedTime = AccountGlobal.RESEND_NEED_TIME;
							resendCountDown();
							// The resend button stays disabled until MyHandler receives the zero
							// tick.
							setButtonUnclickable();
							// The success message becomes the new encrypted value, so later checks
							// use the most recently sent code.
							serverVerifyCode = reuslt.getMessage();
							break;

						case CommonGlobal.RESULT_TYPE_ACCOUNT_NULL:// 账号不存在
							MyToastUtil.showToast(GetPasswordOfCodeActivity.this, getString(R.string.check_fail_account_empty), Toast.LENGTH_SHORT);
							break;

						default:
							MyToastUtil.showToast(GetPasswordOfCodeActivity.this, R.string.send_verification_code_failed, Toast.LENGTH_SHORT);
							break;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					MyToastUtil.showToast(GetPasswordOfCodeActivity.this, R.string.server_error, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(int _mStatusCode, Header[] _mHeaders,byte[] _mResponseBody, Throwable _mThrowable) {
				MyToastUtil.showToast(GetPasswordOfCodeActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
				// After a network failure the resend button is enabled so the user can try again.
				setButtonClickable();
				etInputPhone.setFocusable(true);
				etInputPhone.setFocusableInTouchMode(true);
			}
		});
	}
	
	
	/**
	 * 用验证码密钥取回密码
	 * @param _key
	 * @param _phone
	 */
	private void getPwdByVerifyCode(String _key,final String _phone) {
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.put("action", CommonGlobal.ACTION_GET_PWD_BY_VERIFY_CODE);
		mParams.put("phone", _phone);
		mParams.put("key", _key);
		
		mHttpClient.post(Common.getAccountUrl(), mParams,new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int _mStatusCode,Header[] _mHeaders, byte[] _mResponseBody) {
								if (_mStatusCode == HttpStatus.SC_OK) {
									ResultModel reuslt;
									try {
										reuslt = new ResultModel(new String(_mResponseBody,"UTF8"));
										// Only a success code moves on, and its message is taken
										// as the retrieved password.
										if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_SUCCESS) {
											String password = reuslt.getMessage();
											Intent passwordIntent = new Intent(GetPasswordOfCodeActivity.this, GetPasswordSuccessActivity.class);
											passwordIntent.putExtra("phone", _phone);
											passwordIntent.putExtra("password",password);
											
											// The flag is forwarded so the success screen offers
											// confirm-and-close instead of logging in.
											if(isFromChangePwdActivitiy == AccountGlobal.IS_FROM_CHANGE_PWD_ACTIVITIY){
												passwordIntent.putExtra("change_password_activity_get_password", AccountGlobal.IS_FROM_CHANGE_PWD_ACTIVITIY);
											}
											
											startActivity(passwordIntent);
											// Finishing here means going back from the success
											// screen skips this step.
											finish();
										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								} else {
									MyToastUtil.showToast(GetPasswordOfCodeActivity.this, R.string.server_error, Toast.LENGTH_SHORT);
								}
							}

							@Override
							public void onFailure(int _mStatusCode,Header[] _mHeaders, byte[] _mResponseBody, Throwable _mThrowable) {
								MyToastUtil.showToast(GetPasswordOfCodeActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
								setButtonClickable();
							}
						});
	}
	
	/**
	 * 设置重发按钮不可用
	 */
	private void setButtonUnclickable(){
		btnSendAgain.setClickable(false);
		btnSendAgain.setBackgroundResource(R.drawable.btn_style_square_unclickable);
		btnSendAgain.setTextColor(getResources().getColor(R.color.gray));
	}
	/**
	 * 设置重发按钮可用
	 */
	private void setButtonClickable(){
		btnSendAgain.setClickable(true);
		btnSendAgain.setBackgroundResource(R.drawable.btn_style_circle_green_nopress);
		btnSendAgain.setTextColor(getResources().getColor(R.color.white));
	}
	/**
	 * 设置确认按钮不可用
	 */
	private void setNextButtonUnclickable(){
		btnComplete.setClickable(false);
		btnComplete.setBackgroundResource(R.drawable.btn_style_circle_login_unclickable);
		btnComplete.setTextColor(getResources().getColor(R.color.gray_word));
	}
	
	/**
	 * 设置确认按钮可用
	 */
	private void setNextButtonClickable(){
		btnComplete.setClickable(true);
		btnComplete.setBackgroundResource(R.drawable.btn_style_circle_orange_nopress);
		btnComplete.setTextColor(getResources().getColor(R.color.white));
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {//验证码不为空
			// Any text of one character or more enables the complete button, and clearing the
			// field disables it again.
			setNextButtonClickable();
		} else {
			setNextButtonUnclickable();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter key events are consumed by returning true, so Enter in either field does nothing.
		// Other editor actions return false and keep their default handling.
		if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the slide-right animation applies to this screen's exit.
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	}

}
