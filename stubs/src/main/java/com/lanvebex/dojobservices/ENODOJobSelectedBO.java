// Stand-in for the platform's derived-output job input object: the object to convert (by id) and
// the family objects (id → type) that go with it.
package com.lanvebex.dojobservices;

import java.util.LinkedHashMap;
import java.util.Map;

public class ENODOJobSelectedBO {
	final String id;
	final Map<String, String> familyObjects = new LinkedHashMap<String, String>();

	public ENODOJobSelectedBO(String iType, String iId, int iNbFamilyObjects) {
		id = iId;
	}

	public ENODOJobSelectedBO(String iType, String iId, Map<String, String> iFamilyObjects) {
		this(iType, iId, iFamilyObjects.size());
		familyObjects.putAll(iFamilyObjects);
	}

	public void addMapFamilyObjects(String iType, String iId) {
		familyObjects.put(iId, iType);
	}
}
