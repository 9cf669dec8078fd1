/*
 * Routes every ContentProvider call to a handler chosen by the URI's first path segment, and
 * passes each handler the one shared DatabaseOpenHelper. Subclasses supply the database name, the
 * version and the handler map. onCreate gathers each handler's table SQL into the helper, which
 * creates the tables when the database file is first made. applyBatch wraps a batch of operations
 * in one transaction on the helper's writable database.
 */
package com.allelia.common.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DatabaseContentProvider extends ContentProvider {

	private static final String LOG_TAG = "DatabaseContentProvider";

	List<String> createTableSQL = new ArrayList<String>();
	/**
	 * Replaced wholesale in onCreate by the subclass's map, so this synchronized wrapper only
	 * lasts until then. Keys are "/" plus a path segment.
	 */
	Map<String, IDatabaseHandler> handlers = Collections.synchronizedMap(new HashMap<String, IDatabaseHandler>());

	private DatabaseOpenHelper helper;

	public abstract int getDatabaseVersion();

	public abstract String getDatabaseName();

	public abstract Map<String, IDatabaseHandler> registerContentProviderHandlers();

	@Override
	public boolean onCreate() {
		handlers = registerContentProviderHandlers();
		// Keyed by the handler's toString(), so a handler registered under several keys
		// contributes its SQL once; e.g. one instance under "/a" and "/b" gives one entry. Table
		// order follows HashMap iteration, not registration order.
		Map<String, List<String>> sqlList = new HashMap<String, List<String>>();
		for (Map.Entry<String, IDatabaseHandler> entry : handlers.entrySet()) {
			sqlList.put(entry.getValue().toString(), entry.getValue().getCreateTableSQL());
		}
		for (Map.Entry<String, List<String>> entry : sqlList.entrySet()) {
			createTableSQL.addAll(entry.getValue());
		}
		helper = new DatabaseOpenHelper(getContext(), getDatabaseName(), getDatabaseVersion(), createTableSQL);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return getDatabaseHandler(uri).getType(helper, uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return getDatabaseHandler(uri).query(helper, uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		return getDatabaseHandler(uri).bulkInsert(helper, uri, values);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return getDatabaseHandler(uri).insert(helper, uri, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return getDatabaseHandler(uri).delete(helper, uri, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return getDatabaseHandler(uri).update(helper, uri, values, selection, selectionArgs);
	}

	public IDatabaseHandler getDatabaseHandler(Uri uri) {
		return handlers.get("/" + uri.getPathSegments().get(0));
	}

	/**
	 * Applies all operations inside a single database transaction. If an
	 * operation fails, the failure is logged, the transaction is rolled back
	 * and the exception reaches the caller.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] result = new ContentProviderResult[operations.size()];
		int i = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (ContentProviderOperation operation : operations) {
				// The left index is read before ++i, so operation k is stored at result[k] and
				// gets k+1 as its third argument. Any write made on this thread through the
				// helper's writable database falls inside this transaction.
				result[i] = operation.apply(this, result, ++i);
			}
			db.setTransactionSuccessful();
		} catch (OperationApplicationException ex) {
			Log.d("applyBatch:", "批次执行失败: " + ex.getLocalizedMessage());
			throw ex;
		} finally {
			// Runs on every exit. Unless setTransactionSuccessful was reached, any exception,
			// including runtime ones that are not logged, rolls the whole batch back.
			db.endTransaction();
		}
		return result;
	}

}
