/*
 * Shows a single post with its author header, content blocks, counters and a paged list of
 * comments, and lets the viewer rate, forward, share, report, comment on or delete it. Rendering
 * reads the local database first. Anything missing is requested from the server through the C2S
 * controller, and the receiver turns the resulting broadcasts into fresh database reads and
 * redraws. postModel, postCommentList (whose size is the paging offset) and the image-id lists are
 * shared by the render methods, the receiver and the nested comment adapter. The receiver is
 * registered before any request is sent, and views are bound in initView before listeners or data
 * touch them.
 */
package com.lorsato.w.activity.post;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ShareActivity;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.adapter.post.PostContentAdapter;
import com.lorsato.w.adapter.post.PostItemImgGridAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.view.MyNestGridView;
import com.lorsato.w.components.view.MyNestListView;
import com.lorsato.w.dao.PostContentDao;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.emotion.EmojiconTextView;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PollAnswerModel;
import com.lorsato.w.model.PollQuestionModel;
import com.lorsato.w.model.PostContentModel;
import com.lorsato.w.model.PostModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.pdu.c2s.C2S_PostDetail;
import com.lorsato.w.pdu.s2c.S2C_PostNotify;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.services.PostService;
import com.lorsato.w.services.post.ParsePollQuestionHandle;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.JsonHelper;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.ParseShareUrlUtil;
import com.lorsato.w.utils.SharedPreferencesUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every tap registered in setListener, dispatching on the view id; the nested
 * comment adapter and the anonymous dialogs call back into the outer methods and fields.
 */
public class PostViewActivity extends BaseActivity implements View.OnClickListener {
    private PostContentAdapter contentAdapter;
    private PostCommentsListAdapter commentAdapter;
    private LinearLayout mCommentLayout, mFowardLayout, mThumbUpLayout,
            mThumbDownLayout;
    private ImageView mThumbUpView, mThumbDownView, mShareView;
    private ImageView mBackView, mIvShareBonus;
    private TextView mNameView, mPostIdView, mThumbUpCountView,
            mThumbDownCountView, mCommentsCountView, mViewsCountView,
            mViewsReportView;
    private ImageView mAvatarView;
    private TextView mTimeView;
    private PullToRefreshListView mContentView;
    private MyNestListView mCommentView;
    private LinearLayout mActionLayout;

    /**
     * Content rows of the post in display order; replaced wholesale from the database by
     * setContent2View and by the poll-sync broadcast rather than edited item by item here.
     */
    private ArrayList<PostContentModel> postContentLists = new ArrayList<PostContentModel>(
            0);
    /**
     * Comments loaded so far; its size is the offset for both the next database page and the next
     * server sync, so removals and appends change where paging resumes.
     */
    private List<PostModel> postCommentList = new ArrayList<PostModel>(0);

    /**
     * Display URLs of the post's image blocks; the first one becomes the share picture.
     */
    private ArrayList<String> mImageUrlList = new ArrayList<String>(0);

    private PostModel postModel;

    /**
     * Mirrors the viewer's current opinion (up, down or none) so a second tap on the same button
     * sends the matching remove request instead of another add.
     */
    private int actionThumbTag = 0;

    /**
     * postId is -1 when the launching intent carries no "postId" extra; getPostFromAccountId stays
     * 0 when the screen is opened from a shared link or without an "account_id" extra.
     */
    private long postId = 0, getPostFromAccountId = 0;
    /**
     * Text of the first text block, used as the share title; null when the post has no text block.
     */
    private String shareTitleStr;

    private View mHeaderView, mFooterView;

    /**
     * Original-size image URIs rebuilt from mAllRelatedImgIds by filterAllImageIds and handed to
     * the content adapter and the comment screen for full-screen preview.
     */
    private ArrayList<String> mPreviewAllImage = new ArrayList<String>(0);
    /**
     * Ids of every image seen so far, post images first and then comment images as rows are drawn;
     * isExistedImgId keeps comment ids from repeating.
     */
    private ArrayList<Long> mAllRelatedImgIds = new ArrayList<Long>(0);

