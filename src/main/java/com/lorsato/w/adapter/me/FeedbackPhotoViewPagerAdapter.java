/*
 * Pages through feedback images full screen. Each page is a new PhotoView on a black background,
 * and its image is loaded from the URL that Common.getImageUrl builds from the record's file path.
 * Tapping the photo finishes the hosting Activity, so the context passed in must be an Activity.
 * Because instantiateItem returns the PhotoView itself, isViewFromObject compares by identity and
 * destroyItem removes that same view from the container.
 */
package com.lorsato.w.adapter.me;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsato.w.model.CommunicationModel;
import com.lorsato.w.scaleimageview.PhotoView;
import com.lorsato.w.scaleimageview.PhotoViewAttacher;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 
 * 点击预览图片
 * 
 */
public class FeedbackPhotoViewPagerAdapter extends PagerAdapter {

	private Context context;
	ArrayList<CommunicationModel> data;

	public FeedbackPhotoViewPagerAdapter(Context _context, ArrayList<CommunicationModel> _data) {
		this.context = _context;
		this.data = _data;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView pv = new PhotoView(context);
		pv.setBackgroundColor(Color.BLACK);
		// CENTER_INSIDE scales a large image down to fit without cropping and never enlarges a
		// small one.
		pv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		pv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(pv);
		pv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap() {
				((Activity) context).finish();
			}
		});
		String filePicPath = data.get(position).getFilePath();
		String uri = Common.getImageUrl(filePicPath);
		ImageLoaderUtil.getInstance().displayImage(uri, pv ,ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRounded());
		return pv;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
