package com.lanvebex.enopsu.navigation.services.impl.v1;

import com.lanvebex.enong.foundation.DBMapping;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUServicesProvider;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.DerivedOutputAttribute;
import com.lanvebex.platform.model.itf.DerivedOutputManagementProvider;
import com.lanvebex.platform.model.itf.DerivedOutputStreamKey;
import com.lanvebex.platform.model.itf.IDerivedOutputManagement;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.matrixone.fcs.mcs.FileURL;
import com.matrixone.fcs.mcs.FileURLDefaultPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.MQLCommand;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * Navigation related services
 */
public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices implements IENOXNavigationServices {
	private static String PROFILING_GETRELATEDSTREAMS = "IENOXNavigationServices: getRelatedStreams";
	private static String PROFILING_GETSTREAMDERIVEDOUTPUTURL = "IENOXNavigationServices: getStreamDerivedOutputURL";
	protected static String PROFILING_GETINAVBUSOBJECTSANDCONNECTIONSFROMPATHIDS = "ENOPSUNavigationServices::getINavBusObjectsAndConnectionsFromPathIds";
	protected static String PROFILING_GETENOXPROPERTIES_BULK_USERATTRIBUTES_LOADED = "ENOPSUNavigationServices::getENOXProperties_Bulk_UserAttributes_Loaded";
	protected static String PROFILING_GETENOXPROPERTIES_BULK_USERATTRIBUTES_WITHOUT_STRUCTURE_INFO = "ENOPSUNavigationServices::getENOXProperties_Bulk_UserAttributes_Without_StructureInfo";
	// Keys of the map returned by getINavBusObjectsAndConnectionsFromPathIds
	protected static String NavBusObjectsFromPaths = "NavBusObjectsFromPaths";
	/**
	 * Its value is a Set<INavBusConnection>.
	 */
	protected static String NavBusConnectionsFromPaths = "NavBusConnectionsFromPaths";
	/**
	 * Its value is a Map<String, INavBusConnection>, merged into the caller's map when one is
	 * given.
	 */
	protected static String NavBusConnectionsFromPathsAsMap = "NavBusConnectionsFromPathsAsMap";
	/**
	 * Its value is a Set<IENOXObjectId> of path members that have a navigation object.
	 */
	protected static String ENOXObjectsWithNavBusObjects = "ENOXObjectsWithNavBusObjects";
	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUNavigationServices.class);

	 /**
	  * Retrieve all the product versions of the given identifiers
	  * 
	  * <p>
	  * Returned Data Structure : <BR/>
	  * {String}	: Map key [MANDATORY] : provide simple key to map input request ids and output search result,<BR/>
	  * {List}	: Map value : List of selected Version objects
	  * {String}		: Map of one selected version object:<BR/>
	  * &nbsp;&nbsp;&nbsp;&nbsp; 		**sGetPhysicalId**  :  physical ID (PID) of found ProductVersion (if exist)<BR/>
	  * &nbsp;&nbsp;&nbsp;&nbsp; 		**sGetType**  :  The Type of found ProductVersion (if exist)<BR/>
	  * &nbsp;&nbsp;&nbsp;&nbsp; 		**sGetName**  :  The Name of found ProductVersion (if exist)<BR/>
	  * &nbsp;&nbsp;&nbsp;&nbsp; 		**sGetRevision**  :  The Revision of found ProductVersion (if exist)<BR>
	  * &nbsp;&nbsp;&nbsp;&nbsp; 		**sGetIsLast**  :  true : if the found revision is the isLast Revision otherwise false <br>
	  * @param  context			 
	  * @param  sourceObjectsIds	[MANDATORY] : Map of input Map&lt;String, String&gt;, where Map Key is a key to map with search result, and Map &lt;String, String&gt; present
	  *							the search parameters:<BR/>
	  * &nbsp;&nbsp;&nbsp;&nbsp;**sGetType**	 [MANDATORY]: type of object, can handle Wildcards<BR/>
	  * &nbsp;&nbsp;&nbsp;&nbsp;**sGetName**	 [MANDATORY]: name of object, can handle Wildcards<BR/>
	  * &nbsp;&nbsp;&nbsp;&nbsp;**sGetIsLast** [OPTIONAL]: true if only the islast revision of the found versions have to be returned. Default value is false.<br>
	  * &nbsp;&nbsp;&nbsp;&nbsp;**sGetRevision** [OPTIONAL]: revision of object, can handle Wildcards. Default value is *.
	  * @return Map with return ids, provided by the input key and the Search result, empty If nothing found
	  * @exception Exception
	  *                thrown when an error is encountered
	  */
	public Map<String, List<Map<String, String>>> searchObjectIdentifiersFromTNR(Object context, Map<String, Map<String, String>> sourceObjectsIds) throws Exception {

		Map<String, List<Map<String, String>>> returnedObjectsFound = new HashMap<String, List<Map<String, String>>>();
		
		// The context must be an ENOPSUContext; any other implementation fails on this cast.
		Context ctx = ( (ENOPSUContext) context ).getSecondaryContext();
		mlogger.debug("Number of requested objects : " + sourceObjectsIds.size());

		for (Map.Entry<String, Map<String, String>> entry : sourceObjectsIds.entrySet()) {
			// Map key has to be propagated in the return Map.
			String key = entry.getKey();
			// We retrieve the object requested to find.
			Map<String, String> objectRequested = entry.getValue();
			// a requested object is the triplet of Type, Name, Revision (can be wild card).
			String objectType = objectRequested.get( ENOXDeclarations.sGetType);
			String objectName = objectRequested.get( ENOXDeclarations.sGetName);
			String getIsLastAttr = objectRequested.get( ENOXDeclarations.sGetIsLast);
			// A missing or empty isLast defaults to "false", which returns all revisions.
			if( null == getIsLastAttr || getIsLastAttr.isEmpty() ) {
				getIsLastAttr = "false";
			}
			String objectRevision = objectRequested.get( ENOXDeclarations.sGetRevision);
			// A missing or empty revision defaults to the wildcard, matching every revision.
			if( null == objectRevision || objectRevision.isEmpty() ) {
				objectRevision = "*";
			}

			mlogger.debug("One object requested. Type : " + objectType + ", Name : " + objectName + ", Revision : " + objectRevision + ", IsLast : " + getIsLastAttr);

			// The physical id and the last version attribute are selected; the isLast filter is applied on the result.
			String tnrPids = "physicalid";
			String tnrIsLast = "attribute["+ ENOPSUDeclarations.IS_LAST_VERSION_ATTR_NAME + "]";

			// Bus query like: temp query bus <type> <name> <revision> select physicalid attribute[<last version attribute>] dump |
			MQLCommand  busQueryCmd = new MQLCommand();
			// Values are passed as $1..$6 parameters, not concatenated into the command. "|" is
			// the dump separator the row parsing below splits on.
			busQueryCmd.executeCommand(ctx, "temp query bus $1 $2 $3 select $4 $5 dump $6"	,	new String[] {objectType, objectName, objectRevision, tnrPids, tnrIsLast, "|"});

			// When the query returns nothing, the key is left out of the result map instead of
			// mapping to an empty list.
			String busQueryResult = busQueryCmd.getResult();
			// Deal with result.
			if( null != busQueryResult && !busQueryResult.isEmpty() ) {

				// One revision is one line.
				List<String> listRevisionsFound = Arrays.asList(busQueryResult.trim().split("\n"));

				mlogger.debug("Number of returned revision for one object : " + listRevisionsFound.size());

				if( null != listRevisionsFound && 0 < listRevisionsFound.size() ) {
					List<Map<String, String>> listReturnedObjects = new ArrayList<Map<String, String>>();
					for(String aRevision : listRevisionsFound) {
						// Each revision is formated as : Type | Name | Revision | PhysicalID | isLast
						List<String> oneRevisionAttributes = Arrays.asList(aRevision.trim().split("\\|"));
						// Rows with fewer than five fields (type, name, revision, physical id,
						// isLast) are skipped without notice.
						if( null != oneRevisionAttributes && 4 < oneRevisionAttributes.size() ) {
							String returnObjectRevision = oneRevisionAttributes.get(2);
							String returnObjectPhysicalId = oneRevisionAttributes.get(3);
							String returnObjectIsLast = oneRevisionAttributes.get(4);
							
							mlogger.debug("One object revision returned. Revision : " + returnObjectRevision +
											", Physical Id : " + returnObjectPhysicalId +
											",  IsLast : " + returnObjectIsLast);

							// A requested isLast of "true" keeps only rows whose attribute reads
							// "true", and "false" keeps every row. Any other value keeps none, yet
							// an empty list is still recorded for the key.
							if( (getIsLastAttr.equalsIgnoreCase("true") && returnObjectIsLast.equalsIgnoreCase("true")) ||
								getIsLastAttr.equalsIgnoreCase("false")	) {

									Map<String, String> returnedObjectsAttributes = new HashMap<String, String>();
									// Type and name are copied from the request, so a wildcard
									// pattern comes back as given, not as the found object's
									// values.
									returnedObjectsAttributes.put( ENOXDeclarations.sGetType, objectType);
									returnedObjectsAttributes.put( ENOXDeclarations.sGetName, objectName);
									returnedObjectsAttributes.put( ENOXDeclarations.sGetRevision, returnObjectRevision);
									returnedObjectsAttributes.put( ENOXDeclarations.sGetPhysicalId, returnObjectPhysicalId);
									returnedObjectsAttributes.put( ENOXDeclarations.sGetIsLast, returnObjectIsLast);
									mlogger.debug("Object Revision put in the return Map.");
									// One revision is added in the returned Map.
									listReturnedObjects.add(returnedObjectsAttributes);
							}
						}
					}
					// A Map is added in the returned Map.
					returnedObjectsFound.put(key, listReturnedObjects);
				}
			}
		}

		return returnedObjectsFound;
	}

	
	/**
	 * from an intent Name, it returns the list of attributes which would be retrieved afterward.
	 * @param iENOXContext
	 * @param intentName the intent name
	 * @throws Exception
	 * @return Set of the attributes to read
	 */
	@Override
	public Set<String> getListAttributesFromIntent(Object iENOXContext, String intentName) throws Exception {
        
		
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler oProfiler = null;

        if(profilerRegistry != null) {
            oProfiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETLISTATTRIBUTESFROMINTENT);
        }
		Set<String> lsAttrRequested = new HashSet<String>();

		// Only the "Search_UPS" intent yields attributes. Any other name returns an empty set, and
		// a null name throws.
		if (intentName.equals("Search_UPS")) {
			DBMapping dbMapping = DBMapping.getInstance(((ENOPSUContext) iENOXContext ).getSecondaryContext());
			// The tags of the "explore_2D" properties, dispatched for "bo", form the base list,
			// and five fixed attributes are added to it.
			List<String> lsAttr = dbMapping.dispatchTags(dbMapping.getTags(dbMapping.getProperties("explore_2D")), "bo");

			lsAttrRequested = new HashSet<String>(lsAttr);
			lsAttrRequested.add(ENOXDeclarations.sSymbolicType);
			lsAttrRequested.add(ENOXDeclarations.sCADObjectType);
			lsAttrRequested.add(ENOXDeclarations.sLocker);
			lsAttrRequested.add(ENOXDeclarations.sLocked);
			lsAttrRequested.add(ENOXDeclarations.sName);
		}
		return lsAttrRequested;
	}


	
	/**
	 * get the attributes of the derived output streams of a component
	 * 
	 * @param aContext the Context that includes ENOXContext and security context between ENOXServices and web (security blob)
	 * @param aComponentId id of this component (contains type/version, name/revision, idicm or model id, +PID) 
	 * @param aRelationshipType Type of relationship
	 * @return List of instances derived output stream, or null if the relationship type or the object is not supported<BR/>
	 * @throws Exception
	 */
	private List<Map<String, Object>> getRelatedStreamsInfos(IENOXContext aContext, 
			IENOXComponentId aComponentId, 
			String aRelationshipType ) throws Exception {

			List<Map<String, Object>> lsStreamInfos = new ArrayList<Map<String, Object>>();
			ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
			Profiler oProfiler = null;

			if(profilerRegistry != null) {
				oProfiler = profilerRegistry.get(PROFILING_GETRELATEDSTREAMS);
			}

			// The nested step is started only when finest profiling is on and a profiler is
			// registered.
			if ((ENOXDeclarations.PROFILING_FINEST) && (oProfiler != null)) {
				oProfiler.startNested(ENOPSUServicesProvider.PROFILING_GETPLMENTITY);
			}
			
			// Null arguments return null, and the caller treats null and an empty list alike.
			if (null != aContext && null != aComponentId && null != aRelationshipType) {
				
			String physicalId;
			try {
				// Only the DerivedOutput relationship type is supported
				physicalId = 
						"DerivedOutput".equals(aRelationshipType) ?
								aComponentId.getPublicId() :
								null;
				// Any relationship type other than "DerivedOutput" yields no id and so returns
				// null.
				if( null == physicalId ) {
					return null;
				}
				//get ENOX context
					Context ctx = ((ENOPSUContext)aContext).getSecondaryContext();
									
					Oxid sourceObject = IdentificationServicesProvider.getOxidService().getOxidFromPid( ctx, physicalId);
					INavBusObject sourceObjectNavBusObject = NavigationServicesProvider.getNavBusProvider().createNavBusObject( ctx, sourceObject );
					
					// only objects of unicorn core type 3 are handled
					Integer iUnicornTypeValue = PLMDictionaryServices.getUnicornCoreType(ctx, sourceObject.getType());
					
					// Only unicorn core type 3 is handled; every other type returns null, like an
					// unsupported relationship. The Integer is unboxed for this comparison.
					if( iUnicornTypeValue != 3 ) {
						return null;
					}
					
					//get derived output streams
					IDerivedOutputManagement oDerivedOutputManager = DerivedOutputManagementProvider.getDerivedOutputManagement();
					Map<DerivedOutputStreamKey, ?> outputStreamKeys = new HashMap<DerivedOutputStreamKey, Object>();

					// A NullPointerException from the derived output API is logged and treated as
					// no streams, so an empty list is returned instead of null.
					try {
						if (aContext instanceof ENOPSUContext) {
							ctx = ((ENOPSUContext)aContext).getSecondaryContext();
							if (null != oDerivedOutputManager) {
								outputStreamKeys = oDerivedOutputManager.getDerivedOutputStreamKeysAndStatus_bulk (ctx, Arrays.asList(sourceObjectNavBusObject));
							}
						}
					} catch (java.lang.NullPointerException e) {
						mlogger.info("Error while getting Derived Output streams : Object type with physical Id: " + physicalId + " is not supported by Derived Output APIs" );
					}
					
					if ((null != outputStreamKeys) && (!outputStreamKeys.isEmpty())) {						

							for (Map.Entry<DerivedOutputStreamKey, ?> entry : outputStreamKeys.entrySet()) {
							Map<String, Object> streamStatus = new HashMap<String, Object>();
							DerivedOutputStreamKey outputStream = entry.getKey();
							// Name and format are stored first, so a stream attribute with the
							// same key overwrites them.
							streamStatus.put(ENOXDeclarations.streamName, outputStream.getFilename());
							streamStatus.put(ENOXDeclarations.streamType, outputStream.getFormat());			
								
							// The double cast through the raw Set changes the element type without
							// a compile-time check.
							for (DerivedOutputAttribute attr : (Set<DerivedOutputAttribute>) (Set) outputStream.getStreamAttributes()) {
								streamStatus.put(attr.getAttributeName(), attr.getAttributeValue());
							}	
							lsStreamInfos.add(streamStatus);
						}
					}		
				} catch (Exception e) {
					throw e;
				}
				// A supported object without streams yields an empty list, not null.
				return lsStreamInfos;
			}
		  return null;
	}
	/**
	 * get attributes of an stream Derived Output
	 * 
	 * @param aContext the Context that includes ENOXContext and security context between ENOXServices and web (security blob)
	 * @param aComponentId id of this component (contains type/version, name/revision, idicm or model id, +PID) 
	 * @param aRequestedAttr Set of requested stream attributes, all attributes if null<br/>
	 * @return aComponentsStreamProperties Map of component's stream output properties
	 * 
	 * @throws Exception
	 */
	@Override
	public  Map<String, IENOXProperty> getComponentStreamsProperties(IENOXContext aContext, 
			IENOXComponentId aComponentId, 
			Set<String> aRequestedAttr) throws Exception{
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler oProfiler = null;

		if(profilerRegistry != null) {
			oProfiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETCOMPONENTSTREAMSPROPERTIES);
		}

		if (null != aContext && null != aComponentId) {

			Map<String, IENOXProperty> aComponentsStreamProperties = null;
		
			String aRelationshipType = "DerivedOutput";
			List<Map<String, Object>> lsStreamInfos =  getRelatedStreamsInfos(aContext, aComponentId, aRelationshipType);

			if ((null != lsStreamInfos) && (0 < lsStreamInfos.size())) {
				// With no requested attributes, the keys of the first stream decide which
				// attributes are read from every stream. A later stream lacking one of them makes
				// the whole call throw.
				Set<String> lsAttr = (null != aRequestedAttr) ? aRequestedAttr : lsStreamInfos.get(0).keySet();				
				 	  
				  for (String curAttr: lsAttr) {
					  // One slot per stream, in list order, so index i holds the value from stream
					  // i. With three streams, each property carries three values.
					  String[] attrStreamProperties = new String[lsStreamInfos.size()];
					  
					  for ( int i=0; i < lsStreamInfos.size(); i++) {
						   boolean bAttrCur = lsStreamInfos.get(i).containsKey(curAttr);	
						   if (bAttrCur) {
							   // Values are turned into strings with toString, so a null attribute
							   // value fails here.
							   attrStreamProperties[i] =  lsStreamInfos.get(i).get(curAttr).toString();
						      
							  } else {throw new Exception(curAttr + " is an invalid stream info attribute");
						  }
					  } 
					
					  // Every stream property is typed and formatted as a string, whatever the
					  // attribute's source type.
					  IENOXProperty.TYPE type = IENOXProperty.TYPE.STRING; //restrict to String type for streams properties
					  IENOXProperty.FORMAT format = IENOXProperty.FORMAT.STRING;
					  IENOXProperty attrProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, aContext, type, curAttr, attrStreamProperties, format);
					  if (null != attrProperty) {				        
						  if (null == aComponentsStreamProperties) {
							  aComponentsStreamProperties = new HashMap<String, IENOXProperty>();
						  }
						  aComponentsStreamProperties.put (curAttr, attrProperty );		  
					  }					    	  	
				}				
			}
			// Stays null when no stream or no property was produced; an empty map is never
			// returned.
			return aComponentsStreamProperties;
		}
		return null;
	}
	
	/**
	 * get attributes of an stream Derived Output
	 * 
	 * @param aContext the Context that includes ENOXContext and security context between ENOXServices and web (security blob)
	 * @param aComponentIdSet  Set of Ids of this components (contains type/version, name/revision, idicm or model id, +PID) 
	 * @param aRequestedAttr Set of requested stream attributes, all attributes if null<br/>
	 * @return aComponentsStreamProperties Map of component's stream output properties
	 * 
	 * @throws Exception
	 */
	@Override
	public  Map<IENOXComponentId, Map<String, IENOXProperty>> getComponentsStreamsProperties(IENOXContext aContext, 
			Set<IENOXComponentId> aComponentIdSet, 
			Set<String> aRequestedAttr) throws Exception{
			
		if ((null != aContext) && (null != aComponentIdSet)) {
			
			// An empty id set returns null, as null arguments do, not an empty map.
			if (aComponentIdSet.size() < 1) {
				return null;
			}
			
			ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
			Profiler oProfiler = null;

			if(profilerRegistry != null) {
				oProfiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETCOMPONENTSSTREAMSPROPERTIES);
			}

			Map<IENOXComponentId, Map<String, IENOXProperty>> aComponentsStreamsProperties = new  HashMap<IENOXComponentId, Map<String, IENOXProperty>>();
			
			for (IENOXComponentId aComponentId : aComponentIdSet) {
				try {
					// One nested profiler step per component.
					if (oProfiler != null) {
						oProfiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETCOMPONENTSTREAMSPROPERTIES);
					}
					Map<String, IENOXProperty> aComponentsStreamProperties = getComponentStreamsProperties( aContext, aComponentId, aRequestedAttr);
					
					if ((null != aComponentsStreamProperties) && 
							(0 <aComponentsStreamProperties.size())) {
						aComponentsStreamsProperties.put(aComponentId, aComponentsStreamProperties);
					}	
				} catch (Exception e) {
					// A component whose lookup throws is skipped and the rest are still read. Such
					// components, and those with no properties, are absent from the result.
					continue;
				}					
			} 
			return aComponentsStreamsProperties;
		}
		return null;
	}
	
	/**
	 * get the URL of the stream<BR/>
	 * @param aContext the Context that includes ENOXContext and security context between ENOXServices and web (security blob)
	 * @param aFormat the first key given to the file URL service<BR/>
	 * @param anId the ID of the component responding to search condition<BR/>
	 * @param aUrlType the third key of the business object proxy<BR/> 
	 * @param aDomainName the second key of the business object proxy<BR/>
	 * @return URL string, or an empty string<BR/>
	 * @throws Exception.
	*/
	@Override
	public String getStreamDerivedOutputURL(IENOXContext aContext, 
			String aFormat, 
			IENOXComponentId anId, 
			String aUrlType, 
			String aDomainName)
			throws Exception {
		
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler oProfiler = null;
		String url="";

		if(profilerRegistry != null) {
			oProfiler = profilerRegistry.get(PROFILING_GETSTREAMDERIVEDOUTPUTURL);
		}
		
		// All five arguments are required; any null is rejected as invalid input instead of
		// returning an empty string.
		if(null!=aContext && null!=aFormat && null!=anId && null!=aUrlType && null!=aDomainName){
			String physicalId = null;
			if ((ENOXDeclarations.PROFILING_FINEST) && (oProfiler != null)) {
				oProfiler.startNested(ENOPSUServicesProvider.PROFILING_GETPLMENTITY);
			}
			
			try {
				String compid = anId.getPublicId();
				MQLCommand mqlCommand = new MQLCommand();
				Context ctx = ((ENOPSUContext)aContext).getSecondaryContext();
				// Selects the physical ids of the objects reached from this component through
				// DerivedOutputRelationship.
				mqlCommand.executeCommand(ctx, "print bus $1 select $2 dump $3", new String[] {compid, "from[DerivedOutputRelationship].to.physicalid", "|"});
				String returnedData = mqlCommand.getResult();
			   	// Any error text from the command counts as failure, even if data came back. It is
			   	// rethrown below as an invalid id.
			   	if (!mqlCommand.getError().isEmpty())
					throw new Exception();
			
			   	if(returnedData!=null){
			   		// Keeps only the text after the last "|", so when several related objects are
			   		// selected only the last id is used. For "id1|id2" it yields "id2", and with
			   		// no separator the whole trimmed result is taken.
			   		String s = returnedData.substring(returnedData.lastIndexOf("|")+1);
			   		s=s.trim();
			   		if(s.length()>0){
			   			physicalId = s;
			   		}
	    		}
				
			}catch (Exception e) {
				// The cause's message is appended directly, with no separator.
				throw new Exception("get stream URL failed : invalid id" + e.getMessage());
			}

			// Without a related id, the file service is not called and the empty string is
			// returned.
			if(physicalId != null){
				// Domain name and URL type go in as the second and third keys, matching the
				// parameter descriptions.
				BusinessObjectProxy boProxy = new BusinessObjectProxy(physicalId, aDomainName, aUrlType, false, false);
		        ArrayList<BusinessObjectProxy> ListOfBO = new ArrayList<BusinessObjectProxy>();
		        ListOfBO.add(boProxy);
		        
		        try {
		            Context ctx = ((ENOPSUContext)aContext).getSecondaryContext();
		     	    FileURLDefaultPolicy externalURLPolicy = new FileURLDefaultPolicy();
		            // Only the first URL is used. An empty or null URL, or a failed lookup, gives
		            // the empty string instead of an exception; a failure is also logged.
		            String[] urls = FileURL.getFileURLs(ctx, aFormat, ListOfBO, externalURLPolicy);
		            //return URL
		            String aCurEnoId = urls[0];
	            	if(aCurEnoId != null && aCurEnoId.length() > 0){
	            		url = aCurEnoId;
	            	}else{
	            		url = "";
	            	}	
		        }catch (Exception e) {
		        	url = "";
		        	mlogger.info("get stream URL failed :" + e.getMessage());
		        }
			}
	        
	        return url;
		}
		else{
			throw new Exception("Invalid input");
		}		
	}
	
	
	/**
	 * Return List of COMPONENT or CONNECTION useful properties
	 * grouped by component or connection physical ID
	 * default properties and user property list are provided in input
	 * 
	 * 
	 * @param aContext the context that includes ENOXContext & security context between ENOXServices & web
	 * @param aSet the component or connection ids<BR/>
	 * @param aInternalAPIsProperties list of mandatory properties useful for Internal APIs to be read <BR/>
	 * @param aRequestedPropertiesPerObject list of requested properties to be read<BR/>
	 * @param aInputParameters the parameters for the function<BR/>
	 * @return List of COMPONENT or CONNECTIONS with properties grouped by Map per object physical IDs <BR/>
	 * @exception an Exception is thrown when an invalid parameter or error is encountered
	 */
	@Override
	public Map<IENOXObjectId, Map<String, Object>> getENOXProperties(IENOXContext aContext, Set<IENOXObjectId> aSet, Map<String, List<String>> aInternalAPIsProperties, Map<String, List<String>> aRequestedPropertiesPerObject, Map<String, Object> aInputParameters)
	        throws Exception {

		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler oProfiler = null;

        if(profilerRegistry != null) {
            oProfiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETENOXPROPERTIES_BULK_USERATTRIBUTES_WITHOUT_STRUCTUREINFO);
        }
     
		Map<IENOXObjectId, Map<String, Object>> enoxProperties=null;
        
	    Map<String, IENOXObjectId> mPIDENOObject = new HashMap<String, IENOXObjectId>();

		// Sets for navigation objects and connections
		Set<INavBusObject> setNavBusObj 	  = new HashSet<INavBusObject>();
		Set<INavBusConnection> setNavBusCnx = new HashSet<INavBusConnection>();

   	   List<String> listPID = new ArrayList<String>();
        
      // For a duplicated public id, the PID map keeps the last id object, while the PID list keeps
      // every occurrence.
      for(IENOXObjectId isourceObject : aSet)
		{		
    	   String laPid = isourceObject.getPublicId();
    	   mPIDENOObject.put(laPid, isourceObject);
    	   listPID.add(laPid);
        }

      Context ctx = ((ENOPSUContext)aContext).getSecondaryContext();
      IOxidService sOxid = IdentificationServicesProvider.getOxidService();   
      List<Oxid> oxids = null;

   	   // Get Oxids from pid 
      try {
          // One bulk lookup resolves all PIDs at once.
          oxids = sOxid.getOxidsFromPids(ctx,listPID);
      }catch(Exception e) {
          // If the bulk lookup fails, each PID is looked up alone only to record a functional
          // error on the context for every PID that fails again. Each error carries the bulk
          // failure's message.
          for(String lPID:listPID) {
        	  try {
                  sOxid.getOxidFromPid(ctx, lPID);

              } catch(Exception e2) {
            	  // Record the error as functional error
            	  ENOXError enoxFunctionalError = new ENOXError();
            	  enoxFunctionalError.setFunctionalAction(ENOXDeclarations.sErrorRetrieveObject);
            	  enoxFunctionalError.setMessage(e.getMessage());
            	  ((ENOPSUContext)aContext).addError(enoxFunctionalError);
              }
          }
      }
      

      // Only connections and business objects are accepted; any other kind aborts the whole call.
      for (Oxid oxid : oxids) {
          
          //The oxid will be of type object or connection
          BaseKind baseKind = oxid.getKind(); 
          //Switch depending on the baseKind value :
          switch(baseKind)     
          {
              case connection:
	                INavBusConnection navBusConnection = mNavBusProvider.createNavBusConnection( ctx, oxid );
		            setNavBusCnx.add(navBusConnection);
		            break;
              case businessobject:
            	    INavBusObject  navBus = mNavBusProvider.createNavBusObject( ctx, oxid );
                	setNavBusObj.add(navBus);    	
                	break;
              default:
                  throw new Exception(" The base kind is not supported : "+ oxid.toString());

          }
      }
	    if ((oProfiler != null)) {
	         oProfiler.startNested(PROFILING_GETENOXPROPERTIES_BULK_USERATTRIBUTES_WITHOUT_STRUCTURE_INFO);
		}
      // The PID map lets the overload key its results by the caller's own id objects.
      enoxProperties =  getENOXProperties(aContext, setNavBusObj, setNavBusCnx, aInternalAPIsProperties, aRequestedPropertiesPerObject, aInputParameters, mPIDENOObject);

      return enoxProperties; 
   	}
	
	/**
     * Return a map of useful properties per Component or Connect Object 
     * Each Component or Connection is source for path
     * 
     * @param aContext the context that includes ENOXContext & security context between ENOXServices & web
     * @param aSourceObjectsPaths the paths of component and connection ids<BR/>
     * @param aInternalAPIsProperties list of mandatory properties useful for Internal APIs to be read <BR/>
	 * @param aRequestedPropertiesPerObject dictionary of type & property list requested at type level based on the allowed default properties<BR/>
     * @param aInputParameters the parameters for the function<BR/>
     * @return list of object properties grouped as a pair : IENOPSUObjectID;Map[PropertyName,Property] <BR/>
     * @exception exception is thrown when an invalid parameter or error is encountered
     */
    @Override
	public Map<IENOXObjectId, Map<String, Object>> getENOXProperties (IENOXContext aContext, 
			List<List<IENOXObjectId>> aSourceObjectsPaths, 
			Map<String, List<String>> aInternalAPIsProperties,
			Map<String, List<String>> aRequestedPropertiesPerObject,
			Map<String, Object> aInputParameters)
	        throws Exception {

        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler oProfiler = null;

        if(profilerRegistry != null) {
            oProfiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETENOXPROPERTIES_BULK_USERATTRIBUTES);
        }

	    if(oProfiler != null) {
            oProfiler.startNested(PROFILING_GETENOXPROPERTIES_BULK_USERATTRIBUTES_LOADED);
        }
	    // A fresh set and a null map are passed, so this entry point hands nothing extra back to
	    // its caller.
	    return getENOXProperties(aContext, aSourceObjectsPaths, aInternalAPIsProperties, aRequestedPropertiesPerObject, aInputParameters, new HashSet<IENOXObjectId>(), null);
   	}

	/**
     * Return a map of useful properties per Component or Connect Object 
     * Each Component or Connection is source for path
     * 
     * @param aContext the context that includes ENOXContext & security context between ENOXServices & web
     * @param aSourceObjectsPaths the paths of component and connection ids<BR/>
     * @param aInternalAPIsProperties list of mandatory properties useful for Internal APIs to be read <BR/>
	 * @param aRequestedPropertiesPerObject dictionary of type & property list requested at type level based on the allowed default properties<BR/>
     * @param aInputParameters the parameters for the function<BR/>
     * @param aENOXObjectsWithNavBusObjects if not null, filled with the objects of the paths that have a navigation object<BR/>
     * @param aNavBusConnectionsMap if not null, filled with the connections of the paths<BR/>
     * @return list of object properties grouped as a pair : IENOPSUObjectID;Map[PropertyName,Property] <BR/>
     * @exception exception is thrown when an invalid parameter or error is encountered
     */
	protected Map<IENOXObjectId, Map<String, Object>> getENOXProperties (IENOXContext aContext, 
			List<List<IENOXObjectId>> aSourceObjectsPaths, 
			Map<String, List<String>> aInternalAPIsProperties,
			Map<String, List<String>> aRequestedPropertiesPerObject,
			Map<String, Object> aInputParameters,
			Set<IENOXObjectId> aENOXObjectsWithNavBusObjects,
			Map<String, INavBusConnection> aNavBusConnectionsMap)
	        throws Exception {

        // Since the parameter is already typed IENOXContext, this test fails only for a null
        // context, so it works as the null check.
        if(!((aContext) instanceof IENOXContext))
        	throw new Exception("Context object doesn't implement IENOXContext");
       			
        if(aSourceObjectsPaths == null)
        	throw new Exception("List of input paths is null");

        if(aInternalAPIsProperties == null)
        	throw new Exception("Internal attributes list can not be null");
        
        if(mlogger.isDebugEnabled()) {
            mlogger.debug("\t\t\t\t\t#### Entering ENOPSUNavigationServices::getENOXProperties ... ");
            mlogger.debug("\t\t\t\t\t\tInput Paths size is : " + aSourceObjectsPaths.size() );
            if(aRequestedPropertiesPerObject!=null)
            	mlogger.debug("\t\t\t\t\t\tInput UserAttributesPerRealtype size is  : " + aRequestedPropertiesPerObject.size() );
            if(aInputParameters!=null)
            	mlogger.debug("\t\t\t\t\t\tInput Parameters size is  : " + aInputParameters.size() );
        }
        
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler oProfiler = null;

        if(profilerRegistry != null) {
            oProfiler = profilerRegistry.get(PROFILING_GETENOXPROPERTIES_BULK_USERATTRIBUTES_LOADED);
        }

        List<List<String>> listPaths = new ArrayList<List<String>>();
   	    Map<String, IENOXObjectId> mPIDENOObject = new HashMap<String, IENOXObjectId>();
   	    
	    // Paths are flattened into one PID map, where a PID found in several paths maps to the
	    // last id object seen. listPaths keeps each path and its order.
	    for(List<IENOXObjectId> tmpListENOXObj : aSourceObjectsPaths) {
	    	List<String> tmpList = new ArrayList<String>();
	    	for(IENOXObjectId isourceObject : tmpListENOXObj) {
	    		String laPid = isourceObject.getPublicId();
	    	    mPIDENOObject.put(laPid,isourceObject);
	    	    tmpList.add(laPid);
            } 
	    	listPaths.add(tmpList);
	    }

	    if(oProfiler != null) {
            oProfiler.startNested(PROFILING_GETINAVBUSOBJECTSANDCONNECTIONSFROMPATHIDS);
        }
	    Map<String, Object> navObjectsFromPathIds = getINavBusObjectsAndConnectionsFromPathIds(aContext, listPaths);

	    // Filled only when the caller passes a set. The value under the key is cast without a type
	    // check.
	    if(null != aENOXObjectsWithNavBusObjects) {
	    	aENOXObjectsWithNavBusObjects.addAll((Set)navObjectsFromPathIds.get(ENOXObjectsWithNavBusObjects));
	    }
	    if(null != aNavBusConnectionsMap) {
	    	aNavBusConnectionsMap.putAll((Map)navObjectsFromPathIds.get(NavBusConnectionsFromPathsAsMap));
	    }

	    // A missing key yields null, which is passed on to the overload as is.
	    Set<INavBusObject> setNavBusObj = navObjectsFromPathIds.containsKey(NavBusObjectsFromPaths)?(Set)navObjectsFromPathIds.get(NavBusObjectsFromPaths):null;
	    Set<INavBusConnection> setINavBusCnx = navObjectsFromPathIds.containsKey(NavBusConnectionsFromPaths)?(Set)navObjectsFromPathIds.get(NavBusConnectionsFromPaths):null;
	    
	    if(oProfiler != null) {
	         oProfiler.startNested(PROFILING_GETENOXPROPERTIES_BULK_USERATTRIBUTES_WITHOUT_STRUCTURE_INFO);
		}
	    Map<IENOXObjectId, Map<String, Object>> enoxProperties = getENOXProperties(aContext, setNavBusObj, setINavBusCnx, 
	    		aInternalAPIsProperties, 
	    		aRequestedPropertiesPerObject, 
	    		aInputParameters, 
	    		mPIDENOObject);

	   	mlogger.debug("\t\t\t\t\t#### Exit ENOPSUNavigationServices::getENOXProperties.");
	   	return enoxProperties;
   	}
}
