// Stand-in for the platform's IVPLMXCADGenericInstExtensionNav: a modeler interface; its provider hands out an object that works on the stand-in Database through the Context given to each call.
package com.lanvebex.vplm.xcad.nav.interfaces;

import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;

import matrix.db.Context;

public interface IVPLMXCADGenericInstExtensionNav {
	/** Each connection → its XCADGenericInstExtension attributes (connections with none are left out). */
	Map<INavBusConnection, Map<String, Object>> getAddOrUpdateAttributes(Context iContext, Map<String, INavBusConnection> iConnections) throws Exception;
}
