// Stand-in for the platform's derived-output job information: the job's name, status and target format.
package com.lanvebex.dojobservices;

public class DOJobInfo {
	private final String jobName;
	private final String status;
	private final String targetType;

	public DOJobInfo(String iJobName, String iStatus, String iTargetType) {
		jobName = iJobName;
		status = iStatus;
		targetType = iTargetType;
	}

	public String getJobName() {
		return jobName;
	}

	public String getStatus() {
		return status;
	}

	public String getTargetType() {
		return targetType;
	}
}
