/*
 * Lets the user recover the payment password with an SMS verification code. Creating the screen
 * asks the server to text a code, starts a resend countdown and registers a receiver. The receiver
 * stores the code the server reports and later gets the password. The user's entry is compared
 * locally with the stored code, and only a match requests the password, which opens
 * ShowPayPassActivity. The countdown runs on a Timer thread and posts each remaining count through
 * MyHandler, which updates the resend button on the main thread.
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
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.c2s.C2S_MeAction;
import com.lorsato.w.utils.MyToastUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 跟验证码找回支付密码
 */
public class GetPayPassOfCodeActivity extends BaseActivity implements OnClickListener,
		OnEditorActionListener, TextWatcher {

	private ImageView ivBackView;
	private EditText etCode;
	private Button btnSendAgain;
	private Button btnComplete;

	/**
	 * Remaining countdown value, decremented on the timer thread each tick and reset to the start
	 * value on every resend.
	 */
	private int reGainNeedTime = AccountGlobal.RESEND_NEED_TIME;
	private PaypassOfCodeReceiver receiver;
	/**
	 * Stays null until the send-code broadcast arrives, and until then every non-empty entry fails
	 * the match in comparableVertifyCode.
	 */
	private String receiveServerCode;
	/**
	 * A cancelled Timer cannot be scheduled again, so each resend replaces it with a new one.
	 */
	private Timer mTimer;
	private MyHandler myHandler;
	/** 进度条 */
	private ProgressSpinnerDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_get_paypass_of_code_activity);
		initView();
		setListener();
		// The timer must exist before sendCodeAgainCountDown schedules on it, and its ticks use
		// myHandler, which initView has already created.
		mTimer = new Timer();
		sendCodeAgainCountDown();
		// Both buttons start disabled, and onTextChanged enables Next once the field has text.
		setButtonUnclickable();
		setNextButtonUnclickable();
		addReceiver();
	}

	@Override
	protected void initView() {
		// The first code request goes out as soon as the screen is built, for the phone number
		// held in the account info.
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getServerSendPhoneVertifyCode(C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE, LorsatoApp.getInstance().getRoot().getMe().accountInfo.getPhone(), null);
		ivBackView = (ImageView) findViewById(R.id.iv_back);
		etCode = (EditText) findViewById(R.id.et_verification_code);
		btnSendAgain = (Button) findViewById(R.id.btn_resend_vertification_code);
		btnComplete = (Button) findViewById(R.id.btn_next_step);
		TextView tvPhoneHint = (TextView) findViewById(R.id.tv_verification_code_hint);
		TextView tvTitle = (TextView) findViewById(R.id.tv_common_title);
		tvPhoneHint.setText(LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getPhone());
		tvTitle.setText(getString(R.string.action_get_pay_password));

		myHandler = new MyHandler(this);
	}

	@Override
	protected void setListener() {
		ivBackView.setOnClickListener(this);
		btnSendAgain.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		etCode.setOnEditorActionListener(this);
		etCode.addTextChangedListener(this);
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
			// Resend is clickable only after MyHandler cancelled the previous timer at zero, so a
			// fresh Timer and a reset count restart the countdown from the full value.
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getServerSendPhoneVertifyCode(C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE,LorsatoApp.getInstance().getRoot().getMe().accountInfo.getPhone(),null);
			mTimer = new Timer();
			reGainNeedTime = AccountGlobal.RESEND_NEED_TIME;
			sendCodeAgainCountDown();
			setButtonUnclickable();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * handler更新验证码UI.
	 */
	static class MyHandler extends Handler {
		/**
		 * A weak reference keeps queued messages from holding a finished activity, and
		 * handleMessage returns early once it is cleared.
		 */
		WeakReference<GetPayPassOfCodeActivity> mActivity;

		MyHandler(GetPayPassOfCodeActivity activity) {
			mActivity = new WeakReference<GetPayPassOfCodeActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GetPayPassOfCodeActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			// With a start value of 3, ticks post 3, 2 and 1, showing "(3)", "(2)" and "(1)"
			// before the label, and the next tick posts 0.
			if (msg.what > 0) {
				theActivity.btnSendAgain.setText("(" + msg.what + ")"
						+ theActivity.getString(R.string.phone_register_send_verification_code));
			} else {
				// At zero or below, the timer is cancelled so no more ticks arrive, the plain
				// label returns and resend is enabled.
				theActivity.mTimer.cancel();
				theActivity.btnSendAgain.setText(theActivity.getString(R.string.phone_register_send_verification_code));
				theActivity.setButtonClickable();
			}
		};
	}

	/**
	 * 
	 * 更新验证码UI.
	 */
	private void sendCodeAgainCountDown() {
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				// The post-decrement sends the current value and then lowers it, so the first
				// message carries the full start value.
				msg.what = reGainNeedTime--;
				myHandler.sendMessage(msg);
			}
		}, AccountGlobal.DELAY_TIME, AccountGlobal.PERIOD_TIME);
	}
	/**
	 * 校验验证码
	 * 
	 */
	private void comparableVertifyCode() {
		String _userEnterCode = etCode.getText().toString().trim();
		if (TextUtils.isEmpty(_userEnterCode)) {
			MyToastUtil.showToast(this, R.string.phone_verification_code_is_empty, Toast.LENGTH_SHORT);
		} else if (_userEnterCode.equals(receiveServerCode)) {
			showProgressDialog();
			IPDUStatusHandler iGetPaypassPduStatusHandler = new IPDUStatusHandler() {
				@Override
				public void onDidSendSuccess() {
				}
				@Override
				public void onDidSendFailed() {
					// If sending fails, the spinner is dismissed so the user can try again.
					stopProgressDialog();
				}
			};
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getPayPassFmServer(LorsatoApp.getInstance().getRoot().getMe().accountId,iGetPaypassPduStatusHandler);
		} else {
			MyToastUtil.showToast(this, R.string.phone_verification_code_is_wrong, Toast.LENGTH_SHORT);
		}
	}
	
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("me_info_send_code_success");
		filter.addAction("me_info_get_paypass_success");
		receiver = new PaypassOfCodeReceiver();
		// From Android 13 the receiver is marked not exported, and on older versions senders must
		// hold the given permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	class PaypassOfCodeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast matching the filter dismisses the spinner, including a code arrival.
			stopProgressDialog();
			String action = intent.getAction();
			// A missing type extra reads as 0, and each action is handled only when its type
			// matches the request it answers.
			int actionType = intent.getIntExtra("me_action_type", 0);
			if ("me_info_send_code_success".equals(action)) {
				if (actionType == C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE) {
					receiveServerCode = intent.getStringExtra("me_info_send_result");
				}
			} else if ("me_info_get_paypass_success".equals(action)) {
				if (actionType == C2S_MeAction.ACTION_GET_PAY_PASSWORD) {
					String backAccountPayPass = intent.getStringExtra("me_info_send_result");
					Intent _showPasswordIntent = new Intent(GetPayPassOfCodeActivity.this,
							ShowPayPassActivity.class);
					_showPasswordIntent.putExtra("paypass", backAccountPayPass);
					startActivity(_showPasswordIntent);
					// This screen finishes so that Back from the password screen does not return
					// to code entry.
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// The receiver registered in onCreate is unregistered here, so it lives exactly as long as
		// the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	private void showProgressDialog() {
		// The dialog is created on first use and reused for later requests.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this, getResources().getString(R.string.back_paypass_loading));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	private void setButtonUnclickable() {
		btnSendAgain.setClickable(false);
		btnSendAgain.setBackgroundResource(R.drawable.btn_style_square_unclickable);
		btnSendAgain.setTextColor(getResources().getColor(R.color.gray));
	}

	private void setButtonClickable() {
		btnSendAgain.setClickable(true);
		btnSendAgain.setBackgroundResource(R.drawable.btn_style_circle_green_nopress);
		btnSendAgain.setTextColor(getResources().getColor(R.color.white));
	}
	
	private void setNextButtonUnclickable() {
		btnComplete.setClickable(false);
		btnComplete.setBackgroundResource(R.drawable.btn_style_circle_login_unclickable);
		btnComplete.setTextColor(getResources().getColor(R.color.gray));
	}

	private void setNextButtonClickable() {
		btnComplete.setClickable(true);
		btnComplete.setBackgroundResource(R.drawable.btn_style_circle_orange_nopress);
		btnComplete.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Next is enabled for any character, even whitespace, because comparableVertifyCode trims
		// the entry and reports an empty code itself.
		if(s.length() > 0){
			setNextButtonClickable();
		} else {
			setNextButtonUnclickable();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onBackPressed() {
		this.finish();
		// The right-slide animations reverse the left-slide used when moving forward to the
		// password screen.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only hardware Enter key events are consumed, while IME actions arrive with a null event
		// and get the default handling.
		return ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER));
	}

}
