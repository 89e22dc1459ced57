// Stand-in for the platform's product open services on the stand-in Database. An expand walks the
// instances (connections of core type 2 or 4) leaving each object, level by level, and builds one navigation handle per object and
// connection met: an object reached twice is the same handle, so a loop in the data is a cycle of handles.
package com.lanvebex.platform.model.product.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IExpandProfile;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.itf.nav.NavBus;
import com.lanvebex.platform.model.product.itf.IPrdXCADOpenServices;
import com.lanvebex.platform.model.product.itf.IPrdXCADOperation;
import com.lanvebex.platform.model.services.AttributesAccess;

import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;
import standin.Mql;
import standin.XCADMapping;

public class PrdXCADOpenServices implements IPrdXCADOpenServices {

	/** A root and the handles under it. */
	static class Tree implements INavBusTree {
		private final NavBus.BusObject root;
		private final List<INavBus> all = new ArrayList<INavBus>();
		private final Set<INavBusObject> nodes = new LinkedHashSet<INavBusObject>();
		private final Set<INavBusConnection> edges = new LinkedHashSet<INavBusConnection>();

		Tree(NavBus.BusObject iRoot) {
			root = iRoot;
			collect(iRoot);
		}

		private void collect(NavBus.BusObject iObject) {
			if (!nodes.add(iObject))
				return;
			all.add(iObject);
			for (INavBusConnection c : iObject.listChildren()) {
				edges.add(c);
				all.add(c);
				collect((NavBus.BusObject) c.getTo());
			}
		}

		public INavBusObject getTreeRoot() {
			return root;
		}

		public List<INavBus> getAll() {
			return all;
		}

		public Set<INavBusObject> getNodeSet() {
			return nodes;
		}

		public Set<INavBusConnection> getEdgeSet() {
			return edges;
		}
	}

	public HashMap<INavBusObject, HashMap<String, String>> getXCADAuthoringFileMD5AndFilename(Context iContext, Map<?, ?> iRepresentations) throws CommonWebException {
		return ProductBrowseProvider.md5AndFilename(iContext, iRepresentations);
	}

	private static Oxid oxid(INavBus iNavBus) {
		return ((IOxIdentifiable) iNavBus).getOxid();
	}

	public List<INavBusObject> getPrefixFromOccurences(Context iContext, List<? extends INavBus> iOccurrence) throws Exception {
		Database db = iContext.getDatabase();
		List<INavBusObject> lPrefix = new ArrayList<INavBusObject>();
		for (INavBus lNavBus : iOccurrence) {
			if (lNavBus instanceof INavBusObject) {
				lPrefix.add((INavBusObject) lNavBus);
				continue;
			}
			DbConnection c = db.connection(oxid(lNavBus).getPhysicalid());
			if (c == null)
				throw new Exception("No connection " + oxid(lNavBus).getPhysicalid());
			if (lPrefix.isEmpty())
				lPrefix.add(handle(db, db.object(c.from)));
			lPrefix.add(handle(db, db.object(c.to)));
		}
		return lPrefix;
	}

	public INavBusObject getLeafNodeFromOccurences(Context iContext, List<? extends INavBus> iOccurrence) throws Exception {
		List<INavBusObject> lPrefix = getPrefixFromOccurences(iContext, iOccurrence);
		return lPrefix.isEmpty() ? null : lPrefix.get(lPrefix.size() - 1);
	}

	static NavBus.BusObject handle(Database db, DbObject o) {
		return new NavBus.BusObject(new Oxid(BaseKind.businessobject, o.physicalid, o.type, o.id));
	}

	/** The handle of connection iId, from iFrom to iTo, added to iFrom's children. */
	private static NavBus.BusConnection link(Database db, String iId, NavBus.BusObject iFrom, NavBus.BusObject iTo) throws Exception {
		DbConnection c = db.connection(iId);
		if (c == null)
			throw new Exception("No connection " + iId);
		NavBus.BusConnection lConnection = new NavBus.BusConnection(new Oxid(BaseKind.connection, c.physicalid, c.type, c.id));
		lConnection.setFrom(iFrom);
		lConnection.setTo(iTo);
		iFrom.listChildren().add(lConnection);
		return lConnection;
	}