    /**
     * True until the first comment page is read, so only that first read decides whether a server
     * comment sync is needed.
     */
    private boolean isFirstOpen = false;
    /**
     * Keeps shareTitleStr pinned to the first text block even when content is reloaded.
     */
    private boolean isFirstPostText = true;
    /**
     * Ensures the referral update is sent at most once per screen instance.
     */
    private boolean bUpdateReferal = false;
    private LoadingCartoonDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.post_view_activity);

        // A data URI means the screen was opened from a shared link; otherwise the ids come from
        // intent extras.
        Uri uri = getIntent().getData();
        // share jumped
        if (uri == null) {
            postId = getIntent().getLongExtra("postId", -1);
            getPostFromAccountId = getIntent().getLongExtra("account_id", 0);
        } else {
            // The link carries another URI in its "uid" query parameter; parsePostShareUrl returns
            // an array whose first element is taken as the post id. No account id is read on this
            // path, so getPostFromAccountId keeps 0.
            String uid = uri.getQueryParameter("uid");
            Uri uUri = Uri.parse(uid);
            postId = ParseShareUrlUtil.parsePostShareUrl(uUri)[0];
        }

        // Set before getData so the first comment read can decide whether to request comments from
        // the server.
        isFirstOpen = true;
        // Registered first because getData and the sync calls below send requests whose replies
        // come back as broadcasts, and a broadcast sent before registration does not reach this
        // receiver.
        addReceiver();
        initView();
        setListener();
        getData();
        setData2View();
        syncPostStatus();
        // synchronize post poll status
        syncPostPollStatus();
    }

    private void getData() {
        // With no stored post, header and footer are hidden and a server fetch starts; the
        // receiver's get_post_detail case later reloads from the database and calls setData2View.
        getDataFromDB();
        if (postModel == null) {
            mHeaderView.setVisibility(View.GONE);
            mFooterView.setVisibility(View.GONE);
            getPostFromServer();
        }
    }

    // Synchronize post status
    private void syncPostStatus() {
        // Asks the server for fresh counters of this one post; the receiver's S2C_PostStatus sync
        // case rereads postModel and redraws the counters.
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                .syncPostStatus(new Long[]{postId});
    }

    // Synchronize post poll status
    private void syncPostPollStatus() {
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                .syncPostPollStatus(postId);
    }

    private void getDataFromDB() {
        // Replaces postModel with the stored row, or null when nothing is stored; every later
        // method that dereferences postModel depends on this having found a row.
        postModel = PostDao.queryPostByPostIdAndParentId(postId);
    }

    private void setData2View() {
        // Everything below needs a loaded postModel; with none, the action bar is hidden and the
        // share icon made invisible.
        if (postModel != null) {
            mActionLayout.setVisibility(View.VISIBLE);
            mHeaderView.setVisibility(View.VISIBLE);
            mFooterView.setVisibility(View.VISIBLE);
            String postAccountUrl = AvatarUtil.getSmallSizeAccountAvatarUrl(
                    postModel.getAccountId(),
                    postModel.getAccountAvatarVersion());
            // Account avatar
            ImageLoaderUtil.getForeverSaveInstance().displayImage(
                    postAccountUrl, mAvatarView,
                    ImageLoaderUtil.getAvatarDisplayImageOptions());
            // Account name
            mNameView.setText(postModel.getAccountName());

            mShareView.setVisibility(View.VISIBLE);
            // Post id show
            mPostIdView.setText(String.format(getString(R.string.post_id), postId));
            // The viewer's own post: forwarding, rating and reporting are hidden and the header
            // delete icon is shown.
            if (LorsatoApp.getInstance(this).getRoot().getMe().accountId == postModel
                    .getAccountId()) {
                mFowardLayout.setVisibility(View.GONE);
                mThumbDownLayout.setVisibility(View.GONE);
                mThumbUpLayout.setVisibility(View.GONE);
                mViewsReportView.setVisibility(View.GONE);
                mHeaderView.findViewById(R.id.iv_delete).setVisibility(View.VISIBLE);
            } else {
                setThumbStatus(postModel.getOpinion()); // Set thumb-button status
            }
            // When shown, the bonus icon opens showShareBonusDialog on tap.
            if (postModel.getbBonus()) {
                mIvShareBonus.setVisibility(View.VISIBLE);
            } else {
                mIvShareBonus.setVisibility(View.GONE);
            }
            // Post action time show
            mTimeView.setText(DateFormatUtil.getDateTime(postModel.getTime(),
                    "yy-MM-dd HH:mm"));

            // Content goes first so shareTitleStr and the post image ids exist before comment rows
            // add their own image ids.
            setContent2View();
            setPostCount2View();
            setComment2View();
        } else {
            mActionLayout.setVisibility(View.GONE);
            mShareView.setVisibility(View.INVISIBLE);
        }
    }

    private void getPostFromServer() {
        // The dialog is dismissed by whichever broadcast arrives next, since onReceive always
        // stops it at its end.
        showProgressDialog();
        refreshPost();
    }

    private void refreshPost() {
        // Offline, only a toast is shown and no request is sent.
        if (DeviceUtil.isNetConnected(this)) {
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                    .getPostDetail(C2S_PostDetail.TYPE_GET_POST_DETAIL, postId);
        } else {
            Toast.makeText(this, getString(R.string.net_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mShareView = (ImageView) findViewById(R.id.iv_share);
        // post content view
        mContentView = (PullToRefreshListView) findViewById(R.id.psv_content_view);
        // content header view
        mHeaderView = LayoutInflater.from(this).inflate(
                R.layout.post_view_header, null);
        // content footer view
        mFooterView = LayoutInflater.from(this).inflate(
                R.layout.post_view_footer, null);

        mAvatarView = (ImageView) mHeaderView.findViewById(R.id.iv_head);
        mNameView = (TextView) mHeaderView.findViewById(R.id.tv_name);
        mPostIdView = (TextView) mHeaderView.findViewById(R.id.tv_post_ID);
        mTimeView = (TextView) mHeaderView.findViewById(R.id.tv_time);
        // comment show list view
        mCommentView = (MyNestListView) mFooterView.findViewById(R.id.lv_comment);

        // thumb-up-action count
        mThumbUpCountView = (TextView) mFooterView
                .findViewById(R.id.tv_thumbUpCount);
        // thumb-down-action count
        mThumbDownCountView = (TextView) mFooterView
                .findViewById(R.id.tv_thumbDownCount);
        // comment-action count
        mCommentsCountView = (TextView) mFooterView
                .findViewById(R.id.tv_commentsCount);
        // view-action count
        mViewsCountView = (TextView) mFooterView
                .findViewById(R.id.tv_viewCount);
        mViewsReportView = (TextView) mFooterView
                .findViewById(R.id.tv_report);
        mIvShareBonus = (ImageView) mFooterView
                .findViewById(R.id.post_iv_bonus);
        //Thumbup click layout
        mThumbUpLayout = (LinearLayout) findViewById(R.id.ll_thumb_up);
        // Thumbdown click layout
        mThumbDownLayout = (LinearLayout) findViewById(R.id.ll_thumb_down);
        // Comment click layout
        mCommentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        // Forward click layout
        mFowardLayout = (LinearLayout) findViewById(R.id.ll_forward);
        // Thumbup icon view
        mThumbUpView = (ImageView) findViewById(R.id.iv_thumb_up);
        //Thumbdown icon view
        mThumbDownView = (ImageView) findViewById(R.id.iv_thumb_down);

        mActionLayout = (LinearLayout) findViewById(R.id.ll_action);

        // TextView applies its filters to text set in code too, so account names longer than 12
        // characters are cut to their first 12.
        InputFilter[] accountNameFilter = new InputFilter[1];
        accountNameFilter[0] = new InputFilter.LengthFilter(12);
        mNameView.setFilters(accountNameFilter);

        // Header and footer are inflated without a parent and attached to the pull-to-refresh
        // list, so they scroll with the content rows; the comment list lives inside the footer.
        mContentView.addHeadView(mHeaderView);
        mContentView.addFootView(mFooterView);
        mContentView.setAdapter(null);

        // The last-updated label of the pull-down header is read from shared preferences under the
        // given key.
        mContentView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                SharedPreferencesUtil.readValueByKey(this,
                        "update_time_meeting_home_upcoming"));
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mCommentLayout.setOnClickListener(this);
        mFowardLayout.setOnClickListener(this);
        mThumbUpLayout.setOnClickListener(this);
        mThumbDownLayout.setOnClickListener(this);
        mAvatarView.setOnClickListener(this);
        mViewsReportView.setOnClickListener(this);
        mIvShareBonus.setOnClickListener(this);
        // The delete icon sits in the inflated header, so it is found there rather than in the
        // activity layout.
        mHeaderView.findViewById(R.id.iv_delete).setOnClickListener(this);

        // Pull up to load more comments
        mContentView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Online, the next page is read from the database at offset
                        // postCommentList.size(), and setComment2View itself asks the server when
                        // the database returns nothing; offline, the spinner is stopped at once
                        // since no request is sent.
                        if (DeviceUtil.isNetConnected(PostViewActivity.this)) {
                            setComment2View(); // Load comment from database
                        } else {
                            Toast.makeText(PostViewActivity.this,
                                    getString(R.string.net_error),
                                    Toast.LENGTH_SHORT).show();
                            refreshView.onRefreshComplete();
                        }
                    }
                });
    }

    private void pullUp2LoadMore() {
        // Local comments offset
        int offset = 0;
        if (postCommentList != null) {
            offset = postCommentList.size();
        }
        // Example: with 40 comments shown the request is offset 40, count 20; the receiver's
        // sync_comment_list case handles the result.
        LorsatoApp.getInstance(this)
                .getRoot()
                .getC2SCtrl()
                .syncPostComment(postId, offset, 20);
    }

    private void setContent2View() {
        // A null list means no content rows are stored yet, which falls through to a server fetch.
        postContentLists = PostContentDao
                .queryPostContentList(postModel.getPostId());
        if (postContentLists != null) {
            mImageUrlList.clear();
            for (PostContentModel postContentModel : postContentLists) {
                // Image ids are appended to mAllRelatedImgIds without clearing it, so post images
                // stay ahead of comment images in the preview order.
                if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_IMG) { // Image
                    String imageUrl = Common.getImageUrl(3,
                            postContentModel.getContentId());
                    mImageUrlList.add(imageUrl);
                    mAllRelatedImgIds.add(postContentModel.getContentId());
                } else if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_TEXT && isFirstPostText) { // Context text
                    shareTitleStr = postContentModel.getContent();
                    isFirstPostText = false;
                }
            }
            setContentAdapter();
        } else { // Need refresh post from Server
            getPostFromServer();
        }
    }

    private void setContentAdapter() {
        // The adapter is created once and later fed new lists via setData, so the list keeps the
        // same adapter across reloads.
        if (contentAdapter == null) {
            long reffereId;
            // 0 is the reffer, otherwise the owner of post
            if (postModel.getbShareFixed() == 0) {
                // When opened from a shared link this is 0.
                reffereId = getPostFromAccountId;
            } else {
                reffereId = postModel.getAccountId();
            }
            contentAdapter = new PostContentAdapter(this, postContentLists,
                    mPreviewAllImage, false, reffereId);
            mContentView.setAdapter(contentAdapter);
            // The preview list passed in may still be empty here; filterAllImageIds fills it after
            // comments load.
            contentAdapter.updateDdata(mPreviewAllImage);
        } else {
            contentAdapter.setData(postContentLists, mPreviewAllImage);
        }
        updateReferal();
    }

    private void updateReferal() {
        // Example: embed rows with shareType 4 / shareId "77" and shareType 2 / shareId "9"
        // produce ["1","77","2","9"]; types 1 and 4 map to "1", types 2 and 5 to "2", and any
        // other type adds nothing.
        if (!bUpdateReferal && postContentLists != null) {
            bUpdateReferal = true;
            ArrayList<String> data = new ArrayList<String>(0);
            Map<String, String> shareData = null;
            for (PostContentModel postContentModel : postContentLists) {
                // Reset for each row so a non-embed row or a failed parse is not handled with the
                // previous row's map.
                shareData = null;
                if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_EMBED) { // Referal Product & Meeting
                    String content = postContentModel.getContent();
                    try {
                        // A JSONException here leaves shareData null for this row.
                        shareData = JsonHelper.toMap(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (shareData != null && shareData.size() > 0) {
                    int shareType = Integer.parseInt(shareData
                            .get("shareType"));
                    String id = shareData.get("shareId");
                    if ((1 == shareType)
                            || (4 == shareType)) {
                        data.add(Integer
                                .toString(1));
                        data.add(id);
                    } else if ((2 == shareType)
                            || (5 == shareType)) {
                        data.add(Integer
                                .toString(2));
                        data.add(id);
                    }
                }
            }
            if (data.size() > 0) {
                // The account that led the viewer here is credited; when none was passed (0) the
                // post owner is used.
                long referalId = getPostFromAccountId;
                if (getPostFromAccountId == 0) {
                    referalId = postModel.getAccountId();
                }
                LorsatoApp.getInstance()
                        .getRoot()
                        .getC2SCtrl()
                        .updateMeetingOrProductReferalsInPost(referalId, data);
            }
        }
    }

    // Post comment data source
    private void setComment2View() {
        // Pages of 20 from the database start at the number of comments already shown.
        int offset = 0;
        if (postCommentList != null) {
            offset = postCommentList.size();
        }
        List<PostModel> postComments = null;
        if (postModel != null) {
            postComments = PostDao.queryPostCommentListByParentId(
                    postModel.getPostId(), offset, 20);
        }
        if (postComments != null) {
            // A separate read of up to 21 comments from the start tells whether the database holds
            // fewer than a full page; on the first open that triggers a server sync.
            List<PostModel> postCommentInLocal = PostDao
                    .queryPostCommentListByParentId(postModel.getPostId(), 0,
                            21);
            if (isFirstOpen
                    && postCommentInLocal != null
                    && postCommentInLocal.size() < 20) {
                isFirstOpen = false;
                // Sent before addAll, so the request offset is the pre-append size. Example: first
                // open, 5 stored comments → 5 read, 5 < 20, server sync from offset 0, then the 5
                // are appended.
                pullUp2LoadMore();
            }
            // Appended, not replaced, so each pull-up extends the list by one page.
            postCommentList.addAll(postComments);
            setCommentAdapter();
        } else { // Need to server to get, set post comment
            // No page came back from the database, so the server is asked for the page at the
            // current offset.
            pullUp2LoadMore();
        }
    }

    private void setCommentAdapter() {
        // Created on first use; afterwards only notified, since it reads postCommentList directly.
        if (commentAdapter == null) {
            commentAdapter = new PostCommentsListAdapter();
            mCommentView.setAdapter(commentAdapter);
        } else {
            commentAdapter.notifyDataSetChanged();
        }
        // Always ends the pull-up spinner and rebuilds the preview URI list, which picks up
        // comment image ids collected while rows were drawn.
        mContentView.onRefreshComplete();
        filterAllImageIds();
    }

    private boolean isExistedImgId(long _imageId) {
        // Compares unboxed values, so equal ids match even when they are different Long instances.
        for (Long imgId : mAllRelatedImgIds) {
            if (imgId.longValue() == _imageId) {
                return true;
            }
        }
        return false;
    }

    protected void go2MemberVeiw(PostModel postModel) {
        // Opens the author's profile by account id with the left-slide animation.
        Intent intent = new Intent(this, MemberViewActivity.class);
        intent.putExtra("account_id", postModel.getAccountId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void addThumbResult(Intent intent, int _UpOrDownOpinionType) {
        // A result of 1 counts as success and redraws the buttons for the given opinion; any other
        // value only shows the failure toast and leaves the buttons as they were.
        if (intent.getIntExtra("post_change_thumb_up_or_down", 0) == 1) {
            MyToastUtil.showToast(this, R.string.post_operation_success,
                    Toast.LENGTH_SHORT);
            setThumbStatus(_UpOrDownOpinionType);
        } else {
            MyToastUtil.showToast(this, R.string.post_operation_failed,
                    Toast.LENGTH_SHORT);
        }
    }

    private void setPostCount2View() {
        // The four counters come from postModel as last read from the database, so they change
        // only after getDataFromDB reruns.
        if (postModel != null) {
            String _viewCount = Integer.toString(postModel.getViewCount());
            String _thumpUpCount = Integer
                    .toString(postModel.getThumpUpCount());
            String _thumpDownCount = Integer.toString(postModel
                    .getThumpDownCount());
            String _commentCount = Integer
                    .toString(postModel.getCommentCount());

            mThumbUpCountView.setText(_thumpUpCount);
            mThumbDownCountView.setText(_thumpDownCount);
            mCommentsCountView.setText(_commentCount);
            mViewsCountView.setText(_viewCount);
            setThumbStatus(postModel.getOpinion());// Set the thumb-up/down icon
            // status
        }
    }

    // opinion: 1 thumb up, 2 thumb down, otherwise none
    private void setThumbStatus(int opinion) {
        // Stored first so onClick toggles against the state now on screen.
        actionThumbTag = opinion;
        // A thumb-up hides the thumb-down button, so the viewer can only undo the choice, not
        // switch directly to the other one.
        if (actionThumbTag == PostGlobal.POST_TYPE_OPINION_UP) {
            setBackgroudResource(R.drawable.thumb_upfill, R.drawable.thumb_down);
            mThumbDownLayout.setVisibility(View.GONE);
            mThumbUpLayout.setVisibility(View.VISIBLE);
            mThumbUpLayout.setClickable(true);// a second tap undoes it (onClick)
        } else if (actionThumbTag == PostGlobal.POST_TYPE_OPINION_DOWN) {
            setBackgroudResource(R.drawable.thumb_up, R.drawable.thumb_downfill);
            mThumbUpLayout.setVisibility(View.GONE);
            mThumbDownLayout.setVisibility(View.VISIBLE);
            mThumbDownLayout.setClickable(true);
        } else {
            // No opinion: both buttons shown in outline and both clickable.
            setBackgroudResource(R.drawable.thumb_up, R.drawable.thumb_down);
            mThumbDownLayout.setVisibility(View.VISIBLE);
            mThumbUpLayout.setClickable(true);// Current is idle state, so the
            // thumb-up-layout can be clicked
            mThumbUpLayout.setVisibility(View.VISIBLE);
            mThumbDownLayout.setClickable(true);
        }
    }

    // Set thumb-icon-bitmap-resources
    private void setBackgroudResource(int _thumbUpImageViewResourceId,
                                      int _thumbDownImageViewResourceId) {
        // Icons are set as view backgrounds, not image sources.
        mThumbUpView.setBackgroundResource(_thumbUpImageViewResourceId);
        mThumbDownView.setBackgroundResource(_thumbDownImageViewResourceId);
    }

    private void forwardPost() {
        // Forwards only when online and the post belongs to someone else; otherwise the
        // network-error toast is shown. The receiver's post_forward case shows the outcome.
        if (DeviceUtil.isNetConnected(this)
                && LorsatoApp.getInstance(this).getRoot().getMe().accountId != postModel.getAccountId()) {
            showProgressDialog();
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                    .doPostActionForward(postId);
        } else {
            Toast.makeText(this, getString(R.string.net_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            case R.id.iv_back: // Back click event of Top-Nav.
                onBackPressed();
                break;
            case R.id.iv_delete:
                delPost();
                break;
            case R.id.ll_thumb_up: // Thubup click
                // Taps on the viewer's own post send nothing.
                long accountId = LorsatoApp.getInstance(this).getRoot().getMe().accountId;
                if (accountId != postModel.getAccountId()) {
                    // Already thumbed up: the tap removes it; otherwise it adds one. The
                    // receiver's post_add_thumb_* and post_del_thumb_* cases handle the replies.
                    if (actionThumbTag == PostGlobal.POST_TYPE_OPINION_UP) {
                        LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                                .doPostActionDelThumbUp(postId);
                    } else {
                        LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                                .doPostActionThumbUp(postId);
                    }
                }
                break;
            case R.id.ll_thumb_down: // Thubdown click
                long accountId2 = LorsatoApp.getInstance(this).getRoot().getMe().accountId;
                if (accountId2 != postModel.getAccountId()) {
                    if (actionThumbTag == PostGlobal.POST_TYPE_OPINION_DOWN) {
                        LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                                .doPostActionDelThumbDown(postId);
                    } else {
                        LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                                .doPostActionThumbDown(postId);
                    }
                }
                break;
            case R.id.iv_head: // Head click
                go2MemberVeiw(postModel);
                break;
            case R.id.ll_comment: // Comment click
                addComment();
                break;
            case R.id.ll_forward: // Forward click
                forwardPost();
                break;
            case R.id.iv_share: // Share click
                sharePostImage();
                break;
            case R.id.tv_report:
                // Complain
                Intent intent = new Intent(this, PostComplainActivity.class);
                intent.putExtra("postId", postId);
                intent.putExtra("post_parent_Id", 0l);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            case R.id.post_iv_bonus:
                showShareBonusDialog();
                break;
            default:
                break;
        }
    }

    private void showShareBonusDialog() {
        // The only action offered is sharing the post; setClose(null) gives the close control no
        // callback.
        new CommonDialog(this)
                .setClose(null)
                .setTitle(getString(R.string.post_share_bonus_dialog_title))
                .setMessage(
                        getString(R.string.post_referral_bonus_dialog_msg))
                .setPositiveButton(getString(R.string.post_share_bonus_share),
                        new CommonDialog.OnClickCallback() {

                            @Override
                            public void onClick() {
                                sharePostImage();
                            }
                        }).show();
    }

    private void delPost() {
        CommonDialog customDialog = new CommonDialog(this);
        // Deletion runs only after confirmation; this screen leaves when the receiver's del_post
        // case reports success for this post.
        customDialog
                .setTitle(getString(R.string.post_hint))
                .setMessage(getString(R.string.post_deleted_whole))
                .setPositiveButton(getString(R.string.confirm),
                        new CommonDialog.OnClickCallback() {
                            @Override
                            public void onClick() {
                                showProgressDialog();
                                LorsatoApp.getInstance(PostViewActivity.this)
                                        .getRoot().getC2SCtrl()
                                        .doPostActionDelPost(postId);
                            }
                        }).setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void addComment() {
        // Go to add post comment function
        Intent intent = new Intent(this, PostAddActivity.class);
        // The extras pass this post as parent, its owner, and the mode string "add_comment"; this
        // screen learns of a new comment through the add_post_successed broadcast.
        intent.putExtra("parent_id", postId);
        intent.putExtra("parent_account_id",
                postModel.getAccountId());
        intent.putExtra("add_post_or_add_comment",
                "add_comment");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    // Share the post with its first image
    private void sharePostImage() {
        Intent intent = new Intent(this, ShareActivity.class);
        // image url
        String imageUrl = "drawable://2130837593";
        // Without any image block the fixed drawable URI above is what gets shared.
        if (mImageUrlList.size() > 0) {
            imageUrl = mImageUrlList.get(0);
        }
        intent.putExtra("share_image_url", imageUrl);
        // The bonus flag is carried as 1.0 or 0; the title is null when the post has no text
        // block.
        ShareModel shareModel = new ShareModel("post", postId, shareTitleStr, null, imageUrl, 1, postModel.getbBonus() ? 1.0 : 0, 0);
        intent.putExtra("share_model", shareModel);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    // add receiver
    private void addReceiver() {
        // Every action listed here is handled in onReceive; an action missing from this filter is
        // never delivered to it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_lorsato_activity_post_PostViewActivity_get_post_detail");
        filter.addAction("post_add_thumb_up");
        filter.addAction("post_add_thumb_down");
        filter.addAction("post_del_thumb_up");
        filter.addAction("post_del_thumb_down");
        filter.addAction("com_lorsato_pdu_s2c_S2C_PostStatus_sync_status");
        filter.addAction("post_status_sync_poll_status");
        filter.addAction("com_lorsato_activity_post_PostViewActivity_sync_comment_list");
        filter.addAction("com_lorsato_activity_post_PostViewActivity_action_del_comment");
        filter.addAction("com_lorsato_fragment_MainTabFmPost_action_del_post");
        filter.addAction("com_lorsato_fragment_MainTabFmPost_del_post");
        filter.addAction("com_lorsato_fragment_MainTabFmPost_del_comment");
        filter.addAction("com_lorsato_Post_comment_not_exist");
        filter.addAction("com_lorsato_activity_post_PostPreviewActivity_add_post_successed");
        filter.addAction("post_action_have_be_delete_post");
        filter.addAction("post_forward");
        filter.addAction("post_notify_poll");
        // Android 13 and later take the not-exported flag; older versions register with a
        // permission, so only senders holding CommonGlobal's permission can deliver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each case reloads what its broadcast changed; the two lines after the switch run for
            // every action.
            switch (action) {
                case "com_lorsato_activity_post_PostViewActivity_sync_comment_list":
                    @SuppressWarnings("unchecked")
                    ArrayList<PostModel> commentList = (ArrayList<PostModel>) intent
                            .getSerializableExtra("post_comment_entities");
                    // A non-empty batch means new rows were stored, so the next page is read from
                    // the database and counters resynced; an empty batch only ends the spinner via
                    // setCommentAdapter.
                    if (commentList != null && commentList.size() > 0) {
                        setComment2View();
                        syncPostStatus();
                    } else {
                        setCommentAdapter();
                    }
                    break;
                case "com_lorsato_activity_post_PostViewActivity_get_post_detail":
                    getDataFromDB();
                    if (postModel == null) { // already deleted
                        showPostDeleteDialog();
                    } else {
                        setData2View();
                    }
                    break;
                case "com_lorsato_activity_post_PostPreviewActivity_add_post_successed":
                    // A new comment exists: counters are resynced and comments fetched from the
                    // server at the current offset.
                    syncPostStatus();
                    pullUp2LoadMore();
                    break;
                case "post_add_thumb_up":
                    long targetThumbUpPostId = intent.getLongExtra(
                            "postId", -1);
                    int thumbResult = intent.getIntExtra(
                            "post_change_thumb_up_or_down", 0);
                    // Only a successful result for this post changes the model and buttons; a
                    // failed add shows no toast here.
                    if (postId == targetThumbUpPostId && thumbResult == 1) {
                        postModel
                                .setOpinion(PostGlobal.POST_TYPE_OPINION_UP);
                        addThumbResult(intent,
                                PostGlobal.POST_TYPE_OPINION_UP);
                        syncPostStatus();
                    }
                    break;
                case "post_add_thumb_down":
                    long targetThumbDownPostId = intent.getLongExtra(
                            "postId", -1);
                    int thumbResult2 = intent.getIntExtra(
                            "post_change_thumb_up_or_down", 0);
                    if (postId == targetThumbDownPostId && thumbResult2 == 1) {
                        postModel
                                .setOpinion(PostGlobal.POST_TYPE_OPINION_DOWN);
                        addThumbResult(intent,
                                PostGlobal.POST_TYPE_OPINION_DOWN);
                        syncPostStatus();
                    }
                    break;
                case "post_del_thumb_up":
                case "post_del_thumb_down":
                    // Removal results for either button share this branch: the opinion is cleared
                    // only on success, while the toast is shown for both outcomes.
                    if (postModel != null) {
                        if (intent.getIntExtra("post_change_thumb_up_or_down", 0) == 1) {
                            postModel
                                    .setOpinion(PostGlobal.POST_TYPE_OPINION_NULL);
                        }
                        addThumbResult(intent,
                                PostGlobal.POST_TYPE_OPINION_NULL);
                        syncPostStatus();
                    }
                    break;
                case "com_lorsato_pdu_s2c_S2C_PostStatus_sync_status":
                    // The sync wrote counters to the database, so they are reread before
                    // redrawing.
                    getDataFromDB();
                    setPostCount2View();
                    break;
                case "post_status_sync_poll_status":
                    long syncPostId = intent.getLongExtra("postId", -1);
                    @SuppressWarnings("unchecked")
                    ArrayList<PollQuestionModel> syncQuestions = (ArrayList<PollQuestionModel>) intent
                            .getSerializableExtra("post_poll_questions");
                    @SuppressWarnings("unchecked")
                    ArrayList<Long> syncPollContentIds = (ArrayList<Long>) intent
                            .getSerializableExtra("post_poll_content_ids");
                    // Content is reloaded only when the broadcast carries this post's id, and it
                    // replaces postContentLists.
                    if (syncPostId == postId) {
                        // Content is reread because the poll rows are rewritten from the stored
                        // content before being saved back.
                        postContentLists = PostContentDao.queryPostContentList(syncPostId);
                        syncPollsStatus(postContentLists, syncPollContentIds, syncQuestions);
                    }
                    break;
                case "com_lorsato_activity_post_PostViewActivity_action_del_comment":
                        // A comment removed elsewhere is dropped locally by id, then the list is
                        // redrawn and counters resynced.
                        long commentId = intent.getLongExtra(
                                "action_delete_commentId",
                                0l);
                        syncPostStatus();
                        deleteComentFromList(commentId);
                        setCommentAdapter();
                    break;
                case "com_lorsato_fragment_MainTabFmPost_action_del_post": // when operation my post
                    // A background instance finishes whatever post id the broadcast names; only
                    // the front screen compares ids and shows the dialog.
                    if (LorsatoApp.currentActivity == PostViewActivity.this) {
                        long deletePostId = intent.getLongExtra(
                                "delete_postId", 0);
                        if (deletePostId == postId) {
                            showPostDeleteDialog();
                        }
                    } else {
                        // Another screen is in front, so leave this one
                        onBackPressed();
                    }
                    break;
                case "com_lorsato_fragment_MainTabFmPost_del_post": // result of deleting my post
                    // Leaves only when deletion succeeded and the notification names this post.
                    if (intent.getIntExtra("com_lorsato_fragment_MainTabFmPost_del_post_result", 0) == 1
                            && intent.getLongExtra("notify_delete_postId", 0) == postId) {
                        onBackPressed();
                    }
                    break;
                case "com_lorsato_fragment_MainTabFmPost_del_comment": // result of deleting my comment
                    if (intent.getIntExtra("com_lorsato_fragment_MainTabFmPost_del_comment_result", 0) == 1) {
                        syncPostStatus();
                        deleteComentFromList(intent.getLongExtra("notify_delete_commentId", 0));
                        setCommentAdapter();
                    }
                    break;
                case "com_lorsato_Post_comment_not_exist": // when operation my comment
                    // The comment id is read from the "delete_postId" extra; the adapter removes
                    // it and redraws when the adapter exists.
                    long commentId2 = intent.getLongExtra(
                            "delete_postId", 0l);
                    if(commentAdapter != null){
                        commentAdapter.delComment(commentId2);
                    }
                    break;
                case "post_action_have_be_delete_post":
                    int deleteType = intent.getIntExtra(
                            "post_type_delete", 0);
                    // Other delete types are ignored here.
                    if (deleteType == S2C_PostNotify.TYPE_POST_NOT_EXIST) {
                        showPostDeleteDialog();
                    }
                    break;
                case "post_forward":
                    int forwardState = intent.getIntExtra("post_forward_state",
                            0);
                    // Toast to show the forward result.
                    if (forwardState == 1) {
                        MyToastUtil.showToast(PostViewActivity.this,
                                R.string.post_forward_successfully,
                                Toast.LENGTH_SHORT);
                    } else {
                        MyToastUtil.showToast(PostViewActivity.this,
                                R.string.post_forward_fail, Toast.LENGTH_SHORT);
                    }
                    break;
                case "post_notify_poll":
                    int pollState = intent.getIntExtra("post_poll_state",
                            0);
                    // This local postId shadows the field, so the poll resync uses the id from the
                    // broadcast.
                    long postId = intent.getLongExtra("postId", -1);
                    if (pollState == 1) {
                        MyToastUtil.showToast(PostViewActivity.this, R.string.post_poll_success,
                                Toast.LENGTH_SHORT);
                        LorsatoApp.getInstance(PostViewActivity.this).getRoot().getC2SCtrl()
                                .syncPostPollStatus(postId);
                    } else {
                        MyToastUtil.showToast(PostViewActivity.this, R.string.post_poll_failed,
                                Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
            // Runs for every received action, so any reply ends the loading dialog and the pull
            // spinner.
            stopProgressDialog();
            mContentView.onRefreshComplete();
        }
    };

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the window still exists; the receiver registered in
        // onCreate is removed here.
        stopProgressDialog();
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    // When have deleted comment by others, need remove it from list
    protected void deleteComentFromList(long postId) {
        // Removes every comment with the id; the iterator is used so removal during iteration does
        // not throw ConcurrentModificationException. The parameter named postId is a comment id
        // and shadows the field.
        for (Iterator<PostModel> iterator = postCommentList.iterator(); iterator.hasNext(); ) {
            PostModel postModel = iterator.next();
            if (postModel.getPostId() == postId) {
                iterator.remove();
            }
        }
    }

    protected void showPostDeleteDialog() {
        // Not cancellable, so the only way out is the button, which leaves the screen.
        new CommonDialog(PostViewActivity.this)
                .setMessage(getString(R.string.post_have_deleted))
                .setCancel(false)
                .setPositiveButton(getString(R.string.ok),
                        new CommonDialog.OnClickCallback() {
                            @Override
                            public void onClick() {
                                onBackPressed();
                            }
                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK triggers a comment sync at the current offset.
        if (resultCode == RESULT_OK && requestCode == 10) {
            pullUp2LoadMore();
        }
    }

    private void showProgressDialog() {
        // Created lazily on first use and reused afterwards.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this,
                    getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The dialogs and receiver also exit through here, each time finishing with the
        // right-slide animation.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    private void jumpToCommentViewActivity(PostModel postModel) {
        // Refreshed first so the comment screen receives preview URIs for all images seen so far.
        filterAllImageIds();
        Intent intent = new Intent(this, PostCommentViewActivity.class);
        intent.putExtra("postId", postModel.getPostId());
        intent.putExtra("post_all_img_id", mPreviewAllImage);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void filterAllImageIds() {
        // Rebuilt from scratch each time, one original-size URI per id, in the same order as
        // mAllRelatedImgIds.
        mPreviewAllImage.clear();
        for (Long l : mAllRelatedImgIds) {
            String imgUri = Common.getOrignalPicUri(3, l);
            mPreviewAllImage.add(imgUri);
        }
    }

    // Synchronize polls status when post status changed
    private void syncPollsStatus(ArrayList<PostContentModel> postContentLists,
                                 ArrayList<Long> syncPollContentIds,
                                 ArrayList<PollQuestionModel> syncQuestions) {
        // Poll rows are matched to the synced data by their position among poll rows, not by
        // overall content index.
        ArrayList<PostContentModel> pollContentLists = new ArrayList<PostContentModel>(0);
        if (postContentLists != null) {
            for (PostContentModel postContentModel : postContentLists) {
                if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_POLL) { // Poll question content
                    pollContentLists.add(postContentModel);
                }
            }
        }
        // The loop stops at the shorter list. Example: poll rows with ids 11 and 12 and synced ids
        // [11, 13] update the first row and skip the second.
        for (int i = 0; i < syncPollContentIds.size() && i < pollContentLists.size(); i++) {
            long syncContentId = syncPollContentIds.get(i).longValue();
            if (pollContentLists.get(i).getContentId() == syncContentId) {
                String pollContent = pollContentLists.get(i).getContent();
                // Empty poll content is left as is.
                if (!Validator.isEmpty(pollContent)) {
                    try {
                        JSONObject qstJsonObject = new JSONObject(pollContent);
                        // The question's participant total is overwritten from the i-th synced
                        // question.
                        qstJsonObject.put("patcipantNums",
                                syncQuestions.get(i).getParticipantNumbers());
                        JSONArray allAnswerJsonArray = qstJsonObject.getJSONArray(
                                "pollAnswers");
                        for (int j = 0; j < (allAnswerJsonArray).length(); j++) {
                            JSONObject answerJsonObj = allAnswerJsonArray.getJSONObject(j);
                            // Answers are also paired by index j and updated only when the ids
                            // match; an answer whose id differs keeps its stored values.
                            PollAnswerModel answerModel = syncQuestions.get(i).getAllAnswers().get(j);
                            if (answerJsonObj.getLong("id")
                                    == answerModel.getId()) {
                                answerJsonObj.put("patcipantNums",
                                        answerModel.getAnswerParticipantNumbers());
                                answerJsonObj.put("selfSelected",
                                        answerModel.getSelfSelected());
                                answerJsonObj.put("asrAcuntInfos",
                                        ParsePollQuestionHandle.wrapPollAnswerAccountInfo2JsonArray(
                                                answerModel.getPollAccountInfos()));
                            }
                        }
                        // Written back only after the whole question was processed; on a
                        // JSONException the row keeps its previous content.
                        pollContentLists.get(i).setContent(qstJsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // add/update post-content-db data
        PostService.saveData2PostContentDB(pollContentLists);
        // need update post poll datasource
        if (contentAdapter != null) {
            // Every poll row was saved just before, changed or not; the adapter then gets the full
            // content list just reread, not only the poll rows.
            contentAdapter.updatePollData(postContentLists);
        }
    }

    /**
     * Draws the outer postCommentList, so changes to that list show after notifyDataSetChanged.
     */
    private class PostCommentsListAdapter extends BaseAdapter {
        public void delComment(long _commentId){
            // Removes every comment with the id, skipping null entries, and redraws even when
            // nothing was removed.
            if(postCommentList != null){
                PostModel commentModel;
                for (Iterator<PostModel> iterator = postCommentList.iterator(); iterator.hasNext();) {
                    commentModel = iterator.next();
                    if (commentModel != null && commentModel.getPostId() == _commentId) {
                        iterator.remove();
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return postCommentList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id; rows have no stable ids.
            return position;
        }

        @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Captured final so the click listeners below act on this row's comment.
            final PostModel postModel = postCommentList.get(position);

            ViewHolder viewHolder = null;

            // Views are inflated once per recycled row and cached in a ViewHolder tag; later binds
            // only reuse them.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(PostViewActivity.this)
                        .inflate(R.layout.post_comment_item, null);
                viewHolder.mAvatarView = (ImageView) convertView
                        .findViewById(R.id.iv_head);// head icon
                viewHolder.mNameView = (TextView) convertView
                        .findViewById(R.id.tv_name);// Account name
                viewHolder.mDeleteView = (ImageView) convertView
                        .findViewById(R.id.iv_delete);

                viewHolder.mTimeView = (TextView) convertView
                        .findViewById(R.id.tv_time);// Post action time
                viewHolder.mImagesView = (MyNestGridView) convertView
                        .findViewById(R.id.gv_images);// Image view
                viewHolder.mContentTextView = (EmojiconTextView) convertView
                        .findViewById(R.id.tv_content);// Post content text

                // Same 12-character cut as the header name.
                InputFilter[] accountNameFilter = new InputFilter[1];
                accountNameFilter[0] = new InputFilter.LengthFilter(12);
                viewHolder.mNameView.setFilters(accountNameFilter);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String url = AvatarUtil.getSmallSizeAccountAvatarUrl(
                    postModel.getAccountId(),
                    postModel.getAccountAvatarVersion());
            // Account avatar
            ImageLoaderUtil.getForeverSaveInstance().displayImage(url,
                    viewHolder.mAvatarView,
                    ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());

            // Post action accountname、actiontime、contenttext、imagesuri
            String actionTime = DateFormatUtil.getDateTime(
                    postModel.getTime(), "yy-MM-dd HH:mm");
            String postText = postModel.getPostText();
            String accountName = postModel.getAccountName();

            viewHolder.mNameView.setText(accountName);// user name
            viewHolder.mTimeView.setText(actionTime);
            // Only the viewer's own comments show the delete icon.
            if (postModel.getAccountId() == LorsatoApp.getInstance(
                    PostViewActivity.this).getRoot().getMe().accountId) {
                viewHolder.mDeleteView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mDeleteView.setVisibility(View.GONE);
            }

            // The literal text "null" is treated the same as no text.
            if (!Validator.isEmpty(postText)
                    && !"null".equals(postText)) {
                viewHolder.mContentTextView.setVisibility(View.VISIBLE);
                viewHolder.mContentTextView.setText(postText);
            } else {
                viewHolder.mContentTextView.setVisibility(View.GONE);
            }

            // Every bind walks all comments, collecting each underscore-separated image id as the
            // grid's preview list and adding unseen ids to mAllRelatedImgIds. Example: "5_9" and
            // "9_12" give [5, 9, 9, 12] for the grid and add 5, 9 and 12 once each.
            ArrayList<String> allCommentImageuris = new ArrayList<String>(0);
            for (PostModel postModels : postCommentList) {
                if (!Validator.isEmpty(postModels.getPostImagesIds())) {
                    String[] postImages = postModels.getPostImagesIds().split(
                            "_");
                    for (String postImage : postImages) {
                        allCommentImageuris.add(postImage);
                        if (!isExistedImgId(Long.parseLong(postImage))) {
                            mAllRelatedImgIds.add(Long.parseLong(postImage));
                        }
                    }
                }
            }

            if (!Validator.isEmpty(postModel.getPostImagesIds())) {// has images.
                viewHolder.mImagesView.setVisibility(View.VISIBLE);
                String[] uris = postModel.getPostImagesIds().split("_");
                // At most six images per comment; example: 8 ids → the first 6 are shown, while
                // the preview list still holds all of them.
                final int MAX_IMG_NUM = 6;
                if (uris.length > MAX_IMG_NUM) {
                    String[] imgUris = new String[MAX_IMG_NUM];
                    System.arraycopy(uris, 0, imgUris, 0, MAX_IMG_NUM);
                    uris = imgUris;
                }

                PostItemImgGridAdapter gridAdapter = new PostItemImgGridAdapter(
                        PostViewActivity.this, uris, allCommentImageuris);
                viewHolder.mImagesView.setAdapter(gridAdapter);
            } else {
                viewHolder.mImagesView.setVisibility(View.GONE);
            }

            // Applied on every bind, so the grid is non-clickable and disabled whatever the
            // recycled row last showed.
            viewHolder.mImagesView.setClickable(false);
            viewHolder.mImagesView.setEnabled(false);

            viewHolder.mDeleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row position is stored on the list's tag before the confirmation dialog
                    // opens.
                    mContentView.setTag(position);
                    deleteComment(postModel);
                }
            });

            viewHolder.mAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    go2MemberVeiw(postModel);
                }
            });

            // Tapping the row itself opens the comment's own screen.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    jumpToCommentViewActivity(postModel);
                }
            });

            return convertView;
        }

        protected void deleteComment(final PostModel postModel) {
            CommonDialog customDialog = new CommonDialog(PostViewActivity.this);
            customDialog
                    .setMessage(getString(R.string.post_deleted_comment))
                    .setPositiveButton(getString(R.string.confirm),
                            new CommonDialog.OnClickCallback() {

                                @Override
                                public void onClick() {
                                    // The request names the parent post and the comment; removal
                                    // from the list happens in the receiver's comment-deletion
                                    // cases, not here.
                                    showProgressDialog();
                                    LorsatoApp.getInstance(PostViewActivity.this)
                                            .getRoot().getC2SCtrl()
                                            .doPostActionDelComment(
                                                    postModel.getParentPostId(),
                                                    postModel.getPostId());
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel), null).show();
        }

        /**
         * Cached child views of one recycled comment row.
         */
        class ViewHolder {
            ImageView mAvatarView, mDeleteView;
            TextView mNameView;
            TextView mTimeView;
            EmojiconTextView mContentTextView;
            MyNestGridView mImagesView;
        }
    }

    class MyTransformFilter implements Linkify.TransformFilter {
        @Override
        public String transformUrl(Matcher match, String url) {
            return url;
        }
    }
}
