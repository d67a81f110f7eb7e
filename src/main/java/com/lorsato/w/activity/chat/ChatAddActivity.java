/*
 * Lists the user's friends who are not yet in a given group, lets the user tick several and sends
 * one invite request for the ticked ones. A background AsyncTask loads the group's member ids,
 * queries the addable friends, sorts them and posts message 1 to MyHandler. On the UI thread, the
 * handler updates the empty-state views and builds the adapter. Typing in the header search box
 * posts message 0, which filters the full list into searchFriendsList. Ticks made on search
 * results are copied back onto the full list by account id, and the confirm button reads ticks
 * from the full list. A receiver registered in onCreate and removed in onDestroy watches for the
 * group being closed.
 */
package com.lorsato.w.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.interfaces.ICheckSelectContactsStatus;
import com.lorsato.w.adapter.chat.ChatAddAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.chat.ChatGroupCamparator;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.components.view.SideBar;
import com.lorsato.w.contacts.ContactsSearchUtil;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatAddContactModel;
import com.lorsato.w.pdu.c2s.C2S_ChatAction;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ChatAddActivity extends BaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener,
        ICheckSelectContactsStatus, SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {

    /**
     * Trimmed search text, null until the first text change. sendHandelMsg posts nothing while it
     * is null or blank.
     */
    private String searchContent = null; // 搜索关键词
    private EditTextWithDel searchName;
    private TextView mSearchAction;
    private ImageView cancelTv; // 取消按钮
    private TextView confirmTv; // 确定按钮
    private ListView contactListView; // 联系人列表
    private TextView mNoMatch;
    private TextView mNoFriend;
    private ChatAddAdapter chatAddAdapter;
    private TextView dialogShow; // 中间显示字母
    private SideBar sideBar; // 字母顺序条

    /**
     * The background task replaces this with the query result, which may be null; several null
     * checks below guard against that.
     */
    private List<ChatAddContactModel> allNoChatRelationFriendsList = new ArrayList<ChatAddContactModel>(0); // 所有可添加的好友
    /**
     * Filtered subset of the full list, rebuilt each time message 0 is handled.
     */
    private List<ChatAddContactModel> searchFriendsList = new ArrayList<ChatAddContactModel>(0); // 搜索出来的可添加好友

    private MyHandler myHandler;

    /**
     * Set true only after a search finds matches, and reset to false only when the search box is
     * cleared. It decides which list onItemClick indexes and which counting method runs.
     */
    private boolean isUseSearchResult = false; // 是否使用搜索结果

    private MyReceiver mReceiver; // 广播接收者

    /**
     * Stays -1 when the group_id extra is missing; it is still used for the member query and sent
     * as the first invite argument.
     */
    private long groupId = -1; // 传入的群ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getLongExtra("group_id", -1);
        setContentView(R.layout.chat_add_view);
        registReceiver();
        // initView creates myHandler, which must exist before initData starts the background load
        // that posts to it. addHeaderView creates searchName, which must exist before setListener
        // attaches to it.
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
        releaseSource();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.chatAddView_confirm:
                if (isUseSearchResult) {
                    confirmAdd(searchFriendsList);
                } else {
                    confirmAdd(allNoChatRelationFriendsList);
                }
                break;
            default:
                break;
        }
    }

    // 返回
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.slide_bottom_exit);
    }

    @Override
    protected void initView() {
        cancelTv = (ImageView) findViewById(R.id.iv_back);
        confirmTv = (TextView) findViewById(R.id.chatAddView_confirm);
        contactListView = (ListView) findViewById(R.id.contact_canAdd_list);
        mNoMatch = (TextView) findViewById(R.id.chat_contacts_quick_search_tv_nomatch);
        mNoFriend = (TextView) findViewById(R.id.chat_contacts_tv_nofriend);

        dialogShow = (TextView) findViewById(R.id.dialog_tv);
        sideBar = (SideBar) findViewById(R.id.sidrbar_az);
        sideBar.setTextView(dialogShow);

        // Built here on the main thread, so the no-argument Handler constructor binds it to the
        // main looper, and messages sent from the background task are handled on the UI thread.
        myHandler = new MyHandler(this);
    }

    private void addHeaderView() {
        // Inflated with the list as parent but not attached, then added as a header. The header
        // takes list position 0, which onItemClick subtracts.
        View headerView = getLayoutInflater().inflate(R.layout.include_contacts_search, contactListView, false);
        searchName = (EditTextWithDel) headerView.findViewById(R.id.include_search_et_content);
        mSearchAction = (TextView) headerView.findViewById(R.id.include_search_tv_action);
        searchName.setHint(R.string.contact_search_prompt);
        // Pressing the search key on the keyboard reaches onEditorAction.
        searchName.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchAction.setVisibility(View.GONE);

        contactListView.addHeaderView(headerView);
    }

    private void initData() {
        sortGroupList();
    }

    // 获取所有没有私聊关系的好友
    private void sortGroupList() {
        // doInBackground runs off the UI thread, so it only queries and sorts, then hands the view
        // work to MyHandler with message 1. onPostExecute does nothing.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                String[] groupAccountIds = ChatGroupMemberDao.getGroupMembersIdsIncludedBlock(groupId);
                allNoChatRelationFriendsList = AccountDao.queryChatAddListByType(1, groupAccountIds);

                if (allNoChatRelationFriendsList != null && allNoChatRelationFriendsList.size() > 0) {
                    Collections.sort(allNoChatRelationFriendsList, new ChatGroupCamparator());
                }

                Message msg = Message.obtain();
                msg.what = 1;
                myHandler.sendMessage(msg);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }

        }.execute();

    }

    @Override
    protected void setListener() {
        confirmTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        searchName.addTextChangedListener(this);
        searchName.setOnEditorActionListener(this);
        searchName.setCursorVisible(true); // 设置光标可见
        sideBar.setOnTouchingLetterChangedListener(this); // 字母导航
        contactListView.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit recomputes the trimmed keyword. Clearing it restores the full list and leaves
        // search mode at once; any other text defers filtering to message 0.
        searchContent = s.toString().trim();
        if (Validator.isEmpty(searchContent)) { // 搜索关键字为空
            isUseSearchResult = false;
            mNoMatch.setVisibility(View.GONE);
            contactListView.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
            setChatAdapter(allNoChatRelationFriendsList);
        } else {
            sendHandelMsg();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the editor's default handling of the action still run.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 搜索
            sendHandelMsg();
        }
        return false;
    }

    /**
     * 注册广播接收者
     */
    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        // Max-member broadcasts are received but have no effect; only the group-closed action does
        // anything.
        filter.addAction("action_reached_max_member");
        filter.addAction("chat_group_change_closed");
        mReceiver = new MyReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    protected void sendHandelMsg() {
        Message msg = Message.obtain();
        msg.what = 0;
        // Guards the editor-action path, which can fire before any text change has set
        // searchContent, or with only spaces typed.
        if (searchContent != null && !TextUtils.isEmpty(searchContent.trim())) {
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Handles message 0. With matches, search mode turns on and the side bar shows. With none, the
     * no-match text shows and the side bar hides, while isUseSearchResult keeps its earlier value.
     * Either way the adapter is then given the match list.
     */
    private void handleSearchResult() {
        if (allNoChatRelationFriendsList == null || allNoChatRelationFriendsList.size() == 0) {
            mNoMatch.setVisibility(View.VISIBLE);
        } else {
            searchFriendsList = ContactsSearchUtil.searchContactsForPrivate(searchContent, allNoChatRelationFriendsList);
            if (searchFriendsList.size() != 0) {
                isUseSearchResult = true;
                mNoMatch.setVisibility(View.GONE);
                sideBar.setVisibility(View.VISIBLE);
            } else {
                mNoMatch.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.GONE);
            }
            setChatAdapter(searchFriendsList);
        }
        chatAddAdapter.notifyDataSetChanged();
    }

    /**
     * 确定添加
     */
    private void confirmAdd(List<ChatAddContactModel> _contactList) {
        // Builds the invite from the ticked entries of the full list. In search mode those ticks
        // are current because iteratorCheckNumForSearch copies them over after each toggle.
        if (allNoChatRelationFriendsList != null) {
            List<String> ids = new ArrayList<String>(0);
            Iterator<ChatAddContactModel> entityIterator = allNoChatRelationFriendsList.iterator();
            while (entityIterator.hasNext()) {
                ChatAddContactModel chatAddContactEntiy = entityIterator.next();
                if (chatAddContactEntiy.isCheckBoxStatus()) {
                    ids.add(Long.toString(chatAddContactEntiy.getAccountId()));
                }
            }
            if (ids.size() > 0) {
                // The group id comes first, then one account id per ticked friend: for group 7
                // with accounts 11 and 12 ticked, the array is {"7","11","12"}. With nothing
                // ticked, nothing is sent and the screen stays open.
                String[] strs = new String[ids.size() + 1];
                strs[0] = Long.toString(groupId);
                String[] idStrs = ids.toArray(new String[ids.size()]);
                System.arraycopy(idStrs, 0, strs, 1, idStrs.length);
                LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                        .chatAction(C2S_ChatAction.TYPE_INVITE_JOIN_GROUP, strs);
                goBack();
            }
        }
    }

    // 设置adapter
    private void setChatAdapter(List<ChatAddContactModel> _dataList) {
        // Creates the adapter the first time; afterwards the new list goes to the existing
        // adapter's addAll. A null list leaves the adapter untouched.
        if (_dataList != null) {
            if (chatAddAdapter == null) {
                chatAddAdapter = new ChatAddAdapter(this, _dataList, this);
                contactListView.setAdapter(chatAddAdapter);
            } else {
                chatAddAdapter.addAll(_dataList);
            }
        }
    }

    @Override
    public void onSelectContacts() {
        if (isUseSearchResult) {
            iteratorCheckNumForSearch(searchFriendsList);
        } else {
            iteratorCheckNum(allNoChatRelationFriendsList);
        }
    }

    /**
     * Counts ticked entries for the confirm label: three ticks format chat_confirm_select_num with
     * 3, and zero falls back to chat_confirm.
     */
    private void iteratorCheckNum(List<ChatAddContactModel> _contactList) {
        if (_contactList != null) {
            int numSelect = 0;
            for (int i = 0; i < _contactList.size(); i++) {
                ChatAddContactModel chatAddContactEntiy = _contactList.get(i);
                if (chatAddContactEntiy.isCheckBoxStatus()) {
                    numSelect++;
                }
            }
            if (numSelect > 0) {
                confirmTv.setText(String.format(getString(R.string.chat_confirm_select_num), numSelect));
            } else {
                confirmTv.setText(getString(R.string.chat_confirm));
            }
        }
    }

    /**
     * For each full-list entry, finds the search entry with the same account id and copies its
     * tick, then counts ticks over the whole full list. Ticks made before a search, and entries
     * missing from the results, are therefore still counted. The nested scan costs full size times
     * match count.
     */
    private void iteratorCheckNumForSearch(List<ChatAddContactModel> _contactList) {
        if (allNoChatRelationFriendsList != null) {
            int numSelect = 0;
            Iterator<ChatAddContactModel> iterator = allNoChatRelationFriendsList.iterator();
            while (iterator.hasNext()) {
                ChatAddContactModel chatAddContactEntiy = iterator.next();
                Iterator<ChatAddContactModel> subIterator = _contactList.iterator();
                while (subIterator.hasNext()) {
                    ChatAddContactModel entity = subIterator.next();
                    if (chatAddContactEntiy.getAccountId() == entity.getAccountId()) {
                        chatAddContactEntiy.setCheckBoxStatus(entity.isCheckBoxStatus());
                        break;
                    }
                }
                if (chatAddContactEntiy.isCheckBoxStatus()) {
                    numSelect++;
                }
            }
            if (numSelect > 0) {
                confirmTv.setText(String.format(getString(R.string.chat_confirm_select_num), numSelect));
            } else {
                confirmTv.setText(getString(R.string.chat_confirm));
            }
        }
    }

    private void releaseSource() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }
    
    @Override
    public void onTouchingLetterChanged(String s) {
        if (chatAddAdapter != null && chatAddAdapter.getCount() > 0) {
            // The first character of the touched letter picks the section; -1 means no entry falls
            // under it and the list does not move.
            int position = chatAddAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                contactListView.setSelection(position);
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Tapping the first contact gives arg2 = 1 and index 0; tapping the search header gives -1
        // and is ignored.
        int position = arg2 - 1; // 这里减1的原因是多了一个header view
        if (position < 0) {
            return;
        }
        // The index refers to the list currently shown, so in search mode searchFriendsList is
        // toggled and the tick is then synced into the full list.
        if(isUseSearchResult) {
            if(searchFriendsList.size() > 0) {
                boolean selected = searchFriendsList.get(position).isCheckBoxStatus();
                searchFriendsList.get(position).setCheckBoxStatus(selected ? false : true);
                chatAddAdapter.updateCheckedForItemUI(searchFriendsList.get(position));
                iteratorCheckNumForSearch(searchFriendsList);
            }
        } else {
            // Only the tapped row is redrawn through updateCheckedForItemUI; then the confirm
            // label is recounted.
            if(allNoChatRelationFriendsList.size() > 0) {
                boolean selected = allNoChatRelationFriendsList.get(position).isCheckBoxStatus();
                allNoChatRelationFriendsList.get(position).setCheckBoxStatus(selected ? false : true);
                chatAddAdapter.updateCheckedForItemUI(allNoChatRelationFriendsList.get(position)); // 局部更新UI
                iteratorCheckNum(allNoChatRelationFriendsList);
            }
        }
    }

    /**
     * Runs for message 1. With no addable friends, the list and side bar hide and the no-friend
     * text shows; otherwise the list and side bar show. The letter overlay is hidden in both
     * cases.
     */
    private void handleView() {
        if (allNoChatRelationFriendsList == null || allNoChatRelationFriendsList.size() == 0) {
            sideBar.setVisibility(View.GONE);
            contactListView.setVisibility(View.GONE);
            dialogShow.setVisibility(View.GONE);
            mNoFriend.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.VISIBLE);
            contactListView.setVisibility(View.VISIBLE);
            dialogShow.setVisibility(View.GONE);
            if (mNoFriend != null) {
                mNoFriend.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 广播接收者
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("action_reached_max_member".equals(action)) {
                // 不做处理
            } else if (action.equals("chat_group_change_closed")) {
                long serverGroupId = intent.getLongExtra("serverGroupId", -1l);
                boolean bClosed = intent.getBooleanExtra("closed", false);
                // As on the rename screen, only a closed flag for this exact group shows the
                // dialog that leads back to MainActivity.
                if (serverGroupId == groupId && bClosed) {
                    CommonDialog customDialog = new CommonDialog(context);
                    customDialog.setMessage(context.getString(R.string.chat_group_had_closed_for_complain))
                            .setPositiveButton(context.getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                                @Override
                                public void onClick() {
                                    Intent intent = new Intent(ChatAddActivity.this, MainActivity.class);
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

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity reachable. Message 1 means the background load has finished: it refreshes the
     * empty-state views and builds the adapter over the loaded list. Message 0 runs the search
     * filter.
     */
    static class MyHandler extends Handler {
        WeakReference<ChatAddActivity> mActivity;

        MyHandler(ChatAddActivity activity) {
            mActivity = new WeakReference<ChatAddActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ChatAddActivity theActivity = mActivity.get();
            if (msg.what == 1) {
                theActivity.handleView();
                if (theActivity.allNoChatRelationFriendsList != null) {
                    // A new adapter replaces any that setChatAdapter made earlier, for example
                    // when the search box was cleared before the load finished.
                    theActivity.chatAddAdapter = new ChatAddAdapter(theActivity,theActivity.allNoChatRelationFriendsList, theActivity);
                    theActivity.contactListView.setAdapter(theActivity.chatAddAdapter);
                }
            }
            if (msg.what == 0) {
                theActivity.handleSearchResult();
            }
        }
    }

}
