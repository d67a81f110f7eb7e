/*
 * Orders accounts by a key that getSortLetters derives from each name's pinyin. Keys that start
 * with a letter come first, in string order, and keys marked with a leading "#" follow them, also
 * in string order.
 */
package com.lorsato.w.contacts;

import com.lorsato.w.model.AccountModel;

import java.util.Comparator;
import java.util.Locale;

@SuppressWarnings("ALL")
public class PinyinComparator implements Comparator<AccountModel> {

    @Override
    public int compare(AccountModel lhs, AccountModel rhs) {

        // Plain string order would put "#" (0x23) before every letter, so these branches send "#"
        // keys to the end explicitly; equal keys give 0.
        if (getSortLetters(lhs.getName()).startsWith("#") && getSortLetters(rhs.getName()).startsWith("#")) {
            return getSortLetters(lhs.getName()).compareTo(getSortLetters(rhs.getName()));
        } else if (getSortLetters(lhs.getName()).startsWith("#") && !getSortLetters(rhs.getName()).startsWith("#")) {
            return 1;
        } else if (!getSortLetters(lhs.getName()).startsWith("#") && getSortLetters(rhs.getName()).startsWith("#")) {
            return -1;
        } else {
            return getSortLetters(lhs.getName()).compareTo(getSortLetters(rhs.getName()));
        }
    }

    /**
     * Function：获取字符串的前面的英文字母标志
     *
     * @param _name
     * @return 返回完整带#部分标志
     */
    public String getSortLetters(String _name) {
        String sortLetters = "#";
        String pinyin = HanziToPinyin.getPinYin(_name);// 汉字转换为汉语拼音
        // \\W removes all but ASCII letters, digits and '_'. Pinyin "Zhang3" gives "ZHANG", "123"
        // gives "#123" and "abc" gives "ABC".
        String pystr = pinyin.replaceAll("\\W", "").replaceAll("_", "").replaceAll("\\d", "").trim();
        // No letters at all: the raw pinyin, digits and symbols included, is kept after "#".
        if (pystr.length() == 0) {//不含字母
            sortLetters += pinyin;
        } else if (pystr.matches("^[A-Z]\\w*") || pinyin.matches("^[a-z].*")) {//从头开始匹配,首字母为A到Z
            sortLetters = pystr.toUpperCase(Locale.ENGLISH);
        } else {
            sortLetters += pystr.toUpperCase(Locale.ENGLISH);
        }

        return sortLetters;

    }
}
