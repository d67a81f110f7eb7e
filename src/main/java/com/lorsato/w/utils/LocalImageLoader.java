/*
 * Shows a local image file in an ImageView through ImageLoaderUtil, using a single instance
 * created on first use.
 */
package com.lorsato.w.utils;

import android.widget.ImageView;

/**
 * 异步显示本地图片文件（借用 ImageLoaderUtil 的加载与缓存）。
 */
public class LocalImageLoader {

	private static LocalImageLoader instance;

	public static synchronized LocalImageLoader getInstance() {
		if (instance == null) {
			instance = new LocalImageLoader();
		}
		return instance;
	}

	public void loadImage(String _path, ImageView _imageView) {
		ImageLoaderUtil.getInstance().displayImage("file://" + _path, _imageView);
	}
}
