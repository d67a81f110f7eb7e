/*
 * Shows the screen that follows registration. The start button, the back arrow and the back key
 * all end in onBackPressed, which is the only exit. It broadcasts the close-login action so the
 * LoginActivity underneath shuts, opens MainActivity, finishes this screen and fades between the
 * two.
 */
package com.lorsato.w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.global.AccountGlobal;

/**
 * 注册成功: RegisterOfUserInfoActivity has stored the login and initialised Root; this screen
 * opens MainActivity and closes the LoginActivity still under the register screens.
 */
public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {
	private Button btnStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_success_activity);
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		btnStart = (Button) findViewById(R.id.btn_start);
	}

	@Override
	protected void setListener() {
		btnStart.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both registered views share this handler, so there is no need to switch on the view id.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Intent close = new Intent(AccountGlobal.CLOSE_LOGIN_ACTIVITY);
		// Setting the package limits delivery to receivers inside this app, such as the
		// LoginActivity listening for CLOSE_LOGIN_ACTIVITY.
		close.setPackage(getPackageName());
		sendBroadcast(close);
		startActivity(new Intent(this, MainActivity.class));
		finish();
		// The fade must be set after finish so it applies to the transition that finish starts.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
