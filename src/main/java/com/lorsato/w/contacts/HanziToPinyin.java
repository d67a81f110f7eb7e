/*
 * Static helpers for contact sort keys and initials: getPinYin converts text with pinyin4j in one
 * fixed output format, while the initial helpers handle null and then delegate to ChineseUtil.
 */
package com.lorsato.w.contacts;

import com.lorsato.w.utils.ChineseUtil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 联系人列表的排序键和首字母。
 * getPinYin 把每个汉字换成大写、无声调的拼音（取第一个读音），其他字符原样保留，
 * 所以中文名的键以 A-Z 开头，如 "张三" 得 "ZHANGSAN"，"abc" 仍是 "abc"。
 * 首字母取自 ChineseUtil。
 */
public class HanziToPinyin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes the vowel ü as "v", e.g. "绿" gives "LV".
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** 汉字转拼音（大写、无声调），非汉字原样保留；null 得 "" */
    public static String getPinYin(String _input) {
        if (_input == null) {
            return "";
        }
        // Capacity assumes about three output characters per input character; the builder grows if
        // more are needed.
        StringBuilder sb = new StringBuilder(_input.length() * 3);
        for (int i = 0; i < _input.length(); i++) {
            char ch = _input.charAt(i);
            String[] pinyins = null;
            // Characters up to 128 skip the lookup and are copied; pinyin4j returns null for
            // non-Chinese characters, which also falls through to the copy.
            if (ch > 128) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, FORMAT);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // A format error leaves pinyins null, so the character is copied unchanged.
                    e.printStackTrace();
                }
            }
            if (pinyins != null && pinyins.length > 0) {
                // Characters with several readings use only the first, so the key may not match
                // how the name is actually read.
                sb.append(pinyins[0]);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** 首字母（大写），没有字母或数字时为 "#" */
    public static String getFirstSpell(String _input) {
        return _input == null ? "#" : ChineseUtil.getFirstSpell(_input);
    }

    /** 每个汉字拼音的首字母，其他字母数字原样保留 */
    public static String getAllFirstSpell(String _input) {
        return _input == null ? "" : ChineseUtil.getAllFirstSpell(_input);
    }
}
