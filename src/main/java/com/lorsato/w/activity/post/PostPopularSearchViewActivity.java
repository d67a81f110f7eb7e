/*
 * Searches posts across the whole network by typed text and shows the matches in a pull-to-refresh
 * list. The keyboard's search action stores the trimmed text and sends a message to a Handler that
 * holds the activity weakly. That handler clears old results, shows a loading dialog and asks the
 * C2S controller for the first 20 matches, while pull-up asks for 20 more from the current result
 * count. Results come back as a broadcast carrying a count and a serialized list, and the receiver
 * appends them, shows the no-match view, or marks the end of the results.
 */
package com.lorsato.w.activity.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.post.PostHomeViewAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.PostRelatedModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 类描述：Post的全网搜索页面
 */
public class PostPopularSearchViewActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, PullToRefreshBase.OnRefreshListener2<ListView> {

    private EditTextWithDel editTextWithDel;
    /**
     * The last submitted query. It stays null until the first search action and is reused as the
     * key for each load-more page.
     */
    private String searchContent = null;
    private TextView searchActionView;
    private LinearLayout noMatchView;                            //无数据匹配
    private PullToRefreshListView searchShowListView;
    private PostHomeViewAdapter postHomeViewAdapter;
    /**
     * Shared with the adapter once that is built, so clearing this list empties what the list view
     * shows.
     */
    private ArrayList<PostRelatedModel> searchResultList = new ArrayList<>(0);
    private LoadingCartoonDialog mProgressDialog;
    private MyHandler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_search_popular_view_activity);
        initView();
        setListener();
        addReceiver();
        showKeyBoard();
    }

    @Override
    protected void initView() {
        editTextWithDel = (EditTextWithDel) findViewById(R.id.include_search_et_content);
        searchActionView = (TextView) findViewById(R.id.include_search_tv_action);
        noMatchView = (LinearLayout) findViewById(R.id.ll_search_no_data);
        searchShowListView = (PullToRefreshListView) findViewById(R.id.searchcontact_listview);
        // Query text is capped at 12 characters.
        editTextWithDel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        //初始化图标数据的显示更新时间
        searchShowListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_home_upcoming"));
        // Created before any search can be submitted, because sendHandleMsg posts to it.
        myHandler = new MyHandler(this);
    }

    @Override
    protected void setListener() {
        editTextWithDel.addTextChangedListener(this);
        editTextWithDel.setOnEditorActionListener(this);
        searchActionView.setOnClickListener(this);
        editTextWithDel.setCursorVisible(true);
        searchShowListView.setOnRefreshListener(this);

        //将IME Action属性设为Search值，便于监听软键盘的搜索动作
        editTextWithDel.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    //请求服务器搜索符合输入内容的微圈列表
    protected void searchTargetPost() {
        // Old results are cleared and the adapter notified before the new request, so a previous
        // search does not stay on screen while loading. Offset 0 and count 20 fetch the first
        // page.
        if (searchResultList.size() > 0) {
            searchResultList.clear();
            if (null != postHomeViewAdapter) {
                postHomeViewAdapter.notifyDataSetChanged();
            }
        }
        showProgressDialog();
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().queryTargetPost(searchContent, 0, 20);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_search_tv_action:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //上拉加载更多
        pullUp2LoadMore();
    }

    private void pullUp2LoadMore() {
        if (searchResultList.size() > 0) {//如果当前存在e_Post
            // When the query parses as a number equal to the first result's post id, no further
            // page is requested. The user gets a toast, and the pull indicator is stopped here
            // because no request goes out.
            if (Validator.isNumeric(searchContent) && (searchResultList.get(0).getPostId() == Long.parseLong(searchContent))) {
                MyToastUtil.showToast(PostPopularSearchViewActivity.this, R.string.post_have_no_more, Toast.LENGTH_SHORT);
                searchShowListView.onRefreshComplete();
            } else {
                // The offset is the number of results already held, e.g. 20 after one full page,
                // so the next request asks for results 20 to 39.
                LorsatoApp.getInstance(this).getRoot().getC2SCtrl().queryTargetPost(searchContent, searchResultList.size(), 20);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //键盘监听事件(搜索)
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action starts a query. Returning false leaves the event to the default
        // editor handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchContent = editTextWithDel.getText().toString().trim();
            sendHandleMsg();
        }
        return false;
    }

    protected void sendHandleMsg() {
        Message msg = Message.obtain();
        msg.what = 0;
        // Blank or whitespace-only queries send nothing. A what of 0 is the only code the handler
        // acts on.
        if (null != searchContent && !TextUtils.isEmpty(searchContent.trim())) {
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity reachable.
     */
    static class MyHandler extends Handler {
        WeakReference<PostPopularSearchViewActivity> mActivity;

        MyHandler(PostPopularSearchViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PostPopularSearchViewActivity theActivity = mActivity.get();
            if (msg.what == 0) {
                theActivity.searchTargetPost();
            }
        }
    }

    //广播的添加接收
    public void addReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_search_target_post");//Post的全网搜索
        myIntentFilter.addAction("action_refreash_post_time_out");//刷新数据超时
        // On Android 13 (TIRAMISU) and later the receiver is registered as not exported; earlier
        // versions pass CommonGlobal's permission, which senders must hold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, myIntentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_refreash_post_time_out".equals(action)) {//刷新超时
                if (LorsatoApp.currentActivity == PostPopularSearchViewActivity.this) {
                    searchShowListView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.time_out));
                }
            } else if ("action_search_target_post".equals(action)) {//post的全网搜索
                // The count extra decides the branch. The list extra may still be null or empty
                // with a positive count, and then nothing is added.
                int resultSize = intent.getIntExtra("search_result_count", 0);
                @SuppressWarnings("unchecked")
                ArrayList<PostRelatedModel> searchResultData = (ArrayList<PostRelatedModel>) intent.getSerializableExtra("search_result_data");
                if (resultSize > 0) {//搜索到匹配的数据
                    noMatchView.setVisibility(View.GONE);
                    searchShowListView.setVisibility(View.VISIBLE);
                    if (null != searchResultData && searchResultData.size() > 0) {
                        // The first batch fills searchResultList and builds the adapter on it.
                        // Every later batch, whether a new search or a load-more page, goes
                        // through the adapter's addAll.
                        if (null == postHomeViewAdapter) {
                            searchResultList.addAll(searchResultData);
                            postHomeViewAdapter = new PostHomeViewAdapter(PostPopularSearchViewActivity.this, searchResultList);
                            searchShowListView.setAdapter(postHomeViewAdapter);
                        } else {
                            postHomeViewAdapter.addAll(searchResultData);
                        }
                    }
                } else if (searchResultList.size() == 0) {//没有符合的帖子
                    searchShowListView.setVisibility(View.INVISIBLE);
                    noMatchView.setVisibility(View.VISIBLE);
                    searchResultList.clear();
                } else if (searchResultList.size() > 0) {//用户搜索超出了范围
                    searchShowListView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
                }
            }
            // Both run for every broadcast handled here, including timeouts, so the pull indicator
            // and loading dialog close either way.
            searchShowListView.onRefreshComplete();
            stopProgressDialog();
        }
    };

    /***
     * 隐藏键盘
     */
    private void hideKeyBoard() {
        // Skipped when no view has focus, because the focused view's window token is needed to
        // hide the keyboard.
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //显示键盘
    private void showKeyBoard() {
        // Focus and the soft keyboard are requested 200 ms later through a Handler, not directly
        // during onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editTextWithDel.requestFocus();
                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(editTextWithDel, 0);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // The dialog and keyboard are dismissed and the receiver unregistered before the
        // superclass teardown.
        stopProgressDialog();
        hideKeyBoard();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 显示数据加载进度条
     */
    private void showProgressDialog() {
        // Created lazily on the first search and reused by later searches.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.loading_post_home_data_search));
        }

        mProgressDialog.show(true);
    }


    /**
     * 隐藏数据加载进度条
     */
    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
