/*
 * Feeds a post's image grid from numeric image id strings. Each constructor turns the shown ids
 * into thumbnail URIs in imagePathArr and all ids into original-size URIs in allUris, both through
 * Common with the argument 3. getView sizes each cell from the screen width and loads the
 * thumbnail. ImgDisplayListener then shrinks the loaded bitmap to fit the cell.
 */
package com.lorsato.w.adapter.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class PostItemImgGridAdapter extends BaseAdapter {

	private ArrayList<String> imagePathArr = new ArrayList<String>(0);
	private ArrayList<String> allUris = new ArrayList<String>(0);

	private Context context;

	/**
	 * Every id here is shown and also kept as an original; an id that is not numeric makes
	 * Long.valueOf throw NumberFormatException.
	 */
	public PostItemImgGridAdapter(Context _context, String[] _imgIds) {
		context = _context;
		for (int i = 0; i < _imgIds.length; i++) {
			String imgUri = Common.getThumbnailPicUri(3, Long.valueOf(_imgIds[i]));
			imagePathArr.add(imgUri);

			imgUri = Common.getOrignalPicUri(3, Long.valueOf(_imgIds[i]));
			allUris.add(imgUri);
		}
	}

	/**
	 * Same as the String[] variant, but it takes all ids as a list.
	 */
	public PostItemImgGridAdapter(Context _context, String[] _imgIds, ArrayList<String> _allImgIds) {
		context = _context;
		for (int i = 0; i < _imgIds.length; i++) {
			String imgUri = Common.getThumbnailPicUri(3, Long.valueOf(_imgIds[i]));
			imagePathArr.add(imgUri);
		}
		for (int i = 0; i < _allImgIds.size(); i++) {
			String imgUri = Common.getOrignalPicUri(3, Long.valueOf(_allImgIds.get(i)));
			allUris.add(imgUri);
		}
	}

	/**
	 * Used when a post has more images than are shown. _imgIds holds the shown subset and _allImgIds
	 * holds every id.
	 */
	public PostItemImgGridAdapter(Context _context, String[] _imgIds, String[] _allImgIds) {
		context = _context;
		for (int i = 0; i < _imgIds.length; i++) {
			String imgUri = Common.getThumbnailPicUri(3, Long.valueOf(_imgIds[i]));
			imagePathArr.add(imgUri);
		}
		allUris = new ArrayList<String>(0);
		for (int i = 0; i < _allImgIds.length; i++) {
			String imgUri = Common.getOrignalPicUri(3, Long.valueOf(_allImgIds[i]));
			allUris.add(imgUri);
		}
	}

	/**
	 * Only the thumbnail list is emptied, and no data change is signalled here.
	 */
	public void clear() {
		if (imagePathArr != null && imagePathArr.size() > 0) {
			imagePathArr.clear();
		}
	}

	@Override
	public int getCount() {
		return imagePathArr.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePathArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.post_item_grid_image, null);
			viewHolder = new ViewHolder();
			viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.post_item_gv_iv);
			ViewGroup.LayoutParams ivParams = viewHolder.ivImage.getLayoutParams();
			// On a screen 1080 pixels wide, the height is (1080 - 100) / 3 = 326 and the width is
			// 1080 / 3 = 360.
			ivParams.height = (Common.getScreenWidth(context) - 100) / 3;
			ivParams.width = Common.getScreenWidth(context) / 3;
			viewHolder.ivImage.setLayoutParams(ivParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			if (viewHolder == null) {
				convertView = View.inflate(context, R.layout.post_item_grid_image, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
			}
		}
		// Each bind attaches a new ImgDisplayListener, which rescales the image once it has
		// loaded.
		ImageLoaderUtil.getInstance().displayImage(imagePathArr.get(position), viewHolder.ivImage, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener());
		return convertView;
	}

	public static class ViewHolder {
		public ImageView ivImage;
	}

	class ImgDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();
			int screenWidth = Common.getScreenWidth(context);
			// The cell edge is a third of the screen width minus 60 dp.
			float viewWidth = (screenWidth - Common.dip2px(context, 60.0F)) / 3;
			float scaleRate = 1;

			// Only images larger than the cell on either side are shrunk, by the cell edge over
			// the longer side. For example, with a 300 edge, a 600x400 image scales by 0.5 to
			// 300x200. Smaller images keep scale 1.
			if (width > viewWidth || height > viewWidth) {
				if (width > height) {
					scaleRate = viewWidth / width;
				} else {
					scaleRate = viewWidth / height;
				}
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scaleRate, scaleRate);
			Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
			if (bitmap != null) {
				((ImageView) view).setImageBitmap(bitmap);
				// The view is then forced to a square of the cell edge.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) viewWidth, (int) viewWidth);
				view.setLayoutParams(lp);
			}
		}
	}

}
