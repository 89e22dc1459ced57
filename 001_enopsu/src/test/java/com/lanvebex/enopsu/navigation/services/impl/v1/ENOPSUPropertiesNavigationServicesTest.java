/*
 * Checks getENOXProperties in both of its forms, by a set of ids and by a list of paths, on a
 * seeded TestHost. The wanted internal attributes are named in a map holding a component list and
 * an instance list. Results are grouped per id by attribute group, such as InternalAttributes,
 * UserAttributes or ClassificationAttributes. The tests also fix the failure rules: a missing
 * internal attribute map or null paths throw, while an unknown id or unreadable protection data is
 * recorded in h.enox.getErrors() and the remaining objects are still answered.
 */
package com.lanvebex.enopsu.navigation.services.impl.v1;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;

class ENOPSUPropertiesNavigationServicesTest extends ENOXDeclarations {

	/**
	 * Builds the internal attribute map under the two keys that hold the component and the
	 * instance attribute lists.
	 */
	private static Map<String, List<String>> internal(List<String> iComponent, List<String> iInstance) {
		Map<String, List<String>> lInternal = new HashMap<>();
		lInternal.put("InternalComponentAttributes", iComponent);
		lInternal.put("InternalInstanceAttributes", iInstance);
		return lInternal;
	}

	@SuppressWarnings("unchecked")
	private static IENOXProperty prop(Map<IENOXObjectId, Map<String, Object>> iResult, IENOXObjectId iId, String iGroup, String iName) {
		return ((Map<String, IENOXProperty>) iResult.get(iId).get(iGroup)).get(iName);
	}

	@Test
	void propertiesOfObjectsAndInstancesByIds() throws Exception {
		TestHost h = TestHost.opened();
		IENOXObjectId lRoot = h.id("ROOT"), lPart = h.id("P1"), lInstance = h.id("I1");
		// Asks for one additional user attribute and passes an empty classification attribute set;
		// P1 still gets its classification map below.
		Map<String, Object> lParams = new HashMap<>(Map.of("AdditionalUserAttributes", List.of("V_description"), sClassificationAttributesParameter, new HashSet<>()));
		// ROOT, P1 and the instance I1 are asked for together. The component attributes are
		// checked on ROOT and P1, and position and tree order on I1.
		Map<IENOXObjectId, Map<String, Object>> r = h.nav.getENOXProperties(h.enox, new HashSet<>(List.of(lRoot, lPart, lInstance)),
				internal(List.of(sTitle, sRealType, sOriginated, sOwner, sLocker, sIndividualStamp, sBranchId, sExtensions, sLastModifiedBy, sFolder, sLibrary),
						List.of(sPosition, sTreeOrder)), Map.of("VPMReference", List.of("V_Tags")), lParams);
		assertEquals("Root", prop(r, lRoot, "InternalAttributes", sTitle).getPropertyValue());
		assertEquals("VPMReference", prop(r, lRoot, "InternalAttributes", sRealType).getPropertyValue(), "a computed property");
		// Originated is typed DATE, so the property type is checked and not only its value.
		assertEquals(IENOXProperty.TYPE.DATE, prop(r, lRoot, "InternalAttributes", sOriginated).getPropertyType());
		assertEquals("asmith", prop(r, lPart, "InternalAttributes", sLocker).getPropertyValue());
		assertEquals("S-P1", prop(r, lPart, "InternalAttributes", sIndividualStamp).getPropertyValue());
		assertEquals("V-ROOT", prop(r, lRoot, "InternalAttributes", sBranchId).getPropertyValue());
		// Multi-valued values such as extensions and tags come back as one bracketed,
		// comma-separated string.
		assertEquals("[XCADExtension, Brackets]", prop(r, lPart, "InternalAttributes", sExtensions).getPropertyValue());
		assertEquals("asmith", prop(r, lRoot, "InternalAttributes", sLastModifiedBy).getPropertyValue());
		assertEquals("My folder", prop(r, lPart, "InternalAttributes", sFolder).getPropertyValue());
		assertEquals("Brackets", prop(r, lPart, "InternalAttributes", sLibrary).getPropertyValue());
		assertEquals("Blue", ((Map<?, ?>) r.get(lPart).get("ClassificationAttributes")).get("Color"));
		// Only the end of the position value is compared: its last three numbers are 10.0, 20.0
		// and 30.0.
		assertTrue(prop(r, lInstance, "InternalAttributes", sPosition).getPropertyValue().endsWith("10.0, 20.0, 30.0]"));
		assertEquals("1", prop(r, lInstance, "InternalAttributes", sTreeOrder).getPropertyValue());
		assertEquals("[a, b]", prop(r, lRoot, "UserAttributes", "V_Tags").getPropertyValue());
		assertNotNull(prop(r, lRoot, "AdditionalUserAttributes", "V_description"));
	}

