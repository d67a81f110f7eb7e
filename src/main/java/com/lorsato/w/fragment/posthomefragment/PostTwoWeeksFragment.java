/*
 * Shows the popular posts of the past two weeks and works the same way as PostAllFragment, but
 * requests the PAST2WEEKS range. It reacts only while post_home_type is 1 and keeps its refresh
 * time under its own key. Pages are requested through pull2Refresh and arrive as broadcasts that
 * fill searchResultList and the adapter. Pull-down and sync broadcasts restart from offset 0, and
 * pull-up continues from the list size. Status and delete broadcasts edit rows that are already
 * shown, and the receiver lives from onCreateView until onDestroy.
 */
package com.lorsato.w.fragment.posthomefragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.post.PostHomeViewAdapter;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PostModel;
import com.lorsato.w.model.PostRelatedModel;
import com.lorsato.w.pdu.s2c.S2C_PostNotify;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.services.PostService;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class PostTwoWeeksFragment extends Fragment {
	private PullToRefreshListView popularPostPastListView;
	//popular 数据
	private ArrayList<PostRelatedModel> searchResultList = new ArrayList<PostRelatedModel>(0);
	private PostHomeViewAdapter postHomeViewAdapter;
	private boolean isPullDown = false; // 用于判断是否是下拉刷新，默认为false,下拉为true
	private int offset = 0;
	/**
	 * Records the start index of the rows a pull-up reply should append, taken before the request
	 * is sent.
	 */
	private int realOffset = 0;//记录实际去数去掉重复的
	// 用于等待过程的框
	private LoadingCartoonDialog mProgressDialog;
	
	
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	View view = inflater.inflate(R.layout.post_home_layout, container, false);
    	initView(view);
    	// Sends the first request and shows the progress dialog only when a network is present.
    	// Otherwise a toast is shown and nothing loads until the user pulls.
    	getData();
    	addReceiver();
    	setListener();
        return view;
    }
    
    private void getData() {
		if(DeviceUtil.isNetConnected(getActivity())){
			showProgressDialog();
			pull2Refresh(0);
		}else{
			Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}
    
    private void initView(View view){
    	popularPostPastListView = (PullToRefreshListView) view.findViewById(R.id.post_popular_listView);
    	popularPostPastListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(getActivity(), "update_time_popular_post_home_past"));
    }
    
    private void setListener() {
    	popularPostPastListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(DeviceUtil.isNetConnected(getActivity())){
					offset = 0;
					// Emptying the list first leaves only the reply page in it once the page
					// arrives.
					searchResultList.clear();
					isPullDown = true;
					pull2Refresh(offset);
				}else{
					// No reply will come, so the refresh is closed here.
					refreshView.onRefreshComplete();
					Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(DeviceUtil.isNetConnected(getActivity())){
					isPullDown = false;
					// Example: if 40 posts are stored, the server is asked from offset 40. If
					// deleteDuplicatePost yields 35, those first 35 rows are already shown and
					// realOffset becomes 35.
					offset = searchResultList.size();
					realOffset = PostService.deleteDuplicatePost(searchResultList).size();
					pull2Refresh(offset);
				}else{
					refreshView.onRefreshComplete();
					Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    
    // postType 1(past)
    private void pull2Refresh(int _offset) {
		// Sends a request for one page of the two-week range from _offset. The reply arrives later
		// as a broadcast.
		LorsatoApp.getInstance(getActivity()).getRoot().getC2SCtrl().syncPopularPostList(PostGlobal.PAST2WEEKS, _offset, PostGlobal.POST_POPULAR_PAGE_SIZE);
	}
    /**
	 * 注册广播
	 */
	public void addReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("action_post_popular_list");
		myIntentFilter.addAction("action_refreash_post_time_out");
		// 刷新post home page
		myIntentFilter.addAction("com_lorsato_fragment_MainTabFmPost_sync_post_list");
		// 刷新view count 和 comment
		myIntentFilter.addAction("com_lorsato_pdu_s2c_S2C_PostStatus_sync_status");
		//如果post被人删除了，刷新列表
		myIntentFilter.addAction("post_action_have_be_delete_post");
		// API 33 and later need an explicit not-exported flag. Older versions instead require
		// senders to hold the permission from CommonGlobal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, myIntentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	 private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This value selects which home fragment handles the broadcast, with 1 meaning this
			// one. It must be stored as a decimal byte string, or parseByte throws.
			byte current = Byte.parseByte(SharedPreferencesUtil.readValueByKey(getActivity(), "post_home_type"));
			if(current == 1){
				if("action_refreash_post_time_out".equals(action)){
					// 超时仍没有数据，设置状态为超时
					if (LorsatoApp.currentActivity == getActivity()) {
						popularPostPastListView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.time_out));
					}
				}else if("action_post_popular_list".equals(action)){
					int resultSize = intent.getIntExtra("search_result_count", 0);
					//接受多条数据
					ArrayList<PostRelatedModel> searchResultData = (ArrayList<PostRelatedModel>) intent.getSerializableExtra("search_result_data");
					// A non-positive count means there is nothing past this offset, so the footer
					// switches to the no-more-data label.
					if (resultSize > 0) {
						if (searchResultData != null && searchResultData.size() > 0) {

							searchResultList.addAll(searchResultData);

							// On the first non-empty page the adapter is built and attached. After
							// that it is updated in place.
							if (postHomeViewAdapter == null) {
								postHomeViewAdapter = new PostHomeViewAdapter(getActivity(),PostService.deleteDuplicatePost(searchResultList));
								popularPostPastListView.setAdapter(postHomeViewAdapter);
							} else {
								if (isPullDown) {
									SharedPreferencesUtil.writeValueByKey(getActivity(), "update_time_popular_post_home_past",  DateFormatUtil.getRefreshTime(getActivity()));
									popularPostPastListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(getActivity()));
									// Replaces the shown rows with just this page, after the
									// refresh time has been saved and shown in the header.
									postHomeViewAdapter.updateData(searchResultData);
								} else {
									// Adds the rows from realOffset up to the end of the fresh
									// deleteDuplicatePost result.
									postHomeViewAdapter.addAll(PostService.deleteDuplicatePost(searchResultList).subList(realOffset, PostService.deleteDuplicatePost(searchResultList).size()));
								}
							}
						}
					} else {
						popularPostPastListView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
					}
				}else if(action.equals("com_lorsato_fragment_MainTabFmPost_sync_post_list")){//刷新post home
					// Starts again from page 0 like a pull-down, but with no network check or
					// progress dialog.
					offset = 0;
					searchResultList.clear();
					isPullDown = true;
					pull2Refresh(0);
				}else if(action.equals("com_lorsato_pdu_s2c_S2C_PostStatus_sync_status")){
					PostModel postModel = (PostModel)intent.getSerializableExtra("postModel");
					if(postHomeViewAdapter != null){
						// Patches the adapter's rows in place, and notifyDataSetChanged then
						// redraws them.
						addPostViewCountInCache(postModel, postHomeViewAdapter.getPostRelatedList());
						postHomeViewAdapter.notifyDataSetChanged();
					}
				}else if(action.equals("post_action_have_be_delete_post")){
					int type = intent.getIntExtra("post_type_delete", 0);
					// Other delete types are ignored. Removal touches only the adapter's rows.
					if(type == S2C_PostNotify.TYPE_POST_NOT_EXIST){
						long postId = intent.getLongExtra("postId", 0);
						if(postHomeViewAdapter != null){
							postHomeViewAdapter.removePost(postId);
						}
					}
				}
				// Closes the spinner and the dialog after every action handled for type 1.
				popularPostPastListView.onRefreshComplete();
				stopProgressDialog();
			}
			
		}
	 };
	 
	 /**
		 * 增加post in cache view count
		 */
		private void addPostViewCountInCache(PostModel _postModel, List<PostRelatedModel> _postDataStore){
			if(_postModel != null){
				if(_postDataStore != null && _postDataStore.size() > 0){
					for(PostRelatedModel postRelatedModel : _postDataStore){
						if(postRelatedModel.getPostId() == _postModel.getPostId()){
							postRelatedModel.setViewCount(_postModel.getViewCount());
							postRelatedModel.setThumpDownCount(_postModel.getThumpDownCount());
							postRelatedModel.setThumpUpCount(_postModel.getThumpUpCount());
							postRelatedModel.setCommentCount(_postModel.getCommentCount());
						}
					}
				}
			}
		}
		
		/**
		 * show progress dialog;
		 */
		private void showProgressDialog() {
			// The dialog is created once and shown again on later calls.
			if (mProgressDialog == null) {
				mProgressDialog = new LoadingCartoonDialog(getActivity(), getString(R.string.loading_post_home_data));
			}
			mProgressDialog.show(true);
		}

		/**
		 * stop progress dialog;
		 */
		private void stopProgressDialog() {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Undoes the registration made in addReceiver so the activity stops delivering
			// broadcasts to this fragment.
			getActivity().unregisterReceiver(receiver);
		}
}
