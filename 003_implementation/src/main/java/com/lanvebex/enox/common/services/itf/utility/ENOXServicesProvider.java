package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUComponentId;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUDependencyLinkId;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUInstanceId;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUMultipleBinderId;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUObjectIdFactory;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUOrganizationProperty;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUPersonProperty;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUPositionProperty;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUProjectProperty;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUSemanticPathId;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXDependencyLinkId;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.def.IENOXMultipleBinderId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.def.IENOXSemanticPathId;

/**
 * Creates the context, ids and properties of the implementation named by a model name. The only
 * model is ENOXDeclarations.sENOPSUModelName.
 */
public class ENOXServicesProvider {

	/**
	 * @return a new context, to be initialized and opened by the caller
	 */
	public static IENOXContext getENOXContext(String iModelName) {
		checkModel(iModelName);
		return new ENOPSUContext();
	}

	public static IENOXComponentId createComponentId(String iModelName, String iPublicId) {
		checkModel(iModelName);
		return new ENOPSUComponentId(iPublicId);
	}

	/**
	 * @param iObject a navigation object or a PLM reference or representation entity
	 */
	public static IENOXComponentId createComponentId(String iModelName, Object iObject) {
		checkModel(iModelName);
		return new ENOPSUComponentId(iObject);
	}

	public static IENOXInstanceId createInstanceId(String iModelName, String iPublicId) {
		checkModel(iModelName);
		return new ENOPSUInstanceId(iPublicId);
	}

	/**
	 * @param iObject a navigation connection or a PLM instance entity
	 */
	public static IENOXInstanceId createInstanceId(String iModelName, Object iObject) {
		checkModel(iModelName);
		return new ENOPSUInstanceId(iObject);
	}

	public static IENOXDependencyLinkId createDependencyLinkId(String iModelName, String iPublicId) {
		checkModel(iModelName);
		return new ENOPSUDependencyLinkId(iPublicId);
	}

	public static IENOXMultipleBinderId createMultipleBinderId(String iModelName, String iPublicId) {
		checkModel(iModelName);
		return new ENOPSUMultipleBinderId(iPublicId);
	}

	public static IENOXSemanticPathId createSemanticPathId(String iModelName, String iPublicId) {
		checkModel(iModelName);
		return new ENOPSUSemanticPathId(iPublicId);
	}

	/**
	 * @return one id per public id, of the kind that the object or connection in the database
	 *         calls for, or null for no public id
	 */
	public static IENOXObjectId[] createObjectId(String iModelName, IENOXContext iContext, String[] iPublicIds) throws Exception {
		checkModel(iModelName);
		return ENOPSUObjectIdFactory.createObjectId(iContext, iPublicIds);
	}

	/**
	 * @param iObject a navigation object or connection, or a PLM entity or expand node
	 * @return the id of the kind that the object calls for
	 */
	public static IENOXObjectId createObjectId(String iModelName, IENOXContext iContext, Object iObject) throws Exception {
		checkModel(iModelName);
		return ENOPSUObjectIdFactory.createObjectId(iContext, iObject);
	}

	/**
	 * Persons, organizations, projects and positions get the property that converts their
	 * formats. Strings and dates get a plain property; several values (a String[]) a
	 * multi-valued one. A value of another class is kept as its text.
	 * @param iValue a String, a String[] (positions always), or null
	 */
	public static IENOXProperty createProperty(String iModelName, IENOXContext iContext, IENOXProperty.TYPE iType, String iName, Object iValue, IENOXProperty.FORMAT iFormat) {
		checkModel(iModelName);
		switch (iType) {
		case PERSON:
			return new ENOPSUPersonProperty(iContext, iName, toText(iValue), iFormat);
		case ORGANIZATION:
			return new ENOPSUOrganizationProperty(iContext, iName, toText(iValue), iFormat);
		case PROJECT:
			return new ENOPSUProjectProperty(iContext, iName, toText(iValue), iFormat);
		case POSITION:
			return new ENOPSUPositionProperty(iContext, iName, (String[]) iValue, iFormat);
		default:
			if (iValue instanceof String[])
				return new ENOXMultiValuatedProperty(iContext, iType, iName, (String[]) iValue, iFormat);
			return new ENOXProperty(iContext, iType, iName, toText(iValue), iFormat);
		}
	}

	private static String toText(Object iValue) {
		return (iValue == null) ? null : iValue.toString();
	}

	private static void checkModel(String iModelName) {
		if (!ENOXDeclarations.sENOPSUModelName.equals(iModelName))
			throw new IllegalArgumentException("Unknown model: " + iModelName);
	}
}
