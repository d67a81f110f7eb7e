/*
 * Shows the account's balance, frozen deposit and referral bonus. Each value is read from
 * SettingsDao as an encrypted string, decrypted with the key from getDeviceId_2, parsed as a long
 * and drawn by ManeyDisplayUtil. Opening the screen also asks the server to sync the referral
 * bonus, and the answer arrives as a "sync_referral_bonus" broadcast that redraws only that field.
 * A "me_withdraw_success" broadcast or a successful return from the recharge screen rereads all
 * three values, which requests another sync. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives as long as the screen.
 */
package com.lorsato.w.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.AccountGlobal;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.ManeyDisplayUtil;
import com.lorsato.w.utils.Validator;

/**
 * 余额 & 保证金
 *
 */
public class BalanceAndDepositActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mBackView;
	private TextView mBalanceView, mFrozenDepositView
					, mReferralBonusView
					, mTransactionHistory;
	private LinearLayout mRecharge, mWithdraw, mReferralBonus;
	private MyReceiver mReceiver;

	/**
	 * initView must run before getData, because getData writes into the views that initView looks
	 * up; the receiver is added last, after the first read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_balance_and_deposit_activity);
		initView();
		getData();
		setListener();
		addReceiver();
	}

	@Override
	protected void initView() {
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mBalanceView = (TextView) findViewById(R.id.tv_balance);
		mFrozenDepositView = (TextView) findViewById(R.id.tv_frozen_deposit);
		mReferralBonusView = (TextView) findViewById(R.id.tv_referral_bonus);
		mRecharge = (LinearLayout) findViewById(R.id.ll_recharge);
		mWithdraw = (LinearLayout) findViewById(R.id.ll_withdraw);
		mReferralBonus = (LinearLayout) findViewById(R.id.ll_referral_bonus);
		mTransactionHistory = (TextView) findViewById(R.id.tv_transaction_history);
	}

	/**
	 * A stored value that is empty or the literal text "null" is skipped, and that view keeps what
	 * the layout drew. Otherwise the decrypted text must parse as a long. After the three fields
	 * are shown, a bonus sync is sent whose reply comes back by broadcast.
	 */
	private void getData() {
		String balanceCash = SettingsDao.getValueByName("cash");
		if (!Validator.isEmpty(balanceCash) && !"null".equals(balanceCash)) {
			long accountCashStr = Long.parseLong(new AESCipher()
					.decryptString(balanceCash, LorsatoApp
							.getInstance(this).getDeviceId_2()));
			ManeyDisplayUtil.showManey(mBalanceView, accountCashStr, this);
		}
		String frozenDeposit = SettingsDao.getValueByName("cashFrozen");
		if (!Validator.isEmpty(frozenDeposit) && !"null".equals(frozenDeposit)) {
			long frozenDepositCashStr = Long.parseLong(new AESCipher()
					.decryptString(frozenDeposit, LorsatoApp
							.getInstance(this).getDeviceId_2()));
			ManeyDisplayUtil.showManey(mFrozenDepositView, frozenDepositCashStr, this);
		}
		// 显示推荐奖金
		showReferralBonus();
		// 同步推荐奖金
		LorsatoApp.getInstance().getRoot().getC2SCtrl().syncReferralBonus();
	}

	/**
	 * Rereads only the referral bonus. It is used on first load and again when the sync broadcast
	 * signals a new stored value, so the other two fields are not redrawn then.
	 */
	private void showReferralBonus(){
		String referralBonusStr = SettingsDao.getValueByName("referralBonus");
		if (!Validator.isEmpty(referralBonusStr) && !"null".equals(referralBonusStr)) {
			long referralBonus = Long.parseLong(new AESCipher()
					.decryptString(referralBonusStr, LorsatoApp
							.getInstance(this).getDeviceId_2()));
			ManeyDisplayUtil.showManey(mReferralBonusView, referralBonus, this);
		}
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mRecharge.setOnClickListener(this);
		mWithdraw.setOnClickListener(this);
		mReferralBonus.setOnClickListener(this);
		mTransactionHistory.setOnClickListener(this);
	}

	/**
	 * Recharge is the only target started for a result, so only a finished recharge refreshes the
	 * totals through onActivityResult; a withdrawal is picked up through its broadcast instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.ll_referral_bonus:
			Intent referral_b = new Intent(this, ReferralBonusActivity.class);
			startActivity(referral_b);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		case R.id.tv_transaction_history:
			Intent intent = new Intent(this,
					AccountTransactionHistoryActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		case R.id.ll_recharge:
			Intent rechareIntent = new Intent(this, RechargeActivity.class);
			startActivityForResult(rechareIntent, AccountGlobal.FOR_RECHARGE);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		case R.id.ll_withdraw:
			Intent withdrawIntent = new Intent(this, WithdrawActivity.class);
			startActivity(withdrawIntent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		}
	}

	private void addReceiver(){
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("me_withdraw_success");
		filter.addAction("sync_referral_bonus");
		mReceiver = new MyReceiver();
		// From Android 13 the not-exported flag keeps other apps from reaching this receiver.
		// Older versions get the same limit by requiring senders to hold the app's permission, and
		// the null handler makes onReceive run on the main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 充值后更新余额
		if (resultCode == RESULT_OK && requestCode == AccountGlobal.FOR_RECHARGE) {
			getData();
		}
	}

	/**
	 * RESULT_OK is returned whether or not anything changed, so the calling screen can refresh its
	 * own view of the account.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Runs on the main thread, so it may touch the views directly. A withdrawal redraws all three
	 * fields and starts a new sync; a sync redraws only the bonus.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("me_withdraw_success".equals(action)) {
					// 提现成功广播
					getData();
			} else if("sync_referral_bonus".equals(action)){
					// 同步推荐奖金广播
					showReferralBonus();
			}
		}
	}
}
