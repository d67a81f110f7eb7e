/*
 * Holds the data for one group entry, including an optional list of member records. Its four
 * constructors fill progressively more of the fields, and every field they skip keeps its Java
 * default. The exception is the member list, which starts as an empty list. Getters and setters
 * read and write the fields directly with no checks. The class is Serializable, so it can be
 * passed through Java serialization with the member records it refers to.
 */
package com.lorsato.w.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HomePublicCollegeGroupModel implements Serializable {
	/**
	 * This is the same literal value that HomePublicGroupModel declares, so the two serialized
	 * forms carry identical version ids.
	 */
	private static final long serialVersionUID = 4471729952072848145L;
	/**
	 * Starting empty rather than null means that objects built by the shorter constructors can be
	 * iterated without a null check. The full constructor and the setter replace this list with
	 * whatever reference they receive, including null.
	 */
	private ArrayList<ChatGroupMemberInfoModel> groupMemberInfos = new ArrayList<ChatGroupMemberInfoModel>(0);
	private long groupId;
	private int points;
	private String groupName;
	private int titleImageVersion;
	private String groupDesc;
	private boolean isMember;
	private boolean isOffical;
	private int groupMemberSize;
	private long ownerAccountId;

	/**
	 * Sets only the id, points, name and image version. groupDesc stays null, the two booleans
	 * stay false, and the member size and owner id stay 0.
	 */
	public HomePublicCollegeGroupModel(long groupId, int points,
			String groupName, int titleImageVersion) {
		this.groupId = groupId;
		this.points = points;
		this.groupName = groupName;
		this.titleImageVersion = titleImageVersion;

	}


	/**
	 * Like the four-argument form plus a description. Membership, official flag, member size and
	 * owner id are left at their defaults.
	 */
	public HomePublicCollegeGroupModel(long _groupId, int points, String _groupName, int _titleImageVersion, String _groupDesc) {
		this.groupId = _groupId;
		this.points = points;
		this.groupName = _groupName;
		this.titleImageVersion = _titleImageVersion;
		this.groupDesc = _groupDesc;

	}

	public HomePublicCollegeGroupModel(long groupId, String avatorUrl,
			int points, String groupName, int titleImageVersion,
			String groupDesc, boolean isMember) {
		this.groupId = groupId;
		this.points = points;
		this.groupName = groupName;
		this.titleImageVersion = titleImageVersion;
		this.groupDesc = groupDesc;
		this.isMember = isMember;

	}

	/**
	 * Stores the caller's list reference directly, so later changes the caller makes to that list
	 * show up in this object, and the reverse.
	 */
	public HomePublicCollegeGroupModel(long groupId, String avatorUrl,
			int points, String groupName, int titleImageVersion, String groupDesc, boolean isMember, ArrayList<ChatGroupMemberInfoModel> _groupMemberInfos, boolean isOffical, int _memeberSize, long _ownerAccountId) {
		super();
		this.groupId = groupId;
		this.points = points;
		this.groupName = groupName;
		this.titleImageVersion = titleImageVersion;
		this.groupDesc = groupDesc;
		this.isMember = isMember;
		this.groupMemberInfos = _groupMemberInfos;
		this.isOffical = isOffical;
		this.groupMemberSize = _memeberSize;
		this.ownerAccountId = _ownerAccountId;
	}

	/**
	 * Returns the live list rather than a copy, so adding to it changes this model's state.
	 */
	public ArrayList<ChatGroupMemberInfoModel> getGroupMemberInfos() {
		return groupMemberInfos;
	}

	/**
	 * Replaces the list reference. Passing null here removes the empty-list guarantee described on
	 * the field.
	 */
	public void setGroupMemberInfos(
			ArrayList<ChatGroupMemberInfoModel> groupMemberInfos) {
		this.groupMemberInfos = groupMemberInfos;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public int getTitleImageVersion() {
		return titleImageVersion;
	}

	public void setTitleImageVersion(int titleImageVersion) {
		this.titleImageVersion = titleImageVersion;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isMember() {
		return isMember;
	}

	public void setMember(boolean isMember) {
		this.isMember = isMember;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public boolean isOffical() {
		return isOffical;
	}

	public void setOffical(boolean isOffical) {
		this.isOffical = isOffical;
	}

	/**
	 * groupMemberSize is a separately stored number and is not derived from groupMemberInfos, so
	 * the two can disagree unless callers keep them in step.
	 */
	public int getGroupMemberSize() {
		return groupMemberSize;
	}

	public void setGroupMemberSize(int groupMemberSize) {
		this.groupMemberSize = groupMemberSize;
	}

	public long getOwnerAccountId() {
		return ownerAccountId;
	}

	public void setOwnerAccountId(long ownerAccountId) {
		this.ownerAccountId = ownerAccountId;
	}

}
