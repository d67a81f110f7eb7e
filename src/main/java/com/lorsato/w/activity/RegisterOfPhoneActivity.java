/*
 * First registration step: the user types a phone number and must tick the agreement box before
 * the next button acts. A non-empty, valid number is posted to the account URL with the check
 * action while a spinner shows, and the reply's "code" decides what happens next. Success opens
 * RegisterOfCodeActivity with the number and the code from "message". Code 2 asks for confirmation
 * and re-posts the same number with the send action. An existing account offers a jump to
 * LoginActivity, and anything else shows a failure dialog; after any parsed reply the next button
 * is made clickable again.
 */
package com.lorsato.w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOfPhoneActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {

    private EditText etPhoneNumberView;
    private Button btnGetCode;
    private ImageView ivImgVBack;
    private CheckBox checkBoxAgreement;
    private TextView tvAgreement;
    private TextView tvOneStepNameView;
    private CommonDialog customDialog;
    /**
     * The trimmed number last read in checkPhoneNumber; the confirm and login dialogs read this
     * field rather than the request parameter.
     */
    private String phoneNumber;
    /**
     * Code taken from the success response's "message", forwarded as the "vertify_code" extra.
     */
    private String backVertifyCode;
    private JSONObject jsonObject;
    private ProgressSpinnerDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_of_phone_activity);

        initView();
        // setListener runs after initView, and setOnClickListener marks the next button clickable
        // again despite setButtonUnclickable, so the checkbox test in onClick is what actually
        // blocks requests while the box is unchecked.
        setListener();
    }

    @Override
    protected void initView() {
        etPhoneNumberView = (EditText) findViewById(R.id.et_register_enter_phone_number);
        btnGetCode = (Button) findViewById(R.id.btn_register_get_code_next_btn);
        ivImgVBack = (ImageView) findViewById(R.id.iv_back);
        tvAgreement = (TextView) findViewById(R.id.tv_phone_agreement);
        TextView tvTitleView = (TextView) findViewById(R.id.tv_common_title);
        tvOneStepNameView = (TextView) findViewById(R.id.tv_register_one_step);
        TextView tvOneStepView = (TextView) findViewById(R.id.tv_register_one_step_circle);
        checkBoxAgreement = (CheckBox) findViewById(R.id.ck_phone_agreement);

        // 设置注册标题
        tvTitleView.setText(getString(R.string.action_sign_up));
        // 设置快速注册步骤
        tvOneStepView.setTextColor(getResources().getColor(R.color.white));
        tvOneStepView.setBackgroundResource(R.drawable.text_style_circle_green);
        tvOneStepNameView.setTextColor(getResources().getColor(R.color.green_dark));
        // 设置checkbox的状态
        checkBoxAgreement.setChecked(false);
        setButtonUnclickable();
    }

    @Override
    protected void setListener() {

        btnGetCode.setOnClickListener(this);
        ivImgVBack.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        checkBoxAgreement.setOnCheckedChangeListener(this);
        etPhoneNumberView.setOnEditorActionListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the button's look and clickable flag follow the checkbox; the request itself is
        // gated again in onClick.
        if (isChecked) {
            setButtonClickable();
        } else {
            setButtonUnclickable();
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_phone_agreement:
			startActivity(new Intent(RegisterOfPhoneActivity.this,
					UserAgreementActivity.class));
			break;
		case R.id.btn_register_get_code_next_btn:
			// With the box unchecked a tap on the button does nothing.
			if (checkBoxAgreement.isChecked()) {
				checkPhoneNumber();
			}
			break;
		default:
			break;
		}

	}

    /**
     * 功能描述：*获取验证码**
     */
    private void checkPhoneNumber() {
        // 用户输入的手机号
        phoneNumber = etPhoneNumberView.getText().toString().trim();
        // 判断手机号是否为空
        if (Validator.isEmpty(phoneNumber)) {
            MyToastUtil.showToast(this, R.string.phone_enter_number, Toast.LENGTH_SHORT);
            // 判断手机号是否有效
        } else if (!Validator.isPhoneValid(phoneNumber)) {
            customDialog = new CommonDialog(this);
            customDialog.setMessage(getString(R.string.phone_your_phone_is_invalid))
                        .setNegativeButton(getString(R.string.confirm), null)
                        .show();
        } else {
        	// The spinner is shown before the request and hidden first thing in both onSuccess and
        	// onFailure, so it closes on every outcome.
        	showProgressDialog();
        	checkPhoneIsRegisterOrSendVertifyCode(phoneNumber, CommonGlobal.ACTION_CHECK_PHONE_IS_REGISTER);
        }

    }
    /**
	 * 功能描述：发送用户输入的手机号到后台比较
	 */
	private void checkPhoneIsRegisterOrSendVertifyCode(
			final String phoneNumber, int action) {
		RequestParams mParams = new RequestParams();
		mParams.put("action", action);
		mParams.put("phone", phoneNumber);
		// Every request, whether check or send, carries the action, the number and a fixed version
		// field.
		mParams.put("version", 2);
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		mHttpClient.post(Common.getAccountUrl(), mParams,
				new AsyncHttpResponseHandler() {

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						stopProgressDialog();
						if (statusCode == HttpStatus.SC_OK) {
							JSONObject mJsonObject;
							try {
								mJsonObject = new JSONObject(new String(
										responseBody, "UTF-8"));
								int mResultCode = Integer.parseInt(mJsonObject.get(
										"code").toString());
								// If the body cannot be read as UTF-8 JSON, the exception is
								// printed and handleByResultCode is not reached.
								handleByResultCode(phoneNumber, mJsonObject, mResultCode);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A non-200 status shows a server error toast, with no dialog and no
							// change to the button.
							MyToastUtil.showToast(RegisterOfPhoneActivity.this,
									R.string.server_error, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						stopProgressDialog();
						MyToastUtil.showToast(RegisterOfPhoneActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT);
					}
				});

	}

	/**
	 * 功能描述 根据json串处理相应逻辑
	 * @param phoneNumber
	 * @param mJsonObject
	 * @param mResultCode
	 * @throws JSONException
	 */
	private void handleByResultCode(final String phoneNumber,
			JSONObject mJsonObject, int mResultCode) throws JSONException {
		switch (mResultCode) {

		// 验证成功，则进入下一页
		case CommonGlobal.RESULT_TYPE_SUCCESS://手机号未注册并发送短信
			// On success the response is kept in jsonObject and its "message" is passed on as the
			// expected code; finish() removes this screen so Back from the code step does not
			// return here.
			jsonObject = mJsonObject;
			try {
				backVertifyCode = jsonObject.get("message").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, RegisterOfCodeActivity.class);
			intent.putExtra("phone_number", phoneNumber);
			intent.putExtra("vertify_code", backVertifyCode);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		// 若result值等于2：弹出对话框确认发送验证码
		case 2:
			// The number is formatted into the dialog text; confirming shows the spinner and
			// repeats the request for the same number with ACTION_SEND_REGISTER_VERTIFY_CODE,
			// whose reply comes back through this method again, while cancel just closes the
			// dialog.
			customDialog = new CommonDialog(
					RegisterOfPhoneActivity.this);
			customDialog.setMessage(String.format(getString(R.string.phone_verification_code_send),this.phoneNumber))
					.setPositiveButton(getString(R.string.confirm),
							new CommonDialog.OnClickCallback() {
								@Override
								public void onClick() {
									showProgressDialog();
									checkPhoneIsRegisterOrSendVertifyCode(RegisterOfPhoneActivity.this.phoneNumber, CommonGlobal.ACTION_SEND_REGISTER_VERTIFY_CODE);

								}
							})
					.setNegativeButton(getString(R.string.cancel), null)
					.show();
			break;
		// 若result值等于3：表示手机号已经注册
		case CommonGlobal.RESULT_TYPE_ACCOUNT_EXIST:
			customDialog = new CommonDialog(
					RegisterOfPhoneActivity.this);
			// Login passes the number as the "phone" extra and finishes this screen; Retry only
			// closes the dialog so another number can be entered.
			customDialog.setMessage(getString(R.string.phone_registered_has))
					.setPositiveButton(getString(R.string.action_login),
							new CommonDialog.OnClickCallback() {
								@Override
								public void onClick() {
									Intent intent = new Intent(
											RegisterOfPhoneActivity.this,
											LoginActivity.class);
									intent.putExtra("phone", RegisterOfPhoneActivity.this.phoneNumber);
									startActivity(intent);
									finish();
									overridePendingTransition(
											R.anim.slide_right_in,
											R.anim.slide_right_out);

								}
							})
					.setNegativeButton(getString(R.string.action_retry), null)
					.show();
			break;

		// 若其他状态码表示服务器出现异常，弹出对话框
		default:
			customDialog = new CommonDialog(
					RegisterOfPhoneActivity.this);
			customDialog
					.setMessage(getString(R.string.send_verification_code_failed))
					.setNegativeButton(getString(R.string.confirm), null)
					.show();
			break;
		}
		// 恢复获取验证码按钮状态
		setButtonClickable();
	}

    /**
     * 功能描述：设置button不可点击状态（灰色）
     */
    private void setButtonUnclickable() {
        btnGetCode.setClickable(false);
        btnGetCode.setBackgroundResource(R.drawable.btn_style_circle_login_unclickable);
        btnGetCode.setText(getString(R.string.next));
        btnGetCode.setTextColor(0xffbbbbbb);
    }

    /**
     * 功能描述：设置button可点击状态
     */
    private void setButtonClickable() {
        btnGetCode.setClickable(true);
        btnGetCode.setBackgroundResource(R.drawable.btn_style_circle_orange_selector);
        btnGetCode.setText(getString(R.string.next));
        btnGetCode.setTextColor(0xffffffff);
    }

    /**
     * 这里对话提示实现
     */
    private void showProgressDialog() {
        // One spinner is created lazily and reused across requests, including the second request
        // started from the confirm dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    /**
     * 用于在网络请求得到相应结果之后，停止Progress提示。
     */
    @SuppressWarnings("deprecation")
    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A spinner still showing when the activity is destroyed, for example while a request is
     * pending, is dismissed with it.
     */
    protected void onDestroy() {
        super.onDestroy();
        stopProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen with a right-slide transition; unlike the code step, it
        // does not start LoginActivity.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * 功能描述：监听软键盘的回车键
     * 
     * @param v
     *            TextView
     * @param actionId
     *            int
     * 
     * @param event
     *            KeyEvent 键盘的状态信息
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter key events are consumed so the field's default editor action does not run; other
        // actions, including those with a null event, are passed on.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return true;
        } else {
            return false;
        }
    }

}
