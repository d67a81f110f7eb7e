/*
 * Lets the user edit an existing meeting, then submits the edited copy to the server and waits for
 * the result by broadcast. getData reads the meeting and its content list from the launching
 * intent, and setData and setData2View copy them into working fields and views. Text and image
 * items are rebuilt as child views of one LinearLayout, and that layout is the source of truth for
 * the content list at save and submit time. On submit, checkMeeting validates and rebuilds the
 * model, checkDeposit asks the user to confirm any deposit change, and submit writes local rows on
 * a background thread before sending PDU blocks. MyReceiver then ends the flow on success, failure
 * or an invalid meeting.
 */
package com.lorsato.w.activity.meeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ImagesViewActivity;
import com.lorsato.w.activity.SelectPictureActivity;
import com.lorsato.w.activity.me.BalanceAndDepositActivity;
import com.lorsato.w.activity.product.ProductTextChangeActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.CommonDialog.OnClickCallback;
import com.lorsato.w.components.DateTimePickDialog;
import com.lorsato.w.components.DateTimePickDialog.DateChagedListener;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.togglebutton.ToggleButton;
import com.lorsato.w.dao.MeetingContentDao;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingContentModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.services.MeetingService;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.ReSetGridViewHeightUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

/**
 * The fields below hold the working values of the meeting. setData2View seeds them, the pickers
 * and result handlers update them, and checkMeeting reads most of them back from the views before
 * submitting.
 */
public class MeetingEditActivity extends BaseActivity implements OnClickListener {
	private ImageView mBackView;
	private ScrollView mContentView;
	private LinearLayout mContentLayout;
	private RelativeLayout mAddressLayout;
	private TextView mAddressView;
	private ToggleButton mPublicMeetingView;
	private TextView mFormView;
	private LinearLayout mApplicationFormLayout;

	private ImageView mCoverView;
	private TextView mTitleView;
	private EditText mMaxParticipantView;
	private ImageView mMaxParticipantUpView;
	private ImageView mMaxParticipantDownView;
	private EditText mMaxCompanionsView;
	private ImageView mMaxCompanionsUpView;
	private ImageView mMaxCompanionsDownView;
	private LinearLayout mCoverLayout;
	private RelativeLayout mTitleLayout;
	private Button mSubmitView;
	private LinearLayout mTimeStartLayout;
	private TextView mTimeStartView;
	private LinearLayout mTimeEndLayout;
	private TextView mTimeEndView;
	private LinearLayout mTimeCloseLayout;
	private TextView mTimeCloseView;
	private Button mCancleMeetingView;

	private MenuPopup addContent;
	private LinearLayout mAddContentLayout;
	private RelativeLayout mRefundPolicyLayout;
	private TextView mRefundPolicyView;

	/**
	 * Working copies of the meeting's editable values. price and bonus are only ever set from the
	 * incoming model, so this screen cannot change them.
	 */
	private String title;
	private double price;
	private int maxParticipants;
	private int maxCompanions;
	private String address;
	private long startTime;
	private long endTime;
	private long rsvpEndTime;
	private int fmFields;
	private String fmCN1;
	private String fmCN2;
	private String refundPolicy;
	private long parentMeetingId;
	private String titleImg;
	private String titleImgPath;
	private double bonus;
	/**
	 * One hour in milliseconds, used to push the end time past a newly picked start time.
	 */
	private long ONE_HOUR = 3600 * 1000;
	/**
	 * Content items in on-screen order. getMeetingContent rebuilds this list from mContentLayout,
	 * so it is stale between rebuilds.
	 */
	private ArrayList<MeetingContentModel> meetingContents;
	/**
	 * Every image URI currently shown as a content item. Its size enforces the 20-image cap, and
	 * its order is the gallery order for previews.
	 */
	private ArrayList<String> imgList; // 编辑过程中的图片数组
	/**
	 * First the meeting as received. After a successful checkMeeting it is replaced by the new
	 * model that submit sends.
	 */
	private MeetingModel meetingModel;

	private ProgressSpinnerDialog mProgressDialog;
	private MyReceiver mReceiver;

	private long meetingId;
	/**
	 * Incremented by one in the model built for submission, so the cover URL changes with each
	 * edit.
	 */
	private int titleImgVersion = 0;
	/**
	 * Child index of the item whose add button was tapped. New items are inserted at this index
	 * when isAddTop is true.
	 */
	private int contentPosition = -1;
	/**
	 * Local row id from MeetingDao.insertMeeting. It is written on the submit thread and deleted
	 * by the receiver if the server reports failure.
	 */
	private long localMeetingId;
	/**
	 * Set only by the success broadcasts, so onBackPressed can finish without asking to discard
	 * changes.
	 */
	private boolean isSuccess = false;
	private boolean isPublic = false;
	/**
	 * Chooses insertion mode for the next added item: true inserts above the tapped item, false
	 * appends at the end.
	 */
	private boolean isAddTop = false;
	/**
	 * Holds at most one entry, the cover URI, for the full-screen preview.
	 */
	private ArrayList<String> titleImgList;

	/**
	 * Spendable balance decrypted from settings in getData. Stays 0 if the setting is absent, so
	 * any deposit increase then fails the funds check.
	 */
	private long usableCash;
	/**
	 * Participant limit when the screen opened. checkDeposit compares against it so only the
	 * change in deposit is charged or released.
	 */
	private long oldParticipants;

	/**
	 * The order matters: views must exist before getData fills them, and setListener runs last so
	 * the text watchers do not fire on the values setData writes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_edit_activity);
		meetingContents = new ArrayList<MeetingContentModel>(0);
		imgList = new ArrayList<String>(0);
		titleImgList = new ArrayList<String>(0);
		addReceiver();
		initView();
		getData();
		initAddContentPopupWindw();
		setListener();
	}

	/**
	 * Saves a model built from the working fields rather than read back from the EditTexts. The
	 * local variable shadows the meetingModel field.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		MeetingModel meetingModel = new MeetingModel(meetingId, parentMeetingId, 0, startTime, endTime, rsvpEndTime,
				null, null, null, address, null, null, title, titleImgPath, titleImgVersion, refundPolicy, price, bonus,
				maxParticipants, maxCompanions, 0, isPublic, fmFields, fmCN1, fmCN2, 0);
		// Rebuilds meetingContents from the current child views so the saved list matches what is
		// on screen, including unsubmitted text edits.
		int descSize = mContentLayout.getChildCount();
		getMeetingContent(descSize);
		outState.putSerializable("meeting_model", meetingModel);
		outState.putSerializable("meeting_content_list", meetingContents);

	}

	/**
	 * The layout and imgList are cleared before setData so restored items are not added twice and
	 * the 20-image count starts from zero.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		meetingModel = (MeetingModel) savedInstanceState.getSerializable("meeting_model");
		meetingContents = (ArrayList<MeetingContentModel>) savedInstanceState
				.getSerializable("meeting_content_list");
		mContentLayout.removeAllViews();
		imgList.clear();
		setData();
	}

	/**
	 * The intent must carry meeting_model, because its participant limit is read here without a
	 * null check. The content list may be null, and setData then skips filling the views.
	 */
	private void getData() {
		meetingModel = (MeetingModel) getIntent().getSerializableExtra("meeting_model");
		meetingContents = (ArrayList<MeetingContentModel>) getIntent()
				.getSerializableExtra("meeting_content_list");
		oldParticipants =  meetingModel.getMaxParticipants();
		// The stored cash value is decrypted with the device id as key and parsed as a long. A
		// missing value, or the literal text null, leaves usableCash at 0.
		String cashStr = SettingsDao.getValueByName("cash");
		if (!Validator.isEmpty(cashStr) && !"null".equals(cashStr)) {
			usableCash = Long.parseLong(new AESCipher().decryptString(cashStr,
					LorsatoApp.getInstance(this).getDeviceId_2()));
		}
		setData();
	}

