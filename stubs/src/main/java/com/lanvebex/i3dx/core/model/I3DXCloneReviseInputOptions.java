// Stand-in for the platform's options of one object to clone: what the clone keeps of the original.
package com.lanvebex.i3dx.core.model;

public class I3DXCloneReviseInputOptions {
	public boolean keepOwner, keepProject, keepOrganization, keepLogicalId, keepReserved, keepMaturity, keepUpdateStamp;

	public void setKeepOwner(boolean b) { keepOwner = b; }
	public void setKeepProject(boolean b) { keepProject = b; }
	public void setKeepOrganization(boolean b) { keepOrganization = b; }
	public void setKeepLogicalId(boolean b) { keepLogicalId = b; }
	public void setKeepReserved(boolean b) { keepReserved = b; }
	public void setKeepMaturity(boolean b) { keepMaturity = b; }
	public void setKeepUpdateStamp(boolean b) { keepUpdateStamp = b; }
}
