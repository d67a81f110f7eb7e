/*
 * Filters in-memory lists of contacts, groups and group members against a typed query and returns
 * a new list of the matches in input order. Each search first asks isContainSymbols. A query
 * holding any listed punctuation is matched only as a case-sensitive substring of the display
 * name. Any other query tries an ID or number, then the name (and, in search, the remark), then
 * their full pinyin and first-letter spellings from HanziToPinyin. searchChatList instead reduces
 * the query to first letters and routes each name through contains, which tries a prefix of the
 * initials before the full pinyin; the class keeps no state.
 */
package com.lorsato.w.contacts;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.AtSomeoneSelectModel;
import com.lorsato.w.model.ChatAddContactModel;
import com.lorsato.w.model.ChatGroupMemberModel;
import com.lorsato.w.model.ChatSelectContactModel;
import com.lorsato.w.model.PhoneContactModel;
import com.lorsato.w.model.SelectChatGroupModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DefaultLocale is the lint check for case conversion without an explicit locale; every
 * toUpperCase here passes Locale.ENGLISH, so results do not depend on the device locale, where for
 * example a Turkish default would turn "i" into a dotted capital.
 */
@SuppressLint("DefaultLocale")
public class ContactsSearchUtil {

    /**
     * Function：联系人搜索
     *
     * @param targetStr        待比较的字符串
     * @param friendsDataStore 全部的数据列表
     * @return 过滤后的数据列表
     */
    @SuppressLint("DefaultLocale")
    public static List<AccountModel> search(String targetStr, List<AccountModel> friendsDataStore) {
        // Starts empty, so no match yields an empty list rather than null; matches keep the order
        // of friendsDataStore.
        List<AccountModel> filterDataList = new ArrayList<>(0);

        // Symbol queries take only the literal path: a case-sensitive substring test on the name,
        // skipping ID, remark and pinyin, so "a.b" finds "xa.by" but not "A.B".
        if (isContainSymbols(targetStr)) {
            for (AccountModel modelIndex : friendsDataStore) {
                // Models with a null name can never match a symbol query.
                if (modelIndex.getName() != null && modelIndex.getName().contains(targetStr)) {
                    filterDataList.add(modelIndex);
                }
            }
        } else {
            // The else-if chain stops at the first field that matches, so each model is added at
            // most once even when several fields contain the query.
            for (AccountModel model : friendsDataStore) {
                // Uppercasing both query and candidates with the same fixed locale makes the name,
                // remark and pinyin tests case-insensitive; the ID test below uses the raw query.
                String uperTargetStr = targetStr.toUpperCase(Locale.ENGLISH);
                // An empty query is contained in every string, so this first test adds every model
                // and the whole list comes back.
                if (String.valueOf(model.getAccountId()).contains(targetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getName())
                        && model.getName().toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getRemark())
                        && model.getRemark().toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getName())
                        && HanziToPinyin.getPinYin(model.getName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    // Reached only after plain name and remark miss: matching the pinyin spelling
                    // lets a Latin query find a name written in Chinese characters.
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getRemark())
                        && HanziToPinyin.getPinYin(model.getRemark()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getName())
                        && HanziToPinyin.getAllFirstSpell(model.getName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    // Last resort, name before remark: the first-letter spellings let a query of
                    // initials match.
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getRemark())
                        && HanziToPinyin.getAllFirstSpell(model.getRemark()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                }
            }
        }

