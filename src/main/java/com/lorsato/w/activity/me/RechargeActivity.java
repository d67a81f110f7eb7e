/*
 * Lets the user enter a recharge amount and pay it through one of four choices: a bank-transfer
 * instructions dialog, WeChat, a bank or credit card flow, or Alipay. A tap checks the amount and
 * asks for confirmation. It then sends a request through the app's C2S controller. Results come
 * back as broadcasts to MyReceiver, which sends the WeChat pay request, opens ProductPayActivity
 * with a pay key, or runs Alipay's PayTask on a worker thread whose result returns through
 * MyHandler. Each successful path sets RESULT_OK and closes the screen.
 */
package com.lorsato.w.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.activity.interfaces.IProductWXOrderQuery;
import com.lorsato.w.activity.product.ProductPayActivity;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.CommonDialog;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.model.ProductWXPayReqModel;
import com.lorsato.w.utils.AliPayResult;
import com.lorsato.w.utils.DeviceUtil;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.Validator;
import com.lorsato.w.wx.WeChat;

import java.lang.ref.WeakReference;

public class RechargeActivity extends BaseActivity implements View.OnClickListener, IProductWXOrderQuery {

	/**
	 * Message code that tags the Alipay result string passed from the worker thread to MyHandler.
	 */
	private static final int ALIPAY_RESULT = 1;
	private EditText mRechargeAmount;
	private LinearLayout mCreditOrBankRchargeLayout;
	private LinearLayout mAliPayLayout;
	private LinearLayout mWechatRechargeLayout;
	private LinearLayout mBankRechargeLayout;
	private ImageView mBackView;
	private ProgressSpinnerDialog mProgressDialog;
	private MyReceiver mReceiver;
	private WeChat weChat;
	/**
	 * Receipt from the latest WeChat prepay response. It is only set once a
	 * me_get_wx_pay_id_success broadcast has arrived, and onWXPaySuccess sends it to query the
	 * order.
	 */
	private String receipt;
	private MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_recharge_activity);
		// weChat must exist before initView runs, because initView calls createPayWXAPI on it.
		weChat = new WeChat(this);
		initView();
		setListener();
		addReceiver();
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mRechargeAmount = (EditText) findViewById(R.id.et_recharge_amount);
		mBankRechargeLayout = (LinearLayout) findViewById(R.id.ll_bank_transfer);
		mWechatRechargeLayout = (LinearLayout) findViewById(R.id.ll_wechat_pay);
		mCreditOrBankRchargeLayout = (LinearLayout) findViewById(R.id.ll_bank_or_credit_pay);
		mAliPayLayout = (LinearLayout) findViewById(R.id.ll_ali_pay_layout);
		// Built here on the main thread, so its messages are handled on the main looper and may
		// touch views and show toasts.
		mHandler = new MyHandler(this);
		weChat.createPayWXAPI();

	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mBankRechargeLayout.setOnClickListener(this);
		mWechatRechargeLayout.setOnClickListener(this);
		mCreditOrBankRchargeLayout.setOnClickListener(this);
		mAliPayLayout.setOnClickListener(this);
		// 以小数点开头时自动在前面补0，同时只能输入两位小数
		mRechargeAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing "." gives "0.", and pasting ".5" gives "0.5". The cursor is moved to the
				// end because setText resets it. setText fires this watcher again, but the new
				// text no longer starts with a dot, so the change does not repeat.
				String priceText = mRechargeAmount.getText().toString();
				if (!TextUtils.isEmpty(priceText)
						&& priceText.startsWith(".")) {
					mRechargeAmount.setText("0" + priceText);
					mRechargeAmount.setSelection(mRechargeAmount.getText().length());

				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String amount = mRechargeAmount.getText()
						.toString();
				int editStart = mRechargeAmount.getSelectionStart();
				int editEnd = mRechargeAmount.getSelectionEnd();
				if (!TextUtils.isEmpty(amount) && amount.contains(".")) {
					// Counts the digits after the dot. For "3.456" that is length 5 minus 1 minus
					// index 1, which is 3. Since that is more than 2, the character just before
					// the cursor is removed, which is the one just typed.
					if ((amount.length() - 1 - amount.indexOf(".")) > 2) {
						s.delete(editStart - 1, editEnd);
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
		case R.id.ll_bank_transfer:
			new CommonDialog(this)
					.setTitle(getString(R.string.bank_tansfer))
					.setMessage(
							getString(R.string.bank_transfer_recharge_instructions))
					.setPositiveButton(getString(R.string.ok),
							new CommonDialog.OnClickCallback() {

								@Override
								public void onClick() {

								}
							}).show();
			break;
		case R.id.ll_bank_or_credit_pay:
			// Bank/credit and Alipay need a valid phone number in the local account first;
			// otherwise a dialog offers the bind-phone screen. The WeChat choice goes straight to
			// the amount check.
			if (isExitedPhone())
				checkBeforeRecharge(2);
			else
				setPhoneInfo();
			break;
		case R.id.ll_wechat_pay:
			checkBeforeRecharge(1);
			break;
		case R.id.ll_ali_pay_layout:
			if (isExitedPhone())
				checkBeforeRecharge(3);
			else
				setPhoneInfo();
			break;

		default:
			break;
		}
	}

	/**
	 * 判断本地手机号码是否有效
	 */
	private boolean isExitedPhone() {
		// Reads the phone number of the current account held in the app root. The result depends
		// only on Validator.isPhoneValid.
		String phoneInLocal = LorsatoApp.getInstance(this).getRoot().getMe()
				.accountInfo.getPhone();
		return Validator.isPhoneValid(phoneInLocal);
	}

	private void setPhoneInfo() {
		CommonDialog payPassDialog = new CommonDialog(this);
		payPassDialog
				.setMessage(getString(R.string.need_set_phone))
				.setPositiveButton(getString(R.string.bind_phone),
						new CommonDialog.OnClickCallback() {
							@Override
							public void onClick() {
								Intent bindIntent = new Intent(
										RechargeActivity.this,
										SetPhoneActivity.class);
								// Opens SetPhoneActivity with a slide-in animation; this screen
								// stays open underneath.
								bindIntent.putExtra("type_of_set_paypass", AccountGlobal.TYPE_ACCOUNT_SET_PHONE);
								startActivity(bindIntent);
								overridePendingTransition(
										R.anim.slide_left_in,
										R.anim.slide_left_out);
							}

						}).setNegativeButton(getString(R.string.cancel), null)
				.show();
	}

	/**
	 * type selects the channel: 1 is WeChat, 2 is rechargeWechat's sibling recharge99Bill for bank
	 * or credit, and 3 is Alipay. The amount text is sent as typed, not as the converted value.
	 */
	private void checkBeforeRecharge(final int type) {
		final String amountText = mRechargeAmount.getText().toString();
		if (!TextUtils.isEmpty(amountText)) {
			// Converts to hundredths: "12.5" becomes 1250. The accepted range of 100 to 200000
			// therefore means 1.00 to 2000.00 as typed. Empty text shows the same limit dialog as
			// an out-of-range amount.
			long amount = (long) (Double.parseDouble(amountText) * 100);
			if (amount >= 100 && amount <= 200000) {
				new CommonDialog(RechargeActivity.this)
						.setMessage(
								String.format(
										getString(R.string.recharge_cost),
										ManeyDisplayUtil.getManey(amount)))
						.setPositiveButton(getString(R.string.ok),
								new CommonDialog.OnClickCallback() {

									@Override
									public void onClick() {
										// The network is checked only when the user confirms.
										// Without a connection nothing is sent and only a toast
										// appears.
										if (DeviceUtil
												.isNetConnected(RechargeActivity.this)) {
											switch (type) {
											case 1:
												LorsatoApp.getInstance(
														RechargeActivity.this)
														.getRoot()
														.getC2SCtrl()
														.rechargeWechat(
																amountText,
																getString(R.string.deal_wx_recharge),
																null);
												break;
											case 2:
												LorsatoApp.getInstance(
														RechargeActivity.this)
														.getRoot()
														.getC2SCtrl()
														.recharge99Bill(
																amountText,
																getString(R.string.bank_recharge),
																null);
												break;
											case 3:
												LorsatoApp.getInstance(
														RechargeActivity.this)
														.getRoot()
														.getC2SCtrl()
														.rechargeAlipay(
																amountText,
																getString(R.string.bank_recharge),
																null);
												break;
											default:
												break;
											}

											// The spinner is shown only after a request is sent.
											// The receiver dismisses it when any result broadcast
											// arrives.
											showProgressDialog();
										} else {
											Toast.makeText(
													RechargeActivity.this,
													getString(R.string.net_error),
													Toast.LENGTH_SHORT).show();
										}
									}
								})
						.setNegativeButton(getString(R.string.cancel), null)
						.show();
			} else {
				new CommonDialog(RechargeActivity.this)
						.setMessage(getString(R.string.recharge_limit))
						.setPositiveButton(getString(R.string.ok),
								new CommonDialog.OnClickCallback() {

									@Override
									public void onClick() {

									}
								}).show();
			}
		} else {
			new CommonDialog(RechargeActivity.this)
					.setMessage(getString(R.string.recharge_limit))
					.setPositiveButton(getString(R.string.ok),
							new CommonDialog.OnClickCallback() {

								@Override
								public void onClick() {

								}
							}).show();
		}
	}

	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("me_get_wx_pay_id_success");
		filter.addAction("me_get_wx_pay_id_failed");
		filter.addAction("me_get_wx_pay_success");
		filter.addAction("me_get_pay_key_success");
		filter.addAction("me_get_pay_key_failed");
		filter.addAction("action_recharge_alipay_order_info_failed");
		filter.addAction("action_recharge_alipay_order_info_success");
		mReceiver = new MyReceiver();
		// On API 33 and later the receiver is marked not exported. Older versions instead require
		// senders to hold the app's own permission string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			if ("me_get_wx_pay_id_success"
					.equals(action)) {
				// The prepay model supplies both the receipt kept for the later order query and
				// the data WeChat needs to open its pay screen.
				ProductWXPayReqModel productWXPayReqModel = (ProductWXPayReqModel) intent
						.getSerializableExtra("wx_prepay_id");
				receipt = productWXPayReqModel.getReceipt();
				weChat.sendPayReq(productWXPayReqModel);

			} else if ("me_get_wx_pay_id_failed"
					.equals(action)) {
				stopProgressDialog();
			} else if ("me_get_wx_pay_success"
					.equals(action)) {
				stopProgressDialog();
				// Only a result extra of 1 counts as success. A missing extra defaults to -1 and
				// shows the payment error.
				if (intent.getIntExtra(
						"me_wx_pay_result", -1) == 1) {
					RechargeActivity.this.setResult(RESULT_OK, getIntent());
					onBackPressed();
				} else {
					Toast.makeText(RechargeActivity.this,
							getString(R.string.deal_pay_error),
							Toast.LENGTH_SHORT).show();
				}
			} else if ("me_get_pay_key_success"
					.equals(action)) {
				String key = intent.getStringExtra("pay_key");
				Intent startProductPay = new Intent(RechargeActivity.this,
						ProductPayActivity.class);
				startProductPay
						.putExtra("pay_key", key);
				// Started for result with FOR_PAY. onActivityResult closes this screen when that
				// activity returns RESULT_OK with data.
				startActivityForResult(startProductPay, AccountGlobal.FOR_PAY);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			} else if ("me_get_pay_key_failed".equals(action)) {
				Toast.makeText(RechargeActivity.this,
						getString(R.string.pay_key_error), Toast.LENGTH_SHORT)
						.show();
			} else if ("action_recharge_alipay_order_info_success"
					.equals(action)) {
				RechargeActivity.this.stopProgressDialog();
				// PayTask.pay blocks while the Alipay flow runs, so it is called on a new thread.
				// Its result string goes back to the main thread through mHandler.
				new Thread() {
					@Override
					public void run() {
						String orderInfo = intent
								.getStringExtra("pay_key");
						PayTask alipay = new PayTask(RechargeActivity.this);
						String result = alipay.pay(orderInfo, true);
						Message msg = new Message();
						msg.what = ALIPAY_RESULT;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}

				}.start();
			}else if ("action_recharge_alipay_order_info_failed"
					.equals(action)) {
				Toast.makeText(RechargeActivity.this,
						getString(R.string.pay_key_error), Toast.LENGTH_SHORT)
						.show();
			}
			
			else {
				Toast.makeText(RechargeActivity.this,
						getString(R.string.load_error), Toast.LENGTH_SHORT)
						.show();
			}
			// Runs after every broadcast, including a successful WeChat prepay, so the spinner is
			// gone while the user pays in the other app.
			stopProgressDialog();
		}

	}

	/**
	 * Holds the activity only weakly, so a pending Alipay message does not keep a finished
	 * activity in memory.
	 */
	static class MyHandler extends Handler {
		WeakReference<RechargeActivity> mActivity;

		MyHandler(RechargeActivity activity) {
			mActivity = new WeakReference<RechargeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RechargeActivity theActivity = mActivity.get();
			switch (msg.what) {
			case ALIPAY_RESULT:
				// AliPayResult parses the raw string returned by PayTask; only its status code is
				// used here.
				AliPayResult payResult = new AliPayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					theActivity.setResult(RESULT_OK);
					theActivity.onBackPressed();
					Toast.makeText(
							theActivity,
							theActivity.getString(R.string.recharge_success),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// Status "8000" shows an in-progress message and keeps the screen open. Every
					// other status shows the payment error.
					Toast.makeText(
							theActivity,
							theActivity.getString(R.string.meeting_alipay_result_insession),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(theActivity,
							theActivity.getString(R.string.deal_pay_error),
							Toast.LENGTH_SHORT).show();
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

	/**
	 * One dialog instance is created on first use and reused for later requests.
	 */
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
	protected void onDestroy() {
		stopProgressDialog();
		// Unregisters the receiver registered in onCreate, before the superclass tears the
		// activity down.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three conditions must hold, so a cancelled or data-less return from the pay screen
		// leaves this screen open.
		if (resultCode == RESULT_OK && data != null && requestCode == AccountGlobal.FOR_PAY) {
			setResult(RESULT_OK);
			onBackPressed();
		}
	}

	@Override
	public void onWXPaySuccess() {
		// Called once WeChat reports success. The order is then queried on the server using the
		// receipt saved from the prepay broadcast.
		LorsatoApp.getInstance(this).getRoot().getC2SCtrl()
				.queryMeWXOrder(receipt);
	}

	@Override
	public void onWXPayFailed() {

		Toast.makeText(this, getString(R.string.deal_pay_error),
				Toast.LENGTH_SHORT).show();

	}
}
