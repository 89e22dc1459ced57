/*
 * Object id that also carries an ordered list of path elements. The list is null until
 * setPathElements is called, and the getter returns the same list reference that was set.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXSemanticPathId;

import java.util.List;

public class ENOPSUSemanticPathId extends com.lanvebex.enopsu.common.services.implementation.ENOPSUObjectId implements IENOXSemanticPathId {

	List<String> mPathElements = null;

	protected ENOPSUSemanticPathId() {
		super();
	}

	public ENOPSUSemanticPathId(String id) {
		super(id);
	}

	public List<String> getPathElements() {
		return mPathElements;
	}

	public void setPathElements(List<String> mPathElements) {
		this.mPathElements = mPathElements;
	}
}
