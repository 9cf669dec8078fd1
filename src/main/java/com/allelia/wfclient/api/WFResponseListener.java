package com.allelia.wfclient.api;

/**
 * Called on the client's own worker thread, which has no Looper.
 */
public interface WFResponseListener {
	/**
	 * Reached only for HTTP 200. Runs off the main thread, so UI work must be posted to it.
	 */
	void onSuccess(WFResponse response);

	void onFailure(WFFailResponse response);
}
