// Stand-in for the platform's INavBus: a navigation handle on a business object or connection of the
// stand-in Database (every one is also IOxIdentifiable).
package com.lanvebex.platform.model.itf.nav;

public interface INavBus {
}
