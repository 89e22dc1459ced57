/*
 * Exercises the lifecycle side of the navigation services against a seeded TestHost: revision
 * label sequences, branch identifiers, computed attributes, state display names and last-version
 * flags. Each test opens its own host and calls h.nav with h.enox as the context.
 */
package com.lanvebex.enopsu.navigation.services.impl.v1;

import static com.lanvebex.enopsu.navigation.services.impl.v1.TestHost.comp;
import static com.lanvebex.enopsu.navigation.services.impl.v1.TestHost.comps;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;

class ENOPSULifecycleNavigationServicesTest {

	@Test
	void revisionLabelsFollowThePolicySequences() throws Exception {
		TestHost h = TestHost.opened();
		assertEquals("A.1", h.nav.getFirstRevisionLabel(h.enox, "VPMReference"));
		// Each component gets its own next label from its current revision, so the two answers
		// differ: C for ROOT and B for RAW1.
		Map<?, String> lNext = h.nav.getNextAvailableRevisionLabels(h.enox, comps("ROOT", "RAW1"));
		assertEquals("C", lNext.get(comp("ROOT")));
		assertEquals("B", lNext.get(comp("RAW1")));
		// An empty component list throws instead of returning an empty map.
		assertThrows(Exception.class, () -> h.nav.getNextAvailableRevisionLabels(h.enox, List.of()));
	}

	@Test
	void branchIdentifiersComputedAttributesStateNamesAndLastVersion() throws Exception {
		TestHost h = TestHost.opened();
		// NLV1's type has non-linear versioning: no branch identifier.
		assertEquals(Map.of(comp("ROOT"), "V-ROOT", comp("NLV1"), ""), h.nav.getBranchIdentifier(h.enox, comps("ROOT", "NLV1")));
		// Computed attributes are keyed by public id string, not by component id as the maps above
		// are.
		Map<String, String> lComputed = h.nav.getComputedAttributes(h.enox, List.of("ROOT")).get("ROOT");
		assertEquals("jdoe", lComputed.get(ENOXDeclarations.sCreatedBy));
		assertEquals("asmith", lComputed.get(ENOXDeclarations.sReleasedBy));
		assertNotNull(lComputed.get(ENOXDeclarations.sReleasedAt));
		// Extension attributes come back as one JSON string, keyed by extension name and then by
		// attribute name.
		assertEquals("{\"PartReview\":{\"V_Reviewer\":\"asmith\"}}", lComputed.get(ENOXDeclarations.sEAAttributes));
		// The state entry at index 2 of the states array carries the display name checked here.
		assertEquals("Released", h.nav.getNlsStateName(h.enox, "ROOT").getJsonArray("states").getJsonObject(2).getString("nls"));
		// Of the two objects, only ROOTB is reported as the last version.
		Map<?, Boolean> lLast = h.nav.isLastVersion(h.enox, comps("ROOT", "ROOTB"));
		assertFalse(lLast.get(comp("ROOT")));
		assertTrue(lLast.get(comp("ROOTB")));
	}
}
