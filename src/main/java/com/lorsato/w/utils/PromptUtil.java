/*
 * Plays the user's new-message alert: the setting value selects the system default notification
 * sound, a vibration, both, or nothing, with the application instance as context. A value matching
 * none of the four CommonGlobal constants does nothing.
 */
package com.lorsato.w.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.global.CommonGlobal;

/**
 * 收到消息设置提示通知
 *
 */
public class PromptUtil {

	/**
	 * Length of one vibration in milliseconds.
	 */
	private static final int MAX_VIBRATOR_TIME = 1000;

	public static void doChatSound(int _meChatSound) {
		if (_meChatSound != CommonGlobal.ME_CHAT_SOUND_BOTH_OFF) {
			if (_meChatSound == CommonGlobal.ME_CHAT_SOUND_BELL_ONLY) {//仅声音
				playNotificationSound();
			} else if (_meChatSound == CommonGlobal.ME_CHAT_SOUND_VIBR) {//仅震动
				playVibrator();
			} else if (_meChatSound == CommonGlobal.ME_CHAT_SOUND_BOTH_ON) {//声音和震动
				playNotificationSound();
				playVibrator();
			}
		}
	}

	/**
	 * 播放默认通知声音, 使用系统默认通知声音
	 */
	@SuppressWarnings("deprecation")
	private static void playNotificationSound() {
		// Resolves the user's current default notification sound on each call, so a change in
		// system settings applies at once.
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(LorsatoApp.getInstance(), notification);
		r.play();
	}

	/**
	 * 震动1000毫秒
	 */
	private static void playVibrator() {
		// Vibrator.vibrate needs the VIBRATE permission.
		Vibrator vibrator = (Vibrator) LorsatoApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(MAX_VIBRATOR_TIME);
	}
}
