/*
 * Searches public chat groups by typed keyword, or by location or category terms passed in the
 * launching intent, and shows the paged results in a pull-to-refresh list where a group can be
 * opened or joined. Each request goes out through refresh(offset) on the C2S controller, and
 * results come back as broadcasts that MyReceiver handles rather than as return values. The shared
 * loadMore flag is set before each request and read when data arrives, to choose between replacing
 * and appending popularGroupList. mGroupModel holds the group picked for joining, so the later
 * join broadcast can mark it as a member and open it.
 */
package com.lorsato.w.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.lorsato.w.components.view.EditTextWithDel;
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

public class ChatGroupSearchActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTvCancel;
	private EditTextWithDel mSearchView;
	private MyReceiver mReceiver;
	/**
	 * Starts empty. A fresh load replaces it with the received list and a load-more appends to it.
	 * Item clicks index into it by list position, and its size gives the offset of the next page.
	 */
	private List<HomePublicGroupModel> popularGroupList = new ArrayList<HomePublicGroupModel>(0);
	private PullToRefreshListView mGrouplv;
	private TextView mTvNomarch;
	private ChatPopularHomeAdapter mAdapter;
	/**
	 * Search terms sent with every request. For a keyword search this is the single trimmed text
	 * from the box; for location or category it comes from the intent. Pull refresh and load-more
	 * reuse whatever is stored here.
	 */
	private String[] keyWords;
	/**
	 * True only while a pull-up page is pending. It tells the receiver to append rather than
	 * replace, and to show a "no more" toast instead of the no-match view when a page comes back
	 * empty.
	 */
	protected boolean loadMore = false;
	private LoadingCartoonDialog mCartoonDialog;
	
	private byte searchType;
	/**
	 * Set just before the join confirmation dialog opens, and read when the join result broadcast
	 * arrives.
	 */
	private HomePublicGroupModel mGroupModel;
	private ProgressSpinnerDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Byte.parseByte("-1") supplies -1 as the value when the intent carries no search type.
		searchType = getIntent().getByteExtra("chat_group_search_type",Byte.parseByte("-1"));
		setContentView(R.layout.chat_group_search_activity);
		initView();
		setListener();
		registReceiver();
		showKeyBoard();
		// Location and category searches start at once with terms from the intent. A keyword
		// search waits until the user presses the keyboard's search action.
		if(searchType == C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_LOCATION){
			keyWords = getIntent().getStringArrayExtra("chat_group_location");
			search();
		}else if(searchType == C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_CATEGORY){
			keyWords = getIntent().getStringArrayExtra("chat_group_category");
			search();
		}
	}

	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_popular_group_search_data");
		filter.addAction("action_invite_self_join_group");
		filter.addAction("action_search_chat_group_time_out");
		filter.addAction("action_leaveed_group");
		filter.addAction("action_reached_max_member");
		filter.addAction("chat_group_already_member");
		// From API 33 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to this app's broadcasts. Older versions instead require
		// senders to hold the given permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	protected void initView() {
		mSearchView = (EditTextWithDel) findViewById(R.id.include_search_et_content);
		mTvCancel = (TextView) findViewById(R.id.include_search_tv_action);
		mGrouplv = (PullToRefreshListView) findViewById(R.id.popular_group_quick_search_lv);
		mTvNomarch = (TextView) findViewById(R.id.contacts_quick_search_tv_nomatch);
		// Restores the last-updated label that the receiver saves after each fresh load.
		mGrouplv.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_group_search"));
	}

	@Override
	protected void setListener() {
		mTvCancel.setOnClickListener(this);
		mGrouplv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// A pull-down restarts from offset 0 and clears loadMore, so the result replaces
				// the current list.
				if (DeviceUtil.isNetConnected(ChatGroupSearchActivity.this)) {
					loadMore = false;
					refresh(0);
				} else {
					// No request is sent here, so no broadcast will end the pull; the spinner has
					// to be stopped directly.
					refreshView.onRefreshComplete();
					Toast.makeText(ChatGroupSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT)
							.show();
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (DeviceUtil.isNetConnected(ChatGroupSearchActivity.this)) {
					// The next page starts after the items already held. For example, after two
					// pages of 20 the offset is 40.
					int offset = 0;
					if (popularGroupList != null) {
						offset = popularGroupList.size();
					}
					loadMore = true;
					refresh(offset);
				} else {
					refreshView.onRefreshComplete();
					Toast.makeText(ChatGroupSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	loadMore = false;
	            	search();
	            }
	            // Returning false leaves the editor's default handling of the action in place.
	            return false;
	        }
	    });
		
		mGrouplv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Branches on local records. For a member, a closed group opens its closed view, a
				// blocked member gets a notice, and otherwise the group view opens. For a
				// non-member, a blocked account gets the notice and anyone else is asked to
				// confirm joining.
				if (ChatGroupMemberDao.isExistedOfChatGroupMember(
						popularGroupList.get(position).getGroupId(),
						LorsatoApp.getInstance().getRoot().getMe().accountId)) {
					Intent intent = new Intent();
					if(ChatGroupDao.getChatGroupClosed(popularGroupList.get(position).getGroupId())){
						intent.setClass(ChatGroupSearchActivity.this,ChatClosedViewActivity.class);
						intent.putExtra("group_id", popularGroupList.get(position).getGroupId());
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					}
					else if(ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(popularGroupList.get(position).getGroupId(),
							LorsatoApp.getInstance().getRoot().getMe().accountId)){
						new CommonDialog(ChatGroupSearchActivity.this).setMessage(
								ChatGroupSearchActivity.this.getResources().getString(R.string.chat_group_u_r_on_black_list))
								.setPositiveButton(ChatGroupSearchActivity.this.getResources().getString(R.string.ok), null).show();
					}
					else{
						intent.setClass(ChatGroupSearchActivity.this,
								ChatGroupViewActivity.class);
						Bundle data = new Bundle();
						data.putString("name", popularGroupList.get(position).getGroupName());
						data.putLong("account_id", -1);
						data.putLong("group_id", popularGroupList.get(position).getGroupId());
						data.putBoolean("back_to_from_page", false);
						intent.putExtras(data);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);	
					}
				} else {
					if(ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(popularGroupList.get(position).getGroupId(),
							LorsatoApp.getInstance().getRoot().getMe().accountId)){
						new CommonDialog(ChatGroupSearchActivity.this).setMessage(
								ChatGroupSearchActivity.this.getResources().getString(R.string.chat_group_u_r_on_black_list))
								.setPositiveButton(ChatGroupSearchActivity.this.getResources().getString(R.string.ok), null).show();
						
					}else {
						mGroupModel = popularGroupList.get(position);
						CommonDialog customDialog = new CommonDialog(ChatGroupSearchActivity.this);
						
						customDialog.setMessage(
								getString(R.string.chat_is_join_popular_group))
								.setPositiveButton(getString(R.string.confirm),
										new CommonDialog.OnClickCallback() {

											@Override
											public void onClick() {
												// Membership is checked again on confirm. If the
												// local record shows membership by then, the group
												// opens instead of sending a join request.
												if (ChatGroupMemberDao.isExistedOfChatGroupMember(popularGroupList.get(position).getGroupId(),LorsatoApp
														.getInstance().getRoot().getMe().accountId)) {
													Intent intent = new Intent();
													if(ChatGroupDao.getChatGroupClosed(popularGroupList.get(position).getGroupId())){
														intent.setClass(ChatGroupSearchActivity.this,ChatClosedViewActivity.class);
														intent.putExtra("group_id", popularGroupList.get(position).getGroupId());
														startActivity(intent);
														overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
													}
													else if(ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(popularGroupList.get(position).getGroupId(),
															LorsatoApp.getInstance().getRoot().getMe().accountId)){
														new CommonDialog(ChatGroupSearchActivity.this).setMessage(
																ChatGroupSearchActivity.this.getResources().getString(R.string.chat_group_u_r_on_black_list))
																.setPositiveButton(ChatGroupSearchActivity.this.getResources().getString(R.string.ok), null).show();
													}
													else{
														intent.setClass(ChatGroupSearchActivity.this,
																ChatGroupViewActivity.class);
														Bundle data = new Bundle();
														data.putString("name", popularGroupList.get(position).getGroupName());
														data.putLong("account_id", -1);
														data.putLong("group_id", popularGroupList.get(position).getGroupId());
														data.putBoolean("back_to_from_page", false);
														intent.putExtras(data);
														startActivity(intent);
														overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);	
													}
												} else {
													// The join outcome arrives later as a broadcast;
													// nothing here waits for it.
													joinGroup(popularGroupList.get(position).getGroupId());
												}
											}
										})
								.setNegativeButton(getString(R.string.cancel),
										null).show();
					}
				}
			}
		});
	}
	
	private void hideSoftInputWindow(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 查询
	 */
	protected void search() {
		if(C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_BY_KEYWORD == searchType){
			String keyWord = mSearchView.getText().toString().trim();
			// Stored before the emptiness check.
			keyWords = new String[]{keyWord};
			if (!TextUtils.isEmpty(keyWord)) {
				if (DeviceUtil.isNetConnected(this)) {
					mGrouplv.setVisibility(View.GONE);
					mTvNomarch.setVisibility(View.GONE);
					showProgressDialog();
					refresh(0);
					// Called only in keyword mode, after the request has gone out.
					hideSoftInputWindow();
				} else {
					Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			if (DeviceUtil.isNetConnected(this)) {
				mGrouplv.setVisibility(View.GONE);
				mTvNomarch.setVisibility(View.GONE);
				showProgressDialog();
				refresh(0);
			} else {
				Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * Asks for up to 20 groups starting at offset, using the current searchType and keyWords.
	 */
	private void refresh(int offset) {
		IPDUStatusHandler handler = new IPDUStatusHandler() {

			@Override
			public void onDidSendSuccess() {

			}

			@Override
			public void onDidSendFailed() {
				// A send failure is turned into the timeout broadcast, so the same receiver path
				// dismisses the dialog and shows the list again.
				sendBroadcast(new Intent("action_search_chat_group_time_out"));
			}
		};
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
				.searchPopularByKeyWord(handler, searchType, offset, 
						20, keyWords);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_search_tv_action:
			// Cancel while a search is loading only dismisses the dialog. Otherwise it closes the
			// screen with the reverse slide animation.
			if(mCartoonDialog != null && mCartoonDialog.isShowing()){
				stopProgressDialog();
			}else {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
			break;

		default:
			break;
		}
	}
	
	private void showJoinChatGroupIndicator(){
		// Created on first use and reused for later joins.
		if(mProgressDialog == null){
			mProgressDialog = new ProgressSpinnerDialog(this, getResources().getString(R.string.chat_is_joining_popular_group));
		}
		mProgressDialog.show();
	}
	
	private void closeJoinChatGroupIndicator(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Sends a self-invite action carrying the group id as a string. Success, a full group, or
	 * existing membership each come back as a separate broadcast that closes the indicator.
	 */
	private void joinGroup(long id) {
		if (DeviceUtil.isNetConnected(this)) {
			showJoinChatGroupIndicator();
			LorsatoApp
					.getInstance(this)
					.getRoot()
					.getC2SCtrl()
					.chatAction(C2S_ChatAction.TYPE_INVITE_SELF_JOIN_GROUP,
							new String[] { Long.toString(id) });
		} else {
			Toast.makeText(ChatGroupSearchActivity.this,
					getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The adapter is created once. Later calls push the list through setData, which is needed
	 * because a fresh load swaps in a new list object.
	 */
	public void setAdapter() {
		if (mAdapter == null) {
			mAdapter = new ChatPopularHomeAdapter(popularGroupList,
					ChatGroupSearchActivity.this);
			mGrouplv.setAdapter(mAdapter);
		} else {
			mAdapter.setData(popularGroupList);
		}
	}
	
	private void showProgressDialog() {
		if (mCartoonDialog == null) {
			mCartoonDialog = new LoadingCartoonDialog(this, this.getString(R.string.product_searching));
		}
		mCartoonDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mCartoonDialog != null)
			mCartoonDialog.dismiss();
	}
	
	private void hideKeyBoard(){
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void showKeyBoard(){
		// Posting with a 200 ms delay runs the focus and keyboard request after onCreate has
		// returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mSearchView.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mSearchView, 0);
			}
		}, 200);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideKeyBoard();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mReceiver);
		// Dismisses the join indicator so it does not stay up after the screen is gone.
		closeJoinChatGroupIndicator();
	}
	
	/**
	 * Handles every action registered in registReceiver. After each action the pull spinner is
	 * stopped, except when a join result is ignored because another screen is in front.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_search_chat_group_time_out".equals(action)) {
				stopProgressDialog();
				mGrouplv.setVisibility(View.VISIBLE);
				// The timeout header text is set only while this screen is in front.
				if (LorsatoApp.currentActivity == ChatGroupSearchActivity.this) {
					mGrouplv.getLoadingLayoutProxy(true, false)
							.setHeaderLabel(getString(R.string.time_out));
				}
			} else if ("action_popular_group_search_data".equals(action)) {
				// This local list shadows the field, so the field is written through
				// ChatGroupSearchActivity.this below.
				List<HomePublicGroupModel> popularGroupList = (ArrayList<HomePublicGroupModel>) intent
						.getSerializableExtra("popular_group_list");
				stopProgressDialog();
				if (popularGroupList != null && popularGroupList.size() > 0) {
					mTvNomarch.setVisibility(View.GONE);
					mGrouplv.setVisibility(View.VISIBLE);
					// A fresh load saves and shows a new update time and replaces the list, while
					// a load-more appends the page to what is already shown.
					if (!loadMore) {
						SharedPreferencesUtil.writeValueByKey(
								ChatGroupSearchActivity.this,
								"update_time_group_search", DateFormatUtil
										.getRefreshTime(ChatGroupSearchActivity.this));
						mGrouplv.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel(DateFormatUtil
										.getRefreshTime(ChatGroupSearchActivity.this));
						ChatGroupSearchActivity.this.popularGroupList = popularGroupList;
					} else {
						ChatGroupSearchActivity.this.popularGroupList
								.addAll(popularGroupList);
					}
					setAdapter();
				} else {
					// An empty page during load-more keeps the current list and shows a toast. An
					// empty first page hides the list and shows the no-match view.
					if (loadMore) {
						Toast.makeText(
								ChatGroupSearchActivity.this,
								getString(R.string.no_more), Toast.LENGTH_SHORT)
								.show();
					}else{
						mGrouplv.setVisibility(View.GONE);
						mTvNomarch.setVisibility(View.VISIBLE);
					}
				}
			} else if ("action_invite_self_join_group".equals(action)) {
				// A join result is ignored unless this screen is in front, so only the visible
				// screen opens the group.
				if (LorsatoApp.currentActivity != ChatGroupSearchActivity.this) {
					return;
				}
				closeJoinChatGroupIndicator();
				// Null when no join was confirmed on this screen.
				if(mGroupModel != null){
					mGroupModel.setMember(true);
					mAdapter.changeMemberStatus(mGroupModel);
					Intent viewIntent = new Intent();
					// The joined group opens in its closed view if the local record marks it
					// closed, and in the normal group view otherwise.
					if(ChatGroupDao.getChatGroupClosed(mGroupModel.getGroupId())){
						viewIntent.setClass(ChatGroupSearchActivity.this,
								ChatClosedViewActivity.class);
						viewIntent.putExtra("group_id", mGroupModel.getGroupId());
					}else {
						viewIntent.setClass(ChatGroupSearchActivity.this,
								ChatGroupViewActivity.class);
						Bundle data = new Bundle();
						data.putString("name", mGroupModel.getGroupName());
						data.putLong("account_id", -1);
						data.putLong("group_id", mGroupModel.getGroupId());
						data.putBoolean("back_to_from_page", false);
						viewIntent.putExtras(data);
					}
					startActivity(viewIntent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			} else if ("action_leaveed_group".equals(action)) {
				boolean self = intent.getBooleanExtra("self", false);
				if (self) {
					// Only a group this user left, and only if it is the one last picked for
					// joining, is switched back to non-member. A missing id defaults to -1.
					long id = intent.getLongExtra("leavedGroupId", -1);
					if(mGroupModel != null && mGroupModel.getGroupId() == id){
						mGroupModel.setMember(false);
						mAdapter.changeMemberStatus(mGroupModel);
					}
				}
			} else if ("action_reached_max_member"
					.equals(action)) {
				closeJoinChatGroupIndicator();
			} else if("chat_group_already_member".equals(action)){
				// The join indicator closes only if the reported group id appears in the current
				// result list.
				long serverGroupId = intent.getLongExtra("serverGroupId", -1);
				if(popularGroupList != null && popularGroupList.size() > 0){
					for (HomePublicGroupModel homePublicGroupModel : popularGroupList) {
						if(homePublicGroupModel.getGroupId() == serverGroupId){
							closeJoinChatGroupIndicator();
							break;
						}
					}
				}
			}
			mGrouplv.onRefreshComplete();
		}
	}


}
