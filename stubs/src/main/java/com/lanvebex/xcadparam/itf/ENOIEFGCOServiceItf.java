// Stand-in for the platform's ENOIEFGCOServiceItf: finds the GCO (global configuration object) of a
// CAD integration.
package com.lanvebex.xcadparam.itf;

public interface ENOIEFGCOServiceItf {
	String getGCONameFromIntegrationName(String iIntegrationName);
}
