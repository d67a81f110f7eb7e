/*
 * Changes the signed-in account's password. Submit compares the typed current password with the
 * in-memory one, validates the new password, shows a spinner and sends the update through the
 * root's C2S controller. A local broadcast reports the outcome. On success the new password
 * replaces the in-memory one and is stored AES-encrypted in the settings table; on failure a toast
 * is shown. A separate button opens the reset-password flow with the account's phone number.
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
import com.lorsato.w.dao.LorsaToSettingsDao;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.c2s.C2S_MeInfoUpdate;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener  {


	private Button btnChangePass;
	private Button btnResetPassword;
	private EditText etCurrentPass;


	/**
	 * Holds the password from the last submit; the success receiver encrypts and stores this
	 * value, so it must be set before the request goes out.
	 */
	private String newPassword;
	private EditText etNewPass;
	private MyReceiver receiver;
	private ImageView ivBackView;
	
	private ProgressSpinnerDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_change_password_activity);
		
		initView();
		setListener();
		
		addReceiver();
	}

	@Override
	protected void initView() {
		//  获取实例
		ivBackView = (ImageView) findViewById(R.id.iv_password_back);
		btnResetPassword = (Button) findViewById(R.id.btn_reset_password_button);
		etCurrentPass = (EditText) findViewById(R.id.et_password_old);
		etNewPass = (EditText) findViewById(R.id.et_password_new);
		btnChangePass = (Button) findViewById(R.id.bt_password_submit);
	}

	@Override
	protected void setListener() {
		//  添加监听
		ivBackView.setOnClickListener(this);
		btnResetPassword.setOnClickListener(this);
		btnChangePass.setOnClickListener(this);
		etCurrentPass.setOnEditorActionListener(this);
		etNewPass.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_password_back:
			onBackPressed();
			break;
		// Opens the reset flow with a flag marking where it was started from and the account
		// phone. This activity stays on the back stack.
		case R.id.btn_reset_password_button:
			//重置账号密码
			Intent intent = new Intent(this,ResetPassWordStep1Activity.class);
			intent.putExtra("change_password_activity_get_password", AccountGlobal.IS_FROM_CHANGE_PWD_ACTIVITIY);
			intent.putExtra("phone",LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getPhone());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.bt_password_submit:
			doChangePassword();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Checks run in order and the first failure shows its toast and stops. The order is: current
	 * password match, new password length, no Chinese characters, then Validator.isPasswordValid.
	 * The last two share one message.
	 */
	private void doChangePassword() {
		String mCurrentPass = etCurrentPass.getText().toString();
		newPassword = etNewPass.getText().toString();
		String mOldPass = LorsatoApp.getInstance(this).getRoot().getMe().password;
		
		//--------执行验证-------------
		//  1-判断当前密码是否正确
		if (!mOldPass.equals(mCurrentPass)) {
			MyToastUtil.showToast(this, getString(R.string.current_pass_error),
					Toast.LENGTH_SHORT);
		} else if(!Validator.isPasswordLengthValid(newPassword)){
			//  2-  判断密码长度是否合法
			MyToastUtil.showToast(this, R.string.phone_your_invalid_password,
					Toast.LENGTH_SHORT);
		}else if (Validator.isContainChinese(newPassword)) {
			//  3-判断是否包含中文
			MyToastUtil.showToast(this, R.string.regist_input_password_illegal,
					Toast.LENGTH_SHORT);
		}else if(!Validator.isPasswordValid(newPassword)){
			//  4-判断密码是否合法
			MyToastUtil.showToast(this, R.string.regist_input_password_illegal,
					Toast.LENGTH_SHORT);
		}
		else {
			
			showProgressDialog();
			
			// Only a failed send dismisses the spinner; otherwise it waits for the result
			// broadcast.
			IPDUStatusHandler iUpdatePasswordPduStatusHandler = new IPDUStatusHandler() {
				
				@Override
				public void onDidSendSuccess() {
				}
				
				@Override
				public void onDidSendFailed() {
					stopProgressDialog();
				}
			};
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
			.updateMeInfoOfPassword(newPassword, iUpdatePasswordPduStatusHandler);
		}
	}

	// 广播
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("me_update_password_success");
		filter.addAction("me_update_password_failed");
		
		receiver = new MyReceiver();
		// On Android 13 and later the receiver is not exported. Before that, senders must hold the
		// CommonGlobal permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this,
					getString(R.string.account_changing));
		}

		mProgressDialog.show(true);
	}

	/**
	 * Safe to call before any submit, since the dialog is created lazily.
	 */
	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Dismisses the spinner before unregistering the receiver added in onCreate.
	 */
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}
	
	//接收广播，跳转页面
	class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("me_update_password_success".equals(action)) {
				/*修改密码成功，跳转界面*/
				if (intent.getIntExtra("me_info_update_type", 0) == C2S_MeInfoUpdate.TYPE_PASSWORD) {
					//加密新密码以便存储
					String encryptPassword = new AESCipher().encryptString(newPassword,
							LorsatoApp.getInstance(ChangePasswordActivity.this).getDeviceId_2());
					stopProgressDialog();
					
					//更改内存中的密码
					LorsatoApp.getInstance(ChangePasswordActivity.this).getRoot().getMe().password = newPassword;
					//更改数据库中保存的密码
					LorsaToSettingsDao.updateValue("password", encryptPassword);
					onBackPressed();
				}
			}
			else if ("me_update_password_failed".equals(action)) {
				stopProgressDialog();
				MyToastUtil.showToast(ChangePasswordActivity.this,
						R.string.change_password_failed, Toast.LENGTH_SHORT);
			}
		}
		
	}

	/**
	 * Returns true for a hardware Enter key event so it is treated as handled; a null event, as
	 * from an IME action button, returns false.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			return true;
		} else {
			return false;
		}
	}
	
}
