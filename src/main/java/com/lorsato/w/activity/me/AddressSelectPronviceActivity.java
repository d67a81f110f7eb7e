/*
 * Shows the province list as the first step of an address picker and passes the finished address
 * back to whatever opened this screen. Province rows from CityDao are split into two arrays, ids
 * and names, whose indexes match the list positions. Tapping a row opens AddressSelectCityActivity
 * for that province. When that screen returns RESULT_OK under SELECT_ADDRESS, the address_detail
 * and address_merge extras are copied onto this screen's own intent and returned to its caller.
 */
package com.lorsato.w.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.me.AddressPositionAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.dao.CityDao;
import com.lorsato.w.global.AccountGlobal;

import java.util.Map;

/**
 * 地址信息 --> 选择省
 */
public class AddressSelectPronviceActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView addressNameListView;
	private ImageView ivBackImageView;
	/**
	 * Both arrays are filled by setAdapter, and index i in each describes list row i, so
	 * onItemClick can read a province's id and name from the tapped position.
	 */
	private String[] mProvinceId, mProvinceName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_position_list_view_layout);
		initView();
		setListener();
		setAdapter();
	}

	@Override
	protected void initView() {
		ivBackImageView = (ImageView) findViewById(R.id.iv_back);
		TextView tvTopTitleView = (TextView) findViewById(R.id.tv_common_title);
		addressNameListView = (ListView) findViewById(R.id.address_positon_lists);
		tvTopTitleView.setText(getString(R.string.address_select_region));
	}

	@Override
	protected void setListener() {
		ivBackImageView.setOnClickListener(this);
		addressNameListView.setOnItemClickListener(this);
	}

	private void setAdapter() {
		Object[] mProvince = CityDao.queryProvince();
		if (mProvince != null) {
			mProvinceId = new String[mProvince.length];
			mProvinceName = new String[mProvince.length];
			for (int i = 0; i < mProvince.length; i++) {
				// Each element is a row map keyed by column name, and toString is called on each
				// value, so a row without ProvinceID or ProvinceName throws.
				mProvinceId[i] = ((Map<String, Object>) mProvince[i]).get("ProvinceID").toString();
				mProvinceName[i] = ((Map<String, Object>) mProvince[i]).get("ProvinceName").toString();
			}
		}
		AddressPositionAdapter mAdapter = new AddressPositionAdapter(this,mProvinceName);
		addressNameListView.setAdapter(mAdapter);	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, AddressSelectCityActivity.class);
		intent.putExtra("ProvinceID", mProvinceId[position]);
		intent.putExtra("ProvinceName", mProvinceName[position]);
    	startActivityForResult(intent,AccountGlobal.SELECT_ADDRESS);
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_left_out);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed selection from the city screen is forwarded. A cancel leaves this
		// screen open so another province can be picked.
		if (resultCode == RESULT_OK && requestCode == AccountGlobal.SELECT_ADDRESS) {
			String address = data.getStringExtra("address_detail");
			String addressMerge = data.getStringExtra("address_merge");
			Intent addressIntent = getIntent();
			addressIntent.putExtra("address_detail", address);
			addressIntent.putExtra("address_merge", addressMerge);
			setResult(RESULT_OK, addressIntent);
			onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Every exit goes through here, so closing always plays the right-slide animation that
		// reverses the left-slide used when the next step opens.
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}
}
