/*
 * Holds one post item as a serializable value: a type, a post time, the author's account id, the
 * text, an editable flag and an array of URI strings. The single constructor sets all six fields.
 * Setters can change each one afterwards. editable starts false, but the constructor always
 * overwrites it with its own argument.
 */
package com.lorsato.w.model;

import java.io.Serializable;

public class PostItemModel implements Serializable {

	private static final long serialVersionUID = 1L;

	// 模块状态
	private int postType;
	//种子发布时间
	private long postTime;
	
	//种子作者的accountId
	private long accountId;

	// 模块内容
	private String postText;

	// 是否可以编辑
	private boolean editable = false;

	/**
	 * The array is stored and returned by reference, not copied.
	 */
	private String[] uris;


	/**
	 * Every field comes from an argument, so the false default for editable never survives
	 * construction.
	 */
	public PostItemModel(int _postType,
						 int _postTime,
						 long _accountId,
						 String _postText,
						 boolean _editable,
						 String[] _uris) {
		super();
		this.postType = _postType;
		this.postTime = _postTime;
		this.accountId = _accountId;
		this.postText = _postText;
		this.editable = _editable;
		this.uris = _uris;

	}

	public void setPostType(int _postType) {
		this.postType = _postType;
	}

	public int getPostType() {
		return this.postType;
	}

	public void setPostTime(long _postTime) {
		this.postTime = _postTime;
	}

	public long getPostTime() {
		return this.postTime;
	}
	
	
	public long getAccountId() {
		return this.accountId;
	}
	
	public void setAccountId(long _accountId) {
		this.accountId = _accountId;
	}
	
	

	public String getPostText() {
		return this.postText;
	}

	public void setPostText(String _postText) {
		this.postText = _postText;
	}

	public boolean getEditable() {
		return this.editable;
	}

	public void setEditable(boolean _editable) {
		this.editable = _editable;
	}

	/**
	 * Returns the stored array itself, so changing its elements changes this item.
	 */
	public String[] getUris() {
		return uris;
	}

	public void setUris(String[] _uris) {
		this.uris = _uris;
	}

}
