package com.lanvebex.enox.common.services.itf.def;

import com.lanvebex.enox.common.services.itf.utility.ENOXType;

import java.util.List;
import java.util.Map;

/**
 * A derived-output job: the object it works on, the source and target formats, the
 * post-processing asked for and the job parameters.
 */
public interface IENOXJobDerivedOutput {

	public String getTitle();

	public String getSymbolicType();

	public IENOXObjectId getRelatedObjectId();

	public ENOXType getRelatedObjectType();

	public String getSourceFormat();

	public String getTargetFormat();

	public String getPostProcessAction();

	public String getPostProcessing();

	public String getRuleID();

	@SuppressWarnings("rawtypes")
	public List<Map> getJobDOParameters();

	public String getCADOrigin();
}
