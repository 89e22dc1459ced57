// Stand-in for the platform's INavBusConnection: a navigation handle on a connection.
package com.lanvebex.platform.model.itf.nav;

public interface INavBusConnection extends INavBus {
}
