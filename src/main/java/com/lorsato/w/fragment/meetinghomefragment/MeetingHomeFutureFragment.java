/*
 * Shows the list of upcoming meetings for the city stored in settings. Rows from the local
 * database are shown first, and only on the first entry does the fragment ask the server through
 * the C2S controller. Server results come back as a broadcast handled by MyReceiver, which uses
 * the shared isRefresh flag to decide whether to replace the two parallel lists (meetings and the
 * current user's member record) or append to them, then rebinds the adapter. Paging offsets equal
 * the number of rows already held, and the receiver lives from onCreateView until onDestroy.
 */
package com.lorsato.w.fragment.meetinghomefragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.meeting.MeetingSearchActivity;
import com.lorsato.w.adapter.meeting.MyMeetingAdapter;
import com.lorsato.w.base.BaseFragment;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <b>功能</b> 即将开始聚会 <br>
 * <b>用例</b> 即将开始聚会 <br>
 */
public class MeetingHomeFutureFragment extends BaseFragment implements
		View.OnClickListener {
	// Layout
	private TextView mNoDataView;// 无数据提示
	/**
	 * Pull down reloads from offset 0; pull up loads the next page after the rows already shown.
	 */
	private PullToRefreshListView mMeetingsListView;// 即将开始聚会
	private LinearLayout mSearchLayout;// 搜索框
	private ProgressSpinnerDialog mProgressDialog;// 进度条
	/**
	 * Used when the load flag is still false, which is the case during the first load started by
	 * getData.
	 */
	private LoadingCartoonDialog mCartoonDialog;// 加载动画

	// Android
	private MyReceiver mReceiver; // 广播接收器

	// Data
	private MyMeetingAdapter meetingAdapter;
	/**
	 * Kept parallel with meetingMemberModelList: entry i of the member list belongs to meeting i,
	 * and deleteMeetingFromSession relies on this to remove both by the same index.
	 */
	private ArrayList<MeetingModel> meetingModelList = new ArrayList<MeetingModel>(
			0);
	private ArrayList<MeetingMemberModel> meetingMemberModelList = new ArrayList<MeetingMemberModel>(
			0);
	/**
	 * Rounded down to the whole minute, e.g. 1,000,125,000 ms / 60000 = 16668, times 60000 =
	 * 1,000,080,000. Offline paging reuses this value so later pages match the first query.
	 */
	private long currentTime; // 顶部加载时记录当前时间戳
	private String city;
	/**
	 * Set before each request and read when the reply arrives: true clears the lists and updates
	 * the header labels, false appends and updates the footer labels.
	 */
	private boolean isRefresh = false; // 判断是刷新还是加载更多

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.meeting_future_layout, container,
				false);

		// Views must exist before getData, because it toggles the no-data view and the list view.
		initView(view);
		getData();
		setListener();
		registReceiver();

		return view;
	}

	/**
	 * <b>方案</b> <br>
	 * 先显示本地数据，首次进入时再加载网络数据
	 */
	private void getData() {
		// 1.本地数据加载：
		getDataFromDB(); // 查询数据库

		// 2.网络数据加载:
		if (!(LorsatoApp.getInstance(getActivity()).getLoadStatus().meetingHomeFutureIsLoad)) {
			// The load flag is set to true even when offline, so a failed first load is not
			// retried automatically; the user must pull down.
			if (DeviceUtil.isNetConnected(getActivity())) {
				showProgressDialog();
				// Hidden until the receiver's final step makes it visible again after any
				// broadcast.
				mMeetingsListView.setVisibility(View.INVISIBLE);
				isRefresh = true;
				refresh(0);// 查询网络数据
			} else {
				// 没有网络
				Toast.makeText(getActivity(), getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
			}
			LorsatoApp.getInstance(getActivity()).getLoadStatus().meetingHomeFutureIsLoad = true;
		}

		// 3.显示数据
		if (meetingModelList != null && meetingModelList.size() > 0) {
			// The adapter is only created here when local rows exist; otherwise the first
			// non-empty reply creates it through setAdapter.
			setAdapter();
		}
	}

	/**
	 * Creates the adapter once; later calls hand it the same two list objects and ask it to
	 * redraw.
	 */
	private void setAdapter() {
		if (meetingAdapter == null) {
			meetingAdapter = new MyMeetingAdapter(getActivity(),
					meetingModelList, meetingMemberModelList);
			mMeetingsListView.setAdapter(meetingAdapter);
		} else {
			meetingAdapter.setData(meetingModelList, meetingMemberModelList);
			meetingAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * <b>功能</b>：网络获取数据 <br>
	 * <b>用例</b>：获取聚会首页即将开始聚会网络数据 <br>
	 * 
	 * @param offset
	 *            偏移量
	 */
	private void refresh(int offset) {
		// City is read again on each request, so a city change in settings takes effect on the
		// next refresh.
		city = SettingsDao.getValueByName("city");

		// 刷新时间戳(最准确)
		currentTime = (System.currentTimeMillis()) / 60000 * 60000;

		// Hides the no-data hint while the request is pending; the reply decides whether it shows
		// again.
		mNoDataView.setVisibility(View.GONE);
		LorsatoApp.getInstance(getActivity()).getRoot().getC2SCtrl()
				.searchMeetingHomeData(city, MeetingGlobal.TYPE_FUTURE, currentTime, offset, CommonGlobal.MEETING_LIST_SIZE);
	}

	/**
	 * <b>功能</b>：本地获取数据 <br>
	 * <b>用例</b>：获取聚会首页即将开始聚会本地数据 <br>
	 */
	private void getDataFromDB() {
		// 1.参数设置
		city = SettingsDao.getValueByName("city");

		// 刷新时间戳(最准确)
		currentTime = (System.currentTimeMillis()) / 60000 * 60000;

		// 聚会Model
		ArrayList<MeetingModel> meetingModels = MeetingDao.queryMeetingHomeListByTime(city, MeetingGlobal.TYPE_FUTURE, currentTime, 0, CommonGlobal.MEETING_LIST_SIZE);
		// Cleared first so a database reload replaces the lists rather than appending to them.
		meetingModelList.clear();
		meetingMemberModelList.clear();

		// 2. 获取本地数据
		if (meetingModels != null) {
			// Only a null result shows the no-data hint; an empty non-null list leaves it hidden.
			mNoDataView.setVisibility(View.GONE);
			meetingModelList.addAll(meetingModels);

			// 用户Model
			for (MeetingModel meetingModel : meetingModels) {
				// One member lookup per meeting, in the same order, keeps the two lists aligned by
				// index.
				MeetingMemberModel meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(
						meetingModel.getMeetingId(),
						LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId);
				meetingMemberModelList.add(meetingMemberModel);
			}

		} else {
			mNoDataView.setVisibility(View.VISIBLE);
		}
	}

	private void initView(View view) {
		mNoDataView = (TextView) view.findViewById(R.id.tv_nodata);
		mMeetingsListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_upcoming_meeting);
		mSearchLayout = (LinearLayout) view.findViewById(R.id.rl_search);

		// Restores the last successful refresh time saved by the receiver under the same key.
		mMeetingsListView
				.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel(
						SharedPreferencesUtil.readValueByKey(getActivity(),
								"update_time_meeting_home_upcoming"));
	}

	private void setListener() {
		mSearchLayout.setOnClickListener(this);
		mMeetingsListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (DeviceUtil.isNetConnected(getActivity())) {
							// 刷新时间戳(最准确)
							currentTime = (System.currentTimeMillis()) / 60000 * 60000;
							isRefresh = true;
							refresh(0);
						} else {
							// 没有网络
							Toast.makeText(getActivity(),
									getString(R.string.net_error),
									Toast.LENGTH_SHORT).show();
							// Without network no broadcast will come, so the pull indicator must
							// be closed here.
							refreshView.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With 20 rows loaded, the next page is requested from offset 20.
						int offset = 0;
						// 以已加载条数作为偏移量
						if (meetingModelList != null) {
							offset = meetingModelList.size();
						}

						if (DeviceUtil.isNetConnected(getActivity())) {
							isRefresh = false;
							refresh(offset);
						} else {
							// 没有网络：从本地获取，没有则提示无更多数据
							ArrayList<MeetingModel> meetingModels = MeetingDao
									.queryMeetingHomeListByTime(city, MeetingGlobal.TYPE_FUTURE,
											currentTime, offset, CommonGlobal.MEETING_LIST_SIZE);
							// Offline paging reads the next page from the database using the city
							// and minute-rounded time of the last query.
							if (meetingModels != null) {
								meetingModelList.addAll(meetingModels);

								// 用户Model
								for (MeetingModel meetingModel : meetingModels) {
									MeetingMemberModel meetingMemberModel = MeetingMemberDao
											.queryMeetingMemberByMeetingIdAndAccountId(
													meetingModel.getMeetingId(),
													LorsatoApp.getInstance(
															getActivity())
															.getRoot().getMe().accountId);
									meetingMemberModelList
											.add(meetingMemberModel);
								}

								// Refreshes the list with the appended rows; the member list grows
								// in step with the meeting list.
								setAdapter();
							} else {
								// A null database result is treated as the end of the list.
								Toast.makeText(getActivity(),
										getString(R.string.product_no_more),
										Toast.LENGTH_SHORT).show();
							}

							refreshView.onRefreshComplete();
						}

					}
				});
	}

	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("meeting_home_future_list_query");
		filter.addAction("search_meeting_out_time");
		filter.addAction("meeting_not_exisit");
		filter.addAction("meeting_delete_success");
		filter.addAction("meeting_purchase_success");
		filter.addAction("meeting_regist_free_success");
		filter.addAction("meeting_cancel_regist_success");
		filter.addAction("meeting_is_not_valid");
		filter.addAction("action_meeting_city_change");
		// On API 33 and later the not-exported flag is passed; older versions register with a
		// permission that senders must hold.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	private void showProgressDialog() {
		// Chooses the spinner once the first load is marked done, and the cartoon dialog before
		// that.
		if (LorsatoApp.getInstance(getActivity()).getLoadStatus().meetingHomeFutureIsLoad) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressSpinnerDialog(getActivity(),
						getString(R.string.product_loading));
			}
			mProgressDialog.show(true);
		} else {
			if (mCartoonDialog == null) {
				mCartoonDialog = new LoadingCartoonDialog(getActivity(),
						getString(R.string.product_loading));
			}
			mCartoonDialog.show(true);
		}
	}

	/**
	 * Dismisses both, since either may have been shown.
	 */
	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mCartoonDialog != null) {
			mCartoonDialog.dismiss();
		}
	}

	/**
	 * <b>功能</b>：从列表中移除指定ID的聚会 <br>
	 * 
	 * @param meetingId
	 *            聚会ID
	 */
	public void deleteMeetingFromSession(long meetingId) {
		// Counts positions so the member record at the same index can be removed; only the first
		// matching meeting is removed.
		int index = 0;
		Iterator<MeetingModel> iterator = meetingModelList.iterator();
		while (iterator.hasNext()) {
			MeetingModel meetingModel = iterator.next();
			if (meetingModel.getMeetingId() == meetingId) {
				iterator.remove();
				meetingMemberModelList.remove(index);
				break;
			}
			index++;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_search: // 聚会首页搜索
			startActivity(new Intent(getActivity(), MeetingSearchActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
		// Unregisters the receiver registered in onCreateView.
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result for this request code reloads the lists from the database and rebinds the
		// adapter.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 判断launch Code
			case 10:
				// DAO--> SESSION
				getDataFromDB();
				setAdapter();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Every action ends in the shared tail that dismisses dialogs, closes the pull indicator and
	 * shows the list.
	 */
	class MyReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("meeting_home_future_list_query".equals(action)) { // 聚会列表加载数据
				ArrayList<MeetingModel> meetingModels = (ArrayList<MeetingModel>) intent
						.getSerializableExtra("meeting_list");
				ArrayList<MeetingMemberModel> meetingMemberModels = (ArrayList<MeetingMemberModel>) intent
						.getSerializableExtra("meeting_member_list");
				// An empty or missing list on refresh clears the screen and shows the hint; on
				// load more it only sets the footer label.
				if (meetingModels != null && meetingModels.size() > 0) {
					if (isRefresh) {
						// 刷新
						mNoDataView.setVisibility(View.GONE);
						meetingModelList.clear();
						meetingMemberModelList.clear();
						// Saves the refresh time so initView can show it the next time the view is
						// created.
						SharedPreferencesUtil
								.writeValueByKey(
										getActivity(),
										"update_time_meeting_home_upcoming",
										DateFormatUtil
												.getRefreshTime(getActivity()));
						mMeetingsListView
								.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel(
										DateFormatUtil
												.getRefreshTime(getActivity()));
					}
					meetingModelList.addAll(meetingModels);
					// Appends to the current lists; on refresh they were just cleared, so this
					// becomes a full replacement.
					meetingMemberModelList.addAll(meetingMemberModels);
					setAdapter();
				} else {
					if (!isRefresh) {
						mMeetingsListView
								.getLoadingLayoutProxy(false, true)
								.setCompleteLabel(
										getString(R.string.no_more_data));
					} else {
						// 刷新
						meetingModelList.clear();
						meetingMemberModelList.clear();
						setAdapter();
						mNoDataView.setVisibility(View.VISIBLE);
						SharedPreferencesUtil
								.writeValueByKey(
										getActivity(),
										"update_time_meeting_home_upcoming",
										DateFormatUtil
												.getRefreshTime(getActivity()));
						mMeetingsListView
								.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel(
										DateFormatUtil
												.getRefreshTime(getActivity()));
					}
				}
			} else if ("meeting_not_exisit".equals(action)
					|| "meeting_delete_success".equals(action)) {
				// The id defaults to 0 when the extra is missing; no meeting is removed unless one
				// has that id.
				long meetingId = intent.getLongExtra("meeting_id", 0);
				deleteMeetingFromSession(meetingId);
				setAdapter();
			} else if ("meeting_regist_free_success"
					.equals(action)
					|| "meeting_purchase_success".equals(action)
					|| "meeting_cancel_regist_success"
							.equals(action)) {// 报名、购买或取消报名成功
				// 重新获取数据画面显示
				getDataFromDB();
				setAdapter();
			} else if ("search_meeting_out_time".equals(action)) {
				// The timeout labels are only set when this fragment's activity is the current
				// one.
				if (LorsatoApp.currentActivity == getActivity()) {
					// The labels go on the header or the footer depending on whether the failed
					// request was a refresh or a load more.
					if (isRefresh) {
						mMeetingsListView
								.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel(
										getString(R.string.time_out));
						mMeetingsListView
								.getLoadingLayoutProxy(true, false)
								.setHeaderLabel(
										getString(R.string.net_unusual));
					} else {
						mMeetingsListView
								.getLoadingLayoutProxy(false, true)
								.setLastUpdatedLabel(
										getString(R.string.time_out));
						mMeetingsListView
								.getLoadingLayoutProxy(false, true)
								.setHeaderLabel(
										getString(R.string.net_unusual));
					}
				}
			} else if ("meeting_is_not_valid".equals(action)) {
				getDataFromDB();
				setAdapter();
			} else if ("action_meeting_city_change".equals(action)) {
				// 城市切换后加载新数据
				city = SettingsDao.getValueByName("city");
				if (!TextUtils.isEmpty(city)) {
					if (DeviceUtil.isNetConnected(getActivity())) {
						// 刷新时间戳(最准确)
						currentTime = (System.currentTimeMillis()) / 60000 * 60000;
						isRefresh = true;
						// A request is only sent once the first load has run; before that, getData
						// loads the current city on entry.
						if (LorsatoApp.getInstance(getActivity()).getLoadStatus().meetingHomeFutureIsLoad) {
							refresh(0);
						}
					} else {
						// 没有网络
						Toast.makeText(getActivity(),
								getString(R.string.net_error),
								Toast.LENGTH_SHORT).show();
						mMeetingsListView.onRefreshComplete();
					}
				}
			} else {
				// 拉取数据失败
				Toast.makeText(getActivity(),
						getString(R.string.product_load_failed),
						Toast.LENGTH_SHORT).show();
			}

			// 停止加载提示
			stopProgressDialog();
			// Runs for every action, including the delete and database reloads, which closes any
			// open pull indicator.
			mMeetingsListView.onRefreshComplete();
			mMeetingsListView.setVisibility(View.VISIBLE);
		}
	}

}
