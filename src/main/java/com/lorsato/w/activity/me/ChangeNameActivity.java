/*
 * Lets the user rename their account. The name field is prefilled with the current account name,
 * capped at NAME_LENGTH characters, and a live counter shows how many are used. Submit checks the
 * trimmed text, shows a spinner and sends the new name through the root's C2S controller. The
 * outcome arrives later as a local broadcast handled by MyReceiver. On success the name goes back
 * to the caller as the activity result; on failure, or if sending fails, the spinner is dismissed.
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
import com.lorsato.w.utils.MyToastUtil;

public class ChangeNameActivity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

	private ImageView mBackView;
	private TextView mTitleView;
	private EditText mNameView;
	private Button mSubmitView;
	private TextView mCountView;

	private MyReceiver mReceiver;

	/**
	 * Trimmed name from the last submit; MyReceiver reads it on success, so it must be set before
	 * the update request is sent.
	 */
	private String mName;

	private ProgressSpinnerDialog mProgressDialog;

	// 输入的字符长度（字）
	private static final int NAME_LENGTH = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_change_name_activity);

		initView();
		setListener();

		addReceiver();
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mTitleView = (TextView) findViewById(R.id.tv_common_title);
		mNameView = (EditText) findViewById(R.id.et_content);
		mSubmitView = (Button) findViewById(R.id.btn_submit);
		mCountView = (TextView) findViewById(R.id.tv_word_count);

		String mName = LorsatoApp.getInstance(this).getRoot().getMe().accountInfo
				.getName();

		mTitleView.setText(getString(R.string.change_account_name));
		// Editor input is capped at 12 characters, and the counter is formatted from count_word
		// with the used length and the limit.
		mNameView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(NAME_LENGTH)});
		String num = String.format(getString(R.string.count_word), 0, NAME_LENGTH);
		mCountView.setText(num);
		mNameView.setText(mName);
		// Recounts after prefilling using the trimmed length, so spaces around the stored name are
		// not counted here, unlike in onTextChanged.
		num = String.format(getString(R.string.count_word), mNameView.getText().toString().trim().length(), NAME_LENGTH);
		mCountView.setText(num);
		mSubmitView.setText(getString(R.string.submit));
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mSubmitView.setOnClickListener(this);
		mNameView.setOnEditorActionListener(this);
		mNameView.addTextChangedListener(this);
	}

	/**
	 * Returns true for a hardware Enter key event, which marks it as handled. When event is null,
	 * as with an IME action button, it returns false and default handling goes ahead.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_submit:
			doChangeName();
			break;
		default:
			break;
		}
	}

	/**
	 * Validation runs in this order: an empty trimmed name shows the empty toast, then the length
	 * and backslash checks run, and only then is the request sent.
	 */
	private void doChangeName() {
		mName = mNameView.getText().toString().trim();

		if (TextUtils.isEmpty(mName)) {
			// 昵称不能为空
			MyToastUtil.showToast(this,
					getString(R.string.change_account_name_empty),
					Toast.LENGTH_SHORT);
		} else {
			// A name over 12 characters and one containing a backslash both get the same too-long
			// toast.
			if (mName.length() <= NAME_LENGTH && !mName.contains("\\")) {
				showProgressDialog();
				
				// Send success does nothing here, because the spinner stays until the result
				// broadcast arrives; only a failed send dismisses it at once.
				IPDUStatusHandler iUpdateNamePduStatusHandler = new IPDUStatusHandler() {
					
					@Override
					public void onDidSendSuccess() {
						
					}
					
					@Override
					public void onDidSendFailed() {
						stopProgressDialog();
					}
				};
				LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
				.updateMeInfoOfName(mName, iUpdateNamePduStatusHandler);
			} else {
				MyToastUtil.showToast(this, R.string.nick_name_too_long, Toast.LENGTH_SHORT);
			}
	
		}
	}
	
	
	/**
	 * The dialog is created on first use and reused on later submits.
	 */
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
	 * On Android 13 and later the receiver is registered as not exported. Before that, only
	 * senders holding the CommonGlobal permission can deliver to it, and a null scheduler means
	 * onReceive runs on the main thread.
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("me_update_name_success");
		filter.addAction("me_update_name_failed");
		mReceiver = new MyReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}
	
	/**
	 * Dismisses the spinner so it does not outlive the window, then unregisters the receiver
	 * registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("me_update_name_success".equals(action)) {
				stopProgressDialog();
				/*修改账号的名字成功*/
				if (intent.getIntExtra("me_info_update_type", 0) == C2S_MeInfoUpdate.TYPE_NAME) {
					Toast.makeText(ChangeNameActivity.this, getString(R.string.modify_name_success), Toast.LENGTH_SHORT).show();
					// The new name is put on the launching intent and returned with RESULT_OK;
					// onBackPressed then finishes with the slide-out animation.
					Intent intents = getIntent();
					intents.putExtra("name", mName);
					intents.putExtra("send_type", mName);
					ChangeNameActivity.this.setResult(RESULT_OK, intents);
					onBackPressed();
				}
			} else if ("me_update_name_failed".equals(action)) {
				stopProgressDialog();
				Toast.makeText(ChangeNameActivity.this, getString(R.string.modify_name_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Counts the untrimmed text, so typing "Tom " shows 4 used.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String num = String.format(getString(R.string.count_word), s.length(), NAME_LENGTH);
		mCountView.setText(num);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
}
