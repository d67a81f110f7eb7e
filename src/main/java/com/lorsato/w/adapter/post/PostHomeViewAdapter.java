/*
 * Binds the home feed's post list to list rows, one row per post. getView inflates or reuses a row
 * and keeps a PostItemHolder on it under the tag key R.id.post_list_tv_post_content.
 * showPostItemView then fills the row's text, up to three image thumbnails, a share card read from
 * the post's JSON, relation labels and counters. The post list is held by reference, so the
 * caller's list and this adapter see the same changes, and every mutator calls
 * notifyDataSetChanged. Tapping a row opens PostViewActivity, and tapping the avatar opens
 * MemberViewActivity; both cast the context to Activity for the slide transition.
 */
package com.lorsato.w.adapter.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.post.PostViewActivity;
import com.lorsato.w.components.view.MyNestGridView;
import com.lorsato.w.emotion.EmojiconTextView;
import com.lorsato.w.global.ContactsGlobal;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.model.PostRelatedModel;
import com.lorsato.w.services.PostService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.JsonHelper;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 首页动态列表适配器
 */
public class PostHomeViewAdapter extends BaseAdapter {

	/**
	 * Backing list for the rows; the constructor and updateData store the caller's list itself,
	 * not a copy.
	 */
	private ArrayList<PostRelatedModel> postRelatedDataStore = new ArrayList<PostRelatedModel>(0);

	private Context mContext;

	private LayoutInflater mInflater;

	public PostHomeViewAdapter() {

	}

