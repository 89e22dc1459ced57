/*
 * Turns a list of derived-output job descriptions into conversion or post-processing jobs and
 * sends them to one of two back ends. Both create methods first swap Component and VirtualPart
 * reference IDs for 3DShape IDs using one batch lookup. Each job then goes one of two ways. In
 * cloud, post-processing-only jobs are grouped by CAD origin into one JSON request that is posted
 * to the data processor's exposition endpoint. All other jobs become PLMDOJobKeyAttributes, which
 * are submitted to PLMDerivedFormatJobServices either synchronously or asynchronously.
 * createPostProcessJobs posts a ready-made payload to the postprocess endpoint, and every entry
 * point casts its context argument to ENOPSUContext.
 */
package com.lanvebex.enopsu.authoring.services.impl.v3;

import com.lanvebex.dojobservices.ENODOJobSelectedBO;
import com.lanvebex.dojobservices.PLMDOJobKeyAttributes;
import com.lanvebex.dojobservices.PLMDerivedFormatJobServices;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUServicesProvider;
import com.lanvebex.enox.authoring.services.itf.def.v1.IENOXXCADDataProcessingServices;
import com.lanvebex.enox.authoring.services.itf.utility.ENOXAuthoringDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXJobDerivedOutput;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.xcad.webservices.infra.ENOXCADRestRequest;
import com.lanvebex.xcad.webservices.infra.ENOXCADRestServiceManager;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * Holds no instance state, so all per-call data lives in locals of each method and calls on one
 * instance do not share anything.
 */
