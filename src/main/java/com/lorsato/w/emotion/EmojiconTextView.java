/*
 * TextView subclass that adds no behaviour of its own. Its three constructors only forward to the
 * superclass, so emoji text is laid out and drawn by the standard widget.
 */
package com.lorsato.w.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示含表情文字的 TextView；表情是 Unicode 字符，由系统字体绘制。
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
