/*
 * Mutable address record that converts itself for requests and for display. getAsStrings flattens
 * the editable fields in a fixed order for add and edit requests. getAddressString joins the
 * region parts, and toString appends the street address to that.
 */
package com.lorsato.w.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收货地址，对应 address 表。
 */
public class AddressModel implements Serializable {
	/** 是否默认地址：1 是，0 否，-1 未设置 */
	private int bDefault = -1;
	private long addressId;
	private long accountId;
	private String country;
	/** 省 */
	private String state;
	private String city;
	private String district;
	/** 详细地址 */
	private String address;
	private String zip;
	/** 收货人 */
	private String name;
	private String phone;

	/**
	 * Leaves bDefault at -1 and every other field at null or 0.
	 */
	public AddressModel() {
	}

	/**
	 * Delegates to the region constructor with country null, then sets the two ids and the default
	 * flag.
	 */
	public AddressModel(int _bDefault, long _addressId, long _accountId, String _state, String _city,
			String _district, String _address, String _zip, String _name, String _phone) {
		this(null, _state, _city, _district, _address, _zip, _name, _phone);
		this.bDefault = _bDefault;
		this.addressId = _addressId;
		this.accountId = _accountId;
	}

	public AddressModel(String _country, String _state, String _city, String _district, String _address,
			String _zip, String _name, String _phone) {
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
	 * 新增/修改地址的参数：addressId(新增时为 0), bDefault, name, phone, state, city, district, address, zip
	 */
	public ArrayList<String> getAsStrings() {
		ArrayList<String> list = new ArrayList<String>(0);
		// Null fields are added as null entries, so the list always has nine items and positions
		// never shift.
		list.add(Long.toString(addressId));
		list.add(Integer.toString(bDefault));
		list.add(name);
		list.add(phone);
		list.add(state);
		list.add(city);
		list.add(district);
		list.add(address);
		list.add(zip);
		return list;
	}

	/**
	 * 省市区连在一起，如 "浙江省杭州市西湖区"
	 */
	public String getAddressString() {
		StringBuilder builder = new StringBuilder();
		// Null parts are skipped. For example, state "S", city null and district "D" give "SD",
		// and all three null give an empty string.
		for (String part : new String[] { state, city, district }) {
			if (part != null) {
				builder.append(part);
			}
		}
		return builder.toString();
	}

	/**
	 * 显示用的完整地址：省市区加详细地址（账户页、地址列表、订单里显示它）
	 */
	@Override
	public String toString() {
		// A null address adds nothing, so a record with every field null prints as an empty
		// string.
		return getAddressString() + (address == null ? "" : address);
	}

	public int getbDefault() {
		return bDefault;
	}

	public void setbDefault(int _bDefault) {
		this.bDefault = _bDefault;
	}

	public long getAddressId() {
		return addressId;
	}

	public void setAddressId(long _addressId) {
		this.addressId = _addressId;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long _accountId) {
		this.accountId = _accountId;
	}

	public String getState() {
		return state;
	}

	public void setState(String _state) {
		this.state = _state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String _city) {
		this.city = _city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String _district) {
		this.district = _district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String _address) {
		this.address = _address;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String _zip) {
		this.zip = _zip;
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String _phone) {
		this.phone = _phone;
	}
}
