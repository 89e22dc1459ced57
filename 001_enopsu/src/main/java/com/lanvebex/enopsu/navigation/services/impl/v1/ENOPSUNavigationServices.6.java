package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADTemplateNav;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * Navigation Service implementation.
 * Sets the internal attributes of the navigated components.
 */
public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices implements IENOXNavigationServices {

    // Profiler names
    private static String PROFILING_GETBRANCHIDPROPERTIES = "ENOPSUNavigationServices::getBranchIdProperties";
    private static String PROFILING_GETINTERFACEPROPERTIES = "ENOPSUNavigationServices::getInterfaceProperties";
    private static String PROFILING_GETBOUNDINGBOXPROPERTIES = "ENOPSUNavigationServices::getBoundingBoxProperties";
    private static String PROFILING_GETCADEXTENSIONFOR3DEXPATTRIBUTES = "ENOPSUNavigationServices::getCADExtensionAttributes";
    private static String PROFILING_GETTEMPLATEPROPERTIES = "ENOPSUNavigationServices::getTemplateProperties";
    private static String PROFILING_ADK_GETINTERFACESFROMOBJECTDBIDENTIFIERS = "ADK::getInterfacesFromObjectDbIdentifiers";
    private static String PROFILING_ADK_GETBOUNDINGBOXFROMOBJECTDBIDENTIFIERS = "ADK::getBoundingBoxFromObjectDbIdentifiers";
    private static String PROFILING_ADK_GETCADEXTENSIONATTRIBUTESFROMOBJECTDBIDENTIFIERS = "ADK::getCADExtensionAttributesFromObjectDbIdentifiers";

    private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUNavigationServices.class);

    /**
     *
     * Retrieves components Branch Identifiers
     *
     * @param context
     *            user context
     * @param componentsPropeties
     *            components Attributes to populate
     * @param mapOfIDs
     *            identifiers to be used to find navigation data in the database
     * @param webComponentIdentifierSet
     *            Component (navigated) list
     * @throws Exception
     *             whethever an error occurs
     */
    private void getBranchIdentifier(IENOXContext context, Map<IENOXObjectId, Map<String, Object>> componentsPropeties,
                                     Map<String, IENOXObjectId> mapOfIDs, Set<INavBusObject> webComponentIdentifierSet) throws Exception {
        if (null == context || null == componentsPropeties || null == mapOfIDs || null == webComponentIdentifierSet) {
            throw new Exception("Null argument for getBranchIdentifier");
        }
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        if (profilerRegistry != null) {
            profilerRegistry.get(PROFILING_GETBRANCHIDPROPERTIES);
        }

        // Compute bi for each component
        List<IENOXComponentId> componentIdsSet = new ArrayList<IENOXComponentId>();
        for (INavBusObject webComponentIdentifier : webComponentIdentifierSet) {
            String physicalId = ((IOxIdentifiable) webComponentIdentifier).getOxid().getPhysicalid();
            IENOXComponentId componentId = (IENOXComponentId) mapOfIDs.get(physicalId);
            componentIdsSet.add(componentId);
        }

        Map<IENOXComponentId, String> branchIds = getBranchIdentifier(context, componentIdsSet);
        if (componentIdsSet == null || branchIds == null) {
            throw new Exception("Cannot get BranchId");
        }

        for (IENOXComponentId componentId : branchIds.keySet()) {
            Map<String, Object> attributesMap = componentsPropeties.get(componentId);
            if (attributesMap != null) {
                Map<String, Object> internalAttributes = (Map<String, Object>) attributesMap.get("InternalAttributes");
                if (internalAttributes != null) {
                    IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING,
                            ENOXDeclarations.sBranchId, branchIds.get(componentId), IENOXProperty.FORMAT.STRING);
                    mlogger.trace("\t\t\t\t\t\tBranch Identifier is " + branchIds.get(componentId));
                    if (null != property) {
                        internalAttributes.put(ENOXDeclarations.sBranchId, property);
                    }
                }
            }

        }
    }

    /**
     *
     * Retrieves components Interface list property values
     *
     * @param context
     *            user context
     * @param componentsProperties
     *            components Attributes to populate
     * @param mapOfIDs
     *            identifiers to be used to Retrieves navigation data in the database
     * @param webComponentIdentifierSet
     *            Component (navigated) list
     * @param isRelationShip
     *            whether the navigated components are relationships
     * @throws Exception
     *             whethever an error occurs
     */
    @SuppressWarnings("unchecked")
    private void getInterfaceProperties(IENOXContext context, Map<IENOXObjectId, Map<String, Object>> componentsProperties,
                                        Map<String, IENOXObjectId> mapOfIDs,
                                        Set<INavBus> webComponentIdentifierSet, boolean isRelationShip) throws Exception {
        if (null == context || null == componentsProperties || null == mapOfIDs || null == webComponentIdentifierSet) {
            throw new Exception("Null argument for getInterfaceProperties");
        }
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler = null;
        if (profilerRegistry != null) {
            profiler = profilerRegistry.get(PROFILING_GETINTERFACEPROPERTIES);
        }
        Context mqlContext = ((ENOPSUContext) context).getSecondaryContext();

        List<String> objectDbIds = new ArrayList<String>();
        // Find corresponding objects and pack their ids in a List
        for (INavBus webComponentIdentifier : webComponentIdentifierSet) {
            String physicalId = ((IOxIdentifiable) webComponentIdentifier).getOxid().getPhysicalid();
            objectDbIds.add(physicalId);
        }

        if (profiler != null) {
            profiler.startNested(PROFILING_ADK_GETINTERFACESFROMOBJECTDBIDENTIFIERS);
        }

        // Get interfaces values, returned as a Map keyed by physicalid
        Map<String, String[]> resultFromADK = null;
        if (!objectDbIds.isEmpty()) {
            resultFromADK = getInterfacesFromObjectDbIdentifiers(mqlContext, objectDbIds, isRelationShip);
        }

        if (resultFromADK != null) {
            //Handle the HashMap ordinal return
            Iterator<Map.Entry<String, String[]>> enumeration = resultFromADK.entrySet().iterator();
            while (enumeration.hasNext()) {
                Map.Entry<String, String[]> nextElement =  enumeration.next();
                String physicalId = nextElement.getKey();
                String[] interfaces = nextElement.getValue();
                IENOXObjectId componentId = mapOfIDs.get(physicalId);
                if (componentId != null && interfaces != null) {
                    Map<String, Object> attributesMap = componentsProperties.get(componentId);
                    if (attributesMap != null) {
                        Map<String, Object> internalAttributes = (Map<String, Object>) attributesMap.get("InternalAttributes");
                        if (internalAttributes != null) {
                            IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sExtensions, interfaces, IENOXProperty.FORMAT.STRING);
                            if (null != property) {
                                internalAttributes.put(ENOXDeclarations.sExtensions, property);
                            }
                        }
                    }
                }
                else {
                    throw new Exception( "Cannot get interfaces for " + physicalId + ". Corresponding object not found." );
                }
            }//End while
        }
    }

    /**
     *
     * Retrieves components Bounding Box list property values
     *
     * @param context
     *            user context
     * @param componentsPropeties
     *            components Attributes to populate
     * @param mapOfIDs
     *            identifiers to be used to Retrieves navigation data in the database
     * @param webComponentIdentifierSet
     *            Component (navigated) list
     * @throws Exception
     *             whethever an error occurs
     */
    @SuppressWarnings("unchecked")
    private void getBoundingBoxProperties(IENOXContext context, Map<IENOXObjectId, Map<String, Object>> componentsPropeties,
                                          Map<String, IENOXObjectId> mapOfIDs, Set<INavBusObject> webComponentIdentifierSet) throws Exception {
        if (null == context || null == componentsPropeties || null == mapOfIDs || null == webComponentIdentifierSet) {
            throw new Exception("Null argument for getBoundingBoxProperties");
        }
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler = null;
        if (profilerRegistry != null) {
            profiler = profilerRegistry.get(PROFILING_GETBOUNDINGBOXPROPERTIES);
        }

        Context mqlContext = ((ENOPSUContext) context).getSecondaryContext();

        List<String> objectDbIds = new ArrayList<String>();
        // Find corresponding objects and pack their ids in a List
        IPLMDictionaryPublicItf dictioanaryAPI = new IPLMDictionaryPublicFactory().getDictionary();
        for (INavBusObject webComponentIdentifier : webComponentIdentifierSet) {
            Oxid oxid = ((IOxIdentifiable) webComponentIdentifier).getOxid();
            String componentType = oxid.getType();
            boolean isRepref = dictioanaryAPI.getClass(mqlContext, componentType).isKindOf(mqlContext, ENOPSUDeclarations.OOTB_TYPE_VPMREPREFERENCE);
            if(isRepref) {
                String physicalId = oxid.getPhysicalid();
                objectDbIds.add(physicalId);
            }
        }

        if (profiler != null) {
            profiler.startNested(PROFILING_ADK_GETBOUNDINGBOXFROMOBJECTDBIDENTIFIERS);
        }

        // Get Bounding Box values, returned as a Map from physicalid to the six volume coordinates
        Map<String, String[]> resultFromADK = null;
        if (!objectDbIds.isEmpty()) {
            resultFromADK = getBoundingBoxFromObjectDbIdentifiers(mqlContext, objectDbIds);
        }

        if (resultFromADK != null) {

            //Handle the HashMap ordinal return
            Iterator<Map.Entry<String, String[]>> enumeration = resultFromADK.entrySet().iterator();

            while (enumeration.hasNext()) {
                Map.Entry<String, String[]> nextElement =  enumeration.next();
                String physicalId = nextElement.getKey();
                String[] boundingBox = nextElement.getValue();
                IENOXObjectId componentId = mapOfIDs.get(physicalId);
                if (componentId != null && boundingBox != null) {
                    Map<String, Object> attributesMap = componentsPropeties.get(componentId);
                    if (attributesMap != null) {
                        Map<String, Object> internalAttributes = (Map<String, Object>) attributesMap.get("InternalAttributes");
                        if (internalAttributes != null) {
                            IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sBoundingBox, boundingBox, IENOXProperty.FORMAT.STRING);
                            if (null != property) {
                                internalAttributes.put(ENOXDeclarations.sBoundingBox, property);
                            }
                        }
                    }
                }
                else {
                    throw new Exception( "Cannot get Bounding Box for " + physicalId + ". Corresponding object not found." );
                }
            }//End while
        }
    }

    /**
     *
     * Retrieves components "CADExtensionFor3DExpAttributes" list property values
     *
     * @param context
     *            user context
     * @param componentsPropeties
     *            components Attributes to populate
     * @param mapOfIDs
     *            identifiers to be used to Retrieves navigation data in the database
     * @param webComponentIdentifierSet
     *            Component (navigated) list
     * @param listCADExtensionAttr
     *            string list containing attrinbutes denoted by extension
     * @throws Exception
     *             whethever an error occurs
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void getCADExtensionFor3DExpAttributes(IENOXContext context, Map<IENOXObjectId, Map<String, Object>> componentsPropeties,
                                                   Map<String, IENOXObjectId> mapOfIDs, Set<INavBusObject> webComponentIdentifierSet,
                                                   Set<String> listCADExtensionAttr) throws Exception {
        if (null == context || null == componentsPropeties || null == mapOfIDs || null == webComponentIdentifierSet
                || null == listCADExtensionAttr) {
            throw new Exception("Null argument for getCADExtensionAttributes");
        }
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler = null;
        if (profilerRegistry != null) {
            profiler = profilerRegistry.get(PROFILING_GETCADEXTENSIONFOR3DEXPATTRIBUTES);
        }
        Context mqlContext = ((ENOPSUContext) context).getSecondaryContext();

        List<String> objectDbIds = new ArrayList<String>();
        // Find corresponding objects and pack their ids in a List
        IPLMDictionaryPublicItf dictioanaryAPI = new IPLMDictionaryPublicFactory().getDictionary();
        for (INavBusObject webComponentIdentifier : webComponentIdentifierSet) {
            Oxid oxid = ((IOxIdentifiable) webComponentIdentifier).getOxid();
            String componentType = oxid.getType();
            // select CAD Extension Attributes only for parts
            boolean isPart = dictioanaryAPI.isKindOfType(mqlContext, componentType, ENOPSUDeclarations.OOTB_TYPE_VPMREFERENCE);
            if(isPart) {
                String physicalId = oxid.getPhysicalid();
                IENOXObjectId componentId = mapOfIDs.get(physicalId);
                Map<String, Object> attributesMap = componentsPropeties.get(componentId);
                if (attributesMap != null) {
                    Map<String, Object> internalAttributes = (Map<String, Object>) attributesMap.get("InternalAttributes");
                    if (internalAttributes != null) {
                        IENOXProperty prop = (IENOXProperty) internalAttributes.get(ENOXDeclarations.sCADOrigin);
                        if (null != prop) {
                            String val = prop.getPropertyValue();
                            if (null != val) {
                                if (val.isEmpty()) {
                                    objectDbIds.add(physicalId);
                                }
                            }
                        }
                    }
                }
            }
        }
        mlogger.debug("Size of objects to look for CAD Extension attributes: "+objectDbIds.size());

        if (profiler != null) {
            profiler.startNested(PROFILING_ADK_GETCADEXTENSIONATTRIBUTESFROMOBJECTDBIDENTIFIERS);
        }

        // Get CADExtensionFor3DExperience attributes values, returned as a Map from physicalid to the
        // extension attribute values
        Map<String, Map<String, String>> resultFromADK = null;
        if (!objectDbIds.isEmpty()) {
            resultFromADK = getCADExtensionAttributesFromObjectDbIdentifiers(mqlContext, objectDbIds, listCADExtensionAttr);
        }

        if (resultFromADK != null) {
            //Handle the HashMap ordinal return
            Iterator<Map.Entry<String, Map<String, String>>> enumeration = resultFromADK.entrySet().iterator();
            while (enumeration.hasNext()) {
                Map.Entry<String, Map<String, String>> nextElement =  enumeration.next();
                String physicalId = nextElement.getKey();
                Map<String, String> extensionAttrValMap = nextElement.getValue();
                IENOXObjectId componentId = mapOfIDs.get(physicalId);

                if (componentId != null && extensionAttrValMap != null) {
                    Map<String, Object> attributesMap = componentsPropeties.get(componentId);
                    if (attributesMap != null) {
                        Map<String, Object> internalAttributes = (Map<String, Object>) attributesMap.get("InternalAttributes");
                        if (internalAttributes != null) {
                            IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sCADExtensionFor3DExpAttributes, extensionAttrValMap, IENOXProperty.FORMAT.STRING);
                            if (null != property) {
                                internalAttributes.put(ENOXDeclarations.sCADExtensionFor3DExpAttributes, property);
                            }
                        }
                    }
                }
                else {
                    throw new Exception( "Cannot get CAD Extesnion attributes for " + physicalId + ". Corresponding object not found." );
                }
            }//End while
        }
    }

    /**
     *
     * Retrieves components template data list property values
     *
     * @param context
     *            user context
     * @param componentsPropeties
     *            components Attributes to populate
     * @param mapOfIDs
     *            identifiers to be used to Retrieves navigation data in the database
     * @param webComponentIdentifierSet
     *            Component (navigated) list
     * @param attributesToSelect
     *            template attributes to select
     * @throws Exception
     *             whethever an error occurs
     */
    @SuppressWarnings({"unchecked"})
    private void getTemplateProperties(IENOXContext context, Map<IENOXObjectId, Map<String, Object>> componentsPropeties,
                                       Map<String, IENOXObjectId> mapOfIDs,
                                       Set<INavBusObject> webComponentIdentifierSet, Set<String> attributesToSelect) throws Exception {
        if (null == context || null == componentsPropeties || null == mapOfIDs || null == webComponentIdentifierSet || null == attributesToSelect) {
            throw new Exception("Null argument for getTemplateProperties");
        }

        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        if (profilerRegistry != null) {
            profilerRegistry.get(PROFILING_GETTEMPLATEPROPERTIES);
        }

        Context mqlSecondaryContext = ((ENOPSUContext)context).getSecondaryContext();
        IVPLMXCADTemplateNav templateNavigationAPI = ((ENOPSUContext) context).getTemplateNavModeler();

        IPLMDictionaryPublicItf dictioanaryAPI = new IPLMDictionaryPublicFactory().getDictionary();

        List<INavBusObject> navTemplateSet = new ArrayList<INavBusObject>();
        // Filter out template objects and pack them in a List
        for (INavBusObject webComponentIdentifier : webComponentIdentifierSet) {
            Oxid oxid = ((IOxIdentifiable) webComponentIdentifier).getOxid();
            if(dictioanaryAPI.getClass(mqlSecondaryContext, oxid.getType()).isKindOf(mqlSecondaryContext, ENOPSUDeclarations.OOTB_TYPE_TEMPLATE)) {
                navTemplateSet.add(webComponentIdentifier);
            }
        }

        if(!navTemplateSet.isEmpty()) {
            Map<INavBusObject, Map<String, String>> componentsTemplateAttributesMap = templateNavigationAPI.getTemplateAttributes(mqlSecondaryContext, navTemplateSet, attributesToSelect);

            if(componentsTemplateAttributesMap != null) {
                // Loop over them
                for (INavBusObject componentNavBusObject : componentsTemplateAttributesMap.keySet()) {
                    String physicalId = ((IOxIdentifiable)componentNavBusObject).getOxid().getPhysicalid();

                    IENOXObjectId componentId = mapOfIDs.get(physicalId);
                    Map<String, String> componentTemplateAttributesMap = componentsTemplateAttributesMap.get(componentNavBusObject);

                    if(componentId != null && componentTemplateAttributesMap != null) {
                    Map<String, Object> attributesMap = componentsPropeties.get(componentId);
                        if (attributesMap != null) {
                        Map<String, Object> internalAttributes = (Map<String, Object>) attributesMap.get("InternalAttributes");
                        if (internalAttributes != null) {
                            // Encapsulate Template CADInfo as a standard IENOXProperty
                            String templateCADInfo = componentTemplateAttributesMap.get(ENOPSUDeclarations.TEMPLATE_CADINFO);
                            IENOXProperty templateCADInfoProp = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sXCADTemplateCadInfo, templateCADInfo, IENOXProperty.FORMAT.STRING);
                            if (null != templateCADInfoProp) {
                                internalAttributes.put(ENOXDeclarations.sXCADTemplateCadInfo, templateCADInfoProp);
                            }
                            // Encapsulate Template PersistencyType as a standard IENOXProperty
                            String templatePersistencyType = componentTemplateAttributesMap.get(ENOPSUDeclarations.TEMPLATE_PERSISTENCYTYPE);
                            IENOXProperty templatePersistencyTypeProp = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sXCADTemplatePersistencyType, templatePersistencyType, IENOXProperty.FORMAT.STRING);
                            if (null != templatePersistencyTypeProp) {
                                internalAttributes.put(ENOXDeclarations.sXCADTemplatePersistencyType, templatePersistencyTypeProp);
                            }
                        }
                    }
                    }

                }//End for componentsTemplateData
            }
        }
    }


    /**
     *
     * Retrieves per ObjectDbId the Extension Interfaces of objects
     *
     * @param context
     *            user context
     * @param objectDbIdentifiersList
     *           	List of PhysicalIDs
     * @param isRelationship
     *            whether the identifiers are relationships
     * @throws Exception
     *             whatever an error occurs
     */
    @SuppressWarnings({"unused", "unchecked"})
    private Map<String,String[]> getInterfacesFromObjectDbIdentifiers(Context context, List<String> objectDbIdentifiersList, boolean isRelationship) throws Exception {
        if (null == context || null == objectDbIdentifiersList) {
            throw new Exception("Null argument for getInterfacesFromObjectDbIdentifiers");
        }

        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        if (profilerRegistry != null) {
            profilerRegistry.get(PROFILING_ADK_GETINTERFACESFROMOBJECTDBIDENTIFIERS);
        }

        //Initializing the list of attributes to be requested and used
        List<String> requestedAttributesNames = new ArrayList<String>();
        String sRequestedAttribute1 = "interface";
        String sRequestedAttribute2 = "physicalid";
        requestedAttributesNames.add(sRequestedAttribute1);
        requestedAttributesNames.add(sRequestedAttribute2);

        //Copy the Id list
        List<String> idsList = new ArrayList<String>(objectDbIdentifiersList);
        	    
	    StringList requestedAttributes = new StringList();
	    requestedAttributes.add(sRequestedAttribute1);
	    requestedAttributes.add(sRequestedAttribute2);
	    
        Iterator<?> databaseResultsIter = null;

        if (isRelationship) {
            // Fetch Relationship
            RelationshipWithSelectList relData = null;
            relData = Relationship.getSelectRelationshipData(context, idsList.toArray(new String[0]), requestedAttributes,false);
            if(relData != null) {
                databaseResultsIter = relData.iterator();
            }
        }
        else {
            // Or BO
	        BusinessObjectWithSelectList objData = null;
            objData = BusinessObject.getSelectBusinessObjectData(context, idsList.toArray(new String[0]), requestedAttributes,false);
            if(objData != null) {
                databaseResultsIter = objData.iterator();
            }
        }

        //Handle the results
        //The Map to be returned at the end of ADK
        Map<String, String[]> attrValues = new HashMap<String, String[]>();

        if(databaseResultsIter != null) {
            while (databaseResultsIter.hasNext()) {
                // Init the temporary HashMap of this result
                Map<String, String> nextObjectAttributes = null;
                // Check the BusinessObjectWithSelect or the RelationShipWithSelect
                if (isRelationship) {
                    RelationshipWithSelect next = (RelationshipWithSelect) databaseResultsIter.next();
                    if(next != null) {
                        final List<String> selectKeys = next.getSelectKeys();
                        if(selectKeys != null) {
                            final int selectKeysReturnedCount = selectKeys.size();
                            nextObjectAttributes = new HashMap<String, String>(selectKeysReturnedCount);
                            for (int j  = 0 ; j < selectKeysReturnedCount; ++j) {
                                String attrNameInRequestedAttributes = (String)requestedAttributesNames.get(j);
                                String attrNameInAttributes = (String)selectKeys.get(j);
                                String attrValue = next.getSelectData(attrNameInAttributes);
                                if (attrValue == null) {
                                    continue;
                                }
                                nextObjectAttributes.put(attrNameInRequestedAttributes, attrValue);
                            }
                        }
                    }
                }
                else {
                    BusinessObjectWithSelect next = (BusinessObjectWithSelect) databaseResultsIter.next();
                    if(next != null) {
                        final List<String> selectKeys = next.getSelectKeys();
                        if(selectKeys != null) {
                            final int selectKeysReturnedCount = selectKeys.size();
                            if(selectKeysReturnedCount != requestedAttributesNames.size()) throw new Exception("selectKeysReturnedCount size != requestedAttributesNames size ==> some attributes are unkown from the kernel.");
                            nextObjectAttributes = new HashMap<String, String>(selectKeysReturnedCount);
                            for (int j  = 0 ; j < selectKeysReturnedCount; ++j) {
                                String attrNameInRequestedAttributes = (String)requestedAttributesNames.get(j);
                                String attrNameInAttributes = (String)selectKeys.get(j);
                                String attrValue = next.getSelectData(attrNameInAttributes);
                                if (attrValue == null) {
                                    continue;
                                }
                                nextObjectAttributes.put(attrNameInRequestedAttributes, attrValue);
                            }
                        }
                    }
                }

                if (nextObjectAttributes.get(sRequestedAttribute2) != null) {
                    String values = nextObjectAttributes.get(sRequestedAttribute1);
                    // cut the resulting string to array of string separated by the BEL character if there is more than one Ext in interface attr
                    String[] valuesArray = values.split("\u0007");
                    attrValues.put(nextObjectAttributes.get(sRequestedAttribute2), valuesArray);
                }
            }//End of while
        }
        return  attrValues;
    }

    /**
     *
     * Retrieves per ObjectDbId the Bounding Box of objects
     *
     * @param context
     *            user context
     * @param objectDbIdentifiersList
     *            List of PhysicalIDs
     * @throws Exception
     *             whatever an error occurs
     */
    @SuppressWarnings({"unused", "unchecked"})
    private Map<String,String[]> getBoundingBoxFromObjectDbIdentifiers(Context context, List<String> objectDbIdentifiersList) throws Exception {
        if (null == context || null == objectDbIdentifiersList) {
            throw new Exception("Null argument for getBoundingBoxFromProductRepDbIdentifiers");
        }

        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        if (profilerRegistry != null) {
            profilerRegistry.get(PROFILING_ADK_GETBOUNDINGBOXFROMOBJECTDBIDENTIFIERS);
        }

        //Initializing the list of attributes to be requested and used
        List<String> requestedAttributesNames = new ArrayList<String>();
        String sRequestedAttribute1 = "physicalid";
        String sRequestedAttribute2 = "attribute[LPAbstract3DRepReference.V_volume_x1]";
        String sRequestedAttribute3 = "attribute[LPAbstract3DRepReference.V_volume_y1]";
        String sRequestedAttribute4 = "attribute[LPAbstract3DRepReference.V_volume_z1]";
        String sRequestedAttribute5 = "attribute[LPAbstract3DRepReference.V_volume_x2]";
        String sRequestedAttribute6 = "attribute[LPAbstract3DRepReference.V_volume_y2]";
        String sRequestedAttribute7 = "attribute[LPAbstract3DRepReference.V_volume_z2]";
        requestedAttributesNames.add(sRequestedAttribute1);
        requestedAttributesNames.add(sRequestedAttribute2);
        requestedAttributesNames.add(sRequestedAttribute3);
        requestedAttributesNames.add(sRequestedAttribute4);
        requestedAttributesNames.add(sRequestedAttribute5);
        requestedAttributesNames.add(sRequestedAttribute6);
        requestedAttributesNames.add(sRequestedAttribute7);

        //Copy the Id list
        List<String> idsList = new ArrayList<String>(objectDbIdentifiersList);

	    BusinessObjectWithSelectList objData;
	    StringList requestedAttributes=new StringList();
	    requestedAttributes.add(sRequestedAttribute1);
	    requestedAttributes.add(sRequestedAttribute2);
	    requestedAttributes.add(sRequestedAttribute3);
	    requestedAttributes.add(sRequestedAttribute4);
	    requestedAttributes.add(sRequestedAttribute5);
	    requestedAttributes.add(sRequestedAttribute6);
	    requestedAttributes.add(sRequestedAttribute7);
	    
        objData = BusinessObject.getSelectBusinessObjectData(context, idsList.toArray(new String[0]), requestedAttributes,false);
        //Handle the results
        //The Map to be returned at the end of ADK
        Map<String, String[]> attrValues = new HashMap<String, String[]>();

        if (objData != null) {
            for (Iterator<?> databaseResultsIter = objData.iterator(); databaseResultsIter.hasNext();) {
                BusinessObjectWithSelect next = (BusinessObjectWithSelect) databaseResultsIter.next();
                if(next != null) {
                    final List<String> selectKeys = next.getSelectKeys();
                    if(selectKeys != null) {
                        final int selectKeysReturnedCount = selectKeys.size();
                        if(selectKeysReturnedCount != requestedAttributesNames.size()) throw new Exception("selectKeysReturnedCount size != requestedAttributesNames size ==> some attributes are unkown from the kernel.");
                        // Init the temporary HashMap of this result
                        Map<String, String> nextObjectAttributes = new HashMap<String, String>(selectKeysReturnedCount);
                        for (int j  = 0 ; j < selectKeysReturnedCount; ++j) {
                            String attrNameInRequestedAttributes = (String)requestedAttributesNames.get(j);
                            String attrNameInAttributes = (String)selectKeys.get(j);
                            String attrValue = next.getSelectData(attrNameInAttributes);
                            if (attrValue == null) {
                                continue;
                            }
                            nextObjectAttributes.put(attrNameInRequestedAttributes, attrValue);
                        }
                        if (nextObjectAttributes.get(sRequestedAttribute1) != null) {
                            String[] boundingBox = new String[6];
                            boundingBox[0] = nextObjectAttributes.get(sRequestedAttribute2);
                            boundingBox[1] = nextObjectAttributes.get(sRequestedAttribute3);
                            boundingBox[2] = nextObjectAttributes.get(sRequestedAttribute4);
                            boundingBox[3] = nextObjectAttributes.get(sRequestedAttribute5);
                            boundingBox[4] = nextObjectAttributes.get(sRequestedAttribute6);
                            boundingBox[5] = nextObjectAttributes.get(sRequestedAttribute7);
                            attrValues.put(nextObjectAttributes.get(sRequestedAttribute1), boundingBox);
                        }
                    }
                }
            }
        }
        return  attrValues;
    }
}
