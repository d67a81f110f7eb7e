/*
 * Lets a user rate a purchased product with three scores (product, shipping, manager) and an
 * optional comment, or shows a rating already stored, read-only. onCreate finds the views,
 * attaches listeners and registers the receiver, then loads the deal member record named by the
 * intent. If that record already has a grade, setData decodes it into the bars and locks them.
 * Submit checks the three bars, packs them into one number and sends it with the comment through
 * getC2SCtrl(). The reply comes back as a broadcast to MyReceiver, which stores the grade in the
 * model, redraws the screen and closes it, returning the packed grade to the caller.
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.DealMemberDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.DealMemberModel;
import com.lorsato.w.utils.DeviceUtil;

public class ProductGradeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackView;
    private RatingBar mProductGradeView;

    /**
     * Product score: decoded from a stored grade in setData, or read from its bar in submit.
     */
    private int productGrade;
    private RatingBar mShippingGradeView;

    private int shippingGrade;
    private RatingBar mManagerGradeView;

    private int managerGrade;
    private TextView mProductView;
    private TextView mShippingView;
    private TextView mManagerView;
    private EditText mCommentsView;
    private TextView mRemainCountView;
    private Button mSubmitView;

    /**
     * Used only by the remaining-characters counter; the text watcher stops updating that counter
     * once the text is longer than this.
     */
    private final int MAX_COMMENT_LENGTH = 1000;
    private long productId;
    /**
     * Packed score, product * 100 + shipping * 10 + manager. It stays 0 until setData decodes a
     * stored grade or submit builds a new one, and onBackPressed returns it to the caller.
     */
    private int grade;
    /**
     * Latest comment text, refreshed by the text watcher and again in submit; MyReceiver saves it
     * into the model on success.
     */
    private String comments;
    private MyReceiver mReceiver;
    private DealMemberModel dealMemberModel;
    /**
     * Created on first use by showProgressDialog and reused after that; dismissed by MyReceiver
     * after each broadcast and again in onDestroy.
     */
    private LoadingCartoonDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_grade_activity);

        // Views must be found before listeners attach and before getData fills them, and the
        // receiver must be registered before submit can send a request.
        initView();
        setListener();
        addReceiver();
        getData();
    }

    private void getData() {
        // Missing extras fall back to 0. If the lookup finds no record, dealMemberModel stays
        // null: setData then does nothing, and submit shows the error toast.
        productId = getIntent().getLongExtra("product_id", 0);
        long dealMemberId = getIntent().getLongExtra("deal_member_id", 0);
        dealMemberModel = DealMemberDao.queryDealMemberByMemberId(dealMemberId);
        setData();
    }

    private void setData() {
        if (dealMemberModel != null) {
            // Only a stored grade above 0 switches the screen to read-only, hiding submit and
            // disabling the three bars.
            if (dealMemberModel.getGrade() > 0) {
                mSubmitView.setVisibility(View.GONE);
                mProductGradeView.setEnabled(false);
                mShippingGradeView.setEnabled(false);
                mManagerGradeView.setEnabled(false);

                grade = dealMemberModel.getGrade();
                // Unpacks the three digits. For grade 435: 435 / 100 = 4, (435 % 100) / 10 = 3,
                // 435 % 10 = 5. This works only while each score stays below 10.
                productGrade = grade / 100;
                shippingGrade = (grade % 100) / 10;
                managerGrade = grade % 10;

                // Labels are set directly because the bar listeners skip changes not made by the
                // user.
                mProductGradeView.setProgress(productGrade);
                mShippingGradeView.setProgress(shippingGrade);
                mManagerGradeView.setProgress(managerGrade);
                mProductView.setText(Integer.toString(productGrade));
                mShippingView.setText(Integer.toString(shippingGrade));
                mManagerView.setText(Integer.toString(managerGrade));
                // A null or empty stored comment leaves the comment box and the counter unchanged.
                if (dealMemberModel.getGradeComments() != null && !"".equals(dealMemberModel.getGradeComments())) {
                    comments = dealMemberModel.getGradeComments();
                    mCommentsView.setText(comments);
                    mRemainCountView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mProductGradeView = (RatingBar) findViewById(R.id.rb_product);
        mShippingGradeView = (RatingBar) findViewById(R.id.rb_shipping);
        mManagerGradeView = (RatingBar) findViewById(R.id.rb_manager);
        mProductView = (TextView) findViewById(R.id.tv_product);
        mShippingView = (TextView) findViewById(R.id.tv_shipping);
        mManagerView = (TextView) findViewById(R.id.tv_manager);
        mCommentsView = (EditText) findViewById(R.id.et_comments);
        mRemainCountView = (TextView) findViewById(R.id.tv_remain_count);
        mSubmitView = (Button) findViewById(R.id.bt_submit);
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mSubmitView.setOnClickListener(this);
        mProductGradeView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user changes update the label; the cast truncates, so a rating of 3.5 shows
                // as 3.
                if (fromUser) {
                    mProductView.setText(Integer.toString((int) rating));
                }
            }
        });
        mShippingGradeView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    mShippingView.setText(Integer.toString((int) rating));
                }
            }
        });
        mManagerGradeView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    mManagerView.setText(Integer.toString((int) rating));
                }
            }
        });
        mCommentsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s. Beyond 1000 characters the counter keeps
                // its last value instead of going negative.
                comments = mCommentsView.getText().toString();
                if (comments.length() <= MAX_COMMENT_LENGTH)
                    mRemainCountView.setText(Integer.toString(MAX_COMMENT_LENGTH - comments.length()));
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
        // Checks run in order product, shipping, manager. The first bar left at 0 shows its own
        // toast, and nothing is sent.
        productGrade = mProductGradeView.getProgress();
        if (productGrade == 0)
            Toast.makeText(this, getString(R.string.deal_grade_product_null), Toast.LENGTH_SHORT).show();
        else {
            shippingGrade = mShippingGradeView.getProgress();
            if (shippingGrade == 0) {
                Toast.makeText(this, getString(R.string.deal_grade_shipping_null), Toast.LENGTH_SHORT).show();
            } else {
                managerGrade = mManagerGradeView.getProgress();
                if (managerGrade == 0) {
                    Toast.makeText(this, getString(R.string.deal_grade_manager_null), Toast.LENGTH_SHORT).show();
                } else {
                    if (dealMemberModel == null) {
                        Toast.makeText(this, getString(R.string.deal_grade_error), Toast.LENGTH_SHORT).show();
                    } else if (DeviceUtil.isNetConnected(this)) {
                        // The dialog stays up until MyReceiver receives one of the registered
                        // broadcasts.
                        showProgressDialog();
                        // Example: bars of 4, 3 and 5 give 400 + 30 + 5 = 435, the same form
                        // setData decodes.
                        grade = productGrade * 100 + shippingGrade * 10 + managerGrade;
                        comments = mCommentsView.getText().toString();
                        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().gradeProduct(productId,
                                dealMemberModel.getDealId(), grade, comments);
                    } else {
                        Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("deal_member_modify_success");
        filter.addAction("deal_member_modify_failed");
        filter.addAction("product_is_not_valid");
        mReceiver = new MyReceiver();
        // RECEIVER_NOT_EXPORTED exists from API 33. Older versions instead require broadcasters to
        // hold the permission named in CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        // Matches the single registration made by addReceiver during onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 is the one MyReceiver uses to open MeetingInValidActivity. An invalid
        // result from that screen is passed on to this screen's caller before this screen closes.
        if (resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID && requestCode == 11) {
            setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only when nothing has been graded yet and the comment box holds
        // text. Confirm closes without setting a result; cancel keeps the screen open.
        if (dealMemberModel != null && dealMemberModel.getGrade() == 0
                && !TextUtils.isEmpty(mCommentsView.getText().toString())) {
            new CommonDialog(ProductGradeActivity.this)
                    .setMessage(getString(R.string.product_grade_back_info))
                    .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                        @Override
                        public void onClick() {
                            ProductGradeActivity.this.finish();
                            ProductGradeActivity.this.overridePendingTransition(
                                    R.anim.slide_right_in, R.anim.slide_right_out);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new CommonDialog.OnClickCallback() {
                        @Override
                        public void onClick() {

                        }
                    })
                    .show();

        } else {
            Intent intent = getIntent();
            // Callers must read the key exactly as spelled here. The value is 0 when no grade was
            // stored or submitted.
            intent.putExtra("product_gade", grade);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("deal_member_modify_success".equals(action)) {
                // Only a deal member type of 1 is handled. Other success broadcasts just dismiss
                // the dialog. Once the grade is stored, setData locks the screen, and
                // onBackPressed skips its prompt because the grade is now above 0.
                if (intent.getByteExtra("deal_member_type", (byte) 0) == 1) {
                    dealMemberModel.setGrade(grade);
                    dealMemberModel.setGradeComments(comments);
                    setData();
                    // A comment of 5 or more characters adds 2 to the stored "points" setting, and
                    // only in that case is the success toast shown.
                    if (comments.length() >= 5) {
                        SettingsDao.updateValue("points", Integer.toString(Integer.parseInt
                                (SettingsDao.getValueByName("points")) + 2));
                        Toast.makeText(ProductGradeActivity.this, getString(R.string.deal_grade_success),
                                Toast.LENGTH_SHORT).show();
                    }
                    onBackPressed();
                }
            } else if ("product_is_not_valid".equals(action)) {
                // Acts only when LorsatoApp.currentActivity is this screen, so a screen in the
                // background opens no notice.
                if (LorsatoApp.currentActivity == ProductGradeActivity.this) {
                    String title = intent.getStringExtra("invalidTitle");
                    Intent intentInvalid = new Intent(ProductGradeActivity.this, MeetingInValidActivity.class);
                    intentInvalid.putExtra("activityFromWhere", 2);
                    intentInvalid.putExtra("invalidTitle", title);
                    startActivityForResult(intentInvalid, 11);
                    ProductGradeActivity.this.overridePendingTransition(
                            R.anim.slide_left_in, R.anim.slide_left_out);
                }
            } else {
                // Reached by "deal_member_modify_failed", the only other registered action.
                Toast.makeText(ProductGradeActivity.this, getString(R.string.deal_grade_error),
                        Toast.LENGTH_SHORT).show();
            }
            // Runs after every action, including unhandled success types.
            stopProgressDialog();
        }
    }
}
