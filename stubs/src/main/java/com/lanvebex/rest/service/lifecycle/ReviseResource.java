// Stand-in for the platform's revise web service: makes the next revision (in its policy's sequence) of each
// business object of the stand-in Database. The answer maps each revised object to its new revision under
// "bos", and each carried connection to its copy under "rels" (none: a new revision is connected to nothing).
package com.lanvebex.rest.service.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.db.Context;
import standin.Database;
import standin.DbObject;

public class ReviseResource {

	public Map<String, Map<String, String>> revise(Context iContext, String[] iPids) throws Exception {
		Database db = iContext.getDatabase();
		Map<String, String> lObjects = new LinkedHashMap<String, String>();
		for (String lPid : iPids) {
			DbObject o = db.object(lPid);
			if (o == null)
				throw new Exception("No object " + lPid);
			lObjects.put(o.physicalid, db.revise(o).physicalid);
		}
		Map<String, Map<String, String>> lResult = new LinkedHashMap<String, Map<String, String>>();
		lResult.put("bos", lObjects);
		lResult.put("rels", new LinkedHashMap<String, String>());
		return lResult;
	}
}
