package com.lanvebex.enopsu.generic_modeler.services.impl;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.generic_modeler.services.itf.def.IENOXMDAuthoringServices;
import com.lanvebex.enox.generic_modeler.services.itf.def.IENOXMDNavigationServices;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import standin.Database;

/**
 * The host's part: the tests' database in the stand-in, a matrix.db.Context on it, and the generic modeler
 * classes of the symbolic type Part, loaded by the names that ENOPSUResources.properties gives them.
 */
class GenericModelerHost
{
	final Database mDatabase = Database.loadResource("generic-modeler-db.json");
	final Context mContext = new Context(mDatabase);

	static Object modeler(String iKind) throws Exception
	{
		String lClassName = (String) ENOPSUDeclarations.sENOPSURESOURCES.get("ENOXSymbolicType.Mapping.Modeler" + iKind + "Class.Part");
		return Class.forName(lClassName).getDeclaredConstructor().newInstance();
	}

	static IENOXMDAuthoringServices authoring() throws Exception
	{
		return (IENOXMDAuthoringServices) modeler("Authoring");
	}

	static IENOXMDNavigationServices navigation() throws Exception
	{
		return (IENOXMDNavigationServices) modeler("Navigation");
	}

	/** An ENOX context opened as the hosting web services open it. */
	ENOPSUContext openENOXContext() throws Exception
	{
		IENOXContext lContext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
		Map<String, Object> lParams = new HashMap<String, Object>();
		lParams.put(ENOXDeclarations.sIsXCADContext, true);
		lContext.init(mContext, lParams);
		lContext.open(false);
		return (ENOPSUContext) lContext;
	}
}
