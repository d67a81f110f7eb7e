/*
 * Displays the pay password received in the "paypass" intent extra. The back image and the system
 * back key both finish the screen with a slide-right animation.
 */
package com.lorsato.w.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;

public class ShowPayPassActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivGo2Account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_show_paypassword_activity);
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		// With no extra, this is null and the text view shows nothing.
		String backAccountPayPass = getIntent().getStringExtra("paypass");
		ivGo2Account = (ImageView) findViewById(R.id.iv_password_back);
		TextView tvShowPayPass = (TextView) findViewById(R.id.tv_phone_account_paypass);
		tvShowPayPass.setText(backAccountPayPass);
	}

	@Override
	protected void setListener() {
		ivGo2Account.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
}
