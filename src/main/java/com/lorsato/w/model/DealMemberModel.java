/*
 * Purchase record for one account in one deal, combining order, shipping, grading and
 * delivery-address fields. It is built either from server JSON by joson2bean, which feeds the
 * 22-argument constructor, or field by field through setters. The 14-argument constructor covers
 * the purchase itself, and the longer one chains to it and adds the address copy. The default
 * constructor keeps quantity and bGradePointsEarned at -1, the unset marker.
 */
package com.lorsato.w.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某账号在某一期 deal 中的购买：数量、给卖家的留言、发货、评价及收货地址，对应 deal_member 表。
 */
public class DealMemberModel implements Serializable {
	private long dealMemberId;
	private long dealId;
	private long accountId;
	private long addressId;
	/**
	 * -1 until set, so DealMemberDao.updateDealMember leaves the stored quantity alone.
	 */
	private int quantity = -1;
	private String msgToSeller;
	private int shipStatus;
	private String trackingNum;
	private String shipCompany;
	private int grade;
	private String gradeComments;
	/** 是否已得评价积分：1 是，0 否，-1 未设置 */
	private int bGradePointsEarned = -1;
	private long timePurchase;
	private String receipt;
	private String country;
	private String state;
	private String city;
	private String district;
	private String address;
	private String zip;
	private String name;
	private String phone;

	/**
	 * Keeps the -1 markers on quantity and bGradePointsEarned; every other number starts at 0 and
	 * every string at null.
	 */
	public DealMemberModel() {
	}

	public DealMemberModel(long _dealMemberId, long _dealId, long _accountId, long _addressId, int _quantity,
			String _msgToSeller, int _shipStatus, String _trackingNum, String _shipCompany, int _grade,
			String _gradeComments, int _bGradePointsEarned, long _timePurchase, String _receipt) {
		this.dealMemberId = _dealMemberId;
		this.dealId = _dealId;
		this.accountId = _accountId;
		this.addressId = _addressId;
		this.quantity = _quantity;
		this.msgToSeller = _msgToSeller;
		this.shipStatus = _shipStatus;
		this.trackingNum = _trackingNum;
		this.shipCompany = _shipCompany;
		this.grade = _grade;
		this.gradeComments = _gradeComments;
		this.bGradePointsEarned = _bGradePointsEarned;
		this.timePurchase = _timePurchase;
		this.receipt = _receipt;
	}

	/**
	 * Calls the 14-argument constructor first, so the purchase fields are set before the address
	 * fields. The address here is a copy held on the record, separate from addressId.
	 */
	public DealMemberModel(long _dealMemberId, long _dealId, long _accountId, long _addressId, int _quantity,
			String _msgToSeller, int _shipStatus, String _trackingNum, String _shipCompany, int _grade,
			String _gradeComments, int _bGradePointsEarned, long _timePurchase, String _receipt, String _country,
			String _state, String _city, String _district, String _address, String _zip, String _name,
			String _phone) {
		this(_dealMemberId, _dealId, _accountId, _addressId, _quantity, _msgToSeller, _shipStatus, _trackingNum,
				_shipCompany, _grade, _gradeComments, _bGradePointsEarned, _timePurchase, _receipt);
		this.country = _country;
		this.state = _state;
		this.city = _city;
		this.district = _district;
		this.address = _address;
		this.zip = _zip;
		this.name = _name;
		this.phone = _phone;
	}

	/**
	 * JSON 键同 deal_member 表的列名，"id" 为 dealMemberId；空串或解析失败返回 null
	 */
	public static DealMemberModel joson2bean(String _data) {
		// Both null and "" give null without any parsing.
		if (_data == null || "".equals(_data)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(_data);
			// "id" is read with getLong, so a missing or non-numeric id throws and the result
			// becomes null; every other key is optional. Missing numbers become 0, except
			// quantity, which becomes -1. Missing strings become null through the explicit
			// fallback. For example, {"id":7,"dealId":3} gives dealMemberId 7, dealId 3, quantity
			// -1, grade 0 and msgToSeller null.
			return new DealMemberModel(json.getLong("id"), json.optLong("dealId"), json.optLong("accountId"),
					json.optLong("addressId"), json.optInt("quantity", -1), json.optString("msgToSeller", null),
					json.optInt("shipStatus"), json.optString("trackingNum", null),
					json.optString("shipCompany", null), json.optInt("grade"),
					json.optString("gradeComments", null), json.optInt("bGradePointsEarned"),
					json.optLong("timePurchase"), json.optString("receipt", null), json.optString("country", null),
					json.optString("state", null), json.optString("city", null),
					json.optString("district", null), json.optString("address", null),
					json.optString("zip", null), json.optString("name", null), json.optString("phone", null));
		} catch (JSONException e) {
			// Malformed JSON only shows up in the printed stack trace; callers just see null.
			e.printStackTrace();
			return null;
		}
	}

	public long getDealMemberId() {
		return dealMemberId;
	}

	public void setDealMemberId(long _dealMemberId) {
		this.dealMemberId = _dealMemberId;
	}

	public long getDealId() {
		return dealId;
	}

	public void setDealId(long _dealId) {
		this.dealId = _dealId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long _accountId) {
		this.accountId = _accountId;
	}

	/**
	 * addressId has no setter and is set only by the constructors.
	 */
	public long getAddressId() {
		return addressId;
	}

	/**
	 * Returns -1 when the quantity was never set or the JSON lacked the key.
	 */
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int _quantity) {
		this.quantity = _quantity;
	}

	public String getMsgToSeller() {
		return msgToSeller;
	}

	public int getShipStatus() {
		return shipStatus;
	}

	public void setShipStatus(int _shipStatus) {
		this.shipStatus = _shipStatus;
	}

	public String getTrackingNum() {
		return trackingNum;
	}

	public String getShipCompany() {
		return shipCompany;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int _grade) {
		this.grade = _grade;
	}

	public String getGradeComments() {
		return gradeComments;
	}

	public void setGradeComments(String _gradeComments) {
		this.gradeComments = _gradeComments;
	}

	/**
	 * Returns the stored int rather than a boolean, so callers compare it with 1.
	 */
	public int isGradePointsEarned() {
		return bGradePointsEarned;
	}

	public long getTimePurchase() {
		return timePurchase;
	}

	public String getReceipt() {
		return receipt;
	}

	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}

	public String getZip() {
		return zip;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
