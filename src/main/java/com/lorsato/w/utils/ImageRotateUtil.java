/*
 * Reads the EXIF orientation tag of the file at _path and turns it into a rotation in degrees.
 */
package com.lorsato.w.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * 照片的旋转角度（EXIF 方向）。
 */
public class ImageRotateUtil {

	/**
	 * 0、90、180 或 270；读不到时为 0
	 */
	public static int readPictureDegree(String _path) {
		try {
			ExifInterface exif = new ExifInterface(_path);
			// A missing tag reads as ORIENTATION_NORMAL; flipped and transposed orientations also
			// give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An unreadable file gives 0, the same result as an upright photo.
			return 0;
		}
	}
}
