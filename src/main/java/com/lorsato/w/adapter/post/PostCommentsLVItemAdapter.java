/*
 * Renders the actions recorded on a post as list rows. Each row shows who acted and when, then
 * either the reply text or a thumb-up or thumb-down icon, chosen by the action type. The list
 * passed to the constructor is kept by reference, so clear() empties the caller's list as well.
 * Row views are cached in a ViewHolder stored under the R.id.tv_post_comments_person_name tag key,
 * and a recycled view without a holder under that key is replaced by a fresh inflation.
 */
package com.lorsato.w.adapter.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PostRelatedModel;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostCommentsLVItemAdapter
	extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * May be null, in which case getCount reports zero rows and getView is never asked for one.
	 */
	private List<PostRelatedModel> postRelatedCommentList = new ArrayList<>(0);

	public PostCommentsLVItemAdapter(Context _context, List<PostRelatedModel> _postRelatedCommentList) {

		this.context = _context;

		this.postRelatedCommentList = _postRelatedCommentList;

		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Empties the shared list but does not notify the list view, so call notifyDataSetChanged
	 * afterwards.
	 */
	public void clear() {

		if (postRelatedCommentList != null && postRelatedCommentList.size() > 0)
			postRelatedCommentList.clear();
	}

	@Override
	public int getCount() {

		return postRelatedCommentList == null ? 0 : postRelatedCommentList.size();
	}

	@Override
	public Object getItem(int position) {

		return (postRelatedCommentList == null ? 0 : (Serializable) postRelatedCommentList.get(position));
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.reply_list_item, null);

			viewHolder = new ViewHolder();

			viewHolder.commentPersonName = (TextView) convertView.findViewById(R.id.tv_post_comments_person_name);

			viewHolder.commentContent = (TextView) convertView.findViewById(R.id.tv_post_comments_content);

			viewHolder.commentDate = (TextView) convertView.findViewById(R.id.tv_post_comments_date);

			viewHolder.thumbUpImageView = (ImageView) convertView.findViewById(R.id.post_list_iv_actionThumpUp);

			viewHolder.thumbDownImageView = (ImageView) convertView.findViewById(R.id.post_list_iv_actionThumpDown);

			// Stored under a key rather than as the plain tag, which leaves the view's unkeyed tag
			// free.
			convertView.setTag(R.id.tv_post_comments_person_name, viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag(R.id.tv_post_comments_person_name);

			// A recycled view that carries no holder under this key is not reused; a new row is
			// inflated and cached the same way.
			if (viewHolder == null) {

				convertView = mInflater.inflate(R.layout.reply_list_item, null);

				viewHolder = new ViewHolder();

				viewHolder.commentPersonName = (TextView) convertView.findViewById(R.id.tv_post_comments_person_name);

				viewHolder.commentContent = (TextView) convertView.findViewById(R.id.tv_post_comments_content);

				viewHolder.commentDate = (TextView) convertView.findViewById(R.id.tv_post_comments_date);

				viewHolder.thumbUpImageView = (ImageView) convertView.findViewById(R.id.post_list_iv_actionThumpUp);

				viewHolder.thumbDownImageView = (ImageView) convertView.findViewById(R.id.post_list_iv_actionThumpDown);

				convertView.setTag(R.id.tv_post_comments_person_name, viewHolder);
			}

		}
		PostRelatedModel realtedModel = postRelatedCommentList.get(position);

		String actionAccountName = realtedModel.getActionAccountName();
		// Shown as a two-digit year, month, day, hour and minute.
		String actionDate = DateFormatUtil.getDateTime(realtedModel.getActionTime(), "yy-MM-dd HH:mm", context);
		String actionString = realtedModel.getActionString();
		/** Action type. 1, reply; 2, thumb up; 3, thumb down */
		int actionType = realtedModel.getActionType();

		viewHolder.commentPersonName.setText(actionAccountName);
		viewHolder.commentDate.setText(actionDate);

		// Each branch sets the visibility of the text and both icons, so a recycled row does not
		// keep the content of the action it showed before.
		if (actionType == PostGlobal.POST_ACTION_TYPE_COMMENT) {
			viewHolder.commentContent.setVisibility(View.VISIBLE);
			viewHolder.thumbDownImageView.setVisibility(View.GONE);
			viewHolder.thumbUpImageView.setVisibility(View.GONE);
			// An empty reply, or one whose text is the literal string "null", is shown with the
			// R.string.post_image text instead.
			if (Validator.isEmpty(actionString) || "null".equals(actionString))
				viewHolder.commentContent.setText(R.string.post_image);
			else
				viewHolder.commentContent.setText(actionString);

		} else if (actionType == PostGlobal.POST_ACTION_TYPE_THUMB_UP) {
			viewHolder.thumbUpImageView.setVisibility(View.VISIBLE);
			viewHolder.thumbDownImageView.setVisibility(View.GONE);
			viewHolder.commentContent.setVisibility(View.GONE);

		} else if (actionType == PostGlobal.POST_ACTION_TYPE_THUMB_DOWN) {
			viewHolder.thumbDownImageView.setVisibility(View.VISIBLE);
			viewHolder.thumbUpImageView.setVisibility(View.GONE);
			viewHolder.commentContent.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ViewHolder {

		TextView commentPersonName;
		TextView commentContent;
		TextView commentDate;
		ImageView thumbUpImageView;
		ImageView thumbDownImageView;
	}
}
