// Stand-in for the platform's attribute access on the stand-in Database: the attributes of the business
// object or connection of each navigation handle's oxid, stored under the dictionary attribute's name.
package com.lanvebex.platform.model.services;

import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;

class AttributesAccess implements IAttributesAccess {

	@Override
	public void setNavBusPublicAttributes_bulk(Context iContext, Map<? extends INavBus, Map<IPLMDictionaryPublicAttributeItf, String>> iValues) throws Exception {
		Database db = iContext.getDatabase();
		for (Map.Entry<? extends INavBus, Map<IPLMDictionaryPublicAttributeItf, String>> e : iValues.entrySet()) {
			String lPid = ((IOxIdentifiable) e.getKey()).getOxid().getPhysicalid();
			DbObject o = db.object(lPid);
			DbConnection c = db.connection(lPid);
			if (o == null && c == null)
				throw new Exception("No object or connection " + lPid);
			for (Map.Entry<IPLMDictionaryPublicAttributeItf, String> a : e.getValue().entrySet())
				if (o != null)
					o.setAttribute(a.getKey().getName(), a.getValue());
				else
					c.setAttribute(a.getKey().getName(), a.getValue());
			if (o != null)
				db.modified(o, "attributes");
		}
	}
}
