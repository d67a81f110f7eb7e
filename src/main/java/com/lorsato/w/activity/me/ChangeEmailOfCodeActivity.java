/*
 * Second step of changing the email. On start it asks the server to send a verification code to
 * the address passed in as "email_address", and the code itself comes back in an
 * "action_me_send_email_code_success" broadcast. The user's trimmed entry is compared locally with
 * that received code. A match sends the email update behind a spinner, and a mismatch shows a
 * toast. The update result arrives as a success or failure broadcast, and success returns
 * RESULT_OK with the new address to the calling screen.
 */
package com.lorsato.w.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.c2s.C2S_MeInfoUpdate;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

public class ChangeEmailOfCodeActivity extends BaseActivity implements 
		View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
	private EditText mEmailCodeView;
	private Button mSubmitView;
	private ImageView mBackView;
	private MyReceiver mReceiver;
	private ProgressSpinnerDialog mProgressDialog;
	/**
	 * receiveCode stays null until the code broadcast arrives, and each later broadcast replaces
	 * it, so only the latest code is accepted.
	 */
	private String mNewEmail, receiveCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_input_email_code_activity);
		initView();
		// setListener runs before setButtonUnclickable because attaching a click listener makes
		// the button clickable again.
		setListener();
		setButtonUnclickable();
		addReceiver();
	}

	@Override
	protected void initView() {
		// 发送邮箱验证码
		mNewEmail = getIntent().getStringExtra("email_address");
		// Both callbacks are empty. If the send fails, no code broadcast arrives, receiveCode
		// stays null, and every entry is rejected as a wrong code.
		IPDUStatusHandler iSendEmailCodePduStatusHandler = new IPDUStatusHandler() {
			@Override
			public void onDidSendSuccess() {
				
			}
			@Override
			public void onDidSendFailed() {
				
			}
		};
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().sendEmailCode(mNewEmail, iSendEmailCodePduStatusHandler);
		// 控件初始化
		mBackView = (ImageView) findViewById(R.id.iv_back);
		TextView mHintView =  (TextView) findViewById(R.id.tv_step_second_hint);
		TextView mTitleView = (TextView) findViewById(R.id.tv_common_title);
		mEmailCodeView = (EditText) findViewById(R.id.et_input_content_view2);
		mSubmitView = (Button) findViewById(R.id.btn_submit);
		mTitleView.setText(getString(R.string.email_address));
		mHintView.setText(getString(R.string.check_your_email_code));
		mEmailCodeView.setInputType(InputType.TYPE_CLASS_TEXT);
		mEmailCodeView.setHint(getString(R.string.email_verification_code));
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mSubmitView.setOnClickListener(this);
		mEmailCodeView.setOnEditorActionListener(this);
		mEmailCodeView.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_submit:
			doChangeEmail();
			break;
		}
	}

	/**
	 * Before the code broadcast arrives, receiveCode is null and equals returns false, so an early
	 * submit shows the wrong-code toast and sends no update.
	 */
	private void doChangeEmail() {
		String mEmailCode = mEmailCodeView.getText().toString().trim();
		if (mEmailCode.equals(receiveCode)) {
			// 验证码对上
			showProgressDialog();
			// Only a failed send hides the spinner here; otherwise the spinner stays until the
			// success or failure broadcast arrives.
			IPDUStatusHandler iUpdateEmailPduStatusHandler = new IPDUStatusHandler() {
				@Override
				public void onDidSendSuccess() {
				}

				@Override
				public void onDidSendFailed() {
					stopProgressDialog();
				}
			};
			LorsatoApp.getInstance(ChangeEmailOfCodeActivity.this)
					.getRoot().getC2SCtrl()
					.updateMeInfoOfEmail(mNewEmail, iUpdateEmailPduStatusHandler);
		} else {
			MyToastUtil.showToast(ChangeEmailOfCodeActivity.this,
					R.string.email_verification_code_is_wrong, Toast.LENGTH_SHORT);
		}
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
	
	private void addReceiver(){
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("me_update_email_success");
		filter.addAction("me_update_email_failed");
		filter.addAction("action_me_send_email_code_success");
		mReceiver = new MyReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.toString().trim().length() > 0) {
			setButtonClickable();
		} else {
			setButtonUnclickable();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	private void setButtonUnclickable() {
		mSubmitView.setClickable(false);
		mSubmitView
				.setBackgroundResource(R.drawable.btn_style_circle_login_unclickable);
		mSubmitView.setText(getString(R.string.confirm));
		mSubmitView.setTextColor(getResources().getColor(R.color.gray));
	}

	private void setButtonClickable() {
		mSubmitView.setClickable(true);
		mSubmitView
				.setBackgroundResource(R.drawable.btn_style_circle_orange_selector);
		mSubmitView.setText(getString(R.string.confirm));
		mSubmitView.setTextColor(Color.WHITE);
	}

	/**
	 * Enter key events are consumed so that Enter does nothing in the field; calls with a null
	 * event fall through to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
			return true;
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
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Runs on the main thread. A success broadcast is acted on only when "me_info_update_type" is
	 * the email type. The result reuses this screen's own intent, adding the new address and a
	 * true "email_address_result" flag before closing.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("me_update_email_success".equals(action)) {
				// 修改Email成功,返回上一界面
				stopProgressDialog();
				int infoType = intent.getIntExtra("me_info_update_type", -1);
				if (infoType == C2S_MeInfoUpdate.TYPE_EMAIL) {
					Intent intent2 = getIntent();
					intent2.putExtra("email_address", mNewEmail);
					intent2.putExtra("email_address_result", true);
					ChangeEmailOfCodeActivity.this.setResult(RESULT_OK, intent2);
					onBackPressed();
				}
			} else if ("me_update_email_failed".equals(action)) {
				// 修改Email失败
				stopProgressDialog();
				Toast.makeText(ChangeEmailOfCodeActivity.this,
						R.string.change_email_address_failed, Toast.LENGTH_SHORT).show();
			}else if("action_me_send_email_code_success".equals(action)){
				// 获取邮箱验证码
				receiveCode = intent.getStringExtra("me_info_send_result");
				// An empty or missing code means sending failed. That value is still stored, so
				// submissions keep being rejected until a later broadcast brings a real code.
				if (Validator.isEmpty(receiveCode)) {
					Toast.makeText(ChangeEmailOfCodeActivity.this,
							R.string.send_verification_code_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
