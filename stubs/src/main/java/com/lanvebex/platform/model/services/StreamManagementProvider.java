// Stand-in for the platform's StreamManagementProvider: hands out the XCAD stream services, which read
// the files of the stand-in Database's objects (a file's md5 is its "md5" property).
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.CommonWebException;

import matrix.db.Context;
import standin.DbObject;

public class StreamManagementProvider {

	public interface IXCADStreamServices {
		String getXCADAuthoringFileMD5(Context iContext, String iPid, String iCadOrigin) throws CommonWebException;
	}

	public static IXCADStreamServices getXCADStreamServices() {
		return (iContext, iPid, iCadOrigin) -> {
			DbObject o = iContext.getDatabase().object(iPid);
			if (o == null || o.files.isEmpty())
				throw new CommonWebException("No authoring file for " + iPid);
			return o.files.get(0).props.get("md5");
		};
	}
}