	private void setData() {

		// Runs only when both the model and the content list are present. Otherwise the views keep
		// their layout defaults and the fields stay at 0 or null.
		if (meetingModel != null && meetingContents != null) {

			// set all data here
			setData2View();
			
			// The times are kept in fields because the pickers and checkMeeting work on these
			// values, not on the formatted labels.
			startTime = meetingModel.getTimeStart();
			endTime = meetingModel.getTimeEnd();
			rsvpEndTime = meetingModel.getTimeClose();
			
			mTimeStartView.setText(DateFormatUtil.getDateTime(startTime,
					getString(R.string.meeting_add_or_edit_date_format), this));
			mTimeEndView.setText(DateFormatUtil.getDateTime(endTime,
					getString(R.string.meeting_add_or_edit_date_format), this));
			mTimeCloseView.setText(DateFormatUtil.getDateTime(rsvpEndTime,
					getString(R.string.meeting_add_or_edit_date_format), this));
		}
	}
	
	/**
	 * Copies the model into fields and views, then rebuilds the form summary, the cover and the
	 * description items.
	 */
	private void setData2View() {
		isPublic = meetingModel.isPublic();
		title = meetingModel.getTitle();
		address = meetingModel.getAddress();
		maxParticipants = meetingModel.getMaxParticipants();
		price = meetingModel.getPrice();
		bonus = meetingModel.getBonus();
		maxCompanions = meetingModel.getMaxCompanions();
		meetingId = meetingModel.getMeetingId();
		// The parent id is the id of the meeting being edited, so the model built in checkMeeting
		// refers back to it.
		parentMeetingId = meetingModel.getMeetingId();
		titleImgPath = meetingModel.getTitleImagePath();
		refundPolicy = meetingModel.getRefundPolicy();
		fmFields = meetingModel.getFormFields();
		fmCN1 = meetingModel.getFormCN1();
		fmCN2 = meetingModel.getFormCN2();
		titleImgVersion = meetingModel.getTitleImageVersion();

		if (meetingModel.isPublic()) {
			mPublicMeetingView.setToggleOn();
		} else {
			mPublicMeetingView.setToggleOff();
		}
		// A free meeting hides the refund policy row, and checkMeeting only requires a policy when
		// the price is above 0.
		if(meetingModel.getPrice() == 0)
			mRefundPolicyLayout.setVisibility(View.GONE);
		else
			mRefundPolicyLayout.setVisibility(View.VISIBLE);

		mTitleView.setText(meetingModel.getTitle());
		mMaxParticipantView.setText(String.valueOf(meetingModel.getMaxParticipants()));
		mMaxCompanionsView.setText(String.valueOf(meetingModel.getMaxCompanions()));
		mAddressView.setText(meetingModel.getAddress());

		mRefundPolicyView.setText(meetingModel.getRefundPolicy());

		setFormView();

		setCoverImage();

		setDesc();
	}

	/**
	 * Hides the form summary label when no form field is enabled, so the row shows no empty text.
	 */
	private void setFormView() {
		String fmStr = getFormStr();
		if (TextUtils.isEmpty(fmStr)) {
			mFormView.setVisibility(View.GONE);
		} else {
			mFormView.setVisibility(View.VISIBLE);
			mFormView.setText(fmStr);
		}
	}

	/**
	 * Decodes fmFields with MeetingService.getFormFieldArr and reads the codes at indexes 0 to 6.
	 * A code of 1 or 2 adds that field's label, and any other code leaves it out. For example,
	 * codes 1,0,2,0,0,1,0 give the name label, the email label and fmCN1, each followed by a
	 * space. The custom names come from fmCN1 and fmCN2 as they are.
	 */
	private String getFormStr() {
		StringBuilder sb = new StringBuilder();
		int[] types = MeetingService.getFormFieldArr(fmFields, MeetingGlobal.FORM_FIELD_NUM_IN_DB);
		if (types[0] == 1 || types[0] == 2) {
			sb.append(getString(R.string.meeting_form_name)).append(" ");
		}

		if (types[1] == 1 || types[1] == 2) {
			sb.append(getString(R.string.meeting_form_phone)).append(" ");
		}

		if (types[2] == 1 || types[2] == 2) {
			sb.append(getString(R.string.meeting_form_email)).append(" ");
		}

		if (types[3] == 1 || types[3] == 2) {
			sb.append(getString(R.string.meeting_form_company)).append(" ");
		}
		if (types[4] == 1 || types[4] == 2) {
			sb.append(getString(R.string.meeting_form_job)).append(" ");
		}

		if (types[5] == 1 || types[5] == 2) {
			sb.append(fmCN1).append(" ");
		}

		if (types[6] == 1 || types[6] == 2) {
			sb.append(fmCN2);
		}

		return sb.toString();
	}

	/**
	 * Rebuilds description views in list order. Any item that is not text is treated as an image
	 * and passes through addImage one at a time, so the 20-image cap applies.
	 */
	private void setDesc() {
		for (int i = 0; i < meetingContents.size(); i++) {
			MeetingContentModel meetingContentModel = meetingContents.get(i);
			if (meetingContentModel.getType() == MeetingGlobal.MEETING_CONTENT_TYPE_TEXT) {
				addTxt(meetingContentModel.getContent());
			} else {
				
				String imgPath = meetingContentModel.getContent();
				String imageUrl;
				if (TextUtils.isEmpty(imgPath)) {
					imageUrl = Common.getImageUrl(CommonGlobal.IMG_TYPE_MEETING_CONTENT, meetingContentModel.getMeetingContentId());
				} else {
					imageUrl = "file://" + imgPath;
				}
				ArrayList<String> imgs = new ArrayList<String>(0);
				imgs.add(imageUrl);
				addImage(imgs);
			}
		}
	}

