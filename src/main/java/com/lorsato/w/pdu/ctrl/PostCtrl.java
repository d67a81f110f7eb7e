/*
 * Turns server-to-client post messages into local database changes and in-app broadcasts. Each
 * s2c_ handler reads one incoming message, writes its data through PostService or the Dao classes
 * where needed, and only then builds an Intent with a fixed action string for the screens that
 * listen for it. Every broadcast goes through sendAppBroadcast, which limits delivery to the app's
 * own package. Many handlers read positional string arrays (data, datas) whose layout depends on
 * the message type. A value that Long.parseLong cannot read throws before any broadcast is sent.
 * checkAllPostNewMsgs is the one outgoing request, built from the newest locally stored related
 * id.
 */
package com.lorsato.w.pdu.ctrl;

import android.content.Context;
import android.content.Intent;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.dao.HomeDao;
import com.lorsato.w.dao.HomePostDao;
import com.lorsato.w.dao.PostContentDao;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.dao.PostNotificationRelatedDao;
import com.lorsato.w.dao.PostRelatedDao;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.HomePostModel;
import com.lorsato.w.model.PostContentModel;
import com.lorsato.w.model.PostModel;
import com.lorsato.w.pdu.s2c.S2C_HomePostData;
import com.lorsato.w.pdu.s2c.S2C_PostAction;
import com.lorsato.w.pdu.s2c.S2C_PostCommentList;
import com.lorsato.w.pdu.s2c.S2C_PostDetail;
import com.lorsato.w.pdu.s2c.S2C_PostList;
import com.lorsato.w.pdu.s2c.S2C_PostNotificationList;
import com.lorsato.w.pdu.s2c.S2C_PostNotify;
import com.lorsato.w.pdu.s2c.S2C_PostPollAccountList;
import com.lorsato.w.pdu.s2c.S2C_PostPopularList;
import com.lorsato.w.pdu.s2c.S2C_PostSearchEmbedDetails;
import com.lorsato.w.pdu.s2c.S2C_PostStatus;
import com.lorsato.w.pdu.s2c.S2C_PostSyncPollStatus;
import com.lorsato.w.services.PostService;
import com.lorsato.w.services.chat.ChatParsingURLThreadPool;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

/**
 * Holds no fields, so handlers share no state here. Ordering comes only from writing to the
 * database before broadcasting, so a receiver that reloads from the database sees the new rows.
 */
public class PostCtrl {


    /**
     * 查询所有未读圈友的消息
     */
    public void checkAllPostNewMsgs() {
        // The newest id already stored in the related table is read first so that it can be sent
        // as the second argument of the sync request. With an empty table, the value is whatever
        // queryPostRelatedLatestId returns for that case.
        final long latestPostNificationId = PostRelatedDao.queryPostRelatedLatestId();
        LorsatoApp.getInstance().getRoot().getC2SCtrl().syncPostNotifycation(0L, latestPostNificationId, 20);
    }


