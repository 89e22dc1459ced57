// Stand-in for the platform's derived-output service. The derived-format rules are JSON files kept as
// pages of the stand-in Database: the rules of a file name are the content of the page of that name.
package com.lanvebex.dojobservices;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ENODerivedOutputService {

	public String getderivedformatrulesAsJson(Context iContext, String iSecondId, String iRulesFileName) throws MatrixException {
		String lRules = iContext.getDatabase().pages.get(iRulesFileName);
		if (lRules == null)
			throw new MatrixException("No derived format rules " + iRulesFileName);
		return lRules;
	}
}
