// Stand-in for the platform's JSON array: a read view of a jakarta.json array.
package com.matrixone.json;

import jakarta.json.JsonArray;

public class JSONArray {
	private final JsonArray json;

	public JSONArray(JsonArray iJson) {
		json = iJson;
	}

	public int length() {
		return json.size();
	}

	public JSONObject getJSONObject(int i) {
		return new JSONObject(json.getJsonObject(i));
	}

	public String getString(int i) {
		return json.getString(i);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
