package com.lanvebex.enox.common.services.itf.def;

/**
 * Identifies a PLM object: a component, an instance, a dependency link, ...
 */
public interface IENOXObjectId {

	/**
	 * @return the public identifier (physical id) of the object
	 */
	public String getPublicId();
}
