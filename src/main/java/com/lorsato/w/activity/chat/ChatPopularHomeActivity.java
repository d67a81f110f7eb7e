/*
 * Shows the popular chat groups in a pull-to-refresh list, with official groups in a nested list
 * above them, and lets the user open, join or filter groups. Requests go out through the app's C2S
 * controller, and every reply arrives later as a broadcast handled by MyReceiver, which rebinds
 * the adapters and finishes the refresh. The isRefresh flag, set before each request and read when
 * its reply arrives, decides whether the reply replaces or extends popularGroupList. mGroupModel
 * records the group the user chose to join, so the join-success broadcast knows which group to
 * open. onCreate must register the receiver before the first request and create the header list
 * before listeners are set.
 */
package com.lorsato.w.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.chat.ChatPopularHomeAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.chatsearchmenu.ChatGroupCategoryMenu;
import com.lorsato.w.components.chatsearchmenu.ChatGroupCityListMenu;
import com.lorsato.w.components.chatsearchmenu.ChatGroupFilterMenu;
import com.lorsato.w.components.chatsearchmenu.ChatGroupLocationMenu;
import com.lorsato.w.components.chatsearchmenu.ChatGroupSubCategoryMenu;
import com.lorsato.w.components.view.MyNestListView;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.HomePublicGroupModel;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pdu.c2s.C2S_ChatAction;
import com.lorsato.w.pdu.c2s.C2S_ChatPopularList;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the popular and official group lists and handles every broadcast that fills or changes
 * them. The filter menu chain in initFilterPopupWindw shares one container owned by filterMenu.
 */
