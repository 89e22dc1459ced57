package com.lanvebex.enox.authoring.services.itf.def.v1;

import com.lanvebex.enox.common.services.itf.def.IENOXJobDerivedOutput;

import jakarta.json.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Derived-output and post-process jobs on XCAD data. The context is the opened IENOXContext.
 */
public interface IENOXXCADDataProcessingServices {

	/**
	 * Submits a derived-output job per entry, asynchronously or not.
	 */
	public Map<String, Object> createDerivedOutputJobs(Object iENOXContext, List<IENOXJobDerivedOutput> listJobs, boolean iUseAsync) throws Exception;

	/**
	 * Submits a derived-output job per entry, through its rule when it names one.
	 */
	public Map<String, Object> createDerivedOutputJobsRuleBased(Object iENOXContext, List<IENOXJobDerivedOutput> listJobs, boolean iUseAsync) throws Exception;

	/**
	 * Sends the post-process jobs of the payload.
	 */
	public void createPostProcessJobs(Object iENOXContext, JsonObject jsonPayLoad) throws Exception;
}
