package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUOperationXCAD;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXOperationXCAD;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrdXCADOperation;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

/************************************************************************
 * This Web Service is used to browse CAD specific structure.
 */
public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices {

	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);

	/**
	 * Throws instead of returning false when any argument is null, when the dictionary cannot be
	 * obtained, or when iSubType is unknown. A false result only comes from entity.isKindOf.
	 */
	private boolean isKindOf(Context iContext, String iSuperType, String iSubType) throws Exception {

		if (null != iContext && null != iSuperType && null != iSubType) {

			boolean bRet = false;
			IPLMDictionaryPublicItf iDictionary = null;
			IPLMDictionaryPublicFactory oIplmDictionaryPublicFactory =  new IPLMDictionaryPublicFactory();
			if (null != oIplmDictionaryPublicFactory) {
				iDictionary = oIplmDictionaryPublicFactory.getDictionary();
			}

			if (null != iDictionary) {
				IPLMDictionaryPublicEntityItf entity = iDictionary.getClass(iContext, iSubType);
				if (null == entity) {
					throw new Exception("Internal Error : type " + iSubType + " is not found in the dictionary");
				}
				else
				{
					bRet = entity.isKindOf(iContext, iSuperType);
					return bRet;
				}
			} else {
				throw new Exception("Internal Error : cannot get dictionary factory");
			}
		} else {
			throw new Exception("Invalid (i.e. null) Input Parameter iContext : " + iContext +", " + "iSuperType:" + iSuperType +",iSubType" + iSubType);
		}
		
	}


	/**
	 * Builds the XCAD operations (CREATE, UPDATE, REPLACE, DELETE) needed to update the structure under
	 * iParentComponentId so that it matches iIsInstanceOfENOXComponentMap (CAD uuid to component).
	 *
	 * Output:
	 * - a list of ENOPSUOperationXCAD, performed externally,
	 * - SpecificInstancesPidHavingNoMappingAndPointingV5Objects receives pids of instances that have no CAD uuid to delete,
	 * - aLocalGivenStructurePaths receives the paths (parent pid, instance pid, component pid) of the kept instances.
	 * CAD uuids that are no more needed are unregistered from the XCAD mapping.
	 */
	private List<IENOXOperationXCAD> getOperationsToUpdateXCADStructure (
								IENOXContext iENOXContext, 
								IENOXComponentId iParentComponentId, 
								Map<String, IENOXComponentId> iIsInstanceOfENOXComponentMap, 
								Map<String, IENOXInstanceId> iENOXInstanceUUIDIdentifierMap, 
								IENOXComponentId iMappingComponentId, 
								List<List<IENOXObjectId>> iPathsForGettingOperations, 
								List<String>  SpecificInstancesPidHavingNoMappingAndPointingV5Objects, 
								List<List<String>> aLocalGivenStructurePaths
								) throws Exception{
		
		final String methodName = "getOperationsToUpdateXCADStructure";
		mlogger.entry(methodName, "iParentComponentId=", iParentComponentId, "iIsInstanceOfENOXComponentMap=",
				iIsInstanceOfENOXComponentMap, "iENOXInstanceUUIDIdentifierMap=", iENOXInstanceUUIDIdentifierMap, "iENOXMappingComponentId=", iMappingComponentId, "iPathsForGettingOperations=", iPathsForGettingOperations);

		ProfilerRegistry pr = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (pr != null) {
			profiler = pr.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETOPERATIONSTOUPDATEXCADSTRUCTURE_MAPPING_MCES);
		}

		if (mlogger.isDebugEnabled()) {
			mlogger.debug("\t\t\t#### Entering ENOPSUXCADNavigationServices::getOperationsToUpdateXCADStructure ... ");
			if (null != iParentComponentId)
				mlogger.debug("\t\t\t\t\tInput Parent ComponentId is  : " + iParentComponentId.getPublicId());
			if (null != iIsInstanceOfENOXComponentMap)
				mlogger.debug("\t\t\t\t\tInput IsInstanceOfENOXComponentMap size is  : " + iIsInstanceOfENOXComponentMap.size());
			if (null != iENOXInstanceUUIDIdentifierMap)
				mlogger.debug("\t\t\t\t\tInput ENOXInstanceUUIDIdentifierMap size is  : " + iENOXInstanceUUIDIdentifierMap.size());
			if (null != iMappingComponentId)
				mlogger.debug("\t\t\t\t\tInput ENOXMappingComponentId is  : " + iMappingComponentId.getPublicId());
			if (null != iPathsForGettingOperations)
				mlogger.debug("\t\t\t\t\tInput PathsForGettingOperations size is  : " + iPathsForGettingOperations.size());
		}
		
		// iENOXContext must be an ENOPSUContext; any other implementation fails the cast.
		Context iContext = ((ENOPSUContext) iENOXContext).getSecondaryContext();
		String cadOrigin = ((ENOPSUContext) iENOXContext).getCADOrigin();
	
		// List of ENOXOperationXCAD to apply on the structure.
		List<IENOXOperationXCAD> oENOXOperationList = new ArrayList<IENOXOperationXCAD>();
	
		// iParentComponentId must be non-null. Unlike in the debug block above, it is dereferenced
		// here without a check.
		String parentPid = iParentComponentId.getPublicId();
		Oxid  parentOxid = null;
		boolean failed = false;

		try
		{
			parentOxid = mOxidServices.getOxidFromPid(iContext, parentPid);	
		
		}
		catch (Exception e)
		{
			// No Oxid for this pid: every component is created
			failed = true;
		}
		// If the parent pid has no Oxid, the else branch emits one CREATE per input uuid, with
		// neither an old id nor an operation component id.
		if (!failed)
		{
			INavBusObject iParentNavBusObject = (INavBusObject) this.mNavBusProvider.createNavBusObject(iContext, parentOxid);
	
			int mdaType = PLMDictionaryServices.getUnicornCoreType(iContext, ((IOxIdentifiable) iParentNavBusObject).getOxid().getType());
	
			// Only a parent of unicorn core type 1 has a structure to update
			if (1 == mdaType) {		
				
				// 1. Get the structure under the parent NavBusObject.
				INavBusTree oNavBusTree = null;
				
				List<INavBusObject> oChildrenList = null;
				Map<String, INavBusConnection> oPidNavBusConnectionMAp = new HashMap<String, INavBusConnection>();
				List<Oxid> lOxids =  null;

				if (iPathsForGettingOperations == null || iPathsForGettingOperations.isEmpty())
				{
					List<INavBusObject> rootObjectList = new ArrayList<INavBusObject>();
					rootObjectList.add(iParentNavBusObject);
					oNavBusTree = this.mPrdXCADOpenServices.expandXCADProductStructure(iContext, rootObjectList, null, 1);	
				}
				else
				{
					List<List<String>> pathPidList = new ArrayList<List<String>>();
					for (List<IENOXObjectId> path : iPathsForGettingOperations)
					{
						List<String> pidList = new ArrayList<String>();
						for (IENOXObjectId oNOXObjectId : path)
						{
							pidList.add(oNOXObjectId.getPublicId());
						}
						pathPidList.add(pidList);
					}
					if (null != profiler) profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_CREATENAVBUSTREEFROMPIDLISTS);
					mlogger.debug("\t\t\t\t\t\t## Call IPrdXCADOpenServices.createNavBusTreeListFromPidLists");
					List<INavBusTree> lTrees = this.mPrdXCADOpenServices.createNavBusTreeListFromPidLists(iContext, pathPidList);
					// Any number of trees other than one throws, even when several paths were
					// given.
					if (lTrees == null || lTrees.size() != 1)
					{
						throw new Exception("Failed to build NavBusTreeList: null or size different from 1");
					}
					oNavBusTree = lTrees.get(0);
				}
				
				if (null == oNavBusTree) {
					throw new Exception("NavBus tree is null after expand.");
				}

				// oNavBusTree has only one top NavBusObject that is the root iParentNavBusObject.
				INavBusObject iParentInNavBusTree = (INavBusObject) oNavBusTree.getTreeRoot();
				if (iParentInNavBusTree == null) {
					throw new Exception("NavBus tree parent is null after expand.");
				}
	
				// We get the list of connections in oNavBusTree for all children
				// and map the physical id of each connection to the connection.
			    List<INavBusConnection> navBusConnectionList = iParentInNavBusTree.listChildren();
			    if (null != navBusConnectionList) {
			    	for (INavBusConnection navbusConnection : navBusConnectionList) {
			    		if (null != navbusConnection) {
		      			  // Connections are keyed by their own physical id, so a later connection
		      			  // with the same id replaces the earlier one.
		      			  String pid = ((IOxIdentifiable) navbusConnection).getOxid().getPhysicalid();
		      			  oPidNavBusConnectionMAp.put(pid, navbusConnection);
			    		}
			    	}
			    }

				// 2. Get the XCAD operations of the representation holding the XCAD file,
				// taken from the mapping component when one is given.
				IENOXComponentId operationComponentId;
				INavBusObject iRepOwner;
				// When a mapping component is given, it supplies the XCAD file and also becomes
				// the component stamped on every operation built in steps 3 and 4.
				if ((null != iMappingComponentId)) {
					operationComponentId = iMappingComponentId;
					INavBusObject maprootObj = (INavBusObject) createNavBusFromObjectId(iENOXContext, operationComponentId);
					iRepOwner = this.mPrdXCADNavigationServices.getRepresentationWithXCADFile(iContext, maprootObj, cadOrigin);
				} else {
					operationComponentId = iParentComponentId;
					iRepOwner = this.mPrdXCADNavigationServices.getRepresentationWithXCADFile(iContext, iParentInNavBusTree, cadOrigin);
				}

				List<IPrdXCADOperation> xcadOperations = this.mPrdXCADOpenServices.getOperationToUpdateXCADObject(iContext, iRepOwner, iParentInNavBusTree,  true, true);

				Map<String, INavBus> oPidNavBusUpDatedMap = new HashMap<String, INavBus>();
				Map<String, String> oPidCADUuidUpDatedMap = new HashMap<String, String>();
				Map<String, INavBus> oPidNavBusCreatedMap = new HashMap<String, INavBus>();
				List<String> oCADUuidDeletedList = new ArrayList<String>();
				List<String> oCADUuidNotDeletedList = new ArrayList<String>();

				for (IPrdXCADOperation oENOXOperation : xcadOperations) {
					IPrdXCADOperation.Kind oKind = oENOXOperation.getOperationKind();
					String oCADUuid = oENOXOperation.getXCADIdentifier();
					INavBus oNavBus = oENOXOperation.get3DExpObject();		
					String pid = null;
					if (oNavBus != null) {
						pid = ((IOxIdentifiable) oNavBus).getOxid().getPhysicalid();

						// Operations on the parent itself are ignored, so the parent is never
						// scheduled for update or delete.
						if(parentPid.equals(pid))
							continue;
					}

					if ((IPrdXCADOperation.Kind.UPDATE == oKind) || (IPrdXCADOperation.Kind.NOOPERATION == oKind)) {

						// This map is keyed by CAD uuid, not pid. oPidCADUuidUpDatedMap holds the
						// reverse lookup that step 4 uses to find an instance's uuid. An operation
						// without an object gives a null pid, which is stored as a null key.
						oPidNavBusUpDatedMap.put(oCADUuid, oNavBus);
						oPidCADUuidUpDatedMap.put(pid, oCADUuid);
						oCADUuidNotDeletedList.add(oCADUuid);
					} else if (IPrdXCADOperation.Kind.CREATE == oKind) {

						oPidNavBusCreatedMap.put(pid, oNavBus);

					} else if (IPrdXCADOperation.Kind.DELETE == oKind) {

						oCADUuidDeletedList.add(oCADUuid);
						// Despite its name, oCADUuidNotDeletedList gets every uuid from UPDATE,
						// NOOPERATION and DELETE operations. It is the candidate list checked for
						// unregistering at the end.
						oCADUuidNotDeletedList.add(oCADUuid);
					}
				}
	
				// 3. build the list of ENOPSUOperationXCADs
				// Each CAD uuid of iIsInstanceOfENOXComponentMap gives a CREATE, UPDATE or REPLACE operation,
				// unless the XCAD operations delete it.
				Set<String> oPidNavBusUpDated = new HashSet<String>();
				Set<String> existingSourceSet = new HashSet<String>();
				Set<String> oCADUuidsToDeleteSet = new HashSet<String>();
				Set<String> oCADUuidToDeleteDoneList = new HashSet<String>();
				
				// iIsInstanceOfENOXComponentMap must be non-null, because both this loop and the
				// fallback branch iterate it directly.
				for (Map.Entry<String, IENOXComponentId> entry : iIsInstanceOfENOXComponentMap.entrySet()) {
					IENOXComponentId oNOXComponentId = null;
					IENOXOperationXCAD.Kind kind = IENOXOperationXCAD.Kind.CREATE;
					String key = (String) entry.getKey();
					oNOXComponentId = (IENOXComponentId) entry.getValue();
					IENOXObjectId oldNOXObjectId = null;
					
					// The public id of instanceUUIDId is the physical id of an existing instance
					IENOXInstanceId instanceUUIDId = null;
					if (iENOXInstanceUUIDIdentifierMap != null)
						instanceUUIDId = (IENOXInstanceId) iENOXInstanceUUIDIdentifierMap.get(key);
					
					// This branch only records the uuid so that it is unregistered at the end.
					if (oCADUuidDeletedList.contains(key)) {
						// We have finally decided to delete this instance
						oCADUuidsToDeleteSet.add(key);
					}
					else if (oPidNavBusUpDatedMap.containsKey(key))
					{
						// We have finally decided to UPDATE or REPLACE the instance.
						
						// We found the existing instance representing (in the structure under the parent)
						// the same actual instance as key
						INavBus oNavBusUpdated = (INavBus)oPidNavBusUpDatedMap.get(key);

						// We're going to REPLACE if the new targetid (i.e. new objectId) pointed by the connection 
						// "oNavBusUpdated" has changed.
						String updatedPid = ((IOxIdentifiable) oNavBusUpdated).getOxid().getPhysicalid();
						
						if (null == oNOXComponentId) {
							// No component for this instance: it is kept without operation
							existingSourceSet.add(updatedPid);
							// No operation is emitted for this uuid. Its pid still joins
							// existingSourceSet, so step 4 leaves the instance alone.
							continue;
						}
						else
						{
							String existingToPid = ((IOxIdentifiable) ((INavBusConnection) oNavBusUpdated).getTo()).getOxid().getPhysicalid();
							// If new targetId is the same as old targetId, we keep UPDATE
							if (existingToPid != null) {
								String toId = oNOXComponentId.getPublicId();
								// This assumes the component has a non-null public id.
								if(toId.equals(existingToPid))
									kind = IENOXOperationXCAD.Kind.UPDATE;
								else
									kind = IENOXOperationXCAD.Kind.REPLACE;
							}
							oldNOXObjectId = ENOXServicesProvider.createInstanceId(ENOXDeclarations.sENOPSUModelName, oNavBusUpdated);
							existingSourceSet.add(updatedPid);
							oPidNavBusUpDated.add(key);
							if (aLocalGivenStructurePaths != null
								&& oldNOXObjectId != null
								&& !oldNOXObjectId.getPublicId().isEmpty() 
								&& oNOXComponentId != null )
							{
								
								List<String> path = new ArrayList<String> ();
								aLocalGivenStructurePaths.add(path);
								path.add(parentPid);
								path.add(oldNOXObjectId.getPublicId());
								path.add(oNOXComponentId.getPublicId());
							}
						}
						
						
					}
					else if (null != instanceUUIDId)
					{
						// instanceUUIDId must carry a non-null public id, because it is tested
						// with isEmpty below.
						String pid = instanceUUIDId.getPublicId();
						// If pid is not a direct child connection, kind stays CREATE with no old
						// id. The path below is still recorded with that pid.
						if (oPidNavBusConnectionMAp.containsKey(pid)) {

							// We found the pid for instanceUUIDIdentifierId in previously built Map oPidNavBusConnectionMAp.
							INavBusConnection oNavBusConnect = (INavBusConnection)oPidNavBusConnectionMAp.get(pid);	
						
							// We UPDATE it or REPLACE its instanceOf.
							String oNOXComponentId_pid = ((IOxIdentifiable) ((INavBusConnection) oNavBusConnect).getTo()).getOxid().getPhysicalid();
							// A null component, or a target without a physical id, falls back to
							// UPDATE.
							if ((oNOXComponentId!=null) && (oNOXComponentId_pid!=null) && (!(oNOXComponentId.getPublicId().equals(oNOXComponentId_pid))))
							{
								kind = IENOXOperationXCAD.Kind.REPLACE;
							}
							else
							{
								kind = IENOXOperationXCAD.Kind.UPDATE;
							}
							
							oldNOXObjectId = instanceUUIDId;
							existingSourceSet.add(pid);
							oPidNavBusUpDated.add(key);		
						}

						if (aLocalGivenStructurePaths != null
								&& !pid.isEmpty() 
								&& oNOXComponentId != null )
						{
							List<String> path = new ArrayList<String> ();
							aLocalGivenStructurePaths.add(path);
							path.add(parentPid);
							path.add(pid);
							path.add(oNOXComponentId.getPublicId());		
						}
						
					}
					
					oENOXOperationList.add(new ENOPSUOperationXCAD(oldNOXObjectId, key, kind, operationComponentId));

				}
				
				// 4. DELETE the remaining instances of the structure that are neither updated nor replaced.
				mlogger.trace("Delete remaining instances");
				for (Map.Entry<String, INavBusConnection> entry : oPidNavBusConnectionMAp.entrySet()) {
										
					String key = (String) entry.getKey();
					INavBusConnection childNavBusConnect = (INavBusConnection) entry.getValue();
			
					INavBusObject childNavBusObject = (INavBusObject) childNavBusConnect.getTo();

					if (existingSourceSet.contains(key)) continue;
					
					// CAD uuid of this instance in the XCAD mapping, if any
					String uuid = oPidCADUuidUpDatedMap.get(key);
					// Only an instance matched to a uuid by an UPDATE or NOOPERATION XCAD
					// operation can be deleted here, and only if no input entry reused that uuid.
					// All other instances go to the else branch.
					if ((null != uuid) && (!oPidNavBusUpDated.contains(uuid))) {

						boolean deleteChild = true;
						int childMdaType = PLMDictionaryServices
									.getUnicornCoreType(iContext, ((IOxIdentifiable) childNavBusObject).getOxid().getType());
						// Core type 1 is always deleted and type 3 is decided below. Any other
						// type keeps deleteChild true and is deleted.
						if (childMdaType == 1) {
				
						} else if (childMdaType == 3) {
							// Drawings are kept unless XCAD_REPINST_DRAWING_DELETE_AUTO is set; non CAD components are kept
							Map<String, Boolean> result = this.isXCADComponent(iENOXContext, childNavBusObject);
							// Unboxing requires the result map to contain isXCADComponent.
							Boolean isCADComponent = (Boolean) result.get("isXCADComponent");
							Boolean isDrawing = Boolean.valueOf(false);
							if (isCADComponent.booleanValue()) {
								// Only the presence of the variable is tested. Any value, even an
								// empty one, forces deletion of CAD drawings.
								if (System.getenv("XCAD_REPINST_DRAWING_DELETE_AUTO") != null) {
									deleteChild = true;
								} else {
									if (result.containsKey("isDrawing"))
										isDrawing = (Boolean) result.get("isDrawing");
									if (isDrawing.booleanValue())
										deleteChild = false;
									else {
										deleteChild = true;
									}
								}
							} else {
								deleteChild = false;
							}
						}

						if (deleteChild) {
							IENOXInstanceId oENOXInstanceIdForRep = ENOXServicesProvider.createInstanceId(ENOXDeclarations.sENOPSUModelName, childNavBusConnect);
									
							oENOXOperationList.add(new ENOPSUOperationXCAD(oENOXInstanceIdForRep, uuid, IENOXOperationXCAD.Kind.DELETE, operationComponentId));
							// Recording the uuid here stops the first unregister rule below from
							// picking it again.
							oCADUuidToDeleteDoneList.add(uuid);
						}
						
					} else { // No CAD uuid to delete for this instance
						
						if (null != SpecificInstancesPidHavingNoMappingAndPointingV5Objects) {
							
							// When this variable is set, only XCAD components that are not
							// drawings are reported, and the checks below are skipped.
							if (System.getenv("XCAD_DRAWING_INSTANTIATIONFROMWEB_ALLOWED") != null) {
								if (isXCADComponentNotDrawing(iENOXContext, childNavBusObject))
									SpecificInstancesPidHavingNoMappingAndPointingV5Objects.add(key);
								continue;
							}
							
							Map<String, Boolean> result = this.isXCADComponent(iENOXContext, childNavBusObject);
							Boolean isCADComponent = (Boolean) result.get("isXCADComponent");
							Boolean isDrawing = Boolean.valueOf(false);
							if (result.containsKey("isDrawing"))
								isDrawing = (Boolean) result.get("isDrawing");
							// skip 1) a drawing when the CAD origin is SOLIDWORKS
							// 2) what is not a CAD component
							if (((isDrawing.booleanValue()) && (isCADComponent.booleanValue()) && (cadOrigin.equals("SOLIDWORKS")))
									|| (!isCADComponent.booleanValue())) {
								continue;
							}
							SpecificInstancesPidHavingNoMappingAndPointingV5Objects.add(key);
						}
					}
				}
				
				mlogger.debug("CADUuids to delete : {}", oCADUuidToDeleteDoneList);

				if (oCADUuidNotDeletedList != null && (oCADUuidNotDeletedList.size() > 0)) {

					List<String> oCADUuidsForUnregister = new ArrayList();
					// A uuid deleted by an XCAD operation and absent from the input map meets both
					// rules below, so it is added twice to oCADUuidsForUnregister.
					for (String cadUUID : oCADUuidNotDeletedList) {
						// Unregister UUIDs that are neither still mapped nor deleted by an operation
						if (!iIsInstanceOfENOXComponentMap.containsKey(cadUUID) && !oCADUuidToDeleteDoneList.contains(cadUUID))
							oCADUuidsForUnregister.add(cadUUID);
						// UUIDs whose instance is to be deleted are unregistered as well
						if (oCADUuidsToDeleteSet.contains(cadUUID))
							oCADUuidsForUnregister.add(cadUUID);
					}
					if (oCADUuidsForUnregister.size() > 0) {
						// Unregistering happens only on this path, after all operations are built.
						// The fallback branch never unregisters.
						this.mMappingXCADServices.unregister(iContext, iRepOwner, iParentInNavBusTree, oCADUuidsForUnregister, cadOrigin);
					}
				}
			}

		}
		else
		{
			for (Map.Entry<String, IENOXComponentId> entry : iIsInstanceOfENOXComponentMap.entrySet()) {
				IENOXObjectId oldNOXObjectId = null;
				IENOXOperationXCAD.Kind kind = IENOXOperationXCAD.Kind.CREATE;
				String key = (String) entry.getKey();
				oENOXOperationList.add(new ENOPSUOperationXCAD(oldNOXObjectId, key, kind));			
			}
		}
	
		// A non-null path list that is still empty gets a single path holding only parentPid, so
		// the caller always sees the parent.
		if (null != aLocalGivenStructurePaths && aLocalGivenStructurePaths.isEmpty())
		{
			List<String> path = new ArrayList<String> ();
			aLocalGivenStructurePaths.add(path);
			path.add(parentPid);
		}

		if (null != SpecificInstancesPidHavingNoMappingAndPointingV5Objects) 
			mlogger.debug("\t\t\t\t\tOutput SpecificInstancesPidHavingNoMappingAndPointingV5Objects size is  : " + SpecificInstancesPidHavingNoMappingAndPointingV5Objects.size());
		if (null != aLocalGivenStructurePaths) 
			mlogger.debug("\t\t\t\t\tOutput LocalGivenStructurePaths size is  : " + aLocalGivenStructurePaths.size());
		mlogger.exit(oENOXOperationList);

		return oENOXOperationList;
		
	}
}
