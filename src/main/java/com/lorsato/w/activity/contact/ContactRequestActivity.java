/*
 * Shows the friend requests this user has received, loaded from FriendRequestDao into a list
 * backed by FriendRequestAdapter, and lets the user accept, reject or block one request through
 * the IHandleFriendRequest callback, or accept all listed requests at once after a confirm dialog.
 * Requests go to the server through the C2S controller, and results come back as broadcasts
 * handled by one receiver that is registered in onCreate and unregistered in onDestroy. Most of
 * those broadcasts remove the affected row from the adapter, then notifyRequestdataUpdate tells
 * the contacts fragment and reloads from the database only while isNeedReLoadData is still true.
 * The fields acceptAccountId, acceptedName and isAcceptAllFriendRequest record which single
 * request or which batch is pending, so that the receiver can match replies to it.
 */
package com.lorsato.w.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.interfaces.IHandleFriendRequest;
import com.lorsato.w.adapter.contacts.FriendRequestAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.FriendRequestDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.pdu.IPDUStatusHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收的好友请求界面
 */
public class ContactRequestActivity extends BaseActivity implements View.OnClickListener, IHandleFriendRequest {
    /**
     * 好友请求界面
     */
    private ListView friendRequestListView;

    /**
     * 批量同意好友
     */
    private Button friendRequestAcceptAll;

    /**
     * 好友请求界面-返回按钮
     */
    private ImageView friendRequestBack;

    /**
     * 请求列表的适配器
     */
    private FriendRequestAdapter friendRequestAdapter;

    /**
     * 批量同意好友请求的账号集合
     */
    private List<AccountModel> requestAccountDataStore = new ArrayList<AccountModel>(0);

    /**
     * 好友请求的账号集合
     */
    private List<AccountModel> friendRequestDataStore = new ArrayList<AccountModel>(0);

    /**
     * 是否加载数据
     */
    private boolean isNeedReLoadData = true;

    /**
     * 是否批量同意好友
     */
    private boolean isAcceptAllFriendRequest = false;

    /**
     * 当前处理的好友请求账号Id
     */
    private long acceptAccountId;

    /**
     * Name passed with the last single handle call; the "deleted by the other side" dialog shows
     * it when not in batch mode.
     */
    private String acceptedName;

    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private ProgressSpinnerDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener and loadData2View, because both of them use the
        // views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_request_view);

