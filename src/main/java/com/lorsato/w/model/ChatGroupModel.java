/*
 * Group profile record with two ways in. The full constructor sets every field. The short one sets
 * only id, avatar version, title and description, and leaves the flags false, points and
 * categoryId 0 and the location fields null. The server id, points, closed flag and location have
 * no setters and can only be set through a constructor.
 */
package com.lorsato.w.model;

/**
 * 群组的资料，对应 chat_group 表。
 */
public class ChatGroupModel {
	private long serverGroupId;
	private String title;
	private String description;
	private int avatarVersion;
	/** 官方群 */
	private boolean bOffical;
	/** 公开群 */
	private boolean bPublic;
	private int points;
	/** 已关闭 */
	private boolean bClosed;
	private int categoryId;
	private String country;
	private String state;
	private String city;

	public ChatGroupModel(long _serverGroupId, String _title, String _description, int _avatarVersion, boolean _bOffical,
			boolean _bPublic, int _points, boolean _bClosed, int _categoryId, String _country, String _state,
			String _city) {
		this.serverGroupId = _serverGroupId;
		this.title = _title;
		this.description = _description;
		this.avatarVersion = _avatarVersion;
		this.bOffical = _bOffical;
		this.bPublic = _bPublic;
		this.points = _points;
		this.bClosed = _bClosed;
		this.categoryId = _categoryId;
		this.country = _country;
		this.state = _state;
		this.city = _city;
	}

	/**
	 * The argument order differs from the full constructor: avatar version comes before title
	 * here.
	 */
	public ChatGroupModel(long _serverGroupId, int _avatarVersion, String _title, String _description) {
		this.serverGroupId = _serverGroupId;
		this.avatarVersion = _avatarVersion;
		this.title = _title;
		this.description = _description;
	}

	public long getServerGroupId() {
		return serverGroupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String _description) {
		this.description = _description;
	}

	public int getAvatarVersion() {
		return avatarVersion;
	}

	public void setAvatarVersion(int _avatarVersion) {
		this.avatarVersion = _avatarVersion;
	}

	/**
	 * The boolean flags use get-prefixed getters such as getbOffical, not is-prefixed ones, so
	 * callers must use these exact names.
	 */
	public boolean getbOffical() {
		return bOffical;
	}

	public void setbOffical(boolean _bOffical) {
		this.bOffical = _bOffical;
	}

	public boolean getbPublic() {
		return bPublic;
	}

	public void setbPublic(boolean _bPublic) {
		this.bPublic = _bPublic;
	}

	public int getPoints() {
		return points;
	}

	public boolean getbClosed() {
		return bClosed;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int _categoryId) {
		this.categoryId = _categoryId;
	}

	public String getCountry() {
		return country;
	}

	public String getState() {
		return state;
	}

	public String getCity() {
		return city;
	}
}
