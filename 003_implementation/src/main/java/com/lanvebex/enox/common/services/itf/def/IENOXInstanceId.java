package com.lanvebex.enox.common.services.itf.def;

public interface IENOXInstanceId extends IENOXObjectId {

	/**
	 * @return the component that this instance instantiates
	 */
	public IENOXComponentId getIsInstanceOf() throws Exception;

	/**
	 * @return the component that aggregates this instance
	 */
	public IENOXComponentId getIsChildOf() throws Exception;
}
