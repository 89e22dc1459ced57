package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXType;

import java.util.Objects;

/**
 * An ENOX type: its symbolic type, the persistency (database) type, the custom type, the CAD
 * origin and the type it derives from. Two types with the same values are equal.
 */
public class ENOXType implements IENOXType {

	private final String mSymbolicType;
	private final String mPersistencyType;
	private final String mCustomType;
	private final String mCADOrigin;
	private final IENOXType mParentType;

	public ENOXType(String iSymbolicType, String iPersistencyType, String iCustomType, String iCADOrigin, IENOXType iParentType) {
		mSymbolicType = iSymbolicType;
		mPersistencyType = iPersistencyType;
		mCustomType = iCustomType;
		mCADOrigin = iCADOrigin;
		mParentType = iParentType;
	}

	public String getSymbolicType() {
		return mSymbolicType;
	}

	public String getPersistencyType() {
		return mPersistencyType;
	}

	@Override
	public boolean equals(Object iOther) {
		if (this == iOther)
			return true;
		if (!(iOther instanceof ENOXType))
			return false;
		ENOXType lOther = (ENOXType) iOther;
		return Objects.equals(mSymbolicType, lOther.mSymbolicType) && Objects.equals(mPersistencyType, lOther.mPersistencyType)
				&& Objects.equals(mCustomType, lOther.mCustomType) && Objects.equals(mCADOrigin, lOther.mCADOrigin)
				&& Objects.equals(mParentType, lOther.mParentType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(mSymbolicType, mPersistencyType, mCustomType, mCADOrigin, mParentType);
	}

	@Override
	public String toString() {
		return mSymbolicType + "(" + mPersistencyType + ")";
	}
}
