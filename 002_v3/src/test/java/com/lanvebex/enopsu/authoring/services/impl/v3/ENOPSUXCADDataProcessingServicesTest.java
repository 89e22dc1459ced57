/*
 * Runs the data-processing services on premise, where each derived-output job becomes a job object
 * connected from the shape S1 of R1, and reads its attributes back. job builds the single job
 * every test uses, varying only target format, post-process action, post-processing and rule. jobs
 * reads the job objects back in connection order, so a second submission in one test is found at
 * index 1. Failures are checked for an empty list and a null context.
 */
package com.lanvebex.enopsu.authoring.services.impl.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.def.IENOXJobDerivedOutput;
import com.lanvebex.enox.common.services.itf.utility.ENOXJobDerivedOutput;
import com.lanvebex.enox.common.services.itf.utility.ENOXType;

import jakarta.json.Json;
import standin.DbObject;

class ENOPSUXCADDataProcessingServicesTest {
	final TestHost h = TestHost.opened();

	ENOPSUXCADDataProcessingServicesTest() throws Exception {
	}

	/** A job on the component R1 (its 3DShape S1 is converted), from an undetermined CAD origin. */
	@SuppressWarnings("rawtypes")
	static List<IENOXJobDerivedOutput> job(String iTarget, String iPostProcessAction, String iPostProcessing, String iRuleId) throws Exception {
		List<Map> lParameters = new ArrayList<Map>();
		// One family parameter naming R2, which ends up in the FamilyObjects attribute as a
		// one-element list.
		lParameters.add(Map.of("JOBPARAM_DO_REF_ID", "R2", "JOBPARAM_DO_REF_TYPE", "VPMReference"));
		return List.of(new ENOXJobDerivedOutput("job", "Component", TestHost.comp("R1"), new ENOXType("Component", "VPMReference", null, null, null),
				"CATPart", iTarget, iPostProcessAction, iPostProcessing, iRuleId, lParameters, "undetermined"));
	}

	/** The job objects of the shape S1. */
	List<DbObject> jobs() {
		List<DbObject> lJobs = new ArrayList<DbObject>();
		// The true flag follows connections leaving S1, each one reaching a job object.
		h.db.connections(h.db.object("S1"), "DerivedOutputJob", true).forEach(c -> lJobs.add(h.db.object(c.to)));
		return lJobs;
	}

	@Test
	void derivedOutputJobsAreMadeOnTheShapeOfTheComponent() throws Exception {
		Map<String, Object> lResult = h.dataProcessing.createDerivedOutputJobs(h.enox, job("STEP", "MATERIAL", "", null), false);
		DbObject lJob = jobs().get(0);
		// A synchronous call maps the job name to its physical id.
		assertEquals(Map.of(lJob.name, lJob.physicalid), lResult);
		assertEquals("Submitted", lJob.current);
		assertEquals("STEP", lJob.attribute("TargetFormat"));
		// The undetermined origin is stored as the category [CATIAV5], and the MATERIAL action
		// selects the ApplicativeDataPostProcessing batch.
		assertEquals("[CATIAV5]", lJob.attribute("Category"));
		assertEquals("ApplicativeDataPostProcessing", lJob.attribute("PostProcessingBatch"));
		assertEquals(List.of("R2"), lJob.attributes.get("FamilyObjects"));
	}

	@Test
	void asynchronousJobsAreQueued() throws Exception {
		// An asynchronous call returns status true and leaves the job Queued instead of Submitted.
		assertEquals(Map.of("status", "true"), h.dataProcessing.createDerivedOutputJobs(h.enox, job("STEP", "", "", null), true));
		assertEquals("Queued", jobs().get(0).current);
	}

	@Test
	void ruleBasedJobsCarryTheirRuleAndTheBatchOfThePostProcessing() throws Exception {
		h.dataProcessing.createDerivedOutputJobsRuleBased(h.enox, job("", "", "MAT", "RULE1"), false);
		assertEquals("RULE1", jobs().get(0).attribute("RuleID"));
		// Post-processing MAT selects the material batch and PUB the publication batch; an empty
		// target is stored as NoConversion.
		assertEquals("CV5MaterialDataPostProcessing", jobs().get(0).attribute("PostProcessingBatch"));
		h.dataProcessing.createDerivedOutputJobsRuleBased(h.enox, job("", "", "PUB", null), true);
		assertEquals("NoConversion", jobs().get(1).attribute("TargetFormat"));
		assertEquals("CV5PublicationDataPostProcessing", jobs().get(1).attribute("PostProcessingBatch"));
	}

	@Test
	void jobsNeedAListAndAContext() throws Exception {
		assertThrows(Exception.class, () -> h.dataProcessing.createDerivedOutputJobs(h.enox, new ArrayList<IENOXJobDerivedOutput>(), false));
		Exception e = assertThrows(Exception.class, () -> h.dataProcessing.createDerivedOutputJobsRuleBased(null, job("STEP", "", "", null), false));
		// A null context is refused with exactly this message.
		assertEquals("iENOXContext cannot be null", e.getMessage());
	}

	@Test
	void postProcessJobsAreNotSentOnPremise() throws Exception {
		h.dataProcessing.createPostProcessJobs(h.enox, Json.createObjectBuilder().add("data", "x").build());
		// On premise, no REST request is recorded.
		assertTrue(h.restRequests().isEmpty());
	}
}
