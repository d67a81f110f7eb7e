/*
 * Lets the user enter a new email address and checks that it is free before a code is sent to it.
 * Submit trims the input, then either closes at once when it matches the stored email, shows a
 * toast when the format is invalid, or sends a uniqueness check behind a spinner. The server's
 * answer comes back as an "action_me_check_email_is_exist" broadcast. A free address opens
 * ChangeEmailOfCodeActivity for result, and the address that screen returns is passed on to this
 * screen's caller. The submit button is enabled only while the field holds non-blank text.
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
import android.text.InputFilter;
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
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.c2s.C2S_MeAction;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

/**
 * mCurrentEmailString is the stored address, read once in initView. mNewEmail is the last
 * submitted address, which the receiver forwards to the code screen.
 */
public class ChangeEmailActivity extends BaseActivity implements 
	View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
	private EditText mEmailView;
	private Button mSubmitView;
	private ImageView mBackView;
	private TextView mCountView;
	private MyReceiver mReceiver;
	private ProgressSpinnerDialog mProgressDialog;
	private String mCurrentEmailString, mNewEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_input_email_activity);
		// setListener runs before setButtonUnclickable because attaching a click listener makes a
		// view clickable again; the reverse order would leave the button active on an empty form.
		initView();
		setListener();
		setButtonUnclickable();
		addReceiver();
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mEmailView = (EditText) findViewById(R.id.et_content);
		mSubmitView = (Button) findViewById(R.id.btn_submit);
		TextView tvTitleView = (TextView) findViewById(R.id.tv_common_title);
		mCountView = (TextView) findViewById(R.id.tv_word_count);
		// 限制长度，动态设置最大长度
		mCountView.setText(String.format(getString(R.string.count_word), 0, CommonGlobal.EMAIL_CHARACTER_MAX_LEN));
		// The length filter caps input at the same maximum the counter shows, so the typed count
		// never goes past it.
		mEmailView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				CommonGlobal.EMAIL_CHARACTER_MAX_LEN) });
		tvTitleView.setText(getString(R.string.email_address));
		mEmailView.setHint(getString(R.string.email_address));
		mCurrentEmailString = SettingsDao.getValueByName("email");
		// A stored address prefills the field and the counter. An empty or "null" value leaves the
		// field blank and the counter at 0 of the maximum.
		if (!Validator.isEmpty(mCurrentEmailString) && !"null".equals(mCurrentEmailString)) {
			mEmailView.setText(mCurrentEmailString);
			mCountView.setText(Integer.toString(CommonGlobal.EMAIL_CHARACTER_MAX_LEN - mCurrentEmailString.length()));
			mCountView.setText(String.format(getString(R.string.count_word), mEmailView.getText().toString()
					.trim().length(), CommonGlobal.EMAIL_CHARACTER_MAX_LEN));
		}
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mSubmitView.setOnClickListener(this);
		mEmailView.addTextChangedListener(this);
		mEmailView.setOnEditorActionListener(this);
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
	 * The input is trimmed first, so an entry that differs from the stored address only by
	 * surrounding spaces still counts as unchanged and closes without a request.
	 */
	private void doChangeEmail() {
		mNewEmail = mEmailView.getText().toString().trim();
		if (!Validator.isEmpty(mCurrentEmailString) && !"null".equals(mCurrentEmailString) 
				&& mCurrentEmailString.equals(mNewEmail)) {
			// 与当前邮箱相等，直接退出
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		} else if(!Validator.isEmailValid(mNewEmail)) {
			MyToastUtil.showToast(ChangeEmailActivity.this, R.string.account_invalid_email, Toast.LENGTH_SHORT);
		} else {
			showProgressDialog();
			// A successful send does nothing here because the answer arrives later by broadcast.
			// Only a failed send hides the spinner, since no broadcast will follow it.
			IPDUStatusHandler iCheckEmailPduStatusHandler = new IPDUStatusHandler() {
				@Override
				public void onDidSendSuccess() {
				}

				@Override
				public void onDidSendFailed() {
					stopProgressDialog();
				}
			};
			LorsatoApp.getInstance(ChangeEmailActivity.this).getRoot().getC2SCtrl().checkEmailIsUnique(mNewEmail, iCheckEmailPduStatusHandler);
		}
	}
	
	private void setButtonUnclickable() {
		mSubmitView.setClickable(false);
		mSubmitView.setBackgroundResource(R.drawable.btn_style_circle_login_unclickable);
		mSubmitView.setText(getString(R.string.send_email_address_message_code));
		mSubmitView.setTextColor(getResources().getColor(R.color.gray_word));
	}

	private void setButtonClickable() {
		mSubmitView.setClickable(true);
		mSubmitView.setBackgroundResource(R.drawable.btn_style_circle_orange_selector);
		mSubmitView.setText(getString(R.string.send_email_address_message_code));
		mSubmitView.setTextColor(Color.WHITE);
	}
	
	/**
	 * A single dialog is created on first use and reused for every later submission.
	 */
	private void showProgressDialog(){
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this,
					getString(R.string.account_checking));
		}
		mProgressDialog.show(true);
	}
	
	private void stopProgressDialog(){
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void addReceiver(){
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_me_check_email_is_exist");
		mReceiver = new MyReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * SET_EMAIL returns only from the code screen after the update succeeded. Its address is
	 * copied into this screen's own intent and returned, so the caller receives "email_address"
	 * directly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == AccountGlobal.SET_EMAIL) {
				String address = data.getStringExtra("email_address");
				Intent addressIntent = getIntent();
				addressIntent.putExtra("email_address", address);
				setResult(RESULT_OK, addressIntent);
				onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The button follows the trimmed text, but the counter counts the raw length with spaces.
		// For example, typing "  a" enables the button and shows 3.
		if (s.toString().trim().length() > 0) {
			setButtonClickable();
		}else{
			setButtonUnclickable();
		}
		mCountView.setText(String.format( getString(R.string.count_word), s.length(), CommonGlobal.EMAIL_CHARACTER_MAX_LEN));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Enter key events are consumed so that Enter does nothing in the field. Editor-action calls
	 * with a null event return false and get the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
			return true;
		}
		return false;
	}

	/**
	 * Every answer hides the spinner first. A result of 1 means the address is taken and 0 means
	 * it is free. Any other value, including -1 when the extra is missing, only hides the spinner.
	 */
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("action_me_check_email_is_exist".equals(action)){
				// 提交邮箱收到服务器通知
				stopProgressDialog();
				int actionType = intent.getIntExtra("me_action_type", -1);
				int resutlType = intent.getIntExtra("me_info_send_result", -1);
				if (actionType == C2S_MeAction.ACTION_CHECK_EMAIL_EXIST) {
					if (resutlType == 1) {
						Toast.makeText(ChangeEmailActivity.this, 
								getString(R.string.email_is_used), Toast.LENGTH_SHORT).show();
					}else if(resutlType == 0){
						// 若邮箱不存在，则跳转
						Intent intent2 = new Intent(
								ChangeEmailActivity.this,
								ChangeEmailOfCodeActivity.class);
						intent2.putExtra("email_address", mNewEmail);
						startActivityForResult(intent2, AccountGlobal.SET_EMAIL);
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_left_out);
					}
				}
			}
		}
	}
}
