/*
 * An object id holding a semantic path as a settable list of strings.
 */
package com.lanvebex.enox.common.services.itf.def;

import java.util.List;

public interface IENOXSemanticPathId extends IENOXObjectId {

	public List<String> getPathElements();

	public void setPathElements(List<String> mPathElements);
}
