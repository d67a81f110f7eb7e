/*
 * Binds a list of post content blocks to list rows, and each block's type decides whether it shows
 * as text, an embedded share card, an image or a poll. getView reuses one row layout that holds
 * the views for every kind, shows only the set matching the block and hides the rest. Tapping a
 * share card opens a meeting, product, post or web view screen, and tapping an image opens a
 * gallery started at that image's place in the preview URL list. Each poll gets its own nested
 * list adapter, which its vote button calls. Preview mode swaps server URLs for local or supplied
 * ones and disables voting, and the public setters replace the backing lists.
 */
package com.lorsato.w.adapter.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.LorsatoWebViewActivity;
import com.lorsato.w.activity.interfaces.IPollPost;
import com.lorsato.w.activity.meeting.MeetingViewActivity;
import com.lorsato.w.activity.post.PostViewActivity;
import com.lorsato.w.activity.product.ProductViewActivity;
import com.lorsato.w.components.view.MyNestListView;
import com.lorsato.w.emotion.EmojiconTextView;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PollQuestionModel;
import com.lorsato.w.model.PostContentModel;
import com.lorsato.w.services.post.ParsePollQuestionHandle;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.JsonHelper;
import com.lorsato.w.utils.UrlTextViewUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

public class PostContentAdapter extends BaseAdapter {

	/**
	 * Used to inflate views and read strings, and cast to Activity for transitions after starting
	 * screens, so clicks need it to be an Activity.
	 */
	private Context context;
	/**
	 * One entry per row; getCount returns its size and getView reads entries by position.
	 */
	private ArrayList<PostContentModel> postContentData;
	/**
	 * Passed whole to the image viewer, where the tapped image's index in it picks the starting
	 * picture.
	 */
	private ArrayList<String> mPreviewImgUrls;
	/**
	 * When true, images load from local paths, link cards use shareImageUrl directly, poll end
	 * time comes from valid days and the vote button stays disabled.
	 */
	private boolean isPreview = false; // 是否预览

	/**
	 * Overwritten on every poll bind with that row's nested adapter, so it only holds the one
	 * bound last; each button listener captures its own copy.
	 */
	private IPollPost iPollPost; // 发表接口
	
	/**
	 * Sent as the "account_id" extra when a meeting, product or post share card is opened.
	 */
	private long AccountId;

	public PostContentAdapter(Context context,
			ArrayList<PostContentModel> postContentData, ArrayList<String> _PreviewImgUrls,
			boolean isPreview, long _AccountId) {
		// The lists are kept by reference, not copied, so later changes to them by the caller show
		// up on the next refresh.
		this.context = context;
		this.postContentData = postContentData;
		this.mPreviewImgUrls = _PreviewImgUrls;
		this.isPreview = isPreview;
		this.AccountId = _AccountId;
	}

	@Override
	public int getCount() {
		return postContentData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PostContentModel postContentModel = postContentData.get(position);
		final int contentType = postContentModel.getType();
		final String content = postContentModel.getContent();
		PollQuestionModel pollQuestionModel = null;
		// The poll JSON is parsed before binding so the poll branch has its model; for other types
		// it stays null and only the poll branch reads it.
		if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_POLL) {
			pollQuestionModel = ParsePollQuestionHandle
					.unwrapJson2PollQuestion(content);
		}

