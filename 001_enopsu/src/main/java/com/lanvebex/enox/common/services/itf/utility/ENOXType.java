package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXType;

/**
 * An ENOX type: its symbolic type and the persistency (database) type. No job reads the custom
 * type, the CAD origin or the type it derives from back: they are not kept.
 */
public class ENOXType implements IENOXType {

	private final String mSymbolicType;
	private final String mPersistencyType;

	public ENOXType(String iSymbolicType, String iPersistencyType, String iCustomType, String iCADOrigin, IENOXType iParentType) {
		mSymbolicType = iSymbolicType;
		mPersistencyType = iPersistencyType;
	}

	public String getSymbolicType() {
		return mSymbolicType;
	}

	public String getPersistencyType() {
		return mPersistencyType;
	}
}
