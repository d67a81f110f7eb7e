/*
 * Mutable row model for a group member list: id, name, avatar URI, two relation-type values, and
 * flags for owner status and the list checkbox. No constructor is declared, so a new instance
 * starts with 0, null and false everywhere and is filled through setters.
 */
package com.lorsato.w.model;

/**
 * 群成员列表中的一项。
 */
public class ChatGroupMemberModel {
	private long accountId;
	private String name;
	private String avatarUri;
	/**
	 * relationType and oppositeRelationType are stored as given; this class attaches no meaning to
	 * their values.
	 */
	private int relationType;
	private int oppositeRelationType;
	/** 群主 */
	private boolean owner;
	/** 列表中被勾选 */
	private boolean selectedCheckBox;

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long _accountId) {
		this.accountId = _accountId;
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public String getAvatarUri() {
		return avatarUri;
	}

	public void setAvatarUri(String _avatarUri) {
		this.avatarUri = _avatarUri;
	}

	public int getRelationType() {
		return relationType;
	}

	public void setRelationType(int _relationType) {
		this.relationType = _relationType;
	}

	public int getOppositeRelationType() {
		return oppositeRelationType;
	}

	public void setOppositeRelationType(int _oppositeRelationType) {
		this.oppositeRelationType = _oppositeRelationType;
	}

	public boolean isOwner() {
		return owner;
	}

	public void setOwner(boolean _owner) {
		this.owner = _owner;
	}

	public boolean isSelectedCheckBox() {
		return selectedCheckBox;
	}

	public void setSelectedCheckBox(boolean _selectedCheckBox) {
		this.selectedCheckBox = _selectedCheckBox;
	}
}
