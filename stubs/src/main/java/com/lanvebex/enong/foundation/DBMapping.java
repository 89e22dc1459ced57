// Stand-in for the platform's index-to-database mapping. A mapping named N is the page N of the stand-in
// Database: one "<tag>=<kind>" line a tag, where the kind ("bo", "rel", ...) says what the tag is read on.
package com.lanvebex.enong.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class DBMapping {
	private final Context context;

	private DBMapping(Context iContext) {
		context = iContext;
	}

	public static DBMapping getInstance(Context iContext) {
		return new DBMapping(iContext);
	}

	/** The lines of the mapping (none when there is no such page). */
	public List<String> getProperties(String iName) {
		String lPage = context.getDatabase().pages.get(iName);
		List<String> lLines = new ArrayList<String>();
		if (lPage != null)
			for (String lLine : lPage.split("\n"))
				if (lLine.contains("="))
					lLines.add(lLine.trim());
		return lLines;
	}

	/** Tag → kind. */
	public Map<String, String> getTags(List<String> iProperties) {
		Map<String, String> lTags = new LinkedHashMap<String, String>();
		for (String lLine : iProperties)
			lTags.put(lLine.substring(0, lLine.lastIndexOf('=')).trim(), lLine.substring(lLine.lastIndexOf('=') + 1).trim());
		return lTags;
	}

	/** The tags of the given kind. */
	public List<String> dispatchTags(Map<String, String> iTags, String iKind) {
		List<String> lResult = new ArrayList<String>();
		for (Map.Entry<String, String> e : iTags.entrySet())
			if (e.getValue().equals(iKind))
				lResult.add(e.getKey());
		return lResult;
	}
}
