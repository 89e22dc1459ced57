// Stand-in for the platform's XCADECNavProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.ec.nav.utility;

import com.lanvebex.vplm.xcad.ec.nav.interfaces.IVPLMXCADECNav;

public class XCADECNavProvider {

	private static void checkVersion(String iVersion, String... iVersions) {
		if (!java.util.Arrays.asList(iVersions).contains(iVersion))
			throw new IllegalArgumentException("Unknown modeler version " + iVersion);
	}

	public static IVPLMXCADECNav getXCADECNav(String iVersion) {
		checkVersion(iVersion, "v1");
		return new ECNav();
	}

	/** The IVPLMXCADECNav modeler of the stand-in. */
	public static class ECNav implements IVPLMXCADECNav {
	}
}
