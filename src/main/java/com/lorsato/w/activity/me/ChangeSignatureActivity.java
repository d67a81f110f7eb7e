/*
 * Edits the account signature. The field is prefilled from the stored account info, limited to
 * SIGNATURE_CHARACTER_LEN characters, and shown with a live counter. Submit sends the trimmed text
 * through the client controller and shows a spinner; the result arrives as a success or failure
 * broadcast that MyReceiver handles. On success with the signature update type the activity
 * returns RESULT_OK and closes; on failure it shows a toast and stays open.
 */
package com.lorsato.w.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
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
import com.lorsato.w.utils.Validator;

public class ChangeSignatureActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher,TextView.OnEditorActionListener {

	private ImageView mBackView;
	private TextView mCountView;
	private EditText mSignatureView;
	private Button mSubmitView;
	private ProgressSpinnerDialog mProgressDialog;
	private MyReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_change_signature_activity);
		initView();
		setListener();
		addReceiver();
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		TextView mTitleView = (TextView) findViewById(R.id.tv_common_title);
		mCountView = (TextView) findViewById(R.id.tv_word_count);
		mSignatureView = (EditText) findViewById(R.id.et_content);
		mSubmitView = (Button) findViewById(R.id.btn_submit);
		// The LengthFilter caps both typed and programmatically set text at
		// SIGNATURE_CHARACTER_LEN characters.
		mSignatureView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				CommonGlobal.SIGNATURE_CHARACTER_LEN) });
		// The counter starts at 0 and is overwritten below when a stored signature exists.
		mCountView.setText(String.format(getString(R.string.count_word),0,CommonGlobal.SIGNATURE_CHARACTER_LEN)) ;
		String signatureString = LorsatoApp.getInstance(this).getRoot()
				.getMe().accountInfo.getSignature();
		
		// Skips a missing or empty signature and the literal string "null"; otherwise the counter
		// counts the trimmed text.
		if (!Validator.isEmpty(signatureString)&&!"null".equals(signatureString)) {
			mSignatureView.setText(signatureString.trim());
			String wordLen = String.format(getString(R.string.count_word),
					mSignatureView.getText().toString().trim().length(),
					CommonGlobal.SIGNATURE_CHARACTER_LEN);
			mCountView.setText(wordLen);
		}
		mTitleView.setText(getString(R.string.change_signature));
		mSubmitView.setText(getString(R.string.submit));
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mSubmitView.setOnClickListener(this);
		mSignatureView.addTextChangedListener(this);
		mSignatureView.setOnEditorActionListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_submit:
			doChangeSignature();
			break;
		default:
			break;
		}

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before,
			int count) {
		// Counts the raw, untrimmed text, so "hi " shows 3 while doChangeSignature sends "hi".
		String wordCount = String.format(getString(R.string.count_word),
				charSequence.length(), CommonGlobal.SIGNATURE_CHARACTER_LEN);
		mCountView.setText(wordCount);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 保存签名
	 */
	private void doChangeSignature() {
		String mSignature = mSignatureView.getText().toString().trim();
		// An empty or blank entry is sent as a single space rather than an empty string.
		if (TextUtils.isEmpty(mSignature)) {
			mSignature = " ";
		}
		showProgressDialog();
		// Only a send failure dismisses the spinner here; otherwise it stays until a result
		// broadcast arrives.
		IPDUStatusHandler iUpdateSignaturePduStatusHandler = new IPDUStatusHandler() {

			@Override
			public void onDidSendSuccess() {

			}

			@Override
			public void onDidSendFailed() {
				stopProgressDialog();
			}
		};

		LorsatoApp.getInstance(this).getRoot()
				.getC2SCtrl()
				.updateMeInfoOfSignature(mSignature, iUpdateSignaturePduStatusHandler);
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

	/**
	 * Registered in onCreate and unregistered in onDestroy; the Android 13 flag, or the permission
	 * on older versions, limits who can send to it.
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("me_update_signature_success");
		filter.addAction("me_update_signature_failed");
		mReceiver = new MyReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("me_update_signature_success"
					.equals(action)) {
				int actionType = intent.getIntExtra("me_info_update_type", 0);
				// Success for another update type is ignored and leaves the spinner shown.
				if (actionType == C2S_MeInfoUpdate.TYPE_SIGNATURE) {
					stopProgressDialog();
					// Passes back the launching intent with RESULT_OK, then closes through
					// onBackPressed.
					ChangeSignatureActivity.this.setResult(RESULT_OK, getIntent());
					onBackPressed();
				}
			} else if ("me_update_signature_failed"
					.equals(action)) {
				// Failure of any type dismisses the spinner and keeps the screen open for another
				// try.
				stopProgressDialog();
				Toast.makeText(ChangeSignatureActivity.this,
						R.string.modify_signutare_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Enter key events are reported as handled; other editor actions fall through to default
		// handling.
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			return true;
		}
		return false;
	}

}
