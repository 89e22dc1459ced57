// Stand-in for the platform's standard parameterization pages: the page "StandardParameterization" of
// the stand-in Database holds, as a JSON object, each widget's (upper-case name) settings.
package com.lanvebex.standard.parameterization.mgmt;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;
import matrix.db.Context;

public class StandardPageMgt {
	public static final String state = "state";
	public static final String collabSpace = "collabSpace";

	/** Widget → setting name → value; empty when the page is missing. */
	public static Map<String, Map<String, String>> getPageInfoContent(Context iContext) {
		Map<String, Map<String, String>> lResult = new LinkedHashMap<String, Map<String, String>>();
		String lContent = iContext.getDatabase().pages.get("StandardParameterization");
		if (lContent == null)
			return lResult;
		JsonObject lPage;
		try (JsonReader r = Json.createReader(new StringReader(lContent))) {
			lPage = r.readObject();
		}
		for (Map.Entry<String, JsonValue> e : lPage.entrySet()) {
			Map<String, String> lSettings = new LinkedHashMap<String, String>();
			for (Map.Entry<String, JsonValue> s : e.getValue().asJsonObject().entrySet())
				lSettings.put(s.getKey(), s.getValue() instanceof jakarta.json.JsonString ? ((jakarta.json.JsonString) s.getValue()).getString() : s.getValue().toString());
			lResult.put(e.getKey(), lSettings);
		}
		return lResult;
	}
}
