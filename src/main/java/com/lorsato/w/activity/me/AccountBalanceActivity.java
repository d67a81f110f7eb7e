/*
 * Shows the account balance and a paged transaction log. On creation it reads the stored encrypted
 * balance (in cents), formats it into the title, registers MyReceiver for the log-sync broadcast,
 * shows a spinner and requests the first page from offset 0. Results come back only through that
 * broadcast, which updates and re-stores the balance and appends the page to the list. Pulling up
 * requests the next page, starting at the number of rows already loaded.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.me.BalanceAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.ProgressSpinnerDialog;
import com.lorsato.w.dao.SettingsDao;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeGlobal;
import com.lorsato.w.model.TransactionLogModel;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;
import com.lorsato.w.utils.AESCipher;
import com.lorsato.w.utils.MyToastUtil;
import com.lorsato.w.utils.Validator;

import java.util.ArrayList;
import java.util.List;

public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBackView;
	private TextView tvRemainMoney;
	
	//消费记录
	private PullToRefreshListView mBalanceListView;
	/**
	 * Starts empty and is handed to the adapter when the first non-empty page arrives;
	 * pullUp2LoadMore uses its size as the next start index.
	 */
	private List<TransactionLogModel> transactionLogModelList = new ArrayList<TransactionLogModel>(0);
	private BalanceAdapter balanceAdapter;
	
	// 余额，分为单位的余额
	private int balanceRemain = 0;

	private ProgressSpinnerDialog mCustomProgressDialog;
	
	private MyReceiver balanceReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_balance_activity);

		initView();

		addReceiver();

		// 显示进度盘
		showProgressDialog();

		// Offset 0 fetches the first page of MeGlobal.TRANSACTION_LOG_PAGE_SIZE rows; the spinner
		// shown above is dismissed by MyReceiver or by a send failure.
		syncTranctionLog(0);
	}

	/**
	 * Only reports whether the request was sent. Success does nothing here because the data
	 * arrives later as the "me_sync_transaction_log_list" broadcast; a send failure only dismisses
	 * the spinner.
	 */
	private void syncTranctionLog(int _startIndex) {
		IPDUStatusHandler iSyncTranctionLogPduStatusHandler = new IPDUStatusHandler() {

			public void onDidSendSuccess() {
			}

			public void onDidSendFailed() {
				stopProgressDialog();
			}
		};

		LorsatoApp.getInstance(this).getRoot().getC2SCtrl().syncTransactionLog(_startIndex, MeGlobal.TRANSACTION_LOG_PAGE_SIZE, iSyncTranctionLogPduStatusHandler);
	}

	@Override
	protected void initView() {
		tvRemainMoney = (TextView) findViewById(R.id.tv_common_title);
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mBalanceListView = (PullToRefreshListView) findViewById(R.id.list_view_balance);
		// The cached balance is stored encrypted with the device id, so the literal text "null"
		// and empty values are skipped and balanceRemain stays 0; a decrypted value that is not an
		// integer makes parseInt throw.
		String balanceCash = SettingsDao.getValueByName("cash");
		if(!Validator.isEmpty(balanceCash) && !"null".equals(balanceCash)) {
			balanceRemain = Integer.parseInt(new AESCipher().decryptString(balanceCash, LorsatoApp.getInstance(this).getDeviceId_2()));
		}
		setBalanceTitle();
		setListener();
	}

	/**
	 * Turns the cents value into a two-decimal string: 5 becomes "0.05", 42 becomes "0.42" and
	 * 12345 becomes "123.45"; zero or negative values show "0.00".
	 */
	private void setBalanceTitle() {
		String title = String.format(getString(R.string.balance_remain), "0.00");
		if (balanceRemain > 0) {
			String maneyString = Integer.toString(balanceRemain);
			if (maneyString.length() == 1) {
				title = String.format(getString(R.string.balance_remain), "0.0" + maneyString);
			} else if (maneyString.length() == 2) {
				title = String.format(getString(R.string.balance_remain), "0." + maneyString);
			} else {
				title = String.format(getString(R.string.balance_remain), maneyString.substring(0, maneyString.length() - 2) + "." + maneyString.substring(maneyString.length() - 2));
			}
		}
		tvRemainMoney.setText(title);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);

		mBalanceListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉刷新
				pullUp2LoadMore();
			}
		});

	}

	private void pullUp2LoadMore() {
		// With nothing loaded yet there is no offset to continue from, so the pull indicator is
		// just closed.
		if (transactionLogModelList != null && transactionLogModelList.size() > 0) {
			syncTranctionLog(transactionLogModelList.size());
		} else {
			mBalanceListView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		balanceReceiver = new MyReceiver();

		filter.addAction("me_sync_transaction_log_list");
		// From API 33 the receiver is registered as not exported; older versions limit senders
		// with a permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(balanceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(balanceReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	public void onDestroy() {
		stopProgressDialog();
		// Must pair with the registration in onCreate, otherwise the receiver leaks after the
		// activity is gone.
		unregisterReceiver(balanceReceiver);
		super.onDestroy();
	}

	private void showProgressDialog() {
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = new ProgressSpinnerDialog(this, getString(R.string.product_loading));
		}
		mCustomProgressDialog.show(true);
	}

	private void stopProgressDialog() {
		if (mCustomProgressDialog != null) {
			mCustomProgressDialog.dismiss();
		}
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("me_sync_transaction_log_list")) {
				stopProgressDialog();
				List<TransactionLogModel> transactionLogList = new ArrayList<TransactionLogModel>(0);
				// A missing extra gives 0, which passes the check and resets the balance to 0;
				// only negative values leave the balance and stored cache untouched.
				int accountCash = intent.getIntExtra("action_cash", 0);
				if(accountCash > -1) {
					balanceRemain = accountCash;
					setBalanceTitle();
					// Re-encrypts the new value so the next initView shows it before any sync
					// finishes.
					SettingsDao.updateValue("cash", new AESCipher().encryptString(Integer.toString(accountCash), LorsatoApp.getInstance(AccountBalanceActivity.this).getDeviceId_2()));
				}
				transactionLogList = (ArrayList<TransactionLogModel>) intent.getSerializableExtra("transaction_log_list");
				if (transactionLogList != null && transactionLogList.size() > 0) {
					
					// The first page creates the adapter over transactionLogModelList; later pages
					// are appended through the adapter.
					if(balanceAdapter == null) {
						transactionLogModelList.addAll(transactionLogList);
						balanceAdapter = new BalanceAdapter(AccountBalanceActivity.this, transactionLogModelList);
						mBalanceListView.setAdapter(balanceAdapter);
					} else {
						balanceAdapter.addAll(transactionLogList);
					}
					
				} else {
					// An empty or missing page is taken to mean there are no more records.
					MyToastUtil.showToast(AccountBalanceActivity.this, R.string.post_have_no_more, Toast.LENGTH_SHORT);
				}
				// Runs for every broadcast so the pull-to-refresh indicator never stays open.
				mBalanceListView.onRefreshComplete();
			}
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
