// Stand-in for the platform's IconThumbnail: icon and thumbnail URLs of a type, read from the stand-in
// Database's dictionary (the "icon" and "thumbnail" properties of the type or its nearest parent).
package com.lanvebex.enong.foundation;

import java.util.Map;

import matrix.db.Context;
import standin.Database;
import standin.DbType;

public class IconThumbnail {
	public static final String PROFILING_ICONTHUMBNAIL_GETSUBTYPE = "IconThumbnail::getSubtype";
	public static final String PROFILING_ICONTHUMBNAIL_GETICON = "IconThumbnail::getIcon";
	private static final IconThumbnail instance = new IconThumbnail();

	public static IconThumbnail getInstance() {
		return instance;
	}

	/** The type, or its nearest parent, that carries an icon. */
	public String getSubtype(Context iContext, String iType, Map<String, Object> iAttributes) {
		Database db = iContext.getDatabase();
		for (String lType : db.ancestors(iType)) {
			DbType t = db.dictionary(lType);
			if (t != null && t.props.containsKey("icon"))
				return lType;
		}
		return iType;
	}

	public String getIcon(Context iContext, String iType, String iSubtype) {
		return property(iContext, iSubtype, "icon");
	}

	public String getThumbnail(Context iContext, String iType, String iSubtype) {
		return property(iContext, iSubtype, "thumbnail");
	}

	private static String property(Context iContext, String iType, String iName) {
		DbType t = iContext.getDatabase().dictionary(iType);
		return t == null ? "" : t.props.getOrDefault(iName, "");
	}
}
