/*
 * Shows the in-session meetings list for the chosen city and keeps it in step with local data,
 * network results and app broadcasts. It first shows rows from the local database, then asks the
 * server for fresh data, but only on the app's first load. Server replies come back as broadcasts
 * that MyReceiver merges into two parallel lists, one meeting and one member record per index.
 * Pull-down replaces the list and pull-up appends the next page, so isRefresh must be set before
 * each request. Offline, pull-up reads the next page from the database instead.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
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

/** [会议首页进行中会议Fragment] */
public class MeetingHomeInSessionFragment extends BaseFragment {
	private PullToRefreshListView mMeetingsListView;
	private TextView mNoDataView;
	private MyMeetingAdapter meetingAdapter;
	
	//保存列表Model的list
	private ArrayList<MeetingModel> meetingModelList = new ArrayList<MeetingModel>(0);
	/**
	 * Parallel to meetingModelList: the member record at index i belongs to the meeting at index
	 * i, so every add and remove must touch both lists at the same position.
	 */
	private ArrayList<MeetingMemberModel> meetingMemberModelList = new ArrayList<MeetingMemberModel>(0);
	
	private MyReceiver mReceiver;
	private ProgressSpinnerDialog mProgressDialog;
	private LoadingCartoonDialog mCartoonDialog;
	
