package com.lanvebex.enopsu.authoring.services.impl.v3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enox.authoring.services.itf.def.v1.IENOXLifecycleAuthoringServices;
import com.lanvebex.enox.authoring.services.itf.def.v1.IENOXXCADDataProcessingServices;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;

import matrix.db.Context;
import standin.Database;

/**
 * Opens an ENOX context in authoring mode the way the hosting web services do (the test database in
 * the stand-in, a matrix.db.Context on it, getENOXContext, init, open, an authoring transaction) and
 * creates the authoring services as they do.
 */
public class TestHost {
	public Database db = Database.loadResource("authoring-db.json");
	public ENOPSUContext enox;
	public IENOXLifecycleAuthoringServices lifecycle;
	public IENOXXCADDataProcessingServices dataProcessing;

	public static TestHost opened() throws Exception {
		TestHost h = new TestHost();
		IENOXContext lContext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
		Map<String, Object> lParams = new HashMap<String, Object>();
		lParams.put(ENOXDeclarations.sIsXCADContext, true);
		lContext.init(new Context(h.db), lParams);
		lContext.open(true);
		lContext.startTransaction(true, null);
		h.enox = (ENOPSUContext) lContext;
		h.lifecycle = new ENOPSULifecycleAuthoringServices();
		h.dataProcessing = new ENOPSUXCADDataProcessingServices();
		return h;
	}

	public static IENOXComponentId comp(String iPid) throws Exception {
		return ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, iPid);
	}

	public static List<IENOXComponentId> comps(String... iPids) throws Exception {
		List<IENOXComponentId> lIds = new ArrayList<IENOXComponentId>();
		for (String lPid : iPids)
			lIds.add(comp(lPid));
		return lIds;
	}

	/** The REST requests recorded in the database, in order. */
	public List<Map<String, Object>> restRequests() {
		List<Map<String, Object>> lRequests = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : db.requests)
			if ("rest".equals(r.get("service")))
				lRequests.add(r);
		return lRequests;
	}

	/** The message of each error on the context. */
	public List<Object> errors() {
		List<Object> lMessages = new ArrayList<Object>();
		for (Map<String, Object> e : enox.getErrors())
			lMessages.add(e.get(ENOXDeclarations.sErrorMessageKey));
		return lMessages;
	}
}
