/*
 * Shows a paged list of college-category popular chat groups, with pull-to-refresh, a search
 * entry, and join or open actions for each group. Requests go out through the app's C2S controller
 * with an offset and a page size of 20, and the results come back as broadcasts handled by
 * MyReceiver. MyReceiver replaces or extends popularGroupList depending on isRefresh, then rebinds
 * the adapter. Tapping a row checks local DAO state for membership, closed and blocked status, and
 * then opens the group, shows a block notice, or asks to join. The receiver is registered in
 * onCreate before the first request and unregistered in onDestroy.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.chat.ChatCollegePopularHomeAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.ChatGroupDao;
import com.lorsato.w.dao.ChatGroupMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.HomePublicCollegeGroupModel;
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

public class CollegeGroupsViewActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView mBackView ;
	private RelativeLayout mToSearch;
	private PullToRefreshListView mPrListView;
	/**
	 * Group chosen in the join dialog; the join-result broadcast carries no model, so this is what
	 * gets marked as joined and opened.
	 */
	private HomePublicCollegeGroupModel mGroupModel;
	private ChatCollegePopularHomeAdapter mAdapter;
	private MyReceiver mReceiver;
	private ProgressSpinnerDialog mProgressDialog;
	private LoadingCartoonDialog mCartoonDialog;
	/**
	 * Backs the adapter. A refresh replaces it with the received list and a page load appends to
	 * it, so its size is the offset for the next page.
	 */
	private List<HomePublicCollegeGroupModel> popularGroupList = new ArrayList<HomePublicCollegeGroupModel>();
	/**
	 * True while the outstanding request is for offset 0, telling the receiver whether to replace
	 * or append. One flag serves both directions, so the most recent pull decides how the next
	 * result is applied.
	 */
	private boolean isRefresh = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_college_group_home_activity);
		// Registration comes before getData so the list broadcast answering the first request has
		// a receiver.
		registReceiver();
		initView();
		setListener();
		getData();
	}

	private void registReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_college_popular_list_data");
		filter.addAction("action_invite_self_join_group");
        filter.addAction("action_leaveed_group");
        filter.addAction("action_search_chat_group_time_out");
        filter.addAction("action_reached_max_member");
        filter.addAction("chat_group_already_member");
        mReceiver = new MyReceiver();
        // On API 33 and later the not-exported flag keeps other apps from delivering these
        // actions. Earlier versions instead require senders to hold the permission named in
        // CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver,filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }  
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_public_groups_home_iv_back:
			onBackPressed();
			break;
		case R.id.search_group_rl_search:
			Intent intentSearchGroup = new Intent(CollegeGroupsViewActivity.this,ChatCollegeGroupSearchActivity.class);
			// Tells the search screen to search within the college category.
			intentSearchGroup.putExtra("chat_group_search_type", C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_COLLEGE_CATEGORY);
			startActivity(intentSearchGroup);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the loading cartoon, marks the request as a refresh and asks for the first page. When
	 * offline it only shows a toast and sends no request.
	 */
	private void getData(){
		if(DeviceUtil.isNetConnected(this)){
			showProgressDialog(false);
			isRefresh = true;
			refresh(0);
		}else{
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		} 	
	}
	
	/**
	 * Requests 20 groups starting at offset. Success needs no handling here because the data
	 * arrives later as a broadcast. A send failure re-broadcasts the time-out action, so the
	 * receiver still shows the time-out label, closes dialogs and ends the refresh.
	 */
	private void refresh(int offset){
		IPDUStatusHandler handler = new IPDUStatusHandler() {
			
			@Override
			public void onDidSendSuccess() {
				
			}
			
			@Override
			public void onDidSendFailed() {
				
				sendBroadcast(new Intent("action_search_chat_group_time_out"));
			}
		};
		
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getCollegePopularList(handler,offset,20);
	}
	
	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.chat_public_groups_home_iv_back);
		mToSearch = (RelativeLayout) findViewById(R.id.search_group_rl_search);
		mPrListView = (PullToRefreshListView) findViewById(R.id.public_college_group_home_list_refresh);
		// Restores the label saved by the receiver after the last successful refresh.
		mPrListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_college_group_home"));

	}
	
	/**
	 * Creates the dialogs lazily and reuses them only once both exist. Example: the first load
	 * creates mCartoonDialog. A later join call finds mProgressDialog null, takes the else branch
	 * and creates it. From then on both are reused with their message reset.
	 */
	private void showProgressDialog(boolean isJoinDialog){
		if(mProgressDialog != null && mCartoonDialog != null){
			if(isJoinDialog){
				mProgressDialog.setMessage(getString(R.string.chat_is_joining_popular_group));
				mProgressDialog.show(true);
			}else{
				mCartoonDialog.setMessage(getString(R.string.product_loading));
				mCartoonDialog.show(true);
			}
		}else{
			if(!isJoinDialog){
				mCartoonDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));     
				mCartoonDialog.show(true);  
			}else{
				mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.chat_is_joining_popular_group));
				mProgressDialog.show(true);  
			}
				  	   
		}
	}
	
	 private void closeProgressDialog(){
		 if(mProgressDialog != null){
			 mProgressDialog.dismiss();
		 }      
        
        if(mCartoonDialog != null){
        	mCartoonDialog.dismiss();
        }  
	 }
	 
	 /**
	  * Marks the first list entry with this id as joined or not joined and rebinds the list. An id
	  * of 0 is ignored; that is the default the leave broadcast yields when its id extra is
	  * absent.
	  */
	 private void IsShowIsMemberTextViewByGroupId(Long groupId,boolean isShow){
		 //在popular群列表中更新该群的成员状态并刷新列表
		 if(groupId != 0 && this.popularGroupList!=null && this.popularGroupList.size()>0){
			for(HomePublicCollegeGroupModel homePublicGroupModel : this.popularGroupList){
				if(homePublicGroupModel.getGroupId()==groupId){
					
					homePublicGroupModel.setMember(isShow);
					setAdapter();
					break;
				}
			}
		}
	 }
	
	/**
	 * The adapter is built once. Later calls pass the current list again because a refresh
	 * replaces popularGroupList with a different object than the adapter holds.
	 */
	public void setAdapter(){
		if(mAdapter == null){
			mAdapter = new ChatCollegePopularHomeAdapter(this.popularGroupList,this);
			mPrListView.setAdapter(mAdapter);
		}else{
			mAdapter.setData(this.popularGroupList);
		}
	}

	@Override
	protected void setListener() {
		 mBackView.setOnClickListener(this);
	     mToSearch.setOnClickListener(this);
	    
	     mPrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

	        	@Override
	        	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	        		if(DeviceUtil.isNetConnected(CollegeGroupsViewActivity.this)){
	    				isRefresh = true;
	    				refresh(0);
	    			}else{
	    				Toast.makeText(CollegeGroupsViewActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
	    				// No request is sent here, so no broadcast will end the refresh; the
	    				// indicator must be closed directly.
	    				refreshView.onRefreshComplete();
	    			} 	
	        	}
	        	
	        	@Override	
	        	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	        		if(DeviceUtil.isNetConnected(CollegeGroupsViewActivity.this)){
	    				isRefresh = false;
	    				// The next page starts after the items already loaded. For example, with
	    				// 20 groups shown this requests items 20 to 39.
	    				int offset = 0;
	    				if(CollegeGroupsViewActivity.this.popularGroupList != null){
	    					offset = CollegeGroupsViewActivity.this.popularGroupList.size();
	    				}
	    				refresh(offset);
	    			}else{
	    				Toast.makeText(CollegeGroupsViewActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
	    				refreshView.onRefreshComplete();
	    			} 	
	        	}
	        });
	     
	     
	     mPrListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					final int pos = position;	
						// For a group already joined, a closed group opens the closed view, being
						// blocked shows a notice, and otherwise the group chat opens with
						// account_id -1.
						if(ChatGroupMemberDao.isExistedOfChatGroupMember(popularGroupList.get(pos).getGroupId(), LorsatoApp.getInstance().getRoot().getMe().accountId)){
							Intent intent=new Intent();	
							if(ChatGroupDao.getChatGroupClosed(popularGroupList.get(pos).getGroupId())){
								intent.setClass(CollegeGroupsViewActivity.this,ChatClosedViewActivity.class);
								intent.putExtra("group_id", popularGroupList.get(pos).getGroupId());
								startActivity(intent);
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							}else if(ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(popularGroupList.get(pos).getGroupId(),LorsatoApp.getInstance().getRoot().getMe().accountId)){
								CommonDialog commonDialog =  new CommonDialog(CollegeGroupsViewActivity.this);
								commonDialog.setMessage(getResources().getString(R.string.chat_group_u_r_on_black_list))
								      .setPositiveButton(getResources().getString(R.string.ok), null).show();;
							} else{
								intent.setClass(CollegeGroupsViewActivity.this,ChatGroupViewActivity.class);
								Bundle data = new Bundle();
								data.putString("name", popularGroupList.get(pos).getGroupName());
								data.putLong("account_id",-1);
								data.putLong("group_id",popularGroupList.get(pos).getGroupId());
								data.putBoolean("back_to_from_page",false);
								intent.putExtras(data);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
							}
							
						}else{
							// For a group not joined, being blocked shows the notice; otherwise
							// the user is asked to confirm joining.
							if(ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(popularGroupList.get(pos).getGroupId(),LorsatoApp.getInstance().getRoot().getMe().accountId)){
								CommonDialog commonDialog =  new CommonDialog(CollegeGroupsViewActivity.this);
								commonDialog.setMessage(getResources().getString(R.string.chat_group_u_r_on_black_list))
								      .setPositiveButton(getResources().getString(R.string.ok), null).show();;
							}else{
								// Stored before the dialog so the join-result broadcast can find
								// which group was joined.
								mGroupModel = popularGroupList.get(pos);
							    CommonDialog commonDialog = new CommonDialog(CollegeGroupsViewActivity.this);
							    commonDialog.setMessage(getString(R.string.chat_is_join_popular_group))
							              .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
												
												@Override
												public void onClick() {
													// Membership is checked again at confirm time, so
													// the group opens instead of sending a second join
													// request if a local member record now exists.
													if(ChatGroupMemberDao.isExistedOfChatGroupMember(popularGroupList.get(pos).getGroupId(), LorsatoApp.getInstance().getRoot().getMe().accountId)){
														Intent intent=new Intent();	
														if(ChatGroupDao.getChatGroupClosed(popularGroupList.get(pos).getGroupId())){
															intent.setClass(CollegeGroupsViewActivity.this,ChatClosedViewActivity.class);
															intent.putExtra("group_id", popularGroupList.get(pos).getGroupId());
															startActivity(intent);
															overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
														}else if(ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(popularGroupList.get(pos).getGroupId(),LorsatoApp.getInstance().getRoot().getMe().accountId)){
															CommonDialog commonDialog =  new CommonDialog(CollegeGroupsViewActivity.this);
															commonDialog.setMessage(getResources().getString(R.string.chat_group_u_r_on_black_list))
															      .setPositiveButton(getResources().getString(R.string.ok), null).show();;
														} 
														else{
															intent.setClass(CollegeGroupsViewActivity.this,ChatGroupViewActivity.class);
															Bundle data = new Bundle();
															data.putString("name", popularGroupList.get(pos).getGroupName());
															data.putLong("account_id",-1);
															data.putLong("group_id",popularGroupList.get(pos).getGroupId());
															data.putBoolean("back_to_from_page",false);
															intent.putExtras(data);
															startActivity(intent);
															overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
														}
													}else{
														joinGroup(popularGroupList.get(pos).getGroupId());
													}
												
												}
											}).setNegativeButton(getString(R.string.cancel), null).show();
							}
							
						
							
						} 

				}
	     
	     });
	}
	
	/**
	 * Sends a self-join request with the group id as a one-element string array. The result comes
	 * back as the action_invite_self_join_group broadcast. When offline only a toast is shown.
	 */
	private void joinGroup(long _groupId){
		if(DeviceUtil.isNetConnected(CollegeGroupsViewActivity.this)){
			showProgressDialog(true);
			String[] strs = {Long.toString(_groupId)};
			LorsatoApp.getInstance(CollegeGroupsViewActivity.this).getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_INVITE_SELF_JOIN_GROUP, strs);
		}else{
        	Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
    public void onBackPressed(){   
		// Finishes with the reverse slide of the one used when screens are opened from here.
		this.finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

	@Override
	protected void onDestroy() {
		// Unregisters first so no late broadcast reaches views or dialogs of a destroyed activity,
		// then dismisses any open dialog.
		unregisterReceiver(mReceiver);
		closeProgressDialog();
		super.onDestroy();
	}

	/**
	 * Handles every action registered in registReceiver. Apart from the early return for an
	 * unknown already-member group, each branch ends in the shared cleanup at the bottom.
	 */
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent cIntent) {
			 String action = cIntent.getAction();
			 if("action_search_chat_group_time_out".equals(action)){
				// The time-out label is only set while this activity is in front.
				if(LorsatoApp.currentActivity == CollegeGroupsViewActivity.this){
					mPrListView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.time_out));
				}
					
			}else if("action_college_popular_list_data".equals(action)){
				ArrayList<HomePublicCollegeGroupModel> homePublicGroupModels = (ArrayList<HomePublicCollegeGroupModel>)cIntent.getSerializableExtra("popular_group_list");
				if(homePublicGroupModels != null && homePublicGroupModels.size()>0){
					// A refresh replaces the list and saves the refresh time for the label; a page
					// load appends to it.
					if(isRefresh){
						popularGroupList = homePublicGroupModels;
						SharedPreferencesUtil.writeValueByKey(CollegeGroupsViewActivity.this, "update_time_college_group_home", DateFormatUtil.getRefreshTime(CollegeGroupsViewActivity.this));
						mPrListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(CollegeGroupsViewActivity.this));
					}else{
						popularGroupList.addAll(homePublicGroupModels);
					}
					setAdapter();
				}else{
					// An empty page during a page load means the end of the list has been reached.
					// An empty refresh leaves the current list as it is.
					if(!isRefresh){
						mPrListView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
					}
				}
			}else if("action_invite_self_join_group".equals(action)){
				// Marks the chosen group as joined and, only if this screen is in front, opens it.
				if(mGroupModel != null){
					 IsShowIsMemberTextViewByGroupId(mGroupModel.getGroupId(),true);
						if(LorsatoApp.currentActivity == CollegeGroupsViewActivity.this){
							// The incoming broadcast intent is reused as the launch intent, so its
							// extras go along with the ones added here.
							Intent intent=cIntent;	
							if(ChatGroupDao.getChatGroupClosed(mGroupModel.getGroupId())){
								intent.setClass(CollegeGroupsViewActivity.this,ChatClosedViewActivity.class);
								intent.putExtra("group_id", mGroupModel.getGroupId());
							}else{
							    intent.setClass(CollegeGroupsViewActivity.this,ChatGroupViewActivity.class);
							    Bundle data = new Bundle();
								data.putString("name", mGroupModel.getGroupName());
								data.putLong("account_id",-1);
								data.putLong("group_id",mGroupModel.getGroupId());
								data.putBoolean("back_to_from_page",false);
								intent.putExtras(data);
							}

							startActivity(intent);
							 overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						}	
					 
				} 
			}else if("action_leaveed_group".equals(action)){
				boolean self = cIntent.getBooleanExtra("self", false);
				// Only the user's own leaving clears the joined mark.
				if(self){
					Long leavedGroupId = cIntent.getLongExtra("leavedGroupId", 0);
					IsShowIsMemberTextViewByGroupId(leavedGroupId,false);
				}

			}else if("action_reached_max_member".equals(action)){
			}else if("chat_group_already_member".equals(action)){
				// If the list has entries and none matches this id, the method returns before the
				// cleanup, so open dialogs and the refresh indicator stay as they are.
				long serverGroupId = cIntent.getLongExtra("serverGroupId", -1);
				if(popularGroupList != null && popularGroupList.size() > 0){
					boolean exists = false;
					for(HomePublicCollegeGroupModel homePublicGroupModel : popularGroupList){
					  if(homePublicGroupModel.getGroupId() == serverGroupId){
						  exists = true;
						  break;
					  }
					}
					
					if(exists == false){
						return;
					}
				}
				
		       
			}
			
			 // Shared cleanup: it closes the dialogs, shows the search bar and ends the
			 // pull-to-refresh indicator.
			 closeProgressDialog();
			 mToSearch.setVisibility(View.VISIBLE);	
	          mPrListView.onRefreshComplete();
		}
		
	}
}