	@Test
	void propertiesByPathsWithStreamsTemplatesDocumentsAndIPProtection() throws Exception {
		TestHost h = TestHost.opened();
		IENOXObjectId lShape = h.id("SH1"), lTemplate = h.id("TPL1"), lDocument = h.id("DOC1");
		// Results are keyed by the last id of each path, so SH1 is read at the end of its path and
		// the template and the document come from single-element paths.
		List<List<IENOXObjectId>> lPaths = List.of(List.of(h.id("P1"), h.id("RI1"), lShape), List.of(lTemplate), List.of(lDocument));
		Map<IENOXObjectId, Map<String, Object>> r = h.nav.getENOXProperties(h.enox, lPaths,
				internal(List.of(sTitle, sCGR, sBoundingBox, sXCADTemplateCadInfo, sExcProtectionExists), List.of()), null, new HashMap<>());
		// The CGR value is a URL ending with the object id, the cgr format and the file name.
		assertTrue(prop(r, lShape, "InternalAttributes", sCGR).getPropertyValue().endsWith("bus=SH1&format=cgr&file=shape1.cgr"));
		assertEquals("[0, 0, 0, 1, 2, 3]", prop(r, lShape, "InternalAttributes", sBoundingBox).getPropertyValue());
		assertEquals("CATIA V5", prop(r, lTemplate, "InternalAttributes", sXCADTemplateCadInfo).getPropertyValue());
		assertEquals("Spec", prop(r, lDocument, "InternalAttributes", sTitle).getPropertyValue());
		assertEquals("Secret", prop(r, lShape, "InternalAttributes", sExcProtectionExists).getPropertyValue());
		// None of these properties produce an error.
		assertEquals(List.of(), h.enox.getErrors());
		// DOC1F's protection data is not an attribute map, so reading it adds an error naming that
		// id instead of throwing.
		h.nav.getENOXProperties(h.enox, List.of(List.of(h.id("DOC1F"))), internal(List.of(sExcProtectionExists), List.of()), null, new HashMap<>());
		assertEquals(sErrorGetIPProtectionAttributes, h.enox.getErrors().get(0).get(sErrorFunctionalActionKey), "its protection data is no attribute map");
		assertEquals(List.of("DOC1F"), h.enox.getErrors().get(0).get(sErrorObjectIdOrPathIdsRelatedKey));
	}

	@Test
	void propertiesNeedTheInternalAttributesAndResolvablePaths() throws Exception {
		TestHost h = TestHost.opened();
		Set<IENOXObjectId> lIds = Set.of(h.id("ROOT"));
		// A null internal attribute map throws, and so do null paths below.
		assertThrows(Exception.class, () -> h.nav.getENOXProperties(h.enox, lIds, null, null, null));
		assertThrows(Exception.class, () -> h.nav.getENOXProperties(h.enox, (List<List<IENOXObjectId>>) null, internal(List.of(sTitle), List.of()), null, null));
	}

	@Test
	void anUnknownIdIsReportedAndTheOthersAnswered() throws Exception {
		TestHost h = TestHost.opened();
		IENOXObjectId lRoot = h.id("ROOT");
		// The unknown id NOPE is dropped from the result and logged as a retrieve error, while
		// ROOT is still answered.
		Map<IENOXObjectId, Map<String, Object>> r = h.nav.getENOXProperties(h.enox, new HashSet<>(List.of(lRoot, TestHost.comp("NOPE"))),
				internal(List.of(sTitle), List.of()), null, new HashMap<>());
		assertEquals(Set.of(lRoot), r.keySet());
		assertEquals(sErrorRetrieveObject, h.enox.getErrors().get(0).get(sErrorFunctionalActionKey));
	}
}
