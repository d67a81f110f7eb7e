/*
 * Serializable value for one item embedded in a post. type tells which kind of item it is, and the
 * constructor fixes every other field. setType is the only mutator, so an instance can be given a
 * different kind without touching its id, title or content.
 */
package com.lorsato.w.model;

import java.io.Serializable;

/**
 * 帖子中嵌入的会议、商品、帖子或链接。
 */
public class PostEmbedModel implements Serializable {
	/**
	 * Kept as an int; the shown code fixes no mapping from its values to kinds of item.
	 */
	private int type;
	private long id;
	private String title;
	private long startTime;
	private String address;
	private String content;
	private int titleImageVersion;

	public PostEmbedModel(int _type, long _id, String _title, long _startTime, String _address, String _content,
			int _titleImageVersion) {
		this.type = _type;
		this.id = _id;
		this.title = _title;
		this.startTime = _startTime;
		this.address = _address;
		this.content = _content;
		this.titleImageVersion = _titleImageVersion;
	}

	public int getType() {
		return type;
	}

	public void setType(int _type) {
		this.type = _type;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getAddress() {
		return address;
	}

	public String getContent() {
		return content;
	}

	public int getTitleImageVersion() {
		return titleImageVersion;
	}
}
