/*
 * Wraps one writable SQLite database opened through DBHelper. It is either the shared public
 * database or a private one per account, and the type constant records which. Insert, delete, raw
 * SQL, query and count calls turn any failure into a plain Exception that carries only the
 * original message text. Update instead returns -1 on failure. rawQuery copies every row into a
 * map before closing its cursor, and runTransaction wraps caller work in a begin, mark-successful
 * and end sequence on the same connection.
 */
package com.lorsato.w.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LorsaToDB {

	private final String TAG = "LorsaToDB";

	private SQLiteDatabase db = null;

	private DBHelper helper = null;

	private static final String DATABASE_NAME = "lorsato.db";

	/**
	 * Opening a file whose stored version is lower than this value makes DBHelper run onUpgrade
	 * from the stored version.
	 */
	private static final int DATABASE_VERSION = 73;

	public static final int TYPE_PUBLIC = 0;

	public static final int TYPE_PRIVATE = 1;

	private int type = 0;

	public LorsaToDB(Context _context, int _type, String _dbName, int _dbVersion) {
		this.type = _type;
		this.helper = new DBHelper(_context, _type, _dbName, _dbVersion);
		// If the first open throws, the fallback gets the database again, ends a transaction on
		// it, closes it and then opens it a final time.
		try {
			this.db = this.helper.getWritableDatabase();
		} catch (Exception e) {
			helper.getWritableDatabase().endTransaction();
			helper.getWritableDatabase().close();
			this.db = this.helper.getWritableDatabase();
		}

		// write ahead log
		this.db.enableWriteAheadLogging();
	}

	public LorsaToDB(Context _context) {
		this(_context, TYPE_PUBLIC, DATABASE_NAME, DATABASE_VERSION);
	}

	/**
	 * Each account gets its own file; for example, account 42 opens "user_42.db".
	 */
	public LorsaToDB(Context _context, long _accountId) {
		this(_context, TYPE_PRIVATE, "user_" + _accountId + ".db",
				DATABASE_VERSION);
	}

	public boolean isPublic() {
		return this.type == TYPE_PUBLIC;
	}

	public boolean isPrivate() {
		return this.type == TYPE_PRIVATE;
	}

	public void closeDB() {
		if (db != null)
			db.close();
		if (helper != null)
			helper.close();
	}

	/**
	 * A null argument array selects the execSQL overload that takes no bind arguments.
	 */
	public void execSQL(String _sql, Object[] _args) throws Exception {
		try {
			if (_args == null) {
				db.execSQL(_sql);
			} else {
				db.execSQL(_sql, _args);
			}
		} catch (Exception _e) {
			Log.e(TAG, _e.toString());
			throw new Exception(_e.toString());
		}
	}

	public long insert(String _table, String _nullColumnHack,
			ContentValues _values) throws Exception {
		try {
			// SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails without
			// throwing.
			return db.insert(_table, _nullColumnHack, _values);
		} catch (Exception _e) {
			Log.e(TAG, _e.toString());
			throw new Exception(_e.toString());
		}
	}

	public int delete(String _table, String _whereClause, String[] _whereArgs)
			throws Exception {
		try {
			return db.delete(_table, _whereClause, _whereArgs);
		} catch (Exception _e) {
			Log.e(TAG, _e.toString());
			throw new Exception(_e.toString());
		}
	}

	/**
	 * Unlike the other writes this never throws. A return of -1 means the update failed, while 0
	 * means no row matched.
	 */
	public int update(String _table, ContentValues _values,
			String _whereClause, String[] _whereArgs) throws Exception {
		int result = -1;
		try {
			result = db.update(_table, _values, _whereClause, _whereArgs);
		} catch (Exception _e) {
			_e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs a query and returns each row as a map of column name to value.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Object[] rawQuery(String _sql, String[] _whereArgs) throws Exception {
		Cursor c = null;
		Object[] result = null;
		try {
			c = db.rawQuery(_sql, _whereArgs);
			// An empty result set leaves the result null rather than an empty array, so callers
			// must check for null.
			if (null != c && c.getCount() > 0) {
				result = new Object[c.getCount()];
				Map<String, Object> record = null;
				int index = 0;
				String columnName = "";
				int type = 0;
				while (c.moveToNext()) {
					record = new HashMap<String, Object>();
					for (int i = 0; i < c.getColumnCount(); i++) {
						columnName = c.getColumnName(i);
						// The type is read per row and per column because SQLite stores a type
						// with each value. A REAL value is narrowed to a Java float, and a column
						// whose type falls to the default branch gets no key in the map.
						type = c.getType(c.getColumnIndex(columnName));
						switch (type) {
						case Cursor.FIELD_TYPE_NULL:
							record.put(columnName, null);
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							record.put(columnName,
									c.getLong(c.getColumnIndex(columnName)));
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							record.put(columnName,
									c.getFloat(c.getColumnIndex(columnName)));
							break;
						case Cursor.FIELD_TYPE_STRING:
							record.put(columnName,
									c.getString(c.getColumnIndex(columnName)));
							break;
						case Cursor.FIELD_TYPE_BLOB:
							record.put(columnName,
									c.getBlob(c.getColumnIndex(columnName)));
							break;
						default:
							Log.w(TAG, "unkown filed type!");
							break;
						}
					}
					result[index++] = record;
				}
			}
		} catch (Exception _e) {
			Log.w(TAG, _e.toString());
			throw new Exception(_e.toString());
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}

	/**
	 * queryNumEntries counts the rows that match the selection, and a null selection counts every
	 * row in the table.
	 */
	public long queryCount(String _table, String _selection,
			String[] _selectionArgs) throws Exception {
		try {
			return DatabaseUtils.queryNumEntries(db, _table, _selection,
					_selectionArgs);
		} catch (Exception _e) {
			Log.e(TAG, _e.toString());
			throw new Exception(_e.toString());
		}
	}

	/**
	 * If the handler throws, setTransactionSuccessful is skipped, so endTransaction rolls the work
	 * back. The exception is only printed, so the caller cannot tell success from failure. With a
	 * closed database the handler still runs, but outside any transaction.
	 */
	public void runTransaction(ITransactionHandler _transactionHandler) {
		try {
			if (null != db && db.isOpen()) {
				db.beginTransaction();
			}
			if (null != _transactionHandler) {
				_transactionHandler.run();
			}
			if (null != db && db.isOpen()) {
				db.setTransactionSuccessful();
			}
		} catch (Exception _e) {
			_e.printStackTrace();
		} finally {
			if (null != db && db.isOpen()) {
				db.endTransaction();
			}
		}
	}
}