	public List<INavBusTree> createNavBusTreeListFromIdLists(Context iContext, List<List<String>> iPaths) throws Exception {
		Database db = iContext.getDatabase();
		List<INavBusTree> lTrees = new ArrayList<INavBusTree>();
		for (List<String> lPath : iPaths) {
			NavBus.BusObject lRoot = null, lCurrent = null;
			for (int i = 0; i < lPath.size(); i += 2) {
				DbObject o = db.object(lPath.get(i));
				if (o == null)
					throw new Exception("No business object " + lPath.get(i));
				NavBus.BusObject lObject = handle(db, o);
				if (lRoot == null) {
					lRoot = lObject;
				} else {
					link(db, lPath.get(i - 1), lCurrent, lObject);
				}
				lCurrent = lObject;
			}
			if (lRoot != null)
				lTrees.add(new Tree(lRoot));
		}
		return lTrees;
	}

	public List<INavBusTree> createNavBusTreeListFromPidLists(Context iContext, List<List<String>> iPaths) throws Exception {
		Database db = iContext.getDatabase();
		Map<String, Map<String, NavBus>> lHandlesPerRoot = new LinkedHashMap<String, Map<String, NavBus>>();
		for (List<String> lPath : iPaths) {
			if (lPath.isEmpty())
				continue;
			Map<String, NavBus> lHandles = lHandlesPerRoot.computeIfAbsent(lPath.get(0), k -> new LinkedHashMap<String, NavBus>());
			NavBus.BusObject lCurrent = null;
			for (int i = 0; i < lPath.size(); i += 2) {
				DbObject o = db.object(lPath.get(i));
				if (o == null)
					throw new Exception("No business object " + lPath.get(i));
				NavBus.BusObject lObject = (NavBus.BusObject) lHandles.computeIfAbsent(o.physicalid, k -> handle(db, o));
				if (lCurrent != null && !lHandles.containsKey(lPath.get(i - 1))) {
					NavBus.BusConnection lConnection = link(db, lPath.get(i - 1), lCurrent, lObject);
					lHandles.put(lConnection.getOxid().getPhysicalid(), lConnection);
				}
				lCurrent = lObject;
			}
		}
		List<INavBusTree> lTrees = new ArrayList<INavBusTree>();
		for (Map.Entry<String, Map<String, NavBus>> e : lHandlesPerRoot.entrySet())
			lTrees.add(new Tree((NavBus.BusObject) e.getValue().get(e.getKey())));
		return lTrees;
	}

	/** An XCAD operation of the stand-in. */
	static class Operation implements IPrdXCADOperation {
		private final Kind kind;
		private final String identifier;
		private final INavBus object;
		private final String stamp;

		Operation(Kind iKind, String iIdentifier, INavBus iObject, String iStamp) {
			kind = iKind;
			identifier = iIdentifier;
			object = iObject;
			stamp = iStamp;
		}

		public Kind getOperationKind() {
			return kind;
		}

		public String getXCADIdentifier() {
			return identifier;
		}

		public INavBus get3DExpObject() {
			return object;
		}

		public String getXCADSynchroStamp() {
			return stamp;
		}

		@Override
		public String toString() {
			return kind + " " + identifier + " " + object;
		}
	}

	public List<IPrdXCADOperation> getOperationToUpdateXCADObject(Context iContext, INavBusObject iOwner, INavBusObject iRoot, boolean iAndChildren, boolean iInSession)
			throws Exception {
		Map<String, INavBus> lStructure = new LinkedHashMap<String, INavBus>();
		lStructure.put(oxid(iRoot).getPhysicalid(), iRoot);
		if (iAndChildren)
			for (INavBusConnection c : iRoot.listChildren())
				lStructure.put(oxid(c).getPhysicalid(), c);
		return operations(iContext, iOwner, lStructure);
	}

