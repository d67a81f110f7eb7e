/*
 * Shows the user agreement held in the layout, and closes with a slide-out on either the back
 * arrow or the back key.
 */
package com.lorsato.w.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;

/**
 * 用户协议 (opened from RegisterOfPhoneActivity and AboutActivity); the text stands in the layout.
 */
public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement_activity);
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back arrow is the only view with a listener, so every click is a close.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
