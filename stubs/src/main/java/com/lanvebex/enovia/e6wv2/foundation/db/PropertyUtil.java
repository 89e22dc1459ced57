// Stand-in for the platform's schema property utility: a symbolic name "<kind>_<Name>" stands for the
// relationship (kind "relationship"), interface (kind "interface") or type (any other kind) of the
// stand-in Database's dictionary whose name, spaces left out, is <Name>.
package com.lanvebex.enovia.e6wv2.foundation.db;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import standin.Database;
import standin.DbType;

public class PropertyUtil {

	public static String getSchemaName(Context iContext, String iSymbolicName) throws MatrixException {
		Database db = iContext.getDatabase();
		int i = iSymbolicName.indexOf('_');
		String lKind = i < 0 ? "" : iSymbolicName.substring(0, i), lName = iSymbolicName.substring(i + 1);
		Map<String, DbType> lNames = lKind.equals("relationship") ? db.relationships : lKind.equals("interface") ? db.interfaces : db.types;
		for (String lReal : lNames.keySet())
			if (lReal.replace(" ", "").equals(lName))
				return lReal;
		throw new MatrixException("No schema name for " + iSymbolicName);
	}
}