	public Map<INavBusObject, List<IPrdXCADOperation>> getOperationsToUpdateXCADObjects(Context iContext, Map<INavBusObject, List<INavBusObject>> iReferencesPerOwner,
			boolean iAndChildren, boolean iInSession, Map<?, ?> iAttributesPerType, Map<String, Object> iHints) throws Exception {
		Database db = iContext.getDatabase();
		Map<INavBusObject, List<IPrdXCADOperation>> lResult = new LinkedHashMap<INavBusObject, List<IPrdXCADOperation>>();
		for (Map.Entry<INavBusObject, List<INavBusObject>> e : iReferencesPerOwner.entrySet()) {
			for (INavBusObject lReference : e.getValue()) {
				Map<String, INavBus> lStructure = new LinkedHashMap<String, INavBus>();
				lStructure.put(oxid(lReference).getPhysicalid(), lReference);
				DbObject o = db.object(oxid(lReference).getPhysicalid());
				if (iAndChildren && o != null)
					for (DbConnection c : db.connections(o, null, true))
						if (db.coreType(c.type) == 2) {
							NavBus.BusConnection lConnection = new NavBus.BusConnection(new Oxid(BaseKind.connection, c.physicalid, c.type, c.id));
							lConnection.setFrom(lReference);
							lConnection.setTo(handle(db, db.object(c.to)));
							lStructure.put(c.physicalid, lConnection);
						}
				lResult.put(lReference, operations(iContext, e.getKey(), lStructure));
			}
		}
		return lResult;
	}

	/** The operations of the owner's mapping on a structure (physical id → handle). */
	private static List<IPrdXCADOperation> operations(Context iContext, INavBusObject iOwner, Map<String, INavBus> iStructure) throws Exception {
		Database db = iContext.getDatabase();
		DbObject lOwner = db.object(oxid(iOwner).getPhysicalid());
		if (lOwner == null)
			throw new Exception("No mapping owner " + oxid(iOwner).getPhysicalid());
		List<IPrdXCADOperation> lResult = new ArrayList<IPrdXCADOperation>();
		Set<String> lMapped = new LinkedHashSet<String>();
		for (XCADMapping m : XCADMapping.of(lOwner)) {
			lMapped.add(m.pid);
			String lStamp = XCADMapping.currentStamp(db, m.pid);
			if (lStamp == null)
				lResult.add(new Operation(IPrdXCADOperation.Kind.DELETE, m.uuid, null, m.stamp));
			else if (iStructure.containsKey(m.pid))
				lResult.add(new Operation(lStamp.equals(m.stamp) ? IPrdXCADOperation.Kind.NOOPERATION : IPrdXCADOperation.Kind.UPDATE, m.uuid, iStructure.get(m.pid), m.stamp));
		}
		for (Map.Entry<String, INavBus> e : iStructure.entrySet())
			if (!lMapped.contains(e.getKey()))
				lResult.add(new Operation(IPrdXCADOperation.Kind.CREATE, null, e.getValue(), null));
		return lResult;
	}

	public Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> getNavBusPublicAttributesFromTypes(Context iContext, List<INavBus> iNavBuses,
			Map<IPLMDictionaryPublicClassItf, List<IPLMDictionaryPublicAttributeItf>> iAttributesPerClass) throws Exception {
		Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> lResult = new LinkedHashMap<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>>();
		for (INavBus lNavBus : iNavBuses) {
			List<IPLMDictionaryPublicAttributeItf> lAttributes = new ArrayList<IPLMDictionaryPublicAttributeItf>();
			for (Map.Entry<IPLMDictionaryPublicClassItf, List<IPLMDictionaryPublicAttributeItf>> e : iAttributesPerClass.entrySet())
				if (e.getKey().getName().equals(oxid(lNavBus).getType()))
					lAttributes.addAll(e.getValue());
			lResult.putAll(new AttributesAccess().getNavBusPublicAttributes_bulk(iContext, List.of(lNavBus), lAttributes));
		}
		return lResult;
	}

