/*
 * Backs a list of post-related activity rows (new posts, comments, thumbs up or down, forwards)
 * with an in-memory list of PostRelatedModel entries. getView looks up each row's post through
 * PostDao, picks one of two layouts by the row's action type and fills it through a cached holder.
 * The mutator methods edit the shared list in place and then call notifyDataSetChanged so the list
 * redraws. Taps go through PostListClickListener, which opens activities or shows a confirmation
 * dialog whose confirm button hands the delete to the IDelPost callback. The Context must be an
 * Activity, since navigation casts it to one.
 */
package com.lorsato.w.adapter.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.interfaces.IDelPost;
import com.lorsato.w.activity.post.PostViewActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.view.MyNestGridView;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.emotion.EmojiconTextView;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PostModel;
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

public class PostListAdapter extends BaseAdapter {

	/**
	 * Used for inflating layouts, reading string resources, building intents and, cast to
	 * Activity, setting transition animations.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The list the adapter reads from; both constructors replace this empty default with the
	 * caller's list, so edits made here also show up in the caller's list.
	 */
	private List<PostRelatedModel> postRelatedData = new ArrayList<PostRelatedModel>(0);
	/**
	 * Overwritten on every getView call with the post looked up for that row, so between calls it
	 * holds the post of whichever row was bound last.
	 */
	private PostModel postEntity;
	/**
	 * Replaced by a new dialog each time deletePost or deleteForward runs.
	 */
	private CommonDialog customDialog;
    /**
     * Receives confirmed deletes; it stays null when the two-argument constructor is used, and
     * then confirming a delete dialog calls nothing.
     */
    private IDelPost iDelPost;

	/**
	 * Builds an adapter without a delete callback: delete dialogs still appear, but confirming
	 * them has no effect.
	 */
	public PostListAdapter(Context _context, List<PostRelatedModel> _postRelatedData) {
	    mContext = _context;
	    postRelatedData = _postRelatedData;
	    mInflater = LayoutInflater.from(mContext);
	}

	public PostListAdapter(Context _context, List<PostRelatedModel> _postRelatedData, IDelPost _iDelPost) {
		mContext = _context;
		postRelatedData = _postRelatedData;
		mInflater = LayoutInflater.from(mContext);
		iDelPost = _iDelPost;
	}

	/**
	 * Returns the live list itself, so changes the caller makes bypass notifyDataSetChanged until
	 * something else triggers a redraw.
	 */
	public List<PostRelatedModel> getPostRelatedData(){
		return postRelatedData;
	}
	
