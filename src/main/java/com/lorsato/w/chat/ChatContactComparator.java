/*
 * Orders contact models by a key built from the pinyin of each contact name, putting keys that
 * start with "#" after all others and comparing keys inside either group as plain strings.
 * getSortLetters builds the key and is run again for every test in compare.
 */
package com.lorsato.w.chat;

import com.lorsato.w.contacts.HanziToPinyin;
import com.lorsato.w.model.ChatSelectContactModel;

import java.util.Comparator;
import java.util.Locale;

public class ChatContactComparator implements Comparator<ChatSelectContactModel> {

	@Override
	public int compare(ChatSelectContactModel o1, ChatSelectContactModel o2) {
		
		// Two "#" keys compare by character code, so "#123" comes before "#AB" because '1' is
		// lower than 'A'.
		if (getSortLetters(o1.getContactName()).startsWith("#")&& getSortLetters(o2.getContactName()).startsWith("#")){ 
			return getSortLetters(o1.getContactName()).compareTo(getSortLetters(o2.getContactName())); 
		} else if (getSortLetters(o1.getContactName()).startsWith("#")&& !getSortLetters(o2.getContactName()).startsWith("#")) { 
			return 1; 
		} else if (!getSortLetters(o1.getContactName()).startsWith("#")&& getSortLetters(o2.getContactName()).startsWith("#")) { 
			return -1; 
		} else { 
			return getSortLetters(o1.getContactName()).compareTo(getSortLetters(o2.getContactName())); 
		} 
	}

	private String getSortLetters(String _name) { 
		 
        String pinyin = HanziToPinyin.getPinYin(_name); 
        // Java's \W keeps only ASCII letters, digits and underscore, so after the next two
        // removals pystr holds ASCII letters only.
        String pystr = pinyin.replaceAll("\\W", "").replaceAll("_", "").replaceAll("\\d", "").trim(); 
 
        String sortString = "#"; 
        if (pystr.length() == 0) { 
            sortString += pinyin; // 规则：去掉非字母字符后为空时，取 # + 原拼音
        } else if (pystr.matches("^[A-Z]\\w*") || pinyin.matches("^[a-z].*")) { 
            sortString = pystr.toUpperCase(Locale.ENGLISH);// 英文数不改变 
        } else { 
            sortString += pystr.toUpperCase(Locale.ENGLISH); 
        } 
        return sortString; 
    } 

}