	/**
	 * The context must be an Activity, because the click handlers cast it to Activity to call
	 * overridePendingTransition.
	 */
	public PostHomeViewAdapter(Context _Context, ArrayList<PostRelatedModel> _postRelatedBlockDataList) {
		this.mContext = _Context;
		this.postRelatedDataStore = _postRelatedBlockDataList;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Returns the live backing list, so changes made through it bypass notifyDataSetChanged until
	 * the caller triggers a refresh.
	 */
	public ArrayList<PostRelatedModel> getPostRelatedList() {

		return postRelatedDataStore;
	}

	public void clear() {
		if (postRelatedDataStore != null) {
			postRelatedDataStore.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends to the held list, which is the caller's own list when one was passed in, so the
	 * caller sees the new entries too.
	 */
	public void addAll(List<PostRelatedModel> postRelatedData) {
		this.postRelatedDataStore.addAll(postRelatedData);
		notifyDataSetChanged();
	}

	/**
	 * Swaps in a new list reference; a null list is tolerated by getCount, which then reports 0
	 * rows.
	 */
	public void updateData(ArrayList<PostRelatedModel> postRelatedData) {
		this.postRelatedDataStore = postRelatedData;
		notifyDataSetChanged();
	}

	/**
	 * Walks with an explicit Iterator so entries can be removed mid-loop without a
	 * ConcurrentModificationException; every entry with the matching id is removed, and null
	 * entries are skipped.
	 */
	public void removePost(long _postId) {
		Iterator<PostRelatedModel> iterator = postRelatedDataStore.iterator();
		while (iterator.hasNext()) {
			PostRelatedModel relatedModel = iterator.next();
			if (relatedModel != null) {
				if (relatedModel.getPostId() == _postId)
					iterator.remove();
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return (postRelatedDataStore == null) ? 0 : postRelatedDataStore.size();
	}

	@Override
	public PostRelatedModel getItem(int position) {
		return postRelatedDataStore.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when posts are removed.
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PostRelatedModel postRealtedItem = postRelatedDataStore.get(position);
		// The avatar URL is built from the poster's account id and avatar version.
		final String postavatarUrl = AvatarUtil.getSmallSizeAccountAvatarUrl(postRealtedItem.getPostAccountId(), postRealtedItem.getPostAccountAvatarVersion());
		PostItemHolder postItemHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.post_popular_listview_item, null);
			postItemHolder = new PostItemHolder();
			setPostItemHolder(convertView, postItemHolder);
		} else {
			// A recycled view without a holder under this key gets no reuse; a fresh row is
			// inflated instead.
			postItemHolder = (PostItemHolder) convertView.getTag(R.id.post_list_tv_post_content);
			if (postItemHolder == null) {
				convertView = mInflater.inflate(R.layout.post_popular_listview_item, null);
				postItemHolder = new PostItemHolder();
				setPostItemHolder(convertView, postItemHolder);
			}
		}
		showPostItemView(position, postItemHolder, postRealtedItem, postavatarUrl);
		// The listener is set again on every bind so that it captures this position's post rather
		// than the one the recycled view last showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(mContext, PostViewActivity.class);
				intent.putExtra("postId", postRealtedItem.getPostId());
				intent.putExtra("account_id", postRealtedItem.getPostAccountId());
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so rebinding a recycled row skips the findViewById lookups.
	 */
	private static class PostItemHolder {
		MyNestGridView gv_imgView;
		TextView tvRelation1;
		TextView tvRelation2;
		TextView postTime;
		TextView accountName;
		EmojiconTextView postText;
		TextView thumpUps;
		TextView thumpDowns;
		EmojiconTextView comments;
		EmojiconTextView views;
		ImageView shareImgView;
		ImageView headImgView;
		TextView shareTitleView;
		TextView shareContentView;
		LinearLayout shareLayout;
		ImageView mShareBonus;

	}

	private void setPostItemHolder(View _convertView, PostItemHolder _postItemHolder) {
		_postItemHolder.gv_imgView = (MyNestGridView) _convertView.findViewById(R.id.post_gv_related_images);
		_postItemHolder.tvRelation1 = (TextView) _convertView.findViewById(R.id.tv_relation1);
		_postItemHolder.tvRelation2 = (TextView) _convertView.findViewById(R.id.tv_relation2);
		_postItemHolder.postTime = (TextView) _convertView.findViewById(R.id.tv_post_time);
		_postItemHolder.postText = (EmojiconTextView) _convertView.findViewById(R.id.post_list_tv_post_content);
		_postItemHolder.accountName = (TextView) _convertView.findViewById(R.id.tv_post_account_name);
		_postItemHolder.thumpUps = (TextView) _convertView.findViewById(R.id.post_tv_related_thump_ups);
		_postItemHolder.thumpDowns = (TextView) _convertView.findViewById(R.id.post_tv_related_thump_downs);
		_postItemHolder.comments = (EmojiconTextView) _convertView.findViewById(R.id.post_tv_related_comments);
		_postItemHolder.views = (EmojiconTextView) _convertView.findViewById(R.id.post_tv_related_views);
		_postItemHolder.headImgView = (ImageView) _convertView.findViewById(R.id.post_civ_related_userhead);
		_postItemHolder.shareImgView = (ImageView) _convertView.findViewById(R.id.iv_share_pic);
		_postItemHolder.shareTitleView = (TextView) _convertView.findViewById(R.id.tv_share_title);
		_postItemHolder.shareContentView = (TextView) _convertView.findViewById(R.id.tv_share_content);
		_postItemHolder.shareLayout = (LinearLayout) _convertView.findViewById(R.id.post_listview_ll);
		_postItemHolder.mShareBonus = (ImageView) _convertView.findViewById(R.id.post_iv_bonus);
		// Stored under a resource-id key rather than the plain tag, and getView reads it back with
		// the same key.
		_convertView.setTag(R.id.post_list_tv_post_content, _postItemHolder);
	}

	/**
	 * 显示帖子游览单元
	 * 
	 * @param _postItemHolder
	 * @param postRealted
	 */

	private void showPostItemView(final int position, PostItemHolder _postItemHolder, final PostRelatedModel postRealted, final String url) {

		// The avatar loads through the forever-save image loader instance with avatar display
		// options.
		ImageLoaderUtil.getForeverSaveInstance().displayImage(url, _postItemHolder.headImgView, ImageLoaderUtil.getAvatarDisplayImageOptions());
		final String postTime = DateFormatUtil.getDateTime(postRealted.getActionTime(), "yy-MM-dd HH:mm", mContext);

		final String postText = postRealted.getPostText();
		final String accountName = postRealted.getPostAccountName();
		final String thumpUps = Integer.toString(postRealted.getThumpUpCount());
		final String thumpDowns = Integer.toString(postRealted.getThumpDownCount());
		final String comments = Integer.toString(postRealted.getCommentCount());
		final String views = Integer.toString(postRealted.getViewCount());
		// image ids joined by "_"
		String imgIdsString = postRealted.getPostImageIds();
		// json string
		String jsonContent = postRealted.getJsonContent();
		int relationType = postRealted.getRelationType();
		// Caps the number of thumbnails shown per post at three.
		int IMAGESIZE = 3;
		// One listener per bind serves both the avatar and the bonus icon, and it tells them apart
		// by view id.
		PostListClickListener clickListener = new PostListClickListener(postRealted);
		// fill the post item data to the view
		if (null == _postItemHolder)
			return;

		_postItemHolder.accountName.setText(accountName);
		_postItemHolder.postTime.setText(postTime);
		// 文字
		if (!Validator.isEmpty(postText) && !"null".equals(postText)) {
			_postItemHolder.postText.setVisibility(View.VISIBLE);
			_postItemHolder.postText.setText(postText);
		} else {
			_postItemHolder.postText.setVisibility(View.GONE);
		}

		// 图片
		if (!Validator.isEmpty(imgIdsString) && !"null".equals(imgIdsString)) {
			_postItemHolder.gv_imgView.setVisibility(View.VISIBLE);
			// For example, "11_12_13_14" gives four ids; the grid shows thumbnails for 11, 12 and
			// 13 and also receives all four ids.
			String[] uris = postRealted.getPostImageIds().split("_");// 一条帖子的所有图片
			PostItemImgGridAdapter gridAdapter;
			if (uris.length > IMAGESIZE) {
				String[] imageUris = new String[IMAGESIZE];
				System.arraycopy(uris, 0, imageUris, 0, IMAGESIZE);
				gridAdapter = new PostItemImgGridAdapter(mContext, imageUris, uris);
			} else {
				gridAdapter = new PostItemImgGridAdapter(mContext, uris);
			}
			// The grid is disabled and not clickable, so its cells take no taps of their own.
			_postItemHolder.gv_imgView.setClickable(false);
			_postItemHolder.gv_imgView.setEnabled(false);
			_postItemHolder.gv_imgView.setAdapter(gridAdapter);
		} else {
			_postItemHolder.gv_imgView.setVisibility(View.GONE);
		}

		// 分享
		if (!Validator.isEmpty(jsonContent) && !"null".equals(jsonContent)) {
			_postItemHolder.shareLayout.setVisibility(View.VISIBLE);
			Map<String, String> shareData = null;
			// If parsing throws, the error is only printed and shareData stays null, so the card
			// stays visible but is not refilled.
			try {
				shareData = JsonHelper.toMap(jsonContent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (shareData != null && shareData.size() > 0) {
				String shareTitle = shareData.get("shareTitle");
				// The share type picks the title prefix below; type values with no case leave the
				// title unchanged.
				int shareType = Integer.parseInt(shareData.get("shareType"));
				// 根据不同类型的title加上前缀
				switch (shareType) {
					// Types 7, 8 and 9 substitute the no-title string when the title is empty;
					// otherwise they prepend their own prefix.
					case 7:
						if (TextUtils.isEmpty(shareTitle)) {
							shareTitle = mContext.getString(R.string.post_url_no_title);
						} else {
							shareTitle = mContext.getString(R.string.post_wechat_url) + shareTitle;
						}
						break;
					case 8:
						if (TextUtils.isEmpty(shareTitle)) {
							shareTitle = mContext.getString(R.string.post_url_no_title);
						} else {
							shareTitle = mContext.getString(R.string.post_weibo_url) + shareTitle;
						}
						break;
					case 9:
						if (TextUtils.isEmpty(shareTitle)) {
							shareTitle = mContext.getString(R.string.post_url_no_title);
						} else {
							shareTitle = mContext.getString(R.string.post_url) + shareTitle;
						}
						break;
					// These types always prepend a prefix, even when the title is empty.
					case 6:
						shareTitle = mContext.getString(R.string.post_post_url) + shareTitle;
						break;
					case 5:
						shareTitle = mContext.getString(R.string.post_product_url) + shareTitle;
						break;
					case 2:
						shareTitle = mContext.getString(R.string.post_add_product_title) + shareTitle;
						break;
					case 4:
						shareTitle = mContext.getString(R.string.post_meeting_url) + shareTitle;
						break;
					case 1:
						shareTitle = mContext.getString(R.string.post_add_meeting_title) + shareTitle;
						break;
					// Type 10 hides the share card and forces the post text visible, using the
					// poll-result string when the post has no text.
					case 10:
						_postItemHolder.shareLayout.setVisibility(View.GONE);
						_postItemHolder.postText.setVisibility(View.VISIBLE);
						// 当投票帖子不含任何文字时，用（查看投票结果）替代
						if (Validator.isEmpty(postText) || "null".equals(postText)) {
							_postItemHolder.postText.setText(mContext.getString(R.string.post_show_poll));
						}
						break;
				}
				_postItemHolder.shareTitleView.setText(shareTitle);
				_postItemHolder.shareContentView.setText(shareData.get("shareContent"));
				// 当类型为网址的时候，使用静态图片，否则使用分享的图片
				String imgUrl;
				// Types 7 to 9 use a picture built from shareContentId; all other types use the
				// shared image URL.
				if (shareType == 7 || shareType == 8 || shareType == 9) {
					imgUrl = Common.getUrlPicUri(21, Long.parseLong(shareData.get("shareContentId")));
				} else {
					imgUrl = shareData.get("shareImageUrl");
				}
				ImageLoaderUtil.getInstance().displayImage(imgUrl, _postItemHolder.shareImgView, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST_DEFAULT));
			}
		} else {
			_postItemHolder.shareLayout.setVisibility(View.GONE);
		}

		_postItemHolder.postTime.setText(postTime);
		// Every branch sets both labels' visibility, so a recycled row never keeps the previous
		// post's labels; mutual follow shows two labels, leader and fans.
		if (relationType == ContactsGlobal.CONTACT_TYPE_FRIEND) {
			_postItemHolder.tvRelation1.setVisibility(View.VISIBLE);
			_postItemHolder.tvRelation2.setVisibility(View.GONE);
			_postItemHolder.tvRelation1.setText(mContext.getString(R.string.contact_friend));
		}

		else if (relationType == ContactsGlobal.CONTACT_TYPE_FANS) {
			_postItemHolder.tvRelation1.setVisibility(View.VISIBLE);
			_postItemHolder.tvRelation2.setVisibility(View.GONE);
			_postItemHolder.tvRelation1.setText(mContext.getString(R.string.contact_fans));
		}

		else if (relationType == ContactsGlobal.CONTACT_TYPE_FOLLOW_EACH) {
			_postItemHolder.tvRelation1.setVisibility(View.VISIBLE);
			_postItemHolder.tvRelation2.setVisibility(View.VISIBLE);
			_postItemHolder.tvRelation1.setText(mContext.getString(R.string.contact_leader));
			_postItemHolder.tvRelation2.setText(mContext.getString(R.string.contact_fans));
		}
		else if (relationType == ContactsGlobal.CONTACT_TYPE_LEADER) {
			_postItemHolder.tvRelation1.setVisibility(View.VISIBLE);
			_postItemHolder.tvRelation2.setVisibility(View.GONE);
			_postItemHolder.tvRelation1.setText(mContext.getString(R.string.contact_leader));
		}
		else {
			_postItemHolder.tvRelation1.setVisibility(View.GONE);
			_postItemHolder.tvRelation2.setVisibility(View.GONE);
		}
		// Both visibility states are set explicitly for the same recycling reason.
		if (postRealted.getbBonus())
			_postItemHolder.mShareBonus.setVisibility(View.VISIBLE);
		else
			_postItemHolder.mShareBonus.setVisibility(View.GONE);
		_postItemHolder.thumpUps.setText(thumpUps);
		_postItemHolder.thumpDowns.setText(thumpDowns);
		_postItemHolder.comments.setText(comments);
		_postItemHolder.views.setText(views);
		_postItemHolder.headImgView.setOnClickListener(clickListener);
		_postItemHolder.mShareBonus.setOnClickListener(clickListener);
	}

	private class PostListClickListener implements View.OnClickListener {
		PostRelatedModel postRelatedModel;

		public PostListClickListener(PostRelatedModel _postRelatedModel) {
			postRelatedModel = _postRelatedModel;
		}

		@Override
		public void onClick(View v) {

			// Any other view id falls through and does nothing.
			switch (v.getId()) {
				case R.id.post_iv_bonus:
					PostService.showShareBonusDialog(postRelatedModel);
					break;
				case R.id.post_civ_related_userhead:
					final Intent i = new Intent(mContext, MemberViewActivity.class);
					i.putExtra("account_id", postRelatedModel.getPostAccountId());
					mContext.startActivity(i);
					((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
			}
		}
	}
}
