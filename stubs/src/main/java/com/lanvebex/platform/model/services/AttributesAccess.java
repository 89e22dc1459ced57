// Stand-in for the platform's attribute access on the stand-in Database. Read: the public attributes of an
// object or connection are the attributes of its type and of its interfaces, and for an object the basic
// ones (name, revision, owner, ...) of every type; each comes with its dictionary attribute, its values joined by
// \u0007 ("" when it has none). Write: the attributes of the business object or connection of each
// navigation handle's oxid, stored under the dictionary attribute's name.
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;
import standin.Selects;

public class AttributesAccess implements IAttributesAccess {

	public Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> getNavBusPublicAttributes_bulk(Context iContext, List<INavBus> iNavBuses,
			List<IPLMDictionaryPublicAttributeItf> iAttributes) throws Exception {
		Database db = iContext.getDatabase();
		IPLMDictionaryPublicItf lDictionary = new IPLMDictionaryPublicFactory().getDictionary();
		Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> lResult = new LinkedHashMap<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>>();
		for (INavBus lNavBus : iNavBuses) {
			String lPid = ((IOxIdentifiable) lNavBus).getOxid().getPhysicalid();
			Object lTarget = db.object(lPid) != null ? db.object(lPid) : db.connection(lPid);
			if (lTarget == null)
				throw new Exception("No object or connection " + lPid);
			String lType = lTarget instanceof DbObject ? ((DbObject) lTarget).type : ((DbConnection) lTarget).type;
			Set<String> lInterfaces = lTarget instanceof DbObject ? ((DbObject) lTarget).interfaces : ((DbConnection) lTarget).interfaces;
			List<IPLMDictionaryPublicAttributeItf> lAttributes = iAttributes;
			if (lAttributes == null) {
				lAttributes = new ArrayList<IPLMDictionaryPublicAttributeItf>();
				IPLMDictionaryPublicEntityItf lClass = lDictionary.getClass(iContext, lType);
				List<String> lNames = new ArrayList<String>();
				if (lTarget instanceof DbObject)
					lNames.addAll(IPLMDictionaryPublicFactory.BASICS.keySet());
				lNames.addAll(db.attributesOf(lType).keySet());
				for (String lName : lNames)
					lAttributes.add(lClass.getAttribute(iContext, lName));
				for (String lInterface : lInterfaces)
					for (String lName : db.attributesOf(lInterface).keySet())
						lAttributes.add(lDictionary.getInterface(iContext, lInterface).getAttribute(iContext, lName));
			}
			Map<IPLMDictionaryPublicAttributeItf, Object> lValues = new LinkedHashMap<IPLMDictionaryPublicAttributeItf, Object>();
			for (IPLMDictionaryPublicAttributeItf a : lAttributes) {
				String lSelect = IPLMDictionaryPublicFactory.BASICS.containsKey(a.getName()) ? a.getName() : "attribute[" + a.getName() + "]";
				lValues.put(a, String.join("\u0007", Selects.eval(db, lTarget, lSelect)));
			}
			lResult.put(lNavBus, lValues);
		}
		return lResult;
	}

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
			else
				db.touched.add(c.physicalid);
		}
	}
}