    /**
     * @param s2cPostNotify
     */
    public void s2c_PostNotify(final S2C_PostNotify s2cPostNotify) {
        // Stays null for any type without a case below, and for the search cases whose result is
        // not "1". In both situations nothing is broadcast.
        Intent broadcast = null;
        switch(s2cPostNotify.type) {
            case S2C_PostNotify.TYPE_ADD_POST: {
                // Layout for a successful add: data[0] is the result flag, data[1] is the local
                // post id, data[2] is the server post id, and pairs of local and server content
                // ids follow from index 3.
                final String sucess = s2cPostNotify.data[0];
                // Comparing against the literal "1" means a null data[0] counts as failure instead
                // of throwing.
                if ("1".equals(sucess)) {
                    // 成功之后更新本地甜拍的ID、接受服务器生成的甜拍ID
                    final long postId = Long.parseLong(s2cPostNotify.data[1]);
                    final long postServerId = Long.parseLong(s2cPostNotify.data[2]);
                    final PostModel postEntity = new PostModel();
                    postEntity.setId(postId);
                    postEntity.setPostId(postServerId);
                    final ArrayList<PostContentModel> postContentEntities = new ArrayList<PostContentModel>();
                    // Steps two at a time over the content id pairs. For example, data =
                    // ["1","12","3401","5","9001","6","9002"] gives post 12 → 3401 and contents 5
                    // → 9001 and 6 → 9002. The entries after index 2 must come in pairs, because
                    // data[i + 1] is read on every step.
                    for (int i = 3; i < s2cPostNotify.data.length; i = i + 2) {
                        final long postContentId = Long.parseLong(s2cPostNotify.data[i]);
                        final long postContentServerId = Long.parseLong(s2cPostNotify.data[i + 1]);
                        final PostContentModel postContentEntity = new PostContentModel(postContentId,
                                        postContentServerId);
                        postContentEntities.add(postContentEntity);
                    }
                    // The post row is updated first. Each content row is then tagged with the
                    // server post id, taken from postEntity.getPostId(), and not with the local
                    // id.
                    PostDao.updatePostById(postEntity);
                    for (int i = 0; i < postContentEntities.size(); i++) {
                        final PostContentModel postContentEntity = postContentEntities.get(i);
                        postContentEntity.setPostId(postEntity.getPostId());
                        PostContentDao.updatePostContent(postContentEntity);
                    }
                    // Success and failure use two separate actions with no extras, so a listener
                    // tells them apart by action alone.
                    broadcast = new Intent("com_lorsato_activity_post_PostPreviewActivity_add_post_successed");
                } else {
                    broadcast = new Intent("com_lorsato_activity_post_PostPreviewActivity_add_post_failed");
                }
                break;
            }
        // Reads the same layout as TYPE_ADD_POST and sends the same two actions, so listeners
        // cannot tell a comment reply from a post reply.
        case S2C_PostNotify.TYPE_ADD_COMMENT: {
                final String sucess = s2cPostNotify.data[0];
                    if ("1".equals(sucess)) {
                        // 成功之后更新本地甜拍的ID、接受服务器生成的甜拍ID
                        final long postId = Long.parseLong(s2cPostNotify.data[1]);
                        final long postServerId = Long.parseLong(s2cPostNotify.data[2]);
                        final PostModel postEntity = new PostModel();
                        postEntity.setId(postId);
                        postEntity.setPostId(postServerId);
                        final ArrayList<PostContentModel> postContentEntities = new ArrayList<PostContentModel>();
                        // Same pairwise walk as in the add-post case: local and server content ids
                        // from index 3 onward, two entries per content.
                        for (int i = 3; i < s2cPostNotify.data.length; i = i + 2) {
                            final long postContentId = Long.parseLong(s2cPostNotify.data[i]);
                            final long postContentServerId = Long.parseLong(s2cPostNotify.data[i + 1]);
                            final PostContentModel postContentEntity = new PostContentModel(postContentId,
                                            postContentServerId);
                            postContentEntities.add(postContentEntity);
                        }
                        PostDao.updatePostById(postEntity);
                        for (int i = 0; i < postContentEntities.size(); i++) {
                            final PostContentModel postContentEntity = postContentEntities.get(i);
                            postContentEntity.setPostId(postEntity.getPostId());
                            PostContentDao.updatePostContent(postContentEntity);
                        }
                        broadcast = new Intent("com_lorsato_activity_post_PostPreviewActivity_add_post_successed");
                    } else {
                        broadcast = new Intent("com_lorsato_activity_post_PostPreviewActivity_add_post_failed");
                    }
                break;
        }
            case S2C_PostNotify.TYPE_DEL_POST: {
                // For a delete reply, data[0] is the result flag and data[1] is the server post
                // id. The id is parsed even when the result is a failure.
                final boolean result = "1".equals(s2cPostNotify.data[0]);
                final long postId = Long.parseLong(s2cPostNotify.data[1]);
                broadcast = new Intent("com_lorsato_fragment_MainTabFmPost_del_post");
                if (result) {
                    // The local post is removed only on success. The postId extra is also attached
                    // only on success, so on failure receivers get just the 0 result.
                    PostService.deletePostByPostId(postId);
                    broadcast.putExtra("com_lorsato_fragment_MainTabFmPost_del_post_result", 1);
                    broadcast.putExtra("notify_delete_postId", postId);
                } else {
                    broadcast.putExtra("com_lorsato_fragment_MainTabFmPost_del_post_result", 0);
                }
                break;
            }
	        // For this reply, data[0] is the result flag, data[1] is the post id, and data[2] is
	        // the comment id.
	        case S2C_PostNotify.TYPE_DEL_COMMENT: {
	            final boolean result = "1".equals(s2cPostNotify.data[0]);
	            final long postId = Long.parseLong(s2cPostNotify.data[1]);
	            final long commentId = Long.parseLong(s2cPostNotify.data[2]);
	            // The local comment is removed before the result is checked, so it is gone whether
	            // data[0] is "1" or not. Only the result extra differs.
	            PostService.deleteCommentByPostIdAndReleatedId(commentId, postId);
	            // The comment id is attached in both outcomes, so a receiver can find the affected
	            // row either way.
	            broadcast = new Intent("com_lorsato_fragment_MainTabFmPost_del_comment");
	            broadcast.putExtra("notify_delete_commentId", commentId);
	            if (result) {
	                broadcast.putExtra("com_lorsato_fragment_MainTabFmPost_del_comment_result", 1);
	            } else {
	                broadcast.putExtra("com_lorsato_fragment_MainTabFmPost_del_comment_result", 0);
	            }
	            break;
	        }
            // Only data[0] is read here. The two outcomes are told apart by action alone, and
            // neither carries extras.
            case S2C_PostNotify.TYPE_ADD_COMPLAIN: {
                final String sucess = s2cPostNotify.data[0];
                if ("1".equals(sucess)) {
                    // 成功
                    broadcast = new Intent("com_lorsato_activity_post_PostPreviewActivity_add_complain_successed");
                } else {
                    broadcast = new Intent("com_lorsato_activity_post_PostPreviewActivity_add_omplain_failed");
                }
                break;
            }
            case S2C_PostNotify.TYPE_ADD_THUMB_UP: {
                // data[0] is the result flag and data[1] is the post id. The id is attached to the
                // broadcast in both branches.
                final boolean result = "1".equals(s2cPostNotify.data[0]);
                final long postId = Long.parseLong(s2cPostNotify.data[1]);
                broadcast = new Intent("post_add_thumb_up");
                if (result) {
                    // 把PostModel的Opinion 设置为1 表示已点赞
                    final PostModel postModel = new PostModel();
                    postModel.setPostId(postId);
                    postModel.setOpinion(PostGlobal.POST_TYPE_OPINION_UP);
                    PostDao.updatePostByPostId(postModel);
                    broadcast.putExtra("postId", postId);
                    broadcast.putExtra("post_change_thumb_up_or_down", 1);
                } else {
                    broadcast.putExtra("postId", postId);
                    broadcast.putExtra("post_change_thumb_up_or_down", 0);
                }
                break;
            }
            // Resets the stored opinion to POST_TYPE_OPINION_NULL on success. Unlike the add case,
            // this broadcast carries no postId extra, only the 1/0 result.
            case S2C_PostNotify.TYPE_DEL_THUMB_UP: {
                final boolean result = "1".equals(s2cPostNotify.data[0]);
                final long postId = Long.parseLong(s2cPostNotify.data[1]);
                broadcast = new Intent("post_del_thumb_up");
                if (result) {
                    final PostModel postModel = new PostModel();
                    postModel.setPostId(postId);
                    postModel.setOpinion(PostGlobal.POST_TYPE_OPINION_NULL);
                    PostDao.updatePostByPostId(postModel);
                    broadcast.putExtra("post_change_thumb_up_or_down", 1);
                } else {
                    broadcast.putExtra("post_change_thumb_up_or_down", 0);
                }
                break;
            }
            // Mirrors TYPE_ADD_THUMB_UP, but stores POST_TYPE_OPINION_DOWN and uses the
            // post_add_thumb_down action.
            case S2C_PostNotify.TYPE_ADD_THUMB_DOWN: {
                final boolean result = "1".equals(s2cPostNotify.data[0]);
                final long postId = Long.parseLong(s2cPostNotify.data[1]);
                broadcast = new Intent("post_add_thumb_down");
                if (result) {
                    // 把PostModel的Opinion 设置为2 表示已DisLike
                    final PostModel postModel = new PostModel();
                    postModel.setPostId(postId);
                    postModel.setOpinion(PostGlobal.POST_TYPE_OPINION_DOWN);
                    PostDao.updatePostByPostId(postModel);
                    broadcast.putExtra("postId", postId);
                    broadcast.putExtra("post_change_thumb_up_or_down", 1);
                } else {
                    broadcast.putExtra("postId", postId);
                    broadcast.putExtra("post_change_thumb_up_or_down", 0);
                }
                break;
            }
            // Mirrors TYPE_DEL_THUMB_UP: the opinion is reset to POST_TYPE_OPINION_NULL on
            // success, and no postId extra is sent.
            case S2C_PostNotify.TYPE_DEL_THUMB_DOWN: {
                final boolean result = "1".equals(s2cPostNotify.data[0]);
                final long postId = Long.parseLong(s2cPostNotify.data[1]);
                broadcast = new Intent("post_del_thumb_down");
                if (result) {
                    final PostModel postModel = new PostModel();
                    postModel.setPostId(postId);
                    postModel.setOpinion(PostGlobal.POST_TYPE_OPINION_NULL);
                    PostDao.updatePostByPostId(postModel);
                    broadcast.putExtra("post_change_thumb_up_or_down", 1);
                } else {
                    broadcast.putExtra("post_change_thumb_up_or_down", 0);
                }
                break;
            }
            // Only the 1/0 state reaches the broadcast. No local table is changed for a forward
            // reply.
            case S2C_PostNotify.TYPE_FORWARD: {
                final boolean result = "1".equals(s2cPostNotify.data[0]);
                final long postId = Long.parseLong(s2cPostNotify.data[1]);
                broadcast = new Intent("post_forward");
                if (result) {
                    broadcast.putExtra("post_forward_state", 1);
                } else {
                    broadcast.putExtra("post_forward_state", 0);
                }
                break;
            }
            case S2C_PostNotify.TYPE_DEL_FORWARD: {
                // Layout: data[0] is the result flag, data[1] is the post id, data[2] is the
                // action time, and data[3] is the acting account id. The last three together pick
                // out one forward row.
                final boolean result = "1".equals(s2cPostNotify.data[0]);
                final long postId = Long.parseLong(s2cPostNotify.data[1]);
                final long actionDeleteTime = Long.parseLong(s2cPostNotify.data[2]);
                final long actionAccountId = Long.parseLong(s2cPostNotify.data[3]);
                broadcast = new Intent("post_del_forward");
                // The identifying extras are set before the result is checked, so receivers get
                // them on failure too.
                broadcast.putExtra("post_forward_del_action_id", actionAccountId);
                broadcast.putExtra("post_forward_del_action_time", actionDeleteTime);
                broadcast.putExtra("postId", postId);
                if (result) {
                    broadcast.putExtra("post_forward_del_state", 1);
                    // The local forward row is deleted only on success, matched on all three
                    // values. If no row matches, nothing is removed.
                    PostRelatedDao.deletePostRelatedByPostIdAndActionTimeAndActionAccountId(postId, actionDeleteTime,
                                    actionAccountId);
                } else {
                    broadcast.putExtra("post_forward_del_state", 0);
                }
                break;
            }
            case S2C_PostNotify.TYPE_COMMENT_NOT_EXIST: {
                // data[0] is the comment id. It travels under the key delete_postId, so receivers
                // must read the comment id from that key.
                final long commentId = Long.parseLong(s2cPostNotify.data[0]);
                PostService.delCommentByActionPostId(commentId);
                broadcast = new Intent("com_lorsato_Post_comment_not_exist");
                broadcast.putExtra("delete_postId", commentId);
                break;
            }
            case S2C_PostNotify.TYPE_POST_NOT_EXIST: {
                final long postId = Long.parseLong(s2cPostNotify.data[0]);
                // Removes the post locally because the server reports it gone. The extra
                // post_type_delete carries this message's own type value.
                PostService.deletePostByPostId(postId);
                broadcast = new Intent("post_action_have_be_delete_post");
                broadcast.putExtra("post_type_delete", s2cPostNotify.type);
                broadcast.putExtra("postId", postId);
                break;
            }
            // TYPE_NEW_POST and TYPE_NEW_COMMENT change no local data. They only forward the
            // account id parsed from data[0].
            case S2C_PostNotify.TYPE_NEW_POST: {
                broadcast = new Intent("new_post");
                broadcast.putExtra("account_id", Long.parseLong(s2cPostNotify.data[0]));
                break;
            }
            case S2C_PostNotify.TYPE_NEW_COMMENT: {
                broadcast = new Intent("new_comment");
                broadcast.putExtra("account_id", Long.parseLong(s2cPostNotify.data[0]));
                break;
            }
            case S2C_PostNotify.TYPE_DEL_POST_RELATED_FORWARD: {
                // 结果字段不影响处理
                "1".equals(s2cPostNotify.data[0]);
                // The result field is ignored. Forward rows and notification rows for this post id
                // are deleted unconditionally, and the post id is broadcast.
                final long postId = Long.parseLong(s2cPostNotify.data[1]);
                PostRelatedDao.deleteForwardPostByPostId(postId);
                PostNotificationRelatedDao.deletePostNotificationRelatedByPostId(postId);
                broadcast = new Intent("post_notify_del_post_related_forward");
                broadcast.putExtra("postId", postId);
                break;
            }
            case S2C_PostNotify.TYPE_ADD_POST_POLL_CHOICE: {
                // data[1] is parsed before the result is checked, so a malformed post id throws
                // even on a failed vote. Here the flag is read with Integer.parseInt, not by
                // comparing to "1".
                final long postId = Long.parseLong(s2cPostNotify.data[1]);
                broadcast = new Intent("post_notify_poll");
                // On success both the state and the post id are attached. On failure only state 0
                // is attached.
                if (Integer.parseInt(s2cPostNotify.data[0]) == 1) {
                    broadcast.putExtra("post_poll_state", 1);
                    broadcast.putExtra("postId", postId);
                } else {
                    broadcast.putExtra("post_poll_state", 0);
                }
                break;
            }
            // Each of the five search cases broadcasts only when data[0] is "1". Any other value
            // leaves broadcast null, so nothing is sent.
            case S2C_PostNotify.TYPE_SEARCH_MEETING_NOT_EXIST: {
                final String result = s2cPostNotify.data[0];
                if ("1".equals(result)) {
                    broadcast = new Intent("post_notidy_meeting_not_exist");
                }
                break;
            }
            case S2C_PostNotify.TYPE_SEARCH_PRODUCT_NOT_EXIST: {
                final String result = s2cPostNotify.data[0];
                if ("1".equals(result)) {
                    broadcast = new Intent("post_notidy_product_not_exist");
                }
                break;
            }
            case S2C_PostNotify.TYPE_SEARCH_POST_NOT_EXIST: {
                final String result = s2cPostNotify.data[0];
                if ("1".equals(result)) {
                    broadcast = new Intent("post_notidy_post_not_exist");
                }
                break;
            }
            case S2C_PostNotify.TYPE_SEARCH_MEETING_REVIEW_OR_REJECTED: {
                final String result = s2cPostNotify.data[0];
                if ("1".equals(result)) {
                    broadcast = new Intent("post_notidy_meeting_review_or_rejected");
                }
                break;
            }
            case S2C_PostNotify.TYPE_SEARCH_PRODUCT_REVIEW_OR_REJECTED: {
                final String result = s2cPostNotify.data[0];
                if ("1".equals(result)) {
                    broadcast = new Intent("post_notidy_product_review_or_rejected");
                }
                break;
            }
        }
        // The null check covers any unhandled type and the search cases whose result was not "1".
        if (broadcast != null) {
            sendAppBroadcast(broadcast);
        }

    }

