/*
 * Lets the user enter a new phone number, confirm it with an SMS code from the server, and submit
 * it as the account's phone, or, on another server answer, offer an account merge instead. A
 * resend click validates the number and asks the server whether it exists. The answer comes back
 * as a broadcast, which MyReceiver turns into either a send-code dialog or a merge dialog. Sending
 * a code starts a Timer whose ticks reach MyHandler, which counts down on the resend button. The
 * code that arrives by broadcast is kept in receiverCode and compared locally before the update
 * request goes out; the update's success and failure also arrive as broadcasts.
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
import com.lorsato.w.activity.LoginActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.c2s.C2S_MeAction;
import com.lorsato.w.pdu.c2s.C2S_MeInfoUpdate;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ChangePhoneStep2Activity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

	private Button btnResendCode;
	private Button btnComplete;
	private ImageView ivImgVBack;
	private EditText etInputPhoneView;
	private EditText etInputCodeView;
	private ProgressSpinnerDialog mProgressDialog;
	/**
	 * Created only when the user confirms sending a code, so it is null before that and
	 * resendCountDown must not run until it is assigned.
	 */
	private Timer mTimer;
	/**
	 * Ticks left before resend is allowed; decremented from the timer thread and reset to
	 * AccountGlobal.RESEND_NEED_TIME before each new countdown.
	 */
	private int countDownTime = AccountGlobal.RESEND_NEED_TIME;
	/**
	 * Number captured on the last resend click; later update and merge requests send this value,
	 * not whatever the phone field currently holds.
	 */
	private String phoneNumber;
	/**
	 * Code delivered by the send-code broadcast; it stays null until one arrives, so a submit
	 * before then always fails the comparison.
	 */
	private String receiverCode;
	private MyReceiver receiver;
	private MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_set_new_phone_input_code_activity);
		initView();
		setListener();
		addReceiver();
		// Submit starts disabled, and onTextChanged enables it once the code field holds text.
		setCompleteButtonUnclickable();
	}

	@Override
	protected void initView() {
		ivImgVBack = (ImageView) findViewById(R.id.iv_back);
		btnComplete = (Button) findViewById(R.id.btn_complete);
		btnResendCode = (Button) findViewById(R.id.btn_get_vertify_code_again);
		etInputPhoneView = (EditText) findViewById(R.id.et_input_phone_number);
		etInputCodeView = (EditText) findViewById(R.id.et_input_message_code);
		btnComplete.setText(getString(R.string.submit));
		myHandler = new MyHandler(this);
	}

	@Override
	protected void setListener() {
		ivImgVBack.setOnClickListener(this);
		btnResendCode.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		etInputPhoneView.setOnEditorActionListener(this);
		etInputCodeView.setOnEditorActionListener(this);
		// Only the code field is watched, so the submit button's state follows the code field
		// alone.
		etInputCodeView.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_get_vertify_code_again:// 重新发送验证码
			checkNewPhoneNumber();
			break;
		case R.id.btn_complete:
			comparableVertifyCode();
			break;
		default:
			break;
		}
	}

	/**
	 * Each tick posts the current countDownTime as msg.what and then decrements it; for a start of
	 * 3, messages carry 3, 2, 1, 0, and MyHandler cancels the timer on the 0. The task runs on the
	 * Timer's thread, so all UI work is left to myHandler. A cancelled Timer cannot take new
	 * tasks, so mTimer must be a fresh one.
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

	/**
	 * 检查手机号是否可用
	 */
	private void checkNewPhoneNumber() {
		// Stored before validation, so phoneNumber is overwritten even when the number is then
		// rejected.
		phoneNumber = etInputPhoneView.getText().toString().trim();
		if (Validator.isEmpty(phoneNumber)) {
			MyToastUtil.showToast(this, R.string.enter_phone_number,
					Toast.LENGTH_SHORT);
		} else if (!Validator.isPhoneValid(phoneNumber)) {
			MyToastUtil.showToast(this, R.string.enter_valid_phone_number,
					Toast.LENGTH_SHORT);
		} else {
			// No status handler is passed; the reply is the "action_me_check_phone_is_exist"
			// broadcast handled in MyReceiver.
			LorsatoApp
					.getInstance(this)
					.getRoot()
					.getC2SCtrl()
					.checkPhoneIsExistOnServer(C2S_MeAction.ACTION_CHECK_PHONE_EXIST,
							phoneNumber, null);
		}
	}

	/**
	 * 比较用户输入的验证码和服务器返回的验证码
	 */
	private void comparableVertifyCode() {
		String userEnterCode = etInputCodeView.getText().toString().trim();
		if (Validator.isEmpty(userEnterCode)) {
			MyToastUtil.showToast(this,
					R.string.phone_verification_code_is_empty,
					Toast.LENGTH_SHORT);
		} else {
			// Compares against the locally held code; a null receiverCode (no code received yet)
			// makes equals false and shows the wrong-code toast.
			if (!userEnterCode.equals(receiverCode)) {
				MyToastUtil.showToast(this,
						R.string.phone_verification_code_is_wrong,
						Toast.LENGTH_SHORT);
			} else {
				showProgressDialog();
				// Only a send failure dismisses the spinner here; after a successful send it stays
				// up until MyReceiver gets the update result broadcast.
				IPDUStatusHandler iUpdateAccountPduStatusHandler = new IPDUStatusHandler() {

					@Override
					public void onDidSendSuccess() {

					}

					@Override
					public void onDidSendFailed() {
						stopProgressDialog();
					}
				};
				LorsatoApp
						.getInstance(this)
						.getRoot()
						.getC2SCtrl()
						.updateMeInfoOfPhone(phoneNumber,
								iUpdateAccountPduStatusHandler);
			}
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; the six actions cover the existence
	 * check, code delivery, phone update and account merge results.
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_me_check_phone_is_exist");
		filter.addAction("me_info_send_code_success");
		filter.addAction("me_update_new_phone_success");
		filter.addAction("me_update_new_phone_failed");
		filter.addAction("action_me_info_update_account_merge_success");
		filter.addAction("action_me_info_update_account_merge_failed");
		receiver = new MyReceiver();
		// From Android 13 (TIRAMISU) the flag keeps broadcasts from other apps out; earlier
		// versions register with a permission that senders must hold.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored unless this activity is the app's current one.
			if (LorsatoApp.currentActivity == ChangePhoneStep2Activity.this) {

				if ("action_me_check_phone_is_exist".equals(action)) {
					int actionType = intent.getIntExtra("me_action_type", 0);
					int status = intent.getIntExtra("me_info_send_result", 0);
					// Other action types sharing this broadcast are skipped.
					if (actionType == C2S_MeAction.ACTION_CHECK_PHONE_EXIST) {
						// With status 1, a valid phone already on the current account only
						// produces a toast; without one, the user is offered an account merge
						// through mergeWX2PhoneAccount.
						if (status == 1) {
							String cellPhone = LorsatoApp
									.getInstance(
											ChangePhoneStep2Activity.this)
									.getRoot().getMe().accountInfo.getPhone();
							if (Validator.isPhoneValid(cellPhone)) {
								MyToastUtil.showToast(
										ChangePhoneStep2Activity.this,
										R.string.confirm_phone_used,
										Toast.LENGTH_SHORT);
							} else {
								CommonDialog customDialog = new CommonDialog(
										ChangePhoneStep2Activity.this);
								customDialog
										.setTitle(
												getString(R.string.post_prompts))
										.setMessage(
												getString(R.string.confirm_change_operation))
										.setPositiveButton(
												getString(R.string.confirm),
												new CommonDialog.OnClickCallback() {

													@Override
													public void onClick() {
														showProgressDialog();
														IPDUStatusHandler iUpdateAccountPduStatusHandler = new IPDUStatusHandler() {

															@Override
															public void onDidSendSuccess() {

															}

															@Override
															public void onDidSendFailed() {
																stopProgressDialog();
															}
														};
														LorsatoApp.getInstance(
																ChangePhoneStep2Activity.this)
																.getRoot()
																.getC2SCtrl()
																.mergeWX2PhoneAccount(
																		phoneNumber,
																		iUpdateAccountPduStatusHandler);
													}
												})
										.setNegativeButton(
												getString(R.string.cancel),
												null).show();
							}
						} else if (status == 0) {

							// With status 0 the user confirms sending a code to phoneNumber; any
							// other status does nothing.
							CommonDialog customDialog = new CommonDialog(
									ChangePhoneStep2Activity.this);
							customDialog
									.setMessage(
											String.format(
													getString(R.string.phone_verification_code_send),
													phoneNumber))
									.setPositiveButton(
											getString(R.string.confirm),
											new CommonDialog.OnClickCallback() {

												@Override
												public void onClick() {
													// 发送验证码
													LorsatoApp
															.getInstance(
																	ChangePhoneStep2Activity.this)
															.getRoot()
															.getC2SCtrl()
															.getServerSendPhoneVertifyCode(
																	C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE,
																	phoneNumber,
																	null);
													// A new Timer and a reset count are needed on each
													// confirmation because MyHandler cancels the
													// previous Timer when the count reaches 0.
													mTimer = new Timer();
													countDownTime = AccountGlobal.RESEND_NEED_TIME;
													resendCountDown();
													// Resend stays locked until MyHandler re-enables it
													// at the end of the countdown.
													setButtonUnclickable();
												}
											})
									.setNegativeButton(
											getString(R.string.cancel), null)
									.show();
						}
					}
				} else if ("me_info_send_code_success"
						.equals(action)) {
					int actionType = intent.getIntExtra("me_action_type", 0);
					if (actionType == C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE) {
						// The code travels in the "me_info_send_result" extra and is kept for
						// comparableVertifyCode.
						receiverCode = intent.getStringExtra("me_info_send_result");
						Toast.makeText(
								ChangePhoneStep2Activity.this,
								String.format(
										getString(R.string.phone_verification_code_sended),
										phoneNumber), Toast.LENGTH_SHORT)
								.show();
					}

				} else if (("me_update_new_phone_success").equals(action)) {
					stopProgressDialog();
					int actionType = intent.getIntExtra(
							"me_info_update_type", 0);
					// The activity closes only for the TYPE_NEW_PHONE update type; the spinner
					// above is dismissed for any type.
					if (actionType == C2S_MeInfoUpdate.TYPE_NEW_PHONE) {
						MyToastUtil.showToast(ChangePhoneStep2Activity.this,
								R.string.account_phone_change_success, Toast.LENGTH_SHORT);
						finish();
						overridePendingTransition(
								R.anim.slide_right_in,
								R.anim.slide_right_out);
					}
				} else if (("action_me_info_update_account_merge_success")
						.equals(action)) {
					CommonDialog customDialog = new CommonDialog(
							ChangePhoneStep2Activity.this);
					customDialog
							.setMessage(
									getString(R.string.account_merge_success))
							.setPositiveButton(getString(R.string.ok),
									new CommonDialog.OnClickCallback() {

										@Override
										public void onClick() {
											// Read before logout() and passed to LoginActivity as
											// the "phone" extra in decimal form;
											// FLAG_ACTIVITY_CLEAR_TOP removes activities above an
											// existing LoginActivity in the task.
											long currentAccountId = LorsatoApp
													.getInstance(
															ChangePhoneStep2Activity.this)
													.getRoot().getMe().accountInfo
													.getAccountId();
											LorsatoApp.getInstance(
													ChangePhoneStep2Activity.this)
													.logout();
											Intent intentLogin = new Intent(
													ChangePhoneStep2Activity.this,
													LoginActivity.class);
											intentLogin.putExtra("phone", Long
													.toString(currentAccountId));
											intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intentLogin);
										}
									}).show();
				} else if (("action_me_info_update_account_merge_failed")
						.equals(action)) {
					MyToastUtil.showToast(ChangePhoneStep2Activity.this,
							R.string.merge_phone_failed, Toast.LENGTH_SHORT);
				} else if (("me_update_new_phone_failed").equals(action)) {
					stopProgressDialog();
					MyToastUtil.showToast(ChangePhoneStep2Activity.this,
							R.string.modify_phone_failed, Toast.LENGTH_SHORT);
				}
				// Runs for every broadcast that passes the current-activity check, whatever its
				// action, so any such broadcast dismisses the spinner shown for a merge or update.
				stopProgressDialog();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Dismisses the spinner and unregisters the receiver, pairing with addReceiver.
		stopProgressDialog();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 重新发送验证码按钮不可点击
	 * */
	private void setButtonUnclickable() {
		btnResendCode.setClickable(false);
		btnResendCode
				.setBackgroundResource(R.drawable.btn_style_square_unclickable);
		btnResendCode.setTextColor(getResources().getColor(R.color.gray));
	}

	/**
	 * 重新发送验证码按钮可点击
	 * */
	private void setButtonClickable() {
		btnResendCode.setClickable(true);
		btnResendCode
				.setBackgroundResource(R.drawable.btn_style_circle_green_nopress);
		btnResendCode.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * 完成按钮是否可点击
	 * */

	private void setCompleteButtonUnclickable() {
		btnComplete.setClickable(false);
		btnComplete
				.setBackgroundResource(R.drawable.btn_style_circle_login_unclickable);
		btnComplete.setTextColor(getResources().getColor(R.color.gray));
	}

	private void setCompleteButtonClickable() {
		btnComplete.setClickable(true);
		btnComplete
				.setBackgroundResource(R.drawable.btn_style_circle_orange_nopress);
		btnComplete.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Static, holding only a WeakReference, so queued countdown messages don't keep the activity
	 * alive; messages arriving after it is collected are dropped. It is built in initView on the
	 * UI thread, and a no-argument Handler binds to that thread's Looper, so handleMessage runs
	 * there.
	 */
	static class MyHandler extends Handler {
		WeakReference<ChangePhoneStep2Activity> mActivity;

		MyHandler(ChangePhoneStep2Activity activity) {
			mActivity = new WeakReference<ChangePhoneStep2Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChangePhoneStep2Activity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			// A positive value puts "(n)" before the label, e.g. "(3)"; 0 or less cancels the
			// timer, restores the plain label and re-enables resend.
			if (msg.what > 0) {
				theActivity.btnResendCode.setText("("+msg.what+")"
						+ theActivity
								.getString(R.string.change_phone_send_verification_code));
			} else {
				theActivity.mTimer.cancel();
				theActivity.btnResendCode
						.setText(theActivity
								.getString(R.string.change_phone_send_verification_code));
				theActivity.setButtonClickable();
			}
		}
	}

	private void showProgressDialog() {
		// Created lazily once and reused for every later show.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this,
					getString(R.string.account_changing));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Enables submit for any non-empty text, including spaces only; comparableVertifyCode
		// trims and rejects that case.
		if (s.length() > 0) {
			setCompleteButtonClickable();
		} else {
			setCompleteButtonUnclickable();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns true only for Enter key events, marking them handled; IME actions without a key
		// event return false and get default handling.
		return event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
	}

	@Override
	public void onBackPressed() {
		// Both the back icon and the system back key finish with the slide-right animation.
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}
}
