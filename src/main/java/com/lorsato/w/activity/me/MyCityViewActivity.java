/*
 * Lets the user pick a home city in one of two ways: from a fixed grid of popular cities read from
 * resources, or by opening a province from a list, which launches a city list screen. The current
 * city shown at the top is read from settings. Tapping a popular city sends an update request
 * through the app's C2S controller and shows a spinner. The outcome comes back as a broadcast to
 * the inner receiver, which refreshes the label, rebroadcasts the change and closes the screen.
 * The receiver is registered in onCreate and unregistered in onDestroy, and the grid and list
 * adapters read their lists by row position.
 */
package com.lorsato.w.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.me.PopularCitiesGridAdapter;
import com.lorsato.w.adapter.me.ProvinceListAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.CityDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.MeProvinceModel;
import com.lorsato.w.model.PopularCitiesModel;
import com.lorsato.w.pdu.c2s.C2S_MeInfoUpdate;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCityViewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;                       //返回
    private List<PopularCitiesModel> popularCitiesArray = new ArrayList<PopularCitiesModel>(0);
    private GridView popularCitiesGridView;         //城市列表
    private TextView tvCurrentCity;                 //当前城市
    private RelativeLayout searchRl;                //搜索
    private List<MeProvinceModel> provinceList = new ArrayList<MeProvinceModel>(0);
    private ListView provinceListView;              //省份列表
    private ScrollView mScrollView;

    private ProgressSpinnerDialog mProgressDialog;  //进度条
    private MyReceiver mReceiver;                   //城市更新的广播接收

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_mycity_activity);
        // The receiver is registered at the start of onCreate and stays registered until onDestroy
        // removes it.
        registReceiver();
        initView();
        setListener();
        initData();
    }

    @Override
    protected void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        popularCitiesGridView = (GridView) findViewById(R.id.city_grid);
        provinceListView = (ListView) findViewById(R.id.lv_provinces);
        tvCurrentCity = (TextView) findViewById(R.id.tv_currentcity);
        searchRl = (RelativeLayout) findViewById(R.id.search_city_rl_search);
        mScrollView = (ScrollView) findViewById(R.id.contentScrollView);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        searchRl.setOnClickListener(this);

        popularCitiesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes popularCitiesArray directly, which lines up because
                // initData built the grid adapter from this same list.
                String city = popularCitiesArray.get(position).getCityNameTxt();
                if(DeviceUtil.isNetConnected(MyCityViewActivity.this)) {
                    //弹出正在读取框
                    showProgressDialog();
                    // No result comes back from this call; success or failure arrives later as a
                    // broadcast handled by MyReceiver, which also dismisses the spinner shown
                    // above.
                    LorsatoApp.getInstance(MyCityViewActivity.this).getRoot().getC2SCtrl().updateMeInfoOfCity(city);
                }else {
                    MyToastUtil.showToast(MyCityViewActivity.this, R.string.net_error, Toast.LENGTH_SHORT);
                }
            }
        });

        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCityViewActivity.this, CityListViewActivity.class);
                // The tapped row's province id is passed on so the next screen can list that
                // province's cities.
                intent.putExtra("ProvinceID", provinceList.get(position).getProvinceId());
                // The request code must match the check in onActivityResult.
                startActivityForResult(intent, CommonGlobal.MY_CITY_SELECTION);
                // Slide-left animation on entering; onBackPressed uses the matching slide-right
                // pair when leaving.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.search_city_rl_search:
                Intent intent = new Intent(this, MyCityQuickSearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in registReceiver during onCreate.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (RESULT_OK == resultCode && CommonGlobal.MY_CITY_SELECTION == requestCode) {
            // When the city list screen returns RESULT_OK, the scroll view jumps back to the top.
            mScrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    private void initData() {
        //显示当前用户的城市信息
        String city = SettingsDao.getValueByName("city");
        // If no city is stored, the label keeps the text the layout gives it.
        if(!Validator.isEmpty(city)) {
            tvCurrentCity.setText(city);
        }

        //读取常用城市列表
        String[] popularCities = null;
        try {
            popularCities = getResources().getStringArray(R.array.popular_cities_arr);
        } catch (Resources.NotFoundException e) {
            // A missing array is only logged, popularCities stays null, and the grid below gets no
            // adapter.
            e.printStackTrace();
        }

        //Grid VIEW赋值
        if (null != popularCities && popularCities.length > 0) {
            for (String popularCity : popularCities) {
                popularCitiesArray.add(new PopularCitiesModel(popularCity));
            }
            PopularCitiesGridAdapter gridAdapter = new PopularCitiesGridAdapter(this,
                    popularCitiesArray);
            popularCitiesGridView.setAdapter(gridAdapter);
        }

        //ListView数据
        Object[] mProvince = CityDao.queryProvince();

        // When queryProvince returns null, the province list is left without an adapter.
        if (mProvince != null)

        {
            String[] mProvinceId = new String[mProvince.length];//定义String数组用来保存省份ID

            String[] mProvinceName = new String[mProvince.length];//定义String数组用来保存省份名

            for (int i = 0; i < mProvince.length; i++) {
                // Each row is read as a map keyed by ProvinceID and ProvinceName, and toString is
                // called on both values, so every row must carry both keys.
                mProvinceId[i] = ((Map<?, ?>) mProvince[i]).get("ProvinceID").toString();
                mProvinceName[i] = ((Map<?, ?>) mProvince[i]).get("ProvinceName").toString();

                provinceList.add(new MeProvinceModel(mProvinceId[i], mProvinceName[i]));
            }

            ProvinceListAdapter listAdapter = new ProvinceListAdapter(this, provinceList);
            provinceListView.setAdapter(listAdapter);
        }
    }

    //注册城市更新的广播接收
    private void registReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("me_update_city_success");
        filter.addAction("me_update_city_failed");
        // On API 33 and above the not-exported flag stops other apps from delivering these
        // actions; older versions instead require senders to hold the permission named in
        // CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }
    private void showProgressDialog() {
        // The dialog is created on the first tap and reused on later ones.
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressSpinnerDialog(this,
                    getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    //重写上一页功能
    @Override
    public void onBackPressed(){
        // The launching intent is returned with RESULT_OK, so the caller sees a successful result
        // whether the user left by back or after a city update.
        this.setResult(RESULT_OK, this.getIntent());
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    //广播接收类
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("me_update_city_success".equals(action)) {
                //动态显示数据
                int updateType = intent.getIntExtra("me_info_update_type", -1);
                // A success broadcast for any other update type only closes the spinner.
                if (C2S_MeInfoUpdate.TYPE_UPDATE_CITY == updateType) {
                    tvCurrentCity.setText(SettingsDao.getValueByName("city"));
                    // The same intent, extras included, is sent again under a new action so that
                    // other listeners learn the city changed.
                    intent.setAction("action_meeting_city_change");
                    sendBroadcast(intent);
                    //跳转到上一页
                    onBackPressed();
                }
            } else if ("me_update_city_failed".equals(action)) {
                MyToastUtil.showToast(MyCityViewActivity.this,R.string.time_out, Toast.LENGTH_SHORT);
            }
            // Runs for every received action, so the spinner closes on success, on failure and on
            // ignored update types alike.
            stopProgressDialog();
        }
    }

}
