// Stand-in for the platform's reader of the additional (customer) attributes mapping: the page
// "AdditionalAttributesMapping" of the stand-in Database, one "<type or extension>/<index name>=<db name>"
// line an attribute.
package com.lanvebex.enong.foundation;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import matrix.db.Context;

public class ParametrizationAttributesReader {

	/** Index name → database name, for every type and extension. */
	public static Map<String, String> getAdditionalAttributesMappingData(Context iContext) throws IOException {
		return read(iContext, null, null);
	}

	/** Index name → database name, for the given types and extensions only. */
	public static Map<String, String> getAdditionalAttributesMappingData(Context iContext, Set<String> iTypes, Set<String> iExtensions) throws IOException {
		return read(iContext, iTypes, iExtensions);
	}

	private static Map<String, String> read(Context iContext, Set<String> iTypes, Set<String> iExtensions) throws IOException {
		Map<String, String> lResult = new LinkedHashMap<String, String>();
		String lPage = iContext.getDatabase().pages.get("AdditionalAttributesMapping");
		if (lPage == null)
			return lResult;
		Properties lLines = new Properties();
		lLines.load(new StringReader(lPage));
		boolean lAll = iTypes == null && iExtensions == null;
		for (String lKey : lLines.stringPropertyNames()) {
			int i = lKey.indexOf('/');
			String lOwner = lKey.substring(0, Math.max(i, 0));
			if (lAll || iTypes != null && iTypes.contains(lOwner) || iExtensions != null && iExtensions.contains(lOwner))
				lResult.put(lKey.substring(i + 1), lLines.getProperty(lKey).trim());
		}
		return lResult;
	}
}
