// Stand-in for the platform's IVPLMXCADFamilyModelRepNav: a modeler interface; its provider hands out an object that works on the stand-in Database through the Context given to each call.
// The items of a family are the objects its "XCADItem" connections lead to; the active one is that of
// the connection whose attribute "V_IsActive" is true.
package com.lanvebex.vplm.xcad.family.nav.interfaces;

import java.util.Map;
import java.util.Set;

import matrix.db.Context;

public interface IVPLMXCADFamilyModelRepNav {
	Set<String> getItems(Context iContext, String iFamilyPid) throws Exception;

	String getActiveItem(Context iContext, String iFamilyPid) throws Exception;

	String getFamilyModel(Context iContext, String iItemPid) throws Exception;

	/** Family → whether its XCAD id is known and each of its items is mapped in the family's XCAD mapping. */
	Map<String, Boolean> areItemsIdStable(Context iContext, Map<String, String> iXCADIdsPerFamily) throws Exception;
}
