// Stand-in for the platform's XCADMBAuthoringProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.multiplebinder.authoring.utility;

import com.lanvebex.vplm.xcad.multiplebinder.authoring.interfaces.IVPLMXCADMBAuthoring;

public class XCADMBAuthoringProvider {

	private static void checkVersion(String iVersion, String... iVersions) {
		if (!java.util.Arrays.asList(iVersions).contains(iVersion))
			throw new IllegalArgumentException("Unknown modeler version " + iVersion);
	}

	public static IVPLMXCADMBAuthoring getXCADMBAuthoring(String iVersion) {
		checkVersion(iVersion, "v1");
		return new MBAuthoring();
	}

	/** The IVPLMXCADMBAuthoring modeler of the stand-in. */
	public static class MBAuthoring implements IVPLMXCADMBAuthoring {
	}
}
