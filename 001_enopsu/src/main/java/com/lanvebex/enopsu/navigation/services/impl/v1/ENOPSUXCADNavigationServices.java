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

public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices {

  private static String PROFILE_CHECKOUTAUTHORINGFILES = "ENOPSUXCADNavigationServices::checkoutAuthoringFiles";
  private static String PROFILE_CHECKOUTDERIVEDOUTPUTFILES = "ENOPSUXCADNavigationServices::checkoutDerivedOutputFiles";
  private static String PROFILING_GETXCADOPERATIONSANDIDENTIFIERPROPERTIES = "ENOPSUXCADNavigationServices::getXCADOperationsAndIdentifierProperties";
  private static String PROFILING_GETPOINTEDDOCIDPROPERTIES = "ENOPSUXCADNavigationServices::getPointedDocIdProperties";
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
        String ijAttrName = eachLinkEntry.getValue();

        // Link attribute
        String xcadAttrName = ijAttrName;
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
              String currentPoinEachtedObjectLinkId = eachPointedObject.getKey();
              mlogger.debug("processing dependency link with id : {}", currentPoinEachtedObjectLinkId);
              // create an ENOXDependencyLinkId from id
              IENOXDependencyLinkId enoDepLinkId = ENOXServicesProvider.createDependencyLinkId(ENOXDeclarations.sENOPSUModelName, currentPoinEachtedObjectLinkId);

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
              Map<String, IENOXProperty> dependencyLinkDesc = getBaseDependencyLinkProperties(ctx, currentPoinEachtedObjectLinkId);
              mlogger.debug("Dependency link properties: {}", dependencyLinkDesc);

              IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, ctx, IENOXProperty.TYPE.STRING,
                  ENOXDeclarations.sPhysicalId, currentPoinEachtedObjectLinkId, IENOXProperty.FORMAT.STRING);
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

}
