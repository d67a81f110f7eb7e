/*
 * Checkout screen for buying places at a meeting. It reads the meeting, unit price and quantities
 * from the launching intent, then shows the total, the stored account balance and what is left to
 * pay. When the balance falls short it offers quick-money pay, WeChat Pay or Alipay. Tapping pay
 * either asks the server for an order in the chosen way at once, which happens only when the
 * balance is zero, or first requires a valid phone and a pay password that the server checks. Each
 * server reply comes back as a broadcast to MyReceiver, which starts the matching payment step,
 * shows the success dialog or closes the screen. Alipay reports through MyHandler, and WeChat Pay
 * reports through the IProductWXOrderQuery callbacks.
 */
package com.lorsato.w.activity.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.ShareActivity;
import com.lorsato.w.activity.interfaces.IProductWXOrderQuery;
import com.lorsato.w.activity.me.SetPayPassOfCodeActivity;
import com.lorsato.w.activity.me.SetPhoneActivity;
import com.lorsato.w.activity.product.ProductPayActivity;
import com.lorsato.w.activity.product.ProductTextChangeActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.MeetingModel;
import com.lorsato.w.model.ProductWXPayReqModel;
import com.lorsato.w.model.ShareModel;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.AliPayResult;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DateFormatUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;
import com.lorsato.w.wx.WeChat;

import java.lang.ref.WeakReference;

/**
 * The activity is its own click listener, checkbox listener and WeChat Pay callback, so one
 * instance handles every user action and payment outcome on this screen.
 */
public class MeetingPurchaseActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IProductWXOrderQuery {
    private ImageView mBackView;
    private TextView mTitleView;
    private TextView mPriceView;
    private TextView mQuantityView;
    private TextView mTotalPriceView;
    private TextView mMessageView;

    private TextView mAccountBalanceView;
    private TextView mAmountToPayView;
    private TextView mPaywayTitleView;
    private LinearLayout mMessageLayout;
    private Button mPayView;

    private LinearLayout mQuickMoneyPayLayout;
    private LinearLayout mSelectPayLayout;
    private LinearLayout mWXPayLayout;
    private LinearLayout mAliPayLayout;
    private CheckBox quickMoneyPayCheckBox;
    private CheckBox wxPayCheckBox;
    private CheckBox aliPayCheckBox;

    private MyReceiver mReceiver;
    private LoadingCartoonDialog mProgressDialog;

    /**
     * Request codes for startActivityForResult. onActivityResult tells the message editor
     * (MSG2SELLER) apart from the pay screen (PAY) by these values.
     */
    private final int MSG2SELLER = 0X01;
    private final int PAY = 0X02;
    /**
     * Static because the static MyHandler reads it. It is the what value of the message that
     * carries the Alipay result string.
     */
    private final static int ALIPAY_RESULT = 1;

