/*
 * Lists the account's transaction log page by page. On create it registers a receiver, shows a
 * loading dialog and requests the first page from offset 0. Replies come only as the
 * me_sync_transaction_log_list broadcast, which appends rows, switches between the list and the
 * empty-state text, and ends the pull-to-refresh animation. Pulling up asks for the next page,
 * starting at the number of rows already held. The loading dialog is closed by any received
 * broadcast, by a send failure, and in onDestroy.
 */
package com.lorsato.w.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.LorsatoApp;
import com.lorsato.w.adapter.me.BalanceAdapter;
import com.lorsato.w.base.BaseActivity;
import com.lorsato.w.components.LoadingCartoonDialog;
import com.lorsato.w.global.CommonGlobal;
import com.lorsato.w.global.MeGlobal;
import com.lorsato.w.model.TransactionLogModel;
import com.lorsato.w.pdu.IPDUStatusHandler;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;
import com.lorsato.w.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.lorsato.w.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AccountTransactionHistoryActivity extends BaseActivity implements
		OnClickListener {
	
	private ImageView mBackView;
	private TextView mNoHistoryView;
	
	private PullToRefreshListView mBalanceListView;

	private BalanceAdapter balanceAdapter;
	/**
	 * Rows from all pages received so far; its size is the start offset of the next request.
	 */
	private List<TransactionLogModel> transactionLogModelList = new ArrayList<TransactionLogModel>(0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_transaction_history_activity);
		initView();
		setListener();
		// The receiver is registered before the first request so that the reply is not missed.
		addReceiver();
		showProgressDialog();
		syncTranctionLog(0);
	}
	
	/**
	 * Requests MeGlobal.TRANSACTION_LOG_PAGE_SIZE rows starting at _startIndex. The rows arrive
	 * later as a broadcast, not through this handler, which only reacts to a send failure by
	 * closing the dialog.
	 */
	private void syncTranctionLog(int _startIndex) {
		IPDUStatusHandler iSyncTranctionLogPduStatusHandler = new IPDUStatusHandler() {

			@Override
			public void onDidSendSuccess() {

            }

            @Override
            public void onDidSendFailed() {
                stopProgressDialog();
            }
		};
		LorsatoApp
		 .getInstance(this)
		 .getRoot()
		 .getC2SCtrl()
		 .syncTransactionLog(_startIndex,MeGlobal.TRANSACTION_LOG_PAGE_SIZE,iSyncTranctionLogPduStatusHandler);
	}

	@Override
	protected void initView() {
		TextView tvTitleView = (TextView) findViewById(R.id.tv_common_title);
		tvTitleView.setText(getString(R.string.transaction_history));
		
		mNoHistoryView = (TextView)findViewById(R.id.tv_no_history);
		
		mBackView = (ImageView) findViewById(R.id.iv_back);
		mBalanceListView = (PullToRefreshListView) findViewById(R.id.list_view_balance);
	}

	@Override
	protected void setListener() {
		mBackView.setOnClickListener(this);
		mBalanceListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullUp2LoadMore();
            }
        });
	}

    private void pullUp2LoadMore() {
        // With 20 rows held, the next request starts at index 20. With none held there is no page
        // to continue, so the refresh animation is ended at once.
        if(transactionLogModelList != null && transactionLogModelList.size() > 0) {
            syncTranctionLog(transactionLogModelList.size());
        } else {
            mBalanceListView.onRefreshComplete();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}


	private MyReceiver balanceReceiver;

	class MyReceiver extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("me_sync_transaction_log_list")) {
				List<TransactionLogModel> transactionLogList = (ArrayList<TransactionLogModel>) intent
								.getSerializableExtra("transaction_log_list");
				// An empty page means there is nothing further, so the footer shows the
				// no-more-data text instead of adding rows.
				if (transactionLogList != null && transactionLogList.size() > 0) {
					transactionLogModelList.addAll(transactionLogList);
					setAdapter();
				} else {
                    mBalanceListView.getLoadingLayoutProxy(false, true).setCompleteLabel(getString(R.string.no_more_data));
                }
                // Visibility depends on the total rows held, so an empty later page keeps the
                // existing list on screen.
                if(transactionLogModelList == null || transactionLogModelList.size() == 0) {
                    mBalanceListView.setVisibility(View.GONE);
                    mNoHistoryView.setVisibility(View.VISIBLE);
                } else {
                    mBalanceListView.setVisibility(View.VISIBLE);
                    mNoHistoryView.setVisibility(View.GONE);
                }
                 // Ends the pull-up animation whether or not rows arrived.
                 mBalanceListView.onRefreshComplete();
			}
			// Runs for any action this receiver gets, outside the action check.
			stopProgressDialog();
		}
	}

	private void addReceiver() {
		IntentFilter filter = new IntentFilter();
		balanceReceiver = new MyReceiver();
		filter.addAction("me_sync_transaction_log_list");
		// From Android 13 the not-exported flag is required for runtime receivers; older versions
		// instead require senders to hold the permission named by CommonGlobal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(balanceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(balanceReceiver, filter, CommonGlobal.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}

	}

	@Override
	public void onDestroy() {
		stopProgressDialog();
		// Matches the registration made in onCreate; the dialog is closed first so it does not
		// outlive the window.
		unregisterReceiver(balanceReceiver);
		super.onDestroy();
	}

	/**
	 * The first call builds the adapter over the accumulated list; later calls pass that list to
	 * the adapter's addAll.
	 */
	public void setAdapter() {
		if (balanceAdapter == null) {
			balanceAdapter = new BalanceAdapter(this,
					transactionLogModelList);
            mBalanceListView.setAdapter(balanceAdapter);
		} else {
			balanceAdapter.addAll(transactionLogModelList);
		}
	}
	
	private LoadingCartoonDialog mCustomProgressDialog;
	private void showProgressDialog() {
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = new LoadingCartoonDialog(this, getString(R.string.product_loading));
		}
		mCustomProgressDialog.show(true);
	}
	
	private void stopProgressDialog() {
		if(mCustomProgressDialog != null) {
			mCustomProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

}
