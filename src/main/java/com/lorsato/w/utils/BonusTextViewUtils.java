/*
 * Shows a title in a TextView, with a bonus icon in front of it when the bonus is positive.
 */
package com.lorsato.w.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.lorsato.w.R;

/**
 * 有推荐奖金（红包）时在标题前加一个红包图标。
 */
public class BonusTextViewUtils {

	public static void addImgToTxtView(Context _context, TextView _textView, double _bonus, String _title) {
		addImgToTxtViewWithEmoji(_context, _textView, _bonus, _title, R.drawable.luckymoney_small);
	}

	/**
	 * 图标为 _drawableId；奖金不大于 0 时只显示标题。文字经 _textView.setText 显示，表情由该控件自己处理
	 */
	public static void addImgToTxtViewWithEmoji(Context _context, TextView _textView, double _bonus, String _title,
			int _drawableId) {
		// A null title is shown as empty text.
		String title = _title == null ? "" : _title;
		if (_bonus <= 0) {
			_textView.setText(title);
			return;
		}
		Drawable drawable = _context.getResources().getDrawable(_drawableId);
		// getTextSize is in pixels, so the icon is a square as tall as the text.
		int size = (int) _textView.getTextSize();
		drawable.setBounds(0, 0, size, size);
		// Two leading spaces: the span replaces the first with the icon, and the second keeps the
		// icon apart from the title.
		SpannableString text = new SpannableString("  " + title);
		text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		_textView.setText(text);
	}
}
