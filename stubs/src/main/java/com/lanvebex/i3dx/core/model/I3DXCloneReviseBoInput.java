// Stand-in for the platform's input of one object to clone: the original, the clone's external id,
// revision, vault, orders, attributes and options.
package com.lanvebex.i3dx.core.model;

import matrix.db.AttributeList;

public class I3DXCloneReviseBoInput {
	public String physicalId, externalId, revision, vault;
	public int majorOrder, minorOrder;
	public AttributeList attributes = new AttributeList();
	public I3DXCloneReviseInputOptions options = new I3DXCloneReviseInputOptions();
}
