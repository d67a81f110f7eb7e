/*
 * Shows a sorted list of accounts whose relation type is leader or mutual follow, with a letter
 * side bar for jumping and a search row as the list header. onCreateView registers the broadcast
 * receiver, builds the views and starts resortLeaderList. That method queries AccountDao on an
 * AsyncTask thread, sorts by PinyinComparator and posts the list as message 3 to mHandler, which
 * calls initNewData to replace the list and its adapter. Broadcasts either trigger the same full
 * reload or edit the shared list in place through ContactService. The receiver registered in
 * onCreateView is released in onDestroy.
 */
package com.lorsato.w.fragment.contactfragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.activity.contact.ContactLocalSearchActivity;
import com.lorsato.w.adapter.contacts.ContactsAdapter;
import com.lorsato.w.base.BaseFragment;
import com.lorsato.w.components.view.SideBar;
import com.lorsato.w.contacts.PinyinComparator;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.services.ContactService;
import com.lorsato.w.utils.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @discription 通讯录Leader Tab
 */
public class ContactLeaderFragment extends BaseFragment implements
        View.OnClickListener, SideBar.OnTouchingLetterChangedListener {
    private ListView sortListView;
    private SideBar sliderBar;
    private ContactsAdapter leaderAdapter;
    private TextView dialogShow;
    private RelativeLayout toSearch;
    /**
     * Backing list shared with leaderAdapter; initNewData swaps in each loaded list, and the
     * receiver's ContactService calls change it in place.
     */
    private List<AccountModel> contactsLeadersData = new ArrayList<AccountModel>();// 存储Leaders
    private LinearLayout myChatGroupLayout, friendRequestLayout, mPhoneContact;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message _msg) {
            super.handleMessage(_msg);
            switch (_msg.what) {
                // Code 3 is the only one handled; resortLeaderList is what sends it.
                case 3:
                    // Unchecked cast of the list built in doInBackground.
                    List<AccountModel> leaderList = (List<AccountModel>) _msg.obj;
                    initNewData(leaderList);
                    break;
            }
        }
    };
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each reload branch runs the full query and sort again rather than patching the list.
            if (action.equals("com_lorsato_fragment_ContactFriendFragment_request_update")) {
                resortLeaderList();
            } else if (action.equals(("com_lorsato_activity_ContactLeaderFragment_delete_leader"))) { //删除某个成员
                // With no extra the id is -1.
                long delAccountId = intent.getLongExtra(
                        "account_id", -1);
                AccountModel model = AccountDao.queryAccountById(delAccountId);
                // The contact-fragment update broadcast and the reload only happen when AccountDao
                // still returns an account for the id.
                if (model != null) {
                    Intent intentNotify = new Intent(
                            "com_lorsato_fragment_ContactFragment_data_update");
                    getActivity().sendBroadcast(intentNotify);
                    resortLeaderList();
                }
            } else if (action.equals("com_lorsato_activity_FriendRequestActivity_add_success")
                    || action.equals("com_lorsato_fragment_ContactFragment_remark_update")
                    || action.equals("com_lorsato_activity_FriendRequestActivity_add_request_accept")) {
                resortLeaderList();
            } else if (action.equals("com_lorsato_fragment_ContactLeaderFragment_getleaders_data") || action.equals("com_lorsato_account_db_update")) {
                resortLeaderList();
            } else if (action.equals("contact_refresh_member_info")) {
                long accountId = intent.getLongExtra("account_id", 0);
                int handType = intent.getIntExtra("TYPE_OF_CONTACT_VIEW", 0);
                // Types 2 and 6 update the list through ContactService, type 10 removes the
                // account from the adapter, and any other type is ignored.
                if (handType == 2 ||
                        handType == 6) {
                    ContactService.updateAdapterSessionData(0, accountId, handType, leaderAdapter, contactsLeadersData, 0);
                    // Re-sorting after the in-place update keeps the order that
                    // getPositionForSection and the side bar depend on.
                    Collections.sort(contactsLeadersData, new PinyinComparator());
                    if (leaderAdapter != null) {
                        leaderAdapter.notifyDataSetChanged();
                    }
                } else if (handType == 10) {
                    if (leaderAdapter != null) {
                        leaderAdapter.removeAccountFromSessionData(accountId);
                    }
                }
            } else if (action.equals("com_lorsato_activity_contact_action_change_account_id")) {
                //需要刷新适配器中数据并且刷新
                long oldAccountID = intent
                        .getLongExtra("old_account_id", 0);
                long newAccountID = intent
                        .getLongExtra("new_account_id", 0);
                int handleType = intent.getIntExtra("type_handle", 0);
                // Passes the fixed type 7 together with the sender's handle type; unlike the
                // member-info branch, this one does not re-sort here.
                ContactService.updateAdapterSessionData(newAccountID, oldAccountID, 7, leaderAdapter, contactsLeadersData, handleType);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentview = inflater.inflate(R.layout.contact_friend_and_leader_fragment, container, false);
        // The receiver is registered before any view exists, but every branch that touches
        // leaderAdapter either checks it for null or hands it to ContactService.
        registerBoradcastReceiver();
        initView(contentview);
        // Must follow initView, because the header is added to sortListView, and must precede
        // setListener, which uses toSearch assigned here.
        addHeaderView(inflater);
        // The load is asynchronous, so the adapter is set later, after the header has already been
        // added.
        resortLeaderList();
        setListener();
        return contentview;
    }

    /**
     * @param contentview
     * @desc 初始队列视图
     */
    private void initView(View contentview) {
        sortListView = (ListView) contentview.findViewById(R.id.contact_name_lv);
        dialogShow = (TextView) contentview.findViewById(R.id.dialog_tv);
        sliderBar = (SideBar) contentview.findViewById(R.id.sidrbar_az);
        // The side bar shows the touched letter in this overlay text view.
        sliderBar.setTextView(dialogShow);
    }

    private void addHeaderView(LayoutInflater _inflater) {
        // Inflating against sortListView without attaching gives the header list layout params,
        // which the height change below reads.
        View headerView = _inflater.inflate(R.layout.contact_friend_my_chat_group, sortListView, false);
        myChatGroupLayout = (LinearLayout) headerView.findViewById(R.id.ll_contacts_my_chat_groups);
        friendRequestLayout = (LinearLayout) headerView.findViewById(R.id.ll_contacts_request);
        mPhoneContact = (LinearLayout) headerView.findViewById(R.id.ll_phone_contacts);
        TextView searchHintText = (TextView) headerView.findViewById(R.id.tv_search_hint);
        searchHintText.setText(getString(R.string.contact_local_search_hint));
        // All three entry rows are hidden, so the header holds only the search row.
        myChatGroupLayout.setVisibility(View.GONE);
        friendRequestLayout.setVisibility(View.GONE);
        mPhoneContact.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = headerView
                .getLayoutParams();
        // Header height is fixed at 55 dp converted to pixels by Common.dip2px; the multiplier of
        // one leaves it unchanged.
        layoutParams.height = (Common.dip2px(getActivity(), 55) * 1);
        headerView.setLayoutParams(layoutParams);
        sortListView.addHeaderView(headerView);
        toSearch = (RelativeLayout) headerView.findViewById(R.id.search_member_rl_search);
    }

    /**
     * @desc 设置监听器
     */
    private void setListener() {
        // 右侧字母View
        sliderBar.setOnTouchingLetterChangedListener(this);
        // 搜索按钮
        toSearch.setOnClickListener(this);

    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Before the first non-empty load there is no adapter, so touches are ignored.
        if (leaderAdapter != null && leaderAdapter.getCount() > 0) {
            // 该字母首次出现的位置
            int position = leaderAdapter.getPositionForSection(s.charAt(0));
            // A result of -1 means no entry for that letter, and the scroll position is kept.
            if (position != -1) {
                sortListView.setSelection(position);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_member_rl_search:
                // 跳转到搜索界面
                Intent intent = new Intent(getActivity(),
                        ContactLocalSearchActivity.class);
                // The tag lets the search screen tell this leader list apart from other callers.
                intent.putExtra("contacts_search_tag", "contacts_search_leaders_tag");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            default:
                break;
        }
    }

    /**
     * @desc 排序Leaders队列
     */
    private void resortLeaderList() {

        // Each call starts a new task; if reloads overlap, the message handled last decides what
        // is shown.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<AccountModel> listLeader = AccountDao.queryAccountByRelationType(ContactsGlobal.CONTACT_TYPE_LEADER);
                // Mutual follows are appended to the leader results and sorted as one list, so
                // both groups mix under the same letters.
                listLeader.addAll(AccountDao.queryAccountByRelationType(ContactsGlobal.CONTACT_TYPE_FOLLOW_EACH));
                // An empty result skips sorting but is still posted, so initNewData can empty the
                // view.
                if (listLeader.size() > 0) {
                    Collections.sort(listLeader, new PinyinComparator());
                }
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = listLeader;
                // The result goes through mHandler rather than onPostExecute, which is left empty.
                mHandler.sendMessage(msg);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

            }
        }.execute();
    }

    private void initNewData(List<AccountModel> _listLeaders) {
        // Clearing first matters in the empty case, because the existing adapter still holds this
        // list, so notifying it shows an empty list.
        contactsLeadersData.clear();
        if (_listLeaders != null && _listLeaders.size() > 0) {
            // A non-empty result replaces the reference and builds a new adapter in mode 2 instead
            // of notifying the old one.
            contactsLeadersData = _listLeaders;
            leaderAdapter = new ContactsAdapter(getActivity(),
                    contactsLeadersData, 2);
            sortListView.setAdapter(leaderAdapter);
        } else {
            if (leaderAdapter != null) {
                leaderAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        // These nine actions match the branches in onReceive; an action added there must also be
        // added here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com_lorsato_fragment_ContactLeaderFragment_getleaders_data");
        intentFilter.addAction("com_lorsato_fragment_ContactFragment_remark_update");
        intentFilter.addAction("com_lorsato_activity_FriendRequestActivity_add_success");
        intentFilter.addAction("com_lorsato_activity_FriendRequestActivity_add_request_accept");
        intentFilter.addAction("com_lorsato_activity_ContactLeaderFragment_delete_leader");
        intentFilter.addAction("com_lorsato_fragment_ContactFriendFragment_request_update");
        intentFilter.addAction("com_lorsato_activity_contact_action_change_account_id");
        intentFilter.addAction("com_lorsato_account_db_update");
        intentFilter.addAction("contact_refresh_member_info");
        // From API 33 the receiver is marked not exported; older versions instead require senders
        // to hold the app's permission string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mBroadcastReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
