/*
 * Feeds an Android list with product cards, each built from the same index of four parallel lists
 * of products, deals, deal members and product members, so those lists must line up with the
 * product list that sets the row count. getView recycles rows through a holder kept in each row's
 * tag and sizes the image as a square of half the screen width less 20 pixels. It asks the image
 * loader for that image only when the row's URL changes, and the inner listener scales the loaded
 * bitmap down to fit the square.
 */
package com.lorsato.w.adapter.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.components.view.DealStatusView;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.BonusTextViewUtils;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class MyProductsAdapter extends BaseAdapter {
	private Context 												context;
	/**
	 * Pixel width read once at construction; getView and the image listener both derive the tile
	 * side from it.
	 */
	private int 													screenWidth = 0;
	private ArrayList<DealModel>									deals;
	private ArrayList<ProductModel>									products;
	private ArrayList<DealMemberModel>								dealMembers;
	private ArrayList<ProductMemberModel>							productMembers;
	
	public MyProductsAdapter(Context context,
			ArrayList<DealModel> deals, ArrayList<ProductModel> products,
			ArrayList<DealMemberModel> dealMembers,
			ArrayList<ProductMemberModel> productMembers) {
		super();
		this.context = context;
		this.deals = deals;
		this.products = products;
		this.dealMembers = dealMembers;
		this.productMembers = productMembers;
		this.screenWidth = Common.getScreenWidth(this.context);
	}
	
	/**
	 * Swaps in new lists without notifying the list view, so the caller must call
	 * notifyDataSetChanged afterwards for rows to redraw.
	 */
	public void setData(ArrayList<DealModel> deals,
			ArrayList<ProductModel> products,
			ArrayList<DealMemberModel> dealMembers,
			ArrayList<ProductMemberModel> productMembers) {
		this.deals = deals;
		this.products = products;
		this.dealMembers = dealMembers;
		this.productMembers = productMembers;		
	}
	
	@Override
	public int getCount() {
		// Row count comes from products alone, while getView indexes the other three lists at the
		// same positions.
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Keeps a row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHold {
		ImageView mImageView;
		TextView mTitleView;
		DealStatusView mStatusView;
		TextView mViewCount;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductModel productModel = products.get(position);
		DealModel dealModel = deals.get(position);
		DealMemberModel dealMemberModel = dealMembers.get(position);
		ProductMemberModel productMemberModel = productMembers.get(position);
		
		ViewHold viewHold;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.my_products_item, null);
			viewHold = new ViewHold();
			viewHold.mImageView = (ImageView) convertView.findViewById(R.id.iv_image);
			viewHold.mTitleView = (TextView) convertView.findViewById(R.id.tv_title);
			viewHold.mStatusView = (DealStatusView) convertView.findViewById(R.id.cds_status);
			viewHold.mViewCount = (TextView) convertView.findViewById(R.id.tv_view_count);
			
			convertView.setTag(viewHold);
		}else {
			viewHold = (ViewHold) convertView.getTag();
		}
		int titleImageVersion = 0;
		if(productModel != null){
			titleImageVersion = productModel.getTitleImageVersion();
		}
		assert productModel != null;
		String imgUri = AvatarUtil.getProductTitleImageUrl(productModel.getProductId(), titleImageVersion);
		// The image view's tag holds the URL it last loaded, so a recycled row showing the same
		// image skips relayout and reload. With a 1080-pixel screen the tile side is (1080 - 20) /
		// 2 = 530.
		if(!imgUri.equals(viewHold.mImageView.getTag())){
			final int viewWidth = (screenWidth - 20)/2;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth, viewWidth);
			viewHold.mImageView.setLayoutParams(lp);
			viewHold.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// The count label is the tile width less 9dp and 20dp high, with a top margin of tile
			// side minus 20dp, which lays it across the bottom strip of the image.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth - DisplayUtils.dip2px(context, 9), DisplayUtils.dip2px(context, 20));
			layoutParams.setMargins(0, viewWidth - DisplayUtils.dip2px(context, 20), 0, 0);
			viewHold.mViewCount.setLayoutParams(layoutParams);
			viewHold.mViewCount.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			// The false flag keeps the loader from measuring the view's own size; the listener
			// sizes the bitmap instead.
			ImageLoaderUtil.getInstance().displayImage(imgUri, new ImageViewAware(viewHold.mImageView,false), ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
					new ImgDisplayListener());
			viewHold.mImageView.setTag(imgUri);
		}
		// Both branches are needed because a recycled row may carry the other visibility from an
		// earlier deal.
		if(dealModel.getStatus() == 11 ||
				dealModel.getStatus() == 12){
			viewHold.mViewCount.setVisibility(View.GONE);
		}else {
			viewHold.mViewCount.setVisibility(View.VISIBLE);
		}
		// A positive bonus together with status 20 has the helper build the title with the bonus
		// added; otherwise plain setText replaces any such earlier title.
		if(dealModel.getBonus() > 0 && dealModel.getStatus() == 20){
			BonusTextViewUtils.addImgToTxtView(context, viewHold.mTitleView, dealModel.getBonus(), productModel.getTitle());
		}else {
			viewHold.mTitleView.setText(productModel.getTitle());
		}
		viewHold.mViewCount.setText(String.format(context.getString(R.string.product_view_count), productModel.getViewCount()));
		viewHold.mStatusView.setData(dealModel, dealMemberModel, productModel, productMemberModel, false, false);
		return convertView;
	}

	class ImgDisplayListener extends SimpleImageLoadingListener
	{
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();
			float imgScaleRate = 1.0f;
			// Integer division runs before the float conversion, so a 1080-pixel screen gives
			// 530.0. A 1000 by 800 bitmap exceeds it, the wider side sets the rate to 530 / 1000 =
			// 0.53, and the copy comes out 530 by 424; a 400 by 300 bitmap keeps rate 1.
			final float viewWidth = (screenWidth - 20)/2;
			if(width > viewWidth || height > viewWidth){
				if(width > height){
					imgScaleRate = (viewWidth/width);
				}else {
					imgScaleRate = (viewWidth/height);
				}
			}
			Matrix matrix = new Matrix();
			matrix.postScale(imgScaleRate, imgScaleRate);
			Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
			((ImageView)view).setImageBitmap(bitmap);
	
			// Puts the view back to the square tile so the scaled copy sits in the same 530 by 530
			// box.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)viewWidth, (int)viewWidth);
			view.setLayoutParams(lp);
		}
	}
	

}
