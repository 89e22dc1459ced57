// Stand-in for the platform's XCADAuthoringProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.authoring.utility;

import com.lanvebex.vplm.mapping.authoring.interfaces.IVPLMMappingAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADEPlanProjectAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADElectricalProjectAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADExposedPLMParameterSetAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADGenericInstExtensionAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADGenericRefExtensionAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADGenericRepExtensionAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADNonPSRepresentationAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADSymbolAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADTemplateAuthoring;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADDependencyLinkNav;
import standin.ModelerVersions;

public class XCADAuthoringProvider {

	public static IVPLMXCADDependencyLinkNav getXCADDependencyLinkAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new DependencyLinkAuthoring();
	}

	public static IVPLMXCADNonPSRepresentationAuthoring getXCADNonPSRepresentationAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new NonPSRepresentationAuthoring();
	}

	public static IVPLMXCADEPlanProjectAuthoring getXCADEPlanProjectAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new EPlanProjectAuthoring();
	}

	public static IVPLMXCADTemplateAuthoring getXCADTemplateAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new TemplateAuthoring();
	}

	public static IVPLMXCADElectricalProjectAuthoring getXCADElectricalProjectAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new ElectricalProjectAuthoring();
	}

	public static IVPLMXCADSymbolAuthoring getXCADSymbolAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new SymbolAuthoring();
	}

	public static IVPLMXCADExposedPLMParameterSetAuthoring getXCADExposedPLMParameterSetAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new ExposedPLMParameterSetAuthoring();
	}

	public static IVPLMXCADGenericRepExtensionAuthoring getXCADGenericRepExtensionAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new GenericRepExtensionAuthoring();
	}

	public static IVPLMXCADGenericRefExtensionAuthoring getXCADGenericRefExtensionAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new GenericRefExtensionAuthoring();
	}

	public static IVPLMXCADGenericInstExtensionAuthoring getXCADGenericInstExtensionAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new GenericInstExtensionAuthoring();
	}

	public static IVPLMMappingAuthoring getMappingAuthoring(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new MappingAuthoring();
	}

	/** The IVPLMXCADDependencyLinkNav modeler of the stand-in. */
	public static class DependencyLinkAuthoring extends com.lanvebex.vplm.xcad.nav.utility.XCADNavProvider.DependencyLinkNav {
	}

	/** The IVPLMXCADNonPSRepresentationAuthoring modeler of the stand-in. */
	public static class NonPSRepresentationAuthoring implements IVPLMXCADNonPSRepresentationAuthoring {
	}

	/** The IVPLMXCADEPlanProjectAuthoring modeler of the stand-in. */
	public static class EPlanProjectAuthoring implements IVPLMXCADEPlanProjectAuthoring {
	}

	/** The IVPLMXCADTemplateAuthoring modeler of the stand-in. */
	public static class TemplateAuthoring implements IVPLMXCADTemplateAuthoring {
	}

	/** The IVPLMXCADElectricalProjectAuthoring modeler of the stand-in. */
	public static class ElectricalProjectAuthoring implements IVPLMXCADElectricalProjectAuthoring {
	}

	/** The IVPLMXCADSymbolAuthoring modeler of the stand-in. */
	public static class SymbolAuthoring implements IVPLMXCADSymbolAuthoring {
	}

	/** The IVPLMXCADExposedPLMParameterSetAuthoring modeler of the stand-in. */
	public static class ExposedPLMParameterSetAuthoring implements IVPLMXCADExposedPLMParameterSetAuthoring {
	}

	/** The IVPLMXCADGenericRepExtensionAuthoring modeler of the stand-in. */
	public static class GenericRepExtensionAuthoring implements IVPLMXCADGenericRepExtensionAuthoring {
	}

	/** The IVPLMXCADGenericRefExtensionAuthoring modeler of the stand-in. */
	public static class GenericRefExtensionAuthoring implements IVPLMXCADGenericRefExtensionAuthoring {
	}

	/** The IVPLMXCADGenericInstExtensionAuthoring modeler of the stand-in. */
	public static class GenericInstExtensionAuthoring implements IVPLMXCADGenericInstExtensionAuthoring {
	}

	/** The IVPLMMappingAuthoring modeler of the stand-in. */
	public static class MappingAuthoring implements IVPLMMappingAuthoring {
	}
}