public class ENOPSUXCADDataProcessingServices implements IENOXXCADDataProcessingServices {

	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADDataProcessingServices.class);

	/**
	 * These JSON keys and values are shared by both create methods when they build the data
	 * processor request; sPUB is also the job action used for publication-only jobs.
	 */
	public static String sPUB = "PUB";
	public static String sData = "data";
	public static String sAsync = "async";
	public static String sSync = "sync";
	public static String sMode = "mode";
	public static String sOperations = "operations";
	

	public ENOPSUXCADDataProcessingServices() throws Exception {
	}	

	/**
	 * Returns null when every job went to the REST data processor, {"status":"true"} when key
	 * attributes were submitted asynchronously, and the job service's own result map when they
	 * were submitted synchronously. Throws when the list is null or empty, or when the context is
	 * null.
	 */
	public Map<String, Object> createDerivedOutputJobs(Object iENOXContext, List<IENOXJobDerivedOutput> listJobs, boolean iUseAsync) throws Exception 
	{
		mlogger.info("Entering ENOPSUXCADDataProcessingServices::createDerivedOutputJobs() API--asyncMode->" + iUseAsync);
		Map<String, Object> result = null;
		
		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
		if (registry != null) {
			registry.get(ENOXAuthoringDeclarations.PROFILING_IENOXXCADAUTHORINGSERVICES_CREATEDERIVEDOUTPUTJOBS);
		}
		
		// The list is checked before the context, so a null context with an empty list reports the
		// list error.
		if(null != listJobs && !listJobs.isEmpty()) 
		{
			if (null == iENOXContext) 
			{
				throw new Exception("iENOXContext cannot be null");
			} 
			
			
			try 
			{
				// The secondary context drives the shape lookup and the synchronous job service; a
				// context that is not an ENOPSUContext fails with ClassCastException.
				Context cleanContext = ((ENOPSUContext) iENOXContext).getSecondaryContext();
				String strCADOrigin = ((ENOPSUContext)iENOXContext).getCADOrigin();
				
				// This one-element list exists only for its toString form: an origin of CATIAV5
				// renders as "[CATIAV5]", which stands in for jobs whose own origin is
				// undetermined.
				List<String> xCADOriginList = new ArrayList<String>();
				xCADOriginList.add(strCADOrigin);
				
				
				String strSourceFormat,strTargetFormat,newRefId, strRefType, strRefId;
				List<PLMDOJobKeyAttributes> listKeyAttributes;
				List<String> componentVPRefIds = new ArrayList<String>();

				// Get the shape IDs if it is Component/VP
				for (IENOXJobDerivedOutput iENOXJobDerivedOutput : listJobs) 
				{
					String strSymbolicType = iENOXJobDerivedOutput.getSymbolicType();
					if(strSymbolicType.equals("Component") || strSymbolicType.equals("VirtualPart")) 
					{
						String objectReferenceId = iENOXJobDerivedOutput.getRelatedObjectId().getPublicId();
						componentVPRefIds.add(objectReferenceId);
					}
				}
				
				// One batch lookup covers every Component and VirtualPart job, so the main loop
				// below only does map reads. It runs even when no such job exists.
				Map<String, String> mapCompVPRefIdToShapeIds = ENOPSUServicesProvider.getShapeFromReference(cleanContext, componentVPRefIds);
				
				// mapJobsToCADOrigin is created only when the first cloud post-processing job
				// appears, so null after the loop means no REST request is needed.
				HashMap arlJobHashMap = null;
				Map<String, List<Map<String,String>>> mapJobsToCADOrigin = null;
				
				listKeyAttributes = new ArrayList<PLMDOJobKeyAttributes>(listJobs.size());
				for (int iCount = 0; iCount < listJobs.size(); iCount++) 
				{
					IENOXJobDerivedOutput iENOXJobDerivedOutput = listJobs.get(iCount);
					strRefId = iENOXJobDerivedOutput.getRelatedObjectId().getPublicId();
					strRefType = iENOXJobDerivedOutput.getRelatedObjectType().getPersistencyType();
					strSourceFormat = iENOXJobDerivedOutput.getSourceFormat();
					strTargetFormat = iENOXJobDerivedOutput.getTargetFormat();
					String newTitle = iENOXJobDerivedOutput.getTitle();
					
					String postProcessAction = iENOXJobDerivedOutput.getPostProcessAction();
					String postProcessOption="";
					
					/** Replace the reference Id by its 3DShape Id for Components/VirtualParts **/
					String strSymbolicType = iENOXJobDerivedOutput.getSymbolicType();
					if(strSymbolicType.equals("Component") || strSymbolicType.equals("VirtualPart")) 
					{
						// The job now targets the shape rather than the reference: both its ID and
						// its type are replaced before either path uses them.
						newRefId = mapCompVPRefIdToShapeIds.get(strRefId);
						strRefId = newRefId; // Update all required values
						strRefType = "3DShape";
					}
				
					String strXCADOrigin = iENOXJobDerivedOutput.getCADOrigin();
					// The comparison ignores case, and the substituted value keeps its brackets,
					// so the key attributes path receives a category such as "[CATIAV5]".
					if(strXCADOrigin.equalsIgnoreCase("undetermined"))
					{
						strXCADOrigin = xCADOriginList.toString();
					}
					// The environment is re-read for every job because isCloudEnvironment does not
					// cache its answer.
					if(isCloudEnvironment()) 
					{//in cloud, post-processing-only jobs are sent to the data processor service
						// Only jobs with a non-empty action and a NoConversion target go to the
						// data processor; a null target format throws here.
						if(postProcessAction != null && !postProcessAction.isEmpty() && strTargetFormat.equalsIgnoreCase("NoConversion")) 
						{
							//Identifies the job action required for the payload.
							//strTargetFormat here is used as temporary str
							strTargetFormat = null;
							// The action maps as follows: MATERIAL becomes MAT, PUBLICATION
							// becomes PUB, and PUBLICATIONMATERIAL becomes "MAT,PUB". Any other
							// action leaves the job action null.
							if(postProcessAction.equals("MATERIAL")) 
							{
								strTargetFormat = "MAT";	
							} 
							else if (postProcessAction.equals("PUBLICATION")) 
							{
								strTargetFormat = sPUB;
							} 
							else if (postProcessAction.equals("PUBLICATIONMATERIAL")) 
							{
								strTargetFormat = "MAT,PUB";
							}
							arlJobHashMap = new HashMap<>();
							arlJobHashMap.put(ENOXDeclarations.sJobTitle, newTitle);
							arlJobHashMap.put(ENOXDeclarations.sID, strRefId);
							arlJobHashMap.put(ENOXDeclarations.sType, strRefType);
							arlJobHashMap.put(ENOXDeclarations.sJobAction, strTargetFormat);
							// Jobs are grouped by origin string. For example, jobs with origins A,
							// A, B give A→[job1, job2] and B→[job3]. The put in the else branch
							// stores the same list back.
							if ((mapJobsToCADOrigin == null) || (!mapJobsToCADOrigin.containsKey(strXCADOrigin)))
							{	
								if (mapJobsToCADOrigin == null) mapJobsToCADOrigin = new HashMap<>();
								List<Map<String,String>> jobsList = new ArrayList<>();
								jobsList.add(arlJobHashMap);
								mapJobsToCADOrigin.put(strXCADOrigin, jobsList);
							}
							else 
							{
								List<Map<String,String>> jobsList = mapJobsToCADOrigin.get(strXCADOrigin);
								jobsList.add(arlJobHashMap);
								mapJobsToCADOrigin.put(strXCADOrigin, jobsList);
							}
						}
						else
						{
							// postProcessOption is always "" here, so the helper never sets a
							// post-process action; only the PostProcessingBatch input carries the
							// action.
							listKeyAttributes.add(addDOJobKeyAttributes(iENOXJobDerivedOutput, strXCADOrigin,postProcessOption,strRefId,strRefType,strSourceFormat,strTargetFormat,postProcessAction));
						}
					}
					else
					{
						listKeyAttributes.add(addDOJobKeyAttributes(iENOXJobDerivedOutput, strXCADOrigin,postProcessOption,strRefId,strRefType,strSourceFormat,strTargetFormat,postProcessAction));
					}
				}
				// Builds {"mode":["sync" or "async"],"operations":[{"cadorigin":origin,"data":[job
				// objects]}]}, with one operation per distinct origin, and sends it under the
				// frame context used for async jobs.
				if (mapJobsToCADOrigin != null && mapJobsToCADOrigin.size() > 0) 
				{					
					Context SecurityContext = cleanContext.getFrameContext("ENOPSUContextForAsyncDOJob");		
					JsonArrayBuilder arrayOfOperation = Json.createArrayBuilder();
					Set<Map.Entry<String, List<Map<String, String>>>> entryset = mapJobsToCADOrigin.entrySet();
					for (Map.Entry<String, List<Map<String, String>>> entry : entryset) 
					{
						JsonArrayBuilder request_Data = Json.createArrayBuilder();
						JsonObjectBuilder operations = Json.createObjectBuilder();
						String strOrigin = entry.getKey();
						// Removes the brackets added for undetermined origins, so "[CATIAV5]" is
						// sent as "CATIAV5". Any real origin written with surrounding brackets
						// would be stripped the same way.
						if (strOrigin.startsWith("[") && strOrigin.endsWith("]"))
						{
							strOrigin = strOrigin.substring(1, strOrigin.length() - 1);
						}
						operations.add("cadorigin",strOrigin);
						List<Map<String, String>> listData = mapJobsToCADOrigin.get(entry.getKey());
						for (int count = 0; count < listData.size(); count++) 
						{
							Map<String, String> mapJobData = listData.get(count);
							JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
							// jakarta.json rejects null values with NullPointerException. A shape
							// ID that the lookup did not return, or an unmapped action, therefore
							// aborts the whole call here, before any job is created.
							jsonObjectBuilder.add(ENOXDeclarations.sJobTitle, mapJobData.get(ENOXDeclarations.sJobTitle));
							jsonObjectBuilder.add(ENOXDeclarations.sID, mapJobData.get(ENOXDeclarations.sID));
							jsonObjectBuilder.add(ENOXDeclarations.sType, mapJobData.get(ENOXDeclarations.sType));
							jsonObjectBuilder.add(ENOXDeclarations.sJobAction, mapJobData.get(ENOXDeclarations.sJobAction));
							request_Data.add(jsonObjectBuilder);
						}
						operations.add(sData, request_Data);			
						arrayOfOperation.add(operations);
					}
					JsonArrayBuilder arrayOfMode = Json.createArrayBuilder();
					// format of mode is ["async"] or ["sync"]
					String modeValue = iUseAsync? sAsync : sSync;
					arrayOfMode.add(modeValue);
					JsonObjectBuilder requestObjectBuilder = Json.createObjectBuilder();
					requestObjectBuilder.add(sMode,arrayOfMode);
					requestObjectBuilder.add(sOperations, arrayOfOperation);				
					JsonObject requestDataObject = requestObjectBuilder.build();
					// The CAS assertion from the caller's context is passed, together with the
					// frame context, to the REST manager that carries the request.
					Object casAssertion=((ENOPSUContext) iENOXContext).getCasAssertion();
					ENOXCADRestServiceManager enoxCADRestServiceManager = new ENOXCADRestServiceManager(SecurityContext,casAssertion);		
					ENOXCADRestRequest restRequest = new ENOXCADRestRequest(enoxCADRestServiceManager,"/resources/v1/modeler/xdpjobs/exposition","xcaddataprocessor");
					// The request is initialised, given JSON and batch headers, then posted. The
					// response is only logged, so it never affects the returned map.
					restRequest.init();
					Map<String, String> header = new HashMap<String, String>();
					header.put("Content-Type", "application/json");
					header.put("X-Requested-With", "batch");
					restRequest.setHeader(header);
					String output = restRequest.executePostRequest(requestDataObject);
					mlogger.info("Ouput of ENOPSUXCADDataProcessingServices.java::createDerivedOutputJobs restRequest.executePostRequest is " + output);
				}
					
				// A mixed list runs both paths in one call, with the REST post first; if that post
				// throws, no key attribute jobs are created.
				if(listKeyAttributes.size() > 0) 
				{
					PLMDerivedFormatJobServices aDerivedOutputJobServices;
					if(iUseAsync) 
					{
						// Async submission runs under the named frame context and returns at once
						// with a fixed status map, while sync submission uses the clean context
						// and passes back the service's result.
						Context SecurityContext = cleanContext.getFrameContext("ENOPSUContextForAsyncDOJob");		
						aDerivedOutputJobServices = new PLMDerivedFormatJobServices(SecurityContext);
						aDerivedOutputJobServices.setSkipSyncStatusCheck(true);
						aDerivedOutputJobServices.createDerivedFormatJobsAsync(SecurityContext, listKeyAttributes);
						result = new HashMap();
						result.put("status", "true");
						mlogger.info("ENOPSUXCADDataProcessingServices::createDerivedOutputJobsAsync() API result: " + result);
					}
					else 
					{//Use existing API with skipSyncStatusCheck
						aDerivedOutputJobServices = new PLMDerivedFormatJobServices(cleanContext);
						aDerivedOutputJobServices.setSkipSyncStatusCheck(true);
						Map<String,Object> dojobResultData =  aDerivedOutputJobServices.createDerivedFormatJobs(cleanContext, listKeyAttributes);
						result = dojobResultData;
						mlogger.info("ENOPSUXCADDataProcessingServices::createDerivedOutputJobs() API result: " + result);
					}
				}
			}
			catch (Exception e) 
			{
				// The exception is printed and rethrown unchanged, so callers see the original
				// type.
				e.printStackTrace();
				throw e;
			}	
		} 
		else 
		{
			throw new Exception("listJobs cannot be null or empty");
		}
		return result;
	}
	
	/**
	 * Works like createDerivedOutputJobs, but routing depends on the rule ID. Jobs without a rule
	 * ID that have a non-empty post-processing code go to the REST processor in cloud. Jobs with a
	 * rule ID get key attributes from the service, and the rest get NoConversion key attributes
	 * with a PostProcessingBatch input.
	 */
	public Map<String, Object> createDerivedOutputJobsRuleBased(Object iENOXContext, List<IENOXJobDerivedOutput> listJobs, boolean iUseAsync)  throws Exception 
	{
		mlogger.info("Entering ENOPSUXCADDataProcessingServices::createDerivedOutputJobsRuleBased() API--asyncMode->" + iUseAsync);
		Context cleanContext =null;
		Map<String, Object> result = null;
		
		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
		if (registry != null) {
			registry.get(ENOXAuthoringDeclarations.PROFILING_IENOXXCADAUTHORINGSERVICES_CREATEDERIVEDOUTPUTJOBS);
		}
		
		if(null != listJobs && !listJobs.isEmpty()) {
			if (null == iENOXContext) {
				throw new Exception("iENOXContext cannot be null");
			}
						
			try {
				cleanContext = ((ENOPSUContext) iENOXContext).getSecondaryContext();
				
				String strCADOrigin = ((ENOPSUContext)iENOXContext).getCADOrigin();
				
				List<String> xCADOriginList = new ArrayList<String>();
				xCADOriginList.add(strCADOrigin);
				
				String strRefId, strRefType, strSourceFormat,newTitle;
				List<PLMDOJobKeyAttributes> listKeyAttributes;
				List<String> componentVPRefIds = new ArrayList<String>();
		
				// Get the shape IDs if it is Component/VP
				for (IENOXJobDerivedOutput iENOXJobDerivedOutput : listJobs) 
				{
					String strSymbolicType = iENOXJobDerivedOutput.getSymbolicType();
					if(strSymbolicType.equals("Component") || strSymbolicType.equals("VirtualPart")) 
					{
						String objectReferenceId = iENOXJobDerivedOutput.getRelatedObjectId().getPublicId();
						componentVPRefIds.add(objectReferenceId);
					}
				}
				
				Map<String, String> mapCompVPRefIdToShapeIds = ENOPSUServicesProvider.getShapeFromReference(cleanContext, componentVPRefIds);
				
				int partCount = listJobs.size();
				listKeyAttributes = new ArrayList<PLMDOJobKeyAttributes>(partCount);
				// This instance is created early because the rule branch calls
				// createPLMDOJobKeyAttributes on it; it is replaced before submission.
				PLMDerivedFormatJobServices aDerivedOutputJobServices = new PLMDerivedFormatJobServices(cleanContext);
				
				HashMap arlJobHashMap = null;
				Map<String, List<Map<String,String>>> mapJobsToCADOrigin = null;
				
				for (int iCount = 0; iCount < partCount; iCount++) {
					
					IENOXJobDerivedOutput iENOXJobDerivedOutput = listJobs.get(iCount);
					strRefId = iENOXJobDerivedOutput.getRelatedObjectId().getPublicId();
					strRefType = iENOXJobDerivedOutput.getRelatedObjectType().getPersistencyType();
					strSourceFormat = iENOXJobDerivedOutput.getSourceFormat();
					newTitle = iENOXJobDerivedOutput.getTitle();
					String postProcessAction = "";
					String ruleId = iENOXJobDerivedOutput.getRuleID();
					String postProcessing = iENOXJobDerivedOutput.getPostProcessing();
					
					/** Replace the reference Id by its 3DShape Id for Components/VirtualParts **/
					String strSymbolicType = iENOXJobDerivedOutput.getSymbolicType();
					if(strSymbolicType.equals("Component") || strSymbolicType.equals("VirtualPart")) 
					{
						String newRefId = mapCompVPRefIdToShapeIds.get(strRefId);
						strRefId = newRefId; // Update all required values
						strRefType = "3DShape";
					}
					
					//Identify category
					String strXCADOrigin = iENOXJobDerivedOutput.getCADOrigin();
					if(strXCADOrigin.equalsIgnoreCase("undetermined"))
					{
						strXCADOrigin = xCADOriginList.toString();
					}
					// The post-processing code is already in short form, for example "MAT,PUB", so
					// it is used as the job action verbatim with no mapping. A null code throws
					// here.
					if(isCloudEnvironment() && (ruleId == null || ruleId.isEmpty() ) && !postProcessing.isEmpty()) 
					{
						arlJobHashMap = new HashMap<>();
						arlJobHashMap.put(ENOXDeclarations.sJobTitle, newTitle);
						arlJobHashMap.put(ENOXDeclarations.sID, strRefId);
						arlJobHashMap.put(ENOXDeclarations.sType, strRefType);
						arlJobHashMap.put(ENOXDeclarations.sJobAction, postProcessing);
						if ((mapJobsToCADOrigin == null) || (!mapJobsToCADOrigin.containsKey(strXCADOrigin)))
						{	
							if (mapJobsToCADOrigin == null) mapJobsToCADOrigin = new HashMap<>();
							List<Map<String,String>> jobsList = new ArrayList<>();
							jobsList.add(arlJobHashMap);
							mapJobsToCADOrigin.put(strXCADOrigin, jobsList);
						}
						else 
						{
							List<Map<String,String>> jobsList = mapJobsToCADOrigin.get(strXCADOrigin);
							jobsList.add(arlJobHashMap);
							mapJobsToCADOrigin.put(strXCADOrigin, jobsList);
						}
					}
					else
					{
						// Each job parameter names a family object; its ID and type are added both
						// to the selected object and to a map keyed by family ID.
						List<Map> listJobParameters = iENOXJobDerivedOutput.getJobDOParameters();
						int numConvParam = listJobParameters.size();
						
						ENODOJobSelectedBO iPLMConvProductsJobSelectedBO = new ENODOJobSelectedBO(strRefType, strRefId, numConvParam);
						PLMDOJobKeyAttributes iPLMDOJobKeyAttribute = new PLMDOJobKeyAttributes(iPLMConvProductsJobSelectedBO);
						Iterator<Map> iterateListJobParameters = listJobParameters.iterator();
						// Because this map is keyed by family ref ID, duplicate IDs keep only the
						// last type seen.
						Map<String,String> mapConvParam = new HashMap<String,String>();
						while (iterateListJobParameters.hasNext()) 
						{
							final Map m = iterateListJobParameters.next();
			
							final String strFamilyRefId = (String) m.get("JOBPARAM_DO_REF_ID");
							final String strFamilyObjectType = (String) m.get("JOBPARAM_DO_REF_TYPE");
							iPLMConvProductsJobSelectedBO.addMapFamilyObjects(strFamilyObjectType, strFamilyRefId);
							mapConvParam.put(strFamilyRefId, strFamilyObjectType);
						}
						// MapEntryDescription: <RefId, RefType>
						Map<String, String> mapFamilyObjectsConvParam = new HashMap<String, String>();
						if (null != mapConvParam) 
						{
							Iterator<Map.Entry<String, String>> i = mapConvParam.entrySet().iterator();
							while (i.hasNext()) 
							{
								Map.Entry<String, String> e = i.next();
								if (e.getValue() instanceof String) 
								{
									mapFamilyObjectsConvParam.put(e.getKey(), e.getValue());
								}
							}
						}
						
						if( ruleId != null && !ruleId.isEmpty())
						{						
							// The translation uses the context's CAD origin, not the job's own
							// origin. With CATIAV5, "PUB,MAT" becomes
							// ApplicativeV5DataPostProcessing; with SOLIDWORKS, only "MAT" is
							// translated, to ApplicativeDataPostProcessing. Any other code passes
							// through unchanged.
							if(strCADOrigin.equalsIgnoreCase("CATIAV5") && (postProcessing != null && !postProcessing.isEmpty())) 
							{							
			
								if( postProcessing.equals("MAT") )
								{
									postProcessing = "CV5MaterialDataPostProcessing";
								}
								else if( postProcessing.equals("PUB") )
								{
									postProcessing = "CV5PublicationDataPostProcessing";
								}
								else if (postProcessing.equals("MAT,PUB") || postProcessing.equals("PUB,MAT") )
								{
									postProcessing = "ApplicativeV5DataPostProcessing";
								}							
							}		
							else if(strCADOrigin.equalsIgnoreCase("SOLIDWORKS") && (postProcessing != null && !postProcessing.isEmpty())) 
							{
								if( postProcessing.equals("MAT") )
									postProcessing = "ApplicativeDataPostProcessing";
							}
							
							// This branch builds a fresh selected object from the family map and
							// lets the service derive key attributes from the rule ID and the
							// translated post-processing name; only the category is set
							// afterwards.
							ENODOJobSelectedBO iENODOJobSelectedBOLocal = new ENODOJobSelectedBO(strRefType, strRefId, mapFamilyObjectsConvParam);
							
							PLMDOJobKeyAttributes aDOJobKeyAttributes = aDerivedOutputJobServices.createPLMDOJobKeyAttributes(iENODOJobSelectedBOLocal, ruleId, postProcessing);
							aDOJobKeyAttributes.setCategory(strXCADOrigin);
							listKeyAttributes.add(aDOJobKeyAttributes);
						} 
						else 
						{
							
							// The same code-to-batch translation applies, but the result is stored
							// as a PostProcessingBatch conversion input. An unrecognised code adds
							// no input, yet the job is still created.
							if(strCADOrigin.equalsIgnoreCase("CATIAV5") && (postProcessing != null && !postProcessing.isEmpty())) 
							{							
			
								if( postProcessing.equals("MAT") )
								{
									iPLMDOJobKeyAttribute.addMapConversionInputs("PostProcessingBatch", "CV5MaterialDataPostProcessing");
								}
								else if( postProcessing.equals("PUB") )
								{
									iPLMDOJobKeyAttribute.addMapConversionInputs("PostProcessingBatch", "CV5PublicationDataPostProcessing");
								}
								else if (postProcessing.equals("MAT,PUB") || postProcessing.equals("PUB,MAT") )
								{
									iPLMDOJobKeyAttribute.addMapConversionInputs("PostProcessingBatch", "ApplicativeV5DataPostProcessing");
								}							
							}		
							else if(strCADOrigin.equalsIgnoreCase("SOLIDWORKS") && (postProcessing != null && !postProcessing.isEmpty())) 
							{
								if( postProcessing.equals("MAT") )
									iPLMDOJobKeyAttribute.addMapConversionInputs("PostProcessingBatch", "ApplicativeDataPostProcessing");
							}
							if(postProcessAction != null && !postProcessAction.isEmpty())
							{
								iPLMDOJobKeyAttribute.setPostProcessAction(postProcessAction);
							}
							

							iPLMDOJobKeyAttribute.setCategory(strXCADOrigin);
							iPLMDOJobKeyAttribute.setSource(strSourceFormat);
							// With no rule ID the job converts nothing, so the target is fixed to
							// NoConversion and only the batch does work.
							iPLMDOJobKeyAttribute.setTarget("NoConversion");
							iPLMDOJobKeyAttribute.setCategory(strXCADOrigin);
							listKeyAttributes.add(iPLMDOJobKeyAttribute);
			
						}//else block ends
					}
					
				}
				// Assembles the same request shape as createDerivedOutputJobs, one operation per
				// origin key.
				if (mapJobsToCADOrigin != null && mapJobsToCADOrigin.size() > 0) 
				{					
					Context SecurityContext = cleanContext.getFrameContext("ENOPSUContextForAsyncDOJob");			
					JsonArrayBuilder arrayOfOperation = Json.createArrayBuilder();
					Set<Map.Entry<String, List<Map<String, String>>>> entryset = mapJobsToCADOrigin.entrySet();
					for (Map.Entry<String, List<Map<String, String>>> entry : entryset) 
					{
						JsonArrayBuilder request_Data = Json.createArrayBuilder();
						JsonObjectBuilder operations = Json.createObjectBuilder();
						String strOrigin = entry.getKey();
						if (strOrigin.startsWith("[") && strOrigin.endsWith("]"))
						{
							strOrigin = strOrigin.substring(1, strOrigin.length() - 1);
						}
						operations.add("cadorigin",strOrigin);
						List<Map<String, String>> listData = mapJobsToCADOrigin.get(entry.getKey());
						for (int count = 0; count < listData.size(); count++) 
						{
							Map<String, String> mapJobData = listData.get(count);
							JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
							jsonObjectBuilder.add(ENOXDeclarations.sJobTitle, mapJobData.get(ENOXDeclarations.sJobTitle));
							jsonObjectBuilder.add(ENOXDeclarations.sID, mapJobData.get(ENOXDeclarations.sID));
							jsonObjectBuilder.add(ENOXDeclarations.sType, mapJobData.get(ENOXDeclarations.sType));
							jsonObjectBuilder.add(ENOXDeclarations.sJobAction, mapJobData.get(ENOXDeclarations.sJobAction));
							request_Data.add(jsonObjectBuilder);
						}
						operations.add(sData, request_Data);			
						arrayOfOperation.add(operations);
					}
					JsonArrayBuilder arrayOfMode = Json.createArrayBuilder();
					// format of mode is ["async"] or ["sync"]
					String modeValue = iUseAsync? sAsync : sSync;
					arrayOfMode.add(modeValue);
					JsonObjectBuilder requestObjectBuilder = Json.createObjectBuilder();
					requestObjectBuilder.add(sMode,arrayOfMode);
					requestObjectBuilder.add(sOperations, arrayOfOperation);				
					JsonObject requestDataObject = requestObjectBuilder.build();
					Object casAssertion=((ENOPSUContext) iENOXContext).getCasAssertion();
					ENOXCADRestServiceManager enoxCADRestServiceManager = new ENOXCADRestServiceManager(SecurityContext,casAssertion);		
					ENOXCADRestRequest restRequest = new ENOXCADRestRequest(enoxCADRestServiceManager,"/resources/v1/modeler/xdpjobs/exposition","xcaddataprocessor");
					restRequest.init();
					Map<String, String> header = new HashMap<String, String>();
					header.put("Content-Type", "application/json");
					header.put("X-Requested-With", "batch");
					restRequest.setHeader(header);
					String output = restRequest.executePostRequest(requestDataObject);
					mlogger.info("Ouput of ENOPSUXCADDataProcessingServices.java::createDerivedOutputJobs restRequest.executePostRequest is " + output);
				}
				// Submission mirrors createDerivedOutputJobs: async returns a fixed status map,
				// and sync returns the service map.
				if(listKeyAttributes.size() > 0) 
				{
					
					if(iUseAsync) 
					{
						Context SecurityContext = cleanContext.getFrameContext("ENOPSUContextForAsyncDOJob");
						aDerivedOutputJobServices = new PLMDerivedFormatJobServices(SecurityContext);
						aDerivedOutputJobServices.setSkipSyncStatusCheck(true);
						aDerivedOutputJobServices.createDerivedFormatJobsAsync(SecurityContext, listKeyAttributes);
						result = new HashMap();
						result.put("status", "true");
						mlogger.info("ENOPSUXCADDataProcessingServices::createDerivedOutputJobsAsync() API result: " + result);
					}
					else 
					{//Use existing API with skipSyncStatusCheck
						aDerivedOutputJobServices = new PLMDerivedFormatJobServices(cleanContext);
						aDerivedOutputJobServices.setSkipSyncStatusCheck(true);
						Map<String,Object> dojobResultData =  aDerivedOutputJobServices.createDerivedFormatJobs(cleanContext, listKeyAttributes);
						result = dojobResultData;
						mlogger.info("ENOPSUXCADDataProcessingServices::createDerivedOutputJobs() API result: " + result);
					}
				}
			}
			catch(Exception e) 
			{
				e.printStackTrace();
				// Unlike createDerivedOutputJobs, this method also logs the failure before
				// rethrowing it.
				mlogger.error("createDerivedOutputJobsRuleBased failed due to exception: '{}'",e);
				throw e;
			}
			
	
		} else {
			throw new Exception("listJobs cannot be null or empty");
		}
		return result;
	}
	
	//Sends post process jobs to the data processor service; only supported in cloud
	public void createPostProcessJobs(Object iENOXContext, JsonObject jsonPayLoad)  throws Exception {
		// On-premise calls only log an error and return normally, so callers get no exception when
		// nothing was sent.
		try {
			if(this.isCloudEnvironment()) {
			
				mlogger.info("Inside ENOPSUXCADDataProcessingServices::createPostProcessJobs for Cloud environment with JsonObject input as"+jsonPayLoad);
				Context cleanContext = ((ENOPSUContext) iENOXContext).getSecondaryContext();
				Context SecurityContext = cleanContext.getFrameContext("ENOPSUContextForAsyncDOJob");		
				Object casAssertion=((ENOPSUContext) iENOXContext).getCasAssertion();
				ENOXCADRestServiceManager enoxCADRestServiceManager = new ENOXCADRestServiceManager(SecurityContext,casAssertion);		
				// The payload is posted as given to the postprocess endpoint, with the same
				// headers and security context as the job exposition calls; the response is
				// discarded.
				ENOXCADRestRequest restRequest = new ENOXCADRestRequest(enoxCADRestServiceManager,"/resources/v1/modeler/xdpjobs/postprocess","xcaddataprocessor");
				restRequest.init();
				Map<String, String> header = new HashMap<String, String>();
				header.put("Content-Type", "application/json");
				header.put("X-Requested-With", "batch");
				restRequest.setHeader(header);
				restRequest.executePostRequest(jsonPayLoad);
				mlogger.info("Jobs successfully completed for Inside ENOPSUXCADDataProcessingServices::createPostProcessJobs for Cloud environment");
				
			}
			else 
			{
				mlogger.error("Inside ENOPSUXCADDataProcessingServices::createPostProcessJobs for OnPremise environment which is not supported");
			}
		} catch (Exception e) {
			e.printStackTrace();
			mlogger.error("createPostProcessJobs failed due to exception: '{}'",e);
			throw e;
		}
	}
	
	//Builds the DO job key attributes of a conversion job, with its post processing batch if any
	private PLMDOJobKeyAttributes addDOJobKeyAttributes(IENOXJobDerivedOutput iENOXJobDerivedOutput, String strXCADOrigin, String postProcessOption, String strRefId, String strRefType, String strSourceFormat, String strTargetFormat, String postProcessAction) throws Exception
	{
		// The parameter count sizes the selected object before its family objects are added one by
		// one.
		List<Map> listJobParameters = iENOXJobDerivedOutput.getJobDOParameters();
		int numConvParam = listJobParameters.size();
		
		ENODOJobSelectedBO iPLMConvProductsJobSelectedBO = new ENODOJobSelectedBO(strRefType, strRefId, numConvParam);
		PLMDOJobKeyAttributes iPLMDOJobKeyAttribute = new PLMDOJobKeyAttributes(iPLMConvProductsJobSelectedBO);
		// Each parameter adds its family type and ID; a map missing either key adds a null.
		for (Map m : listJobParameters) 
		{
			String strFamilyRefId = (String) m.get("JOBPARAM_DO_REF_ID");
			iPLMConvProductsJobSelectedBO.addMapFamilyObjects((String) m.get("JOBPARAM_DO_REF_TYPE"), strFamilyRefId);
		}
		// The NoConversion checks come first, so NoConversion with MATERIAL yields
		// CV5MaterialDataPostProcessing. MATERIAL with any other target yields
		// ApplicativeDataPostProcessing, and other combinations add no batch.
		if(postProcessAction != null && !postProcessAction.isEmpty())
		{
			if(strTargetFormat.equalsIgnoreCase("NoConversion") && postProcessAction.equals("PUBLICATION"))
			{
				iPLMDOJobKeyAttribute.addMapConversionInputs("PostProcessingBatch", "CV5PublicationDataPostProcessing");
			}
			else if(strTargetFormat.equalsIgnoreCase("NoConversion") && postProcessAction.equals("MATERIAL"))
			{
				iPLMDOJobKeyAttribute.addMapConversionInputs("PostProcessingBatch", "CV5MaterialDataPostProcessing");
			}
			else if(strTargetFormat.equalsIgnoreCase("NoConversion") && postProcessAction.equals("PUBLICATIONMATERIAL"))
			{
				iPLMDOJobKeyAttribute.addMapConversionInputs("PostProcessingBatch", "ApplicativeV5DataPostProcessing");
			}
			else if(postProcessAction.equals("MATERIAL"))
			{
				iPLMDOJobKeyAttribute.addMapConversionInputs("PostProcessingBatch", "ApplicativeDataPostProcessing");
			}
		}
		// The category is the job origin as resolved by the caller, brackets included for
		// undetermined origins.
		iPLMDOJobKeyAttribute.setCategory(strXCADOrigin);
		iPLMDOJobKeyAttribute.setSource(strSourceFormat);
		iPLMDOJobKeyAttribute.setTarget(strTargetFormat);
		// The post-process action is set only for a non-empty option; the callers in this class
		// pass "".
		if(postProcessOption != null && !postProcessOption.isEmpty())
		{
			iPLMDOJobKeyAttribute.setPostProcessAction(postProcessOption);
		}
		return iPLMDOJobKeyAttribute;
	}
	
	/**
	 * Reports cloud when either DS_IN_CLOUD or PodDefinitionName is set to a non-empty value. The
	 * environment is read on every call.
	 */
	private boolean isCloudEnvironment() {
		boolean isCloudEnvironment = false;
		int podExpiryInHours = 0;
		String strDSInCloudValue = System.getenv("DS_IN_CLOUD");
		String strPodName = System.getenv("PodDefinitionName");
		if((strDSInCloudValue!=null && !strDSInCloudValue.isEmpty()) || (strPodName!=null && !strPodName.isEmpty())){
			isCloudEnvironment = true;					
		}
		return isCloudEnvironment;
	}
	
}
