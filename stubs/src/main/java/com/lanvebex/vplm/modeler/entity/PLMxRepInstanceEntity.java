// Stand-in for the platform's PLMxRepInstanceEntity: an instance entity read from a connection of the
// stand-in Database; its owner is the connection's from side and its instanced rep the to side.
package com.lanvebex.vplm.modeler.entity;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PLMxRepInstanceEntity extends PLMxEntityDef {

	public PLMxRepInstanceEntity(Context iContext, String iPhysicalId) throws MatrixException {
		super(iContext, iPhysicalId);
		if (owner == null)
			throw new MatrixException("No connection " + iPhysicalId);
	}

	public Object getRepPLMIdentifier() {
		return instanced;
	}

	public Object getOwnerPLMIdentifier() {
		return owner;
	}
}
