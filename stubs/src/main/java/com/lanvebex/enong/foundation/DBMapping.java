// Stand-in for the platform's index-to-database mapping. A mapping named N is the page N of the stand-in
// Database, in properties form: one "<tag>=<kind>" line a tag, where the kind ("bo", "rel", ...) says
// what the tag is read on.
package com.lanvebex.enong.foundation;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import matrix.db.Context;

public class DBMapping {
	private final Context context;

	private DBMapping(Context iContext) {
		context = iContext;
	}

	public static DBMapping getInstance(Context iContext) {
		return new DBMapping(iContext);
	}

	public Properties getProperties(String iName) throws IOException {
		Properties lProperties = new Properties();
		String lPage = context.getDatabase().pages.get(iName);
		if (lPage != null)
			lProperties.load(new StringReader(lPage));
		return lProperties;
	}

	/** Tag → kind. */
	public Map<String, String> getTags(Properties iProperties) {
		Map<String, String> lTags = new LinkedHashMap<String, String>();
		for (String lTag : iProperties.stringPropertyNames())
			lTags.put(lTag, iProperties.getProperty(lTag).trim());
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
