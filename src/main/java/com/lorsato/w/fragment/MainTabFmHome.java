/*
 * Builds the home tab from six HomeItemView sections: meetings, posts, publishers, public groups,
 * college public groups and products. Each section is filled from local DAO data and opens its own
 * home activity when tapped. On creation the fragment registers a broadcast receiver, binds the
 * views, loads every section from the local database and then attaches listeners. A pull-down
 * refresh asks the server for fresh data; each later broadcast reloads only the section it names,
 * stamps the refresh time and ends the refresh animation. Connectivity broadcasts and onResume
 * show or hide a network-error banner, and tapping the banner opens the system settings.
 */
package com.lorsato.w.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.SyncDataHandler;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.chat.ChatPopularHomeActivity;
import com.lorsato.w.activity.chat.CollegeGroupsViewActivity;
import com.lorsato.w.activity.contact.PublisherHomeActivity;
import com.lorsato.w.activity.meeting.MeetingHomeActivity;
import com.lorsato.w.activity.post.PostHomeViewActivity;
import com.lorsato.w.activity.product.ProductHomeActivity;
import com.lorsato.w.base.BaseFragment;
import com.lorsato.w.components.view.HomeItemView;
import com.lorsato.w.dao.HomeDao;
import com.lorsato.w.dao.HomeMeetingDao;
import com.lorsato.w.dao.HomePostDao;
import com.lorsato.w.dao.HomeProductDao;
import com.lorsato.w.dao.HomePublicCollegeGroupDao;
import com.lorsato.w.dao.HomePublicGroupDao;
import com.lorsato.w.dao.HomePublisherDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.HomeMeetingModel;
import com.lorsato.w.model.HomePostModel;
import com.lorsato.w.model.HomeProductModel;
import com.lorsato.w.model.HomePublicCollegeGroupModel;
import com.lorsato.w.model.HomePublicGroupModel;
import com.lorsato.w.model.HomeSectionModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.lorsato.w.pulltorefresh.library.PullToRefreshScrollView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * 首页fragment
 */

public class MainTabFmHome extends BaseFragment implements OnClickListener {

