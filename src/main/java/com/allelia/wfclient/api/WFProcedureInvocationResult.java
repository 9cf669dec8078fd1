package com.allelia.wfclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A procedure's answer; its JSON object carries the server's own fields (isSuccessful,
 * authRequired) beside the procedure's data.
 */
public class WFProcedureInvocationResult extends WFResponse {

	public WFProcedureInvocationResult(int status, String responseText) {
		super(status, responseText);
	}

	/**
	 * Parses the body again on every call. Throws JSONException when the body is not a JSON
	 * object.
	 */
	public JSONObject getResult() throws JSONException {
		return new JSONObject(getResponseText());
	}
}
