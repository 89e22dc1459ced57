package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.vplm.data.interfaces.IPLMxExpandNode;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRepInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRepresentationEntity;

import java.util.Arrays;
import java.util.List;

import matrix.db.Context;

/**
 * ENOPSUObjectIdFactory class
 */
public class ENOPSUObjectIdFactory {

	/**
	 * createObjectId used to create list of ENOPSUObjectId from list of public Ids
	 * @param iContext context
	 * @param iBuiltInPIDs list of Public Ids for the ENOPSUObjectId objects to be created
	 * @return a list of ENOPSUObjectId objects created for the provided list of Public Ids
	 * @throws Exception
	 */
	public static ENOPSUObjectId[] createObjectId(IENOXContext iContext, String[] iBuiltInPIDs) throws Exception {
		// Both a null array and an empty array give null rather than an empty result.
		if (null == iBuiltInPIDs)
			return null;
		if (iBuiltInPIDs.length < 1)
			return null;

		Context ctx = ((ENOPSUContext) iContext).getSecondaryContext();

		ENOPSUObjectId[] objIDs = new ENOPSUObjectId[iBuiltInPIDs.length];
		
		// Store PID as String => PID type is String
		List<String> pids = Arrays.asList(iBuiltInPIDs);
		// Slots are filled in the order the oxid service returns them. Any slots it leaves
		// unfilled stay null.
		List<Oxid> oxids = IdentificationServicesProvider.getOxidService().getOxidsFromPids(ctx, pids);
		
		int index = 0;
		for (Oxid oxid : oxids)
		{
			final BaseKind kind = oxid.getKind();
			// Business objects always become component ids. Other kinds are split by their core
			// type.
			if (BaseKind.businessobject == kind) {
				objIDs[index] = new ENOPSUComponentId(oxid.getPhysicalid());
			}
			else
			{
				int coreType = PLMDictionaryServices.getUnicornCoreType(ctx, oxid.getType());
				// Core types 2 and 4 map to instance ids. Every other value maps to a dependency
				// link id.
				if ((coreType == 2) || (coreType == 4))
					objIDs[index] = new ENOPSUInstanceId(oxid.getPhysicalid());
				else
					objIDs[index] = new ENOPSUDependencyLinkId(oxid.getPhysicalid());
			}
			++index;
		}
		
		return objIDs;
	}

	/**
	 * createObjectId used to create a ENOPSUObjectId
	 * @param iContext context
	 * @param iObject represents the PLM object to be converted into the ENOX ENOPSUObjectId
	 * @return a ENOPSUObjectId object reference created
	 * @throws Exception
	 */
	public static ENOPSUObjectId createObjectId(IENOXContext iContext, Object iObject) throws Exception {
		// Objects of none of the listed types also give null.
		if (null == iObject)
			return null;

		ENOPSUObjectId oObjectId = null;

		if ((iObject instanceof PLMxReferenceEntity) || (iObject instanceof PLMxRepresentationEntity))
			oObjectId = new ENOPSUComponentId(iObject);
		else if ((iObject instanceof PLMxRefInstanceEntity) || (iObject instanceof PLMxRepInstanceEntity))
			oObjectId = new ENOPSUInstanceId(iObject);
		else if (iObject instanceof IPLMxExpandNode)
			oObjectId = new ENOPSUInstanceId(iObject);
		else if (iObject instanceof INavBusObject)
			oObjectId = new ENOPSUComponentId(iObject);
		else if (iObject instanceof INavBusConnection) {
			// Connections need the dictionary core type to tell instances from dependency links.
			// This needs an ENOPSUContext.
			Oxid oxid = ((IOxIdentifiable) iObject).getOxid();
			int coreType = PLMDictionaryServices.getUnicornCoreType(((ENOPSUContext) iContext).getSecondaryContext(),
					oxid.getType());
			if ((coreType == 2) || (coreType == 4))
				oObjectId = new ENOPSUInstanceId(iObject);
			else
				oObjectId = new ENOPSUDependencyLinkId(iObject);
		}
		return oObjectId;
	}

	/**
	 * createObjectId used to create the list of ENOPSUObjectId from a list
	 * @param iContext context
	 * @param iObjects represents a list of PLM object to be converted into the ENOX ENOPSUObjectIds
	 * @return a list of ENOPSUObjectIds object reference created
	 * @throws Exception
	 */
	public static ENOPSUObjectId[] createObjectId(IENOXContext iContext, Object[] iObjects) throws Exception {
		if (null == iObjects)
			return null;
		if (iObjects.length < 1)
			return null;

		ENOPSUObjectId[] oObjectIds = new ENOPSUObjectId[iObjects.length];

		int i = 0;
		for (Object oPLMObj : iObjects) {
			// A single null element aborts the whole conversion.
			if (null == oPLMObj)
				throw new Exception("Invalid object");

			// Unrecognised objects are skipped without advancing the index. The ids are packed at
			// the front and any unused tail stays null.
			if ((oPLMObj instanceof PLMxReferenceEntity) || (oPLMObj instanceof PLMxRepresentationEntity))
				oObjectIds[i++] = new ENOPSUComponentId(oPLMObj);
			else if ((oPLMObj instanceof PLMxRefInstanceEntity) || (oPLMObj instanceof PLMxRepInstanceEntity))
				oObjectIds[i++] = new ENOPSUInstanceId(oPLMObj);
			else if (oPLMObj instanceof IPLMxExpandNode)
				oObjectIds[i++] = new ENOPSUInstanceId(oPLMObj);
			else if (oPLMObj instanceof INavBusObject)
				oObjectIds[i++] = new ENOPSUComponentId(oPLMObj);
			else if (oPLMObj instanceof INavBusConnection) {
				Oxid oxid = ((IOxIdentifiable) oPLMObj).getOxid();
				int coreType = PLMDictionaryServices
						.getUnicornCoreType(((ENOPSUContext) iContext).getSecondaryContext(), oxid.getType());
				if ((coreType == 2) || (coreType == 4))
					oObjectIds[i++] = new ENOPSUInstanceId(oPLMObj);
				else
					oObjectIds[i++] = new ENOPSUDependencyLinkId(oPLMObj);
			}
		}

		return oObjectIds;
	}
}
