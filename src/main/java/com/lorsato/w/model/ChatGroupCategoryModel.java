/*
 * Category record built once by its constructor. Only hasSub can change later, through its setter,
 * and it starts false. The fixed serialVersionUID keeps serialized instances readable as long as
 * the fields stay compatible.
 */
package com.lorsato.w.model;

import java.io.Serializable;

/**
 * 群组分类：一级分类 level2 为 0。
 */
public class ChatGroupCategoryModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 服务器上的分类 id */
	private int id;
	private int level1;
	private int level2;
	private String name;
	/** 是否有二级分类 */
	private boolean hasSub;

	public ChatGroupCategoryModel(int _id, int _level1, int _level2, String _name) {
		this.id = _id;
		this.level1 = _level1;
		this.level2 = _level2;
		this.name = _name;
	}

	public int getId() {
		return id;
	}

	public int getLevel1() {
		return level1;
	}

	public int getLevel2() {
		return level2;
	}

	public String getName() {
		return name;
	}

	public boolean isHasSub() {
		return hasSub;
	}

	public void setHasSub(boolean _hasSub) {
		this.hasSub = _hasSub;
	}
}
