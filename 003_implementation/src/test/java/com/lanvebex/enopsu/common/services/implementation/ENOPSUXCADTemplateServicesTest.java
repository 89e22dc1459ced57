/*
 * Tests ENOPSUXCADTemplateServices: validating a template id, reading a template's infos (CAD
 * origin and type class mapping), and checking an object type against template classifications.
 * Bad ids make validateTemplate return false, while getTemplateInfos throws.
 */
package com.lanvebex.enopsu.common.services.implementation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ENOPSUXCADTemplateServicesTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own services
	 * object.
	 */
	ENOPSUXCADTemplateServices services = new ENOPSUXCADTemplateServices();

	@Test
	void templateInfosComeFromTheTemplateAndItsIntegrationGCO() throws Exception {
		TestHost h = TestHost.opened();
		assertTrue(services.validateTemplate(h.enox, "1.2.3.4"));
		Map<String, Object> infos = services.getTemplateInfos(h.enox, "TPL1");
		assertEquals("CATIAV5", infos.get("CADOrigin"));
		// TypeClassMapping is a Set, so it is compared with Set.of and not with a list.
		assertEquals(Set.of("TYPE_COMPONENT_LIKE"), infos.get("TypeClassMapping"));
		// "Component" matches the TYPE_COMPONENT_LIKE classification and "Drawing" does not.
		assertTrue(services.checkObjectTypeConsistencyWithTemplateClassifications("Component", Set.of("TYPE_COMPONENT_LIKE")));
		assertFalse(services.checkObjectTypeConsistencyWithTemplateClassifications("Drawing", Set.of("TYPE_COMPONENT_LIKE")));
	}

	@Test
	void checkedMistakes() throws Exception {
		TestHost h = TestHost.opened();
		// REF1 exists but is not a template, and NOPE doesn't exist; both give false rather than
		// an exception.
		assertFalse(services.validateTemplate(h.enox, "REF1"));
		assertFalse(services.validateTemplate(h.enox, "NOPE"));
		assertThrows(Exception.class, () -> services.getTemplateInfos(h.enox, "NOPE"));
		// A null object type is an IllegalArgumentException, even with an empty classification
		// set.
		assertThrows(IllegalArgumentException.class, () -> services.checkObjectTypeConsistencyWithTemplateClassifications(null, Set.of()));
	}
}
