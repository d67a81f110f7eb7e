/*
 * Shows the user's chat groups as a checkable list so some of them can be linked to a meeting. On
 * creation it reads a meeting id and a list of already linked group ids from the intent. It then
 * loads every group from ChatGroupDao in a background AsyncTask, drops the already linked ones,
 * names unnamed groups through ChatService, sorts them, and hands the list to the adapter on the
 * main thread. Typing in the list's header search box posts a handler message, and handling it
 * filters allGroupList into searchGroupList. The flag isUseSearchResult decides which list a tap
 * toggles and which list Confirm scans for checked groups.
 */
package com.lorsato.w.activity.meeting;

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
 * 选择关联的群
 */
public class MeetingRelatedGroupSelectActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher, TextView.OnEditorActionListener,
        SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {
    private TextView confirmTv;
    private ImageView cancelTv;
    private ListView groupListView;
    private EditTextWithDel searchName;
    private MyHandler myHandler;
    /**
     * Trimmed text of the search box, updated on each text change and read later by sendHandelMsg
     * and handleSearchResult; it stays null until the user types.
     */
    private String searchContent = null;
    /**
     * Empty until the background load finishes and onPostExecute replaces it, so a search typed
     * before then finds nothing to filter.
     */
    private ArrayList<SelectChatGroupModel> allGroupList = new ArrayList<SelectChatGroupModel>(0);
    /**
     * Replaced by each search result; while a search is shown, onItemClick toggles the check state
     * on its items.
     */
    private ArrayList<SelectChatGroupModel> searchGroupList = new ArrayList<SelectChatGroupModel>(0);
    private RelatedSelectGroupsListAdapter groupAdapter;
    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity in memory; message what 0 runs handleSearchResult on the handler's looper
     * thread.
     */
    static class MyHandler extends Handler {
        WeakReference<MeetingRelatedGroupSelectActivity> mActivity;
        MyHandler(MeetingRelatedGroupSelectActivity activity) {
            mActivity = new WeakReference<MeetingRelatedGroupSelectActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MeetingRelatedGroupSelectActivity theActivity = mActivity.get();
            switch (msg.what) {
                case 0:
                    theActivity.handleSearchResult();
                    break;
                default:
                    break;
            }
        }
    }
    private TextView mNoMatch;
    private SideBar sideBar;
    /**
     * Set true when a search finds matches and false when the search box is cleared; onItemClick
     * and the Confirm button use it to choose between searchGroupList and allGroupList.
     */
    private boolean isUseSearchResult = false;
    /**
     * Falls back to 0 when the intent carries no meeting_id.
     */
    private long meetingId;
    /**
     * Ids of groups already linked to the meeting; null when the intent has no group_ids, and in
     * that case no group is filtered out.
     */
    private ArrayList<Long> groupIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_related_group_select_activity);
        meetingId = getIntent().getLongExtra("meeting_id",0);
        groupIds = (ArrayList<Long>)getIntent().getSerializableExtra("group_ids");
        // The order matters: addHeaderView needs groupListView from initView, and setListener
        // needs searchName, which only exists once the header is inflated.
        initView();
        addHeaderView();
        initData();
        setListener();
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
    public void onBackPressed() {
        this.finish();
        // Applied right after finish so the closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Confirm reads whichever list is on screen, so only the groups checked in the
                // current view are collected.
                if (isUseSearchResult) {
                    confirmAdd(searchGroupList);
                } else {
                    confirmAdd(allGroupList);
                }
                break;
            case R.id.tv_cancle:
                onBackPressed();
                break;
            default:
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
        sideBar.setTextView(dialogShow);//先设置TextView给sideBar
        // Created here on the main thread, so it is bound to the main looper and search results
        // are handled there.
        myHandler = new MyHandler(this);
    }

    private void addHeaderView() {
        // Inflated against the list for its layout params but not attached; addHeaderView then
        // puts it at list position 0, which is why onItemClick subtracts 1.
        View headerView = getLayoutInflater().inflate(R.layout.include_contacts_search, groupListView, false);
        searchName = (EditTextWithDel) headerView.findViewById(R.id.include_search_et_content);
        TextView mSearchAction = (TextView) headerView.findViewById(R.id.include_search_tv_action);
        searchName.setHint(R.string.chat_search_groups_hint);
        // Makes the keyboard's action key report IME_ACTION_SEARCH to onEditorAction.
        searchName.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchAction.setVisibility(View.GONE);
        groupListView.addHeaderView(headerView);
    }

    private void initData() {
        new AsyncTask<Void, Void, Void>() {
            private ArrayList<SelectChatGroupModel> loadedList;

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a background thread. A null result from the DAO is swapped for an empty
                // list, so later size() calls and the adapter always get a list. The list is built
                // locally here and handed to the field on the main thread in onPostExecute.
                ArrayList<SelectChatGroupModel> allGroupList = ChatGroupDao.queryChatGroupsAll();
                if (allGroupList != null) {
                    Iterator<SelectChatGroupModel> iterator = allGroupList.iterator();
                    while (iterator.hasNext()){
                        SelectChatGroupModel chatGroupModel = iterator.next();
                        // groupIds holds Long values, so the operator id is boxed before contains
                        // compares it. Matching groups are removed through the iterator, which
                        // avoids a ConcurrentModificationException during the loop.
                        if (groupIds != null){
                            if (groupIds.contains(chatGroupModel.getOperatorId())){
                                iterator.remove();
                                continue;
                            }
                        }
                        // Only groups flagged by isModel that have an empty name get a title from
                        // ChatService, looked up by the same operator id.
                        if (chatGroupModel.isModel() && chatGroupModel.getGroupName().equals("")) {
                            chatGroupModel.setGroupName(ChatService.getItemTitle(chatGroupModel.getOperatorId()));
                        }
                    }
                } else {
                    allGroupList = new ArrayList<SelectChatGroupModel>(0);
                }
                // Sorted once here with ChatGroupListComparator, before the list reaches the
                // adapter.
                Collections.sort(allGroupList, new ChatGroupListComparator());
                loadedList = allGroupList;
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread, so the field and the adapter change only here; the new
                // adapter replaces any adapter that setChatAdapter may already have made for the
                // empty list.
                allGroupList = loadedList;
                groupAdapter = new RelatedSelectGroupsListAdapter(MeetingRelatedGroupSelectActivity.this, allGroupList);
                groupListView.setAdapter(groupAdapter);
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
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit. Clearing the box restores the full list, shows the side bar again
        // and resets the search flag, all without going through the handler.
        searchContent = s.toString().trim();
        if (Validator.isEmpty(searchContent)) {
            isUseSearchResult = false;
            mNoMatch.setVisibility(View.GONE);
            groupListView.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
            setChatAdapter(allGroupList);
        } else {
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
        // Returning false leaves the event unconsumed, so the editor's default handling for the
        // action still runs.
        return false;
    }

    // 发送handle消息
    protected void sendHandelMsg() {
        Message msg = Message.obtain();
        msg.what = 0;// 表明是搜索结果
        // Blank or null search text sends nothing, so a search made only of spaces leaves the list
        // unchanged.
        if (null != searchContent && !TextUtils.isEmpty(searchContent.trim())) {
            myHandler.sendMessage(msg);
        }
    }

    // 根据搜索的结果选择群组数据显示
    private void handleSearchResult() {
        // With no groups loaded there is nothing to search, so only the no-match text is shown and
        // the adapter keeps its data.
        if (allGroupList!=null && allGroupList.size()>0) {
            searchGroupList = ContactsSearchUtil.searchGroup(searchContent, allGroupList);
            if (searchGroupList.size() == 0) {//搜索，没有关键字相关的记录
                mNoMatch.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.GONE);
            } else {//搜索，只有关键字相关的记录
                isUseSearchResult = true;
                mNoMatch.setVisibility(View.GONE);
                sideBar.setVisibility(View.VISIBLE);
            }
            // An empty result is pushed to the adapter as well, so the list goes blank under the
            // no-match text.
            setChatAdapter(searchGroupList);
        } else {
            mNoMatch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 确认添加
     */
    private void confirmAdd(ArrayList<SelectChatGroupModel> groupList) {
        if (groupList != null) {
            // Operator ids are sent as decimal strings; for example, 42L becomes "42".
            ArrayList<String> ids = new ArrayList<String>(0);
            for (SelectChatGroupModel groupModel : groupList) {
                if (groupModel.isCheckBoxStatus()) {
                    ids.add(Long.toString(groupModel.getOperatorId()));//保存选中群组的数据（id）
                }
            }

            if(ids.size()>0){//选中数据为空的时候，可以点击成功，但是提示无选择内容。
                // The request goes through getC2SCtrl with the meeting id from the intent, and the
                // screen closes as soon as the call returns.
                LorsatoApp.getInstance(MeetingRelatedGroupSelectActivity.this).getRoot().getC2SCtrl().applyMeetingRelateGroup(meetingId, ids);
                onBackPressed();
            }
            else{
                Toast.makeText(MeetingRelatedGroupSelectActivity.this,getString(R.string.meeting_related_group_info),Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Creates the adapter on first use and afterwards swaps its data through setData; a null list
     * is ignored.
     */
    private void setChatAdapter(ArrayList<SelectChatGroupModel> dataList) {
        if (dataList != null) {
            if (groupAdapter == null) {
                groupAdapter = new RelatedSelectGroupsListAdapter(MeetingRelatedGroupSelectActivity.this, dataList);
                groupListView.setAdapter(groupAdapter);
            } else {
                groupAdapter.setData(dataList);
            }
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        //该字母首次出现的位置
        if(groupAdapter != null && groupAdapter.getCount() > 0) {
            // The first character of the touched side bar letter is looked up as a section; a
            // result of -1 means no group falls under that letter, and the list stays where it is.
            int position = groupAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                groupListView.setSelection(position);
            }
        }
    }

    // position 减 1 以跳过头部搜索栏
    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        if (isUseSearchResult) {
            if(searchGroupList.size()>0) {
                // Flips the model's own check flag, then refreshes only that row's view;
                // confirmAdd later reads this flag.
                Boolean isChecked = searchGroupList.get(position-1).isCheckBoxStatus();
                searchGroupList.get(position-1).setCheckBoxStatus(!isChecked);
                groupAdapter.updateCheckedForItemUI(searchGroupList.get(position-1));
            }
        } else {
            if(allGroupList.size()>0) {
                Boolean isChecked = allGroupList.get(position-1).isCheckBoxStatus();
                allGroupList.get(position-1).setCheckBoxStatus(!isChecked);
                groupAdapter.updateCheckedForItemUI(allGroupList.get(position-1));
            }
        }
    }
}
