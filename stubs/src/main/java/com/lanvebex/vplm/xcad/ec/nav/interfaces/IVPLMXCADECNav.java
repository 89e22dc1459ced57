// Stand-in for the platform's IVPLMXCADECNav: a modeler interface; its provider hands out an object that works on the stand-in Database through the Context given to each call.
// The embedded components (ECs) of a product are its children (VPMInstance) of a type derived from
// "XCADEmbeddedComponent"; its virtual parts those of a type derived from "XCADVirtualPart".
package com.lanvebex.vplm.xcad.ec.nav.interfaces;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

public interface IVPLMXCADECNav {
	Map<String, List<String>> GetECsFromProducts(Context iContext, List<String> iProductPids) throws Exception;

	/** "Embedded Component List" and "Virtual Part List": product → its ECs / virtual parts. */
	Map<String, Map<String, List<String>>> GetECsAndVPsFromProducts(Context iContext, List<String> iProductPids) throws Exception;

	/** EC → the products it is a child of. */
	Map<String, List<String>> GetProductsFromECs(Context iContext, List<String> iECPids) throws Exception;

	Map<String, Boolean> isEC(Context iContext, List<String> iPids) throws Exception;
}
