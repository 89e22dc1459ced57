package com.lanvebex.enox.common.services.itf.def;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUConfigurator;

/**
 * Gives the integration configurator read on a platform context.
 */
public class ENOXConfiguratorFactory {

	/**
	 * @param context the platform context (matrix.db.Context) on which the configuration is read
	 * @return a configurator loaded now from the configuration
	 */
	public static IENOXConfigurator getConfigurator(Object context) {
		return new ENOPSUConfigurator(context);
	}
}
