/*
 * Second step of the reset: it takes the phone and verifyCode passed from step one, checks the new
 * password's length and format, then posts phone, code and password to the account server while a
 * spinner is shown. Every server reply, successful or not, shows a toast, dismisses the spinner
 * and closes the screen. A network failure does the same. The change-password flag from step one
 * only changes the title here.
 */
package com.lorsato.w.activity.me;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ResultModel;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class ResetPassWordStep2Activity extends BaseActivity implements
										View.OnClickListener, TextView.OnEditorActionListener{
	private ImageView ivImgVBack;
	private EditText etLoginPass;
	private Button btnSetLoginPass;
	/**
	 * Both values come from step one's Intent and are sent unchanged; a missing extra leaves them
	 * null.
	 */
	private String phone;
	private String verifyCode;
	private ProgressSpinnerDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass_word_step2_layout);
        phone = getIntent().getStringExtra("phone");
        verifyCode = getIntent().getStringExtra("verifyCode");
        initView();
        setListener();
    }
    
    @Override
    protected void initView() {
    	ivImgVBack = (ImageView) findViewById(R.id.iv_back);
    	etLoginPass = (EditText) findViewById(R.id.et_input_login_pwd);
    	btnSetLoginPass = (Button) findViewById(R.id.btn_submit);
		// A missing flag reads as 0, which keeps the layout's default title.
		if(getIntent().getIntExtra("change_password_activity_get_password", 0) == AccountGlobal.IS_FROM_CHANGE_PWD_ACTIVITIY){
			TextView tvTitle = (TextView) findViewById(R.id.tv_title);
			tvTitle.setText(getResources().getString(R.string.set_login_password));
		}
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
			checkLoginPass();
			break;
		default:
			break;
		}
	}

	/**
	 * Length is checked before content, so a password that fails the length rule gets the length
	 * message even if its characters are also invalid.
	 */
	private void checkLoginPass() {
		final String loginPass = etLoginPass.getText().toString().trim(); 
		if (!Validator.isPasswordLengthValid(loginPass)) {
			MyToastUtil.showToast(this, R.string.phone_your_invalid_password, Toast.LENGTH_SHORT);
		} else if(!Validator.isPasswordValid(loginPass)){
			MyToastUtil.showToast(this, R.string.regist_input_password_illegal, Toast.LENGTH_SHORT);
		} else {
			// The spinner is shown before the request is sent, and both network callbacks dismiss
			// it.
			showProgressDialog();
			setPassWord(loginPass);
		}
	}
	
	private void setPassWord(final String _password) {
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.put("action", CommonGlobal.ACTION_RESET_LOGIN_PASSWORD);
		mParams.put("phone", phone);
		mParams.put("verifyCode", verifyCode);
		mParams.put("password", _password);
		mHttpClient.post(Common.getAccountUrl(), mParams,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int _mStatusCode, Header[] _mHeaders,
							byte[] _mResponseBody) {
						if (_mStatusCode == HttpStatus.SC_OK) {
							try {
								ResultModel reuslt = new ResultModel(new String(
										_mResponseBody, "UTF8"));
								// Each known result code maps to its own toast. A code of -1 is
								// reported as an expired verification code, and any other code
								// falls through to a generic failure message.
								if (reuslt.getCode() == CommonGlobal.RESULT_TYPE_SUCCESS) {
									MyToastUtil.showToast(ResetPassWordStep2Activity.this, getString(R.string.login_password_reset_success), Toast.LENGTH_SHORT);
								}else if(reuslt.getCode() == CommonGlobal.RESULT_TYPE_ACCOUNT_NULL){
									MyToastUtil.showToast(ResetPassWordStep2Activity.this, getString(R.string.check_fail_account_empty), Toast.LENGTH_SHORT);
								}else if(reuslt.getCode() == -1){
									MyToastUtil.showToast(ResetPassWordStep2Activity.this, getString(R.string.verification_code_is_expired), Toast.LENGTH_SHORT);
								}else if(reuslt.getCode() == CommonGlobal.RESULT_TYPE_LOGIN_PWD_EQUAL_PAY_PWD){
									MyToastUtil.showToast(ResetPassWordStep2Activity.this, getString(R.string.confrim_pay_login_pass_can_not_match), Toast.LENGTH_SHORT);
								}else if(reuslt.getCode() == CommonGlobal.RESULT_TYPE_VEIRFY_CODE_WROND){
									MyToastUtil.showToast(ResetPassWordStep2Activity.this, getString(R.string.phone_verification_code_is_wrong), Toast.LENGTH_SHORT);
								}else{
									MyToastUtil.showToast(ResetPassWordStep2Activity.this, R.string.send_verification_code_failed, Toast.LENGTH_SHORT);
								}
							} catch (UnsupportedEncodingException e) {
								// On an encoding error no toast is shown, but the screen still
								// closes below.
								e.printStackTrace();
							}
						} else {
							MyToastUtil.showToast(ResetPassWordStep2Activity.this, R.string.server_error, Toast.LENGTH_SHORT);
						}
						// This runs for every status, so the screen closes even after a wrong-code
						// or server-error toast, and the user must restart the flow to try again.
						stopProgressDialog();
						finish();
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}

					@Override
					public void onFailure(int _mStatusCode, Header[] _mHeaders,
							byte[] _mResponseBody, Throwable _mThrowable) {
						MyToastUtil.showToast(ResetPassWordStep2Activity.this, R.string.network_error, Toast.LENGTH_SHORT);
						stopProgressDialog();
						finish();
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}

				});
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity if it is destroyed while
		// the request is pending.
		stopProgressDialog();
		super.onDestroy();
	}
	
	/**
	 * A single dialog instance is created lazily and reused for later submits.
	 */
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
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
	}
}
