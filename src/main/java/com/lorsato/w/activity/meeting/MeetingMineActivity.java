/*
 * Shows the signed-in user's meetings in a pull-to-refresh list with two tabs, upcoming and past,
 * chosen by currentType. Rows are read from the local database first, and the server is asked for
 * the first page only on the first visit to each tab, tracked by app-wide load flags. Server
 * replies arrive later as broadcasts, which MyReceiver uses to replace or extend the list. The
 * shared isRefresh flag decides which: true replaces the rows and false appends a page. Meetings
 * and the user's own membership records are kept in two parallel lists, one entry per row.
 */
package com.lorsato.w.activity.meeting;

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
import com.lorsato.w.activity.me.SetPhoneActivity;
import com.lorsato.w.adapter.meeting.MyMeetingAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

/**
 * 我发起的团购活动；我参与的团购活动类
 *
 */
public class MeetingMineActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView mBackView;
	private ImageView mAddMeetingView;
	private TextView mFutureView;
	private TextView mPastView;
	
	private PullToRefreshListView mMeetingsView;
	private TextView mNomeetingView;
	
	private MyMeetingAdapter meetingAdapter;
	/**
	 * The two lists stay index-aligned: position i in each refers to the same meeting, and the
	 * adapter is given both.
	 */
	private ArrayList<MeetingModel> meetingModelList = new ArrayList<MeetingModel>(0);
	private ArrayList<MeetingMemberModel> meetingMemberModelList = new ArrayList<MeetingMemberModel>(0);
	
	private MyReceiver mReceiver;
	private ProgressSpinnerDialog mProgressDialog;
	private LoadingCartoonDialog mCartoonDialog;
	
	/**
	 * When true, the next list broadcast replaces the rows, as for a first page or pull-down. When
	 * false, it appends a page, as for pull-up. On a timeout it also picks whether the header or
	 * the footer gets the error label.
	 */
	private boolean isRefresh = false;
	// 1：即将参加，2：已经参加
	private byte currentType = MeetingGlobal.TYPE_FUTURE;
	private long currentTime;   // 当前时间，精确到分钟
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// registReceiver runs before getData so that the reply to refresh(0) finds a receiver
		// registered. initView must also come first, because getData uses mMeetingsView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_mine_activity);
		registReceiver();
		initView();
		setListener();
		getData();
	}
	
	/**
	 * Loads the current tab from the database, then asks the server only if this tab has not been
	 * loaded yet. Time is cut down to whole minutes by integer division, e.g. 125000 ms / 60000 =
	 * 2, then * 60000 = 120000.
	 */
	private void getData() {
		// 获取当前时间，精确到分钟
		currentTime = System.currentTimeMillis()/60000*60000;
		// 从数据库获取即将参加的团购活动列表
		getDataFromDB();
		// 请求网络数据，获取即将参加的团购活动列表
		if (!LorsatoApp.getInstance(this).getLoadStatus().meetingMineFutrueIsLoad) {
			if (DeviceUtil.isNetConnected(this)) {
				showProgressDialog();
				// The list stays hidden until MyReceiver makes it visible again after any
				// broadcast.
				this.mMeetingsView.setVisibility(View.INVISIBLE);
				isRefresh = true;
				refresh(0);
			} else {
				Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			}
			// The flag is set even when offline, so later visits to this screen in the same app
			// instance skip the automatic request; a pull-down can still fetch.
			LorsatoApp.getInstance(this).getLoadStatus().meetingMineFutrueIsLoad = true;
		}
		// 数据库中有数据时设置adapter显示
		if (meetingModelList != null && meetingModelList.size() > 0) {
			setAdapter();
			// Marks the next server result as a replacement, so it does not append a duplicate of
			// the rows just read from the database.
			isRefresh = true;
		}
	}
	
	/**
	 * 通过服务器请求数据
	 * 
	 * @param offset
	 */
	private void refresh(int offset) {
		// Nothing is returned here; the list only changes when MyReceiver gets a list broadcast.
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().searchMyMeetingsByCurrentTime(currentType, currentTime, offset, CommonGlobal.MEETING_LIST_SIZE);
	}
	
	/**
	 * 从数据库获取参加的团购活动列表
	 * 
	 * 先从会员与会议关系表中获取会议id，再从会议表中提取会议对象，最后从会议会员表中获取自己的会员对象
	 */
	private void getDataFromDB() {
		// This always reads the first page (offset 0) and then clears both lists. If the query
		// gives null ids, both lists stay empty.
		ArrayList<Long> meetingIds = MeetingMemberDao.queryMyMeetingIds(currentType, currentTime, 0, CommonGlobal.MEETING_LIST_SIZE);
		meetingModelList.clear();
		meetingMemberModelList.clear();
		if (meetingIds != null) {
			for (Long meetingId : meetingIds) {
				MeetingModel meetingModel = MeetingDao.queryMeetingByMeetingId(meetingId);
				meetingModelList.add(meetingModel);
				// The membership is looked up with the user's own account id, so each row pairs
				// the meeting with the user's own record in it.
				MeetingMemberModel meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(meetingId, LorsatoApp.getInstance(this).getRoot().getMe().accountId);
				meetingMemberModelList.add(meetingMemberModel);
			}
		}
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mAddMeetingView = (ImageView) findViewById(R.id.iv_add_meeting);
		mFutureView = (TextView) findViewById(R.id.tv_future_meeing);
		mPastView = (TextView) findViewById(R.id.tv_past_meeing);
		mMeetingsView = (PullToRefreshListView) findViewById(R.id.lv_my_meeting);
		mNomeetingView = (TextView) findViewById(R.id.tv_no_mine_meeting);
		// The last-updated label is restored from the preference that MyReceiver writes after a
		// successful replace.
		mMeetingsView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_home"));
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mFutureView.setOnClickListener(this);
		mPastView.setOnClickListener(this);
		mAddMeetingView.setOnClickListener(this);
		mMeetingsView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			// 向下拉，刷新数据
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (DeviceUtil.isNetConnected(MeetingMineActivity.this)) {
					// Time is taken again so the upcoming/past split moves forward on every
					// pull-down.
					currentTime = System.currentTimeMillis()/60000*60000;
					isRefresh = true;
					refresh(0);
				} else {
					Toast.makeText(MeetingMineActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					// On offline paths no broadcast will arrive to end the spinner, so it must be
					// ended here.
					refreshView.onRefreshComplete();
				}
			}

			// 向上拉，加载数据
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offset is the number of rows already shown, e.g. 20 rows means the next page
				// starts at 20.
				int offset = 0;
				if (meetingModelList != null && meetingModelList.size() > 0) {
					offset = meetingModelList.size();
				}
				if (DeviceUtil.isNetConnected(MeetingMineActivity.this)) {
					isRefresh = false;
					refresh(offset);
				} else {
					
					// Offline paging reads from the database with the same currentTime as the
					// first page, so the pages line up.
					ArrayList<Long> meetingIds = MeetingMemberDao.queryMyMeetingIds(currentType, currentTime, offset, CommonGlobal.MEETING_LIST_SIZE);
					if(meetingIds != null){
						for(Long meetingId : meetingIds){
							MeetingModel meetingModel = MeetingDao.queryMeetingByMeetingId(meetingId);
							meetingModelList.add(meetingModel);
							MeetingMemberModel meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(meetingId, LorsatoApp.getInstance(MeetingMineActivity.this).getRoot().getMe().accountId);
							meetingMemberModelList.add(meetingMemberModel);
						}
						setAdapter();
					}else{
						Toast.makeText(MeetingMineActivity.this, getString(R.string.product_no_more), Toast.LENGTH_SHORT).show();
					}
					
					refreshView.onRefreshComplete();
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:    // 返回按钮
			onBackPressed();
			break;
		case R.id.iv_add_meeting:    // 添加新团购活动按钮
			// The user's phone must pass validation before a meeting can be created; otherwise a
			// dialog offers to go and set it.
			String phoneInLocal = LorsatoApp.getInstance().getRoot().getMe().accountInfo.getPhone();
			if (Validator.isPhoneValid(phoneInLocal)) {
				startActivity(new Intent(this, MeetingAddActivity.class));
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			} else {
				new CommonDialog(this)
						.setMessage(getString(R.string.meeting_add_no_phone))
						.setPositiveButton(getString(R.string.ok),
								new CommonDialog.OnClickCallback() {
									@Override
									public void onClick() {
										Intent bindIntent = new Intent(
												MeetingMineActivity.this,
												SetPhoneActivity.class);
										bindIntent.putExtra("type_of_set_paypass", 9);
										startActivity(bindIntent);
										overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
									}
								}).setNegativeButton(getString(R.string.cancel), null).show();
			}
			break;
		case R.id.tv_future_meeing:    // “即将参加”按钮
			// Time is taken again and the database is reloaded on every tap, even when this tab is
			// already selected.
			currentTime = System.currentTimeMillis()/60000*60000;
			if (currentType != MeetingGlobal.TYPE_FUTURE) {
				currentType = MeetingGlobal.TYPE_FUTURE;
				mFutureView.setBackgroundResource(R.drawable.tab_style_left_pressed);
				mPastView.setBackgroundResource(R.drawable.tab_style_right_normal);
				mFutureView.setTextColor(getResources().getColor(R.color.white));
				mPastView.setTextColor(getResources().getColor(R.color.orange));
			}
			getDataFromDB();
			setAdapter();
			break;
		case R.id.tv_past_meeing:    // “已经参加”按钮
			currentTime = System.currentTimeMillis()/60000*60000;
			if (currentType != MeetingGlobal.TYPE_PAST) {
				currentType = MeetingGlobal.TYPE_PAST;
				mFutureView.setBackgroundResource(R.drawable.tab_style_left_normal);
				mPastView.setBackgroundResource(R.drawable.tab_style_right_pressed);
				mFutureView.setTextColor(getResources().getColor(R.color.orange));
				mPastView.setTextColor(getResources().getColor(R.color.white));
			}
			getDataFromDB();
			setAdapter();
			// The past tab asks the server only on its first visit, which mirrors the upcoming-tab
			// check in getData.
			if (!LorsatoApp.getInstance(this).getLoadStatus().meetingMinePastIsLoad) {
				if (DeviceUtil.isNetConnected(this)) {
					showProgressDialog();
					isRefresh = true;
					mMeetingsView.setVisibility(View.INVISIBLE);
					refresh(0);
				} else {
					Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
				LorsatoApp.getInstance(this).getLoadStatus().meetingMinePastIsLoad = true;
			}
			break;
		}
	}
	
	/**
	 * The spinner is used only when both tabs' load flags are already set; otherwise the cartoon
	 * dialog is used. Each is created lazily and reused.
	 */
	private void showProgressDialog() {
		if (LorsatoApp.getInstance(this).getLoadStatus().meetingMineFutrueIsLoad && LorsatoApp.getInstance(this).getLoadStatus().meetingMinePastIsLoad) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.product_loading));
			}
			mProgressDialog.show(true);
		} else {
			if (mCartoonDialog == null) {
				mCartoonDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
			}
			mCartoonDialog.show(true);
		}
	}
	
	/**
	 * 停止显示正在载入
	 */
	private void stopProgressDialog() {
		// Both are dismissed because either one may be showing. The null checks cover a dialog
		// that was never created.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mCartoonDialog != null) {
			mCartoonDialog.dismiss();
		}
	}
	
	/**
	 * 设置adapter
	 */
	private void setAdapter() {
		// The first call binds a new adapter. Later calls reuse it, so the list keeps its adapter
		// instance.
		if (meetingAdapter == null) {
			meetingAdapter = new MyMeetingAdapter(this, meetingModelList, meetingMemberModelList);
			mMeetingsView.setAdapter(meetingAdapter);
		} else {
			meetingAdapter.setData(meetingModelList, meetingMemberModelList);
			meetingAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	/**
	 * 注册广播
	 */
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("meeting_mine_list_query");
		filter.addAction("search_meeting_out_time");
		filter.addAction("meeting_add_success");
		filter.addAction("meeting_delete_success");
		filter.addAction("meeting_modify_success");
		filter.addAction("meeting_review_success");
		filter.addAction("meeting_review_failed");
		filter.addAction("meeting_not_exisit");
		filter.addAction("meeting_purchase_success");
		filter.addAction("meeting_regist_free_success");
		filter.addAction("meeting_is_not_valid");
		
		mReceiver = new MyReceiver();
		// On API 33 and above the not-exported flag applies. Older versions rely on a permission,
		// so only senders holding it are delivered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	/**
	 * 广播类
	 *
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 从服务器请求到我的团购活动列表
			if ("meeting_mine_list_query".equals(action)) {
				// These are unchecked casts from serializable extras. The two lists are appended
				// side by side, which keeps the index alignment only if they have equal lengths.
				ArrayList<MeetingModel> meetingModels = (ArrayList<MeetingModel>) intent.getSerializableExtra("meeting_list");
				ArrayList<MeetingMemberModel> meetingMemberModels = (ArrayList<MeetingMemberModel>) intent.getSerializableExtra("meeting_member_list");
				if (meetingModels != null && meetingModels.size() > 0) {
					mNomeetingView.setVisibility(View.GONE);
					// A replacing result clears the old rows and stamps the refresh time, both in
					// preferences and in the header label.
					if (isRefresh) {
						meetingModelList.clear();
						meetingMemberModelList.clear();
						SharedPreferencesUtil.writeValueByKey(MeetingMineActivity.this, "update_time_meeting_home", 
								DateFormatUtil.getRefreshTime(MeetingMineActivity.this));
						mMeetingsView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(MeetingMineActivity.this));
					}
					meetingModelList.addAll(meetingModels);
					meetingMemberModelList.addAll(meetingMemberModels);
					setAdapter();
				} else {
					// An empty result on a page load shows a toast. On a replace it shows the
					// empty view, but the current rows are not cleared.
					if (!isRefresh) {
						Toast.makeText(MeetingMineActivity.this, getString(R.string.product_no_more), Toast.LENGTH_SHORT).show();
					} else {
						mNomeetingView.setVisibility(View.VISIBLE);
					}
				}
				// 活动与活动会员发生变化的广播
			} else if ("meeting_modify_success".equals(action)
					|| "meeting_review_success".equals(action)
					|| "meeting_review_failed".equals(action)
					|| "meeting_not_exisit".equals(action)
					|| "meeting_delete_success".equals(action)
					|| "meeting_add_success".equals(action)
					|| "meeting_regist_free_success".equals(action)
					|| "meeting_purchase_success".equals(action)
					|| "meeting_is_not_valid".equals(action)) {
				// Any meeting or membership change reloads the first page from the database at
				// once, then asks the server for a replacing first page.
				getDataFromDB();
				setAdapter();
				isRefresh = true;
				refresh(0);
			} else if ("search_meeting_out_time".equals(action)) {
				// Timeout labels are set only while this activity is the current one. isRefresh
				// chooses the header for a pull-down or first load and the footer for a pull-up.
				if (LorsatoApp.currentActivity == MeetingMineActivity.this) {
					if (isRefresh) {
						mMeetingsView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getString(R.string.time_out));
						mMeetingsView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.net_unusual));
					} else {
						mMeetingsView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getString(R.string.time_out));
						mMeetingsView.getLoadingLayoutProxy(false, true).setHeaderLabel(getString(R.string.net_unusual));
					}
				}
			} else {
				Toast.makeText(MeetingMineActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
			// This runs after every branch: it dismisses the dialogs, ends the pull spinner and
			// makes the list visible again.
			stopProgressDialog();
			mMeetingsView.onRefreshComplete();
			mMeetingsView.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onDestroy() {
		stopProgressDialog();
		// This pairs with registReceiver in onCreate, so the receiver is released exactly once.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
}
