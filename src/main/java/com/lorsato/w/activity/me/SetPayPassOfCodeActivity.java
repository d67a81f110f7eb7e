/*
 * Verifies by SMS code that the user controls the phone number before opening the screen that sets
 * the login or pay password. Tapping resend first asks the server whether the phone exists. A
 * status of 1 or 2 in the reply broadcast triggers the code request and starts a Timer countdown.
 * The countdown ticks reach the main thread through MyHandler, which re-enables the button at
 * zero. The code arrives in a second broadcast and is stored; Next compares the typed code with it
 * on the device and opens SetLoginPassWordActivity or SetPayPassActivity according to the
 * "password_or_paypass_change" extra.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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

public class SetPayPassOfCodeActivity extends BaseActivity implements OnClickListener,
		OnEditorActionListener, TextWatcher {

	private ImageView ivBack;
	private Button btnNext;
	private TextView tvInputPhoneView;
	private EditText etInputCodeView;
	private Button btnResendCode;
	/**
	 * Filled only by the "me_info_send_code_success" broadcast; until then it is null, and
	 * String.equals(null) is false, so every entered code is reported as wrong.
	 */
	private String receiveVerifyCode;
	private BindOfCodeReceiver receiver;
	private String userPhoneNumber;
	/**
	 * Value shown on the resend button during the countdown; reset to RESEND_NEED_TIME each time a
	 * new countdown starts.
	 */
	private int countDownTime = AccountGlobal.RESEND_NEED_TIME;
	private MyHandler myHandler;
	/**
	 * Created fresh for each countdown and cancelled by MyHandler when the count reaches zero.
	 */
	private Timer mTimer;
	/**
	 * Read from the intent extra, defaulting to 0; CHANGE_PASSWORD_CHECK selects the
	 * login-password path and the title, and any other value leads to the pay password screen.
	 */
	private int typeOfChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_of_code_activity);
		// Read before initView because initView uses it to choose the title.
		typeOfChange = getIntent().getIntExtra("password_or_paypass_change", 0);
		initView();
		setListener();
		addReceiver();
		// Next starts disabled and is enabled by onTextChanged once the code field has text.
		setNextButtonUnclickable();
	}

	@Override
	protected void initView() {
		userPhoneNumber = getIntent().getStringExtra("phone");
		ivBack = (ImageView) findViewById(R.id.iv_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_get_password_code_title);
		tvInputPhoneView = (TextView) findViewById(R.id.tv_input_phone);
		etInputCodeView = (EditText) findViewById(R.id.et_input_code);
		btnResendCode = (Button) findViewById(R.id.btn_resend_vertify_code_again);
		btnNext = (Button) findViewById(R.id.btn_next_step);
		btnResendCode.setText(getString(R.string.get_message_code));
		btnNext.setText(getString(R.string.next));
		myHandler = new MyHandler(this);
		if (typeOfChange == AccountGlobal.CHANGE_PASSWORD_CHECK) {
			tvTitle.setText(R.string.set_login_password);
		}

		// The number is only displayed when valid; requests below still send userPhoneNumber as it
		// is.
		if (Validator.isPhoneValid(userPhoneNumber)) {
			tvInputPhoneView.setText(userPhoneNumber);
		}
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		btnResendCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		etInputCodeView.setOnEditorActionListener(this);
		etInputCodeView.addTextChangedListener(this);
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
		case R.id.btn_resend_vertify_code_again:
			// Does not request a code directly; the existence reply handled in BindOfCodeReceiver
			// triggers the actual send and the countdown.
			LorsatoApp
					.getInstance(this)
					.getRoot()
					.getC2SCtrl()
					.checkPhoneIsExistOnServer(C2S_MeAction.ACTION_CHECK_PHONE_EXIST, userPhoneNumber, null);
			break;
		default:
			break;
		}
	}

	/**
	 * The task runs on the Timer's thread, so it only posts values and MyHandler updates the views
	 * on the main thread. The post-decrement sends the current value, e.g. starting at 3 the
	 * messages carry 3, 2, 1, then 0, which stops the countdown.
	 */
	private void resendCountDown() {
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = countDownTime--;
				myHandler.sendMessage(msg);
			}
		}, AccountGlobal.DELAY_TIME, AccountGlobal.PERIOD_TIME);
	}

	private void comparableVertifyCode() {
		String _userEnterCode = etInputCodeView.getText().toString().trim();
		if (TextUtils.isEmpty(_userEnterCode)) {
			MyToastUtil.showToast(this, R.string.phone_verification_code_is_empty,
					Toast.LENGTH_SHORT);
			// 比较
		} else if (_userEnterCode.equals(receiveVerifyCode)) {
			Intent intent;
			if (typeOfChange == AccountGlobal.CHANGE_PASSWORD_CHECK) {
				intent = new Intent(this, SetLoginPassWordActivity.class);
			} else {
				intent = new Intent(this, SetPayPassActivity.class);
			}
			startActivity(intent);
			// Finishing here means going back from the next screen does not return to the code
			// entry.
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		} else {
			MyToastUtil.showToast(this, R.string.phone_verification_code_is_wrong,
					Toast.LENGTH_SHORT);
		}
	}

	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("me_info_send_code_success");
		filter.addAction("action_me_check_phone_is_exist");
		receiver = new BindOfCodeReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * 广播接收者
	 */
	private class BindOfCodeReceiver extends BroadcastReceiver {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			tvInputPhoneView.setFocusable(true);
			tvInputPhoneView.setFocusableInTouchMode(true);
			String action = intent.getAction();
			if ("action_me_check_phone_is_exist".equals(action)) {
				// 检查手机是否已经注册/验证是否要一样
				if (LorsatoApp.currentActivity == SetPayPassOfCodeActivity.this) {
					int actionType = intent.getIntExtra("me_action_type", 0);
					int status = intent.getIntExtra("me_info_send_result", 0);
					if (actionType == C2S_MeAction.ACTION_CHECK_PHONE_EXIST) {
						// Statuses 1 and 2 both proceed to send a code, 0 shows the empty-account
						// toast, and any other value does nothing.
						if (status == 1 || status == 2) {
							setButtonUnclickable();

							LorsatoApp
									.getInstance(SetPayPassOfCodeActivity.this)
									.getRoot()
									.getC2SCtrl()
									.getServerSendPhoneVertifyCode(C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE, userPhoneNumber, null);

							// A new Timer is needed for each countdown because java.util.Timer
							// cannot schedule tasks after it has been cancelled.
							mTimer = new Timer();
							countDownTime = AccountGlobal.RESEND_NEED_TIME;
							resendCountDown();
						} else if (status == 0) {
							MyToastUtil.showToast(SetPayPassOfCodeActivity.this,
									R.string.check_fail_account_empty, Toast.LENGTH_SHORT);
						}
					}
				}
			} else if ("me_info_send_code_success".equals(action)) {
				int actionType = intent.getIntExtra("me_action_type", 0);
				if (actionType == C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE) {
					// For this action the "me_info_send_result" extra carries the code as a
					// string, whereas in the existence reply the same key holds an int status.
					receiveVerifyCode = intent.getStringExtra("me_info_send_result");
					Toast.makeText(SetPayPassOfCodeActivity.this,
							R.string.verification_code_has_been_sent, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Disables the resend button and greys it out for the countdown; setButtonClickable restores
	 * it when the count reaches zero.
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
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null) { // 回车监听
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_ENTER: // 回车
				return true;
			}
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any character, including spaces, enables Next, while comparableVertifyCode trims first,
		// so a blank entry still gets the empty-code toast.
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
	 * Static, with a weak reference, so queued countdown messages do not keep the activity alive;
	 * once the activity is collected, messages are dropped.
	 */
	static class MyHandler extends Handler {

		WeakReference<SetPayPassOfCodeActivity> mActivity;

		MyHandler(SetPayPassOfCodeActivity activity) {
			mActivity = new WeakReference<SetPayPassOfCodeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SetPayPassOfCodeActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			// Positive values prefix the label with "(n)"; zero or below ends the countdown,
			// restores the plain label and re-enables the button.
			if (msg.what > 0) {
				theActivity.btnResendCode.setText("(" + msg.what + ")"
						+ theActivity.getString(R.string.phone_get_password_send_verification_code));
			} else {
				// mTimer is set before resendCountDown schedules any task, and messages come only
				// from that task, so it is non-null here.
				theActivity.mTimer.cancel();
				theActivity.btnResendCode.setText(theActivity
						.getString(R.string.phone_get_password_send_verification_code));
				theActivity.setButtonClickable();
			}
		}
	}
}
