package com.lanvebex.enox.common.services.itf.utility;

/**
 * A base type of the ENOX model: its symbolic (ENOX) name and its persistency (database) type.
 */
public class ENOXBaseType {

	protected String _symbolicType;
	protected String _persistencyType;

	public ENOXBaseType(String iSymbolicType, String iPersistencyType) {
		_symbolicType = iSymbolicType;
		_persistencyType = iPersistencyType;
	}

	public String getSymbolicType() {
		return _symbolicType;
	}

	public String getPersistencyType() {
		return _persistencyType;
	}
}
