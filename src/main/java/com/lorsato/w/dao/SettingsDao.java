/*
 * Stores settings as name/value string pairs in the settings table of the user database, and the
 * constants supply the names used as keys. Reads go through getValueByName. updateValue writes by
 * first counting rows with isExistedValue, then calling insertValue or issuing an UPDATE. Database
 * errors are printed and swallowed, so a failed read yields null and a failed write is only
 * logged.
 */
package com.lorsato.w.dao;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.utils.MapDataUtil;

import java.util.Map;

public class SettingsDao {
    public static final String FIELD_COUNTRY = "country";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_CITY = "city";
    public static final String FIELD_BANK_NAME = "bank_name";
    public static final String FIELD_BANK_ACC_NAME = "bank_acc_name";
    public static final String FIELD_BANK_ACC_NUM = "bank_acc_num";
    public static final String FIELD_WECHAT_ID = "wechatId";
    public static final String FIELD_CASH = "cash";
    public static final String FIELD_CASH_FROZEN = "cashFrozen";
    public static final String FIELD_REFERRAL_BONUS = "referralBonus";
    public static final String FIELD_POINTS = "points";
    public static final String FIELD_FANS_COUNT = "fansCount";
    public static final String FIELD_LOGIN_SOURCE = "loginSource";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_CITIZEN_ID = "citizenID";
    public static final String FIELD_VERIFY_FRONT_IMG = "idFrontImage";
    public static final String FIELD_VERIFY_BACK_IMG = "idBackImage";
    public static final String FIELD_VERIFY_HOLD_IMG = "idHoldImage";
    public static final String LOCK_SCREENT = "lock_screen";
    public static final String FIELD_FEATURES_CONFIG = "features_config";
    public static final String FIELD_HAS_PAY_PASSWORD = "has_pay_password";
    public static final String FIELD_DO_NOT_DISTURB = "do_not_disturb";
    public static final String FIELD_LAST_SYNC_VERSION = "last_sync_version";
    public static final String FIELD_SYNC_OTHER_TIME = "sync_other_time";
    public static final String FIELD_CHAT_SOUND ="chatSound";
    public static final String FIELD_SYNC_PRD_CATEGORY_TIME = "sync_prd_category_time";
    public static final String FIELD_SYNC_HOME_TIME = "sync_home_time";

    /**
     * Returns the value of the first row with that name as a string. Returns null when the name is
     * absent, its value is null, or the query throws. The explicit null check keeps a stored null
     * from reaching MapDataUtil.getString.
     */
    public static String getValueByName(final String _name) {
        try {
            final String query = "SELECT value FROM settings WHERE name = ?";
            Object[] results = LorsatoApp.getInstance().getRoot().getUserDB().rawQuery(query, new String[] { _name });

            if (results != null && results.length > 0) {
                return ((Map) results[0]).get("value") == null ? null : MapDataUtil.getString(((Map) results[0]).get("value"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Counts rows with that name. A count of 0 and an exception both report the name as missing,
     * so updateValue then inserts.
     */
    private static boolean isExistedValue(final String _name) {
        boolean isExisted = true;
        try {
            String whereClause = "name=?";
            String[] whereArgs = {String.valueOf(_name)};

            long ret = LorsatoApp.getInstance().getRoot().getUserDB().queryCount("settings", whereClause, whereArgs);
            if (ret <= 0) {
                isExisted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isExisted = false;
        }
        return isExisted;
    }

    private static void insertValue(final String _name, final String _value) {
        try {
            final String query = "INSERT INTO settings(name, value) VALUES(?, ?);";
            LorsatoApp.getInstance().getRoot().getUserDB().execSQL(query, new Object[] { _name, _value });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts when no row has the name yet and updates otherwise; the check and the write run as
     * separate statements. The UPDATE changes every row carrying that name.
     */
    public static void updateValue(final String _name, final String _value) {
        if (!isExistedValue(_name)) {
            insertValue(_name, _value);
        } else {
            try {
                final String query = "UPDATE settings SET value= ?  WHERE name =  ? ;";
                LorsatoApp.getInstance().getRoot().getUserDB().execSQL(query, new Object[] { _value, _name });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes every row with that name; a name with no row leaves the table unchanged.
     */
    public static void deleteValue(final String _name) {
        try {
            final String query = "DELETE FROM settings  WHERE name= ? ";
            LorsatoApp.getInstance().getRoot().getUserDB().execSQL(query, new Object[] { _name });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
