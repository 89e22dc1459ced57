// Stand-in for the platform's IXCADMCESServices: the consolidated stamp of mapping owners. A consolidated
// stamp lists, sorted and comma-separated, the physical ids of the roots of the structures it was built on
// and the "parent/connection/child" physical ids of their instances (see ProductServices.XCADMCESServices).
package com.lanvebex.platform.model.product.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IXCADMCESServices {
	/** Each owner → the consolidated stamp of its objects (the roots) and their structures, iLevel levels deep. */
	Map<INavBusObject, String> buildMCES(Context iContext, Map<INavBusObject, List<INavBusObject>> iObjectsPerOwner, int iLevel) throws Exception;

	/**
	 * Compares each owner's stamp with the structures of its trees (as loaded): true when they agree;
	 * otherwise adds to oReports one report an owner that differs, whose blocking objects are the roots and
	 * the instances that were added (ADD) or removed (SUB); an instance counts only under a loaded parent.
	 */
	Boolean checkMCES(Context iContext, Map<INavBusObject, List<INavBusObject>> iTreeRootsPerOwner, Map<INavBusObject, String> iStampPerOwner,
			List<IXCADMCESPOD> oReports) throws Exception;
}
