package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUDictionary;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXDependencyLinkId;
import com.lanvebex.enox.common.services.itf.def.IENOXExpandResult;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXOperationXCAD;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXRelationType;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.vplm.xcad.family.nav.interfaces.IVPLMXCADFamilyModelRepNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADDependencyLinkNav;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUOperationXCAD;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrdXCADOperation;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import java.util.ArrayList;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.product.itf.IXCADMCESPOD;
import com.lanvebex.vplm.data.PLMQLNULL;
import java.util.Arrays;
import java.util.Iterator;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUServicesProvider;
import com.lanvebex.enox.common.services.itf.utility.ENOXStreamInformation;
import com.lanvebex.enox.common.services.itf.utility.ENOXTicketInformation;
import com.lanvebex.platform.model.itf.DerivedOutputAttribute;
import com.lanvebex.platform.model.itf.DerivedOutputStreamKey;
import com.lanvebex.platform.model.itf.DownloadTicketData;
import com.lanvebex.platform.model.itf.ICommonCheckoutTicketData;
import com.lanvebex.platform.model.itf.IStreamCheckoutInformations;
import com.lanvebex.platform.model.itf.IStreamCheckoutInfosBuilder;
import com.lanvebex.platform.model.itf.IStreamCommonCheckout;
import com.lanvebex.platform.model.services.StreamCommonCheckoutProvider;
import com.lanvebex.vplm.data.PLMxJResultSet;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import java.util.LinkedHashMap;
import matrix.util.UUID;
import com.lanvebex.platform.model.itf.IStreamInformation;
import com.lanvebex.platform.model.itf.IStreamInformationDerivedOutput;
import com.lanvebex.platform.model.itf.IStreamInformationList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.util.StringList;
import com.lanvebex.vplm.xcad.ec.nav.interfaces.IVPLMXCADECNav;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUComponentId;
import java.util.Collection;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUInstanceId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectSynchroStatus;
import com.lanvebex.enox.common.services.itf.utility.ENOXComponentSynchroStatus;
import com.lanvebex.enox.common.services.itf.utility.ENOXRelationSynchroStatus;
import com.lanvebex.platform.model.BaseKind;
import java.util.Hashtable;
import com.lanvebex.platform.model.itf.IXCADStreamServices;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import java.util.stream.Collectors;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import com.lanvebex.dojobservices.ENODerivedOutputService;
import com.lanvebex.enox.common.services.itf.def.IENOXPath;
import com.lanvebex.enox.common.services.itf.utility.ENOXBaseType;
import com.lanvebex.enox.common.services.itf.utility.ENOXExpandResult;
import com.lanvebex.enox.common.services.itf.utility.ENOXNode;
import com.lanvebex.enox.common.services.itf.utility.ENOXPath;
import com.lanvebex.enox.common.services.itf.utility.ENOXType;
import com.lanvebex.enox.generic_modeler.services.itf.utility.ENOXMDError;
import java.lang.reflect.Method;
import matrix.db.Query;
import matrix.db.QueryIterator;
import com.lanvebex.dojobservices.DOJobInfo;
import com.lanvebex.dojobservices.PLMDerivedFormatJobServices;
import com.lanvebex.dostreaminformation.ENODOStream;
import com.lanvebex.dostreaminformation.ENODerivedOutputStreamInfoService;
import com.lanvebex.enox.common.services.itf.utility.ENOXDerivedOutputProperties;
import com.lanvebex.enox.common.services.itf.utility.ENOXJobDerivedOutput;
import com.lanvebex.vplm.mapping.nav.interfaces.IVPLMMappingQuery;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericRepExtensionNav;
import com.matrixone.apps.domain.util.MqlUtil;
import com.lanvebex.standard.parameterization.mgmt.StandardPageMgt;
import com.matrixone.client.fcs.FcsClient;
import com.matrixone.client.fcs.OutputStreamSource;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUBPSDocumentUtils;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.DataelementMap;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/************************************************************************
 * This Web Service is used to browse CAD specific structure.
 */
/**
 * XCAD navigation services. This class computes update and delete operations for XCAD structures,
 * checked against consolidated MCES stamps. It also classifies objects as XCAD components and
 * reads authoring file names.
 */
/**
 * XCAD navigation services that fill ENOXStreamInformation objects from the stream information
 * services, for master, visu, linkable and derived streams.
 */
/**
 * XCAD variant of the navigation services: it reads properties through the inherited loading and
 * completes them with XCAD properties, and it asks the EC modeler of the context about ECs.
 */
/**
 * 
 * This is <b>xCAD navigation services plugin</b><br>
 * 
 *
 */
/**
 * Computes XCAD synchronization data for navigated objects. Results are written into caller-owned
 * maps rather than returned: CADUUId, individual synchro stamp and pointed doc id properties go
 * into each object's "InternalAttributes" map, and status lists go under "XCADSynchroStatus".
 */
/**
 * Navigation services for xCAD data. The methods here add file names, hashcodes, file sizes and
 * consolidated stamps to the "InternalAttributes" map inside each object's property map.
 */
/**
 * Navigation services for XCAD components: compares consolidated stamps with input paths through
 * MCES checks, and checks XCAD aggregation rules on CAD origins.
 */
/**
 * <p>
 * <b>ENOPSUXCADNavigationServices</b> class is the implementation of the XCAD-specific ENOX Navigation services.
 * </p>
 */
/**
 * Specific implementation for the XCADNavigation services entry point.
 */
/**
 * XCAD navigation services built on ENOPSUNavigationServices. Every method here works on the
 * secondary context of an ENOPSUContext, so callers must pass that implementation.
 */
/**
 * Navigation services that build a download ticket and per-file stream information for BPS
 * documents, reaching Document.requestDownloadTicket through reflection.
 */
public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices {

  private static String PROFILE_CHECKOUTAUTHORINGFILES = "ENOPSUXCADNavigationServices::checkoutAuthoringFiles";
  private static String PROFILE_CHECKOUTDERIVEDOUTPUTFILES = "ENOPSUXCADNavigationServices::checkoutDerivedOutputFiles";
  private static String PROFILING_GETXCADOPERATIONSANDIDENTIFIERPROPERTIES = "ENOPSUXCADNavigationServices::getXCADOperationsAndIdentifierProperties";
  private static String PROFILING_GETPOINTEDDOCIDPROPERTIES = "ENOPSUXCADNavigationServices::getPointedDocIdProperties";
  /**
   * These are the names under which profilers are looked up in the thread's profiler registry.
   */
  private static String PROFILING_GETFILEPROPERTIES = "ENOPSUXCADNavigationServices::getFileProperties";
  private static String PROFILING_GETCADVERSIONSPROPERTIES = "ENOPSUXCADNavigationServices::getCADVersionsProperties";
  private static String PROFILING_GETXCADPLMPARAMETERSETPROPERTIES = "ENOPSUXCADNavigationServices::getPLMParameterSetProperties";
  private static String PROFILING_GETXCADGENERICINSTEXTENSIONPROPERTIES = "ENOPSUXCADNavigationServices::getXCADGenericInstExtensionProperties";
  private static String PROFILING_PARSEOPERATIONSPERNAVBUS = "ENOPSUXCADNavigationServices::parseOperationsPerNavBus";
  private static String PROFILING_GETIENOXOBJECTSYNCHROSTATUS = "ENOPSUXCADNavigationServices::getIENOXobjectSynchroStatus";
  private static String PROFILING_GETPXCADROPERTIES_BULK_USERATTRIBUTES = "ENOPSUXCADNavigationServices::getXCADProperties";
  private static String PROFILING_GETCONSOLIDATEDSTAMPPROPERTIES = "ENOPSUNavigationServices::getConsolidatedStampProperties";
  private static String PROFILING_COMPLETEMAPPINGOWNERWITHCONTEXTREFS = "ENOPSUNavigationServices::completeMappingOwnerWithContextRefs";
  private static String PROFILING_GETHASHCODEANDFILENAMEPROPERTIES = "ENOPSUXCADNavigationServices::getHashcodeAndFilenameProperties";
  /**
   * Name of the nested profiler section opened around the external MCES check in checkMCES.
   */
  private static String PROFILING_IXCADMCESSERVICES_CHECKMCES = "IXCADMCESServices::checkMCES";
  private static String PROFILING_IMAPPINGXCADSERVICES_GETREFIDENTIFIER = "IMappingXCADServices::GetRefIdentifier";
  private static String PROFILING_IMAPPINGXCADCUSTOMDATASERVICES_GETXCADCUSTOMDATAS = "IMappingXCADCustomDataServices::getXCADCustomDatas";
  private static String PROFILING_IXCADMCESSERVICES_BUILDMCES = "IXCADMCESServices::buildMCES";
  private static String PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS = "IPrdXCADOpenServices::getOperationsToUpdateXCADObjects";
  private static String PROFILING_IPRDXCADOPENSERVICES_GETXCADAUTHORINGFILEMD5ANDFILENAME = "IPrdXCADOpenServices::getXCADAuthoringFileMD5AndFilename";
  private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);
  private static final String EXPRESSION_ALLOW_ORPHAN_MO_DELETE = "LifecycleCompletionAllowDeleteOrphanMappingObjects";

  /**
   * OOTB constructor.
   * @throws Exception
   */
  public ENOPSUXCADNavigationServices() throws Exception {
    super();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getFirstRevisionLabel(IENOXContext ctx, String startLabel) throws Exception {
    ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
    Profiler profiler = null;
    // Profiling is optional: with no registry on this thread, or no profiler registered under this
    // name, the call goes straight to the superclass.
    if (profilerRegistry != null) {
      profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETFIRSTREVISIONLABEL);
    }
    if (profiler != null) {
      // The nested timer uses the generic navigation label, so time spent in the superclass is
      // reported under it.
      profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETFIRSTREVISIONLABEL);
    }
    return super.getFirstRevisionLabel(ctx, startLabel);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<IENOXComponentId, String> getNextAvailableRevisionLabels(IENOXContext ctx, List<IENOXComponentId> listENOXCompIds) throws Exception {
    ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
    Profiler profiler = null;
    if (profilerRegistry != null) {
      profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETNEXTAVAILABLEREVISIONLABELS);
    }
    if (profiler != null) {
      profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETNEXTAVAILABLEREVISIONLABELS);
    }
    return super.getNextAvailableRevisionLabels(ctx, listENOXCompIds);
  }

  /**
   * Get dependency link attributes from a dependency link id
   */
  private Map<String, IENOXProperty> getBaseDependencyLinkProperties(IENOXContext enoContext, String dependencyLinkPhyId) throws Exception {
    Map<String, IENOXProperty> baseDependencyLinkProperties = new HashMap<String, IENOXProperty>();
    try {
      ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
      Profiler profiler = null;
      if (profilerRegistry != null) {
        profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETBASEDEPENDENCYLINKPROPERTIES);
      }

      IVPLMXCADDependencyLinkNav dependencyLinkModeler = ((ENOPSUContext) enoContext).getDependencyLinkModeler();
      Context ctx = ((ENOPSUContext) enoContext).getSecondaryContext();

      // Link attributes (except physicalId that will be added later)
      if (profiler != null) {
        profiler.startNested(ENOPSUDeclarations.PROFILING_IVPLMXCADDEPENDENCYLINKNAV_GETATTRIBUTES);
      }
      // Attributes are read through the secondary context. A dictionary attribute the link lacks
      // gives a null value here.
      Map<String, String> xcadLinkAttributes = dependencyLinkModeler.getAttributes(ctx, dependencyLinkPhyId);
      Set<Entry<String, String>> mappingLinkAttributes = ENOPSUDictionary.PSU_ATTR_NAMES_DEPENDENCYLINKS.entrySet();
      for (Entry<String, String> eachLinkEntry : mappingLinkAttributes) {

        // Link attribute
        String xcadAttrName = eachLinkEntry.getValue();
        String xcadAttrValue = xcadLinkAttributes.get(xcadAttrName);

        IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, enoContext, IENOXProperty.TYPE.STRING,
            xcadAttrName, xcadAttrValue, IENOXProperty.FORMAT.STRING);

        if (property != null) {
          // Results are keyed by the dictionary key, not by the attribute name read from the link.
          baseDependencyLinkProperties.put(eachLinkEntry.getKey(), property);
        }
      }

    } catch (Exception e) {
      // The stack trace is printed and the same exception is rethrown, so callers still see the
      // failure.
      e.printStackTrace();
      throw e;
    }

    return baseDependencyLinkProperties;
  }

  /**
   * Retrieves the attribute names for the given intent
   */
  @SuppressWarnings("unchecked")
  @Override
  public Set<String> getListAttributesFromIntent(Object modelObjectBaseForDetection, String purpose) throws Exception {
    ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
    Profiler profiler = null;
    if (profilerRegistry != null) {
      profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETLISTATTRIBUTESFROMINTENT);
    }
    if (profiler != null) {
      profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETLISTATTRIBUTESFROMINTENT);
    }
    return super.getListAttributesFromIntent(modelObjectBaseForDetection, purpose);
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  public IENOXExpandResult lightExpand(IENOXContext enoContext, int expandLevel, Set<IENOXComponentId> listIncomingIds,
      Map<String, Object> mapInParam) throws Exception {

    // Check input
    if (!(enoContext instanceof IENOXContext)) {
      throw new Exception("Context object doesn't implement IENOXContext");
    }

    if (null == listIncomingIds) {
      throw new Exception("List of input ENOXComponent is null");
    }

    if (mlogger.isDebugEnabled()) {
      mlogger.debug("\t\t\t#### Entering ENOPSUXCADNavigationServices::lightExpand ... ");
      mlogger.debug("\t\t\t\tExpand level is : " + expandLevel);
      mlogger.debug("\t\t\t\tInput components size is : " + listIncomingIds.size());
    }

    // Profiler
    ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
    Profiler profiler = null;
    if (profilerRegistry != null) {
      profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_LIGHTEXPAND_BULK);
    }

    // Expand
    if (profiler != null) {
      // Only timing and debug logging are added here. The expansion itself is done entirely by the
      // superclass.
      profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_LIGHTEXPAND_BULK);
    }
    mlogger.debug("\t\t\t\t## Call ENOXNavigationServices.lightExpand ... ");
    IENOXExpandResult ret = super.lightExpand(enoContext, expandLevel, listIncomingIds, mapInParam);

    mlogger.debug("\t\t\t#### Exit ENOPSUXCADNavigationServices::lightExpand.");

    return ret;
  }

  /**
   * Builds, for each pointing component, a map from each pointed component to its dependency links
   * and its own properties. Null linksType means all links of the context's CAD origin; otherwise
   * each relation type is queried forward or in reverse as it specifies.
   */
  public Map<IENOXComponentId, Map<IENOXComponentId, Map<IENOXObjectId, Map<String, IENOXProperty>>>> completeDependencyLinks(IENOXContext ctx,
      List<IENOXComponentId> pointingObjects, List<ENOXRelationType> linksType) throws Exception {

    mlogger.entry("completeDependencyLinks with pointing links:", pointingObjects, " and rel types", linksType);
    Map<IENOXComponentId, Map<IENOXComponentId, Map<IENOXObjectId, Map<String, IENOXProperty>>>> mapDependencyLinksTo = new HashMap<IENOXComponentId, Map<IENOXComponentId, Map<IENOXObjectId, Map<String, IENOXProperty>>>>();

    try {
      // Profiling
      ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
      Profiler profiler = null;
      if (profilerRegistry != null) {
        profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_COMPLETEDEPENDENCYLINKS);
      }

      // Business logic begins
      ENOPSUContext enoPSUcontext = (ENOPSUContext) ctx;
      IVPLMXCADDependencyLinkNav dependencyLinkModeler = enoPSUcontext.getDependencyLinkModeler();
      Context ctx2 = ((ENOPSUContext) ctx).getSecondaryContext();

      String originOfCadAuthoringFile = enoPSUcontext.getCADOrigin();

      // This check runs after the context casts, so a context that is not an ENOPSUContext fails
      // with a ClassCastException before a null list is reported.
      if (pointingObjects == null) {
        throw new Exception("Pointing objects not found");
      }

      mlogger.trace("Looping pointing list...");
      for (IENOXComponentId eachPointingDoc : pointingObjects) {
        // Null entries in the input list are skipped and do not appear in the result.
        if (eachPointingDoc != null) {
          String pointingDocPid = eachPointingDoc.getPublicId();
          mlogger.trace("Processing pointing with pid: {}", pointingDocPid);

          // A fresh map is used for each pointing component, so pointed objects are grouped per
          // pointing component and never shared between them.
          Map<IENOXComponentId, Map<IENOXObjectId, Map<String, IENOXProperty>>> previousPointedObjects = new HashMap<IENOXComponentId, Map<IENOXObjectId, Map<String, IENOXProperty>>>();

          Map<String, Map<String, String>> pointedObjects = null;

          if (linksType == null) {
            if (profiler != null) {
              profiler.startNested(ENOPSUDeclarations.PROFILING_IVPLMXCADDEPENDENCYLINKNAV_GETPOINTEDOBJECTS);
            }
            // With no relation types given, pointed objects are fetched in the forward direction
            // only, with no reverse navigation.
            pointedObjects = dependencyLinkModeler.getPointedObjects(ctx2, pointingDocPid, originOfCadAuthoringFile, null);
            mlogger.debug("rel types is NULL => retrieving pointed objects {}", pointedObjects);
          } else {
            pointedObjects = new HashMap<String, Map<String, String>>();
            for (ENOXRelationType eachRelationType : linksType) {
              if (eachRelationType != null) {

                String linkType = eachRelationType.getSymbolicType();
                boolean reverseNavigation = eachRelationType.getReverseNavigation();
                mlogger.debug("Processing relation with symbolic type {}  and reverse navigation: {}", linkType, reverseNavigation);
                Map<String, Map<String, String>> linksFound = null;
                if (reverseNavigation == false) {
                  if (profiler != null) {
                    profiler.startNested(ENOPSUDeclarations.PROFILING_IVPLMXCADDEPENDENCYLINKNAV_GETPOINTEDOBJECTS);
                  }
                  // Forward navigation passes no CAD origin and filters by link type. The
                  // null-types branch above filters by origin and not by type, and reverse
                  // navigation below filters by both.
                  linksFound = dependencyLinkModeler.getPointedObjects(ctx2, pointingDocPid, null, linkType);
                  mlogger.debug("Retrieving pointed objects : {}", linksFound);
                } else {
                  if (profiler != null) {
                    profiler.startNested(ENOPSUDeclarations.PROFILING_IVPLMXCADDEPENDENCYLINKNAV_GETPOINTINGOBJECTS);
                  }
                  linksFound = dependencyLinkModeler.getPointingObjects(ctx2, pointingDocPid, originOfCadAuthoringFile, linkType);
                  mlogger.debug("Retrieving pointing objects : {}", linksFound);

                }
                if (linksFound != null) {
                  // Results from every relation type merge into one map keyed by link id. A link
                  // id returned for two relation types keeps only the attributes from the later
                  // type.
                  pointedObjects.putAll(linksFound);
                }
              }

            }
          }

          if (pointedObjects != null) {
            Set<Entry<String, Map<String, String>>> linksFound = pointedObjects.entrySet();
            for (Entry<String, Map<String, String>> eachPointedObject : linksFound) {
              String dependencyLinkId = eachPointedObject.getKey();
              mlogger.debug("processing dependency link with id : {}", dependencyLinkId);
              // create an ENOXDependencyLinkId from id
              IENOXDependencyLinkId enoDepLinkId = ENOXServicesProvider.createDependencyLinkId(ENOXDeclarations.sENOPSUModelName, dependencyLinkId);

              Map<String, String> pointedObjectAttributeMap = eachPointedObject.getValue();
              mlogger.debug("pointed attribute values : {}", pointedObjectAttributeMap);

              // create the associated POINTED objects
              IENOXComponentId pointedObjectCompId = null;
              Map<String, IENOXProperty> currentPointedObjPropMap = new HashMap<String, IENOXProperty>();
              Set<Entry<String, String>> pointedObjAttrMapEntries = ENOPSUDictionary.PSU_ATTR_NAMES_POINTEDOBJECTS.entrySet();
              for (Entry<String, String> eachPointedObjMapEntry : pointedObjAttrMapEntries) {
                String xcadAttrName = eachPointedObjMapEntry.getValue();

                // get xcad attribute value
                String xcadAttrValue = pointedObjectAttributeMap.get(xcadAttrName);
                mlogger.debug("attribute name:{}, value:{}", xcadAttrName, xcadAttrValue);

                IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, ctx, IENOXProperty.TYPE.STRING,
                    xcadAttrName, xcadAttrValue, IENOXProperty.FORMAT.STRING);
                if (property != null) {
                  currentPointedObjPropMap.put(eachPointedObjMapEntry.getKey(), property);

                  if (eachPointedObjMapEntry.getKey().equals(ENOXDeclarations.sPhysicalId)) {

                    // The pointed component id comes only from the dictionary entry keyed by the
                    // physical id, and only when createProperty returned non-null for it. If that
                    // attribute is absent, the id stays null and the link is dropped below.
                    pointedObjectCompId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, xcadAttrValue);
                  }
                }
              }

              // The nested timer starts before the per-link lookup.
              // getBaseDependencyLinkProperties fetches its own profiler under the same name.
              if (profiler != null) {
                profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETBASEDEPENDENCYLINKPROPERTIES);
              }
              Map<String, IENOXProperty> dependencyLinkDesc = getBaseDependencyLinkProperties(ctx, dependencyLinkId);
              mlogger.debug("Dependency link properties: {}", dependencyLinkDesc);

              IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, ctx, IENOXProperty.TYPE.STRING,
                  ENOXDeclarations.sPhysicalId, dependencyLinkId, IENOXProperty.FORMAT.STRING);
              // The link's own physical id is added after the dictionary attributes. It replaces
              // any value stored under the same key by getBaseDependencyLinkProperties.
              dependencyLinkDesc.put(ENOXDeclarations.sPhysicalId, property);

              // store pointed object
              if (pointedObjectCompId != null) {
                Map<IENOXObjectId, Map<String, IENOXProperty>> existingObjectIdMap = previousPointedObjects.get(pointedObjectCompId);
                if (existingObjectIdMap == null) {
                  existingObjectIdMap = new HashMap<IENOXObjectId, Map<String, IENOXProperty>>();
                }
                // The inner map mixes two kinds of keys: each dependency link id maps to that
                // link's properties, and the pointed component id maps to the pointed object's own
                // properties. Several links to the same pointed object gather under one entry.
                existingObjectIdMap.put(enoDepLinkId, dependencyLinkDesc);

                // The pointed object's properties are stored only once, from the first link that
                // reaches it. Later links to the same object add their link entry but leave these
                // properties as they were.
                if (!existingObjectIdMap.containsKey(pointedObjectCompId)) {
                  existingObjectIdMap.put(pointedObjectCompId, currentPointedObjPropMap);
                }

                previousPointedObjects.put(pointedObjectCompId, existingObjectIdMap);
              }

            }

          }

          // Every non-null pointing component gets an entry, even when it has no dependency links.
          // In that case the entry is an empty map.
          mapDependencyLinksTo.put(eachPointingDoc, previousPointedObjects);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    mlogger.exit(mapDependencyLinksTo);
    return mapDependencyLinksTo;
  }

  /**
   * Returns the component ids of all items of the family. Null or empty item ids are skipped, and
   * duplicates collapse in the set.
   */
  public Set<IENOXComponentId> getXCADFamilyItems(IENOXContext ctx, IENOXComponentId familyRootId) throws Exception {
    Set<IENOXComponentId> componentId = new HashSet<IENOXComponentId>();
    try {
      // Profiling
      ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
      Profiler profiler = null;
      if (profilerRegistry != null) {
        profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETXCADFAMILYITEMS);
      }

      // Business logic begins
      IVPLMXCADFamilyModelRepNav familyModeler = ((ENOPSUContext) ctx).getFamilyModeler();
      Context ctx2 = ((ENOPSUContext) ctx).getSecondaryContext();

      // This check runs after the context casts, so a wrong context type fails first with a
      // ClassCastException.
      if (familyRootId == null) {
        throw new Exception("Family not found");
      }
      String objectId = familyRootId.getPublicId();
      if (profiler != null) {
        profiler.startNested(ENOPSUDeclarations.PROFILING_IVPLMXCADFAMILYMODELREPNAV_GETITEMS);
      }
      Set<String> result = familyModeler.getItems(ctx2, objectId);
      for (String item : result) {
        if (item != null && !item.isEmpty()) {
          componentId.add(ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, item));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

    return componentId;
  }

  /**
   * Returns null when the family reports no active item, whether the modeler gives null or an
   * empty string.
   */
  public IENOXComponentId getXCADFamilyActiveItem(IENOXContext ctx, IENOXComponentId familyRootId) throws Exception {
    IENOXComponentId componentId = null;
    try {
      // Profiling
      ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
      Profiler profiler = null;
      if (profilerRegistry != null) {
        profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETXCADFAMILYACTIVEITEM);
      }

      // Business logic begins
      IVPLMXCADFamilyModelRepNav familyModeler = ((ENOPSUContext) ctx).getFamilyModeler();
      Context ctx2 = ((ENOPSUContext) ctx).getSecondaryContext();

      if (familyRootId == null) {
        throw new Exception("Family not found");
      }
      String objectId = familyRootId.getPublicId();
      if (profiler != null) {
        profiler.startNested(ENOPSUDeclarations.PROFILING_IVPLMXCADFAMILYMODELREPNAV_GETACTIVEITEM);
      }
      String activeItem = familyModeler.getActiveItem(ctx2, objectId);
      if (activeItem != null && !activeItem.isEmpty()) {
        componentId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, activeItem);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

    return componentId;
  }

  /**
   * Returns the family containing the item, or null when the modeler gives null or an empty
   * string.
   */
  public IENOXComponentId getXCADFamily(IENOXContext ctx, IENOXComponentId itemId) throws Exception {
    IENOXComponentId componentId = null;

    try {
      // Profiling
      ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
      Profiler profiler = null;
      if (profilerRegistry != null) {
        profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETXCADFAMILY);
      }

      // Business logic begins
      IVPLMXCADFamilyModelRepNav familyModeler = ((ENOPSUContext) ctx).getFamilyModeler();
      Context ctx2 = ((ENOPSUContext) ctx).getSecondaryContext();

      if (itemId == null) {
        throw new Exception("Item not found");
      }
      String objectId = itemId.getPublicId();
      if (profiler != null) {
        profiler.startNested(ENOPSUDeclarations.PROFILING_IVPLMXCADFAMILYMODELREPNAV_GETFAMILYMODEL);
      }
      String familyModel = familyModeler.getFamilyModel(ctx2, objectId);
      if (familyModel != null && !familyModel.isEmpty()) {
        componentId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, familyModel);
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

    return componentId;
  }

  /**
   * {@inheritDoc}
   */
  public List<IENOXOperationXCAD> getOperationsToUpdateXCADStructure(IENOXContext enoContext, IENOXComponentId idPhysicalCADStructure,
      Map<String, IENOXComponentId> mapLogicalToPhysical, Map<String, IENOXInstanceId> mapLogicalInstanceIdToPhysicalInstanceId,
      IENOXComponentId rootMultipleIds) throws Exception {

    ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
    Profiler profiler = null;
    if (profilerRegistry != null) {
      profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETOPERATIONSTOUPDATEXCADSTRUCTURE_MAPPING);
    }

    // Call XCADNavigationServices for MCES
    if (profiler != null) {
      profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETOPERATIONSTOUPDATEXCADSTRUCTURE_MAPPING_MCES);
    }

    // Delegates to the wider overload with its last three arguments set to null.
    return getOperationsToUpdateXCADStructure(enoContext, idPhysicalCADStructure,
        mapLogicalToPhysical, mapLogicalInstanceIdToPhysicalInstanceId,
        rootMultipleIds, null, null, null);
  }

	/**
	 * Throws instead of returning false when any argument is null, when the dictionary cannot be
	 * obtained, or when iSubType is unknown. A false result only comes from entity.isKindOf.
	 */
	private boolean isKindOf(Context iContext, String iSuperType, String iSubType) throws Exception {

		if (null != iContext && null != iSuperType && null != iSubType) {

			boolean bRet = false;
			IPLMDictionaryPublicItf iDictionary = null;
			IPLMDictionaryPublicFactory oIplmDictionaryPublicFactory =  new IPLMDictionaryPublicFactory();
			if (null != oIplmDictionaryPublicFactory) {
				iDictionary = oIplmDictionaryPublicFactory.getDictionary();
			}

			if (null != iDictionary) {
				IPLMDictionaryPublicEntityItf entity = iDictionary.getClass(iContext, iSubType);
				if (null == entity) {
					throw new Exception("Internal Error : type " + iSubType + " is not found in the dictionary");
				}
				else
				{
					bRet = entity.isKindOf(iContext, iSuperType);
					return bRet;
				}
			} else {
				throw new Exception("Internal Error : cannot get dictionary factory");
			}
		} else {
			throw new Exception("Invalid (i.e. null) Input Parameter iContext : " + iContext +", " + "iSuperType:" + iSuperType +",iSubType" + iSubType);
		}
		
	}


	/**
	 * Builds the XCAD operations (CREATE, UPDATE, REPLACE, DELETE) needed to update the structure under
	 * iParentComponentId so that it matches iIsInstanceOfENOXComponentMap (CAD uuid to component).
	 *
	 * Output:
	 * - a list of ENOPSUOperationXCAD, performed externally,
	 * - SpecificInstancesPidHavingNoMappingAndPointingV5Objects receives pids of instances that have no CAD uuid to delete,
	 * - aLocalGivenStructurePaths receives the paths (parent pid, instance pid, component pid) of the kept instances.
	 * CAD uuids that are no more needed are unregistered from the XCAD mapping.
	 */
	private List<IENOXOperationXCAD> getOperationsToUpdateXCADStructure (
								IENOXContext iENOXContext, 
								IENOXComponentId iParentComponentId, 
								Map<String, IENOXComponentId> iIsInstanceOfENOXComponentMap, 
								Map<String, IENOXInstanceId> iENOXInstanceUUIDIdentifierMap, 
								IENOXComponentId iMappingComponentId, 
								List<List<IENOXObjectId>> iPathsForGettingOperations, 
								List<String>  SpecificInstancesPidHavingNoMappingAndPointingV5Objects, 
								List<List<String>> aLocalGivenStructurePaths
								) throws Exception{
		
		final String methodName = "getOperationsToUpdateXCADStructure";
		mlogger.entry(methodName, "iParentComponentId=", iParentComponentId, "iIsInstanceOfENOXComponentMap=",
				iIsInstanceOfENOXComponentMap, "iENOXInstanceUUIDIdentifierMap=", iENOXInstanceUUIDIdentifierMap, "iENOXMappingComponentId=", iMappingComponentId, "iPathsForGettingOperations=", iPathsForGettingOperations);

		ProfilerRegistry pr = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (pr != null) {
			profiler = pr.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETOPERATIONSTOUPDATEXCADSTRUCTURE_MAPPING_MCES);
		}

		if (mlogger.isDebugEnabled()) {
			mlogger.debug("\t\t\t#### Entering ENOPSUXCADNavigationServices::getOperationsToUpdateXCADStructure ... ");
			if (null != iParentComponentId)
				mlogger.debug("\t\t\t\t\tInput Parent ComponentId is  : " + iParentComponentId.getPublicId());
			if (null != iIsInstanceOfENOXComponentMap)
				mlogger.debug("\t\t\t\t\tInput IsInstanceOfENOXComponentMap size is  : " + iIsInstanceOfENOXComponentMap.size());
			if (null != iENOXInstanceUUIDIdentifierMap)
				mlogger.debug("\t\t\t\t\tInput ENOXInstanceUUIDIdentifierMap size is  : " + iENOXInstanceUUIDIdentifierMap.size());
			if (null != iMappingComponentId)
				mlogger.debug("\t\t\t\t\tInput ENOXMappingComponentId is  : " + iMappingComponentId.getPublicId());
			if (null != iPathsForGettingOperations)
				mlogger.debug("\t\t\t\t\tInput PathsForGettingOperations size is  : " + iPathsForGettingOperations.size());
		}
		
		// iENOXContext must be an ENOPSUContext; any other implementation fails the cast.
		Context iContext = ((ENOPSUContext) iENOXContext).getSecondaryContext();
		String cadOrigin = ((ENOPSUContext) iENOXContext).getCADOrigin();
	
		// List of ENOXOperationXCAD to apply on the structure.
		List<IENOXOperationXCAD> oENOXOperationList = new ArrayList<IENOXOperationXCAD>();
	
		// iParentComponentId must be non-null. Unlike in the debug block above, it is dereferenced
		// here without a check.
		String parentPid = iParentComponentId.getPublicId();
		Oxid  parentOxid = null;
		boolean failed = false;

		try
		{
			parentOxid = mOxidServices.getOxidFromPid(iContext, parentPid);	
		
		}
		catch (Exception e)
		{
			// No Oxid for this pid: every component is created
			failed = true;
		}
		// If the parent pid has no Oxid, the else branch emits one CREATE per input uuid, with
		// neither an old id nor an operation component id.
		if (!failed)
		{
			INavBusObject iParentNavBusObject = (INavBusObject) this.mNavBusProvider.createNavBusObject(iContext, parentOxid);
	
			int mdaType = PLMDictionaryServices.getUnicornCoreType(iContext, ((IOxIdentifiable) iParentNavBusObject).getOxid().getType());
	
			// Only a parent of unicorn core type 1 has a structure to update
			if (1 == mdaType) {		
				
				// 1. Get the structure under the parent NavBusObject.
				INavBusTree oNavBusTree = null;
				
				List<INavBusObject> oChildrenList = null;
				Map<String, INavBusConnection> oPidNavBusConnectionMAp = new HashMap<String, INavBusConnection>();
				List<Oxid> lOxids =  null;

				if (iPathsForGettingOperations == null || iPathsForGettingOperations.isEmpty())
				{
					List<INavBusObject> rootObjectList = new ArrayList<INavBusObject>();
					rootObjectList.add(iParentNavBusObject);
					oNavBusTree = this.mPrdXCADOpenServices.expandXCADProductStructure(iContext, rootObjectList, null, 1);	
				}
				else
				{
					List<List<String>> pathPidList = new ArrayList<List<String>>();
					for (List<IENOXObjectId> path : iPathsForGettingOperations)
					{
						List<String> pidList = new ArrayList<String>();
						for (IENOXObjectId oNOXObjectId : path)
						{
							pidList.add(oNOXObjectId.getPublicId());
						}
						pathPidList.add(pidList);
					}
					if (null != profiler) profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_CREATENAVBUSTREEFROMPIDLISTS);
					mlogger.debug("\t\t\t\t\t\t## Call IPrdXCADOpenServices.createNavBusTreeListFromPidLists");
					List<INavBusTree> lTrees = this.mPrdXCADOpenServices.createNavBusTreeListFromPidLists(iContext, pathPidList);
					// Any number of trees other than one throws, even when several paths were
					// given.
					if (lTrees == null || lTrees.size() != 1)
					{
						throw new Exception("Failed to build NavBusTreeList: null or size different from 1");
					}
					oNavBusTree = lTrees.get(0);
				}
				
				if (null == oNavBusTree) {
					throw new Exception("NavBus tree is null after expand.");
				}

				// oNavBusTree has only one top NavBusObject that is the root iParentNavBusObject.
				INavBusObject iParentInNavBusTree = (INavBusObject) oNavBusTree.getTreeRoot();
				if (iParentInNavBusTree == null) {
					throw new Exception("NavBus tree parent is null after expand.");
				}
	
				// We get the list of connections in oNavBusTree for all children
				// and map the physical id of each connection to the connection.
			    List<INavBusConnection> navBusConnectionList = iParentInNavBusTree.listChildren();
			    if (null != navBusConnectionList) {
			    	for (INavBusConnection navbusConnection : navBusConnectionList) {
			    		if (null != navbusConnection) {
		      			  // Connections are keyed by their own physical id, so a later connection
		      			  // with the same id replaces the earlier one.
		      			  String pid = ((IOxIdentifiable) navbusConnection).getOxid().getPhysicalid();
		      			  oPidNavBusConnectionMAp.put(pid, navbusConnection);
			    		}
			    	}
			    }

				// 2. Get the XCAD operations of the representation holding the XCAD file,
				// taken from the mapping component when one is given.
				IENOXComponentId operationComponentId;
				INavBusObject iRepOwner;
				// When a mapping component is given, it supplies the XCAD file and also becomes
				// the component stamped on every operation built in steps 3 and 4.
				if ((null != iMappingComponentId)) {
					operationComponentId = iMappingComponentId;
					INavBusObject maprootObj = (INavBusObject) createNavBusFromObjectId(iENOXContext, operationComponentId);
					iRepOwner = this.mPrdXCADNavigationServices.getRepresentationWithXCADFile(iContext, maprootObj, cadOrigin);
				} else {
					operationComponentId = iParentComponentId;
					iRepOwner = this.mPrdXCADNavigationServices.getRepresentationWithXCADFile(iContext, iParentInNavBusTree, cadOrigin);
				}

				List<IPrdXCADOperation> xcadOperations = this.mPrdXCADOpenServices.getOperationToUpdateXCADObject(iContext, iRepOwner, iParentInNavBusTree,  true, true);

				Map<String, INavBus> oPidNavBusUpDatedMap = new HashMap<String, INavBus>();
				Map<String, String> oPidCADUuidUpDatedMap = new HashMap<String, String>();
				Map<String, INavBus> oPidNavBusCreatedMap = new HashMap<String, INavBus>();
				List<String> oCADUuidDeletedList = new ArrayList<String>();
				List<String> oCADUuidNotDeletedList = new ArrayList<String>();

				for (IPrdXCADOperation oENOXOperation : xcadOperations) {
					IPrdXCADOperation.Kind oKind = oENOXOperation.getOperationKind();
					String oCADUuid = oENOXOperation.getXCADIdentifier();
					INavBus oNavBus = oENOXOperation.get3DExpObject();		
					String pid = null;
					if (oNavBus != null) {
						pid = ((IOxIdentifiable) oNavBus).getOxid().getPhysicalid();

						// Operations on the parent itself are ignored, so the parent is never
						// scheduled for update or delete.
						if(parentPid.equals(pid))
							continue;
					}

					if ((IPrdXCADOperation.Kind.UPDATE == oKind) || (IPrdXCADOperation.Kind.NOOPERATION == oKind)) {

						// This map is keyed by CAD uuid, not pid. oPidCADUuidUpDatedMap holds the
						// reverse lookup that step 4 uses to find an instance's uuid. An operation
						// without an object gives a null pid, which is stored as a null key.
						oPidNavBusUpDatedMap.put(oCADUuid, oNavBus);
						oPidCADUuidUpDatedMap.put(pid, oCADUuid);
						oCADUuidNotDeletedList.add(oCADUuid);
					} else if (IPrdXCADOperation.Kind.CREATE == oKind) {

						oPidNavBusCreatedMap.put(pid, oNavBus);

					} else if (IPrdXCADOperation.Kind.DELETE == oKind) {

						oCADUuidDeletedList.add(oCADUuid);
						// Despite its name, oCADUuidNotDeletedList gets every uuid from UPDATE,
						// NOOPERATION and DELETE operations. It is the candidate list checked for
						// unregistering at the end.
						oCADUuidNotDeletedList.add(oCADUuid);
					}
				}
	
				// 3. build the list of ENOPSUOperationXCADs
				// Each CAD uuid of iIsInstanceOfENOXComponentMap gives a CREATE, UPDATE or REPLACE operation,
				// unless the XCAD operations delete it.
				Set<String> oPidNavBusUpDated = new HashSet<String>();
				Set<String> existingSourceSet = new HashSet<String>();
				Set<String> oCADUuidsToDeleteSet = new HashSet<String>();
				Set<String> oCADUuidToDeleteDoneList = new HashSet<String>();
				
				// iIsInstanceOfENOXComponentMap must be non-null, because both this loop and the
				// fallback branch iterate it directly.
				for (Map.Entry<String, IENOXComponentId> entry : iIsInstanceOfENOXComponentMap.entrySet()) {
					IENOXComponentId oNOXComponentId = null;
					IENOXOperationXCAD.Kind kind = IENOXOperationXCAD.Kind.CREATE;
					String key = entry.getKey();
					oNOXComponentId = entry.getValue();
					IENOXObjectId oldNOXObjectId = null;
					
					// The public id of instanceUUIDId is the physical id of an existing instance
					IENOXInstanceId instanceUUIDId = null;
					if (iENOXInstanceUUIDIdentifierMap != null)
						instanceUUIDId = iENOXInstanceUUIDIdentifierMap.get(key);
					
					// This branch only records the uuid so that it is unregistered at the end.
					if (oCADUuidDeletedList.contains(key)) {
						// We have finally decided to delete this instance
						oCADUuidsToDeleteSet.add(key);
					}
					else if (oPidNavBusUpDatedMap.containsKey(key))
					{
						// We have finally decided to UPDATE or REPLACE the instance.
						
						// We found the existing instance representing (in the structure under the parent)
						// the same actual instance as key
						INavBus oNavBusUpdated = oPidNavBusUpDatedMap.get(key);

						// We're going to REPLACE if the new targetid (i.e. new objectId) pointed by the connection 
						// "oNavBusUpdated" has changed.
						String updatedPid = ((IOxIdentifiable) oNavBusUpdated).getOxid().getPhysicalid();
						
						if (null == oNOXComponentId) {
							// No component for this instance: it is kept without operation
							existingSourceSet.add(updatedPid);
							// No operation is emitted for this uuid. Its pid still joins
							// existingSourceSet, so step 4 leaves the instance alone.
							continue;
						}
						else
						{
							String existingToPid = ((IOxIdentifiable) ((INavBusConnection) oNavBusUpdated).getTo()).getOxid().getPhysicalid();
							// If new targetId is the same as old targetId, we keep UPDATE
							if (existingToPid != null) {
								String toId = oNOXComponentId.getPublicId();
								// This assumes the component has a non-null public id.
								if(toId.equals(existingToPid))
									kind = IENOXOperationXCAD.Kind.UPDATE;
								else
									kind = IENOXOperationXCAD.Kind.REPLACE;
							}
							oldNOXObjectId = ENOXServicesProvider.createInstanceId(ENOXDeclarations.sENOPSUModelName, oNavBusUpdated);
							existingSourceSet.add(updatedPid);
							oPidNavBusUpDated.add(key);
							if (aLocalGivenStructurePaths != null
								&& oldNOXObjectId != null
								&& !oldNOXObjectId.getPublicId().isEmpty() 
								&& oNOXComponentId != null )
							{
								
								List<String> path = new ArrayList<String> ();
								aLocalGivenStructurePaths.add(path);
								path.add(parentPid);
								path.add(oldNOXObjectId.getPublicId());
								path.add(oNOXComponentId.getPublicId());
							}
						}
						
						
					}
					else if (null != instanceUUIDId)
					{
						// instanceUUIDId must carry a non-null public id, because it is tested
						// with isEmpty below.
						String pid = instanceUUIDId.getPublicId();
						// If pid is not a direct child connection, kind stays CREATE with no old
						// id. The path below is still recorded with that pid.
						if (oPidNavBusConnectionMAp.containsKey(pid)) {

							// We found the pid for instanceUUIDIdentifierId in previously built Map oPidNavBusConnectionMAp.
							INavBusConnection oNavBusConnect = oPidNavBusConnectionMAp.get(pid);	
						
							// We UPDATE it or REPLACE its instanceOf.
							String oNOXComponentId_pid = ((IOxIdentifiable) oNavBusConnect.getTo()).getOxid().getPhysicalid();
							// A null component, or a target without a physical id, falls back to
							// UPDATE.
							if ((oNOXComponentId!=null) && (oNOXComponentId_pid!=null) && (!(oNOXComponentId.getPublicId().equals(oNOXComponentId_pid))))
							{
								kind = IENOXOperationXCAD.Kind.REPLACE;
							}
							else
							{
								kind = IENOXOperationXCAD.Kind.UPDATE;
							}
							
							oldNOXObjectId = instanceUUIDId;
							existingSourceSet.add(pid);
							oPidNavBusUpDated.add(key);		
						}

						if (aLocalGivenStructurePaths != null
								&& !pid.isEmpty() 
								&& oNOXComponentId != null )
						{
							List<String> path = new ArrayList<String> ();
							aLocalGivenStructurePaths.add(path);
							path.add(parentPid);
							path.add(pid);
							path.add(oNOXComponentId.getPublicId());		
						}
						
					}
					
					oENOXOperationList.add(new ENOPSUOperationXCAD(oldNOXObjectId, key, kind, operationComponentId));

				}
				
				// 4. DELETE the remaining instances of the structure that are neither updated nor replaced.
				mlogger.trace("Delete remaining instances");
				for (Map.Entry<String, INavBusConnection> entry : oPidNavBusConnectionMAp.entrySet()) {
										
					String key = entry.getKey();
					INavBusConnection childNavBusConnect = entry.getValue();
			
					INavBusObject childNavBusObject = (INavBusObject) childNavBusConnect.getTo();

					if (existingSourceSet.contains(key)) continue;
					
					// CAD uuid of this instance in the XCAD mapping, if any
					String uuid = oPidCADUuidUpDatedMap.get(key);
					// Only an instance matched to a uuid by an UPDATE or NOOPERATION XCAD
					// operation can be deleted here, and only if no input entry reused that uuid.
					// All other instances go to the else branch.
					if ((null != uuid) && (!oPidNavBusUpDated.contains(uuid))) {

						boolean deleteChild = true;
						int childMdaType = PLMDictionaryServices
									.getUnicornCoreType(iContext, ((IOxIdentifiable) childNavBusObject).getOxid().getType());
						// Core type 1 is always deleted and type 3 is decided below. Any other
						// type keeps deleteChild true and is deleted.
						if (childMdaType == 1) {
				
						} else if (childMdaType == 3) {
							// Drawings are kept unless XCAD_REPINST_DRAWING_DELETE_AUTO is set; non CAD components are kept
							Map<String, Boolean> result = this.isXCADComponent(iENOXContext, childNavBusObject);
							// Unboxing requires the result map to contain isXCADComponent.
							Boolean isCADComponent = result.get("isXCADComponent");
							Boolean isDrawing = Boolean.valueOf(false);
							if (isCADComponent.booleanValue()) {
								// Only the presence of the variable is tested. Any value, even an
								// empty one, forces deletion of CAD drawings.
								if (System.getenv("XCAD_REPINST_DRAWING_DELETE_AUTO") != null) {
									deleteChild = true;
								} else {
									if (result.containsKey("isDrawing"))
										isDrawing = result.get("isDrawing");
									if (isDrawing.booleanValue())
										deleteChild = false;
									else {
										deleteChild = true;
									}
								}
							} else {
								deleteChild = false;
							}
						}

						if (deleteChild) {
							IENOXInstanceId oENOXInstanceIdForRep = ENOXServicesProvider.createInstanceId(ENOXDeclarations.sENOPSUModelName, childNavBusConnect);
									
							oENOXOperationList.add(new ENOPSUOperationXCAD(oENOXInstanceIdForRep, uuid, IENOXOperationXCAD.Kind.DELETE, operationComponentId));
							// Recording the uuid here stops the first unregister rule below from
							// picking it again.
							oCADUuidToDeleteDoneList.add(uuid);
						}
						
					} else { // No CAD uuid to delete for this instance
						
						if (null != SpecificInstancesPidHavingNoMappingAndPointingV5Objects) {
							
							// When this variable is set, only XCAD components that are not
							// drawings are reported, and the checks below are skipped.
							if (System.getenv("XCAD_DRAWING_INSTANTIATIONFROMWEB_ALLOWED") != null) {
								if (isXCADComponentNotDrawing(iENOXContext, childNavBusObject))
									SpecificInstancesPidHavingNoMappingAndPointingV5Objects.add(key);
								continue;
							}
							
							Map<String, Boolean> result = this.isXCADComponent(iENOXContext, childNavBusObject);
							Boolean isCADComponent = result.get("isXCADComponent");
							Boolean isDrawing = Boolean.valueOf(false);
							if (result.containsKey("isDrawing"))
								isDrawing = result.get("isDrawing");
							// skip 1) a drawing when the CAD origin is SOLIDWORKS
							// 2) what is not a CAD component
							if (((isDrawing.booleanValue()) && (isCADComponent.booleanValue()) && (cadOrigin.equals("SOLIDWORKS")))
									|| (!isCADComponent.booleanValue())) {
								continue;
							}
							SpecificInstancesPidHavingNoMappingAndPointingV5Objects.add(key);
						}
					}
				}
				
				mlogger.debug("CADUuids to delete : {}", oCADUuidToDeleteDoneList);

				if (oCADUuidNotDeletedList != null && (oCADUuidNotDeletedList.size() > 0)) {

					List<String> oCADUuidsForUnregister = new ArrayList();
					// A uuid deleted by an XCAD operation and absent from the input map meets both
					// rules below, so it is added twice to oCADUuidsForUnregister.
					for (String cadUUID : oCADUuidNotDeletedList) {
						// Unregister UUIDs that are neither still mapped nor deleted by an operation
						if (!iIsInstanceOfENOXComponentMap.containsKey(cadUUID) && !oCADUuidToDeleteDoneList.contains(cadUUID))
							oCADUuidsForUnregister.add(cadUUID);
						// UUIDs whose instance is to be deleted are unregistered as well
						if (oCADUuidsToDeleteSet.contains(cadUUID))
							oCADUuidsForUnregister.add(cadUUID);
					}
					if (oCADUuidsForUnregister.size() > 0) {
						// Unregistering happens only on this path, after all operations are built.
						// The fallback branch never unregisters.
						this.mMappingXCADServices.unregister(iContext, iRepOwner, iParentInNavBusTree, oCADUuidsForUnregister, cadOrigin);
					}
				}
			}

		}
		else
		{
			for (Map.Entry<String, IENOXComponentId> entry : iIsInstanceOfENOXComponentMap.entrySet()) {
				IENOXObjectId oldNOXObjectId = null;
				IENOXOperationXCAD.Kind kind = IENOXOperationXCAD.Kind.CREATE;
				String key = entry.getKey();
				oENOXOperationList.add(new ENOPSUOperationXCAD(oldNOXObjectId, key, kind));			
			}
		}
	
		// A non-null path list that is still empty gets a single path holding only parentPid, so
		// the caller always sees the parent.
		if (null != aLocalGivenStructurePaths && aLocalGivenStructurePaths.isEmpty())
		{
			List<String> path = new ArrayList<String> ();
			aLocalGivenStructurePaths.add(path);
			path.add(parentPid);
		}

		if (null != SpecificInstancesPidHavingNoMappingAndPointingV5Objects) 
			mlogger.debug("\t\t\t\t\tOutput SpecificInstancesPidHavingNoMappingAndPointingV5Objects size is  : " + SpecificInstancesPidHavingNoMappingAndPointingV5Objects.size());
		if (null != aLocalGivenStructurePaths) 
			mlogger.debug("\t\t\t\t\tOutput LocalGivenStructurePaths size is  : " + aLocalGivenStructurePaths.size());
		mlogger.exit(oENOXOperationList);

		return oENOXOperationList;
		
	}

    /**
     * getOperationsToUpdateXCADStructures
     * 
     * @param context
     * @param iInstancesPerParentComponentId :map key : parent component id
     *                                map values :map key : instance PID
     *                                map values :info for each instance :key : property name value :value
     *                                                                                              Component id of instance (key "Is instance of component identifier")
     *                                                                                              Instance Id of instance (key "Instance identifier")
     * @param iMappingComponentIdPerParentComponentId
     * @param iMappingComponentIdWithConsolidatedStamp
     * @param iPathsPerParentForGettingOperations contains local paths for parent component ids corresponding to roots 
     *                                            used for computing operations
     * @return
     * @throws Exception
     */
    public Map<IENOXComponentId, List<IENOXOperationXCAD>> getOperationsToUpdateXCADStructures(IENOXContext context,
                    Map<IENOXComponentId, Map<String, Map<String, Object>>> iInstancesPerParentComponentId,
                    Map<IENOXComponentId, IENOXComponentId> iMappingComponentIdPerParentComponentId,
                    Map<IENOXComponentId, String> iMappingComponentIdWithConsolidatedStamp,
                    Map<IENOXComponentId, List<List<IENOXObjectId>>> iPathsPerParentForGettingOperations) throws Exception {

        // Profiling is per thread. With no registry, pf stays null and every profiling call is
        // skipped.
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler pf = null;
        if (null != profilerRegistry) {
            pf = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETOPERATIONSTOUPDATEXCADSTRUCTURES_WITH_CONSOLIDATEDSTAMP_PATHS);
        }
        // The three maps are required, and a null one throws in the else branch. The paths map may
        // be null.
        if (iInstancesPerParentComponentId != null && iMappingComponentIdPerParentComponentId != null && iMappingComponentIdWithConsolidatedStamp != null) {
            if (null != mlogger && mlogger.isDebugEnabled()) {
                mlogger.debug("\t\t#### Entering ENOPSUXCADNavigationServices::getOperationsToUpdateXCADStructures ... ");
                mlogger.debug("\t\t\t\tInput InstancesPerParentComponentId size is  : " + iInstancesPerParentComponentId.size());
                mlogger.debug("\t\t\t\tInput MappingComponentIdPerParentComponentId size is  : " + iMappingComponentIdPerParentComponentId.size());
                mlogger.debug("\t\t\t\tInput MappingComponentIdWithConsolidatedStamp size is  : " + iMappingComponentIdWithConsolidatedStamp.size());
                if (iPathsPerParentForGettingOperations != null) {
                    mlogger.debug("\t\t\t\tInput PathsPerParentForGettingOperations size is  : " + iPathsPerParentForGettingOperations.size());
                }
            }
            // result
            Map<IENOXComponentId, List<IENOXOperationXCAD>> resultOperations = new HashMap<IENOXComponentId, List<IENOXOperationXCAD>>();
            //local
            Map<IENOXComponentId, List<List<String>>> localPidPathsPerENOXParent = new HashMap<IENOXComponentId, List<List<String>>>();
            Map<IENOXComponentId, List<String>> localParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects = new HashMap<IENOXComponentId, List<String>>();
            // generate operations update for each parent
            Iterator<Entry<IENOXComponentId, Map<String, Map<String, Object>>>> iInstancesPerParentComponentIdIter = iInstancesPerParentComponentId.entrySet().iterator();
            while (iInstancesPerParentComponentIdIter.hasNext()) {
                Entry<IENOXComponentId, Map<String, Map<String, Object>>> lInstancesPerParentComponentId = iInstancesPerParentComponentIdIter.next();
                //
                //parent component of root
                IENOXComponentId iNavigateParentComponentId = lInstancesPerParentComponentId.getKey();
                //
                //parent component of root : possible to have mapping component id different from parent component id
                IENOXComponentId lMappingComponentIdPerParentComponentId = iMappingComponentIdPerParentComponentId.get(iNavigateParentComponentId);
                //
                //get instances linked to parent component id
                Map<String, Map<String, Object>> lInstancesMap = lInstancesPerParentComponentId.getValue();
                //
                Map<String, IENOXComponentId> lInstancesComponentIdPerParentENOXComponentId = new HashMap<String, IENOXComponentId>();
                Map<String, IENOXInstanceId> lInstanceIdsPerParentENOXComponentId = new HashMap<String, IENOXInstanceId>();
                //
                //instanceMap key is instance PID and value information on instance as key/values
                Iterator<Entry<String, Map<String, Object>>> lInstancesMapIterator = null;
                // A parent with a null instance map still goes through the per-parent call with
                // empty maps and still gets a result entry.
                if (lInstancesMap != null) {
                    lInstancesMapIterator = lInstancesMap.entrySet().iterator();
                    while (lInstancesMapIterator.hasNext()) {
                        //get next entry 
                        Entry<String, Map<String, Object>> lInstanceMapEntry = lInstancesMapIterator.next();
                        //key is pid of instance
                        String lPid = lInstanceMapEntry.getKey();
                        //get properties of instance
                        Map<String, Object> lInstanceMap = lInstanceMapEntry.getValue();
                        //
                        //get corresponding ids
                        IENOXComponentId lInstanceOfComponentId = (IENOXComponentId) lInstanceMap.get("Is instance of component identifier");
                        // An instance lacking a component id, or an instance id, is left out of
                        // the matching map.
                        if (lInstanceOfComponentId != null) {
                            //key is PID VALUE is component id for this PID
                            lInstancesComponentIdPerParentENOXComponentId.put(lPid, lInstanceOfComponentId);
                        }
                        //
                        IENOXInstanceId lInstanceOfInstanceId = (IENOXInstanceId) lInstanceMap.get("Instance identifier");
                        if (lInstanceOfInstanceId != null) {
                            lInstanceIdsPerParentENOXComponentId.put(lPid, lInstanceOfInstanceId);
                        }
                    }
                }
                //
                //local paths for parent component 
                List<List<IENOXObjectId>> listENOXObjectIdRoots = null;
                // The paths map is optional; without it each parent is processed with null roots.
                if (iPathsPerParentForGettingOperations != null) {
                    listENOXObjectIdRoots = iPathsPerParentForGettingOperations.get(iNavigateParentComponentId);
                }
                // no mapping for all Ids case
                ArrayList<List<String>> lLocalPids = new ArrayList<List<String>>();
                List<String> lInstancePidHavingNoMappingAndPointingV5Objects = new ArrayList<String>();
                //
                if (pf != null) {
                    pf.startNested(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETOPERATIONSTOUPDATEXCADSTRUCTURE_MAPPING_MCES);
                }
                //call private method for one parent entry
                List<IENOXOperationXCAD> lResultList = this.getOperationsToUpdateXCADStructure(context,
                                iNavigateParentComponentId,
                                lInstancesComponentIdPerParentENOXComponentId,
                                lInstanceIdsPerParentENOXComponentId,
                                lMappingComponentIdPerParentComponentId,
                                listENOXObjectIdRoots,
                                lInstancePidHavingNoMappingAndPointingV5Objects,
                                lLocalPids);

                //local
                localPidPathsPerENOXParent.put(iNavigateParentComponentId, lLocalPids);

                //result
                resultOperations.put(iNavigateParentComponentId, lResultList);

                // no mapping for all Ids case
                if (lInstancePidHavingNoMappingAndPointingV5Objects.size() > 0) {
                    // Only parents with at least one flagged instance are recorded, so the MCES
                    // step below runs only when some instance was flagged.
                    localParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.put(iNavigateParentComponentId, lInstancePidHavingNoMappingAndPointingV5Objects);
                }

            }
            if (mlogger.isDebugEnabled()) {
                mlogger.debug("\t\t\t\tLocal ParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects size is  : " + localParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.size());
                mlogger.debug("\t\t\t\tLocal PidPathsPerENOXParent size is  : " + localPidPathsPerENOXParent.size());
            }
            //
            if (localPidPathsPerENOXParent != null && localPidPathsPerENOXParent.size() > 0) {
                if (localParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.size() > 0) {
                    //
                    // call IXCADMCESServices to check if concat of root Instances of local syndication paths at component Ids of map
                    // contains the same 3D objects than mcesList
                    if (iMappingComponentIdWithConsolidatedStamp.size() > 0 && iMappingComponentIdPerParentComponentId.size() > 0) {
                        // call to check if concatenation of paths leading to instance in error correspond to the same MCES
                        List<IXCADMCESPOD> mcesList = new ArrayList<IXCADMCESPOD>();
                        HashMap<String, IENOXComponentId> iInstanceId_componentId_Map = new HashMap<String, IENOXComponentId>();
                        if (pf != null) {
                            pf.startNested(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_CHECKMCES);
                        }

                        Boolean stampChecked = this.checkMCES(context,
                                        iMappingComponentIdPerParentComponentId,
                                        iMappingComponentIdWithConsolidatedStamp,
                                        localPidPathsPerENOXParent,
                                        mcesList, iInstanceId_componentId_Map);

                        // mapping component ids with null or empty stamp
                        List<IENOXComponentId> emptyStamps = new ArrayList<IENOXComponentId>();
                        // Empty stamps are collected whatever the check returned, and a single one
                        // is enough to trigger the deletion pass.
                        Iterator<IENOXComponentId> itMappingComponentIdWithConsolidatedStamp = iMappingComponentIdWithConsolidatedStamp.keySet().iterator();
                        while (itMappingComponentIdWithConsolidatedStamp.hasNext()) {
                            IENOXComponentId lComponentId = itMappingComponentIdWithConsolidatedStamp.next();
                            String lStamp = iMappingComponentIdWithConsolidatedStamp.get(lComponentId);
                            if (lStamp == null || lStamp.isEmpty()) {
                                emptyStamps.add(lComponentId);
                            }
                        }

                        // Deletions run when the MCES check fails or when any mapping component
                        // has a null or empty stamp. If the check passes and every stamp is
                        // filled, the per-parent operations are returned unchanged.
                        if (!stampChecked || emptyStamps.size() > 0) {

                            //
                            //delete objects from structure not found on MCES
                            //
                            Set<String> pidToDelete = new HashSet<String>();
                            Map<String, IENOXComponentId> parentComponentIdPerPid = new HashMap<String, IENOXComponentId>();
                            Map<String, IENOXComponentId> mappingComponentIdPerPid = new HashMap<String, IENOXComponentId>();
                            Map<IENOXComponentId, List<String>> mappingComponentIdPerPids = new HashMap<IENOXComponentId, List<String>>();

                            Iterator<IENOXComponentId> itLocalParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects = localParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.keySet().iterator();
                            while (itLocalParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.hasNext()) {

                                IENOXComponentId lParentComponentId = itLocalParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.next();
                                List<String> lInstancePidHavingNoMappingAndPointingV5Objects = localParentComponentIdWithInstancesPidHavingNoMappingAndPointingV5Objects.get(lParentComponentId);
                                pidToDelete.addAll(lInstancePidHavingNoMappingAndPointingV5Objects);
                                // A parent without an explicit mapping acts as its own mapping
                                // component. checkMCES uses the same fallback when it builds its
                                // reversed map, so the groups built here match the components it
                                // checked.
                                IENOXComponentId lMappingComponentId = lParentComponentId;
                                IENOXComponentId lMappingComponentIdForRoot = iMappingComponentIdPerParentComponentId.get(lParentComponentId);
                                if (lMappingComponentIdForRoot != null) {
                                    lMappingComponentId = lMappingComponentIdForRoot;
                                }

                                // A PID flagged under two parents keeps the parent and mapping
                                // component of whichever parent is iterated last, and HashMap
                                // order decides which one that is.
                                for (String currPid : lInstancePidHavingNoMappingAndPointingV5Objects) {
                                    parentComponentIdPerPid.put(currPid, lParentComponentId);
                                    mappingComponentIdPerPid.put(currPid, lMappingComponentId);
                                    List<String> pids = null;
                                    if (mappingComponentIdPerPids.containsKey(lMappingComponentId)) {
                                        pids = mappingComponentIdPerPids.get(lMappingComponentId);
                                    }
                                    else{
                                        pids = new ArrayList<String>();
                                        mappingComponentIdPerPids.put(lMappingComponentId, pids);
                                    }
                                    pids.add(currPid);
                                }
                            }
                            //
                            Iterator<IXCADMCESPOD> mcesListIt = mcesList.iterator();
                            // This is the first deletion pass. A PID gets a DELETE only when two
                            // things hold: the per-parent step flagged it, and some returned MCES
                            // lists it as a blocking object whose mod types include SUB. Flagged
                            // PIDs absent from every MCES are left alone here.
                            while (mcesListIt.hasNext()) {
                                IXCADMCESPOD mces = mcesListIt.next();

                                //SUB OBJECT => RESET
                                HashMap<String, List<IXCADMCESPOD.MOD_TYPES>> blockingMap = mces.getBlockingObjectsMap();
                                Iterator<Entry<String, List<IXCADMCESPOD.MOD_TYPES>>> blockingMapEntryIter = blockingMap.entrySet().iterator();
                                while (blockingMapEntryIter.hasNext()) {
                                    Entry<String, List<IXCADMCESPOD.MOD_TYPES>> blockingMapEntry = blockingMapEntryIter.next();
                                    List<IXCADMCESPOD.MOD_TYPES> modTypes = blockingMapEntry.getValue();
                                    // SUB
                                    if (modTypes.contains(IXCADMCESPOD.MOD_TYPES.SUB)) {
                                        String pidSub = blockingMapEntry.getKey();
                                        if (pidToDelete.contains(pidSub)) {
                                            mlogger.debug("\tAn XCAD Object from the input MCES can't be found in the current XCAD structure to save. It must be deleted  ...");

                                            // The instance id is built from the PID under the
                                            // ENOPSU model name. The operation carries the mapping
                                            // component id of that PID.
                                            IENOXInstanceId instanceIdtDeletedObject = ENOXServicesProvider.createInstanceId(ENOXDeclarations.sENOPSUModelName, pidSub);

                                            ENOPSUOperationXCAD operation = new ENOPSUOperationXCAD(instanceIdtDeletedObject, null, IENOXOperationXCAD.Kind.DELETE, mappingComponentIdPerPid.get(pidSub));
                                            IENOXComponentId parentComponentId = parentComponentIdPerPid.get(pidSub);
                                            List<IENOXOperationXCAD> operations = resultOperations.get(parentComponentId);
                                            // When the per-parent step returned no list for this
                                            // parent, the DELETE is dropped without notice.
                                            if (operations != null) {
                                                operations.add(operation);
                                            }
                                        }
                                    }
                                }
                            }

                            // This is the second deletion pass. Every flagged PID grouped under a
                            // mapping component with a null or empty stamp gets a DELETE, whatever
                            // the MCES list holds, because checkMCES skipped those components.
                            // Example: P1 maps to M, the stamp of M is empty, and P1 has flagged
                            // PIDs a and b; two DELETE operations are then added to the list of
                            // P1.
                            for (IENOXComponentId noMappingComponentId : emptyStamps) {
                                if (mappingComponentIdPerPids.containsKey(noMappingComponentId)) {
                                    List<String> pids = mappingComponentIdPerPids.get(noMappingComponentId);
                                    for (String currPid : pids) {
                                        mlogger.debug("\tAn XCAD Object from the input null or empty MCES can't be found in the current XCAD structure to save. It must be deleted  ...");

                                        IENOXInstanceId instanceIdtDeletedObject = ENOXServicesProvider.createInstanceId(ENOXDeclarations.sENOPSUModelName, currPid);

                                        ENOPSUOperationXCAD operation = new ENOPSUOperationXCAD(instanceIdtDeletedObject, null, IENOXOperationXCAD.Kind.DELETE, mappingComponentIdPerPid.get(currPid));
                                        IENOXComponentId parentComponentId = parentComponentIdPerPid.get(currPid);
                                        List<IENOXOperationXCAD> operations = resultOperations.get(parentComponentId);
                                        if (operations != null) {
                                            operations.add(operation);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return resultOperations;

        } else {
            throw new Exception("iInstancesPerParentComponentId, iMappingComponentIdPerParentComponentId and iMappingComponentIdWithConsolidatedStamp cannot be null");
        }
    }

    /**
     * 
     * @param iContext
     * @param iMappingComponentIdPerParentComponentId
     * @param iMappingComponentIdWithConsolidatedStamp
     * @param iPidPathsPerENOXParent
     * @param iMcesList
     * @param oPhysicalid_componentId_Map
     * @return
     * @throws Exception
     */
    private Boolean checkMCES(IENOXContext iContext, Map<IENOXComponentId, IENOXComponentId> iMappingComponentIdPerParentComponentId, Map<IENOXComponentId, String> iMappingComponentIdWithConsolidatedStamp, Map<IENOXComponentId, List<List<String>>> iPidPathsPerENOXParent, List<IXCADMCESPOD> iMcesList, Map<String, IENOXComponentId> oPhysicalid_componentId_Map) throws Exception {
        // The parameter is declared as IENOXContext, so this test fails only for a null context.
        // The casts below further require an ENOPSUContext.
        if (!(iContext instanceof IENOXContext)) {
            throw new Exception("Context object doesn't implement IENOXContext");
        }
        if (null == mXCADMCESServices && (null == iMappingComponentIdPerParentComponentId || null == iMappingComponentIdWithConsolidatedStamp || null == iPidPathsPerENOXParent || null == iMcesList)) {
            throw new Exception("One of expected argument is null");
        }

        if (null != mlogger && mlogger.isDebugEnabled()) {
            mlogger.debug("\t\t\t#### Entering ENOPSUXCADNavigationServices::checkMCES ... ");
            mlogger.debug("\t\t\t\tInput MappingComponentIdPerParentComponentId size is : " + iMappingComponentIdPerParentComponentId.size());
            mlogger.debug("\t\t\t\tInput MappingComponentIdWithConsolidatedStamp size is  : " + iMappingComponentIdWithConsolidatedStamp.size());
            mlogger.debug("\t\t\t\tInput PidPathsPerENOXParent size is  : " + iPidPathsPerENOXParent.size());
        }
        // no check if no Mapping
        if (iMappingComponentIdPerParentComponentId.size() == 0 || iMappingComponentIdWithConsolidatedStamp.size() == 0 ||
                        iPidPathsPerENOXParent.size() == 0) {
            return true;
        }
        //
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler pf = null;
        if (null != profilerRegistry) {
            pf = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_CHECKMCES);
        }
        //
        Context lSecondaryContext = ((ENOPSUContext) iContext).getSecondaryContext();
        String lCadOrigin = ((ENOPSUContext) iContext).getCADOrigin();
        Map<IENOXComponentId, List<IENOXComponentId>> lMappingComponentIdPerParentComponentIdReversed = new HashMap<IENOXComponentId, List<IENOXComponentId>>();
        //Reverse map for thanks to mapping component id get parent component ids
        Iterator<IENOXComponentId> itParentComponentId = iMappingComponentIdPerParentComponentId.keySet().iterator();
        while (itParentComponentId.hasNext()) {
            IENOXComponentId lParentComponentId = itParentComponentId.next();
            IENOXComponentId lMappingComponentId = iMappingComponentIdPerParentComponentId.get(lParentComponentId);
            // Several parents may share one mapping component, and a parent with no mapping stands
            // for itself. Example: P1 to M, P2 to M and P3 to null give M to [P1, P2] and P3 to
            // [P3], so one representation check covers both P1 and P2.
            if (lMappingComponentId == null) {
                lMappingComponentId = lParentComponentId;
            }
            List<IENOXComponentId> lParentComponentIds = lMappingComponentIdPerParentComponentIdReversed.get(lMappingComponentId);
            //
            if (lParentComponentIds == null) {
                lParentComponentIds = new ArrayList<IENOXComponentId>();
                lMappingComponentIdPerParentComponentIdReversed.put(lMappingComponentId, lParentComponentIds);
            }
            lParentComponentIds.add(lParentComponentId);
        }

        //
        //iteration on mapping component id / reversed 
        Iterator<IENOXComponentId> lMappingComponentIdPerParentComponentIdReverseIter = lMappingComponentIdPerParentComponentIdReversed.keySet().iterator();

        //note 
        // - MCES needs representation for which XCAD file associated
        // - components are used for getting representations with XCAD file
        Map representationRootNodes = new HashMap();
        Map representationStampPairs = new HashMap();
        Iterator<IENOXComponentId> itReverseParent = null;
        while (lMappingComponentIdPerParentComponentIdReverseIter.hasNext()) {
            IENOXComponentId lMappingComponentId = lMappingComponentIdPerParentComponentIdReverseIter.next();
            //get consolidated stamp for this component
            String lMappingConsolidatedStamp = iMappingComponentIdWithConsolidatedStamp.get(lMappingComponentId);
            //
            if (lMappingConsolidatedStamp != null && !lMappingConsolidatedStamp.isEmpty()) {
                INavBusObject lRepresentation = null;
                INavBusObject lComponentNavBusObject = (INavBusObject) createNavBusFromObjectId(iContext, lMappingComponentId);
                List<INavBusObject> lComponents = new ArrayList<INavBusObject>();
                lComponents.add(lComponentNavBusObject);
                // representation holding the XCAD file, per input component
                Map lRepresentationsPerComponent = mPrdXCADNavigationServices.getRepresentationsWithXCADFileAllInputs(lSecondaryContext,
                                lComponents, lCadOrigin);
                if (lRepresentationsPerComponent != null) {
                    lRepresentation = (INavBusObject) lRepresentationsPerComponent.get(lComponentNavBusObject);
                }
                // A stamped mapping component without a representation holding an XCAD file stops
                // the whole check with an exception instead of being skipped.
                if (lRepresentation == null) {
                    throw new Exception("No mapping owner found for object: " + lMappingComponentId.getPublicId());
                }
                String lPhysicalid = ((IOxIdentifiable) lRepresentation).getOxid().getPhysicalid();
                // The output map is keyed by the physical id of the representation, not by the
                // component id.
                if (oPhysicalid_componentId_Map != null) {
                    oPhysicalid_componentId_Map.put(lPhysicalid, lMappingComponentId);
                }
                List navBusTrees = new ArrayList();
                itReverseParent = lMappingComponentIdPerParentComponentIdReversed.get(lMappingComponentId).iterator();
                while (itReverseParent.hasNext()) {
                    IENOXComponentId lENOXParentComponentId = itReverseParent.next();
                    final List<List<String>> pidsList = iPidPathsPerENOXParent.get(lENOXParentComponentId);
                    // A parent missing from the path map is skipped, but a parent present with an
                    // empty list throws. getOperationsToUpdateXCADStructures puts an entry in that
                    // map for every input parent. So a mapped parent with a stamp whose local path
                    // list came back empty aborts the whole call here.
                    if (pidsList == null) {
                        continue;
                    }
                    if (pidsList.size() == 0) {
                        //Should never happened so it is a case of error
                        throw new Exception("No local paths found for parent object: " + lENOXParentComponentId.getPublicId());
                    }
                    //must return only one navbustreelist
                    if (pf != null) {
                        pf.startNested(PROFILING_IPRDXCADOPENSERVICES_CREATENAVBUSTREEFROMPIDLISTS);
                    }
                    mlogger.debug("\t\t\t\t\t\t## Call IPrdXCADOpenServices.createNavBusTreeListFromPidLists");
                    List lCurrentNavBusTreeList = mPrdXCADOpenServices.createNavBusTreeListFromPidLists(lSecondaryContext, pidsList);
                    // All local paths of one parent must build exactly one tree. Its root joins
                    // the roots of the other parents that share this mapping component, all under
                    // the same representation.
                    if (lCurrentNavBusTreeList == null || lCurrentNavBusTreeList.size() != 1) {
                        throw new Exception("Failed to build NavBusTreeList: null or size different from 1");
                    }
                    INavBusTree tree = (INavBusTree) lCurrentNavBusTreeList.get(0);
                    if (null == tree) {
                        throw new Exception("Failed to build NavBusTree");
                    }
                    navBusTrees.add(tree.getTreeRoot());
                }
                //
                //add representation and stamp if found
                if (!navBusTrees.isEmpty()) {
                    representationRootNodes.put(lRepresentation, navBusTrees);
                    representationStampPairs.put(lRepresentation, lMappingConsolidatedStamp);
                }
            }
        }
        //
        //mcesList returned by checkMCES
        if (pf != null) {
            pf.startNested(PROFILING_IXCADMCESSERVICES_CHECKMCES);
        }
        mlogger.debug("\t\t\t\t\t\t\tCall  IXCADMCESServices.checkMCES ...");
        // iMcesList is handed to the service, and the caller reads it afterwards for the SUB
        // blocking objects. Both raw maps are keyed by representation: one holds the list of tree
        // roots, the other the consolidated stamp.
        return mXCADMCESServices.checkMCES(((ENOPSUContext) iContext).getSecondaryContext(), representationRootNodes, representationStampPairs, iMcesList);
    }

    /**
     * isXCADComponent
     * @param iContext
     * @param object
     * @return
     * @throws Exception
     */
    private Map<String, Boolean> isXCADComponent(IENOXContext iContext, INavBusObject object) throws Exception {
        // Returns a map whose "isXCADComponent" key is always set. "isDrawing" is put, as true,
        // only for type id 3 objects of the drawing type, so its absence means false. Objects with
        // a type id other than 1 or 3 keep the default true, and a null object gives false.
        Boolean lIsXCADComponent = true;//default ? true
        Map<String, Boolean> lResult = new HashMap<String, Boolean>();
        Context lSecondaryContext = ((ENOPSUContext) iContext).getSecondaryContext();
        //
        if (object != null) {
            //
            String itfTypeName = ((IOxIdentifiable) object).getOxid().getType();
            //after unicornification we don't need to transform type internal to ENOVIA to get unicorn type
            int unicornTypeId = PLMDictionaryServices.getUnicornCoreType(lSecondaryContext, itfTypeName);
            //
            Map<IPLMDictionaryPublicAttributeItf, Object> lAttributesMap = mAttributesAccess.getAllNavBusPublicAttributes(lSecondaryContext, object);
            //
            IPLMDictionaryPublicItf lDictionaryPublicItf = new IPLMDictionaryPublicFactory().getDictionary();
            if (unicornTypeId == 1) {
                // Because of the empty seed, a missing attribute or a null attribute map ends as
                // not an XCAD component.
                Object lAttributeValue = "";
                if (lAttributesMap != null) {
                    Iterator<IPLMDictionaryPublicAttributeItf> lAttributesIter = lAttributesMap.keySet().iterator();
                    while (lAttributesIter.hasNext()) {
                        IPLMDictionaryPublicAttributeItf lIPLMDictionnaryAttribute = lAttributesIter.next();
                        // The loop does not stop at the first match, so if several attributes
                        // share the name, the last one iterated wins.
                        if (lIPLMDictionnaryAttribute.getName().equals(ENOPSUDeclarations.CADORIGIN_ATTR_NAME_WITHOUTEXT)) {
                            lAttributeValue = lAttributesMap.get(lIPLMDictionnaryAttribute);
                        }
                    }
                }
                if (lAttributeValue != null && !(lAttributeValue instanceof PLMQLNULL)) {
                    String lAttributeStrValue;
                    // Only the first element of a multi-valued attribute counts. An empty array or
                    // a non-String first element is caught and gives false. A null first element
                    // passes the cast and leaves the default true.
                    if (lAttributeValue instanceof Object[]) {
                        try {
                            lAttributeStrValue = (String) (((Object[]) lAttributeValue)[0]);
                            if (lAttributeStrValue != null) {
                                if (lAttributeStrValue.isEmpty()) {
                                    lIsXCADComponent = false;
                                }
                            }
                        } catch (Exception e) {
                            //Forced to do cast if object returned is an array of null
                            //example => [Ljava.lang.String;@favf3e
                            lIsXCADComponent = false;
                        }
                    } else {
                        // A single value that is not a String is not caught here, and the
                        // ClassCastException leaves the method.
                        lAttributeStrValue = (String) lAttributeValue;
                        if (lAttributeStrValue != null) {
                            if (lAttributeStrValue.isEmpty()) {
                                lIsXCADComponent = false;
                            }
                        }
                    }
                } else {
                    lIsXCADComponent = false;
                }
            } else if (unicornTypeId == 3) {
                // The drawing flag is set before the origin test, so a drawing can be reported
                // with isXCADComponent false.
                if (lDictionaryPublicItf.isKindOfType(lSecondaryContext, itfTypeName, ENOPSUDeclarations.OOTB_TYPE_DRAWING)) {
                    lResult.put("isDrawing", true);
                }
                Object lAttributeValue = "";
                if (lAttributesMap != null) {
                    Iterator<IPLMDictionaryPublicAttributeItf> lAttributesIter = lAttributesMap.keySet().iterator();
                    while (lAttributesIter.hasNext()) {
                        IPLMDictionaryPublicAttributeItf lIPLMDictionnaryAttribute = lAttributesIter.next();
                        if (lIPLMDictionnaryAttribute.getName().equals(ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME_WITHOUTEXT)) {
                            lAttributeValue = lAttributesMap.get(lIPLMDictionnaryAttribute);
                        }
                    }
                }
                if (lAttributeValue != null && !(lAttributeValue instanceof PLMQLNULL)) {
                    // This branch has no array handling, so an array value throws
                    // ClassCastException out of the method.
                    String lAttributeStrValue = (String) lAttributeValue;
                    if (lAttributeStrValue != null) {
                        if (lAttributeStrValue.isEmpty()) {
                            lIsXCADComponent = false;
                        }
                    }
                } else {
                    lIsXCADComponent = false;
                }
            }
        } else {
            lIsXCADComponent = false;
        }
        lResult.put("isXCADComponent", lIsXCADComponent);
        return lResult;
    }

    /**
     * isXCADComponentNotDrawing : return true is object is component (sustype transform to authoring) and not a drawing
     * @param iContext
     * @param object
     * @return
     * @throws Exception
     */
    private Boolean isXCADComponentNotDrawing(IENOXContext iContext, INavBusObject object) throws Exception {
        // The drawing test comes first, whatever the type id, so any drawing gives false.
        // Otherwise the rules match isXCADComponent: type id 1 reads the CAD origin attribute and
        // type id 3 the CAD file origin attribute. Other types stay true, and a null object gives
        // false.
        Boolean lIsXCADComponent = true;//default ? true
        Context lSecondaryContext = ((ENOPSUContext) iContext).getSecondaryContext();
        //
        if (object != null) {
            String itfTypeName = ((IOxIdentifiable) object).getOxid().getType();
            //after unicornification we don't need to transform type internal to ENOVIA to get unicorn type
            int unicornTypeId = PLMDictionaryServices.getUnicornCoreType(lSecondaryContext, itfTypeName);
            //
            final Map<IPLMDictionaryPublicAttributeItf, Object> attributesMap = mAttributesAccess.getAllNavBusPublicAttributes(lSecondaryContext, object);
            //
            IPLMDictionaryPublicItf lDictionaryPublicItf = new IPLMDictionaryPublicFactory().getDictionary();
            if (lDictionaryPublicItf.isKindOfType(lSecondaryContext, itfTypeName, ENOPSUDeclarations.OOTB_TYPE_DRAWING)) {
                //if type is drawing, return false
                //drawing is not an XCAD component
                lIsXCADComponent = false;
            } else if (unicornTypeId == 1) {
                Object lAttributeValue = "";
                if (attributesMap != null) {
                    Iterator<IPLMDictionaryPublicAttributeItf> lAttributesIter = attributesMap.keySet().iterator();
                    while (lAttributesIter.hasNext()) {
                        final IPLMDictionaryPublicAttributeItf currAttr = lAttributesIter.next();
                        if (currAttr.getName().equals(ENOPSUDeclarations.CADORIGIN_ATTR_NAME_WITHOUTEXT)) {
                            lAttributeValue = attributesMap.get(currAttr);
                        }
                    }
                }
                if (lAttributeValue != null && !(lAttributeValue instanceof PLMQLNULL)) {
                    final String lAttributeStrValue;
                    if (lAttributeValue instanceof Object[]) {
                        try {
                            // The same first-element rule applies: an empty array or a non-String
                            // element gives false, and a null element keeps true.
                            lAttributeStrValue = (String) (((Object[]) lAttributeValue)[0]);
                            if (lAttributeStrValue != null) {
                                if (lAttributeStrValue.isEmpty()) {
                                    lIsXCADComponent = false;
                                }
                            }
                        } catch (Exception e) {
                            //Forced to do cast if object returned is an array of null
                            //example => [Ljava.lang.String;@favf3e
                            lIsXCADComponent = false;
                        }
                    } else {
                        //if attr value string is empty don't consider object as an xcad component
                        lAttributeStrValue = (String) lAttributeValue;
                        if (lAttributeStrValue != null) {
                            if (lAttributeStrValue.isEmpty()) {
                                lIsXCADComponent = false;
                            }
                        }
                    }
                } else {
                    lIsXCADComponent = false;
                }
            } else if (unicornTypeId == 3) {
                Object lAttributeValue = "";
                if (attributesMap != null) {
                    Iterator<IPLMDictionaryPublicAttributeItf> lAttributesIter = attributesMap.keySet().iterator();
                    while (lAttributesIter.hasNext()) {
                        final IPLMDictionaryPublicAttributeItf currAttr = lAttributesIter.next();
                        if (currAttr.getName().equals(ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME_WITHOUTEXT)) {
                            lAttributeValue = attributesMap.get(currAttr);
                        }
                    }
                }
                if (lAttributeValue != null && !(lAttributeValue instanceof PLMQLNULL)) {
                    final String lAttributeStrValue = (String) lAttributeValue;
                    if (lAttributeStrValue != null) {
                        if (lAttributeStrValue.isEmpty()) {
                            lIsXCADComponent = false;
                        }
                    }
                } else {
                    lIsXCADComponent = false;
                }
            }
        } else {
            lIsXCADComponent = false;
        }
        return lIsXCADComponent;
    }

    @Override
    public String getXCADAuthoringFileName(final IENOXContext iContext,
                                           final IENOXComponentId iXCADComponentId) throws Exception {
        // This value is returned unchanged when the service gives no file name entry for this
        // component.
        String returnedFileName = ENOPSUDeclarations.INITIALIZATION_STRING;

        try {

            // performance
            ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
            Profiler pf = null;
            if (null != profilerRegistry) {
                pf = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETXCADAUTHORINGFILENAME);
            }

            // need context and CAD Origin
            Context lSecondaryContext = ((ENOPSUContext)iContext).getSecondaryContext();
            String cadOrigin = ((ENOPSUContext)iContext).getCADOrigin();

            // get the navbus object from the component id
            INavBusObject navbusObject = (INavBusObject) createNavBusFromObjectId(iContext, iXCADComponentId);

            // The services take a list of inputs and answer per input, so a single-element list is
            // passed.
            List<INavBusObject> objectsIn = Arrays.asList(navbusObject);

            // get authoring file rep from xcad component
            Map mapRepresentations = mPrdXCADNavigationServices.getRepresentationsWithXCADFileAllInputs(
                lSecondaryContext,
                objectsIn,
                cadOrigin);

            // call service
            // retrieve the file name
            if (pf != null) {
                pf.startNested(ENOPSUDeclarations.PROFILING_IPRDXCADOPENSERVICES_GETXCADAUTHORINGFILEMD5ANDFILENAME);
            }
            Map mapFilename = mPrdXCADOpenServices.getXCADAuthoringFileMD5AndFilename(lSecondaryContext, mapRepresentations);

            if (mapFilename!=null && mapFilename.containsKey(navbusObject)) {
                // The service result is keyed by the input navbus object, and the "Filename" entry
                // of its map value is returned.
                returnedFileName= (String) ((HashMap) mapFilename.get(navbusObject)).get("Filename");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return returnedFileName;
    }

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
        Context ctx=((ENOPSUContext)iContext).getSecondaryContext();
        String fTypePackage = PLMDictionaryServices.getCustoFromType(ctx, iSearchObjectType);
        if (null != fTypePackage) {
          // build search statement
          StringBuilder fStatement = new StringBuilder("SELECT T0.PLMID, T0.PLM_ExternalID FROM " + fTypePackage + "/" + iSearchObjectType + " T0 ");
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
              if (fAttrValue.indexOf('\'') >= 0) {
                throw new Exception("search request failed : attribute value contains a quote character");
              }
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
  
              Object fLogId = fResultSet.getRowValue(fTypePackage + "/" + iSearchObjectType + ".PLMID");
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
          // the failure is reported to the caller
          throw e;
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
					Map<String, String> physicalIdToLogicalId = new HashMap<String, String>();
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
						physicalIdToLogicalId.put(busObjectWithSel.getSelectData("physicalid"), busObjectWithSel.getSelectData("logicalid"));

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
								for (String sStreamKind : sKeys)
								{
									IStreamInformation iStreamInformation = streams.get(sStreamKind);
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
										//
										String sStreamName = null;
										String sProjectionfileType3 = null;
										String sProjectionfileNameWithoutType = null;
										String sFileSize = null;
										String sFileChecksum = null;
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
										//
										// Linkable streams get an explicit format
										String sTargetStreamKind2=null;
										// Only linkable streams get a target kind. It is null for
										// authoring and visu.
										if(sStreamKind.equals("Linkable")){
											sTargetStreamKind2="FMTLINKABLE";
										}
										//
										ENOXStreamInformation iNewStreamInformation = new ENOXStreamInformation(sStreamName, sNewOid, sStreamKind, sTargetStreamKind2, sProjectionfileNameWithoutType, sProjectionfileType3,sFileChecksum, sFileSize,  isSynchroStatus, iIENOXComponentId, sRepRole,isV5Folder);
										streamInfoList.add(iNewStreamInformation);
									}
								}// for (String sStreamKind : sKeys)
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
										
										ENOXStreamInformation iNewStreamInformation = new ENOXStreamInformation(sStreamName, sNewOid, sStreamKind, sTargetStreamKind2, sProjectionfileNameWithoutType, sProjectionfileType3,sFileChecksum, sFileSize,  isSynchroStatus,iIENOXComponentId,sRepRole,isV5Folder2,sstreamId);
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

	/**
	 * Retrieves the ENOX properties of the given paths and completes them with the XCAD properties
	 * of the CAD master (taken from the parameters, or else from the context's CAD origin).
	 * Returns null when no CAD master is known.
	 */
	@Override
	public Map<IENOXObjectId, Map<String, Object>> getENOXProperties(IENOXContext context,
			List<List<IENOXObjectId>> paths, Map<String, List<String>> internalAttributes,
			Map<String, List<String>> userAttributesPerRealType, Map<String, Object> parameters) throws Exception
	{
		mlogger.entry();
		// A null context also fails this test, so it throws as well.
		if (!(context instanceof IENOXContext)) {
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		if (null == paths) {
			throw new Exception("List of input paths is null");
		}
		if (internalAttributes == null) {
			throw new Exception("Requested Internal attributes list can not be null");
		}
		if (mlogger.isDebugEnabled()) {
			mlogger.debug("\t\t\t#### Entering ENOPSUXCADNavigationServices::getENOXProperties with list ... ");
			mlogger.debug("\t\t\t\tInput path size is : " + paths.size());
			if (userAttributesPerRealType != null) {
				mlogger.debug("\t\t\t\tInput UserAttributesPerRealtype size is :{}", Integer.valueOf(userAttributesPerRealType.size()));
				mlogger.debug("\t\t\t\tInput UserAttributesPerRealtype is : {} ", userAttributesPerRealType);
			}
			if (parameters != null) {
				mlogger.debug("\t\t\t\tInput Parameters size is  : " + parameters.size());
			}
		}
		ProfilerRegistry threadContextInstance = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (threadContextInstance != null) {
			profiler = threadContextInstance.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETENOXPROPERTIES_BULK_USERATTRIBUTES);
		}
		// The CAD master given in the parameters overrides the one of the context
		String cadOrigin = ((ENOPSUContext) context).getCADOrigin();
		if (parameters != null) {
			String cadMaster = (String) parameters.get(ENOXDeclarations.sCADMasterParameter);
			if (cadMaster != null) {
				cadOrigin = cadMaster;
			}
		}
		if (null == cadOrigin) {
			return null;
		}
		// An empty CAD origin counts as a missing one. No properties are loaded at all, and the
		// caller gets null rather than an empty map.
		if (cadOrigin.isEmpty()) {
			return null;
		}
		mlogger.debug("\t\t\t\tCAD Master is : " + cadOrigin);
		// Switches the inherited attribute name mappings to the XCAD dictionaries. This instance
		// state stays set after the call returns.
		_dicoRefAttrMapping = ENOPSUDictionary.XCAD_ATTR_NAMES;
		_dicoInstAttrMapping = ENOPSUDictionary.XCAD_ATTR_NAMES_INST;
		mlogger.debug("\t\t\t\t## Call ENOXNavigationServices.getPropertiesAndOperationsXCAD ... ");
		// Shared by the ENOX load and the XCAD load below, which both receive the same set and
		// map.
		HashSet loadedIds = new HashSet<>();
		HashMap loadedData = new HashMap<>();
		if (profiler != null) {
			profiler.startNested(PROFILING_GETENOXPROPERTIES_BULK_USERATTRIBUTES_LOADED);
		}
		Map enoxProperties = getENOXProperties(context, paths, internalAttributes, userAttributesPerRealType, parameters, loadedIds, loadedData);
		// Index the path elements by their public id
		Map idsByPublicId = new HashMap<>();
		for (List<IENOXObjectId> path : paths) {
			List<String> pathPublicIds = new ArrayList<>();
			for (IENOXObjectId id : path) {
				String publicId = id.getPublicId();
				pathPublicIds.add(publicId);
				// A public id found in several paths keeps the id object of its last occurrence.
				idsByPublicId.put(publicId, id);
			}
		}
		if (profiler != null) {
			profiler.startNested(PROFILING_GETPXCADROPERTIES_BULK_USERATTRIBUTES);
		}
		// Gets the ENOX result map and the public id index built above, so it must run after both.
		getXCADProperties(context, cadOrigin, internalAttributes, parameters, enoxProperties, loadedIds, idsByPublicId, loadedData);
		if (parameters != null) {
			// Completion with generic modeler properties only runs when the caller passes ids per
			// type under this parameter.
			Map idsPerType = (Map) parameters.get(ENOXDeclarations.sCompleteWithGenericModelerXCADPropertiesParameter);
			if (idsPerType != null) {
				completeWithGenericModelerXCADPropertiesPerType(context, idsPerType, enoxProperties);
			}
		}
		mlogger.debug("\t\t\t#### Exit ENOPSUXCADNavigationServices::getENOXProperties.");
		return enoxProperties;
	}

	/**
	 * Returns, for each given product, the ECs it belongs to.
	 */
	public Map<IENOXComponentId, List<IENOXComponentId>> getXCADECs(Object context, List<IENOXComponentId> products)
			throws Exception
	{
		if (!(context instanceof IENOXContext)) {
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		Map result = new HashMap<>();
		ProfilerRegistry threadContextInstance = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (threadContextInstance != null) {
			profiler = threadContextInstance.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETXCADECS);
		}
		ArrayList<String> publicIds = new ArrayList<>();
		// Public ids keep the input order, and duplicates are kept.
		for (IENOXComponentId id : products) {
			publicIds.add(id.getPublicId());
		}
		IVPLMXCADECNav ecModeler = ((ENOPSUContext) context).getECModeler();
		if (profiler != null) {
			profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETXCADECS);
		}
		Map ecsByProduct = ecModeler.GetECsFromProducts(((ENOPSUContext) context).getSecondaryContext(), publicIds);
		// A null answer from the modeler gives an empty map. Products the modeler does not report
		// are absent from the result.
		if (ecsByProduct != null) {
			for (Map.Entry entry : (Set<Map.Entry>) ecsByProduct.entrySet()) {
				List ecIds = new ArrayList<>();
				for (String ecPublicId : (List<String>) entry.getValue()) {
					// Keys and values are rebuilt from public ids in the ENOPSU model rather than
					// reusing the input ids.
					ecIds.add(ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, ecPublicId));
				}
				result.put(ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,
						(String) entry.getKey()), ecIds);
			}
		}
		return result;
	}

	/**
	 * Tells, for each given component, whether it is an EC.
	 */
	public Map<IENOXComponentId, Boolean> isEC(Object context, List<IENOXComponentId> components) throws Exception
	{
		if (!(context instanceof IENOXContext)) {
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		Map result = new HashMap<>();
		ProfilerRegistry threadContextInstance = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (threadContextInstance != null) {
			profiler = threadContextInstance.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_ISEC);
		}
		ArrayList<String> publicIds = new ArrayList<>();
		// Public ids keep the input order, and duplicates are kept.
		for (IENOXComponentId id : components) {
			publicIds.add(id.getPublicId());
		}
		IVPLMXCADECNav ecModeler = ((ENOPSUContext) context).getECModeler();
		if (profiler != null) {
			profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_ISEC);
		}
		Map ecFlags = ecModeler.isEC(((ENOPSUContext) context).getSecondaryContext(), publicIds);
		// A null answer gives an empty map. Components the modeler does not report get no entry,
		// not false.
		if (ecFlags != null) {
			for (Map.Entry entry : (Set<Map.Entry>) ecFlags.entrySet()) {
				result.put(ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,
						(String) entry.getKey()), (Boolean) entry.getValue());
			}
		}
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getXCADProperties(IENOXContext iContext, String cadOrigin,
			Map<String, List<String>> entityAttributes, Map<String, Object> attributeParameters,
			Map<IENOXObjectId, Map<String, Object>> propertiesById, Set<IENOXObjectId> objectIds,
			Map<String, IENOXObjectId> objectIdsByKey, Map<String, INavBusConnection> connectionsByKey)
			throws Exception {

		if (null == cadOrigin) {
			throw (new Exception("cad Origin cannot be null"));
		}
		mlogger.debug("\t\t\t\t\t\tCADOrigin is not null ...");
		ProfilerRegistry profileregistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profileregistry != null) {
			profiler = profileregistry.get(PROFILING_GETPXCADROPERTIES_BULK_USERATTRIBUTES);
		}

		Context secondaryCtx = ((ENOPSUContext) iContext).getSecondaryContext();

		boolean withIntentedList = false;
		if (attributeParameters != null) {
			Boolean withIntendedListParam = (Boolean) attributeParameters
					.get(ENOXDeclarations.sAttributesRequestWithIntentedListParameter);
			if (withIntendedListParam != null) {
				withIntentedList = withIntendedListParam.booleanValue();
			}
		}

		// Map internal attribute names to Platform Schema counterparts
		ENOPSUNavigationServices.AttributesMapping attributesMapping = buildPSUAttributesFromEnoxInternalAttributes(
				entityAttributes, withIntentedList);

		Collection<String> compAttrs = attributesMapping
				.getRequestedDbAttributes(ENOPSUNavigationServices.EAttributeKind.COMPONENT);
		Collection<String> instAttrs = attributesMapping
				.getRequestedDbAttributes(ENOPSUNavigationServices.EAttributeKind.INSTANCE);

		if (instAttrs.contains(ENOPSUDeclarations.CADUUID_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.CADUUID_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.CAD_FILE_VERSION_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.CAD_VERSION_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.V_XCADExposedPLMParameterSetDefinition_ATTR_NAME)
				|| instAttrs.contains(ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME)
				|| instAttrs.contains(ENOPSUDeclarations.DOCID_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.CONSOLIDATEDSTAMP_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.PROJECTION_FILENAME_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.HASHCODE_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.VISU_HASHCODE_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.LINKABLE_HASHCODE_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.AUTHFILESIZE_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.VISUFILESIZE_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.LINKABLEFILESIZE_ATTR_NAME)
				|| compAttrs.contains(ENOPSUDeclarations.INDIVIDUALXCADSYNCHROSTAMP_ATTR_NAME)) {
			// Do ALL Lateral calls to Shape Supply in bulk before we iterate over all
			// Components
			Set<INavBusObject> compNavBusObjList = new HashSet<INavBusObject>();
			Map<String, Set<INavBusObject>> mappingOwnerNavBusByCadOrigin = new HashMap<String, Set<INavBusObject>>();
			Set<INavBusObject> mappingOwnerNavBusSetToCreate = new HashSet<INavBusObject>();
			Set<INavBusObject> mappingOwnerNavBusSetWhenNoCADOrigin = new HashSet<INavBusObject>();

			for (IENOXObjectId objectId : objectIds) {
				if (objectId instanceof ENOPSUComponentId) {
					INavBusObject compNavBusObj = (INavBusObject) ((ENOPSUComponentId) objectId).getINavBus();
					compNavBusObjList.add(compNavBusObj);
					Map<String, IENOXProperty> internalAttributesForObject = (Map<String, IENOXProperty>) propertiesById
							.get(objectId).get("InternalAttributes");
					String cadOriginOfComponent = null;
					if (internalAttributesForObject.containsKey(ENOXDeclarations.sCADOrigin)) {
						cadOriginOfComponent = internalAttributesForObject.get(ENOXDeclarations.sCADOrigin)
								.getPropertyValue();
					} else if (internalAttributesForObject.containsKey(ENOXDeclarations.sCADFileOrigin)) {
						cadOriginOfComponent = internalAttributesForObject.get(ENOXDeclarations.sCADFileOrigin)
								.getPropertyValue();
					} else if (internalAttributesForObject.containsKey(ENOXDeclarations.sCADMaster)) {
						cadOriginOfComponent = internalAttributesForObject.get(ENOXDeclarations.sCADMaster)
								.getPropertyValue();
					}
					
					// "\u0007" separates the values of a multivalued attribute
					if (null != cadOriginOfComponent && cadOriginOfComponent.contains("\u0007")) {
						throw (new Exception("The CadOrigin value of " + objectId.getPublicId()
								+ " cannot be multivalued"));
					}
					if (((ENOPSUContext) iContext).isXCADContext()) {
						mappingOwnerNavBusByCadOrigin.put(cadOrigin, compNavBusObjList);
						if(cadOriginOfComponent!=null && !cadOriginOfComponent.equals(cadOrigin)){
							mappingOwnerNavBusSetToCreate.add(compNavBusObj);
						}
						if(cadOriginOfComponent==null || cadOriginOfComponent.isEmpty()) {
							mappingOwnerNavBusSetWhenNoCADOrigin.add(compNavBusObj);
						}
					
					} else {
						if (!mappingOwnerNavBusByCadOrigin.containsKey(cadOriginOfComponent)
								&& null != cadOriginOfComponent) {
							mappingOwnerNavBusByCadOrigin.put(cadOriginOfComponent, new HashSet<INavBusObject>());
						}
						if (mappingOwnerNavBusByCadOrigin.containsKey(cadOriginOfComponent)) {
							mappingOwnerNavBusByCadOrigin.get(cadOriginOfComponent).add(compNavBusObj);
						}
						if (mappingOwnerNavBusByCadOrigin.isEmpty()
								&& !internalAttributesForObject.containsKey(ENOXDeclarations.sCADOrigin)
								&& !internalAttributesForObject.containsKey(ENOXDeclarations.sCADMaster)) {
							mappingOwnerNavBusByCadOrigin.put(cadOrigin, compNavBusObjList);
						}
					}
				}
			}

			Map<String, Map<INavBusObject, INavBusObject>> mappingOwnerNavBusByCadOriginRet = new HashMap<String, Map<INavBusObject, INavBusObject>>();
			Map<INavBusObject, INavBusObject> mappingOwnerNavBusByCadOriginRetSetFiltered = new HashMap<INavBusObject, INavBusObject>();
			new ArrayList<INavBusObject>();
			
			if (!mappingOwnerNavBusByCadOrigin.isEmpty()) {
				// Get the representations of the components, one call per CAD origin
				for (Entry<String, Set<INavBusObject>> mappingOwnerNavBusByCadOriginEntry : mappingOwnerNavBusByCadOrigin
						.entrySet()) {
					ArrayList<INavBusObject> tmpSSInputs = new ArrayList<INavBusObject>(mappingOwnerNavBusByCadOriginEntry.getValue());
					String cadOriginStr = mappingOwnerNavBusByCadOriginEntry.getKey();
					mlogger.debug("\t\t\t\t\t\tGetting  MappingOwnerNavBus for object with CadOrigin "+cadOriginStr + " ...");
					mappingOwnerNavBusByCadOriginRet.put(cadOriginStr,
							mPrdXCADNavigationServices.getRepresentationsWithXCADFileAllInputs(secondaryCtx, tmpSSInputs,
									cadOriginStr));
				}
				
				if(mappingOwnerNavBusSetToCreate.size()!=0){				
					ArrayList<INavBusObject> tmpSSInputs = new ArrayList<INavBusObject>(mappingOwnerNavBusSetToCreate);		
					mappingOwnerNavBusByCadOriginRetSetFiltered = mPrdXCADNavigationServices
							.getRepresentationsWithXCADFileAllInputs(secondaryCtx, tmpSSInputs, "");
				}	
				
				if(mappingOwnerNavBusSetWhenNoCADOrigin.size()!=0){			
					Map<String,INavBusObject> mappingOwnerNavBusSetWhenNoCADOriginShapeRefMapFiltered =  new HashMap<String,INavBusObject>();
					for(INavBusObject noCADOriginComponent : mappingOwnerNavBusSetWhenNoCADOrigin){		
						Oxid componentOxid = (((IOxIdentifiable) noCADOriginComponent).getOxid());
						String componentId = componentOxid.getId();
						int coreType = PLMDictionaryServices.getUnicornCoreType(secondaryCtx, componentOxid.getType());
						// only objects of core type 1 are looked up for their shape
						if (coreType == 1) {
							mappingOwnerNavBusSetWhenNoCADOriginShapeRefMapFiltered.put(componentId, noCADOriginComponent);
						}
					}
					Map<String,String> mappingOwnerNavBusSetWhenNoCADOriginFilteredTmp = ENOPSUServicesProvider.getShapeFromReference(secondaryCtx,new ArrayList<String>(mappingOwnerNavBusSetWhenNoCADOriginShapeRefMapFiltered.keySet()));
					for (Entry<String, String> mappingOwnerNavBusSetWhenNoCADOriginEnty : mappingOwnerNavBusSetWhenNoCADOriginFilteredTmp.entrySet()) {
						String referenceId = mappingOwnerNavBusSetWhenNoCADOriginEnty.getKey();
						String shapePid = mappingOwnerNavBusSetWhenNoCADOriginEnty.getValue();
						INavBusObject referenceNavBusObject = mappingOwnerNavBusSetWhenNoCADOriginShapeRefMapFiltered.get(referenceId);
						Oxid shapeOxid = mOxidServices.getOxidFromPid(secondaryCtx, shapePid);
						INavBusObject shapeNavBusObject = mNavBusProvider.createNavBusObject(secondaryCtx, shapeOxid);
						if(referenceNavBusObject!=null && shapeNavBusObject!=null){
							mappingOwnerNavBusByCadOriginRetSetFiltered.put(referenceNavBusObject,shapeNavBusObject);
						}
					}	
					
				}							
			}
			Map<String, Map<INavBusObject, INavBusObject>> mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered = new HashMap<String, Map<INavBusObject, INavBusObject>>();
			Map<INavBusObject, INavBusObject> mappingOwnerNavBusFiltered = new HashMap<INavBusObject, INavBusObject>();
			Map<String, INavBusObject> objectsWithoutMappingOwnerByPhysicalId = new HashMap<String, INavBusObject>();
			if (mappingOwnerNavBusByCadOriginRet != null) {
				mlogger.debug("\t\t\t\t\t\tMappingOwnerNavBusByCadOrigin size before filtering null mapping owner: "
						+ mappingOwnerNavBusByCadOriginRet.size());
				// Split the components into those with a mapping owner and those without one
				for (Entry<String, Map<INavBusObject, INavBusObject>> mappingOwnerNavBusByCadOriginWrapperedEntry : mappingOwnerNavBusByCadOriginRet
						.entrySet()) {
					Map<INavBusObject, INavBusObject> mappingOwnerWrappererSetFiltered = new HashMap<INavBusObject, INavBusObject>();
					String cadOriginStr = mappingOwnerNavBusByCadOriginWrapperedEntry.getKey();
					Map<INavBusObject, INavBusObject> mappingOwnerWrappererSet = mappingOwnerNavBusByCadOriginWrapperedEntry
							.getValue();
					for (INavBusObject candidateNavBusObj : mappingOwnerNavBusByCadOrigin.get(cadOriginStr)) {
						INavBusObject candidateShape = mappingOwnerWrappererSet.get(candidateNavBusObj);
						if (candidateShape != null) {
							mappingOwnerWrappererSetFiltered.put(candidateNavBusObj, candidateShape);
							mappingOwnerNavBusFiltered.put(candidateNavBusObj, candidateShape);
							continue;
						}
						objectsWithoutMappingOwnerByPhysicalId.put(
								((IOxIdentifiable) candidateNavBusObj).getOxid().getPhysicalid(), candidateNavBusObj);
					}
					if (!mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered.containsKey(cadOriginStr)) {
						mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered.put(cadOriginStr,
								new HashMap<INavBusObject, INavBusObject>());
					}
					if (mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered.containsKey(cadOriginStr)) {
						mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered.get(cadOriginStr)
								.putAll(mappingOwnerWrappererSetFiltered);
					}
				}
				mlogger.debug("\t\t\t\t\t\tMappingOwnerNavBus size after filtring null mapping owner: "
						+ mappingOwnerNavBusFiltered.size());
				mlogger.debug("\t\t\t\t\t\tMappingOwnerNavBusByCadOrigin size after filtring null mapping owner: "
						+ mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered.size());
				if (instAttrs.contains(ENOPSUDeclarations.CADUUID_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.CADUUID_ATTR_NAME)
						|| instAttrs.contains(ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME)
						|| instAttrs.contains(ENOPSUDeclarations.DOCID_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.CONSOLIDATEDSTAMP_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.INDIVIDUALXCADSYNCHROSTAMP_ATTR_NAME)) {
					Map contextRefWithMappingOwner = new HashMap<>();
					Map mappingOwnerWithContextRefs = new HashMap<>();
					HashSet contextRefs = new HashSet<>();
					HashSet consolidatedStampObjects = new HashSet<>();
					if (profiler != null) {
						profiler.startNested(PROFILING_COMPLETEMAPPINGOWNERWITHCONTEXTREFS);
					}
					mlogger.debug("\t\t\t\t\t\tComplete MappingOwner with ContextRefs ...");
					completeMappingOwnerWithContextRefs(iContext, mappingOwnerNavBusByCadOriginWrapperedMapOfMapsFiltered,
							objectsWithoutMappingOwnerByPhysicalId, contextRefWithMappingOwner,
							mappingOwnerWithContextRefs, contextRefs, consolidatedStampObjects);
					mlogger.debug("\t\t\t\t\t\tContextRefWithMappingOwner size: " + contextRefWithMappingOwner.size());
					mlogger.debug("\t\t\t\t\t\tMappingOwner with ContextRefs size: " + mappingOwnerWithContextRefs.size());
					if (instAttrs.contains(ENOPSUDeclarations.CADUUID_ATTR_NAME)
							|| compAttrs.contains(ENOPSUDeclarations.CADUUID_ATTR_NAME)
							|| instAttrs.contains(ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME)
							|| compAttrs.contains(ENOPSUDeclarations.INFO_FROM_XCADOPERATIONS_ATTR_NAME)
							|| instAttrs.contains(ENOPSUDeclarations.DOCID_ATTR_NAME)
							|| compAttrs.contains(ENOPSUDeclarations.INDIVIDUALXCADSYNCHROSTAMP_ATTR_NAME)) {
						Map operationsParameters = null;
						if (attributeParameters != null) {
							operationsParameters = (Map) attributeParameters
									.get(ENOXDeclarations.sXCADOperationsComputationParameters);
						}
						Map contextRefWithMapXCADIdDbId = new HashMap<>();
						if (profiler != null) {
							profiler.startNested(PROFILING_GETXCADOPERATIONSANDIDENTIFIERPROPERTIES);
						}
						mlogger.debug("\t\t\t\t\t\tGetting  getXCADSynchroInfosAndIdentifierProperties ...");
						getXCADSynchroInfosAndIdentifierProperties(iContext, cadOrigin, operationsParameters,
								objectIdsByKey, mappingOwnerWithContextRefs, contextRefWithMappingOwner, contextRefs,
								propertiesById, contextRefWithMapXCADIdDbId);
						mlogger.debug("\t\t\t\t\t\tContextRefWithMapXCADIdDbId size: " + contextRefWithMapXCADIdDbId.size());
						if (instAttrs.contains(ENOPSUDeclarations.DOCID_ATTR_NAME)) {
							if (profiler != null) {
								profiler.startNested(PROFILING_GETPOINTEDDOCIDPROPERTIES);
							}
							mlogger.debug("\t\t\t\t\t\tGetting  PointedDocIdProperties ...");
							getPointedDocIdProperties(iContext, cadOrigin, propertiesById, objectIdsByKey,
									contextRefWithMappingOwner, contextRefWithMapXCADIdDbId);
						}
					}
					if (compAttrs.contains(ENOPSUDeclarations.CONSOLIDATEDSTAMP_ATTR_NAME)) {
						Map stampParameters = null;
						if (attributeParameters != null) {
							stampParameters = (Map) attributeParameters
									.get(ENOXDeclarations.sXCADConsolidatedStampComputationParameters);
						}
						if (profiler != null) {
							profiler.startNested(PROFILING_GETCONSOLIDATEDSTAMPPROPERTIES);
						}
						mlogger.debug("\t\t\t\t\t\tGetting  ConsolidatedStampProperties ...");
						getConsolidatedStampProperties(iContext, stampParameters, objectIdsByKey,
								mappingOwnerNavBusFiltered, mappingOwnerWithContextRefs, consolidatedStampObjects,
								propertiesById);
					}
				}
				if (compAttrs.contains(ENOPSUDeclarations.PROJECTION_FILENAME_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.HASHCODE_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.VISU_HASHCODE_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.LINKABLE_HASHCODE_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.AUTHFILESIZE_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.VISUFILESIZE_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.LINKABLEFILESIZE_ATTR_NAME)) {
					Map<String, Object> fileSizeParameters = null;
					if (attributeParameters != null) {
						fileSizeParameters = (Map<String, Object>) attributeParameters
								.get(ENOXDeclarations.sXCADFileSizeComputationParameters);
					}
					if (profiler != null) {
						profiler.startNested(PROFILING_GETFILEPROPERTIES);
					}
					mlogger.debug("\t\t\t\t\t\tGetting  File Properties ...");
					getFileProperties(iContext, propertiesById, objectIdsByKey, mappingOwnerNavBusFiltered,
							fileSizeParameters);
					Boolean bypassHashcodeAndFilename = Boolean.FALSE;
					if (attributeParameters != null) {
						Map multiCadInfoParameters = (Map) attributeParameters
								.get(ENOXDeclarations.sXCADMultiCadInfoParameters);
						Object bypassValue = multiCadInfoParameters != null
								? multiCadInfoParameters.get(ENOXDeclarations.sXCADMultiCadBypassHashcodeAndFilename)
								: null;
						if (bypassValue != null) {
							if (bypassValue instanceof Boolean) {
								bypassHashcodeAndFilename = (Boolean) bypassValue;
							} else {
								bypassHashcodeAndFilename = Boolean.parseBoolean((String) bypassValue);
							}
						}
					}
					if (mappingOwnerNavBusByCadOriginRetSetFiltered.size() != 0 && !bypassHashcodeAndFilename) {
						getHashcodeAndFilenameProperties(iContext, propertiesById, objectIdsByKey,
								mappingOwnerNavBusByCadOriginRetSetFiltered);
					}
				}
				if (compAttrs.contains(ENOPSUDeclarations.CAD_FILE_VERSION_ATTR_NAME)
						|| compAttrs.contains(ENOPSUDeclarations.CAD_VERSION_ATTR_NAME)) {
					if (profiler != null) {
						profiler.startNested(PROFILING_GETCADVERSIONSPROPERTIES);
					}
					if (mappingOwnerNavBusFiltered.size() != 0) {
						getCADVersionsProperties(iContext, propertiesById, objectIdsByKey, mappingOwnerNavBusFiltered);
					}
				}
				if (compAttrs.contains(ENOPSUDeclarations.V_XCADExposedPLMParameterSetDefinition_ATTR_NAME)) {
					if (profiler != null) {
						profiler.startNested(PROFILING_GETXCADPLMPARAMETERSETPROPERTIES);
					}
					if (mappingOwnerNavBusFiltered.size() != 0) {
						getPLMParameterSetProperties(iContext, propertiesById, objectIdsByKey, mappingOwnerNavBusFiltered);
					}
				}
				if (instAttrs.contains(ENOPSUDeclarations.BALLOONINGINFO_ATTR_NAME)) {
					if (profiler != null) {
						profiler.startNested(PROFILING_GETXCADGENERICINSTEXTENSIONPROPERTIES);
					}
					getXCADGenericInstExtensionProperties(iContext, propertiesById, objectIdsByKey, connectionsByKey);
				}
			}
		}
	}

	/**
	 * Precondition: every occurrence and peer must be IOxIdentifiable, because each is cast to
	 * read its physical id. On return, navbusXcadidsDbidsMappings holds, for each parsed
	 * occurrence, a map from XCAD identifier to physical id. getPointedDocIdProperties reads that
	 * map, so this method must run first.
	 */
	private void getXCADSynchroInfosAndIdentifierProperties(IENOXContext context, String relName, Map<String, Object> XCADOptions, Map<String, IENOXObjectId> objectIdsPhysicalIdsMappings, Map<INavBusObject, List<INavBusObject>> occurrencesMappings, Map<INavBusObject, INavBusObject> occurrencesParentMappings, Set<String> inputPhysicalIds, Map<IENOXObjectId, Map<String, Object>> cidAttrMappings, Map<INavBusObject, Map<String, String>> navbusXcadidsDbidsMappings) throws Exception {
		//Check input values
		if ((null == context) || (null == objectIdsPhysicalIdsMappings) || (null == occurrencesMappings) || (null == occurrencesParentMappings) || (null == cidAttrMappings) || (null == navbusXcadidsDbidsMappings)) {
			throw new Exception("Null or empty mandatory argument for getXCADSynchroInfosAndIdentifierProperties");
		}
		// Profiling is optional: without a registry for the thread, every profiler call is
		// skipped.
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry !=null) profiler = profilerRegistry.get(PROFILING_GETXCADOPERATIONSANDIDENTIFIERPROPERTIES);
		ENOPSUContext secCtx = (ENOPSUContext) context;
		Context matrixContext = secCtx.getSecondaryContext();

		//START STEP "Get XCAD opeartions and Identifier Properties"
		Map<String, String> physicalIdsXCADIdentifiersMappings = new HashMap<String, String>();
		if (inputPhysicalIds.size() > 0) {
			// Logical ids for the input objects. They are used below to decide UPDATE versus
			// REPLACE for children that belong to the input set.
			physicalIdsXCADIdentifiersMappings = getLogicalIds(matrixContext, new ArrayList<String>(inputPhysicalIds));
		}

		if (!occurrencesMappings.isEmpty()) {
			Map<INavBusObject, List<INavBusObject>> occurrencesWithChildren = new HashMap<INavBusObject, List<INavBusObject>>();
			Map<INavBusObject, List<INavBusObject>> occurrencesWithoutChildren = new HashMap<INavBusObject, List<INavBusObject>>();
			if (XCADOptions != null) {
				String computeWithChildrenFlag = ENOXDeclarations.sXCADOperationsWithChildrenAll;
				// The default set above is always overwritten. A non-null options map with a
				// missing or unrecognized mode leaves both maps empty, so no operations are
				// computed. This differs from a null options map, which computes everything with
				// children.
				computeWithChildrenFlag = (String) XCADOptions.get(ENOXDeclarations.sXCADOperationsComputationMode);

				if ((computeWithChildrenFlag != null) && (computeWithChildrenFlag.compareTo(ENOXDeclarations.sXCADOperationsWithChildrenAll) == 0)) {
					occurrencesWithChildren.putAll(occurrencesMappings);
				} else if ((computeWithChildrenFlag != null) && (computeWithChildrenFlag.compareTo(ENOXDeclarations.sXCADOperationsWithChildrenNone) == 0)) {
					occurrencesWithoutChildren.putAll(occurrencesMappings);
				} else if ((computeWithChildrenFlag != null) && (computeWithChildrenFlag.compareTo(ENOXDeclarations.sXCADOperationsWithChildrenPartial) == 0)) {
					// Partial mode splits each occurrence's peers, so one occurrence can sit in
					// both maps. Example: occurrence O with peers A and B, where only B's id is in
					// the skipped set, gives with-children {O:[A]} and without-children {O:[B]}. A
					// null skipped set computes nothing.
					Set<IENOXObjectId> types = (Set<IENOXObjectId>) XCADOptions.get(ENOXDeclarations.sXCADOperationsComputationWithChildrenSkipped);
					if (types != null) {
						for (Map.Entry<INavBusObject, List<INavBusObject>> entry : occurrencesMappings.entrySet()) {
							INavBusObject occ = entry.getKey();
							List<INavBusObject> peers = entry.getValue();
							List<INavBusObject> peersWithChild = new ArrayList<INavBusObject>();
							List<INavBusObject> peersWithoutChild = new ArrayList<INavBusObject>();
							for (INavBusObject peer : peers) {
								IENOXObjectId peerID = objectIdsPhysicalIdsMappings.get(((IOxIdentifiable) peer).getOxid().getPhysicalid());
								if (types.contains(peerID)) {
									peersWithoutChild.add(peer);
								} else {
									peersWithChild.add(peer);
								}
							}
							
							if (!peersWithChild.isEmpty()) {
								occurrencesWithChildren.put(occ, peersWithChild);
							}
							if (!peersWithoutChild.isEmpty()) {
								occurrencesWithoutChildren.put(occ, peersWithoutChild);
							}
						}
					}
				}
			} else {
				occurrencesWithChildren.putAll(occurrencesMappings);
			}

			Map hContext = ((ENOPSUContext) context).getAttributesPerTypeForSynchroComputation(null);
			Map<INavBusObject, List<IPrdXCADOperation>> operationsPerNavbus = new HashMap<INavBusObject, List<IPrdXCADOperation>>();
			if ((occurrencesWithChildren != null) && (occurrencesWithChildren.size() > 0)) {
				if (profiler != null) {
					profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS);
				}
				mlogger.debug("\t\t\t\t\t\t\tCall  PrdXCADOpenServices.getOperationsToUpdateXCADObjects with AndChildren equals to true ...");
				Hashtable<String,Object> hOptions = new Hashtable<String,Object>();
				hOptions.put("NO_CESTAMP", Boolean.TRUE);
				Map<INavBusObject, List<IPrdXCADOperation>> navbusOperationsMappings = mPrdXCADOpenServices.getOperationsToUpdateXCADObjects(matrixContext, occurrencesWithChildren, true, true, hContext, hOptions);
				if (navbusOperationsMappings != null) {
					mlogger.debug("\t\t\t\t\t\t\tSize of returned map: " + navbusOperationsMappings.size());
					// putAll replaces rather than merges. If an occurrence is returned by both
					// calls, the without-children list below overwrites this one.
					operationsPerNavbus.putAll(navbusOperationsMappings);
				}
			}
			if ((occurrencesWithoutChildren != null) && (occurrencesWithoutChildren.size() > 0)) {
				if (profiler != null) {
					profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS);
				}
				mlogger.debug("\t\t\t\t\t\t\tCall  PrdXCADOpenServices.getOperationsToUpdateXCADObjects with AndChildren equals to false ...");
				Hashtable<String,Object> hOptions = new Hashtable<String,Object>();
				hOptions.put("NO_CESTAMP", Boolean.TRUE);
				Map<INavBusObject, List<IPrdXCADOperation>> navbusOperationsMappings = mPrdXCADOpenServices.getOperationsToUpdateXCADObjects(matrixContext, occurrencesWithoutChildren, false, true, hContext, hOptions);
				if (navbusOperationsMappings != null) {
					mlogger.debug("\t\t\t\t\t\t\tSize of returned map: " + navbusOperationsMappings.size());
					operationsPerNavbus.putAll(navbusOperationsMappings);
				}
			}

			//Parse map returned by PrdXCADOpenServies::getOperationsToUpdateXCADObjects
			if (profiler != null) {
				profiler.startNested(PROFILING_PARSEOPERATIONSPERNAVBUS);
			}
			for (Map.Entry<INavBusObject, List<IPrdXCADOperation>> entry : operationsPerNavbus.entrySet()) {
				Profiler parseProfiler = null;
				if (profilerRegistry !=null) parseProfiler = profilerRegistry.get(PROFILING_PARSEOPERATIONSPERNAVBUS);
				INavBusObject occurrence = entry.getKey();
				String occurrencePhysicalId = ((IOxIdentifiable) occurrence).getOxid().getPhysicalid();
				List<IENOXOperationXCAD> ENOXXCADOperationsList = new ArrayList<IENOXOperationXCAD>();
				List<IPrdXCADOperation> operations = entry.getValue();
				Map<String, String> cadUuId = new HashMap<String, String>();
				// Registered before the operations are parsed, so every parsed occurrence gets a
				// map, possibly empty.
				navbusXcadidsDbidsMappings.put(occurrence, cadUuId);
				for (IPrdXCADOperation operation : operations) {
					IENOXObjectId occurrenceId = null;
					// UPDATE is kept unless the branches below change it. This covers references
					// and connections whose child has no physical id.
					IENOXOperationXCAD.Kind ENOXXCADOperationKind = IENOXOperationXCAD.Kind.UPDATE;
					IPrdXCADOperation.Kind CxppXCADOperationKind = operation.getOperationKind();
					String xcadIdentifier = operation.getXCADIdentifier();
					INavBus occurrenceOrRef = operation.get3DExpObject();
					//get XCADUUId associated to occurrence
					String xcadSynchroStamp = operation.getXCADSynchroStamp();
					// A DELETE keeps a null object id. getIENOXobjectSynchroStatus turns a null id
					// into a deleted relation status.
					if (CxppXCADOperationKind.compareTo(IPrdXCADOperation.Kind.DELETE) == 0) {
						ENOXXCADOperationKind = IENOXOperationXCAD.Kind.DELETE;
					} else if (CxppXCADOperationKind.compareTo(IPrdXCADOperation.Kind.CREATE) == 0) {
						// A CREATE resolves the id but writes no CADUUId or stamp and adds nothing
						// to cadUuId.
						occurrenceId = null;
						if (occurrenceOrRef != null) {
							occurrenceId = objectIdsPhysicalIdsMappings.get(((IOxIdentifiable) occurrenceOrRef).getOxid().getPhysicalid());
						}
						ENOXXCADOperationKind = IENOXOperationXCAD.Kind.CREATE;
					} else {
						// All other kinds, NOOPERATION included, write the CADUUId and synchro
						// stamp properties before NOOPERATION is skipped. The properties are
						// therefore set even when no operation is recorded.
						Oxid occurrenceOxId = null;
						if (occurrenceOrRef != null) {
							occurrenceOxId = ((IOxIdentifiable) occurrenceOrRef).getOxid();

							String occurrenceOrRefPhysicalId = occurrenceOxId.getPhysicalid();
							occurrenceId = objectIdsPhysicalIdsMappings.get(occurrenceOrRefPhysicalId);
							//Update Map between cat instances and databaseIds 
							if (null != xcadIdentifier) {
								// This is the only place cadUuId is filled, so pointed doc ids are
								// looked up only for these operation kinds.
								cadUuId.put(xcadIdentifier, occurrenceOrRefPhysicalId);
							}
						}
						if ((null != occurrenceId) && (null != xcadIdentifier)) {
							Map<String, Object> idAttributes = cidAttrMappings.get(occurrenceId);
							if (null != idAttributes) {
								Map<String, Object> internalAttrMap = ((Map<String, Object>) idAttributes.get("InternalAttributes"));
								if (null != internalAttrMap) {
									IENOXProperty xcadIdentifierProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING, "CADUUId", xcadIdentifier, IENOXProperty.FORMAT.STRING);
									if (null != xcadIdentifierProperty) {
										internalAttrMap.put("CADUUId", xcadIdentifierProperty);
									}
								}
							}
						}
						if ((null != occurrenceId) && (null != xcadSynchroStamp)) {
							Map<String, Object> idAttributes = cidAttrMappings.get(occurrenceId);
							if (null != idAttributes) {
								Map<String, Object> internalAttrMap = ((Map<String, Object>) idAttributes.get("InternalAttributes"));
								if (null != internalAttrMap) {
									IENOXProperty xcadSynchroStampProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING	, ENOXDeclarations.sIndividualXCADSynchroStamp, xcadSynchroStamp, IENOXProperty.FORMAT.STRING);
									if (null != xcadSynchroStampProperty) {
										internalAttrMap.put(ENOXDeclarations.sIndividualXCADSynchroStamp, xcadSynchroStampProperty);
									}
								}
							}
						}

						// No ENOPSUOperationXCAD is added for NOOPERATION, because continue skips
						// the add at the end of the loop.
						if (CxppXCADOperationKind.compareTo(IPrdXCADOperation.Kind.NOOPERATION) == 0)
						{
							// => Go to Next operation in the loop
							continue;
						} else
						{
							// Replace detection applies only to connections. Reference operations
							// stay UPDATE.
							if ((occurrenceOrRef != null) && (occurrenceOxId != null) && (occurrenceOxId.getKind() == BaseKind.connection)) {
								//Check for replace operation (check id identifier supposed to be the ref of the parent replaced)
								INavBusObject occurrenceParent = (((INavBusConnection) occurrenceOrRef).getFrom());
								INavBusObject occurrenceParentOrParentRef = null;
								if (occurrenceParent != null) {
									occurrenceParentOrParentRef = occurrencesParentMappings.get(occurrenceParent);
								}
								if (parseProfiler != null) {
									parseProfiler.startNested(PROFILING_IMAPPINGXCADSERVICES_GETREFIDENTIFIER);
								}
								//parent ref -> parent -> connection whose ref identifier is computed
								Map<INavBusObject, Map<INavBusObject, List<INavBusConnection>>> mapToCustomData = new HashMap<INavBusObject, Map<INavBusObject, List<INavBusConnection>>>();
								Map<INavBusObject, List<INavBusConnection>> mapcustData = new HashMap<INavBusObject, List<INavBusConnection>>();
								// This is a one-entry request: parent reference, then parent, then
								// this connection. The parent reference is null when the parent is
								// absent from occurrencesParentMappings, and a HashMap accepts
								// that null key.
								mapToCustomData.put(occurrenceParentOrParentRef, mapcustData);
								mapcustData.put(occurrenceParent, new ArrayList<INavBusConnection>());
								mapcustData.get(occurrenceParent).add((INavBusConnection) occurrenceOrRef);

								if (profiler != null) {
									profiler.startNested("PRODUCT_XCAD");
								}
								HashMap<INavBusObject, String> refIdentifiersMappings = mMappingXCADServices.bulk_getRefIdentifier(matrixContext, mapToCustomData, null);
								mlogger.debug("After call to bulk_getRefIdentifier, return : " + refIdentifiersMappings);

								String refCATIdentifier = null;
								if (null != refIdentifiersMappings) {
									//only one
									refCATIdentifier = refIdentifiersMappings.get(occurrenceOrRef);
								}
								String occurrenceChildPhysicalId = ((IOxIdentifiable) ((INavBusConnection) occurrenceOrRef).getTo()).getOxid().getPhysicalid();
								//According to physical Id, get logiacl id and check matching
								if ((null != occurrenceChildPhysicalId) && (null != refCATIdentifier)) {
									// A child in the input set is compared by logical id. Example:
									// computed "L1" against ref identifier "L1" gives UPDATE, and
									// "L2" gives REPLACE. A child outside the set is compared
									// against its raw physical id.
									if (inputPhysicalIds.contains(occurrenceChildPhysicalId)) {
										String computedRefCatIdentifier = physicalIdsXCADIdentifiersMappings.get(occurrenceChildPhysicalId);
										if (refCATIdentifier.compareTo(computedRefCatIdentifier) == 0) {
											ENOXXCADOperationKind = IENOXOperationXCAD.Kind.UPDATE;
										} else {
											ENOXXCADOperationKind = IENOXOperationXCAD.Kind.REPLACE;
										}
									} else {
										if (refCATIdentifier.compareTo(occurrenceChildPhysicalId) == 0) {
											ENOXXCADOperationKind = IENOXOperationXCAD.Kind.UPDATE;
										} else {
											ENOXXCADOperationKind = IENOXOperationXCAD.Kind.REPLACE;
										}
									}
								}
							}
						}
					}
					//Add Operation to list
					ENOPSUOperationXCAD ENOXXCADOperation = new ENOPSUOperationXCAD(occurrenceId, xcadIdentifier, ENOXXCADOperationKind);
					ENOXXCADOperationsList.add(ENOXXCADOperation);
				}
				// The attribute map is found through the occurrence's own physical id, not through
				// the operation ids.
				Map<String, Object> idAttributes = cidAttrMappings.get(objectIdsPhysicalIdsMappings.get(occurrencePhysicalId));
				if (null == idAttributes) {
					continue;
				}
				Map<String, Object> internalAttrMap = ((Map<String, Object>) idAttributes.get("InternalAttributes"));
				IENOXProperty  symbolicTypeProperty = null;
				String symbolicType =  null;
				symbolicTypeProperty = (IENOXProperty) internalAttrMap.get(ENOXDeclarations.sSymbolicType);
				if(null !=symbolicTypeProperty) {
					symbolicType =  symbolicTypeProperty.getPropertyValue();
				}
				List<IENOXObjectSynchroStatus> lENOXObjSynchroStatusList = getIENOXobjectSynchroStatus(ENOXXCADOperationsList, objectIdsPhysicalIdsMappings.get(occurrencePhysicalId),symbolicType);
				//Store synchro status list into the object attributes
				if (idAttributes != null) {
					if ("3DRepresentation".equals(symbolicType)) {
						IENOXProperty  usageTypeProperty = null;
						String usage = null;
						List<IENOXObjectSynchroStatus> lReducedENOXObjSynchroStatusList = null;
						usageTypeProperty =(IENOXProperty) internalAttrMap.get(ENOXDeclarations.sUsage);
						// An internal 3D shape representation reports only one component status,
						// Exist for both the object and the structure, whatever the computed
						// operations were.
						if ((null != usageTypeProperty) && (("Internal3DShape".equals(usageTypeProperty.getPropertyValue())))) {
							lReducedENOXObjSynchroStatusList = Arrays.asList(new IENOXObjectSynchroStatus[] { new ENOXComponentSynchroStatus(objectIdsPhysicalIdsMappings.get(occurrencePhysicalId), ENOXDeclarations.sStatusExistValue, ENOXDeclarations.sStatusExistValue)});
							mlogger.debug("change lENOXObjSynchroStatusList from {} to {}", lENOXObjSynchroStatusList,lReducedENOXObjSynchroStatusList); 

							lENOXObjSynchroStatusList = lReducedENOXObjSynchroStatusList;
						}
						
					}
					// This replaces any status list stored earlier for the same object.
					idAttributes.put("XCADSynchroStatus", lENOXObjSynchroStatusList);
				}
			}
		}

		//STOP STEP "Get XCAD opeartions and Identifier Properties"
	}


	/**
	 * Builds component and relation statuses for one object from its operations. objectId must be
	 * non-null because its public id is read first. A null or empty list returns an empty list.
	 */
	private List<IENOXObjectSynchroStatus> getIENOXobjectSynchroStatus(List<IENOXOperationXCAD> ENOXXCADOperationsList, IENOXObjectId objectId, String symbolicType) {
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry !=null) profiler = profilerRegistry.get(PROFILING_GETIENOXOBJECTSYNCHROSTATUS);
		//List of IENOXObjectSynchroStatus to return
		List<IENOXObjectSynchroStatus> lstENOXObjectSynchroStatus = new ArrayList<IENOXObjectSynchroStatus>();
		//key: exposure object public id => relation synchro status
		Map<String, String> lstRelSyncStatus = new HashMap<String, String>();
		//deleted relations: CADUUId and parent id
		List<Map<String, String>> inDRToDeletedRel = new ArrayList<Map<String, String>>();
		String synchroStatusAttribute = ENOXDeclarations.sStatusExistValue;
		String targetObjPuid = objectId.getPublicId();
		ENOXComponentSynchroStatus setComponentSyncStatus = null;

		if ((null != ENOXXCADOperationsList) && (!ENOXXCADOperationsList.isEmpty())) {
			Boolean sXCADStatusModified = false;
			for (IENOXOperationXCAD entryOperation : ENOXXCADOperationsList) {
				//Set XCADOperation on entry occurence.
				String opValue = getObjectSynchroStatusAttribute(entryOperation);
				//Set sXCADStatusModified
				IENOXObjectId parentExpObject = entryOperation.getObjectId();
				String xcadId = entryOperation.getXCADId();
				// This flag is sticky: once any operation marks the structure modified, later
				// operations cannot clear it.
				Boolean modifiedValue = getStructureStatusModification(entryOperation, targetObjPuid);
				if (modifiedValue) {
					sXCADStatusModified = modifiedValue;
				}
				// The operation had no object id (a DELETE), so a deleted relation status is
				// recorded, carrying the CADUUId with the target as parent.
				if (parentExpObject == null) {
					Map<String, String> mTempMap = new HashMap<String, String>();
					mTempMap.put("CADUUId", xcadId);
					mTempMap.put(ENOXDeclarations.sParentID, targetObjPuid);
					inDRToDeletedRel.add(mTempMap);
					ENOXRelationSynchroStatus setTempRelSyncStatus = new ENOXRelationSynchroStatus(null, ENOXDeclarations.sStatusDeletedValue, objectId, xcadId);
					lstENOXObjectSynchroStatus.add(setTempRelSyncStatus);
					continue;
				}
				//Set targetRelSyncStatus
				//If exposure.PUID on rel = targetObj.PUID 
				if (targetObjPuid.compareTo(parentExpObject.getPublicId()) == 0) {
					// An operation on the object itself adds a component status. If several do,
					// only the last stays referenced and receives the structure status below.
					synchroStatusAttribute = opValue;
					setComponentSyncStatus = new ENOXComponentSynchroStatus(objectId, synchroStatusAttribute, null);
					lstENOXObjectSynchroStatus.add(setComponentSyncStatus);
				} else {
					//Set dR.PUID + Status on the "parent side"
					String exposureObjectPuid = parentExpObject.getPublicId();
					IENOXObjectId sTmpParent = new ENOPSUInstanceId(exposureObjectPuid);
					lstRelSyncStatus.put(exposureObjectPuid, opValue);
					ENOXRelationSynchroStatus setRelSyncStatus = new ENOXRelationSynchroStatus(sTmpParent, opValue, null, null);
					lstENOXObjectSynchroStatus.add(setRelSyncStatus);
				}
			}
			// The structure status is taken from the last own-operation status and from the
			// modified flag.
			synchroStatusAttribute = getStructureSynchroStatusAttribute( synchroStatusAttribute,  sXCADStatusModified,  symbolicType);
			//New case (check if exist or not)
			if ((null != setComponentSyncStatus) && (lstENOXObjectSynchroStatus.contains(setComponentSyncStatus))) {
				setComponentSyncStatus.setStructureStatus(synchroStatusAttribute);
			} else {
				setComponentSyncStatus = new ENOXComponentSynchroStatus(objectId, ENOXDeclarations.sStatusExistValue, synchroStatusAttribute);
				lstENOXObjectSynchroStatus.add(setComponentSyncStatus);
			}
		}
		return lstENOXObjectSynchroStatus;
	}

	/**
	 * New takes precedence over Modified. An object whose symbolic type is "Component" is never
	 * reported Modified here. Example: own status New gives New; with a relation operation and
	 * type "Part", the result is Modified; otherwise it is Exist.
	 */
	private String getStructureSynchroStatusAttribute( String synchroStatusAttribute,  Boolean sXCADStatusModified, String symbolicType) {

		String statusAttributeValueToReturn =  ENOXDeclarations.sStatusExistValue;
		if (synchroStatusAttribute.compareTo(ENOXDeclarations.sStatusNewValue) == 0) {

			statusAttributeValueToReturn = ENOXDeclarations.sStatusNewValue;
		} else if ((sXCADStatusModified) && (!("Component".equals(symbolicType)))) {		 
			statusAttributeValueToReturn = ENOXDeclarations.sStatusModifiedValue;

		} 

		return statusAttributeValueToReturn;
	}

	/**
	 * True when the operation does not act on the target itself: either it has no object id, or
	 * its public id differs from the target's.
	 */
	private Boolean getStructureStatusModification(IENOXOperationXCAD entryOperation, String targetObjPuid) {

		boolean statusModifiedValue =  false;
		IENOXObjectId parentExpObject = entryOperation.getObjectId();

		if (parentExpObject == null) {	     
			statusModifiedValue = true;
		} 
		else if (targetObjPuid.compareTo(parentExpObject.getPublicId()) != 0) {

			statusModifiedValue = true;
		}

		return statusModifiedValue;
	}


	/**
	 * Kinds are compared through toString. UPDATE maps to Modified, and any kind not listed maps
	 * to Exist.
	 */
	private String getObjectSynchroStatusAttribute(IENOXOperationXCAD entryOperation) {

		String objStatusAttribute = ENOXDeclarations.sStatusExistValue;

		String XCADOperation = entryOperation.getOperationKind().toString();

		if (XCADOperation.compareTo(IENOXOperationXCAD.Kind.CREATE.toString()) == 0) {

			objStatusAttribute = ENOXDeclarations.sStatusNewValue;
		} else if (XCADOperation.compareTo(IENOXOperationXCAD.Kind.UPDATE.toString()) == 0) {

			objStatusAttribute = ENOXDeclarations.sStatusModifiedValue;

		} else if (XCADOperation.compareTo(IENOXOperationXCAD.Kind.DELETE.toString()) == 0) {

			objStatusAttribute = ENOXDeclarations.sStatusDeletedValue;

		} else if (XCADOperation.compareTo(IENOXOperationXCAD.Kind.REPLACE.toString()) == 0) {

			objStatusAttribute = ENOXDeclarations.sStatusReplacedValue;

		}

		return objStatusAttribute;
	}

	/**
	 * Reads the XCAD id maps filled by getXCADSynchroInfosAndIdentifierProperties and sets a
	 * PointedDocId property on each matching object, using one bulk custom-data call.
	 */
	private void getPointedDocIdProperties(IENOXContext context, String relName, Map<IENOXObjectId, Map<String, Object>> cidAttrMappings, Map<String, IENOXObjectId> objectIdsPhysicalIdsMappings, Map<INavBusObject, INavBusObject> occurrencesParentMappings, Map<INavBusObject, Map<String, String>> navbusXcadidsDbidsMappings) throws Exception {
		if ((null == context) || (null == cidAttrMappings) || (null == objectIdsPhysicalIdsMappings) || (null == occurrencesParentMappings) || (null == navbusXcadidsDbidsMappings)) {
			throw new Exception("Null or empty mandatory argument for getPointedDocIdProperties");
		}
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry !=null) profiler = profilerRegistry.get(PROFILING_GETPOINTEDDOCIDPROPERTIES);
		ENOPSUContext secCtx = (ENOPSUContext) context;
		Context matrixContext = secCtx.getSecondaryContext();
		if (profiler != null) {
			profiler.startNested(PROFILING_IMAPPINGXCADCUSTOMDATASERVICES_GETXCADCUSTOMDATAS);
		}
		//Construct map for db Id computation using refObjects as parents
		Map<INavBusObject, List<String>> xcadCustomDataInputMappings = new HashMap<INavBusObject, List<String>>();
		Map<INavBusObject, Map<INavBusObject, List<String>>> sourceCustomDatasMap = new HashMap<INavBusObject, Map<INavBusObject, List<String>>>();

		for (INavBusObject occurrence : occurrencesParentMappings.keySet()) {
			INavBusObject parentRefObject = occurrencesParentMappings.get(occurrence);
			Map<String, String> xcadIdDbIdMapppings = navbusXcadidsDbidsMappings.get(occurrence);
			List<String> xcadIds = null;
			if (xcadIdDbIdMapppings != null) {
				xcadIds = new ArrayList<String>(xcadIdDbIdMapppings.keySet());
				if ((xcadIds != null) && (!xcadIds.isEmpty())) {
					// Occurrences that share a parent reference are grouped into one inner map. An
					// existing inner map is reused, and a new one is created only for an unseen
					// parent. Occurrences without XCAD ids are left out of the request.
					Map<INavBusObject, List<String>> sourceCustomDataMap = sourceCustomDatasMap.get(parentRefObject);
					if (!sourceCustomDatasMap.containsKey(parentRefObject)) {
						sourceCustomDataMap = new HashMap<INavBusObject, List<String>>();
					}
					if (null != sourceCustomDataMap) {
						sourceCustomDataMap.put(occurrence, xcadIds);
					}
					sourceCustomDatasMap.put(parentRefObject, sourceCustomDataMap);
				}
			}
		}
		//Call IMappingXCADCustomDataServices::getXCADCustomData            
		Map<INavBusObject, Map<INavBusObject, Map<String, String>>> resultCustomDatasMap = mMappingXCADCustomDataServices.getXCADCustomDatasBulk(matrixContext, sourceCustomDatasMap);
		//Update PointedDocId properties
		if ((resultCustomDatasMap != null) && (!resultCustomDatasMap.isEmpty())) {
			for (INavBusObject occurrence : occurrencesParentMappings.keySet()) {
				INavBusObject parentRefObject = occurrencesParentMappings.get(occurrence);
				Map<String, String> xcadIdDbIdMapppings = navbusXcadidsDbidsMappings.get(occurrence);
				if (null == xcadIdDbIdMapppings) {
					continue;
				}
				for (String xcadIdentifier : xcadIdDbIdMapppings.keySet()) {
					String occurrencePhysicalId = xcadIdDbIdMapppings.get(xcadIdentifier);
					//We must have a global physicalId !!!
					if (null == occurrencePhysicalId) {
						// Every registered XCAD id must have a physical id. A missing one aborts
						// the whole method, and properties already set stay set.
						throw new Exception("No DbId found for inst with XCADID : " + xcadIdentifier);
					} else {
						String pointedDocID = resultCustomDatasMap.get(parentRefObject).get(occurrence).get(xcadIdentifier);
						// Without a pointed doc id the instance is skipped silently. With one, the
						// object must be resolvable, otherwise the method throws.
						if (pointedDocID != null) {							
							IENOXObjectId id = objectIdsPhysicalIdsMappings.get(occurrencePhysicalId);
							if (id != null) {
								Map<String, Object> idAttributes = cidAttrMappings.get(id);
								if (idAttributes != null) {
									Map<String, Object> internalAttrMap = ((Map<String, Object>) idAttributes.get("InternalAttributes"));
									if (null != internalAttrMap) {
										IENOXProperty pointedDocIdProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING, ENOXDeclarations.sPointedDocId, pointedDocID, IENOXProperty.FORMAT.STRING);
										if (null != pointedDocIdProperty) {
											internalAttrMap.put(ENOXDeclarations.sPointedDocId, pointedDocIdProperty);
										}
									}
								}
							} else {
								throw new Exception("Cannot get custom data for " + occurrencePhysicalId + ". Corresponding object not found from paths.");
							}
						}
					}
				}
			}
		}
	}

    /**
     * Creates the file name, hashcode and file size properties of the given objects
     * from the stream information of their owners.<BR>
     * The method is taking as input the maps of model objects and properties
     * previously created for the given request.
     * 
     * @param context
     *            ENOX context
     * @param InMapsOfObjPropMapsById
     *            in/out map of id to map of property.
     * @param InMapsObjectIdByPhysicalId
     *            in map of physical id to id.
     * @param InMapOfObjMapOwners
     *            input map of Object to Owner.
     * @param InOptions
     *            map containing options associated to the service.
     * @throws Exception
     *             when an invalid/null argument is found or an object id is missing
     */
    private void getFileProperties( IENOXContext context, Map<IENOXObjectId, Map<String, Object>> InMapsOfObjPropMapsById,
            Map<String, IENOXObjectId> InMapsObjectIdByPhysicalId, Map<INavBusObject, INavBusObject> InMapOfObjMapOwners,
            Map<String, Object> InOptions ) throws Exception
    {
        // Check mandatory arguments
        if( null == context || null == InMapsOfObjPropMapsById || null == InMapsObjectIdByPhysicalId || null == InMapOfObjMapOwners )
            throw new Exception( "Null or empty mandatory argument for getHashcodeAndFilenameProperties" );

        //Profiling
        ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
        if( registry != null )
        {
            // The looked-up profiler is not kept, so this method starts no timing of its own.
            registry.get( PROFILING_GETFILEPROPERTIES );
        }

        // Initialize context
        Context secondaryContext = ( (ENOPSUContext) context ).getSecondaryContext();

        // Retrieve the file size computation mode and skipped files if provided in options
        String fileSizeComputationMode = null;
        Set<IENOXObjectId> fileSizeComputationSkipped = null;
        if( null != InOptions )
        {
            fileSizeComputationMode = (String) InOptions.get( ENOXDeclarations.sXCADFileSizeComputationMode );
            fileSizeComputationSkipped = (Set<IENOXObjectId>) InOptions.get( ENOXDeclarations.sXCADFileSizeComputationSkipped );
        }

        // Populate navigation objects list
        List<INavBusObject> navBusObjects = new ArrayList<INavBusObject>( InMapOfObjMapOwners.values() );
        // This copy loses the objects without a known file size. The caller's map is not modified.
        Map<INavBusObject, INavBusObject> mapAllObject2Owner = new HashMap<INavBusObject, INavBusObject>(InMapOfObjMapOwners);

        // Calling the service
        IXCADStreamServices.FileSizes fileSizes = null;

        if( !navBusObjects.isEmpty() )
        {
            mlogger.debug( "Call " + " IXCADStreamServices.getFileSize ..." );

            // Sizes are requested for the owners, since the files belong to them.
            fileSizes = mXCADStreamServices.getFileSize( secondaryContext, navBusObjects );
        }

        String strSize = null;

        // When no sizes came back, because the input was empty or the result was null, nothing is
        // filtered and every owner is read for stream information.
        if( fileSizes != null ) 
        {
            for( Entry<INavBusObject, INavBusObject> modelObjectToOwner : InMapOfObjMapOwners.entrySet() ) 
            {
                strSize = null;
                // Get the file size for the current object and its corresponding owner 
                Map<INavBusObject, Long> mapToFileSize = fileSizes.getAuthoringFileSizes();
                if( mapToFileSize != null ) 
                {
                    Long lSize = mapToFileSize.get(InMapOfObjMapOwners.get( modelObjectToOwner.getKey() ) );
                    if (lSize != null)
                    {
                        strSize = Long.toString( lSize.longValue() );
                    }
                }

                //If no file size found for the current object, then remove it from the
                // map of all input objects/owner
                if (strSize == null) 
                {
                    // Dropping the object only keeps its owner out of the stream query below. The
                    // later loop still walks every input object, so an object without a size still
                    // gets its seven properties. Those values are null unless another object with
                    // the same owner physical id kept that owner in the query.
                    mapAllObject2Owner.remove(modelObjectToOwner.getKey());
                }
            }
        }

        // Read file names, hashcodes and file sizes from the stream information of the remaining owners
        Map<INavBusObject, IStreamInformationList> mapResultsStreamInformation = mStreamInformationServices.getStreamInformations( secondaryContext, new ArrayList<INavBusObject>(mapAllObject2Owner.values()) );
        // A null result from the stream service leaves every object untouched and skips the
        // missing-id check below.
        if( null != mapResultsStreamInformation ) 
        {
            // Loop on the results returned by the service
            IStreamInformationList streamInformationList = null;
            INavBusObject navBusObjectOwner = null;
            INavBusObject navBusObject = null;
            String strPhysicalID = null;
            String strOwnerPhysicalID = null;
            // iterator on map entry to get both the navBusObjectOwner and associated navBusObject
            // and then to retrieve the corresponding object for which the file properties are expected to be updated
            for( Entry<INavBusObject, INavBusObject> modelObjectToOwnerInputEntry : InMapOfObjMapOwners.entrySet() ) 
            {
                // Extract input objects
                navBusObject = modelObjectToOwnerInputEntry.getKey();
                navBusObjectOwner = modelObjectToOwnerInputEntry.getValue();
                // Every input object and owner is cast to IOxIdentifiable to read its physical id,
                // so each must implement it.
                strPhysicalID = ((IOxIdentifiable) navBusObject).getOxid().getPhysicalid();
                IENOXObjectId currentObjectId = InMapsObjectIdByPhysicalId.get( strPhysicalID );

                // The owner may be null
                // Stream information list will be kept null in that case
                streamInformationList = null;
                if( null != navBusObjectOwner )
                {
                    strOwnerPhysicalID = ((IOxIdentifiable) navBusObjectOwner).getOxid().getPhysicalid();
                    // Owners are matched by physical id rather than by object identity, so a
                    // result key that is a different instance of the same owner still matches. The
                    // scan does not stop at a match, so when several keys share that physical id
                    // the last one iterated wins.
                    for( INavBusObject ow : mapResultsStreamInformation.keySet() ) 
                    {
                        if (ow != null) 
                        {
                            String owId = ((IOxIdentifiable) ow).getOxid().getPhysicalid();
                            if( ( strOwnerPhysicalID.equals( owId ) ) )
                                streamInformationList = mapResultsStreamInformation.get( ow );

                        }
                    }
                }

                if( currentObjectId != null ) 
                {
                    // Initialize required values
                    String strAuthFileName = null;
                    String strHashcode = null;
                    String strVisuHashcode = null;
                    String strLinkableHashcode = null;
                    String strAuthFileSize = null;
                    String strVisuFileSize = null;
                    String strLinkableFileSize = null;
                    boolean bFileSizeCaptation = false;

                    // Set the bFileSizeCaptation with correct value
                    if (fileSizeComputationMode != null)
                    {
                        // Sizes are kept for every object in All mode and for objects whose id is
                        // not in the skipped set in Partial mode; a missing set means nothing is
                        // skipped. With no mode or any other mode, no sizes are kept. Names and
                        // hashcodes are read regardless of the mode.
                        if ( fileSizeComputationMode.equals( ENOXDeclarations.sXCADFileSizeComputationAll ) ) 
                            bFileSizeCaptation = true;
                        else if ( fileSizeComputationMode.equals( ENOXDeclarations.sXCADFileSizeComputationPartial ) ) 
                            bFileSizeCaptation = ( (fileSizeComputationSkipped == null) || (!fileSizeComputationSkipped.contains( currentObjectId ) ) );
                    }

                    //Read streamInformationList
                    if( streamInformationList != null ) 
                    {
                        // Read Auth main stream information
                        IStreamInformation streamInformation = streamInformationList.getMasterStream();
                        if( streamInformation != null ) 
                        {
                            // Read file name and type and hashcode
                            String streamName = streamInformation.getPersistencyName();
                            String streamType = streamInformation.getPersistencyType();
                            String streamLateType = streamInformation.getLateType();
                            Long fileSize = streamInformation.getFileSize();
                            String md5 = streamInformation.getMD5();

                            if( streamName != null && streamType != null ) 
                            {
                                // A file name is built when at least one part is non-empty. The
                                // extension comes from the persistency type, falling back to the
                                // late type. For example, name "a" with type "b" gives "a.b", and
                                // name "a" with an empty type and late type "c" gives "a.c".
                                if( streamName.length() > 0 || streamType.length() > 0 ) 
                                {
                                    // Try to use streamType if available otherwise stream late type
                                    if( streamType.length() > 0 ) 
                                        strAuthFileName = streamName + "." + streamType;
                                    else
                                        strAuthFileName = streamName + "." + streamLateType;
                                }
                            }

                            if( null != fileSize ) 
                            {
                                if( true == bFileSizeCaptation ) 
                                {
                                    strAuthFileSize = Long.toString( fileSize.longValue() );
                                }
                            }

                            // Hashcodes are upper-cased, so the stored value has one letter case
                            // whatever case the stream service returns.
                            if( null != md5 ) 
                                strHashcode = md5.toUpperCase();
                        }

                        // Read Visu main stream information
                        streamInformation = streamInformationList.getVisuStream();
                        if( streamInformation != null ) 
                        {
                            // Read hashcode
                            Long fileSize = streamInformation.getFileSize();
                            String md5 = streamInformation.getMD5();

                            if( null != fileSize ) 
                            {
                                if( true == bFileSizeCaptation ) 
                                {
                                    strVisuFileSize = Long.toString( fileSize.longValue() );
                                }
                            }

                            if( null != md5 )
                                strVisuHashcode = md5.toUpperCase();
                        }

                        // Read Linkable main stream information
                        streamInformation = streamInformationList.getLinkableStream();
                        if( streamInformation != null ) 
                        {
                            // Read hashcode
                            Long fileSize = streamInformation.getFileSize();
                            String md5 = streamInformation.getMD5();

                            if( null != fileSize ) 
                            {
                                if( true == bFileSizeCaptation ) 
                                {
                                    strLinkableFileSize = Long.toString( fileSize.longValue() );
                                }
                            }

                            if( null != md5 ) 
                                strLinkableHashcode = md5.toUpperCase();
                        }
                    }

                    // Retrieve the property map for the object
                    Map<String, Object> propertiesMap = InMapsOfObjPropMapsById.get( currentObjectId );
                    // Objects without a property map or without an "InternalAttributes" entry are
                    // passed over silently. Only a missing object id raises an error.
                    if( null != propertiesMap ) 
                    {
                        // Retrieve the internal attributes map
                        Map<Object, Object> internalAttributes = (Map<Object, Object>) propertiesMap.get(
                                "InternalAttributes" );
                        if( null != internalAttributes ) 
                        {
                            // Create xCAD filename property
                            IENOXProperty property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sXCADFileName, strAuthFileName, IENOXProperty.FORMAT.STRING );
                            if( null != property ) 
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sXCADFileName, property );
                            }

                            // Create auth hashcode property
                            property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sHashcode, strHashcode, IENOXProperty.FORMAT.STRING );
                            if( null != property ) 
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sHashcode, property );
                            }

                            // Create visu hashcode property
                            property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sVisuHashcode, strVisuHashcode, IENOXProperty.FORMAT.STRING );
                            if( null != property ) 
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sVisuHashcode, property );
                            }

                            // Create Linkable hashcode property
                            property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sLinkableHashcode, strLinkableHashcode, IENOXProperty.FORMAT.STRING );
                            if( null != property ) 
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sLinkableHashcode, property );
                            }

                            // Create auth file size property
                            property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sAuthFileSize, strAuthFileSize,
                                    IENOXProperty.FORMAT.STRING );

                            if( null != property ) 
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sAuthFileSize, property );
                            }


                            // Create visu file size property
                            property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sVisuFileSize, strVisuFileSize,
                                    IENOXProperty.FORMAT.STRING );

                            if( null != property )
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sVisuFileSize, property );
                            }

                            // Create Linkable file size property
                            property = ENOXServicesProvider.createProperty( ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sLinkableFileSize, strLinkableFileSize,
                                    IENOXProperty.FORMAT.STRING );

                            if( null != property ) 
                            {
                                // Add corresponding property in the map of the model objects properties
                                internalAttributes.put( ENOXDeclarations.sLinkableFileSize, property );
                            }

                            // Trace
                            mlogger.debug( "     Auth File Name = {}", ( null != strAuthFileName ? strAuthFileName : "N/A" ) );
                            mlogger.debug( "     Auth Hashcode = {}", ( null != strHashcode ? strHashcode : "N/A" ) );
                            mlogger.debug( "     Visu Hashcode = {}", ( null != strVisuHashcode ? strVisuHashcode : "N/A" ) );
                            mlogger.debug( "     Linkable Hashcode = {}", ( null != strLinkableHashcode ? strLinkableHashcode : "N/A" ) );
                            mlogger.debug( "     Auth File Size = {}", ( null != strAuthFileSize ? strAuthFileSize : "N/A" ) );
                            mlogger.debug( "     Visu File Size = {}", ( null != strVisuFileSize ? strVisuFileSize : "N/A" ) );
                            mlogger.debug( "     Linkable File Size = {}", ( null != strLinkableFileSize ? strLinkableFileSize : "N/A" ) );
                        }
                    }
                }
                else 
                {
                    // This is raised only when stream information was returned. It stops the whole
                    // call and leaves in place the properties already written for earlier entries,
                    // in whatever order the input map iterates.
                    throw( new Exception( "Cannot get file properties for " + strPhysicalID + ". Corresponding object not found from paths." ) );
                }
            }
        }
    }

    /**
     * Completes the object-to-owner and owner-to-objects maps for each context reference. Targets
     * with an owner are mapped directly. Embedded components found under those targets join the
     * target's owner. The remaining embedded components are attached to a representation of their
     * first parent product. Objects that are not embedded components are collected in
     * OutNotEconsObj, and every embedded component physical id met is added to InOutAllEconPids.
     */
    private void completeMappingOwnerWithContextRefs(IENOXContext context, Map<String, Map<INavBusObject, INavBusObject>> InMapOfContextRefs, Map<String, INavBusObject> InMapOfObjectsByPhysicalID, 
            Map<INavBusObject, INavBusObject> InOutMapAllObjects2Owner,  Map<INavBusObject, List<INavBusObject>> InOutMapOwner2AllObjects,
            Set<String> InOutAllEconPids, Set<INavBusObject> OutNotEconsObj) throws Exception 
    {

        // Check mandatory arguments
        if (null == context || null == InMapOfContextRefs || null == InMapOfObjectsByPhysicalID ||  null == InOutMapAllObjects2Owner
                || null == InOutMapOwner2AllObjects || null == OutNotEconsObj)
        {
            throw (new Exception("Null or empty mandatory argument for completeMappingOwnerWithContextRefs"));
        }


        //Profiling
        ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
        if (registry != null)
        {
            registry.get(PROFILING_COMPLETEMAPPINGOWNERWITHCONTEXTREFS);
        }

        // Initialize context
        Context secondaryContext = ((ENOPSUContext) context).getSecondaryContext();

        // This is a working copy of the objects still waiting for an owner. Entries are removed as
        // they are attached, so the caller's map is left as given.
        Map<String, INavBusObject> mapAllObjectByPID = new HashMap<String, INavBusObject>(InMapOfObjectsByPhysicalID);

        // The working copy is shared by all context references. Only components matched through a
        // product are removed from it, so every other remaining object is checked again for each
        // later reference.
        for (Entry<String, Map<INavBusObject, INavBusObject>> eachContext : InMapOfContextRefs.entrySet() )
        {
            String strCurrentReference = eachContext.getKey();
            Map<INavBusObject, INavBusObject> contextRefs = eachContext.getValue();
            // Loop on the entries of the map of the target objects and owner
            for (INavBusObject navTargetObject : contextRefs.keySet())
            {
                INavBusObject ownerObject = contextRefs.get(navTargetObject);

                // Check if an object has been found
                if (null != ownerObject)
                {
                    // Create new list and add it to the list of owners
                    List<INavBusObject> targetObjects = new ArrayList<INavBusObject>();
                    targetObjects.add(navTargetObject);
                    InOutMapAllObjects2Owner.put(navTargetObject, ownerObject);
                    // Each owner gets a fresh single-element list, replacing any list stored for
                    // it earlier. Targets whose owner is null are left unmapped here.
                    InOutMapOwner2AllObjects.put(ownerObject, targetObjects);
                }
            }

            // Postprocessing on not found objects

            if (!mapAllObjectByPID.isEmpty())
            {

                List<String> strPhysicalsIds = new ArrayList<String>();
                Map<String, INavBusObject> mapInputObject = new HashMap<String, INavBusObject>();
                IVPLMXCADECNav ecModeler = ((ENOPSUContext) context).getECModeler();

                // All targets are queried, including those skipped above for having no owner.
                for( INavBusObject navBusObjectTarget : contextRefs.keySet() ) 
                {
                    // Collect the physical ids sent to GetECsAndVPsFromProducts
                    Oxid oidTarget = ((IOxIdentifiable) navBusObjectTarget).getOxid();
                    strPhysicalsIds.add(oidTarget.getPhysicalid());
                    mapInputObject.put(oidTarget.getPhysicalid(), navBusObjectTarget);
                }

                Map<String, Map<String, List<String>>> mapOfEcsAndVps = ecModeler.GetECsAndVPsFromProducts( secondaryContext,strPhysicalsIds);
                if (mapOfEcsAndVps != null) 
                {
                    // Only the embedded component part of the result is used. It maps each queried
                    // product physical id to the components found under it.
                    Map<String, List<String>> mapEmbeddedComponentList = mapOfEcsAndVps.get("Embedded Component List");

                    for (Entry<String, List<String>> eachEC2 : mapEmbeddedComponentList.entrySet() ) 
                    {
                        List<String> newlistOfEcOnInputModel= eachEC2.getValue();
                        if (null != newlistOfEcOnInputModel && newlistOfEcOnInputModel.size()>0 )
                        {          
                            // The component inherits the owner of the product it was found under.
                            // It is appended in place to the list created above for that owner, so
                            // the list grows rather than being replaced.
                            INavBusObject ownerObject = InOutMapAllObjects2Owner.get(mapInputObject.get(eachEC2.getKey()));
                            List<INavBusObject> filteredInputModels = InOutMapOwner2AllObjects.get(ownerObject);
                            // Every reported component id is recorded, whether or not it belongs
                            // to the input objects.
                            InOutAllEconPids.addAll(newlistOfEcOnInputModel);
                            for (String strPhysicalID : newlistOfEcOnInputModel) 
                            {
                                INavBusObject navBusObjectTarget = mapAllObjectByPID.get( strPhysicalID );
                                if ( null != navBusObjectTarget )
                                {
                                    InOutMapAllObjects2Owner.put( navBusObjectTarget,ownerObject);
                                    filteredInputModels.add(navBusObjectTarget);
                                    //Remove from the map as not anymore necessary
                                    mapAllObjectByPID.remove(strPhysicalID);
                                }
                            }

                        }
                    }
                }

                // Check if some objects have not been processed yet    
                Map<String, Boolean> isECPerPid = ecModeler.isEC(secondaryContext, new ArrayList<String>(mapAllObjectByPID.keySet()));
                List<String> ec_childs = new ArrayList<String>();

                // Process returned results
                for (Entry<String, Boolean> eachEC : isECPerPid.entrySet() ) 
                {
                    // True means an embedded component that no queried product listed; it goes on
                    // to the parent product lookup. False means the object is not an embedded
                    // component and is reported to the caller.
                    if ( eachEC.getValue())
                    {
                        ec_childs.add( eachEC.getKey() );
                    }

                    else
                        OutNotEconsObj.add(mapAllObjectByPID.get( eachEC.getKey()));
                }

                if( ! ec_childs.isEmpty() )
                {
                    InOutAllEconPids.addAll(ec_childs);

                    //STEP 2 get All Related models from list of ECs
                    Map<String, List<String>> mapNewECParentModel = ecModeler.GetProductsFromECs( secondaryContext, ec_childs);

                    Map<String, List<String>> childs_grandChild = new HashMap<String, List<String>>();

                    for( String  strECPhysicalID : mapNewECParentModel.keySet() )
                    {                                 
                        List<String>  result = mapNewECParentModel.get(  strECPhysicalID );
                        // Extract the first parent product
                        String strNewProductPID = result.get( 0 );

                        if( childs_grandChild.containsKey( strNewProductPID ) ) 
                            childs_grandChild.get(strNewProductPID).add( strECPhysicalID);
                        else 
                        {

                            List<String> newArray = new ArrayList<String>();
                            // Only the first parent product of each component is used. For
                            // example, components e1 with parents [p1, p2] and e2 with parents
                            // [p1] give {p1: [e1, e2]}, and p2 is ignored.
                            newArray.add( strECPhysicalID);
                            childs_grandChild.put(strNewProductPID, newArray);
                        }
                    }

                    // The grouped product physical ids are turned into navigation objects so their
                    // representations can be read for the current reference.
                    List<Oxid> newModel_pids = IdentificationServicesProvider.getOxidService().getOxidsFromPids(secondaryContext, new ArrayList<String> (  childs_grandChild.keySet()) );
                    List<INavBusObject> newModel_objs = new ArrayList<INavBusObject>();

                    for( Oxid ox : newModel_pids ) 
                    {
                        INavBusObject newEC_ParentModel = mNavBusProvider.createNavBusObject( secondaryContext, ox );
                        newModel_objs.add( newEC_ParentModel );
                    }

                    //STEP 3 get All Reps for all Models
                    Map<INavBusObject, INavBusObject> reps = mPrdXCADNavigationServices.getRepresentationsWithXCADFileAllInputs( secondaryContext, newModel_objs, strCurrentReference );
                    // Each representation becomes the owner of every component grouped under its
                    // product, and the list stored for it replaces any earlier one.
                    for( INavBusObject currentDummyModel : reps.keySet() ) 
                    {
                        INavBusObject newRep = reps.get(currentDummyModel);                        
                        String productPhysicalID = ((IOxIdentifiable) currentDummyModel).getOxid().getPhysicalid();
                        // The grouping is looked up by the product's physical id, so it relies on
                        // the returned keys carrying the same physical ids as the products
                        // queried.
                        List<String> ecPIDListOfSameProduct = childs_grandChild.get(productPhysicalID);
                        // get the real Object associated to EC physical ID
                        List<INavBusObject> filteredInputModels = new ArrayList<INavBusObject>() ;
                        for( String ecPID : ecPIDListOfSameProduct ) 
                        {
                            // Every id here reached the working copy through the isEC check, so
                            // the lookup returns the object still held there.
                            INavBusObject ghostEC = mapAllObjectByPID.get( ecPID);
                            filteredInputModels.add(ghostEC);
                            InOutMapAllObjects2Owner.put(ghostEC, newRep);
                        }
                        //All computation is done, put the information on the real object
                        InOutMapOwner2AllObjects.put(newRep, filteredInputModels);
                    }
                }
            }
        }
    }


    /**
     * Private method that retrieves the consolided stamp properties for a list of navigation object.
     * If the property is correctly collected a property is created and included to the map of properties
     * for the corresponding model object.
     * 
     * @param context - ENOX context.
     * @param InOptions - options.
     * @param InMapsObjectIdByPhysicalId - map of physical id to model object id.
     * @param InMapOfObjMapOwners - map of model objects and/or respective owners found.
     * @param InOutMapOwner2AllObjects - map of owners to their model objects.
     * @param InListOfObjects - set of model object(s).
     * @param InMapsOfObjPropMapsById - map of model objects Ids and corresponding input properties.
     * @throws Exception
     *             when an invalid/null argument is found
     */
    private void getConsolidatedStampProperties( IENOXContext context, Map<String, Object> InOptions,
            Map<String, IENOXObjectId> InMapsObjectIdByPhysicalId, Map<INavBusObject, INavBusObject> InMapOfObjMapOwners,
            Map<INavBusObject, List<INavBusObject>>  InOutMapOwner2AllObjects, Set<INavBusObject> InListOfObjects,
            Map<IENOXObjectId, Map<String, Object>> InMapsOfObjPropMapsById
            ) throws Exception 
    {

        // Check mandatory arguments
        if( null == context || null == InMapOfObjMapOwners || null == InOutMapOwner2AllObjects || null == InMapsOfObjPropMapsById || null == InListOfObjects)
        {
            throw (new Exception("Null or empty mandatory argument for getConsolidatedStampProperties"));
        }

        //Profiling
        ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler_ENOPSUNavigationServices_getConsolidatedStampProperties = null;
        if (registry != null)
        {
            // The profiler is kept so the stamp service call below can be timed as a nested step.
            profiler_ENOPSUNavigationServices_getConsolidatedStampProperties = registry.get(PROFILING_GETCONSOLIDATEDSTAMPPROPERTIES);
        }

        // Initialize context
        Context secondaryContext = ((ENOPSUContext)context).getSecondaryContext();

        // get consolidated stamp if required
        if( !InOutMapOwner2AllObjects.isEmpty() || !InListOfObjects.isEmpty() )
        {
            Map<INavBusObject, List<INavBusObject>> mapAllObjOwners = new HashMap<INavBusObject, List<INavBusObject>>();
            // Determine stamp computation mode from options if it has been provided
            if (null != InOptions) 
            {
                // This default is overwritten by the option read next. A missing mode option
                // therefore leaves the mode null, neither branch applies, and nothing is stamped.
                // With no options at all nothing is stamped either.
                String strStampComputationMode = ENOXDeclarations.sXCADConsolidatedStampComputationNone;
                boolean bStampFor3DEXPERIENCE = false;

                strStampComputationMode = (String) InOptions.get(ENOXDeclarations.sXCADConsolidatedStampComputationMode);
                // With this flag set, each object in InListOfObjects is also stamped on its own,
                // as an owner whose list holds only itself.
                if (InOptions.get(ENOXDeclarations.sXCADConsolidatedStampFor3DExp) != null)
                    bStampFor3DEXPERIENCE = (Boolean) InOptions.get(ENOXDeclarations.sXCADConsolidatedStampFor3DExp);

                if (null != strStampComputationMode && strStampComputationMode.compareTo(ENOXDeclarations.sXCADConsolidatedStampComputationAll) == 0) 
                {
                    mapAllObjOwners.putAll(InOutMapOwner2AllObjects);
                    if (bStampFor3DEXPERIENCE)
                    {
                        for (INavBusObject navBusObject : InListOfObjects) 
                        {
                            List<INavBusObject> listOfObjects = new ArrayList<INavBusObject>();
                            listOfObjects.add(navBusObject);
                            mapAllObjOwners.put(navBusObject, listOfObjects);
                        }
                    }
                } 
                else if (null != strStampComputationMode && strStampComputationMode.compareTo(ENOXDeclarations.sXCADConsolidatedStampComputationPartial) == 0) 
                {
                    // Retrieve skipped partial computation if provided
                    Set<IENOXObjectId> partialComputationSkipped = (Set<IENOXObjectId>) InOptions.get(
                            ENOXDeclarations.sXCADConsolidatedStampComputationSkipped);

                    // Process
                    for (Entry<INavBusObject, List<INavBusObject>> inputObjToOutObj : InOutMapOwner2AllObjects.entrySet()) 
                    {
                        INavBusObject owner = inputObjToOutObj.getKey();
                        List<INavBusObject> listOfObjects = inputObjToOutObj.getValue();

                        // An owner is stamped when at least one of its objects is not skipped, and
                        // its whole list is passed along, skipped objects included. The put
                        // repeats the same entry for each unskipped object.
                        for (INavBusObject objectOwner : listOfObjects) 
                        {
                            IENOXObjectId id = InMapsObjectIdByPhysicalId.get(
                                    ((IOxIdentifiable) objectOwner).getOxid().getPhysicalid());

                            if ( partialComputationSkipped == null || !partialComputationSkipped.contains(id)) 
                                mapAllObjOwners.put(owner, listOfObjects);
                        }

                    }
                    if (bStampFor3DEXPERIENCE)
                    {
                        for (INavBusObject object : InListOfObjects)
                        {
                            IENOXObjectId id = InMapsObjectIdByPhysicalId.get(
                                    ((IOxIdentifiable) object).getOxid().getPhysicalid());

                            if ( partialComputationSkipped == null || !partialComputationSkipped.contains(id)) 
                            {
                                List<INavBusObject> lbo = new ArrayList<INavBusObject>();
                                lbo.add(object);
                                mapAllObjOwners.put(object, lbo);
                            }
                        }
                    }
                } 
            } 

            Map<INavBusObject, String>  mapStamps= new HashMap<INavBusObject, String>();
            // No stamps are requested when the stamp service is absent or nothing was selected,
            // and the loops below then write nothing.
            if (mXCADMCESServices != null && mapAllObjOwners.size()>0)
            {

                if (profiler_ENOPSUNavigationServices_getConsolidatedStampProperties != null)
                    profiler_ENOPSUNavigationServices_getConsolidatedStampProperties.startNested(PROFILING_IXCADMCESSERVICES_BUILDMCES);


                mlogger.debug(
                        "\t\t\t\t\t\t\tCall " + " IXCADMCESServices.buildMCES ...");
                Map<INavBusObject, String> foundModelStamps = mXCADMCESServices.buildMCES(secondaryContext, mapAllObjOwners, 1);
                // A null result counts as no stamps.
                if (foundModelStamps != null)
                    mapStamps.putAll(foundModelStamps);
                mlogger.debug("\t\t\t\t\t\t\tSize of returned map: " + mapStamps.size());
            }

            // Parse inputs references to the output objects
            for( Entry<INavBusObject, INavBusObject> modelObjectToOwnerInputEntry : InMapOfObjMapOwners.entrySet() ) 
            {
                INavBusObject navBusObjectOwner = modelObjectToOwnerInputEntry.getValue();
                INavBusObject navBusObject = modelObjectToOwnerInputEntry.getKey(); 

                // Objects take the stamp of their owner. An object whose owner was not stamped
                // gets no stamp property at all. An object whose id, property map or
                // "InternalAttributes" entry is missing is skipped without error, unlike in
                // getFileProperties.
                if( mapStamps.containsKey(navBusObjectOwner) ) 
                {	
                    // Read stamp result
                    String strStampResult = mapStamps.get(navBusObjectOwner);

                    IENOXObjectId currentObjectId = InMapsObjectIdByPhysicalId.get( ((IOxIdentifiable) navBusObject).getOxid().getPhysicalid() );
                    if(null != currentObjectId) 
                    {
                        // Retrieve the property map for the object
                        Map<String, Object> propertiesMap = InMapsOfObjPropMapsById.get(currentObjectId);
                        if(null != propertiesMap) 
                        {
                            // Retrieve the internal attributes map
                            Map<Object, Object> internalAttributes = (Map<Object, Object>) propertiesMap.get("InternalAttributes");
                            if(null != internalAttributes) 
                            {
                                // Create consolidated stamp property
                                IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
                                        context,
                                        IENOXProperty.TYPE.STRING,
                                        ENOXDeclarations.sConsolidatedStamp,
                                        strStampResult,
                                        IENOXProperty.FORMAT.STRING);

                                if(null != property)
                                    // Add corresponding property in the map of the model objects properties
                                    internalAttributes.put( ENOXDeclarations.sConsolidatedStamp, property );

                            }
                        }
                    }
                }
            }

            // This loop runs after the owner loop, so an object stamped in its own right
            // overwrites any stamp it received through its owner.
            for (INavBusObject navBusObject : InListOfObjects) 
            {

                if (mapStamps.containsKey(navBusObject))
                {
                    // Read stamp result
                    String strStampResult =  mapStamps.get(navBusObject);
                    IENOXObjectId currentObjectId = InMapsObjectIdByPhysicalId.get(((IOxIdentifiable) navBusObject).getOxid().getPhysicalid());
                    if(null != currentObjectId) 
                    {
                        // Retrieve the property map for the object
                        Map<String, Object> propertiesMap = InMapsOfObjPropMapsById.get(currentObjectId);
                        if(null != propertiesMap) 
                        {
                            // Retrieve the internal attributes map
                            Map<Object, Object> internalAttributes = (Map<Object, Object>) propertiesMap.get("InternalAttributes");
                            if(null != internalAttributes) 
                            {
                                // Create consolidated stamp property
                                IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
                                        context,
                                        IENOXProperty.TYPE.STRING,
                                        ENOXDeclarations.sConsolidatedStamp,
                                        strStampResult,
                                        IENOXProperty.FORMAT.STRING);

                                if(null != property)
                                    // Add corresponding property in the map of the model objects properties
                                    internalAttributes.put( ENOXDeclarations.sConsolidatedStamp, property );

                            }
                        }
                    }
                }
            }
        }
    }

	/* Compare ConsolidatedStamp with Input paths of objects and return a differential information : TRUE if consolidated stamp of mappingID owner is
	 * allowed to aggregate all input paths
	 * FALSE otherwise
	 */
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<IENOXComponentId, Boolean> compareConsolidatedStampWithPathsandReturnDiffInfo(IENOXContext context,
			Map<IENOXComponentId, List<List<IENOXObjectId>>> pathsPerComponent,
			Map<IENOXComponentId, IENOXComponentId> mappingComponentIds,
			Map<IENOXComponentId, String> consolidatedStamps) throws Exception {

		// A null context fails instanceof too, so it is rejected here as well.
		if (!(context instanceof IENOXContext))
			throw new Exception("Context object doesn't implement IENOXContext");

		if (null == pathsPerComponent || null == mappingComponentIds || null == consolidatedStamps)
			throw new Exception("One of expected argument is null");

		// Guarded so the size messages are only built when debug is on.
		if (mlogger.isDebugEnabled()) {
			mlogger.debug(
					"\t\t\t#### Entering ENOPSUXCADNavigationServices::compareConsolidatedStampWithPaths ... ");
			mlogger.debug("\t\t\t\tInput path size is : " + pathsPerComponent.size());
			mlogger.debug("\t\t\t\tInput ENOXMappingComponentId Per ENOXParentComponentId size is  : "
					+ mappingComponentIds.size());
			mlogger.debug("\t\t\t\tInput ENOXMappingComponentId With ConsolidatedStamp size is  : "
					+ consolidatedStamps.size());
		}

		// Profiling section
		boolean profilingActive = false;
		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;

		// The nested CHECKMCES profiling below runs only when a profiler for this method is
		// registered on the current thread.
		if (null != registry)
			profiler = registry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_COMPARECONSOLIDATEDSTAMPWITHPATHS);

		if (null != profiler)
			profilingActive = true;

		Map<IENOXComponentId, Boolean> result = new HashMap<IENOXComponentId, Boolean>();

		// If any input map is empty, nothing is compared and an empty map is returned.
		if (pathsPerComponent.size() > 0 && mappingComponentIds.size() > 0 && consolidatedStamps.size() > 0) {
			// Build a map of input paths using public id instead of ENOXObjectId
			Map<IENOXComponentId, List<List<String>>> publicIdPaths = new HashMap<>();
			// Build public-id paths that keep the order of paths and of objects in each path, e.g.
			// [objA, objB] becomes [idA, idB].
			for (Iterator<IENOXComponentId> iterator = pathsPerComponent.keySet().iterator(); iterator.hasNext();) {
				IENOXComponentId ENOXComponentId = iterator.next();
				List<List<IENOXObjectId>> paths = pathsPerComponent.get(ENOXComponentId);
				List<List<String>> publicPaths = new ArrayList<List<String>>();
				for (Iterator<List<IENOXObjectId>> iterator2 = paths.iterator(); iterator2.hasNext();) {
					List<IENOXObjectId> path = iterator2.next();
					List<String> publicPath = new ArrayList<String>();
					for (Iterator<IENOXObjectId> iterator3 = path.iterator(); iterator3.hasNext();) {
						IENOXObjectId ENOXObjectId = iterator3.next();
						publicPath.add(ENOXObjectId.getPublicId());
					}
					publicPaths.add(publicPath);
				}
				publicIdPaths.put(ENOXComponentId, publicPaths);
			}
			// Call checkMCES helper
			List<IXCADMCESPOD> definitiveMCESList = new ArrayList<IXCADMCESPOD>();
			Map<String, IENOXComponentId> definitiveConsolidatedStampMAPSet = new HashMap<String, IENOXComponentId>();
			if (profilingActive) {
				profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_CHECKMCES);
			}
			// checkMCES fills definitiveMCESList and definitiveConsolidatedStampMAPSet; when it
			// returns true, no entry is added and the result stays empty.
			boolean isOk = (checkMCES(context, mappingComponentIds, consolidatedStamps, publicIdPaths, definitiveMCESList,
					definitiveConsolidatedStampMAPSet));
			if (!isOk) {
				// MCES checks generate MCES, generate result Map from mcesList
				Set<String> inputMappingIDPublicIds = new HashSet<String>();
				// Public ids of the input mapping components, used to tell which blocking objects
				// were provided by the caller.
				for (Iterator<IENOXComponentId> iterator = mappingComponentIds.keySet().iterator(); iterator
						.hasNext();) {
					IENOXComponentId ENOXComponentId = iterator.next();
					inputMappingIDPublicIds.add(ENOXComponentId.getPublicId());
				}
				// For Each Mces, we add a true/false value
				for (Iterator<IXCADMCESPOD> iterator = definitiveMCESList.iterator(); iterator.hasNext();) {
					IXCADMCESPOD mcesPOD = iterator.next();
					String ownerPhysId = ((IOxIdentifiable) mcesPOD.getMappingOwner()).getOxid().getPhysicalid();
					// This map is keyed by the physical id of each MCES mapping owner, and gives
					// the component to report for that owner.
					IENOXComponentId componentToBeplaceInResult = definitiveConsolidatedStampMAPSet.get(ownerPhysId);
					// Compute the Boolean status for component to be answered :
					String ENOXComponentIdOwnerPublicId = componentToBeplaceInResult.getPublicId();
					Map<String, List<IXCADMCESPOD.MOD_TYPES>> componentsMap = mcesPOD.getBlockingObjectsMap();
					boolean isAccordingToUpperContext = true;
					for (Iterator<String> iterator2 = componentsMap.keySet().iterator(); iterator2.hasNext();) {
						String blockingObjectPublicId = iterator2.next();
						// The owner itself may appear among its own blocking objects; that entry
						// is never judged.
						if (!(blockingObjectPublicId.compareTo(ENOXComponentIdOwnerPublicId)==0)) {
						if (inputMappingIDPublicIds.contains(blockingObjectPublicId)) {
							// Only a removal without any addition is accepted for that owner
							List<IXCADMCESPOD.MOD_TYPES> authorizedOperationForThatOwner = componentsMap
									.get(blockingObjectPublicId);
							// A blocking object that is one of the input mapping components passes
							// only if its operations hold SUB and no ADD, e.g. [SUB] passes but
							// [SUB, ADD] and [] fail.
							if (authorizedOperationForThatOwner.contains(IXCADMCESPOD.MOD_TYPES.ADD)
									|| !authorizedOperationForThatOwner.contains(IXCADMCESPOD.MOD_TYPES.SUB))
								isAccordingToUpperContext = false;
						} else {
							// We override whole answer : deal with mces for component not provided
							isAccordingToUpperContext = false;
						}
						}
					}
					// Several MCES may resolve to the same component; each put overwrites, so the
					// last MCES in the list decides its value.
					result.put(componentToBeplaceInResult, isAccordingToUpperContext);
				}
			}
		}
		return result;
	}

	/*
	 * Return a mapping Physical Id -> Logical Id for the input physical Id list
	 */

	private Map<String, String> getLogicalIds(Context context, List<String> physicalIds) throws Exception {

		// Initialize return variable

		Map<String, String> result = null;

		if (null == context || null == physicalIds)
			throw new Exception("getLogicalIds failed : bad inputs");

		result = new HashMap<String, String>();

		// Initialize Physical Id Array
		String[] objectIds = new String[physicalIds.size()];
		physicalIds.toArray(objectIds);

		// Selectables to load
		List<String> typesTobeLoaded = new ArrayList<>();
		typesTobeLoaded.add("physicalid");
		typesTobeLoaded.add("logicalid");
		// Load the selected data of all objects
		BusinessObjectWithSelectList resultList;
		try {
			resultList = BusinessObject.getSelectBusinessObjectData(context, objectIds, StringList.create(typesTobeLoaded));

			// Each returned object adds its physical id to logical id pairs; ids that were not
			// returned have no entry.
			for (Iterator iterator = resultList.iterator(); iterator.hasNext();) {
				BusinessObjectWithSelect object = (BusinessObjectWithSelect) iterator.next();
				StringList phids = object.getSelectDataList(typesTobeLoaded.get(0));
				StringList logicalIds = object.getSelectDataList(typesTobeLoaded.get(1));
				// Physical and logical ids are paired by index; an object missing either select is
				// left out of the map.
				if (null != phids && null != logicalIds)
					for (int i = 0; i < phids.size(); i++)
						result.put(phids.get(i), logicalIds.get(i));
			}
		} catch (MatrixException e) {
			e.printStackTrace();
			throw new Exception("getLogicalIds failed : query exception");
		}

		return result;
	}


	/* Check XCAD Aggregation Rules for a set of XCAD Component Ids
	 * 
	 */
	@Override
	public Boolean checkXCADAggregationRules(IENOXContext context, Set<IENOXComponentId> components) throws Exception {

		// Starts TRUE and is only ever set to FALSE; a failed rule adds an error to the context
		// and the loop goes on, so every component and every rule is checked in one call.
		Boolean result = Boolean.TRUE;

		if (!(context instanceof IENOXContext))
			throw new Exception("Context object doesn't implement IENOXContext");

		if (null == components)
			throw new Exception("One of expected argument is null");

		if (mlogger.isDebugEnabled()) {
			mlogger.debug(
					"\t\t\t#### Entering ENOPSUXCADNavigationServices::checkXCADAggregationRules ... ");
			mlogger.debug("\t\t\t\tInput XCADComponentsToBeChecked size is  : " + components.size());
		}

		// Profiling section
		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;

		if (null != registry)
			profiler = registry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_CHECKXCADAGGREGATIONRULES);

		// With this flag set, no check is made and TRUE is returned.
		if(!ENOXDeclarations.DEACTIVATE_CHECH_XCADAGGREGATIONRULES) {
			MQLCommand command;
			String physicalId = null;

			// Get a secondary context
			Context secondaryContext = ((ENOPSUContext)context).getSecondaryContext();
			// Step 1 : get ExtensionOrigin of father CAD Component 
			for(Iterator<IENOXComponentId> iterator = components.iterator(); iterator.hasNext();){
				IENOXComponentId componentId = iterator.next();
				// The public id is used as the physical id in the MQL queries below.
				physicalId = componentId.getPublicId();

				command = new MQLCommand();
				command.executeCommand(secondaryContext, "print bus $1 select $2 dump $3", 
						new String[] { physicalId, "attribute[XCADExtension.V_CADOrigin]", "|"});

				String line = command.getResult();
				if(null != line) {
					// Only the text after the last separator is kept; with no separator
					// lastIndexOf gives -1 and the whole line is kept, e.g. "x|CATIA" gives
					// "CATIA".
					int index = line.lastIndexOf("|");
					line = line.substring(index+1);
					line = line.trim();
					// Father Extension Origins as read, line is reused below
					String fatherExtensionOrigins = line;
					Set<String> currentFatherExtensionOrigins = null;
					// An empty origin leaves the set null, so no rule is checked for this
					// component and only a warning is logged.
					if(null != line && !line.isEmpty()) 
						// Split line on "," separator
						currentFatherExtensionOrigins = Arrays.stream(line.split(",")).collect(Collectors.toSet());

					if(null != currentFatherExtensionOrigins) {

						// Step 2 : get related Drawing if any on that reference
						List<String> referenceDrawings = null;
						command = new MQLCommand();
						command.executeCommand(secondaryContext, "print bus $1 select $2 dump $3", 
								new String[] { physicalId, "from[VPMRepInstance].to.physicalid", "|"});

						line = command.getResult();
						if(null != line) {
							// Newlines are removed before splitting, so each "|"-separated entry
							// is the physical id of one represented object.
							line = line.replace("\n", "").trim();
							if(line.length() > 0) {
								String[] strings = line.split("\\|");
								if(null != strings && strings.length > 0)
									referenceDrawings = Arrays.stream(strings).collect(Collectors.toList());
							}
						}

						if(null != referenceDrawings) {
							// Drawing was found
							for(Iterator<String> iterator2 = referenceDrawings.iterator(); iterator2.hasNext();){
								String referenceDrawing = iterator2.next();
								command = new MQLCommand();
								command.executeCommand(secondaryContext, "print bus $1 select $2 $3 dump $4", 
										new String[] { referenceDrawing, "type", 
										"attribute[XCADRepExtension.V_CADFileOrigin]", "|"});
								line = command.getResult();

								String reference = null;
								if(null != line) {
									line = line.replace("\n", "").trim();
									if(line.length() > 0) {
										reference = line;
									}
								}

								if(null != reference) {
									// Split to get object type
									String[] strings = reference.trim().split("\\|");
									// A dump of "Drawing|" splits to ["Drawing"] because split
									// drops trailing empty strings, so length > 1 means the
									// drawing has a non-empty origin and only then is rule 1
									// tested.
									if(null != strings && strings.length > 1) {
										// Test 2nd part to check if Drawing extension Origin is present
										String drawingExtOrigin = strings[1]; 
										if(null != drawingExtOrigin && !drawingExtOrigin.isEmpty()) {
											// Object type = Drawing
											if(	"Drawing".compareTo(strings[0])==0) {
												if(!currentFatherExtensionOrigins.contains("SOLIDWORKS")) {
													// Set Out parameter error message
													// A Drawing with Extension Origin is only accepted under a SOLIDWORKS father
													ENOXError eError = new ENOXError();
													eError.setFunctionalAction(ENOXDeclarations.sErrorCheckXCADAggregationRule1);
													List<String> pids = new ArrayList<>();
													pids.add(physicalId);
													eError.setObjectRelatedIdentifierPath(pids);
													eError.setMessage("A Drawing with XCAD Extension cannot be aggregated under a father reference with XCAD Extension");
													((ENOPSUContext)context).addError(eError);
													result = Boolean.FALSE;

													mlogger.error("Check XCAD Aggregation Rule 1 : A Drawing with XCAD Extension: " + 
															referenceDrawing + " under father reference with XCAD Extension: " +
															physicalId);
												}
											}
										}
									}
								}
							} // End for loop
						} // Loop drawing management
						// End Rule 1 management

						if (ENOXDeclarations.DEACTIVATE_CHECH_XCADAGGREGATIONRULES_WITH_BUSOBJECTSELECTLIST)
						{
							// Step 3 : Get all aggregated references for that father reference
							command = new MQLCommand();
							command.executeCommand(secondaryContext, "print bus $1 select $2 $3 dump $4", 
									new String[] { physicalId, "from[VPMInstance].to.physicalid", 
									"from[VPMInstance].to.attribute[XCADExtension.V_CADOrigin]", "|"});

							line = command.getResult();
							if(null != line) {

								// The two-select query only tests for a separator; the origins are
								// then read again below with a single select, so entries line up
								// one per pointed reference.
								if(line.contains("|")) {
									/* We have at least one pointed reference
									 */
									MQLCommand cmd2 = new MQLCommand();
									cmd2.executeCommand(secondaryContext, "print bus $1 select $2 dump $3", 
											new String[] { physicalId, 
											"from[VPMInstance].to.attribute[XCADExtension.V_CADOrigin]", 
											"|"});

									line = cmd2.getResult();

									if(null != line) {
										line = line.replace("\n", "").trim();
										if(line.length() > 0) {
											// Split
											String[] strings = line.trim().split("\\|");
											if(null != strings && strings.length > 0) {
												for(String referenceExtOrigins : strings) {
													// Split .
													String[] strings1 = referenceExtOrigins.split(",");
													if(null != strings1 && strings1.length > 0) {
														// Test first Extension Origin of pointed reference against father Extension Origins
														String portionRefExtOrigin = strings1[0];
														if(!portionRefExtOrigin.isEmpty() && !currentFatherExtensionOrigins.contains(portionRefExtOrigin)) {
															// Set Out parameter error message
															ENOXError eError = new ENOXError();
															eError.setFunctionalAction(ENOXDeclarations.sErrorCheckXCADAggregationRule2);
															List<String> pids = new ArrayList<>();
															pids.add(physicalId);
															eError.setObjectRelatedIdentifierPath(pids);
															eError.setMessage("First CAD Origin: " + portionRefExtOrigin + " of a pointed reference is incompatible with the aggregating reference to be checked with following CAD Origin(s):" + 
																	fatherExtensionOrigins);
															List<String> parameters = new ArrayList<>();
															parameters.add(portionRefExtOrigin);
															parameters.add(fatherExtensionOrigins);
															eError.setInternalParameters(parameters);
															((ENOPSUContext)context).addError(eError);
															result = Boolean.FALSE;

															mlogger.error("Check XCAD Aggregation Rule 2 : First CAD Origin: " + portionRefExtOrigin +
																	" of a pointed reference is incompatible with the aggregating reference to be checked: " + physicalId + "with following CAD Origin(s):" + fatherExtensionOrigins);
														}
													}
												} // End of pointed REferences
											}
										} else if(!currentFatherExtensionOrigins.contains("SOLIDWORKS")) {
											// Pointed references without Extension Origin, father shall be SWKS
											ENOXError eError = new ENOXError();
											eError.setFunctionalAction(ENOXDeclarations.sErrorCheckXCADAggregationRule3);
											List<String> pids = new ArrayList<>();
											pids.add(physicalId);
											eError.setObjectRelatedIdentifierPath(pids);
							
											eError.setMessage("Pointed reference without extension is incompatible with the aggregating reference without CAD Origin SOLIDWORKS.");
											((ENOPSUContext)context).addError(eError);
											result = Boolean.FALSE;

											mlogger.error("Check XCAD Aggregation Rule 3 : Pointed reference without extension is incompatible with the aggregating reference without CAD Origin SOLIDWORKS: " 
													+ physicalId);
											// Skip the check of aggregating references
											continue;
										}
									}
								}
							}

						} // End user choice on BusinessObjectSelectLists or not
						else 
						{
							List<String> attributes = null;
							StringList attrs = null;
							BusinessObjectWithSelectList resultList = null;
							attributes = new ArrayList<>(1);
							attributes.add("from[VPMInstance].to.attribute[XCADExtension.V_CADOrigin]");
							attrs = new StringList(attributes.size());
							attrs.addAll(attributes);
							// A MatrixException from this call is not caught and leaves the
							// method.
							resultList = BusinessObject.getSelectBusinessObjectData(secondaryContext, new String[] { physicalId }, attrs);
							if(null != resultList && resultList.size() > 0) {

								// Parse answer data and test ExtensionOrigins 
								BusinessObjectWithSelect mapSlst = (BusinessObjectWithSelect) resultList.get(0);
								StringList values = mapSlst.getSelectDataList(attributes.get(0));
								// Loop on results and test
								if(null != values) {
									int size = values.size();
									for (int i = 0; i < size; i++) {
										String value = (String)values.elementAt(i);
										// An empty value splits to [""], so a pointed reference
										// without origin reaches the else branch below and is
										// judged by rule 3.
										String[] split =  value.split(",");
										if(null != split && split.length > 0) {
											String aggregatedRefExtOrigin = split[0];
											if(null != aggregatedRefExtOrigin && !aggregatedRefExtOrigin.isEmpty()) {
												if(!currentFatherExtensionOrigins.contains(aggregatedRefExtOrigin)) {
													ENOXError eError = new ENOXError();
													eError.setFunctionalAction(ENOXDeclarations.sErrorCheckXCADAggregationRule2);
													List<String> pids = new ArrayList<>();
													pids.add(physicalId);
													eError.setObjectRelatedIdentifierPath(pids);
													eError.setMessage("First CAD Origin: " + aggregatedRefExtOrigin + " of a pointed reference is incompatible with the aggregating reference to be checked with following CAD Origin(s):" + 
															fatherExtensionOrigins);
													List<String> parameters = new ArrayList<>();
													parameters.add(aggregatedRefExtOrigin);
													parameters.add(fatherExtensionOrigins);
													eError.setInternalParameters(parameters);
													((ENOPSUContext)context).addError(eError);
													result = Boolean.FALSE;

													mlogger.error("Check XCAD Aggregation Rule 2 : First CAD Origin: " + aggregatedRefExtOrigin +
															" of a pointed reference is incompatible with the aggregating reference to be checked: " + physicalId + "with following CAD Origin(s):" + fatherExtensionOrigins);
												}
											} else{
												// Empty extension origin : father shall be SWKS
												if(!currentFatherExtensionOrigins.contains("SOLIDWORKS")) {
													// Set Out parameter error message
													ENOXError eError = new ENOXError();
													eError.setFunctionalAction(ENOXDeclarations.sErrorCheckXCADAggregationRule3);
													List<String> pids = new ArrayList<>();
													pids.add(physicalId);
													eError.setObjectRelatedIdentifierPath(pids);
										
													eError.setMessage("Pointed reference without extension is incompatible with the aggregating reference without CAD Origin SOLIDWORKS.");
													((ENOPSUContext)context).addError(eError);
													result = Boolean.FALSE;

													mlogger.error("Check XCAD Aggregation Rule 3 : Pointed reference without extension is incompatible with the aggregating reference without CAD Origin SOLIDWORKS: " 
															+ physicalId);
												}
											}
										} // Loop on mapping physical id/Extension Origin string 
									}
								}
							}

						} // End user choice on managing origin of related reference/Extension or not

						// Step 4 : check the aggregating references of that reference
						command = new MQLCommand();
						command.executeCommand(secondaryContext, "print bus $1 select $2 $3 dump $4", 
								new String[] { physicalId, "to[VPMInstance].from.physicalid", 
								"to[VPMInstance].from.attribute[XCADExtension.V_CADOrigin]", "|"});

						line = command.getResult();
						if(null != line && line.contains("|")) {
							MQLCommand cmd3 = new MQLCommand();
							cmd3.executeCommand(secondaryContext, "print bus $1 select $2 dump $3", 
									new String[] { physicalId, "to[VPMInstance].from.attribute[XCADExtension.V_CADOrigin]", 
									"|"});
							String[] strings = cmd3.getResult().trim().split("\\|");
							if(null != strings && strings.length > 0) {
								// Rule 4: each entry is the origin list of one aggregating
								// reference, which must contain the first origin of this
								// component's list.
								for(String aggregatingExtOrigins : strings) {
									Set<String> aggregatingExtensionOrigins = Arrays.stream(aggregatingExtOrigins.split(",")).collect(Collectors.toSet());
									String firstExtOrigin = fatherExtensionOrigins.split(",")[0];
									if(!aggregatingExtensionOrigins.contains(firstExtOrigin)) {
										// Set Out parameter error message
										ENOXError eError = new ENOXError();
										eError.setFunctionalAction(ENOXDeclarations.sErrorCheckXCADAggregationRule4);
										List<String> pids = new ArrayList<>();
										pids.add(physicalId);
										eError.setObjectRelatedIdentifierPath(pids);
										eError.setMessage("First CAD Origin: " + firstExtOrigin + " of the pointed reference to be checked is incompatible with an aggregating reference with following CAD Origin(s):" + 
												aggregatingExtensionOrigins);
										List parameters = new ArrayList<>();
										parameters.add(firstExtOrigin);
										parameters.add(aggregatingExtensionOrigins);
										eError.setInternalParameters(parameters);
										((ENOPSUContext)context).addError(eError);
										result = Boolean.FALSE;

										mlogger.error("Check XCAD Aggregation Rule 4 : First CAD Origin " + firstExtOrigin +
												" of the pointed reference to be checked:" + physicalId + " is incompatible with an aggregating reference: " + physicalId + "with following CAD Origin(s):" + aggregatingExtensionOrigins);
									}
								}
							}
						}
					} // End of checks for father with Extension Origin
					else
						mlogger.warn("No CAD origin or empty value for " + physicalId);
				}

			} // End for loop on set of father reference
		}

		return result;
	}

    /**
     * Quotes a value so that it is read as a single string constant in a where expression.
     */
    private static String quoteWhereValue(String value)
    {
        // String.valueOf turns a null value into the text "null", so a missing CAD origin is
        // matched as that literal instead of failing. Double quotes are used unless the value
        // holds one, so ab"c becomes 'ab"c'. A value holding both quote kinds cannot be written as
        // one constant and is rejected.
        String text = String.valueOf(value);
        if (text.indexOf('"') < 0)
            return "\"" + text + "\"";
        if (text.indexOf('\'') < 0)
            return "'" + text + "'";
        throw new IllegalArgumentException("Value cannot be used in a where expression: " + text);
    }

    /* (non-Javadoc)
     * @see com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices#completeBasedOnXCADGenericType
     *  		(com.lanvebex.enox.common.services.itf.def.IENOXContext, java.util.Map, int,
     *       	java.util.Set, java.util.Set)
     */
    @Override
    public IENOXExpandResult completeBasedOnXCADGenericType(IENOXContext iContext,
            Map<ENOXBaseType, Set<IENOXComponentId>> iStartingComponentIdentifierPerENOXBaseType, int iCompletionDepth,
            Set<ENOXRelationType> iLinkENOXTypesToNavigate, Set<ENOXType> iENOXTypesToNavigate) throws Exception
    {
        ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
        if (registry != null)
        {
            registry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_COMPLETEBASEDONXCADGENERICTYPE);
        }

        if (mlogger.isDebugEnabled())
        {
            mlogger.debug("\t\t\t#### Entering ENOPSUXCADNavigationServices::completeBasedOnXCADGenericType ... ");
            mlogger.debug("\t\t\t\tInput StartingComponentIdentifierPerENOXBaseType size is  : " + iStartingComponentIdentifierPerENOXBaseType.size());
            mlogger.debug("\t\t\t\tInput CompletionDepth size is  : " + iCompletionDepth);
            mlogger.debug("\t\t\t\tInput LinkENOXTypesToNavigate size is  : " + iLinkENOXTypesToNavigate.size());
            if (iENOXTypesToNavigate != null)
            {
                mlogger.debug("\t\t\t\tInput ENOXTypesToNavigate size is  : " + iENOXTypesToNavigate.size());
            }
        }

        IENOXExpandResult result = null;

        try
        {
            // The list of behind paths returned by the modeler.
            List<List<String>> listOfBehindPath = new ArrayList<List<String>>();

            // Loop over all STARTING COMPONENTS IDENTIFIER in order to find the underlying modeler to call ...
            for (ENOXBaseType indexENOXBaseType : iStartingComponentIdentifierPerENOXBaseType.keySet())
            {
                String symbolicType = indexENOXBaseType.getSymbolicType();

                // Starting components of this base type
                Set<IENOXComponentId> startingIds = iStartingComponentIdentifierPerENOXBaseType.get(indexENOXBaseType);

                // Base types that are internally supported are refused here, and the exception
                // aborts the whole call.
                if (ENOXDeclarations.sINTERNALY_SUPPORTED_SYMBOLICTYPE.contains(symbolicType))
                    throw new Exception("Symbolic type is a supported type. Must not be called with generic links ...");

                // invoke the modeler extension ...
                String invocationKey = "ENOXSymbolicType.Mapping.ModelerNavigationClass." + symbolicType;

                mlogger.debug("\t\t\t\tDo invocation with key ... " + invocationKey);

                // A base type with no modeler class in the resources also aborts the whole call,
                // not just this base type.
                if (ENOPSUDeclarations.sENOPSURESOURCES.containsKey(invocationKey))
                {
                    Set<String> startingPublicIds = new HashSet<String>();
                    Set<String> linkPersistencyTypesToNavigate = new HashSet<String>();
                    Set<String> persistencyTypesToNavigate = null;

                    for (IENOXComponentId indexIENOXComponentId : startingIds)
                    {
                        // Duplicate public ids collapse in the set, so the modeler sees each
                        // starting component once.
                        final String publicId = indexIENOXComponentId.getPublicId();
                        startingPublicIds.add(publicId);
                    }

                    // iLinkENOXTypesToNavigate must not be null. iENOXTypesToNavigate may be null,
                    // and in that case null is passed to the modeler as the type set.
                    for (ENOXRelationType indexENOXRelationType : iLinkENOXTypesToNavigate)
                    {
                        linkPersistencyTypesToNavigate.add(indexENOXRelationType.getPersistencyType());
                    }
                    if (null != iENOXTypesToNavigate)
                    {
                        persistencyTypesToNavigate = new HashSet<String>();
                        for (ENOXType indexType : iENOXTypesToNavigate)
                        {
                            persistencyTypesToNavigate.add(indexType.getPersistencyType());
                        }
                    }
                    // invoke the modeler
                    String interfaceName = (String) ENOPSUDeclarations.sENOPSURESOURCES.get(invocationKey);

                    // The class named in the resources must have a public no-argument constructor.
                    // It must also declare completeBasedOnXCADGenericType(Context, String, Set,
                    // Integer, Set, Set, List) exactly. The depth is looked up as Integer, so a
                    // method taking int is not found.
                    Class<?> clazz = Class.forName(interfaceName);
                    Object instance = clazz.newInstance();

                    // Implementer class's method name
                    String methodName = "completeBasedOnXCADGenericType";
                    // Create Method object
                    Method method = clazz.getMethod(methodName, Class.forName("matrix.db.Context"), Class.forName("java.lang.String"),
                            Class.forName("java.util.Set"), Class.forName("java.lang.Integer"), Class.forName("java.util.Set"),
                            Class.forName("java.util.Set"), Class.forName("java.util.List"));

                    // call the modeler extension.
                    Object[] args =
                    { ((ENOPSUContext) iContext).getSecondaryContext(), indexENOXBaseType.getPersistencyType(), startingPublicIds, iCompletionDepth,
                            linkPersistencyTypesToNavigate, persistencyTypesToNavigate, new ArrayList<ENOXMDError>() };

                    mlogger.debug("\t\t\t\tInvoke completeBasedOnXCADGenericType() from class " + interfaceName);

                    try
                    {
                        // Invoke a method on an object instance with args
                        @SuppressWarnings("unchecked")
                        List<List<String>> someListOfBehindPath = (List<List<String>>) method.invoke(instance, args);

                        // When the modeler returns null, the default is a single path made of all
                        // starting public ids, in the set's iteration order.
                        if (null == someListOfBehindPath)
                        {
                            someListOfBehindPath = new ArrayList<List<String>>();
                            someListOfBehindPath.add(new ArrayList<String>(startingPublicIds));

                            mlogger.debug("\t\t\tNo\tspecific completion logic found for generic adapter : returning default : "
                                    + someListOfBehindPath);
                        }
                        listOfBehindPath = someListOfBehindPath;

                        // Introspects errors ...
                        List<ENOXMDError> errors = (List) args[6];
                        if (!errors.isEmpty())
                        {
                            for (ENOXMDError indexErrors : errors)
                            {
                                ENOXError mderror = new ENOXError();
                                mderror.setFunctionalAction(ENOXDeclarations.sErrorCompleteBasedOnXCADGenericType);
                                mderror.setObjectRelatedIdentifierPath(indexErrors.getObjectIdsOrPathIds());
                                mderror.setMessage(indexErrors.getErrorMessage());
                                mderror.setInternalParameters(indexErrors.getInternalParameters());

                                ((ENOPSUContext) iContext).addError(mderror);

                                if (mlogger.isTraceEnabled())
                                {
                                    mlogger.trace("\t\t\t\t#### New error found completing based on xcad generic type .... ");
                                    mlogger.trace("\t\t\t\tMessage : " + indexErrors.getErrorMessage());
                                }

                            }
                        }
                    }
                    catch (Exception anException)
                    {
                        // An exception thrown inside the modeler arrives wrapped in
                        // InvocationTargetException, whose own message is null, so the cause's
                        // message is used instead. Such failures are recorded on the context and
                        // not rethrown, so the method still builds a result.
                        String message = anException.getMessage();
                        if (message == null)
                        {
                            Throwable cause = anException.getCause();
                            if (cause != null)
                            {
                                message = cause.getMessage();
                            }
                        }
                        ENOXError mderror = new ENOXError();
                        mderror.setFunctionalAction(ENOXDeclarations.sErrorCompleteBasedOnXCADGenericType);
                        mderror.setMessage(message);

                        ((ENOPSUContext) iContext).addError(mderror);

                        if (mlogger.isTraceEnabled())
                        {
                            mlogger.trace("\t\t\t\t#### New error found completing based on xcad generic type .... ");
                            mlogger.trace("\t\t\t\tMessage : " + message);
                        }
                    }
                }
                else
                {
                    // Generate a business exception ...
                    throw new Exception("No modeler entry found for symbolic type: " + symbolicType);
                }
            }
            // Create the expand result from the list of behind path found on the
            // Physical model.
            // --------NOTE:
            // Need to create EnoXPATH by mapping identifier/PID to LOCAL identifiers matching the rule : format : Number from 0, used as
            // String representation ...
            // The map below has the modeler native IDENTIFIER as key and the ENOX local identifier as VALUE.
            Map<String, String> mapPhysicalIdentifierToENOXLocalIdentifier = new HashMap<String, String>();

            List<IENOXPath> paths = new ArrayList<IENOXPath>();

            // For each BEHIND path, create an ENOXPath and set it.

            for (Iterator<List<String>> iterator = listOfBehindPath.iterator(); iterator.hasNext();)
            {
                List<String> indexBehindPath = iterator.next();
                String[] somePathLocalIdentifiers = new String[indexBehindPath.size()];

                int idx = 0;
                StringBuilder builder = new StringBuilder("");

                for (Iterator<String> iterator2 = indexBehindPath.iterator(); iterator2.hasNext();)
                {
                    String index2BehindPathItem = iterator2.next();

                    if (mlogger.isTraceEnabled())
                    {
                        // Visibility on list of identifiers ...
                        builder.append(index2BehindPathItem + " | ");
                    }
                    // Get the LOCAL identifier associated to this PID ...
                    if (!mapPhysicalIdentifierToENOXLocalIdentifier.containsKey(index2BehindPathItem))
                    {
                        // Local identifiers are the map size at first sight of a PID, so they
                        // count up from "0" in order of first appearance. For behind paths [A,B]
                        // and [A,C], A gets "0", B "1" and C "2", and A keeps "0" in both paths.
                        mapPhysicalIdentifierToENOXLocalIdentifier.put(index2BehindPathItem, Integer.toString(mapPhysicalIdentifierToENOXLocalIdentifier.size()));
                    }
                    String itemLocalIdentifier = mapPhysicalIdentifierToENOXLocalIdentifier.get(index2BehindPathItem);

                    somePathLocalIdentifiers[idx++] = itemLocalIdentifier;

                }// each items of path

                if (mlogger.isTraceEnabled())
                    mlogger.trace("\t\t\tPath: " + builder.toString());

                ENOXPath pathToAdd = new ENOXPath(somePathLocalIdentifiers);
                if (paths.isEmpty())
                {
                    paths.add(pathToAdd);
                }
                else
                {
                    // Keep only the longest paths: drop the new path if it starts an existing one,
                    // and drop an existing path that starts the new one.
                    IENOXPath pathToRemove = null;
                    // This loop keeps the longest paths. With [0,1] kept, a new [0,1,2] replaces
                    // it. A new [0] or a repeated [0,1] is dropped. Equal lengths fall into the
                    // second branch, so exact duplicates are discarded.
                    for (IENOXPath index : paths)
                    {
                        List<String> somePathLocalIds = Arrays.asList(index.getPathLocalIdentifiers());
                        List<String> othersPathLocalIds = Arrays.asList(pathToAdd.getPathLocalIdentifiers());

                        if (somePathLocalIds.size() < othersPathLocalIds.size())
                        {
                            if (somePathLocalIds.equals(othersPathLocalIds.subList(0, somePathLocalIds.size())))
                            {
                                // Only the last kept path found to be a prefix of the new one is
                                // recorded for removal.
                                pathToRemove = index;
                            }
                        }
                        else if (somePathLocalIds.size() >= othersPathLocalIds.size())
                        {
                            if (somePathLocalIds.subList(0, othersPathLocalIds.size()).equals(othersPathLocalIds))
                            {
                                pathToAdd = null;
                                break;
                            }
                        }
                    }
                    if (null != pathToAdd)
                        paths.add(pathToAdd);
                    if (null != pathToRemove)
                        paths.remove(pathToRemove);
                }
            } // each paths returned by model ...

            // The keys of this map are the physical identifiers and
            // its values are the local ones. So this list holds PIDs.
            Set<String> physicalIds = mapPhysicalIdentifierToENOXLocalIdentifier.keySet();
            List<String> pathPids = new ArrayList<String>(physicalIds);

            List<Oxid> oxids = mOxidServices.getOxidsFromPids(((ENOPSUContext) iContext).getSecondaryContext(), pathPids);

            // Create the resulting map of nodes...
            Map<String, ENOXNode> nodes = new HashMap<String, ENOXNode>();
            for (Oxid indexOxid : oxids)
            {
                // native type of current pid ...
                String type = indexOxid.getType();

                Map<String, IENOXProperty> indexProperties = new HashMap<String, IENOXProperty>();

                // set the "real Type" property for ENOX ...
                IENOXProperty propertyRealType = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iContext,
                        IENOXProperty.TYPE.STRING, ENOXDeclarations.sRealType, type, IENOXProperty.FORMAT.STRING);
                indexProperties.put(ENOXDeclarations.sRealType, propertyRealType);

                // create the modeler object matching the kind of the Oxid ...
                BaseKind kind = indexOxid.getKind();
                Object modelerObject;
                // Only business objects and connections can become nodes. Any other kind makes the
                // whole completion fail.
                switch (kind)
                {
                    case businessobject:
                        modelerObject = mNavBusProvider.createNavBusObject(((ENOPSUContext) iContext).getSecondaryContext(), indexOxid);
                        break;
                    case connection:
                        modelerObject = mNavBusProvider.createNavBusConnection(((ENOPSUContext) iContext).getSecondaryContext(), indexOxid);
                        break;
                    default:
                        throw new Exception(" The base kind is not supported : " + indexOxid.toString());
                }

                // And create the IENOXObjectId object, for the current Oxid ...
                IENOXObjectId objectId = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName, iContext, modelerObject);

                // extract the physical id ...
                String physicalId = indexOxid.getPhysicalid();

                // retrieve the local identifier
                String localId = mapPhysicalIdentifierToENOXLocalIdentifier.get(physicalId);

                // adds the node to the map ...
                nodes.put(localId, new ENOXNode(objectId, localId, indexProperties));

                mlogger.trace("\t\t\t\t\t\t\tAdd new node with physical id: " + physicalId + ", local id: " + localId + " and type: " + type);
                mlogger.trace("\t\t\t\t\t\t\tSize of node map is: " + nodes.size());
            }

            // Now populate the output expand result ...
            result = new ENOXExpandResult(new ArrayList<>(nodes.values()), paths);

            if (mlogger.isDebugEnabled())
            {
                mlogger.debug("\t\t\t\t\t\tGlobal number of nodes found : " + nodes.size());
                mlogger.debug("\t\t\t\t\t\tGlobal number of paths found : " + paths.size());
            }
        }
        catch (Exception exception)
        {
            // Rethrown unchanged, so callers see the original exception type.
            throw exception;
        }

        mlogger.debug("\t\t\t#### Ending ENOPSUXCADNavigationServices::completeFromXCADGenericComponentsPerType ... ");

        return result;
    }

    /* (non-Javadoc)
     * @see com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices#getXCADTemplate(com.lanvebex.enox.common.services.
     * itf.def.IENOXContext, java.util.Set)
     */
    @Override
    public Map<String, List<Map<String, String>>> getXCADTemplate(IENOXContext iContext, Set<String> iTypes) throws Exception
    {
        String currentCADOrigin = ((ENOPSUContext) iContext).getCADOrigin();

        final Map<String, List<Map<String, String>>> result = new HashMap<String, List<Map<String, String>>>();
        // Every requested type gets an entry up front, so a type with no template still appears
        // with an empty list.
        if (!iTypes.isEmpty() && iTypes != null)
        {
            for (String type : iTypes)
            {
                List<Map<String, String>> mapType = new ArrayList<Map<String, String>>();
                result.put(type, mapType);
            }
        }

        // Run the query against the secondary context ...
        Context context = ((ENOPSUContext) iContext).getSecondaryContext();

        QueryIterator queryIterator = null;

        Query query = new Query();
        StringList selectables = new StringList();
        selectables.add("type");
        selectables.add("name");
        selectables.add("revision");
        selectables.add("physicalid");
        String selectAttribute = "attribute[" + ENOPSUDeclarations.CAD_OBJECT_TYPE_WITHEXT + "]";
        selectables.add(selectAttribute);

        Map<String, BusinessObjectWithSelect> mapTemplatePhysicalIdToObjectWithSelect = new HashMap<String, BusinessObjectWithSelect>();
        List<IENOXComponentId> templatesENOXID = new ArrayList<IENOXComponentId>();

        try
        {
            query.setBusinessObjectType(ENOPSUDeclarations.OOTB_TYPE_TEMPLATE);
            query.setExpandType(false);
            // Filter on the CAD origin set on the template ...
            String whereExpression = String.format("attribute[" + ENOPSUDeclarations.CADORIGIN_ATTR_NAME_WITH_XCAD_REP + "].value==%s",
                    quoteWhereValue(currentCADOrigin));

            query.setWhereExpression(whereExpression);
            // The iterator fetches results in pages of 1000 objects. It is closed in the finally
            // block even when iteration fails.
            queryIterator = query.getIterator(context, selectables, (short) 1000);
            while (queryIterator.hasNext())
            {
                BusinessObjectWithSelect busWithSelect = ((BusinessObjectWithSelect) queryIterator.next());
                String type = (String) busWithSelect.getSelectData(selectAttribute);

                // An empty type set means no filtering, so templates of every CAD type are
                // returned.
                if (iTypes.isEmpty() || iTypes.contains(type))
                {
                    String physicalId = (String) busWithSelect.getSelectData("physicalid");

                    mapTemplatePhysicalIdToObjectWithSelect.put(physicalId, busWithSelect);
                    IENOXComponentId templateENOXId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, physicalId);
                    templatesENOXID.add(templateENOXId);
                }
            }
        }
        catch (MatrixException e)
        {
            throw e;
        }
        finally
        {
            if (null != queryIterator)
                queryIterator.close();
        }

        // The keys of the returned map drive the output, so a template missing from it is not
        // reported.
        Map<IENOXComponentId, Boolean> mapOfTemplatesToIsLast = super.isLastVersion(iContext, templatesENOXID);

        // Group the found templates per CAD type, with their last version flag ...
        for (IENOXComponentId indexTemplateENOXComponentID : mapOfTemplatesToIsLast.keySet())
        {
            String physicalId = indexTemplateENOXComponentID.getPublicId();
            BusinessObjectWithSelect busWithSelect = mapTemplatePhysicalIdToObjectWithSelect.get(physicalId);

            Map<String, String> map = new HashMap<String, String>();
            map.put(ENOXDeclarations.sGetType, (String) busWithSelect.getSelectData("type"));
            map.put(ENOXDeclarations.sGetName, (String) busWithSelect.getSelectData("name"));
            map.put(ENOXDeclarations.sGetRevision, (String) busWithSelect.getSelectData("revision"));
            map.put(ENOXDeclarations.sGetPhysicalId, physicalId);
            Boolean isLast = mapOfTemplatesToIsLast.get(indexTemplateENOXComponentID);
            // The last-version flag is reported as the strings "TRUE" or "FALSE".
            map.put(ENOXDeclarations.sGetIsLast, isLast == true ? "TRUE" : "FALSE");

            String cadType = (String) busWithSelect.getSelectData(selectAttribute);
            // A CAD type outside the requested set can only appear here when the requested set was
            // empty.
            if (result.containsKey(cadType))
            {
                List<Map<String, String>> listTemplateDescription = result.get(cadType);
                listTemplateDescription.add(map);
            }
            else
            {
                List<Map<String, String>> listTemplateDescription = new ArrayList<Map<String, String>>();
                listTemplateDescription.add(map);
                result.put(cadType, listTemplateDescription);
            }

        }

        return result;
    }

    @Override
    public String getDerivedFormatRulesAsJson(Object iContext, String secondonldIdentifier, String iDescendantProjections)
            throws matrix.util.MatrixException
    {
        ENODerivedOutputService derivedOutputService = null;
        String derivedOutputSecondaryFormatJSonFile = "";
        // The first parameter must be a matrix Context. Any other object
        // fails with a ClassCastException.
        Context iMatrixContext = (Context) iContext;
        try
        {
            derivedOutputService = new ENODerivedOutputService();
            derivedOutputSecondaryFormatJSonFile = derivedOutputService.getderivedformatrulesAsJson(iMatrixContext, secondonldIdentifier, iDescendantProjections);

        }
        catch (MatrixException aMatrixException)
        {
            // The stack trace is printed and the same exception is then rethrown to the caller.
            aMatrixException.printStackTrace();
            throw aMatrixException;
        }
        return derivedOutputSecondaryFormatJSonFile;
    }

    @Override
    public Map<String, Map<String, List<Map<String, String>>>> getXCADTemplatePerCADOriginAndType(IENOXContext iContext, Map<String, List<String>> iCADOriginAndTypes, String cadOriginFilter)
            throws Exception
    {
        Map<String, Map<String, List<Map<String, String>>>> result = new HashMap<String, Map<String, List<Map<String, String>>>>();

        // A null or empty request is rejected instead of returning an empty map.
        if (null == iCADOriginAndTypes || iCADOriginAndTypes.isEmpty())
        {
            throw new Exception("List of requested Templates is null or empty.");
        }
        else
        {
            // Loop over the requested CAD origins ...
            for (Map.Entry<String, List<String>> cadOriginToTypes : iCADOriginAndTypes.entrySet())
            {
                String currentCADOrigin = cadOriginToTypes.getKey();
                List<String> types = cadOriginToTypes.getValue();

                mlogger.debug("For CADOrigin : " + currentCADOrigin + ", list of requested Template Types : " + types);

                Map<String, List<Map<String, String>>> mapOfTemplateTypeToTemplates = new HashMap<String, List<Map<String, String>>>();
                // The origin is put into the result before querying, so an origin with no
                // templates maps to an empty map.
                result.put(currentCADOrigin, mapOfTemplateTypeToTemplates);

                // Execute the MQL against the secondary context ...
                Context context = ((ENOPSUContext) iContext).getSecondaryContext();
                MQLCommand command = new MQLCommand();
                // Create MQL for select all Template objects
                // type | name | revision | physicalid | current | attribute[V_Name] | attribute[CAD object type] | attribute[template persistency type]
                String queryCommand = "temp query bus $1 $2 $3 where $4 select $5 $6 $7 $8 $9 dump $10;";
                // Filter on the CAD origin set on the template ...
                String whereExpression = String.format("attribute[" + ENOPSUDeclarations.CADORIGIN_ATTR_NAME_WITH_XCAD_REP + "].value==%s",
                        quoteWhereValue(currentCADOrigin));
                String lifecycle = "current";

                command.executeCommand(context, queryCommand,
                        new String[]
                        { ENOPSUDeclarations.OOTB_TYPE_TEMPLATE, "*", "*", whereExpression, "physicalid", lifecycle,
                                "attribute[" + ENOPSUDeclarations.V_NAME_ATTR_NAME + "]", "attribute[" + ENOPSUDeclarations.CAD_OBJECT_TYPE_WITHEXT + "]",
                                "attribute[" + ENOPSUDeclarations.TEMPLATE_PERSISTENCYTYPE_WITHCLASS + "]", "|" });

                // MQL errors are only logged. Processing continues with whatever result text the
                // command produced.
                if (command.getError() != null && !command.getError().isEmpty())
                {
                    mlogger.debug("Error while getting Templates for CADOrigin :  " + currentCADOrigin);
                    mlogger.debug("Error message : " + command.getError());
                }

                String responseString = command.getResult();

                // Empty result : no template found !
                if (responseString.isEmpty())
                {
                    mlogger.debug("No Template returned for CADOrigin : " + currentCADOrigin);
                    continue;
                }

                mlogger.debug("Result MQL : " + responseString);
                // Splitting on either \n or \r makes a CRLF line end yield an empty line. An empty
                // line splits into one column, gets no template type and is skipped below.
                String[] allResponse = responseString.split("\\n|\\r");

                ArrayList<String> arrayListAllResponse = new ArrayList<String>(Arrays.asList(allResponse));

                for (String indexStringElement : arrayListAllResponse)
                {
                    // create a StringList of the MQL result ...
                    List<String> myAttributes = new ArrayList<String>(Arrays.asList(indexStringElement.split("\\|")));
                    int myAttributesSize = myAttributes.size();
                    String currentTemplateType = null;
                    boolean validCADOriginFilter = true;

                    // Columns follow the dump order of the MQL: 0 type, 1 name, 2 revision, 3
                    // physicalid, 4 current, 5 V_Name, 6 CAD object type, 7 template persistency
                    // type. A row with fewer than seven columns has no type and is never kept.
                    if (6 < myAttributesSize)
                    {
                        currentTemplateType = myAttributes.get(6).trim();
                    }
                    String filterCADOrigin = null;
                    if (null != cadOriginFilter && !cadOriginFilter.isEmpty())
                    {
                        // The filter is compared with column 7, the template persistency type. A
                        // row without that column, or with an empty value there, passes the
                        // filter.
                        if (7 < myAttributesSize)
                        {
                            filterCADOrigin = myAttributes.get(7).trim();

                            // filter the Template based on its persistency type value.
                            if (!filterCADOrigin.isEmpty() && !cadOriginFilter.equals(filterCADOrigin))
                            {
                                validCADOriginFilter = false;
                            }
                        }
                    }

                    // Keep the requested template types (if the requested list is empty, do not filter ...)
                    boolean isValidType = (null != currentTemplateType) && (types.isEmpty() || types.contains(currentTemplateType));
                    if (isValidType && validCADOriginFilter)
                    {

                        // describe the template from the MQL columns
                        Map<String, String> attrValueMap = new HashMap<String, String>();
                        // Reading columns 0 to 5 cannot go out of range here, because a valid type
                        // already means more than six columns.
                        attrValueMap.put(ENOXDeclarations.sGetType, myAttributes.get(0).trim());
                        attrValueMap.put(ENOXDeclarations.sGetName, myAttributes.get(1).trim());
                        attrValueMap.put(ENOXDeclarations.sGetRevision, myAttributes.get(2).trim());
                        attrValueMap.put(ENOXDeclarations.sGetPhysicalId, myAttributes.get(3).trim());
                        attrValueMap.put(ENOXDeclarations.sGetMaturity, myAttributes.get(4).trim());
                        attrValueMap.put(ENOXDeclarations.sGetTitle, myAttributes.get(5).trim());

                        if (mapOfTemplateTypeToTemplates.containsKey(currentTemplateType))
                        {
                            List<Map<String, String>> listForType = mapOfTemplateTypeToTemplates.get(currentTemplateType);
                            listForType.add(attrValueMap);
                        }
                        else
                        {
                            List<Map<String, String>> listForType = new ArrayList<Map<String, String>>();
                            listForType.add(attrValueMap);
                            mapOfTemplateTypeToTemplates.put(currentTemplateType, listForType);
                        }
                    }
                }
            }
        }

        return result;
    }

	/**
	 * Returns "DODetails" and "JobDetails" lists keyed by the caller's physical ids. Returns null,
	 * without querying, when an argument is null or the context is not an ENOPSUContext.
	 */
	@Override
	public Map<String, List<Map<String, List<Object>>>> getDerivedOutputAndJobStatus(Object iContext,
			Map<String, List<IENOXComponentId>> iPhysicalIdsComponent, boolean isRefresh) throws Exception {
		

		if (null == iContext || null == iPhysicalIdsComponent) {
			return null;
		}

		if (!(iContext instanceof ENOPSUContext)) {
			return null;
		}
		ENOPSUContext lContext = (ENOPSUContext) iContext;
		Context lMqlContext = lContext.getSecondaryContext();

		Map<String, List<String>> lPhysicalidsByType = new HashMap<String, List<String>>();
		for (Map.Entry<String, List<IENOXComponentId>> entry : iPhysicalIdsComponent.entrySet()) {
			String type = entry.getKey();
			List<String> lPhysicalids = new ArrayList<String>();

			for (IENOXComponentId elt : entry.getValue()) {
				lPhysicalids.add(elt.getPublicId());
			}
			lPhysicalidsByType.put(type, lPhysicalids);

			if (mlogger.isDebugEnabled()) {
				mlogger.debug("\t#### Entering ENOPSUNavigationServices::getDerivedOutputAndJobStatus ... ");
				mlogger.debug("\tInput physicalIds: " + lPhysicalids);
			}
		}

		//Start method process
		List<String> lAllPhysicalIdsForDJMandDO = new ArrayList<String>();
		List<String> lPhysicalIdsForDO = new ArrayList<String>();
		List<String> fam_assembly_list = new ArrayList<String>();
		List<String> component_list = new ArrayList<String>();

		// Ids are bucketed by type name, ignoring case. "Component" ids are kept aside so they can
		// be resolved to 3DShapes. Every other type goes to the job-status list. Family and
		// Assembly ids are left out of the derived-output query. Component ids still enter that
		// query here and are swapped for shape ids further down.
		for (Map.Entry<String, List<String>> iEntry : lPhysicalidsByType.entrySet()) {
			String currentType = iEntry.getKey();
			// Holds the caller's list itself, not a copy.
			if ("Component".equalsIgnoreCase(currentType))
				component_list = iEntry.getValue();
			else
				lAllPhysicalIdsForDJMandDO.addAll(iEntry.getValue());

			if ("Family".equalsIgnoreCase(currentType) || "Assembly".equalsIgnoreCase(currentType))
				fam_assembly_list.addAll(iEntry.getValue());
			else
				lPhysicalIdsForDO.addAll(iEntry.getValue());
		}


		
		
		Map<String, String> component_ProductPhysicalID_to_3Dshape_PhysicalID = new HashMap<String, String>();
		if (null != component_list && !component_list.isEmpty()) {
			StringList lSelectStmts = new StringList();
			String physicalidSelect = "physicalid";
			String shape3DphysicalidSelect = "from[VPMRepInstance].to[3DShape].physicalid";
			String Vusage = "from[VPMRepInstance].to[3DShape].attribute[PLMEntity.V_usage]";
			
			lSelectStmts.add(physicalidSelect);
			lSelectStmts.add(shape3DphysicalidSelect);
			lSelectStmts.add(Vusage);
			
			String[] array = component_list.toArray(new String[component_list.size()]);
			BusinessObjectWithSelectList selectedResult = BusinessObject.getSelectBusinessObjectData(lMqlContext, array,
					lSelectStmts, false);
			
			if(selectedResult!=null) {
				
				BusinessObjectWithSelect bws;
				String id_Product="",id_3Dshape="",string_Vusage="";
				for(Iterator iterator = selectedResult.iterator(); iterator.hasNext();) {
					bws = (BusinessObjectWithSelect)iterator.next();
					if(bws!=null) { 
						id_Product = (String)bws.getSelectData(physicalidSelect);
						id_3Dshape = (String)bws.getSelectData(shape3DphysicalidSelect);
						string_Vusage = (String)bws.getSelectData(Vusage);
						// The match on "3DPart" is case-sensitive. A component whose shape has any
						// other usage gets no mapping, and so gets no job-status entry.
						if(string_Vusage.equals("3DPart")) {
							mlogger.info("## One 3DShape retrieved, pid : "+id_3Dshape+", VUsage : "+string_Vusage+". Pid VPMReference : "+id_Product);
							component_ProductPhysicalID_to_3Dshape_PhysicalID.put(id_Product, id_3Dshape);
						}
					}	
				}
				
			}
			
		}
		// Component product ids are never added to the job-status list directly. Only their
		// "3DPart" shape ids are added, so jobs are reported for the shape and not the product.
		lAllPhysicalIdsForDJMandDO.addAll(component_ProductPhysicalID_to_3Dshape_PhysicalID.values());
		// A component's product id is swapped for its 3DShape id in the derived-output query, so
		// outputs are looked up on the shape. Only the first occurrence is removed, and the shape
		// id is appended at the end, so list order is not kept. Components without a "3DPart"
		// shape keep their product id here.
		for(String iterator_1 : component_ProductPhysicalID_to_3Dshape_PhysicalID.keySet()) {
			if(lPhysicalIdsForDO.contains(iterator_1)) {
				lPhysicalIdsForDO.remove(iterator_1);
				lPhysicalIdsForDO.add(component_ProductPhysicalID_to_3Dshape_PhysicalID.get(iterator_1));
			}
		}
		//     DERIVED OUTPUT SERVICE CALL   

		mlogger.info("Entering getDerivedOutputInformation() API--->");
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null)
			profiler = profilerRegistry
					.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETDERIVEDOUTPUTANDJOBSTATUS);

		ArrayList<String> iAttributesForDO = null;
		Map<String, List<ENODOStream>> lDOInfoMap = null;

		Map<String, List<Map<String, List<Object>>>> lResultMap = new HashMap<String, List<Map<String, List<Object>>>>();
		List<Map<String, List<ENOXDerivedOutputProperties>>> lJobDetailsDOList = new ArrayList<Map<String, List<ENOXDerivedOutputProperties>>>();
		List<Map<String, List<ENOXJobDerivedOutput>>> lJobDetailsList = new ArrayList<Map<String, List<ENOXJobDerivedOutput>>>();
		Map<String, List<ENOXDerivedOutputProperties>> lJobDetailsDOListMaps = null;
		Map<String, List<ENOXJobDerivedOutput>> lJobDetailsListMaps = null;
		try {
			iAttributesForDO = new ArrayList<String>();
			iAttributesForDO.add("filename");
			iAttributesForDO.add("format");
			iAttributesForDO.add("isSync");

			if (mlogger.isDebugEnabled()) {
				mlogger.info("Input to getDerivedOutputInformation() API lPhysicalIdsForDO --->" + lPhysicalIdsForDO
						+ " iAttributesForDO --->" + iAttributesForDO);
			}

			ENODerivedOutputStreamInfoService lDOService = new ENODerivedOutputStreamInfoService(lMqlContext);

			lDOInfoMap = lDOService.getDerivedOutputInformation(lPhysicalIdsForDO, iAttributesForDO);
			lJobDetailsDOListMaps = new HashMap<String, List<ENOXDerivedOutputProperties>>();
			lJobDetailsListMaps = new HashMap<String, List<ENOXJobDerivedOutput>>();
	
			
			
			
			//Feed derived outputs list
			List<ENODOStream> lListOfDerivedOutputs;
			String physicalIDWithoutVUsage = null;
			// Result keys that are 3DShape ids are mapped back to the product id the caller
			// passed, so the output is keyed by input ids. This is a linear scan of the shape map
			// for each entry. Keys that are not shapes pass through unchanged.
			for (Map.Entry<String, List<ENODOStream>> entry : lDOInfoMap.entrySet()) {
				String physicalIDWithVUsage = entry.getKey();
				physicalIDWithoutVUsage=physicalIDWithVUsage;
				
				
				for (Map.Entry<String, String> product_to_shape : component_ProductPhysicalID_to_3Dshape_PhysicalID.entrySet()) {
					String shapeID = product_to_shape.getValue();
					String productID = product_to_shape.getKey();
					if(physicalIDWithoutVUsage.equals(shapeID))
						physicalIDWithoutVUsage=productID;
				}
				lListOfDerivedOutputs = entry.getValue();
				for (ENODOStream lDOStream : lListOfDerivedOutputs) {
					ENOXDerivedOutputProperties lDO = new ENOXDerivedOutputProperties();
					String runtimeview = lDOStream.getType();
					boolean issynced = lDOStream.getSynchroStatus();
					String docname = lDOStream.getName();
					lDO.setIssync(issynced);
					lDO.setDoFileName(docname);
					lDO.setFormat(runtimeview);
					List<ENOXDerivedOutputProperties> lWrapperlist = lJobDetailsDOListMaps.get(physicalIDWithoutVUsage);
					if (null == lWrapperlist)
						lWrapperlist = new ArrayList<ENOXDerivedOutputProperties>();
					lWrapperlist.add(lDO);
					lJobDetailsDOListMaps.put(physicalIDWithoutVUsage, lWrapperlist);

				}

			}
			if (!lDOInfoMap.isEmpty())
				lJobDetailsDOList.add(lJobDetailsDOListMaps);
			// Family and Assembly ids were not queried for derived outputs. They are listed here
			// with empty lists so they still appear in the result.
			Map<String, List<ENOXDerivedOutputProperties>> lFamAssemblyDOMap = new HashMap<String, List<ENOXDerivedOutputProperties>>();
			for(String iterator : fam_assembly_list) 
				lFamAssemblyDOMap.put(iterator,new ArrayList<ENOXDerivedOutputProperties>());
			
			lJobDetailsDOList.add(lFamAssemblyDOMap);

			PLMDerivedFormatJobServices lJobDerivedFormatServices = new PLMDerivedFormatJobServices(lMqlContext);
			Map<String, List<DOJobInfo>> lDOJobState = lJobDerivedFormatServices.getDOJobStatus(lMqlContext, lAllPhysicalIdsForDJMandDO,
					isRefresh);
						
			
			//Feed job details list
			List<DOJobInfo> lListOfJobOutputs;
			for (Map.Entry<String, List<DOJobInfo>> entry : lDOJobState.entrySet()) {
				String physicalIDWithVUsage = entry.getKey();
				physicalIDWithoutVUsage=physicalIDWithVUsage;	
				for (Map.Entry<String, String> product_to_shape : component_ProductPhysicalID_to_3Dshape_PhysicalID.entrySet()) {
					String shapeID = product_to_shape.getValue();
					String productID = product_to_shape.getKey();
					if(physicalIDWithoutVUsage.equals(shapeID))
						physicalIDWithoutVUsage=productID;
				}
				lListOfJobOutputs = entry.getValue();
				for (DOJobInfo lDOStream : lListOfJobOutputs) {
					
					String jobName   = lDOStream.getJobName();
					String jobStatus =lDOStream.getStatus();
					String docFormat =lDOStream.getTargetType();
					
					// Only the job name and target format are filled in. The status is set
					// separately just below.
					ENOXJobDerivedOutput lJobFormat = new ENOXJobDerivedOutput(jobName,"",null,null,"",
							docFormat,null,null,null,null,"");
					lJobFormat.setJobStatus(jobStatus);
					
					List<ENOXJobDerivedOutput> lWrapperlist = lJobDetailsListMaps.get(physicalIDWithoutVUsage);
					if (null == lWrapperlist)
						lWrapperlist = new ArrayList<ENOXJobDerivedOutput>();
					lWrapperlist.add(lJobFormat);
					lJobDetailsListMaps.put(physicalIDWithoutVUsage, lWrapperlist);
				}
			}
			if (!lDOJobState.isEmpty())
				lJobDetailsList.add(lJobDetailsListMaps);
			
			
			

			// Raw casts let the typed lists fit the declared value type of the result map.
			lResultMap.put("DODetails", (List) lJobDetailsDOList);
			lResultMap.put("JobDetails", (List) lJobDetailsList);

		} catch (Exception e) {
			
			e.printStackTrace();
			// The exception is printed and rethrown, so callers still see the original failure.
			throw e;
		}

		//End method process
		return lResultMap;
	}

	private void completeWithGenericModelerXCADPropertiesPerType(IENOXContext iContext,
			Map<ENOXBaseType, Set<IENOXObjectId>> iStartingCompletionElementObjectIdentifiersPerBaseType,
			Map<IENOXObjectId, Map<String, Object>> iPropertiesPerElementObjectIdentifier)
			throws Exception {

		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null)
			profiler = profilerRegistry.get(
					ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_COMPLETEWITHGENERICMODELERXCADPROPERTIESPERTYPE);

		if (mlogger.isDebugEnabled()) {
			mlogger.debug("\t\t\t#### Entering ENOPSUXCADNavigationServices::completeWithGenericModelerXCADPropertiesPerType ... ");
			mlogger.debug("\t\t\t\tInput StartingCompletionElementObjectIdentifiersPerBaseType size is  : "
					+ iStartingCompletionElementObjectIdentifiersPerBaseType.size());
			mlogger.debug("\t\t\t\tInput PropertiesPerElementObjectIdentifier size is  : "
					+ iPropertiesPerElementObjectIdentifier.size());
		}

		try {
			for (ENOXBaseType lBaseType : iStartingCompletionElementObjectIdentifiersPerBaseType.keySet()) {

				String lSymbolicType = lBaseType.getSymbolicType();

				// This path handles only generic symbolic types. Internally supported types must
				// be rejected before any modeler lookup.
				if (ENOXDeclarations.sINTERNALY_SUPPORTED_SYMBOLICTYPE.contains(lSymbolicType)) {
					throw new Exception(
							"Symbolic type is a supported type. Must not be called with generic links ...");
				}

				// The modeler class name is looked up by this key in the resources map. A missing
				// entry fails the whole call.
				String lKey = "ENOXSymbolicType.Mapping.ModelerNavigationClass." + lSymbolicType;

				mlogger.debug("\t\t\t\tDo invocation with key ... " + lKey);

				if (ENOPSUDeclarations.sENOPSURESOURCES.containsKey(lKey)) {

					Set<IENOXObjectId> lIdsOfTheType = iStartingCompletionElementObjectIdentifiersPerBaseType
							.get(lBaseType);

					Map<String, Map<String, Object>> lFilteredModValuesPerElementIdentifier = new HashMap<String, Map<String, Object>>();
					Map<String, Map<String, IENOXProperty>> lUserAttrValuesPerElementObjectIdentifier = new HashMap<String, Map<String, IENOXProperty>>();
					Map<String, IENOXObjectId> lObjectIdsPerElementIdentifier = new HashMap<String, IENOXObjectId>();

					for (IENOXObjectId lIterGlobal : lIdsOfTheType) {

						Map<String, Object> lPropertiesForThatElement = null;

						String lPersistantIdentifier = lIterGlobal.getPublicId();
						lObjectIdsPerElementIdentifier.put(lPersistantIdentifier, lIterGlobal);

						lPropertiesForThatElement = iPropertiesPerElementObjectIdentifier.get(lIterGlobal);

						// Every requested id must have a properties entry. A single missing entry
						// aborts processing of all types.
						if (null == lPropertiesForThatElement) {
							throw new Exception("Null XCCAD properties for identifier: " + lIterGlobal.getPublicId());
						}

						Map<String, IENOXProperty> lInternalAttrs = (Map<String, IENOXProperty>) lPropertiesForThatElement
								.get("InternalAttributes");
						Map<String, Object> lInternalAttrsModels = new HashMap<String, Object>();
						Map<String, IENOXProperty> lUserAttrs = null;
						Map<String, String> lNameTranslator = null;
						// Component ids use the reference dictionary and all other ids use the
						// instance one. Names missing from the dictionary are passed through
						// unchanged.
						if (lIterGlobal instanceof IENOXComponentId) {
							lNameTranslator = ENOPSUDictionary.XCAD_ATTR_NAMES;
						} else {
							lNameTranslator = ENOPSUDictionary.XCAD_ATTR_NAMES_INST;
						}
						String lModNameEquivalent = null;
						for (String iKey : lInternalAttrs.keySet()) {
							lModNameEquivalent = iKey;
							if (lNameTranslator.containsKey(iKey)) {
								lModNameEquivalent = lNameTranslator.get(iKey);
							}
							lInternalAttrsModels.put(lModNameEquivalent, lInternalAttrs.get(iKey).getPropertyValue());
						}

						lFilteredModValuesPerElementIdentifier.put(lPersistantIdentifier, lInternalAttrsModels);

						lUserAttrs = (Map<String, IENOXProperty>) lPropertiesForThatElement
								.get("UserAttributes");
						Map<String, Object> lUserAttrsModels = new HashMap<String, Object>();
						for (String iKey : lUserAttrs.keySet()) {

							lModNameEquivalent = iKey;

							lUserAttrsModels.put(lModNameEquivalent, lUserAttrs.get(iKey).getPropertyValue());

						}

						// The modeler receives user attributes as the IENOXProperty maps
						// themselves, under their original names. Internal attributes, by
						// contrast, are passed as plain values under translated names.
						lUserAttrValuesPerElementObjectIdentifier.put(lPersistantIdentifier, lUserAttrs);

					}

					String modelerClassName = (String) ENOPSUDeclarations.sENOPSURESOURCES.get(lKey);
					Class modelerNav = Class.forName(modelerClassName);

					Object modelerInstance = modelerNav.newInstance();
					String methodName = "completeWithGenericModelerXCADProperties";

					// The reflective lookup needs a public method with exactly the signature
					// (Context, Map, Map, Map, Map, List). The class also needs a public
					// no-argument constructor for newInstance. Changing either side breaks the
					// call at runtime with NoSuchMethodException or an instantiation error.
					Class[] methodParameters = new Class[6];
					methodParameters[0] = Class.forName("matrix.db.Context");
					methodParameters[1] = Class.forName("java.util.Map");
					methodParameters[2] = Class.forName("java.util.Map");
					methodParameters[3] = Class.forName("java.util.Map");
					methodParameters[4] = Class.forName("java.util.Map");
					methodParameters[5] = Class.forName("java.util.List");
					

					Method oMethod = modelerNav.getMethod(methodName, methodParameters);
					Object[] argValues = new Object[6];

					// These two maps are outputs. The modeler fills them with attribute values to
					// write back, keyed by public id, and the loops below apply them.
					Map<String, Map<String, Object>> lModResetedInternalAttributesPerElementIdentifier = new HashMap<String, Map<String, Object>>();
					Map<String, Map<String, Object>> lModResetedUserAttributesPerElementIdentifier = new HashMap<String, Map<String, Object>>();

					argValues[0] = ((ENOPSUContext) iContext).getSecondaryContext();
					argValues[1] = lFilteredModValuesPerElementIdentifier;
					argValues[2] = lUserAttrValuesPerElementObjectIdentifier;
					argValues[3] = lModResetedInternalAttributesPerElementIdentifier;
					argValues[4] = lModResetedUserAttributesPerElementIdentifier;

					List<ENOXMDError> mdErrorList = new ArrayList<>();
					argValues[5] = mdErrorList;
					
					mlogger.debug(
							"\t\t\t\tInvoke completeWithGenericModelerXCADProperties() from class " + modelerClassName);

					try {
						oMethod.invoke(modelerInstance, argValues);
						
						if (!mdErrorList.isEmpty()) {
							for (ENOXMDError mdError : mdErrorList) {
								ENOXError xcadError = new ENOXError();
								xcadError.setFunctionalAction(ENOXDeclarations.sErrorCompleteWithGenericModelerXCADProperties);
								xcadError.setObjectRelatedIdentifierPath(mdError.getObjectIdsOrPathIds());
								xcadError.setMessage(mdError.getErrorMessage());
								xcadError.setInternalParameters(mdError.getInternalParameters());
								((ENOPSUContext) iContext).addError(xcadError);
								
								if (mlogger.isTraceEnabled()) {
									mlogger.trace("\t\t\t\t#### New error found completing with generic modeler xcad properties .... ");
									mlogger.trace("\t\t\t\tMessage : " + mdError.getErrorMessage());
								}
							}
						}
						
					} catch (Exception lEx) {
						String message = lEx.getMessage();
						// Method.invoke wraps exceptions thrown by the target in
						// InvocationTargetException, which often has no message of its own. In
						// that case the cause's message is used.
						if(message == null)
						{
							Throwable ParentEx = lEx.getCause();
							if(ParentEx != null)
							{
								message = ParentEx.getMessage();
							}
						}
						ENOXError xcadError = new ENOXError();
						xcadError.setFunctionalAction(ENOXDeclarations.sErrorCompleteWithGenericModelerXCADProperties);
						xcadError.setMessage(message);
						((ENOPSUContext) iContext).addError(xcadError);
						
						if (mlogger.isTraceEnabled()) {
							mlogger.trace("\t\t\t\t#### New error found completing with generic modeler xcad properties .... ");
							mlogger.trace("\t\t\t\tMessage : " + message);
						}
					}


					// Write-back of internal attributes goes through the same name translation as
					// on input. Only attributes already present on the element are replaced, so
					// names the modeler invents are ignored. The key set is never grown while it
					// is being iterated.
					for (String lKeyObjectId : lModResetedInternalAttributesPerElementIdentifier.keySet()) {
						Map<String, Object> lAttrNameValuesForObjectId = lModResetedInternalAttributesPerElementIdentifier
								.get(lKeyObjectId);
						IENOXObjectId lObjectId = lObjectIdsPerElementIdentifier.get(lKeyObjectId);
						Map<String, Object> lPropertiesForThatElement = iPropertiesPerElementObjectIdentifier.get(lObjectId);
						Map<String, IENOXProperty> lInternalAttrs = (Map<String, IENOXProperty>) lPropertiesForThatElement
								.get("InternalAttributes");
						Map<String, String> lNameTranslator = null;
						if (lObjectId instanceof IENOXComponentId) {
							lNameTranslator = ENOPSUDictionary.XCAD_ATTR_NAMES;
						} else {
							lNameTranslator = ENOPSUDictionary.XCAD_ATTR_NAMES_INST;
						}
						for (String iKey : lInternalAttrs.keySet()) {
							String lModNameEquivalent = iKey;
							if (lNameTranslator.containsKey(iKey)) {
								lModNameEquivalent = lNameTranslator.get(iKey);
							}
							if (lAttrNameValuesForObjectId.containsKey(lModNameEquivalent)) {

								// Only STRING-typed attributes are overwritten, because the
								// replacement is always built as a STRING property. Other types
								// keep their old value and only log an error.
								if(lInternalAttrs.get(iKey).getPropertyType() != IENOXProperty.TYPE.STRING)
								{
									mlogger.error("\t\t\t\t#### Internal attribute not reset since its property type is not STRING: " + iKey );
								}
								else
								{
									IENOXProperty lProperty = ENOXServicesProvider.createProperty(
											ENOXDeclarations.sENOPSUModelName, iContext,
											IENOXProperty.TYPE.STRING, iKey,
											lAttrNameValuesForObjectId.get(lModNameEquivalent),
											IENOXProperty.FORMAT.STRING);
									lInternalAttrs.put(iKey, lProperty);
								}
							}
							
						}

					}

					// Unlike internal attributes, every user attribute returned by the modeler is
					// written back, including names the element did not have before.
					for (String lKeyObjectId : lModResetedUserAttributesPerElementIdentifier.keySet()) {
						Map<String, Object> lAttrNameValuesForObjectId = lModResetedUserAttributesPerElementIdentifier
								.get(lKeyObjectId);
						IENOXObjectId lObjectId = lObjectIdsPerElementIdentifier.get(lKeyObjectId);
						Map<String, Object> lPropertiesForThatElement = iPropertiesPerElementObjectIdentifier.get(lObjectId);
						Map<String, IENOXProperty> lUserAttrs = (Map<String, IENOXProperty>) lPropertiesForThatElement
								.get("UserAttributes");
						for (String iKey : lAttrNameValuesForObjectId.keySet()) {
							IENOXProperty lProperty = ENOXServicesProvider.createProperty(
									ENOXDeclarations.sENOPSUModelName, iContext, IENOXProperty.TYPE.STRING, iKey,
									lAttrNameValuesForObjectId.get(iKey), IENOXProperty.FORMAT.STRING);
							lUserAttrs.put(iKey, lProperty);
						}
					}

				} else {
					throw new Exception("No modeler entry found for symbolic type: " + lSymbolicType);
				}
			}

			mlogger.debug(
					"\t\t\t#### Ending ENOPSUXCADNavigationServices::completeWithGenericModelerXCADPropertiesPerType ... ");

		} catch (Exception E) {
			throw E;
		}

	}

	/**
	 * Adds an MD5 hashcode and the authoring file name to the internal attributes of each
	 * component returned by the XCAD open services. Empty maps are allowed, but every argument
	 * must be non-null.
	 */
	private void getHashcodeAndFilenameProperties(IENOXContext iContext,
			Map<IENOXObjectId, Map<String, Object>> iComponentProperties,
			Map<String, IENOXObjectId> iComponentIdentifiersPerPhysicalIdentifier,
			Map<INavBusObject, INavBusObject> iComponentOccurrencesMapPerComponent) throws Exception {

		if (null == iContext || null == iComponentProperties || null == iComponentIdentifiersPerPhysicalIdentifier
				|| null == iComponentOccurrencesMapPerComponent) {
			throw new Exception("Null or empty mandatory argument for getHashcodeAndFilenameProperties");
		}

		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null) {
			profiler = profilerRegistry.get(PROFILING_GETHASHCODEANDFILENAMEPROPERTIES);
		}

		Context lMqlContext = ((ENOPSUContext) iContext).getSecondaryContext();

		if (profiler != null) {
			profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_GETXCADAUTHORINGFILEMD5ANDFILENAME);
		}

		HashMap<INavBusObject, HashMap<String, String>> lMD5AndFileNamesMap = null;

		//Only if iComponentOccurrencesMapPerComponent is not empty
		if (!iComponentOccurrencesMapPerComponent.isEmpty()) {
			lMD5AndFileNamesMap = mPrdXCADOpenServices.getXCADAuthoringFileMD5AndFilename(lMqlContext,
					iComponentOccurrencesMapPerComponent);
		}

		if (lMD5AndFileNamesMap != null) {
			for (Map.Entry<INavBusObject, HashMap<String, String>> lEntry : lMD5AndFileNamesMap.entrySet()) {
				INavBusObject lNavComponent = lEntry.getKey();
				HashMap<String, String> hashcodeAndFileNameMap = lEntry.getValue();
				// Every returned component is expected to be an IOxIdentifiable. Its physical id
				// is the link back to the caller's object id.
				String lComponentPhysicalid = ((IOxIdentifiable) lNavComponent).getOxid().getPhysicalid();

				IENOXObjectId lEquivalentId = iComponentIdentifiersPerPhysicalIdentifier.get(lComponentPhysicalid);

				// A component with no hashcode/filename entry is skipped silently. A component
				// that has an entry but no matching id throws.
				if (hashcodeAndFileNameMap != null) {
					String hashCode = hashcodeAndFileNameMap.get("MD5");

					String fileName = hashcodeAndFileNameMap.get("Filename");

					if (lEquivalentId != null) {

						Map<String, Object> lPropertiesForTheOccurrence = (iComponentProperties.get(lEquivalentId));

						// Elements without properties or without an InternalAttributes map are
						// skipped without error.
						if (lPropertiesForTheOccurrence != null) {

							lPropertiesForTheOccurrence = (Map<String, Object>) lPropertiesForTheOccurrence
									.get("InternalAttributes");

							if (lPropertiesForTheOccurrence != null) {
								IENOXProperty lPropertyHashCode = ENOXServicesProvider.createProperty(
										ENOXDeclarations.sENOPSUModelName, iContext, IENOXProperty.TYPE.STRING,
										ENOXDeclarations.sHashcode, hashCode, IENOXProperty.FORMAT.STRING);

								// A null result from createProperty leaves any existing value in
								// place.
								if (null != lPropertyHashCode) {
									lPropertiesForTheOccurrence.put(ENOXDeclarations.sHashcode, lPropertyHashCode);
								}

								IENOXProperty lPropertySourceFileName = ENOXServicesProvider.createProperty(
										ENOXDeclarations.sENOPSUModelName, iContext, IENOXProperty.TYPE.STRING,
										ENOXDeclarations.sXCADFileName, fileName, IENOXProperty.FORMAT.STRING);

								if (null != lPropertySourceFileName) {
									lPropertiesForTheOccurrence.put(ENOXDeclarations.sXCADFileName,
											lPropertySourceFileName);
								}

							}
						}
					} else {
						throw new Exception("Cannot get custom data for " + lComponentPhysicalid
								+ ". Corresponding object not found from paths.");
					}
				}

			}
		}

		return;
	}

	/**
	 * Adds the CAD file version and CAD version as string properties to each object's
	 * InternalAttributes. Objects without an attributes map or without InternalAttributes are
	 * passed over silently.
	 */
	private void getCADVersionsProperties(IENOXContext context,
			Map<IENOXObjectId, Map<String, Object>> ioSceneGraphAttributesById,
			Map<String, IENOXObjectId> iPhysicalIds2ENOXObjIds, Map<INavBusObject, INavBusObject> iNavbusObjects)
			throws Exception {
		// Parameters check
		if (null == context || null == ioSceneGraphAttributesById || null == iPhysicalIds2ENOXObjIds
				|| null == iNavbusObjects)
			throw new Exception("Null or empty mandatory argument for getCADVersionsProperties");

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null) {
			profiler = profilerRegistry.get(PROFILING_GETCADVERSIONSPROPERTIES);
		}

		Context secondaryContext = ((ENOPSUContext) context).getSecondaryContext();

		// Create Modeler based on contextual information
		IVPLMXCADGenericRepExtensionNav xcadGenericRepExtensionModeler = ((ENOPSUContext) context)
				.getGenericRepExtensionNavModeler();

		// Get Cad versions attrs
		Map<INavBusObject, Map<String, Object>> xcadAttrsFromNavBusObjectMap = null;
		// An empty input skips the modeler call, the result map stays null and nothing is added.
		if (!iNavbusObjects.isEmpty())
			xcadAttrsFromNavBusObjectMap = xcadGenericRepExtensionModeler.getAddOrUpdateAttributes(secondaryContext,
					iNavbusObjects);

		// Parsing results
		if (xcadAttrsFromNavBusObjectMap != null) {

			for (Map.Entry<INavBusObject, Map<String, Object>> theEntryObject : xcadAttrsFromNavBusObjectMap
					.entrySet()) {
				INavBusObject navBusObject = theEntryObject.getKey();
				Map<String, Object> attrValuesMap = theEntryObject.getValue();
				// Every object the modeler returns with attributes must be in
				// iPhysicalIds2ENOXObjIds, otherwise the method throws. Properties already added
				// for earlier entries stay in the caller's maps.
				String physicalId = ((IOxIdentifiable) navBusObject).getOxid().getPhysicalid();
				IENOXObjectId iENOXObjectId = iPhysicalIds2ENOXObjIds.get(physicalId);
				if (attrValuesMap != null) {
					// Attribute values are cast to String. A missing attribute yields null, which
					// is passed on to createProperty unchanged.
					String cadFileVersion = (String) attrValuesMap.get("XCADGenericRepExtension.V_CADFileVersion");
					String cadversion = (String) attrValuesMap.get("XCADGenericRepExtension.V_CADVersion");

					// Add properties
					if (iENOXObjectId != null) {
						// Get attributesMap
						Map<String, Object> attributesMapById = ioSceneGraphAttributesById.get(iENOXObjectId);
						if (attributesMapById != null) {
							// The InternalAttributes map is changed in place, so the caller sees
							// the new properties. Its values must be IENOXProperty for the
							// unchecked cast to hold.
							Map<String, IENOXProperty> internalAttributesMap = (Map<String, IENOXProperty>) attributesMapById
									.get("InternalAttributes");
							if (internalAttributesMap != null) {
								// CADFileVersion
								IENOXProperty cadFileVersionProp = ENOXServicesProvider.createProperty(
										ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING,
										ENOXDeclarations.sXCADFileVersion, cadFileVersion,
										IENOXProperty.FORMAT.STRING);
								// put replaces any property already stored under this key.
								if (null != cadFileVersionProp) // Should not
																// occurs
								{
									// Add the new property in the attributes
									// map
									internalAttributesMap.put(ENOXDeclarations.sXCADFileVersion, cadFileVersionProp);
								}

								// CAD version
								IENOXProperty cadVersionProp = ENOXServicesProvider
										.createProperty(ENOXDeclarations.sENOPSUModelName, context,
												IENOXProperty.TYPE.STRING, ENOXDeclarations.sXCADVersion, cadversion,
												IENOXProperty.FORMAT.STRING);
								if (null != cadVersionProp) {
									// Add the new property in the attributes map
									internalAttributesMap.put(ENOXDeclarations.sXCADVersion, cadVersionProp);
								}
							}
						}
					} else
						throw new Exception(
								"Cannot get data for " + physicalId + ". Corresponding object not found.");
				}
			}
		}
	}

	/**
	 * Adds the exposed PLM parameter set definition to VPMReference objects only. Unlike the CAD
	 * version lookup, the modeler is called even when the input map is empty.
	 */
	private void getPLMParameterSetProperties(IENOXContext context,
			Map<IENOXObjectId, Map<String, Object>> ioSceneGraphAttributesById,
			Map<String, IENOXObjectId> iPhysicalIds2ENOXObjIds, Map<INavBusObject, INavBusObject> iNavbusObjects)
			throws Exception {
		// Parameters check
		if (null == context || null == ioSceneGraphAttributesById || null == iPhysicalIds2ENOXObjIds
				|| null == iNavbusObjects)
			throw new Exception("Null or empty mandatory argument for getPLMParameterSetProperties");

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null)
			profiler = profilerRegistry.get(PROFILING_GETXCADPLMPARAMETERSETPROPERTIES);

		Context secondaryContext = ((ENOPSUContext) context).getSecondaryContext();

		// Get PLM parameter set attrs from the modeler based on contextual information
		Map<INavBusObject, Map<String, Object>> xcadAttrsFromNavBusObjectMap = ((ENOPSUContext) context)
				.getPLMParameterSetNavModeler().getAddOrUpdateAttributes(secondaryContext, iNavbusObjects);

		String xcadAttrsType; 
				
		// Every VPMReference input causes a full pass over all modeler results, so with two such
		// inputs each definition property is put twice. The put overwrites the entry under the
		// same key, so the end state is the same as one pass.
		for(Map.Entry<INavBusObject, INavBusObject> iNavbusObjectsMap :  iNavbusObjects.entrySet()) {				
			INavBusObject navBusObjects = iNavbusObjectsMap.getKey();
			// Takes the second comma-separated field of the object's toString() as its type, so
			// toString() must carry at least one comma or index 1 throws
			// ArrayIndexOutOfBoundsException. Only inputs whose field is exactly "VPMReference"
			// trigger the pass over the modeler results below.
			xcadAttrsType = navBusObjects.toString().split((","))[1];			
					
			// Test if the attribute Type is VPMReference so that we iterate it map if it is the case
			if (!(iNavbusObjects.isEmpty()) && (xcadAttrsType.equals("VPMReference")) ) {
				
				if (xcadAttrsFromNavBusObjectMap != null) {
					
					// Looping through the map	
					for (Map.Entry<INavBusObject, Map<String, Object>> theEntryObject : xcadAttrsFromNavBusObjectMap.entrySet()) {
						INavBusObject navBusObject = theEntryObject.getKey();
						Map<String, Object> attrValuesMap = theEntryObject.getValue();
						String objType = navBusObject.toString().split((","))[1]; // Retrieve the object type on each iteration	
						
						String physicalId = ((IOxIdentifiable) navBusObject).getOxid().getPhysicalid();
						IENOXObjectId iENOXObjectId = iPhysicalIds2ENOXObjIds.get(physicalId);
						// Results that are not VPMReference, or that have no attributes, are
						// skipped without checking the id map.
						if (attrValuesMap != null && objType.equals("VPMReference")) {
							
							// build list of params only if the object type is VPMReference
							String definition = (String) attrValuesMap.get("XCADExposedPLMParameterSet.V_Definition");						
	
							
							//	Add properties
							if (iENOXObjectId != null) {
								//	Get attributesMap
								Map<String, Object> attributesMapById = ioSceneGraphAttributesById.get(iENOXObjectId);
								if (attributesMapById != null) {
									Map<String, IENOXProperty> internalAttributesMap = (Map<String, IENOXProperty>) attributesMapById
											.get("InternalAttributes");
									if (internalAttributesMap != null) {	
										//	Properties creation and addition into InternalAttributes
										IENOXProperty definitionProp = ENOXServicesProvider
												.createProperty(ENOXDeclarations.sENOPSUModelName, context,
														IENOXProperty.TYPE.STRING, ENOXDeclarations.sXCADExposedPLMParameterSetDefinition, definition,
														IENOXProperty.FORMAT.STRING);
										if (null != definitionProp) // Should not occurs
										{
											// Add the new property in the attributes map
											internalAttributesMap.put(ENOXDeclarations.sXCADExposedPLMParameterSetDefinition, definitionProp);
										}								
									}
								}
							} else
								throw new Exception("Cannot get data for " + physicalId + ". Corresponding object not found.");
						}
					}
				}
			}
		}
	}

	/**
	 * Adds ballooning information as a property on VPMInstance connections only.
	 */
	private void getXCADGenericInstExtensionProperties(IENOXContext context,
			Map<IENOXObjectId, Map<String, Object>> ioSceneGraphAttributesById,
			Map<String, IENOXObjectId> iPhysicalIds2ENOXObjIds, Map<String, INavBusConnection> iNavbusConnections)
			throws Exception {
		// Parameters check
		if (null == context || null == ioSceneGraphAttributesById || null == iPhysicalIds2ENOXObjIds
				|| null == iNavbusConnections)
			throw new Exception("Null or empty mandatory argument for getXCADGenericInstExtensionProperties");

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null)
			profiler = profilerRegistry.get(PROFILING_GETXCADGENERICINSTEXTENSIONPROPERTIES);

		Context secondaryContext = ((ENOPSUContext) context).getSecondaryContext();

		// Get ballooning attrs from the modeler based on contextual information
		Map<INavBusConnection, Map<String, Object>> xcadAttrsFromNavBusObjectMap = ((ENOPSUContext) context)
				.getGenericInstExtensionNavModeler().getAddOrUpdateAttributes(secondaryContext, iNavbusConnections);

		// Parsing results
		if (xcadAttrsFromNavBusObjectMap != null) {
			for (Map.Entry<INavBusConnection, Map<String, Object>> theEntryObject : xcadAttrsFromNavBusObjectMap
					.entrySet()) {
				INavBusConnection navBusObjectConnection = theEntryObject.getKey();
				Map<String, Object> attrValuesMap = theEntryObject.getValue();
				
				// Sorting out the VPMInstance
				String objType = navBusObjectConnection.toString().split((","))[1];
				
				String physicalId = ((IOxIdentifiable) navBusObjectConnection).getOxid().getPhysicalid();
				IENOXObjectId iENOXObjectId = iPhysicalIds2ENOXObjIds.get(physicalId);
				// The type is read from the second comma-separated toString() field, as for
				// references. The missing-id exception is raised only for VPMInstance entries that
				// carry attributes.
				if (attrValuesMap != null && objType.equals("VPMInstance")) {
					String ballooningInfos = (String) attrValuesMap
							.get("XCADGenericInstExtension.V_XCADBallooningInfo");

					// Add properties
					if (iENOXObjectId != null) {
						// Get attributesMap
						Map<String, Object> attributesMapById = ioSceneGraphAttributesById.get(iENOXObjectId);
						if (attributesMapById != null) {
							Map<String, IENOXProperty> internalAttributesMap = (Map<String, IENOXProperty>) attributesMapById
									.get("InternalAttributes");
							if (internalAttributesMap != null) {
								// Ballooning
								IENOXProperty ballooningProp = ENOXServicesProvider.createProperty(
										ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING,
										ENOXDeclarations.sXCADGenericInstExtensionBallooning, ballooningInfos,
										IENOXProperty.FORMAT.STRING);
								if (null != ballooningProp) // Should not
															// occurs
								{
									// Add the new property in the attributes
									// map
									internalAttributesMap.put(ENOXDeclarations.sXCADGenericInstExtensionBallooning,
											ballooningProp);
								}
							}
						}
					} else
						throw new Exception(
								"Cannot get data for " + physicalId + ". Corresponding object not found.");
				}
			}
		}
	}

	/**
	 * Maps each import id to a component id built from its mapped target physical id. Import ids
	 * without a mapping are absent from the result.
	 */
	public Map<String, IENOXComponentId> getENOXComponentIdsFromImportIds(IENOXContext context, List<String> importIds,
			String importSource) throws Exception {
		Map<String, IENOXComponentId> result = new HashMap<String, IENOXComponentId>();

		// Parameters check
		if (importIds == null || importSource == null)
			return result;

		// Context
		Context secondaryContext = ((ENOPSUContext) context).getSecondaryContext();

		// Mapping objects import ID to physicalIds
		IVPLMMappingQuery importMappingQuery = ((ENOPSUContext) context).getImportMappingQueryModeler();

		// Get the context from import source
		IVPLMMappingQuery.Mapping_ContextName iContext = null;
		// importSource is non-null here because a null value returns earlier with an empty map. An
		// unknown source throws instead of returning empty.
		switch (importSource) {
		case "PartSupply":
			iContext = IVPLMMappingQuery.Mapping_ContextName.PARTSUPPLY;
			break;
		case "Toolbox":
			iContext = IVPLMMappingQuery.Mapping_ContextName.TOOLBOX;
			break;
		case "ContentCenter":
			iContext = IVPLMMappingQuery.Mapping_ContextName.CONTENTCENTER;
			break;

		default:
			throw new Exception("Unsupported import source: " + importSource);
		}

		// A null map gives an empty result, and entries whose target pid is null are left out.
		Map<String, String> idPhysIds = importMappingQuery.getTargetPhysicalIdsFromSourceStableIDs(secondaryContext,
				iContext, StringList.create(importIds));

		if (idPhysIds != null) {
			for (Map.Entry<String, String> entryIdPhysId : idPhysIds.entrySet()) {
				String sourceStableId = entryIdPhysId.getKey();
				String targetPid = entryIdPhysId.getValue();

				if (targetPid != null) {
					// Orphan mapping objects management
					boolean deleteOrphanMappingObject = false;
					// Both MQL queries run again for every mapping entry that has a target pid.
					String lifecycleCompletionAllowDeleteOrphanMappingObjects = MqlUtil.mqlCommand(secondaryContext,
							"list expression $1", new String[] { "LifecycleCompletionAllowDeleteOrphanMappingObjects" });

					String LifecycleCompletionAllowDeleteOrphanMappingObjects_CONST = "LifecycleCompletionAllowDeleteOrphanMappingObjects";
					// The expression counts as defined only when the listing returns exactly its
					// own name; any other output leaves orphan deletion off.
					if (lifecycleCompletionAllowDeleteOrphanMappingObjects
							.equals(LifecycleCompletionAllowDeleteOrphanMappingObjects_CONST)) {
						String autoPurgeExpressionValue = MqlUtil.mqlCommand(secondaryContext,
								"print expression $1 select value dump",
								new String[] { "LifecycleCompletionAllowDeleteOrphanMappingObjects" });
						// Only "true" in any letter case turns deletion on; null or any other
						// value keeps it off and logs a warning.
						if (null != autoPurgeExpressionValue && autoPurgeExpressionValue.equalsIgnoreCase("true")) {
							deleteOrphanMappingObject = true;
							mlogger.warn("Allow Orphan Mapping Object delete expression found and activated");
						} else
							mlogger.warn(
									"Allow Orphan Mapping Object delete expression found but not activated : \"{}\". Set it to \"true\" to activate it",
									autoPurgeExpressionValue);
					} else
						mlogger.debug("Allow Orphan delete expression not specified. Skip the cleaning.");

					// Check if target PLM object exists
					try {
						BusinessObject tmpBo = new BusinessObject(targetPid);

						if (!tmpBo.exists(secondaryContext)) {
							mlogger.warn(
									"importId has a matching CATMpgReference {} (mapping object) object that says there is a reference holding that toolbox/part with physicalId {} that does not actually exist in the db. Ignoring it in the result",
									sourceStableId, targetPid);
							// Without the orphan-delete expression active, a target missing from
							// the database is still put in the result. Only when deletion is
							// enabled is the entry skipped.
							if (deleteOrphanMappingObject)
								continue; // Skip this mapping object for result
						}
					} catch (Exception e) {
						mlogger.warn(
								"importId has a matching CATMpgReference {} (mapping object) object that says there is a reference holding that toolbox/part with physicalId {} that does not actually exist in the db. Ignoring it in the result",
								sourceStableId, targetPid);
						// Any exception from building or checking the business object is handled
						// exactly like a missing target.
						if (deleteOrphanMappingObject)
							continue; // Skip this mapping object for result
					}

					// Add entry to result
					IENOXComponentId componentId = ENOXServicesProvider
							.createComponentId(ENOXDeclarations.sENOPSUModelName, targetPid);
					result.put(sourceStableId, componentId);
				}
			}
		}

		return result;
	}

	/**
	 * The instanceof check can fail only for a null context, because the parameter is already
	 * declared as IENOXContext.
	 */
	@Override
	public Map<IENOXComponentId, Boolean> isXCADComponentsSynchronizedWithStructure(IENOXContext ioContext,
			Set<IENOXComponentId> iComponentsIdToCheckSynchronizationStatus, String iXCADSynchroType) throws Exception {
		// First, parameters check
		if (!(ioContext instanceof IENOXContext))
			throw new Exception("Context object doesn't implement IENOXContext");

		if (null == iComponentsIdToCheckSynchronizationStatus)
			throw new Exception("One of expected argument is null");

		mlogger.debug("\t\t\t#### Entering ENOPSUXCADNavigationServices::" + "isXCADComponentsSynchronizedWithStructure ... ");
		mlogger.debug("\t\t\t\tInput ENOXComponentIdsToCheckComponentSynchroStatus size is  : " + iComponentsIdToCheckSynchronizationStatus.size());

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null)
			profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_ISXCADCOMPONENTSSYNCHRONIZEDWITHSTRUCTURE);

		Context lContext = ((ENOPSUContext) ioContext).getSecondaryContext();

		// Compute inputPids
		Map<String, IENOXComponentId> lInputPid2ENOXComponentId = new HashMap<String, IENOXComponentId>();
		List<String> linputPids = new ArrayList<String>();
		// Duplicate public ids keep one map entry but appear twice in the pid list.
		for(IENOXComponentId iComponentId : iComponentsIdToCheckSynchronizationStatus)
		{
			String inputPid = iComponentId.getPublicId();
			lInputPid2ENOXComponentId.put(inputPid, iComponentId);
			linputPids.add(inputPid);
		}

		//	Retrieve instance oxids
		List<Oxid> lOxids = mOxidServices.getOxidsFromPids(lContext, linputPids);
		
		//	Retrieve associated navBusObject
		List<INavBusObject> lNavBusObjectList = new ArrayList<INavBusObject>();
		for(Oxid oxid : lOxids)
		{
			lNavBusObjectList.add(mNavBusProvider.createNavBusObject(lContext, oxid));
		}

		// Compute if synchronized
		Map<INavBusObject, List<INavBusObject>> lResultMap = retrieveMappingOwnerForRelatedContextRefs(ioContext,
				lNavBusObjectList, iXCADSynchroType);
		Map<IENOXComponentId, Boolean> lSyncOut = new HashMap<IENOXComponentId, Boolean>();

		// With no mapping owner found, the result is empty: components are absent rather than
		// marked false.
		if (!lResultMap.isEmpty()) {
			// Sync check ( Call to get core operations (OSM/SDO)
			if (profiler != null)
				profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS);

			mlogger.debug("Call PrdXCADOpenServices.getOperationsToUpdateXCADObjects with Children and with iInSession equals to false ...");
			
			//	Retrieve property map for the supported XCAD type
			Map propToNotSync = ((ENOPSUContext) ioContext).getAttributesPerTypeForSynchroComputation(iXCADSynchroType);
			
			Map<String, Object> hint = new Hashtable<String, Object>();
			hint.put("NO_CESTAMP", true);
			Map<INavBusObject, List<IPrdXCADOperation>> lSync = mPrdXCADOpenServices.getOperationsToUpdateXCADObjects(lContext, lResultMap, true, false, propToNotSync, hint);
			
			mlogger.debug("Size of returned map: " + lSync.size());

			// Parse and store answer
			if (profiler != null)
				profiler.startNested(PROFILING_PARSEOPERATIONSPERNAVBUS);

			for (Map.Entry<INavBusObject, List<IPrdXCADOperation>> entry : lSync.entrySet()) {
				String inputPid = ((IOxIdentifiable) entry.getKey()).getOxid().getPhysicalid();
				List<IPrdXCADOperation> operationList = entry.getValue();
				// An empty operation list leaves the component marked synchronized. Any operation
				// other than NOOPERATION marks it not synchronized.
				Boolean syncDone = true;
				for (IPrdXCADOperation op : operationList) {
					IPrdXCADOperation.Kind operationKind = op.getOperationKind();

					// If the operation calculated is not No Operation then
					// something
					// should be updated and we consider the object is not
					// synchro
					if (IPrdXCADOperation.Kind.NOOPERATION != operationKind) {
						syncDone = false;
					}
				}
				// A returned pid that was not among the inputs maps to a null component id, and
				// HashMap accepts a null key.
				lSyncOut.put(lInputPid2ENOXComponentId.get(inputPid), syncDone);
			}
		}
		return lSyncOut;
	}

	/**
	 * Returns the instances on the given reference/instance/reference paths that are found to be
	 * out of sync with their root.
	 */
	public List<IENOXInstanceId> isXCADInstancesSynchronized(IENOXContext context, List<List<IENOXObjectId>> paths)
			throws Exception {
		// First, parameters check
		if (!(context instanceof IENOXContext))
			throw new Exception("Context object doesn't implement IENOXContext");
		if (paths == null)
			throw new Exception("Paths argument is null");

		// Initialize the list of unsynchronized instances
		List<IENOXInstanceId> unsynchronizedInstances = new ArrayList<IENOXInstanceId>();

		mlogger.debug("#### Entering ENOPSUXCADNavigationServices::isXCADInstancesSynchronized");
		mlogger.debug("iENOXPaths size is: " + paths.size());

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (profilerRegistry != null)
			profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_ISXCADINSTANCESSYNCHRONIZED);

		// Retrieve context
		Context lContext = ((ENOPSUContext) context).getSecondaryContext();

		// Conversion to pids list
		List<List<String>> lPidList = new ArrayList<List<String>>();			// Final format for iPath variable
		Map<String, IENOXObjectId> lPid2ENOXObjectId = new HashMap<String, IENOXObjectId>();	// Associate pid to ENOXObjectId

		for (List<IENOXObjectId> path : paths) {
			List<String> lSpecificList = new ArrayList<String>();
			// Each path must hold exactly three ids; index 1 is taken as the instance and must be
			// an IENOXInstanceId or the cast throws. For [ref A, inst B, ref C], A, B and C go
			// into the query path but only B is recorded for lookup.
			if ((null == path) || (3 != path.size()))
				throw new Exception("One of the paths is null or have a wrong size");

			//	Create instances retrieval query
			for(int i = 0; i < path.size(); i++){
				final IENOXObjectId lENOXObjectId = path.get(i);
				String lPidToProcess = lENOXObjectId.getPublicId();

				// Update the query path
				lSpecificList.add(lPidToProcess);
								
				//	Associate instance public Id to the associated ENOXInstanceId 
				if(i % 2 == 1)
					lPid2ENOXObjectId.put(lPidToProcess, (IENOXInstanceId)lENOXObjectId);
			}
			lPidList.add(lSpecificList);
		}

		// Convert to navBusTrees
		if (null != profiler)
			profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_CREATENAVBUSTREEFROMPIDLISTS);

		mlogger.debug("Call IPrdXCADOpenServices.createNavBusTreeListFromPidLists");
		List<INavBusTree> lNavBusTrees = mPrdXCADOpenServices.createNavBusTreeListFromPidLists(lContext, lPidList);

		// Keyed by root physical id, so trees that share a root collapse into one entry.
		Map<String, INavBusObject> lInputPid2optimizedROOT = new HashMap<String, INavBusObject>();
		if (null != lNavBusTrees) {
			for (INavBusTree lNavBusTree : lNavBusTrees)
			{
				if (null == lNavBusTree)
					continue;

				// Retrieve tree root
				INavBusObject lNavBusObjectRoot = lNavBusTree.getTreeRoot();
				
				//	Keep, for each root pid, the tree root with the most children
				if (null != lNavBusObjectRoot) {
					String lInputPid = ((IOxIdentifiable) lNavBusObjectRoot).getOxid().getPhysicalid();
					// Several trees can share a root pid. The first root seen is kept and is
					// replaced only by a later root with strictly more children. A later root with
					// null children never replaces it, and on a tie the earlier root stays.
					if (!lInputPid2optimizedROOT.containsKey(lInputPid))
						lInputPid2optimizedROOT.put(lInputPid, lNavBusObjectRoot);
					else{
						INavBusObject oldNavBusObjectRoot = lInputPid2optimizedROOT.get(lInputPid);
						List<INavBusConnection> lchildren = lNavBusObjectRoot.listChildren();
						List<INavBusConnection> loldchildren = oldNavBusObjectRoot.listChildren();
						if((null != lchildren  &&  (null == loldchildren ||  (lchildren.size() > loldchildren.size())  ))){
							lInputPid2optimizedROOT.put(lInputPid, lNavBusObjectRoot);
						}
					}
				}
			}
		}
		
		// A null synchro type is passed, matching the null type used for the attribute filter
		// below.
		Map<INavBusObject, List<INavBusObject>> lResultMap = retrieveMappingOwnerForRelatedContextRefs(context,
		new ArrayList<INavBusObject>(lInputPid2optimizedROOT.values()), null);

		if (!lResultMap.isEmpty()) {
			// Sync check ( Call to get core operations (OSM/SDO)
			if (null != profiler)
				profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS);

			mlogger.debug("Call IPrdXCADOpenServices.getOperationsToUpdateXCADObjects with iAndChildren and iInSession parameters equals to true");
			
			// Create list of properties to not synchronize
			Map propToNotSync = ((ENOPSUContext) context).getAttributesPerTypeForSynchroComputation(null);

			// Create hint map
			Map<String, Object> hint = new Hashtable<String, Object>();
			hint.put("NO_CESTAMP", true);
			
			Map<INavBusObject, List<IPrdXCADOperation>> lSync = mPrdXCADOpenServices.getOperationsToUpdateXCADObjects(lContext, lResultMap, true, false, propToNotSync, hint);
			
			mlogger.debug("Size of returned map: " + (lSync != null ? lSync.size() : 0));

			if(lSync != null){
				// Iterate on result map
				for (INavBusObject key : lSync.keySet()) {
					// An instance is reported unsynchronized only when a NOOPERATION operation
					// points at its node and that node's pid differs from the root pid of the
					// result entry. With root R and instance B, B is added. A node whose pid
					// equals R is never added.
					String inputRootPid = ((IOxIdentifiable) key).getOxid().getPhysicalid();
					List<IPrdXCADOperation> value = lSync.get(key);
					
					for (IPrdXCADOperation cadOpe : value) {
						// Only NOOPERATION operations that have a 3DExperience object are
						// considered. Other kinds never add an instance here.
						IPrdXCADOperation.Kind operationKind = cadOpe.getOperationKind();

						INavBus navbus = cadOpe.get3DExpObject();
						
						// Only No Operation results with an existing 3DExperience object are considered
						if (operationKind.equals(IPrdXCADOperation.Kind.NOOPERATION) && (null != navbus)){

							// Check if 3DExpObject is a node of our input paths
							String node3dxpPid = ((IOxIdentifiable) navbus).getOxid().getPhysicalid();
							
							// Check if the node correspond to an Instance (not a leaf)
							IENOXInstanceId instanceFound = (IENOXInstanceId) lPid2ENOXObjectId.get(node3dxpPid);
							
							// Decide if this instance is synced or not
							if (instanceFound != null)
							{				
								// Checks if the parent PID & current instance id are different either Mapping Tool output is nativ CGR From Tool Box
								if(!inputRootPid.equals(node3dxpPid) )
									unsynchronizedInstances.add(instanceFound);
							}
						}
					}
				}
			}
		}
				
		// The list can hold the same instance more than once if several operations point at its
		// node. An empty list means no instance matched, including when no mapping owner was
		// found.
		return unsynchronizedInstances;
	}

   	/**
   	 * Returns the requested components whose owner representation needs no XCAD update. The result
   	 * is empty when nothing maps to an owner.
   	 */
   	@SuppressWarnings("unchecked")
	public List<IENOXComponentId> areXCADReferencesSynchronized(IENOXContext iContext,List<IENOXComponentId> iENOXCompIds,String iCADName) throws Exception{

    	
		// Initialization
		if (!(iContext instanceof IENOXContext)) {
			// iContext is declared as IENOXContext, so this check rejects only a null context.
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		if (iENOXCompIds == null)
			throw new Exception("Paths argument is null");
		List<IENOXComponentId> lResult =new ArrayList<IENOXComponentId>();
		
		mlogger.debug("#### Entering ENOPSUXCADNavigationServices::areXCADReferencesSynchronized");
		mlogger.debug("iENOXCompIds size is: " + iENOXCompIds.size());
		
		
		// retrieve profiler
		ProfilerRegistry lRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler				lProfiler		=	null;
		if(lRegistry != null){
			lProfiler	=	lRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_ISXCADINSTANCESSYNCHRONIZED);
		}
		
		// retrieving informations
		Context			lContext						=	((ENOPSUContext) iContext).getSecondaryContext();
		List<String> 	lPublicIds					=	new ArrayList<>();
		Map<String,IENOXComponentId> lidPerPublicids=	new HashMap<>();
		for (IENOXComponentId lIENOXCompId : iENOXCompIds){
			// With duplicate public ids, the later component id wins in this map while the list
			// keeps every pid. At most one component id per public id can be returned.
			lidPerPublicids.put(lIENOXCompId.getPublicId(), lIENOXCompId);
			lPublicIds.add(lIENOXCompId.getPublicId());
		}
		List<Oxid> lOxids = mOxidServices.getOxidsFromPids(lContext, lPublicIds);
		List<INavBusObject> lNavBusObjects = new ArrayList<INavBusObject>();
		for(Oxid lTmpOxid : lOxids){
			INavBusObject lTmpNavBusObject = mNavBusProvider.createNavBusObject(lContext, lTmpOxid);
			lNavBusObjects.add(lTmpNavBusObject);
		}
		Map<INavBusObject,List<INavBusObject>> lPerOwnerNavbusObjects = retrieveMappingOwnerForRelatedContextRefs(iContext,lNavBusObjects,iCADName);
		
		// With no owner mapping, the result is empty and no nested profiling section is started.
		if(!lPerOwnerNavbusObjects.isEmpty()){
			if(lProfiler != null){
				lProfiler.startNested(PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS);
			}
			mlogger.debug("Call IPrdXCADOpenServices.getOperationsToUpdateXCADObjects with iAndChildren and iInSession parameters equals to true");


			Map lSynchoAttrAndCadNameVals	=	((ENOPSUContext) iContext).getAttributesPerTypeForSynchroComputation(iCADName);
			
			// Passed as the options argument of getOperationsToUpdateXCADObjects.
			Hashtable HT = new Hashtable(); 
			HT.put("NO_CESTAMP", true);
			// Call getOperationsToUpdateXCADObjects method
			Map<INavBusObject,List<IPrdXCADOperation>> lXCADOperations = mPrdXCADOpenServices.getOperationsToUpdateXCADObjects(lContext,
																																										lPerOwnerNavbusObjects,
																																										false,
																																										false,
																																										lSynchoAttrAndCadNameVals,
																																										HT);
			mlogger.debug("Size of returned map: " + (lXCADOperations != null ? lXCADOperations.size() : 0));

			// Keep the requested components that are their own owner and need no operation
			if(lXCADOperations != null){
				Set<INavBusObject> lPlmCoreObjs = lXCADOperations.keySet();
				for (INavBusObject lPlmCoreObj : lPlmCoreObjs) {
					// The owner's physical id is compared with each operation's 3D object below.
					String lOwnerID = ((IOxIdentifiable)lPlmCoreObj).getOxid().getPhysicalid();
					List<IPrdXCADOperation> lOperations = lXCADOperations.get(lPlmCoreObj);
					for(IPrdXCADOperation lOperation : lOperations){
						IPrdXCADOperation.Kind 	lOperationKind = lOperation.getOperationKind();
						INavBus 			l3DExpO = lOperation.get3DExpObject();

						if (lOperationKind.equals(IPrdXCADOperation.Kind.NOOPERATION) && l3DExpO != null){
							String l3DExpID = ((IOxIdentifiable)l3DExpO).getOxid().getPhysicalid();
							// Requested components are looked up by physical id here, so a
							// component is found only if its public id equals its physical id.
							IENOXComponentId lENOXCompoId = lidPerPublicids.get(l3DExpID);
							if(lENOXCompoId!=null){
								// The keys of lXCADOperations are the representations used as
								// owners. A requested component is returned only when it is that
								// representation itself and needs NOOPERATION. References resolved
								// through another owner are never returned.
								if( lOwnerID.equals(l3DExpID)){//only validate if it is the owner
									lResult.add(lENOXCompoId);
								}
							}
						}
					}
				}
			}
		}
		return lResult;
	}

	
	/**
	 * This method allows to map the Context References with their owner.
	 * This method is associated the SDK API 'mPrdXCADNavigationServices.getRepresentationsWithXCADFileAllInputs(lContext, iContextRefNavBusObjects)'
	 * @param iContext
	 * @param iContextRefNavBusObjects 	list of NavBus context references element
	 * @param iCADName 					program name
	 * @return : map representing the mapping owner for whom the context references are linked to. Mapping is ownerObject as key >list of context references as value
	 * @throws Exception
	 */
	
	private Map<INavBusObject,List<INavBusObject>> retrieveMappingOwnerForRelatedContextRefs(IENOXContext iContext,List<INavBusObject> iContextRefNavBusObjects, String iCADName)  throws Exception{

		mlogger.debug("#### Entering ENOPSUXCADNavigationServices::retrieveMappingOwnerForRelatedContextRefs");
		mlogger.debug("iContextRefNavBusObjects size is: " + iContextRefNavBusObjects.size());
		mlogger.debug("iCADName is: " + iCADName);

		Context						lContext							= 	((ENOPSUContext) iContext).getSecondaryContext();
		Map<INavBusObject,List<INavBusObject>> result						= new HashMap<INavBusObject,List<INavBusObject>>();
		// A null CAD name is passed on as an empty string.
		String	lCadOption	=null;
		if(iCADName!=null){
			lCadOption						=	iCADName;
		}
		else{
			lCadOption						=	"";
		}
		
		// The lookup in the loop below needs the returned keys to be equal to the input objects.
		Map<INavBusObject,INavBusObject> 		lIObjectsToRepObjMap 				= 	mPrdXCADNavigationServices.getRepresentationsWithXCADFileAllInputs(lContext, iContextRefNavBusObjects,lCadOption);
		Map<String,INavBusObject> ContextRefMissingChanges = new HashMap();
		Map<String,INavBusObject> ContextRefResolved = new HashMap();

		for (INavBusObject iobject : iContextRefNavBusObjects) {
			String lPublicId = ((IOxIdentifiable) iobject).getOxid()
					.getPhysicalid();
			INavBusObject irepObj = lIObjectsToRepObjMap.get(iobject);

			if (null != irepObj)
			// mapped!
			{
				List<INavBusObject> lcontextRefobj = new ArrayList<INavBusObject>();
				lcontextRefobj.add(iobject);
				// Each representation gets a new one-element list. When two inputs resolve to the
				// same representation, only the last one stays in the result, while
				// ContextRefResolved records both.
				result.put(irepObj, lcontextRefobj); 
				
				ContextRefResolved.put(lPublicId, irepObj );
				
			}
			else {ContextRefMissingChanges.put(lPublicId, iobject);
				}
		}

		
		 if(!ContextRefMissingChanges.isEmpty()){
							// these context refs have no direct link with a rep:
							// the ones that are ECs are resolved through their
							// products, whose reps are the owners
							//
							// Map<Representations (owners), List<context
							// references>> is returned
							
							IVPLMXCADECNav ecmodeler=	((ENOPSUContext) iContext).getECModeler();
							Set<String> lMissingPids = ContextRefMissingChanges.keySet();
							List<String> lMissingPidsAsList = new ArrayList<String>(
									lMissingPids);
							
							// Only references with no representation are checked. Those that are
							// not ECs are left out of the result entirely.
							Map<String, Boolean> mapIsEcMissingChanges = ecmodeler
									.isEC(lContext, lMissingPidsAsList);
							
							List<String> missingECForPidAsList = new ArrayList<String>();
							for (Map.Entry<String, Boolean> entry : mapIsEcMissingChanges
									.entrySet()) {
								if (entry.getValue())
									missingECForPidAsList.add(entry.getKey());
							}

							if (!missingECForPidAsList.isEmpty()) {

								// from this list we have to :
								// 1 get the products of the ECs: they are the ones
								// on which the reps are retrieved.

								Map<String, List<String>> productsPerEc = ecmodeler
										.GetProductsFromECs(lContext,
												missingECForPidAsList);

								// Inverts the EC-to-products map into product-to-ECs, so an EC
								// linked to several products appears under each of them.
								Map<String, List<String>> ecsPerProduct = new HashMap<String, List<String>>();

								// 2 for each product we retrieve the rep
								List<String> ProductAddedPidsAsList = new ArrayList<String>();

								// trying at first to get the already resolved reps
								// (owner of the ctx refs) from reps of iContextRefNavBusObjects

								for (Map.Entry<String, List<String>> lentry : productsPerEc
										.entrySet()) {

									String eCId = lentry.getKey(); // ec
									List<String> eCtxrefList = lentry.getValue();

									for (String linkeP : eCtxrefList) {

										if (ecsPerProduct.containsKey(linkeP)) {
											ecsPerProduct.get(linkeP).add(eCId); // adding the ec to the product, in other words the product owns this ec
										} else {
											List<String> listecns = new ArrayList<String>();
											listecns.add(eCId);
											ecsPerProduct.put(linkeP, listecns);

										}
									}

								}

								for (Map.Entry<String, List<String>> ladd : ecsPerProduct
										.entrySet()) {

									String product = ladd.getKey();
									List<String> ecs = ladd.getValue();

									// trying to resolve the rep from the one already
									// resolved.
									if (ContextRefResolved.containsKey(product)) {
										INavBusObject rep = ContextRefResolved
												.get(product);
										List<INavBusObject> listContextRepObj = result
												.get(rep);
										for (String singleEC : ecs) {
											INavBusObject busEcobj = ContextRefMissingChanges
													.get(singleEC);
											listContextRepObj.add(busEcobj);
											// An EC listed under several products ends up recorded
											// with the representation of whichever product is
											// handled last.
											ContextRefResolved.put(singleEC, rep); // add to the resolved list
										}
									} else {
										ProductAddedPidsAsList.add(product);
									}
								}

								// if some are remaining != nothing better and we have
								// to resolve
								if (!ProductAddedPidsAsList.isEmpty()) {

									List<Oxid> lProductsContext = mOxidServices
											.getOxidsFromPids(lContext,
													ProductAddedPidsAsList);
									List<INavBusObject> lNewNavBusProducts = new ArrayList<INavBusObject>(); // used as input for the next call

									for (Oxid coid : lProductsContext) {
										INavBusObject lTmpNavBusObject = mNavBusProvider
												.createNavBusObject(lContext, coid);
										lNewNavBusProducts.add(lTmpNavBusObject);

									}

									// get all missing links now with products !
									// performs the link between all context ref and these product

									Map<INavBusObject, INavBusObject> nbusObjectToRepObjMap = mPrdXCADNavigationServices
											.getRepresentationsWithXCADFileAllInputs(
													lContext, lNewNavBusProducts,lCadOption);

									for (Map.Entry<INavBusObject, INavBusObject> lframero : nbusObjectToRepObjMap
											.entrySet()) {

										INavBusObject lframeProductPid = lframero.getKey(); // product
										String lPublicId = ((IOxIdentifiable) lframeProductPid)
												.getOxid().getPhysicalid();
										INavBusObject irepObj = lframero.getValue();

										List<INavBusObject> lcontextRefobjListmapped = new ArrayList<INavBusObject>();
										// A new list is stored under this representation. Any
										// context references already kept under it, from the first
										// lookup or from the already-resolved branch, are replaced
										// by the ECs of this product only.
										result.put(irepObj, lcontextRefobjListmapped);

										// The physical id of each returned product key must be one
										// of the product pids requested, because ecPids is
										// iterated below without a null check.
										List<String> ecPids = ecsPerProduct
												.get(lPublicId);

										for (String singleEC : ecPids) {
											INavBusObject busEcobj = ContextRefMissingChanges
													.get(singleEC);
											lcontextRefobjListmapped.add(busEcobj);
											ContextRefResolved.put(singleEC, irepObj);
										}
									}
								}

							

								// we are done with resolving missing links.****

							}
		 }

		 return result;
	}

	/**
	 * Asks the family modeler whether the family's XCAD identifier is stable. Any failure is
	 * printed and rethrown unchanged.
	 */
	public boolean isFamilyStable(IENOXContext iContext, IENOXComponentId iFamilyItem) throws Exception {
		
		
		IVPLMXCADFamilyModelRepNav modeler = null;
		boolean isStable = false;
		
		try {
			// retrieve profiler
			ProfilerRegistry lRegistry = ProfilerRegistry.getThreadContextInstance();
			if(lRegistry != null){
				lRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETXCADFAMILYACTIVEITEM);
			}

			ENOPSUContext ctx = (ENOPSUContext) iContext;
			modeler = ctx.getFamilyModeler();
			Context lContext = ctx.getSecondaryContext();
			
			// A null item is rejected only after the modeler and the secondary context have been
			// fetched.
			if (iFamilyItem == null)
				throw new Exception("Family not found");
			
			String familyId = iFamilyItem.getPublicId();
			
			Oxid lFamilyOXID = mOxidServices
					.getOxidFromPid(lContext, familyId);
			
			INavBusObject familyBusObject = mNavBusProvider.createNavBusObject(
					lContext, lFamilyOXID);
			// The family object is passed in all three object positions to obtain its XCAD
			// identifier.
			String familyIdentifier = mMappingXCADServices
					.getXCADIdentifer(lContext, familyBusObject,
							familyBusObject, familyBusObject,ctx.getCADOrigin());
			
			Map<String, String> mapItemPidNameToCheck = new HashMap<>();
			mapItemPidNameToCheck.put(familyId, familyIdentifier);
			Map<String, Boolean> resultAreStable = modeler.areItemsIdStable(lContext,
					mapItemPidNameToCheck);
			
			// If the modeler returns no entry for familyId, unboxing the null Boolean throws
			// NullPointerException, which is printed and rethrown below.
			isStable = resultAreStable.get(familyId);
	
			
			
		} catch (Exception e) {
			e.printStackTrace();
            throw e;
		}
		
		return isStable;
	}
	
	
	/**
	 * Returns the physical id found on the from side of the item's XCADItem relationship, as
	 * printed by MQL.
	 */
	public String getFamilyFromItem(Object iContext, String iId) throws Exception {

		MQLCommand lPrintMQLCommand = new MQLCommand();
		// $1 and $2 are filled from the argument list in order, so the item id is not concatenated
		// into the command text.
		String cmd = "print bus $1 select $2 dump";
		List<String> arguments = List.of(iId, "to[XCADItem].from.physicalid");
		// iContext is typed Object but must be an ENOPSUContext.
		lPrintMQLCommand.executeCommand(((ENOPSUContext) iContext).getSecondaryContext(), cmd, arguments);
		// An MQL error is only logged. The trimmed result is returned anyway.
		if (lPrintMQLCommand.getError() != null && !lPrintMQLCommand.getError().isEmpty()) {
			String error = lPrintMQLCommand.getError();
			mlogger.error("#### New error getting family from item .... ");
			mlogger.debug("#### launched command cmd : \"{}\" args : \"{}\"", cmd, arguments);
			mlogger.error("Message : " + error);
		}
		
		String result = lPrintMQLCommand.getResult().trim();
		mlogger.debug("cmd : \"{}\" args : \"{}\" result : \"{}\"", cmd, arguments, result);
		
		return result;

	}

	/**
	 * 
	 * Checks out files from template
	 * 
	 * @param iContext
	 *            Context
	 * @param templateId
	 *            PID of Template
	 * @param templateClasses
	 *            Set of type classes (e.g. "TYPE_COMPONENT_LIKE",
	 *            "TYPE_DRAWING_LIKE")
	 * @param TemplateOrigin
	 *            template Origin
	 * @param TemplateDir
	 *            directory where the files are written
	 * @return Map containing the Authoring file path and, if any, the Visu
	 *         file path
	 * @throws Exception
	 */
	private Map<String, String> checkoutTemplateFiles(IENOXContext iContext, String templateId, Set<String> templateClasses, String TemplateOrigin, String TemplateDir) throws Exception {
		// Streams requested: authoring always, plus CGR for component-like templates, or UDL and
		// SVG for drawing-like ones.
		mlogger.entry("checkout Template Files with template id : "+templateId+", template class: "+templateClasses+", template origin :"+TemplateOrigin+"template DIR:"+TemplateDir);

		Map<String, String> lCheckoutFileslist = new HashMap<String, String>();

		try {

			IENOXComponentId lFoldedContext = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,
					templateId);

			Map<IENOXComponentId, List<ENOXStreamInformation>> localModifiedFiles = new HashMap<IENOXComponentId, List<ENOXStreamInformation>>();
			List<ENOXStreamInformation> lStreams = new ArrayList<ENOXStreamInformation>();
			boolean createDerivated = false;

			// Creating a ENOXStreamInformation for each file
			String lFileUUID 		 = UUID.getNewUUIDHEXString();
			String lVisuFileUUID = null;

			// Check the type passed
			if (templateClasses.contains("TYPE_COMPONENT_LIKE") || templateClasses.contains("TYPE_DRAWING_LIKE")) {
				createDerivated = true;
				lVisuFileUUID = UUID.getNewUUIDHEXString();

			}
			// create Stream object depending on the type sent as parameter
			ENOXStreamInformation lENOXStreamInfoAuthoring = new ENOXStreamInformation(lFileUUID,
					"Authoring", null,
					lFoldedContext, TemplateOrigin);
			ENOXStreamInformation lENOXStreamInfoDerivated = null;
			ENOXStreamInformation lSVGENOXStreamInformation = null;
			// When both classes are given, the component-like branch is taken and only a CGR
			// derived stream is built.
			if (templateClasses.contains("TYPE_COMPONENT_LIKE")) {
				lENOXStreamInfoDerivated = new ENOXStreamInformation(lVisuFileUUID,
						"Derived",
						"CGR", lFoldedContext, TemplateOrigin);

			} else if (templateClasses.contains("TYPE_DRAWING_LIKE")) {
				lENOXStreamInfoDerivated = new ENOXStreamInformation(lVisuFileUUID,
						"Derived", "UDL",
						lFoldedContext, TemplateOrigin);
				// The SVG stream shares the visualization UUID with the UDL stream.
				lSVGENOXStreamInformation = new ENOXStreamInformation(lVisuFileUUID,
						"Derived", "SVG",
						lFoldedContext, TemplateOrigin);
			}

			// Prepare list of streams
			lStreams.add(lENOXStreamInfoAuthoring);
			if (createDerivated) {
				lStreams.add(lENOXStreamInfoDerivated);
				if (templateClasses.contains("TYPE_DRAWING_LIKE"))
					lStreams.add(lSVGENOXStreamInformation);

			}
			localModifiedFiles.put(lFoldedContext, lStreams);

			// Checkout Folded CAD creating a ticket
			Map<ENOXTicketInformation, List<ENOXStreamInformation>> lticketInfoCheckoutList = checkOutXCADFilesForMultipleTickets(
					iContext, localModifiedFiles, false);
			mlogger.debug("Tickets for checkout : "+lticketInfoCheckoutList);

			// No ticket means nothing can be checked out, so the template is treated as
			// unreadable.
			if (null == lticketInfoCheckoutList || lticketInfoCheckoutList.isEmpty())
				throw new Exception("An error occurred while retrieving files from template : tickets checkout is empty!");

			// Do the checkout for each file of each Ticket object created
			boolean visuStreamFound =false; // used in case of visu required but missing
			for (Map.Entry<ENOXTicketInformation, List<ENOXStreamInformation>> entry : lticketInfoCheckoutList.entrySet()) {

				ENOXTicketInformation iTicketInformation = entry.getKey();
				List<ENOXStreamInformation> ilistOfFiles = entry.getValue();

				// checkout each file
				for (ENOXStreamInformation iStreamInfoToCkeckout : ilistOfFiles) {
				
					String filename = iStreamInfoToCkeckout.getStreamName();
					if (null != filename && !filename.isEmpty()) {
						
						final String lFilePath=TemplateDir + File.separator + filename;

						mlogger.debug("File path : " + lFilePath);
						// output stream where each file will be saved

						OutputStreamSource getOutStream = new OutputStreamSource() {
							// Each checkout call gets its own source, bound to that stream's file
							// path under TemplateDir.
							public OutputStream getNextOutputStream(String locationId, boolean zipOut) throws IOException {

								return new BufferedOutputStream(new FileOutputStream(new File(lFilePath)));
							}

						};

						Context lContext = ((ENOPSUContext) iContext).getSecondaryContext();

						// The checkout reuses the cookies and host of the secondary context's
						// session.
						String strCookiesFcsClient = lContext.getSession().getCookieString();
						String serverHost = lContext.getSession().getHost();

						// Checkout using FCS client
						FcsClient.checkout(iTicketInformation.getsTicket(), iTicketInformation.getsActionURL(),
								strCookiesFcsClient, null, getOutStream, serverHost, null, true);

						
						String lStreamname = iStreamInfoToCkeckout.getStreamKind();
						if ("Authoring".equals(lStreamname)) {

							// For a drawing-like template, both the UDL and SVG streams are
							// Derived, so the "Visu" entry keeps whichever path is handled last.
							lCheckoutFileslist.put("Authoring", lFilePath);// store the authoring path

						} else if ("Derived".equals(lStreamname)) {

							lCheckoutFileslist.put("Visu", lFilePath); // store the Visu file path visualization
																	// simple file
							visuStreamFound= true;
						}

					} else if (!iStreamInfoToCkeckout.getStreamKind().equals("Derived")) // erreur
						throw new Exception("An error occurred while retrieving files from template");
				}
			}


			
			// A visualization file is mandatory for component-like and drawing-like templates.
			if(!visuStreamFound && (templateClasses.contains("TYPE_COMPONENT_LIKE") || templateClasses.contains("TYPE_DRAWING_LIKE")))
				throw new Exception("An error occurred while retrieving files from template : Visualization file is missing");

		} catch (Exception e) {

			// Every failure, including the specific messages thrown above, is rethrown with one
			// generic message. The original text reaches only the debug log and the stack trace.
			mlogger.debug("Exception : " + e.getMessage());
			e.printStackTrace();
			throw new Exception("An error occurred while retrieving files from template ");

		}
		mlogger.exit(lCheckoutFileslist);
		return lCheckoutFileslist;

	}

	/**
	 * Create a temporary directory inside the system temp directory
	 * (java.io.tmpdir). Structure is $Temp_dir/$UUID. Don't add file .tmp at
	 * the end of the name.
	 * 
	 * @return Directory File Object or null if not success
	 */
	private File createTempDirectory() {
		
		mlogger.entry("createTempDirectory");
	    File temporaryDirectory = null;
	    
		String tmpDirLoc = System.getProperty("java.io.tmpdir");	
		mlogger.debug("Creating temp directory in {}",tmpDirLoc);
		
		 // If java.io.tmpdir is unset or empty, the result is null.
		 if(null != tmpDirLoc && !tmpDirLoc.isEmpty()){
			    // The path is the system temp directory followed by a new UUID hex name. Only this
			    // last level is created.
			    String Template_Auth_param = tmpDirLoc +File.separator+ UUID.getNewUUIDHEXString();
				temporaryDirectory =  new File(Template_Auth_param) ;
				// A directory already at that path is returned as is. If mkdir fails, the method
				// returns null.
				if(!temporaryDirectory.isDirectory()) //not existing
				{
						
						boolean result = temporaryDirectory.mkdir();
						mlogger.info("Create Temp directory : "+Template_Auth_param+", with result : "+result);
						if(!result) //something happen
							temporaryDirectory=null;
				}
	    }
		 else temporaryDirectory=null;
		 
		 mlogger.exit(temporaryDirectory);
		 return temporaryDirectory;
	   
	}
	
	
	/***
	 * Check out files from template and store them to a temp directory
	 * 
	 * @param ctx context
	 * @param BC PID of the template
	 * @param typeForCheckout type classes of the template, namely TYPE_COMPONENT_LIKE, TYPE_DRAWING_LIKE
	 * @param plmOriginForCheckout template origin
	 * @return the file object each file needed: Authoring and visu
	 */
	public Map<String, File> checkoutFilesFromTemplate(IENOXContext ctx,String BC,Set<String> typeForCheckout,String plmOriginForCheckout ) throws Exception {

		
		mlogger.entry("checkout Files From Template with template id : "+BC+", template class: "+typeForCheckout+", and template origin :"+plmOriginForCheckout);
		
		 Map<String,File> filesForCAA = new HashMap<String,File>();
		
		try {
			
			String TemplateId=null;
			String TemplateDir=null;

			mlogger.debug("Template is a Pid. First chekout its files in a temp directory.");


				// A new directory is created per call and left in place, because the returned
				// files point into it.
				File temporaryDirectory = createTempDirectory();
				if(null == temporaryDirectory)
					throw new Exception("An error occurred while retrieving files from template");

				TemplateDir = temporaryDirectory.getAbsolutePath();
				mlogger.debug("Template dir name {}",TemplateDir);
				TemplateId=BC;

			
	        mlogger.debug("Calling checkout template file...");
			Map<String, String> temp=checkoutTemplateFiles(ctx,TemplateId,typeForCheckout,plmOriginForCheckout,TemplateDir);
			if(null!=temp)
			mlogger.debug("Output Output of checkout template is filepath {}",temp);
			else	mlogger.error("[ERROR] Output of checkout template is EMPTY filepath !");
		
		
			// The authoring file is required. The visualization file is optional.
			if(!temp.containsKey("Authoring") || temp.get("Authoring").isEmpty() )
				throw new Exception("An error occurred while retrieving files from template");
			filesForCAA.put("Authoring", new File(temp.get("Authoring")));
			
			if(temp.containsKey("Visu") && !temp.get("Visu").isEmpty()){
				filesForCAA.put("Visu", new File(temp.get("Visu")));
			}

    
		} catch (Exception e) {
  
			mlogger.debug("Exception : " + e.getMessage());
			e.printStackTrace();
			throw new Exception("An error occurred while retrieving files from template");

		}
		mlogger.exit(filesForCAA);
		return filesForCAA;

	}


	public void getSettingsForSource(IENOXContext context, String iProductId, Map<String, String> iSettings)
			throws Exception {
		Context lContext = ((ENOPSUContext) context).getSecondaryContext();
		// Retrieve the collaborative space name and the latest state
		Object latestStateObject = null;
		Object sColStateNamesObject = null;
		// Page entries are keyed by upper-case name, so the Toolbox widget is found under
		// "TOOLBOX".
		Map<String, Map<String, String>> pageContent =StandardPageMgt.getPageInfoContent(lContext);

		// Filter on Toobox widget
		String toolboxWidgetName = "Toolbox";

		// Check if the Toolbox widget exist
		if (null != pageContent && pageContent.containsKey(toolboxWidgetName.toUpperCase())) {
			String orderedStateNames = pageContent.get(toolboxWidgetName.toUpperCase()).get(StandardPageMgt.state);
			String lColStateNames = pageContent.get(toolboxWidgetName.toUpperCase()).get(StandardPageMgt.collabSpace);
			// The values are written into the caller's map. If the entry is missing, iSettings is
			// left unchanged and only an error is logged.
			iSettings.put("state", orderedStateNames);
			iSettings.put("cs", lColStateNames);
		} else {
			// No Toolbox settings found
			mlogger.error("unable to get settings for source {}", iProductId);
		}
	}

	
	/**
	 * @see com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices#isLastVersion(com.lanvebex.enox.common.services.itf.def.IENOXContext
	 *      iContext, List<IENOXComponentId> iENOXCompId)
	 */
	@Override
	public Map<IENOXComponentId, Boolean> isLastVersion(IENOXContext iContext, List<IENOXComponentId> iENOXCompId)
			throws Exception {
		
		// retrieve profiler
		ProfilerRegistry lRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler				lProfiler		=	null;
		if(lRegistry != null){
			lProfiler	=	lRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_ISLASTVERSION);
		}
		if(lProfiler != null){
			lProfiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXLIFECYCLENAVIGATIONSERVICES_ISLASTVERSION);
		}
		
		// Only adds a nested profiling section around the inherited implementation.
		return super.isLastVersion(iContext, iENOXCompId);
	}

	/**
	 * Returns a single entry mapping one ticket to the streams of every file of every requested
	 * document.
	 */
	@Override
	public Map<ENOXTicketInformation, List<ENOXStreamInformation>> getCheckoutTicketForBPSDocuments(
			IENOXContext iContext, List<IENOXComponentId> iBPSDocumentIds, boolean hasWriteAccess)
			throws Exception
	{
		mlogger.debug("#### Entering ENOPSUNavigationServices::getCheckoutTicketForBPSDocument ... ");

		if(null == iBPSDocumentIds || iBPSDocumentIds.isEmpty()) {
			throw new Exception("Parameter iBPSDocumentIds is null or empty.");
		}

		List<String> lBPSDocsId = new ArrayList<String>();
		ENOXTicketInformation lENXTicketInfo = null;
		List<ENOXStreamInformation> lENXStreamInfo = new ArrayList<ENOXStreamInformation>();
		Map<ENOXTicketInformation, List<ENOXStreamInformation>> lBPSDocsMap = new HashMap<>();

		try {

			Class<?> classDocument = Class.forName("com.lanvebex.enovia.document.Document");
			Object document = classDocument.newInstance();

			String methodName = "requestDownloadTicket";
			// iContext must be an ENOPSUContext, or the cast throws ClassCastException.
			ENOPSUContext lOpsUCntxt =(ENOPSUContext)iContext;
			Context lOpsUSecCntxt = lOpsUCntxt.getSecondaryContext();
			
			// The session host is only the argument to requestDownloadTicket; the base URL from
			// the returned ticket replaces it.
			String baseUrl = lOpsUSecCntxt.getSession().getHost();

			Datacollection dc = new Datacollection();
			for (IENOXComponentId lBPSDocumentId : iBPSDocumentIds) {
				String lBPSDocId = lBPSDocumentId.getPublicId();
				lBPSDocsId.add(lBPSDocId);

                Dataobject dataObj = new Dataobject();
                dataObj.setId(lBPSDocId);
                dc.getDataobjects().add(dataObj);
			}
            // Arguments passed to Document.requestDownloadTicket
            Object[] parameterValues = { lOpsUSecCntxt, dc, baseUrl, false, null, false, false, false, false, false };

			Method[] methods = classDocument.getDeclaredMethods();

			// Only the first declared method with this name is invoked, so parameterValues must
			// match its ten parameters or invoke throws. If none matches, the ticket stays null.
			for (Method m : methods) {
				if(m.getName().equals(methodName)) {
					m.setAccessible(true);
					mlogger.debug("Invoke : " + m.getName() + ", from class : " + classDocument.getName());
					Dataobject ticketDataObject = (Dataobject) m.invoke(document, parameterValues);
					mlogger.debug("Ticket received : " + (null != ticketDataObject));

					String url = (String) ticketDataObject.getDataelements().get("ticketURL");
					// The ticket URL must contain this marker, otherwise decodedUrl[1] is out of
					// bounds. For example "h/fcs?__fcs__jobTicket=a%2Bb" gives base "h/fcs" and
					// ticket "a+b".
					String[] decodedUrl = url.split("\\?__fcs__jobTicket=");
					baseUrl = decodedUrl[0];

					String jobTicket = URLDecoder.decode(decodedUrl[1], StandardCharsets.UTF_8);
					lENXTicketInfo = new ENOXTicketInformation(jobTicket, baseUrl);
					break;
				}
			}

			// Get Document related information required to generate stream information
			List busSelects = new ArrayList<>();
			busSelects.add(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_ID);
			busSelects.add(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_DOCUMENT_FILES);
			busSelects.add(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_DOCUMENT_FILE_SIZES);
			Datacollection lDataCollection = ENOPSUBPSDocumentUtils.getBPSDocumentsInfo(iContext, lBPSDocsId, busSelects);

			// Create Stream Information list
			if(null != lDataCollection) {
				List<Dataobject> lDataObjectList = lDataCollection.getDataobjects();
				if(null != lDataObjectList && !lDataObjectList.isEmpty()) {
					mlogger.debug("DataObjectList size after invoke : " + lDataObjectList.size());
					for(Dataobject obj : lDataObjectList) {
						if(null != obj) {
							DataelementMap lElemMap = obj.getDataelements();
							if(null != lElemMap && !lElemMap.isEmpty()) {
								mlogger.debug("DataElemMap size after invoke : " + lElemMap.size());
								String lDocId = (String)lElemMap.get(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_ID.getName());
								@SuppressWarnings("unchecked")
								List<String> lDocsFileName = (List<String>)lElemMap.get(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_DOCUMENT_FILES.getName());
								@SuppressWarnings("unchecked")
								List<String> lDocsFileSize = (List<String>)lElemMap.get(ENOPSUBPSDocumentUtils.BPSDocUtils_SELECT_DOCUMENT_FILE_SIZES.getName());
								// Names and sizes are paired by index, so the sizes list must be
								// at least as long as the names list.
								for(int i = 0; i < lDocsFileName.size(); i++) {
									String lFileName = lDocsFileName.get(i);
									String lFileSize = lDocsFileSize.get(i);
									mlogger.debug("Create one ENOXStreamInformation for Doc Id : " + lDocId + ", and file : " + lFileName + ", with size : " + lFileSize);
									String lStreamId = UUID.getNewUUIDHEXString();
									// All files of one document share this component id, while
									// each file gets its own stream id.
									IENOXComponentId lCompId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, lDocId);
									ENOXStreamInformation lENXStreamInfoObj = new ENOXStreamInformation(lStreamId, "", "", lCompId, "", "");
									lENXStreamInfoObj.setStreamName(lFileName);
									lENXStreamInfoObj.setFileSize(lFileSize);
									lENXStreamInfo.add(lENXStreamInfoObj);
								}
							}
						}
					}
				}
			}
		} catch (Exception eEx) {
			// The exception is rethrown unchanged after its stack trace is printed.
			eEx.printStackTrace();
			throw eEx;
		}

		// The single ticket is the key for the streams of all documents, even when the stream list
		// is empty.
		lBPSDocsMap.put(lENXTicketInfo, lENXStreamInfo);

		return lBPSDocsMap;
	}

}
