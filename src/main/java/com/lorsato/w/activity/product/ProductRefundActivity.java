/*
 * Screen where a user asks for a refund on a purchased product deal. onCreate binds the views and
 * wires the listeners. It then registers a broadcast receiver and loads the product and deal
 * member from local DAOs, using ids from the launching Intent, to show the title, the total refund
 * amount and the policy. Typing a reason enables the submit button. Submitting sends the request
 * through the app's C2S controller behind a progress dialog, and the outcome comes back later as a
 * broadcast that the inner receiver handles.
 */
package com.lorsato.w.activity.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.DealMemberDao;
import com.lorsato.w.dao.ProductDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.model.ProductModel;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;

public class ProductRefundActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackView;
    private TextView mProductTitleView;
    private TextView mRefundAmountView;
    private TextView mRefundPolicyView;
    private EditText mRefundReasonView;
    private TextView mRemainCountView;
    private Button mSubmitView;

    private ProductModel productModel;
    private DealMemberModel dealMemberModel;
    /**
     * Unit deal price from the "deal_price" extra, defaulting to 0; setData multiplies it by the
     * deal member's quantity.
     */
    private double price;

    private LoadingCartoonDialog mProgressDialog;
    private MyReceiver mReceiver;
    /**
     * Upper bound shown in the character counter; the text watcher stops refreshing the counter
     * once the reason grows past it.
     */
    private final int MAX_COMMENT_LENGTH = 150;

    /**
     * Kept as a field because submit() sends it with the refund request long after getData() reads
     * it.
     */
    private long productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_refund_activity);
        initView();
        setListener();
        addReceiver();
        // Must run after initView(), since setData() writes straight into the bound views.
        getData();
    }

    private void getData() {
        // Both ids and the price fall back to 0 when the launching Intent lacks the extra.
        productId = getIntent().getLongExtra("product_id", 0);
        long dealMemberId = getIntent().getLongExtra("deal_member_id", 0);
        price = getIntent().getDoubleExtra("deal_price", 0);
        productModel = ProductDao.queryProductById(productId);
        dealMemberModel = DealMemberDao.queryDealMemberByMemberId(dealMemberId);
        setData();
    }

    private void setData() {
        mProductTitleView.setText(productModel.getTitle());
        
        // The total is converted to a whole number of hundredths before display: a price of 12.5
        // with quantity 3 gives 37.5 * 100 = 3750.
        ManeyDisplayUtil.showManey(mRefundAmountView, Math.round(price * dealMemberModel.getQuantity() * 100), this);
        
        mRefundPolicyView.setText(productModel.getRefundPolicy());
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mProductTitleView = (TextView) findViewById(R.id.tv_title);
        mRefundAmountView = (TextView) findViewById(R.id.tv_refund_amount);
        mRefundPolicyView = (TextView) findViewById(R.id.tv_refund_policy);
        mRefundReasonView = (EditText) findViewById(R.id.et_reason);
        mRemainCountView = (TextView) findViewById(R.id.tv_remain_count);
        mSubmitView = (Button) findViewById(R.id.bt_submit);

        // Submit starts in the gray unclickable style and the counter starts at 0 of the maximum,
        // until a reason is typed.
        mSubmitView.setClickable(false);
        mSubmitView.setTextColor(getResources().getColor(R.color.gray));
        mSubmitView.setBackgroundResource(R.drawable.btn_style_circle_unclickable);

        mRemainCountView.setText(String.format(getString(R.string.count_word), 0,
                MAX_COMMENT_LENGTH));

    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mSubmitView.setOnClickListener(this);

        mRefundReasonView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String reason = mRefundReasonView.getText().toString();

                // At 151 characters this branch is skipped, so the counter keeps its last shown
                // value of 150 of 150.
                if (reason.length() <= MAX_COMMENT_LENGTH) {
                    mRemainCountView.setText(String.format(getString(R.string.count_word),
                            reason.length(), MAX_COMMENT_LENGTH));
                }

                // Only emptiness decides the button state, so a reason of just spaces still
                // switches it to the orange clickable style.
                if (!TextUtils.isEmpty(reason)) {
                    mSubmitView.setClickable(true);
                    mSubmitView.setTextColor(getResources().getColor(R.color.white));
                    mSubmitView
                            .setBackgroundResource(R.drawable.btn_style_circle_orange_selector);
                } else {
                    mSubmitView.setClickable(false);
                    mSubmitView.setTextColor(getResources().getColor(R.color.gray));
                    mSubmitView.setBackgroundResource(R.drawable.btn_style_circle_unclickable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.bt_submit:
                submit();
                break;

            default:
                break;
        }
    }

    private void submit() {
        String refundReason = mRefundReasonView.getText().toString();
        // Guards against an empty reason reaching the request, independent of the button's
        // clickable state.
        if ("".equals(refundReason)) {
            Toast.makeText(this, getString(R.string.product_reason_of_refund_empty),
                    Toast.LENGTH_SHORT).show();
        } else {
            // With no connection, only a toast appears and no dialog is shown. Otherwise the
            // dialog stays up until one of the receiver's broadcasts arrives.
            if (DeviceUtil.isNetConnected(this)) {
                showProgressDialog();
                // The call returns no result here; success or failure is reported through the
                // broadcast actions registered in addReceiver().
                LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
                        .applyForRefund(productId, dealMemberModel.getDealId(), refundReason);
            } else {
                Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showProgressDialog() {
        // The dialog is created lazily on the first submission and reused for later ones.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this,
                    getString(R.string.product_loading));
        }

        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        // The null check lets onDestroy call this even when nothing was ever submitted.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Listens for the two refund outcomes and for the product becoming invalid.
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("deal_apply_refund_success");
        filter.addAction("deal_apply_refund_failed");
        filter.addAction("product_is_not_valid");
        mReceiver = new MyReceiver();
        // From API 33 the receiver is registered as not exported. Before that, senders must hold
        // the permission named by the CommonGlobal constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 matches the MeetingInValidActivity launch in the receiver. The invalid
        // result is passed on to this screen's caller before it closes.
        if (resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID
                && requestCode == 11) {
            setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps the dialog from outliving the activity window; the receiver is
        // then removed so no broadcast reaches a destroyed screen.
        stopProgressDialog();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Shared exit path for the back button, the success dialog and the invalid-product result, all
     * closing with a slide-right animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Success shows a dialog that cannot be cancelled; its OK button is the only way to
            // close it, and it also closes this screen.
            if ("deal_apply_refund_success".equals(action)) {
                
                new CommonDialog(ProductRefundActivity.this)
                .setMessage(getString(R.string.refund_review))
                .setCancel(false)
                .setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
                    
                    @Override
                    public void onClick() {
                        onBackPressed();
                        
                    }
                }).show();
                
                
            } else if ("product_is_not_valid".equals(action)) {
                // Navigation happens only when LorsatoApp.currentActivity is this instance, so a
                // copy of the screen sitting in the background ignores the broadcast.
                if (LorsatoApp.currentActivity == ProductRefundActivity.this) {
                    String title = intent.getStringExtra("invalidTitle");
                    Intent intent1 = new Intent(ProductRefundActivity.this,
                            MeetingInValidActivity.class);
                    // The value 2 is passed unchanged under "activityFromWhere", along with the
                    // invalid title from the incoming broadcast.
                    intent1.putExtra("activityFromWhere", 2);
                    intent1.putExtra("invalidTitle", title);
                    startActivityForResult(intent1, 11);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            } else {
                // Given the filter, this branch handles "deal_apply_refund_failed".
                Toast.makeText(ProductRefundActivity.this, getString(R.string.load_error),
                        Toast.LENGTH_SHORT).show();
            }

            // Runs for every action, including an invalid-product broadcast ignored because
            // another activity is current, so the progress dialog never stays stuck.
            stopProgressDialog();
        }

    }

}
