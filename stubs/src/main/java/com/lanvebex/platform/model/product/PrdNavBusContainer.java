// Stand-in for the platform's PrdNavBusContainer: an object, an instance or an occurrence (its list of
// instances from the root) whose graphic properties are asked.
package com.lanvebex.platform.model.product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

public class PrdNavBusContainer {
	private final List<INavBus> navBuses;

	public PrdNavBusContainer(INavBusObject iObject) {
		navBuses = Collections.singletonList(iObject);
	}

	public PrdNavBusContainer(INavBusConnection iInstance) {
		navBuses = Collections.singletonList(iInstance);
	}

	public PrdNavBusContainer(List<INavBusConnection> iOccurrence) {
		navBuses = new ArrayList<INavBus>(iOccurrence);
	}

	/** The object or instance, or the instances of the occurrence from the root. */
	public List<INavBus> getNavBuses() {
		return navBuses;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PrdNavBusContainer && ((PrdNavBusContainer) o).navBuses.equals(navBuses);
	}

	@Override
	public int hashCode() {
		return navBuses.hashCode();
	}
}
