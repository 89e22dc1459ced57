// Stand-in for the platform's INavBusObject: a navigation handle on a business object.
package com.lanvebex.platform.model.itf.nav;

import java.util.List;

public interface INavBusObject extends INavBus {
	/** The connections from this object that the expand which made it went through. */
	List<INavBusConnection> listChildren();
}
