/*
 * Shows a read-only preview of a post or comment draft that arrives in the launching intent, with
 * the current user's name, avatar and the present time in a list header, and a publish button and
 * forward toggle in the footer. Publishing runs on a background thread. That thread turns each
 * content item into its send form, adding cached image bytes as Base64 for some share types, and
 * hands the list to the app's C2S controller. The result comes back later as a broadcast: success
 * closes the screen with RESULT_OK, failure re-enables the button and deletes the draft rows, and
 * a delete notice for the parent post ends a comment preview. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.lorsato.w.activity.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.post.PostContentAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.PostContentDao;
import com.lorsato.w.dao.PostDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.PostGlobal;
import com.lorsato.w.model.PostContentModel;
import com.lorsato.w.pdu.c2s.C2S_PostAdd;
import com.lorsato.w.post.C2SPostContent;
import com.lorsato.w.services.PostService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.ByteArrayUtil;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.JsonHelper;
import com.lorsato.w.utils.MyToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostPreviewActivity extends BaseActivity implements View.OnClickListener {

	private ListView mPostContentView;
	private PostContentAdapter mPostContentAdapter;
	private TextView mPostTimeTextView;
	private TextView mTitleTextView;
	private TextView tvName;
	private ImageView ivBackImageView;
	private ImageView ivAvatar;
	private Button publishButton;
	private LinearLayout forwardLinearLayout;
	private CheckBox forwardCheckBox;
	/**
	 * Replaced in onCreate by the list from the intent, so the initial empty list is only a
	 * placeholder value.
	 */
	private ArrayList<PostContentModel> postContentData = new ArrayList<PostContentModel>(0);
	private ArrayList<String> mImageUrlList = new ArrayList<String>(0);

	private String typeofAdd;
	private long localPostId, localContentId;
	/**
	 * Both default to -1 when the intent lacks them; postAccountId is compared with the signed-in
	 * account to decide whether forwarding is offered.
	 */
	private long parentPostId, postAccountId;

	/**
	 * When true, publishing a comment goes to closeView instead of sending.
	 */
	private boolean postBedeleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs a non-null extras bundle holding a serialized PostContentModel list under this
		// key; the cast is unchecked.
		postContentData = (ArrayList<PostContentModel>) getIntent().getExtras().getSerializable("local_post_data");
		typeofAdd = getIntent().getStringExtra("add_post_or_add_comment");
		parentPostId = getIntent().getLongExtra("parent_id", -1);
		postAccountId = getIntent().getLongExtra("parent_account_id", -1);

		setContentView(R.layout.post_preview_activity);

		// Paired with unregisterReceiver in onDestroy.
		addReceiver();

		initView();
		setListener();
		initContentView();
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initView() {
		mTitleTextView = (TextView) findViewById(R.id.previewTitle_txt);
		ivBackImageView = (ImageView) findViewById(R.id.preview_back);

		mPostContentView = (ListView) findViewById(R.id.lv_post_content);
		// Inflated with a null parent because ListView attaches header and footer itself.
		View mPostHeaderView = LayoutInflater.from(this).inflate(R.layout.post_preview_header, null);
		View mPostFooterView = LayoutInflater.from(this).inflate(R.layout.post_preview_footer, null);

		mPostTimeTextView = (TextView) mPostHeaderView.findViewById(R.id.tv_postTime);
		ivAvatar = (ImageView) mPostHeaderView.findViewById(R.id.iv_userhead);
		tvName = (TextView) mPostHeaderView.findViewById(R.id.tv_publishName);
		publishButton = (Button) mPostFooterView.findViewById(R.id.btn_publish);
		forwardLinearLayout = (LinearLayout) mPostFooterView.findViewById(R.id.ll_forward);
		forwardCheckBox=(CheckBox)mPostFooterView.findViewById(R.id.cb_forward);

		mPostContentView.addHeaderView(mPostHeaderView);
		mPostContentView.addFooterView(mPostFooterView);
		// Header and footer are added before any adapter, and the null adapter lets them show
		// until setAdapter attaches the real one.
		mPostContentView.setAdapter(null);
	}

	@Override
	protected void setListener() {
		ivBackImageView.setOnClickListener(this);
		publishButton.setOnClickListener(this);
		forwardLinearLayout.setOnClickListener(this);
	}

	private void initContentView() {
		// 判断内容为添加评论
		if (!PostService.isAddPost(typeofAdd)) {
			// Comment mode swaps in the comment title and shows the forward row.
			mTitleTextView.setText(R.string.posts_comments_preview_title);
			forwardLinearLayout.setVisibility(View.VISIBLE);
		} else {
			forwardLinearLayout.setVisibility(View.GONE);
		}

		tvName.setText(LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getName());

		long actionTime = System.currentTimeMillis();
		mPostTimeTextView.setText(DateFormatUtil.getDateTime(actionTime, "yy-MM-dd HH:mm"));
		String url = AvatarUtil.getSmallSizeAccountAvatarUrl(
				LorsatoApp.getInstance(this).getRoot().getMe().accountId,
				LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getAvatarVersion());
		ImageLoaderUtil.getForeverSaveInstance().displayImage(url, ivAvatar,
				ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded());
		
		// Runs after the visibility choice above and overrides it: when the parent post is the
		// user's own, the row is hidden and unchecked, so addComment later receives false.
		if(postAccountId == LorsatoApp.getInstance(this).getRoot().getMe().accountId){
			forwardLinearLayout.setVisibility(View.GONE);
			forwardCheckBox.setChecked(false);
		}
		
		for (PostContentModel postContentModel : postContentData) {
			if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_IMG) {
				mImageUrlList.add("file://" + postContentModel.getContent());
			}
		}

		setAdapter();
	}

	/**
	 * Creates the adapter on the first call and only refreshes its data after that; in this class
	 * it is called once, from initContentView.
	 */
	private void setAdapter() {
		if (mPostContentAdapter == null) {
			mPostContentAdapter = new PostContentAdapter(this, postContentData, mImageUrlList, true, postAccountId);
			mPostContentView.setAdapter(mPostContentAdapter);
		} else {
			mPostContentAdapter.setData(postContentData, mImageUrlList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_back:
			onBackPressed();
			break;
		case R.id.ll_forward:
			// Tapping anywhere on the row toggles the checkbox; the checkbox itself gets no
			// listener here.
			if(forwardCheckBox.isChecked()){
				forwardCheckBox.setChecked(false);
			}else{
				forwardCheckBox.setChecked(true);
			}
			break;
		case R.id.btn_publish:
			// New posts always publish; comments first check whether the parent post was marked
			// deleted.
			if (PostService.isAddPost(typeofAdd)) {
				publishData2Server();
			} else {
				//判断是否删除
				if(postBedeleted){
					closeView();
				}else{
					publishData2Server();
				}
			}
			break;
		default:
			break;
		}
	}

	private void closeView(){
		new CommonDialog(PostPreviewActivity.this).setMessage(
				getString(R.string.post_have_deleted)).setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
					@Override
					public void onClick() {
						// The OK callback returns RESULT_OK with the launching intent, so the
						// caller learns the preview ended because the parent is gone.
						PostPreviewActivity.this.setResult(Activity.RESULT_OK, PostPreviewActivity.this.getIntent());
						PostPreviewActivity.this.onBackPressed();
					}
				});
	}
	
	/**
	 * 发表帖子或者评论
	 */
	private void publishData2Server() {
		// The button stays disabled until a failure broadcast calls setButtonClickable, which
		// blocks repeat submissions while a request is pending.
		setButtonUnclickable();
		showProgressDialog();
		Thread mThread = new Thread() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				ArrayList<C2SPostContent> result = new ArrayList<C2SPostContent>();
				for (PostContentModel postContentModel : postContentData) {
					// Embed items hold JSON; if parsing fails, shareData stays null and the item
					// is sent unchanged.
					if (postContentModel.getType() == PostGlobal.POST_CONTENT_TYPE_EMBED) {
						Map<String, String> shareData = null;
						try {
							shareData = JsonHelper.toMap(postContentModel.getContent());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if (shareData != null && shareData.size() > 0) {
							// shareType must be a decimal integer string; a missing or non-numeric
							// value throws here and nothing is sent.
							int shareType = Integer.parseInt(shareData.get("shareType"));
							// 这些分享类型需附带缓存中的图片数据
							if (shareType == 7
									|| shareType == 8
									|| shareType == 9) {
								// Looks up the shared image in the image loader's disk cache; if
								// it was never cached, the result is null and the item goes out
								// without image data.
								File f = ImageLoader.getInstance().getDiskCache().get(shareData.get("shareImageUrl"));
								if (f != null) {
									try {
										if (f.exists()) {
											byte[] imageData = ByteArrayUtil.file2ByteForLinkPNG(f);
											if (imageData != null) {
												JSONObject currentContent = new JSONObject(postContentModel.getContent());
												// put replaces any existing key, so a retry after a
												// failure overwrites shareWebImageData instead of
												// adding a second one; the model itself is changed,
												// so postContentData keeps the larger JSON.
												currentContent.put("shareWebImageData", Base64.encodeToString(imageData, Base64.DEFAULT));
												postContentModel.setContent(currentContent.toString());
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
					// Every item, whatever its type, is converted and sent in its original order.
					result.add(postContentModel.getPostContent());
				}

				if (PostService.isAddPost(typeofAdd)) {// 添加Post
					LorsatoApp.getInstance(PostPreviewActivity.this).getRoot().getC2SCtrl()
							.addPost(localPostId, result, C2S_PostAdd.TYPE_SHARED_NOT_FIXED);
				} else {// 添加评论
					// The forward choice is read at send time, not when the preview opened.
					boolean bforwardStrategy = forwardCheckBox.isChecked();
					LorsatoApp.getInstance(PostPreviewActivity.this).getRoot().getC2SCtrl()
							.addComment(parentPostId, localPostId, result, bforwardStrategy);
				}
			}
		};
		mThread.start();
	}

	/**
	 * 删除本地数据库中的草稿
	 */
	private void clearLocalDB() {
		// Called on the failure broadcast to drop the draft post row and its content row by their
		// local ids.
		PostDao.deletePostById(localPostId);
		PostContentDao.deletePostContent(localContentId);
	}

	/**
	 * 注册广播
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com_lorsato_activity_post_PostPreviewActivity_add_post_successed");
		filter.addAction("com_lorsato_activity_post_PostPreviewActivity_add_post_failed");
		filter.addAction("com_lorsato_fragment_MainTabFmPost_action_del_post");
		// API 33 and above need an explicit export flag; older versions limit senders to holders
		// of the app's own permission.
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
			// The spinner is dismissed for every action, including the delete notice.
			stopProgressDialog();
			switch (action) {
			case "com_lorsato_activity_post_PostPreviewActivity_add_post_successed":
				MyToastUtil.showToast(PostPreviewActivity.this, R.string.submitting_success, Toast.LENGTH_SHORT);
				PostPreviewActivity.this.setResult(Activity.RESULT_OK, PostPreviewActivity.this.getIntent());
				onBackPressed();
				break;
			case "com_lorsato_activity_post_PostPreviewActivity_add_post_failed":
				MyToastUtil.showToast(PostPreviewActivity.this, R.string.submitting_failed, Toast.LENGTH_SHORT);
				setButtonClickable();
				clearLocalDB();
				break;
			case "com_lorsato_fragment_MainTabFmPost_action_del_post":
				// In the foreground, the dialog appears only when the deleted id matches the
				// parent, for example delete_postId 42 with parentPostId 42. When this screen is
				// not current, any delete notice closes it.
				if(LorsatoApp.currentActivity == PostPreviewActivity.this)
				{
					long deletePostId = intent.getLongExtra("delete_postId", 0);
					if (deletePostId == parentPostId) {
						showPostDeleteDialog();
					}
				}else{
					onBackPressed();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示贴子被删除对话
	 */
	protected void showPostDeleteDialog() {
		// setCancel(false) makes the user confirm with OK before leaving.
		new CommonDialog(PostPreviewActivity.this).setMessage(getString(R.string.post_have_deleted)).setCancel(false)
				.setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
					@Override
					public void onClick() {
						onBackPressed();
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// The spinner is dismissed before the activity is torn down, so its window does not
		// outlive the activity.
		stopProgressDialog();
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	// 显示进度条
	private ProgressSpinnerDialog mProgressDialog;

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.post_submiting));
		}
		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	// 发帖状态，按钮设置
	private void setButtonUnclickable() {
		// Only clickability, background and text colour change; the label stays the same in both
		// states.
		publishButton.setClickable(false);
		publishButton.setBackgroundResource(R.drawable.btn_style_circle_unclickable);
		publishButton.setText(getString(R.string.submit));
		publishButton.setTextColor(0xffbbbbbb);
	}

	private void setButtonClickable() {
		publishButton.setClickable(true);
		publishButton.setBackgroundResource(R.drawable.btn_style_circle_orange_selector);
		publishButton.setText(getString(R.string.submit));
		publishButton.setTextColor(0xffffffff);
	}

	@Override
	public void onBackPressed() {
		// Every exit path here goes through this method, so all of them finish with the
		// slide-right animation.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * A span that shows its stored text in a short toast when tapped.
	 */
	public class TextClickableSpan extends ClickableSpan implements View.OnClickListener{
		private String text;
		public TextClickableSpan(String _text){
			text=_text;
		}
		@Override
		public void onClick(View widget) {
			Toast.makeText(PostPreviewActivity.this, text, Toast.LENGTH_SHORT).show();
		}
	}
}
