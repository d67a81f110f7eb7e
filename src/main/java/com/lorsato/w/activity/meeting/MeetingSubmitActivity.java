/*
 * Shows a submitted meeting: title, parent meeting id, address, start and end times, companion
 * limit, refund policy, status, cover and a sequence of text and image blocks. getData first sends
 * a request to the server controller when online, then renders any copy found in the local store.
 * MyReceiver later receives the reply as a broadcast and renders again through setData, or handles
 * the not-found, invalid and failure cases. mImageList collects the cover URL and the content
 * image URLs in screen order, so tapping any image opens the viewer at that position.
 * ImgDisplayListener rescales every loaded image to the screen width.
 */
package com.lorsato.w.activity.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.MeetingStatusView;
import com.lorsato.w.dao.MeetingContentDao;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingContentModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.UrlTextViewUtil;

import java.util.ArrayList;

public class MeetingSubmitActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBackView;
	private LoadingCartoonDialog mProgressDialog;
	private TextView mTitleView, mMeetingIdView, mMeetingTitleView,mRefundPolicyView,mAddressView, mTimeStartView, mTimeEndView,mGuestCountView;

	private LinearLayout mContentLayout,mRefundPolicyLayout,mMeetingSubmitLayout;
	private MeetingStatusView mStatusView;
	private ImageView mCoverView;
	private MeetingModel meetingModel;
	private ArrayList<MeetingContentModel> meetingContents;
	private long meetingId;
	private MyReceiver mReceiver;
	private ArrayList<String> mImageList = new ArrayList<String>(0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_submit_activity);
		initView();
		getData();
		addReceiver();
		setListener();
	}

	private void getData() {
		// If the extra is missing, 0 is used for both the server request and the local queries.
		meetingId = getIntent().getLongExtra("meeting_id", 0);

		// The request goes out before the local lookup. Its reply arrives later through
		// MyReceiver, which redraws with setData and closes the dialog. When offline, only the
		// toast and any local copy appear.
		if (DeviceUtil.isNetConnected(this)) {
			showProgressDialog();
			LorsatoApp.getInstance(this).getRoot().getC2SCtrl().searchSubmitMeeting(meetingId);
		} else {
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
		
		meetingModel = MeetingDao.queryMeetingByMeetingId(meetingId);

		if (meetingModel != null) {
			meetingContents = MeetingContentDao.queryMeetingContentByMeetingId(meetingId);
			if (meetingModel != null && meetingContents != null) {
				setData();
			}
		}
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mMeetingIdView = (TextView) findViewById(R.id.tv_meeting_id);
		mMeetingTitleView = (TextView) findViewById(R.id.tv_meeting_title);
		mRefundPolicyView = (TextView) findViewById(R.id.tv_refund_policy);
		mAddressView = (TextView) findViewById(R.id.tv_address);
		mTimeStartView = (TextView) findViewById(R.id.tv_start_time);
		mTimeEndView = (TextView) findViewById(R.id.tv_end_time);
		mRefundPolicyView = (TextView) findViewById(R.id.tv_refund_policy);
		mGuestCountView = (TextView) findViewById(R.id.tv_guest_count);
		mStatusView = (MeetingStatusView) findViewById(R.id.msv_status);
		mCoverView = (ImageView) findViewById(R.id.iv_cover);
		mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
		mRefundPolicyLayout = (LinearLayout) findViewById(R.id.ll_refund_policy);
		mMeetingSubmitLayout = (LinearLayout) findViewById(R.id.ll_meeting_submit);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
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

	private void setData() {
		// setData can run twice: once from the local copy and once from the broadcast reply.
		// Clearing the list stops URLs from the first pass from piling up and shifting the viewer
		// indexes.
		mImageList.clear();
		mTitleView.setText(meetingModel.getTitle());
		mMeetingIdView.setText(Long.toString(meetingModel.getParentMeetingId()));
		mMeetingTitleView.setText(meetingModel.getTitle());
		// The status is set to 11 on the model before the model is handed to mStatusView further
		// down.
		meetingModel.setStatus(11);
		mAddressView.setText(meetingModel.getAddress());
		mTimeStartView.setText(DateFormatUtil.getDateTime(meetingModel.getTimeStart(), getString(R.string.meeting_view_date_format), this));
		mTimeEndView.setText(DateFormatUtil.getDateTime(meetingModel.getTimeEnd(), getString(R.string.meeting_view_date_format), this));
		// Concatenating with an empty string turns the count into text for setText.
		mGuestCountView.setText(""+meetingModel.getMaxCompanions());
		// An empty or null policy hides the whole row, so no blank label is shown.
		if (TextUtils.isEmpty(meetingModel.getRefundPolicy())) {
			mRefundPolicyLayout.setVisibility(View.GONE);
		} else {
			mRefundPolicyLayout.setVisibility(View.VISIBLE);
			mRefundPolicyView.setText(meetingModel.getRefundPolicy());
		}
		mStatusView.setData(meetingModel, null, false);

		setCover();

		// Old blocks are removed so that a second setData call replaces the content instead of
		// appending to it. Entries of the text type become TextViews. Any other type is treated as
		// an image whose URL is built from the content id.
		mContentLayout.removeAllViews();
		for (int i = 0; i < meetingContents.size(); i++) {
			MeetingContentModel meetingContentModel = meetingContents.get(i);
			if (meetingContentModel.getType() == MeetingGlobal.MEETING_CONTENT_TYPE_TEXT) {
				addText(meetingContentModel.getContent());
			} else {
				String imgUri = Common.getImageUrl(CommonGlobal.IMG_TYPE_MEETING_CONTENT, meetingContentModel.getMeetingContentId());
				addImg(imgUri);
			}
		}
	}

	private void setCover() {
		final String imgUri = AvatarUtil.getMeetingTitleImageUrl(meetingId,meetingModel.getTitleImageVersion());
		// The frame is square, screen width by screen width, until ImgDisplayListener replaces it
		// with the image's scaled height once the image has loaded.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Common.getScreenWidth(this), Common.getScreenWidth(this));
		mCoverView.setLayoutParams(lp);
		ImageLoaderUtil.getInstance().displayImage(
				imgUri, new ImageViewAware(mCoverView, false), 
				ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), 
				new ImgDisplayListener());
		// setData calls this right after clearing the list and before any addImg call, so the
		// cover always sits at index 0.
		if (!mImageList.contains(imgUri)) {
			mImageList.add(imgUri);
		}
		mCoverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewImage(imgUri);
			}
		});
	}
	
	/**
	 * The whole list goes to the viewer along with the index of the tapped URL. indexOf returns
	 * the first match, so a URL listed twice opens at its first position.
	 */
	protected void viewImage(String imgPath) {
		Intent intent = new Intent(this, ImagesViewActivity.class);
		intent.putExtra("image_url", mImageList);
		intent.putExtra("current_img", mImageList.indexOf(imgPath));
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
	}

	private void addText(String textContent) {
		TextView txtView = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 10dp value is used as a bottom margin, which spaces consecutive blocks apart.
		int paddingBottom = DisplayUtils.dip2px(this, 10);
		lp.setMargins(0, 0, 0, paddingBottom);
		txtView.setLayoutParams(lp);
		// Adds 6dp of extra line spacing and keeps the multiplier at 1.
		txtView.setLineSpacing(DisplayUtils.dip2px(this, 6), 1);
		txtView.setText(textContent);
		// The unit is sp, the default for setTextSize(float).
		txtView.setTextSize(14);
		txtView.setTextColor(getResources().getColor(R.color.black));

		// This runs after setText so that links inside the final text are detected.
		UrlTextViewUtil.autoLink(txtView);

		mContentLayout.addView(txtView);
	}

	private void addImg(final String imgPath) {
		ImageView imgView = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		int paddingTop = DisplayUtils.dip2px(this, 10);
		lp.setMargins(0, paddingTop, 0, 0);
		imgView.setLayoutParams(lp);
		imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// There is no duplicate check here. An image that appears in two blocks gets two entries,
		// matching its two places on screen.
		mImageList.add(imgPath);

		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingSubmitActivity.this, ImagesViewActivity.class);
				intent.putExtra("image_url", mImageList);
				// indexOf picks the first occurrence, so tapping the second copy of a repeated
				// image opens the viewer at the first one.
				intent.putExtra("current_img", mImageList.indexOf(imgPath));

				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
			}
		});

		// The image loads asynchronously. The view keeps its wrap-content size until
		// ImgDisplayListener resizes it.
		ImageLoaderUtil.getInstance().displayImage(
				imgPath, 
				imgView,
				ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), 
				new ImgDisplayListener());

		mContentLayout.addView(imgView);
	}

	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("search_submit_meeting_success");
		// MyReceiver has no branch of its own for this action, so it falls into the failure toast.
		filter.addAction("search_meeting_out_time");
		filter.addAction("meeting_not_exisit");
		filter.addAction("meeting_is_not_valid");
		mReceiver = new MyReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Same chain as the settings screen: result 11 from the request-10 invalid screen is
		// passed up, and this screen closes.
		if (resultCode == 11 && requestCode == 10) {
			setResult(11);
			onBackPressed();
		}
	}
	
	private void showProgressDialog() {
		// The dialog is created lazily and set to null in stopProgressDialog, so a later show
		// builds a fresh one.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed first. The receiver registered in onCreate is removed before the
		// activity is torn down.
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("search_submit_meeting_success".equals(action)) {  //	获取会议信息、成功
				// The reply replaces both fields. setData runs only when both extras are present;
				// otherwise whatever was drawn from the local copy stays on screen.
				meetingModel = (MeetingModel) intent.getSerializableExtra("meeting_model");
				meetingContents = (ArrayList<MeetingContentModel>) intent.getSerializableExtra("meeting_content_list");
				if (meetingModel != null && meetingContents != null) {
					setData();
				}
			} else if ("meeting_not_exisit".equals(action)) { // 会议不存在
				// Only the foreground screen shows the dialog, so meeting screens in the
				// background ignore the broadcast.
				if (LorsatoApp.currentActivity == MeetingSubmitActivity.this) {
					new CommonDialog(MeetingSubmitActivity.this)
					.setMessage(getString(R.string.meeting_not_exisit))
					.setCancel(false)
					.setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
						@Override
						public void onClick() {
							MeetingSubmitActivity.this.onBackPressed();
						}
					})
					.show();
				}
			} else if ("meeting_is_not_valid".equals(action)) {
				// Request 10 links this launch to the result handling in onActivityResult.
				if (LorsatoApp.currentActivity == MeetingSubmitActivity.this) {
					String title = intent.getStringExtra("invalidTitle");
					Intent intentInvalid = new Intent(MeetingSubmitActivity.this, MeetingInValidActivity.class);
					intentInvalid.putExtra("activityFromWhere", 1);
					intentInvalid.putExtra("invalidTitle", title);
					startActivityForResult(intentInvalid, 10);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			} else { // 操作失败
				Toast.makeText(MeetingSubmitActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
			// Every branch ends here, including failures and broadcasts ignored in the background.
			// Each one closes the loading dialog and reveals the submit layout.
			stopProgressDialog();
			mMeetingSubmitLayout.setVisibility(View.VISIBLE);
		}
	}

	/** 会议封面、内容的图片监听 **/
	class ImgDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Both axes use the same factor, which keeps the aspect ratio. For example, a 540×400
			// image on a 1080-pixel-wide screen gets factor 2.0 and becomes 1080×800.
			int imgW = loadedImage.getWidth();
			int imgH = loadedImage.getHeight();

			float screenW = Common.getScreenWidth(MeetingSubmitActivity.this);
			float scaleW = screenW / imgW;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleW, scaleW);
			// With filtering on, the bitmap is smoothed while it is scaled.
			Bitmap resizedBitmap = Bitmap.createBitmap(loadedImage, 0, 0, imgW, imgH, matrix, true);
			// Both loads in this class target ImageViews, so the cast holds.
			ImageView imgView = (ImageView) view;
			imgView.setImageBitmap(resizedBitmap);

			// The exact scaled size and a 20px bottom margin replace the earlier params. This
			// drops the square cover frame, and for content images the centering and the 10dp top
			// margin set in addImg.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) screenW, (int) (imgH * scaleW));
			lp.setMargins(0, 0, 0, 20);
			imgView.setLayoutParams(lp);
		}
	}

}
