package com.lorsato.w.contacts;

import com.lorsato.w.model.PhoneContactModel;

import java.util.Comparator;
import java.util.Locale;

@SuppressWarnings("ALL")
public class PinyinComparatorForPhoneContacts implements Comparator<PhoneContactModel> {

    /**
     * Keys beginning with '#' go after letter keys, and within either group String.compareTo
     * decides. Without the middle branches, '#' (0x23) would precede 'A' (0x41).
     */
    @Override
    public int compare(PhoneContactModel lhs, PhoneContactModel rhs) {

        if (getSortLetters(lhs.getmName()).startsWith("#") && getSortLetters(rhs.getmName()).startsWith("#")) {
            return getSortLetters(lhs.getmName()).compareTo(getSortLetters(rhs.getmName()));
        } else if (getSortLetters(lhs.getmName()).startsWith("#") && !getSortLetters(rhs.getmName()).startsWith("#")) {
            return 1;
        } else if (!getSortLetters(lhs.getmName()).startsWith("#") && getSortLetters(rhs.getmName()).startsWith("#")) {
            return -1;
        } else {
            return getSortLetters(lhs.getmName()).compareTo(getSortLetters(rhs.getmName()));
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
        // After stripping, pystr holds ASCII letters only. An uppercase first letter, or pinyin
        // beginning with a lowercase one, yields a bare key: "Li5" and "li" give "LI", "42" gives "#42".
        String pystr = pinyin.replaceAll("\\W", "").replaceAll("_", "").replaceAll("\\d", "").trim();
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
