package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IStreamInformation;
import com.lanvebex.platform.model.itf.IStreamInformationList;
import com.lanvebex.platform.model.itf.IXCADStreamServices;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.vplm.xcad.ec.nav.interfaces.IVPLMXCADECNav;
import java.util.ArrayList;
import java.util.HashMap;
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
 * Navigation services for xCAD data. The methods here add file names, hashcodes, file sizes and
 * consolidated stamps to the "InternalAttributes" map inside each object's property map.
 */
public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices
{

    /**
     * These are the names under which profilers are looked up in the thread's profiler registry.
     */
    private static String PROFILING_GETFILEPROPERTIES                        = "ENOPSUXCADNavigationServices::getFileProperties";
    private static String PROFILING_GETCONSOLIDATEDSTAMPPROPERTIES          = "ENOPSUNavigationServices::getConsolidatedStampProperties";
    private static String PROFILING_COMPLETEMAPPINGOWNERWITHCONTEXTREFS     = "ENOPSUNavigationServices::completeMappingOwnerWithContextRefs";
    private static String PROFILING_IXCADMCESSERVICES_BUILDMCES             = "IXCADMCESServices::buildMCES";

    private static final XLogger                          mlogger                           = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);

    /**
     * Creates the file name, hashcode and file size properties of the given objects
     * from the stream information of their owners.<BR>
     * The method is taking as input the maps of model objects and properties
     * previously created for the given request.
     * 
     * @param context
     *            ENOX context
     * @param InMapsOfObjPropMapsById
     *            in/out map of id to map of property.
     * @param InMapsObjectIdByPhysicalId
     *            in map of physical id to id.
     * @param InMapOfObjMapOwners
     *            input map of Object to Owner.
     * @param InOptions
     *            map containing options associated to the service.
     * @throws Exception
     *             when an invalid/null argument is found or an object id is missing
     */
    private void getFileProperties( IENOXContext context, Map<IENOXObjectId, Map<String, Object>> InMapsOfObjPropMapsById,
            Map<String, IENOXObjectId> InMapsObjectIdByPhysicalId, Map<INavBusObject, INavBusObject> InMapOfObjMapOwners,
            Map<String, Object> InOptions ) throws Exception
    {
        // Check mandatory arguments
        if( null == context || null == InMapsOfObjPropMapsById || null == InMapsObjectIdByPhysicalId || null == InMapOfObjMapOwners )
            throw new Exception( "Null or empty mandatory argument for getHashcodeAndFilenameProperties" );

        //Profiling
        ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
        if( registry != null )
        {
            // The looked-up profiler is not kept, so this method starts no timing of its own.
            registry.get( PROFILING_GETFILEPROPERTIES );
        }

        // Initialize context
        Context secondaryContext = ( (ENOPSUContext) context ).getSecondaryContext();

        // Retrieve the file size computation mode and skipped files if provided in options
        String fileSizeComputationMode = null;
        Set<IENOXObjectId> fileSizeComputationSkipped = null;
        if( null != InOptions )
        {
            fileSizeComputationMode = (String) InOptions.get( ENOXDeclarations.sXCADFileSizeComputationMode );
            fileSizeComputationSkipped = (Set<IENOXObjectId>) InOptions.get( ENOXDeclarations.sXCADFileSizeComputationSkipped );
        }

        // Populate navigation objects list
        List<INavBusObject> navBusObjects = new ArrayList<INavBusObject>( InMapOfObjMapOwners.values() );
        // This copy loses the objects without a known file size. The caller's map is not modified.
        Map<INavBusObject, INavBusObject> mapAllObject2Owner = new HashMap<INavBusObject, INavBusObject>(InMapOfObjMapOwners);

        // Calling the service
        IXCADStreamServices.FileSizes fileSizes = null;

        if( !navBusObjects.isEmpty() )
        {
            mlogger.debug( "Call " + " IXCADStreamServices.getFileSize ..." );

            // Sizes are requested for the owners, since the files belong to them.
            fileSizes = mXCADStreamServices.getFileSize( secondaryContext, navBusObjects );
        }

        String strSize = null;

        // When no sizes came back, because the input was empty or the result was null, nothing is
        // filtered and every owner is read for stream information.
        if( fileSizes != null ) 
        {
            for( Entry<INavBusObject, INavBusObject> modelObjectToOwner : InMapOfObjMapOwners.entrySet() ) 
            {
                strSize = null;
                // Get the file size for the current object and its corresponding owner 
                Map<INavBusObject, Long> mapToFileSize = fileSizes.getAuthoringFileSizes();
                if( mapToFileSize != null ) 
                {
                    Long lSize = mapToFileSize.get(InMapOfObjMapOwners.get( modelObjectToOwner.getKey() ) );
                    if (lSize != null)
                    {
                        strSize = Long.toString( lSize.longValue() );
                    }
                }

                //If no file size found for the current object, then remove it from the
                // map of all input objects/owner
                if (strSize == null) 
                {
                    // Dropping the object only keeps its owner out of the stream query below. The
                    // later loop still walks every input object, so an object without a size still
                    // gets its seven properties. Those values are null unless another object with
                    // the same owner physical id kept that owner in the query.
                    mapAllObject2Owner.remove(modelObjectToOwner.getKey());
                }
            }
        }

        // Read file names, hashcodes and file sizes from the stream information of the remaining owners
        Map<INavBusObject, IStreamInformationList> mapResultsStreamInformation = mStreamInformationServices.getStreamInformations( secondaryContext, new ArrayList<INavBusObject>(mapAllObject2Owner.values()) );
        // A null result from the stream service leaves every object untouched and skips the
        // missing-id check below.
        if( null != mapResultsStreamInformation ) 
        {
            // Loop on the results returned by the service
            IStreamInformationList streamInformationList = null;
            INavBusObject navBusObjectOwner = null;
            INavBusObject navBusObject = null;
            String strPhysicalID = null;
            String strOwnerPhysicalID = null;
            // iterator on map entry to get both the navBusObjectOwner and associated navBusObject
            // and then to retrieve the corresponding object for which the file properties are expected to be updated
            for( Entry<INavBusObject, INavBusObject> modelObjectToOwnerInputEntry : InMapOfObjMapOwners.entrySet() ) 
            {
                // Extract input objects
                navBusObject = modelObjectToOwnerInputEntry.getKey();
                navBusObjectOwner = modelObjectToOwnerInputEntry.getValue();
                // Every input object and owner is cast to IOxIdentifiable to read its physical id,
                // so each must implement it.
                strPhysicalID = ((IOxIdentifiable) navBusObject).getOxid().getPhysicalid();
                IENOXObjectId currentObjectId = InMapsObjectIdByPhysicalId.get( strPhysicalID );

                // The owner may be null
                // Stream information list will be kept null in that case
                streamInformationList = null;
                if( null != navBusObjectOwner )
                {
                    strOwnerPhysicalID = ((IOxIdentifiable) navBusObjectOwner).getOxid().getPhysicalid();
                    // Owners are matched by physical id rather than by object identity, so a
                    // result key that is a different instance of the same owner still matches. The
                    // scan does not stop at a match, so when several keys share that physical id
                    // the last one iterated wins.
                    for( INavBusObject ow : mapResultsStreamInformation.keySet() ) 
                    {
                        if (ow != null) 
                        {
                            String owId = ((IOxIdentifiable) ow).getOxid().getPhysicalid();
                            if( ( strOwnerPhysicalID.equals( owId ) ) )
                                streamInformationList = mapResultsStreamInformation.get( ow );

                        }
                    }
                }

                if( currentObjectId != null ) 
                {
                    // Initialize required values
                    String strAuthFileName = null;
                    String strHashcode = null;
                    String strVisuHashcode = null;
                    String strLinkableHashcode = null;
                    String strAuthFileSize = null;
                    String strVisuFileSize = null;
                    String strLinkableFileSize = null;
                    boolean bFileSizeCaptation = false;

                    // Set the bFileSizeCaptation with correct value
                    if (fileSizeComputationMode != null)
                    {
                        // Sizes are kept for every object in All mode and for objects whose id is
                        // not in the skipped set in Partial mode; a missing set means nothing is
                        // skipped. With no mode or any other mode, no sizes are kept. Names and
                        // hashcodes are read regardless of the mode.
                        if ( fileSizeComputationMode.equals( ENOXDeclarations.sXCADFileSizeComputationAll ) ) 
                            bFileSizeCaptation = true;
                        else if ( fileSizeComputationMode.equals( ENOXDeclarations.sXCADFileSizeComputationPartial ) ) 
                            bFileSizeCaptation = ( (fileSizeComputationSkipped == null) || (!fileSizeComputationSkipped.contains( currentObjectId ) ) );
                    }

                    //Read streamInformationList
                    if( streamInformationList != null ) 
                    {
                        // Read Auth main stream information
                        IStreamInformation streamInformation = streamInformationList.getMasterStream();
                        if( streamInformation != null ) 
                        {
                            // Read file name and type and hashcode
                            String streamName = streamInformation.getPersistencyName();
                            String streamType = streamInformation.getPersistencyType();
                            String streamLateType = streamInformation.getLateType();
                            Long fileSize = streamInformation.getFileSize();
                            String md5 = streamInformation.getMD5();

                            if( streamName != null && streamType != null ) 
                            {
                                // A file name is built when at least one part is non-empty. The
                                // extension comes from the persistency type, falling back to the
                                // late type. For example, name "a" with type "b" gives "a.b", and
                                // name "a" with an empty type and late type "c" gives "a.c".
                                if( streamName.length() > 0 || streamType.length() > 0 ) 
                                {
                                    // Try to use streamType if available otherwise stream late type
                                    if( streamType.length() > 0 ) 
                                        strAuthFileName = streamName + "." + streamType;
                                    else
                                        strAuthFileName = streamName + "." + streamLateType;
                                }
                            }

                            if( null != fileSize ) 
                            {
                                if( true == bFileSizeCaptation ) 
                                {
                                    strAuthFileSize = Long.toString( fileSize.longValue() );
                                }
                            }

                            // Hashcodes are upper-cased, so the stored value has one letter case
                            // whatever case the stream service returns.
                            if( null != md5 ) 
                                strHashcode = md5.toUpperCase();
                        }

                        // Read Visu main stream information
                        streamInformation = streamInformationList.getVisuStream();
                        if( streamInformation != null ) 
                        {
                            // Read hashcode
                            Long fileSize = streamInformation.getFileSize();
                            String md5 = streamInformation.getMD5();

                            if( null != fileSize ) 
                            {
                                if( true == bFileSizeCaptation ) 
                                {
                                    strVisuFileSize = Long.toString( fileSize.longValue() );
                                }
                            }

                            if( null != md5 )
                                strVisuHashcode = md5.toUpperCase();
                        }

                        // Read Linkable main stream information
                        streamInformation = streamInformationList.getLinkableStream();
                        if( streamInformation != null ) 
                        {
                            // Read hashcode
                            Long fileSize = streamInformation.getFileSize();
                            String md5 = streamInformation.getMD5();

                            if( null != fileSize ) 
                            {
                                if( true == bFileSizeCaptation ) 
                                {
                                    strLinkableFileSize = Long.toString( fileSize.longValue() );
                                }
                            }

                            if( null != md5 ) 
                                strLinkableHashcode = md5.toUpperCase();
                        }
                    }

                    // Retrieve the property map for the object
                    Map<String, Object> propertiesMap = InMapsOfObjPropMapsById.get( currentObjectId );
                    // Objects without a property map or without an "InternalAttributes" entry are
                    // passed over silently. Only a missing object id raises an error.
                    if( null != propertiesMap ) 
                    {
                        // Retrieve the internal attributes map
                        Map<Object, Object> internalAttributes = (Map<Object, Object>) propertiesMap.get(
                                "InternalAttributes" );
                        if( null != internalAttributes ) 
                        {
                            // Create xCAD filename property
                            IENOXProperty property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sXCADFileName, strAuthFileName, IENOXProperty.FORMAT.STRING );
                            if( null != property ) 
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sXCADFileName, property );
                            }

                            // Create auth hashcode property
                            property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sHashcode, strHashcode, IENOXProperty.FORMAT.STRING );
                            if( null != property ) 
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sHashcode, property );
                            }

                            // Create visu hashcode property
                            property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sVisuHashcode, strVisuHashcode, IENOXProperty.FORMAT.STRING );
                            if( null != property ) 
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sVisuHashcode, property );
                            }

                            // Create Linkable hashcode property
                            property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sLinkableHashcode, strLinkableHashcode, IENOXProperty.FORMAT.STRING );
                            if( null != property ) 
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sLinkableHashcode, property );
                            }

                            // Create auth file size property
                            property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sAuthFileSize, strAuthFileSize,
                                    IENOXProperty.FORMAT.STRING );

                            if( null != property ) 
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sAuthFileSize, property );
                            }


                            // Create visu file size property
                            property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sVisuFileSize, strVisuFileSize,
                                    IENOXProperty.FORMAT.STRING );

                            if( null != property )
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sVisuFileSize, property );
                            }

                            // Create Linkable file size property
                            property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sLinkableFileSize, strLinkableFileSize,
                                    IENOXProperty.FORMAT.STRING );

                            if( null != property ) 
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sLinkableFileSize, property );
                            }

                            // Trace
                            mlogger.debug( "     Auth File Name = {}", ( null != strAuthFileName ? strAuthFileName : "N/A" ) );
                            mlogger.debug( "     Auth Hashcode = {}", ( null != strHashcode ? strHashcode : "N/A" ) );
                            mlogger.debug( "     Visu Hashcode = {}", ( null != strVisuHashcode ? strVisuHashcode : "N/A" ) );
                            mlogger.debug( "     Linkable Hashcode = {}", ( null != strLinkableHashcode ? strLinkableHashcode : "N/A" ) );
                            mlogger.debug( "     Auth File Size = {}", ( null != strAuthFileSize ? strAuthFileSize : "N/A" ) );
                            mlogger.debug( "     Visu File Size = {}", ( null != strVisuFileSize ? strVisuFileSize : "N/A" ) );
                            mlogger.debug( "     Linkable File Size = {}", ( null != strLinkableFileSize ? strLinkableFileSize : "N/A" ) );
                        }
                    }
                }
                else 
                {
                    // This is raised only when stream information was returned. It stops the whole
                    // call and leaves in place the properties already written for earlier entries,
                    // in whatever order the input map iterates.
                    throw( new Exception( "Cannot get file properties for " + strPhysicalID + ". Corresponding object not found from paths." ) );
                }
            }
        }
    }

    /**
     * Completes the object-to-owner and owner-to-objects maps for each context reference. Targets
     * with an owner are mapped directly. Embedded components found under those targets join the
     * target's owner. The remaining embedded components are attached to a representation of their
     * first parent product. Objects that are not embedded components are collected in
     * OutNotEconsObj, and every embedded component physical id met is added to InOutAllEconPids.
     */
    private void completeMappingOwnerWithContextRefs(IENOXContext context, Map<String, Map<INavBusObject, INavBusObject>> InMapOfContextRefs, Map<String, INavBusObject> InMapOfObjectsByPhysicalID, 
            Map<INavBusObject, INavBusObject> InOutMapAllObjects2Owner,  Map<INavBusObject, List<INavBusObject>> InOutMapOwner2AllObjects,
            Set<String> InOutAllEconPids, Set<INavBusObject> OutNotEconsObj) throws Exception 
    {

        // Check mandatory arguments
        if (null == context || null == InMapOfContextRefs || null == InMapOfObjectsByPhysicalID ||  null == InOutMapAllObjects2Owner
                || null == InOutMapOwner2AllObjects || null == OutNotEconsObj)
        {
            throw (new Exception("Null or empty mandatory argument for completeMappingOwnerWithContextRefs"));
        }


        //Profiling
        ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
        if (registry != null)
        {
            registry.get(PROFILING_COMPLETEMAPPINGOWNERWITHCONTEXTREFS);
        }

        // Initialize context
        Context secondaryContext = ((ENOPSUContext) context).getSecondaryContext();

        // This is a working copy of the objects still waiting for an owner. Entries are removed as
        // they are attached, so the caller's map is left as given.
        Map<String, INavBusObject> mapAllObjectByPID = new HashMap<String, INavBusObject>(InMapOfObjectsByPhysicalID);

        // The working copy is shared by all context references. Only components matched through a
        // product are removed from it, so every other remaining object is checked again for each
        // later reference.
        for (Entry<String, Map<INavBusObject, INavBusObject>> eachContext : InMapOfContextRefs.entrySet() )
        {
            String strCurrentReference = eachContext.getKey();
            Map<INavBusObject, INavBusObject> contextRefs = eachContext.getValue();
            // Loop on the entries of the map of the target objects and owner
            for (INavBusObject navTargetObject : contextRefs.keySet())
            {
                INavBusObject ownerObject = contextRefs.get(navTargetObject);

                // Check if an object has been found
                if (null != ownerObject)
                {
                    // Create new list and add it to the list of owners
                    List<INavBusObject> targetObjects = new ArrayList<INavBusObject>();
                    targetObjects.add(navTargetObject);
                    InOutMapAllObjects2Owner.put(navTargetObject, ownerObject);
                    // Each owner gets a fresh single-element list, replacing any list stored for
                    // it earlier. Targets whose owner is null are left unmapped here.
                    InOutMapOwner2AllObjects.put(ownerObject, targetObjects);
                }
            }

            // Postprocessing on not found objects

            if (!mapAllObjectByPID.isEmpty())
            {

                List<String> strPhysicalsIds = new ArrayList<String>();
                Map<String, INavBusObject> mapInputObject = new HashMap<String, INavBusObject>();
                IVPLMXCADECNav ecModeler = ((ENOPSUContext) context).getECModeler();

                // All targets are queried, including those skipped above for having no owner.
                for( INavBusObject navBusObjectTarget : contextRefs.keySet() ) 
                {
                    // Collect the physical ids sent to GetECsAndVPsFromProducts
                    Oxid oidTarget = ((IOxIdentifiable) navBusObjectTarget).getOxid();
                    strPhysicalsIds.add(oidTarget.getPhysicalid());
                    mapInputObject.put(oidTarget.getPhysicalid(), navBusObjectTarget);
                }

                Map<String, Map<String, List<String>>> mapOfEcsAndVps = ecModeler.GetECsAndVPsFromProducts( secondaryContext,strPhysicalsIds);
                if (mapOfEcsAndVps != null) 
                {
                    // Only the embedded component part of the result is used. It maps each queried
                    // product physical id to the components found under it.
                    Map<String, List<String>> mapEmbeddedComponentList = mapOfEcsAndVps.get("Embedded Component List");

                    for (Entry<String, List<String>> eachEC2 : mapEmbeddedComponentList.entrySet() ) 
                    {
                        List<String> newlistOfEcOnInputModel= eachEC2.getValue();
                        if (null != newlistOfEcOnInputModel && newlistOfEcOnInputModel.size()>0 )
                        {          
                            // The component inherits the owner of the product it was found under.
                            // It is appended in place to the list created above for that owner, so
                            // the list grows rather than being replaced.
                            INavBusObject ownerObject = InOutMapAllObjects2Owner.get(mapInputObject.get(eachEC2.getKey()));
                            List<INavBusObject> filteredInputModels = InOutMapOwner2AllObjects.get(ownerObject);
                            // Every reported component id is recorded, whether or not it belongs
                            // to the input objects.
                            InOutAllEconPids.addAll(newlistOfEcOnInputModel);
                            for (String strPhysicalID : newlistOfEcOnInputModel) 
                            {
                                INavBusObject navBusObjectTarget = mapAllObjectByPID.get( strPhysicalID );
                                if ( null != navBusObjectTarget )
                                {
                                    InOutMapAllObjects2Owner.put( navBusObjectTarget,ownerObject);
                                    filteredInputModels.add(navBusObjectTarget);
                                    //Remove from the map as not anymore necessary
                                    mapAllObjectByPID.remove(strPhysicalID);
                                }
                            }

                        }
                    }
                }

                // Check if some objects have not been processed yet    
                Map<String, Boolean> recluseCheck = ecModeler.isEC(secondaryContext, new ArrayList<String>(mapAllObjectByPID.keySet()));
                List<String> ec_childs = new ArrayList<String>();

                // Process returned results
                for (Entry<String, Boolean> eachEC : recluseCheck.entrySet() ) 
                {
                    // True means an embedded component that no queried product listed; it goes on
                    // to the parent product lookup. False means the object is not an embedded
                    // component and is reported to the caller.
                    if ( eachEC.getValue())
                    {
                        ec_childs.add( eachEC.getKey() );
                    }

                    else
                        OutNotEconsObj.add(mapAllObjectByPID.get( eachEC.getKey()));
                }

                if( ! ec_childs.isEmpty() )
                {
                    InOutAllEconPids.addAll(ec_childs);

                    //STEP 2 get All Related models from list of ECs
                    Map<String, List<String>> mapNewECParentModel = ecModeler.GetProductsFromECs( secondaryContext, ec_childs);

                    Map<String, List<String>> childs_grandChild = new HashMap<String, List<String>>();

                    for( String  strECPhysicalID : mapNewECParentModel.keySet() )
                    {                                 
                        List<String>  result = mapNewECParentModel.get(  strECPhysicalID );
                        // Extract the first parent product
                        String strNewProductPID = result.get( 0 );

                        if( childs_grandChild.containsKey( strNewProductPID ) ) 
                            childs_grandChild.get(strNewProductPID).add( strECPhysicalID);
                        else 
                        {

                            List<String> newArray = new ArrayList<String>();
                            // Only the first parent product of each component is used. For
                            // example, components e1 with parents [p1, p2] and e2 with parents
                            // [p1] give {p1: [e1, e2]}, and p2 is ignored.
                            newArray.add( strECPhysicalID);
                            childs_grandChild.put(strNewProductPID, newArray);
                        }
                    }

                    // The grouped product physical ids are turned into navigation objects so their
                    // representations can be read for the current reference.
                    List<Oxid> newModel_pids = IdentificationServicesProvider.getOxidService().getOxidsFromPids(secondaryContext, new ArrayList<String> (  childs_grandChild.keySet()) );
                    List<INavBusObject> newModel_objs = new ArrayList<INavBusObject>();

                    for( Oxid ox : newModel_pids ) 
                    {
                        INavBusObject newEC_ParentModel = mNavBusProvider.createNavBusObject( secondaryContext, ox );
                        newModel_objs.add( newEC_ParentModel );
                    }

                    //STEP 3 get All Reps for all Models
                    Map<INavBusObject, INavBusObject> reps = mPrdXCADNavigationServices.getRepresentationsWithXCADFileAllInputs( secondaryContext, newModel_objs, strCurrentReference );
                    // Each representation becomes the owner of every component grouped under its
                    // product, and the list stored for it replaces any earlier one.
                    for( INavBusObject currentDummyModel : reps.keySet() ) 
                    {
                        INavBusObject newRep = reps.get(currentDummyModel);                        
                        String productPhysicalID = ((IOxIdentifiable) currentDummyModel).getOxid().getPhysicalid();
                        // The grouping is looked up by the product's physical id, so it relies on
                        // the returned keys carrying the same physical ids as the products
                        // queried.
                        List<String> ecPIDListOfSameProduct = childs_grandChild.get(productPhysicalID);
                        // get the real Object associated to EC physical ID
                        List<INavBusObject> filteredInputModels = new ArrayList<INavBusObject>() ;
                        for( String ecPID : ecPIDListOfSameProduct ) 
                        {
                            // Every id here reached the working copy through the isEC check, so
                            // the lookup returns the object still held there.
                            INavBusObject ghostEC = mapAllObjectByPID.get( ecPID);
                            filteredInputModels.add(ghostEC);
                            InOutMapAllObjects2Owner.put(ghostEC, newRep);
                        }
                        //All computation is done, put the information on the real object
                        InOutMapOwner2AllObjects.put(newRep, filteredInputModels);
                    }
                }
            }
        }
    }


    /**
     * Private method that retrieves the consolided stamp properties for a list of navigation object.
     * If the property is correctly collected a property is created and included to the map of properties
     * for the corresponding model object.
     * 
     * @param context - ENOX context.
     * @param InOptions - options.
     * @param InMapsObjectIdByPhysicalId - map of physical id to model object id.
     * @param InMapOfObjMapOwners - map of model objects and/or respective owners found.
     * @param InOutMapOwner2AllObjects - map of owners to their model objects.
     * @param InListOfObjects - set of model object(s).
     * @param InMapsOfObjPropMapsById - map of model objects Ids and corresponding input properties.
     * @throws Exception
     *             when an invalid/null argument is found
     */
    private void getConsolidatedStampProperties( IENOXContext context, Map<String, Object> InOptions,
            Map<String, IENOXObjectId> InMapsObjectIdByPhysicalId, Map<INavBusObject, INavBusObject> InMapOfObjMapOwners,
            Map<INavBusObject, List<INavBusObject>>  InOutMapOwner2AllObjects, Set<INavBusObject> InListOfObjects,
            Map<IENOXObjectId, Map<String, Object>> InMapsOfObjPropMapsById
            ) throws Exception 
    {

        // Check mandatory arguments
        if( null == context || null == InMapOfObjMapOwners || null == InOutMapOwner2AllObjects || null == InMapsOfObjPropMapsById || null == InListOfObjects)
        {
            throw (new Exception("Null or empty mandatory argument for getConsolidatedStampProperties"));
        }

        //Profiling
        ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler_ENOPSUNavigationServices_getConsolidatedStampProperties = null;
        if (registry != null)
        {
            // The profiler is kept so the stamp service call below can be timed as a nested step.
            profiler_ENOPSUNavigationServices_getConsolidatedStampProperties = registry.get(PROFILING_GETCONSOLIDATEDSTAMPPROPERTIES);
        }

        // Initialize context
        Context secondaryContext = ((ENOPSUContext)context).getSecondaryContext();

        // get consolidated stamp if required
        if( !InOutMapOwner2AllObjects.isEmpty() || !InListOfObjects.isEmpty() )
        {
            Map<INavBusObject, List<INavBusObject>> mapAllObjOwners = new HashMap<INavBusObject, List<INavBusObject>>();
            // Determine stamp computation mode from options if it has been provided
            if (null != InOptions) 
            {
                // This default is overwritten by the option read next. A missing mode option
                // therefore leaves the mode null, neither branch applies, and nothing is stamped.
                // With no options at all nothing is stamped either.
                String strStampComputationMode = ENOXDeclarations.sXCADConsolidatedStampComputationNone;
                boolean bStampFor3DEXPERIENCE = false;

                strStampComputationMode = (String) InOptions.get(ENOXDeclarations.sXCADConsolidatedStampComputationMode);
                // With this flag set, each object in InListOfObjects is also stamped on its own,
                // as an owner whose list holds only itself.
                if (InOptions.get(ENOXDeclarations.sXCADConsolidatedStampFor3DExp) != null)
                    bStampFor3DEXPERIENCE = (Boolean) InOptions.get(ENOXDeclarations.sXCADConsolidatedStampFor3DExp);

                if (null != strStampComputationMode && strStampComputationMode.compareTo(ENOXDeclarations.sXCADConsolidatedStampComputationAll) == 0) 
                {
                    mapAllObjOwners.putAll(InOutMapOwner2AllObjects);
                    if (bStampFor3DEXPERIENCE)
                    {
                        for (INavBusObject navBusObject : InListOfObjects) 
                        {
                            List<INavBusObject> listOfObjects = new ArrayList<INavBusObject>();
                            listOfObjects.add(navBusObject);
                            mapAllObjOwners.put(navBusObject, listOfObjects);
                        }
                    }
                } 
                else if (null != strStampComputationMode && strStampComputationMode.compareTo(ENOXDeclarations.sXCADConsolidatedStampComputationPartial) == 0) 
                {
                    // Retrieve skipped partial computation if provided
                    Set<IENOXObjectId> partialComputationSkipped = (Set<IENOXObjectId>) InOptions.get(
                            ENOXDeclarations.sXCADConsolidatedStampComputationSkipped);

                    // Process
                    for (Entry<INavBusObject, List<INavBusObject>> inputObjToOutObj : InOutMapOwner2AllObjects.entrySet()) 
                    {
                        INavBusObject owner = inputObjToOutObj.getKey();
                        List<INavBusObject> listOfObjects = inputObjToOutObj.getValue();

                        // An owner is stamped when at least one of its objects is not skipped, and
                        // its whole list is passed along, skipped objects included. The put
                        // repeats the same entry for each unskipped object.
                        for (INavBusObject objectOwner : listOfObjects) 
                        {
                            IENOXObjectId id = InMapsObjectIdByPhysicalId.get(
                                    ((IOxIdentifiable) objectOwner).getOxid().getPhysicalid());

                            if ( !partialComputationSkipped.contains(id)) 
                                mapAllObjOwners.put(owner, listOfObjects);
                        }

                    }
                    if (bStampFor3DEXPERIENCE)
                    {
                        for (INavBusObject object : InListOfObjects)
                        {
                            IENOXObjectId id = InMapsObjectIdByPhysicalId.get(
                                    ((IOxIdentifiable) object).getOxid().getPhysicalid());

                            if ( !partialComputationSkipped.contains(id)) 
                            {
                                List<INavBusObject> lbo = new ArrayList<INavBusObject>();
                                lbo.add(object);
                                mapAllObjOwners.put(object, lbo);
                            }
                        }
                    }
                } 
            } 

            Map<INavBusObject, String>  mapStamps= new HashMap<INavBusObject, String>();
            // No stamps are requested when the stamp service is absent or nothing was selected,
            // and the loops below then write nothing.
            if (mXCADMCESServices != null && mapAllObjOwners.size()>0)
            {

                if (profiler_ENOPSUNavigationServices_getConsolidatedStampProperties != null)
                    profiler_ENOPSUNavigationServices_getConsolidatedStampProperties.startNested(PROFILING_IXCADMCESSERVICES_BUILDMCES);


                mlogger.debug(
                        "\t\t\t\t\t\t\tCall " + " IXCADMCESServices.buildMCES ...");
                Map<INavBusObject, String> foundModelStamps = mXCADMCESServices.buildMCES(secondaryContext, mapAllObjOwners, 1);
                // A null result counts as no stamps.
                if (foundModelStamps != null)
                    mapStamps.putAll(foundModelStamps);
                mlogger.debug("\t\t\t\t\t\t\tSize of returned map: " + mapStamps.size());
            }

            // Parse inputs references to the output objects
            for( Entry<INavBusObject, INavBusObject> modelObjectToOwnerInputEntry : InMapOfObjMapOwners.entrySet() ) 
            {
                INavBusObject navBusObjectOwner = modelObjectToOwnerInputEntry.getValue();
                INavBusObject navBusObject = modelObjectToOwnerInputEntry.getKey(); 

                // Objects take the stamp of their owner. An object whose owner was not stamped
                // gets no stamp property at all. An object whose id, property map or
                // "InternalAttributes" entry is missing is skipped without error, unlike in
                // getFileProperties.
                if( mapStamps.containsKey(navBusObjectOwner) ) 
                {	
                    // Read stamp result
                    String strStampResult = mapStamps.get(navBusObjectOwner);

                    IENOXObjectId currentObjectId = InMapsObjectIdByPhysicalId.get( ((IOxIdentifiable) navBusObject).getOxid().getPhysicalid() );
                    if(null != currentObjectId) 
                    {
                        // Retrieve the property map for the object
                        Map<String, Object> propertiesMap = InMapsOfObjPropMapsById.get(currentObjectId);
                        if(null != propertiesMap) 
                        {
                            // Retrieve the internal attributes map
                            Map<Object, Object> internalAttributes = (Map<Object, Object>) propertiesMap.get("InternalAttributes");
                            if(null != internalAttributes) 
                            {
                                // Create consolidated stamp property
                                IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
                                        context,
                                        IENOXProperty.TYPE.STRING,
                                        ENOXDeclarations.sConsolidatedStamp,
                                        strStampResult,
                                        IENOXProperty.FORMAT.STRING);

                                if(null != property)
                                    // Add corresponding property in the map of the model objects properties
                                    internalAttributes.put( ENOXDeclarations.sConsolidatedStamp, property );

                            }
                        }
                    }
                }
            }

            // This loop runs after the owner loop, so an object stamped in its own right
            // overwrites any stamp it received through its owner.
            for (INavBusObject navBusObject : InListOfObjects) 
            {

                if (mapStamps.containsKey(navBusObject))
                {
                    // Read stamp result
                    String strStampResult =  mapStamps.get(navBusObject);
                    IENOXObjectId currentObjectId = InMapsObjectIdByPhysicalId.get(((IOxIdentifiable) navBusObject).getOxid().getPhysicalid());
                    if(null != currentObjectId) 
                    {
                        // Retrieve the property map for the object
                        Map<String, Object> propertiesMap = InMapsOfObjPropMapsById.get(currentObjectId);
                        if(null != propertiesMap) 
                        {
                            // Retrieve the internal attributes map
                            Map<Object, Object> internalAttributes = (Map<Object, Object>) propertiesMap.get("InternalAttributes");
                            if(null != internalAttributes) 
                            {
                                // Create consolidated stamp property
                                IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
                                        context,
                                        IENOXProperty.TYPE.STRING,
                                        ENOXDeclarations.sConsolidatedStamp,
                                        strStampResult,
                                        IENOXProperty.FORMAT.STRING);

                                if(null != property)
                                    // Add corresponding property in the map of the model objects properties
                                    internalAttributes.put( ENOXDeclarations.sConsolidatedStamp, property );

                            }
                        }
                    }
                }
            }
        }
    }

}
