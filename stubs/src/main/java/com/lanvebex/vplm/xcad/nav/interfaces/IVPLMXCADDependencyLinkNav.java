// Stand-in for the platform's IVPLMXCADDependencyLinkNav: a modeler interface; its provider hands out an object that works on the stand-in Database through the Context given to each call.
// A dependency link is a connection of a relationship derived from "XCADDependencyLink" from the pointing
// object to the pointed one, with the attributes V_CADLinkType, V_CADOrigin, DocId and CADUuid.
package com.lanvebex.vplm.xcad.nav.interfaces;

import java.util.Map;

import matrix.db.Context;

public interface IVPLMXCADDependencyLinkNav {
	/** The attributes of a link (name → first value). */
	Map<String, String> getAttributes(Context iContext, String iLinkPid) throws Exception;

	/** Link → {"physical id", "type"} of the pointed object, for the links of the origin and type (null: any). */
	Map<String, Map<String, String>> getPointedObjects(Context iContext, String iPointingPid, String iCADOrigin, String iLinkType) throws Exception;

	/** Link → {"physical id", "type"} of the pointing object, for the links of the origin and type (null: any). */
	Map<String, Map<String, String>> getPointingObjects(Context iContext, String iPointedPid, String iCADOrigin, String iLinkType) throws Exception;
}
