package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXPath;

/**
 * A path of an expand result, as node local identifiers from the root.
 */
public class ENOXPath implements IENOXPath {

	private final String[] mPathLocalIdentifiers;

	public ENOXPath(String[] iPathLocalIdentifiers) {
		mPathLocalIdentifiers = iPathLocalIdentifiers;
	}

	@Override
	public String[] getPathLocalIdentifiers() {
		return mPathLocalIdentifiers;
	}
}
