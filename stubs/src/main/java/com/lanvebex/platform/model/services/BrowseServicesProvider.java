// Stand-in for the platform's BrowseServicesProvider: hands out the attribute access on the stand-in
// Database (see AttributesAccess).
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IAttributesAccess;

public class BrowseServicesProvider {

	public static IAttributesAccess getAttributesAccessServices() {
		return new AttributesAccess();
	}
}
