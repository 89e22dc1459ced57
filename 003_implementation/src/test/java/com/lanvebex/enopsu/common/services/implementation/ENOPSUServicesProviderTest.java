/*
 * Checks helpers of the services provider against the test database. They find each component's
 * representation from its streams, map references to their 3DPart shapes and read classification
 * stamps. They also turn a failed session flush into an exception and parse extension names. The
 * representation lookup takes the V6 shape when a stream's CAD origin is empty and the V5
 * representation otherwise. A component whose streams mix both kinds is refused.
 */
package com.lanvebex.enopsu.common.services.implementation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.common.services.itf.utility.ENOXStreamInformation;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

class ENOPSUServicesProviderTest {
	static final String M = ENOXDeclarations.sENOPSUModelName;
	/**
	 * The oxid service is shared by the representation lookup and by the building of navigation
	 * objects from physical ids.
	 */
	IOxidService oxids = IdentificationServicesProvider.getOxidService();

	/**
	 * Builds a requested stream with no parent; only the CAD origin matters here, empty for V6 and
	 * any other value for V5.
	 */
	static ENOXStreamInformation stream(String iCadOrigin) {
		return new ENOXStreamInformation("c", "k", "f", null, iCadOrigin);
	}

	@Test
	void v5AndV6ComponentsGetTheirRepresentations() throws Exception {
		TestHost h = TestHost.opened();
		IENOXComponentId v6 = ENOXServicesProvider.createComponentId(M, "REF1"), v5 = ENOXServicesProvider.createComponentId(M, "REF2");
		// REF1 with a V6 stream maps to its shape SHAPE1, and REF2 with a V5 stream maps to XREP2.
		Map<IENOXComponentId, INavBusObject> reps = ENOPSUServicesProvider.getV5OrV6NavBusRepsFromComponentIdsAndStreams(h.enox, oxids,
				NavigationServicesProvider.getNavBusProvider(), ProductBrowseProvider.getPrdXCADNavigationServices(), Map.of(v6, List.of(stream("")), v5, List.of(stream("CATIAV5"))));
		assertEquals("SHAPE1", ((IOxIdentifiable) reps.get(v6)).getOxid().getPhysicalid());
		assertEquals("XREP2", ((IOxIdentifiable) reps.get(v5)).getOxid().getPhysicalid());
		// One component with both a V6 and a V5 stream is ambiguous, so the lookup throws.
		assertThrows(Exception.class, () -> ENOPSUServicesProvider.getV5OrV6NavBusRepsFromComponentIdsAndStreams(h.enox, oxids,
				NavigationServicesProvider.getNavBusProvider(), ProductBrowseProvider.getPrdXCADNavigationServices(), Map.of(v6, List.of(stream(""), stream("CATIAV5")))));
	}

	@Test
	void shapesOfReferencesKeepThe3DPartUsage() throws Exception {
		TestHost h = TestHost.opened();
		// REF2 is missing from the result, so only references with a 3DPart shape appear; an empty
		// list gives an empty map.
		assertEquals(Map.of("REF1", "SHAPE1"), ENOPSUServicesProvider.getShapeFromReference(h.context, List.of("REF1", "REF2")));
		assertTrue(ENOPSUServicesProvider.getShapeFromReference(h.context, List.of()).isEmpty());
	}

	@Test
	void classificationExtraStampFromTheClassAttributes() throws Exception {
		TestHost h = TestHost.opened();
		INavBusObject ref = NavigationServicesProvider.getNavBusProvider().createNavBusObject(h.context, oxids.getOxidFromPid(h.context, "REF1"));
		Map<INavBusObject, String> stamps = ENOPSUServicesProvider.getClassificationExtraStamp(h.enox,
				Map.of("REF1", ENOXServicesProvider.createComponentId(M, "REF1")), Set.of(ref), Set.of());
		// The stamp is keyed by the navigation object and built from its class attributes, here
		// ColorRed.
		assertEquals(Map.of(ref, "ColorRed"), stamps);
	}

	@Test
	void aFailedFlushReportBecomesTheExceptionText() throws Exception {
		TestHost h = new TestHost().open(true);
		// A first flush with nothing pending must succeed, so the failure below comes from the
		// unknown type alone.
		ENOPSUServicesProvider.flushSessionInADK(h.enox);
		h.db.create("NoSuchType", "x", "A", "");
		// The flush report is folded into the exception message, so the failing type appears by
		// name.
		assertTrue(assertThrows(Exception.class, () -> ENOPSUServicesProvider.flushSessionInADK(h.enox)).getMessage().contains("[UnknownType with param NoSuchType]"));
	}

	@Test
	void extensionNamesAreParsed() {
		// The extension is the text before the parenthesis and the attribute the text after the
		// closing parenthesis and dot; a name with no parenthesis gives an empty list.
		assertEquals(List.of("Ext", "Attr"), ENOPSUServicesProvider.extractExtensionAndAttributeName("Ext(Pkg/Ext).Attr"));
		assertEquals("Ext", ENOPSUServicesProvider.extractExtension("Ext(Pkg/Ext)"));
		assertTrue(ENOPSUServicesProvider.extractExtensionAndAttributeName("Pkg.Attr").isEmpty());
	}
}
