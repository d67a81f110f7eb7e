/*
 * Mutable holder for one group member offered as an @ target. It carries the account id, nickname,
 * avatar version and a selection flag that starts false, and every field is filled through its
 * setter.
 */
package com.lorsato.w.model;

/**
 * @某人时可选的群成员。
 */
public class AtSomeoneSelectModel {
	private long accountId;
	private String nickName;
	private int avatarVersion;
	private boolean selected;

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long _accountId) {
		this.accountId = _accountId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String _nickName) {
		this.nickName = _nickName;
	}

	public int getAvatarVersion() {
		return avatarVersion;
	}

	public void setAvatarVersion(int _avatarVersion) {
		this.avatarVersion = _avatarVersion;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean _selected) {
		this.selected = _selected;
	}
}
