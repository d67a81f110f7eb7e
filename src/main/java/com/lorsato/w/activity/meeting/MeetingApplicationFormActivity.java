/*
 * Lets the user set each of seven application-form fields (name, phone, email, company, job and
 * two custom extras) to not asked, required or optional, and sends the result back to the caller.
 * The incoming intent carries an encoded form type, which MeetingService decodes into one state
 * per field (0 none, 1 required, 2 optional); setData then shows these states as labels. Tapping a
 * row stores that row's index in formType and opens a bottom popup. A popup button sets condition
 * and dismisses the popup, and the dismiss listener's setText applies condition to that row. On
 * back, the states are packed into one decimal number and returned with the extra titles and a
 * summary string.
 */
package com.lorsato.w.activity.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.MenuPopup;
import com.lorsato.w.global.MeetingGlobal;
import com.lorsato.w.services.MeetingService;

public class MeetingApplicationFormActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mBackView;
	private LinearLayout mNameLayout,mPhoneLayout,mEmailLayout,mCompanyLayout,mJobLayout;
	private LinearLayout mExtra1Layout,mExtra2Layout;
	private EditText  mExtra1View,mExtra2View;
	private TextView mFormNameChoose,mFormPhoneChoose,mFormEmailChoose,
						mFormCompanyChoose,mFormJobChoose,mFormExtra1Choose,mFormExtra2Choose;
	/**
	 * The launching intent, reused as the result intent, so the same extra keys go back carrying
	 * new values.
	 */
	private Intent intent;
	/**
	 * Holds the encoded form type on entry and when the result is built, but the tapped row's
	 * index (0 to 6) while the popup is in use; formatFormType rebuilds the encoded value from the
	 * per-field states before it is sent.
	 */
	private int formType;
	private String extra1Title,extra2Title;
	/**
	 * Per-field states in meetingform order: 0 not asked, 1 required, 2 optional; they stay 0 when
	 * the decoder returns null.
	 */
	private int formName,formPhone,formEmail,formCompany,formJob,formExtra1,formExtra2;
	/**
	 * Choice from the popup: -1 while none has been made, otherwise 0, 1 or 2 as in
	 * setFormCondition.
	 */
	private int condition;
	private MenuPopup addForm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_application_form_activity);
		intent = getIntent();
		// Views must be found before getData, because setData writes into the label and title
		// views, and before any popup is shown, because the popup is anchored on mNameLayout.
		initView();
		initAddFormPopupWindw();
		getData();
		setListener();
	}
	/*
	 * 获取数据
	 */
	private void getData() {
		// Defaults to 0 when the caller sends no form type.
		formType = intent.getIntExtra("meeting_form_type", 0);
		// Null when absent; setData only copies a title into its box when that extra's state is
		// above zero.
		extra1Title = intent.getStringExtra("meeting_form_extra1");
		extra2Title = intent.getStringExtra("meeting_form_extra2");
		setData();
	}
	
	private void initAddFormPopupWindw(){
		View view = LayoutInflater.from(this).inflate(R.layout.meeting_form_popup, null);
		Button btMustchoose = (Button) view.findViewById(R.id.rd__must_choose);
		Button btOptionalchoose = (Button) view.findViewById(R.id.rd__optional);
		Button btNochoose = (Button) view.findViewById(R.id.rd__nochoose);
		Button cancle = (Button) view.findViewById(R.id.bt_form_cancel);
		btMustchoose.setOnClickListener(this);
		btOptionalchoose.setOnClickListener(this);
		btNochoose.setOnClickListener(this);
		cancle.setOnClickListener(this);
		addForm = new MenuPopup(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		addForm.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				//窗体背景透明度
				LayoutParams lp = getWindow().getAttributes();
				// Restores full opacity after the 0.5 dimming applied in showPupupWindow.
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				// Every dismissal ends here. This is where the chosen condition is written into
				// the field and its label; cancel or a tap outside leaves condition at -1 (set in
				// showPupupWindow), so the row stays as it was.
				setText();
			}
		});
	}
	private void showPupupWindow(){
		condition = -1;
		addForm.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		addForm.setAnimationStyle(R.style.add_content_dialog);// 设置动画效果
		addForm.showAtLocation(mNameLayout, Gravity.BOTTOM, 0, 0);
		//窗体背景透明度
		LayoutParams lp = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Halves the activity window's opacity while the popup is up; onDismiss sets it back to 1.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		// Closes the keyboard, which may be open from an extra title box, so it does not cover the
		// bottom popup.
		hideSoftInputWindow();
	}
	/*
	 * 设置页面数据
	 */
	private void setData() {
		parseFormType();
		setTextViewStatus(mFormNameChoose,formName);
		setTextViewStatus(mFormPhoneChoose,formPhone);
		setTextViewStatus(mFormEmailChoose,formEmail);
		setTextViewStatus(mFormCompanyChoose,formCompany);
		setTextViewStatus(mFormJobChoose,formJob);
		setTextViewStatus(mFormExtra1Choose,formExtra1);
		setTextViewStatus(mFormExtra2Choose,formExtra2);
		// Titles are filled only for extras with a positive state; a not-asked extra keeps an
		// empty box.
		if(formExtra1 > 0){
			mExtra1View.setText(extra1Title);
		}
		
		if(formExtra2 > 0){
			mExtra2View.setText(extra2Title);
		}
		
	}
	/*
	 * 解析申请表类型 
	 */
	private void parseFormType() {
		//meetingform[0]:姓名, 
		//meetingform[1]:电话, 
		//meetingform[2]:邮箱, 
		//meetingform[3]:公司, 
		//meetingform[4]:职位, 
		//meetingform[5]:附加项1, 
		//meetingform[6]:附加项2
		int[] types = MeetingService.getFormFieldArr(formType, MeetingGlobal.FORM_FIELD_NUM_IN_DB);
		if(types != null){
			formName = types[0];
			formPhone = types[1];
			formEmail = types[2];
			formCompany = types[3];
			formJob = types[4];
			formExtra1 = types[5];
			formExtra2 = types[6];
		}
	}
	/*
	 * 设置文字说明状态
	 */
	private void setTextViewStatus(TextView textview,int _type){
		// Any value other than 0 or 1, such as 2, shows the optional label.
		if(_type == 0){
			textview.setText(R.string.meeting_form_no_choose);
		}else if(_type == 1){
			textview.setText(R.string.meeting_form_must_choose);
		}else{
			textview.setText(R.string.meeting_form_Optional);
		}
	}
	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mNameLayout = (LinearLayout) findViewById(R.id.ll_name);
		mPhoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
		mEmailLayout = (LinearLayout) findViewById(R.id.ll_email);
		mCompanyLayout = (LinearLayout) findViewById(R.id.ll_company);
		mJobLayout = (LinearLayout) findViewById(R.id.ll_job);
		mExtra1Layout = (LinearLayout) findViewById(R.id.ll_extra1);
		mExtra2Layout = (LinearLayout) findViewById(R.id.ll_extra2);
		mExtra1View = (EditText) findViewById(R.id.et_form_extra1);
		mExtra2View = (EditText) findViewById(R.id.et_form_extra2);
		
		mFormNameChoose = (TextView) findViewById(R.id.tv_form_name);
		mFormPhoneChoose = (TextView) findViewById(R.id.tv_form_phone);
		mFormEmailChoose = (TextView) findViewById(R.id.tv_form_email);
		mFormCompanyChoose = (TextView) findViewById(R.id.tv_form_company);
		mFormJobChoose = (TextView) findViewById(R.id.tv_form_job);
		mFormExtra1Choose = (TextView) findViewById(R.id.tv_form_extra1);
		mFormExtra2Choose = (TextView) findViewById(R.id.tv_form_extra2);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mNameLayout.setOnClickListener(this);
		mPhoneLayout.setOnClickListener(this);
		mEmailLayout.setOnClickListener(this);
		mCompanyLayout.setOnClickListener(this);
		mJobLayout.setOnClickListener(this);
		mExtra1Layout.setOnClickListener(this);
		mExtra2Layout.setOnClickListener(this);
		mExtra1View.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 屏蔽回车换行
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    return true;
                }

                return false;
            }
        });
		mExtra2View.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 屏蔽回车换行
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    return true;
                }

                return false;
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.ll_name:
			// From here until onBackPressed, formType is the index of the row being edited, and
			// setText uses it to pick the field.
			formType = 0;
			showPupupWindow();
			break;
		case R.id.ll_phone:
			formType = 1;
			showPupupWindow();
			break;
		case R.id.ll_email:
			formType = 2;
			showPupupWindow();
			break;
		case R.id.ll_company:
			formType = 3;
			showPupupWindow();
			break;
		case R.id.ll_job:
			formType = 4;
			showPupupWindow();
			break;
		case R.id.ll_extra1:
			formType = 5;
			showPupupWindow();
			break;
		case R.id.ll_extra2:
			formType = 6;
			showPupupWindow();
			break;
		case R.id.rd__must_choose:
			// The condition is stored before dismissing so it is already in place when the dismiss
			// listener calls setText.
			setFormCondition(1);
			addForm.dismiss();
			break;
		case R.id.rd__optional:
			setFormCondition(2);
			addForm.dismiss();
			break;
		case R.id.rd__nochoose:
			setFormCondition(0);
			addForm.dismiss();
			break;
		case R.id.bt_form_cancel:
			addForm.dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * @param _condition  0:无,1:必选,2:可选
	 */
	private void setFormCondition(int _condition){
		condition = _condition;
	}
	@Override
	public void onBackPressed() {
		// Packs the states first, so formType holds the encoded value even if a check below keeps
		// the screen open.
		formatFormType();
		// An asked extra needs a non-empty title; extra1 is checked before extra2, only the first
		// failure is shown as a toast, and the activity stays open.
		if((formExtra1 == 1 || formExtra1 == 2) && TextUtils.isEmpty(mExtra1View.getText().toString())){
			Toast.makeText(this, getString(R.string.meeting_form_extra1_no), Toast.LENGTH_SHORT).show();
		}else if((formExtra2 == 1 || formExtra2 == 2) && TextUtils.isEmpty(mExtra2View.getText().toString())){
			Toast.makeText(this, getString(R.string.meeting_form_extra2_no), Toast.LENGTH_SHORT).show();
		}else{
			extra1Title = mExtra1View.getText().toString();
			extra2Title = mExtra2View.getText().toString();
			intent.putExtra("meeting_form_type", formType);
			intent.putExtra("meeting_form_extra1", extra1Title);
			intent.putExtra("meeting_form_extra2", extra2Title);
			intent.putExtra("meeting_form_str", getFormStr());
			// The result goes back on the launching intent with RESULT_OK, and the slide-right
			// animation plays as the activity closes.
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		
	}
	/**
	 * Joins the label of each asked field (state 1 or 2) in table order, with a space after each,
	 * so the text ends in a space and is empty when nothing is asked; the extras contribute their
	 * typed titles instead of fixed labels.
	 */
	private String getFormStr(){
		//meetingform[0]:姓名, 
		//meetingform[1]:电话, 
		//meetingform[2]:邮箱, 
		//meetingform[3]:公司, 
		//meetingform[4]:职位, 
		//meetingform[5]:附加项1, 
		//meetingform[6]:附加项2
		StringBuilder sb = new StringBuilder();
		if(formName == 1 || formName == 2){
			sb.append(getString(R.string.meeting_form_name)).append(" ");
		}
		if(formPhone == 1 || formPhone == 2){
			sb.append(getString(R.string.meeting_form_phone)).append(" ");
		}
		if(formEmail == 1 || formEmail == 2){
			sb.append(getString(R.string.meeting_form_email)).append(" ");
		}
		if(formCompany == 1 || formCompany == 2){
			sb.append(getString(R.string.meeting_form_company)).append(" ");
		}
		if(formJob == 1 || formJob == 2){
			sb.append(getString(R.string.meeting_form_job)).append(" ");
		}
		if(formExtra1 == 1 || formExtra1 == 2){
			sb.append(mExtra1View.getText().toString()).append(" ");
		}
		if(formExtra2 == 1 || formExtra2 == 2){
			sb.append(mExtra2View.getText().toString()).append(" ");
		}
		return sb.toString();
	}
	/*
	 * 组合数据类型
	 */
	private void formatFormType(){
		StringBuilder sb = new StringBuilder();
		// Each state becomes one digit in field order. For example, name 0, phone 1, email 2 and
		// the rest 0 gives "0120000", which parses to 120000, so a not-asked first field loses its
		// zero. Seven digits of at most 2 stay at or below 2222222, well within int range.
		sb.append(formName).append(formPhone).append(formEmail).append(formCompany).append(formJob).append(formExtra1).append(formExtra2);
		formType = Integer.parseInt(sb.toString());
	}
	/*
	 * 重新设置文字状态
	 */
	private void setText(){
		//meetingform[0]:姓名, 
		//meetingform[1]:电话, 
		//meetingform[2]:邮箱, 
		//meetingform[3]:公司, 
		//meetingform[4]:职位, 
		//meetingform[5]:附加项1, 
		//meetingform[6]:附加项2
		if(condition == 1){
			// Each branch writes the chosen state into both the row's label and its field, keeping
			// the two in step; a formType outside 0 to 6, or a condition of -1, changes nothing.
			switch (formType) {
			case 0:
				mFormNameChoose.setText(R.string.meeting_form_must_choose);
				formName = 1;
				break;
			case 1:
				mFormPhoneChoose.setText(R.string.meeting_form_must_choose);
				formPhone = 1;
				break;
			case 2:
				mFormEmailChoose.setText(R.string.meeting_form_must_choose);
				formEmail = 1;
				break;
			case 3:
				mFormCompanyChoose.setText(R.string.meeting_form_must_choose);
				formCompany = 1;
				break;
			case 4:
				mFormJobChoose.setText(R.string.meeting_form_must_choose);
				formJob = 1;
				break;
			case 5:
				mFormExtra1Choose.setText(R.string.meeting_form_must_choose);
				formExtra1 = 1;
				break;
			case 6:
				mFormExtra2Choose.setText(R.string.meeting_form_must_choose);
				formExtra2 = 1;
				break;
			default:
				break;
			}
		}else if(condition == 2){
			switch (formType) {
			case 0:
				mFormNameChoose.setText(R.string.meeting_form_Optional);
				formName = 2;
				break;
			case 1:
				mFormPhoneChoose.setText(R.string.meeting_form_Optional);
				formPhone = 2;
				break;
			case 2:
				mFormEmailChoose.setText(R.string.meeting_form_Optional);
				formEmail = 2;
				break;
			case 3:
				mFormCompanyChoose.setText(R.string.meeting_form_Optional);
				formCompany = 2;
				break;
			case 4:
				mFormJobChoose.setText(R.string.meeting_form_Optional);
				formJob = 2;
				break;
			case 5:
				mFormExtra1Choose.setText(R.string.meeting_form_Optional);
				formExtra1 = 2;
				break;
			case 6:
				mFormExtra2Choose.setText(R.string.meeting_form_Optional);
				formExtra2 = 2;
				break;
			default:
				break;
			}
		}else if(condition == 0){
			switch (formType) {
			case 0:
				mFormNameChoose.setText(R.string.meeting_form_no_choose);
				formName = 0;
				break;
			case 1:
				mFormPhoneChoose.setText(R.string.meeting_form_no_choose);
				formPhone = 0;
				break;
			case 2:
				mFormEmailChoose.setText(R.string.meeting_form_no_choose);
				formEmail = 0;
				break;
			case 3:
				mFormCompanyChoose.setText(R.string.meeting_form_no_choose);
				formCompany = 0;
				break;
			case 4:
				mFormJobChoose.setText(R.string.meeting_form_no_choose);
				formJob = 0;
				break;
			case 5:
				mFormExtra1Choose.setText(R.string.meeting_form_no_choose);
				formExtra1 = 0;
				break;
			case 6:
				mFormExtra2Choose.setText(R.string.meeting_form_no_choose);
				formExtra2 = 0;
				break;
			default:
				break;
			}
		}
	}
	
	private void hideSoftInputWindow(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with the forced flag; the window
		// token is taken from the currently focused view.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
