package com.lanvebex.enopsu.navigation.services.impl.v1;

import com.lanvebex.cv.query.expandV2.CVExpandV2;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enovia.xapps.dsadvfilter.V1.services.dsadvfilterServices;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXExpandFilterNavigationServices;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Runs an expand in two steps: it reads the filter specification for a filter ID, then runs a CV
 * expand seeded with that filter's root. The filter ID, root ID, title and processed flag are
 * instance fields that each executeCVExpandWithFilter call overwrites.
 */
public class ENOPSUExpandFilterNavigationServices implements IENOXExpandFilterNavigationServices{
	
	//Filter ID Service input (json)
	public static String sPhysicalID = "physicalid";
	public static String sSourceName = "source";
    public static String sSourceValue = "3DSpace";
    public static String sTypeName = "type";
    public static String sFilterTypeValue = "ENOStrRefinementSpecification";
    
    public static String sIdentifierName = "identifier";
    public static String sRelativePathName = "relativePath";
    /**
     * The filter ID is appended directly to this base, so ID "abc" gives relativePath
     * "/resource/v1/dsadvfilter/dsadvfilter:AdvFilter/abc".
     */
    public static String sRelativePathBaseValue = "/resource/v1/dsadvfilter/dsadvfilter:AdvFilter/";
	// End Filter ID Service input (json)
	
	// Filter ID Service output (json
    public static String sReferencedObject = "referencedObject";
    
    public static String sFilter = "filter";
    
    public static String sFilterTitle = "title";
    public static String sExpandLabel = "label";
	// End Filter ID Service output (json)
	
	// Expand service parameter json object
    public static String sExpandRoot = "root";
    public static String sExpandPhysicalID = "physical_id";
    
    public static String sExpandSelectObject = "select_object";
    public static String sExpandSelectRelation = "select_relation";
    
    public static String sExpandExpands = "expands";
    public static String sExpandOutputs = "outputs";
    public static String sExpandBatch = "batch";
    public static String sExpandFormat = "format";
    public static String sExpandFormatValue = "entity_relation_occurrence";
    
