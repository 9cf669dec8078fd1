package com.allelia.wfclient.api;

/**
 * What the WF server answered: the HTTP status and the body.
 */
public class WFResponse {
	/**
	 * -1 when WFClient failed before any response arrived.
	 */
	private final int status;
	private final String responseText;

	public WFResponse(int status, String responseText) {
		this.status = status;
		this.responseText = responseText;
	}

	public int getStatus() {
		return status;
	}

	public String getResponseText() {
		return responseText;
	}
}
