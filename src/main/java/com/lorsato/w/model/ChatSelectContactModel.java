/*
 * Holds one selectable contact row as plain get/set state: an account id, a display name, an
 * optional file path and whether its check box is ticked.
 */
package com.lorsato.w.model;

public class ChatSelectContactModel {
	private String contactName;
	/**
	 * The false default only survives the no-argument constructor; both other constructors
	 * overwrite it with the value passed in.
	 */
	private boolean checkBoxStatus = false;
	private long accountId;
	private String filePath;
	
	public ChatSelectContactModel(){
		
	}
	
	/**
	 * Leaves filePath null, so getFilePath returns null for contacts built this way until
	 * setFilePath is called.
	 */
	public ChatSelectContactModel(long _accountId, String _contactName, boolean _checkBoxStatus ){
		contactName = _contactName;
		accountId = _accountId;
		checkBoxStatus = _checkBoxStatus;
	}

	public ChatSelectContactModel(String _filePath, String _contactName, long _accountId, boolean _checkBoxStatus ){
		filePath = _filePath;
		contactName = _contactName;
		accountId = _accountId;
		checkBoxStatus = _checkBoxStatus;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public boolean isCheckBoxStatus() {
		return checkBoxStatus;
	}
	public void setCheckBoxStatus(boolean checkBoxStatus) {
		this.checkBoxStatus = checkBoxStatus;
	}
	
	public long getAccountId() {
		return accountId;
	}
	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}
	
	
}