    /**
     * 获取圈子列表
     *
     * @param s2cPostList
     */
    public void s2c_PostList(final S2C_PostList s2cPostList) {
        // 把从服务器上下载下来的圈子列表加入到数据库里面
        PostService.saveData2PostAndPostRelatedDB(s2cPostList.relatedEntities, s2cPostList.postEntities);
        // Sent after the save so the list screen can reload from the database. The Intent carries
        // no extras.
        final Intent intent = new Intent("com_lorsato_fragment_MainTabFmPost_sync_post_list");
        sendAppBroadcast(intent);
    }

    /**
     * 查看圈子详情
     *
     * @param s2cPostDetail
     */
    public void s2c_PostDetail(final S2C_PostDetail s2cPostDetail) {
        // Starts as an Intent with no action. A type matching neither case below still reaches
        // sendAppBroadcast with no action set.
        Intent intent = new Intent();
        switch(s2cPostDetail.type){
        // 获取圈子详情
        case S2C_PostDetail.TYPE_GET_POST_DETAIL:
            // 把从服务器上下载下来的圈子及其内容加入到数据库里面
            PostService.saveData2PostDbAndPostContentDB(s2cPostDetail.postModel, s2cPostDetail.contents);
            // 显示圈子详情
            intent = new Intent(
                            "com_lorsato_activity_post_PostViewActivity_get_post_detail");
            // Runs only for a post detail, after the save, and uses the server post id from the
            // received model. A comment detail skips this call.
            ChatParsingURLThreadPool.getInstance().deletePost(s2cPostDetail.postModel.getPostId());
            break;
        // 获取评论详情
        case S2C_PostDetail.TYPE_COMMENT_DETAIL:
            // 把从服务器上下载下来的评论及其内容加入到数据库里面
            PostService.saveData2PostDbAndPostContentDB(s2cPostDetail.postModel, s2cPostDetail.contents);
            // 显示评论详情
            intent = new Intent(
                            "com_lorsato_activity_post_PostViewActivity_get_comment_detail");
            break;
        }
        sendAppBroadcast(intent);
    }

