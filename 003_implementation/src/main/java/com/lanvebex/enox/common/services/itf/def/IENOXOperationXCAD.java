package com.lanvebex.enox.common.services.itf.def;

/**
 * One operation that updates a PLM structure from its XCAD structure.
 */
public interface IENOXOperationXCAD {

	public enum Kind {
		CREATE, UPDATE, DELETE, REPLACE
	}

	public IENOXObjectId getObjectId();

	/**
	 * @return the XCAD identifier that the operation applies to
	 */
	public String getXCADId();

	public Kind getOperationKind();

	public IENOXObjectId getMappingComponentId();
}
