// Stand-in for the platform's PersonUtil: person data from the stand-in Database.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PersonUtil {

	/** The person's full name; a person unknown to the database is an error. */
	public static String getFullName(Context iContext, String iPerson) throws MatrixException {
		String lFullName = iContext.getDatabase().persons.get(iPerson);
		if (lFullName == null)
			throw new MatrixException("Person '" + iPerson + "' does not exist");
		return lFullName;
	}
}