    /**
     * 这个命令由两个功能，一个多个更新本地单个圈子的状态，一个是由服务器发起的更新多个圈子的状态
     *
     * @param s2cPostStatus
     */
    public void s2c_PostStatus(final S2C_PostStatus s2cPostStatus) {
        // 把从服务器上下载下来的圈子状态加入到数据库里面
        PostService.saveStatusData2PostDB(s2cPostStatus.postEntities, s2cPostStatus.postRelatedEntities);
        // The broadcast depends on the list size. One entry sends that model as the postModel
        // extra; several entries send a bare list action; an empty list sends nothing. The save
        // above runs in every case.
        if (s2cPostStatus.postEntities.size() == 1) {
            // 发送广播，告诉圈子列表显示操作
            Intent intent = new Intent("com_lorsato_pdu_s2c_S2C_PostStatus_sync_status");
            final PostModel entity = s2cPostStatus.postEntities.get(0);
            intent.putExtra("postModel", entity);
            sendAppBroadcast(intent);
        } else if (s2cPostStatus.postEntities.size() > 1) {
            Intent intent = new Intent("com_lorsato_pdu_s2c_S2C_PostStatus_sync_status_list");
            sendAppBroadcast(intent);
        }
    }

    /**
     * @param s2cPostCommentList
     */
    public void s2c_PostCommentList(final S2C_PostCommentList s2cPostCommentList) {
        // 把获取的评论列表加入数据库
        PostService.saveData2PostDB(s2cPostCommentList.postEntities);
        // 通知刷新评论列表
        final Intent intent = new Intent("com_lorsato_activity_post_PostViewActivity_sync_comment_list");
        // The same list that was just saved is also handed to the receiver, so the screen can show
        // it without querying the database.
        intent.putExtra("post_comment_entities", s2cPostCommentList.postEntities);
        sendAppBroadcast(intent);
    }

