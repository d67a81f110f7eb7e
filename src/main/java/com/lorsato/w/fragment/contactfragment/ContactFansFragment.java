/*
 * Shows the user's fans in a pull-to-refresh list whose pages arrive asynchronously.
 * pullDown2Refresh and pullUp2LoadMore each ask the client-to-server controller for ten accounts,
 * and the reply comes back as a broadcast that the receiver handles. The isPullUp2LoadMore flag is
 * set by whichever request was issued last, and it decides whether a reply replaces fansDataStore
 * through loadData2View or is appended through handleLoadMore. The same receiver also reacts to
 * contact changes broadcast elsewhere by removing or updating single accounts in the adapter. The
 * receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.lorsato.w.fragment.contactfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.contacts.ContactsFansOrSearchAdapter;
import com.lorsato.w.base.BaseFragment;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.services.ContactService;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.List;

public class ContactFansFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView fansPullToRefreshListView;
    /**
     * True while the latest request is a load-more. The getfans_data branch reads it to choose
     * between append and replace, so each reply is handled according to the request issued most
     * recently.
     */
    private boolean isPullUp2LoadMore = false;
    private ContactsFansOrSearchAdapter fansAdapter;
    /**
     * Offset used for refreshes. Nothing in this class changes it, so each refresh asks for the
     * first page.
     */
    private int startIndex = 0;
    /**
     * Starts as an empty list rather than null, so the size checks and the duplicate scan work
     * before the first reply. Each refresh reply replaces it wholesale.
     */
    private List<AccountModel> fansDataStore = new ArrayList<>(0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentview = inflater.inflate(R.layout.contact_fans_fragment, container, false);
        fansPullToRefreshListView = (PullToRefreshListView) contentview.findViewById(R.id.fans_listView);
        // Shows the last refresh time stored under the same preferences key that the refresh
        // branch of the receiver writes.
        fansPullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(getActivity(), "update_time_contact_fans"));
        fansPullToRefreshListView.setOnRefreshListener(this);

        // The receiver is registered before the first request goes out, so the reply broadcast has
        // a listener.
        addReceiver();
        pullDown2Refresh();

        return contentview;
    }

    /**
     * Creates the adapter on the first call; later calls hand the existing adapter the whole new
     * list. Both paths end by stopping the refresh indicator.
     */
    public void loadData2View() {
        if (fansAdapter == null) {
            fansAdapter = new ContactsFansOrSearchAdapter(getActivity(), fansDataStore, 3);
            fansPullToRefreshListView.setAdapter(fansAdapter);
        } else {
            fansAdapter.updateAllData(fansDataStore);
        }

        fansPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without a connection the gesture is ended at once and a toast is shown, so the list
        // never waits for a reply that was never requested.
        if (DeviceUtil.isNetConnected(getActivity())) {
            pullDown2Refresh();

        } else {
            refreshView.onRefreshComplete();
            Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (DeviceUtil.isNetConnected(getActivity())) {
            pullUp2LoadMore();
        } else {
            refreshView.onRefreshComplete();
            Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Requests ten accounts from startIndex, which is currently 0. The reply arrives as a
     * getfans_data broadcast.
     */
    private void pullDown2Refresh() {
        isPullUp2LoadMore = false;
        LorsatoApp.getInstance(getActivity()).getRoot().getC2SCtrl()
                .getFansContacts(startIndex, 10);
    }

    private void pullUp2LoadMore() {
        isPullUp2LoadMore = true;
        // Uses the number of loaded fans as the next offset: with 20 loaded, it asks for ten
        // accounts starting at 20. With nothing loaded it falls back to a full refresh, which also
        // clears the load-more flag.
        if (!Validator.isEmpty(fansDataStore)) {
            LorsatoApp.getInstance(getActivity()).getRoot().getC2SCtrl()
                    .getFansContacts(fansDataStore.size(), 10);
        } else {
            pullDown2Refresh();
        }
    }

    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_lorsato_fragment_ContactFansFragment_getfans_data");
        filter.addAction("com_lorsato_fragment_ContactFragment_remark_update");// 更新备注
        filter.addAction("com_lorsato_activity_FriendRequestActivity_add_success");// 添加好友
        filter.addAction("com_lorsato_activity_FriendRequestActivity_add_request_accept");// 接受好友请求
        filter.addAction("com_lorsato_fragment_ContactFriendFragment_request_update");// 我的好友和我的粉丝界面，也需要更新好友请求
        filter.addAction("com_lorsato_activity_ContactFansFragment_delete_fans");
        filter.addAction("com_lorsato_activity_contact_action_change_account_id");
        filter.addAction("com_lorsato_account_db_update");
        filter.addAction("contact_refresh_member_info");
        filter.addAction("com_lorsato_fragment_ContactFriendFragment_COUNT_request");// 更新好友请求数量
        // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED. Earlier releases
        // instead require senders to hold the permission named in CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each removal branch drops the account from the adapter only when the id is zero or
            // more; -1 is the default when the extra is absent.
            if (action.equals("com_lorsato_activity_ContactFansFragment_delete_fans")) {
                long delAccountId = intent.getLongExtra("account_id", -1);
                if (delAccountId > -1) {
                    if (fansAdapter != null) {
                        fansAdapter.removeAccountFromSessionData(delAccountId);
                    }

                    // After a fan is deleted, this broadcasts the contact data_update action, on
                    // which ContactFriendFragment re-queries and re-sorts its friend list.
                    Intent intentNotify = new Intent("com_lorsato_fragment_ContactFragment_data_update");
                    getActivity().sendBroadcast(intentNotify);
                }
            } else if (action.equals("com_lorsato_account_db_update")) {
                long delAccountId = intent.getLongExtra("account_id", -1);
                if (delAccountId > -1) {
                    if (fansAdapter != null) {
                        fansAdapter.removeAccountFromSessionData(delAccountId);
                    }
                }
            } else if (action.equals("com_lorsato_activity_FriendRequestActivity_add_success")) {
                long acceptAccountId = intent.getLongExtra("add_id", -1);
                if (acceptAccountId > -1) {
                    if (fansAdapter != null) {
                        fansAdapter.removeAccountFromSessionData(acceptAccountId);
                    }
                }
            } else if (action.equals("com_lorsato_fragment_ContactFragment_remark_update")) {
                long targetAccountId = intent.getLongExtra("account_id", -1);
                String accountRemark = intent.getStringExtra("contact_remark_str");
                if (fansAdapter != null) {
                    fansAdapter.refreshAccountRemarkInfo(targetAccountId, accountRemark);
                }
            } else if (action.equals("com_lorsato_activity_FriendRequestActivity_add_request_accept")) {
                long targetAccountId = intent.getLongExtra("accept_id", -1);
                if (targetAccountId > -1) {
                    if (fansAdapter != null) {
                        fansAdapter.removeAccountFromSessionData(targetAccountId);
                    }
                }
            } else if (action.equals("com_lorsato_fragment_ContactFansFragment_getfans_data")) {
                @SuppressWarnings("unchecked")
                ArrayList<AccountModel> fansModels = (ArrayList<AccountModel>) intent
                        .getSerializableExtra("get_fans");

                // Load-more replies go to handleLoadMore. Any other reply is treated as a refresh:
                // the refresh time is saved and shown, and the list replaces fansDataStore.
                if (isPullUp2LoadMore) {
                    handleLoadMore(fansModels);
                } else {
                    SharedPreferencesUtil.writeValueByKey(getActivity(), "update_time_contact_fans", DateFormatUtil.getRefreshTime(getActivity()));
                    fansPullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(getActivity()));
                    fansDataStore = fansModels;
                    loadData2View();
                }
            } else if (action.equals("contact_refresh_member_info")) {
                long targetAccountId = intent.getLongExtra("account_id", 0);
                int viewType = intent.getIntExtra("TYPE_OF_CONTACT_VIEW", 0);
                // The view-type value selects the handling. 3 passes the account, this adapter and
                // this list to ContactService.updateAdapterSessionData. 10 removes the account
                // from the adapter and redraws. Other values are ignored.
                if (viewType == 3) {
                    ContactService.updateAdapterSessionData(0, targetAccountId, 3, fansAdapter, fansDataStore, 0);
                } else if (viewType == 10 && fansAdapter != null) {
                    fansAdapter.removeAccountFromSessionData(targetAccountId);
                    fansAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("com_lorsato_activity_contact_action_change_account_id")) {
                long oldAccountId = intent.getLongExtra("old_account_id", 0);
                long newAccountId = intent.getLongExtra("new_account_id", 0);
                int handleType = intent.getIntExtra("type_handle", 0);
                // Passes both ids, the constant 7 and the handling type to
                // ContactService.updateAdapterSessionData together with this fragment's adapter
                // and list.
                ContactService.updateAdapterSessionData(newAccountId, oldAccountId, 7, fansAdapter, fansDataStore, handleType);
            } else if (action.equals("com_lorsato_fragment_ContactFriendFragment_COUNT_request")) {
                // 粉丝数据为空或不足10条时，继续加载粉丝数据
                if (Validator.isEmpty(fansDataStore) || fansDataStore.size() < 10) {
                    // When at least one fan is loaded, the next page starts at the current count.
                    // When none are loaded, pullUp2LoadMore turns this into a refresh from offset
                    // 0.
                    pullUp2LoadMore();
                }
            }

            // Runs after every action, including registered actions with no branch such as
            // request_update, so any pull gesture in progress is always ended.
            fansPullToRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Appends only accounts whose ids are not already loaded: with ids 1 and 2 loaded and a page
     * of 2 and 3, only 3 is appended. If either the page or the loaded list is empty, the footer
     * shows the no-more-data label instead. When no adapter exists yet, the page becomes the
     * adapter's data directly.
     */
    protected void handleLoadMore(ArrayList<AccountModel> _fansModels) {
        if (fansAdapter != null) {
            ArrayList<AccountModel> fansStoreAccountModels = new ArrayList<AccountModel>(0);
            if (!Validator.isEmpty(_fansModels) && !Validator.isEmpty(fansDataStore)) {
                for (AccountModel fansModel : _fansModels) {
                    if (!isExistInLoadedData(fansModel.getAccountId())) {
                        fansStoreAccountModels.add(fansModel);
                    }
                }
                fansAdapter.appendData(fansStoreAccountModels);
            } else {
                fansPullToRefreshListView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
            }
        } else {
            fansAdapter = new ContactsFansOrSearchAdapter(getActivity(), _fansModels, 1);
            fansPullToRefreshListView.setAdapter(fansAdapter);
        }
        fansPullToRefreshListView.onRefreshComplete();
    }

    /**
     * Linear scan of fansDataStore by account id that stops at the first match. Its cost grows
     * with the number of loaded fans for each account in the page.
     */
    private boolean isExistInLoadedData(long _accountId) {
        boolean isExistInLoadedData = false;
        for (AccountModel fansModel : fansDataStore) {
            if (fansModel.getAccountId() == _accountId) {
                isExistInLoadedData = true;
                break;
            }
        }

        return isExistInLoadedData;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in addReceiver; both calls go through the host activity.
        getActivity().unregisterReceiver(receiver);
    }
}
