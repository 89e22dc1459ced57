// Stand-in for the platform's NavigationServicesProvider: hands out the provider of navigation handles
// on the stand-in Database.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.NavBus;

public class NavigationServicesProvider {

	public static INavBusProvider getNavBusProvider() {
		return new NavBus.Provider();
	}
}