    /**
     * @param s2cPostNotificationList
     */
    public void s2c_PostNotificationList(final S2C_PostNotificationList s2cPostNotificationList) {
        // 继续把通知插入到数据库
        PostService.saveData2PostAndPostNotificationRelatedDB(s2cPostNotificationList.relatedEntities, s2cPostNotificationList.postEntities);
        // 通知刷新通知列表
        final Intent intent = new Intent("com_lorsato_activity_post_PostNotificationActivity_sync_notification_list");
        // The notification list and the main tab are both told after the save, each by an Intent of
        // its own (a sent Intent is not to be changed and sent again).
        sendAppBroadcast(intent);
        //并且通知主窗口圈子加载完毕
        sendAppBroadcast(new Intent("com_lorsato_fragment_MainTabFmPost_notifycation_new"));

    }

    /**
     * @param s2cPostAction
     */
    public void s2c_PostAction(final S2C_PostAction s2cPostAction) {
        // Stays null for an unhandled action type, and the check at the end then skips the
        // broadcast.
        Intent intent = null;
        switch(s2cPostAction.type){
        // 删除帖子
        case S2C_PostAction.TYPE_ACTION_DEL_POST:
            // For a deleted post, datas[0] is the post id, datas[1] is the acting account id, and
            // datas[2] is a name passed through unparsed.
            final long eventPostId = Long.parseLong(s2cPostAction.datas[0]);
            // 删除数据库中的本条数据
            PostService.deletePostByPostId(eventPostId);
            // 通知主窗口帖子已删除
            intent = new Intent("com_lorsato_fragment_MainTabFmPost_action_del_post");
            // 设置参数，帖子Id_
            intent.putExtra("delete_postId", eventPostId);
            intent.putExtra("account_id", Long.parseLong(s2cPostAction.datas[1]));
            intent.putExtra("name",s2cPostAction.datas[2]);
            break;
        // 删除评论
        case S2C_PostAction.TYPE_ACTION_DEL_COMMENT:
            // For a deleted comment, datas[0] is the post id, datas[1] is the comment id, datas[2]
            // is the account id, and datas[3] is the name. The service call takes the comment id
            // first and the post id second.
            final long eventPostId1 = Long.parseLong(s2cPostAction.datas[0]);
            final long eventcommentId = Long.parseLong(s2cPostAction.datas[1]);
            // 删除数据库中的本条数据
            PostService.deleteCommentByPostIdAndReleatedId(eventcommentId, eventPostId1);
            // 通知圈子窗口更新评论数量，如果是在圈子窗口，删除本条评论，利用传过来的参数
            intent = new Intent("com_lorsato_activity_post_PostViewActivity_action_del_comment");
            // 设置帖子id
            intent.putExtra("delete_postId", eventPostId1);
            // 设置评论的Id,当进行评论删除操作
            intent.putExtra("action_delete_commentId", eventcommentId);
            intent.putExtra("account_id", Long.parseLong(s2cPostAction.datas[2]));
            intent.putExtra("name",s2cPostAction.datas[3]);
            break;
        // 删除转发
        case S2C_PostAction.TYPE_ACTION_DEL_FORWARD:
            // For a deleted forward, datas[0] is the post id, datas[1] is the operation time,
            // datas[2] is the operating account id, and datas[3] is the name.
            final long eventPostId3 = Long.parseLong(s2cPostAction.datas[0]);
            final long eventOperationTime = Long.parseLong(s2cPostAction.datas[1]);
            final long eventOperationAccountId = Long.parseLong(s2cPostAction.datas[2]);
            // 删除数据库中的本条数据
            PostRelatedDao.deletePostRelatedByPostIdAndActionTimeAndActionAccountId(eventPostId3,
                            eventOperationTime, eventOperationAccountId);
            // Matching rows are removed from both the related table and the notification table, so
            // neither list keeps showing the removed forward.
            PostNotificationRelatedDao.deletePostRelatedByPostIdAndActionTimeAndActionAccountId(
                            eventPostId3, eventOperationTime, eventOperationAccountId);

            intent = new Intent("com_lorsato_fragment_MainTabFmPost_action_del_forward");
            intent.putExtra("post_forward_del_action_id", eventOperationAccountId);
            intent.putExtra("post_forward_del_action_time", eventOperationTime);
            intent.putExtra("postId", eventPostId3);
            intent.putExtra("name",s2cPostAction.datas[3]);
            break;
        }
        if (intent != null) {
            sendAppBroadcast(intent);
        }
    }

