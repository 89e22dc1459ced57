// Stand-in for the platform's INavBusTree: the result of an expand, a root object and the connections and
// objects under it.
package com.lanvebex.platform.model.itf.nav;

import java.util.List;
import java.util.Set;

public interface INavBusTree {
	INavBusObject getTreeRoot();

	/** The root, then every connection and object under it, depth first. */
	List<INavBus> getAll();

	Set<INavBusObject> getNodeSet();

	Set<INavBusConnection> getEdgeSet();
}
