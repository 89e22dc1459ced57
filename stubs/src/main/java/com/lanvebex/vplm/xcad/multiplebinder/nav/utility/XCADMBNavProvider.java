// Stand-in for the platform's XCADMBNavProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.multiplebinder.nav.utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.vplm.xcad.multiplebinder.nav.interfaces.IVPLMXCADMBNav;

import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;
import standin.ModelerVersions;

public class XCADMBNavProvider {

	public static IVPLMXCADMBNav getXCADMBNav(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new MBNav();
	}

	/**
	 * The IVPLMXCADMBNav modeler of the stand-in: the multiple binders of an owner are the objects its
	 * "XCADMultipleBinder" connections lead to, the semantic paths of a binder the objects its
	 * "XCADSemanticPath" connections lead to, and the elements of a path the values of its attribute
	 * "V_PathElements".
	 */
	public static class MBNav implements IVPLMXCADMBNav {
		public Map<String, Set<String>> getMultipleBindersIdsPerOwner(Context iContext, Set<String> iOwners) throws Exception {
			return linked(iContext.getDatabase(), iOwners, "XCADMultipleBinder");
		}

		public Map<String, Set<String>> getSemanticPathIdsPerMB(Context iContext, Set<String> iMultipleBinders) throws Exception {
			return linked(iContext.getDatabase(), iMultipleBinders, "XCADSemanticPath");
		}

		public Map<String, List<String>> getSemanticPathValuesPerId(Context iContext, Set<String> iPaths) throws Exception {
			Map<String, List<String>> lResult = new LinkedHashMap<String, List<String>>();
			for (String lPath : iPaths) {
				DbObject o = iContext.getDatabase().object(lPath);
				if (o == null)
					throw new Exception("No business object " + lPath);
				List<String> lElements = o.attributes.get("V_PathElements");
				lResult.put(lPath, lElements == null ? new ArrayList<String>() : new ArrayList<String>(lElements));
			}
			return lResult;
		}

		private static Map<String, Set<String>> linked(Database db, Set<String> iFrom, String iRelationship) throws Exception {
			Map<String, Set<String>> lResult = new LinkedHashMap<String, Set<String>>();
			for (String lId : iFrom) {
				DbObject o = db.object(lId);
				if (o == null)
					throw new Exception("No business object " + lId);
				Set<String> lLinked = new LinkedHashSet<String>();
				for (DbConnection c : db.connections(o, iRelationship, true))
					lLinked.add(c.to);
				if (!lLinked.isEmpty())
					lResult.put(o.physicalid, lLinked);
			}
			return lResult;
		}
	}
}
