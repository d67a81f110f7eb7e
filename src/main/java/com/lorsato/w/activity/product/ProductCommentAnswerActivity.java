/*
 * Shows one product comment with its author, time, topic, text and optional image, and lets the
 * user send a reply to it. onCreate finds the views, fills them from the two serialized models in
 * the launching intent, wires the click handlers and registers a broadcast receiver, in that
 * order, because getData and setListener use the views initView looks up. Sending disables the
 * button, shows a loading dialog and passes the reply to the app's client-to-server controller.
 * The result arrives later as a "comment_reply_success" or "comment_reply_failed" broadcast, which
 * re-enables the button and closes the dialog; on success the screen also returns RESULT_OK and
 * closes.
 */
package com.lorsato.w.activity.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.emotion.EmojiconTextView;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ProductCommentModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

public class ProductCommentAnswerActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mBackView;
	private ImageView mHeadView;
	private ImageView mImageView;
	private TextView mNameView;
	private TextView mTimeView;
	private EmojiconTextView mTextView;
	private EditText mReplyView;
	private Button mSendView;
	private TextView mTopicView;
	/**
	 * Set once in getData and read later by showMemberViewActivity and send, so those handlers
	 * need getData to have run.
	 */
	private ProductCommentModel commentModel;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private MyReceiver mReceiver;
	/**
	 * Created on the first send and reused for later sends.
	 */
	private LoadingCartoonDialog mCartoonDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_comment_answer_activity);
		initView();
		getData();
		setListener();
		registReceiver();
	}

	private void getData() {
		// Both extras must be present, since each model is dereferenced right away.
		commentModel = (ProductCommentModel) getIntent().getSerializableExtra(
				"comment_model");
		AccountModel accountModel = (AccountModel) getIntent()
				.getSerializableExtra("account_model");
		mNameView.setText(accountModel.getName());
		mTimeView.setText(DateFormatUtil.getDateTime(commentModel.getTime(),
				"MM-dd HH:mm"));
		String imgUri = AvatarUtil.getSmallSizeAccountAvatarUrl(
				accountModel.getAccountId(), accountModel.getAvatarVersion());
		ImageLoaderUtil.getForeverSaveInstance().displayImage(imgUri,
				mHeadView,
				ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
		
		// Topics 1 to 4 pick a specific label, and any other value, 0 included, keeps the general
		// one; for example, topic 3 shows the service label.
		String topicStr = getString(R.string.product_comment_general);
		byte topic = commentModel.getTopic();
		switch (topic) {
		case 1:
			topicStr = getString(R.string.product_comment_product);
			break;
		case 2:
			topicStr = getString(R.string.product_comment_price);
			break;
		case 3:
			topicStr = getString(R.string.product_comment_service);
			break;
		case 4:
			topicStr = getString(R.string.product_comment_sales_feedback);
			break;
		}
		mTopicView.setText(topicStr);
		
		String textContent = commentModel.getTextContent();
		// The image field must hold a decimal number, or parseLong throws; 0 means the comment has
		// no image.
		long imageId = Long.parseLong(commentModel.getImage());
		if (textContent == null || "".equals(textContent)) {
			mTextView.setVisibility(View.GONE);
		} else {
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(textContent);
		}
		if (imageId == 0) {
			mImageView.setVisibility(View.GONE);
		} else {
			mImageView.setVisibility(View.VISIBLE);
			String imgPath = Common.getImageUrl(2, imageId);
			ImageLoaderUtil.getInstance().displayImage(imgPath, mImageView,
					ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
					new ImgDisplayListener());
		}
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mHeadView = (ImageView) findViewById(R.id.iv_head);
		mImageView = (ImageView) findViewById(R.id.iv_image);
		mNameView = (TextView) findViewById(R.id.tv_name);
		mTimeView = (TextView) findViewById(R.id.tv_time);
		mTopicView = (TextView) findViewById(R.id.tv_topic);
		mTextView = (EmojiconTextView) findViewById(R.id.tv_text);
		mReplyView = (EditText) findViewById(R.id.et_reply);
		mSendView = (Button) findViewById(R.id.bt_send);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mSendView.setOnClickListener(this);
		mHeadView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_head:
			showMemberViewActivity();
			break;
		case R.id.bt_send:
			send();
			break;
		}
	}

	private void showMemberViewActivity() {
		Intent intent = new Intent(this, MemberViewActivity.class);
		intent.putExtra("account_id", commentModel.getAccountId());
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	private void send() {
		if (DeviceUtil.isNetConnected(this)) {
			// The button stays unclickable until a reply broadcast arrives, so repeated taps
			// cannot send the same reply twice.
			mSendView.setClickable(false);
			showProgressDialog();
			String replyMsg = mReplyView.getText().toString().trim();
			LorsatoApp
					.getInstance(this)
					.getRoot()
					.getC2SCtrl()
					.replyProductCommentMsg(commentModel.getProductId(),
							commentModel.getCommentId(), replyMsg);
		} else {
			// When offline, nothing is sent and the button stays clickable, so the user can retry.
			Toast.makeText(this, getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("comment_reply_success");
		filter.addAction("comment_reply_failed");
		// From API 33 the export flag is passed directly; older versions restrict senders through
		// a permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("comment_reply_success".equals(action)) {
				// The launching intent is returned as the result data, so the caller gets back the
				// same extras it sent.
				ProductCommentAnswerActivity.this.setResult(RESULT_OK, getIntent());
				onBackPressed();
			} else {
				Toast.makeText(ProductCommentAnswerActivity.this,
						getString(R.string.load_error), Toast.LENGTH_SHORT).show();
			}
			// Runs after both outcomes, so a failed reply leaves the user free to edit and send
			// again.
			mSendView.setClickable(true);
			stopProgressDialog();
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before the activity is torn down; the receiver registered in
		// onCreate is released last.
		stopProgressDialog();
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private void showProgressDialog() {
		if (mCartoonDialog == null) {
			mCartoonDialog = new LoadingCartoonDialog(this,
					getString(R.string.product_loading));
		}
		mCartoonDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mCartoonDialog != null) {
			mCartoonDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
		// Plays the slide-right animation as the screen closes, both for the back icon and after a
		// successful reply.
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	}
	
	/**
	 * 自动调整图片的大小
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener
	{
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Scales the loaded image so its longer side fits two thirds of the screen width,
			// keeping the aspect ratio. For example, on a 1080-pixel-wide screen the limit is 720:
			// a 1440x960 image is landscape, so the scale is 720/1440 = 0.5 and it becomes
			// 720x480. An image with both sides at most 720 keeps a scale of 1.
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();
			float viewWidth = Common.getScreenWidth(ProductCommentAnswerActivity.this)*2/3;
			float scaleRate = 1;
			if(width > viewWidth || height > viewWidth) {
				if(width > height) {
					scaleRate = viewWidth / width;
				} else {
					scaleRate = viewWidth / height;
				}
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scaleRate, scaleRate);
			// The scaled copy is shown, and the view is resized to the same width and height, so
			// it wraps the image with no extra space.
			Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
			ImageView imageView = (ImageView) view;
			imageView.setImageBitmap(bitmap);
			LinearLayout.LayoutParams lp = 
					new LinearLayout.LayoutParams((int)(width*scaleRate), (int)(height*scaleRate));
			view.setLayoutParams(lp);
		}
	}
}
