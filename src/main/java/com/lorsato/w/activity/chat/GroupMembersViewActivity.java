/*
 * Shows the members of one chat group, chosen by the "group_id" intent extra, in a list with a
 * search header, and lets the group owner select members and expel them. Member rows are loaded
 * from ChatGroupMemberDao on a background task into the shared datas list, which the adapter, the
 * selection counters and the removal code all read and change. Typing in the header posts a
 * message to MyHandler, which filters datas into chatSearchContacts, and selections made on search
 * results are copied back into datas by account id. The popup's actions send a chat action
 * carrying the group id and the selected ids, while a broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, reloads or patches the list when group or contact state changes.
 */
package com.lorsato.w.activity.chat;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.interfaces.ICheckSelectContactsStatus;
import com.lorsato.w.adapter.chat.ChatGroupMemeberAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.contacts.ContactsSearchUtil;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatGroupMemberModel;
import com.lorsato.w.pdu.c2s.C2S_ChatAction;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupMembersViewActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, TextView.OnEditorActionListener, ICheckSelectContactsStatus {

    private ImageView backIv;
    private TextView deleteTv;
    private TextView titleTv;
    private TextView cancelTvTextView;
    private EditTextWithDel editTextWithDel;
    private TextView mSearchAction;

    private ListView groupMemeberListView;

    /**
     * Full member list of the group, filled by the background loads and replaced by a new list on
     * each load; rows are also removed from it locally as soon as members are expelled.
     */
    private List<ChatGroupMemberModel> datas;
    /**
     * First row of the loaded list, or null when the group has no rows; replaced when a
     * leader-change broadcast names another member of datas.
     */
    private ChatGroupMemberModel ownerModel;

    private ChatGroupMemeberAdapter mAdapter;
    private GroupMembersReceiver chatGroupsReceiver;

    private long groupId;
    /**
     * True only when the DAO reports 1 for the current account in this group; controls whether the
     * delete button is shown.
     */
    private boolean isOwner;
    /**
     * Count of selected members in datas, recomputed by the two iterator methods and reset to 0 on
     * cancel or after removal; a positive value is what lets the delete button open the removal
     * popup.
     */
    private int numSelect;

    /*搜索联系人*/
    private boolean isSearch;
    /**
     * Shown when a search matches nothing, or when there are no members to search at all.
     */
    private TextView mNoMatch;

    /**
     * Rows matching the current search text, rebuilt on each search; selection on these rows is
     * mirrored into datas by account id.
     */
    private List<ChatGroupMemberModel> chatSearchContacts = new ArrayList<>(0);
    /**
     * Trimmed text of the search box, or null before the first edit; searches run only when it has
     * non-blank content.
     */
    private String searchContent = null;
    /**
     * Runs the search on the main thread when a message with what 0 arrives.
     */
    private MyHandler myHandler;
    /**
     * Bottom popup offering cancel, remove, remove and delete messages, and block and delete
     * messages; all its buttons route to onClick.
     */
    private MenuPopup removeMemberMenu;
    private LinearLayout llLayout;


    /**
     * Returns the member currently held as the group owner, which may be null if the list was
     * empty when last loaded.
     */
    public ChatGroupMemberModel getOwnerModel() {
        return ownerModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_memebers_activity);

        // Falls back to -1 when the extra is missing, so the DAO queries and broadcast group-id
        // checks then run against -1.
        groupId = getIntent().getLongExtra("group_id", -1);

        // Order matters here: the list view must exist before the header is attached to it, and
        // setListener reads the header's edit box and action view, so it must run after
        // addHeaderView.
        initView();
        addHeaderView();
        initData();
        setListener();
        initDeleteMemberPopupWindw();
        initReceiver();
    }

    private void addHeaderView() {
        //添加头 给ListView
        View headerView = getLayoutInflater().inflate(R.layout.search_group_member_bar_layout, groupMemeberListView, false);
        editTextWithDel = (EditTextWithDel) headerView.findViewById(R.id.include_search_et_content);
        mSearchAction = (TextView) headerView.findViewById(R.id.include_search_tv_action);
        // Makes the keyboard show a search key, which onEditorAction turns into a search.
        editTextWithDel.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchAction.setVisibility(View.GONE);
        // The header takes list position 0, which is why item clicks subtract one before indexing
        // datas or chatSearchContacts.
        groupMemeberListView.addHeaderView(headerView);
    }

    private void initData() {


        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread; datas is reassigned here and read in onPostExecute on
                // the main thread.
                datas = ChatGroupMemberDao.getMembersByGroupIdForChatGroupMember(groupId);
                /*先确定自己是不是群主*/
                if (datas == null) {
                    datas = new ArrayList<>(0);
                }
                // The owner check comes from a separate DAO query for the current account, not
                // from the loaded rows.
                isOwner = ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId) == 1;
                // The first row is taken as the owner only as an initial value; leader-change
                // broadcasts may replace it.
                ownerModel = datas.isEmpty() ? null : datas.get(0);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Non-owners never see the delete button, so they can never enter selection mode
                // or open the removal popup.
                deleteTv.setVisibility(isOwner ? View.VISIBLE : View.GONE);
                // With an empty list the title keeps whatever text it already had; otherwise the
                // member count fills the format string, e.g. 12 rows give "12" in its placeholder.
                if (datas.size() > 0) {
                    String titleFormatString = getString(R.string.chat_group_memebers);
                    titleTv.setText(String.format(titleFormatString, Integer.toString(datas.size())));
                }
                // The first load creates the adapter; later loads from the receiver hand the new
                // list to the existing adapter instead.
                if (mAdapter == null) {
                    mAdapter = new ChatGroupMemeberAdapter(GroupMembersViewActivity.this, datas, GroupMembersViewActivity.this);
                    groupMemeberListView.setAdapter(mAdapter);
                } else {
                    mAdapter.setDatasAll(datas);
                    mAdapter.notifyDataSetChanged();
                }
            }

        }.execute();


    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {

            // The back arrow is hidden while selection mode is on, so this case only fires outside
            // it.
            case R.id.iv_back:
                goBack();
                break;

            case R.id.bt_cancel:
                removeMemberMenu.dismiss();
                break;
            case R.id.bt_remove:
                removeMember();
                break;
            case R.id.bt_remove_and_delete_msg:
                removeAndDelteMsgs();
                break;
            case R.id.bt_add_block_and_remove_msg:
                blockAndDeleteMsgs();
                break;

            // Leaving selection mode clears every checkbox in both lists so that stale selections
            // are not carried into the next delete.
            case R.id.tv_cancel:
                if (isSearch) {
                    mAdapter.setShowCheckBoxForSearch(false);
                } else {
                    mAdapter.setShowCheckBox(false);
                }
                cancelTvTextView.setVisibility(View.GONE);
                backIv.setVisibility(View.VISIBLE);
                deleteTv.setText(getString(R.string.delete));
                numSelect = 0;
                /**重置选择CheckBox状态*/
                for (int i = 0, len = datas.size(); i < len; i++) {
                    datas.get(i).setSelectedCheckBox(false);
                }
                /**重置搜索的联系人View的选择的CheckBox*/
                for (int i = 0, len = chatSearchContacts.size(); i < len; i++) {
                    chatSearchContacts.get(i).setSelectedCheckBox(false);
                }
                break;

            // The first tap turns on checkboxes; once at least one member is selected, a later tap
            // opens the removal popup instead.
            case R.id.tv_delete:
                mAdapter.setShowCheckBox(true);

                // In selection mode the cancel text replaces the back arrow in the title bar.
                if (cancelTvTextView.getVisibility() == View.GONE) {
                    cancelTvTextView.setVisibility(View.VISIBLE);
                }
                if (backIv.getVisibility() == View.VISIBLE) {
                    backIv.setVisibility(View.GONE);
                }

                if (numSelect > 0) {
                    showPupupWindow();
                }

                break;
        }

    }

    @Override
    protected void initView() {
        backIv = (ImageView) findViewById(R.id.iv_back);
        deleteTv = (TextView) findViewById(R.id.tv_delete);
        titleTv = (TextView) findViewById(R.id.tv_title);
        groupMemeberListView = (ListView) findViewById(R.id.lv_member);
        cancelTvTextView = (TextView) findViewById(R.id.tv_cancel);
        llLayout = (LinearLayout) findViewById(R.id.ll_layout);
        mNoMatch = (TextView) findViewById(R.id.chat_contacts_quick_search_tv_nomatch);
        myHandler = new MyHandler(this);
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_expeled_group");
        filter.addAction("action_expeled_group_delete_msg");
        filter.addAction("action_change_block_del_msg_successed");
        //getFriends
        filter.addAction("com_lorsato_fragment_ContactFriendFragment_getfriends_data");
        filter.addAction("com_lorsato_fragment_ContactLeaderFragment_getleaders_data");
        filter.addAction("com_lorsato_activity_ContactLeaderFragment_delete_leader");
        filter.addAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_blocked_add_success");
        /*转让群主权限*/
        filter.addAction("action_change_leader");
        filter.addAction("action_set_leader_success");

        /*Member joined group receiver*/
        filter.addAction("action_member_join_group");
        filter.addAction("contact_refresh_member_info");
        chatGroupsReceiver = new GroupMembersReceiver();
        // From Android 13 the receiver is registered as not exported; older versions instead
        // require senders to hold the app's own permission from CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(chatGroupsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chatGroupsReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    protected void setListener() {
        backIv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        cancelTvTextView.setOnClickListener(this);
        mSearchAction.setOnClickListener(this);
        editTextWithDel.addTextChangedListener(this);
        editTextWithDel.setOnEditorActionListener(this);
        editTextWithDel.setCursorVisible(true);

        groupMemeberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // the list has a search header at position 0
                int position = index - 1;

                // In selection mode a tap toggles the member's checkbox; otherwise it opens that
                // member's details.
                if (mAdapter.getShowCheckBox()) {
                    if (isSearch) {
                        // The size check keeps a tap that maps past the end of the shown list from
                        // indexing out of range.
                        if (chatSearchContacts.size() > position) {
                            boolean selected = chatSearchContacts.get(position).isSelectedCheckBox();
                            chatSearchContacts.get(position).setSelectedCheckBox(!selected);
                            mAdapter.updateCheckedForItemUI(chatSearchContacts.get(position));
                            // Recounts selection from datas after the search-row toggle has been
                            // copied into it by account id.
                            iteratorCheckNumForSearch();
                        }
                    } else if (datas.size() > position) {
                        boolean selected = datas.get(position).isSelectedCheckBox();
                        datas.get(position).setSelectedCheckBox(!selected);
                        mAdapter.updateCheckedForItemUI(datas.get(position));
                        iteratorCheckNum();
                    }
                } else {
                    /*搜索情况下*/
                    if (isSearch) {
                        if (chatSearchContacts.size() > position) {
                            // Rows whose opposite relation type is 5 open nothing when tapped.
                            if (chatSearchContacts.get(position).getOppositeRelationType() != 5) {
                                Intent intent = new Intent(GroupMembersViewActivity.this, MemberViewActivity.class);
                                intent.putExtra("account_id", chatSearchContacts.get(position).getAccountId());
                                intent.putExtra("friend_leader_list_view", true);
                                // The value 6 marks the detail screen as opened from search
                                // results; the receiver checks this same value for
                                // "contact_refresh_member_info" before patching search rows.
                                intent.putExtra("TYPE_OF_CONTACT_VIEW", 6);
                                intent.putExtra("member_view_type", (byte) 2);
                                intent.putExtra("group_id", groupId);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            }
                        }
                    } else {
                        if (datas.size() > position) {
                            if (datas.get(position).getOppositeRelationType() != 5) {
                                Intent intent = new Intent(GroupMembersViewActivity.this, MemberViewActivity.class);
                                intent.putExtra("account_id", datas.get(position).getAccountId());
                                intent.putExtra("member_view_type", (byte) 2);
                                intent.putExtra("group_id", groupId);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            }
                        }
                    }

                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        releaseSource();
        super.onDestroy();
    }

    /**
     * Finishing with the slide-right animation pairs with the slide-left animation used when
     * member details are opened.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    //软键盘enter开始或者结束搜索
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The search key runs the same search that text changes trigger.
            sendHandelMsg();
        }
        // Returning false leaves the editor's default handling of the action in place.
        return false;
    }

    protected void sendHandelMsg() {
        Message msg = Message.obtain();
        msg.what = 0;
        // Blank or null search text posts nothing, so no search runs for whitespace alone.
        if (searchContent != null && !TextUtils.isEmpty(searchContent.trim())) {
            myHandler.sendMessage(msg);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-blank text switches to search mode and searches at once; clearing the box
        // returns to the full list and hides the no-match label.
        searchContent = s.toString().trim();
        /*搜索编辑框内容为空*/
		/*搜索编辑框内容不为空*/
        if (Validator.isEmpty(searchContent)) {
            isSearch = false;
            mNoMatch.setVisibility(View.GONE);
            groupMemeberListView.setVisibility(View.VISIBLE);
            // Gives the full member list back to the adapter after a search is cleared.
            setChatAdapter(datas);
        } else {
            isSearch = true;
            sendHandelMsg();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Creates the adapter when none exists yet, otherwise hands it the list through addAll.
     */
    private void setChatAdapter(List<ChatGroupMemberModel> _dataList) {
        if (mAdapter == null) {
            mAdapter = new ChatGroupMemeberAdapter(GroupMembersViewActivity.this, _dataList, this);
            groupMemeberListView.setAdapter(mAdapter);
        } else {
            mAdapter.addAll(_dataList);
        }
    }

    /**
     * Same as setChatAdapter, but an existing adapter receives the list through its
     * search-specific method.
     */
    private void setChatAdapterForSearchContentsNotNull(List<ChatGroupMemberModel> _dataList) {
        if (mAdapter == null) {
            mAdapter = new ChatGroupMemeberAdapter(GroupMembersViewActivity.this, _dataList, this);
            groupMemeberListView.setAdapter(mAdapter);
        } else {
            mAdapter.addAllForSearchNotNull(_dataList);
        }
    }

    /**
     * Called from MyHandler on the main thread; filters datas by searchContent and shows the
     * no-match label when nothing matches.
     */
    private void handleSearchResult() {
        if (datas != null && datas.size() > 0) {
            chatSearchContacts = ContactsSearchUtil.searchGroupMember(searchContent, datas);
            if (chatSearchContacts.size() > 0) {
                mNoMatch.setVisibility(View.GONE);
            } else {
                mNoMatch.setVisibility(View.VISIBLE);
            }
            setChatAdapterForSearchContentsNotNull(chatSearchContacts);
        } else {
            // With no members there is nothing to filter, so the label is shown and the adapter
            // only redraws.
            mNoMatch.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called back by the adapter when a checkbox changes inside a row, and recounts selection for
     * the mode the screen is in.
     */
    @Override
    public void onSelectContacts() {
        if (isSearch) {
            iteratorCheckNumForSearch();
        } else {
            iteratorCheckNum();
        }
    }

    private void iteratorCheckNum() {

        // Counts selected rows in datas, e.g. three of eight checked sets the delete button to the
        // count format with 3.
        numSelect = 0;
        /**迭代所有联系人统计选择数*/
        for (int i = 0, len = datas.size(); i < len; i++) {
            ChatGroupMemberModel entity = datas.get(i);
            if (entity.isSelectedCheckBox()) numSelect++;
        }
        if (numSelect > 0) {
            // Once something is selected, the delete button shows the count, and a tap on it then
            // opens the popup.
            deleteTv.setText(String.format(getString(R.string.chat_delete_select_num), numSelect));
        } else {
            deleteTv.setText(getString(R.string.delete));
        }
    }

    private void iteratorCheckNumForSearch() {
        // Copies each search row's checkbox state into the datas entry with the same account id,
        // then counts across all of datas, so selections outside the current search are kept.
        // Example: B is already selected, the search shows only A, and the user checks A; A is
        // copied over and the count becomes 2.
        if (chatSearchContacts == null) return;
        numSelect = 0;
        /**迭代所有联系人统计选择数*/
        for (ChatGroupMemberModel chatAddContactEntity : datas) {
            /**根据账号 更新选择状态加选择数*/
            for (ChatGroupMemberModel entity : chatSearchContacts) {
                if (chatAddContactEntity.getAccountId() == entity.getAccountId()) {
                    chatAddContactEntity.setSelectedCheckBox(entity.isSelectedCheckBox());
                    break;
                }
            }
            if (chatAddContactEntity.isSelectedCheckBox()) {
                numSelect++;
            }
        }

        if (numSelect > 0) {
            deleteTv.setText(String.format(getString(R.string.chat_delete_select_num), numSelect));
        } else {
            deleteTv.setText(getString(R.string.delete));
        }

    }

    @SuppressLint("InflateParams")
    private void initDeleteMemberPopupWindw() {
        // Inflated without a parent because the popup window supplies the container, hence the
        // lint suppression.
        View view = LayoutInflater.from(this).inflate(R.layout.chat_group_delete_member_popup, null);

        Button cancle = (Button) view.findViewById(R.id.bt_cancel);
        Button remove = (Button) view.findViewById(R.id.bt_remove);
        // Each button is matched by its view id in onClick, so the local variable names do not
        // affect which action runs.
        Button removeAndDeleteMsg = (Button) view.findViewById(R.id.bt_add_block_and_remove_msg);
        Button addBlockAndDeleteMsg = (Button) view.findViewById(R.id.bt_remove_and_delete_msg);

        cancle.setOnClickListener(this);
        remove.setOnClickListener(this);
        removeAndDeleteMsg.setOnClickListener(this);
        addBlockAndDeleteMsg.setOnClickListener(this);

        removeMemberMenu = new MenuPopup(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        removeMemberMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            // 在dismiss中恢复透明度

            public void onDismiss() {
                // Restores full window opacity, undoing the dimming applied in showPupupWindow.
                WindowManager.LayoutParams lp = getWindow().getAttributes();

                lp.alpha = 1f;

                getWindow().setAttributes(lp);

            }

        });

    }

    private void showPupupWindow() {

        // Shows the popup at the bottom of the root layout, then dims the activity window behind
        // it to half opacity.
        removeMemberMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        removeMemberMenu.setAnimationStyle(R.style.add_content_dialog);
        removeMemberMenu.showAtLocation(llLayout, Gravity.BOTTOM, 0, 0);
        // 设置背景颜色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
    }

    private void dissmisPupupWindow() {
        // Guards against a popup that was never created.
        if (removeMemberMenu != null) {
            removeMemberMenu.dismiss();
        }

    }


    private void removeMember() {
        // Sends the expel action with the group id and selected ids; the rows are already removed
        // locally before the request goes out.
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_EXPEL_GROUP, getSelectIdsAndRemove());
        dissmisPupupWindow();
    }

    private void removeAndDelteMsgs() {
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_EXPEL_GROUP_AND_DELETE_CHATS, getSelectIdsAndRemove());
        dissmisPupupWindow();
    }

    private void blockAndDeleteMsgs() {
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_BLOCKED_AND_DELETE_CHATS, getSelectIdsAndRemove());
        dissmisPupupWindow();
    }

    /**
     * Builds the chat action parameters and removes the selected rows from both lists as it goes.
     */
    private String[] getSelectIdsAndRemove() {
        List<String> ids = new ArrayList<>(0);

        for (Iterator<ChatGroupMemberModel> iterator = datas.iterator(); iterator.hasNext(); ) {
            ChatGroupMemberModel entity = iterator.next();
            if (entity.isSelectedCheckBox()) {
                // Ids are compared as strings, so a member selected in both datas and the search
                // list is only added once.
                if (!ids.contains(Long.toString(entity.getAccountId()))) {
                    ids.add(Long.toString(entity.getAccountId()));
                }
                // Removing through the iterator lets rows be dropped from the list while it is
                // being walked.
                iterator.remove();
            }
        }

        // Search rows are also removed, so the filtered view loses the expelled members too.
        for (Iterator<ChatGroupMemberModel> iterator = chatSearchContacts.iterator(); iterator.hasNext(); ) {
            ChatGroupMemberModel entity = iterator.next();
            if (entity.isSelectedCheckBox()) {
                if (!ids.contains(Long.toString(entity.getAccountId()))) {
                    ids.add(Long.toString(entity.getAccountId()));
                }
                iterator.remove();
            }
        }

        // Resets the button label and selection count once the selected rows are gone.
        mAdapter.notifyDataSetChanged();
        deleteTv.setText(getString(R.string.delete));
        numSelect = 0;

        // first parameter is the group id, followed by the selected account ids
        String[] idsStr = ids.toArray(new String[ids.size()]);
        // Example: group 42 with members 7 and 9 selected gives {"42", "7", "9"}.
        String[] params = new String[idsStr.length + 1];
        params[0] = Long.toString(groupId);
        System.arraycopy(idsStr, 0, params, 1, idsStr.length);

        return params;
    }


    private void releaseSource() {
        // Unregisters only if registration ran, matching the registration done in onCreate.
        if (chatGroupsReceiver != null) unregisterReceiver(chatGroupsReceiver);
    }

    class GroupMembersReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Group-level changes carry the group id in "serverGroupId"; only events for this
            // group trigger a reload.
            if (action.equals("action_expeled_group") ||
                    action.equals("action_expeled_group_delete_msg") ||
                    action.equals("action_change_block_del_msg_successed") ||
                    action.equals("action_member_join_group"))
            {
                long operatedGroupId = intent.getLongExtra("serverGroupId", -1);
                if (operatedGroupId == groupId) {
                    // Clears the old list at once, before the background query assigns a new one.
                    datas.clear();

                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            datas = ChatGroupMemberDao.getMembersByGroupIdForChatGroupMember(groupId);
                            /*先确定自己是不是群主*/
                            if (datas == null) {
                                datas = new ArrayList<>(0);
                            }
                            isOwner = ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId) == 1;
                            ownerModel = datas.isEmpty() ? null : datas.get(0);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {

                            deleteTv.setVisibility(isOwner ? View.VISIBLE : View.GONE);
                            if (datas.size() > 0) {
                                String titleFormatString = getString(R.string.chat_group_memebers);
                                titleTv.setText(String.format(titleFormatString, Integer.toString(datas.size())));
                            }
                            if (mAdapter == null) {
                                mAdapter = new ChatGroupMemeberAdapter(GroupMembersViewActivity.this, datas, GroupMembersViewActivity.this);
                                groupMemeberListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.setDatasAll(datas);
                                mAdapter.notifyDataSetChanged();
                            }

                            // Reruns the current search against the reloaded list so the filtered
                            // view stays current.
                            if (!Validator.isEmpty(searchContent)) {
                                sendHandelMsg();
                            }

                        }

                    }.execute();

                }

            } else if (
            /**获取好友和热线人员请求
             * 或者热线人员和好友列表出现长按对话框
             * 选择删除好友或者热线关系
             * 或者屏蔽人操作
             * */
                    action.equals("com_lorsato_fragment_ContactFriendFragment_getfriends_data") ||
                            action.equals("com_lorsato_fragment_ContactLeaderFragment_getleaders_data") ||
                            action.equals("com_lorsato_activity_ContactLeaderFragment_delete_leader") ||
                            action.equals("com_lorsato_activity_ContactDetailInfoActivity_delete_friend") ||
                            action.equals("com_lorsato_activity_FriendRequestActivity_blocked_add_success")
                    ) {
                // Contact-list changes reload members only when no search is active.
                if (!isSearch) {
                    initData();
                }
            } else if (
            /*更改群主后更新群主*/
                    action.equals("action_set_leader_success") ||
                            action.equals("action_change_leader")
                    ) {
                // Updates ownerModel only when the event is for this group and the new leader is
                // one of the loaded members.
                long serverGroupId = intent.getLongExtra("serverGroupId", -1);
                if (serverGroupId == groupId) {
                    long newLeaderId = intent.getLongExtra("chat_group_leader_id", -1);
                    for (ChatGroupMemberModel model : datas) {
                        if (model.getAccountId() == newLeaderId) {
                            ownerModel = model;
                            // Stops at the first matching member, leaving the rest of the list
                            // untouched.
                            return;
                        }

                    }
                }

            } else if
                    (
                    action.equals("contact_refresh_member_info")
                    ) {
                // Missing extras default to 0, so the event matches no search row unless it
                // carries an account id of 0.
                long accountId = intent.getLongExtra("account_id", 0);
                int typeOfContactView = intent.getIntExtra("TYPE_OF_CONTACT_VIEW", 0);
                int relationType = intent.getIntExtra("relation_type", 0);
				// Only detail screens opened from search results carry 6, so only then is the
				// relation type patched into the matching search row.
				if (typeOfContactView == 6) {
					for (ChatGroupMemberModel model : chatSearchContacts) {
                        if (model.getAccountId() == accountId) {
                            model.setRelationType(relationType);
                            break;
                        }
                    }
                }
                // Redraws whether or not a row was patched.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Static, so that pending messages do not hold a strong reference to the activity.
     */
    static class MyHandler extends Handler {
        WeakReference<GroupMembersViewActivity> mActivity;

        MyHandler(GroupMembersViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final GroupMembersViewActivity theActivity = mActivity.get();
            // Message 0 is the only kind sent here, and it runs the search on the main thread.
            if (msg.what == 0) {
                theActivity.handleSearchResult();
            }
        }
    }
}
