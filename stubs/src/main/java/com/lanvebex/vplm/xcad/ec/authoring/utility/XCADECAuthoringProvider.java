// Stand-in for the platform's XCADECAuthoringProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.ec.authoring.utility;

import com.lanvebex.vplm.xcad.ec.nav.interfaces.IVPLMXCADECNav;
import standin.ModelerVersions;

public class XCADECAuthoringProvider {

	public static IVPLMXCADECNav getXCADECAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1", "v2");
		return new ECAuthoring();
	}

	/** The IVPLMXCADECNav modeler of the stand-in. */
	public static class ECAuthoring extends com.lanvebex.vplm.xcad.ec.nav.utility.XCADECNavProvider.ECNav {
	}
}
