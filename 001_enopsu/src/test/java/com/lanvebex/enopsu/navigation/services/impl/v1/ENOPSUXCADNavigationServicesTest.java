/*
 * Exercises the XCAD navigation services, looked up from ENOXNavigationServicesProvider for
 * version v1 and the ENOPSU model, against a TestHost opened with a CAD origin in its context. The
 * areas covered are dependency links, families, authoring files and searches, and the operations
 * that bring a CAD structure up to date. The tests also cover consolidated stamps, checkout
 * tickets, stream attributes, XCAD properties and synchro statuses, engineering connections,
 * derived outputs, templates and aggregation rules. JUnit creates a new instance for each test, so
 * the field initialisers open a fresh host every time. The structure update test also reads the
 * host database directly.
 */
package com.lanvebex.enopsu.navigation.services.impl.v1;

import static com.lanvebex.enopsu.navigation.services.impl.v1.TestHost.comp;
import static com.lanvebex.enopsu.navigation.services.impl.v1.TestHost.comps;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXOperationXCAD;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;

import com.lanvebex.enox.common.services.itf.utility.ENOXBaseType;
import com.lanvebex.enox.common.services.itf.utility.ENOXComponentSynchroStatus;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXDerivedOutputProperties;
import com.lanvebex.enox.common.services.itf.utility.ENOXJobDerivedOutput;
import com.lanvebex.enox.common.services.itf.utility.ENOXRelationSynchroStatus;
import com.lanvebex.enox.common.services.itf.utility.ENOXStreamInformation;
import com.lanvebex.enox.common.services.itf.utility.ENOXTicketInformation;
import com.lanvebex.enox.common.services.itf.utility.ENOXRelationType;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationServicesProvider;

class ENOPSUXCADNavigationServicesTest {
	/**
	 * The CAD origin set here is the context origin that reverse dependency navigation keeps.
	 */
	TestHost h = TestHost.opened(Map.of(ENOXDeclarations.sCADOrigin, "SOLIDWORKS"));
	/**
	 * The service is looked up by version and model name and is always used with the host's h.enox
	 * context.
	 */
	IENOXXCADNavigationServices xcad = ENOXNavigationServicesProvider.getENOXXCADNavigationServices("v1", ENOXDeclarations.sENOPSUModelName);

	/**
	 * The field initialisers can throw checked exceptions, so Java requires this constructor to
	 * declare them.
	 */
	ENOPSUXCADNavigationServicesTest() throws Exception {
	}

	@Test
	void dependencyLinksOfAComponent() throws Exception {
		// With no relation types given, ASM's links point only to P2.
		Map<?, ?> lPointed = xcad.completeDependencyLinks(h.enox, comps("ASM"), null).get(comp("ASM"));
		assertEquals(Set.of(comp("P2")), lPointed.keySet());
		// A typed link is found whatever its CAD origin; the reverse navigation keeps the links of the context's CAD origin.
		Map<?, ?> lTyped = xcad.completeDependencyLinks(h.enox, comps("ASM"), List.of(new ENOXRelationType("Other", "XCADDependencyLink", false))).get(comp("ASM"));
		assertEquals(Set.of(comp("P3")), lTyped.keySet());
		// Within each pointed component, the links are keyed by dependency link ids built from the
		// model name, which is why L2 is looked up through createDependencyLinkId.
		assertTrue(((Map<?, ?>) lTyped.get(comp("P3"))).containsKey(ENOXServicesProvider.createDependencyLinkId(ENOXDeclarations.sENOPSUModelName, "L2")));
		// With true in the relation type, the navigation runs backwards, from P2 to ASM, which
		// points to it.
		assertEquals(Set.of(comp("ASM")), xcad.completeDependencyLinks(h.enox, comps("P2"), List.of(new ENOXRelationType("Reference", "XCADDependencyLink", true))).get(comp("P2")).keySet());
		// The result still holds P3's key, but with an empty map rather than no entry.
		assertEquals(Map.of(), xcad.completeDependencyLinks(h.enox, comps("P3"), List.of(new ENOXRelationType("Other", "XCADDependencyLink", true))).get(comp("P3")));
		// A null component list throws.
		assertThrows(Exception.class, () -> xcad.completeDependencyLinks(h.enox, null, null));
	}

