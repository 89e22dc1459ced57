package com.lanvebex.enopsu.navigation.services.impl.v1;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXGraphicProperties;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import com.lanvebex.enox.common.services.itf.utility.ENOXGraphicProperties;
import com.lanvebex.enox.common.services.itf.utility.ENOXOperationResult;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IStreamInformation;
import com.lanvebex.platform.model.itf.IStreamInformationList;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.PGPPropertiesValues;
import com.lanvebex.platform.model.product.PrdNavBusContainer;
import com.lanvebex.platform.model.product.itf.IProductStreamAccess;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
 * See {@link IENOXNavigationServices} for the public API reference.
 */
public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices implements IENOXNavigationServices {

	private static String PROFILING_GETCGR = "IENOXNavigationServices: getCGR";
	private static String PROFILING_CREATENAVBUSFROMCOMPONENTID = "ENOPSUXCADNavigationServices::createNavBusFromComponentId";
	
    private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUNavigationServices.class);

	/**
	 * Returns null when the set is null or empty, when stream access services are unavailable,
	 * when the context is not an ENOPSUContext, or when the URL lookup returns null. Otherwise it
	 * maps each physical id to its CGR URL properties. Ids whose URLs all fail to become
	 * properties are left out.
	 */
	private Map<String, List<IENOXProperty>> getCGRURLPropertyForLWC(IENOXContext iContext, Set<INavBus> navBusSet)
			throws Exception {

		if (null == navBusSet || navBusSet.size() < 1) {
			return null;
		}

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;

		if (profilerRegistry != null) {
			profiler = profilerRegistry.get(PROFILING_GETCGR);
		}

		IENOXProperty.TYPE type = IENOXProperty.TYPE.STRING;
		IENOXProperty.FORMAT format = IENOXProperty.FORMAT.STRING;

		Map<String, List<IENOXProperty>> iENOXPropertyPerObjectId = null;

		// The cast happens before the instanceof check below, so iContext must already be an
		// ENOPSUContext here.
		Context secondaryContext = ((ENOPSUContext) iContext).getSecondaryContext();

		List<Oxid> oxidArray = new ArrayList<Oxid>();
		for (INavBus navBus : navBusSet) {
			// Every nav bus in the set must implement IOxIdentifiable, or this cast throws
			// ClassCastException.
			Oxid oxid = ((IOxIdentifiable) navBus).getOxid();
			Integer coreType = PLMDictionaryServices.getUnicornCoreType(secondaryContext, oxid.getType());
			if (coreType == 3) // we treat only Occurrence
			{
				oxidArray.add(oxid);
			}
		}

		IProductStreamAccess productStreamAccessServices = ProductBrowseProvider.getProductStreamAccessServices();
		if (null != productStreamAccessServices && iContext instanceof ENOPSUContext) {

			if (profiler != null) {
				profiler.startNested(ENOPSUDeclarations.PROFILING_IPRODUCTSTREAMACCESS_GETURLS);
			}

			Hashtable<Oxid, List<URL>> iENOXPropertyPerOxid = productStreamAccessServices.getURLsCGR(secondaryContext, oxidArray,
					false);
			if (null != iENOXPropertyPerOxid) {

				iENOXPropertyPerObjectId = new HashMap<String, List<IENOXProperty>>();

				for (Map.Entry<Oxid, List<URL>> entry : iENOXPropertyPerOxid.entrySet()) {
					List<IENOXProperty> props = new ArrayList<IENOXProperty>();
					for (URL url : entry.getValue()) {

						IENOXProperty prop = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
								iContext, type, ENOXDeclarations.sCGR, url.toString(), format);

						if (null != prop) {
							props.add(prop);
						}
					}
					// Only objects with at least one created property are keyed, by physical id.
					if (null != props && props.size() > 0) {
						iENOXPropertyPerObjectId.put(entry.getKey().getPhysicalid(),
								props);
					}
				}
			}
		}

		return iENOXPropertyPerObjectId;
	}

	/**
	 * Returns null for a null or empty set; otherwise it returns a map, possibly empty. The map
	 * goes from physical id to a single CGR URL property per object. The cast of iContext requires
	 * an ENOPSUContext.
	 */
	private Map<String, List<IENOXProperty>> getCGRMCSURLProperty(IENOXContext iContext, Set<INavBus> navBusSet)
			throws Exception {

		if (null == navBusSet || navBusSet.size() < 1) {
			return null;
		}

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;

		if (profilerRegistry != null) {
			profiler = profilerRegistry.get(PROFILING_GETCGR);
		}

		IENOXProperty.TYPE type = IENOXProperty.TYPE.STRING;
		IENOXProperty.FORMAT format = IENOXProperty.FORMAT.STRING;

		Context secondaryContext = ((ENOPSUContext) iContext).getSecondaryContext();

		HashMap<String, List<IENOXProperty>> iENOXPropertyPerObjectId = new HashMap<String, List<IENOXProperty>>();

		List<INavBusObject> navObjectArray = new ArrayList<INavBusObject>();
		for (INavBus navBus : navBusSet) {
			Oxid oxid = ((IOxIdentifiable) navBus).getOxid();
			Integer coreType = PLMDictionaryServices.getUnicornCoreType(secondaryContext, oxid.getType());
			if (coreType == 3) // we treat only Occurrence
			{
				navObjectArray.add((INavBusObject) navBus);
			}
		}

		Map<INavBusObject, IStreamInformationList> iStreamInfoListPerINavBusObject = mStreamInformationServices
				.getStreamInformations(secondaryContext, navObjectArray);

		Map<String, IStreamInformation> iStreamInfoPerObject = new HashMap<String, IStreamInformation>();
		List<IStreamInformation> iStreamInfoList = new ArrayList<IStreamInformation>();

		for (Map.Entry<INavBusObject, IStreamInformationList> entry : iStreamInfoListPerINavBusObject.entrySet()) {

			String pid = ((IOxIdentifiable) entry.getKey()).getOxid().getPhysicalid();
			// The visualization stream is preferred. The master stream is used only when its late
			// type is exactly "cgr", compared case-sensitively. An object with neither gets no
			// entry.
			IStreamInformation visuStream = entry.getValue().getVisuStream();
			if (visuStream == null) {
				IStreamInformation masterStream = entry.getValue().getMasterStream();
				if (masterStream != null) {
					String lateType = masterStream.getLateType();
					if (lateType != null && lateType.compareTo("cgr") == 0) {
						iStreamInfoPerObject.put(pid, masterStream);
						iStreamInfoList.add(masterStream);
					}
				}
			} else {
				iStreamInfoPerObject.put(pid, visuStream);
				iStreamInfoList.add(visuStream);
			}
		}

		// Returning here keeps the URL lookup from being called with an empty stream list.
		if (iStreamInfoList == null || iStreamInfoList.size() == 0) {
			return iENOXPropertyPerObjectId;
		}
		Map<IStreamInformation, String> iENOXPropertyPerStreamInformation = null;
		// A failed URL lookup is printed and recorded as an ENOXError on the context rather than
		// thrown.
		try {
			iENOXPropertyPerStreamInformation = mStreamInformationServices
					.getURLsFromStreamInformations(secondaryContext, iStreamInfoList);
		} catch (Exception e) {
			e.printStackTrace();

			ENOXError error = new ENOXError();

			error.setFunctionalAction(ENOXDeclarations.sErrorGetURLFromStreamInfos);
			error.setMessage(e.getMessage());

			((ENOPSUContext) iContext).addError(error);
		}

		//TODO: Add an information if we have missing url!
		for (Map.Entry<String, IStreamInformation> entry : iStreamInfoPerObject.entrySet()) {

			String url = iENOXPropertyPerStreamInformation.get(entry.getValue());
			String pid = entry.getKey();
			List<IENOXProperty> properties = new ArrayList<IENOXProperty>();

			// One property per object, holding the URL found for its chosen stream. An object
			// whose property is not created gets no entry.
			IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iContext,
					type, ENOXDeclarations.sCGR, url, format);
			if (null != property) {
				properties.add(property);
				iENOXPropertyPerObjectId.put(pid, properties);
			}
		}

		return iENOXPropertyPerObjectId;

	}

    /**
     * Returns null for a null id. The public id is resolved to oxids through a one-element list,
     * and only the first oxid is used. Component ids give a nav bus object; every other id kind
     * gives a connection.
     */
    protected  INavBus createNavBusFromObjectId(IENOXContext iContext, IENOXObjectId iObjectId) throws Exception {

        // Profiling can be logged as traces,using this line.
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler = null;

        if (profilerRegistry != null) {
            profiler = profilerRegistry.get(PROFILING_CREATENAVBUSFROMCOMPONENTID);
        }

        Context ctx = ((ENOPSUContext) iContext).getSecondaryContext();
        INavBus navBusFromObjectId = null;

        if (iObjectId != null) {
            List<String> pids = new ArrayList<String>();
            pids.add(iObjectId.getPublicId());
            List<Oxid> oxids = mOxidServices.getOxidsFromPids(ctx, pids);

            if (iObjectId instanceof IENOXComponentId) {

                navBusFromObjectId = mNavBusProvider.createNavBusObject(ctx, oxids.get(0));

            } else {

                navBusFromObjectId = mNavBusProvider.createNavBusConnection(ctx, oxids.get(0));
            }
        }

        return navBusFromObjectId;
    }

    /**
     * Resolves graphic properties for components, instances and occurrences in a single backend
     * call. Each result is keyed by the caller's own id object, or by the List for an occurrence.
     * A null set is skipped. A null context throws. With nothing to query, an empty map is
     * returned without calling the backend. Entries whose properties come back null are left out.
     * Any exception is printed and then rethrown.
     */
    public Map<Object, IENOXGraphicProperties> getGraphicProperties_bulk(IENOXContext iContext, Set<IENOXObjectId> iComponentIds, Set<IENOXObjectId> iInstanceIds, Set<List<IENOXObjectId>> iOccurrenceIds) throws Exception {

        // Final result
        Map<Object, IENOXGraphicProperties> finalResult = new HashMap<Object, IENOXGraphicProperties>();

        // Profiling can be logged as traces,using this line.
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler = null;

        if (profilerRegistry != null) {
            profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETGRAPHICPROPERTIES_BULK_PROPERTYTYPES);
        }

        if(null == iContext) {
            throw new Exception("iENOXContext cannot be null");
        }

        try {

            Context ctx = ((ENOPSUContext) iContext).getSecondaryContext();

            //Data to query
            Set<PrdNavBusContainer> navbusToQuery = new HashSet<PrdNavBusContainer>();
            Map<PrdNavBusContainer, Object> dataMapping = new HashMap<PrdNavBusContainer, Object>();

            //Needed because createNavBusConnection have no cache.
            Map<String, INavBusConnection> connectionsCache = new HashMap<String, INavBusConnection>();

            // Handling components
            if (iComponentIds != null) {

                for (IENOXObjectId componentId : iComponentIds) {

                    if (componentId instanceof IENOXComponentId) {

                        // This cast relies on createNavBusFromObjectId building a nav bus object,
                        // not a connection, for component ids.
                        INavBusObject navBusFromComponentId = (INavBusObject) createNavBusFromObjectId(iContext, componentId);
                        PrdNavBusContainer nbusc = new PrdNavBusContainer(navBusFromComponentId);
                        navbusToQuery.add(nbusc);
                        dataMapping.put(nbusc, componentId);

                    } else {

                        throw new Exception("iComponentIds must not contain instances");
                    }
                }
            }

            // Handling instances
            if (iInstanceIds != null) {

                for (IENOXObjectId instanceId : iInstanceIds) {

                    if (instanceId instanceof IENOXInstanceId) {

                        String pid = instanceId.getPublicId();
                        INavBusConnection navBusConnection = null;

                        // the createNavBusConnection method is not cached so we do it here
                        if (connectionsCache.containsKey(pid)) {
                            navBusConnection = connectionsCache.get(pid);
                        } else {
                            navBusConnection = (INavBusConnection) createNavBusFromObjectId(iContext, instanceId);
                            connectionsCache.put(pid, navBusConnection);
                        }

                        PrdNavBusContainer nbusc = new PrdNavBusContainer(navBusConnection);
                        navbusToQuery.add(nbusc);
                        dataMapping.put(nbusc, instanceId);

                    } else {

                        throw new Exception("iInstanceIds must not contain components");
                    }
                }
            }

            // Handling occurrences
            if (iOccurrenceIds != null) {

                for (List<IENOXObjectId> occurrenceId : iOccurrenceIds) {

                    if (occurrenceId != null) {

                        // An occurrence list must have an odd size of at least 5. Sizes 5, 7 and 9
                        // pass, while 3, 4 and 6 throw. A null list is skipped without error.
                        if (occurrenceId.size() <= 3 || occurrenceId.size() % 2 == 0)
                            throw new Exception("Occurrence size must be an odd number at least equals to 5");

                        List<INavBusConnection> connections = new ArrayList<INavBusConnection>();

                        // Only odd positions are read, and each must be an instance id. Even
                        // positions are never inspected. For example, a size-7 list yields
                        // connections from positions 1, 3 and 5, in that order.
                        for (int i = 1; i < occurrenceId.size(); i += 2) {
                            IENOXObjectId instanceId = occurrenceId.get(i);

                            if (instanceId instanceof IENOXInstanceId) {

                                String pid = instanceId.getPublicId();
                                INavBusConnection navBusConnection = null;

                                // the createNavBusConnection method is not cached so we do it here
                                if (connectionsCache.containsKey(pid)) {
                                    navBusConnection = connectionsCache.get(pid);
                                } else {
                                    navBusConnection = (INavBusConnection) createNavBusFromObjectId(iContext, instanceId);
                                    connectionsCache.put(pid, navBusConnection);
                                }

                                connections.add(navBusConnection);

                            } else {

                                throw new Exception("Occurence's element at position " + i + " must be an instance");
                            }
                        }

                        // The whole chain of connections forms one container. dataMapping keys the
                        // result by the caller's own List object, not by its contents.
                        PrdNavBusContainer nbusc = new PrdNavBusContainer(connections);
                        navbusToQuery.add(nbusc);
                        dataMapping.put(nbusc, occurrenceId);
                    }
                }
            }

            if (!navbusToQuery.isEmpty()) {

                // Get all graphic properties
                Map<PrdNavBusContainer, PGPPropertiesValues> pgpProperties = mPGPServices.getGraphicProperties(ctx, navbusToQuery);

                for (Map.Entry<PrdNavBusContainer, PGPPropertiesValues> associatedResult : pgpProperties.entrySet()) {

                    PrdNavBusContainer navbus = associatedResult.getKey();
                    PGPPropertiesValues pgpProperty = associatedResult.getValue();

                    // Check pgpProperty
                    if (pgpProperty != null) {

                        // Create from pgpProperty a new IENOXGraphicProperties
                        IENOXGraphicProperties graphicProps = createENOXGraphicPropertiesFromPGPPropertiesValues(pgpProperty);

                            // Keep result with the associated IENOXObjectId
                            finalResult.put(dataMapping.get(navbus), graphicProps);

                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            throw e;
        }

        // Return finalResult
        return finalResult;
    }

    /**
     * Create a new IENOXGraphicProperties from much more complete PGPPropertiesValues
     * @param iPGPPropertiesValues Complete properties
     * @return Simpler properties
     */
    private IENOXGraphicProperties createENOXGraphicPropertiesFromPGPPropertiesValues(PGPPropertiesValues iPGPPropertiesValues) throws Exception{

        // Callers filter out nulls before calling, but a direct null still throws here.
        if (null == iPGPPropertiesValues) {
            throw new Exception("createENOXGraphicPropertiesFromPGPPropertiesValues method failed : PGPPropertiesValues cannot be null.");
        }

        ENOXGraphicProperties graphicPropertiesResult = new ENOXGraphicProperties();

        // Pick
        if (iPGPPropertiesValues.isPropertySet(PGPPropertiesValues.PGPPropertyType.Pick)) {

            graphicPropertiesResult.setPick(iPGPPropertiesValues.getPick());
        }

        // Show
        if (iPGPPropertiesValues.isPropertySet(PGPPropertiesValues.PGPPropertyType.Show)) {

            graphicPropertiesResult.setShow(iPGPPropertiesValues.getShow());
        }

        // RGB Color
        if (iPGPPropertiesValues.isPropertySet(PGPPropertiesValues.PGPPropertyType.Color)) {

            // Each value is passed along with its inheritance flag, which may be null.
            Boolean isInherited = iPGPPropertiesValues.getInheritance(PGPPropertiesValues.PGPPropertyType.Color);

            int[] color = null;

            // Color
            if (iPGPPropertiesValues.getColor() != null) {

                // The color becomes a 3-element array in red, green, blue order. A null color
                // passes a null array together with the flag.
                color = new int[]{iPGPPropertiesValues.getColor().Red,
                        iPGPPropertiesValues.getColor().Green,
                        iPGPPropertiesValues.getColor().Blue};
            }

            graphicPropertiesResult.setColorRGB(color, isInherited);
        }

        // LineType
        if (iPGPPropertiesValues.isPropertySet(PGPPropertiesValues.PGPPropertyType.LineType)) {

            Boolean isInherited = iPGPPropertiesValues.getInheritance(PGPPropertiesValues.PGPPropertyType.LineType);

            // A missing value becomes -1. Opacity and width follow the same rule. Properties not
            // set are left untouched on the result.
            graphicPropertiesResult.setLineType(iPGPPropertiesValues.getLineType() != null ? iPGPPropertiesValues.getLineType().intValue() : -1, isInherited);
        }

        // Opacity
        if (iPGPPropertiesValues.isPropertySet(PGPPropertiesValues.PGPPropertyType.Opacity)) {

            Boolean isInherited = iPGPPropertiesValues.getInheritance(PGPPropertiesValues.PGPPropertyType.Opacity);

            graphicPropertiesResult.setOpacity(iPGPPropertiesValues.getOpacity() != null ? iPGPPropertiesValues.getOpacity().intValue() : -1, isInherited);
        }

        // Width
        if (iPGPPropertiesValues.isPropertySet(PGPPropertiesValues.PGPPropertyType.Width)) {

            Boolean isInherited = iPGPPropertiesValues.getInheritance(PGPPropertiesValues.PGPPropertyType.Width);

            graphicPropertiesResult.setWidth(iPGPPropertiesValues.getWidth() != null ? iPGPPropertiesValues.getWidth().intValue() : -1, isInherited);
        }

        return graphicPropertiesResult;
    }

    /**
     * Maps each correlation id to an authorization result. The result is derived from the
     * CADMaster property of the object that controls the operation: the old parent for Replace,
     * the new parent for the inserts, both parents for Reparent, and the instance's parent for
     * Detach, Reorder and Move.
     */
    public Map<String, ENOXOperationResult> isAuthoringOperationAuthorized(IENOXContext iContext, Map<String,String> iOperationTypes, Map<String, Map<String,IENOXObjectId>> iObjectIds) throws Exception {

        Map<String, ENOXOperationResult> finalResult = new HashMap<String, ENOXOperationResult>();

        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler = null;
        if (profilerRegistry != null) {
            profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_ISAUTHORINGOPERATIONAUTHORIZED);
        }

        // Only the sizes are compared. Keys in the two maps are not checked to match.
        if(iOperationTypes.size() != iObjectIds.size()) {

            throw new Exception("Inputs not consistents : OperationTypes map and ObjectIds map have not the same size.");
        }

        // Rights properties list to get for the check of each ObjectId.
        Map<String,List<String>> propertiesTypes = null;

        // Inputs for getENOXProperties
        Set<IENOXObjectId> objectIdsBulk = new HashSet<IENOXObjectId>();
        List<String> sPropertiesRightsList = new ArrayList<String>();
        sPropertiesRightsList.add(ENOXDeclarations.sCADMaster);
        propertiesTypes = new HashMap<String,List<String>>();
        // "InternalComponentAttributes" is the property group requested; CADMaster is its only
        // member.
        propertiesTypes.put("InternalComponentAttributes", sPropertiesRightsList);

        // To have the link between the IENOXObjectId and the CorrelationId.
        Map<String,IENOXObjectId> ENOXIdsPerCorrelationId = new HashMap<String, IENOXObjectId>();


        // For each operation : Get the tied ENOXObjectId and put it in list for getENOXProperties call.
        IENOXObjectId oldParentENOXId = null;
        IENOXObjectId newParentENOXId = null;
        IENOXObjectId instanceENOXId = null;

        for(Map.Entry<String, String> operation : iOperationTypes.entrySet()) {

            String correID = operation.getKey();
            String opType = operation.getValue();
            // An operation with no ids, or an empty id map, is logged and skipped here.
            Map<String,IENOXObjectId> objectIdsPerOperation = iObjectIds.get(correID);

            mlogger.debug("One operation for getENOXProperties. CorrelationID : " + correID + ", type : " + opType + ", list of IENOXObjectIds with this operation : " + String.valueOf(objectIdsPerOperation != null ? objectIdsPerOperation.keySet() : null));

            if(null == objectIdsPerOperation || 0 == objectIdsPerOperation.size()) {

                mlogger.debug("For operation type : " + opType + " no ObjectId corresponding.");
                continue;

            } else {
                // The switch is on a String, so a null operation type throws NullPointerException.
                // Unknown types are logged and fall through to the next operation.
                switch(opType) {

                case "OperationReplace" :

                    // Replace has a element with role OldParent
                    oldParentENOXId = objectIdsPerOperation.get("OldParentId");
                    if(null == oldParentENOXId) {
                        mlogger.debug("No oldParentENOXId with this operation.");
                    } else {
                        objectIdsBulk.add(oldParentENOXId);
                        ENOXIdsPerCorrelationId.put(correID, oldParentENOXId);
                    }
                    break;


                case "OperationDetach" :

                    // Detach has a element with role InstanceId
                    instanceENOXId = objectIdsPerOperation.get("InstanceId");
                    if(null == instanceENOXId) {
                        mlogger.debug("No instanceENOXId with this operation.");
                        // This continue moves straight to the next operation. An instance id with
                        // no value therefore records nothing.
                        continue;
                    } else {
                        // For Detach, we control the rights of the parent.
                        oldParentENOXId = getParentENOXId(iContext,instanceENOXId);
                        // For Detach, the parent resolved from the instance is the object whose
                        // rights are checked.
                        objectIdsBulk.add(oldParentENOXId);
                        ENOXIdsPerCorrelationId.put(correID, oldParentENOXId);
                    }
                    break;


                case "OperationInsertExisting" :

                    // InsertExisting has a element with role NewParent
                    newParentENOXId = objectIdsPerOperation.get("NewParentId");
                    if(null == newParentENOXId) {
                        mlogger.debug("No newParentENOXId with this operation.");
                    } else {
                        objectIdsBulk.add(newParentENOXId);
                        ENOXIdsPerCorrelationId.put(correID, newParentENOXId);
                    }
                    break;


                case "OperationInsertNew" :

                    // InsertNew has a element with role NewParent
                    newParentENOXId = objectIdsPerOperation.get("NewParentId");
                    if(null == newParentENOXId) {
                        mlogger.debug("No newParentENOXId with this operation.");
                    } else {
                        objectIdsBulk.add(newParentENOXId);
                        ENOXIdsPerCorrelationId.put(correID, newParentENOXId);
                    }
                    break;


                case "OperationReparent" :

                    // Reparent has elements with role OldParent and NewParent
                    oldParentENOXId = objectIdsPerOperation.get("OldParentId");
                    newParentENOXId = objectIdsPerOperation.get("NewParentId");
                    // A reparent is recorded only when both parents are present. Otherwise neither
                    // parent is queried.
                    if(null == oldParentENOXId) {
                        mlogger.debug("No oldParentENOXId with this operation.");
                    } else {
                        if(null == newParentENOXId) {
                            mlogger.debug("No newParentENOXId with this operation.");
                        } else {
                            objectIdsBulk.add(oldParentENOXId);
                            objectIdsBulk.add(newParentENOXId);
                            ENOXIdsPerCorrelationId.put(correID, oldParentENOXId);
                            // The new parent is stored under a derived key, so "c1" also gets
                            // "c1_bis". A caller correlation id equal to such a key would share
                            // that slot.
                            String bis = correID + "_bis";
                            ENOXIdsPerCorrelationId.put(bis, newParentENOXId);
                        }
                    }
                    break;


                case "OperationReorder" :

                    // Reorder has an element with role InstanceID
                    instanceENOXId = objectIdsPerOperation.get("InstanceId");
                    if(null == instanceENOXId) {
                        mlogger.debug("No instanceENOXId with this operation.");
                    } else {
                        // For Reorder, we control the rights of the parent.
                        oldParentENOXId = getParentENOXId(iContext,instanceENOXId);
                        objectIdsBulk.add(oldParentENOXId);
                        ENOXIdsPerCorrelationId.put(correID, oldParentENOXId);
                    }
                    break;


                case "OperationMove" :

                    // Move has an element with role InstanceID
                    instanceENOXId = objectIdsPerOperation.get("InstanceId");
                    if(null == instanceENOXId) {
                        mlogger.debug("No instanceENOXId with this operation.");
                    } else {
                        // For Move, we control the rights of the parent.
                        oldParentENOXId = getParentENOXId(iContext,instanceENOXId);
                        objectIdsBulk.add(oldParentENOXId);
                        ENOXIdsPerCorrelationId.put(correID, oldParentENOXId);
                    }
                    break;


                default : mlogger.debug("Bad operation type.");

                } // end switch(opType)

            } // end else

        } // end for


        // Call getENOXProperties
        if (profiler != null) {
            profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETENOXPROPERTIES_BULK_USERATTRIBUTES);
        }

        // One bulk call covers every controlling object. objectIdsBulk is a set, so a parent
        // shared by several operations is queried once.
        Map<IENOXObjectId,Map<String,Map<String,IENOXProperty>>> ENOXPropertiesResult = getENOXProperties(iContext, objectIdsBulk, propertiesTypes, null, null);
        if (null != ENOXPropertiesResult && 0 != ENOXPropertiesResult.size()) {

            mlogger.debug("After getENOXProperties, return Map  : " + ENOXPropertiesResult.toString());

            // For each Operation : see the corresponding properties
            for(Map.Entry<String, String> operation : iOperationTypes.entrySet()) {

                String type = null;
                String type_bis = null;
                String correID = operation.getKey();
                String opType = operation.getValue();
                mlogger.debug("One operation for return map. CorrelationID : " + correID);
                IENOXObjectId objId = ENOXIdsPerCorrelationId.get(correID);
                IENOXObjectId objId_bis = null;
                IENOXProperty prop = null;


                // The result lookup reads the CADMaster value from the "InternalAttributes" group
                // of the controlling object.
                prop = ENOXPropertiesResult.get(objId).get("InternalAttributes").get(ENOXDeclarations.sCADMaster);
                if(null != prop) {
                    type = prop.getPropertyValue();
                }
                mlogger.debug("For objectId : " + objId.getPublicId() + ", value CADMaster : " + type);


                // Only reparent operations read a second value, from the new parent.
                if ("OperationReparent".equals(opType)) {

                    String bis = correID + "_bis";
                    objId_bis = ENOXIdsPerCorrelationId.get(bis);

                    prop = ENOXPropertiesResult.get(objId_bis).get("InternalAttributes").get(ENOXDeclarations.sCADMaster);
                    if(null != prop) {
                        type_bis = prop.getPropertyValue();
                    }
                    mlogger.debug("For objectId : " + objId_bis.getPublicId() + ", value CADMaster : " + type_bis);
                }

                // Put the OperationResult in finalResult with the right key : CorrelationId
                ENOXOperationResult resultPerCorrelationId = getOpResult(type, type_bis);
                finalResult.put(correID,resultPerCorrelationId);

                mlogger.debug("Operation Result added in return map, authorization : " + resultPerCorrelationId.isAuthorized() + ", message Id : " + resultPerCorrelationId.getMessageId());

            } // end for

        } else {

            // When no properties come back, the returned map is empty, and no operation gets a
            // result.
            mlogger.debug("No value returned by getENOXProperties !");
        }

        return finalResult;
    }

}
