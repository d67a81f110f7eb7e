/*
 * Immutable row for one item of a home-page section. The same shape serves every section type,
 * told apart by the type byte, and the constructor fills all nine fields at once. Fields that a
 * section type does not use hold whatever the caller passed, because nothing here checks them
 * against the type.
 */
package com.lorsato.w.model;

/**
 * 首页各栏（会议 0、帖子 1、发布者 2、群组 3、商品 4、大学群组 8）中的一项。
 */
public class HomeSectionModel {
	private long id;
	/**
	 * Held as a byte, so comparing it with int section codes relies on widening, and a code above
	 * 127 would not fit.
	 */
	private byte type;
	private String avatarUrl;
	private String title;
	private String desc;
	/** 时间，或粉丝数/群积分等文字 */
	private String timeOrFans;
	private double price;
	private double bonus;
	private String quantity;

	public HomeSectionModel(long _id, byte _type, String _avatarUrl, String _title, String _desc, String _timeOrFans,
			double _price, double _bonus, String _quantity) {
		this.id = _id;
		this.type = _type;
		this.avatarUrl = _avatarUrl;
		this.title = _title;
		this.desc = _desc;
		this.timeOrFans = _timeOrFans;
		this.price = _price;
		this.bonus = _bonus;
		this.quantity = _quantity;
	}

	public long getId() {
		return id;
	}

	public byte getType() {
		return type;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getTimeOrFans() {
		return timeOrFans;
	}

	public double getPrice() {
		return price;
	}

	public double getBonus() {
		return bonus;
	}

	public String getQuantity() {
		return quantity;
	}
}
