/*
 * Shows the current account's post feed in a pull-to-refresh list and keeps it in step with the
 * server and the local database. Sync and delete requests go out through the root's C2S
 * controller. Their results arrive later as broadcasts to one receiver, which rereads rows through
 * PostRelatedDao and updates the list adapter. The shared flags isRefresh, isFirstSyncList and
 * startPostRelatedId tell that receiver whether a sync result belongs to a pull-down or a
 * load-more and which page to read. The receiver is registered at the end of view creation and
 * unregistered in onDestroy.
 */
package com.lorsato.w.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.Root;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.MainActivity;
import com.lorsato.w.activity.interfaces.IDelPost;
import com.lorsato.w.activity.post.PostAddActivity;
import com.lorsato.w.activity.post.PostNotificationActivity;
import com.lorsato.w.adapter.post.PostListAdapter;
import com.lorsato.w.base.BaseFragment;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.PostNotificationRelatedDao;
import com.lorsato.w.dao.PostRelatedDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.global.PostGlobal;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The list adapter is built with this fragment as its IDelPost, so the delete callbacks at the
 * bottom are driven from list rows, and this fragment receives its own pull-down and pull-up
 * events.
 */
public class MainTabFmPost extends BaseFragment implements View.OnClickListener, IDelPost,PullToRefreshBase.OnRefreshListener2<ListView>{

	private TextView tv_notification;
	private ImageView add_post_view;
	private FrameLayout mNetWrokLayout;
	
	private RelativeLayout relativeBar;
	private PullToRefreshListView mPostListView;
	private ProgressSpinnerDialog mProgressDialog;
	private PostListAdapter mPostListAdapter;
	/**
	 * True while the next sync-list broadcast should be treated as a pull-down result.
	 * pullDown2Refresh sets it to true and pullUp2LoadMore sets it to false; the receiver reads it
	 * to pick a branch.
	 */
	private boolean isRefresh = true;
	/**
	 * Stays true until the first pull-down sync result has been handled. While it is true, a
	 * pull-down asks for the first 20 entries instead of only newer ones, and loadPostViewData
	 * replaces the whole list.
	 */
	private boolean isFirstSyncList = true;
	/**
	 * Load-more cursor holding the related id of the oldest entry shown when the last load-more
	 * began; the receiver reuses it to read the same page from the database once the server has
	 * synced it.
	 */
	private long startPostRelatedId = 0;
	 
