package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.ExpandParams;
import matrix.db.ExpansionIterator;
import matrix.db.MQLCommand;
import matrix.db.RelationshipWithSelect;
import matrix.util.DateFormatUtil;
import matrix.util.SelectList;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * Adds navigation helpers that enrich per-object attribute maps with CAD extension,
 * classification, computed and IP protection attributes.
 */
public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices implements IENOXNavigationServices {

	private static String PROFILING_GETCOMPUTEDATTRIBUTES = "ENOPSUNavigationServices::getComputedAttributes";

	// Profiling constants
	private static String PROFILING_GETIPPROTECTIONATTRIBUTES = "ENOPSUNavigationServices::getIPProtectionAttributes";
	private static String PROFILING_ADK_GETCADEXTENSIONATTRIBUTESFROMOBJECTDBIDENTIFIERS = "ADK::getCADExtensionAttributesFromObjectDbIdentifiers";

	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUNavigationServices.class);

	/**
	 * Gets the CAD extension attributes of the given objects.
	 * 
	 * @param pContext             user context
	 * @param objectDbIdentifiers  of the objects we want to get the attributes
	 * @param attributesSymbolicNamesList symbolic names list of the attributes we want to get
	 * @return map with key object physical id and value attributes map
	 * @throws Exception if an argument is null or some attributes are unknown
	 */
	private Map<String, Map<String, String>> getCADExtensionAttributesFromObjectDbIdentifiers(Context pContext,
			List<String> objectDbIdentifiers, Set<String> attributesSymbolicNamesList) throws Exception {
		// Null args
		if (null == pContext || null == objectDbIdentifiers || null == attributesSymbolicNamesList)
			throw new Exception("Null argument for getCADExtensionAttributesFromObjectDbIdentifiers");

		// Profiling
		ProfilerRegistry lProfilerRegistry = ProfilerRegistry.getThreadContextInstance();

		if (null != lProfilerRegistry) {
			lProfilerRegistry.get(PROFILING_ADK_GETCADEXTENSIONATTRIBUTESFROMOBJECTDBIDENTIFIERS);
		}

		// Physical id goes first in both key lists. This list and the StringList below are built
		// from the same unchanged set, so their entries line up index by index.
		List<String> lSelectKeysRequestedOrdered = new ArrayList<>();

		String sSelectKeyPhysicalId = "physicalid";

		lSelectKeysRequestedOrdered.add(sSelectKeyPhysicalId);

		for (Iterator itAttributesNames = attributesSymbolicNamesList.iterator(); itAttributesNames.hasNext();) {
			String emxAttributeName = (String) itAttributesNames.next();
			lSelectKeysRequestedOrdered.add("attribute[" + emxAttributeName + "]");
		}

		// Copy into an ArrayList to convert it to a String[] for the ADK call
		List<String> lObjectDbIdentifiers = new ArrayList<String>(objectDbIdentifiers);

		// Select list for adk
		StringList lSelectKeysRequestedStringList = new StringList();
		// Physical id
		lSelectKeysRequestedStringList.add(sSelectKeyPhysicalId);
		// Attributes symbolic names
		for (Iterator itAttributesNames = attributesSymbolicNamesList.iterator(); itAttributesNames.hasNext();) {
			String emxAttributeName = (String) itAttributesNames.next();
			lSelectKeysRequestedStringList.add("attribute[" + emxAttributeName + "]");
		}

		BusinessObjectWithSelectList lBusinessObjectWithSelectList = BusinessObject
				.getSelectBusinessObjectData(pContext,
						lObjectDbIdentifiers.toArray(new String[] {}), 
						lSelectKeysRequestedStringList, false);

		Map<String, Map<String, String>> lMapHashKeyObjectProperties = new HashMap<String, Map<String, String>>();

		if (null != lBusinessObjectWithSelectList) {

			// Iterate on object information structures
			for (Iterator iterator = lBusinessObjectWithSelectList.iterator(); iterator.hasNext();) {
				BusinessObjectWithSelect objectInfo = (BusinessObjectWithSelect) iterator.next();

				// Object structure, if null just ignore
				if (null != objectInfo) {

					List<String> lSelectKeysSent = objectInfo.getSelectKeys();
					// Keys structure, if null just ignore
					if (lSelectKeysSent != null) {
						int lSelectKeysReturnedCount = lSelectKeysSent.size();
						// If the kernel drops any select key, for example an unknown attribute
						// name, the counts differ. The whole call then fails rather than returning
						// partial results.
						if (lSelectKeysReturnedCount != lSelectKeysRequestedOrdered.size())
							throw new Exception(
									"selectKeysReturnedCount size != requestedAttributesNames size ==> some attributes are unkown from the kernel.");

						Map<String, String> lObjectPropertiesByExpand = new HashMap<String, String>(
								lSelectKeysReturnedCount);

						// Requested and returned keys are paired by position, so the returned keys
						// must come back in request order. The count check above only guards their
						// number.
						for (int i = 0; i < lSelectKeysReturnedCount; i++) {

							String selectKey = lSelectKeysRequestedOrdered.get(i);

							String value = objectInfo.getSelectData(lSelectKeysSent.get(i));
							// Null values are left out, so an attribute with no value ends up
							// mapped to null in the result map below.
							if (null != value) {
								lObjectPropertiesByExpand.put(selectKey, value);

							}
						}

						// Ensure physical id entry not null
						if (lObjectPropertiesByExpand.get(sSelectKeyPhysicalId) != null) {

							Map<String, String> lAttributesMap = new HashMap<String, String>();
							for (Iterator itAttributesNames = attributesSymbolicNamesList
									.iterator(); itAttributesNames.hasNext();) {
								String lAttributeSymbolicName = (String) itAttributesNames
										.next();
								lAttributesMap.put(lAttributeSymbolicName,
										(String) lObjectPropertiesByExpand
												.get("attribute[" + lAttributeSymbolicName
														+ "]"));
							}

							// Results are keyed by physical id. Objects without one are skipped,
							// and two entries with the same physical id keep only the last one.
							lMapHashKeyObjectProperties
									.put((String) lObjectPropertiesByExpand.get(sSelectKeyPhysicalId),
											lAttributesMap);
						}
					}
				}
			}
		}

		return lMapHashKeyObjectProperties;
	}

	/**
	 * This method returns the classification attributes for a component. They are
	 * found under the Classified item and Subclass children of an object. It
	 * adds the Classification Attributes in a Map and the ClassificationIds in the
	 * Internal attributes
	 * 
	 * @param pENOXContext               context
	 * @param pObjectsById               objects attributes by id
	 * @param pENOXObjectIdsByPhysicalId object ids by physical id
	 * @param pBusObjects                objects
	 * @param pInterfacesNameToCheck     interface names used to filter
	 */
	private void getClassificationAttributes(IENOXContext pENOXContext,
			Map<IENOXObjectId, Map<String, Object>> pObjectsById,
			Map<String, IENOXObjectId> pENOXObjectIdsByPhysicalId,
			Set<INavBusObject> pBusObjects, Set<String> pInterfacesNameToCheck) throws Exception {

		// Interfaces to query, for all the objects
		List<String> sInterfaceNameArray = new ArrayList<String>();

		Set<String> sNamesToKeepAllInterfaces = new HashSet<String>();

		// Kept classified interfaces per object, used at the end to build the ClassificationIds
		// property.
		Map<String /*physicalid*/, List<String> /*interfacenames*/> lHmPhysicalIdsInterface = new HashMap<String, List<String>>();

		//Flag to check (or not) the param
		//If false then we must address all the interfaces
		boolean lbFilterInterfaces = true;

		//If no interface name to check, no filtering
		if(null == pInterfacesNameToCheck || pInterfacesNameToCheck.isEmpty())
			lbFilterInterfaces = false;

		//Secondary context
		Context lContext = ((ENOPSUContext)pENOXContext).getSecondaryContext();

		String lClassifiedItemInterfaceName = "Classified Item";
		String lSubclassInterfaceName = "Subclass";
		String lAttributeInterfaceName = "attribute[mxsysInterface].value";
		String lIdProperty = "id";
		String lNameProperty = "name";
		String lRelPattern = lClassifiedItemInterfaceName + "," + lSubclassInterfaceName;
		SelectList lSlInterfacesSymbolicNames = new SelectList(2);
		//id 
		lSlInterfacesSymbolicNames.add(lIdProperty);
		//name
		lSlInterfacesSymbolicNames.add(lNameProperty);
		lSlInterfacesSymbolicNames.add(lAttributeInterfaceName);

		Set<String> lObjectPhysicalIds = new HashSet<String>();

		// Loop on root object
		for(INavBusObject lCurNavBusObj : pBusObjects) {

			// Get BO id
			String lObjectPhysicalId = ((IOxIdentifiable) lCurNavBusObj).getOxid().getPhysicalid();

			lObjectPhysicalIds.add(lObjectPhysicalId);

			//Classified item interfaces kept for the object
			List<String> lFilterInterfaces = new ArrayList<String>();

			//Interfaces found since the last classified item
			List<String> lAllDirectInterfaces = new ArrayList<String>();
			//Pending classified item interface when filtering
			String sInterface = null;		

			ExpandParams lExpParamsForExtensionAttributes = ExpandParams.getParams()
					.setRelPattern(lRelPattern)	
					.setTypePattern("*")
					.setBusSelects(lSlInterfacesSymbolicNames)
					.setRelSelects(new StringList())//Target side only
					.setGetFrom(false)
					.setGetTo(true)//Target side only
					.setRecurse((short) 0)
					.setLimit((short) 0);

			BusinessObject lObject = new BusinessObject(lObjectPhysicalId);

			boolean lbGetFrom = false;

			//Keep all the interfaces 
			//if we are not filtering
			if(!lbFilterInterfaces)
				lbGetFrom = true;

			// try-with-resources closes the expansion iterator even when an exception leaves the
			// loop.
			try(ExpansionIterator objectExpansion = lObject.getExpansionIterator(lContext, lExpParamsForExtensionAttributes))
			{
				for (Iterator iterator1 = objectExpansion.iterator(); iterator1.hasNext();) {

					RelationshipWithSelect relationshipWithSelect = (RelationshipWithSelect) iterator1.next();

					BusinessObjectWithSelect busWithSelect = relationshipWithSelect
							.getTarget();

					//Get the relationship type
					String tLinkedType = relationshipWithSelect.getTypeName();

					//Get the interface name
					String tLinkedObjectInterfaceName = busWithSelect.getSelectData(lAttributeInterfaceName);

					//Check if it is a Classified Item and if we need to filter the interface
					if (lClassifiedItemInterfaceName.equals(tLinkedType)) {
						// While filtering, each Classified Item link opens a new pending group.
						// Its interface is held in sInterface and the interfaces that follow are
						// buffered in lAllDirectInterfaces, because whether the group is kept is
						// only known once a wanted interface shows up. The result therefore
						// depends on the order in which the expansion returns links.
						if(lbFilterInterfaces)
						{
							//Wait for one of the interfaces to check before keeping this one
							lbGetFrom = false;
							//Empty this one as we are going to get them again
							lAllDirectInterfaces.clear();
							sInterface = tLinkedObjectInterfaceName;							
						}
						else
						{
							// Without a filter, every Classified Item interface is kept for the
							// object.
							lFilterInterfaces.add(tLinkedObjectInterfaceName);	
						}

					}

					if(lbGetFrom)
					{
						sNamesToKeepAllInterfaces.add(tLinkedObjectInterfaceName);
					}
					else
					{
						// The Classified Item interface itself also lands in this buffer, since
						// lbGetFrom was just reset to false above.
						lAllDirectInterfaces.add(tLinkedObjectInterfaceName);
					}

					// A match keeps the pending group: its interface goes to lFilterInterfaces and
					// the buffered names are flushed. The match can be the Classified Item
					// interface itself. lbGetFrom then stays true, so later links go straight to
					// the kept set until the next Classified Item link.
					if (lbFilterInterfaces && pInterfacesNameToCheck.contains(tLinkedObjectInterfaceName)) {							
						//Now keep all the interfaces
						lbGetFrom = true;

						if(null != sInterface && !sInterface.isEmpty())
							lFilterInterfaces.add(sInterface);

						sInterface = null;
						//Add now all the interfaces
						sNamesToKeepAllInterfaces.addAll(lAllDirectInterfaces);
						//Empty this now as we got the data
						lAllDirectInterfaces.clear();
					}

				}	
			}

			// Objects with no kept interface get no entry here. They are not queried below and
			// receive neither ClassificationAttributes nor ClassificationIds.
			if(null != lFilterInterfaces && !lFilterInterfaces.isEmpty())
			{
				//Add the interfaces to query into a global list
				sInterfaceNameArray.addAll(lFilterInterfaces);

				//To keep it under the physical id
				lHmPhysicalIdsInterface.put(lObjectPhysicalId, lFilterInterfaces);
			}

		}// End loop for Interfaces

		//we found some interfaces to get the values of Classification Attributes
		if(!sInterfaceNameArray.isEmpty())
		{
			List<String> lMxsysCommonLibraries = new ArrayList<String>();

			MQLCommand lCommand = new MQLCommand();

			// All interface names of all objects go into a single comma-separated parameter. The
			// list may hold the same name more than once when objects share an interface.
			String lClassificationCSV = String.join(",", sInterfaceNameArray);

			String[] lAddParams = new String[] { lClassificationCSV, "allparents.derived",
					"derived", "name" };

			lCommand.executeCommand(lContext, "list interface $1 select $2 $3 $4 json", lAddParams);

			String lJsonData = lCommand.getResult();	                    

			JsonArray lInterfaces = null;
			JsonReader lJsonReader = null;
			JsonArrayBuilder lJsonBuilder = Json.createArrayBuilder();

			// An empty result leaves no libraries, so no classification attributes or
			// ClassificationIds are added for any object.
			if (null != lJsonData && !lJsonData.isEmpty()) {
				lJsonReader = Json.createReader(new StringReader(lJsonData));
				lInterfaces = lJsonReader.readArray();
				for(int i=0; i < lInterfaces.size(); i++){

					// Each entry of the json output wraps its selected values in a "selectdata"
					// object; only those objects are parsed below.
					lJsonBuilder.add(lInterfaces.getJsonObject(i).getJsonObject("selectdata"));	            		
				}

				lJsonReader.close();
			}

			// Parsing result
			for (JsonValue lJsonValue : lJsonBuilder.build() ) {
				if (lJsonValue.getValueType() == JsonValue.ValueType.OBJECT) {
					JsonObject lFirstResultSet = (JsonObject) lJsonValue;

					for (Map.Entry<String, JsonValue> lPair : lFirstResultSet.entrySet()) {                             
						String lCurKey = lPair.getKey();
						// toString gives the JSON text of the value, so a string keeps its quotes
						// and an array is searched as a whole. The contains check below works on
						// that text.
						String valueOfAttrValue = lPair.getValue().toString();

						//Sanity check
						if(null != valueOfAttrValue && !valueOfAttrValue.equals("") ){

							//Find the interface
							int lIndexInterfaceAttrOpn = lCurKey.indexOf("[");
							int lIndexInterfaceAttrClssngBrk = lCurKey.lastIndexOf("]");

							// Keys without "[", or starting with it, are skipped. For a key
							// "x[Lib]", indexOf gives 1 and lastIndexOf gives 5, so the name taken
							// is "Lib".
							if(lIndexInterfaceAttrOpn > 0){
								//extract the symbolic name of the interface
								String lInterfaceSymbolicName = lCurKey.substring(lIndexInterfaceAttrOpn + 1, lIndexInterfaceAttrClssngBrk);

								// Only interfaces whose selected values mention Classification
								// Attribute Groups are treated as libraries whose attributes are
								// read next.
								if(valueOfAttrValue.contains("Classification Attribute Groups")){
									lMxsysCommonLibraries.add(lInterfaceSymbolicName);
								}
							}                       	
						}

					}
				}
			}

			//We found some common libraries 
			if(!lMxsysCommonLibraries.isEmpty()){

				Set<String> lListAttributesName = new HashSet<String>();
				List<String> lAttributesName = new ArrayList<String>();
				String sInterfaceNameKey = "name";
				String sAttributeNameKey = "attribute.name";
				//Need now to query on it to get the classification attributes
				String attributeTypeKey = "attribute.type";

				MQLCommand lLibraryCommand = new MQLCommand();

				String lLibraryClause = "list interface";
				String[] lLibraryParams = null;

				String lLibrariesCSV = String.join(",", lMxsysCommonLibraries);

				lLibraryParams = (new String[] { lLibrariesCSV, sInterfaceNameKey,
						sAttributeNameKey, attributeTypeKey  });

				lLibraryCommand.executeCommand(lContext,
						lLibraryClause + " $1 select $2 $3 $4 json", lLibraryParams);

				String lLibrariesJsonData = lLibraryCommand.getResult();

				JsonReader lLibrariesJsonReader = null;
				JsonArrayBuilder lLibrariesJsonBuilder = Json.createArrayBuilder();

				if (null != lLibrariesJsonData && !lLibrariesJsonData.isEmpty()) {
					lLibrariesJsonReader = Json.createReader(new StringReader(
							lLibrariesJsonData));
					JsonArray lAllLibraries = lLibrariesJsonReader.readArray();

					for (int i = 0; i < lAllLibraries.size(); i++) {
						lLibrariesJsonBuilder
						.add(lAllLibraries.getJsonObject(i).getJsonObject("selectdata"));

					}

					lLibrariesJsonReader.close();
				}

				// Get all the attribute names of the libraries
				for (JsonValue lJsonValue : lLibrariesJsonBuilder.build()) {

					if (lJsonValue.getValueType() == JsonValue.ValueType.OBJECT) {
						JsonObject lFirstResultSet = (JsonObject) lJsonValue;

						// For each attributes of result
						for (Map.Entry<String, JsonValue> lPair : lFirstResultSet.entrySet()) {                                 
							String lCurKey = lPair.getKey();
							JsonValue lValueOfAttr = lPair.getValue();

							if (null != lValueOfAttr) {
								int i = lCurKey.indexOf("]");

								// A key is used only if it has text after its first "]". For
								// "attribute[Weight].name", "[" is at 9 and "]" at 16 of 22
								// characters, giving "Weight". A key ending in "]" is skipped. The
								// set drops names repeated across libraries or across the name and
								// type keys.
								if (i >= 0 && (i + 1) < lCurKey.length()) {
									String lAttrNameProperty = lCurKey.substring(lCurKey.indexOf("[") + 1, i);
									lListAttributesName.add(lAttrNameProperty);

								}                                
							}
						}
					}
				}

				lAttributesName.addAll(lListAttributesName);

				StringList sSelect = new StringList();

				//Prepare list for the select request
				for (String attrName : lAttributesName) {
					sSelect.add("attribute[" + attrName + "]");
				}

				// Only objects that kept at least one classified interface are queried.
				Set<String> lsInterfacePids = lHmPhysicalIdsInterface.keySet();
				String[] lsInterfaceArrayPhysicalIds = lsInterfacePids.toArray(new String[lsInterfacePids.size()]);

				BusinessObjectWithSelectList lInterfaceInfoList = BusinessObject.getSelectBusinessObjectData(lContext, lsInterfaceArrayPhysicalIds, sSelect);

				// Get the classification attributes of each object
				for (Iterator itInterfaceInfo = lInterfaceInfoList.iterator(); itInterfaceInfo.hasNext();) {

					BusinessObjectWithSelect lOneInterfaceObj = (BusinessObjectWithSelect) itInterfaceInfo.next();

					String lInterfaceObjectPhysicalId = lOneInterfaceObj.getPhysicalId(lContext);

					IENOXObjectId lObjectKeyInTheMap = pENOXObjectIdsByPhysicalId.get(lInterfaceObjectPhysicalId);	            		

					//Found the id in the main Map then update props
					if(null != lObjectKeyInTheMap ){

						Map<String, Object> lAttributes = pObjectsById.get(lObjectKeyInTheMap);

						Map<String, Object> lClassificationAttributes = new HashMap<String, Object>();

						String lAttributeValue = null;

						for (String attributeName : lAttributesName) {

							String lAttributeNameToQuery = "attribute[" + attributeName + "]";

							// Only the first value of each attribute is kept; attributes with no
							// value are left out of the map.
							StringList lAttributeValueList = lOneInterfaceObj.getSelectDataList(lAttributeNameToQuery);

							//Skip empty values
							if(null != lAttributeValueList && !lAttributeValueList.isEmpty() ){	   
								//Classification attributes are single value
								lAttributeValue = lAttributeValueList.get(0);

								lClassificationAttributes.put(attributeName, lAttributeValue);	                    				 
							}	            		

						}

						//Add the classification attributes if any
						if(null != lClassificationAttributes && !lClassificationAttributes.isEmpty()){	            		

							// Replaces any ClassificationAttributes entry already present for the
							// object.
							lAttributes.put("ClassificationAttributes", 
									lClassificationAttributes);	            			
						}

						// The queried ids are this map's keys, so a list is expected here.
						List<String> lClassifiedInterfaces = lHmPhysicalIdsInterface.get(lInterfaceObjectPhysicalId);
						String lsClassificationIds = null;
						String lSeparator = ",";
						// Create ClassificationIds String
						StringBuilder lSbClassificationIds = new StringBuilder();
						// Joins the kept interfaces with commas, for example ["A","B"] gives
						// "A,B".
						for (int i = 0; i < lClassifiedInterfaces.size(); i++) {
							if (i == lClassifiedInterfaces.size() - 1) {
								lSbClassificationIds.append(lClassifiedInterfaces.get(i));
							} else {
								lSbClassificationIds.append(lClassifiedInterfaces.get(i));
								lSbClassificationIds.append(lSeparator);
							}
						}

						lsClassificationIds = lSbClassificationIds.toString();

						// The object's attributes must already hold an InternalAttributes map,
						// since the put below needs it.
						Map<String, IENOXProperty> lInternalAttributes = (Map<String, IENOXProperty>)lAttributes.get("InternalAttributes");

						IENOXProperty.TYPE type = IENOXProperty.TYPE.STRING;
						IENOXProperty.FORMAT format = IENOXProperty.FORMAT.STRING;

						IENOXProperty lPropCreated  = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, pENOXContext,type,
								"ClassificationIds", lsClassificationIds, format);

						lInternalAttributes.put("ClassificationIds", lPropCreated );
						pObjectsById.put(lObjectKeyInTheMap, lAttributes);
					}
				}
			}
		}
	}

	/**
	 * Adds the computed attributes (created by, released by, released at, EA
	 * attributes) of the drawings to their internal attributes.
	 * 
	 * @param pENOXContext               context
	 * @param pObjectsById               objects attributes by id
	 * @param pENOXObjectIdsByPhysicalId object ids by physical id
	 * @param pBusObjects                objects
	 * @throws Exception if an argument is null
	 */
	private void getComputedAttributes(IENOXContext pENOXContext, Map<IENOXObjectId, Map<String, Object>> pObjectsById,
			Map<String, IENOXObjectId> pENOXObjectIdsByPhysicalId, Set<INavBusObject> pBusObjects)
			throws Exception {

		// Null args
		if (null == pENOXContext || null == pObjectsById || null == pENOXObjectIdsByPhysicalId)
			throw new Exception("Null argument for getComputedAttributes");

		// Profiling
		ProfilerRegistry lProfilerRegistry = ProfilerRegistry.getThreadContextInstance();

		if (null != lProfilerRegistry) {
			lProfilerRegistry.get(PROFILING_GETCOMPUTEDATTRIBUTES);
		}

		// Drawings pid list
		List<String> lDrawingsOids = new ArrayList<String>();

		// Parsing to find drawings
		for (INavBusObject curNavBusObj : pBusObjects) {

			// Get BO id
			Oxid lObjectId = ((IOxIdentifiable) curNavBusObj).getOxid();

			// Objects without an Oxid are skipped.
			if (null != lObjectId) {

				// Type
				String lObjectType = lObjectId.getType();

				// Drawing
				if (lObjectType
						.equals(ENOPSUDeclarations.OOTB_TYPE_DRAWING)) {

					lDrawingsOids.add(lObjectId.getPhysicalid());

				}
			}

		}

		// Initialization
		Map<String, Map<String, String>> lComputedAttributes = null;

		// Any valid drawings?
		if (null != lDrawingsOids && !lDrawingsOids.isEmpty()) {

			mlogger.info("Get Computed attributes with Pids : " + lDrawingsOids);

			// Call in superclass
			lComputedAttributes = super.getComputedAttributes(pENOXContext, lDrawingsOids);
		}

		// Drawing computedAttributes
		if (null != lComputedAttributes && !lComputedAttributes.isEmpty()) {

			for (Map.Entry<String, Map<String, String>> lCurrentEntry : lComputedAttributes
					.entrySet()) {

				// temp object id
				String lObjectPid = lCurrentEntry.getKey();

				// Computed attributes returned by superclass
				Map<String, String> lComputedAttributesFromSuperClass = lCurrentEntry.getValue();

				// Id used as key of the objects map
				IENOXObjectId lCompleteId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, lObjectPid);

				// Retrieve attributes of lID
				Map<String, Object> lAttributesFromTargetedId = pObjectsById.get(lCompleteId);

				Map<String, IENOXProperty> lInternalAttributes = null;
				if (null != lAttributesFromTargetedId) {

					// Internal
					lInternalAttributes = (Map<String, IENOXProperty>) lAttributesFromTargetedId
							.get("InternalAttributes");

				}

				// ComputedAttributes not null and not empty and internal not
				// null and not empty
				if (null != lComputedAttributesFromSuperClass
						&& !lComputedAttributesFromSuperClass.isEmpty()
						&& null != lInternalAttributes && !lInternalAttributes.isEmpty()) {

					// CreatedBy
					IENOXProperty lPropCreatedBy = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, pENOXContext,
							IENOXProperty.TYPE.PERSON, ENOXDeclarations.sCreatedBy,
							lComputedAttributesFromSuperClass.get(ENOXDeclarations.sCreatedBy), IENOXProperty.FORMAT.TRIGRAM);
					mlogger.debug("\t\t\t\t\t\tComputed attribute Created By : "+(String)lComputedAttributesFromSuperClass.get(ENOXDeclarations.sCreatedBy));
					if (null != lPropCreatedBy) {
						lInternalAttributes.put(ENOXDeclarations.sCreatedBy, lPropCreatedBy);
					}

					// ReleasedBy
					IENOXProperty lPropReleasedBy = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, pENOXContext,
							IENOXProperty.TYPE.PERSON, ENOXDeclarations.sReleasedBy,
							lComputedAttributesFromSuperClass.get(ENOXDeclarations.sReleasedBy), IENOXProperty.FORMAT.TRIGRAM);
					mlogger.debug("\t\t\t\t\t\tComputed attribute Released By : "+(String)lComputedAttributesFromSuperClass.get(ENOXDeclarations.sReleasedBy));
					if (null != lPropReleasedBy) {
						lInternalAttributes.put(ENOXDeclarations.sReleasedBy, lPropReleasedBy);
					}

					// ReleasedAt
					String lReleasedDate = (String) lComputedAttributesFromSuperClass.get(ENOXDeclarations.sReleasedAt);
					DateFormatUtil.getGenericDateFormat();
					IENOXProperty lPropReleasedAt = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, pENOXContext,
							IENOXProperty.TYPE.DATE, ENOXDeclarations.sReleasedAt,
							lComputedAttributesFromSuperClass.get(ENOXDeclarations.sReleasedAt), IENOXProperty.FORMAT.MILLISECOND);
					mlogger.debug("\t\t\t\t\t\tComputed attribute Created By : "+(String)lComputedAttributesFromSuperClass.get(ENOXDeclarations.sReleasedAt));
					if (null != lPropReleasedAt) {
						lInternalAttributes.put(ENOXDeclarations.sReleasedAt, lPropReleasedAt);
					}

					// Gather EA attributes if necessary
					String computed_EAAttributes = (String) lComputedAttributesFromSuperClass
							.get(ENOXDeclarations.sEAAttributes);

					// EA attributes are added only when the superclass returned them.
					if (null != computed_EAAttributes) {
						IENOXProperty lPropEAAttributes = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, pENOXContext,
								IENOXProperty.TYPE.STRING, ENOXDeclarations.sEAAttributes,
								computed_EAAttributes,
								IENOXProperty.FORMAT.STRING);

						mlogger.debug("\t\t\t\t\t\tComputed attribute EA  : "+(String)lComputedAttributesFromSuperClass.get(ENOXDeclarations.sEAAttributes));
						if (null != lPropEAAttributes) {
							lInternalAttributes.put(ENOXDeclarations.sEAAttributes, lPropEAAttributes);
						}
					}

				} else {
					mlogger.debug("No Computed Property to add.  lComputedAttributes : " + lComputedAttributesFromSuperClass+", ### lInternalAttributes : "+lInternalAttributes);
				}
			}
		}
	}

	/**
	 * Adds the IP protection attributes of the objects to their internal
	 * attributes, using the export control component when it is installed.
	 * 
	 * @param pENOXContext               context
	 * @param pObjectsById               objects attributes by id
	 * @param pENOXObjectIdsByPhysicalId object ids by physical id
	 * @param pBusObjects                objects
	 * @throws Exception if an argument is null
	 */
	private void getIPProtectionAttributes(IENOXContext pENOXContext,
			Map<IENOXObjectId, Map<String, Object>> pObjectsById,
			Map<String, IENOXObjectId> pENOXObjectIdsByPhysicalId,
			Set<INavBusObject> pBusObjects) throws Exception {

		// Null args
		if (null == pENOXContext || null == pObjectsById || null == pENOXObjectIdsByPhysicalId
				)
			throw new Exception("Null argument for getIPProtectionAttributes");

		// Profiling
		ProfilerRegistry lProfilerRegistry = ProfilerRegistry.getThreadContextInstance();

		if (null != lProfilerRegistry) {
			lProfilerRegistry.get(PROFILING_GETIPPROTECTIONATTRIBUTES);
		}

		// Objects pid list
		Set<String> lObjectsOids = new HashSet<String>();

		// Collect the physical ids
		for (INavBusObject curNavBusObj : pBusObjects) {

			// Get BO id
			Oxid lObjectId = ((IOxIdentifiable) curNavBusObj).getOxid();

			// Objects without an Oxid are skipped, and the set drops repeated physical ids.
			if (null != lObjectId) {

				lObjectsOids.add(lObjectId.getPhysicalid());

			}

		}

		// Initialization
		Map<String, Map<String, String>> lProtectionAttributes = null;

		// Any valid objects?
		if (null != lObjectsOids && !lObjectsOids.isEmpty()) {

			mlogger.info("Get IP Protection attributes with Pids : " + lObjectsOids);

			// Call in Export control framework class, loaded by reflection
			try {
				// The export control class is looked up by name, so this code runs without it.
				// When it is absent, the catch records an error and no protection attributes are
				// added.
				Class<?> lProtectionClass = Class
						.forName("com.matrixone.apps.exportcontrol.util.ExportControlUtil");

				// Create instance
				Object lProtectionInstance = lProtectionClass.newInstance();

				String lProtectionMethod = "getProtectionAttributes";
				Class<?> lProtectionMethodParamTypes[] = new Class<?>[2];
				// getMethod matches parameter types exactly, so the target must declare (Context,
				// Set), not subtypes of them.
				lProtectionMethodParamTypes[0] = Class.forName("matrix.db.Context");
				lProtectionMethodParamTypes[1] = Class.forName("java.util.Set");

				Method getProtectionAttributesMethod = lProtectionClass
						.getMethod(lProtectionMethod, lProtectionMethodParamTypes);

				Object lProtectionMethodParams[] = new Object[2];
				lProtectionMethodParams[0] = ((ENOPSUContext) pENOXContext).getSecondaryContext();
				lProtectionMethodParams[1] = lObjectsOids;

				mlogger.debug("\t\t\t\tInvoke getProtectionAttributes() from class ExportControlUtil");
				lProtectionAttributes = (Map<String, Map<String, String>>) getProtectionAttributesMethod
						.invoke(lProtectionInstance, lProtectionMethodParams);
			} catch(Exception e) {
				// An exception thrown inside the invoked method arrives wrapped in an
				// InvocationTargetException, whose own message is usually null, so the cause's
				// message is used.
				String lMessage = e.getMessage();
				if (null == lMessage) {
					Throwable lCause = e.getCause();
					if (null != lCause) {
						lMessage = lCause.getMessage();
					}
				}

				ENOXError lNewError = new ENOXError();
				lNewError.setFunctionalAction(ENOXDeclarations.sErrorGetIPProtectionAttributes);

				((ENOPSUContext) pENOXContext).addError(lNewError);

				// A missing class or method gets a fixed installation message and no object ids.
				// Any other failure carries its message and all queried physical ids.
				if ((e instanceof ClassNotFoundException) || (e instanceof NoSuchMethodException)) {
					lNewError.setMessage(ENOXDeclarations.sErrorComponentNotOrBadInstalled);

					if (mlogger.isTraceEnabled()) {
						mlogger.trace("\t\t\t\t#### New error found getting IP Protection attributes .... ");
						mlogger.trace("\t\t\t\tMessage : Class or Method not found: " + lMessage);
					}
				} else {
					lNewError.setMessage(lMessage);
					lNewError.setObjectRelatedIdentifierPath(new ArrayList<String>(lObjectsOids));

					if (mlogger.isTraceEnabled()) {
						mlogger.trace("\t\t\t\t#### New error found getting IP Protection attributes .... ");
						mlogger.trace("\t\t\t\tMessage : " + lMessage);
					}
				}

			}
		}

		// Any protection attributes?
		if (null != lProtectionAttributes && !lProtectionAttributes.isEmpty()) {

			// Iterating through information
			for (Map.Entry<String, Map<String, String>> lCurrentEntry : lProtectionAttributes
					.entrySet()) {

				// temp object id
				String lObjectPid = lCurrentEntry.getKey();

				// Protection attributes returned by the export control class
				Map<String, String> lProtectionAttributesFromSuperClass = lCurrentEntry.getValue();

				// Id used as key of the objects map
				IENOXObjectId lCompleteId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, lObjectPid);

				// Retrieve attributes of lID
				Map<String, Object> lAttributesFromTargetedId = pObjectsById.get(lCompleteId);

				// Attributes are found only when the id rebuilt from the physical id matches a key
				// of pObjectsById; otherwise nothing is added for that entry.
				Map<String, IENOXProperty> lInternalAttributes = null;
				if (null != lAttributesFromTargetedId) {

					// Internal
					lInternalAttributes = (Map<String, IENOXProperty>) lAttributesFromTargetedId
							.get("InternalAttributes");

				}

				// Protection attributes not null and not empty and internal not
				// null and not empty
				if (null != lProtectionAttributesFromSuperClass
						&& !lProtectionAttributesFromSuperClass.isEmpty() && null != lInternalAttributes
						&& !lInternalAttributes.isEmpty()) {

					// Only the process access classification value is copied, as the
					// ExcProtectionExists property.
					if (lProtectionAttributesFromSuperClass.containsKey(ENOPSUDeclarations.PROCESS_ACCESS_CLASSIFICATION)) {
						// ExcProtectionExists
						IENOXProperty lPropExcProtectionExists = ENOXServicesProvider.createProperty(
								ENOXDeclarations.sENOPSUModelName, pENOXContext, IENOXProperty.TYPE.STRING,
								ENOXDeclarations.sExcProtectionExists,
								lProtectionAttributesFromSuperClass
										.get(ENOPSUDeclarations.PROCESS_ACCESS_CLASSIFICATION),
								IENOXProperty.FORMAT.STRING);

						if (null != lPropExcProtectionExists) {
							lInternalAttributes.put(ENOXDeclarations.sExcProtectionExists,
									lPropExcProtectionExists);
						}
					}

				} else {
					mlogger.debug("No IP Protection Property to add.  IPProtectionAttributes : " + lProtectionAttributesFromSuperClass+", ### lInternalAttributes : "+lInternalAttributes);
				}

			}

		}
	}	
}
