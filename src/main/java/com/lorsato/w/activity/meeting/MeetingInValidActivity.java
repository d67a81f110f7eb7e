/*
 * Tells the user that a meeting or product is no longer available, with the title taken from the
 * "invalidTitle" extra. The "activityFromWhere" extra picks the message: 1 uses the meeting text,
 * 2 uses the product text with an image above it, and any other value keeps the layout's own text.
 * The back icon and the back key both go through onBackPressed. That method returns result code 11
 * for source 1 or 10 for source 2, then finishes with a slide-out animation.
 */
package com.lorsato.w.activity.meeting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.base.BaseActivity;

public class MeetingInValidActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackView;
    private String title;
    /**
     * 0 when the extra is absent, which takes the default branches: the message text is unchanged
     * and no result code is set.
     */
    private int fromWhere;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_in_valid_activity);
        Intent intent = getIntent();
        title = intent.getStringExtra("invalidTitle");
        fromWhere = intent.getIntExtra("activityFromWhere", 0);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        TextView mTitleView = (TextView) findViewById(R.id.tv_title);
        TextView mNotInvalidView = (TextView) findViewById(R.id.tv_meeting_is_in_valid);
        mTitleView.setText(title);
        switch (fromWhere) {
            default:
                break;
            case 1:
                mNotInvalidView.setText(R.string.meeting_not_exisit);
                break;
            case 2:
                mNotInvalidView.setText(R.string.product_not_exisit);
                Drawable topDrawable = getResources().getDrawable(R.drawable.invalid_product);
                assert topDrawable != null;
                // setCompoundDrawables draws nothing without bounds; the minimum width and height
                // give the image its natural size.
                topDrawable.setBounds(0,0, topDrawable.getMinimumWidth(),topDrawable.getMinimumHeight());
                mNotInvalidView.setCompoundDrawables(null,topDrawable,null,null);
                break;
        }
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        switch (fromWhere) {
            default:
                break;
            case 1:
                setResult(11);
                break;
            case 2:
                setResult(10);
                break;
        }
        this.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key through onBackPressed so the result code and animation apply, and
        // returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
