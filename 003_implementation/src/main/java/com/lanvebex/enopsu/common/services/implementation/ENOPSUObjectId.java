package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.vplm.data.interfaces.IPLMxExpandNode;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;

import java.util.Objects;

/**
 * ENOPSUObjectId base class
 */
public abstract class ENOPSUObjectId implements IENOXObjectId {

	/**
	 * The id starts as an empty string, not null, so getPublicId returns null only when a null id
	 * was passed in.
	 */
	protected String _pid = "";
	protected PLMxEntityDef _entity = null;
	protected IPLMxExpandNode _node = null;
	protected INavBus _navbus = null;

	/**
	 * Protected Constructor
	 */
	protected ENOPSUObjectId() {
	}

	/**
	 * Constructor
	 * @param iPublicId The public Id (Physical Id) of the PLM ObjectId (public identifier of PLM objects)
	 */
	protected ENOPSUObjectId(String iPublicId) {
		_pid = iPublicId;
	}

	/**
	 * getPublicId used to get the public Id (Physical Id) of a PLM ObjectId
	 */
	@Override
	public String getPublicId() {
		return _pid;
	}

	/**
	 * getPLMEntity used to get the PLM entity definition (PLMxEntityDef) of a PLM
	 * ObjectId
	 * @return the comprehensive definition (PLMxEntityDef) of a PLM ObjectId
	 */
	public PLMxEntityDef getPLMEntity() {
		return _entity;
	}

	/**
	 * getPLMNode used to get the PLM node (IPLMxExpandNode) of a PLM ObjectId
	 * @return the PLM expanded node (IPLMxExpandNode) of a PLM ObjectId
	 */
	public IPLMxExpandNode getPLMNode() {
		return _node;
	}

	/**
	 * getINavBus used to get the PLM Navigation object interface (INavBus) of a PLM
	 * ObjectId
	 * @return the PLM Navigation object interface (INavBus) of a PLM ObjectId
	 */
	public INavBus getINavBus() {
		return _navbus;
	}

	/**
	 * isEntity used to check if the Object id is qualified with PLM entity
	 * definition
	 * 
	 * @return true if the Object Id is a PLM entity (PLMxEntityDef) definition,
	 *         otherwise false
	 */
	public boolean isEntity() {
		// These flags are not exclusive. Callers test them in their own order and take the first
		// that is set.
		if (_entity != null)
			return true;

		return false;
	}

	/**
	 * isNode used to check if the Object Id is qualified with PLM node
	 * definition
	 * @return true if the Object id is a PLM expanded node (IPLMxExpandNode) definition, otherwise false
	 */
	public boolean isNode() {
		if (_node != null)
			return true;

		return false;
	}

	/**
	 * isNavBus used to check if the Object id is qualified with PLM object
	 * interface INavBusObject or INavBusConnection
	 * @return true if the Object id is a PLM object interface INavBusObject or INavBusConnection, otherwise false
	 */
	public boolean isNavBus() {
		if (_navbus != null)
			return true;

		return false;
	}

	/**
	 * Hash and equality use only the public id, so two ids built from different sources with the
	 * same id are interchangeable in sets and maps.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(_pid);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a component id never equals an instance id with the
		// same public id.
		if (getClass() != obj.getClass())
			return false;
		ENOPSUObjectId other = (ENOPSUObjectId) obj;
		if (!Objects.equals(_pid, other._pid))
			return false;
		return true;
	}
}
