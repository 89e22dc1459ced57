package com.lanvebex.enox.common.services.itf.def;

import java.util.List;

/**
 * Result of an expand: the nodes met, each with a local identifier, and the paths, each a list of
 * node local identifiers from a root.
 */
public interface IENOXExpandResult {

	public List<? extends IENOXNode> getNodes();

	public List<IENOXPath> getPaths();
}
