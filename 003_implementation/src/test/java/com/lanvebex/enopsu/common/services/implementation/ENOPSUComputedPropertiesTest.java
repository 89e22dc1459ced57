/*
 * Checks the dictionary's computed properties on a component wrapped around a navigation bus
 * object found by physical id. Each property is computed from that component, a map of attribute
 * values and a second, empty map. The name and CAD master follow the attributes, while the icon,
 * thumbnail and type follow the object type VPMReference. Without attributes the symbolic type of
 * REF1 stays Assembly. An unknown property name, or a known one computed on a null id, gives null.
 */
package com.lanvebex.enopsu.common.services.implementation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

class ENOPSUComputedPropertiesTest {

	/**
	 * Goes from physical id to oxid to navigation bus object, then wraps that object as a
	 * component id, which is the input the computed properties take.
	 */
	static IENOXObjectId navBusId(TestHost h, String iPid) throws Exception {
		return ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,
				NavigationServicesProvider.getNavBusProvider().createNavBusObject(h.context, IdentificationServicesProvider.getOxidService().getOxidFromPid(h.context, iPid)));
	}

	static String compute(TestHost h, String iName, String iPid, Map<String, Object> iAttributes) throws Exception {
		// Passes the attributes with an empty second map and returns only the text value of the
		// computed property.
		return ENOPSUDictionary.getENOXComputedProperty(iName).compute(h.enox, navBusId(h, iPid), iAttributes, Map.of()).getPropertyValue();
	}

	@Test
	void computedPropertiesOfANavBusComponent() throws Exception {
		TestHost h = TestHost.opened();
		Map<String, Object> a = Map.of("V_Name", "Bracket", "V_usage", "3DPart", "V_CADOrigin", "CATIAV5");
		assertEquals("icons/VPMReference.png", compute(h, ENOPSUDeclarations.TYPE_ICON_URL_ATTR_NAME, "REF1", a));
		assertEquals("thumbs/VPMReference.png", compute(h, ENOPSUDeclarations.TYPE_THUMBNAIL_2D_ATTR_NAME, "REF1", a));
		assertEquals("VPMReference", compute(h, ENOPSUDeclarations.TYPE_ATTR_NAME, "REF1", a));
		assertEquals("Bracket", compute(h, ENOPSUDeclarations.V_NAME_ATTR_NAME, "REF1", a));
		assertEquals("ds6w:Part", compute(h, ENOPSUDeclarations.GLOBAL_TYPE_ATTR_NAME, "REF1", a));
		// With V_usage 3DPart among the attributes, REF1 reads Component, whereas the call without
		// attributes below gives Assembly for the same object.
		assertEquals("Component", compute(h, ENOPSUDeclarations.SYMBOLICTYPE_ATTR_NAME, "REF1", a));
		assertEquals("3DRepresentation", ENOPSUDictionary.getENOXComputedProperty(ENOPSUDeclarations.SYMBOLICTYPE_ATTR_NAME).compute(h.enox, navBusId(h, "SHAPE1")).getPropertyValue());
		assertEquals("Assembly", ENOPSUDictionary.getENOXComputedProperty(ENOPSUDeclarations.SYMBOLICTYPE_ATTR_NAME).compute(h.enox, navBusId(h, "REF1")).getPropertyValue(), "no attributes to refine it");
		assertEquals("false", compute(h, ENOPSUDeclarations.CAD_EXPOSITION_ATTR_NAME, "SHAPE1", a));
		assertEquals("CATIAV5", compute(h, ENOPSUDeclarations.CADMASTER_ATTR_NAME, "REF1", a));
		// With no V_CADOrigin attribute in the map, the CAD master falls back to 3DEXPERIENCE.
		assertEquals("3DEXPERIENCE", compute(h, ENOPSUDeclarations.CADMASTER_ATTR_NAME, "REF1", Map.of()));
		// An unknown property name gives null rather than throwing, and so does computing a known
		// property on a null id.
		assertNull(ENOPSUDictionary.getENOXComputedProperty("x"));
		assertNull(ENOPSUDictionary.getENOXComputedProperty(ENOPSUDeclarations.V_NAME_ATTR_NAME).compute(h.enox, null));
	}
}
