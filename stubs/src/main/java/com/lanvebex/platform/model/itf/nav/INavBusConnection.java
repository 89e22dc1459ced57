// Stand-in for the platform's INavBusConnection: a navigation handle on a connection.
package com.lanvebex.platform.model.itf.nav;

public interface INavBusConnection extends INavBus {
	/** The object at the to end, as reached by the expand which made this handle (null otherwise). */
	INavBusObject getTo();

	/** The object at the from end, as reached by the expand which made this handle (null otherwise). */
	INavBusObject getFrom();
}
