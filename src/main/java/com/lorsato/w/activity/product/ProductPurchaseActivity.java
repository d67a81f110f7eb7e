/*
 * Runs the purchase confirmation screen for a product: it reads the deal from intent extras, shows
 * unit price, paid quantity, total, stored balance and amount still due, and decides which payment
 * options to show. Pressing pay either asks the server straight away for a quick-money key, a
 * WeChat prepay request or an Alipay order, or first checks the phone and pay password and then
 * picks the route in handleSelectPayWay. Every server answer comes back as a broadcast to
 * MyReceiver, which launches the matching payment screen or SDK, shows errors, or opens the
 * success dialog. The checkboxes, accountCash and receipt are shared across these steps.
 */
package com.lorsato.w.activity.product;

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
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.ProductModel;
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
 * Acts as its own click listener, its own checkbox listener and the WeChat order-query callback
 * target, so all user input and payment results land in this one class.
 */
public class ProductPurchaseActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IProductWXOrderQuery {

    /**
     * Request code for the seller-message editor; onActivityResult reads the edited text back
     * under it.
     */
    private final int MSG2SELLER = 1;

    /**
     * Request code for ProductPayActivity; a RESULT_OK under it means the quick-money payment
     * finished and the success dialog is shown.
     */
    private final int PAY = 2;

    private TextView mTitleView;

    private ImageView mBackView;

    private TextView mMessageView;

    private Button mPayView;

    private TextView mPriceView, mQuantityView, mTotalPriceView;

    private TextView mAccountBalanceView;

    private TextView mAmountToPayView;

    private TextView mPaywayTitleView;

    private ProductModel productModel;

    private MyReceiver mReceiver;

    private LoadingCartoonDialog mProgressDialog;

    private LinearLayout mQuickMoneyPayLayout;

    private LinearLayout mWXPayLayout;

    private LinearLayout mAliPayLayout;

    private LinearLayout mSelectPayLayout;

    private LinearLayout mMessageLayout;

    private WeChat weChat;

    /**
     * Unit price in currency units, not hundredths; the amount charged is price * needPaidQuantity
     * everywhere below.
     */
    private double price;

    private int quantity;

    /**
     * Only this many units are charged; quantity - needPaidQuantity is sent to the server as a
     * separate count with every order request.
     */
    private int needPaidQuantity;

    private long addressId;

    private String msg2seller;

    private CheckBox quickMoneyPayCheckBox;

    private CheckBox wxPayCheckBox;

    private CheckBox aliPayCheckBox;

    /**
     * Balance in hundredths, kept at 0 when no stored balance exists; a value of exactly 0 also
     * lets the pay button skip the password check.
     */
    private int accountCash = 0;

    private long reffereId;

    private double bonus;

    private String productContent;

    /**
     * Set from the WeChat prepay reply and sent back in onWXPaySuccess to query that order.
     */
    private String receipt;

    private MyHandler mHandler;

