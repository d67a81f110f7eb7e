/*
 * Searches meetings by keyword and lists the results, with pull-down refresh and pull-up paging. A
 * search or a pull calls searchMeetingsByKeyWord through getC2SCtrl with the city setting, the
 * keyword, an offset and the page size. Results come back as broadcasts handled by MyReceiver,
 * which is registered in onCreate and unregistered in onDestroy. The isRefresh flag is set before
 * each request and tells the receiver whether a non-empty page replaces the lists or is appended
 * to them. A broadcast saying a meeting is not valid opens MeetingInValidActivity for a result,
 * and result 11 from it is passed on to this screen's caller.
 */
package com.lorsato.w.activity.meeting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.meeting.MyMeetingAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class MeetingSearchActivity extends BaseActivity implements View.OnClickListener {
    private TextView mCancelView, mNoResultView;
    private EditTextWithDel mSearchView;
    private LinearLayout mContentLayout;
    private PullToRefreshListView mSearchContentListView;// 拼团
    /**
     * Kept in step with meetingMemberModelList, since each page is added to both; its size is the
     * offset for the next page.
     */
    private ArrayList<MeetingModel> meetingModelList = new ArrayList<MeetingModel>(0);
    private ArrayList<MeetingMemberModel> meetingMemberModelList = new ArrayList<MeetingMemberModel>(0);
    /**
     * True for a first page from a search or a pull-down, false for pull-up paging; MyReceiver
     * reads it to decide between replacing and appending and to pick the header or footer label.
     */
    protected boolean isRefresh = true;
    /**
     * Set only by search, so later pulls repeat the last submitted keyword.
     */
    private String keyWord;
    private MyMeetingAdapter mSearchAdapter;
    private MyReceiver mReceiver;
    /**
     * Created on the first search and then reused; it is dismissed by the receiver, the cancel
     * button and onDestroy.
     */
    private LoadingCartoonDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_search_activity);
        initView();
        setListener();
        // Registered before any search can start, so no result broadcast is missed while the
        // screen exists.
        registReceiver();
        showKeyBoard();
    }

    @Override
    protected void initView() {
        mCancelView = (TextView) findViewById(R.id.tv_cancel);
        mNoResultView = (TextView) findViewById(R.id.tv_noresult);
        mSearchView = (EditTextWithDel) findViewById(R.id.tv_search);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
        mSearchContentListView = (PullToRefreshListView) findViewById(R.id.lv_meeting);
        // Shows the time stored under update_time_meeting_search, which the receiver writes after
        // each non-empty first page.
        mSearchContentListView.getLoadingLayoutProxy(true, false).
                setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_search"));
    }

    @Override
    protected void setListener() {
        mCancelView.setOnClickListener(this);
        mSearchContentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a network the pull is ended at once with onRefreshComplete, so the
                // spinner stops and no request is sent.
                if (DeviceUtil.isNetConnected(MeetingSearchActivity.this)) {
                    isRefresh = true;
                    refresh(0);
                } else {
                    refreshView.onRefreshComplete();
                    Toast.makeText(MeetingSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (DeviceUtil.isNetConnected(MeetingSearchActivity.this)) {
                    int offset = 0;
                    if (meetingModelList != null) {
                        // The offset is the number of meetings already shown; with 20 loaded, the
                        // next request starts at 20.
                        offset = meetingModelList.size();
                    }
                    isRefresh = false;
                    refresh(offset);
                } else {
                    refreshView.onRefreshComplete();
                    Toast.makeText(MeetingSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mSearchContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MeetingSearchActivity.this, MeetingViewActivity.class);
                // The tapped position indexes meetingModelList directly, and that meeting's id is
                // passed as meeting_id.
                intent.putExtra("meeting_id", meetingModelList.get(position).getMeetingId());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

        //监听搜索输入框
        mSearchView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        // The length filter caps input at 13 characters, and this watcher removes the 13th as soon
        // as it appears, so the box holds at most 12.
        mSearchView.addTextChangedListener(new TextWatcher() {
            private int editStart, editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = mSearchView.getSelectionStart();
                editEnd = mSearchView.getSelectionEnd();
                if (mSearchView.getText().length() > 12) {
                    MyToastUtil.showToast(MeetingSearchActivity.this,getString(R.string.product_word_limit), Toast.LENGTH_SHORT);
                    // Removes the character just before the cursor: typing a 13th character at the
                    // end gives a selection of 13, so delete(12, 13) leaves the first 12.
                    s.delete(editStart - 1, editEnd);
                }
            }
        });

        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Not consuming the action lets the editor's default handling still run.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // While the search dialog is up, Cancel only closes it; a second press leaves the
                // screen.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    stopProgressDialog();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.iv_clear:
                mSearchView.setText("");
                break;
            default:
                break;
        }
    }

    //注册广播
    private void registReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("meeting_search_success");
        filter.addAction("meeting_search_failed");
        filter.addAction("search_meeting_out_time");
        filter.addAction("meeting_is_not_valid");
        // From Android 13 the receiver is registered as not exported; on earlier versions only
        // senders holding the permission named in CommonGlobal can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyBoard();
        // Pairs with registReceiver in onCreate; a receiver left registered after destruction
        // would leak this activity.
        unregisterReceiver(mReceiver);
        stopProgressDialog();
    }

    /*
     *
     * 通知adapter更新
     */
    private void setAdapter() {
        // Builds the adapter once from the two lists; later calls hand it the same list objects
        // again and ask it to redraw.
        if (mSearchAdapter == null) {
            mSearchAdapter = new MyMeetingAdapter(this, meetingModelList, meetingMemberModelList);
            mSearchContentListView.setAdapter(mSearchAdapter);
        } else {
            mSearchAdapter.setData(meetingModelList, meetingMemberModelList);
            mSearchAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the invalid-meeting screen opened from MyReceiver; when it returns
        // result 11, this screen sets 11 as its own result and closes.
        if (resultCode == 11 && requestCode == 10) {
            setResult(11);
            onBackPressed();
        }
    }

    protected void search() {
        // A blank keyword does nothing; otherwise the trimmed value stays in keyWord for later
        // pulls.
        keyWord = mSearchView.getText().toString().trim();
        if (!TextUtils.isEmpty(keyWord)) {
            if (DeviceUtil.isNetConnected(this)) {
                // Both the old results and the no-result text are hidden until the receiver shows
                // one of them.
                mContentLayout.setVisibility(View.GONE);
                mNoResultView.setVisibility(View.GONE);
                showProgressDialog();
                isRefresh = true;
                refresh(0);
                hideSoftInputWindow();
            } else {
                Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 隐藏键盘不显示
     */
    private void hideKeyBoard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 展示键盘
     */
    private void showKeyBoard() {
        // The focus request and showSoftInput run 200 ms later from a Handler posted in onCreate,
        // rather than straight away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchView.requestFocus();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(mSearchView, 0);
            }
        }, 200);

    }

    /**
     * 刷新界面
     *
     * @param offset
     */
    private void refresh(int offset) {
        // The city stored in settings is sent with every request, and each request asks for at
        // most CommonGlobal.MEETING_LIST_SIZE meetings starting at the given offset.
        String city = SettingsDao.getValueByName("city");
        LorsatoApp.getInstance(MeetingSearchActivity.this).getRoot().getC2SCtrl()
                .searchMeetingsByKeyWord(city, keyWord, offset, CommonGlobal.MEETING_LIST_SIZE);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInputWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(MeetingSearchActivity.this.getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before finish, while the window still has its focused view.
        hideSoftInputWindow();
        this.finish();
    }

    /**
     * 显示搜索进度
     */
    private void showProgressDialog() {
        // The dialog is made once and reused by later searches.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(MeetingSearchActivity.this, getString(R.string.product_searching));
        }
        mProgressDialog.show(true);
    }

    /**
     * 取消搜索进度
     */
    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * A non-static inner class, so it can change this activity's lists and views; onReceive runs
     * on the main thread, so those changes need no locking.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("meeting_search_success".equals(action)) {
                // Both lists arrive as serializable extras of the broadcast, and the member list
                // is appended alongside the meetings.
                ArrayList<MeetingModel> meetingModels = (ArrayList<MeetingModel>) intent
                        .getSerializableExtra("meeting_list");
                ArrayList<MeetingMemberModel> meetingMemberModels = (ArrayList<MeetingMemberModel>) intent
                        .getSerializableExtra("meeting_member_list");
                // 取消进度圈
                stopProgressDialog();
                if (meetingModels != null && meetingModels.size() > 0) {
                    mNoResultView.setVisibility(View.GONE);
                    mContentLayout.setVisibility(View.VISIBLE);
                    // On a first page the refresh time is saved and shown, and both lists are
                    // cleared so the page replaces the old results instead of following them.
                    if (isRefresh) {
                        SharedPreferencesUtil.writeValueByKey(MeetingSearchActivity.this,
                                "update_time_meeting_search",
                                DateFormatUtil.getRefreshTime(MeetingSearchActivity.this));
                        mSearchContentListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                                DateFormatUtil.getRefreshTime(MeetingSearchActivity.this));
                        meetingModelList.clear();
                        meetingMemberModelList.clear();
                    }
                    // Appending to both lists keeps them in the order the broadcast sent them.
                    meetingModelList.addAll(meetingModels);
                    meetingMemberModelList.addAll(meetingMemberModels);
                    setAdapter();
                } else {
                    // An empty page during paging only sets the footer to the no-more-data label
                    // and keeps the list; an empty first page hides the list and shows the
                    // no-result text.
                    if (!isRefresh) {
                        mSearchContentListView.getLoadingLayoutProxy(false, true).setCompleteLabel(
                                getString(R.string.no_more_data));
                    } else {
                        mContentLayout.setVisibility(View.GONE);
                        mNoResultView.setVisibility(View.VISIBLE);
                    }
                }

            } else if ("search_meeting_out_time".equals(action)) {
                // Acted on only when this screen is the current activity; the time-out text goes
                // on the header proxy for a refresh and on the footer proxy for paging.
                if (LorsatoApp.currentActivity == MeetingSearchActivity.this) {
                    if (isRefresh) {
                        mSearchContentListView.getLoadingLayoutProxy(true, false).setHeaderLabel(
                                getString(R.string.time_out));
                    } else {
                        mSearchContentListView.getLoadingLayoutProxy(false, true).setHeaderLabel(
                                getString(R.string.time_out));
                    }
                }

            } else if ("meeting_is_not_valid".equals(action)){
                // Also acted on only when this screen is in front: it opens MeetingInValidActivity
                // with request code 10, activityFromWhere set to 1 and the title from the
                // broadcast.
                if (LorsatoApp.currentActivity == MeetingSearchActivity.this) {
                    String title = intent.getStringExtra("invalidTitle");
                    Intent intentInvalid = new Intent(MeetingSearchActivity.this, MeetingInValidActivity.class);
                    intentInvalid.putExtra("activityFromWhere", 1);
                    intentInvalid.putExtra("invalidTitle", title);
                    startActivityForResult(intentInvalid, 10);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }

            } else {// meeting_search_failed
                // The one remaining action in the filter, meeting_search_failed, only shows a load
                // error.
                Toast.makeText(MeetingSearchActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT)
                        .show();
            }
            // Every branch ends here, so the progress dialog is dismissed and the pull animation
            // stops whatever the outcome.
            stopProgressDialog();
            mSearchContentListView.onRefreshComplete();
        }
    }

}
