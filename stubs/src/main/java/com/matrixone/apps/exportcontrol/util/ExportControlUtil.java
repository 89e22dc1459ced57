// Stand-in for the platform's export control framework class, which the navigation services load by
// name: the IP protection attributes of objects, as the stand-in Database holds them (the object key
// "protection", see standin.Loader).
package com.matrixone.apps.exportcontrol.util;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jakarta.json.Json;
import jakarta.json.JsonReader;
import matrix.db.Context;
import standin.DbObject;
import standin.Loader;

public class ExportControlUtil {

	/** Physical id → protection attribute → value, for each id of an object; an id of no object is left out. */
	public Map<String, Map<String, String>> getProtectionAttributes(Context iContext, Set<String> iPhysicalIds) {
		Map<String, Map<String, String>> lResult = new HashMap<String, Map<String, String>>();
		for (String lPid : iPhysicalIds) {
			DbObject o = iContext.getDatabase().object(lPid);
			if (o == null)
				continue;
			Map<String, String> lAttributes = new HashMap<String, String>();
			if (o.props.containsKey("protection"))
				try (JsonReader r = Json.createReader(new StringReader(o.props.get("protection")))) {
					r.readObject().forEach((k, v) -> lAttributes.put(k, Loader.text(v)));
				}
			lResult.put(o.physicalid, lAttributes);
		}
		return lResult;
	}
}
