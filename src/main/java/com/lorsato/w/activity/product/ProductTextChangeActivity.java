/*
 * Lets the user edit one text value and return it to the caller. The screen title and the starting
 * text come from intent extras. The title is compared with several string resources to choose the
 * length limit shown in a current-count/total counter. Edits are capped in two stages: an
 * InputFilter lets the text grow one character past the limit, and a TextWatcher removes that
 * character. Pressing complete trims the text and returns it under product_text with RESULT_OK.
 */
package com.lorsato.w.activity.product;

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

import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;

/**
 * 产品内容修改编辑
 */
public class ProductTextChangeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackView;
    private TextView mTitleView;
    private TextView mRemainCountView;
    private EditText mContentView;
    private Button mCompleteView;
    private TextView mTotalCountView;
    private String content;
    /**
     * Set only by textMaxControl, which setData calls. setListener reads it to size the length
     * filter, so setData must run first.
     */
    private int max_len;//修改文本的总字数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_text_change_activity);

        this.initView();

        // Must come before setListener, whose length filter is sized from the max_len set here.
        this.setData();

        this.setListener();
    }

    private void setData() {
        String title = getIntent().getStringExtra("activity_title");
        mTitleView.setText(title);

        content = getIntent().getStringExtra("product_text");
        mContentView.setText(content);

        mRemainCountView.setVisibility(View.VISIBLE);
        mTotalCountView.setVisibility(View.VISIBLE);
        // Titles are matched against the localized resource strings, so only one of these exact
        // titles selects a limit; any other title leaves max_len at its field default.
        if (getString(R.string.product_title).equals(title)) {
            textMaxControl(30);
        } else if (getString(R.string.deal_ship_region).equals(title)) {
            textMaxControl(200);
        } else if (getString(R.string.deal_refund_policy).equals(title)) {
            textMaxControl(400);
        } else if (getString(R.string.deal_msg2seller).equals(title)) {
            textMaxControl(150);
        } else if (getString(R.string.meeting_address).equals(title)) {
            textMaxControl(180);
        }
    }


    @Override
    protected void initView() {
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mRemainCountView = (TextView) findViewById(R.id.tv_remain_count);
        mContentView = (EditText) findViewById(R.id.et_content);
        // The plain text class with single-line mode turned off lets the field wrap across several
        // lines.
        mContentView.setInputType(InputType.TYPE_CLASS_TEXT);
        mContentView.setSingleLine(false);
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mCompleteView = (Button) findViewById(R.id.bt_complete);
        mTotalCountView = (TextView) findViewById(R.id.tv_total_count);
    }

    private void textMaxControl(int max_len) {
        this.max_len = max_len;
        // Shows the starting length; for example, a 12-character text under the title limit of 30
        // shows 12 next to the formatted total of 30.
        mRemainCountView.setText(Integer.toString(content.length()));
        mTotalCountView.setText(String.format(getString(R.string.product_text_total), max_len));
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mCompleteView.setOnClickListener(this);
        mContentView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes editor actions that come with an Enter key event; other actions fall
                // through to the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        // One extra character is let through so that afterTextChanged can see the overflow and
        // remove the character typed at the cursor. Pasted text longer than that is cut by the
        // filter itself.
        InputFilter[] filters = {new InputFilter.LengthFilter(max_len + 1)};
        mContentView.setFilters(filters);
        mContentView.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            private boolean inserted;
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Records whether this change added characters, so that deletions are never
                // trimmed.
                inserted = count > before;
                content = mContentView.getText().toString();
                // Above the limit the counter keeps its previous value. It updates again after
                // afterTextChanged removes the extra character, because that removal triggers
                // another change.
                if (content.length() <= max_len) {
                    mRemainCountView.setText(Integer.toString(content.length()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = mContentView.getSelectionStart();
                editEnd = mContentView.getSelectionEnd();
                // Example with max_len 30: typing a 31st character at the end leaves the cursor at
                // 31, so delete(30, 31) removes it and the text is back to 30. The editStart > 0
                // check keeps the start index from going negative.
                if (inserted && editStart > 0 && content.length() > max_len) {
                    s.delete(editStart - 1, editEnd);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_complete:
                complete();
                break;
            default:
                break;
        }
    }

    private void complete() {
        // Leading and trailing whitespace is trimmed, so the returned text can be shorter than the
        // counter showed.
        content = mContentView.getText().toString().trim();
        // The original intent is reused, so the caller's extras, such as activity_title, come back
        // together with the edited text.
        Intent intent = getIntent();
        intent.putExtra("product_text", content);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
