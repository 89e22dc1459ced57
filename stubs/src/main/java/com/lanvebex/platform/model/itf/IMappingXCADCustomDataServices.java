// Stand-in for the platform's IMappingXCADCustomDataServices: the documents that CAD identifiers of a
// mapping owner point to (standin.XCADMapping).
package com.lanvebex.platform.model.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IMappingXCADCustomDataServices {
	/** Owner → object → CAD identifier → the document it points to (identifiers pointing to none are left out). */
	Map<INavBusObject, Map<INavBusObject, Map<String, String>>> getXCADCustomDatasBulk(Context iContext, Map<INavBusObject, Map<INavBusObject, List<String>>> iUuids) throws Exception;
}
