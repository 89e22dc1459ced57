/*
 * Declares the working context shared by every ENOX service: its lifecycle, its transactions, the
 * platform session and core access, one getter per XCAD modeler, the values it was set up with,
 * and the errors gathered in a transaction. A service receives an IENOXContext and reaches the
 * platform and each modeler through it, so this context is the state those services share. Callers
 * must keep the order of calls set out on the interface. getErrors covers only what was collected
 * since the last startTransaction, so a host reads the errors of one transaction before it starts
 * the next.
 */
package com.lanvebex.enox.common.services.itf.def;

import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.mapping.authoring.interfaces.IVPLMMappingAuthoring;
import com.lanvebex.vplm.mapping.nav.interfaces.IVPLMMappingQuery;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADEPlanProjectAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADElectricalProjectAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADExposedPLMParameterSetAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADGenericInstExtensionAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADGenericRefExtensionAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADGenericRepExtensionAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADNonPSRepresentationAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADSymbolAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADTemplateAuthoring;
import com.lanvebex.vplm.xcad.ec.nav.interfaces.IVPLMXCADECNav;
import com.lanvebex.vplm.xcad.family.nav.interfaces.IVPLMXCADFamilyModelRepNav;
import com.lanvebex.vplm.xcad.multiplebinder.authoring.interfaces.IVPLMXCADMBAuthoring;
import com.lanvebex.vplm.xcad.multiplebinder.nav.interfaces.IVPLMXCADMBNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADDependencyLinkNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericInstExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericRefExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericRepExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADPLMParameterSetExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADTemplateNav;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * The context that every ENOX service works in. The host gets it from
 * ENOXServicesProvider.getENOXContext, calls init with its platform context and parameters, then
 * open, and runs its transactions between startTransaction and endTransaction or
 * abortTransaction, then close.
 */
public interface IENOXContext {

	/**
	 * Keeps the platform context and reads the parameters (ENOXDeclarations keys; sIsXCADContext
	 * is required).
	 */
	public void init(Object context, Map<String, Object> parameters) throws Exception;

	/**
	 * @param isAuthoringMode true when transactions may write
	 */
	public void open(Boolean isAuthoringMode) throws Exception;

	/**
	 * Ends the session that open began; in the order above, it comes after the last transaction
	 * has been ended or aborted.
	 */
	public void close() throws Exception;

	/**
	 * From this call on, getErrors reports only the errors of the new transaction. The parameters
	 * map takes the transaction keys of ENOXDeclarations, such as sWorkUnderIdentifier,
	 * sImportTransaction and sImportSource, which are kept apart from the init keys.
	 */
	public void startTransaction(Boolean isAuthoringTransaction, Map<String, Object> parameters) throws Exception;

	/**
	 * Each started transaction is closed by one of endTransaction or abortTransaction before
	 * another is started or the context is closed.
	 */
	public void endTransaction() throws Exception;

	public void abortTransaction() throws Exception;

	/**
	 * Typed as the platform's matrix.db.Context, unlike init, which takes its platform context as
	 * a plain Object.
	 */
	public Context getSecondaryContext();

	public PLMCoreModelerSession getSession();

	public IPLMxCoreAccess getCoreAccess();

	/**
	 * Every modeler getter from here on is declared to throw Exception, so callers must handle a
	 * modeler that cannot be obtained. The session, core access and secondary context getters
	 * above declare no exception.
	 */
	public IVPLMXCADDependencyLinkNav getDependencyLinkModeler() throws Exception;

	public IVPLMXCADNonPSRepresentationAuthoring getNonPSRepresentationModeler() throws Exception;

	public IVPLMXCADEPlanProjectAuthoring getEplanProjectModeler() throws Exception;

	public IVPLMXCADTemplateAuthoring getTemplateAuthModeler() throws Exception;

	public IVPLMXCADElectricalProjectAuthoring getElectricalProjectAuthModeler() throws Exception;

	public IVPLMXCADSymbolAuthoring getSymbolAuthModeler() throws Exception;

	public IVPLMXCADTemplateNav getTemplateNavModeler() throws Exception;

	public IVPLMXCADFamilyModelRepNav getFamilyModeler() throws Exception;

	public IVPLMXCADECNav getECModeler() throws Exception;

	public IVPLMXCADMBAuthoring getMBAuthModeler() throws Exception;

	public IVPLMXCADMBNav getMBNavModeler() throws Exception;

	public IVPLMXCADExposedPLMParameterSetAuthoring getPLMParameterSetAuthModeler() throws Exception;

	public IVPLMXCADPLMParameterSetExtensionNav getPLMParameterSetNavModeler() throws Exception;

	public IVPLMXCADGenericRepExtensionAuthoring getGenericRepExtensionAuthModeler() throws Exception;

	public IVPLMXCADGenericRepExtensionNav getGenericRepExtensionNavModeler() throws Exception;

	public IVPLMXCADGenericRefExtensionAuthoring getGenericRefExtensionAuthModeler() throws Exception;

	public IVPLMXCADGenericRefExtensionNav getGenericRefExtensionNavModeler() throws Exception;

	public IVPLMXCADGenericInstExtensionAuthoring getGenericInstExtensionAuthModeler() throws Exception;

	public IVPLMXCADGenericInstExtensionNav getGenericInstExtensionNavModeler() throws Exception;

	public IVPLMMappingAuthoring getImportMappingAuthModeler() throws Exception;

	public IVPLMMappingQuery getImportMappingQueryModeler() throws Exception;

	public boolean isXCADContext();

	public boolean isManagedContext();

	public boolean isImportContext();

	public String getCADOrigin();

	public String getCADTool();

	public String getCADIntegration();

	public String getWorkUnderIdentifier();

	/**
	 * Distinct from isImportContext: ENOXDeclarations lists sIsImportContext among the init
	 * parameters and sImportTransaction among the transaction parameters, so the two come from
	 * separate maps.
	 */
	public boolean isImportTransaction();

	public String getImportSource();

	public boolean isStableItemIdActivated();

	/**
	 * Returned as Object, so callers cast it to the kind of assertion they expect.
	 */
	public Object getCasAssertion();

	public boolean hasErrors();

	/**
	 * @return one map per error collected since the last startTransaction, with the keys
	 *         ENOXDeclarations.sErrorMessageKey, sErrorFunctionalActionKey,
	 *         sErrorInternalParametersKey and sErrorObjectIdOrPathIdsRelatedKey
	 */
	public List<Map<String, Object>> getErrors();
}