	@Test
	void familyItemsActiveItemAndStability() throws Exception {
		// FAM has items IT1 and IT2, with IT1 active. Each item leads back to FAM, both by id and
		// by plain public id string.
		assertEquals(Set.of(comp("IT1"), comp("IT2")), xcad.getXCADFamilyItems(h.enox, comp("FAM")));
		assertEquals(comp("IT1"), xcad.getXCADFamilyActiveItem(h.enox, comp("FAM")));
		assertEquals(comp("FAM"), xcad.getXCADFamily(h.enox, comp("IT2")));
		assertTrue(xcad.isFamilyStable(h.enox, comp("FAM")));
		assertEquals("FAM", xcad.getFamilyFromItem(h.enox, "IT2"));
		// IT1 is an item, not a family, so asking it for an active item gives null rather than an
		// exception; null ids do throw.
		assertNull(xcad.getXCADFamilyActiveItem(h.enox, comp("IT1")));
		assertThrows(Exception.class, () -> xcad.getXCADFamilyItems(h.enox, null));
		assertThrows(Exception.class, () -> xcad.getXCADFamily(h.enox, null));
	}

	@Test
	void authoringFileNameAndSearch() throws Exception {
		// ASM's authoring file name includes its CAD extension; P3 gets an empty string rather
		// than an exception.
		assertEquals("asm.SLDASM", xcad.getXCADAuthoringFileName(h.enox, comp("ASM")));
		// The lower-case pattern as* finds ASM with the flag false, the upper-case AS* with the
		// flag true finds nothing, and a null flag throws.
		assertEquals(List.of("ASM"), xcad.searchObjectIdentifiers(h.enox, List.of("VPMReference"), Map.of(ENOXDeclarations.sName, "as*"), false));
		assertEquals(List.of(), xcad.searchObjectIdentifiers(h.enox, List.of("VPMReference"), Map.of(ENOXDeclarations.sName, "AS*"), true));
		// A Document search with no criteria returns an empty list.
		assertEquals(List.of(), xcad.searchObjectIdentifiers(h.enox, List.of("Document"), Map.of(), false));
		assertThrows(Exception.class, () -> xcad.searchObjectIdentifiers(h.enox, List.of("VPMReference"), Map.of(), null));
		assertEquals("", xcad.getXCADAuthoringFileName(h.enox, comp("P3")));
	}

	@Test
	void xcadFormsOfRevisionLabelsIntentAndLightExpand() throws Exception {
		// The first label matches the one the lifecycle test expects from the general service, and
		// ASM's next label is B.
		assertEquals("A.1", xcad.getFirstRevisionLabel(h.enox, "VPMReference"));
		assertEquals("B", xcad.getNextAvailableRevisionLabels(h.enox, comps("ASM")).get(comp("ASM")));
		assertTrue(xcad.getListAttributesFromIntent(h.enox, "Search_UPS").contains(ENOXDeclarations.sName));
		// Depth 1 from ASM reaches P3 through the instance I3.
		assertTrue(TestHost.paths(xcad.lightExpand(h.enox, 1, Set.of(comp("ASM")), new HashMap<>())).contains("ASM/I3/P3"));
		// A null start set throws.
		assertThrows(Exception.class, () -> xcad.lightExpand(h.enox, 1, null, new HashMap<>()));
	}

	@Test
	void operationsToUpdateAnXCADStructure() throws Exception {
		// Keys are CAD ids and values are the components each CAD instance should point to; U7 and
		// U9 both point to P2.
		Map<String, IENOXComponentId> lComponents = Map.of("U1", comp("XP1"), "U2", comp("P3"), "U7", comp("P2"), "U9", comp("P2"));
		Map<String, String> lOperations = new HashMap<>();
		for (IENOXOperationXCAD o : xcad.getOperationsToUpdateXCADStructure(h.enox, comp("ASM"), lComponents, null, null))
			lOperations.put(o.getXCADId(), o.getOperationKind() + (o.getObjectId() == null ? "" : " " + o.getObjectId().getPublicId()));
		// The trace follows REP's stored mapping below. U1's entry already points to XP1, so it is
		// an UPDATE of XI1. U2's entry points to P2 but P3 is asked for, so XI2 is replaced. U7
		// and U9 have no entry, so both are created even though they share P2.
		assertEquals(Map.of("U1", "UPDATE XI1", "U2", "REPLACE XI2", "U7", "CREATE", "U9", "CREATE"), lOperations);
		// Each XCADMapping entry is pipe-separated, starting with the CAD id and then the ENOX id,
		// and ending with the pointed component.
		assertEquals(List.of("U0|ASM|s0", "U1|XI1|i1|XP1", "U2|XI2|i2|P2"), h.db.object("REP").attributes.get("XCADMapping"));
		// Under an unknown parent there is no stored mapping to match, so U1 becomes a creation.
		List<IENOXOperationXCAD> lUnknownParent = xcad.getOperationsToUpdateXCADStructure(h.enox, comp("NOPE"), Map.of("U1", comp("XP1")), null, null);
		assertEquals(IENOXOperationXCAD.Kind.CREATE, lUnknownParent.get(0).getOperationKind());
	}

