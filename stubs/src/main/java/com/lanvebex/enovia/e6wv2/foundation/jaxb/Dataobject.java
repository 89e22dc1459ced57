// Stand-in for the platform's Dataobject: one object of a data collection, with its id and its data
// elements (selectable name → value, or list of values) and relationship elements (read on the
// relationship that led to it).
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

import com.lanvebex.enovia.e6wv2.foundation.jaxbext.DataelementMap;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.RelelementMap;

public class Dataobject {
	protected String id;
	protected DataelementMap dataelements = new DataelementMap();
	protected RelelementMap relelements = new RelelementMap();

	public String getId() {
		return id;
	}

	public void setId(String iId) {
		id = iId;
	}

	public DataelementMap getDataelements() {
		return dataelements;
	}

	public RelelementMap getRelelements() {
		return relelements;
	}
}
