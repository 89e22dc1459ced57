/*
 * Tests the authoring generic modeler of symbolic type Part on a database that GenericModelerHost
 * loads: updates to component and link attributes, deletion, rerouting a link, and choosing a
 * store. The checks read the database directly after each call.
 */
package com.lanvebex.enopsu.generic_modeler.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.enox.generic_modeler.services.itf.def.IENOXMDAuthoringServices;
import com.lanvebex.enox.generic_modeler.services.itf.utility.ENOXMDError;
import com.lanvebex.platform.model.CommonWebException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import matrix.db.Context;
import standin.Database;
import standin.DbObject;

class ENOPSUMDAuthoringServicesTest
{
	/**
	 * JUnit makes one instance per test method, so each test reloads the database and one test's
	 * changes can't reach another.
	 */
	private final GenericModelerHost mHost = new GenericModelerHost();
	private final Database db = mHost.mDatabase;
	private final Context ctx = mHost.mContext;
	/**
	 * The error list is passed to every call; it is never checked here.
	 */
	private final List<ENOXMDError> mErrors = new ArrayList<ENOXMDError>();

	@Test
	void updateWritesTitleDescriptionAndExtensionAttributesToComponentsAndLinks() throws Exception
	{
		// The class name comes from the resources, so the test covers the class that
		// ENOPSUResources.properties names for Part.
		IENOXMDAuthoringServices lServices = GenericModelerHost.authoring();
		lServices.updateXCADGenericComponents(ctx, "Part", Map.of("PART1", Map.of("V_Name", "Bracket", "V_description", "steel")),
				Map.of("PART1", Map.of("Ext(XCADExtension/XCADExtension).V_CADOrigin", "SOLIDWORKS")), "test", mErrors);
		DbObject lPart = db.object("PART1");
		// V_Name is not written under its own name; it lands in PLMEntity.PLM_ExternalID.
		assertEquals("Bracket", lPart.attribute("PLMEntity.PLM_ExternalID"));
		assertEquals("steel", lPart.attribute("PLMEntity.V_description"));
		assertEquals("SOLIDWORKS", lPart.attribute("XCADExtension.V_CADOrigin"));
		lServices.updateXCADGenericLinks(ctx, "Part", Map.of("INST1", Map.of("V_Name", "title", "PLM_ExternalID", "name")),
				Map.of("INST1", Map.of("V_description", "first instance")), "test", mErrors);
		// The value of V_Name ("title") wins over the PLM_ExternalID given in the same map
		// ("name").
		assertEquals("title", db.connection("INST1").attribute("PLMEntity.PLM_ExternalID"));
		assertEquals("first instance", db.connection("INST1").attribute("PLMEntity.V_description"));
	}

	@Test
	void deleteRemovesComponentsWithTheirLinksAndLinksAlone() throws Exception
	{
		IENOXMDAuthoringServices lServices = GenericModelerHost.authoring();
		lServices.deleteXCADGenericLinks(ctx, Map.of("INST2", "Part"), "test", mErrors);
		assertNull(db.connection("INST2"));
		// Deleting the link INST2 leaves its end component PART2 in place.
		assertNotNull(db.object("PART2"));
		lServices.deleteXCADGenericComponents(ctx, Set.of("PART1"), mErrors);
		assertNull(db.object("PART1"));
		// Deleting PART1 also removed its link INST1, even though the link wasn't named.
		assertNull(db.connection("INST1"));
	}

	@Test
	void replaceReroutesTheLinkAndSetsItsName() throws Exception
	{
		// The key L1 names link INST1 and the new target PART2, and the end-2 property map is
		// null.
		Map<String, String> lResult = GenericModelerHost.authoring().replaceXCADGenericLinks(ctx, Map.of("L1", "INST1"), Map.of("L1", "PART2"),
				Map.of("L1", Map.of("PLM_ExternalID", "rerouted")), null, "test", mErrors);
		assertEquals(Map.of("L1", "INST1"), lResult);
		// The link's "to" end now points at PART2.
		assertEquals("PART2", db.connection("INST1").to);
		assertEquals("rerouted", db.connection("INST1").attribute("PLMEntity.PLM_ExternalID"));
	}

	@Test
	void storeIsTheOneNamedOrTheDefault() throws Exception
	{
		IENOXMDAuthoringServices lServices = GenericModelerHost.authoring();
		assertEquals("plmx", lServices.getStore(ctx, "plmx", mErrors));
		// An empty store name falls back to "STORE".
		assertEquals("STORE", lServices.getStore(ctx, "", mErrors));
		assertThrows(CommonWebException.class, () -> lServices.getStore(ctx, "nowhere", mErrors));
	}
}
