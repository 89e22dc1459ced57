package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUComponentId;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUDictionary;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUServicesProvider;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices implements IENOXNavigationServices {

	protected static String PROFILING_GETINAVBUSOBJECTSANDCONNECTIONSFROMPATHIDS = "ENOPSUNavigationServices::getINavBusObjectsAndConnectionsFromPathIds";
	
	protected static String PROFILING_IPRDXCADOPENSERVICES_CREATENAVBUSTREEFROMPIDLISTS = "IPrdXCADOpenServices::createNavBusTreeFromPidLists";
	
	/**
	 * These are the keys of the map returned by getINavBusObjectsAndConnectionsFromPathIds.
	 * Callers read the result by these names, so renaming one changes the contract.
	 */
	protected static String AllNavBusFromPathsAsSet = "AllNavBusFromPathsAsSet";
	protected static String NavBusObjectsFromPaths = "NavBusObjectsFromPaths";
	protected static String NavBusConnectionsFromPaths = "NavBusConnectionsFromPaths";
	protected static String NavBusConnectionsFromPathsAsMap = "NavBusConnectionsFromPathsAsMap";
	protected static String ENOXObjectsWithNavBusObjects = "ENOXObjectsWithNavBusObjects";
	

	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUNavigationServices.class);
	
	/* 
	 * Logger usage conventions
	 * error = something very wrong happened and the user action cannot be completed (wrong connection settings, wrong checkin format...).
	 *  A good behavior consist in displaying directly an alert dialog box to the user. 
	 * warn  = something bad or unwanted happened (Exception in plugin that does not affect the overall functioning, ...). 
	 * info  = information about the normal behaviour of the server (various events in the classes loading mechanism...). = entry of a public service. = not implemented method (empty service behaviour).
	 * debug = in depth information about behaviour within a service (entering/exiting a method for instance).
	 * trace = Extra informations for debug, like arguments of a method...
	 */
	
	Map<String,String> _dicoRefAttrMapping = ENOPSUDictionary.PSU_ATTR_NAMES;
	Map<String,String> _dicoInstAttrMapping = ENOPSUDictionary.PSU_ATTR_NAMES_INST;
	Map<String,String> _dicoFilterAttrMapping = ENOPSUDictionary.PSU_ATTR_NAMES_FILTER;

	/**
	 * Gets a PLM dictionary attribute from a string value that is either:
	 * <ul>
	 * <li><code>&lt;type&gt;</code>attribute name, e.g., 'Name'.</li>
	 * <li><code>Ext(&lt;interface&gt;).&lt;type&gt;</code>attribute name, e.g., 'Ext(PSX_Document).PSE_ProductTypeAttrib'</li>
	 * </ul>
	 * 
	 * @param context
	 * @param dictionary
	 * @param attributeType reference type used to find attribute
	 * @param classItf reference class of the type
	 * @param attributes list of PLMDicoAttributes to fill
	 * @param attributeName the name of the attribute to search for
	 * @param fullNames the full names of already found attributes
	 * @param attributesByName map to fill with PLM dico attributes indexed by their input names
	 * @throws Exception 
	 */
	private void getPLMAttributeFromStringAttribute(Context context, IPLMDictionaryPublicItf dictionary,
			String attributeType, IPLMDictionaryPublicClassItf classItf, List<IPLMDictionaryPublicAttributeItf> attributes,
			String attributeName, Set<String> fullNames, Map<String, IPLMDictionaryPublicAttributeItf> attributesByName) throws MatrixException, Exception {
		// attributes and fullNames must be non-null. attributesByName is written to whenever an
		// attribute is found.
		if (attributes == null || fullNames == null)
			throw new Exception ("Null input");
		mlogger.trace("Getting PLMAttribute for {}", attributeName);
		if (attributeName != null) {
			String fullName = null;
			IPLMDictionaryPublicAttributeItf attribute = null;
			// A name of the form Ext(interface).attribute is split into the interface name at
			// index 0 and the short name at index 1. An unknown interface throws, while an unknown
			// attribute is only traced and skipped.
			if (attributeName.startsWith("Ext(")) {
				List<String> extensionParts = ENOPSUServicesProvider.extractExtensionAndAttributeName(attributeName);
				String extensionName = extensionParts.get(0);
				String attributeShortName = extensionParts.get(1);
				IPLMDictionaryPublicInterfaceItf interfaceItf = dictionary.getInterface(context, extensionName);
				if (interfaceItf == null)
					throw new Exception("Interface not found: " + extensionName);
				attribute = interfaceItf.getAttribute(context, attributeShortName);
			} else {
				attribute = classItf.getAttribute(context, attributeName);
			}
			if (attribute != null) {
				fullName = attribute.getFullName(context);
				mlogger.debug("PLM Dico Attribute full name: {}", fullName);
				// attributes stays free of duplicates by full name. attributesByName still records
				// every input name, so two input names that resolve to one attribute both map to
				// it.
				if (!fullNames.contains(fullName)) {
					attributes.add(attribute);
					fullNames.add(fullName);
				}
				attributesByName.put(attributeName, attribute);
			} else {
				mlogger.trace("Could not get PLM attribute from dictionary for attribute name: " + attributeName + " and type: " + attributeType);
			}
		}
	}

	/**
	 * The three lists are read under fixed keys and may be null when a key is absent. The strict
	 * flag is passed to the builder unchanged.
	 */
	protected AttributesMapping buildPSUAttributesFromEnoxInternalAttributes(final Map<String, List<String>> enoxAttributes, boolean strict) {
		List<String> componentAttributes = enoxAttributes.get("InternalComponentAttributes");
		List<String> instanceAttributes = enoxAttributes.get("InternalInstanceAttributes");
		List<String> filterAttributes = enoxAttributes.get("InternalFilterAttributes");
		return new AttributesMapping.Builder(strict).setComponentMapping(componentAttributes, _dicoRefAttrMapping).setInstanceMapping(instanceAttributes, _dicoInstAttrMapping).setFilterMapping(filterAttributes, _dicoFilterAttrMapping).build();

	}

	/**
	 * 
	 * Return all the INavBusObjects and INavBusConnections for all the input
	 * path list of PIDs.
	 * 
	 * Objects, connections and buses are deduplicated by their physical id.
	 * 
	 * @param iSession
	 * @param pathIds
	 * @return a Map containing what requested.
	 * @throws Exception
	 */
	protected Map<String, Object> getINavBusObjectsAndConnectionsFromPathIds(IENOXContext iSession,
			final List<List<String>> pathIds) throws Exception {

		// get the profiler(if we're actually profiling)
		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		// Profiling is optional. Nothing is timed unless a registry exists on this thread and
		// already holds a profiler under this name.
		if (registry != null) {
			profiler = registry.get(PROFILING_GETINAVBUSOBJECTSANDCONNECTIONSFROMPATHIDS);
		}

		// The session must be an ENOPSUContext, otherwise this cast throws. All navigation uses
		// its secondary context.
		Context context = ((ENOPSUContext)iSession).getSecondaryContext();

		if (profiler != null) {
			profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_CREATENAVBUSTREEFROMPIDLISTS);
		}

		// step1: build Navigation Bus Tree from NavigationObjectIdLists
		
		mlogger.debug("\t\t\t\t\t\t## Call IPrdXCADOpenServices.createNavBusTreeListFromPidLists");

		List<INavBusTree> navBusTrees = new ArrayList<INavBusTree>();
		// If tree building fails, navBusTrees stays the empty list set above. The method then
		// returns empty collections instead of throwing, and the errors found below go to the
		// session.
		try {
			navBusTrees = mPrdXCADOpenServices.createNavBusTreeListFromIdLists(context, pathIds);
		} catch (Exception e) {
			e.printStackTrace();
			
			// find the paths whose PIDs cannot be resolved and report them as errors
			IOxidService identificationService = IdentificationServicesProvider.getOxidService();
			// Each path is resolved on its own so that only the paths whose PIDs fail are
			// reported. A path that resolves produces no error, even though the tree build as a
			// whole failed.
			for (List<String> path : pathIds) {
				try {
					// get Oxids from PIDs
					identificationService.getOxidsFromPids(context, path);		
				} catch (Exception exc) {
					exc.printStackTrace();
					
					ENOXError error = new ENOXError();
					error.setFunctionalAction(ENOXDeclarations.sErrorRetrieveObject);
					// The path is copied so that the error does not share the caller's list.
					error.setObjectRelatedIdentifierPath(new ArrayList<String>(path));
					// The message comes from the tree-building exception, not from the per-path
					// one. Every reported path therefore carries the same text.
					error.setMessage(e.getMessage());

					// add error in context
					((ENOPSUContext) iSession).addError(error);

				}
			}		
		}
		
		// This is reached only if the service returns null itself. The catch path leaves the list
		// empty, not null.
		if (navBusTrees == null) {
			throw new Exception("Failed to build NavBusTreeList");
		}

		// step2: get All INavBusObject and INavBusConnection from NavBusTreeList
		// and remove duplicates in eBomComponentId2NavBusNodes and Oxid2NavBusConnections
		Map<String, INavBusObject> eBomComponentId2NavBusNodes = new HashMap<String, INavBusObject>();
		Map<String, INavBus> eBomComponentId2NavBuses = new HashMap<String, INavBus>();
		Map<String, INavBusConnection> Oxid2NavBusConnections = new HashMap<String, INavBusConnection>();
		
		Map<String, Object> result = new HashMap<String, Object>();
		
		Set<INavBus> Set_PrdNavBuses = new HashSet<INavBus>();
		Set<INavBusObject> Set_NavBusObjects = new HashSet<INavBusObject>();
		Set<INavBusConnection> Set_NavBusConnections = new HashSet<INavBusConnection>();

		mlogger.debug("\t\t\t\t\t\tIterate over NavBusTreeList");
				
		for (INavBusTree navBusTree: navBusTrees) {
			
			List<INavBus> navBuses = navBusTree.getAll();
			Set<INavBusObject> navBusObjects = navBusTree.getNodeSet();
			Set<INavBusConnection> connections = navBusTree.getEdgeSet();
			
			if (navBusObjects != null) {
				mlogger.debug("\t\t\t\t\t\t\tCurrent NavBusObject Set size: " + navBusObjects.size());
				mlogger.debug("\t\t\t\t\t\t\tGlobal NavBusObject Map size before: " + eBomComponentId2NavBusNodes.size());
				for (INavBusObject navBusObject : navBusObjects) {
					if (navBusObject != null) {
						// Every object, connection and bus is assumed to implement
						// IOxIdentifiable. Entries with a null Oxid are skipped and never reach
						// the result.
						Oxid thisOxid = ((IOxIdentifiable) navBusObject).getOxid();
						if (thisOxid != null) {
							String physicalid = thisOxid.getPhysicalid();
							// Nodes are deduplicated by physical id. A later duplicate replaces
							// the stored node only if it has strictly more children. On a tie, the
							// first one seen is kept. If either child list is null, the stored
							// node is kept.
							if (!eBomComponentId2NavBusNodes.containsKey(physicalid)) {
								eBomComponentId2NavBusNodes.put(physicalid, navBusObject);
							} else {
								// Update the children of an INavBusObject already existing in the Map
								// in case the one traversed has more children than the one in the Map, then replace it
								List<INavBusObject> allNavBusObjectChildrenInMap = eBomComponentId2NavBusNodes.get(physicalid).listChildren();
								List<INavBusObject> childrenOfTheCurrentNavBusObject = navBusObject.listChildren();
								if (allNavBusObjectChildrenInMap != null && childrenOfTheCurrentNavBusObject != null) {
									if (childrenOfTheCurrentNavBusObject.size() > allNavBusObjectChildrenInMap.size()) {
										// Replace
										eBomComponentId2NavBusNodes.put(physicalid, navBusObject);
									}
								}
							}
						}
					}
				}
				mlogger.debug("\t\t\t\t\t\t\tGlobal NavBusObject Map size after: " + eBomComponentId2NavBusNodes.size());
			}
			
			if (connections != null) {
				mlogger.debug("\t\t\t\t\t\t\tCurrent NavBusConnection Set size: " + connections.size());
				mlogger.debug("\t\t\t\t\t\t\tGlobal NavBusConnection Set size before: " + Set_NavBusConnections.size());
				for (INavBusConnection connection : connections) {
					if (connection != null) {
						Oxid Oxid_connection = ((IOxIdentifiable) connection).getOxid();
						if (Oxid_connection != null) {
							String physicalidConnection = Oxid_connection.getPhysicalid();
							// Connections keep the first occurrence per physical id. The map and
							// the set therefore always hold the same connection objects.
							if (!Oxid2NavBusConnections.containsKey(physicalidConnection)) {
								Oxid2NavBusConnections.put(physicalidConnection, connection);
								Set_NavBusConnections.add(connection);
							}
						}
					}
				}
				mlogger.debug("\t\t\t\t\t\t\tGlobal NavBusConnection Set size after: " + Set_NavBusConnections.size());
			}
			
			if (navBuses != null) {
				mlogger.debug("\t\t\t\t\t\t\tCurrent NavBus List size: " + navBuses.size());
				mlogger.debug("\t\t\t\t\t\t\tGlobal NavBus Set size before: " + Set_PrdNavBuses.size());
				for (INavBus navBus : navBuses) {
					if (navBus != null) {
						Oxid Oxid_navBus = ((IOxIdentifiable) navBus).getOxid();
						if (Oxid_navBus != null) {
							String physicalidNavBus = Oxid_navBus.getPhysicalid();
							// Buses follow the same first-wins rule by physical id. The set only
							// gains a bus when the map does.
							if (!eBomComponentId2NavBuses.containsKey(physicalidNavBus)) {
								eBomComponentId2NavBuses.put(physicalidNavBus, navBus);
								Set_PrdNavBuses.add(navBus);
							}
						}
					}
				}
				mlogger.debug("\t\t\t\t\t\t\tGlobal NavBus Set size after: " + Set_PrdNavBuses.size());
			}
		}
		
		// add the NavBuses into the result Map
		result.put(AllNavBusFromPathsAsSet, Set_PrdNavBuses);

		// add the Connections into the result Map (Map and Set)
		result.put(NavBusConnectionsFromPathsAsMap, Oxid2NavBusConnections);
		result.put(NavBusConnectionsFromPaths, Set_NavBusConnections);

		// Transform the input Map
		Set<ENOPSUComponentId> ENOXObjectsHashMap = new HashSet<ENOPSUComponentId>();
		// The object set and the component ids are built only after every tree is merged. This way
		// they reflect any replacements made above, with one entry per physical id.
		for (Map.Entry<String, INavBusObject> entry : eBomComponentId2NavBusNodes.entrySet()) {

			INavBusObject navoBusObject = entry.getValue();

			Set_NavBusObjects.add(navoBusObject);
			
			if (null != ENOXObjectsHashMap) {
				ENOXObjectsHashMap.add(new ENOPSUComponentId(navoBusObject));
			}

		}

		// Add the NavBusObjects to the result 
		result.put(NavBusObjectsFromPaths, Set_NavBusObjects);
		
		// Add the ENOXObjects  to the result Map
		result.put(ENOXObjectsWithNavBusObjects, ENOXObjectsHashMap);

		return result;

	}


}
