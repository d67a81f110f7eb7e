/*
 * Binds a list of meetings to day-grouped rows, pairing each meeting with the member record at the
 * same index in a second list. getView fills one row from both records: a date header shown only
 * when the day changes from the previous row, a square cover image a quarter of the screen wide,
 * title, view count, start time and a status view. The cover is fetched through the shared image
 * loader, and ImgDisplayListener rescales it when it arrives. Tapping a row opens the meeting
 * screen for a result and passes the meeting id.
 */
package com.lorsato.w.adapter.meeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.activity.meeting.MeetingViewActivity;
import com.lorsato.w.components.view.MeetingStatusView;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.BonusTextViewUtils;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class MyMeetingAdapter extends BaseAdapter {

	/**
	 * Index-aligned with meetingMemberModels. getView reads both lists at the same position, so
	 * the member list needs at least as many entries as this one.
	 */
	private ArrayList<MeetingModel> meetingModels;
	private ArrayList<MeetingMemberModel> meetingMemberModels;
	private Context context;
	/**
	 * Measured once in the constructor. Every cover and overlay size below is derived from it as
	 * screenWidth / 4.
	 */
	private int screenWidth = 0;

	public MyMeetingAdapter(Context _context,ArrayList<MeetingModel> _meetingModels,ArrayList<MeetingMemberModel> _meetingMemberModels) {
		this.context = _context;
		this.meetingModels = _meetingModels;
		this.meetingMemberModels = _meetingMemberModels;
		this.screenWidth = Common.getScreenWidth(context);
	}

	/**
	 * Only swaps the list references, so the caller has to call notifyDataSetChanged afterwards
	 * for the list to redraw.
	 */
	public void setData(ArrayList<MeetingModel> _meetingModels,ArrayList<MeetingMemberModel> _meetingMemberModels) {
		this.meetingModels = _meetingModels;
		this.meetingMemberModels = _meetingMemberModels;
	}

	@Override
	public int getCount() {
		// The row count follows the meeting list alone.
		return meetingModels.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MeetingModel meetingModel = meetingModels.get(position);
		final MeetingMemberModel meetingMemberModel = meetingMemberModels.get(position);
		ViewHold viewHold;
		// A new row is inflated and its views are cached in a ViewHold stored as the row's tag.
		// Recycled rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_meetings_item, null);
			viewHold = new ViewHold();
			viewHold.mDateView = (TextView) convertView.findViewById(R.id.tv_date);
			viewHold.mDateViewToday = (TextView) convertView.findViewById(R.id.tv_date_now);
			viewHold.mTitleImageView = (ImageView) convertView.findViewById(R.id.iv_cover);
			viewHold.mTimeStartView = (TextView) convertView.findViewById(R.id.tv_time_start);
			viewHold.mTitleView = (TextView) convertView.findViewById(R.id.tv_meeting_title);
			viewHold.mStatusView = (MeetingStatusView) convertView.findViewById(R.id.msv_meeting_status);
			viewHold.mMeetingLayout = (LinearLayout) convertView.findViewById(R.id.ll_meeting_block);
			viewHold.mViewCount = (TextView) convertView.findViewById(R.id.tv_view_count);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		/*Set the date*/
		viewHold.mDateView.setClickable(false);
		viewHold.mDateViewToday.setClickable(false);
		viewHold.mDateView.setText(DateFormatUtil.getDateTime(meetingModel.getTimeStart(),context.getString(R.string.meeting_date_format),context));
		// If todayTomorrowOrYesterday gives the start day a relative label, that label is shown;
		// otherwise the weekday name appears in parentheses.
		if(DateFormatUtil.todayTomorrowOrYesterday(context, meetingModel.getTimeStart()) != null){
			viewHold.mDateViewToday.setText(DateFormatUtil.todayTomorrowOrYesterday(context, meetingModel.getTimeStart()));
		} else {
			viewHold.mDateViewToday.setText(DateFormatUtil.getDateTime(meetingModel.getTimeStart(),"(EEEE)",context));
		}
		// The header always shows on the first row. After that it shows only when this meeting
		// starts on a different day than the row above, so meetings sorted by start time fall
		// under one header per day.
		if (position == 0) {
			viewHold.mDateView.setVisibility(View.VISIBLE);
			viewHold.mDateViewToday.setVisibility(View.VISIBLE);
		} else {
			if (DateFormatUtil.isInSameDay(meetingModel.getTimeStart(),meetingModels.get(position - 1).getTimeStart())) {
				viewHold.mDateView.setVisibility(View.GONE);
				viewHold.mDateViewToday.setVisibility(View.GONE);
			} else {
				viewHold.mDateView.setVisibility(View.VISIBLE);
				viewHold.mDateViewToday.setVisibility(View.VISIBLE);
			}
		}

		int titleImageVersion = meetingModel.getTitleImageVersion();
		// The image version is part of the URL, so a new cover version gives a different URL and
		// forces the reload below.
		String imgUri = AvatarUtil.getMeetingTitleImageUrl(meetingModel.getMeetingId(), titleImageVersion);

		/*set img*/
		if (!imgUri.equals(viewHold.mTitleImageView.getTag())) {
			// This only runs when the URL differs from the one stored in the image view's tag, so
			// a recycled row already showing this cover skips resizing and reloading. On a 1080 px
			// wide screen the cover is 270 by 270 px.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(this.screenWidth/4, this.screenWidth/4);
			viewHold.mTitleImageView.setLayoutParams(lp);
			
			FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(this.screenWidth/4, DisplayUtils.dip2px(context, 15));
			// Places the view-count strip along the bottom edge of the cover. With a 270 px cover
			// and a strip height of 45 px from dip2px(15), the top margin is 225 px.
			layoutParams.setMargins(0, (this.screenWidth/4)-DisplayUtils.dip2px(context, 15), 0, 0);
			viewHold.mViewCount.setLayoutParams(layoutParams);
			viewHold.mViewCount.setGravity(Gravity.RIGHT | Gravity.CENTER);
			
			viewHold.mTitleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoaderUtil.getInstance().displayImage(imgUri, new ImageViewAware(viewHold.mTitleImageView, false), ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener());
			// Storing the URL in the tag is what lets the check above skip this row the next time
			// it is bound to the same cover.
			viewHold.mTitleImageView.setTag(imgUri);
		}

		/*hide the view count for these statuses*/
		if(meetingModel.getStatus() == 12 || meetingModel.getStatus() == 11){
			// Meetings with status 11 or 12 show no view count; every other status shows it.
			viewHold.mViewCount.setVisibility(View.GONE);
		} else {
			viewHold.mViewCount.setVisibility(View.VISIBLE);
		}

		/*Set title*/
		if(meetingModel.getBonus() > 0)//If the bonus is set
			BonusTextViewUtils.addImgToTxtView(context,viewHold.mTitleView, meetingModel.getBonus(),meetingModel.getTitle());
		else
			viewHold.mTitleView.setText(meetingModel.getTitle());

		/*Set view count*/
		viewHold.mViewCount.setText(String.format(context.getString(R.string.meeting_view_count),meetingModel.getViewCount()));
		/*Set start time*/
		viewHold.mTimeStartView.setText(DateFormatUtil.getDateTime(meetingModel.getTimeStart(),"HH:mm"));
		/*Set status*/
		viewHold.mStatusView.setData(meetingModel, meetingMemberModel,false);
		// Set on every bind, so the click uses the meeting now in this row rather than the one it
		// held before recycling. The context must be an Activity, since it is cast to start the
		// meeting screen with request code 10.
		viewHold.mMeetingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,MeetingViewActivity.class);
				intent.putExtra("meeting_id", meetingModel.getMeetingId());
				((Activity) context).startActivityForResult(intent,10);
				((Activity) context).overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			}
		});
		return convertView;
	}

	class ViewHold {
		TextView mDateView;
		TextView mDateViewToday;
		ImageView mTitleImageView;
		TextView mTimeStartView;
		TextView mTitleView;
		TextView mViewCount;
		MeetingStatusView mStatusView;
		LinearLayout mMeetingLayout;
	}

	/**
	 * Runs after the loader has decoded the cover. It shrinks the bitmap so its longer side fits
	 * the quarter-screen square, then resets the view to that square.
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			int bitmapWidth = loadedImage.getWidth();
			int bitmapHeight = loadedImage.getHeight();
			// screenWidth / 4 is integer division done before the float conversion, so 1081 gives
			// 270.
			float haveWidth =  screenWidth / 4;
			float scale = 1;
			// Scale stays 1 when both sides already fit. With a 270 px limit, a 1000 by 500 bitmap
			// scales by 0.27 to 270 by 135, and a 400 by 800 one scales by 0.3375 to 135 by 270.
			if(bitmapWidth > haveWidth || bitmapHeight > haveWidth){
				if (bitmapWidth > bitmapHeight) {
					scale = haveWidth / bitmapWidth;
				} else {
					scale = haveWidth / bitmapHeight;
				}
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// The final true turns on filtering while the bitmap is scaled.
			Bitmap newBitMap = Bitmap.createBitmap(loadedImage, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
			((ImageView) view).setImageBitmap(newBitMap);
			// Reapplies the quarter-screen square size to the image view after the new bitmap is
			// set.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)haveWidth, (int)haveWidth);
			view.setLayoutParams(lp);
		}
	}
}
