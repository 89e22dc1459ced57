package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectSynchroStatus;

/**
 * Synchronisation status of a relation. A relation deleted on the CAD side has no id: it is
 * known by its parent and its CAD uuid.
 */
public class ENOXRelationSynchroStatus implements IENOXObjectSynchroStatus {

	protected IENOXObjectId _relationId;
	protected String _relationStatus;
	protected IENOXObjectId _parentId;
	protected String _cadUuid;

	public ENOXRelationSynchroStatus(IENOXObjectId iRelationId, String iRelationStatus, IENOXObjectId iParentId, String iCadUuid) {
		_relationId = iRelationId;
		_relationStatus = iRelationStatus;
		_parentId = iParentId;
		_cadUuid = iCadUuid;
	}

	public IENOXObjectId getRelationId() {
		return _relationId;
	}

	public String getRelationStatus() {
		return _relationStatus;
	}

	public IENOXObjectId getParentId() {
		return _parentId;
	}

	public String getCadUuid() {
		return _cadUuid;
	}
}
