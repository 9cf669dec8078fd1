/*
 * Copies a prepared SQLite database file to a destination path, from a file path, a raw resource
 * or any stream. The path and resource overloads open the stream, delegate to the stream overload
 * and close the stream afterwards. The stream overload itself leaves its input open.
 */
package com.allelia.common.provider;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseOpenHelperInitializer {

	private static final String LOG_TAG = DatabaseOpenHelperInitializer.class.getSimpleName();

	private static final int BUFFER_SIZE = 400000;

	/**
	 * 创建数据库文件并初始化数据库
	 * @param rewrite 如果以前该文件已经存在则重新导入初始化。
	 */
	public static void initSqliteDatabase(String initFilePath, String toName, boolean rewrite) throws IOException {
		Log.d(LOG_TAG, "initSqliteDatabase ...");
		File initFile = new File(initFilePath);
		// A missing source only logs and returns, so no destination is written and no exception is
		// thrown.
		if (!initFile.exists()) {
			Log.d(LOG_TAG, "数据文件：" + initFilePath + "不存在。");
			return;
		}

		InputStream is = new FileInputStream(initFile);
		try {
			initSqliteDatabase(is, toName, rewrite);
		} finally {
			is.close();
		}
	}

	public static void initSqliteDatabase(Context context, int initResource, String toName, boolean rewrite)
			throws IOException {
		InputStream is = context.getResources().openRawResource(initResource);
		try {
			initSqliteDatabase(is, toName, rewrite);
		} finally {
			is.close();
		}
	}

	public static void initSqliteDatabase(InputStream is, String toName, boolean rewrite) throws IOException {
		Log.d(LOG_TAG, "initSqliteDatabase ...");
		File toFile = new File(toName);
		if (toFile.exists() && !rewrite) {
			Log.d(LOG_TAG, "数据文件：" + toName + "已经存在。");
			return;
		}

		// FileOutputStream truncates an existing file, so with rewrite true the old database is
		// fully replaced.
		toFile.createNewFile();
		FileOutputStream fos = new FileOutputStream(toFile);
		byte buf[] = new byte[BUFFER_SIZE];
		int count;
		try {
			while ((count = is.read(buf)) > 0) {
				fos.write(buf, 0, count);
			}
		} finally {
			fos.close();
		}

	}
}
