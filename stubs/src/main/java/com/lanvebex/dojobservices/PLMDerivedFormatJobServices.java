// Stand-in for the platform's derived-format job services. In the stand-in Database the jobs of an
// object are the objects its "DerivedOutputJob" connections lead to: the job's name, its current state
// as status and its "TargetFormat" attribute. A refresh is recorded in the Database ("dojob.refresh").
// Creating a job makes such a job object (type "DerivedOutputJob") for the object to convert, in state
// "Submitted" (or "Queued" when asked asynchronously), with the job's description as attributes.
package com.lanvebex.dojobservices;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;

public class PLMDerivedFormatJobServices {

	/** Kept only: the stand-in makes no synchronization check before a job is made. */
	private boolean skipSyncStatusCheck = false;

	public PLMDerivedFormatJobServices(Context iContext) {
	}

	public void setSkipSyncStatusCheck(boolean iSkip) {
		skipSyncStatusCheck = iSkip;
	}

	/** Makes the jobs; answers each job's name → the physical id of its object. */
	public Map<String, Object> createDerivedFormatJobs(Context iContext, List<PLMDOJobKeyAttributes> iJobs) throws MatrixException {
		Map<String, Object> lResult = new LinkedHashMap<String, Object>();
		for (PLMDOJobKeyAttributes k : iJobs) {
			DbObject lJob = createJob(iContext, k, "Submitted");
			lResult.put(lJob.name, lJob.physicalid);
		}
		return lResult;
	}

	public void createDerivedFormatJobsAsync(Context iContext, List<PLMDOJobKeyAttributes> iJobs) throws MatrixException {
		for (PLMDOJobKeyAttributes k : iJobs)
			createJob(iContext, k, "Queued");
	}

	/** A job on the object made by the rule, with the post-processing batch when there is one. */
	public PLMDOJobKeyAttributes createPLMDOJobKeyAttributes(ENODOJobSelectedBO iObject, String iRuleId, String iBatch) {
		PLMDOJobKeyAttributes lJob = new PLMDOJobKeyAttributes(iObject);
		lJob.ruleId = iRuleId;
		if (iBatch != null && !iBatch.isEmpty())
			lJob.addMapConversionInputs("PostProcessingBatch", iBatch);
		return lJob;
	}

	private static DbObject createJob(Context iContext, PLMDOJobKeyAttributes k, String iStatus) throws MatrixException {
		Database db = iContext.getDatabase();
		DbObject o = db.object(k.selectedBO.id);
		if (o == null)
			throw new MatrixException("Business object " + k.selectedBO.id + " does not exist");
		DbObject lJob = db.create("DerivedOutputJob", db.newName("DerivedOutputJob"), "", "");
		lJob.current = iStatus;
		lJob.setAttribute("TargetFormat", k.target);
		lJob.setAttribute("SourceFormat", k.source);
		lJob.setAttribute("Category", k.category);
		lJob.setAttribute("PostProcessAction", k.postProcessAction);
		lJob.setAttribute("RuleID", k.ruleId);
		for (Map.Entry<String, String> e : k.conversionInputs.entrySet())
			lJob.setAttribute(e.getKey(), e.getValue());
		lJob.attributes.put("FamilyObjects", new ArrayList<String>(k.selectedBO.familyObjects.keySet()));
		db.connect("DerivedOutputJob", o, lJob);
		return lJob;
	}

	/** Physical id → its jobs (objects with none are left out). */
	public Map<String, List<DOJobInfo>> getDOJobStatus(Context iContext, List<String> iPids, boolean iRefresh) throws MatrixException {
		Database db = iContext.getDatabase();
		if (iRefresh)
			db.record("dojob.refresh", "ids", iPids);
		Map<String, List<DOJobInfo>> lResult = new LinkedHashMap<String, List<DOJobInfo>>();
		for (String lPid : iPids) {
			DbObject o = db.object(lPid);
			if (o == null)
				throw new MatrixException("Business object " + lPid + " does not exist");
			List<DOJobInfo> lJobs = new ArrayList<DOJobInfo>();
			for (DbConnection c : db.connections(o, "DerivedOutputJob", true)) {
				DbObject lJob = db.object(c.to);
				lJobs.add(new DOJobInfo(lJob.name, lJob.current, lJob.attribute("TargetFormat")));
			}
			if (!lJobs.isEmpty())
				lResult.put(lPid, lJobs);
		}
		return lResult;
	}
}
