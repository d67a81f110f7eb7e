/*
 * Shows a paged list of meetings in a pull-to-refresh list and keeps it in step with detail
 * screens opened from it. Each request goes through the app's controller with an offset equal to
 * the number of rows already held. The answer comes back asynchronously as a broadcast caught by
 * MyReceiver, which appends to two parallel lists and refreshes MyMeetingAdapter. onCreate
 * registers the receiver before the first request so that reply is not missed. When a row's detail
 * screen returns a result, the matching row is updated or dropped.
 */
package com.lorsato.w.activity.me;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.meeting.MeetingActionActivity;
import com.lorsato.w.activity.meeting.MeetingViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.MeetingStatusView;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class RegisteredMeetingsActivity extends BaseActivity implements OnClickListener {
	private ImageView mBackView;
	private PullToRefreshListView mMyMeetingView;
	private MyMeetingAdapter mMyMeetingAdapter;
	private LoadingCartoonDialog mProgressDialog;
	private TextView mNoneView;
	private MyReceiver mReceiver;
	/**
	 * Request code passed to startActivityForResult when a row is tapped; onActivityResult handles
	 * only results carrying this code.
	 */
	private final int DETAIL = 1;
	/**
	 * meetingModels and meetingMemberModels are parallel lists: index i in each describes the same
	 * row, so every add and remove must touch both at the same position.
	 */
	public ArrayList<MeetingModel> meetingModels = new ArrayList<MeetingModel>(0);
	public ArrayList<MeetingMemberModel> meetingMemberModels = new ArrayList<MeetingMemberModel>(0);
	/**
	 * Set true on the first pull-up and never reset; it decides whether an empty reply shows the
	 * "no meeting" view or the "no more data" label.
	 */
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_mymeeting_activity);
		initView();
		setListener();
		// The receiver must exist before getData fires the request, because the reply arrives only
		// as a broadcast.
		registReceiver();
		showProgressDialog();
		getData();
	}

	private void getData() {
		refresh();
	}

	/**
	 * Asks for 20 rows starting after those already loaded, e.g. after two full pages the offset
	 * is 40. Results arrive later in MyReceiver; without a network, the dialog and the refresh
	 * indicator are closed here instead.
	 */
	private void refresh() {
		int offset = 0;
		if (meetingModels != null) {
			offset = meetingModels.size();
		}
		if (DeviceUtil.isNetConnected(this)) {
			// 通过主控制器，得到控制器集合，得到控制器
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getMyMeetings(offset, 20);
		} else {
			stopProgressDialog();
			mMyMeetingView.onRefreshComplete();
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mNoneView = (TextView) findViewById(R.id.tv_no_meeting);
		mMyMeetingView = (PullToRefreshListView) findViewById(R.id.prv_my_meetings);
		// Only the pull-down header (start layout) gets the stored last-update text, read from
		// shared preferences.
		mMyMeetingView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
				SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_home_upcoming"));
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);

		mMyMeetingView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling up loads the next page; refresh derives the offset from the current list
				// size.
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

	/**
	 * Listens only for the two query result actions. On API 33+ the receiver is flagged not
	 * exported; older versions guard delivery with a permission string instead.
	 */
	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("my_meeting_query_success");
		filter.addAction("my_meeting_query_failed");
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
		// Unregisters the receiver added in onCreate so it no longer touches this activity's
		// views.
		unregisterReceiver(mReceiver);
	}

	/**
	 * The adapter is created and attached on the first non-empty reply; later replies only notify
	 * it, since it reads the shared lists directly.
	 */
	private void setAdapter() {
		if (mMyMeetingAdapter == null) {
			mMyMeetingAdapter = new MyMeetingAdapter();
			mMyMeetingView.setAdapter(mMyMeetingAdapter);
		} else {
			mMyMeetingAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles the result of a detail screen opened from a row. The meeting id comes from the
		// list view's tag, set just before launch. If the result reports numBought 0, or the
		// stored row's status is cancelled, the row is removed from both lists; otherwise its
		// purchase count, status and numBought are updated. Only the first matching row is
		// changed.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case DETAIL:
				int meetingStatus = data.getIntExtra("meetingStatus", 0);
				int numBought = data.getIntExtra("numBought", 0);
				int purchaseCount = data.getIntExtra("purchaseCount", 0);
				// The tag holds the long meeting id stored by the row click listener, so it is
				// turned into text and parsed back.
				long meetingId = Long.parseLong(mMyMeetingView.getTag().toString());
				for (int i = 0; i < meetingModels.size(); i++) {
					if (meetingId == (meetingModels.get(i).getMeetingId())) {
						if (numBought == 0 || meetingModels.get(i).getStatus() == MeetingStatusView.STATUS_CLOSED_CANCEL) {
							meetingModels.remove(i);
							meetingMemberModels.remove(i);
						} else {
							meetingModels.get(i).setParticipantedCount(purchaseCount);
							meetingModels.get(i).setStatus(meetingStatus);
							meetingMemberModels.get(i).setNumBought(numBought);
						}
						break;
					}
				}
				mMyMeetingAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles both actions the receiver was registered for; anything other than the success action
	 * is treated as a failed query.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("my_meeting_query_success".equals(action)) {
				ArrayList<MeetingModel> meetingModelList = (ArrayList<MeetingModel>) intent
						.getSerializableExtra("meeting_list");
				ArrayList<MeetingMemberModel> meetingMemberModelList = (ArrayList<MeetingMemberModel>) intent
						.getSerializableExtra("meeting_member_list");
				// A null or empty page adds nothing: on the first load it shows the empty-state
				// view, after a pull-up it changes the footer label to "no more data".
				if (meetingModelList != null && meetingModelList.size() > 0) {
					mNoneView.setVisibility(View.GONE);
					meetingModels.addAll(meetingModelList);
					// The member list is appended in the same call so indexes stay aligned with
					// meetingModels.
					meetingMemberModels.addAll(meetingMemberModelList);
					setAdapter();
				} else {
					if (!isLoadMore) {
						mNoneView.setVisibility(View.VISIBLE);
					} else {
						mMyMeetingView.getLoadingLayoutProxy(false, true).setCompleteLabel(
								getString(R.string.no_more_data));
					}
				}
			} else {
				Toast.makeText(RegisteredMeetingsActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT)
						.show();
			}
			// Whatever the outcome, the loading dialog and the pull indicator are closed.
			stopProgressDialog();
			mMyMeetingView.onRefreshComplete();
		}
	}

	/**
	 * Renders rows straight from the activity's two lists; viewWidth, a quarter of the screen
	 * width, sizes the square cover image.
	 */
	class MyMeetingAdapter extends BaseAdapter {
		private int viewWidth;

		public MyMeetingAdapter() {
			super();
			viewWidth = Common.getScreenWidth(RegisteredMeetingsActivity.this) / 4;
		}

		@Override
		public int getCount() {
			return meetingModels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MeetingModel meetingModel = meetingModels.get(position);
			final MeetingMemberModel meetingMemberModel = meetingMemberModels.get(position);
			ViewHold viewHold = null;
			// Recycled rows keep their view lookups in a ViewHold stored as the row's tag, so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(RegisteredMeetingsActivity.this).inflate(R.layout.my_meetings_item,
						null);
				viewHold = new ViewHold();
				viewHold.mDateLayout = (LinearLayout) convertView.findViewById(R.id.ll_date_view);
				viewHold.mDateView = (TextView) convertView.findViewById(R.id.tv_date);
				viewHold.mNowView = (TextView) convertView.findViewById(R.id.tv_date_now);
				viewHold.mTitleImageView = (ImageView) convertView.findViewById(R.id.iv_cover);
				viewHold.mTimeStartView = (TextView) convertView.findViewById(R.id.tv_time_start);
				viewHold.mTitleView = (TextView) convertView.findViewById(R.id.tv_meeting_title);
				viewHold.mStatusView = (MeetingStatusView) convertView.findViewById(R.id.msv_meeting_status);
				viewHold.mMeetingLayout = (LinearLayout) convertView.findViewById(R.id.ll_meeting_block);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			// 避免日期影响点击事件
			viewHold.mDateView.setClickable(false);
			viewHold.mNowView.setClickable(false);
			viewHold.mDateView.setText(DateFormatUtil.getDateTime(meetingModel.getTimeStart(),
					getString(R.string.meeting_date_format), RegisteredMeetingsActivity.this));
			// Shows the relative day label when the helper returns one, and otherwise the weekday
			// of the start time.
			if (DateFormatUtil.todayTomorrowOrYesterday(RegisteredMeetingsActivity.this, meetingModel.getTimeStart()) != null) {
				viewHold.mNowView.setText(DateFormatUtil.todayTomorrowOrYesterday(RegisteredMeetingsActivity.this,
						meetingModel.getTimeStart()));
			} else {
				viewHold.mNowView.setText(DateFormatUtil.getDateTime(meetingModel.getTimeStart(), "(EEEE)",
						RegisteredMeetingsActivity.this));
			}
			// The date header appears on the first row and on every row whose start falls on a
			// different day than the row above; e.g. meetings at 09:00 and 14:00 on the same day
			// show the header only above the first.
			if (position == 0) {
				viewHold.mDateLayout.setVisibility(View.VISIBLE);
			} else if (DateFormatUtil.isInSameDay(meetingModel.getTimeStart(), meetingModels.get(position - 1).getTimeStart())) {
				viewHold.mDateLayout.setVisibility(View.GONE);
			} else {
				viewHold.mDateLayout.setVisibility(View.VISIBLE);
			}
			int titleImageVersion = meetingModel.getTitleImageVersion();
			String imgUri = AvatarUtil.getMeetingTitleImageUrl(meetingModel.getMeetingId(), titleImageVersion);
			// The image view's tag remembers the last URL loaded into it, so a recycled row
			// reloads only when the URL differs, such as a new title image version.
			if (!imgUri.equals(viewHold.mTitleImageView.getTag())) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewWidth);
				viewHold.mTitleImageView.setLayoutParams(lp);
				viewHold.mTitleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoaderUtil.getInstance().displayImage(imgUri,
						new ImageViewAware(viewHold.mTitleImageView, false),
						ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener());
				viewHold.mTitleImageView.setTag(imgUri);
			}
			viewHold.mTimeStartView.setText(DateFormatUtil.getDateTime(meetingModel.getTimeStart(), "HH:mm"));
			viewHold.mTitleView.setText(meetingModel.getTitle());
			viewHold.mStatusView.setData(meetingModel, meetingMemberModel, false);
			viewHold.mMeetingLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Remembers which meeting was opened so onActivityResult can find its row.
					mMyMeetingView.setTag(meetingModel.getMeetingId());
					Intent intent = new Intent(RegisteredMeetingsActivity.this, MeetingViewActivity.class);
					// Meetings with open status go to the action screen; all others go to the view
					// screen.
					if (meetingModel.getStatus() == MeetingStatusView.STATUS_OPEN) {
						intent = new Intent(RegisteredMeetingsActivity.this, MeetingActionActivity.class);
					}
					intent.putExtra("meeting_id", meetingModel.getMeetingId());
					startActivityForResult(intent, DETAIL);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			});
			return convertView;
		}

		/**
		 * Holds the views of one inflated row so recycling can reuse them.
		 */
		class ViewHold {
			LinearLayout mDateLayout;
			TextView mDateView;
			TextView mNowView;
			ImageView mTitleImageView;
			TextView mTimeStartView;
			TextView mTitleView;
			MeetingStatusView mStatusView;
			LinearLayout mMeetingLayout;;
		}
	}

	/**
	 * Scales each loaded cover so its longer side fits a quarter of the screen width, then sets
	 * the bitmap and a square layout size on the view.
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();
			// The quarter width is an integer division, then widened to float.
			float viewWidth = Common.getScreenWidth(RegisteredMeetingsActivity.this) / 4;
			float scaleRate = 1;
			// Example: on a 1080-pixel-wide screen viewWidth is 270, so an 800x600 image gets
			// scale 270/800 = 0.3375 and becomes about 270x202; an image within 270 on both sides
			// keeps scale 1.
			if (width > viewWidth || height > viewWidth) {
				if (width > height) {
					scaleRate = (viewWidth / (float) width);
				} else {
					scaleRate = (viewWidth / (float) height);
				}
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scaleRate, scaleRate);
			Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
			((ImageView) view).setImageBitmap(bitmap);
			// The view is again forced to a square of the quarter width, matching the size set in
			// getView.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) viewWidth, (int) viewWidth);
			view.setLayoutParams(lp);
		}
	}

	/**
	 * The dialog is created once and reused on later calls.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Closes the screen with a slide-right animation, the reverse of the slide-left used when
	 * opening a meeting.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
