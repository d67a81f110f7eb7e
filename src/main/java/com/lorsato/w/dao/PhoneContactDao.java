/*
 * Keeps a local copy of the phone address book in the user database's phone_contact table and
 * links each entry to a Lorsato account. Every method reaches the same database through
 * LorsatoApp.getInstance().getRoot().getUserDB(). Each one catches every exception, prints it and
 * falls back to a default value (null, false, -1 or 1) instead of throwing. Reads turn each row
 * map into a PhoneContactModel through getContactModel, and writes go through ContentValues keyed
 * by the same column names. Rows are found by four keys (the local id, phoneContactId, phone and
 * lorsatoAccountId), and insertOrUpdateContact uses phoneContactId to choose between insert and
 * update.
 */
package com.lorsato.w.dao;

import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.PhoneContactModel;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneContactDao {

    /**
     * Removes every row of phone_contact, since no where clause is given to narrow the delete. A
     * failure is only printed and is not reported to the caller.
     */
    public static void clearPhoneContact(){
        try {
            String whereClause = null;
            String[] whereArgs = new String[]{};
            LorsatoApp.getInstance().getRoot().getUserDB().delete("phone_contact", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one row returned by rawQuery onto a PhoneContactModel. Column names differ from the
     * model's names: accountName becomes the nickname, phoneName the name, relationType the
     * relation state, section the sort key and bInvited the invite flag. The constructor takes
     * phoneContactId before the local id, so swapping those two arguments would quietly mix up the
     * two keys.
     */
    private static PhoneContactModel getContactModel(HashMap<String, Object> _rowMap) {
        long lorsatoAccountId = MapDataUtil.getLong(_rowMap.get("lorsatoAccountId"));
        String nickname = MapDataUtil.getString(_rowMap.get("accountName"));
        String name = MapDataUtil.getString(_rowMap.get("phoneName"));
        String phoneNumber = MapDataUtil.getString(_rowMap.get("phone"));
        int avatarVersion = MapDataUtil.getInt(_rowMap.get("avatarVersion"));
        int relationState = MapDataUtil.getInt(_rowMap.get("relationType"));
        String sort = MapDataUtil.getString(_rowMap.get("section"));
        int isInvited = MapDataUtil.getInt(_rowMap.get("bInvited"));
        long id = MapDataUtil.getLong(_rowMap.get("id"));
        long phoneContactId = MapDataUtil.getLong(_rowMap.get("phoneContactId"));
        return new PhoneContactModel(lorsatoAccountId, nickname,
                name, phoneNumber, avatarVersion, relationState, sort, phoneContactId, id, isInvited);
    }

    /**
     * Upserts by phoneContactId. When a row with that id exists, only phoneName, phone and section
     * are rewritten, and the result is the row count from that update. Otherwise every column
     * except id is inserted, and the result is the value insert returns, or -1 if the insert
     * threw. If the existence check itself fails it reports false, so the insert path is taken.
     */
    public static long insertOrUpdateContact(PhoneContactModel contactModel) {
        long result = -1;
        if (isContactExistedByPhoneContactId(contactModel.getPhoneContactId())) {
            result = updatePhoneContactByPhoneContactId(contactModel);
        } else {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("lorsatoAccountId", contactModel.getLorsatoAccountId());
                contentValues.put("accountName", contactModel.getmLorsatoName());
                contentValues.put("phoneName", contactModel.getmName());
                contentValues.put("phone", contactModel.getmPhoneNumber());
                contentValues.put("avatarVersion", contactModel.getAvatarVersion());
                contentValues.put("relationType", contactModel.getmRelationState());
                contentValues.put("section", contactModel.getSection());
                contentValues.put("phoneContactId", contactModel.getPhoneContactId());
                contentValues.put("bInvited", contactModel.getIsInvited());
                result = LorsatoApp.getInstance().getRoot().getUserDB().insert("phone_contact", null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the first row whose lorsatoAccountId matches, or null when there is none or the
     * query throws. When several rows match, all but the first are ignored.
     */
    public static PhoneContactModel queryContactByLorsatoAccountId(long _lorsatoAccountId) {
        PhoneContactModel contactModel;
        String[] selectionArgs = new String[]{String.valueOf(_lorsatoAccountId)};
        Object[] contactArray = null;
        try {
            String rawQuerySql = "SELECT * FROM phone_contact WHERE lorsatoAccountId=?";
            contactArray = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contactArray != null && contactArray.length != 0) {
            HashMap<String, Object> rowMap = (HashMap<String, Object>) contactArray[0];
            contactModel = getContactModel(rowMap);
        } else {
            contactModel = null;
        }
        return contactModel;
    }

    /**
     * Collects the phone column of every row, in the order the query returns them. When the table
     * is empty or the query fails, the result is null rather than an empty list, so callers must
     * check for null.
     */
    public static List<String> getAllPhoneNumber() {
        List<String> phones = null;
        Object[] contactArray = null;
        try {
            String rawQuerySql = "SELECT phone FROM phone_contact;";
            contactArray = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contactArray != null && contactArray.length != 0) {
            phones = new ArrayList<String>(0);
            for (int i = 0; i < contactArray.length; i++) {
                phones.add(MapDataUtil.getString(((HashMap<String, Object>) contactArray[i]).get("phone")));
            }
        }
        return phones;
    }

    /**
     * Moves rows to a new account id and sets their accountName. Because both the old and the new
     * id are matched, rows that already carry the new id also get the nickname. For example, with
     * old 5 and new 9, rows holding 5 or 9 are updated and all end with 9. Returns false when no
     * row matched or the update threw.
     */
    public static boolean updateAccountId(long _newAccountId, long _oldAccountId, String _nickName) {
        boolean result = true;
        try {
            ContentValues values = new ContentValues();
            values.put("lorsatoAccountId", _newAccountId);
            values.put("accountName", _nickName);
            String whereClause = "lorsatoAccountId=? OR lorsatoAccountId=?";
            String[] whereArgs = new String[]{String.valueOf(_oldAccountId), String.valueOf(_newAccountId)};
            int count = LorsatoApp.getInstance().getRoot().getUserDB().update("phone_contact", values, whereClause, whereArgs);
            if (count <= 0) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Same lookup as queryContactByLorsatoAccountId but keyed by phone, and only the first
     * matching row is used.
     */
    public static PhoneContactModel queryAccountByPhoneNumber(String phone) {
        PhoneContactModel contactModel;
        Object[] contactArray = null;
        String[] selectionArgs = new String[]{phone};
        try {
            String rawQuerySql = "SELECT * FROM phone_contact WHERE phone=?";
            contactArray = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contactArray != null && contactArray.length != 0) {
            HashMap<String, Object> rowMap = (HashMap<String, Object>) contactArray[0];
            contactModel = getContactModel(rowMap);
        } else {
            contactModel = null;
        }
        return contactModel;
    }


    /**
     * Builds the display list in two passes. First come the rows whose section is not '#', sorted
     * by section; then the rows in section '#' are appended, sorted by phoneName, so '#' always
     * ends up last. Under SQL comparison rules, a row with a NULL section matches neither query
     * and is left out.
     */
    public static List<PhoneContactModel> queryAllContacts() {
        List<PhoneContactModel> contactsList = new ArrayList<PhoneContactModel>();
        Object[] contactArray = null;

        try {
            String rawQuerySql = "SELECT * FROM phone_contact WHERE section != '#' ORDER BY section ASC";

            contactArray = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contactArray != null && contactArray.length > 0) {
            for (int i = 0; i < contactArray.length; i++) {
                HashMap<String, Object> rowMap = (HashMap<String, Object>) contactArray[i];
                contactsList.add(getContactModel(rowMap));
            }
        }

        try {
            String rawQuerySql = "SELECT * FROM phone_contact WHERE section = '#' ORDER By phoneName ASC";
            contactArray = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contactArray != null && contactArray.length > 0) {
            for (int i = 0; i < contactArray.length; i++) {
                HashMap<String, Object> rowMap = (HashMap<String, Object>) contactArray[i];
                contactsList.add(getContactModel(rowMap));
            }
        }
        return contactsList;
    }

    /**
     * True when at least one row has this phone. String.valueOf turns a null phone into the text
     * "null", which is then matched literally. An error counts as not found.
     */
    public static boolean isContactExistedByPhoneNumber(String _phone) {
        boolean result = true;
        try {
            String whereClause = "phone=?";
            String[] whereArgs = new String[]{String.valueOf(_phone)};
            long count = LorsatoApp.getInstance().getRoot().getUserDB().queryCount("phone_contact", whereClause, whereArgs);
            if (count <= 0) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Writes the account-side fields (account id, accountName, avatarVersion, relationType) to
     * every row with the given phone number. Phone-book fields are left as they are. Nothing is
     * returned, so a miss or a failure goes unnoticed by the caller.
     */
    public static void updatePhoneContact(PhoneContactModel contactModel) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("lorsatoAccountId", contactModel.getLorsatoAccountId());
            contentValues.put("accountName", contactModel.getmLorsatoName());
            contentValues.put("avatarVersion", contactModel.getAvatarVersion());
            contentValues.put("relationType", contactModel.getmRelationState());
            String whereClause = "phone=?";
            String[] whereArgs = new String[]{String.valueOf(contactModel.getmPhoneNumber())};
            if (!contentValues.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB().update("phone_contact", contentValues, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the phone-book fields (phoneName, phone, section) of the row with this
     * phoneContactId. Returns the number of rows changed, or -1 if the update threw. This is the
     * update half of insertOrUpdateContact.
     */
    public static long updatePhoneContactByPhoneContactId(PhoneContactModel contactModel) {
        long result = -1;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("phoneName", contactModel.getmName());
            contentValues.put("phone", contactModel.getmPhoneNumber());
            contentValues.put("section", contactModel.getSection());
            String whereClause = "phoneContactId=?";
            String[] whereArgs = new String[]{String.valueOf(contactModel.getPhoneContactId())};
            if (!contentValues.keySet().isEmpty()) {
                result = LorsatoApp.getInstance().getRoot().getUserDB().update("phone_contact", contentValues, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Existence check on phoneContactId that returns false both when no row matches and when the
     * count query throws.
     */
    public static boolean isContactExistedByPhoneContactId(long _phoneContactId) {
        boolean result = true;
        try {
            String whereClause = "phoneContactId=?";
            String[] whereArgs = new String[]{String.valueOf(_phoneContactId)};
            long count = LorsatoApp.getInstance().getRoot().getUserDB().queryCount("phone_contact", whereClause, whereArgs);
            if (count <= 0) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * True only when the count is positive. A failing count gives false, the same answer as an
     * empty table.
     */
    public static boolean isHaveData() {
        boolean result = false;
        try {
            long count = LorsatoApp.getInstance().getRoot().getUserDB().queryCount("phone_contact", null, null);
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sets accountName on every row linked to the account. Returns false when none matched or on
     * error.
     */
    public static boolean updateName(long _accountId, String _name) {
        boolean result = true;
        try {
            ContentValues values = new ContentValues();
            values.put("accountName", _name);
            String whereClause = "lorsatoAccountId=?";
            String[] whereArgs = new String[]{String.valueOf(_accountId)};
            int count = LorsatoApp.getInstance().getRoot().getUserDB().update("phone_contact", values, whereClause, whereArgs);
            if (count <= 0) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Keyed by the local id column, which getContactModel stores in the model as id. It does not
     * use phoneContactId or the account id.
     */
    public static boolean updateInviteState(long _contactId, int _inviteState) {
        boolean result = true;
        try {
            ContentValues values = new ContentValues();
            values.put("bInvited", _inviteState);
            String whereClause = "id=?";
            String[] whereArgs = new String[]{String.valueOf(_contactId)};
            int count = LorsatoApp.getInstance().getRoot().getUserDB().update("phone_contact", values, whereClause, whereArgs);
            if (count <= 0) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Unlike the boolean updaters, this returns the raw row count: 0 when no row has the account,
     * and -1 when the update threw.
     */
    public static int changeAccountRelationType(long _accountId, int _relationType) {
        int result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("relationType", _relationType);
            String whereClause = "lorsatoAccountId=?";
            String[] whereArgs = new String[]{String.valueOf(_accountId)};
            if (!values.keySet().isEmpty()) {
                result = LorsatoApp.getInstance().getRoot().getUserDB().update("phone_contact", values, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //获取用户头像的版本号
    public static int getAvatarVersion(long _lorsatoAccountId) {
        // The default 1 is returned when no row matches, the column is null, or its text does not
        // parse. For example, a stored "3" gives 3, while "x" makes parseInt throw
        // NumberFormatException; the catch absorbs it and 1 is returned.
        int avatarVersioin = 1;
        try {
            String rawQuerySql = "SELECT avatarVersion FROM phone_contact WHERE lorsatoAccountId=?";
            Object[] contacts = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, new String[]{Long.toString(_lorsatoAccountId)});
            if (null != contacts && contacts.length > 0) {
                Map<String, Object> map = (Map<String, Object>) contacts[0];
                Object version = map.get("avatarVersion");
                if (version != null) {
                    avatarVersioin = Integer.parseInt(version.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatarVersioin;
    }

    /**
     * Deletes all rows with this phone and returns true when at least one was removed.
     */
    public static boolean deletePhoneContactByPhone(String _phone) {
        boolean result = true;
        try {
            String whereClause = "phone=?";
            String[] whereArgs = new String[]{_phone};
            int count = LorsatoApp.getInstance().getRoot().getUserDB().delete("phone_contact", whereClause, whereArgs);
            if (count <= 0) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
