/*
 * Drives the screen where the user enters a new phone number, requests a verification code and
 * then saves that number to the current account, or merges accounts. "Send" validates the number
 * locally and asks the server whether it exists. Results come back as broadcasts to MyReceiver,
 * which either sends the code request or first asks the user to confirm a merge. A Timer counts
 * down through MyHandler to re-enable the send button. On "Next", the typed code is compared with
 * the code received by broadcast, and the merge or update request is issued; later broadcasts
 * close the progress dialog and finish or log out.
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
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 个人设置/设置手机号
 *
 */

public class SetPhoneActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener,TextWatcher{

	private EditText etInputPhone;
	private EditText etInputCode;
	private ImageView ivBackView;
	private Button btnNext;
	private Button btnSendAgain;
	/**
	 * Recreated on every code request; the previous instance is cancelled first so only one
	 * countdown task runs.
	 */
	private Timer mTimer;
	private MyHandler myHandler;
	/**
	 * receiveCode is the code delivered by the send-code broadcast, which "Next" compares against
	 * the user's input; the text watcher on the phone field clears it.
	 */
	private String phoneNumber,receiveCode;
	/**
	 * Decremented by the timer thread on each tick; the value before the decrement becomes the
	 * message sent to MyHandler.
	 */
	private int resendNeedTime = AccountGlobal.RESEND_NEED_TIME;
	private MyReceiver receiver;
	/**
	 * Set only when the user confirms the merge dialog; it chooses between the merge request and
	 * the plain phone update.
	 */
	private boolean isNeedMerge = false;
	private ProgressSpinnerDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_get_password_enter_code_activity);
		initView();
		setListener();
		addReceiver();
		// Next stays disabled until the code field receives text.
		setNextButtonUnclickable();
	}
	
	@Override
	protected void initView() {
		ivBackView = (ImageView) this.findViewById(R.id.iv_get_password_phone_code_back);
		TextView tvTitleView = (TextView) this.findViewById(R.id.tv_get_password_code_title);
		etInputPhone = (EditText) this.findViewById(R.id.et_enter_phone_number);
		etInputCode = (EditText) this.findViewById(R.id.et_enter_message_code);
		btnNext = (Button) this.findViewById(R.id.btn_get_password_code_complete);
		btnSendAgain = (Button) this.findViewById(R.id.btn_get_password_send_vertify_code_again);
		tvTitleView.setText(getString(R.string.bind_phone));
		etInputPhone.setHint(getString(R.string.change_phone_new_phone));
		btnNext.setText(getString(R.string.next));
		// Created during onCreate, so the handler is bound to the main thread's looper and can
		// touch views.
		myHandler = new MyHandler(this);
	}

	@Override
	protected void setListener() {
		ivBackView.setOnClickListener(this);
		btnSendAgain.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		etInputPhone.setOnEditorActionListener(this);
		etInputCode.setOnEditorActionListener(this);
		// The activity itself watches the code field so that Next is enabled only while a code has
		// been typed.
		etInputCode.addTextChangedListener(this);
		etInputPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Editing the number discards the received code and the merge decision, so a code
				// sent to an earlier number cannot confirm a new one.
				resetHandleStatus();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_password_send_vertify_code_again:			
			checkPhoneNumber();
			break;

		case R.id.iv_get_password_phone_code_back:
			onBackPressed();
			break;
			
		case R.id.btn_get_password_code_complete:
			comparableVertifyCode();
			break;
			
		default:
			break;
		}
	}
	
	private void resendCountDown(){
		// Timer tasks run on a background thread, so each tick only posts a Message and the
		// handler updates the UI. For example, with a start of 3 the messages are 3, 2, 1, 0; the
		// 0 message cancels the timer.
		mTimer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = resendNeedTime--;
				myHandler.sendMessage(msg);	
			}
		}, AccountGlobal.DELAY_TIME, AccountGlobal.PERIOD_TIME);
	}
	
	/*
	 * 先检查手机号是否为空，是否符合规则，后检查服务器是否已存在，根据回调判断是否继续发送验证码
	 */
	private void checkPhoneNumber(){
		// Kept in a field because sendCodeCountDown and the send-code toast later use this value.
		phoneNumber = etInputPhone.getText().toString().trim();	
		if (Validator.isEmpty(phoneNumber)) {
			MyToastUtil.showToast(this, R.string.enter_phone_number, Toast.LENGTH_SHORT);		
		}else if (!Validator.isPhoneValid(phoneNumber)){			
			MyToastUtil.showToast(this, R.string.enter_valid_phone_number, Toast.LENGTH_SHORT);	
		}else {
			// No status handler is passed; the outcome arrives as the
			// action_me_check_phone_is_exist broadcast.
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().checkPhoneIsExistOnServer(C2S_MeAction.ACTION_CHECK_PHONE_EXIST, phoneNumber, null);
		}		
	}
	
	private void resetHandleStatus(){
		isNeedMerge = false;
		receiveCode = "";
	}
	
	private void comparableVertifyCode(){
		phoneNumber = etInputPhone.getText().toString().trim();
		String userEnterCode = etInputCode.getText().toString().trim();
		if (Validator.isEmpty(userEnterCode)) {
			MyToastUtil.showToast(this, R.string.phone_verification_code_is_empty, Toast.LENGTH_SHORT);
		}else if (!Validator.isEqual(userEnterCode, receiveCode)) {
			MyToastUtil.showToast(this, R.string.phone_verification_code_is_wrong, Toast.LENGTH_SHORT);
		}else {
			showProgressDialog();
			// A successful send leaves the spinner up until a result broadcast dismisses it; only
			// a failed send dismisses it here.
			IPDUStatusHandler iupdateAccountPduStatusHandler = new IPDUStatusHandler() {
				
				@Override
				public void onDidSendSuccess() {
					
				}
				
				@Override
				public void onDidSendFailed() {
					stopProgressDialog();
				}
			};
			if (isNeedMerge) {
				LorsatoApp.getInstance(this).getRoot().getC2SCtrl().mergeWX2PhoneAccount(phoneNumber, iupdateAccountPduStatusHandler);	
			}else {
				LorsatoApp.getInstance(this).getRoot().getC2SCtrl().updateMeInfoOfPhone(phoneNumber,iupdateAccountPduStatusHandler);	
			}
					
		}
	}

	private void addReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_me_check_phone_is_exist");
		filter.addAction("me_info_send_code_success");
		filter.addAction("action_me_info_update_account_merge_success");
		filter.addAction("action_me_info_update_account_merge_failed");
		filter.addAction("me_update_new_phone_success");
		filter.addAction("me_update_new_phone_failed");
		receiver = new MyReceiver();
		// From Android 13 the not-exported flag keeps the receiver private; older versions guard
		// it with a permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	private class MyReceiver extends BroadcastReceiver{
			
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts that arrive while another activity is current are dropped, not queued.
			if(LorsatoApp.currentActivity != SetPhoneActivity.this){
        		return;
        	}
			if ("action_me_check_phone_is_exist".equals(action)){				
				int actionType = intent.getIntExtra("me_action_type", 0);
				int status = intent.getIntExtra("me_info_send_result", 0);
				if (actionType == C2S_MeAction.ACTION_CHECK_PHONE_EXIST) {
					// Status 1 leads to a toast if the current account already has a valid phone,
					// and otherwise to a merge confirmation. Status 0 requests the code directly,
					// and any other status is ignored.
					if (status == 1) {
						boolean available = Validator.isPhoneValid(LorsatoApp.getInstance(SetPhoneActivity.this).getRoot().getMe().accountInfo.getPhone());;
						if (available) {
							MyToastUtil.showToast(SetPhoneActivity.this, R.string.confirm_phone_used, Toast.LENGTH_SHORT);	
						}else {
							final CommonDialog customDialog = new CommonDialog(SetPhoneActivity.this);
							customDialog.setTitle(getString(R.string.post_prompts)).setMessage(getString(R.string.confirm_change_operation))
							.setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
								
								@Override
								public void onClick() {
									// The flag must be set before the code is sent, because "Next"
									// reads it only after a matching code arrives.
									isNeedMerge = true;	
									sendCodeCountDown();
								}
							}).setNegativeButton(getString(R.string.cancel), null).show();
						}
					}else if (status == 0) {
						sendCodeCountDown();
					}
				}
			}else if (action.equals("me_info_send_code_success")) {			
				int actionType = intent.getIntExtra("me_action_type", 0);
				if (actionType == C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE) {
					// Stores the code for the later comparison in comparableVertifyCode.
					receiveCode = intent.getStringExtra("me_info_send_result");
					Toast.makeText(SetPhoneActivity.this, String.format(getString(R.string.phone_verification_code_sended),phoneNumber), Toast.LENGTH_SHORT).show();
				}
			}else if ("action_me_info_update_account_merge_success".equals(action)) {
				final CommonDialog customDialog = new CommonDialog(SetPhoneActivity.this);
				customDialog.setMessage(getString(R.string.account_merge_success))
				.setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
					
					@Override
					public void onClick() {
						// The login screen is pre-filled with the account phone, or with the
						// account ID as text when that phone is not valid.
						String phone = LorsatoApp.getInstance(SetPhoneActivity.this).getRoot().getMe().accountInfo.getPhone();
						boolean available = Validator.isPhoneValid(phone);
						if (!available) {
							long currentAccountId = LorsatoApp.getInstance(SetPhoneActivity.this).getRoot().getMe().accountInfo.getAccountId();
							phone = Long.toString(currentAccountId);
						}
						// Logs out first, then opens login with CLEAR_TOP so the activities above
						// it in the task are removed.
						LorsatoApp.getInstance(SetPhoneActivity.this).logout();
						Intent intentLogin = new Intent(SetPhoneActivity.this,LoginActivity.class);
						intentLogin.putExtra("phone", phone);
						intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentLogin);
					}
				}).show();	
			}else if ("action_me_info_update_account_merge_failed".equals(action)) {
				// On merge failure the screen stays open and the code remains usable for another
				// try.
				stopProgressDialog();
				MyToastUtil.showToast(SetPhoneActivity.this, R.string.merge_phone_failed, Toast.LENGTH_SHORT);
			}else if ("me_update_new_phone_success".equals(action)) {
				stopProgressDialog();
				Toast.makeText(SetPhoneActivity.this, R.string.set_phone_success, Toast.LENGTH_SHORT).show();
				// Leaves the screen with the same slide animation as the back button.
				onBackPressed();
			}else if ("me_update_new_phone_failed".equals(action)) {
				stopProgressDialog();
				Toast.makeText(SetPhoneActivity.this, R.string.set_failed, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Checks only length; the code itself is validated when Next is tapped.
		if (s.length() > 0) {
			setNextButtonClickable();
		}else {
			setNextButtonUnclickable();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	private void sendCodeCountDown(){		
		// The countdown restarts from the full value on every send, even when an earlier countdown
		// is still running.
		resendNeedTime = AccountGlobal.RESEND_NEED_TIME;		
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getServerSendPhoneVertifyCode(C2S_MeAction.ACTION_SEND_PHONE_VERTIFY_CODE, phoneNumber,null);
		// Cancelling the old timer stops its task, so two tasks cannot both decrement
		// resendNeedTime.
		if (mTimer != null) {
			mTimer.cancel();
		}				
		mTimer = new Timer();
		resendCountDown();
		// Resend stays disabled until the handler receives the 0 tick.
		setButtonUnclickable();
	}
	
	private void setButtonUnclickable(){
		btnSendAgain.setClickable(false);
		btnSendAgain.setBackgroundResource(R.drawable.btn_style_square_unclickable);
		btnSendAgain.setTextColor(getResources().getColor(R.color.gray));
	}
	
	private void setButtonClickable(){
		btnSendAgain.setClickable(true);
		btnSendAgain.setBackgroundResource(R.drawable.btn_style_circle_green_nopress);
		btnSendAgain.setTextColor(getResources().getColor(R.color.white));
	}
	
	private void setNextButtonUnclickable(){
		btnNext.setClickable(false);
		btnNext.setBackgroundResource(R.drawable.btn_style_circle_login_unclickable);
		btnNext.setTextColor(getResources().getColor(R.color.gray_word));
	}
	
	private void setNextButtonClickable(){
		btnNext.setClickable(true);
		btnNext.setBackgroundResource(R.drawable.btn_style_circle_orange_nopress);
		btnNext.setTextColor(getResources().getColor(R.color.white));
	}
	
	 private void showProgressDialog() {
		// Created lazily once and reused for later requests.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.loading));
		}
		mProgressDialog.show(true);
	 }

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	static class MyHandler extends Handler{
		/**
		 * A weak reference keeps pending messages from holding the activity alive.
		 */
		WeakReference<SetPhoneActivity> mActivity;
		
		MyHandler(SetPhoneActivity activity){
			mActivity = new WeakReference<SetPhoneActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SetPhoneActivity theActivity = mActivity.get();
			// A positive value shows the remaining seconds in front of the label; a value of 0 or
			// less stops the timer and restores the plain, clickable button.
			if (msg.what > 0) {
				theActivity.btnSendAgain.setText("("+msg.what+")"+theActivity.getString(R.string.change_phone_send_verification_code));
			}else {
				theActivity.mTimer.cancel();
				theActivity.btnSendAgain.setText(theActivity.getString(R.string.change_phone_send_verification_code));
				theActivity.setButtonClickable();
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter key events are consumed, so pressing Enter in either field does nothing. Editor
		// actions without a key event return false and get default handling.
		if (event != null) {
            return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        }
        return false;
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopProgressDialog();
		// Pairs with the registration in onCreate. The timer is cancelled as well so no ticks
		// reach the handler after destruction.
		unregisterReceiver(receiver);
		receiver = null;
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
