/*
 * Links one meeting to one chat group and carries display data for both, such as titles and image
 * versions, plus three int flags and a status. It has an empty constructor for setter-based
 * filling and an all-fields constructor. Accessors read and write the fields directly without
 * validation.
 */
package com.lorsato.w.model;

import java.io.Serializable;

public class MeetingGroupModel implements Serializable {
	private long id;
	private long meetingId;
	private long chatGroupId;
	/**
	 * Plain int with no range check. Its meaning is set by whoever fills it.
	 */
	private int status;
	private String meetingTitle;
	private String chatGroupName;
	private int meetingTitleImageVersion;
	private int chatGroupTitleImageVersion;
	/**
	 * Kept as an int rather than a boolean, like isHandle and isOfficial, so callers compare
	 * against whatever values the data source uses.
	 */
	private int isMember;
	private int isHandle;// 是否操作过
	private int isOfficial;// 是否官方

	public MeetingGroupModel() {

	}

	/**
	 * Eleven positional arguments, eight of them numeric. Swapping two ints or two longs compiles
	 * silently, so call sites must follow this exact order.
	 */
	public MeetingGroupModel(long _id, long _meetingId, long _chatGroupId,
			int _status, String _meetingTitle, String chatGroupName,
			int _meetingTitleImageVersion, int _chatGroupTitleImageVersion,
			int _isMember, int _isHandle, int _isOfficial) {
		super();
		this.id = _id;
		this.meetingId = _meetingId;
		this.chatGroupId = _chatGroupId;
		this.status = _status;
		this.meetingTitle = _meetingTitle;
		this.chatGroupName = chatGroupName;
		this.meetingTitleImageVersion = _meetingTitleImageVersion;
		this.chatGroupTitleImageVersion = _chatGroupTitleImageVersion;
		this.isMember = _isMember;
		this.isHandle = _isHandle;
		this.isOfficial = _isOfficial;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(long meetingId) {
		this.meetingId = meetingId;
	}

	public long getChatGroupId() {
		return chatGroupId;
	}

	public void setChatGroupId(long chatGroupId) {
		this.chatGroupId = chatGroupId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMeetingTitle() {
		return meetingTitle;
	}

	public void setMeetingTitle(String meetingTitle) {
		this.meetingTitle = meetingTitle;
	}

	public String getChatGroupName() {
		return chatGroupName;
	}

	public void setChatGroupName(String chatGroupName) {
		this.chatGroupName = chatGroupName;
	}

	public int getChatGroupTitleImageVersion() {
		return chatGroupTitleImageVersion;
	}

	public void setChatGroupTitleImageVersion(int chatGroupTitleImageVersion) {
		this.chatGroupTitleImageVersion = chatGroupTitleImageVersion;
	}

	/**
	 * Despite the boolean-style "is" prefix, this and the two methods after it return the raw int
	 * flag unchanged.
	 */
	public int isMember() {
		return isMember;
	}

	public void setMember(int isMember) {
		this.isMember = isMember;
	}

	public int isHandle() {
		return isHandle;
	}

	public void setHandle(int isHandle) {
		this.isHandle = isHandle;
	}

	public int isOfficial() {
		return isOfficial;
	}

	public void setOfficial(int isOfficial) {
		this.isOfficial = isOfficial;
	}

	public int getMeetingTitleImageVersion() {
		return meetingTitleImageVersion;
	}

	public void setMeetingTitleImageVersion(int meetingTitleImageVersion) {
		this.meetingTitleImageVersion = meetingTitleImageVersion;
	}

}
