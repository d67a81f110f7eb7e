/*
 * Wraps an emoji string, built from a code point or a single char, so it can be passed around as a
 * Serializable value.
 */
package com.lorsato.w.emotion;

import java.io.Serializable;

/**
 * 一个表情：保存其 Unicode 字符串，由系统字体显示。
 */
public class Emojicon implements Serializable {

    /**
     * Kept fixed so serialized forms stay readable as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String emoji;

    private Emojicon(String _emoji) {
        this.emoji = _emoji;
    }

    /** 由码点创建，0xFFFF 以上的码点生成代理对 */
    public static Emojicon fromCodePoint(int _codePoint) {
        // E.g. 0x1F600 yields a two-char string; an invalid code point makes toChars throw
        // IllegalArgumentException.
        return new Emojicon(new String(Character.toChars(_codePoint)));
    }

    public static Emojicon fromChar(char _ch) {
        return new Emojicon(String.valueOf(_ch));
    }

    public String getEmoji() {
        return emoji;
    }
}
