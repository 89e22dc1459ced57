// Stand-in for the platform's IPrdXCADOpenServices: authoring file data of representations.
package com.lanvebex.platform.model.product.itf;

import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;

import matrix.db.Context;

public interface IPrdXCADOpenServices {
	/** For each key of iRepresentations: {"MD5": the md5 of its representation's file, "Filename": its name}. */
	Map<Object, Map<String, String>> getXCADAuthoringFileMD5AndFilename(Context iContext, Map<?, ?> iRepresentations) throws CommonWebException;
}
