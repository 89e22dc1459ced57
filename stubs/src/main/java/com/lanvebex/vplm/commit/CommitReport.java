// Stand-in for the platform's CommitReport: the outcome of flushing a modeler session, SUCCEEDED unless
// one of its records failed.
package com.lanvebex.vplm.commit;

import java.util.ArrayList;
import java.util.List;

public class CommitReport {
	public static final String SUCCEEDED = "SUCCEEDED";
	public static final String FAILED = "FAILED";

	private final List<CommitRecord> records = new ArrayList<CommitRecord>();

	public void add(CommitRecord iRecord) {
		records.add(iRecord);
	}

	public String getGlobalStatus() {
		for (CommitRecord r : records)
			if (!SUCCEEDED.equals(r.getStatus()))
				return FAILED;
		return SUCCEEDED;
	}

	/** The error code of the first failed record, or "". */
	public String getErrorCode() {
		for (CommitRecord r : records)
			if (!SUCCEEDED.equals(r.getStatus()))
				return r.getErrorCode();
		return "";
	}

	public String getGlobalDiagnostic() {
		int lFailed = 0;
		for (CommitRecord r : records)
			if (!SUCCEEDED.equals(r.getStatus()))
				lFailed++;
		return lFailed + " of " + records.size() + " objects failed";
	}

	public Iterable<CommitRecord> getErrorRecordsAndUpdates() {
		return records;
	}
}
