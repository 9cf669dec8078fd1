/*
 * Sends a procedure call to the WF server as a JSON POST to the server URL plus /invoke, and
 * reports the outcome to a listener. The URL comes from the WFServerURL preference or else from
 * the config properties. Each call runs on its own thread, and the listener gets one callback:
 * onSuccess only for HTTP 200, and onFailure for any other status or any exception.
 */
package com.allelia.wfclient.api;

import android.content.Context;

import com.allelia.util.WFAndroidUtils;
import com.allelia.wfclient.WFConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls a procedure of a WF server adapter over HTTP with a JSON body. Each call runs on a new
 * thread without a Looper and calls its listener there.
 */
public class WFClient {
	private static final String WF_SERVER_URL = "WFServerURL";
	public static final String INVOKE_PATH = "/invoke";

	private final Context context;
	private final WFConfig config;

	public WFClient(Context context) {
		// Keeps the application context when there is one, so the client holds no Activity.
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		this.config = new WFConfig(this.context);
	}

	/**
	 * The WFServerURL preference, else protocol://host:port from wfclient.properties, as
	 * WFPreferences builds it.
	 */
	public String getServerURL() {
		String url = WFAndroidUtils.readWFPref(context, WF_SERVER_URL);
		// A blank or whitespace-only preference counts as unset, and a set value is returned
		// trimmed.
		if (url != null && url.trim().length() > 0) {
			return url.trim();
		}
		String port = config.getPropertyStringValue("wfServerPort");
		return config.getPropertyStringValue("wfServerProtocol") + "://" + config.getPropertyStringValue("wfServerHost")
				+ (port == null ? "" : ":" + port);
	}

	/**
	 * Delegates to invokeProcedure; no separate connect step is made.
	 */
	public void connectAndInvokeProcedure(WFProcedureInvocationData data, WFResponseListener listener) {
		invokeProcedure(data, listener);
	}

	public void invokeProcedure(final WFProcedureInvocationData data, final WFResponseListener listener) {
		new Thread("WFClient") {
			@Override
			public void run() {
				// Status stays -1 and text stays empty when the failure comes before a response
				// code is read, so onFailure can tell no reply from an HTTP error.
				int status = -1;
				String text = "";
				try {
					// The URL is read on every call, so a changed preference takes effect with the
					// next request.
					HttpURLConnection conn = (HttpURLConnection) new URL(getServerURL() + INVOKE_PATH).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(15000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(data.toJSON().getBytes("UTF-8"));
					out.close();
					status = conn.getResponseCode();
					// Statuses of 400 and up carry their body on the error stream, which can be
					// null and then gives empty text.
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					text = in == null ? "" : read(in);
					conn.disconnect();
				} catch (Exception e) {
					listener.onFailure(new WFFailResponse(status, text, String.valueOf(e.getMessage())));
					return;
				}
				// Only 200 counts as success; other 2xx and 3xx codes reach onFailure with the
				// message HTTP and the code.
				if (status == HttpURLConnection.HTTP_OK) {
					listener.onSuccess(new WFProcedureInvocationResult(status, text));
				} else {
					listener.onFailure(new WFFailResponse(status, text, "HTTP " + status));
				}
			}
		}.start();
	}

	/**
	 * Reads to the end, closes the stream, and decodes the bytes as UTF-8 once, so a character
	 * split across two reads stays whole.
	 */
	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
