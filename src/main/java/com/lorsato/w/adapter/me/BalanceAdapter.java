/*
 * Backs a list of account transaction records, binding each TransactionLogModel to a row that
 * shows its id, a type label chosen from the record's type code, the time, a comment, and optional
 * cash and deposit change rows. The list is held by reference and replaced as a whole through
 * addAll, which then asks the list view to redraw. getView inflates a row once and caches its
 * child views in a ViewHold stored as the row's tag. On every bind it first makes the comment
 * visible, then lets the type switch adjust visibilities, and finally decides the cash and deposit
 * rows from the record's change amounts.
 */
package com.lorsato.w.adapter.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsato.w.R;
import com.lorsato.w.global.MeGlobal;
import com.lorsato.w.model.TransactionLogModel;
import com.lorsato.w.utils.ManeyDisplayUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额信息
 * 
 */
public class BalanceAdapter extends BaseAdapter {

	/**
	 * Used to inflate row layouts and to resolve the label and format strings.
	 */
	private Context mContext;
	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	private List<TransactionLogModel> transactionLogModelList;

	public BalanceAdapter(Context mContext, List<TransactionLogModel> transactionLogModelList) {
		super();
		this.mContext = mContext;
		this.transactionLogModelList = transactionLogModelList;
	}

	/**
	 * Replaces the held list with the given one rather than appending to it, then calls
	 * notifyDataSetChanged so the list view calls getCount and getView again.
	 */
	public void addAll(List<TransactionLogModel> transactionLogModelList){
		this.transactionLogModelList = transactionLogModelList;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {

		return transactionLogModelList == null ? 0 : transactionLogModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return transactionLogModelList == null ? null : transactionLogModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows the row rather than the record.
		return position;
	}

	/**
	 * convertView may be a row left over from another record, so getView rebinds every child it
	 * touches.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransactionLogModel model = transactionLogModelList.get(position);
		ViewHold mHold;
		if (convertView == null) {
			// A null parent is what the InflateParams suppression covers; the list view attaches
			// the returned row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.balance_list_view_item_layout, null);
			mHold = new ViewHold();
			mHold.mTypeView = (TextView) convertView.findViewById(R.id.tv_transaction_type);
			mHold.mChangeMoneyView = (TextView) convertView.findViewById(R.id.tv_change_money);
			mHold.mIdView = (TextView) convertView.findViewById(R.id.tv_transaction_id);
			mHold.mChangeCashView = (TextView) convertView.findViewById(R.id.tv_change_cash);
			mHold.mNewCashView = (TextView) convertView.findViewById(R.id.tv_new_cash);
			mHold.mChangeFrozenView = (TextView) convertView.findViewById(R.id.tv_change_frozen);
			mHold.mNewCashFrozenView = (TextView) convertView.findViewById(R.id.tv_new_cash_frozen);
			mHold.mChangeDepositView = (TextView) convertView.findViewById(R.id.tv_change_deposit);
			mHold.mNewDepositView = (TextView) convertView.findViewById(R.id.tv_new_deposit);
			mHold.mTimeView = (TextView) convertView.findViewById(R.id.tv_time);
			mHold.mCommentView = (TextView) convertView.findViewById(R.id.tv_comment);
			mHold.mCashLayout = (LinearLayout) convertView.findViewById(R.id.ll_cash);
			mHold.mDepositLayout = (LinearLayout) convertView.findViewById(R.id.ll_deposit);
			mHold.mFrozenLayout = (LinearLayout) convertView.findViewById(R.id.ll_cash_frozen);
			// Storing the holder as the tag lets a reused row skip all of these findViewById
			// lookups.
			convertView.setTag(mHold);
		} else {
			mHold = (ViewHold) convertView.getTag();
		}

		// The transaction_id string resource is a format string whose placeholder receives the
		// record's transaction id.
		mHold.mIdView.setText(String.format(mContext.getString(R.string.transaction_id), model.getTransactionId()));

		// Reset first because a reused row may still have the comment hidden by an earlier
		// record's case; the cases below hide it again where needed.
		mHold.mCommentView.setVisibility(View.VISIBLE);
		// transaction type codes
		switch (model.getType()) {
		// Case labels must be compile-time constants from MeGlobal. Each case sets the type label,
		// and most hide the change-money text. The freeze and release deposit cases and the
		// wechat, 99bill and alipay pay and refund cases instead show the record's content in it
		// and hide the comment.
		case MeGlobal.TRANSACTION_CASH_IN:
			mHold.mTypeView.setText(mContext.getString(R.string.cash_in));
			mHold.mChangeMoneyView.setVisibility(View.GONE);

			break;
		case MeGlobal.TRANSACTION_CASH_OUT:
			mHold.mTypeView.setText(mContext.getString(R.string.cash_out));
			mHold.mChangeMoneyView.setVisibility(View.GONE);

			break;
		case MeGlobal.TRANSACTION_BALANCE_PAY:
			mHold.mTypeView.setText(mContext.getString(R.string.balance_pay));
			mHold.mChangeMoneyView.setVisibility(View.GONE);

			break;
		case MeGlobal.TRANSACTION_BALANCE2DEPOSIT:
			mHold.mTypeView.setText(mContext.getString(R.string.balance2deposit));
			mHold.mChangeMoneyView.setVisibility(View.GONE);

			break;
		case MeGlobal.TRANSACTION_DEPOSIT2BALANCE:
			mHold.mTypeView.setText(mContext.getString(R.string.deposit2balance));
			mHold.mChangeMoneyView.setVisibility(View.GONE);

			break;
		case MeGlobal.TRANSACTION_EARNING:
			mHold.mTypeView.setText(mContext.getString(R.string.earning));
			mHold.mChangeMoneyView.setVisibility(View.GONE);

			break;
		case MeGlobal.TRANSACTION_BALANCE_REFUND:
			mHold.mTypeView.setText(mContext.getString(R.string.balance_refund));
			mHold.mChangeMoneyView.setVisibility(View.GONE);

			break;
		case MeGlobal.TRANSACTION_DEDUCT_DEPOSIT:
			mHold.mTypeView.setText(mContext.getString(R.string.deduct_deposit));
			mHold.mChangeMoneyView.setVisibility(View.GONE);

			break;
		case MeGlobal.TRANSACTION_FREEZE_DEPOSIT:
			mHold.mTypeView.setText(mContext.getString(R.string.freeze_deposit));
			mHold.mChangeMoneyView.setVisibility(View.VISIBLE);
			mHold.mCommentView.setVisibility(View.GONE);
			// The cash and deposit layouts hidden here are set again after the switch by the
			// change-amount checks; only the frozen layout keeps the state set here.
			mHold.mCashLayout.setVisibility(View.GONE);
			mHold.mDepositLayout.setVisibility(View.GONE);
			mHold.mFrozenLayout.setVisibility(View.GONE);
			mHold.mChangeMoneyView.setText(model.getContent());
			break;
		case MeGlobal.TRANSACTION_RELEASE_DEPOSIT:
			mHold.mTypeView.setText(mContext.getString(R.string.release_deposit));
			mHold.mChangeMoneyView.setVisibility(View.VISIBLE);
			mHold.mCommentView.setVisibility(View.GONE);
			mHold.mCashLayout.setVisibility(View.GONE);
			mHold.mDepositLayout.setVisibility(View.GONE);
			mHold.mFrozenLayout.setVisibility(View.GONE);
			mHold.mChangeMoneyView.setText(model.getContent());
			break;
		case MeGlobal.TRANSACTION_REFERRAL_BONUS:
			mHold.mTypeView.setText(mContext.getString(R.string.referral_luck_money));
			mHold.mChangeMoneyView.setVisibility(View.GONE);
			break;	
		case MeGlobal.TRANSACTION_SYSTEM_RECHARGE:
			mHold.mTypeView.setText(mContext.getString(R.string.system_recharge));
			mHold.mChangeMoneyView.setVisibility(View.GONE);
			break;
		case MeGlobal.TRANSACTION_SYSTEM_DEDUCT:
			mHold.mTypeView.setText(mContext.getString(R.string.system_deduct));
			mHold.mChangeMoneyView.setVisibility(View.GONE);
			break;
		case MeGlobal.TRANSACTION_SEND_LUCKMONEY:
			mHold.mTypeView.setText(mContext.getString(R.string.send_luck_money));
			// Unlike the other lucky money cases, sending also hides the comment line.
			mHold.mCommentView.setVisibility(View.GONE);
			mHold.mChangeMoneyView.setVisibility(View.GONE);
			break;
		case MeGlobal.TRANSACTION_RECEIVE_LUCKYMONEY:
			mHold.mTypeView.setText(mContext.getString(R.string.receive_luck_money));
			mHold.mChangeMoneyView.setVisibility(View.GONE);
			try {
				// The content is read as a JSON object with string fields name and id. These fill
				// the receive_lucky_money format string, and the result is written back into the
				// model so the comment line at the end of getView shows it.
				JSONObject jsonObj = new JSONObject(model.getContent());
				String name = jsonObj.getString("name");
				String receId = jsonObj.getString("id");
				String content = String.format(mContext.getString(R.string.receive_lucky_money),name,receId);
				model.setContent(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case MeGlobal.TRANSACTION_REFUND_LUCKYMONEY:
			mHold.mTypeView.setText(mContext.getString(R.string.refund_luck_money));
			mHold.mChangeMoneyView.setVisibility(View.GONE);
			break;
		// The _NEW deposit variants reuse the older labels but keep the change-money text hidden
		// and hide the comment and the deposit layout. The check after the switch still decides
		// the deposit layout's final state.
		case MeGlobal.TRANSACTION_DEDUCT_DEPOSIT_NEW:
			mHold.mTypeView.setText(mContext.getString(R.string.deduct_deposit));
			mHold.mChangeMoneyView.setVisibility(View.GONE);
			mHold.mCommentView.setVisibility(View.GONE);
			mHold.mDepositLayout.setVisibility(View.GONE);
			break;
		case MeGlobal.TRANSACTION_FREEZE_DEPOSIT_NEW:
			mHold.mTypeView.setText(mContext.getString(R.string.freeze_deposit));
			mHold.mChangeMoneyView.setVisibility(View.GONE);
			mHold.mCommentView.setVisibility(View.GONE);
			mHold.mDepositLayout.setVisibility(View.GONE);
			break;
		case MeGlobal.TRANSACTION_RELEASE_DEPOSIT_NEW:
			mHold.mTypeView.setText(mContext.getString(R.string.release_deposit));
			mHold.mChangeMoneyView.setVisibility(View.GONE);
			mHold.mCommentView.setVisibility(View.GONE);
			mHold.mDepositLayout.setVisibility(View.GONE);
			break;
			
		// Gateway pay and refund cases show the record's content as the change-money text instead
		// of the comment; the matching recharge cases keep the default layout.
		case MeGlobal.TRANSACTION_WECHAT_PAY:
			mHold.mTypeView.setText(mContext.getString(R.string.wechat_pay));
			mHold.mChangeMoneyView.setVisibility(View.VISIBLE);
			mHold.mCommentView.setVisibility(View.GONE);
			mHold.mCashLayout.setVisibility(View.GONE);
			mHold.mDepositLayout.setVisibility(View.GONE);
			mHold.mChangeMoneyView.setText(model.getContent());
			break;
		case MeGlobal.TRANSACTION_WECHAT_REFUND:
			mHold.mTypeView.setText(mContext.getString(R.string.wechat_refund));
			mHold.mChangeMoneyView.setVisibility(View.VISIBLE);
			mHold.mCommentView.setVisibility(View.GONE);
			mHold.mCashLayout.setVisibility(View.GONE);
			mHold.mDepositLayout.setVisibility(View.GONE);
			mHold.mChangeMoneyView.setText(model.getContent());
			break;
		case MeGlobal.TRANSACTION_WECHAT_RECHARGE:
			mHold.mTypeView.setText(mContext.getString(R.string.wechat_recharge));
			mHold.mChangeMoneyView.setVisibility(View.GONE);
			break;
		case MeGlobal.TRANSACTION_99BILL_PAY:
			mHold.mTypeView.setText(mContext.getString(R.string.bill_pay));
			mHold.mChangeMoneyView.setVisibility(View.VISIBLE);
			mHold.mCommentView.setVisibility(View.GONE);
			mHold.mCashLayout.setVisibility(View.GONE);
			mHold.mDepositLayout.setVisibility(View.GONE);
			mHold.mChangeMoneyView.setText(model.getContent());
			break;
		case MeGlobal.TRANSACTION_99BILL_REFUND:
			mHold.mTypeView.setText(mContext.getString(R.string.bill_refund));
			mHold.mChangeMoneyView.setVisibility(View.VISIBLE);
			mHold.mCommentView.setVisibility(View.GONE);
			mHold.mCashLayout.setVisibility(View.GONE);
			mHold.mDepositLayout.setVisibility(View.GONE);
			mHold.mChangeMoneyView.setText(model.getContent());
			break;
		case MeGlobal.TRANSACTION_99BILL_RECHARGE:
			mHold.mTypeView.setText(mContext.getString(R.string.bill_recharge));
			mHold.mChangeMoneyView.setVisibility(View.GONE);
			break;
		case MeGlobal.TRANSACTION_ALIPAY_PAY:
			mHold.mTypeView.setText(mContext.getString(R.string.alipay_pay));
			mHold.mChangeMoneyView.setVisibility(View.VISIBLE);
			mHold.mCommentView.setVisibility(View.GONE);
			mHold.mCashLayout.setVisibility(View.GONE);
			mHold.mDepositLayout.setVisibility(View.GONE);
			mHold.mChangeMoneyView.setText(model.getContent());
			break;
		case MeGlobal.TRANSACTION_ALIPAY_REFUND:
			mHold.mTypeView.setText(mContext.getString(R.string.alipay_refund));
			mHold.mChangeMoneyView.setVisibility(View.VISIBLE);
			mHold.mCommentView.setVisibility(View.GONE);
			mHold.mCashLayout.setVisibility(View.GONE);
			mHold.mDepositLayout.setVisibility(View.GONE);
			mHold.mChangeMoneyView.setText(model.getContent());
			break;
		case MeGlobal.TRANSACTION_ALIPAY_RECHARGE:
			mHold.mTypeView.setText(mContext.getString(R.string.alipay_recharge));
			mHold.mChangeMoneyView.setVisibility(View.GONE);
			break;
		// An unrecognised type changes nothing here, so the type label and change-money visibility
		// stay as the reused row last had them.
		default:
			break;
		}

		// This runs after the switch, so it decides the cash row for every type, including those
		// whose case hid it. A change of 0 hides the row. Any nonzero value shows it, with the
		// change formatted by ManeyDisplayUtil and the resulting cash balance.
		if (model.getChangeCash() != 0) {
			mHold.mCashLayout.setVisibility(View.VISIBLE);
			ManeyDisplayUtil.showManeyWithOutUnit(mHold.mChangeCashView,model.getChangeCash(),mContext);
			mHold.mNewCashView.setText(ManeyDisplayUtil.getManey(model.getNewCash()));
		} else {
			mHold.mCashLayout.setVisibility(View.GONE);
		}

		// The same rule applies to the deposit row, using the deposit change and the new deposit
		// amount.
		if (model.getChangeDeposit() != 0) {
			mHold.mDepositLayout.setVisibility(View.VISIBLE);
			ManeyDisplayUtil.showManeyWithOutUnit(mHold.mChangeDepositView,model.getChangeDeposit(),mContext);
			mHold.mNewDepositView.setText(ManeyDisplayUtil.getManey(model.getNewDeposit()));
		} else {
			mHold.mDepositLayout.setVisibility(View.GONE);
		}

		mHold.mTimeView.setText(model.getTime());
		// Set for every record even when the comment is hidden; for received lucky money this is
		// the formatted text stored into the model above.
		mHold.mCommentView.setText(model.getContent());

		return convertView;
	}
	
	/**
	 * Holds the child views of one inflated row so that rebinding needs no lookups.
	 */
	private class ViewHold {
		TextView mTimeView;
		TextView mTypeView;
		TextView mChangeMoneyView;
		TextView mIdView;
		TextView mChangeCashView;
		TextView mNewCashView;
		TextView mChangeFrozenView;
		TextView mNewCashFrozenView;
		TextView mChangeDepositView;
		TextView mNewDepositView;
		TextView mCommentView;
		LinearLayout mCashLayout;
		LinearLayout mFrozenLayout;
		LinearLayout mDepositLayout;
	}

}
