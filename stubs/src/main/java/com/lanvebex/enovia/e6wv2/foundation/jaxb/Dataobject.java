// Stand-in for the platform's Dataobject: one object of a data collection, with its id and its data
// elements (selectable name → value, or list of values).
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dataobject {
	protected String id;
	protected Map<String, Object> dataelements = new LinkedHashMap<String, Object>();

	public String getId() {
		return id;
	}

	public void setId(String iId) {
		id = iId;
	}

	public Map<String, Object> getDataelements() {
		return dataelements;
	}
}
