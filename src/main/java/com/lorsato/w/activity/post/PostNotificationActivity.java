/*
 * Shows the post-related notifications of the thumb-down action type that are stored locally,
 * marks unread ones as read, and keeps the list in step with the server. Loading happens in two
 * halves: the pull gestures only ask the C2S controller to sync, and the list changes later, when
 * the sync broadcast arrives and the receiver re-queries the DAO through loadData2View. The
 * isRefreash flag, set by whichever gesture ran last, tells the receiver whether that sync was a
 * refresh or a load-more. startRelatedId carries the paging cursor, taken from the adapter's last
 * row. Other broadcasts remove deleted posts, comments, forwards, or the posts of removed contacts
 * from the adapter, while the receiver stays registered between onCreate and onDestroy.
 */
package com.lorsato.w.activity.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.post.PostNotificationListAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.dao.PostNotificationRelatedDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PostRelatedModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * 类描述：微圈提醒页面信息的行政层的实现
 */
public class PostNotificationActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Pull-to-refresh list: its header label shows the last refresh time or timeout text, and its
     * footer label shows the no-more-data text after an empty load-more.
     */
    private PullToRefreshListView mListView;
    private PostNotificationListAdapter mAdapter;
    private ImageView ivBack;
    //待显示到界面上的惠圈提醒列表的实体类集合
    private ArrayList<PostRelatedModel> relatedModelList = new ArrayList<>(0);
    //数据加载的ID的起始标识
    private long startRelatedId = 0L;
    //数据加载的in_read的起始标识
    private int startIndex = 0;
    //是否第一次到pullToRefreshListView内填充数据
    private boolean isFirstSyncList = true;
    //标识此次的动作是刷新还是加载更多
    private boolean isRefreash = true;

    /**
     * Order matters here: unread rows are marked read first, then the view and listeners are set
     * up and the receiver is registered before any sync is requested, so the sync broadcast cannot
     * be missed. Cached rows are shown at once with NOTIFYCATION_FIRST, and pullDown2Refresh then
     * asks the server for fresh data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_notification_activity);
        //先更新未读标识
        updateUnreadNum2Read();
        //初始化控件
        initView();
        //设置监听
        setListener();
        //声明广播接收器
        addReceiver();
        //首先加载数据到adapter中
        loadData2View(PostGlobal.NOTIFYCATION_FIRST, startRelatedId, startIndex, PostGlobal.POST_ACTION_TYPE_THUMB_DOWN, PostGlobal.POST_NOTIFICATION_LIST_LIMIT);
        //开始向服务器请求数据
        pullDown2Refresh();
    }

    @Override
    protected void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        mListView = (PullToRefreshListView) findViewById(R.id.post_notificationListView);
        //更改显示最新刷新时间
        mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_notification_post"));
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        // This activity handles both pull directions through OnRefreshListener2, so it dispatches
        // to pullDown2Refresh or pullUp2LoadMore.
        mListView.setOnRefreshListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        //下拉刷新
        pullDown2Refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //上拉加载更多
        pullUp2LoadMore();
    }

    /**
     * 上拉加载更多事件
     */
    private void pullUp2LoadMore() {
        // The cursor for the next page is the post-related id of the adapter's last row. If the
        // adapter is missing or empty, the previous startRelatedId is kept, which is 0 before any
        // paging.
        if (mAdapter != null) {
            if (mAdapter.getPostRelatedData() != null && mAdapter.getPostRelatedData().size() > 0) {
                startRelatedId = mAdapter.getPostRelatedData().get(mAdapter.getPostRelatedData().size() - 1).getPostRelatedId();
            }
        }
        // Read by the sync-list broadcast handler, which then runs the follow-up local query as a
        // load-more after startRelatedId instead of a refresh.
        isRefreash = false;

        // Only requests a server sync for rows after startRelatedId; nothing in the list changes
        // until the sync broadcast reaches the receiver.
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().syncPostNotifycation(startRelatedId, 0L, PostGlobal.POST_NOTIFICATION_LIST_LIMIT);
    }

    /**
     * 下拉刷新事件
     */
    private void pullDown2Refresh() {
        // Marks the coming sync broadcast as a refresh, so the receiver reloads the newest page
        // and stamps the refresh time.
        isRefreash = true;
        // Start id 0 and read flag 0 ask for the newest page, limited to
        // POST_NOTIFICATION_LIST_LIMIT rows.
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().syncPostNotifycation(0, 0, PostGlobal.POST_NOTIFICATION_LIST_LIMIT);
    }

    /**
     * 封装为了减少重复代码所进行的再次提取
     *
     * @param _loadType   数据加载的类型 0 为初始化，1 为上拉加载更多，2 为下拉刷新
     * @param _startId    数据加载的ID的起始标识，初始化置为0，否则为微圈提醒对应的主键id
     * @param _startRead  数据加载的in_read的起始标识
     * @param _actionType 查询的提醒类型
     * @param _limit      限制加载的数目
     */
    private void loadData2View(int _loadType, long _startId, int _startRead, int _actionType, int _limit) {
        // Reads from the local DAO, not the network, so the rows reflect whatever the last sync
        // stored.
        ArrayList<PostRelatedModel> relatedModelData = PostNotificationRelatedDao.queryPostNotificationRelatedList(_loadType, _startId, _startRead, _actionType, _limit);
        // An empty or null result changes no rows. Only a load-more sets the footer to the
        // no-more-data text; a first load or refresh just completes the pull.
        if (relatedModelData == null || relatedModelData.size() == 0) {
            if (_loadType == PostGlobal.NOTIFYCATION_PULLUP) {
                mListView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
            }
        } else {//正常加载数据
            // On the first load, rows go into relatedModelList, the same list the new adapter is
            // built on.
            if (_loadType == PostGlobal.NOTIFYCATION_FIRST) {
                //初始化数据
                relatedModelList.addAll(relatedModelData);
                mAdapter = new PostNotificationListAdapter(PostNotificationActivity.this, relatedModelList);
                mListView.setAdapter(mAdapter);
            } else if (_loadType == PostGlobal.NOTIFYCATION_PULLUP || _loadType == PostGlobal.NOTIFYCATION_PULLDOWN) {
                //刷新或者加载更多
                if (mAdapter == null) {
                    mAdapter = new PostNotificationListAdapter(PostNotificationActivity.this, relatedModelList);
                    mListView.setAdapter(mAdapter);
                }
                // The first server-backed result replaces whatever the initial cached load showed,
                // and the flag is cleared. Later results are handed to the adapter's addAll
                // together with the load type.
                if (isFirstSyncList) {
                    mAdapter.replaceAll(relatedModelData);
                    isFirstSyncList = false;
                } else {
                    mAdapter.addAll(_loadType, relatedModelData);
                }
            }
            //当list被点开的时候，该消息设置为已读信息
            updateUnreadNum2Read();
        }

        // Runs on every path, including empty results, so the pull indicator always stops after a
        // local reload.
        mListView.onRefreshComplete();
    }

    /**
     * 当list被点开的时候，该消息设置为已读信息
     */
    private void updateUnreadNum2Read() {
        // Fetches the unread notifications of the thumb-down action type and marks each one read
        // by its post-related id, one update per row. Null entries are skipped, and a null result
        // does nothing.
        ArrayList<PostRelatedModel> relatedDataStore = PostNotificationRelatedDao.queryPostNotificationUnreadRelatedId(PostGlobal.NOTIFYCATION_NOT_READ, PostGlobal.POST_ACTION_TYPE_THUMB_DOWN);
        if (relatedDataStore != null) {
            for (PostRelatedModel postRelatedModel : relatedDataStore) {
                if (postRelatedModel != null) {
                    PostNotificationRelatedDao.updatePostNotificationReadNum(PostGlobal.NOTIFYCATION_READ, postRelatedModel.getPostRelatedId());
                }
            }
        }
    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            case R.id.iv_back:
                // Returns RESULT_OK with the launching intent to the caller before closing.
                setResult(RESULT_OK, getIntent());
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Listens for deletions of posts, comments, forwards and contacts, for sync results and for
     * refresh timeouts. On Android 13 (TIRAMISU) and later the receiver is registered as not
     * exported; earlier versions instead pass CommonGlobal's permission, so only senders holding
     * it are delivered.
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        //删除微圈Post接受的广播的过滤器
        filter.addAction("com_lorsato_fragment_MainTabFmPost_action_del_post");
        //删除微圈评论接受的广播的过滤器
        filter.addAction("com_lorsato_activity_post_PostViewActivity_action_del_comment");
        //删除微圈转发接受的广播的过滤器
        filter.addAction("com_lorsato_fragment_MainTabFmPost_action_del_forward");
        //更新列表重新同步数据接受的广播的过滤器
        filter.addAction("com_lorsato_activity_post_PostNotificationActivity_sync_notification_list");
        //刷新超时接受的数据的过滤器
        filter.addAction("action_refreash_post_notification_time_out");
        //删除好友接受的更改Post数据的广播的过滤器
        filter.addAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");
        //删除领导接受的更改Post数据的广播的过滤器
        filter.addAction("com_lorsato_activity_ContactLeaderFragment_delete_leader");
        //根据转发的帖子ID来删除我转发的PostRelated内的帖子
        filter.addAction("post_notify_del_post_related_forward");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com_lorsato_fragment_MainTabFmPost_action_del_post"://删除微圈广播
                    // The default of -1 applies when the extra is absent. Work is done only if
                    // some adapter row has this post id.
                    long postId = intent.getLongExtra("delete_postId", -1);
                    if (isDataContainPost(postId)) {
                        // The toast shows only while this screen is the current activity and the
                        // deleting account differs from the current user; the row is removed
                        // either way.
                        if (LorsatoApp.currentActivity == PostNotificationActivity.this) {
                            long account_id = intent.getLongExtra("account_id", 0);
                            if (account_id != LorsatoApp.getInstance(PostNotificationActivity.this).getRoot().getMe().accountId) {
                                String name = intent.getStringExtra("name");
                                String content = String.format(getString(R.string.someone_delete_post), name);
                                MyToastUtil.showToast(PostNotificationActivity.this, content, Toast.LENGTH_SHORT);
                            }
                        }
                        if (null != mAdapter) {
                            mAdapter.removePost(postId);
                        }
                    }
                    break;
                case "com_lorsato_activity_post_PostViewActivity_action_del_comment"://删除微圈评论广播
                    // Same pattern as post deletion, but matched against comment ids through
                    // isDataContainComment.
                    long commentId = intent.getLongExtra("action_delete_commentId", -1);
                    if (isDataContainComment(commentId)) {
                        if (LorsatoApp.currentActivity == PostNotificationActivity.this) {
                            long account_id = intent.getLongExtra("account_id", 0);
                            if (account_id != LorsatoApp.getInstance(PostNotificationActivity.this).getRoot().getMe().accountId) {
                                String name = intent.getStringExtra("name");
                                String content = String.format(getString(R.string.someone_delete_comment), name);
                                Toast.makeText(PostNotificationActivity.this, content, Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (null != mAdapter) {
                            mAdapter.removeComment(commentId);
                        }
                    }
                    break;
                case "com_lorsato_fragment_MainTabFmPost_action_del_forward"://删除微圈转发广播
                    long postId1 = intent.getLongExtra("postId", -1);
                    // A forward deletion is identified by post id, action time and action account
                    // together, and all three must match one row.
                    long action_time = intent.getLongExtra("post_forward_del_action_time", -1);
                    long action_Id = intent.getLongExtra("post_forward_del_action_id", -1);

                    if (isForwardContain(postId1, action_time, action_Id)) {
                        if (LorsatoApp.currentActivity == PostNotificationActivity.this) {
                            if (action_Id != LorsatoApp.getInstance(PostNotificationActivity.this).getRoot().getMe().accountId) {
                                String name = intent.getStringExtra("name");
                                String content = String.format(getString(R.string.someone_delete_forward), name);
                                Toast.makeText(PostNotificationActivity.this, content, Toast.LENGTH_SHORT).show();
                            }
                        }
                        mAdapter.removePostForward(postId1, action_time, action_Id);
                    }
                    break;
                case "com_lorsato_activity_post_PostNotificationActivity_sync_notification_list"://重新刷新数据
                    // isRefreash comes from the gesture that started the sync. If true, the newest
                    // page is reloaded from id 0, and the refresh time is saved to preferences and
                    // shown in the header. If false, the cursor is re-read from the adapter's last
                    // row and the page after it is appended.
                    if (isRefreash) {
                        //刷新数据时间标示
                        SharedPreferencesUtil.writeValueByKey(PostNotificationActivity.this, "update_time_notification_post", DateFormatUtil.getRefreshTime(PostNotificationActivity.this));
                        PostNotificationActivity.this.mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(PostNotificationActivity.this));
                        //首先加载数据到adapter中
                        loadData2View(PostGlobal.NOTIFYCATION_PULLDOWN, 0L, PostNotificationActivity.this.startIndex, PostGlobal.POST_ACTION_TYPE_THUMB_DOWN, PostGlobal.POST_NOTIFICATION_LIST_LIMIT);
                    } else {
                        if (mAdapter != null) {
                            if (mAdapter.getPostRelatedData() != null && mAdapter.getPostRelatedData().size() > 0) {
                                startRelatedId = mAdapter.getPostRelatedData().get(mAdapter.getPostRelatedData().size() - 1).getPostRelatedId();
                            }
                        }
                        //首先加载数据到adapter中
                        loadData2View(PostGlobal.NOTIFYCATION_PULLUP, startRelatedId, startIndex, PostGlobal.POST_ACTION_TYPE_THUMB_DOWN, PostGlobal.POST_NOTIFICATION_LIST_LIMIT);
                    }
                    break;
                case "action_refreash_post_notification_time_out"://刷新超时
                    // On timeout, the header shows the timeout and network-error texts. The pull
                    // itself is completed by the call at the end of onReceive.
                    mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getString(R.string.time_out));
                    mListView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.net_unusual));
                    break;
                case "com_lorsato_activity_ContactDetailInfoActivity_delete_friend"://删除好友广播
                case "com_lorsato_activity_ContactLeaderFragment_delete_leader"://删除领导广播
                    // Friend and leader removal share this branch: the adapter is given the
                    // removed account id and the current user's id. The default of 0 applies when
                    // no account_id extra is sent.
                    long account_id = intent.getLongExtra("account_id", 0);
                    if (mAdapter != null) {
                        mAdapter.removeMyRelationPost(account_id, LorsatoApp.getInstance().getRoot().getMe().accountId);
                    }
                    break;
                case "post_notify_del_post_related_forward"://根据帖子ID来删除我转发的PostRelated内的帖子
                    long currentPostId = intent.getLongExtra("postId", -1);  //所删除的我转发的原帖的ID
                    if (null != mAdapter) {
                        // Removes rows by the original post id, with no containment check first,
                        // unlike the post-deletion branch.
                        mAdapter.removePost(currentPostId);
                    }
                    break;
            }
            // Runs after every handled action, so a pending pull indicator stops even for
            // broadcasts that are not sync results.
            mListView.onRefreshComplete();
        }

        /**
         * 判断当前现在的集合中是否有画面中点击的这条好友转发的小贴
         *
         * @param _postId        转发的帖子ID
         * @param _actionTime    转发的帖子时间
         * @param _actionAccount 转发的账户ID
         * @return 含有，返回true，不含有，返回false
         */
        private boolean isForwardContain(long _postId, long _actionTime, long _actionAccount) {
            boolean isContainPost = false;
            if (mAdapter == null) {
                return false;
            }

            // Linear scan that stops at the first match. Requiring all three fields tells apart
            // two forwards of the same post made by different accounts or at different times.
            for (PostRelatedModel relatedModel : mAdapter.getPostRelatedData()) {
                if (relatedModel.getPostId() == _postId
                        && relatedModel.getActionTime() == _actionTime
                        && relatedModel.getActionAccountId() == _actionAccount) {
                    isContainPost = true;
                    break;
                }
            }
            return isContainPost;
        }

        /**
         * 判断当前现在的集合中是否有画面中点击的这条好友发布的小贴
         *
         * @param postId 帖子的Id
         * @return 含有是true，不含有是false
         */
        private boolean isDataContainPost(long postId) {
            boolean isContainPost = false;
            if (mAdapter == null) {
                return false;
            }

            // Matches on the row's post id, and stops at the first hit.
            for (PostRelatedModel relatedItem : mAdapter.getPostRelatedData()) {
                if (relatedItem.getPostId() == postId) {
                    isContainPost = true;
                    break;
                }
            }
            return isContainPost;
        }

        /**
         * 判断当前现在的集合中是否有画面中点击的这条好友评论的小贴里面的这条评论
         *
         * @param commentId 帖子的评论的Id
         * @return 含有是true，不含有是false
         */
        private boolean isDataContainComment(long commentId) {
            boolean isContainComment = false;
            if (mAdapter == null) {
                return false;
            }

            for (PostRelatedModel relatedItem : mAdapter.getPostRelatedData()) {
                // Comment ids are compared with each row's action post id, not its post id.
                if (relatedItem.getActionPostId() == commentId) {
                    isContainComment = true;
                    break;
                }
            }
            return isContainComment;
        }
    };

    @Override
    public void onBackPressed() {
        finish();
        // The slide-right transition is applied right after finish so the closing animation plays.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate and is done before the superclass teardown.
        unregisterReceiver(receiver);//卸载接收器的声明
        super.onDestroy();
    }

}
