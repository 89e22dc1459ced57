/*
 * Exercises each lifecycle authoring operation on authoring-db.json through a TestHost opened in
 * an authoring transaction, then reads the database back to check the effect. The host is a field,
 * so each test instance gets its own, and changes made by one test do not reach another. Results
 * of revise, branch and duplicate are read through created, which follows the object return map
 * from a source pid to the new object. Errors that the services record instead of throwing are
 * read through h.errors(); refusals that abort the call are checked with assertThrows and their
 * exact messages.
 */
package com.lanvebex.enopsu.authoring.services.impl.v3;

import static com.lanvebex.enopsu.authoring.services.impl.v3.TestHost.comp;
import static com.lanvebex.enopsu.authoring.services.impl.v3.TestHost.comps;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.common.services.itf.utility.ENOXType;

import standin.DbConnection;
import standin.DbObject;

class ENOPSULifecycleAuthoringServicesTest {
	/**
	 * Opened in a field initializer, which is why the constructor must declare Exception.
	 */
	private final TestHost h = TestHost.opened();

	ENOPSULifecycleAuthoringServicesTest() throws Exception {
	}

	private static ENOXType type(String iSymbolicType) {
		// Only the symbolic name differs between the types built here; the Gizmo case shows that a
		// name no modeler serves is refused.
		return new ENOXType(iSymbolicType, "VPMReference", null, null, null);
	}

	private DbObject created(Map<String, Map<String, String>> iResult, String iSource) {
		// Two lookups: the map under sObjReturnMap gives the new id for iSource, and the database
		// gives the object with that id; a source missing from the map yields a null id.
		return h.db.object(iResult.get(ENOXDeclarations.sObjReturnMap).get(iSource));
	}

	@Test
	void reviseMakesTheNextRevisionInBulkAndPerTypeThroughTheGenericModeler() throws Exception {
		// R1 is at revision A, as the A.1 branch below shows, so its next revision is B.
		assertEquals("B", created(h.lifecycle.reviseComponentsBulk(h.enox, comps("R1")), "R1").revision);
		Map<String, Map<String, String>> lResult = h.lifecycle.reviseComponentsBulkPerType(h.enox,
				Map.of(type("Component"), Set.of(comp("R2")), type("Part"), Set.of(comp("SRC"))));
		assertEquals("B", created(lResult, "R2").revision);
		// SRC is expected to reach C, so it must already be at B in the data, which the import
		// test also relies on.
		assertEquals("C", created(lResult, "SRC").revision);
	}

	@Test
	void revisePerTypeRefusesATypeThatNoModelerServes() throws Exception {
		Exception e = assertThrows(Exception.class, () -> h.lifecycle.reviseComponentsBulkPerType(h.enox, Map.of(type("Gizmo"), Set.of(comp("R1")))));
		assertEquals("No modeler entry found for symbolic type: Gizmo", e.getMessage());
		// An empty list is refused with an exception instead of returning an empty map.
		assertThrows(Exception.class, () -> h.lifecycle.reviseComponentsBulk(h.enox, new ArrayList<IENOXComponentId>()));
	}

	@Test
	void newBranchIsAStudyVersionOfEachComponent() throws Exception {
		assertEquals("A.1", created(h.lifecycle.createNewBranchForComponents(h.enox, comps("R1")), "R1").revision);
	}

	@Test
	void duplicateCopiesTheComponentWithItsRepresentationInstance() throws Exception {
		Map<String, Map<String, String>> lResult = h.lifecycle.duplicateComponentsBulk(h.enox, comps("R1"));
		DbObject lCopy = created(lResult, "R1");
		// The copy gets a new name, so it differs from R1's name prd-1.
		assertNotEquals("prd-1", lCopy.name);
		// The relationship map sends the source instance RI1 to its copy; that copy starts at the
		// copied component but still points to the original shape S1.
		DbConnection lInstance = h.db.connection(lResult.get(ENOXDeclarations.sRelReturnMap).get("RI1"));
		assertEquals(lCopy.physicalid, lInstance.from);
		assertEquals("S1", lInstance.to);
	}

	@Test
	void duplicateFailsOnAnUnknownComponent() throws Exception {
		Exception e = assertThrows(IllegalStateException.class, () -> h.lifecycle.duplicateComponentsBulk(h.enox, comps("R1", "NOPE")));
		assertTrue(e.getMessage().startsWith("Errors found during duplication of object :"));
		// A null list throws as well; any exception type is accepted.
		assertThrows(Exception.class, () -> h.lifecycle.duplicateComponentsBulk(h.enox, null));
	}

	@Test
	void cloneKeepsTheLogicalIdWithoutConnections() throws Exception {
		DbObject lClone = h.db.object(h.lifecycle.cloneComponentWithStableLogicalId(h.enox, comp("R1")).getPublicId());
		assertEquals("L1", lClone.props.get("logicalid"));
		// The wildcard type with true covers every relationship leaving the clone, and none is
		// expected.
		assertTrue(h.db.connections(lClone, "*", true).isEmpty());
	}

	@Test
	void cloneV2MakesNamedClonesWithTheirComposedRepresentation() throws Exception {
		List<IENOXComponentId> lClones = h.lifecycle.cloneComponentWithStableLogicalId_v2(h.enox, comp("R1"), 2);
		assertEquals(2, lClones.size());
		for (IENOXComponentId c : lClones) {
			DbObject lClone = h.db.object(c.getPublicId());
			assertEquals("L1", lClone.props.get("logicalid"));
			assertEquals(lClone.name, lClone.attribute("PLMEntity.PLM_ExternalID"));
			List<DbConnection> lReps = h.db.connections(lClone, "VPMRepInstance", true);
			assertEquals("3DShape", h.db.object(lReps.get(0).to).type);
			// Unlike duplicate, each clone gets its own 3DShape instead of pointing to S1.
			assertNotEquals("S1", lReps.get(0).to);
		}
		// Asking for zero clones gives an empty list, not an error.
		assertTrue(h.lifecycle.cloneComponentWithStableLogicalId_v2(h.enox, comp("R1"), 0).isEmpty());
	}