	/**
	 * Inflates one text item, tags it with the text type byte that getMeetingContent and
	 * checkMeeting read back, and adds it either at contentPosition or at the end depending on
	 * isAddTop.
	 */
	@SuppressLint("InflateParams")
	private void addTxt(String text) {

		final View view = LayoutInflater.from(this).inflate(R.layout.product_add_item_text, null);
		final EditText mDescView = (EditText) view.findViewById(R.id.tv_txtDescription);
		if (text != null) {
			mDescView.setText(text);
		}
		ImageView mDelView = (ImageView) view.findViewById(R.id.iv_delete);
		ImageView mAddView = (ImageView) view.findViewById(R.id.iv_add);
		view.setTag(Byte.valueOf(MeetingGlobal.MEETING_CONTENT_TYPE_TEXT));

		mDelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The last remaining content item cannot be deleted, so the layout never becomes
				// empty through this button.
				if (mContentLayout.getChildCount() > 1) {
					mContentLayout.removeView(view);
				}
			}
		});

		mAddView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is recorded after the popup opens, but before any popup button can
				// be tapped, so the later insertion sees it.
				isAddTop = true;
				showPupupWindow();
				contentPosition = mContentLayout.indexOfChild(view);

			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, DisplayUtils.dip2px(this, 10));
		view.setLayoutParams(lp);
		if (isAddTop) {
			mContentLayout.addView(view, contentPosition);
		} else {
			mContentLayout.addView(view);
		}

		// Scrolls to the end and closes the add popup, which is still open when this is reached
		// from its text button.
		mContentView.fullScroll(ScrollView.FOCUS_DOWN);
		dissmisPupupWindow();
	}

	/**
	 * With no local cover path, the cover URL comes from the meeting id and image version.
	 * titleImgPath is then set to the image loader's disk-cache file for that URL, so the
	 * required-cover check in checkMeeting passes and submission gets a local file path.
	 */
	private void setCoverImage() {

		if (TextUtils.isEmpty(titleImgPath)) {
			titleImg = AvatarUtil.getMeetingTitleImageUrl(meetingId, titleImgVersion);
		} else {
			titleImg = "file://" + titleImgPath;
		}
		ImageLoaderUtil.getInstance().displayImage(titleImg, mCoverView,
				ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRounded());

		titleImgPath = ImageLoaderUtil.getInstance().getDiskCache().get(titleImg).getAbsolutePath();
		titleImgList.clear();
		titleImgList.add(titleImg);

	}

	/**
	 * Builds the add-content popup once. Its cancel, text and image buttons all route through this
	 * activity's onClick by id.
	 */
	@SuppressLint("InflateParams")
	private void initAddContentPopupWindw() {
		View view = LayoutInflater.from(this).inflate(R.layout.post_addpost_popup, null);
		
		Button cancle = (Button) view.findViewById(R.id.bt_cancel);
		Button addTxt = (Button) view.findViewById(R.id.bt_addTxt);
		Button addImg = (Button) view.findViewById(R.id.bt_addImg);

		cancle.setOnClickListener(this);
		addTxt.setOnClickListener(this);
		addImg.setOnClickListener(this);

		addContent = new MenuPopup(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Restores full window opacity when the popup closes, undoing the dimming done in
		// showPupupWindow.
		addContent.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mTitleLayout.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mTimeStartLayout.setOnClickListener(this);
		mTimeEndLayout.setOnClickListener(this);
		mTimeCloseLayout.setOnClickListener(this);
		mRefundPolicyLayout.setOnClickListener(this);
		mCoverLayout.setOnClickListener(this);
		mCoverView.setOnClickListener(this);
		mMaxParticipantUpView.setOnClickListener(this);
		mMaxParticipantDownView.setOnClickListener(this);
		mMaxCompanionsUpView.setOnClickListener(this);
		mMaxCompanionsDownView.setOnClickListener(this);
		mAddContentLayout.setOnClickListener(this);
		mSubmitView.setOnClickListener(this);
		mCancleMeetingView.setOnClickListener(this);
		mApplicationFormLayout.setOnClickListener(this);

		// A negative participant count is replaced with 1. Setting the text inside the watcher
		// runs it again with the new value, which then passes. The cursor is moved to the end
		// after each change.
		mMaxParticipantView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(mMaxParticipantView.getText().toString())) {
					double value = Double.parseDouble(mMaxParticipantView.getText().toString());
					if (value < 0) {
						mMaxParticipantView.setText(Integer.toString(1));
					}
				}
				mMaxParticipantView.setSelection(mMaxParticipantView.getText().toString().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Companions are clamped to MeetingGlobal.MEETING_MAX_COMPANION at the top and replaced
		// with 1 when negative, with the same re-entry behaviour as the participant watcher.
		mMaxCompanionsView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(mMaxCompanionsView.getText().toString())) {
					double value = Double.parseDouble(mMaxCompanionsView.getText().toString());
					if (value > MeetingGlobal.MEETING_MAX_COMPANION) {
						mMaxCompanionsView.setText(Integer.toString(MeetingGlobal.MEETING_MAX_COMPANION));
					} else if (value < 0) {
						mMaxCompanionsView.setText(Integer.toString(1));
					}
				}
				mMaxCompanionsView.setSelection(mMaxCompanionsView.getText().toString().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mContentView = (ScrollView) findViewById(R.id.sv_content);
		mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleLayout = (RelativeLayout) findViewById(R.id.ll_title);
		
		mPublicMeetingView = (ToggleButton) findViewById(R.id.tb_public_meeting);
		mMaxParticipantUpView = (ImageView) findViewById(R.id.iv_up_member_count);
		mMaxParticipantView = (EditText) findViewById(R.id.et_member_count);
		mMaxParticipantDownView = (ImageView) findViewById(R.id.iv_down_member_count);
		mMaxCompanionsUpView = (ImageView) findViewById(R.id.iv_up_guests_count);
		mMaxCompanionsView = (EditText) findViewById(R.id.et_guests_count);
		mMaxCompanionsDownView = (ImageView) findViewById(R.id.iv_down_guests_count);
		mAddressView = (TextView) findViewById(R.id.tv_address);
		mAddressLayout = (RelativeLayout) findViewById(R.id.ll_address);

		mTimeStartLayout = (LinearLayout) findViewById(R.id.ll_start_time);
		mTimeStartView = (TextView) findViewById(R.id.tv_start_time);
		mTimeEndLayout = (LinearLayout) findViewById(R.id.ll_end_time);
		mTimeEndView = (TextView) findViewById(R.id.tv_end_time);
		mTimeCloseLayout = (LinearLayout) findViewById(R.id.ll_rsvp_end_time);
		mTimeCloseView = (TextView) findViewById(R.id.tv_rsvp_end_time);
		mApplicationFormLayout = (LinearLayout) findViewById(R.id.ll_application_form);
		mFormView = (TextView) findViewById(R.id.tv_application_form);

		mRefundPolicyView = (TextView) findViewById(R.id.tv_refund_policy);
		mRefundPolicyLayout = (RelativeLayout) findViewById(R.id.ll_refund_policy);

		
		mCoverLayout = (LinearLayout) findViewById(R.id.ll_cover);
		mCoverView = (ImageView) findViewById(R.id.iv_cover);

		mAddContentLayout = (LinearLayout) findViewById(R.id.ll_add_content);
		mSubmitView = (Button) findViewById(R.id.bt_submit);
		mCancleMeetingView = (Button) findViewById(R.id.bt_cancel_meeting);
	}

	/**
	 * Handles every click in the screen and in the add popup by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: {
			onBackPressed();
		}
			break;

		case R.id.bt_addTxt: {
			addTxt(null);
		}
			break;

		case R.id.bt_addImg: {
			addImg();
		}
			break;

		case R.id.bt_cancel: {
			addContent.dismiss();
		}
			break;
		case R.id.iv_cover: {
			Intent intent = new Intent(MeetingEditActivity.this, ImagesViewActivity.class);
			if (titleImgList.size() > 0) {
				intent.putExtra("image_url", titleImgList);
				intent.putExtra("current_img", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
			}

		}
			break;
		case R.id.bt_submit: {
			// Validation runs first. checkDeposit then shows a confirmation dialog, and only its
			// confirm button calls submit.
			if (checkMeeting()) {
				checkDeposit();
			}
		}
			break;
		case R.id.ll_title: {
			Intent intent = new Intent(this, ProductTextChangeActivity.class);
			intent.putExtra("activity_title", getString(R.string.product_title));
			intent.putExtra("product_text", mTitleView.getText().toString());
			startActivityForResult(intent, MeetingGlobal.REQUESTCODE_TITLE);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}

			break;
		case R.id.ll_add_content: {
			// The bottom add button always appends, unlike the per-item add buttons, which insert
			// above their item.
			isAddTop = false;
			showPupupWindow();
		}
			break;
		case R.id.ll_address: {
			Intent intent = new Intent(this, ProductTextChangeActivity.class);
			intent.putExtra("activity_title", getString(R.string.meeting_address));
			intent.putExtra("product_text", mAddressView.getText().toString());
			startActivityForResult(intent, MeetingGlobal.REQUESTCODE_ADDRESS);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}

			break;
		case R.id.ll_application_form: {
			Intent intent = new Intent(this, MeetingApplicationFormActivity.class);
			intent.putExtra("meeting_form_type", fmFields);
			intent.putExtra("meeting_form_extra1", fmCN1);
			intent.putExtra("meeting_form_extra2", fmCN2);
			startActivityForResult(intent, MeetingGlobal.REQUESTCODE_APPLICATION_FORM);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
			break;
		case R.id.ll_cover: {
			Intent intent = new Intent(this, SelectPictureActivity.class);
			// A selection size of 1 limits the picker to a single cover image.
			intent.putExtra("image_select_size", 1);
			startActivityForResult(intent, MeetingGlobal.REQUESTCODE_COVER_SELECT);
			overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
		}
			break;
		case R.id.ll_end_time: {
			// The picker starts at the current end time. Its callback stores the new time and
			// label, with no cross-checks against the other times.
			DateTimePickDialog endTimePicKDialog = new DateTimePickDialog(this, endTime);
			endTimePicKDialog.setOnDateChagedListener(new DateChagedListener() {

				@Override
				public void onDateChagedListener(String timeStr, long time) {
					mTimeEndView.setText(timeStr);
					endTime = time;
				}
			});
		}
			break;
		case R.id.ll_rsvp_end_time: {
			DateTimePickDialog closeTimePicKDialog = new DateTimePickDialog(this, rsvpEndTime);
			closeTimePicKDialog.setOnDateChagedListener(new DateChagedListener() {
				
				@Override
				public void onDateChagedListener(String timeStr, long time) {
					mTimeCloseView.setText(timeStr);
					rsvpEndTime = time;
				}
			});
		}
			break;
		// A new start time later than the end moves the end to one hour after the start. For
		// example, a start of 10:00 with an end of 9:00 gives an end of 11:00. A reply deadline
		// later than the new start is pulled back to equal the start.
		case R.id.ll_start_time: {
			DateTimePickDialog startTimePicKDialog = new DateTimePickDialog(this, startTime);
			startTimePicKDialog.setOnDateChagedListener(new DateChagedListener() {

				@Override
				public void onDateChagedListener(String timeStr, long time) {
					mTimeStartView.setText(timeStr);
					startTime = time;
					if (startTime > endTime) {
						endTime = startTime + ONE_HOUR;
						mTimeEndView.setText(DateFormatUtil.getDateTime(endTime,
								getString(R.string.meeting_add_or_edit_date_format), MeetingEditActivity.this));
					}
					if(startTime < rsvpEndTime)
					{
						rsvpEndTime = startTime;
						mTimeCloseView.setText(DateFormatUtil.getDateTime(rsvpEndTime,
								getString(R.string.meeting_add_or_edit_date_format), MeetingEditActivity.this));
					}
				}
			});
		}

			break;
		// An empty companions field counts as 2, so one tap down gives 1. At 0 the value stays 0.
		// Integer.valueOf throws on text that is not an integer.
		case R.id.iv_down_guests_count: {
			String content = mMaxCompanionsView.getText().toString();
			if (TextUtils.isEmpty(content)) {
				content = "2";
			}
			maxCompanions = Integer.valueOf(content);
			if (maxCompanions > 0) {
				mMaxCompanionsView.setText(String.valueOf(--maxCompanions));
			} else {
				mMaxCompanionsView.setText("0");
			}
			mMaxCompanionsView.setSelection(mMaxCompanionsView.getText().toString().length());
		}
			break;
		// An empty field counts as 2, so one tap up shows 3.
		case R.id.iv_up_guests_count: {
			String content = mMaxCompanionsView.getText().toString();
			if (TextUtils.isEmpty(content)) {
				content = "2";
			}
			maxCompanions = Integer.valueOf(content);
			mMaxCompanionsView.setText(String.valueOf(++maxCompanions));
			mMaxCompanionsView.setSelection(mMaxCompanionsView.getText().toString().length());
		}
			break;
		case R.id.ll_refund_policy: {
			Intent intent = new Intent(this, ProductTextChangeActivity.class);
			intent.putExtra("activity_title", getString(R.string.deal_refund_policy));
			intent.putExtra("product_text", mRefundPolicyView.getText().toString());
			startActivityForResult(intent, MeetingGlobal.REQUESTCODE_REFUND_POLICY);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
			break;
		// An empty participant field counts as 0, and the count never goes below 0.
		case R.id.iv_down_member_count: {
			String content = mMaxParticipantView.getText().toString();
			if (TextUtils.isEmpty(content)) {
				content = "0";
			}
			maxParticipants = Integer.valueOf(content);
			if (maxParticipants > 0) {
				mMaxParticipantView.setText(String.valueOf(--maxParticipants));
			} else {
				mMaxParticipantView.setText("0");
			}
			mMaxParticipantView.setSelection(mMaxParticipantView.getText().toString().length());
		}
			break;
		// An empty field counts as 0, so one tap up shows 1.
		case R.id.iv_up_member_count: {
			String content = mMaxParticipantView.getText().toString();
			if (TextUtils.isEmpty(content)) {
				content = "0";
			}
			maxParticipants = Integer.valueOf(content);
			mMaxParticipantView.setText(String.valueOf(++maxParticipants));
			mMaxParticipantView.setSelection(mMaxParticipantView.getText().toString().length());
		}
			break;
		case R.id.bt_cancel_meeting: {
			showCancelMeetingDialog();
		}

			break;
		default:
			break;
		}
	}

	/**
	 * Every path ends in a confirmation dialog, and only confirm calls submit. A paid meeting
	 * whose deposit changes gets a message showing the released or extra amount. Free or unchanged
	 * meetings get a generic notice.
	 */
	private void checkDeposit() {
		// Deposit is price times max participants, in fen: price 9.99 for 3 places gives 2997.
		// oldParticipants is the count the meeting had when the screen opened, so only the
		// difference is charged or released. For example, price 50 with 10 places gives 50000;
		// raising to 14 gives 70000, so 20000 more is needed.
		long depositOld = Math.round(meetingModel.getPrice() * oldParticipants * 100);
		long depositNew = Math.round(meetingModel.getPrice() * maxParticipants * 100);
		if(meetingModel.getPrice() > 0 && (depositOld!=depositNew))
		{
			if(depositNew < depositOld)
			{
				String msg = String.format(getString(R.string.meeting_deposit_decrease_check_message), ManeyDisplayUtil.getManey((depositOld-depositNew)));
				new CommonDialog(this).setTitle(getString(R.string.submit))
				.setMessage(msg)
				.setPositiveButton(getString(R.string.confirm), new OnClickCallback() {
					
					@Override
					public void onClick() {
						submit();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
			}
			else if(depositNew > depositOld)
			{
				// When the extra deposit exceeds usableCash, confirm opens the balance screen
				// instead of submitting, so the user must come back and submit again.
				if((depositNew - depositOld) > usableCash)
				{
					new CommonDialog(this).setMessage(String.format(getString(R.string.meeting_deposit_increase_check_error_message), ManeyDisplayUtil.getManey((depositNew-depositOld)), ManeyDisplayUtil.getManey(usableCash)))
					.setPositiveButton(getString(R.string.confirm), new OnClickCallback() {
						
						@Override
						public void onClick() {
							Intent intent = new Intent(MeetingEditActivity.this,BalanceAndDepositActivity.class);
							startActivityForResult(intent, 12);
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						}
					}).setNegativeButton(getString(R.string.cancel),null).show();
				}
				else
				{
					new CommonDialog(this).setTitle(getString(R.string.submit))
					.setMessage(String.format(getString(R.string.meeting_deposit_change_check_message), ManeyDisplayUtil.getManey(depositNew - depositOld)))
					.setPositiveButton(getString(R.string.confirm),new OnClickCallback() {
						
						@Override
						public void onClick() {
							submit();
						}
					}).setNegativeButton(getString(R.string.cancel),null).show();
				}
			}
		}
		else
		{
			new CommonDialog(this)
			.setTitle(getString(R.string.submit))
            .setMessage(getString(R.string.meeting_new_meeting_info))
			.setPositiveButton(getString(R.string.confirm), new OnClickCallback() {
				
				@Override
				public void onClick() {
					submit();
				}
			}).setNegativeButton(getString(R.string.cancel), null).show();
		}
	}

	/**
	 * Asks for confirmation, then sends a cancel request for the current model's meeting id when
	 * the network is up. The outcome arrives as a meeting_cancel_success or meeting_cancel_failed
	 * broadcast.
	 */
	private void showCancelMeetingDialog() {
		new CommonDialog(this).setMessage(getString(R.string.meeting_cancel_info))
				.setPositiveButton(getString(R.string.confirm), new OnClickCallback() {

					@Override
					public void onClick() {
						// cancel meeting here

						if (DeviceUtil.isNetConnected(MeetingEditActivity.this)) {
							if (meetingModel != null) {
								LorsatoApp.getInstance(MeetingEditActivity.this).getRoot().getC2SCtrl()
										.cancelMeeting(meetingModel.getMeetingId());
							}
						} else {
							Toast.makeText(MeetingEditActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * The picker may return up to 9 images. They come back under REQUESTCODE_PIC_SELECT and pass
	 * through addImage, which still applies the 20-image cap.
	 */
	private void addImg() {
		Intent intent = new Intent();
		intent.setClass(this, SelectPictureActivity.class);
		intent.putExtra("image_select_size", 9);
		intent.putExtra("post_added_image_size", 0);
		startActivityForResult(intent, MeetingGlobal.REQUESTCODE_PIC_SELECT);
		overridePendingTransition(R.anim.slide_bottom_enter, R.anim.no_change);
		dissmisPupupWindow();
	}

	private void dissmisPupupWindow() {
		if (addContent != null) {
			addContent.dismiss();
		}
	}

	/**
	 * Shows the add popup at the bottom and dims the activity window to half opacity. The popup's
	 * dismiss listener restores full opacity.
	 */
	private void showPupupWindow() {

		addContent.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		addContent.setAnimationStyle(R.style.add_content_dialog);
		addContent.showAtLocation(mAddContentLayout, Gravity.BOTTOM, 0, 0);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
	}

	/**
	 * Checks the fields in a fixed order, and the first failure shows a toast and returns false.
	 * On success it re-reads the counts from the views, replaces meetingModel with a new model for
	 * the same parent meeting, refreshes meetingContents, and returns true.
	 */
	private boolean checkMeeting() {

		title = mTitleView.getText().toString().trim();

		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
			Toast.makeText(this, getString(R.string.product_title_no), Toast.LENGTH_SHORT).show();
			return false;
		} else {

			String participantsText = mMaxParticipantView.getText().toString();
			// An empty participant field counts as 0, and a paid meeting needs a non-zero
			// participant limit.
			maxParticipants = TextUtils.isEmpty(participantsText) ? 0 : Integer.valueOf(participantsText);
			if(price >0 && maxParticipants == 0)
			{
				Toast.makeText(this,  getString(R.string.meeting_paid_meeting_participants_limit), Toast.LENGTH_SHORT).show();
				return false;
			}
			address = mAddressView.getText().toString();

			if (TextUtils.isEmpty(address.trim())) {

				Toast.makeText(this, getString(R.string.meeting_address_no), Toast.LENGTH_SHORT).show();
				return false;

			} else if (startTime == 0) {

				Toast.makeText(this, getString(R.string.meeting_start_time_no), Toast.LENGTH_SHORT).show();
				return false;

			} else {

				// Current time truncated to the whole minute, so 10:05:42 becomes 10:05:00 and a
				// start picked in the current minute still passes.
				long currentTime = System.currentTimeMillis() / (60 * 1000) * (60 * 1000);

				// This branch has no return of its own. The method continues past the remaining
				// branches to the final return false.
				if (startTime < currentTime) {
					Toast.makeText(this, getString(R.string.meeting_start_time_before_now), Toast.LENGTH_SHORT).show();
				} else if (endTime == 0) {

					Toast.makeText(this, getString(R.string.meeting_end_time_no), Toast.LENGTH_SHORT).show();
					return false;

				} else if (endTime < startTime) {

					Toast.makeText(this, getString(R.string.meeting_start_time_later_end_time), Toast.LENGTH_SHORT)
							.show();
					return false;

				}else if (rsvpEndTime == 0) {
					Toast.makeText(this, getString(R.string.meeting_rsvp_end_time_no), Toast.LENGTH_SHORT)
							.show();
					return false;
				}
				
				else if (rsvpEndTime < currentTime) {
					Toast.makeText(this, getString(R.string.meeting_rsvp_end_time_before_now), Toast.LENGTH_SHORT)
					.show();
					return false;
				}
				else if (rsvpEndTime > endTime) {
					Toast.makeText(this, getString(R.string.meeting_rsvp_end_time_after_start_time), Toast.LENGTH_SHORT)
					.show();
					return false;
				}
				else if (endTime - startTime > 60L * 24 * 3600 * 1000) {

					// 60 days is 5,184,000,000 ms, which exceeds the int range. The 60L literal
					// keeps the product in long arithmetic. Like the start-before-now case, this
					// branch reaches the final return false.
					Toast.makeText(this, getString(R.string.meeting_end_time_more_than_start_time_60_days),
							Toast.LENGTH_SHORT).show();

				} 

				else {

					refundPolicy = mRefundPolicyView.getText().toString();
					if (price > 0 && TextUtils.isEmpty(refundPolicy.trim())) {
						Toast.makeText(this, getString(R.string.deal_refund_policy_no), Toast.LENGTH_SHORT).show();

						return false;

					} else if (TextUtils.isEmpty(titleImgPath)) {

						Toast.makeText(this, getString(R.string.product_title_image_no), Toast.LENGTH_SHORT).show();
						return false;

					} else {

						// A description passes when any child is an image or any text child is
						// non-empty. The loop stops at the first such child. For example, an empty
						// text followed by an image passes, while only empty texts fail.
						int descSize = mContentLayout.getChildCount();
						if (descSize != 0) {
							boolean flag = false;
							for (int i = 0; i < mContentLayout.getChildCount(); i++) {
								View childView = mContentLayout.getChildAt(i);
								byte type = Byte.valueOf(childView.getTag().toString());
								if (type == MeetingGlobal.MEETING_CONTENT_TYPE_TEXT) {
									EditText etTextView = (EditText) childView
											.findViewById(R.id.tv_txtDescription);
									flag = TextUtils.isEmpty(etTextView.getText().toString());
									if (!flag) {
										break;
									}
									
								}  else {
									flag = false;
									break;
								}
							}
							if(flag)
							{
								Toast.makeText(this, getString(R.string.meeting_desc_no), Toast.LENGTH_SHORT).show();
								return false;
							}
						} else {
							Toast.makeText(this, getString(R.string.meeting_desc_no), Toast.LENGTH_SHORT).show();
							return false;
						}

						// Empty counts are written back as 0 before parsing. Writing the text also
						// runs the watchers, which accept 0.
						if (TextUtils.isEmpty(mMaxParticipantView.getText().toString())) {
							mMaxParticipantView.setText(Integer.toString(0));
						}
						if (TextUtils.isEmpty(mMaxCompanionsView.getText().toString())) {
							mMaxCompanionsView.setText(Integer.toString(0));
						}

						maxParticipants = Integer.valueOf(mMaxParticipantView.getText().toString());
						maxCompanions = Integer.valueOf(mMaxCompanionsView.getText().toString());
						boolean bPublicMeeting = mPublicMeetingView.isChecked();

						if (meetingModel != null) {

							String country = meetingModel.getCountry();
							String state = meetingModel.getState();
							String city = meetingModel.getCity();
							// The new model gets 0 as its first argument, the current user's
							// account id, title image version plus one, and the old model's
							// country, state and city. The address is passed three times.
							meetingModel = new MeetingModel(0, parentMeetingId, LorsatoApp.getInstance(this)
									.getRoot().getMe().accountId, startTime, endTime, rsvpEndTime, country, state, city, address, address, address, title,
									titleImgPath, titleImgVersion + 1, refundPolicy, price, bonus, maxParticipants,
									maxCompanions, 11, bPublicMeeting, fmFields, fmCN1, fmCN2, 0);

						}
						getMeetingContent(descSize);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Only the first descSize children are read. Empty text items are dropped. Image items get the
	 * disk-cache file path for the URI stored as their image view's tag, so those images must
	 * already be cached.
	 */
	private void getMeetingContent(int descSize) {

		if (meetingContents != null) {
			meetingContents.clear();
		} else {
			meetingContents = new ArrayList<MeetingContentModel>(0);
		}
		for (int i = 0; i < descSize; i++) {
			View childView = mContentLayout.getChildAt(i);
			byte type = Byte.parseByte(childView.getTag().toString());
			if (type == MeetingGlobal.MEETING_CONTENT_TYPE_TEXT) {

				MeetingContentModel txtContentModel = new MeetingContentModel();
				txtContentModel.setType(type);
				EditText etTextView = (EditText) childView.findViewById(R.id.tv_txtDescription);
				if (!TextUtils.isEmpty(etTextView.getText().toString())) {
					txtContentModel.setContent(etTextView.getText().toString());
					meetingContents.add(txtContentModel);
				}

			} else {
				ImageView mImgView = (ImageView) childView.findViewById(R.id.iv_image);
				String imgUri = mImgView.getTag().toString();

				MeetingContentModel imgContentModel = new MeetingContentModel();
				imgContentModel.setType(MeetingGlobal.MEETING_CONTENT_TYPE_IMG);
				imgContentModel.setContent(ImageLoaderUtil.getInstance().getDiskCache().get(imgUri)
						.getAbsolutePath());
				meetingContents.add(imgContentModel);
			}
		}

	}

	/**
	 * Without a network connection only a toast is shown. Otherwise the progress dialog appears
	 * and the submit button is disabled. Only the participant or companion failure broadcasts
	 * enable the button again.
	 */
	private void submit() {
		if (DeviceUtil.isNetConnected(this)) {

			showProgressDialog(R.string.submitting);
			mSubmitView.setClickable(false);
			new Thread() {

				@Override
				public void run() {

					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					ArrayList<PDUDataBlock> data = new ArrayList<PDUDataBlock>(0);

					if (meetingModel != null) {
						// The local row id is kept so a failure broadcast can delete this row
						// again.
						localMeetingId = MeetingDao.insertMeeting(meetingModel);
						meetingModel.setId(localMeetingId);
						// The data list is built in a fixed order: meeting blocks first, then one
						// block holding the new member row id as text, then each content item's
						// blocks in screen order.
						data.addAll(meetingModel.getAsPDUDataBlock());
					}

					MeetingMemberModel meetingMemberModel = new MeetingMemberModel();
					meetingMemberModel.setAccountId(LorsatoApp.getInstance(MeetingEditActivity.this).getRoot()
							.getMe().accountId);
					meetingMemberModel.setActive(true);
					data.add(new PDUDataBlock(Long.toString(MeetingMemberDao.insertMeetingMember(meetingMemberModel))));

					for (MeetingContentModel meetingContentModel : meetingContents) {
						long meetingContentId = MeetingContentDao.insertMeetingContent(meetingContentModel);
						meetingContentModel.setId(meetingContentId);
						data.addAll(meetingContentModel.getAsPDUDataBlock());
					}

					// The server reply is not awaited here. It arrives as one of the broadcasts
					// registered in addReceiver.
					LorsatoApp.getInstance(MeetingEditActivity.this).getRoot().getC2SCtrl().editMeeting(data);
				}
			}.start();

		} else {
			Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Finishes at once after a success broadcast, or when every working field is empty and there
	 * are no content items. Otherwise it asks before discarding the edits.
	 */
	@Override
	public void onBackPressed() {
		if (isSuccess) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		} else if (TextUtils.isEmpty(title) && (!(price > 0)) && maxParticipants <= 0 && maxCompanions <= 0
				&& TextUtils.isEmpty(address) && startTime <= 0 && endTime <= 0 && rsvpEndTime <= 0 && fmFields <= 0 && TextUtils.isEmpty(refundPolicy)
				&& TextUtils.isEmpty(titleImgPath) && mContentLayout.getChildCount() <= 0) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		} else {
			new CommonDialog(this).setMessage(getString(R.string.product_edit_give_up))
					.setPositiveButton(getString(R.string.confirm), new OnClickCallback() {

						@Override
						public void onClick() {
							finish();
							overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						}
					}).setNegativeButton(getString(R.string.cancel), null).show();
		}

	}

	/**
	 * RESULT_OK results carry data. The text editors return product_text, and blank text hides the
	 * label instead of showing it. Request code 10 is the invalid-meeting screen opened by the
	 * receiver.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == MeetingGlobal.REQUESTCODE_TITLE) {
				title = data.getStringExtra("product_text");
				if (TextUtils.isEmpty(title.trim())) {
					mTitleView.setVisibility(View.GONE);
				} else {
					// Only the label is trimmed. checkMeeting re-reads and trims the label text,
					// so the field's untrimmed value is replaced at submit.
					mTitleView.setText(title.trim());
					mTitleView.setVisibility(View.VISIBLE);
				}

			} else if (requestCode == MeetingGlobal.REQUESTCODE_ADDRESS) {
				address = data.getStringExtra("product_text");
				if (TextUtils.isEmpty(address.trim())) {
					mAddressView.setVisibility(View.GONE);
				} else {
					mAddressView.setText(address);
					mAddressView.setVisibility(View.VISIBLE);
				}
			} else if (requestCode == MeetingGlobal.REQUESTCODE_REFUND_POLICY) {

				refundPolicy = data.getStringExtra("product_text");
				if (TextUtils.isEmpty(refundPolicy.trim())) {
					mRefundPolicyView.setVisibility(View.GONE);
				} else {
					mRefundPolicyView.setText(refundPolicy);
					mRefundPolicyView.setVisibility(View.VISIBLE);
				}

			} else if (requestCode == MeetingGlobal.REQUESTCODE_COVER_SELECT) {

				// The new cover's local path replaces titleImgPath, and titleImgList is reset so
				// the preview shows the new image.
				titleImgPath = data.getData().getPath();
				titleImg = "file://" + titleImgPath;

				ImageLoaderUtil.getInstance().displayImage(titleImg, mCoverView,
						ImageLoaderUtil.getNormalDisplayImageOptionsWithoutRounded());
				titleImgList.clear();
				titleImgList.add(titleImg);

			} else if (requestCode == MeetingGlobal.REQUESTCODE_PIC_SELECT) {
				@SuppressWarnings("unchecked")
				ArrayList<Uri> images = (ArrayList<Uri>) data.getSerializableExtra("images");
				ArrayList<String> imgUrls = new ArrayList<String>(0);
				for (Uri uri : images) {
					imgUrls.add("file://" + uri.getPath());
				}
				addImage(imgUrls);
				mContentView.fullScroll(ScrollView.FOCUS_DOWN);
			} else if (requestCode == MeetingGlobal.REQUESTCODE_APPLICATION_FORM) {
				fmFields = data.getIntExtra("meeting_form_type", 0);
				fmCN1 = data.getStringExtra("meeting_form_extra1");
				fmCN2 = data.getStringExtra("meeting_form_extra2");
				setFormView();
			}
		}
		else if(resultCode == 11 && requestCode == 10){
			// Passes result code 11 up to the caller, then leaves through onBackPressed, which may
			// still ask before discarding edits.
			setResult(11);
			onBackPressed();
		}
	}

	/**
	 * Adds images until imgList holds 20, then shows the limit toast and stops. For example, with
	 * 18 already shown and 5 picked, 2 are added before the toast. An empty list returns without a
	 * message.
	 */
	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	public void addImage(ArrayList<String> images) {

		if (images.isEmpty()) {
			return;
		}

		if (imgList.size() < 20) {
			for (int i = 0; i < images.size(); i++) {
				if (imgList.size() < 20) {
					imgList.add(images.get(i));
					// can add image
					addImgLayout(images.get(i));
				} else {
					Toast.makeText(this,
							String.format(getString(R.string.max_add_image_limit), 20),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} else {
			Toast.makeText(this, String.format(getString(R.string.max_add_image_limit), 20),
					Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * Inflates one image item tagged with the image type byte. The image view's tag stores the
	 * URI, which getMeetingContent and the delete handler rely on.
	 */
	@SuppressLint("InflateParams")
	private void addImgLayout(final String imgPath) {
		
		final View imgItemView = LayoutInflater.from(this).inflate(R.layout.product_add_item_image, null);
		
		ImageView mDelView = (ImageView) imgItemView.findViewById(R.id.iv_delete);
		ImageView mAddView = (ImageView) imgItemView.findViewById(R.id.iv_add);
		imgItemView.setTag(Byte.valueOf(MeetingGlobal.MEETING_CONTENT_TYPE_IMG));

		mDelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The last remaining content item cannot be removed. Removal drops the first equal
				// URI from imgList, keeping the cap count and the preview list in step with the
				// views.
				if (mContentLayout.getChildCount() > 1) {
					mContentLayout.removeView(imgItemView);
					imgList.remove(imgPath);
				}
			}
		});

		mAddView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isAddTop = true;
				showPupupWindow();
				contentPosition = mContentLayout.indexOfChild(imgItemView);
			}
		});

		ImageView mImgView = (ImageView) imgItemView.findViewById(R.id.iv_image);
		mImgView.setTag(imgPath);
		ViewGroup.LayoutParams ivParams = mImgView.getLayoutParams();
		// The thumbnail is a square of (screen width - 100) / 2 pixels. For example, a 1080 px
		// wide screen gives 490 px.
		ivParams.height = (Common.getScreenWidth(this) - 100) / 2;
		ivParams.width = (Common.getScreenWidth(this) - 100) / 2;
		mImgView.setLayoutParams(ivParams);

		ImageLoaderUtil.getInstance().displayImage(imgPath, mImgView,
				ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener());

		mImgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingEditActivity.this, ImagesViewActivity.class);
				intent.putExtra("image_url", imgList);
				// The preview opens at this image's position in imgList, which holds every image
				// item in the order they were added.
				intent.putExtra("current_img", imgList.indexOf(imgPath));
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = DisplayUtils.dip2px(this, 5);
		lp.setMargins(margin, 0, margin, margin * 2);
		imgItemView.setLayoutParams(lp);

		if (isAddTop) {
			mContentLayout.addView(imgItemView, contentPosition);
		} else {
			mContentLayout.addView(imgItemView);
		}
		mContentView.fullScroll(ScrollView.FOCUS_DOWN);
	}

	
	/**
	 * Grid adapter over a list of image URIs. A long press toggles a delete mode that shows a
	 * delete icon on every cell.
	 */
	class AddDealImgAdapter extends BaseAdapter {

		View itemView;
		/**
		 * A single holder field, reassigned on each getView call. The click handlers below capture
		 * position and uris, not the holder.
		 */
		ViewHolder viewHolder = null;
		ArrayList<String> uris;
		private boolean flag = false;
		GridView gridView;

		public AddDealImgAdapter(GridView gridView, ArrayList<String> uris) {
			this.gridView = gridView;
			this.uris = uris;
		}

		@Override
		public int getCount() {
			return uris.size();
		}

		@Override
		public Object getItem(int position) {
			return uris.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MeetingEditActivity.this).inflate(R.layout.product_add_img_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_img);
				viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
				ViewGroup.LayoutParams ivParams = viewHolder.ivImage.getLayoutParams();
				ivParams.height = (Common.getScreenWidth(MeetingEditActivity.this) - 100) / 2;
				ivParams.width = (Common.getScreenWidth(MeetingEditActivity.this) - 100) / 2;
				viewHolder.ivImage.setLayoutParams(ivParams);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			if (flag) {
				viewHolder.ivDelete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivDelete.setVisibility(View.GONE);
			}
			viewHolder.ivDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// uris.remove(position) returns the removed URI, which is then removed from
					// imgList too. When the grid becomes empty, the view stored under tag
					// rl_img_item on the grid is removed from the content layout.
					imgList.remove(uris.remove(position));
					AddDealImgAdapter.this.notifyDataSetChanged();
					ReSetGridViewHeightUtil.reSetGridViewHeight(MeetingEditActivity.this, gridView, uris.size());
					if (uris.size() == 0) {
						mContentLayout.removeView((View) gridView.getTag(R.id.rl_img_item));
					}
				}
			});

			viewHolder.ivImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// In delete mode a tap only leaves delete mode. Otherwise it opens the preview
					// at this image's index in imgList.
					if (flag) {
						flag = false;
						AddDealImgAdapter.this.notifyDataSetChanged();
					} else {
						Intent intent = new Intent(MeetingEditActivity.this, ImagesViewActivity.class);
						intent.putExtra("image_url", imgList);
						intent.putExtra("current_img", imgList.indexOf(uris.get(position)));
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_in, R.anim.no_change);
					}
				}
			});

			viewHolder.ivImage.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					flag = !flag;
					// Invalidating redraws every cell, so all delete icons show or hide together.
					AddDealImgAdapter.this.notifyDataSetInvalidated();
					return true;
				}
			});
			ImageLoaderUtil.getInstance().displayImage(uris.get(position), viewHolder.ivImage,
					ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(), new ImgDisplayListener());
			return convertView;
		}

		class ViewHolder {
			ImageView ivImage;
			ImageView ivDelete;
		}

	}

	/**
	 * Shrinks a loaded image to fit a square of side (screen width - 100) / 2, scaling by the
	 * longer side so the aspect ratio is kept. For example, with a side of 490, a 1960x980 image
	 * scales by 0.25 to 490x245. Images that already fit keep a scale of 1.
	 */
	class ImgDisplayListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();

			// The division is done in integers before conversion to float, so an odd difference
			// loses its half pixel.
			float viewWidth = (Common.getScreenWidth(MeetingEditActivity.this) - 100) / 2;

			float scaleRate = 1.0f;

			if (width > viewWidth || height > viewWidth) {
				if (width > height) {
					scaleRate = (viewWidth / width);

				} else {
					scaleRate = (viewWidth / height);

				}
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scaleRate, scaleRate);

			Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);

			((ImageView) view).setImageBitmap(bitmap);
			// The view is then forced to a square of that side, using LinearLayout parameters.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) viewWidth, (int) viewWidth);
			view.setLayoutParams(lp);
		}

	}

	/**
	 * The message id is only used when the dialog is created. Because stopProgressDialog clears
	 * the field, the next call builds a fresh dialog.
	 */
	private void showProgressDialog(int id) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this, this.getString(id));
		}

		mProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Registers for the server-result actions handled by MyReceiver. From API 33 the receiver is
	 * registered as not exported. Earlier versions require senders to hold the permission named in
	 * CommonGlobal.
	 */
	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("meeting_modify_success");
		filter.addAction("meeting_modify_failed");

		filter.addAction("meeting_cancel_success");
		filter.addAction("meeting_cancel_failed");

		filter.addAction("meeting_edit_max_participants_faild");
		filter.addAction("meeting_edit_max_cpmpanions_faild");
		filter.addAction("meeting_is_not_valid");
		
		filter.addAction("me_deposit_not_enough");
		mReceiver = new MyReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	/**
	 * Pairs with the registration in onCreate. Any open progress dialog is closed before the
	 * activity goes away.
	 */
	@Override
	protected void onDestroy() {

		stopProgressDialog();
		unregisterReceiver(mReceiver);

		super.onDestroy();
	}

	/**
	 * Turns server results into UI: success closes the screen, failures report and undo, and the
	 * limit errors re-enable submitting.
	 */
	class MyReceiver extends BroadcastReceiver {

		/**
		 * Each action is handled in its own branch, and every path reaches the final
		 * stopProgressDialog call.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("meeting_modify_success".equals(action)) {
				stopProgressDialog();
				new CommonDialog(MeetingEditActivity.this).setTitle(MeetingEditActivity.this.getString(R.string.success))
						.setMessage(MeetingEditActivity.this.getString(R.string.meeting_edit_submit_success))
						.setPositiveButton(getString(R.string.ok), new OnClickCallback() {

							@Override
							public void onClick() {
								// Setting isSuccess before onBackPressed skips the discard prompt.
								isSuccess = true;
								onBackPressed();
							}
						}).show();
			} 
			else if ("meeting_cancel_success".equals(action)) {

				isSuccess = true;
				onBackPressed();

			} else if ("meeting_modify_failed".equals(action)
					|| "meeting_cancel_failed".equals(action)) {

				Toast.makeText(MeetingEditActivity.this, getString(R.string.meeting_submit_edit_failed),
						Toast.LENGTH_SHORT).show();
				// Removes the local meeting row inserted by submit, using the id saved on the
				// submit thread.
				MeetingDao.deleteMeetingById(localMeetingId);

			} else if("meeting_edit_max_participants_faild".equals(action)) {
				
				// The count from the broadcast defaults to 0. The message shows the requested
				// limit first, then that count.
				int participantedCount = intent.getIntExtra("meeting_max_participants", 0);
				
				new CommonDialog(MeetingEditActivity.this)
				.setMessage(String.format(MeetingEditActivity.this.getString(R.string.meeting_edit_submit_failed), maxParticipants,participantedCount))
				.setPositiveButton(MeetingEditActivity.this.getString(R.string.ok), null).show();
				
				mSubmitView.setClickable(true);
				
			} else if("meeting_edit_max_cpmpanions_faild".equals(action)) {
				
				// For companions the message arguments are in the other order: the broadcast count
				// comes first, then the requested maxCompanions.
				int companionsCounts = intent.getIntExtra("meeting_max_companions", 0);
				new CommonDialog(MeetingEditActivity.this)
				.setMessage(String.format(MeetingEditActivity.this.getString(R.string.meeting_edit_submit_companions_failed), companionsCounts,maxCompanions))
				.setPositiveButton(MeetingEditActivity.this.getString(R.string.ok), null).show();
				
				mSubmitView.setClickable(true);
			}
			else if("meeting_is_not_valid".equals(action))
			{
				// The invalid-meeting screen opens only while this activity is the app's current
				// activity. Its result code 11 comes back under request code 10.
				if(LorsatoApp.currentActivity == MeetingEditActivity.this)
				{
					String title = intent.getStringExtra("invalidTitle");
					Intent intentInvalid = new Intent(MeetingEditActivity.this, MeetingInValidActivity.class);
					intentInvalid.putExtra("invalidTitle", title);
					intentInvalid.putExtra("activityFromWhere", 1);
					startActivityForResult(intentInvalid, 10);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				}
			}
			else if("me_deposit_not_enough".equals(action))
			{
				Toast.makeText(MeetingEditActivity.this, getString(R.string.deposit_not_enough), Toast.LENGTH_SHORT )
				.show();
			}
			// Runs for every action, so any spinner is closed even after the success dialog
			// appears.
			stopProgressDialog();
		}
	}
}
