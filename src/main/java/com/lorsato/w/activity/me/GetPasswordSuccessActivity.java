/*
 * Shows the password returned by the previous step, with one button whose action depends on where
 * the flow began. When opened from the change-password flow the button only closes the screen.
 * Otherwise doLogin posts the phone and the encrypted password. On a success code, saveUserInfo
 * stores the login, initialises the app root, records the login source, opens MainActivity and
 * closes this screen.
 */
package com.lorsato.w.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ResultModel;
import com.lorsato.w.pdu.PDUCipher;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.MyToastUtil;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;

public class GetPasswordSuccessActivity extends BaseActivity implements View.OnClickListener {

	private Button btnLoginButton;// 登录按钮
	private String passwordString;
	private String phoneNumberString;
	private int isFromChangePwdActivitiy;
	
    /**
     * Stays -1 until onClick sets it, and saveUserInfo saves whatever value it holds at that
     * moment.
     */
    private int loginType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_password_success_activity);
		initView();
		setListener();
	}
	
	@Override
	protected void initView() {
		isFromChangePwdActivitiy = getIntent().getIntExtra("change_password_activity_get_password",0);
		phoneNumberString = getIntent().getStringExtra("phone");
		passwordString = getIntent().getStringExtra("password");
		
		TextView tvShowResult = (TextView)findViewById(R.id.tv_phone_account_password);
		btnLoginButton = (Button)findViewById(R.id.btn_get_password_login_button);
		
		// From the change-password flow the label becomes confirm, and onClick only closes the
		// screen.
		if(isFromChangePwdActivitiy == AccountGlobal.IS_FROM_CHANGE_PWD_ACTIVITIY){
			btnLoginButton.setText(R.string.action_confirm);
		}
		tvShowResult.setText(passwordString);
	}

	@Override
	protected void setListener() {
		btnLoginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(isFromChangePwdActivitiy == AccountGlobal.IS_FROM_CHANGE_PWD_ACTIVITIY){
			onBackPressed();
		}else{
	        // loginType must be set before doLogin because the success callback reads it inside
	        // saveUserInfo.
	        loginType = CommonGlobal.LOGIN_SOURCE_NORMAL;
			doLogin(phoneNumberString, passwordString);
		}
	}
	
	/**
     * 登录
     * @param _account 登录帐号
     * @param _password 登录密码
     */
    private void doLogin(final String _account, final String _password) {

        // disabled login button
        setButtonUnclickable();
        AsyncHttpClient mHttpClient = new AsyncHttpClient();
        RequestParams mParams = new RequestParams();

        //encrypt password
        PDUCipher cipher = new PDUCipher();
        // Only the request carries the encrypted form. The original _password is what later goes
        // to saveUserInfo.
        String encryptedPassword = cipher.encrypt(_password);

        mParams.put("action", CommonGlobal.ACTION_LOGIN_BY_PHONE);
        mParams.put("account", _account);
        mParams.put("password", encryptedPassword);
        mHttpClient.post(Common.getAccountUrl(), mParams,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int _mStatusCode, Header[] _mHeaders,byte[] _mResponseBody) {
                if (_mStatusCode == HttpStatus.SC_OK) {
                    ResultModel reuslt;

                    try {
                        reuslt = new ResultModel(new String(_mResponseBody,"UTF8"));

                        // A success code means the message holds the account id, which is parsed
                        // as a long. Any other code shows a failure toast and re-enables the
                        // button.
                        switch (reuslt.getCode()) {

                            // 登录成功
                            case CommonGlobal.RESULT_TYPE_SUCCESS:

                                // save login info
                                saveUserInfo(_account, _password, Long.parseLong(reuslt.getMessage()));

                                break;

                            // 登录失败
                            default:

                                MyToastUtil.showToast(GetPasswordSuccessActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT);
                                setButtonClickable();
                                break;
                        }
                    } catch (Exception e) {

                        // This catch covers decoding errors and anything thrown during
                        // saveUserInfo, such as a non-numeric account id or a JSONException; the
                        // exception is only printed.
                        e.printStackTrace();
                    }
                } else {

                    MyToastUtil.showToast(GetPasswordSuccessActivity.this, R.string.server_error, Toast.LENGTH_SHORT);
                    setButtonClickable();
                }
            }

            @Override
            public void onFailure(int _mStatusCode, Header[] _mHeaders,byte[] _mResponseBody, Throwable _mThrowable) {

                MyToastUtil.showToast(GetPasswordSuccessActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
                setButtonClickable();
            }
        });
    }

    /**
     * 处理登录成功, 保存登录信息
     * @param account
     * @param password
     * @throws org.json.JSONException
     */
    private void saveUserInfo(String account, String password, long accountId) throws JSONException {

	    // save login info
        LorsatoApp.saveLoginInfo2DB(account, accountId, password);

        // init root instance
        LorsatoApp.getInstance(this).getRoot().init(accountId, password);

        // save login source
        SettingsDao.updateValue("loginSource", Integer.toString(loginType));
        // The same loginType is written to the settings store as a string and set on the in-memory
        // Me object, so both hold the same value.
        LorsatoApp.getInstance(GetPasswordSuccessActivity.this).getRoot().getMe().loginSource = loginType;

        // jump into MainActivity
        Intent intentMain = new Intent(GetPasswordSuccessActivity.this, MainActivity.class);
        // MainActivity is started before onBackPressed finishes this screen.
        startActivity(intentMain);

        // finish self
        onBackPressed();
    }
	
    /**
     * 禁用登录按钮
     */
    private void setButtonUnclickable(){
        // Disabled and relabelled while the login request runs, and setButtonClickable reverses
        // each of these changes.
        btnLoginButton.setClickable(false);
        btnLoginButton.setBackgroundResource(R.drawable.btn_style_no_circle_unclickable);
        btnLoginButton.setText(getString(R.string.in_the_login));
        // ARGB colour literal, as is the one in setButtonClickable.
        btnLoginButton.setTextColor(0xFF666666);
    }

    /**
     * 启用登录按钮
     */
    private void setButtonClickable(){
        btnLoginButton.setClickable(true);
        btnLoginButton.setBackgroundResource(R.drawable.btn_style_white_base_selector);
        btnLoginButton.setText(getString(R.string.action_login));
        btnLoginButton.setTextColor(0xFF000000);
    }
	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the slide-right animation applies when the screen closes.
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	}

}
