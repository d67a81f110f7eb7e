/*
 * Mutable bag filled one field at a time through setters, and then read back. Only unionid,
 * nickName, sex and headimgurl have getters; openId, language, city, province, country and
 * privilege can be set but not read back through this class.
 */
package com.lorsato.w.model;

/**
 * 微信登录取得的用户资料。
 */
public class LoginWeChatUserInfoModel {
	private String openId;
	private String unionid;
	private String nickName;
	/**
	 * An int that stays 0 when never set; the shown code gives its values no meaning.
	 */
	private int sex;
	private String language;
	private String city;
	private String province;
	private String country;
	private String headimgurl;
	private String privilege;

	public void setOpenId(String _openId) {
		this.openId = _openId;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String _unionid) {
		this.unionid = _unionid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String _nickName) {
		this.nickName = _nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int _sex) {
		this.sex = _sex;
	}

	public void setLanguage(String _language) {
		this.language = _language;
	}

	public void setCity(String _city) {
		this.city = _city;
	}

	public void setProvince(String _province) {
		this.province = _province;
	}

	public void setCountry(String _country) {
		this.country = _country;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String _headimgurl) {
		this.headimgurl = _headimgurl;
	}

	public void setPrivilege(String _privilege) {
		this.privilege = _privilege;
	}
}
