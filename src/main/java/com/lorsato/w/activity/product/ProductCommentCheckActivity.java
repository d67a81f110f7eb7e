/*
 * Shows the comments on one product that are waiting for review, and lets the reviewer approve,
 * reply to or reject each one. onCreate registers a broadcast receiver, then asks the app's C2S
 * controller for the pending list of the "product_id" passed in the intent. Replies come back as
 * broadcasts that fill or shrink two parallel lists, one of comments and one of accounts, which
 * the adapter reads by the same index. A row action stores its index as the ListView's tag before
 * a request goes out, and the success broadcast or the reply screen's result later reads that tag
 * to remove the row.
 */
package com.lorsato.w.activity.product;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.contact.MemberViewActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ProductCommentModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 商品评论审核界面
 */
public class ProductCommentCheckActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Registered in onCreate and unregistered in onDestroy, so its broadcasts only arrive while
	 * this screen exists.
	 */
	private MyReceiver mReceiver;
	/**
	 * Read from the intent with 0 as the default; incoming list broadcasts whose "product_id"
	 * differs from this value are ignored.
	 */
	private long productId;
	/**
	 * Parallel to accountModels: the entry at index i of each list describes the same comment, so
	 * every add and remove must touch both lists at the same index.
	 */
	public ArrayList<ProductCommentModel> commentModels = new ArrayList<ProductCommentModel>(0);
	public ArrayList<AccountModel> accountModels = new ArrayList<AccountModel>(0);
	private ImageView mBackView;
	private ListView mCommentView;
	private ProductCommentCheckAdapter mCommentAdapter;
	private LoadingCartoonDialog mCartoonDialog;
	/**
	 * Request code for the reply screen, checked again in onActivityResult.
	 */
	private final int COMMENT_REPLY = 1;
	private MenuPopup rejectPopup;
	/**
	 * Reason text picked in the reject popup; onClick sets it just before rejectMsg() sends it.
	 */
	private String rejectMsg;

	/*-------------------------------------- 生命周期处理 -------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_comment_check_activity);
		registReceiver();
		initView();
		getData();
		setListener();
		initRejectContentPopupWindw();
	}

	/**
	 * Without a network connection only a toast appears and no loading dialog is shown, so the
	 * list stays empty until the screen is opened again.
	 */
	private void getData() {
		productId = getIntent().getLongExtra("product_id", 0);
		if (DeviceUtil.isNetConnected(ProductCommentCheckActivity.this)) {
			showProgressDialog();
			LorsatoApp.getInstance(ProductCommentCheckActivity.this).
					getRoot().getC2SCtrl().getProductCommentWaiting2CheckMsg(productId);
		} else {
			Toast.makeText(ProductCommentCheckActivity.this, getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("InflateParams")
	private void initRejectContentPopupWindw() {
		View view = LayoutInflater.from(this).inflate(R.layout.product_comment_reject_popup, null);
		Button cancle = (Button) view.findViewById(R.id.bt_cancel);
		Button irrelevant = (Button) view.findViewById(R.id.bt_irrelevant);
		TextView proof = (TextView) view.findViewById(R.id.bt_proof);
		TextView title = (TextView) view.findViewById(R.id.bt_title);
		TextView privacy = (TextView) view.findViewById(R.id.bt_privacy);
		Button question = (Button) view.findViewById(R.id.bt_question);
		cancle.setOnClickListener(this);
		irrelevant.setOnClickListener(this);
		proof.setOnClickListener(this);
		title.setOnClickListener(this);
		privacy.setOnClickListener(this);
		question.setOnClickListener(this);

		rejectPopup = new MenuPopup(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Undoes the dimming done in showPupupWindow by setting window alpha back to 1 when the
		// popup closes for any reason.
		rejectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private void dissmisPupupWindow() {
		if (rejectPopup != null) {
			rejectPopup.dismiss();
		}
	}

	/**
	 * Called from a row's reject button after that row's index has been stored as mCommentView's
	 * tag; rejectMsg relies on that tag.
	 */
	private void showPupupWindow() {
		rejectPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		rejectPopup.setAnimationStyle(R.style.add_content_dialog);
		rejectPopup.showAtLocation(mCommentView, Gravity.BOTTOM, 0, 0);

		// Dims the rest of the activity to half opacity while the popup is open; the dismiss
		// listener restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		hideSoftInputWindow();
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mCommentView = (ListView) findViewById(R.id.lv_comment);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handles the back icon and the reject popup buttons; row buttons in the list have their
		// own listeners set in getView.
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.bt_cancel:
				dissmisPupupWindow();
				break;
			// Each reason button stores its localized text in rejectMsg and then sends the
			// rejection for the row whose index is in mCommentView's tag.
			case R.id.bt_irrelevant:
				rejectMsg = getString(R.string.product_comment_irrelevant);
				rejectMsg();
				break;
			case R.id.bt_proof:
				rejectMsg = getString(R.string.product_comment_proof);
				rejectMsg();
				break;
			case R.id.bt_title:
				rejectMsg = getString(R.string.product_comment_title);
				rejectMsg();
				break;
			case R.id.bt_privacy:
				rejectMsg = getString(R.string.product_comment_privacy);
				rejectMsg();
				break;
			case R.id.bt_question:
				rejectMsg = getString(R.string.product_comment_question);
				rejectMsg();
				break;
			default:
				break;
		}
	}

	/**
	 * Closes the popup first, whether or not the request can be sent.
	 */
	private void rejectMsg() {
		dissmisPupupWindow();
		if (DeviceUtil.isNetConnected(ProductCommentCheckActivity.this)) {
			// The index was stored as an Integer by the row's reject listener; toString then
			// parseInt turns it back into an int.
			int position = Integer.parseInt(mCommentView.getTag().toString());
			LorsatoApp.getInstance(ProductCommentCheckActivity.this).
					getRoot().getC2SCtrl().rejectProductCommentMsg(commentModels.get(position).getProductId(),
					commentModels.get(position).getCommentId(), rejectMsg);
		} else {
			Toast.makeText(ProductCommentCheckActivity.this, getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Lists every action the receiver's switch handles; "comment_reject_failed" has no case of its
	 * own and reaches the default branch, which shows the load error toast.
	 */
	private void registReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("product_comment_wait2check_success");
		filter.addAction("comment_wait2check_failed");
		filter.addAction("comment_approve_success");
		filter.addAction("comment_approve_failed");
		filter.addAction("comment_reject_success");
		filter.addAction("comment_reject_failed");
		// From Android 13 the receiver is registered as not exported; on older versions a
		// permission from CommonGlobal is required of senders instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	public void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/*------------------------------ 显示评论列表 -------------------------------------------------*/
	private void setAdapter() {
		if (mCommentAdapter == null) {
			mCommentAdapter = new ProductCommentCheckAdapter(ProductCommentCheckActivity.this,
					commentModels, accountModels);
			mCommentView.setAdapter(mCommentAdapter);
		} else {
			mCommentAdapter.setData(commentModels, accountModels);
			mCommentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds a row's child views so recycled rows skip the findViewById lookups.
	 */
	class ViewHold {
		TextView mNameView;
		TextView mTimeView;
		TextView mTopicView;
		TextView mTextView;
		Button mApproveView;
		Button mReplyView;
		Button mRejectView;
		ImageView mHeadView;
		ImageView mImageView;
	}

	/**
	 * 评论列表
	 */
	class ProductCommentCheckAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<AccountModel> accountModels;
		private ArrayList<ProductCommentModel> commentModels;

		/**
		 * Keeps references to the activity's lists rather than copies, so changes to those lists
		 * show after notifyDataSetChanged.
		 */
		public ProductCommentCheckAdapter(Context context, ArrayList<ProductCommentModel> commentModels,
		                                  ArrayList<AccountModel> accountModels) {
			this.context = context;
			this.accountModels = accountModels;
			this.commentModels = commentModels;
		}

		public void setData(ArrayList<ProductCommentModel> commentModels, ArrayList<AccountModel> accountModels) {
			this.accountModels = accountModels;
			this.commentModels = commentModels;
		}

		@Override
		public int getCount() {
			return commentModels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Both lists are read at the same position, which holds only while they are kept the
			// same length and order.
			final ProductCommentModel commentModel = commentModels.get(position);
			final AccountModel accountModel = accountModels.get(position);
			ViewHold viewHold;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.product_comment_check_item, null);
				viewHold = new ViewHold();
				viewHold.mHeadView = (ImageView) convertView.findViewById(R.id.iv_head);
				viewHold.mNameView = (TextView) convertView.findViewById(R.id.tv_name);
				viewHold.mTimeView = (TextView) convertView.findViewById(R.id.tv_time);
				viewHold.mTopicView = (TextView) convertView.findViewById(R.id.tv_topic);
				viewHold.mTextView = (TextView) convertView.findViewById(R.id.tv_text);
				viewHold.mImageView = (ImageView) convertView.findViewById(R.id.iv_image);
				viewHold.mApproveView = (Button) convertView.findViewById(R.id.bt_approve);
				viewHold.mReplyView = (Button) convertView.findViewById(R.id.bt_reply);
				viewHold.mRejectView = (Button) convertView.findViewById(R.id.bt_reject);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			// The avatar URL is built from the account id and avatar version.
			String imgUri = AvatarUtil.getSmallSizeAccountAvatarUrl(accountModel.getAccountId(), accountModel.getAvatarVersion());
			ImageLoaderUtil.getInstance().displayImage(imgUri, viewHold.mHeadView, ImageLoaderUtil.getAvatarDisplayImageOptionsForCircleView());
			viewHold.mNameView.setText(accountModel.getName());
			viewHold.mTimeView.setText(DateFormatUtil.getDateTime(commentModel.getTime(), "MM-dd HH:mm"));
			// Topic codes 1 to 4 map to product, price, service and sales feedback; any other
			// value, such as 0 or 5, keeps the general label.
			String topicStr = getString(R.string.product_comment_general);
			switch (commentModel.getTopic()) {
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
				default:
					break;
			}
			viewHold.mTopicView.setText(topicStr);
			String textContent = commentModel.getTextContent();
			// The image field holds a numeric id as a string; "0" means the comment has no picture
			// and the image view is hidden.
			long imageId = Long.parseLong(commentModel.getImage());

			// Visibility is set in both branches because a recycled row may still carry the state
			// of a different comment.
			if (textContent == null || "".equals(textContent)) {
				viewHold.mTextView.setVisibility(View.GONE);
			} else {
				viewHold.mTextView.setVisibility(View.VISIBLE);
				viewHold.mTextView.setText(textContent);
			}

			if (imageId == 0) {
				viewHold.mImageView.setVisibility(View.GONE);
			} else {
				viewHold.mImageView.setVisibility(View.VISIBLE);
				// Loads the picture with ImgDisplayListener, which shrinks it to fit once loading
				// finishes.
				String imgPath = Common.getImageUrl(2, imageId);
				ImageLoaderUtil.getInstance().displayImage(imgPath, viewHold.mImageView,
						ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener());
			}

			viewHold.mHeadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clickability is switched off and back on inside the same handler, around the
					// start of the member profile screen.
					v.setClickable(false);
					Intent intent = new Intent(context, MemberViewActivity.class);
					intent.putExtra("account_id", commentModel.getAccountId());
					ProductCommentCheckActivity.this.startActivity(intent);
					ProductCommentCheckActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					v.setClickable(true);
				}
			});

			viewHold.mApproveView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DeviceUtil.isNetConnected(ProductCommentCheckActivity.this)) {
						// Disables this approve button until a reply arrives, and stores it as
						// mBackView's tag so the failure branch of the receiver can re-enable it;
						// the row index goes into mCommentView's tag for the success branch.
						v.setClickable(false);
						mBackView.setTag(v);
						mCommentView.setTag(position);
						LorsatoApp.getInstance(ProductCommentCheckActivity.this).
								getRoot().getC2SCtrl().approveProductCommentMsg(commentModel.getProductId(), commentModel.getCommentId());
					} else {
						Toast.makeText(ProductCommentCheckActivity.this, getString(R.string.net_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			viewHold.mReplyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is stored so that onActivityResult can remove this row once the
					// reply screen returns RESULT_OK.
					mCommentView.setTag(position);
					v.setClickable(false);
					Intent intent = new Intent(ProductCommentCheckActivity.this,
							ProductCommentAnswerActivity.class);
					intent.putExtra("comment_model", commentModel);
					intent.putExtra("account_model", accountModel);
					startActivityForResult(intent, COMMENT_REPLY);
					ProductCommentCheckActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
					v.setClickable(true);
				}
			});

			viewHold.mRejectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only records which row to reject; the request is sent when a reason button
					// in the popup is pressed.
					mCommentView.setTag(position);
					showPupupWindow();
				}
			});
			return convertView;
		}
	}

	/**
	 * Scales a loaded comment picture so that its longer side is at most two thirds of the screen
	 * width, and sizes the view to match.
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			float scaleRate = 1;
			int picWidth = loadedBitmap.getWidth();
			int picHeight = loadedBitmap.getHeight();
			float maxSize = (Common.getScreenWidth(ProductCommentCheckActivity.this) * 2) / 3;

			// Example: with a 1080-pixel screen maxSize is 720; a 1440x900 picture gets scaleRate
			// 720/1440 = 0.5 and becomes 720x450, while a 600x400 picture keeps scaleRate 1.
			if (picWidth > maxSize || picHeight > maxSize) {
				if (picWidth > picHeight) {
					scaleRate = maxSize / picWidth;
				} else {
					scaleRate = maxSize / picHeight;
				}
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scaleRate, scaleRate);
			Bitmap resizeBmp = Bitmap.createBitmap(loadedBitmap, 0, 0, picWidth, picHeight, matrix, true);
			((ImageView) view).setImageBitmap(resizeBmp);
			// LinearLayout params fit when the item layout's parent of the image is a
			// LinearLayout; they replace any size from the layout file.
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams((int) (picWidth * scaleRate), (int) (picHeight * scaleRate));
			view.setLayoutParams(para);
		}
	}

	/*------------------------------------- Receiver处理 ----------------------------------------*/
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every branch falls through to stopProgressDialog at the end, so any reply ends the
			// loading animation.
			String action = intent.getAction();
			switch (action) {
				case "product_comment_wait2check_success":
					long productId = intent.getLongExtra("product_id", 0);
					if (productId == ProductCommentCheckActivity.this.productId) {
						@SuppressWarnings("unchecked")
						ArrayList<ProductCommentModel> commentModelList = (ArrayList<ProductCommentModel>) intent.getSerializableExtra("comment_msg_list");
						@SuppressWarnings("unchecked")
						ArrayList<AccountModel> accountModelList = (ArrayList<AccountModel>) intent.getSerializableExtra("account_list");
						// A single-item list is added without checking its product id; longer
						// lists are filtered so that only comments of this product are kept, with
						// their accounts at the same index.
						if (commentModelList.size() == 1) {
							commentModels.add(commentModelList.get(0));
							accountModels.add(accountModelList.get(0));
						} else {
							for (int i = 0; i < commentModelList.size(); i++) {
								if (commentModelList.get(i).getProductId() == productId) {
									commentModels.add(commentModelList.get(i));
									accountModels.add(accountModelList.get(i));
								}
							}
						}
						// New items are appended to the lists already shown rather than replacing
						// them.
						setAdapter();
					}
					break;
				case "comment_wait2check_failed":
					Toast.makeText(ProductCommentCheckActivity.this,
							getString(R.string.load_error), Toast.LENGTH_SHORT).show();
					break;
				case "comment_approve_success":
				case "comment_reject_success":
					// Approve and reject success share one branch: both remove the row whose index
					// was stored in mCommentView's tag by the approve or reject listener.
					int position = Integer.parseInt(mCommentView.getTag().toString());
					commentModels.remove(position);
					accountModels.remove(position);
					setAdapter();
					break;
				case "comment_approve_failed":
					((Button) (mBackView.getTag())).setClickable(true);
					Toast.makeText(ProductCommentCheckActivity.this,
							getString(R.string.load_error), Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(ProductCommentCheckActivity.this,
							getString(R.string.load_error), Toast.LENGTH_SHORT).show();
					break;
			}
			stopProgressDialog();
		}
	}

	private void hideSoftInputWindow() {
		// Hides the keyboard so it does not cover the reject popup shown at the bottom of the
		// screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showProgressDialog() {
		// The dialog is created on first use and then reused for later loads.
		if (mCartoonDialog == null) {
			mCartoonDialog = new LoadingCartoonDialog(ProductCommentCheckActivity.this,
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful reply result with returned data removes the row; a cancelled reply
		// leaves the comment in the list.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == COMMENT_REPLY) {
				int position = Integer.parseInt(mCommentView.getTag().toString());
				commentModels.remove(position);
				accountModels.remove(position);
				setAdapter();
			}
		}
	}

	/*------------------------------------ Android相关处理 --------------------------------------*/
	@Override
	public void onBackPressed() {
		// Finishes with a slide-right animation, the reverse of the slide-left used when opening
		// screens from this list.
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
