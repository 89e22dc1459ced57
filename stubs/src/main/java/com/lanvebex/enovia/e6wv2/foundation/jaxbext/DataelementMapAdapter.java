// Stand-in for the platform's DataelementMapAdapter: reads a data element of a data object.
package com.lanvebex.enovia.e6wv2.foundation.jaxbext;

import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;

public class DataelementMapAdapter {

	public static Object getDataelementValue(Dataobject iObject, String iName) {
		return iObject.getDataelements().get(iName);
	}
}
