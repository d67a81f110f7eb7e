/*
 * Shows a read-only preview of a new meeting passed in through the "meeting_model" and
 * "meeting_content_list" intent extras, and submits it. onCreate binds the views, fills them from
 * those extras, registers a broadcast receiver and then wires the buttons. Pressing submit goes
 * through checkDeposit, which compares the amount to be frozen with the stored balance and either
 * asks for confirmation or offers a top-up. submitMeeting then saves the meeting, a member and the
 * contents locally on a background thread and hands their PDU blocks to the client-to-server
 * controller. The outcome comes back as broadcasts to MyReceiver, which closes the screen with a
 * result on success or deletes the local meeting row on failure.
 */
package com.lorsato.w.activity.meeting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.me.BalanceAndDepositActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.MeetingContentDao;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingContentModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pdu.PDU;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

/**
 * Acts as the click listener for the back and submit buttons itself; image views get their own
 * anonymous listeners.
 */
public class MeetingPreviewActivity extends BaseActivity implements
		View.OnClickListener {
	private MyReceiver mReceiver;
	private ImageView mBackView;
	private ImageView mCoverView;
	private TextView mTitleView;
	private TextView mMeetingTitleView;
	private TextView mPriceView;
	private TextView mQuantityView;
	private TextView mMeetingInfoView;
	private TextView mAddressView;
	private TextView mTimeStartView;
	private LinearLayout mReferralBonusLayout;
	private TextView mReferralBonusView;
	private TextView mRefundPolicyView;
	private LinearLayout mRefundPolicyLayout;
	private TextView mTimeEndView;
	private TextView mGuestCountView;
	private LinearLayout mContentLayout;
	private Button mSubmitView;
	private MeetingModel meetingModel;
	private ArrayList<MeetingContentModel> meetingContents;
	/**
	 * File URIs of every image shown, in the order they were added: the cover first, then content
	 * images. The whole list goes to the image viewer together with the index of the tapped image.
	 */
	private ArrayList<String> imageList = new ArrayList<String>(0);
	/**
	 * Row id returned by MeetingDao.insertMeeting in the submit thread; the receiver and the
	 * dialog dismiss listener use it to delete that row again. It is 0 until a submit has run.
	 */
	private long localMeetingId;
	private long usableCash; // 现有微豆数
	private ProgressSpinnerDialog mProgressDialog;

	/**
	 * Cover bitmap size as "widthxheight", set by ImgDisplayListener when the cover finishes
	 * loading, and copied onto the model at submit; null if the cover never loaded.
	 */
	private String titleImageSize;

	/**
	 * initView must run before getData because getData writes into the bound views. The receiver
	 * is registered before the buttons are wired, so it is in place before any submit can be sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_preview_activity);
		initView();
		getData();
		addReceiver();
		setListener();
	}

	/**
	 * Also called again after a successful top-up (request 12) so that usableCash reflects the new
	 * balance.
	 */
	private void getData() {
		meetingModel = (MeetingModel) getIntent().getSerializableExtra("meeting_model");
		meetingContents = (ArrayList<MeetingContentModel>) getIntent().getSerializableExtra(
				"meeting_content_list");
		if (meetingModel != null) {
			mTitleView.setText(meetingModel.getTitle());
			mMeetingTitleView.setText(meetingModel.getTitle());
			mAddressView.setText(meetingModel.getAddress());
			mTimeStartView.setText(DateFormatUtil.getDateTime(
					meetingModel.getTimeStart(), getString(R.string.meeting_view_date_format), this));
			mTimeEndView.setText(DateFormatUtil.getDateTime(meetingModel.getTimeEnd(),
					getString(R.string.meeting_view_date_format), this));
			// Appending "" turns the int into text; setText(int) would treat the number as a
			// string resource id.
			mGuestCountView.setText(meetingModel.getMaxCompanions() + "");

			// Shows a quarter of the bonus converted to hundredths. For example, a bonus of 10
			// gives 10 / 4.0 * 100 = 250 before formatting.
			if (meetingModel.getBonus() > 0) {// 按参与数为4时的分红数显示，即25%的折算
				mReferralBonusLayout.setVisibility(View.VISIBLE);
				mReferralBonusView
						.setText(String.format(getResources().getString(
								R.string.referral_bonus
						), ManeyDisplayUtil.getManey(Math
								.round(meetingModel.getBonus() / 4.0 * 100))));
			}

			// A null or empty policy hides the whole refund row.
			if (TextUtils.isEmpty(meetingModel.getRefundPolicy())) {
				mRefundPolicyLayout.setVisibility(View.GONE);
			} else {
				mRefundPolicyLayout.setVisibility(View.VISIBLE);
				mRefundPolicyView.setText(meetingModel.getRefundPolicy());
			}

			// The price is rounded to hundredths for display, so 9.99 becomes 999.
			if (meetingModel.getPrice() == 0) {// 0.00
				mPriceView.setText(getString(R.string.meeting_free));
			} else {
				ManeyDisplayUtil.showManey(mPriceView, Math
						.round(meetingModel.getPrice() * 100), this);
			}

			// A maximum of 0 participants is shown as unlimited rather than as the number.
			if (meetingModel.getMaxParticipants() == 0) {
				mQuantityView.setText(getString(R.string.meeting_unlimited));
			} else {
				mQuantityView.setText(Integer.toString(meetingModel
						.getMaxParticipants()));
			}
			long currentTime = System.currentTimeMillis();
			// 截断到整分钟
			currentTime = currentTime / 60000L
					* 60000L;
			// Time left until the meeting closes, measured from the minute-truncated now. For
			// example, 125,432 ms truncates to 120,000.
			mMeetingInfoView.setText(DateFormatUtil.getMeetingLeftTime(this,
					meetingModel.getTimeClose() - currentTime));

			// The cover is added to imageList before any content image, so it sits ahead of them
			// in the viewer list.
			if (meetingModel.getTitleImagePath() != null) {
				ImageLoaderUtil.getInstance().displayImage(
						"file://" + meetingModel.getTitleImagePath(),
						mCoverView,
						ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
						new ImgDisplayListener(true));
				imageList.add("file://" + meetingModel.getTitleImagePath());
				mCoverView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(MeetingPreviewActivity.this,
								ImagesViewActivity.class);
						intent.putExtra("image_url", imageList);
						intent.putExtra("current_img", imageList
								.indexOf("file://"
										+ meetingModel.getTitleImagePath()));
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_in,
								R.anim.no_change);
					}
				});
			}

			// Clears earlier content views so that a repeat call of getData does not stack
			// duplicates.
			mContentLayout.removeAllViews();

			// Items of the text type become TextViews; every other type is treated as a local
			// image path.
			for (int i = 0; i < meetingContents.size(); i++) {
				final MeetingContentModel meetingContentModel = meetingContents
						.get(i);
				if (meetingContentModel.getType() == MeetingGlobal.MEETING_CONTENT_TYPE_TEXT) {
					addText(meetingContentModel.getContent());
				} else {
					addImg("file://" + meetingContentModel.getContent());

				}
			}
		}

		// The balance is stored encrypted and decrypted with the device id as key. An empty value
		// or the literal "null" leaves usableCash unchanged, which is 0 on first load.
		String cashStr = SettingsDao.getValueByName("cash");
		if (!Validator.isEmpty(cashStr) && !"null".equals(cashStr)) {
			usableCash = Long
					.parseLong(new AESCipher().decryptString(cashStr,
							LorsatoApp.getInstance(this).getDeviceId_2()));
		}
	}

	/**
	 * Appends a full-width paragraph with a 10dp top margin, 6dp extra line spacing and black 14sp
	 * text.
	 */
	private void addText(String textContent) {
		TextView txtView = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, DisplayUtils.dip2px(this, 10), 0, 0);
		txtView.setLayoutParams(lp);
		txtView.setLineSpacing(DisplayUtils.dip2px(this, 6), 1.0f);
		txtView.setText(textContent);
		txtView.setTextSize(14);
		txtView.setTextColor(getResources().getColor(R.color.black));
		mContentLayout.addView(txtView);
	}

	/**
	 * The path is added to imageList before the click listener can run, so indexOf always finds
	 * it. The centred wrap-content layout set here is replaced by ImgDisplayListener once the
	 * bitmap loads.
	 */
	private void addImg(final String imgPath) {
		ImageView imgView = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.setMargins(0, DisplayUtils.dip2px(this, 10), 0, 0);
		imgView.setLayoutParams(lp);
		imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageList.add(imgPath);
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MeetingPreviewActivity.this,
						ImagesViewActivity.class);
				intent.putExtra("image_url", imageList);
				intent.putExtra("current_img", imageList.indexOf(imgPath));
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
			}
		});
		ImageLoaderUtil.getInstance().displayImage(imgPath, imgView,
				ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
				new ImgDisplayListener(false));
		mContentLayout.addView(imgView);
	}

	/**
	 * Only looks up views; the listeners are attached separately in setListener.
	 */
	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mSubmitView = (Button) findViewById(R.id.bt_submit);
		mMeetingTitleView = (TextView) findViewById(R.id.tv_deal_title);
		mPriceView = (TextView) findViewById(R.id.tv_meeting_price);
		mQuantityView = (TextView) findViewById(R.id.tv_meeting_quantity);
		mMeetingInfoView = (TextView) findViewById(R.id.tv_meeting_info);
		mAddressView = (TextView) findViewById(R.id.tv_address);
		mTimeStartView = (TextView) findViewById(R.id.tv_start_time);
		mTimeEndView = (TextView) findViewById(R.id.tv_end_time);
		mRefundPolicyView = (TextView) findViewById(R.id.tv_refund_policy);
		mGuestCountView = (TextView) findViewById(R.id.tv_guest_count);
		mReferralBonusView = (TextView) findViewById(R.id.tv_referral_bonus);
		mCoverView = (ImageView) findViewById(R.id.iv_cover);
		mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
		mReferralBonusLayout = (LinearLayout) findViewById(R.id.ll_bonus_info);
		mRefundPolicyLayout = (LinearLayout) findViewById(R.id.ll_refund_policy);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mSubmitView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_submit:
			checkDeposit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交会议资金检测
	 */
	private void checkDeposit() {
		// Paid meetings need price times max participants, in fen, available in the balance.
		if (meetingModel.getPrice() > 0) {// 付费会议全部进行微豆校验
			/** 需要冻结的微豆数 */
			long needCashFrozen = Math.round(meetingModel.getPrice() * meetingModel
					.getMaxParticipants() * 100);
			// The amount to freeze is price × maximum participants × 100, rounded. For example, a
			// price of 12.5 with 20 participants needs 25000, and the submit is confirmable only
			// if usableCash is at least that.
			if (needCashFrozen <= usableCash) { // 可用微豆数足够
				// Enough balance: the confirm button in this dialog starts submitMeeting; cancel
				// just closes it.
				new CommonDialog(MeetingPreviewActivity.this)
						.setMessage(
								String.format(
										getString(R.string.meeting_deposit_check_message),
										ManeyDisplayUtil
												.getManey(needCashFrozen)))
						.setPositiveButton(getString(R.string.confirm),
								new CommonDialog.OnClickCallback() {
									@Override
									public void onClick() {
										submitMeeting();
									}
								}).setNegativeButton(getString(R.string.cancel), null)
						.show();
			} else {
				// Not enough balance: the message shows both amounts, and confirm opens the
				// balance screen with request 12, whose RESULT_OK reloads the data in
				// onActivityResult.
				new CommonDialog(MeetingPreviewActivity.this)
						.setMessage(
								String.format(
										getString(R.string.meeting_deposit_check_error_message),
										ManeyDisplayUtil
												.getManey(needCashFrozen),
										ManeyDisplayUtil.getManey(usableCash)))
						.setPositiveButton(getString(R.string.confirm),
								new CommonDialog.OnClickCallback() {
									@Override
									public void onClick() {
										Intent intent = new Intent(
												MeetingPreviewActivity.this,
												BalanceAndDepositActivity.class);
										startActivityForResult(intent, 12);
										overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
									}
								}).setNegativeButton(getString(R.string.cancel), null).show();
			}
		} else { // 免费会微豆模块不做处理
			// Free meetings skip the balance check and only ask for confirmation.
			new CommonDialog(MeetingPreviewActivity.this)
					.setMessage(getString(R.string.meeting_new_free_meeting_info))
					.setPositiveButton(getString(R.string.confirm),
							new CommonDialog.OnClickCallback() {
								@Override
								public void onClick() {
									submitMeeting();
								}
							}).setNegativeButton(getString(R.string.cancel), null).show();
		}
	}

	/**
	 * Without a network connection it only shows a toast and stores nothing.
	 */
	private void submitMeeting() {
		if (DeviceUtil.isNetConnected(this)) {
			showProgressDialog();
			// Stays disabled until MyReceiver or the dialog dismiss listener re-enables it, which
			// blocks a second submit while one is pending.
			mSubmitView.setClickable(false);
			new Thread() {
				public void run() {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					ArrayList<PDUDataBlock> data = new ArrayList<PDUDataBlock>(
							0);

					// The local insert comes first because its row id is set on the model before
					// the model is turned into PDU blocks.
					localMeetingId = MeetingDao.insertMeeting(meetingModel);
					meetingModel.setId(localMeetingId);
					meetingModel.setTitleImageSize(titleImageSize);
					
					// The blocks are appended in a fixed order: the meeting's blocks, then one
					// block with the member's local id, then each content item's blocks in list
					// order.
					data.addAll(meetingModel.getAsPDUDataBlock());

					// Registers the current account as an active member of the new meeting; only
					// the returned local row id goes into the data.
					MeetingMemberModel meetingMemberModel = new MeetingMemberModel();
					meetingMemberModel.setAccountId(LorsatoApp.getInstance(
							MeetingPreviewActivity.this).getRoot().getMe().accountId);
					meetingMemberModel.setActive(true);
					data.add(new PDUDataBlock(Long.toString(MeetingMemberDao
							.insertMeetingMember(meetingMemberModel))));

					// Each content item gets its local row id before its blocks are built, just as
					// the meeting did.
					for (MeetingContentModel meetingContentModel : meetingContents) {
						long localMeetingContentId = MeetingContentDao
								.insertMeetingContent(meetingContentModel);
						meetingContentModel.setId(localMeetingContentId);
						data.addAll(meetingContentModel.getAsPDUDataBlock());
					}

					// Hands the assembled blocks to the controller; the reply arrives later as a
					// broadcast, not as a return value.
					LorsatoApp.getInstance(MeetingPreviewActivity.this).getRoot()
							.getC2SCtrl().addMeeting(data);
				};
			}.start();
		} else {
			Toast.makeText(this, getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The dialog is built once and reused until stopProgressDialog clears it.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this,
					getString(R.string.meeting_adding));

			// When the dialog reports dismissal, the pending outgoing meeting-add PDUs are
			// dropped, submit is re-enabled and the local meeting row is deleted.
			mProgressDialog
					.setOnDialogDismissListener(new ProgressSpinnerDialog.DialogDismissListener() {
						@Override
						public void onDialogDismissListener() {
							LorsatoApp
									.getInstance(MeetingPreviewActivity.this)
									.getWsService()
									.removeSendedOutC2SPDUByType(
											PDU.C2S_MEETING_ADD);
							mSubmitView.setClickable(true);
							MeetingDao.deleteMeetingById(localMeetingId);
						}
					});
		}

		mProgressDialog.show(true);
	}

	/**
	 * Setting the field to null makes the next showProgressDialog build a new dialog with a fresh
	 * listener.
	 */
	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * These are the six broadcast actions MyReceiver handles.
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("edit_reject_meeting_success");
		filter.addAction("edit_reject_meeting_failed");
		filter.addAction("meeting_add_success");
		filter.addAction("meeting_add_failed");
		filter.addAction("meeting_is_not_valid");
		filter.addAction("me_deposit_not_enough");
		mReceiver = new MyReceiver();
		// From API 33 the receiver is registered as not exported. Older versions instead require
		// senders to hold the permission named in CommonGlobal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * Result 11 from the invalid-meeting screen (request 10) is passed on as 11 and closes this
	 * screen. RESULT_OK from the balance screen (request 12) reloads the data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 11) {
			if (requestCode == 10) {
				setResult(11);
				onBackPressed();
			}
		} else if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 12) {
				getData();
			}
		}
	}

	/**
	 * The dialog is closed before super.onDestroy; the receiver registered in onCreate is
	 * unregistered here.
	 */
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Every branch ends by re-enabling submit and closing the progress dialog, including actions
	 * that reach no branch.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("meeting_add_success".equals(action)
					|| "edit_reject_meeting_success".equals(action)) {
				// After a successful edit of a rejected meeting, the local row made for this
				// submit is removed.
				if ("edit_reject_meeting_success".equals(action)) {
					MeetingDao.deleteMeetingById(localMeetingId);
				}
				// Returns the launching intent with add_meeting_success set, so the caller gets
				// back its own extras plus the flag.
				Intent intents = getIntent();
				intents.putExtra("add_meeting_success", true);

				MeetingPreviewActivity.this.setResult(Activity.RESULT_OK, intents);

				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.meeting_add_submit_success, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				onBackPressed();
			} else if ("meeting_add_failed".equals(action)) {
				Toast.makeText(MeetingPreviewActivity.this,
						getString(R.string.meeting_create_faile),
						Toast.LENGTH_SHORT).show();
				// A failed add deletes the local row so it does not linger as an unsent meeting.
				MeetingDao.deleteMeetingById(localMeetingId);
			} else if ("edit_reject_meeting_failed".equals(action)) {
				Toast.makeText(MeetingPreviewActivity.this,
						getString(R.string.meeting_edit_faile),
						Toast.LENGTH_SHORT).show();
				MeetingDao.deleteMeetingById(localMeetingId);
			} else if ("meeting_is_not_valid".equals(action)) { // 该会议不是有效会议，无法编辑
				// Opens the invalid-meeting screen only while this activity is in the foreground;
				// its result comes back under request 10.
				if (LorsatoApp.currentActivity == MeetingPreviewActivity.this) {
					String title = intent.getStringExtra("invalidTitle");
					Intent intentInvalid = new Intent(MeetingPreviewActivity.this,
							MeetingInValidActivity.class);
					intentInvalid.putExtra("activityFromWhere", 1); // 来自会议预览
					intentInvalid.putExtra("invalidTitle", title);
					startActivityForResult(intentInvalid, 10);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			} else if ("me_deposit_not_enough".equals(action)) {
				Toast.makeText(MeetingPreviewActivity.this, getString(R.string.deposit_not_enough), Toast.LENGTH_SHORT).show();
			}
			mSubmitView.setClickable(true);
			stopProgressDialog();
		}
	}

	/**
	 * Resizes each loaded image to the full screen width, keeping the aspect ratio; for the cover
	 * it also records the original size.
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener {
		/** 是否是会议的封面图像 */
		private boolean isTitleImage;

		ImgDisplayListener(boolean isTitleImage) {
			this.isTitleImage = isTitleImage;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The size is taken from the decoded bitmap, before any scaling.
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();
			
			if(isTitleImage){
				titleImageSize = width + "x" + height;
			}

			float scaleWidth;
			int setWidth;
			int setHeight;
			float screenWidth = Common
					.getScreenWidth(MeetingPreviewActivity.this);

			// For example, a 540x360 bitmap on a 1080px-wide screen gives a scale of 2.0 and a
			// view of 1080x720.
			scaleWidth = screenWidth / width;
			setWidth = (int) screenWidth;
			setHeight = (int) (screenWidth / width * height);

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);
			// Builds a new scaled copy, with filtering, from the loaded bitmap and the matrix.
			Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width,
					height, matrix, true);
			((ImageView) view).setImageBitmap(bitmap);

			// Replaces the layout params from addImg with the computed size and a 20px bottom
			// margin.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					setWidth, setHeight);
			lp.setMargins(0, 0, 0, 20);
			view.setLayoutParams(lp);
		}
	}
}
