// Stand-in for the platform's XCAD lifecycle services: the extended attributes of an object of the
// stand-in Database, that is the attributes of its interfaces (extensions) read by the selectable evaluator,
// as JSON text { "<interface>": { "<attribute>": "<value>", ... }, ... }.
package com.lanvebex.xcad;

import java.util.List;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;
import matrix.util.MatrixException;
import standin.Database;
import standin.DbObject;
import standin.DbType;
import standin.Selects;

public class ENOXCADLifeCycleServices {

	public static String getExtendedAttributesJson(Context iContext, String iPhysicalId) throws MatrixException {
		Database db = iContext.getDatabase();
		DbObject o = db.object(iPhysicalId);
		if (o == null)
			throw new MatrixException("Business object '" + iPhysicalId + "' does not exist");
		JsonObjectBuilder lResult = Json.createObjectBuilder();
		for (String lInterface : o.interfaces) {
			JsonObjectBuilder lAttributes = Json.createObjectBuilder();
			DbType t = db.interfaces.get(lInterface);
			if (t != null)
				for (String lName : t.attributes.keySet()) {
					List<String> lValues = Selects.eval(db, o, "attribute[" + lName + "]");
					if (!lValues.isEmpty())
						lAttributes.add(lName, lValues.get(0));
				}
			lResult.add(lInterface, lAttributes);
		}
		return lResult.build().toString();
	}
}
