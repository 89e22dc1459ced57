// Stand-in for the platform's XCADFamilyAuthoringProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.family.authoring.utility;

import com.lanvebex.vplm.xcad.family.nav.interfaces.IVPLMXCADFamilyModelRepNav;
import standin.ModelerVersions;

public class XCADFamilyAuthoringProvider {

	public static IVPLMXCADFamilyModelRepNav getXCADFamilyRepresentationAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new FamilyRepresentationAuthoring();
	}

	/** The IVPLMXCADFamilyModelRepNav modeler of the stand-in. */
	public static class FamilyRepresentationAuthoring extends com.lanvebex.vplm.xcad.family.nav.utility.XCADFamilyNavProvider.FamilyModelRepNav {
	}
}
