// Stand-in for the platform's MqlUtil: runs an MQL command on the stand-in Database (standin.Mql) and
// returns its result, or throws its error.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;
import standin.Mql;

public class MqlUtil {

	public static String mqlCommand(Context iContext, String iCommand, String... iArgs) throws MatrixException {
		try {
			return Mql.execute(iContext.getDatabase(), iCommand, iArgs);
		} catch (Mql.MqlError e) {
			throw new MatrixException(e.getMessage());
		}
	}
}
