/*
 * A component's object id that also holds its settable ENOX type.
 */
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXComponentId extends IENOXObjectId {

	public IENOXType getENOXType();

	public void setENOXType(IENOXType itf);
}
