/*
 * Builds the rows of a product comment list, picking one of three row layouts per comment: system
 * notice, own message (right) or another member's message (left). getView reads the same position
 * from four parallel lists (comments, accounts, product members, deal members), so each of those
 * lists must hold at least as many entries as the comment list. Each row's holder is stored under
 * a layout-specific tag key, so a recycled view of the wrong kind is re-inflated instead of
 * reused. Taps open the member page or a full-screen image viewer, and ImgDisplayListener resizes
 * loaded comment images into a box a third of the screen wide.
 */
package com.lorsato.w.adapter.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.components.view.CircleImageView;
import com.lorsato.w.emotion.EmojiconTextView;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.ProductCommentModel;
import com.lorsato.w.model.ProductMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class ProductCommentAdapter extends BaseAdapter{
	private Activity activity;
	/**
	 * These empty defaults are replaced by the constructor's arguments, which are kept by
	 * reference, so the caller's later changes to the lists show up at the next refresh.
	 */
	private ArrayList<ProductCommentModel> commentList = new ArrayList<ProductCommentModel>(0);
	private ArrayList<AccountModel> accountList = new ArrayList<AccountModel>(0);
	private ArrayList<ProductMemberModel> productMemberList = new ArrayList<ProductMemberModel>(0);
	private ArrayList<DealMemberModel> dealMemberList = new ArrayList<DealMemberModel>(0);
	/**
	 * URLs of all images in the thread, passed as a whole to the image viewer so it can page
	 * between them.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>(0);
	
	private ProductModel productModel;
	
	/**
	 * Request code for the member page started from an avatar tap; the activity gets it back in
	 * onActivityResult.
	 */
	private final int ACCOUNT_VIEW = 3;

	public ProductCommentAdapter(ArrayList<ProductCommentModel> _commentList,
			ArrayList<AccountModel> _accountList, ArrayList<ProductMemberModel> _productMemberList, ArrayList<DealMemberModel> _dealMemberList, ArrayList<String> _imageUrls, ProductModel _productModel, Activity _activity) {
		commentList = _commentList;
		accountList = _accountList;
		productMemberList = _productMemberList;
		dealMemberList = _dealMemberList;
		imageUrls = _imageUrls;
		productModel = _productModel;
		activity = _activity;
	}

	@Override
	public int getCount() {
		// Only the comment list sets the row count; the other lists are indexed by the same
		// position and must be at least as long.
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null, so callers cannot read row data through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// accountModel and dealMemberModel may be null and are checked below; productMemberModel
		// is dereferenced without a check, so its entries must be non-null.
		final ProductCommentModel commentModel = commentList.get(position);
		AccountModel accountModel = accountList.get(position);
		ProductMemberModel productMemberModel = productMemberList.get(position);
		DealMemberModel dealMemberModel = dealMemberList.get(position);

		// Three layouts are keyed by different tags (R.id.system, R.id.bt_confirm for own
		// messages, R.id.bt_cancel for others). getTag(key) on a recycled view of another kind
		// returns null, which forces a fresh inflate of the right layout.
		ViewHold viewHold;
		if (convertView == null) {
			viewHold = new ViewHold();
			if (commentModel.isSystemMsg()) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.product_comment_msg_item_system, null);
				viewHold.tvSystemMsg = (TextView) convertView
						.findViewById(R.id.tv_system_msg);
				convertView.setTag(Integer.valueOf(R.id.system));
			} else {
				// A comment is drawn on the right when its account id equals the signed-in user's
				// account id.
				if (commentModel.getAccountId() == LorsatoApp.getInstance(activity)
						.getRoot().getMe().accountId) {
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.product_comment_msg_item_right, null);
					initViews(viewHold, convertView);
					convertView.setTag(R.id.bt_confirm, viewHold);
				} else {
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.product_comment_msg_item_left, null);
					initViews(viewHold, convertView);
					convertView.setTag(R.id.bt_cancel, viewHold);
				}
			}
		} else {
			if (commentModel.isSystemMsg()) {
				// A recycled view carries a holder only under the key of the layout it was built
				// for. A null here means convertView came from another row kind and is discarded.
				viewHold = (ViewHold) convertView.getTag(R.id.system);
				if (viewHold == null) {
					viewHold = new ViewHold();
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.product_comment_msg_item_system, null);
					viewHold.tvSystemMsg = (TextView) convertView
							.findViewById(R.id.tv_system_msg);
					convertView.setTag(R.id.system, viewHold);
				}
			} else {
				if (commentModel.getAccountId() == LorsatoApp.getInstance(activity)
						.getRoot().getMe().accountId) {
					viewHold = (ViewHold) convertView.getTag(R.id.bt_confirm);
					if (viewHold == null) {
						viewHold = new ViewHold();
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.product_comment_msg_item_right, null);
						initViews(viewHold, convertView);
						convertView.setTag(R.id.bt_confirm, viewHold);
					}
				} else {
					viewHold = (ViewHold) convertView.getTag(R.id.bt_cancel);
					if (viewHold == null) {
						viewHold = new ViewHold();
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.product_comment_msg_item_left, null);
						initViews(viewHold, convertView);
						convertView.setTag(R.id.bt_cancel, viewHold);
					}
				}
			}
		}
		
		if (commentModel.isSystemMsg()) {
			viewHold.tvSystemMsg.setText(commentModel.getTextContent());
		} else {
			viewHold.tvSendTime.setText(DateFormatUtil.getDateTime(commentModel.getTime(), activity.getString(R.string.comment_date_format), activity));
			
			String topicStr = activity.getString(R.string.product_comment_general);
			
			// Topic codes 1 to 4 pick a specific label; any other value keeps the general label
			// set just above.
			switch (commentModel.getTopic()) {
				case 1:
					topicStr = activity.getString(R.string.product_comment_product);
					break;
				case 2:
					topicStr = activity.getString(R.string.product_comment_price);
					break;
				case 3:
					topicStr = activity.getString(R.string.product_comment_service);
					break;
				case 4:
					topicStr = activity.getString(R.string.product_comment_sales_feedback);
					break;
			}
			viewHold.tvTopic.setVisibility(View.VISIBLE);
			viewHold.tvTopic.setText(topicStr);
			// When the account is known, its name is shown only for other people's messages and
			// hidden on your own right-side rows.
			if (accountModel != null) {
				viewHold.tvUserName.setText(accountModel.getName());
				//只有对方的消息才显示用户名
				if (commentModel.getAccountId() == LorsatoApp.getInstance(activity).getRoot().getMe().accountId) {
					viewHold.tvUserName.setVisibility(View.GONE);
				} else {
					viewHold.tvUserName.setVisibility(View.VISIBLE);
				}
				
				//对方隐藏你的信息
				if (accountModel.getOppositeRelationType() == 5) {
					viewHold.tvUserName.setText(R.string.contact_been_hiddlen);
					viewHold.ivHeadView.setImageResource(R.drawable.default_blocked_avatar);
					viewHold.ivHeadView.setEnabled(false);
				} else {
					viewHold.ivHeadView.setEnabled(true);
					String imgUri = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(), accountModel.getAvatarVersion());
					ImageLoaderUtil.getForeverSaveInstance().displayImage(imgUri, viewHold.ivHeadView, 
							ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
				}
			} else {
				// With no account, the text is cleared and a null URI is passed so the loader
				// applies the options' placeholder, leaving no stale avatar from a recycled row.
				viewHold.tvUserName.setText("");
				ImageLoaderUtil.getForeverSaveInstance().displayImage(null, viewHold.ivHeadView,
						ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
			}
			
			viewHold.ivHeadView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, MemberViewActivity.class);
					intent.putExtra("account_id", commentModel.getAccountId());
					// The product title and the constant 2 are passed so the member page knows the
					// user arrived from this product.
					intent.putExtra("titleMemberFromWhere", productModel.getTitle());
					intent.putExtra("memberFromWhere", 2);
					activity.startActivityForResult(intent, ACCOUNT_VIEW);
					activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			});
			
			// Opinion 1 shows a thumbs-up and 2 a thumbs-down; any other value hides the icon.
			if (productMemberModel.getOpinion() == 1) {
				viewHold.ivOpinion.setImageResource(R.drawable.statusthumbup);
				viewHold.ivOpinion.setVisibility(View.VISIBLE);
			} else if (productMemberModel.getOpinion() == 2) {
				viewHold.ivOpinion.setVisibility(View.VISIBLE);
				viewHold.ivOpinion.setImageResource(R.drawable.statusthumbdown);
			} else {
				viewHold.ivOpinion.setVisibility(View.GONE);
			}
			
			if (dealMemberModel != null) {
				// The purchased label shows only when the deal member bought a quantity above
				// zero.
				if (dealMemberModel.getQuantity() > 0) {
					viewHold.tvPurchased.setVisibility(View.VISIBLE);
					viewHold.tvPurchased.setText(activity.getString(R.string.product_is_bought));
				} else {
					viewHold.tvPurchased.setVisibility(View.GONE);
				}
			} else {
				viewHold.tvPurchased.setVisibility(View.GONE);
			}
			
			final String textContent = commentModel.getTextContent();
			// The image field is a numeric id stored as text and must parse as a long. An id of 0
			// means the comment has no image.
			long imageId = Long.parseLong(commentModel.getImage());
			final String replyContent = commentModel.getReply();
			
			if (textContent != null && !"".equals(textContent)) {
				viewHold.tvText.setVisibility(View.VISIBLE);
				viewHold.tvText.setText(textContent);
			} else {
				viewHold.tvText.setVisibility(View.GONE);
			}
			if (imageId == 0) {
				viewHold.ivImage.setVisibility(View.GONE);
			} else {
				viewHold.ivImage.setVisibility(View.VISIBLE);
				// Type 2 selects the comment-image URL form for Common.getImageUrl.
				final String imgPath = Common.getImageUrl(
						2, imageId);
				ImageLoaderUtil.getInstance().displayImage(imgPath,
						viewHold.ivImage,
						ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
						new ImgDisplayListener());
				
				viewHold.ivImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// imgPath is captured per row, so each click opens the viewer at that
						// row's own image.
						viewImage(imgPath);
					}
				});
			}
			// The divider and reply block appear together only when a non-empty reply exists.
			if (replyContent != null && !"".equals(replyContent)) {
				viewHold.tvDevide.setVisibility(View.VISIBLE);
				viewHold.llReply.setVisibility(View.VISIBLE);
				viewHold.tvReply.setText(replyContent);
			} else {
				viewHold.tvDevide.setVisibility(View.GONE);
				viewHold.llReply.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Caches the child views of one row. Left and right rows fill every field except tvSystemMsg,
	 * and system rows fill only tvSystemMsg.
	 */
	class ViewHold {
		public TextView tvSendTime,tvDevide,tvReply;
		public EmojiconTextView tvText;
		public TextView tvPurchased;
		public ImageView ivOpinion;
		public TextView tvUserName,tvTopic,tvSystemMsg;
		public ImageView ivImage;
		public CircleImageView ivHeadView;
		public LinearLayout llChatContent,llReply;
	}
	
	/**
	 * Fits a loaded comment image into a box viewWidth wide, where viewWidth is a third of the
	 * screen width. The box is 2:3 tall for wide images (ratio over 1.3), 3:2 for tall ones, and
	 * square otherwise. Scaling applies only when the image exceeds the box. Example: a 1080
	 * screen gives viewWidth 360. A 1200x600 image gives a 240-high box; 360/1200=0.3 is not above
	 * 240/600=0.4, so scaleRatio = 360/600 = 0.6.
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			float realWidth = (float) loadedImage.getWidth();
			float realHeight = (float) loadedImage.getHeight();
			float viewWidth = (float) (Common.getScreenWidth(activity) / 3);
			float viewHeight = viewWidth;
			float scaleRatio = 1;
			if (realWidth / realHeight > 1.3) {
				viewHeight = viewWidth * 2 / 3;
				if (realWidth > viewWidth || realHeight > viewHeight) {
					if (viewWidth / realWidth > viewHeight / realHeight) {
						scaleRatio = viewWidth / realWidth;
					} else {
						scaleRatio = viewWidth / realHeight;
					}
				}
			} else if (realHeight / realWidth > 1.3) {
				viewHeight = viewWidth * 3 / 2;
				if (realWidth > viewWidth || realHeight > viewHeight) {
					if (viewWidth / realWidth > viewHeight / realHeight) {
						scaleRatio = viewWidth / realWidth;
					} else {
						scaleRatio = viewWidth / realHeight;
					}
				}
			} else {
				if (realWidth > viewWidth || realHeight > viewHeight) {
					if (viewWidth / realWidth > viewHeight / realHeight) {
						scaleRatio = viewWidth / realWidth;
					} else {
						scaleRatio = viewWidth / realHeight;
					}
				}
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scaleRatio, scaleRatio);
			// The matrix produces a scaled copy of the full bitmap, and the view is then forced to
			// the box size with CENTER_CROP trimming any overflow.
			Bitmap resizeBitmap = Bitmap.createBitmap(loadedImage, 0, 0,
					(int) realWidth, (int) realHeight, matrix, true);
			((ImageView) view).setImageBitmap(resizeBitmap);
			((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams ((int)viewWidth,(int)viewHeight);
			view.setLayoutParams(lp);
		}
	}

	/**
	 * Opens the viewer with the whole thread's image list and the tapped image's index. indexOf
	 * yields -1 when the URL is not in imageUrls.
	 */
	protected void viewImage(String imageUri) {
		Intent intent = new Intent(activity, ImagesViewActivity.class);
		intent.putExtra("image_url", imageUrls);
		intent.putExtra("current_img", imageUrls.indexOf(imageUri));
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
	}
	
	/**
	 * Looks up the views shared by the left and right message layouts. It is not used for system
	 * rows, whose layout has only tv_system_msg.
	 */
	private void initViews(ViewHold viewHold, View convertView) {
		viewHold.tvSendTime = (TextView) convertView
				.findViewById(R.id.tv_sendtime);
		viewHold.llChatContent = (LinearLayout) convertView
				.findViewById(R.id.ll_chatContent);
		viewHold.llReply = (LinearLayout) convertView
				.findViewById(R.id.ll_reply);
		viewHold.ivHeadView = (CircleImageView) convertView
				.findViewById(R.id.iv_userhead);
		viewHold.tvUserName = (TextView) convertView
				.findViewById(R.id.tv_username);
		viewHold.tvTopic = (TextView) convertView
				.findViewById(R.id.tv_topic);
		viewHold.ivOpinion = (ImageView) convertView
				.findViewById(R.id.iv_opinion);
		viewHold.tvPurchased = (TextView) convertView
				.findViewById(R.id.tv_purchased);
		viewHold.tvText = (EmojiconTextView) convertView
				.findViewById(R.id.tv_text);
		viewHold.tvDevide = (TextView) convertView
				.findViewById(R.id.tv_devide);
		viewHold.tvReply = (TextView) convertView
				.findViewById(R.id.tv_reply);
		viewHold.ivImage = (ImageView) convertView
				.findViewById(R.id.iv_image);
	}
}
