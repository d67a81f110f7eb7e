/*
 * First step of a password reset: the user enters a phone number, may ask the account server for a
 * verification code, types the code, and it is checked on the device before moving to the second
 * step. The Intent can preload the phone number and an encrypted code into serverVerifyCode, and a
 * successful resend replaces that code with the server's reply. A resend starts a Timer whose task
 * posts the falling count to MyHandler on the main thread. The handler relabels the resend button
 * until the count reaches zero, then cancels the timer and re-enables the button. The Next button
 * is enabled only while the code field is non-empty.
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

public class ResetPassWordStep1Activity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {
	private ImageView ivBackView;
	private EditText etInputPhone;
	private EditText etInputCode;
	private Button btnNextStep;
	private Button btnSendAgain;
	private String serverVerifyCode; // 此变量用来记录服务器返回的，正确的手机验证码
	private Timer mTimer;
	private MyHandler myHandler;
	/**
	 * Countdown value shown on the resend button; the timer task decrements it, and it is reset to
	 * AccountGlobal.RESEND_NEED_TIME before each new countdown.
	 */
	private int resendNeedTime = AccountGlobal.RESEND_NEED_TIME;
	/**
	 * Origin flag from the Intent that switches the title and may lock the phone field; it is
	 * passed on unchanged to step two.
	 */
	private int isFromChangePwdActivitiy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass_word_step1_layout);
        initView();
        setListener();
        // Next starts disabled because the code field is empty and no text change has fired yet.
        setNextButtonUnclickable();
    }
    
	@Override
	protected void initView() {
		// A missing extra yields 0, which takes the ordinary reset path unless it equals the flag
		// constant.
		isFromChangePwdActivitiy = getIntent().getIntExtra("change_password_activity_get_password", 0);
		String phoneNumber = getIntent().getStringExtra("phone");
		serverVerifyCode = getIntent().getStringExtra("vertify_code");
		ivBackView = (ImageView) findViewById(R.id.iv_reset_password_phone_code_back);
		etInputPhone = (EditText) findViewById(R.id.et_enter_phone_number);
		etInputCode = (EditText) findViewById(R.id.et_enter_message_code);
		btnNextStep = (Button) findViewById(R.id.btn_next_step);
		btnSendAgain = (Button) findViewById(R.id.btn_get_password_send_vertify_code_again);
		if(isFromChangePwdActivitiy == AccountGlobal.IS_FROM_CHANGE_PWD_ACTIVITIY){
			TextView tvTitle = (TextView) findViewById(R.id.tv_title);
			tvTitle.setText(getResources().getString(R.string.set_login_password));
			// The phone field is locked only when a number was actually supplied, so an empty
			// extra leaves it editable.
			if(!Validator.isEmpty(phoneNumber)){
				etInputPhone.setText(phoneNumber);
				etInputPhone.setEnabled(false);
			}
		}
		myHandler = new MyHandler(this);
	}

	@Override
	protected void setListener() {
		ivBackView.setOnClickListener(this);
		btnSendAgain.setOnClickListener(this);
		btnNextStep.setOnClickListener(this);
		etInputPhone.setOnEditorActionListener(this);
		etInputCode.setOnEditorActionListener(this);
		etInputCode.addTextChangedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_reset_password_phone_code_back:
			onBackPressed();
			break;
		case R.id.btn_get_password_send_vertify_code_again:
			checkPhoneNumber();
			break;
		case R.id.btn_next_step:
			comparableVertifyCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Needs mTimer to be a freshly created Timer. The task runs on the Timer thread, so it only
	 * passes the count through a Message instead of touching views. Each run sends the current
	 * value and then decrements it: with a start of 60 the messages carry 60, 59 … 1, and the one
	 * carrying 0 ends the countdown.
	 */
	private void resendCountDown() {
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = resendNeedTime--;
				myHandler.sendMessage(msg);
			}
		}, AccountGlobal.DELAY_TIME, AccountGlobal.PERIOD_TIME);
	}

	/**
	 * Empty and malformed numbers each get their own toast and send no request; only a valid
	 * trimmed number reaches resendGetPwdVerifyCode.
	 */
	private void checkPhoneNumber() {
		final String _phoneNumber = etInputPhone.getText().toString().trim();
		if (Validator.isEmpty(_phoneNumber)) {
			MyToastUtil.showToast(this, R.string.enter_phone_number, Toast.LENGTH_SHORT);
			return;
		} else if (!Validator.isPhoneValid(_phoneNumber)) {
			MyToastUtil.showToast(this, R.string.enter_valid_phone_number, Toast.LENGTH_SHORT);
			return;
		} else {
			resendGetPwdVerifyCode(_phoneNumber);
		}
	}
	
	// 用户输入验证码点击下一步时，比对验证码是否一致
	private void comparableVertifyCode() {
		final String phone = etInputPhone.getText().toString().trim();
		final String userEnterCode = etInputCode.getText().toString().trim();
		
		if(Validator.isEmpty(userEnterCode)){
			MyToastUtil.showToast(this, R.string.phone_verification_code_is_empty, Toast.LENGTH_SHORT);
			return;
		}
		// The typed code serves as the decryption key for the stored encrypted code, and a
		// non-empty result counts as a match.
		AESCipher cipher = new AESCipher();
		//解密正确的手机验证码
		final String key = cipher.decryptString(serverVerifyCode, userEnterCode);
		// On a match, the phone, the typed code and the origin flag go to step two, which sends
		// them with the new password. This activity finishes so Back does not return to it.
		if(!Validator.isEmpty(key)){
			Intent intent = new Intent(ResetPassWordStep1Activity.this, ResetPassWordStep2Activity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("verifyCode", userEnterCode);
			intent.putExtra("change_password_activity_get_password", isFromChangePwdActivitiy);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}else{
			MyToastUtil.showToast(this, R.string.phone_verification_code_is_wrong, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Posts a send-code request to the account endpoint. AsyncHttpClient delivers the callbacks on
	 * the thread that created the handler, here the main thread, so they update views directly.
	 */
	private void resendGetPwdVerifyCode(final String _phone) {
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.put("action", CommonGlobal.ACTION_SEND_GET_PWD_VERIFY_CODE);
		mParams.put("phone", _phone);
		mHttpClient.post(Common.getAccountUrl(), mParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int _mStatusCode, Header[] _mHeaders,
							byte[] _mResponseBody) {
						// Focus on the phone field is restored whatever the reply is.
						etInputPhone.setFocusable(true);
						etInputPhone.setFocusableInTouchMode(true);
						if (_mStatusCode == HttpStatus.SC_OK) {
							try {
								ResultModel reuslt = new ResultModel(new String(
										_mResponseBody, "UTF8"));
								if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_SUCCESS) {
									MyToastUtil.showToast(ResetPassWordStep1Activity.this, getString(R.string.verification_code_has_been_sent), Toast.LENGTH_SHORT);
									// Any running countdown is cancelled first. A cancelled Timer
									// cannot schedule again, so a new one is created and the count
									// is reset before resendCountDown.
									if (mTimer != null) {
										mTimer.cancel();
									}
									mTimer = new Timer();
									resendNeedTime = AccountGlobal.RESEND_NEED_TIME;
									resendCountDown();
									setButtonUnclickable();
									// The reply message becomes the encrypted code that
									// comparableVertifyCode checks the user's input against.
									serverVerifyCode = reuslt.getMessage();
								} else if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_ACCOUNT_NULL) {
									MyToastUtil.showToast(ResetPassWordStep1Activity.this, getString(R.string.check_fail_account_empty), Toast.LENGTH_SHORT);
								} else {
									MyToastUtil.showToast(ResetPassWordStep1Activity.this, R.string.send_verification_code_failed, Toast.LENGTH_SHORT);
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							MyToastUtil.showToast(ResetPassWordStep1Activity.this, R.string.server_error, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(int _mStatusCode, Header[] _mHeaders,
							byte[] _mResponseBody, Throwable _mThrowable) {
						// A network failure re-enables the resend button so the user can retry at
						// once.
						MyToastUtil.showToast(ResetPassWordStep1Activity.this, R.string.network_error, Toast.LENGTH_SHORT);
						setButtonClickable();
						etInputPhone.setFocusable(true);
						etInputPhone.setFocusableInTouchMode(true);
					}
				});
	}
	
	// 发送验证码中按钮不可点击
	private void setButtonUnclickable() {
		btnSendAgain.setClickable(false);
		btnSendAgain.setBackgroundResource(R.drawable.btn_style_square_unclickable);
		btnSendAgain.setTextColor(getResources().getColor(R.color.gray));
	}
	
	// 验证码中按钮可点击
	private void setButtonClickable() {
		btnSendAgain.setClickable(true);
		btnSendAgain.setBackgroundResource(R.drawable.btn_style_circle_green_nopress);
		btnSendAgain.setTextColor(getResources().getColor(R.color.white));
	}
	
	// 下一步按钮不可点击
	private void setNextButtonUnclickable() {
		btnNextStep.setClickable(false);
		btnNextStep.setBackgroundResource(R.drawable.btn_style_circle_login_unclickable);
		btnNextStep.setTextColor(getResources().getColor(R.color.gray_word));
	}
	
	// 下一步按钮可点击
	private void setNextButtonClickable() {
		btnNextStep.setClickable(true);
		btnNextStep.setBackgroundResource(R.drawable.btn_style_circle_orange_nopress);
		btnNextStep.setTextColor(getResources().getColor(R.color.white));
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only emptiness is checked here; the code itself is verified when Next is pressed.
		if(s.length() > 0){
			setNextButtonClickable();
		}else{
			setNextButtonUnclickable();
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns true only for an Enter key event, consuming it; IME actions without a key event
		// fall through to default handling.
		return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * Receives countdown values posted from the Timer thread and applies them to the resend button
	 * on the main thread, holding the activity through a WeakReference.
	 */
	static class MyHandler extends Handler {
		WeakReference<ResetPassWordStep1Activity> mActivity;

		MyHandler(ResetPassWordStep1Activity activity) {
			mActivity = new WeakReference<ResetPassWordStep1Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ResetPassWordStep1Activity theActivity = mActivity.get();
			// Positive values relabel the button with the remaining count. Zero stops the timer
			// and restores the plain label and the clickable style.
			if (msg.what > 0) {
				theActivity.btnSendAgain.setText("(" + msg.what + ")"
						+ theActivity.getString(R.string.phone_get_password_send_verification_code));
			} else {
				theActivity.mTimer.cancel();
				theActivity.btnSendAgain.setText(theActivity.getString(R.string.phone_get_password_send_verification_code));
				theActivity.setButtonClickable();
			}
		}
	}
}
