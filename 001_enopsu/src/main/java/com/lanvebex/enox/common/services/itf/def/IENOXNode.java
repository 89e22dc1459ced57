package com.lanvebex.enox.common.services.itf.def;

import java.util.Map;

/**
 * A node of an expand result: an object, its local identifier in the result and its properties.
 */
public interface IENOXNode {

	public IENOXObjectId getObjectId();

	public String getLocalIdentifier();

	public Map<String, IENOXProperty> getProperties();
}
