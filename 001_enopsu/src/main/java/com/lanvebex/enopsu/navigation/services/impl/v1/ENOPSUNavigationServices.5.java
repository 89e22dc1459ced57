package com.lanvebex.enopsu.navigation.services.impl.v1;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUDictionary;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.itf.CommonPositionMatrix;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.util.DateFormatUtil;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * This class is the impl class of the ENOXNavigationServices - V1 service.
 */
public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices implements IENOXNavigationServices {

	// Profiling String Constants
	// ==========================
	private static String PROFILING_GETENOXOBJECTPROPERTIESFROMPUBLIATTRIBUTES    = "ENOPSUNavigationServices::getENOXObjectPropertiesFromPublicAttributes";
	private static String PROFILING_GETINDIVIDUALSTAMPPROPERTIES                  = "ENOPSUNavigationServices::getIndividualStampProperties";
	private static String PROFILING_GETPOSITIONPROPERTIES                         = "ENOPSUNavigationServices::getPositionProperties";
	private static String PROFILING_GETTREEORDERPROPERTIES                        = "ENOPSUNavigationServices::getTreeOrderProperties";
	private static String PROFILING_IPRODUCTATTRIBUTEACCESS_GETINSTANCEPOSITIONMATRIX_BULK = "IProductAttributeAccess::getInstancePositionMatrix_bulk";
	private static String PROFILING_ADK_GETCESTAMPFROMOBJECTDBIDENTIFIERS         = "ADK::getCEStampFromObjectDbIdentifiers";
	
	// XLogger
	// =======
	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUNavigationServices.class);

	/**
	 * This protected enum class defines the kind of attributes to map
	 */
	protected enum EAttributeKind {
		/**
		 * Component attributes
		 */
		COMPONENT,
		/**
		 * Instance attributes
		 */
		INSTANCE,
		/**
		 * Filter attributes
		 */
		FILTER
	}	

	/**
	 * Get the ENOXObject properties from the public attributes from the DB
	 * 
	 * @param context The Platform context object
	 * @param bus The NavBus instance of the object
	 * @param publicAttributesAndValues The public attributes of the object with their values
	 * @param mapping The instance of AttributesMapping
	 * @param kind The kind of attributes to map (COMPONENT, INSTANCE or FILTER)
	 * @param userAttributes List<String> of NEO attributes local names
	 * @param userAttrIndexToDBAttr Map of NEO user attribute local name to DB attribute name
	 * @param userAttrNameToInput Map of internal attribute name to its dictionary public attribute
	 * @param additionalObjectProperties Additional properties passed to computed properties; may hold "AdditionalUserAttributes"
	 * @return Map of attribute group name ("InternalAttributes", "UserAttributes", "AdditionalUserAttributes") to its properties
	 * @throws Exception If the context is not an IENOXContext or if functional parameters have bad value
	 */
	private Map<String, Object> getENOXObjectPropertiesFromPublicAttributes(IENOXContext context,
			INavBus bus, Map<IPLMDictionaryPublicAttributeItf, Object> publicAttributesAndValues, AttributesMapping mapping, EAttributeKind kind, List<String> userAttributes, Map<String, String> userAttrIndexToDBAttr, Map<String, IPLMDictionaryPublicAttributeItf> userAttrNameToInput, Map<String, Object> additionalObjectProperties)
			throws Exception {
		
		if(!(context instanceof IENOXContext)) {
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		
		final Map<String, String> dbAttrToProp = mapping.getDbAttrToProp(kind);
		final Map<String, Collection<String>> synonIdAtts = mapping.getSynonyms(kind);
		
		// Functional parameters' management
		// =================================
		if (bus == null || publicAttributesAndValues == null || dbAttrToProp == null) {

			throw new Exception("One of the mandatory argument of getObjectPropertiesFromPublicAttributes is null or empty.");
		}

		mlogger.debug("Getting ObjectProperties from Public attributes with DicoPublicAttribute[{}], internalAttribute[{}]", publicAttributesAndValues.size(), dbAttrToProp.size());
		if(userAttributes != null) {
			mlogger.debug("and userInputAttributes[{}]", userAttributes.size());
		}
		
		if(userAttrIndexToDBAttr != null) {
			mlogger.debug("and userAttributesIndexToDB[{}]", userAttrIndexToDBAttr.size());
		}
		
		ProfilerRegistry iProfilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler iProfiler = null;
		if(iProfilerRegistry != null) {
			iProfiler = iProfilerRegistry.get(PROFILING_GETENOXOBJECTPROPERTIESFROMPUBLIATTRIBUTES);
		}

		//get the dictionary
		Context pContext =  ((ENOPSUContext) context).getSecondaryContext();
		IPLMDictionaryPublicItf pPlmDictItf = (new IPLMDictionaryPublicFactory()).getDictionary();

		// Priming
		// ======= 
		// Create intermediate Lists and Maps to keep attributes values and properties
		Map<String, Object>                                objectProperties        = new HashMap<>();
		Map<String, Object>                                allValuesByName         = new HashMap<>();
		Map<String, String>                                attrPrimitivesByName    = new HashMap<>();
		Map<String, Boolean>                               attrMultiValuatedByName = new HashMap<>();
		
		// Load all attributes values in a map by DB name and get the attribute definition.
		for (IPLMDictionaryPublicAttributeItf currentAttr : publicAttributesAndValues.keySet()) {
			String currentAttrName          = currentAttr.getName();
			Object currentAttrValue         = publicAttributesAndValues.get(currentAttr);
			
			String attrPrimitive = currentAttr.getPrimitive(pContext);
			if(attrPrimitive != null) {
				attrPrimitivesByName.put(currentAttrName, attrPrimitive);
			}
			Boolean attrMultivalued = currentAttr.isMultiValuated(pContext);
			if(attrMultivalued != null) {
				attrMultiValuatedByName.put(currentAttrName, attrMultivalued);
			}

			if(mapping.isAttributesWithIntentedList() && !ENOXDeclarations.ACTIVATE_GETNAVBUSATTRBULK_WITH_NULL_LIST || ENOXDeclarations.ACTIVATE_GETNAVBUSATTRBULK_WITH_DEFINED_LIST) {
				// We're using getAttributesBulk_bulk?
				if(allValuesByName.containsKey(currentAttrName)) {
					// Yes, the current attribute is already registered with a previous value, so override
					// only if the new value is not null or empty.
					if(currentAttrValue != null && !currentAttrValue.toString().isEmpty()) {
						allValuesByName.put(currentAttrName, currentAttrValue);
					}
				}
				else {				
					allValuesByName.put(currentAttrName, currentAttrValue);
				}
			}
			else {
				// No. Fill the Map without check.
				allValuesByName.put(currentAttrName, currentAttrValue);
			}
		}
		
		// Process internal attributes
		// ===========================
		Map<String, IENOXProperty>                         internalAttributes      = new HashMap<>();
		
		// For each required attributes
		for (String currentAttrDBName : dbAttrToProp.keySet()) {
			// Prepare variables for attribute value and its corresponding ENO property definition
			IENOXProperty result  = null;
			Object        value   = null;
			IENOXProperty.TYPE        type    = IENOXProperty.TYPE.STRING;
			IENOXProperty.FORMAT      format  = IENOXProperty.FORMAT.STRING;
			
			// Set default local attribute name. Could be overridden with the non-prefixed name
			String currentAttrLocalName = currentAttrDBName;
			
			// Get the corresponding IPLMDictionnaryPublicAttribute				
			IPLMDictionaryPublicAttributeItf pPublicAttribute=null;
			if (userAttrNameToInput.containsKey(currentAttrDBName)) 
				pPublicAttribute = userAttrNameToInput.get(currentAttrDBName);

			// If attribute is with prefix
			if (currentAttrDBName.contains(".")) {
				String[] splitList = currentAttrDBName.split("\\.");
				if (splitList!=null && splitList.length>1) {
					currentAttrLocalName        = splitList[1];
				}
			}

			// Get the value of the current attribute
			if (ENOPSUDictionary.isComputed(currentAttrDBName)) {
				IENOXComputedProperty iComputed = ENOPSUDictionary.getENOXComputedProperty(currentAttrDBName);
				if (null != iComputed) {

					IENOXObjectId pObjectId = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName,
							(IENOXContext) context, bus);

					// Start nested profiling about IENOXProperty compute
					if(ENOXDeclarations.PROFILING_FINEST && iProfiler != null) {
						iProfiler.startNested(ENOXDeclarations.PROFILING_IENOXCOMPUTEDPROPERTY_COMPUTE);
					}
					result = iComputed.compute(context, pObjectId, allValuesByName, additionalObjectProperties);
				} else if (0 == currentAttrDBName.compareTo(ENOPSUDeclarations.NEXTAVAILABLEREVISIONLABEL_ATTR_NAME)) {

					// Get Object type. We must deal with connections differently.
					String pTypeName = ((IOxIdentifiable)bus).getOxid().getType();
					boolean isConnection = (pTypeName != null) ? pPlmDictItf.isKindOfType(pContext, pTypeName,ENOPSUDeclarations.OOTB_TYPE_PLMCONNECTION) : false;
					if (!isConnection) {
						IENOXComponentId pComponentId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,
								bus);
						String isLastVersion = (String) allValuesByName.get(ENOPSUDeclarations.IS_LAST_VERSION_ATTR_NAME);

						// Start nested profiling about NEXT available revision label computing
						if(ENOXDeclarations.PROFILING_FINEST && iProfiler != null) {
							iProfiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETNEXTAVAILABLEREVISIONLABELS);
						}
						List<IENOXComponentId> componentIdList = new ArrayList<>();
						componentIdList.add(pComponentId);
						Map<IENOXComponentId, String> results = getNextAvailableRevisionLabels(context, componentIdList);
						value = results.get(pComponentId);
					}
				}
			}
			else if (((pPublicAttribute != null) && (publicAttributesAndValues.containsKey(pPublicAttribute))) || allValuesByName.containsKey(currentAttrLocalName)) {
				
				if ((pPublicAttribute != null) && (publicAttributesAndValues.containsKey(pPublicAttribute)))
					value = publicAttributesAndValues.get(pPublicAttribute);
				else 
					value = allValuesByName.get(currentAttrLocalName);

				// Deal with type and format of Date, Person, Project and Organization attributes.
				if (ENOPSUDictionary.PSU_DATE_ATTR_NAMES.contains(currentAttrDBName)) {
					// currentAttrName is a Date attribute

					// Convert the string like "4/27/17 2:30:50 PM" to returned value like "1493299850" (seconds)
					if(value != null) {
						Date date = DateFormatUtil.parseGeneric((String)value);
						if(date != null) {							
							// Get milliseconds since January 1, 1970, 00:00:00 GMT to seconds
							Long dateInMillis = date.getTime() / 1000;
							if(dateInMillis != null) {
								value = dateInMillis.toString();
								type = IENOXProperty.TYPE.DATE;
								format = IENOXProperty.FORMAT.SECOND;
							}
						}
					}
				} else if (ENOPSUDictionary.PSU_PERSON_ATTR_NAMES.contains(currentAttrDBName)) {
					type = IENOXProperty.TYPE.PERSON;
					format = IENOXProperty.FORMAT.TRIGRAM;
				} else if (ENOPSUDictionary.PSU_PROJECT_ATTR_NAMES.contains(currentAttrDBName)) {
					type = IENOXProperty.TYPE.PROJECT;
					format = IENOXProperty.FORMAT.STRING;
				} else if (ENOPSUDictionary.PSU_ORGANIZATION_ATTR_NAMES.contains(currentAttrDBName)) {
					type = IENOXProperty.TYPE.ORGANIZATION;
					format = IENOXProperty.FORMAT.STRING;
				}
			}
			
			// Get the global property name
			String currentGlobalPropertyName = dbAttrToProp.get(currentAttrDBName);
			
			// Create the Property with previous value.
			if (null != value) {
				result = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
						(IENOXContext) context, type, currentGlobalPropertyName,
						value, format);				
				
				mlogger.debug("Property created for Internal Attribute with name: {}, value {} ",
						currentGlobalPropertyName, value);
			}

			if (null != result) {
				mlogger.trace("Adding property {} to result", result);

				internalAttributes.put(currentGlobalPropertyName, result);

				// Add property for attribute synonyms
				Collection<String> synonyms = synonIdAtts.get(currentGlobalPropertyName);
				if (null != value && null != synonyms) {
					mlogger.debug("Handling {} synonyms", synonyms.size());

					// For each synonym of the current attribute
					for (String synonym : synonyms) {
						IENOXProperty propertySynonym = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
								(IENOXContext) context, type, synonym, value, format);
						mlogger.debug("Property cloned for Internal Attribute with name: {}, value {}", synonym, value);

						// Add property for attribute synonm
						if (null != propertySynonym) {
							mlogger.trace("Adding property {} to result", propertySynonym);

							internalAttributes.put(synonym, propertySynonym);
						}
					}
				}
			}
		}
		objectProperties.put("InternalAttributes", internalAttributes);

		// Process required DB or Dictionary user attributes
		// ==================================================
		
		Map<String, IENOXProperty>                         tmpUserAttributes       = new HashMap<>();
		
		// We have to manage as well DB attributes and Dictionary attributes. The DB one don't have prefix while the dictionary's have.
		// So rebuild a list of requested attributes using the DB ones. The key of Map is the DB attribute name. The value is the non-prefixed Dictionary attribute.
		Map<String, String> effectiveDBAttributesOnly = new HashMap<>();
		
		for(String currentNonPrefixedAttribute : userAttributes) {
			String currentDBAttribute = currentNonPrefixedAttribute;

			if(userAttrIndexToDBAttr != null && userAttrIndexToDBAttr.containsKey(currentNonPrefixedAttribute)) {
				currentDBAttribute = userAttrIndexToDBAttr.get(currentNonPrefixedAttribute);
			}
			effectiveDBAttributesOnly.put(currentDBAttribute, currentNonPrefixedAttribute);
		}
	
		// For each required DB attribute
		for(String currentDBAttribute : effectiveDBAttributesOnly.keySet()) {
			IENOXProperty tmpProp  = null;
			IENOXProperty.TYPE        type    = IENOXProperty.TYPE.STRING;
			IENOXProperty.FORMAT      format  = IENOXProperty.FORMAT.STRING;
			String currentAttrName = currentDBAttribute;

			// In case if prefixed with 'attribute'
			if (currentDBAttribute.contains(".")) {
				String[] splitList = currentDBAttribute.split("\\.");
				currentAttrName    = splitList[1];
			}

			Object tmpValue        = allValuesByName.get(currentAttrName);
			String tmpPrimitive    = attrPrimitivesByName.get(currentAttrName);
			// Create the property and add it to the corresponding map.
			// Values are not empty.
			if (null != tmpValue) {

				Object propertyObjectValue = tmpValue;
				if(attrMultiValuatedByName.get(currentAttrName)) {
					// Value is a string with multi-valued
					String multiValuedString = (String)tmpValue;
					// Use pattern to split multi-valued into array of string
					propertyObjectValue = Pattern.compile("\u0007").split(multiValuedString);
				}

				if(tmpPrimitive != null && "Date".compareTo(tmpPrimitive) == 0) {
					type = IENOXProperty.TYPE.DATE;
				}
				tmpProp = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
						(IENOXContext) context, type, effectiveDBAttributesOnly.get(currentDBAttribute),
						propertyObjectValue, format);
				mlogger.debug("Property created for DB attribute with name: {}, value {} ",
								effectiveDBAttributesOnly.get(currentDBAttribute), propertyObjectValue);

			}

			// Store user attribute with full name (as requested)
			if (null != tmpProp) { 
				tmpUserAttributes.put(effectiveDBAttributesOnly.get(currentDBAttribute), tmpProp);
			}
		}
		objectProperties.put("UserAttributes", tmpUserAttributes);
		
		// Put additional user attributes if needed
		List<String> additionalUserAttributes = null;
		
		if(additionalObjectProperties != null && additionalObjectProperties.containsKey("AdditionalUserAttributes")) {
			additionalUserAttributes= (List<String>)additionalObjectProperties.get("AdditionalUserAttributes");
		}
		
		if(additionalUserAttributes != null) {
			Map<String, IENOXProperty> tmpAdditionalUserAttributes = new HashMap<>();
			
			// We have to manage as well DB attributes and Dictionary attributes. The DB one don't have prefix while the dictionary's have.
			// So rebuild a list of requested attributes using the DB ones. The key of Map is the DB attribute name. The value is the non-prefixed Dictionary attribute.
			Map<String, String> additionalEffectiveDBAttributesOnly = new HashMap<>();
			
			for(String currentNonPrefixedAttribute : additionalUserAttributes) {
				String currentDBAttribute = currentNonPrefixedAttribute;
				
				if(userAttrIndexToDBAttr != null && userAttrIndexToDBAttr.containsKey(currentNonPrefixedAttribute)) {
					currentDBAttribute = userAttrIndexToDBAttr.get(currentNonPrefixedAttribute);
				}
				
				additionalEffectiveDBAttributesOnly.put(currentDBAttribute, currentNonPrefixedAttribute);
			}
		
			// For each required DB attribute
			for(String currentDBAttribute : additionalEffectiveDBAttributesOnly.keySet()) {
				IENOXProperty tmpProp  = null;
				IENOXProperty.TYPE        type    = IENOXProperty.TYPE.STRING;
				IENOXProperty.FORMAT      format  = IENOXProperty.FORMAT.STRING;
				String currentAttrName = currentDBAttribute;

				// In case if prefixed with 'attribute'
				if (currentDBAttribute.contains(".")) {
					String[] splitList = currentDBAttribute.split("\\.");
					currentAttrName    = splitList[1];
				}

				Object tmpValue        = allValuesByName.get(currentAttrName);
				String tmpPrimitive    = attrPrimitivesByName.get(currentAttrName);
				// Create the property and add it to the corresponding map.
				// Values are not empty.
				if (null != tmpValue) {

					Object propertyObjectValue = tmpValue;
					if(attrMultiValuatedByName.get(currentAttrName)) {
						// Value is a string with multi-valued
						String multiValuedString = (String)tmpValue;
						// Use pattern to split multi-valued into array of string
						propertyObjectValue = Pattern.compile("\u0007").split(multiValuedString);
					}

					if(tmpPrimitive != null && "Date".compareTo(tmpPrimitive) == 0) {
						type = IENOXProperty.TYPE.DATE;
					}
					tmpProp = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
							(IENOXContext) context, type, additionalEffectiveDBAttributesOnly.get(currentDBAttribute),
							propertyObjectValue, format);
					mlogger.debug("--- Property created for DB attribute with name: {}, value {}",
									additionalEffectiveDBAttributesOnly.get(currentDBAttribute), propertyObjectValue);

				}

				// Store user attribute with full name (as requested)
				if (null != tmpProp) { 
					tmpAdditionalUserAttributes.put(additionalEffectiveDBAttributesOnly.get(currentDBAttribute), tmpProp);
				}
			}
			objectProperties.put("AdditionalUserAttributes", tmpAdditionalUserAttributes);
		}
		return objectProperties;
	}

	/**
	 * Get the position of instance objects
	 * 
	 * @param context The Platform context object
	 * @param objectProperties The object properties map
	 * @param idsByPhysicalId The identifiers' map
	 * @param individualConnections The set of individual connections
	 * @throws Exception If the context, map or set are null
	 */
	private void getPositionProperties(IENOXContext context,
			Map<IENOXObjectId, Map<String, Object>> objectProperties, Map<String, IENOXObjectId> idsByPhysicalId, Set<INavBusConnection> individualConnections) throws Exception  {

		if(null == context || null == objectProperties || null == idsByPhysicalId || null == individualConnections) { 
			throw new Exception("Null or empty mandatory argument for getPositionProperties");
		}
		
		ProfilerRegistry iProfilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler iProfiler = null;
		if(iProfilerRegistry != null) {
			iProfiler = iProfilerRegistry.get(PROFILING_GETPOSITIONPROPERTIES);
		}

		//Get the secondary context from IENOXContext
		Context secContext = ((ENOPSUContext) context).getSecondaryContext();

		// Get the position of instance objects from the DB
		List<INavBusConnection> connectionList = new ArrayList<>(individualConnections);
		
		// Start nested profiling about prdt access bulk call
		if(iProfiler != null) {
			iProfiler.startNested(PROFILING_IPRODUCTATTRIBUTEACCESS_GETINSTANCEPOSITIONMATRIX_BULK);
		}
		Map<INavBusConnection, CommonPositionMatrix> commPosMatrixMap = null;
		if(connectionList != null && !connectionList.isEmpty()) {
			commPosMatrixMap = mProductAttributesAccess.getInstancePositionMatrix_bulk(secContext, connectionList);
		}		

		if(commPosMatrixMap != null) {
			// For each connection set identifier
			for(Map.Entry<INavBusConnection, CommonPositionMatrix> currentIndConnPosMatrEntry : commPosMatrixMap.entrySet()) {            	
				INavBusConnection currentIndividualConnection = currentIndConnPosMatrEntry.getKey();
				CommonPositionMatrix currentIndConnPosMatrix = currentIndConnPosMatrEntry.getValue();

				// Load the object Id of the corresponding individual connection
				IENOXObjectId individualObjId =  idsByPhysicalId.get(((IOxIdentifiable)currentIndividualConnection).getOxid().getPhysicalid());
				if(currentIndConnPosMatrix != null && individualObjId != null) {

					Map<String, Object> individualProperties = objectProperties.get(individualObjId);
					if(individualProperties != null) {
						Map<String, IENOXProperty> connInternalProperties = (Map<String, IENOXProperty>) individualProperties.get("InternalAttributes");

						if(connInternalProperties != null) {
							double[] rotationMatrixByCollumn = currentIndConnPosMatrix.getRotationMatrixByCollumn();
							double[] translationVector = currentIndConnPosMatrix.getTranslationVector();
							//fill the position array with the rotation and translation
							//put the properties in the map
							IENOXProperty positionProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, (IENOXContext) context, IENOXProperty.TYPE.POSITION, ENOXDeclarations.sPosition,
									new String[] {String.valueOf(rotationMatrixByCollumn[0]),String.valueOf(rotationMatrixByCollumn[1]),String.valueOf(rotationMatrixByCollumn[2]),
											      String.valueOf(rotationMatrixByCollumn[3]),String.valueOf(rotationMatrixByCollumn[4]),String.valueOf(rotationMatrixByCollumn[5]),
											      String.valueOf(rotationMatrixByCollumn[6]),String.valueOf(rotationMatrixByCollumn[7]),String.valueOf(rotationMatrixByCollumn[8]),
											      String.valueOf(translationVector[0]),String.valueOf(translationVector[1]),String.valueOf(translationVector[2])},
									IENOXProperty.FORMAT.POSx12);
							if(null != positionProperty) {
								connInternalProperties.put(ENOXDeclarations.sPosition, positionProperty);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Get the tree order of an object
	 * 
	 * @param context The Platform context object
	 * @param objectProperties The object properties map
	 * @param idsByPhysicalId The identifiers' map
	 * @param individualConnections The set of individual connections
	 * @throws Exception If the context, map or set are null
	 */
	private void getTreeOrderProperties(IENOXContext context,
			Map<IENOXObjectId, Map<String, Object>> objectProperties, Map<String, IENOXObjectId> idsByPhysicalId, Set<INavBusConnection> individualConnections) throws Exception  {

		if(null == context || null == objectProperties || null == idsByPhysicalId || null == individualConnections) { 
			throw new Exception("Null or empty mandatory argument for getTreeOrder");
		}
		
		ProfilerRegistry iProfilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler iProfiler = null;
		if(iProfilerRegistry != null) {
			iProfiler = iProfilerRegistry.get(PROFILING_GETTREEORDERPROPERTIES);
		}

		//Get the secondary context from IENOXContext
		Context secContext = ((ENOPSUContext) context).getSecondaryContext();

		// Collect the physical ids of the connections
		List<String> physicalIdsList = new ArrayList<>();
		for(INavBusConnection currentConnection : individualConnections) {
			physicalIdsList.add(((IOxIdentifiable)currentConnection).getOxid().getPhysicalid());
		}
		
		final List<String> selTreeOrderQuery = new ArrayList<>();
		final String treeOrderAttr = "attribute[PLMInstance.V_TreeOrder]";
		final String physicalidAttr = "physicalid";
		selTreeOrderQuery.add(treeOrderAttr);
		selTreeOrderQuery.add(physicalidAttr);

		// Convert to string list
		StringList selTreeOrderBus = new StringList();
		selTreeOrderBus.add(treeOrderAttr);
		selTreeOrderBus.add(physicalidAttr);                            

		// Select the tree order and physical id of the relationships
		Iterator<?> objectItr = Relationship.getSelectRelationshipData(secContext, physicalIdsList.toArray(new String[0]), selTreeOrderBus, false).iterator();
		while (objectItr.hasNext()) {

			RelationshipWithSelect relWithSel = (RelationshipWithSelect) objectItr.next();

			String currentIndConnPhysicalId   = relWithSel.getSelectData(physicalidAttr);
			String individualTreeOrder        = relWithSel.getSelectData(treeOrderAttr);

			// Load the object Id of the corresponding individual connection
			IENOXObjectId individualObjId =  idsByPhysicalId.get(currentIndConnPhysicalId);
			if(individualTreeOrder != null && individualObjId != null) {

				Map<String, Object> individualProperties = objectProperties.get(individualObjId);
				if(individualProperties != null) {

					Map<String, IENOXProperty> connInternalProperties = (Map<String, IENOXProperty>) individualProperties.get("InternalAttributes");
					if(connInternalProperties != null) {
						IENOXProperty treeOrderProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, (IENOXContext) context, IENOXProperty.TYPE.STRING, ENOXDeclarations.sTreeOrder,
								individualTreeOrder, IENOXProperty.FORMAT.STRING);
						if(null != treeOrderProperty) {
							connInternalProperties.put(ENOXDeclarations.sTreeOrder, treeOrderProperty);
						}
					}
				}
			}
		}
	}

	/**
	 * Get the individual stamp properties of objects
	 * 
	 * @param context The Platform context object
	 * @param objectProperties The object properties map
	 * @param idsByPhysicalId The identifiers' map
	 * @param individuals The set of individual objects
	 * @throws Exception If the context, map or set are null, or if a returned stamp has no corresponding object
	 */
	private void getIndividualStampProperties(IENOXContext context,
			Map<IENOXObjectId, Map<String, Object>> objectProperties, Map<String, IENOXObjectId> idsByPhysicalId, Set<INavBusObject> individuals) throws Exception  {

		if(null == context || null == objectProperties || null == idsByPhysicalId || null == individuals) { 
			throw new Exception("Null argument for getIndividualStampProperties");
		}
		
		ProfilerRegistry iProfilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler iProfiler = null;
		if(iProfilerRegistry != null) {
			iProfiler = iProfilerRegistry.get(PROFILING_GETINDIVIDUALSTAMPPROPERTIES);
		}

		//Get the secondary context from IENOXContext
		Context secContext = ((ENOPSUContext) context).getSecondaryContext();

		// Collect the physical ids of the objects
		List<String> individualCompPhysicalIdsList = new ArrayList<>();
		for(INavBusObject currentIndividualComp : individuals) {
			individualCompPhysicalIdsList.add(((IOxIdentifiable)currentIndividualComp).getOxid().getPhysicalid());
		}
		
		// Start nested profiling about ADK CEStamp acces bulk call
		if(iProfiler != null) {
			iProfiler.startNested(PROFILING_ADK_GETCESTAMPFROMOBJECTDBIDENTIFIERS);
		}
		Map<String, Map<String, String>> CEStatusMap = null;
		if(!individualCompPhysicalIdsList.isEmpty()) {
			CEStatusMap = getStampsAndLockStatusFromCompDbIdentifiers(secContext, individualCompPhysicalIdsList);
		}

		if(CEStatusMap != null) {
			// For each object physical id
			for(Map.Entry<String, Map<String, String>> currentIndCEStatusEntry : CEStatusMap.entrySet()) {            	
				final String currentIndividualCompPhysicalId = currentIndCEStatusEntry.getKey();
				final Map<String, String> currentIndCEStatus = currentIndCEStatusEntry.getValue();

				// Load the object Id of the corresponding individual object
				IENOXObjectId individualObjId =  idsByPhysicalId.get(currentIndividualCompPhysicalId);
				if(individualObjId == null || currentIndCEStatus == null) {
					throw new Exception("Cannot get CEStamp for " + currentIndividualCompPhysicalId + ". Corresponding object not found.");
				}

				Map<String, Object> individualProperties = objectProperties.get(individualObjId);
				if(individualProperties != null) {
					Map<String, IENOXProperty> connInternalProperties = (Map<String, IENOXProperty>) individualProperties.get("InternalAttributes");
					if(connInternalProperties != null) {
						IENOXProperty indStampProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, (IENOXContext) context, IENOXProperty.TYPE.STRING, ENOXDeclarations.sIndividualStamp,
								currentIndCEStatus.get(ENOPSUDeclarations.CESTAMP_ATTR_NAME), IENOXProperty.FORMAT.STRING);
						if(null != indStampProperty) {
							connInternalProperties.put(ENOXDeclarations.sIndividualStamp, indStampProperty);
						}
					}
				}
			}
		}
	}
}
