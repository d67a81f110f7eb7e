/*
 * Immutable, Serializable record of one account transaction. S2C_MeSyncTransactionLogList builds
 * it and turns the time into text before construction. setContent is the only mutator, so a caller
 * can replace the content text for display and nothing else.
 */
package com.lorsato.w.model;

import java.io.Serializable;

/**
 * 一条交易记录：金额单位为分，time 为显示用的时间文字。
 */
public class TransactionLogModel implements Serializable {
	private long transactionId;
	private int type;
	/**
	 * Cash and deposit amounts are longs in fen. The shown code does not check that each new
	 * balance agrees with its change.
	 */
	private long changeCash;
	private long newCash;
	private long changeDeposit;
	private long newDeposit;
	private String content;
	/**
	 * Already formatted as "yyyy-MM-dd HH:mm" text, so the exact milliseconds are not kept.
	 */
	private String time;

	public TransactionLogModel(long _transactionId, int _type, long _changeCash, long _newCash, long _changeDeposit,
			long _newDeposit, String _content, String _time) {
		this.transactionId = _transactionId;
		this.type = _type;
		this.changeCash = _changeCash;
		this.newCash = _newCash;
		this.changeDeposit = _changeDeposit;
		this.newDeposit = _newDeposit;
		this.content = _content;
		this.time = _time;
	}

	public long getTransactionId() {
		return transactionId;
	}

	public int getType() {
		return type;
	}

	public long getChangeCash() {
		return changeCash;
	}

	public long getNewCash() {
		return newCash;
	}

	public long getChangeDeposit() {
		return changeDeposit;
	}

	public long getNewDeposit() {
		return newDeposit;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String _content) {
		this.content = _content;
	}

	public String getTime() {
		return time;
	}
}
