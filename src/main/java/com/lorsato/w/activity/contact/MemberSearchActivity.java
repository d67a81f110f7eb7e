/*
 * Shows a menu of ways to find members and, for the tapped row, opens the matching screen with a
 * slide-left transition. The VIP and phone-contact rows are hidden as soon as the view is built,
 * so although all five views get this activity as their click listener, only back, online search
 * and scan can be tapped. Back closes the screen with a slide-right animation.
 */
package com.lorsato.w.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.activity.ScanViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.global.ChatGlobal;

public class MemberSearchActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBack;
	private RelativeLayout mSearch, mVip, mPhoneContact, mScan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_member_view);
		initView();
		setListener();
	}

	@Override
	protected void initView() {
		// The layout's hint text is replaced with the online-search string.
		TextView tHintView = (TextView) findViewById(R.id.tv_member_search_view);

		mBack = (ImageView) findViewById(R.id.search_member_back);
		mSearch = (RelativeLayout) findViewById(R.id.search_member_rl_search);
		mVip = (RelativeLayout) findViewById(R.id.search_member_rl_vip);
		mPhoneContact = (RelativeLayout) findViewById(R.id.search_member_rl_contact);
		mScan = (RelativeLayout) findViewById(R.id.search_member_rl_scan);

		// These rows keep their click listeners, but a GONE view takes no taps, so their onClick
		// branches are not reached while these lines stay.
		mVip.setVisibility(View.GONE);
		mPhoneContact.setVisibility(View.GONE);

		tHintView.setText(getString(R.string.contact_search_online));

	}

	@Override
	protected void setListener() {
		mBack.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mVip.setOnClickListener(this);
		mPhoneContact.setOnClickListener(this);
		mScan.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.search_member_rl_search:
			intent = new Intent(MemberSearchActivity.this,
					ContactOnlineSearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		case R.id.search_member_back:
			this.onBackPressed();
			break;
		case R.id.search_member_rl_vip:
			Intent vipIntent = new Intent(MemberSearchActivity.this,ContactSpecialActivity.class);
			vipIntent.putExtra("contact_post_or_popular", true);
			startActivity(vipIntent);
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			break;
		case R.id.search_member_rl_contact:
			intent = new Intent(MemberSearchActivity.this,
					PhoneContactActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		case R.id.search_member_rl_scan:
			Intent scanIntent = new Intent(MemberSearchActivity.this,ScanViewActivity.class);
			// The scan_type extra tells ScanViewActivity which kind of scan was started from this
			// menu.
			scanIntent.putExtra("scan_type", ChatGlobal.SCAN_FOR_MEMBER_VIEW);
			startActivity(scanIntent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// The slide-right animation mirrors the slide-left used when screens are opened from this
		// menu.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
