/*
 * Opens the named SQLite database with the default cursor factory. On first creation it runs the
 * statements supplied by the provider in list order.
 */
package com.allelia.common.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	public Context getContext() {
		return context;
	}

	private Context context;

	private List<String> createSQL;

	public DatabaseOpenHelper(Context context, String name, int version, List<String> createSQL) {
		super(context, name, null, version);
		this.context = context;
		this.createSQL = createSQL;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int i = 0; i < createSQL.size(); i++) {
			String sql = createSQL.get(i);
			if (sql != null && !sql.equals("")) {
				db.execSQL(sql);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs; existing tables and data are left as they are when the version rises.
		Log.d("DataBaseHelper", "onUpgrade Upgrading database from version " + oldVersion + " to " + newVersion);
	}

}
