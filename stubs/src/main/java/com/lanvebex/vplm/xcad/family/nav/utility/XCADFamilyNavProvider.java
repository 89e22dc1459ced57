// Stand-in for the platform's XCADFamilyNavProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.family.nav.utility;

import com.lanvebex.vplm.xcad.family.nav.interfaces.IVPLMXCADFamilyModelRepNav;

public class XCADFamilyNavProvider {

	private static void checkVersion(String iVersion, String... iVersions) {
		if (!java.util.Arrays.asList(iVersions).contains(iVersion))
			throw new IllegalArgumentException("Unknown modeler version " + iVersion);
	}

	public static IVPLMXCADFamilyModelRepNav getXCADFamilyModelRepNav(String iVersion) {
		checkVersion(iVersion, "v1");
		return new FamilyModelRepNav();
	}

	/** The IVPLMXCADFamilyModelRepNav modeler of the stand-in. */
	public static class FamilyModelRepNav implements IVPLMXCADFamilyModelRepNav {
	}
}