    private String msg2seller;
    /**
     * Set when the WeChat prepay reply arrives. onWXPaySuccess later sends it to the server to
     * query the order, so it must be filled before WeChat Pay reports back.
     */
    private String receipt;
    /**
     * Unit price in major currency units, read from a double extra. Display and balance checks
     * multiply it by 100 to work in cents, as ManeyDisplayUtil and accountCash expect.
     */
    private float price;
    private int quantity;
    /**
     * Count that the unit price is multiplied by for the total and the amount due. Server calls
     * also receive quantity minus this value next to quantity itself.
     */
    private int needPaidQuantity;
    private String[] formContentArr;
    private MeetingModel meetingModel;
    private WeChat weChat;
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in a fixed order. weChat must exist before initView, which calls
        // weChat.createPayWXAPI(). The views must be bound before listeners are set and before
        // getData fills them. The receiver is registered before getData, so no reply is missed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_purchase_activity);
        weChat = new WeChat(this);
        mHandler = new MyHandler(this);
        initView();
        setListener();
        addReceiver();
        getData();
    }

    private void getData() {
        Intent intent = getIntent();
        // The launching intent must carry meeting_model. The next lines use it without a null
        // check, and later server calls read its meeting id.
        meetingModel = (MeetingModel) intent.getSerializableExtra("meeting_model");
        price = (float) intent.getDoubleExtra("meeting_price", 0);
        quantity = intent.getIntExtra("meeting_quantity", 0);
        needPaidQuantity = intent.getIntExtra("meeting_need_paid_quantity", 0);
        formContentArr = intent.getStringArrayExtra("form_content_arr");
        mTitleView.setText(meetingModel.getTitle());
        // Amounts go to ManeyDisplayUtil in cents. For example, price 12.5 with needPaidQuantity 3
        // gives Math.round(12.5 * 3 * 100) = 3750 for the total.
        ManeyDisplayUtil.showManey(mPriceView,Math.round(price*100), MeetingPurchaseActivity.this);
        mQuantityView.setText(Integer.toString(needPaidQuantity));
        ManeyDisplayUtil.showManey(mTotalPriceView,Math.round(price * needPaidQuantity*100), MeetingPurchaseActivity.this);


        // The balance is stored encrypted. It is decrypted with the device id as key and parsed as
        // whole cents. If the stored value is empty or the literal text null, accountCash keeps
        // its field default of 0.
        String balanceCash = SettingsDao.getValueByName("cash");
        if (!Validator.isEmpty(balanceCash) && !"null".equals(balanceCash)) {
            accountCash = Integer.parseInt(new AESCipher().decryptString(balanceCash, LorsatoApp.getInstance(this).getDeviceId_2()));
            ManeyDisplayUtil.showManey(mAccountBalanceView, accountCash, MeetingPurchaseActivity.this);
            // Amount to pay is the total in cents minus the balance, never shown below zero. Total
            // 3750 with a balance of 1000 shows 2750. A balance of 4000 shows 0.00.
            if (accountCash >= Math.round(price*needPaidQuantity*100)){
                mAmountToPayView.setText(getString(R.string.deal_price_unit) + "0.00");
            }else {
                ManeyDisplayUtil.showManey(mAmountToPayView,Math.round(price * needPaidQuantity*100-accountCash), MeetingPurchaseActivity.this);
            }

        }
        // When the balance covers the total, every pay-way row is hidden and the purchase is paid
        // from the balance alone. This check also runs when no stored balance exists: accountCash
        // is then 0, so only a zero total hides the rows.
        if(accountCash>=Math.round(price * needPaidQuantity*100)){
            //账户余额大于价值，直接支付
            mQuickMoneyPayLayout.setVisibility(View.GONE);
            mWXPayLayout.setVisibility(View.GONE);
            mAliPayLayout.setVisibility(View.GONE);
            mSelectPayLayout.setVisibility(View.GONE);

        }else {
            mSelectPayLayout.setVisibility(View.VISIBLE);
            mPaywayTitleView.setVisibility(View.VISIBLE);
            // The WeChat row needs the WeChat app installed and a total of at most 8000. This
            // limit is compared in major units, not cents.
            if (!weChat.isWXAppInstalled() || price * needPaidQuantity > 8000.0F) {
                mWXPayLayout.setVisibility(View.GONE);
            } else {
                mWXPayLayout.setVisibility(View.VISIBLE);
            }
            // Quick-money pay is offered only when the amount still due is at least 100 cents.
            // With total 3750 and balance 3700, 50 remains and the row is hidden.
            if (Math.round(price * needPaidQuantity*100)-accountCash < 100 )  {
                mQuickMoneyPayLayout.setVisibility(View.GONE);
            } else {
                mQuickMoneyPayLayout.setVisibility(View.VISIBLE);
            }

        }


        // Runs last so the pay button reflects the balance just loaded. All checkboxes are still
        // unchecked here.
        setBtnStyle();
    }

    /**
     * The pay button is disabled only when no pay way is checked and the balance is below the
     * total in cents. This check truncates with an int cast, while getData rounds.
     */
    private void setBtnStyle() {
        if (!wxPayCheckBox.isChecked() && !aliPayCheckBox.isChecked() && !quickMoneyPayCheckBox.isChecked()&&accountCash<(int)(price*needPaidQuantity*100)) {
            mPayView.setBackgroundResource(R.drawable.btn_style_circle_unclickable);
            mPayView.setTextColor(getResources().getColor(R.color.gray));
            mPayView.setEnabled(false);
        } else {
            mPayView.setBackgroundResource(R.drawable.btn_style_circle_orange_selector);
            mPayView.setTextColor(getResources().getColor(R.color.white));
            mPayView.setEnabled(true);
        }
    }

    @Override
    protected void initView() {
        mBackView = (ImageView) this.findViewById(R.id.iv_back);
        mTitleView = (TextView) this.findViewById(R.id.tv_title);
        mPriceView = (TextView) this.findViewById(R.id.tv_deal_price);
        mQuantityView = (TextView) this.findViewById(R.id.tv_quantity);
        mTotalPriceView = (TextView) this.findViewById(R.id.tv_total_price);
        mMessageView = (TextView) this.findViewById(R.id.tv_msg2seller);

        mAccountBalanceView = (TextView) this.findViewById(R.id.tv_account_balance);
        mAmountToPayView = (TextView) this.findViewById(R.id.tv_amount_to_pay);
        mPaywayTitleView = (TextView) this.findViewById(R.id.id_pay_way_title);

        mMessageLayout = (LinearLayout) this.findViewById(R.id.ll_msg2seller);
        mPayView = (Button) this.findViewById(R.id.bt_pay);
        mQuickMoneyPayLayout = (LinearLayout) this.findViewById(R.id.meeting_quick_money_pay_layout);
        mSelectPayLayout = (LinearLayout) this.findViewById(R.id.ll_select_pay_way);
        mWXPayLayout = (LinearLayout) this.findViewById(R.id.wx_pay_layout);
        mAliPayLayout = (LinearLayout) this.findViewById(R.id.ali_pay_layout);

        quickMoneyPayCheckBox = (CheckBox) this.findViewById(R.id.ck_quick_money_pay);
        wxPayCheckBox = (CheckBox) this.findViewById(R.id.ck_wx_pay);
        aliPayCheckBox = (CheckBox) this.findViewById(R.id.ck_ali_pay);
        // Runs here because onCreate calls initView right after constructing weChat, and before
        // any pay request can reach weChat.sendPayReq.
        weChat.createPayWXAPI();
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mPayView.setOnClickListener(this);
        mMessageLayout.setOnClickListener(this);
        mQuickMoneyPayLayout.setOnClickListener(this);
        mWXPayLayout.setOnClickListener(this);
        mAliPayLayout.setOnClickListener(this);
        quickMoneyPayCheckBox.setOnCheckedChangeListener(this);
        wxPayCheckBox.setOnCheckedChangeListener(this);
        aliPayCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case first unchecks the two other boxes, then sets its own box to the reported
        // state. Calling setChecked with the current state does not fire this listener again.
        // setBtnStyle then updates the pay button for the new selection.
        switch (buttonView.getId()) {
            case R.id.ck_quick_money_pay:
                wxPayCheckBox.setChecked(false);
                aliPayCheckBox.setChecked(false);
                if (isChecked) {
                    quickMoneyPayCheckBox.setChecked(true);
                } else {
                    quickMoneyPayCheckBox.setChecked(false);
                }
                break;
            case R.id.ck_wx_pay:
                quickMoneyPayCheckBox.setChecked(false);
                aliPayCheckBox.setChecked(false);
                if (isChecked) {
                    wxPayCheckBox.setChecked(true);
                } else {
                    wxPayCheckBox.setChecked(false);
                }
                break;
            case R.id.ck_ali_pay:
                quickMoneyPayCheckBox.setChecked(false);
                wxPayCheckBox.setChecked(false);
                if (isChecked) {
                    aliPayCheckBox.setChecked(true);
                } else {
                    aliPayCheckBox.setChecked(false);
                }
                break;
            default:
                break;
        }
        setBtnStyle();
    }

    /**
     * The dialog is built on first use and reused afterwards. The receiver, the prepay failure
     * case and onDestroy close it through stopProgressDialog.
     */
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

    @Override
    public void onClick(View v) {
        // Only the message and invalid-meeting paths build an intent. Every other case works on
        // this screen's own views.
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            // Opens a text editor seeded with the current message. onActivityResult with
            // MSG2SELLER stores the edited text in msg2seller, which each later order request
            // sends.
            case R.id.ll_msg2seller:
                intent = new Intent(this, ProductTextChangeActivity.class);
                intent.putExtra("activity_title", getString(R.string.deal_msg2seller));
                intent.putExtra("product_text", mMessageView.getText().toString());
                startActivityForResult(intent, MSG2SELLER);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            // Tapping a whole row toggles its checkbox. The change then goes through
            // onCheckedChanged like a direct tap on the box.
            case R.id.meeting_quick_money_pay_layout:
                wxPayCheckBox.setChecked(false);
                aliPayCheckBox.setChecked(false);
                if (quickMoneyPayCheckBox.isChecked()) {
                    quickMoneyPayCheckBox.setChecked(false);
                } else {
                    quickMoneyPayCheckBox.setChecked(true);
                }
                break;
            case R.id.wx_pay_layout:
                quickMoneyPayCheckBox.setChecked(false);
                aliPayCheckBox.setChecked(false);
                if (wxPayCheckBox.isChecked()) {
                    wxPayCheckBox.setChecked(false);
                } else {
                    wxPayCheckBox.setChecked(true);
                }
                break;
            case R.id.ali_pay_layout:
                quickMoneyPayCheckBox.setChecked(false);
                wxPayCheckBox.setChecked(false);
                if (aliPayCheckBox.isChecked()) {
                    aliPayCheckBox.setChecked(false);
                } else {
                    aliPayCheckBox.setChecked(true);
                }
                break;
            case R.id.bt_pay:
                // The button is greyed out before any request is sent. setBtnStyle after the
                // switch then applies its usual rule to the final state.
                mPayView.setEnabled(false);
                mPayView.setTextColor(getResources().getColor(R.color.gray_word));
                mPayView.setBackgroundResource(R.drawable.btn_style_circle_unclickable);
                // With a zero balance and a pay way chosen, the order request goes straight to the
                // server without the phone and pay-password check. The amount is price times
                // quantity. For price 12.5, quantity 5 and needPaidQuantity 3, it sends 62.5, 2
                // and 5.
                if (accountCash == 0 && wxPayCheckBox.isChecked()) {
                    showProgressDialog();
                    LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getMeetingWXPrepayId(price * quantity,quantity-needPaidQuantity, quantity,meetingModel.getMeetingId(), 0, msg2seller, formContentArr);
                    break;
                } else if (accountCash == 0 && quickMoneyPayCheckBox.isChecked()) {
                    showProgressDialog();
                    LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getMeetingPayUrlKey(price * quantity,quantity-needPaidQuantity, quantity,meetingModel.getMeetingId(), 0, msg2seller, formContentArr);
                    break;
                } else if (accountCash == 0 && aliPayCheckBox.isChecked()) {
                    showProgressDialog();
                    LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getMeetingAliPayOrderInfo(price * quantity,quantity-needPaidQuantity, quantity,meetingModel.getMeetingId(), 0, msg2seller, formContentArr);
                    break;
                }
                // Any other case, including a positive balance or no box checked, goes through the
                // phone and pay-password checks. handleSelectPayWay then picks the request once
                // the server confirms the password.
                checkPhoneBeforePay();
                break;

            default:
                break;
        }
        setBtnStyle();
    }

    /**
     * Balance in cents. getData loads it from the decrypted stored value, and the receiver updates
     * it when the server reports an insufficient balance.
     */
    private int accountCash = 0;
    /**
     * Works as a gate: no valid phone leads to setPhoneInfo, and no pay password leads to a dialog
     * that opens the password setup screen. Only with both present does it ask for the password.
     * The answer is checked by the server, and its result arrives as the
     * action_me_compare_pay_password broadcast.
     */
    private void checkPhoneBeforePay() {
        if (isExitedPhone()) {
            if (isExitedPayPass()) {
                final CommonDialog payPassDialog = new CommonDialog(this);
                payPassDialog.setTitle(getString(R.string.deal_pay_pass))
                        .setEditable(true)
                        .setEditDrable(R.drawable.regist_passwordpay)
                        .isPassword(true)
                        .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                            @Override
                            public void onClick() {
                                hideKeyBoard();
                                // An empty entry leaves the dialog's work with a toast, and no
                                // request is sent. Without a network only the error toast is
                                // shown.
                                String payPass = payPassDialog.getContent();
                                if (TextUtils.isEmpty(payPass)) {
                                    Toast.makeText(MeetingPurchaseActivity.this, getString(R.string.regist_pass_empty), Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (DeviceUtil.isNetConnected(MeetingPurchaseActivity.this)) {
                                    showProgressDialog();
                                    // Only a send failure closes the progress dialog here. On
                                    // success the dialog stays until MyReceiver handles the
                                    // password comparison result.
                                    IPDUStatusHandler iComparePaypassPduStatusHandler = new IPDUStatusHandler() {
                                        @Override
                                        public void onDidSendSuccess() {

                                        }

                                        @Override
                                        public void onDidSendFailed() {
                                            stopProgressDialog();
                                        }
                                    };
                                    LorsatoApp.getInstance(MeetingPurchaseActivity.this).getRoot().getC2SCtrl().compareMeInfoOfPayPass(payPass, iComparePaypassPduStatusHandler);
                                } else {
                                    Toast.makeText(MeetingPurchaseActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            } else {
                final CommonDialog payPassDialog = new CommonDialog(this);
                payPassDialog.setMessage(getString(R.string.deal_set_pay_password))
                        .setPositiveButton(getString(R.string.set_paypass), new CommonDialog.OnClickCallback() {
                            @Override
                            public void onClick() {
                                // The setup screen is opened only while this activity is the app's
                                // current one. A dialog confirmed after the user has moved
                                // elsewhere starts nothing.
                                if (LorsatoApp.currentActivity == MeetingPurchaseActivity.this) {
                                    Intent setIntent = new Intent(MeetingPurchaseActivity.this, SetPayPassOfCodeActivity.class);
                                    setIntent.putExtra("phone", LorsatoApp.getInstance(MeetingPurchaseActivity.this).getRoot().getMe().accountInfo.getPhone());
                                    startActivity(setIntent);
                                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        } else {
            setPhoneInfo();
        }
    }

    /**
     * True only when the stored has_pay_password setting parses to 1. An empty or missing value
     * gives false. A non-numeric value makes Integer.parseInt throw.
     */
    private boolean isExitedPayPass() {
        String hasPayPassStr = SettingsDao.getValueByName("has_pay_password");
        if (!Validator.isEmpty(hasPayPassStr)) {
            if (Integer.parseInt(hasPayPassStr) == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A phone counts as present only if Validator.isPhoneValid accepts the number on the signed-in
     * account.
     */
    private boolean isExitedPhone() {
        String phoneInLocal = LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getPhone();
        if (!Validator.isPhoneValid(phoneInLocal)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens the phone setup screen with type_of_set_paypass 9 when the user confirms. The phone
     * binding must be done there before checkPhoneBeforePay can reach the pay-password step.
     */
    private void setPhoneInfo() {
        final CommonDialog payPassDialog = new CommonDialog(this);
        payPassDialog.setMessage(getString(R.string.deal_set_pay_password))
                .setPositiveButton(getString(R.string.set_paypass), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        Intent bindIntent = new Intent(MeetingPurchaseActivity.this, SetPhoneActivity.class);
                        bindIntent.putExtra("type_of_set_paypass", 9);
                        startActivity(bindIntent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * getCurrentFocus can be null when no view holds focus, so the keyboard is hidden only when
     * something is focused.
     */
    private void hideKeyBoard() {
        if(getCurrentFocus() != null){
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Lists every server reply this screen reacts to. MyReceiver switches on the same action
     * strings, so a new reply needs both a filter entry here and a case there.
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_me_compare_pay_password");
        filter.addAction("meeting_get_pay_key_success");
        filter.addAction("meeting_get_pay_key_failed");
        filter.addAction("me_info_sync_cash_success");
        filter.addAction("meeting_purchase_success");
        filter.addAction("meeting_purchase_failed");
        filter.addAction("action_meeting_get_wx_prepay_id_success");
        filter.addAction("action_meeting_get_wx_prepay_id_failed");
        filter.addAction("action_meeting_get_wx_pay_success");
        filter.addAction("meeting_quantity_not_enough");
        filter.addAction("meeting_sold_out");
        filter.addAction("meeting_time_out");
        filter.addAction("meeting_is_not_valid");
        filter.addAction("meeting_account_cash_not_enough");
        filter.addAction("action_meeting_num_bought_error");
        filter.addAction("action_meeting_alipay_order_info_success");
        filter.addAction("action_meeting_alipay_order_info_failed");


        mReceiver = new MyReceiver();
        // On API 33 and above, a dynamic receiver must declare whether it is exported, so it is
        // registered as not exported. Older versions instead guard it with a permission string
        // from CommonGlobal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * The dialog cannot be dismissed by cancelling, so the user must pick share or meeting detail.
     * Both set RESULT_OK and close this screen. Share also opens ShareActivity with a ShareModel
     * built from the meeting's image, formatted start time, address, bonus and quantity.
     */
    private void showPurchaseSuccessDialog() {
        CommonDialog successDialog = new CommonDialog(this)
                .setCancel(false)
                .setMessage(getString(R.string.meeting_purchase_success))
                .setPositiveButton(getString(R.string.product_share), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(MeetingPurchaseActivity.this, ShareActivity.class);
                        String imageUrl = AvatarUtil.getShareMeetingTitleImageUrl(meetingModel.getMeetingId(), meetingModel.getTitleImageVersion());
                        String meetingStartTime = DateFormatUtil.getDateTime(meetingModel.getTimeStart(), getString(R.string.meeting_share_date_format), MeetingPurchaseActivity.this);
                        String shareContent = String.format(getString(R.string.chat_group_share_meeting_content),meetingStartTime, meetingModel.getAddress());
                        ShareModel shareModel = new ShareModel("meeting", meetingModel.getMeetingId(), meetingModel.getTitle(), shareContent, imageUrl, 2, meetingModel.getTimeStart(),meetingModel.getAddress(), meetingModel.getBonus(), quantity);
                        intent.putExtra("share_model", shareModel);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        setResult(RESULT_OK);
                        onBackPressed();
                    }
                }).setNegativeButton(getString(R.string.meeting_detail), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        setResult(RESULT_OK);
                        onBackPressed();
                    }
                });
        // The extra picture and referral title are added only when the meeting carries a positive
        // bonus.
        if (meetingModel.getBonus() > 0) {
            successDialog.setImageDrawableAndText(R.drawable.purchased_success, R.string.referral_bonus_dialog_title);
        }
        successDialog.show();

    }

    /**
     * Unregisters the receiver added in onCreate, so replies arriving after the screen is gone are
     * not delivered to it. The progress dialog is closed first so its window does not outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        stopProgressDialog();
        hideKeyBoard();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Runs after the server confirms the pay password. The first checked pay way decides the
     * request. With none checked, the purchase is paid from the balance, and only if the balance
     * covers price times needPaidQuantity in cents. Otherwise a toast reports the shortfall.
     */
    public void handleSelectPayWay() {
        if (quickMoneyPayCheckBox.isChecked()) {
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getMeetingPayUrlKey(price * quantity,quantity - needPaidQuantity, quantity,meetingModel.getMeetingId(), 0, msg2seller, formContentArr);
        } else if (wxPayCheckBox.isChecked()) {
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getMeetingWXPrepayId(price * quantity,quantity - needPaidQuantity, quantity, meetingModel.getMeetingId(), 0, msg2seller, formContentArr);
        } else if (aliPayCheckBox.isChecked()) {
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getMeetingAliPayOrderInfo(price * quantity,quantity - needPaidQuantity, quantity,meetingModel.getMeetingId(), 0, msg2seller, formContentArr);
        } else {
            // The balance purchase sends the current time both as milliseconds and as a
            // yyyyMMddHHmmss string, alongside the same counts and total as the other requests.
            if (accountCash >= (int)(price * needPaidQuantity*100)) {
                LorsatoApp.getInstance(this).getRoot().getC2SCtrl().purchaseMeeting(
                        meetingModel.getMeetingId(),quantity - needPaidQuantity, quantity, 0, msg2seller, System.currentTimeMillis(), DateFormatUtil.getDateTime("yyyyMMddHHmmss"),price * quantity,  formContentArr);
            } else {
                MyToastUtil.showToast(this, R.string.deal_account_balance_insufficient, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity in memory. It is created in onCreate on the main thread, so its messages are
     * handled there.
     */
    static class MyHandler extends Handler {
        WeakReference<MeetingPurchaseActivity> mActivity;

        MyHandler(MeetingPurchaseActivity activity) {
            mActivity = new WeakReference<MeetingPurchaseActivity>(activity);
        }

        /**
         * Receives the raw string returned by the Alipay PayTask and parses it with AliPayResult.
         * Only its status code decides which toast, if any, appears.
         */
        public void handleMessage(Message msg) {
            MeetingPurchaseActivity theActivity = mActivity.get();
            switch (msg.what) {

                case ALIPAY_RESULT:
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(theActivity,theActivity.getString(R.string.meeting_alipay_result_insession), Toast.LENGTH_SHORT)
                                    .show();

                        } else if (TextUtils.equals(resultStatus, "6001")) {// 用户取消

                        } else {
                            // 其他值就可以判断为支付失败，
                            Toast.makeText(theActivity, theActivity.getString(R.string.deal_pay_error), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Results arrive for three request codes. MSG2SELLER stores the edited message. PAY shows the
     * success dialog. Request 10 with result 11 comes from the invalid-meeting screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == MSG2SELLER) {
                msg2seller = data.getStringExtra("product_text");
                mMessageView.setText(msg2seller);
            } else if (requestCode == PAY) {
                showPurchaseSuccessDialog();
            }
        } else if (resultCode == 11 && requestCode == 10) {
            setResult(11);
            onBackPressed();
        }
    }


    /**
     * Called once WeChat Pay reports success. The order is then confirmed by querying the server
     * with the receipt saved from the prepay reply. The answer comes back as
     * action_meeting_get_wx_pay_success.
     */
    @Override
    public void onWXPaySuccess() {
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().queryMeetingWXOrder(0, receipt);
    }

    @Override
    public void onWXPayFailed() {
        Toast.makeText(MeetingPurchaseActivity.this, getString(R.string.deal_pay_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Inner, non-static class so it can read the checkboxes and fields and call this activity's
     * methods directly. It runs on the main thread, as registered dynamic receivers do by default.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int status;
            String title;
            switch (action) {
                case "meeting_purchase_success":
                    // While WeChat Pay is selected, the generic purchase results are ignored. That
                    // path reports its outcome through action_meeting_get_wx_pay_success after the
                    // order query.
                    if (!wxPayCheckBox.isChecked()) {
                        showPurchaseSuccessDialog();
                    }
                    break;
                case "meeting_purchase_failed":
                    if (!wxPayCheckBox.isChecked()) {
                        Toast.makeText(MeetingPurchaseActivity.this, getString(R.string.deal_pay_error), Toast.LENGTH_LONG).show();
                    }
                    break;

                // Second half of the pay-password check. Status 1 means the password matched, and
                // handleSelectPayWay sends the order request. The network is checked again because
                // the reply may come after a connection drop.
                case "action_me_compare_pay_password":
                    status = intent.getIntExtra("me_info_send_result", 0);
                    if (DeviceUtil.isNetConnected(MeetingPurchaseActivity.this)) {
                        if (status == 1) {
                            showProgressDialog();
                            handleSelectPayWay();
                        } else {
                            Toast.makeText(MeetingPurchaseActivity.this, getString(R.string.phone_your_password_not_match), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MeetingPurchaseActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The pay key is handed to ProductPayActivity. Its RESULT_OK with request code PAY
                // shows the success dialog in onActivityResult.
                case "meeting_get_pay_key_success":
                    String key = intent.getStringExtra("pay_key");
                    // 调起提交订单，支付界面
                    Intent payIntent = new Intent(MeetingPurchaseActivity.this, ProductPayActivity.class);
                    payIntent.putExtra("pay_key", key);
                    startActivityForResult(payIntent, PAY);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;
                case "meeting_get_pay_key_failed":
                    Toast.makeText(MeetingPurchaseActivity.this, getString(R.string.pay_key_error), Toast.LENGTH_SHORT).show();
                    break;
                // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The
                // result string is posted to mHandler, which handles it on the main thread.
                case "action_meeting_alipay_order_info_success":
                    Thread thread = new Thread() {
                        public void run() {
                            String orderInfo =  intent.getStringExtra("pay_key");
                            PayTask alipay = new PayTask(MeetingPurchaseActivity.this);
                            // 调用支付接口，获取支付结果
                            String result = alipay.pay(orderInfo, true);

                            Message msg = new Message();
                            msg.what = ALIPAY_RESULT;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    thread.start();
                    break;
                case "action_meeting_alipay_order_info_failed":
                    Toast.makeText(MeetingPurchaseActivity.this, getString(R.string.pay_key_error), Toast.LENGTH_SHORT).show();
                    break;
                // Stores the receipt before starting WeChat Pay, because onWXPaySuccess needs it
                // to query the order.
                case "action_meeting_get_wx_prepay_id_success":
                    ProductWXPayReqModel productWXPayReqModel = (ProductWXPayReqModel) intent.getSerializableExtra("wx_prepay_id");
                    receipt = productWXPayReqModel.getReceipt();
                    weChat.sendPayReq(productWXPayReqModel);
                    break;
                case "action_meeting_get_wx_prepay_id_failed":
                    stopProgressDialog();
                    break;
                // Final WeChat Pay outcome from the order query. Only status 1 counts as bought. A
                // missing extra gives -1 and shows the pay error.
                case "action_meeting_get_wx_pay_success":
                    stopProgressDialog();
                    status = intent.getIntExtra("meeting_wx_pay_result", -1);
                    if (status == 1) {
                        showPurchaseSuccessDialog();
                    } else {
                        Toast.makeText(MeetingPurchaseActivity.this, getString(R.string.deal_pay_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Purchase errors that end the checkout close the screen without a message.
                case "action_meeting_num_bought_error":
                case "meeting_quantity_not_enough":
                case "meeting_time_out":
                case "meeting_sold_out":
                    onBackPressed();
                    break;
                // The invalid-meeting screen opens only if this activity is in front. It is
                // started with request code 10, so its result 11 can close this screen in turn.
                case "meeting_is_not_valid":
                    if (LorsatoApp.currentActivity == MeetingPurchaseActivity.this) {
                        title = intent.getStringExtra("invalidTitle");
                        Intent intentInvalid = new Intent(MeetingPurchaseActivity.this, MeetingInValidActivity.class);
                        intentInvalid.putExtra("activityFromWhere", 1);
                        intentInvalid.putExtra("invalidTitle", title);
                        startActivityForResult(intentInvalid, 10);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                    break;
                // The server's balance replaces the local one and the balance view is redrawn. A
                // missing extra sets the balance to 0.
                case "meeting_account_cash_not_enough":

                    accountCash = intent.getIntExtra("action_cash",0);
                    ManeyDisplayUtil.showManey(mAccountBalanceView
                            ,accountCash, MeetingPurchaseActivity.this);
                    Toast.makeText(MeetingPurchaseActivity.this, getString(R.string.deal_pay_faile_sum_insufficient), Toast.LENGTH_SHORT).show();
                    break;
                // Any registered action without its own case ends here and shows a generic load
                // error.
                default:
                    Toast.makeText(MeetingPurchaseActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();

                    break;
            }
            // Every handled broadcast closes the progress dialog, whether the step succeeded or
            // failed.
            stopProgressDialog();
        }

    }

    /**
     * Closes the screen with a right-slide animation. The receiver also calls this to leave on
     * errors, and the success dialog calls it after setting the result.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}