	/**
	 * Pull-to-refresh scroll container; its header shows the last-updated label that initView
	 * restores and the receiver rewrites.
	 */
	private PullToRefreshScrollView mHomeView;
	/**
	 * Network-error banner, visible only while DeviceUtil reports no connection; tapping it is
	 * handled by onClick.
	 */
	private FrameLayout mNetWrokLayout;
	private HomeItemView mMeetingItemView;
	private HomeItemView mPostItemView;
	private HomeItemView mPublisherItemView;
	private HomeItemView mPublicGroupItemView;
	private HomeItemView mProductItemView;
	private HomeItemView mPublicCollegeGroupItemView;
	/**
	 * Section totals read from HomeDao.getCountByType; each loader stores one and passes it to
	 * setData to fill that section's info template.
	 */
	private long meetingCount = 0;
	private long postCount = 0;
	private long publisherCount = 0;
	private long publicGroupCount = 0;
	private long productCount = 0;
	/**
	 * Registered with the activity in onCreateView and unregistered in onDestroy.
	 */
	private MyReceiver mReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The receiver is registered before the views are bound. Broadcasts registered without a
		// handler are delivered on the main thread, so onReceive can only run after this method
		// returns and the fields are set.
		final View v = inflater.inflate(R.layout.main_tab_fm_home, container, false);
		registReceiver();
		// initView must come before the loaders and setListener, because both write into the bound
		// item views and mHomeView.
		initView(v);
		getDataFromLocalDB();
		setListener();
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-checks connectivity on every resume, so the banner matches the current state after
		// returning from the settings screen that the banner opens.
		setNetWorkStatus();
	}
	
	/***
	 * 设置Section的数据
	 * @param count
	 * @param type
	 * @param itemView
	 * @param list
	 */
	private void setData(long count, final byte type, HomeItemView itemView, ArrayList<HomeSectionModel> list) {
		// The type selects the section title, the info template and the click target. An unmatched
		// type leaves both strings empty and the listener null.
		String sectionName = "";
		String sectionInfo = "";
		OnClickListener onClickListener = null;
		switch (type) {
		case MainGlobal.HOME_TYPE_MEETING:
			sectionName = getString(R.string.home_meeting);
			sectionInfo = getString(R.string.home_meeting_info);
			onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), MeetingHomeActivity.class));
					// overridePendingTransition must follow startActivity to apply the slide
					// animation to this transition; every section uses the same pair.
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			};
			break;
		case MainGlobal.HOME_TYPE_POST:
			sectionName = getString(R.string.home_post);
			sectionInfo = getString(R.string.home_post_info);
			onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), PostHomeViewActivity.class));
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			};
			break;
		case MainGlobal.HOME_TYPE_PUBLISHER:
			sectionName = getString(R.string.home_publisher);
			sectionInfo = getString(R.string.home_publisher_info);
			onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
				    Intent intent = new Intent(getActivity(), PublisherHomeActivity.class);
					// This section always sends false for this extra to PublisherHomeActivity.
					intent.putExtra("contact_post_or_popular", false);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			};
			break;
		case MainGlobal.HOME_TYPE_PUBLIC_GROUP:
			sectionName = getString(R.string.home_public_group);
			sectionInfo = getString(R.string.home_public_group_info);
			onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					startActivity(new Intent(getActivity(), ChatPopularHomeActivity.class));
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			};
			break;
		case MainGlobal.HOME_TYPE_PRODUCT:
			sectionName = getString(R.string.home_product);
			sectionInfo = getString(R.string.home_product_info);
			onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), ProductHomeActivity.class));
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			};
			break;
		case MainGlobal.HOME_TYPE_PUBLIC_COLLEGE_GROUP:
			sectionName = getString(R.string.home_college_public_group);
			sectionInfo = getString(R.string.home_public_college_group_info);
			onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					startActivity(new Intent(getActivity(), CollegeGroupsViewActivity.class));
					getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			};
			break;
		default:
			break;
		}

		itemView.setSectionName(sectionName);
		// The info string is a format template filled with the long count. For a template with a
		// single %d, a count of 3 formats as "3"; an empty template stays empty.
		sectionInfo = String.format(sectionInfo, count);
		itemView.setSectionInfo(sectionInfo);
		// The listener is null when the type was not matched above.
		itemView.setOnSectionClickListener(onClickListener);
		// The list is empty when the count is zero or the query returned nothing, which clears any
		// rows shown earlier.
		itemView.setContentAdapter(list);
		
	}

	/***
	 * 初始化时首先从数据库取出数据填充
	 */
	private void getDataFromLocalDB() {
		// 获取meeting数据
		getMeetingData();
		// 获取群组的数据
		getPublicGroupData();
		getPublicCollegeGroupData();
		// 获取post数据
		getPostData();
		// 获取publisher数据
		getPublisherData();
		// 获取product数据
		getProductData();
	}

	private void getMeetingData() {
		// The DAO is only queried when the type count is positive. setData runs in every case, so
		// a zero count still refreshes the title and info text.
		meetingCount = HomeDao.getCountByType(MainGlobal.HOME_TYPE_MEETING);
		ArrayList<HomeSectionModel> list = new ArrayList<HomeSectionModel>(0);
		if (meetingCount > 0) {
			ArrayList<HomeMeetingModel> meetings = HomeMeetingDao.queryHomeMeeting();
			if (meetings != null && meetings.size() > 0) {
				for (HomeMeetingModel meeting : meetings) {
					String imageUri = AvatarUtil.getSmallSizeMeetingTitleImageUrl(meeting.getMeetingId(), meeting.getTitleImageVersion());
					String title = meeting.getTitle();
					// The capacity defaults to the "unlimited" string and is replaced by the
					// number only when the maximum is above zero; a maximum of 50 becomes "50".
					String unit = getString(R.string.meeting_unlimited);
					if (meeting.getMaxParticipant() > 0) {
						unit = Integer.toString(meeting.getMaxParticipant());
					}
					// The start time is shown as month-day and hour:minute, using the MM-dd HH:mm
					// pattern.
					String time = DateFormatUtil.getDateTime(meeting.getTimeStart(), "MM-dd HH:mm", getActivity());
					// The meeting_quantity template gets the paid count and the capacity text, for
					// example 12 and "50", or 12 and the unlimited string.
					String quantity = String.format(getString(R.string.meeting_quantity), meeting.getPaidQuantity(), unit);
					// The meeting row passes the address as its second line, a zero price and the
					// meeting bonus.
					HomeSectionModel model = new HomeSectionModel(meeting.getMeetingId(), MainGlobal.HOME_TYPE_MEETING, imageUri, title, meeting
							.getAddress(), time, 0d, meeting.getBonus(), quantity);
					list.add(model);
				}
			}
		}
		// 设置数据
		setData(this.meetingCount, MainGlobal.HOME_TYPE_MEETING, mMeetingItemView, list);
	}

	private void getPostData() {
		postCount = HomeDao.getCountByType(MainGlobal.HOME_TYPE_POST);
		ArrayList<HomeSectionModel> list = new ArrayList<HomeSectionModel>(0);
		if (postCount > 0) { 
			ArrayList<HomePostModel> posts = HomePostDao.queryHomePost();
			if (posts != null && posts.size() > 0) {
				for (HomePostModel post : posts) {
					String imageUri = null;
					// An image id of 0 means the post has no picture, so a fixed drawable URI is
					// used instead of a thumbnail built from the id.
					if (post.getImageId() == 0) {//没有图片，则使用默认的post图片
						imageUri = "drawable://2130837593";
					} else {
						imageUri = Common.getThumbnailPicUri(3, post.getImageId());
					}
					String title = post.getTitle();
					String time = DateFormatUtil.getDateTime(post.getTime(), "MM-dd HH:mm", getActivity());
					double earnPrice = 0.0d;//post没有钱
					// The boolean bonus flag goes into the numeric bonus slot as 1.0 when set and
					// 0.0 otherwise.
					double share = post.getbBonus() == true ? 1.0d : 0.0d;
					// A post row has no second line and no quantity, so both are passed as null.
					HomeSectionModel model = new HomeSectionModel(post.getPostId(), MainGlobal.HOME_TYPE_POST, imageUri, title, null, time,
							earnPrice, share, null);
					list.add(model);
				}
			}
		}
		// 设置数据
		setData(this.postCount, MainGlobal.HOME_TYPE_POST, mPostItemView, list);
	}

	private void getPublisherData() {
		publisherCount = HomeDao.getCountByType(MainGlobal.HOME_TYPE_PUBLISHER);
		ArrayList<HomeSectionModel> list = new ArrayList<HomeSectionModel>(0);
		if (publisherCount > 0) {
			ArrayList<AccountModel> publishers = HomePublisherDao.queryHomePublisher();
			if (publishers != null && publishers.size() > 0) {
				for (AccountModel publisher : publishers) {
					String imageUri = AvatarUtil.getSmallSizePublisherHomeAvatarUrl(publisher.getAccountId(), publisher
							.getAvatarVersion());
					// 默认头像换成首页用的默认头像
					if (imageUri.equals("drawable://2130838738")) {
						imageUri = "drawable://2130837595";
					}
					// A publisher row shows the signature as its second line and the fan count
					// through the contact_fans_num template.
					HomeSectionModel model = new HomeSectionModel(publisher.getAccountId(), MainGlobal.HOME_TYPE_PUBLISHER, imageUri, publisher
							.getName(), publisher.getSignature(), String.format(getString(R.string.contact_fans_num), publisher
							.getFunsNum()), 0d, 0d, null);
					list.add(model);
				}
			}
		}
		// 设置数据
		setData(this.publisherCount, MainGlobal.HOME_TYPE_PUBLISHER, mPublisherItemView, list);
	}

	private void getPublicGroupData() {
		publicGroupCount = HomeDao.getCountByType(MainGlobal.HOME_TYPE_PUBLIC_GROUP);
		ArrayList<HomeSectionModel> list = new ArrayList<HomeSectionModel>(0);
		if (publicGroupCount > 0) {
			ArrayList<HomePublicGroupModel> publicGroups = HomePublicGroupDao.queryHomePublicGroup();
			if (publicGroups != null && publicGroups.size() > 0) {
				for (HomePublicGroupModel publicGroup : publicGroups) {
					String imageUri = AvatarUtil.getSmallSizeGroupAvatarUrl(publicGroup.getGroupId(), publicGroup
							.getTitleImageVersion());
					String groupName = publicGroup.getGroupName();
					// A null or empty group name falls back to the default popular-group name.
					if (TextUtils.isEmpty(groupName)) {
						groupName = getString(R.string.chat_popular_group_default_name);
					}
					// The third line formats the group's points and member size into one template.
					HomeSectionModel model = new HomeSectionModel(publicGroup.getGroupId(), MainGlobal.HOME_TYPE_PUBLIC_GROUP, imageUri, groupName,
							publicGroup.getGroupDesc(), String.format(getString(R.string.chat_popular_group_points_and_members),
									publicGroup.getPoints(), publicGroup.getGroupMemberSize()), 0d, 0d, null);
					list.add(model);
				}
			}
		}
		// 设置数据
		setData(this.publicGroupCount, MainGlobal.HOME_TYPE_PUBLIC_GROUP, mPublicGroupItemView, list);
	}

	
	private void getPublicCollegeGroupData() {
		// The count comes from the college-group type and the rows from HomePublicCollegeGroupDao.
		publicGroupCount = HomeDao.getCountByType(MainGlobal.HOME_TYPE_PUBLIC_COLLEGE_GROUP);
		ArrayList<HomeSectionModel> list = new ArrayList<HomeSectionModel>(0);
		if (publicGroupCount > 0) {
			ArrayList<HomePublicCollegeGroupModel> publicCollegeGroups = HomePublicCollegeGroupDao.queryHomePublicCollegeGroup();
			if (publicCollegeGroups != null && publicCollegeGroups.size() > 0) {
				for (HomePublicCollegeGroupModel publicCollegeGroup : publicCollegeGroups) {
					String imageUri = AvatarUtil.getSmallSizeCollegeGroupsAvatarUrl(publicCollegeGroup.getGroupId(), publicCollegeGroup
							.getTitleImageVersion());
					String groupName = publicCollegeGroup.getGroupName();
					// As with public groups, a null or empty name is replaced by the default group
					// name.
					if (TextUtils.isEmpty(groupName)) {
						groupName = getString(R.string.chat_popular_group_default_name);
					}
					// College group rows show only points, using a template that has no member
					// count.
					HomeSectionModel model = new HomeSectionModel(publicCollegeGroup.getGroupId(), MainGlobal.HOME_TYPE_PUBLIC_COLLEGE_GROUP, imageUri, groupName,
							publicCollegeGroup.getGroupDesc(), String.format(getString(R.string.chat_popular_group_points),
									publicCollegeGroup.getPoints()), 0d, 0d, null);
					list.add(model);
				}
			}
		}
		// 设置数据
		setData(this.publicGroupCount, MainGlobal.HOME_TYPE_PUBLIC_COLLEGE_GROUP, mPublicCollegeGroupItemView, list);
	}
	
	private void getProductData() {
		productCount = HomeDao.getCountByType(MainGlobal.HOME_TYPE_PRODUCT);
		ArrayList<HomeSectionModel> list = new ArrayList<HomeSectionModel>(0);
		if (productCount > 0) {
			ArrayList<HomeProductModel> products = HomeProductDao.queryHomeProduct();
			if (products != null && products.size() > 0) {
				for (HomeProductModel product : products) {
					String imageUri = AvatarUtil.getSmallSizeProductTitleImageUrl(product.getProductId(), product
							.getTitleImageVersion());
					// A product row has no second line and no time. It carries price and bonus as
					// numbers and the member count as text in the quantity slot.
					HomeSectionModel model = new HomeSectionModel(product.getProductId(), MainGlobal.HOME_TYPE_PRODUCT, imageUri, product
							.getTitle(), null, null, product.getPrice(), product.getBonus(), Integer.toString(product
							.getMemberCount()));
					list.add(model);
				}
			}
		}
		// 设置数据
		setData(this.productCount, MainGlobal.HOME_TYPE_PRODUCT, mProductItemView, list);
	}

	/**
	 * 初始化组件信息
	 * 
	 * @param v
	 */
	private void initView(View v) {
		mHomeView = (PullToRefreshScrollView) v.findViewById(R.id.psv_content);
		mNetWrokLayout = (FrameLayout) v.findViewById(R.id.fl_network_error);
		mMeetingItemView = (HomeItemView) v.findViewById(R.id.hiv_meeting);
		mPostItemView = (com.lorsato.w.components.view.HomeItemView) v.findViewById(R.id.hiv_post);
		mPublisherItemView = (HomeItemView) v.findViewById(R.id.hiv_publisher);
		mPublicGroupItemView = (HomeItemView) v.findViewById(R.id.hiv_public_group);
		mProductItemView = (HomeItemView) v.findViewById(R.id.hiv_product);
		mPublicCollegeGroupItemView = (HomeItemView)v.findViewById(R.id.hiv_public_college_group);
		// Restores the label saved under "update_time_home", which the receiver writes after each
		// data broadcast, so the header keeps its time across restarts.
		mHomeView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(getActivity(), "update_time_home"));
	}

	private void setNetWorkStatus() {
		// The network state is read fresh on each call instead of being cached.
		if (DeviceUtil.isNetConnected(getActivity())) {
			mNetWrokLayout.setVisibility(View.GONE);
		} else {
			mNetWrokLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		mNetWrokLayout.setOnClickListener(this);
		// Only the pull-down callback does work; pull-up is left empty.
		mHomeView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// When online, meetings are requested only if a non-empty "city" setting exists,
				// and then all home data is refreshed. The spinner keeps running until the
				// receiver calls onRefreshComplete.
				if (DeviceUtil.isNetConnected(getActivity())) {
					// 拉取Meeting列表：
					String city = SettingsDao.getValueByName("city");
					if (!TextUtils.isEmpty(city)) {
						LorsatoApp.getInstance().getRoot().getC2SCtrl().getHomeMeetingData(city);
					}
					new SyncDataHandler().refreshAllHomeData();
				} else {
					// When offline, the refresh is ended at once and a toast is shown, because no
					// data broadcast will come to end it.
					mHomeView.onRefreshComplete();
					Toast.makeText(getActivity(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The network banner is the only view registered with this listener.
		switch (v.getId()) {
		case R.id.fl_network_error:
			// Settings.ACTION_SETTINGS opens the system settings screen so the user can restore
			// the connection.
			Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
			getActivity().startActivity(mIntent);
			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);// 入栈动画
			break;

		default:
			break;
		}
	}

	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// These are one action per section plus the connectivity and timeout actions; each must
		// match a branch in MyReceiver.onReceive.
		intentFilter.addAction("action_home_meeting_data");
		intentFilter.addAction("action_home_post_data");
		intentFilter.addAction("action_home_publisher_data");
		intentFilter.addAction("action_home_public_group_data");
		intentFilter.addAction("action_home_public_college_group_data");
		intentFilter.addAction("action_home_product_data");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("action_home_load_out_time");
		// On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED. Older
		// versions instead pass a broadcast permission, so only senders holding that permission
		// are delivered, and a null handler keeps delivery on the main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mReceiver, intentFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	public void onDestroy() {
		// Each item view's joining dialog is closed before teardown. The null checks cover the
		// case where onCreateView never bound the views.
		if (mMeetingItemView != null) {
			mMeetingItemView.closeIsJoiningGroupDialog();
		}
		if (mPostItemView != null) {
			mPostItemView.closeIsJoiningGroupDialog();
		}
		if (mPublisherItemView != null) {
			mPublisherItemView.closeIsJoiningGroupDialog();
		}
		if (mPublicGroupItemView != null) {
			mPublicGroupItemView.closeIsJoiningGroupDialog();
		}
		if (mPublicCollegeGroupItemView != null) {
			mPublicCollegeGroupItemView.closeIsJoiningGroupDialog();
		}
		if (mProductItemView != null) {
			mProductItemView.closeIsJoiningGroupDialog();
		}
		super.onDestroy();
		// Unregisters the receiver that onCreateView registered on the same activity.
		getActivity().unregisterReceiver(mReceiver);
	}

	/**
	 * Inner class, so it reaches the fragment's views and section loaders directly. It handles
	 * every action registered in registReceiver.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("action_home_load_out_time".equals(action)) {// 如果网络超时
				// Timeout labels are changed only while this fragment's activity is the app's
				// current activity.
				if (LorsatoApp.currentActivity == getActivity()) {
					mHomeView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(getString(R.string.time_out));
					mHomeView.getLoadingLayoutProxy(true, false).setHeaderLabel(getString(R.string.net_unusual));
				}
			} else if ("action_home_meeting_data".equals(action)) {//刷新首页meeting
				// A data broadcast reloads only its own section from the local database, not all
				// six.
				getMeetingData();
			} else if ("action_home_post_data".equals(action)) {//刷新首页post
				getPostData();
			} else if ("action_home_publisher_data".equals(action)) {//刷新首页publisher
				getPublisherData();
			} else if ("action_home_public_group_data".equals(action)) {//刷新首页group
				getPublicGroupData();
			} else if ("action_home_public_college_group_data".equals(action)) {
				getPublicCollegeGroupData();
			} else if ("action_home_product_data".equals(action)) {//刷新首页product
				getProductData();
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				setNetWorkStatus();
			}
			
			// Only data broadcasts stamp the refresh time; connectivity changes and timeouts leave
			// the stored and shown time as it was.
			if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && !"action_home_load_out_time".equals(action)) {
				SharedPreferencesUtil.writeValueByKey(getActivity(), "update_time_home", DateFormatUtil.getRefreshTime(getActivity()));
				mHomeView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(DateFormatUtil.getRefreshTime(getActivity()));
			}
			
			// Every broadcast, including connectivity changes and timeouts, ends the refresh. With
			// one broadcast per section, the first one to arrive stops the animation.
			mHomeView.onRefreshComplete();
			
		}

	}


}
