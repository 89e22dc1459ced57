/*
 * Exercises the general navigation services against a seeded TestHost, one area per test: search
 * and intents, stream properties, object status and stamps, graphic properties and operation
 * checks, then change, configuration, binders and documents. Each test opens its own host and
 * calls h.nav with h.enox as the context. Besides the answers for known objects, the tests fix how
 * edge input is handled: empty lists and some unknown keys throw, unknown ids are dropped from
 * bulk results, and some failures are recorded in h.enox.getErrors() instead of being thrown.
 */
package com.lanvebex.enopsu.navigation.services.impl.v1;

import static com.lanvebex.enopsu.navigation.services.impl.v1.TestHost.comp;
import static com.lanvebex.enopsu.navigation.services.impl.v1.TestHost.comps;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXGraphicProperties;
import com.lanvebex.enox.common.services.itf.def.IENOXMultipleBinderId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXOperationResult;

/**
 * Extends ENOXDeclarations so that its key constants, such as sGetType or sLocked, can be used
 * unqualified.
 */
class ENOPSUNavigationServicesTest extends ENOXDeclarations {

	@Test
	void searchByTypeNameRevisionAndAttributesOfAnIntent() throws Exception {
		TestHost h = TestHost.opened();
		// Each request is keyed by a caller label and answered under that label. "all" finds two
		// objects named root, while "last" adds the is-last flag to a wildcard name, so its first
		// hit is ROOTB.
		Map<String, Map<String, String>> lRequests = Map.of("all", Map.of(sGetType, "VPMReference", sGetName, "root"),
				"last", Map.of(sGetType, "VPMReference", sGetName, "r*", sGetIsLast, "true"));
		Map<String, List<Map<String, String>>> r = h.nav.searchObjectIdentifiersFromTNR(h.enox, lRequests);
		assertEquals(2, r.get("all").size());
		assertEquals("ROOTB", r.get("last").get(0).get(sGetPhysicalId));
		assertEquals(Set.of("ds6w:label", sSymbolicType, sCADObjectType, sLocker, sLocked, sName), h.nav.getListAttributesFromIntent(h.enox, "Search_UPS"));
		// An intent with no known attributes gives an empty set rather than an exception.
		assertEquals(Set.of(), h.nav.getListAttributesFromIntent(h.enox, "Other"));
		// The list-based search form is not supported here and throws
		// UnsupportedOperationException.
		assertThrows(UnsupportedOperationException.class, () -> h.nav.searchObjectIdentifiers(h.enox, List.of("root"), null, true));
	}

	@Test
	void streamPropertiesAndDerivedOutputURL() throws Exception {
		TestHost h = TestHost.opened();
		// A null property filter returns every stream property; the stream name value is rendered
		// as a bracketed list.
		assertEquals("[shape1.stp]", h.nav.getComponentStreamsProperties(h.enox, comp("SH1"), null).get(streamName).getPropertyValue());
		// P1 has no stream properties, so the bulk result holds only SH1 rather than an empty
		// entry for P1.
		Map<IENOXComponentId, ?> lBulk = h.nav.getComponentsStreamsProperties(h.enox, new HashSet<>(comps("SH1", "P1")), Set.of("units"));
		assertEquals(Set.of(comp("SH1")), lBulk.keySet());
		// The URL ends with the derived output id, the format and the file name; P1 gets an empty
		// string instead of an exception.
		assertTrue(h.nav.getStreamDerivedOutputURL(h.enox, "STEP", comp("SH1"), "checkout", "d").endsWith("bus=DO1&format=STEP&file=shape1.stp"));
		assertEquals("", h.nav.getStreamDerivedOutputURL(h.enox, "STEP", comp("P1"), "checkout", "d"));
		// A property name the stream does not have throws.
		assertThrows(Exception.class, () -> h.nav.getComponentStreamsProperties(h.enox, comp("SH1"), Set.of("nope")));
	}

	@Test
	void statusAccessStampsFolderShapeAndCADOrigin() throws Exception {
		TestHost h = TestHost.opened();
		IENOXObjectId lRoot = h.id("ROOT"), lPart = h.id("P1"), lNew = comp("NEW1");
		// Ids made with h.id and with comp are mixed; the comp-built NEW1 is reported as NEW,
		// alongside NOMODIFY for ROOT and EXIST for P1.
		Map<IENOXObjectId, String> lStatus = h.nav.getObjectsStatus(h.enox, List.of(lRoot, lNew, lPart));
		assertEquals(Map.of(lRoot, "NOMODIFY", lNew, "NEW", lPart, "EXIST"), lStatus);
		// P1's access map carries the change action title and the login of the reserving user.
		Map<String, String> lAccess = h.nav.getObjectsAccess(h.enox, List.of(lPart)).get(lPart);
		assertEquals("Fix bracket", lAccess.get(sStatusCATitleValue));
		assertEquals("asmith", lAccess.get(sStatusReservedByValue));
		IENOXObjectId lInstance = h.id("I1");
		assertEquals(Map.of(lRoot, "S-ROOT", lInstance, "ST-I1"), h.nav.getObjectsStamps(h.enox, List.of(lRoot, lInstance)));
		// NOPE is unknown, so it is left out of the result while the other two ids are still
		// answered.
		Map<IENOXObjectId, Map<String, String>> lLocks = h.nav.getObjectsStampsAndLockStatus(h.enox, List.of(lPart, comp("NOPE"), lInstance));
		assertEquals(Set.of(lPart, lInstance), lLocks.keySet(), "the unknown id is dropped");
		assertEquals("TRUE", lLocks.get(lPart).get(sLocked));
		assertEquals("ST-I1", lLocks.get(lInstance).get(sIndividualStamp));
		assertEquals("My folder", h.nav.getFolderInfo(h.enox, comps("P1")).get(comp("P1")).get(0).get(sFolderLabel));
		// Each 3D part maps to its shape component; P1 resolves to SH1.
		assertEquals(comp("SH1"), h.nav.get3DShapeOf3DPart(h.enox, comps("P1")).get(comp("P1")));
		assertEquals("SOLIDWORKS", h.nav.getCADOriginFromCADTool(sSolidWorksCADTool));
		// An unknown CAD tool name throws, and so does an empty id list for folder info.
		assertThrows(Exception.class, () -> h.nav.getCADOriginFromCADTool("nope"));
		assertThrows(Exception.class, () -> h.nav.getFolderInfo(h.enox, List.of()));
	}

