// Stand-in for the platform's PLMxRefInstanceEntity: an instance entity read from a connection of the
// stand-in Database; its owner is the connection's from side and its instanced ref the to side.
package com.lanvebex.vplm.modeler.entity;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PLMxRefInstanceEntity extends PLMxEntityDef {

	public PLMxRefInstanceEntity(Context iContext, String iPhysicalId) throws MatrixException {
		super(iContext, iPhysicalId);
		if (owner == null)
			throw new MatrixException("No connection " + iPhysicalId);
	}

	public Object getRefPLMIdentifier() {
		return instanced;
	}

	public Object getOwnerPLMIdentifier() {
		return owner;
	}
}