	@Test
	void consolidatedStampComparedWithPaths() throws Exception {
		// REP's stamp aggregates ASM and F1; only ASM's structure is given.
		Map<IENOXComponentId, String> lStamps = Map.of(comp("REP"), "ASM,ASM/XI1/XP1,F1,F1/X/C1");
		Map<IENOXComponentId, IENOXComponentId> lMapping = Map.of(comp("ASM"), comp("REP"), comp("F1"), comp("REP"));
		// Results are keyed by the consolidated component. ASM's given path ASM/XI1/XP1 is already
		// in REP's stamp, so REP is true.
		Map<?, Boolean> lSubset = xcad.compareConsolidatedStampWithPathsandReturnDiffInfo(h.enox, Map.of(comp("ASM"), List.of(List.of(h.id("ASM"), h.id("XI1"), h.id("XP1")))),
				lMapping, lStamps);
		assertEquals(Map.of(comp("REP"), true), lSubset);
		// Adding ASM/I3/P3, which the stamp lacks, makes REP false.
		Map<?, Boolean> lAdded = xcad.compareConsolidatedStampWithPathsandReturnDiffInfo(h.enox, Map.of(comp("ASM"), List.of(List.of(h.id("ASM"), h.id("XI1"), h.id("XP1")),
				List.of(h.id("ASM"), h.id("I3"), h.id("P3")))), lMapping, lStamps);
		assertEquals(Map.of(comp("REP"), false), lAdded);
		// Null paths throw.
		assertThrows(Exception.class, () -> xcad.compareConsolidatedStampWithPathsandReturnDiffInfo(h.enox, null, lMapping, lStamps));
	}

	@Test
	void bulkOperationsToUpdateXCADStructures() throws Exception {
		// The instance description uses literal keys for the pointed component and the instance
		// id.
		Map<String, Object> lInstance = Map.of("Is instance of component identifier", comp("XP1"), "Instance identifier", h.id("XI1"));
		// With no consolidated mapping and no stamps, U1 keeps XI1 and is updated. XI2, which the
		// input does not mention, is reported as a deletion under its CAD id U2.
		Map<?, List<IENOXOperationXCAD>> lOperations = xcad.getOperationsToUpdateXCADStructures(h.enox, Map.of(comp("ASM"), Map.of("U1", lInstance)), Map.of(), Map.of(), null);
		Map<String, String> lKinds = new HashMap<>();
		for (IENOXOperationXCAD o : lOperations.get(comp("ASM")))
			lKinds.put(o.getXCADId(), o.getOperationKind() + (o.getObjectId() == null ? "" : " " + o.getObjectId().getPublicId()));
		assertEquals(Map.of("U1", "UPDATE XI1", "U2", "DELETE XI2"), lKinds);
		// With the stamp of the last save, the unmapped XCAD instance I3 that the CAD file no longer holds is deleted too.
		Map<String, Object> lInstance2 = Map.of("Is instance of component identifier", comp("P2"), "Instance identifier", h.id("XI2"));
		lOperations = xcad.getOperationsToUpdateXCADStructures(h.enox, Map.of(comp("ASM"), Map.of("U1", lInstance, "U2", lInstance2)), Map.of(comp("ASM"), comp("REP")),
				Map.of(comp("REP"), "ASM,ASM/XI1/XP1,ASM/XI2/P2,ASM/I3/P3"), null);
		lKinds.clear();
		// Each operation here carries an object id. The deletion of I3 has no CAD id, so its key
		// starts with null.
		for (IENOXOperationXCAD o : lOperations.get(comp("ASM")))
			lKinds.put(o.getXCADId() + " " + o.getObjectId().getPublicId(), o.getOperationKind().toString());
		assertEquals(Map.of("U1 XI1", "UPDATE", "U2 XI2", "UPDATE", "null I3", "DELETE"), lKinds);
		// A null component-to-consolidated map throws, even though the structure input is empty.
		assertThrows(Exception.class, () -> xcad.getOperationsToUpdateXCADStructures(h.enox, Map.of(), null, Map.of(), null));
	}

