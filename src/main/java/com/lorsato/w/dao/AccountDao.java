/*
 * Reads and writes rows of the "account" table in the user database reached through
 * LorsatoApp.getInstance().getRoot().getUserDB(), turning rows into AccountModel or chat picker
 * entries and model fields back into column values. Every method is static and the class keeps no
 * state, so each call goes straight to the database, with values passed as "?" arguments or
 * ContentValues rather than spliced into SQL text. Queries return rows as an Object[] of
 * column-name maps, and getAccountModel is the single converter from such a map to an
 * AccountModel, with insertContact as its writing counterpart. Database exceptions are caught and
 * printed, after which the caller gets a fixed fallback such as 0, -1, false, null, an empty
 * string or an empty list, and void methods simply return.
 */
package com.lorsato.w.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.model.AccountModel;
import com.lorsato.w.model.ChatAddContactModel;
import com.lorsato.w.model.ChatGroupMemberInfoModel;
import com.lorsato.w.model.ChatSelectContactModel;
import com.lorsato.w.utils.AvatarUtil;
import com.lorsato.w.utils.MapDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No fields are held, so nothing is cached between calls and every read reflects the table at the
 * moment of its query.
 */
public class AccountDao {

    /**
     * Counts rows whose relationType equals _type by handing the where clause and its argument to
     * queryCount. On an exception the count stays 0, so 0 means either no matching rows or a
     * failed query.
     */
    public static int getAccountSizeByRelationType(int _type) {
        int size = 0;
        try {
            String whereClause = "relationType=?";
            String[] whereArgs = {
                    String.valueOf(_type)
            };
            // The count from queryCount is cast to int before it is returned.
            size = (int) LorsatoApp.getInstance().getRoot()
                    .getUserDB().queryCount("account", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Builds an AccountModel from one row map returned by rawQuery, reading 23 columns by name
     * through MapDataUtil converters that pick the Java type for each column. The bAddFriend
     * column feeds isAddFriend and bCertified feeds certified. The constructor takes its arguments
     * in a different order from the reads above (relationType, isAddFriend and sex come before
     * source), so a new column must be placed by the constructor's parameter order, not by this
     * list. Columns written elsewhere in this class but not read here, such as draft, city and
     * account, never reach the model.
     */
    private static AccountModel getAccountModel(HashMap<String, Object> _rowMap) {
        long accountId = MapDataUtil.getLong(_rowMap.get("accountId"));
        String name = MapDataUtil.getString(_rowMap.get("name"));
        String phone = MapDataUtil.getString(_rowMap.get("phone"));
        int avatarVersion = MapDataUtil.getInt(_rowMap.get("avatarVersion"));
        int sex = MapDataUtil.getInt(_rowMap.get("sex"));
        int relationType = MapDataUtil.getInt(_rowMap.get("relationType"));
        String remark = MapDataUtil.getString(_rowMap.get("remark"));
        String requestAddFriendMsg = MapDataUtil.getString(_rowMap.get("requestAddFriendMsg"));
        int isAddFriend = MapDataUtil.getInt(_rowMap.get("bAddFriend"));
        String signature = MapDataUtil.getString(_rowMap.get("signature"));
        String source = MapDataUtil.getString(_rowMap.get("source"));
        int certified = MapDataUtil.getInt(_rowMap.get("bCertified"));
        String appVersion = MapDataUtil.getString(_rowMap.get("appVersion"));
        int deviceType = MapDataUtil.getInt(_rowMap.get("deviceType"));
        int bSendFriendRequest = MapDataUtil.getInt(_rowMap.get("bSendFriendRequest"));
        // friendRequestSendTime is read as a long here, while updateRequestSendTime writes it from
        // a String; turning the stored value into a long is left to MapDataUtil.getLong.
        long friendRequestSendTime = MapDataUtil.getLong(_rowMap
                .get("friendRequestSendTime"));
        int bPostVip = MapDataUtil.getInt(_rowMap.get("bPostVip"));
        String fmName = MapDataUtil.getString(_rowMap.get("fmName"));
        String fmPhone = MapDataUtil.getString(_rowMap.get("fmPhone"));
        String fmEmail = MapDataUtil.getString(_rowMap.get("fmEmail"));
        String fmCompany = MapDataUtil.getString(_rowMap.get("fmCompany"));
        String fmTitle = MapDataUtil.getString(_rowMap.get("fmTitle"));
        int oppositeRelationType = MapDataUtil.getInt(_rowMap.get("oppositeRelationType"));
        return new AccountModel(accountId, relationType, isAddFriend, sex,
                source, avatarVersion, signature, name, remark, requestAddFriendMsg, phone, certified, appVersion, deviceType, bSendFriendRequest, friendRequestSendTime,
                bPostVip, fmName, fmPhone, fmEmail, fmCompany, fmTitle, oppositeRelationType);
    }

    /**
     * Returns every row whose relationType equals type, in whatever order rawQuery yields them,
     * since the SQL has no ORDER BY. When the query throws or finds nothing the list is empty
     * rather than null, so callers can iterate it without a check.
     */
    @SuppressLint("DefaultLocale")
    public static List<AccountModel> queryAccountByRelationType(int type) {
        // result stays null if rawQuery throws, and the guard below treats that exactly like an
        // empty result.
        Object[] result = null;
        String[] args = {
                String.valueOf(type)
        };
        List<AccountModel> contactsList = new ArrayList<AccountModel>();

        try {
            String rawQuerySql = "SELECT * FROM account WHERE relationType=?";
            result = LorsatoApp.getInstance().getRoot()
                    .getUserDB().rawQuery(rawQuerySql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null || result.length == 0) {
            return contactsList;
        }
        for (int i = 0; i < result.length; i++) {
            // Each element of result is the column-name map for one row; the unchecked cast relies
            // on rawQuery filling the array with HashMap instances.
            HashMap<String, Object> rowMap = (HashMap<String, Object>) result[i];
            contactsList.add(getAccountModel(rowMap));
        }

        return contactsList;
    }

    /**
     * Writes a new account row from 23 model fields, the same set getAccountModel reads back, so a
     * model survives an insert followed by a query. Returns the value given by insert, or -1 when
     * building the values or the insert throws. Adding a column means adding it here, in
     * getAccountModel and, if it should be editable in bulk, in updateAccount.
     */
    public static long insertContact(AccountModel _account) {
        long rowId = -1;
        try {
            // create content values of the data you want to insert
            ContentValues contentValues = new ContentValues();
            contentValues.put("accountId", _account.getAccountId());
            contentValues.put("name", _account.getName());
            contentValues.put("phone", _account.getPhone());
            contentValues.put("avatarVersion", _account.getAvatarVersion());
            contentValues.put("sex", _account.getSex());
            contentValues.put("relationType", _account.getRelationType());
            contentValues.put("source", _account.getSource());
            contentValues.put("remark", _account.getRemark());
            contentValues.put("signature", _account.getSignature());
            // The model's getIsRequestAddFriend value lands in bAddFriend, the column that
            // queryAccountOfRequestAddFriend and queryAccountOfRequestAddFriendSize filter on.
            contentValues.put("bAddFriend", _account.getIsRequestAddFriend());
            contentValues.put("requestAddFriendMsg", _account.getRequestAddFriendMsg());
            contentValues.put("bCertified", _account.getCertified());
            contentValues.put("appVersion", _account.getAppVersion());
            contentValues.put("deviceType", _account.getDeviceType());
            contentValues.put("bSendFriendRequest", _account.getSendFriendRequest());
            contentValues.put("friendRequestSendTime", _account.getFriendRequestSendTime());
            contentValues.put("bPostVip", _account.getPostVip());
            contentValues.put("oppositeRelationType", _account.getOppositeRelationType());
            contentValues.put("fmName", _account.getFmName());
            contentValues.put("fmPhone", _account.getFmPhone());
            contentValues.put("fmEmail", _account.getFmEmail());
            contentValues.put("fmCompany", _account.getFmCompany());
            contentValues.put("fmTitle", _account.getFmTitle());

            // insert values into the database
            rowId = LorsatoApp.getInstance().getRoot()
                    .getUserDB().insert("account", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowId;
    }

    /**
     * Looks up one account by accountId and converts only the first row returned, so any further
     * rows with the same id are ignored. Returns null both when no row matches and when the query
     * throws.
     */
    public static AccountModel queryAccountById(long _accountId) {
        Object[] result = null;
        String[] args = {
                String.valueOf(_accountId)
        };

        try {
            String sql = "SELECT * FROM account WHERE accountId=?";
            result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null || result.length == 0) {
            return null;
        }

        // Only index 0 is read; the guard above ensures the array has at least one element.
        HashMap<String, Object> rowMap = (HashMap<String, Object>) result[0];
        return getAccountModel(rowMap);
    }

    /**
     * Works like queryAccountById but matches on the phone column, binding _phone exactly as given
     * with no trimming or normalising, so a number stored with spaces or a leading plus will not
     * match the same digits written differently. Returns the first match or null.
     */
    public static AccountModel queryAccountByPhoneNumber(String _phone) {
        Object[] result = null;
        String[] args = {
                _phone
        };

        try {
            String sql = "SELECT * FROM account WHERE phone=?";
            result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null || result.length == 0) {
            return null;
        }

        HashMap<String, Object> rowMap = (HashMap<String, Object>) result[0];
        return getAccountModel(rowMap);
    }

    /**
     * Counts rows whose bAddFriend equals _requestAddFriend; 0 stands both for no matches and for
     * a failed query. It pairs with queryAccountOfRequestAddFriend, which returns the matching
     * rows themselves.
     */
    public static int queryAccountOfRequestAddFriendSize(int _requestAddFriend) {
        int size = 0;
        try {
            String whereClause = "bAddFriend=?";
            String[] whereArgs = {
                    String.valueOf(_requestAddFriend)
            };
            size = (int) LorsatoApp.getInstance().getRoot().getUserDB()
                    .queryCount("account", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Returns rows whose bAddFriend equals _requestAddFriend, ordered by friendRequestSendTime.
     * Unlike queryAccountByRelationType, an empty or failed query yields null rather than an empty
     * list, so callers must check for null before iterating.
     */
    @SuppressLint("DefaultLocale")
    public static List<AccountModel> queryAccountOfRequestAddFriend(int _requestAddFriend) {
        Object[] result = null;
        String[] args = {
                String.valueOf(_requestAddFriend)
        };
        try {
            // ASC puts the smallest send time first: rows with times 300, 100 and 200 come back as
            // 100, 200, 300.
            String rawQuerySql = "SELECT * FROM account WHERE bAddFriend"
                    + "=? ORDER BY " +
                    "friendRequestSendTime ASC";
            result = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(rawQuerySql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null || result.length == 0) {
            return null;
        }

        List<AccountModel> contactsList = new ArrayList<AccountModel>(0);
        for (int i = 0; i < result.length; i++) {
            HashMap<String, Object> rowMap = (HashMap<String, Object>) result[i];
            contactsList.add(getAccountModel(rowMap));
        }

        return contactsList;
    }

    /**
     * Overwrites twelve profile columns of the row whose accountId matches the model; accountId
     * serves only as the key. bAddFriend, requestAddFriendMsg, deviceType, bSendFriendRequest,
     * friendRequestSendTime and the five fm columns are not written and keep their stored values,
     * so they change only through their own update methods. A null string field in the model
     * writes null to its column. Nothing tells the caller whether a row matched or the update
     * failed.
     */
    public static void updateAccount(AccountModel _account) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", _account.getName());
            contentValues.put("avatarVersion", _account.getAvatarVersion());
            contentValues.put("sex", _account.getSex());
            contentValues.put("relationType", _account.getRelationType());
            contentValues.put("remark", _account.getRemark());
            contentValues.put("signature", _account.getSignature());
            contentValues.put("bCertified", _account.getCertified());
            contentValues.put("source", _account.getSource());
            contentValues.put("phone", _account.getPhone());
            contentValues.put("bPostVip", _account.getPostVip());
            contentValues.put("appVersion", _account.getAppVersion());
            contentValues.put("oppositeRelationType", _account.getOppositeRelationType());

            // Matching on accountId limits the write to that account; if no row has the id, the
            // update changes nothing and no error is raised.
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_account.getAccountId())
            };
            if (!contentValues.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB()
                        .update("account", contentValues, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves a row to a new accountId and renames it in one update: the row found by _oldAccountId
     * receives _newAccountId and _nickName. With old 100 and new 200, the row afterwards answers
     * only to accountId 200. Returns false when no row had _oldAccountId or the update threw. Only
     * the account table is touched by this method.
     */
    public static boolean updateAccountByAccountId(long _newAccountId, long _oldAccountId, String _nickName) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("accountId", _newAccountId);
            values.put("name", _nickName);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_oldAccountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            // update returns the number of changed rows; zero means no row carried the old id.
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Sets bAddFriend for one account, the flag that queryAccountOfRequestAddFriend filters on.
     * The result is true only when at least one row was updated and turns false when no row
     * matched or the update threw; the single-column update methods below follow the same rule.
     */
    public static boolean updateRequestAddFriend(long _accountId, int _isAddFriend) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("bAddFriend", _isAddFriend);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Writes all five fm columns of one account in a single update, and any null argument clears
     * its column. Unlike the per-field updateFm methods it returns nothing, so a missing row goes
     * unnoticed.
     */
    public static void updateAccountFmInfo(long _accountId, String _fmName, String _fmPhone,
                                           String _fmEmail, String _fmCompany, String _fmTitle) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("fmName", _fmName);
            contentValues.put("fmPhone", _fmPhone);
            contentValues.put("fmEmail", _fmEmail);
            contentValues.put("fmCompany", _fmCompany);
            contentValues.put("fmTitle", _fmTitle);

            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            if (!contentValues.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB()
                        .update("account", contentValues, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only fmName, fmPhone and fmEmail, leaving fmCompany and fmTitle as stored; like
     * updateAccountFmInfo it reports no outcome.
     */
    public static void updateAccountRequireFmInfo(long _accountId, String _fmName, String _fmPhone,
                                                  String _fmEmail) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("fmName", _fmName);
            contentValues.put("fmPhone", _fmPhone);
            contentValues.put("fmEmail", _fmEmail);

            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            if (!contentValues.keySet().isEmpty()) {
                LorsatoApp.getInstance().getRoot().getUserDB()
                        .update("account", contentValues, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces requestAddFriendMsg for one account, which getAccountModel later returns as the
     * model's request message; true only when a row changed.
     */
    public static boolean updateRequestAddFriendMsg(long _accountId, String _requestAddFriendMsg) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("requestAddFriendMsg", _requestAddFriendMsg);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * The send time arrives as a String and is bound as given; getAccountModel later reads this
     * column through MapDataUtil.getLong, and queryAccountOfRequestAddFriend orders its results by
     * it.
     */
    public static boolean updateRequestSendTime(long _accountId, String _friendRequestSendTime) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("friendRequestSendTime", _friendRequestSendTime);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Changes only fmName; the other four fm columns stay as stored.
     */
    public static boolean updateFmName(long _accountId, String _fmName) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("fmName", _fmName);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Changes only fmPhone, leaving the other fm columns as stored.
     */
    public static boolean updateFmPhone(long _accountId, String _fmPhone) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("fmPhone", _fmPhone);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Changes only fmEmail, leaving the other fm columns as stored.
     */
    public static boolean updateFmEmail(long _accountId, String _fmEmail) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("fmEmail", _fmEmail);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Changes only fmCompany, leaving the other fm columns as stored.
     */
    public static boolean updateFmCompany(long _accountId, String _fmCompany) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("fmCompany", _fmCompany);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Changes only fmTitle, leaving the other fm columns as stored.
     */
    public static boolean updateFmTitle(long _accountId, String _fmTitle) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("fmTitle", _fmTitle);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Writes the name column, the same one getAccountNameByAccountId reads and the chat list
     * queries use as the contact name.
     */
    public static boolean updateName(long _accountId, String _name) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("name", _name);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Writes a city column; no query in this class reads city back, and getAccountModel does not
     * map it into the model.
     */
    public static boolean updateCity(long _accountId, String _city) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("city", _city);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * The flag is written as its decimal string, so 1 is stored as "1"; getAccountModel reads
     * bSendFriendRequest back through MapDataUtil.getInt.
     */
    public static boolean updateSendFriendRequest(long _accountId, int _bSendFriendRequest) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("bSendFriendRequest", Integer.toString(_bSendFriendRequest));
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Replaces the signature column for one account; true only when a row changed.
     */
    public static boolean updateSignature(long _accountId, String _signature) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("signature", _signature);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Replaces the remark column for one account; true only when a row changed.
     */
    public static boolean updateRemark(long _accountId, String _remark) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("remark", _remark);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Writes the phone column that queryAccountByPhoneNumber matches on, so a changed number
     * changes which lookups find this row.
     */
    public static boolean updatePhone(long _accountId, String _phone) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("phone", _phone);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * This overload takes an id and a String and writes a column named account, touching nothing
     * else and reporting success, unlike updateAccount(AccountModel); getAccountModel does not
     * read this column.
     */
    public static boolean updateAccount(long _accountId, String _account) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("account", _account);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Writes avatarVersion, which getAvatarVersion returns and the chat list queries pass to
     * AvatarUtil when building avatar URLs.
     */
    public static boolean updateAvatarVersion(long _accountId, int _avatarVersion) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("avatarVersion", _avatarVersion);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Replaces the sex value for one account; true only when a row changed.
     */
    public static boolean updateSex(long _accountId, int _sex) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("sex", _sex);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Writes bCertified; saveOrUpdateChatGroupMember stores 1 or 0 in the same column, so callers
     * should pass values on that scale.
     */
    public static boolean updateIdVerifyStatus(long _accountId, int _bCertified) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("bCertified", _bCertified);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }


    /**
     * Sets relationType for one account and returns the update's row count instead of a boolean:
     * the count on success, 0 when no row matches and -1 when the update throws, so callers can
     * tell a missing account from an error. Changing the type changes which of
     * queryAccountByRelationType, getAccountSizeByRelationType and the chat list queries include
     * the account.
     */
    public static int changeAccountRelationType(long _accountId, int _relationType) {
        int row = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("relationType", _relationType);
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            if (!values.keySet().isEmpty()) {
                row = LorsatoApp.getInstance().getRoot().getUserDB()
                        .update("account", values, whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Saves a group member's profile into the account table. If a row with the member's id exists,
     * only sex, signature, avatarVersion and bCertified are updated, and name, phone and relation
     * columns stay as they were. Otherwise a row is inserted through insertContact with only id,
     * sex, avatarVersion and signature set, every other column taking whatever a fresh
     * AccountModel holds. The existence check and the write are two separate database calls, and
     * when the check itself throws it reports false, so the insert branch runs.
     */
    public static void saveOrUpdateChatGroupMember(ChatGroupMemberInfoModel _memberInfo) {
        ContentValues contentValues = new ContentValues();
        if (isAccountExistedById(_memberInfo.getAccountId())) {
            try {
                contentValues.put("sex", _memberInfo.getSex());
                contentValues.put("signature", _memberInfo.getSignature());
                contentValues.put("avatarVersion", _memberInfo.getAvatarVersion());
                // isCertified is stored as 1 or 0, the same scale updateIdVerifyStatus writes.
                contentValues.put("bCertified", _memberInfo.isCertified() ? (byte) 1 : (byte) 0);

                String whereClause = "accountId=?";
                String[] whereArgs = {
                        String.valueOf(_memberInfo.getAccountId())
                };
                if (!contentValues.keySet().isEmpty()) {
                    LorsatoApp.getInstance().getRoot().getUserDB()
                            .update("account", contentValues, whereClause, whereArgs);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AccountModel accountModel = new AccountModel();
            accountModel.setAccountId(_memberInfo.getAccountId());
            accountModel.setSex(_memberInfo.getSex());
            accountModel.setAvatarVersion(_memberInfo.getAvatarVersion());
            accountModel.setSignature(_memberInfo.getSignature());
            accountModel.setDate(_memberInfo.getTime());

            // The row id returned by insertContact is not used here; an insert failure is only
            // printed inside that method.
            AccountDao.insertContact(accountModel);

        }
    }

    /**
     * True when queryCount finds at least one row with this accountId. A failing query is also
     * reported as false, exactly like a missing row, so callers cannot tell the two apart.
     */
    public static boolean isAccountExistedById(long _accountId) {
        boolean flag = true;
        try {
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            long count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .queryCount("account", whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Deletes every row with this accountId; true when at least one was removed, false when none
     * matched or the delete threw.
     */
    public static boolean deleteAccountByAccountId(long _accountId) {
        boolean flag = true;
        try {
            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .delete("account", whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }


    /**
     * Moves every account of one relation type to another in a single update, target first and
     * source second: with _relationType 0 and _originalType 2, all rows with relationType 2 become
     * 0. Returns false when no row had _originalType, so an empty group reads the same as a
     * failure.
     */
    public static boolean resetAccountRelationType(int _relationType, int _originalType) {
        boolean flag = true;
        try {
            ContentValues values = new ContentValues();
            values.put("relationType", _relationType);
            String whereClause = "relationType=?";
            String[] whereArgs = {
                    String.valueOf(_originalType)
            };
            int count = LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", values, whereClause, whereArgs);
            if (count <= 0) {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Reads only the name column of one account. Returns null when the name is null, when the
     * query throws, or when result is null; if result is an empty array, result[0] throws and the
     * catch also leaves null.
     */
    public static String getAccountNameByAccountId(long _accountId) {
        String accountName = null;
        String rawQuerySql = "SELECT name FROM account" +
                " WHERE accountId=?";
        try {
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB()
                    .rawQuery(rawQuerySql, new String[]{
                            Long.toString(_accountId)
                    });

            if (result != null) {
                // The null check keeps toString from being called on a missing name, which would
                // otherwise throw and be caught.
                if (((Map<String, Object>) result[0]).get("name") != null) {
                    accountName = ((Map<String, Object>) result[0]).get("name")
                            .toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return accountName;
    }


    /**
     * Builds picker entries for accounts of relation type _type, leaving out the ids in
     * _exceptedIds. Each excluded id adds one "?" and one argument after the type: for _type 1 and
     * ids {"5","9"} the SQL ends "relationType=? AND accountId not in (?,?)" with arguments
     * ["1","5","9"]. A null or empty array leaves the parentheses empty. Each entry keeps only
     * accountId, a display name and an avatar URL.
     */
    public static List<ChatAddContactModel> queryChatAddListByType(int _type, String[] _exceptedIds) {
        List<ChatAddContactModel> datas = null;
        // excluded ids are bound as parameters rather than concatenated into the SQL
        List<String> queryArgs = new ArrayList<String>();
        queryArgs.add(String.valueOf(_type));
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("* ");
        sb.append("FROM ");
        sb.append("account");
        sb.append(" WHERE ").append("relationType").append("=?");
        sb.append(" AND ").append("accountId").append(" not in");
        sb.append(" (");
        // The first id gets no leading comma, so two ids produce "?,?" rather than ",?,?".
        if (_exceptedIds != null && _exceptedIds.length > 0) {
            for (int i = 0; i < _exceptedIds.length; i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append("?");
                queryArgs.add(_exceptedIds[i]);
            }
        }
        sb.append(")");
        try {
            String rawQuerySql = sb.toString();
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB()
                    .rawQuery(rawQuerySql, queryArgs.toArray(new String[0]));
            // datas stays null if the query throws or returns null; once created it is returned
            // even if a later row throws, holding the entries converted before that row.
            if (result != null) {
                datas = new ArrayList<ChatAddContactModel>(0);
                int len = result.length;
                for (int i = 0; i < len; i++) {
                    ChatAddContactModel entity = new ChatAddContactModel();
                    // accountId is parsed from its string form; a null or non-numeric value throws
                    // here and ends the loop, leaving the rows converted so far.
                    entity.setAccountId(Long.parseLong(((Map<String, Object>) result[i]).get("accountId")
                            .toString()));

                    // A null name is stored as an empty string rather than null.
                    Object name = ((Map<String, Object>) result[i]).get("name");
                    if (name == null) {
                        entity.setContactName("");
                    } else {
                        entity.setContactName(name.toString());
                    }

                    // A missing avatarVersion is passed to AvatarUtil as version 0, whereas
                    // getAvatarVersion falls back to 1 in the same situation.
                    Object avatarVersion = ((Map<String, Object>) result[i]).get("avatarVersion");
                    if (avatarVersion == null) {
                        entity.setFilePath(AvatarUtil.getSmallSizeAccountAvatarUrl(entity.getAccountId(), 0));
                    } else {
                        entity.setFilePath( AvatarUtil.getSmallSizeAccountAvatarUrl(entity.getAccountId(),
                                Integer.parseInt(avatarVersion.toString())));
                    }

                    datas.add(entity);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return datas;
    }


    /**
     * Converts rows exactly as queryChatAddListByType does but leaves out one account with
     * accountId != ? instead of a list: type 1 and id 42 lists every relationType 1 account except
     * 42. Returns null when the query fails, and a partial list when a row fails to convert.
     */
    public static List<ChatSelectContactModel> queryChatSelectContactExcludeSomeoneByType(int _type, long _excludeId) {
        List<ChatSelectContactModel> datas = null;
        try {
            String rawQuerySql = "SELECT * FROM account WHERE relationType"
                    + "=? AND accountId != ?;";
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB()
                    .rawQuery(rawQuerySql, new String[]{
                            String.valueOf(_type), String.valueOf(_excludeId)
                    });
            if (result != null) {
                datas = new ArrayList<ChatSelectContactModel>(0);
                int len = result.length;
                for (int i = 0; i < len; i++) {
                    ChatSelectContactModel entity = new ChatSelectContactModel();
                    entity.setAccountId(Long.parseLong(((Map<String, Object>) result[i]).get("accountId")
                            .toString()));

                    Object name = ((Map<String, Object>) result[i]).get("name");
                    if (name == null) {
                        entity.setContactName("");
                    } else {
                        entity.setContactName(name.toString());
                    }

                    Object avatarVersion = ((Map<String, Object>) result[i]).get("avatarVersion");
                    if (avatarVersion == null) {
                        // With no stored version the URL is built for version 0, the same fallback
                        // as queryChatAddListByType.
                        entity.setFilePath(AvatarUtil.getSmallSizeAccountAvatarUrl(entity.getAccountId(), 0));
                    } else {
                        entity.setFilePath(AvatarUtil.getSmallSizeAccountAvatarUrl(entity.getAccountId(),
                                Integer.parseInt(avatarVersion.toString())));
                    }

                    datas.add(entity);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return datas;
    }

    /**
     * Stores draft text for one account, and a null argument clears it. The outcome is not
     * reported, so a missing row goes unnoticed; getDraftByAccountId reads the value back.
     */
    public static void updateDraft(long _accountId, String _draft) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("draft", _draft);

            String whereClause = "accountId=?";
            String[] whereArgs = {
                    String.valueOf(_accountId)
            };
            LorsatoApp.getInstance().getRoot().getUserDB()
                    .update("account", contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored draft, or "" when the row is missing, the draft is null or the query
     * throws, so every path yields a non-null string.
     */
    public static String getDraftByAccountId(long _accountId) {
        String draft = "";
        String rawQuerySql = "SELECT draft FROM account WHERE accountId=?";
        try {
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB()
                    .rawQuery(rawQuerySql, new String[]{
                            Long.toString(_accountId)
                    });
            if (result != null && result.length > 0) {
                Object draftObj = ((Map<String, Object>) result[0]).get("draft");
                if (draftObj != null) {
                    draft = draftObj.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return draft;
    }

    /**
     * Returns the stored avatarVersion, falling back to 1 when no row matches, the column is null
     * or the query throws. The assignment happens only after Integer.parseInt succeeds, so a
     * non-numeric value also leaves 1: a stored "3" gives 3, and a null gives 1.
     */
    public static int getAvatarVersion(long _accountId) {
        int avatarVersion = 1;
        String rawQuerySql = "SELECT avatarVersion FROM account WHERE accountId=?";
        try {
            Object[] result = LorsatoApp.getInstance().getRoot().getUserDB()
                    .rawQuery(rawQuerySql, new String[]{
                            Long.toString(_accountId)
                    });
            if (result != null && result.length > 0) {
                Object avatarVersionObj = ((Map<String, Object>) result[0]).get("avatarVersion");
                if (avatarVersionObj != null) {
                    avatarVersion = Integer.parseInt(avatarVersionObj.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatarVersion;
    }
}
