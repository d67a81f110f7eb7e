/*
 * Holds one selectable chat group entry: an id, a name, an avatar version, a model flag and a
 * checkbox state. Only the checkbox state is left out of the constructor.
 */
package com.lorsato.w.model;

public class SelectChatGroupModel {
	private long operatorId;
	private String groupName;
	private int avatarVersion;
	/**
	 * Starts true, and the no-argument constructor keeps that value.
	 */
	private boolean model = true;
	private boolean bCheckBoxStatus = false; // 选择后是否被选中

	public SelectChatGroupModel() {
	}

	/**
	 * The checkbox is not a constructor parameter, so every new entry starts unchecked until
	 * setCheckBoxStatus is called.
	 */
	public SelectChatGroupModel(long _operatorId, String _groupName, int _avatarVersion, boolean _model) {
		this.operatorId = _operatorId;
		this.groupName = _groupName;
		this.avatarVersion = _avatarVersion;
		this.model = _model;
	}

	public long getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(long operatorId) {
		this.operatorId = operatorId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getAvatarVersion() {
		return avatarVersion;
	}

	public void setAvatarVersion(int avatarVersion) {
		this.avatarVersion = avatarVersion;
	}

	public boolean isModel() {
		return model;
	}

	public void setModel(boolean model) {
		this.model = model;
	}

	public boolean isCheckBoxStatus() {
		return bCheckBoxStatus;
	}

	public void setCheckBoxStatus(boolean bCheckBoxStatus) {
		this.bCheckBoxStatus = bCheckBoxStatus;
	}

}