        initView();
        setListener();
        loadData2View();
        // The receiver is registered after the first load, so broadcasts only ever change a list
        // that already has an adapter.
        addReceiver();
    }

    @Override
    protected void initView() {
        friendRequestListView = (ListView) findViewById(R.id.requestcontact_list);
        friendRequestBack = (ImageView) findViewById(R.id.requestcontact_back);
        friendRequestAcceptAll = (Button) findViewById(R.id.requestcontact_accept);
    }

    @Override
    protected void setListener() {
        friendRequestAcceptAll.setOnClickListener(this);
        friendRequestBack.setOnClickListener(this);
    }

    /**
     * Clears and refills the same list object that setRequestAdapter hands to the adapter, then
     * either creates the adapter or notifies it of the change.
     */
    private void loadData2View() {
        if (friendRequestDataStore != null && friendRequestDataStore.size() > 0) {
            friendRequestDataStore.clear();
        }
        // A null result leaves the list empty, and the adapter then shows no rows.
        List<AccountModel> loadedRequests = FriendRequestDao.queryAllAccountOfRequestAddFriend();
        if (friendRequestDataStore == null) {
            friendRequestDataStore = new ArrayList<AccountModel>(0);
        }
        if (loadedRequests != null) {
            friendRequestDataStore.addAll(loadedRequests);
        }
        setRequestAdapter();
    }

    /**
     * Every handle type shows the spinner and records the account id and name. The matching result
     * broadcast dismisses the spinner, and for accept a send failure dismisses it too. Only accept
     * resets isAcceptAllFriendRequest to false, while reject and block leave it as it was. A type
     * that matches none of the three constants sends nothing.
     */
    @Override
    public void onHandleFriendRequest(int _typeHandle, long _accountId, String _msg, String _name) {
        showProgressDialog();
        acceptAccountId = _accountId;
        acceptedName = _name;
        // 1: 同意, 2: 拒绝, 3: 阻止
        if (_typeHandle == ContactsGlobal.TYPE_HANDLE_ACCEPT) {
            // 不是批量同意住好友
            isAcceptAllFriendRequest = false;
            // Success is not handled here; the outcome arrives later as the add_success or
            // accepter_blocked broadcast.
            IPDUStatusHandler pduStatusHandler = new IPDUStatusHandler() {
                @Override
                public void onDidSendSuccess() {
                }

                @Override
                public void onDidSendFailed() {
                    stopProgressDialog();
                    Toast.makeText(ContactRequestActivity.this,
                            getString(R.string.action_was_failed), Toast.LENGTH_SHORT).show();
                }
            };
            // Wraps the single id and message in one-element arrays so that the batch accept call
            // also serves a single request.
            LorsatoApp.getInstance().getRoot().getC2SCtrl().acceptAddContacts(pduStatusHandler, new long[] {_accountId}, new String[] {_msg});
        }
        else if (_typeHandle == ContactsGlobal.TYPE_HANDLE_REJECT) {
            LorsatoApp.getInstance().getRoot().getC2SCtrl().onRejectFriend(_accountId);
        }
        else if (_typeHandle == ContactsGlobal.TYPE_HANDLE_BLOCK) {
            LorsatoApp.getInstance().getRoot().getC2SCtrl().onAddBlock(new long[] {_accountId});
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view id fall through and do nothing.
        switch (view.getId()) {
            case R.id.requestcontact_back: {
                onBackPressed();
                break;
            }
            case R.id.requestcontact_accept: {
                acceptAllShowConfirmDialog();
                break;
            }
        }
    }

    /**
     * 批量同意好友弹出框
     */
    private void acceptAllShowConfirmDialog() {
        // Builds requestAccountDataStore from the current requests, walking from last to first and
        // skipping ids it already holds. For example, [A1, B2, A1'] adds A1' first, then B2, and
        // skips A1, giving [A1', B2]. The id and message arrays are then filled in parallel, so
        // index i of both refers to the same account. They are built before the dialog opens, so
        // they reflect the list as it was when the button was clicked. An empty list still shows
        // the dialog and would send empty arrays.
        int i;
        if (friendRequestDataStore != null) {
            requestAccountDataStore.clear();
            for (i = friendRequestDataStore.size(); i > 0; i--) {
                if (!isExistedRequestAccount(friendRequestDataStore.get(i - 1).getAccountId())) {
                    requestAccountDataStore.add(friendRequestDataStore.get(i - 1));
                }
            }

            final long[] ids = new long[requestAccountDataStore.size()];
            final String[] requestMsg = new String[requestAccountDataStore.size()];

            for (i = 0; i < requestAccountDataStore.size(); i++) {
                ids[i] = requestAccountDataStore.get(i).getAccountId();
                requestMsg[i] = requestAccountDataStore.get(i).getRequestAddFriendMsg();
            }

            CommonDialog customDialog = new CommonDialog(this);
            customDialog.setMessage(getString(R.string.contact_confirm_add_all))
                    .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                        @Override
                        public void onClick() {
                            // 是不是批量同意好友的标志
                            isAcceptAllFriendRequest = true;
                            // 向服务器发送批量同意好友消息
                            IPDUStatusHandler pduStatusHandlers = new IPDUStatusHandler() {
                                @Override
                                public void onDidSendSuccess() {
                                }

                                @Override
                                public void onDidSendFailed() {
                                    Toast.makeText(ContactRequestActivity.this,
                                            getString(R.string.action_was_failed), Toast.LENGTH_SHORT).show();
                                }
                            };
                            // The batch path does not show the spinner, so the failure callback
                            // only shows a toast.
                            LorsatoApp.getInstance(ContactRequestActivity.this).getRoot().getC2SCtrl().acceptAddContacts(pduStatusHandlers, ids, requestMsg);
                        }
                    }).setNegativeButton(getString(R.string.cancel), null).show();
        }
    }

    // 判断该账号是否已在批量同意的列表中
    public boolean isExistedRequestAccount(long _targetAccountId) {
        // Linear scan, so the de-duplication loop above costs time quadratic in the number of
        // requests.
        for (AccountModel accountModel : requestAccountDataStore) {
            if (accountModel.getAccountId() == _targetAccountId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The actions are matched by the receiver's switch on their exact strings, so the two lists
     * must stay in step.
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_lorsato_activity_FriendRequestActivity_add_success");// 添加好友成功
        filter.addAction("com_lorsato_activity_FriendRequestActivity_accepter_blocked");//已经被对方阻止掉
        filter.addAction("com_lorsato_activity_FriendRequestActivity_block_add_success");// 添加阻止成功
        filter.addAction("com_lorsato_activity_FriendRequestActivity_reject_friend");//拒绝添加好友
        filter.addAction("contact_notify_target_account_null");//对方已经将你删除
        filter.addAction("com_lorsato_fragment_ContactFriendFragment_request");
        filter.addAction("contact_refresh_member_info");
        filter.addAction("com_lorsato_activity_FriendRequestActivity_add_request_accept");//对方同意好友，更新session和接口
        // From Android 13 the receiver can be marked not exported directly; older versions instead
        // limit senders to holders of the permission named in CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * After the switch, every action reaches notifyRequestdataUpdate, except an incoming-request
     * broadcast that has no account, which returns early.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com_lorsato_activity_FriendRequestActivity_add_success": {
                    stopProgressDialog();
                    // -1 is returned when the extra is missing.
                    long targetAccountId = intent.getLongExtra("add_id", -1);
                    // 批量通过，修改需要更新的列表
                    if (isAcceptAllFriendRequest) {
                        // In batch mode the stored request message is cleared only when the
                        // accepted id belongs to the batch; in single mode only when it equals the
                        // pending acceptAccountId.
                        for (AccountModel accountModel : requestAccountDataStore) {
                            if (accountModel.getAccountId() == targetAccountId) {
                                AccountDao.updateRequestAddFriendMsg(targetAccountId, "");
                            }
                        }
                    }
                    else {
                        if (acceptAccountId == targetAccountId) {
                            AccountDao.updateRequestAddFriendMsg(acceptAccountId, "");
                        }
                    }
                    // The row is removed even when the id matched neither the batch nor the
                    // pending request.
                    if (friendRequestAdapter != null) {
                        friendRequestAdapter.removeAccountFromSession(targetAccountId);
                        isNeedReLoadData = false;
                    }
                    break;
                }

                // The other side has blocked this user, so accepting failed and a dialog with that
                // account's name tells the user so.
                case "com_lorsato_activity_FriendRequestActivity_accepter_blocked": {
                    stopProgressDialog();
                    long requestAccountId = intent.getLongExtra("add_id", -1);
                    if (isAcceptAllFriendRequest) {
                        for (AccountModel accountModel : requestAccountDataStore) {
                            if (accountModel.getAccountId() == requestAccountId) {
                                // 对方已经阻止
                                CommonDialog customDialog = new CommonDialog(ContactRequestActivity.this);

                                String tip;
                                long idShowInDialog;
                                idShowInDialog = requestAccountId;

                                // The name shown is read from AccountDao rather than from the
                                // request model.
                                AccountModel acc = AccountDao.queryAccountById(idShowInDialog);
                                tip = String.format(getString(R.string.contact_tip), acc.getName());


                                customDialog.setMessage(tip)
                                        .setPositiveButton(getString(R.string.ok),
                                                null)
                                        .show();
                            }
                        }
                    }
                    else {
                        if (acceptAccountId == requestAccountId) {
                            // 对方已经阻止
                            CommonDialog customDialog = new CommonDialog(ContactRequestActivity.this);
                            String tip;
                            long idShowInDialog;
                            idShowInDialog = requestAccountId;
                            AccountModel acc = AccountDao.queryAccountById(idShowInDialog);
                            tip = String.format(getString(R.string.contact_tip), acc.getName());
                            customDialog.setMessage(tip)
                                    .setPositiveButton(getString(R.string.ok), null).show();
                        }
                    }
                    // As with success, the request row is dropped from the list.
                    if (friendRequestAdapter != null) {
                        friendRequestAdapter.removeAccountFromSession(requestAccountId);
                        isNeedReLoadData = false;
                    }
                    break;
                }

                // Block succeeded; the row is removed and a toast names the blocked account,
                // looked up from AccountDao.
                case "com_lorsato_activity_FriendRequestActivity_block_add_success": {
                    stopProgressDialog();
                    long blockAccountId = intent.getLongExtra("block_id", -1);
                    if (friendRequestAdapter != null) {
                        friendRequestAdapter.removeAccountFromSession(blockAccountId);
                        isNeedReLoadData = false;
                    }
                    AccountModel accountModel = AccountDao.queryAccountById(blockAccountId);
                    assert accountModel != null;
                    Toast.makeText(context,
                            String.format(getString(R.string.contact_add_block), accountModel.getName()), Toast.LENGTH_SHORT).show();
                    break;
                }

                // Reject only removes the row; no message is shown.
                case "com_lorsato_activity_FriendRequestActivity_reject_friend": {
                    stopProgressDialog();
                    long rejectAccountId = intent.getLongExtra("reject_id", -1);
                    if (friendRequestAdapter != null) {
                        friendRequestAdapter.removeAccountFromSession(rejectAccountId);
                        isNeedReLoadData = false;
                    }
                    break;
                }

                case "contact_notify_target_account_null": {
                    handleRemoveAccountFromSession(intent);
                    break;
                }
                // A newly arrived request is appended to the in-memory list and shown at once,
                // without a database reload.
                case "com_lorsato_fragment_ContactFriendFragment_request":{
                	stopProgressDialog();
                    AccountModel accountModel = (AccountModel)intent.getSerializableExtra("request_contact");
                    if (accountModel != null) {
                        if (friendRequestDataStore == null) {
                            friendRequestDataStore = new ArrayList<AccountModel>(0);
                        }
                        friendRequestDataStore.add(accountModel);
                        // 更新请求的适配器
                        setRequestAdapter();
                        // 不需要重新加载数据库
                        isNeedReLoadData = false;
                    }
                    else {
                        // Returning here skips notifyRequestdataUpdate, because the list did not
                        // change.
                        return;
                    }
                	break;
                }
                // The other side accepted a request this user sent; only ids above -1 remove a
                // row.
                case "com_lorsato_activity_FriendRequestActivity_add_request_accept":{
                    long acceptAccountId = intent.getLongExtra("accept_id", -1);
                    if (acceptAccountId > -1 && friendRequestAdapter != null) {
                        friendRequestAdapter.removeAccountFromSession(acceptAccountId);
                        isNeedReLoadData = false;
                    }
                	break;
                }
                // This activity sends this action itself from the OK button in
                // handleRemoveAccountFromSession. With type 10 it deletes the request from
                // FriendRequestDao as well as from the adapter; other types are ignored here.
                case "contact_refresh_member_info":
                    long requestAccountId = intent.getLongExtra("account_id", -1);
                    int viewTypeContact = intent.getIntExtra("TYPE_OF_CONTACT_VIEW", 0);

                    if (viewTypeContact == 10) {
                        FriendRequestDao.deleteAccountByAccountId(requestAccountId);

                        if (friendRequestAdapter != null) {
                            friendRequestAdapter.removeAccountFromSession(requestAccountId);
                            isNeedReLoadData = false;
                        }
                    }
                    break;
            }
            notifyRequestdataUpdate();
        }
    };

    /**
     * Handles the case where the other side has deleted this user. The row is always removed from
     * the adapter at once, but the dialog appears only when the id belongs to the pending batch or
     * matches the pending single request. Pressing OK broadcasts contact_refresh_member_info with
     * type 10, which the receiver above handles by deleting the stored request.
     */
    private void handleRemoveAccountFromSession(Intent intent) {
        stopProgressDialog();
        // Declared final because the dialog callbacks below capture it.
        final long requestAccountId = intent.getLongExtra("target_account_id", -1);

        if (isAcceptAllFriendRequest) {
            for (AccountModel accountModel : requestAccountDataStore) {
                if (accountModel.getAccountId() == requestAccountId) {
                    // 被对方删除成功
                    CommonDialog customDialog = new CommonDialog(this);

                    // In batch mode the name comes from the batch model; in single mode
                    // acceptedName is used.
                    String tip = String.format(getString(R.string.contact_tip), accountModel.getName());
                    customDialog.setMessage(tip)
                            .setPositiveButton(getString(R.string.ok),
                                    new CommonDialog.OnClickCallback() {
                                        @Override
                                        public void onClick() {
                                            Intent intent = new Intent("contact_refresh_member_info");
                                            intent.putExtra("account_id", requestAccountId);
                                            intent.putExtra("TYPE_OF_CONTACT_VIEW", 10);

                                            sendBroadcast(intent);
                                        }
                                    }).show();
                }
            }
        }
        else {
            if (acceptAccountId == requestAccountId) {
                // 被对方删除成功
                CommonDialog customDialog = new CommonDialog(this);
                String tip = String.format(getString(R.string.contact_tip), acceptedName);
                customDialog.setMessage(tip)
                        .setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
                            @Override
                            public void onClick() {
                                Intent intent = new Intent("contact_refresh_member_info");
                                intent.putExtra("account_id", requestAccountId);
                                intent.putExtra("TYPE_OF_CONTACT_VIEW", 10);

                                sendBroadcast(intent);
                            }
                        }).show();
            }
        }

        if (friendRequestAdapter != null) {
            friendRequestAdapter.removeAccountFromSession(requestAccountId);
            isNeedReLoadData = false;
        }
    }

    /**
     * 显示好友请求列表的ListView
     */
    public void setRequestAdapter() {
        // The first call creates the adapter, with this activity as both context and request
        // handler; later calls only refresh the rows.
        if (friendRequestAdapter == null) {
            friendRequestAdapter = new FriendRequestAdapter(this, friendRequestDataStore, this);
            friendRequestListView.setAdapter(friendRequestAdapter);
        }
        else {
            friendRequestAdapter.notifyDataSetChanged();
        }
    }

    // 通知ContactFriendFragment界面更新
    protected void notifyRequestdataUpdate() {
        // This action is not in the receiver's filter, so sending it does not loop back into
        // onReceive.
        Intent intent = new Intent("com_lorsato_fragment_ContactFriendFragment_request_update");
        sendBroadcast(intent);
        // 需要时重新加载数据库
        if (isNeedReLoadData) {
            loadData2View();
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.contact_friend_handling));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the spinner before the window goes away, and unregisters so that no broadcast
        // reaches a destroyed activity.
        stopProgressDialog();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Plays the slide-out animation after finishing.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
