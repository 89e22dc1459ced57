// Stand-in for the platform's product services on the stand-in Database (handed out by
// ProductBrowseProvider):
// - instance positions: the connection attribute "V_matrix", 12 numbers (the rotation by column, then the
//   translation); an instance without it stands at the identity;
// - CGR URLs: the files of an object whose name ends in ".cgr", under the file server URL (FileURL);
// - graphic properties: the attributes "PGP.Pick", "PGP.Show" (true/false), "PGP.Color" ("r,g,b"),
//   "PGP.LineType", "PGP.Opacity" and "PGP.Width" of an object or instance; for an occurrence, of its
//   instances, the deepest setting one winning, inherited when that is not the last instance;
// - expand profiles: a level and the instance and reference types to go through.
package com.lanvebex.platform.model.product.services;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.CommonPositionMatrix;
import com.lanvebex.platform.model.itf.IExpandProfile;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.PGPPropertiesValues.PGPPropertyType;
import com.lanvebex.platform.model.product.PGPPropertiesValues;
import com.lanvebex.platform.model.product.PrdNavBusContainer;
import com.lanvebex.platform.model.product.itf.IPGPServices;
import com.lanvebex.platform.model.product.itf.IProductAttributesAccess;
import com.lanvebex.platform.model.product.itf.IProductExpandProfileFactory;
import com.lanvebex.platform.model.product.itf.IProductStreamAccess;
import com.lanvebex.platform.model.product.itf.IXCADMCESPOD;
import com.lanvebex.platform.model.product.itf.IXCADMCESServices;
import com.matrixone.fcs.mcs.FileURL;
import com.matrixone.fcs.mcs.FileURLDefaultPolicy;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbFile;
import standin.DbObject;

public class ProductServices {

	static class ProductAttributesAccess implements IProductAttributesAccess {
		public Map<INavBusConnection, CommonPositionMatrix> getInstancePositionMatrix_bulk(Context iContext, List<INavBusConnection> iInstances) throws Exception {
			Map<INavBusConnection, CommonPositionMatrix> lResult = new LinkedHashMap<INavBusConnection, CommonPositionMatrix>();
			for (INavBusConnection lInstance : iInstances) {
				DbConnection c = iContext.getDatabase().connection(((IOxIdentifiable) lInstance).getOxid().getPhysicalid());
				if (c == null)
					throw new Exception("No connection " + ((IOxIdentifiable) lInstance).getOxid().getPhysicalid());
				double[] m = { 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0 };
				String lMatrix = c.attribute("V_matrix");
				if (lMatrix != null && !lMatrix.isEmpty()) {
					String[] lValues = lMatrix.trim().split("[\\s,]+");
					for (int i = 0; i < 12; i++)
						m[i] = Double.parseDouble(lValues[i]);
				}
				lResult.put(lInstance, new CommonPositionMatrix(java.util.Arrays.copyOfRange(m, 0, 9), java.util.Arrays.copyOfRange(m, 9, 12)));
			}
			return lResult;
		}
	}

	static class ProductStreamAccess implements IProductStreamAccess {
		public Hashtable<Oxid, List<URL>> getURLsCGR(Context iContext, List<Oxid> iObjects, boolean iWithMCS) throws Exception {
			Hashtable<Oxid, List<URL>> lResult = new Hashtable<Oxid, List<URL>>();
			for (Oxid lOxid : iObjects) {
				DbObject o = iContext.getDatabase().object(lOxid.getPhysicalid());
				if (o == null)
					throw new Exception("No business object " + lOxid.getPhysicalid());
				List<URL> lURLs = new ArrayList<URL>();
				for (DbFile f : o.files)
					if (f.name.toLowerCase().endsWith(".cgr")) {
						ArrayList<BusinessObjectProxy> lProxy = new ArrayList<BusinessObjectProxy>();
						lProxy.add(new BusinessObjectProxy(o.physicalid, "", "checkout", false, false));
						lURLs.add(new URL(FileURL.getFileURLs(iContext, f.format, lProxy, new FileURLDefaultPolicy())[0]));
					}
				lResult.put(lOxid, lURLs);
			}
			return lResult;
		}
	}

	static class PGPServices implements IPGPServices {
		public Map<PrdNavBusContainer, PGPPropertiesValues> getGraphicProperties(Context iContext, Set<PrdNavBusContainer> iContainers) throws Exception {
			Database db = iContext.getDatabase();
			Map<PrdNavBusContainer, PGPPropertiesValues> lResult = new LinkedHashMap<PrdNavBusContainer, PGPPropertiesValues>();
			for (PrdNavBusContainer lContainer : iContainers) {
				PGPPropertiesValues lValues = new PGPPropertiesValues();
				List<INavBus> lNavBuses = lContainer.getNavBuses();
				for (int i = 0; i < lNavBuses.size(); i++) {
					String lPid = ((IOxIdentifiable) lNavBuses.get(i)).getOxid().getPhysicalid();
					Map<String, List<String>> lAttributes = db.object(lPid) != null ? db.object(lPid).attributes
							: db.connection(lPid) != null ? db.connection(lPid).attributes : null;
					if (lAttributes == null)
						throw new Exception("No object or connection " + lPid);
					boolean lInherited = i < lNavBuses.size() - 1;
					for (PGPPropertyType t : PGPPropertyType.values()) {
						List<String> v = lAttributes.get("PGP." + t);
						if (v == null || v.isEmpty())
							continue;
						String s = v.get(0).trim();
						Object lValue;
						if (t == PGPPropertyType.Pick || t == PGPPropertyType.Show) {
							lValue = Boolean.valueOf(s);
						} else if (t == PGPPropertyType.Color) {
							String[] rgb = s.split("\\s*,\\s*");
							lValue = new PGPPropertiesValues.Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
						} else {
							lValue = Integer.valueOf(s);
						}
						lValues.set(t, lValue, lInherited);
					}
				}
				lResult.put(lContainer, lValues);
			}
			return lResult;
		}
	}

