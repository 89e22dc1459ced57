/*
 * Tests that when ENOX navigation reaches the generic modeler of symbolic type Part, the refusal
 * "Default implementation not allowed." is recorded as exactly one error on the ENOPSUContext,
 * carrying the matching functional action, and is not thrown. The three tests come in through
 * checkout completion, property completion and computing the symbolic type attribute. Each one
 * opens a new context and then checks its error list through the shared helper.
 */
package com.lanvebex.enopsu.generic_modeler.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUDictionary;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.utility.ENOXBaseType;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ENOPSUMDNavigationServicesTest
{
	/**
	 * A new host for each test instance, so every test starts on a freshly loaded database and a
	 * context with no errors.
	 */
	private final GenericModelerHost mHost = new GenericModelerHost();

	/** The modeler's refusal, recorded by its caller as the one error on the context. */
	private static void assertOneRefusalRecorded(ENOPSUContext iContext, String iFunctionalAction)
	{
		List<Map<String, Object>> lErrors = iContext.getErrors();
		// Exactly one error: any other error recorded during the call fails the test, as does a
		// duplicate refusal.
		assertEquals(1, lErrors.size());
		assertEquals(iFunctionalAction, lErrors.get(0).get(ENOXDeclarations.sErrorFunctionalActionKey));
		assertEquals("Default implementation not allowed.", lErrors.get(0).get(ENOXDeclarations.sErrorMessageKey));
	}

	@Test
	void refusedCompletionOfAGenericTypeIsAnErrorOnTheContext() throws Exception
	{
		ENOPSUContext lContext = mHost.openENOXContext();
		// The start set maps the base type Part/VPMReference to the component PART1.
		Map<ENOXBaseType, Set<IENOXComponentId>> lStart = Map.of(new ENOXBaseType("Part", "VPMReference"),
				Set.of(ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, "PART1")));
		// The v1 ENOX XCAD navigation services of the ENOPSU model are used; the call returns
		// normally, so the refusal must be found on the context.
		ENOXNavigationServicesProvider.getENOXXCADNavigationServices("v1", ENOXDeclarations.sENOPSUModelName)
				.completeBasedOnXCADGenericType(lContext, lStart, 1, Set.of(), null);
		assertOneRefusalRecorded(lContext, ENOXDeclarations.sErrorCompleteBasedOnXCADGenericType);
	}

	@Test
	void refusedCompletionWithGenericPropertiesIsAnErrorOnTheContext() throws Exception
	{
		ENOPSUContext lContext = mHost.openENOXContext();
		IENOXComponentId lPart = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, "PART1");
		// The CAD master and the parameter that maps each base type to its components lead
		// property completion to the generic modeler of Part.
		Map<String, Object> lParams = Map.of(ENOXDeclarations.sCADMasterParameter, "CATIAV5",
				ENOXDeclarations.sCompleteWithGenericModelerXCADPropertiesParameter, Map.of(new ENOXBaseType("Part", "VPMReference"), Set.of(lPart)));
		// The request asks for the component title and the VPMReference attribute V_description of
		// PART1.
		ENOXNavigationServicesProvider.getENOXXCADNavigationServices("v1", ENOXDeclarations.sENOPSUModelName).getENOXProperties(lContext,
				List.of(List.of(lPart)), Map.of("InternalComponentAttributes", List.of(ENOXDeclarations.sTitle), "InternalInstanceAttributes", List.of()),
				Map.of("VPMReference", List.of("V_description")), lParams);
		assertOneRefusalRecorded(lContext, ENOXDeclarations.sErrorCompleteWithGenericModelerXCADProperties);
	}

	@Test
	void refusedIdentificationOfASymbolicTypeIsAnErrorOnTheContext() throws Exception
	{
		ENOPSUContext lContext = mHost.openENOXContext();
		// The object id is built from PART1's PID, turned into an oxid and then a navigation bus
		// object.
		IENOXObjectId lPart = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName, lContext, NavigationServicesProvider.getNavBusProvider()
				.createNavBusObject(mHost.mContext, IdentificationServicesProvider.getOxidService().getOxidFromPid(mHost.mContext, "PART1")));
		// The persistency type VPMReference maps to the candidates Part and Unmapped, and the
		// LinkedHashSet keeps that order.
		Map<String, Object> lParams = Map.of(ENOXDeclarations.sDetermineGenericModelerSymbolicTypeFromPersistencyType,
				Map.of("VPMReference", new LinkedHashSet<String>(List.of("Part", "Unmapped"))));
		// Computing the symbolic type attribute leads to identifySymbolicType; only one error is
		// recorded, even though two candidates are listed.
		ENOPSUDictionary.getENOXComputedProperty(ENOPSUDeclarations.SYMBOLICTYPE_ATTR_NAME).compute(lContext, lPart, Map.of(), lParams);
		assertOneRefusalRecorded(lContext, ENOXDeclarations.sErrorIdentifySymbolicType);
	}
}
