// Stand-in for the platform's ExpandParams: what an expansion follows (relationship and type patterns,
// directions, levels with 0 meaning all, limit with 0 meaning none) and selects.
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
}
