package com.lanvebex.enox.common.services.itf.def;

/**
 * A path of an expand result, as the local identifiers of its nodes from the root.
 */
public interface IENOXPath {

	public String[] getPathLocalIdentifiers();
}
