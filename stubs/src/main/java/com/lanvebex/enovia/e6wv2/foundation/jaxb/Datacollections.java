// Stand-in for the platform's Datacollections: a list of data collections.
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

import java.util.ArrayList;
import java.util.List;

public class Datacollections {
	protected List<Datacollection> datacollections = new ArrayList<Datacollection>();

	public List<Datacollection> getDatacollections() {
		return datacollections;
	}
}
