/*
 * Second registration step: the screen shows the phone number passed in by the caller, checks the
 * typed code against the code that came with the Intent, and on a match moves on to
 * RegisterOfUserInfoActivity with the phone number. A Timer counts down on a background thread and
 * posts each value to MyHandler, which updates the resend button on the main thread and re-enables
 * it at zero. Pressing resend asks the server for a new code and restarts the countdown from the
 * start. On success it replaces the stored code, so later checks use the newest one. Back and the
 * back arrow both lead to LoginActivity.
 */
package com.lorsato.w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.MyToastUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：注册第二步（验证码校验）
 */
public class RegisterOfCodeActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Seconds left on the resend countdown; the timer task reads and decrements it on each tick,
     * and a resend resets it to the start value.
     */
    private int countDownTime = AccountGlobal.RESEND_NEED_TIME;
    private ImageView ivImgBack;
    private Button btnResendCode;
    private Button btnNext;
    private EditText etInputCode;
    private MyHandler myHandler;
    private Timer mTimer;
    /**
     * The code the typed input must equal; it starts as the "vertify_code" extra and is
     * overwritten by each successful resend response.
     */
    private String receiverCode;
    private String userPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_of_code_activity);

        // initView must run first: it creates myHandler, which the timer task posts to, and
        // assigns btnResendCode, which setButtonUnclickable styles.
        initView();
        mTimer = new Timer();
        startCountDown();
        // The resend button stays disabled until the countdown's zero message re-enables it; this
        // runs after initView because setOnClickListener inside setListener made the button
        // clickable.
        setButtonUnclickable();
    }

    @Override
    protected void initView() {
        // RegisterOfPhoneActivity puts both extras; a missing extra leaves the field null, and a
        // null receiverCode never equals the typed input.
        receiverCode = getIntent().getStringExtra("vertify_code");
        userPhone = getIntent().getStringExtra("phone_number");

        ivImgBack = (ImageView) findViewById(R.id.iv_back);
        etInputCode = (EditText) findViewById(R.id.et_verification_code);
        btnResendCode = (Button) findViewById(R.id.btn_resend_vertification_code);
        btnNext = (Button) findViewById(R.id.btn_next_step);
        TextView tvTitleView = (TextView) findViewById(R.id.tv_common_title);
        TextView tvPhoneHint = (TextView) findViewById(R.id.tv_verification_code_hint);

        TextView tvOneStepNameView = (TextView) findViewById(R.id.tv_register_one_step);
        TextView tvOneStepView = (TextView) findViewById(R.id.tv_register_one_step_circle);
        TextView tvSecondStepNameView = (TextView) findViewById(R.id.tv_register_two_step);
        TextView tvSecondStepView = (TextView) findViewById(R.id.tv_register_two_step_circle);

        tvTitleView.setText(getString(R.string.action_sign_up));
        tvPhoneHint.setText(userPhone);

        // Both step markers are drawn as green circles, marking this screen as the second step.
        setView(tvOneStepView);
        setView(tvSecondStepView);

        tvOneStepNameView.setTextColor(getResources().getColor(R.color.green_dark));
        tvSecondStepNameView.setTextColor(getResources().getColor(R.color.green_dark));

        setListener();
        // 取得一个Handler对象来将当前进度显示到主界面
        myHandler = new MyHandler(this);
    }

    private void setView(TextView tView) {
        tView.setTextColor(getResources().getColor(R.color.white));
        tView.setBackgroundResource(R.drawable.text_style_circle_green);
    }

    @Override
    protected void setListener() {
        ivImgBack.setOnClickListener(this);
        btnResendCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        etInputCode.setOnEditorActionListener(this);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		case R.id.btn_next_step:

			this.comparableVertifyCode();
			break;
		// A cancelled Timer cannot be scheduled again, so a fresh one is created before the
		// countdown restarts from the full time; the button stays disabled until that countdown
		// reaches zero or the request fails.
		case R.id.btn_resend_vertification_code:
			resendRegisterCodeFromServer(CommonGlobal.ACTION_SEND_REGISTER_VERTIFY_CODE);
			mTimer.cancel();
			mTimer = new Timer();
			countDownTime = AccountGlobal.RESEND_NEED_TIME;
			startCountDown();
			setButtonUnclickable();
			break;

		default:
			break;
		}

    }

    /**
     * Created on the main thread in initView, so its messages are handled there and it may touch
     * views; the weak reference lets the activity be collected while messages are pending, and
     * such messages are then dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<RegisterOfCodeActivity> mActivity;

        MyHandler(RegisterOfCodeActivity activity) {
            mActivity = new WeakReference<RegisterOfCodeActivity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RegisterOfCodeActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            // msg.what carries the remaining seconds: a positive value is shown as "(n)" before
            // the label, while zero or below stops the timer and restores the plain, clickable
            // button.
            if (msg.what > 0) {
                theActivity.btnResendCode.setText("(" + String.valueOf(msg.what) + ")" + theActivity.getString(R.string.phone_register_send_verification_code));
            } else {
                theActivity.mTimer.cancel();
                theActivity.btnResendCode.setText(theActivity.getString(R.string.phone_register_send_verification_code));
                theActivity.setButtonClickable();// 恢复按钮可点击
            }
        }
    }

    /**
     * Runs after AccountGlobal.DELAY_TIME and then every AccountGlobal.PERIOD_TIME milliseconds;
     * each tick posts the current count and then decrements it, so a count starting at 3 sends 3,
     * 2, 1, 0, and the 0 ends the countdown.
     */
    private void startCountDown() {
        mTimer.schedule(new TimerTask() {
            public void run() {
                // 当前的TimeTask会被执行，启动了时钟，每1秒就会执行一次Handler对象中的方法
                Message msg = Message.obtain();
                msg.what = countDownTime--;
                myHandler.sendMessage(msg);
            }
        }, AccountGlobal.DELAY_TIME, AccountGlobal.PERIOD_TIME);
    }

    /**
     * 功能描述： 校验验证码**
     */
    private void comparableVertifyCode() {
        // Leading and trailing spaces are trimmed before both the empty check and the comparison.
        String userEnterCode = etInputCode.getText().toString().trim();
        // 判断手机验证码是否为空
        if (TextUtils.isEmpty(userEnterCode)) {
            MyToastUtil.showToast(this, R.string.phone_verification_code_is_empty, Toast.LENGTH_SHORT);
        } else {
            // On a match this screen is finished, so Back from the next step cannot return here.
            if (userEnterCode.equals(receiverCode)) {
                Intent registerIntent = new Intent(this, RegisterOfUserInfoActivity.class);
                registerIntent.putExtra("phone", userPhone);
                startActivity(registerIntent);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } else {
                MyToastUtil.showToast(this, R.string.phone_verification_code_is_wrong, Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * 功能描述：重新发送验证码
     */
	private void resendRegisterCodeFromServer(final int action) {
		// The request carries the given action and the stored phone; only the response's "code"
		// field and, on success, its "message" field are read.
		AsyncHttpClient mHttpClient = new AsyncHttpClient();
		RequestParams mParams = new RequestParams();
		mParams.put("action", action);
		mParams.put("phone", userPhone);
		mHttpClient.post(Common.getAccountUrl(), mParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A non-200 status re-enables the button at once, as a network failure does, so
				// the user can retry without waiting for the countdown.
				if (statusCode == HttpStatus.SC_OK) {
					JSONObject mJsonObject;
					try {
						mJsonObject = new JSONObject(new String(responseBody,
								"UTF-8"));
						doShowPassThingByType(responseBody, mJsonObject, action);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					setButtonClickable();
					MyToastUtil.showToast(RegisterOfCodeActivity.this,
							R.string.server_error, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyToastUtil.showToast(RegisterOfCodeActivity.this,
						R.string.network_error, Toast.LENGTH_SHORT);
				setButtonClickable();

			}
		});
	}

    /**
     * 功能描述：*根据value 的值做相应的不同操作*
     * 
     * @param responseBody
     * @param mJsonObject
     * @param action
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
	private void doShowPassThingByType(byte[] responseBody,
			final JSONObject mJsonObject, final int action)
			throws JSONException, UnsupportedEncodingException {
		// The "code" value is turned into a string and parsed, so it may arrive as a JSON number
		// or as a numeric string.
		int mResultCode = Integer.parseInt(mJsonObject.get("code").toString());

		switch (mResultCode) {
		// 若result值等于0：表示重新发送验证码成功
		case CommonGlobal.RESULT_TYPE_SUCCESS:
			// On success with the send action, the response "message" becomes the new expected
			// code and the button stays disabled until the running countdown ends; any other code
			// re-enables the button and shows a failure toast.
			if (action == CommonGlobal.ACTION_SEND_REGISTER_VERTIFY_CODE) {
				receiverCode = mJsonObject.get("message").toString();
			}
			break;
		default:
			setButtonClickable();
			MyToastUtil.showToast(this, R.string.send_verification_code_failed,
					Toast.LENGTH_SHORT);
			break;
		}

	}
    /**
     * 功能描述：设置button不可点击状态（灰色）
     */
    private void setButtonUnclickable() {
        btnResendCode.setClickable(false);
        btnResendCode.setBackgroundResource(R.drawable.btn_style_square_unclickable);
        btnResendCode.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * 功能描述：设置button可点击状态（绿色：淡色）
     */
    private void setButtonClickable() {
        btnResendCode.setClickable(true);
        btnResendCode.setBackgroundResource(R.drawable.btn_style_circle_green_nopress);
        btnResendCode.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Back always goes to LoginActivity with the phone as the "phone" extra, not to the previous
     * step, and finishes this screen.
     */
    public void onBackPressed() {

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("phone", userPhone);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * 功能描述：监听软键盘的回车键**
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
        // Returning true for an Enter key event consumes it, so the field's default editor action
        // does not run; other actions, including IME actions that arrive with a null event, get
        // the default handling.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return true;
        } else {
            return false;
        }
    }

}
