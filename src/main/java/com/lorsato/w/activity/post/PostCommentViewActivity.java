/*
 * Shows one comment of a post: the author's avatar, name and time in a list header, the comment's
 * content items as rows, and a report link in the footer. The post is read from PostDao by the id
 * in the intent and drawn at once if it is stored locally. A detail request then goes to the C2S
 * controller, and its reply arrives as a broadcast, on which the receiver rereads the database and
 * redraws. Other broadcasts report that the comment no longer exists or was deleted; each opens a
 * dialog whose button leaves the screen.
 */
package com.lorsato.w.activity.post;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.adapter.post.PostContentAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.PostContentDao;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PostContentModel;
import com.lorsato.w.model.PostModel;
import com.lorsato.w.pdu.c2s.C2S_PostDetail;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * @Description: post 评论
 */
public class PostCommentViewActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackView;
    private TextView mTimeView;
    private TextView mNameView;
    private ImageView mAvatarView;
    private LoadingCartoonDialog mProgressDialog;
    private PostContentAdapter mPostContentAdapter;
    private ListView mCommentView;
    private TextView mReportView;

    /**
     * Replaced by a fresh query result each time the content is reloaded from PostContentDao.
     */
    private ArrayList<PostContentModel> postContentLists = new ArrayList<PostContentModel>(0);

    /**
     * Cleared and refilled with the URLs of the image items on each reload.
     */
    private ArrayList<String> mImageList = new ArrayList<String>(0);
    /**
     * Comes from the intent and is handed to the adapter as it is, both on creation and on later
     * updates.
     */
    private ArrayList<String> mPreviewImgUrls = new ArrayList<String>(0);
    private long postId = 0;
    private PostModel postModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_comment_view_activity);

        // postId is -1 when the extra is missing; it keys the database query, the detail request
        // and the deletion check.
        postId = getIntent().getLongExtra("postId", -1);
        mPreviewImgUrls = getIntent().getStringArrayListExtra("post_all_img_id");

        // The receiver is registered before refresh sends the request, so the reply broadcast has
        // a listener.
        registerReceiver();
        initView();
        setListener();
        getData();
        refresh();
    }

    /**
     * If the post is not stored yet, nothing is drawn now; the detail broadcast calls this again
     * after the data is saved.
     */
    private void getData() {
        postModel = PostDao.queryPostByPostId(postId);
        if (postModel != null) {
            setData2View();
        }
    }

    private void setData2View() {

        String postAccountUrl = AvatarUtil.getSmallSizeAccountAvatarUrl(postModel.getAccountId(),
                postModel.getAccountAvatarVersion());
        ImageLoaderUtil.getForeverSaveInstance().displayImage(postAccountUrl, mAvatarView,
                ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());

        mNameView.setText(postModel.getAccountName());

        // The time is shown as two-digit year, month and day, then hours and minutes, for example
        // 24-03-05 14:30.
        mTimeView.setText(DateFormatUtil.getDateTime(postModel.getTime(), "yy-MM-dd HH:mm"));

        // Authors are not offered a way to report their own comment.
        if (LorsatoApp.getInstance(this).getRoot().getMe().accountId == postModel.getAccountId()) {
            mReportView.setVisibility(View.GONE);
        }

        setContent2View();
    }

    private void refresh() {
        if (DeviceUtil.isNetConnected(this)) {
            showProgressDialog();
            // comment post type
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getPostDetail(C2S_PostDetail.TYPE_GET_COMMENT_DETAIL, postId);
        } else {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);

        View mHeaderView = LayoutInflater.from(this).inflate(R.layout.post_comment_view_header, null);
        View mFooterView = LayoutInflater.from(this).inflate(R.layout.post_comment_view_footer, null);

        mCommentView = (ListView) findViewById(R.id.lv_comment);
        // Header and footer are added before any adapter is set, and a null adapter leaves the
        // list without rows until content is loaded.
        mCommentView.addHeaderView(mHeaderView);
        mCommentView.addFooterView(mFooterView);

        mAvatarView = (ImageView) mHeaderView.findViewById(R.id.iv_head);
        mNameView = (TextView) mHeaderView.findViewById(R.id.tv_name);
        mTimeView = (TextView) mHeaderView.findViewById(R.id.tv_time);

        mReportView = (TextView) mFooterView.findViewById(R.id.tv_report);
        mCommentView.setAdapter(null);
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mAvatarView.setOnClickListener(this);
        mNameView.setOnClickListener(this);
        mReportView.setOnClickListener(this);
    }

    private void setContent2View() {

        // Loads the content items stored for this post id.
        postContentLists = PostContentDao.queryPostContentList(postModel.getPostId());

        if (postContentLists != null) {
            mImageList.clear();
            for (PostContentModel postContentModel : postContentLists) {
                // image content
                if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_IMG) {
                    // Each image item's URL is built from its content id.
                    String imageUrl = Common.getImageUrl(3, postContentModel.getContentId());
                    mImageList.add(imageUrl);
                }
            }
            setAdapter();
        }
    }

    private void setAdapter() {
        // The first call builds the adapter with the author's account id; later calls pass the new
        // lists through setData.
        if (mPostContentAdapter == null) {
            mPostContentAdapter = new PostContentAdapter(this, postContentLists, mPreviewImgUrls, false,postModel.getAccountId());
            mCommentView.setAdapter(mPostContentAdapter);

        } else {
            mPostContentAdapter.setData(postContentLists, mPreviewImgUrls);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_name:
            case R.id.iv_head:
                // The author's profile cannot be opened until the post has been loaded.
                if (postModel == null) {
                    break;
                }
                Intent intents = new Intent(this, MemberViewActivity.class);
                intents.putExtra("account_id", postModel.getAccountId());
                startActivity(intents);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.tv_report:
                Intent intent = new Intent(this, PostComplainActivity.class);
                intent.putExtra("postId", postId);
                // A parent id of 0 is sent with the post id when reporting from this screen.
                intent.putExtra("post_parent_Id", 0L);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_lorsato_activity_post_PostViewActivity_get_comment_detail");
        filter.addAction("com_lorsato_activity_post_PostViewActivity_action_del_comment");
        filter.addAction("com_lorsato_Post_comment_not_exist");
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

            if ("com_lorsato_activity_post_PostViewActivity_get_comment_detail".equals(action)) {
                // Rereads the database instead of parsing the broadcast, so the stored post and
                // contents are the only source for the view.
                getData();
            } else if ("com_lorsato_Post_comment_not_exist".equals(action)) {
                new CommonDialog(PostCommentViewActivity.this).setMessage(
                        getString(R.string.post_comment_not_exsist)).setCancel(false).setPositiveButton(
                        getString(R.string.ok), new CommonDialog.OnClickCallback() {

                    @Override
                    public void onClick() {

                        onBackPressed();
                    }
                }).show();
            } else if ("com_lorsato_activity_post_PostViewActivity_action_del_comment".equals(action)) {
                long deleteCommentId = intent.getLongExtra("action_delete_commentId", 0);
                // Deletion broadcasts name a comment id; only one matching this screen's postId
                // opens the dialog.
                if (deleteCommentId == postId) {
                    showCommentDeleteDialog();
                }
            }
            // Every broadcast handled here dismisses the loading dialog, including those that open
            // a dialog.
            stopProgressDialog();
        }
    };

    protected void showCommentDeleteDialog() {
        // The dialog cannot be cancelled, so its OK button, which leaves the screen, is the only
        // way out.
        new CommonDialog(this).setMessage(getString(R.string.post_comment_have_be_deleted))
                .setCancel(false).setPositiveButton(getString(R.string.ok),
                new CommonDialog.OnClickCallback() {

                    @Override
                    public void onClick() {
                        onBackPressed();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed first, then the receiver registered in onCreate is removed.
        stopProgressDialog();
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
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
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

}
