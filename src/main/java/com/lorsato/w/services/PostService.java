/*
 * Coordinates the post DAOs for local storage of posts, comments, their related rows, content
 * blocks and notification links. The delete methods clear one post or comment from several tables
 * in one call. The save methods upsert server lists by querying each id, then updating an existing
 * row or inserting a new one. Search results can be deduplicated by post id. A share-bonus dialog
 * can be shown that builds a ShareModel from stored content and opens ShareActivity, using
 * LorsatoApp.currentActivity as the context. The only shared state touched is the first-start flag
 * in SharedPreferences.
 */
package com.lorsato.w.services;

import android.content.Intent;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ShareActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.dao.PostContentDao;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.dao.PostNotificationRelatedDao;
import com.lorsato.w.dao.PostRelatedDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PostContentModel;
import com.lorsato.w.model.PostModel;
import com.lorsato.w.model.PostRelatedModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class PostService {

	/**
	 * Removes the post row, its related rows, its content blocks and its notification links, so
	 * all four stores stay consistent for the one post id.
	 */
	public static void deletePostByPostId(long _postId) {
		PostDao.deletePostByPostId(_postId);
		PostRelatedDao.deletePostRelatedByPostId(_postId);
		PostContentDao.deletePostContentByPostId(_postId);
		// 删除原贴相应的通知:关联表数据库
		PostNotificationRelatedDao.deletePostNotificationRelatedByPostId(_postId);
	}


	/**
	 * _commentPostId is the comment's own post id and keys the post and content deletes, while the
	 * related row is matched by the pair of parent post id and comment id.
	 */
	public static void deleteCommentByPostIdAndReleatedId(long _commentPostId,
			long _postId) {
		PostDao.deletePostCommentByPostId(_commentPostId);
		PostContentDao.deletePostContentByPostId(_commentPostId);
		PostRelatedDao.deletePostCommentInRelated(_postId, _commentPostId);
		// 删除相应评论的评论通知:关联表数据库
		PostNotificationRelatedDao.deletePostNotificationRelatedByCommentId(_commentPostId);
	}
	

	public static void delCommentByActionPostId(long _commentId) {
		// Needs no parent id: the related row is found by the comment's action post id, and the
		// post delete is called with 0 as its second argument.
		PostDao.deletePostCommentByCommentAndParentId(_commentId,0);
		PostContentDao.deletePostContentByPostId(_commentId);
		PostRelatedDao.deletePostCommentByActionPostId(_commentId);
		PostNotificationRelatedDao.deletePostNotificationRelatedByCommentId(_commentId);
	}

	/**
	 * 保存post相关信息到post表、post通知关联表
	 * 
	 * @param _relatedEntities
	 *            帖子相关列表
	 * @param _postEntities
	 *            帖子列表
	 */
	public static void saveData2PostAndPostNotificationRelatedDB(
			ArrayList<PostRelatedModel> _relatedEntities,
			ArrayList<PostModel> _postEntities) {

		// A null related list skips both the notification upsert and the first-start flag reset.
		if (_relatedEntities != null) {
			if (_relatedEntities.size() != 0) {
				// The first-start flag is read once before the loop. On first start every incoming
				// notification is stored as read. The flag is cleared after the first list the
				// server sends, even an empty one (the sync at start, S2CCtrl.s2c_checkAllNewMsgs).
				boolean isFisrtStartApp = SharedPreferencesUtil.readIsFirstStartApp
						(LorsatoApp.currentActivity);
				for (int i = 0; i < _relatedEntities.size(); i++) {
					PostRelatedModel relatedEntity = _relatedEntities.get(i);
					if (isFisrtStartApp) {
						//第一次进入app时,置为已读
						relatedEntity.setbRead(1);
					}
					// Upsert keyed by post related id: an existing notification link is
					// overwritten with the incoming model, otherwise it is inserted.
					PostRelatedModel entity = PostNotificationRelatedDao
							.queryPostNotificationRelatedByRelatedId(relatedEntity
									.getPostRelatedId());
					if (entity != null) {
						PostNotificationRelatedDao
								.updatePostNotificationRelated(relatedEntity);
					} else {
						PostNotificationRelatedDao
								.insertPostNotificationRelated(relatedEntity);
					}
				}
			}
			//置成第一次启动已过
			SharedPreferencesUtil.writeIsFirstStartApp
			(LorsatoApp.currentActivity, false);
		}
		// Posts are upserted independently of the notification part, so a null related list still
		// saves posts.
		if (_postEntities != null) {
			if (_postEntities.size() != 0) {
				for (int i = 0; i < _postEntities.size(); i++) {
					PostModel postEntity = _postEntities.get(i);
					PostModel entity = PostDao
							.queryPostByPostId(postEntity.getPostId());
					if (entity != null) {
						PostDao.updatePostByPostId(postEntity);
					} else {
						PostDao.insertPost(postEntity);
					}
				}
			}
		}
	}

	/**
	 * 保存post相关信息到post表、post关联表
	 * 
	 * @param _relatedEntities
	 * @param _postEntities
	 */
	public static void saveData2PostAndPostRelatedDB(
			ArrayList<PostRelatedModel> _relatedEntities,
			ArrayList<PostModel> _postEntities) {

		// Unlike saveData2PostAndPostNotificationRelatedDB there is no null check, so both lists
		// must be non-null here.
		if (_relatedEntities.size() != 0) {
			for (int i = 0; i < _relatedEntities.size(); i++) {
				PostRelatedModel relatedEntity = _relatedEntities.get(i);
				PostRelatedModel entity = PostRelatedDao
						.queryPostRelatedByRelatedId(relatedEntity
								.getPostRelatedId());
				if (entity != null) {
					// Existing related rows get their break point cleared to 0 before the update;
					// newly inserted rows keep whatever break point the incoming model carries.
					relatedEntity.setbBreakPoint(0);
					PostRelatedDao
							.updatePostRelatedByRelatedId(relatedEntity);
				} else {
					PostRelatedDao.insertPostRelated(relatedEntity);
				}
			}
		}
		if (_postEntities.size() != 0) {
			for (int i = 0; i < _postEntities.size(); i++) {
				PostModel postEntity = _postEntities.get(i);
				PostModel entity = PostDao
						.queryPostByPostId(postEntity.getPostId());
				if (entity != null) {
					PostDao.updatePostByPostId(postEntity);
				} else {
					PostDao.insertPost(postEntity);
				}
			}
		}
	}

	/**
	 * 保存post表、post关联表
	 * 
	 * @param postEntities
	 * @param relatedEntities
	 */
	public static void saveStatusData2PostDB(
			ArrayList<PostModel> postEntities,
			ArrayList<PostRelatedModel> relatedEntities) {
		// The two lists are paired by index, so relatedEntities must be at least as long as
		// postEntities or get(i) throws IndexOutOfBoundsException; only updates are issued, with
		// no existence check or insert.
		for (int i = 0; i < postEntities.size(); i++) {
			PostModel postEntity = postEntities.get(i);
			PostRelatedModel relatedEntity = relatedEntities.get(i);
			PostDao.updatePostByPostId(postEntity);
			PostRelatedDao.updatePostRelatedByPostIdAndActionType(relatedEntity);
		}
	}

	/**
	 * 保存post表
	 * 
	 * @param postEntities
	 */
	public static void saveData2PostDB(ArrayList<PostModel> postEntities) {
		// Same query-then-update-or-insert pattern keyed by post id; postEntities must be
		// non-null.
		if (postEntities.size() != 0) {
			for (int i = 0; i < postEntities.size(); i++) {
				PostModel postEntity = postEntities.get(i);
				PostModel entity = PostDao.queryPostByPostId(postEntity.getPostId());
				if (entity != null) {
					PostDao.updatePostByPostId(postEntity);
				} else {
					PostDao.insertPost(postEntity);
				}
			}
		}
	}

	/**
	 * 保存post,post内容到postDB,postContentDB
	 * 
	 * @param postModel
	 * @param postContentList
	 */
	public static void saveData2PostDbAndPostContentDB(PostModel postModel,
			ArrayList<PostContentModel> postContentList) {
		// A null postModel only skips the post upsert; the content list is still saved and must
		// itself be non-null.
		if (postModel != null) {
			PostModel postEntity = PostDao.queryPostByPostId(postModel.getPostId());
			if (postEntity != null) {
				PostDao.updatePostByPostId(postModel);
			} else {
				PostDao.insertPost(postModel);
			}
		}
		saveData2PostContentDB(postContentList);
	}

	/**
	 * 保存post内容到postContentDB
	 * 
	 * @param postContentList
	 */
	public static void saveData2PostContentDB(
			ArrayList<PostContentModel> postContentList) {
		if (postContentList.size() != 0) {
			for (int i = 0; i < postContentList.size(); i++) {
				PostContentModel postContentModel = postContentList.get(i);
				PostContentModel entity = PostContentDao
						.queryPostContentByContentId(postContentModel
								.getContentId());
				if (entity != null) {
					PostContentDao.updatePostContent(postContentModel);
				} else {
					PostContentDao.insertPostContent(postContentModel);
				}
			}
		}
	}

	/**
	 * 是否是add post
	 * 
	 * @param _addType
	 *            添加类型
	 * @return boolean 是否为添加贴
	 */
	public static boolean isAddPost(String _addType) {
		// Calling equals on the literal makes a null _addType return false instead of throwing.
		return "add_post".equals(_addType);
	}
	
	/**
	 * 去掉重复的帖子
	 * 
	 * @param _searchResultList
	 *            搜索出的结果集合
	 * @return ArrayList<PostRelatedModel> 返回不重复的帖子模型
	 */
	public static ArrayList<PostRelatedModel> deleteDuplicatePost(
			ArrayList<PostRelatedModel> _searchResultList) {
		ArrayList<PostRelatedModel> newList = new ArrayList<PostRelatedModel>(0);
		// Keeps the first occurrence of each post id and preserves order by comparing each item
		// with all earlier ones (quadratic); e.g. ids [5, 7, 5, 9] give [5, 7, 9].
		for (int i = 0; i < _searchResultList.size(); i++) {
			PostRelatedModel postRelatedModel = _searchResultList.get(i);
			boolean isAdd = true;
			for (int j = 0; j < i; j++) {
				if (_searchResultList.get(i).getPostId() == (_searchResultList
						.get(j).getPostId())) {
					isAdd = false;
					break;
				}
			}
			if (isAdd) {
				newList.add(postRelatedModel);
			}
		}
		return newList;
	}
	
	/**
	 * 显示分享回报dialog
	 * 
	 *@param _postRelated 帖子相关模型
	 */
	public static void showShareBonusDialog(final PostRelatedModel _postRelated) {
		// The dialog is built on whatever activity is current at call time, and the click handler
		// reads currentActivity again when the button is pressed.
		new CommonDialog(LorsatoApp.currentActivity)
				.setClose(null)
				.setTitle(LorsatoApp.currentActivity
								.getString(R.string.post_share_bonus_dialog_title))
			.setMessage(LorsatoApp.currentActivity.
					getString(R.string.post_referral_bonus_dialog_msg))
			.setPositiveButton(LorsatoApp.currentActivity
							.getString(R.string.post_share_bonus_share),
					new CommonDialog.OnClickCallback() {
						@Override
						public void onClick() {

							ArrayList<PostContentModel> postContentLists = PostContentDao
									.queryPostContentList(
											_postRelated.getPostId());
							ArrayList<String> mImageUrlList = new ArrayList<String>(
									0);
							String shareTitleStr = null;
							if (postContentLists != null) {
								// Every image block adds its URL in stored order, while each text
								// block overwrites the title, so the last text block wins and
								// other content types are ignored.
								for (PostContentModel postContentModel : postContentLists) {
									if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_IMG)//图片内容
									{
										String imageUrl = Common.getImageUrl(CommonGlobal.IMG_TYPE_POST, postContentModel.getContentId());
										mImageUrlList.add(imageUrl);
									} else if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_TEXT)//文字内容
									{
										shareTitleStr = postContentModel.getContent();
									}
								}
							}
							Intent intent = new Intent(
									LorsatoApp.currentActivity,
									ShareActivity.class);
							// The drawable default is used only when no image block exists;
							// otherwise the first image URL is both the intent extra and the
							// ShareModel image.
							String imageUrl = "drawable://2130837593";
							if(mImageUrlList.size() > 0){
								imageUrl = mImageUrlList.get(0);
							}
							intent.putExtra("share_image_url", imageUrl);
							// The bonus flag is mapped to 1.0 when set and 0.0 otherwise.
							ShareModel shareModel = new ShareModel(
									"post", _postRelated.getPostId(),
									shareTitleStr, null, imageUrl,1,_postRelated.getbBonus()?1.0:0.0,0);
							intent.putExtra("share_model", shareModel);
							LorsatoApp.currentActivity.startActivity(intent);
							LorsatoApp.currentActivity.overridePendingTransition(
									R.anim.slide_left_in, R.anim.slide_left_out);
						}
					}).show();
	}
}
