/*
 * Shows a meeting sign-up form with seven rows: name, phone, email, company, job title and two
 * custom fields. Each row is hidden, required or optional according to codes derived from the
 * meeting model passed in the Intent. onCreate reads this meeting's id and the account's stored
 * meeting id, then initView binds views and builds index-aligned arrays, setData2View labels and
 * prefills rows, and setListener wires clicks. On confirm, doSubmit checks the visible rows,
 * copies the standard fields into the shared account info, and hands a MeetingMemberModel back to
 * the caller as RESULT_OK before closing with a slide animation.
 */
package com.lorsato.w.activity.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.model.MeetingMemberModel;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.services.MeetingService;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

/**
 * 填写申请表单
 */
public class MeetingRequireApplicationFormActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private ImageView ivBackView;//返回按钮
    private EditText etNameView;//姓名栏
    private EditText etPhoneView;//手机号码栏
    private EditText etEmailView;//电子邮箱栏
    private EditText etCompanyView;// 公司栏
    private EditText etJobView; // 职位/头衔栏
    private EditText etExtra1View; // 自定义1
    private EditText etExtra2View; // 自定义2
    private TextView btnConfirm;//确认
    private TextView tvNameView;//姓名
    private TextView tvPhoneView;//手机号码
    private TextView tvEmailView;//电子邮箱
    private TextView tvCompanyView;//公司栏
    private TextView tvJobView;//职位/头衔
    private TextView tvExtra1View;//自定义栏1
    private TextView tvExtra2View;//自定义栏2
    private MeetingModel meetingModel;

    private LinearLayout llNameLayout;
    private LinearLayout llPhoneLayout;
    private LinearLayout llEmailLayout;
    private LinearLayout llCompanyLayout;
    private LinearLayout llJobLayout;
    private LinearLayout llExtra1Layout;
    private LinearLayout llExtra2Layout;

    /**
     * Display code per row, index 0 (name) through 6 (second custom field): 0 hides the row, 1
     * marks it required, 2 optional; any other value leaves the row as the layout defines it.
     */
    private int[] formFieldsArr;
    /**
     * Lists etJobView twice, so it has eight entries, and indexes 5 and 6 hold etJobView and
     * etExtra1View; setData2View only writes to it at indexes 0 to 4, where the prefill values are
     * non-null.
     */
    private EditText[] editTextViewArr;
    /**
     * textViewArr and linearLayoutsArr follow the same seven-slot order as formFieldsArr, so one
     * index addresses a row's label and its container.
     */
    private TextView[] textViewArr;
    private LinearLayout[] linearLayoutsArr;

    /**
     * meetingId is 0 when the Intent lacks "meeting_id"; meetingConfirm holds the meeting id
     * stored in account info by the last successful submit, and the two must be equal for prefill.
     */
    private long meetingId;
    private long meetingConfirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_input_form_activity);
        meetingId = getIntent().getLongExtra("meeting_id", 0);
        // Must be read before setData2View, which compares it with meetingId.
        meetingConfirm = LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getMeetingId();

        // initView must run first because setData2View indexes the arrays and the meeting model it
        // sets up.
        initView();
        setData2View();
        setListener();
    }

    @Override
    protected void initView() {
        // The Intent must carry a "meeting_model", since the next line calls getFormFields on it.
        meetingModel =(MeetingModel) getIntent().getSerializableExtra("meeting_model");
        formFieldsArr = MeetingService.getFormFieldArr(meetingModel.getFormFields(),MeetingGlobal.FORM_FIELD_NUM_IN_DB);
        ivBackView = (ImageView) findViewById(R.id.iv_back);
        etNameView = (EditText) findViewById(R.id.et_meeting_name);
        etPhoneView = (EditText) findViewById(R.id.et_meeting_phone);
        etEmailView = (EditText) findViewById(R.id.et_meeting_email);
        etCompanyView = (EditText) findViewById(R.id.et_meeting_company);
        etJobView = (EditText) findViewById(R.id.et_meeting_job);
        etExtra1View = (EditText) findViewById(R.id.et_meeting_form_extra1);
        etExtra2View = (EditText) findViewById(R.id.et_meeting_form_extra2);

        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        tvNameView = (TextView) findViewById(R.id.tv_require_form_name);
        tvPhoneView = (TextView) findViewById(R.id.tv_require_form_phone);
        tvEmailView = (TextView) findViewById(R.id.tv_require_form_email);
        tvCompanyView = (TextView) findViewById(R.id.tv_require_form_company);
        tvJobView = (TextView) findViewById(R.id.tv_require_form_job);
        tvExtra1View = (TextView) findViewById(R.id.tv_require_form_extra1);
        tvExtra2View = (TextView) findViewById(R.id.tv_require_form_extra2);

        llNameLayout = (LinearLayout) findViewById(R.id.ll_form_name);
        llPhoneLayout = (LinearLayout) findViewById(R.id.ll_form_phone);
        llEmailLayout = (LinearLayout) findViewById(R.id.ll_form_email);
        llCompanyLayout = (LinearLayout) findViewById(R.id.ll_form_company);
        llJobLayout = (LinearLayout) findViewById(R.id.ll_form_job);
        llExtra1Layout = (LinearLayout) findViewById(R.id.ll_form_extra1);
        llExtra2Layout = (LinearLayout) findViewById(R.id.ll_form_extra2);

        editTextViewArr = new EditText[]{etNameView, etPhoneView, etEmailView, etCompanyView, etJobView, etJobView,
                etExtra1View, etExtra2View};
        textViewArr = new TextView[]{tvNameView, tvPhoneView, tvEmailView, tvCompanyView, tvJobView, tvExtra1View, tvExtra2View};
        linearLayoutsArr = new LinearLayout[]{llNameLayout, llPhoneLayout, llEmailLayout, llCompanyLayout, llJobLayout,
                llExtra1Layout, llExtra2Layout};
    }

    @Override
    protected void setListener() {
        ivBackView.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);;
        etNameView.setOnEditorActionListener(this);
        etPhoneView.setOnEditorActionListener(this);
        etEmailView.setOnEditorActionListener(this);
        etCompanyView.setOnEditorActionListener(this);
        etJobView.setOnEditorActionListener(this);
        etExtra1View.setOnEditorActionListener(this);
        etExtra2View.setOnEditorActionListener(this);
    }

    /**
     * Example: codes {1,2,0,0,0,1,0} show name as required and phone as optional, hide email,
     * company, job and the second custom row, and label the first custom row with getFormCN1 plus
     * the required suffix.
     */
    private void setData2View() {
        // Slots 5 and 6 are null because custom answers are not kept in account info, so the
        // prefill test below always fails for them.
        String[] meetingMemberInfo = new String[]{
                LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getFmName(),//姓名
                LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getFmPhone(),//电话
                LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getFmEmail(),//电子邮箱
                LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getFmCompany(),//公司
                LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getFmTitle(),//职位/头衔
                null,
                null
        };

        String[] meetingFormName = new String[]{getString(R.string.meeting_form_name),
                getString(R.string.meeting_form_phone),
                getString(R.string.meeting_form_email),
                getString(R.string.meeting_form_company),
                getString(R.string.meeting_form_job),
                null,
                null};
        // Indexes the seven-entry arrays by position in formFieldsArr, so row i of the layout
        // follows code i.
        for(int i = 0; i < formFieldsArr.length;i++) {
            if(formFieldsArr[i] == 0 ) {
                linearLayoutsArr[i].setVisibility(View.GONE);
            } else if(formFieldsArr[i] == 1) { //必填
                linearLayoutsArr[i].setVisibility(View.VISIBLE);
                textViewArr[i].setText(meetingFormName[i]+"("
                        +getString(R.string.meeting_form_must_choose)+")");
                // Prefills only when the saved value is non-empty, is not the literal text "null",
                // and the account last submitted this same meeting; otherwise the field keeps its
                // layout default.
                if (!Validator.isEmpty(meetingMemberInfo[i])&&!"null".equals(meetingMemberInfo[i]) && meetingId == meetingConfirm) {
                    editTextViewArr[i].setText(meetingMemberInfo[i]);
                }
            } else if (formFieldsArr[i] == 2) {//可选填
                linearLayoutsArr[i].setVisibility(View.VISIBLE);
                textViewArr[i].setText(meetingFormName[i]+"("+getString(R.string.meeting_form_Optional)+")");
                if (!Validator.isEmpty(meetingMemberInfo[i])&& !"null".equals(meetingMemberInfo[i]) && meetingId == meetingConfirm) {
                    editTextViewArr[i].setText(meetingMemberInfo[i]);
                }
            }
        }

        // Runs after the loop because the loop labels the custom rows with a null name; these
        // lines replace those labels with the meeting's own captions. Indexes 5 and 6 are read
        // directly, so formFieldsArr needs at least seven entries.
        if(formFieldsArr[5] == 1) { //自定义表单1
            tvExtra1View.setText(meetingModel.getFormCN1()+"("
                    +getString(R.string.meeting_form_must_choose)+")");
        } else if (formFieldsArr[5] == 2) {
            tvExtra1View.setText(meetingModel.getFormCN1()+"("+getString(R.string.meeting_form_Optional)+")");
        }

        if(formFieldsArr[6] == 1) { //自定义表单2
            tvExtra2View.setText(meetingModel.getFormCN2()+"("+getString(R.string.meeting_form_must_choose)+")");
        } else if (formFieldsArr[6] == 2) {
            tvExtra2View.setText(meetingModel.getFormCN2()+"("+getString(R.string.meeting_form_Optional)+")");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // 返回
                onBackPressed();
                break;
            case R.id.btn_confirm:
                doSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * Checks rows in order and stops at the first failure with a toast; rows that passed before it
     * have already been written to account info, so a later failure still leaves those earlier
     * values saved.
     */
    private void doSubmit() {
        String name = etNameView.getText().toString().trim();
        String phone = etPhoneView.getText().toString().trim();
        String email = etEmailView.getText().toString().trim();
        String company = etCompanyView.getText().toString().trim();
        String job = etJobView.getText().toString().trim();
        String extra1 = etExtra1View.getText().toString().trim();
        String extra2 = etExtra2View.getText().toString().trim();

        // isShown is false for rows hidden by code 0, so hidden rows are neither checked nor
        // saved, though their text still goes into the result model.
        if(etNameView.isShown()) {
            // An optional name falls to the else branch and is saved even when empty, replacing
            // any stored value with the empty string.
            if (Validator.isEmpty(name) && formFieldsArr[0] == 1) {
                MyToastUtil.showToast(this, R.string.change_name_empty, Toast.LENGTH_SHORT);
                return;
            } else {
                LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.setFmName(name);
            }
        }

        if(etPhoneView.isShown()) {
            // Only a required phone must pass isPhoneValid; for an optional phone any text,
            // including an invalid number, is stored.
            if (!Validator.isPhoneValid(phone) && formFieldsArr[1] == 1) {
                MyToastUtil.showToast(this, R.string.enter_valid_phone_number, Toast.LENGTH_SHORT);
                return;
            } else {
                LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.setFmPhone(phone);
            }
        }
        if(etEmailView.isShown()) {
            if (!Validator.isEmailValid(email) && formFieldsArr[2] == 1) {
                MyToastUtil.showToast(this, R.string.address_zip_error, Toast.LENGTH_SHORT);
                return;
            } else {
                LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.setFmEmail(email);
            }
        }
        if(etCompanyView.isShown()) {
            if (Validator.isEmpty(company) && Validator.isEmpty(company) && formFieldsArr[3] == 1) { //公司
                MyToastUtil.showToast(this, R.string.meeting_input_form_company, Toast.LENGTH_SHORT);
                return;
            } else {
                LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.setFmCompany(company);
            }
        }
        if(etJobView.isShown()) {
            if (Validator.isEmpty(job) && Validator.isEmpty(job) && formFieldsArr[4] == 1) { //职位
                MyToastUtil.showToast(this, R.string.meeting_input_form_job, Toast.LENGTH_SHORT);
                return;
            } else {
                LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.setFmTitle(job);
            }
        }
        // Custom answers are checked for emptiness but never stored in account info; they reach
        // the caller only through MeetingMemberModel.
        if(etExtra1View.isShown()) {
            if (Validator.isEmpty(extra1) && formFieldsArr[5] == 1) { //extra1
                String etExtra1 = String.format(getString(R.string.meeting_input_form_extra),meetingModel.getFormCN1());
                MyToastUtil.showToast(this, etExtra1, Toast.LENGTH_SHORT);
                return;
            }
        }
        if(etExtra2View.isShown()) {
            if (Validator.isEmpty(extra2) && formFieldsArr[6] == 1) { //extra2
                String etExtra2 = String.format(getString(R.string.meeting_input_form_extra),meetingModel.getFormCN2());
                MyToastUtil.showToast(this, etExtra2, Toast.LENGTH_SHORT);
                return;
            }
        }

        // The launching Intent is reused as the result data, so its existing extras travel back
        // together with the member model.
        Intent intent = getIntent();
        MeetingMemberModel meetingMemberModel = new MeetingMemberModel(name,phone,email,company,job,extra1,extra2);
        // Storing this meeting id in account info lets the next opening of the form for the same
        // meeting prefill from the values saved above.
        meetingConfirm = meetingId;
        intent.putExtra("meeting_member_model",meetingMemberModel);
        LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.setMeetingId(meetingConfirm);
        // The result is set before onBackPressed calls finish, so the caller receives the member
        // model.
        setResult(RESULT_OK,intent);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Both the back arrow and a successful confirm close through here;
        // overridePendingTransition after finish applies the slide-right exit animation.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME actions deliver no key event
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Returning true for a hardware Enter key skips the default handling, so Enter does
            // nothing in these fields; other keys and IME actions return false and keep their
            // default behaviour.
            return true;
        }
        return false;
    }
}
