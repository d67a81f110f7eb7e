/*
 * Shows one member's posts in a pull-to-refresh list, filled from the local post-related table and
 * kept current by asking the server, through the C2S controller, to sync more rows. Server results
 * arrive as broadcasts handled by a receiver registered in onCreate. Pull-down sets isRefresh to
 * true and requests from id 0; pull-up sets it to false and requests from the oldest shown row.
 * The receiver reads that flag to choose between merging newest rows at the top and appending an
 * older page. Delete requests sent from the adapter through IDelPost show a spinner, which the
 * matching result broadcast dismisses.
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
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.interfaces.IDelPost;
import com.lorsato.w.adapter.post.PostListAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.PostRelatedDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.PostModel;
import com.lorsato.w.model.PostRelatedModel;
import com.lorsato.w.pdu.c2s.C2S_PostSyncList;
import com.lorsato.w.pdu.s2c.S2C_PostNotify;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the back-button click handler, the pull-to-refresh listener and the IDelPost callback
 * the adapter uses for delete actions, so all three paths share the state fields below.
 */
public class MemberPostListActivity extends BaseActivity implements View.OnClickListener,
                                                                    PullToRefreshBase.OnRefreshListener2<ListView>,
                                                                    IDelPost{
    /**
     * Shown instead of the list whenever handleViewShow receives an empty list.
     */
    private TextView mNoneView;
    private ImageView ivBackView;
    private PullToRefreshListView mPostListView;
    private Context context;
    
    /**
     * Null until loadPostViewData or a pull-up sync first builds it; many receiver cases check for
     * null before using it.
     */
    private PostListAdapter mPostListAdapter;
    
    /**
     * Member whose posts are listed, read from the "account_id" extra and -1 when that extra is
     * absent.
     */
    private long accountId;
    private String nickName;
    
    private ProgressSpinnerDialog mProgressDialog;
    
    /**
     * True means the next sync-list broadcast is treated as a pull-down refresh; false means it
     * delivers a page of older rows for pull-up.
     */
    private boolean isRefresh = true;
    
    /**
     * While true and an adapter exists, a refresh replaces the whole list with the latest 20 rows
     * instead of merging new rows on top.
     */
    private boolean isFirstSyncList = true;
    /**
     * Paging cursor for pull-up: the post-related id of the oldest row on screen, or 0 when the
     * list is empty; the receiver reuses it to read the same page back from the database.
     */
    private long startPostRelatedId = 0;
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Sync finished: the rows are already in the database, so this branch only reloads
                // from it according to the pull direction.
                case "com_lorsato_fragment_MainTabFmPost_sync_post_list" :
                    if (isRefresh) {
                        mPostListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(context));
                        isRefresh = true;
                        loadPostViewData();
                        // After the first sync, later refreshes merge newer rows instead of
                        // replacing the whole list.
                        isFirstSyncList = false;
                    } else {
                        // Reads the older page of up to 20 rows from the cursor set in
                        // pullUp2LoadMore, with accountId passed as both host and actor.
                        List<PostRelatedModel> relatedDataItemList = getPostRelatedModelsFromDB(accountId, accountId, startPostRelatedId, 20);
                        if (relatedDataItemList != null && relatedDataItemList.size() > 0) {
                            if (mPostListAdapter == null) {
                                mPostListAdapter = new PostListAdapter(context, relatedDataItemList, MemberPostListActivity.this);
                                mPostListView.setAdapter(mPostListAdapter);
                                isFirstSyncList = false;
                            } else {
                                mPostListAdapter.addAll(relatedDataItemList);
                                isFirstSyncList = false;
                            }
                        } else {
                            // An empty page means the end of the list, so the pull-up footer shows
                            // the no-more-data label.
                            mPostListView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
                        }
                        mPostListView.onRefreshComplete();
                        // Returns early, so this pull-up path skips the shared stopProgressDialog
                        // call at the end; the refresh animation was already completed just above.
                        return;
                    }
                    break;
                case "com_lorsato_fragment_MainTabFmPost_del_post" :
                    // A result of 1 means the server accepted the delete; any other value leaves
                    // the list as it is.
                    if (intent.getIntExtra("com_lorsato_fragment_MainTabFmPost_del_post_result", 0) == 1) {
                        long needDeletePostId = intent.getLongExtra("notify_delete_postId", 0);
                        if (mPostListAdapter != null) {
                            mPostListAdapter.removePost(needDeletePostId);
                        }
                    }
                    break;
                // After removing the row, the latest 20 rows are re-read from the database only to
                // decide whether the empty view should be shown.
                case "com_lorsato_fragment_MainTabFmPost_action_del_post":
                    long postId = intent.getLongExtra("delete_postId", -1L);
                    if (mPostListAdapter != null) {
                        mPostListAdapter.removePost(postId);
                    }
                    List<PostRelatedModel> relatedDataStore = getLatest20PostRelatedFromDB();
                    handleViewShow(relatedDataStore);
                    break;
                // A deleted comment changes the shown posts, so the list is reloaded in refresh
                // mode.
                case "com_lorsato_activity_post_PostViewActivity_action_del_comment":
                    isRefresh = true;
                    loadPostViewData();
                    break;
                // A forward is identified by post id, action time and actor account together. The
                // row is removed only on state 1 when it is shown; every other case, including a
                // missing row, gets the failure toast. isForwardContain returns false when there
                // is no adapter, so the adapter is non-null on the removal path.
                case "post_del_forward": {
                    long _postId = intent.getLongExtra("postId", -1L);
                    int state = intent.getIntExtra("post_forward_del_state", 0);
                    long _actionTime = intent.getLongExtra("post_forward_del_action_time", -1L);
                    long _actionAccountId = intent.getLongExtra("post_forward_del_action_id", -1L);
                    if(state == 1 && isForwardContain(_postId, _actionTime, _actionAccountId)) {
                        mPostListAdapter.removePostForward(_postId, _actionTime, _actionAccountId);
                        Toast.makeText(context, R.string.post_successfully_deleted, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.post_failed_deleted, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Another user's forward was deleted. The toast naming that user appears only
                // while this activity is in front and the actor is not the signed-in account, but
                // the row is removed in every case.
                case "com_lorsato_fragment_MainTabFmPost_action_del_forward": {
                    long _postId = intent.getLongExtra("postId", -1L);
                    long _actionTime = intent.getLongExtra("post_forward_del_action_time", -1L);
                    long _actionAccountId = intent.getLongExtra("post_forward_del_action_id", -1L);
                    if (isForwardContain(_postId, _actionTime, _actionAccountId)) {
                        if (LorsatoApp.currentActivity == MemberPostListActivity.this
                                && _actionAccountId != LorsatoApp.getInstance(MemberPostListActivity.this).getRoot().getMe().accountId) {
                            String actionAccountName = intent.getStringExtra("name");
                            String toastContent = String.format(getString(R.string.someone_delete_forward), actionAccountName);
                            Toast.makeText(context, toastContent, Toast.LENGTH_SHORT).show();
                        }
                        mPostListAdapter.removePostForward(_postId, _actionTime, _actionAccountId);
                    }
                    break;
                }
                // Rows in the adapter are rewritten from the old account id to the new one.
                case "com_lorsato_activity_contact_action_change_account_id":
                    long oldAccountId = intent.getLongExtra("old_account_id", 0);
                    long newAccountId = intent.getLongExtra("new_account_id", 0);
                    if(mPostListAdapter != null) {
                        mPostListAdapter.updateRelatedInfoInSession(newAccountId, oldAccountId);
                    }
                    break;
                case "post_action_have_be_delete_post":
                    int postTypeDelete = intent.getIntExtra("post_type_delete", 0);
                    // Only the "post no longer exists" type removes the row; other delete types
                    // are ignored here.
                    if(postTypeDelete == S2C_PostNotify.TYPE_POST_NOT_EXIST) {
                        long deletePostId = intent.getLongExtra("postId", 0);
                        if(mPostListAdapter != null) {
                            mPostListAdapter.removePost(deletePostId);
                        }
                    }
                    break;
                case "com_lorsato_pdu_s2c_S2C_PostStatus_sync_status":
                    // Fresh counters for one post are copied into the cached rows, then the list
                    // is redrawn.
                    PostModel postModel = (PostModel) intent.getSerializableExtra("postModel");
                    if(mPostListAdapter != null) {
                        addPostViewCountInCache(postModel, mPostListAdapter.getPostRelatedData());
                        mPostListAdapter.notifyDataSetChanged();
                    }
                    break;
                case "post_notify_del_post_related_forward":
                    long postId1 = intent.getLongExtra("postId", -1L);
                    if (mPostListAdapter != null) {
                        mPostListAdapter.removePost(postId1);
                    }
                    break;
            }
            // Every case except the pull-up path of the sync case reaches here, which dismisses a
            // pending delete spinner and ends any pull animation.
            stopProgressDialog();
            mPostListView.onRefreshComplete();
        }
    };

    /**************************************life cycle***********************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_account_list_activity);
        accountId = getIntent().getLongExtra("account_id", -1L);
        nickName = getIntent().getStringExtra("nick_name");
        // initView must run before addReceiver and firstLoadData, because it assigns the context
        // field both of them use.
        initView();
        setListener();
        
        addReceiver();
        
        // Runs after the receiver is registered, so the sync response broadcast cannot arrive
        // unheard.
        firstLoadData();
    }
    
    /**********************************UI ui operation**********************************************/
    @Override
    protected void initView() {
        TextView titleView = (TextView) findViewById(R.id.post_account_list_tv_title);
        mNoneView = (TextView) findViewById(R.id.tv_no_post);
        mPostListView = (PullToRefreshListView) findViewById(R.id.post_account_list_refresh);
        ivBackView = (ImageView) findViewById(R.id.post_account_list_iv_back);
        
        // Everything that registers the receiver, shows toasts or builds the adapter goes through
        // this field.
        context = this;
        titleView.setText(String.format(getString(R.string.posts_member_title), nickName));
        // Restores the last refresh time that loadPostViewData saved under the same key.
        mPostListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_member_post"));
    }

    @Override
    protected void setListener() {
        ivBackView.setOnClickListener(this);
        mPostListView.setOnRefreshListener(this);
    }
    
    @Override
    public void onClick(View v) {
        onBackPressed();
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pullDown2Refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pullUp2LoadMore();
    }
    
    /*******************************business logic*************************************************/

    private List<PostRelatedModel> getPostRelatedModelsFromDB(long _hostAccountId, long _actionAccountId, long _startRelatedId, int _limit) {
        // Every caller passes accountId as both the host and the actor account.
        return PostRelatedDao.queryMemberPostRelatedList(_hostAccountId, _actionAccountId, _startRelatedId, _limit);
    }
    
    /**
     * isRefresh starts as true, so loadPostViewData builds the adapter from cached rows; the sync
     * from id 0 then returns with isFirstSyncList still true, which makes the receiver replace the
     * list with the latest 20.
     */
    private void firstLoadData() {
        if (isLocalDBExistData()) {
            loadPostViewData();
        }
        
        if (DeviceUtil.isNetConnected(context)) {
            requestSyncPostList(0, 20);
        }
    }
    
    private void requestSyncPostList(long _startRelatedId, int _limit) {
        // When the app has no root object, nothing is sent and no sync broadcast will follow.
        if (LorsatoApp.getInstance(this).getRoot() != null) {
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().syncPostList(C2S_PostSyncList.TYPE_MEMBER_POST, this.accountId, _startRelatedId, _limit);
        }
    }
    
    /**
     * The flag is set before the request so the receiver handles the reply as a refresh.
     */
    private void pullDown2Refresh() {
        isRefresh = true;
        if (DeviceUtil.isNetConnected(this)) {
            requestSyncPostList(0, 20);
        } else {
            mPostListView.onRefreshComplete();
            MyToastUtil.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * The adapter keeps the oldest row last. For example, if the last row has post-related id
     * 1050, the request asks for 20 rows from 1050, and the receiver later reads the same page
     * from the database using the same cursor. With no network, the pull animation is stopped and
     * an error toast shown.
     */
    private void pullUp2LoadMore() {
        isRefresh = false;
        
        if (mPostListAdapter != null 
                && mPostListAdapter.getPostRelatedData().size() != 0) {
            PostRelatedModel oldestModel = mPostListAdapter.getPostRelatedData().get(mPostListAdapter.getPostRelatedData().size() - 1);
            startPostRelatedId = oldestModel.getPostRelatedId();
        } else {
            startPostRelatedId = 0;
        }
        
        if (DeviceUtil.isNetConnected(context)) {
            requestSyncPostList(startPostRelatedId, 20);
        } else {
            mPostListView.onRefreshComplete();
            MyToastUtil.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Never returns null: a null DAO result becomes an empty list, which handleViewShow treats as
     * no posts.
     */
    private List<PostRelatedModel> getLatest20PostRelatedFromDB() {
        List<PostRelatedModel> relatedDataList = new ArrayList<PostRelatedModel>(0);
        List<PostRelatedModel> tempDataLists = getPostRelatedModelsFromDB(accountId, accountId, 0, 20);
        if (tempDataLists != null) {
            relatedDataList.addAll(tempDataLists);
        }
        return relatedDataList;
    }
    
    /**
     * Unlike the paged query, this has no limit and returns every row the DAO reports as later
     * than the given id.
     */
    private List<PostRelatedModel> getAllNewestPostRelatedAfterIdFromDB(long _startPostRelatedId) {
        List<PostRelatedModel> relatedDataList = new ArrayList<PostRelatedModel>();
        List<PostRelatedModel> tempDataLists = PostRelatedDao.queryMemberPostRelatedListLaterThanId(accountId, accountId, _startPostRelatedId);
        if (tempDataLists != null) {
            relatedDataList.addAll(tempDataLists);
        }
        return relatedDataList;
    }
    
    /**
     * Does nothing unless isRefresh is true. With an adapter during the first sync, it replaces
     * everything with the latest 20. With an adapter later, it prepends the rows later than the
     * newest shown id, or, if the list is empty, every stored row. Without an adapter, it builds
     * one from the latest 20.
     */
    private void loadPostViewData() {
        if (isRefresh) {
            SharedPreferencesUtil.writeValueByKey(this, "update_time_member_post", DateFormatUtil.getRefreshTime(this));
            mPostListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(this));
            if (mPostListAdapter != null && isFirstSyncList) {
                List<PostRelatedModel> relatedDataStore = getLatest20PostRelatedFromDB();
                handleViewShow(relatedDataStore);
                mPostListAdapter.replaceAll(relatedDataStore);
            } else if (mPostListAdapter != null) {
                if (mPostListAdapter.getPostRelatedData().size() > 0) {
                    // The empty view is not re-checked here because the list already has rows.
                    mPostListAdapter.addAllToFist((getAllNewestPostRelatedAfterIdFromDB(mPostListAdapter.getLatestPostRelatedId())));
                } else {
                    List<PostRelatedModel> relatedDataStore = getAllNewestPostRelatedAfterIdFromDB(0);
                    handleViewShow(relatedDataStore);
                    mPostListAdapter.addAllToFist(relatedDataStore);
                }
            } else {
                List<PostRelatedModel> relatedDataStore = getLatest20PostRelatedFromDB();
                handleViewShow(relatedDataStore);
                mPostListAdapter = new PostListAdapter(this, relatedDataStore, this);
                mPostListView.setAdapter(mPostListAdapter);
            }
        }
        
    }
    
    private void handleViewShow(List<PostRelatedModel> relatedDataStore) {
        // Validator decides emptiness, so a null list also shows the "no post" view.
        if (Validator.isEmpty(relatedDataStore)) {
            mNoneView.setVisibility(View.VISIBLE);
            mPostListView.setVisibility(View.GONE);
        } else {
            mNoneView.setVisibility(View.GONE);
            mPostListView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * True whenever the DAO returns a list at all, even an empty one; only a null result skips the
     * initial local load.
     */
    private boolean isLocalDBExistData() {
        return getPostRelatedModelsFromDB(accountId, accountId, 0, 20) != null;
    }
    
    /**
     * Created once with the "deleting" text and reused for every later delete request.
     */
    private void showProgressDialog() {
        if(mProgressDialog == null){
            mProgressDialog = new ProgressSpinnerDialog(context, context.getString(R.string.post_deleting));
        }
        mProgressDialog.show(true);
    }
    
    private void stopProgressDialog() {
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }
    
    /**
     * Matches on post id without stopping at the first hit, so every cached row for the same post
     * gets the view, thumbs-up, thumbs-down and comment counts.
     */
    private void addPostViewCountInCache(PostModel _postModel,List<PostRelatedModel> _postDataStore) {
        if(_postModel != null && _postDataStore != null && _postDataStore.size() > 0) {
            for (PostRelatedModel postRelatedModel : _postDataStore) {
                if(postRelatedModel.getPostId() == _postModel.getPostId()) {
                    postRelatedModel.setViewCount(_postModel.getViewCount());
                    postRelatedModel.setThumpDownCount(_postModel.getThumpDownCount());
                    postRelatedModel.setThumpUpCount(_postModel.getThumpUpCount());
                    postRelatedModel.setCommentCount(_postModel.getCommentCount());
                }
            }
        }
    }

    /**
     * Must list every action the receiver's switch handles; an action left out here never reaches
     * onReceive.
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_lorsato_fragment_MainTabFmPost_sync_post_list");
        filter.addAction("com_lorsato_fragment_MainTabFmPost_del_post");
        filter.addAction("com_lorsato_fragment_MainTabFmPost_action_del_post");
        filter.addAction("com_lorsato_activity_post_PostViewActivity_action_del_comment");
        filter.addAction("post_del_forward");
        filter.addAction("com_lorsato_fragment_MainTabFmPost_action_del_forward");
        filter.addAction("com_lorsato_activity_contact_action_change_account_id");
        filter.addAction("post_action_have_be_delete_post");
        filter.addAction("com_lorsato_pdu_s2c_S2C_PostStatus_sync_status");
        filter.addAction("post_notify_del_post_related_forward");
        // On Android 13 and later the receiver is registered as not exported; on older versions
        // senders must hold the permission defined in CommonGlobal instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * All three ids must match the same row; a matching post id alone is not enough.
     */
    private boolean isForwardContain(long _postId, long _actionTime, long _actionAccountId) {
        boolean found = false;
        if (mPostListAdapter == null) {
            return found;
        }
        for (PostRelatedModel relatedModel : mPostListAdapter.getPostRelatedData()) {
            if (relatedModel.getPostId() == _postId && relatedModel.getActionTime() == _actionTime && relatedModel.getActionAccountId() == _actionAccountId) {
                found = true;
                break;
            }
        }
        return found;
    }

    /***********************************life cycle**********************************************/
    @Override
    protected void onDestroy() {
        stopProgressDialog();
        super.onDestroy();
        // Unregistering matches the registration in onCreate through the same context field.
        context.unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly and applies the slide-right animation when the screen closes.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void onDeletePost(long postId) {
        // The spinner stays up until a result broadcast reaches the shared stopProgressDialog call
        // in the receiver.
        showProgressDialog();
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().doPostActionDelPost(postId);
    }

    @Override
    public void onDeleteForward(long _postId, long _actionTime, long _actionAccountId) {
        showProgressDialog();
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().doPostActionDelForward(_postId, _actionTime, _actionAccountId);
    }
    
    
}