	@Test
	void checkoutTicketsOfAuthoringDerivedAndDocumentFiles() throws Exception {
		ENOXStreamInformation lAuthoring = new ENOXStreamInformation("c1", "Authoring", null, comp("ASM"), "SOLIDWORKS");
		ENOXStreamInformation lDerived = new ENOXStreamInformation("c2", "Derived", "PDF", comp("ASM"), "SOLIDWORKS");
		// One component with two streams gives two tickets. The resolved file names are written
		// back into the passed stream objects, as the next lines read.
		Map<ENOXTicketInformation, List<ENOXStreamInformation>> lTickets = xcad.checkOutXCADFilesForMultipleTickets(h.enox, Map.of(comp("ASM"), List.of(lAuthoring, lDerived)), false);
		assertEquals(2, lTickets.size());
		assertEquals("asm.SLDASM", lAuthoring.getStreamName());
		assertEquals("asm.pdf", lDerived.getStreamName());
		// The authoring ticket names REP, not ASM, before the file name.
		assertTrue(lTickets.keySet().stream().anyMatch(t -> "REP/asm.SLDASM".equals(t.getsTicket())));
		Map<ENOXTicketInformation, List<ENOXStreamInformation>> lDocuments = xcad.getCheckoutTicketForBPSDocuments(h.enox, comps("DOC"), false);
		ENOXStreamInformation lUnknownKind = new ENOXStreamInformation("c3", "Foo", null, comp("ASM"), "SOLIDWORKS");
		// An unknown stream kind throws, both when checking out and when retrieving attributes.
		assertThrows(Exception.class, () -> xcad.checkOutXCADFilesForMultipleTickets(h.enox, Map.of(comp("ASM"), List.of(lUnknownKind)), false));
		assertThrows(Exception.class, () -> xcad.retrieveStreamAttributes(h.enox, Map.of("c3", lUnknownKind)));
		// DOC yields a ticket whose only stream is the document's file.
		ENOXTicketInformation lTicket = lDocuments.keySet().iterator().next();
		assertEquals("DOC/spec.pdf", lTicket.getsTicket());
		assertEquals("http://localhost/fcs", lTicket.getsActionURL());
		assertEquals("spec.pdf", lDocuments.get(lTicket).get(0).getStreamName());
		// An empty component list throws.
		assertThrows(Exception.class, () -> xcad.getCheckoutTicketForBPSDocuments(h.enox, List.of(), false));
	}

	@Test
	void streamAttributesOfComponents() throws Exception {
		ENOXStreamInformation lAuthoring = new ENOXStreamInformation("c1", "Authoring", null, comp("ASM"), "SOLIDWORKS");
		// Name, size and checksum are read back from the passed stream object after the call.
		xcad.retrieveStreamAttributes(h.enox, Map.of("c1", lAuthoring));
		assertEquals(List.of("asm.SLDASM", "100", "abc"), List.of(lAuthoring.getStreamName(), lAuthoring.getFileSize(), lAuthoring.getFileChecksum()));
		List<String> lStreams = new ArrayList<>();
		// Components are grouped by CAD origin. ASM's streams come back in the order authoring,
		// visualisation, derived, each with its own size.
		for (ENOXStreamInformation s : xcad.retrieveAllStreamAttributes(h.enox, Map.of("SOLIDWORKS", comps("ASM"))).get(comp("ASM")))
			lStreams.add(s.getStreamKind() + " " + s.getStreamName() + " " + s.getFileSize());
		assertEquals(List.of("Authoring asm.SLDASM 100", "Visu asm.cgr 7", "Derived asm.pdf 5"), lStreams);
	}

