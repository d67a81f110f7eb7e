/*
 * Stores, reads and deletes named byte files in a c2spdu folder under the app's private files
 * directory. Each call finds the folder through getC2SPDUDir, which creates it when it is missing.
 */
package com.lorsato.w.utils;

import com.lorsato.w.LorsatoApp;

import java.io.File;

/**
 * 待发送的大 C2S PDU 暂存在文件中（应用私有目录 c2spdu/，文件名为 PDU id）。
 */
public class FileUtil {

	private static File getC2SPDUDir() {
		File dir = new File(LorsatoApp.getInstance().getFilesDir(), "c2spdu");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 写入成功返回 true
	 */
	public static boolean writeC2SPDUFile(String _name, byte[] _bytes) {
		// Overwrites any existing file with the same name.
		return ByteArrayUtil.write(new File(getC2SPDUDir(), _name), _bytes);
	}

	/**
	 * 读不到时返回 null
	 */
	public static byte[] readC2SPDUFile(String _name) {
		return ByteArrayUtil.file2Byte(new File(getC2SPDUDir(), _name));
	}

	public static void delC2SPDUFile(String _name) {
		new File(getC2SPDUDir(), _name).delete();
	}

	public static void cleanAllC2SPDUFile() {
		deleteFiles(getC2SPDUDir());
	}

	/**
	 * 删除目录下的所有文件
	 */
	static void deleteFiles(File _dir) {
		// listFiles returns null when the directory does not exist, leaving nothing to do; only
		// direct children are deleted, and non-empty subdirectories remain.
		File[] files = _dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
