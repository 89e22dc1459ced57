// Stand-in for the platform's derived-format job services. In the stand-in Database the jobs of an
// object are the objects its "DerivedOutputJob" connections lead to: the job's name, its current state
// as status and its "TargetFormat" attribute. A refresh is recorded in the Database ("dojob.refresh").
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

	public PLMDerivedFormatJobServices(Context iContext) {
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
