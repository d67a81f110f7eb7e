/*
 * EditText subclass that adds no behaviour of its own. All three constructors pass straight to the
 * superclass, so emoji text is stored, edited and drawn by the standard widget.
 */
package com.lorsato.w.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可输入表情的 EditText（表情由 EmojiconsFragment.input 插入）；表情是 Unicode 字符，由系统字体绘制。
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
