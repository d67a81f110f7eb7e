/*
 * Shows a meeting's sign-up screen, where the current account picks how many companions to bring,
 * fills in the meeting's attendee form, accepts the policy, and then registers for free, buys
 * seats or cancels. onCreate registers a broadcast receiver and binds the views and listeners.
 * getData then loads the meeting and this account's member record from the local DAOs, setData
 * lays out the controls by price and closing time, and setData2View prefills the form. Guest-count
 * edits, stepper taps and the policy checkbox all end in setBtnStyle, which decides whether
 * confirm is enabled. doSubmint validates the form and hands off to submit, which either calls the
 * app's C2S controller or opens the purchase screen, and MyReceiver handles the resulting
 * broadcasts by saving the form, reloading and closing.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.me.SetPhoneActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.components.view.MeetingStatusView;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.MeetingDao;
import com.lorsato.w.dao.MeetingMemberDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.services.MeetingService;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.Common;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;

/**
 * One onClick switch serves every tappable view, and all seven form fields share the single
 * onEditorAction handler.
 */
public class MeetingActionActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Read from the "meeting_id" extra with a default of 0. With 0, getData loads nothing and the
     * screen keeps its layout defaults.
     */
    private long meetingId;

    private ImageView mBackView;
    private TextView mTitleView;
    private ImageView mCoverView;
    private TextView mMaxGuestView;
    private TextView mPaidAmountView;
    private TextView mRefundPolicyView;
    private TextView mBackgroundTitleView;
    private LinearLayout mApplicationFormLayout;
    private ImageView mQuantityDownView;
    private EditText mGuestView;
    private ImageView mQuantityUpView;
    private CheckBox mApproveView;
    private Button mConfirmView;
    private Button mUnRegistView;
    private LinearLayout mMeetingLayout;
    private LinearLayout mApprovePolicyLayout;
    private MeetingStatusView mMeetingStatusView;
    private RelativeLayout mRefundPolicyLayout;
    private LinearLayout mPaidAmountLayout;

	private EditText etNameView, etPhoneView, etEmailView, etCompanyView, etJobView, etExtra1View, etExtra2View;
	private TextView tvNameCountView, tvPhoneCountView, tvEmailCountView, tvCompanyCountView, tvJobCountView, tvExtra1CountView, tvExtra2CountView;
	/**
	 * Per-field display mode produced by MeetingService.getFormFieldArr from the meeting's
	 * form-field value. Its indexes line up with editTextViewArr, textViewArr and
	 * linearLayoutsArr. It stays null until a meeting has been found in getData.
	 */
	private int[] formFieldsArr;
	/**
	 * Built in initView in the fixed order name, phone, email, company, job, extra 1, extra 2, so
	 * that index i in each of the three view arrays refers to the same form row as
	 * formFieldsArr[i].
	 */
	private EditText[] editTextViewArr;
	private TextView[] textViewArr;
	private LinearLayout[] linearLayoutsArr;
	private LinearLayout llSystemRemindLayout, llQuantityLayout;
	
    /**
     * Read from the "from_view" extra. A value of 1 makes a tap on the meeting header close this
     * screen instead of opening MeetingViewActivity.
     */
    private int fromView;
    /**
     * Number of companions only. The total number of seats sent or compared anywhere in this class
     * is numGuest + 1, because the account holder is counted too.
     */
    private int numGuest = 0;
    /**
     * Per-seat price for this member, taken from getPriceNew in setData. A value of 0 selects the
     * free-registration path everywhere, and any value above 0 selects the purchase path.
     */
    private double price = 0;

    private ProgressSpinnerDialog mProgressDialog;
    /**
     * Registered in onCreate through addReceiver and unregistered in onDestroy, so it receives
     * broadcasts only while this activity exists.
     */
    private MyReceiver mReceiver;

    private MeetingModel meetingModel;
    private MeetingMemberModel meetingMemberModel;

    /**
     * Filled in setData from the member record when at least one seat is already bought, or
     * rebuilt by doSubmint from the form. saveForm2DB reads it back by position.
     */
    private String[] formContentArr = null;// 姓名，手机，邮箱，公司，职位，附加1，附加2
    /**
     * Read only by setBtnStyle, where true enables confirm even when the seat count alone would
     * not.
     */
    private boolean isFormChange = false;// 判断表单是否有改变

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The meeting id must be read before getData runs at the end of onCreate, because getData
        // keys both DAO lookups on it.
        super.onCreate(savedInstanceState);
        this.meetingId = getIntent().getLongExtra("meeting_id", 0);
        setContentView(R.layout.meeting_action_activity);

        fromView = getIntent().getIntExtra("from_view", 0);

        // The receiver is registered before any request can be sent, so no success or failure
        // broadcast is missed.
        addReceiver();

        // initView has to run first because setListener and getData both dereference the view
        // fields it assigns. setListener must also precede getData so the guest-count watcher is
        // already attached when setData writes the count.
        initView();
        setListener();

        getData();

    }

    /**
     * Loads or reloads both cached records. MyReceiver calls it again after a successful
     * registration or cancellation, so that meetingMemberModel and its bought count reflect what
     * the DAO now holds before setResult reports them.
     */
    private void getData() {
        if (this.meetingId != 0) {
            this.meetingModel = MeetingDao.queryMeetingByMeetingId(this.meetingId);
            // The member row is looked up by this meeting and the logged-in account id from the
            // app root. It is null when this account has no record for the meeting.
            this.meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(this.meetingId,
                    LorsatoApp.getInstance(this).getRoot().getMe().accountId);
        }
        if (this.meetingModel != null) {
            // The form-field value is split into one mode per field, with
            // MeetingGlobal.FORM_FIELD_NUM_IN_DB passed as the field count. setData2View depends
            // on this array, so it must be filled before setData2View runs.
            formFieldsArr = MeetingService.getFormFieldArr(this.meetingModel.getFormFields(), MeetingGlobal.FORM_FIELD_NUM_IN_DB);
            setData();
            setData2View();
        }
    }

    /**
     * Lays out the screen along two axes. The first is whether registration is still open, meaning
     * the closing time is later than now in milliseconds; the second is whether the member price
     * is free or paid. Price is computed first because every later branch reads it.
     */
    private void setData() {
        setCoverImage();
        price = this.meetingModel.getPriceNew(this.meetingMemberModel);
        mMeetingStatusView.setData(this.meetingModel, this.meetingMemberModel, true);
        mTitleView.setText(this.meetingModel.getTitle());
        mMaxGuestView.setText(String.format(getString(R.string.meeting_max_guest), this.meetingModel.getMaxCompanions()));
        mRefundPolicyView.setText(this.meetingModel.getRefundPolicy());
        if (this.meetingModel.getFormFields() > 0) {
            mApplicationFormLayout.setVisibility(View.VISIBLE);
            // Previous form answers are captured only when the account already holds at least one
            // seat. Otherwise formContentArr keeps its earlier value.
            if (this.meetingMemberModel != null && this.meetingMemberModel.getNumBought() > 0) {
                this.formContentArr = new String[] { this.meetingMemberModel.getFmName(), this.meetingMemberModel.getFmPhone(),
                        this.meetingMemberModel.getFmEmail(), this.meetingMemberModel.getFmCompany(), this.meetingMemberModel.getFmTitle(),
                        this.meetingMemberModel.getFmCV1(), this.meetingMemberModel.getFmCV2() };
            }
        } else {
            // With no form fields configured, both the form block and its heading are hidden.
            mApplicationFormLayout.setVisibility(View.GONE);
            mBackgroundTitleView.setVisibility(View.GONE);
        }
        // With no companions allowed, the quantity stepper row is hidden and numGuest stays 0.
        if (this.meetingModel.getMaxCompanions() == 0) {
            llQuantityLayout.setVisibility(View.GONE);
        }
        if (this.meetingModel.getTimeClose() > System.currentTimeMillis()) {
            mConfirmView.setVisibility(View.VISIBLE);
            mConfirmView.setText(getString(R.string.confirm));
            // For a free meeting there is no amount, refund policy or approval row to show, so the
            // checkbox is ticked in code; otherwise setBtnStyle could never enable confirm.
            // Unregistering is offered only to someone who already holds a seat.
            if (price == 0) {
                mPaidAmountLayout.setVisibility(View.GONE);
                mRefundPolicyLayout.setVisibility(View.GONE);
                mApprovePolicyLayout.setVisibility(View.GONE);
                llSystemRemindLayout.setVisibility(View.GONE);
                mApproveView.setChecked(true);
                if (this.meetingMemberModel != null && this.meetingMemberModel.getNumBought() > 0) {
                    mUnRegistView.setVisibility(View.VISIBLE);
                } else {
                    mUnRegistView.setVisibility(View.GONE);
                }
            } else {
                mPaidAmountLayout.setVisibility(View.VISIBLE);
                mUnRegistView.setVisibility(View.GONE);
            }
            if (this.meetingMemberModel != null && this.meetingMemberModel.getNumBought() > 0) {
                mApproveView.setChecked(true);
                // The bought count includes the account holder, so the companion count is
                // numBought - 1. For paid meetings it is capped at the maximum number of
                // companions. Example: numBought 4 with a maximum of 2 gives 2 when paid. When
                // free it first gives 3, but setting the text runs the guest watcher, which caps
                // it at 2 as well.
                if (price <= 0 || this.meetingMemberModel.getNumBought() - 1 <= this.meetingModel.getMaxCompanions()) {
                    numGuest = this.meetingMemberModel.getNumBought() - 1;
                } else {
                    numGuest = this.meetingModel.getMaxCompanions();
                }
                mGuestView.setText(Integer.toString(numGuest));
                // The amount is passed in hundredths and rounded. Example: price 12.5 and
                // numBought 3 give Math.round(3750.0) = 3750.
                ManeyDisplayUtil.showManey(mPaidAmountView, Math.round(price * this.meetingMemberModel.getNumBought() * 100), MeetingActionActivity.this);
            } else {
                numGuest = 0;
                // With no seats yet, the amount row is hidden and reset to the currency unit
                // followed by "0.00", and the count starts at zero companions.
                mPaidAmountLayout.setVisibility(View.GONE);
                mPaidAmountView.setText(getString(R.string.deal_price_unit) + "0.00");
                mGuestView.setText(Integer.toString(numGuest));
            }
        } else {
            // Once registration has closed, the screen becomes read-only. Confirm and both
            // steppers are hidden and the count field is disabled, but the existing seat count and
            // amount are still shown.
            mConfirmView.setVisibility(View.GONE);
            mQuantityUpView.setVisibility(View.INVISIBLE);
            mQuantityDownView.setVisibility(View.INVISIBLE);
            mGuestView.setEnabled(false);
            if (this.meetingMemberModel != null && this.meetingMemberModel.getNumBought() > 0) {
                mApproveView.setChecked(true);
                if (price <= 0 || this.meetingMemberModel.getNumBought() - 1 <= this.meetingModel.getMaxCompanions()) {
                    numGuest = this.meetingMemberModel.getNumBought() - 1;
                } else {
                    numGuest = this.meetingModel.getMaxCompanions();
                }
                mGuestView.setText(Integer.toString(numGuest));
                ManeyDisplayUtil.showManey(mPaidAmountView, Math.round(price * this.meetingMemberModel.getNumBought() * 100), MeetingActionActivity.this);
            } else {
                numGuest = 0;
                mPaidAmountLayout.setVisibility(View.GONE);
                mPaidAmountView.setText(getString(R.string.deal_price_unit) + "0.00");
                mGuestView.setText(Integer.toString(numGuest));
            }
        }
        // Runs last so that it sees the final numGuest, checkbox state and price set above.
        setBtnStyle();
    }

    /**
     * Builds the cover image URL from the meeting id and its title-image version, then loads it
     * with rounded display options. ImgDisplayListener resizes the result once it has loaded.
     */
    private void setCoverImage() {
        int titleImageVersion = 0;
        if (this.meetingModel != null) {
            titleImageVersion = this.meetingModel.getTitleImageVersion();
        }
        assert this.meetingModel != null;
        String imgUri = AvatarUtil.getMeetingTitleImageUrl(this.meetingModel.getMeetingId(), titleImageVersion);
        ImageLoaderUtil.getInstance().displayImage(imgUri, mCoverView, ImageLoaderUtil.getNormalDisplayImageOptionsWithRounded(),
                new ImgDisplayListener());
    }

    /**
     * Each form row is an included layout that reuses the inner ids et_content and tv_word_count,
     * so every field and counter is looked up through its own include root rather than directly.
     */
    @Override
    protected void initView() {

        this.mBackView = findViewById(R.id.iv_back);
        this.mCoverView = findViewById(R.id.iv_cover);
        this.mQuantityDownView = findViewById(R.id.iv_quantity_down);
        this.mQuantityUpView = findViewById(R.id.iv_quantity_up);

        this.mTitleView = findViewById(R.id.tv_meeting_title);
        this.mMaxGuestView = findViewById(R.id.tv_max_guest);
        this.mPaidAmountView = findViewById(R.id.tv_paid_amount);
        this.mRefundPolicyView = findViewById(R.id.tv_refund_policy);
        this.mBackgroundTitleView = findViewById(R.id.tv_background);

        this.mApplicationFormLayout = findViewById(R.id.ll_application_form);

        this.mGuestView = findViewById(R.id.et_quantity);

        this.mApproveView = findViewById(R.id.cb_approve_policy);

        this.mConfirmView = findViewById(R.id.bt_confirm);
        this.mUnRegistView = findViewById(R.id.bt_un_regist);

        this.mMeetingLayout = findViewById(R.id.ll_meeting);
        this.mApprovePolicyLayout = findViewById(R.id.ll_approve_policy);
        this.mMeetingStatusView = findViewById(R.id.msv_meeting_status);

        this.mRefundPolicyLayout = findViewById(R.id.ll_refund_policy);
        this.mPaidAmountLayout = findViewById(R.id.ll_paid_amount);

        this.etNameView = findViewById(R.id.et_form_name_include).findViewById(R.id.et_content);
        this.tvNameCountView = findViewById(R.id.et_form_name_include).findViewById(R.id.tv_word_count);
        this.etNameView.setInputType(InputType.TYPE_CLASS_TEXT);
        this.etPhoneView = findViewById(R.id.et_form_phone_include).findViewById(R.id.et_content);
        this.tvPhoneCountView = findViewById(R.id.et_form_phone_include).findViewById(R.id.tv_word_count);
        this.etPhoneView.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.etEmailView = findViewById(R.id.et_form_email_include).findViewById(R.id.et_content);
        this.tvEmailCountView = findViewById(R.id.et_form_email_include).findViewById(R.id.tv_word_count);
        this.etEmailView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        this.etCompanyView = findViewById(R.id.et_form_company_include).findViewById(R.id.et_content);
        this.tvCompanyCountView = findViewById(R.id.et_form_company_include).findViewById(R.id.tv_word_count);
        this.etCompanyView.setInputType(InputType.TYPE_CLASS_TEXT);
        this.etJobView = findViewById(R.id.et_form_job_include).findViewById(R.id.et_content);
        this.tvJobCountView = findViewById(R.id.et_form_job_include).findViewById(R.id.tv_word_count);
        this.etJobView.setInputType(InputType.TYPE_CLASS_TEXT);
        this.etExtra1View = findViewById(R.id.et_form_extra1_include).findViewById(R.id.et_content);
        this.tvExtra1CountView = findViewById(R.id.et_form_extra1_include).findViewById(R.id.tv_word_count);
        this.etExtra1View.setInputType(InputType.TYPE_CLASS_TEXT);
        this.etExtra2View = findViewById(R.id.et_form_extra2_include).findViewById(R.id.et_content);
        this.tvExtra2CountView = findViewById(R.id.et_form_extra2_include).findViewById(R.id.tv_word_count);
        this.etExtra2View.setInputType(InputType.TYPE_CLASS_TEXT);

        TextView tvNameView = findViewById(R.id.tv_require_form_name);
        TextView tvPhoneView = findViewById(R.id.tv_require_form_phone);
        TextView tvEmailView = findViewById(R.id.tv_require_form_email);
        TextView tvCompanyView = findViewById(R.id.tv_require_form_company);
        TextView tvJobView = findViewById(R.id.tv_require_form_job);
        TextView tvExtra1View = findViewById(R.id.tv_require_form_extra1);
        TextView tvExtra2View = findViewById(R.id.tv_require_form_extra2);
        LinearLayout llNameLayout = findViewById(R.id.ll_form_name);
        LinearLayout llPhoneLayout = findViewById(R.id.ll_form_phone);
        LinearLayout llEmailLayout = findViewById(R.id.ll_form_email);
        LinearLayout llCompanyLayout = findViewById(R.id.ll_form_company);
        LinearLayout llJobLayout = findViewById(R.id.ll_form_job);
        LinearLayout llExtra1Layout = findViewById(R.id.ll_form_extra1);
        LinearLayout llExtra2Layout = findViewById(R.id.ll_form_extra2);
        llSystemRemindLayout = findViewById(R.id.ll_system_remind);
        llQuantityLayout = findViewById(R.id.ll_quantity);

        // The three arrays must stay in the same order as formFieldsArr, because setData2View
        // indexes all four arrays with the same loop counter.
        editTextViewArr = new EditText[] { etNameView, etPhoneView, etEmailView, etCompanyView, etJobView, etExtra1View, etExtra2View };
        textViewArr = new TextView[] { tvNameView, tvPhoneView, tvEmailView, tvCompanyView, tvJobView, tvExtra1View, tvExtra2View };
        linearLayoutsArr = new LinearLayout[] { llNameLayout, llPhoneLayout, llEmailLayout, llCompanyLayout, llJobLayout, llExtra1Layout,
                llExtra2Layout };

        // These length caps of 30, 20, 50, 30, 30, 200 and 200 match the maxima printed by the
        // word-count labels in setData2View. A change to one must be made to the other as well.
        etNameView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        etPhoneView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        etEmailView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        etCompanyView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        etJobView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
        etExtra1View.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
        etExtra2View.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
    }

    /**
     * All buttons and the meeting header go to onClick. Each form field's editor actions go to
     * onEditorAction, and the count field and the checkbox both refresh the confirm button.
     */
    @Override
    protected void setListener() {
        this.mBackView.setOnClickListener(this);
        this.mQuantityDownView.setOnClickListener(this);
        this.mQuantityUpView.setOnClickListener(this);
        this.mConfirmView.setOnClickListener(this);
        this.mUnRegistView.setOnClickListener(this);
        this.mMeetingLayout.setOnClickListener(this);
        this.mApprovePolicyLayout.setOnClickListener(this);

        this.etNameView.setOnEditorActionListener(this);
        this.etPhoneView.setOnEditorActionListener(this);
        this.etEmailView.setOnEditorActionListener(this);
        this.etCompanyView.setOnEditorActionListener(this);
        this.etJobView.setOnEditorActionListener(this);
        this.etExtra1View.setOnEditorActionListener(this);
        this.etExtra2View.setOnEditorActionListener(this);

        // Keeps the typed companion count in range on every change. Values above the meeting's
        // maximum drop to that maximum. For free meetings, values below 0 rise to 0. For paid
        // meetings, values below the companions already bought rise to that number, so paid seats
        // cannot be given back here. Each correcting setText runs this watcher again with an
        // in-range value, which ends the cycle after one extra pass.
        this.mGuestView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String guestStr = mGuestView.getText().toString();
                if (!TextUtils.isEmpty(guestStr)) {
                    numGuest = Integer.parseInt(guestStr);
                    int myGuestNum = 0;
                    // myGuestNum is the number of companions already bought. Example: numBought 3
                    // gives 2, so typing 1 into a paid meeting resets the field to 2.
                    if (meetingMemberModel != null && meetingMemberModel.getNumBought() > 0)
                        myGuestNum = meetingMemberModel.getNumBought() - 1;

                    // The cap applies only when the maximum is zero or above, so a negative
                    // maximum leaves the typed value uncapped.
                    if (meetingModel.getMaxCompanions() >= 0 && numGuest > meetingModel.getMaxCompanions()) {
                        numGuest = meetingModel.getMaxCompanions();
                        mGuestView.setText(Integer.toString(numGuest));
                    } else if (price == 0 && numGuest < 0) {
                        numGuest = 0;
                        mGuestView.setText(Integer.toString(numGuest));
                    } else if (price > 0 && numGuest < myGuestNum) {
                        numGuest = myGuestNum;
                        mGuestView.setText(Integer.toString(numGuest));
                    }
                    // setText resets the cursor, so it is moved back to the end to keep typing
                    // natural.
                    mGuestView.setSelection(mGuestView.getText().toString().length());
                }
                // Runs even when the field is empty, and setBtnStyle then disables confirm because
                // the count text is empty.
                setBtnStyle();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Toggling the policy checkbox only re-evaluates the confirm button. The checked state
        // itself is read later by setBtnStyle and doSubmint.
        this.mApproveView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setBtnStyle();
            }
        });
    }

    /**
     * Enables confirm only while registration is open, the policy is accepted, the count is not
     * empty, and there is something to send. For free meetings the total seats must differ from
     * those held; for paid meetings they must exceed them; or isFormChange must be set. Example:
     * with 2 seats held, numGuest 1 gives a total of 2 and disables confirm, while numGuest 2
     * enables it in both cases. Requires meetingModel to be loaded.
     */
    protected void setBtnStyle() {
        int numBought;
        if (this.meetingMemberModel == null) {
            numBought = 0;
        } else {
            numBought = this.meetingMemberModel.getNumBought();
        }
        if (this.meetingModel.getTimeClose() > System.currentTimeMillis()) {
            if (mApproveView.isChecked() && !TextUtils.isEmpty(mGuestView.getText().toString())
                    && ((price == 0 && numBought != numGuest + 1) || (price > 0 && numGuest + 1 > numBought) || isFormChange)) {
                mConfirmView.setBackgroundResource(R.drawable.btn_style_circle_orange_selector);
                mConfirmView.setTextColor(getResources().getColor(R.color.white));
                mConfirmView.setEnabled(true);
            } else {
                mConfirmView.setBackgroundResource(R.drawable.btn_style_circle_unclickable);
                mConfirmView.setTextColor(getResources().getColor(R.color.gray_word));
                mConfirmView.setEnabled(false);
            }
        } else {
            // After closing time the button is simply hidden, whatever the other conditions are.
            mConfirmView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The result is set before finishing, so the caller receives the current status
                // and bought count on every back tap.
                setResult();
                onBackPressed();
                break;

            case R.id.ll_meeting:
                // When opened from a view that passed from_view 1, the header acts as a back
                // button. Otherwise it opens the meeting detail screen with request code 3, which
                // onActivityResult handles.
                if (fromView == 1) {
                    setResult();
                    onBackPressed();
                } else {
                    Intent intent = new Intent(this, MeetingViewActivity.class);
                    intent.putExtra("meeting_id", meetingId);
                    startActivityForResult(intent, 3);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
                break;
            // An empty field counts as 0. Free meetings stop at 0 companions. Paid meetings stop
            // at the companions already bought, for example 2 when numBought is 3, so held seats
            // cannot be stepped away.
            case R.id.iv_quantity_down:
                String content = mGuestView.getText().toString();
                if (TextUtils.isEmpty(content))
                    content = "0";

                numGuest = Integer.parseInt(content);
                if (price == 0) {
                    if (numGuest > 0) {
                        mGuestView.setText(Integer.toString(--numGuest));
                    } else {
                        numGuest = 0;
                        mGuestView.setText(Integer.toString(numGuest));
                    }
                } else {
                    int myGuest = 0;
                    if (meetingMemberModel != null && meetingMemberModel.getNumBought() > 0) {
                        myGuest = meetingMemberModel.getNumBought() - 1;
                    }
                    if (numGuest > myGuest) {
                        mGuestView.setText(Integer.toString(--numGuest));
                    } else {
                        numGuest = myGuest;
                        mGuestView.setText(Integer.toString(numGuest));
                    }
                }
                mGuestView.setSelection(mGuestView.getText().toString().length());
                break;
            // Steps up to at most the meeting's maximum number of companions. The setText calls
            // also run the guest watcher, which applies the same limits.
            case R.id.iv_quantity_up:
                String content1 = mGuestView.getText().toString();
                if (TextUtils.isEmpty(content1))
                    content1 = "0";

                numGuest = Integer.parseInt(content1);
                if (numGuest < meetingModel.getMaxCompanions()) {
                    mGuestView.setText(Integer.toString(++numGuest));
                } else {
                    numGuest = meetingModel.getMaxCompanions();
                    mGuestView.setText(Integer.toString(numGuest));
                }
                mGuestView.setSelection(mGuestView.getText().toString().length());
                break;
            // Tapping anywhere on the policy row flips the checkbox. Its change listener then
            // refreshes confirm.
            case R.id.ll_approve_policy:
                mApproveView.setChecked(mApproveView.isChecked() ? false : true);
                break;
            case R.id.bt_confirm:
                doSubmint();
                break;
            case R.id.bt_un_regist:
                cancelRegist();
                break;
        }
    }

    /**
     * Asks for confirmation first. When the user confirms and the device is online, the spinner is
     * shown and the cancel request is sent. The outcome arrives as the meeting_cancel_regist
     * success or failed broadcast, and MyReceiver dismisses the spinner. Offline, only a toast is
     * shown and nothing is sent.
     */
    private void cancelRegist() {
        new CommonDialog(this).setMessage(getResources().getString(R.string.meeting_cancel_registration))
                .setPositiveButton(getResources().getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        if (DeviceUtil.isNetConnected(MeetingActionActivity.this)) {
                            showProgressDialog();
                            LorsatoApp.getInstance(MeetingActionActivity.this).getRoot().getC2SCtrl().cancelRegistMeeting(meetingId);
                        } else {
                            Toast.makeText(MeetingActionActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        }

                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();

    }

    /**
     * Checks the required fields in form order and stops at the first failure with a toast. Name,
     * company, job and both extra fields must be non-empty, phone must be non-empty with no format
     * check, and email must pass isEmailValid. Optional and hidden fields are not checked.
     * formFieldsArr must already be loaded.
     */
    private void doSubmint() {
        String quantity = mGuestView.getText().toString();

        String fmName = etNameView.getText().toString().trim();
        String fmPhone = etPhoneView.getText().toString().trim();
        String fmEmail = etEmailView.getText().toString().trim();
        String fmCompany = etCompanyView.getText().toString().trim();
        String fmTitle = etJobView.getText().toString().trim();
        String fmCV1 = etExtra1View.getText().toString().trim();
        String fmCV2 = etExtra2View.getText().toString().trim();

        // 1 = 必填，2 = 选填
        if (formFieldsArr[0] == 1 && Validator.isEmpty(fmName)) {
            MyToastUtil.showToast(this, R.string.change_name_empty, Toast.LENGTH_SHORT);
            return;
        }
        if (formFieldsArr[1] == 1 && TextUtils.isEmpty(fmPhone)) {
            MyToastUtil.showToast(this, R.string.enter_valid_phone_number, Toast.LENGTH_SHORT);
            return;
        }
        if (formFieldsArr[2] == 1 && !Validator.isEmailValid(fmEmail)) {
            MyToastUtil.showToast(this, R.string.address_zip_error, Toast.LENGTH_SHORT);
            return;
        }
        if (formFieldsArr[3] == 1 && Validator.isEmpty(fmCompany)) {
            MyToastUtil.showToast(this, R.string.meeting_input_form_company, Toast.LENGTH_SHORT);
            return;
        }
        if (formFieldsArr[4] == 1 && Validator.isEmpty(fmTitle)) {
            MyToastUtil.showToast(this, R.string.meeting_input_form_job, Toast.LENGTH_SHORT);
            return;
        }
        if (formFieldsArr[5] == 1 && Validator.isEmpty(fmCV1)) {
            // The prompt for an extra field is built from the label the meeting defines for it,
            // taken from getFormCN1 or getFormCN2.
            String etExtra1 = String.format(getString(R.string.meeting_input_form_extra), this.meetingModel.getFormCN1());
            MyToastUtil.showToast(this, etExtra1, Toast.LENGTH_SHORT);
            return;
        }
        if (formFieldsArr[6] == 1 && Validator.isEmpty(fmCV2)) {
            String etExtra2 = String.format(getString(R.string.meeting_input_form_extra), this.meetingModel.getFormCN2());
            MyToastUtil.showToast(this, etExtra2, Toast.LENGTH_SHORT);
            return;
        }

        // Copies each answer into the in-memory account profile and, when a member record exists,
        // into AccountDao under that member's account id. Required fields reach here only when
        // non-empty, optional fields are copied even when empty, and hidden fields are skipped.
        // This runs before the quantity and policy checks, so the profile is updated even if
        // submission stops later. The two extra fields are never copied to the account.
        if ((!Validator.isEmpty(fmName) && formFieldsArr[0] == 1) || formFieldsArr[0] == 2) {
            LorsatoApp.getInstance().getRoot().getMe().accountInfo.setFmName(fmName);
            if (this.meetingMemberModel != null)
                AccountDao.updateFmName(this.meetingMemberModel.getAccountId(), fmName);
        }
        if ((!Validator.isEmpty(fmPhone) && formFieldsArr[1] == 1) || formFieldsArr[1] == 2) {
            LorsatoApp.getInstance().getRoot().getMe().accountInfo.setFmPhone(fmPhone);
            if (this.meetingMemberModel != null)
                AccountDao.updateFmPhone(this.meetingMemberModel.getAccountId(), fmPhone);
        }
        if ((!Validator.isEmpty(fmEmail) && formFieldsArr[2] == 1) || formFieldsArr[2] == 2) {
            LorsatoApp.getInstance().getRoot().getMe().accountInfo.setFmEmail(fmEmail);
            if (this.meetingMemberModel != null)
                AccountDao.updateFmEmail(this.meetingMemberModel.getAccountId(), fmEmail);
        }
        if ((!Validator.isEmpty(fmCompany) && formFieldsArr[3] == 1) || formFieldsArr[3] == 2) {
            LorsatoApp.getInstance().getRoot().getMe().accountInfo.setFmCompany(fmCompany);
            if (this.meetingMemberModel != null)
                AccountDao.updateFmCompany(this.meetingMemberModel.getAccountId(), fmCompany);
        }
        if ((!Validator.isEmpty(fmTitle) && formFieldsArr[4] == 1) || formFieldsArr[4] == 2) {
            LorsatoApp.getInstance().getRoot().getMe().accountInfo.setFmTitle(fmTitle);
            if (this.meetingMemberModel != null)
                AccountDao.updateFmTitle(this.meetingMemberModel.getAccountId(), fmTitle);
        }

        if (TextUtils.isEmpty(quantity)) {
            Toast.makeText(this, getString(R.string.deal_quantity_no), Toast.LENGTH_SHORT).show();
        } else {
            // The list is built in the same seven-field order that saveForm2DB and setData2View
            // rely on.
            ArrayList<String> fm = new ArrayList<>(0);
            fm.add(fmName);
            fm.add(fmPhone);
            fm.add(fmEmail);
            fm.add(fmCompany);
            fm.add(fmTitle);
            fm.add(fmCV1);
            fm.add(fmCV2);
            this.formContentArr = fm.toArray(new String[fm.size()]);

            // numGuest is re-read from the text so that the value sent matches what is shown.
            numGuest = Integer.parseInt(quantity);

            // The form answers are put on this activity's own starting intent. The private
            // setResult later reuses getIntent, so the answers also travel back to the caller with
            // the result.
            Intent intent = getIntent();
            intent.putExtra("form_content_arr", this.formContentArr);
            if (!mApproveView.isChecked()) {
                Toast.makeText(this, getString(R.string.deal_approve_no), Toast.LENGTH_SHORT).show();
            } else {
                // Sending requires a valid phone number on the account itself, not the phone typed
                // into the form. Without one, the user is asked to bind a phone first.
                if (isExitedPhone()) {
                    submit();
                } else {
                    setPhoneInfo();
                }
            }

        }
    }

    /**
     * Opens SetPhoneActivity with a plain startActivity rather than for a result. The pending
     * submission is therefore not resumed, and the user has to tap confirm again after binding.
     */
    private void setPhoneInfo() {
        CommonDialog payPassDialog = new CommonDialog(this);
        payPassDialog.setMessage(getString(R.string.bind_phones))
                .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        Intent bindIntent = new Intent(MeetingActionActivity.this, SetPhoneActivity.class);
                        bindIntent.putExtra("type_of_set_paypass", 8);
                        MeetingActionActivity.this.startActivity(bindIntent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private boolean isExitedPhone() {
        String phoneInLocal = LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getPhone();
        return Validator.isPhoneValid(phoneInLocal);
    }

    /**
     * Listens for the outcome broadcasts of the requests this screen sends. From Android 13 on,
     * RECEIVER_NOT_EXPORTED keeps other apps from reaching the receiver. On older versions, the
     * permission from CommonGlobal limits delivery to senders that hold it.
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("meeting_regist_free_success");
        filter.addAction("meeting_regist_free_failed");
        filter.addAction("meeting_cancel_regist_success");
        filter.addAction("meeting_cancel_regist_failed");
        filter.addAction("meeting_is_not_valid");
        filter.addAction("meeting_purchase_success");
        filter.addAction("action_meeting_num_bought_error");
        filter.addAction("meeting_quantity_not_enough");
        filter.addAction("meeting_sold_out");
        filter.addAction("meeting_time_out");

        mReceiver = new MyReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        // The spinner is dismissed before the window goes away, and the receiver is unregistered
        // so no broadcast reaches a destroyed activity.
        stopProgressDialog();
        this.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Runs after a successful registration or purchase. It re-reads the member record from the DAO
     * instead of reusing the cached one, overwrites only those fields whose new answer is
     * non-empty, and writes the record back. It then applies the same rule to the account profile
     * for the first five fields only. Nothing happens when formContentArr is null.
     */
    public void saveForm2DB() {
        if (this.formContentArr != null) {
            this.meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(this.meetingId, LorsatoApp.getInstance().getRoot()
                    .getMe().accountId);
            if (this.meetingMemberModel != null) {
                int i = 0;
                String fmName = this.formContentArr[i++];
                if (!TextUtils.isEmpty(fmName))
                    this.meetingMemberModel.setFmName(fmName);
                String fmPhone = this.formContentArr[i++];
                if (!TextUtils.isEmpty(fmPhone))
                    this.meetingMemberModel.setFmPhone(fmPhone);
                String fmEmail = this.formContentArr[i++];
                if (!TextUtils.isEmpty(fmEmail))
                    this.meetingMemberModel.setFmEmail(fmEmail);
                String fmCompany = this.formContentArr[i++];
                if (!TextUtils.isEmpty(fmCompany))
                    this.meetingMemberModel.setFmCompany(fmCompany);
                String fmTitle = this.formContentArr[i++];
                if (!TextUtils.isEmpty(fmTitle))
                    this.meetingMemberModel.setFmTitle(fmTitle);
                String fmCV1 = this.formContentArr[i++];
                if (!TextUtils.isEmpty(fmCV1))
                    this.meetingMemberModel.setFmCV1(fmCV1);
                String fmCV2 = this.formContentArr[i];
                if (!TextUtils.isEmpty(fmCV2))
                    this.meetingMemberModel.setFmCV2(fmCV2);

                MeetingMemberDao.updateMeetingMemberByMeetingIdAndAccountId(this.meetingMemberModel);
            }

            int i = 0;
            AccountModel accountModel = LorsatoApp.getInstance().getRoot().getMe().accountInfo;
            String fmName = this.formContentArr[i++];
            if (!TextUtils.isEmpty(fmName))
                accountModel.setFmName(fmName);
            String fmPhone = this.formContentArr[i++];
            if (!TextUtils.isEmpty(fmPhone))
                accountModel.setFmPhone(fmPhone);
            String fmEmail = this.formContentArr[i++];
            if (!TextUtils.isEmpty(fmEmail))
                accountModel.setFmEmail(fmEmail);
            String fmCompany = this.formContentArr[i++];
            if (!TextUtils.isEmpty(fmCompany))
                accountModel.setFmCompany(fmCompany);
            String fmTitle = this.formContentArr[i];
            if (!TextUtils.isEmpty(fmTitle))
                accountModel.setFmTitle(fmTitle);
        }
    }

    /**
     * A price above 0 goes to the paid flow, and anything else registers for free.
     */
    public void submit() {
        if (price > 0) {
            gotoPurchaseView();
        } else {
            registFree();
        }
    }

    /**
     * Sends the seats currently held and the new total numGuest + 1, together with the current
     * time in milliseconds and as a yyyyMMddHHmmss string, and the form answers. The reply comes
     * back as a meeting_regist_free broadcast. Offline, a toast is shown and nothing is sent.
     */
    private void registFree() {
        if (DeviceUtil.isNetConnected(this)) {
            showProgressDialog();
            int numBought = meetingMemberModel == null ? 0 : meetingMemberModel.getNumBought();
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                    .registFreeMeeting(meetingId, 0, numBought, numGuest + 1, System.currentTimeMillis(),
                            DateFormatUtil.getDateTime("yyyyMMddHHmmss"), this.formContentArr);
        } else {
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }

    }

    private void gotoPurchaseView() {
        int needPaidQuantity = numGuest + 1;
        if (meetingMemberModel != null) {
            // Only the seats beyond those already bought need paying. Example: numGuest 2 and
            // numBought 1 give (2 + 1) - 1 = 2. When nothing extra is bought, for example after a
            // form-only change, the purchase call is sent directly with no payment screen. Without
            // a member record, the whole party needs paying.
            needPaidQuantity = (numGuest + 1) - meetingMemberModel.getNumBought();
            if (needPaidQuantity == 0) {
                showProgressDialog();
                // In this no-payment case the old and new seat totals are sent along with the
                // amount price × total. Example: price 10 and numGuest 2 give 30.0. The
                // meeting_purchase_success broadcast then saves the form and closes the screen.
                LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                        .purchaseMeeting(meetingId, meetingMemberModel.getNumBought(), numGuest + 1, 0, null, System.currentTimeMillis(),
                                DateFormatUtil.getDateTime("yyyyMMddHHmmss"), price * (numGuest + 1), this.formContentArr);
                return;
            }
        }
        // Otherwise the purchase screen is opened with request code 1, and a RESULT_OK reply
        // closes this screen in onActivityResult. The price is computed again here with
        // getPriceNew for the same member.
        Intent intent = new Intent(this, MeetingPurchaseActivity.class);
        intent.putExtra("meeting_model", meetingModel);
        intent.putExtra("meeting_price", meetingModel.getPriceNew(meetingMemberModel));
        intent.putExtra("meeting_quantity", numGuest + 1);
        intent.putExtra("meeting_need_paid_quantity", needPaidQuantity);
        intent.putExtra("form_content_arr", this.formContentArr);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Reports the meeting status, its participant count and the seats this account holds on the
     * reused starting intent with RESULT_OK. The seat count is 0 when there is no member record.
     * meetingModel must be loaded.
     */
    private void setResult() {
        Intent intent = getIntent();
        intent.putExtra("meetingStatus", this.meetingModel.getStatus());
        intent.putExtra("purchaseCount", this.meetingModel.getParticipantedCount());
        int numBought = 0;
        if (meetingMemberModel != null) {
            numBought = meetingMemberModel.getNumBought();
        }
        intent.putExtra("numBought", numBought);
        this.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Every exit goes through finish with the slide-right animation, and the superclass back
     * handling is not used.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

    }

    /**
     * Creates a single spinner the first time and reuses it for every later request.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * Request 3 from the detail screen copies the returned status and bought count into the cached
     * models but does not redraw the views. Request 1 from the purchase screen closes this screen
     * on success. A result code of 11 from the purchase, detail or invalid screen (request 10) is
     * passed up unchanged and closes this screen too, so the whole chain unwinds.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 3) {
                int meetingStatus = data.getIntExtra("meetingStatus", 0);
                int numBought = data.getIntExtra("numBought", 0);

                this.meetingModel.setStatus(meetingStatus);
                if (this.meetingMemberModel != null)
                    this.meetingMemberModel.setNumBought(numBought);
            } else if (requestCode == 1) {
                onBackPressed();
            }
        }
        if (resultCode == 11
                && (requestCode == 1 || requestCode == 3 || requestCode == 10)) {
            // This is the framework's setResult(int) with no data intent, not the private
            // no-argument setResult defined above.
            setResult(11);
            onBackPressed();
        }
    }

    /**
     * For each field, the member record's non-empty answer wins; otherwise the account profile
     * supplies name, phone, email, company and job. Extra fields come only from the member record.
     * Each visible label is suffixed as required or optional, and a value is filled in only when
     * it is non-empty and not the literal text "null".
     */
    private void setData2View() {// 设置参会信息表单的填写
        AccountModel accountModel = LorsatoApp.getInstance(this).getRoot().getMe().accountInfo;
        String fmName = accountModel.getFmName();
        String fmPhone = accountModel.getFmPhone();
        String fmEmail = accountModel.getFmEmail();
        String fmCompany = accountModel.getFmCompany();
        String fmTitle = accountModel.getFmTitle();
        String fmCV1 = null;
        String fmCV2 = null;
        if (this.meetingMemberModel != null) {
            if (!Validator.isEmpty(this.meetingMemberModel.getFmName()))
                fmName = this.meetingMemberModel.getFmName();
            if (!Validator.isEmpty(this.meetingMemberModel.getFmPhone()))
                fmPhone = this.meetingMemberModel.getFmPhone();
            if (!Validator.isEmpty(this.meetingMemberModel.getFmEmail()))
                fmEmail = this.meetingMemberModel.getFmEmail();
            if (!Validator.isEmpty(this.meetingMemberModel.getFmCompany()))
                fmCompany = this.meetingMemberModel.getFmCompany();
            if (!Validator.isEmpty(this.meetingMemberModel.getFmTitle()))
                fmTitle = this.meetingMemberModel.getFmTitle();
            if (!Validator.isEmpty(this.meetingMemberModel.getFmCV1()))
                fmCV1 = this.meetingMemberModel.getFmCV1();
            if (!Validator.isEmpty(this.meetingMemberModel.getFmCV2()))
                fmCV2 = this.meetingMemberModel.getFmCV2();
        }
        String[] meetingMemberInfo = { fmName, fmPhone, fmEmail, fmCompany, fmTitle, fmCV1, fmCV2 };
        String[] meetingFormName = { getString(R.string.meeting_form_name), getString(R.string.meeting_form_phone),
                getString(R.string.meeting_form_email), getString(R.string.meeting_form_company), getString(R.string.meeting_form_job),
                this.meetingModel.getFormCN1(), this.meetingModel.getFormCN2() };
        // 0 = 不显示，1 = 必填，2 = 选填
        for (int i = 0; i < formFieldsArr.length; i++) {
            if (formFieldsArr[i] == 0) {
                linearLayoutsArr[i].setVisibility(View.GONE);
            } else if (formFieldsArr[i] == 1) {
                linearLayoutsArr[i].setVisibility(View.VISIBLE);
                textViewArr[i].setText(meetingFormName[i] + "(" + getString(R.string.meeting_form_must_choose) + ")");
                if (!Validator.isEmpty(meetingMemberInfo[i]) && !"null".equals(meetingMemberInfo[i]))
                    editTextViewArr[i].setText(meetingMemberInfo[i]);
            } else if (formFieldsArr[i] == 2) {
                linearLayoutsArr[i].setVisibility(View.VISIBLE);
                textViewArr[i].setText(meetingFormName[i] + "(" + getString(R.string.meeting_form_Optional) + ")");
                if (!Validator.isEmpty(meetingMemberInfo[i]) && !"null".equals(meetingMemberInfo[i]))
                    editTextViewArr[i].setText(meetingMemberInfo[i]);
            }
        }
        // The counters show the trimmed length against each field's cap, for example 12 characters
        // against 30. They are set only here, because no text watcher in this class updates them
        // while the user types.
        tvNameCountView.setText(String.format(getString(R.string.count_word), etNameView.getText().toString().trim().length(), 30));
        tvPhoneCountView.setText(String.format(getString(R.string.count_word), etPhoneView.getText().toString().trim().length(), 20));
        tvEmailCountView.setText(String.format(getString(R.string.count_word), etEmailView.getText().toString().trim().length(), 50));
        tvCompanyCountView.setText(String.format(getString(R.string.count_word), etCompanyView.getText().toString().trim().length(), 30));
        tvJobCountView.setText(String.format(getString(R.string.count_word), etJobView.getText().toString().trim().length(), 30));
        tvExtra1CountView.setText(String.format(getString(R.string.count_word), etExtra1View.getText().toString().trim().length(), 200));
        tvExtra2CountView.setText(String.format(getString(R.string.count_word), etExtra2View.getText().toString().trim().length(), 200));

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter key events are consumed by returning true. Editor actions that arrive without a
        // key event return false and keep their default handling.
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    /**
     * Handles each outcome broadcast, and stopProgressDialog runs after every branch so the
     * spinner never stays up. The free-registration and cancellation success branches reload the
     * records, set the result and close. Purchase success saves the form and closes without
     * setting a result.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("meeting_regist_free_success".equals(action)) {
                Toast.makeText(MeetingActionActivity.this, getString(R.string.meeting_regist_free_success), Toast.LENGTH_SHORT).show();
                saveForm2DB();
                getData();
                MeetingActionActivity.this.setResult();
                onBackPressed();
            } else if ("meeting_regist_free_failed".equals(action)) {
                Toast.makeText(MeetingActionActivity.this, getString(R.string.meeting_regist_free_failed), Toast.LENGTH_SHORT).show();
            } else if ("meeting_cancel_regist_success".equals(action)) {
                Toast.makeText(MeetingActionActivity.this, getString(R.string.meeting_cancel_free_success), Toast.LENGTH_SHORT).show();
                getData();
                MeetingActionActivity.this.setResult();
                onBackPressed();
            } else if ("meeting_cancel_regist_failed".equals(action)) {
                Toast.makeText(MeetingActionActivity.this, getString(R.string.meeting_cancel_free_failed), Toast.LENGTH_SHORT).show();
            } else if ("meeting_is_not_valid".equals(action)) {
                // The invalid-meeting screen is opened only when this activity is the app's
                // current one, with request code 10, whose result code 11 is passed up in
                // onActivityResult.
                if (LorsatoApp.currentActivity == MeetingActionActivity.this) {
                    String title = intent.getStringExtra("invalidTitle");
                    Intent intentInvalid = new Intent(MeetingActionActivity.this, MeetingInValidActivity.class);
                    intentInvalid.putExtra("activityFromWhere", 1);
                    intentInvalid.putExtra("invalidTitle", title);
                    startActivityForResult(intentInvalid, 10);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            } else if (action.equals("meeting_purchase_success")) {
                saveForm2DB();
                getData();
                onBackPressed();
            } else if ("meeting_sold_out".equals(action)) {
                // The sold-out, time-out and not-enough branches re-read the meeting and run
                // setData again, so the new limits and open or closed state take effect before the
                // toast.
                meetingModel = MeetingDao.queryMeetingByMeetingId(meetingId);
                if (meetingModel != null) {
                    setData();
                }
                MyToastUtil.showToast(MeetingActionActivity.this, R.string.meeting_quantity_out, Toast.LENGTH_SHORT);
            } else if ("meeting_time_out".equals(action)) {
                meetingModel = MeetingDao.queryMeetingByMeetingId(meetingId);
                if (meetingModel != null) {
                    setData();
                }
                MyToastUtil.showToast(MeetingActionActivity.this, R.string.meeting_time_out, Toast.LENGTH_SHORT);
            } else if ("action_meeting_num_bought_error".equals(action)) {
                // A bought-count error re-reads only the member record and redraws when it exists,
                // so the held seats shown match the DAO.
                meetingMemberModel = MeetingMemberDao.queryMeetingMemberByMeetingIdAndAccountId(meetingId, LorsatoApp.getInstance(
                        MeetingActionActivity.this).getRoot().getMe().accountId);
                if (meetingMemberModel != null) {
                    setData();
                }
                MyToastUtil.showToast(MeetingActionActivity.this, R.string.product_paid_quantity_error, Toast.LENGTH_SHORT);
            } else if ("meeting_quantity_not_enough".equals(action)) {
                meetingModel = MeetingDao.queryMeetingByMeetingId(meetingId);
                if (meetingModel != null) {
                    setData();
                }
                MyToastUtil.showToast(MeetingActionActivity.this, R.string.meeting_quantity_not_enought, Toast.LENGTH_SHORT);
            } else {
                Toast.makeText(MeetingActionActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }
            stopProgressDialog();
        }
    }

    class ImgDisplayListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Scales the loaded cover down to fit a square one fifth of the screen width, keeping
            // the aspect ratio; smaller images keep scale 1. Example: on a 1080-pixel screen the
            // side is 216, and a 600×400 image scales by 0.36 to 216×144 before the view is set to
            // 216×216.
            int width = loadedImage.getWidth();
            int height = loadedImage.getHeight();
            float viewWidth = Common.getScreenWidth(MeetingActionActivity.this) / 5;
            float scaleRate = 1;
            if (width > viewWidth || height > viewWidth) {
                if (width > height)
                    scaleRate = viewWidth / width;
                else
                    scaleRate = viewWidth / height;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleRate, scaleRate);

            Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);

            ((ImageView) view).setImageBitmap(bitmap);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) viewWidth, (int) viewWidth);
            view.setLayoutParams(lp);

        }

    }
}
