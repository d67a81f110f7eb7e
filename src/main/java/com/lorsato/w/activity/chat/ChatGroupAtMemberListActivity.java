/*
 * Lets the user pick members of a chat group to mention, and returns their account ids to the
 * caller. initData loads the group's members on a background thread. It marks those whose ids
 * arrived in the launching intent and shows them in a list whose header holds a search box and a
 * select-all row. Typing posts a message to MyHandler, which filters the full list into
 * chatSearchContacts; isSearch then decides which list item clicks toggle. After each change,
 * iteratorCheckNum or iteratorCheckNumForSearch recounts the selection and updates the confirm
 * label and the select-all box. Confirm writes the selected ids back into the intent as the
 * result, and a broadcast receiver reacts when this group is closed.
 */
package com.lorsato.w.activity.chat;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.interfaces.ICheckSelectContactsStatus;
import com.lorsato.w.adapter.chat.ChatAtSomeoneSelectAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.CommonDialog.OnClickCallback;
import com.lorsato.w.components.view.EditTextWithDel;
import com.lorsato.w.contacts.ContactsSearchUtil;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AtSomeoneSelectModel;
import com.lorsato.w.utils.Validator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ChatGroupAtMemberListActivity extends BaseActivity implements OnClickListener,
        TextWatcher, OnEditorActionListener, ICheckSelectContactsStatus {

    private ImageView backIv;
    private TextView confirmTv;
    private ListView contactListView;
    private TextView mNoMatch;
    private TextView mSearchAction;
    private EditTextWithDel editTextWithDel;

    private RelativeLayout selectAllRl;
    private CheckBox selectAllCheckBox;

    private ChatAtSomeoneSelectAdapter chatAddAdapter;

    /**
     * Full member list, replaced by the DAO result in initData's background task; every selection
     * count and the select-all state are measured against this list.
     */
    private List<AtSomeoneSelectModel> chatAddContactList = new ArrayList<>(0);
    /**
     * Filter result of the last search; its entries are toggled on item clicks while isSearch is
     * true.
     */
    private List<AtSomeoneSelectModel> chatSearchContacts = new ArrayList<>(0);

    /**
     * Group id from the intent, -1 when the extra is absent; used for the DAO queries and to match
     * the group-closed broadcast.
     */
    private long groupId;
    private ChatAtMemeberReceiver receiver;
    private String searchContent = null;
    /**
     * Chooses which list item clicks and onSelectContacts act on; set true only when a search
     * finds matches, and reset to false when the search text is cleared.
     */
    private boolean isSearch = false;

    private MyHandler myHandler;
    /**
     * Account ids as strings; the incoming preselection, later rebuilt by select-all and confirm
     * and sent back as the result.
     */
    private ArrayList<String> atAccountIdList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_at_someone_select_activity);
        Intent intent = getIntent();
        groupId = intent.getLongExtra("group_id", -1);
        // Dereferenced without a null check in initData and on the click paths, so callers are
        // expected to pass this extra.
        atAccountIdList = intent.getStringArrayListExtra("at_account_id_list");

        // Order matters: initView finds contactListView before addHeaderView attaches the header
        // to it, and setListener needs the header's views (selectAllRl, selectAllCheckBox,
        // editTextWithDel).
        initView();
        addHeaderView();
        initData();
        setListener();
        initReceiver();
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
            case R.id.tv_confirm:
                confirmAdd(chatAddContactList);
                break;
            // Tapping the row does not toggle the checkbox by itself, so its state is negated here
            // and applied to every member. Example: three unselected members become selected,
            // three ids are added, and the confirm label shows the count 3.
            case R.id.selectAllRl:
                atAccountIdList.clear();
                boolean checked = !selectAllCheckBox.isChecked();
                selectAllCheckBox.setChecked(checked);
                for (AtSomeoneSelectModel slectModel : chatAddContactList) {
                    slectModel.setSelected(checked);
                    if (checked) {
                        atAccountIdList.add(Long.toString(slectModel.getAccountId()));
                    } else {
                        atAccountIdList.clear();
                    }
                }
                // Pushes the updated selections to the adapter, then recounts to refresh the label
                // and the select-all box.
                chatAddAdapter.addAll(chatAddContactList);
                iteratorCheckNum(chatAddContactList);
                break;
            // A direct tap on the checkbox has already toggled it, so the current state is read
            // rather than negated, then applied to every member.
            case R.id.add_account_checkbox:
                atAccountIdList.clear();
                boolean allchecked = selectAllCheckBox.isChecked();
                for (AtSomeoneSelectModel slectModel : chatAddContactList) {
                    slectModel.setSelected(allchecked);
                    if (allchecked) {
                        atAccountIdList.add(Long.toString(slectModel.getAccountId()));
                    } else {
                        atAccountIdList.clear();
                    }
                }
                chatAddAdapter.addAll(chatAddContactList);
                iteratorCheckNum(chatAddContactList);
                break;

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action triggers a search; returning false leaves the event to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            sendHandelMsg();
        }
        return false;
    }

    /**
     * Posts message 0 to MyHandler, which runs handleSearchResult; nothing is posted when the
     * search text is null or blank.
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
        searchContent = s.toString().trim();

        // An empty query restores the full list and shows select-all only when the owner lookup
        // for the current account in this group returns 1.
        if (Validator.isEmpty(searchContent)) {
            isSearch = false;
            mNoMatch.setVisibility(View.GONE);
            contactListView.setVisibility(View.VISIBLE);
            setChatAdapter(chatAddContactList);
            if (ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId) == 1)
                selectAllRl.setVisibility(View.VISIBLE);
            else selectAllRl.setVisibility(View.GONE);
            iteratorCheckNum(chatAddContactList);
        } else {
            // Select-all is hidden while a query is active; a search is posted on every text
            // change, not only on the keyboard search action.
            selectAllRl.setVisibility(View.GONE);
            sendHandelMsg();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * With no members loaded, only the no-match text is shown. Otherwise the full list is
     * filtered; isSearch becomes true only when matches exist, so an empty result keeps the
     * previous mode while the adapter shows the empty list.
     */
    private void handleSearchResult() {
        if (chatAddContactList == null || chatAddContactList.size() == 0) {
            mNoMatch.setVisibility(View.VISIBLE);
        } else {
            chatSearchContacts = ContactsSearchUtil.searchFriends(searchContent, chatAddContactList);
            if (chatSearchContacts.size() != 0) {
                isSearch = true;
                mNoMatch.setVisibility(View.GONE);
            } else {
                mNoMatch.setVisibility(View.VISIBLE);
            }
            setChatAdapter(chatSearchContacts);
        }
        // the adapter is only created once there are members to show
        if (chatAddAdapter != null) {
            chatAddAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the adapter on first use; later calls replace its contents through addAll instead of
     * creating a new adapter.
     */
    private void setChatAdapter(List<AtSomeoneSelectModel> _dataList) {
        if (chatAddAdapter == null) {
            chatAddAdapter = new ChatAtSomeoneSelectAdapter(this, _dataList, this);
            contactListView.setAdapter(chatAddAdapter);
        } else {
            chatAddAdapter.addAll(_dataList);
        }
    }

    @Override
    protected void initView() {
        backIv = (ImageView) findViewById(R.id.iv_back);
        confirmTv = (TextView) findViewById(R.id.tv_confirm);
        contactListView = (ListView) findViewById(R.id.lv_member);
        mNoMatch = (TextView) findViewById(R.id.chat_contacts_quick_search_tv_nomatch);
        // MyHandler holds the activity only weakly, so messages still queued do not keep a
        // finished activity in memory.
        myHandler = new MyHandler(this);
    }



    /**
     * The header is inflated against the list for layout params without being attached, then added
     * as a list header, which shifts every item position in the list by one.
     */
    private void addHeaderView() {
        View headerView = getLayoutInflater().inflate(
                R.layout.include_chat_at_list_search, contactListView, false);
        selectAllRl = (RelativeLayout) headerView.findViewById(R.id.selectAllRl);
        selectAllCheckBox = (CheckBox) headerView.findViewById(R.id.add_account_checkbox);
        editTextWithDel = (EditTextWithDel) headerView.findViewById(R.id.include_search_et_content);
        mSearchAction = (TextView) headerView.findViewById(R.id.include_search_tv_action);

        // Makes the keyboard show a search action, which onEditorAction listens for.
        editTextWithDel.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchAction.setVisibility(View.GONE);
        contactListView.addHeaderView(headerView);
    }

    private void initData() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the UI thread; views are only touched in onPostExecute.
                chatAddContactList = ChatGroupMemberDao.getMembersByGroupIdForAtSomeone(groupId);
                if (chatAddContactList != null && chatAddContactList.size() > 0) {
                    int size = atAccountIdList.size();

                    // Preselection compares each member's accountId with every incoming id, parsed
                    // as a long. Example: ids "12" and "40" mark members 12 and 40 as selected.
                    if (size > 0) {
                        Iterator it = chatAddContactList.iterator();
                        while (it.hasNext()) {
                            AtSomeoneSelectModel entity = (AtSomeoneSelectModel) it.next();
                            int len = atAccountIdList.size();
                            for (int i = 0; i < len; i++) {
                                if (entity.getAccountId() == Long.parseLong(atAccountIdList.get(i))) {
                                    entity.setSelected(true);
                                    break;
                                }
                            }
                        }
                        // Sorting happens only when ids were passed in. SortBySelected returns -1
                        // only for a selected member against an unselected one.
                        Collections.sort(chatAddContactList, new SortBySelected());
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The adapter is created only when members exist; otherwise chatAddAdapter stays
                // null until setChatAdapter creates one.
                if (chatAddContactList != null && chatAddContactList.size() > 0) {
                    chatAddAdapter = new ChatAtSomeoneSelectAdapter(ChatGroupAtMemberListActivity.this,
                            chatAddContactList, ChatGroupAtMemberListActivity.this);
                    contactListView.setAdapter(chatAddAdapter);

                    iteratorCheckNum(chatAddContactList);
                }
                // The owner lookup runs on the UI thread and decides whether the select-all row is
                // visible.
                if (ChatGroupMemberDao.getOwnerByAccountIdAndGroupId(groupId, LorsatoApp.getInstance().getRoot().getMe().accountId) == 1)
                    selectAllRl.setVisibility(View.VISIBLE);
                else selectAllRl.setVisibility(View.GONE);
            }
        }.execute();
    }

    @Override
    protected void setListener() {
        selectAllRl.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        mSearchAction.setOnClickListener(this);

        editTextWithDel.addTextChangedListener(this);
        editTextWithDel.setOnEditorActionListener(this);
        editTextWithDel.setCursorVisible(true);

        contactListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // the list has a header view, so shift the position by one
                int position = arg2 - 1;
                if (position < 0) {
                    return;
                }
                // In search mode the position indexes the filtered list. The toggle is then copied
                // back onto the full list by iteratorCheckNumForSearch, so confirm sees it.
                if (isSearch) {
                    if (chatSearchContacts.size() > 0) {
                        boolean selected = chatSearchContacts.get(position).isSelected();
                        chatSearchContacts.get(position).setSelected(!selected);
                        chatAddAdapter.updateCheckedForItemUI(chatSearchContacts.get(position));
                        iteratorCheckNumForSearch(chatSearchContacts);
                    }
                } else {
                    // Outside search the position indexes the full list, which matches the
                    // adapter's order after the background sort.
                    if (chatAddContactList.size() > 0) {
                        boolean selected = chatAddContactList.get(position).isSelected();
                        chatAddContactList.get(position).setSelected(!selected);
                        chatAddAdapter.updateCheckedForItemUI(chatAddContactList.get(position));
                        iteratorCheckNum(chatAddContactList);
                    }
                }

            }
        });
    }


    /**
     * Rebuilds the id list from the selected entries in the given list and returns it on the
     * launching intent with RESULT_OK. A null list leaves the screen open and sets no result.
     */
    private void confirmAdd(List<AtSomeoneSelectModel> _contactList) {
        if (_contactList != null) {
            atAccountIdList.clear();
            Iterator<AtSomeoneSelectModel> iterator = _contactList.iterator();
            while (iterator.hasNext()) {
                AtSomeoneSelectModel entity = iterator.next();
                if (entity.isSelected()) {
                    atAccountIdList.add(Long.toString(entity.getAccountId()));
                }
            }
            Intent intent = this.getIntent();
            intent.putStringArrayListExtra("at_account_id_list", atAccountIdList);
            setResult(Activity.RESULT_OK, intent);
            goBack();
        }
    }

    /**
     * Adapter callback through ICheckSelectContactsStatus after a row's selection changes; it
     * recounts for whichever mode is active.
     */
    @Override
    public void onSelectContacts() {
        if (isSearch) {
            iteratorCheckNumForSearch(chatSearchContacts);
        } else {
            iteratorCheckNum(chatAddContactList);
        }

    }

    /**
     * Counts the selected entries in the given list. Any count above zero is formatted into the
     * confirm label. Select-all is checked only when the count equals the size of the full list.
     * Example: 5 members with 2 selected gives a label formatted with 2 and an unchecked box.
     */
    private void iteratorCheckNum(List<AtSomeoneSelectModel> _contactList) {
        if (_contactList != null) {
            int numSelect = 0;
            for (int i = 0, len = _contactList.size(); i < len; i++) {
                AtSomeoneSelectModel chatAddContactEntiy = _contactList.get(i);
                if (chatAddContactEntiy.isSelected()) numSelect++;
            }

            if (numSelect > 0) {
                confirmTv.setText(String.format(getString(R.string.chat_confirm_select_num),
                        numSelect));
            } else {
                confirmTv.setText(getString(R.string.chat_confirm));
            }

            if (chatAddContactList.size() == numSelect) {
                selectAllCheckBox.setChecked(true);
            } else {
                selectAllCheckBox.setChecked(false);
            }

        }

    }


    /**
     * For each full-list member, copies the selected flag from the search entry with the same
     * accountId. It then counts over the full list, so selections made outside the current filter
     * still count. Example: 4 members, search toggles member 7 on, and the count covers all 4.
     */
    private void iteratorCheckNumForSearch(List<AtSomeoneSelectModel> _contactList) {
        if (chatAddContactList != null) {
            int numSelect = 0;
            for (AtSomeoneSelectModel chatAddContactEntiy : chatAddContactList) {
                for (AtSomeoneSelectModel entity : _contactList) {
                    if (chatAddContactEntiy.getAccountId() == entity.getAccountId()) {
                        chatAddContactEntiy.setSelected(entity.isSelected());
                        break;
                    }
                }
                if (chatAddContactEntiy.isSelected()) numSelect++;
            }

            if (numSelect > 0) {
                confirmTv.setText(String.format(getString(R.string.chat_confirm_select_num),
                        numSelect));
            } else {
                confirmTv.setText(getString(R.string.chat_confirm));
            }
            if (chatAddContactList.size() == numSelect) {
                selectAllCheckBox.setChecked(true);
            } else {
                selectAllCheckBox.setChecked(false);
            }
        }

    }

    /**
     * Listens for the group-closed action. On API 33 and above the receiver is registered as not
     * exported; on older versions it is guarded by the permission from CommonGlobal.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat_group_change_closed");
        receiver = new ChatAtMemeberReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * Finishes with the slide-to-bottom exit animation; used for back, for the back icon and after
     * confirm.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.slide_bottom_exit);
    }

    @Override
    protected void onDestroy() {
        releaseSource();
        super.onDestroy();
    }

    /**
     * Unregisters only when initReceiver created a receiver.
     */
    private void releaseSource() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


    /**
     * Acts only when the broadcast's serverGroupId equals this groupId and closed is true. The
     * dialog's confirm button opens MainActivity with clear-top and single-top flags and finishes
     * this screen.
     */
    class ChatAtMemeberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("chat_group_change_closed")) {
                long serverGroupId = intent.getLongExtra("serverGroupId", -1);
                boolean bClosed = intent.getBooleanExtra("closed", false);
                if (serverGroupId == groupId && bClosed) {
                    CommonDialog customDialog = new CommonDialog(context);
                    customDialog.setMessage(context.getString(R.string.chat_group_had_closed_for_complain))
                            .setPositiveButton(context.getString(R.string.confirm),
                                    new OnClickCallback() {
                                        @Override
                                        public void onClick() {
                                            Intent intent = new Intent(ChatGroupAtMemberListActivity.this, MainActivity.class);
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

    class SortBySelected implements Comparator<AtSomeoneSelectModel> {
        @Override
        public int compare(AtSomeoneSelectModel lhs, AtSomeoneSelectModel rhs) {
            // Returns -1 only when lhs is selected and rhs is not; every other pair, including two
            // equal ones, gets 1.
            return lhs.isSelected() && (!rhs.isSelected()) ? -1 : 1;
        }
    }

    /**
     * Static handler with a weak reference to the activity; message 0 runs handleSearchResult and
     * other codes are ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<ChatGroupAtMemberListActivity> mActivity;

        MyHandler(ChatGroupAtMemberListActivity activity) {
            mActivity = new WeakReference<ChatGroupAtMemberListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get() returns null once the activity has been collected.
            ChatGroupAtMemberListActivity theActivity = mActivity.get();
            switch (msg.what) {
                case 0:
                    theActivity.handleSearchResult();
                    break;
                default:
                    break;
            }
        }

    }
}
