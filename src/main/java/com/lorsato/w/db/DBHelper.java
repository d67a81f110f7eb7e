/*
 * Opens the SQLite database file through the platform helper and hands schema work to
 * CreateHandler and UpgradeHandler, passing along the type given at construction so each handler
 * knows which kind of database it is working on.
 */
package com.lorsato.w.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	private final String TAG = "DBHelper";

	private Context mContext = null;

	private String dbName = null;

	private int dbVersion = 1;

	private int type = 0;

	public DBHelper(Context _context, int _type, String _dbName, int _dbVersion) {
		super(_context, _dbName, null, _dbVersion);
		this.type = _type;
		this.mContext = _context;
		this.dbName = _dbName;
		this.dbVersion = _dbVersion;
	}

	/**
	 * The handler receives the Context as well as the database, and the log line reports the
	 * version the helper was built with.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		CreateHandler handler = new CreateHandler(db, this.type);
		handler.doCreate(this.mContext);

		Log.i(TAG, "数据库<" + this.dbName + ">创建了(" + this.dbVersion + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		UpgradeHandler upgradeHandler = new UpgradeHandler(db, this.type,
				oldVersion, newVersion);
		upgradeHandler.doUpgrade();
	}

	/**
	 * Downgrades run no schema changes, and the log shows this helper's configured version rather
	 * than oldVersion or newVersion.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "数据库<" + this.dbName + ">降级了(" + this.dbVersion + ")");
	}
}
