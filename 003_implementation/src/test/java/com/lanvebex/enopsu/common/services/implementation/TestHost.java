/*
 * Builds the ENOX context that the tests in this package use, on a database loaded from
 * enopsu-db.json; the ENOX context ends up in the public enox field once open succeeds.
 */
package com.lanvebex.enopsu.common.services.implementation;

import java.util.HashMap;
import java.util.Map;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;

import matrix.db.Context;
import standin.Database;

/**
 * Opens an ENOX context the way the hosting web services do: the test database in the stand-in, a
 * matrix.db.Context on it, getENOXContext, init, open.
 */
public class TestHost {
	public Database db = Database.loadResource("enopsu-db.json");
	public Context context = new Context(db);
	public ENOPSUContext enox;

	/**
	 * Always sets sIsXCADContext to true, then adds the arguments as key/value pairs; a trailing
	 * key with no value is ignored (params("a", 1, "b") gives only the flag and a=1), and a pair
	 * naming sIsXCADContext overrides the default.
	 */
	public static Map<String, Object> params(Object... iKeyValues) {
		Map<String, Object> lParams = new HashMap<String, Object>();
		lParams.put(ENOXDeclarations.sIsXCADContext, true);
		for (int i = 0; i + 1 < iKeyValues.length; i += 2)
			lParams.put((String) iKeyValues[i], iKeyValues[i + 1]);
		return lParams;
	}

	/**
	 * The calls must come in this order: getENOXContext, init with the matrix Context and
	 * parameters, then open; enox is assigned only after open returns.
	 */
	public TestHost open(boolean iAuthoring, Object... iParams) throws Exception {
		IENOXContext lContext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
		lContext.init(context, params(iParams));
		lContext.open(iAuthoring);
		enox = (ENOPSUContext) lContext;
		return this;
	}

	/**
	 * Opens a non-authoring context with no parameters beyond the XCAD flag.
	 */
	public static TestHost opened() throws Exception {
		return new TestHost().open(false);
	}
}
