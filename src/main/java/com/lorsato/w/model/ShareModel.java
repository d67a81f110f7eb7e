/*
 * Carries the data for one share: type, target id, title, description, image URL, action type,
 * bonus amount and bought count. The longer constructor also takes a start time and an address.
 * shareDirectionType is changed only through its setter.
 */
package com.lorsato.w.model;

import java.io.Serializable;

public class ShareModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps streams written earlier readable after recompiling, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = -6405220014256231110L;
	private int shareDirectionType = 0; // 分享的方向类型,默认为0
	private String shareType; // 分享的类型
	private long shareId; // 分享对象的Id值
	private String shareTitle; // 分享的标题
	private String shareDescription; // 分享的内容
	private String shareImageUrl; // 分享的图片URL
	/**
	 * The shorter constructor leaves shareStartTime at 0 and shareAddress null.
	 */
	private long shareStartTime; // 分享的开始时间,默认为0
	private String shareAddress; // 分享的地址
	private int shareActionType;
	private double shareBonus; // 分享的红包金额
	/**
	 * Both constructors assign nBought, and the class has no no-argument constructor, so the
	 * initializer value 1 is always replaced.
	 */
	private int nBought = 1;

	/**
	 * Leaves shareDirectionType at 0, shareStartTime at 0 and shareAddress null.
	 */
	public ShareModel(String shareType, long shareId, String shareTitle, String shareDescription, String shareImageUrl,
			int shareActionType, double shareBonus, int nBought) {
		this.shareType = shareType;
		this.shareId = shareId;
		this.shareTitle = shareTitle;
		this.shareDescription = shareDescription;
		this.shareImageUrl = shareImageUrl;
		this.shareActionType = shareActionType;
		this.shareBonus = shareBonus;
		this.nBought = nBought;
	}

	/**
	 * The start time and address come between shareActionType and shareBonus in the argument
	 * order, not at the end.
	 */
	public ShareModel(String shareType, long shareId, String shareTitle, String shareDescription, String shareImageUrl,
			int shareActionType, long _shareStartTime, String _shareAddress, double shareBonus, int nBought) {
		this.shareType = shareType;
		this.shareId = shareId;
		this.shareTitle = shareTitle;
		this.shareDescription = shareDescription;
		this.shareImageUrl = shareImageUrl;
		this.shareActionType = shareActionType;
		this.shareStartTime = _shareStartTime;
		this.shareAddress = _shareAddress;
		this.shareBonus = shareBonus;
		this.nBought = nBought;
	}

	public int getShareDirectionType() {
		return shareDirectionType;
	}

	public void setShareDirectionType(int shareDirectionType) {
		this.shareDirectionType = shareDirectionType;
	}

	public int getShareActionType() {
		return shareActionType;
	}

	public void setShareActionType(int shareActionType) {
		this.shareActionType = shareActionType;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public long getShareId() {
		return shareId;
	}

	public void setShareId(long shareId) {
		this.shareId = shareId;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}

	public String getShareDescription() {
		return shareDescription;
	}

	public void setShareDescription(String shareDescription) {
		this.shareDescription = shareDescription;
	}

	public long getShareStartTime() {
		return shareStartTime;
	}

	public void setShareStartTime(long shareStartTime) {
		this.shareStartTime = shareStartTime;
	}

	public String getShareAddress() {
		return shareAddress;
	}

	public void setShareAddress(String shareAddress) {
		this.shareAddress = shareAddress;
	}

	public double getShareBonus() {
		return shareBonus;
	}

	public void setShareBonus(double shareBonus) {
		this.shareBonus = shareBonus;
	}

	/**
	 * getnBought and setnBought read and write the nBought field under those exact names.
	 */
	public int getnBought() {
		return nBought;
	}

	public void setnBought(int nBought) {
		this.nBought = nBought;
	}

}
