/*
 * Lists a product's description as rows that are either a text block with clickable links (type 1)
 * or a full-width image. Each image row is sized from its stored "WxH" string before the image
 * loads. The image view's tag remembers the URL already applied, so rebinding the same row skips
 * resizing and reloading. Tapping an image opens the full-screen viewer positioned at that image
 * within imgList.
 */
package com.lorsato.w.adapter.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.lorsato.w.R;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.model.ProductContentModel;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.UrlTextViewUtil;

import java.util.ArrayList;

public class ProductContentAdapter extends BaseAdapter {

	private ArrayList<ProductContentModel> productContents;
	private ArrayList<String> imgList;
	private Activity activity;
	private int screenWidth;
	
	public ProductContentAdapter(ArrayList<ProductContentModel> _productContents, ArrayList<String> _imgList,  Activity _activity) {
		productContents = _productContents;
		imgList = _imgList;
		activity = _activity;
		
		// The screen width is read once here and used as every image row's width.
		screenWidth = Common.getScreenWidth(activity);
	}

	@Override
	public int getCount() {
		return productContents.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ProductContentModel productContentModel = productContents.get(position);
		
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.product_view_item, null);
			viewHold = new ViewHold();
			viewHold.mImageView = (ImageView) convertView.findViewById(R.id.iv_image);
			viewHold.mTextView = (TextView) convertView.findViewById(R.id.tv_text);
			
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		// Type 1 is text; every other type is treated as an image whose URL is built from the
		// content id.
		if (productContentModel.getType() == 1) {
			viewHold.mTextView.setVisibility(View.VISIBLE);
			viewHold.mImageView.setVisibility(View.GONE);
			viewHold.mTextView.setText(productContentModel.getContent());
			
			//自动识别链接
			UrlTextViewUtil.autoLink(viewHold.mTextView);
		} else {
			viewHold.mImageView.setVisibility(View.VISIBLE);
			viewHold.mTextView.setVisibility(View.GONE);
			//显示图片
			final String imageUrl = Common.getImageUrl(4, productContentModel.getProductContentId());
			
			// The tag holds the last URL bound to this image view, so layout and loading are
			// redone only when a recycled view shows a different image.
			if (!imageUrl.equals(viewHold.mImageView.getTag())) {
				// getImageSize must be "width x height" digits such as "540x300". With a
				// screenWidth of 1080, scaleRatio is 2 and the row becomes 1080 by 600, which
				// keeps the aspect ratio.
				String[] size = productContentModel.getImageSize().split("x");
				float width = Float.parseFloat(size[0]);
				int height = Integer.parseInt(size[1]);
				float scaleRatio = screenWidth / width;
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (screenWidth, (int) (height * scaleRatio));
				viewHold.mImageView.setLayoutParams(lp);
				viewHold.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				// ImageViewAware with false makes the loader not check the view's actual size,
				// relying on the layout params just set.
				ImageLoaderUtil.getInstance().displayImage(imageUrl, new ImageViewAware(viewHold.mImageView, false), ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
				viewHold.mImageView.setTag(imageUrl);
			}
			
			viewHold.mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					viewImage(imageUrl);
				}
			});
		}

		return convertView;
	}
	
	/**
	 * Passes the full image list plus the tapped URL's index; indexOf gives -1 when the URL is not
	 * in imgList.
	 */
	protected void viewImage(String imageUrl) {
		Intent intent = new Intent(activity, ImagesViewActivity.class);
		intent.putExtra("image_url", imgList);
		intent.putExtra("current_img", imgList.indexOf(imageUrl));
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
	}

	class ViewHold {
		ImageView mImageView;
		TextView mTextView;
	}
}
