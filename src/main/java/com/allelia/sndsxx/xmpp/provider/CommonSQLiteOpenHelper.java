/*
 * Defines the local SQLite database file name and schema version, and creates three tables: chats
 * for message history, roster for contacts with one index per lookup column, and request for offer
 * records. Being abstract, it is used through subclasses. Android calls onCreate when the database
 * file is first opened and does not yet exist, and onUpgrade when the stored version is older than
 * XIM_DATABASE_VERSION; the upgrade drops everything and rebuilds through onCreate.
 */
package com.allelia.sndsxx.xmpp.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allelia.sndsxx.xmpp.util.LogUtil;

public abstract class CommonSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * sqlite database name
     */
    public static final String XIM_DATABASE_NAME = "snds.db";

    /**
     * sqlite database version
     */
    public static final int XIM_DATABASE_VERSION = 1;

    private static final String TAG = CommonSQLiteOpenHelper.class.getName();
    
    public CommonSQLiteOpenHelper(Context context) {
		// A null CursorFactory means default cursors; raising XIM_DATABASE_VERSION is what makes
		// existing databases go through onUpgrade.
		super(context, XIM_DATABASE_NAME, null, XIM_DATABASE_VERSION);
	}

    /**
     * initiated the database structs
     *
     * @param db {@link SQLiteDatabase}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "creating new tables");
        db.execSQL("CREATE TABLE chats" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "date INTEGER,type INTEGER,"
                + "from_ls INTEGER,jid_from TEXT,jid_from_name"
                + " TEXT,jid_with TEXT,message TEXT,"
                + "muc_sessionid TEXT,duration INTEGER,"
                + "status INTEGER,muc_workgroup TEXT,"
                + "pid TEXT" + ");"
        );
        // The UNIQUE (jid, roster_group) clause with ON CONFLICT IGNORE turns an insert of an
        // existing jid and group pair into a silent no-op, so a contact appears at most once per
        // group but may sit in several groups.
        db.execSQL("CREATE TABLE roster" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "jid TEXT, "
                + "alias TEXT, "
                + "status_mode INTEGER, "
                + "status_message TEXT, "
                + "roster_group TEXT, "
                + "vcard TEXT, "
                + "UNIQUE (jid, roster_group) ON CONFLICT IGNORE"
                + ");"
        );
        // Each index covers a single roster column, so a lookup or sort on that column alone can
        // avoid a full table scan.
        db.execSQL("CREATE INDEX idx_roster ON roster (jid)");
        db.execSQL("CREATE INDEX idx_roster_group ON roster (roster_group)");
        db.execSQL("CREATE INDEX idx_roster_alias ON roster (alias)");
        db.execSQL("CREATE INDEX idx_roster_status ON roster (status_mode)");
        db.execSQL("CREATE TABLE request" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "userid TEXT, "
                + "username TEXT, "
                + "workgroup TEXT, "
                + "expiretime INTEGER, "
                + "offertime INTEGER, "
                + "updatetime INTEGER, "
                + "offersessionid TEXT, "
                + "offerstatus INTEGER"
                + ");"
        );
    }

    /**
     * main schema to handling the database upgrade
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.i(TAG, "onUpgrade: from " + oldVersion + " to " + newVersion);
        // Upgrading keeps no data: every table is dropped and recreated, so chats, roster and
        // requests are emptied on any version increase. IF EXISTS lets the drops succeed even when
        // a table is absent.
        db.execSQL("DROP TABLE IF EXISTS chats");
        db.execSQL("DROP TABLE IF EXISTS roster");
        db.execSQL("DROP TABLE IF EXISTS request");

        // Create the new tables
        onCreate(db);
    }

}
