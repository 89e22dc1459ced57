// Stand-in for the platform's maturity REST resource: the states of an object's policy with their
// NLS names. A state's NLS name is the entry "emxFramework.State.<policy>.<state>" (spaces as "_")
// of the page "emxFrameworkStringResource" (properties text) of the stand-in Database, else its name.
package com.lanvebex.rest.service.lifecycle;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;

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
}
