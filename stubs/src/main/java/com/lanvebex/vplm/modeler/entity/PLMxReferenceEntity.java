// Stand-in for the platform's PLMxReferenceEntity: a reference entity read from the stand-in Database.
package com.lanvebex.vplm.modeler.entity;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PLMxReferenceEntity extends PLMxEntityDef {

	public PLMxReferenceEntity(Context iContext, String iPhysicalId) throws MatrixException {
		super(iContext, iPhysicalId);
	}
}
