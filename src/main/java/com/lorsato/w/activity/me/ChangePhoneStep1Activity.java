/*
 * First step of changing the account phone: checks ownership of the current number with an SMS
 * code. The resend button asks the server to text a code to the account phone and starts a
 * countdown that keeps the button disabled. The server's reply comes as a local broadcast carrying
 * the code, which MyReceiver keeps in receiverCode. Next is enabled only while the field has text,
 * and compares the typed code with receiverCode locally. A match opens ChangePhoneStep2Activity
 * and closes this screen.
 */
package com.lorsato.w.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.c2s.C2S_MeAction;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ChangePhoneStep1Activity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

	private ImageView ivImgVBack;
	private EditText etVerifyCodeView;
	private Button btnNext;
	private Button btnResendCode;

	/**
	 * Handler created on the main thread in initView. Timer ticks post to it so the button can be
	 * updated on the UI thread.
	 */
	private MyHandler myHandler;
	private Timer mTimer;
	/**
	 * Seconds left in the resend countdown; reset to the full value on each resend click and
	 * decremented by the timer thread.
	 */
	private int countDownTime = AccountGlobal.RESEND_NEED_TIME;

	private MyReceiver receiver;
	/**
	 * Code delivered by the server broadcast; stays null until that broadcast arrives.
	 */
	private String receiverCode;
    private String userPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_phone_second_step_activity);

		initView();
		setListener();

		addReceiver();
		// Next starts disabled because the code field is empty; onTextChanged enables it later.
		setNextButtonUnclickable();
	}

	@Override
	protected void initView() {
        userPhone = LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getPhone();
		ivImgVBack = (ImageView) findViewById(R.id.iv_back);
		TextView topTitleView = (TextView) findViewById(R.id.tv_common_title);
		etVerifyCodeView = (EditText) findViewById(R.id.et_verification_code);
		btnNext = (Button) findViewById(R.id.btn_next_step);
		btnResendCode = (Button) findViewById(R.id.btn_resend_vertification_code);
        TextView mNowPhoneView = (TextView) findViewById(R.id.tv_phone_now);

		topTitleView.setText(getString(R.string.change_phone));
		btnResendCode.setText(getString(R.string.get_message_code));
        mNowPhoneView.setText(userPhone);

		myHandler = new MyHandler(this);
	}

	@Override
	protected void setListener() {
		ivImgVBack.setOnClickListener(this);
		btnResendCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		etVerifyCodeView.setOnEditorActionListener(this);
		etVerifyCodeView.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_next_step:
			comparableVertifyCode();
			break;
		case R.id.btn_resend_vertification_code:
			/* 发送请求验证码报文 */

			LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
					.getServerSendPhoneVertifyCode(C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE, userPhone, null);

			// A new Timer is made for each resend, because a cancelled Timer cannot schedule
			// again; the button is disabled just after so the countdown is not doubled.
			mTimer = new Timer();
			countDownTime = AccountGlobal.RESEND_NEED_TIME;
			startCountDown();
			setButtonUnclickable();
			break;
		default:
			break;
		}
	}

	/**
	 * Each tick runs on the Timer's thread and posts the current count, then decrements it. The
	 * handler decides whether to keep counting or stop.
	 */
	private void startCountDown() {
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = countDownTime--;
				myHandler.sendMessage(msg);
			}
		}, AccountGlobal.DELAY_TIME, AccountGlobal.PERIOD_TIME);
	}

	/**
	 * If no code broadcast has arrived, receiverCode is null and equals returns false, so any
	 * typed code gets the wrong-code toast.
	 */
	private void comparableVertifyCode() {
		String _userEnterCode = etVerifyCodeView.getText().toString()
				.trim();

		if (Validator.isEmpty(_userEnterCode)) {
			MyToastUtil.showToast(this,
					R.string.phone_verification_code_is_empty,
					Toast.LENGTH_SHORT);

		} else {
			if (_userEnterCode.equals(receiverCode)) {
				Intent _nextStepIntent = new Intent(this,
						ChangePhoneStep2Activity.class);
				// This screen finishes after starting step 2, so Back from step 2 does not return
				// here.
				startActivity(_nextStepIntent);
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			} else {
				MyToastUtil.showToast(this,
						R.string.phone_verification_code_is_wrong,
						Toast.LENGTH_SHORT);
			}
		}
	}

	// 广播
	private void addReceiver() {
		// Registered as not exported on Android 13 and later; earlier, senders must hold the
		// CommonGlobal permission.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("me_info_send_code_success");
		receiver = new MyReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("me_info_send_code_success".equals(action)) {
				// Only replies to the phone verification request are kept; the action type
				// defaults to 0 when the extra is missing.
				int actionType = intent.getIntExtra("me_action_type", 0);
				if (actionType == C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE) {
					receiverCode = intent
							.getStringExtra("me_info_send_result");
					Toast.makeText(
							ChangePhoneStep1Activity.this,
                            String.format(getString(R.string.phone_verification_code_send), userPhone),
							Toast.LENGTH_SHORT).show();
				}

			}
		}

	}

	/**
	 * Static, with a weak reference, so queued countdown messages do not hold the activity
	 * strongly.
	 */
	static class MyHandler extends Handler {

		WeakReference<ChangePhoneStep1Activity> mActivity;

		MyHandler(ChangePhoneStep1Activity activity) {
			mActivity = new WeakReference<ChangePhoneStep1Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChangePhoneStep1Activity theActivity = mActivity.get();
			// Suppose the countdown started at 3: messages 3, 2, 1 show "(3)", "(2)", "(1)" before
			// the label. Message 0 cancels the timer, restores the plain label and re-enables the
			// button.
			if (msg.what > 0) {

				theActivity.btnResendCode.setText("(" + msg.what + ")"
						+ theActivity.getString(R.string.change_phone_send_verification_code));
			} else {
				theActivity.mTimer.cancel();
				theActivity.btnResendCode.setText(theActivity.getString(R.string.change_phone_send_verification_code));
				theActivity.setButtonClickable();
			}
		}
	}

	/**
	 * Disabling also greys the background and text so the locked state is visible.
	 */
	private void setButtonUnclickable() {
		btnResendCode.setClickable(false);
		btnResendCode.setBackgroundResource(R.drawable.btn_style_square_unclickable);
		btnResendCode.setTextColor(getResources().getColor(R.color.gray));
	}

	private void setButtonClickable() {
		btnResendCode.setClickable(true);
		btnResendCode.setBackgroundResource(R.drawable.btn_style_circle_green_nopress);
		btnResendCode.setTextColor(getResources().getColor(R.color.white));
	}

	private void setNextButtonUnclickable() {
		btnNext.setClickable(false);
		btnNext.setBackgroundResource(R.drawable.btn_style_circle_login_unclickable);
		btnNext.setTextColor(getResources().getColor(R.color.gray_word));
	}

	private void setNextButtonClickable() {
		btnNext.setClickable(true);
		btnNext.setBackgroundResource(R.drawable.btn_style_circle_orange_nopress);
		btnNext.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Uses the untrimmed length, so spaces alone enable Next; comparableVertifyCode trims them and
	 * shows the empty-code toast.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			setNextButtonClickable();
		} else {
			setNextButtonUnclickable();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Returns true for a hardware Enter key event so it is treated as handled; a null event, as
	 * from an IME action button, returns false.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