public class ChatPopularHomeActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView mBackView; // 返回
    private RelativeLayout mToSearch; // 去搜索
    /**
     * Main list: its first row is the header view from addHeaderView, so item positions are one
     * ahead of popularGroupList indexes.
     */
    private PullToRefreshListView mPrListView;
    private MyNestListView mHeaderListView;
    private ProgressSpinnerDialog mProgressDialog;
    private LoadingCartoonDialog mCartoonDialog;
    private MyReceiver mReceiver; // 广播接收者
    /**
     * Starts empty. A refresh reply replaces it with the received list, and a load-more reply
     * appends to it, so its size is always the offset for the next page.
     */
    private List<HomePublicGroupModel> popularGroupList = new ArrayList<HomePublicGroupModel>();
    private ChatPopularHomeAdapter mAdapter;
    private ChatPopularHomeAdapter headerAdapter;
    /**
     * Official groups shown in the header list. Stays null until the first
     * action_official_group_list broadcast, and each such broadcast overwrites it with whatever it
     * carries.
     */
    private ArrayList<HomePublicGroupModel> mHeaderGroupInfos;

    /**
     * Set when the user confirms joining a group, and read by MyReceiver when
     * action_invite_self_join_group arrives, to mark that group as joined and open it.
     */
    private HomePublicGroupModel mGroupModel; // 加入群组的Model
    /**
     * True while the pending request is a first page (offset 0), false for load-more. MyReceiver
     * reads it to choose between replacing and appending, and to decide where the no-more-data
     * label goes.
     */
    private boolean isRefresh = false;
    private TextView tvFilter; // 筛选
    private LinearLayout popularGroupLayout; // 最热父类布局
    /**
     * The four menus below are shown inside filterMenu's container, one at a time, and swap each
     * other in and out as the user drills down or goes back.
     */
    private ChatGroupFilterMenu filterMenu;
    private ChatGroupCategoryMenu categoryMenu;
    private ChatGroupSubCategoryMenu subCategroyMenu;
    private ChatGroupCityListMenu citylistMenu;
    private ChatGroupLocationMenu locationMenu;

    /**
     * The order matters: the receiver is registered before getData sends its request, so the reply
     * cannot be missed. initView runs before addHeaderView, which needs mPrListView. addHeaderView
     * runs before setListener, which sets a listener on mHeaderListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popular_group_home_activity);
        // Registered here and unregistered in onDestroy, so replies are handled only while this
        // activity exists.
        registReceiver();
        initView();
        // Creates mHeaderListView; setListener on the next line would fail on a null field if this
        // came later.
        addHeaderView();
        setListener();
        getData();
        // Runs last, but the filter button can only be tapped after onCreate returns, so
        // filterMenu is always set when filterBtnHandler runs.
        initFilterPopupWindw();
    }

    /**
     * One receiver handles list data, join results, leave events, category loading and send
     * time-outs. All these actions are dispatched by name in MyReceiver.onReceive.
     */
    private void registReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_popular_list_data");
        filter.addAction("action_invite_self_join_group");
        filter.addAction("action_official_group_list");
        filter.addAction("action_leaveed_group");
        filter.addAction("action_search_chat_group_time_out"); // 超时的消息
        filter.addAction("chat_group_category_success"); // 群组分类
        filter.addAction("chat_group_category_failed");
        filter.addAction("action_reached_max_member"); // 人数已达上限
        filter.addAction("chat_group_already_member"); // 已经是组中人员
        mReceiver = new MyReceiver();
        // From Android 13 (TIRAMISU) a dynamic receiver can be marked not exported with a flag.
        // Older releases have no such flag, so there the receiver instead requires senders to hold
        // the permission from CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * Loads the first page when the screen opens. Without a network only a toast is shown: no
     * dialog appears and no request is sent, so the list stays empty until the user pulls down.
     */
    private void getData()
    {
        if (DeviceUtil.isNetConnected(this))
        {
            // false selects the cartoon loading dialog rather than the join spinner; the tail of
            // MyReceiver.onReceive closes it when any handled broadcast arrives.
            showProgressDialog(false);
            isRefresh = true;
            refresh(0);
        }
        else
        {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests one page of 20 popular groups starting at offset. For example, after two pages have
     * loaded, offset 40 asks for items 40 to 59. Results do not come through the handler: they
     * arrive as an action_popular_list_data broadcast.
     */
    private void refresh(int offset)
    {
        IPDUStatusHandler handler = new IPDUStatusHandler() {

            @Override
            public void onDidSendSuccess()
            {

            }

            @Override
            public void onDidSendFailed()
            {
                // A failed send is turned into the same broadcast as a time-out, so MyReceiver
                // shows the time-out label, closes the dialogs and ends the pull-to-refresh
                // animation; without it the spinner would keep running.
                sendBroadcast(new Intent("action_search_chat_group_time_out"));
            }
        };
        // Page size is fixed at 20 here, and the pull-up offset is the current list size, so pages
        // follow on without gaps as long as each reply holds at most 20 items.
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getPopularList(handler, offset, 20);
    }

    /**
     * Looks up the views and restores the last-updated label that MyReceiver saved after the
     * previous successful refresh, so the header shows that earlier time before any new data
     * arrives.
     */
    @Override
    protected void initView()
    {
        mBackView = (ImageView) findViewById(R.id.chat_public_groups_home_iv_back);
        mToSearch = (RelativeLayout) findViewById(R.id.search_group_rl_search);
        mPrListView = (PullToRefreshListView) findViewById(R.id.public_group_home_list_refresh);
        tvFilter = (TextView) findViewById(R.id.tv_filter);
        popularGroupLayout = (LinearLayout) findViewById(R.id.popular_group_ll);
        // The arguments (true, false) select the pull-down header layout only, not the footer.
        mPrListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                SharedPreferencesUtil.readValueByKey(this, "update_time_chat_popular_home"));
    }

    /**
     * Wires the back, search and filter taps to onClick, the pull gestures to paged requests, and
     * taps on both lists to the open-or-join flow.
     */
    @Override
    protected void setListener()
    {
        mBackView.setOnClickListener(this);
        mToSearch.setOnClickListener(this);
        tvFilter.setOnClickListener(this);
        // OnRefreshListener2 gives separate callbacks for pulling down (reload from offset 0) and
        // pulling up (load the next page).
        mPrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (DeviceUtil.isNetConnected(ChatPopularHomeActivity.this))
                {
                    isRefresh = true; // 请求的是最新群组
                    refresh(0);
                }
                else
                {
                    Toast.makeText(ChatPopularHomeActivity.this, getString(R.string.net_error),
                            Toast.LENGTH_SHORT).show();
                    // No request is sent, so no broadcast will arrive to end the refresh. The
                    // animation is stopped here instead.
                    refreshView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (DeviceUtil.isNetConnected(ChatPopularHomeActivity.this))
                {
                    isRefresh = false; // 加载更多群组不进行赋值操作
                    // The next page starts where the loaded list ends. With 20 groups loaded this
                    // requests 20 to 39. A reply with no groups makes MyReceiver show the
                    // no-more-data label.
                    int offset = 0;
                    if (popularGroupList != null)
                    {
                        offset = popularGroupList.size();
                    }
                    refresh(offset);
                }
                else
                {
                    Toast.makeText(ChatPopularHomeActivity.this, getString(R.string.net_error),
                            Toast.LENGTH_SHORT).show();
                    refreshView.onRefreshComplete();
                }
            }
        });
        // Taps in the main list choose between three outcomes. Members go to the closed view or
        // the group view, unless the local DAO marks them as blocked. Blocked users get a notice.
        // Other users are asked to confirm a join.
        mPrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // position - 1 skips the header row added in addHeaderView, so position 1 maps to
                // popularGroupList.get(0). Membership is read from the local member table for the
                // signed-in account, not from the model's isMember flag.
                if (ChatGroupMemberDao.isExistedOfChatGroupMember(
                        popularGroupList.get(position - 1).getGroupId(), LorsatoApp.getInstance()
                                .getRoot().getMe().accountId))
                { // 是成员
                    Intent intent = new Intent();
                    // A closed group opens ChatClosedViewActivity with only group_id; an open one
                    // opens ChatGroupViewActivity with the full set of extras below.
                    if (ChatGroupDao.getChatGroupClosed(popularGroupList.get(position - 1)
                            .getGroupId()))
                    {
                        intent.setClass(ChatPopularHomeActivity.this, ChatClosedViewActivity.class);
                        intent.putExtra("group_id", popularGroupList.get(position - 1).getGroupId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                    else
                    {
                        // Even a member is refused entry, with a dialog, when the local table
                        // marks them as blocked in this group.
                        if (ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(popularGroupList
                                .get(position - 1).getGroupId(), LorsatoApp.getInstance().getRoot()
                                .getMe().accountId))
                        {
                            /** 被群主移到黑名单中，弹框提示不能进入 **/
                            new CommonDialog(ChatPopularHomeActivity.this)
                                    .setMessage(
                                            ChatPopularHomeActivity.this.getResources().getString(
                                                    R.string.chat_group_u_r_on_black_list))
                                    .setPositiveButton(
                                            getResources().getString(R.string.ok), null).show();
                        }
                        else
                        {
                            /** 未被群主拉入黑名单，进入到groupView页面 **/
                            intent.setClass(ChatPopularHomeActivity.this, ChatGroupViewActivity.class);
                            Bundle data = new Bundle();
                            data.putString("name", popularGroupList.get(position - 1)
                                    .getGroupName());
                            // account_id -1 and back_to_from_page false are the same extras every
                            // path in this activity sends to ChatGroupViewActivity.
                            data.putLong("account_id", -1);
                            data.putLong("group_id", popularGroupList.get(position - 1).getGroupId());
                            data.putBoolean("back_to_from_page", false);
                            intent.putExtras(data);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                    }
                }
                else
                { // 不是成员
                    // Non-members who are blocked get the same notice and are not offered a join.
                    if (ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(popularGroupList
                            .get(position - 1).getGroupId(), LorsatoApp.getInstance().getRoot()
                            .getMe().accountId))
                    {
                        /** 被群主移到黑名单中，弹框提示不能进入 **/
                        new CommonDialog(ChatPopularHomeActivity.this)
                                .setMessage(
                                        ChatPopularHomeActivity.this.getResources().getString(
                                                R.string.chat_group_u_r_on_black_list))
                                .setPositiveButton(getResources().getString(R.string.ok), null)
                                .show();
                    }
                    else
                    {
                        // 不是成员
                        mGroupModel = popularGroupList.get(position - 1);
                        // mGroupModel is stored before the dialog appears so the later
                        // join-success broadcast can find the group. Cancel dismisses the dialog
                        // without sending anything.
                        CommonDialog customDialog = new CommonDialog(ChatPopularHomeActivity.this);
                        customDialog
                                .setMessage(getString(R.string.chat_is_join_popular_group))
                                .setPositiveButton(getString(R.string.confirm),
                                        new CommonDialog.OnClickCallback() {

                                            @Override
                                            public void onClick()
                                            {
                                                // Membership is checked again on confirm because it
                                                // may have changed while the dialog was open. Then
                                                // the same closed, blocked or open routing runs as
                                                // for members; only a user who is still not a member
                                                // triggers joinGroup.
                                                if (ChatGroupMemberDao
                                                        .isExistedOfChatGroupMember(
                                                                popularGroupList.get(position - 1)
                                                                        .getGroupId(),
                                                                LorsatoApp.getInstance().getRoot()
                                                                        .getMe().accountId)) // 已经是成员
                                                {
                                                    Intent intent = new Intent();
                                                    if (ChatGroupDao.getChatGroupClosed(popularGroupList
                                                            .get(position - 1).getGroupId()))
                                                    {
                                                        intent.setClass(
                                                                ChatPopularHomeActivity.this,
                                                                ChatClosedViewActivity.class);
                                                        intent.putExtra("group_id",
                                                                popularGroupList.get(position - 1)
                                                                        .getGroupId());
                                                        startActivity(intent);
                                                        overridePendingTransition(
                                                                R.anim.slide_left_in,
                                                                R.anim.slide_left_out);
                                                    }
                                                    else
                                                    {
                                                        if (ChatGroupMemberDao
                                                                .getBlockedByAccountIdAndGroupId(
                                                                        popularGroupList.get(
                                                                                position - 1)
                                                                                .getGroupId(),
                                                                        LorsatoApp.getInstance()
                                                                                .getRoot().getMe().accountId))
                                                        {
                                                            /** 被群主移到黑名单中，弹框提示不能进入 **/
                                                            new CommonDialog(
                                                                    ChatPopularHomeActivity.this)
                                                                    .setMessage(
                                                                            ChatPopularHomeActivity.this
                                                                                    .getResources()
                                                                                    .getString(
                                                                                            R.string.chat_group_u_r_on_black_list))
                                                                    .setPositiveButton(
                                                                            getResources()
                                                                                    .getString(
                                                                                            R.string.ok),
                                                                            null).show();
                                                        }
                                                        else
                                                        {
                                                            /** 未被群主拉入黑名单，进入到groupView页面 **/
                                                            intent.setClass(
                                                                    ChatPopularHomeActivity.this,
                                                                    ChatGroupViewActivity.class);
                                                            Bundle data = new Bundle();
                                                            data.putString("name", popularGroupList
                                                                    .get(position - 1)
                                                                    .getGroupName());
                                                            data.putLong("account_id", -1);
                                                            data.putLong("group_id",
                                                                    popularGroupList.get(
                                                                            position - 1)
                                                                            .getGroupId());
                                                            data.putBoolean("back_to_from_page",
                                                                    false);
                                                            intent.putExtras(data);
                                                            startActivity(intent);
                                                            overridePendingTransition(
                                                                    R.anim.slide_left_in,
                                                                    R.anim.slide_left_out);
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    /** 不是成员加群 **/
                                                    joinGroup(popularGroupList.get(position - 1)
                                                            .getGroupId());
                                                }
                                            }
                                        })
                                .setNegativeButton(getString(R.string.cancel), null).show();
                    }
                }
            }
        });

        // The header list has no header row of its own, so position indexes mHeaderGroupInfos
        // directly. Membership here comes from each model's isMember flag, which
        // IsShowIsMemberTextViewByGroupId keeps current after join and leave broadcasts.
        mHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Non-members get the join confirmation. Confirming sends the join request for
                // this header group, with mGroupModel set first as in the main list.
                if (!mHeaderGroupInfos.get(position).isMember())
                {
                    mGroupModel = mHeaderGroupInfos.get(position);
                    CommonDialog customDialog = new CommonDialog(ChatPopularHomeActivity.this);
                    customDialog
                            .setMessage(getString(R.string.chat_is_join_popular_group))
                            .setPositiveButton(getString(R.string.confirm),
                                    new CommonDialog.OnClickCallback() {

                                        @Override
                                        public void onClick()
                                        {
                                            joinGroup(mHeaderGroupInfos.get(position).getGroupId());
                                        }
                                    }).setNegativeButton(getString(R.string.cancel), null).show();
                }
                else
                {
                    Intent intent = new Intent();
                    // Members open the closed view or the group view depending on the local closed
                    // flag; this path has no blacklist check.
                    if (ChatGroupDao.getChatGroupClosed(mHeaderGroupInfos.get(position)
                            .getGroupId()))
                    {
                        intent.setClass(ChatPopularHomeActivity.this, ChatClosedViewActivity.class);
                        intent.putExtra("group_id", mHeaderGroupInfos.get(position).getGroupId());
                    }
                    else
                    {
                        intent.setClass(ChatPopularHomeActivity.this, ChatGroupViewActivity.class);
                        Bundle data = new Bundle();
                        data.putString("name", mHeaderGroupInfos.get(position).getGroupName());
                        data.putLong("account_id", -1);
                        data.putLong("group_id", mHeaderGroupInfos.get(position).getGroupId());
                        data.putBoolean("back_to_from_page", false);
                        intent.putExtras(data);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            }
        });
    }

    /**
     * Inflates the header layout and attaches it as the first row of the pull-to-refresh list, so
     * official groups scroll together with the popular groups below them.
     */
    private void addHeaderView()
    {
        View headerView = View.inflate(this, R.layout.popular_group_listview_header, null);
        mHeaderListView = (MyNestListView) headerView.findViewById(R.id.popular_group_header_list);
        mPrListView.addHeadView(headerView);

    }

    /**
     * Creates the header adapter on first use and later only hands it new data, so the nested list
     * keeps a single adapter instance.
     */
    private void setHeaderAdapter(ArrayList<HomePublicGroupModel> _groupInfos)
    {
        if (headerAdapter == null)
        {
            headerAdapter = new ChatPopularHomeAdapter(_groupInfos, this);
            mHeaderListView.setAdapter(headerAdapter);
        }
        else
        {
            headerAdapter.setData(_groupInfos);
        }
    }

    /**
     * Routes the taps registered in setListener. tv_cancel and tv_confirm both end in dismissing
     * the filter popup.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.chat_public_groups_home_iv_back: // 返回
                onBackPressed();
                break;
            case R.id.search_group_rl_search: // 跳转到搜索界面
                Intent intentSearchGroup = new Intent(this, ChatGroupSearchActivity.class);
                intentSearchGroup.putExtra("chat_group_search_type", C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_KEYWORD);
                startActivity(intentSearchGroup);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            case R.id.tv_filter: // 筛选
                filterBtnHandler();
                break;

            // Both popup buttons go through handlers that call
            // filterMenu.dissmisFilterPupupWindow.
            case R.id.tv_cancel: // 弹窗的取消按钮
                popupCancelHandler();
                break;

            case R.id.tv_confirm: // 弹窗的确定按钮
                popupConfirmHandler();
                break;

            default:
                break;
        }
    }

    /**
     * Sets the membership flag of the group with this id and rebinds the list holding it. The
     * popular list is searched first, and the method returns at the first match, so a group
     * present in both lists is updated only in the popular list. An id of 0 is ignored; the leave
     * broadcast uses 0 as its default when no id is sent.
     */
    private void IsShowIsMemberTextViewByGroupId(Long groupId, boolean isShow)
    {
        if (groupId != 0)
        {
            // Rebinding the adapter right after setMember makes the change visible at once. The
            // return skips the header search.
            if (popularGroupList != null && popularGroupList.size() > 0)
            {
                for (HomePublicGroupModel homePublicGroupModel : popularGroupList)
                {
                    if (homePublicGroupModel.getGroupId() == groupId)
                    {
                        homePublicGroupModel.setMember(isShow);
                        setAdapter();
                        return;
                    }
                }
            }

            // Reached only when the popular list had no match, or was empty.
            if (mHeaderGroupInfos != null && mHeaderGroupInfos.size() > 0)
            {
                for (HomePublicGroupModel homePublicGroupModel : mHeaderGroupInfos)
                {
                    if (homePublicGroupModel.getGroupId() == groupId)
                    {
                        homePublicGroupModel.setMember(isShow);
                        setHeaderAdapter(mHeaderGroupInfos);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Keeps two lazily created dialogs: true shows the spinner with the joining message, false
     * shows the cartoon loading dialog. Each is built once and reused on later calls.
     */
    private void showProgressDialog(boolean isJoinDialog)
    {
        if (isJoinDialog)
        {
            if (mProgressDialog == null)
            {
                mProgressDialog = new ProgressSpinnerDialog(this,
                        getString(R.string.chat_is_joining_popular_group));
            }
            mProgressDialog.show(true);
        }
        else
        {
            if (mCartoonDialog == null)
            {
                mCartoonDialog = new LoadingCartoonDialog(this,
                        getString(R.string.product_loading));
            }
            mCartoonDialog.show(true);
        }

    }

    /**
     * Dismisses whichever of the two dialogs exists, so callers need not know which one is
     * showing.
     */
    private void closeProgressDialog()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
        if (mCartoonDialog != null)
        {
            mCartoonDialog.dismiss();
        }
    }

    /**
     * Finishes with the right-slide pair, reversing the left-slide animation used when activities
     * are opened from here.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * 加入群聊
     */
    private void joinGroup(long _groupId)
    {
        // The group id is sent as a one-element string array with the self-join action type. The
        // join spinner stays up until a broadcast reaches MyReceiver, whose closing steps dismiss
        // it.
        if (DeviceUtil.isNetConnected(this))
        {
            showProgressDialog(true);
            // Long.toString turns the id into the only element of the action's argument array, for
            // example group 12345 becomes {"12345"}.
            String[] strs = { Long.toString(_groupId) };
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                    .chatAction(C2S_ChatAction.TYPE_INVITE_SELF_JOIN_GROUP, strs);
        }
        else
        {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called after the popular list is replaced, extended or has a membership flag changed. After
     * a refresh, setData receives the new list object, because the field was reassigned.
     */
    public void setAdapter()
    {
        if (mAdapter == null)
        {
            mAdapter = new ChatPopularHomeAdapter(popularGroupList, this);
            mPrListView.setAdapter(mAdapter);
        }
        else
        {
            mAdapter.setData(popularGroupList);
        }
    }

    /**
     * Unregisters the receiver registered in onCreate and dismisses any open dialog, so no dialog
     * window is left attached to the destroyed activity.
     */
    @Override
    protected void onDestroy()
    {
        unregisterReceiver(mReceiver);
        closeProgressDialog();
        super.onDestroy();
    }

    /**
     * Inner class, so every branch reads and writes the activity's fields directly. Every action
     * except an unmatched chat_group_already_member falls through to the closing steps at the end:
     * close dialogs, show the search bar and end the pull-to-refresh.
     */
    class MyReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each broadcast carries exactly one action, so at most one branch runs before the
            // shared closing steps.
            String action = intent.getAction();
            if ("action_search_chat_group_time_out".equals(action))
            {
                // The time-out label is set only when this activity is the one in front, as
                // tracked by LorsatoApp.currentActivity. The dialogs are still closed and the
                // refresh still ends either way.
                if (LorsatoApp.currentActivity == ChatPopularHomeActivity.this)
                {
                    mPrListView.getLoadingLayoutProxy(true, false).setHeaderLabel(
                            getString(R.string.time_out));
                }
            }
            else if ("action_popular_list_data".equals(action))
            {

                // The extra is a serialized ArrayList; the unchecked cast assumes the sender
                // always puts HomePublicGroupModel items in it.
                ArrayList<HomePublicGroupModel> homePublicGroupModels = (ArrayList<HomePublicGroupModel>) intent
                        .getSerializableExtra("popular_group_list");
                if (homePublicGroupModels != null && homePublicGroupModels.size() > 0)
                {// 有数据
                    // For a refresh, the refresh time is saved for initView to restore on the next
                    // launch, the header label is updated, and the received list replaces the old
                    // one. For a load-more, the page is appended. For example, 20 loaded plus 15
                    // received gives 35 and a next offset of 35.
                    if (isRefresh)
                    {
                        SharedPreferencesUtil.writeValueByKey(ChatPopularHomeActivity.this,
                                "update_time_chat_popular_home",
                                DateFormatUtil.getRefreshTime(ChatPopularHomeActivity.this));
                        mPrListView
                                .getLoadingLayoutProxy(true, false)
                                .setLastUpdatedLabel(
                                        DateFormatUtil
                                                .getRefreshTime(ChatPopularHomeActivity.this));
                        popularGroupList = homePublicGroupModels;
                    }
                    else
                    {
                        // Appends to the existing list object, so the adapter's setData gets the
                        // same list, now longer.
                        popularGroupList.addAll(homePublicGroupModels);
                    }
                    setAdapter();
                }
                else
                { // 没有数据
                    // An empty load-more reply means the end of the data: the footer (false, true)
                    // shows no-more-data. An empty refresh reply leaves the current list and label
                    // unchanged.
                    if (!isRefresh)
                    {
                        mPrListView.getLoadingLayoutProxy(false, true).setCompleteLabel(
                                getString(R.string.no_more_data));
                    }
                }
            }
            else if ("action_invite_self_join_group".equals(action))
            {
                // mGroupModel is the group last confirmed for joining, so a join result is matched
                // to it and no group id is read from the broadcast.
                if (mGroupModel != null)
                {
                    IsShowIsMemberTextViewByGroupId(mGroupModel.getGroupId(), true);
                    // The membership flag is always updated, but the group is opened only if this
                    // activity is in front.
                    if (LorsatoApp.currentActivity == ChatPopularHomeActivity.this)
                    {
                        if (ChatGroupDao.getChatGroupClosed(mGroupModel.getGroupId()))
                        {
                            // The received intent is reused: setClass points it at the target
                            // activity, and it keeps its join action and any extras it came with.
                            intent.setClass(ChatPopularHomeActivity.this,
                                    ChatClosedViewActivity.class);
                            intent.putExtra("group_id", mGroupModel.getGroupId());
                        }
                        else
                        {
                            intent.setClass(ChatPopularHomeActivity.this,
                                    ChatGroupViewActivity.class);
                            Bundle data = new Bundle();
                            data.putString("name", mGroupModel.getGroupName());
                            data.putLong("account_id", -1);
                            data.putLong("group_id", mGroupModel.getGroupId());
                            data.putBoolean("back_to_from_page", false);
                            intent.putExtras(data);
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                }
            }
            else if (action.equals("action_official_group_list"))
            {
                // The field is overwritten with the extra even when that is null or empty; only a
                // non-empty list is bound to the header adapter.
                mHeaderGroupInfos = (ArrayList<HomePublicGroupModel>) intent
                        .getSerializableExtra("chat_group_official");
                if (mHeaderGroupInfos != null && mHeaderGroupInfos.size() > 0)
                {
                    setHeaderAdapter(mHeaderGroupInfos);
                }
            }
            else if ("action_leaveed_group".equals(action))
            { // 退出群组
                // Only a leave by the current user clears a membership flag; leaves by other
                // members are ignored here.
                boolean isMyself = intent.getBooleanExtra("self", false);
                if (isMyself)
                {
                    Long leavedGroupId = intent.getLongExtra("leavedGroupId", 0);
                    IsShowIsMemberTextViewByGroupId(leavedGroupId, false);
                }
            }
            else if ("chat_group_category_success".equals(action))
            { // 群组分类成功
                // Category data loads are reported back to categoryMenu, which is null only before
                // initFilterPopupWindw runs at the end of onCreate.
                if (categoryMenu != null)
                {
                    categoryMenu.updateDataSuccess();
                }
            }
            else if ("chat_group_category_failed".equals(action))
            { // 群组分类失败
                if (categoryMenu != null)
                {
                    categoryMenu.updateDataFailed();
                }
            }
            else if ("action_reached_max_member".equals(action))
            { // 群人数已达上限

            }
            else if ("chat_group_already_member".equals(action))
            { // 组中已经是该成员
                // Handled only when the reported group is on this screen. With a non-empty popular
                // list, the popular list and then the header list are searched; if neither holds
                // serverGroupId, the early return leaves the dialogs and refresh state as they
                // are. With an empty popular list, the closing steps always run.
                long serverGroupId = intent.getLongExtra("serverGroupId", -1);
                if (popularGroupList != null && popularGroupList.size() > 0)
                {
                    boolean exist = false;
                    for (HomePublicGroupModel homePublicGroupModel : popularGroupList)
                    {
                        if (homePublicGroupModel.getGroupId() == serverGroupId)
                        {
                            exist = true;
                            break;
                        }
                    }
                    // The header list is searched only if the popular list had no match, and only
                    // when official groups have arrived.
                    if (!exist && mHeaderGroupInfos != null)
                    {
                        for (HomePublicGroupModel homePublicGroupModel : mHeaderGroupInfos)
                        {
                            if (homePublicGroupModel.getGroupId() == serverGroupId)
                            {
                                exist = true;
                                break;
                            }
                        }
                    }
                    // This return is the only way out of onReceive that skips the closing steps
                    // below.
                    if (!exist)
                        return;
                }
            }
            // Closing steps for every other action, including the empty max-member branch. They
            // end any loading or join dialog and stop the pull-to-refresh animation started by the
            // gesture.
            closeProgressDialog();
            mToSearch.setVisibility(View.VISIBLE);
            mPrListView.onRefreshComplete();
        }
    }

    /**
     * 筛选按钮触发
     */
    private void filterBtnHandler()
    {
        showFilterPupupWindow();
    }

    /**
     * 关闭筛选的PopupWindow
     */
    private void dissmisFilterPupupWindow()
    {
        // Hides the whole filter popup, whichever menu is showing in its container.
        filterMenu.dissmisFilterPupupWindow();
    }

    /**
     * 显示筛选的PopupWindow
     */
    private void showFilterPupupWindow()
    {
        // popularGroupLayout is passed as the anchor for placing the popup.
        filterMenu.showFilterPupupWindow(popularGroupLayout);
    }

    /**
     * Builds the menu chain shown inside filterMenu's container: filter root, then location, then
     * city, and filter root, then category, then subcategory. Choosing a final item returns to the
     * filter root and writes the choice into it. Back steps up one level. Listeners may refer to
     * menus created further down this method, because they run only on user taps, after all menus
     * exist.
     */
    private void initFilterPopupWindw()
    {
        filterMenu = new ChatGroupFilterMenu(this);
        // The root filter menu reports which row was tapped; the location and category rows open
        // their menus inside the same container.
        filterMenu.setOnClickItemListener(new ChatGroupFilterMenu.IOnClickItemListener() {

            @Override
            public void onClickItem(int _clickId)
            {
                switch (_clickId)
                {
                    case R.id.rl_groupLocation:
                        locationMenu.showFilterPupupWindow(filterMenu.getContainer());
                        break;
                    case R.id.rl_groupCategory:
                        categoryMenu.showFilterPupupWindow(filterMenu.getContainer());
                        break;
                    default:
                        break;
                }
            }
        });

        // 位置
        locationMenu = new ChatGroupLocationMenu(this);
        // Choosing a province that has cities opens the city list for that province in the shared
        // container.
        locationMenu
                .setOnClickItemListener(new ChatGroupLocationMenu.IOnClickItemListener() {
                    @Override
                    public void onClickItem(String _provinceId, String _provinceName)
                    {
                        citylistMenu.showFilterPupupWindow(filterMenu.getContainer(), _provinceId, _provinceName);
                    }
                });
        // Every return to a parent menu empties the container, adds the parent's view back and
        // gives it the slide_right_in animation, so moving back looks like sliding right.
        locationMenu
                .setOnBackClickItemListener(new ChatGroupLocationMenu.IOnBackClickItemListener() {

                    @Override
                    public void onBackClickItem()
                    {
                        filterMenu.getContainer().removeAllViews();
                        filterMenu.getContainer().addView(filterMenu.getView());
                        filterMenu
                                .getView()
                                .setAnimation(
                                        AnimationUtils.loadAnimation(ChatPopularHomeActivity.this,
                                                R.anim.slide_right_in));
                    }
                });
        // A location without sub-items returns to the filter root and records its name and search
        // type there. Index 0 goes to setLocationTvTxt, index 1 to setLocationTxt; any other index
        // only returns to the root.
        locationMenu
                .setOnClickNoSubItemListener(new ChatGroupLocationMenu.IOnClickItemNoSubListener() {

                    @Override
                    public void onClickItemNoSub(String _addressName, byte _searchType, int _index)
                    {
                        filterMenu.getContainer().removeAllViews();
                        filterMenu.getContainer().addView(filterMenu.getView());
                        filterMenu
                                .getView()
                                .setAnimation(
                                        AnimationUtils.loadAnimation(ChatPopularHomeActivity.this,
                                                R.anim.slide_right_in));
                        // The index sent with the choice selects which filterMenu setter receives
                        // the address name and search type.
                        if (_index == 0)
                        {
                            filterMenu.setLocationTvTxt(_addressName, _searchType);
                        }
                        else if (_index == 1)
                        {
                            filterMenu.setLocationTxt(_addressName, _searchType);
                        }
                    }
                });

        // 城市
        citylistMenu = new ChatGroupCityListMenu(this);
        // Choosing a city returns directly to the filter root, skipping the location menu, and
        // stores the full location there.
        citylistMenu.setOnClickItemListener(new ChatGroupCityListMenu.IOnClickItemListener() {

            @Override
            public void onClickItem(String _province, String _city, byte _searchType)
            {
                filterMenu.getContainer().removeAllViews();
                filterMenu.getContainer().addView(filterMenu.getView());
                filterMenu
                        .getView()
                        .setAnimation(
                                AnimationUtils.loadAnimation(ChatPopularHomeActivity.this,
                                        R.anim.slide_right_in));
                // The location is stored as the chat_china string followed by the province, the
                // city and the search type.
                filterMenu.setLocationTxt(getString(R.string.chat_china),
                                       _province, 
                                       _city,
                                       _searchType);
            }
        });
        // Back from the city list returns to the location menu, not to the filter root.
        citylistMenu.setOnBackClickItemListener(new ChatGroupCityListMenu.IOnBackClickItemListener() {

            @Override
            public void onBackClickItem()
            {
                filterMenu.getContainer().removeAllViews();
                filterMenu.getContainer().addView(locationMenu.getView());
                locationMenu
                        .getView()
                        .setAnimation(
                                AnimationUtils.loadAnimation(ChatPopularHomeActivity.this,
                                        R.anim.slide_right_in));
            }
        });

        // 分类
        categoryMenu = new ChatGroupCategoryMenu(this);
        // Choosing a top-level category that has children opens the subcategory menu for that
        // level in the shared container.
        categoryMenu
                .setOnClickItemListener(new ChatGroupCategoryMenu.IOnClickItemListener() {

                    @Override
                    public void onClickItem(int _level1, String _levelName)
                    {
                        subCategroyMenu.showFilterPupupWindow(filterMenu.getContainer(), _level1,
                                                        _levelName);
                    }
                });
        // Back from the category menu returns to the filter root.
        categoryMenu
                .setOnBackClickItemListener(new ChatGroupCategoryMenu.IOnBackClickItemListener() {

                    @Override
                    public void onBackClickItem()
                    {
                        filterMenu.getContainer().removeAllViews();
                        filterMenu.getContainer().addView(filterMenu.getView());
                        filterMenu
                                .getView()
                                .setAnimation(
                                        AnimationUtils.loadAnimation(ChatPopularHomeActivity.this,
                                                R.anim.slide_right_in));
                    }
                });

        // A category without children is recorded directly in the filter root by id, name and
        // search type.
        categoryMenu
                .setOnClickNoSubItemListener(new ChatGroupCategoryMenu.IOnClickItemNoSubListener() {

                    @Override
                    public void onClickItemNoSub(int _categoryId, int _level1,
                            String _levelName, byte _searchType)
                    {
                        filterMenu.getContainer().removeAllViews();
                        filterMenu.getContainer().addView(filterMenu.getView());
                        filterMenu
                                .getView()
                                .setAnimation(
                                        AnimationUtils.loadAnimation(ChatPopularHomeActivity.this,
                                                R.anim.slide_right_in));
                        filterMenu.setCategoryTvTxt(_categoryId,
                                                    _levelName, 
                                                    _searchType);
                    }
                });
        // Subcategory choices are recorded in the filter root the same way as a category without
        // children. Back returns to the category menu.
        subCategroyMenu = new ChatGroupSubCategoryMenu(this);
        subCategroyMenu.setOnClickItemListener(new ChatGroupSubCategoryMenu.IOnClickItemListener() {

            @Override
            public void onClickItem(int _categoryId, String _levelName, byte _searchType)
            {
                filterMenu.getContainer().removeAllViews();
                filterMenu.getContainer().addView(filterMenu.getView());
                filterMenu
                        .getView()
                        .setAnimation(
                                AnimationUtils.loadAnimation(ChatPopularHomeActivity.this,
                                        R.anim.slide_right_in));
                filterMenu.setCategoryTvTxt(_categoryId, _levelName, _searchType);
            }
        });

        // Back from a subcategory list restores the category menu's view rather than the filter
        // root.
        subCategroyMenu.setOnBackClickItemListener(new ChatGroupSubCategoryMenu.IOnBackClickItemListener() {

            @Override
            public void onBackClickItem()
            {
                filterMenu.getContainer().removeAllViews();
                filterMenu.getContainer().addView(categoryMenu.getView());
                categoryMenu
                        .getView()
                        .setAnimation(
                                AnimationUtils.loadAnimation(ChatPopularHomeActivity.this,
                                        R.anim.slide_right_in));
            }
        });
    }

    /**
     * The popup's cancel button only closes the filter popup.
     */
    private void popupCancelHandler()
    {
        dissmisFilterPupupWindow();
    }

    /**
     * Confirm closes the filter popup just as cancel does.
     */
    private void popupConfirmHandler()
    {
        dissmisFilterPupupWindow();
    }

}
