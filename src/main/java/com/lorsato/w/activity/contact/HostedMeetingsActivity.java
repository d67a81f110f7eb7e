/*
 * Shows the meetings hosted by one account as a list that grows page by page on pull-up. Each page
 * is requested from the server through the app's C2S controller, with the number of meetings
 * already loaded as the offset and a page size of 10. The reply does not come back through that
 * call but as a broadcast, which MyReceiver catches; it appends the data to the two parallel lists
 * and pushes it into HostHistoryAdapter. A send failure is turned into the failure broadcast, so
 * both outcomes end in the same receiver, which closes the loading dialog and the pull-to-refresh
 * state. Tapping a row opens that meeting's detail screen.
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
import com.lorsato.w.utils.UrlTextViewUtil;

import java.util.ArrayList;

public class HostedMeetingsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Parallel lists: the meeting at index i is shown with the member record at index i, so every
	 * append must add the same number of entries to both.
	 */
	public ArrayList<MeetingModel> meetingModels = new ArrayList<MeetingModel>(0);
	public ArrayList<MeetingMemberModel> meetingMemberModels = new ArrayList<MeetingMemberModel>(0);;
	private PullToRefreshListView mHostHitoryView;
	private ImageView mBackView;
	private TextView mNoneView,tvTitle,tvLink;
	private HostHistoryAdapter hostHistoryAdapter;
	private MyReceiver mReceiver;
	private LoadingCartoonDialog mProgressDialog;
	/**
	 * Set on the first pull-up and never cleared; it only decides whether an empty reply shows the
	 * empty-state view or the no-more-data footer label.
	 */
	private boolean isLoadMore = false;
	private long hostId;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.host_history_activity);
		// -1 when the launching intent carries no account id; the value is still used in the link
		// and in the query.
		hostId = getIntent().getLongExtra("account_id",-1);
		name = getIntent().getStringExtra("nick_name");
		initView();
		setListener();
		registReceiver();
		getData();
	}
	
	private void getData() {
		showProgressDialog();
		refresh();
	}
	
	private void refresh() {
		// The offset is the count already loaded, so pages follow on: after two pages of 10 the
		// next request starts at offset 20.
		int offset = 0;
		if(meetingModels!=null){
			offset = meetingModels.size();
		}
		if(DeviceUtil.isNetConnected(this)){
			// Only send failure is reported here; success arrives later as the success broadcast
			// handled by MyReceiver.
			IPDUStatusHandler handler = new IPDUStatusHandler() {
				
				@Override
				public void onDidSendSuccess() {}
				
				@Override
				public void onDidSendFailed() {
					// Broadcast rather than handled in place so the failure path also ends in
					// MyReceiver, which closes the dialog and shows the error.
					Intent intent = new Intent("captain_host_query_failed");
					LorsatoApp.getInstance().getApplicationContext().sendBroadcast(intent);
				}
			};
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getHostHistory(handler,hostId,offset,10);
		}else {
			// No request is sent, so no broadcast will follow, and the dialog and refresh
			// indicator must be closed here.
			stopProgressDialog();
			mHostHitoryView.onRefreshComplete();
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();	
		}
	}

	@Override
	protected void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvLink = (TextView) findViewById(R.id.tv_link);
		// Public link to this host's meetings, built from the configured server URL and the host
		// id.
		tvLink.setText(LorsatoApp.getInstance().getConfig().serverUrl+"meetings?wid="+hostId);
		UrlTextViewUtil.autoLink(tvLink);
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mNoneView = (TextView) findViewById(R.id.tv_none);
		mHostHitoryView = (PullToRefreshListView) findViewById(R.id.plv_host_history);
		// The pull-down header's last-updated label is read from a stored preference under this
		// key.
		mHostHitoryView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(SharedPreferencesUtil.readValueByKey(this, "update_time_meeting_home_upcoming"));
		tvTitle.setText(String.format(getResources().getString(R.string.someone_host_meetings), name));
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mHostHitoryView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// Pulling down sends no request; only pull-up loads data.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// From now on, an empty reply means the end of the list rather than "no meetings".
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
		// On Android 13 and later the receiver is registered as not exported; earlier versions
		// guard it with an app-defined permission instead.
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
		if (mProgressDialog == null)
			mProgressDialog = new LoadingCartoonDialog(this,
					getString(R.string.product_loading));
		mProgressDialog.show(true);
	}
	
	public void setAdapter(){
		// The first non-empty reply creates and attaches the adapter; later ones only notify it,
		// since the adapter reads the activity's lists directly.
		if(hostHistoryAdapter == null){
			
			hostHistoryAdapter = new HostHistoryAdapter();
			mHostHitoryView.setAdapter(hostHistoryAdapter);
			
		}else {
			hostHistoryAdapter.notifyDataSetChanged();
		}
	}
	
	private void stopProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	class HostHistoryAdapter extends BaseAdapter{
        /**
         * Side of the square cover image, a quarter of the screen width: 270 px on a 1080 px
         * screen.
         */
        private int viewWidth = Common.getScreenWidth(HostedMeetingsActivity.this) / 4;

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
			// Read at the same index as the meeting, so this relies on the two lists staying
			// aligned.
			MeetingMemberModel meetingMemberModel = meetingMemberModels.get(position);
			ViewHold viewHold;
			if(convertView == null){
				convertView = LayoutInflater.from(HostedMeetingsActivity.this).inflate(R.layout.host_history_item, null);
				viewHold = new ViewHold();
				viewHold.mTimeStartView = (TextView) convertView.findViewById(R.id.tv_time_start);
				viewHold.mTitleImageView = (ImageView) convertView.findViewById(R.id.iv_cover);
				viewHold.mTitleView = (TextView) convertView.findViewById(R.id.tv_meeting_title);
				viewHold.mStatusView = (MeetingStatusView) convertView.findViewById(R.id.msv_meeting_status);
				
				convertView.setTag(viewHold);
			}else {
				viewHold = (ViewHold) convertView.getTag();
			}
			
			int titleImageVersion = 0;
			if(meetingModel!=null){
				titleImageVersion = meetingModel.getTitleImageVersion();
			}
			assert meetingModel != null;
			final String imgUri = AvatarUtil.getMeetingTitleImageUrl(meetingModel.getMeetingId(), titleImageVersion);
			// The view's tag holds the URL it last loaded, so a recycled row already showing this
			// cover is not reloaded; the title image version is part of the URL, so a new version
			// forces a reload.
			if(!imgUri.equals(viewHold.mTitleImageView.getTag())){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewWidth, viewWidth);
				viewHold.mTitleImageView.setLayoutParams(lp);
				viewHold.mTitleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		     	ImageLoaderUtil.getInstance().displayImage(imgUri,new ImageViewAware(viewHold.mTitleImageView ,false),ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener());
		     	viewHold.mTitleImageView.setTag(imgUri);
			}

			viewHold.mTimeStartView.setText(": "+DateFormatUtil.getDateTime(meetingModel.getTimeStart(), "yyyy/MM/dd HH:mm"));
			viewHold.mTitleView.setText(meetingModel.getTitle());
			viewHold.mStatusView.setData(meetingModel, meetingMemberModel,false);
			
			// A new listener is set on every bind so that a recycled row opens the meeting it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HostedMeetingsActivity.this, MeetingViewActivity.class);
					intent.putExtra("meeting_id", meetingModel.getMeetingId());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			});
			return convertView;
		}
		
		class ViewHold{
			TextView mTimeStartView,mTitleView;
			ImageView mTitleImageView;
			MeetingStatusView mStatusView;
		}
		
	}
	
	/**
	 * Scales a loaded cover down so its longer side fits the quarter-screen size, keeping the
	 * aspect ratio; images already within that size keep scale 1.
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener{

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();

			float viewWidth = Common.getScreenWidth(HostedMeetingsActivity.this) / 4;
			float scaleRate = 1;
			// With viewWidth 270, an 800x600 image gets scaleRate 270/800 = 0.3375 and becomes
			// 270x202; a 200x150 image is left unscaled.
			if( width > viewWidth || height > viewWidth){
				if(width > height){
					scaleRate = viewWidth / width;
				}else {
					scaleRate = viewWidth / height;
				}
			}
			
			//bitmap是被scale好的。而不是通过setScale来改变的。
			Matrix matrix = new Matrix();
			matrix.postScale(scaleRate, scaleRate);
			Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
			
			((ImageView) view).setImageBitmap(bitmap);
			// The view is reset to a viewWidth square, matching the layout params set in getView.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)viewWidth, (int)viewWidth);
			view.setLayoutParams(lp);
		}
		
	}
	
	/**
	 * Handles both the success and the failure broadcast; any action other than success is treated
	 * as a failed load.
	 */
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if("captain_host_query_success".equals(action)){
				@SuppressWarnings("unchecked")
				ArrayList<MeetingModel> meetingModelList = (ArrayList<MeetingModel>) intent.getSerializableExtra("meeting_list");
				@SuppressWarnings("unchecked")
				ArrayList<MeetingMemberModel> meetingMemberModelList = (ArrayList<MeetingMemberModel>) intent.getSerializableExtra("meeting_member_list");
				
				// An empty or missing list adds nothing; on the first load it shows the
				// empty-state view, and after a pull-up it changes the footer to the no-more-data
				// label.
				if(meetingModelList!=null && meetingModelList.size()>0){
					mNoneView.setVisibility(View.GONE);
					meetingModels.addAll(meetingModelList);
					meetingMemberModels.addAll(meetingMemberModelList);
					setAdapter();
				}else {
					if(!isLoadMore){
						mNoneView.setVisibility(View.VISIBLE);
					}else {
						mHostHitoryView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
					}
				}
			}else{
				Toast.makeText(HostedMeetingsActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
			// Runs for every outcome so that neither the dialog nor the pull-up footer stays open.
			stopProgressDialog();
			mHostHitoryView.onRefreshComplete();
		}
		
	}
}
