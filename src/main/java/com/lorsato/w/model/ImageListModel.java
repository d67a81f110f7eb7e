/*
 * Value object for one local image folder, built once and read through getters; getName works out
 * the display name from dir on every call.
 */
package com.lorsato.w.model;

/**
 * 本地一个含图片的文件夹：路径、第一张图片、图片数。
 */
public class ImageListModel {
	private String dir;
	private String firstImagePath;
	private int count;

	public ImageListModel(String _dir, String _firstImagePath, int _count) {
		this.dir = _dir;
		this.firstImagePath = _firstImagePath;
		this.count = _count;
	}

	/**
	 * 文件夹名：路径的最后一段
	 */
	public String getName() {
		// A null dir gives an empty name instead of throwing.
		if (dir == null) {
			return "";
		}
		// lastIndexOf returns -1 when there is no slash, so +1 gives 0 and the whole string comes
		// back. For example "/sdcard/DCIM" gives "DCIM", while a trailing slash gives "".
		return dir.substring(dir.lastIndexOf('/') + 1);
	}

	public String getDir() {
		return dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public int getCount() {
		return count;
	}
}
