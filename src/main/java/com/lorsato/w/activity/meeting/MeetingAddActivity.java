/*
 * Builds a new meeting from a form and a list of description rows, then hands it to a preview
 * screen for submission. Extras named meeting_model and meeting_content_list can prefill the form
 * through getData, setData and setData2View, and onSaveInstanceState and onRestoreInstanceState
 * carry the same data across recreation. Click handlers, text watchers and sub-screens answered in
 * onActivityResult keep fields such as price, bonus, the counts, the three times and the form
 * settings in step with the views. Tapping preview runs checkMeeting, which validates in a fixed
 * order and builds meetingModel and meetingContents before MeetingPreviewActivity starts.
 */
package com.lorsato.w.activity.meeting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.lorsato.w.activity.product.ProductTextChangeActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.DateTimePickDialog;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.components.view.togglebutton.ToggleButton;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingContentModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.services.MeetingService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DisplayUtils;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ReSetGridViewHeightUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the click listener for its own header, form rows, steppers and the three buttons of the
 * add-content popup; onClick tells them apart by view id.
 */
public class MeetingAddActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView mBackView;
    private ScrollView mContentView;
    private TextView mPreviewView;

    private LinearLayout mContentLayout;
    private LinearLayout mLinearLayout;
    private RelativeLayout mTitleLayout;
    private TextView mTitleView;
    private ToggleButton mPublicMeetingView;
    /**
     * One hour in milliseconds, 1000 * 60 * 60 = 3,600,000. It is the default gap between start
     * and end, and the gap used when a later start pushes the end forward.
     */
    private long ONE_HOUR = 1000 * 60 * 60;
    private ImageView mPriceUpView;
    private EditText mPriceView;
    private ImageView mPriceDownView;
    private LinearLayout mBonusLayout;
    private ImageView mBonusUpView;
    private EditText mBonusView;
    private ImageView mBonusDownView;
    /**
     * Mirrors the participant limit field. The text watcher, the up and down steppers and
     * checkMeeting each write it by parsing the field's text.
     */
    private int maxParticipants = 0;
    private ImageView mMaxParticipantsUpView;
    private EditText mMaxParticipantsView;
    private ImageView mMaxParticipantsDownView;
    /**
     * Mirrors the companion limit field in the same way as maxParticipants, and checkMeeting
     * parses it again from the field just before building the model.
     */
    private int maxCompanions = 0;
    private ImageView mMaxCompanionsUpView;
    private EditText mMaxCompanionsView;
    private ImageView mMaxCompanionsDownView;
    private TextView mCityView;
    private TextView mAddressView;
    private RelativeLayout mAddressLayout;
    private String address;
    private LinearLayout mStartTimeLayout;
    private TextView mStartTimeView;
    private LinearLayout mEndTimeLayout;
    private TextView mEndTimeView;
    private LinearLayout mRsvpEndTimeLayout;
    private TextView mRsvpEndTimeView;
    /**
     * Epoch milliseconds. Zero means unset; setData replaces a zero start with the current time
     * and derives the other two from it, so after onCreate all three are nonzero.
     */
    private long startTime;
    private long endTime;
    private long rsvpEndTime;
    private RelativeLayout mRefundPolicyLayout;
    private TextView mRefundPolicyView;
    private String city;
    private String refundPolicy;
    /**
     * Taken from a prefilled model and used with titleImgVersion to build the remote cover URL;
     * the model that checkMeeting builds gets 0 in the id slot instead.
     */
    private long meetingId;
    private long parentMeetingId;
    private String title;
    private double price = 0;
    private double bonus = 0;
    private LinearLayout mCoverLayout;
    private LinearLayout mApplicationFormLayout;
    private TextView mFormView;
    private ImageView mCoverView;
    /**
     * Set to the prefilled model's version plus one in setData2View; it is passed to AvatarUtil
     * with meetingId to build the cover URL and copied into the model that checkMeeting builds.
     */
    private int titleImgVersion = 0;
    /**
     * Local file path of the cover. After setCoverImage it holds the image loader's disk-cache
     * file for the cover URL, after a cover pick it holds the picked URI's path, and checkMeeting
     * refuses to continue while it is empty.
     */
    private String titleImgPath;
    private String titleImg;
    private LinearLayout mAddContentLayout;
    /**
     * The add-content popup, created in initAddContentPopupWindw; it stays null while onCreate is
     * still loading rows.
     */
    private MenuPopup addContent;
    /**
     * Index of the row whose own add button was tapped. While isAddTop is true, addTxt and
     * addImgLayout insert there, which puts the new row directly above the tapped one. It is -1
     * until a row's add button is used.
     */
    private int contentPosition = -1;
    private boolean bPublic = false;
    /**
     * Set from the preview screen's result; when true, onBackPressed finishes without asking for
     * confirmation.
     */
    private boolean isAddMeetingSuccess = false;
    /**
     * True after a row's own add button, false after the bottom add-content row; it picks between
     * inserting at contentPosition and appending. It stays set until the bottom row is tapped
     * again, so several images from one pick all go in at the same index, each landing above the
     * one added before it.
     */
    private boolean isAddTop = false;

    private MeetingModel meetingModel;
    /**
     * Description rows as models. It is filled from the extras or a restored bundle for display,
     * and getMeetingContent rebuilds it from the live rows before state is saved and before
     * preview.
     */
    private ArrayList<MeetingContentModel> meetingContents = new ArrayList<MeetingContentModel>(
            0);
    /**
     * URLs of the image rows in the order they were added, capped at 20 by addImage. The image
     * viewer receives the whole list together with the index of the tapped image.
     */
    private ArrayList<String> imgList = new ArrayList<String>(0);
    /**
     * Holds at most the single cover URL and is cleared and refilled whenever the cover changes,
     * so tapping the cover opens the viewer only once a cover exists.
     */
    private ArrayList<String> titleImgList = new ArrayList<String>(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_add_activity);
        // Views must be looked up before getData, because setData writes straight into them.
        initView();
        getData();
        // The popup is created after getData, so any rows that setDesc adds while loading reach
        // dissmisPupupWindow with addContent still null.
        initAddContentPopupWindw();
        // Listeners are attached only after the prefilled values have been written, so loading
        // from the extras does not run the price, bonus or count watchers.
        setListener();
        // Appends one empty text row after any loaded description; isAddTop is still false here,
        // so the editor ends with an empty text row ready for typing.
        addTxt(null);

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The version is stored one below the current one, since setData2View adds one on restore.
        MeetingModel meetingModel = new MeetingModel(meetingId, parentMeetingId, 0,
                startTime, endTime, rsvpEndTime, null, null, city, address,
                null, null, title, titleImgPath, titleImgVersion - 1, refundPolicy,
                price, bonus, maxParticipants, maxCompanions, 0, bPublic,
                fmFields, fmCN1, fmCN2, 0);
        // The three times are stored on their own as well, because onRestoreInstanceState reads
        // them back before calling setData, whose defaults apply only while startTime is zero.
        savedInstanceState.putSerializable("meeting_model", meetingModel);
        savedInstanceState.putLong("start_time", startTime);
        savedInstanceState.putLong("end_time", endTime);
        savedInstanceState.putLong("rsvp_end_time", rsvpEndTime);
        int descSize = mContentLayout.getChildCount();
        getMeetingContent(descSize);
        savedInstanceState.putSerializable("meeting_content_list",
                meetingContents);
    }

    /**
     * Restores the form after recreation. Both values written by onSaveInstanceState are non-null,
     * so setData takes the setData2View branch and the saved times are kept.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        meetingModel = (MeetingModel) savedInstanceState
                .getSerializable("meeting_model");
        meetingContents = (ArrayList<MeetingContentModel>) savedInstanceState
                .getSerializable("meeting_content_list");
        // The rows and imgList built during onCreate are discarded first; otherwise setDesc would
        // add the restored rows after them and imgList would count each image twice toward the
        // limit of 20.
        mContentLayout.removeAllViews();
        imgList.clear();
        startTime = savedInstanceState.getLong("start_time");
        endTime = savedInstanceState.getLong("end_time");
        rsvpEndTime = savedInstanceState.getLong("rsvp_end_time");
        setData();
        // getMeetingContent drops blank text rows, so a form holding only empty text saves no
        // rows; a fresh empty row is added then so the editor is not left empty.
        if (mContentLayout.getChildCount() == 0) {
            addTxt(null);
        }
    }

    /**
     * Reads the two prefill extras. Either may be absent, and then setData only sets the default
     * times and their labels.
     */
    @SuppressWarnings("unchecked")
    private void getData() {
        meetingModel = (MeetingModel) getIntent().getSerializableExtra(
                "meeting_model");
        meetingContents = (ArrayList<MeetingContentModel>) getIntent()
                .getSerializableExtra("meeting_content_list");
        setData();
    }

    /**
     * Both extras must be present for the fields to be filled. The three times never come from the
     * model: unless already set, start is now, the end an hour later, and the RSVP close equal to the start.
     * For example, at 10:00 this gives 10:00, 11:00 and 10:00.
     */
    private void setData() {
        if (meetingModel != null && meetingContents != null) {
            // onActivityResult hides each of these views when its text is blank; a prefill shows
            // them regardless of their content.
            mAddressView.setVisibility(View.VISIBLE);
            mTitleView.setVisibility(View.VISIBLE);
            mRefundPolicyView.setVisibility(View.VISIBLE);
            setData2View();
        }
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            endTime = startTime + ONE_HOUR;
            rsvpEndTime = startTime;
        }
        // The labels are redrawn from the fields on every call, so a restore shows the saved times
        // rather than the defaults.
        mStartTimeView.setText(DateFormatUtil.getDateTime(startTime,
                getString(R.string.meeting_add_or_edit_date_format), this));
        mEndTimeView.setText(DateFormatUtil.getDateTime(endTime,
                getString(R.string.meeting_add_or_edit_date_format), this));
        mRsvpEndTimeView.setText(DateFormatUtil.getDateTime(rsvpEndTime,
                getString(R.string.meeting_add_or_edit_date_format), this));
    }

    /**
     * Copies a prefilled model into fields and views. parentMeetingId is reset to 0 rather than
     * read from the model. The refund policy is read only when the price is above zero, and the
     * bonus is shown only when both price and bonus are above zero; for example price 0 with bonus
     * 5 leaves both rows hidden, though the bonus field still becomes 5.
     */
    private void setData2View() {

        meetingId = meetingModel.getMeetingId();
        parentMeetingId = 0;
        title = meetingModel.getTitle();
        mTitleView.setText(title);
        bPublic = meetingModel.isPublic();
        if (bPublic) {
            mPublicMeetingView.setToggleOn();
        } else {
            mPublicMeetingView.setToggleOff();
        }

        price = meetingModel.getPrice();
        bonus = meetingModel.getBonus();
        // Double.toString gives text such as 12.5 or 0.0, not the two-decimal form the steppers
        // write.
        mPriceView.setText(Double.toString(price));
        if (price > 0) {
            mRefundPolicyLayout.setVisibility(View.VISIBLE);
            refundPolicy = meetingModel.getRefundPolicy();
            mRefundPolicyView.setText(refundPolicy);
            if (bonus > 0) {
                mBonusLayout.setVisibility(View.VISIBLE);
                mBonusView.setText(Double.toString(bonus));
            }
        }

        // Limits are written as plain integers; when called from onCreate no watcher sees this
        // text, since setListener runs later.
        mMaxParticipantsView.setText(String.valueOf(meetingModel
                .getMaxParticipants()));
        mMaxCompanionsView.setText(String.valueOf(meetingModel
                .getMaxCompanions()));

        mCityView.setText(meetingModel.getCity());
        address = meetingModel.getAddress();
        mAddressView.setText(address);

        // The form setting and its two custom names feed getFormStr through setFormView, which
        // refreshes the summary line.
        fmFields = meetingModel.getFormFields();
        fmCN1 = meetingModel.getFormCN1();
        fmCN2 = meetingModel.getFormCN2();
        setFormView();

        titleImgPath = meetingModel.getTitleImagePath();
        // The incremented version is what setCoverImage passes to AvatarUtil and what checkMeeting
        // copies into the new model; onSaveInstanceState subtracts one so a restore lands on the
        // same number.
        titleImgVersion = meetingModel.getTitleImageVersion() + 1;
        setCoverImage();
        setDesc();

    }

    /**
     * Turns each content model back into a row, in list order. Text goes to addTxt; any other type
     * is treated as an image whose content is a local path or, when empty, replaced by a server
     * URL built from the content id. Images pass one at a time through addImage, so the cap of 20
     * counts them together with images already in imgList.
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
                    imageUrl = Common.getImageUrl(CommonGlobal.IMG_TYPE_MEETING_CONTENT,
                            meetingContentModel.getMeetingContentId());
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
     * Inflates a text row, optionally prefilled, and adds it either at contentPosition or at the
     * end depending on isAddTop. It finishes by scrolling to the bottom and dismissing the popup,
     * because the popup's add-text button also ends up here.
     */
    @SuppressLint("InflateParams")
    private void addTxt(String text) {
        // Inflated without a parent, so the layout's own root parameters are not applied; the
        // LayoutParams set below supply full width, wrapped height and the 10dp bottom gap.
        final View view = LayoutInflater.from(this).inflate(
                R.layout.product_add_item_text, null);

        final EditText mDescView = (EditText) view
                .findViewById(R.id.tv_txtDescription);
        if (text != null) {
            mDescView.setText(text);
        }
        ImageView mDelView = (ImageView) view.findViewById(R.id.iv_delete);
        ImageView mAddView = (ImageView) view.findViewById(R.id.iv_add);
        // The tag records the row's type; checkMeeting and getMeetingContent parse its string form
        // back to a byte to tell text rows from image rows.
        view.setTag(MeetingGlobal.MEETING_CONTENT_TYPE_TEXT);
        mDelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A row is removed only while at least two exist, so this button cannot empty the
                // list.
                if (mContentLayout.getChildCount() > 1) {
                    mContentLayout.removeView(view);
                }
            }
        });

        mAddView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isAddTop = true;
                showPupupWindow();
                // contentPosition is set once the popup is showing but before the user can pick
                // from it, so the following addTxt or addImgLayout call sees this row's index.
                contentPosition = mContentLayout.indexOfChild(view);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, DisplayUtils.dip2px(this, 10));
        view.setLayoutParams(lp);
        // With isAddTop the new row takes the tapped row's index and pushes that row down;
        // otherwise it goes to the end of the list.
        if (isAddTop) {
            mContentLayout.addView(view, contentPosition);
        } else {
            mContentLayout.addView(view);
        }
        // Scrolls to the bottom of the form even when the row was inserted higher up.
        mContentView.fullScroll(ScrollView.FOCUS_DOWN);
        dissmisPupupWindow();
    }

    /**
     * Shows the cover for a prefilled meeting and records a file path for it. With no local path
     * the remote URL comes from AvatarUtil using meetingId and titleImgVersion; with one, the
     * local file is shown directly. titleImgPath is then replaced by the loader's disk-cache file
     * for that URL, the path later copied into the model.
     */
    private void setCoverImage() {
        if (TextUtils.isEmpty(titleImgPath)) {
            titleImg = AvatarUtil.getMeetingTitleImageUrl(meetingId,
                    titleImgVersion);
        } else {
            titleImg = "file://" + titleImgPath;
        }

        ImageLoaderUtil.getInstance().displayImage(
                titleImg,
                mCoverView,
                ImageLoaderUtil
                        .getNormalDisplayImageOptionsWithoutRounded());
        titleImgPath = ImageLoaderUtil.getInstance()
                .getDiskCache().get(titleImg).getAbsolutePath();

        // titleImgList ends up with exactly one entry, the URL now shown.
        titleImgList.clear();
        titleImgList.add(titleImg);
    }

    @SuppressLint("InflateParams")
    private void initAddContentPopupWindw() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.post_addpost_popup, null);
        Button cancle = (Button) view.findViewById(R.id.bt_cancel);
        Button addTxt = (Button) view.findViewById(R.id.bt_addTxt);
        Button addImg = (Button) view.findViewById(R.id.bt_addImg);
        cancle.setOnClickListener(this);
        addTxt.setOnClickListener(this);
        addImg.setOnClickListener(this);
        addContent = new MenuPopup(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        addContent.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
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
        mPreviewView.setOnClickListener(this);
        mTitleLayout.setOnClickListener(this);
        mAddressLayout.setOnClickListener(this);
        mStartTimeLayout.setOnClickListener(this);
        mEndTimeLayout.setOnClickListener(this);
        mRsvpEndTimeLayout.setOnClickListener(this);
        mRefundPolicyLayout.setOnClickListener(this);
        mCoverLayout.setOnClickListener(this);
        mApplicationFormLayout.setOnClickListener(this);
        mCoverView.setOnClickListener(this);
        mPriceUpView.setOnClickListener(this);
        mPriceDownView.setOnClickListener(this);
        mBonusUpView.setOnClickListener(this);
        mBonusDownView.setOnClickListener(this);
        mMaxParticipantsUpView.setOnClickListener(this);
        mMaxParticipantsDownView.setOnClickListener(this);
        mMaxCompanionsUpView.setOnClickListener(this);
        mMaxCompanionsDownView.setOnClickListener(this);
        mAddContentLayout.setOnClickListener(this);
        mPublicMeetingView.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean isChecked) {
                // bPublic follows the toggle; checkMeeting reads the toggle itself again before
                // building the model.
                bPublic = isChecked;
            }
        });

        mPriceView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Normalizes the price as it is typed. A leading dot gets a 0 in front and the
                // cursor moves to the end; otherwise a value above MEETING_MAX_PRICE is replaced
                // by that maximum, a negative one by 0, zero hides the bonus and refund rows and a
                // positive value shows them. For example typing .5 becomes 0.5, which re-enters
                // the watcher and shows both rows.
                String priceText = mPriceView.getText().toString();
                if (!TextUtils.isEmpty(priceText)) {
                    if (priceText.startsWith(".")) {
                        mPriceView.setText("0" + priceText);
                        Selection.setSelection(mPriceView.getText(),
                                mPriceView.getText().length());
                    } else {
                        // This local shadows the price field. The field is set after the branch
                        // from whatever the view holds by then, which may already be the clamped
                        // or 0-prefixed text.
                        double price = Double.parseDouble(mPriceView.getText()
                                .toString());
                        if (price > MeetingGlobal.MEETING_MAX_PRICE) {
                            mPriceView.setText(Double.toString(MeetingGlobal.MEETING_MAX_PRICE));
                        } else if (price < 0) {
                            mPriceView.setText(Double.toString(0));
                            mRefundPolicyLayout.setVisibility(View.GONE);
                        } else if (price == 0) {
                            mBonusLayout.setVisibility(View.GONE);
                            mRefundPolicyLayout.setVisibility(View.GONE);
                        } else if (price > 0) {
                            mBonusLayout.setVisibility(View.VISIBLE);
                            mRefundPolicyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    price = Double
                            .parseDouble(mPriceView.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps at most two decimals by deleting the character just before the cursor once
                // a third appears. With 12.345 and the cursor at the end, 6 - 1 - 2 = 3 decimals,
                // so the range 5 to 6 is deleted and 12.34 remains.
                String priceText = mPriceView.getText().toString();
                int editStart = mPriceView.getSelectionStart();
                int editEnd = mPriceView.getSelectionEnd();
                if (!TextUtils.isEmpty(priceText) && priceText.contains(".")) {
                    if (priceText.length() - 1 - priceText.indexOf(".") > 2) {
                        s.delete(editStart - 1, editEnd);
                    }
                }
            }
        });
        mBonusView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same leading-dot handling as the price. A value strictly between 0 and 1 is
                // raised to 1.00, so typing 0.5 turns into 1.00 at once, while 0 and 0. stay as
                // typed because both parse to zero.
                String bonusText = mBonusView.getText().toString();
                if (!TextUtils.isEmpty(bonusText)) {
                    if (bonusText.startsWith(".")) {
                        mBonusView.setText("0" + bonusText);
                        Selection.setSelection(mBonusView.getText(),
                                mBonusView.getText().length());
                    } else {
                        bonus = Double.parseDouble(bonusText);
                        if (bonus > 0 && bonus < 1) {
                            mBonusView.setText("1.00");
                        }
                    }
                    // Re-read after any rewrite so bonus holds the value the field finally shows.
                    bonus = Double.parseDouble(mBonusView.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same two-decimal rule as the price field, deleting the character before the
                // cursor when a third decimal appears.
                String bonusText = mBonusView.getText().toString();
                int editStart = mBonusView.getSelectionStart();
                int editEnd = mBonusView.getSelectionEnd();
                if (!TextUtils.isEmpty(bonusText) && bonusText.contains(".")) {

                    if (bonusText.length() - 1 - bonusText.indexOf(".") > 2) {

                        s.delete(editStart - 1, editEnd);
                    }
                }
            }
        });
        mMaxParticipantsView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The count is parsed as a double so the range checks run before the integer
                // parse; a value above MEETING_MAX_PARTICIPANT is replaced by that maximum and a
                // negative one by 0, and maxParticipants is then taken from the final text. The
                // cursor moves to the end on every change, empty text included.
                if (!TextUtils.isEmpty(mMaxParticipantsView.getText()
                        .toString())) {
                    double quantity = Double.parseDouble(mMaxParticipantsView
                            .getText().toString());
                    if (quantity > MeetingGlobal.MEETING_MAX_PARTICIPANT) {
                        mMaxParticipantsView.setText(Integer
                                .toString(MeetingGlobal.MEETING_MAX_PARTICIPANT));
                    }
                    if (quantity < 0) {
                        mMaxParticipantsView.setText(Integer.toString(0));
                    }
                    maxParticipants = Integer.parseInt(mMaxParticipantsView
                            .getText().toString().trim());
                }
                mMaxParticipantsView.setSelection(mMaxParticipantsView
                        .getText().toString().length());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mMaxCompanionsView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same clamping as the participant count, with MEETING_MAX_COMPANION as the
                // ceiling; maxCompanions is taken from the text left after any rewrite.
                if (!TextUtils
                        .isEmpty(mMaxCompanionsView.getText().toString())) {
                    double companions = Double.parseDouble(mMaxCompanionsView
                            .getText().toString());
                    if (companions > MeetingGlobal.MEETING_MAX_COMPANION) {
                        mMaxCompanionsView.setText(Integer.toString(MeetingGlobal.MEETING_MAX_COMPANION));
                    } else if (companions < 0) {
                        mMaxCompanionsView.setText(Integer.toString(0));
                    }
                    maxCompanions = Integer.parseInt(mMaxCompanionsView
                            .getText().toString().trim());
                }
                mMaxCompanionsView.setSelection(mMaxCompanionsView.getText()
                        .toString().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Looks up every view and sets two defaults before any data arrives: the public toggle starts
     * on, and the city label and field come from the stored city setting.
     */
    @Override
    @SuppressLint("InflateParams")
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mPreviewView = (TextView) findViewById(R.id.tv_preview);
        mContentView = (ScrollView) findViewById(R.id.sv_content);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_content_add);
        mLinearLayout = (LinearLayout) findViewById(R.id.ll_add_deal);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mTitleLayout = (RelativeLayout) findViewById(R.id.ll_title);
        mPublicMeetingView = (ToggleButton) findViewById(R.id.tb_public_meeting);
        // Starts switched on; setData2View can switch it off for a prefilled model, and
        // checkMeeting reads the toggle directly when building the model.
        mPublicMeetingView.setToggleOn();
        mPriceUpView = (ImageView) findViewById(R.id.iv_up_price);
        mPriceView = (EditText) findViewById(R.id.et_price);
        mPriceDownView = (ImageView) findViewById(R.id.iv_down_price);
        mBonusLayout = (LinearLayout) findViewById(R.id.ll_add_meeting_bonus);
        mBonusUpView = (ImageView) findViewById(R.id.iv_up_bonus);
        mBonusView = (EditText) findViewById(R.id.et_bonus);
        mBonusDownView = (ImageView) findViewById(R.id.iv_down_bonus);
        mMaxParticipantsUpView = (ImageView) findViewById(R.id.iv_up_member_count);
        mMaxParticipantsView = (EditText) findViewById(R.id.et_member_count);
        mMaxParticipantsDownView = (ImageView) findViewById(R.id.iv_down_member_count);
        mMaxCompanionsUpView = (ImageView) findViewById(R.id.iv_up_guests_count);
        mMaxCompanionsView = (EditText) findViewById(R.id.et_guests_count);
        mMaxCompanionsDownView = (ImageView) findViewById(R.id.iv_down_guests_count);
        mCityView = (TextView) findViewById(R.id.tv_city);
        // This is the only place the city field is set; the saved and submitted models carry this
        // value.
        city = SettingsDao.getValueByName("city");
        mCityView.setText(city);
        mAddressView = (TextView) findViewById(R.id.tv_address);
        mAddressLayout = (RelativeLayout) findViewById(R.id.ll_address);
        mStartTimeLayout = (LinearLayout) findViewById(R.id.ll_start_time);
        mStartTimeView = (TextView) findViewById(R.id.tv_start_time);
        mEndTimeLayout = (LinearLayout) findViewById(R.id.ll_end_time);
        mEndTimeView = (TextView) findViewById(R.id.tv_end_time);
        mRsvpEndTimeLayout = (LinearLayout) findViewById(R.id.ll_rsvp_end_time);
        mRsvpEndTimeView = (TextView) findViewById(R.id.tv_rsvp_end_time);
        mRefundPolicyView = (TextView) findViewById(R.id.tv_refund_policy);
        mRefundPolicyLayout = (RelativeLayout) findViewById(R.id.ll_refund_policy);
        mCoverLayout = (LinearLayout) findViewById(R.id.ll_cover);
        mApplicationFormLayout = (LinearLayout) findViewById(R.id.ll_application_form);
        mFormView = (TextView) findViewById(R.id.tv_application_form);
        mCoverView = (ImageView) findViewById(R.id.iv_cover);
        mAddContentLayout = (LinearLayout) findViewById(R.id.ll_add_content);
    }

    @Override
    public void onClick(View _view) {

        // Formats stepper results with two decimals and a dot separator whatever the device
        // locale, so Double.parseDouble can read the text back. The # before the dot drops a
        // leading zero: 3 gives 3.00 but 0.5 gives .50, which the price and bonus watchers then
        // turn into 0.50.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        switch (_view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_addTxt:// 添加文字描述
                addTxt(null);
                break;
            case R.id.bt_addImg:// 添加图片描述
                addImg();
                break;
            case R.id.bt_cancel:// 取消
                addContent.dismiss();
                break;
            // The cover viewer opens only when a cover URL exists, starting at index 0 of the
            // single-entry list.
            case R.id.iv_cover:
                Intent intent = new Intent(this, ImagesViewActivity.class);
                if (titleImgList.size() > 0) {
                    intent.putExtra("image_url", titleImgList);
                    intent.putExtra("current_img", 0);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_in,
                            R.anim.no_change);
                }
                break;
            // Title, address and refund policy all use the same text-editing screen, told apart by
            // request code; the current text goes in as product_text and comes back under the same
            // key.
            case R.id.ll_title:
                intent = new Intent(this,
                        ProductTextChangeActivity.class);
                intent.putExtra("activity_title",
                        getString(R.string.product_title));
                intent.putExtra("product_text", mTitleView.getText().toString());
                startActivityForResult(intent, MeetingGlobal.REQUESTCODE_TITLE);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            // The bottom add row appends, so isAddTop is cleared before the popup opens.
            case R.id.ll_add_content:
                isAddTop = false;
                showPupupWindow();
                break;
            case R.id.ll_address:
                intent = new Intent(this, ProductTextChangeActivity.class);
                intent.putExtra("activity_title",
                        getString(R.string.meeting_address));
                intent.putExtra("product_text", mAddressView.getText().toString());
                startActivityForResult(intent, MeetingGlobal.REQUESTCODE_ADDRESS);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            // The current form setting and both custom names are passed in so the form screen
            // starts from them and returns all three under the same keys.
            case R.id.ll_application_form:
                intent = new Intent(this,
                        MeetingApplicationFormActivity.class);
                intent.putExtra("meeting_form_type", fmFields);
                intent.putExtra("meeting_form_extra1", fmCN1);
                intent.putExtra("meeting_form_extra2", fmCN2);
                startActivityForResult(intent, MeetingGlobal.REQUESTCODE_APPLICATION_FORM);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            // Asks the picker for a single image; the chosen URI comes back in onActivityResult
            // under REQUESTCODE_COVER_SELECT.
            case R.id.ll_cover:
                intent = new Intent(this, SelectPictureActivity.class);
                intent.putExtra("image_select_size", 1);
                startActivityForResult(intent, MeetingGlobal.REQUESTCODE_COVER_SELECT);
                overridePendingTransition(R.anim.slide_bottom_enter,
                        R.anim.no_change);
                break;
            // Each time picker receives the current value, and its listener writes both the label
            // and the field when a time is picked.
            case R.id.ll_end_time:
                DateTimePickDialog endTimePicKDialog = new DateTimePickDialog(
                        this, endTime);
                endTimePicKDialog
                        .setOnDateChagedListener(new DateTimePickDialog.DateChagedListener() {

                            @Override
                            public void onDateChagedListener(String timeStr,
                                                             long time) {
                                mEndTimeView.setText(timeStr);
                                endTime = time;
                            }
                        });
                break;
            case R.id.ll_rsvp_end_time:
                DateTimePickDialog closeTimePicKDialog = new DateTimePickDialog(
                        this, rsvpEndTime);
                closeTimePicKDialog
                        .setOnDateChagedListener(new DateTimePickDialog.DateChagedListener() {

                            @Override
                            public void onDateChagedListener(String timeStr,
                                                             long time) {
                                mRsvpEndTimeView.setText(timeStr);
                                rsvpEndTime = time;
                            }
                        });
                break;
            // Keeps the other two times in line with a new start: a start after the end moves the
            // end to start plus one hour, and an RSVP close after the start is moved back to the
            // start. For example with end 13:00 and RSVP 16:00, a new start of 14:00 gives end
            // 15:00 and RSVP 14:00. The end and RSVP pickers adjust nothing, so checkMeeting
            // checks the order again.
            case R.id.ll_start_time:
                DateTimePickDialog startTimePicKDialog = new DateTimePickDialog(
                        this, startTime);
                startTimePicKDialog
                        .setOnDateChagedListener(new DateTimePickDialog.DateChagedListener() {

                            @Override
                            public void onDateChagedListener(String timeStr,
                                                             long time) {
                                mStartTimeView.setText(timeStr);
                                startTime = time;
                                if (startTime > endTime) {
                                    endTime = startTime + ONE_HOUR;
                                    mEndTimeView
                                            .setText(DateFormatUtil
                                                    .getDateTime(
                                                            endTime,
                                                            getString(R.string.meeting_add_or_edit_date_format),
                                                            MeetingAddActivity.this));
                                }
                                if (startTime < rsvpEndTime) {
                                    rsvpEndTime = startTime;
                                    mRsvpEndTimeView
                                            .setText(DateFormatUtil
                                                    .getDateTime(
                                                            rsvpEndTime,
                                                            getString(R.string.meeting_add_or_edit_date_format),
                                                            MeetingAddActivity.this));
                                }
                            }
                        });
                break;
            // An empty field counts as 2, so the first tap down on an empty field shows 1; a value
            // of 0 stays 0.
            case R.id.iv_down_guests_count:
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
                mMaxCompanionsView.setSelection(mMaxCompanionsView.getText()
                        .toString().length());
                break;
            // Empty also counts as 2 here, so tapping up on an empty field shows 3; the watcher
            // clamps anything above MEETING_MAX_COMPANION.
            case R.id.iv_up_guests_count:
                content = mMaxCompanionsView.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    content = "2";
                }
                maxCompanions = Integer.valueOf(content);
                mMaxCompanionsView.setText(String.valueOf(++maxCompanions));
                mMaxCompanionsView.setSelection(mMaxCompanionsView.getText()
                        .toString().length());
                break;
            case R.id.ll_refund_policy:
                intent = new Intent(this, ProductTextChangeActivity.class);
                intent.putExtra("activity_title",
                        getString(R.string.deal_refund_policy));
                intent.putExtra("product_text", mRefundPolicyView.getText()
                        .toString());
                startActivityForResult(intent, MeetingGlobal.REQUESTCODE_REFUND_POLICY);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                break;
            case R.id.tv_preview:
                // Preview starts only when checkMeeting passes, because that call is what rebuilds
                // meetingModel and meetingContents.
                if (checkMeeting()) {
                    preview();
                }
                break;
            // An empty field or a lone dot counts as 1.00. Above 1 the price drops by one, so 5.00
            // gives 4.00 and 1.50 gives .50, which the watcher turns into 0.50; at 1 or below it
            // becomes 0.00 and the refund row hides.
            case R.id.iv_down_price:
                content = mPriceView.getText().toString();
                if (TextUtils.isEmpty(content) || content.equals(".")) {
                    content = "1.00";
                }
                price = Double.parseDouble(content);
                if (price > 1) {
                    mPriceView.setText(String.valueOf(df.format(--price)));
                    mRefundPolicyLayout.setVisibility(View.VISIBLE);
                } else {
                    mPriceView.setText("0.00");
                    mRefundPolicyLayout.setVisibility(View.GONE);
                }
                mPriceView.setSelection(mPriceView.getText().toString()
                        .length());
                break;
            // Visibility here follows the value before the increment, but the watcher reacts to
            // the new text, so the rows end up shown for any result above zero. An empty field
            // counts as 1.00 and becomes 2.00.
            case R.id.iv_up_price:
                content = mPriceView.getText().toString();
                if (TextUtils.isEmpty(content) || content.equals(".")) {
                    content = "1.00";
                }
                price = Double.parseDouble(content);
                if (price > 0) {
                    mRefundPolicyLayout.setVisibility(View.VISIBLE);
                } else {
                    mRefundPolicyLayout.setVisibility(View.GONE);
                }
                mPriceView.setText(String.valueOf(df.format(++price)));
                mPriceView.setSelection(mPriceView.getText().toString()
                        .length());
                break;
            // An empty field or a lone dot counts as 1.00. At 1 or below the bonus becomes 0.00;
            // above 1 it drops by one, for example 3.00 to 2.00.
            case R.id.iv_down_bonus:
                content = mBonusView.getText().toString();
                if (TextUtils.isEmpty(content) || content.equals(".")) {
                    content = "1.00";
                }
                bonus = Double.parseDouble(content);
                if (bonus > 1) {
                    mBonusView.setText(String.valueOf(df.format(--bonus)));
                } else {
                    mBonusView.setText("0.00");
                }
                mBonusView.setSelection(mBonusView.getText().toString()
                        .length());
                break;
            // An empty field or a lone dot counts as 1.00, so the first tap gives 2.00; the only
            // upper bound on the bonus is the check against the price in checkMeeting.
            case R.id.iv_up_bonus:
                content = mBonusView.getText().toString();
                if (TextUtils.isEmpty(content) || content.equals(".")) {
                    content = "1.00";
                }
                bonus = Double.parseDouble(content);
                mBonusView.setText(String.valueOf(df.format(++bonus)));
                mBonusView.setSelection(mBonusView.getText().toString()
                        .length());
                break;
            // Empty counts as 0 here, unlike the companion steppers; this button cannot take the
            // count below 0.
            case R.id.iv_down_member_count:
                content = mMaxParticipantsView.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    content = "0";
                }
                maxParticipants = Integer.valueOf(content);
                if (maxParticipants > 0) {
                    mMaxParticipantsView
                            .setText(String.valueOf(--maxParticipants));
                } else {
                    mMaxParticipantsView.setText("0");
                }
                mMaxParticipantsView.setSelection(mMaxParticipantsView
                        .getText().toString().length());
                break;
            // Empty counts as 0, so the first tap shows 1; the watcher clamps anything above
            // MEETING_MAX_PARTICIPANT.
            case R.id.iv_up_member_count:
                content = mMaxParticipantsView.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    content = "0";
                }
                maxParticipants = Integer.valueOf(content);
                mMaxParticipantsView.setText(String.valueOf(++maxParticipants));
                mMaxParticipantsView.setSelection(mMaxParticipantsView
                        .getText().toString().length());
                break;
        }
    }

    /**
     * Opens the picker for up to 9 images, reporting 0 as already added. The images come back
     * under REQUESTCODE_PIC_SELECT and go through addImage, which applies the overall limit of 20.
     * The popup is dismissed before the picker appears.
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

    /**
     * The null check matters because addTxt calls this while onCreate is still loading rows,
     * before the popup exists.
     */
    private void dissmisPupupWindow() {
        if (addContent != null) {
            addContent.dismiss();
        }
    }

    /**
     * Shows the popup at the bottom of the screen and dims the activity to half opacity; the
     * popup's dismiss listener sets the opacity back to 1.
     */
    private void showPupupWindow() {
        addContent.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        addContent.setAnimationStyle(R.style.add_content_dialog);
        addContent.showAtLocation(mLinearLayout, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
    }

    /**
     * Sends the model and content list that checkMeeting has just built; the preview's answer
     * comes back under REQUESTCODE_SUBMIT_MEETING.
     */
    private void preview() {
        Intent intent = new Intent(this, MeetingPreviewActivity.class);
        intent.putExtra("meeting_model", meetingModel);
        intent.putExtra("meeting_content_list", meetingContents);
        startActivityForResult(intent, MeetingGlobal.REQUESTCODE_SUBMIT_MEETING);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Validates in a fixed order and stops at the first problem with one toast and false: title,
     * price, bonus, participants, companions, address, the three times, refund policy, cover, then
     * description. On success it reads the final values from the views, builds meetingModel with
     * id 0 and the current account's id, fills meetingContents from the rows and returns true.
     */
    private boolean checkMeeting() {
        boolean bFlag = true;
        title = mTitleView.getText().toString();
        // Blank means empty after trim, so a title of only spaces is refused.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
            bFlag = false;
            Toast.makeText(this, getString(R.string.product_title_no),
                    Toast.LENGTH_SHORT).show();
        } else {
            String priceCheck = mPriceView.getText().toString();
            // An empty price is refused, and so is a price that starts with 0 followed by more
            // digits: 05, 007 and 05.5 fail, while 0 and 0.50 pass.
            if (TextUtils.isEmpty(priceCheck)) {
                bFlag = false;
                Toast.makeText(
                        this,
                        getString(R.string.meeting_add_no_price),
                        Toast.LENGTH_SHORT).show();
            } else if ((priceCheck.matches("^0\\d*$")
                    || priceCheck.matches("^0\\d+(.[0-9]{1,2})?$"))
                    && !priceCheck.equals("0")) {//检测输入价格的模式,是以0开始的非0数字，或者是以0开始.00～.99.
                bFlag = false;
                Toast.makeText(this,
                        getString(R.string.meeting_error_message),
                        Toast.LENGTH_SHORT).show();
            } else if (price > 0 && (price < MeetingGlobal.MEETING_MIN_PRICE || price > MeetingGlobal.MEETING_MAX_PRICE)) {
                // A price of 0 skips the range check; a paid price must lie between
                // MEETING_MIN_PRICE and MEETING_MAX_PRICE inclusive. The check uses the price
                // field, not the text.
                bFlag = false;
                Toast.makeText(
                        this,
                        getString(R.string.meeting_error_message),
                        Toast.LENGTH_SHORT).show();
            } else {
                String bonusStr = mBonusView.getText()
                        .toString();
                // The bonus text must not be empty even for a free meeting, and a bonus strictly
                // between 0 and 1 is refused.
                if (TextUtils.isEmpty(bonusStr) || (bonus > 0 && bonus < 1)) {
                    bFlag = false;
                    Toast.makeText(
                            this,
                            getString(R.string.meeting_add_no_bonus),
                            Toast.LENGTH_SHORT).show();
                } else if (price > 0 && bonus >= price * 0.98f) {
                    // For a paid meeting the bonus must stay below 98% of the price. With price 10
                    // the limit is 10 * 0.98 = 9.8, so a bonus of 9.8 or more is refused, and the
                    // toast shows the limit rounded to two places as 9.8.
                    bFlag = false;
                    Toast.makeText(
                            this,
                            String.format(
                                    getString(R.string.deal_bonus_max_limit),
                                    Double.toString(Math
                                            .round(price * 0.98f * 100)
                                            / 100.0)),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String maxParticipantsCheck = mMaxParticipantsView
                            .getText().toString();
                    if (TextUtils.isEmpty(maxParticipantsCheck)) {
                        bFlag = false;
                        Toast.makeText(
                                this,
                                getString(R.string.meeting_add_no_participants),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // maxParticipants is reparsed from the text here, so the field's content
                        // is what gets submitted. A paid meeting needs a limit above 0, and
                        // leading zeros such as 012 are refused.
                        maxParticipants = Integer
                                .valueOf(mMaxParticipantsView.getText()
                                        .toString());
                        if (price > 0 && maxParticipants == 0) {
                            bFlag = false;
                            Toast.makeText(
                                    this,
                                    getString(R.string.meeting_paid_meeting_participants_limit),
                                    Toast.LENGTH_SHORT).show();
                        } else if (maxParticipantsCheck.matches("^0\\d*$")
                                && !maxParticipantsCheck.equals("0")) {
                            bFlag = false;
                            Toast.makeText(
                                    this,
                                    getString(R.string.meeting_member_count)
                                            + getString(R.string.meeting_do_not_start_with_zero),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Companions follow the same empty and leading-zero rules but have no
                            // minimum for paid meetings.
                            String maxCompanionsCheck = mMaxCompanionsView
                                    .getText().toString();
                            if (TextUtils.isEmpty(maxCompanionsCheck)) {
                                bFlag = false;
                                Toast.makeText(
                                        this,
                                        getString(R.string.meeting_add_no_companions),
                                        Toast.LENGTH_SHORT).show();
                            } else if (maxCompanionsCheck.matches("^0\\d*$")
                                    && !maxCompanionsCheck.equals("0")) {
                                bFlag = false;
                                Toast.makeText(
                                        this,
                                        getString(R.string.meeting_guest_count)
                                                + getString(R.string.meeting_do_not_start_with_zero),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // The address is trimmed only for this emptiness test; the text is
                                // submitted as it stands.
                                address = mAddressView.getText().toString();
                                if (TextUtils.isEmpty(address.trim())) {
                                    bFlag = false;
                                    Toast.makeText(
                                            this,
                                            getString(R.string.meeting_address_no),
                                            Toast.LENGTH_SHORT).show();
                                } else if (startTime == 0) {
                                    bFlag = false;
                                    Toast.makeText(
                                            this,
                                            getString(R.string.meeting_start_time_no),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // Now is truncated to the whole minute, so a start picked for
                                    // the current minute still passes. For example 10:05:37
                                    // becomes 10:05:00, and a start of 10:05:00 is accepted.
                                    long currentTime = System
                                            .currentTimeMillis()
                                            / 60000
                                            * 60000;
                                    // The remaining time rules, in order: start not before this
                                    // minute, end set and not before start, RSVP close set, not
                                    // before this minute and not after the end, and at most 60
                                    // days from start to end. A start equal to the end passes.
                                    if (startTime < currentTime) {
                                        bFlag = false;
                                        Toast.makeText(
                                                this,
                                                getString(R.string.meeting_start_time_before_now),
                                                Toast.LENGTH_SHORT).show();
                                    } else if (endTime == 0) {
                                        bFlag = false;
                                        Toast.makeText(
                                                this,
                                                getString(R.string.meeting_end_time_no),
                                                Toast.LENGTH_SHORT).show();
                                    } else if (endTime < startTime) {
                                        bFlag = false;
                                        Toast.makeText(
                                                this,
                                                getString(R.string.meeting_start_time_later_end_time),
                                                Toast.LENGTH_SHORT).show();
                                    } else if (rsvpEndTime == 0) {
                                        bFlag = false;
                                        Toast.makeText(
                                                this,
                                                getString(R.string.meeting_rsvp_end_time_no),
                                                Toast.LENGTH_SHORT).show();
                                    } else if (rsvpEndTime < currentTime) {
                                        bFlag = false;
                                        Toast.makeText(
                                                this,
                                                getString(R.string.meeting_rsvp_end_time_before_now),
                                                Toast.LENGTH_SHORT).show();
                                    } else if (rsvpEndTime > endTime) {
                                        bFlag = false;
                                        Toast.makeText(
                                                this,
                                                getString(R.string.meeting_rsvp_end_time_after_start_time),
                                                Toast.LENGTH_SHORT).show();
                                    } else if (endTime
                                            - startTime > 1000 * 60 * 60 * 60 * 24l) {
                                        // The limit is 1000 * 60 * 60 * 60 * 24 ms: the int
                                        // product 216,000,000 is widened by the final 24l to
                                        // 5,184,000,000 ms, which is 60 days.
                                        bFlag = false;
                                        Toast.makeText(
                                                this,
                                                getString(R.string.meeting_end_time_more_than_start_time_60_days),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        refundPolicy = mRefundPolicyView
                                                .getText()
                                                .toString();
                                        // A free meeting with refund text gets null instead, while
                                        // a free meeting with empty text keeps the empty string.
                                        // The price > 0 test below is evaluated first, so the null
                                        // is never trimmed.
                                        if (price == 0
                                                && !TextUtils
                                                .isEmpty(refundPolicy
                                                        .trim())) {
                                            refundPolicy = null;
                                        }
                                        assert refundPolicy != null;
                                        if (price > 0
                                                && TextUtils
                                                .isEmpty(refundPolicy
                                                        .trim())) {
                                            bFlag = false;
                                            Toast.makeText(
                                                    this,
                                                    getString(R.string.meeting_refund_policy_no),
                                                    Toast.LENGTH_SHORT).show();
                                        } else if (TextUtils
                                                .isEmpty(titleImgPath)) {
                                            bFlag = false;
                                            Toast.makeText(
                                                    this,
                                                    getString(R.string.product_title_image_no),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            int descSize = mContentLayout
                                                    .getChildCount();
                                            if (descSize != 0) {
                                                boolean flag = false;
                                                // The scan stops at the first image row or filled
                                                // text row, which pass, or at a blank text row before
                                                // them, which rejects the description. For example,
                                                // [text "hi", text ""] and [image, text ""] pass.
                                                for (int i = 0; i < descSize; i++) {
                                                    View childView = mContentLayout
                                                            .getChildAt(i);
                                                    byte type = Byte
                                                            .valueOf(childView
                                                                    .getTag()
                                                                    .toString());
                                                    if (type == MeetingGlobal.MEETING_CONTENT_TYPE_TEXT) {
                                                        EditText etTextView = (EditText) childView
                                                                .findViewById(R.id.tv_txtDescription);
                                                        if (TextUtils
                                                                .isEmpty(etTextView
                                                                        .getText()
                                                                        .toString()
                                                                        .trim())) {
                                                            flag = true;
                                                            break;
                                                        } else {
                                                            flag = false;
                                                            break;
                                                        }
                                                    } else {
                                                        flag = false;
                                                        break;
                                                    }
                                                }
                                                if (flag) {
                                                    bFlag = false;
                                                    Toast.makeText(
                                                            this,
                                                            getString(R.string.meeting_desc_no),
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                } else {
                                                    // The companion count is reparsed from the field and
                                                    // the public flag read from the toggle itself;
                                                    // country and state come from stored settings just
                                                    // for this model.
                                                    maxCompanions = Integer
                                                            .valueOf(mMaxCompanionsView
                                                                    .getText()
                                                                    .toString());
                                                    bPublic = mPublicMeetingView
                                                            .isChecked();
                                                    String country = SettingsDao
                                                            .getValueByName("country");
                                                    String state = SettingsDao
                                                            .getValueByName("state");
                                                    // Builds the submitted model with 0 in the id slot
                                                    // and the current account's id; the address string
                                                    // fills three consecutive arguments.
                                                    meetingModel = new MeetingModel(
                                                            0,
                                                            parentMeetingId,
                                                            LorsatoApp.getInstance(this).getRoot().getMe().accountId,
                                                            startTime,
                                                            endTime,
                                                            rsvpEndTime,
                                                            country,
                                                            state,
                                                            city,
                                                            address,
                                                            address,
                                                            address,
                                                            title,
                                                            titleImgPath,
                                                            titleImgVersion,
                                                            refundPolicy,
                                                            price,
                                                            bonus,
                                                            maxParticipants,
                                                            maxCompanions, 11,
                                                            bPublic,
                                                            fmFields,
                                                            fmCN1, fmCN2, 0);
                                                    // meetingContents is rebuilt only once every check
                                                    // has passed, so a failed check leaves the previous
                                                    // list in place.
                                                    getMeetingContent(descSize);
                                                    return true;
                                                }
                                            } else {
                                                // With no rows at all the description check fails
                                                // outright.
                                                bFlag = false;
                                                Toast.makeText(
                                                        this,
                                                        getString(R.string.meeting_desc_no),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return bFlag;
    }

    /**
     * Rebuilds meetingContents from the first descSize rows of mContentLayout, in order. Text rows
     * are kept only if something remains after removing spaces, and their text is stored
     * untrimmed, so "  hi " is kept as typed while "   " is skipped. Image rows store the image
     * loader's disk-cache file path for the URL kept in the image view's tag, for local and remote
     * images alike.
     */
    private void getMeetingContent(int descSize) {
        if (meetingContents != null) {
            meetingContents.clear();
        } else {
            meetingContents = new ArrayList<MeetingContentModel>(0);
        }
        for (int i = 0; i < descSize; i++) {
            View childView = mContentLayout.getChildAt(i);
            // The tag set by addTxt or addImgLayout is parsed back from its string form, so the
            // type constants must print as plain values in byte range.
            byte type = Byte.parseByte(childView.getTag().toString());
            if (type == MeetingGlobal.MEETING_CONTENT_TYPE_TEXT) {
                MeetingContentModel txtContentModel = new MeetingContentModel();
                txtContentModel.setType(type);
                EditText etTextView = (EditText) childView
                        .findViewById(R.id.tv_txtDescription);
                if (!TextUtils.isEmpty(etTextView.getText().toString())) {
                    if (!TextUtils.isEmpty(etTextView.getText().toString()
                            .replace(" ", ""))) {
                        txtContentModel.setContent(etTextView.getText()
                                .toString());
                        meetingContents.add(txtContentModel);
                    }
                }
            } else {
                ImageView mImgView = (ImageView) childView
                        .findViewById(R.id.iv_image);
                String imgUri = mImgView.getTag().toString();
                MeetingContentModel imgContentModel = new MeetingContentModel();
                imgContentModel.setType(MeetingGlobal.MEETING_CONTENT_TYPE_IMG);
                imgContentModel.setContent(ImageLoaderUtil.getInstance()
                        .getDiskCache().get(imgUri).getAbsolutePath());
                meetingContents.add(imgContentModel);
            }
        }
    }

    /**
     * Finishes at once after the preview reported success; otherwise it asks before discarding the
     * form. Every exit uses the same slide-right animation.
     */
    @Override
    public void onBackPressed() {
        if (isAddMeetingSuccess) {
            finish();
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_right_out);
        } else {
            // setData always leaves startTime above zero, so this condition always holds
            // and the confirmation is shown whenever no meeting was added.
            if (!TextUtils.isEmpty(title) || price > 0 || maxParticipants > 0
                    || maxCompanions > 0 || !TextUtils.isEmpty(address)
                    || startTime > 0 || endTime > 0 || rsvpEndTime > 0
                    || fmFields > 0 || !TextUtils.isEmpty(refundPolicy)
                    || !TextUtils.isEmpty(titleImgPath)
                    || mContentLayout.getChildCount() > 0) {

                new CommonDialog(this)
                        .setMessage(
                                getString(R.string.meeting_edit_give_up))
                        .setPositiveButton(getString(R.string.confirm),
                                new CommonDialog.OnClickCallback() {

                                    @Override
                                    public void onClick() {
                                        finish();
                                        overridePendingTransition(
                                                R.anim.slide_right_in,
                                                R.anim.slide_right_out);
                                    }
                                }).setNegativeButton(getString(R.string.cancel), null)
                        .show();
            } else {
                finish();
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_right_out);
            }
        }

    }

    /**
     * Handles each sub-screen by request code, but only for RESULT_OK with data; cancelling any of
     * them leaves the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == MeetingGlobal.REQUESTCODE_TITLE) {
                title = data.getStringExtra("product_text");
                // Blank, meaning empty after removing spaces, hides the title view, yet the
                // trimmed text is still put in it; checkMeeting reads the view and refuses such a
                // title.
                if (TextUtils.isEmpty(title)
                        || TextUtils.isEmpty(title.replace(" ", ""))) {
                    mTitleView.setVisibility(View.GONE);
                    mTitleView.setText(title.trim());
                } else {
                    mTitleView.setVisibility(View.VISIBLE);
                    mTitleView.setText(title.trim());
                }
            } else if (requestCode == MeetingGlobal.REQUESTCODE_ADDRESS) {
                // Unlike the title, the address is stored untrimmed in both the field and the
                // view.
                address = data.getStringExtra("product_text");
                if (TextUtils.isEmpty(address)
                        || TextUtils.isEmpty(address.replace(" ", ""))) {
                    mAddressView.setVisibility(View.GONE);
                    mAddressView.setText(address);
                } else {
                    mAddressView.setVisibility(View.VISIBLE);
                    mAddressView.setText(address);
                }
            } else if (requestCode == MeetingGlobal.REQUESTCODE_REFUND_POLICY) {
                // checkMeeting reads the refund text back from this view, so hiding it does not
                // clear what gets checked.
                refundPolicy = data.getStringExtra("product_text");
                if (TextUtils.isEmpty(refundPolicy)
                        || TextUtils.isEmpty(refundPolicy.replace(" ", ""))) {
                    mRefundPolicyView.setVisibility(View.GONE);
                    mRefundPolicyView.setText(refundPolicy);
                } else {
                    mRefundPolicyView.setVisibility(View.VISIBLE);
                    mRefundPolicyView.setText(refundPolicy);
                }

            } else if (requestCode == MeetingGlobal.REQUESTCODE_COVER_SELECT) {
                // A picked cover takes the file path directly; no disk-cache lookup happens here,
                // unlike setCoverImage.
                titleImgPath = data.getData().getPath();
                titleImg = "file://" + titleImgPath;
                ImageLoaderUtil.getInstance().displayImage(
                        titleImg,
                        mCoverView,
                        ImageLoaderUtil
                                .getNormalDisplayImageOptionsWithoutRounded());
                titleImgList.clear();
                titleImgList.add(titleImg);
            } else if (requestCode == MeetingGlobal.REQUESTCODE_PIC_SELECT) {
                @SuppressWarnings("unchecked")
                ArrayList<Uri> images = (ArrayList<Uri>) data
                        .getSerializableExtra("images");
                ArrayList<String> imgUrls = new ArrayList<String>(0);
                for (Uri uri : images) {
                    imgUrls.add("file://" + uri.getPath());
                }
                addImage(imgUrls);
                mContentView.fullScroll(ScrollView.FOCUS_DOWN);
            } else if (requestCode == MeetingGlobal.REQUESTCODE_APPLICATION_FORM) {
                // A missing form type falls back to 0; setFormView then refreshes the summary
                // line.
                fmFields = data.getIntExtra("meeting_form_type", 0);
                fmCN1 = data.getStringExtra("meeting_form_extra1");
                fmCN2 = data.getStringExtra("meeting_form_extra2");
                setFormView();
            } else if (requestCode == MeetingGlobal.REQUESTCODE_SUBMIT_MEETING) {
                // Sets result code 7 for the caller, then reuses onBackPressed: after a reported
                // success it finishes at once, otherwise the discard dialog appears.
                setResult(7);
                isAddMeetingSuccess = data.getBooleanExtra(
                        "add_meeting_success", false);
                onBackPressed();
            }
        }
    }

    // 报名表格
    private int fmFields;
    /**
     * Custom names for the sixth and seventh form entries, shown by getFormStr when those entries
     * are 1 or 2.
     */
    private String fmCN1;
    private String fmCN2;

    /**
     * Hides the summary view when getFormStr returns an empty string and shows the text otherwise.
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
     * Expands fmFields into one value per entry with MeetingService.getFormFieldArr and, for each
     * of the first seven entries equal to 1 or 2, appends a label: five fixed labels from
     * resources, then fmCN1 and fmCN2. For example entries 1,0,2,0,0,1,0 give the name label, the
     * email label and fmCN1, each followed by a space.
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
     * Adds image rows until imgList holds 20. With 18 present and 5 picked, two rows are added and
     * one toast reports the limit; with 20 already present nothing is added and a different
     * message resource is shown. An empty list does nothing.
     */
    @SuppressLint("InflateParams")
    public void addImage(ArrayList<String> images) {
        if (!images.isEmpty()) {
            if (imgList.size() < 20) {
                for (int i = 0; i < images.size(); i++) {
                    if (imgList.size() < 20) {
                        imgList.add(images.get(i));
                        addImgLayout(images.get(i));
                    } else {
                        Toast.makeText(
                                this,
                                String.format(
                                        getString(R.string.max_add_image_limit),
                                        20),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            } else {
                Toast.makeText(
                        this,
                        String.format(
                                getString(R.string.product_max_add_image_limit),
                                20),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inflates an image row for one URL, tags it as an image, sizes the picture and adds the row
     * at contentPosition or at the end as addTxt does. Its delete and add buttons behave as in
     * text rows, and tapping the picture opens the viewer on imgList at this image.
     */
    @SuppressLint("InflateParams")
    private void addImgLayout(final String imgPath) {
        final View imgItemView = LayoutInflater.from(this).inflate(
                R.layout.product_add_item_image, null);
        ImageView mDelView = (ImageView) imgItemView
                .findViewById(R.id.iv_delete);
        ImageView mAddView = (ImageView) imgItemView.findViewById(R.id.iv_add);
        imgItemView.setTag(MeetingGlobal.MEETING_CONTENT_TYPE_IMG);
        mDelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mContentLayout.getChildCount() > 1) {
                    mContentLayout.removeView(imgItemView);
                    // remove(Object) drops the first equal URL, so when the same image was added
                    // twice one entry goes and the other stays.
                    imgList.remove(imgPath);
                }
            }
        });
        mAddView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isAddTop = true;
                showPupupWindow();
                contentPosition = mContentLayout.indexOfChild(imgItemView);
            }
        });
        ImageView mImgView = (ImageView) imgItemView
                .findViewById(R.id.iv_image);
        // The URL is kept in the image view's tag; getMeetingContent reads it back to find the
        // cached file.
        mImgView.setTag(imgPath);
        android.view.ViewGroup.LayoutParams ivParams = mImgView
                .getLayoutParams();
        // (screen width - 100) / 2 pixels with integer division; on a 1080-pixel screen that is
        // 490.
        ivParams.height = (Common.getScreenWidth(this) - 100) / 2;
        ivParams.width = (Common.getScreenWidth(this) - 100) / 2;
        mImgView.setLayoutParams(ivParams);
        ImageLoaderUtil.getInstance().displayImage(
                imgPath,
                mImgView,
                ImageLoaderUtil
                        .getNormalDisplayImageOptionsWithRounded(),
                new ImgDisplayListener());
        mImgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingAddActivity.this,
                        ImagesViewActivity.class);
                intent.putExtra("image_url", imgList);
                // indexOf finds the first equal URL, so a duplicate opens at its first copy.
                intent.putExtra("current_img", imgList.indexOf(imgPath));
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in,
                        R.anim.no_change);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DisplayUtils.dip2px(this, 5);
        // Rows get 5dp side margins and a 10dp bottom gap, matching the 10dp gap below text rows.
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
     * After a load, shrinks the bitmap so its longer side fits the same half-width square used for
     * rows, keeping the aspect ratio; images that already fit keep scale 1. On a 1080-pixel screen
     * the square is 490, and a 2000 x 1000 image is scaled by 490 / 2000 = 0.245 to 490 x 245. The
     * view then gets square LinearLayout parameters of that size.
     */
    class ImgDisplayListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();

            // The integer division happens before the value becomes a float, so an odd difference
            // loses its half pixel: 1081 - 100 = 981 gives 490.
            float viewWidth = (Common.getScreenWidth(MeetingAddActivity.this) - 100) / 2;
            float scaleRate = 1f;
            if (width > viewWidth || height > viewWidth) {
                if (width > height)
                    scaleRate = viewWidth / width;
                else
                    scaleRate = viewWidth / height;
            }
            // Create matrix for the scaling
            final Matrix matrix = new Matrix();
            matrix.postScale(scaleRate, scaleRate);
            // Passing true turns on filtering while the matrix scales the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width,
                    height, matrix, true);
            ((ImageView) view).setImageBitmap(bitmap);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) viewWidth,
                    (int) viewWidth);
            view.setLayoutParams(lp);

        }
    }

    /**
     * Grid adapter over image URLs with a delete mode. A long press flips delete mode for the
     * whole grid, a tap in delete mode only leaves it, and a tap otherwise opens the viewer on
     * imgList. Deleting removes the URL from both uris and imgList and resizes the grid; once
     * empty, the view stored in its tag under rl_img_item is removed from the content list.
     */
    class AddDealImgAdapter extends BaseAdapter {

        ArrayList<String> uris;
        GridView gridView;
        View itemView;
        /**
         * Reassigned by every getView call to the holder of the view being bound.
         */
        ViewHolder viewHolder = null;
        /**
         * Delete mode for the whole grid; when true every delete icon is shown.
         */
        private boolean flag = false;

        /**
         * The grid is kept to resize it after deletions and to find, through its tag, the row to
         * remove when it empties.
         */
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Views are recycled: a new one is inflated and sized only when convertView is null,
            // otherwise the holder saved in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(MeetingAddActivity.this)
                        .inflate(R.layout.product_add_img_item, null);
                viewHolder = new ViewHolder();
                viewHolder.ivImage = (ImageView) convertView
                        .findViewById(R.id.iv_img);
                viewHolder.ivDelete = (ImageView) convertView
                        .findViewById(R.id.iv_delete);
                android.view.ViewGroup.LayoutParams ivParams = viewHolder.ivImage
                        .getLayoutParams();
                ivParams.height = (Common.getScreenWidth(MeetingAddActivity.this) - 100) / 2;
                ivParams.width = (Common.getScreenWidth(MeetingAddActivity.this) - 100) / 2;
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

            // Listeners are set on every bind so they capture the current position rather than the
            // one a recycled view first had.
            viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // uris.remove(int) returns the removed URL, which is then removed from imgList
                    // by value.
                    imgList.remove(uris.remove(position));
                    notifyDataSetChanged();
                    ReSetGridViewHeightUtil.reSetGridViewHeight(
                            MeetingAddActivity.this, gridView, uris.size());
                    if (uris.size() == 0) {
                        mContentLayout.removeView((View) gridView
                                .getTag(R.id.rl_img_item));
                    }
                }
            });
            viewHolder.ivImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (flag) {
                        flag = false;
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(MeetingAddActivity.this,
                                ImagesViewActivity.class);
                        intent.putExtra("image_url", imgList);
                        intent.putExtra("current_img",
                                imgList.indexOf(uris.get(position)));
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoom_in,
                                R.anim.no_change);
                    }
                }
            });
            viewHolder.ivImage.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    flag = !flag;
                    notifyDataSetInvalidated();
                    return true;
                }
            });
            // Grid pictures also go through ImgDisplayListener, so they get the same downscaling
            // and square layout parameters as the rows.
            ImageLoaderUtil.getInstance().displayImage(
                    uris.get(position),
                    viewHolder.ivImage,
                    ImageLoaderUtil
                            .getNormalDisplayImageOptionsWithRounded(),
                    new ImgDisplayListener());

            return convertView;
        }

        class ViewHolder {
            ImageView ivImage;
            ImageView ivDelete;
        }

    }
}
