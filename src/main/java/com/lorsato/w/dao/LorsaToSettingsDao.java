/*
 * Reads, writes and removes string values keyed by name in the settings table, reaching the
 * database through the application singleton each time. updateValue acts as an upsert: it asks
 * isExistedValue whether a row with that name exists, then either inserts a new row or updates the
 * existing one. Every method catches any exception and prints it. Reads then return null and
 * writes change nothing, so a caller sees the same null for a missing name as for a failed query.
 */
package com.lorsato.w.dao;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.utils.MapDataUtil;

import java.util.Map;

/**
 * Name/value pairs in the "settings" table of the Lorsato database, which is separate from the user
 * database that holds the message table.
 */
public class LorsaToSettingsDao {

	/**
	 * Names used as keys in the name column of the settings table.
	 */
	public static final String FIELD_ACCOUNT = "account";
	public static final String FIELD_PASSWORD = "password";
	public static final String FIELD_ACCOUNT_ID = "accountId";
	public static final String UPGRADE_IGNORE = "upgradeIgnore";
	public static final String IS_SET_PHONE_DIALOG_SHOW = "is_set_phone_dialog_show";//是否显示引导绑定手机的提示

	public static String getValueByName(String _name) {

		try {

			StringBuilder builder = new StringBuilder();

			builder.append("SELECT ");
			builder.append("value");
			builder.append(" FROM ");
			builder.append("settings");
			builder.append(" WHERE ");
			builder.append("name");
			builder.append(" = ? ");

			// rawQuery returns one element per row, each a map from column name to value; the name
			// is bound as a parameter, not spliced into the SQL.
			Object[] result = LorsatoApp.getInstance().getRoot().getLorsatoDB().rawQuery(builder.toString(), new String[] { _name });

			if (result == null || result.length <= 0)
				return null;

			// Only the first row is used, so if several rows share a name the value of whichever
			// comes first is returned.
			return MapDataUtil.getString(((Map<?, ?>) result[0]).get("value"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static boolean isExistedValue(String _name) {
		boolean ret = false;

		try {

			String selection = "name=?";
			String[] selectionArgs = new String[] { String.valueOf(_name) };

			long count = LorsatoApp.getInstance().getRoot().getLorsatoDB().queryCount("settings", selection, selectionArgs);

			// Any count of one or more counts as existing, so duplicate names still lead to an
			// update rather than another insert.
			ret = count > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;

	}

	private static void insertValue(String _name, String _value) {
		try {
			StringBuilder builder = new StringBuilder();

			builder.append("INSERT INTO ");
			builder.append("settings");
			builder.append("(");
			builder.append("name");
			builder.append(", ");
			builder.append("value");
			builder.append(") ");

			builder.append("VALUES");
			builder.append("( ?, ?);");
			LorsatoApp.getInstance().getRoot().getLorsatoDB().execSQL(builder.toString(), new Object[] { _name, _value });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateValue(String _name, String _value) {

		// The existence check and the write are two separate database calls.
		if (!isExistedValue(_name)) {
			insertValue(_name, _value);
		} else {
			try {

				StringBuilder builder = new StringBuilder();
				builder.append("UPDATE ");
				builder.append("settings");
				builder.append(" SET ");
				builder.append("value");
				builder.append("= ? WHERE ");
				builder.append("name");
				builder.append("= ?;");

				// Arguments follow the placeholder order: value for SET first, then name for
				// WHERE.
				LorsatoApp.getInstance().getRoot().getLorsatoDB().execSQL(builder.toString(), new Object[] { _value, _name });

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void deleteValue(String _name){
		try {

			StringBuilder builder = new StringBuilder();
			builder.append("DELETE FROM ");
			builder.append("settings");
			builder.append(" WHERE ");
			builder.append("name");
			builder.append("= ?");
			builder.append(" ;");

			// Deleting a name that has no row matches nothing and raises no error.
			LorsatoApp.getInstance().getRoot().getLorsatoDB().execSQL(builder.toString(), new Object[] { _name });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
