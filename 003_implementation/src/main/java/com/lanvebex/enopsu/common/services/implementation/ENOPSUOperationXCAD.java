package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXOperationXCAD;

/**
 * ENOPSUOperationXCAD class
 * 
 */
public class ENOPSUOperationXCAD implements IENOXOperationXCAD {

	/**
	 * Plain holder for one XCAD operation. Values are stored as given, without checks.
	 */
	protected IENOXObjectId	_objectId;
	protected String _xCADId;
	protected Kind _kind;
	protected IENOXObjectId _mappingComponentId;
	
	/**
	 * Constructor with parameters
	 * @param iObjectId ENOX ObjectId to be represented by this class
	 * @param iXcadData XCAD data
	 * @param iKind XCAD operation kind
	 */
	public ENOPSUOperationXCAD(IENOXObjectId iObjectId, String iXcadData, IENOXOperationXCAD.Kind iKind) {
		_objectId = iObjectId;
		_xCADId = iXcadData;
		_kind = iKind;
		// Without a target component the mapping id stays null.
		_mappingComponentId = null;
	}

	/**
	 * Constructor with parameters
	 * @param iObjectId ENOX ObjectId to be represented by this class
	 * @param iXcadData XCAD data
	 * @param iKind XCAD operation kind
	 * @param iComponentId Component target id
	 */
	public ENOPSUOperationXCAD(IENOXObjectId iObjectId, String iXcadData, IENOXOperationXCAD.Kind iKind, IENOXObjectId iComponentId) {
		_objectId = iObjectId;
		_xCADId = iXcadData;
		_kind = iKind;
		_mappingComponentId = iComponentId;
	}

	public IENOXObjectId getObjectId() {
		return _objectId;
	}

	public String getXCADId() {
		return _xCADId;
	}

	public IENOXOperationXCAD.Kind getOperationKind() {
		return _kind;
	}

	public IENOXObjectId getMappingComponentId() {
		return _mappingComponentId;
	}
}
