/*
 * Holds one entry of a chat list. It records the group or account the entry points to, its title,
 * summary, display time, unread count and avatar version. It also records flags for official,
 * public, silent, group, draft, product-group-related and meeting-group-related chats. The long
 * constructor fills everything except time and avatarVersion, which stay 0 and 1 until set. The
 * time it takes is a preformatted string stored as timeStr. Getters and setters store values
 * without checks.
 */
package com.lorsato.w.model;

public class ChatsModel {
	private long operatedId;//为account如果是组，则为服务器组id，如果是聊天，则为accountId
	private String title = "";
	private String summary = "";
	private boolean bOffical;
	private boolean bPublic;
	private boolean bSilent;
	private String timeStr;
	/**
	 * This numeric time is kept apart from timeStr; setting one never updates the other.
	 */
	private long time = 0; // 消息时间
	private int newMsgNum = 0;
	private int avatarVersion = 1;
	/**
	 * Defaults to true, so an entry built with the no-argument constructor counts as a group chat
	 * until setGroupModel(false) is called; the long constructor takes the value from _model
	 * instead.
	 */
	private boolean bGroupMsg = true;
	private boolean proudctGroupRelated = false; //與項目組有關的群組
	private boolean meetingGroupRelated = false; //與會議組有關的群組
	private boolean isDraft = false; //是否為草稿，默認不是草稿
	
	public ChatsModel(){
		
	}
	
	/**
	 * _time is a display string stored in timeStr, not the numeric time, and _model sets the group
	 * flag read by isGroupMsg.
	 */
	public ChatsModel(long _operatedId, boolean _bOffical,boolean _bPublic, int _newMsgNum, String _title, String _summary, String _time, boolean _model, boolean _productGroupRelated, 
			boolean _meetingGroupRelated, boolean _isDraft){
		operatedId = _operatedId;
		bOffical = _bOffical;
		bPublic = _bPublic;
		newMsgNum = _newMsgNum;
		title = _title;
		summary = _summary;
		timeStr = _time;
		bGroupMsg = _model;
		proudctGroupRelated = _productGroupRelated;
		meetingGroupRelated = _meetingGroupRelated;
		isDraft = _isDraft;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setTitle(String _title){
		title = _title;
	}
	
	public String getSummary(){
		return summary;
	}
	
	public void setSummary(String _summary){
		summary = _summary;
	}
	
	public String getTimeStr(){
		return timeStr;
	}
	
	public void setTimeStr(String _time){
		timeStr = _time;
	}

	/**
	 * These accessors read and write operatedId despite the name difference. Per the field
	 * comment, the field holds an account id for single chats as well.
	 */
	public long getOperatorId() {
		return operatedId;
	}

	public void setOperatorId(long operatorId) {
		this.operatedId = operatorId;
	}

	public int getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}

	public boolean isbOffical() {
		return bOffical;
	}

	public void setbOffical(boolean bOffical) {
		this.bOffical = bOffical;
	}
	
	public boolean isbPublic(){
		return bPublic;
	}
	
	public void setbPublic(boolean bPublic){
		this.bPublic = bPublic;
	}

	public int getAvatarVersion() {
		return avatarVersion;
	}

	public void setAvatarVersion(int avatarVersion) {
		this.avatarVersion = avatarVersion;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isbSilent() {
		return bSilent;
	}

	public void setbSilent(boolean bSilent) {
		this.bSilent = bSilent;
	}

	public boolean isGroupMsg() {
		return bGroupMsg;
	}
	
	public void setGroupModel(boolean model){
		bGroupMsg = model;
	}

	public boolean isProudctGroupRelated() {
		return proudctGroupRelated;
	}

	public void setProductGroupRelated(boolean proudctGroupRelated) {
		this.proudctGroupRelated = proudctGroupRelated;
	}

	public boolean isMeetingGroupRelated() {
		return meetingGroupRelated;
	}

	public void setMeetingGroupRelated(boolean meetingGroupRelated) {
		this.meetingGroupRelated = meetingGroupRelated;
	}

	public boolean isDraft() {
		return isDraft;
	}

	public void setDraft(boolean isDraft) {
		this.isDraft = isDraft;
	}
	
	
}
