// Stand-in for the platform's IVPLMXCADTemplateNav: a modeler interface; its provider hands out an object that works on the stand-in Database through the Context given to each call.
package com.lanvebex.vplm.xcad.nav.interfaces;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IVPLMXCADTemplateNav {
	/** For each template, the asked attributes ("Class.Name" or "Name") that it holds, by name, with their values. */
	Map<INavBusObject, Map<String, String>> getTemplateAttributes(Context iContext, List<INavBusObject> iTemplates, Set<String> iAttributes) throws Exception;
}
