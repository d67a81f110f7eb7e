/*
 * Searches college chat groups by keyword, shows the results in a pull-to-refresh list, and lets
 * the user open a group or ask to join it. Requests go out through the app's C2S controller, and
 * replies (results, timeouts, join outcomes) come back as broadcasts to the inner receiver, which
 * updates the list, labels and dialogs. The loadMore flag is set on the request side and read by
 * the receiver to decide whether a result page is appended or replaces the list. keyWords is set
 * by search() and sent again by every later refresh. The receiver is registered in onCreate and
 * unregistered in onDestroy.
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
import com.lorsato.w.adapter.chat.ChatCollegePopularHomeAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.EditTextWithDel;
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

public class ChatCollegeGroupSearchActivity extends BaseActivity implements
		 View.OnClickListener {
	/**
	 * 搜索词
	 */
	private String[] keyWords;
	/**
	 * 搜索进度对话框
	 */
	private LoadingCartoonDialog mCartoonDialog;
	/**
	 * 流行群组
	 */
	private PullToRefreshListView mGrouplv;
	/**
	 * 搜索输入框
	 */
	private EditTextWithDel mSearchView;
	/**
	 * 取消搜索按钮
	 */
	private TextView mTvCancel;
	/**
	 * 热门群组 适配器
	 */
	private ChatCollegePopularHomeAdapter mAdapter;
	/**
	 * 流行群组列表
	 */
	private List<HomePublicCollegeGroupModel> popularGroupList = new ArrayList<HomePublicCollegeGroupModel>(0);
	/**
	 * 是否是加载更多
	 */
	protected boolean loadMore = false;
	/**
	 * Label shown in place of the list when a fresh search returns no groups.
	 */
	private TextView mTvNomarch;
	/**
	 * Registered in onCreate and unregistered in onDestroy; all server replies for this screen
	 * arrive through it.
	 */
	private MyReceiver mReceiver;
	/*------------------加入群组--------------*/
	private HomePublicCollegeGroupModel mGroupModel;
	/**
	 * Join-progress spinner, created on the first join and reused after that.
	 */
	private ProgressSpinnerDialog mProgressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before listeners attach to them, and the receiver is registered
		// before any request can be sent so that no reply is missed.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_group_search_activity);
		initView();
		setListener();
		registReceiver();
		showKeyBoard();
	}
	/**
	 * Subscribes to six actions: search results, search timeout, self-join result, leaving a
	 * group, member limit reached and already a member.
	 */
	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter= new IntentFilter();
		filter.addAction("action_popular_college_group_search_data");
		filter.addAction("action_invite_self_join_group");// 接受邀请自己加入群组
		filter.addAction("action_search_college_chat_group_time_out");// 搜索群组超时广播
		filter.addAction("action_leaveed_group");
		filter.addAction("action_reached_max_member");
		filter.addAction("chat_group_already_member");
		// From API 33 on, a runtime receiver must declare an export flag; older versions instead
		// limit senders with a permission.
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
		mTvNomarch = (TextView)findViewById(R.id.contacts_quick_search_tv_nomatch);
		// Restores the last-updated text that the receiver saves after each fresh (non-append)
		// result.
		mGrouplv.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(ChatCollegeGroupSearchActivity.this, "update_time_college_group_search"));
	}

	@Override
	protected void setListener() {
		mTvCancel.setOnClickListener(this);
		mGrouplv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from offset 0 with loadMore false, so the reply replaces the
				// list. Without a network, onRefreshComplete stops the spinner because no reply
				// will come.
				if (DeviceUtil.isNetConnected(ChatCollegeGroupSearchActivity.this)) {
					loadMore = false;
					refresh(0);
				} else {
					refreshView.onRefreshComplete();
					Toast.makeText(ChatCollegeGroupSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (DeviceUtil.isNetConnected(ChatCollegeGroupSearchActivity.this)) {
					// The next page starts at the current list size. For example, with 20 groups
					// shown, the request asks for 20 more starting at offset 20.
					int start = 0;
					if (null != popularGroupList) {
						start = popularGroupList.size();
					}
					loadMore = true;
					refresh(start);
				} else {
					refreshView.onRefreshComplete();
					Toast.makeText(ChatCollegeGroupSearchActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
		mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search. Returning false leaves the
				// editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					loadMore = false;
					search();
				}
				return false;
			}
		});
		mGrouplv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Local membership for the signed-in account decides the path: members open the
				// closed or live group view, blocked users see a notice, and others are asked to
				// confirm a join.
				if (ChatGroupMemberDao.isExistedOfChatGroupMember(popularGroupList.get(position).getGroupId(), LorsatoApp.getInstance().getRoot().getMe().accountId)) {//群成员已处于该群中
					Intent intent = new Intent();
					if (ChatGroupDao.getChatGroupClosed(popularGroupList.get(position).getGroupId())) {//群组已结束
						intent.setClass(ChatCollegeGroupSearchActivity.this, ChatClosedViewActivity.class);
						intent.putExtra("group_id", popularGroupList.get(position).getGroupId());
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					} else {//群组未结束
						if (ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(popularGroupList.get(position).getGroupId(),LorsatoApp.getInstance().getRoot().getMe().accountId)) {// 判断是否在黑名单中
							new CommonDialog(ChatCollegeGroupSearchActivity.this).setMessage(getResources().getString(R.string.chat_group_u_r_on_black_list)).setPositiveButton(getResources().getString(R.string.ok), null).show();
						} else {//不在黑名单中
							intent.setClass(ChatCollegeGroupSearchActivity.this, ChatGroupViewActivity.class);
							Bundle data = new Bundle();
							data.putString("name", popularGroupList.get(position).getGroupName());
							data.putLong("account_id", -1);
							data.putLong("group_id", popularGroupList.get(position).getGroupId());
							data.putBoolean("back_to_from_page", false);
							intent.putExtras(data);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						}
					}
				} else {//群成员不在群组中
					if (ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(popularGroupList.get(position).getGroupId(),LorsatoApp.getInstance().getRoot().getMe().accountId)) {// 判断是否在黑名单中

						new CommonDialog(ChatCollegeGroupSearchActivity.this).setMessage(getResources().getString(R.string.chat_group_u_r_on_black_list)).setPositiveButton(getResources().getString(R.string.ok), null).show();
					} else {//不在黑名单中
						// Kept so the receiver can mark this group as joined, or as left, and open
						// it when the join reply arrives.
						mGroupModel = popularGroupList.get(position);
						// 提醒加入热门群组提示框
						CommonDialog customDialog = new CommonDialog(ChatCollegeGroupSearchActivity.this);
						customDialog.setMessage(getString(R.string.chat_is_join_popular_group))
						.setPositiveButton(getString(R.string.confirm),
								new CommonDialog.OnClickCallback() {
									@Override
									public void onClick() {
										// Membership is read again when the user confirms. If the
										// user became a member while the dialog was open, the
										// group opens instead of a join request being sent.
										if (ChatGroupMemberDao.isExistedOfChatGroupMember(popularGroupList.get(position).getGroupId(), LorsatoApp.getInstance().getRoot().getMe().accountId)) {//群成员已处于该群中
											Intent intent = new Intent();
											if (ChatGroupDao.getChatGroupClosed(popularGroupList.get(position).getGroupId())) {//群组已结束
												intent.setClass(ChatCollegeGroupSearchActivity.this, ChatClosedViewActivity.class);
												intent.putExtra("group_id", popularGroupList.get(position).getGroupId());
												startActivity(intent);
												overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
											} else {//群组未结束
												if (ChatGroupMemberDao.getBlockedByAccountIdAndGroupId(popularGroupList.get(position).getGroupId(),LorsatoApp.getInstance().getRoot().getMe().accountId)) {// 判断是否在黑名单中
													new CommonDialog(ChatCollegeGroupSearchActivity.this).setMessage(getResources().getString(R.string.chat_group_u_r_on_black_list)).setPositiveButton(getResources().getString(R.string.ok), null).show();
												} else {//不在黑名单中
													intent.setClass(ChatCollegeGroupSearchActivity.this, ChatGroupViewActivity.class);
													Bundle data = new Bundle();
													data.putString("name", popularGroupList.get(position).getGroupName());
													data.putLong("account_id", -1);
													data.putLong("group_id", popularGroupList.get(position).getGroupId());
													data.putBoolean("back_to_from_page", false);
													intent.putExtras(data);
													startActivity(intent);
													overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
												}
											}
										} else {//群成员不在群组中
											// No result is returned here; the outcome arrives
											// later as a self-join, member-limit or already-member
											// broadcast.
											joinGroup(popularGroupList.get(position).getGroupId());
										}
									}
								}).setNegativeButton(getString(R.string.cancel), null).show();
					}
				}
			}
		});
		
	}

	private void hideSoftInputWindow() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));

		// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED. showKeyBoard
		// uses flag 0, so the hide takes effect.
		manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 搜索群组
	 */
	protected void search() {
		if (DeviceUtil.isNetConnected(this)) {
			// Input is trimmed, so a blank or whitespace-only query sends nothing and shows no
			// message.
			String keyWord = mSearchView.getText().toString().trim();
			if (!TextUtils.isEmpty(keyWord)) {
				keyWords = new String[]{keyWord};
				// Both the list and the no-match label are hidden until the reply decides which
				// one to show.
				mGrouplv.setVisibility(View.GONE);
				mTvNomarch.setVisibility(View.GONE);
				showProgressDialog();
				refresh(0);
				hideSoftInputWindow();
			}
		}else{
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Requests one page of 20 groups starting at offset. A send failure is rebroadcast as the
	 * timeout action, so the receiver handles both failure cases in one place. Results themselves
	 * arrive separately as a broadcast.
	 */
	private void refresh(int offset) {
		IPDUStatusHandler handler = new IPDUStatusHandler() {
			@Override
			public void onDidSendSuccess() {
			}
			@Override
			public void onDidSendFailed() {
				sendBroadcast(new Intent("action_search_college_chat_group_time_out"));
			}
		};
		LorsatoApp.getInstance(this).getRoot()
				.getC2SCtrl()
				.searchPopularByKeyWord(handler, C2S_ChatPopularList.TYPE_CHAT_GROUP_SEARCH_COLLEGE_BY_KEYWORDS, offset, 20, keyWords);
	}
	@Override
	public void onClick(View v) {
		// The cancel button first dismisses a visible search dialog and only closes the screen
		// when no search dialog is showing. Dismissing the dialog does not stop the request, so a
		// later result is still shown.
		switch (v.getId()) {
		case R.id.include_search_tv_action:
			if (null != mCartoonDialog && mCartoonDialog.isShowing() ) {
				stopProgressDialog();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 显示加入群组指示器
	 */
	private void showJoinChatGroupIndicator() {
		// Built lazily with the joining message and reused on later joins.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this, getResources().getString(R.string.chat_is_joining_popular_group));
		}
		mProgressDialog.show();
	}
	/**
	 * 关闭加入群组指示器
	 */
	private void closeJoinChatGroupIndicator() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * 加入群组
	 */
	private void joinGroup(long groupId) {
		if (DeviceUtil.isNetConnected(this)) {
			showJoinChatGroupIndicator();
			// The group id is sent as its decimal string in a one-element argument array.
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().chatAction(C2S_ChatAction.TYPE_INVITE_SELF_JOIN_GROUP, new String[]{Long.toString(groupId)});
		} else {
			Toast.makeText(this,getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 设置适配器
	 */
	public void setAdapter() {
		// The first call creates the adapter. Later calls hand it popularGroupList again, which is
		// needed because the receiver may have replaced that field with a new list object.
		if (null == mAdapter) {
			mAdapter = new ChatCollegePopularHomeAdapter(popularGroupList, ChatCollegeGroupSearchActivity.this);
			mGrouplv.setAdapter(mAdapter);
		} else {
			mAdapter.setData(popularGroupList);
		}
	}
	/**
	 * 显示搜索进度对话框
	 */
	private void showProgressDialog() {
		// Created once and reused for every search.
		if (null == mCartoonDialog) {
			mCartoonDialog = new LoadingCartoonDialog(this, getString(R.string.product_searching));
		}
		mCartoonDialog.show(true);
	}
	/**
	 * 关闭对话框
	 */
	private void stopProgressDialog() {
		if (null != mCartoonDialog ) {
			mCartoonDialog.dismiss();
		}
	}
	//隐藏键盘
	private void hideKeyBoard(){
		if (getCurrentFocus() != null) {
			InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
	}
	private void showKeyBoard() {
		// Focus and the keyboard are requested 200 ms after onCreate, on a Handler bound to the
		// main thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mSearchView.requestFocus();
				((InputMethodManager) ChatCollegeGroupSearchActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(mSearchView, 0);
			}

		}, 200);
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops replies from reaching this destroyed screen, and the join spinner is
		// dismissed so it does not outlive the activity.
		super.onDestroy();
		hideKeyBoard();
		unregisterReceiver(mReceiver);
		closeJoinChatGroupIndicator();
	}
	class MyReceiver extends BroadcastReceiver{

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every branch except an ignored self-join ends at onRefreshComplete, so the
			// pull-to-refresh spinner stops whatever reply arrives.
			String action = intent.getAction();
			if ("action_search_college_chat_group_time_out".equals(action)) {//加载超时
				stopProgressDialog();
				mGrouplv.setVisibility(View.VISIBLE);
				// The timeout text goes into the header only while this activity is in front. The
				// list is made visible again in either case.
				if(LorsatoApp.currentActivity == ChatCollegeGroupSearchActivity.this){//消息到当前页面
					mGrouplv.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.time_out));
				}
			} else if ("action_popular_college_group_search_data".equals(action)) {//有搜索结果
				// One result page, read as a serializable list. It is null if the extra is
				// missing.
				ArrayList<HomePublicCollegeGroupModel> groupsList = (ArrayList<HomePublicCollegeGroupModel>) intent.getSerializableExtra("popular_group_list");
					stopProgressDialog();
					if (null != groupsList && groupsList.size() > 0) {
						mTvNomarch.setVisibility(View.GONE);
						mGrouplv.setVisibility(View.VISIBLE);
							// Pages from a pull-up are appended. A fresh search or pull-down
							// replaces the list and records the refresh time for the label.
							if (loadMore) {
								popularGroupList.addAll(groupsList);
							} else {
								// The field now refers to the broadcast's own list, and setAdapter
								// then passes that object to the adapter.
								popularGroupList = groupsList;
								SharedPreferencesUtil.writeValueByKey(ChatCollegeGroupSearchActivity.this, "update_time_college_group_search", DateFormatUtil.getRefreshTime(ChatCollegeGroupSearchActivity.this));
								mGrouplv.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(ChatCollegeGroupSearchActivity.this));
							}
						
						setAdapter();
					} else {
						// An empty page while loading more only shows a no-more toast and keeps
						// the list. An empty fresh result swaps the list for the no-match label.
						if (loadMore) {
							Toast.makeText(ChatCollegeGroupSearchActivity.this, getString(R.string.no_more), Toast.LENGTH_SHORT).show();
						} else {
							mGrouplv.setVisibility(View.GONE);
							mTvNomarch.setVisibility(View.VISIBLE);
						}
					}
				} else if ("action_invite_self_join_group".equals(action)) {//对自己的邀请处理
					// Ignored unless this screen is in front. The early return also skips
					// onRefreshComplete.
					if(LorsatoApp.currentActivity != ChatCollegeGroupSearchActivity.this){
						return;
					}
					closeJoinChatGroupIndicator();
					if (null != mGroupModel) {
						// The received broadcast intent is given a new target class and started,
						// so any extras it already carries go along with the ones added here.
						mGroupModel.setMember(true);
						mAdapter.changeMemberStatus(mGroupModel);
						if (ChatGroupDao.getChatGroupClosed(mGroupModel.getGroupId())) {//群组已结束
							intent.setClass(ChatCollegeGroupSearchActivity.this, ChatClosedViewActivity.class);
							intent.putExtra("group_id", mGroupModel.getGroupId());
						} else {//未结束
							intent.setClass(ChatCollegeGroupSearchActivity.this, ChatGroupViewActivity.class);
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
				} else if ("action_leaveed_group".equals(action)) {
					// Only the user's own leave events count, and only for the group last chosen
					// for joining. The id defaults to -1 when missing.
					if (intent.getBooleanExtra("self", false)) {//自己的成员对象
						long groupId = intent.getLongExtra("leavedGroupId", -1);
						if (null != mGroupModel && mGroupModel.getGroupId() == groupId) {
							mGroupModel.setMember(false);
							mAdapter.changeMemberStatus(mGroupModel);
						}
					}
				} else if ("action_reached_max_member".equals(action)) {//群组成员达到上限
					// Only the spinner is closed here; this screen shows no message about the
					// limit.
					closeJoinChatGroupIndicator();
					
				}else if ("chat_group_already_member".equals(action)) {//已经是群成员
					// The spinner is closed only if the reported group is in the current result
					// list. A missing id becomes -1, which the loop compares like any other id.
					long serverGroupId = intent.getLongExtra("serverGroupId", -1);
					if (null != popularGroupList && popularGroupList.size() > 0) {
						for (HomePublicCollegeGroupModel homePublicGroupModel : popularGroupList) {
							if (homePublicGroupModel.getGroupId() == serverGroupId) {
								closeJoinChatGroupIndicator();
								break;
							}
						}
					}
				}
				// Ends any pull-to-refresh in progress once a handled broadcast has been
				// processed.
				mGrouplv.onRefreshComplete();
			}
		
	}
}
