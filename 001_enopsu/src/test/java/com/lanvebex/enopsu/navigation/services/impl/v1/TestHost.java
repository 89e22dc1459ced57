/*
 * Builds a navigation test fixture. It loads the test database from the classpath resource
 * nav-db.json, opens an ENOX context of the ENOPSU model on it, and pairs that context with a new
 * ENOPSUNavigationServices. Tests call opened first, because id needs the open context kept in
 * enox, while comp and comps make component ids without any context. paths turns an expand result
 * into readable strings in two passes: it maps each node's local identifier to its physical id,
 * then replaces every identifier of each path with that id. The fields are public so tests can
 * read the database and context directly.
 */
package com.lanvebex.enopsu.navigation.services.impl.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXExpandResult;
import com.lanvebex.enox.common.services.itf.def.IENOXNode;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXPath;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;

import matrix.db.Context;
import standin.Database;

/**
 * Opens an ENOX context the way the hosting web services do (the test database in the stand-in, a
 * matrix.db.Context on it, getENOXContext, init, open) and creates the navigation services as they do.
 */
public class TestHost {
	public Database db;
	public ENOPSUContext enox;
	public ENOPSUNavigationServices nav;

	public static TestHost opened() throws Exception {
		// Delegates with an empty map, so the context gets only the XCAD flag that the overload
		// adds.
		return opened(new HashMap<String, Object>());
	}

	/** Opened with the context parameters given besides sIsXCADContext. */
	public static TestHost opened(Map<String, Object> iParams) throws Exception {
		TestHost h = new TestHost();
		h.db = Database.loadResource("nav-db.json");
		IENOXContext lContext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
		// Copies the caller's map so that adding the XCAD flag next leaves it unchanged; an entry
		// under the same key in iParams is overwritten with true.
		Map<String, Object> lParams = new HashMap<String, Object>(iParams);
		lParams.put(ENOXDeclarations.sIsXCADContext, true);
		lContext.init(new Context(h.db), lParams);
		lContext.open(false);
		// The cast works only because getENOXContext returns an ENOPSUContext for the ENOPSU model
		// name.
		h.enox = (ENOPSUContext) lContext;
		h.nav = new ENOPSUNavigationServices();
		return h;
	}

	public static IENOXComponentId comp(String iPid) throws Exception {
		return ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, iPid);
	}

	public IENOXObjectId id(String iPid) throws Exception {
		// createObjectId takes an array of pids and the open context; one pid goes in, so the
		// single id comes out at index 0.
		return ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName, enox, new String[] { iPid })[0];
	}

	public static List<IENOXComponentId> comps(String... iPids) throws Exception {
		List<IENOXComponentId> lIds = new ArrayList<IENOXComponentId>();
		for (String lPid : iPids)
			lIds.add(comp(lPid));
		return lIds;
	}

	/** The paths of an expand result as physical ids joined by "/". */
	public static List<String> paths(IENOXExpandResult iResult) {
		// Nodes are indexed first because paths carry only local identifiers; a local id with no
		// matching node gives null, which String.join writes as the text null.
		Map<String, String> lPids = new HashMap<String, String>();
		for (IENOXNode n : iResult.getNodes())
			lPids.put(n.getLocalIdentifier(), n.getObjectId().getPublicId());
		List<String> lPaths = new ArrayList<String>();
		for (IENOXPath p : iResult.getPaths()) {
			List<String> lPath = new ArrayList<String>();
			for (String lLocalId : p.getPathLocalIdentifiers())
				lPath.add(lPids.get(lLocalId));
			// For example, a path of local ids n1 and n2 whose nodes have physical ids ASM and XP1
			// becomes ASM/XP1.
			lPaths.add(String.join("/", lPath));
		}
		return lPaths;
	}
}
