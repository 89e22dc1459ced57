package com.lanvebex.enopsu.navigation.services.impl.v1;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUServicesProvider;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.utility.ENOXStreamInformation;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.DerivedOutputAttribute;
import com.lanvebex.platform.model.itf.IStreamInformation;
import com.lanvebex.platform.model.itf.IStreamInformationDerivedOutput;
import com.lanvebex.platform.model.itf.IStreamInformationList;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.StringList;
import matrix.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * XCAD navigation services that fill ENOXStreamInformation objects from the stream information
 * services, for master, visu, linkable and derived streams.
 */
public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices
{
	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);



	/**
	 * Retrieve stream attributes (fill stream properties of stream informations provided in input)
	 */
	public void retrieveStreamAttributes(IENOXContext iEnoxContext,Map<String, ENOXStreamInformation> mmStreamInformations) throws Exception
	{
		try
		{
			ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
			if (profilerRegistry != null)
			{
				profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_RETRIEVESTREAMATTRIBUTES);
			}
			//
			// MQL context
			//
			Context matrixContext = ((ENOPSUContext)iEnoxContext).getSecondaryContext();
			//CADOrigin
			String sCADOrigin = ((ENOPSUContext)iEnoxContext).getCADOrigin();
			if (mlogger.isDebugEnabled())
				mlogger.debug("\t--ENOPSUXCADNavigationServices.retrieveStreamAttributes"+"----- sCADOrigin : "+sCADOrigin);
			//			
			// Process input data
			//
			// Build maps with component ids
			Map<String,IENOXComponentId> hmComponentIds = new HashMap<>();
			Map<IENOXComponentId,List<ENOXStreamInformation>> hmStreamInformationListByCompenentId = new HashMap<>();
			// List of component ids with streams that need to be retrieved (stream kind different than Derived)
			List<IENOXComponentId> compIds = new ArrayList<>();
			// List of component ids with derived streams that need to be retrieved
			List<IENOXComponentId> derivedCompIds = new ArrayList<>();
			for (ENOXStreamInformation iStreamInformation : mmStreamInformations.values())
			{
				IENOXComponentId iComponentId = iStreamInformation.getParentId();
				String sComponetPublicId = iComponentId.getPublicId();
				// Stream informations whose component has no public id get no attributes.
				if (sComponetPublicId == null)
				{
					continue;
				}
				if (!hmComponentIds.containsKey(sComponetPublicId))
				{
					hmComponentIds.put(sComponetPublicId, iComponentId);
				}
				// Use one consistent iComponentId for the following maps
				iComponentId = hmComponentIds.get(sComponetPublicId);
				if (!hmStreamInformationListByCompenentId.containsKey(iComponentId))
				{
					hmStreamInformationListByCompenentId.put(iComponentId, new ArrayList<ENOXStreamInformation>());
				}
				List<ENOXStreamInformation> listOfStreamInformations = hmStreamInformationListByCompenentId.get(iComponentId);
				listOfStreamInformations.add(iStreamInformation);
				// Update lists of component ids per kind of streams
				if (iStreamInformation.getStreamKind().equals("Derived") || iStreamInformation.getStreamKind().equals("ThumbnailViewable"))
				{
					if (!derivedCompIds.contains(iComponentId))
					{
						derivedCompIds.add(iComponentId);
					}
				}//derived stream
				else
				{
					if (!compIds.contains(iComponentId))
					{
						compIds.add(iComponentId);
					}
				}
			}//for (ENOXStreamInformation iStreamInformation : mmStreamInformations.values())
			/**
			 * Retrieve stream properties
			 */
			Map<IENOXComponentId, INavBusObject> mRepPerCompositeInstanceWithStreams = ENOPSUServicesProvider.getV5OrV6NavBusRepsFromComponentIdsAndStreams(iEnoxContext, mOxidServices, mNavBusProvider, mPrdXCADNavigationServices, hmStreamInformationListByCompenentId);
			final List<INavBusObject> lRepWithStreams = new ArrayList<INavBusObject>();
			final List<INavBusObject> lRepWithDerivedStreams = new ArrayList<INavBusObject>();
			// Null representations are dropped. A representation may be queried for both plain and
			// derived streams.
			mRepPerCompositeInstanceWithStreams.forEach(
					(IENOXComponentId iComponentId, INavBusObject iNavRepresentation) ->
					{
						if (iNavRepresentation != null)
						{
							if (compIds.contains(iComponentId))
							{
								lRepWithStreams.add(iNavRepresentation);
							}
							if (derivedCompIds.contains(iComponentId))
							{
								lRepWithDerivedStreams.add(iNavRepresentation);
							}
						}
					});
			/**
			 * Stream informations of the representations with non derived streams
			 */
			Map<INavBusObject, IStreamInformationList> mapStreaminformations 
						= lRepWithStreams.size() > 0 ? mStreamInformationServices.getStreamInformations(matrixContext, lRepWithStreams) : null;
			//
			/**
			 * Derived outputs of the representations with derived streams
			 */
			Map<INavBusObject, List<IStreamInformationDerivedOutput> > mapDerivedOutputs
						= lRepWithDerivedStreams.size() > 0 ? mStreamInformationServices.getStreamInformationsForDerivedOutputs(matrixContext, lRepWithDerivedStreams) : null;
			
			for (ENOXStreamInformation iStreamInformation : mmStreamInformations.values())
			{
				//
				// Retrieve kind of stream
				//
				String sStreamKind = iStreamInformation.getStreamKind();
				String sStreamFormat = iStreamInformation.getStreamFormat();
				String sStreamId = iStreamInformation.getStreamId();			 //for derived streams
				//
				if(mlogger.isDebugEnabled())
					mlogger.debug("\t--ENOPSUXCADNavigationServices.retrieveStreamAttributes"+"----- streamFormat : "+sStreamFormat);
				//
				INavBusObject iNavRep = mRepPerCompositeInstanceWithStreams.get(iStreamInformation.getParentId());
				//
				if (iNavRep != null)
				{
					IStreamInformationList iStreamInformationList = null;
					if(mapStreaminformations != null)
						iStreamInformationList = mapStreaminformations.get(iNavRep);
					//
					IStreamInformation iStreamInformation2 = null;
					IStreamInformationDerivedOutput iStreamInformationDerivedOutput  = null; 
					//
					switch (sStreamKind) {
					case "Authoring" : {
						if(iStreamInformationList != null)
							iStreamInformation2 = iStreamInformationList.getMasterStream();
						break;
					}
					case "Visu" : {
						if(iStreamInformationList != null)
							iStreamInformation2 = iStreamInformationList.getVisuStream();
						break;
					}
					case "Linkable" : {
						if(iStreamInformationList != null)
							iStreamInformation2 = iStreamInformationList.getLinkableStream();
						break;
					}
					case "Derived":
					case "ThumbnailViewable":
					{
						//DERIVED
						if(mapDerivedOutputs != null && mapDerivedOutputs.get(iNavRep) != null){
							List<IStreamInformationDerivedOutput> lDerivedOutputs = mapDerivedOutputs.get(iNavRep);
							for (IStreamInformationDerivedOutput iStreamInformationDerivedOutput2 : lDerivedOutputs)
							{
								if(iStreamInformationDerivedOutput2 != null){
									if(iStreamInformationDerivedOutput2.getFormat().equals(sStreamFormat)){
										// Match by the streamId attribute when the format is
										// CATPart or a stream id is given. Otherwise only the
										// format is compared.
										if(sStreamFormat.equalsIgnoreCase("CATPart") || (null != sStreamId && !sStreamId.equalsIgnoreCase("")) ){
											Set<DerivedOutputAttribute> sDerivedOutputAttr = (Set<DerivedOutputAttribute>) (Set) iStreamInformationDerivedOutput2.getAttributes();
											for (DerivedOutputAttribute derivedOutputAttribute : sDerivedOutputAttr)
											{
												if(derivedOutputAttribute.getAttributeName().equalsIgnoreCase("streamId")){
													String sStreamId2 = derivedOutputAttribute.getAttributeValue();
													if(mlogger.isDebugEnabled())
														mlogger.debug("\t--ENOPSUXCADNavigationServices.retrieveStreamAttributes"+"----- sStreamId : "+sStreamId2);
													//
													if(sStreamFormat.equalsIgnoreCase("CATPart") && sStreamId2.equalsIgnoreCase("catiav5")){
														if(mlogger.isDebugEnabled()){
															mlogger.debug("\t--ENOPSUXCADNavigationServices.retrieveStreamAttributes"+"----- streamFormat : "+sStreamFormat);
															mlogger.debug("\t--ENOPSUXCADNavigationServices.retrieveStreamAttributes"+"----- sStreamId : "+sStreamId2);
														}
														//retain the right derived output
														iStreamInformationDerivedOutput=iStreamInformationDerivedOutput2;
														// This break leaves only the attribute loop. The
														// scan of derived outputs goes on, so a later output
														// that also matches replaces this one.
														break;
													}
													if(sStreamId != null && sStreamId.equalsIgnoreCase(sStreamId2))
													{
														//retain the right derived output
														iStreamInformationDerivedOutput=iStreamInformationDerivedOutput2;
														if(mlogger.isDebugEnabled()){
															mlogger.debug("\t--ENOPSUXCADNavigationServices.retrieveStreamAttributes"+"----- sCADOrigin : "+sCADOrigin);
															mlogger.debug("\t--ENOPSUXCADNavigationServices.retrieveStreamAttributes"+"----- sStreamId : "+sStreamId2);
														}
														break;
													}//if(sStreamId.equalsIgnoreCase(sStreamId2))
												}
											}//for (DerivedOutputAttribute derivedOutputAttribute : sDerivedOutputAttr)
										}else{	
											//retain the right derived output
											iStreamInformationDerivedOutput=iStreamInformationDerivedOutput2;
											if(mlogger.isDebugEnabled())
												mlogger.debug("\t--ENOPSUXCADNavigationServices.retrieveStreamAttributes"+"----- no streamId");
											// This break leaves the derived output loop, so
											// without a stream id the first output whose format
											// matches wins.
											break;
										}//(sStreamFormat.equalsIgnoreCase("CATPart") == false && ( null == sStreamId || sStreamId.equalsIgnoreCase("") ) )
									}//if(iStreamInformationDerivedOutput2.getFormat().equals(sStreamFormat))
								}//if(iStreamInformationDerivedOutput2 != null)
							}//for (IStreamInformationDerivedOutput iStreamInformationDerivedOutput2 : lDerivedOutputs)
						}//if(mapDerivedOutputs !=null) && (mapDerivedOutputs.get(iNavRep) != null)
						//
						iStreamInformation2 = iStreamInformationDerivedOutput;
						break;
					}//case DERIVED
					default:
					{
						throw new Exception("Unsupported streamkind. Must be Authoring, Visu or Linkable.");
					}
					}//switch (sStreamKind)
					//
					if (iStreamInformation2 != null)
					{
						String sFileName = iStreamInformation2.getPersistencyName();
						String sProjectionfileType = iStreamInformation2.getPersistencyType();
						String sLateType = iStreamInformation2.getLateType();
						Long iFileSize = iStreamInformation2.getFileSize();
						String sMD5Checksum = iStreamInformation2.getMD5();
						Boolean isSynchroStatus = iStreamInformation2.getSynchronizationStatus();
						//
						// Derived streams carry the file type in the persistency name
						if((sStreamKind.equals("Derived") || sStreamKind.equals("ThumbnailViewable"))&& (sFileName != null) && (sFileName.contains(".")))
						{
							int istartType=sFileName.lastIndexOf(".");
							sProjectionfileType = sFileName.substring(istartType+1);
							sFileName= sFileName.substring(0,istartType);
						}
						// Name and type are set only when the name is non-empty and the type is
						// non-null. An empty type falls back to the late type.
						if ((sFileName != null) && (sProjectionfileType != null) && (sFileName.length() >0 ))
						{
							iStreamInformation.setProjectionFileNameWithoutType(sFileName);
							String sStreamName = sFileName;
							String sProjectionfileType3 = null;
							if (sProjectionfileType.length() >0 )
							{
								sStreamName += "." + sProjectionfileType;
								sProjectionfileType3 = sProjectionfileType;
							}
							else
							{
								sStreamName += "." + sLateType;
								sProjectionfileType3 = sLateType;						
							}
							iStreamInformation.setStreamName(sStreamName);
							iStreamInformation.setProjectionFileType(sProjectionfileType3);

						}
						if (iFileSize != null)
						{
							iStreamInformation.setFileSize(Long.toString(iFileSize));
						}
						//
						if (sMD5Checksum != null)
						{
							// Strip the five-character prefix, e.g. "{MD5}abc" gives "abc".
							if(sMD5Checksum.startsWith("{MD5}")){
								sMD5Checksum= sMD5Checksum.substring(5);//remove {MD5}
							}
							iStreamInformation.setFileChecksum(sMD5Checksum);
						}
						//
						if (sLateType != null)
						{
							iStreamInformation.setLateType(sLateType);
						}
						//
						iStreamInformation.setSynchroStatus(isSynchroStatus);
					}//if (iStreamInformation2 != null)
				}//if (iNavRep != null)
			}//for (ENOXStreamInformation iStreamInformation : mmStreamInformations.values())
		}//try
		catch (Exception e)
		{
			// The exception is printed and rethrown unchanged, so callers still see the failure.
			e.printStackTrace();
			throw e;
		}
	}//retrieveStreamAttributes(IENOXContext iEnoxContext,Map<String, ENOXStreamInformation> mmStreamInformations)
	//
	/**
	 * Retrieve all streams (authoring, visu, linkable and derived) of the given component ids, grouped by representation role
	 */
	public Map<IENOXComponentId, List<ENOXStreamInformation>> retrieveAllStreamAttributes(IENOXContext iEnoxContext,		Map<String, List<IENOXComponentId>> data) throws Exception
	{
		Map<IENOXComponentId, List<ENOXStreamInformation>> resultMap = new HashMap<IENOXComponentId, List<ENOXStreamInformation>>();
		try
		{
			ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
			if (profilerRegistry != null)
			{
				profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_RETRIEVEALLSTREAMATTRIBUTES);
			}
			//
			// MQL context
			//
			Context matrixContext = ((ENOPSUContext)iEnoxContext).getSecondaryContext();

			//
			// Build inputs for retrieval
			Map<IENOXComponentId, INavBusObject> navRepsPerComptIds = new HashMap<IENOXComponentId, INavBusObject>();
			// First pass: find one representation per component id for every role.
			for (Map.Entry<String, List<IENOXComponentId>> iEntry : data.entrySet())
			{
				String sRepRole = iEntry.getKey();
				List<IENOXComponentId> lComponentIds = iEntry.getValue();
				List<String> lPublicIds = new ArrayList<>();
				Map<String, IENOXComponentId> mPublicIds2ComponentIds = new HashMap<>();
				for (IENOXComponentId iComponentId : lComponentIds)
				{
					final String sPublicId = iComponentId.getPublicId();
					lPublicIds.add(iComponentId.getPublicId());
					// With duplicate public ids the last component id wins.
					mPublicIds2ComponentIds.put(sPublicId, iComponentId);
				}
				if(!sRepRole.isEmpty()) // representation role given
				{
					List<Oxid> lOxids = mOxidServices.getOxidsFromIds(matrixContext, lPublicIds);
					List<INavBusObject> lNavIds = new ArrayList<>();
					for (Oxid iOxid : lOxids)
					{
						INavBusObject iNavObject = mNavBusProvider.createNavBusObject(matrixContext, iOxid);
						lNavIds.add(iNavObject);
					}
					Map<INavBusObject, INavBusObject> map1 = mPrdXCADNavigationServices.getRepresentationsWithXCADFileAllInputs(matrixContext, lNavIds,  sRepRole);
					for (INavBusObject iContainer : map1.keySet())
					{
						IOxIdentifiable iOxIdentifiable = (IOxIdentifiable)iContainer;
						// Results are keyed by container, so the container oxid id is mapped back
						// to the caller's component id.
						IENOXComponentId componentId = mPublicIds2ComponentIds.get(iOxIdentifiable.getOxid().getId());
						INavBusObject iRepresentation = map1.get(iContainer);
						if (iRepresentation != null)
						{
							// This map is shared by all roles. A component listed under several
							// roles keeps the representation of the last role handled.
							navRepsPerComptIds.put(componentId, iRepresentation);
						}
					}
				}
				/** no representation role given: go per instance*/
				else
				{	
					//
					// List of physical Ids for retrieving the RepInstance/3DShape 
					List<Oxid> lOxids = mOxidServices.getOxidsFromIds(matrixContext, lPublicIds);
					//
					// Retrieve the bo/representation from the physicalid
					Map<String, String> accuracyToLogicalBO = new HashMap<String, String>();
					List<String> objectSelects = new ArrayList<>();
					objectSelects.add("physicalid");
					objectSelects.add("from[VPMRepInstance].to[3DShape].physicalid");
					objectSelects.add("attribute[PLMEntity.V_usage]");
					Set<String> physicalIds = new HashSet<>();
					for (Oxid iOxid : lOxids)
					{
						String sOxid = iOxid.getId();
						// Core type 1 is resolved through the selects below and core type 3 is
						// used directly as the representation. Other types get no representation.
						int iType = PLMDictionaryServices.getUnicornCoreType(matrixContext, iOxid.getType());
						if(iType == 1)
						{
							physicalIds.add(sOxid);
						}
						else if(iType == 3)
						{

							//initialize /retrieve Representation
							INavBusObject  iNavBusObject  = mNavBusProvider.createNavBusObject(matrixContext,	iOxid);
							navRepsPerComptIds.put(mPublicIds2ComponentIds.get(sOxid), iNavBusObject);
						}

					}//for (Oxid iOxid : lOxids)

					for (Iterator iterator = BusinessObject.getSelectBusinessObjectData(matrixContext, physicalIds.toArray(new String[physicalIds.size()]), StringList.create(objectSelects)).iterator(); iterator.hasNext();)
					{
						BusinessObjectWithSelect busObjectWithSel = (BusinessObjectWithSelect) iterator.next();

						String sUsage = busObjectWithSel.getSelectData("attribute[PLMEntity.V_usage]");
						// Only instances with usage 3DPart are kept.
						if(!sUsage.equals("3DPart")){
							continue;
						}
						String sPhysicalId = busObjectWithSel.getSelectData("physicalid");
						String sPhyscalIdRepInstance = busObjectWithSel.getSelectData("from[VPMRepInstance].to[3DShape].physicalid");
						accuracyToLogicalBO.put(busObjectWithSel.getSelectData("physicalid"), busObjectWithSel.getSelectData("logicalid"));

						// An empty select result means no 3DShape rep instance, and then the
						// component gets no representation.
						if(!sPhyscalIdRepInstance.isEmpty()){
							// Retrieve the representation
							Oxid iOidRep  =	mOxidServices.getOxidFromId(matrixContext, sPhyscalIdRepInstance);
							//initialize /retrieve Representation
							INavBusObject  iNavBusObject  = mNavBusProvider.createNavBusObject(matrixContext,	iOidRep);
							navRepsPerComptIds.put(mPublicIds2ComponentIds.get(sPhysicalId), iNavBusObject);
						}

					}
				}//if(sRepRole.isEmpty()) 
			}//for (Map.Entry<String, List<IENOXComponentId>> iEntry : data.entrySet())
			//
			// Retrieve streams
			if(!navRepsPerComptIds.isEmpty()){
				// Both queries use the same list of representations, so a representation found
				// twice is asked for twice.
				ArrayList<INavBusObject> lNavReps = new ArrayList<INavBusObject>(navRepsPerComptIds.values());

				/** - To get 3DShape Authoring or Visu streams
				*/
				Map<INavBusObject, IStreamInformationList> map1 = mStreamInformationServices.getStreamInformations(matrixContext, lNavReps);
				//
				/** - To get Derived streams
				*/
				Map<INavBusObject, List<IStreamInformationDerivedOutput>> map3 = mStreamInformationServices.getStreamInformationsForDerivedOutputs(matrixContext, lNavReps);
				//
				for (Map.Entry<String, List<IENOXComponentId>> iEntry : data.entrySet())
				{
					String sRepRole = iEntry.getKey();
					List<IENOXComponentId> lComponentIds = iEntry.getValue();
					//
					for (IENOXComponentId iIENOXComponentId : lComponentIds)
					{
						//
						List<ENOXStreamInformation> streamInfoList = new ArrayList<ENOXStreamInformation>();
						// The entry is added before the representation check, so a component
						// without one maps to an empty list. A component listed under two roles
						// gets the list of the last role.
						resultMap.put(iIENOXComponentId, streamInfoList);
						INavBusObject iRepresentation = navRepsPerComptIds.get(iIENOXComponentId);
						//
						if(iRepresentation != null )
						{
							IStreamInformationList mapStreaminformation = map1.get(iRepresentation);
							List<IStreamInformationDerivedOutput> mapDerivedOutputs = map3.get(iRepresentation);
							//		
							if (mapStreaminformation != null)
							{
								// A HashMap gives no fixed order of Authoring, Visu and Linkable
								// in the result list.
								Map<String, IStreamInformation> streams = new HashMap<String, IStreamInformation>();
								streams.put("Authoring", mapStreaminformation.getMasterStream());
								streams.put("Visu", mapStreaminformation.getVisuStream());
								streams.put("Linkable", mapStreaminformation.getLinkableStream());
								Set<String> sKeys = streams.keySet();
								for (String string : sKeys)
								{
									IStreamInformation iStreamInformation = streams.get(string);
									if (iStreamInformation != null)
									{
										String sFileName = iStreamInformation.getPersistencyName();
										String sProjectionfileType = iStreamInformation.getPersistencyType();
										Long iFileSize = iStreamInformation.getFileSize();
										String sMD5Checksum = iStreamInformation.getMD5();
										Boolean isSynchroStatus = iStreamInformation.getSynchronizationStatus();
										String sLateType = iStreamInformation.getLateType();
										Boolean isV5Folder = iStreamInformation.isV5();
										//
										String sNewOid = UUID.getNewUUIDHEXString();
										String sStreamKind = string;
										//
										String sStreamName = null;
										String sProjectionfileType3 = null;
										String sProjectionfileNameWithoutType = null;
										String sFileSize = null;
										String sFileChecksum = null;
										Boolean isSynchroStatus2 = null;
										//
										if ((sFileName != null) && (sProjectionfileType != null) && (sFileName.length() >0 ))
										{
											sProjectionfileNameWithoutType = sFileName;
											//
											if (sProjectionfileType.length() >0 )
											{
												sStreamName = sFileName + "." + sProjectionfileType;
												sProjectionfileType3 = sProjectionfileType;
											}
											else
											{
												sStreamName = sFileName + "." + sLateType;
												sProjectionfileType3 = sLateType;						
											}
										}
										//
										if (iFileSize != null)
										{
											sFileSize = Long.toString(iFileSize);
										}
										//
										if (sMD5Checksum != null)
										{
											if(sMD5Checksum.startsWith("{MD5}")){
												sFileChecksum= sMD5Checksum.substring(5);//remove {MD5}
											}else
											{
												sFileChecksum= sMD5Checksum;
											}
										}
										//
										isSynchroStatus2 = isSynchroStatus;
										Boolean isV5Folder2 = null;
										if (isV5Folder != null)
										{
											isV5Folder2 = isV5Folder;
										}
										//
										// Linkable streams get an explicit format
										String sTargetStreamKind2=null;
										// Only linkable streams get a target kind. It is null for
										// authoring and visu.
										if(sStreamKind.equals("Linkable")){
											sTargetStreamKind2="FMTLINKABLE";
										}
										//
										ENOXStreamInformation iNewStreamInformation = new ENOXStreamInformation(sStreamName, sNewOid, sStreamKind, sTargetStreamKind2, sProjectionfileNameWithoutType, sProjectionfileType3,sFileChecksum, sFileSize,  isSynchroStatus2, iIENOXComponentId, sRepRole,isV5Folder2);
										streamInfoList.add(iNewStreamInformation);
									}
								}// for (String string : sKeys)
							}//if(mapStreaminformation !=null)
							if(mapDerivedOutputs != null)//from Derived output
							{
								for (IStreamInformationDerivedOutput iStreamInformationDerivedOutput : mapDerivedOutputs)
								{

									if (iStreamInformationDerivedOutput != null)
									{
										String sFileName = iStreamInformationDerivedOutput.getPersistencyName();
										String sProjectionfileType = iStreamInformationDerivedOutput.getPersistencyType();
										Long iFileSize = iStreamInformationDerivedOutput.getFileSize();
										String sMD5Checksum = iStreamInformationDerivedOutput.getMD5();
										Boolean isSynchroStatus = iStreamInformationDerivedOutput.getSynchronizationStatus();
										String sLateType = iStreamInformationDerivedOutput.getLateType();
										//
										//ENOXStreamInformation using iStreamInformationDerivedOutput
										//
										String sStreamKind ="Derived"; 
										
                                        // Derived streams use their format as target kind. The
                                        // stream id is the first attribute named streamId in any
                                        // case, or "" if none.
                                        String sTargetStreamKind2 = iStreamInformationDerivedOutput.getFormat();
                                        String sstreamId = "";
                                        Set<DerivedOutputAttribute> sDerivedOutputAttr = (Set<DerivedOutputAttribute>) (Set) iStreamInformationDerivedOutput.getAttributes();
                                        for (DerivedOutputAttribute derivedOutputAttribute : sDerivedOutputAttr)
                                        {
                                               if(derivedOutputAttribute.getAttributeName().equalsIgnoreCase("streamId")){
                                                     sstreamId = derivedOutputAttribute.getAttributeValue();
                                               	break;
                                               }
                                        }//for (DerivedOutputAttribute derivedOutputAttribute : sDerivedOutputAttr)
									
										String sNewOid = UUID.getNewUUIDHEXString();
										//
										String sStreamName = null;
										String sProjectionfileType3 = null;
										String sProjectionfileNameWithoutType = null;
										String sFileSize = null;
										String sFileChecksum = null;
										Boolean isSynchroStatus2 = null;
										// Derived streams are never flagged as V5.
										Boolean isV5Folder2 = false;
										
										//
										// Get name (without "extension")
										//
										if ((sFileName != null) && (sFileName.contains(".")))
										{
											int istartType=sFileName.lastIndexOf(".");
											sStreamName = sFileName;
											sProjectionfileNameWithoutType = sFileName.substring(0,istartType);
											sProjectionfileType3 = sFileName.substring(istartType+1);
										}
										//
										if (iFileSize != null)
										{
											sFileSize = Long.toString(iFileSize);
										}
										//
										if (sMD5Checksum != null)
										{
											if(sMD5Checksum.startsWith("{MD5}")){
												sFileChecksum= sMD5Checksum.substring(5);//remove {MD5}
											}else
											{
												sFileChecksum= sMD5Checksum;
											}
										}
										//
										isSynchroStatus2 = isSynchroStatus;
										
										ENOXStreamInformation iNewStreamInformation = new ENOXStreamInformation(sStreamName, sNewOid, sStreamKind, sTargetStreamKind2, sProjectionfileNameWithoutType, sProjectionfileType3,sFileChecksum, sFileSize,  isSynchroStatus2,iIENOXComponentId,sRepRole,isV5Folder2,sstreamId);
										streamInfoList.add(iNewStreamInformation);
									}//if(iStreamInformationDerivedOutput != null)
								}
							}//if(mapDerivedOutputs != null)
						}//if(iRepresentation !=null )
					}//for (IENOXComponentId iIENOXComponentId : lComponentIds)
				}//for (Map.Entry<String, List<IENOXComponentId>> iEntry : data.entrySet())
			}//if(!navRepsPerComptIds.isEmpty())
		}//try
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return resultMap;
	}
	//

	@Override
	public Map<IENOXObjectId, Map<String, Object>> getENOXProperties(IENOXContext iEnoxContext, Set<IENOXObjectId> pElementIds, Map<String, List<String>> pPropFilters, Map<String, List<String>> pIncludeFilters, Map<String, Object> pMapTokens) throws Exception
	{
		//Do not implement
		throw new Exception("METHOD COULD NOT BE CALLED. NOT TO BE IMPLEMENTED");
	}
}
