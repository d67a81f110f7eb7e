/*
 * Converts dp to pixels through Common.dip2px and gives the screen width in pixels from the
 * display metrics.
 */
package com.lorsato.w.utils;

import android.content.Context;

/**
 * 屏幕尺寸与 dp/px 换算。
 */
public class DisplayUtils {

	public static int dip2px(Context _context, float _dpValue) {
		return Common.dip2px(_context, _dpValue);
	}

	public static int getScreenWidth(Context _context) {
		return _context.getResources().getDisplayMetrics().widthPixels;
	}
}