	/**
	 * 删除postId对应的所有相关数据
	 * 
	 * @param _postId 帖子id
	 */
	public void removePost(long _postId) {
		// Goes through an Iterator so rows can be removed during the walk; removing through the
		// list inside a for-each loop would throw ConcurrentModificationException.
		Iterator<PostRelatedModel> it = postRelatedData.iterator();
		while(it.hasNext()){
			PostRelatedModel postRelated = it.next();
			// Removes every row tied to the post, whatever its action type, so the original post,
			// its comments, thumbs and forwards all disappear together; null entries are skipped.
			if(postRelated!=null && postRelated.getPostId()==_postId){
				it.remove();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除由目标账号发出的、且是其自己的贴或转发的条目
	 */
	public void removeMyRelationPost( long _targetAccountId ) {
		Iterator<PostRelatedModel> it = postRelatedData.iterator();
		while(it.hasNext()){
			PostRelatedModel postRelated = it.next();
			// A row goes when the target account performed the action and either wrote the post
			// itself or forwarded it; for example, a comment by account 7 on someone else's post
			// stays, but a forward by 7 is removed.
			if(postRelated.getActionAccountId() == _targetAccountId &&
					(postRelated.getPostAccountId() == _targetAccountId || postRelated.getActionType() == PostGlobal.POST_ACTION_TYPE_FORWARD)){
				it.remove();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 更新session中相关人信息：删除新旧账号之间的转发条目，并把旧账号的帖子改为新账号
	 */
	public void updateRelatedInfoInSession(long _newAccountId, long _oldAccountId){
		Iterator<PostRelatedModel> it = postRelatedData.iterator();
		while(it.hasNext()){
			PostRelatedModel postRelated = it.next();
			//如果是新旧账号之间的转发，则删除PostRelated
			if(isForwardEach(postRelated,_newAccountId,_oldAccountId)){
				it.remove();
				// Skips the author rewrite for a removed row, since its object is already out of
				// the list.
				continue;
			}
			//作者如果是旧账号，修改为新账号
			if(postRelated.getPostAccountId() == _oldAccountId){
				postRelated.setPostAccountId(_newAccountId);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 更新session中账户头像版本
	 */
	public void updateAccountAvatarVersionInSession(long _targetAccountId, int _avatarVersion){
		Iterator<PostRelatedModel> it = postRelatedData.iterator();
		while(it.hasNext()){
			PostRelatedModel postRelated = it.next();
			 // Only rows where the account is the actor are updated, because getView builds the
			 // avatar URL from the actor id and this version number.
			 if(postRelated.getActionAccountId() == _targetAccountId){
				 postRelated.setActionAccountAvatarVersion(_avatarVersion);
			 }
		}
		notifyDataSetChanged();
	}

	/**
	 * 判断是否是新旧账号之间互相的转发
	 */
	private boolean isForwardEach( PostRelatedModel _postRelated, long _newAccountId, long _oldAccountId){
		if((_postRelated.getPostAccountId()==_newAccountId && _postRelated.getActionAccountId()==_oldAccountId
				&& _postRelated.getActionType()==PostGlobal.POST_ACTION_TYPE_FORWARD)
				|| (_postRelated.getPostAccountId()==_oldAccountId && _postRelated.getActionAccountId()==_newAccountId
				&& _postRelated.getActionType()==PostGlobal.POST_ACTION_TYPE_FORWARD) ){
			return true;
		}
		return false;
	}

	/**
	 * 获取缓存中最新的相关人帖子ID
	 */
	public long getLatestPostRelatedId(){
		// Reads index 0, the end that addAllToFist prepends to; an empty list gives 0.
		return postRelatedData.size()>0 ? postRelatedData.get(0).getPostRelatedId() : 0;
	}

	/**
	 * 获取缓存中最老的相关人帖子ID
	 */
	public long getOldestPostRelatedId(){
		// Reads the last index, the end that addAll appends to; an empty list gives 0. For ids
		// [105, 104, 98] this returns 98 and getLatestPostRelatedId returns 105.
		return postRelatedData.size()>0 ? postRelatedData.get(postRelatedData.size()-1).getPostRelatedId() : 0;
	}

	/**
	 * 删除转发
	 */
	public void removePostForward(long _postId, long _actionTime, long _actionAccountId){
		Iterator<PostRelatedModel> it = postRelatedData.iterator();
		while(it.hasNext()){
			PostRelatedModel postRelated = it.next();
			// All three values must match, because one account can forward the same post more than
			// once and the action time tells those forwards apart; deleteForward passes the same
			// three values to the callback.
			if(postRelated.getPostId()==_postId && postRelated.getActionTime()==_actionTime && postRelated.getActionAccountId()==_actionAccountId){
				it.remove();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除commentId对应的评论
	 */
	public void removeComment(long _commentId){
		Iterator<PostRelatedModel> it = postRelatedData.iterator();
		while(it.hasNext()){
			PostRelatedModel postRelated = it.next();
			// Matches the comment's own post id stored in actionPostId, not the commented post's
			// id in postId.
			if(postRelated.getActionPostId()==_commentId){
				it.remove();
			}
		}
		notifyDataSetChanged();
	}

	public void clear() {
		// The null check guards the list, but notifyDataSetChanged runs either way so the list
		// view redraws as empty.
		if (postRelatedData != null) {
			postRelatedData.clear();
		}
		notifyDataSetChanged();
	}

	public void addAll(List<PostRelatedModel> _postRelatedData) {
		postRelatedData.addAll(_postRelatedData);
		notifyDataSetChanged();
	}

	public void addAllToFist(List<PostRelatedModel> _postRelatedData) {
		// Inserts the new rows ahead of the existing ones, keeping their given order, so the
		// newest batch appears at the top.
		postRelatedData.addAll(0, _postRelatedData);
		notifyDataSetChanged();
	}

	/**
	 * Clears and refills the existing list object rather than swapping in the argument, so
	 * references handed out by getPostRelatedData keep pointing at the shown data.
	 */
	public void replaceAll(List<PostRelatedModel> postRelatedData) {
		if (this.postRelatedData != null && this.postRelatedData.size() > 0) {
			this.postRelatedData.clear();
		}
		this.postRelatedData.addAll(postRelatedData);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return postRelatedData == null ? 0 : postRelatedData.size();
	}

	@Override
	public PostRelatedModel getItem(int position) {
		return postRelatedData == null ? null : postRelatedData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id changes when rows above it are added or removed.
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the row-click listener below can capture the row for this position.
		final PostRelatedModel postRealted = postRelatedData.get(position);
		//获取PostRelated对应的post
		postEntity = PostDao.queryPostByPostIdAndParentId(postRealted.getPostId());
		// Exactly one of the two holders ends up non-null for a known action type; the filling
		// code below branches on which one it is.
		RelatedTypeOtherHolder typeOtherHolder = null;
		PostItemHolder typeNewHolder = null;
		// Built from the actor's id and avatar version, so updateAccountAvatarVersionInSession
		// changes the URL and the image reloads.
		String url = AvatarUtil.getSmallSizeAccountAvatarUrl(postRealted.getActionAccountId(), postRealted.getActionAccountAvatarVersion());
		//根据action类型加载布局
		if (convertView == null) {
			// POST rows use the full post layout; comment, thumb and forward rows share the
			// compact layout. Any other type leaves both holders null and, with no recycled view,
			// convertView stays null.
			switch (postRealted.getActionType()) {
				case PostGlobal.POST_ACTION_TYPE_POST:
					convertView = mInflater.inflate(R.layout.post_listview_fm_related_new_post_item, null);
					typeNewHolder = new PostItemHolder();
					setPostItemHolder(convertView, typeNewHolder);
					break;
				case PostGlobal.POST_ACTION_TYPE_COMMENT:
				case PostGlobal.POST_ACTION_TYPE_THUMB_UP:
				case PostGlobal.POST_ACTION_TYPE_THUMB_DOWN:
				case PostGlobal.POST_ACTION_TYPE_FORWARD:
					convertView = mInflater.inflate(R.layout.post_fm_listview_related_other, null);
					typeOtherHolder = new RelatedTypeOtherHolder();
					setPostRelatedHolder(convertView, typeOtherHolder);
					break;
				default:
					break;
			}
		} else {
			//复用的view中没有对应类型的holder时重新加载布局
			switch (postRealted.getActionType()) {
				case PostGlobal.POST_ACTION_TYPE_POST:
					typeNewHolder = (PostItemHolder) convertView.getTag(R.id.post_listview_ll_hot_zone);
					if(typeNewHolder==null){
						convertView = mInflater.inflate(R.layout.post_listview_fm_related_new_post_item, null);
						typeNewHolder = new PostItemHolder();
						setPostItemHolder(convertView, typeNewHolder);
					}
					break;
				case PostGlobal.POST_ACTION_TYPE_COMMENT:
				case PostGlobal.POST_ACTION_TYPE_THUMB_UP:
				case PostGlobal.POST_ACTION_TYPE_THUMB_DOWN:
				case PostGlobal.POST_ACTION_TYPE_FORWARD:
					typeOtherHolder = (RelatedTypeOtherHolder) convertView.getTag(R.id.post_listview_ll);
					if(typeOtherHolder==null) {
						convertView = mInflater.inflate(R.layout.post_fm_listview_related_other, null);
						typeOtherHolder = new RelatedTypeOtherHolder();
						setPostRelatedHolder(convertView, typeOtherHolder);
					}
					break;
				default:
					break;
			}
		}

		// When no post is found for the row, neither holder is filled, and only the click
		// listeners are set.
		if(postEntity!=null){//如果post不为空，填充信息
			// Actor's action time, formatted with the Context, for the compact layout's time
			// field.
			String actionTime = DateFormatUtil.getDateTime(postRealted.getActionTime(), "yy-MM-dd HH:mm", mContext);
			Map<String, String> jsonContentMap = null;
			String postText = postEntity.getPostText();
			String actionString = postRealted.getActionString();
			String actionName = postRealted.getActionAccountName();
			// Image ids are joined by underscores, so "123_456" gives ["123", "456"] and the
			// thumbnail is built from 123. An empty id string splits to [""], which the isEmpty
			// check below skips, leaving postPicUrl null.
			String[] postImages = postEntity.getPostImagesIds().split("_");
			String postPicUrl = null;
			String accountName = postRealted.getPostAccountName();
			// 原贴第一张图片的缩略图
			if (postImages.length > 0 && !TextUtils.isEmpty(postImages[0])) {
				postPicUrl = Common.getThumbnailPicUri(3, Long.valueOf(postImages[0]));
			}

			//如果是评论、赞或踩或转发，支持显示图片及简介
			if(typeOtherHolder != null){
				// 设置动作人的头像
				ImageLoaderUtil.getForeverSaveInstance().displayImage(url, typeOtherHolder.headImgView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
				typeOtherHolder.actionName.setText(actionName);
				typeOtherHolder.actionTime.setText(actionTime);
				String jsonContent = postRealted.getJsonContent();
				try {
					// A parse failure is only printed; jsonContentMap stays null and the code
					// below treats the row as having no share content.
					jsonContentMap = JsonHelper.toMap(jsonContent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//判断原贴是否有文字说明，没有则显示原贴的类型
				if(Validator.isEmpty(postText)){
					if(jsonContentMap!=null&&jsonContentMap.size()>0){
						int shareType = Integer.parseInt(jsonContentMap.get("shareType"));
						switch(shareType){
							case 1:
								postText = mContext.getResources().getString(R.string.post_show_meeting);
								break;
							case 2:
								postText = mContext.getResources().getString(R.string.post_show_product);
								break;
							case 4:
								postText = mContext.getResources().getString(R.string.post_show_meeting_url);
								break;
							case 5:
								postText = mContext.getResources().getString(R.string.post_show_product_url);
								break;
							case 6:
								postText = mContext.getResources().getString(R.string.post_show_post_url);
								break;
							case 7:
								postText = mContext.getResources().getString(R.string.post_show_wechat_url);
								break;
							case 8:
								postText = mContext.getResources().getString(R.string.post_show_weibo_url);
								break;
							case 9:
								postText = mContext.getResources().getString(R.string.post_show_url);
								break;
							case 10:
								postText = mContext.getResources().getString(R.string.post_show_poll);
								break;
						}
					}else{
						postText = mContext.getResources().getString(R.string.post_image);
					}
				}
				// Without an image on the original post, the preview comes from the share content:
				// types 7, 8 and 9 build a picture URL from shareContentId with getUrlPicUri(21,
				// id), type 10 uses postPicUrl, and other types use shareImageUrl from the JSON.
				if(postPicUrl==null){
					if(jsonContentMap!=null&&jsonContentMap.size()>0){
						int shareType = Integer.parseInt(jsonContentMap.get("shareType"));
						String shareImageUrl;
						if(shareType ==7
								||shareType==8
								||shareType==9){
							shareImageUrl = Common.getUrlPicUri(21, Long.parseLong(jsonContentMap.get("shareContentId")));
						}else if(shareType == 10){
							shareImageUrl = postPicUrl;
						}else{
							shareImageUrl = jsonContentMap.get("shareImageUrl");
						}
						ImageLoaderUtil.getInstance().displayImage(shareImageUrl, typeOtherHolder.iv_postPic, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST_DEFAULT));
					}else{
						ImageLoaderUtil.getInstance().displayImage(postPicUrl, typeOtherHolder.iv_postPic, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST_DEFAULT));
					}

				}else{
					ImageLoaderUtil.getInstance().displayImage(postPicUrl, typeOtherHolder.iv_postPic, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST_DEFAULT));
				}
				typeOtherHolder.post_tv_postText.setText(postText);
				typeOtherHolder.post_tv_postAccountName.setText(accountName);

				//如果是评论，判断评论内容
				if(postRealted.getActionType()== PostGlobal.POST_ACTION_TYPE_COMMENT){
					PostModel commentPostModel =  PostDao.queryPostByPostId(postRealted.getActionPostId());
					if(TextUtils.isEmpty(actionString) && commentPostModel!=null && !TextUtils.isEmpty(commentPostModel.getPostImagesIds())){
						actionString = mContext.getResources().getString(R.string.post_image);
					}else if(TextUtils.isEmpty(actionString)){
						actionString = mContext.getResources().getString(R.string.post_forward);
					}
					typeOtherHolder.actionString.setText(actionString);
				}else if(postRealted.getActionType() == PostGlobal.POST_ACTION_TYPE_FORWARD){
					if(Validator.isEmpty(actionString)){
						actionString = mContext.getResources().getString(R.string.post_forward);
					}
					typeOtherHolder.actionString.setText(actionString);
				}
				// A new listener per bind holds this row, so a recycled view never acts on the row
				// it showed before.
				PostListClickListener clickListener = new PostListClickListener(postRealted);

				typeOtherHolder.delete.setOnClickListener(clickListener);
				typeOtherHolder.headImgView.setOnClickListener(clickListener);

				//如果是评论或转发的帖子显示评论内容
				if(postRealted.getActionType() == PostGlobal.POST_ACTION_TYPE_COMMENT){
					typeOtherHolder.actionString.setVisibility(View.VISIBLE);
					typeOtherHolder.actionStatus.setVisibility(View.GONE);
				}else if(postRealted.getActionType() == PostGlobal.POST_ACTION_TYPE_FORWARD){
					typeOtherHolder.actionString.setVisibility(View.VISIBLE);
					typeOtherHolder.actionStatus.setVisibility(View.GONE);
				}else{
					typeOtherHolder.actionString.setVisibility(View.GONE);
					typeOtherHolder.actionStatus.setVisibility(View.VISIBLE);
					if(postRealted.getActionType() == PostGlobal.POST_ACTION_TYPE_THUMB_UP){
						typeOtherHolder.actionThumpUp.setVisibility(View.VISIBLE);
						typeOtherHolder.actionThumpDown.setVisibility(View.GONE);
					}else{
						typeOtherHolder.actionThumpUp.setVisibility(View.GONE);
						typeOtherHolder.actionThumpDown.setVisibility(View.VISIBLE);
					}
				}
			}

			if (typeNewHolder != null) {
				// 设置动作人的头像
				ImageLoaderUtil.getForeverSaveInstance().displayImage(url, typeNewHolder.headImgView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
				// Same format as actionTime above but without the Context argument.
				String postTime = DateFormatUtil.getDateTime(postRealted.getActionTime(), "yy-MM-dd HH:mm");
				String thumpUps = Integer.toString(postRealted.getThumpUpCount());
				String thumpDowns = Integer.toString(postRealted.getThumpDownCount());
				String comments = Integer.toString(postRealted.getCommentCount());
				String views = Integer.toString(postRealted.getViewCount());
				String imgIdsString = postRealted.getPostImageIds();
				String jsonContent = postRealted.getJsonContent();

				if (typeNewHolder != null) {
					typeNewHolder.accountName.setText(accountName);
					typeNewHolder.postTime.setText(postTime);
					// Uses the image ids on the related row itself, not the ones on the looked-up
					// post used for the thumbnail above.
					if(!Validator.isEmpty(imgIdsString)){
						typeNewHolder.gv_imgView.setVisibility(View.VISIBLE);
						String[] uris = postRealted.getPostImageIds().split("_");
						String[] imageUris;
						PostItemImgGridAdapter gridAdapter;
						//最多显示6张图片
						if(uris.length > 6){
							imageUris = new String[6];
							for(int i = 0; i < 6; i++) {
								imageUris[i] = uris[i];
							}
							gridAdapter = new PostItemImgGridAdapter(mContext, imageUris, uris);
						}else{
							gridAdapter = new PostItemImgGridAdapter(mContext, uris);
						}
						// The grid is made non-clickable and disabled, and the row listener set at
						// the end of getView handles taps on the row.
						typeNewHolder.gv_imgView.setClickable(false);
						typeNewHolder.gv_imgView.setEnabled(false);
						typeNewHolder.gv_imgView.setAdapter(gridAdapter);
					}else {
						typeNewHolder.gv_imgView.setVisibility(View.GONE);
					}
					typeNewHolder.postTime.setText(postTime);

					if(Validator.isEmpty(postText)){
						typeNewHolder.postText.setVisibility(View.GONE);
					}else{
						typeNewHolder.postText.setVisibility(View.VISIBLE);
						typeNewHolder.postText.setText(postText);
					}

					// Empty JSON hides the share box; otherwise the box is filled from the
					// shareTitle, shareContent and shareImageUrl or shareContentId keys.
					if(Validator.isEmpty(jsonContent)){
						typeNewHolder.shareLayout.setVisibility(View.GONE);
					}else{
						typeNewHolder.shareLayout.setVisibility(View.VISIBLE);
						Map<String, String> map = null;
						try {
							map = JsonHelper.toMap(jsonContent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(map!=null&&map.size()>0){
							String shareTitle = map.get("shareTitle");
							int shareType = Integer.parseInt(map.get("shareType"));
							String shareImgUrl;
							// Most types prefix the title with a label for the shared kind. Types
							// 7, 8 and 9 show a no-title label in place of an empty title, while
							// the other prefixed types keep the prefix even when the title is
							// empty.
							switch(shareType){
								case 1:
									shareTitle = mContext.getString(R.string.post_add_meeting_title) + shareTitle;
									break;
								case 2:
									shareTitle = mContext.getString(R.string.post_add_product_title) + shareTitle;
									break;
								case 4:
									shareTitle = mContext.getString(R.string.post_meeting_url) + shareTitle;
									break;
								case 5:
									shareTitle = mContext.getString(R.string.post_product_url) + shareTitle;
									break;
								case 6:
									shareTitle = mContext.getString(R.string.post_post_url) + shareTitle;
									break;
								case 7:
									if(TextUtils.isEmpty(shareTitle)){
										shareTitle = mContext.getString(R.string.post_url_no_title);
									}else{
										shareTitle = mContext.getString(R.string.post_wechat_url) + shareTitle;
									}
									break;
								case 8:
									if(TextUtils.isEmpty(shareTitle)){
										shareTitle = mContext.getString(R.string.post_url_no_title);
									}else{
										shareTitle = mContext.getString(R.string.post_weibo_url) + shareTitle;
									}
									break;
								case 9:
									if(TextUtils.isEmpty(shareTitle)){
										shareTitle = mContext.getString(R.string.post_url_no_title);
									}else{
										shareTitle = mContext.getString(R.string.post_url) + shareTitle;
									}
									break;
								// Type 10 hides the share box and always shows the text line,
								// putting the poll label there when the post has no text; the
								// title, content and image below are still set on the hidden
								// views.
								case 10:
									typeNewHolder.shareLayout.setVisibility(View.GONE);
									typeNewHolder.postText.setVisibility(View.VISIBLE);
									if(Validator.isEmpty(postText)){
										typeNewHolder.postText.setText(mContext.getString(R.string.post_show_poll));
									}
									break;
							}
							typeNewHolder.shareTitleView.setText(shareTitle);
							typeNewHolder.shareContentView.setText(map.get("shareContent"));
							if(shareType == 7
									||shareType==8
									||shareType==9){
								shareImgUrl = Common.getUrlPicUri(21, Long.parseLong(map.get("shareContentId")));
							}else{
								shareImgUrl = map.get("shareImageUrl");
							}

							ImageLoaderUtil.getInstance().displayImage(shareImgUrl, typeNewHolder.shareImgView, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST_DEFAULT));
						}
					}

					//如果是自己贴，显示删除按钮
					if(postRealted.getPostAccountId()== LorsatoApp.getInstance().getRoot().getMe().accountId){
						typeNewHolder.delete.setVisibility(View.VISIBLE);
					}else{
						typeNewHolder.delete.setVisibility(View.INVISIBLE);
					}
			
					if(postRealted.getbBonus()){
						typeNewHolder.ivPostBonus.setVisibility(View.VISIBLE);
					}else{
						typeNewHolder.ivPostBonus.setVisibility(View.GONE);
					}

					// Counts come from the related row, not from the post looked up through
					// PostDao.
					typeNewHolder.thumpUps.setText(thumpUps);
					typeNewHolder.thumpDowns.setText(thumpDowns);
					typeNewHolder.comments.setText(comments);
					typeNewHolder.views.setText(views);
					PostListClickListener clickListener = new PostListClickListener(postRealted);
					typeNewHolder.delete.setOnClickListener(clickListener);
					typeNewHolder.headImgView.setOnClickListener(clickListener);
					typeNewHolder.ivPostBonus.setOnClickListener(clickListener);
				}
			}
		}else{
			// Without a post only the click listeners are attached, so the views keep whatever a
			// recycled row last showed in them.
			PostListClickListener clickListener = new PostListClickListener(postRealted);
			if(typeOtherHolder != null){
				typeOtherHolder.delete.setOnClickListener(clickListener);
				typeOtherHolder.headImgView.setOnClickListener(clickListener);
			}
			if(typeNewHolder != null){
				typeNewHolder.delete.setOnClickListener(clickListener);
				typeNewHolder.headImgView.setOnClickListener(clickListener);
				typeNewHolder.ivPostBonus.setOnClickListener(clickListener);
			}
		}

		if(convertView !=null ){
			// Set on every returned row, so tapping outside the listened-to child views opens the
			// post.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toPostViewActivity(postRealted);
				}
			});
		}

		return convertView;
	}

    /**
     * Passes the post id and the actor's id. mContext must be an Activity or the cast that sets
     * the transition throws ClassCastException.
     */
    private void toPostViewActivity(PostRelatedModel postRealted) {
        Intent intent = new Intent(mContext, PostViewActivity.class);
        intent.putExtra("postId", postRealted.getPostId());
        intent.putExtra("account_id", postRealted.getActionAccountId());
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

	/**
	 * Looks up every child view once and stores the holder under the post_listview_ll_hot_zone tag
	 * key, the key getView checks on recycled views.
	 */
	private void setPostItemHolder(View _convertView, PostItemHolder typeNewHolder) {
		typeNewHolder.gv_imgView = (MyNestGridView) _convertView.findViewById(R.id.post_gv_related_images);
		typeNewHolder.postTime = (TextView) _convertView.findViewById(R.id.tv_post_time);
		typeNewHolder.postText = (EmojiconTextView) _convertView.findViewById(R.id.post_list_tv_post_content);
		typeNewHolder.delete = (ImageView) _convertView.findViewById(R.id.post_iv_related_delete);
		typeNewHolder.accountName = (TextView) _convertView.findViewById(R.id.tv_post_account_name);

		typeNewHolder.thumpUps = (TextView) _convertView.findViewById(R.id.post_tv_related_thump_ups);
		typeNewHolder.thumpDowns = (TextView) _convertView.findViewById(R.id.post_tv_related_thump_downs);
		typeNewHolder.comments = (EmojiconTextView) _convertView.findViewById(R.id.post_tv_related_comments);
		typeNewHolder.views = (EmojiconTextView) _convertView.findViewById(R.id.post_tv_related_views);

		typeNewHolder.headImgView = (ImageView) _convertView.findViewById(R.id.post_civ_related_userhead);

		typeNewHolder.shareImgView = (ImageView) _convertView.findViewById(R.id.iv_share_pic);
		typeNewHolder.shareTitleView = (TextView) _convertView.findViewById(R.id.tv_share_title);
		typeNewHolder.shareContentView = (TextView) _convertView.findViewById(R.id.tv_share_content);
		typeNewHolder.shareLayout  = (LinearLayout) _convertView.findViewById(R.id.post_listview_ll);
		typeNewHolder.ivPostBonus = (ImageView)_convertView.findViewById(R.id.post_iv_bonus);
		_convertView.setTag(R.id.post_listview_ll_hot_zone,typeNewHolder);
	}

	/**
	 * Same pattern for the compact layout, stored under the post_listview_ll tag key so the two
	 * holder types never collide on one view.
	 */
	private void setPostRelatedHolder(View convertView, RelatedTypeOtherHolder typeOtherHolder) {

		typeOtherHolder.actionName = (TextView) convertView.findViewById(R.id.tv_actionName);
		typeOtherHolder.actionTime = (TextView) convertView.findViewById(R.id.tv_actionTime);

		typeOtherHolder.delete = (ImageView) convertView.findViewById(R.id.post_iv_related_delete);
		typeOtherHolder.post_tv_postText = (EmojiconTextView)convertView.findViewById(R.id.post_tv_postText);//贴子内容
		typeOtherHolder.actionString = (EmojiconTextView) convertView.findViewById(R.id.post_list_tv_actionString);//动态内容
		typeOtherHolder.post_tv_postAccountName = (TextView) convertView.findViewById(R.id.tv_postAccountName);//动态发贴人昵称
		typeOtherHolder.actionStatus = (FrameLayout) convertView.findViewById(R.id.post_list_fl_actionStatus);
		typeOtherHolder.actionThumpUp = (ImageView) convertView.findViewById(R.id.post_list_iv_actionThumpUp);
		typeOtherHolder.actionThumpDown = (ImageView) convertView.findViewById(R.id.post_list_iv_actionThumpDown);
		typeOtherHolder.headImgView = (ImageView) convertView.findViewById(R.id.post_civ_related_userhead);
		typeOtherHolder.iv_postPic = (ImageView) convertView.findViewById(R.id.iv_postPic);
		convertView.setTag(R.id.post_listview_ll, typeOtherHolder);
	}

	/**
	 * View cache for comment, thumb and forward rows.
	 */
	private class RelatedTypeOtherHolder {
		TextView actionName;
		TextView actionTime;
		ImageView headImgView;
		ImageView delete;
		EmojiconTextView actionString;//动态内容
		TextView post_tv_postAccountName;
		EmojiconTextView post_tv_postText;//贴子内容
		ImageView iv_postPic;
		FrameLayout actionStatus;
		ImageView actionThumpUp;
		ImageView actionThumpDown;
	}

	/**
	 * View cache for full post rows; the counts, share box and bonus icon exist only here.
	 */
	private static class PostItemHolder {
		MyNestGridView gv_imgView;
		LinearLayout shareLayout;
		ImageView shareImgView;
		TextView shareTitleView;
		TextView shareContentView;

		ImageView headImgView;
		ImageView delete;
		TextView accountName;
		TextView postTime;
		EmojiconTextView postText;
		TextView thumpUps;
		TextView thumpDowns;
		EmojiconTextView comments;
		EmojiconTextView views;
		ImageView ivPostBonus;
	}
	
	/**
	 * One instance per bound row; it dispatches on the id of the tapped view, so one listener
	 * serves the avatar, delete and bonus views.
	 */
	private class PostListClickListener implements View.OnClickListener{

		PostRelatedModel postRelatedEntity;

		public PostListClickListener(PostRelatedModel _postRelatedEntity){
			postRelatedEntity = _postRelatedEntity;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				// Opens the profile of the account that did the action, which for a forward or
				// comment is not the post's author.
				case R.id.post_civ_related_userhead:
					Intent intent = new Intent(mContext, MemberViewActivity.class);
					intent.putExtra("account_id", postRelatedEntity.getActionAccountId());
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.post_iv_related_delete:
					//自己发的原贴，删除整贴；否则删除此转发条目
					if(postRelatedEntity.getPostAccountId()==LorsatoApp.getInstance().getRoot().getMe().accountId&&postRelatedEntity.getActionType()== PostGlobal.POST_ACTION_TYPE_POST){
						deletePost(postRelatedEntity.getPostId());
					}else{
						deleteForward(postRelatedEntity.getPostId(), postRelatedEntity.getActionTime(), postRelatedEntity.getActionAccountId());
					}
					break;
				case R.id.post_listview_ll_hot_zone:
					// Reads the adapter's postEntity field rather than this listener's row.
					Intent intents = new Intent(mContext, PostViewActivity.class);
					intents.putExtra("postId", postEntity.getPostId());
					mContext.startActivity(intents);
					((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					break;
				case R.id.post_iv_bonus:
					PostService.showShareBonusDialog(postRelatedEntity);
					break;
			}
		}
	}

	/**
	 * 删除原贴
	 */
	private void deletePost( final long _postId){
		customDialog = new CommonDialog(mContext);
		customDialog
				.setMessage(mContext.getString(R.string.post_deleted_whole))
				.setPositiveButton(mContext.getString(R.string.confirm),
						new CommonDialog.OnClickCallback() {

							@Override
							public void onClick() {

								if (iDelPost != null) {
									iDelPost.onDeletePost(_postId);
								}
							}
						})
				.setNegativeButton(mContext.getString(R.string.cancel), null).show();
	}

	/**
	 * 删除转发贴
	 */
	private void deleteForward(final long _postId, final long _actionTime, final long _actionAccountId){
		customDialog = new CommonDialog(mContext);
		customDialog
				.setMessage(mContext.getString(R.string.post_deleted_forward))
				.setPositiveButton(mContext.getString(R.string.confirm),
						new CommonDialog.OnClickCallback() {

							@Override
							public void onClick() {

								if (iDelPost != null) {
									iDelPost.onDeleteForward(_postId, _actionTime, _actionAccountId);
								}
							}
						})
				.setNegativeButton(mContext.getString(R.string.cancel), null).show();
	}
}