	@Test
	void propertiesWithXCADData() throws Exception {
		IENOXObjectId lAsm = h.id("ASM"), lPart = h.id("XP1");
		Map<String, List<String>> lInternal = Map.of("InternalComponentAttributes", List.of("CADUUId", ENOXDeclarations.sXCADFileName, ENOXDeclarations.sHashcode,
				ENOXDeclarations.sConsolidatedStamp, ENOXDeclarations.sAuthFileSize, ENOXDeclarations.sXCADVersion), "InternalInstanceAttributes",
				List.of("CADUUId", ENOXDeclarations.sPointedDocId, ENOXDeclarations.sXCADGenericInstExtensionBallooning));
		// Both computation modes are set to All, so the file size and the full consolidated stamp
		// are computed.
		Map<String, Object> lParameters = Map.of(ENOXDeclarations.sXCADFileSizeComputationParameters, Map.of(ENOXDeclarations.sXCADFileSizeComputationMode,
				ENOXDeclarations.sXCADFileSizeComputationAll), ENOXDeclarations.sXCADConsolidatedStampComputationParameters,
				Map.of(ENOXDeclarations.sXCADConsolidatedStampComputationMode, ENOXDeclarations.sXCADConsolidatedStampComputationAll));
		// There are three paths under ASM: XI1 to XP1, XI2 to P2 and I3 to P3.
		List<List<IENOXObjectId>> lPaths = List.of(List.of(lAsm, h.id("XI1"), lPart), List.of(lAsm, h.id("XI2"), h.id("P2")), List.of(lAsm, h.id("I3"), h.id("P3")));
		Map<IENOXObjectId, Map<String, Object>> r = xcad.getENOXProperties(h.enox, lPaths, lInternal, null, lParameters);
		List<String> lStatuses = new ArrayList<>();
		// The status list mixes kinds. A relation status prints as its status followed by the
		// relation id, or the CAD uuid when there is no id. The component status prints as object
		// status and structure status.
		for (Object o : (List<?>) r.get(lAsm).get("XCADSynchroStatus"))
			lStatuses.add(o instanceof ENOXComponentSynchroStatus ? ((ENOXComponentSynchroStatus) o).getObjectStatus() + "/" + ((ENOXComponentSynchroStatus) o).getStructureStatus()
					: ((ENOXRelationSynchroStatus) o).getRelationStatus() + " " + (((ENOXRelationSynchroStatus) o).getRelationId() == null ? ((ENOXRelationSynchroStatus) o).getCadUuid()
							: ((ENOXRelationSynchroStatus) o).getRelationId().getPublicId()));
		// XI2 is modified, U9 is deleted and reported by CAD uuid because it has no relation id,
		// I3 is new, and ASM exists with a modified structure.
		assertEquals(List.of("MODIFIED XI2", "DELETED U9", "NEW I3", "EXIST/MODIFIED"), lStatuses);
		assertEquals("U0", internal(r, lAsm, "CADUUId"));
		assertEquals("asm.SLDASM", internal(r, lAsm, ENOXDeclarations.sXCADFileName));
		// ASM's 3DPart shape gives the authoring file's MD5 as stored; XP1's other representation gives its stream's MD5 upper-cased.
		assertEquals(List.of("{MD5}abc", "9E1F", "p1.SLDPRT"), List.of(internal(r, lAsm, ENOXDeclarations.sHashcode), internal(r, lPart, ENOXDeclarations.sHashcode),
				internal(r, lPart, ENOXDeclarations.sXCADFileName)));
		assertEquals("U1", internal(r, h.id("XI1"), "CADUUId"));
		assertEquals("UP", internal(r, lPart, "CADUUId"));
		// The full stamp lists ASM and then its paths in sorted order, so ASM/I3/P3 comes before
		// ASM/XI1/XP1 even though it was given last.
		assertEquals(List.of("100", "2024", "ASM,ASM/I3/P3,ASM/XI1/XP1,ASM/XI2/P2"), List.of(internal(r, lAsm, ENOXDeclarations.sAuthFileSize),
				internal(r, lAsm, ENOXDeclarations.sXCADVersion), internal(r, lAsm, ENOXDeclarations.sConsolidatedStamp)));
		assertEquals(List.of("DOCX", "B1"), List.of(internal(r, h.id("XI1"), ENOXDeclarations.sPointedDocId), internal(r, h.id("XI1"), ENOXDeclarations.sXCADGenericInstExtensionBallooning)));
		// Null internal attributes throw.
		assertThrows(Exception.class, () -> xcad.getENOXProperties(h.enox, List.of(List.of(lAsm)), null, null, new HashMap<>()));
		// Partial mode is given no ids to skip, so it gives the same stamp as All.
		Map<String, Object> lPartial = Map.of(ENOXDeclarations.sXCADConsolidatedStampComputationParameters,
				Map.of(ENOXDeclarations.sXCADConsolidatedStampComputationMode, ENOXDeclarations.sXCADConsolidatedStampComputationPartial));
		assertEquals("ASM,ASM/I3/P3,ASM/XI1/XP1,ASM/XI2/P2", internal(xcad.getENOXProperties(h.enox, lPaths, lInternal, null, lPartial), lAsm, ENOXDeclarations.sConsolidatedStamp),
				"a partial stamp without skipped ids skips none");
	}

