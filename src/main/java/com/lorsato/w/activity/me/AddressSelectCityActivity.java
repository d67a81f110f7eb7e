/*
 * Second step of region selection: lists the cities of the province passed in ProvinceID and
 * ProvinceName, loaded through CityDao. Tapping a city that has districts opens
 * AddressSelectDistinctActivity and relays its result; tapping one without districts returns the
 * region at once. Results put address_detail (names joined directly) and address_merge (names
 * joined by commas) on the launching intent.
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

/*
 * 城市或者地区的选择
 */
public class AddressSelectCityActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView ivBackImageView;
    private TextView tvAddressRowView, tvTopTitleView;
    private ListView addressNameListView;
    private String mProvinceId, mProvinceName;
    /**
     * Parallel arrays: index i of each holds the id and name of the city in list row i.
     */
    private String[] mCityId, mCityName;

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
        mProvinceId = getIntent().getStringExtra("ProvinceID");
        mProvinceName = getIntent().getStringExtra("ProvinceName");

        ivBackImageView = (ImageView) findViewById(R.id.iv_back);
        tvAddressRowView = (TextView) findViewById(R.id.address_string_name);
        tvTopTitleView = (TextView) findViewById(R.id.tv_common_title);
        addressNameListView = (ListView) findViewById(R.id.address_positon_lists);

        tvTopTitleView.setText(getString(R.string.address_select_region));
        tvAddressRowView.setVisibility(View.VISIBLE);
        tvAddressRowView.setText(mProvinceName);
    }

    @Override
    protected void setListener() {
        ivBackImageView.setOnClickListener(this);
        tvAddressRowView.setOnClickListener(this);
        addressNameListView.setOnItemClickListener(this);
    }

    /**
     * Each CityDao entry is a map read by its CityID and CityName keys. When the query returns
     * null, both arrays stay null.
     */
    private void setAdapter() {
        // 获取城市
        Object[] mcity = CityDao.queryCity(mProvinceId);
        if (mcity != null) {
            mCityId = new String[mcity.length];
            mCityName = new String[mcity.length];
            for (int i = 0; i < mcity.length; i++) {
                Map<?, ?> map = (Map<?, ?>) mcity[i];
                mCityId[i] = map.get("CityID").toString();
                mCityName[i] = map.get("CityName").toString();
            }
        }
        AddressPositionAdapter mAdapter = new AddressPositionAdapter(this,
            mCityName);
        addressNameListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Districts are queried here only to decide whether to go one level deeper.
        Object[] mdistinct = CityDao.queryDistrict(mCityId[position]);
        if (mdistinct != null) {// 有下级分类
            Intent intent = new Intent(this, AddressSelectDistinctActivity.class);
            intent.putExtra("CityID", mCityId[position]);
            // For province "A" and city "B", CityName becomes "AB" and address_merge becomes
            // "A,B".
            intent.putExtra("CityName", mProvinceName + mCityName[position]);
            intent.putExtra("address_merge", mProvinceName + "," + mCityName[position]);
            startActivityForResult(intent, AccountGlobal.SELECT_ADDRESS);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            // A city with no districts ends the selection here, returning "AB" and "A,B" in the
            // same form.
            Intent address_Intent = getIntent();
            address_Intent.putExtra("address_detail", mProvinceName + mCityName[position]);
            address_Intent.putExtra("address_merge", mProvinceName + "," + mCityName[position]);
            setResult(RESULT_OK, address_Intent);
            onBackPressed();
        }
    }

    /**
     * Copies the district screen's two extras onto this screen's launching intent, so the caller
     * gets the same keys whichever path was taken.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK
                && requestCode == AccountGlobal.SELECT_ADDRESS) {
            String address = data.getStringExtra("address_detail");
            String addressMerge = data.getStringExtra("address_merge");
            Intent address_Intent = getIntent();
            address_Intent.putExtra("address_detail", address);
            address_Intent.putExtra("address_merge", addressMerge);
            setResult(RESULT_OK, address_Intent);
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            // Tapping the province header row also goes back a level.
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
