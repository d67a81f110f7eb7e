/*
 * Builds paths inside the app cache directory for chat audio, GIFs, group avatars, contact avatars
 * and images. Every path starts from getCacheDirPath, so all of them move to the internal cache
 * together when the external one is unavailable.
 */
package com.lorsato.w.utils;

import com.lorsato.w.LorsatoApp;

import java.io.File;

/**
 * 应用缓存目录及其下的子目录：聊天语音、GIF、群组合成头像、通讯录头像、图片。
 * getCacheDirPath 不以 "/" 结尾，各 get*DirPath 以 "/" 结尾。
 */
public class AppCacheDirUtil {

	public static String getCacheDirPath() {
		File dir = LorsatoApp.getInstance().getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is not available, and the
		// internal cache is used instead.
		if (dir == null) {
			dir = LorsatoApp.getInstance().getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	public static String getChatAudioDirPath() {
		return getCacheDirPath() + "/chatAudio/";
	}

	public static String getChatGifDirPath() {
		return getCacheDirPath() + "/chatGif/";
	}

	public static String getChatGroupAvatarDirPath() {
		return getCacheDirPath() + "/groupAvatar/";
	}

	/**
	 * 由成员头像合成的群组头像文件
	 */
	public static String getChatGroupAvatarFilePath(long _groupId) {
		// Example: group 42 gives ".../groupAvatar/42.jpg"; the directory is not created here.
		return getChatGroupAvatarDirPath() + _groupId + ".jpg";
	}

	public static String getPhoneContactAvatarDirPath() {
		return getCacheDirPath() + "/contactAvatar/";
	}

	/**
	 * 在图片目录下新建一个以 _name 开头的 jpg 文件（如拍照、裁剪的输出）
	 */
	public static File creatImageFile(String _name) {
		File dir = new File(getCacheDirPath() + "/images/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond time keeps names apart across calls, e.g. "crop_<millis>.jpg".
		return new File(dir, _name + "_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 删除所有聊天语音文件
	 */
	public static void deleteAudioChatFile() {
		// Deletes only the files directly inside the directory and keeps the directory itself.
		FileUtil.deleteFiles(new File(getChatAudioDirPath()));
	}
}
