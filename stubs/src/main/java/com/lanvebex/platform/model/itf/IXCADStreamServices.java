// Stand-in for the platform's IXCADStreamServices: the XCAD authoring files of objects.
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.CommonWebException;

import matrix.db.Context;

public interface IXCADStreamServices {
	String getXCADAuthoringFileMD5(Context iContext, String iPid, String iCadOrigin) throws CommonWebException;
}
