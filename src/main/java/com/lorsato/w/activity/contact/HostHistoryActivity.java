/*
 * Shows a paged list of the meetings held by one host account, whose id comes from the launching
 * intent. Startup registers the broadcast receiver, shows a spinner and asks for the first page.
 * Results arrive as broadcasts, and MyReceiver appends them to two parallel lists, rebinds the
 * adapter and closes the spinner and the pull indicator. Each pull-up asks for the next page of
 * 10, starting at the number of meetings already loaded. The adapter reads both lists at the same
 * position, so they must grow together.
 */
package com.lorsato.w.activity.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.meeting.MeetingViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.MeetingStatusView;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class HostHistoryActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Parallel to meetingMemberModels, which holds the member record for the meeting at the same
	 * index; both grow only through addAll in MyReceiver.
	 */
	public ArrayList<MeetingModel> meetingModels;// 这个人的meetingModels--用于加载更多显示
	public ArrayList<MeetingMemberModel> meetingMemberModels;// 这个人的meetingMemberModels--用于加载更多显示
	private HostHistoryAdapter hostHistoryAdapter;
	private long hostId;
	private MyReceiver mReceiver;
	private LoadingCartoonDialog mProgressDialog;
	private TextView mNoneView;
	private PullToRefreshListView mHostHitoryView;
	private ImageView mBackView;
	/**
	 * Stays false until the first pull-up. It decides whether an empty page shows the "none" view
	 * or the "no more data" footer label.
	 */
	private boolean isLoadMore = false;

	public HostHistoryActivity() {
		super();
		this.meetingModels = new ArrayList<MeetingModel>(0);
		this.meetingMemberModels = new ArrayList<MeetingMemberModel>(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.host_history_activity);
		// Falls back to -1 when the extra is absent, and that value is passed unchanged to
		// getHostHistory.
		hostId = getIntent()
				.getLongExtra("account_id", -1L);
		initView();
		setListener();
		registReceiver();
		// The receiver is registered before the first request, so the result broadcast has a
		// listener when it comes.
		getData();
	}

	private void getData() {
		showProgressDialog();
		refresh();
	}

	/**
	 * 加载更多
	 */
	private void refresh() {
		// The offset is the count of meetings already shown, so each call fetches the next page of
		// up to 10. After two full pages it is 20.
		int offset = 0;
		if (meetingModels != null) {
			offset = meetingModels.size();
		}
		if (DeviceUtil.isNetConnected(this)) {
			IPDUStatusHandler handler = new IPDUStatusHandler() {

				@Override
				public void onDidSendSuccess() {
				}

				@Override
				public void onDidSendFailed() {
					// A failed send is reported as a broadcast this activity listens for, so it
					// reaches MyReceiver's error branch, which shows a toast and closes the
					// spinner and the pull indicator.
					Intent intent = new Intent("captain_history_query_failed");
					LorsatoApp.getInstance().getApplicationContext()
							.sendBroadcast(intent);
				}
			};
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
					.getHostHistory(handler, hostId, offset, 10);
		} else {
			// No request goes out, so no broadcast will close the spinner or the pull indicator;
			// both are closed here.
			stopProgressDialog();
			mHostHitoryView.onRefreshComplete();
			Toast.makeText(this, getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mNoneView = (TextView) findViewById(R.id.tv_none);
		mHostHitoryView = (PullToRefreshListView) findViewById(R.id.plv_host_history);
		// The proxy for the header only (start true, end false) shows the last-update text stored
		// under a shared-preferences key.
		mHostHitoryView
				.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel(
						SharedPreferencesUtil.readValueByKey(this,
								"update_time_meeting_home"));
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mHostHitoryView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 并没有下拉刷新
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Set before the request, and never reset, so any later empty page is
						// treated as the end of the list.
						isLoadMore = true;
						refresh();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("captain_host_query_success");
		filter.addAction("captain_host_query_failed");
		filter.addAction("captain_history_query_failed");
		// Android 13 and later take the not-exported flag directly; older versions instead require
		// senders to hold the app's permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	public void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingCartoonDialog(this,getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}

	/**
	 * 设置布局的适配器
	 */
	public void setAdapter() {
		// The first call creates the adapter and attaches it. Later calls only notify, because the
		// adapter reads the activity's lists directly.
		if (hostHistoryAdapter == null) {
			hostHistoryAdapter = new HostHistoryAdapter();
			mHostHitoryView.setAdapter(hostHistoryAdapter);
		} else {
			hostHistoryAdapter.notifyDataSetChanged();
		}
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	class HostHistoryAdapter extends BaseAdapter {
		/**
		 * Computed once per adapter as a quarter of the screen width, for example 1080 px gives
		 * 270 px. It sets the square cover size.
		 */
		private int viewWidth = Common.getScreenWidth(HostHistoryActivity.this) / 4;

		@Override
		public int getCount() {
			// The count follows meetingModels only, so meetingMemberModels must be at least as
			// long or getView fails at get(position).
			return meetingModels.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MeetingModel meetingModel = meetingModels.get(position);
			final MeetingMemberModel meetingMemberModel = meetingMemberModels
					.get(position);
			ViewHold viewHold;
			if (convertView == null) {
				convertView = LayoutInflater.from(HostHistoryActivity.this)
						.inflate(R.layout.host_history_item, null);
				viewHold = new ViewHold();
				viewHold.mTimeStartView = (TextView) convertView
						.findViewById(R.id.tv_time_start);
				viewHold.mTitleImageView = (ImageView) convertView
						.findViewById(R.id.iv_cover);
				viewHold.mTitleView = (TextView) convertView
						.findViewById(R.id.tv_meeting_title);
				viewHold.mStatusView = (MeetingStatusView) convertView
						.findViewById(R.id.msv_meeting_status);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			// Version 0 is used when the model is null.
			int titleImageVersion = 0;
			if(null != meetingModel){
				titleImageVersion = meetingModel.getTitleImageVersion();
			}
			String imgUri = AvatarUtil.getMeetingTitleImageUrl(
					meetingModel.getMeetingId(), titleImageVersion);
			// The tag keeps the URL last loaded into this recycled ImageView. When it matches,
			// sizing and loading are skipped; otherwise the view is set to a square of viewWidth
			// and a new load starts.
			if (!(imgUri.equals(viewHold.mTitleImageView.getTag()))) {
				// 设置ImageView的固定宽高为屏幕宽的1/4大小
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						viewWidth, viewWidth);
				viewHold.mTitleImageView.setLayoutParams(lp);
				// 设置图片缩放规则为等比缩放
				viewHold.mTitleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				ImageLoaderUtil.getInstance().displayImage(
						imgUri,
						new ImageViewAware(viewHold.mTitleImageView, false),
						ImageLoaderUtil
								.getNormalDisplayImageOptionsWithRounded(),
						new ImgDisplayListener());
				// The URL is tagged at once, so later rebinds of this row do not start the same
				// load again.
				viewHold.mTitleImageView.setTag(imgUri);
			}
			// 开始时间
			viewHold.mTimeStartView.setText(": "
					+ DateFormatUtil.getDateTime(meetingModel.getTimeStart(),
							"yyyy/MM/dd HH:mm"));

			viewHold.mTitleView.setText(meetingModel.getTitle());
			viewHold.mStatusView.setData(meetingModel, meetingMemberModel, false);

			// A new listener is set on each bind and captures this row's meeting, so a recycled
			// view opens the meeting it shows now.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HostHistoryActivity.this,
							MeetingViewActivity.class);
					intent.putExtra("meeting_id",
							meetingModel.getMeetingId());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}
			});

			return convertView;
		}

		class ViewHold {
			TextView mTimeStartView;
			ImageView mTitleImageView;
			TextView mTitleView;
			MeetingStatusView mStatusView;
		}
	}

	class ImgDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Shrinks the loaded bitmap so its longer side fits a quarter of the screen and never
			// enlarges it. With a 270 px target, an 800×600 image scales by 270/800 = 0.3375 to
			// about 270×202, while a 200×150 image keeps a rate of 1.0.
			int Width = loadedImage.getWidth();
			int Height = loadedImage.getHeight();
			// The screen width is divided as an int before conversion to float, so 1081 px gives
			// 270.0.
			float viewWidth = Common.getScreenWidth(HostHistoryActivity.this) / 4;
			// 缩放比例
			float Rate = 1.0f;
			// 如果宽、高大于imageView的，则只能缩小图片
			if (Width > viewWidth || Height > viewWidth) {
				// 计算最宽或最高的缩放比例
				float scaleWidth = Width > Height ? viewWidth / Width
						: viewWidth / Height;
				Rate = scaleWidth;
			}
			// 准备缩放
			Matrix matrix = new Matrix();
			matrix.postScale(Rate, Rate);
			// 缩放后的图片
			Bitmap mBitmap = Bitmap.createBitmap(loadedImage, 0, 0, Width,
					Height, matrix, true);
			// 赋值
			((ImageView) view).setImageBitmap(mBitmap);
			// 设置ImageView的固定宽高为屏幕宽的1/4大小
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) viewWidth, (int) viewWidth);
			// Sets the view back to the fixed square, as getView does, after the bitmap is
			// applied.
			view.setLayoutParams(lp);
		}

	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The page arrives as two serializable lists in the extras, meetings and their member
			// records, in matching order.
			if ("captain_host_query_success".equals(action)) {
				@SuppressWarnings("unchecked")
				ArrayList<MeetingModel> meetingModelList = (ArrayList<MeetingModel>) intent
						.getSerializableExtra("meeting_list");
				@SuppressWarnings("unchecked")
				ArrayList<MeetingMemberModel> meetingMemberModelList = (ArrayList<MeetingMemberModel>) intent
						.getSerializableExtra("meeting_member_list");
				// Only a non-empty meeting list is appended. The member list is appended with it
				// and is taken to be non-null and of the same length.
				if ((meetingModelList != null) && meetingModelList.size() > 0) {
					mNoneView.setVisibility(View.GONE);
					meetingModels.addAll(meetingModelList);
					meetingMemberModels.addAll(meetingMemberModelList);
					setAdapter();
				} else {
					// An empty first load means the host has no meetings; an empty later page
					// means the end has been reached.
					if (!isLoadMore) {
						mNoneView.setVisibility(View.VISIBLE);
					} else {
						mHostHitoryView
								.getLoadingLayoutProxy(false, true)
								.setCompleteLabel(
										getString(R.string.no_more_data));
					}
				}
			} else {
				// Both failure actions in the filter come here.
				Toast.makeText(HostHistoryActivity.this,
						getString(R.string.load_error), Toast.LENGTH_SHORT)
						.show();
			}
			// Runs for every action, so a success, an empty page and an error all close the
			// spinner and end the pull.
			stopProgressDialog();
			mHostHitoryView.onRefreshComplete();
		}
	}
}
