/*
 * Runs a withdrawal screen: the user enters bank details and an amount, which are checked against
 * a fixed range and against the decrypted stored balance, confirmed in a dialog, and then sent
 * through the app's C2S controller. onCreate must find the views before getData fills them from
 * SettingsDao and the account phone, and the receiver registered there is released in onDestroy.
 * checkBeforeWithdraw copies the form into the string fields that submit reads. The receiver
 * closes the spinner that submit opens, and it can replace balanceCash and usableBalance.
 */
package com.lorsato.w.activity.me;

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

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.Validator;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackView;
	private TextView mBalanceRemain;
	private EditText mBankName;
	private EditText mBankAccountNumber;
	private EditText mBankAccountName;
	private EditText mPhoneNumber;
	private EditText mAmount2Withdraw;
	private Button mSubmit;

	/**
	 * Encrypted "cash" setting; setView decrypts it into usableBalance, which is in hundredths of
	 * the amount the user types.
	 */
	private String balanceCash;
	private String bankName;
	private String bankAccountNumber;
	private String bankAccountName;
	private String phoneNumber;
	private String amount2Withdraw;
	private long usableBalance;
	private ProgressSpinnerDialog mProgressDialog;
	private MyReceiver mReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_withdraw_activity);
		initView();
		setListener();
		getData();
		addReceiver();
	}

	private void getData() {
		balanceCash = SettingsDao.getValueByName("cash");
		// These locals shadow the fields of the same names; the fields are filled only from the
		// form in checkBeforeWithdraw.
		String bankName = SettingsDao.getValueByName("bank_name");
		String bankAccNum = SettingsDao.getValueByName("bank_acc_num");
		String bankAccName = SettingsDao.getValueByName("bank_acc_name");
		
		String phone = LorsatoApp.getInstance().getRoot().getMe().accountInfo.getPhone();
		if(!Validator.isEmpty(bankName)){
			mBankName.setText(bankName);
		}
		if(!Validator.isEmpty(bankAccNum)){
			mBankAccountNumber.setText(bankAccNum);
		}
		if(!Validator.isEmpty(bankAccName)){
			mBankAccountName.setText(bankAccName);
		}
		if(!Validator.isEmpty(phone)){
			mPhoneNumber.setText(phone);
		}
		setView();
	}

	private void setView() {
		// A missing value or the literal text "null" is skipped, so usableBalance keeps its
		// previous value, which is 0 on first load. With 0, every withdrawal fails the balance
		// check.
		if((!Validator.isEmpty(balanceCash)) && (!"null".equals(balanceCash))){
			// The decryption key is the device id, so the stored value is only readable on the
			// device that wrote it.
			usableBalance = Long.parseLong(new AESCipher().decryptString(balanceCash, LorsatoApp.getInstance(this).getDeviceId_2()));
			ManeyDisplayUtil.showManey(mBalanceRemain, usableBalance,this);
		}
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mBalanceRemain = (TextView) findViewById(R.id.tv_balance_remain);

		mBankName = (EditText) findViewById(R.id.et_bank_name);
		mBankAccountNumber = (EditText) findViewById(R.id.et_bank_account_number);
		mBankAccountName = (EditText) findViewById(R.id.et_bank_account_name);
		mPhoneNumber = (EditText) findViewById(R.id.et_your_cell_number);
		mAmount2Withdraw = (EditText) findViewById(R.id.et_withdraw_amount);
		mSubmit = (Button) findViewById(R.id.btn_submit);

	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		
		mAmount2Withdraw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A leading dot gets a zero in front, so ".5" becomes "0.5" and the cursor moves
				// to the end. The setText call fires this watcher again, but the new text no
				// longer starts with a dot, so it does not loop.
				String priceText = mAmount2Withdraw.getText().toString();
				//第一个字符如果是 . 的情况
				if(!TextUtils.isEmpty(priceText)){
					if(priceText.startsWith(".")) {
						mAmount2Withdraw.setText("0"+priceText);
						mAmount2Withdraw.setSelection(mAmount2Withdraw.getText().length());
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String amountText = mAmount2Withdraw.getText().toString();
				int editStart = mAmount2Withdraw.getSelectionStart();
			    int editEnd = mAmount2Withdraw.getSelectionEnd();
				if(!TextUtils.isEmpty(amountText)){
				    if(amountText.contains(".")){ 
						// Counts the digits after the dot. For "12.345", 6-1-2 gives 3, which is
						// more than 2, so the character before the cursor is deleted. This assumes
						// the cursor sits just after the digit that was typed.
						if(amountText.length()-1-amountText.indexOf(".") > 2){
							//有小数点的情况
							s.delete(editStart-1, editEnd);
						}
					}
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
		case R.id.btn_submit:
			if (checkBeforeWithdraw()) {
				new CommonDialog(this)
				.setMessage(String.format(getString(R.string.withdraw_tip), ManeyDisplayUtil.getManey((long) (Double.parseDouble(amount2Withdraw) * 100))))
				.setPositiveButton(getString(R.string.ok),new CommonDialog.OnClickCallback() {
					@Override
					public void onClick() {
						submit();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null)
				.show();
			}
			break;
		}
	}

	/**
	 * The bank fields are saved before the request so the next visit prefills them; the phone is
	 * not saved. The spinner stays up until the receiver gets a result action.
	 */
	private void submit() {
		showProgressDialog();
		SettingsDao.updateValue("bank_name", bankName);
		SettingsDao.updateValue("bank_acc_num", bankAccountNumber);
		SettingsDao.updateValue("bank_acc_name", bankAccountName);
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().withdrawBank(bankName, bankAccountNumber, bankAccountName, phoneNumber, null, amount2Withdraw, 1, null);
	}

	/**
	 * An empty field returns false with no message. Only the range check (5 to 100000 inclusive)
	 * and the balance check show a dialog. For the balance check, the amount times 100 must not
	 * exceed usableBalance. With a balance of 1000, an amount of 10 passes (1000 is not > 1000)
	 * and 10.01 fails (1001 > 1000).
	 */
	private boolean checkBeforeWithdraw() {
		boolean ok = false;
		bankName = mBankName.getText().toString();
		if (!TextUtils.isEmpty(bankName)) {
			bankAccountNumber = mBankAccountNumber.getText().toString();
			if (!TextUtils.isEmpty(bankAccountNumber)) {
				bankAccountName = mBankAccountName.getText().toString();
				if (!TextUtils.isEmpty(bankAccountName)) {
					phoneNumber = mPhoneNumber.getText().toString();
					if (!TextUtils.isEmpty(phoneNumber)) {
						amount2Withdraw = mAmount2Withdraw.getText().toString();
						if (!TextUtils.isEmpty(amount2Withdraw)) {
							//用户要提的钱在不在范围
							double amount2WithdrawInt = Double.parseDouble(amount2Withdraw);
							if (amount2WithdrawInt < 5.0 || amount2WithdrawInt > 100000.0) {
								new CommonDialog(this).setMessage(getString(R.string.withdraw_error))
								.setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
									@Override
									public void onClick() {
									}
								}).show();
							} else if (!(amount2WithdrawInt * 100 > usableBalance)) { //不超过零钱
								ok = true;
							} else {
								new CommonDialog(this).setMessage(getString(R.string.balance_not_enough))
								.setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
									@Override
									public void onClick() {
									}
								})
								.show();
							}
						}
					}
				}
			}
		}

		return ok;
	}
	
	private void addReceiver(){
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("me_balance_not_enough");
		mFilter.addAction("me_withdraw_success");
		mFilter.addAction("me_withdraw_failed");
		mReceiver = new MyReceiver();
		// On API 33 and above the receiver is marked not exported. Below that, senders must hold
		// the permission in CommonGlobal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, mFilter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			if ("me_balance_not_enough".equals(actionName)) {
				stopProgressDialog();
				new CommonDialog(WithdrawActivity.this).setMessage(getString(R.string.balance_not_enough))
				.setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
					@Override
					public void onClick() {
					}
				}).show();
				// The new encrypted balance comes in the "balance" extra. If the extra is missing,
				// balanceCash becomes null and setView leaves usableBalance unchanged.
				balanceCash = intent.getStringExtra("balance");
				setView();
			}else if("me_withdraw_success".equals(actionName)){	
				stopProgressDialog();
				// Re-reads the stored settings and refreshes the shown balance; pressing OK in the
				// dialog then closes the screen.
				getData();
				new CommonDialog(WithdrawActivity.this).setMessage(getString(R.string.withdraw_success))
				.setPositiveButton(getString(R.string.ok), new CommonDialog.OnClickCallback() {
					@Override
					public void onClick() {
						onBackPressed();
					}
				}).show();
			}else if("me_withdraw_failed".equals(actionName)){	
				// A failure only closes the spinner and shows no message.
				stopProgressDialog();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Slides the screen out to the right instead of using the default transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	private void showProgressDialog() {
		// Created once and reused for every submit.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this,getString(R.string.product_loading));
		}
		mProgressDialog.show();
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes a spinner that is still showing before the screen is torn down, then releases the
		// receiver registered in addReceiver.
		stopProgressDialog();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
