/*
 * Single-field editor for one part of an address: the receiver's name, phone, detail address or
 * zip code, chosen by the address_input_type extra. setTitleContent picks the title and length
 * limit (plus a number keyboard for zip) and prefills any value passed in. A text watcher keeps a
 * counter current. Submit checks the trimmed text by type and returns it as address_input_info
 * with RESULT_OK on the launching intent.
 */
package com.lorsato.w.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

/*
 * 输入地址收件人，电话，详细地址等
 */

public class AddressInputInfoActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    private ImageView mBackView;
    private EditText mInputInfoView;
    private TextView tvTitle;
    private Button mSubmitView;
    private int addressInputType;// 输入类型
    /**
     * Set by setLimitAndData2View. It stays 0 when the input type matches none of the four cases.
     */
    private int maxLength;
    private TextView tvCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_input_address_deatil_activity);
        initView();
        setTitleContent();
        setListener();
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mInputInfoView = (EditText) findViewById(R.id.et_content);
        mSubmitView = (Button) findViewById(R.id.btn_submit);
        tvTitle = (TextView) findViewById(R.id.tv_common_title);
        tvCountView = (TextView) findViewById(R.id.tv_word_count);

    }

    /**
     * The prefill skips empty values and the literal string "null". It runs before
     * setLimitAndData2View, so the first count includes the prefilled text.
     */
    private void setTitleContent() {
        mInputInfoView.setHint(" ");
        addressInputType = getIntent().getIntExtra("address_input_type", 0);
        String info = getIntent().getStringExtra("address_input_value");
        if (!(Validator.isEmpty(info)) && !("null".equals(info))) {
            mInputInfoView.setText(info);
        }
        // 输入收件人
        if (addressInputType == AccountGlobal.ADD_RECEIVE_NAME) {
            setLimitAndData2View(R.string.address_receive_people_name, CommonGlobal.RECEIVE_NAME_CHARACTER_MAX_LEN);

        } else if (addressInputType == AccountGlobal.ADD_RECEIVE_PHONE) {
            // 输入手机号
            setLimitAndData2View(R.string.address_receive_people_phone, CommonGlobal.RECEIVE_PHONE_CHARACTER_MAX_LEN);
        } else if (addressInputType == AccountGlobal.ADD_ADDRESS_DETAIL) {
            // 编辑地址
            setLimitAndData2View(R.string.address_edit_addres, CommonGlobal.ADDRESS_DETAIL_CHARACTER_MAX_LEN);
        } else if (addressInputType == AccountGlobal.ADD_ADDRESS_ZIP) {
            // 输入邮政编码
            setLimitAndData2View(R.string.address_book_zipcode, CommonGlobal.ZIP_CODE_CHARACTER_MAX_LEN);
            mInputInfoView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Shows the count through the count_word format, with the current length and then the limit.
     */
    private void setLimitAndData2View(int _strResId, int _limitLen) {
        maxLength = _limitLen;
        tvTitle.setText(getString(_strResId));
        mInputInfoView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(_limitLen)});
        tvCountView.setText(String.format(getString(R.string.count_word),
            mInputInfoView.getText().toString().length(), _limitLen));
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mSubmitView.setOnClickListener(this);
        // The watcher is added after setTitleContent, so the prefill does not fire onTextChanged
        // and the formatted counter stays until the first edit.
        mInputInfoView.addTextChangedListener(this);
        mInputInfoView.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                doInputInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the trimmed text by input type: every type rejects empty text, and phone must also be
     * numeric. An unmatched type passes with no checks.
     */
    private void doInputInfo() {
        String inputInfo = mInputInfoView.getText().toString().trim();
        if (addressInputType == AccountGlobal.ADD_RECEIVE_NAME) {
            if (Validator.isEmpty(inputInfo)) {
                MyToastUtil.showToast(this,
                    getString(R.string.address_receive_empty), Toast.LENGTH_SHORT);
                return;
            }
        } else if (addressInputType == AccountGlobal.ADD_RECEIVE_PHONE) {
            if (Validator.isEmpty(inputInfo)) {
                MyToastUtil.showToast(this,
                    getString(R.string.address_phone_empty), Toast.LENGTH_SHORT);
                return;
            }
            if (!Validator.isNumeric(inputInfo)) {
                MyToastUtil.showToast(this,
                    getString(R.string.address_phone_error), Toast.LENGTH_SHORT);
                return;
            }
        } else if (addressInputType == AccountGlobal.ADD_ADDRESS_DETAIL) {
            if (Validator.isEmpty(inputInfo)) {
                MyToastUtil.showToast(this,
                    getString(R.string.address_address_empty), Toast.LENGTH_SHORT);
                return;
            }
        } else if (addressInputType == AccountGlobal.ADD_ADDRESS_ZIP) {
            if (Validator.isEmpty(inputInfo)) {
                MyToastUtil.showToast(this,
                    getString(R.string.address_zip_empty), Toast.LENGTH_SHORT);
                return;
            }
        }

        // Reuses the launching intent, so address_input_type and address_input_value go back to
        // the caller along with the new text.
        Intent addressIntent = getIntent();
        addressIntent.putExtra("address_input_info", inputInfo);
        setResult(RESULT_OK, addressIntent);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the characters left rather than the formatted count. With a limit of 20 and 5
        // typed, it shows "15".
        tvCountView.setText(Integer.toString(maxLength - s.length()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Enter key events are reported as handled. Every other editor action returns false, leaving
     * the default handling in place.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {// 回车
                return true;
            }
        }
        return false;
    }
}
