/*
 * Shows the user's friends as an alphabetically sorted list with a letter side bar and a header
 * holding entries for friend requests, chat groups, phone contacts and local search. Friends are
 * read from AccountDao in a background AsyncTask and sorted with PinyinComparator. The result is
 * passed back through mHandler, whose handleMessage installs it in a new adapter. The pending
 * friend-request count is read from FriendRequestDao and either shown in the header or used to
 * hide that row. A broadcast receiver, registered in onCreateView and removed in onDestroy,
 * reloads the list or the count when contacts change elsewhere.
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
import com.lorsato.w.activity.chat.ChatGroupListActivity;
import com.lorsato.w.activity.contact.ContactLocalSearchActivity;
import com.lorsato.w.activity.contact.ContactRequestActivity;
import com.lorsato.w.activity.contact.PhoneContactActivity;
import com.lorsato.w.adapter.contacts.ContactsAdapter;
import com.lorsato.w.base.BaseFragment;
import com.lorsato.w.components.view.SideBar;
import com.lorsato.w.contacts.PinyinComparator;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.FriendRequestDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.services.ContactService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的好友Fragment
 */
public class ContactFriendFragment extends BaseFragment implements View.OnClickListener, SideBar.OnTouchingLetterChangedListener {
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialogShow;
    private ContactsAdapter friendAdapter;

    private LinearLayout llFriendRequestLayout, myChatGroups, mPhoneContact;
    private RelativeLayout toSearch;// 点击输入框，跳到联系人搜索界面

    private TextView tvFriendRequestNum;// 好友请求数

