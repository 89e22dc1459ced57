// Stand-in for the platform: one policy (lifecycle) of the in-memory Database.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbPolicy {
	public String name;
	public List<String> states = new ArrayList<String>();
	public List<String> majorSequence = new ArrayList<String>();
	public List<String> minorSequence = new ArrayList<String>();
	public String delimiter = "";
	public List<String> types = new ArrayList<String>();
	/** State → the accesses (read, modify, revise, ...) granted in it; a state without an entry grants all. */
	public Map<String, List<String>> access = new LinkedHashMap<String, List<String>>();

	public boolean hasAccess(String iState, String iAccess) {
		List<String> lAccess = access.get(iState);
		return lAccess == null || lAccess.contains(iAccess) || lAccess.contains("all");
	}

	/** The revision after iRevision in the major sequence, or null at its end. */
	public String nextRevision(String iRevision) {
		List<String> lSequence = majorSequence.isEmpty() ? minorSequence : majorSequence;
		int i = lSequence.indexOf(iRevision);
		if (i < 0)
			return lSequence.isEmpty() ? null : lSequence.get(0);
		return i + 1 < lSequence.size() ? lSequence.get(i + 1) : null;
	}
}
