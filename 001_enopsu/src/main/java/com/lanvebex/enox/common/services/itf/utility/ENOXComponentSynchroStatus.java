/*
 * Holds the synchronisation status of one component as two separate strings, one for the object
 * itself and one for its structure, tied to the component's object id. After construction only the
 * structure status can change; the id and the object status stay as built.
 */
package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectSynchroStatus;

/**
 * Synchronisation status of a component: the status of the object itself and the one of its
 * structure (ENOXDeclarations.sStatus*Value).
 */
public class ENOXComponentSynchroStatus implements IENOXObjectSynchroStatus {

	protected IENOXObjectId _objectId;
	protected String _objectStatus;
	protected String _structureStatus;

	public ENOXComponentSynchroStatus(IENOXObjectId iObjectId, String iObjectStatus, String iStructureStatus) {
		_objectId = iObjectId;
		_objectStatus = iObjectStatus;
		_structureStatus = iStructureStatus;
	}

	public IENOXObjectId getObjectId() {
		return _objectId;
	}

	public String getObjectStatus() {
		return _objectStatus;
	}

	public String getStructureStatus() {
		return _structureStatus;
	}

	/**
	 * Replaces the structure status alone and leaves the object status as it was.
	 */
	public void setStructureStatus(String iStructureStatus) {
		_structureStatus = iStructureStatus;
	}
}
