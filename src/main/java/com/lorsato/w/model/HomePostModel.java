/*
 * Immutable holder for one home-page post row. The constructor sets all six fields once and only
 * getters follow, so an updated post needs a new instance. An imageId of 0 or a bBonus of false is
 * whatever the caller passed; this class picks no defaults.
 */
package com.lorsato.w.model;

/**
 * 首页的帖子，对应 home_post 表。
 */
public class HomePostModel {
	private long postId;
	private String title;
	/** 首张图片 id，没有图片时为 0 */
	private long imageId;
	private long time;
	private int views;
	/** 是否有红包 */
	private boolean bBonus;

	public HomePostModel(long _postId, String _title, long _imageId, long _time, int _views, boolean _bBonus) {
		this.postId = _postId;
		this.title = _title;
		this.imageId = _imageId;
		this.time = _time;
		this.views = _views;
		this.bBonus = _bBonus;
	}

	public long getPostId() {
		return postId;
	}

	public String getTitle() {
		return title;
	}

	public long getImageId() {
		return imageId;
	}

	public long getTime() {
		return time;
	}

	public int getViews() {
		return views;
	}

	public boolean getbBonus() {
		return bBonus;
	}
}
