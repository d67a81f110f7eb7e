/*
 * Makes the web addresses in a TextView's current text clickable through Linkify, handling web
 * URLs only.
 */
package com.lorsato.w.utils;

import android.text.util.Linkify;
import android.widget.TextView;

/**
 * 让文字中的网址可以点击打开。
 */
public class UrlTextViewUtil {

	public static void autoLink(TextView _textView) {
		Linkify.addLinks(_textView, Linkify.WEB_URLS);
	}
}
