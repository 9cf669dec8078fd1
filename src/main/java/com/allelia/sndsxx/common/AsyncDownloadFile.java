/*
 * Downloads one file off the main thread with HttpServiceClient and reports start and finish text
 * to a caller-supplied callback. doInBackground runs the download, and publishProgress messages
 * reach onProgressUpdateCallback on the main thread. onPostExecute then hands the result, which is
 * always null here, to onPostCallback.
 */
package com.allelia.sndsxx.common;

import android.os.AsyncTask;

import com.allelia.sndsxx.utils.HttpServiceClient;

public class AsyncDownloadFile extends AsyncTask<Object, String, String>
{
	public static interface AsyncDownloadCallback
	{
		public void onPostCallback(String response);

		public void onProgressUpdateCallback(String... values);
	}

	AsyncDownloadCallback callback;

	public AsyncDownloadFile(AsyncDownloadCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params)
	{
		return invoke(params);
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		callback.onPostCallback(result);
	}

	@Override
	protected void onProgressUpdate(String... values)
	{
		super.onProgressUpdate(values);
		callback.onProgressUpdateCallback(values);
	}

	private String invoke(Object... params)
	{
		publishProgress("下载文件开始 ...");
		HttpServiceClient client = new HttpServiceClient();
		// execute must receive the URL first and the target file path second, both as Strings.
		// Fewer arguments or other types throw before any download starts.
		String url = (String) params[0];
		String filePath = (String) params[1];
		client.downloadFile(url, filePath);
		publishProgress("下载文件完成 ...");
		return null;
	}

}
