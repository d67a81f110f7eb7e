/*
 * Shows a list of special accounts fetched from the server. When the intent extra
 * contact_post_or_popular is true or absent, initData sets the title and sends
 * querySpecialAccount(1). The reply broadcast carries an AccountModel list under the same key,
 * which either fills a new ContactsMemberSearchAdapter or, when empty, leads to a no-match toast.
 * A spinner shown in initData is dismissed when the reply arrives, and the receiver lives from
 * onCreate to onDestroy.
 */
package com.lorsato.w.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.contacts.ContactsMemberSearchAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;

import java.util.ArrayList;

public class ContactSpecialActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView mTitle;
	private ListView mListView;
	private LoadingCartoonDialog mProgressDialog;
	private boolean typeOfQueryVip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_special_activity);		
		// Defaults to true when the extra is missing.
		typeOfQueryVip = getIntent().getBooleanExtra("contact_post_or_popular", true);
		// Registered before initData sends the query, so the reply has a receiver waiting.
		registerReceiver();
		initView();
		setListener();
		initData();
	}

	

	@Override
	protected void initView() {
		ivBack = (ImageView) findViewById(R.id.special_iv_back);
		mTitle = (TextView) findViewById(R.id.special_tv_title);
		mListView = (ListView) findViewById(R.id.special_lv_list);		
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back image is the only view with this listener, so every click means back.
		onBackPressed();
	}
	
	private void initData() {
		if(typeOfQueryVip){
			mTitle.setText(getResources().getString(R.string.contact_post_vip));
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().querySpecialAccount(1);
		}
		// The spinner is shown even when the flag is false, in which case no query is sent.
		showProgressDialog();
	}
	
	
	public void registerReceiver(){
		IntentFilter filter = new IntentFilter();		
		filter.addAction("com_lorsato_pdu_s2c_S2C_ContactsList_popular_or_vip_post");
		// 33 is Android 13, the first version that accepts the not-exported flag.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(recriver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(recriver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	private BroadcastReceiver recriver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			stopProgressDialog();
			if (intent.getAction().equals("com_lorsato_pdu_s2c_S2C_ContactsList_popular_or_vip_post")) {				
				@SuppressWarnings("unchecked")
				ArrayList<AccountModel> mData = (ArrayList<AccountModel>) intent.getSerializableExtra("contact_post_or_popular");
				// A new adapter is built for each reply, replacing any earlier list.
				if (mData.size() > 0) {
					ContactsMemberSearchAdapter mAdapter = new ContactsMemberSearchAdapter(ContactSpecialActivity.this, mData);
					mListView.setAdapter(mAdapter);
				} else {
					Toast.makeText(ContactSpecialActivity.this, getResources().getString(R.string.no_match), Toast.LENGTH_LONG).show();
				}

			}

		}
	};
	
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.searching));
		}
		mProgressDialog.show(true);
	}
	
	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
		// Unregistering here means no later reply reaches a destroyed activity.
		unregisterReceiver(recriver);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

}
