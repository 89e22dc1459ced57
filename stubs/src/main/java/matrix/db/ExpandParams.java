// Stand-in for the platform's ExpandParams: what an expansion follows (relationship and type patterns,
// directions, levels with 0 meaning all, limit with 0 meaning none, where clauses on objects and
// connections) and selects.
package matrix.db;

import matrix.util.SelectList;
import matrix.util.StringList;

public class ExpandParams {
	String relPattern = "*";
	String typePattern = "*";
	StringList busSelects = new StringList();
	StringList relSelects = new StringList();
	boolean getFrom = true;
	boolean getTo = false;
	short recurse = 1;
	short limit = 0;
	String objWhere = "";
	String relWhere = "";
	boolean checkHidden = true;
	boolean preventDuplicates = false;
	short pageSize = 0;

	public static ExpandParams getParams() {
		return new ExpandParams();
	}

	public ExpandParams setRelPattern(String iPattern) { relPattern = iPattern; return this; }
	public ExpandParams setTypePattern(String iPattern) { typePattern = iPattern; return this; }
	public ExpandParams setBusSelects(SelectList iSelects) { busSelects = iSelects; return this; }
	public ExpandParams setBusSelects(StringList iSelects) { busSelects = iSelects; return this; }
	public ExpandParams setRelSelects(StringList iSelects) { relSelects = iSelects; return this; }
	public ExpandParams setGetFrom(boolean iFrom) { getFrom = iFrom; return this; }
	public ExpandParams setGetTo(boolean iTo) { getTo = iTo; return this; }
	public ExpandParams setRecurse(short iLevels) { recurse = iLevels; return this; }
	public ExpandParams setLimit(short iLimit) { limit = iLimit; return this; }
	public ExpandParams setObjWhere(String iWhere) { objWhere = iWhere == null ? "" : iWhere; return this; }
	public ExpandParams setRelWhere(String iWhere) { relWhere = iWhere == null ? "" : iWhere; return this; }
	/** The stand-in hides no object, expands each object once and answers in one page: these are only kept. */
	public ExpandParams setCheckHidden(boolean iCheck) { checkHidden = iCheck; return this; }
	public ExpandParams setPreventDuplicates(boolean iPrevent) { preventDuplicates = iPrevent; return this; }
	public ExpandParams setPageSize(short iSize) { pageSize = iSize; return this; }
}
