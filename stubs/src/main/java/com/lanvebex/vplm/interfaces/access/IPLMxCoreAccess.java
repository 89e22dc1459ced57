// Stand-in for the platform's IPLMxCoreAccess: the modeler session's access to the data; the session
// hands out one bound to its Context.
package com.lanvebex.vplm.interfaces.access;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lanvebex.vplm.data.PLMxJResultSet;

import matrix.db.Context;
import standin.Database;
import standin.DbObject;
import standin.Selects;

public interface IPLMxCoreAccess {
	Context getContext();

	/**
	 * Runs a PLMQL search "SELECT T0.C, ... FROM PKG/TYPE T0 WHERE ( TERM AND TERM ... ) ;" on the objects of
	 * TYPE (and its sub-types). A TERM is "T0.ATTR OP 'VALUE' [CS|CI]" with OP =, != or LIKE (* a wildcard);
	 * ATTR is an attribute name, its short name, a basic property (name, ...) or Ext(PKG/EXT).NAME for the extension
	 * attribute EXT.NAME.
	 * A row answers "PKG/TYPE.C" for each column C (PLMID is the physical id).
	 */
	default PLMxJResultSet searchRefOrRep(String iStatement, Boolean iCaseSensitive, int iSkip, int iMax) throws Exception {
		Matcher m = Pattern.compile("(?is)SELECT\\s+(.*?)\\s+FROM\\s+(\\S+)/(\\S+)\\s+T0\\s+WHERE\\s*\\((.*)\\)\\s*;?\\s*").matcher(iStatement);
		if (!m.matches())
			throw new Exception("[Invalid PLMQL statement] " + iStatement);
		Database db = getContext().getDatabase();
		String lType = m.group(3);
		if (db.dictionary(lType) == null)
			throw new Exception("[Unknown type in 'from' clause] " + lType);
		List<String[]> lTerms = new ArrayList<String[]>();
		Matcher t = Pattern.compile("T0\\.(\\S+)\\s+(=|!=|LIKE)\\s+'([^']*)'\\s*(CS|CI)?").matcher(m.group(4));
		while (t.find())
			lTerms.add(new String[] { t.group(1).replaceAll("^Ext\\([^/]*/([^)]*)\\)", "$1"), t.group(2), t.group(3), t.group(4) });
		List<Map<String, Object>> lRows = new ArrayList<Map<String, Object>>();
		for (DbObject o : db.query(lType, "*", "*")) {
			boolean lMatch = true;
			for (String[] lTerm : lTerms) {
				boolean lCS = lTerm[3] == null ? !Boolean.FALSE.equals(iCaseSensitive) : lTerm[3].equals("CS");
				String lValue = attributeValue(db, o, lTerm[0]);
				String lWanted = lCS ? lTerm[2] : lTerm[2].toLowerCase();
				lValue = lValue == null ? "" : lCS ? lValue : lValue.toLowerCase();
				boolean lEqual = lTerm[1].equals("LIKE") ? Database.matches(lWanted.replace(",", "?"), lValue) : lValue.equals(lWanted);
				lMatch &= lTerm[1].equals("!=") ? !lEqual : lEqual;
			}
			if (!lMatch)
				continue;
			Map<String, Object> lRow = new LinkedHashMap<String, Object>();
			for (String lColumn : m.group(1).split(",")) {
				String lName = lColumn.trim().replaceFirst("^T0\\.", "");
				lRow.put(m.group(2) + "/" + lType + "." + lName, lName.equals("PLMID") ? o.physicalid : attributeValue(db, o, lName));
			}
			lRows.add(lRow);
		}
		int lTo = iMax < 0 ? lRows.size() : Math.min(lRows.size(), iSkip + iMax);
		return new PLMxJResultSet(lRows.subList(Math.min(iSkip, lTo), lTo));
	}

	/** The value of an attribute given by its name or its short name (after the last dot), else of the basic property (name, ...). */
	private static String attributeValue(Database db, DbObject o, String iName) {
		List<String> lValues = Selects.eval(db, o, "attribute[" + iName + "]");
		return lValues.isEmpty() ? Selects.first(db, o, iName) : lValues.get(0);
	}
}
