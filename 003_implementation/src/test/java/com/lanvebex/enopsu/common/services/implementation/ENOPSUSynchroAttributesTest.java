/*
 * Checks that the attributes used for synchronization are read, per type, from the GCO of the
 * integration that matches a CAD origin. The tests show the fixed order of the attribute list and
 * the error for an attribute the dictionary lacks. They also show that a null context is refused
 * and that a CRS context gives no attributes.
 */
package com.lanvebex.enopsu.common.services.implementation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;

class ENOPSUSynchroAttributesTest {

	@Test
	void attributesPerTypeComeFromTheIntegrationGCO() throws Exception {
		TestHost h = TestHost.opened();
		// The map is keyed by dictionary entity; here it holds one type, VPMReference, and its
		// attributes come back in a fixed order.
		Map<IPLMDictionaryPublicEntityItf, List<IPLMDictionaryPublicAttributeItf>> m = h.enox.getAttributesPerTypeForSynchroComputation("CATIAV5");
		IPLMDictionaryPublicEntityItf type = m.keySet().iterator().next();
		assertEquals("VPMReference", type.getName());
		assertEquals(List.of("PLMEntity.V_Name", "V_XCADVirtualStreamInfo"), m.get(type).stream().map(IPLMDictionaryPublicAttributeItf::getName).toList());
		assertEquals(Set.of("VPMReference"), ENOPSUServicesProvider.getAttributesPerTypeForSynchroComputation(h.enox).keySet());
	}

	@Test
	void checkedMistakes() throws Exception {
		TestHost h = TestHost.opened();
		// The GCO attribute pairs a type and an attribute with a bar; naming an attribute the
		// dictionary lacks makes the lookup throw with both names.
		h.db.object("GCO").setAttribute("IEF-SynchroAttributes", "VPMReference|Nope");
		assertEquals("Dico attribute for synchro not found: Nope for type VPMReference",
				assertThrows(Exception.class, () -> h.enox.getAttributesPerTypeForSynchroComputation("CATIAV5")).getMessage());
		// A null context is checked before any lookup and gives its own message.
		assertEquals("IENOXContext null", assertThrows(Exception.class, () -> ENOPSUServicesProvider.getAttributesPerTypeForSynchroComputation(null)).getMessage());
		// A CRS context yields an empty map instead of reading the GCO.
		assertTrue(new TestHost().open(false, "IsCRSContext", true).enox.getAttributesPerTypeForSynchroComputation("CATIAV5").isEmpty());
	}
}
