/*
 * Last step of region selection: lists the districts of the city given by CityID, loaded through
 * CityDao. A tap returns address_detail and address_merge, each extended with the district name,
 * to the city screen, which relays them to its own caller.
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

import java.util.Map;

public class AddressSelectDistinctActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView ivBackImageView;
    private TextView tvAddressRowView;
    private ListView addressNameListView;
    private String[] mDistinctName;
    /**
     * CityName arrives already prefixed with the province name, and address_merge arrives already
     * comma-joined, as the city screen builds them.
     */
    private String cityId, addressName, addressMerge;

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
        cityId = getIntent().getStringExtra("CityID");
        addressName = getIntent().getStringExtra("CityName");
        addressMerge = getIntent().getStringExtra("address_merge");
        ivBackImageView = (ImageView) findViewById(R.id.iv_back);
        TextView tvTopTitleView = (TextView) findViewById(R.id.tv_common_title);
        tvAddressRowView = (TextView) findViewById(R.id.address_string_name);
        addressNameListView = (ListView) findViewById(R.id.address_positon_lists);
        tvAddressRowView.setVisibility(View.VISIBLE);
        tvAddressRowView.setText(addressName);
        tvTopTitleView.setText(getString(R.string.address_select_region));
    }

    @Override
    protected void setListener() {
        ivBackImageView.setOnClickListener(this);
        tvAddressRowView.setOnClickListener(this);
        addressNameListView.setOnItemClickListener(this);
    }

    /**
     * Only the DistrictName key of each map is read. When the query returns null, mDistinctName
     * stays null.
     */
    private void setAdapter() {
        // 获取地区
        Object[] distinct = CityDao.queryDistrict(cityId);
        if (distinct != null) {
            mDistinctName = new String[distinct.length];
            for (int i = 0; i < distinct.length; i++) {
                Map<?, ?> map = (Map<?, ?>) distinct[i];
                mDistinctName[i] = map.get("DistrictName").toString();
            }
        }
        AddressPositionAdapter mAdapter = new AddressPositionAdapter(this,
            mDistinctName);
        addressNameListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent address_Intent = getIntent();
        // For CityName "AB", merge "A,B" and district "C", this returns "ABC" and "A,B,C".
        address_Intent.putExtra("address_detail", addressName + mDistinctName[position]);
        address_Intent.putExtra("address_merge", addressMerge + "," + mDistinctName[position]);
        setResult(RESULT_OK, address_Intent);
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            // The header row showing the city goes back to the city list.
            case R.id.address_string_name:
                onBackPressed();

                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
