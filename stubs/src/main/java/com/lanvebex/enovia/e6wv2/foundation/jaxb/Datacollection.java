// Stand-in for the platform's Datacollection: a list of data objects.
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

import java.util.ArrayList;
import java.util.List;

public class Datacollection {
	protected List<Dataobject> dataobjects = new ArrayList<Dataobject>();

	public List<Dataobject> getDataobjects() {
		return dataobjects;
	}
}
