package com.lanvebex.enox.common.services.itf.utility;

/**
 * A relation type of the ENOX model: its symbolic name, its persistency (database) type and
 * whether it is navigated from its target back to its source.
 */
public class ENOXRelationType {

	protected String _symbolicType;
	protected String _persistencyType;
	protected boolean _reverseNavigation;

	public ENOXRelationType(String iSymbolicType, String iPersistencyType, boolean iReverseNavigation) {
		_symbolicType = iSymbolicType;
		_persistencyType = iPersistencyType;
		_reverseNavigation = iReverseNavigation;
	}

	public String getSymbolicType() {
		return _symbolicType;
	}

	public String getPersistencyType() {
		return _persistencyType;
	}

	public boolean getReverseNavigation() {
		return _reverseNavigation;
	}
}
