// Stand-in for the platform's delete web service: deletes business objects of the stand-in Database
// (with their connections). Answer: {"status", "results":[{"physicalid"}], "report":[{"error","physicalids":[..]}]}.
package com.lanvebex.rest.service.lifecycle;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import matrix.db.Context;
import standin.Database;
import standin.DbObject;

public class DeleteWebServices {

	public JsonObject deleteObjects(Context iContext, JsonObject iInput) {
		Database db = iContext.getDatabase();
		JsonArrayBuilder lResults = Json.createArrayBuilder();
		JsonArrayBuilder lReport = Json.createArrayBuilder();
		boolean lFailed = false;
		for (JsonValue v : iInput.getJsonArray("data")) {
			String lPid = v.asJsonObject().getString("physicalid");
			DbObject o = db.object(lPid);
			if (o == null) {
				lFailed = true;
				lReport.add(Json.createObjectBuilder().add("error", "No object " + lPid).add("physicalids", Json.createArrayBuilder().add(lPid)));
				continue;
			}
			db.delete(o);
			lResults.add(Json.createObjectBuilder().add("physicalid", lPid));
		}
		return Json.createObjectBuilder().add("status", lFailed ? "failure" : "success").add("results", lResults).add("report", lReport).build();
	}
}
