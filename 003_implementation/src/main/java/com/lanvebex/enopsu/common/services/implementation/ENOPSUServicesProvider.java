/*
 * Static helpers for the CAD integration: flushing the session and turning a failed commit report
 * into an exception, parsing Ext(...) attribute references, and resolving component ids to
 * representation nav-bus objects. Others read 3DShape ids under references, list attributes per
 * type for synchronization, and build a classification stamp per mockup. Methods taking an
 * IENOXContext cast it to ENOPSUContext, and most run their queries on its secondary context. No
 * state is kept between calls apart from the logger and the profiling names.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.utility.ENOXStreamInformation;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrdXCADNavigationServices;
import com.lanvebex.vplm.commit.CommitRecord;
import com.lanvebex.vplm.commit.CommitReport;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.xcadparam.data.GCOHandlerForSynchro;
import com.lanvebex.xcadparam.itf.ENOIEFGCOFactory;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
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
import matrix.util.MatrixException;
import matrix.util.SelectList;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.ProfilerRegistry;

public class ENOPSUServicesProvider {

	//PROFILING
	public static String PROFILING_GETPLMENTITY = "ENOPSUServicesProvider::getPLMEntity";
	public static String PROFILING_FLUSHSESSIONADK = "ENOPSUServicesProvider::flushSessionADK";
	public static String PROFILING_GETV5ORV6NAVBUSREPSFROMCOMPONENTIDSANDSTREAMS = "ENOPSUServicesProvider::getV5OrV6NavBusRepsFromComponentIdsAndStreams";

	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUServicesProvider.class);

	/**
	 * Flushes the session held by the ENOPSUContext. A null report, or one whose global status is
	 * SUCCEEDED, returns normally. Otherwise the thrown message gives the global code and
	 * diagnostic, then the code and parameter of each failing record, e.g. 'Global error code : 5
	 * and diagnostic : d. List of error codes with parameters : {[7 with param p] }.'
	 */
	public static void flushSessionInADK(IENOXContext context) throws Exception {
		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();

		if (registry != null)
			registry.get(PROFILING_FLUSHSESSIONADK);

		try {
			CommitReport report = ((ENOPSUContext)context).getSession().flushSession();
			if(report != null && !report.getGlobalStatus().equals(CommitReport.SUCCEEDED))
			{
				StringBuilder errorDisplay = new StringBuilder();

				errorDisplay.append("Global error code : ");
				errorDisplay.append(report.getErrorCode());
				errorDisplay.append(" and diagnostic : ");
				errorDisplay.append(report.getGlobalDiagnostic());
				errorDisplay.append(". List of error codes with parameters : {");

				for(CommitRecord cr : report.getErrorRecordsAndUpdates())
				{
					if(!cr.getStatus().equals(CommitReport.SUCCEEDED))
					{
						errorDisplay.append("[");
						errorDisplay.append(cr.getErrorCode());
						errorDisplay.append(" with param ");
						errorDisplay.append(cr.getDiagnosticParam());
						errorDisplay.append("] ");
					}
				}
				errorDisplay.append("}.");

				throw new Exception("Flush from ENO PSU xCAD Failed. " + errorDisplay.toString());
			}
		} catch (Exception e) {
			// A message containing 'Log is empty' means there was nothing to flush and counts as
			// success, and this text test also applies to the exception built above. Every other
			// exception, including one with a null message, is rethrown unchanged.
			if(e.getMessage() != null && e.getMessage().contains("Log is empty")) {
				// nothing to flush
			} else {
				throw e;
			}
		}
	}

	/**
	 * Parses 'Ext(prefix/Extension).Attribute' into [Extension, Attribute]. The text after the
	 * first dot is the attribute name. The extension runs from after the first slash before that
	 * dot up to the character before the dot, which is dropped as the closing parenthesis; e.g.
	 * 'Ext(a/MyExt).MyAttr' gives ['MyExt', 'MyAttr']. A null value, a missing 'Ext(' prefix, or
	 * no dot or slash gives an empty list.
	 */
	public static List<String> extractExtensionAndAttributeName(String value) {
		List<String> output = new ArrayList<String>();

		if(value != null && value.startsWith("Ext(")) {
			int index = value.indexOf('.');
			if(index != -1) {
				String partBeforeDot = value.substring(0, index);
				String partAfterDot = value.substring(index + 1, value.length());

				index = partBeforeDot.indexOf('/');
				if(index != -1) {
					String extensionName = partBeforeDot.substring(index + 1, partBeforeDot.length() - 1);
					output.add(extensionName);

					output.add(partAfterDot);
				}
			}
		}
		return output;
	}

	/**
	 * Returns the text after the first slash, minus the last character; e.g. 'Ext(a/MyExt)' gives
	 * 'MyExt'. A value without the 'Ext(' prefix or without a slash, null included, is returned
	 * unchanged.
	 */
	public static String extractExtension(String value) {
		String output = value;

		if(value != null && value.startsWith("Ext(")) {
			int index = value.indexOf('/');
			if(index != -1) {
				output = value.substring(index + 1, value.length() - 1);
			}
		}

		return output;
	}

	/**
	 * Maps every input component id to a representation nav-bus object, or to null when none is
	 * found. The streams decide the group: an empty CAD origin marks V6, and any other origin,
	 * null included, marks V5. So origins '' and '' give V6, 'x' and null give V5, and '' with 'x'
	 * throws. A component with no streams joins neither group.
	 */
	@SuppressWarnings("deprecation")
	public static Map<IENOXComponentId, INavBusObject> getV5OrV6NavBusRepsFromComponentIdsAndStreams(
			IENOXContext context, IOxidService service, INavBusProvider navbusProvider, IPrdXCADNavigationServices navbusService,
			Map<IENOXComponentId, List<ENOXStreamInformation>> V5OrV6ComponentsStreams) throws Exception {

		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();

		if (registry != null)
			registry.get(PROFILING_GETV5ORV6NAVBUSREPSFROMCOMPONENTIDSANDSTREAMS);

		Context V5Context = ((ENOPSUContext) context).getSecondaryContext();

		List<String> V5Pids 		= new ArrayList<String>();
		List<String> V6Pids 		= new ArrayList<String>();
		Map<String, INavBusObject> 	V5NavBusObjects 	= new HashMap<String, INavBusObject>();
		Map<String, INavBusObject> 	V6NavBusObjects 	= new HashMap<String, INavBusObject>();
		Map<IENOXComponentId, INavBusObject> navBusRepsFromComponentIds = new HashMap<IENOXComponentId, INavBusObject>();

		for(IENOXComponentId componentId : V5OrV6ComponentsStreams.keySet()) {
			String componentIdValue = componentId.getPublicId();
			// Stays null until the first stream is seen, so the first stream fixes the group and
			// later ones must agree with it.
			Boolean isV6 = null;

			List<ENOXStreamInformation> streamInformations = V5OrV6ComponentsStreams.get(componentId);
			for(ENOXStreamInformation streamInformation : streamInformations) {
				String cadOrigin = streamInformation.getCadOrigin();

				if(cadOrigin != null && cadOrigin.isEmpty()) {
					if(isV6 != null && !isV6) {
						throw new Exception("Component " + componentIdValue + " must not have both V5 and V6 streams.");
					} else {
						isV6 = true;
					}
				} else {
					if(isV6 != null && isV6) {
						throw new Exception("Component " + componentIdValue + " must not have both V5 and V6 streams.");
					} else {
						isV6 = false;
					}
				}
			}

			if(isV6 != null) {
				if(!isV6) {
					V5Pids.add(componentIdValue);
				} else {
					V6Pids.add(componentIdValue);
				}
			}
		}

		List<Oxid> oxids = service.getOxidsFromPids(V5Context, V5Pids); // has same size and same order as input pids

		Map<String, INavBusObject> xcadObjectsMap = new HashMap<String, INavBusObject>();
		Map<INavBusObject, INavBusObject> repNavBusObjectMap = new HashMap<INavBusObject, INavBusObject>();

		// V5Pids and oxids are matched by index. Core type 1 objects are gathered for one batch
		// representation lookup, and any other object is mapped to itself, so it serves as its own
		// representation.
		for(int i = 0; i < oxids.size(); i++) {
			Oxid oxid = oxids.get(i);

			INavBusObject navbusObject = navbusProvider.createNavBusObject(V5Context, oxid);
			V5NavBusObjects.put(V5Pids.get(i), navbusObject);

			if(PLMDictionaryServices.getUnicornCoreType(V5Context, oxid.getType()) == 1) {
				xcadObjectsMap.put(V5Pids.get(i), navbusObject);
			} else {
				repNavBusObjectMap.put(navbusObject, navbusObject);
			}
		}

		// The final loop reads this map with each component's own nav-bus object, so a V5
		// component resolves to null unless an entry is keyed by that object.
		repNavBusObjectMap.putAll(navbusService.getRepresentationsWithXCADFileAllInputs(V5Context, new ArrayList<INavBusObject>(xcadObjectsMap.values()), ""));

		List<Oxid> v6Oxids = service.getOxidsFromPids(V5Context, V6Pids); // has same size and same order as input pids

		List<String> v6PidsDirectSelect = new ArrayList<String>();

		// V6 objects of core type 1 go to the batch select below, and core type 3 objects are
		// their own representation. Any other type gets no entry and later maps to null.
		for(int i = 0; i < v6Oxids.size(); i++) {
			INavBusObject navbusObject = null;
			int type = PLMDictionaryServices.getUnicornCoreType(V5Context, v6Oxids.get(i).getType());
			if(type == 1) {
				v6PidsDirectSelect.add(V6Pids.get(i));
			} else if (type == 3) {
				navbusObject = navbusProvider.createNavBusObject(V5Context, v6Oxids.get(i));
				V6NavBusObjects.put(V6Pids.get(i), navbusObject);
			}
		}

		// One select call returns, for each core type 1 V6 object, its physical id and the
		// physical id of the 3DShape reached through its VPMRepInstance relationship.
		StringList select            		= new StringList(); 
		final String SELECTABLE_PID_SELECT  = "physicalid"; 
		final String REP_PID_SELECT         = "from[VPMRepInstance].to[3DShape].physicalid";  
		select.add(SELECTABLE_PID_SELECT);
		select.add(REP_PID_SELECT); 
		BusinessObjectWithSelectList busWithPIDs = BusinessObject.getSelectBusinessObjectData(V5Context,
				v6PidsDirectSelect.toArray(new String[v6PidsDirectSelect.size()]), 
				select, 
				false);
		if(busWithPIDs != null)
		{
			Iterator<BusinessObjectWithSelect> iter = busWithPIDs.iterator();
			while(iter.hasNext())
			{
				BusinessObjectWithSelect bo = iter.next();
				if(bo != null)
				{
					String pid = bo.getSelectData(SELECTABLE_PID_SELECT);
					String repPid = bo.getSelectData(REP_PID_SELECT);

					INavBusObject navbusObject = null;
					// Without a shape physical id the object is stored with a null representation.
					// Entries are keyed by the selected physical id, so they match only components
					// whose public id equals it.
					if(repPid != null && !repPid.isEmpty()) {
						navbusObject = navbusProvider.createNavBusObject(V5Context, service.getOxidFromPid(V5Context, repPid));
					}
					V6NavBusObjects.put(pid, navbusObject);
				} 
			}
		}

		// V5 results are checked before V6, and every input key gets exactly one entry.
		for(IENOXComponentId componentId : V5OrV6ComponentsStreams.keySet()) {
			String componentIdValue = componentId.getPublicId();

			INavBusObject navbusRep = null;

			if(V5NavBusObjects.containsKey(componentIdValue))
				navbusRep = repNavBusObjectMap.get(V5NavBusObjects.get(componentIdValue));
			else if(V6NavBusObjects.containsKey(componentIdValue))
				navbusRep = V6NavBusObjects.get(componentIdValue);

			navBusRepsFromComponentIds.put(componentId, navbusRep);

		}

		return navBusRepsFromComponentIds;
	}

	/**
	 * Maps reference physical ids to the physical id of the 3DShape reached through
	 * VPMRepInstance, keeping only shapes whose PLMEntity.V_usage is '3DPart'. contextInput must
	 * be a matrix.db.Context. A null or empty id list returns an empty map without querying.
	 */
	@SuppressWarnings("deprecation")
	public static Map<String, String> getShapeFromReference(Object contextInput, List<String> referencePids) throws MatrixException {
		Map<String, String> refToRepPids = new HashMap<String, String>();

		if(null != referencePids && !referencePids.isEmpty()) {
			Context context = (Context) contextInput;
			StringList select            		= new StringList(); 
			final String SELECTABLE_PID_SELECT  = "physicalid"; 
			final String REP_PID_SELECT         = "from[VPMRepInstance].to[3DShape].physicalid";  
			final String V_USAGE_SELECT         = "from[VPMRepInstance].to[3DShape].attribute[PLMEntity.V_usage]";  
			select.add(SELECTABLE_PID_SELECT);
			select.add(REP_PID_SELECT); 
			select.add(V_USAGE_SELECT); 
			BusinessObjectWithSelectList busWithPIDs = BusinessObject.getSelectBusinessObjectData(context,
					referencePids.toArray(new String[referencePids.size()]), 
					select, 
					false);
			if(busWithPIDs != null)
			{
				Iterator<BusinessObjectWithSelect> iter = busWithPIDs.iterator();
				while(iter.hasNext())
				{
					BusinessObjectWithSelect bo = iter.next();
					if(bo != null)
					{
						String pid = bo.getSelectData(SELECTABLE_PID_SELECT);
						String repPid = bo.getSelectData(REP_PID_SELECT);
						String vUsage = bo.getSelectData(V_USAGE_SELECT);
						if(vUsage.equals("3DPart")) {
							mlogger.info("## One 3DShape retrieved, pid : " + repPid + ", VUsage : " + vUsage + ". Pid VPMReference : " + pid);
							refToRepPids.put(pid, repPid);
						}
					} 
				}
			}		
		}
		return refToRepPids;
	}  

	/**
	 * Returns, per type name, the attribute names that the GCO handler reports for computation.
	 * The GCO name is derived from the context's CAD integration name. The handler is loaded with
	 * initializeFromDB before it is queried. A null context or a null CAD integration throws
	 * first.
	 */
	@SuppressWarnings("resource")
	public static Map<String, Set<String>> getAttributesPerTypeForSynchroComputation (
			IENOXContext context) throws Exception {

		Map<String, Set<String>> output = new HashMap<String, Set<String>>();

		if(context == null) {
			throw new Exception("IENOXContext null");
		}

		Context secondaryContext = ((ENOPSUContext) context).getSecondaryContext();

		String cadIntegration = ((ENOPSUContext) context).getCADIntegration();

		if(cadIntegration == null) {
			throw new Exception("CADIntegration null");
		}

		String gcoName = ENOIEFGCOFactory.getInstance(secondaryContext).getGCONameFromIntegrationName(cadIntegration);
		GCOHandlerForSynchro gcoHandler = new GCOHandlerForSynchro(gcoName, secondaryContext);
		gcoHandler.initializeFromDB(secondaryContext);

		output = gcoHandler.getAttributesForComputation();

		// At debug level, each type and its attribute names go to standard output rather than
		// through the logger.
		if(mlogger.isDebugEnabled()){

			Set<String> keys = output.keySet();

			for(String key : keys){
				System.out.println("Type:"+key);
				System.out.println("Attributes:"+output.get(key));

			}
		}


		return output;
	}

	/**
	 * Builds a classification stamp for V6 mockups. It expands each mockup's Classified Item and
	 * Subclass relationships to collect subclass names, then keeps those whose MQL data mentions
	 * 'Classification Attribute Groups'. Next it lists their attributes, reads the values on the
	 * mockups in one select, and concatenates names and values. The map parameter links physical
	 * ids to object ids, and only mockups found there can get a stamp.
	 */
	public static Hashtable<INavBusObject, String> getClassificationExtraStamp(IENOXContext context,
			Map<String, IENOXObjectId> map, Set<INavBusObject> v6Mockups,
			Set<String> classNodesToIgnoreForExtraStamp) throws Exception {

		String stampClassification = "";
		Hashtable<INavBusObject, String> outputExtraStamp = new Hashtable<INavBusObject, String>();

		Map<IENOXObjectId, Map<String, String>> fullClassificationAttributesMap = new HashMap<IENOXObjectId, Map<String, String>>();

		List<String> fullClassificationSubclassNames = new ArrayList<String>();
		Set<String> fullClassificationAttributeNamesSet = new HashSet<String>();
		Map<String, List<String>> fullClassificationSubclassesPerNavBusObjectId = new HashMap<String, List<String>>();

		// Complete mode is on only when an ignore set is given; it tracks paths that ignored nodes
		// can cut. Otherwise every Classified Item value is taken as a subclass directly.
		boolean runCompleteClassification = true;
		if(classNodesToIgnoreForExtraStamp == null || classNodesToIgnoreForExtraStamp.isEmpty()) {
			runCompleteClassification = false;
		}

		Context secondaryContext = ((ENOPSUContext) context).getSecondaryContext();

		final String CLASSIFIED_ITEM_TYPE_NAME = "Classified Item"; 
		final String SELECT_INTERFACE_NAME_FOR_CLASSIFIED_ITEM = "attribute[mxsysInterface].value"; 
		final String SUBCLASS_TYPE_NAME = "Subclass";

		//ADK EXPAND
		final String SELECT_BUSINESS_OBJECT_ID = "id";	
		final String SELECT_BUSINESS_OBJECT_NAME = "name";	
		String relationshipPattern = CLASSIFIED_ITEM_TYPE_NAME + "," + SUBCLASS_TYPE_NAME;	
		String typePattern = "*";		
		SelectList busSelects = new SelectList(2); 
		busSelects.add(SELECT_BUSINESS_OBJECT_ID);
		busSelects.add(SELECT_BUSINESS_OBJECT_NAME);
		busSelects.add(SELECT_INTERFACE_NAME_FOR_CLASSIFIED_ITEM);

		Set<String> pidV6Mockups = new HashSet<String>();
		Map<String, INavBusObject> pidV6MockupsMap = new HashMap<String, INavBusObject>();

		for(INavBusObject navBusObject : v6Mockups) {
			String pid = ((IOxIdentifiable) navBusObject).getOxid().getPhysicalid();
			pidV6MockupsMap.put(pid, navBusObject);
			pidV6Mockups.add(pid);

			//CLASSIFICATION
			List<String> classificationPath = new ArrayList<String>();
			List<String> subclasses = new ArrayList<String>();
			boolean bStartPathAtSubclass = true;
			String subclassName = null;
			BusinessObject bo = new BusinessObject(pid);

			// Reads the objects linked to the mockup by Classified Item or Subclass relationships
			// in the to direction, selecting the id, name and mxsysInterface value of each.
			ExpandParams params = ExpandParams.getParams()
					.setRelPattern(relationshipPattern)
					.setTypePattern(typePattern)
					.setBusSelects(busSelects)
					.setRelSelects(new StringList())
					.setGetFrom(false)
					.setGetTo(true)
					.setRecurse((short) 0)
					.setLimit((short) 0);	

			if(runCompleteClassification) {
				bStartPathAtSubclass = false;
			}
			String targetAttributeValue = "";

			try (ExpansionIterator expansionIterator = bo.getExpansionIterator(secondaryContext, params)) {
				Iterator<RelationshipWithSelect> iterator =  expansionIterator.iterator();

				while (iterator.hasNext()) { 
					RelationshipWithSelect relWithSelect = iterator.next();
					BusinessObjectWithSelect boWithSelect = relWithSelect.getTarget();

					String type = relWithSelect.getTypeName();
					targetAttributeValue = boWithSelect.getSelectData(SELECT_INTERFACE_NAME_FOR_CLASSIFIED_ITEM);

					// In complete mode, a Classified Item target starts a new path and becomes the
					// pending subclass; otherwise its interface value is added to the subclasses
					// at once.
					if(CLASSIFIED_ITEM_TYPE_NAME.equals(type)) {
						if(runCompleteClassification) {
							bStartPathAtSubclass = false;
							classificationPath.clear();
							subclassName = targetAttributeValue; 
						} else {
							subclasses.add(targetAttributeValue);
						}
					}

					// While bStartPathAtSubclass is set, values go straight into the name set;
					// otherwise they build up on the current path. Outside complete mode the flag
					// stays true.
					if(bStartPathAtSubclass) {
						fullClassificationAttributeNamesSet.add(targetAttributeValue);
					} else {
						classificationPath.add(targetAttributeValue);
					}

					// Reaching an ignored node saves the pending subclass, moves the path into the
					// name set and starts over. E.g. with ignore set {N} and targets C (Classified
					// Item) then N: C becomes pending, the path [C, N] is moved, and C is saved as
					// a subclass.
					if(runCompleteClassification && classNodesToIgnoreForExtraStamp.contains(targetAttributeValue)) {
						//Start path at next subclass node
						bStartPathAtSubclass = true;

						//Save 
						if(subclassName != null && !subclassName.isEmpty()) {
							subclasses.add(subclassName);
						}
						subclassName = null;

						fullClassificationAttributeNamesSet.addAll(classificationPath);
						classificationPath.clear();
					}	
				}
			}

			// Only mockups with at least one subclass are recorded per physical id, and only these
			// ids have their attribute values read below.
			if(subclasses != null && !subclasses.isEmpty()) {
				fullClassificationSubclassNames.addAll(subclasses);
				fullClassificationSubclassesPerNavBusObjectId.put(pid, subclasses);
			}

			//not taking into account empty subclasses
		}

		//add details about attribute name for each subclass with one call
		if(!fullClassificationSubclassNames.isEmpty()) {
			// The remaining queries run once for all mockups together; when no subclass was found
			// they are skipped and the result is empty.
			List<String> classificationSubclassNames = new ArrayList<String>();

			//1- keep the subclasses derived from the classification attribute groups, with one call

			String strCommand = "list interface $1 select $2 $3 $4 json";
			String subclassIDs = String.join(",", fullClassificationSubclassNames);
			matrix.db.MQLCommand mqlCommand = new matrix.db.MQLCommand();
			// Lists the collected interfaces, comma separated, as JSON, selecting
			// allparents.derived, derived and name; the selectdata object of each array element is
			// kept.
			mqlCommand.executeCommand(secondaryContext, strCommand, new String[] {subclassIDs, "allparents.derived", "derived", "name"});

			String data = mqlCommand.getResult();

			JsonArrayBuilder otLists = Json.createArrayBuilder();

			if(null != data && !data.isEmpty())
			{
				JsonReader jsonReader = Json.createReader(new StringReader(data));
				JsonArray dataArray = jsonReader.readArray();
				for (int j = 0; j < dataArray.size(); j++) {
					JsonObject allInterfacesObject = dataArray.getJsonObject(j);
					JsonObject selectDataObject = allInterfacesObject.getJsonObject("selectdata");
					otLists.add(selectDataObject);
				}

				jsonReader.close();
			}

			JsonArray otCollection = otLists.build();

			for (JsonValue obj : otCollection) {
				if (obj.getValueType() == JsonValue.ValueType.OBJECT) {
					JsonObject object = (JsonObject)obj;
					JsonValue value = null;

					Set<Map.Entry<String, JsonValue>> entrySet = object.entrySet();
					Iterator<Map.Entry<String, JsonValue>> iter = entrySet.iterator();

					while (iter.hasNext()) {
						Map.Entry<String, JsonValue> key = iter.next();

						String keyedValue = key.getKey();
						value = key.getValue();

						String selectableValue = value.toString();

						if (selectableValue != null && !selectableValue.equals("")) {
							int iSelectIndex = keyedValue.indexOf("[");
							int iAfterIndex = keyedValue.lastIndexOf("]");

							// A key with '[' after its first character, whose value mentions
							// 'Classification Attribute Groups', gives the text between the first
							// '[' and the last ']' as a subclass name; e.g. key 'k[S]' gives 'S'.
							if (iSelectIndex > 0 ) { 
								String select_command = keyedValue.substring(iSelectIndex + 1 , iAfterIndex);

								if(selectableValue.contains("Classification Attribute Groups")) {
									classificationSubclassNames.add(select_command);
								}
							}
						}      
					}
				}
			}

			//attributes for classification
			Set<String> fullClassificationAttributeNames = new HashSet<String>();
			List<String> lstClassificationAttributes = new ArrayList<String>();

			MQLCommand mqlCommand2 = new MQLCommand();
			String subclassNames = String.join(",", classificationSubclassNames);

			// The same list command, now run on the kept subclasses, selects name, attribute.name
			// and attribute.type. Only the keys of the selected items are used, not their values.
			mqlCommand2.executeCommand(secondaryContext, strCommand, new String[] {subclassNames, "name", "attribute.name", "attribute.type"});

			String data2 = mqlCommand2.getResult();

			JsonArrayBuilder otLists2 = Json.createArrayBuilder();

			if(null != data2 && !data2.isEmpty())
			{
				JsonReader jsonReader = Json.createReader(new StringReader(data2));
				JsonArray dataArray = jsonReader.readArray();
				for (int j = 0; j < dataArray.size(); j++) {
					JsonObject allInterfacesObject = dataArray.getJsonObject(j);
					JsonObject selectDataObject = allInterfacesObject.getJsonObject("selectdata");
					otLists2.add(selectDataObject);
				}

				jsonReader.close();
			}

			JsonArray otCollection2 = otLists2.build();

			// Iterate over json objects ...
			for (JsonValue obj : otCollection2) {

				if (obj.getValueType() == JsonValue.ValueType.OBJECT) {
					JsonObject object = (JsonObject)obj;
					Set<Map.Entry<String, JsonValue>> entrySet = object.entrySet();
					Iterator<Map.Entry<String, JsonValue>> iter = entrySet.iterator();
					while (iter.hasNext()) {
						Map.Entry<String, JsonValue> key = iter.next();
						String keyedValue = key.getKey();
						JsonValue value = key.getValue();

						if (value == null) {
							continue;
						}

						// A key whose ']' is not its last character gives the text between its
						// first '[' and its first ']'; e.g. 'a[X].b' gives 'X', while 'a[X]' is
						// skipped. The set removes duplicates across subclasses.
						int iAfterIndex = keyedValue.indexOf("]");

						if(iAfterIndex < 0 || iAfterIndex + 1 >= keyedValue.length()) {
							continue;
						}

						String select_command = keyedValue.substring(keyedValue.indexOf("[") + 1,iAfterIndex );

						fullClassificationAttributeNames.add(select_command);
					}
				}
			}

			lstClassificationAttributes.addAll(fullClassificationAttributeNames);

			//COMMON PART: NEED ONLY ONE CALL TO GET ALL ATTRIBUTE NEEDED
			//add details about attribute values for all PIDs with one call
			StringList selectListAttributes = new StringList();
			for (String s : lstClassificationAttributes) {
				selectListAttributes.add("attribute[" + s + "]");
			}

			// Only the physical ids that had subclasses are read, with one attribute[...] select
			// per collected attribute name.
			String[] strPids = fullClassificationSubclassesPerNavBusObjectId.keySet().toArray(new String[fullClassificationSubclassesPerNavBusObjectId.keySet().size()]);

			BusinessObjectWithSelectList businessObjectWithSelects = BusinessObject.getSelectBusinessObjectData(secondaryContext,strPids , selectListAttributes);

			for (BusinessObjectWithSelect businessObjectWithSelect: businessObjectWithSelects) {

				// Results are matched to object ids by physical id. For each attribute the first
				// value is kept, and an object with no values gets no entry and so no stamp.
				String physicalId = businessObjectWithSelect.getPhysicalId(secondaryContext);
				IENOXObjectId enoxObjectId = map.get(physicalId);

				if(enoxObjectId != null) {
					Map<String, String> nameValueForAllAttrsForThisPID = new HashMap<String, String>();

					for (String astName : lstClassificationAttributes) {
						StringList stAttributeVal = businessObjectWithSelect.getSelectDataList("attribute["+ astName + "]");
						if(stAttributeVal != null && !stAttributeVal.isEmpty()) {
							nameValueForAllAttrsForThisPID.put(astName, stAttributeVal.get(0));
						}
					}

					if(nameValueForAllAttrsForThisPID != null && !nameValueForAllAttrsForThisPID.isEmpty()) {
						fullClassificationAttributesMap.put(enoxObjectId, nameValueForAllAttrsForThisPID);
					}
				}
			}
		}


		//set extra stamp for each enox object id
		for (Map.Entry<IENOXObjectId, Map<String, String>> entry : fullClassificationAttributesMap.entrySet()) {
			Map<String, String> classificationAttributes = entry.getValue();

			stampClassification = buildStampFromClassificationAttributes(classificationAttributes);
			// The stamp is keyed by the mockup nav-bus object whose physical id equals the object
			// id's public id.
			outputExtraStamp.put(pidV6MockupsMap.get(entry.getKey().getPublicId()), stampClassification);
		}

		return outputExtraStamp;
	}


	/**
	 * Concatenates each attribute name followed by its value, in the map's iteration order. E.g.
	 * {A=1, B=2} gives 'A1B2' or 'B2A1', and an empty map gives ''. The map passed in is a
	 * HashMap, so insertion order does not fix that order.
	 */
	private static String buildStampFromClassificationAttributes(
			Map<String, String> classificationAttributes1) {
		String stampCA = "";

		Set<String> classificationAttributesNames = classificationAttributes1.keySet();
		Iterator<String> it = classificationAttributesNames.iterator();

		while(it.hasNext()) {
			String CAName = it.next();
			stampCA += CAName;
			String CAValue = classificationAttributes1.get(CAName);
			stampCA += CAValue;
		}

		mlogger.debug("ENOPSUAuthoringServices::buildStampFromClassificationAttributes : "  + stampCA);


		return stampCA;
	}

}
