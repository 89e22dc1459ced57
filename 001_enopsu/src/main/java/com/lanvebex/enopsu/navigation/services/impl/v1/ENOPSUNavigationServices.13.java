package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enovia.changeaction.factory.XChangeActionFactory;
import com.lanvebex.enovia.changeaction.service.IXChangeActionServices;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXDependencyLinkId;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.def.IENOXMultipleBinderId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.def.IENOXSemanticPathId;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.common.services.itf.utility.ENOXType;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.plm.config.entity.itf.ConfiguredEntitiesFactory;
import com.lanvebex.plm.config.entity.itf.IConfiguredEntitiesFactory;
import com.lanvebex.plm.config.entity.itf.IConfiguredEntity;
import com.lanvebex.vplm.xcad.multiplebinder.nav.interfaces.IVPLMXCADMBNav;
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
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.ProfilerRegistry;

public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices implements IENOXNavigationServices
{  

	
	/**
	 * Profiler entry names used when the stamp lookups run under a thread profiler.
	 */
	private static String PROFILING_ADK_GETCESTAMPFROMOBJECTDBIDENTIFIERS = "ADK::getCEStampFromObjectDbIdentifiers";
	private static String PROFILING_ADK_GETCESTAMPFROMRELDBIDENTIFIERS = "ADK::getCEStampFromRelDbIdentifiers";
	
	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUNavigationServices.class);
	
	
	/**
	 * Maps each component to whether it is under change control, looked up in a single call over
	 * all public ids. The context must be an ENOPSUContext.
	 */
	public Map<IENOXComponentId, Boolean> isWorkingUnderChange(IENOXContext context, List<IENOXComponentId> componentIds) throws Exception 
	{		
		if(null == context)
		{
			throw new Exception("ENOXContext not initialized.");
		}
		
		if(null == componentIds || 0 == componentIds.size())
		{
			throw new Exception("No Component Identifier.");
		}
		
		Map<IENOXComponentId, Boolean> result = new HashMap<IENOXComponentId, Boolean>();
		
				
		IXChangeActionServices changeActionServices = null;
		try {
			changeActionServices = XChangeActionFactory.CreateChangeActionFactory();
		} catch (Exception e) {
	
			e.printStackTrace();
		}
		List<String> objectIds=new ArrayList<>();
		for (IENOXComponentId componentId : componentIds) {
			objectIds.add(componentId.getPublicId());
		}
		Map <String,String> changeControlResults=null;
		
		Context enoviaContext =((ENOPSUContext)context).getSecondaryContext();
		try {
			// If the factory or this lookup throws, the error is only printed and
			// changeControlResults stays null, which yields an empty map.
			changeControlResults = changeActionServices.getChangeControlFromPidList(enoviaContext, objectIds);
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		
		// Not reset per component: a component without change control result keeps the previous value
		boolean changeController = false;
		if(changeControlResults!=null)
		{
			// Every input component gets an entry once lookup results exist, including those the
			// lookup did not return.
			for (IENOXComponentId componentId : componentIds) {
				String changeControl = changeControlResults.get(componentId.getPublicId());
				if(changeControl!=null)
					changeController =! ("NONE".equals(changeControl) || "NA".equals(changeControl));
				result.put(componentId, changeController);
			}
		}
		
		return result;
	}
		
	/**
	 * A component counts as configured only when a configured entity exists for it and has at
	 * least one attached model. Otherwise it maps to false.
	 */
	public Map<IENOXComponentId, Boolean> isConfigured(IENOXContext context, List<IENOXComponentId> componentIds) throws Exception 
	{
		if(null == context)
		{
			throw new Exception("ENOXContext not initialized.");
		}
		
		if(null == componentIds || 0 == componentIds.size())
		{
			throw new Exception("No Component Identifier.");
		}
		
		Map<IENOXComponentId, Boolean> result = new HashMap<IENOXComponentId, Boolean>();
		
		Context enoviaContext = ((ENOPSUContext)context).getSecondaryContext();
		
		IConfiguredEntitiesFactory factory = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(enoviaContext);
		
		for (IENOXComponentId componentId : componentIds) 
		{
			IConfiguredEntity entity = factory.CreateConfiguredEntity(enoviaContext, componentId.getPublicId());
			boolean isConfigured = false;
			List<?> models = new ArrayList<>();
			if(null != entity)
			{
				models = entity.getAttachedModels(enoviaContext);
				if(null != models && models.size() > 0)
				{
					isConfigured = true;
				}
			}
			result.put(componentId, isConfigured);
		}
		
		return result;
	}
	
	/**
	 * Returns, per owner, its multiple binders together with their semantic paths. Owners with no
	 * binders in the database are absent from the result.
	 */
	public Map<IENOXComponentId, List<IENOXMultipleBinderId>> completeMultipleBinders(
			IENOXContext context, Set<IENOXComponentId> ownerIds) throws Exception {
		//Check arguments
		if (context == null) {
			throw new Exception("Input ENOXContext is null");
		}
		if (ownerIds == null) {
			throw new Exception("Owners are null");
		}
		
		if(mlogger.isDebugEnabled()) {
			mlogger.debug("#### Entering ENOPSUNavigationServices::completeMultipleBinders ... ");	
			mlogger.debug("\t\t\tInput ENOXComponentOwners size is  : " + ownerIds.size());	
		}

		
		//Resulted class, to be returned at the end of the method
		Map<IENOXComponentId, List<IENOXMultipleBinderId>> result  = new HashMap<IENOXComponentId, List<IENOXMultipleBinderId>>();
		
		
		//Here catching all the errors
		try
		{
			//Make profiling 
			ProfilerRegistry profiling = ProfilerRegistry.getThreadContextInstance();
			if(profiling != null)
				profiling.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_COMPLETEMULTIPLEBINDERS);
			
			
			//Get The ENOPSUContext
			ENOPSUContext internalContext = (ENOPSUContext)context;
			//Get the MBNavModeler and the ENOviaContext
			IVPLMXCADMBNav mbNavModeler = internalContext.getMBNavModeler();
			Context enoviaContext = internalContext.getSecondaryContext();

			
			//Initialization
			Map<String, IENOXComponentId> mapOfMBOwnerIds = new HashMap<String, IENOXComponentId>();//Input owners, with the id as key and the owner associated
			Set<String> ids = new HashSet<String>();//ISet of Pids, used to get information of the owners inside the database
			for (IENOXComponentId owner : ownerIds) {
				if (ownerIds != null) {
					String ownerPid = owner.getPublicId();
					mapOfMBOwnerIds.put(ownerPid, owner);
					ids.add(ownerPid);
				}
			}
			
			
			//Here, we get all information from database for the input owners. Here, we get a map with the owner id as key and as value,
			//the set of its multiple binder ids. In short, we will have Map< Owner Id, Set of MB Id >
			Map<String, Set<String>> multipleBindersIdsPerOwners = mbNavModeler.getMultipleBindersIdsPerOwner(enoviaContext, ids);

			//Go through all the owners found with Multiple Binders
			mlogger.debug("\t\t\tInformation about Owners with Multiple Binder in database ... ");
			for (String idOwner : multipleBindersIdsPerOwners.keySet()) {
				//For each owner id, get back the corresponding map
				mlogger.debug("\t\t\t\tFor Owner : " + idOwner);	
				//Create empty PS Multiple Binder list
				IENOXComponentId psuOwner = mapOfMBOwnerIds.get(idOwner);
				List<IENOXMultipleBinderId> psuMultipleBinders = new ArrayList<IENOXMultipleBinderId>();
				
				//Get back the map, with as key the MB Id and as value the set of path ids.
				Map<String, Set<String>> multipleBindersIdsPerPathId = mbNavModeler.getSemanticPathIdsPerMB(enoviaContext, multipleBindersIdsPerOwners.get(idOwner));
				
				for (String mbIds : multipleBindersIdsPerPathId.keySet()) {
					IENOXMultipleBinderId psuMultipleBinder = ENOXServicesProvider.createMultipleBinderId(ENOXDeclarations.sENOPSUModelName, mbIds);
					psuMultipleBinders.add(psuMultipleBinder);
					psuMultipleBinder.setOwner(psuOwner);

					ENOXType multipleBinderType = new ENOXType("MultipleBinder", "","","",null);
					
					//Set the mb type
					psuMultipleBinder.setENOXType(multipleBinderType);
					
					mlogger.debug("\t\t\t\tFor Multiple Binder : " + mbIds);

					Set<String> pathIds = multipleBindersIdsPerPathId.get(mbIds);
					List<IENOXSemanticPathId> paths = new ArrayList<IENOXSemanticPathId>();
					if (pathIds != null && !pathIds.isEmpty()) {
						Map<String, List<String>> mapIdAndPath = mbNavModeler.getSemanticPathValuesPerId(enoviaContext, pathIds);
						
						//For each pathId, get the corresponding path
						for (String idPath : mapIdAndPath.keySet()) {
							
							mlogger.debug("\t\t\t\t\tFor Path id : " + idPath);
							List<String> lstPath = mapIdAndPath.get(idPath);
							if (lstPath != null) {
								for (String elementInPath : lstPath) {
									mlogger.debug("\t\t\t\t\t\tPath element is  : " + elementInPath);										
								}
							}
							// The path is created with an empty id and gets its content only from
							// its path elements.
							IENOXSemanticPathId tempPath = ENOXServicesProvider.createSemanticPathId(ENOXDeclarations.sENOPSUModelName, "");
							//Set the path
							tempPath.setPathElements(lstPath);
							paths.add(tempPath);
						}
					}
					else {
						mlogger.debug("\t\t\t\t\tNo Path found");	
					}
					// A binder with no path ids still gets an empty list rather than null.
					psuMultipleBinder.setENOXSemanticPaths(paths);
				}

				result.put(psuOwner, psuMultipleBinders);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// The exception is rethrown after printing, so callers still see the original failure.
			throw e;	
		}
	
		return result;
	}

	/**
	 * Only objects the database returns appear in the result. The context must be an ENOPSUContext
	 * or the cast throws.
	 */
	public Map<IENOXObjectId, Map<String, String>> getObjectsStampsAndLockStatus(IENOXContext context, List<IENOXObjectId> objectIds) throws Exception {
		Map<IENOXObjectId, Map<String, String>> result = new HashMap<IENOXObjectId, Map<String, String>>();
		
		List<String> physicalIds = new ArrayList<String>();
		List<String> componentsIds = new ArrayList<String>();
		List<String> relIds = new ArrayList<String>();
		
		for(IENOXObjectId id : objectIds)
		{
			physicalIds.add(id.getPublicId());
			// An id that is neither a component nor an instance or dependency link is sent to
			// neither query and never appears in the result.
			if(id instanceof IENOXComponentId)
			{
				componentsIds.add(id.getPublicId());
			}
			if(id instanceof IENOXInstanceId || id instanceof IENOXDependencyLinkId)
			{
				relIds.add(id.getPublicId());
			}
		}
		
		Map<String, Map<String, String>> TempResult = new HashMap<String, Map<String, String>>(this.getStampsAndLockStatusFromCompDbIdentifiers(((ENOPSUContext)context).getSecondaryContext(), componentsIds));
		// Relationship results are merged over component results, so a pid returned by both
		// queries keeps the relationship values.
		TempResult.putAll(this.getStampsAndLockStatusFromRelDbIdentifiers(((ENOPSUContext)context).getSecondaryContext(), relIds));
		
		for(Map.Entry<String, Map<String, String>> tempEntry : TempResult.entrySet())
		{      
			Map<String, String> entryData = new HashMap<String, String>();
			
			String physicalid = tempEntry.getKey();
			Map<String, String> stamps = tempEntry.getValue();
			
			String cestamp = (String)stamps.get(ENOPSUDeclarations.CESTAMP_ATTR_NAME);
			// An empty stamp or lock flag is left out of the entry, but the locker is kept even
			// when empty.
			if(null != cestamp && !cestamp.isEmpty())
			{
				entryData.put(ENOXDeclarations.sIndividualStamp, cestamp);
			}
			String isRes = stamps.get(ENOPSUDeclarations.RESERVED_ATTR_NAME);
			if(isRes != null && !isRes.isEmpty() )
			{
				entryData.put(ENOXDeclarations.sLocked, isRes); 
			}
			String resBy = stamps.get(ENOPSUDeclarations.RESERVED_BY_ATTR_NAME);
			if(resBy != null)
			{		
				entryData.put(ENOXDeclarations.sLocker, resBy);
			}
			
			// physicalIds is filled in the same order as objectIds, so the index of a returned pid
			// maps it back to the caller's id object. If the same pid is passed twice, only its
			// first occurrence gets an entry.
			result.put(objectIds.get(physicalIds.indexOf(physicalid)), entryData);
		}
	
		return result;
	}

	
	/**
	 * Reads the stamp, the reserved flag, the reserver and the physicalid of each component in one
	 * batch select. The result is keyed by physicalid.
	 */
	private Map<String, Map<String, String>> getStampsAndLockStatusFromCompDbIdentifiers(Context ctx, List<String> physicalIds) throws Exception
	{
		if(null == ctx || null == physicalIds)
		{
			throw new Exception("Null argument for getCEStampFromObjectDbIdentifiers");
		}
		
		// PROFILING STARTS //
		ProfilerRegistry profile = ProfilerRegistry.getThreadContextInstance();
		if(profile != null)
		{
			profile.get(PROFILING_ADK_GETCESTAMPFROMOBJECTDBIDENTIFIERS);
		}
		// PROFILING ENDS //
		
		List<String> attrNames = new ArrayList<String>();
		
		// This list and the select list below must stay in the same order, because returned select
		// keys are mapped to names by index.
		attrNames.add(ENOPSUDeclarations.CESTAMP_ATTR_NAME);
		attrNames.add("physicalid");
		attrNames.add(ENOPSUDeclarations.RESERVED_ATTR_NAME);
		attrNames.add(ENOPSUDeclarations.RESERVED_BY_ATTR_NAME);		
		
		//Create argument for fonction with adk Call
		String[] objectIds = new String[physicalIds.size()];
		objectIds = physicalIds.toArray(objectIds);
		
		StringList select = new StringList();
		select.add(ENOPSUDeclarations.CESTAMP_ATTR_NAME);
		select.add("physicalid");
		select.add(ENOPSUDeclarations.RESERVED_ATTR_NAME);
		select.add(ENOPSUDeclarations.RESERVED_BY_ATTR_NAME);


		//Call method
		BusinessObjectWithSelectList bowsl = null;
		bowsl = BusinessObject.getSelectBusinessObjectData(ctx, objectIds, select, false);
		
		//Prepare returned data in good format
		Map<String, Map<String, String>> cestampMap = new HashMap<String, Map<String, String>>();
		
		//If array not null	
		if (null != bowsl) 
		{
			// Loop throw components
			BusinessObjectWithSelectList buswslNavig = bowsl;
			for (Iterator localIterator1 = buswslNavig.iterator(); localIterator1.hasNext();) {
				BusinessObjectWithSelect bows = (BusinessObjectWithSelect) localIterator1
						.next();

				//If component not null
				if (null != bows) {

					//Get list of keys value
					List PlmType_L = bows.getSelectKeys();

					//If not empty
					if (null != PlmType_L) {

						//		Get size of return (as defined at the request)
						int size = PlmType_L.size();

						//If fixed size is not same as return size, error
						if (size != attrNames.size()) {
							// The kernel returns one key per requested select. A count mismatch
							// means positional mapping would mislabel values, so the whole call
							// fails.
							throw new Exception(
									"selectKeysReturnedCount size != requestedAttributesNames size ==> some attributes are unkown from the kernel.");
						}
						//Set local map to 0
						Map<String, String> dataMap = new HashMap<String, String>(size);

						//Loop throw all attributes
						for (int i = 0; i < size; i++) {
							//Get is property name

							String attributeName = (String) attrNames.get(i);

							//Get is select element
							String objectSelect = (String) PlmType_L.get(i);

							//Get is value
							String objectValue = bows.getSelectData(objectSelect);

							//If not null
							if (null != objectValue) {
								//Store it in local map
								dataMap.put(attributeName, objectValue);
							}
						}

						// Null select values were skipped above, so a row without a physicalid is
						// dropped entirely.
						String newPid = (String) dataMap.get("physicalid");
						//Only if pid not null
						if (newPid != null) {

							Map<String, String> cesdate = new HashMap<String, String>();
							String cestamp = (String)dataMap.get(ENOPSUDeclarations.CESTAMP_ATTR_NAME); 
							cesdate.put(ENOPSUDeclarations.CESTAMP_ATTR_NAME,cestamp);

							String isRes = (String)dataMap.get(ENOPSUDeclarations.RESERVED_ATTR_NAME); 
							cesdate.put(ENOPSUDeclarations.RESERVED_ATTR_NAME,isRes);

							String resBy = (String)dataMap.get(ENOPSUDeclarations.RESERVED_BY_ATTR_NAME); 
							cesdate.put(ENOPSUDeclarations.RESERVED_BY_ATTR_NAME,resBy);
							cestampMap.put(newPid, cesdate);
						}
					}
				}
			}
		}

		return cestampMap;
	}
	
	/**
	 * Same batch read as for components, but over relationships. The result uses the same keys, so
	 * the two maps can be merged.
	 */
	private Map<String, Map<String, String>> getStampsAndLockStatusFromRelDbIdentifiers(Context ctx, List<String> relDbIdentifiers) throws Exception
	{
		if(null == ctx || null == relDbIdentifiers)
		{
			throw new Exception("Null argument for getCEStampFromRelDbIdentifier");
		}
		
		// PROFILING STARTS //
		ProfilerRegistry profile = ProfilerRegistry.getThreadContextInstance();
		if(profile != null)
		{
			profile.get(PROFILING_ADK_GETCESTAMPFROMRELDBIDENTIFIERS);
		}
		// PROFILING ENDS //
		
		//Create local var : List of return
		List<String> relAttribNames = new ArrayList<String>();
		
		String CESTAMP_ATTR_NAME = "cestamp";
		String PHYSICALID_ATTR_NAME = "physicalid";
		String RESERVED_ATTR_NAME = ENOPSUDeclarations.RESERVED_ATTR_NAME;
		String RESERVED_BY_ATTR_NAME = ENOPSUDeclarations.RESERVED_BY_ATTR_NAME;

		// Select keys are matched to these names by position, so both lists must keep the same
		// order.
		relAttribNames.add(CESTAMP_ATTR_NAME);
		relAttribNames.add(PHYSICALID_ATTR_NAME);
		relAttribNames.add(RESERVED_ATTR_NAME);
		relAttribNames.add(RESERVED_BY_ATTR_NAME);
		
		//Create argument for function
		String[] relSelectInputData = new String[relDbIdentifiers.size()];
		relSelectInputData = relDbIdentifiers.toArray(relSelectInputData);
		
		StringList relSelectKeys = new StringList();
		relSelectKeys.add(CESTAMP_ATTR_NAME);
		relSelectKeys.add(PHYSICALID_ATTR_NAME);
		relSelectKeys.add(RESERVED_ATTR_NAME);
		relSelectKeys.add(RESERVED_BY_ATTR_NAME);

		//Call the method
		RelationshipWithSelectList relReturnData = Relationship.getSelectRelationshipData(ctx, relSelectInputData, relSelectKeys, false);
		
		//Prepare the returned data in good format
		Map<String, Map<String, String>> completeMapToReturn = new HashMap<String, Map<String, String>>();
		//Loop throw components
		for (Iterator localIterator2 = relReturnData.iterator(); localIterator2.hasNext();) 
		{
			RelationshipWithSelect relReturnElement = (RelationshipWithSelect)localIterator2.next();
			
			//Get list of keys value
			List PlmType_L = relReturnElement.getSelectKeys();
			
			//Get size of return (as defined at the request)
			int size = PlmType_L.size();

			//If fixed size is not same as return size, error
			if (size != relAttribNames.size()) 
			{
				throw new Exception("selectKeys size != relAttributesNames size ==> some attributes are unkown from the kernel.");
			}
			
			//Set local map to 0
			Map<String, String> dataMap = new HashMap<String, String>(size);
			//Loop throw all attributes
			for (int i = 0; i < size; i++) 
			{
				//Get is property name
				String attributeName = (String) relAttribNames.get(i);
				//Get is select element
				String selectKey = (String) PlmType_L.get(i);
				//Get is value
				String selectValue = relReturnElement.getSelectData(selectKey);
				//Store it in local map
				dataMap.put(attributeName, selectValue);
			}
			//Get the pid
			String newPid = (String) dataMap.get(PHYSICALID_ATTR_NAME);
			
			if(null != newPid)
			{
				Map<String, String> cesdate = new HashMap<String, String>();
				String cestamp = (String)dataMap.get(CESTAMP_ATTR_NAME); 
				// The value is selected with the literal "cestamp" but stored under
				// ENOPSUDeclarations.CESTAMP_ATTR_NAME, the key the caller reads for both
				// components and relationships.
				cesdate.put(ENOPSUDeclarations.CESTAMP_ATTR_NAME,cestamp);
				
				String isRes = (String)dataMap.get(RESERVED_ATTR_NAME); 
				cesdate.put(ENOPSUDeclarations.RESERVED_ATTR_NAME,isRes);
				
				String resBy = (String)dataMap.get(RESERVED_BY_ATTR_NAME); 
				cesdate.put(ENOPSUDeclarations.RESERVED_BY_ATTR_NAME,resBy);
				
				completeMapToReturn.put(newPid, cesdate);
			}
		}
		
		return completeMapToReturn;
	}
	
	private Map<String, Map<String, Object>> getBPSDocumentENOXObjectProperties(IENOXContext context, INavBus requestedObject, List<String> masterAttributes, List<String> fileAttributes) throws Exception
	{
		mlogger.debug("#### Entering ENOPSUNavigationServices::getBPSDocumentENOXObjectProperties ...");	
		mlogger.debug("Requested Document NavBus : "+requestedObject);	
		mlogger.debug("Getting ObjectProperties for BPS Master Document from attributes : "+masterAttributes);	
		mlogger.debug("Getting ObjectProperties for associated BPS File Documents from attributes : "+fileAttributes);	
		
		Map<String, Map<String, Object>> result = new HashMap<String, Map<String, Object>>();
		
		// The requested object must also be an IOxIdentifiable, because its physicalid is taken
		// through that cast.
		Map<String, Map<String, String>> bpsDocumentsInfo = this.getBPSDocumentInfo(context, ((IOxIdentifiable)requestedObject).getOxid().getPhysicalid(), masterAttributes, fileAttributes);
		
		if(null != bpsDocumentsInfo && !bpsDocumentsInfo.isEmpty())
		{		
			for(String physicalid : bpsDocumentsInfo.keySet())
			{
				Map<String, String> properties = bpsDocumentsInfo.get(physicalid);

				Map<String, Object> propertiesPerDocument = new HashMap<String, Object>();
				
				Map<String, Object> propertiesMap = new HashMap<String, Object>();
				// Each document's properties are nested under "InternalAttributes" rather than
				// placed at the top level.
				propertiesPerDocument.put("InternalAttributes", propertiesMap);

				for(String attributeName : properties.keySet())
				{
					String value = properties.get(attributeName);
					// Every attribute is exposed as a string property. Attributes for which no
					// property is created are left out.
					IENOXProperty newProperty =  ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING, attributeName, value, IENOXProperty.FORMAT.STRING);

					if(null != newProperty) {
						propertiesMap.put(attributeName, newProperty);
					}
				}

				result.put(physicalid, propertiesPerDocument);
			}
		}
				
		return result;
	}

}
