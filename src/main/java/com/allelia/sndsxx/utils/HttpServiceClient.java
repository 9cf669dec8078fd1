/*
 * Streams a URL into a local file in 4 KB chunks over HttpURLConnection. Every failure is logged
 * and turned into false.
 */
package com.allelia.sndsxx.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpServiceClient {
	private static final String LOG_TAG = HttpServiceClient.class.getName();

	/**
	 * Downloads the URL into the file, making its folder; returns false and leaves no file when
	 * the download fails.
	 */
	public boolean downloadFile(String url, String filePath) {
		File file = new File(filePath);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			// A status other than 200 is thrown into the catch before the folder or the file is
			// created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			return true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "download of " + url + " failed", e);
			// Runs for any failure, so it also removes a file that was already at that path before
			// the call.
			file.delete();
			return false;
		}
	}
}
