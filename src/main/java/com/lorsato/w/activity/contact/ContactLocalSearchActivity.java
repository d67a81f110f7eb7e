/*
 * Searches the user's stored contacts offline and re-filters them on each text change. The
 * intent's "contacts_search_tag" extra decides which relation types are loaded from AccountDao
 * into accountDataStore. afterTextChanged keeps the trimmed query and, when it is non-empty, sends
 * a message to MyHandler. Its handleMessage calls handleSearchResult on the main looper, which
 * runs ContactsSearchUtil.search and shows either the matching list or the no-match views.
 * onCreate must read the tag before setListener, because setListener loads the data by comparing
 * against it.
 */
package com.lorsato.w.activity.contact;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.adapter.contacts.ContactsFansOrSearchAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.contacts.ContactsSearchUtil;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：通讯录本地搜索
 */
public class ContactLocalSearchActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher {

    // 过滤前的数据源
    private List<AccountModel> accountDataStore = new ArrayList<>(0);

    // 控件
    private EditTextWithDel editTextWithDel; //查询框
    /**
     * Its text is reset to the cancel string whenever the query is emptied, and any tap on it
     * leaves the screen through onBackPressed.
     */
    private TextView mAction; // 搜索/取消
    private LinearLayout noResultLayout;
    private TextView mNoMatchResultView;
    private ListView mListView;
    private ContactsFansOrSearchAdapter mAdapter;

    //变量
    private MyHandler myHandler; // 搜索查询handler
    private String mSearchString; // 查询关键字
    /**
     * Only "contacts_search_friends_tag" and "contacts_search_leaders_tag" load data; any other
     * value leaves accountDataStore empty, so every query ends in the no-match state.
     */
    private String mSearchTag; // 是搜索好友还是搜索高管标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_quick_search_activity);
        // Read before setListener, which compares this tag to choose the data to load.
        mSearchTag = getIntent().getStringExtra("contacts_search_tag");
        initView();
        setListener();
        showKeyBoard();//请求展示键盘到前台
    }

    @Override
    protected void initView() {
        // 获取搜索框控件
        editTextWithDel = (EditTextWithDel) findViewById(R.id.include_search_et_content);
        mAction = (TextView) findViewById(R.id.include_search_tv_action);
        mListView = (ListView) findViewById(R.id.contacts_quick_search_lv);
        mNoMatchResultView = (TextView) findViewById(R.id.searchcontact_tv_nomatch);
        noResultLayout = (LinearLayout) findViewById(R.id.ll_searchcontact_tv_nomatch);

        // 设置提示语
        editTextWithDel.setHint(getString(R.string.contact_local_search_hint));

        // 初始化暂无搜索结果
        noResultLayout.setVisibility(View.GONE);
        mNoMatchResultView.setVisibility(View.GONE);

        // 监听查询结果
        myHandler = new MyHandler(this);
    }

    @Override
    protected void setListener() {
        // 搜索框监听
        editTextWithDel.addTextChangedListener(this);
        editTextWithDel.setCursorVisible(true);
        // 取消按钮
        mAction.setOnClickListener(this);

        // 获取好友或上级数据
        if (mSearchTag.equals("contacts_search_friends_tag")) {
            accountDataStore = AccountDao.queryAccountByRelationType(ContactsGlobal.CONTACT_TYPE_FRIEND);
        } else if (mSearchTag.equals("contacts_search_leaders_tag")) {
            // Leaders and mutual follows are merged into one list, with the mutual-follow entries
            // appended after the leaders.
            accountDataStore = AccountDao.queryAccountByRelationType(ContactsGlobal.CONTACT_TYPE_LEADER);
            accountDataStore.addAll(AccountDao.queryAccountByRelationType(ContactsGlobal.CONTACT_TYPE_FOLLOW_EACH));
        }
    }

    @Override
    public void onClick(View v) {
        // 取消
        onBackPressed();
    }

    // 延时显示键盘
    private void showKeyBoard() {
        // The focus and keyboard request runs 200 ms later on the looper of the thread that builds
        // this Handler, which is the main thread for both callers here.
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
            // A focused view exists at this point, and its window token tells the input method
            // which window's keyboard to hide.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 定义Handler对象
    static class MyHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep a finished activity reachable.
         */
        WeakReference<ContactLocalSearchActivity> mActivity;

        MyHandler(ContactLocalSearchActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is not checked, so any message re-renders using the current mSearchString.
            ContactLocalSearchActivity theActivity = mActivity.get();
            //更新界面
            theActivity.handleSearchResult();
        }
    }

    // 界面展示搜索结果
    private void handleSearchResult() {
        // 无输入或无原始数据时，显示未找到数据状态
        if (Validator.isEmpty(mSearchString) || accountDataStore.size() == 0) {
            // 判断当前是否有数据显示
            if (mAdapter != null) {
                // This branch is reached when accountDataStore is empty, since afterTextChanged
                // only sends a message for a non-empty query; clearing the adapter removes the
                // previous matches before the no-match views appear.
                mAdapter.clear();
            }
            noResultLayout.setVisibility(View.VISIBLE);
            mNoMatchResultView.setVisibility(View.VISIBLE);
        } else {
            // 输入有值且有原始数据，进行过滤处理
            List<AccountModel> searchDataStore = ContactsSearchUtil.
                    search(mSearchString, accountDataStore);
            // 判断查询结果
            if (searchDataStore.size() == 0) {
                // 判断当前是否有数据显示
                if (mAdapter != null) {
                    mAdapter.clear();
                }
                noResultLayout.setVisibility(View.VISIBLE);
                mNoMatchResultView.setVisibility(View.VISIBLE);
            } else {
                // 切换到有内容状态
                noResultLayout.setVisibility(View.GONE);
                mNoMatchResultView.setVisibility(View.GONE);
                // Each non-empty result builds a fresh adapter over the filtered list and swaps it
                // into the ListView, instead of changing the old adapter's data.
                mAdapter = new ContactsFansOrSearchAdapter(this, searchDataStore, 6);
                mListView.setAdapter(mAdapter);
            }
        }
    }

    // 搜索框输入内容改变监听
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Filtering is not run here: a non-empty query only posts message 0 to myHandler, so
     * handleSearchResult runs after this callback returns.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 改变后的内容
        mSearchString = s.toString().trim();

        // 输入为空
        if (TextUtils.isEmpty(mSearchString)) {
            // Because of the trim, whitespace-only input counts as empty: the shown matches are
            // cleared, both no-match views are hidden rather than shown, the action text is reset
            // and the keyboard is requested again.
            if (mAdapter != null) {
                mAdapter.clear();
            }
            noResultLayout.setVisibility(View.GONE);
            mNoMatchResultView.setVisibility(View.GONE);
            mAction.setText(getResources().getString(R.string.cancel));
            showKeyBoard();
        } else {
            // 发送消息
            myHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        // 隐藏键盘
        hideKeyBoard();
        // The keyboard is hidden while the current focus still exists, before the base class tears
        // the activity down.
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        // The slide-right transition is set right after finish so it applies to this activity's
        // exit.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