	/**
	 * If the id, the InternalAttributes group or the name is missing, the chained get or the
	 * getPropertyValue call throws NullPointerException.
	 */
	private static Object internal(Map<IENOXObjectId, Map<String, Object>> iResult, IENOXObjectId iId, String iName) {
		return ((IENOXProperty) ((Map<?, ?>) iResult.get(iId).get("InternalAttributes")).get(iName)).getPropertyValue();
	}

	@Test
	void engineeringConnections() throws Exception {
		// P3 has the single engineering connection EC1. isEC marks EC1 true and P3 false, and a
		// null context throws.
		assertEquals(Map.of(comp("P3"), List.of(comp("EC1"))), xcad.getXCADECs(h.enox, comps("P3")));
		assertEquals(Map.of(comp("EC1"), true, comp("P3"), false), xcad.isEC(h.enox, comps("EC1", "P3")));
		assertThrows(Exception.class, () -> xcad.isEC(null, comps("EC1")));
	}

	@Test
	void derivedFormatRulesDerivedOutputsAndJobStatus() throws Exception {
		// The rules file attached to REP is read through the secondary context rather than through
		// h.enox itself.
		assertEquals("{\"PDF\": [\"SLDASM\"]}", xcad.getDerivedFormatRulesAsJson(h.enox.getSecondaryContext(), "REP", "rules.json"));
		// The result holds a DODetails list and a JobDetails list, each made of maps keyed by
		// component public id.
		Map<String, List<Map<String, List<Object>>>> lStatus = xcad.getDerivedOutputAndJobStatus(h.enox, Map.of("Component", comps("ASM")), false);
		ENOXDerivedOutputProperties lOutput = (ENOXDerivedOutputProperties) lStatus.get("DODetails").get(0).get("ASM").get(0);
		assertEquals(List.of("asm.pdf", "PDF"), List.of(lOutput.getDoFileName(), lOutput.getFormat()));
		ENOXJobDerivedOutput lJob = (ENOXJobDerivedOutput) lStatus.get("JobDetails").get(0).get("ASM").get(0);
		assertEquals(List.of("job1", "Succeeded", "PDF"), List.of(lJob.getTitle(), lJob.getJobStatus(), lJob.getTargetFormat()));
		// With 3D shapes added, the first DODetails map holds outputs for both ASM and SH1.
		List<Map<String, List<Object>>> lOutputs = xcad.getDerivedOutputAndJobStatus(h.enox, Map.of("Component", comps("ASM"), "3DShape", comps("SH1")), false).get("DODetails");
		assertEquals(2, lOutputs.size(), "one map of the outputs, then the one of families and assemblies");
		assertEquals(Set.of("ASM", "SH1"), lOutputs.get(0).keySet());
		// Null input returns null rather than throwing.
		assertNull(xcad.getDerivedOutputAndJobStatus(h.enox, null, false));
	}

	@Test
	void componentIdsFromImportIds() throws Exception {
		// Import ids are resolved for the Toolbox kind: SRC2 has no match and is left out, and any
		// other kind throws.
		assertEquals(Map.of("SRC1", comp("P3")), xcad.getENOXComponentIdsFromImportIds(h.enox, List.of("SRC1", "SRC2"), "Toolbox"));
		assertThrows(Exception.class, () -> xcad.getENOXComponentIdsFromImportIds(h.enox, List.of("SRC1"), "Other"));
	}

