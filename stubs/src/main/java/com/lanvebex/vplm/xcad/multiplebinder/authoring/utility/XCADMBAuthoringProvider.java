// Stand-in for the platform's XCADMBAuthoringProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.multiplebinder.authoring.utility;

import com.lanvebex.vplm.xcad.multiplebinder.authoring.interfaces.IVPLMXCADMBAuthoring;
import standin.ModelerVersions;

public class XCADMBAuthoringProvider {

	public static IVPLMXCADMBAuthoring getXCADMBAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new MBAuthoring();
	}

	/** The IVPLMXCADMBAuthoring modeler of the stand-in. */
	public static class MBAuthoring implements IVPLMXCADMBAuthoring {
	}
}
