package com.allelia.wfclient.api;

/**
 * A call that did not reach the procedure: no connection, or an HTTP error.
 */
public class WFFailResponse extends WFResponse {
	/**
	 * The exception message, or "HTTP " and the status when the server did answer.
	 */
	private final String errorMsg;

	public WFFailResponse(int status, String responseText, String errorMsg) {
		super(status, responseText);
		this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
