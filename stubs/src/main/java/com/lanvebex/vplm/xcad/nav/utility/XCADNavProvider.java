// Stand-in for the platform's XCADNavProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.nav.utility;

import com.lanvebex.vplm.mapping.nav.interfaces.IVPLMMappingQuery;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADDependencyLinkNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericInstExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericRefExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericRepExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADPLMParameterSetExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADTemplateNav;

public class XCADNavProvider {

	private static void checkVersion(String iVersion, String... iVersions) {
		if (!java.util.Arrays.asList(iVersions).contains(iVersion))
			throw new IllegalArgumentException("Unknown modeler version " + iVersion);
	}

	public static IVPLMXCADDependencyLinkNav getXCADDependencyLinkNav(String iVersion) {
		checkVersion(iVersion, "v1");
		return new DependencyLinkNav();
	}

	public static IVPLMXCADTemplateNav getXCADTemplateNav(String iVersion) {
		checkVersion(iVersion, "v1");
		return new TemplateNav();
	}

	public static IVPLMXCADPLMParameterSetExtensionNav getXCADExposedPLMParameterSetNav(String iVersion) {
		checkVersion(iVersion, "v1");
		return new PLMParameterSetExtensionNav();
	}

	public static IVPLMXCADGenericRepExtensionNav getXCADGenericRepExtensionNav(String iVersion) {
		checkVersion(iVersion, "v1");
		return new GenericRepExtensionNav();
	}

	public static IVPLMXCADGenericRefExtensionNav getXCADGenericRefExtensionNav(String iVersion) {
		checkVersion(iVersion, "v1");
		return new GenericRefExtensionNav();
	}

	public static IVPLMXCADGenericInstExtensionNav getXCADGenericInstExtensionNav(String iVersion) {
		checkVersion(iVersion, "v1");
		return new GenericInstExtensionNav();
	}

	public static IVPLMMappingQuery getMappingQuery(String iVersion) {
		checkVersion(iVersion, "v1");
		return new MappingQuery();
	}

	/** The IVPLMXCADDependencyLinkNav modeler of the stand-in. */
	public static class DependencyLinkNav implements IVPLMXCADDependencyLinkNav {
	}

	/** The IVPLMXCADTemplateNav modeler of the stand-in. */
	public static class TemplateNav implements IVPLMXCADTemplateNav {
	}

	/** The IVPLMXCADPLMParameterSetExtensionNav modeler of the stand-in. */
	public static class PLMParameterSetExtensionNav implements IVPLMXCADPLMParameterSetExtensionNav {
	}

	/** The IVPLMXCADGenericRepExtensionNav modeler of the stand-in. */
	public static class GenericRepExtensionNav implements IVPLMXCADGenericRepExtensionNav {
	}

	/** The IVPLMXCADGenericRefExtensionNav modeler of the stand-in. */
	public static class GenericRefExtensionNav implements IVPLMXCADGenericRefExtensionNav {
	}

	/** The IVPLMXCADGenericInstExtensionNav modeler of the stand-in. */
	public static class GenericInstExtensionNav implements IVPLMXCADGenericInstExtensionNav {
	}

	/** The IVPLMMappingQuery modeler of the stand-in. */
	public static class MappingQuery implements IVPLMMappingQuery {
	}
}
