// Stand-in for the platform's REST service manager of the XCAD web services: the context the requests are
// recorded on (no sign-in: no request leaves the stand-in).
package com.lanvebex.xcad.webservices.infra;

import matrix.db.Context;

public class ENOXCADRestServiceManager {
	final Context context;

	public ENOXCADRestServiceManager(Context iContext, Object iCasAssertion) {
		context = iContext;
	}
}
