// Stand-in for the platform's IXCADStreamServices: the XCAD authoring files of objects.
package com.lanvebex.platform.model.itf;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.StreamCommonCheckoutProvider;

import matrix.db.Context;
import standin.DbFile;
import standin.DbObject;

public interface IXCADStreamServices {
	String getXCADAuthoringFileMD5(Context iContext, String iPid, String iCadOrigin) throws CommonWebException;

	/** The sizes of the authoring files of objects. */
	class FileSizes {
		private final Map<INavBusObject, Long> authoringFileSizes;

		public FileSizes(Map<INavBusObject, Long> iAuthoringFileSizes) {
			authoringFileSizes = iAuthoringFileSizes;
		}

		public Map<INavBusObject, Long> getAuthoringFileSizes() {
			return authoringFileSizes;
		}
	}

	/** The size of each object's authoring file (see StreamCommonCheckoutProvider); objects without one are left out. */
	default FileSizes getFileSize(Context iContext, List<INavBusObject> iObjects) throws CommonWebException {
		Map<INavBusObject, Long> lSizes = new LinkedHashMap<INavBusObject, Long>();
		for (INavBusObject lObject : iObjects) {
			DbObject o = iContext.getDatabase().object(((IOxIdentifiable) lObject).getOxid().getPhysicalid());
			DbFile f = o == null ? null : StreamCommonCheckoutProvider.streamFile(o, "Authoring");
			if (f != null)
				lSizes.put(lObject, f.size);
		}
		return new FileSizes(lSizes);
	}
}
