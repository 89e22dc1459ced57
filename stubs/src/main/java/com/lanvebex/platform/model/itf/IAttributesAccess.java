// Stand-in for the platform's attribute access: the public attributes of objects and connections of the
// stand-in Database.
package com.lanvebex.platform.model.itf;

import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.itf.nav.INavBus;

import matrix.db.Context;

public interface IAttributesAccess {
	/** Writes each handle's attribute values. */
	void setNavBusPublicAttributes_bulk(Context iContext, Map<? extends INavBus, Map<IPLMDictionaryPublicAttributeItf, String>> iValues) throws Exception;
}
