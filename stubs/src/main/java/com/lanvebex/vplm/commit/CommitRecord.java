// Stand-in for the platform's CommitRecord: the outcome of committing one object of a session.
package com.lanvebex.vplm.commit;

public class CommitRecord {
	private final String status;
	private final String errorCode;
	private final String diagnosticParam;

	public CommitRecord(String iStatus, String iErrorCode, String iDiagnosticParam) {
		status = iStatus;
		errorCode = iErrorCode;
		diagnosticParam = iDiagnosticParam;
	}

	public String getStatus() {
		return status;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getDiagnosticParam() {
		return diagnosticParam;
	}
}
