/*
 * Lets the user tick contacts from a sorted friend list and either open a private chat or ask for
 * a new group chat. The list is loaded and sorted on a background task, then bound to one adapter
 * that is later refilled with either the full list or the search results. Typing a non-blank query
 * posts a message to MyHandler, which filters the full list into chatSearchContacts and sets
 * isSearch. Tick states live on the contact models, and search-mode ticks are copied back into the
 * full list before counting or confirming. Confirming with two or more picks inserts a local group
 * row, sends the create request and waits for a success or failure broadcast on
 * CreateChatReceiver.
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
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.interfaces.ICheckSelectContactsStatus;
import com.lorsato.w.adapter.chat.ChatSelectContactAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.chat.ChatContactComparator;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.components.view.SideBar;
import com.lorsato.w.contacts.ContactsSearchUtil;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatSelectContactModel;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**************************************************************************************************************************
 * <p/>
 * used to: select a contact at a time to create a new group chat
 * <p/>
 * ***********************************************************************************************************************
 */
public class ChatAddCreateNewGroupView extends BaseActivity implements android.view.View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, ICheckSelectContactsStatus, SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {

    private ImageView backIv;
    private TextView confirmTv;
    private ListView contactListView;
    private EditTextWithDel editTextWithDel;
    private TextView mNoMatch;
    private TextView mNoFriend;
    private SideBar sideBar;
    private TextView dialogShow;
    private ChatSelectContactAdapter chatAddAdapter;
    /**
     * Full, sorted contact list from the database; it is reassigned by the background load and is
     * the list confirmAdd reads the final picks from.
     */
    private List<ChatSelectContactModel> chatAddContactList = new ArrayList<>(0);
    /**
     * Current search results built from chatAddContactList; the entries share tick state with the
     * full list only after iteratorCheckNumForSearch copies them across.
     */
    private List<ChatSelectContactModel> chatSearchContacts = new ArrayList<>(0);
    /**
     * Trimmed query text, set on every text change; null until the user first types.
     */
    private String searchContent = null;
    /**
     * Created in initView on the UI thread, so search filtering posted through it runs on that
     * thread too.
     */
    private MyHandler myHandler;
    private ProgressSpinnerDialog mProgressDialog;
    private CreateChatReceiver createChatReceiver;
    /**
     * True only after a search has matched at least one contact, and reset to false when the query
     * becomes empty; it picks which list clicks, counts and confirm use.
     */
    private boolean isSearch = false;
    private TextView mSearchAction;

    /**
     * initView must run before addHeaderView, which adds the header to contactListView, and
     * addHeaderView before setListener, which needs the header's edit text and action view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_create_newgroup_activity);
        initView();
        addHeaderView();
        initData();
        setListener();
        initReceiver();
    }

    /**
     * Registration is guarded by a null check, so this only re-registers after releaseSource has
     * cleared the receiver, as it does after a successful group creation.
     */
    @Override
    protected void onResume() {
        initReceiver();
        super.onResume();
    }

    @Override
    protected void initView() {
        backIv = (ImageView) findViewById(R.id.iv_back);
        confirmTv = (TextView) findViewById(R.id.tv_confirm);
        contactListView = (ListView) findViewById(R.id.chat_contacts_quick_search_lv);
        mNoMatch = (TextView) findViewById(R.id.chat_contacts_quick_search_tv_nomatch);
        mNoFriend = (TextView) findViewById(R.id.chat_contacts_tv_nofriend);
        dialogShow = (TextView) findViewById(R.id.dialog_tv);
        sideBar = (SideBar) findViewById(R.id.sidrbar_az);
        // Hands dialogShow to the side bar so the touched letter can be shown in it.
        sideBar.setTextView(dialogShow);
        myHandler = new MyHandler(this);
    }

    private void addHeaderView() {
        // Inflated with the list as parent but not attached, so layout params come from the list;
        // once added, the header occupies list position 0.
        View headerView = getLayoutInflater().inflate(R.layout.include_contacts_search, contactListView, false);
        editTextWithDel = (EditTextWithDel) headerView.findViewById(R.id.include_search_et_content);
        mSearchAction = (TextView) headerView.findViewById(R.id.include_search_tv_action);
        editTextWithDel.setHint(R.string.contact_search_prompt);
        editTextWithDel.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The search action is hidden; it still gets a click listener, but onClick has no case for
        // it.
        mSearchAction.setVisibility(View.GONE);
        contactListView.addHeaderView(headerView);
    }

