/*
 * Lets the user set a login password: the entered text is checked for length and allowed
 * characters, a spinner is shown, and an update request is sent through the app's C2S controller.
 * The outcome arrives later as a broadcast, caught by the inner receiver that is registered in
 * onCreate and unregistered in onDestroy. A success broadcast with the password update type closes
 * the screen, and a failure broadcast dismisses the spinner and shows a toast. A send failure
 * reported by the status handler also dismisses the spinner.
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

public class SetLoginPassWordActivity extends BaseActivity implements
										View.OnClickListener,TextView.OnEditorActionListener{
	private ImageView ivImgVBack;
	private EditText etLoginPass;
	private Button btnSetLoginPass;
	private ProgressSpinnerDialog mProgressDialog;
	private MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_set_pay_pass_activity);
		initView();
		setListener();
		// The receiver is registered before any submit can happen, so a reply broadcast cannot
		// arrive before there is a listener for it.
		addReceiver();
	}

	@Override
	protected void initView() {
		ivImgVBack = (ImageView) findViewById(R.id.iv_back);
		TextView tvTitleView = (TextView) findViewById(R.id.tv_common_title);
		TextView tvHintView = (TextView)findViewById(R.id.tv_step_first_hint);
		etLoginPass = (EditText) findViewById(R.id.et_input_content_view1);
		btnSetLoginPass = (Button) findViewById(R.id.btn_submit);
		// The title, hint and button labels are set in code, so the layout's own labels are
		// replaced here.
		tvTitleView.setText(getString(R.string.set_login_password));
		tvHintView.setText(getText(R.string.login_password));
		btnSetLoginPass.setText(getString(R.string.submit));
	}
	
	@Override
	protected void setListener() {
		ivImgVBack.setOnClickListener(this);
		btnSetLoginPass.setOnClickListener(this);
		etLoginPass.setOnEditorActionListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		final String loginPassword = etLoginPass.getText().toString();
		// Length is checked before the character rules, so a too-short password gets the length
		// message even if its characters are also invalid.
		if (!Validator.isPasswordLengthValid(loginPassword)) {
			MyToastUtil.showToast(this, R.string.phone_your_invalid_password, Toast.LENGTH_SHORT);
			return;
		}
		if (!Validator.isPasswordValid(loginPassword)) {
			MyToastUtil.showToast(this, R.string.regist_input_password_illegal, Toast.LENGTH_SHORT);
			return;
		}
		showProgressDialog();
		// Only a send failure is handled here; after a successful send the spinner stays up until
		// one of the two broadcasts arrives.
		IPDUStatusHandler iupdatePasswordPduStatusHandler = new IPDUStatusHandler() {
			@Override
			public void onDidSendSuccess() {
			}

			@Override
			public void onDidSendFailed() {
				stopProgressDialog();
			}
		};
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().updateMeInfoOfPassword(loginPassword, iupdatePasswordPduStatusHandler);
	}
	
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("me_update_password_success");
		filter.addAction("me_update_password_failed");
		receiver = new MyReceiver();
		// From API 33 the flag marks the receiver as not exported; older versions limit senders by
		// a permission instead, and the null handler runs onReceive on the main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver,filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("me_update_password_success".equals(action)) {
				// A success broadcast for another update type, or one missing the extra (read as
				// 0), is ignored and leaves the spinner showing.
				int me_Info_Update_Type = intent.getIntExtra("me_info_update_type", 0);
				if(me_Info_Update_Type == C2S_MeInfoUpdate.TYPE_PASSWORD){
					stopProgressDialog();
					Toast.makeText(SetLoginPassWordActivity.this, R.string.login_password_set_success, Toast.LENGTH_SHORT).show();
					// onBackPressed here already calls finish and sets the slide transition; the
					// next two lines repeat the same steps.
					onBackPressed();
					finish();
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
			}else if ("me_update_password_failed".equals(action)) {
				stopProgressDialog();
				MyToastUtil.showToast(SetLoginPassWordActivity.this, R.string.login_password_set_failed, Toast.LENGTH_SHORT);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// The receiver was registered in onCreate, so it is always set by the time this runs.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	private void showProgressDialog() {
		// The dialog is created on the first submit and reused for later ones.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.account_changing));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		// The dialog is still null if submit never got past validation.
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
		// Returns true only for an Enter key event, which consumes it; IME action buttons arrive
		// with a null event and fall through to default handling, and neither case submits.
		return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
	}
	
}
