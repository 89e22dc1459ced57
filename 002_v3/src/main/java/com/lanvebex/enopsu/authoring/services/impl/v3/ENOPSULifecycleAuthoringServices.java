/*
 * Runs lifecycle operations on PSU components: bulk revise, study branches, bulk duplicate, clones
 * that keep the logical id, reserve and unreserve, maturity and collaborative-space changes,
 * delete, import versioning, and aligning locks on XCAD instances. Each public method turns
 * component ids into public ids and hands them to a platform service, using the secondary Context
 * taken from the ENOPSUContext passed in. The map-returning revise, branch and duplicate methods
 * key their result by the object and relationship return constants, each inner map pairing a
 * source id with a new id. Depending on the method, service failures are either thrown or recorded
 * as ENOXError entries through addError on the context. The multi-clone path chains private
 * helpers: createBwsFromId reads the object, addComposedRepresentation finds composed children,
 * initializeClonedItems runs creation business logic to get attributes, and
 * buildI3DXInputDuplicate turns those attributes into clone inputs.
 */
package com.lanvebex.enopsu.authoring.services.impl.v3;

import com.lanvebex.basicServicesClasses.TOSServiceImplementation;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enovia.document.Document;
import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningException;
import com.lanvebex.enovia.versioning.util.ENOVersioningOptions;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.enox.authoring.services.itf.def.v1.IENOXLifecycleAuthoringServices;
import com.lanvebex.enox.authoring.services.itf.utility.ENOXAuthoringDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.common.services.itf.utility.ENOXType;
import com.lanvebex.enox.generic_modeler.services.itf.utility.ENOXMDError;
import com.lanvebex.i3dx.command.I3DXDuplicationBoInputBuilder;
import com.lanvebex.i3dx.command.I3DXDuplicationEngine;
import com.lanvebex.i3dx.command.I3DXExecuteCloneOptionsBuilder;
import com.lanvebex.i3dx.core.model.I3DXCloneReviseBoInput;
import com.lanvebex.i3dx.core.model.I3DXCloneReviseInputOptions;
import com.lanvebex.i3dx.core.model.I3DXCloneReviseOutput;
import com.lanvebex.i3dx.core.model.I3DXDuplicationOptionsInput;
import com.lanvebex.i3dx.lwc.LWCKweKernelObjectWrapper;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IKweValueFactory;
import com.lanvebex.knowledge_itfs.IPLMKweFactoryWithBLs;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.knowledge_itfs.KweValueException;
import com.lanvebex.lifecycle.API.Duplicate;
import com.lanvebex.lifecycle.API.DuplicateOptions;
import com.lanvebex.lifecycle.API.IDuplicateResult;
import com.lanvebex.lifecycle.implementations.duplicate.interfaces.IResultItem;
import com.lanvebex.lifecycle.implementations.duplicate.interfaces.ResultErrorItem;
import com.lanvebex.lifecycle.implementations.duplicate.interfaces.ResultItemType;
import com.lanvebex.lifecycle.services.BusinessLogicLWTargetObjectWrapper;
import com.lanvebex.lockServices.rest.v1.ENOLockServicesRest;
import com.lanvebex.rest.service.lifecycle.DeleteWebServices;
import com.lanvebex.rest.service.lifecycle.MaturityResource;
import com.lanvebex.rest.service.lifecycle.ReviseResource;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.ExpandParams;
import matrix.db.ExpansionIterator;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * Holds no per-call state in fields. Each method casts the context it receives to ENOPSUContext to
 * reach the secondary Context, so a context of any other concrete type fails with
 * ClassCastException.
 */
public class ENOPSULifecycleAuthoringServices extends ENOPSUBaseAuthoringServices implements IENOXLifecycleAuthoringServices {

    /**
     * Key of the inner map of new object ids in the maps returned by ReviseResource.revise and by
     * reflectively invoked modeler revise methods. Its contents are copied into the sObjReturnMap
     * slot of the caller's result.
     */
    private static String bosReturnedMapId = "bos";
    /**
     * Key of the inner map of new relationship ids in the same returned maps. Its contents go into
     * the sRelReturnMap slot.
     */
    private static String relsReturnedMapId = "rels";
	private static final XLogger mLogger = XLoggerFactory.getXLogger(ENOPSULifecycleAuthoringServices.class);

	/**
	 * Does no setup of its own. Every dependency is created inside the method that uses it.
	 */
	public ENOPSULifecycleAuthoringServices() throws Exception{
	}

