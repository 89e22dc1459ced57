package com.lanvebex.enox.common.services.itf.def;

import java.util.List;

/**
 * A multiple binder: a component of its owner that binds several semantic paths.
 */
public interface IENOXMultipleBinderId extends IENOXComponentId {

	public IENOXComponentId getOwner();

	public void setOwner(IENOXComponentId iId);

	public List<IENOXSemanticPathId> getENOXSemanticPaths();

	public void setENOXSemanticPaths(List<IENOXSemanticPathId> iPaths);
}
