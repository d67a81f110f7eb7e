/*
 * Shows the cities of one province, read through CityDao, so the user can pick a location for a
 * chat group. Tapping a row sends a location-set request through the app's C2S controller, returns
 * RESULT_OK and closes the screen without waiting for a server reply. onCreate reads the province
 * id, province name and group id from the launching intent before building the views, because
 * initData needs the province values and the click handler needs groupId. Row 0 is an added "whole
 * province" entry, so list positions line up with indices in datas. A receiver registered in
 * onCreate and unregistered in onDestroy watches for the group being closed and then offers a
 * dialog that leads back to MainActivity.
 */
package com.lorsato.w.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.dao.CityDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.c2s.C2S_ChatGroupSetLocationOrCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 群聊地址城市列表
 */
public class ChatGroupCityListActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView tvTitle;
    private ImageView ivBack;
    private ListView citiesListView;
    /**
     * Backs the adapter: index 0 is the whole-province entry and index i+1 is the i-th city
     * returned by CityDao.
     */
    private List<ChatGrouCpitiesModel> datas;
    private ChatCityListReceiver receiver;
    /**
     * Is -1 when the intent has no "group_id" extra; the receiver compares it with the broadcast's
     * serverGroupId.
     */
    private long groupId;
    private String mProvinceId;
    /**
     * Parallel arrays one slot longer than the query result, with slot 0 holding "0" and the
     * whole-province label.
     */
    private String[] mCityId, mCityName;
    private String provinceName;
    
    public ChatGroupCityListActivity() {
        // Created empty here so initData can append to it; if the city query returns null it stays
        // empty and no adapter is set.
        datas = new ArrayList<ChatGrouCpitiesModel>(0);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProvinceId = this.getIntent().getStringExtra("ProvinceID");
        provinceName = this.getIntent().getStringExtra("ProvinceName");
        groupId=this.getIntent().getLongExtra("group_id", -1);
        setContentView(R.layout.chat_group_city_list_activity);
        initView();
        initData();
        setListener();
        // Registered last; releaseSource unregisters it in onDestroy.
        registReceiver();
    }
    
    @Override
    protected void initView() {
        tvTitle = (TextView) this.findViewById(R.id.tv_title);
        ivBack = (ImageView) this.findViewById(R.id.iv_back);
        citiesListView = (ListView) this.findViewById(R.id.lv_cities);
    }
    
    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        citiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the whole-province row, so the city field is sent as an empty
                // string and the location names only the province.
                if (position == 0) {
                    // Parameter order is group id, country label, province name, city name.
                    String[] params = { Long.toString(groupId)
                    ,getString(R.string.chat_china),
                            provinceName, "" };
                    LorsatoApp.getInstance(ChatGroupCityListActivity.this).getRoot().getC2SCtrl()
                            .setChatGroupLocationOrCategory(C2S_ChatGroupSetLocationOrCategory.SET_CHAT_GROUP_LOCATION, params);
                } else {
                    // Other positions index datas directly, e.g. position 3 is the third city
                    // CityDao returned (mcity[2]).
                    String[] params = { Long.toString(groupId)
                    ,getString(R.string.chat_china),
                            provinceName, datas.get(position).getCityNameTxt() };
                    LorsatoApp.getInstance(ChatGroupCityListActivity.this).getRoot().getC2SCtrl()
                            .setChatGroupLocationOrCategory(C2S_ChatGroupSetLocationOrCategory.SET_CHAT_GROUP_LOCATION, params);
                }
                Intent intent = new Intent();
                // The result intent carries no extras, so the caller only learns that a choice was
                // made.
                setResult(Activity.RESULT_OK, intent);
                ChatGroupCityListActivity.this.goBack();
            }
        });
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }
    
    private void initData() {
        tvTitle.setText(provinceName);
        // Each element is read as a map with "CityID" and "CityName" keys; a null result leaves
        // the list without an adapter.
        Object[] mcity = CityDao.queryCity(mProvinceId);
        if (mcity != null) {
            // For example, 5 cities give arrays of length 6, with the cities in slots 1 to 5.
            mCityId = new String[mcity.length + 1];
            mCityName = new String[mcity.length + 1];
            mCityId[0] = "0";
            mCityName[0] = getString(R.string.chat_all_province);
            datas.add(new ChatGrouCpitiesModel(mCityId[0], mCityName[0]));
            for (int i = 0; i < mcity.length; i++) {
                mCityId[i + 1] = ((Map<?, ?>) mcity[i]).get("CityID").toString();
                mCityName[i + 1] = ((Map<?, ?>) mcity[i]).get("CityName").toString();
                datas.add(new ChatGrouCpitiesModel(mCityId[i + 1], mCityName[i + 1]));
            }
            CitiesListAdapter adapter = new CitiesListAdapter(this, datas);
            citiesListView.setAdapter(adapter);
        }
    }
    
    /**
     * 注册广播接收器
     */
    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat_group_change_closed");
        receiver = new ChatCityListReceiver();
        // Android 13 and later need an explicit export flag at registration; older releases
        // instead require broadcasters to hold the permission from CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }
    
    @Override
    public void onBackPressed() {
        this.goBack();
    }
    
    @Override
    protected void onDestroy() {
        releaseSource();
        super.onDestroy();
    }
    
    private void releaseSource() {
        // Checked because receiver is only set once registReceiver has run.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
    }
    
    private void goBack() {
        finish();
        // Shared by the back button and by item selection, so both exits use the same slide-right
        // animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
    
    class ChatCityListReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to -1 and false, so the dialog appears only for a matching
            // group whose closed flag is true.
            if (intent.getAction().equals("chat_group_change_closed")) {
                long serverGroupId = intent.getLongExtra("serverGroupId", -1);
                boolean bClosed = intent.getBooleanExtra("closed", false);
                if (serverGroupId == groupId) {
                    if (bClosed) {
                        CommonDialog customDialog = new CommonDialog(context);
                        customDialog.setMessage(context.getString(R.string.chat_group_had_closed_for_complain))
                                .setPositiveButton(context.getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                                    @Override
                                    public void onClick() {
                                        Intent intent = new Intent(ChatGroupCityListActivity.this, MainActivity.class);
                                        // CLEAR_TOP with SINGLE_TOP reuses an existing
                                        // MainActivity and drops the activities above it instead
                                        // of starting a new instance; this screen then finishes
                                        // itself.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                                    }
                                }).show();
                    }
                }
            }
        }
    }
    
    /**
     * Pairs a city id with its display name; the adapter and the click handler read only the name.
     */
    public class ChatGrouCpitiesModel {
        private String cityId;
        private String cityNameTxt;
        
        public ChatGrouCpitiesModel() {
            super();
        }
        
        public ChatGrouCpitiesModel(String cityId, String cityNameTxt) {
            super();
            this.cityId = cityId;
            this.cityNameTxt = cityNameTxt;
        }
        
        public String getCityNameTxt() {
            return cityNameTxt;
        }
        
        public void setCityNameTxt(String cityNameTxt) {
            this.cityNameTxt = cityNameTxt;
        }
        
        public String getCityId() {
            return cityId;
        }
        
        public void setCityId(String cityId) {
            this.cityId = cityId;
        }
        
    }
    
    /**
     * 城市列表适配器
     */
    public class CitiesListAdapter extends BaseAdapter {
        
        private Context context;
        /**
         * Holds the same list object the activity passed in, so entries appended to that list are
         * what the adapter counts and shows.
         */
        private List<ChatGrouCpitiesModel> datas;
        
        public CitiesListAdapter(Context context, List<ChatGrouCpitiesModel> data) {
            super();
            this.context = context;
            this.datas = data;
        }
        
        @Override
        public int getCount() {
            return this.datas.size();
        }
        
        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // The row id is just the position, matching the index into datas.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHold;
            ChatGrouCpitiesModel model = datas.get(position);
            // Inflates a row only when no recycled view is offered and caches its TextView in the
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.chat_group_city_list_item_tv, null);
                mHold = new ViewHolder();
                mHold.txtView = (TextView) convertView.findViewById(R.id.tv_selectprovince);
                convertView.setTag(mHold);
            } else {
                mHold = (ViewHolder) convertView.getTag();
            }
            mHold.txtView.setText(model.getCityNameTxt());
            return convertView;
        }
        
        class ViewHolder {
            TextView txtView;
        }
    }
}
