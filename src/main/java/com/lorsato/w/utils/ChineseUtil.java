/*
 * Converts Chinese text to pinyin with pinyin4j and uses it for name search and for first-letter
 * keys. The instance methods serve search. isMatch tries pinyin prefixes when the query is only
 * Latin letters, then compares plain character prefixes of the name, using a per-instance
 * lowercase, toneless format. The static methods share one lazily built format and produce
 * whole-string pinyin or initials. startPinyinHelperAsyn makes one conversion so the library's
 * data is loaded before real use.
 */
package com.lorsato.w.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，检索时自动判别是拼音还是汉字
 */
public class ChineseUtil {

    /**
     * Lowercase, without tones, with ü written as v; only convertToPinyin uses it.
     */
    private HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();

    /**
     * Built on the first call to getDefaultHanyuPinyinOutputFormat and reused by every static
     * method afterwards. It leaves ü handling at the library default.
     */
    private static HanyuPinyinOutputFormat defaultFormat = null;

    public ChineseUtil() {
        pinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanyuPinyinOutputFormat getDefaultHanyuPinyinOutputFormat() {
        if (defaultFormat == null) {
            defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        }
        return defaultFormat;
    }

    /**
     * 判别是否匹配
     * 
     * @param _name
     * @param _searchValue
     * @return
     */
    public boolean isMatch(String _name, String _searchValue) {
        // matches() needs the whole query to be letters, so an empty query also takes this branch.
        // It still fails both checks, because every segment has at least one character. Example:
        // name 张三, query "zs": the pinyin segments z, zhang, zs, zhangsan contain it, so the
        // result is true.
        if (_searchValue.matches("^[a-zA-Z]*")) {
            if (isMatchPinyin(_name, _searchValue)) {
                return true;
            }
        }
        return isMatchStr(_name, _searchValue);
    }

    /**
     * 是否匹配汉字
     * 
     * @param _name
     * @return
     */
    public boolean isMatchStr(String _name, String _searchValue) {
        ArrayList<String> splitName = splitNameSegments(_name);
        for (String str : splitName) {
            System.out.println(str);
            // Equality against prefixes means only the start of a name matches. 张三 matches 张 and
            // 张三, but not 三.
            if (str.equals(_searchValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否匹配拼音
     * 
     * @param _name
     * @return
     */
    public boolean isMatchPinyin(String _name, String _searchValue) {
        ArrayList<String> pinyinName = splitPinyinSegments(_name);
        for (String str : pinyinName) {
            if (str.equals(_searchValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把汉字按顺序拼接，待测试检索值是否在拼接值里，依此检索
     * 
     * @param _name
     * @return
     */
    public ArrayList<String> splitNameSegments(String _name) {
        // Builds every leading prefix: "abc" gives a, ab, abc. An empty name gives an empty list.
        ArrayList<String> segments = new ArrayList<String>();
        String segment = new String();
        for (int i = 0; i < _name.length(); i++) {
            segment += _name.charAt(i);
            segments.add(segment);
        }
        return segments;
    }

    /**
     * 将待检测的字符串按汉字的拼音，按先取单个字符的拼音首字母，再取全拼的方式拼接，待测试检索值是否在拼接值里，依此检索
     * 
     * @param _name
     * @return
     */
    public ArrayList<String> splitPinyinSegments(String _name) {
        // Only pure initials or pure full spellings are produced, never a mix. 张三 gives z, zhang,
        // zs, zhangsan, so "zsan" finds nothing.
        ArrayList<String> segments = new ArrayList<String>();
        // Characters with no pinyin are left out of the list, so 张a三 produces the same segments as
        // 张三.
        ArrayList<String> pinyinName = convertToPinyin(_name);
        String segment1 = new String();
        String segment2 = new String();
        for (int i = 0; i < pinyinName.size(); i++) {
            String pinyinChar = pinyinName.get(i);
            segment1 += pinyinChar.charAt(0);
            segment2 += pinyinChar;
            segments.add(segment1);
            segments.add(segment2);
        }
        return segments;
    }

    /**
     * 把字符串按一个一个汉字转换成的拼音
     * 
     * @param _name 待转换的字符串
     * @return
     */
    public ArrayList<String> convertToPinyin(String _name) {
        ArrayList<String> result = new ArrayList<String>();

        for (int i = 0; i < _name.length(); i++) {
            try {
                // For a character with several readings only the first is kept.
                String[] pinyins =
                        PinyinHelper.toHanyuPinyinStringArray(_name.charAt(i), pinyinFormat);

                if (pinyins != null) {
                    result.add(pinyins[0]);
                }
            } catch (Exception _e) {
                _e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 预先调用一次汉字转拼音，以加载拼音数据
     */
    public static void startPinyinHelperAsyn() {
        // The conversion runs on the calling thread. Its only effect is that the library's data is
        // loaded before later calls.
        char[] cs = "的".trim().toCharArray();
        try {
            PinyinHelper.toHanyuPinyinStringArray(cs[0], getDefaultHanyuPinyinOutputFormat());
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
    }

    /**
     * 汉字转拼音
     * 
     * @param chinese
     * @return
     */
    public static String getPinyin(String chinese) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.trim().toCharArray();
        for (int i = 0; i < arr.length; i++) {
            // Characters above 128 are sent to pinyin4j, and those without a reading are dropped.
            // Characters up to 128 are copied as they are.
            if (arr[i] > 128) {
                try {
                    String[] temp =
                            PinyinHelper.toHanyuPinyinStringArray(arr[i],
                                    getDefaultHanyuPinyinOutputFormat());
                    if (null != temp) {
                        pybf.append(temp[0]);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(arr[i]);
            }
        }
        String pystr;
        if (pybf.length() == 0)
            pystr = "";
        else
            pystr = pybf.toString().replaceAll("\\W", "").trim();
        if (pystr.length() == 0)
            pystr = "";
        return pystr;
    }

    /**
     * 取汉字的首字母
     * 
     * @param _name
     * @return
     */
    public static String getFirstSpell(String _name) {
        String pinyin = getPinyin(_name);
        // # is the fallback when no pinyin is left, for example a name made only of punctuation.
        // 张三 gives Z, and 3人 gives 3.
        String firstSpell = "#";
        if (!TextUtils.isEmpty(pinyin))
            firstSpell = pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH);
        return firstSpell;
    }

    /**
     * 取每个汉字的首字母
     * 
     * @param chinese
     * @return
     */
    public static String getAllFirstSpell(String chinese) {
        // Unlike getPinyin there is no trim first, but \W removal still drops spaces. Tom张 gives
        // Tomz.
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] > 128) {
                try {
                    String[] temp =
                            PinyinHelper.toHanyuPinyinStringArray(arr[i],
                                    getDefaultHanyuPinyinOutputFormat());
                    if (temp != null) {
                        // Takes the first letter of the first reading only.
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(arr[i]);
            }
        }
        return pybf.toString().replaceAll("\\W", "").trim();
    }

}
