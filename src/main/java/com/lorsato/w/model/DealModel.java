/*
 * One deal record holding local and server ids, pricing, timing, status, counters and a bonus.
 * getAsPDUDataBlock turns nine of the fields into string data blocks for requests, and getPriceNew
 * derives a member's price from price and bonus. Both constructors leave id, paidQuantity and
 * deliveredCount at 0 and bonus at -1. The bonus discount therefore stays off until setBonus gives
 * a positive value.
 */
package com.lorsato.w.model;

import com.lorsato.w.pdu.PDUDataBlock;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 标的的一期（deal）：期数、价格、数量、起止时间、状态等，对应 deal 表。
 */
public class DealModel implements Serializable {
	/** 本地数据库 id */
	private long id;
	private long dealId;
	private long productId;
	/** 期数 */
	private int series;
	private double price;
	/** 目标数量 */
	private int quantity;
	private long startTime;
	private long endTime;
	/**
	 * closeTime has no setter and is set only by the nine-argument constructor.
	 */
	private long closeTime;
	private int status;
	private int paidQuantity;
	private int deliveredCount;
	/**
	 * -1 until set, so DealDao.updateDealByDealId keeps the stored bonus when a sync carries none.
	 */
	private double bonus = -1;

	public DealModel() {
	}

	public DealModel(long _dealId, long _productId, int _series, double _price, int _quantity, long _startTime,
			long _endTime, long _closeTime, int _status) {
		this.dealId = _dealId;
		this.productId = _productId;
		this.series = _series;
		this.price = _price;
		this.quantity = _quantity;
		this.startTime = _startTime;
		this.endTime = _endTime;
		this.closeTime = _closeTime;
		this.status = _status;
	}

	/**
	 * 新建/编辑时发送的 deal 参数，顺序同 S2C 中的 deal：id(本地), productId, series, price, quantity,
	 * startTime, endTime, closeTime, status
	 */
	public ArrayList<PDUDataBlock> getAsPDUDataBlock() {
		// Each value is converted with toString, so a price of 100 is sent as "100.0" and 12.5 as
		// "12.5". dealId, paidQuantity, deliveredCount and bonus are not included.
		ArrayList<PDUDataBlock> data = new ArrayList<PDUDataBlock>(0);
		data.add(new PDUDataBlock(Long.toString(id)));
		data.add(new PDUDataBlock(Long.toString(productId)));
		data.add(new PDUDataBlock(Integer.toString(series)));
		data.add(new PDUDataBlock(Double.toString(price)));
		data.add(new PDUDataBlock(Integer.toString(quantity)));
		data.add(new PDUDataBlock(Long.toString(startTime)));
		data.add(new PDUDataBlock(Long.toString(endTime)));
		data.add(new PDUDataBlock(Long.toString(closeTime)));
		data.add(new PDUDataBlock(Integer.toString(status)));
		return data;
	}

	/**
	 * 该成员的价格：等级大于 1 的成员（经推荐而来）少付四分之一的推荐奖金，不低于 0
	 */
	public double getPriceNew(ProductMemberModel _member) {
		// Example: price 100, bonus 40 and member level 2 give 100 - 10 = 90; price 5 with bonus
		// 40 gives 0 after Math.max. A null member, a level of 1 or below, or a bonus of 0 or the
		// unset -1 returns the price unchanged.
		if (_member != null && _member.getLevel() > 1 && bonus > 0) {
			return Math.max(0, price - bonus / 4.0);
		}
		return price;
	}

	public long getId() {
		return id;
	}

	public void setId(long _id) {
		this.id = _id;
	}

	public long getDealId() {
		return dealId;
	}

	public void setDealId(long _dealId) {
		this.dealId = _dealId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long _productId) {
		this.productId = _productId;
	}

	public int getSeries() {
		return series;
	}

	public void setSeries(int _series) {
		this.series = _series;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double _price) {
		this.price = _price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int _quantity) {
		this.quantity = _quantity;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long _startTime) {
		this.startTime = _startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long _endTime) {
		this.endTime = _endTime;
	}

	public long getCloseTime() {
		return closeTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int _status) {
		this.status = _status;
	}

	public int getPaidQuantity() {
		return paidQuantity;
	}

	public void setPaidQuantity(int _paidQuantity) {
		this.paidQuantity = _paidQuantity;
	}

	public int getDeliveredCount() {
		return deliveredCount;
	}

	public void setDeliveredCount(int _deliveredCount) {
		this.deliveredCount = _deliveredCount;
	}

	/**
	 * Returns -1 when no bonus was ever set.
	 */
	public double getBonus() {
		return bonus;
	}

	public void setBonus(double _bonus) {
		this.bonus = _bonus;
	}
}
