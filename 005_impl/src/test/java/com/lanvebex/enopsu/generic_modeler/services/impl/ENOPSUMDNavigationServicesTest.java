package com.lanvebex.enopsu.generic_modeler.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUDictionary;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.generic_modeler.services.itf.def.IENOXMDNavigationServices;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import matrix.db.Context;

class ENOPSUMDNavigationServicesTest
{
	private final GenericModelerHost mHost = new GenericModelerHost();

	@Test
	void completionsAndIdentificationAreRefused() throws Exception
	{
		IENOXMDNavigationServices lServices = GenericModelerHost.navigation();
		Context ctx = mHost.mContext;
		for (Exception e : List.of(
				assertThrows(Exception.class, () -> lServices.completeBasedOnXCADGenericType(ctx, "Part", Set.of("PART1"), 0, null, null, new ArrayList<>())),
				assertThrows(Exception.class, () -> lServices.completeWithGenericModelerXCADProperties(ctx, Map.of(), Map.of(), Map.of(), Map.of(), new ArrayList<>())),
				assertThrows(Exception.class, () -> lServices.identifySymbolicType(ctx, "VPMReference", Map.of()))))
			assertEquals("Default implementation not allowed.", e.getMessage());
	}

	@Test
	void refusedIdentificationOfASymbolicTypeIsAnErrorOnTheContext() throws Exception
	{
		ENOPSUContext lContext = mHost.openENOXContext();
		IENOXObjectId lPart = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName, lContext, NavigationServicesProvider.getNavBusProvider()
				.createNavBusObject(mHost.mContext, IdentificationServicesProvider.getOxidService().getOxidFromPid(mHost.mContext, "PART1")));
		Map<String, Object> lParams = Map.of(ENOXDeclarations.sDetermineGenericModelerSymbolicTypeFromPersistencyType,
				Map.of("VPMReference", new LinkedHashSet<String>(List.of("Part", "Unmapped"))));
		ENOPSUDictionary.getENOXComputedProperty(ENOPSUDeclarations.SYMBOLICTYPE_ATTR_NAME).compute(lContext, lPart, Map.of(), lParams);
		List<Map<String, Object>> lErrors = lContext.getErrors();
		assertEquals(1, lErrors.size());
		assertEquals(ENOXDeclarations.sErrorIdentifySymbolicType, lErrors.get(0).get(ENOXDeclarations.sErrorFunctionalActionKey));
		assertEquals("Default implementation not allowed.", lErrors.get(0).get(ENOXDeclarations.sErrorMessageKey));
	}
}
