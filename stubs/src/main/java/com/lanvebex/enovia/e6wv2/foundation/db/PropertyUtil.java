// Stand-in for the platform's schema property utility: a symbolic name "<kind>_<Name>" stands for the
// type, relationship or interface of the stand-in Database's dictionary whose name, spaces left out,
// is <Name>.
package com.lanvebex.enovia.e6wv2.foundation.db;

import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import standin.Database;
import standin.DbType;

public class PropertyUtil {

	public static String getSchemaName(Context iContext, String iSymbolicName) throws MatrixException {
		Database db = iContext.getDatabase();
		String lName = iSymbolicName.substring(iSymbolicName.indexOf('_') + 1);
		for (Map<String, DbType> lKind : List.of(db.relationships, db.types, db.interfaces))
			for (String lReal : lKind.keySet())
				if (lReal.replace(" ", "").equals(lName))
					return lReal;
		throw new MatrixException("No schema name for " + iSymbolicName);
	}
}
