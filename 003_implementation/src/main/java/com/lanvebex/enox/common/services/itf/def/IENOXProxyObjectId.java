package com.lanvebex.enox.common.services.itf.def;

/**
 * An object id whose public id is given after its creation.
 */
public interface IENOXProxyObjectId extends IENOXObjectId {

	public void setPublicId(Object id);
}
