// Stand-in for the platform's XCADNavProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.nav.utility;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.vplm.mapping.nav.interfaces.IVPLMMappingQuery;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADDependencyLinkNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericInstExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericRefExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericRepExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADPLMParameterSetExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADTemplateNav;

import matrix.db.Context;
import standin.DbObject;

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
		public Map<INavBusObject, Map<String, String>> getTemplateAttributes(Context iContext, List<INavBusObject> iTemplates, Set<String> iAttributes) throws Exception {
			Map<INavBusObject, Map<String, String>> lResult = new LinkedHashMap<INavBusObject, Map<String, String>>();
			for (INavBusObject lTemplate : iTemplates) {
				DbObject o = iContext.getDatabase().object(((IOxIdentifiable) lTemplate).getOxid().getPhysicalid());
				if (o == null)
					throw new Exception("No business object " + ((IOxIdentifiable) lTemplate).getOxid().getPhysicalid());
				Map<String, String> lValues = new LinkedHashMap<String, String>();
				for (String a : iAttributes)
					if (o.attribute(a) != null)
						lValues.put(a, o.attribute(a));
				lResult.put(lTemplate, lValues);
			}
			return lResult;
		}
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
