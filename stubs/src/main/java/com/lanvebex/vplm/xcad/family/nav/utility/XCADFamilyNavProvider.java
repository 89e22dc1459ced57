// Stand-in for the platform's XCADFamilyNavProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.family.nav.utility;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;
import standin.ModelerVersions;
import standin.XCADMapping;

import com.lanvebex.vplm.xcad.family.nav.interfaces.IVPLMXCADFamilyModelRepNav;

public class XCADFamilyNavProvider {

	public static IVPLMXCADFamilyModelRepNav getXCADFamilyModelRepNav(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new FamilyModelRepNav();
	}

	/** The IVPLMXCADFamilyModelRepNav modeler of the stand-in. */
	public static class FamilyModelRepNav implements IVPLMXCADFamilyModelRepNav {
		public Set<String> getItems(Context iContext, String iFamilyPid) throws Exception {
			Set<String> lResult = new LinkedHashSet<String>();
			for (DbConnection c : items(iContext, iFamilyPid))
				lResult.add(c.to);
			return lResult;
		}

		public String getActiveItem(Context iContext, String iFamilyPid) throws Exception {
			for (DbConnection c : items(iContext, iFamilyPid))
				if (Boolean.parseBoolean(c.attribute("V_IsActive")))
					return c.to;
			return null;
		}

		public String getFamilyModel(Context iContext, String iItemPid) throws Exception {
			Database db = iContext.getDatabase();
			DbObject o = object(db, iItemPid);
			List<DbConnection> lFamilies = db.connections(o, "XCADItem", false);
			return lFamilies.isEmpty() ? null : lFamilies.get(0).from;
		}

		public Map<String, Boolean> areItemsIdStable(Context iContext, Map<String, String> iXCADIdsPerFamily) throws Exception {
			Database db = iContext.getDatabase();
			Map<String, Boolean> lResult = new LinkedHashMap<String, Boolean>();
			for (Map.Entry<String, String> e : iXCADIdsPerFamily.entrySet()) {
				DbObject lFamily = object(db, e.getKey());
				boolean lStable = e.getValue() != null && !e.getValue().isEmpty();
				for (DbConnection c : db.connections(lFamily, "XCADItem", true))
					lStable &= XCADMapping.find(lFamily, c.to) != null;
				lResult.put(e.getKey(), lStable);
			}
			return lResult;
		}

		private static List<DbConnection> items(Context iContext, String iFamilyPid) throws Exception {
			Database db = iContext.getDatabase();
			return db.connections(object(db, iFamilyPid), "XCADItem", true);
		}

		private static DbObject object(Database db, String iPid) throws Exception {
			DbObject o = db.object(iPid);
			if (o == null)
				throw new Exception("No business object " + iPid);
			return o;
		}
	}
}
