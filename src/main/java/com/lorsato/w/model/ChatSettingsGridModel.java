/*
 * Mutable cell model for the member grid on the chat settings page. The three-argument constructor
 * fills id, name and avatar, and leaves the relation types 0 and showDelete false.
 */
package com.lorsato.w.model;

/**
 * 聊天设置页成员格子中的一项；accountId 为 -1 的是加人/更多按钮。
 */
public class ChatSettingsGridModel {
	private long accountId;
	private String name;
	private String avatarUri;
	private int relationType;
	private int oppositeRelationType;
	/** 显示删除标记 */
	private boolean showDelete;

	/**
	 * Leaves accountId at 0, so a button cell needs setAccountId(-1) to be told apart from a
	 * member.
	 */
	public ChatSettingsGridModel() {
	}

	public ChatSettingsGridModel(long _accountId, String _name, String _avatarUri) {
		this.accountId = _accountId;
		this.name = _name;
		this.avatarUri = _avatarUri;
	}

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

	public void setRelationType(int _relationType) {
		this.relationType = _relationType;
	}

	public int getOppositeRelationType() {
		return oppositeRelationType;
	}

	public void setOppositeRelationType(int _oppositeRelationType) {
		this.oppositeRelationType = _oppositeRelationType;
	}

	/**
	 * Each cell carries its own flag, so switching delete marks on or off means updating every
	 * cell.
	 */
	public boolean isShowDelete() {
		return showDelete;
	}

	public void setShowDelete(boolean _showDelete) {
		this.showDelete = _showDelete;
	}
}
