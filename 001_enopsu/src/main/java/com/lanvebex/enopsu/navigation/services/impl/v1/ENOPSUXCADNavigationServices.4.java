package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUServicesProvider;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXStreamInformation;
import com.lanvebex.enox.common.services.itf.utility.ENOXTicketInformation;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.platform.model.itf.DerivedOutputAttribute;
import com.lanvebex.platform.model.itf.DerivedOutputStreamKey;
import com.lanvebex.platform.model.itf.DownloadTicketData;
import com.lanvebex.platform.model.itf.ICommonCheckoutTicketData;
import com.lanvebex.platform.model.itf.IStreamCheckoutInformations;
import com.lanvebex.platform.model.itf.IStreamCheckoutInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCommonCheckout;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.StreamCommonCheckoutProvider;
import com.lanvebex.vplm.data.PLMxJResultSet;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import matrix.db.Context;
import matrix.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices {

  // Profiling
  private static String PROFILE_CHECKOUTAUTHORINGFILES       = "ENOPSUXCADNavigationServices::checkoutAuthoringFiles";
  private static String PROFILE_CHECKOUTDERIVEDOUTPUTFILES   = "ENOPSUXCADNavigationServices::checkoutDerivedOutputFiles";

  // Logger
  private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);

  @Override
  public List<String> searchObjectIdentifiers(Object iContext, List<String> iSearchObjectTypes, Map<String, String> iSearchObjectAttributes, Boolean iSearchObjectCaseSensitive) throws Exception {
    final ProfilerRegistry fProfRegistry = ProfilerRegistry.getThreadContextInstance();
    Profiler fProf = null;
    if (null != fProfRegistry) {
      fProf = fProfRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_SEARCHOBJECTIDENTIFIERS);
    }
    List<String> fReturn = new ArrayList<>();
    Object fBusinessObject = null;
    Map<String, String> fAttributesWithInternalName = new HashMap<String, String>();
    IPLMxCoreAccess fAccessService = ((ENOPSUContext)iContext).getCoreAccess();

    // check context
    if (null == fAccessService) {
      throw new Exception("search failed : CoreAccess is null");
    }

    // check search criteria case sensitive
    if (null == iSearchObjectCaseSensitive) {
      throw new Exception("search request failed : search criteria case sensitive is null");
    }

    // map the search attributes to their internal names
    for (Map.Entry<String, String> fEntry : iSearchObjectAttributes.entrySet()) {
      fAttributesWithInternalName.put(_dicoRefAttrMapping.get(fEntry.getKey()), fEntry.getValue());
    }

    // search
    if (iContext instanceof ENOPSUContext) {
      String fCaseSensitive = "CI";
      if (true == iSearchObjectCaseSensitive) {
        fCaseSensitive = "CS";
      }

      for (String iSearchObjectType : iSearchObjectTypes) {
        // get the type package from type name
        String fSearchObjectTypeName = iSearchObjectType;
        Context ctx=((ENOPSUContext)iContext).getSecondaryContext();
        String fTypePackage = PLMDictionaryServices.getCustoFromType(ctx, iSearchObjectType);
        if (null != fTypePackage) {
          // build search statement
          StringBuilder fStatement = new StringBuilder("SELECT T0.PLMID, T0.PLM_ExternalID FROM " + fTypePackage + "/" + fSearchObjectTypeName + " T0 ");
          fStatement.append("WHERE ( ");

          // filter on the CAD origin according to the core type
          int fCoreType = PLMDictionaryServices.getUnicornCoreType(((ENOPSUContext)iContext).getSecondaryContext(), iSearchObjectType);
          if(fCoreType == 1)
            fStatement.append("T0." + ENOPSUDeclarations.CADORIGIN_ATTR_NAME + " = '" + ((ENOPSUContext)iContext).getCADOrigin() + "' ");
          else if(fCoreType == 3)
            fStatement.append("T0." + ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME + " = '" + ((ENOPSUContext)iContext).getCADOrigin() + "' AND T0.V_usage != '3DPart' ");

          for (Map.Entry<String, String> iSearchObjectAttribute : fAttributesWithInternalName.entrySet()) {
            String fAttrInternalName = iSearchObjectAttribute.getKey();
            String fAttrValue = iSearchObjectAttribute.getValue();
            if((!fAttrValue.equals("*")) && (!fAttrValue.equals(""))){
              String fAttrValueForSearch = fAttrValue;
              // strip the leading wildcards
              if (fAttrValue.contains("*")) {
                fAttrValueForSearch = fAttrValueForSearch.replaceAll("^[*]+", ""); 
              }

              fStatement.append("AND ");
              String fOperator = "=";
              // when * is present whenever in the name, this is a like request
              if (fAttrValueForSearch.contains("*")) {
                fOperator = "LIKE";
              }
              fStatement.append("T0." + fAttrInternalName + " " + fOperator + " '" + fAttrValueForSearch + "' " + fCaseSensitive + " ");
            }
          }

          fStatement.append(") ;");

          mlogger.info("=== Statement : "+fStatement.toString()); 

          PLMxJResultSet fResultSet = null;
          try {
  
            // execute request
            if (null != fProf) { fProf.startNested(ENOPSUDeclarations.PROFILING_IPLMXCOREACCESS_SEARCHREFORREP); }
            fResultSet = fAccessService.searchRefOrRep(fStatement.toString(), iSearchObjectCaseSensitive, 0, -1);
  
            // retrieve logical IDS
            mlogger.info("-------------Statement result "); 
            int fRowCount = fResultSet.getTotalRows();
            mlogger.info("-------------Statement result nb rows" + fRowCount); 
            while (fResultSet.next()) {
  
              Object fLogId = fResultSet.getRowValue(fTypePackage + "/" + fSearchObjectTypeName + ".PLMID");
              if (null != fLogId) {
                String fPhyId = PLMIDAnalyser.getPhysicalID(fLogId.toString());
                if(fPhyId!=null){
                  fReturn.add(fPhyId);
                }
              }
            }
            
          } catch (Exception e) {
            if (e.getMessage().contains("[Unknown type in 'from' clause]")) {
              // if the type is not supported, skip to next iteration
              mlogger.info("Unsupported Type "+iSearchObjectType); 
            } else {
              throw new Exception("IPLMxCoreAccess searchRefOrRep request failed");
            }
          }
        }
        else{
          mlogger.info("package Name for type "+iSearchObjectType+" is null"); 
        }
      }

    }

    return fReturn;
  }

  public Map<ENOXTicketInformation, List<ENOXStreamInformation>> checkOutXCADFilesForMultipleTickets(IENOXContext iContext, Map<IENOXComponentId, List<ENOXStreamInformation>> iComponentIdToStreamsMap, boolean download) throws Exception {

    Map<ENOXTicketInformation, List<ENOXStreamInformation>> fReturn = new HashMap<ENOXTicketInformation, List<ENOXStreamInformation>>();

    try {
      // Profiling
      final ProfilerRegistry fProfRegistry = ProfilerRegistry.getThreadContextInstance();
      Profiler fProf = null;
      if (null != fProfRegistry) {
        fProf = fProfRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_CHECKOUTXCADFILESFORMULTIPLETICKETS);
      }

      Map<IENOXComponentId, List<ENOXStreamInformation>> fCompIdsToAuthoringStreamsMap = new HashMap<IENOXComponentId, List<ENOXStreamInformation>>() ;
      Map<IENOXComponentId, List<ENOXStreamInformation>> fCompIdsToDerivedStreamsMap   = new HashMap<IENOXComponentId, List<ENOXStreamInformation>>();

      for (Map.Entry<IENOXComponentId, List<ENOXStreamInformation>> iEntry : iComponentIdToStreamsMap.entrySet()) {
        List<ENOXStreamInformation> iAuthoringKindStreams = new ArrayList<ENOXStreamInformation>();
        List<ENOXStreamInformation> iDerivedOutputStreams = new ArrayList<ENOXStreamInformation>();

        for (ENOXStreamInformation iStream : iEntry.getValue()) {
          if (iStream.getStreamKind().equals("Derived") ||
              iStream.getStreamKind().equals("ThumbnailViewable")  ) {
            iDerivedOutputStreams.add(iStream);
          } else {
            iAuthoringKindStreams.add(iStream);
          }

        }
        if (!iAuthoringKindStreams.isEmpty()) {
          fCompIdsToAuthoringStreamsMap.put(iEntry.getKey(), iAuthoringKindStreams);
        }
        if (!iDerivedOutputStreams.isEmpty()) {
          fCompIdsToDerivedStreamsMap.put(iEntry.getKey(), iDerivedOutputStreams);
        }
      }

      // Process Authoring Streams
      if (!fCompIdsToAuthoringStreamsMap.isEmpty()) {
        if (null != fProf) { fProf.startNested(PROFILE_CHECKOUTAUTHORINGFILES); }
        fReturn.putAll(checkOutAuthoringFiles(iContext, fCompIdsToAuthoringStreamsMap, download));
      }


      // Process Derived Output Streams
      if (!fCompIdsToDerivedStreamsMap.isEmpty()) {
        if (null != fProf) { fProf.startNested(PROFILE_CHECKOUTDERIVEDOUTPUTFILES); }
        fReturn.putAll(checkOutDerivedOutputFiles(iContext, fCompIdsToDerivedStreamsMap));
      }

      return fReturn;

    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  private Map<ENOXTicketInformation, List<ENOXStreamInformation>> checkOutAuthoringFiles(IENOXContext iContext, Map<IENOXComponentId, List<ENOXStreamInformation>> iCompIdsToAuthoringStreamsMap, boolean download) throws Exception {
    Map<ENOXTicketInformation, List<ENOXStreamInformation>> fReturn = new HashMap<ENOXTicketInformation, List<ENOXStreamInformation>>();

    try {
      // Profiling
      final ProfilerRegistry fProfRegistry = ProfilerRegistry.getThreadContextInstance();
      Profiler fProf = null;
      if (null != fProfRegistry) {
        fProf = fProfRegistry.get(PROFILE_CHECKOUTAUTHORINGFILES);
      }
      // Build checkout information by navigation objects
      IStreamCheckoutInfosBuilder streamCheckoutInfosBuilder = StreamCommonCheckoutProvider.getStreamCheckoutInfosBuilder();
      IStreamCommonCheckout streamCommonCheckout = StreamCommonCheckoutProvider.getStreamCommonCheckout();
      Context fContext=((ENOPSUContext)iContext).getSecondaryContext();

      List<IStreamCheckoutInformations> iCheckoutInformationsList = new ArrayList<IStreamCheckoutInformations>();
      Map<String, ENOXStreamInformation> streamCorrIDToEntryMap = new LinkedHashMap<String, ENOXStreamInformation>();
      Map<IENOXComponentId, INavBusObject> fCompIdsToNavBusObjectMap = ENOPSUServicesProvider.getV5OrV6NavBusRepsFromComponentIdsAndStreams(iContext, mOxidServices, mNavBusProvider, mPrdXCADNavigationServices, iCompIdsToAuthoringStreamsMap);

      for (Map.Entry<IENOXComponentId, List<ENOXStreamInformation>> iEntry : iCompIdsToAuthoringStreamsMap.entrySet()) {
        IENOXComponentId        iCompId                = iEntry.getKey();
        List<ENOXStreamInformation> iStreamsToDownload = iEntry.getValue();
        INavBusObject            fNavBusObject         = fCompIdsToNavBusObjectMap.get(iCompId);

        for (ENOXStreamInformation iStreamEntry : iStreamsToDownload) {
          // Add streamEntry to map
          String streamCorrelationID = iStreamEntry.getStreamCorrelationID();
          String streamkind          = iStreamEntry.getStreamKind();
          if (null == streamCorrelationID) {
            streamCorrelationID = UUID.getNewUUIDHEXString();
            iStreamEntry.setStreamCorrelationID(streamCorrelationID);
          }
          streamCorrIDToEntryMap.put(streamCorrelationID, iStreamEntry);

          if (null != fNavBusObject) {
            INavBusObject fRow = null;
            // Build IStreamCheckoutInformations
            IStreamCheckoutInformations iCheckoutInformations = null;
            switch (streamkind) {
              case "Authoring":
                iCheckoutInformations = streamCheckoutInfosBuilder.buildAuthoringStreamCheckoutInfo(fNavBusObject, streamCorrelationID);
                break;
              case "Visu":
                iCheckoutInformations = streamCheckoutInfosBuilder.buildVisuStreamCheckoutInfo(fNavBusObject, streamCorrelationID);
                break;
              case "Linkable":
                iCheckoutInformations = streamCheckoutInfosBuilder.buildLinkableStreamCheckoutInfo(fNavBusObject, streamCorrelationID);
                break;
              default:
                throw new Exception("Unsupported streamkind at checkout. Must be Authoring, Visu or Linkable.");
            }
            if (null != iCheckoutInformations) {
              iCheckoutInformationsList.add(iCheckoutInformations);
            }
          }
        }
      }

      // get xCAD checkout ticket information
      ICommonCheckoutTicketData fCheckoutTicketData = null;

      try {
        fCheckoutTicketData = streamCommonCheckout.getCheckoutTicket(fContext, iCheckoutInformationsList, download);
      }
      catch (NullPointerException e)
      {
        // a missing ticket is handled below
      }

      String fCheckoutTicket = null != fCheckoutTicketData ? fCheckoutTicketData.getTicket() : null;
      String fFcs            = null != fCheckoutTicketData ? fCheckoutTicketData.getFcsUrl() : null;

      // set streams informations
      ENOXTicketInformation fTicket = new ENOXTicketInformation(fCheckoutTicket, fFcs);

      List<ENOXStreamInformation> fStreams = new ArrayList<>();
      for (String fStreamCorrelationID : streamCorrIDToEntryMap.keySet()) {
        String fStreamName = null != fCheckoutTicketData ? fCheckoutTicketData.getProjectionFileName(fStreamCorrelationID) : null;
        ENOXStreamInformation fStream = streamCorrIDToEntryMap.get(fStreamCorrelationID);
        fStream.setStreamName(fStreamName);
        fStreams.add(fStream);
      }
      fReturn.put(fTicket, fStreams);
      return fReturn;

    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  private Map<ENOXTicketInformation, List<ENOXStreamInformation>> checkOutDerivedOutputFiles(IENOXContext iContext, Map<IENOXComponentId, List<ENOXStreamInformation>> iCompIdsToDerivedStreamsMap) throws Exception {

    Map<ENOXTicketInformation, List<ENOXStreamInformation>> fReturn = new HashMap<ENOXTicketInformation, List<ENOXStreamInformation>>();
    try {
      // Profiling
      final ProfilerRegistry fProfRegistry = ProfilerRegistry.getThreadContextInstance();
      Profiler fProf = null;
      if (null != fProfRegistry) {
        fProf = fProfRegistry.get(PROFILE_CHECKOUTDERIVEDOUTPUTFILES);
      }

      // get context
      Context fContext = ((ENOPSUContext)iContext).getSecondaryContext();
      String sCADOrigin = ((ENOPSUContext)iContext).getCADOrigin();
      if(mlogger.isDebugEnabled()){
        mlogger.debug("\t--------ENOPSUXCADNavigationServices.checkOutDerivedOutputFiles ......sCADOrigin : " + sCADOrigin); 
      }  
      
      List<DerivedOutputStreamKey>  fDerivedOutputs = new ArrayList<>();
      List<ENOXStreamInformation> fDerivedOutputStream = new ArrayList<>();
      List<ENOXStreamInformation> fComposite = new ArrayList<>();
      Map<IENOXComponentId, INavBusObject> fCompIdsToNavBusObjectMap = ENOPSUServicesProvider.getV5OrV6NavBusRepsFromComponentIdsAndStreams(iContext, mOxidServices, mNavBusProvider, mPrdXCADNavigationServices, iCompIdsToDerivedStreamsMap);

      for (Map.Entry<IENOXComponentId, List<ENOXStreamInformation>> iEntry : iCompIdsToDerivedStreamsMap.entrySet()) {
        INavBusObject     fNavBusObject     = fCompIdsToNavBusObjectMap.get(iEntry.getKey());
        List<ENOXStreamInformation> streamInformationList          = iEntry.getValue();
        List<DerivedOutputStreamKey> tempStreamKeyList=null;
        
          
        if (null != fNavBusObject) {
          Map<DerivedOutputStreamKey, String> tempStreamKeyMap = mDerivedOutputManagement.getDerivedOutputStreamKeysAndStatus_bulk(fContext, Arrays.asList(fNavBusObject));
          tempStreamKeyList = new ArrayList<DerivedOutputStreamKey>(tempStreamKeyMap.keySet());        
        }

        // no derived output keys when the object was not found
        else {
          tempStreamKeyList=new ArrayList<DerivedOutputStreamKey>();
        }
        
        if(mlogger.isDebugEnabled()){
        	mlogger.debug("\t--------ENOPSUXCADNavigationServices.checkOutDerivedOutputFiles ......streamKeys : " + tempStreamKeyList); 
        }  
        
        // match each requested stream with a derived output key
        Map<ENOXStreamInformation,DerivedOutputStreamKey> streamInfoToKeyMap=new HashMap<>();
        for (ENOXStreamInformation streamInfo: streamInformationList){
            String sStreamName="";
            
          String streamId = streamInfo.getStreamId();
          // set when a matching derived output key is found
          boolean recognized=false;
          for(DerivedOutputStreamKey streamkey: tempStreamKeyList){
            if(streamkey.getFormat().equals(streamInfo.getStreamFormat())){
              if (streamInfo.getStreamFormat().equalsIgnoreCase("CATPart") || (null != streamId && !streamId.equalsIgnoreCase(""))) {
                Set<DerivedOutputAttribute> streamAttributes = (Set<DerivedOutputAttribute>) (Set) streamkey.getStreamAttributes();
                for (DerivedOutputAttribute iStreamAttribute : streamAttributes) {
                  String sAttrName = iStreamAttribute.getAttributeName();
                  mlogger.debug("\t--------ENOPSUXCADNavigationServices.checkOutDerivedOutputFiles ......sAttrName : " + sAttrName); 
                  if (sAttrName.equalsIgnoreCase("streamId")) {
                    String sStreamId = iStreamAttribute.getAttributeValue();
                    mlogger.debug("\t--------ENOPSUXCADNavigationServices.checkOutDerivedOutputFiles ......sStreamId : " + sStreamId); 
                    if (streamInfo.getStreamFormat().equalsIgnoreCase("CATPart") &&  sStreamId.equalsIgnoreCase("catiav5"))
                    {
                      fDerivedOutputs.add(streamkey);                      
                      fDerivedOutputStream.add(streamInfo);
                      recognized=true;
                      break;
                    }
                    if (null != streamId && streamId.equalsIgnoreCase(sStreamId)) {
                      fDerivedOutputs.add(streamkey);                      
                      fDerivedOutputStream.add(streamInfo);
                      recognized=true;
                      break;
                    }                    
                  }             
                }
              } 
              else {
                fDerivedOutputs.add(streamkey);
                fDerivedOutputStream.add(streamInfo);
                recognized=true;
                break;
              }
            }     
          }
          if(!recognized){
            streamInfo.setStreamName(null);
            fComposite.add(streamInfo);
          }
        }        
      }
      // get Derived output checkout ticket information
      DownloadTicketData fTicket = null;
      if(fDerivedOutputs!=null && fDerivedOutputs.size()!=0){
        try{
          fTicket = mDerivedOutputManagement.getDerivedOutputTicket(fContext, fDerivedOutputs);
        }
        catch (NullPointerException e)
        {
          // a missing ticket is handled below
        }
        
      }
      List<String> fFileNames = (null != fTicket) ? fTicket.getFilenames() : new ArrayList();
        if(fFileNames.size() != fDerivedOutputStream.size()) {
          throw new Exception("Retrieved filenames' size is not equal to downloaded streams' size.");
        }
      String fCheckoutTicket = null != fTicket ? fTicket.getTicket() : null;
      String fFcs            = null != fTicket ? fTicket.getFcsUrl() : null;
      ENOXTicketInformation fTicketInformation = new ENOXTicketInformation(fCheckoutTicket, fFcs);
      for(int streamIndex=0; streamIndex<fFileNames.size();streamIndex++)
      {
        fDerivedOutputStream.get(streamIndex).setStreamName(fFileNames.get(streamIndex));
      }
      
      fComposite.addAll(fDerivedOutputStream);
      fReturn.put(fTicketInformation, fComposite);
      return fReturn;
    } catch(Exception e) {
      e.printStackTrace();
      throw new Exception("Checkout derived output files failed" + e.getMessage());
    }
  }

}
