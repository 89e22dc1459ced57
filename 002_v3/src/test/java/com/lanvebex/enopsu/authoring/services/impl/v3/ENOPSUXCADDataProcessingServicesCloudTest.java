/*
 * Runs the data-processing services in cloud mode. There, post-processing-only work is sent as
 * REST requests, recorded in the test database, instead of becoming job objects. A job with target
 * NoConversion is posted to the exposition endpoint, with one operation per CAD origin, and no
 * DerivedOutputJob connection is made on the shape. Post-process payloads go to the postprocess
 * endpoint.
 */
package com.lanvebex.enopsu.authoring.services.impl.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import com.lanvebex.enox.common.services.itf.def.IENOXJobDerivedOutput;
import com.lanvebex.enox.common.services.itf.utility.ENOXJobDerivedOutput;
import com.lanvebex.enox.common.services.itf.utility.ENOXType;

/** Runs with the environment variable DS_IN_CLOUD set (see the module's pom). */
class ENOPSUXCADDataProcessingServicesCloudTest {
	private final TestHost h = TestHost.opened();

	ENOPSUXCADDataProcessingServicesCloudTest() throws Exception {
	}

	@Test
	void postProcessingOnlyJobsGoToTheDataProcessorService() throws Exception {
		// With only post-processing, the result is null; the job's undetermined CAD origin is sent
		// as CATIAV5, and PUBLICATIONMATERIAL becomes the action MAT,PUB.
		assertNull(h.dataProcessing.createDerivedOutputJobs(h.enox, ENOPSUXCADDataProcessingServicesTest.job("NoConversion", "PUBLICATIONMATERIAL", "", null), true));
		Map<String, Object> lRequest = h.restRequests().get(0);
		assertEquals("/resources/v1/modeler/xdpjobs/exposition", lRequest.get("path"));
		JsonObject lOperation = ((JsonObject) lRequest.get("payload")).getJsonArray("operations").getJsonObject(0);
		assertEquals("CATIAV5", lOperation.getString("cadorigin"));
		assertEquals("MAT,PUB", lOperation.getJsonArray("data").getJsonObject(0).getString("action"));
		// The data id is the shape S1, not the component R1 that the job names.
		assertEquals("S1", lOperation.getJsonArray("data").getJsonObject(0).getString("id"));
		assertTrue(h.db.connections(h.db.object("S1"), "DerivedOutputJob", true).isEmpty());
		h.dataProcessing.createDerivedOutputJobsRuleBased(h.enox, ENOPSUXCADDataProcessingServicesTest.job("", "", "MAT", null), false);
		// The rule-based call with no target adds a second request even though it is synchronous.
		assertEquals(2, h.restRequests().size());
	}

	@Test
	void jobsOfSeveralCADOriginsGoOutInOneOperationPerOrigin() throws Exception {
		// A CATIAV5 job with MAT plus a SOLIDWORKS job with PUB, so each call must group them into
		// two operations.
		List<IENOXJobDerivedOutput> lJobs = new ArrayList<>(ENOPSUXCADDataProcessingServicesTest.job("NoConversion", "MATERIAL", "MAT", null));
		lJobs.add(new ENOXJobDerivedOutput("job2", "Component", TestHost.comp("R1"), new ENOXType("Component", "VPMReference", null, null, null),
				"SLDPRT", "NoConversion", "PUBLICATION", "PUB", null, List.of(), "SOLIDWORKS"));
		h.dataProcessing.createDerivedOutputJobs(h.enox, lJobs, true);
		h.dataProcessing.createDerivedOutputJobsRuleBased(h.enox, lJobs, true);
		for (Map<String, Object> lRequest : h.restRequests()) {
			Map<String, String> lActions = new HashMap<>();
			for (JsonValue o : ((JsonObject) lRequest.get("payload")).getJsonArray("operations"))
				lActions.put(o.asJsonObject().getString("cadorigin"), o.asJsonObject().getJsonArray("data").getJsonObject(0).getString("action"));
			assertEquals(Map.of("CATIAV5", "MAT", "SOLIDWORKS", "PUB"), lActions);
		}
		// Two calls give two requests, because both origins share one request per call.
		assertEquals(2, h.restRequests().size());
	}

	@Test
	void postProcessJobsArePostedUnchanged() throws Exception {
		JsonObject lPayload = Json.createObjectBuilder().add("data", "x").build();
		h.dataProcessing.createPostProcessJobs(h.enox, lPayload);
		assertEquals("/resources/v1/modeler/xdpjobs/postprocess", h.restRequests().get(0).get("path"));
		// The payload is compared by equality with the object that was passed in.
		assertEquals(lPayload, h.restRequests().get(0).get("payload"));
	}
}
