/*
 * Lets the user tick contacts from a sorted list and then, depending on the integer passed as
 * create_chatgroup_type, either asks the server controller to create a group chat from the ticked
 * account ids or, when exactly one is ticked, opens a private chat that carries a share or
 * forwarded-message payload. Contacts are loaded off the main thread and shown through
 * ChatSelectContactAdapter. Typing in the header search box posts a message to MyHandler, which
 * filters the full list into chatSearchContacts and hands that data to the adapter. Check states
 * live in the contact models; while searching they are copied back into chatAddContactList, which
 * confirm reads. Group creation completes asynchronously: a non-exported broadcast receiver waits
 * for success or failure, closes the progress dialog and, on success, opens the new group.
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
import android.widget.RelativeLayout;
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
import com.lorsato.w.global.ChatGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ChatMsgModel;
import com.lorsato.w.model.ChatPrivateMsgModel;
import com.lorsato.w.model.ChatSelectContactModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CreateNewChatGroupActivity extends BaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, ICheckSelectContactsStatus, SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {

    private ImageView ivBack;
    private TextView confirmTv;
    private EditTextWithDel editTextWithDel;

    private ListView contactListView;
    private TextView mSearchAction;
    private TextView mNoMatch;
    private TextView mNoFriend;
    private TextView dialogShow;

    private SideBar sideBar;
    private RelativeLayout groupChatRl;

    private ChatSelectContactAdapter chatAddAdapter;
    /**
     * Full sorted contact list whose models hold the check state that confirmAdd reads. It starts
     * empty and is replaced by the background query result, which the code treats as possibly
     * null.
     */
    private List<ChatSelectContactModel> chatAddContactList = new ArrayList<>(0);
    /**
     * Matches for the current search text; its entries are tied back to the full list by account
     * id, not by reference.
     */
    private List<ChatSelectContactModel> chatSearchContacts = new ArrayList<>(0);
    /**
     * Trimmed text of the search box; sendHandelMsg posts a search only when this is non-blank.
     */
    private String searchContent = null;
    /**
     * Set true when a search returns at least one match and false when the box is emptied;
     * onItemClick and onSelectContacts use it to choose which list to index and count.
     */
    private boolean isSearch = false;
    private ChatPrivateMsgModel privateMsgModel;
    private ChatMsgModel msgModel;
    /**
     * 0 builds a group that may include toAccountId, 1 and 2 also show the group-chat row; the
     * default -1 matches no branch in confirmAdd or gotoChatGroupListView, so confirm then does
     * nothing.
     */
    private int sharedType;
    private CreateChatReceiver createChatReceiver;
    /**
     * Account left out of the contact query and, for type 0, added to the new group when positive;
     * -1 when the extra is missing.
     */
    private long toAccountId;
    private ShareModel shareModel;
    /**
     * Selects which serialized model onCreate reads and which forward extras are passed on for
     * type 2.
     */
    private String mode;

    private ProgressSpinnerDialog mProgressDialog;
    private MyHandler myHandler;

    /**
     * Holds the activity through a weak reference so a queued message does not keep it alive; only
     * what == 0 is handled, running the search on the main thread.
     */
    static class MyHandler extends Handler {
        WeakReference<CreateNewChatGroupActivity> mActivity;

        MyHandler(CreateNewChatGroupActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CreateNewChatGroupActivity theActivity = mActivity.get();
            switch (msg.what) {
                case 0:
                    theActivity.handleSearchResult();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_create_newgroup_activity);
        toAccountId = getIntent().getLongExtra("account_id", -1L);
        sharedType = getIntent().getIntExtra("create_chatgroup_type", -1);
        mode = getIntent().getStringExtra("mode");
        // Only one of msgModel, privateMsgModel or shareModel is filled, chosen by mode; the
        // others stay null.
        if (!Validator.isEmpty(mode)) {
            switch (mode) {
                case "mode_for_group_chat":
                    msgModel = (ChatMsgModel) getIntent().getSerializableExtra("forward_model");
                    break;
                case "mode_for_private_chat":
                    privateMsgModel = (ChatPrivateMsgModel) getIntent().getSerializableExtra("forward_model");
                    break;
                case "mode_for_share":
                    shareModel = (ShareModel) getIntent().getSerializableExtra("share_model");
                    break;
            }
        }
        // Order matters: initView creates the list and handler, addHeaderView needs
        // contactListView, and setListener needs the header's search views.
        initView();
        addHeaderView();
        initData();
        setListener();
        // Also called from onResume; the null check inside initReceiver keeps it to a single
        // registration.
        initReceiver();
    }


    @Override
    protected void onResume() {
        initReceiver();
        super.onResume();
    }

    @Override
    protected void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        confirmTv = (TextView) findViewById(R.id.tv_confirm);
        contactListView = (ListView) findViewById(R.id.chat_contacts_quick_search_lv);
        mNoMatch = (TextView) findViewById(R.id.chat_contacts_quick_search_tv_nomatch);
        mNoFriend = (TextView) findViewById(R.id.chat_contacts_tv_nofriend);
        dialogShow = (TextView) findViewById(R.id.dialog_tv);
        sideBar = (SideBar) findViewById(R.id.sidrbar_az);
        sideBar.setTextView(dialogShow);
        myHandler = new MyHandler(this);
        // The group-chat row is looked up only for types 1 and 2, so groupChatRl stays null
        // otherwise; setListener repeats this condition before using it.
        if (sharedType == 1 || sharedType == 2) {
            groupChatRl = (RelativeLayout) findViewById(R.id.rl_groupChat);
            groupChatRl.setVisibility(View.VISIBLE);
        }
    }

    private void addHeaderView() {
        // Inflated against the list but not attached, because addHeaderView attaches it; as a
        // header it shifts every item position by one, which onItemClick subtracts.
        View headerView = getLayoutInflater().inflate(R.layout.include_contacts_search, contactListView, false);
        editTextWithDel = (EditTextWithDel) headerView.findViewById(R.id.include_search_et_content);
        mSearchAction = (TextView) headerView.findViewById(R.id.include_search_tv_action);
        editTextWithDel.setHint(R.string.contact_search_prompt);
        editTextWithDel.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchAction.setVisibility(View.GONE);
        contactListView.addHeaderView(headerView);
    }


    private void initData() {
        sortGroupList();
    }

    private void sortGroupList() {
        // The query and sort run on a background thread, and onPostExecute builds the adapter and
        // updates views back on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Type 1 is passed to the query, and toAccountId names the contact left out.
                chatAddContactList = AccountDao.queryChatSelectContactExcludeSomeoneByType(1, toAccountId);
                if (chatAddContactList != null && chatAddContactList.size() > 0) {
                    Collections.sort(chatAddContactList, new ChatContactComparator());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // When the query returned null no adapter is set, and handleView then shows the
                // no-friend text.
                if (chatAddContactList != null) {
                    chatAddAdapter = new ChatSelectContactAdapter(CreateNewChatGroupActivity.this, chatAddContactList, CreateNewChatGroupActivity.this);
                    contactListView.setAdapter(chatAddAdapter);
                }
                handleView();
            }
        }.execute();
    }

    @Override
    protected void setListener() {
        confirmTv.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        mSearchAction.setOnClickListener(this);
        editTextWithDel.addTextChangedListener(this);
        editTextWithDel.setOnEditorActionListener(this);
        editTextWithDel.setCursorVisible(true);
        sideBar.setOnTouchingLetterChangedListener(this);
        // groupChatRl exists only for types 1 and 2.
        if (sharedType == 1 || sharedType == 2)
            groupChatRl.setOnClickListener(this);
        contactListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.tv_confirm:
                // Confirm reads the full list, which also holds the check states copied back from
                // the search result while isSearch is set.
                if (isSearch) {
                    confirmAdd(chatAddContactList);
                } else {
                    confirmAdd(chatAddContactList);
                }
                break;
            case R.id.rl_groupChat:
                this.gotoChatGroupListView();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard search key re-runs the search; returning false leaves the editor's default
        // handling in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            sendHandelMsg();
        }
        return false;
    }

    protected void sendHandelMsg() {
        Message msg = Message.obtain();
        msg.what = 0;
        // A blank or whitespace-only search is never posted, so handleSearchResult always sees
        // non-blank text.
        if (searchContent != null && !TextUtils.isEmpty(searchContent.trim())) {
            myHandler.sendMessage(msg);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the box restores the full list and sets isSearch to false; any other text posts
        // a search. Example: typing "a" searches, deleting it shows all contacts again.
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
        // With no contacts only the no-match text is shown. Otherwise the results become the
        // adapter data, and when there are none the side bar is hidden while the no-match text
        // appears.
        if (chatAddContactList != null && chatAddContactList.size() != 0) {
            chatSearchContacts = ContactsSearchUtil.searchContacts(searchContent, chatAddContactList);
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
        chatAddAdapter.notifyDataSetChanged();
    }

    private void setChatAdapter(List<ChatSelectContactModel> dataList) {
        // The adapter is created on first use; after that the new data is handed to the existing
        // adapter instead of replacing it.
        if (chatAddAdapter == null) {
            chatAddAdapter = new ChatSelectContactAdapter(this, dataList, this);
            contactListView.setAdapter(chatAddAdapter);
        } else {
            chatAddAdapter.addAll(dataList);
        }
    }

    private void confirmAdd(List<ChatSelectContactModel> contactList) {
        if (contactList != null) {
            // Collects the account ids of every ticked contact in list order.
            List<Long> ids = new ArrayList<>(0);
            for (ChatSelectContactModel chatAddContactEntiy : contactList) {
                if (chatAddContactEntiy.isCheckBoxStatus()) {
                    ids.add(chatAddContactEntiy.getAccountId());
                }
            }
            // Type 0 needs at least one pick, then adds the current user and, if positive,
            // toAccountId. Example: two ticked contacts with toAccountId 42 give four ids.
            if (sharedType == 0) {
                if (ids.size() > 0) {
                    ids.add(LorsatoApp.getInstance(this).getRoot().getMe().accountId);
                    if (toAccountId > 0L) {
                        ids.add(toAccountId);
                    }
                    Long[] idArr = ids.toArray(new Long[ids.size()]);
                    // A local group row id is created first and sent with the member ids; the
                    // result arrives later through CreateChatReceiver while the progress dialog is
                    // shown.
                    long clientGroupId = ChatGroupDao.insertGroup();
                    LorsatoApp.getInstance(this).getRoot().getC2SCtrl().chatCreateGroup(clientGroupId, idArr);
                    showProgressDialog();
                }
            } else if (sharedType == 1) {
                // Type 1: exactly one pick opens a private chat carrying shareModel; two or more
                // create a group that includes the current user; zero picks do nothing.
                if (ids.size() == 1) {
                    long toAccountIdForShare = ids.get(0);
                    Intent intent = new Intent(this, ChatPrivateViewActivity.class);
                    intent.putExtra("account_id", toAccountIdForShare);
                    intent.putExtra("send_shared_type", ChatGlobal.SEND_SHARED_VALUE);//分享专用
                    intent.putExtra("mode", "mode_for_share");
                    intent.putExtra("share_model", shareModel);
                    intent.putExtra("back_to_from_page",false);
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else {
                    if (ids.size() > 1) {
                        ids.add(LorsatoApp.getInstance(this).getRoot().getMe().accountId);
                        Long[] idArr = ids.toArray(new Long[ids.size()]);
                        long clientGroupId = ChatGroupDao.insertGroup();
                        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().chatCreateGroup(clientGroupId, idArr);
                        showProgressDialog();
                    }
                }
            } else if (sharedType == 2) {
                // Type 2 follows the same one-versus-many rule, passing the forwarded message
                // instead of the share payload.
                if (ids.size() == 1) {
                    long toAccountIdForShare = ids.get(0);
                    Intent intent = new Intent(this, ChatPrivateViewActivity.class);
                    intent.putExtra("back_to_from_page",false);
                    intent.putExtra("account_id", toAccountIdForShare);
                    intent.putExtra("send_shared_type", ChatGlobal.SEND_FORWOAD_VALUE);
                    // Relies on mode being set whenever the type is 2; any mode other than private
                    // chat sends the group-chat model.
                    if (mode.equals("mode_for_private_chat")) {// 私聊
                        intent.putExtra("mode", "mode_for_private_chat");
                        intent.putExtra("forward_model", privateMsgModel);
                    } else {// 群聊
                        intent.putExtra("mode", "mode_for_group_chat");
                        intent.putExtra("forward_model", msgModel);
                    }
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else {
                    if (ids.size() > 1) {
                        ids.add(LorsatoApp.getInstance(this).getRoot().getMe().accountId);
                        Long[] idArr = ids.toArray(new Long[ids.size()]);
                        long clientGroupId = ChatGroupDao.insertGroup();
                        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().chatCreateGroup(clientGroupId, idArr);
                        showProgressDialog();
                    }
                }
            }
        }
    }

    private void gotoChatGroupListView() {
        // Opens the existing-group list with the same share or forward payload as confirmAdd;
        // other types do nothing, matching the row being shown only for types 1 and 2.
        if (sharedType == 1) {
            Intent intent = new Intent(this, ChatGroupListActivity.class);
            intent.putExtra("send_shared_type", ChatGlobal.SEND_SHARED_VALUE);
            intent.putExtra("mode", "mode_for_share");
            intent.putExtra("share_model", shareModel);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (sharedType == 2) {
            Intent intent = new Intent(this, ChatGroupListActivity.class);
            intent.putExtra("send_shared_type", ChatGlobal.SEND_FORWOAD_VALUE);
            if (mode.equals("mode_for_private_chat")) {   // 私聊
                intent.putExtra("mode", "mode_for_private_chat");// 单对单
                intent.putExtra("forward_model", privateMsgModel);
            } else {  // 群聊
                intent.putExtra("mode", "mode_for_group_chat");// 多聊
                intent.putExtra("forward_model", msgModel);
            }
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    private void initReceiver() {
        // On API 33 and later the flag keeps the receiver unexported; on older versions only
        // senders holding the given permission can deliver.
        if (createChatReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            createChatReceiver = new CreateChatReceiver();
            intentFilter.addAction("action_add_chat_group_successed");
            intentFilter.addAction("action_add_chat_group_failed");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(createChatReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(createChatReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
            }
        }
    }

    class CreateChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Success broadcasts are acted on only when ownerId matches the current user, so group
            // creations reported for another owner are ignored.
            if (action.equals("action_add_chat_group_successed")) {
                long ownerId = intent.getLongExtra("ownerId", -1L);
                if (ownerId == LorsatoApp.getInstance().getRoot().getMe().accountId) {
                    Toast.makeText(CreateNewChatGroupActivity.this, R.string.chat_group_success, Toast.LENGTH_SHORT).show();
                    long serverGroupId = intent.getLongExtra("serverGroupId", -1L);
                    // The receiver is unregistered before the group view starts, so later success
                    // or failure broadcasts no longer reach this screen.
                    releaseSource();
                    stopProgressDialog();
                    Intent mIntent = new Intent(CreateNewChatGroupActivity.this, ChatGroupViewActivity.class);
                    mIntent.putExtra("group_id", serverGroupId);
                    mIntent.putExtra("name", "");
                    if (sharedType == 1) {
                        mIntent.putExtra("send_shared_type", ChatGlobal.SEND_SHARED_VALUE);
                        mIntent.putExtra("share_model", shareModel);
                        mIntent.putExtra("back_to_from_page",false);
                        // For a share, the share action is also reported to the server once the
                        // group exists, using shareModel, which type 1 expects to be set.
                        LorsatoApp.getInstance(CreateNewChatGroupActivity.this).getRoot().getC2SCtrl().shareAction(shareModel.getShareActionType(), shareModel.getShareId(), shareModel.getShareDirectionType());
                    } else if (sharedType == 2) {
                        mIntent.putExtra("send_shared_type", ChatGlobal.SEND_FORWOAD_VALUE);
                        mIntent.putExtra("back_to_from_page",false);
                        if (mode.equals("mode_for_private_chat")) {   // 私聊
                            mIntent.putExtra("mode", "mode_for_private_chat");// 单对单
                            mIntent.putExtra("forward_model", privateMsgModel);
                        } else {  // 群聊
                            mIntent.putExtra("mode", "mode_for_group_chat");// 多聊
                            mIntent.putExtra("forward_model", msgModel);
                        }
                    }
                    startActivity(mIntent);
                    CreateNewChatGroupActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            } else if (action.equals("action_add_chat_group_failed")) {
                stopProgressDialog();
                Toast.makeText(CreateNewChatGroupActivity.this, R.string.chat_group_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showProgressDialog() {
        // Created lazily and reused on later confirms, so only one dialog exists.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.chat_group_creating));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The success path may already have unregistered the receiver; releaseSource's null check
        // makes this second call harmless.
        releaseSource();
        stopProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void releaseSource() {
        if (createChatReceiver != null) {
            unregisterReceiver(createChatReceiver);
            createChatReceiver = null;
        }
    }

    @Override
    public void onSelectContacts() {
        // Adapter callback, since this activity is passed to it as ICheckSelectContactsStatus;
        // counts in whichever list is on screen.
        if (isSearch) {
            iteratorCheckNumForSearch(chatSearchContacts);
        } else {
            iteratorCheckNum(chatAddContactList);
        }
    }


    private void iteratorCheckNum(List<ChatSelectContactModel> contactList) {
        if (contactList != null) {
            // Counts ticked contacts and shows the count in the confirm label. Example: three
            // ticked gives the numbered string formatted with 3, and none restores the plain
            // label.
            int numSelect = 0;
            for (int i = 0; i < contactList.size(); i++) {
                ChatSelectContactModel chatAddContactEntiy = contactList.get(i);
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

    // Copies the check states of the search results back into the full list, then counts the selection
    private void iteratorCheckNumForSearch(List<ChatSelectContactModel> contactList) {
        // Each full-list entry takes the state of the first search entry with the same account id;
        // entries outside the search keep their earlier state. Example: A ticked before searching,
        // then B ticked in results, gives a count of 2.
        if (chatAddContactList != null) {
            int numSelect = 0;
            for (ChatSelectContactModel chatAddContactEntiy : chatAddContactList) {
                Iterator<ChatSelectContactModel> iterator = contactList.iterator();
                while (iterator.hasNext()) {
                    ChatSelectContactModel entity = iterator.next();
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

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.slide_bottom_exit);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (chatAddAdapter != null && chatAddAdapter.getCount() > 0) {
            // Looks up the first row for the touched letter's first character; -1 means no contact
            // for it, and the list is then left where it is.
            int position = chatAddAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                contactListView.setSelection(position);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long itemId) {
        // the search header occupies the first row
        int position = itemPosition - 1;
        if (position < 0) {
            return;
        }
        // The same adjusted index is used against whichever list is on screen. Example: tapping
        // itemPosition 3 toggles entry 2, then refreshes that row and the confirm count.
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

    private void handleView() {
        // A null or empty list hides the list and side bar and shows the no-friend text; the
        // letter popup is hidden in both cases.
        if (chatAddContactList != null && chatAddContactList.size() != 0) {
            sideBar.setVisibility(View.VISIBLE);
            contactListView.setVisibility(View.VISIBLE);
            dialogShow.setVisibility(View.GONE);
            if (mNoFriend != null)
                mNoFriend.setVisibility(View.GONE);
        } else {
            sideBar.setVisibility(View.GONE);
            contactListView.setVisibility(View.GONE);
            dialogShow.setVisibility(View.GONE);
            mNoFriend.setVisibility(View.VISIBLE);
        }
    }
}
