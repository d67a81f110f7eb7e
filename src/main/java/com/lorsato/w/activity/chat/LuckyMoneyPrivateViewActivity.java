/*
 * Lets the user send a lucky-money amount to one account: it shows the recipient, the user's
 * balance and an amount field, checks the entered amount, and then asks for a pay password.
 * onCreate binds the views, fills them from local storage, attaches input watchers and registers a
 * broadcast receiver. The amount typed into the edit field is copied into amountTv, and
 * sendHandler and the pay dialog read the amount back from that label rather than from the field.
 * The send request goes out through the app's C2S controller. Its outcome comes back only as
 * broadcasts, which MyReceiver turns into UI changes, balance updates or closing the screen.
 */
package com.lorsato.w.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.me.RechargeActivity;
import com.lorsato.w.activity.me.SetPayPassActivity;
import com.lorsato.w.activity.me.SetPhoneActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.AccountDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.services.CommonService;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ImageLoaderUtil;
import com.lorsato.w.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles clicks for the back, recharge and send views itself, and onClick dispatches
 * them by view id.
 */
public class LuckyMoneyPrivateViewActivity extends BaseActivity
        implements View.OnClickListener {
    private ImageView backIv;
    private ImageView avatarImgView;
    private TextView nameTv;
    private TextView rechargeTv;
    private EditText enterAmountEt;
    private TextView balanceTv;
    private EditText descriptionTv;
    private TextView amountTv;
    private Button sendLuckymoneyBtn;
    private RelativeLayout rlEnter;
    private TextView mCountView;
    /**
     * Kept so that a new range warning cancels the one still on screen instead of stacking toasts
     * while the user types.
     */
    private Toast toast;
    private LinearLayout avatarll;
    private FrameLayout desRl;
    private RelativeLayout bottomRl;
    
    /**
     * Recipient account id from the "account_id" extra, or -1 when the extra is missing. It is
     * used for the avatar, the name lookup and the send request.
     */
    private long accountId;
    /**
     * Cash balance in the same unit as the stored "cash" setting and the broadcast "newCash"
     * extra. sendHandler compares it with the changeYuan2Fen result, and it stays 0 when nothing
     * is stored.
     */
    private int balance = 0;
    private LoadingCartoonDialog mProgressDialog;

    /**
     * Registered in initReceiver and unregistered in onDestroy, so each registration is paired
     * with exactly one unregister.
     */
    private MyReceiver mReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is built because initData uses it at once.
        accountId = getIntent().getLongExtra("account_id", -1);
        // Android requires window features to be requested before setContentView, so this line
        // must stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lucky_money_private_view_layout);

        // initView must run first, because initData and setListener dereference the view fields it
        // assigns.
        initView();
        initData();
        setListener();
        
        initReceiver();
    }

    private void initData() {
        // The stored cash value is encrypted. It is decrypted with a key taken from the app
        // instance's getDeviceId_2, and a stored literal "null" is treated like a missing value.
        String balanceCash = SettingsDao.getValueByName("cash");
        if (!Validator.isEmpty(balanceCash) && !"null".equals(balanceCash)) {
        	AESCipher aes = new AESCipher();
            String accountCashStr = aes.decryptString(balanceCash,
                    LorsatoApp.getInstance(LuckyMoneyPrivateViewActivity.this).getDeviceId_2());
	        // This raw value is shown briefly and then overwritten below with the converted
	        // figure. If the conversion throws, yuanString stays null and that null is what gets
	        // formatted.
	        balanceTv.setText(String.format(
	                getString(R.string.lucky_money_your_balance), accountCashStr));
	        
	        String yuanString = null;
	        try {
	            yuanString = CommonService.changeFen2Yuan(Integer.parseInt(accountCashStr));
            } catch (Exception e) {
	            e.printStackTrace();
            }
	        
	        balanceTv.setText(String.format(
	                getString(R.string.lucky_money_your_balance), yuanString));
	        // The balance keeps the decrypted value in its stored unit, not the converted display
	        // value, so later comparisons stay in that unit.
	        if (!Validator.isEmpty(accountCashStr)) {
	            balance = Integer.parseInt(accountCashStr);
	        }
        }
        
        AccountModel accountModel = AccountDao.queryAccountById(accountId);
        // Falls back to avatar version 1 when the recipient is not in the local account table. The
        // name text is then left as the layout provides it.
        int version = 1;
        if (null != accountModel) {
            version = accountModel.getAvatarVersion();
        }
        String accountId_avatar = AvatarUtil.getSmallSizeAccountAvatarUrl(accountId, version);
        ImageLoaderUtil.getInstance().displayImage(accountId_avatar, avatarImgView, ImageLoaderUtil.getAvatarDisplayImageOptions());
        if (null != accountModel) {
            nameTv.setText(accountModel.getName());
        }
        // amountTv starts at the init_money placeholder. sendHandler and payDialogHandler treat
        // that placeholder as "no amount entered".
        amountTv.setText(String.format(getString(R.string.lucky_money_num),
                getString(R.string.init_money)));
        
        // The description counter starts at 0 of the 50-character limit, and the description
        // watcher keeps it current.
        mCountView.setText(String.format(getString(R.string.count_word), 0, 50));
    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        case R.id.tv_recharge:
            rechargeHandler();
            break;
        case R.id.bt_send_luckymoney:
            sendHandler();
            break;
        default:
            break;
        }
    }

    @Override
    protected void initView() {
        backIv = (ImageView) findViewById(R.id.iv_back);
        avatarImgView = (ImageView) findViewById(R.id.iv_avatar);
        nameTv = (TextView) findViewById(R.id.iv_name);
        rechargeTv = (TextView) findViewById(R.id.tv_recharge);
        enterAmountEt = (EditText) findViewById(R.id.et_sum);
        balanceTv = (TextView) findViewById(R.id.tv_balance);
        descriptionTv = (EditText) findViewById(R.id.et_description);
        amountTv = (TextView) findViewById(R.id.tv_luckymoney_num);
        sendLuckymoneyBtn = (Button) findViewById(R.id.bt_send_luckymoney);
        rlEnter = (RelativeLayout) findViewById(R.id.ll_enter);
        mCountView = (TextView) findViewById(R.id.tv_word_count);
        avatarll  = (LinearLayout) findViewById(R.id.account_ll);
        desRl = (FrameLayout) findViewById(R.id.des_rl);
        bottomRl = (RelativeLayout) findViewById(R.id.bottom_rl);
    }

    @Override
    protected void setListener() {
        backIv.setOnClickListener(this);
        rechargeTv.setOnClickListener(this);
        sendLuckymoneyBtn.setOnClickListener(this);
        enterAmountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // A leading dot is turned into "0." and the cursor is moved to the end. Because
                // setText fires the watchers again, afterTextChanged then sees the corrected text,
                // for example ".5" becomes "0.5".
                String priceText = s.toString();
                if (!TextUtils.isEmpty(priceText)) {
                    if (priceText.startsWith(".")) {
                        enterAmountEt.setText("0" + priceText);
                        enterAmountEt.setSelection(enterAmountEt.getText().length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // The character just before the cursor is the one deleted when the text has too
                // many decimals. For example, typing the 4 in "1.234" puts the cursor at 5, the
                // check 5-1-1=3 exceeds 2, and delete(4,5) leaves "1.23".
                int editStart = enterAmountEt.getSelectionStart();
                int editEnd = enterAmountEt.getSelectionEnd();
                
                // allow at most two decimal places
                if (!TextUtils.isEmpty(str)) {
                    if (str.contains(".")) {
                        if (str.length() - 1 - str.indexOf(".") > 2) {
                            s.delete(editStart - 1, editEnd);
                        }
                    }
                }
                
                // Empty text, a lone dot and a zero value all reset the label to the placeholder.
                // This keeps a send from going ahead with nothing or zero entered.
                if (s == null || Validator.isEmpty(s.toString()) || s.toString().equals(".")) {
                    amountTv.setText(String.format(
                            getString(R.string.lucky_money_num),
                            getString(R.string.init_money)));
                    return;
                } else if (Math.abs(Double.parseDouble(s.toString())) == 0){
                    amountTv.setText(String.format(
                            getString(R.string.lucky_money_num),
                            getString(R.string.init_money)));
                    return;
                }
                
                // The label is always shown with two decimals, so "12.5" appears as 12.50. That
                // formatted label text is what the send path converts.
                double amount = Math.abs(Double.parseDouble(s.toString()));
                amountTv.setText(String.format(
                        getString(R.string.lucky_money_num),
                        String.format("%.2f", amount)));
                
                
                // The amount must lie between 0.01 and 2000. Any value outside that range triggers
                // a top-centred toast that replaces any earlier one.
                int maxYuan = 2000;
                if ((amount > maxYuan || amount < 0.01)) {
                    if (null != toast) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(
                            LuckyMoneyPrivateViewActivity.this,
                            String.format(
                                    getString(R.string.lucky_money_amount_range), maxYuan),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                            0, 0);
                    toast.show();
                }
                
                // Values above the cap are clamped. For example, typing "2500" shows the toast and
                // rewrites the field to "2000". The re-entrant watcher call then passes the range
                // check, so no second toast appears.
                if (amount > maxYuan) {
                    enterAmountEt.setText(Integer.toString(maxYuan));
                }
            }
        });
        
        descriptionTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Counts the characters currently in the description and shows them against the
                // fixed 50 limit.
                String str = String.format(getString(R.string.count_word),
                        s.length(), 50);
                mCountView.setText(str);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    
    private void initReceiver() {
        // These actions are the only results MyReceiver handles. "action_me_compare_pay_password"
        // is registered here but matches none of its branches.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_me_compare_pay_password");
        filter.addAction("lucky_money_take_suc_for_group");
        filter.addAction("lucky_money_take_suc_for_private");
        filter.addAction("lucky_money_send_suc_forgroup");
        filter.addAction("lucky_money_send_suc_forprivate");
        filter.addAction("lucky_money_refund");
        filter.addAction("lucky_money_pay_pass_no_match");
        mReceiver = new MyReceiver();
        // From API 33 (TIRAMISU), a runtime receiver must declare whether it is exported. Older
        // versions instead restrict senders with the app's own permission string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Also used by the receiver to close the screen after a private send succeeds, so both
        // exits play the same slide-right animation.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
    
    /**
     * Inner class, so it can read the activity's views and balance field directly. It runs on the
     * main thread, which makes its UI updates direct.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("lucky_money_pay_pass_no_match".equals(action)) {//密码错误
                // The pay dialog hid the form and showed the progress dialog while the request was
                // pending. This branch undoes both so the user can try again.
                stopProgressDialog();
                controlUiVisible(true);
                Toast.makeText(LuckyMoneyPrivateViewActivity.this, 
                        getString(R.string.phone_your_password_not_match), Toast.LENGTH_SHORT).show();
            } else if ("lucky_money_take_suc_for_group".equals(action)
                    || "lucky_money_take_suc_for_private".equals(action)
                    || "lucky_money_send_suc_forgroup".equals(action)
                    || "lucky_money_refund".equals(action)) {//退款已退给账户余额中
                // The new cash value from the broadcast is written to the label as received and
                // also becomes the balance used for the next send check. An empty extra leaves the
                // balance unchanged.
                String newCash = intent.getStringExtra("newCash");
                balanceTv.setText(String.format(
                        getString(R.string.lucky_money_your_balance), newCash));
                if (!Validator.isEmpty(newCash)) {
                    balance = Integer.parseInt(newCash);
                }
            } else if ("lucky_money_send_suc_forprivate".equals(action)) {
                // A successful private send ends this screen, unlike the group and refund results,
                // which only refresh the balance.
                LuckyMoneyPrivateViewActivity.this.onBackPressed();
            }
            
        }
        
    }
    
    private void rechargeHandler() {
        Intent intent = new Intent(LuckyMoneyPrivateViewActivity.this,
                RechargeActivity.class);
        // Only opens the recharge screen. The balance shown here changes only through the
        // receiver's broadcasts.
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void sendHandler() {
        // substring(1) drops the label's first character and treats the rest as the amount. The
        // placeholder means nothing valid has been entered yet.
        if (!Validator.isEmpty(amountTv.getText().toString())
                && !amountTv.getText().toString().substring(1)
                        .equals(getString(R.string.init_money))) {
            String amountString = amountTv.getText().toString().substring(1);
            int amount = CommonService.changeYuan2Fen(amountString);
            // Upper cap on the converted amount, checked before the balance test so an oversized
            // amount gets its own message.
            if (200000 < amount) {
                customDialogCtrl(getString(R.string.lucky_money_your_balance_exceed));
                return;
            }
            
            // Checks run in a fixed order: balance first, then a bound phone, then a pay password.
            // The pay dialog opens only when all three pass, and each failure shows its own
            // dialog.
            if (balance < CommonService.changeYuan2Fen(amountString)) {// 余额不足
                customDialogCtrl(getString(R.string.lucky_money_your_balance_not_enough));
            } else {
                if(existPhone()){
                    if(existPayPass()){
                        payDialogHandler();// 支付弹框
                    }else{                  // set pay password
                        
                        // Offers to open SetPayPassActivity. Cancelling dismisses the dialog with
                        // nothing else changed.
                        CommonDialog customDialog = new CommonDialog(LuckyMoneyPrivateViewActivity.this);
                        customDialog.setMessage(getString(R.string.deal_set_pay_password))
                               .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback(){
                                   @Override
                                    public void onClick() {
                                       Intent intent = new Intent();
                                       intent.setClass(LuckyMoneyPrivateViewActivity.this,
                                               SetPayPassActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_left_in,
                                                R.anim.slide_left_out);
                                       
                                    }
                                }).setNegativeButton(getString(R.string.cancel), null).show();
                    }
                }else{//绑定手机号
                    // Without a valid phone on the local account, the user is offered
                    // SetPhoneActivity first, so the pay password check is never reached.
                    CommonDialog customDialog = new CommonDialog(LuckyMoneyPrivateViewActivity.this);
                    customDialog.setMessage(getString(R.string.bind_phones))
                           .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback(){
                                   @Override
                                    public void onClick() {
                                        Intent intent = new Intent();
                                        intent.setClass(LuckyMoneyPrivateViewActivity.this, SetPhoneActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                    }
                                }).setNegativeButton(getString(R.string.cancel),null).show();
                }
            }
        } else {// amount be empty
            // Reached when the label is empty or still shows the placeholder.
            customDialogCtrl(getString(R.string.plz_enter_amount));
        }
    }

    private void payDialogHandler() {

        final CommonDialog payPassDialog = new CommonDialog(
                LuckyMoneyPrivateViewActivity.this);
        // The dialog collects the pay password in a masked editable field.
        payPassDialog.setTitle(getString(R.string.deal_pay_pass))
                .setEditable(true).setEditDrable(R.drawable.regist_passwordpay)
                .isPassword(true)
                .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                    @Override
                    public void onClick() {
                        // Hides the keyboard before reading the field, so the toast or progress
                        // dialog that follows is not covered.
                        hideKeyBoard();
                        String payPass = payPassDialog.getContent();
                        if (TextUtils.isEmpty(payPass)) {
                            Toast.makeText(LuckyMoneyPrivateViewActivity.this,
                                            getString(R.string.regist_pass_empty), Toast.LENGTH_SHORT).show();
                        } else {
                            // Offline attempts only show a toast, and the form stays visible.
                            if (DeviceUtil.isNetConnected(LuckyMoneyPrivateViewActivity.this)) {
                                showProgressDialog();
                                // Hides the form while the request is pending. Only the
                                // password-mismatch broadcast brings it back, and a private-send
                                // success closes the screen instead.
                                controlUiVisible(false);
                                // Re-reads the amount from the label, not the edit field, so it
                                // sends exactly the two-decimal value the user saw.
                                String amountStr = amountTv.getText().toString().substring(1);
                                if (!amountStr.equals(getString(R.string.init_money))) {
                                    String descriptionString = descriptionTv.getText().toString();
                                    // An empty description is replaced with the field's hint text,
                                    // so the request always carries some description.
                                    if (Validator.isEmpty(descriptionString)) {
                                        descriptionString = descriptionTv.getHint().toString();
                                    }
                                    JSONObject jsonObj = new JSONObject();
                                    try {
                                        jsonObj.put("lucky_money_account_id", accountId);
                                        jsonObj.put("lucky_money_des", descriptionString);
                                        // The amount is sent in the converted unit, the same one
                                        // used for the balance check in sendHandler.
                                        jsonObj.put("lucky_money_amount", CommonService.changeYuan2Fen(amountStr));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The request is sent as an array in this order: pay password,
                                    // the byte value 2 as text, the recipient id, and the JSON
                                    // details. This pairs with action code 3 in luckyMoneyAction.
                                    String[] strs = { payPass, Byte.toString((byte) 2),
                                            Long.toString(accountId), jsonObj.toString() };
                                    LorsatoApp.getInstance(LuckyMoneyPrivateViewActivity.this)
                                            .getRoot().getC2SCtrl()
                                            .luckyMoneyAction((byte) 3, strs);
                                }
                            } else {
                                Toast.makeText(LuckyMoneyPrivateViewActivity.this,
                                                getString(R.string.net_error),
                                                Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).show();

    }
    
    private void hideKeyBoard() {
        // The keyboard can only be hidden through a window token, so nothing is done when no view
        // has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                 getCurrentFocus().getWindowToken(),
                 InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    private void showProgressDialog() {
        // Created lazily and reused for later sends. stopProgressDialog and onDestroy therefore
        // dismiss the same instance.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingCartoonDialog(this,getString(R.string.product_loading));
        }

        // The true argument is passed to LoadingCartoonDialog.show, whose meaning is defined by
        // that class.
        mProgressDialog.show(true);
    }

    private void stopProgressDialog() {
        // Safe to call before any send, because the dialog may not exist yet.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();			
        }
    }
    
    /**
     * All seven form sections are toggled together, and GONE rather than INVISIBLE is used so the
     * hidden form takes no space behind the progress dialog.
     */
    private void controlUiVisible(boolean _visible) {
        if (_visible) {
        	rlEnter.setVisibility(View.VISIBLE);
        	balanceTv.setVisibility(View.VISIBLE);
        	amountTv.setVisibility(View.VISIBLE);
        	sendLuckymoneyBtn.setVisibility(View.VISIBLE);
        	avatarll.setVisibility(View.VISIBLE);
        	desRl.setVisibility(View.VISIBLE);
        	bottomRl.setVisibility(View.VISIBLE);
        } else {
        	rlEnter.setVisibility(View.GONE);
        	balanceTv.setVisibility(View.GONE);
        	amountTv.setVisibility(View.GONE);
        	sendLuckymoneyBtn.setVisibility(View.GONE);
        	avatarll.setVisibility(View.GONE);
        	desRl.setVisibility(View.GONE);
        	bottomRl.setVisibility(View.GONE);
        }
    }
    
    private boolean existPayPass(){
        boolean result = false;
        // A pay password counts as set only when the "has_pay_password" setting parses to 1. A
        // missing or empty setting counts as not set.
        String hasPayPassStr = SettingsDao.getValueByName("has_pay_password");
        if(!Validator.isEmpty(hasPayPassStr)){
            result = Integer.parseInt(hasPayPassStr) == 1? true:false;
        }
        return result;
    }
    
    private boolean existPhone(){
        // Reads the phone from the in-memory account info of the app's root object, not from
        // SettingsDao. It counts as bound only if Validator.isPhoneValid accepts it.
        String phoneInLocal = LorsatoApp.getInstance(this).
                getRoot().getMe().accountInfo.getPhone();
        boolean hasPhone = Validator.isPhoneValid(phoneInLocal);
        return hasPhone;
    }
    
    private void customDialogCtrl(String _str){
            // A simple message dialog with a single OK button and no callback, used for every
            // validation message in sendHandler.
            CommonDialog customDialog = new CommonDialog(LuckyMoneyPrivateViewActivity.this);
            customDialog.setMessage(_str)
                    .setPositiveButton(getString(R.string.ok), null).show();
    }
    
    @Override
    protected void onDestroy() {
        // Pairs with the registration in initReceiver. The progress dialog is dismissed so it does
        // not outlive the activity.
        unregisterReceiver(mReceiver);
        stopProgressDialog();
        super.onDestroy();
    }

}
