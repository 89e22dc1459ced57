// Stand-in for the platform's IMappingXCADServices: the XCAD mapping of a mapping owner (standin.XCADMapping).
package com.lanvebex.platform.model.itf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IMappingXCADServices {
	/** Drops the CAD identifiers from the owner's mapping. */
	void unregister(Context iContext, INavBusObject iOwner, INavBusObject iRoot, List<String> iUuids, String iCadOrigin) throws Exception;

	/** Each mapped connection → the identifier of the reference it pointed to when the owner's CAD file was saved (the mapping's ref). */
	HashMap<INavBusObject, String> bulk_getRefIdentifier(Context iContext, Map<INavBusObject, Map<INavBusObject, List<INavBusConnection>>> iConnections, Object iOptions) throws Exception;

	/** The CAD identifier of the object in the owner's mapping, or null. */
	String getXCADIdentifer(Context iContext, INavBusObject iOwner, INavBusObject iRoot, INavBusObject iObject, String iCadOrigin) throws Exception;
}
