/*
 * Holds the values for one product entry, with an all-fields constructor and an unchecked getter
 * and setter per field. Whatever is passed in, including a null title, is stored and returned as
 * is.
 */
package com.lorsato.w.model;

public class HomeProductModel {
	private long productId;
	private String title;
	private int titleImageVersion;
	private double price;
	private int memberCount;
	private double bonus;
	
	/**
	 * Price and bonus are both doubles, so swapping them at a call site compiles without error.
	 * Check the argument order here whenever this signature changes.
	 */
	public HomeProductModel(long productId, String title, int titleImageVersion, double price, int memberCount, double bonus) {
		this.productId = productId;
		this.title = title;
		this.titleImageVersion = titleImageVersion;
		this.price = price;
		this.memberCount = memberCount;
		this.bonus = bonus;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTitleImageVersion() {
		return titleImageVersion;
	}

	public void setTitleImageVersion(int titleImageVersion) {
		this.titleImageVersion = titleImageVersion;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public double getBonus() {
		return bonus;
	}

	public void setBonus(double bonus) {
		this.bonus = bonus;
	}

}
