/*
 * Collects a login password and a pay password for the phone number passed in the launching
 * intent, checks both on the device, and sends them together through the app's C2S controller. The
 * pay password may be left empty when the intent sets the "pay_optional_input" flag. Submitting
 * shows a progress dialog, which closes when the send fails or when a result broadcast arrives.
 * The receiver for that broadcast is registered in onCreate and unregistered in onDestroy, and a
 * success result of the matching update type closes the screen.
 */
package com.lorsato.w.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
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
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.c2s.C2S_MeInfoUpdate;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

public class SetPayAndLoginPassActivity extends BaseActivity implements OnClickListener,
		OnEditorActionListener {

	private EditText etInputLoginPass;
	private EditText etInputPayPass;
	private Button btnComplete;
	private ImageView ivImgVBack;
	private ProgressSpinnerDialog mProgressDialog;
	private MyReceiver receiver;
	/**
	 * Read from the "pay_optional_input" extra, defaulting to false; when true an empty pay
	 * password is accepted and only a non-empty one is validated.
	 */
	private boolean isPayPassOptional = false;
	/**
	 * Taken from the "phone_number" extra and sent with both passwords; it is null when the extra
	 * is absent.
	 */
	private String userPhoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_set_pay_and_login_pass_activity);
		initView();
		setListener();
		addReceiver();
	}

	@Override
	protected void initView() {
		isPayPassOptional = getIntent().getBooleanExtra("pay_optional_input", false);
		userPhoneNumber = getIntent().getStringExtra("phone_number");
		ivImgVBack = (ImageView) findViewById(R.id.iv_back);
		etInputLoginPass = (EditText) findViewById(R.id.et_input_password);
		etInputPayPass = (EditText) findViewById(R.id.et_input_paypass);
		TextView tvTitleView = (TextView) findViewById(R.id.tv_common_title);
		btnComplete = (Button) findViewById(R.id.btn_next);
		tvTitleView.setText(getString(R.string.bind_phone));
		// The login hint always uses the "must input" wording; only the pay password hint below
		// depends on the optional flag.
		etInputLoginPass.setHint(String.format(getString(R.string.account_input_login_pass),
				getString(R.string.account_must_input)));

		// 判断支付密码非必输
		if (isPayPassOptional) {
			etInputPayPass.setHint(String.format(getString(R.string.account_input_paypass),
					getString(R.string.account_optional_input)));
		} else {
			etInputPayPass.setHint(String.format(getString(R.string.account_input_paypass),
					getString(R.string.account_must_input)));
		}
	}

	@Override
	protected void setListener() {
		ivImgVBack.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		etInputLoginPass.setOnEditorActionListener(this);
		etInputPayPass.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_next:
			checkInputContent();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order: login length, Chinese characters, login format, then the pay
	 * password, then that the two differ. The first check that fails shows its toast and stops, so
	 * each tap gives at most one message.
	 */
	private void checkInputContent() {
		String loginPass = etInputLoginPass.getText().toString().trim();
		String payPass = etInputPayPass.getText().toString().trim();

		if (!Validator.isPasswordLengthValid(loginPass)) {
			MyToastUtil.showToast(this, R.string.phone_your_invalid_password, Toast.LENGTH_SHORT);
			return;
		}
		// A login password that passes the length check but contains Chinese characters or fails
		// the format check gets the same illegal-password toast.
		if (Validator.isContainChinese(loginPass)) {
			MyToastUtil.showToast(this, R.string.regist_input_password_illegal, Toast.LENGTH_SHORT);
		} else if (!Validator.isPasswordValid(loginPass)) {
			MyToastUtil.showToast(this, R.string.regist_input_password_illegal, Toast.LENGTH_SHORT);
		} else {
			if (isPayPassOptional) {
				// An empty optional pay password skips validation and falls through to the
				// equality check, e.g. login "abc123" and pay "" differ, so the request is sent
				// with an empty pay password.
				if (Validator.isEmpty(payPass)) {
				} else {
					if (!checkPayPass(payPass)) {
						return;
					}
				}
			} else {
				if (!checkPayPass(payPass)) {
					return;
				}
			}

			// Both values were trimmed, so "abc123 " and "abc123" count as equal and are rejected.
			if (loginPass.equals(payPass)) {
				MyToastUtil.showToast(this, R.string.confrim_pay_login_pass_can_not_match,
						Toast.LENGTH_SHORT);
			} else {
				// The dialog stays up until onDidSendFailed or a result broadcast dismisses it; a
				// successful send alone leaves it showing, because the server's reply comes later
				// through MyReceiver.
				showProgressDialog();
				IPDUStatusHandler iupdatePaypassPduStatusHandler = new IPDUStatusHandler() {
					@Override
					public void onDidSendSuccess() {
					}

					@Override
					public void onDidSendFailed() {
						stopProgressDialog();
					}
				};
				LorsatoApp.getInstance(this)
						.getRoot()
						.getC2SCtrl()
						.updateMeInfoOfPayLoginPass(userPhoneNumber, loginPass, payPass,
								iupdatePaypassPduStatusHandler);
			}
		}
	}

	/**
	 * Applies the same length and character rules as the login password; on false a toast has
	 * already been shown and the caller only needs to return.
	 */
	private boolean checkPayPass(String payPass) {
		if (!Validator.isPasswordLengthValid(payPass)) {
			MyToastUtil.showToast(this, R.string.phone_your_invalid_password, Toast.LENGTH_SHORT);
			return false;
		}
		if (Validator.isContainChinese(payPass) || !Validator.isPasswordValid(payPass)) {
			MyToastUtil.showToast(this, R.string.regist_input_password_illegal, Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("me_update_pay_login_password_success");
		filter.addAction("me_update_pay_login_password_failed");
		receiver = new MyReceiver();
		// From API 33 the RECEIVER_NOT_EXPORTED flag keeps the receiver private; older versions
		// instead limit senders to holders of the app's own permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * Success closes the screen only when the update type is TYPE_PHONE_PAY_LOGIN; a success of
	 * any other type is ignored and the dialog stays. The failure action is handled without a type
	 * check.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("me_update_pay_login_password_success".equals(action)) {
				int type = intent.getIntExtra("me_info_update_type", 0);
				if (type == C2S_MeInfoUpdate.TYPE_PHONE_PAY_LOGIN) {
					stopProgressDialog();
					Toast.makeText(SetPayAndLoginPassActivity.this, R.string.set_success,
							Toast.LENGTH_SHORT).show();
					onBackPressed();
				}
			} else if ("me_update_pay_login_password_failed".equals(action)) {
				stopProgressDialog();
				MyToastUtil.showToast(SetPayAndLoginPassActivity.this, R.string.set_failed,
						Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses any dialog that is still showing so it does not outlive the activity; the
		// receiver is always registered in onCreate, so unregistering here is balanced.
		stopProgressDialog();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void showProgressDialog() {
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
}
