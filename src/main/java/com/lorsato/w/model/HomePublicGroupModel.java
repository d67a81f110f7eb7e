/*
 * Holds the data for one group entry and has the same fields, constructor shapes and accessors as
 * HomePublicCollegeGroupModel. The one difference is that the second constructor here also takes a
 * member count. Unset fields keep Java defaults, the member list starts empty, and nothing is
 * validated. The class is Serializable and declares the same serialVersionUID literal as the
 * college variant.
 */
package com.lorsato.w.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HomePublicGroupModel implements Serializable {
	private static final long serialVersionUID = 4471729952072848145L;
	/**
	 * Initialised to an empty list so that objects from the shorter constructors never carry a
	 * null list. The full constructor and setGroupMemberInfos can still overwrite it with null.
	 */
	private ArrayList<ChatGroupMemberInfoModel> groupMemberInfos = new ArrayList<ChatGroupMemberInfoModel>(0);
	private long groupId;
	private int points;
	private String groupName;
	private int titleImageVersion;
	private String groupDesc;
	private int groupMemberSize;
	private boolean isMember;
	private boolean isOffical;
	private long ownerAccountId;

	/**
	 * Fills only id, points, name and image version. The description stays null, the flags stay
	 * false, and the member size and owner id stay 0.
	 */
	public HomePublicGroupModel(long groupId, int points,
			String groupName, int titleImageVersion) {
		this.groupId = groupId;
		this.points = points;
		this.groupName = groupName;
		this.titleImageVersion = titleImageVersion;

	}


	/**
	 * Unlike the college model's five-argument constructor, this one also records the member
	 * count. Membership, official flag and owner id are still left at their defaults.
	 */
	public HomePublicGroupModel(long _groupId, int points, String _groupName, int _titleImageVersion, String _groupDesc, int _memberSize) {
		this.groupId = _groupId;
		this.points = points;
		this.groupName = _groupName;
		this.titleImageVersion = _titleImageVersion;
		this.groupDesc = _groupDesc;
		this.groupMemberSize = _memberSize;

	}

	public HomePublicGroupModel(long groupId, String avatorUrl,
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
	 * Assigns the supplied list reference directly, so it is shared with the caller rather than
	 * copied.
	 */
	public HomePublicGroupModel(long groupId, String avatorUrl,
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
	 * Hands out the live list, and any change to it by the caller alters this object.
	 */
	public ArrayList<ChatGroupMemberInfoModel> getGroupMemberInfos() {
		return groupMemberInfos;
	}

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

	public long getOwnerAccountId() {
		return ownerAccountId;
	}

	public void setOwnerAccountId(long ownerAccountId) {
		this.ownerAccountId = ownerAccountId;
	}

	/**
	 * groupMemberSize is kept separately from groupMemberInfos.size(). For example, a group built
	 * with _memberSize 30 and no member list reports 30 here while the list is empty.
	 */
	public int getGroupMemberSize() {
		return groupMemberSize;
	}

	public void setGroupMemberSize(int groupMemberSize) {
		this.groupMemberSize = groupMemberSize;
	}

}
