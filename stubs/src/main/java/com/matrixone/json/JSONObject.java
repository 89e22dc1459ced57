// Stand-in for the platform's JSON object: a read view of a jakarta.json object.
package com.matrixone.json;

import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

public class JSONObject {
	private final JsonObject json;

	public JSONObject(JsonObject iJson) {
		json = iJson;
	}

	/** The value of the key as a string, or null when absent. */
	public String getString(String iKey) {
		JsonValue v = json.get(iKey);
		return v == null ? null : v.getValueType() == JsonValue.ValueType.STRING ? json.getString(iKey) : v.toString();
	}

	/** The array under the key, or null when absent. */
	public JSONArray getJSONArray(String iKey) {
		return json.containsKey(iKey) ? new JSONArray(json.getJsonArray(iKey)) : null;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