	@Test
	void synchronisationChecks() throws Exception {
		// XP1 is synchronized with its structure and ASM is not.
		assertEquals(Map.of(comp("XP1"), true, comp("ASM"), false), xcad.isXCADComponentsSynchronizedWithStructure(h.enox, Set.of(comp("XP1"), comp("ASM")), "SOLIDWORKS"));
		// Both references are returned as synchronized.
		assertEquals(comps("XP1", "ASM"), xcad.areXCADReferencesSynchronized(h.enox, comps("XP1", "ASM"), "SOLIDWORKS"));
		// Given paths, the call returns the instance ids found synchronized, here XI1.
		assertEquals(List.of(h.id("XI1")), xcad.isXCADInstancesSynchronized(h.enox, List.of(List.of(h.id("ASM"), h.id("XI1"), h.id("XP1")))));
		assertEquals(Map.of(comp("ASM"), true), xcad.isLastVersion(h.enox, comps("ASM")));
		assertThrows(Exception.class, () -> xcad.isXCADComponentsSynchronizedWithStructure(h.enox, null, "SOLIDWORKS"));
	}

	@Test
	void xcadTemplatesTheirFilesAndToolboxSettings() throws Exception {
		// With an empty filter, the first template in the SLDPRT group is TPL, flagged as last.
		Map<String, String> lTemplate = xcad.getXCADTemplate(h.enox, Set.of()).get("SLDPRT").get(0);
		assertEquals(List.of("TPL", "TRUE"), List.of(lTemplate.get(ENOXDeclarations.sGetPhysicalId), lTemplate.get(ENOXDeclarations.sGetIsLast)));
		lTemplate = xcad.getXCADTemplatePerCADOriginAndType(h.enox, Map.of("SOLIDWORKS", List.of("SLDPRT")), null).get("SOLIDWORKS").get("SLDPRT").get(0);
		assertEquals(List.of("TPL", "Part template", "RELEASED"), List.of(lTemplate.get(ENOXDeclarations.sGetPhysicalId), lTemplate.get(ENOXDeclarations.sGetTitle), lTemplate.get(ENOXDeclarations.sGetMaturity)));
		// The template's files are checked out to local files keyed by stream kind, and their text
		// contents are read back.
		Map<String, File> lFiles = xcad.checkoutFilesFromTemplate(h.enox, "TPL", Set.of("TYPE_COMPONENT_LIKE"), "SOLIDWORKS");
		assertEquals("solid", Files.readString(lFiles.get("Authoring").toPath()));
		assertEquals("mesh", Files.readString(lFiles.get("Visu").toPath()));
		Map<String, String> lSettings = new HashMap<>();
		// Settings come back through the passed map: the source's state and one more setting.
		xcad.getSettingsForSource(h.enox, "XP1", lSettings);
		assertEquals(Map.of("state", "RELEASED", "cs", "Common"), lSettings);
		// An empty origin-to-types map throws.
		assertThrows(Exception.class, () -> xcad.getXCADTemplatePerCADOriginAndType(h.enox, Map.of(), null));
	}

	@Test
	void xcadAggregationRules() throws Exception {
		// F1 satisfies every rule and leaves no error.
		assertTrue(xcad.checkXCADAggregationRules(h.enox, Set.of(comp("F1"))));
		assertTrue(h.enox.getErrors().isEmpty());
		// One father a rule: an XCAD drawing under a father without SOLIDWORKS, a SOLIDWORKS child under a CATIA one, a child without origin,
		// a parent without the father's first origin.
		List<String> lFathers = List.of("F2", "F3", "F4", "F5");
		// Each failing father adds exactly one error, numbered by its rule. After the i-th father
		// there are i+1 errors, and the last names rule i+1, so F2 gives rule 1 and F5 gives rule
		// 4.
		for (int i = 0; i < lFathers.size(); i++) {
			assertFalse(xcad.checkXCADAggregationRules(h.enox, Set.of(comp(lFathers.get(i)))));
			assertEquals(i + 1, h.enox.getErrors().size());
			assertEquals("ErrorCheckXCADAggregationRule" + (i + 1), h.enox.getErrors().get(i).get(ENOXDeclarations.sErrorFunctionalActionKey));
		}
		// A null component set throws.
		assertThrows(Exception.class, () -> xcad.checkXCADAggregationRules(h.enox, null));
	}

	@Test
	void genericTypeCompletionNeedsAGenericTypeWithAModeler() throws Exception {
		// The completion throws for both symbolic types, even with a depth of 1.
		for (String lSymbolicType : List.of("Component", "NoModeler")) {
			Map<ENOXBaseType, Set<IENOXComponentId>> lStart = Map.of(new ENOXBaseType(lSymbolicType, "VPMReference"), Set.of(comp("XP1")));
			assertThrows(Exception.class, () -> xcad.completeBasedOnXCADGenericType(h.enox, lStart, 1, Set.of(), null));
		}
	}
}
