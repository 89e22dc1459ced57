/*
 * Immutable holder that pairs the nodes of an expand with its paths, whose entries are node local
 * identifiers. Both lists are stored as passed, not copied, so later changes the caller makes to
 * them show through the getters.
 */
package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXExpandResult;
import com.lanvebex.enox.common.services.itf.def.IENOXNode;
import com.lanvebex.enox.common.services.itf.def.IENOXPath;

import java.util.List;

/**
 * Result of an expand: its nodes and its paths of node local identifiers.
 */
public class ENOXExpandResult implements IENOXExpandResult {

	private final List<? extends IENOXNode> mNodes;
	private final List<IENOXPath> mPaths;

	public ENOXExpandResult(List<? extends IENOXNode> iNodes, List<IENOXPath> iPaths) {
		mNodes = iNodes;
		mPaths = iPaths;
	}

	@Override
	public List<? extends IENOXNode> getNodes() {
		return mNodes;
	}

	@Override
	public List<IENOXPath> getPaths() {
		return mPaths;
	}
}
