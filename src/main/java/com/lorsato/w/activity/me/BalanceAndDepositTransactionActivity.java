/*
 * Moves an amount between the account's balance and its deposit, in a direction chosen by an
 * intent extra. The stored encrypted values are decrypted with the device id into whole
 * hundredths, and the available amount is shown. The submit button runs checkBefore, which
 * compares the typed amount with the available amount and opens a notice or confirmation dialog.
 * Confirming calls submit, which sends the request. MyReceiver handles the result broadcasts: on
 * success it leaves the screen, and when funds are short it shows the value that came with the
 * broadcast.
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
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

@SuppressWarnings("deprecation")
public class BalanceAndDepositTransactionActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 1 means balance to deposit; any other value, including the default 0, means deposit to
	 * balance.
	 */
	private int transactionType;
	/**
	 * Kept in stored, encrypted form and decrypted in setView.
	 */
	private String usableBalance;
	private String usableDeposit;
	private ImageView mBackView;
	private Button mSubmit;
	private EditText mTransactionAmount;
	private MyReceiver mReceiver;
	private TextView mBalanceRemainView;
	/**
	 * Decrypted amounts in hundredths, compared with amounts from checkBefore. Each stays 0 while
	 * its stored value is empty or the text "null".
	 */
	private long accountCashStr;
	private long usableDepositCashStr;
	private TextView mTitleView;
	private TextView mBalanceOrDepositRemain;
	private ProgressSpinnerDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_balance_deposit_transaction_activity);
		transactionType = getIntent().getIntExtra(
				"balance_transaction", 0);
		initView();
		// Runs before setListener, so the text watcher is not yet attached when the views are
		// filled.
		getData();
		setListener();
		addReceiver();
	}

	@Override
	protected void initView() {
		mBalanceRemainView = (TextView) findViewById(R.id.tv_balance_remain);
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mSubmit = (Button) findViewById(R.id.btn_submit);
		mTransactionAmount = (EditText) findViewById(R.id.et_transaction_amount);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mBalanceOrDepositRemain = (TextView) findViewById(R.id.tv_balance_and_deposit_remain);
		// Stays unclickable until the text watcher sees a non-empty amount.
		mSubmit.setClickable(false);
	}

	private void getData() {
		usableBalance = SettingsDao.getValueByName("cash");
		usableDeposit = SettingsDao.getValueByName("deposit");
		setView();
	}

	private void setView() {
		if (transactionType == 1) {
			if ((!Validator.isEmpty(usableBalance))
					&& (!"null".equals(usableBalance))) {
				// Decrypts with the device id as key and parses the result as a long count of
				// hundredths.
				accountCashStr = Long.parseLong(new AESCipher().decryptString(
						usableBalance, LorsatoApp.getInstance(this)
								.getDeviceId_2()));
				ManeyDisplayUtil.showManey(mBalanceRemainView, accountCashStr,
						this);
			}
		} else {
			// Only the deposit direction relabels the title and the amount caption.
			mTitleView.setText(R.string.deposit_to_balance);
			mBalanceOrDepositRemain.setText(R.string.usable_deposit);
			if ((!Validator.isEmpty(usableDeposit))
					&& (!"null".equals(usableDeposit))) {
				usableDepositCashStr = Long.parseLong(new AESCipher()
						.decryptString(usableDeposit, LorsatoApp.getInstance(
								this).getDeviceId_2()));
				ManeyDisplayUtil.showManey(mBalanceRemainView,
						usableDepositCashStr, this);
			}
		}

	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mTransactionAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Toggles the submit button on empty or non-empty text. A leading point gets a
				// zero in front, so ".5" becomes "0.5" with the cursor at the end; that setText
				// runs the watcher again.
				String priceText = mTransactionAmount.getText().toString();
				if (!TextUtils.isEmpty(priceText)) {
					mSubmit.setClickable(true);
					if (priceText.startsWith(".")) {
						mTransactionAmount.setText("0" + priceText);
						mTransactionAmount.setSelection(mTransactionAmount.getText().length());
					}
				} else {
					mSubmit.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String editable = mTransactionAmount.getText().toString();
				int selStartPosition = mTransactionAmount.getSelectionStart();
				int selEndPosition = mTransactionAmount.getSelectionEnd();
				// 小数点后最多保留两位
				if (!TextUtils.isEmpty(editable)) {
					if (editable.contains(".")) {
						// More than two digits after the point removes the character before the
						// cursor. For "12.345", (6 − 1) − 2 = 3 > 2, so the typed "5" is deleted.
						if (((editable.length() - 1) - editable.indexOf(".")) > 2) {
							s.delete(selStartPosition - 1, selEndPosition);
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
			checkBefore();
			break;
		default:
			break;
		}

	}

	/**
	 * 检查金额是否足够，并弹出相应的对话框
	 * */
	private void checkBefore() {
		String amountText = mTransactionAmount.getText().toString();
		if (!TextUtils.isEmpty(amountText)) {
			String content;
			// Converts to hundredths with rounding, so "12.34" becomes 1234 even though 12.34 ×
			// 100 is slightly below that as a double.
			long amount = Math.round(Double.parseDouble(amountText) * 100);
			if (transactionType == 1) {
				// Only a larger amount counts as too much; an amount equal to what is available
				// goes on to confirmation.
				if (amount > accountCashStr) {
					content = getString(R.string.balance_not_enough);
					showDialog(content, 1);
				} else {
					content = String.format(
							getString(R.string.balance_to_deposit_title),
							ManeyDisplayUtil.getManey(amount));
					showDialog(content, 2);
				}
			} else {
				if (amount > usableDepositCashStr) {
					content = getString(R.string.deposit_not_enough);
					showDialog(content, 1);
				} else {
					content = String.format(
							getString(R.string.deposit_to_balance_title),
							ManeyDisplayUtil.getManey(amount));
					showDialog(content, 2);
				}
			}
		}
	}

	private void submit() {
		// The spinner is dismissed by MyReceiver on any result broadcast. With no network it is
		// dismissed at once.
		showProgressDialog();
		String transactionAmount = mTransactionAmount.getText().toString();
		if (!TextUtils.isEmpty(transactionAmount)) {
			if (DeviceUtil.isNetConnected(this)) {
				// 在余额与保证金之间转账
				if (transactionType == 1) {
					// Sends the typed text, not the hundredths value, with no status handler; the
					// outcome comes back only as a broadcast.
					LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
							.transactionBalance2Deposit(transactionAmount, null);
				} else {
					LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
							.transactionDeposit2Balance(transactionAmount, null);
				}
			} else {
				stopProgressDialog();
				Toast.makeText(this, getString(R.string.net_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Type 1 is a notice with a single confirm button that does nothing. Any other type adds a
	 * cancel button, and its confirm button calls submit.
	 */
	private void showDialog(String content, int type) {
		CommonDialog commonDialog = new CommonDialog(this);
		if (type == 1) {
			commonDialog.setMessage(content)
					.setPositiveButton(getString(R.string.confirm),
							new CommonDialog.OnClickCallback() {

								@Override
								public void onClick() {

								}
							}).show();
		} else {
			commonDialog
					.setMessage(content)
					.setPositiveButton(getString(R.string.confirm),
							new CommonDialog.OnClickCallback() {

								@Override
								public void onClick() {
									submit();

								}
							})
					.setNegativeButton(getString(R.string.cancel), null)
					.show();
		}
	}

	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		// The two success actions end the screen; the two shortage actions carry a fresh encrypted
		// value to display.
		filter.addAction("me_balance_2_deposit_success");
		filter.addAction("me_deposit_2_balance_success");
		filter.addAction("me_balance_not_enough");
		filter.addAction("me_deposit_not_enough");
		mReceiver = new MyReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressSpinnerDialog(this,
					getString(R.string.product_loading));
		}
		mProgressDialog.show();
	}

	private void stopProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Unregisters before super.onDestroy, after the spinner is closed.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("me_balance_2_deposit_success".equals(action)
					|| "me_deposit_2_balance_success".equals(action)) {
				// Reloads both stored values before leaving. The toast still uses this activity as
				// its context after finish.
				getData();
				onBackPressed();
				MyToastUtil.showToast(BalanceAndDepositTransactionActivity.this,
						R.string.successfully_transferred, Toast.LENGTH_SHORT);
			} else if ("me_balance_not_enough".equals(action)) {
				// Replaces the stored balance with the value sent in the broadcast, and setView
				// decrypts it and shows it again.
				usableBalance = intent
						.getStringExtra("balance");
				setView();
			} else if ("me_deposit_not_enough".equals(action)) {
				usableDeposit = intent
						.getStringExtra("deposit");
				setView();
			}
			// Runs for every action in the filter, so any result closes the spinner that submit
			// opened.
			stopProgressDialog();
		}
	}
}