    /**
     * Shares the value 1 with MSG2SELLER, but one is a handler message code and the other an
     * activity request code, so they never meet.
     */
    private static final int ALIPAY_RESULT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before getData because getData writes into the views, and weChat must
        // exist before initView because initView calls createPayWXAPI on it. The receiver is
        // registered before getData so no broadcast is missed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_purchase_activity);
        weChat = new WeChat(this);
        mHandler = new MyHandler(this);
        initView();
        setListener();
        addReceiver();
        getData();
    }

    private void getData() {
        Intent intent = getIntent();
        // The product_model extra must be present; getTitle is called on it with no null check.
        productModel = (ProductModel) intent.getSerializableExtra("product_model");
        productContent = intent.getStringExtra("productContent");
        bonus = intent.getDoubleExtra("deal_bonus", 0);
        reffereId = getIntent().getLongExtra("product_reffere_id", 0);
        addressId = intent.getLongExtra("address_id", 0);
        price = intent.getDoubleExtra("deal_price", 0);
        quantity = intent.getIntExtra("deal_quantity", 0);
        needPaidQuantity = intent.getIntExtra("deal_need_paid_quantity", 0);
        mTitleView.setText(productModel.getTitle());

        // showManey takes hundredths; a price of 12.5 is passed as Math.round(1250.0) = 1250.
        ManeyDisplayUtil.showManey(mPriceView, Math.round((price * 100)), this);

        mQuantityView.setText(Integer.toString(needPaidQuantity));
        // Total example: price 12.5 and needPaidQuantity 3 give Math.round(3750.0) = 3750.
        ManeyDisplayUtil.showManey(mTotalPriceView, Math.round(price * needPaidQuantity * 100), this);

        // The balance is stored encrypted with the device id
        String balanceCash = SettingsDao.getValueByName("cash");
        // The stored value can be empty or the literal text "null"; in both cases accountCash
        // stays 0 and the balance and amount-due views keep their layout text.
        if (!Validator.isEmpty(balanceCash) && !"null".equals(balanceCash)) {
            // The decrypted text must be a plain integer, since parseInt throws on anything else.
            accountCash = Integer.parseInt(
                    new AESCipher().decryptString(balanceCash, LorsatoApp.getInstance(this).getDeviceId_2()));
            ManeyDisplayUtil.showManey(mAccountBalanceView, accountCash, this);
            // With a total of 3750 and a balance of 1000, the else branch shows 2750 as due; any
            // balance of 3750 or more shows 0.00.
            if (accountCash >= Math.round(price * needPaidQuantity * 100)) {
                mAmountToPayView.setText(getString(R.string.deal_price_unit) + "0.00");
            } else {
                ManeyDisplayUtil.showManey(mAmountToPayView,
                        Math.round((price * needPaidQuantity * 100 - accountCash)), this);
            }
        }

        // When the balance covers the total, every payment option is hidden and the purchase can
        // only be paid from the balance.
        if (accountCash >= Math.round(price * needPaidQuantity * 100)) {
            mQuickMoneyPayLayout.setVisibility(View.GONE);
            mWXPayLayout.setVisibility(View.GONE);
            mAliPayLayout.setVisibility(View.GONE);
            mSelectPayLayout.setVisibility(View.GONE);
        } else {
            mSelectPayLayout.setVisibility(View.VISIBLE);
            mPaywayTitleView.setVisibility(View.VISIBLE);
            // The limit here is in price units, not hundredths: a total of 8000.00 still shows
            // WeChat, and 8000.01 hides it. WeChat is also hidden when its app is not installed.
            if (weChat.isWXAppInstalled() && !(price * needPaidQuantity > 8000.00)) {
                mWXPayLayout.setVisibility(View.VISIBLE);
            } else {
                mWXPayLayout.setVisibility(View.GONE);
            }
            // Quick-money is hidden when less than 100 hundredths remain due, e.g. total 3750 and
            // balance 3700 leave 50, so that option goes away.
            if (Math.round(price * needPaidQuantity * 100) - accountCash < 100) {
                mQuickMoneyPayLayout.setVisibility(View.GONE);
            } else {
                mQuickMoneyPayLayout.setVisibility(View.VISIBLE);
            }
        }
        // Run last so the button state matches the balance and the still unchecked boxes.
        setBtnStyle();

    }

    @Override
    protected void initView() {
        mBackView = (ImageView) findViewById(R.id.iv_back);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mPriceView = (TextView) findViewById(R.id.tv_deal_price);
        mQuantityView = (TextView) findViewById(R.id.tv_quantity);
        mTotalPriceView = (TextView) findViewById(R.id.tv_total_price);
        mMessageView = (TextView) findViewById(R.id.tv_msg2seller);
        mAccountBalanceView = (TextView) findViewById(R.id.tv_account_balance);
        mAmountToPayView = (TextView) findViewById(R.id.tv_amount_to_pay);
        mPaywayTitleView = (TextView) findViewById(R.id.id_pay_way_title);
        mMessageLayout = (LinearLayout) findViewById(R.id.ll_msg2seller);
        mQuickMoneyPayLayout = (LinearLayout) findViewById(R.id.quick_money_pay_layout);
        mWXPayLayout = (LinearLayout) findViewById(R.id.wx_pay_layout);
        mAliPayLayout = (LinearLayout) findViewById(R.id.ali_pay_layout);
        mSelectPayLayout = (LinearLayout) findViewById(R.id.product_select_pay_way);
        quickMoneyPayCheckBox = (CheckBox) findViewById(R.id.ck_quick_money_pay);
        wxPayCheckBox = (CheckBox) findViewById(R.id.ck_wx_pay);
        aliPayCheckBox = (CheckBox) findViewById(R.id.ck_ali_pay);
        mPayView = (Button) findViewById(R.id.bt_pay);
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
        switch (buttonView.getId()) {
            case R.id.ck_quick_money_pay:
                // The quick-money case clears only the WeChat box; Alipay is left as it is.
                wxPayCheckBox.setChecked(false);
                if (isChecked) {
                    quickMoneyPayCheckBox.setChecked(true);
                } else {
                    quickMoneyPayCheckBox.setChecked(false);
                }
                break;
            case R.id.ck_wx_pay:
                quickMoneyPayCheckBox.setChecked(false);
                if (isChecked) {
                    wxPayCheckBox.setChecked(true);
                } else {
                    wxPayCheckBox.setChecked(false);
                }
                break;
            case R.id.ck_ali_pay:
                // The Alipay case clears both other boxes.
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
        // Restyles the button after every change, since a change in selection can enable or
        // disable paying.
        setBtnStyle();
    }

    /**
     * The button is disabled only when no payment box is checked and the balance is below the
     * total; a balance that covers the total enables it with nothing checked.
     */
    private void setBtnStyle() {

        if (!wxPayCheckBox.isChecked() && !aliPayCheckBox.isChecked() && !quickMoneyPayCheckBox.isChecked()
                && accountCash < (int) ((float) price * needPaidQuantity * 100.0F)) {
            mPayView.setBackgroundResource(R.drawable.btn_style_circle_login_unclickable);
            mPayView.setTextColor(getResources().getColor(R.color.gray_word));
            mPayView.setEnabled(false);
        } else {
            mPayView.setBackgroundResource(R.drawable.btn_style_circle_orange_selector);
            mPayView.setTextColor(getResources().getColor(R.color.white));
            mPayView.setEnabled(true);
        }
    }

    /**
     * Creates the loading dialog once and reuses it on later calls.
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
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.ll_msg2seller:
                Intent intent = new Intent(this, ProductTextChangeActivity.class);
                intent.putExtra("activity_title", getString(R.string.deal_msg2seller));
                intent.putExtra("product_text", mMessageView.getText().toString());
                startActivityForResult(intent, MSG2SELLER);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            // Tapping the row toggles the WeChat box and clears quick-money; the box's own
            // listener then runs as well.
            case R.id.wx_pay_layout:
                quickMoneyPayCheckBox.setChecked(false);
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

            // The button is greyed out before the request goes out, but setBtnStyle at the end of
            // onClick styles it again from the checkbox state.
            case R.id.bt_pay:
                mPayView.setEnabled(false);
                mPayView.setTextColor(getResources().getColor(R.color.gray_word));
                mPayView.setBackgroundResource(R.drawable.btn_style_circle_unclickable);
                // Only a balance of exactly 0 with a checked method sends the order request at
                // once; with any stored balance, or with nothing checked, the phone and
                // pay-password path runs first.
                if (accountCash == 0 && wxPayCheckBox.isChecked()) {
                    showProgressDialog();
                    LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getProductWXPrepayId(productModel.getProductId(), reffereId,
                            price * needPaidQuantity, quantity - needPaidQuantity, quantity, addressId,
                            msg2seller);
                } else if (accountCash == 0 && quickMoneyPayCheckBox.isChecked()) {
                    showProgressDialog();
                    LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getProductPayUrlKey(price * needPaidQuantity,
                            quantity - needPaidQuantity, quantity, productModel.getProductId(), reffereId, addressId, msg2seller);
                } else if (accountCash == 0 && aliPayCheckBox.isChecked()) {
                    showProgressDialog();
                    LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getProductAliPayOrderInfo(
                            productModel.getProductId(), reffereId, price * needPaidQuantity, quantity - needPaidQuantity, quantity,
                            addressId, msg2seller);
                } else {
                    // Reached when accountCash is not 0 or no method is checked; the actual
                    // request is sent later by handleSelectPayWay after the password matches.
                    checkPhoneBeforePay();
                }
                break;

            case R.id.quick_money_pay_layout:
                wxPayCheckBox.setChecked(false);
                if (quickMoneyPayCheckBox.isChecked()) {
                    quickMoneyPayCheckBox.setChecked(false);
                } else {
                    quickMoneyPayCheckBox.setChecked(true);
                }
                break;

            default:
                break;
        }
        setBtnStyle();
    }

    /**
     * True only when the stored flag parses to 1; an empty value gives false, and non-numeric text
     * makes parseInt throw.
     */
    private boolean isExitedPayPass() {
        String hasPayPassStr = SettingsDao.getValueByName("has_pay_password");
        return !Validator.isEmpty(hasPayPassStr) && Integer.parseInt(hasPayPassStr) == 1;
    }

    /**
     * Uses the phone number held in the logged-in account info, judged by Validator.isPhoneValid.
     */
    private boolean isExitedPhone() {
        String phoneInLocal = LorsatoApp.getInstance(this).getRoot().getMe().accountInfo.getPhone();
        return Validator.isPhoneValid(phoneInLocal);
    }

    /**
     * Three outcomes: no valid phone leads to setPhoneInfo, a phone but no pay password offers to
     * set one, and a phone with a password asks for it and sends it to the server for comparison.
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
                                // The keyboard is closed first so the toast or loading dialog
                                // isn't hidden behind it.
                                hideKeyBoard();
                                String payPass = payPassDialog.getContent();
                                if (TextUtils.isEmpty(payPass)) {
                                    Toast.makeText(ProductPurchaseActivity.this,
                                            getString(R.string.regist_pass_empty), Toast.LENGTH_SHORT).show();
                                } else {
                                    if (DeviceUtil.isNetConnected(ProductPurchaseActivity.this)) {
                                        showProgressDialog();
                                        // Only a failed send closes the loading dialog here; after
                                        // a good send the reply arrives as the
                                        // action_me_compare_pay_password broadcast.
                                        IPDUStatusHandler iComparePaypassPduStatusHandler = new IPDUStatusHandler() {

                                            @Override
                                            public void onDidSendSuccess() {

                                            }

                                            @Override
                                            public void onDidSendFailed() {
                                                stopProgressDialog();
                                            }
                                        };
                                        LorsatoApp.getInstance(ProductPurchaseActivity.this).getRoot().getC2SCtrl()
                                                .compareMeInfoOfPayPass(payPass, iComparePaypassPduStatusHandler);
                                    } else {
                                        Toast.makeText(ProductPurchaseActivity.this, getString(R.string.net_error),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();

            } else {

                final CommonDialog payPassDialog = new CommonDialog(this);
                payPassDialog.setTitle(getString(R.string.deal_pay))
                        .setMessage(getString(R.string.deal_set_pay_password))
                        .setPositiveButton(getString(R.string.set_paypass), new CommonDialog.OnClickCallback() {
                            @Override
                            public void onClick() {
                                // Navigates only when this activity is still the current one, so a
                                // dialog tapped after the user has moved on starts nothing.
                                if (LorsatoApp.currentActivity == ProductPurchaseActivity.this) {
                                    Intent setIntent = new Intent(ProductPurchaseActivity.this, SetPayPassOfCodeActivity.class);
                                    setIntent.putExtra("phone", LorsatoApp.getInstance(ProductPurchaseActivity.this).getRoot().getMe().accountInfo.getPhone());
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
     * Offers to open SetPhoneActivity with type_of_set_paypass 9; the dialog texts reuse the
     * set-pay-password strings.
     */
    private void setPhoneInfo() {
        final CommonDialog payPassDialog = new CommonDialog(this);
        payPassDialog
                .setMessage(getString(R.string.deal_set_pay_password))
                .setPositiveButton(getString(R.string.set_paypass), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        Intent bindIntent = new Intent(ProductPurchaseActivity.this, SetPhoneActivity.class);
                        bindIntent.putExtra("type_of_set_paypass", 9);
                        startActivity(bindIntent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * getCurrentFocus can be null when no view has focus, so the check keeps the token lookup from
     * failing.
     */
    private void hideKeyBoard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick share or detail. Both buttons set
     * RESULT_OK and close this screen; share also starts ShareActivity first.
     */
    private void showPurchaseSuccessDialog() {
        CommonDialog successDialog = new CommonDialog(this).setCancel(false)
                .setMessage(getString(R.string.meeting_purchase_success))
                .setPositiveButton(getString(R.string.product_share), new CommonDialog.OnClickCallback() {

                    @Override
                    public void onClick() {
                        // Share product
                        Intent intent = new Intent(ProductPurchaseActivity.this, ShareActivity.class);
                        String imageUrl = AvatarUtil.getShareProductTitleImageUrl(productModel.getProductId(),
                                productModel.getTitleImageVersion());
                        // The 0 passed here is a fixed argument; bonus and quantity come from the
                        // launching intent.
                        ShareModel shareModel = new ShareModel("product", productModel.getProductId(),
                                productModel.getTitle(), productContent,
                                imageUrl, 0, bonus, quantity);
                        intent.putExtra("share_model", shareModel);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        setResult(RESULT_OK);
                        onBackPressed();
                    }
                })
                .setNegativeButton(getString(R.string.meeting_detail), new CommonDialog.OnClickCallback() {

                    @Override
                    public void onClick() {
                        setResult(RESULT_OK);
                        onBackPressed();
                    }
                });
        // A bonus above 0 adds an image and a referral-bonus title to the dialog.
        if (bonus > 0) {
            successDialog.setImageDrawableAndText(R.drawable.purchased_success, R.string.referral_bonus_dialog_title);
        }
        successDialog.show();
    }

    private void addReceiver() {
        // Every action the payment flow answers with is registered here; MyReceiver tests each one
        // by name.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_me_compare_pay_password");
        filter.addAction("product_get_pay_key_success");
        filter.addAction("product_get_pay_key_failed");
        filter.addAction("deal_purchase_success");
        filter.addAction("deal_purchase_failed");
        filter.addAction("action_deal_get_wx_prepay_id_success");
        filter.addAction("action_deal_get_wx_prepay_id_failed");
        filter.addAction("action_deal_get_wx_pay_success");
        filter.addAction("product_is_not_valid");
        filter.addAction("product_cash_not_enough");
        filter.addAction("product_sold_out");
        filter.addAction("product_time_out");
        filter.addAction("product_quantity_not_enough");
        filter.addAction("product_need_paid_quantity_error");
        filter.addAction("product_deal_status_not_open");
        filter.addAction("action_product_alipay_order_info_success");
        filter.addAction("action_product_alipay_order_info_failed");

        mReceiver = new MyReceiver();
        // From API 33 the RECEIVER_NOT_EXPORTED flag keeps other apps out; on older versions
        // senders must hold the permission given by CommonGlobal instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    /**
     * Runs on the main thread, so it may touch views and dialogs directly. Each branch handles one
     * action, and the loading dialog is closed at the end whatever the action was.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignored while WeChat is checked, because the WeChat result is reported through
            // action_deal_get_wx_pay_success instead.
            if ("deal_purchase_success".equals(action)) {
                if (!wxPayCheckBox.isChecked()) {
                    showPurchaseSuccessDialog();
                }
            } else if ("deal_purchase_failed".equals(action)) {
                if (!wxPayCheckBox.isChecked()) {
                    Toast.makeText(ProductPurchaseActivity.this, getString(R.string.deal_pay_error), Toast.LENGTH_LONG)
                            .show();
                }
            } else if ("action_me_compare_pay_password".equals(action)) {
                // A status of 1 means the password matched; a missing extra gives 0 and the
                // mismatch toast.
                int status = intent.getIntExtra("me_info_send_result", 0);
                if (DeviceUtil.isNetConnected(ProductPurchaseActivity.this)) {
                    if (status == 1) {
                        showProgressDialog();
                        // Sends the order request for the chosen method, or the balance purchase
                        // when none is checked.
                        handleSelectPayWay();
                    } else {
                        Toast.makeText(ProductPurchaseActivity.this,
                                getString(R.string.phone_your_password_not_match), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ProductPurchaseActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT)
                            .show();
                }

            } else if ("product_get_pay_key_success".equals(action)) {

                // The key opens ProductPayActivity; its RESULT_OK comes back under request code
                // PAY.
                String key = intent.getStringExtra("pay_key");
                Intent payIntent = new Intent(ProductPurchaseActivity.this, ProductPayActivity.class);
                payIntent.putExtra("pay_key", key);
                ProductPurchaseActivity.this.startActivityForResult(payIntent, PAY);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

            } else if ("product_get_pay_key_failed".equals(action)) {
                Toast.makeText(ProductPurchaseActivity.this, getString(R.string.pay_key_error), Toast.LENGTH_SHORT)
                        .show();

            } else if ("action_product_alipay_order_info_success".equals(action)) {
                // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread, and
                // the result goes to mHandler to be handled on the main thread.
                Thread payThread = new Thread() {
                    @Override
                    public void run() {
                        String orderInfo = intent.getStringExtra("pay_key");
                        PayTask payTask = new PayTask(ProductPurchaseActivity.this);
                        String result = payTask.pay(orderInfo, true);
                        Message msg = new Message();
                        msg.what = ALIPAY_RESULT;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                payThread.start();
            } else if ("action_product_alipay_order_info_failed".equals(action)) {
                Toast.makeText(ProductPurchaseActivity.this, getString(R.string.pay_key_error), Toast.LENGTH_SHORT)
                        .show();

            } else if ("action_deal_get_wx_prepay_id_success".equals(action)) {
                ProductWXPayReqModel productWXPayReqModel = (ProductWXPayReqModel) intent
                        .getSerializableExtra("wx_prepay_id");
                // Stored before the pay request is sent, so onWXPaySuccess has the receipt ready
                // for its query.
                receipt = productWXPayReqModel.getReceipt();
                weChat.sendPayReq(productWXPayReqModel);
            } else if ("action_deal_get_wx_prepay_id_failed".equals(action)) {
                // The failure shows no toast here; only the loading dialog is closed.
                stopProgressDialog();
            } else if ("action_deal_get_wx_pay_success".equals(action)) {
                stopProgressDialog();
                // A missing extra gives -1, which counts as failure like any value other than 1.
                int isPaySuccess = intent.getIntExtra("wx_pay_result", -1);
                if (isPaySuccess == 1) {
                    showPurchaseSuccessDialog();
                } else {
                    Toast.makeText(ProductPurchaseActivity.this, getString(R.string.deal_pay_error),
                            Toast.LENGTH_SHORT).show();
                }

            } else if ("product_is_not_valid".equals(action)) {
                // Opens the invalid-product screen only when this activity is in front; its result
                // comes back under request code 11.
                if (LorsatoApp.currentActivity == ProductPurchaseActivity.this) {
                    String title = intent.getStringExtra("invalidTitle");
                    Intent intentInvalid = new Intent(ProductPurchaseActivity.this, MeetingInValidActivity.class);
                    intentInvalid.putExtra("activityFromWhere", 2);
                    intentInvalid.putExtra("invalidTitle", title);
                    startActivityForResult(intentInvalid, 11);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            } else if ("product_sold_out".equals(action)) {
                MyToastUtil.showToast(ProductPurchaseActivity.this, R.string.product_sold_out, Toast.LENGTH_SHORT);
            } else if ("product_time_out".equals(action)) {
                MyToastUtil.showToast(ProductPurchaseActivity.this, R.string.product_time_out, Toast.LENGTH_SHORT);
                // Time out, too little quantity and a paid-quantity error close this screen after
                // the toast; sold out and too little cash leave it open.
                onBackPressed();
            } else if ("product_deal_status_not_open".equals(action)) {
                // The dialog has one button, and it closes this screen.
                new CommonDialog(ProductPurchaseActivity.this)
                        .setMessage(getString(R.string.product_deal_status_not_open))
                        .setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
                            @Override
                            public void onClick() {
                                onBackPressed();
                            }
                        })
                        .show();
            } else if ("product_quantity_not_enough".equals(action)) {
                MyToastUtil.showToast(ProductPurchaseActivity.this, R.string.product_quantity_not_enough, Toast.LENGTH_SHORT);
                onBackPressed();
            } else if ("product_cash_not_enough".equals(action)) {
                MyToastUtil.showToast(ProductPurchaseActivity.this, R.string.product_cash_not_enough, Toast.LENGTH_SHORT);
            } else if ("product_need_paid_quantity_error".equals(action)) {
                MyToastUtil.showToast(ProductPurchaseActivity.this, R.string.product_paid_quantity_error, Toast.LENGTH_SHORT);
                onBackPressed();
            } else {
                // Reached only for an action none of the branches above names.
                Toast.makeText(ProductPurchaseActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            }

            // Runs after every branch, including the WeChat prepay success branch where the WeChat
            // app takes over the payment.
            stopProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        stopProgressDialog();
        hideKeyBoard();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * The checkboxes are checked in order: quick-money first, then WeChat, then Alipay, and the
     * balance only when none is checked.
     */
    public void handleSelectPayWay() {
        if (quickMoneyPayCheckBox.isChecked()) {
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getProductPayUrlKey(price * needPaidQuantity,
                    quantity - needPaidQuantity, quantity, productModel.getProductId(), reffereId, addressId, msg2seller);
        } else if (wxPayCheckBox.isChecked()) {
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getProductWXPrepayId(productModel.getProductId(), reffereId,
                    price * needPaidQuantity, quantity - needPaidQuantity, quantity, addressId,
                    msg2seller);
        } else if (aliPayCheckBox.isChecked()) {
            LorsatoApp.getInstance(this).getRoot().getC2SCtrl().getProductAliPayOrderInfo(
                    productModel.getProductId(), reffereId, price * needPaidQuantity, quantity - needPaidQuantity, quantity,
                    addressId, msg2seller);
        } else {
            // Balance purchase example: price 12.5 and needPaidQuantity 3 give (int) 3750.0 =
            // 3750, so a balance of 3750 buys while 3749 shows the insufficient-balance toast. The
            // request also carries the current time in milliseconds and as yyyyMMddHHmmss text.
            if (accountCash >= (int) (price * needPaidQuantity * 100)) {
                LorsatoApp.getInstance(this).getRoot().getC2SCtrl().purchaseProduct(productModel.getProductId(), reffereId, addressId,
                        quantity - needPaidQuantity, quantity, msg2seller, System.currentTimeMillis(),
                        DateFormatUtil.getDateTime("yyyyMMddHHmmss"), price * needPaidQuantity);
            } else {
                MyToastUtil.showToast(this, R.string.deal_account_balance_insufficient, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == MSG2SELLER) {
                msg2seller = data.getStringExtra("product_text");
                mMessageView.setText(msg2seller);
            } else if (requestCode == PAY) {
                showPurchaseSuccessDialog();
            }
        } else if (resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID && requestCode == 11) {
            // Passes the close code on to the caller before finishing, so the screen that started
            // this one can close too.
            setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
            onBackPressed();
        }
    }

    @Override
    public void onWXPaySuccess() {
        LorsatoApp.getInstance(this).getRoot().getC2SCtrl().queryProductWXOrder(0L, receipt);
    }

    @Override
    public void onWXPayFailed() {
        Toast.makeText(this, getString(R.string.deal_pay_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the activity only through a weak reference, so a pending Alipay result does not keep a
     * finished activity in memory.
     */
    static class MyHandler extends Handler {
        WeakReference<ProductPurchaseActivity> mActivity;

        MyHandler(ProductPurchaseActivity activity) {
            mActivity = new WeakReference<ProductPurchaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ProductPurchaseActivity theActivity = mActivity.get();
            switch (msg.what) {

                case ALIPAY_RESULT:
                    AliPayResult payResult = new AliPayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 shows nothing here, 8000 shows the in-session message, 6001
                    // shows nothing, and any other status shows the payment error toast.
                    if (TextUtils.equals(resultStatus, "9000")) {

                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(theActivity, theActivity.getString(R.string.meeting_alipay_result_insession), Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals(resultStatus, "6001")) {

                        } else {
                            Toast.makeText(theActivity, theActivity.getString(R.string.deal_pay_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

}