	// End Expand service parameter json object

    
	// Expand response json object
    public static String sExpandResults = "results";
    public static String sExpandResourceID = "resourceid";
    public static String sExpandPath = "Path";
    
    
	// End Expand response json object

	
	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUExpandFilterNavigationServices.class);
	
	private String _FilterID = null;
	private String _RootID = null;
	/**
	 * Stays false until a root ID has been read from the filter specification. getFilterRootID
	 * checks it.
	 */
	private boolean isFilterProcessed = false;
	private String _FilterTitleValue = "";

	
	
	/**
	 * The list order is the order of the select_object array sent to the expand service.
	 */
	private static List<String> LIST_ATTR_BO;
	static {
		LIST_ATTR_BO = Collections.unmodifiableList(Arrays.asList(
				sPhysicalID, ENOXDeclarations.sRealType, ENOXDeclarations.sKind
				));
	};
	
	private static List<String> LIST_ATTR_REL;
	static {
		LIST_ATTR_REL = Collections.unmodifiableList(Arrays.asList(
				sPhysicalID, ENOXDeclarations.sRealType
				));
	};
	
	public ENOPSUExpandFilterNavigationServices() throws Exception {
		super();
		
		_FilterID = "";
		_RootID = "";
		
		// Default Filter processed value is false (Filter service not yet called)
		isFilterProcessed = false;
	}
	
	public String getFilterID(){
		return _FilterID;
	}
	/**
	 * Rejects null or empty IDs. Changing the ID clears the processed flag, so getFilterRootID
	 * returns "" until the root for the new filter is read.
	 */
	private void setFilterID(String zFilterID) throws Exception {
		if (null == zFilterID || zFilterID.isEmpty()){
			mlogger.error("[Exception] raised during create of Filter Expand service as FilterID is null");
			throw new Exception("Filter ID is null or empty");
		}
		// set Filter ID 
		_FilterID = zFilterID;
		// set Filter Processed value to false
		isFilterProcessed = false;
	}
	
	@Override 
	public String getFilterRootID() {
		// Check Filter root is loaded
		if (! isFilterProcessed) {
			mlogger.warn("[WARNING] Get Filter Root ID called before processing Filter!!!");
			return "";
		}
		return _RootID;
	}

	/**
	 * Executes the cv expand with the given input json
	 * @param zContext
	 * @param zInputJson
	 * @return
	 * @throws Exception
	 */
	public String executeCVExpand(IENOXContext zContext, String zInputJson ) throws Exception {
		mlogger.entry(new Object[] {"run cv Expand called with inputJSON "+zInputJson });

		// 1- Call CV one level Expand

		CVExpandV2 lCVOneLevelExpand = new CVExpandV2(((ENOPSUContext) zContext).getSecondaryContext());
		// The cast requires zContext to be an ENOPSUContext, otherwise a ClassCastException is
		// thrown. The expand runs on its secondary context.
		String lres = lCVOneLevelExpand.runString(new ByteArrayInputStream(zInputJson.getBytes(StandardCharsets.UTF_8)));

		mlogger.exit(lres);

		return lres;
	}

	private JsonObject createJsonInputForFilterSpecification(){
		// create and return a JSON with the folowing format
		// {"source": "3DSpace",
		//    "type": "ENOStrRefinementSpecification",
		//    "identifier": "<_Filter_ID_Value>",
		//    "relativePath": "/resource/v1/dsadvfilter/dsadvfilter:AdvFilter/<_Filter_ID_Value>"
		// }
		
		mlogger.entry(new Object[] {"createJsonInputForFilterSpecification called with filter id = "+_FilterID });
		
		
        JsonObjectBuilder lBuilder = Json.createObjectBuilder();
        lBuilder.add(sSourceName, sSourceValue);
        lBuilder.add(sTypeName, sFilterTypeValue);
        lBuilder.add(sIdentifierName, _FilterID);
        lBuilder.add(sRelativePathName, sRelativePathBaseValue+_FilterID);
        
        JsonObject lCAObject = lBuilder.build(); 


        mlogger.exit(lCAObject);
		return lCAObject;
	}
	
	private JsonObjectBuilder buildExpandJsonObjectForExpandService(JsonObject zFilterResult) throws Exception{
		//create JsonObject in the following format
		//{
		//'label': <filter title>,
		//'root': {'physical_id': <Root Occurrence pid>},
		// + all entries of the filter result
		//}
		
		mlogger.entry(new Object[] {"buildExpandJsonObjectForExpandService is called"} );
		
		 JsonObjectBuilder lJsonObjectBuilder;
		 try {
			// Check Root ID is not empty
			if (null == _RootID || _RootID.isEmpty()) {
				throw new Exception("Can not create Parameter json for ExpandService as Root ID is not defined!!!");
			}

			lJsonObjectBuilder = Json.createObjectBuilder();

			//set expand label = filter title value
			lJsonObjectBuilder.add(sExpandLabel, _FilterTitleValue);    	    				

			//Set the root ID with value Root ID
			lJsonObjectBuilder.add(sExpandRoot, Json.createObjectBuilder().add(sExpandPhysicalID, _RootID));

			// Filter result keys are added after label and root. JsonObjectBuilder.add replaces an
			// existing name, so a "label" or "root" key in the filter result wins. A null filter
			// result is only logged, which leaves an object holding just label and root.
			if (null != zFilterResult) {
				Iterator<String> lIterator = zFilterResult.keySet().iterator();
				while (lIterator.hasNext()) {
					String lCurrentKey = lIterator.next();
					JsonValue lCurrentValue = zFilterResult.get(lCurrentKey);
    	            
    	            mlogger.trace("Adding to Expand Json Object current key {} and value {}",  lCurrentKey, lCurrentValue);
			        
    	            lJsonObjectBuilder.add(lCurrentKey, lCurrentValue);

				}
			} else {
				// ERROR because Filter Payload must be built before!
				mlogger.error("FilterPayload is null!!!");
			}

		 }catch(Exception e) {
			 mlogger.catching(e);
			 // Every failure is rethrown as a plain Exception that carries only the prefixed
			 // message.
			 throw new Exception("build Expand JsonObject For Expand Service "+e.getMessage());
		 }
		mlogger.exit();
		return lJsonObjectBuilder;
	}
    
	private static JsonObjectBuilder buildOutputsJsonObjectForExpandService() throws Exception{
		/* Create JsonObject in the following format
		 * {
    	 * 	"select_object": [<physicalid>,
		 *                   <real type>,
		 *                   <kind>],
		 *  "select_relation": [<physicalid>, <real type>],
		 *  "format": "entity_relation_occurrence"
		}
		*/
		mlogger.entry(new Object[] {"buildOutputsJsonObjectForExpandService is called"} );
		
		JsonObjectBuilder lJsonObjectBuilder=null;
		 
		try {
			lJsonObjectBuilder = Json.createObjectBuilder();
			
	        // create array for list of business object attributes 
			JsonArrayBuilder lJABOListAttribut = Json.createArrayBuilder();
			
			LIST_ATTR_BO.stream().forEach( (att)-> lJABOListAttribut.add(att) );
			
	        // add the array for list of business object attributes 
			lJsonObjectBuilder.add(sExpandSelectObject, lJABOListAttribut);
			
	        // create array for list of relationship attributes 
			JsonArrayBuilder lJARELListAttribut = Json.createArrayBuilder();
			
			LIST_ATTR_REL.stream().forEach( (att)-> lJARELListAttribut.add(att) );

	        // add array for list of relationship attributes 
			lJsonObjectBuilder.add(sExpandSelectRelation, lJARELListAttribut);
			
	        // add format expand value
			lJsonObjectBuilder.add(sExpandFormat, sExpandFormatValue);	
			
		}catch(Exception e) {
			 mlogger.catching(e);
			 throw new Exception("Build JsonParameter Outputs "+e.getMessage());
		}	
		
		mlogger.exit();
		return lJsonObjectBuilder;
	}
    
	private JsonObject createJsonInputForExpandService( JsonObject zFilterResult) throws Exception {		
		//Create JsonObject in the following format
		// {
		// "batch":
		//         {"expands": [{	'label': <filter title>,
		//						'root': {'physical_id': <Root Occurrence pid>},
		//						+ all entries of the filter result
		//					   },
		//	   	   ]
		//		 },
		// "outputs": {
    	//		      "select_object": [<physicalid>,
		//                               <real type>,
		//                               <kind>],
		//            "select_relation": [<physicalid>, <real type>],
		//            "format": "entity_relation_occurrence"
		//	  	  	  }
		//}
		
		mlogger.entry(new Object[] {"createJsonInputForExpandService called "} );
		
		 JsonObject lJInput;	
		 try {
			JsonObjectBuilder lJson = Json.createObjectBuilder();
			 
			//create Json Object like this
			// "batch":
			//         {"expands": [{...},
			//					   ]
			//		 }
			JsonObjectBuilder lJOBBatchExpand = Json.createObjectBuilder();
		
			JsonArrayBuilder lJABExpands = Json.createArrayBuilder();
			// The expands array always holds exactly one entry, built from the single filter
			// result.
			lJABExpands.add(buildExpandJsonObjectForExpandService(zFilterResult));
			
		
			lJOBBatchExpand.add(sExpandExpands, lJABExpands);
		
			//Add batchExpand to JsonInput
			lJson.add(sExpandBatch, lJOBBatchExpand);
			
			//Create Json Output like this
			
			//create Json Object like this
			// "outputs": {
    		//		      "select_object": [<physicalid>,
			//                               <real type>,
			//                               <kind>],
			//            "select_relation": [<physicalid>, <real type>],
			//            "format": "entity_relation_occurrence"
			//	  	  	  }

			JsonObjectBuilder lJOBExpandOutputs = buildOutputsJsonObjectForExpandService();
			
			//Add output json to the JsonInput
			
			lJson.add(sExpandOutputs, lJOBExpandOutputs);

			
			//Create JsonObject
			lJInput = lJson.build();
			
		 }catch(Exception e ) {
			 mlogger.catching(e);
			 throw new Exception("Create Input Json for Expand Service failed : "+e.getMessage());
		 }
		 mlogger.exit(lJInput);
		 return lJInput;
	}
	
	/**
	 * Execute the expand taking into account a filter.
	 * It is composed of 2 services:
	 * 1- call the 3DSpace filter resource service to get JsonObject corresponding to Filter Specification
	 * 2- call the cv expand service to get the filter results
	 * @param zContext
	 * @param zFilterID
	 * @return
	 * @throws Exception
	 */
	@Override
	public String executeCVExpandWithFilter(IENOXContext zContext, String zFilterID) throws Exception {
		mlogger.entry(new Object[] {"Process Expand Filter called"} );
		
		// This check runs before setFilterID, which would also reject the ID, so the caller sees
		// this message instead.
		if (null == zFilterID || zFilterID.isEmpty()) {
			
			throw new Exception("Can not execute expand with filter if filter id is unknown!!!"); 
		}
		
		// 0 - set the Filter ID
		setFilterID(zFilterID);
		
		
		String expandResult ="";
		
		// 1 - Call getPublicFilterSpecification service with input JsonFormat
		JsonObject lJsonInput = createJsonInputForFilterSpecification();
		mlogger.trace("getPublicFilterSpecification called with input : {}", lJsonInput);
		
		try {
			// Both filter service calls use the secondary context of the ENOPSUContext.
			JsonObject lJPublicFilterSpecification = dsadvfilterServices.getPublicFilterSpecification(((ENOPSUContext)zContext).getSecondaryContext(), lJsonInput);
			mlogger.trace("FilterSpecification output : {}",lJPublicFilterSpecification);
			
			// 2- Call getFilterForExpand service
			// Create input data with the different values from the FilterSpecification output
			//	referencedObject
			//	filter
			//	options
			
			JsonObject lJReferencesObject = lJPublicFilterSpecification.getJsonObject(sReferencedObject);
			JsonObject lJFilter = lJPublicFilterSpecification.getJsonObject(sFilter);
			
			// The title is read before the null check below. getString throws if "title" is
			// missing or is not a string, and the catch at the end turns that into an Exception.
			_FilterTitleValue = lJPublicFilterSpecification.getString(sFilterTitle);
			mlogger.trace("Filter title : {}",_FilterTitleValue);
			
			
			// Check output values from getPublicFilterSpecification service
			if ((null == lJReferencesObject) || (null == lJFilter)) {
				mlogger.error("Error in output of Getting Public Filter Specification ");
				throw new Exception("[EXCEPTION] raised during process of expand filter : Filter Spec not found for filter "+_FilterID);
			}
			
			// Get Filter Root ID
			String lRootID = lJReferencesObject.getString(sIdentifierName);
			
			// Check for null or empty value
			if (lRootID == null || lRootID.isEmpty()) {
				mlogger.error("Root ID for filter {} is not defined!", _FilterID);
				throw new Exception("[EXCEPTION] raised as Root ID for filter is not defined! : "+_FilterID);
			}
			
			// Set Filter Root ID
			_RootID = lRootID;
			
			// The flag is set before getFilterForExpand runs, so getFilterRootID returns this root
			// even if a later step throws.
			isFilterProcessed = true;
			
			// create options empty
			JsonObject lJOptionsObject = Json.createObjectBuilder().build();
			
				
			// call getFilterForExpand service
			JsonObject lJGetFilterExpandResult = dsadvfilterServices.getFilterForExpand(((ENOPSUContext)zContext).getSecondaryContext(), lJReferencesObject, lJFilter, lJOptionsObject);
			
			// A null filter result skips the expand, and the method returns "".
			if (null != lJGetFilterExpandResult) {
				mlogger.trace("getFilterForExpand output : {}", lJGetFilterExpandResult);
				
				mlogger.debug("Calling createJsonInputForExpandService method");
				String lInputJsonForExpandServiceAsString = createJsonInputForExpandService( lJGetFilterExpandResult).toString();
				mlogger.trace("InputJson for Expand service : {}", lInputJsonForExpandServiceAsString);
				
				// Execute expand with created parameter json
				expandResult = executeCVExpand(zContext, lInputJsonForExpandServiceAsString);
				mlogger.trace("Response of CV expand Service : {}", expandResult);
			}
			
		}catch (Exception e) {
			// Failures from any step, including the filter ID checks and the JSON building, are
			// rewrapped here with this prefix added to the inner message.
			mlogger.error("Error during call to Getting Public Filter Specification");
			throw new Exception("[EXCEPTION] raised during process of expand filter : "+e.getMessage());
		}	
		

		mlogger.exit(expandResult);
		
		return expandResult;

	}

	/**
	 * Parses the expand result to extract the relevant information:
	 *  - 3DExperience paths (array of physicalids)
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<List<Map<String,String>>> parseExpandResult(String json) throws Exception
	{
		mlogger.entry(new Object[] {"parseExpandResult called with json" + json} );

		// init the result which is a list of path = array of structure
		List<List<Map<String,String>>> listOfPaths = new ArrayList<>();

		// The reader is closed by try-with-resources. readObject throws if the text is not a JSON
		// object, and that failure is rewrapped below.
		try (JsonReader jsonReader = Json.createReader(new StringReader(json))) {

			JsonObject jsonObj = jsonReader.readObject();
			// If "results" is missing, a warning is logged and an empty list is returned.
			JsonArray resultElements = jsonObj.getJsonArray(sExpandResults);
			if (null != resultElements)
				mlogger.debug(" results array size : {}", resultElements.size());
			else
				mlogger.warn(" results array not found ");

			// These variables live across loop iterations. type is reset only after a complete
			// entry is stored, so an attribute element with no type key can take the type left
			// over from an earlier element.
			String physicalid = null;
			String type = null;

			// 2 informatiosnnecessary to know whether the object is an assemby (eg catproduct or 3DSWA or NAR) which should be removed before xcad 
			Map<String, String> mapOfPidType = new HashMap<>();
			Map<String, Set<String>> mapOfPidKinds = new HashMap<>();
			Set<String> kinds = null;
			// loop on the elements = objects within the paths and paths
			for(int i=0; null != resultElements && i<resultElements.size(); i++) {

				jsonObj = resultElements.getJsonObject(i);

				kinds = new HashSet<>();
				if( jsonObj.containsKey(sExpandResourceID) ) {
					mlogger.debug(" Json object to parse is an attribute element");

					physicalid = jsonObj.getString(sExpandResourceID);

					if( jsonObj.containsKey(ENOXDeclarations.sRealType))
						type = jsonObj.getString(ENOXDeclarations.sRealType);

					if( jsonObj.containsKey(ENOXDeclarations.sKind)) {
						// Kinds are a comma-separated list. Set.of throws IllegalArgumentException
						// on a repeated value such as "A,A", which aborts the whole parse.
						kinds = Set.of(jsonObj.getString(ENOXDeclarations.sKind).split(","));
					}

					mlogger.debug(" Object retrieved with pid:{}, type:{} and kinds:[{}]", physicalid, type, kinds);
					// Pid and kinds are stored only when both pid and type are non-empty.
					// Otherwise the element is skipped without a warning.
					if(physicalid != null && physicalid.length() != 0 && type != null && type.length() != 0) {

						// store pid and type
						mapOfPidType.put(physicalid, type);
						mapOfPidKinds.put(physicalid, kinds);
						mlogger.debug("attribute data completed and added to map for object {}", physicalid);

						// reset the temp variable
						physicalid = null;
						type = null;
					}

				} else if( jsonObj.containsKey(sExpandPath)) {
					mlogger.debug(" Json object to parse is a Path element");

					// process the path
					List<Map<String, String>> path = new ArrayList<>();

					JsonArray pathArray = jsonObj.getJsonArray(sExpandPath);
					mlogger.debug(" path array size : {}", pathArray.size());

					for(int j=0; j<pathArray.size(); j++) {

						physicalid = pathArray.getString(j);

						Map<String, String> mapObjectPidType = new HashMap<>();
						String pathType = mapOfPidType.get(physicalid);
						kinds = mapOfPidKinds.get(physicalid);

						// Each path entry is a one-entry map from pid to type. The type is null
						// when no attribute element described that pid.
						mapObjectPidType.put(physicalid, pathType);

						mlogger.debug(" processing path id:{}, type:{} and kind:{}", physicalid, pathType, kinds);

						if (physicalid == null) {
							mlogger.info(" physicalid is null => continue...");
						} else {
							// The rep reference is not added, and the entry before it, the rep
							// instance, is removed. Path [A, I, R] with R of this type gives [A].
							if( "XCADAssemblyRepReference".equalsIgnoreCase(pathType) ) {
								// remove the last one in the path (the RepInstance)
								mlogger.debug(" Remove the RepInstance before xcad assembly rep");
								path.remove(path.size()-1);
							} else 
								if( ENOPSUDeclarations.OOTB_TYPE_3DSHAPE.equalsIgnoreCase(pathType) && kinds!=null && kinds.contains(ENOPSUDeclarations.OOTB_TYPE_3DPART) ) {
									// remove the last one in the path (the RepInstance)
									mlogger.debug(" Remove the RepInstance before 3DShape");
									// Same trimming for a 3DShape whose kinds include 3DPart: [A,
									// I, S] gives [A].
									path.remove(path.size()-1);

								} else {
									// latest => put in the path
									path.add(mapObjectPidType);
								}
						}
					}

					// adding the path to the list of paths
					listOfPaths.add(path);
				} 
			}

		} catch (Exception e) {
			// Any parse or lookup failure is rethrown as a single Exception that carries only the
			// message.
			mlogger.error("Issue when parsing the expand result...");
			throw new Exception("[EXCEPTION] raised  during paring the expand result : "+e.getMessage());
		}

		mlogger.exit(listOfPaths);

		return listOfPaths;
	}

}