    /**
     * Get all friend object list
     */
    private void initData() {
        sortGroupList();
    }

    /**
     * To open AsyncTask as a separate thread to execute the program
     */
    private void sortGroupList() {
        // The database query and sort run off the UI thread; only onPostExecute touches views.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Replaces the field outright, so any list assigned before this point is
                // discarded.
                chatAddContactList = AccountDao.queryChatSelectContactExcludeSomeoneByType(1, 0L);
                if (chatAddContactList != null && chatAddContactList.size() > 0) {
                    // Sorting is skipped for an empty or null result.
                    Collections.sort(chatAddContactList, new ChatContactComparator());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A null result leaves the list without an adapter; handleView then shows the
                // no-friend text.
                if (chatAddContactList != null) {
                    chatAddAdapter = new ChatSelectContactAdapter(ChatAddCreateNewGroupView.this, chatAddContactList, ChatAddCreateNewGroupView.this);
                    contactListView.setAdapter(chatAddAdapter);
                }
                handleView();
            }
        }.execute();
    }

    @Override
    protected void setListener() {
        confirmTv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        mSearchAction.setOnClickListener(this);
        editTextWithDel.addTextChangedListener(this);
        editTextWithDel.setOnEditorActionListener(this);
        editTextWithDel.setCursorVisible(true);
        sideBar.setOnTouchingLetterChangedListener(this);
        contactListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.tv_confirm:
                // While a search is active, the checked states of the search results are copied
                // into the full list first, so picks that the filter hides are sent as well.
                if (isSearch) {
                    iteratorCheckNumForSearch(chatSearchContacts);
                    confirmAdd(chatAddContactList);
                } else {
                    confirmAdd(chatAddContactList);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search key triggers a search; returning false lets the keyboard run its
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            sendHandelMsg();
        }
        return false;
    }

    /**
     * Posts message 0 for MyHandler; a blank or null query posts nothing, so no search runs on
     * whitespace.
     */
    protected void sendHandelMsg() {
        Message msg = Message.obtain();
        msg.what = 0;
        if (searchContent != null && !TextUtils.isEmpty(searchContent.trim())) {
            myHandler.sendMessage(msg);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An emptied field switches back to the full list and shows the side bar again.
        searchContent = s.toString().trim();
        if (Validator.isEmpty(searchContent)) {
            isSearch = false;
            mNoMatch.setVisibility(View.GONE);
            contactListView.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
            setChatAdapter(chatAddContactList);
        } else {
            sendHandelMsg();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void handleSearchResult() {
        // With no contacts loaded there is nothing to filter, so only the no-match text is shown.
        if (chatAddContactList != null && chatAddContactList.size() != 0) {
            chatSearchContacts = ContactsSearchUtil.searchContacts(searchContent, chatAddContactList);
            // Zero results keep isSearch unchanged and hide the side bar, since there are no
            // letters to jump to.
            if (chatSearchContacts.size() != 0) {
                isSearch = true;
                mNoMatch.setVisibility(View.GONE);
                sideBar.setVisibility(View.VISIBLE);
            } else {
                mNoMatch.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.GONE);
            }
            setChatAdapter(chatSearchContacts);
        } else {
            mNoMatch.setVisibility(View.VISIBLE);
        }
        // Refreshes the list after the adapter has been given the new data.
        chatAddAdapter.notifyDataSetChanged();
    }

    /**
     * The first call creates and binds the adapter; later calls hand the new list to the existing
     * adapter's addAll, so one adapter serves both modes.
     */
    private void setChatAdapter(List<ChatSelectContactModel> _dataList) {
        if (chatAddAdapter == null) {
            chatAddAdapter = new ChatSelectContactAdapter(this, _dataList, this);
            contactListView.setAdapter(chatAddAdapter);
        } else {
            chatAddAdapter.addAll(_dataList);
        }
    }

    /**
     * The adding a group of the contact list of friend objects passed the object to
     * chat group interface, and then implemention get friend list that is determined.
     * Then used to create a group chat;
     */
    private void confirmAdd(List<ChatSelectContactModel> _contactList) {
        // Ticks are read from the model objects, so the caller must pass the list that holds the
        // current state, the full list after any search sync.
        if (_contactList != null) {
            List<Long> ids = new ArrayList<>(0);
            Iterator<ChatSelectContactModel> entityIterator = _contactList.iterator();
            while (entityIterator.hasNext()) {
                ChatSelectContactModel chatAddContactEntiy = entityIterator.next();
                if (chatAddContactEntiy.isCheckBoxStatus()) {
                    ids.add(chatAddContactEntiy.getAccountId());
                }
            }
            int selectedIdsSize = ids.size();
            // Exactly one pick opens a private chat with that account; zero picks do nothing.
            if (selectedIdsSize == 1) {
                Intent mIntent = new Intent();
                mIntent.setClass(this, ChatPrivateViewActivity.class);
                mIntent.putExtra("account_id", ids.get(0));
                mIntent.putExtra("back_to_from_page", false);
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } else if (selectedIdsSize > 1) {
                // With two or more picks the user's own account id is appended, so three picks
                // send four ids.
                ids.add(LorsatoApp.getInstance(this).getRoot().getMe().accountId);
                int len = ids.size();
                Long[] ls = new Long[len];
                Long[] idArr = ids.toArray(new Long[ids.size()]);
                // A local group row is inserted first and its id sent with the request; the dialog
                // stays up until the receiver gets a success or failure broadcast.
                long clientGroupId = ChatGroupDao.insertGroup();
                LorsatoApp.getInstance(this).getRoot().getC2SCtrl().chatCreateGroup(clientGroupId, idArr);
                showProgressDialog();
            }
        }
    }

    /**
     * Initial group chat broadcast receiver
     */
    private void initReceiver() {
        // The null check stops double registration, since both onCreate and onResume call this.
        if (createChatReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            createChatReceiver = new CreateChatReceiver();
            intentFilter.addAction("action_add_chat_group_successed");
            intentFilter.addAction("action_add_chat_group_failed");
            // From Android 13 the receiver is registered as not exported; older versions instead
            // require senders to hold the app's permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(createChatReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(createChatReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
            }
        }
    }

    /**
     * Show progress dialog
     */
    private void showProgressDialog() {
        // The dialog is built once and reused on later confirms.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.chat_group_creating));
        }
        mProgressDialog.show(true);
    }

    /**
     * Stop progress dialog
     */
    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * The receiver is unregistered before the dialog is dismissed and before the base class tears
     * down.
     */
    @Override
    protected void onDestroy() {
        releaseSource();
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Clearing the field after unregistering keeps a second call from unregistering twice and lets
     * initReceiver register anew.
     */
    private void releaseSource() {
        if (createChatReceiver != null) {
            unregisterReceiver(createChatReceiver);
            createChatReceiver = null;
        }
    }

    /********************************************************************************************************************************
     * Iterator friend list to set the number of option selection
     * ********************************************************************************************************************************
     */
    @Override
    public void onSelectContacts() {
        // Called by the adapter when a tick changes; in search mode the counts must come from the
        // synced full list, not the filtered one.
        if (isSearch) {
            iteratorCheckNumForSearch(chatSearchContacts);
        } else {
            iteratorCheckNum(chatAddContactList);
        }
    }

    /**
     * Iterator determine the number contact list can be created without a search status of group chat selected
     *
     * @param _contactList list of currently displayed
     */
    private void iteratorCheckNum(List<ChatSelectContactModel> _contactList) {
        // Counts ticks in the list it is given and shows the count on the confirm button, or the
        // plain label when none are ticked.
        if (_contactList != null) {
            int numSelect = 0;
            int len = _contactList.size();
            for (int i = 0; i < len; i++) {
                ChatSelectContactModel chatAddContactEntiy = _contactList.get(i);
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
     * Iterator under the search state determined that the number of contact list can be created
     * group chat friend selected
     *
     * @param _contactList list of currently displayed
     */
    private void iteratorCheckNumForSearch(List<ChatSelectContactModel> _contactList) {
        // Copies each search result's tick onto the full-list entry with the same account id, then
        // counts ticks over the whole full list. For example, two contacts ticked before searching
        // plus one newly ticked in the results gives a count of 3.
        if (chatAddContactList != null) {
            int numSelect = 0;
            for (ChatSelectContactModel chatAddContactEntiy : chatAddContactList) {
                for (ChatSelectContactModel entity : _contactList) {
                    if (chatAddContactEntiy.getAccountId() == entity.getAccountId()) {
                        // Entries with no match in the results keep their earlier state, so picks
                        // hidden by the filter survive.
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

    /**
     * Closes the screen with a slide-down exit; the system back key takes the same path.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.slide_bottom_exit);
    }

    /********************************************************************************************************************************
     * 字母排序相关监听器
     * ********************************************************************************************************************************
     */

    @Override
    public void onTouchingLetterChanged(String s) {
        // Jumps to the first row of the section for the touched letter's first character; -1 means
        // no contact falls under that letter.
        if (chatAddAdapter != null && chatAddAdapter.getCount() > 0) {
            int position = chatAddAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                contactListView.setSelection(position);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long itemId) {
        /*** remove head view item position **/
        int position = itemPosition - 1;
        if (position < 0) {
            return;
        }
        // The tapped row is taken from whichever list the adapter is showing, and only that row's
        // view is redrawn before the count is updated.
        if (isSearch) {
            if (chatSearchContacts.size() > 0) {
                boolean selected = chatSearchContacts.get(position).isCheckBoxStatus();
                chatSearchContacts.get(position).setCheckBoxStatus(!selected);
                chatAddAdapter.updateCheckedForItemUI(chatSearchContacts.get(position));
                iteratorCheckNumForSearch(chatSearchContacts);
            }
        } else {
            if (chatAddContactList.size() > 0) {
                boolean selected = chatAddContactList.get(position).isCheckBoxStatus();
                chatAddContactList.get(position).setCheckBoxStatus(!selected);
                chatAddAdapter.updateCheckedForItemUI(chatAddContactList.get(position));
                iteratorCheckNum(chatAddContactList);
            }
        }
    }

    /********************************************************************************************************************************
     * 内部类 用于接收群聊广播
     * ********************************************************************************************************************************
     */
    class CreateChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions close the progress dialog; only success leaves the screen.
            String action = intent.getAction();
            if (action.equals("action_add_chat_group_successed")) {
                long ownerId = intent.getLongExtra("ownerId", -1L);
                // Acts only on groups whose owner is the current user, so a success broadcast for
                // another owner's group is ignored.
                if (ownerId == LorsatoApp.getInstance().getRoot().getMe().accountId) {
                    Toast.makeText(ChatAddCreateNewGroupView.this, R.string.chat_group_success, Toast.LENGTH_SHORT).show();
                    long serverGroupId = intent.getLongExtra("serverGroupId", -1L);
                    // The receiver is unregistered before opening the group screen; onResume
                    // registers it again if the user returns.
                    releaseSource();
                    stopProgressDialog();
                    Intent mIntent = new Intent();
                    Bundle data = new Bundle();
                    mIntent.setClass(ChatAddCreateNewGroupView.this, ChatGroupViewActivity.class);
                    data.putLong("group_id", serverGroupId);
                    // Opens the group chat by its server id with an empty name.
                    data.putString("name", "");
                    mIntent.putExtra("back_to_from_page", false);
                    mIntent.putExtras(data);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            } else if (action.equals("action_add_chat_group_failed")) {
                // On failure the user stays on this screen with the picks intact and can confirm
                // again.
                stopProgressDialog();
                Toast.makeText(ChatAddCreateNewGroupView.this, R.string.chat_group_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /********************************************************************************************************************************
     * 多线程刷新handler
     * ********************************************************************************************************************************
     */
    static class MyHandler extends Handler {

        /**
         * Held weakly so a queued message does not keep the activity from being collected.
         */
        WeakReference<ChatAddCreateNewGroupView> mActivity;

        MyHandler(ChatAddCreateNewGroupView activity) {
            mActivity = new WeakReference<ChatAddCreateNewGroupView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only code handled; any other code is ignored.
            ChatAddCreateNewGroupView theActivity = mActivity.get();
            switch (msg.what) {
                case 0:
                    theActivity.handleSearchResult();
                    break;
            }
        }
    }

    /**
     * List empty and not as a friend object display control
     */
    private void handleView() {
        // With no contacts, the list, side bar and letter view are hidden and the no-friend text
        // is shown in their place.
        if (chatAddContactList == null || chatAddContactList.size() == 0) {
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
}
