// Stand-in for the platform's DataelementMap: the data elements of a data object (selectable name →
// value, or list of values).
package com.lanvebex.enovia.e6wv2.foundation.jaxbext;

import java.util.LinkedHashMap;

public class DataelementMap extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
