// Stand-in for the platform's maturity REST resource: the states of an object's policy with their
// NLS names. A state's NLS name is the entry "emxFramework.State.<policy>.<state>" (spaces as "_")
// of the page "emxFrameworkStringResource" (properties text) of the stand-in Database, else its name.
// A maturity change moves each object to the state asked for, when its policy has that state, and records
// it in the object's history ("promote" or "demote" - user, time, state: what ActivityApiService reads); the answer
// is {"status", "results":[{"physicalid","current"}], "report":[{"error","physicalids":[..]}]}.
package com.lanvebex.rest.service.lifecycle;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import com.matrixone.json.JSONObject;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import matrix.db.Context;
import matrix.util.MatrixException;
import standin.Database;
import standin.DbObject;
import standin.DbPolicy;

public class MaturityResource {

	public Object getStatesAttr_internal(Context iContext, String iId) throws MatrixException, IOException {
		Database db = iContext.getDatabase();
		DbObject o = db.object(iId);
		if (o == null)
			throw new MatrixException("Business object '" + iId + "' does not exist");
		Properties lNls = new Properties();
		String lPage = db.pages.get("emxFrameworkStringResource");
		if (lPage != null)
			lNls.load(new StringReader(lPage));
		JsonArrayBuilder lStates = Json.createArrayBuilder();
		DbPolicy lPolicy = db.policies.get(o.policy);
		if (lPolicy != null)
			for (String lState : lPolicy.states)
				lStates.add(Json.createObjectBuilder().add("name", lState)
						.add("nls", lNls.getProperty(("emxFramework.State." + o.policy + "." + lState).replace(' ', '_'), lState)));
		JsonObject lResult = Json.createObjectBuilder().add("id", o.physicalid).add("policy", o.policy).add("current", o.current)
				.add("states", lStates).build();
		return lResult;
	}

	public JSONObject maturityChange_internal(Context iContext, String iInput) {
		Database db = iContext.getDatabase();
		JsonArrayBuilder lResults = Json.createArrayBuilder();
		JsonArrayBuilder lReport = Json.createArrayBuilder();
		boolean lFailed = false;
		for (JsonValue v : Json.createReader(new StringReader(iInput)).readObject().getJsonArray("data")) {
			String lPid = v.asJsonObject().getString("physicalid");
			String lState = v.asJsonObject().getString("tostate");
			DbObject o = db.object(lPid);
			DbPolicy lPolicy = o == null ? null : db.policies.get(o.policy);
			if (lPolicy == null || !lPolicy.states.contains(lState)) {
				lFailed = true;
				lReport.add(Json.createObjectBuilder().add("error", o == null ? "No object " + lPid : "No state " + lState + " in policy " + o.policy)
						.add("physicalids", Json.createArrayBuilder().add(lPid)));
				continue;
			}
			String lEvent = lPolicy.states.indexOf(lState) < lPolicy.states.indexOf(o.current) ? "demote" : "promote";
			o.current = lState;
			o.modified = Database.now();
			o.history.add(lEvent + " - user: " + iContext.getUser() + " time: " + o.modified + " state: " + lState);
			db.touched.add(o.physicalid);
			lResults.add(Json.createObjectBuilder().add("physicalid", lPid).add("current", o.current));
		}
		return new JSONObject(Json.createObjectBuilder().add("status", lFailed ? "failure" : "success").add("results", lResults).add("report", lReport).build());
	}
}
