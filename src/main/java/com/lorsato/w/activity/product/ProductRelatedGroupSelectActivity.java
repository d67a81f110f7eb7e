/*
 * Lets the user tick chat groups to link to a product, then sends the chosen group ids for that
 * product through the app's C2SCtrl. onCreate reads the product id and the ids of groups already
 * linked from the intent, then builds the views and the search header. It loads every group on a
 * background task, drops the ones already linked, and then wires the listeners. Typing in the
 * header either restores the full list or posts a Handler message that runs the search and swaps
 * the adapter's list. isUseSearchResult chooses which list item clicks and the confirm button
 * read, and each group's ticked state is stored on its model.
 */
package com.lorsato.w.activity.product;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.chat.RelatedSelectGroupsListAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.chat.ChatGroupListComparator;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.components.view.SideBar;
import com.lorsato.w.contacts.ContactsSearchUtil;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.model.SelectChatGroupModel;
import com.lorsato.w.services.ChatService;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 为商品选择关联群
 *
 */
public class ProductRelatedGroupSelectActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
        TextView.OnEditorActionListener, SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {
    private ImageView cancelTv;
    private TextView confirmTv;
    private EditTextWithDel searchName;
    private TextView mNoMatch;
    private ListView groupListView;
    private SideBar sideBar;
    private RelatedSelectGroupsListAdapter groupAdapter;
    /**
     * Ids of groups already linked, from the "group_ids" extra; when the extra is missing this is
     * null and no group is filtered out.
     */
    private ArrayList<Long> groupIds;
    private String searchContent = null;
    /**
     * Starts empty so code that reads it before loading finishes sees size 0; the background query
     * then replaces it with a new list.
     */
    private ArrayList<SelectChatGroupModel> allGroupList = new ArrayList<SelectChatGroupModel>(0);
    /**
     * Replaced as a whole by each search result rather than filled in place.
     */
    private ArrayList<SelectChatGroupModel> searchGroupList = new ArrayList<SelectChatGroupModel>(0);
    /**
     * Set to true only after a search finds at least one match, and back to false when the search
     * box is emptied.
     */
    private boolean isUseSearchResult = false;
    /**
     * Created in initView on the main thread, so handleMessage runs there and may touch views.
     */
    private MyHandler myHandler;
    /**
     * Defaults to 0 when the intent has no "product_id" extra.
     */
    private long productId;
    private LoadingCartoonDialog mProgressDialog;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_related_group_select_activity);
        productId = getIntent().getLongExtra("product_id", 0);
        groupIds = (ArrayList<Long>) getIntent().getSerializableExtra("group_ids");
        // Order matters: addHeaderView needs groupListView from initView, and setListener needs
        // searchName from addHeaderView.
        initView();
        addHeaderView();
        initData();
        setListener();
    }

    /**
     * 显示progress
     */
    private void showProgressDialog() {
        // Created on first use and reused, so repeated calls show the same dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    /**
     * 隐藏progress
     */
    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_confirm:
            // Confirms from whichever list the flag names, so ticks made while filtering are read
            // from the filtered models.
            if (isUseSearchResult)
                confirmAdd(searchGroupList);
            else
                confirmAdd(allGroupList);
            break;
        case R.id.tv_cancle:
            onBackPressed();
            break;
        }
    }

    @Override
    protected void initView() {
        cancelTv = (ImageView) findViewById(R.id.tv_cancle);
        confirmTv = (TextView) findViewById(R.id.tv_confirm);
        groupListView = (ListView) findViewById(R.id.lv_group_list);
        mNoMatch = (TextView) findViewById(R.id.chat_contacts_quick_search_tv_nomatch);
        TextView dialogShow = (TextView) findViewById(R.id.dialog_tv);
        sideBar = (SideBar) findViewById(R.id.sidrbar_az);
        sideBar.setTextView(dialogShow);
        // Built before setListener attaches the text listener that posts to it.
        myHandler = new MyHandler(this);
    }

    /**
     * 快速查找listview添加HeaderView
     */
    private void addHeaderView() {
        // Passing the list as parent with attachToRoot false gives the header list layout params;
        // the header then takes row index 0, which onItemClick subtracts.
        View headerView = getLayoutInflater().inflate(R.layout.include_contacts_search, groupListView, false);
        searchName = (EditTextWithDel) headerView.findViewById(R.id.include_search_et_content);
        TextView mSearchAction = (TextView) headerView.findViewById(R.id.include_search_tv_action);
        searchName.setHint(R.string.chat_search_groups_hint);
        searchName.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The search action button is hidden because searching runs on text changes and on the
        // keyboard's search key.
        mSearchAction.setVisibility(View.GONE);
        groupListView.addHeaderView(headerView);
    }

    private void initData() {
        // The dialog stays up until onPostExecute dismisses it.
        showProgressDialog();
        // 查询所有的chat_group记录
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread; a null result becomes an empty list so the sort and
                // the adapter always get a list.
                allGroupList = ChatGroupDao.queryChatGroupsAll();
                if (allGroupList != null) {
                    Iterator<SelectChatGroupModel> it = allGroupList.iterator();
                    while (it.hasNext()) {
                        SelectChatGroupModel chatGroupModel = it.next();
                        // Groups whose operator id is already in groupIds are removed through the
                        // iterator, which avoids a concurrent-modification error.
                        if (groupIds != null && groupIds.contains(chatGroupModel.getOperatorId())) {
                            it.remove();
                            continue;
                        }
                        // Models with isModel set and an empty name get a title from
                        // ChatService.getItemTitle for their operator id before sorting.
                        if (chatGroupModel.isModel()) {
                            if (chatGroupModel.getGroupName().equals("")) {
                                chatGroupModel.setGroupName(ChatService.getItemTitle(chatGroupModel.getOperatorId()));
                            }
                        }
                    }
                } else {
                    allGroupList = new ArrayList<SelectChatGroupModel>(0);
                }
                // Sorted once here, so later search results are built from the sorted list.
                Collections.sort(allGroupList, new ChatGroupListComparator());
                return null;
            }

            // Runs on the main thread and always builds a fresh adapter over the loaded list, even
            // if setChatAdapter already made one while loading.
            protected void onPostExecute(Void result) {
                groupAdapter = new RelatedSelectGroupsListAdapter(ProductRelatedGroupSelectActivity.this, allGroupList);
                groupListView.setAdapter(groupAdapter);
                stopProgressDialog();
            }
        }.execute();
    }

    @Override
    protected void setListener() {
        confirmTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        searchName.addTextChangedListener(this);
        searchName.setOnEditorActionListener(this);
        searchName.setCursorVisible(true);
        sideBar.setOnTouchingLetterChangedListener(this);
        groupListView.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The trimmed text is kept in a field because sendHandelMsg and handleSearchResult read it
        // later.
        searchContent = s.toString().trim();
        // 搜索框为空时，显示全部群聊的列表
        if (Validator.isEmpty(searchContent)) {
            isUseSearchResult = false;
            mNoMatch.setVisibility(View.GONE);
            groupListView.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
            setChatAdapter(allGroupList);
        } else {
            // Non-empty text is searched through a Handler message rather than inline.
            sendHandelMsg();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            sendHandelMsg();
        }
        // Returning false lets the editor also do its default action handling.
        return false;
    }

    /**
     * 发送handler消息
     */
    protected void sendHandelMsg() {
        // what 0 is the only code MyHandler handles.
        Message msg = Message.obtain();
        msg.what = 0;
        // Sends only for non-blank text: for example, "  " trims to empty and nothing is posted.
        if (searchContent != null && !TextUtils.isEmpty(searchContent.trim())) {// 输入框不为空
            myHandler.sendMessage(msg);
        }
    }

    /**
     * 处理搜索结果
     */
    private void handleSearchResult() {
        // With no groups loaded, only the no-match view is shown and the adapter keeps its current
        // list.
        if (allGroupList != null && allGroupList.size() > 0) {
            searchGroupList = ContactsSearchUtil.searchGroup(searchContent, allGroupList);
            // With zero matches, the adapter still gets the empty list, the sidebar is hidden and
            // isUseSearchResult is left as it was.
            if (searchGroupList.size() == 0) {
                mNoMatch.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.GONE);
            } else {
                isUseSearchResult = true;
                mNoMatch.setVisibility(View.GONE);
                sideBar.setVisibility(View.VISIBLE);
            }
            setChatAdapter(searchGroupList);
        } else {// 没有群聊，则显示空布局
            mNoMatch.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 确定添加群聊
     */
    private void confirmAdd(ArrayList<SelectChatGroupModel> groupList) {
        // Ticked operator ids are sent as decimal strings; for example, id 1024 becomes "1024".
        if (groupList != null) {
            ArrayList<String> ids = new ArrayList<String>(0);
            for (SelectChatGroupModel groupModel : groupList) {
                if (groupModel.isCheckBoxStatus()) {
                    ids.add(Long.toString(groupModel.getOperatorId()));
                }
            }
            if (ids.size() > 0) {
                // The request is sent and the screen closes at once; no reply is awaited here.
                LorsatoApp.getInstance(this).getRoot().getC2SCtrl().applyProductRelateGroup(productId, ids);
                this.onBackPressed();
            } else {
                // If nothing is ticked, a toast is shown and the screen stays open.
                Toast.makeText(this, getString(R.string.meeting_related_group_info), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 公共设置listView的Adapter数据
     */
    private void setChatAdapter(ArrayList<SelectChatGroupModel> dataList) {
        if (dataList != null) {
            // The first call creates and attaches the adapter; later calls pass the new list
            // through setData.
            if (groupAdapter == null) {
                groupAdapter = new RelatedSelectGroupsListAdapter(this, dataList);
                groupListView.setAdapter(groupAdapter);
            } else {
                groupAdapter.setData(dataList);
            }
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (groupAdapter != null && groupAdapter.getCount() > 0) {
            // Uses the first character of the touched sidebar letter; a position of -1 means no
            // section matches, so the list does not move.
            int position = groupAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                groupListView.setSelection(position);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // 减去HeaderView所占的位置
        int position = index - 1;
        if (position < 0) {
            return;
        }
        if (isUseSearchResult) {// 处理根据名字搜索结果
            if (searchGroupList.size() > 0) {
                // Flips the model's ticked flag and asks the adapter to redraw only that item.
                searchGroupList.get(position).setCheckBoxStatus(!searchGroupList.get(position).isCheckBoxStatus());
                groupAdapter.updateCheckedForItemUI(searchGroupList.get(position));
            }
        } else {
            if (allGroupList.size() > 0) {
                allGroupList.get(position).setCheckBoxStatus(!allGroupList.get(position).isCheckBoxStatus());
                groupAdapter.updateCheckedForItemUI(allGroupList.get(position));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes first, then sets the slide-right exit animation for the closing transition.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * MyHandler 防止内存泄漏
     */
    static class MyHandler extends Handler {
        /**
         * A weak reference, so queued messages don't keep a finished activity reachable.
         */
        WeakReference<ProductRelatedGroupSelectActivity> mActivity;

        MyHandler(ProductRelatedGroupSelectActivity activity) {
            mActivity = new WeakReference<ProductRelatedGroupSelectActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProductRelatedGroupSelectActivity theActivity = mActivity.get();
            if (msg.what == 0) {
                // Dispatches message code 0 to the search handler on the activity.
                theActivity.handleSearchResult();
            }
        }
    }
}
