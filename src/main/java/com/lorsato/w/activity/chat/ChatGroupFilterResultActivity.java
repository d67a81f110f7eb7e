/*
 * Shows the chat groups that match a search passed in the launching intent, and lets the user open
 * or join them. Each page of 20 is requested through the app's C2S controller, and the results
 * come back as broadcasts rather than as return values. MyReceiver uses the isRefresh flag to
 * decide whether to replace the list or append to it, then updates the adapter and the empty-state
 * view. Joins and leaves arrive the same way and update each group's member flag. Every broadcast
 * it handles ends by closing the dialogs and stopping the pull-to-refresh indicator.
 */
package com.lorsato.w.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.chat.ChatPopularHomeAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.HomePublicGroupModel;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.c2s.C2S_ChatAction;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupFilterResultActivity extends BaseActivity implements View.OnClickListener{
    private MyReceiver mReceiver;
    private ImageView ivBack;
    private PullToRefreshListView mPrListView;
    private ChatPopularHomeAdapter mAdapter;
    /**
     * True when the latest request started at offset 0; the receiver reads it to choose between
     * replacing and appending, and to decide whether an empty page shows the "no more" toast.
     */
    private boolean isRefresh = false;
    /**
     * Backing list for the adapter; a pull-up uses its size as the next offset, and a refresh
     * swaps in a new list object.
     */
    private List<HomePublicGroupModel> popularGroupList = new ArrayList<HomePublicGroupModel>(0);
    /**
     * The group picked for joining, stored before the confirm dialog so the join-success broadcast
     * knows which group to mark and open.
     */
    private HomePublicGroupModel mGroupModel;
    private ProgressSpinnerDialog mProgressDialog;
    private LoadingCartoonDialog mCartoonDialog;
    /**
     * Both search values come from the launching intent and are passed unchanged in every page
     * request.
     */
    private byte searchType;
    private String[] searchParams;
    private TextView noSearchResultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_popular_group_filter_result_activity);
        // Falls back to type 1 when the intent carries no search type.
        searchType = getIntent().getByteExtra("chat_group_search_type",Byte.parseByte("1"));
        searchParams = getIntent().getStringArrayExtra("chat_group_complex");
        // The receiver is registered before getData sends the first request, so the result
        // broadcast has a listener.
        registReceiver();
        initView();
        setListener();
        getData();
    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate; dialogs are also closed so none outlive the
        // activity.
        unregisterReceiver(mReceiver);
        closeProgressDialog();
        super.onDestroy();
    }
    /**
     * Loads the first page behind the cartoon loading dialog, which the receiver dismisses when
     * any broadcast arrives.
     */
    private void getData() {
        if (DeviceUtil.isNetConnected(this)) {
            showProgressDialog(false);
            isRefresh = true;
            refresh(0);
        } else {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Requests up to 20 groups starting at offset; results are not returned here but arrive later
     * as the popular-group-list broadcast.
     */
    private void refresh(int offset) {
        IPDUStatusHandler handler = new IPDUStatusHandler() {

            @Override
            public void onDidSendSuccess() {

            }

            @Override
            public void onDidSendFailed() {
                // A failed send is reported through the same broadcast path, so the receiver can
                // update the header label, the empty view and the dialogs.
                sendBroadcast(new Intent("action_filter_chat_group_time_out"));
            }
        };
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().searchPopularByKeyWord(handler, searchType, offset, 20,searchParams);
    }
    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        // Pull-down reloads from offset 0; pull-up asks for the next page after the rows already
        // held, e.g. with 40 loaded it sends offset 40 for rows 40 to 59.
        mPrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (DeviceUtil.isNetConnected(ChatGroupFilterResultActivity.this)) {
                    isRefresh = true;
                    refresh(0);
                } else {
                    Toast.makeText(ChatGroupFilterResultActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    // No request is sent here, so no broadcast will arrive to end the refresh
                    // animation; it must be stopped directly.
                    refreshView.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (DeviceUtil.isNetConnected(ChatGroupFilterResultActivity.this)) {
                    isRefresh = false;
                    int offset = 0;
                    if (popularGroupList != null) {
                        offset = popularGroupList.size();
                    }
                    refresh(offset);
                } else {
                    Toast.makeText(ChatGroupFilterResultActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    // Same as pull-down: without a request the indicator has to be completed here.
                    refreshView.onRefreshComplete();
                }

            }

        });
        mPrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured as final so the join dialog's callback can use the position later.
                final int pos = position;
                // Members open the group (or its closed view), blacklisted users get a notice, and
                // other non-members are asked to confirm a join.
                if(popularGroupList.get(pos).isMember()){
                    Intent intent = new Intent();
                    if(ChatGroupDao.getChatGroupClosed(popularGroupList.get(pos).getGroupId())){
                        intent.setClass(ChatGroupFilterResultActivity.this,ChatClosedViewActivity.class);
                        intent.putExtra("group_id",popularGroupList.get(pos).getGroupId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }else{
                        // Blacklist state is looked up locally by group id and the current user's
                        // account id.
                        if(ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(popularGroupList.get(pos).getGroupId(),LorsatoApp.getInstance().getRoot().getMe().accountId)){
                            new CommonDialog(ChatGroupFilterResultActivity.this)
                                    .setMessage(getResources().getString(R.string.chat_group_u_r_on_black_list))
                                    .setPositiveButton(getResources().getString(R.string.ok), null).show();

                        }else{
                            // The same extras are built again in the receiver after a successful
                            // join; keep the two in step.
                            intent.setClass(ChatGroupFilterResultActivity.this, ChatGroupViewActivity.class);
                            Bundle data = new Bundle();
                            data.putString("name",popularGroupList.get(pos).getGroupName());
                            data.putLong("account_id",-1l);
                            data.putLong("group_id",popularGroupList.get(pos).getGroupId());
                            data.putBoolean("back_to_from_page",false);
                            intent.putExtras(data);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                    }


                }else{
                    if(ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(popularGroupList.get(pos).getGroupId(),LorsatoApp.getInstance().getRoot().getMe().accountId)){
                        new CommonDialog(ChatGroupFilterResultActivity.this)
                                .setMessage(getResources().getString(R.string.chat_group_u_r_on_black_list))
                                .setPositiveButton(getResources().getString(R.string.ok), null).show();

                    }else{
                        // Saved here because the join result broadcast carries no position and
                        // reads this field instead.
                        mGroupModel = popularGroupList.get(pos);
                        CommonDialog customDialog = new CommonDialog(ChatGroupFilterResultActivity.this);
                        customDialog.setMessage(getString(R.string.chat_is_join_popular_group)).setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {

                            @Override
                            public void onClick() {
                                joinGroup(popularGroupList.get(pos).getGroupId());
                            }
                        }).setNegativeButton(getString(R.string.cancel), null).show();
                    }

                }
            }

        });

    }
    private void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_popular_group_filter_list");
        filter.addAction("action_invite_self_join_group");
        filter.addAction("action_leaveed_group");
        // This action has no branch of its own in the receiver; it only triggers the shared dialog
        // dismissal and refresh completion at the end of onReceive.
        filter.addAction("action_search_chat_group_time_out");
        // Timeout sent by refresh() when the search request fails
        filter.addAction("action_filter_chat_group_time_out");
        mReceiver = new MyReceiver();

        // On API 33 and later the receiver is marked not exported; on older versions, broadcasts
        // are limited by the app's permission constant instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }
    @Override
    protected void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        noSearchResultTv = (TextView) findViewById(R.id.tv_noSearchResult);
        mPrListView = (PullToRefreshListView) findViewById(R.id.public_group_home_list_refresh);
        // Restores the "last updated" label from the preference key that the receiver writes after
        // each successful refresh.
        mPrListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_group_filter_result"));
    }
    @Override
    public void onBackPressed() {
        goBack();
    }
    private void goBack(){
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
    /**
     * Creates the dialogs lazily: true selects the joining spinner, false the loading cartoon.
     * Both are reused only once both exist; until then, each call builds a new dialog of the
     * requested kind. For example, getData first builds the cartoon, and a later join builds the
     * spinner.
     */
    private void showProgressDialog(boolean isJoinDialog) {
        if (mProgressDialog != null && mCartoonDialog != null) {
            if (isJoinDialog) {
                mProgressDialog.setMessage(getString(R.string.chat_is_joining_popular_group));
                mProgressDialog.show(true);
            } else {
                mCartoonDialog.setMessage(getString(R.string.product_loading));
                mCartoonDialog.show(true);
            }
        } else {
            if (!isJoinDialog) {
                mCartoonDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
                mCartoonDialog.show(true);
            } else {
                mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.chat_is_joining_popular_group));
                mProgressDialog.show(true);
            }
        }
    }
    /**
     * Sends a self-join chat action with the group id as its only string parameter; the outcome
     * arrives as the invite-self-join broadcast, which also closes the spinner.
     */
    private void joinGroup(long _groupId) {
        if (DeviceUtil.isNetConnected(this)) {
            showProgressDialog(true);
            String[] strs = {Long.toString(_groupId)};
            // join chat group operation
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_INVITE_SELF_JOIN_GROUP, strs);
        } else {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * The adapter is built once; after that the current list is handed over, since a refresh
     * replaces popularGroupList with a new object.
     */
    public void setAdapter() {
        if(mAdapter == null){
            mAdapter = new ChatPopularHomeAdapter(popularGroupList, this);
            mPrListView.setAdapter(mAdapter);
        }else{
            mAdapter.setData(popularGroupList);
        }

    }
    /**
     * Id 0 is skipped; that is the default when a leave broadcast has no id. Only the first
     * matching group is updated, and the adapter is refreshed then.
     */
    private void IsShowIsMemberTextViewByGroupId(Long groupId, boolean isShow) {
        if (groupId != 0 && popularGroupList != null && popularGroupList.size() > 0) {
            for (HomePublicGroupModel homePublicGroupModel : popularGroupList) {
                if (homePublicGroupModel.getGroupId() == groupId.longValue()) {
                    homePublicGroupModel.setMember(isShow);
                    setAdapter();
                    return;
                }

            }
        }

    }
    /**
     * Shows the list when it has rows and the no-result text when it is empty or null; the two
     * views are never visible together.
     */
    private void controlUiVisibility(){
        if(popularGroupList != null && popularGroupList.size()>0){
            if (mPrListView.getVisibility() == View.GONE) {
                mPrListView.setVisibility(View.VISIBLE);
            }
            if (noSearchResultTv.getVisibility() == View.VISIBLE) {
                noSearchResultTv.setVisibility(View.GONE);
            }
        }else{
            if (mPrListView.getVisibility() == View.VISIBLE) {
                mPrListView.setVisibility(View.GONE);
            }
            if (noSearchResultTv.getVisibility() == View.GONE) {
                noSearchResultTv.setVisibility(View.VISIBLE);
            }
        }
    }
    private void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mCartoonDialog != null) {
            mCartoonDialog.dismiss();
        }
    }
    /**
     * Handles every action registered in registReceiver on the main thread; each path falls
     * through to the shared cleanup at the end.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("action_filter_chat_group_time_out".equals(action)){
                // The header label is changed only while this activity is the current one, but the
                // empty-state view is updated either way.
                if (LorsatoApp.currentActivity == ChatGroupFilterResultActivity.this) {
                    mPrListView.getLoadingLayoutProxy(true, false).setHeaderLabel(
                            getString(R.string.time_out));
                }
                controlUiVisibility();
            }else if("action_popular_group_filter_list".equals(action)){

                @SuppressWarnings("unchecked")
                ArrayList<HomePublicGroupModel> homePublicGroupModels = (ArrayList<HomePublicGroupModel>) intent
                        .getSerializableExtra("popular_group_list");
                // An empty page leaves the list as it was; during load-more it also tells the user
                // there are no more results.
                if (homePublicGroupModels != null && homePublicGroupModels.size() > 0) {
                    if (isRefresh) {
                        // The refresh time is saved for the next launch and shown in the header at
                        // once.
                        SharedPreferencesUtil.writeValueByKey(ChatGroupFilterResultActivity.this, "update_time_group_filter_result", DateFormatUtil.getRefreshTime(ChatGroupFilterResultActivity.this));
                        mPrListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(ChatGroupFilterResultActivity.this));
                        popularGroupList = homePublicGroupModels;
                    } else {
                        popularGroupList.addAll(homePublicGroupModels);
                    }
                    setAdapter();
                } else if (!isRefresh) {
                    Toast.makeText(ChatGroupFilterResultActivity.this, getString(R.string.no_more), Toast.LENGTH_SHORT).show();
                }
                controlUiVisibility();
            }else if ("action_invite_self_join_group".equals(action)){
                if(null != mGroupModel){
                    IsShowIsMemberTextViewByGroupId(mGroupModel.getGroupId(),true);
                    // When another screen is in front, only the member flag is updated and no
                    // navigation happens.
                    if(LorsatoApp.currentActivity == ChatGroupFilterResultActivity.this){

                        // The received broadcast intent is reused as the launch intent, so its own
                        // extras go along with the bundle added here.
                        intent.setClass(ChatGroupFilterResultActivity.this, ChatGroupViewActivity.class);
                        Bundle data = new Bundle();
                        data.putString("name",mGroupModel.getGroupName());
                        data.putLong("account_id",-1l);
                        data.putLong("group_id",mGroupModel.getGroupId());
                        data.putBoolean("back_to_from_page",false);
                        intent.putExtras(data);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                }

            }else if("action_leaveed_group".equals(action)){
                // Only leaves by the current user clear the member flag; other members leaving
                // change nothing here.
                boolean self = intent.getBooleanExtra("self",false);
                if(self){
                    Long leavedGroupId = intent.getLongExtra("leavedGroupId",0l);
                    IsShowIsMemberTextViewByGroupId(leavedGroupId,false);
                }

            }
            // Reached for every handled action, so loading and joining dialogs and the pull
            // indicator always end after a response or timeout.
            closeProgressDialog();
            mPrListView.onRefreshComplete();
        }

    }

}