	/**
	 * Method to perform de revise on a bulk of given ID
	 */
	@Override
	public Map<String, Map<String, String>> reviseComponentsBulk(IENOXContext iContext, List<IENOXComponentId> iComponentIds) throws Exception {

		// The parameter is already typed IENOXContext, so this test fails only for a null context,
		// which is rejected before any work starts.
		if( !(iContext instanceof IENOXContext ) ){
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();

		try {

			// The profiler lookup only happens when a registry is bound to the current thread, so
			// the method also runs where no profiling has been set up.
			ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
			if( registry!=null )
				ProfilerRegistry.getThreadContextInstance().get(ENOXAuthoringDeclarations.PROFILING_IENOXLIFECYCLEAUTHORINGSERVICES_REVISECOMPONENTSBULK);
			// An empty list is rejected inside the try, so it is printed and rethrown like any
			// service failure.
			if (iComponentIds.isEmpty()) {
				throw new Exception("List of IENOXComponentId empty.");
			}
			// Public ids are copied in input order into the array form that ReviseResource
			// expects.
			String[] list = new String[iComponentIds.size()];
			for (int i = 0; i < iComponentIds.size(); i++) {
				list[i] = iComponentIds.get(i).getPublicId();
			}

			ReviseResource reviseService = new ReviseResource();
			// The service returns one map with a "bos" entry and a "rels" entry. For input ids [A,
			// B] it might give {"bos":{A:A2, B:B2}, "rels":{}}, and that becomes
			// {sObjReturnMap:{A:A2, B:B2}, sRelReturnMap:{}}.
			Map<String, Map<String, String>> tmp = reviseService.revise(((ENOPSUContext) iContext).getSecondaryContext(), list);

			// Only the two known keys are copied across. If the service leaves one out, the
			// matching slot holds null.
			result.put(ENOXDeclarations.sObjReturnMap, tmp.get(bosReturnedMapId));
			result.put(ENOXDeclarations.sRelReturnMap, tmp.get(relsReturnedMapId));
		}
		catch (Exception e) {
			// The exception is printed and rethrown unchanged, so callers see the original type
			// and message.
			e.printStackTrace();
			throw e;
		}
		
		return result;
	}

	/**
	 * Method to perform de revise on a bulk of given ID per type
	 */
	@Override
	public Map<String, Map<String, String>> reviseComponentsBulkPerType(IENOXContext iContext, Map<ENOXType, Set<IENOXComponentId>> iComponentIds) throws Exception {

		// Splits the input by symbolic type. Internally supported types are pooled for a single
		// ReviseResource call at the end. Every other type is revised through a modeler class
		// named in the extension resources and invoked by reflection. All results are merged into
		// one pair of maps.
		if( !(iContext instanceof IENOXContext ) ){
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();

		try {
			ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
			if( registry!=null )
				ProfilerRegistry.getThreadContextInstance().get(ENOXAuthoringDeclarations.PROFILING_IENOXLIFECYCLEAUTHORINGSERVICES_REVISECOMPONENTSBULKPERTYPE);

			// An empty map is rejected. A map whose types all hold empty sets still goes on to the
			// generic revise call with an empty id array.
			if (iComponentIds.isEmpty()){
				throw new Exception("Map of components to revise is empty.");
			}
			
			List<IENOXComponentId> componentIdList = new ArrayList<IENOXComponentId>();
			// Types are handled in the map's iteration order. That order matters only when two
			// revisions report the same source id, because the later putAll overwrites the earlier
			// entry.
			for (ENOXType type : iComponentIds.keySet()) {
				// Should it go to the modeler lifecycle invocation?
				String symbolicType = type.getSymbolicType();
				// Internally supported types add their component ids to the pooled list and have
				// no call of their own inside the loop.
				if(ENOXDeclarations.sINTERNALY_SUPPORTED_SYMBOLICTYPE.contains(symbolicType) ){
					componentIdList.addAll(iComponentIds.get(type));
				}
				else{
					// Lifecycle invocation
	                String lifecycle_key = "ENOXSymbolicType.Mapping.ModelerAuthoringClass." + symbolicType;
	                mLogger.debug("				Do invocation with key ... " + lifecycle_key);

	                // The lookup key is the fixed prefix followed by the symbolic type. A symbolic
	                // type "X" is looked up as "ENOXSymbolicType.Mapping.ModelerAuthoringClass.X".
	                Map<?, ?> extensionResourcesMap = ENOPSUDeclarations.sENOPSURESOURCES;

	                // A missing mapping throws out of the whole method. Modeler types already
	                // revised earlier in the loop keep their changes, and the pooled generic
	                // revise never runs.
	                if(!extensionResourcesMap.containsKey(lifecycle_key))
	                	throw new Exception("No modeler entry found for symbolic type: " + symbolicType);

	                String modeler_class_name = (String) extensionResourcesMap.get(lifecycle_key);
	    	    	
	                // A new instance of the modeler class is created for each such type through
	                // its public no-argument constructor.
	                Class<?> clazz = Class.forName(modeler_class_name);
	                Object obj = clazz.newInstance();
	                String method_name = "reviseGenericComponents";

	    			Class<?>[] dataTypes;
	    			// getMethod needs an exact public signature reviseGenericComponents(Context,
	    			// Set, List). A modeler class declaring other parameter types causes
	    			// NoSuchMethodException, which is not caught here and ends the call.
	    			dataTypes = new Class [] {	Class.forName("matrix.db.Context"),
	    										Class.forName("java.util.Set"),
	    										Class.forName("java.util.List")};
	    			Method method = clazz.getMethod(method_name, dataTypes);
	    			
	    			// The arguments are the secondary context, the set of public ids for this
	    			// type, and a fresh list. The modeler fills that list with error objects
	    			// instead of throwing.
	    			Object[] objectList = new Object[3];
	    			objectList[0] = ((ENOPSUContext) iContext).getSecondaryContext();
	    			Set<IENOXComponentId> set = iComponentIds.get(type);
	    			Set<String> setPIds 	  = new HashSet<String>();
	    			for (IENOXComponentId item : set) {
	    				setPIds.add(item.getPublicId());
					}
	    			objectList[1] = setPIds;
	    			// listEmpty is an out-parameter. It stays empty unless the modeler reports
	    			// errors into it.
	    			List<Object> listEmpty = new ArrayList<Object>();
	    			objectList[2] = listEmpty;

					mLogger.debug("				Invoke " + method_name + "() from class " + modeler_class_name);

					Map<String, Map<String, String>> resultInvocation = null ;
					try {
						// return -> {"bos":{"3478.58008.42394.25987":"60180.51607.23336.47078"},"rels":{}}
						resultInvocation = (Map<String, Map<String, String>>) method.invoke(obj, objectList);

						// Each reported error is expected to be an ENOXMDError. It is copied field
						// by field into an ENOXError on the context, so the caller finds it among
						// the context errors rather than as an exception.
						if( !listEmpty.isEmpty() ){
							
							for (Object error : listEmpty) {
								ENOXMDError errorObject = (ENOXMDError) error;
							
								ENOXError err = new ENOXError();
								err.setFunctionalAction(ENOXDeclarations.sErrorReviseGenericComponents);
								err.setObjectRelatedIdentifierPath(errorObject.getObjectIdsOrPathIds());
								err.setMessage(errorObject.getErrorMessage());
								err.setInternalParameters(errorObject.getInternalParameters());
								
								((ENOPSUContext)iContext).addError(err);
								
								if (mLogger.isTraceEnabled()) {
									mLogger.trace("				#### New error found revising components .... " );
									mLogger.trace("				Message : " + errorObject.getErrorMessage());
								}
							}
						}

					} catch (Exception e) {
						// Method.invoke wraps an exception from the target in
						// InvocationTargetException, whose own message can be null. In that case
						// the message of the cause is used.
						String errorMessage = e.getMessage();
						if( errorMessage==null ){
							Throwable innerException = e.getCause();
							if( innerException!=null ){
								errorMessage = innerException.getMessage();
							}
						}
						
						// A failed invocation is recorded as an error and the loop moves on to the
						// next type. resultInvocation stays null, so nothing from this type is
						// merged.
						ENOXError err = new ENOXError();
						err.setFunctionalAction(ENOXDeclarations.sErrorReviseGenericComponents);
						err.setMessage(errorMessage);
						((ENOPSUContext)iContext).addError(err);
						
						if( mLogger.isTraceEnabled() ){
							mLogger.trace("				#### New error found revising components .... " );
							mLogger.trace("				Message : " + errorMessage );
						}

					}

					// The result slots are created on first use. The same maps then collect the
					// outputs of every modeler type and of the generic revise.
					Map<String, String> tmpObj = result.get(ENOXDeclarations.sObjReturnMap);
					if( tmpObj==null ){
						tmpObj = new HashMap<String, String>();
						result.put(ENOXDeclarations.sObjReturnMap, tmpObj);
					}
					// When the invocation failed, the slots are still created but stay empty for
					// this type.
					if( resultInvocation!=null )
						tmpObj.putAll(resultInvocation.get(bosReturnedMapId));
					
					Map<String, String> tmpRels = result.get(ENOXDeclarations.sRelReturnMap);
					if( tmpRels==null ){
						tmpRels = new HashMap<String, String>();
						result.put(ENOXDeclarations.sRelReturnMap, tmpRels);
					}
					if( resultInvocation!=null )
						tmpRels.putAll(resultInvocation.get(relsReturnedMapId));
				}
			}
			
			// Processing generic model PSU objects			
			String[] list = new String[componentIdList.size()];
			for (int i = 0; i < componentIdList.size(); i++) {
				list[i] = componentIdList.get(i).getPublicId();
			}
			// The pooled revise runs even when no type was internally supported, with an empty
			// array in that case.
			ReviseResource reviseService = new ReviseResource();
			Map<String, Map<String, String>> resultInvGeneric = reviseService.revise(((ENOPSUContext) iContext).getSecondaryContext(), list);

			Map<String, String> tmpObj = result.get(ENOXDeclarations.sObjReturnMap);
			if( tmpObj==null ){
				tmpObj = new HashMap<String, String>();
				result.put(ENOXDeclarations.sObjReturnMap, tmpObj);
			}
			// Generic results are merged into the slots that the modeler results may already have
			// filled. A source id present in both keeps the generic value.
			tmpObj.putAll(resultInvGeneric.get(bosReturnedMapId));
			
			Map<String, String> tmpRels = result.get(ENOXDeclarations.sRelReturnMap);
			if( tmpRels==null ){
				tmpRels = new HashMap<String, String>();
				result.put(ENOXDeclarations.sRelReturnMap, tmpRels);
			}

			tmpRels.putAll(resultInvGeneric.get(relsReturnedMapId));
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return result;
	}


	/**
	 * Creates a new study branch for each given component
	 */
	@Override
	public Map<String,Map<String,String>> createNewBranchForComponents(IENOXContext iContext, List<IENOXComponentId> iComponentIds) throws Exception {

		if( !(iContext instanceof IENOXContext ) ){
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		
		// Creates one STUDY version request per component, submits all of them in one addVersions
		// call, then reads each request back to sort the new ids into object and relationship
		// maps.
		Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();

		try {
			ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
			if( registry!=null )
				ProfilerRegistry.getThreadContextInstance().get(ENOXAuthoringDeclarations.PROFILING_IENOXLIFECYCLEAUTHORINGSERVICES_CREATENEWBRANCHFORCOMPONENTS);
			// An empty list is rejected inside the try, so it is printed and rethrown.
			if (iComponentIds.isEmpty()) {
				throw new Exception("List of IENOXComponentId empty.");
			}

	        // Create IVersioningServices
	        IVersioningServices versionServices = VersioningFactory.getVersioningServices();

	        Context mqlContext = ((ENOPSUContext) iContext).getSecondaryContext();
	        Map<String, IRequestAddVersion> mapPIDRequest = new HashMap<String, IRequestAddVersion>();
	        // Requests are keyed by public id, so a component listed twice produces only one
	        // request and one new branch.
	        for (IENOXComponentId iENOXComponentId : iComponentIds) {
		        String PId = iENOXComponentId.getPublicId();
		        Map<String,Object> semanticRelationMap = new HashMap<String, Object>();
				semanticRelationMap.put(PId, ENOVersioningSemanticRelationType.STUDY);
		        // RequestID = PId
		        IRequestAddVersion request = versionServices.newRequestAddVersion(PId, "", semanticRelationMap);
		        mapPIDRequest.put(PId, request);
			}

	        // The option flags are passed unchanged to addVersions, together with a null options
	        // object.
	        int options = 192;
	        // addVersions works on the request objects in place. After it returns, each request
	        // holds its new version id and a type code, and those are read back below.
	        versionServices.addVersions(mqlContext, null, options, mapPIDRequest);

	        Map<String, String> objReturn = new HashMap<String, String>();
	        result.put(ENOXDeclarations.sObjReturnMap, objReturn);
	        Map<String, String> rels = new HashMap<String, String>();
	        result.put(ENOXDeclarations.sRelReturnMap, rels);
	        // Requests with type 'B' go to the object map and requests with type 'R' go to the
	        // relationship map. Any other type is left out. A request for P1 with type 'B' and new
	        // id P9 gives objReturn {P1:P9}.
	        for (Map.Entry<String, IRequestAddVersion> entry : mapPIDRequest.entrySet()) {
	        	String requestId = entry.getKey();
				IRequestAddVersion mqlRequest = entry.getValue();
				if( mqlRequest.getType() == 'B' ){
					objReturn.put(requestId, mqlRequest.getNewVersionId());	
				}
				else if( mqlRequest.getType() == 'R' ){
					rels.put(requestId, mqlRequest.getNewVersionId());
				}
			}
	        
			
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return result;
	}


    /**
     * Duplicates all given components in one call to Duplicate.duplicateWithOptions with
     * business-logic propagation turned off. The source-to-target pairs it returns are split into
     * the object and relationship maps. Any reported error, or an empty output, ends the call with
     * an exception.
     */
    public Map<String, Map<String, String>> duplicateComponentsBulk(IENOXContext iContext, List<IENOXComponentId> componentIds) throws Exception{
        mLogger.entry("Duplicate components with list : {}" + componentIds);

        if( !(iContext instanceof IENOXContext ) ){
            throw new Exception("Context object doesn't implement IENOXContext");
        }

        // A null list is rejected before the try, so it is neither printed nor logged as an
        // exception, unlike an empty list.
        if(componentIds == null) {
            throw new Exception("List of Components to duplicate is NULL");
        }

        mLogger.entry("Duplicate Components Bulk called with list of objects " + componentIds.size());

        // Both slots are created up front, so a successful result always has both keys, even when
        // the output holds only business objects.
        Map<String, Map<String, String>> result = new HashMap<>();
        result.put(ENOXDeclarations.sObjReturnMap, new HashMap<>());
        result.put( ENOXDeclarations.sRelReturnMap, new HashMap<>());

        try {

            // Propagation is fixed to false. Callers cannot turn it on through this method.
            boolean isPropagationBL = false;
            ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
            if (registry != null)
                ProfilerRegistry.getThreadContextInstance().get(ENOXAuthoringDeclarations.PROFILING_IENOXLIFECYCLEAUTHORINGSERVICES_REVISECOMPONENTSBULK);

            if (componentIds.isEmpty()) {
                throw new Exception("List of IENOXComponentId empty.");
            }


            String[] arrayIdsToDuplicate = new String[componentIds.size()];

            for (int i = 0; i < componentIds.size(); i++) {
                arrayIdsToDuplicate[i] = componentIds.get(i).getPublicId();
            }
            // Duplicate
            mLogger.debug("Objects to clone :{}", (Object[])arrayIdsToDuplicate);
            mLogger.debug("BL propagation is set to {}", isPropagationBL);
            DuplicateOptions duplicateOptions = new DuplicateOptions().withPropagationBL(isPropagationBL);

            mLogger.debug("Calling Duplicate service... ");
            // All ids go to the service in input order, under the secondary context.
            IDuplicateResult duplicateResult = Duplicate.duplicateWithOptions(((ENOPSUContext) iContext).getSecondaryContext(), Arrays.asList(arrayIdsToDuplicate), duplicateOptions);

            if(duplicateResult == null) {
                mLogger.error("No output after calling the duplication service!!!");
                throw new IllegalStateException("No output after calling the duplication service!!!");
            }

            // One reported error is enough to fail the whole call. Every error message is logged,
            // but only the first one goes into the exception text.
            List<ResultErrorItem> errors = duplicateResult.getErrors();
            if(errors!= null && !errors.isEmpty()) {
                mLogger.error("Duplicate service output contains  {} errors", errors.size());
                errors.stream().forEach(errorItem -> mLogger.error("Duplicate service output :{}", errorItem.errorMessage));
                String firstErrorFound = errors.get(0).errorMessage;
                throw new IllegalStateException("Errors found during duplication of object :" + firstErrorFound);
            }

            List<IResultItem> autoNamingData = duplicateResult.getResult();

            mLogger.debug("Duplicate service output :{}", autoNamingData.size());

            // An empty output counts as a failure even when no error items came back. The
            // transaction type of the context only selects which message is thrown.
            if(autoNamingData.size() == 0) {
                // Transaction type 3: transaction aborted
                if(((ENOPSUContext) iContext).getSecondaryContext().getTransactionType() == 3) {
                    throw new IllegalStateException("Transaction aborted => Error during duplication of object where output is EMPTY");
                }
                else {
                    throw new IllegalStateException("Error during duplication of object where output is EMPTY!");
                }

            }
            // Each output item is filed by its type: BO items go to the object map, and every
            // other type goes to the relationship map.
            for (IResultItem item : autoNamingData) {

                // Get the type of is output
                String type;
                if(item.getType().equals(ResultItemType.BO)) {
                    type = ENOXDeclarations.sObjReturnMap;
                }else {
                    type = ENOXDeclarations.sRelReturnMap;
                }

                mLogger.debug("Processing output with current type : {}", type);
                // Create the sub map if not exist
                if(!result.containsKey(type)) {
                    result.put(type, new HashMap());
                }

                // Set the output
                Map<String, String> existingMap = result.get(type);
                mLogger.debug("Processing output with current map of type : {}", existingMap);
                // The key is the source id and the value is the target id. If two items share a
                // source id, the later one wins.
                existingMap.put(item.getSourceID(), item.getTargetID());

            }

        } catch (Exception e) {
            e.printStackTrace();
            // The exception is logged and rethrown as is, after its stack trace is printed.
            mLogger.error("[EXCEPTION] an exception is thrown during Licecycle duplicate with error : {}", e.getMessage());
            throw e;
        }

        mLogger.exit(result);
        return result;
    }


	/**
	 * Clones a component keeping its logical id
	 */
	@Override
	public IENOXComponentId cloneComponentWithStableLogicalId(IENOXContext iContext, IENOXComponentId componentId)
			throws Exception {
		
		// The debug flag is read once so each log line below costs only a boolean test.
		boolean debug = mLogger.isDebugEnabled();
		if(debug)
			mLogger.debug("Entering cloneComponentWithStableLogicalId");

		if( !(iContext instanceof IENOXContext ) ){
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		// A null component is rejected before the versioning services are created.
		if( componentId==null ){
			throw new Exception("Input component id is null");
		}

		IENOXComponentId result = null;
		try {
			// Create IVersioningServices
			IVersioningServices versionServices = VersioningFactory.getVersioningServices();

			// Retrieve the secondary context
			Context mqlContext = ((ENOPSUContext) iContext).getSecondaryContext();

			// Retrieve the physical id of the object to clone
			String objectPId = componentId.getPublicId();
			if(debug)
				mLogger.debug("Physical id of the object to clone: " + objectPId);

			// Create a list of requests containing the object to clone
			Map<String, IRequestAddVersion> requests = new HashMap<String, IRequestAddVersion>();
			// The semantic relation NEW is given for the object's own id, unlike the STUDY
			// relation used by createNewBranchForComponents.
			Map<String,Object> semanticRelationMap = new HashMap<String, Object>();
			semanticRelationMap.put(objectPId, ENOVersioningSemanticRelationType.NEW);
			// The version code argument is null here, whereas the branch method passes an empty
			// string.
			IRequestAddVersion request = versionServices.newRequestAddVersion(objectPId, null, semanticRelationMap);
			Set<String> emptySet = new HashSet<String>();
			// The set of relationship ids to duplicate is empty, so no relationship is named for
			// duplication along with the object.
			request.setRelsToDuplicate(emptySet, null);
			requests.put(objectPId, request);

			// Add version
			ENOVersioningOptions options = new ENOVersioningOptions();
			versionServices.addVersions(mqlContext, options, requests);

			// Get the new physical id from the first request
			String newObjectPId = request.getNewVersionId();
			if(debug)
				mLogger.debug("Physical id of the new object: " + newObjectPId);

			// A missing new id gives a null result rather than an exception.
			if( newObjectPId!=null )
				result = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, newObjectPId);

		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		if(debug)
			mLogger.debug("Exiting cloneComponentWithStableLogicalId");
		
		return result;
	}
	
	/**
	 * Makes iNbCloned separate clones of one object with logical ids kept. The object and each
	 * composed child are read once, creation business logic is run once per clone to get attribute
	 * lists, and then each clone gets its own executeClone call covering the parent and all its
	 * children. Only the ids of the parent's clones are returned.
	 */
	public List<IENOXComponentId> cloneComponentWithStableLogicalId_v2(IENOXContext iContext,
			IENOXComponentId objectToClonePid, int iNbCloned)
			throws Exception {
		
		// Filled with one id per clone call whose output includes the parent. The list can hold
		// null entries and can be shorter than iNbCloned.
		List<IENOXComponentId> listCloned = new ArrayList<IENOXComponentId>();
		boolean debug = mLogger.isDebugEnabled();
		if(debug)
			mLogger.debug("Entering cloneComponentWithStableLogicalId_v2");

		if( !(iContext instanceof IENOXContext ) ){
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		if( objectToClonePid==null ){
			throw new Exception("Input component id is null");
		}

		// Reused on every iteration. Its last value is not returned; only listCloned is.
		IENOXComponentId result = null;
		try {
			
			// Retrieve the secondary context
			Context mqlContext = ((ENOPSUContext) iContext).getSecondaryContext();

			// Retrieve the physical id of the object to clone
			String objectPId = objectToClonePid.getPublicId();
			if(debug)
				mLogger.debug("Physical id of the object to clone: " + objectPId);

			// One read of the parent object supplies its type, revision, orders and other
			// selectables to both helpers below.
			BusinessObjectWithSelect oBws = createBwsFromId(mqlContext, objectPId);

			// Maps each composed child's physical id to the id of the relationship that reaches
			// it. Only the child ids are used below.
			Map<String,String> compos = addComposedRepresentation(mqlContext, objectPId);
			List<AttributeList> listAtt = new ArrayList<AttributeList>();
			// listAtt receives the attribute lists produced for the parent's clones. The loop
			// below takes entry i for clone i through subList(i, i+1), so each list needs at least
			// iNbCloned entries, or subList throws IndexOutOfBoundsException.
			initializeClonedItems(mqlContext, oBws, iNbCloned, listAtt);

			Map<String,BusinessObjectWithSelect> mapToDuplicate = new HashMap<String,BusinessObjectWithSelect>();
			Map<String, List<AttributeList>> listAttConf = new HashMap<String, List<AttributeList>>();
			// Each composed child gets its own object read and its own set of iNbCloned attribute
			// lists, keyed by the child's id.
			for (String iPair : compos.keySet()) {
				BusinessObjectWithSelect oBwsCompo = createBwsFromId(mqlContext, iPair);
				mapToDuplicate.put(iPair, oBwsCompo);
				List<AttributeList> listAttCompo = new ArrayList<AttributeList>();
				initializeClonedItems(mqlContext, oBwsCompo, iNbCloned, listAttCompo);
				listAttConf.put(iPair, listAttCompo);
			}

			 // A single clone options object is built once and shared by every executeClone call.
			 I3DXDuplicationOptionsInput cloneOptionsInput = new I3DXExecuteCloneOptionsBuilder().build();

			 // With iNbCloned 2 and one composed child, this runs executeClone twice, each time
			 // with two inputs: one parent input and one child input. Both use attribute list i.
			 for (int i = 0; i < iNbCloned; i++) {
				 List<I3DXCloneReviseBoInput> iCloneInputs = buildI3DXInputDuplicate(mqlContext, oBws, 1, listAtt.subList(i,i+1));
				 if( !mapToDuplicate.isEmpty() ){
						for (String iPair : mapToDuplicate.keySet() ) {
							BusinessObjectWithSelect oBwsCompo = mapToDuplicate.get(iPair);
							List<I3DXCloneReviseBoInput> tempList = buildI3DXInputDuplicate(mqlContext, oBwsCompo, 1, listAttConf.get(iPair).subList(i,i+1));
							iCloneInputs.addAll(tempList);
						}
					}

				 List<I3DXCloneReviseOutput> oCloneOutput = null; 
				 // The input list always holds the parent entry, since buildI3DXInputDuplicate
				 // with a count of 1 adds one input.
				 if( !iCloneInputs.isEmpty() )
					 oCloneOutput = I3DXDuplicationEngine.executeClone(mqlContext, iCloneInputs, cloneOptionsInput);

				 // Only the output whose source is the parent is kept. Children's outputs are
				 // skipped, and the loop stops at the first match. If no output matches, this
				 // iteration adds nothing.
				 for (I3DXCloneReviseOutput resultDup : oCloneOutput) {
					 if( !resultDup.getSourcePid().equals(objectPId) ){
						 continue;
					 }
					 // Get the new physical id of the cloned object
					 String newObjectPId = resultDup.getTargetPid();
					 if(debug)
						 mLogger.debug("Physical id of the new object: " + newObjectPId);

					 // A null target id is still added to the list as a null entry, so the list
					 // position shows that this clone call ran.
					 if( newObjectPId!=null )
						 result = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, newObjectPId);
					 else
						 result = null;
					 listCloned.add(result);
					 break;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		if(debug)
			mLogger.debug("Exiting cloneComponentWithStableLogicalId");
		
		return listCloned;
	}

	/**
	 * Method used to reserve or unreserve components
	 * lockAction = true => Reserve
	 * lockAction = false => UnReserve
	 * return list of component if failure (empty if all ok)
	 */
	@Override
	public Map<IENOXComponentId, String> reserveUnreserveComponents(Object iContext, Boolean lockAction, List<IENOXComponentId> componentIds)
			throws Exception {

		mLogger.entry();
		
		// A null list returns an empty map without calling the lock service. An empty list still
		// goes to the service.
		if (componentIds != null){
			mLogger.debug("Calling Lifecycle Authoring Services reserveUnreserveComponents with lockAction: {} and input list[{}] : {}", lockAction, componentIds.size(), componentIds);
		}else{
			mLogger.warn("[WARNING] Calling Lifecycle Authoring Services reserveUnreserveComponents with lockAction: {} and EMPTY input list", lockAction);
			return new HashMap<IENOXComponentId, String>();
		}
		
		Map<IENOXComponentId, String> result = new HashMap<IENOXComponentId, String>();

		// outputServiceMap is overwritten by the service's return value. The empty map created
		// here is never read.
		ENOLockServicesRest lockServicesRest 	= new ENOLockServicesRest();
		List<String> 		physicalIdList 		= new ArrayList<String>();
		Map<String, String> outputServiceMap 	= new HashMap<String, String>();
		
		// Ids are sent in input order. The service sees only public ids, not the component
		// objects.
		for (IENOXComponentId iENOXComponentId : componentIds) {
			physicalIdList.add(iENOXComponentId.getPublicId());
			mLogger.trace("Adding physicalid : {}", iENOXComponentId.getPublicId());
		}
		
		try {
			// The context parameter is typed Object but must still be an ENOPSUContext. The same
			// service handles both reserve and unreserve, selected by lockAction.
			outputServiceMap = lockServicesRest.reserveUnreserve(((ENOPSUContext) iContext).getSecondaryContext(), lockAction, physicalIdList);
		} catch (Exception e) {
			mLogger.error("[EXCEPTION] thrown during call of (un)reserve service with message : {}", e.getMessage());
			throw e;
		}
		
		// The service returns entries only for ids that failed, each with its message. A failure
		// for P1 with message M becomes {componentId(P1): M}. An empty output therefore means
		// every id succeeded.
		if( outputServiceMap.size() != 0){
			mLogger.debug("Size of Output of lock service (# of failed): {}", outputServiceMap.size());
			for (Map.Entry<String, String> currentOutput: outputServiceMap.entrySet()) {
				IENOXComponentId physId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, currentOutput.getKey());
				result.put(physId, currentOutput.getValue());
				mLogger.trace("Adding unsuccessful id {} with message {}", physId, currentOutput.getValue());
			}
		}else{
			mLogger.info("Output of lock service is empty => No failure");
		}
		
		// Callers must read an empty map as success. A non-empty map lists only the failures.
		return result;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<IENOXComponentId, String> changeComponentsMaturity(IENOXContext iContext, Map<IENOXComponentId, String> iComponentsToMaturity, Map<String, Object> maturityOptions)
			throws Exception {

		mLogger.debug("Entering changeComponentsMaturity");
		// The profiler lookup only happens when a registry is bound to the current thread.
		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
		if( registry!=null )
			ProfilerRegistry.getThreadContextInstance().get(ENOXAuthoringDeclarations.PROFILING_IENOXLIFECYCLEAUTHORINGSERVICES_CHANGECOMPONENTSMATURITY);

		if( !(iContext instanceof IENOXContext ) ){
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		// Retrieve the secondary context
		Context mqlContext = ((ENOPSUContext) iContext).getSecondaryContext();
		
		// The super-user option must hold a Boolean. A null value fails while unboxing and another
		// type fails the cast. Both failures happen before the try, so no push has been made that
		// would need a pop.
		if(maturityOptions!=null && maturityOptions.containsKey(ENOXDeclarations.sExecuteAsSuperUser) ){
			boolean val = (boolean) maturityOptions.get(ENOXDeclarations.sExecuteAsSuperUser );
			// When the option is true, the context is pushed before the maturity change and popped
			// again in the finally block below, which repeats this same test.
			if( val )
				ContextUtil.pushContext(mqlContext);
		}
        // The result stays empty unless the service reports full success.
        Map<IENOXComponentId, String> result = new HashMap<IENOXComponentId, String>();

        try {
        // A null or empty input map skips the service and returns an empty result with no error
        // recorded.
        if(iComponentsToMaturity!=null && !iComponentsToMaturity.isEmpty()) {

			// Create json object which will be set as input of maturityChange_internal API
			JsonObjectBuilder inputBuilder = Json.createObjectBuilder();
			JsonArrayBuilder dataJsonArray = Json.createArrayBuilder();

			//Initialize the map with components to maturity
			for (Iterator iterator = iComponentsToMaturity.keySet().iterator(); iterator.hasNext();) {
				IENOXComponentId iComponentToMaturity = (IENOXComponentId) iterator.next();
				String physicalId = iComponentToMaturity.getPublicId();
				String toState = iComponentsToMaturity.get(iComponentToMaturity);

				JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
				jsonObjectBuilder.add("physicalid", physicalId);
				jsonObjectBuilder.add("tostate", toState);
				dataJsonArray.add(jsonObjectBuilder);
			}
			inputBuilder.add("data", dataJsonArray);

	        // The payload is passed to the service as a JSON string rather than as a JSON object.
	        String maturityInputJson = inputBuilder.build().toString();

			mLogger.debug("Input json object to maturityChange_internal API: "+maturityInputJson);

			JSONObject maturityOutputJson = null;

			MaturityResource maturityResource = new MaturityResource();

			maturityOutputJson = maturityResource.maturityChange_internal(mqlContext,maturityInputJson);

			// A null output gives an empty result and records no error.
			if (maturityOutputJson != null){

				mLogger.debug("Output json object from maturityChange_internal API: "+maturityOutputJson.toString());

				// "status" is the overall outcome, "results" lists objects with their new current
				// state, and "report" lists failures. A missing array counts as zero entries.
				String status = maturityOutputJson.getString("status");
				JSONArray successJsonArray = maturityOutputJson.getJSONArray("results");
				JSONArray reportJsonArray = maturityOutputJson.getJSONArray("report");
				int nbSuccess = ( (successJsonArray!=null)?successJsonArray.length():0 );
				int nbFailures = ( (reportJsonArray!=null)?reportJsonArray.length():0 );
				// Success needs both a "success" status and an empty report. Each result row then
				// maps its physicalid to the state it reports as current; for example
				// {physicalid:P1, current:S2} gives {componentId(P1): S2}. On any failure no
				// success entries are returned at all.
				if( status!=null && status.equals("success") && nbFailures==0 ){
					for(int i=0; i<nbSuccess;i++){
					    JSONObject jsonObj = successJsonArray.getJSONObject(i);
					    if( jsonObj!=null ){
						    String pid = jsonObj.getString("physicalid");
						    String toState = jsonObj.getString("current");
						    if( pid!=null && toState!=null )
						    	result.put(ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, pid), toState);
					    }
					}
				}
				else{
					// Error occurred for some objects
					// one for the moment
					ENOXError err = new ENOXError();
					// Only the first report entry and the first physical id in it are copied into
					// the error. A failure with no report entries still records an error, with no
					// message.
					err.setFunctionalAction(ENOXDeclarations.sErrorChangeComponentsMaturity);
					if( nbFailures>0 ){
						JSONObject temp = reportJsonArray.getJSONObject(0);
						if( temp!=null ){
							String message = temp.getString("error");
							JSONArray resultPids = temp.getJSONArray("physicalids");
							if( message!=null )
								err.setMessage(message);
							if( resultPids!=null && resultPids.length()>0 ){
								String pid = resultPids.getString(0);
								if( pid!=null ){
									List<String> pids = new ArrayList<String>();
									pids.add(pid);
									err.setObjectRelatedIdentifierPath(pids);
								}
							}
						}
					}
					
					((ENOPSUContext)iContext).addError(err);
					if (mLogger.isErrorEnabled()) {
						mLogger.error("#### New error found while changing components maturity .... " );
						mLogger.error("\tMessage : " + err.getMessage());
					}
				}
			}
        }
		
        } finally {
		// The pop repeats the same test as the push so the context stack stays balanced on normal
		// return. An exception thrown in between still reaches this pop.
		if(maturityOptions!=null && maturityOptions.containsKey(ENOXDeclarations.sExecuteAsSuperUser) ){
			boolean val = (boolean) maturityOptions.get(ENOXDeclarations.sExecuteAsSuperUser );
			if( val )
				ContextUtil.popContext(mqlContext);
		}
        }

		// On a partial failure the caller gets an empty map and must check the context errors to
		// learn why.
		return result;
	}


	/**
	 * Method used to change component from a CS to another
	 */
	@Override
	public Map<IENOXComponentId, String> changeComponentsCS(IENOXContext iContext, Map<IENOXComponentId, String> iComponentsWithCSToApply) throws Exception {
		// The entry log receives the method name and input as separate arguments.
		mLogger.entry("changeComponentsCS", 
						"iComponentsWithCSToApply=", iComponentsWithCSToApply);
		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
		if( registry!=null )
			ProfilerRegistry.getThreadContextInstance().get(ENOXAuthoringDeclarations.PROFILING_IENOXLIFECYCLEAUTHORINGSERVICES_CHANGECOMPONENTSMATURITY);

		if( !(iContext instanceof IENOXContext ) ){
			throw new Exception("Context object doesn't implement IENOXContext");
		}
        // Ends up holding only the components whose project already matched the target, each
        // mapped to its current project. Components that were moved are not added.
        Map<IENOXComponentId, String> result = new HashMap<IENOXComponentId, String>();

        // A null or empty input is only logged, and the method returns an empty map.
        if(iComponentsWithCSToApply!=null && !iComponentsWithCSToApply.isEmpty()) {
            for(IENOXComponentId iComponentId : iComponentsWithCSToApply.keySet()) {
                String physicalId = iComponentId.getPublicId();
                // The source collaborative space is always passed as an empty string. Only the
                // target, the object's organization and the single id vary per call.
                String fromCS = "";
                String toCS = iComponentsWithCSToApply.get(iComponentId);
                mLogger.debug("Changing CS for pid {}  to {}",physicalId, toCS);
                DomainObject domainObj;
                domainObj = new DomainObject(physicalId);
                // Each component costs two database reads, one for the project and one for the
                // organization, both through the secondary context.
                String currentCS = domainObj.getInfo(((ENOPSUContext)iContext).getSecondaryContext(), ENOPSUDeclarations.PROJECT_ATTR_NAME);
                String organization = domainObj.getInfo(((ENOPSUContext)iContext).getSecondaryContext(), ENOPSUDeclarations.ORGANIZATION_ATTR_NAME);
                mLogger.debug("Retrieving project {}" , currentCS);
                // The update only runs when the current project is known and differs from the
                // target. A null project falls into the else branch and is put into the result as
                // null.
                if(currentCS != null && !currentCS.equals(toCS)) {
                    // Change CS
                    List<String> list = new ArrayList<>();
                    list.add(physicalId);
                    // updateOwner_CAA is called once per component, with a one-element list and a
                    // fresh empty list as the last argument.
                    TOSServiceImplementation.updateOwner_CAA(((ENOPSUContext)iContext).getSecondaryContext(),list,fromCS,toCS,organization, new ArrayList<>());
                }else {
                    mLogger.debug("Project is same => nothing to do");
                    result.put(iComponentId, currentCS);
                }

            }
        } else {
            mLogger.info("Input to change CS is not valid {}", iComponentsWithCSToApply);
        }
        mLogger.exit(result);
		return result;
	}
	
	/**
	 * Method used to delete components
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void deleteComponents(IENOXContext iContext, List<IENOXComponentId> iComponentsToDelete) throws Exception {

		mLogger.debug("Entering deleteComponents");
		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
		if( registry!=null )
			ProfilerRegistry.getThreadContextInstance().get(ENOXAuthoringDeclarations.PROFILING_IENOXLIFECYCLEAUTHORINGSERVICES_DELETECOMPONENTS);

		if( !(iContext instanceof IENOXContext ) ){
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		// Retrieve the secondary context
		Context mqlContext = ((ENOPSUContext) iContext).getSecondaryContext();

		// A null or empty list returns immediately with nothing deleted and no error recorded.
		if(iComponentsToDelete!=null && !iComponentsToDelete.isEmpty()){
			// Create json object which will be set as input of deleteObjects API
			JsonObjectBuilder inputBuilder = Json.createObjectBuilder();
			JsonArrayBuilder dataJsonArray = Json.createArrayBuilder();

			//Initialize the data with components to delete
			for (Iterator iterator = iComponentsToDelete.iterator(); iterator.hasNext();) {
				IENOXComponentId iComponentToDelete = (IENOXComponentId) iterator.next();
				String physicalId = iComponentToDelete.getPublicId();

				JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
				jsonObjectBuilder.add("physicalid", physicalId);
				dataJsonArray.add(jsonObjectBuilder.build());
			}

			inputBuilder.add("data", dataJsonArray.build());
			inputBuilder.add("options", Json.createArrayBuilder().build());

			JsonObject deleteInputJson = inputBuilder.build();

			mLogger.debug("Input json object to deleteObjects API: "+deleteInputJson.toString());

			JsonObject deleteOutputJson = null;

			DeleteWebServices delService = new DeleteWebServices();

			// All deletions go to the service in one call, under the secondary context.
			deleteOutputJson = delService.deleteObjects(mqlContext,deleteInputJson);

			if (deleteOutputJson != null){

				mLogger.debug("Output json object from deleteObjects API: "+deleteOutputJson.toString());

				// Jakarta's getString throws when "status" is missing or not a string, so such a
				// response ends the method with an exception instead of an error entry.
				// getJsonArray returns null when "report" is absent, and that is treated as no
				// failures.
				String status = deleteOutputJson.getString("status");
				deleteOutputJson.getJsonArray("results");
				JsonArray reportJsonArray = deleteOutputJson.getJsonArray("report");
				int nbFailures = ( (reportJsonArray!=null)?reportJsonArray.size():0 );

				// A non-success status or any report entry records one ENOXError holding only the
				// first failure's message and id. Nothing is thrown, so callers must check the
				// context errors.
				if( !status.equals("success") || nbFailures>0 ){
					// Error occurred for some objects
					// one for the moment
					ENOXError err = new ENOXError();
					err.setFunctionalAction(ENOXDeclarations.sErrorDeleteComponents);
					if( nbFailures>0 ){
						JsonObject temp = reportJsonArray.getJsonObject(0);
						if( temp!=null ){
							String message = temp.getString("error");
							JsonArray resultPids = temp.getJsonArray("physicalids");
							if( message!=null )
								err.setMessage(message);
							if( resultPids!=null && resultPids.size()>0 ){
								String pid = resultPids.getString(0);
								if( pid!=null ){
									List<String> pids = new ArrayList<String>();
									pids.add(pid);
									err.setObjectRelatedIdentifierPath(pids);
								}
							}
						}
					}

					((ENOPSUContext)iContext).addError(err);
					if (mLogger.isTraceEnabled()) {
						mLogger.trace("#### New error found while deleting components... " );
						mLogger.trace("\tMessage : " + err.getMessage());
					}
				}				
			}
		}

	}
	
	/**
	* add representation of child
	* @param context
	* @param physicalId
	* @return map of child physical id to relationship physical id
	* @throws Exception
	*/
	private Map<String,String> addComposedRepresentation(Context context, String physicalId) throws Exception {
		// Expands one level from the object along its outgoing relationships and keeps only
		// 3DShape children whose V_isOnceInstantiable attribute is TRUE. Each such child's
		// physical id is mapped to the id of the relationship that reaches it.
		ExpansionIterator expansionIterator = null;
		
		Map<String,String> result = new HashMap<String,String>();
	
		try {
			// Select on Relationship
			StringList relSelects = new StringList();
			relSelects.add("physicalid");
			relSelects.add("type");
			// Select on Business Object
			StringList objectSelects = new StringList();
			objectSelects.add("physicalid");
			// where clauses
			String relWhereClause = ""; 
			// The object filter is the only filter on children. The relationship filter is an
			// empty string.
			String objWhereClause = "attribute[PLMCoreRepReference.V_isOnceInstantiable] == 'TRUE'"; 
	
			BusinessObject businessObject = new BusinessObject(physicalId);
	
			ExpandParams expandParams = ExpandParams.getParams();
	
			// setGetFrom(true) with setGetTo(false) follows only relationships leaving this
			// object. setRecurse of 1 keeps the expansion to direct children.
			expandParams.setTypePattern("3DShape")
			.setBusSelects(objectSelects)
			.setRelSelects(relSelects)
			.setGetTo(false)
			.setGetFrom(true)
			.setRecurse((short)1)
			.setObjWhere(objWhereClause)
			.setRelWhere(relWhereClause)
			.setLimit((short)0)
			.setCheckHidden(false)
			.setPreventDuplicates(true)
			.setPageSize((short)0);
	
			expansionIterator = businessObject.getExpansionIterator(context, expandParams);
			while (expansionIterator.hasNext()) {
				// The iterator's elements are cast to RelationshipWithSelect through Object. The
				// child's physicalid is read from the relationship target using the bus selects
				// set above.
				RelationshipWithSelect relationshipWithSelect = (RelationshipWithSelect)(Object)expansionIterator.next();
				if(relationshipWithSelect!=null){
					String toObjectPId = relationshipWithSelect.getTarget().getSelectData("physicalid");
					String physId = relationshipWithSelect.getSelectData("physicalid");
					// If one child were reached by two relationships, the later relationship id
					// would replace the earlier one in the map.
					result.put(toObjectPId, physId);
				}		
			}
		}
		catch (MatrixException matrixException) {
			throw matrixException;
		}
		finally {
			// The iterator is closed in the finally block, so it is released even when the
			// expansion throws.
			if (null != expansionIterator) {
				expansionIterator.close();
			}
		}
		return result;
	}
	
	/**
	 * Builds nbClone creation proxies modeled on the original and runs creation business logic on
	 * each one, with OperationId "New" and OperationDetail "Create". The attributes each proxy's
	 * logic sets are turned into an AttributeList and appended to listAtt, in the form
	 * buildI3DXInputDuplicate consumes.
	 */
	private void initializeClonedItems(Context context, BusinessObjectWithSelect original, int nbClone, List<AttributeList> listAtt) throws Exception{
		Set<IKweInstance> oListClone = new HashSet<IKweInstance>();
		// One kernel wrapper around the original is shared by every proxy created below.
		LWCKweKernelObjectWrapper oLWCKweKernelObjectWrapperForBackwardCompatibility = new LWCKweKernelObjectWrapper(context, original);
		IPLMDictionaryPublicItf rdict = new IPLMDictionaryPublicFactory().getDictionary();
    	try {
			String Type = original.getSelectData("type");
			for (int iCount = 0; iCount < nbClone; iCount++) {
				// Each proxy is created with the original's type read from its select data. The
				// proxies are gathered in a HashSet, so their processing order is not their
				// creation order.
				oListClone.add(new BusinessLogicLWTargetObjectWrapper(context, rdict, Type, oLWCKweKernelObjectWrapperForBackwardCompatibility));
			}
		} catch (Exception e) {
			throw e;
		}

		IPLMKweFactoryWithBLs oIPLMKweFactoryWithBLs = KweInterfacesServices.getPLMKweFactoryWithBLs();
		IKweValueFactory kweValueFactory = KweInterfacesServices.getKweValueFactory();
		// The same two value objects are shared by every proxy's parameter map.
		IKweValue oProxyState = kweValueFactory.createString(context, "New");
		IKweValue oLifeCycleAction = kweValueFactory.createString(context, "Create");
		
		for (IKweInstance proxy : oListClone) {
			try {
				Map<String, IKweValue> oKweParametersMap = new HashMap<String, IKweValue>();
				oKweParametersMap.put("OperationId", oProxyState);
				oKweParametersMap.put("OperationDetail", oLifeCycleAction);
				oIPLMKweFactoryWithBLs.initializeProxyWithBusinessLogic(context, oKweParametersMap, proxy);

				// A proxy whose business logic modified no attributes adds no entry, so listAtt can
				// end up shorter than nbClone, and its order follows the HashSet, not creation order.
				// A proxy whose initialization throws is printed and rethrown.
				if( listAtt!=null ){
					// The cast assumes every proxy is a BusinessLogicLWTargetObjectWrapper, which
					// holds for all proxies created above.
					Map<String, IKweValue> modifiedAttributesMap = ((BusinessLogicLWTargetObjectWrapper) proxy).getModifiedAttributes();
					if( modifiedAttributesMap.size()==0 )
						continue;
					AttributeList attList = new AttributeList();
					listAtt.add(attList);
					for(Map.Entry<String, IKweValue> entry: modifiedAttributesMap.entrySet()) {
					    String key = entry.getKey();
					    Attribute attr = null;
					    // Select-style keys are stripped to the attribute name:
					    // "attribute[PLMEntity.PLM_ExternalID]" becomes
					    // "PLMEntity.PLM_ExternalID". Keys without the prefix are used as they
					    // are.
					    if( key.startsWith("attribute[") )
					    	key = key.substring("attribute[".length(), key.length()-1);
					    IKweValue kweValue = entry.getValue();
					    IKweType kweType= kweValue.getType();
	
					    // List values become a multi-valued attribute. Items are read with 1-based
					    // indexes, from GetItem(1) to GetItem(GetSize()), and each item is
					    // converted on its own.
					    if(kweType.isaKindOf("List") == true) {
			    			IKweList kweSetValue = (IKweList) kweValue.instanceValue();
			    			StringList strList = new StringList();
	
			    			for (int nIndex = 1; nIndex <= kweSetValue.GetSize(); nIndex++) {
			    				String stringValue = convertToString(context, kweSetValue.GetItem(nIndex));
			    				strList.add(stringValue);
			    			}
			    			attr = new Attribute(new AttributeType(key), strList);
			    		}else{
			    			String value = convertToString(context, kweValue);
			    			attr = new Attribute(new AttributeType(key), value);
			    		}
					    attList.add(attr);
					}
				}
			}catch(Throwable t) {
				// Any Throwable, including Errors, is printed and wrapped in an Exception that
				// keeps the original as its cause, so the first failing proxy stops the whole
				// method.
				System.out.println("initializeNew failed");
				System.out.println(t);
				throw new Exception("initializeNew failed", t);
			}
		}//for
	}//initializeClonedItems

	/**
	 * The first matching kind wins, tested in this order: Boolean, Integer, Enumere, Real, String,
	 * Date. Enumere values are written as their integer value. Any other kind falls back to
	 * stringValue. A null date gives null.
	 */
	private String convertToString(Context context, IKweValue iKweValue) throws KweValueException, MatrixException{
    	IKweType kweType = iKweValue.getType();
    	String stringValue = null;
    	
    	if(kweType.isaKindOf("Boolean") == true) {
    		stringValue = Boolean.toString(iKweValue.booleanValue());
    	}else if(kweType.isaKindOf("Integer")) {
    		stringValue = Integer.toString(iKweValue.intValue());
    	}else if(kweType.isaKindOf("Enumere")) {
    		stringValue = Integer.toString(iKweValue.intValue());
    	}else if(kweType.isaKindOf("Real")) {
    		stringValue = Double.toString(iKweValue.realValue());
    	}else if(kweType.isaKindOf("String")){
    		stringValue = iKweValue.stringValue();
    	}else if(kweType.isaKindOf("Date")){
    		Date dateValue = iKweValue.dateValue();
    		if (null != dateValue) {
				// The date format comes from DateFormatUtil for US locale and is cloned before
				// use, so this call formats with its own SimpleDateFormat instance rather than one
				// shared with other callers.
				SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormatUtil.initDateFormat(context, Locale.US).clone();
				stringValue = dateFormat.format(dateValue);
    		}
    	}else{
    		stringValue = iKweValue.stringValue();
    	}
    	return stringValue;
    }

	/**
	 * Builds nbElmtDup clone inputs from one original, taking attribute list i for input i. A
	 * non-null listAtt must therefore hold at least nbElmtDup entries, or get throws
	 * IndexOutOfBoundsException.
	 */
	private List<I3DXCloneReviseBoInput> buildI3DXInputDuplicate(Context context, BusinessObjectWithSelect original, int nbElmtDup, List<AttributeList> listAtt) throws Exception{
		List<I3DXCloneReviseBoInput> cloneInputList = new ArrayList<I3DXCloneReviseBoInput>();
		//get PLM dictionnary
		IPLMDictionaryPublicItf rdict = new IPLMDictionaryPublicFactory().getDictionary();
		//define attribute for VPLM
		AttributeType vplmAT = new AttributeType("PLMReference.V_isVPLMControlled");
		// One attribute instance is created per call and added to each input's attribute list.
		Attribute AttVPLM = new Attribute(vplmAT, "TRUE");

		original.getSelectData("name");
		String vDocType = original.getSelectData("type");
		String vRevision = original.getSelectData("revision");
		String vMajorOrder = original.getSelectData("majororder");
		String vMinorOrder = original.getSelectData("minororder");
		String vReferenceIdPhysId = original.getSelectData("physicalid");

		for (int iCount = 0; iCount < nbElmtDup; iCount++) {
			// The vault defaults to the context's vault. It is replaced by the dictionary's vault
			// for the "Cloning" operation when the dictionary knows the original's type.
			String vault = context.getVault().getName();
			try {
				IPLMDictionaryPublicClassItf vaultClassItf = rdict.getClass(context, vDocType);
				if (null != vaultClassItf) {
					vault = rdict.retrieveVaults(context, vaultClassItf, "Cloning", null, null);
				}
			} catch (MatrixException e) {
				throw e;
			}

			I3DXCloneReviseInputOptions cloneOptions = new I3DXCloneReviseInputOptions();
			// The clone keeps owner, project, organization, logical id, reservation and maturity
			// from the source, but not its update stamp.
			cloneOptions.setKeepOwner(true);
			cloneOptions.setKeepProject(true);
			cloneOptions.setKeepOrganization(true);
			cloneOptions.setKeepLogicalId(true);
			cloneOptions.setKeepReserved(true);
			cloneOptions.setKeepMaturity(true);
			cloneOptions.setKeepUpdateStamp(false);

			AttributeList listAttClone = null;
			if( listAtt!=null )
				listAttClone = listAtt.get(iCount);
			// A null entry in listAtt is replaced by an empty list, so every input still gets the
			// VPLM attribute.
			if (listAttClone == null) {
				listAttClone = new AttributeList();
			}
			String externalIDVal = null;
			// The external id is taken from the attribute list when the business logic set it. If
			// it appears more than once, the last value wins; if it is absent, null is passed to
			// the builder.
			for (Iterator itrAtt = listAttClone.iterator(); itrAtt.hasNext();) {
				Attribute att = (Attribute) itrAtt.next();

				if (att.getName().equals("PLMEntity.PLM_ExternalID"))
					externalIDVal = att.getValue();
			}

			// The attribute is added to the list taken from listAtt, not to a copy, so the
			// caller's AttributeList also gains it.
			listAttClone.add(AttVPLM);

			I3DXDuplicationBoInputBuilder currentBuilder = new I3DXDuplicationBoInputBuilder(
					vReferenceIdPhysId, vDocType, original, externalIDVal, vRevision, vault);
			// The clone gets the original's major and minor order, parsed as integers. A
			// non-numeric or missing order throws NumberFormatException.
			cloneInputList.add(currentBuilder.targetMinMajOrder(Integer.parseInt(vMajorOrder), Integer.parseInt(vMinorOrder))
					.targetAttributes(listAttClone)
					.options(cloneOptions)
					.build());
		}

		return cloneInputList;
	}
	
	/**
	 * Opens the object by id and reads a fixed set of selectables in one select.
	 * "attribute[].value" returns the values of all its attributes. Any failure is rethrown
	 * unchanged.
	 */
	private BusinessObjectWithSelect createBwsFromId(Context context, String pIkey) throws Exception {
        StringList oSelectValues = new StringList();
        oSelectValues.add("physicalid");
        oSelectValues.add("contenturl");
        oSelectValues.add("branch");
        oSelectValues.add("branch.uuid");
        oSelectValues.add("logicalid");
        oSelectValues.add("majorid");
        oSelectValues.add("type");
        oSelectValues.add("name");
        oSelectValues.add("interface");
        oSelectValues.add("owner");
        oSelectValues.add("organization");
        oSelectValues.add("project");
        oSelectValues.add("originated");
        oSelectValues.add("modified");
        oSelectValues.add("reserved");
        oSelectValues.add("reservedby");
        oSelectValues.add("current");
        oSelectValues.add("policy");
        oSelectValues.add("description");
        oSelectValues.add("majorrevision");
        oSelectValues.add("locker");
        oSelectValues.add("ispublished");
        oSelectValues.add("isbestsofar");
        oSelectValues.add("locked");
        oSelectValues.add("policy");
        oSelectValues.add("minorrevision");
        oSelectValues.add("revision");
        oSelectValues.add("revindex");
        oSelectValues.add("cestamp");
        oSelectValues.add("updatestamp");
        oSelectValues.add("versionid");
        oSelectValues.add("majororder");
        oSelectValues.add("minororder");
        oSelectValues.add("attribute[].value");

        try {
			BusinessObject oProduct = BusinessObject.open(context, pIkey);
			return oProduct.select(context, oSelectValues);
        }catch( Exception e){
        	throw e;
        }
    }

    /**
     * Reserves or unreserves each document in turn, with one call per id and no result returned. A
     * null list returns at once. The first failing document throws, and documents handled before
     * it keep their new state. A null lockAction fails while unboxing.
     */
    public void reserveUnreserveBPSDocComponents(Object iContext, Boolean lockAction, List<IENOXComponentId> componentIds)
			throws Exception {

		mLogger.entry();
		
		if (componentIds != null){
			mLogger.debug("Calling Lifecycle Authoring Services reserveUnreserveBPSDocComponents with lockAction: {} and input list[{}] : {}", lockAction, componentIds.size(), componentIds);
		}else{
			mLogger.warn("[WARNING] Calling Lifecycle Authoring Services reserveUnreserveBPSDocComponents with lockAction: {} and EMPTY input list", lockAction);
			return;
		}

		Context cont = ((ENOPSUContext) iContext).getSecondaryContext();
		Iterator<IENOXComponentId> iter = componentIds.iterator();
		while( iter.hasNext() ){
			IENOXComponentId iENOXComponentId = iter.next();
			String physicalId = iENOXComponentId.getPublicId();
			if( lockAction ){
				mLogger.debug("Reserve Document : " + physicalId);
				// The third argument of reserveDocument is passed as null.
				Document.reserveDocument( cont, physicalId, null );
			}
			else{
				mLogger.debug("Unreserve Document : " + physicalId);
				Document.unreserveDocument( cont, physicalId );
			}
		}
	}
    
    /**
     * Version a 3DPart without completion
     * Uses 'IMPORT' relation
     * Set order and revision to same order and revision of the 3DPart taken in input
     * @param iContext contect
     * @param targetId id to version
     * @param sourceId Id reference object (use as input order and revision)
     * @return iEnoxComponentId : new versioned id
     */
    @Override
    public IENOXComponentId manageItemVersioningForImport(Object iContext,IENOXComponentId targetId,IENOXComponentId sourceId) throws Exception{
        mLogger.entry();
        // The context must be an ENOPSUContext, since the secondary context is taken from it.
        Context contextMatrix = ((ENOPSUContext) iContext).getSecondaryContext();
        // The flag stays on the context while the version is added. The removal below runs
        // even when an exception is thrown.
        contextMatrix.setCustomData("DeactivateXCADCompletion","TRUE");
        IENOXComponentId iEnoxComponentId = null;
        try {
        String targetPid = targetId.getPublicId();

        IVersioningServices versionServices         = null;
        String              sMajorOrder             = null;
        String              sRevision               = null;
        IRequestAddVersion   requestAddVersion      = null;
        Map<String, IRequestAddVersion> mapPIDRequest = new HashMap();
        try{
            versionServices = VersioningFactory.getVersioningServices();
        } catch ( ENOVersioningException versioningException) {
            mLogger.error("ENOVersioningException: " + versioningException.getMessage());
            throw versioningException;
        }
        try {
            String sourcePid = sourceId.getPublicId();
            // One query reads both the source and the target: id, major order and revision for
            // both, plus the target's outgoing XCADComposition relationship ids.
            List<String> selectable = new ArrayList<>(Arrays.asList("physicalid","majororder","revision","from[XCADComposition].physicalid"));
            BusinessObjectWithSelectList businessObjectWithSelectList = BusinessObject.getSelectBusinessObjectData(contextMatrix,new String[]{sourcePid,targetPid},StringList.create(selectable));
            BusinessObjectWithSelect selectSourcePID = null;
            BusinessObjectWithSelect selectTargetPID = null;
            // Rows are matched back by physicalid. If either object is missing from the query
            // result, its variable stays null and the next getSelectData call throws
            // NullPointerException.
            for(Iterator iterSource=businessObjectWithSelectList.iterator();iterSource.hasNext();){
                BusinessObjectWithSelect resultSource=(BusinessObjectWithSelect)iterSource.next();
               if (resultSource.getSelectData("physicalid").equals(sourcePid)) {
                   selectSourcePID =resultSource;
               }
               else if (resultSource.getSelectData("physicalid").equals(targetPid)) {
                   selectTargetPID =resultSource;
               }
            }
            // Get source order
            sMajorOrder = selectSourcePID.getSelectData("majororder");
            // Get source revision
            sRevision   = selectSourcePID.getSelectData("revision");
            // Get from[XCADComposition]
            StringList stringlistFromContract = selectTargetPID.getSelectDataList("from[XCADComposition].physicalid");
            // The version request uses the IMPORT semantic relation for the target's own id.
            Map<String,Object> semanticRelationMap = new HashMap();
            semanticRelationMap.put(targetPid, ENOVersioningSemanticRelationType.IMPORT);
            // RequestID = PId
            requestAddVersion = versionServices.newRequestAddVersion(targetPid, null, semanticRelationMap);
            // The new version copies the source's lifecycle position: a source with major order
            // "3" and revision "B" gives a target version with import order 3 and version code
            // "B". A non-numeric order throws NumberFormatException.
            requestAddVersion.setImportOrder(Integer.parseInt(sMajorOrder));
            requestAddVersion.setNewVersionCode(sRevision);
            mapPIDRequest.put(targetPid, requestAddVersion);
            mLogger.debug("Version object {} without any completion and same lifecycle as {} (Order: {}, Revision: {} )", targetPid, sourceId.getPublicId(),sMajorOrder, sRevision);
        }
        catch( Exception iException ){
            throw iException;
        }

        try{
            // The versioning option flags are passed unchanged. The empty prefix is set before
            // addVersions reads the options.
            ENOVersioningOptions versioningOptions = new ENOVersioningOptions(64);
            versioningOptions.setPrefix("");
            versionServices.addVersions(contextMatrix,versioningOptions,mapPIDRequest);
        }
        catch ( ENOVersioningException versioningException) {
            throw versioningException;
        }
        // The new id is read from the request that addVersions filled in place. A null new id
        // still becomes a component id.
        String newVersionId = mapPIDRequest.get(targetPid).getNewVersionId();
        mLogger.debug("new version from: {} to {}",targetPid,newVersionId);
        // Creating component id which represent the new revision
        iEnoxComponentId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, newVersionId);

        } finally {
        contextMatrix.removeFromCustomData("DeactivateXCADCompletion");
        }

        return iEnoxComponentId;
    }
	
	 /**
     * Lock an XCAD Extension if ref document is locked
     * @param iContext contect
     * @param iPidsToClean list of physical id of instance to clean
     */
	@Override
	public void setXCADInstanceIntegrity(IENOXContext iContext, List<IENOXInstanceId> iPidsToClean) throws Exception {
		mLogger.entry();
        Context contextMatrix = ((ENOPSUContext) iContext).getSecondaryContext();
        // These values carry over between loop iterations. Each reservedBy value is only read when
        // the matching reserved flag from the same iteration is true, and that is exactly when it
        // gets assigned.
        String relationshipReservedBy = null;
        Boolean relationshipReserved=null;
        String fromReservedBy = null;
        Boolean fromReserved=null;
        String fromReservedComment=null;
        Boolean xCadExtensionFlag=false;
        
		try {
			// The ids are instance relationship ids. Their parent is the "from" side of each
			// relationship.
			String[] selectPidsArray = new String[iPidsToClean.size()];
			int indice=0;
	           for (IENOXInstanceId instance: iPidsToClean) {
	        	   selectPidsArray[indice] = instance.getPublicId();
	        	   indice++;
	           }
	       StringList selectable = new StringList();
	       selectable.add("physicalid");
	       selectable.add("reserved");
	       selectable.add("reservedby");
	       selectable.add("from.reserved");
	       selectable.add("from.reservedby");
	       selectable.add("from.reservedcomment");
	       selectable.add("from.interface");
	       

   		   // One query reads the reservation state of every instance and of its parent.
   		   matrix.db.RelationshipWithSelectList relationshipWithSelectList = Relationship.getSelectRelationshipData(contextMatrix,selectPidsArray,selectable);
   		   for (Iterator itrInstance = relationshipWithSelectList.iterator(); itrInstance.hasNext();) {
 			   RelationshipWithSelect instance = (RelationshipWithSelect) itrInstance.next();
 			   String relationshipPid=instance.getSelectData("physicalid");
 			   xCadExtensionFlag=false;
 			   
 			   // The reservation flags are true only when the selected value is exactly "TRUE".
 			   relationshipReserved = instance.getSelectData("reserved").equals("TRUE");
			   if (relationshipReserved) {
				   relationshipReservedBy = instance.getSelectData("reservedby");
			   }
 			   fromReserved = instance.getSelectData("from.reserved").equals("TRUE");
 			   if (fromReserved) {
 				   fromReservedBy = instance.getSelectData("from.reservedby");
 			   }
 			   fromReservedComment = instance.getSelectData("from.reservedcomment");
 			   StringList toInterfaceList = instance.getSelectDataList("from.interface");
	        	// Only instances whose parent carries the XCADExtension interface are aligned. All
	        	// others are skipped.
	        	if( toInterfaceList!=null && toInterfaceList.contains("XCADExtension") ){
	        		xCadExtensionFlag=true;
	        	}        	   
			   
			    if (xCadExtensionFlag) {
			    	mLogger.debug("Parent of instance is XCAD, let's check and align lock status and P&O");
		    	    DomainRelationship dRel = DomainRelationship.newInstance(contextMatrix,relationshipPid);
				    String currentUser =contextMatrix.getUser(); 
				    // If the parent is reserved, the instance must not be reserved by anyone else
				    // and the parent must be reserved by the current user, otherwise the method
				    // throws; an unreserved instance is then reserved with the parent's
				    // reservation comment. If the parent is not reserved, a reserved instance is
				    // unreserved. A throw stops the loop, and instances handled before it keep
				    // their changes.
				    if (fromReserved) {
		     		   if ((relationshipReserved) && (!relationshipReservedBy.equals(fromReservedBy))){
		     			   throw new Exception("Error: cannot lock instance  because it is locked by another user");
		     		   }
		     		   if (!fromReservedBy.equals(currentUser)) {
	    			       throw new Exception("Error: cannot lock instance  because parent is locked by another user");
		     		   }
		     		   else if (!relationshipReserved) {
		     			   mLogger.debug("Parent of instance is locked, instance is not: we lock it with current user");
		     			   dRel.reserve(contextMatrix,fromReservedComment);
		     		   }

				     }
				     else {
				    	 if (relationshipReserved) {
					     	   mLogger.debug("Parent of instance is not locked, but instance is: we lock it with current user");
					     	   dRel.unreserve(contextMatrix);
				    	 }
				    }
			    }
 		   }
		} catch (Exception e){
			// Any failure, including the two lock conflicts, reaches the caller unchanged.
			throw e;
		}
	}


	

}
