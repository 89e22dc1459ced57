// Stand-in for the platform's XCAD operation: what updating the XCAD file of a representation needs
// for one mapped CAD identifier (the 3D object it maps, or null when that object is gone).
package com.lanvebex.platform.model.product.itf;

import com.lanvebex.platform.model.itf.nav.INavBus;

public interface IPrdXCADOperation {
	enum Kind {
		CREATE, UPDATE, DELETE, NOOPERATION
	}

	Kind getOperationKind();

	String getXCADIdentifier();

	INavBus get3DExpObject();

	String getXCADSynchroStamp();
}