    public void s2c_PostPopularList(final S2C_PostPopularList s2cPostPopularList) {
        // As in s2c_PostDetail, an unmatched type leaves this Intent without an action, and it is
        // still sent.
        Intent intent = new Intent();
        /**
		 * 按msg里面的type来分别封装
		 */
        switch(s2cPostPopularList.type){
        case S2C_PostPopularList.TYPE_POST_POPULAR_LIST:
            // 精选界面返回的数据intent是有Extra的。
            intent.setAction("action_post_popular_list");
            intent.putExtra("search_result_data", s2cPostPopularList.popularList);
            intent.putExtra("search_result_count", s2cPostPopularList.totalSize);
            break;
        case S2C_PostPopularList.TYPE_POST_SEARCH_RESULT:
            // 搜索结果的列表
            intent.setAction("action_search_target_post");
            intent.putExtra("search_result_data", s2cPostPopularList.popularList);
            intent.putExtra("search_result_count", s2cPostPopularList.totalSize);
            break;
        // Uses the same action and extras as TYPE_POST_POPULAR_LIST, so a receiver cannot tell the
        // two lists apart by the Intent.
        case S2C_PostPopularList.TYPE_LAST_TWO_WEEK_POST_POPULAR_LIST:
            intent.setAction("action_post_popular_list");
            intent.putExtra("search_result_data", s2cPostPopularList.popularList);
            intent.putExtra("search_result_count", s2cPostPopularList.totalSize);
            break;
        }
        sendAppBroadcast(intent);
    }

