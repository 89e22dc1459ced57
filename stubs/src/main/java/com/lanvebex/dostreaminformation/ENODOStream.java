// Stand-in for the platform's derived-output stream: one file of a derived output (its format, its
// name and whether it is synchronised with the authoring data).
package com.lanvebex.dostreaminformation;

public class ENODOStream {
	private final String type;
	private final String name;
	private final boolean synchroStatus;

	public ENODOStream(String iType, String iName, boolean iSynchroStatus) {
		type = iType;
		name = iName;
		synchroStatus = iSynchroStatus;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean getSynchroStatus() {
		return synchroStatus;
	}
}
