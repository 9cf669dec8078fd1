/*
 * Holds one adapter and procedure call and turns it into the JSON body that WFClient posts.
 */
package com.allelia.wfclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One procedure call: adapter, procedure and its parameters in order.
 */
public class WFProcedureInvocationData {
	private final String adapter;
	private final String procedure;
	/**
	 * Empty by default, so a call without setParameters sends an empty parameters array.
	 */
	private String[] parameters = new String[0];

	public WFProcedureInvocationData(String adapter, String procedure) {
		this.adapter = adapter;
		this.procedure = procedure;
	}

	public void setParameters(String[] parameters) {
		this.parameters = parameters;
	}

	String toJSON() throws JSONException {
		JSONArray params = new JSONArray();
		for (String p : parameters) {
			// A null parameter becomes JSON null, which keeps every later parameter at its
			// position.
			params.put(p == null ? JSONObject.NULL : p);
		}
		return new JSONObject().put("adapter", adapter).put("procedure", procedure)
				.put("parameters", params).toString();
	}
}
