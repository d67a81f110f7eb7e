/*
 * Final step of changing the account phone, or of merging an account into a phone number. It asks
 * the server to send a code to the new phone from the intent, then starts a countdown that keeps
 * the resend button disabled. MyReceiver stores the code that arrives by broadcast, and on submit
 * the typed code is compared with it locally. On a match it sends either a merge or a phone-update
 * request, depending on an intent extra. Further broadcasts then either save the new phone locally
 * and close the screen, show a dialog that logs out and opens login, or show a failure toast.
 */
package com.lorsato.w.activity.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.LoginActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.c2s.C2S_MeAction;
import com.lorsato.w.pdu.c2s.C2S_MeInfoUpdate;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ChangePhoneStep3Activity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	private ImageView ivImgVBack;
	private TextView topTitleView;
	private TextView tvHintView;
	private EditText etVerifyCodeView;
	private Button btnNext;
	private Button btnResendCode;
	private TextView tvSetPhoneOneStepNameView;
	private TextView tvSetPhoneSecondStepNameView;
	private TextView tvSetPhoneThirdStepNameView;
	private TextView tvSetPhoneOneStepView;
	private TextView tvSetPhoneSecondStepView;
	private TextView tvSetPhoneThirdStepView;

	private ProgressSpinnerDialog mProgressDialog;
	private MyReceiver receiver;

	private Timer mTimer;
	/**
	 * Seconds left before resending is allowed; it is reset to AccountGlobal.RESEND_NEED_TIME on
	 * every resend.
	 */
	private int countDownTime = AccountGlobal.RESEND_NEED_TIME;
	private String userPhone;
	/**
	 * Null until the send-code broadcast arrives, so any entry typed before then is reported as
	 * wrong.
	 */
	private String receiverCode;
	/**
	 * Only the value "type_account_merge_wx_2_phone" switches submit to the merge request; null or
	 * any other value updates the phone.
	 */
	private String typeOfMerge;
	
	private CommonDialog customDialog; // 通用弹出框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_phone_fourth_step_activity);

		initView();
		setListener();
		mTimer = new Timer();
		resendCountDown();
		setButtonUnclickable();

		addReceiver();
	}

	@Override
	protected void initView() {
		userPhone = getIntent().getStringExtra("new_phone");
		typeOfMerge = getIntent().getStringExtra("account_merge_wx_2_phone");
		// Passing a null handler means no send status is reported here; the outcome arrives only
		// as the "me_info_send_code_success" broadcast.
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getServerSendPhoneVertifyCode(C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE, userPhone, null);
		ivImgVBack = (ImageView) findViewById(R.id.iv_back);
		topTitleView = (TextView) findViewById(R.id.tv_common_title);
		tvHintView = (TextView) findViewById(R.id.tv_verification_code_hint);
		etVerifyCodeView = (EditText) findViewById(R.id.et_verification_code);
		btnNext = (Button) findViewById(R.id.btn_next_step);
		btnResendCode = (Button) findViewById(R.id.btn_resend_vertification_code);

		tvSetPhoneOneStepNameView = (TextView) findViewById(R.id.tv_change_phone_one_step);
		tvSetPhoneOneStepView = (TextView) findViewById(R.id.tv_change_phone_one_step_circle);
		tvSetPhoneSecondStepNameView = (TextView) findViewById(R.id.tv_change_phone_two_step);
		tvSetPhoneSecondStepView = (TextView) findViewById(R.id.tv_change_phone_two_step_circle);
		tvSetPhoneThirdStepView = (TextView) findViewById(R.id.tv_change_phone_three_step_circle);
		tvSetPhoneThirdStepNameView = (TextView) findViewById(R.id.tv_change_phone_three_step);

		topTitleView.setText(getString(R.string.change_phone));
		btnNext.setText(getString(R.string.submit));
		tvHintView.setText(userPhone);
		etVerifyCodeView.setHint(getString(R.string.change_phone_third_step));

		setView(tvSetPhoneOneStepView);
		setView(tvSetPhoneSecondStepView);
		setView(tvSetPhoneThirdStepView);
		tvSetPhoneOneStepNameView.setTextColor(this.getResources().getColor(R.color.green_dark));
		tvSetPhoneSecondStepNameView.setTextColor(this.getResources().getColor(R.color.green_dark));
		tvSetPhoneThirdStepNameView.setTextColor(this.getResources().getColor(R.color.green_dark));
	}

	private void setView(TextView tView) {
		tView.setTextColor(this.getResources().getColor(R.color.white));
		tView.setBackgroundResource(R.drawable.text_style_circle_green);
	}

	@Override
	protected void setListener() {
		ivImgVBack.setOnClickListener(this);
		btnResendCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		etVerifyCodeView.setOnEditorActionListener(this);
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
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getServerSendPhoneVertifyCode(C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE, userPhone, null);
			// A cancelled java.util.Timer cannot schedule again, and the handler cancels it when
			// the countdown ends, so every resend needs a new Timer.
			mTimer = new Timer();
			countDownTime = AccountGlobal.RESEND_NEED_TIME;
			resendCountDown();
			setButtonUnclickable();
			break;
		default:
			break;
		}
	}

	/**
	 * The timer thread cannot touch views, so each tick posts the current count to the handler and
	 * then decrements it. With RESEND_NEED_TIME of 60, messages carry 60, 59 … 1, shown as "(n)",
	 * and the message with 0 ends the countdown.
	 */
	private void resendCountDown() {
		mTimer.schedule(new TimerTask() {
			public void run() {
				Message msg = Message.obtain();
				msg.what = countDownTime--;
				handler.sendMessage(msg);
			}
		}, AccountGlobal.DELAY_TIME, AccountGlobal.PERIOD_TIME);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update the button.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				btnResendCode.setText("(" + msg.what + ")" + getString(R.string.phone_register_send_verification_code));
			} else {
				// Stops further ticks; without this countDownTime would go negative and keep
				// re-enabling the button.
				mTimer.cancel();
				btnResendCode.setText(getString(R.string.phone_register_send_verification_code));
				setButtonClickable();
			}
		}
	};

	/**
	 * An empty entry gives the empty-code toast and a wrong entry gives the wrong-code toast. Only
	 * an exact match with receiverCode shows the spinner and sends a request. The result of that
	 * request is handled in MyReceiver.
	 */
	private void comparableVertifyCode() {
		String userEnterCode = etVerifyCodeView.getText().toString().trim();
		if (Validator.isEmpty(userEnterCode)) {
			MyToastUtil.showToast(this, R.string.phone_verification_code_is_empty, Toast.LENGTH_SHORT);
		} else {
			if (userEnterCode.equals(receiverCode)) {
				showProgressDialog();

				 //更新/绑定账号
				 IPDUStatusHandler iUpdateAccountPduStatusHandler = new
				 IPDUStatusHandler() {
				
				 @Override
				 public void onDidSendSuccess() {
				
				 }
				
				 @Override
				 public void onDidSendFailed() {
				 stopProgressDialog();
				 }
				 };
				 // Putting the literal first keeps the check from failing when the extra is
				 // absent.
				 if("type_account_merge_wx_2_phone".equals(typeOfMerge)) {
					 LorsatoApp.getInstance(this).getRoot().getC2SCtrl().mergeWX2PhoneAccount(userPhone, iUpdateAccountPduStatusHandler);
				 } else {
					 LorsatoApp.getInstance(this).getRoot().getC2SCtrl().updateMeInfoOfPhone(userPhone, iUpdateAccountPduStatusHandler);
				 }
			} else {
				MyToastUtil.showToast(this, R.string.phone_verification_code_is_wrong, Toast.LENGTH_SHORT);
			}
		}
	}

	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("me_info_send_code_success");
		filter.addAction("me_update_new_phone_success");
		filter.addAction("me_update_new_phone_failed");
		filter.addAction("action_me_info_update_account_merge_success");
		filter.addAction("action_me_info_update_account_merge_failed");
		receiver = new MyReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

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

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.account_changing));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	/**
	 * Consumes Enter key events so pressing Enter in the code field does nothing. Editor actions
	 * without a key event, and other keys, return false for default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null) {
	    	if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
	             return true;
	         }
		}
		return false;
	}
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("me_info_send_code_success".equals(action)) {
				int type = -1;
				// A missing type gives 0, so the code is kept only when the broadcast is for the
				// phone-code send action.
				type = intent.getIntExtra("me_action_type", 0);
				if (type == C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE) {
					receiverCode = intent.getStringExtra("me_info_send_result");
				}
			} else if ("me_update_new_phone_success".equals(action)) {
				int type = -1;
				type = intent.getIntExtra("me_info_update_type", 0);
				// The phone is saved in memory, in settings and in the account table so all three
				// agree before the screen closes.
				if (type == C2S_MeInfoUpdate.TYPE_NEW_PHONE) {
					LorsatoApp.getInstance(ChangePhoneStep3Activity.this).getRoot().getMe().accountInfo.setPhone(userPhone);
					LorsaToSettingsDao.updateValue("account", userPhone);
					AccountDao.updateAccount(LorsatoApp.getInstance(ChangePhoneStep3Activity.this).getRoot().getMe().accountId,
							userPhone);
					stopProgressDialog();
					MyToastUtil.showToast(ChangePhoneStep3Activity.this, R.string.account_phone_change_success, Toast.LENGTH_SHORT);
					finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
			} else if ("action_me_info_update_account_merge_success".equals(action)) {
				customDialog = new CommonDialog(ChangePhoneStep3Activity.this);
				customDialog.setMessage(getString(R.string.account_merge_success))
					.setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
						@Override
						public void onClick() {
							String accountPhone = LorsatoApp.getInstance(ChangePhoneStep3Activity.this).getRoot().getMe().accountInfo.getPhone();
							// When the stored phone is not a valid number, the login screen is
							// prefilled with the account id as text.
							if(!Validator.isPhoneValid(accountPhone)) {
								long currentAccountId = LorsatoApp.getInstance(ChangePhoneStep3Activity.this).getRoot().getMe().accountInfo.getAccountId();
								accountPhone = Long.toString(currentAccountId);
							}
							// 登陆账户
							LorsatoApp.getInstance(ChangePhoneStep3Activity.this).logout();
							// Removing the stored id and password makes the user sign in again
							// after the merge.
							LorsaToSettingsDao.deleteValue("accountId");
							LorsaToSettingsDao.deleteValue("password");
							Intent intentLogin = new Intent(ChangePhoneStep3Activity.this, LoginActivity.class);
							intentLogin.putExtra("phone", accountPhone);
							// Clears activities above an existing login screen in the back stack
							// so returning from login does not land back in this flow.
							intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intentLogin);
						}
					}).show();
			} else if ("action_me_info_update_account_merge_failed".equals(action)) {
				//合并失败
				MyToastUtil.showToast(ChangePhoneStep3Activity.this, R.string.merge_phone_failed, Toast.LENGTH_SHORT);
			} else if ("me_update_new_phone_failed".equals(action)) {
				// Only the spinner and a toast; the screen stays open so the user can try again.
				stopProgressDialog();
				MyToastUtil.showToast(ChangePhoneStep3Activity.this, R.string.modify_phone_failed, Toast.LENGTH_SHORT);
			}
			// Runs for every handled action, including the code-received broadcast, so any
			// broadcast this receiver gets dismisses the spinner.
			stopProgressDialog();
		}

	}

}