	@Test
	void reserveReportsOnlyTheComponentsHeldByAnotherUser() throws Exception {
		Map<IENOXComponentId, String> lFailed = h.lifecycle.reserveUnreserveComponents(h.enox, true, comps("R1", "P2"));
		// P2 is held by another user, so it is the only failure, and R1 is then locked by the
		// context user.
		assertEquals("P2", lFailed.keySet().iterator().next().getPublicId());
		assertEquals(1, lFailed.size());
		assertEquals("jdoe", h.db.object("R1").locker);
		assertTrue(h.lifecycle.reserveUnreserveComponents(h.enox, false, comps("R1")).isEmpty());
		// Unreserving leaves the locker as an empty string, not null.
		assertEquals("", h.db.object("R1").locker);
	}

	@Test
	void reserveAndUnreserveBPSDocuments() throws Exception {
		h.lifecycle.reserveUnreserveBPSDocComponents(h.enox, true, comps("D1"));
		assertEquals("jdoe", h.db.object("D1").locker);
		h.lifecycle.reserveUnreserveBPSDocComponents(h.enox, false, comps("D1"));
		assertEquals("", h.db.object("D1").locker);
	}

	@Test
	void maturityChangeMovesTheComponentsAsSuperUser() throws Exception {
		Map<IENOXComponentId, String> lResult = h.lifecycle.changeComponentsMaturity(h.enox, Map.of(comp("R1"), "FROZEN"),
				Map.<String, Object>of(ENOXDeclarations.sExecuteAsSuperUser, true));
		assertEquals("FROZEN", lResult.get(comp("R1")));
		assertEquals("FROZEN", h.db.object("R1").current);
		// After the super-user change, the secondary context still reports the ordinary user, and
		// the test requires that.
		assertEquals("jdoe", h.enox.getSecondaryContext().getUser());
	}

	@Test
	void maturityChangeToAnUnknownStateIsAnErrorOnTheContext() throws Exception {
		// An unknown state is recorded on the context instead of thrown, so R1 is absent from the
		// result and stays IN_WORK.
		assertTrue(h.lifecycle.changeComponentsMaturity(h.enox, Map.of(comp("R1"), "GONE"), null).isEmpty());
		assertEquals(List.of("No state GONE in policy VPLM_SMB"), h.errors());
		assertEquals("IN_WORK", h.db.object("R1").current);
	}

	@Test
	void collaborativeSpaceChangeMovesOnlyComponentsOfAnotherSpace() throws Exception {
		Map<IENOXComponentId, String> lResult = h.lifecycle.changeComponentsCS(h.enox, Map.of(comp("R1"), "Team", comp("R2"), "Common Space"));
		assertEquals("Team", h.db.object("R1").project);
		assertEquals("Company", h.db.object("R1").organization);
		// The returned map holds only R2 with Common Space, not R1; R1's project still changes to
		// Team while its organization stays Company.
		assertEquals(Map.of(comp("R2"), "Common Space"), lResult);
	}

	@Test
	void deleteRemovesTheComponentsAndReportsUnknownOnes() throws Exception {
		h.lifecycle.deleteComponents(h.enox, comps("R2"));
		assertNull(h.db.object("R2"));
		// Deleting R2 also removes its instance I2.
		assertNull(h.db.connection("I2"));
		h.lifecycle.deleteComponents(h.enox, comps("NOPE"));
		// An unknown pid does not throw; the service records No object NOPE on the context.
		assertEquals(List.of("No object NOPE"), h.errors());
	}

	@Test
	void importVersioningGivesTheTargetTheOrderAndRevisionOfTheSource() throws Exception {
		DbObject lVersion = h.db.object(h.lifecycle.manageItemVersioningForImport(h.enox, comp("R1"), comp("SRC")).getPublicId());
		assertEquals("prd-1", lVersion.name);
		assertEquals("B", lVersion.revision);
		// The new version keeps the target name prd-1 and takes the source's revision B and major
		// order 1.
		assertEquals("1", lVersion.props.get("majororder"));
	}

	private static List<IENOXInstanceId> instances(String... iPids) throws Exception {
		List<IENOXInstanceId> lIds = new ArrayList<IENOXInstanceId>();
		for (String lPid : iPids)
			lIds.add(ENOXServicesProvider.createInstanceId(ENOXDeclarations.sENOPSUModelName, lPid));
		return lIds;
	}

	@Test
	void instanceIntegrityAlignsTheReservationOfInstancesWithTheirXCADParent() throws Exception {
		h.lifecycle.setXCADInstanceIntegrity(h.enox, instances("I1", "I3"));
		assertEquals("jdoe", h.db.connection("I1").props.get("reservedby"));
		assertEquals("work", h.db.connection("I1").props.get("reservedcomment"));
		// I3 ends unreserved, with its reserved flag stored as the string FALSE.
		assertEquals("FALSE", h.db.connection("I3").props.get("reserved"));
		Exception e = assertThrows(Exception.class, () -> h.lifecycle.setXCADInstanceIntegrity(h.enox, instances("I2")));
		// The double space is part of the expected message, so any change to that message must
		// keep it.
		assertEquals("Error: cannot lock instance  because parent is locked by another user", e.getMessage());
	}
}
