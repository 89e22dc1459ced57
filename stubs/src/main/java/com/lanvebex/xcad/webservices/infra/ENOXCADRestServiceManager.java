// Stand-in for the platform's REST service manager of the XCAD web services: the context (and sign-in
// assertion) the requests are sent with.
package com.lanvebex.xcad.webservices.infra;

import matrix.db.Context;

public class ENOXCADRestServiceManager {
	final Context context;
	final Object casAssertion;

	public ENOXCADRestServiceManager(Context iContext, Object iCasAssertion) {
		context = iContext;
		casAssertion = iCasAssertion;
	}
}
