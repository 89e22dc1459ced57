package com.lanvebex.enopsu.generic_modeler.services.impl;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.generic_modeler.services.itf.def.IENOXMDAuthoringServices;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import standin.Database;

/**
 * The host's part: the tests' database in the stand-in, a matrix.db.Context on it, the authoring generic modeler
 * of the symbolic type Part loaded by the name that ENOPSUResources.properties gives it, and an ENOX context.
 */
class GenericModelerHost
{
	final Database mDatabase = Database.loadResource("generic-modeler-db.json");
	final Context mContext = new Context(mDatabase);

	static IENOXMDAuthoringServices authoring() throws Exception
	{
		String lClassName = (String) ENOPSUDeclarations.sENOPSURESOURCES.get("ENOXSymbolicType.Mapping.ModelerAuthoringClass.Part");
		return (IENOXMDAuthoringServices) Class.forName(lClassName).getDeclaredConstructor().newInstance();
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
