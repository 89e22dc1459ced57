/*
 * Identifies a component by physical id, built from a plain id string, from a PLM reference or
 * representation entity, or from a navigation bus object. The entity and bus constructors store
 * the wrapped object in the inherited fields and read its physical id, which the property
 * computations later check. The ENOX type is held separately, null until set.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXType;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRepresentationEntity;

public class ENOPSUComponentId extends ENOPSUObjectId implements IENOXComponentId {
	/**
	 * Null after every constructor; only setENOXType fills it.
	 */
	IENOXType mENOXtype=null;

	protected ENOPSUComponentId() {
	}

	/**
	 * Constructor
	 * 
	 * @param pid
	 *            String physical id
	 **/
	public ENOPSUComponentId(String pid) {
		super(pid);
	}

	/**
	 * Constructor
	 * 
	 * @param plmEntity
	 *            a PLM reference or representation entity, or a navigation bus object
	 **/
	public ENOPSUComponentId(Object plmEntity) {
		// An object of any other kind sets nothing here, leaving _entity, _navbus and _pid as the
		// no-argument parent constructor left them.
		super();
		if (plmEntity instanceof PLMxReferenceEntity
				|| plmEntity instanceof PLMxRepresentationEntity) {
			_entity = (PLMxEntityDef) plmEntity;
			_pid = PLMIDAnalyser.getPhysicalID(_entity.getPLMIdentifier());
		} else if (plmEntity instanceof INavBus) {
			_navbus = (INavBusObject) plmEntity;
			// Bus objects must implement IOxIdentifiable, or this cast fails with a
			// ClassCastException.
			_pid = ((IOxIdentifiable) this._navbus).getOxid().getPhysicalid();
		}
	}

	public IENOXType getENOXType() {
		return mENOXtype;
	}

	public void setENOXType(IENOXType itf) {
		this.mENOXtype = itf;
	}

}
