/*
 * Carries one derived-output job. The constructor fixes the related object, the source and target
 * formats, the post-processing and the parameters. The job status is the only value added
 * afterwards, through its setter. The getters return the stored references exactly as they were
 * given.
 */
package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXJobDerivedOutput;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;

import java.util.List;
import java.util.Map;

/**
 * A derived-output job, as asked for by a client or as reported by the job services with its
 * status.
 */
@SuppressWarnings("rawtypes")
public class ENOXJobDerivedOutput implements IENOXJobDerivedOutput {

	protected String _title;
	protected String _symbolicType;
	protected IENOXObjectId _relatedObjectId;
	protected ENOXType _relatedObjectType;
	protected String _sourceFormat;
	protected String _targetFormat;
	protected String _postProcessAction;
	protected String _postProcessing;
	protected String _ruleID;
	/**
	 * Holds raw Map elements, so the key and value types of each parameter entry are not checked
	 * here.
	 */
	protected List<Map> _jobDOParameters;
	protected String _cadOrigin;
	/**
	 * The constructor does not set it, so it reads null until setJobStatus is called. It is also
	 * the only field with no getter on the interface.
	 */
	protected String _jobStatus;

	/**
	 * Every argument is stored as passed, with no check or copy, so nulls are accepted.
	 */
	public ENOXJobDerivedOutput(String iTitle, String iSymbolicType, IENOXObjectId iRelatedObjectId, ENOXType iRelatedObjectType,
			String iSourceFormat, String iTargetFormat, String iPostProcessAction, String iPostProcessing, String iRuleID,
			List<Map> iJobDOParameters, String iCADOrigin) {
		_title = iTitle;
		_symbolicType = iSymbolicType;
		_relatedObjectId = iRelatedObjectId;
		_relatedObjectType = iRelatedObjectType;
		_sourceFormat = iSourceFormat;
		_targetFormat = iTargetFormat;
		_postProcessAction = iPostProcessAction;
		_postProcessing = iPostProcessing;
		_ruleID = iRuleID;
		_jobDOParameters = iJobDOParameters;
		_cadOrigin = iCADOrigin;
	}

	public String getTitle() {
		return _title;
	}

	public String getSymbolicType() {
		return _symbolicType;
	}

	public IENOXObjectId getRelatedObjectId() {
		return _relatedObjectId;
	}

	public ENOXType getRelatedObjectType() {
		return _relatedObjectType;
	}

	public String getSourceFormat() {
		return _sourceFormat;
	}

	public String getTargetFormat() {
		return _targetFormat;
	}

	public String getPostProcessAction() {
		return _postProcessAction;
	}

	public String getPostProcessing() {
		return _postProcessing;
	}

	public String getRuleID() {
		return _ruleID;
	}

	public List<Map> getJobDOParameters() {
		return _jobDOParameters;
	}

	public String getCADOrigin() {
		return _cadOrigin;
	}

	public String getJobStatus() {
		return _jobStatus;
	}

	public void setJobStatus(String iJobStatus) {
		_jobStatus = iJobStatus;
	}
}
