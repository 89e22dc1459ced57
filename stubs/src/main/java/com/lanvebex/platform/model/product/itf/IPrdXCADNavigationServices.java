// Stand-in for the platform's IPrdXCADNavigationServices: XCAD navigation on the stand-in Database.
package com.lanvebex.platform.model.product.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public interface IPrdXCADNavigationServices {
	/** Each reference → its representation that holds the authoring file (of the CAD origin, when one is given). */
	Map<INavBusObject, INavBusObject> getRepresentationsWithXCADFileAllInputs(Context iContext, List<INavBusObject> iReferences, String iCadOrigin) throws CommonWebException;

	/** The representation of one reference that holds the authoring file, or null. */
	default INavBusObject getRepresentationWithXCADFile(Context iContext, INavBusObject iReference, String iCadOrigin) throws CommonWebException {
		return getRepresentationsWithXCADFileAllInputs(iContext, java.util.List.of(iReference), iCadOrigin).get(iReference);
	}
}
