/*
 * Holds one row of a comment list: an id, a title, an unread count, a title image version, a
 * silent flag and a captain id, all supplied at construction and changeable through plain setters.
 */
package com.lorsato.w.model;

public class CommentListModel {
	private long id;
	private String commentTitle;
	private int newMsgNum;
	private int titleImageVersion;
	private boolean bSilent = false;
	private long captainId;
	
	/**
	 * This is the only constructor, so every field must be supplied and no no-argument form
	 * exists; the bSilent default of false is always overwritten, and _newMsgCount fills
	 * newMsgNum.
	 */
	public CommentListModel(long _id, String _commentTitle, int _newMsgCount, int _titleImageVersion, boolean _bSilent, long captainId){
		id = _id;
		commentTitle = _commentTitle;
		newMsgNum = _newMsgCount;
		titleImageVersion = _titleImageVersion;
		bSilent = _bSilent;
		this.captainId = captainId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	public String getCommentTitle(){
		return commentTitle;
	}
	
	public void setCommentTitle(String _commentTitle){
		commentTitle = _commentTitle;
	}

	public int getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}

	public int getTitleImageVersion() {
		return titleImageVersion;
	}

	public void setTitleImageVersion(int titleImageVersion) {
		this.titleImageVersion = titleImageVersion;
	}

	public boolean isSilent() {
		return bSilent;
	}

	public void setSilent(boolean bSilent) {
		this.bSilent = bSilent;
	}

	public long getCaptainId() {
		return captainId;
	}

	public void setCaptainId(long captainId) {
		this.captainId = captainId;
	}
	
	
}
