// Stand-in for the platform's reader of the additional (customer) attributes mapping: the page
// "AdditionalAttributesMapping" of the stand-in Database, one "<type or extension>/<index name>=<db name>"
// line an attribute.
package com.lanvebex.enong.foundation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

public class ParametrizationAttributesReader {

	/** Index name → database name, for every type and extension. */
	public static Map<String, String> getAdditionalAttributesMappingData(Context iContext) {
		return read(iContext, null, null);
	}

	/** Index name → database name, for the given types and extensions only. */
	public static Map<String, String> getAdditionalAttributesMappingData(Context iContext, Set<String> iTypes, Set<String> iExtensions) {
		return read(iContext, iTypes, iExtensions);
	}

	private static Map<String, String> read(Context iContext, Set<String> iTypes, Set<String> iExtensions) {
		Map<String, String> lResult = new LinkedHashMap<String, String>();
		String lPage = iContext.getDatabase().pages.get("AdditionalAttributesMapping");
		if (lPage == null)
			return lResult;
		boolean lAll = iTypes == null && iExtensions == null;
		for (String lLine : lPage.split("\n")) {
			int i = lLine.indexOf('/'), j = lLine.lastIndexOf('=');
			if (i < 0 || j < i)
				continue;
			String lOwner = lLine.substring(0, i).trim();
			if (lAll || iTypes != null && iTypes.contains(lOwner) || iExtensions != null && iExtensions.contains(lOwner))
				lResult.put(lLine.substring(i + 1, j).trim(), lLine.substring(j + 1).trim());
		}
		return lResult;
	}
}
