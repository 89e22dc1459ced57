package com.lanvebex.enopsu.navigation.services.impl.v1;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUOperationXCAD;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXOperationXCAD;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IXCADMCESPOD;
import com.lanvebex.vplm.data.PLMQLNULL;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
 * XCAD navigation services. This class computes update and delete operations for XCAD structures,
 * checked against consolidated MCES stamps. It also classifies objects as XCAD components and
 * reads authoring file names.
 */
public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices {

    /**
     * Name of the nested profiler section opened around the external MCES check in checkMCES.
     */
    private static String PROFILING_IXCADMCESSERVICES_CHECKMCES = "IXCADMCESServices::checkMCES";

    private final static XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);


    /**
     * getOperationsToUpdateXCADStructures
     * 
     * @param context
     * @param iInstancesPerParentComponentId :map key : parent component id
     *                                map values :map key : instance PID
     *                                map values :info for each instance :key : property name value :value
     *                                                                                              Component id of instance (key "Is instance of component identifier")
     *                                                                                              Instance Id of instance (key "Instance identifier")
     * @param iMappingComponentIdPerParentComponentId
     * @param iMappingComponentIdWithConsolidatedStamp
     * @param iPathsPerParentForGettingOperations contains local paths for parent component ids corresponding to roots 
     *                                            used for computing operations
     * @return
     * @throws Exception
     */
    public Map<IENOXComponentId, List<IENOXOperationXCAD>> getOperationsToUpdateXCADStructures(IENOXContext context,
                    Map<IENOXComponentId, Map<String, Map<String, Object>>> iInstancesPerParentComponentId,
                    Map<IENOXComponentId, IENOXComponentId> iMappingComponentIdPerParentComponentId,
                    Map<IENOXComponentId, String> iMappingComponentIdWithConsolidatedStamp,
                    Map<IENOXComponentId, List<List<IENOXObjectId>>> iPathsPerParentForGettingOperations) throws Exception {

        // Profiling is per thread. With no registry, pf stays null and every profiling call is
        // skipped.
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler pf = null;
        if (null != profilerRegistry) {
            pf = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETOPERATIONSTOUPDATEXCADSTRUCTURES_WITH_CONSOLIDATEDSTAMP_PATHS);
        }
        // The three maps are required, and a null one throws in the else branch. The paths map may
        // be null.
        if (iInstancesPerParentComponentId != null && iMappingComponentIdPerParentComponentId != null && iMappingComponentIdWithConsolidatedStamp != null) {
            if (null != mlogger && mlogger.isDebugEnabled()) {
                mlogger.debug("\t\t#### Entering ENOPSUXCADNavigationServices::getOperationsToUpdateXCADStructures ... ");
                mlogger.debug("\t\t\t\tInput InstancesPerParentComponentId size is  : " + iInstancesPerParentComponentId.size());
                mlogger.debug("\t\t\t\tInput MappingComponentIdPerParentComponentId size is  : " + iMappingComponentIdPerParentComponentId.size());
                mlogger.debug("\t\t\t\tInput MappingComponentIdWithConsolidatedStamp size is  : " + iMappingComponentIdWithConsolidatedStamp.size());
                if (iPathsPerParentForGettingOperations != null) {
                    mlogger.debug("\t\t\t\tInput PathsPerParentForGettingOperations size is  : " + iPathsPerParentForGettingOperations.size());
                }
            }
            // result
            Map<IENOXComponentId, List<IENOXOperationXCAD>> resultOperations = new HashMap<IENOXComponentId, List<IENOXOperationXCAD>>();
            //local
            Map<IENOXComponentId, List<List<String>>> localPidPathsPerENOXParent = new HashMap<IENOXComponentId, List<List<String>>>();
            Map<IENOXComponentId, List<String>> localParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects = new HashMap<IENOXComponentId, List<String>>();
            // generate operations update for each parent
            Iterator<Entry<IENOXComponentId, Map<String, Map<String, Object>>>> iInstancesPerParentComponentIdIter = iInstancesPerParentComponentId.entrySet().iterator();
            while (iInstancesPerParentComponentIdIter.hasNext()) {
                Entry<IENOXComponentId, Map<String, Map<String, Object>>> lInstancesPerParentComponentId = iInstancesPerParentComponentIdIter.next();
                //
                //parent component of root
                IENOXComponentId iNavigateParentComponentId = lInstancesPerParentComponentId.getKey();
                //
                //parent component of root : possible to have mapping component id different from parent component id
                IENOXComponentId lMappingComponentIdPerParentComponentId = iMappingComponentIdPerParentComponentId.get(iNavigateParentComponentId);
                //
                //get instances linked to parent component id
                Map<String, Map<String, Object>> lInstancesMap = lInstancesPerParentComponentId.getValue();
                //
                Map<String, IENOXComponentId> lInstancesComponentIdPerParentENOXComponentId = new HashMap<String, IENOXComponentId>();
                Map<String, IENOXInstanceId> lInstanceIdsPerParentENOXComponentId = new HashMap<String, IENOXInstanceId>();
                //
                //instanceMap key is instance PID and value information on instance as key/values
                Iterator<Entry<String, Map<String, Object>>> lInstancesMapIterator = null;
                // A parent with a null instance map still goes through the per-parent call with
                // empty maps and still gets a result entry.
                if (lInstancesMap != null) {
                    lInstancesMapIterator = lInstancesMap.entrySet().iterator();
                    while (lInstancesMapIterator.hasNext()) {
                        //get next entry 
                        Entry<String, Map<String, Object>> lInstanceMapEntry = lInstancesMapIterator.next();
                        //key is pid of instance
                        String lPid = lInstanceMapEntry.getKey();
                        //get properties of instance
                        Map<String, Object> lInstanceMap = lInstanceMapEntry.getValue();
                        //
                        //get corresponding ids
                        IENOXComponentId lInstanceOfComponentId = (IENOXComponentId) lInstanceMap.get("Is instance of component identifier");
                        // An instance lacking a component id, or an instance id, is left out of
                        // the matching map.
                        if (lInstanceOfComponentId != null) {
                            //key is PID VALUE is component id for this PID
                            lInstancesComponentIdPerParentENOXComponentId.put(lPid, lInstanceOfComponentId);
                        }
                        //
                        IENOXInstanceId lInstanceOfInstanceId = (IENOXInstanceId) lInstanceMap.get("Instance identifier");
                        if (lInstanceOfInstanceId != null) {
                            lInstanceIdsPerParentENOXComponentId.put(lPid, lInstanceOfInstanceId);
                        }
                    }
                }
                //
                //local paths for parent component 
                List<List<IENOXObjectId>> listENOXObjectIdRoots = null;
                // The paths map is optional; without it each parent is processed with null roots.
                if (iPathsPerParentForGettingOperations != null) {
                    listENOXObjectIdRoots = iPathsPerParentForGettingOperations.get(iNavigateParentComponentId);
                }
                // no mapping for all Ids case
                ArrayList<List<String>> lLocalPids = new ArrayList<List<String>>();
                List<String> lInstancePidHavingNoMappingAndPointingV5Objects = new ArrayList<String>();
                //
                if (pf != null) {
                    pf.startNested(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETOPERATIONSTOUPDATEXCADSTRUCTURE_MAPPING_MCES);
                }
                //call private method for one parent entry
                List<IENOXOperationXCAD> lResultList = this.getOperationsToUpdateXCADStructure(context,
                                iNavigateParentComponentId,
                                lInstancesComponentIdPerParentENOXComponentId,
                                lInstanceIdsPerParentENOXComponentId,
                                lMappingComponentIdPerParentComponentId,
                                listENOXObjectIdRoots,
                                lInstancePidHavingNoMappingAndPointingV5Objects,
                                lLocalPids);

                //local
                localPidPathsPerENOXParent.put(iNavigateParentComponentId, lLocalPids);

                //result
                resultOperations.put(iNavigateParentComponentId, lResultList);

                // no mapping for all Ids case
                if (lInstancePidHavingNoMappingAndPointingV5Objects.size() > 0) {
                    // Only parents with at least one flagged instance are recorded, so the MCES
                    // step below runs only when some instance was flagged.
                    localParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.put(iNavigateParentComponentId, lInstancePidHavingNoMappingAndPointingV5Objects);
                }

            }
            if (mlogger.isDebugEnabled()) {
                mlogger.debug("\t\t\t\tLocal ParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects size is  : " + localParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.size());
                mlogger.debug("\t\t\t\tLocal PidPathsPerENOXParent size is  : " + localPidPathsPerENOXParent.size());
            }
            //
            if (localPidPathsPerENOXParent != null && localPidPathsPerENOXParent.size() > 0) {
                if (localParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.size() > 0) {
                    //
                    // call IXCADMCESServices to check if concat of root Instances of local syndication paths at component Ids of map
                    // contains the same 3D objects than mcesList
                    if (iMappingComponentIdWithConsolidatedStamp.size() > 0 && iMappingComponentIdPerParentComponentId.size() > 0) {
                        // call to check if concatenation of paths leading to instance in error correspond to the same MCES
                        List<IXCADMCESPOD> mcesList = new ArrayList<IXCADMCESPOD>();
                        HashMap<String, IENOXComponentId> iInstanceId_componentId_Map = new HashMap<String, IENOXComponentId>();
                        if (pf != null) {
                            pf.startNested(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_CHECKMCES);
                        }

                        Boolean stampChecked = this.checkMCES(context,
                                        iMappingComponentIdPerParentComponentId,
                                        iMappingComponentIdWithConsolidatedStamp,
                                        localPidPathsPerENOXParent,
                                        mcesList, iInstanceId_componentId_Map);

                        // mapping component ids with null or empty stamp
                        List<IENOXComponentId> emptyStamps = new ArrayList<IENOXComponentId>();
                        // Empty stamps are collected whatever the check returned, and a single one
                        // is enough to trigger the deletion pass.
                        Iterator<IENOXComponentId> itMappingComponentIdWithConsolidatedStamp = iMappingComponentIdWithConsolidatedStamp.keySet().iterator();
                        while (itMappingComponentIdWithConsolidatedStamp.hasNext()) {
                            IENOXComponentId lComponentId = itMappingComponentIdWithConsolidatedStamp.next();
                            String lStamp = iMappingComponentIdWithConsolidatedStamp.get(lComponentId);
                            if (lStamp == null || lStamp.isEmpty()) {
                                emptyStamps.add(lComponentId);
                            }
                        }

                        // Deletions run when the MCES check fails or when any mapping component
                        // has a null or empty stamp. If the check passes and every stamp is
                        // filled, the per-parent operations are returned unchanged.
                        if (!stampChecked || emptyStamps.size() > 0) {

                            //
                            //delete objects from structure not found on MCES
                            //
                            Set<String> pidToDelete = new HashSet<String>();
                            Map<String, IENOXComponentId> parentComponentIdPerPid = new HashMap<String, IENOXComponentId>();
                            Map<String, IENOXComponentId> mappingComponentIdPerPid = new HashMap<String, IENOXComponentId>();
                            Map<IENOXComponentId, List<String>> mappingComponentIdPerPids = new HashMap<IENOXComponentId, List<String>>();

                            Iterator<IENOXComponentId> itLocalParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects = localParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.keySet().iterator();
                            while (itLocalParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.hasNext()) {

                                IENOXComponentId lParentComponentId = itLocalParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.next();
                                List<String> lInstancePidHavingNoMappingAndPointingV5Objects = localParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.get(lParentComponentId);
                                pidToDelete.addAll(lInstancePidHavingNoMappingAndPointingV5Objects);
                                // A parent without an explicit mapping acts as its own mapping
                                // component. checkMCES uses the same fallback when it builds its
                                // reversed map, so the groups built here match the components it
                                // checked.
                                IENOXComponentId lMappingComponentId = lParentComponentId;
                                IENOXComponentId lMappingComponentIdForRoot = iMappingComponentIdPerParentComponentId.get(lParentComponentId);
                                if (lMappingComponentIdForRoot != null) {
                                    lMappingComponentId = lMappingComponentIdForRoot;
                                }

                                // A PID flagged under two parents keeps the parent and mapping
                                // component of whichever parent is iterated last, and HashMap
                                // order decides which one that is.
                                for (String currPid : lInstancePidHavingNoMappingAndPointingV5Objects) {
                                    parentComponentIdPerPid.put(currPid, lParentComponentId);
                                    mappingComponentIdPerPid.put(currPid, lMappingComponentId);
                                    List<String> pids = null;
                                    if (mappingComponentIdPerPids.containsKey(lMappingComponentId)) {
                                        pids = mappingComponentIdPerPids.get(lMappingComponentId);
                                    }
                                    else{
                                        pids = new ArrayList<String>();
                                        mappingComponentIdPerPids.put(lMappingComponentId, pids);
                                    }
                                    pids.add(currPid);
                                }
                            }
                            //
                            Iterator<IXCADMCESPOD> mcesListIt = mcesList.iterator();
                            // This is the first deletion pass. A PID gets a DELETE only when two
                            // things hold: the per-parent step flagged it, and some returned MCES
                            // lists it as a blocking object whose mod types include SUB. Flagged
                            // PIDs absent from every MCES are left alone here.
                            while (mcesListIt.hasNext()) {
                                IXCADMCESPOD mces = mcesListIt.next();

                                //SUB OBJECT => RESET
                                HashMap<String, List<IXCADMCESPOD.MOD_TYPES>> blockingMap = mces.getBlockingObjectsMap();
                                Iterator<Entry<String, List<IXCADMCESPOD.MOD_TYPES>>> blockingMapEntryIter = blockingMap.entrySet().iterator();
                                while (blockingMapEntryIter.hasNext()) {
                                    Entry<String, List<IXCADMCESPOD.MOD_TYPES>> blockingMapEntry = blockingMapEntryIter.next();
                                    List<IXCADMCESPOD.MOD_TYPES> modTypes = blockingMapEntry.getValue();
                                    // SUB
                                    if (modTypes.contains(IXCADMCESPOD.MOD_TYPES.SUB)) {
                                        String pidSub = blockingMapEntry.getKey();
                                        if (pidToDelete.contains(pidSub)) {
                                            mlogger.debug("\tAn XCAD Object from the input MCES can't be found in the current XCAD structure to save. It must be deleted  ...");

                                            // The instance id is built from the PID under the
                                            // ENOPSU model name. The operation carries the mapping
                                            // component id of that PID.
                                            IENOXInstanceId instanceIdtDeletedObject = ENOXServicesProvider.createInstanceId(ENOXDeclarations.sENOPSUModelName, pidSub);

                                            ENOPSUOperationXCAD operation = new ENOPSUOperationXCAD(instanceIdtDeletedObject, null, IENOXOperationXCAD.Kind.DELETE, mappingComponentIdPerPid.get(pidSub));
                                            IENOXComponentId parentComponentId = parentComponentIdPerPid.get(pidSub);
                                            List<IENOXOperationXCAD> operations = resultOperations.get(parentComponentId);
                                            // When the per-parent step returned no list for this
                                            // parent, the DELETE is dropped without notice.
                                            if (operations != null) {
                                                operations.add(operation);
                                            }
                                        }
                                    }
                                }
                            }

                            // This is the second deletion pass. Every flagged PID grouped under a
                            // mapping component with a null or empty stamp gets a DELETE, whatever
                            // the MCES list holds, because checkMCES skipped those components.
                            // Example: P1 maps to M, the stamp of M is empty, and P1 has flagged
                            // PIDs a and b; two DELETE operations are then added to the list of
                            // P1.
                            for (IENOXComponentId noMappingComponentId : emptyStamps) {
                                if (mappingComponentIdPerPids.containsKey(noMappingComponentId)) {
                                    List<String> pids = mappingComponentIdPerPids.get(noMappingComponentId);
                                    for (String currPid : pids) {
                                        mlogger.debug("\tAn XCAD Object from the input null or empty MCES can't be found in the current XCAD structure to save. It must be deleted  ...");

                                        IENOXInstanceId instanceIdtDeletedObject = ENOXServicesProvider.createInstanceId(ENOXDeclarations.sENOPSUModelName, currPid);

                                        ENOPSUOperationXCAD operation = new ENOPSUOperationXCAD(instanceIdtDeletedObject, null, IENOXOperationXCAD.Kind.DELETE, mappingComponentIdPerPid.get(currPid));
                                        IENOXComponentId parentComponentId = parentComponentIdPerPid.get(currPid);
                                        List<IENOXOperationXCAD> operations = resultOperations.get(parentComponentId);
                                        if (operations != null) {
                                            operations.add(operation);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return resultOperations;

        } else {
            throw new Exception("iInstancesPerParentComponentId, iMappingComponentIdPerParentComponentId and iMappingComponentIdWithConsolidatedStamp cannot be null");
        }
    }

    /**
     * 
     * @param iContext
     * @param iMappingComponentIdPerParentComponentId
     * @param iMappingComponentIdWithConsolidatedStamp
     * @param iPidPathsPerENOXParent
     * @param iMcesList
     * @param oPhysicalid_componentId_Map
     * @return
     * @throws Exception
     */
    private Boolean checkMCES(IENOXContext iContext, Map<IENOXComponentId, IENOXComponentId> iMappingComponentIdPerParentComponentId, Map<IENOXComponentId, String> iMappingComponentIdWithConsolidatedStamp, Map<IENOXComponentId, List<List<String>>> iPidPathsPerENOXParent, List<IXCADMCESPOD> iMcesList, Map<String, IENOXComponentId> oPhysicalid_componentId_Map) throws Exception {
        // The parameter is declared as IENOXContext, so this test fails only for a null context.
        // The casts below further require an ENOPSUContext.
        if (!(iContext instanceof IENOXContext)) {
            throw new Exception("Context object doesn't implement IENOXContext");
        }
        if (null == mXCADMCESServices && (null == iMappingComponentIdPerParentComponentId || null == iMappingComponentIdWithConsolidatedStamp || null == iPidPathsPerENOXParent || null == iMcesList)) {
            throw new Exception("One of expected argument is null");
        }

        if (null != mlogger && mlogger.isDebugEnabled()) {
            mlogger.debug("\t\t\t#### Entering ENOPSUXCADNavigationServices::checkMCES ... ");
            mlogger.debug("\t\t\t\tInput MappingComponentIdPerParentComponentId size is : " + iMappingComponentIdPerParentComponentId.size());
            mlogger.debug("\t\t\t\tInput MappingComponentIdWithConsolidatedStamp size is  : " + iMappingComponentIdWithConsolidatedStamp.size());
            mlogger.debug("\t\t\t\tInput PidPathsPerENOXParent size is  : " + iPidPathsPerENOXParent.size());
        }
        // no check if no Mapping
        if (iMappingComponentIdPerParentComponentId.size() == 0 || iMappingComponentIdWithConsolidatedStamp.size() == 0 ||
                        iPidPathsPerENOXParent.size() == 0) {
            return true;
        }
        //
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler pf = null;
        if (null != profilerRegistry) {
            pf = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_CHECKMCES);
        }
        //
        Context lSecondaryContext = ((ENOPSUContext) iContext).getSecondaryContext();
        String lCadOrigin = ((ENOPSUContext) iContext).getCADOrigin();
        Map<IENOXComponentId, List<IENOXComponentId>> lMappingComponentIdPerParentComponentIdReversed = new HashMap<IENOXComponentId, List<IENOXComponentId>>();
        //Reverse map for thanks to mapping component id get parent component ids
        Iterator<IENOXComponentId> itParentComponentId = iMappingComponentIdPerParentComponentId.keySet().iterator();
        while (itParentComponentId.hasNext()) {
            IENOXComponentId lParentComponentId = itParentComponentId.next();
            IENOXComponentId lMappingComponentId = iMappingComponentIdPerParentComponentId.get(lParentComponentId);
            // Several parents may share one mapping component, and a parent with no mapping stands
            // for itself. Example: P1 to M, P2 to M and P3 to null give M to [P1, P2] and P3 to
            // [P3], so one representation check covers both P1 and P2.
            if (lMappingComponentId == null) {
                lMappingComponentId = lParentComponentId;
            }
            List<IENOXComponentId> lParentComponentIds = lMappingComponentIdPerParentComponentIdReversed.get(lMappingComponentId);
            //
            if (lParentComponentIds == null) {
                lParentComponentIds = new ArrayList<IENOXComponentId>();
                lMappingComponentIdPerParentComponentIdReversed.put(lMappingComponentId, lParentComponentIds);
            }
            lParentComponentIds.add(lParentComponentId);
        }

        //
        //iteration on mapping component id / reversed 
        Iterator<IENOXComponentId> lMappingComponentIdPerParentComponentIdReverseIter = lMappingComponentIdPerParentComponentIdReversed.keySet().iterator();

        //note 
        // - MCES needs representation for which XCAD file associated
        // - components are used for getting representations with XCAD file
        Map representationRootNodes = new HashMap();
        Map representationStampPairs = new HashMap();
        Iterator<IENOXComponentId> itReverseParent = null;
        while (lMappingComponentIdPerParentComponentIdReverseIter.hasNext()) {
            IENOXComponentId lMappingComponentId = lMappingComponentIdPerParentComponentIdReverseIter.next();
            //get consolidated stamp for this component
            String lMappingConsolidatedStamp = iMappingComponentIdWithConsolidatedStamp.get(lMappingComponentId);
            //
            if (lMappingConsolidatedStamp != null && !lMappingConsolidatedStamp.isEmpty()) {
                INavBusObject lRepresentation = null;
                INavBusObject lComponentNavBusObject = (INavBusObject) createNavBusFromObjectId(iContext, lMappingComponentId);
                List<INavBusObject> lComponents = new ArrayList<INavBusObject>();
                lComponents.add(lComponentNavBusObject);
                // representation holding the XCAD file, per input component
                Map lRepresentationsPerComponent = mPrdXCADNavigationServices.getRepresentationsWithXCADFileAllInputs(lSecondaryContext,
                                lComponents, lCadOrigin);
                if (lRepresentationsPerComponent != null) {
                    lRepresentation = (INavBusObject) lRepresentationsPerComponent.get(lComponentNavBusObject);
                }
                // A stamped mapping component without a representation holding an XCAD file stops
                // the whole check with an exception instead of being skipped.
                if (lRepresentation == null) {
                    throw new Exception("No mapping owner found for object: " + lMappingComponentId.getPublicId());
                }
                String lPhysicalid = ((IOxIdentifiable) lRepresentation).getOxid().getPhysicalid();
                // The output map is keyed by the physical id of the representation, not by the
                // component id.
                if (oPhysicalid_componentId_Map != null) {
                    oPhysicalid_componentId_Map.put(lPhysicalid, lMappingComponentId);
                }
                List navBusTrees = new ArrayList();
                itReverseParent = lMappingComponentIdPerParentComponentIdReversed.get(lMappingComponentId).iterator();
                while (itReverseParent.hasNext()) {
                    IENOXComponentId lENOXParentComponentId = itReverseParent.next();
                    final List<List<String>> pidsList = iPidPathsPerENOXParent.get(lENOXParentComponentId);
                    // A parent missing from the path map is skipped, but a parent present with an
                    // empty list throws. getOperationsToUpdateXCADStructures puts an entry in that
                    // map for every input parent. So a mapped parent with a stamp whose local path
                    // list came back empty aborts the whole call here.
                    if (pidsList == null) {
                        continue;
                    }
                    if (pidsList.size() == 0) {
                        //Should never happened so it is a case of error
                        throw new Exception("No local paths found for parent object: " + lENOXParentComponentId.getPublicId());
                    }
                    //must return only one navbustreelist
                    if (pf != null) {
                        pf.startNested(PROFILING_IPRDXCADOPENSERVICES_CREATENAVBUSTREEFROMPIDLISTS);
                    }
                    mlogger.debug("\t\t\t\t\t\t## Call IPrdXCADOpenServices.createNavBusTreeListFromPidLists");
                    List lCurrentNavBusTreeList = mPrdXCADOpenServices.createNavBusTreeListFromPidLists(lSecondaryContext, pidsList);
                    // All local paths of one parent must build exactly one tree. Its root joins
                    // the roots of the other parents that share this mapping component, all under
                    // the same representation.
                    if (lCurrentNavBusTreeList == null || lCurrentNavBusTreeList.size() != 1) {
                        throw new Exception("Failed to build NavBusTreeList: null or size different from 1");
                    }
                    INavBusTree tree = (INavBusTree) lCurrentNavBusTreeList.get(0);
                    if (null == tree) {
                        throw new Exception("Failed to build NavBusTree");
                    }
                    navBusTrees.add(tree.getTreeRoot());
                }
                //
                //add representation and stamp if found
                if (!navBusTrees.isEmpty()) {
                    representationRootNodes.put(lRepresentation, navBusTrees);
                    representationStampPairs.put(lRepresentation, lMappingConsolidatedStamp);
                }
            }
        }
        //
        //mcesList returned by checkMCES
        if (pf != null) {
            pf.startNested(PROFILING_IXCADMCESSERVICES_CHECKMCES);
        }
        mlogger.debug("\t\t\t\t\t\t\tCall  IXCADMCESServices.checkMCES ...");
        // iMcesList is handed to the service, and the caller reads it afterwards for the SUB
        // blocking objects. Both raw maps are keyed by representation: one holds the list of tree
        // roots, the other the consolidated stamp.
        return mXCADMCESServices.checkMCES(((ENOPSUContext) iContext).getSecondaryContext(), representationRootNodes, representationStampPairs, iMcesList);
    }

    /**
     * isXCADComponent
     * @param iContext
     * @param object
     * @return
     * @throws Exception
     */
    private Map<String, Boolean> isXCADComponent(IENOXContext iContext, INavBusObject object) throws Exception {
        // Returns a map whose "isXCADComponent" key is always set. "isDrawing" is put, as true,
        // only for type id 3 objects of the drawing type, so its absence means false. Objects with
        // a type id other than 1 or 3 keep the default true, and a null object gives false.
        Boolean lIsXCADComponent = true;//default ? true
        Map<String, Boolean> lResult = new HashMap<String, Boolean>();
        Context lSecondaryContext = ((ENOPSUContext) iContext).getSecondaryContext();
        //
        if (object != null) {
            //
            String itfTypeName = ((IOxIdentifiable) object).getOxid().getType();
            //after unicornification we don't need to transform type internal to ENOVIA to get unicorn type
            int unicornTypeId = PLMDictionaryServices.getUnicornCoreType(lSecondaryContext, itfTypeName);
            //
            Map<IPLMDictionaryPublicAttributeItf, Object> lAttributesMap = mAttributesAccess.getAllNavBusPublicAttributes(lSecondaryContext, object);
            //
            IPLMDictionaryPublicItf lDictionaryPublicItf = new IPLMDictionaryPublicFactory().getDictionary();
            if (unicornTypeId == 1) {
                // Because of the empty seed, a missing attribute or a null attribute map ends as
                // not an XCAD component.
                Object lAttributeValue = "";
                if (lAttributesMap != null) {
                    Iterator<IPLMDictionaryPublicAttributeItf> lAttributesIter = lAttributesMap.keySet().iterator();
                    while (lAttributesIter.hasNext()) {
                        IPLMDictionaryPublicAttributeItf lIPLMDictionnaryAttribute = lAttributesIter.next();
                        // The loop does not stop at the first match, so if several attributes
                        // share the name, the last one iterated wins.
                        if (lIPLMDictionnaryAttribute.getName().equals(ENOPSUDeclarations.CADORIGIN_ATTR_NAME_WITHOUTEXT)) {
                            lAttributeValue = lAttributesMap.get(lIPLMDictionnaryAttribute);
                        }
                    }
                }
                if (lAttributeValue != null && !(lAttributeValue instanceof PLMQLNULL)) {
                    String lAttributeStrValue;
                    // Only the first element of a multi-valued attribute counts. An empty array or
                    // a non-String first element is caught and gives false. A null first element
                    // passes the cast and leaves the default true.
                    if (lAttributeValue instanceof Object[]) {
                        try {
                            lAttributeStrValue = (String) (((Object[]) lAttributeValue)[0]);
                            if (lAttributeStrValue != null) {
                                if (lAttributeStrValue.isEmpty()) {
                                    lIsXCADComponent = false;
                                }
                            }
                        } catch (Exception e) {
                            //Forced to do cast if object returned is an array of null
                            //example => [Ljava.lang.String;@favf3e
                            lIsXCADComponent = false;
                        }
                    } else {
                        // A single value that is not a String is not caught here, and the
                        // ClassCastException leaves the method.
                        lAttributeStrValue = (String) lAttributeValue;
                        if (lAttributeStrValue != null) {
                            if (lAttributeStrValue.isEmpty()) {
                                lIsXCADComponent = false;
                            }
                        }
                    }
                } else {
                    lIsXCADComponent = false;
                }
            } else if (unicornTypeId == 3) {
                // The drawing flag is set before the origin test, so a drawing can be reported
                // with isXCADComponent false.
                if (lDictionaryPublicItf.isKindOfType(lSecondaryContext, itfTypeName, ENOPSUDeclarations.OOTB_TYPE_DRAWING)) {
                    lResult.put("isDrawing", true);
                }
                Object lAttributeValue = "";
                if (lAttributesMap != null) {
                    Iterator<IPLMDictionaryPublicAttributeItf> lAttributesIter = lAttributesMap.keySet().iterator();
                    while (lAttributesIter.hasNext()) {
                        IPLMDictionaryPublicAttributeItf lIPLMDictionnaryAttribute = lAttributesIter.next();
                        if (lIPLMDictionnaryAttribute.getName().equals(ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME_WITHOUTEXT)) {
                            lAttributeValue = lAttributesMap.get(lIPLMDictionnaryAttribute);
                        }
                    }
                }
                if (lAttributeValue != null && !(lAttributeValue instanceof PLMQLNULL)) {
                    // This branch has no array handling, so an array value throws
                    // ClassCastException out of the method.
                    String lAttributeStrValue = (String) lAttributeValue;
                    if (lAttributeStrValue != null) {
                        if (lAttributeStrValue.isEmpty()) {
                            lIsXCADComponent = false;
                        }
                    }
                } else {
                    lIsXCADComponent = false;
                }
            }
        } else {
            lIsXCADComponent = false;
        }
        lResult.put("isXCADComponent", lIsXCADComponent);
        return lResult;
    }

    /**
     * isXCADComponentNotDrawing : return true is object is component (sustype transform to authoring) and not a drawing
     * @param iContext
     * @param object
     * @return
     * @throws Exception
     */
    private Boolean isXCADComponentNotDrawing(IENOXContext iContext, INavBusObject object) throws Exception {
        // The drawing test comes first, whatever the type id, so any drawing gives false.
        // Otherwise the rules match isXCADComponent: type id 1 reads the CAD origin attribute and
        // type id 3 the CAD file origin attribute. Other types stay true, and a null object gives
        // false.
        Boolean lIsXCADComponent = true;//default ? true
        Context lSecondaryContext = ((ENOPSUContext) iContext).getSecondaryContext();
        //
        if (object != null) {
            String itfTypeName = ((IOxIdentifiable) object).getOxid().getType();
            //after unicornification we don't need to transform type internal to ENOVIA to get unicorn type
            int unicornTypeId = PLMDictionaryServices.getUnicornCoreType(lSecondaryContext, itfTypeName);
            //
            final Map<IPLMDictionaryPublicAttributeItf, Object> attributesMap = mAttributesAccess.getAllNavBusPublicAttributes(lSecondaryContext, object);
            //
            IPLMDictionaryPublicItf lDictionaryPublicItf = new IPLMDictionaryPublicFactory().getDictionary();
            if (lDictionaryPublicItf.isKindOfType(lSecondaryContext, itfTypeName, ENOPSUDeclarations.OOTB_TYPE_DRAWING)) {
                //if type is drawing, return false
                //drawing is not an XCAD component
                lIsXCADComponent = false;
            } else if (unicornTypeId == 1) {
                Object lAttributeValue = "";
                if (attributesMap != null) {
                    Iterator<IPLMDictionaryPublicAttributeItf> lAttributesIter = attributesMap.keySet().iterator();
                    while (lAttributesIter.hasNext()) {
                        final IPLMDictionaryPublicAttributeItf currAttr = lAttributesIter.next();
                        if (currAttr.getName().equals(ENOPSUDeclarations.CADORIGIN_ATTR_NAME_WITHOUTEXT)) {
                            lAttributeValue = attributesMap.get(currAttr);
                        }
                    }
                }
                if (lAttributeValue != null && !(lAttributeValue instanceof PLMQLNULL)) {
                    final String lAttributeStrValue;
                    if (lAttributeValue instanceof Object[]) {
                        try {
                            // The same first-element rule applies: an empty array or a non-String
                            // element gives false, and a null element keeps true.
                            lAttributeStrValue = (String) (((Object[]) lAttributeValue)[0]);
                            if (lAttributeStrValue != null) {
                                if (lAttributeStrValue.isEmpty()) {
                                    lIsXCADComponent = false;
                                }
                            }
                        } catch (Exception e) {
                            //Forced to do cast if object returned is an array of null
                            //example => [Ljava.lang.String;@favf3e
                            lIsXCADComponent = false;
                        }
                    } else {
                        //if attr value string is empty don't consider object as an xcad component
                        lAttributeStrValue = (String) lAttributeValue;
                        if (lAttributeStrValue != null) {
                            if (lAttributeStrValue.isEmpty()) {
                                lIsXCADComponent = false;
                            }
                        }
                    }
                } else {
                    lIsXCADComponent = false;
                }
            } else if (unicornTypeId == 3) {
                Object lAttributeValue = "";
                if (attributesMap != null) {
                    Iterator<IPLMDictionaryPublicAttributeItf> lAttributesIter = attributesMap.keySet().iterator();
                    while (lAttributesIter.hasNext()) {
                        final IPLMDictionaryPublicAttributeItf currAttr = lAttributesIter.next();
                        if (currAttr.getName().equals(ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME_WITHOUTEXT)) {
                            lAttributeValue = attributesMap.get(currAttr);
                        }
                    }
                }
                if (lAttributeValue != null && !(lAttributeValue instanceof PLMQLNULL)) {
                    final String lAttributeStrValue = (String) lAttributeValue;
                    if (lAttributeStrValue != null) {
                        if (lAttributeStrValue.isEmpty()) {
                            lIsXCADComponent = false;
                        }
                    }
                } else {
                    lIsXCADComponent = false;
                }
            }
        } else {
            lIsXCADComponent = false;
        }
        return lIsXCADComponent;
    }

    @Override
    public String getXCADAuthoringFileName(final IENOXContext iContext,
                                           final IENOXComponentId iXCADComponentId) throws Exception {
        // This value is returned unchanged when the service gives no file name entry for this
        // component.
        String returnedFileName = ENOPSUDeclarations.INITIALIZATION_STRING;

        try {

            // performance
            ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
            Profiler pf = null;
            if (null != profilerRegistry) {
                pf = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETXCADAUTHORINGFILENAME);
            }

            // need context and CAD Origin
            Context lSecondaryContext = ((ENOPSUContext)iContext).getSecondaryContext();
            String cadOrigin = ((ENOPSUContext)iContext).getCADOrigin();

            // get the navbus object from the component id
            INavBusObject navbusObject = (INavBusObject) createNavBusFromObjectId(iContext, iXCADComponentId);

            // The services take a list of inputs and answer per input, so a single-element list is
            // passed.
            List<INavBusObject> objectsIn = Arrays.asList(navbusObject);

            // get authoring file rep from xcad component
            Map mapRepresentations = mPrdXCADNavigationServices.getRepresentationsWithXCADFileAllInputs(
                lSecondaryContext,
                objectsIn,
                cadOrigin);

            // call service
            // retrieve the file name
            if (pf != null) {
                pf.startNested(ENOPSUDeclarations.PROFILING_IPRDXCADOPENSERVICES_GETXCADAUTHORINGFILEMD5ANDFILENAME);
            }
            Map mapFilename = mPrdXCADOpenServices.getXCADAuthoringFileMD5AndFilename(lSecondaryContext, mapRepresentations);

            if (mapFilename!=null && mapFilename.containsKey(navbusObject)) {
                // The service result is keyed by the input navbus object, and the "Filename" entry
                // of its map value is returned.
                returnedFileName= (String) ((HashMap) mapFilename.get(navbusObject)).get("Filename");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return returnedFileName;
    }

}
