/*
 * Provides the screen for adding a new deal to a product series. The previous deal and the
 * category id come from the launching intent, and the usable cash is decrypted from the settings
 * store. The user edits price, bonus, quantity and days through text fields and +/- buttons, and
 * text watchers clamp each field as it changes. Submit runs checkProduct, which writes the values
 * into dealModel, then checkDeposit, which compares the cost with the cash and, on confirmation,
 * has submit store and send the deal on a background thread. The outcome comes back as a broadcast
 * to MyReceiver, which shows the result and dismisses the progress dialog.
 */
package com.lorsato.w.activity.product;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.me.BalanceAndDepositActivity;
import com.lorsato.w.activity.meeting.MeetingInValidActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.dao.DealDao;
import com.lorsato.w.dao.ProductCategoryDao;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.ProductGlobal;
import com.lorsato.w.model.DealModel;
import com.lorsato.w.model.ProductCategoryModel;
import com.lorsato.w.pdu.PDUDataBlock;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.Validator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class ProductNewDealActivity extends BaseActivity implements View.OnClickListener {

    private TextView mSeriesNumberView;
    private ImageView mPriceUpView,mQuantityUpView;
    private ImageView mPriceDownView,mQuantityDownView;
    private ImageView mDaysUpView,mDaysDownView;
    private ImageView mBackView;
    private Button mSubmitView;
    private EditText mPriceView,mQuantityView,mDaysView,mBonusView;
    private ImageView mBonusUpView,mBonusDownView;
    /**
     * Deal passed in as the "deal_model" extra. checkProduct overwrites its editable fields and
     * reuses the same object as the new deal, so the fields it does not set keep the values of the
     * passed-in deal.
     */
    private DealModel dealModel;

    private ProductCategoryModel productCategoryModel;
    /**
     * Read from the "category_id" extra, defaulting to 0. It is used only to look up
     * productCategoryModel, whose fee ratio sets the largest bonus checkProduct accepts.
     */
    private long categoryId;

    /**
     * Shared by the price watcher, which copies its parsed value here, the bonus watcher and the
     * bonus-up button, which cap bonus at it, and checkProduct, which sets it from the field.
     */
    private double price;
    private int quantity;
    private int days;
    /**
     * Stays 0 until getData sets it to the previous deal's series + 1. The series == 0 test keeps
     * the number from advancing again when getData reruns after the balance screen returns.
     */
    private int series;
    /**
     * Cash available for freezing, in the same unit as needCashFrozen in checkDeposit. It starts
     * at 0 and is changed only when the "cash" setting holds a value.
     */
    private long usableCash;
    private double bonus;
    private LoadingCartoonDialog mProgressDialog;
    private MyReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_new_deal_activity);

        // initView must run before getData, because getData writes the series number into
        // mSeriesNumberView. setListener runs last so the watchers attach to views that already
        // exist.
        addReceiver();
        initView();
        getData();
        setListener();
    }



    /**
     * Also rerun from onActivityResult after the balance screen returns RESULT_OK, so usableCash
     * reflects any new deposit. Each run reassigns dealModel and productCategoryModel from the
     * intent.
     */
    private void getData() {
        dealModel = (DealModel) getIntent().getSerializableExtra("deal_model");

        categoryId = getIntent().getLongExtra("category_id", 0);
        productCategoryModel = ProductCategoryDao.queryCategoryById(categoryId);

        // For example, a passed-in deal with series 4 makes this deal #5.
        if (dealModel != null && series == 0) {
            series = dealModel.getSeries() + 1;
            mSeriesNumberView.setText("#" + series);
        }

        String cashStr = SettingsDao.getValueByName("cash");
        // An empty value and the literal text "null" both leave usableCash unchanged. The
        // decrypted text must be a whole number, or Long.parseLong throws NumberFormatException.
        if(!Validator.isEmpty(cashStr) && !"null".equals(cashStr)){
            usableCash = Long.parseLong(new AESCipher().decryptString(cashStr,
                    LorsatoApp.getInstance(this).getDeviceId_2()));
        }
    }

    @Override
    protected void setListener() {
        mBackView.setOnClickListener(this);
        mPriceUpView.setOnClickListener(this);
        mPriceDownView.setOnClickListener(this);
        mQuantityUpView.setOnClickListener(this);
        mQuantityDownView.setOnClickListener(this);
        mDaysUpView.setOnClickListener(this);
        mDaysDownView.setOnClickListener(this);
        mSubmitView.setOnClickListener(this);
        mBonusUpView.setOnClickListener(this);
        mBonusDownView.setOnClickListener(this);

        // This watcher keeps its own price, starting at 1, and only hands it to the activity in
        // afterTextChanged. Each setText inside it fires the watcher again, so a replaced value is
        // parsed and checked on the nested pass.
        mPriceView.addTextChangedListener(new TextWatcher() {
            double price = 1;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String priceText = mPriceView.getText().toString();

                if(!TextUtils.isEmpty(priceText)) {
                    // A lone "." becomes "1.", so the field never holds a point without digits.
                    if(priceText.equals(".")){
                        mPriceView.setText("1.");
                        mPriceView.setSelection(mPriceView.getText().toString().length());
                    }else {
                        price = Double.parseDouble(priceText);
                    }
                    // Prices are clamped to the range 1 to 1,000,000. For example, typing "0.5"
                    // parses to 0.5, which is below 1, so the field is replaced with "1.0" and the
                    // cursor moves to its end.
                    if(price > 1000000){
                        mPriceView.setText(Double.toString(1000000));
                        mPriceView.setSelection(mPriceView.getText().toString().length());
                    }else if(price < 1){
                        mPriceView.setText(Double.toString(1));
                        mPriceView.setSelection(mPriceView.getText().toString().length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Limits the price to two decimals by deleting the character just before the
                // cursor. For "12.345" the point is at index 2, and 6 - 1 - 2 = 3 is more than 2,
                // so the "5" is removed and the nested pass parses 12.34.
                String priceText = mPriceView.getText().toString();
                int editStart = mPriceView.getSelectionStart();
                int editEnd = mPriceView.getSelectionEnd();
                if (!TextUtils.isEmpty(priceText) && priceText.contains(".") && (priceText.length() - 1 - priceText.indexOf(".") > 2)) {
                    s.delete(editStart - 1, editEnd);
                }
                // Copies the watcher's last parsed value. If the field is emptied, onTextChanged
                // skips parsing, so the previous price stays in effect.
                ProductNewDealActivity.this.price = price;
            }
        });

        // Bonus is kept between 0 and the current activity price. This cap is looser than the
        // fee-adjusted maximum that checkProduct enforces on submit.
        mBonusView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,  int count) {
                String priceText = mBonusView.getText().toString();

                if(!TextUtils.isEmpty(priceText)) {
                    // Reset on every call, so a lone "." is compared as 0 before it is replaced
                    // with "1.".
                    double bonus = 0;
                    if(priceText.equals(".")){
                        mBonusView.setText("1.");
                        mBonusView.setSelection(mBonusView.getText().toString().length());
                    }else {
                        bonus = Double.parseDouble(priceText);
                    }
                    // For example, with price 5.0 and "7" typed, the field becomes "5.0".
                    if(bonus > price){
                        mBonusView.setText(Double.toString(price));
                        mBonusView.setSelection(mBonusView.getText().toString().length());
                    }else if(bonus < 0){
                        mBonusView.setText(Double.toString(0));
                        mBonusView.setSelection(mBonusView.getText().toString().length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String priceText = mBonusView.getText().toString();
                int editStart = mBonusView.getSelectionStart();
                int editEnd = mBonusView.getSelectionEnd();
                // Uses the same two-decimal trim as the price watcher.
                if (!TextUtils.isEmpty(priceText) && priceText.contains(".") && (priceText.length() - 1 - priceText.indexOf(".") > 2)) {
                    s.delete(editStart - 1, editEnd);
                }
            }
        });

        // Quantity is clamped to 1 through 100,000. It is parsed as a double so the comparison
        // works on whatever number text is present.
        mQuantityView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,  int count) {
                String quantityStr = mQuantityView.getText().toString();
                if(!TextUtils.isEmpty(quantityStr)) {
                    double quantity = Double.parseDouble(quantityStr);
                    if(quantity > 100000){
                        mQuantityView.setText(Integer.toString(100000));
                    }else if (quantity <= 0){
                        mQuantityView.setText(Integer.toString(1));
                    }
                }
               // Runs on every change, not only after a clamp, so the cursor always sits at the
               // end.
               mQuantityView.setSelection(mQuantityView.getText().toString().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Days are clamped to 1 through 90 in the same way as quantity.
        mDaysView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,  int count) {
                String dayStr = mDaysView.getText().toString();
                if(!TextUtils.isEmpty(dayStr)) {
                    double days = Double.parseDouble(dayStr);
                    if(days > 90){
                        mDaysView.setText(Integer.toString(90));
                    }else if (days <= 0){
                        mDaysView.setText(Integer.toString(1));
                    }
                }
                mDaysView.setSelection(mDaysView.getText().toString().length());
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
    protected void initView() {
        // The view ids belong to the layout set in onCreate, so this must run after
        // setContentView.
        mSeriesNumberView = (TextView)findViewById(R.id.tv_series_number);
        mBackView = (ImageView)findViewById(R.id.iv_back);
        mPriceUpView= (ImageView)findViewById(R.id.iv_up_price);
        mPriceView= (EditText)findViewById(R.id.et_price);
        mPriceDownView= (ImageView)findViewById(R.id.iv_down_price);
        mQuantityUpView= (ImageView)findViewById(R.id.iv_quantity_up);
        mQuantityView= (EditText)findViewById(R.id.et_quantity);
        mQuantityDownView= (ImageView)findViewById(R.id.iv_quantity_down);
        mDaysUpView= (ImageView)findViewById(R.id.iv_up_days);
        mDaysView = (EditText)findViewById(R.id.et_days);
        mDaysDownView= (ImageView)findViewById(R.id.iv_down_days);
        mSubmitView = (Button)findViewById(R.id.bt_submit);
        mBonusView = (EditText)findViewById(R.id.et_bonus);
        mBonusUpView = (ImageView)findViewById(R.id.iv_up_bonus);
        mBonusDownView = (ImageView)findViewById(R.id.iv_down_bonus);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            // checkProduct validates the fields and writes them into dealModel. Only when it
            // returns true does checkDeposit read those values to work out the cost.
            case R.id.bt_submit:
                if(checkProduct()){
                    checkDeposit();
                }
                break;
            // An empty field counts as 0. Values above 1 drop by one; otherwise "0" is written and
            // the quantity watcher turns it into "1".
            case R.id.iv_quantity_down:
                String content = mQuantityView.getText().toString();

                if(TextUtils.isEmpty(content)){
                    content = "0";
                }

                quantity = Integer.valueOf(content);

                if (quantity > 1){
                    mQuantityView.setText(String.valueOf( -- quantity));
                }else{
                    mQuantityView.setText("0");
                }
                mQuantityView.setSelection(mQuantityView.getText().toString().length());
                break;
            // An empty field counts as 0, so the first tap gives 1. At 100000 a tap writes 100001,
            // which the watcher resets to 100000.
            case R.id.iv_quantity_up:
                String upContent = mQuantityView.getText().toString();

                if(TextUtils.isEmpty(upContent)){
                    upContent = "0";
                }

                quantity = Integer.valueOf(upContent);

                mQuantityView.setText(String.valueOf(++ quantity));
                mQuantityView.setSelection(mQuantityView.getText().toString().length());
                break;
            case R.id.iv_down_price:
                String downPrice = mPriceView.getText().toString();
                // Locale.US keeps the decimal separator a point, so Double.parseDouble can read
                // the text back.
                DecimalFormat dfdown = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));

                // An empty field or a lone "." is treated as 1.00.
                if(TextUtils.isEmpty(downPrice) || downPrice.equals(".")){
                    downPrice = "1.00";
                }

                price = Double.parseDouble(downPrice);

                // For example, 3.5 becomes "2.50". A value of 1.5 becomes "0.50", which the price
                // watcher then raises to "1.0".
                if (price > 1){
                    mPriceView.setText(String.valueOf( dfdown.format( -- price)));
                }else{
                    mPriceView.setText("1.00");
                }
                mPriceView.setSelection(mPriceView.getText().toString().length());
                break;
            case R.id.iv_up_price:
                // The "#.00" pattern drops the leading zero, but the price never falls below 1, so
                // the result always has an integer part. For example, an empty field is read as
                // 1.00 and written as "2.00".
                DecimalFormat dfup = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                String upPrice = mPriceView.getText().toString();

                if(TextUtils.isEmpty(upPrice)){
                    upPrice = "1.00";
                }

                price = Double.parseDouble(upPrice);

                mPriceView.setText(String.valueOf(dfup.format(++ price)));
                mPriceView.setSelection(mPriceView.getText().toString().length());
                break;
            // An empty field counts as 0. Values above 1 drop by one, so 2.25 becomes "1.25"; a
            // value of 1 or less is written as "0".
            case R.id.iv_down_bonus:
                DecimalFormat dfBonusDown = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                String bonusDown = mBonusView.getText().toString();

                if(TextUtils.isEmpty(bonusDown)){
                    bonusDown = "0";
                }

                bonus = Double.parseDouble(bonusDown);

                if (bonus > 1){
                    mBonusView.setText(String.valueOf( dfBonusDown.format( -- bonus)));
                }else{
                    mBonusView.setText("0");
                }
                mBonusView.setSelection(mBonusView.getText().toString().length());
                break;
            // The final setText wins, and the bonus watcher then caps it at price. For example,
            // with price 5.00 and bonus 4.50, a tap writes "5.50", which the watcher replaces with
            // "5.0".
            case R.id.iv_up_bonus:
                DecimalFormat dfBonusUp = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                String bonusUp = mBonusView.getText().toString();
                if(TextUtils.isEmpty(bonusUp)){
                    bonusUp = "0";
                }

                bonus = Double.parseDouble(bonusUp);
                if (bonus > price){
                    mBonusView.setText(String.valueOf(dfBonusUp.format(price)));
                }

                mBonusView.setText(String.valueOf(dfBonusUp.format(++ bonus)));
                mBonusView.setSelection(mBonusView.getText().toString().length());
                break;
            // An empty field counts as 0, and values above 1 drop by one. Otherwise "0" is
            // written, which the days watcher raises to "1".
            case R.id.iv_down_days:
                String daysDown = mDaysView.getText().toString();

                if(TextUtils.isEmpty(daysDown)){
                    daysDown = "0";
                }

                days = Integer.valueOf(daysDown);

                if (days > 1){
                    mDaysView.setText(String.valueOf(-- days));
                }else{
                    mDaysView.setText("0");
                }
                mDaysView.setSelection(mDaysView.getText().toString().length());
                break;
            // The days watcher caps the result at 90, so a tap at 90 writes 91 and is reset to 90.
            case R.id.iv_up_days:
                String daysUp = mDaysView.getText().toString();
                if(TextUtils.isEmpty(daysUp)){
                    daysUp = "0";
                }

                days = Integer.valueOf(daysUp);

                mDaysView.setText(String.valueOf(++ days));
                mDaysView.setSelection(mDaysView.getText().toString().length());
                break;
        }
    }

    private void checkDeposit() {
        // checkProduct must have run first, because this reads the price and quantity it just
        // wrote into dealModel. The amount is in fen: price 12.5 and quantity 3 give 3750.
        long needCashFrozen = Math.round(dealModel.getPrice()*dealModel.getQuantity()*100);
        // The check passes when the cost exactly equals usableCash.
        if(needCashFrozen <= usableCash){

        	// Only the positive button goes on to submit. Cancel just closes the dialog and leaves
        	// the form unchanged.
        	new CommonDialog(this)
            .setMessage(String.format(
            		getString(R.string.product_deposit_check_message),
            		ManeyDisplayUtil.getManey(needCashFrozen)))
            .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                @Override
                public void onClick() {
                    submit();
                }
            })
            .setNegativeButton(getString(R.string.cancel), null)
            .show();
            
        } else {
        	
        	// Shows both the cost and the available cash. Confirm opens the balance screen with
        	// request code 12, whose OK result reruns getData to refresh usableCash; nothing
        	// resubmits, so the user must tap submit again.
        	new CommonDialog(this)
            .setMessage(String.format(
            		getString(R.string.product_deposit_check_error_message),
            		ManeyDisplayUtil.getManey(needCashFrozen),
            		ManeyDisplayUtil.getManey(usableCash)))
            .setPositiveButton(getString(R.string.confirm), new CommonDialog.OnClickCallback() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(ProductNewDealActivity.this, BalanceAndDepositActivity.class);
                    startActivityForResult(intent, 12);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            })
            .setNegativeButton(getString(R.string.cancel), null)
            .show();
        }
    }

    /**
     * Checks run in order: price, bonus, quantity, days. The first failure shows its toast and
     * returns false, and dealModel is written only when every check passes. The price must lie
     * between 1 and 1,000,000 inclusive.
     */
    private boolean checkProduct() {
        String priceString = mPriceView.getText().toString();
        if(!TextUtils.isEmpty(priceString) && !(Double.valueOf(priceString) <= 0) && !(Double.valueOf(priceString) < 1) && !(Double.valueOf(priceString) > 1000000)){
            price = Double.parseDouble(priceString);

            String bonusString = mBonusView.getText().toString();
            // Largest bonus, rounded to cents. For example, price 10 with fee ratio 0.05 gives
            // round(10 × 0.95 × 100) / 100 = 9.5.
            double bonusMax = Math.round(price * (1-productCategoryModel.getFeeRatio())*100)/100.0;

            // Accepts a bonus that is zero or at least 1. For example, 0 and 1.25 pass, while 0.5
            // fails and shows the minimum-limit toast.
            if(!TextUtils.isEmpty(bonusString) && !(Double.valueOf(bonusString) < 0) && (!(Double.valueOf(bonusString) < 1) || Double.valueOf(bonusString) == 0)){
            	
            	// Checked before quantity and days, so an over-limit bonus is reported first.
            	if(Double.valueOf(bonusString) > bonusMax){
            		Toast.makeText(this,
                            String.format(getString(R.string.deal_bonus_max_limit), Double.toString(bonusMax)),
                            Toast.LENGTH_SHORT).show();
                    return false;
            	}
            	
            	bonus =  Double.parseDouble(bonusString);

                String quantityString = mQuantityView.getText().toString();
                // Only a lower bound is checked here; the upper limit of 100,000 comes from the
                // quantity watcher.
                if(!TextUtils.isEmpty(quantityString) && Integer.parseInt(quantityString) >=1){
                    quantity = Integer.parseInt(quantityString);

                    String daysString = mDaysView.getText().toString();
                    if(TextUtils.isEmpty(daysString) || Integer.parseInt(daysString) < 1 || Integer.parseInt(daysString) > 90){
                        Toast.makeText(this,getString(R.string.deal_days_rule),Toast.LENGTH_SHORT).show();
                        return false;
                    }else {
                        days = Integer.parseInt(daysString);
                    }

                }else{
                    Toast.makeText(this,getString(R.string.deal_quantity_no),Toast.LENGTH_SHORT).show();
                    return false;
                }

                long startTime = System.currentTimeMillis();
                // days × 86400 is computed in int and then widened by 1000L. With at most 90 days
                // it stays at 7,776,000, which fits. For example, 7 days adds 604,800,000 ms.
                long endTime = startTime + days*24*60*60*1000L;

                // A new deal starts with id 0 and no paid quantity, and takes the series that
                // getData worked out.
                dealModel.setDealId(0);
                dealModel.setPaidQuantity(0);
                dealModel.setPrice(price);
                dealModel.setQuantity(quantity);
                dealModel.setStartTime(startTime);
                dealModel.setEndTime(endTime);
                dealModel.setSeries(series);
                dealModel.setStatus(20);
                dealModel.setBonus(bonus);
            }else{
                Toast.makeText(this,getString(R.string.deal_bonus_min_limit),Toast.LENGTH_SHORT).show();
                return false;
            }
        }else{
            Toast.makeText(this,getString(R.string.deal_price_limit),Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * When offline, it only shows a toast and submits nothing. The progress dialog shown here is
     * dismissed by MyReceiver on any of its three broadcasts, or by onDestroy.
     */
    private void submit() {
        hideSoftInputWindow();
        if(DeviceUtil.isNetConnected(this)){
        	
        	showProgressDialog();
        	
            // The database insert and the controller call run off the UI thread. The row id from
            // insertDeal is set on dealModel before the payload is built.
            new Thread(){
                public void run() {
                	Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    ArrayList<PDUDataBlock> data = new ArrayList<PDUDataBlock>(0);

                    // 写入数据库
                    dealModel.setId(DealDao.insertDeal(dealModel));

                    data.add(new PDUDataBlock(Long.toString(dealModel.getProductId())));//要加入到哪个商品
                    data.addAll(dealModel.getAsPDUDataBlock());//deal本身的参数
                    // Blocks keep the order they are added: product id, the deal's own blocks,
                    // then the bonus last.
                    data.add(new PDUDataBlock(Double.toString(dealModel.getBonus())));
                    LorsatoApp.getInstance(ProductNewDealActivity.this).getRoot().getC2SCtrl().addNewDeal(data);
                };
            }.start();
        }else{
            Toast.makeText(this,getString(R.string.net_error),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used by the back icon, the success dialog and the invalid-product result path, so every exit
     * uses the same slide-right animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    private void hideSoftInputWindow(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the window token of the view that currently has focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showProgressDialog(){
        // Created once and reused for later submits.
        if (mProgressDialog == null){
            mProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_adding));
        }
        mProgressDialog.show(true);
    }

    private void stopProgressDialog(){
        if (mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Listens for the three outcomes of a submit. On API 33 and above the receiver is registered
     * as not exported. On older versions the broadcast permission from CommonGlobal limits
     * delivery to senders holding it. It is unregistered in onDestroy.
     */
    private void addReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("product_new_deal_success");
        filter.addAction("product_new_deal_failed");
        filter.addAction("product_is_not_valid");
        mReceiver = new MyReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 11 is the invalid-product screen opened by MyReceiver. When it returns
        // CLOSE_ACTIVITY_IS_NOT_VALID, this screen passes the same result to its caller and
        // closes.
        if(resultCode == ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID){
            if(requestCode == 11){
                setResult(ProductGlobal.CLOSE_ACTIVITY_IS_NOT_VALID);
                onBackPressed();
            }
        }else if (resultCode == Activity.RESULT_OK && requestCode == 12) {
        	getData();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so it does not outlive the activity, then unregisters the receiver
        // before the base class tears down.
        stopProgressDialog();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Handles the three submit outcomes. The success message shows the series of the submitted
     * deal, and its OK button closes this screen.
     */
    class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("product_new_deal_success".equals(action)){
                String msg = String.format(getString(R.string.product_new_deal_success),
                        dealModel.getSeries());
                new CommonDialog(ProductNewDealActivity.this).setTitle(
                		getString(R.string.success)).setMessage(msg).setPositiveButton(
                        getString(R.string.ok), new CommonDialog.OnClickCallback() {
                            @Override
                            public void onClick() {
                                onBackPressed();
                            }
                        }).show();
            }else if("product_new_deal_failed".equals(action)){
                Toast.makeText(ProductNewDealActivity.this,
                        getString(R.string.deal_create_faile), Toast.LENGTH_SHORT).show();
            }else if("product_is_not_valid".equals(action)){
                // The invalid-product screen opens only when this activity is the app's current
                // one. It passes source 2 and the broadcast's title, and uses request code 11 so
                // onActivityResult can close this screen too.
                if(LorsatoApp.currentActivity == ProductNewDealActivity.this){
                    String title = intent.getStringExtra("invalidTitle");
                    Intent intentInvalid = new Intent(ProductNewDealActivity.this, MeetingInValidActivity.class);
                    intentInvalid.putExtra("activityFromWhere", 2);
                    intentInvalid.putExtra("invalidTitle", title);
                    startActivityForResult(intentInvalid, 11);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            }

            // Runs after every action the filter delivers, so the progress dialog from submit is
            // dismissed whatever the outcome.
            stopProgressDialog();
        }
    }
}
