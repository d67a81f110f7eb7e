/*
 * First step of pay-password recovery. The user types a phone number, which is checked with
 * Validator for emptiness and format and then compared with the phone stored on the account. Only
 * a match opens GetPayPassOfCodeActivity, which sends its code to that stored phone, and this
 * screen finishes so that Back skips it. Each failure shows a toast and leaves the user here.
 */
package com.lorsato.w.activity.me;

import android.content.Intent;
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
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

/**
 * 跟手机验证码找回支付密码
 */
public class GetPayPassOfPhoneActivity extends BaseActivity implements OnClickListener,
		OnEditorActionListener {

	private ImageView ivBackView;
	private EditText etPhone;
	private Button btnGetCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_get_paypass_of_phone_activity);
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		ivBackView = (ImageView) findViewById(R.id.iv_back);
		etPhone = (EditText) findViewById(R.id.et_enter_phone_number);
		TextView tvTitle = (TextView) findViewById(R.id.tv_common_title);
		btnGetCode = (Button) findViewById(R.id.btn_next_step);
		tvTitle.setText(getString(R.string.action_get_pay_password));
	}

	@Override
	protected void setListener() {
		ivBackView.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		etPhone.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_next_step:
			checkPhoneNumber();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证手机输入框.
	 *
	 */
	private void checkPhoneNumber() {
		// Checks run in order, so an empty field reports emptiness rather than an invalid format.
		String _phoneNumber = etPhone.getText().toString().trim();
		if (Validator.isEmpty(_phoneNumber)) {
			MyToastUtil.showToast(this, R.string.address_phone_empty, Toast.LENGTH_SHORT);
		} else if (!Validator.isPhoneValid(_phoneNumber)) {
			MyToastUtil.showToast(this, R.string.regist_account_illegal, Toast.LENGTH_SHORT);
		} else {
			getPayPassAndSendCode(_phoneNumber);
		}
	}

	private void getPayPassAndSendCode(String phoneNumber) {
		// The typed number only has to match the account's stored number; the next screen always
		// sends the code to the stored number.
		String localPhoneNumber = LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getPhone();
		if (Validator.isEqual(localPhoneNumber, phoneNumber)) {
			Intent intent = new Intent(this, GetPayPassOfCodeActivity.class);
			startActivity(intent);
			this.finish();
			// Slides in from the left going forward, while onBackPressed uses the right-side
			// animation to go back.
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		} else {
			MyToastUtil.showToast(this, R.string.bind_phone_not_same, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Reports only Enter key events as handled; IME actions that arrive with a null event
		// return false.
		return ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER));
	}

}