        return filterDataList;
    }

    /**
     * Function：搜索（私聊联系人）
     *
     * @param targetStr
     * @param friendsDataStore
     * @return
     */
    public static List<ChatAddContactModel> searchContactsForPrivate(String targetStr, List<ChatAddContactModel> friendsDataStore) {

        List<ChatAddContactModel> filterDataList = new ArrayList<>(0);//过滤后的字符串数组

        // Symbol queries match only the contact name, literally and case-sensitively.
        if (isContainSymbols(targetStr)) {
            for (ChatAddContactModel modelIndex : friendsDataStore) {
                if (modelIndex.getContactName() != null && modelIndex.getContactName().contains(targetStr)) {
                    filterDataList.add(modelIndex);
                }
            }
        } else {
            // Same chain as search but keyed on the contact name, with no remark step: account ID,
            // name, full pinyin, then first letters.
            for (ChatAddContactModel model : friendsDataStore) {
                String uperTargetStr = targetStr.toUpperCase(Locale.ENGLISH);
                if (String.valueOf(model.getAccountId()).contains(targetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getContactName())
                        && model.getContactName().toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getContactName())
                        && HanziToPinyin.getPinYin(model.getContactName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getContactName())
                        && HanziToPinyin.getAllFirstSpell(model.getContactName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                }
            }
        }

        // Empty when nothing matched, never null.
        return filterDataList;
    }

    /**
     * Function：通讯录手机联系人搜索
     *
     * @param targetStr
     * @param friendsDataStore
     * @return
     */
    public static List<PhoneContactModel> searchPhoneContacts(String targetStr, List<PhoneContactModel> friendsDataStore) {

        List<PhoneContactModel> filterDataList = new ArrayList<>(0);//过滤后的字符串数组

        // Symbol queries also cover typed numbers such as "+86" or "138-", which are then looked
        // up only in the name, not the number.
        if (isContainSymbols(targetStr)) {
            for (PhoneContactModel modelIndex : friendsDataStore) {
                if (modelIndex.getmName() != null && modelIndex.getmName().contains(targetStr)) {
                    filterDataList.add(modelIndex);
                }
            }
        } else {
            // The phone number takes the account ID's place as the first, raw-query test, so a
            // digit query matches any part of it, e.g. "138" finds "13800001111".
            for (PhoneContactModel model : friendsDataStore) {
                String uperTargetStr = targetStr.toUpperCase(Locale.ENGLISH);
                if (String.valueOf(model.getmPhoneNumber()).contains(targetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getmName())
                        && model.getmName().toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getmName())
                        && HanziToPinyin.getPinYin(model.getmName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getmName())
                        && HanziToPinyin.getAllFirstSpell(model.getmName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                }
            }
        }

        return filterDataList;
    }

    /**
     * Function：群聊搜索
     *
     * @param targetStr
     * @param allGroupList
     * @return
     */
    public static ArrayList<SelectChatGroupModel> searchGroup(String targetStr, List<SelectChatGroupModel> allGroupList) {
        ArrayList<SelectChatGroupModel> filterDataList = new ArrayList<>(0);

        // Literal, case-sensitive group-name match for symbol queries; groups with a null name are
        // skipped.
        if (isContainSymbols(targetStr)) {
            for (SelectChatGroupModel groupModel : allGroupList) {
                if (groupModel.getGroupName() != null && groupModel.getGroupName().contains(targetStr)) {
                    filterDataList.add(groupModel);
                }
            }
        } else {
            // The first test matches the operator ID field; after that, the group name, its pinyin
            // and its first letters are tried in that order.
            for (SelectChatGroupModel chatGroupModel : allGroupList) {
                String uperTargetStr = targetStr.toUpperCase(Locale.ENGLISH);
                if (String.valueOf(chatGroupModel.getOperatorId()).contains(targetStr)) {
                    filterDataList.add(chatGroupModel);
                } else if (!TextUtils.isEmpty(chatGroupModel.getGroupName())
                        && chatGroupModel.getGroupName().toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(chatGroupModel);
                } else if (!TextUtils.isEmpty(chatGroupModel.getGroupName())
                        && HanziToPinyin.getPinYin(chatGroupModel.getGroupName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(chatGroupModel);
                } else if (!TextUtils.isEmpty(chatGroupModel.getGroupName())
                        && HanziToPinyin.getAllFirstSpell(chatGroupModel.getGroupName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(chatGroupModel);
                }
            }
        }
        // Returned as a concrete ArrayList, unlike the sibling methods.
        return filterDataList;
    }

    /**
     * Function：选人联系人搜索
     *
     * @param targetStr
     * @param friendsDataStore
     * @return
     */
    public static List<ChatSelectContactModel> searchContacts(String targetStr, List<ChatSelectContactModel> friendsDataStore) {

        List<ChatSelectContactModel> filterDataList = new ArrayList<>(0);//过滤后的字符串数组

        // Symbol queries match only the contact name, literally.
        if (isContainSymbols(targetStr)) {
            for (ChatSelectContactModel modelIndex : friendsDataStore) {
                if (modelIndex.getContactName() != null && modelIndex.getContactName().contains(targetStr)) {
                    filterDataList.add(modelIndex);
                }
            }
        } else {
            // Chain of account ID, contact name, full pinyin, then first letters; the first hit
            // adds the model.
            for (ChatSelectContactModel model : friendsDataStore) {
                String uperTargetStr = targetStr.toUpperCase(Locale.ENGLISH);
                if (String.valueOf(model.getAccountId()).contains(targetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getContactName())
                        && model.getContactName().toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getContactName())
                        && HanziToPinyin.getPinYin(model.getContactName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getContactName())
                        && HanziToPinyin.getAllFirstSpell(model.getContactName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                }
            }
        }

        return filterDataList;
    }

    /**
     * Function：聊天群列表搜索
     *
     * @param targetStr        待比较的字符串
     * @param friendsDataStore 全部的数据列表
     * @return 过滤后的数据列表
     */
    public static List<SelectChatGroupModel> searchChatList(String targetStr, List<SelectChatGroupModel> friendsDataStore) {

        List<SelectChatGroupModel> filterDataList = new ArrayList<>(0);//过滤后的字符串数组

        //是否包含特殊字符串
        if (isContainSymbols(targetStr)) {
            // Groups with a null name never match a symbol query.
            for (SelectChatGroupModel model : friendsDataStore) {
                if (model.getGroupName() != null && model.getGroupName().contains(targetStr)) {
                    filterDataList.add(model);
                }
            }
        } else {
            //不包含特殊字符
            String result = HanziToPinyin.getAllFirstSpell(targetStr);
            // The query has already been reduced to its first-letter spelling here, and each group
            // name is tested through contains, first as a prefix of its initials and then anywhere
            // in its full pinyin.
            for (SelectChatGroupModel model : friendsDataStore) {
                // A null or empty group name makes contains return false, so such groups are never
                // added.
                if (contains(model.getGroupName(), result) && model.getGroupName() != null) {
                    filterDataList.add(model);
                }
            }
        }
        // Input order is kept; an empty list means no group matched.
        return filterDataList;
    }

    /**
     * Function：搜索At群全体成员列表
     *
     * @param targetStr
     * @param friendsDataStore
     * @return
     */
    public static List<AtSomeoneSelectModel> searchFriends(String targetStr, List<AtSomeoneSelectModel> friendsDataStore) {

        List<AtSomeoneSelectModel> filterDataList = new ArrayList<>(0);//过滤后的字符串数组

        if (isContainSymbols(targetStr)) {
            // Symbol queries match only the nickname, literally.
            for (AtSomeoneSelectModel modelIndex : friendsDataStore) {
                if (modelIndex.getNickName() != null && modelIndex.getNickName().contains(targetStr)) {
                    filterDataList.add(modelIndex);
                }
            }
        } else {
            // Keyed on the nickname: account ID, then nickname, then its pinyin and first letters.
            for (AtSomeoneSelectModel model : friendsDataStore) {
                String uperTargetStr = targetStr.toUpperCase(Locale.ENGLISH);
                if (String.valueOf(model.getAccountId()).contains(targetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getNickName())
                        && model.getNickName().contains(uperTargetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getNickName())
                        && HanziToPinyin.getPinYin(model.getNickName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getNickName())
                        && HanziToPinyin.getAllFirstSpell(model.getNickName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                }
            }
        }

        // Empty when nothing matched, never null.
        return filterDataList;
    }

    /**
     * Function：群成员（群聊中选人）搜索
     * <p>包含accountId字段
     *
     * @param targetStr        待比较的字符串
     * @param friendsDataStore 全部的数据列表
     * @return 过滤后的数据列表
     */
    public static List<ChatGroupMemberModel> searchGroupMember(String targetStr, List<ChatGroupMemberModel> friendsDataStore) {

        List<ChatGroupMemberModel> filterDataList = new ArrayList<>(0);//过滤后的字符串数组

        // Symbol queries match only the member name, literally.
        if (isContainSymbols(targetStr)) {
            for (ChatGroupMemberModel modelIndex : friendsDataStore) {
                if (modelIndex.getName() != null && modelIndex.getName().contains(targetStr)) {
                    filterDataList.add(modelIndex);
                }
            }
        } else {
            // Keyed on the member name: account ID, then name, then its pinyin and first letters.
            for (ChatGroupMemberModel model : friendsDataStore) {
                String uperTargetStr = targetStr.toUpperCase(Locale.ENGLISH);
                if (String.valueOf(model.getAccountId()).contains(targetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getName())
                        && model.getName().contains(uperTargetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getName())
                        && HanziToPinyin.getPinYin(model.getName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                } else if (!TextUtils.isEmpty(model.getName())
                        && HanziToPinyin.getAllFirstSpell(model.getName()).toUpperCase(Locale.ENGLISH).contains(uperTargetStr)) {
                    filterDataList.add(model);
                }
            }
        }

        return filterDataList;
    }

    /**
     * Function：判断字符串中是否含有***特殊字符
     *
     * @param _targetStr
     * @return
     */
    private static boolean isContainSymbols(String _targetStr) {

        // Twenty characters are checked, among them arithmetic signs, brackets, slashes, "_", "@",
        // "#", ":" and "."; any one of them anywhere turns the search into a literal name match.
        // "li_" and "a.b" give true, while "Li Ming" gives false, since space is not listed.
        if (_targetStr.toString().contains("*") ||
                _targetStr.toString().contains("-") ||
                _targetStr.toString().contains("+") ||
                _targetStr.toString().contains("/") ||
                _targetStr.toString().contains("\\") ||
                _targetStr.toString().contains(";") ||
                _targetStr.toString().contains(",") ||
                _targetStr.toString().contains("=") ||
                _targetStr.toString().contains("(") ||
                _targetStr.toString().contains(")") ||
                _targetStr.toString().contains("[") ||
                _targetStr.toString().contains("_") ||
                _targetStr.toString().contains("]") ||
                _targetStr.toString().contains("$") ||
                _targetStr.toString().contains("^") ||
                _targetStr.toString().contains("@") ||
                _targetStr.toString().contains("#") ||
                _targetStr.toString().contains("~") ||
                _targetStr.toString().contains(":") ||
                _targetStr.toString().contains(".")) {
            return true;
        }
        // Plain letters, digits, spaces and Chinese characters all land here and take the pinyin
        // path.
        return false;
    }

    /**
     * Function：比较字符串的头字母
     * <p>匹配头字母
     *
     * @param _nickName  被比较来源的字符
     * @param _firstChar 用来比较的字符
     * @return
     */
    public static boolean contains(String _nickName, String _firstChar) {
        boolean isMatch = false;
        // A null or empty name or query returns false without building any pattern.
        if (!TextUtils.isEmpty(_nickName) && !TextUtils.isEmpty(_firstChar)) {//为了防止空指针异常

            //通过简单首字母来实现
            if (_firstChar.length() < 7) {
                // Only queries of up to six characters try the initials step; longer ones go
                // straight to the full-pinyin search.
                String firstLetters = HanziToPinyin.getAllFirstSpell(_nickName);
                // Pattern.quote makes the query literal and "^" anchors it, so with initials "ZSF"
                // the query "zs" matches, ignoring case, while "sf" does not.
                Pattern firstLetterMatcher = Pattern.compile("^" + Pattern.quote(_firstChar), Pattern.CASE_INSENSITIVE);
                isMatch = firstLetterMatcher.matcher(firstLetters).find();
            }

            //如果首字母的方法没有匹配到，则通过完整的拼音来匹配
            if (!isMatch) {
                // Fallback: the quoted query may occur anywhere in the full pinyin,
                // case-insensitively, so "sf" can still match here if the pinyin holds those
                // letters in a row.
                Pattern pattern2 = Pattern.compile(Pattern.quote(_firstChar), Pattern.CASE_INSENSITIVE);
                Matcher matcher2 = pattern2.matcher(HanziToPinyin.getPinYin(_nickName));
                isMatch = matcher2.find();
            }
        }
        // False unless one of the two patterns found the query.
        return isMatch;
    }
}
