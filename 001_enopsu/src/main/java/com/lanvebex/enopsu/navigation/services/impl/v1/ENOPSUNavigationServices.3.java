package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enong.foundation.ParametrizationAttributesReader;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUDictionary;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Navigation service that gathers ENOX properties for nav bus objects and connections. It does so
 * through a bulk public-attribute read followed by separate per-attribute computations.
 */
public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices implements IENOXNavigationServices
{
	/**
	 * Profiler names
	 */
	private static String PROFILING_GETCGR = "IENOXNavigationServices: getCGR";
	private static String PROFILING_PARSERESULTGETNAVBUSPUBLICATTRIBUTES = "ENOPSUNavigationServices::parseResultGetNavBusPublicAttributes";
	private static String PROFILING_GETENOXOBJECTPROPERTIESFROMPUBLIATTRIBUTES = "ENOPSUNavigationServices::getENOXObjectPropertiesFromPublicAttributes";
	private static String PROFILING_GETINDIVIDUALSTAMPPROPERTIES = "ENOPSUNavigationServices::getIndividualStampProperties";
	private static String PROFILING_GETBRANCHIDPROPERTIES = "ENOPSUNavigationServices::getBranchIdProperties";
	private static String PROFILING_GETPOSITIONPROPERTIES = "ENOPSUNavigationServices::getPositionProperties";
	private static String PROFILING_GETTREEORDERPROPERTIES = "ENOPSUNavigationServices::getTreeOrderProperties";
	private static String PROFILING_GETINTERFACEPROPERTIES = "ENOPSUNavigationServices::getInterfaceProperties";
	private static String PROFILING_GETBOUNDINGBOXPROPERTIES = "ENOPSUNavigationServices::getBoundingBoxProperties";
	private static String PROFILING_GETCADEXTENSIONFOR3DEXPATTRIBUTES = "ENOPSUNavigationServices::getCADExtensionAttributes";
	private static String PROFILING_GETCLASSIFICATIONATTRIBUTES = "ENOPSUNavigationServices::getClassificationAttributes";
	private static String PROFILING_GETLASTMODIFIEDBYROPERTY = "ENOPSUNavigationServices::getLastModifiedByProperty";
	private static String PROFILING_GETTEMPLATEPROPERTIES = "ENOPSUNavigationServices::getTemplateProperties";
	private static String PROFILING_GETCOMPUTEDATTRIBUTES = "ENOPSUNavigationServices::getComputedAttributes";
	private static String PROFILING_GETIPPROTECTIONATTRIBUTES = "ENOPSUNavigationServices::getIPProtectionAttributes";
	private static String PROFILING_GETLIBRARIESANDBOOKMARKS = "ENOPSUNavigationServices::getLibrariesAndBookmarks";
	protected static String PROFILING_GETENOXPROPERTIES_BULK_USERATTRIBUTES_WITHOUT_STRUCTURE_INFO = "ENOPSUNavigationServices::getENOXProperties_Bulk_UserAttributes_Without_StructureInfo";
	protected static String PROFILING_IPRDXCADOPENSERVICES_GETNAVBUSPUBLICATTRIBUTESFROMTYPES = "IPrdXCADOpenServices::getNavBusPublicAttributesFromTypes";
	private static String PROFILING_IATTRIBUTEACCESS_GETNAVBUSPUBLICATTRIBUTES_BULK = "IAttributesAccess.getNavBusPublicAttributes_bulk";

	/**
	 * LOGGER MANAGEMENT
	 */
	private static final XLogger	mlogger	= XLoggerFactory.getXLogger(ENOPSUNavigationServices.class);

	/**
	 * REST Input types need to be filtered as real objects
	 */
	private static final Set<String> TYPES_TO_FILTER = new HashSet<>( Arrays.asList(new String[]{"SpecificationDocument"})) ;

	/**
	 * Categories of attributes: component, instance or filter
	 * 
	 */
	protected static enum EAttributeKind
	{
		/**
		 * COMPONENT covers business objects other than filters, INSTANCE covers connections, and
		 * FILTER covers the filter type.
		 */
		COMPONENT, INSTANCE, FILTER;
	}

	/**
	 * Retrieve the ENOX properties of the given nav bus objects and connections.
	 * 
	 * @param context
	 * @param navBusObjects
	 *            Collection of navBusObjects
	 * @param navBusConnections
	 *            Collection of navBusConnections
	 * @param internalAttributes
	 *            : identifier of all the attributes to be retrieved.
	 * @param userAttributesPerType
	 * @param parameters
	 * @param idsByKey
	 * 
	 * @return a map with the ENOX objects and their attributes Map<IENOXObjectId,MAP<String,Object>>
	 * @throws Exception
	 */
	protected Map<IENOXObjectId, Map<String, Object>> getENOXProperties(
			IENOXContext context
			, Set<INavBusObject> navBusObjects
			, Set<INavBusConnection> navBusConnections
			, Map<String, List<String>> internalAttributes
			, Map<String, List<String>> userAttributesPerType
			, Map<String, Object> parameters
			, Map<String, IENOXObjectId> idsByKey
	) throws Exception
	{
		// The parameter is already typed IENOXContext, so this test fails only when context is
		// null.
		if ( !(context instanceof IENOXContext) )
		{
			throw new Exception("Context object doesn't implement IENOXContext");
		}

		if ( navBusObjects == null )
		{
			throw new Exception("List of input nav bus objects is null");
		}

		if ( navBusConnections == null )
		{
			throw new Exception("List of input nav bus connections is null");
		}

		if ( internalAttributes == null )
		{
			throw new Exception("Internal attributes list can not be null");
		}

		if ( mlogger.isDebugEnabled() )
		{
			mlogger.debug("\t\t\t\t\t#### Entering ENOPSUNavigationServices::getENOXProperties ... ");
			mlogger.debug("\t\t\t\t\t\tInput all navbus object size is : " + navBusObjects.size());
			mlogger.debug("\t\t\t\t\t\tInput all navbus connection size is : " + navBusConnections.size());
			if ( userAttributesPerType != null )
			{
				mlogger
						.debug("\t\t\t\t\t\tInput UserAttributesPerRealtype size is  : " + userAttributesPerType.size());
			}
			if ( parameters != null )
			{
				mlogger.debug("\t\t\t\t\t\tInput Parameters size is  : " + parameters.size());
			}
		}

		//get the profiler for perf management
		ProfilerRegistry prfile = ProfilerRegistry.getThreadContextInstance();

		// Without a profiler registry on this thread this stays null, and every profiling call
		// below is skipped.
		Profiler profilingXCADProperties = null;

		if ( prfile != null )
		{
			profilingXCADProperties = prfile.get(PROFILING_GETENOXPROPERTIES_BULK_USERATTRIBUTES_WITHOUT_STRUCTURE_INFO);
		}

		// The context must be an ENOPSUContext, not just any IENOXContext: another implementation
		// fails here with a ClassCastException. The secondary Context it yields is what every
		// dictionary and attribute call below runs on.
		Context oContext = ((ENOPSUContext) context).getSecondaryContext();

		//result 
		Map<IENOXObjectId, Map<String, Object>> enoxProperties = new HashMap<IENOXObjectId, Map<String, Object>>();

		//aggregate the navbusObject and navbusconnection
		Set<INavBus> navbusSet = new HashSet<>();
		navbusSet.addAll(navBusObjects);
		navbusSet.addAll(navBusConnections);

		// Defaults to false when parameters is null or the intended-list flag is absent.
		boolean ignoreRestrictedReadAttribute = false;

		Set<INavBus> filteredNavBuses = new HashSet<INavBus>();
		
		Set<String> realtypes = new HashSet<String>();
		
		for(INavBus navBus : navbusSet) {
			String type = ((IOxIdentifiable) navBus).getOxid().getType();
			if (!TYPES_TO_FILTER.contains(type)) {
				// Only buses whose type is outside TYPES_TO_FILTER reach the defined-list request,
				// and only their types are resolved in the dictionary. For example, a
				// SpecificationDocument bus adds nothing to realtypes.
				filteredNavBuses.add(navBus);
				realtypes.add(type);
			}
		}
		
		mlogger.debug("                     Real types set size is : " + realtypes.size());
		Set<String> extensionsParamList = null;
		Set<String> typesParamList = null;

		if ( parameters != null )
		{
			//read whether the attributes are requested with an intended list
			Boolean bIgnoreRestrictedReadAttribute = (Boolean) parameters
					.get(ENOXDeclarations.sAttributesRequestWithIntentedListParameter);

			if ( bIgnoreRestrictedReadAttribute != null )
			{
				ignoreRestrictedReadAttribute = bIgnoreRestrictedReadAttribute.booleanValue();

			}

			Set<String> extensions = (Set<String>) parameters.get("ExtensionsListParameterForRetrievingIndexToDBMappin");
			if ( extensions != null )
			{
				extensionsParamList = extensions;
			}

			Set<String> types = (Set<String>) parameters.get("TypesListParameterForRetrievingIndexToDBMapping");
			if ( types != null )
			{
				typesParamList = types;

				//keep only the types of the input objects
				typesParamList.retainAll(realtypes);

			}			
		}

		AttributesMapping attributesMapping = buildPSUAttributesFromEnoxInternalAttributes ( internalAttributes , ignoreRestrictedReadAttribute );

		//get the different set of attributes
		Set<String> componentPublicAttributes = new HashSet<String>(attributesMapping.getRequestedDbAttributes(EAttributeKind.COMPONENT));
		Set<String> instancePublicAttributes = new HashSet<String>(attributesMapping.getRequestedDbAttributes(EAttributeKind.INSTANCE));
		Set<String> filterPublicAttributes = new HashSet<String>(attributesMapping.getRequestedDbAttributes(EAttributeKind.FILTER));
		Map<String, String> additionnalAttrMapping = new HashMap<>();
		// the additional attributes mapping is not read in xCAD context
		if (!((ENOPSUContext) context).isXCADContext()) {

			// The full mapping is read only when neither list was given. If either list is
			// present, the directed read gets both, and one of them may be null.
			if(( extensionsParamList ==  null ) &&
					(typesParamList == null ))
			{
				additionnalAttrMapping= ParametrizationAttributesReader.getAdditionalAttributesMappingData(oContext);
			}
			else{//need directed mapping
				//Retrieve list of additional attributes with their associated mapping 
				// filter on extensions and types 			
				additionnalAttrMapping= ParametrizationAttributesReader.getAdditionalAttributesMappingData(oContext,typesParamList, extensionsParamList);
			}				
		}

		//current dictionary class
		IPLMDictionaryPublicClassItf itfCurrent = null;

		Map<INavBus, Map<String, Object>> resultsBulk = null;

		//cache PLM attributes per types name.
		Map plmAttributesMap = new HashMap();		
		// The defined-list path asks only for the attributes computed per type below, and only for
		// the filtered buses. The other path passes a null list, which fetches the widest set, and
		// it sends every input bus, including filtered types.
		if ((ignoreRestrictedReadAttribute && !ENOXDeclarations.ACTIVATE_GETNAVBUSATTRBULK_WITH_NULL_LIST) || ENOXDeclarations.ACTIVATE_GETNAVBUSATTRBULK_WITH_DEFINED_LIST) {
			mlogger.info("to call getNavBusPublicAttributes_bulk with defind list");
			//new version with defined list of private or public attributes

			resultsBulk = new HashMap<>();

			//take care of aggregated attributes
			if (componentPublicAttributes.contains(ENOPSUDeclarations.SYMBOLICTYPE_ATTR_NAME)) {
				//the symbolic type needs the Usage
				componentPublicAttributes.add(ENOPSUDeclarations.USAGE_ATTR_NAME);
				//also need to determine embedded component
				componentPublicAttributes.add(ENOPSUDeclarations.IS_EMBEDDED_COMPONENT_ATTR_NAME);

			}
			if (componentPublicAttributes.contains(ENOPSUDeclarations.CAD_EXPOSITION_ATTR_NAME)) {
				//CADExposition needs the Usage
				componentPublicAttributes.add(ENOPSUDeclarations.USAGE_ATTR_NAME);
			}

			if (componentPublicAttributes.contains(ENOPSUDeclarations.CADMASTER_ATTR_NAME)) {
				//for CADMaster attribute, need of CAD_FileOrigin and CADOrigin
				componentPublicAttributes.add(ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME) ;
				componentPublicAttributes.add(ENOPSUDeclarations.CADORIGIN_ATTR_NAME) ;
			}
			
			if (componentPublicAttributes.contains(ENOPSUDeclarations.TYPE_ICON_URL_ATTR_NAME) || componentPublicAttributes.contains(ENOPSUDeclarations.TYPE_THUMBNAIL_2D_ATTR_NAME)) {
				//for icon url and 2D thumbnail: need Usage, CADObjectType and IsEmbeddedComponent
				componentPublicAttributes.add(ENOPSUDeclarations.USAGE_ATTR_NAME) ;
				componentPublicAttributes.add(ENOPSUDeclarations.CAD_OBJECT_TYPE) ;
				componentPublicAttributes.add(ENOPSUDeclarations.IS_EMBEDDED_COMPONENT_ATTR_NAME) ;
			}

			if (instancePublicAttributes.contains(ENOPSUDeclarations.V_NAME_ATTR_NAME)) {
				//for V_Name, need of the PLMExternalId attributes
				instancePublicAttributes.add(ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME) ;
			}

			if (instancePublicAttributes.contains(ENOPSUDeclarations.NEXTAVAILABLEREVISIONLABEL_ATTR_NAME)) {
				//for NextAvailableRevisionLabel, need of Revision, Policy and IsLastVersion
				instancePublicAttributes.add(ENOPSUDeclarations.REVISION_ATTR_NAME);
				instancePublicAttributes.add(ENOPSUDeclarations.POLICY_ATTR_NAME);
				instancePublicAttributes.add(ENOPSUDeclarations.IS_LAST_VERSION_ATTR_NAME);
			}
			// Requesting this instance attribute adds CADOrigin to the component set, not the
			// instance set.
			if (instancePublicAttributes.contains(ENOPSUDeclarations.CAD_EXTENSION_FOR_3DEXP_ATTRIBUTES_ATTR_NAME)) {
				//for CADExtensionFor3DEXPAttributes, need of CADOrigin
				componentPublicAttributes.add(ENOPSUDeclarations.CADORIGIN_ATTR_NAME) ;
			}

			List<String> additionnalUserAttributes = null;
			if ( parameters != null&& parameters.containsKey("AdditionalUserAttributes")) {
				additionnalUserAttributes = (List<String>) parameters.get("AdditionalUserAttributes");
			}
			
			IPLMDictionaryPublicItf dictionaryITF = new IPLMDictionaryPublicFactory().getDictionary();
			
			
			//for each type, fill the map of IPLMAttributes to be retrieved.
			Map<IPLMDictionaryPublicClassItf, List<String> > mapPLMAttributes= new  HashMap<IPLMDictionaryPublicClassItf, List<String> > ();

			//fill the attribute with all the attribute per type
			for ( String type : realtypes )
			{
				mlogger.debug("compute all attributes for type :{}", type);

				itfCurrent = dictionaryITF.getClass(oContext, type);

				List<String> plmAttributes = new ArrayList<String>();

				Set<String> plmAttributeNamesSet = new HashSet<>();

				// Every real type must resolve in the dictionary. One unknown type aborts the
				// whole call, not just that type.
				if(itfCurrent ==  null)
				{
					throw new Exception("Type not found in metadata: " + type);
				}

				if ( userAttributesPerType != null )
				{
					List<String> userAttr = userAttributesPerType.get(type);
					//TODO add creation of user attributes mapping.
					if ( userAttr != null )
					{
						mlogger.debug("User Attributes size for type {} is {}", type, userAttr.size());
						mlogger.trace("User Attributes list: {}" , userAttr);
						for ( String userAttrName : userAttr )
						{
							//prepare value attribute name and mapping attribute name
							String physAttrName = userAttrName;

							mlogger.trace("Getting PLMAttribute for user attribute {}" , physAttrName);
							//use the mapping found 
							if(additionnalAttrMapping !=  null && additionnalAttrMapping.containsKey(userAttrName)) {

								//get the mapping value as attribute
								physAttrName= additionnalAttrMapping.get(userAttrName);

								mlogger.debug("Index attribute [{}] <-> DB attribute [{}]",userAttrName, physAttrName);	
							}

							// plmAttributeNamesSet is new for each type, while plmAttributesMap is
							// shared across all types and is later handed to the per-bus
							// conversion. A user attribute is requested under its mapped DB name
							// when the additional mapping has one, otherwise under its own name.
							getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, physAttrName , plmAttributeNamesSet , plmAttributesMap);

						}
					}
					else {
						mlogger.debug("User Attributes list for type {} is NULL!",type);
					}
				}


				//also fill attributes asked at type level.
				if(additionnalUserAttributes!= null && !additionnalUserAttributes.isEmpty()) {
					// AdditionalUserAttributes from the parameters is added to every real type, on
					// top of that type's own user attributes. It is mapped the same way.
					for ( String physAttrName : additionnalUserAttributes )
					{
						String attributeName = physAttrName;
						if(additionnalAttrMapping !=  null && additionnalAttrMapping.containsKey(physAttrName)) 
						{
							//get the mapping value as attribute
							attributeName= additionnalAttrMapping.get(physAttrName);
						}
						
						getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attributeName  , plmAttributeNamesSet , plmAttributesMap);
					}
				}

				//filter the set of attributes with what is requested for each class 
				if( (itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_VPMINSTANCE)) ||
						(itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_VPMREPINSTANCE)) ) {
					for(String  attrName : instancePublicAttributes) {
						if(ENOPSUDictionary.PSU_INST_REPINST_ATTR_NAMES_ASKED_WIH_I3DX.contains(attrName)) {
							getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
						}
						else {
							mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
						}
					}
				}
				else { 
					if(itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_VPMREFERENCE)) {
						for(String  attrName : componentPublicAttributes) {
							if(ENOPSUDictionary.PSU_REF_ATTR_NAMES_ASKED_WIH_I3DX.contains(attrName)) {
								getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
							}
							else {
								mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
							}
						}
					}
					else if (itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_EPLANPROJECT)) {
						for(String  attrName : componentPublicAttributes) {
							if(ENOPSUDictionary.PSU_EPLANPROJECT_REP_ATTR_NAMES_ASKED_WIH_I3DX.contains(attrName)) {
								getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
							}
							else {
								mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
							}
						}
					}
					else if (itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_XCADNONPSBASEREPREFERENCE)) {
						for(String  attrName : componentPublicAttributes) {
							if(ENOPSUDictionary.PSU_NONPS_REP_ATTR_NAMES_ASKED_WIH_I3DX.contains(attrName)) {
								getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
							}
							else {
								mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
							}
						}
					}
					else if (itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_XCADMODELREPREFERENCE)) {

						for(String  attrName : componentPublicAttributes) {
							if(ENOPSUDictionary.PSU_MODEL_REP_ATTR_NAMES_ASKED_WIH_I3DX.contains(attrName)) {
								getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
							}
							else {
								mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
							}
						}
					} 
					else if (itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_FILTER)) {
						for(String  attrName : filterPublicAttributes) {
							if(ENOPSUDictionary.PSU_FILTER_ATTR_NAMES_ASKED_WITH_I3DX.contains(attrName)) {
								getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
							}
							else {
								mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
							}
						}
					} 
					else { 
						for(String  attrName : componentPublicAttributes) {
							if(ENOPSUDictionary.PSU_REP_ATTR_NAMES_ASKED_WIH_I3DX.contains(attrName)) {
								getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
							}
							else {
								mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
							}
						}
					}							
				}							

				// Requests are keyed by dictionary class, holding the attribute names gathered for
				// that type.
				mapPLMAttributes.put(itfCurrent,  plmAttributes);

			}

			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_IPRDXCADOPENSERVICES_GETNAVBUSPUBLICATTRIBUTESFROMTYPES);
			}
			// Only the filtered buses are queried on this path.
			Map<INavBus, Map<String,Object>> xResults = mPrdXCADOpenServices.getNavBusPublicAttributesFromTypes
					(
							oContext
							, new ArrayList<INavBus>(filteredNavBuses)
							, mapPLMAttributes
					);

			resultsBulk .putAll(xResults);
		}
		else {
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_IATTRIBUTEACCESS_GETNAVBUSPUBLICATTRIBUTES_BULK);
			}
			//old version with maximum attributes
			resultsBulk = mAttributesAccess.getNavBusPublicAttributes_bulk(oContext, new ArrayList<INavBus>(navbusSet),null);
		}

		// A null bulk result skips step 1 and leaves enoxProperties empty. The steps below still
		// run against that empty map.
		if ( resultsBulk != null )
		{
			mlogger.debug("\t\t\t\t\t\tPublicAttributesPerNavBus size: {}",resultsBulk.size());
			mlogger.debug("\t\t\t\t\t\tPublicAttributesPerNavBus: {}",resultsBulk);
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_PARSERESULTGETNAVBUSPUBLICATTRIBUTES);
			}

			Set<Map.Entry<INavBus, Map<String, Object>>> objectAttributesSet;
			//#1 Iterate all navbus in order to compute the "public attributes", and fill a map of result.
			{
				mlogger.debug("\t\t\t\t\t\tIterate over NavBus to get attributes ...");

				objectAttributesSet = resultsBulk.entrySet();

				for (Map.Entry<INavBus, Map<String, Object>> entry  : objectAttributesSet )
				{
					Profiler profilingParseXCADProperties = null;

					if ( prfile != null )
					{
						profilingParseXCADProperties = prfile
								.get(PROFILING_PARSERESULTGETNAVBUSPUBLICATTRIBUTES);
					}


					INavBus navbus = entry.getKey(); 
					Map<String, Object> objectAttributes = entry.getValue();

					Oxid oid = ((IOxIdentifiable)navbus).getOxid();

					//					Get physical Id and type
					String physicalId = oid.getPhysicalid();
					String type = oid.getType();
					BaseKind kind = oid.getKind();

					//host building
					IENOXObjectId hostIdentifier = null;

					//separation aggregative full behavior and  specifics behaviors
					//BPS documents -> properties per document key
					if(type.equals( ENOPSUDeclarations.OOTB_TYPE_BPSDOCUMENT)) {

						// BPS documents always use the component attribute list, whatever other
						// lists were requested.
						List<String> componentAttributes = internalAttributes.get("InternalComponentAttributes");

						List<String> fileDocumentAttributes = null;

						if ( parameters != null )
						{
							if(parameters.containsKey("FileDocumentAttributes"))
							{
								fileDocumentAttributes =  (List<String>) parameters.get("FileDocumentAttributes");
							}
						}

						Map<String, Map<String, Object>> componentAttrPerComponent = getBPSDocumentENOXObjectProperties(context,navbus,componentAttributes,fileDocumentAttributes);

						if ( null != componentAttrPerComponent && !componentAttrPerComponent.isEmpty() )
						{
							for ( String documentPLMExternalID : componentAttrPerComponent.keySet() )
							{
								hostIdentifier = null;

								//retrieve equivalent in map from PLMExternalId
								Map<String, Object> props = componentAttrPerComponent.get(documentPLMExternalID);

								hostIdentifier = idsByKey.get(documentPLMExternalID);

								if(hostIdentifier == null) {
									//creation of component for document
									hostIdentifier = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,documentPLMExternalID);
								}

								enoxProperties.put(hostIdentifier, props);
							}
						}

					}
					else {						
						EAttributeKind category = EAttributeKind.COMPONENT;

						//detect category between component (aggregate), filter or instance :
						switch(kind) {
						case businessobject:
							//NavBus Object : Filter or Components
							if(type.equals( ENOPSUDeclarations.OOTB_TYPE_FILTER)) {
								//case of FILTER signature
								category = EAttributeKind.FILTER;
							}
							else {
								//general case to complete
								category = EAttributeKind.COMPONENT;
							}

							break;
						case connection:
							category = EAttributeKind.INSTANCE;

							break;
						default:
							throw new Exception(" The base kind is not supported : " + oid.toString());
						};	

						List<String> userAttr = new ArrayList<String>();
						
						// userAttributes at Type Level
						if ( userAttributesPerType != null )
						{
							List<String> userAttrType = userAttributesPerType.get(type);
							
							// If equals to Null, no attribute requested
							// If is not null, even if empty, the current collector is kept
							if ( userAttrType != null)
							{
								mlogger.debug("User attributes list for type {} is :{}",type,userAttrType);
								userAttr.addAll(userAttributesPerType.get(type));
							}
							
						}
						if(ENOXDeclarations.PROFILING_FINEST && null!= profilingParseXCADProperties )
						{
							profilingParseXCADProperties.startNested(PROFILING_GETENOXOBJECTPROPERTIESFROMPUBLIATTRIBUTES);
						}
						
						Map<String, Object> enoxPropertiesPerType= getENOXObjectPropertiesFromPublicAttributes(
								context,
								navbus,
								objectAttributes,
								attributesMapping,
								category,
								userAttr,
								additionnalAttrMapping,
								plmAttributesMap,
								parameters);
						mlogger.debug("Output map for Object Properties from public attributes is: {} ", enoxPropertiesPerType);

						//Filling the result
						enoxProperties.put(idsByKey.get(physicalId), enoxPropertiesPerType);
					}

				}
			}
		}



		//#2 Mono type attributes computation.


		//compute the CGR information with a specific retrieval at once
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.CGR_ATTR_NAME) )
		{
			//#2.1 Specific CGR attributes.

			Map<String,List<IENOXProperty>> urlProvider = null;
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETCGR);
			}
			// When present, this parameter must hold a Boolean, otherwise the cast or unboxing
			// throws.
			if (parameters != null && parameters.containsKey(ENOXDeclarations.RETRIEVE_MCSUrlsForCGR) &&
					((Boolean) parameters.get(ENOXDeclarations.RETRIEVE_MCSUrlsForCGR)).booleanValue()) {
				//execution of old method providing MCS URL
				urlProvider = getCGRMCSURLProperty(context, navbusSet);
			} else {
				//version using DS files url and not MCS
				urlProvider = getCGRURLPropertyForLWC(context,navbusSet);
			}

			// The CGR value goes into each entry's "InternalAttributes" map, which must already
			// exist there. It is stored under the property name mapped from the CGR DB attribute,
			// and only the first property of the provider's list is kept. Entries whose public id
			// the provider does not return are left unchanged.
			for(Map.Entry<IENOXObjectId, Map<String, Object>> compEntry : enoxProperties.entrySet()) {

				if(  null != urlProvider  ) {
					if( urlProvider.containsKey(compEntry.getKey().getPublicId() ))
					{
						Map<String, IENOXProperty> attributes = (Map<String, IENOXProperty>) compEntry.getValue().get("InternalAttributes");
						String CGRAttributeExtName = attributesMapping.getDbAttrToProp(EAttributeKind.COMPONENT).get(ENOPSUDeclarations.CGR_ATTR_NAME);
						attributes.put(CGRAttributeExtName, urlProvider.get(compEntry.getKey().getPublicId()).get(0));
					}

				}
			}

		}	


		//stamp if requested
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.INDIVIDUALSTAMP_ATTR_NAME) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETINDIVIDUALSTAMPPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  IndividualStampProperties ...");
			getIndividualStampProperties(context, enoxProperties,idsByKey,navBusObjects);
		}

		//additional attribute for BranchIdProperties
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.BRANCHID_ATTR_NAME) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETBRANCHIDPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  BranchIdProperties ...");
			getBranchIdentifier(context, enoxProperties,idsByKey,navBusObjects);
		}

		//additional attributes for Interface in the case of a component
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.INTERFACE_ATTR_NAME) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETINTERFACEPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Interface  ...");
			Set<INavBus> interfaceNavBuses = new HashSet();
			interfaceNavBuses.addAll(navBusObjects);
			// Component interfaces are computed on the nav bus objects and instance interfaces on
			// the connections, with the flag telling the two apart. Both can run in the same call.
			getInterfaceProperties(context, enoxProperties, idsByKey, interfaceNavBuses , false);
		}

		if(  instancePublicAttributes.contains(ENOPSUDeclarations.INTERFACE_ATTR_NAME) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETINTERFACEPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Interface  ...");
			Set<INavBus> interfaceConnections = new HashSet();
			interfaceConnections.addAll(navBusConnections);
			getInterfaceProperties(context, enoxProperties, idsByKey, interfaceConnections , true );

		}

		if(  instancePublicAttributes.contains(ENOPSUDeclarations.POSITION_ATTR_NAME) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETPOSITIONPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  PositionProperties ...");
			getPositionProperties(context, enoxProperties,idsByKey,navBusConnections);
		}
		if(  instancePublicAttributes.contains(ENOPSUDeclarations.TREE_ORDER_ATTR_NAME) )
		{

			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETTREEORDERPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Tree Order ...");
			getTreeOrderProperties(context, enoxProperties,idsByKey,navBusConnections);
		}


		//additional attributes for bounding box
		if( componentPublicAttributes.contains(ENOPSUDeclarations.BOUNDINGBOX_ATTR_NAME) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETBOUNDINGBOXPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Bounding Box  ...");
			getBoundingBoxProperties(context, enoxProperties,idsByKey,navBusObjects);
		}

		//additional attributes for CADExtensionFor3DEXPAttributes
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.CAD_EXTENSION_FOR_3DEXP_ATTRIBUTES_ATTR_NAME) &&
				(parameters !=null)) {
			Set<String> parameterCADExtension = (Set<String>) parameters.get(ENOXDeclarations.sCADExtensionFor3DExpAttributesParameter);
			// Requesting the CAD extension attribute without a non-empty extension set only logs a
			// warning, and no such values are added.
			if( parameterCADExtension != null && parameterCADExtension.size() > 0 )
			{
				if (null!= profilingXCADProperties ) {
					profilingXCADProperties.startNested(PROFILING_GETCADEXTENSIONFOR3DEXPATTRIBUTES);
				}
				mlogger.debug( "\t\t\t\t\t\tGetting  CAD Extension for 3DExp attributes  ...");
				getCADExtensionFor3DExpAttributes(context, enoxProperties, idsByKey, navBusObjects, parameterCADExtension);
			} else {
				mlogger.warn( "\t\t\t\t\t\tEmpty CAD Extension for 3DExp attribute list or null  ...");
			}
		}


		//additional attributes for Last Modified By
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.LAST_MODIFIED_BY_ATTR) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETLASTMODIFIEDBYROPERTY);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Last Modified By Properties  ...");
			getLastModifiedByProperties(context, enoxProperties,idsByKey,navBusObjects);
		}

		//compute template related attributes
		if(componentPublicAttributes.contains(ENOPSUDeclarations.TEMPLATE_CADINFO) || componentPublicAttributes.contains(ENOPSUDeclarations.TEMPLATE_PERSISTENCYTYPE)) {


			Set<String> publicTemplateAttr = new HashSet<String>();

			// The requested template names are passed on in their WITHCLASS form.
			if( componentPublicAttributes.contains(ENOPSUDeclarations.TEMPLATE_CADINFO) ) {
				publicTemplateAttr.add(ENOPSUDeclarations.TEMPLATE_CADINFO_WITHCLASS);
			}

			if( componentPublicAttributes.contains(ENOPSUDeclarations.TEMPLATE_PERSISTENCYTYPE) ) {
				publicTemplateAttr.add(ENOPSUDeclarations.TEMPLATE_PERSISTENCYTYPE_WITHCLASS);
			} 

			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETTEMPLATEPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Template Properties ...");

			getTemplateProperties(context, enoxProperties, idsByKey, navBusObjects, publicTemplateAttr);

		}



		//classification attributes
		if(parameters != null && parameters.containsKey(ENOXDeclarations.sClassificationAttributesParameter)) {
			
			Set<String> publicClassificationAttr =(Set<String>) parameters.get(ENOXDeclarations.sClassificationAttributesParameter);
			
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETCLASSIFICATIONATTRIBUTES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Classification Attributes  ...");

			getClassificationAttributes(context, enoxProperties, idsByKey, navBusObjects, publicClassificationAttr);					
		}


		//add computed attributes with PRD including instance access.
		if( ignoreRestrictedReadAttribute && 
				(componentPublicAttributes.contains(ENOPSUDeclarations.CREATED_BY) || 
						componentPublicAttributes.contains(ENOPSUDeclarations.RELEASED_BY) ||
						componentPublicAttributes.contains(ENOPSUDeclarations.RELEASED_AT) )) {

			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETCOMPUTEDATTRIBUTES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Computed attributes ...");
			getComputedAttributes(context, enoxProperties, idsByKey,navBusObjects);
		}

		//Attributes for IP Attributes
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.PROCESS_ACCESS_CLASSIFICATION) ) {

			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETIPPROTECTIONATTRIBUTES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Computed attributes ...");
			getIPProtectionAttributes(context, enoxProperties, idsByKey, navBusObjects);
		}

		//attributes related to libraries, folders and bookmarks
		if (componentPublicAttributes.contains(ENOPSUDeclarations.LIBRARY_ATTR_NAME) || componentPublicAttributes.contains(ENOPSUDeclarations.LIBRARIES_ATTR_NAME) ||
				componentPublicAttributes.contains(ENOPSUDeclarations.FOLDER_ATTR_NAME) || componentPublicAttributes.contains(ENOPSUDeclarations.BOOKMARKS_ATTR_NAME)) {
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETLIBRARIESANDBOOKMARKS);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Computed attributes for libraries and bookmarks ...");
			getLibrariesAndBookmarks(context, enoxProperties, idsByKey, navBusObjects, componentPublicAttributes);

		}

		return enoxProperties;

	}

}
