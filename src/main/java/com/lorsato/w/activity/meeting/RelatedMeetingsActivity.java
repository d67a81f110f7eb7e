/*
 * Shows the signed-in user's meetings in a pull-to-refresh list with future and past tabs, filling
 * it first from the local database and then from server replies that arrive as broadcasts.
 * onCreate registers the receiver before getData sends the first request, so the receiver already
 * exists when replies come back. The two model lists are kept index-aligned and handed to one
 * adapter, while currentType and currentTime, a minute-rounded cut-off, choose which page the
 * database and server queries cover. The isRefresh flag set before each request tells the receiver
 * whether a reply replaces the lists or appends a page. Load flags held by LorsatoApp limit the
 * automatic server fetch of each tab to the first visit.
 */
package com.lorsato.w.activity.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.me.SetPhoneActivity;
import com.lorsato.w.adapter.meeting.MyMeetingAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

public class RelatedMeetingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Position i here and in meetingMemberModelList describe the same meeting, the second holding
     * the signed-in account's membership row, so every add or clear must touch both lists.
     */
    private ArrayList<MeetingModel> meetingModelList = new ArrayList<>(0);
    private ArrayList<MeetingMemberModel> meetingMemberModelList = new ArrayList<>(0);
    private ImageView mBackView;
    private ImageView mAddMeetingView;
    private PullToRefreshListView mMeetingsView;
    private TextView mNomeetingView;
    private ProgressSpinnerDialog mProgressDialog;
    private RadioGroup radioGroup;
    private MyMeetingAdapter meetingAdapter;
    private RadioButton futureBtn;
    private RadioButton pastBtn;
    private View futureLine;
    private View pastLine;
    /**
     * True means the next list reply replaces the lists (first load or pull-down), false means it
     * appends a page (pull-up); it also decides whether timeout text goes in the header or the
     * footer.
     */
    private boolean isRefresh = false;
    private LoadingCartoonDialog mCartoonDialog;
    private MyReceiver mReceiver;
    /**
     * Selected tab, passed unchanged to both the database query and the server query.
     */
    private byte currentType = MeetingGlobal.TYPE_FUTURE;
    /**
     * Cut-off time rounded down to a whole minute and shared by local and server queries, so later
     * pages are counted against the same instant as the first.
     */
    private long currentTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the receiver is registered and the views are looked up before listeners
        // and data loading use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_mine_activity);
        registReceiver();
        initView();
        setListener();
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Integer division drops the seconds, e.g. 125,432 ms / 60000 = 2, times 60000 = 120,000
        // ms.
        currentTime = System.currentTimeMillis() / 60000L * 60000L;
        // 获取数据
        getDataFromDB();
        // The server is queried only while the app's load status says the future list has not been
        // fetched yet.
        if (!LorsatoApp.getInstance(this).getLoadStatus().meetingMineFutrueIsLoad) {
            // 获取网络是否连接
            if (DeviceUtil.isNetConnected(this)) {
                showProgressDialog();
                // The list stays hidden until a broadcast arrives; MyReceiver makes it visible
                // again at the end of every handled action.
                mMeetingsView.setVisibility(View.INVISIBLE);
                isRefresh = true;
                refresh(0);
            } else {
                Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
            // The flag is set even when offline, so later visits rely on the database and on
            // pull-down refresh.
            LorsatoApp.getInstance(this).getLoadStatus().meetingMineFutrueIsLoad = true;
        }
        // With local rows present, isRefresh is set so the next server reply replaces these rows
        // instead of appending duplicates.
        if (meetingModelList != null && meetingModelList.size() > 0) {
            setAdapter();
            isRefresh = true;
        }

    }

    /**
     * 获取数据
     *
     * @param start 起始点
     */
    private void refresh(int start) {
        // Nothing is returned here; start is an offset and the page size is MEETING_LIST_SIZE, and
        // the lists change only when MyReceiver gets a meeting_mine_list_query broadcast.
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().searchMyMeetingsByCurrentTime(currentType, currentTime, start, CommonGlobal.MEETING_LIST_SIZE);
    }

    /**
     * 数据库查询数据
     */
    private void getDataFromDB() {
        // Always reads the first page (offset 0) for the current tab and cut-off.
        ArrayList<Long> meetingIds = MeetingMemberDao
                .queryMyMeetingIds(currentType, currentTime, 0, CommonGlobal.MEETING_LIST_SIZE);
        // A null or empty id list shows the empty-state text and hides the list.
        if (meetingIds != null && meetingIds.size() > 0) {
            mNomeetingView.setVisibility(View.GONE);
            mMeetingsView.setVisibility(View.VISIBLE);
        } else {
            mNomeetingView.setVisibility(View.VISIBLE);
            mMeetingsView.setVisibility(View.GONE);
        }
        // Cleared in place because these same list objects are the ones given to the adapter.
        meetingModelList.clear();
        meetingMemberModelList.clear();
        if (meetingIds != null) {
            for (Long meetingId : meetingIds) {
                MeetingModel meetingModel = MeetingDao.queryMeetingByMeetingId(meetingId);
                meetingModelList.add(meetingModel);
                // One meeting lookup and one membership lookup per id, both appended even if a
                // lookup yields null, which keeps the two lists the same length.
                MeetingMemberModel meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(meetingId, LorsatoApp.getInstance(this).getRoot().getMe().accountId);
                meetingMemberModelList.add(meetingMemberModel);
            }
        }
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mAddMeetingView = (ImageView) findViewById(R.id.iv_add_meeting);
        radioGroup = (RadioGroup) findViewById(R.id.rg_pastfuture);
        futureBtn = (RadioButton) findViewById(R.id.rb_future_meeing);
        pastBtn = (RadioButton) findViewById(R.id.rb_past_meeing);
        futureLine = findViewById(R.id.future_line);
        pastLine = findViewById(R.id.past_line);
        mMeetingsView = (PullToRefreshListView) findViewById(R.id.lv_my_meeting);
        mNomeetingView = (TextView) findViewById(R.id.tv_no_mine_meeting);
        // Restores the last refresh time that MyReceiver stores in shared preferences after a
        // replacing reply.
        mMeetingsView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_mine"));
        // The future tab starts styled as selected, matching the TYPE_FUTURE default of
        // currentType.
        futureBtn.setTextColor(getResources().getColor(R.color.orange));
        pastBtn.setTextColor(getResources().getColor(R.color.black));
        futureLine.setBackgroundColor(getResources().getColor(R.color.orange));
        pastLine.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mAddMeetingView.setOnClickListener(this);
        mMeetingsView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets the cut-off to the current minute and asks for the first page
                // again.
                if (DeviceUtil.isNetConnected(RelatedMeetingsActivity.this)) {
                    currentTime = System.currentTimeMillis() / 60000L * 60000L;
                    isRefresh = true;
                    refresh(0);
                } else {
                    Toast.makeText(RelatedMeetingsActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    // Offline, no request is sent and no broadcast will end the refresh, so it is
                    // completed here to stop the header spinner.
                    refreshView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset is the number of meetings already loaded, e.g. with 20 loaded the
                // next page starts at 20.
                int size = 0;
                if (meetingModelList != null && meetingModelList.size() > 0) {
                    size = meetingModelList.size();
                }
                if (DeviceUtil.isNetConnected(RelatedMeetingsActivity.this)) {
                    // A false isRefresh makes the receiver append the reply to the current lists.
                    isRefresh = false;
                    refresh(size);
                } else {
                    // 数据库查询
                    ArrayList<Long> meetingIds = MeetingMemberDao
                            .queryMyMeetingIds(currentType, currentTime, size, CommonGlobal.MEETING_LIST_SIZE);
                    // Offline, the next page comes from the database; the no-more toast shows only
                    // when the query returns null, while an empty list just re-binds the adapter
                    // unchanged.
                    if (meetingIds != null) {
                        for (Long meetingId : meetingIds) {
                            MeetingModel meetingModel = MeetingDao.queryMeetingByMeetingId(meetingId);
                            meetingModelList.add(meetingModel);
                            assert meetingModel != null;
                            MeetingMemberModel meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(meetingId,
                                    LorsatoApp.getInstance(RelatedMeetingsActivity.this).getRoot().getMe().accountId);
                            meetingMemberModelList.add(meetingMemberModel);
                        }
                        setAdapter();
                    } else {
                        Toast.makeText(RelatedMeetingsActivity.this, getString(R.string.product_no_more), Toast.LENGTH_SHORT).show();
                    }
                    // Completed here because this branch sends no request and so gets no
                    // broadcast.
                    refreshView.onRefreshComplete();
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // 将要参加的活动
                    case R.id.rb_future_meeing:
                        // The cut-off is renewed on every check, but tab colours change only when
                        // the type really changes.
                        currentTime = System.currentTimeMillis() / 60000L * 60000L;
                        if (currentType != MeetingGlobal.TYPE_FUTURE) {
                            currentType = MeetingGlobal.TYPE_FUTURE;
                            futureBtn.setTextColor(getResources().getColor(R.color.orange));
                            pastBtn.setTextColor(getResources().getColor(R.color.black));
                            futureLine.setBackgroundColor(getResources().getColor(R.color.orange));
                            pastLine.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        // Switching tabs always reloads the first page from the database and
                        // re-binds the adapter.
                        getDataFromDB();
                        setAdapter();
                        break;
                    // 已参加的往期活动
                    case R.id.rb_past_meeing:
                        currentTime = System.currentTimeMillis() / 60000L * 60000L;
                        if (currentType != MeetingGlobal.TYPE_PAST) {
                            currentType = MeetingGlobal.TYPE_PAST;
                            pastBtn.setTextColor(getResources().getColor(R.color.orange));
                            futureBtn.setTextColor(getResources().getColor(R.color.black));
                            pastLine.setBackgroundColor(getResources().getColor(R.color.orange));
                            futureLine.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                        getDataFromDB();
                        setAdapter();
                        // Mirrors getData: the past tab is fetched from the server only on its
                        // first visit, and the flag is set even when offline.
                        if (!LorsatoApp.getInstance(RelatedMeetingsActivity.this).getLoadStatus().meetingMinePastIsLoad) {
                            // 获取网络是否连接
                            if (DeviceUtil.isNetConnected(RelatedMeetingsActivity.this)) {
                                showProgressDialog();
                                isRefresh = true;
                                mMeetingsView.setVisibility(View.INVISIBLE);
                                refresh(0);
                            } else {
                                Toast.makeText(RelatedMeetingsActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                            }
                            LorsatoApp.getInstance(RelatedMeetingsActivity.this).getLoadStatus().meetingMinePastIsLoad = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.iv_back:
                onBackPressed();
                break;
            // 添加活动
            case R.id.iv_add_meeting:
                String phoneInLocal = LorsatoApp.getInstance().getRoot().getMe().accountInfo.getPhone();
                // Adding a meeting needs a valid phone on the account; otherwise a dialog offers
                // to open SetPhoneActivity instead.
                if (Validator.isPhoneValid(phoneInLocal)) {
                    Intent intent = new Intent(RelatedMeetingsActivity.this, MeetingAddActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else {
                    new CommonDialog(this).setMessage(getString(R.string.meeting_add_no_phone))
                            .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {

                                @Override
                                public void onClick() {
                                    Intent intent = new Intent(RelatedMeetingsActivity.this, SetPhoneActivity.class);
                                    intent.putExtra("type_of_set_paypass", 9);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog() {
        // The cartoon dialog is used while either tab has not been loaded yet; the spinner dialog
        // is used only when both flags are true.
        if (!LorsatoApp.getInstance(this).getLoadStatus().meetingMineFutrueIsLoad ||
                !LorsatoApp.getInstance(this).getLoadStatus().meetingMinePastIsLoad) {
            // Each dialog is created lazily on first use and reused afterwards.
            if (mCartoonDialog == null) {
                mCartoonDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
            }
            mCartoonDialog.show(true);
        } else {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.product_loading));
            }
            mProgressDialog.show(true);
        }
    }

    /**
     * 停止进度条
     */
    private void stopProgressDialog() {
        // Both dialogs are dismissed because either one may be showing, and either may still be
        // null if never created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mCartoonDialog != null) {
            mCartoonDialog.dismiss();
        }
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        // The adapter is created and attached once; later calls pass the lists again and notify
        // it, so the ListView keeps the same adapter.
        if (meetingAdapter == null) {
            meetingAdapter = new MyMeetingAdapter(this, meetingModelList, meetingMemberModelList);
            mMeetingsView.setAdapter(meetingAdapter);
        } else {
            meetingAdapter.setData(meetingModelList, meetingMemberModelList);
            meetingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // The slide-right animation reverses the slide-left used when screens open from here.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * 注册广播
     */
    private void registReceiver() {
        // Every action registered here has a matching branch in MyReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("meeting_mine_list_query");
        // 超时
        intentFilter.addAction("search_meeting_out_time");
        // 添加成功
        intentFilter.addAction("meeting_add_success");
        // 删除活动成功
        intentFilter.addAction("meeting_delete_success");
        // 修改活动成功
        intentFilter.addAction("meeting_modify_success");
        // 审核活动成功
        intentFilter.addAction("meeting_review_success");
        // 审核活动失败
        intentFilter.addAction("meeting_review_failed");
        // 活动不存在
        intentFilter.addAction("meeting_not_exisit");
        // 购买成功
        intentFilter.addAction("meeting_purchase_success");
        // 免费活动报名成功
        intentFilter.addAction("meeting_regist_free_success");
        // 活动无效
        intentFilter.addAction("meeting_is_not_valid");
        mReceiver = new MyReceiver();
        // From API 33 the receiver is registered as not exported; on older versions a broadcaster
        // must hold the permission named by DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 10 reloads the first page from the database.
        if (resultCode == RESULT_OK && requestCode == 10) {
            getDataFromDB();
            setAdapter();
        }
    }

    @Override
    public void onDestroy() {
        // Dialogs are closed before the window goes away, and the receiver registered in onCreate
        // is released so it gets no more broadcasts.
        stopProgressDialog();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Runs on the main thread for each registered action and changes the activity's lists, views
     * and flags directly.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 获取我的活动
            if ("meeting_mine_list_query".equals(action)) {
                // Unchecked casts: both extras are expected to be serialized ArrayLists of the
                // named model types.
                ArrayList<MeetingModel> meetingModels = (ArrayList<MeetingModel>) intent.getSerializableExtra("meeting_list");
                ArrayList<MeetingMemberModel> meetingMemberModels = (ArrayList<MeetingMemberModel>) intent.getSerializableExtra("meeting_member_list");
                if (meetingModels != null && meetingModels.size() > 0) {
                    // 有数据
                    mNomeetingView.setVisibility(View.GONE);
                    mMeetingsView.setVisibility(View.VISIBLE);
                    // A replacing reply clears both lists and records the refresh time both in
                    // shared preferences and in the header label.
                    if (isRefresh) {
                        meetingModelList.clear();
                        meetingMemberModelList.clear();
                        SharedPreferencesUtil.writeValueByKey(RelatedMeetingsActivity.this, "update_time_meeting_mine", DateFormatUtil.getRefreshTime(RelatedMeetingsActivity.this));
                        mMeetingsView.getLoadingLayoutProxy(true, false)
                                .setLastUpdatedLabel(DateFormatUtil.getRefreshTime(RelatedMeetingsActivity.this));
                    }
                    meetingModelList.addAll(meetingModels);
                    // Member rows are appended in the same order as the meetings so positions
                    // still pair up.
                    meetingMemberModelList.addAll(meetingMemberModels);
                    setAdapter();
                } else if (!isRefresh) {
                    Toast.makeText(RelatedMeetingsActivity.this, getString(R.string.product_no_more), Toast.LENGTH_SHORT).show();
                } else {
                    meetingModelList.clear();
                    meetingMemberModelList.clear();
                    setAdapter();
                    mNomeetingView.setVisibility(View.VISIBLE);
                    mMeetingsView.setVisibility(View.GONE);
                }
            }
            // 活动状态变化
            else if ("meeting_modify_success".equals(action) ||
                    "meeting_review_success".equals(action) ||
                    "meeting_review_failed".equals(action) ||
                    "meeting_not_exisit".equals(action) ||
                    "meeting_delete_success".equals(action) ||
                    "meeting_add_success".equals(action) ||
                    "meeting_regist_free_success".equals(action) ||
                    "meeting_purchase_success".equals(action) ||
                    "meeting_is_not_valid".equals(action)) {
                // 数据库查询
                getDataFromDB();
                // Any change to a meeting reloads the first page from the database and then asks
                // the server for a fresh first page that replaces it.
                setAdapter();
                isRefresh = true;
                refresh(0);
            }
            // 超时
            else if ("search_meeting_out_time".equals(action)) {
                // Timeout text is applied only while this activity is the current one, in the
                // header for a refresh and in the footer for a page request.
                if (LorsatoApp.currentActivity == RelatedMeetingsActivity.this) {
                    if (isRefresh) {
                        mMeetingsView.getLoadingLayoutProxy(true, false)
                                .setLastUpdatedLabel(getString(R.string.time_out));
                        mMeetingsView.getLoadingLayoutProxy(true, false)
                                .setHeaderLabel(getString(R.string.net_unusual));
                    } else {
                        mMeetingsView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getString(R.string.time_out));
                        mMeetingsView.getLoadingLayoutProxy(false, true).setHeaderLabel(getString(R.string.net_unusual));
                    }
                }
            } else {
                Toast.makeText(RelatedMeetingsActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }
            // Runs after every branch above, ending any dialog and pull refresh and making the
            // list visible.
            stopProgressDialog();
            mMeetingsView.onRefreshComplete();
            mMeetingsView.setVisibility(View.VISIBLE);
        }
    }
}
