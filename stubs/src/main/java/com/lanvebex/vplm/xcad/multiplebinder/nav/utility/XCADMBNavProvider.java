// Stand-in for the platform's XCADMBNavProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.multiplebinder.nav.utility;

import com.lanvebex.vplm.xcad.multiplebinder.nav.interfaces.IVPLMXCADMBNav;

public class XCADMBNavProvider {

	private static void checkVersion(String iVersion, String... iVersions) {
		if (!java.util.Arrays.asList(iVersions).contains(iVersion))
			throw new IllegalArgumentException("Unknown modeler version " + iVersion);
	}

	public static IVPLMXCADMBNav getXCADMBNav(String iVersion) {
		checkVersion(iVersion, "v1");
		return new MBNav();
	}

	/** The IVPLMXCADMBNav modeler of the stand-in. */
	public static class MBNav implements IVPLMXCADMBNav {
	}
}
