package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrdXCADOperation;
import com.lanvebex.vplm.mapping.nav.interfaces.IVPLMMappingQuery;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericRepExtensionNav;
import com.matrixone.apps.domain.util.MqlUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices {

	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);

	private static String PROFILING_GETCADVERSIONSPROPERTIES = "ENOPSUXCADNavigationServices::getCADVersionsProperties";
	private static String PROFILING_GETXCADPLMPARAMETERSETPROPERTIES = "ENOPSUXCADNavigationServices::getPLMParameterSetProperties";
	private static String PROFILING_GETXCADGENERICINSTEXTENSIONPROPERTIES = "ENOPSUXCADNavigationServices::getXCADGenericInstExtensionProperties";
	private static String PROFILING_PARSEOPERATIONSPERNAVBUS = "ENOPSUXCADNavigationServices::parseOperationsPerNavBus";
	private static String PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS = "IPrdXCADOpenServices::getOperationsToUpdateXCADObjects";

	/**
	 * Adds the CAD file version and CAD version as string properties to each object's
	 * InternalAttributes. Objects without an attributes map or without InternalAttributes are
	 * passed over silently.
	 */
	private void getCADVersionsProperties(IENOXContext context,
			Map<IENOXObjectId, Map<String, Object>> ioSceneGraphAttributesById,
			Map<String, IENOXObjectId> iPhysicalIds2ENOXObjIds, Map<INavBusObject, INavBusObject> iNavbusObjects)
			throws Exception {
		// Parameters check
		if (null == context || null == ioSceneGraphAttributesById || null == iPhysicalIds2ENOXObjIds
				|| null == iNavbusObjects)
			throw new Exception("Null or empty mandatory argument for getCADVersionsProperties");

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null) {
			profiler = profilerRegistry.get(PROFILING_GETCADVERSIONSPROPERTIES);
		}

		Context secondaryContext = ((ENOPSUContext) context).getSecondaryContext();

		// Create Modeler based on contextual information
		IVPLMXCADGenericRepExtensionNav xcadGenericRepExtensionModeler = ((ENOPSUContext) context)
				.getGenericRepExtensionNavModeler();

		// Get Cad versions attrs
		Map<INavBusObject, Map<String, Object>> xcadAttrsFromNavBusObjectMap = null;
		// An empty input skips the modeler call, the result map stays null and nothing is added.
		if (!iNavbusObjects.isEmpty())
			xcadAttrsFromNavBusObjectMap = xcadGenericRepExtensionModeler.getAddOrUpdateAttributes(secondaryContext,
					iNavbusObjects);

		// Parsing results
		if (xcadAttrsFromNavBusObjectMap != null) {

			for (Map.Entry<INavBusObject, Map<String, Object>> theEntryObject : xcadAttrsFromNavBusObjectMap
					.entrySet()) {
				INavBusObject navBusObject = theEntryObject.getKey();
				Map<String, Object> attrValuesMap = theEntryObject.getValue();
				// Every object the modeler returns with attributes must be in
				// iPhysicalIds2ENOXObjIds, otherwise the method throws. Properties already added
				// for earlier entries stay in the caller's maps.
				String physicalId = ((IOxIdentifiable) navBusObject).getOxid().getPhysicalid();
				IENOXObjectId iENOXObjectId = iPhysicalIds2ENOXObjIds.get(physicalId);
				if (attrValuesMap != null) {
					// Attribute values are cast to String. A missing attribute yields null, which
					// is passed on to createProperty unchanged.
					String cadFileVersion = (String) attrValuesMap.get("XCADGenericRepExtension.V_CADFileVersion");
					String cadversion = (String) attrValuesMap.get("XCADGenericRepExtension.V_CADVersion");

					// Add properties
					if (iENOXObjectId != null) {
						// Get attributesMap
						Map<String, Object> attributesMapById = ioSceneGraphAttributesById.get(iENOXObjectId);
						if (attributesMapById != null) {
							// The InternalAttributes map is changed in place, so the caller sees
							// the new properties. Its values must be IENOXProperty for the
							// unchecked cast to hold.
							Map<String, IENOXProperty> internalAttributesMap = (Map<String, IENOXProperty>) attributesMapById
									.get("InternalAttributes");
							if (internalAttributesMap != null) {
								// CADFileVersion
								IENOXProperty cadFileVersionProp = ENOXServicesProvider.createProperty(
										ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING,
										ENOXDeclarations.sXCADFileVersion, cadFileVersion,
										IENOXProperty.FORMAT.STRING);
								// put replaces any property already stored under this key.
								if (null != cadFileVersionProp) // Should not
																// occurs
								{
									// Add the new property in the attributes
									// map
									internalAttributesMap.put(ENOXDeclarations.sXCADFileVersion, cadFileVersionProp);
								}

								// CAD version
								IENOXProperty cadVersionProp = ENOXServicesProvider
										.createProperty(ENOXDeclarations.sENOPSUModelName, context,
												IENOXProperty.TYPE.STRING, ENOXDeclarations.sXCADVersion, cadversion,
												IENOXProperty.FORMAT.STRING);
								if (null != cadVersionProp) {
									// Add the new property in the attributes map
									internalAttributesMap.put(ENOXDeclarations.sXCADVersion, cadVersionProp);
								}
							}
						}
					} else
						throw new Exception(
								"Cannot get data for " + physicalId + ". Corresponding object not found.");
				}
			}
		}
	}

	/**
	 * Adds the exposed PLM parameter set definition to VPMReference objects only. Unlike the CAD
	 * version lookup, the modeler is called even when the input map is empty.
	 */
	private void getPLMParameterSetProperties(IENOXContext context,
			Map<IENOXObjectId, Map<String, Object>> ioSceneGraphAttributesById,
			Map<String, IENOXObjectId> iPhysicalIds2ENOXObjIds, Map<INavBusObject, INavBusObject> iNavbusObjects)
			throws Exception {
		// Parameters check
		if (null == context || null == ioSceneGraphAttributesById || null == iPhysicalIds2ENOXObjIds
				|| null == iNavbusObjects)
			throw new Exception("Null or empty mandatory argument for getPLMParameterSetProperties");

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null)
			profiler = profilerRegistry.get(PROFILING_GETXCADPLMPARAMETERSETPROPERTIES);

		Context secondaryContext = ((ENOPSUContext) context).getSecondaryContext();

		// Get PLM parameter set attrs from the modeler based on contextual information
		Map<INavBusObject, Map<String, Object>> xcadAttrsFromNavBusObjectMap = ((ENOPSUContext) context)
				.getPLMParameterSetNavModeler().getAddOrUpdateAttributes(secondaryContext, iNavbusObjects);

		String xcadAttrsType; 
				
		// Every VPMReference input causes a full pass over all modeler results, so with two such
		// inputs each definition property is put twice. The put overwrites the entry under the
		// same key, so the end state is the same as one pass.
		for(Map.Entry<INavBusObject, INavBusObject> iNavbusObjectsMap :  iNavbusObjects.entrySet()) {				
			INavBusObject navBusObjects = iNavbusObjectsMap.getKey();
			// Takes the second comma-separated field of the object's toString() as its type, so
			// toString() must carry at least one comma or index 1 throws
			// ArrayIndexOutOfBoundsException. Only inputs whose field is exactly "VPMReference"
			// trigger the pass over the modeler results below.
			xcadAttrsType = navBusObjects.toString().split((","))[1];			
					
			// Test if the attribute Type is VPMReference so that we iterate it map if it is the case
			if (!(iNavbusObjects.isEmpty()) && (xcadAttrsType.equals("VPMReference")) ) {
				
				if (xcadAttrsFromNavBusObjectMap != null) {
					
					// Looping through the map	
					for (Map.Entry<INavBusObject, Map<String, Object>> theEntryObject : xcadAttrsFromNavBusObjectMap.entrySet()) {
						INavBusObject navBusObject = theEntryObject.getKey();
						Map<String, Object> attrValuesMap = theEntryObject.getValue();
						String objType = navBusObject.toString().split((","))[1]; // Retrieve the object type on each iteration	
						
						String physicalId = ((IOxIdentifiable) navBusObject).getOxid().getPhysicalid();
						IENOXObjectId iENOXObjectId = iPhysicalIds2ENOXObjIds.get(physicalId);
						// Results that are not VPMReference, or that have no attributes, are
						// skipped without checking the id map.
						if (attrValuesMap != null && objType.equals("VPMReference")) {
							
							// build list of params only if the object type is VPMReference
							String definition = (String) attrValuesMap.get("XCADExposedPLMParameterSet.V_Definition");						
	
							
							//	Add properties
							if (iENOXObjectId != null) {
								//	Get attributesMap
								Map<String, Object> attributesMapById = ioSceneGraphAttributesById.get(iENOXObjectId);
								if (attributesMapById != null) {
									Map<String, IENOXProperty> internalAttributesMap = (Map<String, IENOXProperty>) attributesMapById
											.get("InternalAttributes");
									if (internalAttributesMap != null) {	
										//	Properties creation and addition into InternalAttributes
										IENOXProperty definitionProp = ENOXServicesProvider
												.createProperty(ENOXDeclarations.sENOPSUModelName, context,
														IENOXProperty.TYPE.STRING, ENOXDeclarations.sXCADExposedPLMParameterSetDefinition, definition,
														IENOXProperty.FORMAT.STRING);
										if (null != definitionProp) // Should not occurs
										{
											// Add the new property in the attributes map
											internalAttributesMap.put(ENOXDeclarations.sXCADExposedPLMParameterSetDefinition, definitionProp);
										}								
									}
								}
							} else
								throw new Exception("Cannot get data for " + physicalId + ". Corresponding object not found.");
						}
					}
				}
			}
		}
	}

	/**
	 * Adds ballooning information as a property on VPMInstance connections only.
	 */
	private void getXCADGenericInstExtensionProperties(IENOXContext context,
			Map<IENOXObjectId, Map<String, Object>> ioSceneGraphAttributesById,
			Map<String, IENOXObjectId> iPhysicalIds2ENOXObjIds, Map<String, INavBusConnection> iNavbusConnections)
			throws Exception {
		// Parameters check
		if (null == context || null == ioSceneGraphAttributesById || null == iPhysicalIds2ENOXObjIds
				|| null == iNavbusConnections)
			throw new Exception("Null or empty mandatory argument for getXCADGenericInstExtensionProperties");

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null)
			profiler = profilerRegistry.get(PROFILING_GETXCADGENERICINSTEXTENSIONPROPERTIES);

		Context secondaryContext = ((ENOPSUContext) context).getSecondaryContext();

		// Get ballooning attrs from the modeler based on contextual information
		Map<INavBusConnection, Map<String, Object>> xcadAttrsFromNavBusObjectMap = ((ENOPSUContext) context)
				.getGenericInstExtensionNavModeler().getAddOrUpdateAttributes(secondaryContext, iNavbusConnections);

		// Parsing results
		if (xcadAttrsFromNavBusObjectMap != null) {
			for (Map.Entry<INavBusConnection, Map<String, Object>> theEntryObject : xcadAttrsFromNavBusObjectMap
					.entrySet()) {
				INavBusConnection navBusObjectConnection = theEntryObject.getKey();
				Map<String, Object> attrValuesMap = theEntryObject.getValue();
				
				// Sorting out the VPMInstance
				String objType = navBusObjectConnection.toString().split((","))[1];
				
				String physicalId = ((IOxIdentifiable) navBusObjectConnection).getOxid().getPhysicalid();
				IENOXObjectId iENOXObjectId = iPhysicalIds2ENOXObjIds.get(physicalId);
				// The type is read from the second comma-separated toString() field, as for
				// references. The missing-id exception is raised only for VPMInstance entries that
				// carry attributes.
				if (attrValuesMap != null && objType.equals("VPMInstance")) {
					String ballooningInfos = (String) attrValuesMap
							.get("XCADGenericInstExtension.V_XCADBallooningInfo");

					// Add properties
					if (iENOXObjectId != null) {
						// Get attributesMap
						Map<String, Object> attributesMapById = ioSceneGraphAttributesById.get(iENOXObjectId);
						if (attributesMapById != null) {
							Map<String, IENOXProperty> internalAttributesMap = (Map<String, IENOXProperty>) attributesMapById
									.get("InternalAttributes");
							if (internalAttributesMap != null) {
								// Ballooning
								IENOXProperty ballooningProp = ENOXServicesProvider.createProperty(
										ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING,
										ENOXDeclarations.sXCADGenericInstExtensionBallooning, ballooningInfos,
										IENOXProperty.FORMAT.STRING);
								if (null != ballooningProp) // Should not
															// occurs
								{
									// Add the new property in the attributes
									// map
									internalAttributesMap.put(ENOXDeclarations.sXCADGenericInstExtensionBallooning,
											ballooningProp);
								}
							}
						}
					} else
						throw new Exception(
								"Cannot get data for " + physicalId + ". Corresponding object not found.");
				}
			}
		}
	}

	/**
	 * Maps each import id to a component id built from its mapped target physical id. Import ids
	 * without a mapping are absent from the result.
	 */
	public Map<String, IENOXComponentId> getENOXComponentIdsFromImportIds(IENOXContext context, List<String> importIds,
			String importSource) throws Exception {
		Map<String, IENOXComponentId> result = new HashMap<String, IENOXComponentId>();

		// Parameters check
		if (importIds == null || importSource == null)
			return result;

		// Context
		Context secondaryContext = ((ENOPSUContext) context).getSecondaryContext();

		// Mapping objects import ID to physicalIds
		IVPLMMappingQuery importMappingQuery = ((ENOPSUContext) context).getImportMappingQueryModeler();

		// Get the context from import source
		IVPLMMappingQuery.Mapping_ContextName iContext = null;
		// importSource is non-null here because a null value returns earlier with an empty map. An
		// unknown source throws instead of returning empty.
		switch (importSource) {
		case "PartSupply":
			iContext = IVPLMMappingQuery.Mapping_ContextName.PARTSUPPLY;
			break;
		case "Toolbox":
			iContext = IVPLMMappingQuery.Mapping_ContextName.TOOLBOX;
			break;
		case "ContentCenter":
			iContext = IVPLMMappingQuery.Mapping_ContextName.CONTENTCENTER;
			break;

		default:
			throw new Exception("Unsupported import source: " + importSource);
		}

		// A null map gives an empty result, and entries whose target pid is null are left out.
		Map<String, String> idPhysIds = importMappingQuery.getTargetPhysicalIdsFromSourceStableIDs(secondaryContext,
				iContext, StringList.create(importIds));

		if (idPhysIds != null) {
			for (Map.Entry<String, String> entryIdPhysId : idPhysIds.entrySet()) {
				String sourceStableId = entryIdPhysId.getKey();
				String targetPid = entryIdPhysId.getValue();

				if (targetPid != null) {
					// Orphan mapping objects management
					boolean deleteOrphanMappingObject = false;
					// Both MQL queries run again for every mapping entry that has a target pid.
					String lifecycleCompletionAllowDeleteOrphanMappingObjects = MqlUtil.mqlCommand(secondaryContext,
							"list expression $1", new String[] { "LifecycleCompletionAllowDeleteOrphanMappingObjects" });

					String LifecycleCompletionAllowDeleteOrphanMappingObjects_CONST = "LifecycleCompletionAllowDeleteOrphanMappingObjects";
					// The expression counts as defined only when the listing returns exactly its
					// own name; any other output leaves orphan deletion off.
					if (lifecycleCompletionAllowDeleteOrphanMappingObjects
							.equals(LifecycleCompletionAllowDeleteOrphanMappingObjects_CONST)) {
						String autoPurgeExpressionValue = MqlUtil.mqlCommand(secondaryContext,
								"print expression $1 select value dump",
								new String[] { "LifecycleCompletionAllowDeleteOrphanMappingObjects" });
						// Only "true" in any letter case turns deletion on; null or any other
						// value keeps it off and logs a warning.
						if (null != autoPurgeExpressionValue && autoPurgeExpressionValue.equalsIgnoreCase("true")) {
							deleteOrphanMappingObject = true;
							mlogger.warn("Allow Orphan Mapping Object delete expression found and activated");
						} else
							mlogger.warn(
									"Allow Orphan Mapping Object delete expression found but not activated : \"{}\". Set it to \"true\" to activate it",
									autoPurgeExpressionValue);
					} else
						mlogger.debug("Allow Orphan delete expression not specified. Skip the cleaning.");

					// Check if target PLM object exists
					try {
						BusinessObject tmpBo = new BusinessObject(targetPid);

						if (!tmpBo.exists(secondaryContext)) {
							mlogger.warn(
									"importId has a matching CATMpgReference {} (mapping object) object that says there is a reference holding that toolbox/part with physicalId {} that does not actually exist in the db. Ignoring it in the result",
									sourceStableId, targetPid);
							// Without the orphan-delete expression active, a target missing from
							// the database is still put in the result. Only when deletion is
							// enabled is the entry skipped.
							if (deleteOrphanMappingObject)
								continue; // Skip this mapping object for result
						}
					} catch (Exception e) {
						mlogger.warn(
								"importId has a matching CATMpgReference {} (mapping object) object that says there is a reference holding that toolbox/part with physicalId {} that does not actually exist in the db. Ignoring it in the result",
								sourceStableId, targetPid);
						// Any exception from building or checking the business object is handled
						// exactly like a missing target.
						if (deleteOrphanMappingObject)
							continue; // Skip this mapping object for result
					}

					// Add entry to result
					IENOXComponentId componentId = ENOXServicesProvider
							.createComponentId(ENOXDeclarations.sENOPSUModelName, targetPid);
					result.put(sourceStableId, componentId);
				}
			}
		}

		return result;
	}

	/**
	 * The instanceof check can fail only for a null context, because the parameter is already
	 * declared as IENOXContext.
	 */
	@Override
	public Map<IENOXComponentId, Boolean> isXCADComponentsSynchronizedWithStructure(IENOXContext ioContext,
			Set<IENOXComponentId> iComponentsIdToCheckSynchronizationStatus, String iXCADSynchroType) throws Exception {
		// First, parameters check
		if (!(ioContext instanceof IENOXContext))
			throw new Exception("Context object doesn't implement IENOXContext");

		if (null == iComponentsIdToCheckSynchronizationStatus)
			throw new Exception("One of expected argument is null");

		mlogger.debug("\t\t\t#### Entering ENOPSUXCADNavigationServices::" + "isXCADComponentsSynchronizedWithStructure ... ");
		mlogger.debug("\t\t\t\tInput ENOXComponentIdsToCheckComponentSynchroStatus size is  : " + iComponentsIdToCheckSynchronizationStatus.size());

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null)
			profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_ISXCADCOMPONENTSSYNCHRONIZEDWITHSTRUCTURE);

		Context lContext = ((ENOPSUContext) ioContext).getSecondaryContext();

		// Compute inputPids
		Map<String, IENOXComponentId> lInputPid2ENOXComponentId = new HashMap<String, IENOXComponentId>();
		List<String> linputPids = new ArrayList<String>();
		// Duplicate public ids keep one map entry but appear twice in the pid list.
		for(IENOXComponentId iComponentId : iComponentsIdToCheckSynchronizationStatus)
		{
			String inputPid = iComponentId.getPublicId();
			lInputPid2ENOXComponentId.put(inputPid, iComponentId);
			linputPids.add(inputPid);
		}

		//	Retrieve instance oxids
		List<Oxid> lOxids = mOxidServices.getOxidsFromPids(lContext, linputPids);
		
		//	Retrieve associated navBusObject
		List<INavBusObject> lNavBusObjectList = new ArrayList<INavBusObject>();
		for(Oxid oxid : lOxids)
		{
			lNavBusObjectList.add(mNavBusProvider.createNavBusObject(lContext, oxid));
		}

		// Compute if synchronized
		Map<INavBusObject, List<INavBusObject>> lResultMap = retrieveMappingOwnerForRelatedContextRefs(ioContext,
				lNavBusObjectList, iXCADSynchroType);
		Map<IENOXComponentId, Boolean> lSyncOut = new HashMap<IENOXComponentId, Boolean>();

		// With no mapping owner found, the result is empty: components are absent rather than
		// marked false.
		if (!lResultMap.isEmpty()) {
			// Sync check ( Call to get core operations (OSM/SDO)
			if (profiler != null)
				profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS);

			mlogger.debug("Call PrdXCADOpenServices.getOperationsToUpdateXCADObjects with Children and with iInSession equals to false ...");
			
			//	Retrieve property map for the supported XCAD type
			Map<String, List<String>> propToNotSync = ((ENOPSUContext) ioContext).getAttributesPerTypeForSynchroComputation(iXCADSynchroType);
			
			Map<String, Object> hint = new Hashtable<String, Object>();
			hint.put("NO_CESTAMP", true);
			Map<INavBusObject, List<IPrdXCADOperation>> lSync = mPrdXCADOpenServices.getOperationsToUpdateXCADObjects(lContext, lResultMap, true, false, propToNotSync, hint);
			
			mlogger.debug("Size of returned map: " + lSync.size());

			// Parse and store answer
			if (profiler != null)
				profiler.startNested(PROFILING_PARSEOPERATIONSPERNAVBUS);

			for (Map.Entry<INavBusObject, List<IPrdXCADOperation>> entry : lSync.entrySet()) {
				String inputPid = ((IOxIdentifiable) entry.getKey()).getOxid().getPhysicalid();
				List<IPrdXCADOperation> operationList = entry.getValue();
				// An empty operation list leaves the component marked synchronized. Any operation
				// other than NOOPERATION marks it not synchronized.
				Boolean syncDone = true;
				for (IPrdXCADOperation op : operationList) {
					IPrdXCADOperation.Kind operationKind = op.getOperationKind();

					// If the operation calculated is not No Operation then
					// something
					// should be updated and we consider the object is not
					// synchro
					if (IPrdXCADOperation.Kind.NOOPERATION != operationKind) {
						syncDone = false;
					}
				}
				// A returned pid that was not among the inputs maps to a null component id, and
				// HashMap accepts a null key.
				lSyncOut.put(lInputPid2ENOXComponentId.get(inputPid), syncDone);
			}
		}
		return lSyncOut;
	}

	/**
	 * Returns the instances on the given reference/instance/reference paths that are found to be
	 * out of sync with their root.
	 */
	public List<IENOXInstanceId> isXCADInstancesSynchronized(IENOXContext context, List<List<IENOXObjectId>> paths)
			throws Exception {
		// First, parameters check
		if (!(context instanceof IENOXContext))
			throw new Exception("Context object doesn't implement IENOXContext");
		if (paths == null)
			throw new Exception("Paths argument is null");

		// Initialize the list of unsynchronized instances
		List<IENOXInstanceId> unsynchronizedInstances = new ArrayList<IENOXInstanceId>();

		mlogger.debug("#### Entering ENOPSUXCADNavigationServices::isXCADInstancesSynchronized");
		mlogger.debug("iENOXPaths size is: " + paths.size());

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null)
			profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_ISXCADINSTANCESSYNCHRONIZED);

		// Retrieve context
		Context lContext = ((ENOPSUContext) context).getSecondaryContext();

		// Conversion to pids list
		List<List<String>> lPidList = new ArrayList<List<String>>();			// Final format for iPath variable
		Map<String, IENOXObjectId> lPid2ENOXObjectId = new HashMap<String, IENOXObjectId>();	// Associate pid to ENOXObjectId

		for (List<IENOXObjectId> path : paths) {
			List<String> lSpecificList = new ArrayList<String>();
			// Each path must hold exactly three ids; index 1 is taken as the instance and must be
			// an IENOXInstanceId or the cast throws. For [ref A, inst B, ref C], A, B and C go
			// into the query path but only B is recorded for lookup.
			if ((null == path) || (3 != path.size()))
				throw new Exception("One of the paths is null or have a wrong size");

			//	Create instances retrieval query
			for(int i = 0; i < path.size(); i++){
				final IENOXObjectId lENOXObjectId = path.get(i);
				String lPidToProcess = lENOXObjectId.getPublicId();

				// Update the query path
				lSpecificList.add(lPidToProcess);
								
				//	Associate instance public Id to the associated ENOXInstanceId 
				if(i % 2 == 1)
					lPid2ENOXObjectId.put(lPidToProcess, (IENOXInstanceId)lENOXObjectId);
			}
			lPidList.add(lSpecificList);
		}

		// Convert to navBusTrees
		if (null != profiler)
			profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_CREATENAVBUSTREEFROMPIDLISTS);

		mlogger.debug("Call IPrdXCADOpenServices.createNavBusTreeListFromPidLists");
		List<INavBusTree> lNavBusTrees = mPrdXCADOpenServices.createNavBusTreeListFromPidLists(lContext, lPidList);

		// Keyed by root physical id, so trees that share a root collapse into one entry.
		Map<String, INavBusObject> lInputPid2optimizedROOT = new HashMap<String, INavBusObject>();
		if (null != lNavBusTrees) {
			for (INavBusTree lNavBusTree : lNavBusTrees)
			{
				if (null == lNavBusTree)
					continue;

				// Retrieve tree root
				INavBusObject lNavBusObjectRoot = lNavBusTree.getTreeRoot();
				
				//	Keep, for each root pid, the tree root with the most children
				if (null != lNavBusObjectRoot) {
					String lInputPid = ((IOxIdentifiable) lNavBusObjectRoot).getOxid().getPhysicalid();
					// Several trees can share a root pid. The first root seen is kept and is
					// replaced only by a later root with strictly more children. A later root with
					// null children never replaces it, and on a tie the earlier root stays.
					if (!lInputPid2optimizedROOT.containsKey(lInputPid))
						lInputPid2optimizedROOT.put(lInputPid, lNavBusObjectRoot);
					else{
						INavBusObject oldNavBusObjectRoot = lInputPid2optimizedROOT.get(lInputPid);
						List<INavBusObject> lchildren = lNavBusObjectRoot.listChildren();
						List<INavBusObject> loldchildren = oldNavBusObjectRoot.listChildren();
						if((null != lchildren  &&  (null == loldchildren ||  (lchildren.size() > loldchildren.size())  ))){
							lInputPid2optimizedROOT.put(lInputPid, lNavBusObjectRoot);
						}
					}
				}
			}
		}
		
		// A null synchro type is passed, matching the null type used for the attribute filter
		// below.
		Map<INavBusObject, List<INavBusObject>> lResultMap = retrieveMappingOwnerForRelatedContextRefs(context,
		new ArrayList<INavBusObject>(lInputPid2optimizedROOT.values()), null);

		if (!lResultMap.isEmpty()) {
			// Sync check ( Call to get core operations (OSM/SDO)
			if (null != profiler)
				profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS);

			mlogger.debug("Call IPrdXCADOpenServices.getOperationsToUpdateXCADObjects with iAndChildren and iInSession parameters equals to true");
			
			// Create list of properties to not synchronize
			Map<String, List<String>> propToNotSync = ((ENOPSUContext) context).getAttributesPerTypeForSynchroComputation(null);

			// Create hint map
			Map<String, Object> hint = new Hashtable<String, Object>();
			hint.put("NO_CESTAMP", true);
			
			Map<INavBusObject, List<IPrdXCADOperation>> lSync = mPrdXCADOpenServices.getOperationsToUpdateXCADObjects(lContext, lResultMap, true, false, propToNotSync, hint);
			
			mlogger.debug("Size of returned map: " + lSync.size());

			if(lSync != null){
				// Iterate on result map
				for (INavBusObject key : lSync.keySet()) {
					// An instance is reported unsynchronized only when a NOOPERATION operation
					// points at its node and that node's pid differs from the root pid of the
					// result entry. With root R and instance B, B is added. A node whose pid
					// equals R is never added.
					String inputRootPid = ((IOxIdentifiable) key).getOxid().getPhysicalid();
					List<IPrdXCADOperation> value = lSync.get(key);
					
					for (IPrdXCADOperation cadOpe : value) {
						// Only NOOPERATION operations that have a 3DExperience object are
						// considered. Other kinds never add an instance here.
						IPrdXCADOperation.Kind operationKind = cadOpe.getOperationKind();

						INavBus navbus = cadOpe.get3DExpObject();
						
						// Only No Operation results with an existing 3DExperience object are considered
						if (operationKind.equals(IPrdXCADOperation.Kind.NOOPERATION) && (null != navbus)){

							// Check if 3DExpObject is a node of our input paths
							String node3dxpPid = ((IOxIdentifiable) navbus).getOxid().getPhysicalid();
							
							// Check if the node correspond to an Instance (not a leaf)
							IENOXInstanceId instanceFound = (IENOXInstanceId) lPid2ENOXObjectId.get(node3dxpPid);
							
							// Decide if this instance is synced or not
							if (instanceFound != null)
							{				
								// Checks if the parent PID & current instance id are different either Mapping Tool output is nativ CGR From Tool Box
								if(!inputRootPid.equals(node3dxpPid) )
									unsynchronizedInstances.add(instanceFound);
							}
						}
					}
				}
			}
		}
				
		// The list can hold the same instance more than once if several operations point at its
		// node. An empty list means no instance matched, including when no mapping owner was
		// found.
		return unsynchronizedInstances;
	}

}
