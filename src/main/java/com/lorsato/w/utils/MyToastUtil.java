/*
 * Shows toasts through one shared static Toast and cancels the previous one first. The resource-id
 * overload resolves the string and then delegates to the text overload.
 */
package com.lorsato.w.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示：新的提示替换还在显示的上一条，不会排队。
 */
public class MyToastUtil {

	private static Toast toast;

	public static void showToast(Context _context, String _text, int _duration) {
		if (toast != null) {
			toast.cancel();
		}
		// The application context is used so the Toast kept in the static field never holds on to
		// an Activity.
		toast = Toast.makeText(_context.getApplicationContext(), _text, _duration);
		toast.show();
	}

	public static void showToast(Context _context, int _resId, int _duration) {
		showToast(_context, _context.getString(_resId), _duration);
	}
}
