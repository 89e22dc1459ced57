// Stand-in for the platform's RelelementMap: the relationship elements of a data object (selectable
// name → list of values read on the relationships that lead to it).
package com.lanvebex.enovia.e6wv2.foundation.jaxbext;

import java.util.LinkedHashMap;

public class RelelementMap extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
