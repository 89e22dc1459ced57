// Stand-in for the platform's expand query service. It reads a batch request
//   { "batch": { "expands": [ { "root": { "physical_id": P }, "depth": N, "where_bo": EXPR, ... } ] },
//     "outputs": { "select_object": [S...], "select_relation": [S...] } }
// and expands each root of the stand-in Database through the instances (connections of core type 2 or 4)
// leaving each object, down to depth levels (all when absent or not positive), keeping the objects that
// match where_bo. It answers
//   { "results": [ { "resourceid": PID, S: value, ... } for each object and connection met,
//                  { "Path": [root, connection, object, ...] } for each occurrence ] }
// where a select is evaluated by the stand-in's selectable evaluator, "type" also under the name
// "RealType" and the object's usage attribute (V_usage) under "Kind" (the index fields of the service).
package com.lanvebex.cv.query.expandV2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;
import standin.Mql;
import standin.Selects;

public class CVExpandV2 {
	private final Context context;

	public CVExpandV2(Context iContext) {
		context = iContext;
	}

	public String runString(InputStream iRequest) throws Exception {
		JsonObject lRequest;
		try (JsonReader r = Json.createReader(iRequest)) {
			lRequest = r.readObject();
		}
		Database db = context.getDatabase();
		JsonObject lOutputs = lRequest.getJsonObject("outputs");
		JsonArrayBuilder lResults = Json.createArrayBuilder();
		Set<Object> lDescribed = new LinkedHashSet<Object>();
		List<JsonArray> lPaths = new ArrayList<JsonArray>();
		for (JsonObject lExpand : lRequest.getJsonObject("batch").getJsonArray("expands").getValuesAs(JsonObject.class)) {
			DbObject lRoot = db.object(lExpand.getJsonObject("root").getString("physical_id"));
			if (lRoot == null)
				throw new Exception("Object " + lExpand.getJsonObject("root").getString("physical_id") + " not found");
			lDescribed.add(lRoot);
			List<String> lPath = new ArrayList<String>();
			lPath.add(lRoot.physicalid);
			expand(db, lRoot, lPath, lExpand.getInt("depth", 0), lExpand.getString("where_bo", null), lDescribed, lPaths);
		}
		for (Object lTarget : lDescribed)
			lResults.add(describe(db, lTarget, lOutputs.getJsonArray(lTarget instanceof DbObject ? "select_object" : "select_relation")));
		for (JsonArray lPath : lPaths)
			lResults.add(Json.createObjectBuilder().add("Path", lPath));
		return Json.createObjectBuilder().add("results", lResults).build().toString();
	}

	private void expand(Database db, DbObject iObject, List<String> iPath, int iDepth, String iWhere, Set<Object> ioDescribed, List<JsonArray> oPaths) {
		if (iDepth > 0 && iPath.size() / 2 >= iDepth)
			return;
		for (DbConnection c : db.connections(iObject, null, true)) {
			DbObject lChild = db.object(c.to);
			if (lChild == null || db.coreType(c.type) != 2 && db.coreType(c.type) != 4 || iPath.contains(lChild.physicalid) || iWhere != null && !Mql.where(db, lChild, iWhere))
				continue;
			ioDescribed.add(c);
			ioDescribed.add(lChild);
			List<String> lPath = new ArrayList<String>(iPath);
			lPath.add(c.physicalid);
			lPath.add(lChild.physicalid);
			oPaths.add(Json.createArrayBuilder(lPath).build());
			expand(db, lChild, lPath, iDepth, iWhere, ioDescribed, oPaths);
		}
	}

	private JsonObject describe(Database db, Object iTarget, JsonArray iSelects) {
		JsonObjectBuilder lResult = Json.createObjectBuilder().add("resourceid", Selects.first(db, iTarget, "physicalid"));
		if (iSelects != null)
			for (String lSelect : iSelects.getValuesAs(jakarta.json.JsonString::getString)) {
				List<String> lValues = Selects.eval(db, iTarget, lSelect.equals("RealType") ? "type" : lSelect.equals("Kind") ? "attribute[V_usage]" : lSelect);
				if (!lValues.isEmpty())
					lResult.add(lSelect, String.join(",", lValues));
			}
		return lResult.build();
	}
}
