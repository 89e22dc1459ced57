/*
 * Tests the expand services against a TestHost fixture. Each test opens its own host, so errors
 * recorded by one test do not carry over to another. Results are compared through paths, which
 * renders each path as a string such as ROOT/I1/P1.
 */
package com.lanvebex.enopsu.navigation.services.impl.v1;

import static com.lanvebex.enopsu.navigation.services.impl.v1.TestHost.comps;
import static com.lanvebex.enopsu.navigation.services.impl.v1.TestHost.paths;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.def.IENOXExpandResult;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;

class ENOPSUExpandNavigationServicesTest {

	/**
	 * Turns the root names into a set through comps, so the roots carry no order and duplicate
	 * names collapse into one.
	 */
	private static IENOXExpandResult expand(TestHost h, int iLevel, Map<String, Object> iParams, String... iRoots) throws Exception {
		return h.nav.lightExpand(h.enox, iLevel, new HashSet<>(comps(iRoots)), iParams);
	}

	@Test
	void lightExpandGivesTheOccurrencePathsDownToTheLevel() throws Exception {
		TestHost h = TestHost.opened();
		// Covers the level values: 0 returns only the root, 1 returns one level of instances, -1
		// reaches SH1 under P1 through RI1, and -2 returns null.
		assertEquals(List.of("ROOT"), paths(expand(h, 0, new HashMap<>(), "ROOT")));
		assertEquals(List.of("ROOT/I1/P1", "ROOT/I2/RAW1"), paths(expand(h, 1, new HashMap<>(), "ROOT")));
		assertEquals(List.of("ROOT/I1/P1/RI1/SH1", "ROOT/I2/RAW1"), paths(expand(h, -1, new HashMap<>(), "ROOT")));
		assertNull(expand(h, -2, new HashMap<>(), "ROOT"));
	}

	@Test
	void lightExpandStopsAtLoopsAndFiltersRawMaterial() throws Exception {
		TestHost h = TestHost.opened();
		// The expand goes from LOOPA through LOOPB and back to LOOPA, and the path ends when LOOPA
		// comes up a second time.
		assertEquals(List.of("LOOPA/LI1/LOOPB/LI2/LOOPA"), paths(expand(h, -1, new HashMap<>(), "LOOPA")));
		// With FitlerNotInCAD set, the ROOT/I2/RAW1 path is gone while the full-depth path stays.
		assertEquals(List.of("ROOT/I1/P1/RI1/SH1"), paths(expand(h, -1, new HashMap<>(Map.of("FitlerNotInCAD", true)), "ROOT")));
	}

	@Test
	void aFilterRootIsNotExpandedAndAnUnknownRootIsReportedInAPartialAnswer() throws Exception {
		TestHost h = TestHost.opened();
		assertEquals(List.of("FILTER1"), paths(expand(h, -1, new HashMap<>(), "FILTER1")));
		Map<String, Object> lPartial = new HashMap<>(Map.of(ENOXDeclarations.Expand_PartialAnswer, true));
		// In a partial answer, the unknown root NOPE does not stop the call: ROOT's paths still
		// come back, and the first recorded error carries the retrieve-object action.
		assertEquals(List.of("ROOT/I1/P1", "ROOT/I2/RAW1"), paths(expand(h, 1, lPartial, "ROOT", "NOPE")));
		assertEquals(ENOXDeclarations.sErrorRetrieveObject, h.enox.getErrors().get(0).get(ENOXDeclarations.sErrorFunctionalActionKey));
	}

	@Test
	void lightExpandInContextExpandsTheLeafOfAnOccurrence() throws Exception {
		TestHost h = TestHost.opened();
		List<List<IENOXObjectId>> lOccurrence = List.of(List.of(h.id("ROOT"), h.id("I1"), h.id("P1")));
		assertEquals(List.of("ROOT/I1/P1"), paths(h.nav.lightExpandInContext(h.enox, 0, lOccurrence, new HashMap<>())));
		// At level 1, the paths start from the leaf P1 rather than from ROOT.
		assertEquals(List.of("P1/RI1/SH1"), paths(h.nav.lightExpandInContext(h.enox, 1, lOccurrence, new HashMap<>())));
	}

	@Test
	void expandWithAnAdvancedFilter() throws Exception {
		TestHost h = TestHost.opened();
		ENOPSUExpandFilterNavigationServices lFilter = new ENOPSUExpandFilterNavigationServices();
		String lAnswer = lFilter.executeCVExpandWithFilter(h.enox, "FILTER1");
		assertEquals("ROOT", lFilter.getFilterRootID());
		List<List<Map<String, String>>> lPaths = lFilter.parseExpandResult(lAnswer);
		assertEquals(List.of(Map.of("ROOT", "VPMReference"), Map.of("I1", "VPMInstance"), Map.of("P1", "VPMReference")), lPaths.get(0));
		assertEquals(lPaths.get(0), lPaths.get(1), "the 3DShape of a 3DPart and its rep instance are left out");
		// Besides the filtered path, the filter id itself comes back as its own entry.
		assertEquals(List.of("ROOT/I1/P1", "FILTER1"), paths(h.nav.executeExpandFilter(h.enox, List.of("FILTER1"))));
	}

	@Test
	void aFilterWithoutSpecificationIsReportedAndKeptAsANode() throws Exception {
		TestHost h = TestHost.opened();
		assertEquals(List.of("ROOT/I1/P1", "FILTER1", "FILTER2"), paths(h.nav.executeExpandFilterV2(h.enox, List.of("FILTER1", "FILTER2"))));
		assertEquals(ENOXDeclarations.sErrorExcuteFilter, h.enox.getErrors().get(0).get(ENOXDeclarations.sErrorFunctionalActionKey));
		// An empty filter id throws, whereas an empty JSON object parses to an empty list of
		// paths.
		assertThrows(Exception.class, () -> new ENOPSUExpandFilterNavigationServices().executeCVExpandWithFilter(h.enox, ""));
		assertEquals(List.of(), new ENOPSUExpandFilterNavigationServices().parseExpandResult("{}"));
	}
}