	/**
	 * Request time cut down to a whole minute, so the database query and the server query use the
	 * same key.
	 */
	private long currentTime;
	private String city;
	/**
	 * Decides how the next list broadcast is used: true replaces the list, false appends a page.
	 */
	private boolean isRefresh = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// initView must run before getData, because getDataFromDB and the first-load branch use
		// mNoDataView and mMeetingsListView.
		View rootView=inflater.inflate(R.layout.meeting_in_session_layout, container,false);
		initView(rootView);
		getData();
		setListener();
		registReceiver();
		return rootView;
	}
	
	//页面数据初始化
	private void getData(){
		//从数据库取出城市
		city = SettingsDao.getValueByName("city");
		// Integer division cuts off the part below one minute, for example 125000 ms / 60000 = 2,
		// then 2 * 60000 = 120000.
		currentTime = System.currentTimeMillis()/(1*60*1000)*(1*60*1000);
		getDataFromDB();
		//判断是否是第一次加载当前列表数据
		if (!LorsatoApp.getInstance(getActivity()).getLoadStatus().meetingHomeCurrentIsLoad) {
			//判断网络是否可用,显示LoadingDialog
			if(DeviceUtil.isNetConnected(getActivity())){
				// Runs while the flag is still false, so showProgressDialog picks the cartoon
				// dialog on first load.
				showProgressDialog();
				// Hidden until MyReceiver handles a broadcast and shows the list again.
				mMeetingsListView.setVisibility(View.INVISIBLE);
				isRefresh = true;
				refresh(0);
			}else{
				Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			}
			LorsatoApp.getInstance(getActivity()).getLoadStatus().meetingHomeCurrentIsLoad = true;
		}
		
		//如果数据库中有数据,显示
		if (meetingModelList!=null && meetingModelList.size()>0) {
			// With no local rows the adapter is not built here; the first setAdapter call from the
			// receiver or a reload builds it.
			setAdapter();
		}
	}
	
	//刷新List数据
	private void setAdapter(){
		// Builds the adapter once, then only swaps in the lists and notifies, so the ListView
		// keeps a single adapter.
		if (meetingAdapter==null) {
			meetingAdapter = new MyMeetingAdapter(getActivity(), meetingModelList, meetingMemberModelList);
			mMeetingsListView.setAdapter(meetingAdapter);
		}else{
			meetingAdapter.setData(meetingModelList, meetingMemberModelList);
			meetingAdapter.notifyDataSetChanged();
		}
	}
	
	//请求网络刷新数据
	private void refresh(int offset){
		mNoDataView.setVisibility(View.GONE);
		// Async request; results or a timeout come back through MyReceiver, which also ends the
		// pull animation.
		LorsatoApp.getInstance(getActivity()).getRoot().getC2SCtrl().searchMeetingHomeData(city, MeetingGlobal.TYPE_INSESSION, currentTime, offset, CommonGlobal.MEETING_LIST_SIZE);
	}
	
	//从数据库获取当前城市此时间点的列表数据
	private void getDataFromDB(){
		//从数据库中读取的会议数据,做展示处理
		ArrayList<MeetingModel> meetingModels = MeetingDao.queryMeetingHomeListByTime(city, MeetingGlobal.TYPE_INSESSION, currentTime, 0, CommonGlobal.MEETING_LIST_SIZE);
		// Always reloads the first page from offset 0 and drops any pages loaded before.
		meetingModelList.clear();
		meetingMemberModelList.clear();
		// Only a null result shows the no-data view; a non-null empty list hides it and leaves the
		// list empty.
		if (meetingModels!=null) {
			mNoDataView.setVisibility(View.GONE);
			meetingModelList.addAll(meetingModels);
			//设置每个主table对应的从table是否存在
			for (MeetingModel meetingModel : meetingModels) {
				//根据会议id和帐号id从本地数据库查找
				MeetingMemberModel meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(meetingModel.getMeetingId(), LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId);
				// One member entry is added per meeting, even when the lookup finds none, so the
				// indexes stay aligned.
				meetingMemberModelList.add(meetingMemberModel);
			}
		}else{
			mNoDataView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView(View view){
		mNoDataView = (TextView) view.findViewById(R.id.tv_nodata);
		mMeetingsListView = (PullToRefreshListView) view.findViewById(R.id.lv_in_session_meeting);
		//从Preference中取上次刷新时间显示
		mMeetingsListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(getActivity(), "update_time_meeting_home_current"));
	}
	
	private void setListener(){
		//刷新的回调设置
		mMeetingsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(DeviceUtil.isNetConnected(getActivity())){
					//下拉刷新时,获取最新的时间
					currentTime = System.currentTimeMillis()/(1*60*1000)*(1*60*1000);
					isRefresh = true;
					refresh(0);
				}else{
					Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					refreshView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The next page starts after the rows already shown, for example 20 rows gives
				// offset 20.
				int offset = 0;
				if (meetingModelList!=null) {
					offset = meetingModelList.size();
				}
				if(DeviceUtil.isNetConnected(getActivity())){
					isRefresh = false;
					refresh(offset);
				}else{
					//读取数据库数据,添加
					ArrayList<MeetingModel> meetingModels = MeetingDao.queryMeetingHomeListByTime(city, MeetingGlobal.TYPE_INSESSION, currentTime, offset, CommonGlobal.MEETING_LIST_SIZE);
					if (meetingModels!=null) {
						meetingModelList.addAll(meetingModels);
						//设置每个主table对应的从table是否存在
						for (MeetingModel meetingModel : meetingModels) {
							MeetingMemberModel meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(meetingModel.getMeetingId(), LorsatoApp.getInstance(getActivity()).getRoot().getMe().accountId);
							meetingMemberModelList.add(meetingMemberModel);
						}
						setAdapter();
					}else{
						Toast.makeText(getActivity(), getString(R.string.product_no_more), Toast.LENGTH_SHORT).show();
					}
					// Ends the pull here because no broadcast follows on the offline path.
					refreshView.onRefreshComplete();
				}
			}
			
		});
	}
	
	private void registReceiver(){
		mReceiver = new MyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("meeting_home_current_list_query");
		filter.addAction("search_meeting_out_time");	
		filter.addAction("meeting_not_exisit");
		filter.addAction("meeting_delete_success");
		filter.addAction("meeting_purchase_success");
		filter.addAction("meeting_regist_free_success");
		filter.addAction("meeting_cancel_regist_success");
		filter.addAction("meeting_is_not_valid");
		filter.addAction("action_meeting_city_change");
		// Android 13 and later need an explicit export flag; older versions guard the receiver
		// with a permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	/**
	 * Every branch falls through to the shared ending, which closes dialogs, ends the pull
	 * animation and makes the list visible.
	 */
	class MyReceiver extends BroadcastReceiver{

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("meeting_home_current_list_query".equals(action)){
				
				//搜索返回的值不为空时
				ArrayList<MeetingModel> meetingModels = (ArrayList<MeetingModel>) intent.getSerializableExtra("meeting_list");
				ArrayList<MeetingMemberModel> meetingMemberModels = (ArrayList<MeetingMemberModel>) intent.getSerializableExtra("meeting_member_list");

				// An empty reply on a pull-up means the last page was reached; on a refresh it
				// means the city has no meetings now.
				if (meetingModels!=null && meetingModels.size()>0) {
					if (isRefresh) {
						mNoDataView.setVisibility(View.GONE);
						//如果是刷新,清空原先存在的元素
						meetingModelList.clear();
						meetingMemberModelList.clear();
						SharedPreferencesUtil.writeValueByKey(getActivity(),"update_time_meeting_home_current" , 
								DateFormatUtil.getRefreshTime(getActivity()));
						mMeetingsListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(getActivity()));
					}
					//获取到会议的list以及对应的member信息,按meetingModel和memberModel同步添加
					meetingModelList.addAll(meetingModels);
					// Appended as received, so the server reply must hold one member entry per
					// meeting, in the same order.
					meetingMemberModelList.addAll(meetingMemberModels);
					setAdapter();
				} else {
					//如果是加载更多
					if (!isRefresh) {
						//没有找到更多数据,显示没有更多数据
						mMeetingsListView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
					}else{
						//刷新时没有数据,清空列表并显示无数据
						meetingModelList.clear();
						meetingMemberModelList.clear();
						setAdapter();
						mNoDataView.setVisibility(View.VISIBLE);
						SharedPreferencesUtil.writeValueByKey(getActivity(), "update_time_meeting_home_current", DateFormatUtil.getRefreshTime(getActivity()));
						mMeetingsListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(getActivity()));
					}
				}
				
			}else if("meeting_not_exisit".equals(action) || 
					"meeting_delete_success".equals(action)){
				
				//从list中找到该会议并删除,刷新显示
				long meetingId = intent.getLongExtra("meeting_id", 0);
				// Removes the first match from both lists; an id not in the list changes nothing.
				deleteMeetingFromSession(meetingId);
				setAdapter();
			}else if("meeting_regist_free_success".equals(action) ||
					"meeting_purchase_success".equals(action) ||
					"meeting_cancel_regist_success".equals(action)){
				
				//报名、购买或取消报名成功,重新从数据库中取出数据,reLoad
				getDataFromDB();
				setAdapter();
			}else if("search_meeting_out_time".equals(action)){
				//搜索超时,当前activity提示超时
				//刷新时失败
				if(LorsatoApp.currentActivity == getActivity()){
					if (isRefresh) {
						mMeetingsListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getString(R.string.time_out));
						mMeetingsListView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.net_unusual));
					}else{
						//加载更多时失败
						mMeetingsListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getString(R.string.time_out));
						mMeetingsListView.getLoadingLayoutProxy(false, true).setHeaderLabel(getString(R.string.net_unusual));
					}
				}
			}else if("meeting_is_not_valid".equals(action)){
				//会议无效,重新从本地数据库取出数据
				getDataFromDB();
				setAdapter();
			}else if("action_meeting_city_change".equals(action)){
				//从数据库取出城市
				city = SettingsDao.getValueByName("city");
				//更换城市不为空
				if (!TextUtils.isEmpty(city)) {
					//判断网络是否可用
					if(DeviceUtil.isNetConnected(getActivity())){
						//获取最新的时间
						currentTime = System.currentTimeMillis()/(1*60*1000)*(1*60*1000);
						isRefresh = true;
						// Sends a request only after the first load has happened; before that the
						// list keeps its old rows until the first load runs.
						if (LorsatoApp.getInstance(getActivity()).getLoadStatus().meetingHomeCurrentIsLoad) {
							refresh(0);
						}
					}else{
						Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
						// Closes the pull animation at once, because no reply will arrive.
						mMeetingsListView.onRefreshComplete();
					}
				}
			}else{
				Toast.makeText(getActivity(), getString(R.string.product_load_failed), Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
			mMeetingsListView.onRefreshComplete();
			mMeetingsListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Uses the spinner once the first load is recorded and the cartoon dialog before that; each
	 * dialog is built lazily and reused.
	 */
	private void showProgressDialog(){
		if (LorsatoApp.getInstance(getActivity()).getLoadStatus().meetingHomeCurrentIsLoad) {
			if (mProgressDialog==null) {
				mProgressDialog = new ProgressSpinnerDialog(getActivity(), getString(R.string.product_loading));
			} 
			mProgressDialog.show(true);
		}else{
			if (mCartoonDialog==null) {
				mCartoonDialog = new LoadingCartoonDialog(getActivity(), getString(R.string.product_loading));
			}
			mCartoonDialog.show(true);
		}
	}
	
	/**
	 * Closes either dialog, so it works no matter which one showProgressDialog opened.
	 */
	private void stopProgressDialog(){
		if (mProgressDialog!=null) {
			mProgressDialog.dismiss();
		}
		if (mCartoonDialog!=null) {
			mCartoonDialog.dismiss();
		}
	}
	
	/**
	 * Walks the meetings with an iterator and keeps a counter, so the member entry at the same
	 * index can be removed. For example, ids [5, 9, 12] with meetingId 9 remove meeting 9 and
	 * member index 1.
	 */
	public void deleteMeetingFromSession(long meetingId){
		Iterator<MeetingModel> it = meetingModelList.iterator();
		int index = 0;
		while(it.hasNext()){
			MeetingModel meetingModel = it.next();
			if (meetingModel.getMeetingId()==meetingId) {
				it.remove();
				meetingMemberModelList.remove(index);
				break;
			}
			index++;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==Activity.RESULT_OK) {
			// With an OK result for request code 10, the list is reloaded from the database.
			if(requestCode==10){
				getDataFromDB();
				setAdapter();
			}
		}
	}

	@Override
	public void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
		// Unregisters the receiver registered in onCreateView, after the dialogs are closed, so no
		// broadcast reaches the destroyed fragment.
		getActivity().unregisterReceiver(mReceiver);
	}
}
