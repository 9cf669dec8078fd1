/*
 * Contract for the handler of one URI path. DatabaseContentProvider forwards each call to it along
 * with its shared DatabaseOpenHelper, and gathers the getCreateTableSQL results to create the
 * tables.
 */
package com.allelia.common.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.util.List;

public interface IDatabaseHandler {

	/**
	 * Run by DatabaseOpenHelper.onCreate only when the database is first created; null or empty
	 * strings are skipped.
	 */
	public List<String> getCreateTableSQL();

	public int delete(DatabaseOpenHelper helper, Uri uri, String selection, String[] selectionArgs);

	public Uri insert(DatabaseOpenHelper helper, Uri uri, ContentValues values);

	public String getType(DatabaseOpenHelper helper, Uri uri);

	public int update(DatabaseOpenHelper helper, Uri uri, ContentValues contentvalues, String selection,
			String[] selectionArgs);

	public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType, Bundle opts, Cursor c);

	public int bulkInsert(DatabaseOpenHelper helper, Uri uri, ContentValues[] values);

	public Cursor query(DatabaseOpenHelper helper, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder);

}
