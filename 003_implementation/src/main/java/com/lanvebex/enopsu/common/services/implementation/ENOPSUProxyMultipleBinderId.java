/*
 * Multiple-binder id used as a proxy object id; its public id can be set from a nav-bus object or
 * from a string.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXProxyObjectId;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

public class ENOPSUProxyMultipleBinderId extends com.lanvebex.enopsu.common.services.implementation.ENOPSUMultipleBinderId implements IENOXProxyObjectId {

	protected ENOPSUProxyMultipleBinderId() {
		super();
	}

	public ENOPSUProxyMultipleBinderId(String id) {
		super(id);
	}

	/**
	 * An INavBus argument is kept as the nav-bus object, and its physical id becomes the public
	 * id. Any other argument is cast to String and stored as is.
	 */
	public void setPublicId(Object id) {
		if(id instanceof INavBus) {
			_navbus = (INavBusObject) id;
			_pid = ((IOxIdentifiable) _navbus).getOxid().getPhysicalid();
		} else
			_pid = (String) id;
	}
}
