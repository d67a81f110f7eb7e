/*
 * Immutable, Serializable record of one referral bonus. S2C_MeReferralBonusList builds it from
 * nine PDU blocks taken in the same order as the constructor parameters. bonus stays in integer
 * fen, so a caller shows 1234 as 12.34 yuan by dividing by 100.
 */
package com.lorsato.w.model;

import java.io.Serializable;

/**
 * 一条推荐奖金记录：type 1 为会议，其他为商品；productId 为该会议或商品的 id；bonus 单位为分。
 */
public class ReferralBonusModel implements Serializable {
	private long id;
	private int type;
	private long productId;
	private String title;
	/** 我在推荐链中的等级（显示用文字） */
	private String level;
	private int quantity;
	private long bonus;
	/**
	 * Both times arrive as milliseconds, as the decoder describes them, and are stored raw;
	 * turning them into text is left to the caller.
	 */
	private long timeAdd;
	/** 预计到账时间 */
	private long timeGetExpect;

	public ReferralBonusModel(long _id, int _type, long _productId, String _title, String _level, int _quantity, long _bonus,
			long _timeAdd, long _timeGetExpect) {
		this.id = _id;
		this.type = _type;
		this.productId = _productId;
		this.title = _title;
		this.level = _level;
		this.quantity = _quantity;
		this.bonus = _bonus;
		this.timeAdd = _timeAdd;
		this.timeGetExpect = _timeGetExpect;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public long getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	public String getLevel() {
		return level;
	}

	public int getQuantity() {
		return quantity;
	}

	public long getBonus() {
		return bonus;
	}

	public long getTimeAdd() {
		return timeAdd;
	}

	public long getTimeGetExpect() {
		return timeGetExpect;
	}
}