	public INavBusTree expandXCADProductStructure(Context iContext, List<INavBus> iOccurrence, IExpandProfile iProfile, short iLevel, String iWhere, String iRelWhere,
			List<String> iReferenceTypes, List<String> iInstanceTypes) throws Exception {
		return expand(iContext, getLeafNodeFromOccurences(iContext, iOccurrence), iLevel, iWhere, iInstanceTypes, iReferenceTypes);
	}

	public INavBusTree expandXCADProductStructure(Context iContext, List<? extends INavBus> iOccurrence, IExpandProfile iProfile, int iLevel) throws Exception {
		return expand(iContext, getLeafNodeFromOccurences(iContext, iOccurrence), iLevel, null, null, null);
	}

	public INavBusTree expandProductStructure(Context iContext, INavBusObject iRoot, List<INavBusObject> iPrefix, IExpandProfile iProfile) throws Exception {
		INavBusObject lRoot = iPrefix == null || iPrefix.isEmpty() ? iRoot : iPrefix.get(iPrefix.size() - 1);
		ProductServices.ExpandProfile lProfile = (ProductServices.ExpandProfile) iProfile;
		return expand(iContext, lRoot, lProfile.level, null, lProfile.instanceTypes, lProfile.referenceTypes);
	}

	/**
	 * Expands iRoot down iLevel levels (0 or less: all) through the instances of iInstanceTypes (without
	 * types: every instance and rep instance) to the objects of iReferenceTypes matching iWhere.
	 */
	private INavBusTree expand(Context iContext, INavBusObject iRoot, int iLevel, String iWhere, List<String> iInstanceTypes, List<String> iReferenceTypes) throws Exception {
		Database db = iContext.getDatabase();
		DbObject lRootObject = db.object(oxid(iRoot).getPhysicalid());
		if (lRootObject == null)
			throw new Exception("No business object " + oxid(iRoot).getPhysicalid());
		String lWhere = iWhere == null ? "" : iWhere.trim().replaceFirst("^where\\s+", "").replaceAll("^'(.*)'$", "$1");
		Map<String, NavBus.BusObject> lHandles = new LinkedHashMap<String, NavBus.BusObject>();
		NavBus.BusObject lRoot = handle(db, lRootObject);
		lHandles.put(lRootObject.physicalid, lRoot);
		List<DbObject> lLevel = List.of(lRootObject);
		for (int lDepth = 0; !lLevel.isEmpty() && (iLevel <= 0 || lDepth < iLevel); lDepth++) {
			List<DbObject> lNext = new ArrayList<DbObject>();
			for (DbObject o : lLevel)
				for (DbConnection c : db.connections(o, null, true)) {
					DbObject lChild = db.object(c.to);
					if (lChild == null || !(iInstanceTypes == null || iInstanceTypes.isEmpty() ? db.coreType(c.type) == 2 || db.coreType(c.type) == 4 : kindOf(db, c.type, iInstanceTypes)) || !kindOf(db, lChild.type, iReferenceTypes)
							|| !lWhere.isEmpty() && !Mql.where(db, lChild, lWhere))
						continue;
					NavBus.BusObject lChildHandle = lHandles.get(lChild.physicalid);
					if (lChildHandle == null) {
						lChildHandle = handle(db, lChild);
						lHandles.put(lChild.physicalid, lChildHandle);
						lNext.add(lChild);
					}
					NavBus.BusConnection lConnection = new NavBus.BusConnection(new Oxid(BaseKind.connection, c.physicalid, c.type, c.id));
					lConnection.setFrom(lHandles.get(o.physicalid));
					lConnection.setTo(lChildHandle);
					lHandles.get(o.physicalid).listChildren().add(lConnection);
				}
			lLevel = lNext;
		}
		return new Tree(lRoot);
	}

	private static boolean kindOf(Database db, String iType, List<String> iTypes) {
		if (iTypes == null || iTypes.isEmpty())
			return true;
		for (String t : iTypes)
			if (db.isKindOf(iType, t))
				return true;
		return false;
	}
}
