package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IXCADMCESPOD;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * Navigation services for XCAD components: compares consolidated stamps with input paths through
 * MCES checks, and checks XCAD aggregation rules on CAD origins.
 */
public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices
		implements IENOXXCADNavigationServices {
	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);

	/* Compare ConsolidatedStamp with Input paths of objects and return a differential information : TRUE if consolidated stamp of mappingID owner is
	 * allowed to aggregate all input paths
	 * FALSE otherwise
	 */
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<IENOXComponentId, Boolean> compareConsolidatedStampWithPathsandReturnDiffInfo(IENOXContext context,
			Map<IENOXComponentId, List<List<IENOXObjectId>>> pathsPerComponent,
			Map<IENOXComponentId, IENOXComponentId> mappingComponentIds,
			Map<IENOXComponentId, String> consolidatedStamps) throws Exception {

		// A null context fails instanceof too, so it is rejected here as well.
		if (!(context instanceof IENOXContext))
			throw new Exception("Context object doesn't implement IENOXContext");

		if (null == pathsPerComponent || null == mappingComponentIds || null == consolidatedStamps)
			throw new Exception("One of expected argument is null");

		// Guarded so the size messages are only built when debug is on.
		if (mlogger.isDebugEnabled()) {
			mlogger.debug(
					"\t\t\t#### Entering ENOPSUXCADNavigationServices::compareConsolidatedStampWithPaths ... ");
			mlogger.debug("\t\t\t\tInput path size is : " + pathsPerComponent.size());
			mlogger.debug("\t\t\t\tInput ENOXMappingComponentId Per ENOXParentComponentId size is  : "
					+ mappingComponentIds.size());
			mlogger.debug("\t\t\t\tInput ENOXMappingComponentId With ConsolidatedStamp size is  : "
					+ consolidatedStamps.size());
		}

		// Profiling section
		boolean profilingActive = false;
		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;

		// The nested CHECKMCES profiling below runs only when a profiler for this method is
		// registered on the current thread.
		if (null != registry)
			profiler = registry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_COMPARECONSOLIDATEDSTAMPWITHPATHS);

		if (null != profiler)
			profilingActive = true;

		Map<IENOXComponentId, Boolean> result = new HashMap<IENOXComponentId, Boolean>();

		// If any input map is empty, nothing is compared and an empty map is returned.
		if (pathsPerComponent.size() > 0 && mappingComponentIds.size() > 0 && consolidatedStamps.size() > 0) {
			// Build a map of input paths using public id instead of ENOXObjectId
			Map<IENOXComponentId, List<List<String>>> publicIdPaths = new HashMap<>();
			// Build public-id paths that keep the order of paths and of objects in each path, e.g.
			// [objA, objB] becomes [idA, idB].
			for (Iterator<IENOXComponentId> iterator = pathsPerComponent.keySet().iterator(); iterator.hasNext();) {
				IENOXComponentId ENOXComponentId = iterator.next();
				List<List<IENOXObjectId>> paths = pathsPerComponent.get(ENOXComponentId);
				List<List<String>> publicPaths = new ArrayList<List<String>>();
				for (Iterator<List<IENOXObjectId>> iterator2 = paths.iterator(); iterator2.hasNext();) {
					List<IENOXObjectId> path = iterator2.next();
					List<String> publicPath = new ArrayList<String>();
					for (Iterator<IENOXObjectId> iterator3 = path.iterator(); iterator3.hasNext();) {
						IENOXObjectId ENOXObjectId = iterator3.next();
						publicPath.add(ENOXObjectId.getPublicId());
					}
					publicPaths.add(publicPath);
				}
				publicIdPaths.put(ENOXComponentId, publicPaths);
			}
			// Call checkMCES helper
			List<IXCADMCESPOD> definitiveMCESList = new ArrayList<IXCADMCESPOD>();
			Map<String, IENOXComponentId> definitiveConsolidatedStampMAPSet = new HashMap<String, IENOXComponentId>();
			if (profilingActive) {
				profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_CHECKMCES);
			}
			// checkMCES fills definitiveMCESList and definitiveConsolidatedStampMAPSet; when it
			// returns true, no entry is added and the result stays empty.
			boolean isOk = (checkMCES(context, mappingComponentIds, consolidatedStamps, publicIdPaths, definitiveMCESList,
					definitiveConsolidatedStampMAPSet));
			if (!isOk) {
				// MCES checks generate MCES, generate result Map from mcesList
				Set<String> inputMappingIDPublicIds = new HashSet<String>();
				// Public ids of the input mapping components, used to tell which blocking objects
				// were provided by the caller.
				for (Iterator<IENOXComponentId> iterator = mappingComponentIds.keySet().iterator(); iterator
						.hasNext();) {
					IENOXComponentId ENOXComponentId = iterator.next();
					inputMappingIDPublicIds.add(ENOXComponentId.getPublicId());
				}
				// For Each Mces, we add a true/false value
				for (Iterator<IXCADMCESPOD> iterator = definitiveMCESList.iterator(); iterator.hasNext();) {
					IXCADMCESPOD mcesPOD = iterator.next();
					String ownerPhysId = ((IOxIdentifiable) mcesPOD.getMappingOwner()).getOxid().getPhysicalid();
					// This map is keyed by the physical id of each MCES mapping owner, and gives
					// the component to report for that owner.
					IENOXComponentId componentToBeplaceInResult = definitiveConsolidatedStampMAPSet.get(ownerPhysId);
					// Compute the Boolean status for component to be answered :
					String ENOXComponentIdOwnerPublicId = componentToBeplaceInResult.getPublicId();
					Map<String, List<IXCADMCESPOD.MOD_TYPES>> componentsMap = mcesPOD.getBlockingObjectsMap();
					boolean isAccordingToUpperContext = true;
					for (Iterator<String> iterator2 = componentsMap.keySet().iterator(); iterator2.hasNext();) {
						String blockingObjectPublicId = iterator2.next();
						// The owner itself may appear among its own blocking objects; that entry
						// is never judged.
						if (!(blockingObjectPublicId.compareTo(ENOXComponentIdOwnerPublicId)==0)) {
						if (inputMappingIDPublicIds.contains(blockingObjectPublicId)) {
							// Only a removal without any addition is accepted for that owner
							List<IXCADMCESPOD.MOD_TYPES> authorizedOperationForThatOwner = componentsMap
									.get(blockingObjectPublicId);
							// A blocking object that is one of the input mapping components passes
							// only if its operations hold SUB and no ADD, e.g. [SUB] passes but
							// [SUB, ADD] and [] fail.
							if (authorizedOperationForThatOwner.contains(IXCADMCESPOD.MOD_TYPES.ADD)
									|| !authorizedOperationForThatOwner.contains(IXCADMCESPOD.MOD_TYPES.SUB))
								isAccordingToUpperContext = false;
						} else {
							// We override whole answer : deal with mces for component not provided
							isAccordingToUpperContext = false;
						}
						}
					}
					// Several MCES may resolve to the same component; each put overwrites, so the
					// last MCES in the list decides its value.
					result.put(componentToBeplaceInResult, isAccordingToUpperContext);
				}
			}
		}
		return result;
	}

	/*
	 * Return a mapping Physical Id -> Logical Id for the input physical Id list
	 */

	private Map<String, String> getLogicalIds(Context context, List<String> physicalIds) throws Exception {

		// Initialize return variable

		Map<String, String> result = null;

		if (null == context || null == physicalIds)
			throw new Exception("getLogicalIds failed : bad inputs");

		result = new HashMap<String, String>();

		// Initialize Physical Id Array
		String[] objectIds = new String[physicalIds.size()];
		physicalIds.toArray(objectIds);

		// Selectables to load
		List<String> typesTobeLoaded = new ArrayList<>();
		typesTobeLoaded.add("physicalid");
		typesTobeLoaded.add("logicalid");
		// Load the selected data of all objects
		BusinessObjectWithSelectList resultList;
		try {
			resultList = BusinessObject.getSelectBusinessObjectData(context, objectIds, StringList.create(typesTobeLoaded));

			// Each returned object adds its physical id to logical id pairs; ids that were not
			// returned have no entry.
			for (Iterator iterator = resultList.iterator(); iterator.hasNext();) {
				BusinessObjectWithSelect object = (BusinessObjectWithSelect) iterator.next();
				StringList phids = object.getSelectDataList(typesTobeLoaded.get(0));
				StringList logicalIds = object.getSelectDataList(typesTobeLoaded.get(1));
				// Physical and logical ids are paired by index; an object missing either select is
				// left out of the map.
				if (null != phids && null != logicalIds)
					for (int i = 0; i < phids.size(); i++)
						result.put(phids.get(i), logicalIds.get(i));
			}
		} catch (MatrixException e) {
			e.printStackTrace();
			throw new Exception("getLogicalIds failed : query exception");
		}

		return result;
	}


	/* Check XCAD Aggregation Rules for a set of XCAD Component Ids
	 * 
	 */
	@Override
	public Boolean checkXCADAggregationRules(IENOXContext context, Set<IENOXComponentId> components) throws Exception {

		// Starts TRUE and is only ever set to FALSE; a failed rule adds an error to the context
		// and the loop goes on, so every component and every rule is checked in one call.
		Boolean result = Boolean.TRUE;

		if (!(context instanceof IENOXContext))
			throw new Exception("Context object doesn't implement IENOXContext");

		if (null == components)
			throw new Exception("One of expected argument is null");

		if (mlogger.isDebugEnabled()) {
			mlogger.debug(
					"\t\t\t#### Entering ENOPSUXCADNavigationServices::checkXCADAggregationRules ... ");
			mlogger.debug("\t\t\t\tInput XCADComponentsToBeChecked size is  : " + components.size());
		}

		// Profiling section
		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;

		if (null != registry)
			profiler = registry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_CHECKXCADAGGREGATIONRULES);

		// With this flag set, no check is made and TRUE is returned.
		if(!ENOXDeclarations.DEACTIVATE_CHECH_XCADAGGREGATIONRULES) {
			MQLCommand command;
			String physicalId = null;

			// Get a secondary context
			Context secondaryContext = ((ENOPSUContext)context).getSecondaryContext();
			// Step 1 : get ExtensionOrigin of father CAD Component 
			for(Iterator<IENOXComponentId> iterator = components.iterator(); iterator.hasNext();){
				IENOXComponentId componentId = iterator.next();
				// The public id is used as the physical id in the MQL queries below.
				physicalId = componentId.getPublicId();

				command = new MQLCommand();
				command.executeCommand(secondaryContext, "print bus $1 select $2 dump $3", 
						new String[] { physicalId, "attribute[XCADExtension.V_CADOrigin]", "|"});

				String line = command.getResult();
				if(null != line) {
					// Only the text after the last separator is kept; with no separator
					// lastIndexOf gives -1 and the whole line is kept, e.g. "x|CATIA" gives
					// "CATIA".
					int index = line.lastIndexOf("|");
					line = line.substring(index+1);
					line = line.trim();
					// Father Extension Origins as read, line is reused below
					String fatherExtensionOrigins = line;
					Set<String> currentFatherExtensionOrigins = null;
					// An empty origin leaves the set null, so no rule is checked for this
					// component and only a warning is logged.
					if(null != line && !line.isEmpty()) 
						// Split line on "," separator
						currentFatherExtensionOrigins = Arrays.stream(line.split(",")).collect(Collectors.toSet());

					if(null != currentFatherExtensionOrigins) {

						// Step 2 : get related Drawing if any on that reference
						List<String> referenceDrawings = null;
						command = new MQLCommand();
						command.executeCommand(secondaryContext, "print bus $1 select $2 dump $3", 
								new String[] { physicalId, "from[VPMRepInstance].to.physicalid", "|"});

						line = command.getResult();
						if(null != line) {
							// Newlines are removed before splitting, so each "|"-separated entry
							// is the physical id of one represented object.
							line = line.replace("\n", "").trim();
							if(line.length() > 0) {
								String[] strings = line.split("\\|");
								if(null != strings && strings.length > 0)
									referenceDrawings = Arrays.stream(strings).collect(Collectors.toList());
							}
						}

						if(null != referenceDrawings) {
							// Drawing was found
							for(Iterator<String> iterator2 = referenceDrawings.iterator(); iterator2.hasNext();){
								String referenceDrawing = iterator2.next();
								command = new MQLCommand();
								command.executeCommand(secondaryContext, "print bus $1 select $2 $3 dump $4", 
										new String[] { referenceDrawing, "type", 
										"attribute[XCADRepExtension.V_CADFileOrigin]", "|"});
								line = command.getResult();

								String reference = null;
								if(null != line) {
									line = line.replace("\n", "").trim();
									if(line.length() > 0) {
										reference = line;
									}
								}

								if(null != reference) {
									// Split to get object type
									String[] strings = reference.trim().split("\\|");
									// A dump of "Drawing|" splits to ["Drawing"] because split
									// drops trailing empty strings, so length > 1 means the
									// drawing has a non-empty origin and only then is rule 1
									// tested.
									if(null != strings && strings.length > 1) {
										// Test 2nd part to check if Drawing extension Origin is present
										String drawingExtOrigin = strings[1]; 
										if(null != drawingExtOrigin && !drawingExtOrigin.isEmpty()) {
											// Object type = Drawing
											if(	"Drawing".compareTo(strings[0])==0) {
												if(!currentFatherExtensionOrigins.contains("SOLIDWORKS")) {
													// Set Out parameter error message
													// A Drawing with Extension Origin is only accepted under a SOLIDWORKS father
													ENOXError eError = new ENOXError();
													eError.setFunctionalAction(ENOXDeclarations.sErrorCheckXCADAggregationRule1);
													List<String> pids = new ArrayList<>();
													pids.add(physicalId);
													eError.setObjectRelatedIdentifierPath(pids);
													eError.setMessage("A Drawing with XCAD Extension cannot be aggregated under a father reference with XCAD Extension");
													((ENOPSUContext)context).addError(eError);
													result = Boolean.FALSE;

													mlogger.error("Check XCAD Aggregation Rule 1 : A Drawing with XCAD Extension: " + 
															referenceDrawing + " under father reference with XCAD Extension: " +
															physicalId);
												}
											}
										}
									}
								}
							} // End for loop
						} // Loop drawing management
						// End Rule 1 management

						if (ENOXDeclarations.DEACTIVATE_CHECH_XCADAGGREGATIONRULES_WITH_BUSOBJECTSELECTLIST)
						{
							// Step 3 : Get all aggregated references for that father reference
							command = new MQLCommand();
							command.executeCommand(secondaryContext, "print bus $1 select $2 $3 dump $4", 
									new String[] { physicalId, "from[VPMInstance].to.physicalid", 
									"from[VPMInstance].to.attribute[XCADExtension.V_CADOrigin]", "|"});

							line = command.getResult();
							if(null != line) {

								// The two-select query only tests for a separator; the origins are
								// then read again below with a single select, so entries line up
								// one per pointed reference.
								if(line.contains("|")) {
									/* We have at least one pointed reference
									 */
									MQLCommand cmd2 = new MQLCommand();
									cmd2.executeCommand(secondaryContext, "print bus $1 select $2 dump $3", 
											new String[] { physicalId, 
											"from[VPMInstance].to.attribute[XCADExtension.V_CADOrigin]", 
											"|"});

									line = cmd2.getResult();

									if(null != line) {
										line = line.replace("\n", "").trim();
										if(line.length() > 0) {
											// Split
											String[] strings = line.trim().split("\\|");
											if(null != strings && strings.length > 0) {
												for(String referenceExtOrigins : strings) {
													// Split .
													String[] strings1 = referenceExtOrigins.split(",");
													if(null != strings1 && strings1.length > 0) {
														// Test first Extension Origin of pointed reference against father Extension Origins
														String portionRefExtOrigin = strings1[0];
														if(!portionRefExtOrigin.isEmpty() && !currentFatherExtensionOrigins.contains(portionRefExtOrigin)) {
															// Set Out parameter error message
															ENOXError eError = new ENOXError();
															eError.setFunctionalAction(ENOXDeclarations.sErrorCheckXCADAggregationRule2);
															List<String> pids = new ArrayList<>();
															pids.add(physicalId);
															eError.setObjectRelatedIdentifierPath(pids);
															eError.setMessage("First CAD Origin: " + portionRefExtOrigin + " of a pointed reference is incompatible with the aggregating reference to be checked with following CAD Origin(s):" + 
																	fatherExtensionOrigins);
															List<String> parameters = new ArrayList<>();
															parameters.add(portionRefExtOrigin);
															parameters.add(fatherExtensionOrigins);
															eError.setInternalParameters(parameters);
															((ENOPSUContext)context).addError(eError);
															result = Boolean.FALSE;

															mlogger.error("Check XCAD Aggregation Rule 2 : First CAD Origin: " + portionRefExtOrigin +
																	" of a pointed reference is incompatible with the aggregating reference to be checked: " + physicalId + "with following CAD Origin(s):" + fatherExtensionOrigins);
														}
													}
												} // End of pointed REferences
											}
										} else if(!currentFatherExtensionOrigins.contains("SOLIDWORKS")) {
											// Pointed references without Extension Origin, father shall be SWKS
											ENOXError eError = new ENOXError();
											eError.setFunctionalAction(ENOXDeclarations.sErrorCheckXCADAggregationRule3);
											List<String> pids = new ArrayList<>();
											pids.add(physicalId);
											eError.setObjectRelatedIdentifierPath(pids);
							
											eError.setMessage("Pointed reference without extension is incompatible with the aggregating reference without CAD Origin SOLIDWORKS.");
											((ENOPSUContext)context).addError(eError);
											result = Boolean.FALSE;

											mlogger.error("Check XCAD Aggregation Rule 3 : Pointed reference without extension is incompatible with the aggregating reference without CAD Origin SOLIDWORKS: " 
													+ physicalId);
											// Skip the check of aggregating references
											continue;
										}
									}
								}
							}

						} // End user choice on BusinessObjectSelectLists or not
						else 
						{
							List<String> attributes = null;
							StringList attrs = null;
							BusinessObjectWithSelectList resultList = null;
							attributes = new ArrayList<>(1);
							attributes.add("from[VPMInstance].to.attribute[XCADExtension.V_CADOrigin]");
							attrs = new StringList(attributes.size());
							attrs.addAll(attributes);
							// A MatrixException from this call is not caught and leaves the
							// method.
							resultList = BusinessObject.getSelectBusinessObjectData(secondaryContext, new String[] { physicalId }, attrs);
							if(null != resultList && resultList.size() > 0) {

								// Parse answer data and test ExtensionOrigins 
								BusinessObjectWithSelect mapSlst = (BusinessObjectWithSelect) resultList.get(0);
								StringList values = mapSlst.getSelectDataList(attributes.get(0));
								// Loop on results and test
								if(null != values) {
									int size = values.size();
									for (int i = 0; i < size; i++) {
										String value = (String)values.elementAt(i);
										// An empty value splits to [""], so a pointed reference
										// without origin reaches the else branch below and is
										// judged by rule 3.
										String[] split =  value.split(",");
										if(null != split && split.length > 0) {
											String aggregatedRefExtOrigin = split[0];
											if(null != aggregatedRefExtOrigin && !aggregatedRefExtOrigin.isEmpty()) {
												if(!currentFatherExtensionOrigins.contains(aggregatedRefExtOrigin)) {
													ENOXError eError = new ENOXError();
													eError.setFunctionalAction(ENOXDeclarations.sErrorCheckXCADAggregationRule2);
													List<String> pids = new ArrayList<>();
													pids.add(physicalId);
													eError.setObjectRelatedIdentifierPath(pids);
													eError.setMessage("First CAD Origin: " + aggregatedRefExtOrigin + " of a pointed reference is incompatible with the aggregating reference to be checked with following CAD Origin(s):" + 
															fatherExtensionOrigins);
													List<String> parameters = new ArrayList<>();
													parameters.add(aggregatedRefExtOrigin);
													parameters.add(fatherExtensionOrigins);
													eError.setInternalParameters(parameters);
													((ENOPSUContext)context).addError(eError);
													result = Boolean.FALSE;

													mlogger.error("Check XCAD Aggregation Rule 2 : First CAD Origin: " + aggregatedRefExtOrigin +
															" of a pointed reference is incompatible with the aggregating reference to be checked: " + physicalId + "with following CAD Origin(s):" + fatherExtensionOrigins);
												}
											} else{
												// Empty extension origin : father shall be SWKS
												if(!currentFatherExtensionOrigins.contains("SOLIDWORKS")) {
													// Set Out parameter error message
													ENOXError eError = new ENOXError();
													eError.setFunctionalAction(ENOXDeclarations.sErrorCheckXCADAggregationRule3);
													List<String> pids = new ArrayList<>();
													pids.add(physicalId);
													eError.setObjectRelatedIdentifierPath(pids);
										
													eError.setMessage("Pointed reference without extension is incompatible with the aggregating reference without CAD Origin SOLIDWORKS.");
													((ENOPSUContext)context).addError(eError);
													result = Boolean.FALSE;

													mlogger.error("Check XCAD Aggregation Rule 3 : Pointed reference without extension is incompatible with the aggregating reference without CAD Origin SOLIDWORKS: " 
															+ physicalId);
												}
											}
										} // Loop on mapping physical id/Extension Origin string 
									}
								}
							}

						} // End user choice on managing origin of related reference/Extension or not

						// Step 4 : check the aggregating references of that reference
						command = new MQLCommand();
						command.executeCommand(secondaryContext, "print bus $1 select $2 $3 dump $4", 
								new String[] { physicalId, "to[VPMInstance].from.physicalid", 
								"to[VPMInstance].from.attribute[XCADExtension.V_CADOrigin]", "|"});

						line = command.getResult();
						if(null != line && line.contains("|")) {
							MQLCommand cmd3 = new MQLCommand();
							cmd3.executeCommand(secondaryContext, "print bus $1 select $2 dump $3", 
									new String[] { physicalId, "to[VPMInstance].from.attribute[XCADExtension.V_CADOrigin]", 
									"|"});
							String[] strings = cmd3.getResult().trim().split("\\|");
							if(null != strings && strings.length > 0) {
								// Rule 4: each entry is the origin list of one aggregating
								// reference, which must contain the origin taken from this
								// component's set.
								for(String aggregatingExtOrigins : strings) {
									Set<String> aggregatingExtensionOrigins = Arrays.stream(aggregatingExtOrigins.split(",")).collect(Collectors.toSet());
									String firstExtOrigin = currentFatherExtensionOrigins.iterator().next();
									if(!aggregatingExtensionOrigins.contains(firstExtOrigin)) {
										// Set Out parameter error message
										ENOXError eError = new ENOXError();
										eError.setFunctionalAction(ENOXDeclarations.sErrorCheckXCADAggregationRule4);
										List<String> pids = new ArrayList<>();
										pids.add(physicalId);
										eError.setObjectRelatedIdentifierPath(pids);
										eError.setMessage("First CAD Origin: " + firstExtOrigin + " of the pointed reference to be checked is incompatible with an aggregating reference with following CAD Origin(s):" + 
												aggregatingExtensionOrigins);
										List parameters = new ArrayList<>();
										parameters.add(firstExtOrigin);
										parameters.add(aggregatingExtensionOrigins);
										eError.setInternalParameters(parameters);
										((ENOPSUContext)context).addError(eError);
										result = Boolean.FALSE;

										mlogger.error("Check XCAD Aggregation Rule 4 : First CAD Origin " + firstExtOrigin +
												" of the pointed reference to be checked:" + physicalId + " is incompatible with an aggregating reference: " + physicalId + "with following CAD Origin(s):" + aggregatingExtensionOrigins);
									}
								}
							}
						}
					} // End of checks for father with Extension Origin
					else
						mlogger.warn("No CAD origin or empty value for " + physicalId);
				}

			} // End for loop on set of father reference
		}

		return result;
	}
}
