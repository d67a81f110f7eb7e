/*
 * Immutable, Serializable record of one share of a red packet, so it can be passed whole wherever
 * Java serialization is used. The constructor fixes every value, including the amount in integer
 * fen, so no rounding happens here.
 */
package com.lorsato.w.model;

import java.io.Serializable;

/**
 * 红包的一份：领取人、领取时间、金额（分）。
 */
public class LuckyMoneyPartModel implements Serializable {
	private long winnerId;
	private long time;
	/** 金额，单位分 */
	private int amount;
	private String name;
	private int avatarVersion;

	public LuckyMoneyPartModel(long _winnerId, long _time, int _amount, String _name, int _avatarVersion) {
		this.winnerId = _winnerId;
		this.time = _time;
		this.amount = _amount;
		this.name = _name;
		this.avatarVersion = _avatarVersion;
	}

	public long getWinnerId() {
		return winnerId;
	}

	public long getTime() {
		return time;
	}

	public int getAmount() {
		return amount;
	}

	public String getName() {
		return name;
	}

	public int getAvatarVersion() {
		return avatarVersion;
	}
}
