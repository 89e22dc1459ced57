/*
 * Checks that the object id factory picks the id kind from what the database holds for a physical
 * id, or from the platform object it is given. The possible kinds are component, instance and
 * dependency link. A factory-made component id equals one built directly from the same public id.
 * An instance id also gives back its reference and its parent.
 */
package com.lanvebex.enopsu.common.services.implementation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;

class ENOPSUObjectIdFactoryTest {
	static final String M = ENOXDeclarations.sENOPSUModelName;

	@Test
	void pidsGiveComponentInstanceAndDependencyLinkIds() throws Exception {
		TestHost h = TestHost.opened();
		// The kinds come from the database, not from the order in the array: REF1 is a component,
		// INST1 an instance and DL1 a dependency link.
		IENOXObjectId[] ids = ENOXServicesProvider.createObjectId(M, h.enox, new String[] { "REF1", "INST1", "DL1" });
		assertInstanceOf(ENOPSUComponentId.class, ids[0]);
		assertInstanceOf(ENOPSUInstanceId.class, ids[1]);
		assertInstanceOf(ENOPSUDependencyLinkId.class, ids[2]);
		assertEquals("DL1", ids[2].getPublicId());
		assertEquals(ENOXServicesProvider.createComponentId(M, "REF1"), ids[0]);
	}

	@Test
	void platformObjectsGiveTheirIds() throws Exception {
		TestHost h = TestHost.opened();
		// A navigation bus connection becomes a dependency link id here, not an instance id.
		IENOXObjectId link = ENOXServicesProvider.createObjectId(M, h.enox,
				NavigationServicesProvider.getNavBusProvider().createNavBusConnection(h.context, IdentificationServicesProvider.getOxidService().getOxidFromPid(h.context, "DL1")));
		assertInstanceOf(ENOPSUDependencyLinkId.class, link);
		assertEquals("DL1", link.getPublicId());
		// An instance entity gives an instance id whose getIsInstanceOf is the reference REF1 and
		// whose getIsChildOf is the parent ASM1.
		IENOXInstanceId inst = (IENOXInstanceId) ENOXServicesProvider.createObjectId(M, h.enox, new PLMxRefInstanceEntity(h.context, "INST1"));
		assertEquals("INST1", inst.getPublicId());
		assertEquals("REF1", inst.getIsInstanceOf().getPublicId());
		assertEquals("ASM1", inst.getIsChildOf().getPublicId());
	}

	@Test
	void checkedMistakes() throws Exception {
		TestHost h = TestHost.opened();
		// An empty array yields null rather than an empty array, while an array holding a null
		// element throws Invalid object.
		assertNull(ENOPSUObjectIdFactory.createObjectId(h.enox, new String[0]));
		assertEquals("Invalid object", assertThrows(Exception.class, () -> ENOPSUObjectIdFactory.createObjectId(h.enox, new Object[] { null })).getMessage());
	}
}
