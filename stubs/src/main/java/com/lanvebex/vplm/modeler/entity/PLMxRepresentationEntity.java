// Stand-in for the platform's PLMxRepresentationEntity: a representation entity read from the stand-in Database.
package com.lanvebex.vplm.modeler.entity;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PLMxRepresentationEntity extends PLMxEntityDef {

	public PLMxRepresentationEntity(Context iContext, String iPhysicalId) throws MatrixException {
		super(iContext, iPhysicalId);
	}
}