	/** An expand profile: the number of levels (0 for all) and the instance and reference types to go through. */
	static class ExpandProfile implements IExpandProfile {
		final short level;
		final List<String> instanceTypes;
		final List<String> referenceTypes;

		ExpandProfile(short iLevel, List<String> iInstanceTypes, List<String> iReferenceTypes) {
			level = iLevel;
			instanceTypes = iInstanceTypes;
			referenceTypes = iReferenceTypes;
		}
	}

	static class ExpandProfileFactory implements IProductExpandProfileFactory {
		public IExpandProfile getProductExpandProfile(short iLevel, String iWhere, String iRelWhere, String iName, List<String> iInstanceTypes, List<String> iReferenceTypes) {
			return new ExpandProfile(iLevel, iInstanceTypes, iReferenceTypes);
		}
	}

	static class XCADMCESServices implements IXCADMCESServices {
		public Map<INavBusObject, String> buildMCES(Context iContext, Map<INavBusObject, List<INavBusObject>> iObjectsPerOwner, int iLevel) throws Exception {
			Database db = iContext.getDatabase();
			Map<INavBusObject, String> lResult = new LinkedHashMap<INavBusObject, String>();
			for (Map.Entry<INavBusObject, List<INavBusObject>> e : iObjectsPerOwner.entrySet()) {
				Set<String> lEdges = new TreeSet<String>();
				for (INavBusObject lObject : e.getValue()) {
					lEdges.add(((IOxIdentifiable) lObject).getOxid().getPhysicalid());
					List<DbObject> lLevel = new ArrayList<DbObject>();
					lLevel.add(db.object(((IOxIdentifiable) lObject).getOxid().getPhysicalid()));
					for (int i = 0; i < iLevel && !lLevel.isEmpty(); i++) {
						List<DbObject> lNext = new ArrayList<DbObject>();
						for (DbObject o : lLevel)
							for (DbConnection c : db.connections(o, null, true))
								if (db.coreType(c.type) == 2 && lEdges.add(o.physicalid + "/" + c.physicalid + "/" + c.to))
									lNext.add(db.object(c.to));
						lLevel = lNext;
					}
				}
				lResult.put(e.getKey(), String.join(",", lEdges));
			}
			return lResult;
		}

		public Boolean checkMCES(Context iContext, Map<INavBusObject, List<INavBusObject>> iTreeRootsPerOwner, Map<INavBusObject, String> iStampPerOwner,
				List<IXCADMCESPOD> oReports) throws Exception {
			boolean lAgree = true;
			for (Map.Entry<INavBusObject, List<INavBusObject>> e : iTreeRootsPerOwner.entrySet()) {
				Set<String> lStamped = new TreeSet<String>(), lCurrent = new TreeSet<String>(), lParents = new HashSet<String>();
				String lStamp = iStampPerOwner.get(e.getKey());
				if (lStamp != null && !lStamp.isEmpty())
					lStamped.addAll(Arrays.asList(lStamp.split(",")));
				for (INavBusObject lRoot : e.getValue()) {
					lCurrent.add(((IOxIdentifiable) lRoot).getOxid().getPhysicalid());
					edges(lRoot, lCurrent, lParents);
				}
				HashMap<String, List<IXCADMCESPOD.MOD_TYPES>> lBlocking = new HashMap<String, List<IXCADMCESPOD.MOD_TYPES>>();
				for (String lEntry : lCurrent)
					if (!lStamped.contains(lEntry))
						lBlocking.computeIfAbsent(blocking(lEntry), k -> new ArrayList<IXCADMCESPOD.MOD_TYPES>()).add(IXCADMCESPOD.MOD_TYPES.ADD);
				for (String lEntry : lStamped)
					if (!lCurrent.contains(lEntry) && (!lEntry.contains("/") || lParents.contains(lEntry.split("/")[0])))
						lBlocking.computeIfAbsent(blocking(lEntry), k -> new ArrayList<IXCADMCESPOD.MOD_TYPES>()).add(IXCADMCESPOD.MOD_TYPES.SUB);
				if (lBlocking.isEmpty())
					continue;
				lAgree = false;
				INavBusObject lOwner = e.getKey();
				oReports.add(new IXCADMCESPOD() {
					public INavBusObject getMappingOwner() {
						return lOwner;
					}

					public HashMap<String, List<MOD_TYPES>> getBlockingObjectsMap() {
						return lBlocking;
					}
				});
			}
			return lAgree;
		}

		/** The object of a stamp entry: a root, or the connection of an instance. */
		private static String blocking(String iEntry) {
			return iEntry.contains("/") ? iEntry.split("/")[1] : iEntry;
		}

		/** The "parent/connection/child" ids under a loaded handle, and the parents met. */
		private static void edges(INavBusObject iObject, Set<String> oEdges, Set<String> oParents) {
			String lPid = ((IOxIdentifiable) iObject).getOxid().getPhysicalid();
			oParents.add(lPid);
			for (INavBusConnection c : iObject.listChildren())
				if (oEdges.add(lPid + "/" + ((IOxIdentifiable) c).getOxid().getPhysicalid() + "/" + ((IOxIdentifiable) c.getTo()).getOxid().getPhysicalid()))
					edges(c.getTo(), oEdges, oParents);
		}
	}
}
