// Stand-in for the platform's INavBusObject: a navigation handle on a business object.
package com.lanvebex.platform.model.itf.nav;

public interface INavBusObject extends INavBus {
}
