/*
 * A background task shaped like AsyncDownloadFile that forwards progress text and its result to an
 * AsyncHttpServiceCallback on the main thread.
 */
package com.allelia.sndsxx.common;

import android.os.AsyncTask;

public class AsyncHttpServiceClient extends AsyncTask<Object, String, String>
{
	public static interface AsyncHttpServiceCallback
	{
		public void onPostCallback(String response);

		public void onProgressUpdateCallback(String... values);
	}

	AsyncHttpServiceCallback callback;

	public AsyncHttpServiceClient(AsyncHttpServiceCallback callback)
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

	/**
	 * Ignores its params, publishes a start message and a finish message back to back, and returns
	 * null. As a result, onPostCallback always receives null.
	 */
	private String invoke(Object... params)
	{
		publishProgress("服务器请求发起 ...");
		publishProgress("服务器请求完成 ...");
		return null;
	}

}
