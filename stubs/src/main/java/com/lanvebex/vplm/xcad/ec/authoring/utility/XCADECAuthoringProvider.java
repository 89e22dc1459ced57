// Stand-in for the platform's XCADECAuthoringProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.ec.authoring.utility;

import com.lanvebex.vplm.xcad.ec.nav.interfaces.IVPLMXCADECNav;

public class XCADECAuthoringProvider {

	private static void checkVersion(String iVersion, String... iVersions) {
		if (!java.util.Arrays.asList(iVersions).contains(iVersion))
			throw new IllegalArgumentException("Unknown modeler version " + iVersion);
	}

	public static IVPLMXCADECNav getXCADECAuthoring(String iVersion) {
		checkVersion(iVersion, "v1", "v2");
		return new ECAuthoring();
	}

	/** The IVPLMXCADECNav modeler of the stand-in. */
	public static class ECAuthoring extends com.lanvebex.vplm.xcad.ec.nav.utility.XCADECNavProvider.ECNav {
	}
}
