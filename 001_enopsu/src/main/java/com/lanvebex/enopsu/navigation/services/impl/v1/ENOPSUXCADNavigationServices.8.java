package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUInstanceId;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUOperationXCAD;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectSynchroStatus;
import com.lanvebex.enox.common.services.itf.def.IENOXOperationXCAD;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXComponentSynchroStatus;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXRelationSynchroStatus;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrdXCADOperation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * Computes XCAD synchronization data for navigated objects. Results are written into caller-owned
 * maps rather than returned: CADUUId, individual synchro stamp and pointed doc id properties go
 * into each object's "InternalAttributes" map, and status lists go under "XCADSynchroStatus".
 */
public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices {

	private static String PROFILING_GETXCADOPERATIONSANDIDENTIFIERPROPERTIES = "ENOPSUXCADNavigationServices::getXCADOperationsAndIdentifierProperties";
	private static String PROFILING_GETPOINTEDDOCIDPROPERTIES = "ENOPSUXCADNavigationServices::getPointedDocIdProperties";
	private static String PROFILING_PARSEOPERATIONSPERNAVBUS = "ENOPSUXCADNavigationServices::parseOperationsPerNavBus";
	private static String PROFILING_GETIENOXOBJECTSYNCHROSTATUS = "ENOPSUXCADNavigationServices::getIENOXobjectSynchroStatus";

	private static String PROFILING_IMAPPINGXCADSERVICES_GETREFIDENTIFIER = "IMappingXCADServices::GetRefIdentifier";
	private static String PROFILING_IMAPPINGXCADCUSTOMDATASERVICES_GETXCADCUSTOMDATAS = "IMappingXCADCustomDataServices::getXCADCustomDatas";
	private static String PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS = "IPrdXCADOpenServices::getOperationsToUpdateXCADObjects";

	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);

	/**
	 * Precondition: every occurrence and peer must be IOxIdentifiable, because each is cast to
	 * read its physical id. On return, navbusXcadidsDbidsMappings holds, for each parsed
	 * occurrence, a map from XCAD identifier to physical id. getPointedDocIdProperties reads that
	 * map, so this method must run first.
	 */
	private void getXCADSynchroInfosAndIdentifierProperties(IENOXContext context, String relName, Map<String, Object> XCADOptions, Map<String, IENOXObjectId> objectIdsPhysicalIdsMappings, Map<INavBusObject, List<INavBusObject>> occurrencesMappings, Map<INavBusObject, INavBusObject> occurrencesParentMappings, Set<String> inputPhysicalIds, Map<IENOXObjectId, Map<String, Object>> cidAttrMappings, Map<INavBusObject, Map<String, String>> navbusXcadidsDbidsMappings) throws Exception {
		//Check input values
		if ((null == context) || (null == objectIdsPhysicalIdsMappings) || (null == occurrencesMappings) || (null == occurrencesParentMappings) || (null == cidAttrMappings) || (null == navbusXcadidsDbidsMappings)) {
			throw new Exception("Null or empty mandatory argument for getXCADSynchroInfosAndIdentifierProperties");
		}
		// Profiling is optional: without a registry for the thread, every profiler call is
		// skipped.
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry !=null) profiler = profilerRegistry.get(PROFILING_GETXCADOPERATIONSANDIDENTIFIERPROPERTIES);
		ENOPSUContext secCtx = (ENOPSUContext) context;
		Context matrixContext = secCtx.getSecondaryContext();

		//START STEP "Get XCAD opeartions and Identifier Properties"
		Map<String, String> physicalIdsXCADIdentifiersMappings = new HashMap<String, String>();
		if (inputPhysicalIds.size() > 0) {
			// Logical ids for the input objects. They are used below to decide UPDATE versus
			// REPLACE for children that belong to the input set.
			physicalIdsXCADIdentifiersMappings = getLogicalIds(matrixContext, new ArrayList<String>(inputPhysicalIds));
		}

		if (!occurrencesMappings.isEmpty()) {
			Map<INavBusObject, List<INavBusObject>> occurrencesWithChildren = new HashMap<INavBusObject, List<INavBusObject>>();
			Map<INavBusObject, List<INavBusObject>> occurrencesWithoutChildren = new HashMap<INavBusObject, List<INavBusObject>>();
			if (XCADOptions != null) {
				String computeWithChildrenFlag = ENOXDeclarations.sXCADOperationsWithChildrenAll;
				// The default set above is always overwritten. A non-null options map with a
				// missing or unrecognized mode leaves both maps empty, so no operations are
				// computed. This differs from a null options map, which computes everything with
				// children.
				computeWithChildrenFlag = (String) XCADOptions.get(ENOXDeclarations.sXCADOperationsComputationMode);

				if ((computeWithChildrenFlag != null) && (computeWithChildrenFlag.compareTo(ENOXDeclarations.sXCADOperationsWithChildrenAll) == 0)) {
					occurrencesWithChildren.putAll(occurrencesMappings);
				} else if ((computeWithChildrenFlag != null) && (computeWithChildrenFlag.compareTo(ENOXDeclarations.sXCADOperationsWithChildrenNone) == 0)) {
					occurrencesWithoutChildren.putAll(occurrencesMappings);
				} else if ((computeWithChildrenFlag != null) && (computeWithChildrenFlag.compareTo(ENOXDeclarations.sXCADOperationsWithChildrenPartial) == 0)) {
					// Partial mode splits each occurrence's peers, so one occurrence can sit in
					// both maps. Example: occurrence O with peers A and B, where only B's id is in
					// the skipped set, gives with-children {O:[A]} and without-children {O:[B]}. A
					// null skipped set computes nothing.
					Set<IENOXObjectId> types = (Set<IENOXObjectId>) XCADOptions.get(ENOXDeclarations.sXCADOperationsComputationWithChildrenSkipped);
					if (types != null) {
						for (Map.Entry<INavBusObject, List<INavBusObject>> entry : occurrencesMappings.entrySet()) {
							INavBusObject occ = entry.getKey();
							List<INavBusObject> peers = entry.getValue();
							List<INavBusObject> peersWithChild = new ArrayList<INavBusObject>();
							List<INavBusObject> peersWithoutChild = new ArrayList<INavBusObject>();
							for (INavBusObject peer : peers) {
								IENOXObjectId peerID = objectIdsPhysicalIdsMappings.get(((IOxIdentifiable) peer).getOxid().getPhysicalid());
								if (types.contains(peerID)) {
									peersWithoutChild.add(peer);
								} else {
									peersWithChild.add(peer);
								}
							}
							
							if (!peersWithChild.isEmpty()) {
								occurrencesWithChildren.put(occ, peersWithChild);
							}
							if (!peersWithoutChild.isEmpty()) {
								occurrencesWithoutChildren.put(occ, peersWithoutChild);
							}
						}
					}
				}
			} else {
				occurrencesWithChildren.putAll(occurrencesMappings);
			}

			Map hContext = ((ENOPSUContext) context).getAttributesPerTypeForSynchroComputation(null);
			Map<INavBusObject, List<IPrdXCADOperation>> operationsPerNavbus = new HashMap<INavBusObject, List<IPrdXCADOperation>>();
			if ((occurrencesWithChildren != null) && (occurrencesWithChildren.size() > 0)) {
				if (profiler != null) {
					profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS);
				}
				mlogger.debug("\t\t\t\t\t\t\tCall  PrdXCADOpenServices.getOperationsToUpdateXCADObjects with AndChildren equals to true ...");
				Hashtable<String,Object> hOptions = new Hashtable<String,Object>();
				hOptions.put("NO_CESTAMP", Boolean.TRUE);
				Map<INavBusObject, List<IPrdXCADOperation>> navbusOperationsMappings = mPrdXCADOpenServices.getOperationsToUpdateXCADObjects(matrixContext, occurrencesWithChildren, true, true, hContext, hOptions);
				if (navbusOperationsMappings != null) {
					mlogger.debug("\t\t\t\t\t\t\tSize of returned map: " + navbusOperationsMappings.size());
					// putAll replaces rather than merges. If an occurrence is returned by both
					// calls, the without-children list below overwrites this one.
					operationsPerNavbus.putAll(navbusOperationsMappings);
				}
			}
			if ((occurrencesWithoutChildren != null) && (occurrencesWithoutChildren.size() > 0)) {
				if (profiler != null) {
					profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS);
				}
				mlogger.debug("\t\t\t\t\t\t\tCall  PrdXCADOpenServices.getOperationsToUpdateXCADObjects with AndChildren equals to false ...");
				Hashtable<String,Object> hOptions = new Hashtable<String,Object>();
				hOptions.put("NO_CESTAMP", Boolean.TRUE);
				Map<INavBusObject, List<IPrdXCADOperation>> navbusOperationsMappings = mPrdXCADOpenServices.getOperationsToUpdateXCADObjects(matrixContext, occurrencesWithoutChildren, false, true, hContext, hOptions);
				if (navbusOperationsMappings != null) {
					mlogger.debug("\t\t\t\t\t\t\tSize of returned map: " + navbusOperationsMappings.size());
					operationsPerNavbus.putAll(navbusOperationsMappings);
				}
			}

			//Parse map returned by PrdXCADOpenServies::getOperationsToUpdateXCADObjects
			if (profiler != null) {
				profiler.startNested(PROFILING_PARSEOPERATIONSPERNAVBUS);
			}
			for (Map.Entry<INavBusObject, List<IPrdXCADOperation>> entry : operationsPerNavbus.entrySet()) {
				Profiler parseProfiler = null;
				if (profilerRegistry !=null) parseProfiler = profilerRegistry.get(PROFILING_PARSEOPERATIONSPERNAVBUS);
				INavBusObject occurrence = entry.getKey();
				String occurrencePhysicalId = ((IOxIdentifiable) occurrence).getOxid().getPhysicalid();
				List<IENOXOperationXCAD> ENOXXCADOperationsList = new ArrayList<IENOXOperationXCAD>();
				List<IPrdXCADOperation> operations = entry.getValue();
				Map<String, String> cadUuId = new HashMap<String, String>();
				// Registered before the operations are parsed, so every parsed occurrence gets a
				// map, possibly empty.
				navbusXcadidsDbidsMappings.put(occurrence, cadUuId);
				for (IPrdXCADOperation operation : operations) {
					IENOXObjectId occurrenceId = null;
					// UPDATE is kept unless the branches below change it. This covers references
					// and connections whose child has no physical id.
					IENOXOperationXCAD.Kind ENOXXCADOperationKind = IENOXOperationXCAD.Kind.UPDATE;
					IPrdXCADOperation.Kind CxppXCADOperationKind = operation.getOperationKind();
					String xcadIdentifier = operation.getXCADIdentifier();
					INavBus occurrenceOrRef = operation.get3DExpObject();
					//get XCADUUId associated to occurrence
					String xcadSynchroStamp = operation.getXCADSynchroStamp();
					// A DELETE keeps a null object id. getIENOXobjectSynchroStatus turns a null id
					// into a deleted relation status.
					if (CxppXCADOperationKind.compareTo(IPrdXCADOperation.Kind.DELETE) == 0) {
						ENOXXCADOperationKind = IENOXOperationXCAD.Kind.DELETE;
					} else if (CxppXCADOperationKind.compareTo(IPrdXCADOperation.Kind.CREATE) == 0) {
						// A CREATE resolves the id but writes no CADUUId or stamp and adds nothing
						// to cadUuId.
						occurrenceId = null;
						if (occurrenceOrRef != null) {
							occurrenceId = objectIdsPhysicalIdsMappings.get(((IOxIdentifiable) occurrenceOrRef).getOxid().getPhysicalid());
						}
						ENOXXCADOperationKind = IENOXOperationXCAD.Kind.CREATE;
					} else {
						// All other kinds, NOOPERATION included, write the CADUUId and synchro
						// stamp properties before NOOPERATION is skipped. The properties are
						// therefore set even when no operation is recorded.
						Oxid occurrenceOxId = null;
						if (occurrenceOrRef != null) {
							occurrenceOxId = ((IOxIdentifiable) occurrenceOrRef).getOxid();

							String occurrenceOrRefPhysicalId = occurrenceOxId.getPhysicalid();
							occurrenceId = objectIdsPhysicalIdsMappings.get(occurrenceOrRefPhysicalId);
							//Update Map between cat instances and databaseIds 
							if (null != xcadIdentifier) {
								// This is the only place cadUuId is filled, so pointed doc ids are
								// looked up only for these operation kinds.
								cadUuId.put(xcadIdentifier, occurrenceOrRefPhysicalId);
							}
						}
						if ((null != occurrenceId) && (null != xcadIdentifier)) {
							Map<String, Object> idAttributes = cidAttrMappings.get(occurrenceId);
							if (null != idAttributes) {
								Map<String, Object> internalAttrMap = ((Map<String, Object>) idAttributes.get("InternalAttributes"));
								if (null != internalAttrMap) {
									IENOXProperty xcadIdentifierProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING, "CADUUId", xcadIdentifier, IENOXProperty.FORMAT.STRING);
									if (null != xcadIdentifierProperty) {
										internalAttrMap.put("CADUUId", xcadIdentifierProperty);
									}
								}
							}
						}
						if ((null != occurrenceId) && (null != xcadSynchroStamp)) {
							Map<String, Object> idAttributes = cidAttrMappings.get(occurrenceId);
							if (null != idAttributes) {
								Map<String, Object> internalAttrMap = ((Map<String, Object>) idAttributes.get("InternalAttributes"));
								if (null != internalAttrMap) {
									IENOXProperty xcadSynchroStampProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING	, ENOXDeclarations.sIndividualXCADSynchroStamp, xcadSynchroStamp, IENOXProperty.FORMAT.STRING);
									if (null != xcadSynchroStampProperty) {
										internalAttrMap.put(ENOXDeclarations.sIndividualXCADSynchroStamp, xcadSynchroStampProperty);
									}
								}
							}
						}

						// No ENOPSUOperationXCAD is added for NOOPERATION, because continue skips
						// the add at the end of the loop.
						if (CxppXCADOperationKind.compareTo(IPrdXCADOperation.Kind.NOOPERATION) == 0)
						{
							// => Go to Next operation in the loop
							continue;
						} else
						{
							// Replace detection applies only to connections. Reference operations
							// stay UPDATE.
							if ((occurrenceOrRef != null) && (occurrenceOxId != null) && (occurrenceOxId.getKind() == BaseKind.connection)) {
								//Check for replace operation (check id identifier supposed to be the ref of the parent replaced)
								INavBusObject occurrenceParent = (((INavBusConnection) (INavBusConnection) occurrenceOrRef).getFrom());
								INavBusObject occurrenceParentOrParentRef = null;
								if (occurrenceParent != null) {
									occurrenceParentOrParentRef = occurrencesParentMappings.get(occurrenceParent);
								}
								if (parseProfiler != null) {
									parseProfiler.startNested(PROFILING_IMAPPINGXCADSERVICES_GETREFIDENTIFIER);
								}
								//parent ref -> parent -> connection whose ref identifier is computed
								Map<INavBusObject, Map<INavBusObject, List<INavBusConnection>>> mapToCustomData = new HashMap<INavBusObject, Map<INavBusObject, List<INavBusConnection>>>();
								Map<INavBusObject, List<INavBusConnection>> mapcustData = new HashMap<INavBusObject, List<INavBusConnection>>();
								// This is a one-entry request: parent reference, then parent, then
								// this connection. The parent reference is null when the parent is
								// absent from occurrencesParentMappings, and a HashMap accepts
								// that null key.
								mapToCustomData.put(occurrenceParentOrParentRef, mapcustData);
								mapcustData.put(occurrenceParent, new ArrayList<INavBusConnection>());
								mapcustData.get(occurrenceParent).add((INavBusConnection) occurrenceOrRef);

								if (profiler != null) {
									profiler.startNested("PRODUCT_XCAD");
								}
								HashMap<INavBusObject, String> refIdentifiersMappings = mMappingXCADServices.bulk_getRefIdentifier(matrixContext, mapToCustomData, null);
								mlogger.debug("After call to bulk_getRefIdentifier, return : " + refIdentifiersMappings);

								String refCATIdentifier = null;
								if (null != refIdentifiersMappings) {
									//only one
									refCATIdentifier = refIdentifiersMappings.get(occurrenceOrRef);
								}
								String occurrenceChildPhysicalId = ((IOxIdentifiable) ((INavBusConnection) occurrenceOrRef).getTo()).getOxid().getPhysicalid();
								//According to physical Id, get logiacl id and check matching
								if (null != occurrenceChildPhysicalId) {
									// A child in the input set is compared by logical id. Example:
									// computed "L1" against ref identifier "L1" gives UPDATE, and
									// "L2" gives REPLACE. A child outside the set is compared
									// against its raw physical id.
									if (inputPhysicalIds.contains(occurrenceChildPhysicalId)) {
										String computedRefCatIdentifier = physicalIdsXCADIdentifiersMappings.get(occurrenceChildPhysicalId);
										if (refCATIdentifier.compareTo(computedRefCatIdentifier) == 0) {
											ENOXXCADOperationKind = IENOXOperationXCAD.Kind.UPDATE;
										} else {
											ENOXXCADOperationKind = IENOXOperationXCAD.Kind.REPLACE;
										}
									} else {
										if (refCATIdentifier.compareTo(occurrenceChildPhysicalId) == 0) {
											ENOXXCADOperationKind = IENOXOperationXCAD.Kind.UPDATE;
										} else {
											ENOXXCADOperationKind = IENOXOperationXCAD.Kind.REPLACE;
										}
									}
								}
							}
						}
					}
					//Add Operation to list
					ENOPSUOperationXCAD ENOXXCADOperation = new ENOPSUOperationXCAD(occurrenceId, xcadIdentifier, ENOXXCADOperationKind);
					ENOXXCADOperationsList.add(ENOXXCADOperation);
				}
				// The attribute map is found through the occurrence's own physical id, not through
				// the operation ids.
				Map<String, Object> idAttributes = cidAttrMappings.get(objectIdsPhysicalIdsMappings.get(occurrencePhysicalId));
				Map<String, Object> internalAttrMap = ((Map<String, Object>) idAttributes.get("InternalAttributes"));
				IENOXProperty  symbolicTypeProperty = null;
				String symbolicType =  null;
				symbolicTypeProperty = (IENOXProperty) internalAttrMap.get(ENOXDeclarations.sSymbolicType);
				if(null !=symbolicTypeProperty) {
					symbolicType =  symbolicTypeProperty.getPropertyValue();
				}
				List<IENOXObjectSynchroStatus> lENOXObjSynchroStatusList = getIENOXobjectSynchroStatus(ENOXXCADOperationsList, objectIdsPhysicalIdsMappings.get(occurrencePhysicalId),symbolicType);
				//Store synchro status list into the object attributes
				if (idAttributes != null) {
					if ("3DRepresentation".equals(symbolicType)) {
						IENOXProperty  usageTypeProperty = null;
						String usage = null;
						List<IENOXObjectSynchroStatus> lReducedENOXObjSynchroStatusList = null;
						usageTypeProperty =(IENOXProperty) internalAttrMap.get(ENOXDeclarations.sUsage);
						// An internal 3D shape representation reports only one component status,
						// Exist for both the object and the structure, whatever the computed
						// operations were.
						if ((null != usageTypeProperty) && (("Internal3DShape".equals(usageTypeProperty.getPropertyValue())))) {
							lReducedENOXObjSynchroStatusList = Arrays.asList(new IENOXObjectSynchroStatus[] { new ENOXComponentSynchroStatus(objectIdsPhysicalIdsMappings.get(occurrencePhysicalId), ENOXDeclarations.sStatusExistValue, ENOXDeclarations.sStatusExistValue)});
							mlogger.debug("change lENOXObjSynchroStatusList from {} to {}", lENOXObjSynchroStatusList,lReducedENOXObjSynchroStatusList); 

							lENOXObjSynchroStatusList = lReducedENOXObjSynchroStatusList;
						}
						
					}
					// This replaces any status list stored earlier for the same object.
					idAttributes.put("XCADSynchroStatus", lENOXObjSynchroStatusList);
				}
			}
		}

		//STOP STEP "Get XCAD opeartions and Identifier Properties"
	}


	/**
	 * Builds component and relation statuses for one object from its operations. objectId must be
	 * non-null because its public id is read first. A null or empty list returns an empty list.
	 */
	private List<IENOXObjectSynchroStatus> getIENOXobjectSynchroStatus(List<IENOXOperationXCAD> ENOXXCADOperationsList, IENOXObjectId objectId, String symbolicType) {
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry !=null) profiler = profilerRegistry.get(PROFILING_GETIENOXOBJECTSYNCHROSTATUS);
		//List of IENOXObjectSynchroStatus to return
		List<IENOXObjectSynchroStatus> lstENOXObjectSynchroStatus = new ArrayList<IENOXObjectSynchroStatus>();
		//key: exposure object public id => relation synchro status
		Map<String, String> lstRelSyncStatus = new HashMap<String, String>();
		//deleted relations: CADUUId and parent id
		List<Map<String, String>> inDRToDeletedRel = new ArrayList<Map<String, String>>();
		String synchroStatusAttribute = ENOXDeclarations.sStatusExistValue;
		String targetObjPuid = objectId.getPublicId();
		ENOXComponentSynchroStatus setComponentSyncStatus = null;

		if ((null != ENOXXCADOperationsList) && (!ENOXXCADOperationsList.isEmpty())) {
			Boolean sXCADStatusModified = false;
			for (IENOXOperationXCAD entryOperation : ENOXXCADOperationsList) {
				//Set XCADOperation on entry occurence.
				String opValue = getObjectSynchroStatusAttribute(entryOperation);
				//Set sXCADStatusModified
				IENOXObjectId parentExpObject = entryOperation.getObjectId();
				String xcadId = entryOperation.getXCADId();
				// This flag is sticky: once any operation marks the structure modified, later
				// operations cannot clear it.
				Boolean modifiedValue = getStructureStatusModification(entryOperation, targetObjPuid);
				if (modifiedValue) {
					sXCADStatusModified = modifiedValue;
				}
				// The operation had no object id (a DELETE), so a deleted relation status is
				// recorded, carrying the CADUUId with the target as parent.
				if (parentExpObject == null) {
					Map<String, String> mTempMap = new HashMap<String, String>();
					mTempMap.put("CADUUId", xcadId);
					mTempMap.put(ENOXDeclarations.sParentID, targetObjPuid);
					inDRToDeletedRel.add(mTempMap);
					ENOXRelationSynchroStatus setTempRelSyncStatus = new ENOXRelationSynchroStatus(null, ENOXDeclarations.sStatusDeletedValue, objectId, xcadId);
					lstENOXObjectSynchroStatus.add(setTempRelSyncStatus);
					continue;
				}
				//Set targetRelSyncStatus
				//If exposure.PUID on rel = targetObj.PUID 
				if (targetObjPuid.compareTo(parentExpObject.getPublicId()) == 0) {
					// An operation on the object itself adds a component status. If several do,
					// only the last stays referenced and receives the structure status below.
					synchroStatusAttribute = opValue;
					setComponentSyncStatus = new ENOXComponentSynchroStatus(objectId, synchroStatusAttribute, null);
					lstENOXObjectSynchroStatus.add(setComponentSyncStatus);
				} else {
					//Set dR.PUID + Status on the "parent side"
					String exposureObjectPuid = parentExpObject.getPublicId();
					IENOXObjectId sTmpParent = new ENOPSUInstanceId(exposureObjectPuid);
					lstRelSyncStatus.put(exposureObjectPuid, opValue);
					ENOXRelationSynchroStatus setRelSyncStatus = new ENOXRelationSynchroStatus(sTmpParent, opValue, null, null);
					lstENOXObjectSynchroStatus.add(setRelSyncStatus);
				}
			}
			// The structure status is taken from the last own-operation status and from the
			// modified flag.
			synchroStatusAttribute = getStructureSynchroStatusAttribute( synchroStatusAttribute,  sXCADStatusModified,  symbolicType);
			//New case (check if exist or not)
			if ((null != setComponentSyncStatus) && (lstENOXObjectSynchroStatus.contains(setComponentSyncStatus))) {
				setComponentSyncStatus.setStructureStatus(synchroStatusAttribute);
			} else {
				setComponentSyncStatus = new ENOXComponentSynchroStatus(objectId, ENOXDeclarations.sStatusExistValue, synchroStatusAttribute);
				lstENOXObjectSynchroStatus.add(setComponentSyncStatus);
			}
		}
		return lstENOXObjectSynchroStatus;
	}

	/**
	 * New takes precedence over Modified. An object whose symbolic type is "Component" is never
	 * reported Modified here. Example: own status New gives New; with a relation operation and
	 * type "Part", the result is Modified; otherwise it is Exist.
	 */
	private String getStructureSynchroStatusAttribute( String synchroStatusAttribute,  Boolean sXCADStatusModified, String symbolicType) {

		String statusAttributeValueToReturn =  ENOXDeclarations.sStatusExistValue;
		if (synchroStatusAttribute.compareTo(ENOXDeclarations.sStatusNewValue) == 0) {

			statusAttributeValueToReturn = ENOXDeclarations.sStatusNewValue;
		} else if ((sXCADStatusModified) && (!(symbolicType.equals("Component")))) {		 
			statusAttributeValueToReturn = ENOXDeclarations.sStatusModifiedValue;

		} 

		return statusAttributeValueToReturn;
	}

	/**
	 * True when the operation does not act on the target itself: either it has no object id, or
	 * its public id differs from the target's.
	 */
	private Boolean getStructureStatusModification(IENOXOperationXCAD entryOperation, String targetObjPuid) {

		boolean statusModifiedValue =  false;
		IENOXObjectId parentExpObject = entryOperation.getObjectId();

		if (parentExpObject == null) {	     
			statusModifiedValue = true;
		} 
		else if (targetObjPuid.compareTo(parentExpObject.getPublicId()) != 0) {

			statusModifiedValue = true;
		}

		return statusModifiedValue;
	}


	/**
	 * Kinds are compared through toString. UPDATE maps to Modified, and any kind not listed maps
	 * to Exist.
	 */
	private String getObjectSynchroStatusAttribute(IENOXOperationXCAD entryOperation) {

		String objStatusAttribute = ENOXDeclarations.sStatusExistValue;

		String XCADOperation = entryOperation.getOperationKind().toString();

		if (XCADOperation.compareTo(IENOXOperationXCAD.Kind.CREATE.toString()) == 0) {

			objStatusAttribute = ENOXDeclarations.sStatusNewValue;
		} else if (XCADOperation.compareTo(IENOXOperationXCAD.Kind.UPDATE.toString()) == 0) {

			objStatusAttribute = ENOXDeclarations.sStatusModifiedValue;

		} else if (XCADOperation.compareTo(IENOXOperationXCAD.Kind.DELETE.toString()) == 0) {

			objStatusAttribute = ENOXDeclarations.sStatusDeletedValue;

		} else if (XCADOperation.compareTo(IENOXOperationXCAD.Kind.REPLACE.toString()) == 0) {

			objStatusAttribute = ENOXDeclarations.sStatusReplacedValue;

		}

		return objStatusAttribute;
	}

	/**
	 * Reads the XCAD id maps filled by getXCADSynchroInfosAndIdentifierProperties and sets a
	 * PointedDocId property on each matching object, using one bulk custom-data call.
	 */
	private void getPointedDocIdProperties(IENOXContext context, String relName, Map<IENOXObjectId, Map<String, Object>> cidAttrMappings, Map<String, IENOXObjectId> objectIdsPhysicalIdsMappings, Map<INavBusObject, INavBusObject> occurrencesParentMappings, Map<INavBusObject, Map<String, String>> navbusXcadidsDbidsMappings) throws Exception {
		if ((null == context) || (null == cidAttrMappings) || (null == objectIdsPhysicalIdsMappings) || (null == occurrencesParentMappings) || (null == navbusXcadidsDbidsMappings)) {
			throw new Exception("Null or empty mandatory argument for getPointedDocIdProperties");
		}
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry !=null) profiler = profilerRegistry.get(PROFILING_GETPOINTEDDOCIDPROPERTIES);
		ENOPSUContext secCtx = (ENOPSUContext) context;
		Context matrixContext = secCtx.getSecondaryContext();
		if (profiler != null) {
			profiler.startNested(PROFILING_IMAPPINGXCADCUSTOMDATASERVICES_GETXCADCUSTOMDATAS);
		}
		//Construct map for db Id computation using refObjects as parents
		Map<INavBusObject, List<String>> xcadCustomDataInputMappings = new HashMap<INavBusObject, List<String>>();
		Map<INavBusObject, Map<INavBusObject, List<String>>> sourceCustomDatasMap = new HashMap<INavBusObject, Map<INavBusObject, List<String>>>();

		for (INavBusObject occurrence : occurrencesParentMappings.keySet()) {
			INavBusObject parentRefObject = occurrencesParentMappings.get(occurrence);
			Map<String, String> xcadIdDbIdMapppings = navbusXcadidsDbidsMappings.get(occurrence);
			List<String> xcadIds = null;
			if (xcadIdDbIdMapppings != null) {
				xcadIds = new ArrayList<String>(xcadIdDbIdMapppings.keySet());
				if ((xcadIds != null) && (!xcadIds.isEmpty())) {
					// Occurrences that share a parent reference are grouped into one inner map. An
					// existing inner map is reused, and a new one is created only for an unseen
					// parent. Occurrences without XCAD ids are left out of the request.
					Map<INavBusObject, List<String>> sourceCustomDataMap = sourceCustomDatasMap.get(parentRefObject);
					if (!sourceCustomDatasMap.containsKey(parentRefObject)) {
						sourceCustomDataMap = new HashMap<INavBusObject, List<String>>();
					}
					if (null != sourceCustomDataMap) {
						sourceCustomDataMap.put(occurrence, xcadIds);
					}
					sourceCustomDatasMap.put(parentRefObject, sourceCustomDataMap);
				}
			}
		}
		//Call IMappingXCADCustomDataServices::getXCADCustomData            
		Map<INavBusObject, Map<INavBusObject, Map<String, String>>> resultCustomDatasMap = mMappingXCADCustomDataServices.getXCADCustomDatasBulk(matrixContext, sourceCustomDatasMap);
		//Update PointedDocId properties
		if ((resultCustomDatasMap != null) && (!resultCustomDatasMap.isEmpty())) {
			for (INavBusObject occurrence : occurrencesParentMappings.keySet()) {
				INavBusObject parentRefObject = occurrencesParentMappings.get(occurrence);
				Map<String, String> xcadIdDbIdMapppings = navbusXcadidsDbidsMappings.get(occurrence);
				for (String xcadIdentifier : xcadIdDbIdMapppings.keySet()) {
					String occurrencePhysicalId = xcadIdDbIdMapppings.get(xcadIdentifier);
					//We must have a global physicalId !!!
					if (null == occurrencePhysicalId) {
						// Every registered XCAD id must have a physical id. A missing one aborts
						// the whole method, and properties already set stay set.
						throw new Exception("No DbId found for inst with XCADID : " + xcadIdentifier);
					} else {
						String pointedDocID = resultCustomDatasMap.get(parentRefObject).get(occurrence).get(xcadIdentifier);
						// Without a pointed doc id the instance is skipped silently. With one, the
						// object must be resolvable, otherwise the method throws.
						if (pointedDocID != null) {							
							IENOXObjectId id = objectIdsPhysicalIdsMappings.get(occurrencePhysicalId);
							if (id != null) {
								Map<String, Object> idAttributes = cidAttrMappings.get(id);
								if (idAttributes != null) {
									Map<String, Object> internalAttrMap = ((Map<String, Object>) idAttributes.get("InternalAttributes"));
									if (null != internalAttrMap) {
										IENOXProperty pointedDocIdProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING, ENOXDeclarations.sPointedDocId, pointedDocID, IENOXProperty.FORMAT.STRING);
										if (null != pointedDocIdProperty) {
											internalAttrMap.put(ENOXDeclarations.sPointedDocId, pointedDocIdProperty);
										}
									}
								}
							} else {
								throw new Exception("Cannot get custom data for " + occurrencePhysicalId + ". Corresponding object not found from paths.");
							}
						}
					}
				}
			}
		}
	}
}