    /**
     * Replaced by each list the background query delivers. The member-info branch sorts it in
     * place after handing it to ContactService.
     */
    private List<AccountModel> friendsDataStore = new ArrayList<>(0);

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message _msg) {
            super.handleMessage(_msg);

            switch (_msg.what) {
                case 1:
                    int requestAddFriendSize = _msg.arg1;
                    loadFriendRequestInfo(requestAddFriendSize);
                    break;
                case 2:
                    @SuppressWarnings("unchecked")
                    List<AccountModel> friendList = (List<AccountModel>) _msg.obj;
                    initNewData(friendList);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentview = inflater.inflate(R.layout.contact_friend_and_leader_fragment, container, false);

        registerBoradcastReceiver();

        initView(contentview);
        // The header must exist before setListener attaches listeners to its views and before
        // updateRequestData, which may hide its request row.
        addHeaderView(inflater);
        setListener();

        updateRequestData();
        // Loads the list off the calling thread. The adapter created in initView is never set on
        // the list; the one shown is built in initNewData when the data arrives.
        resortFriendList();

        return contentview;
    }

    private void initView(View contentview) {
        sortListView = (ListView) contentview.findViewById(R.id.contact_name_lv);
        dialogShow = (TextView) contentview.findViewById(R.id.dialog_tv);
        sideBar = (SideBar) contentview.findViewById(R.id.sidrbar_az);
        // Gives the side bar's null and count checks an empty adapter until initNewData replaces
        // it.
        friendAdapter = new ContactsAdapter(getActivity());
        sideBar.setTextView(dialogShow);
    }

    private void addHeaderView(LayoutInflater _inflater) {
        // Inflated with the list as parent but not attached, then added as a header, so the header
        // occupies list position 0.
        View headerView = _inflater.inflate(R.layout.contact_friend_my_chat_group, sortListView, false);
        sortListView.addHeaderView(headerView);
        myChatGroups = (LinearLayout) headerView.findViewById(R.id.ll_contacts_my_chat_groups);
        llFriendRequestLayout = (LinearLayout) headerView.findViewById(R.id.ll_contacts_request);
        mPhoneContact = (LinearLayout) headerView.findViewById(R.id.ll_phone_contacts);
        toSearch = (RelativeLayout) headerView.findViewById(R.id.search_member_rl_search);
        TextView searchHintText = (TextView) headerView.findViewById(R.id.tv_search_hint);
        searchHintText.setText(getString(R.string.contact_local_search_hint));
        tvFriendRequestNum = (TextView) headerView.findViewById(R.id.tv_friend_request_num);
    }

    private void setListener() {
        sideBar.setOnTouchingLetterChangedListener(this);
        llFriendRequestLayout.setOnClickListener(this);
        myChatGroups.setOnClickListener(this);
        mPhoneContact.setOnClickListener(this);
        toSearch.setOnClickListener(this);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Jumps the list to the position the adapter reports for the touched letter. The jump is
        // skipped when that position is -1 or when the adapter is missing or empty.
        if (friendAdapter != null && friendAdapter.getCount() > 0) {
            int position = friendAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                sortListView.setSelection(position);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Opens the local search screen with the friends search tag in the contacts_search_tag
            // extra.
            case R.id.search_member_rl_search:
                Intent intentQuickSearch = new Intent(getActivity(), ContactLocalSearchActivity.class);
                intentQuickSearch.putExtra("contacts_search_tag", "contacts_search_friends_tag");
                getActivity().startActivity(intentQuickSearch);
                break;
            case R.id.ll_contacts_request:
                intent = new Intent(getActivity(), ContactRequestActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_contacts_my_chat_groups:
                intent = new Intent(getActivity(), ChatGroupListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ll_phone_contacts:
                Intent intentPhoneContact = new Intent(getActivity(), PhoneContactActivity.class);
                getActivity().startActivity(intentPhoneContact);
                break;
            default:
                break;
        }

        // Runs after every click, including ids with no case, applying the slide-left animation.
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void resortFriendList() {
        // The query and the sort run in doInBackground. The result is posted to mHandler rather
        // than returned to onPostExecute, so initNewData runs on the handler's thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<AccountModel> listFriends = AccountDao.queryAccountByRelationType(ContactsGlobal.CONTACT_TYPE_FRIEND);
                // size() is called on the DAO result, so the result must not be null. An empty
                // list skips sorting.
                if (listFriends.size() > 0) {
                    Collections.sort(listFriends, new PinyinComparator());
                }

                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = listFriends;
                mHandler.sendMessage(msg);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }

        }.execute();
    }

    private void initNewData(List<AccountModel> _listFriends) {
        // Clears the old list before swapping in the new one. A null input keeps the now-empty
        // store and only redraws the existing adapter.
        friendsDataStore.clear();

        if (_listFriends != null && _listFriends.size() >= 0) {
            friendsDataStore = _listFriends;
            // Each reload builds a new adapter over the new list and sets it on the ListView
            // instead of updating the old adapter.
            friendAdapter = new ContactsAdapter(getActivity(), friendsDataStore, 1);
            sortListView.setAdapter(friendAdapter);
        } else {
            friendAdapter.notifyDataSetChanged();
        }
    }

    // 显示好友请求数
    // 如果没有好友请求，那么就不显示好友请求的view
    private void updateRequestData() {
        // 查询好友请求数据库，读取好友请求的条数
        int requestAddFriendNum = FriendRequestDao.queryFriendRequestNum();
        // A positive count is posted through mHandler to loadFriendRequestInfo; zero or less hides
        // the request row directly.
        if (requestAddFriendNum > 0) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = requestAddFriendNum;
            mHandler.sendMessage(msg);
        } else {
            llFriendRequestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the count in parentheses, so 3 pending requests read "(3)". A count of zero or less
     * hides the row.
     */
    public void loadFriendRequestInfo(int _requestAddFriendSize) {
        if (_requestAddFriendSize > 0) {
            llFriendRequestLayout.setVisibility(View.VISIBLE);

            tvFriendRequestNum.setText("(" + _requestAddFriendSize + ")");
        } else {
            llFriendRequestLayout.setVisibility(View.GONE);
        }
    }

    private void registerBoradcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_lorsato_fragment_ContactFriendFragment_getfriends_data");
        filter.addAction("com_lorsato_fragment_ContactFragment_data_update");
        filter.addAction("com_lorsato_fragment_ContactFriendFragment_request_update");
        filter.addAction("com_lorsato_fragment_ContactFriendFragment_request");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_add_success");
        filter.addAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");
        filter.addAction("com_lorsato_fragment_ContactFragment_remark_update");// 更新备注
        filter.addAction("com_lorsato_activity_contact_action_change_account_id");
        filter.addAction("com_lorsato_account_db_update");
        filter.addAction("contact_refresh_member_info");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_accepter_blocked"); // 通讯录屏列表接受添加请求并且拉黑名单的时候
        filter.addAction("com_lorsato_activity_FriendRequestActivity_block_add_success");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_reject_friend"); // 通讯录里面的好友拒绝添加请求
        filter.addAction("com_lorsato_activity_FriendRequestActivity_add_request_accept");// 接受好友请求
        // Same registration split as the fans list: RECEIVER_NOT_EXPORTED on Android 13 and later,
        // otherwise the permission in CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mBroadcastReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Most branches ignore the broadcast's extras and re-query and re-sort the whole
            // friend list through resortFriendList. Request-related actions only refresh the
            // pending count.
            if (action.equals("com_lorsato_fragment_ContactFragment_remark_update")) {
                // 通讯录备注变更
                resortFriendList();
            } else if (action.equals("com_lorsato_fragment_ContactFragment_data_update")) {
                // 通讯录好友数据更新
                resortFriendList();
            } else if (action.equals("com_lorsato_fragment_ContactFriendFragment_request_update")) {
                // 好友请求更新时刷新
                updateRequestData();
            } else if (action.equals("com_lorsato_fragment_ContactFriendFragment_request")) {
                // 好友请求
                updateRequestData();
            } else if (action.equals("com_lorsato_fragment_ContactFriendFragment_getfriends_data")) {
                // 获取好友列表数据
                resortFriendList();
            } else if (action.equals("com_lorsato_activity_ContactDetailInfoActivity_delete_friend")) {
                // 删除好友
                resortFriendList();
            } else if (action.equals("com_lorsato_activity_contact_action_change_account_id")) {
                // 账号ID变更

                long oldAccountId = intent.getLongExtra("old_account_id", 0);
                long newAccountId = intent.getLongExtra("new_account_id", 0);
                int handleType = intent.getIntExtra("type_handle", 0);
                // Hands both ids, the constant 7 and the handling type to
                // ContactService.updateAdapterSessionData together with this adapter and list.
                ContactService.updateAdapterSessionData(newAccountId, oldAccountId, 7, friendAdapter, friendsDataStore, handleType);
            } else if (action.equals("com_lorsato_account_db_update")) {
                resortFriendList();
            } else if (action.equals("com_lorsato_activity_FriendRequestActivity_add_success") // 通讯录界面添加好友
                    || action.equals("com_lorsato_activity_FriendRequestActivity_accepter_blocked")//通讯录列表之间接受添加好友并拉黑名单
                    || action.equals("com_lorsato_activity_FriendRequestActivity_block_add_success")//通讯录列表之间拉黑名单并添加好友
                    || action.equals("com_lorsato_activity_FriendRequestActivity_reject_friend") // 通讯录里面的好友拒绝添加请求
                    || action.equals("com_lorsato_activity_FriendRequestActivity_add_request_accept")) {
                // 更新好友请求的数量
                updateRequestData();
            }else if(action.equals("contact_refresh_member_info")){
                // 刷新成员信息
                long targetAccountId = intent.getLongExtra("account_id", 0);
                int viewType = intent.getIntExtra("TYPE_OF_CONTACT_VIEW", 0);

                // For view types 6 and 1, the account is passed to ContactService, then the list
                // is re-sorted with PinyinComparator and redrawn, so the order stays alphabetical
                // after the call. Type 10 removes the account from the adapter. Other values are
                // ignored.
                if(viewType == 6 || viewType == 1){
                    ContactService.updateAdapterSessionData(0, targetAccountId, viewType, friendAdapter, friendsDataStore, -1);
                    Collections.sort(friendsDataStore, new PinyinComparator());
                    friendAdapter.notifyDataSetChanged();
                } else if (viewType == 10 && friendAdapter != null) {
                    friendAdapter.removeAccountFromSessionData(targetAccountId);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, pairing with registerBoradcastReceiver in
        // onCreateView.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
