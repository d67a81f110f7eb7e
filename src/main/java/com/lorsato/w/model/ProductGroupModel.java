/*
 * Mutable bean that links a product to a chat group, holding both titles, two image version
 * counters and three integer flags. It has no behaviour beyond field access.
 */
package com.lorsato.w.model;

import java.io.Serializable;

public class ProductGroupModel implements Serializable {
	private long id;
	private long productId;
	private long chatGroupId;
	private int status;
	private String productTitle;
	private String chatGroupName;
	/**
	 * Both version counters are plain ints that are stored exactly as given; nothing in this class
	 * changes them.
	 */
	private int productTitleImageVersion;
	private int chatGroupTitleImageVersion;
	/**
	 * The three flags are ints rather than booleans, and no range is checked, so any int is
	 * accepted.
	 */
	private int isMember;
	private int isHandle;
	private int isOfficial;

	public ProductGroupModel() {
	}

	/**
	 * Every argument is assigned to the field with the matching name, with no validation or
	 * defaults applied.
	 */
	public ProductGroupModel(long id, long productId, long chatGroupId, int status, String productTitle,
			String chatGroupName, int productTitleImageVersion, int chatGroupTitleImageVersion, int isMember,
			int isHandle, int isOfficial) {
		this.id = id;
		this.productId = productId;
		this.chatGroupId = chatGroupId;
		this.status = status;
		this.productTitle = productTitle;
		this.chatGroupName = chatGroupName;
		this.productTitleImageVersion = productTitleImageVersion;
		this.chatGroupTitleImageVersion = chatGroupTitleImageVersion;
		this.isMember = isMember;
		this.isHandle = isHandle;
		this.isOfficial = isOfficial;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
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

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public String getChatGroupName() {
		return chatGroupName;
	}

	public void setChatGroupName(String chatGroupName) {
		this.chatGroupName = chatGroupName;
	}

	public int getProductTitleImageVersion() {
		return productTitleImageVersion;
	}

	public void setProductTitleImageVersion(int productTitleImageVersion) {
		this.productTitleImageVersion = productTitleImageVersion;
	}

	public int getChatGroupTitleImageVersion() {
		return chatGroupTitleImageVersion;
	}

	public void setChatGroupTitleImageVersion(int chatGroupTitleImageVersion) {
		this.chatGroupTitleImageVersion = chatGroupTitleImageVersion;
	}

	/**
	 * Returns an int despite the "is" prefix. JavaBeans introspection treats an "is" getter as a
	 * property only when it returns boolean, so tools that rely on it will not see isMember,
	 * isHandle or isOfficial as properties.
	 */
	public int isMember() {
		return isMember;
	}

	/**
	 * setMember, setHandle and setOfficial pair by name with isMember, isHandle and isOfficial and
	 * write the same int fields.
	 */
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

}
