/*
 * Shows and edits the user's do-not-disturb window: an on/off toggle, a start time, an end time
 * and a time zone. All three settings live in one comma string, disturbSettingsParam, laid out as
 * startHour,startMinute,endHour,endMinute,timeZoneId,offset; an empty string means the feature is
 * off. Each edit rewrites that string and sends it through the C2S controller's
 * updateMeInfoOfDoNotDisturb. The screen is redrawn from the saved value only when the
 * "me_update_disturb_success" broadcast arrives, and that is also when the spinner is dismissed.
 * The time zone is chosen in DisturbTimeZoneActivity under request code 1.
 */
package com.lorsato.w.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.TimeZones;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.DisturbTimePickerDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.togglebutton.ToggleButton;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.pdu.c2s.C2S_MeInfoUpdate;
import com.lorsato.w.utils.StringUtils;
import com.lorsato.w.utils.Validator;

/**
 * 个人中心-免打扰设置界面
 *
 */
public class DoNotDisturbViewActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout zoneRl, startTimeRl, endTimeRl;
    private TextView timeZoneTv, startTimeTv, endTimeTv;
    private ImageView backImg;
    private ToggleButton disturbToggle;
    private MyReceiver mReceiver;
    /**
     * Local copy of the comma string. The time picker handlers change it by index, so it needs at
     * least four fields before a time is changed. The receiver replaces it with the value stored
     * on Me.
     */
    private String disturbSettingsParam;
    // 加载画面
    private ProgressSpinnerDialog mCustomProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.do_not_disturb_view_activity);
        initView();
        initData();
        setListener();
        // Registered after the views exist, since the receiver writes to them. It stays registered
        // until onDestroy.
        addReceiver();
    }

    /**
     * 从其他界面返回该界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // 选择地区
                    if (data != null) {
                        String timeZone = data.getStringExtra("timeZone");
                        timeZoneTv.setText(timeZone);
                        String timeZoneId = data.getStringExtra("timeZoneId");
                        String timeZoneOffset = data.getStringExtra("timeZoneOffset");
                        String[] startTimeArray = startTimeTv.getText().toString().split(":");
                        String[] endTimeArray = endTimeTv.getText().toString().split(":");
                        // Rebuilds the whole string from the two time labels and the returned
                        // zone. For example, "22:00", "08:00", id PRC and offset "GMT+8" give
                        // "22,00,08,00,PRC,GMT+8". No spinner is shown before this send.
                        disturbSettingsParam = startTimeArray[0] + "," + startTimeArray[1] + "," + endTimeArray[0] + "," + endTimeArray[1] + "," + timeZoneId + "," + timeZoneOffset;
                        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().updateMeInfoOfDoNotDisturb(disturbSettingsParam, null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:      // 返回按钮
                onBackPressed();
                break;

            case R.id.rl_zone:      // 时区选择
                // 跳到设置-免打扰-时区设置界面
                Intent timeZoneIntent = new Intent(this, DisturbTimeZoneActivity.class);
                // 跳转，等待返回
                startActivityForResult(timeZoneIntent, 1);
                // 从右边滑入，左边滑出
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            case R.id.rl_startTime: // 开始时间段
                // 设置-免打扰-时间设置对话框
                final DisturbTimePickerDialog startTimeDialog = new DisturbTimePickerDialog(this, startTimeTv.getText().toString());
                startTimeDialog.setOnTimeChangedListener(new DisturbTimePickerDialog.TimeChangedListener() {
                    @Override
                    public void onTimeChangedListener(String timeStr, long time) {
                        // The label changes before the update is confirmed; the broadcast later
                        // overwrites it with the stored value.
                        startTimeTv.setText(timeStr);
                        // 变更账号信息，唯一变更方式；异步，依赖广播返回结果
                        showProgressDialog(R.string.account_changing);
                        String[] startTimeArray = startTimeTv.getText().toString().split(":");
                        // Only the first two fields are replaced and the rest are kept, so
                        // "22,00,08,00,PRC,+8" with a pick of 23:30 becomes "23,30,08,00,PRC,+8".
                        String[] params = disturbSettingsParam.split(",");
                        params[0] = startTimeArray[0];
                        params[1] = startTimeArray[1];
                        disturbSettingsParam = StringUtils.join(params, ",");
                        LorsatoApp.getInstance(DoNotDisturbViewActivity.this).getRoot().getC2SCtrl().updateMeInfoOfDoNotDisturb(disturbSettingsParam, null);
                    }
                });
                break;

            case R.id.rl_endTime:   // 结束时间段
                // 设置-免打扰-时间设置对话框
                final DisturbTimePickerDialog endTimeDialog = new DisturbTimePickerDialog(this, endTimeTv.getText().toString());
                endTimeDialog.setOnTimeChangedListener(new DisturbTimePickerDialog.TimeChangedListener() {
                    @Override
                    public void onTimeChangedListener(String timeStr, long time) {
                        endTimeTv.setText(timeStr);
                        // 变更账号信息，唯一变更方式；异步，依赖广播返回结果
                        showProgressDialog(R.string.account_changing);
                        String[] endTimeArray = endTimeTv.getText().toString().split(":");
                        // Same steps as the start time handler, but on fields 2 and 3, the end
                        // hour and end minute.
                        String[] params = disturbSettingsParam.split(",");
                        params[2] = endTimeArray[0];
                        params[3] = endTimeArray[1];
                        disturbSettingsParam = StringUtils.join(params, ",");
                        LorsatoApp.getInstance(DoNotDisturbViewActivity.this).getRoot().getC2SCtrl().updateMeInfoOfDoNotDisturb(disturbSettingsParam, null);
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    protected void initView() {
        zoneRl = (RelativeLayout) findViewById(R.id.rl_zone);
        startTimeRl = (RelativeLayout) findViewById(R.id.rl_startTime);
        endTimeRl = (RelativeLayout) findViewById(R.id.rl_endTime);
        timeZoneTv = (TextView) findViewById(R.id.tv_zone_content);
        startTimeTv = (TextView) findViewById(R.id.tv_startTime_content);
        endTimeTv = (TextView) findViewById(R.id.tv_endTime_content);
        backImg = (ImageView) findViewById(R.id.iv_back);
        disturbToggle = (ToggleButton) findViewById(R.id.ctb_disturb);
    }

    /**
     * 初始化设置信息
     */
    private void initData() {
        // Reads the locally saved setting. The rows and the toggle are switched on here only when
        // that setting is non-empty.
        disturbSettingsParam = SettingsDao.getValueByName("do_not_disturb");
        if (!Validator.isEmpty(disturbSettingsParam)) {
            String[] params = disturbSettingsParam.split(",");
            startTimeTv.setText(params[0] + ":" + params[1]);
            endTimeTv.setText(params[2] + ":" + params[3]);
            // The fifth field is a time zone id, looked up in TimeZones so the label shows its
            // display name rather than the raw id.
            timeZoneTv.setText(new TimeZones().getTimeZoneDataById(params[4]).name);
            ctrlUiByToggleStatus(true);
            disturbToggle.setToggleOn();
        }
    }

    @Override
    protected void setListener() {
        zoneRl.setOnClickListener(this);
        startTimeRl.setOnClickListener(this);
        endTimeRl.setOnClickListener(this);
        backImg.setOnClickListener(this);
        disturbToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean _isChecked) {
                ctrlUiByToggleStatus(_isChecked);
                if (_isChecked) {
                    startTimeTv.setText("22:00");
                    endTimeTv.setText("08:00");
                    timeZoneTv.setText("中国");
                    // 变更账号信息，唯一变更方式；异步，依赖广播返回结果
                    showProgressDialog(R.string.account_changing);
                    // Turning the toggle on sets the labels and sends a fixed default: 22:00 to
                    // 08:00 with zone id PRC and offset "+8".
                    LorsatoApp.getInstance(DoNotDisturbViewActivity.this).getRoot().getC2SCtrl().updateMeInfoOfDoNotDisturb("22,00,08,00,PRC,+8", null);
                } else {
                    // 变更账号信息，唯一变更方式；异步，依赖广播返回结果
                    showProgressDialog(R.string.account_changing);
                    // An empty string switches the feature off. The receiver then finds an empty
                    // value, turns the toggle off and hides the rows.
                    LorsatoApp.getInstance(DoNotDisturbViewActivity.this).getRoot().getC2SCtrl().updateMeInfoOfDoNotDisturb("", null);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in addReceiver. The spinner is dismissed so it does not
        // outlive the activity.
        unregisterReceiver(mReceiver);
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * 注册广播
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("me_update_disturb_success");
        mReceiver = new MyReceiver();
        // From API 33 the receiver is registered as not exported. On older versions it is guarded
        // by the app's permission string instead, so only senders holding that permission can
        // deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * “消息免打扰”广播接收变更
     */
    private class MyReceiver extends BroadcastReceiver {

        /**
         * 处理广播接收
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("me_update_disturb_success".equals(action)) {
                stopProgressDialog();
                // The spinner is dismissed for any update type sent under this action, but only
                // the do-not-disturb type refreshes the screen.
                int cmd = intent.getIntExtra("me_info_update_type", 0);
                if (cmd == C2S_MeInfoUpdate.TYPE_DO_NOT_DISTURB) {
                    // The saved value is read from the Me object rather than from the intent, and
                    // it becomes the new local string.
                    disturbSettingsParam = LorsatoApp.getInstance(DoNotDisturbViewActivity.this).getRoot().getMe().doNotDisturb;
                    if (Validator.isEmpty(disturbSettingsParam)) {
                        disturbToggle.setToggleOff();
                        ctrlUiByToggleStatus(false);
                    } else if (!Validator.isEmpty(disturbSettingsParam)) {
                        String[] params = disturbSettingsParam.split(",");
                        startTimeTv.setText(params[0] + ":" + params[1]);
                        endTimeTv.setText(params[2] + ":" + params[3]);
                        timeZoneTv.setText(new TimeZones().getTimeZoneDataById(params[4]).name);
                        ctrlUiByToggleStatus(true);
                        disturbToggle.setToggleOn();
                    }
                }
            }
        }
    }


    /**
     * 返回键事件处理
     */
    @Override
    public void onBackPressed() {
        finish();
        // 从左边滑入，右边滑出
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        // 唯一界面返回方法的重写，固定返回OK设置
        setResult(RESULT_OK, getIntent());
    }

    /**
     * Shows the zone, start and end rows when the toggle is on, and removes them from the layout
     * (GONE) when it is off.
     */
    private void ctrlUiByToggleStatus(boolean _isChecked) {
        zoneRl.setVisibility(_isChecked ? View.VISIBLE : View.GONE);
        startTimeRl.setVisibility(_isChecked ? View.VISIBLE : View.GONE);
        endTimeRl.setVisibility(_isChecked ? View.VISIBLE : View.GONE);
    }

    private void showProgressDialog(int _resId) {
        // The dialog is created only once and then reused, so its message stays the text of the
        // first resource id passed.
        if (mCustomProgressDialog == null) {
            mCustomProgressDialog = new ProgressSpinnerDialog(this, getString(_resId));
        }
        mCustomProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
        }
    }
}
