// Stand-in for the platform's INavBusProvider: makes navigation handles from oxids.
package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;

public interface INavBusProvider {
	INavBusObject createNavBusObject(Context iContext, Oxid iOxid) throws Exception;

	INavBusConnection createNavBusConnection(Context iContext, Oxid iOxid) throws Exception;
}
