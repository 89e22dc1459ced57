// Stand-in for the platform's StreamManagementProvider: hands out the XCAD stream services, which read
// the authoring files of the stand-in Database's objects (see StreamCommonCheckoutProvider; a file's md5
// is its "md5" property), the stream
// information services (see StreamInformationServices), and the precheckin
// services, which pick the store of a checkin among the stores of the Database's "stores" section
// (an array of store names, the first being the default one).
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IStreamInformationServices;
import com.lanvebex.platform.model.itf.IXCADStreamServices;

import matrix.db.Context;
import standin.DbFile;
import standin.DbObject;

public class StreamManagementProvider {

	public interface IPrecheckinServices {
		/** The store named, or the default store when none is named; an unknown store is an error. */
		String getStore(Context iContext, String iStore) throws CommonWebException;
	}

	public static IPrecheckinServices getPrecheckinServices() {
		return (iContext, iStore) -> {
			jakarta.json.JsonValue lStores = iContext.getDatabase().sections.get("stores");
			java.util.List<String> lNames = new java.util.ArrayList<String>();
			if (lStores != null)
				for (jakarta.json.JsonString s : lStores.asJsonArray().getValuesAs(jakarta.json.JsonString.class))
					lNames.add(s.getString());
			if ((iStore == null || iStore.isEmpty()) && !lNames.isEmpty())
				return lNames.get(0);
			if (!lNames.contains(iStore))
				throw new CommonWebException("No store " + iStore);
			return iStore;
		};
	}

	public static IXCADStreamServices getXCADStreamServices() {
		return (iContext, iPid, iCadOrigin) -> {
			DbObject o = iContext.getDatabase().object(iPid);
			DbFile f = o == null ? null : StreamCommonCheckoutProvider.streamFile(o, "Authoring");
			if (f == null)
				throw new CommonWebException("No authoring file for " + iPid);
			return f.props.get("md5");
		};
	}

	public static IStreamInformationServices getStreamInformationServices() {
		return new StreamInformationServices();
	}
}
