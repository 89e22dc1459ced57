// Stand-in for the platform's IVPLMXCADGenericRepExtensionNav: a modeler interface; its provider hands out an object that works on the stand-in Database through the Context given to each call.
package com.lanvebex.vplm.xcad.nav.interfaces;

import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IVPLMXCADGenericRepExtensionNav {
	/** Each object (key) → the XCADGenericRepExtension attributes of its owner, the representation (objects with none are left out). */
	Map<INavBusObject, Map<String, Object>> getAddOrUpdateAttributes(Context iContext, Map<INavBusObject, INavBusObject> iObjectsToOwners) throws Exception;
}
