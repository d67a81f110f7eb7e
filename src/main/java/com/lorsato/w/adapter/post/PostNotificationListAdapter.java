/*
 * Backs a list of post notification rows, where each entry records an action type (new post,
 * comment, thumb up, thumb down or forward), the acting account and the post it concerns. Callers
 * fill or trim the list through addAll, replaceAll and the remove methods, and each of these ends
 * with notifyDataSetChanged so the list redraws. For every row, getView loads the post with
 * PostDao, inflates or reuses one of two layouts chosen by action type, then binds avatar, names,
 * time, text, images and share data. A row click opens the post screen, and an avatar click opens
 * the acting member's page.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.activity.post.PostViewActivity;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.emotion.EmojiconTextView;
import com.lorsato.w.global.MainGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PostModel;
import com.lorsato.w.model.PostRelatedModel;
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

public class PostNotificationListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Rows in display order. The constructor replaces this empty default with the caller's own
     * list, so later add and remove calls change that same list object.
     */
    private List<PostRelatedModel> postRelatedData = new ArrayList<PostRelatedModel>(0);
    /**
     * Post loaded for the row most recently bound in getView. Every getView call overwrites it,
     * and PostListClickListener reads it when handling the hot zone id.
     */
    private PostModel postEntity;

    public PostNotificationListAdapter(Context _context, List<PostRelatedModel> _postRelatedData) {
        this.mContext = _context;
        this.postRelatedData = _postRelatedData;
        // The inflater is taken once from the context, and every layout in getView is inflated
        // through it.
        this.mInflater = LayoutInflater.from(mContext);
    }

    public List<PostRelatedModel> getPostRelatedData() {
        return postRelatedData;
    }

    public void removePost(long _postId) {
        // Removes every entry whose post id matches, whatever its action type, not just the first
        // one. Removing through the iterator avoids a ConcurrentModificationException while
        // looping.
        Iterator<PostRelatedModel> it = postRelatedData.iterator();
        while (it.hasNext()) {
            PostRelatedModel relatedModel = it.next();
            if (relatedModel.getPostId() == _postId) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void removeComment(long _commentId) {
        Iterator<PostRelatedModel> it = postRelatedData.iterator();
        while (it.hasNext()) {
            PostRelatedModel relatedModel = it.next();
            // Matches on each entry's action post id, not its post id. Only entries whose action
            // post id equals the given id are dropped; the post's other entries stay.
            if (relatedModel.getActionPostId() == _commentId) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        // Guards against a null list so clear still triggers a redraw.
        if (postRelatedData != null) {
            postRelatedData.clear();
        }
        notifyDataSetChanged();
    }


    public void removePostForward(long _postId, long _actionTime, long _actionAccountId) {
        Iterator<PostRelatedModel> it = postRelatedData.iterator();
        while (it.hasNext()) {
            PostRelatedModel relatedModel = it.next();
            // All three values must match: post, action time and acting account. This lets one
            // forward be removed while other actions on the same post, or forwards by other
            // accounts, remain.
            if (relatedModel.getPostId() == _postId && relatedModel.getActionTime() == _actionTime && relatedModel.getActionAccountId() == _actionAccountId) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    private void setTypeOtherHolder(RelatedTypeOtherHolder viewHolder, View convertView) {
        // Looks up every view of the action row layout once, so getView can bind later reuses
        // without calling findViewById again.
        viewHolder.actionName = (TextView) convertView.findViewById(R.id.tv_actionName);
        viewHolder.actionTime = (TextView) convertView.findViewById(R.id.tv_actionTime);
        viewHolder.delete = (ImageView) convertView.findViewById(R.id.post_iv_related_delete);
        viewHolder.accountName = (TextView) convertView.findViewById(R.id.tv_postAcountName);
        viewHolder.actionString = (TextView) convertView.findViewById(R.id.post_list_tv_actionString);
        viewHolder.actionStatus = (FrameLayout) convertView.findViewById(R.id.post_list_fl_actionStatus);
        viewHolder.actionThumpUp = (ImageView) convertView.findViewById(R.id.post_list_iv_actionThumpUp);
        viewHolder.actionThumpDown = (ImageView) convertView.findViewById(R.id.post_list_iv_actionThumpDown);
        viewHolder.postText = (EmojiconTextView) convertView.findViewById(R.id.post_tv_related_postText);
        viewHolder.headImgView = (ImageView) convertView.findViewById(R.id.post_civ_related_userhead);
        viewHolder.postImgView = (ImageView) convertView.findViewById(R.id.iv_postPic);
        // The tag is keyed by R.layout.post_listview_related_other. getView reads the same key to
        // tell whether a recycled row already has this layout.
        convertView.setTag(R.layout.post_listview_related_other, viewHolder);
    }

    private void setTypeNewHolder(RelatedTypeNewHolder viewHolder, View convertView) {
        viewHolder.gv_imgView = (GridView) convertView.findViewById(R.id.post_gv_related_images);
        // Saves the grid height as it was inflated. getView restores this before binding, because
        // rows with more than three images enlarge the grid and the view may be reused for fewer
        // images.
        viewHolder.gridHeight = viewHolder.gv_imgView.getLayoutParams().height;
        viewHolder.accountName = (TextView) convertView.findViewById(R.id.post_tv_related_postAccountName);
        viewHolder.delete = (ImageView) convertView.findViewById(R.id.post_iv_related_delete);
        viewHolder.postText = (EmojiconTextView) convertView.findViewById(R.id.post_tv_related_postText);
        viewHolder.actionTime = (TextView) convertView.findViewById(R.id.post_iv_related_action_time);
        viewHolder.headImgView = (ImageView) convertView.findViewById(R.id.post_civ_related_userhead);
        viewHolder.shareImgView = (ImageView) convertView.findViewById(R.id.iv_share_pic);
        viewHolder.shareTitleView = (TextView) convertView.findViewById(R.id.tv_share_title);
        viewHolder.shareContentView = (TextView) convertView.findViewById(R.id.tv_share_content);
        viewHolder.shareLayout = (LinearLayout) convertView.findViewById(R.id.post_listview_ll);
        // Tagged under R.id.post_tv_related_comments, a different key from the action layout. A
        // recycled row of the other layout therefore returns null for this key.
        convertView.setTag(R.id.post_tv_related_comments, viewHolder);
    }

    public void addAll(int _loadType, List<PostRelatedModel> _postRelatedData) {
        // Pull-up appends the batch at the end with no duplicate check.
        if (_loadType == PostGlobal.NOTIFYCATION_PULLUP) {
            postRelatedData.addAll(_postRelatedData);
        } else if (_loadType == PostGlobal.NOTIFYCATION_PULLDOWN) {
            // Pull-down first drops existing entries whose id also appears in the new batch, then
            // puts the batch in front. Example: existing ids [5,4,3] and new ids [6,5] become
            // [4,3] and then [6,5,4,3], so no id appears twice.
            List<Long> relatedIds = new ArrayList<Long>();
            for (PostRelatedModel model : _postRelatedData) {
                relatedIds.add(model.getId());
            }
            Iterator<PostRelatedModel> iterator = postRelatedData.iterator();
            while (iterator.hasNext()) {
                PostRelatedModel postRelatedModel = iterator.next();
                if (relatedIds.contains(postRelatedModel.getId())) {
                    iterator.remove();
                }
            }
            // Inserting at index 0 keeps the batch's own order above all older rows.
            postRelatedData.addAll(0, _postRelatedData);
        }
        // Any other load type leaves the list unchanged but still redraws.
        notifyDataSetChanged();
    }

    public void replaceAll(List<PostRelatedModel> postRelatedData) {
        // Clears the current list in place rather than replacing the reference, so the list passed
        // to the constructor keeps reflecting the adapter's contents.
        if (null != this.postRelatedData && this.postRelatedData.size() > 0) {
            this.postRelatedData.clear();
        }
        assert this.postRelatedData != null;
        this.postRelatedData.addAll(postRelatedData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return postRelatedData == null ? 0 : postRelatedData.size();
    }

    @Override
    public PostRelatedModel getItem(int position) {
        return postRelatedData == null ? null : postRelatedData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id. After a pull-down prepend, the same entry gets a new id.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PostRelatedModel postRealted = postRelatedData.get(position);
        // Loads the post from the local store on every bind. When it returns null, the data
        // section below is skipped and the row keeps whatever its inflated or recycled views
        // already show.
        postEntity = PostDao.queryPostByPostIdAndParentId(postRealted.getPostId());
        RelatedTypeOtherHolder viewHolderComment = null;
        RelatedTypeNewHolder viewHolderPostDetail = null;
        //当前评论事件的用户头像
        String url = AvatarUtil.getSmallSizeAccountAvatarUrl(postRealted.getActionAccountId(), postRealted.getActionAccountAvatarVersion());

        if (convertView == null) {
            // 根据类型填充不同的布局
            switch (postRealted.getActionType()) {
                case PostGlobal.POST_ACTION_TYPE_POST:
                    convertView = mInflater.inflate(R.layout.post_listview_notification_related_new, null);
                    viewHolderPostDetail = new RelatedTypeNewHolder();
                    setTypeNewHolder(viewHolderPostDetail, convertView);
                    break;
                case PostGlobal.POST_ACTION_TYPE_COMMENT:
                case PostGlobal.POST_ACTION_TYPE_THUMB_UP:
                case PostGlobal.POST_ACTION_TYPE_THUMB_DOWN:
                case PostGlobal.POST_ACTION_TYPE_FORWARD:
                    convertView = mInflater.inflate(R.layout.post_listview_related_other, null);
                    viewHolderComment = new RelatedTypeOtherHolder();
                    setTypeOtherHolder(viewHolderComment, convertView);
                    break;
            }
        } else {
            // For a recycled view, the holder is read under the tag key of the layout this row
            // needs.
            switch (postRealted.getActionType()) {
                case PostGlobal.POST_ACTION_TYPE_POST:
                    viewHolderPostDetail = (RelatedTypeNewHolder) convertView.getTag(R.id.post_tv_related_comments);
                    // A null holder means the recycled view was built for the other layout, so a
                    // fresh one is inflated instead of rebinding mismatched views.
                    if (viewHolderPostDetail == null) {
                        convertView = mInflater.inflate(R.layout.post_listview_notification_related_new, null);
                        viewHolderPostDetail = new RelatedTypeNewHolder();
                        setTypeNewHolder(viewHolderPostDetail, convertView);
                        convertView.setTag(R.id.post_tv_related_comments, viewHolderPostDetail);
                    }
                    break;
                case PostGlobal.POST_ACTION_TYPE_COMMENT:
                case PostGlobal.POST_ACTION_TYPE_THUMB_UP:
                case PostGlobal.POST_ACTION_TYPE_THUMB_DOWN:
                case PostGlobal.POST_ACTION_TYPE_FORWARD:
                    viewHolderComment = (RelatedTypeOtherHolder) convertView.getTag(R.layout.post_listview_related_other);
                    if (viewHolderComment == null) {
                        convertView = mInflater.inflate(R.layout.post_listview_related_other, null);
                        viewHolderComment = new RelatedTypeOtherHolder();
                        setTypeOtherHolder(viewHolderComment, convertView);
                        convertView.setTag(R.layout.post_listview_related_other, viewHolderComment);
                    }
                    break;
            }
        }
        //加载数据
        if (null != postEntity) {
            // Formats the action time with the pattern yy-MM-dd HH:mm via DateFormatUtil.
            String actionTime = DateFormatUtil.getDateTime(postRealted.getActionTime(), "yy-MM-dd HH:mm", mContext);
            String postText = postEntity.getPostText();
            //负责创建主帖的用户帐号
            String accountName = postRealted.getPostAccountName();
            String actionString = postRealted.getActionString();
            //负责对主帖进行操作的用户名字
            String actionName = postRealted.getActionAccountName();
            // Image ids are joined by underscores; for example "12_34" gives ["12","34"]. An empty
            // string splits into [""], which the check below treats as having no image.
            String[] postImages = postEntity.getPostImagesIds().split("_");
            String postPicUrl = null;
            if (postImages.length > 0 && !TextUtils.isEmpty(postImages[0])) {
                // Only the first id becomes a thumbnail URI. Long.valueOf throws if that id is not
                // numeric.
                postPicUrl = Common.getThumbnailPicUri(3, Long.valueOf(postImages[0]));// just load one image
            }
            if (viewHolderComment != null) {
                // The action layout shows the actor's avatar through the forever-save loader with
                // rounded options.
                ImageLoaderUtil.getForeverSaveInstance().displayImage(url, viewHolderComment.headImgView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
                viewHolderComment.actionName.setText(actionName);
                viewHolderComment.accountName.setText(accountName);
                viewHolderComment.actionTime.setText(actionTime);
                String jsonContent = postRealted.getJsonContent();
                Map<String, String> shareData = null;
                try {
                    // If the JSON cannot be parsed, shareData stays null and the code below takes
                    // its no-share branches.
                    shareData = JsonHelper.toMap(jsonContent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When the post has no text, a label is chosen by shareType from the share data,
                // so the row still describes the post.
                if (Validator.isEmpty(postText)) {
                    if (shareData != null && shareData.size() > 0) {
                        int shareType = Integer.parseInt(shareData.get("shareType"));
                        switch (shareType) {
                            case 1:
                                postText = mContext.getResources().getString(R.string.post_show_meeting);
                                break;
                            case 2:
                                postText = mContext.getResources().getString(R.string.post_show_product);
                                break;
                            case 5:
                                postText = mContext.getResources().getString(R.string.post_show_product_url);
                                break;
                            case 4:
                                postText = mContext.getResources().getString(R.string.post_show_meeting_url);
                                break;
                            case 6:
                                postText = mContext.getResources().getString(R.string.post_show_post_url);
                                break;
                            case 10:
                                postText = mContext.getResources().getString(R.string.post_show_poll);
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
                            default:
                                // An unlisted shareType leaves postText empty.
                                break;
                        }
                    } else {
                        // With no share data, an empty post text is shown as the image label.
                        postText = mContext.getResources().getString(R.string.post_image);
                    }
                }
                // The post's own first image wins. Share-based images are used only when the post
                // has no image ids.
                if (null != postPicUrl) {
                    ImageLoaderUtil.getInstance().displayImage(postPicUrl, viewHolderComment.postImgView, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST_DEFAULT));
                } else {
                    if (shareData != null && shareData.size() > 0) {
                        int shareType = Integer.parseInt(shareData.get("shareType"));
                        String imgUrl = null;
                        switch (shareType) {
                            // Types 7, 8 and 9 build the picture URI from the numeric
                            // shareContentId. Other types except 10 use the shareImageUrl value
                            // directly.
                            case 7:
                            case 8:
                            case 9:
                                imgUrl = Common.getUrlPicUri(21, Long.parseLong(shareData.get("shareContentId")));
                                break;
                            case 10:
                                // On this branch postPicUrl is always null, so type 10 passes a
                                // null URL to the loader.
                                imgUrl = postPicUrl;
                                break;
                            default:
                                imgUrl = shareData.get("shareImageUrl");
                                break;
                        }
                        ImageLoaderUtil.getInstance().displayImage(imgUrl, viewHolderComment.postImgView, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST_DEFAULT));
                    } else {
                        // Neither a post image nor share data exists, so a null URL is passed here
                        // too.
                        ImageLoaderUtil.getInstance().displayImage(postPicUrl, viewHolderComment.postImgView, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST_DEFAULT));
                    }
                }
                viewHolderComment.postText.setText(postText);
                // Comments default to the image label and forwards to the forward label when their
                // action string is empty. Thumb rows leave the action string untouched because it
                // is hidden for them.
                if (postRealted.getActionType() == PostGlobal.POST_ACTION_TYPE_COMMENT) {
                    if (Validator.isEmpty(actionString)) {
                        actionString = mContext.getResources().getString(R.string.post_image);
                    }
                    viewHolderComment.actionString.setText(actionString);
                } else if (postRealted.getActionType() == PostGlobal.POST_ACTION_TYPE_FORWARD) {
                    if (Validator.isEmpty(actionString)) {
                        actionString = mContext.getResources().getString(R.string.post_forward);
                    }
                    viewHolderComment.actionString.setText(actionString);
                }
                // One listener instance serves both the delete icon and the avatar. Its onClick
                // tells them apart by view id.
                PostListClickListener clickListener = new PostListClickListener(postRealted);
                viewHolderComment.delete.setOnClickListener(clickListener);
                viewHolderComment.headImgView.setOnClickListener(clickListener);
                // Comment and forward rows show the text line and hide the status frame. Thumb
                // rows do the reverse and show exactly one of the two thumb icons.
                if (postRealted.getActionType() == PostGlobal.POST_ACTION_TYPE_COMMENT) {
                    viewHolderComment.actionString.setVisibility(View.VISIBLE);
                    viewHolderComment.actionStatus.setVisibility(View.GONE);
                } else if (postRealted.getActionType() == PostGlobal.POST_ACTION_TYPE_FORWARD) {
                    viewHolderComment.actionString.setVisibility(View.VISIBLE);
                    viewHolderComment.actionStatus.setVisibility(View.GONE);
                } else {
                    viewHolderComment.actionString.setVisibility(View.GONE);
                    viewHolderComment.actionStatus.setVisibility(View.VISIBLE);
                    if (postRealted.getActionType() == PostGlobal.POST_ACTION_TYPE_THUMB_UP) {
                        viewHolderComment.actionThumpUp.setVisibility(View.VISIBLE);
                        viewHolderComment.actionThumpDown.setVisibility(View.GONE);
                    } else {
                        viewHolderComment.actionThumpUp.setVisibility(View.GONE);
                        viewHolderComment.actionThumpDown.setVisibility(View.VISIBLE);
                    }
                }
            } else if (null != viewHolderPostDetail) {
                String jsonContent = postRealted.getJsonContent();
                // The detail layout uses avatar display options rather than the rounded normal
                // options used by the action layout.
                ImageLoaderUtil.getForeverSaveInstance().displayImage(url, viewHolderPostDetail.headImgView, ImageLoaderUtil.getAvatarDisplayImageOptions());
                ViewGroup.LayoutParams gridParams = viewHolderPostDetail.gv_imgView.getLayoutParams();
                // Restores the grid's inflated height before binding, undoing any enlargement left
                // from a previous bind of this recycled view.
                gridParams.height = viewHolderPostDetail.gridHeight;
                viewHolderPostDetail.gv_imgView.setLayoutParams(gridParams);
                // Clearing the adapter first stops a recycled grid from still showing the previous
                // post's images when this post has none.
                viewHolderPostDetail.gv_imgView.setAdapter(null);
                if (!Validator.isEmpty(postEntity.getPostImagesIds())) {
                    String[] uris = postEntity.getPostImagesIds().split("_");
                    PostItemImgGridAdapter gridAdapter = new PostItemImgGridAdapter(mContext, uris);
                    viewHolderPostDetail.gv_imgView.setAdapter(gridAdapter);
                    // More than three images need two rows. Example: a 1080 pixel wide screen
                    // gives (1080 - 100) / 3 = 326 by integer division, then times 2 gives 652.
                    if (uris.length > 3) {
                        ViewGroup.LayoutParams ivParams = viewHolderPostDetail.gv_imgView.getLayoutParams();
                        ivParams.height = (Common.getScreenWidth(mContext) - 100) / 3 * 2;
                        viewHolderPostDetail.gv_imgView.setLayoutParams(ivParams);
                    }
                }
                // The share block is hidden when the entry has no JSON. Otherwise it is shown and
                // filled from the parsed map.
                if (Validator.isEmpty(jsonContent)) {
                    viewHolderPostDetail.shareLayout.setVisibility(View.GONE);
                } else {
                    viewHolderPostDetail.shareLayout.setVisibility(View.VISIBLE);
                    Map<String, String> shareData = null;
                    try {
                        shareData = JsonHelper.toMap(jsonContent);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (shareData != null && shareData.size() > 0) {
                        String shareTitle = shareData.get("shareTitle");
                        int shareType = Integer.parseInt(shareData.get("shareType"));
                        // Share types 1 and 2 get a localized prefix before the title; for example
                        // the meeting title label, then a colon, then the shared title.
                        if (shareType == 1) {
                            shareTitle = mContext.getString(R.string.meeting_title) + ":" + shareTitle;
                        } else if (shareType == 2) {
                            shareTitle = mContext.getString(R.string.product_comment_product) + ":" + shareTitle;
                        }
                        viewHolderPostDetail.shareTitleView.setText(shareTitle);
                        viewHolderPostDetail.shareContentView.setText(shareData.get("shareContent"));
                        String imgUrl = shareData.get("shareImageUrl");
                        ImageLoaderUtil.getInstance().displayImage(imgUrl, viewHolderPostDetail.shareImgView, ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRoundedForHomeSection(MainGlobal.HOME_TYPE_POST_DEFAULT));
                    }
                }
                viewHolderPostDetail.actionTime.setText(actionTime);
                // An empty post text clears the view.
                if (!Validator.isEmpty(postText)) {
                    viewHolderPostDetail.postText.setText(postText);
                } else {
                    viewHolderPostDetail.postText.setText("");
                }
                // The account name here is the post author's name from the notification entry, not
                // the actor's name.
                viewHolderPostDetail.accountName.setText(accountName);
                PostListClickListener clickListener = new PostListClickListener(postRealted);
                viewHolderPostDetail.delete.setOnClickListener(clickListener);
                viewHolderPostDetail.headImgView.setOnClickListener(clickListener);
            }
        }

        // Each bind sets a fresh listener that captures this row's entry, so a recycled view opens
        // the post it currently shows. mContext must be an Activity for the transition call.
        if (convertView != null)
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PostViewActivity.class);
                    intent.putExtra("postId", postRealted.getPostId());
                    intent.putExtra("account_id", postRealted.getPostAccountId());
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });

        return convertView;
    }

    /**
     * Drops entries where the target account acted on a post not owned by selfAccountId. Example:
     * target 7 and self 1 remove an entry by 7 on a post by 3, but keep 7's entry on a post by 1.
     */
    public void removeMyRelationPost(long _targetAccountId, long _selfAccountId) {
        Iterator<PostRelatedModel> it = postRelatedData.iterator();
        while (it.hasNext()) {
            PostRelatedModel relatedModel = it.next();
            if (relatedModel.getActionAccountId() == _targetAccountId && relatedModel.getPostAccountId() != _selfAccountId) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Views of the action layout, filled once by setTypeOtherHolder and reused on every rebind.
     */
    private class RelatedTypeOtherHolder {
        TextView actionName;
        TextView actionTime;

        ImageView delete;
        ImageView headImgView;
        TextView accountName;
        TextView actionString;
        FrameLayout actionStatus;
        ImageView actionThumpUp;
        ImageView actionThumpDown;
        EmojiconTextView postText;
        ImageView postImgView;
    }

    /**
     * Views of the new post layout, filled once by setTypeNewHolder. gridHeight keeps the grid's
     * inflated height so it can be restored.
     */
    private class RelatedTypeNewHolder {
        GridView gv_imgView;
        int gridHeight;
        ImageView delete;
        ImageView headImgView;
        TextView accountName;
        EmojiconTextView postText;
        TextView actionTime;
        TextView shareTitleView;
        TextView shareContentView;
        ImageView shareImgView;
        LinearLayout shareLayout;
    }

    /**
     * Handles clicks on a row's child views for the entry it was built with, deciding the action
     * by the clicked view's id.
     */
    private class PostListClickListener implements View.OnClickListener {
        PostRelatedModel postRelatedEntity;

        public PostListClickListener(PostRelatedModel _postRelatedEntity) {
            this.postRelatedEntity = _postRelatedEntity;
        }

        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {

                case R.id.post_civ_related_userhead:
                    // Clicking the current user's own avatar does nothing. Any other actor opens
                    // the member page with the actor's account id.
                    if (postRelatedEntity.getActionAccountId() != LorsatoApp.getInstance().getRoot().getMe().accountId) {
                        intent = new Intent(mContext, MemberViewActivity.class);
                        intent.putExtra("account_id", postRelatedEntity.getActionAccountId());
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                    break;
                case R.id.post_listview_ll_hot_zone:
                    // This branch takes the post id from the shared postEntity field, set by the
                    // most recent getView, rather than from postRelatedEntity.
                    intent = new Intent(mContext, PostViewActivity.class);
                    intent.putExtra("postId", postEntity.getPostId());
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
                default:
                    break;
            }
        }
    }
}