    public void s2c_postSearchEmbedDetails(final S2C_PostSearchEmbedDetails s2cPostSearchEmbedDetails) {
        // Each case attaches the same postEmbedModel under search_result_data and differs only by
        // action. An unmatched type sends an Intent with no action.
        Intent intent = new Intent();
        /**
         * 按msg里面的type来分别封装
         */
        switch(s2cPostSearchEmbedDetails.type){
        case S2C_PostSearchEmbedDetails.SEARCH_FOR_MEETING:
            intent.setAction("action_post_embed_meeting");
            intent.putExtra("search_result_data", s2cPostSearchEmbedDetails.postEmbedModel);
            break;
        case S2C_PostSearchEmbedDetails.SEARCH_FOR_PRODUCT:
            intent.setAction("action_post_embed_product");
            intent.putExtra("search_result_data", s2cPostSearchEmbedDetails.postEmbedModel);
            break;
        case S2C_PostSearchEmbedDetails.SEARCH_FOR_MEETING_URL:
            intent.setAction("action_post_embed_meeting_url");
            intent.putExtra("search_result_data", s2cPostSearchEmbedDetails.postEmbedModel);
            break;
        // Shares the action_post_embed_product action with SEARCH_FOR_PRODUCT, so both arrive at
        // the same receiver in the same form.
        case S2C_PostSearchEmbedDetails.SEARCH_FOR_PRODUCT_URL:
            intent.setAction("action_post_embed_product");
            intent.putExtra("search_result_data", s2cPostSearchEmbedDetails.postEmbedModel);
            break;
        case S2C_PostSearchEmbedDetails.SEARCH_FOR_POST_URL:
            intent.setAction("action_post_embed_post_url");
            intent.putExtra("search_result_data", s2cPostSearchEmbedDetails.postEmbedModel);
            break;
        }
        sendAppBroadcast(intent);
    }
    
