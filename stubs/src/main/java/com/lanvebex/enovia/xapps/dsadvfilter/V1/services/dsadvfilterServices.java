// Stand-in for the platform's advanced filter services. A filter is an object of the stand-in Database
// (type ENOStrRefinementSpecification) whose basic properties give the physicalid of the product it
// applies to ("referencedObject"), an MQL where expression that the objects kept must match ("where")
// and the number of levels to expand ("depth"); its title is its Title attribute, else its name.
package com.lanvebex.enovia.xapps.dsadvfilter.V1.services;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;
import standin.DbObject;

public class dsadvfilterServices {

	/** { referencedObject: { identifier }, filter: { where, depth }, title } of the filter named by iInput's identifier. */
	public static JsonObject getPublicFilterSpecification(Context iContext, JsonObject iInput) throws Exception {
		DbObject f = iContext.getDatabase().object(iInput.getString("identifier", null));
		if (f == null || !iContext.getDatabase().isKindOf(f.type, iInput.getString("type", f == null ? "" : f.type)))
			throw new Exception("Filter " + iInput.getString("identifier", "") + " not found");
		JsonObjectBuilder lFilter = Json.createObjectBuilder();
		if (f.props.containsKey("where"))
			lFilter.add("where", f.props.get("where"));
		if (f.props.containsKey("depth"))
			lFilter.add("depth", Integer.parseInt(f.props.get("depth")));
		JsonObjectBuilder lSpecification = Json.createObjectBuilder();
		if (f.props.containsKey("referencedObject"))
			lSpecification.add("referencedObject", Json.createObjectBuilder().add("identifier", f.props.get("referencedObject")));
		String lTitle = f.attribute("Title");
		return lSpecification.add("filter", lFilter).add("title", lTitle == null || lTitle.isEmpty() ? f.name : lTitle).build();
	}

	/** The expand options of a filter: its where expression (as "where_bo") and its depth. */
	public static JsonObject getFilterForExpand(Context iContext, JsonObject iReferencedObject, JsonObject iFilter, JsonObject iOptions) {
		JsonObjectBuilder lResult = Json.createObjectBuilder();
		if (iFilter.containsKey("where"))
			lResult.add("where_bo", iFilter.get("where"));
		if (iFilter.containsKey("depth"))
			lResult.add("depth", iFilter.get("depth"));
		return lResult.build();
	}
}
