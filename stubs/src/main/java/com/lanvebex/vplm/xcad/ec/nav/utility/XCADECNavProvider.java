// Stand-in for the platform's XCADECNavProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.ec.nav.utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;
import standin.ModelerVersions;

import com.lanvebex.vplm.xcad.ec.nav.interfaces.IVPLMXCADECNav;

public class XCADECNavProvider {

	public static IVPLMXCADECNav getXCADECNav(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new ECNav();
	}

	/** The IVPLMXCADECNav modeler of the stand-in. */
	public static class ECNav implements IVPLMXCADECNav {
		public Map<String, List<String>> GetECsFromProducts(Context iContext, List<String> iProductPids) throws Exception {
			return children(iContext, iProductPids, "XCADEmbeddedComponent");
		}

		public Map<String, Map<String, List<String>>> GetECsAndVPsFromProducts(Context iContext, List<String> iProductPids) throws Exception {
			Map<String, Map<String, List<String>>> lResult = new LinkedHashMap<String, Map<String, List<String>>>();
			lResult.put("Embedded Component List", children(iContext, iProductPids, "XCADEmbeddedComponent"));
			lResult.put("Virtual Part List", children(iContext, iProductPids, "XCADVirtualPart"));
			return lResult;
		}

		public Map<String, List<String>> GetProductsFromECs(Context iContext, List<String> iECPids) throws Exception {
			Database db = iContext.getDatabase();
			Map<String, List<String>> lResult = new LinkedHashMap<String, List<String>>();
			for (String lPid : iECPids) {
				List<String> lProducts = new ArrayList<String>();
				for (DbConnection c : db.connections(object(db, lPid), "VPMInstance", false))
					lProducts.add(c.from);
				lResult.put(lPid, lProducts);
			}
			return lResult;
		}

		public Map<String, Boolean> isEC(Context iContext, List<String> iPids) throws Exception {
			Database db = iContext.getDatabase();
			Map<String, Boolean> lResult = new LinkedHashMap<String, Boolean>();
			for (String lPid : iPids)
				lResult.put(lPid, db.isKindOf(object(db, lPid).type, "XCADEmbeddedComponent"));
			return lResult;
		}

		/** Product → its children of a type derived from iType. */
		private static Map<String, List<String>> children(Context iContext, List<String> iProductPids, String iType) throws Exception {
			Database db = iContext.getDatabase();
			Map<String, List<String>> lResult = new LinkedHashMap<String, List<String>>();
			for (String lPid : iProductPids) {
				List<String> lChildren = new ArrayList<String>();
				for (DbConnection c : db.connections(object(db, lPid), "VPMInstance", true))
					if (db.isKindOf(db.object(c.to).type, iType))
						lChildren.add(c.to);
				lResult.put(lPid, lChildren);
			}
			return lResult;
		}

		private static DbObject object(Database db, String iPid) throws Exception {
			DbObject o = db.object(iPid);
			if (o == null)
				throw new Exception("No business object " + iPid);
			return o;
		}
	}
}
