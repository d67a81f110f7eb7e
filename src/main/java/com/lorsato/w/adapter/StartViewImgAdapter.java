/*
 * ViewPager adapter that shows one drawable per page, taken from the ids given. It creates an
 * ImageView that stretches the image to the page, and removes that view again when the pager drops
 * the page.
 */
package com.lorsato.w.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 引导页的图片，每页一张。
 */
public class StartViewImgAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<Integer> imageIds;

	public StartViewImgAdapter(Context _context, ArrayList<Integer> _imageIds) {
		context = _context;
		imageIds = _imageIds;
	}

	@Override
	public int getCount() {
		return imageIds.size();
	}

	@Override
	public boolean isViewFromObject(View _view, Object _object) {
		// The object returned by instantiateItem is the page view itself, so identity is the
		// match.
		return _view == _object;
	}

	@Override
	public Object instantiateItem(ViewGroup _container, int _position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(imageIds.get(_position));
		// The view must be added to the container here, because the pager only keeps what
		// instantiateItem returns as the page key.
		_container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup _container, int _position, Object _object) {
		// Each page's view is removed on destroy and rebuilt by instantiateItem when the page
		// comes back.
		_container.removeView((View) _object);
	}
}
