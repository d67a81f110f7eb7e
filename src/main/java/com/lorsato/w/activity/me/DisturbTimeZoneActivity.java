/*
 * Lists the time zones for the device language and returns the one the user taps to the screen
 * that opened this one. initData reads the TimeZones table for the OS language code, turns each
 * entry's offset into a GMT-prefixed label and stores the results in datas, which backs the
 * ListView adapter. The item click handler looks up datas by position, so the list and the adapter
 * must stay in the same order. The choice goes back through setResult on the launching intent, and
 * the screen closes with a slide animation.
 */
package com.lorsato.w.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorsato.w.Language;
import com.lorsato.w.R;
import com.lorsato.w.TimeZones;
import com.lorsato.w.adapter.me.TimeZoneAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.model.TimeZoneModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 个人中心-免打扰设置时区
 */
public class DisturbTimeZoneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImg;
    private ListView timeZoneLv;
    private List<TimeZoneModel> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disturb_time_zone_activity);
        initView();
        initData();
        setListener();
    }

    /**
     * 事件处理
     */
    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            case R.id.iv_back:      // 返回按钮
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initView() {
        backImg = (ImageView) findViewById(R.id.iv_back);
        timeZoneLv = (ListView) findViewById(R.id.time_zone_lv);
    }

    @Override
    protected void setListener() {
        backImg.setOnClickListener(this);
        timeZoneLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the intent this screen was started with to carry the result, so any
                // extras the caller put in come back along with the three time zone extras.
                Intent timeZoneIntent = getIntent();
                timeZoneIntent.putExtra("timeZoneId", datas.get(position).getTimeZoneId());
                timeZoneIntent.putExtra("timeZone", datas.get(position).getTimeZone());
                timeZoneIntent.putExtra("timeZoneOffset", datas.get(position).getTimeZoneTimeOffset());
                setResult(RESULT_OK, timeZoneIntent);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        // 从左边滑入，右边滑出
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * 获取数据，初始化listview
     */
    private void initData() {
        datas = new ArrayList<>(0);
        // 获取语言数据
        Language.Code code = Language.getAndroidLanguageCode(getLanguageOfOs());
        TimeZones timeZones = new TimeZones();
        TimeZones.TimeZoneData[] timeZoneDatas = timeZones.getTimeZoneDatas(code);
        for (TimeZones.TimeZoneData data : timeZoneDatas) {
            String offset = data.offset;
            // Offsets without a minus sign get a plus sign, and then a GMT prefix: "8" becomes
            // "GMT+8" and "-5" becomes "GMT-5".
            if (!offset.contains("-")) {
                offset = "+" + offset;
            }
            offset = "GMT" + offset;
            datas.add(new TimeZoneModel(data.id, data.name, offset));
        }
        timeZoneLv.setAdapter(new TimeZoneAdapter(this, datas));
    }

    /**
     * 获取操作系统当前的语言
     */
    private String getLanguageOfOs() {
        // Uses only the language part of the current locale, lowercased with that same locale (for
        // example "zh"), to choose the language code passed to TimeZones.
        Locale locale = getResources().getConfiguration().locale;
        return locale.getLanguage().toLowerCase(locale);
    }
}
