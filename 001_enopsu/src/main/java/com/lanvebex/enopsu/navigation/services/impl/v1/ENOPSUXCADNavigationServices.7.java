package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUComponentId;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUServicesProvider;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * 
 * This is <b>xCAD navigation services plugin</b><br>
 * 
 *
 */
public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices {

	private static String PROFILING_GETXCADOPERATIONSANDIDENTIFIERPROPERTIES = "ENOPSUXCADNavigationServices::getXCADOperationsAndIdentifierProperties";
	private static String PROFILING_GETPOINTEDDOCIDPROPERTIES = "ENOPSUXCADNavigationServices::getPointedDocIdProperties";
	private static String PROFILING_GETFILEPROPERTIES = "ENOPSUXCADNavigationServices::getFileProperties";
	private static String PROFILING_GETCADVERSIONSPROPERTIES = "ENOPSUXCADNavigationServices::getCADVersionsProperties";
	private static String PROFILING_GETXCADPLMPARAMETERSETPROPERTIES = "ENOPSUXCADNavigationServices::getPLMParameterSetProperties";
	private static String PROFILING_GETXCADGENERICINSTEXTENSIONPROPERTIES = "ENOPSUXCADNavigationServices::getXCADGenericInstExtensionProperties";
	private static String PROFILING_GETPXCADROPERTIES_BULK_USERATTRIBUTES = "ENOPSUXCADNavigationServices::getXCADProperties";
	private static String PROFILING_GETCONSOLIDATEDSTAMPPROPERTIES = "ENOPSUNavigationServices::getConsolidatedStampProperties";
	private static String PROFILING_COMPLETEMAPPINGOWNERWITHCONTEXTREFS = "ENOPSUNavigationServices::completeMappingOwnerWithContextRefs";

	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getXCADProperties(IENOXContext iContext, String cadOrigin,
			Map<String, List<String>> entityAttributes, Map<String, Object> attributeParameters,
			Map<IENOXObjectId, Map<String, Object>> propertiesById, Set<IENOXObjectId> objectIds,
			Map<String, IENOXObjectId> objectIdsByKey, Map<String, INavBusConnection> connectionsByKey)
			throws Exception {

		if (null == cadOrigin) {
			throw (new Exception("cad Origin cannot be null"));
		}
		mlogger.debug("\t\t\t\t\t\tCADOrigin is not null ...");
		ProfilerRegistry profileregistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profileregistry != null) {
			profiler = profileregistry.get(PROFILING_GETPXCADROPERTIES_BULK_USERATTRIBUTES);
		}

		Context secondaryCtx = ((ENOPSUContext) iContext).getSecondaryContext();

		boolean withIntentedList = false;
		if (attributeParameters != null) {
			Boolean withIntendedListParam = (Boolean) attributeParameters
					.get(ENOXDeclarations.sAttributesRequestWithIntentedListParameter);
			if (withIntendedListParam != null) {
				withIntentedList = withIntendedListParam.booleanValue();
			}
		}

		// Map internal attribute names to Platform Schema counterparts
		ENOPSUNavigationServices.AttributesMapping attributesMapping = buildPSUAttributesFromEnoxInternalAttributes(
				entityAttributes, withIntentedList);

		Collection<String> compAttrs = attributesMapping
				.getRequestedDbAttributes(ENOPSUNavigationServices.EAttributeKind.COMPONENT);
		Collection<String> instAttrs = attributesMapping
				.getRequestedDbAttributes(ENOPSUNavigationServices.EAttributeKind.INSTANCE);

		if (instAttrs.contains(ENOPSUDeclarations.CADUUID_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.CADUUID_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.CAD_FILE_VERSION_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.CAD_VERSION_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.V_XCADExposedPLMParameterSetDefinition_ATTR_NAME)
				|| instAttrs.contains(ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME)
				|| instAttrs.contains(ENOPSUDeclarations.DOCID_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.CONSOLIDATEDSTAMP_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.PROJECTION_FILENAME_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.HASHCODE_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.VISU_HASHCODE_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.LINKABLE_HASHCODE_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.AUTHFILESIZE_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.VISUFILESIZE_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.LINKABLEFILESIZE_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.INDIVIDUALXCADSYNCHROSTAMP_ATTR_NAME)) {
			// Do ALL Lateral calls to Shape Supply in bulk before we iterate over all
			// Components
			Set<INavBusObject> compNavBusObjList = new HashSet<INavBusObject>();
			Map<String, Set<INavBusObject>> mappingOwnerNavBusByCadOrigin = new HashMap<String, Set<INavBusObject>>();
			Set<INavBusObject> mappingOwnerNavBusSetToCreate = new HashSet<INavBusObject>();
			Set<INavBusObject> mappingOwnerNavBusSetWhenNoCADOrigin = new HashSet<INavBusObject>();

			for (IENOXObjectId objectId : objectIds) {
				if (objectId instanceof ENOPSUComponentId) {
					INavBusObject compNavBusObj = (INavBusObject) ((ENOPSUComponentId) objectId).getINavBus();
					compNavBusObjList.add(compNavBusObj);
					Map<String, IENOXProperty> internalAttributesForObject = (Map<String, IENOXProperty>) propertiesById
							.get(objectId).get("InternalAttributes");
					String cadOriginOfComponent = null;
					if (internalAttributesForObject.containsKey(ENOXDeclarations.sCADOrigin)) {
						cadOriginOfComponent = internalAttributesForObject.get(ENOXDeclarations.sCADOrigin)
								.getPropertyValue();
					} else if (internalAttributesForObject.containsKey(ENOXDeclarations.sCADFileOrigin)) {
						cadOriginOfComponent = internalAttributesForObject.get(ENOXDeclarations.sCADFileOrigin)
								.getPropertyValue();
					} else if (internalAttributesForObject.containsKey(ENOXDeclarations.sCADMaster)) {
						cadOriginOfComponent = internalAttributesForObject.get(ENOXDeclarations.sCADMaster)
								.getPropertyValue();
					}
					
					// "\u0007" separates the values of a multivalued attribute
					if (null != cadOriginOfComponent && cadOriginOfComponent.contains("\u0007")) {
						throw (new Exception("The CadOrigin value of " + objectId.getPublicId()
								+ " cannot be multivalued"));
					}
					if (((ENOPSUContext) iContext).isXCADContext()) {
						mappingOwnerNavBusByCadOrigin.put(cadOrigin, compNavBusObjList);
						if(cadOriginOfComponent!=null && !cadOriginOfComponent.equals(cadOrigin)){
							mappingOwnerNavBusSetToCreate.add(compNavBusObj);
						}
						if(cadOriginOfComponent==null || cadOriginOfComponent.isEmpty()) {
							mappingOwnerNavBusSetWhenNoCADOrigin.add(compNavBusObj);
						}
					
					} else {
						if (!mappingOwnerNavBusByCadOrigin.containsKey(cadOriginOfComponent)
								&& null != cadOriginOfComponent) {
							mappingOwnerNavBusByCadOrigin.put(cadOriginOfComponent, new HashSet<INavBusObject>());
						}
						if (mappingOwnerNavBusByCadOrigin.containsKey(cadOriginOfComponent)) {
							mappingOwnerNavBusByCadOrigin.get(cadOriginOfComponent).add(compNavBusObj);
						}
						if (mappingOwnerNavBusByCadOrigin.isEmpty()
								&& !internalAttributesForObject.containsKey(ENOXDeclarations.sCADOrigin)
								&& !internalAttributesForObject.containsKey(ENOXDeclarations.sCADMaster)) {
							mappingOwnerNavBusByCadOrigin.put(cadOrigin, compNavBusObjList);
						}
					}
				}
			}

			Map<String, Map<INavBusObject, INavBusObject>> mappingOwnerNavBusByCadOriginRet = new HashMap<String, Map<INavBusObject, INavBusObject>>();
			Map<INavBusObject, INavBusObject> mappingOwnerNavBusByCadOriginRetSetFiltered = new HashMap<INavBusObject, INavBusObject>();
			new ArrayList<INavBusObject>();
			
			if (!mappingOwnerNavBusByCadOrigin.isEmpty()) {
				// Get the representations of the components, one call per CAD origin
				for (Entry<String, Set<INavBusObject>> mappingOwnerNavBusByCadOriginEntry : mappingOwnerNavBusByCadOrigin
						.entrySet()) {
					ArrayList<INavBusObject> tmpSSInputs = new ArrayList<INavBusObject>(mappingOwnerNavBusByCadOriginEntry.getValue());
					String cadOriginStr = mappingOwnerNavBusByCadOriginEntry.getKey();
					mlogger.debug("\t\t\t\t\t\tGetting  MappingOwnerNavBus for object with CadOrigin "+cadOriginStr + " ...");
					mappingOwnerNavBusByCadOriginRet.put(cadOriginStr,
							mPrdXCADNavigationServices.getRepresentationsWithXCADFileAllInputs(secondaryCtx, tmpSSInputs,
									cadOriginStr));
				}
				
				if(mappingOwnerNavBusSetToCreate.size()!=0){				
					ArrayList<INavBusObject> tmpSSInputs = new ArrayList<INavBusObject>(mappingOwnerNavBusSetToCreate);		
					mappingOwnerNavBusByCadOriginRetSetFiltered = mPrdXCADNavigationServices
							.getRepresentationsWithXCADFileAllInputs(secondaryCtx, tmpSSInputs, "");
				}	
				
				if(mappingOwnerNavBusSetWhenNoCADOrigin.size()!=0){			
					Map<String,INavBusObject> mappingOwnerNavBusSetWhenNoCADOriginShapeRefMapFiltered =  new HashMap<String,INavBusObject>();
					for(INavBusObject glbComPoKeepInst : mappingOwnerNavBusSetWhenNoCADOrigin){		
						Oxid compoKepInstMainRep = (((IOxIdentifiable) glbComPoKeepInst).getOxid());
						String candShapeRefSS = compoKepInstMainRep.getId();
						int compoKepInstShapeFamilyConv = PLMDictionaryServices.getUnicornCoreType(secondaryCtx, compoKepInstMainRep.getType());
						// only objects of core type 1 are looked up for their shape
						if (compoKepInstShapeFamilyConv == 1) {
							mappingOwnerNavBusSetWhenNoCADOriginShapeRefMapFiltered.put(candShapeRefSS, glbComPoKeepInst);
						}
					}
					Map<String,String> mappingOwnerNavBusSetWhenNoCADOriginFilteredTmp = ENOPSUServicesProvider.getShapeFromReference(secondaryCtx,new ArrayList<String>(mappingOwnerNavBusSetWhenNoCADOriginShapeRefMapFiltered.keySet()));
					for (Entry<String, String> mappingOwnerNavBusSetWhenNoCADOriginEnty : mappingOwnerNavBusSetWhenNoCADOriginFilteredTmp.entrySet()) {
						String rpRefElmSS = mappingOwnerNavBusSetWhenNoCADOriginEnty.getKey();
						String cadRefElmEx = mappingOwnerNavBusSetWhenNoCADOriginEnty.getValue();
						INavBusObject cpRefElmNav = mappingOwnerNavBusSetWhenNoCADOriginShapeRefMapFiltered.get(rpRefElmSS);
						Oxid cadOxidrefTmp = mOxidServices.getOxidFromPid(secondaryCtx, cadRefElmEx);
						INavBusObject cadNavBusTmp = mNavBusProvider.createNavBusObject(secondaryCtx, cadOxidrefTmp);
						if(cpRefElmNav!=null && cadNavBusTmp!=null){
							mappingOwnerNavBusByCadOriginRetSetFiltered.put(cpRefElmNav,cadNavBusTmp);
						}
					}	
					
				}							
			}
			Map<String, Map<INavBusObject, INavBusObject>> mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered = new HashMap<String, Map<INavBusObject, INavBusObject>>();
			Map<INavBusObject, INavBusObject> mappingOwnerNavBusFiltered = new HashMap<INavBusObject, INavBusObject>();
			Map<String, INavBusObject> gCatiaFileToAssociateToCadRepKeepInstTables = new HashMap<String, INavBusObject>();
			if (mappingOwnerNavBusByCadOriginRet != null) {
				mlogger.debug("\t\t\t\t\t\tMappingOwnerNavBusByCadOrigin size before filtering null mapping owner: "
						+ mappingOwnerNavBusByCadOriginRet.size());
				// Split the components into those with a mapping owner and those without one
				for (Entry<String, Map<INavBusObject, INavBusObject>> mappingOwnerNavBusByCadOriginWrapperedEntry : mappingOwnerNavBusByCadOriginRet
						.entrySet()) {
					Map<INavBusObject, INavBusObject> mappingOwnerWrappererSetFiltered = new HashMap<INavBusObject, INavBusObject>();
					String cadOriginStr = mappingOwnerNavBusByCadOriginWrapperedEntry.getKey();
					Map<INavBusObject, INavBusObject> mappingOwnerWrappererSet = mappingOwnerNavBusByCadOriginWrapperedEntry
							.getValue();
					for (INavBusObject candidateNavBusObj : mappingOwnerNavBusByCadOrigin.get(cadOriginStr)) {
						INavBusObject candidateShape = mappingOwnerWrappererSet.get(candidateNavBusObj);
						if (candidateShape != null) {
							mappingOwnerWrappererSetFiltered.put(candidateNavBusObj, candidateShape);
							mappingOwnerNavBusFiltered.put(candidateNavBusObj, candidateShape);
							continue;
						}
						gCatiaFileToAssociateToCadRepKeepInstTables.put(
								((IOxIdentifiable) candidateNavBusObj).getOxid().getPhysicalid(), candidateNavBusObj);
					}
					if (!mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered.containsKey(cadOriginStr)) {
						mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered.put(cadOriginStr,
								new HashMap<INavBusObject, INavBusObject>());
					}
					if (mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered.containsKey(cadOriginStr)) {
						mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered.get(cadOriginStr)
								.putAll(mappingOwnerWrappererSetFiltered);
					}
				}
				mlogger.debug("\t\t\t\t\t\tMappingOwnerNavBus size after filtring null mapping owner: "
						+ mappingOwnerNavBusFiltered.size());
				mlogger.debug("\t\t\t\t\t\tMappingOwnerNavBusByCadOrigin size after filtring null mapping owner: "
						+ mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered.size());
				if (instAttrs.contains(ENOPSUDeclarations.CADUUID_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.CADUUID_ATTR_NAME)
						|| instAttrs.contains(ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME)
						|| instAttrs.contains(ENOPSUDeclarations.DOCID_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.CONSOLIDATEDSTAMP_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.INDIVIDUALXCADSYNCHROSTAMP_ATTR_NAME)) {
					Map contextRefWithMappingOwner = new HashMap<>();
					Map mappingOwnerWithContextRefs = new HashMap<>();
					HashSet contextRefs = new HashSet<>();
					HashSet consolidatedStampObjects = new HashSet<>();
					if (profiler != null) {
						profiler.startNested(PROFILING_COMPLETEMAPPINGOWNERWITHCONTEXTREFS);
					}
					mlogger.debug("\t\t\t\t\t\tComplete MappingOwner with ContextRefs ...");
					completeMappingOwnerWithContextRefs(iContext, mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered,
							gCatiaFileToAssociateToCadRepKeepInstTables, contextRefWithMappingOwner,
							mappingOwnerWithContextRefs, contextRefs, consolidatedStampObjects);
					mlogger.debug("\t\t\t\t\t\tContextRefWithMappingOwner size: " + contextRefWithMappingOwner.size());
					mlogger.debug("\t\t\t\t\t\tMappingOwner with ContextRefs size: " + mappingOwnerWithContextRefs.size());
					if (instAttrs.contains(ENOPSUDeclarations.CADUUID_ATTR_NAME)
							|| compAttrs.contains(ENOPSUDeclarations.CADUUID_ATTR_NAME)
							|| instAttrs.contains(ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME)
							|| compAttrs.contains(ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME)
							|| instAttrs.contains(ENOPSUDeclarations.DOCID_ATTR_NAME)
							|| compAttrs.contains(ENOPSUDeclarations.INDIVIDUALXCADSYNCHROSTAMP_ATTR_NAME)) {
						Map operationsParameters = null;
						if (attributeParameters != null) {
							operationsParameters = (Map) attributeParameters
									.get(ENOXDeclarations.sXCADOperationsComputationParameters);
						}
						Map contextRefWithMapXCADIdDbId = new HashMap<>();
						if (profiler != null) {
							profiler.startNested(PROFILING_GETXCADOPERATIONSANDIDENTIFIERPROPERTIES);
						}
						mlogger.debug("\t\t\t\t\t\tGetting  getXCADSynchroInfosAndIdentifierProperties ...");
						getXCADSynchroInfosAndIdentifierProperties(iContext, cadOrigin, operationsParameters,
								objectIdsByKey, mappingOwnerWithContextRefs, contextRefWithMappingOwner, contextRefs,
								propertiesById, contextRefWithMapXCADIdDbId);
						mlogger.debug("\t\t\t\t\t\tContextRefWithMapXCADIdDbId size: " + contextRefWithMapXCADIdDbId.size());
						if (instAttrs.contains(ENOPSUDeclarations.DOCID_ATTR_NAME)) {
							if (profiler != null) {
								profiler.startNested(PROFILING_GETPOINTEDDOCIDPROPERTIES);
							}
							mlogger.debug("\t\t\t\t\t\tGetting  PointedDocIdProperties ...");
							getPointedDocIdProperties(iContext, cadOrigin, propertiesById, objectIdsByKey,
									contextRefWithMappingOwner, contextRefWithMapXCADIdDbId);
						}
					}
					if (compAttrs.contains(ENOPSUDeclarations.CONSOLIDATEDSTAMP_ATTR_NAME)) {
						Map stampParameters = null;
						if (attributeParameters != null) {
							stampParameters = (Map) attributeParameters
									.get(ENOXDeclarations.sXCADConsolidatedStampComputationParameters);
						}
						if (profiler != null) {
							profiler.startNested(PROFILING_GETCONSOLIDATEDSTAMPPROPERTIES);
						}
						mlogger.debug("\t\t\t\t\t\tGetting  ConsolidatedStampProperties ...");
						getConsolidatedStampProperties(iContext, stampParameters, objectIdsByKey,
								mappingOwnerNavBusFiltered, mappingOwnerWithContextRefs, consolidatedStampObjects,
								propertiesById);
					}
				}
				if (compAttrs.contains(ENOPSUDeclarations.PROJECTION_FILENAME_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.HASHCODE_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.VISU_HASHCODE_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.LINKABLE_HASHCODE_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.AUTHFILESIZE_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.VISUFILESIZE_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.LINKABLEFILESIZE_ATTR_NAME)) {
					Map<String, Object> fileSizeParameters = null;
					if (attributeParameters != null) {
						fileSizeParameters = (Map<String, Object>) attributeParameters
								.get(ENOXDeclarations.sXCADFileSizeComputationParameters);
					}
					if (profiler != null) {
						profiler.startNested(PROFILING_GETFILEPROPERTIES);
					}
					mlogger.debug("\t\t\t\t\t\tGetting  File Properties ...");
					getFileProperties(iContext, propertiesById, objectIdsByKey, mappingOwnerNavBusFiltered,
							fileSizeParameters);
					Boolean bypassHashcodeAndFilename = Boolean.FALSE;
					if (attributeParameters != null) {
						Map multiCadInfoParameters = (Map) attributeParameters
								.get(ENOXDeclarations.sXCADMultiCadInfoParameters);
						Object bypassValue = multiCadInfoParameters != null
								? multiCadInfoParameters.get(ENOXDeclarations.sXCADMultiCadBypassHashcodeAndFilename)
								: null;
						if (bypassValue != null) {
							if (bypassValue instanceof Boolean) {
								bypassHashcodeAndFilename = (Boolean) bypassValue;
							} else {
								bypassHashcodeAndFilename = Boolean.parseBoolean((String) bypassValue);
							}
						}
					}
					if (mappingOwnerNavBusByCadOriginRetSetFiltered.size() != 0 && !bypassHashcodeAndFilename) {
						getHashcodeAndFilenameProperties(iContext, propertiesById, objectIdsByKey,
								mappingOwnerNavBusByCadOriginRetSetFiltered);
					}
				}
				if (compAttrs.contains(ENOPSUDeclarations.CAD_FILE_VERSION_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.CAD_VERSION_ATTR_NAME)) {
					if (profiler != null) {
						profiler.startNested(PROFILING_GETCADVERSIONSPROPERTIES);
					}
					if (mappingOwnerNavBusFiltered.size() != 0) {
						getCADVersionsProperties(iContext, propertiesById, objectIdsByKey, mappingOwnerNavBusFiltered);
					}
				}
				if (compAttrs.contains(ENOPSUDeclarations.V_XCADExposedPLMParameterSetDefinition_ATTR_NAME)) {
					if (profiler != null) {
						profiler.startNested(PROFILING_GETXCADPLMPARAMETERSETPROPERTIES);
					}
					if (mappingOwnerNavBusFiltered.size() != 0) {
						getPLMParameterSetProperties(iContext, propertiesById, objectIdsByKey, mappingOwnerNavBusFiltered);
					}
				}
				if (instAttrs.contains(ENOPSUDeclarations.BALLOONINGINFO_ATTR_NAME)) {
					if (profiler != null) {
						profiler.startNested(PROFILING_GETXCADGENERICINSTEXTENSIONPROPERTIES);
					}
					getXCADGenericInstExtensionProperties(iContext, propertiesById, objectIdsByKey, connectionsByKey);
				}
			}
		}
	}

}
