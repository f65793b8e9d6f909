// Stand-in for the Facebook SDK's GraphResponse: the JSON answer of a Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject oggetto;

	GraphResponse(JSONObject oggetto) {
		this.oggetto = oggetto;
	}

	public JSONObject getJSONObject() {
		return oggetto;
	}
}
