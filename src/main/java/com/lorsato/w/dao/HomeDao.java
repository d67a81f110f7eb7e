/*
 * Keeps one count per byte type in the home table. updateValue acts as insert-or-update:
 * isExistedValue counts the rows of that type, and the result chooses between insertValue and an
 * UPDATE. Errors are printed and swallowed.
 */
package com.lorsato.w.dao;

import com.lorsato.w.LorsatoApp;
import com.lorsato.w.utils.MapDataUtil;

import java.util.Map;

public class HomeDao {
	
	public static long getCountByType(byte _type) {
		Object[] rows = null;
		try {
			rows = LorsatoApp.getInstance().getRoot().getUserDB()
					.rawQuery("SELECT count FROM home WHERE type = ? ",
					new String[] {Byte.toString(_type)});
			// Only the first row's count is read, and 0 is returned both when no row exists and
			// when the query fails, so a stored zero looks the same as a missing type.
			if ((rows != null) && (rows.length > 0)) {
				return MapDataUtil.getLong(((Map) rows[0]).get("count"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static void clearHome() {
		String whereCluause = null;
		try {
			String[] whereArgs  = new String[] {};
			LorsatoApp.getInstance().getRoot().getUserDB()
					.delete("home", whereCluause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static boolean isExistedValue(byte _type) {
		boolean result = true;
		try{
			String whereClause = "type=?";
			// The byte is bound as its decimal string; for example, type 3 becomes "3".
			String[] whereArgs = new String[] { Byte.toString(_type) };
			if (LorsatoApp.getInstance().getRoot().getUserDB()
				      .queryCount("home", whereClause, whereArgs) <= 0L)
				result = false;
		}catch (Exception e) {
			// A failed count is treated as "not existing", so updateValue will then try an insert.
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
	private static void insertValue(byte _type, long _count) {
		try {
			LorsatoApp.getInstance()
					.getRoot()
					.getUserDB()
					.execSQL(
							"INSERT INTO home(type, count) VALUES(?, ?);",
							new Object[] { _type, _count });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateValue(byte _type, long _count) {
		if (!isExistedValue(_type)) {
			insertValue(_type, _count);
		} else {
			try {
				LorsatoApp.getInstance().getRoot().getUserDB()
						.execSQL(
								"UPDATE home SET count= ? WHERE type= ?;",
								new Object[] { _count, _type });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only rows of the given type are removed; other types keep their counts.
	 */
	public static void deleteValue(byte _type){
		try {
			LorsatoApp.getInstance().getRoot().getUserDB()
			.execSQL(
					"DELETE FROM home WHERE type= ? ;",
					new Object[] { _type });
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
