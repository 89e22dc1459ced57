/*
 * Immutable node of an expand result that holds the object id, the local identifier that paths
 * refer to, and a property map keyed by string. The map is stored as passed, so later changes the
 * caller makes to it show through getProperties.
 */
package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXNode;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;

import java.util.Map;

/**
 * A node of an expand result.
 */
public class ENOXNode implements IENOXNode {

	private final IENOXObjectId mObjectId;
	private final String mLocalIdentifier;
	private final Map<String, IENOXProperty> mProperties;

	public ENOXNode(IENOXObjectId iObjectId, String iLocalIdentifier, Map<String, IENOXProperty> iProperties) {
		mObjectId = iObjectId;
		mLocalIdentifier = iLocalIdentifier;
		mProperties = iProperties;
	}

	@Override
	public IENOXObjectId getObjectId() {
		return mObjectId;
	}

	@Override
	public String getLocalIdentifier() {
		return mLocalIdentifier;
	}

	@Override
	public Map<String, IENOXProperty> getProperties() {
		return mProperties;
	}
}