	@Test
	void graphicPropertiesAuthorizationAndNativeAttributeInfos() throws Exception {
		TestHost h = TestHost.opened();
		// An occurrence is given as the full path from ROOT down to the shape; that path list is
		// itself the key of its result.
		List<IENOXObjectId> lOccurrence = List.of(h.id("ROOT"), h.id("I1"), h.id("P1"), h.id("RI1"), h.id("SH1"));
		Map<Object, IENOXGraphicProperties> g = h.nav.getGraphicProperties_bulk(h.enox, Set.of(h.id("SH1")), Set.of(), Set.of(lOccurrence));
		assertTrue(g.get(h.id("SH1")).getShow());
		// The occurrence's blue colour is flagged as inherited.
		assertArrayEquals(new int[] { 0, 0, 255 }, g.get(lOccurrence).getColorRGB());
		assertTrue(g.get(lOccurrence).isInherited("Color"));
		// A path that ends at the instance I1, without a reference or shape below it, is rejected.
		assertThrows(Exception.class, () -> h.nav.getGraphicProperties_bulk(h.enox, Set.of(), Set.of(), Set.of(List.of(h.id("ROOT"), h.id("I1")))));
		// Operations are keyed by caller ids. Each carries the parameter its kind needs:
		// NewParentId for an insert, InstanceId for a detach.
		Map<String, ENOXOperationResult> lOps = h.nav.isAuthoringOperationAuthorized(h.enox, Map.of("c1", "OperationInsertNew", "c2", "OperationDetach"),
				Map.of("c1", Map.of("NewParentId", h.id("P1")), "c2", Map.of("InstanceId", h.id("LI1"))));
		assertEquals("OperationMessageIdForSW", lOps.get("c1").getMessageId());
		assertFalse(lOps.get("c2").isAuthorized());
		// An operation with no parameter map at all throws. By contrast, c3 below has a map but no
		// NewParentId, and is simply left out of the result.
		assertThrows(Exception.class, () -> h.nav.isAuthoringOperationAuthorized(h.enox, Map.of("c1", "OperationMove"), Map.of()));
		assertEquals(Set.of("c1"), h.nav.isAuthoringOperationAuthorized(h.enox, Map.of("c1", "OperationInsertNew", "c3", "OperationInsertNew"),
				Map.of("c1", Map.of("NewParentId", h.id("P1")), "c3", Map.of("InstanceId", h.id("LI1")))).keySet(), "an operation without its parent gets no result");
		// Neither the unknown attribute Nope nor the unknown type NopeType throws. Each adds one
		// entry to h.enox.getErrors(), so two errors are expected.
		Map<String, Map<String, Map<String, String>>> lInfos = h.nav.getAttributesNativeInfosFromNativeName(h.enox,
				Map.of("VPMReference", Set.of("V_Name", "V_Tags", "Nope"), "NopeType", Set.of("x")));
		assertEquals("64", lInfos.get("VPMReference").get("V_Name").get(sMaxLength));
		assertEquals("true", lInfos.get("VPMReference").get("V_Tags").get(sIsMultivaluated));
		assertEquals(2, h.enox.getErrors().size());
	}

	@Test
	void changeConfigurationBindersDocumentsAndPlaceholders() throws Exception {
		TestHost h = TestHost.opened();
		// ROOT is both under change and configured, while P1 is neither; an empty list throws.
		assertEquals(Map.of(comp("ROOT"), true, comp("P1"), false), h.nav.isWorkingUnderChange(h.enox, comps("ROOT", "P1")));
		assertEquals(Map.of(comp("ROOT"), true, comp("P1"), false), h.nav.isConfigured(h.enox, comps("ROOT", "P1")));
		assertThrows(Exception.class, () -> h.nav.isConfigured(h.enox, List.of()));
		// P1's first binder is MB1, and its first semantic path runs ROOT, I1, P1.
		IENOXMultipleBinderId lBinder = h.nav.completeMultipleBinders(h.enox, new HashSet<>(comps("P1", "ROOT"))).get(comp("P1")).get(0);
		assertEquals("MB1", lBinder.getPublicId());
		assertEquals(List.of("ROOT", "I1", "P1"), lBinder.getENOXSemanticPaths().get(0).getPathElements());
		List<List<String>> lLinks = new ArrayList<>();
		Map<String, List<String>> lFiles = new HashMap<>();
		// Results come back through the passed collections: one link from P1 through SD1 to DOC1,
		// and DOC1's file list.
		h.nav.lightExpandBPSDocuments(h.enox, new HashSet<>(comps("P1")), lLinks, new ArrayList<>(), lFiles);
		assertEquals(List.of(List.of("P1", "SD1", "DOC1")), lLinks);
		assertEquals(Map.of("DOC1", List.of("DOC1F")), lFiles);
		assertEquals("Not yet avalaible", h.nav.getThumbnail2D());
	}
}
