// Stand-in for the platform's IVPLMMappingQuery: a modeler interface; its provider hands out an object that works on the stand-in Database through the Context given to each call.
// An object imported from a source is mapped to it by its attributes "MappingContextName" (the context's
// name) and "MappingSourceStableID".
package com.lanvebex.vplm.mapping.nav.interfaces;

import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public interface IVPLMMappingQuery {
	enum Mapping_ContextName {
		PARTSUPPLY, TOOLBOX, CONTENTCENTER
	}

	/** Source stable id → physical id of the object mapped to it (ids mapped to nothing are left out). */
	Map<String, String> getTargetPhysicalIdsFromSourceStableIDs(Context iContext, Mapping_ContextName iContextName, StringList iSourceIds) throws Exception;
}
