// Stand-in for the platform's lock (reserve) web service: reserves or unreserves business objects of
// the stand-in Database for the context's user.
package com.lanvebex.lockServices.rest.v1;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class ENOLockServicesRest {

	/** Reserves (iLock true) or unreserves each object; returns the objects that failed with their message. */
	public Map<String, String> reserveUnreserve(Context iContext, Boolean iLock, List<String> iPids) {
		Map<String, String> lFailures = new LinkedHashMap<String, String>();
		for (String lPid : iPids) {
			String lError = iContext.getDatabase().reserve(lPid, iContext.getUser(), iLock, null);
			if (lError != null)
				lFailures.put(lPid, lError);
		}
		return lFailures;
	}
}
