/*
 * An object id for a dependency link, adding no members of its own.
 */
package com.lanvebex.enox.common.services.itf.def;

public interface IENOXDependencyLinkId extends IENOXObjectId {
}
