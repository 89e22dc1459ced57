package com.lanvebex.enox.navigation.services.itf.utility;

import com.lanvebex.enopsu.navigation.services.impl.v1.ENOPSUXCADNavigationServices;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;

/**
 * Gives the navigation services of a model in a given version of the API.
 */
public class ENOXNavigationServicesProvider {

	/**
	 * Returns new XCAD navigation services of the model.
	 * @param iVersion version of the API ("v1")
	 * @param iModelName name of the model (ENOXDeclarations.sENOPSUModelName)
	 * @throws Exception when no services exist for this version and model
	 */
	public static IENOXXCADNavigationServices getENOXXCADNavigationServices(String iVersion, String iModelName) throws Exception {
		if ("v1".equals(iVersion) && ENOXDeclarations.sENOPSUModelName.equals(iModelName)) {
			return new ENOPSUXCADNavigationServices();
		}
		throw new Exception("No XCAD navigation services for version " + iVersion + " and model " + iModelName);
	}
}