    /**
     * Forwards the poll account list and its total size without storing anything locally.
     */
    public void s2C_PostPollAccountList(final S2C_PostPollAccountList s2cPostPollAccountList) {
        Intent intent = new Intent("action_post_poll_answer_detail_list");
        intent.putExtra("search_result_data", s2cPostPollAccountList.pollAccountModels);
        intent.putExtra("search_result_count", s2cPostPollAccountList.totalSize);
        sendAppBroadcast(intent);
    }
    
    public void s2C_PostSyncPollStatus(final S2C_PostSyncPollStatus s2cPostSyncPollStatus){
        // A broadcast goes out only when Validator.isEmpty reports syncQuestions as non-empty.
        // Otherwise the message is dropped silently.
        if(!Validator.isEmpty(s2cPostSyncPollStatus.syncQuestions)){
            Intent intent = new Intent("post_status_sync_poll_status");
            intent.putExtra("postId", s2cPostSyncPollStatus.postId);
            intent.putExtra("post_poll_questions", s2cPostSyncPollStatus.syncQuestions);
            intent.putExtra("post_poll_content_ids", s2cPostSyncPollStatus.syncPollContentIds);
            sendAppBroadcast(intent);
        }
    }

    /**
     * 首页的圈子
     *
     * @param s2cHomePostData
     */
    public void s2c_HomePostData(final S2C_HomePostData s2cHomePostData) {
        // The total is stored even when it is zero, so the home count always follows the server.
        HomeDao.updateValue(MainGlobal.HOME_TYPE_POST, s2cHomePostData.totalSize);
        // Stored home posts are replaced only when the total is above zero: the old rows are
        // deleted before the new ones are inserted, so nothing is duplicated. With a total of 0,
        // the old rows stay in place while the count reads 0.
        if (s2cHomePostData.totalSize>0L) {
            HomePostDao.deleteHomePost();
            for (HomePostModel entity : s2cHomePostData.homePostModels) {
                HomePostDao.insertHomePost(entity);
            }
        }
      //通知
        final Intent intent = new Intent("action_home_post_data");
        // Sent in every case, including a zero total, so the home screen refreshes either way.
        sendAppBroadcast(intent);
    }

    /**
     * Every handler sends its broadcast through here. This method changes the Intent it is given
     * by setting its package.
     */
    private static void sendAppBroadcast(final Intent intent) {
        // The application context is used so that sending does not depend on any activity being
        // alive.
        final Context context = LorsatoApp.getInstance().getApplicationContext();
        // Setting the package limits delivery to receivers inside this app, so other installed
        // apps listening for the same action string do not receive these broadcasts.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
