// Stand-in for the platform's PLMDictionaryServices: dictionary look-ups on the stand-in Database.
package com.lanvebex.vplm.dictionary;

import matrix.db.Context;

public class PLMDictionaryServices {

	/** The core type of a type: 1 reference, 2 instance, 3 representation, 4 rep instance, 0 none. */
	public static int getUnicornCoreType(Context iContext, String iType) {
		return iContext.getDatabase().coreType(iType);
	}

	/** The package (customization) of a type: the "package" of the type or of its nearest parent, or null. */
	public static String getCustoFromType(Context iContext, String iType) {
		for (String lName : iContext.getDatabase().ancestors(iType)) {
			standin.DbType t = iContext.getDatabase().dictionary(lName);
			if (t != null && t.props.containsKey("package"))
				return t.props.get("package");
		}
		return null;
	}
}
