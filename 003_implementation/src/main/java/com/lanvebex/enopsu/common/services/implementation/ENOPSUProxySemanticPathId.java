/*
 * Semantic-path id used as a proxy object id. setPublicId accepts only a String and ignores any
 * other argument, so the current public id stays unchanged.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXProxyObjectId;

public class ENOPSUProxySemanticPathId extends com.lanvebex.enopsu.common.services.implementation.ENOPSUSemanticPathId implements IENOXProxyObjectId {

	protected ENOPSUProxySemanticPathId() {
		super();
	}

	public ENOPSUProxySemanticPathId(String id) {
		super(id);
	}

	public void setPublicId(Object id) {
		if(id instanceof String) 
			_pid = (String) id;
	}

}
