package com.lanvebex.enopsu.navigation.services.impl.v1;

import com.lanvebex.dojobservices.DOJobInfo;
import com.lanvebex.dojobservices.PLMDerivedFormatJobServices;
import com.lanvebex.dostreaminformation.ENODOStream;
import com.lanvebex.dostreaminformation.ENODerivedOutputStreamInfoService;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUDictionary;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXBaseType;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXDerivedOutputProperties;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import com.lanvebex.enox.common.services.itf.utility.ENOXJobDerivedOutput;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.generic_modeler.services.itf.utility.ENOXMDError;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import java.lang.reflect.Method;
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
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * Specific implementation for the XCADNavigation services entry point.
 */
public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices {

	private static String PROFILING_GETHASHCODEANDFILENAMEPROPERTIES = "ENOPSUXCADNavigationServices::getHashcodeAndFilenameProperties";
	private static String PROFILING_IPRDXCADOPENSERVICES_GETXCADAUTHORINGFILEMD5ANDFILENAME = "IPrdXCADOpenServices::getXCADAuthoringFileMD5AndFilename";

	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);

	/**
	 * Returns "DODetails" and "JobDetails" lists keyed by the caller's physical ids. Returns null,
	 * without querying, when an argument is null or the context is not an ENOPSUContext.
	 */
	@Override
	public Map<String, List<Map<String, List<Object>>>> getDerivedOutputAndJobStatus(Object iContext,
			Map<String, List<IENOXComponentId>> iPhysicalIdsComponent, boolean isRefresh) throws Exception {
		

		if (null == iContext || null == iPhysicalIdsComponent) {
			return null;
		}

		if (!(iContext instanceof ENOPSUContext)) {
			return null;
		}
		ENOPSUContext lContext = (ENOPSUContext) iContext;
		Context lMqlContext = lContext.getSecondaryContext();

		Map<String, List<String>> lPhysicalidsByType = new HashMap<String, List<String>>();
		for (Map.Entry<String, List<IENOXComponentId>> entry : iPhysicalIdsComponent.entrySet()) {
			String type = entry.getKey();
			List<String> lPhysicalids = new ArrayList<String>();

			for (IENOXComponentId elt : entry.getValue()) {
				lPhysicalids.add(elt.getPublicId());
			}
			lPhysicalidsByType.put(type, lPhysicalids);

			if (mlogger.isDebugEnabled()) {
				mlogger.debug("\t#### Entering ENOPSUNavigationServices::getDerivedOutputAndJobStatus ... ");
				mlogger.debug("\tInput physicalIds: " + lPhysicalids);
			}
		}

		//Start method process
		List<String> lAllPhysicalIdsForDJMandDO = new ArrayList<String>();
		List<String> lPhysicalIdsForDO = new ArrayList<String>();
		List<String> fam_assembly_list = new ArrayList<String>();
		List<String> component_list = new ArrayList<String>();

		// Ids are bucketed by type name, ignoring case. "Component" ids are kept aside so they can
		// be resolved to 3DShapes. Every other type goes to the job-status list. Family and
		// Assembly ids are left out of the derived-output query. Component ids still enter that
		// query here and are swapped for shape ids further down.
		for (Map.Entry<String, List<String>> iEntry : lPhysicalidsByType.entrySet()) {
			String currentType = iEntry.getKey();
			// Holds the caller's list itself, not a copy.
			if ("Component".equalsIgnoreCase(currentType))
				component_list = iEntry.getValue();
			else
				lAllPhysicalIdsForDJMandDO.addAll(iEntry.getValue());

			if ("Family".equalsIgnoreCase(currentType) || "Assembly".equalsIgnoreCase(currentType))
				fam_assembly_list.addAll(iEntry.getValue());
			else
				lPhysicalIdsForDO.addAll(iEntry.getValue());
		}


		
		
		Map<String, String> component_ProductPhysicalID_to_3Dshape_PhysicalID = new HashMap<String, String>();
		if (null != component_list && !component_list.isEmpty()) {
			StringList lSelectStmts = new StringList();
			String physicalidSelect = "physicalid";
			String shape3DphysicalidSelect = "from[VPMRepInstance].to[3DShape].physicalid";
			String Vusage = "from[VPMRepInstance].to[3DShape].attribute[PLMEntity.V_usage]";
			
			lSelectStmts.add(physicalidSelect);
			lSelectStmts.add(shape3DphysicalidSelect);
			lSelectStmts.add(Vusage);
			
			String[] array = component_list.toArray(new String[component_list.size()]);
			BusinessObjectWithSelectList selectedResult = BusinessObject.getSelectBusinessObjectData(lMqlContext, array,
					lSelectStmts, false);
			
			if(selectedResult!=null) {
				
				BusinessObjectWithSelect bws;
				String id_Product="",id_3Dshape="",string_Vusage="";
				for(Iterator iterator = selectedResult.iterator(); iterator.hasNext();) {
					bws = (BusinessObjectWithSelect)iterator.next();
					if(bws!=null) { 
						id_Product = (String)bws.getSelectData(physicalidSelect);
						id_3Dshape = (String)bws.getSelectData(shape3DphysicalidSelect);
						string_Vusage = (String)bws.getSelectData(Vusage);
						// The match on "3DPart" is case-sensitive. A component whose shape has any
						// other usage gets no mapping, and so gets no job-status entry.
						if(string_Vusage.equals("3DPart")) {
							mlogger.info("## One 3DShape retrieved, pid : "+id_3Dshape+", VUsage : "+string_Vusage+". Pid VPMReference : "+id_Product);
							component_ProductPhysicalID_to_3Dshape_PhysicalID.put(id_Product, id_3Dshape);
						}
					}	
				}
				
			}
			
		}
		// Component product ids are never added to the job-status list directly. Only their
		// "3DPart" shape ids are added, so jobs are reported for the shape and not the product.
		lAllPhysicalIdsForDJMandDO.addAll(component_ProductPhysicalID_to_3Dshape_PhysicalID.values());
		// A component's product id is swapped for its 3DShape id in the derived-output query, so
		// outputs are looked up on the shape. Only the first occurrence is removed, and the shape
		// id is appended at the end, so list order is not kept. Components without a "3DPart"
		// shape keep their product id here.
		for(String iterator_1 : component_ProductPhysicalID_to_3Dshape_PhysicalID.keySet()) {
			if(lPhysicalIdsForDO.contains(iterator_1)) {
				lPhysicalIdsForDO.remove(iterator_1);
				lPhysicalIdsForDO.add(component_ProductPhysicalID_to_3Dshape_PhysicalID.get(iterator_1));
			}
		}
		//     DERIVED OUTPUT SERVICE CALL   

		mlogger.info("Entering getDerivedOutputInformation() API--->");
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null)
			profiler = profilerRegistry
					.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETDERIVEDOUTPUTANDJOBSTATUS);

		ArrayList<String> iAttributesForDO = null;
		Map<String, List<ENODOStream>> lDOInfoMap = null;

		Map<String, List<Map<String, List<Object>>>> lBercetileMap = new HashMap<String, List<Map<String, List<Object>>>>();
		List<Map<String, List<ENOXDerivedOutputProperties>>> lJobDetailsDOList = new ArrayList<Map<String, List<ENOXDerivedOutputProperties>>>();
		List<Map<String, List<ENOXJobDerivedOutput>>> lJobDetailsList = new ArrayList<Map<String, List<ENOXJobDerivedOutput>>>();
		Map<String, List<ENOXDerivedOutputProperties>> lJobDetailsDOListMaps = null;
		Map<String, List<ENOXJobDerivedOutput>> lJobDetailsListMaps = null;
		try {
			iAttributesForDO = new ArrayList<String>();
			iAttributesForDO.add("filename");
			iAttributesForDO.add("format");
			iAttributesForDO.add("isSync");

			if (mlogger.isDebugEnabled()) {
				mlogger.info("Input to getDerivedOutputInformation() API lPhysicalIdsForDO --->" + lPhysicalIdsForDO
						+ " iAttributesForDO --->" + iAttributesForDO);
			}

			ENODerivedOutputStreamInfoService lDOService = new ENODerivedOutputStreamInfoService(lMqlContext);

			lDOInfoMap = lDOService.getDerivedOutputInformation(lPhysicalIdsForDO, iAttributesForDO);
			lJobDetailsDOListMaps = new HashMap<String, List<ENOXDerivedOutputProperties>>();
			lJobDetailsListMaps = new HashMap<String, List<ENOXJobDerivedOutput>>();
	
			
			
			
			//Feed derived outputs list
			List<ENODOStream> lListOfDerivedOutputs;
			String physicalIDWithoutVUsage = null;
			// Result keys that are 3DShape ids are mapped back to the product id the caller
			// passed, so the output is keyed by input ids. This is a linear scan of the shape map
			// for each entry. Keys that are not shapes pass through unchanged.
			for (Map.Entry<String, List<ENODOStream>> entry : lDOInfoMap.entrySet()) {
				String physicalIDWithVUsage = entry.getKey();
				physicalIDWithoutVUsage=physicalIDWithVUsage;
				
				
				for (Map.Entry<String, String> product_to_shape : component_ProductPhysicalID_to_3Dshape_PhysicalID.entrySet()) {
					String shapeID = product_to_shape.getValue();
					String productID = product_to_shape.getKey();
					if(physicalIDWithoutVUsage.equals(shapeID))
						physicalIDWithoutVUsage=productID;
				}
				lListOfDerivedOutputs = entry.getValue();
				for (ENODOStream lDOStream : lListOfDerivedOutputs) {
					ENOXDerivedOutputProperties lDO = new ENOXDerivedOutputProperties();
					String runtimeview = lDOStream.getType();
					boolean issynced = lDOStream.getSynchroStatus();
					String docname = lDOStream.getName();
					lDO.setIssync(issynced);
					lDO.setDoFileName(docname);
					lDO.setFormat(runtimeview);
					List<ENOXDerivedOutputProperties> lWrapperlist = lJobDetailsDOListMaps.get(physicalIDWithoutVUsage);
					if (null == lWrapperlist)
						lWrapperlist = new ArrayList<ENOXDerivedOutputProperties>();
					lWrapperlist.add(lDO);
					lJobDetailsDOListMaps.put(physicalIDWithoutVUsage, lWrapperlist);

				}
				lJobDetailsDOList.add(lJobDetailsDOListMaps);

			}
			// Family and Assembly ids were not queried for derived outputs. They are listed here
			// with empty lists so they still appear in the result.
			Map<String, List<ENOXDerivedOutputProperties>> lFamAssemblyDOMap = new HashMap<String, List<ENOXDerivedOutputProperties>>();
			for(String iterator : fam_assembly_list) 
				lFamAssemblyDOMap.put(iterator,new ArrayList<ENOXDerivedOutputProperties>());
			
			lJobDetailsDOList.add(lFamAssemblyDOMap);

			PLMDerivedFormatJobServices lJobDerivedFormatServices = new PLMDerivedFormatJobServices(lMqlContext);
			Map<String, List<DOJobInfo>> lDOJobState = lJobDerivedFormatServices.getDOJobStatus(lMqlContext, lAllPhysicalIdsForDJMandDO,
					isRefresh);
						
			
			//Feed job details list
			List<DOJobInfo> lListOfJobOutputs;
			for (Map.Entry<String, List<DOJobInfo>> entry : lDOJobState.entrySet()) {
				String physicalIDWithVUsage = entry.getKey();
				physicalIDWithoutVUsage=physicalIDWithVUsage;	
				for (Map.Entry<String, String> product_to_shape : component_ProductPhysicalID_to_3Dshape_PhysicalID.entrySet()) {
					String shapeID = product_to_shape.getValue();
					String productID = product_to_shape.getKey();
					if(physicalIDWithoutVUsage.equals(shapeID))
						physicalIDWithoutVUsage=productID;
				}
				lListOfJobOutputs = entry.getValue();
				for (DOJobInfo lDOStream : lListOfJobOutputs) {
					
					String jobName   = lDOStream.getJobName();
					String jobStatus =lDOStream.getStatus();
					String docFormat =lDOStream.getTargetType();
					
					// Only the job name and target format are filled in. The status is set
					// separately just below.
					ENOXJobDerivedOutput lJobFormat = new ENOXJobDerivedOutput(jobName,"",null,null,"",
							docFormat,null,null,null,null,"");
					lJobFormat.setJobStatus(jobStatus);
					
					List<ENOXJobDerivedOutput> lWrapperlist = lJobDetailsListMaps.get(physicalIDWithoutVUsage);
					if (null == lWrapperlist)
						lWrapperlist = new ArrayList<ENOXJobDerivedOutput>();
					lWrapperlist.add(lJobFormat);
					lJobDetailsListMaps.put(physicalIDWithoutVUsage, lWrapperlist);
				}
			lJobDetailsList.add(lJobDetailsListMaps);
			}
			
			
			

			// Raw casts let the typed lists fit the declared value type of the result map.
			lBercetileMap.put("DODetails", (List) lJobDetailsDOList);
			lBercetileMap.put("JobDetails", (List) lJobDetailsList);

		} catch (Exception e) {
			
			e.printStackTrace();
			// The exception is printed and rethrown, so callers still see the original failure.
			throw e;
		}

		//End method process
		return lBercetileMap;
	}

	private void completeWithGenericModelerXCADPropertiesPerType(IENOXContext iContext,
			Map<ENOXBaseType, Set<IENOXObjectId>> iStartingCompletionElementObjectIdentifiersPerBaseType,
			Map<IENOXObjectId, Map<String, Object>> iPropertiesPerElementObjectIdentifier)
			throws Exception {

		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null)
			profiler = profilerRegistry.get(
					ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_COMPLETEWITHGENERICMODELERXCADPROPERTIESPERTYPE);

		if (mlogger.isDebugEnabled()) {
			mlogger.debug("\t\t\t#### Entering ENOPSUXCADNavigationServices::completeWithGenericModelerXCADPropertiesPerType ... ");
			mlogger.debug("\t\t\t\tInput StartingCompletionElementObjectIdentifiersPerBaseType size is  : "
					+ iStartingCompletionElementObjectIdentifiersPerBaseType.size());
			mlogger.debug("\t\t\t\tInput PropertiesPerElementObjectIdentifier size is  : "
					+ iPropertiesPerElementObjectIdentifier.size());
		}

		try {
			for (ENOXBaseType lBaseType : iStartingCompletionElementObjectIdentifiersPerBaseType.keySet()) {

				String lSymbolicType = lBaseType.getSymbolicType();

				// This path handles only generic symbolic types. Internally supported types must
				// be rejected before any modeler lookup.
				if (ENOXDeclarations.sINTERNALY_SUPPORTED_SYMBOLICTYPE.contains(lSymbolicType)) {
					throw new Exception(
							"Symbolic type is a supported type. Must not be called with generic links ...");
				}

				// The modeler class name is looked up by this key in the resources map. A missing
				// entry fails the whole call.
				String lKey = "ENOXSymbolicType.Mapping.ModelerNavigationClass." + lSymbolicType;

				mlogger.debug("\t\t\t\tDo invocation with key ... " + lKey);

				if (ENOPSUDeclarations.sENOPSURESOURCES.containsKey(lKey)) {

					Set<IENOXObjectId> lIdsOfTheType = iStartingCompletionElementObjectIdentifiersPerBaseType
							.get(lBaseType);

					Map<String, Map<String, Object>> lFilteredModValuesPerElementIdentifier = new HashMap<String, Map<String, Object>>();
					Map<String, Map<String, IENOXProperty>> lUserAttrValuesPerElementObjectIdentifier = new HashMap<String, Map<String, IENOXProperty>>();
					Map<String, IENOXObjectId> lObjectIdsPerElementIdentifier = new HashMap<String, IENOXObjectId>();

					for (IENOXObjectId lIterGlobal : lIdsOfTheType) {

						Map<String, Object> lPropertiesForThatElement = null;

						String lPersistantIdentifier = lIterGlobal.getPublicId();
						lObjectIdsPerElementIdentifier.put(lPersistantIdentifier, lIterGlobal);

						lPropertiesForThatElement = iPropertiesPerElementObjectIdentifier.get(lIterGlobal);

						// Every requested id must have a properties entry. A single missing entry
						// aborts processing of all types.
						if (null == lPropertiesForThatElement) {
							throw new Exception("Null XCCAD properties for identifier: " + lIterGlobal.getPublicId());
						}

						Map<String, IENOXProperty> lInternalAttrs = (Map<String, IENOXProperty>) lPropertiesForThatElement
								.get("InternalAttributes");
						Map<String, Object> lInternalAttrsModels = new HashMap<String, Object>();
						Map<String, IENOXProperty> lUserAttrs = null;
						Map<String, String> lNameTranslator = null;
						// Component ids use the reference dictionary and all other ids use the
						// instance one. Names missing from the dictionary are passed through
						// unchanged.
						if (lIterGlobal instanceof IENOXComponentId) {
							lNameTranslator = ENOPSUDictionary.XCAD_ATTR_NAMES;
						} else {
							lNameTranslator = ENOPSUDictionary.XCAD_ATTR_NAMES_INST;
						}
						String lModNameEquivalent = null;
						for (String iKey : lInternalAttrs.keySet()) {
							lModNameEquivalent = iKey;
							if (lNameTranslator.containsKey(iKey)) {
								lModNameEquivalent = (String) lNameTranslator.get(iKey);
							}
							lInternalAttrsModels.put(lModNameEquivalent, lInternalAttrs.get(iKey).getPropertyValue());
						}

						lFilteredModValuesPerElementIdentifier.put(lPersistantIdentifier, lInternalAttrsModels);

						lUserAttrs = (Map<String, IENOXProperty>) lPropertiesForThatElement
								.get("UserAttributes");
						Map<String, Object> lUserAttrsModels = new HashMap<String, Object>();
						for (String iKey : lUserAttrs.keySet()) {

							lModNameEquivalent = iKey;

							lUserAttrsModels.put(lModNameEquivalent, lUserAttrs.get(iKey).getPropertyValue());

						}

						// The modeler receives user attributes as the IENOXProperty maps
						// themselves, under their original names. Internal attributes, by
						// contrast, are passed as plain values under translated names.
						lUserAttrValuesPerElementObjectIdentifier.put(lPersistantIdentifier, lUserAttrs);

					}

					String modelerClassName = (String) ENOPSUDeclarations.sENOPSURESOURCES.get(lKey);
					Class modelerNav = Class.forName(modelerClassName);

					Object modelerInstance = modelerNav.newInstance();
					String methodName = "completeWithGenericModelerXCADProperties";

					// The reflective lookup needs a public method with exactly the signature
					// (Context, Map, Map, Map, Map, List). The class also needs a public
					// no-argument constructor for newInstance. Changing either side breaks the
					// call at runtime with NoSuchMethodException or an instantiation error.
					Class[] methodParameters = new Class[6];
					methodParameters[0] = Class.forName("matrix.db.Context");
					methodParameters[1] = Class.forName("java.util.Map");
					methodParameters[2] = Class.forName("java.util.Map");
					methodParameters[3] = Class.forName("java.util.Map");
					methodParameters[4] = Class.forName("java.util.Map");
					methodParameters[5] = Class.forName("java.util.List");
					

					Method oMethod = modelerNav.getMethod(methodName, methodParameters);
					Object[] argValues = new Object[6];

					// These two maps are outputs. The modeler fills them with attribute values to
					// write back, keyed by public id, and the loops below apply them.
					Map<String, Map<String, Object>> lModResetedInternalAttributesPerElementIdentifier = new HashMap<String, Map<String, Object>>();
					Map<String, Map<String, Object>> lModResetedUserAttributesPerElementIdentifier = new HashMap<String, Map<String, Object>>();

					argValues[0] = ((ENOPSUContext) iContext).getSecondaryContext();
					argValues[1] = lFilteredModValuesPerElementIdentifier;
					argValues[2] = lUserAttrValuesPerElementObjectIdentifier;
					argValues[3] = lModResetedInternalAttributesPerElementIdentifier;
					argValues[4] = lModResetedUserAttributesPerElementIdentifier;

					List<ENOXMDError> mdErrorList = new ArrayList<>();
					argValues[5] = mdErrorList;
					
					mlogger.debug(
							"\t\t\t\tInvoke completeWithGenericModelerXCADProperties() from class " + modelerClassName);

					try {
						oMethod.invoke(modelerInstance, argValues);
						
						if (!mdErrorList.isEmpty()) {
							for (ENOXMDError mdError : mdErrorList) {
								ENOXError xcadError = new ENOXError();
								xcadError.setFunctionalAction(ENOXDeclarations.sErrorCompleteWithGenericModelerXCADProperties);
								xcadError.setObjectRelatedIdentifierPath(mdError.getObjectIdsOrPathIds());
								xcadError.setMessage(mdError.getErrorMessage());
								xcadError.setInternalParameters(mdError.getInternalParameters());
								((ENOPSUContext) iContext).addError(xcadError);
								
								if (mlogger.isTraceEnabled()) {
									mlogger.trace("\t\t\t\t#### New error found completing with generic modeler xcad properties .... ");
									mlogger.trace("\t\t\t\tMessage : " + mdError.getErrorMessage());
								}
							}
						}
						
					} catch (Exception lEx) {
						String message = lEx.getMessage();
						// Method.invoke wraps exceptions thrown by the target in
						// InvocationTargetException, which often has no message of its own. In
						// that case the cause's message is used.
						if(message == null)
						{
							Throwable ParentEx = lEx.getCause();
							if(ParentEx != null)
							{
								message = ParentEx.getMessage();
							}
						}
						ENOXError xcadError = new ENOXError();
						xcadError.setFunctionalAction(ENOXDeclarations.sErrorCompleteWithGenericModelerXCADProperties);
						xcadError.setMessage(message);
						((ENOPSUContext) iContext).addError(xcadError);
						
						if (mlogger.isTraceEnabled()) {
							mlogger.trace("\t\t\t\t#### New error found completing with generic modeler xcad properties .... ");
							mlogger.trace("\t\t\t\tMessage : " + message);
						}
					}


					// Write-back of internal attributes goes through the same name translation as
					// on input. Only attributes already present on the element are replaced, so
					// names the modeler invents are ignored. The key set is never grown while it
					// is being iterated.
					for (String lKeyObjectId : lModResetedInternalAttributesPerElementIdentifier.keySet()) {
						Map<String, Object> lAttrNameValuesForObjectId = lModResetedInternalAttributesPerElementIdentifier
								.get(lKeyObjectId);
						IENOXObjectId lObjectId = lObjectIdsPerElementIdentifier.get(lKeyObjectId);
						Map<String, Object> lPropertiesForThatElement = iPropertiesPerElementObjectIdentifier.get(lObjectId);
						Map<String, IENOXProperty> lInternalAttrs = (Map<String, IENOXProperty>) lPropertiesForThatElement
								.get("InternalAttributes");
						Map<String, String> lNameTranslator = null;
						if (lObjectId instanceof IENOXComponentId) {
							lNameTranslator = ENOPSUDictionary.XCAD_ATTR_NAMES;
						} else {
							lNameTranslator = ENOPSUDictionary.XCAD_ATTR_NAMES_INST;
						}
						for (String iKey : lInternalAttrs.keySet()) {
							String lModNameEquivalent = iKey;
							if (lNameTranslator.containsKey(iKey)) {
								lModNameEquivalent = (String) lNameTranslator.get(iKey);
							}
							if (lAttrNameValuesForObjectId.containsKey(lModNameEquivalent)) {

								// Only STRING-typed attributes are overwritten, because the
								// replacement is always built as a STRING property. Other types
								// keep their old value and only log an error.
								if(lInternalAttrs.get(iKey).getPropertyType() != IENOXProperty.TYPE.STRING)
								{
									mlogger.error("\t\t\t\t#### Internal attribute not reset since its property type is not STRING: " + iKey );
								}
								else
								{
									IENOXProperty lProperty = ENOXServicesProvider.createProperty(
											ENOXDeclarations.sENOPSUModelName, iContext,
											IENOXProperty.TYPE.STRING, iKey,
											lAttrNameValuesForObjectId.get(lModNameEquivalent),
											IENOXProperty.FORMAT.STRING);
									lInternalAttrs.put(iKey, lProperty);
								}
							}
							
						}

					}

					// Unlike internal attributes, every user attribute returned by the modeler is
					// written back, including names the element did not have before.
					for (String lKeyObjectId : lModResetedUserAttributesPerElementIdentifier.keySet()) {
						Map<String, Object> lAttrNameValuesForObjectId = (Map<String, Object>) lModResetedUserAttributesPerElementIdentifier
								.get(lKeyObjectId);
						IENOXObjectId lObjectId = lObjectIdsPerElementIdentifier.get(lKeyObjectId);
						Map<String, Object> lPropertiesForThatElement = iPropertiesPerElementObjectIdentifier.get(lObjectId);
						Map<String, IENOXProperty> lUserAttrs = (Map<String, IENOXProperty>) lPropertiesForThatElement
								.get("UserAttributes");
						for (String iKey : lAttrNameValuesForObjectId.keySet()) {
							IENOXProperty lProperty = ENOXServicesProvider.createProperty(
									ENOXDeclarations.sENOPSUModelName, iContext, IENOXProperty.TYPE.STRING, iKey,
									lAttrNameValuesForObjectId.get(iKey), IENOXProperty.FORMAT.STRING);
							lUserAttrs.put(iKey, lProperty);
						}
					}

				} else {
					throw new Exception("No modeler entry found for symbolic type: " + lSymbolicType);
				}
			}

			mlogger.debug(
					"\t\t\t#### Ending ENOPSUXCADNavigationServices::completeWithGenericModelerXCADPropertiesPerType ... ");

		} catch (Exception E) {
			throw E;
		}

	}

	/**
	 * Adds an MD5 hashcode and the authoring file name to the internal attributes of each
	 * component returned by the XCAD open services. Empty maps are allowed, but every argument
	 * must be non-null.
	 */
	private void getHashcodeAndFilenameProperties(IENOXContext iContext,
			Map<IENOXObjectId, Map<String, Object>> iComponentProperties,
			Map<String, IENOXObjectId> iComponentIdentifiersPerPhysicalIdentifier,
			Map<INavBusObject, INavBusObject> iComponentOccurrencesMapPerComponent) throws Exception {

		if (null == iContext || null == iComponentProperties || null == iComponentIdentifiersPerPhysicalIdentifier
				|| null == iComponentOccurrencesMapPerComponent) {
			throw new Exception("Null or empty mandatory argument for getHashcodeAndFilenameProperties");
		}

		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null) {
			profiler = profilerRegistry.get(PROFILING_GETHASHCODEANDFILENAMEPROPERTIES);
		}

		Context lMqlContext = ((ENOPSUContext) iContext).getSecondaryContext();

		if (profiler != null) {
			profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_GETXCADAUTHORINGFILEMD5ANDFILENAME);
		}

		HashMap<INavBusObject, HashMap<String, String>> lMD5AndFileNamesMap = null;

		//Only if iComponentOccurrencesMapPerComponent is not empty
		if (!iComponentOccurrencesMapPerComponent.isEmpty()) {
			lMD5AndFileNamesMap = mPrdXCADOpenServices.getXCADAuthoringFileMD5AndFilename(lMqlContext,
					iComponentOccurrencesMapPerComponent);
		}

		if (lMD5AndFileNamesMap != null) {
			for (Map.Entry<INavBusObject, HashMap<String, String>> lEntry : lMD5AndFileNamesMap.entrySet()) {
				INavBusObject lNavComponent = lEntry.getKey();
				HashMap<String, String> hashcodeAndFileNameMap = lEntry.getValue();
				// Every returned component is expected to be an IOxIdentifiable. Its physical id
				// is the link back to the caller's object id.
				String lComponentPhysicalid = ((IOxIdentifiable) lNavComponent).getOxid().getPhysicalid();

				IENOXObjectId lEquivalentId = iComponentIdentifiersPerPhysicalIdentifier.get(lComponentPhysicalid);

				// A component with no hashcode/filename entry is skipped silently. A component
				// that has an entry but no matching id throws.
				if (hashcodeAndFileNameMap != null) {
					String hashCode = hashcodeAndFileNameMap.get("MD5");

					String fileName = hashcodeAndFileNameMap.get("Filename");

					if (lEquivalentId != null) {

						Map<String, Object> lPropertiesForTheOccurrence = (iComponentProperties.get(lEquivalentId));

						// Elements without properties or without an InternalAttributes map are
						// skipped without error.
						if (lPropertiesForTheOccurrence != null) {

							lPropertiesForTheOccurrence = (Map<String, Object>) lPropertiesForTheOccurrence
									.get("InternalAttributes");

							if (lPropertiesForTheOccurrence != null) {
								IENOXProperty lPropertyHashCode = ENOXServicesProvider.createProperty(
										ENOXDeclarations.sENOPSUModelName, iContext, IENOXProperty.TYPE.STRING,
										ENOXDeclarations.sHashcode, hashCode, IENOXProperty.FORMAT.STRING);

								// A null result from createProperty leaves any existing value in
								// place.
								if (null != lPropertyHashCode) {
									lPropertiesForTheOccurrence.put(ENOXDeclarations.sHashcode, lPropertyHashCode);
								}

								IENOXProperty lPropertySourceFileName = ENOXServicesProvider.createProperty(
										ENOXDeclarations.sENOPSUModelName, iContext, IENOXProperty.TYPE.STRING,
										ENOXDeclarations.sXCADFileName, fileName, IENOXProperty.FORMAT.STRING);

								if (null != lPropertySourceFileName) {
									lPropertiesForTheOccurrence.put(ENOXDeclarations.sXCADFileName,
											lPropertySourceFileName);
								}

							}
						}
					} else {
						throw new Exception("Cannot get custom data for " + lComponentPhysicalid
								+ ". Corresponding object not found from paths.");
					}
				}

			}
		}

		return;
	}

}