		final ViewHold hold;
		// A new row inflates views for all four kinds at once, plus a header and footer for the
		// nested poll list.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.post_view_item, null);
			hold = new ViewHold();
			hold.ivImg = (ImageView) convertView.findViewById(R.id.iv_image);
			hold.tvTxt = (EmojiconTextView) convertView.findViewById(R.id.tv_text);
			hold.shareZone = (LinearLayout) convertView
					.findViewById(R.id.ll_share_zone);
			hold.sharePicture = (ImageView) convertView
					.findViewById(R.id.iv_share_action_pic);
			hold.shareTitle = (TextView) convertView
					.findViewById(R.id.tv_share_title);
			hold.shareContent = (TextView) convertView
					.findViewById(R.id.tv_share_details);
			hold.lvPostPoll = (MyNestListView) convertView
					.findViewById(R.id.lv_post_poll);
			hold.mHeaderView = LayoutInflater.from(context).inflate(
					R.layout.post_details_poll_header, null);
			hold.mFooterView = LayoutInflater.from(context).inflate(
					R.layout.post_details_poll_footer, null);
			hold.poolQuestionStr = (TextView) hold.mHeaderView
					.findViewById(R.id.poll_question_title);
			hold.pollAnswerIsMultiple = (TextView) hold.mHeaderView
					.findViewById(R.id.poll_answer_is_multiple_choice);
			hold.pollAnswerIsAnonymous = (TextView) hold.mHeaderView
					.findViewById(R.id.poll_answer_is_anonymous);
			hold.poolParticipantNum = (TextView) hold.mHeaderView
					.findViewById(R.id.poll_participant_num);

