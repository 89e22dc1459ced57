// Stand-in for the platform's attribute access: the public attributes of objects and connections of the
// stand-in Database, values as text (several values of one attribute joined by \u0007).
package com.lanvebex.platform.model.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IAttributesAccess {
	/** iAttributes null: every public attribute. */
	Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> getNavBusPublicAttributes_bulk(Context iContext, List<INavBus> iNavBuses,
			List<IPLMDictionaryPublicAttributeItf> iAttributes) throws Exception;

	/** Every public attribute of one object. */
	default Map<IPLMDictionaryPublicAttributeItf, Object> getAllNavBusPublicAttributes(Context iContext, INavBusObject iObject) throws Exception {
		return getNavBusPublicAttributes_bulk(iContext, java.util.List.of(iObject), null).get(iObject);
	}

	/** Writes each handle's attribute values. */
	void setNavBusPublicAttributes_bulk(Context iContext, Map<? extends INavBus, Map<IPLMDictionaryPublicAttributeItf, String>> iValues) throws Exception;
}
