// Stand-in for the platform's MCES report of one mapping owner: the objects that block its consolidated
// stamp (physical id → how each differs: ADD, in the structure but not in the stamp; SUB, in the stamp
// but no more in the structure).
package com.lanvebex.platform.model.product.itf;

import java.util.HashMap;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

public interface IXCADMCESPOD {
	enum MOD_TYPES {
		ADD, SUB
	}

	INavBusObject getMappingOwner();

	HashMap<String, List<MOD_TYPES>> getBlockingObjectsMap();
}