	/**
	 * Related ids of the entries whose status was last requested by syncCachePostStatus; the
	 * status-list broadcast refreshes only these entries.
	 */
	private List<Long> needSycnStatusPostRelatedIds;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Views must exist before setListener and the data load touch them. The receiver is
		// registered only after firstLoadData has run.
		View mView = inflater.inflate(R.layout.main_tab_fm_post, container, false);
		initViews(mView);
		setListener();
		firstLoadData();
		addReceiver();
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setNetWorkStatus();
		// Auto-refreshes only when the current activity, cast to MainActivity, is showing the post
		// tab, the list is scrolled to the top and an adapter already exists.
		if (LorsatoApp.currentActivity != null && 
				((MainActivity) LorsatoApp.currentActivity).getCurrentFragmentIdx() == MainGlobal.TAB_POST 
				&& mPostListView.getRefreshableView().getFirstVisiblePosition() == 0
				&& mPostListAdapter !=  null){
			Log.i("lorsato","自动下拉刷新");
			pullDown2Refresh();
		}
	}
	
	private void initViews(View _mView) {
		tv_notification = (TextView) _mView.findViewById(R.id.relative_txt);
		mPostListView = (PullToRefreshListView) _mView.findViewById(R.id.post_listView);
		relativeBar = (RelativeLayout) _mView.findViewById(R.id.relative_bar_layout);
		mNetWrokLayout = (FrameLayout) _mView.findViewById(R.id.fl_network_error);
		add_post_view = (ImageView) _mView.findViewById(R.id.add_post_view);
		// Restores the last refresh time saved under "update_time_post", which the receiver writes
		// after each pull-down sync.
		mPostListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.
				readValueByKey(getActivity(), "update_time_post"));
	}

	/**
	 * Shows the network-error banner when offline; it is also called on connectivity-change
	 * broadcasts.
	 */
	private void setNetWorkStatus() {
		if (DeviceUtil.isNetConnected(getActivity())) {
			mNetWrokLayout.setVisibility(View.GONE);
		} else {
			mNetWrokLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		relativeBar.setOnClickListener(this);
		add_post_view.setOnClickListener(this);
		mNetWrokLayout.setOnClickListener(this);
		mPostListView.setOnRefreshListener(this);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When offline, the refresh is completed at once so the pull-down header does not keep
		// spinning.
		if (DeviceUtil.isNetConnected(getActivity())) {
		pullDown2Refresh();	
		}else {
			Toast.makeText(getActivity(),getActivity().getString(R.string.net_error),
					 Toast.LENGTH_SHORT).show();
			refreshView.onRefreshComplete();
		}
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pullUp2LoadMore();
	}
	
	/**
	 * With any stored rows, the list is built straight from the database (isRefresh starts true
	 * and no adapter exists yet, so a new adapter with the latest 20 is created). Otherwise the
	 * first 20 are requested and shown only when the sync broadcast arrives.
	 */
	private void firstLoadData() {
		if (isLocalDBExistData()) {
			loadPostViewData();
		}else {
			requestSyncPostList(0,20);
		}
	}

	/**
	 * Returns without sending anything when there is no root or no signed-in account.
	 */
	private void requestSyncPostList(long _startRelatedId,int _limit) {
		Root	root = LorsatoApp.getInstance(getActivity()).getRoot();
		if (root == null || root.getMe() == null) {
			return;
		}
		root.getC2SCtrl().syncPostList(C2S_PostSyncList.TYPE_TAB_POST,root.getMe().accountId,_startRelatedId,_limit);
	}

	/**
	 * Only entries of the plain post action type are collected, and their post ids are sent for a
	 * status sync. Example: with two posts and one forward shown, two ids are sent. No request is
	 * made when none match. The id list is rebuilt on every call, so a newer call replaces the set
	 * the status-list broadcast will use.
	 */
	public void syncCachePostStatus() {
		 needSycnStatusPostRelatedIds = new ArrayList<Long>(0) ;
		 List<Long> needSycnStatusPostIds = new ArrayList<Long>(0);
		for (PostRelatedModel model : mPostListAdapter.getPostRelatedData()) {
			if (model.getActionType() == PostGlobal.POST_ACTION_TYPE_POST) {
				needSycnStatusPostIds.add(model.getPostId());
				needSycnStatusPostRelatedIds.add(model.getPostRelatedId());
			}
		}
		if (needSycnStatusPostIds.size() > 0) {
			LorsatoApp.getInstance(getActivity()).getRoot().getC2SCtrl().syncPostStatus(needSycnStatusPostIds.toArray(new Long[needSycnStatusPostIds.size()]));
		}
	}

	/**
	 * After the first sync and with a non-empty list, this asks for entries after the latest
	 * related id with a limit of 0 and also resyncs the counts of shown posts. In every other case
	 * it asks for the first 20 entries from 0.
	 */
	private void pullDown2Refresh() {
		isRefresh = true;
		if (!isFirstSyncList && mPostListAdapter != null 
				&&  mPostListAdapter.getPostRelatedData() != null &&
				mPostListAdapter.getPostRelatedData().size() > 0) {
			LorsatoApp.getInstance(getActivity()).getRoot().getC2SCtrl().syncPostList(C2S_PostSyncList.TYPE_TAB_POST, LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId,
					mPostListAdapter.getLatestPostRelatedId(),0);
			syncCachePostStatus();
		}else {
			requestSyncPostList(0, 20);
		}
	}
	
	/**
	 * The cursor is the related id of the last, oldest, list entry, or 0 for an empty list.
	 * Online, only a request is sent and the page is read from the database when the sync
	 * broadcast arrives. Offline, the page is read from the database at once and appended, and a
	 * network-error toast is shown when it is empty.
	 */
	private void pullUp2LoadMore() {
		isRefresh = false;
		if (mPostListAdapter == null || mPostListAdapter.getPostRelatedData().size() == 0) {
			startPostRelatedId = 0;
		}else {
			PostRelatedModel oldestModel = mPostListAdapter.getPostRelatedData().get(mPostListAdapter.getPostRelatedData().size() - 1);
			startPostRelatedId = oldestModel.getPostRelatedId();
		}
		
		if (DeviceUtil.isNetConnected(getActivity())) {			
			requestSyncPostList(startPostRelatedId,20);
		}else {
			List<PostRelatedModel> localData = getPostRelatedModels(startPostRelatedId,20);
			if (localData != null && localData.size() > 0) {
				mPostListAdapter.addAll(localData);
			}else {
				MyToastUtil.showToast(getActivity(),R.string.net_error,0);
			}
			mPostListView.onRefreshComplete();
		}
	}
	
	/**
	 * Lowers the comment count on the first entry with this post id only, then stops; later
	 * entries with the same post id keep their counts.
	 */
	private void deleteCommentCountFromCache(long postId) {
		if (mPostListAdapter != null && mPostListAdapter.getPostRelatedData().size() > 0) {
			for (PostRelatedModel model : mPostListAdapter.getPostRelatedData()) {
				if (model.getPostId() == postId) {
					model.setCommentCount(model.getCommentCount() - 1);
					break;
				}
			}
		}
	}
	
	/**
	 * The unread count drives both the badge on the post tab and the header text. A count above
	 * zero is formatted into the "related to me" string; zero shows the plain text.
	 */
	private void setPostDotView() {
		int unReadNum = PostNotificationRelatedDao.queryAllUnreadNotification(PostGlobal.NOTIFYCATION_NOT_READ,PostGlobal.POST_ACTION_TYPE_THUMB_DOWN);
		((MainActivity)getActivity()).getMainTabView()[MainGlobal.TAB_POST].setCountText(unReadNum);
		if (unReadNum > 0) {
			String unReadStr = String.format(getString(R.string.post_related_to_me),unReadNum);
			tv_notification.setText(unReadStr);
		}else {
			tv_notification.setText(getString(R.string.post_related_to_me_normal));
		}
	}
	
	/**
	 * One filter covers every action the receiver handles, including system connectivity changes.
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com_lorsato_fragment_MainTabFmPost_sync_post_list");
		filter.addAction("com_lorsato_fragment_MainTabFmPost_del_post");
		filter.addAction("com_lorsato_pdu_s2c_S2C_PostStatus_sync_status");
		filter.addAction("com_lorsato_pdu_s2c_S2C_PostStatus_sync_status_list");
		filter.addAction("com_lorsato_activity_post_PostNotificationActivity_sync_notification_list");
		filter.addAction("com_lorsato_fragment_MainTabFmPost_action_del_post");
		filter.addAction("com_lorsato_activity_post_PostViewActivity_action_del_comment");
		filter.addAction("new_post");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("post_action_have_be_delete_post");
		filter.addAction("new_comment");
		filter.addAction("action_refreash_post_time_out");
		filter.addAction("post_del_forward");
		filter.addAction("com_lorsato_fragment_MainTabFmPost_action_del_forward");
		filter.addAction("post_forward");
		filter.addAction("com_lorsato_activity_ContactDetailInfoActivity_delete_friend");
		filter.addAction("com_lorsato_activity_ContactLeaderFragment_delete_leader");
		filter.addAction("com_lorsato_activity_contact_action_change_account_id");
		filter.addAction("post_notify_del_post_related_forward");
		filter.addAction("me_update_avatar_success");
		filter.addAction("com_lorsato_pdu_s2c_S2C_ContactsQueryAccount_success");
		// From API 33 the receiver is registered with the not-exported flag; below that a
		// permission is required of senders instead.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	/**
	 * Copies view, comment and both thumb counts from the server model onto every entry with the
	 * same post id, not just the first. It does nothing for a null model or an empty list.
	 */
	private void addPostViewCountInCache(PostModel _postModel, List<PostRelatedModel> _postDataStore) {
		if (_postModel == null || _postDataStore == null || _postDataStore.size() <= 0) {
			return;
		}
		for (PostRelatedModel model : _postDataStore) {
			if (model.getPostId() == _postModel.getPostId()) {
				model.setViewCount(_postModel.getViewCount());
				model.setCommentCount(_postModel.getCommentCount());
				model.setThumpDownCount(_postModel.getThumpDownCount());
				model.setThumpUpCount(_postModel.getThumpUpCount());
			}
		}
	}
	
	/**
	 * Linear scan by post id; returns false when there is no adapter or no list.
	 */
	private boolean isDataContain(long postId) {
		if (mPostListAdapter != null) {
			List<PostRelatedModel> relatedModelsDataStore = mPostListAdapter.getPostRelatedData();
			if (relatedModelsDataStore != null) {
				for (PostRelatedModel relatedModel : relatedModelsDataStore) {
					if (relatedModel.getPostId() == postId) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Matches only when post id, action time and action account id are all equal, so one forward
	 * entry is picked out from others of the same post.
	 */
	private boolean isForwardContain (long _postId, long _actionTime, long _actionAccountId) {
		if (mPostListAdapter == null) {
			return false;
		}
		for (PostRelatedModel relatedModel : mPostListAdapter.getPostRelatedData()) {
			if (relatedModel.getPostId() == _postId 
					&& relatedModel.getActionTime() == _actionTime 
					&& relatedModel.getActionAccountId() == _actionAccountId) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Every broadcast first dismisses the delete progress dialog, and every branch except
	 * load-more ends at the final onRefreshComplete below.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			stopProgressDialog();
			if ("action_refreash_post_time_out".equals(action)){
				// The time-out label is shown only while this fragment's activity is the current
				// one.
				if (LorsatoApp.currentActivity == getActivity()) {					
					mPostListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getString(R.string.time_out));
				}
			}else if (action.equals("com_lorsato_fragment_MainTabFmPost_sync_post_list")) {
				// Load-more result: the page is reread from the database with the cursor saved in
				// pullUp2LoadMore. The adapter is created if none exists, otherwise the page is
				// appended. An empty page sets the no-more-data label.
				if (!isRefresh) {
					List<PostRelatedModel> relatedDataItemList =  getPostRelatedModels(startPostRelatedId,20);
					if (relatedDataItemList != null && relatedDataItemList.size() > 0) {
						if (mPostListAdapter == null) {
							mPostListAdapter = new PostListAdapter(getActivity(), relatedDataItemList,MainTabFmPost.this);
							mPostListView.setAdapter(mPostListAdapter);
							isFirstSyncList = false;	
						}else {
							mPostListAdapter.addAll(relatedDataItemList);
							isFirstSyncList = false;
						}
					}else {
						// 没有数据了，设置pullToRefresh状态
						mPostListView.getLoadingLayoutProxy(false, true).setCompleteLabel(
								getString(R.string.no_more_data));
					}
					// This branch completes the refresh itself and returns early.
					mPostListView.onRefreshComplete();
					return;
				}else {
					((MainActivity)getActivity()).getMainTabView()[MainGlobal.TAB_POST].setDotVisible(false);
					// Pull-down result: hides the tab dot and saves and shows the refresh time.
					SharedPreferencesUtil.writeValueByKey(getActivity(), "update_time_post", DateFormatUtil.getRefreshTime(getActivity()));
					mPostListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(getActivity()));
					isRefresh = true;
					// loadPostViewData reads isFirstSyncList, so it must run before the flag is
					// cleared; clearing it first would turn the first sync's replace-all into a
					// prepend.
					loadPostViewData();
					isFirstSyncList = false;
					setPostDotView();
				}
			}else if (action.equals("new_post")) {
				long actionAccountId = intent.getLongExtra("account_id", -1);
				// Only a post by the signed-in account triggers a visible refresh and a scroll to
				// the top.
				if (actionAccountId == LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId) {					
					mPostListView.setRefreshing();
					pullDown2Refresh();
					mPostListView.setSelection(0);
				}
			}else if (action.equals("com_lorsato_fragment_MainTabFmPost_del_post")) {
				int deletePostResult = intent.getIntExtra("com_lorsato_fragment_MainTabFmPost_del_post_result", 0);
				// A result of 1 means the delete succeeded; the post id defaults to -1 when the
				// extra is missing.
				if (deletePostResult == 1) {	
					MyToastUtil.showToast(getActivity(),R.string.post_successfully_deleted,0);
					long needDeletePostId = intent.getLongExtra("notify_delete_postId", -1);
					mPostListAdapter.removePost(needDeletePostId);
					setPostDotView();
				}else {
					Toast.makeText(getActivity(), R.string.post_failed_deleted, Toast.LENGTH_SHORT).show();
				}
			}else if (action.equals("com_lorsato_activity_post_PostViewActivity_action_del_comment")) {
				// The cached comment count drops by one before the list is redrawn.
				long	postId = intent.getExtras().getLong("delete_postId");
				deleteCommentCountFromCache(postId);
				if (mPostListAdapter != null) {					
					mPostListAdapter.notifyDataSetChanged();
				}
				setPostDotView();
			}else if (action.equals("com_lorsato_fragment_MainTabFmPost_action_del_post")) {
				long postId = intent.getLongExtra("delete_postId", -1);
				// Nothing happens to the list unless the post is shown. A named toast appears only
				// while this activity is current and the deleter is another account; the badge is
				// recomputed either way.
				if (isDataContain(postId)) {
					if (LorsatoApp.currentActivity == getActivity()) {						
						long accountId = intent.getLongExtra("account_id", 0);
						if (accountId != LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId) {
							String name = intent.getStringExtra("name");
							String toastContent = String.format(getString(R.string.someone_delete_post), name);
							MyToastUtil.showToast(getActivity(), toastContent, 0);
						}
					}
					if (mPostListAdapter != null) {	
						mPostListAdapter.removePost(postId);
					}
				}
				setPostDotView();
			}else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				setNetWorkStatus();
			}else if (action.equals("com_lorsato_activity_post_PostNotificationActivity_sync_notification_list")) {
				setPostDotView();
			}else if (action.equals("post_action_have_be_delete_post")) {
				int deleteType = intent.getIntExtra("post_type_delete", 0);
				// Only the not-exist type removes the post; other delete types are ignored.
				if (deleteType == S2C_PostNotify.TYPE_POST_NOT_EXIST) {
					long postId = intent.getLongExtra("postId", 0);
					if (mPostListAdapter != null) {						
						mPostListAdapter.removePost(postId);
					}
				}
			}else if (action.equals("com_lorsato_pdu_s2c_S2C_PostStatus_sync_status")) {
				// A single post's counts arrive as a serialized PostModel and are copied onto
				// every matching entry.
				PostModel postModel = (PostModel)intent.getSerializableExtra("postModel");
				if (mPostListAdapter != null) {					
					addPostViewCountInCache(postModel,mPostListAdapter.getPostRelatedData());
					mPostListAdapter.notifyDataSetChanged();
				}
			}else if (action.equals("com_lorsato_pdu_s2c_S2C_PostStatus_sync_status_list")) {
				// Each shown entry whose related id was in the last status request gets its four
				// counts reloaded from its database row. An entry with no row keeps its old
				// counts.
				if (needSycnStatusPostRelatedIds != null && needSycnStatusPostRelatedIds.size() > 0) {
					for (PostRelatedModel model : mPostListAdapter.getPostRelatedData()) {
						if (needSycnStatusPostRelatedIds.contains(model.getPostRelatedId())) {
							PostRelatedModel relatedModel = PostRelatedDao.queryPostRelatedByRelatedId(model.getPostRelatedId());
							if (relatedModel != null) {
								model.setViewCount(relatedModel.getViewCount());
								model.setThumpDownCount(relatedModel.getThumpDownCount());
								model.setThumpUpCount(relatedModel.getThumpUpCount());
								model.setCommentCount(relatedModel.getCommentCount());
							}
						}
					}
				}
				mPostListAdapter.notifyDataSetChanged();
			}else if (action.equals("post_del_forward")) {
				long postId = intent.getLongExtra("postId", -1);
				int state = intent.getIntExtra("post_forward_del_state", 0);
				long actionTime = intent.getLongExtra("post_forward_del_action_time", -1);
				long actionAccountId = intent.getLongExtra("post_forward_del_action_id", -1);
				// State 1 is success. The forward is removed only if it is still shown, but the
				// success toast appears either way.
				if (state == 1) {
					if (isForwardContain(postId,actionTime,actionAccountId)) {						
						mPostListAdapter.removePostForward(postId,actionTime,actionAccountId);
					}
					Toast.makeText(getActivity(), R.string.post_successfully_deleted, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getActivity(), R.string.post_failed_deleted, Toast.LENGTH_SHORT).show();
				}
			}else if (action.equals("com_lorsato_fragment_MainTabFmPost_action_del_forward")) {
				long postId = intent.getLongExtra("postId", -1);
				long actionTime = intent.getLongExtra("post_forward_del_action_time", -1);
				long actionAccountId = intent.getLongExtra("post_forward_del_action_id", -1);
				// A forward deleted elsewhere. The named toast appears only while this activity is
				// current and the actor is not the signed-in account.
				if (isForwardContain(postId,actionTime,actionAccountId)) {
					if (LorsatoApp.currentActivity == getActivity()) {						
						if (actionAccountId != LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId) {
							String actionAccountName = intent.getStringExtra("name");
							String toastContent = String.format(getString(R.string.someone_delete_forward), actionAccountName);
							Toast.makeText(getActivity(), toastContent, 0).show();
						}
					}
					mPostListAdapter.removePostForward(postId,actionTime,actionAccountId);
				}
			}else if (action.equals("post_forward")) {
				int forwardState = intent.getIntExtra("post_forward_state", 0);
				// A successful forward triggers a pull-down so the new entry appears.
				if (forwardState == 1) {
					pullDown2Refresh();
				}
			}else if ("com_lorsato_activity_ContactDetailInfoActivity_delete_friend".equals(action) || "com_lorsato_activity_ContactLeaderFragment_delete_leader".equals(action)) {
				// Dropping a friend or leader removes that account's related entries from the
				// adapter.
				long targetAccountId = intent.getLongExtra("account_id", 0);
				if (mPostListAdapter != null) {	
					mPostListAdapter.removeMyRelationPost(targetAccountId);
				}		
			}else if ("com_lorsato_activity_contact_action_change_account_id".equals(action)) {
				// Both ids are handed to the adapter, which swaps the old account id for the new
				// one in shown entries.
				long newAccountId = intent.getLongExtra("new_account_id", 0);
				long oldAccountId = intent.getLongExtra("old_account_id", 0);
				if (mPostListAdapter != null) {	
					mPostListAdapter.updateRelatedInfoInSession(newAccountId, oldAccountId);
				}						
			}else if (action.equals("post_notify_del_post_related_forward")) {
				long targetPostId = intent.getLongExtra("postId", -1);
				if (mPostListAdapter != null) {						
					mPostListAdapter.removePost(targetPostId);
				}	
			}else if ("me_update_avatar_success".equals(action)) { 
				// The avatar version comes from the signed-in account's own info, while the
				// account id comes from the intent.
				int avatarVer = LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountInfo.getAvatarVersion();
				long targetAccountId = intent.getLongExtra("account_id", -1);
				if (mPostListAdapter != null) {
					mPostListAdapter.updateAccountAvatarVersionInSession(targetAccountId, avatarVer);
				}
			}else if ("com_lorsato_pdu_s2c_S2C_ContactsQueryAccount_success".equals(action)) {
				// Here the version comes from the intent and defaults to 0.
				int avatarVer = intent.getIntExtra("avatar_version", 0);
				long targetAccountId = intent.getLongExtra("account_id", -1);
				if (mPostListAdapter != null) {					
					mPostListAdapter.updateAccountAvatarVersionInSession(targetAccountId, avatarVer);
				}
			}
			mPostListView.onRefreshComplete();
		}
	};

	/**
	 * Wraps the first database page in a new list, so a null query result becomes an empty list
	 * and the adapter never gets null.
	 */
	private List<PostRelatedModel> getLatest20PostRelatedFromDB() {
		List<PostRelatedModel> relatedDataList = new ArrayList<PostRelatedModel>();
		List<PostRelatedModel> tempDataLists = getPostRelatedModels(0,20);
		if (tempDataLists != null) {
			relatedDataList.addAll(tempDataLists);
		}
		return relatedDataList;
	}
	
	/**
	 * Queries the DAO with the signed-in account id and the given related id; a null result
	 * becomes an empty list.
	 */
	private List<PostRelatedModel> getAllNewestPostRelatedAfterIdFromDB(long _startPostRelatedId) {
		List<PostRelatedModel> relatedDataList = new ArrayList<PostRelatedModel>();
		List<PostRelatedModel> tempDataLists = PostRelatedDao.queryPostRelatedListLaterThanId(
				LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId, _startPostRelatedId);
		if (tempDataLists != null) {
			relatedDataList.addAll(tempDataLists);
		}
		return relatedDataList;
	}

	/**
	 * Does nothing unless isRefresh is true. Before the first sync, an existing adapter gets the
	 * latest 20. Later, it gets entries after its latest id, or after 0 when empty, added at the
	 * front. Without an adapter, one is created with the latest 20 and attached.
	 */
	private void loadPostViewData() {
		if (isRefresh) {
			if (mPostListAdapter != null && isFirstSyncList) {
				mPostListAdapter.replaceAll(getLatest20PostRelatedFromDB());
			}else if (mPostListAdapter != null) {
				if (mPostListAdapter.getPostRelatedData().size() > 0) {					
					mPostListAdapter.addAllToFist(getAllNewestPostRelatedAfterIdFromDB(mPostListAdapter.getLatestPostRelatedId()));
				}else {
					mPostListAdapter.addAllToFist(getAllNewestPostRelatedAfterIdFromDB(0));
				}
			}else {				
				mPostListAdapter = new PostListAdapter(getActivity(), 
						getLatest20PostRelatedFromDB(), this);
				mPostListView.setAdapter(mPostListAdapter);
			}
		}
	}

	/**
	 * True when the DAO reports more than zero stored rows.
	 */
	private boolean isLocalDBExistData(){
		return PostRelatedDao.localDBRecordSize() > 0;
	}
	
	private List<PostRelatedModel> getPostRelatedModelsFromDB(long _hostAccount,long _startRelatedId,int _limit) {
		return PostRelatedDao.queryPostRelatedList(_hostAccount,_startRelatedId, _limit);
	}
	
	/**
	 * Returns null when no account is signed in; every caller checks for null before using the
	 * result.
	 */
	@SuppressLint("UseSparseArrays")
	private List<PostRelatedModel> getPostRelatedModels(long _startRelatedId,int _limit) {
		return (LorsatoApp.getInstance(getActivity()).getRoot().getMe() != null) ? 
				getPostRelatedModelsFromDB(LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId,_startRelatedId,_limit) : null;
	}

	@Override
	public void onClick(View _view) {
		switch (_view.getId()) {
		// The network banner opens the system settings screen with the same slide animation the
		// other screens use.
		case R.id.fl_network_error:
			Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS); 
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.add_post_view:
			go2AddPostView();
			break;
		case R.id.relative_bar_layout:
			go2RelativeNotificationView();
			break;
		default:
			break;
		}
	}
	
	private void go2RelativeNotificationView() {
		// Header text and tab badge are reset before opening the notification list; request code 1
		// is matched in onActivityResult.
		tv_notification.setText(getString(R.string.post_related_to_me_normal));
		((MainActivity)getActivity()).getMainTabView()[MainGlobal.TAB_POST].setCountText(0);
		Intent intent = new Intent();
		intent.setClass(getActivity(),PostNotificationActivity.class);
		// 当有未读消息时，读完消息返回后，去消除信封上的小红点。
		startActivityForResult(intent, 1);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The badge is recomputed only for code 1 with RESULT_OK and non-null data; otherwise the
		// zeroed badge stays until the next recompute.
		if (resultCode == Activity.RESULT_OK && data != null
				&& requestCode == 1)
			setPostDotView();
	}
	
	private void go2AddPostView() {
		Intent intent = new Intent();
		intent.setClass(getActivity(),PostAddActivity.class);
		// Opens the compose screen with the mode extra set to "add_post".
		intent.putExtra("add_post_or_add_comment","add_post");
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	@Override
	public void onDestroy() {
		// The receiver is unregistered from the same activity it was registered with and then
		// dropped.
		stopProgressDialog();
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		receiver = null;
	}
	
	/**
	 * The dialog is created once with the deleting text and reused; any incoming broadcast
	 * dismisses it.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(getActivity(), getActivity().getString(R.string.post_deleting));
		}
		mProgressDialog.show(true);
	}
	
	private void stopProgressDialog() {
		if (mProgressDialog != null) {			
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Called from a list row through IDelPost. The dialog stays up until the delete-result
	 * broadcast arrives, which also removes the entry on success.
	 */
	@Override
	public void onDeletePost(long _postId) {
		showProgressDialog();
		LorsatoApp.getInstance(getActivity()).getRoot().getC2SCtrl().doPostActionDelPost(_postId);
	}
	
	/**
	 * Same flow for a forward, which is identified by post id, action time and actor. The result
	 * comes back as the forward-delete broadcast.
	 */
	@Override
	public void onDeleteForward(long _postId, long _actionTime,
			long _actionAccountId) {
		showProgressDialog();
		LorsatoApp.getInstance(getActivity()).getRoot().getC2SCtrl().doPostActionDelForward(_postId, _actionTime, _actionAccountId);
	}
}