			hold.poolEndTime = (TextView) hold.mFooterView
					.findViewById(R.id.poll_end_time);
			hold.btnPoll = (Button) hold.mFooterView.findViewById(R.id.btn_poll);
			// Header and footer are added only when the row is created, so a recycled row never
			// collects a second copy.
			hold.lvPostPoll.addHeaderView(hold.mHeaderView);
			hold.lvPostPoll.addFooterView(hold.mFooterView);
			convertView.setTag(hold);
		} else {
			// Recycled rows reuse the cached lookups stored as the view's tag.
			hold = (ViewHold) convertView.getTag();
		}

		// content types: 1 text, 2 image, 3 share, 4 poll
		if (contentType == PostGlobal.POST_CONTENT_TYPE_TEXT && !TextUtils.isEmpty(content)) {
			// Every branch sets the visibility of all four areas, because a recycled row may last
			// have shown a different kind.
			hold.shareZone.setVisibility(View.GONE);
			hold.tvTxt.setVisibility(View.VISIBLE);
			hold.ivImg.setVisibility(View.GONE);
			hold.lvPostPoll.setVisibility(View.GONE);
			hold.tvTxt.setText(content);
			// Makes URLs inside the text clickable.
			UrlTextViewUtil.autoLink(hold.tvTxt);
		} else if (contentType == PostGlobal.POST_CONTENT_TYPE_EMBED) {
			hold.shareZone.setVisibility(View.VISIBLE);
			hold.tvTxt.setVisibility(View.GONE);
			hold.ivImg.setVisibility(View.GONE);
			hold.lvPostPoll.setVisibility(View.GONE);
			Map<String, String> shareData = null;
			try {
				// A parse failure leaves shareData null, so the card block below is skipped.
				shareData = JsonHelper.toMap(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (shareData != null && shareData.size() > 0) {
				UrlTextViewUtil.autoLink(hold.tvTxt);
				String shareTitle = shareData.get("shareTitle");
				// Types 1, 2, 4, 5 and 6 prefix a label string to the title; 7, 8 and 9 do the
				// same but fall back to the no-title string alone when the title is empty; any
				// other type shows the title unchanged.
				final int shareType = Integer.parseInt(shareData
						.get("shareType"));

				switch (shareType) {
				case 1:
					shareTitle = context.getString(R.string.post_add_meeting_title)
							+ shareTitle;
					break;
				case 2:
					shareTitle = context.getString(R.string.post_add_product_title)
							+ shareTitle;
					break;
				case 4:
					shareTitle = context.getString(R.string.post_meeting_url)
							+ shareTitle;
					break;
				case 5:
					shareTitle = context.getString(R.string.post_product_url)
							+ shareTitle;
					break;
				case 6:
					shareTitle = context.getString(R.string.post_post_url) + shareTitle;
					break;
				case 7:
					if (TextUtils.isEmpty(shareTitle)) {
						shareTitle = context.getString(R.string.post_url_no_title);
					} else {
						shareTitle = context.getString(R.string.post_wechat_url)
								+ shareTitle;
					}
					break;
				case 8:
					if (TextUtils.isEmpty(shareTitle)) {
						shareTitle = context.getString(R.string.post_url_no_title);
					} else {
						shareTitle = context.getString(R.string.post_weibo_url) + shareTitle;
					}
					break;
				case 9:
					if (TextUtils.isEmpty(shareTitle)) {
						shareTitle = context.getString(R.string.post_url_no_title);
					} else {
						shareTitle = context.getString(R.string.post_url) + shareTitle;
					}
					break;
				}
				hold.shareTitle.setText(shareTitle);
				hold.shareContent.setText(shareData.get("shareContent"));

				String imgUrl;
				// For link types 7, 8 and 9, preview shows the supplied shareImageUrl while a
				// published post builds the picture URL from shareContentId; all other types use
				// shareImageUrl.
				if (shareType == 7
						|| shareType == 8
						|| shareType == 9) {
					if (isPreview) {
						imgUrl = shareData.get("shareImageUrl");
					} else {
						imgUrl = Common.getUrlPicUri(21,
								Long.parseLong(shareData.get("shareContentId")));
					}
				} else {
					imgUrl = shareData.get("shareImageUrl");
				}

				ImageLoaderUtil.getInstance().displayImage(imgUrl,
						hold.sharePicture,
						ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST_DEFAULT));
				
				// A fresh listener holding this row's map is set on each bind, so a recycled row
				// opens the current card's target.
				hold.shareZone
						.setOnClickListener(new onSetClickListener(shareData));
			}
		} else if (contentType == PostGlobal.POST_CONTENT_TYPE_IMG) {
			hold.shareZone.setVisibility(View.GONE);
			hold.tvTxt.setVisibility(View.GONE);
			hold.lvPostPoll.setVisibility(View.GONE);
			hold.ivImg.setVisibility(View.VISIBLE);
			String imgUrl;
			if (isPreview) {
				imgUrl = "file://" + content;
			} else {
				imgUrl = Common.getImageUrl(3,
						postContentModel.getContentId());
			}
			// ImgDisplayListener resizes the view to the loaded bitmap once loading completes.
			ImageLoaderUtil.getInstance().displayImage(imgUrl, hold.ivImg,
					ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
					new ImgDisplayListener());
			// viewImage looks this string up in mPreviewImgUrls. That list must hold each URL in
			// exactly this form, or the index is -1.
			final String url = imgUrl;
			hold.ivImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewImage(url);
				}
			});

		} else if (contentType == PostGlobal.POST_CONTENT_TYPE_POLL) {
			hold.shareZone.setVisibility(View.GONE);
			hold.tvTxt.setVisibility(View.GONE);
			hold.ivImg.setVisibility(View.GONE);
			hold.lvPostPoll.setVisibility(View.VISIBLE);
			// Uses the model parsed at the top of getView.
			hold.poolQuestionStr.setText(pollQuestionModel.getQuestion());
			hold.poolParticipantNum.setText(String.format(
					context.getString(R.string.post_poll_participant_num),
					pollQuestionModel.getParticipantNumbers()));
			// Server time is estimated as the local clock plus the app's time difference; past the
			// close time the footer says the poll ended, which preview never shows.
			if (!isPreview
					&& System.currentTimeMillis()
							+ LorsatoApp.getInstance().getTimeDiff() > pollQuestionModel
								.getTimeCloseMillis()) {
				hold.poolEndTime.setText(context.getString(R.string.post_poll_end));
			} else {
				String mPollEndTimeStr;
				// Preview has no close time yet, so it shows now plus validDays days, e.g. 3 days
				// adds 3 × 86400000 = 259200000 ms; the long cast keeps the product from
				// overflowing int.
				if (isPreview) {
					mPollEndTimeStr = String.format(
							context.getString(R.string.post_poll_end_time),
							DateFormatUtil.getDateTime(System
									.currentTimeMillis()
									+ (long) pollQuestionModel.getValidDays()
									* 86400000L, "yyyy-MM-dd HH:mm"));
				} else {
					mPollEndTimeStr = String.format(
							context.getString(R.string.post_poll_end_time),
							DateFormatUtil.getDateTime(
									pollQuestionModel.getTimeCloseMillis(),
									"yyyy-MM-dd HH:mm"));
				}
				hold.poolEndTime.setText(mPollEndTimeStr);
			}

			// The button is enabled only for a published poll still before its close time, the
			// inverse of this test.
			if (isPreview
					|| System.currentTimeMillis()
							+ LorsatoApp.getInstance().getTimeDiff() > pollQuestionModel
								.getTimeCloseMillis()) {
				hold.btnPoll.setEnabled(false);
			} else {
				hold.btnPoll.setEnabled(true);
			}

			// The header labels the poll single or multiple choice from the question's type.
			if (pollQuestionModel.getType() == PostGlobal.POST_POLL_CHOICE_TYPE_IS_MULTIPLE) {
				hold.pollAnswerIsMultiple.setText(context.getString(R.string.post_poll_multiple_choice));
			} else {
				hold.pollAnswerIsMultiple.setText(context.getString(R.string.post_poll_single_choice));
			}

			if (pollQuestionModel.getbAnonymous()) {
				hold.pollAnswerIsAnonymous.setText(context.getString(R.string.post_poll_anonymous));
			} else {
				hold.pollAnswerIsAnonymous
						.setText(context.getString(R.string.post_poll_not_anonymous));
			}
			// A new nested adapter is built on every bind from this question's answers, the post
			// and content ids, the preview flag, the whole content list and this adapter.
			PostPollLVItemAdapter gridAdapter = new PostPollLVItemAdapter(
					context, pollQuestionModel,
					pollQuestionModel.getAllAnswers(),
					postContentModel.getPostId(), postContentModel.getContentId(),
					isPreview, postContentData, this);
			hold.lvPostPoll.setAdapter(gridAdapter);
			iPollPost = gridAdapter;

			// The listener captures the adapter just built, so each button reaches its own poll
			// list even after iPollPost is overwritten.
			hold.btnPoll.setOnClickListener(new OnPollClickListener(iPollPost,
					pollQuestionModel));
		}

		return convertView;
	}

	/**
	 * Caches one row's view lookups; every row holds views for all kinds and getView toggles which
	 * are visible.
	 */
	class ViewHold {
		// text or image
		ImageView ivImg;
		EmojiconTextView tvTxt;

		// share
		LinearLayout shareZone;
		ImageView sharePicture;
		TextView shareTitle;
		TextView shareContent;

		// poll
		MyNestListView lvPostPoll;
		View mHeaderView;
		View mFooterView;
		TextView poolQuestionStr;
		TextView pollAnswerIsMultiple;
		TextView pollAnswerIsAnonymous;
		TextView poolParticipantNum;
		Button btnPoll;
		TextView poolEndTime;
	}

	/**
	 * Scales the loaded bitmap to the screen width minus 60dp on each side, up or down. Example: a
	 * 1080px screen at density 3 gives 180px margins, so 720px of space; a 1440×960 image scales
	 * by 0.5 to 720×480. The view is then sized to that and gets a 10px bottom margin.
	 */
	private class ImgDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				android.graphics.Bitmap loadedImage) {
			int fixWidth = loadedImage.getWidth();
			int fixHeight = loadedImage.getHeight();

			int virtialWidth = Common.getScreenWidth(context);
			float leftAndRightMargin = DisplayUtils.dip2px(context, 60f);
			float minusSpace = virtialWidth - (leftAndRightMargin * 2);
			float widthScale = (minusSpace / fixWidth);
			Matrix matrix = new Matrix();
			matrix.postScale(widthScale, widthScale);
			Bitmap newBitmap = Bitmap.createBitmap(loadedImage, 0, 0, fixWidth,
					fixHeight, matrix, true);

			((ImageView) view).setImageBitmap(newBitmap);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) (fixWidth * widthScale),
					(int) (fixHeight * widthScale));
			lp.setMargins(0, 0, 0, 10);
			view.setLayoutParams(lp);
		}
	}

	/**
	 * Maps a card's shareType to a destination: 1 and 4 open a meeting, 2 and 5 a product, 6 a
	 * post, each with shareId and AccountId; 7, 8 and 9 open the web view on shareOriginalUrl; any
	 * other type starts nothing.
	 */
	private class onSetClickListener implements View.OnClickListener {

		Map<String, String> shareData = null;

		onSetClickListener(Map<String, String> _shareData) {
			shareData = _shareData;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			long shareId;
			if (shareData != null && shareData.size() > 0) {
				int shareType = Integer.parseInt(shareData.get("shareType"));
				String originalUrl = shareData.get("shareOriginalUrl");
				switch (shareType) {
				case 1:
				case 4:
					shareId = Long.parseLong(shareData.get("shareId"));
					intent = new Intent(context, MeetingViewActivity.class);
					intent.putExtra("meeting_id", shareId);
					intent.putExtra("account_id", AccountId);
					break;
				case 2:
				case 5:
					shareId = Long.parseLong(shareData.get("shareId"));
					intent = new Intent(context, ProductViewActivity.class);
					intent.putExtra("product_id", shareId);
					intent.putExtra("account_id", AccountId);
					break;
				case 6:
					shareId = Long.parseLong(shareData.get("shareId"));
					intent = new Intent(context, PostViewActivity.class);
					intent.putExtra("postId", shareId);
					intent.putExtra("account_id", AccountId);
					break;
				case 7:
				case 8:
				case 9:
					intent = new Intent( context,
							LorsatoWebViewActivity.class);
					intent.putExtra("url", originalUrl);
					break;
				}
				// Only a matched type starts a screen, followed by a slide transition that needs
				// the context to be an Activity.
				if (intent != null) {
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.slide_left_in, R.anim.slide_left_out);
				}
			}
		}
	}

	/**
	 * Holds the nested poll adapter and question captured at bind time; with a null adapter a
	 * click does nothing.
	 */
	private class OnPollClickListener implements View.OnClickListener {

		private PollQuestionModel pollQuestionModel;
		private IPollPost iPollPost;

		public OnPollClickListener(IPollPost _iPollPost,
				PollQuestionModel _pollQuestionModel) {
			this.pollQuestionModel = _pollQuestionModel;
			this.iPollPost = _iPollPost;

		}

		@Override
		public void onClick(View v) {
			if (iPollPost != null) {
				iPollPost.onPollPost(pollQuestionModel);
			}
		}
	}

	protected void viewImage(String url) {
		// The viewer gets the whole URL list plus the tapped URL's index in it.
		Intent intent = new Intent(context, ImagesViewActivity.class);
		intent.putExtra("image_url", mPreviewImgUrls);
		intent.putExtra("current_img", mPreviewImgUrls.indexOf(url)); // 当前ImageUrl的下标
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.zoom_in,
				R.anim.no_change);
	}

	/********************************* 公共函数 **/
	public void setData(ArrayList<PostContentModel> postContentData,
			ArrayList<String> _PreviewImgUrls) {
		// Replaces both the content and the image URL lists, then redraws every row.
		this.postContentData = postContentData;
		mPreviewImgUrls = _PreviewImgUrls;
		notifyDataSetChanged();
	}

	public void updateDdata( ArrayList<String> _PreviewImgUrls) {
		// viewImage reads this field when tapped, so the next tap already uses the new list; the
		// refresh also rebinds the rows.
		mPreviewImgUrls = _PreviewImgUrls;
		notifyDataSetChanged();
	}

	public void updatePollData(ArrayList<PostContentModel> postContentData) {
		// Replaces the content list and redraws every row, which rebuilds each poll's nested
		// adapter.
		this.postContentData = postContentData;
		notifyDataSetChanged();
	}

	public void savePollData(ArrayList<PostContentModel> postContentData) {
		// Stores the new list without notifyDataSetChanged, so shown rows keep their content until
		// the next getView or refresh.
		this.postContentData = postContentData;
	}
}
