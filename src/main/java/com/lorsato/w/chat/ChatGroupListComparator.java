/*
 * Sorts chat group models by the pinyin of each group name. Keys led by "#" go after all others,
 * and keys inside each part are ordered by String.compareTo. Only a pystr that begins with an
 * uppercase letter escapes the "#" prefix.
 */
package com.lorsato.w.chat;

import com.lorsato.w.contacts.HanziToPinyin;
import com.lorsato.w.model.SelectChatGroupModel;

import java.util.Comparator;
import java.util.Locale;

public class ChatGroupListComparator implements Comparator<SelectChatGroupModel> {

	@Override
	public int compare(SelectChatGroupModel o1, SelectChatGroupModel o2) {

		if (getSortLetters(o1.getGroupName()).startsWith("#")&& getSortLetters(o2.getGroupName()).startsWith("#")){ 
			return getSortLetters(o1.getGroupName()).compareTo(getSortLetters(o2.getGroupName())); 
		} else if (getSortLetters(o1.getGroupName()).startsWith("#")&& !getSortLetters(o2.getGroupName()).startsWith("#")) { 
			return 1; 
		} else if (!getSortLetters(o1.getGroupName()).startsWith("#")&& getSortLetters(o2.getGroupName()).startsWith("#")) { 
			return -1; 
		} else { 
			return getSortLetters(o1.getGroupName()).compareTo(getSortLetters(o2.getGroupName())); 
		} 
	}

	private String getSortLetters(String _name) { 
		 
        String pinyin = HanziToPinyin.getPinYin(_name); 
        // Removing \W, underscores and digits leaves only ASCII letters, so "a_1B" becomes "aB".
        String pystr = pinyin.replaceAll("\\W", "").replaceAll("_", "").replaceAll("\\d", "").trim(); 
 
        String sortString = "#"; 
        if (pystr.length() == 0) { 
            sortString += pinyin; // 规则：去掉非字母字符后为空时，取 # + 原拼音
        } else if (pystr.matches("^[A-Z]\\w*")) { 
            sortString = pystr.toUpperCase(Locale.ENGLISH);// 英文数不改变 
        } else { 
            sortString += pystr.toUpperCase(Locale.ENGLISH); 
        } 
        return sortString; 
    } 

}
