/*
 * Searches contacts on the server and lists the results page by page. Typing only records the
 * trimmed query; the keyboard's search action sends message 0 to MyHandler, which sets isSearching
 * and calls searchContactsMethod to request the first 25 results and show the progress dialog.
 * Results come back as a broadcast handled by receiver, which renders them only while isSearching
 * is true, so a reply that arrives after the user taps the action view is dropped. Pull-up loading
 * requests the next page for searchedContent, starting at an offset equal to the rows already
 * held. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.lorsato.w.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.contacts.ContactsMemberSearchAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.services.ContactService;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述： 联系人在线查询
 */
public class ContactOnlineSearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
        TextWatcher, PullToRefreshBase.OnRefreshListener2<ListView> {

    // 变量
    private String searchContent = null; // 查询关键字
    /**
     * Set only when a new search starts, so editing the box afterwards does not change the query
     * that pull-up paging sends.
     */
    private String searchedContent = null; // the words last searched, which loading more asks for
    private List<AccountModel> searchResultList = new ArrayList<>(0); // 查询结果
    /**
     * True from a request until its result broadcast arrives; the receiver renders results only
     * while it is set, and the action view's click reads it to choose between dismissing the
     * dialog and leaving.
     */
    private boolean isSearching = false; // 是否正在查询

    //控件
    private TextView noMatchView; // 无结果提示
    private LinearLayout noResultLayout;
    private PullToRefreshListView searchShowListView; // 查询结果列表
    private EditTextWithDel editTextWithDel; // 查询输入框
    private TextView searchActionView; // 搜索/取消
    private LoadingCartoonDialog mProgressDialog; // 进度对话框

    //服务
    private MyHandler myHandler;

    //适配器
    private ContactsMemberSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_search_member_view);
        registerBoradcastReceiver();
        initView();
        setListener();
        showKeyBoard(); // 延时加载软键盘
    }

    // 搜索结果处理
    static class MyHandler extends Handler {
        WeakReference<ContactOnlineSearchActivity> mActivity;

        MyHandler(ContactOnlineSearchActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContactOnlineSearchActivity theActivity = mActivity.get();
            // Only message 0 starts a search, and sendHandleMsg sends it only after checking that
            // the query has content.
            if (msg.what == 0) {
                theActivity.isSearching = true;
                theActivity.searchContactsMethod();
            }
        }
    }

    /**
     * 在线搜索联系人
     */
    protected void searchContactsMethod() {
        // The list the adapter shows is emptied first, so a new query starts from offset 0 and
        // later pull-up offsets count only this query's rows.
        if (searchResultList.size() > 0) {
            searchResultList.clear();
        }
        searchedContent = searchContent;
        // Asks for results from offset 0 with a page size of 25; the rows are read later from the
        // search broadcast handled by receiver.
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().searchContacts(searchContent, 0, 25);
        showProgressDialog();
    }

    @Override
    protected void initView() {
        // 查询结果控件
        noResultLayout = (LinearLayout) findViewById(R.id.ll_searchcontact_tv_nomatch);
        noMatchView = (TextView) findViewById(R.id.searchcontact_tv_nomatch);
        searchShowListView = (PullToRefreshListView) findViewById(R.id.searchcontact_listview);

        // 搜索框
        editTextWithDel = (EditTextWithDel) findViewById(R.id.include_search_et_content);
        // 搜索/取消
        searchActionView = (TextView) findViewById(R.id.include_search_tv_action);

        // 查询软键盘显示“搜索”
        editTextWithDel.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        //初始化无查询结果提示
        noMatchView.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.GONE);
        // 设置提示语
        editTextWithDel.setHint(getString(R.string.contact_search_online));
        //查询结果处理handler
        myHandler = new MyHandler(this);

        //下拉刷新列表初始化
        searchShowListView.getLoadingLayoutProxy(true, false)
                .setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this,
                        "update_time_meeting_home_upcoming"));

    }

    @Override
    protected void setListener() {
        editTextWithDel.addTextChangedListener(this);
        editTextWithDel.setOnEditorActionListener(this);
        searchActionView.setOnClickListener(this);
        editTextWithDel.setCursorVisible(true);
        // This activity handles both pull directions: pull-down does nothing and pull-up loads the
        // next page.
        searchShowListView.setOnRefreshListener(this);
    }

    //下拉刷新，不适应
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    // 上拉加载操作
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pullUp2LoadMore();
    }

    // pullUp加载更多
    private void pullUp2LoadMore() {
        //正在查询进行标记
        isSearching = true;
        // The flag is set above even when the list is empty and no request is sent. When rows are
        // held, the offset is their count: after one full page of 25, the next request asks for
        // offset 25, count 25.
        if (searchResultList.size() > 0) {
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().
                    searchContacts(searchedContent, searchResultList.size(), 25);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 输入法点击搜索
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyBoard();
            // 发送消息
            sendHandleMsg();
        } else {
            // For other actions an Enter key event is consumed by returning true, while the search
            // action and every other case return false.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return true;
            }
        }
        return false;
    }

    // 发送搜索消息
    protected void sendHandleMsg() {
        // searchContent is null before any typing and already trimmed afterwards, so blank or
        // untouched input sends nothing.
        Message msg = Message.obtain();
        msg.what = 0;
        // 查询内容判断
        if (searchContent != null && !TextUtils.isEmpty(searchContent.trim())) {
            myHandler.sendMessage(msg);
        }
    }

    // 查询框内容改变监听
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * An empty box hides the no-match views and resets the action text, but the previous result
     * list stays as it was; non-empty input only updates searchContent.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 查询内容
        searchContent = s.toString().trim();
        // 输入框无查询内容
        if (TextUtils.isEmpty(searchContent)) {
            // 隐藏没有查询结果提示
            noMatchView.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.GONE);
            // 搜索/取消按钮更新文本
            searchActionView.setText(getResources().getString(R.string.cancel));
            //显示键盘
            showKeyBoard();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_search_tv_action:
                // 查询按钮点击
                if (isSearching) {
                    // 正在查询点击，则取消查询，dismiss对话框
                    isSearching = false;
                    // Only the dialog and the flag change; the server request is not withdrawn
                    // here, and its broadcast is ignored because isSearching is now false.
                    stopProgressDialog();
                } else {
                    // 取消搜索
                    onBackPressed();
                }
                break;
        }
    }


    // 延时显示键盘
    private void showKeyBoard() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                editTextWithDel.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editTextWithDel, 0);
            }

        }, 200);
    }

    // 隐藏软键盘
    private void hideKeyBoard() {
        // 隐藏软键盘
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 查询结果广播接收者
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast of either action, whatever its content, ends with the pull spinner
            // completed and the progress dialog dismissed.
            String action = intent.getAction();
            // 查询结果广播
            if (action.equals("com_lorsato_activity_ContactSearchActivity_search")) {
                // 是否在查询
                if (isSearching) {
                    // Cleared before rendering so a second broadcast for the same request is not
                    // rendered again.
                    isSearching = false;
                    // 解析查询结果
                    renderSearchResultView(intent);
                }
            } else if (action.equals("contact_refresh_member_info")) {
                // account_id and the view type both default to 0 when missing; only view type 6
                // updates the shown list and adapter through ContactService.
                long friendId = intent.getLongExtra("account_id", 0L);
                int viewType = intent.getIntExtra("TYPE_OF_CONTACT_VIEW", 0);
                if (viewType == 6) {
                    ContactService.updateAdapterSessionData(0L, friendId, 6,
                            adapter,
                            searchResultList, -1);
                }
            }
            // 下拉刷新listview，加载完成
            searchShowListView.onRefreshComplete();
            // 停止查询对话框
            stopProgressDialog();
        }

        /**
         * 渲染搜索结果
         *
         * @param intent 搜索后发送广播
         */
        private void renderSearchResultView(Intent intent) {
            // 获取返回的数据量
            int resultSize = intent.getIntExtra("result_count", 0);
            // The branch below follows result_count rather than the list size, so a positive count
            // with null or empty data shows the list view without adding rows.
            List<AccountModel> searchResultData = (List<AccountModel>) intent.
                    getSerializableExtra("result_data");

            if (resultSize > 0) {
                //有结果时，隐藏提示信息
                noMatchView.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.GONE);
                searchShowListView.setVisibility(View.VISIBLE);

                if (searchResultData != null && searchResultData.size() > 0) {
                    // The first page with rows is copied into searchResultList and the adapter is
                    // built over it; later pages go to adapter.addData.
                    if (adapter == null) {
                        searchResultList.addAll(searchResultData);

                        adapter = new ContactsMemberSearchAdapter(ContactOnlineSearchActivity.this
                                , searchResultList);
                        searchShowListView.setAdapter(adapter);
                    } else {
                        adapter.addData(searchResultData);
                    }
                }
            } else {
                // 没有查询结果时
                if (searchResultList.size() == 0) {
                    // 若静搜索无结果
                    searchShowListView.setVisibility(View.INVISIBLE);
                    // Zero results with nothing held means the search found nothing, so the list
                    // is hidden and the no-match views are shown.
                    noMatchView.setVisibility(View.VISIBLE);
                    noResultLayout.setVisibility(View.VISIBLE);
                    searchResultList.clear();
                } else {
                    // 若有结果，且返回结果为0，则将上拉布局文本改变
                    if (searchResultList.size() > 0) {
                        // Zero results while rows are held means a pull-up page came back empty;
                        // for example, with 30 rows shown, the offset-30 request returns none, so
                        // the end loading layout's completion label is set to the no-more-data
                        // text.
                        searchShowListView.getLoadingLayoutProxy(false, true)
                                .setCompleteLabel(getString(R.string.no_more_data));
                    }
                }
            }
        }
    };

    //广播注册
    public void registerBoradcastReceiver() {
        //注册搜索接收广播
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com_lorsato_activity_ContactSearchActivity_search");
        myIntentFilter.addAction("contact_refresh_member_info");
        // On API 33 and later the receiver is registered as not exported; older versions instead
        // require broadcasters to hold the permission named by
        // CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, myIntentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * Dismisses the dialog and hides the keyboard, then unregisters the receiver registered in
     * onCreate, so no result broadcast reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        // 停止等待动画
        stopProgressDialog();
        // 隐藏软键盘
        hideKeyBoard();
        // 注销广播
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    // 显示进度对话框
    private void showProgressDialog() {
        // 初始化一次
        if (mProgressDialog == null) {
            // Built once on first use and reused by later searches.
            mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.contact_searching));
        }
        mProgressDialog.show(true, 5000L);
    }

    // 停止进度对话框
    private void stopProgressDialog() {
        // Null until a first search has shown the dialog, so cancelling or destroying before then
        // does nothing here.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finish();
        // The slide-right transition is applied right after finish for this activity's exit.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
