// Stand-in for the platform's output of one clone: the original and its clone.
package com.lanvebex.i3dx.core.model;

public class I3DXCloneReviseOutput {
	private final String sourcePid;
	private final String targetPid;

	public I3DXCloneReviseOutput(String iSourcePid, String iTargetPid) {
		sourcePid = iSourcePid;
		targetPid = iTargetPid;
	}

	public String getSourcePid() {
		return sourcePid;
	}

	public String getTargetPid() {
		return targetPid;
	}
}
