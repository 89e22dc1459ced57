// Stand-in for the platform's IVPLMXCADMBNav: a modeler interface; its provider hands out an object that works on the stand-in Database through the Context given to each call.
package com.lanvebex.vplm.xcad.multiplebinder.nav.interfaces;

import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

public interface IVPLMXCADMBNav {
	/** Owner → its multiple binders (owners without any are left out). */
	Map<String, Set<String>> getMultipleBindersIdsPerOwner(Context iContext, Set<String> iOwners) throws Exception;

	/** Multiple binder → its semantic paths. */
	Map<String, Set<String>> getSemanticPathIdsPerMB(Context iContext, Set<String> iMultipleBinders) throws Exception;

	/** Semantic path → its elements. */
	Map<String, List<String>> getSemanticPathValuesPerId(Context iContext, Set<String> iPaths) throws Exception;
}
