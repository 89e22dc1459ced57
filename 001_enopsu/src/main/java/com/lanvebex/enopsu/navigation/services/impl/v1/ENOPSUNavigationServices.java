package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUDictionary;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXExpandResult;
import com.lanvebex.enox.common.services.itf.def.IENOXNode;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXNode;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;
import com.lanvebex.enong.foundation.DBMapping;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUServicesProvider;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.itf.DerivedOutputAttribute;
import com.lanvebex.platform.model.itf.DerivedOutputManagementProvider;
import com.lanvebex.platform.model.itf.DerivedOutputStreamKey;
import com.lanvebex.platform.model.itf.IDerivedOutputManagement;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.matrixone.fcs.mcs.FileURL;
import com.matrixone.fcs.mcs.FileURLDefaultPolicy;
import matrix.db.BusinessObjectProxy;
import matrix.db.MQLCommand;
import com.lanvebex.enong.foundation.ParametrizationAttributesReader;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUComponentId;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import matrix.util.MatrixException;
import com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty;
import com.lanvebex.platform.model.itf.CommonPositionMatrix;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.util.DateFormatUtil;
import matrix.util.StringList;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADTemplateNav;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.RelationshipWithSelectList;
import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;
import java.io.StringReader;
import java.lang.reflect.Method;
import matrix.db.ExpandParams;
import matrix.db.ExpansionIterator;
import matrix.util.SelectList;
import java.util.Objects;
import java.util.function.Predicate;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.Pair;
import com.lanvebex.enox.common.services.itf.def.IENOXDependencyLinkId;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.enox.common.services.itf.def.IENOXPath;
import com.lanvebex.enox.common.services.itf.utility.ENOXExpandResult;
import com.lanvebex.enox.common.services.itf.utility.ENOXPath;
import com.lanvebex.platform.model.itf.IExpandProfile;
import java.util.LinkedList;
import com.lanvebex.enox.common.services.itf.def.IENOXGraphicProperties;
import com.lanvebex.enox.common.services.itf.utility.ENOXGraphicProperties;
import com.lanvebex.enox.common.services.itf.utility.ENOXOperationResult;
import com.lanvebex.platform.model.itf.IStreamInformation;
import com.lanvebex.platform.model.itf.IStreamInformationList;
import com.lanvebex.platform.model.product.PGPPropertiesValues;
import com.lanvebex.platform.model.product.PrdNavBusContainer;
import com.lanvebex.platform.model.product.itf.IProductStreamAccess;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import java.net.URL;
import java.util.Hashtable;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXExpandFilterNavigationServices;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.enovia.changeaction.factory.XChangeActionFactory;
import com.lanvebex.enovia.changeaction.service.IXChangeActionServices;
import com.lanvebex.enox.common.services.itf.def.IENOXMultipleBinderId;
import com.lanvebex.enox.common.services.itf.def.IENOXSemanticPathId;
import com.lanvebex.enox.common.services.itf.utility.ENOXType;
import com.lanvebex.plm.config.entity.itf.ConfiguredEntitiesFactory;
import com.lanvebex.plm.config.entity.itf.IConfiguredEntitiesFactory;
import com.lanvebex.plm.config.entity.itf.IConfiguredEntity;
import com.lanvebex.vplm.xcad.multiplebinder.nav.interfaces.IVPLMXCADMBNav;
import com.lanvebex.enovia.document.Document;
import com.lanvebex.enovia.e6wv2.foundation.db.PropertyUtil;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollections;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.ExpressionType;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.DataelementMap;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.DataelementMapAdapter;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.RelelementMap;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.Select;
import java.util.EnumMap;

/**
 * Navigation related services
 */
/**
 * Navigation service that gathers ENOX properties for nav bus objects and connections. It does so
 * through a bulk public-attribute read followed by separate per-attribute computations.
 */
/**
 * This class is the impl class of the ENOXNavigationServices - V1 service.
 */
/**
 * Navigation Service implementation.
 * Sets the internal attributes of the navigated components.
 */
/**
 * Adds navigation helpers that enrich per-object attribute maps with CAD extension,
 * classification, computed and IP protection attributes.
 */
/**
 * See {@link IENOXNavigationServices} for the public API reference.
 */
/**
 * Navigation services for the ENOPSU model. It resolves dictionary infos for attributes, expands
 * filters into node and path results, and fills object properties from database selects.
 */
public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices implements IENOXNavigationServices {

	private static String PROFILING_GETCGR = "IENOXNavigationServices: getCGR";

	private static String PROFILING_GETRELATEDSTREAMS = "IENOXNavigationServices: getRelatedStreams";

	private static String PROFILING_GETSTREAMDERIVEDOUTPUTURL = "IENOXNavigationServices: getStreamDerivedOutputURL";

	private static String PROFILING_CREATENAVBUSFROMCOMPONENTID = "ENOPSUXCADNavigationServices::createNavBusFromComponentId";
	private static String PROFILING_PARSERESULTGETNAVBUSPUBLICATTRIBUTES = "ENOPSUNavigationServices::parseResultGetNavBusPublicAttributes";
	private static String PROFILING_GETENOXOBJECTPROPERTIESFROMPUBLIATTRIBUTES = "ENOPSUNavigationServices::getENOXObjectPropertiesFromPublicAttributes";
	private static String PROFILING_GETINDIVIDUALSTAMPPROPERTIES = "ENOPSUNavigationServices::getIndividualStampProperties";
	private static String PROFILING_GETBRANCHIDPROPERTIES = "ENOPSUNavigationServices::getBranchIdProperties";
	private static String PROFILING_GETPOSITIONPROPERTIES = "ENOPSUNavigationServices::getPositionProperties";
	private static String PROFILING_GETTREEORDERPROPERTIES = "ENOPSUNavigationServices::getTreeOrderProperties";
	private static String PROFILING_GETINTERFACEPROPERTIES = "ENOPSUNavigationServices::getInterfaceProperties";
	private static String PROFILING_GETBOUNDINGBOXPROPERTIES = "ENOPSUNavigationServices::getBoundingBoxProperties";
	private static String PROFILING_GETCADEXTENSIONFOR3DEXPATTRIBUTES = "ENOPSUNavigationServices::getCADExtensionAttributes";
	private static String PROFILING_GETCLASSIFICATIONATTRIBUTES = "ENOPSUNavigationServices::getClassificationAttributes";
	private static String PROFILING_GETLASTMODIFIEDBYROPERTY = "ENOPSUNavigationServices::getLastModifiedByProperty";
	private static String PROFILING_GETTEMPLATEPROPERTIES = "ENOPSUNavigationServices::getTemplateProperties";
	private static String PROFILING_GETCOMPUTEDATTRIBUTES = "ENOPSUNavigationServices::getComputedAttributes";
	private static String PROFILING_GETIPPROTECTIONATTRIBUTES = "ENOPSUNavigationServices::getIPProtectionAttributes";
	private static String PROFILING_GETLIBRARIESANDBOOKMARKS = "ENOPSUNavigationServices::getLibrariesAndBookmarks";
	
	protected static String PROFILING_EXPANDXSL = "ENOPSUNavigationServices::expand_xsl";
	protected static String PROFILING_GETINAVBUSOBJECTSANDCONNECTIONSFROMPATHIDS = "ENOPSUNavigationServices::getINavBusObjectsAndConnectionsFromPathIds";
	protected static String PROFILING_GETENOXPROPERTIES_BULK_USERATTRIBUTES_LOADED = "ENOPSUNavigationServices::getENOXProperties_Bulk_UserAttributes_Loaded";
	protected static String PROFILING_GETENOXPROPERTIES_BULK_USERATTRIBUTES_WITHOUT_STRUCTURE_INFO = "ENOPSUNavigationServices::getENOXProperties_Bulk_UserAttributes_Without_StructureInfo";

	protected static String PROFILING_EXPAND_LOOP = "ENOPSUNavigationServices::expand_loop";
	protected static String PROFILING_EXPAND_PREPARE_RESULTS_AND_CONSOLIDATE_PATHS = "ENOPSUNavigationServices::expand_prepare_results_and_consolidate_paths";

	protected static String PROFILING_IPRDXCADOPENSERVICES_CREATENAVBUSTREEFROMPIDLISTS = "IPrdXCADOpenServices::createNavBusTreeFromPidLists";
	protected static String PROFILING_IPRDXCADOPENSERVICES_GETNAVBUSPUBLICATTRIBUTESFROMTYPES = "IPrdXCADOpenServices::getNavBusPublicAttributesFromTypes";
	protected static String PROFILING_IPRDXCADOPENSERVICES_EXPANDXCADPRODUCSTRUCTURE = "IPrdXCADOpenServices::expandXCADProductStructure";
	protected static String PROFILING_IPRDXCADOPENSERVICES_EXPANDPRODUCSTRUCTURE = "IPrdXCADOpenServices::expandProductStructure";

	private static String PROFILING_IATTRIBUTEACCESS_GETNAVBUSPUBLICATTRIBUTES_BULK = "IAttributesAccess.getNavBusPublicAttributes_bulk";
	private static String PROFILING_IPRODUCTATTRIBUTEACCESS_GETINSTANCEPOSITIONMATRIX_BULK = "IProductAttributeAccess::getInstancePositionMatrix_bulk";

	/**
	 * Profiler entry names used when the stamp lookups run under a thread profiler.
	 */
	private static String PROFILING_ADK_GETCESTAMPFROMOBJECTDBIDENTIFIERS = "ADK::getCEStampFromObjectDbIdentifiers";
	private static String PROFILING_ADK_GETCESTAMPFROMRELDBIDENTIFIERS = "ADK::getCEStampFromRelDbIdentifiers";

	private static String PROFILING_ADK_GETINTERFACESFROMOBJECTDBIDENTIFIERS = "ADK::getInterfacesFromObjectDbIdentifiers";
	private static String PROFILING_ADK_GETBOUNDINGBOXFROMOBJECTDBIDENTIFIERS = "ADK::getBoundingBoxFromObjectDbIdentifiers";
	private static String PROFILING_ADK_GETCADEXTENSIONATTRIBUTESFROMOBJECTDBIDENTIFIERS = "ADK::getCADExtensionAttributesFromObjectDbIdentifiers";

	/**
	 * These are the keys of the map returned by getINavBusObjectsAndConnectionsFromPathIds.
	 * Callers read the result by these names, so renaming one changes the contract.
	 */
	protected static String AllNavBusFromPathsAsSet = "AllNavBusFromPathsAsSet";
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
	 * Filled lazily by CompletePathsWithChildren. Being static, it is shared by every instance and
	 * thread.
	 */
	private static final Map<String, Boolean> mIsSubTypeOfRawMaterial = new ConcurrentHashMap<String, Boolean>();

	Map<String, String> _dicoRefAttrMapping = ENOPSUDictionary.PSU_ATTR_NAMES;
	Map<String, String> _dicoInstAttrMapping = ENOPSUDictionary.PSU_ATTR_NAMES_INST;
	Map<String, String> _dicoFilterAttrMapping = ENOPSUDictionary.PSU_ATTR_NAMES_FILTER;

	protected static final String TAGS_COMPONENT_KEY = "bo";
	static final String PRODUCT_REFERENCE = "VPMReference";
	private static final String FOLDER_LINK = "to[Vaulted Objects].from";

	/**
	 * Read once per instance; setting ActivateExpandWithoutDup to any value in the environment
	 * turns this on.
	 * Read once per instance. Presence of the variable alone switches to the unique-path mode,
	 * which collects paths as string keys in a map.
	 */
	private Boolean isExpandUniquePaths = System.getenv("ActivateExpandWithoutDup") != null;

	/**
	 * REST Input types need to be filtered as real objects
	 */
	private static final Set<String> TYPES_TO_FILTER = new HashSet<String>(Arrays.asList(new String[] {"SpecificationDocument"}));

	public ENOPSUNavigationServices() throws Exception {
	}

	/**
	 * <b>searchObjectIdentifiers</b> is not supported by this implementation.
	 *
	 * @throws UnsupportedOperationException
	 *             always
	 */
	public List<String> searchObjectIdentifiers(Object iContext, List<String> iObjectNames,
			Map<String, String> iAttrNameSearchCriteria, Boolean iRequestedAttrNames) throws Exception {

		throw new UnsupportedOperationException();
	}

	/******************************************************************************
	 * Method to get the first revision name based upon revision management
	 * pattern.
	 *
	 * @param iContext:
	 *            context to use when requesting the service.
	 * @param iRevisionKey:
	 *            revision sequence or variant name.
	 * @return firstRevisionLabel: first revision label.
	 */
	@Override
	public String getFirstRevisionLabel(IENOXContext iContext, String iRevisionKey) throws Exception {
		ProfilerRegistry lProfilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;

		if (lProfilerRegistry != null) {
			profiler = lProfilerRegistry
					.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETFIRSTREVISIONLABEL);
		}
		// Profiling is skipped when the thread has no registry or no profiler under the navigation
		// name; otherwise the lifecycle step is nested under it.
		if (profiler != null) {
			profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXLIFECYCLENAVIGATIONSERVICES_GETFIRSTREVISIONLABEL);
		}
		return super.getFirstRevisionLabel(iContext, iRevisionKey);
	}

	/**
	 * Method to get the next available revision name of each component.
	 *
	 * @param iContext
	 *            context to use when requesting the service.
	 * @param iComponentIDs
	 *            list of IENOXComponentId
	 */
	@Override
	public Map<IENOXComponentId, String> getNextAvailableRevisionLabels(IENOXContext iContext,
			List<IENOXComponentId> iComponentIDs) throws Exception {
		ProfilerRegistry lProfilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;

		if (lProfilerRegistry != null) {
			profiler = lProfilerRegistry
					.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETNEXTAVAILABLEREVISIONLABELS);
		}
		if (profiler != null) {
			profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXLIFECYCLENAVIGATIONSERVICES_GETNEXTAVAILABLEREVISIONLABELS);
		}
		return super.getNextAvailableRevisionLabels(iContext, iComponentIDs);
	}

	/**
	 * <b>lightExpand</b> method is used to get object tree from a list of
	 * root IENOXComponentId. Each root is turned into a one-element path and
	 * the expand is delegated to lightExpandInContext.
	 *
	 * @param iContext:
	 *            context to use when requesting the service.
	 * @param iExpandLevel:
	 *            desired expand level (-1 or more).
	 * @param iRootsIDs:
	 *            set of IENOXComponentId. Identifiers of the nodes from which
	 *            the expand has to be done.
	 * @param iParameters:
	 *            passed on to lightExpandInContext.
	 * @return IENOXExpandResult, or null on invalid input.
	 */
    public IENOXExpandResult lightExpand(IENOXContext iContext, int iExpandLevel, Set<IENOXComponentId> iRootsIDs, Map<String, Object> iParameters) throws Exception {

	    // -1 is the lowest accepted level. A null context, null roots or a lower level returns
	    // null rather than throwing.
	    if (null == iContext || iExpandLevel < -1 || null == iRootsIDs)
	        return null;
	    // The expand casts the context to ENOPSUContext, so any other context kind gets null.
	    if(!(iContext instanceof ENOPSUContext)) {
			return null;
			}
	    if (mlogger.isDebugEnabled()) {
			mlogger.debug("\t\t\t\t\t#### Entering ENOPSUNavigationServices::lightExpand ... ");
			mlogger.debug("\t\t\t\t\t\tInput Expand level is : " + iExpandLevel);
			
			if (iRootsIDs != null) {
				mlogger.debug("\t\t\t\t\t\tInput Roots ENOXComponent size is : " + iRootsIDs.size());
			}
			
		}
	    
	    ProfilerRegistry lProfilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;

		if (lProfilerRegistry != null) {
			profiler = lProfilerRegistry
					.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_LIGHTEXPAND_BULK);
		}
		Map<String, IENOXComponentId> rootsIdsPhysicalids = new HashMap<String, IENOXComponentId>();
		List<String> rootsPids = new ArrayList<String>();
		List<List<IENOXObjectId>> roots = new ArrayList<List<IENOXObjectId>>();
		mlogger.trace("\t\t\t\t\t\tInput Roots ENOXComponent are: ");
		// Each root becomes a one-element path, in the iteration order of iRootsIDs.
		for (IENOXComponentId rootId : iRootsIDs) {
			String rootIdPhysicalid = rootId.getPublicId();
			rootsPids.add(rootIdPhysicalid);
			rootsIdsPhysicalids.put(rootIdPhysicalid, rootId);
			List<IENOXObjectId> path = new ArrayList<IENOXObjectId>();
			path.add(rootId);
			roots.add(path);
			mlogger.trace("\t\t\t\t\t\t\t" + rootIdPhysicalid);
		}
		
       	if (profiler != null) {
			profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_LIGHTEXPANDINCONTEXT_BULK);
		}	

	    return lightExpandInContext(iContext,iExpandLevel,roots, iParameters);
	 }

	/**
	 * complete all paths to add children to last occurrences
	 * 
	 * @param iCurContext
	 *            current context
	 * @param iParent
	 *            parent of the current level
	 * @param iCurPath
	 *            current path
	 * @param iParentsAlreadyInPath
	 *            set to keep track of all parents in current path
	 * @param iFileterRawMaterial
	 *            whether children of kind Raw_Material are filtered out
	 * @return paths completed with all childrens
	 * @throws Exception
	 */
	private List<List<INavBus>> CompletePathsWithChildren(IENOXContext iCurContext, INavBusObject iParent,
			List<INavBus> iCurPath, Set<String> iParentsAlreadyInPath, boolean iFileterRawMaterial) throws Exception
	{
		// Returns one path per leaf reached below iParent; each path is iCurPath followed by
		// alternating connection and child object. For example, root R with childless children A
		// via c1 and B via c2 gives [R, c1, A] and [R, c2, B]. A null parent, a parent without
		// children, or a parent whose children are all filtered out yields iCurPath alone.
		mlogger.entry(new Object[] {"iParentsAlreadyInPath=",iParentsAlreadyInPath});
		
		List<List<INavBus>> lReturnedPaths = new ArrayList<List<INavBus>>();
		Context lContext = ((ENOPSUContext)iCurContext).getSecondaryContext();
		
		if(iParent != null)
		{
			List<INavBusConnection> lChildrens = iParent.listChildren();			
			if(lChildrens != null && lChildrens.size() > 0)
			{
				for(INavBusConnection lCurConnection: lChildrens)
				{
					INavBusObject lCurBusObj = lCurConnection.getTo();
					mlogger.trace("connection : {} busobj : {}", lCurConnection, lCurBusObj);
							
					// Each child gets its own copy of the path, so sibling branches never append
					// to a shared list.
					List<INavBus> lNewPath = new ArrayList<INavBus>(iCurPath);
					lNewPath.add(lCurConnection);
					lNewPath.add(lCurBusObj);
					
					Oxid lOxidCurBusObj = ((IOxIdentifiable)lCurBusObj).getOxid();
					String lPhysidCurObj = lOxidCurBusObj.getPhysicalid();
					String lCurObjType = lOxidCurBusObj.getType();
					
					if (iFileterRawMaterial) {
						// The kind check is cached per type name in a static map shared by all
						// instances, and entries are kept for the life of the class, so a later
						// change to the type hierarchy is not seen.
						Boolean lIsRawMaterial = mIsSubTypeOfRawMaterial.get(lCurObjType);
					
						if (null == lIsRawMaterial) {
							lIsRawMaterial = isKindOf(lContext, "Raw_Material", lCurObjType);
							// cache the kind check per type
							mIsSubTypeOfRawMaterial.put(lCurObjType, lIsRawMaterial);
						}

						if (Boolean.TRUE == lIsRawMaterial) {
							mlogger.info("filtering out {} of type {}", lPhysidCurObj, lCurObjType);
						
							// A filtered child adds no path and its subtree is not walked.
							continue;
						}
					}
					
					// A child already among the ancestors ends the path there, repeated child
					// included, instead of recursing.
					if(iParentsAlreadyInPath.contains(lPhysidCurObj))
					{
						 /* loop detected, search stopped at the loop frontier*/
						lReturnedPaths.add(lNewPath);
					}
					else
					{
						// Copied per branch, so the set holds only this child's ancestors and the
						// same object under two siblings is expanded under both.
						Set<String> lNewParentsAlreadyInPath = new HashSet<String>(iParentsAlreadyInPath);
						lNewParentsAlreadyInPath.add(lPhysidCurObj);
						lReturnedPaths.addAll(CompletePathsWithChildren(iCurContext, lCurBusObj, lNewPath, lNewParentsAlreadyInPath, iFileterRawMaterial));
					}
				}
				
				// Only reached when every child was filtered, since any other child adds at least
				// one path; returning iCurPath keeps the parent as a leaf.
				if(lReturnedPaths.isEmpty())
				{
					mlogger.info("lReturnedPaths is empty there, it means we had only Raw_Material children, adding {}", iCurPath);
					// only raw material children? Need to at least send the path backwards...
					lReturnedPaths.add(iCurPath);
				}
			}
			else
			{
				lReturnedPaths.add(iCurPath);
			}
		}
		else
		{
			lReturnedPaths.add(iCurPath);
		}
		
		mlogger.exit(lReturnedPaths);
		
		return lReturnedPaths;
	}
	
	/**
	 * Walks the tree below iParent and records every object path as a string key of local ids,
	 * with objects written bare and connections wrapped in bars. For example, root "0", connection
	 * "1" and child "2" give the keys "0" and "0|1|2". In ioUniquePaths a key maps to true while
	 * no longer path extends it and to false once one does, so at the end the true entries mark
	 * the path ends. iCurrentKey is the key of the caller's object and iCurrentPath is the text
	 * that precedes iParent's local id.
	 */
	private void CompletePathsWithChildrenNoDuplicate(IENOXContext iCurContext, INavBusObject iParent, String iCurrentKey, String  iCurrentPath,
												  Set<String> iParentsAlreadyInPath,
												  Map<String, Boolean> ioUniquePaths, 
												  Map<String, String> ioDbIdToLocalId, 
												  Map<String, IENOXNode> ioLocalIdToENOXNode) throws Exception
	{
		mlogger.entry(new Object[] {"iCurrentKey=", iCurrentKey, "iCurrentPath=", iCurrentPath, "iParentsAlreadyInPath=", iParentsAlreadyInPath, "ioUniquePaths=", ioUniquePaths, "ioDbIdToLocalId=", ioDbIdToLocalId, "ioLocalIdToENOXNode=", ioLocalIdToENOXNode});
			
		if(iParent != null)
		{
			// Ids and the loop check here use getId, while CompletePathsWithChildren tracks
			// ancestors by getPhysicalid.
			String lParentPhysid = ((IOxIdentifiable)iParent).getOxid().getId();
			
			if(!ioDbIdToLocalId.containsKey(lParentPhysid))
			{
				// Local ids are the decimal size of the map at insertion, "0", "1", "2" and so on.
				// They stay unique only while nothing removes entries from this map.
				ioDbIdToLocalId.put(lParentPhysid, Integer.toString(ioDbIdToLocalId.size()));
			}	
			String lParentLocalId = ioDbIdToLocalId.get(lParentPhysid);		
			addNode(iCurContext, iParent, ioDbIdToLocalId, ioLocalIdToENOXNode);
			String lParentKey = iCurrentPath+lParentLocalId;
			
			if(!ioUniquePaths.containsKey(lParentKey))
			{
				// The caller's key turns false only if it was already recorded; an unknown caller
				// key adds nothing.
				if(ioUniquePaths.containsKey(iCurrentKey)) ioUniquePaths.put(iCurrentKey,false);
				ioUniquePaths.put(lParentKey, true);
			}
					
			List<INavBusConnection> lChildrens = iParent.listChildren();
			
			// An object already among its own ancestors gets its node and key but is not expanded
			// again, which stops the walk at a cycle. The ancestor set is copied per call, so
			// siblings do not see each other's entries, and an object reached by two branches is
			// expanded under each.
			if(lChildrens != null && lChildrens.size() > 0 && !iParentsAlreadyInPath.contains(lParentPhysid))
			{
				Set<String> lNewParentsAlreadyInPath = new HashSet<String>(iParentsAlreadyInPath);
				lNewParentsAlreadyInPath.add(lParentPhysid);
								
				for(INavBusConnection lCurConnection: lChildrens)
				{						
					Oxid lOxidCurConnection = ((IOxIdentifiable)lCurConnection).getOxid();
					String lPhysidCurConnection = lOxidCurConnection.getId();
					
					if(!ioDbIdToLocalId.containsKey(lPhysidCurConnection))
					{
						ioDbIdToLocalId.put(lPhysidCurConnection, Integer.toString(ioDbIdToLocalId.size()));
					}			
					String lConnectionLocalId = ioDbIdToLocalId.get(lPhysidCurConnection);				
					addNode(iCurContext, lCurConnection, ioDbIdToLocalId, ioLocalIdToENOXNode);
					
					String lNewPath = iCurrentPath+lParentLocalId+"|"+lConnectionLocalId+"|";
					
					CompletePathsWithChildrenNoDuplicate(iCurContext, lCurConnection.getTo(), lParentKey, lNewPath, lNewParentsAlreadyInPath, ioUniquePaths, ioDbIdToLocalId, ioLocalIdToENOXNode);
				}
			}
		}
		
		mlogger.exit("ioUniquePaths=" + ioUniquePaths + " | ioDbIdToLocalId="+ioDbIdToLocalId+" | ioLocalIdToENOXNode="+ioLocalIdToENOXNode);
	}
	
	
	/**
	 * Records one input occurrence in the same key format as CompletePathsWithChildrenNoDuplicate,
	 * so both can fill the same maps. An occurrence starting with an object is used as the path;
	 * one starting with a connection is rebuilt from its prefix and leaf and must match
	 * iOccurrencePaths, or "Invalid Input Path" is thrown. An empty occurrence fails on get(0).
	 */
	private void ValidatePathNoDuplicate(IENOXContext iCurContext, List<INavBus> iCurOccurrence,
			Map<List<INavBus>, List<IENOXObjectId>> iOccurrencePaths, Map<String, Boolean> ioUniquePaths, Map<String, String> ioDbIdToLocalId,
			Map<String, IENOXNode> ioLocalIdToENOXNode) throws Exception {
		List<INavBus> lPath = null;
	
		if(iCurOccurrence.get(0) instanceof INavBusObject)
			lPath = iCurOccurrence;
		else if(iCurOccurrence.get(0) instanceof INavBusConnection) {
			List<INavBusObject> lPrefix = mPrdXCADOpenServices.getPrefixFromOccurences(((ENOPSUContext) iCurContext).getSecondaryContext(), iCurOccurrence);
			INavBusObject lLeaf = mPrdXCADOpenServices.getLeafNodeFromOccurences(((ENOPSUContext) iCurContext).getSecondaryContext(), iCurOccurrence);
			List<IENOXObjectId> lValidPath = iOccurrencePaths.get(iCurOccurrence);
			lPath = buildPathFromPrefixAndLeaf(lPrefix, lLeaf, iCurOccurrence);
			
			if(!builtPathIsValid(lPath, lValidPath)) throw new Exception("Invalid Input Path");
		}

		String lCurrentKey = "";
		String lCurrentPath = "";		

		for (int i = 0; i < lPath.size(); i++) {
			INavBus element = lPath.get(i);
			String lElementId = ((IOxIdentifiable)element).getOxid().getId();
			
			if (!ioDbIdToLocalId.containsKey(lElementId))
				ioDbIdToLocalId.put(lElementId, Integer.toString(ioDbIdToLocalId.size()));
	
			String lElemenLocalId = ioDbIdToLocalId.get(lElementId);
			addNode(iCurContext, element, ioDbIdToLocalId, ioLocalIdToENOXNode);
            
			String lElementKey = lCurrentKey;
			String lElementPath = lCurrentPath;
						
			// even positions are objects, odd positions are connections
			if (i % 2 == 0) {
				lElementPath += lElemenLocalId;
				lElementKey = lElementPath;
			} else {
				lElementPath += "|" + lElemenLocalId + "|";
			}
			
			// Keys exist only at object positions. The previous object's key turns false when a
			// longer path is added, and a key seen again changes nothing. For example, [R, c, A]
			// with empty maps gives R "0", c "1", A "2" and the keys "0" false and "0|1|2" true.
			if ((i % 2 == 0) && !ioUniquePaths.containsKey(lElementKey)) {
				if (ioUniquePaths.containsKey(lCurrentKey))
					ioUniquePaths.put(lCurrentKey, false);
				ioUniquePaths.put(lElementKey, true);
			}
			
			lCurrentPath = lElementPath;
			
			// lCurrentKey moves only at objects, so at a connection it still holds the parent
			// object's key.
			if (i % 2 == 0)
				lCurrentKey = lElementKey;
		}
	}

	
	/**
	 * Gives iNavBus a local id if it has none and creates its ENOXNode once per local id, carrying
	 * only the real-type property. Later calls for the same id leave the existing node untouched.
	 */
	private void addNode(IENOXContext iCurContext, INavBus iNavBus, Map<String, String> ioDbIdToLocalId, Map<String, IENOXNode> ioLocalIdToENOXNode) throws Exception
	{
		Oxid lOxidNavBus = ((IOxIdentifiable)iNavBus).getOxid();
		String lNavBusId = lOxidNavBus.getId();
		
		if(!ioDbIdToLocalId.containsKey(lNavBusId))
		{
			ioDbIdToLocalId.put(lNavBusId, Integer.toString(ioDbIdToLocalId.size()));
		}	
		String lNavBusLocalId = ioDbIdToLocalId.get(lNavBusId);
		
		if(!ioLocalIdToENOXNode.containsKey(lNavBusLocalId))
		{
			String lNavBusType = lOxidNavBus.getType();
			Map<String, IENOXProperty> lProperties = new HashMap<String, IENOXProperty>();
			IENOXProperty ltype = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iCurContext, IENOXProperty.TYPE.STRING, ENOXDeclarations.sRealType, lNavBusType, IENOXProperty.FORMAT.STRING);
			lProperties.put(ENOXDeclarations.sRealType, ltype);
			IENOXObjectId lNavBusObjId = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName, iCurContext, iNavBus);
			ENOXNode lCurNode = new ENOXNode(lNavBusObjId, lNavBusLocalId, lProperties);
			ioLocalIdToENOXNode.put(lNavBusLocalId, lCurNode);
			mlogger.trace("                         Add new node with physical id: " + lNavBusId + ", local id: " + lNavBusLocalId + " and type: " + lNavBusType);
			mlogger.trace("                         Size of node map is: " + ioLocalIdToENOXNode.size());
		}
	}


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
		            String aFirstUrl = urls[0];
	            	if(aFirstUrl != null && aFirstUrl.length() > 0){
	            		url = aFirstUrl;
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
      List<Oxid> oxids = new ArrayList<Oxid>();

   	   // Get Oxids from pid 
      try {
          // One bulk lookup resolves all PIDs at once.
          oxids = sOxid.getOxidsFromPids(ctx,listPID);
      }catch(Exception e) {
          // If the bulk lookup fails, each PID is looked up alone: the PIDs that resolve are kept,
          // and a functional error is recorded on the context for every PID that fails again. Each
          // error carries the bulk failure's message.
          for(String lPID:listPID) {
        	  try {
                  oxids.add(sOxid.getOxidFromPid(ctx, lPID));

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

	/**
	 * Categories of attributes: component, instance or filter
	 * 
	 */
	protected static enum EAttributeKind
	{
		/**
		 * COMPONENT covers business objects other than filters, INSTANCE covers connections, and
		 * FILTER covers the filter type.
		 */
		COMPONENT, INSTANCE, FILTER;
	}

	/**
	 * Retrieve the ENOX properties of the given nav bus objects and connections.
	 * 
	 * @param context
	 * @param navBusObjects
	 *            Collection of navBusObjects
	 * @param navBusConnections
	 *            Collection of navBusConnections
	 * @param internalAttributes
	 *            : identifier of all the attributes to be retrieved.
	 * @param userAttributesPerType
	 * @param parameters
	 * @param idsByKey
	 * 
	 * @return a map with the ENOX objects and their attributes Map<IENOXObjectId,MAP<String,Object>>
	 * @throws Exception
	 */
	protected Map<IENOXObjectId, Map<String, Object>> getENOXProperties(
			IENOXContext context
			, Set<INavBusObject> navBusObjects
			, Set<INavBusConnection> navBusConnections
			, Map<String, List<String>> internalAttributes
			, Map<String, List<String>> userAttributesPerType
			, Map<String, Object> parameters
			, Map<String, IENOXObjectId> idsByKey
	) throws Exception
	{
		// The parameter is already typed IENOXContext, so this test fails only when context is
		// null.
		if ( !(context instanceof IENOXContext) )
		{
			throw new Exception("Context object doesn't implement IENOXContext");
		}

		if ( navBusObjects == null )
		{
			throw new Exception("List of input nav bus objects is null");
		}

		if ( navBusConnections == null )
		{
			throw new Exception("List of input nav bus connections is null");
		}

		if ( internalAttributes == null )
		{
			throw new Exception("Internal attributes list can not be null");
		}

		if ( mlogger.isDebugEnabled() )
		{
			mlogger.debug("\t\t\t\t\t#### Entering ENOPSUNavigationServices::getENOXProperties ... ");
			mlogger.debug("\t\t\t\t\t\tInput all navbus object size is : " + navBusObjects.size());
			mlogger.debug("\t\t\t\t\t\tInput all navbus connection size is : " + navBusConnections.size());
			if ( userAttributesPerType != null )
			{
				mlogger
						.debug("\t\t\t\t\t\tInput UserAttributesPerRealtype size is  : " + userAttributesPerType.size());
			}
			if ( parameters != null )
			{
				mlogger.debug("\t\t\t\t\t\tInput Parameters size is  : " + parameters.size());
			}
		}

		//get the profiler for perf management
		ProfilerRegistry prfile = ProfilerRegistry.getThreadContextInstance();

		// Without a profiler registry on this thread this stays null, and every profiling call
		// below is skipped.
		Profiler profilingXCADProperties = null;

		if ( prfile != null )
		{
			profilingXCADProperties = prfile.get(PROFILING_GETENOXPROPERTIES_BULK_USERATTRIBUTES_WITHOUT_STRUCTURE_INFO);
		}

		// The context must be an ENOPSUContext, not just any IENOXContext: another implementation
		// fails here with a ClassCastException. The secondary Context it yields is what every
		// dictionary and attribute call below runs on.
		Context oContext = ((ENOPSUContext) context).getSecondaryContext();

		//result 
		Map<IENOXObjectId, Map<String, Object>> enoxProperties = new HashMap<IENOXObjectId, Map<String, Object>>();

		//aggregate the navbusObject and navbusconnection
		Set<INavBus> navbusSet = new HashSet<>();
		navbusSet.addAll(navBusObjects);
		navbusSet.addAll(navBusConnections);

		// Defaults to false when parameters is null or the intended-list flag is absent.
		boolean ignoreRestrictedReadAttribute = false;

		Set<INavBus> filteredNavBuses = new HashSet<INavBus>();
		
		Set<String> realtypes = new HashSet<String>();
		
		for(INavBus navBus : navbusSet) {
			String type = ((IOxIdentifiable) navBus).getOxid().getType();
			if (!TYPES_TO_FILTER.contains(type)) {
				// Only buses whose type is outside TYPES_TO_FILTER reach the defined-list request,
				// and only their types are resolved in the dictionary. For example, a
				// SpecificationDocument bus adds nothing to realtypes.
				filteredNavBuses.add(navBus);
				realtypes.add(type);
			}
		}
		
		mlogger.debug("                     Real types set size is : " + realtypes.size());
		Set<String> extensionsParamList = null;
		Set<String> typesParamList = null;

		if ( parameters != null )
		{
			//read whether the attributes are requested with an intended list
			Boolean bIgnoreRestrictedReadAttribute = (Boolean) parameters
					.get(ENOXDeclarations.sAttributesRequestWithIntentedListParameter);

			if ( bIgnoreRestrictedReadAttribute != null )
			{
				ignoreRestrictedReadAttribute = bIgnoreRestrictedReadAttribute.booleanValue();

			}

			Set<String> extensions = (Set<String>) parameters.get("ExtensionsListParameterForRetrievingIndexToDBMappin");
			if ( extensions != null )
			{
				extensionsParamList = extensions;
			}

			Set<String> types = (Set<String>) parameters.get("TypesListParameterForRetrievingIndexToDBMapping");
			if ( types != null )
			{
				typesParamList = types;

				//keep only the types of the input objects
				typesParamList.retainAll(realtypes);

			}			
		}

		AttributesMapping attributesMapping = buildPSUAttributesFromEnoxInternalAttributes ( internalAttributes , ignoreRestrictedReadAttribute );

		//get the different set of attributes
		Set<String> componentPublicAttributes = new HashSet<String>(attributesMapping.getRequestedDbAttributes(EAttributeKind.COMPONENT));
		Set<String> instancePublicAttributes = new HashSet<String>(attributesMapping.getRequestedDbAttributes(EAttributeKind.INSTANCE));
		Set<String> filterPublicAttributes = new HashSet<String>(attributesMapping.getRequestedDbAttributes(EAttributeKind.FILTER));
		Map<String, String> additionnalAttrMapping = new HashMap<>();
		// the additional attributes mapping is not read in xCAD context
		if (!((ENOPSUContext) context).isXCADContext()) {

			// The full mapping is read only when neither list was given. If either list is
			// present, the directed read gets both, and one of them may be null.
			if(( extensionsParamList ==  null ) &&
					(typesParamList == null ))
			{
				additionnalAttrMapping= ParametrizationAttributesReader.getAdditionalAttributesMappingData(oContext);
			}
			else{//need directed mapping
				//Retrieve list of additional attributes with their associated mapping 
				// filter on extensions and types 			
				additionnalAttrMapping= ParametrizationAttributesReader.getAdditionalAttributesMappingData(oContext,typesParamList, extensionsParamList);
			}				
		}

		//current dictionary class
		IPLMDictionaryPublicClassItf itfCurrent = null;

		Map<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> resultsBulk = null;

		//cache PLM attributes per types name.
		Map plmAttributesMap = new HashMap();		
		// The defined-list path asks only for the attributes computed per type below, and only for
		// the filtered buses. The other path passes a null list, which fetches the widest set, and
		// it sends every input bus, including filtered types.
		if ((ignoreRestrictedReadAttribute && !ENOXDeclarations.ACTIVATE_GETNAVBUSATTRBULK_WITH_NULL_LIST) || ENOXDeclarations.ACTIVATE_GETNAVBUSATTRBULK_WITH_DEFINED_LIST) {
			mlogger.info("to call getNavBusPublicAttributes_bulk with defind list");
			//new version with defined list of private or public attributes

			resultsBulk = new HashMap<>();

			//take care of aggregated attributes
			if (componentPublicAttributes.contains(ENOPSUDeclarations.SYMBOLICTYPE_ATTR_NAME)) {
				//the symbolic type needs the Usage
				componentPublicAttributes.add(ENOPSUDeclarations.USAGE_ATTR_NAME);
				//also need to determine embedded component
				componentPublicAttributes.add(ENOPSUDeclarations.IS_EMBEDDED_COMPONENT_ATTR_NAME);

			}
			if (componentPublicAttributes.contains(ENOPSUDeclarations.CAD_EXPOSITION_ATTR_NAME)) {
				//CADExposition needs the Usage
				componentPublicAttributes.add(ENOPSUDeclarations.USAGE_ATTR_NAME);
			}

			if (componentPublicAttributes.contains(ENOPSUDeclarations.CADMASTER_ATTR_NAME)) {
				//for CADMaster attribute, need of CAD_FileOrigin and CADOrigin
				componentPublicAttributes.add(ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME) ;
				componentPublicAttributes.add(ENOPSUDeclarations.CADORIGIN_ATTR_NAME) ;
			}
			
			if (componentPublicAttributes.contains(ENOPSUDeclarations.TYPE_ICON_URL_ATTR_NAME) || componentPublicAttributes.contains(ENOPSUDeclarations.TYPE_THUMBNAIL_2D_ATTR_NAME)) {
				//for icon url and 2D thumbnail: need Usage, CADObjectType and IsEmbeddedComponent
				componentPublicAttributes.add(ENOPSUDeclarations.USAGE_ATTR_NAME) ;
				componentPublicAttributes.add(ENOPSUDeclarations.CAD_OBJECT_TYPE) ;
				componentPublicAttributes.add(ENOPSUDeclarations.IS_EMBEDDED_COMPONENT_ATTR_NAME) ;
			}

			if (instancePublicAttributes.contains(ENOPSUDeclarations.V_NAME_ATTR_NAME)) {
				//for V_Name, need of the PLMExternalId attributes
				instancePublicAttributes.add(ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME) ;
			}

			if (instancePublicAttributes.contains(ENOPSUDeclarations.NEXTAVAILABLEREVISIONLABEL_ATTR_NAME)) {
				//for NextAvailableRevisionLabel, need of Revision, Policy and IsLastVersion
				instancePublicAttributes.add(ENOPSUDeclarations.REVISION_ATTR_NAME);
				instancePublicAttributes.add(ENOPSUDeclarations.POLICY_ATTR_NAME);
				instancePublicAttributes.add(ENOPSUDeclarations.IS_LAST_VERSION_ATTR_NAME);
			}
			// Requesting this instance attribute adds CADOrigin to the component set, not the
			// instance set.
			if (instancePublicAttributes.contains(ENOPSUDeclarations.CAD_EXTENSION_FOR_3DEXP_ATTRIBUTES_ATTR_NAME)) {
				//for CADExtensionFor3DEXPAttributes, need of CADOrigin
				componentPublicAttributes.add(ENOPSUDeclarations.CADORIGIN_ATTR_NAME) ;
			}

			List<String> additionnalUserAttributes = null;
			if ( parameters != null&& parameters.containsKey("AdditionalUserAttributes")) {
				additionnalUserAttributes = (List<String>) parameters.get("AdditionalUserAttributes");
			}
			
			IPLMDictionaryPublicItf dictionaryITF = new IPLMDictionaryPublicFactory().getDictionary();
			
			
			//for each type, fill the map of IPLMAttributes to be retrieved.
			Map<IPLMDictionaryPublicClassItf, List<IPLMDictionaryPublicAttributeItf> > mapPLMAttributes= new  HashMap<IPLMDictionaryPublicClassItf, List<IPLMDictionaryPublicAttributeItf> > ();

			//fill the attribute with all the attribute per type
			for ( String type : realtypes )
			{
				mlogger.debug("compute all attributes for type :{}", type);

				itfCurrent = dictionaryITF.getClass(oContext, type);

				List<IPLMDictionaryPublicAttributeItf> plmAttributes = new ArrayList<IPLMDictionaryPublicAttributeItf>();

				Set<String> plmAttributeNamesSet = new HashSet<>();

				// Every real type must resolve in the dictionary. One unknown type aborts the
				// whole call, not just that type.
				if(itfCurrent ==  null)
				{
					throw new Exception("Type not found in metadata: " + type);
				}

				if ( userAttributesPerType != null )
				{
					List<String> userAttr = userAttributesPerType.get(type);
					//TODO add creation of user attributes mapping.
					if ( userAttr != null )
					{
						mlogger.debug("User Attributes size for type {} is {}", type, userAttr.size());
						mlogger.trace("User Attributes list: {}" , userAttr);
						for ( String userAttrName : userAttr )
						{
							//prepare value attribute name and mapping attribute name
							String physAttrName = userAttrName;

							mlogger.trace("Getting PLMAttribute for user attribute {}" , physAttrName);
							//use the mapping found 
							if(additionnalAttrMapping !=  null && additionnalAttrMapping.containsKey(userAttrName)) {

								//get the mapping value as attribute
								physAttrName= additionnalAttrMapping.get(userAttrName);

								mlogger.debug("Index attribute [{}] <-> DB attribute [{}]",userAttrName, physAttrName);	
							}

							// plmAttributeNamesSet is new for each type, while plmAttributesMap is
							// shared across all types and is later handed to the per-bus
							// conversion. A user attribute is requested under its mapped DB name
							// when the additional mapping has one, otherwise under its own name.
							getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, physAttrName , plmAttributeNamesSet , plmAttributesMap);

						}
					}
					else {
						mlogger.debug("User Attributes list for type {} is NULL!",type);
					}
				}


				//also fill attributes asked at type level.
				if(additionnalUserAttributes!= null && !additionnalUserAttributes.isEmpty()) {
					// AdditionalUserAttributes from the parameters is added to every real type, on
					// top of that type's own user attributes. It is mapped the same way.
					for ( String physAttrName : additionnalUserAttributes )
					{
						String attributeName = physAttrName;
						if(additionnalAttrMapping !=  null && additionnalAttrMapping.containsKey(physAttrName)) 
						{
							//get the mapping value as attribute
							attributeName= additionnalAttrMapping.get(physAttrName);
						}
						
						getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attributeName  , plmAttributeNamesSet , plmAttributesMap);
					}
				}

				//filter the set of attributes with what is requested for each class 
				if( (itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_VPMINSTANCE)) ||
						(itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_VPMREPINSTANCE)) ) {
					for(String  attrName : instancePublicAttributes) {
						if(ENOPSUDictionary.PSU_INST_REPINST_ATTR_NAMES_ASKED_WIH_I3DX.contains(attrName)) {
							getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
						}
						else {
							mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
						}
					}
				}
				else { 
					if(itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_VPMREFERENCE)) {
						for(String  attrName : componentPublicAttributes) {
							if(ENOPSUDictionary.PSU_REF_ATTR_NAMES_ASKED_WIH_I3DX.contains(attrName)) {
								getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
							}
							else {
								mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
							}
						}
					}
					else if (itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_EPLANPROJECT)) {
						for(String  attrName : componentPublicAttributes) {
							if(ENOPSUDictionary.PSU_EPLANPROJECT_REP_ATTR_NAMES_ASKED_WIH_I3DX.contains(attrName)) {
								getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
							}
							else {
								mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
							}
						}
					}
					else if (itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_XCADNONPSBASEREPREFERENCE)) {
						for(String  attrName : componentPublicAttributes) {
							if(ENOPSUDictionary.PSU_NONPS_REP_ATTR_NAMES_ASKED_WIH_I3DX.contains(attrName)) {
								getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
							}
							else {
								mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
							}
						}
					}
					else if (itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_XCADMODELREPREFERENCE)) {

						for(String  attrName : componentPublicAttributes) {
							if(ENOPSUDictionary.PSU_MODEL_REP_ATTR_NAMES_ASKED_WIH_I3DX.contains(attrName)) {
								getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
							}
							else {
								mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
							}
						}
					} 
					else if (itfCurrent.isKindOf(oContext, ENOPSUDeclarations.OOTB_TYPE_FILTER)) {
						for(String  attrName : filterPublicAttributes) {
							if(ENOPSUDictionary.PSU_FILTER_ATTR_NAMES_ASKED_WITH_I3DX.contains(attrName)) {
								getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
							}
							else {
								mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
							}
						}
					} 
					else { 
						for(String  attrName : componentPublicAttributes) {
							if(ENOPSUDictionary.PSU_REP_ATTR_NAMES_ASKED_WIH_I3DX.contains(attrName)) {
								getPLMAttributeFromStringAttribute( oContext,  dictionaryITF, type, itfCurrent, plmAttributes, attrName , plmAttributeNamesSet , plmAttributesMap);
							}
							else {
								mlogger.trace("Attribute not requested with I3Dx API:  name: " + attrName + " for type: " + type);
							}
						}
					}							
				}							

				// Requests are keyed by dictionary class, holding the attribute names gathered for
				// that type.
				mapPLMAttributes.put(itfCurrent,  plmAttributes);

			}

			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_IPRDXCADOPENSERVICES_GETNAVBUSPUBLICATTRIBUTESFROMTYPES);
			}
			// Only the filtered buses are queried on this path.
			Map<INavBus, Map<IPLMDictionaryPublicAttributeItf,Object>> xResults = mPrdXCADOpenServices.getNavBusPublicAttributesFromTypes
					(
							oContext
							, new ArrayList<INavBus>(filteredNavBuses)
							, mapPLMAttributes
					);

			resultsBulk .putAll(xResults);
		}
		else {
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_IATTRIBUTEACCESS_GETNAVBUSPUBLICATTRIBUTES_BULK);
			}
			//old version with maximum attributes
			resultsBulk = mAttributesAccess.getNavBusPublicAttributes_bulk(oContext, new ArrayList<INavBus>(navbusSet),null);
		}

		// A null bulk result skips step 1 and leaves enoxProperties empty. The steps below still
		// run against that empty map.
		if ( resultsBulk != null )
		{
			mlogger.debug("\t\t\t\t\t\tPublicAttributesPerNavBus size: {}",resultsBulk.size());
			mlogger.debug("\t\t\t\t\t\tPublicAttributesPerNavBus: {}",resultsBulk);
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_PARSERESULTGETNAVBUSPUBLICATTRIBUTES);
			}

			Set<Map.Entry<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>>> objectAttributesSet;
			//#1 Iterate all navbus in order to compute the "public attributes", and fill a map of result.
			{
				mlogger.debug("\t\t\t\t\t\tIterate over NavBus to get attributes ...");

				objectAttributesSet = resultsBulk.entrySet();

				for (Map.Entry<INavBus, Map<IPLMDictionaryPublicAttributeItf, Object>> entry  : objectAttributesSet )
				{
					Profiler profilingParseXCADProperties = null;

					if ( prfile != null )
					{
						profilingParseXCADProperties = prfile
								.get(PROFILING_PARSERESULTGETNAVBUSPUBLICATTRIBUTES);
					}


					INavBus navbus = entry.getKey(); 
					Map<IPLMDictionaryPublicAttributeItf, Object> objectAttributes = entry.getValue();

					Oxid oid = ((IOxIdentifiable)navbus).getOxid();

					//					Get physical Id and type
					String physicalId = oid.getPhysicalid();
					String type = oid.getType();
					BaseKind kind = oid.getKind();

					//host building
					IENOXObjectId hostIdentifier = null;

					//separation aggregative full behavior and  specifics behaviors
					//BPS documents -> properties per document key
					if(type.equals( ENOPSUDeclarations.OOTB_TYPE_BPSDOCUMENT)) {

						// BPS documents always use the component attribute list, whatever other
						// lists were requested.
						List<String> componentAttributes = internalAttributes.get("InternalComponentAttributes");

						List<String> fileDocumentAttributes = null;

						if ( parameters != null )
						{
							if(parameters.containsKey("FileDocumentAttributes"))
							{
								fileDocumentAttributes =  (List<String>) parameters.get("FileDocumentAttributes");
							}
						}

						Map<String, Map<String, Object>> componentAttrPerComponent = getBPSDocumentENOXObjectProperties(context,navbus,componentAttributes,fileDocumentAttributes);

						if ( null != componentAttrPerComponent && !componentAttrPerComponent.isEmpty() )
						{
							for ( String documentPLMExternalID : componentAttrPerComponent.keySet() )
							{
								hostIdentifier = null;

								//retrieve equivalent in map from PLMExternalId
								Map<String, Object> props = componentAttrPerComponent.get(documentPLMExternalID);

								hostIdentifier = idsByKey.get(documentPLMExternalID);

								if(hostIdentifier == null) {
									//creation of component for document
									hostIdentifier = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,documentPLMExternalID);
								}

								enoxProperties.put(hostIdentifier, props);
							}
						}

					}
					else {						
						EAttributeKind category = EAttributeKind.COMPONENT;

						//detect category between component (aggregate), filter or instance :
						switch(kind) {
						case businessobject:
							//NavBus Object : Filter or Components
							if(type.equals( ENOPSUDeclarations.OOTB_TYPE_FILTER)) {
								//case of FILTER signature
								category = EAttributeKind.FILTER;
							}
							else {
								//general case to complete
								category = EAttributeKind.COMPONENT;
							}

							break;
						case connection:
							category = EAttributeKind.INSTANCE;

							break;
						default:
							throw new Exception(" The base kind is not supported : " + oid.toString());
						};	

						List<String> userAttr = new ArrayList<String>();
						
						// userAttributes at Type Level
						if ( userAttributesPerType != null )
						{
							List<String> userAttrType = userAttributesPerType.get(type);
							
							// If equals to Null, no attribute requested
							// If is not null, even if empty, the current collector is kept
							if ( userAttrType != null)
							{
								mlogger.debug("User attributes list for type {} is :{}",type,userAttrType);
								userAttr.addAll(userAttributesPerType.get(type));
							}
							
						}
						if(ENOXDeclarations.PROFILING_FINEST && null!= profilingParseXCADProperties )
						{
							profilingParseXCADProperties.startNested(PROFILING_GETENOXOBJECTPROPERTIESFROMPUBLIATTRIBUTES);
						}
						
						Map<String, Object> enoxPropertiesPerType= getENOXObjectPropertiesFromPublicAttributes(
								context,
								navbus,
								objectAttributes,
								attributesMapping,
								category,
								userAttr,
								additionnalAttrMapping,
								plmAttributesMap,
								parameters);
						mlogger.debug("Output map for Object Properties from public attributes is: {} ", enoxPropertiesPerType);

						//Filling the result
						enoxProperties.put(idsByKey.get(physicalId), enoxPropertiesPerType);
					}

				}
			}
		}



		//#2 Mono type attributes computation.


		//compute the CGR information with a specific retrieval at once
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.CGR_ATTR_NAME) )
		{
			//#2.1 Specific CGR attributes.

			Map<String,List<IENOXProperty>> urlProvider = null;
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETCGR);
			}
			// When present, this parameter must hold a Boolean, otherwise the cast or unboxing
			// throws.
			if (parameters != null && parameters.containsKey(ENOXDeclarations.RETRIEVE_MCSUrlsForCGR) &&
					((Boolean) parameters.get(ENOXDeclarations.RETRIEVE_MCSUrlsForCGR)).booleanValue()) {
				//execution of old method providing MCS URL
				urlProvider = getCGRMCSURLProperty(context, navbusSet);
			} else {
				//version using DS files url and not MCS
				urlProvider = getCGRURLPropertyForLWC(context,navbusSet);
			}

			// The CGR value goes into each entry's "InternalAttributes" map, which must already
			// exist there. It is stored under the property name mapped from the CGR DB attribute,
			// and only the first property of the provider's list is kept. Entries whose public id
			// the provider does not return are left unchanged.
			for(Map.Entry<IENOXObjectId, Map<String, Object>> compEntry : enoxProperties.entrySet()) {

				if(  null != urlProvider  ) {
					if( urlProvider.containsKey(compEntry.getKey().getPublicId() ))
					{
						Map<String, IENOXProperty> attributes = (Map<String, IENOXProperty>) compEntry.getValue().get("InternalAttributes");
						String CGRAttributeExtName = attributesMapping.getDbAttrToProp(EAttributeKind.COMPONENT).get(ENOPSUDeclarations.CGR_ATTR_NAME);
						attributes.put(CGRAttributeExtName, urlProvider.get(compEntry.getKey().getPublicId()).get(0));
					}

				}
			}

		}	


		//stamp if requested
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.INDIVIDUALSTAMP_ATTR_NAME) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETINDIVIDUALSTAMPPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  IndividualStampProperties ...");
			getIndividualStampProperties(context, enoxProperties,idsByKey,navBusObjects);
		}

		//additional attribute for BranchIdProperties
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.BRANCHID_ATTR_NAME) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETBRANCHIDPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  BranchIdProperties ...");
			getBranchIdentifier(context, enoxProperties,idsByKey,navBusObjects);
		}

		//additional attributes for Interface in the case of a component
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.INTERFACE_ATTR_NAME) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETINTERFACEPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Interface  ...");
			Set<INavBus> interfaceNavBuses = new HashSet();
			interfaceNavBuses.addAll(navBusObjects);
			// Component interfaces are computed on the nav bus objects and instance interfaces on
			// the connections, with the flag telling the two apart. Both can run in the same call.
			getInterfaceProperties(context, enoxProperties, idsByKey, interfaceNavBuses , false);
		}

		if(  instancePublicAttributes.contains(ENOPSUDeclarations.INTERFACE_ATTR_NAME) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETINTERFACEPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Interface  ...");
			Set<INavBus> interfaceConnections = new HashSet();
			interfaceConnections.addAll(navBusConnections);
			getInterfaceProperties(context, enoxProperties, idsByKey, interfaceConnections , true );

		}

		if(  instancePublicAttributes.contains(ENOPSUDeclarations.POSITION_ATTR_NAME) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETPOSITIONPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  PositionProperties ...");
			getPositionProperties(context, enoxProperties,idsByKey,navBusConnections);
		}
		if(  instancePublicAttributes.contains(ENOPSUDeclarations.TREE_ORDER_ATTR_NAME) )
		{

			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETTREEORDERPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Tree Order ...");
			getTreeOrderProperties(context, enoxProperties,idsByKey,navBusConnections);
		}


		//additional attributes for bounding box
		if( componentPublicAttributes.contains(ENOPSUDeclarations.BOUNDINGBOX_ATTR_NAME) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETBOUNDINGBOXPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Bounding Box  ...");
			getBoundingBoxProperties(context, enoxProperties,idsByKey,navBusObjects);
		}

		//additional attributes for CADExtensionFor3DEXPAttributes
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.CAD_EXTENSION_FOR_3DEXP_ATTRIBUTES_ATTR_NAME) &&
				(parameters !=null)) {
			Set<String> parameterCADExtension = (Set<String>) parameters.get(ENOXDeclarations.sCADExtensionFor3DExpAttributesParameter);
			// Requesting the CAD extension attribute without a non-empty extension set only logs a
			// warning, and no such values are added.
			if( parameterCADExtension != null && parameterCADExtension.size() > 0 )
			{
				if (null!= profilingXCADProperties ) {
					profilingXCADProperties.startNested(PROFILING_GETCADEXTENSIONFOR3DEXPATTRIBUTES);
				}
				mlogger.debug( "\t\t\t\t\t\tGetting  CAD Extension for 3DExp attributes  ...");
				getCADExtensionFor3DExpAttributes(context, enoxProperties, idsByKey, navBusObjects, parameterCADExtension);
			} else {
				mlogger.warn( "\t\t\t\t\t\tEmpty CAD Extension for 3DExp attribute list or null  ...");
			}
		}


		//additional attributes for Last Modified By
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.LAST_MODIFIED_BY_ATTR) )
		{
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETLASTMODIFIEDBYROPERTY);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Last Modified By Properties  ...");
			getLastModifiedByProperties(context, enoxProperties,idsByKey,navBusObjects);
		}

		//compute template related attributes
		if(componentPublicAttributes.contains(ENOPSUDeclarations.TEMPLATE_CADINFO) || componentPublicAttributes.contains(ENOPSUDeclarations.TEMPLATE_PERSISTENCYTYPE)) {


			Set<String> publicTemplateAttr = new HashSet<String>();

			// The requested template names are passed on in their WITHCLASS form.
			if( componentPublicAttributes.contains(ENOPSUDeclarations.TEMPLATE_CADINFO) ) {
				publicTemplateAttr.add(ENOPSUDeclarations.TEMPLATE_CADINFO_WITHCLASS);
			}

			if( componentPublicAttributes.contains(ENOPSUDeclarations.TEMPLATE_PERSISTENCYTYPE) ) {
				publicTemplateAttr.add(ENOPSUDeclarations.TEMPLATE_PERSISTENCYTYPE_WITHCLASS);
			} 

			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETTEMPLATEPROPERTIES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Template Properties ...");

			getTemplateProperties(context, enoxProperties, idsByKey, navBusObjects, publicTemplateAttr);

		}



		//classification attributes
		if(parameters != null && parameters.containsKey(ENOXDeclarations.sClassificationAttributesParameter)) {
			
			Set<String> publicClassificationAttr =(Set<String>) parameters.get(ENOXDeclarations.sClassificationAttributesParameter);
			
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETCLASSIFICATIONATTRIBUTES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Classification Attributes  ...");

			getClassificationAttributes(context, enoxProperties, idsByKey, navBusObjects, publicClassificationAttr);					
		}


		//add computed attributes with PRD including instance access.
		if( ignoreRestrictedReadAttribute && 
				(componentPublicAttributes.contains(ENOPSUDeclarations.CREATED_BY) || 
						componentPublicAttributes.contains(ENOPSUDeclarations.RELEASED_BY) ||
						componentPublicAttributes.contains(ENOPSUDeclarations.RELEASED_AT) )) {

			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETCOMPUTEDATTRIBUTES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Computed attributes ...");
			getComputedAttributes(context, enoxProperties, idsByKey,navBusObjects);
		}

		//Attributes for IP Attributes
		if(  componentPublicAttributes.contains(ENOPSUDeclarations.PROCESS_ACCESS_CLASSIFICATION) ) {

			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETIPPROTECTIONATTRIBUTES);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Computed attributes ...");
			getIPProtectionAttributes(context, enoxProperties, idsByKey, navBusObjects);
		}

		//attributes related to libraries, folders and bookmarks
		if (componentPublicAttributes.contains(ENOPSUDeclarations.LIBRARY_ATTR_NAME) || componentPublicAttributes.contains(ENOPSUDeclarations.LIBRARIES_ATTR_NAME) ||
				componentPublicAttributes.contains(ENOPSUDeclarations.FOLDER_ATTR_NAME) || componentPublicAttributes.contains(ENOPSUDeclarations.BOOKMARKS_ATTR_NAME)) {
			if (null!= profilingXCADProperties ) {
				profilingXCADProperties.startNested(PROFILING_GETLIBRARIESANDBOOKMARKS);
			}
			mlogger.debug( "\t\t\t\t\t\tGetting  Computed attributes for libraries and bookmarks ...");
			getLibrariesAndBookmarks(context, enoxProperties, idsByKey, navBusObjects, componentPublicAttributes);

		}

		return enoxProperties;

	}

	
	/* 
	 * Logger usage conventions
	 * error = something very wrong happened and the user action cannot be completed (wrong connection settings, wrong checkin format...).
	 *  A good behavior consist in displaying directly an alert dialog box to the user. 
	 * warn  = something bad or unwanted happened (Exception in plugin that does not affect the overall functioning, ...). 
	 * info  = information about the normal behaviour of the server (various events in the classes loading mechanism...). = entry of a public service. = not implemented method (empty service behaviour).
	 * debug = in depth information about behaviour within a service (entering/exiting a method for instance).
	 * trace = Extra informations for debug, like arguments of a method...
	 */
	

	/**
	 * Gets a PLM dictionary attribute from a string value that is either:
	 * <ul>
	 * <li><code>&lt;type&gt;</code>attribute name, e.g., 'Name'.</li>
	 * <li><code>Ext(&lt;interface&gt;).&lt;type&gt;</code>attribute name, e.g., 'Ext(PSX_Document).PSE_ProductTypeAttrib'</li>
	 * </ul>
	 * 
	 * @param context
	 * @param dictionary
	 * @param attributeType reference type used to find attribute
	 * @param classItf reference class of the type
	 * @param attributes list of PLMDicoAttributes to fill
	 * @param attributeName the name of the attribute to search for
	 * @param fullNames the full names of already found attributes
	 * @param attributesByName map to fill with PLM dico attributes indexed by their input names
	 * @throws Exception 
	 */
	private void getPLMAttributeFromStringAttribute(Context context, IPLMDictionaryPublicItf dictionary,
			String attributeType, IPLMDictionaryPublicClassItf classItf, List<IPLMDictionaryPublicAttributeItf> attributes,
			String attributeName, Set<String> fullNames, Map<String, IPLMDictionaryPublicAttributeItf> attributesByName) throws MatrixException, Exception {
		// attributes and fullNames must be non-null. attributesByName is written to whenever an
		// attribute is found.
		if (attributes == null || fullNames == null)
			throw new Exception ("Null input");
		mlogger.trace("Getting PLMAttribute for {}", attributeName);
		if (attributeName != null) {
			String fullName = null;
			IPLMDictionaryPublicAttributeItf attribute = null;
			// A name of the form Ext(interface).attribute is split into the interface name at
			// index 0 and the short name at index 1. An unknown interface throws, while an unknown
			// attribute is only traced and skipped.
			if (attributeName.startsWith("Ext(")) {
				List<String> extensionParts = ENOPSUServicesProvider.extractExtensionAndAttributeName(attributeName);
				String extensionName = extensionParts.get(0);
				String attributeShortName = extensionParts.get(1);
				IPLMDictionaryPublicInterfaceItf interfaceItf = dictionary.getInterface(context, extensionName);
				if (interfaceItf == null)
					throw new Exception("Interface not found: " + extensionName);
				attribute = interfaceItf.getAttribute(context, attributeShortName);
			} else {
				attribute = classItf.getAttribute(context, attributeName);
			}
			if (attribute != null) {
				fullName = attribute.getFullName(context);
				mlogger.debug("PLM Dico Attribute full name: {}", fullName);
				// attributes stays free of duplicates by full name. attributesByName still records
				// every input name, so two input names that resolve to one attribute both map to
				// it.
				if (!fullNames.contains(fullName)) {
					attributes.add(attribute);
					fullNames.add(fullName);
				}
				attributesByName.put(attributeName, attribute);
			} else {
				mlogger.trace("Could not get PLM attribute from dictionary for attribute name: " + attributeName + " and type: " + attributeType);
			}
		}
	}

	/**
	 * The three lists are read under fixed keys and may be null when a key is absent. The strict
	 * flag is passed to the builder unchanged.
	 */
	protected AttributesMapping buildPSUAttributesFromEnoxInternalAttributes(final Map<String, List<String>> enoxAttributes, boolean strict) {
		List<String> componentAttributes = enoxAttributes.get("InternalComponentAttributes");
		List<String> instanceAttributes = enoxAttributes.get("InternalInstanceAttributes");
		List<String> filterAttributes = enoxAttributes.get("InternalFilterAttributes");
		return new AttributesMapping.Builder(strict).setComponentMapping(componentAttributes, _dicoRefAttrMapping).setInstanceMapping(instanceAttributes, _dicoInstAttrMapping).setFilterMapping(filterAttributes, _dicoFilterAttrMapping).build();

	}

	/**
	 * 
	 * Return all the INavBusObjects and INavBusConnections for all the input
	 * path list of PIDs.
	 * 
	 * Objects, connections and buses are deduplicated by their physical id.
	 * 
	 * @param iSession
	 * @param pathIds
	 * @return a Map containing what requested.
	 * @throws Exception
	 */
	protected Map<String, Object> getINavBusObjectsAndConnectionsFromPathIds(IENOXContext iSession,
			final List<List<String>> pathIds) throws Exception {

		// get the profiler(if we're actually profiling)
		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		// Profiling is optional. Nothing is timed unless a registry exists on this thread and
		// already holds a profiler under this name.
		if (registry != null) {
			profiler = registry.get(PROFILING_GETINAVBUSOBJECTSANDCONNECTIONSFROMPATHIDS);
		}

		// The session must be an ENOPSUContext, otherwise this cast throws. All navigation uses
		// its secondary context.
		Context context = ((ENOPSUContext)iSession).getSecondaryContext();

		if (profiler != null) {
			profiler.startNested(PROFILING_IPRDXCADOPENSERVICES_CREATENAVBUSTREEFROMPIDLISTS);
		}

		// step1: build Navigation Bus Tree from NavigationObjectIdLists
		
		mlogger.debug("\t\t\t\t\t\t## Call IPrdXCADOpenServices.createNavBusTreeListFromPidLists");

		List<INavBusTree> navBusTrees = new ArrayList<INavBusTree>();
		// If tree building fails, navBusTrees stays the empty list set above. The method then
		// returns empty collections instead of throwing, and the errors found below go to the
		// session.
		try {
			navBusTrees = mPrdXCADOpenServices.createNavBusTreeListFromIdLists(context, pathIds);
		} catch (Exception e) {
			e.printStackTrace();
			
			// find the paths whose PIDs cannot be resolved and report them as errors
			IOxidService identificationService = IdentificationServicesProvider.getOxidService();
			// Each path is resolved on its own so that only the paths whose PIDs fail are
			// reported. A path that resolves produces no error, even though the tree build as a
			// whole failed.
			for (List<String> path : pathIds) {
				try {
					// get Oxids from PIDs
					identificationService.getOxidsFromPids(context, path);		
				} catch (Exception exc) {
					exc.printStackTrace();
					
					ENOXError error = new ENOXError();
					error.setFunctionalAction(ENOXDeclarations.sErrorRetrieveObject);
					// The path is copied so that the error does not share the caller's list.
					error.setObjectRelatedIdentifierPath(new ArrayList<String>(path));
					// The message comes from the tree-building exception, not from the per-path
					// one. Every reported path therefore carries the same text.
					error.setMessage(e.getMessage());

					// add error in context
					((ENOPSUContext) iSession).addError(error);

				}
			}		
		}
		
		// This is reached only if the service returns null itself. The catch path leaves the list
		// empty, not null.
		if (navBusTrees == null) {
			throw new Exception("Failed to build NavBusTreeList");
		}

		// step2: get All INavBusObject and INavBusConnection from NavBusTreeList
		// and remove duplicates in eBomComponentId2NavBusNodes and Oxid2NavBusConnections
		Map<String, INavBusObject> eBomComponentId2NavBusNodes = new HashMap<String, INavBusObject>();
		Map<String, INavBus> eBomComponentId2NavBuses = new HashMap<String, INavBus>();
		Map<String, INavBusConnection> Oxid2NavBusConnections = new HashMap<String, INavBusConnection>();
		
		Map<String, Object> result = new HashMap<String, Object>();
		
		Set<INavBus> Set_PrdNavBuses = new HashSet<INavBus>();
		Set<INavBusObject> Set_NavBusObjects = new HashSet<INavBusObject>();
		Set<INavBusConnection> Set_NavBusConnections = new HashSet<INavBusConnection>();

		mlogger.debug("\t\t\t\t\t\tIterate over NavBusTreeList");
				
		for (INavBusTree navBusTree: navBusTrees) {
			
			List<INavBus> navBuses = navBusTree.getAll();
			Set<INavBusObject> navBusObjects = navBusTree.getNodeSet();
			Set<INavBusConnection> connections = navBusTree.getEdgeSet();
			
			if (navBusObjects != null) {
				mlogger.debug("\t\t\t\t\t\t\tCurrent NavBusObject Set size: " + navBusObjects.size());
				mlogger.debug("\t\t\t\t\t\t\tGlobal NavBusObject Map size before: " + eBomComponentId2NavBusNodes.size());
				for (INavBusObject navBusObject : navBusObjects) {
					if (navBusObject != null) {
						// Every object, connection and bus is assumed to implement
						// IOxIdentifiable. Entries with a null Oxid are skipped and never reach
						// the result.
						Oxid thisOxid = ((IOxIdentifiable) navBusObject).getOxid();
						if (thisOxid != null) {
							String physicalid = thisOxid.getPhysicalid();
							// Nodes are deduplicated by physical id. A later duplicate replaces
							// the stored node only if it has strictly more children. On a tie, the
							// first one seen is kept. If either child list is null, the stored
							// node is kept.
							if (!eBomComponentId2NavBusNodes.containsKey(physicalid)) {
								eBomComponentId2NavBusNodes.put(physicalid, navBusObject);
							} else {
								// Update the children of an INavBusObject already existing in the Map
								// in case the one traversed has more children than the one in the Map, then replace it
								List<INavBusConnection> allNavBusObjectChildrenInMap = eBomComponentId2NavBusNodes.get(physicalid).listChildren();
								List<INavBusConnection> childrenOfTheCurrentNavBusObject = navBusObject.listChildren();
								if (allNavBusObjectChildrenInMap != null && childrenOfTheCurrentNavBusObject != null) {
									if (childrenOfTheCurrentNavBusObject.size() > allNavBusObjectChildrenInMap.size()) {
										// Replace
										eBomComponentId2NavBusNodes.put(physicalid, navBusObject);
									}
								}
							}
						}
					}
				}
				mlogger.debug("\t\t\t\t\t\t\tGlobal NavBusObject Map size after: " + eBomComponentId2NavBusNodes.size());
			}
			
			if (connections != null) {
				mlogger.debug("\t\t\t\t\t\t\tCurrent NavBusConnection Set size: " + connections.size());
				mlogger.debug("\t\t\t\t\t\t\tGlobal NavBusConnection Set size before: " + Set_NavBusConnections.size());
				for (INavBusConnection connection : connections) {
					if (connection != null) {
						Oxid Oxid_connection = ((IOxIdentifiable) connection).getOxid();
						if (Oxid_connection != null) {
							String physicalidConnection = Oxid_connection.getPhysicalid();
							// Connections keep the first occurrence per physical id. The map and
							// the set therefore always hold the same connection objects.
							if (!Oxid2NavBusConnections.containsKey(physicalidConnection)) {
								Oxid2NavBusConnections.put(physicalidConnection, connection);
								Set_NavBusConnections.add(connection);
							}
						}
					}
				}
				mlogger.debug("\t\t\t\t\t\t\tGlobal NavBusConnection Set size after: " + Set_NavBusConnections.size());
			}
			
			if (navBuses != null) {
				mlogger.debug("\t\t\t\t\t\t\tCurrent NavBus List size: " + navBuses.size());
				mlogger.debug("\t\t\t\t\t\t\tGlobal NavBus Set size before: " + Set_PrdNavBuses.size());
				for (INavBus navBus : navBuses) {
					if (navBus != null) {
						Oxid Oxid_navBus = ((IOxIdentifiable) navBus).getOxid();
						if (Oxid_navBus != null) {
							String physicalidNavBus = Oxid_navBus.getPhysicalid();
							// Buses follow the same first-wins rule by physical id. The set only
							// gains a bus when the map does.
							if (!eBomComponentId2NavBuses.containsKey(physicalidNavBus)) {
								eBomComponentId2NavBuses.put(physicalidNavBus, navBus);
								Set_PrdNavBuses.add(navBus);
							}
						}
					}
				}
				mlogger.debug("\t\t\t\t\t\t\tGlobal NavBus Set size after: " + Set_PrdNavBuses.size());
			}
		}
		
		// add the NavBuses into the result Map
		result.put(AllNavBusFromPathsAsSet, Set_PrdNavBuses);

		// add the Connections into the result Map (Map and Set)
		result.put(NavBusConnectionsFromPathsAsMap, Oxid2NavBusConnections);
		result.put(NavBusConnectionsFromPaths, Set_NavBusConnections);

		// Transform the input Map
		Set<ENOPSUComponentId> enoxComponentIds = new HashSet<ENOPSUComponentId>();
		// The object set and the component ids are built only after every tree is merged. This way
		// they reflect any replacements made above, with one entry per physical id.
		for (Map.Entry<String, INavBusObject> entry : eBomComponentId2NavBusNodes.entrySet()) {

			INavBusObject navoBusObject = entry.getValue();

			Set_NavBusObjects.add(navoBusObject);
			
			if (null != enoxComponentIds) {
				enoxComponentIds.add(new ENOPSUComponentId(navoBusObject));
			}

		}

		// Add the NavBusObjects to the result 
		result.put(NavBusObjectsFromPaths, Set_NavBusObjects);
		
		// Add the ENOXObjects  to the result Map
		result.put(ENOXObjectsWithNavBusObjects, enoxComponentIds);

		return result;

	}




	/**
	 * Get the ENOXObject properties from the public attributes from the DB
	 * 
	 * @param context The Platform context object
	 * @param bus The NavBus instance of the object
	 * @param publicAttributesAndValues The public attributes of the object with their values
	 * @param mapping The instance of AttributesMapping
	 * @param kind The kind of attributes to map (COMPONENT, INSTANCE or FILTER)
	 * @param userAttributes List<String> of NEO attributes local names
	 * @param userAttrIndexToDBAttr Map of NEO user attribute local name to DB attribute name
	 * @param userAttrNameToInput Map of internal attribute name to its dictionary public attribute
	 * @param additionalObjectProperties Additional properties passed to computed properties; may hold "AdditionalUserAttributes"
	 * @return Map of attribute group name ("InternalAttributes", "UserAttributes", "AdditionalUserAttributes") to its properties
	 * @throws Exception If the context is not an IENOXContext or if functional parameters have bad value
	 */
	private Map<String, Object> getENOXObjectPropertiesFromPublicAttributes(IENOXContext context,
			INavBus bus, Map<IPLMDictionaryPublicAttributeItf, Object> publicAttributesAndValues, AttributesMapping mapping, EAttributeKind kind, List<String> userAttributes, Map<String, String> userAttrIndexToDBAttr, Map<String, IPLMDictionaryPublicAttributeItf> userAttrNameToInput, Map<String, Object> additionalObjectProperties)
			throws Exception {
		
		if(!(context instanceof IENOXContext)) {
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		
		final Map<String, String> dbAttrToProp = mapping.getDbAttrToProp(kind);
		final Map<String, Collection<String>> synonIdAtts = mapping.getSynonyms(kind);
		
		// Functional parameters' management
		// =================================
		if (bus == null || publicAttributesAndValues == null || dbAttrToProp == null) {

			throw new Exception("One of the mandatory argument of getObjectPropertiesFromPublicAttributes is null or empty.");
		}

		mlogger.debug("Getting ObjectProperties from Public attributes with DicoPublicAttribute[{}], internalAttribute[{}]", publicAttributesAndValues.size(), dbAttrToProp.size());
		if(userAttributes != null) {
			mlogger.debug("and userInputAttributes[{}]", userAttributes.size());
		}
		
		if(userAttrIndexToDBAttr != null) {
			mlogger.debug("and userAttributesIndexToDB[{}]", userAttrIndexToDBAttr.size());
		}
		
		ProfilerRegistry iProfilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler iProfiler = null;
		if(iProfilerRegistry != null) {
			iProfiler = iProfilerRegistry.get(PROFILING_GETENOXOBJECTPROPERTIESFROMPUBLIATTRIBUTES);
		}

		//get the dictionary
		Context pContext =  ((ENOPSUContext) context).getSecondaryContext();
		IPLMDictionaryPublicItf pPlmDictItf = (new IPLMDictionaryPublicFactory()).getDictionary();

		// Priming
		// ======= 
		// Create intermediate Lists and Maps to keep attributes values and properties
		Map<String, Object>                                objectProperties        = new HashMap<>();
		Map<String, Object>                                allValuesByName         = new HashMap<>();
		Map<String, String>                                attrPrimitivesByName    = new HashMap<>();
		Map<String, Boolean>                               attrMultiValuatedByName = new HashMap<>();
		
		// Load all attributes values in a map by DB name and get the attribute definition.
		for (IPLMDictionaryPublicAttributeItf currentAttr : publicAttributesAndValues.keySet()) {
			String currentAttrName          = currentAttr.getName();
			Object currentAttrValue         = publicAttributesAndValues.get(currentAttr);
			
			String attrPrimitive = currentAttr.getPrimitive(pContext);
			if(attrPrimitive != null) {
				attrPrimitivesByName.put(currentAttrName, attrPrimitive);
			}
			Boolean attrMultivalued = currentAttr.isMultiValuated(pContext);
			if(attrMultivalued != null) {
				attrMultiValuatedByName.put(currentAttrName, attrMultivalued);
			}

			if(mapping.isAttributesWithIntentedList() && !ENOXDeclarations.ACTIVATE_GETNAVBUSATTRBULK_WITH_NULL_LIST || ENOXDeclarations.ACTIVATE_GETNAVBUSATTRBULK_WITH_DEFINED_LIST) {
				// We're using getAttributesBulk_bulk?
				if(allValuesByName.containsKey(currentAttrName)) {
					// Yes, the current attribute is already registered with a previous value, so override
					// only if the new value is not null or empty.
					if(currentAttrValue != null && !currentAttrValue.toString().isEmpty()) {
						allValuesByName.put(currentAttrName, currentAttrValue);
					}
				}
				else {				
					allValuesByName.put(currentAttrName, currentAttrValue);
				}
			}
			else {
				// No. Fill the Map without check.
				allValuesByName.put(currentAttrName, currentAttrValue);
			}
		}
		
		// Process internal attributes
		// ===========================
		Map<String, IENOXProperty>                         internalAttributes      = new HashMap<>();
		
		// For each required attributes
		for (String currentAttrDBName : dbAttrToProp.keySet()) {
			// Prepare variables for attribute value and its corresponding ENO property definition
			IENOXProperty result  = null;
			Object        value   = null;
			IENOXProperty.TYPE        type    = IENOXProperty.TYPE.STRING;
			IENOXProperty.FORMAT      format  = IENOXProperty.FORMAT.STRING;
			
			// Set default local attribute name. Could be overridden with the non-prefixed name
			String currentAttrLocalName = currentAttrDBName;
			
			// Get the corresponding IPLMDictionnaryPublicAttribute				
			IPLMDictionaryPublicAttributeItf pPublicAttribute=null;
			if (userAttrNameToInput.containsKey(currentAttrDBName)) 
				pPublicAttribute = userAttrNameToInput.get(currentAttrDBName);

			// If attribute is with prefix
			if (currentAttrDBName.contains(".")) {
				String[] splitList = currentAttrDBName.split("\\.");
				if (splitList!=null && splitList.length>1) {
					currentAttrLocalName        = splitList[1];
				}
			}

			// Get the value of the current attribute
			if (ENOPSUDictionary.isComputed(currentAttrDBName)) {
				IENOXComputedProperty iComputed = ENOPSUDictionary.getENOXComputedProperty(currentAttrDBName);
				if (null != iComputed) {

					IENOXObjectId pObjectId = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName,
							context, bus);

					// Start nested profiling about IENOXProperty compute
					if(ENOXDeclarations.PROFILING_FINEST && iProfiler != null) {
						iProfiler.startNested(ENOXDeclarations.PROFILING_IENOXCOMPUTEDPROPERTY_COMPUTE);
					}
					result = iComputed.compute(context, pObjectId, allValuesByName, additionalObjectProperties);
				} else if (0 == currentAttrDBName.compareTo(ENOPSUDeclarations.NEXTAVAILABLEREVISIONLABEL_ATTR_NAME)) {

					// Get Object type. We must deal with connections differently.
					String pTypeName = ((IOxIdentifiable)bus).getOxid().getType();
					boolean isConnection = (pTypeName != null) ? pPlmDictItf.isKindOfType(pContext, pTypeName,ENOPSUDeclarations.OOTB_TYPE_PLMCONNECTION) : false;
					if (!isConnection) {
						IENOXComponentId pComponentId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,
								bus);
						String isLastVersion = (String) allValuesByName.get(ENOPSUDeclarations.IS_LAST_VERSION_ATTR_NAME);

						// Start nested profiling about NEXT available revision label computing
						if(ENOXDeclarations.PROFILING_FINEST && iProfiler != null) {
							iProfiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETNEXTAVAILABLEREVISIONLABELS);
						}
						List<IENOXComponentId> componentIdList = new ArrayList<>();
						componentIdList.add(pComponentId);
						Map<IENOXComponentId, String> results = getNextAvailableRevisionLabels(context, componentIdList);
						value = results.get(pComponentId);
					}
				}
			}
			else if (((pPublicAttribute != null) && (publicAttributesAndValues.containsKey(pPublicAttribute))) || allValuesByName.containsKey(currentAttrLocalName)) {
				
				if ((pPublicAttribute != null) && (publicAttributesAndValues.containsKey(pPublicAttribute)))
					value = publicAttributesAndValues.get(pPublicAttribute);
				else 
					value = allValuesByName.get(currentAttrLocalName);

				// Deal with type and format of Date, Person, Project and Organization attributes.
				if (ENOPSUDictionary.PSU_DATE_ATTR_NAMES.contains(currentAttrDBName)) {
					// currentAttrName is a Date attribute

					// Convert the string like "4/27/17 2:30:50 PM" to returned value like "1493299850" (seconds)
					if(value != null) {
						Date date = DateFormatUtil.parseGeneric((String)value);
						if(date != null) {							
							// Get milliseconds since January 1, 1970, 00:00:00 GMT to seconds
							Long dateInSeconds = date.getTime() / 1000;
							if(dateInSeconds != null) {
								value = dateInSeconds.toString();
								type = IENOXProperty.TYPE.DATE;
								format = IENOXProperty.FORMAT.SECOND;
							}
						}
					}
				} else if (ENOPSUDictionary.PSU_PERSON_ATTR_NAMES.contains(currentAttrDBName)) {
					type = IENOXProperty.TYPE.PERSON;
					format = IENOXProperty.FORMAT.TRIGRAM;
				} else if (ENOPSUDictionary.PSU_PROJECT_ATTR_NAMES.contains(currentAttrDBName)) {
					type = IENOXProperty.TYPE.PROJECT;
					format = IENOXProperty.FORMAT.STRING;
				} else if (ENOPSUDictionary.PSU_ORGANIZATION_ATTR_NAMES.contains(currentAttrDBName)) {
					type = IENOXProperty.TYPE.ORGANIZATION;
					format = IENOXProperty.FORMAT.STRING;
				}
			}
			
			// Get the global property name
			String currentGlobalPropertyName = dbAttrToProp.get(currentAttrDBName);
			
			// Create the Property with previous value.
			if (null != value) {
				result = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
						context, type, currentGlobalPropertyName,
						value, format);				
				
				mlogger.debug("Property created for Internal Attribute with name: {}, value {} ",
						currentGlobalPropertyName, value);
			}

			if (null != result) {
				mlogger.trace("Adding property {} to result", result);

				internalAttributes.put(currentGlobalPropertyName, result);

				// Add property for attribute synonyms
				Collection<String> synonyms = synonIdAtts.get(currentGlobalPropertyName);
				if (null != value && null != synonyms) {
					mlogger.debug("Handling {} synonyms", synonyms.size());

					// For each synonym of the current attribute
					for (String synonym : synonyms) {
						IENOXProperty propertySynonym = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
								context, type, synonym, value, format);
						mlogger.debug("Property cloned for Internal Attribute with name: {}, value {}", synonym, value);

						// Add property for attribute synonm
						if (null != propertySynonym) {
							mlogger.trace("Adding property {} to result", propertySynonym);

							internalAttributes.put(synonym, propertySynonym);
						}
					}
				}
			}
		}
		objectProperties.put("InternalAttributes", internalAttributes);

		// Process required DB or Dictionary user attributes
		// ==================================================
		
		Map<String, IENOXProperty>                         tmpUserAttributes       = new HashMap<>();
		
		// We have to manage as well DB attributes and Dictionary attributes. The DB one don't have prefix while the dictionary's have.
		// So rebuild a list of requested attributes using the DB ones. The key of Map is the DB attribute name. The value is the non-prefixed Dictionary attribute.
		Map<String, String> effectiveDBAttributesOnly = new HashMap<>();
		
		for(String currentNonPrefixedAttribute : userAttributes) {
			String currentDBAttribute = currentNonPrefixedAttribute;

			if(userAttrIndexToDBAttr != null && userAttrIndexToDBAttr.containsKey(currentNonPrefixedAttribute)) {
				currentDBAttribute = userAttrIndexToDBAttr.get(currentNonPrefixedAttribute);
			}
			effectiveDBAttributesOnly.put(currentDBAttribute, currentNonPrefixedAttribute);
		}
	
		// For each required DB attribute
		for(String currentDBAttribute : effectiveDBAttributesOnly.keySet()) {
			IENOXProperty tmpProp  = null;
			IENOXProperty.TYPE        type    = IENOXProperty.TYPE.STRING;
			IENOXProperty.FORMAT      format  = IENOXProperty.FORMAT.STRING;
			String currentAttrName = currentDBAttribute;

			// In case if prefixed with 'attribute'
			if (currentDBAttribute.contains(".")) {
				String[] splitList = currentDBAttribute.split("\\.");
				currentAttrName    = splitList[1];
			}

			Object tmpValue        = allValuesByName.get(currentAttrName);
			String tmpPrimitive    = attrPrimitivesByName.get(currentAttrName);
			// Create the property and add it to the corresponding map.
			// Values are not empty.
			if (null != tmpValue) {

				Object propertyObjectValue = tmpValue;
				if(attrMultiValuatedByName.get(currentAttrName)) {
					// Value is a string with multi-valued
					String multiValuedString = (String)tmpValue;
					// Use pattern to split multi-valued into array of string
					propertyObjectValue = Pattern.compile("\u0007").split(multiValuedString);
				}

				if(tmpPrimitive != null && "Date".compareTo(tmpPrimitive) == 0) {
					type = IENOXProperty.TYPE.DATE;
				}
				tmpProp = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
						context, type, effectiveDBAttributesOnly.get(currentDBAttribute),
						propertyObjectValue, format);
				mlogger.debug("Property created for DB attribute with name: {}, value {} ",
								effectiveDBAttributesOnly.get(currentDBAttribute), propertyObjectValue);

			}

			// Store user attribute with full name (as requested)
			if (null != tmpProp) { 
				tmpUserAttributes.put(effectiveDBAttributesOnly.get(currentDBAttribute), tmpProp);
			}
		}
		objectProperties.put("UserAttributes", tmpUserAttributes);
		
		// Put additional user attributes if needed
		List<String> additionalUserAttributes = null;
		
		if(additionalObjectProperties != null && additionalObjectProperties.containsKey("AdditionalUserAttributes")) {
			additionalUserAttributes= (List<String>)additionalObjectProperties.get("AdditionalUserAttributes");
		}
		
		if(additionalUserAttributes != null) {
			Map<String, IENOXProperty> tmpAdditionalUserAttributes = new HashMap<>();
			
			// We have to manage as well DB attributes and Dictionary attributes. The DB one don't have prefix while the dictionary's have.
			// So rebuild a list of requested attributes using the DB ones. The key of Map is the DB attribute name. The value is the non-prefixed Dictionary attribute.
			Map<String, String> additionalEffectiveDBAttributesOnly = new HashMap<>();
			
			for(String currentNonPrefixedAttribute : additionalUserAttributes) {
				String currentDBAttribute = currentNonPrefixedAttribute;
				
				if(userAttrIndexToDBAttr != null && userAttrIndexToDBAttr.containsKey(currentNonPrefixedAttribute)) {
					currentDBAttribute = userAttrIndexToDBAttr.get(currentNonPrefixedAttribute);
				}
				
				additionalEffectiveDBAttributesOnly.put(currentDBAttribute, currentNonPrefixedAttribute);
			}
		
			// For each required DB attribute
			for(String currentDBAttribute : additionalEffectiveDBAttributesOnly.keySet()) {
				IENOXProperty tmpProp  = null;
				IENOXProperty.TYPE        type    = IENOXProperty.TYPE.STRING;
				IENOXProperty.FORMAT      format  = IENOXProperty.FORMAT.STRING;
				String currentAttrName = currentDBAttribute;

				// In case if prefixed with 'attribute'
				if (currentDBAttribute.contains(".")) {
					String[] splitList = currentDBAttribute.split("\\.");
					currentAttrName    = splitList[1];
				}

				Object tmpValue        = allValuesByName.get(currentAttrName);
				String tmpPrimitive    = attrPrimitivesByName.get(currentAttrName);
				// Create the property and add it to the corresponding map.
				// Values are not empty.
				if (null != tmpValue) {

					Object propertyObjectValue = tmpValue;
					if(attrMultiValuatedByName.get(currentAttrName)) {
						// Value is a string with multi-valued
						String multiValuedString = (String)tmpValue;
						// Use pattern to split multi-valued into array of string
						propertyObjectValue = Pattern.compile("\u0007").split(multiValuedString);
					}

					if(tmpPrimitive != null && "Date".compareTo(tmpPrimitive) == 0) {
						type = IENOXProperty.TYPE.DATE;
					}
					tmpProp = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
							context, type, additionalEffectiveDBAttributesOnly.get(currentDBAttribute),
							propertyObjectValue, format);
					mlogger.debug("--- Property created for DB attribute with name: {}, value {}",
									additionalEffectiveDBAttributesOnly.get(currentDBAttribute), propertyObjectValue);

				}

				// Store user attribute with full name (as requested)
				if (null != tmpProp) { 
					tmpAdditionalUserAttributes.put(additionalEffectiveDBAttributesOnly.get(currentDBAttribute), tmpProp);
				}
			}
			objectProperties.put("AdditionalUserAttributes", tmpAdditionalUserAttributes);
		}
		return objectProperties;
	}

	/**
	 * Get the position of instance objects
	 * 
	 * @param context The Platform context object
	 * @param objectProperties The object properties map
	 * @param idsByPhysicalId The identifiers' map
	 * @param individualConnections The set of individual connections
	 * @throws Exception If the context, map or set are null
	 */
	private void getPositionProperties(IENOXContext context,
			Map<IENOXObjectId, Map<String, Object>> objectProperties, Map<String, IENOXObjectId> idsByPhysicalId, Set<INavBusConnection> individualConnections) throws Exception  {

		if(null == context || null == objectProperties || null == idsByPhysicalId || null == individualConnections) { 
			throw new Exception("Null or empty mandatory argument for getPositionProperties");
		}
		
		ProfilerRegistry iProfilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler iProfiler = null;
		if(iProfilerRegistry != null) {
			iProfiler = iProfilerRegistry.get(PROFILING_GETPOSITIONPROPERTIES);
		}

		//Get the secondary context from IENOXContext
		Context secContext = ((ENOPSUContext) context).getSecondaryContext();

		// Get the position of instance objects from the DB
		List<INavBusConnection> connectionList = new ArrayList<>(individualConnections);
		
		// Start nested profiling about prdt access bulk call
		if(iProfiler != null) {
			iProfiler.startNested(PROFILING_IPRODUCTATTRIBUTEACCESS_GETINSTANCEPOSITIONMATRIX_BULK);
		}
		Map<INavBusConnection, CommonPositionMatrix> commPosMatrixMap = null;
		if(connectionList != null && !connectionList.isEmpty()) {
			commPosMatrixMap = mProductAttributesAccess.getInstancePositionMatrix_bulk(secContext, connectionList);
		}		

		if(commPosMatrixMap != null) {
			// For each connection set identifier
			for(Map.Entry<INavBusConnection, CommonPositionMatrix> currentIndConnPosMatrEntry : commPosMatrixMap.entrySet()) {            	
				INavBusConnection currentIndividualConnection = currentIndConnPosMatrEntry.getKey();
				CommonPositionMatrix currentIndConnPosMatrix = currentIndConnPosMatrEntry.getValue();

				// Load the object Id of the corresponding individual connection
				IENOXObjectId individualObjId =  idsByPhysicalId.get(((IOxIdentifiable)currentIndividualConnection).getOxid().getPhysicalid());
				if(currentIndConnPosMatrix != null && individualObjId != null) {

					Map<String, Object> individualProperties = objectProperties.get(individualObjId);
					if(individualProperties != null) {
						Map<String, IENOXProperty> connInternalProperties = (Map<String, IENOXProperty>) individualProperties.get("InternalAttributes");

						if(connInternalProperties != null) {
							double[] rotationMatrixByCollumn = currentIndConnPosMatrix.getRotationMatrixByCollumn();
							double[] translationVector = currentIndConnPosMatrix.getTranslationVector();
							//fill the position array with the rotation and translation
							//put the properties in the map
							IENOXProperty positionProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.POSITION, ENOXDeclarations.sPosition,
									new String[] {String.valueOf(rotationMatrixByCollumn[0]),String.valueOf(rotationMatrixByCollumn[1]),String.valueOf(rotationMatrixByCollumn[2]),
											      String.valueOf(rotationMatrixByCollumn[3]),String.valueOf(rotationMatrixByCollumn[4]),String.valueOf(rotationMatrixByCollumn[5]),
											      String.valueOf(rotationMatrixByCollumn[6]),String.valueOf(rotationMatrixByCollumn[7]),String.valueOf(rotationMatrixByCollumn[8]),
											      String.valueOf(translationVector[0]),String.valueOf(translationVector[1]),String.valueOf(translationVector[2])},
									IENOXProperty.FORMAT.POSx12);
							if(null != positionProperty) {
								connInternalProperties.put(ENOXDeclarations.sPosition, positionProperty);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Get the tree order of an object
	 * 
	 * @param context The Platform context object
	 * @param objectProperties The object properties map
	 * @param idsByPhysicalId The identifiers' map
	 * @param individualConnections The set of individual connections
	 * @throws Exception If the context, map or set are null
	 */
	private void getTreeOrderProperties(IENOXContext context,
			Map<IENOXObjectId, Map<String, Object>> objectProperties, Map<String, IENOXObjectId> idsByPhysicalId, Set<INavBusConnection> individualConnections) throws Exception  {

		if(null == context || null == objectProperties || null == idsByPhysicalId || null == individualConnections) { 
			throw new Exception("Null or empty mandatory argument for getTreeOrder");
		}
		
		ProfilerRegistry iProfilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler iProfiler = null;
		if(iProfilerRegistry != null) {
			iProfiler = iProfilerRegistry.get(PROFILING_GETTREEORDERPROPERTIES);
		}

		//Get the secondary context from IENOXContext
		Context secContext = ((ENOPSUContext) context).getSecondaryContext();

		// Collect the physical ids of the connections
		List<String> physicalIdsList = new ArrayList<>();
		for(INavBusConnection currentConnection : individualConnections) {
			physicalIdsList.add(((IOxIdentifiable)currentConnection).getOxid().getPhysicalid());
		}
		
		final List<String> selTreeOrderQuery = new ArrayList<>();
		final String treeOrderAttr = "attribute[PLMInstance.V_TreeOrder]";
		final String physicalidAttr = "physicalid";
		selTreeOrderQuery.add(treeOrderAttr);
		selTreeOrderQuery.add(physicalidAttr);

		// Convert to string list
		StringList selTreeOrderBus = new StringList();
		selTreeOrderBus.add(treeOrderAttr);
		selTreeOrderBus.add(physicalidAttr);                            

		// Select the tree order and physical id of the relationships
		Iterator<?> objectItr = Relationship.getSelectRelationshipData(secContext, physicalIdsList.toArray(new String[0]), selTreeOrderBus, false).iterator();
		while (objectItr.hasNext()) {

			RelationshipWithSelect relWithSel = (RelationshipWithSelect) objectItr.next();

			String currentIndConnPhysicalId   = relWithSel.getSelectData(physicalidAttr);
			String individualTreeOrder        = relWithSel.getSelectData(treeOrderAttr);

			// Load the object Id of the corresponding individual connection
			IENOXObjectId individualObjId =  idsByPhysicalId.get(currentIndConnPhysicalId);
			if(individualTreeOrder != null && individualObjId != null) {

				Map<String, Object> individualProperties = objectProperties.get(individualObjId);
				if(individualProperties != null) {

					Map<String, IENOXProperty> connInternalProperties = (Map<String, IENOXProperty>) individualProperties.get("InternalAttributes");
					if(connInternalProperties != null) {
						IENOXProperty treeOrderProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING, ENOXDeclarations.sTreeOrder,
								individualTreeOrder, IENOXProperty.FORMAT.STRING);
						if(null != treeOrderProperty) {
							connInternalProperties.put(ENOXDeclarations.sTreeOrder, treeOrderProperty);
						}
					}
				}
			}
		}
	}

	/**
	 * Get the individual stamp properties of objects
	 * 
	 * @param context The Platform context object
	 * @param objectProperties The object properties map
	 * @param idsByPhysicalId The identifiers' map
	 * @param individuals The set of individual objects
	 * @throws Exception If the context, map or set are null, or if a returned stamp has no corresponding object
	 */
	private void getIndividualStampProperties(IENOXContext context,
			Map<IENOXObjectId, Map<String, Object>> objectProperties, Map<String, IENOXObjectId> idsByPhysicalId, Set<INavBusObject> individuals) throws Exception  {

		if(null == context || null == objectProperties || null == idsByPhysicalId || null == individuals) { 
			throw new Exception("Null argument for getIndividualStampProperties");
		}
		
		ProfilerRegistry iProfilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler iProfiler = null;
		if(iProfilerRegistry != null) {
			iProfiler = iProfilerRegistry.get(PROFILING_GETINDIVIDUALSTAMPPROPERTIES);
		}

		//Get the secondary context from IENOXContext
		Context secContext = ((ENOPSUContext) context).getSecondaryContext();

		// Collect the physical ids of the objects
		List<String> individualCompPhysicalIdsList = new ArrayList<>();
		for(INavBusObject currentIndividualComp : individuals) {
			individualCompPhysicalIdsList.add(((IOxIdentifiable)currentIndividualComp).getOxid().getPhysicalid());
		}
		
		// Start nested profiling about ADK CEStamp acces bulk call
		if(iProfiler != null) {
			iProfiler.startNested(PROFILING_ADK_GETCESTAMPFROMOBJECTDBIDENTIFIERS);
		}
		Map<String, Map<String, String>> CEStatusMap = null;
		if(!individualCompPhysicalIdsList.isEmpty()) {
			CEStatusMap = getStampsAndLockStatusFromCompDbIdentifiers(secContext, individualCompPhysicalIdsList);
		}

		if(CEStatusMap != null) {
			// For each object physical id
			for(Map.Entry<String, Map<String, String>> currentIndCEStatusEntry : CEStatusMap.entrySet()) {            	
				final String currentIndividualCompPhysicalId = currentIndCEStatusEntry.getKey();
				final Map<String, String> currentIndCEStatus = currentIndCEStatusEntry.getValue();

				// Load the object Id of the corresponding individual object
				IENOXObjectId individualObjId =  idsByPhysicalId.get(currentIndividualCompPhysicalId);
				if(individualObjId == null || currentIndCEStatus == null) {
					throw new Exception("Cannot get CEStamp for " + currentIndividualCompPhysicalId + ". Corresponding object not found.");
				}

				Map<String, Object> individualProperties = objectProperties.get(individualObjId);
				if(individualProperties != null) {
					Map<String, IENOXProperty> connInternalProperties = (Map<String, IENOXProperty>) individualProperties.get("InternalAttributes");
					if(connInternalProperties != null) {
						IENOXProperty indStampProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING, ENOXDeclarations.sIndividualStamp,
								currentIndCEStatus.get(ENOPSUDeclarations.CESTAMP_ATTR_NAME), IENOXProperty.FORMAT.STRING);
						if(null != indStampProperty) {
							connInternalProperties.put(ENOXDeclarations.sIndividualStamp, indStampProperty);
						}
					}
				}
			}
		}
	}

    /**
     *
     * Retrieves components Branch Identifiers
     *
     * @param context
     *            user context
     * @param componentsPropeties
     *            components Attributes to populate
     * @param mapOfIDs
     *            identifiers to be used to find navigation data in the database
     * @param webComponentIdentifierSet
     *            Component (navigated) list
     * @throws Exception
     *             whethever an error occurs
     */
    private void getBranchIdentifier(IENOXContext context, Map<IENOXObjectId, Map<String, Object>> componentsPropeties,
                                     Map<String, IENOXObjectId> mapOfIDs, Set<INavBusObject> webComponentIdentifierSet) throws Exception {
        if (null == context || null == componentsPropeties || null == mapOfIDs || null == webComponentIdentifierSet) {
            throw new Exception("Null argument for getBranchIdentifier");
        }
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        if (profilerRegistry != null) {
            profilerRegistry.get(PROFILING_GETBRANCHIDPROPERTIES);
        }

        // Compute bi for each component
        List<IENOXComponentId> componentIdsSet = new ArrayList<IENOXComponentId>();
        for (INavBusObject webComponentIdentifier : webComponentIdentifierSet) {
            String physicalId = ((IOxIdentifiable) webComponentIdentifier).getOxid().getPhysicalid();
            IENOXComponentId componentId = (IENOXComponentId) mapOfIDs.get(physicalId);
            componentIdsSet.add(componentId);
        }

        Map<IENOXComponentId, String> branchIds = getBranchIdentifier(context, componentIdsSet);
        if (componentIdsSet == null || branchIds == null) {
            throw new Exception("Cannot get BranchId");
        }

        for (IENOXComponentId componentId : branchIds.keySet()) {
            Map<String, Object> attributesMap = componentsPropeties.get(componentId);
            if (attributesMap != null) {
                Map<String, Object> internalAttributes = (Map<String, Object>) attributesMap.get("InternalAttributes");
                if (internalAttributes != null) {
                    IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING,
                            ENOXDeclarations.sBranchId, branchIds.get(componentId), IENOXProperty.FORMAT.STRING);
                    mlogger.trace("\t\t\t\t\t\tBranch Identifier is " + branchIds.get(componentId));
                    if (null != property) {
                        internalAttributes.put(ENOXDeclarations.sBranchId, property);
                    }
                }
            }

        }
    }

    /**
     *
     * Retrieves components Interface list property values
     *
     * @param context
     *            user context
     * @param componentsProperties
     *            components Attributes to populate
     * @param mapOfIDs
     *            identifiers to be used to Retrieves navigation data in the database
     * @param webComponentIdentifierSet
     *            Component (navigated) list
     * @param isRelationShip
     *            whether the navigated components are relationships
     * @throws Exception
     *             whethever an error occurs
     */
    @SuppressWarnings("unchecked")
    private void getInterfaceProperties(IENOXContext context, Map<IENOXObjectId, Map<String, Object>> componentsProperties,
                                        Map<String, IENOXObjectId> mapOfIDs,
                                        Set<INavBus> webComponentIdentifierSet, boolean isRelationShip) throws Exception {
        if (null == context || null == componentsProperties || null == mapOfIDs || null == webComponentIdentifierSet) {
            throw new Exception("Null argument for getInterfaceProperties");
        }
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler = null;
        if (profilerRegistry != null) {
            profiler = profilerRegistry.get(PROFILING_GETINTERFACEPROPERTIES);
        }
        Context mqlContext = ((ENOPSUContext) context).getSecondaryContext();

        List<String> objectDbIds = new ArrayList<String>();
        // Find corresponding objects and pack their ids in a List
        for (INavBus webComponentIdentifier : webComponentIdentifierSet) {
            String physicalId = ((IOxIdentifiable) webComponentIdentifier).getOxid().getPhysicalid();
            objectDbIds.add(physicalId);
        }

        if (profiler != null) {
            profiler.startNested(PROFILING_ADK_GETINTERFACESFROMOBJECTDBIDENTIFIERS);
        }

        // Get interfaces values, returned as a Map keyed by physicalid
        Map<String, String[]> resultFromADK = null;
        if (!objectDbIds.isEmpty()) {
            resultFromADK = getInterfacesFromObjectDbIdentifiers(mqlContext, objectDbIds, isRelationShip);
        }

        if (resultFromADK != null) {
            //Handle the HashMap ordinal return
            Iterator<Map.Entry<String, String[]>> enumeration = resultFromADK.entrySet().iterator();
            while (enumeration.hasNext()) {
                Map.Entry<String, String[]> nextElement =  enumeration.next();
                String physicalId = nextElement.getKey();
                String[] interfaces = nextElement.getValue();
                IENOXObjectId componentId = mapOfIDs.get(physicalId);
                if (componentId != null && interfaces != null) {
                    Map<String, Object> attributesMap = componentsProperties.get(componentId);
                    if (attributesMap != null) {
                        Map<String, Object> internalAttributes = (Map<String, Object>) attributesMap.get("InternalAttributes");
                        if (internalAttributes != null) {
                            IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sExtensions, interfaces, IENOXProperty.FORMAT.STRING);
                            if (null != property) {
                                internalAttributes.put(ENOXDeclarations.sExtensions, property);
                            }
                        }
                    }
                }
                else {
                    throw new Exception( "Cannot get interfaces for " + physicalId + ". Corresponding object not found." );
                }
            }//End while
        }
    }

    /**
     *
     * Retrieves components Bounding Box list property values
     *
     * @param context
     *            user context
     * @param componentsPropeties
     *            components Attributes to populate
     * @param mapOfIDs
     *            identifiers to be used to Retrieves navigation data in the database
     * @param webComponentIdentifierSet
     *            Component (navigated) list
     * @throws Exception
     *             whethever an error occurs
     */
    @SuppressWarnings("unchecked")
    private void getBoundingBoxProperties(IENOXContext context, Map<IENOXObjectId, Map<String, Object>> componentsPropeties,
                                          Map<String, IENOXObjectId> mapOfIDs, Set<INavBusObject> webComponentIdentifierSet) throws Exception {
        if (null == context || null == componentsPropeties || null == mapOfIDs || null == webComponentIdentifierSet) {
            throw new Exception("Null argument for getBoundingBoxProperties");
        }
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler = null;
        if (profilerRegistry != null) {
            profiler = profilerRegistry.get(PROFILING_GETBOUNDINGBOXPROPERTIES);
        }

        Context mqlContext = ((ENOPSUContext) context).getSecondaryContext();

        List<String> objectDbIds = new ArrayList<String>();
        // Find corresponding objects and pack their ids in a List
        IPLMDictionaryPublicItf dictioanaryAPI = new IPLMDictionaryPublicFactory().getDictionary();
        for (INavBusObject webComponentIdentifier : webComponentIdentifierSet) {
            Oxid oxid = ((IOxIdentifiable) webComponentIdentifier).getOxid();
            String componentType = oxid.getType();
            boolean isRepref = dictioanaryAPI.getClass(mqlContext, componentType).isKindOf(mqlContext, ENOPSUDeclarations.OOTB_TYPE_VPMREPREFERENCE);
            if(isRepref) {
                String physicalId = oxid.getPhysicalid();
                objectDbIds.add(physicalId);
            }
        }

        if (profiler != null) {
            profiler.startNested(PROFILING_ADK_GETBOUNDINGBOXFROMOBJECTDBIDENTIFIERS);
        }

        // Get Bounding Box values, returned as a Map from physicalid to the six volume coordinates
        Map<String, String[]> resultFromADK = null;
        if (!objectDbIds.isEmpty()) {
            resultFromADK = getBoundingBoxFromObjectDbIdentifiers(mqlContext, objectDbIds);
        }

        if (resultFromADK != null) {

            //Handle the HashMap ordinal return
            Iterator<Map.Entry<String, String[]>> enumeration = resultFromADK.entrySet().iterator();

            while (enumeration.hasNext()) {
                Map.Entry<String, String[]> nextElement =  enumeration.next();
                String physicalId = nextElement.getKey();
                String[] boundingBox = nextElement.getValue();
                IENOXObjectId componentId = mapOfIDs.get(physicalId);
                if (componentId != null && boundingBox != null) {
                    Map<String, Object> attributesMap = componentsPropeties.get(componentId);
                    if (attributesMap != null) {
                        Map<String, Object> internalAttributes = (Map<String, Object>) attributesMap.get("InternalAttributes");
                        if (internalAttributes != null) {
                            IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sBoundingBox, boundingBox, IENOXProperty.FORMAT.STRING);
                            if (null != property) {
                                internalAttributes.put(ENOXDeclarations.sBoundingBox, property);
                            }
                        }
                    }
                }
                else {
                    throw new Exception( "Cannot get Bounding Box for " + physicalId + ". Corresponding object not found." );
                }
            }//End while
        }
    }

    /**
     *
     * Retrieves components "CADExtensionFor3DExpAttributes" list property values
     *
     * @param context
     *            user context
     * @param componentsPropeties
     *            components Attributes to populate
     * @param mapOfIDs
     *            identifiers to be used to Retrieves navigation data in the database
     * @param webComponentIdentifierSet
     *            Component (navigated) list
     * @param listCADExtensionAttr
     *            string list containing attrinbutes denoted by extension
     * @throws Exception
     *             whethever an error occurs
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void getCADExtensionFor3DExpAttributes(IENOXContext context, Map<IENOXObjectId, Map<String, Object>> componentsPropeties,
                                                   Map<String, IENOXObjectId> mapOfIDs, Set<INavBusObject> webComponentIdentifierSet,
                                                   Set<String> listCADExtensionAttr) throws Exception {
        if (null == context || null == componentsPropeties || null == mapOfIDs || null == webComponentIdentifierSet
                || null == listCADExtensionAttr) {
            throw new Exception("Null argument for getCADExtensionAttributes");
        }
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler = null;
        if (profilerRegistry != null) {
            profiler = profilerRegistry.get(PROFILING_GETCADEXTENSIONFOR3DEXPATTRIBUTES);
        }
        Context mqlContext = ((ENOPSUContext) context).getSecondaryContext();

        List<String> objectDbIds = new ArrayList<String>();
        // Find corresponding objects and pack their ids in a List
        IPLMDictionaryPublicItf dictioanaryAPI = new IPLMDictionaryPublicFactory().getDictionary();
        for (INavBusObject webComponentIdentifier : webComponentIdentifierSet) {
            Oxid oxid = ((IOxIdentifiable) webComponentIdentifier).getOxid();
            String componentType = oxid.getType();
            // select CAD Extension Attributes only for parts
            boolean isPart = dictioanaryAPI.isKindOfType(mqlContext, componentType, ENOPSUDeclarations.OOTB_TYPE_VPMREFERENCE);
            if(isPart) {
                String physicalId = oxid.getPhysicalid();
                IENOXObjectId componentId = mapOfIDs.get(physicalId);
                Map<String, Object> attributesMap = componentsPropeties.get(componentId);
                if (attributesMap != null) {
                    Map<String, Object> internalAttributes = (Map<String, Object>) attributesMap.get("InternalAttributes");
                    if (internalAttributes != null) {
                        IENOXProperty prop = (IENOXProperty) internalAttributes.get(ENOXDeclarations.sCADOrigin);
                        if (null != prop) {
                            String val = prop.getPropertyValue();
                            if (null != val) {
                                if (val.isEmpty()) {
                                    objectDbIds.add(physicalId);
                                }
                            }
                        }
                    }
                }
            }
        }
        mlogger.debug("Size of objects to look for CAD Extension attributes: "+objectDbIds.size());

        if (profiler != null) {
            profiler.startNested(PROFILING_ADK_GETCADEXTENSIONATTRIBUTESFROMOBJECTDBIDENTIFIERS);
        }

        // Get CADExtensionFor3DExperience attributes values, returned as a Map from physicalid to the
        // extension attribute values
        Map<String, Map<String, String>> resultFromADK = null;
        if (!objectDbIds.isEmpty()) {
            resultFromADK = getCADExtensionAttributesFromObjectDbIdentifiers(mqlContext, objectDbIds, listCADExtensionAttr);
        }

        if (resultFromADK != null) {
            //Handle the HashMap ordinal return
            Iterator<Map.Entry<String, Map<String, String>>> enumeration = resultFromADK.entrySet().iterator();
            while (enumeration.hasNext()) {
                Map.Entry<String, Map<String, String>> nextElement =  enumeration.next();
                String physicalId = nextElement.getKey();
                Map<String, String> extensionAttrValMap = nextElement.getValue();
                IENOXObjectId componentId = mapOfIDs.get(physicalId);

                if (componentId != null && extensionAttrValMap != null) {
                    Map<String, Object> attributesMap = componentsPropeties.get(componentId);
                    if (attributesMap != null) {
                        Map<String, Object> internalAttributes = (Map<String, Object>) attributesMap.get("InternalAttributes");
                        if (internalAttributes != null) {
                            IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sCADExtensionFor3DExpAttributes, extensionAttrValMap, IENOXProperty.FORMAT.STRING);
                            if (null != property) {
                                internalAttributes.put(ENOXDeclarations.sCADExtensionFor3DExpAttributes, property);
                            }
                        }
                    }
                }
                else {
                    throw new Exception( "Cannot get CAD Extesnion attributes for " + physicalId + ". Corresponding object not found." );
                }
            }//End while
        }
    }

    /**
     *
     * Retrieves components template data list property values
     *
     * @param context
     *            user context
     * @param componentsPropeties
     *            components Attributes to populate
     * @param mapOfIDs
     *            identifiers to be used to Retrieves navigation data in the database
     * @param webComponentIdentifierSet
     *            Component (navigated) list
     * @param attributesToSelect
     *            template attributes to select
     * @throws Exception
     *             whethever an error occurs
     */
    @SuppressWarnings({"unchecked"})
    private void getTemplateProperties(IENOXContext context, Map<IENOXObjectId, Map<String, Object>> componentsPropeties,
                                       Map<String, IENOXObjectId> mapOfIDs,
                                       Set<INavBusObject> webComponentIdentifierSet, Set<String> attributesToSelect) throws Exception {
        if (null == context || null == componentsPropeties || null == mapOfIDs || null == webComponentIdentifierSet || null == attributesToSelect) {
            throw new Exception("Null argument for getTemplateProperties");
        }

        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        if (profilerRegistry != null) {
            profilerRegistry.get(PROFILING_GETTEMPLATEPROPERTIES);
        }

        Context mqlSecondaryContext = ((ENOPSUContext)context).getSecondaryContext();
        IVPLMXCADTemplateNav templateNavigationAPI = ((ENOPSUContext) context).getTemplateNavModeler();

        IPLMDictionaryPublicItf dictioanaryAPI = new IPLMDictionaryPublicFactory().getDictionary();

        List<INavBusObject> navTemplateSet = new ArrayList<INavBusObject>();
        // Filter out template objects and pack them in a List
        for (INavBusObject webComponentIdentifier : webComponentIdentifierSet) {
            Oxid oxid = ((IOxIdentifiable) webComponentIdentifier).getOxid();
            if(dictioanaryAPI.getClass(mqlSecondaryContext, oxid.getType()).isKindOf(mqlSecondaryContext, ENOPSUDeclarations.OOTB_TYPE_TEMPLATE)) {
                navTemplateSet.add(webComponentIdentifier);
            }
        }

        if(!navTemplateSet.isEmpty()) {
            Map<INavBusObject, Map<String, String>> componentsTemplateAttributesMap = templateNavigationAPI.getTemplateAttributes(mqlSecondaryContext, navTemplateSet, attributesToSelect);

            if(componentsTemplateAttributesMap != null) {
                // Loop over them
                for (INavBusObject componentNavBusObject : componentsTemplateAttributesMap.keySet()) {
                    String physicalId = ((IOxIdentifiable)componentNavBusObject).getOxid().getPhysicalid();

                    IENOXObjectId componentId = mapOfIDs.get(physicalId);
                    Map<String, String> componentTemplateAttributesMap = componentsTemplateAttributesMap.get(componentNavBusObject);

                    if(componentId != null && componentTemplateAttributesMap != null) {
                    Map<String, Object> attributesMap = componentsPropeties.get(componentId);
                        if (attributesMap != null) {
                        Map<String, Object> internalAttributes = (Map<String, Object>) attributesMap.get("InternalAttributes");
                        if (internalAttributes != null) {
                            // Encapsulate Template CADInfo as a standard IENOXProperty
                            String templateCADInfo = componentTemplateAttributesMap.get(ENOPSUDeclarations.TEMPLATE_CADINFO);
                            IENOXProperty templateCADInfoProp = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sXCADTemplateCadInfo, templateCADInfo, IENOXProperty.FORMAT.STRING);
                            if (null != templateCADInfoProp) {
                                internalAttributes.put(ENOXDeclarations.sXCADTemplateCadInfo, templateCADInfoProp);
                            }
                            // Encapsulate Template PersistencyType as a standard IENOXProperty
                            String templatePersistencyType = componentTemplateAttributesMap.get(ENOPSUDeclarations.TEMPLATE_PERSISTENCYTYPE);
                            IENOXProperty templatePersistencyTypeProp = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context,
                                    IENOXProperty.TYPE.STRING, ENOXDeclarations.sXCADTemplatePersistencyType, templatePersistencyType, IENOXProperty.FORMAT.STRING);
                            if (null != templatePersistencyTypeProp) {
                                internalAttributes.put(ENOXDeclarations.sXCADTemplatePersistencyType, templatePersistencyTypeProp);
                            }
                        }
                    }
                    }

                }//End for componentsTemplateData
            }
        }
    }


    /**
     *
     * Retrieves per ObjectDbId the Extension Interfaces of objects
     *
     * @param context
     *            user context
     * @param objectDbIdentifiersList
     *           	List of PhysicalIDs
     * @param isRelationship
     *            whether the identifiers are relationships
     * @throws Exception
     *             whatever an error occurs
     */
    @SuppressWarnings({"unused", "unchecked"})
    private Map<String,String[]> getInterfacesFromObjectDbIdentifiers(Context context, List<String> objectDbIdentifiersList, boolean isRelationship) throws Exception {
        if (null == context || null == objectDbIdentifiersList) {
            throw new Exception("Null argument for getInterfacesFromObjectDbIdentifiers");
        }

        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        if (profilerRegistry != null) {
            profilerRegistry.get(PROFILING_ADK_GETINTERFACESFROMOBJECTDBIDENTIFIERS);
        }

        //Initializing the list of attributes to be requested and used
        List<String> requestedAttributesNames = new ArrayList<String>();
        String sRequestedAttribute1 = "interface";
        String sRequestedAttribute2 = "physicalid";
        requestedAttributesNames.add(sRequestedAttribute1);
        requestedAttributesNames.add(sRequestedAttribute2);

        //Copy the Id list
        List<String> idsList = new ArrayList<String>(objectDbIdentifiersList);
        	    
	    StringList requestedAttributes = new StringList();
	    requestedAttributes.add(sRequestedAttribute1);
	    requestedAttributes.add(sRequestedAttribute2);
	    
        Iterator<?> databaseResultsIter = null;

        if (isRelationship) {
            // Fetch Relationship
            RelationshipWithSelectList relData = null;
            relData = Relationship.getSelectRelationshipData(context, idsList.toArray(new String[0]), requestedAttributes,false);
            if(relData != null) {
                databaseResultsIter = relData.iterator();
            }
        }
        else {
            // Or BO
	        BusinessObjectWithSelectList objData = null;
            objData = BusinessObject.getSelectBusinessObjectData(context, idsList.toArray(new String[0]), requestedAttributes,false);
            if(objData != null) {
                databaseResultsIter = objData.iterator();
            }
        }

        //Handle the results
        //The Map to be returned at the end of ADK
        Map<String, String[]> attrValues = new HashMap<String, String[]>();

        if(databaseResultsIter != null) {
            while (databaseResultsIter.hasNext()) {
                // Init the temporary HashMap of this result
                Map<String, String> nextObjectAttributes = null;
                // Check the BusinessObjectWithSelect or the RelationShipWithSelect
                if (isRelationship) {
                    RelationshipWithSelect next = (RelationshipWithSelect) databaseResultsIter.next();
                    if(next != null) {
                        final List<String> selectKeys = next.getSelectKeys();
                        if(selectKeys != null) {
                            final int selectKeysReturnedCount = selectKeys.size();
                            nextObjectAttributes = new HashMap<String, String>(selectKeysReturnedCount);
                            for (int j  = 0 ; j < selectKeysReturnedCount; ++j) {
                                String attrNameInRequestedAttributes = requestedAttributesNames.get(j);
                                String attrNameInAttributes = selectKeys.get(j);
                                String attrValue = next.getSelectData(attrNameInAttributes);
                                if (attrValue == null) {
                                    continue;
                                }
                                nextObjectAttributes.put(attrNameInRequestedAttributes, attrValue);
                            }
                        }
                    }
                }
                else {
                    BusinessObjectWithSelect next = (BusinessObjectWithSelect) databaseResultsIter.next();
                    if(next != null) {
                        final List<String> selectKeys = next.getSelectKeys();
                        if(selectKeys != null) {
                            final int selectKeysReturnedCount = selectKeys.size();
                            if(selectKeysReturnedCount != requestedAttributesNames.size()) throw new Exception("selectKeysReturnedCount size != requestedAttributesNames size ==> some attributes are unkown from the kernel.");
                            nextObjectAttributes = new HashMap<String, String>(selectKeysReturnedCount);
                            for (int j  = 0 ; j < selectKeysReturnedCount; ++j) {
                                String attrNameInRequestedAttributes = requestedAttributesNames.get(j);
                                String attrNameInAttributes = selectKeys.get(j);
                                String attrValue = next.getSelectData(attrNameInAttributes);
                                if (attrValue == null) {
                                    continue;
                                }
                                nextObjectAttributes.put(attrNameInRequestedAttributes, attrValue);
                            }
                        }
                    }
                }

                if (nextObjectAttributes.get(sRequestedAttribute2) != null) {
                    String values = nextObjectAttributes.get(sRequestedAttribute1);
                    // cut the resulting string to array of string separated by the BEL character if there is more than one Ext in interface attr
                    String[] valuesArray = values.split("\u0007");
                    attrValues.put(nextObjectAttributes.get(sRequestedAttribute2), valuesArray);
                }
            }//End of while
        }
        return  attrValues;
    }

    /**
     *
     * Retrieves per ObjectDbId the Bounding Box of objects
     *
     * @param context
     *            user context
     * @param objectDbIdentifiersList
     *            List of PhysicalIDs
     * @throws Exception
     *             whatever an error occurs
     */
    @SuppressWarnings({"unused", "unchecked"})
    private Map<String,String[]> getBoundingBoxFromObjectDbIdentifiers(Context context, List<String> objectDbIdentifiersList) throws Exception {
        if (null == context || null == objectDbIdentifiersList) {
            throw new Exception("Null argument for getBoundingBoxFromProductRepDbIdentifiers");
        }

        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        if (profilerRegistry != null) {
            profilerRegistry.get(PROFILING_ADK_GETBOUNDINGBOXFROMOBJECTDBIDENTIFIERS);
        }

        //Initializing the list of attributes to be requested and used
        List<String> requestedAttributesNames = new ArrayList<String>();
        String sRequestedAttribute1 = "physicalid";
        String sRequestedAttribute2 = "attribute[LPAbstract3DRepReference.V_volume_x1]";
        String sRequestedAttribute3 = "attribute[LPAbstract3DRepReference.V_volume_y1]";
        String sRequestedAttribute4 = "attribute[LPAbstract3DRepReference.V_volume_z1]";
        String sRequestedAttribute5 = "attribute[LPAbstract3DRepReference.V_volume_x2]";
        String sRequestedAttribute6 = "attribute[LPAbstract3DRepReference.V_volume_y2]";
        String sRequestedAttribute7 = "attribute[LPAbstract3DRepReference.V_volume_z2]";
        requestedAttributesNames.add(sRequestedAttribute1);
        requestedAttributesNames.add(sRequestedAttribute2);
        requestedAttributesNames.add(sRequestedAttribute3);
        requestedAttributesNames.add(sRequestedAttribute4);
        requestedAttributesNames.add(sRequestedAttribute5);
        requestedAttributesNames.add(sRequestedAttribute6);
        requestedAttributesNames.add(sRequestedAttribute7);

        //Copy the Id list
        List<String> idsList = new ArrayList<String>(objectDbIdentifiersList);

	    BusinessObjectWithSelectList objData;
	    StringList requestedAttributes=new StringList();
	    requestedAttributes.add(sRequestedAttribute1);
	    requestedAttributes.add(sRequestedAttribute2);
	    requestedAttributes.add(sRequestedAttribute3);
	    requestedAttributes.add(sRequestedAttribute4);
	    requestedAttributes.add(sRequestedAttribute5);
	    requestedAttributes.add(sRequestedAttribute6);
	    requestedAttributes.add(sRequestedAttribute7);
	    
        objData = BusinessObject.getSelectBusinessObjectData(context, idsList.toArray(new String[0]), requestedAttributes,false);
        //Handle the results
        //The Map to be returned at the end of ADK
        Map<String, String[]> attrValues = new HashMap<String, String[]>();

        if (objData != null) {
            for (Iterator<?> databaseResultsIter = objData.iterator(); databaseResultsIter.hasNext();) {
                BusinessObjectWithSelect next = (BusinessObjectWithSelect) databaseResultsIter.next();
                if(next != null) {
                    final List<String> selectKeys = next.getSelectKeys();
                    if(selectKeys != null) {
                        final int selectKeysReturnedCount = selectKeys.size();
                        if(selectKeysReturnedCount != requestedAttributesNames.size()) throw new Exception("selectKeysReturnedCount size != requestedAttributesNames size ==> some attributes are unkown from the kernel.");
                        // Init the temporary HashMap of this result
                        Map<String, String> nextObjectAttributes = new HashMap<String, String>(selectKeysReturnedCount);
                        for (int j  = 0 ; j < selectKeysReturnedCount; ++j) {
                            String attrNameInRequestedAttributes = requestedAttributesNames.get(j);
                            String attrNameInAttributes = selectKeys.get(j);
                            String attrValue = next.getSelectData(attrNameInAttributes);
                            if (attrValue == null) {
                                continue;
                            }
                            nextObjectAttributes.put(attrNameInRequestedAttributes, attrValue);
                        }
                        if (nextObjectAttributes.get(sRequestedAttribute1) != null) {
                            String[] boundingBox = new String[6];
                            boundingBox[0] = nextObjectAttributes.get(sRequestedAttribute2);
                            boundingBox[1] = nextObjectAttributes.get(sRequestedAttribute3);
                            boundingBox[2] = nextObjectAttributes.get(sRequestedAttribute4);
                            boundingBox[3] = nextObjectAttributes.get(sRequestedAttribute5);
                            boundingBox[4] = nextObjectAttributes.get(sRequestedAttribute6);
                            boundingBox[5] = nextObjectAttributes.get(sRequestedAttribute7);
                            attrValues.put(nextObjectAttributes.get(sRequestedAttribute1), boundingBox);
                        }
                    }
                }
            }
        }
        return  attrValues;
    }

	/**
	 * Gets the CAD extension attributes of the given objects.
	 * 
	 * @param pContext             user context
	 * @param objectDbIdentifiers  of the objects we want to get the attributes
	 * @param attributesSymbolicNamesList symbolic names list of the attributes we want to get
	 * @return map with key object physical id and value attributes map
	 * @throws Exception if an argument is null or some attributes are unknown
	 */
	private Map<String, Map<String, String>> getCADExtensionAttributesFromObjectDbIdentifiers(Context pContext,
			List<String> objectDbIdentifiers, Set<String> attributesSymbolicNamesList) throws Exception {
		// Null args
		if (null == pContext || null == objectDbIdentifiers || null == attributesSymbolicNamesList)
			throw new Exception("Null argument for getCADExtensionAttributesFromObjectDbIdentifiers");

		// Profiling
		ProfilerRegistry lProfilerRegistry = ProfilerRegistry.getThreadContextInstance();

		if (null != lProfilerRegistry) {
			lProfilerRegistry.get(PROFILING_ADK_GETCADEXTENSIONATTRIBUTESFROMOBJECTDBIDENTIFIERS);
		}

		// Physical id goes first in both key lists. This list and the StringList below are built
		// from the same unchanged set, so their entries line up index by index.
		List<String> lSelectKeysRequestedOrdered = new ArrayList<>();

		String sSelectKeyPhysicalId = "physicalid";

		lSelectKeysRequestedOrdered.add(sSelectKeyPhysicalId);

		for (Iterator itAttributesNames = attributesSymbolicNamesList.iterator(); itAttributesNames.hasNext();) {
			String emxAttributeName = (String) itAttributesNames.next();
			lSelectKeysRequestedOrdered.add("attribute[" + emxAttributeName + "]");
		}

		// Copy into an ArrayList to convert it to a String[] for the ADK call
		List<String> lObjectDbIdentifiers = new ArrayList<String>(objectDbIdentifiers);

		// Select list for adk
		StringList lSelectKeysRequestedStringList = new StringList();
		// Physical id
		lSelectKeysRequestedStringList.add(sSelectKeyPhysicalId);
		// Attributes symbolic names
		for (Iterator itAttributesNames = attributesSymbolicNamesList.iterator(); itAttributesNames.hasNext();) {
			String emxAttributeName = (String) itAttributesNames.next();
			lSelectKeysRequestedStringList.add("attribute[" + emxAttributeName + "]");
		}

		BusinessObjectWithSelectList lBusinessObjectWithSelectList = BusinessObject
				.getSelectBusinessObjectData(pContext,
						lObjectDbIdentifiers.toArray(new String[] {}), 
						lSelectKeysRequestedStringList, false);

		Map<String, Map<String, String>> lMapHashKeyObjectProperties = new HashMap<String, Map<String, String>>();

		if (null != lBusinessObjectWithSelectList) {

			// Iterate on object information structures
			for (Iterator iterator = lBusinessObjectWithSelectList.iterator(); iterator.hasNext();) {
				BusinessObjectWithSelect objectInfo = (BusinessObjectWithSelect) iterator.next();

				// Object structure, if null just ignore
				if (null != objectInfo) {

					List<String> lSelectKeysSent = objectInfo.getSelectKeys();
					// Keys structure, if null just ignore
					if (lSelectKeysSent != null) {
						int lSelectKeysReturnedCount = lSelectKeysSent.size();
						// If the kernel drops any select key, for example an unknown attribute
						// name, the counts differ. The whole call then fails rather than returning
						// partial results.
						if (lSelectKeysReturnedCount != lSelectKeysRequestedOrdered.size())
							throw new Exception(
									"selectKeysReturnedCount size != requestedAttributesNames size ==> some attributes are unkown from the kernel.");

						Map<String, String> lObjectPropertiesByExpand = new HashMap<String, String>(
								lSelectKeysReturnedCount);

						// Requested and returned keys are paired by position, so the returned keys
						// must come back in request order. The count check above only guards their
						// number.
						for (int i = 0; i < lSelectKeysReturnedCount; i++) {

							String selectKey = lSelectKeysRequestedOrdered.get(i);

							String value = objectInfo.getSelectData(lSelectKeysSent.get(i));
							// Null values are left out, so an attribute with no value ends up
							// mapped to null in the result map below.
							if (null != value) {
								lObjectPropertiesByExpand.put(selectKey, value);

							}
						}

						// Ensure physical id entry not null
						if (lObjectPropertiesByExpand.get(sSelectKeyPhysicalId) != null) {

							Map<String, String> lAttributesMap = new HashMap<String, String>();
							for (Iterator itAttributesNames = attributesSymbolicNamesList
									.iterator(); itAttributesNames.hasNext();) {
								String lAttributeSymbolicName = (String) itAttributesNames
										.next();
								lAttributesMap.put(lAttributeSymbolicName,
										lObjectPropertiesByExpand
												.get("attribute[" + lAttributeSymbolicName
														+ "]"));
							}

							// Results are keyed by physical id. Objects without one are skipped,
							// and two entries with the same physical id keep only the last one.
							lMapHashKeyObjectProperties
									.put(lObjectPropertiesByExpand.get(sSelectKeyPhysicalId),
											lAttributesMap);
						}
					}
				}
			}
		}

		return lMapHashKeyObjectProperties;
	}

	/**
	 * This method returns the classification attributes for a component. They are
	 * found under the Classified item and Subclass children of an object. It
	 * adds the Classification Attributes in a Map and the ClassificationIds in the
	 * Internal attributes
	 * 
	 * @param pENOXContext               context
	 * @param pObjectsById               objects attributes by id
	 * @param pENOXObjectIdsByPhysicalId object ids by physical id
	 * @param pBusObjects                objects
	 * @param pInterfacesNameToCheck     interface names used to filter
	 */
	private void getClassificationAttributes(IENOXContext pENOXContext,
			Map<IENOXObjectId, Map<String, Object>> pObjectsById,
			Map<String, IENOXObjectId> pENOXObjectIdsByPhysicalId,
			Set<INavBusObject> pBusObjects, Set<String> pInterfacesNameToCheck) throws Exception {

		// Interfaces to query, for all the objects
		List<String> sInterfaceNameArray = new ArrayList<String>();

		Set<String> sNamesToKeepAllInterfaces = new HashSet<String>();

		// Kept classified interfaces per object, used at the end to build the ClassificationIds
		// property.
		Map<String /*physicalid*/, List<String> /*interfacenames*/> lHmPhysicalIdsInterface = new HashMap<String, List<String>>();

		//Flag to check (or not) the param
		//If false then we must address all the interfaces
		boolean lbFilterInterfaces = true;

		//If no interface name to check, no filtering
		if(null == pInterfacesNameToCheck || pInterfacesNameToCheck.isEmpty())
			lbFilterInterfaces = false;

		//Secondary context
		Context lContext = ((ENOPSUContext)pENOXContext).getSecondaryContext();

		String lClassifiedItemInterfaceName = "Classified Item";
		String lSubclassInterfaceName = "Subclass";
		String lAttributeInterfaceName = "attribute[mxsysInterface].value";
		String lIdProperty = "id";
		String lNameProperty = "name";
		String lRelPattern = lClassifiedItemInterfaceName + "," + lSubclassInterfaceName;
		SelectList lSlInterfacesSymbolicNames = new SelectList(2);
		//id 
		lSlInterfacesSymbolicNames.add(lIdProperty);
		//name
		lSlInterfacesSymbolicNames.add(lNameProperty);
		lSlInterfacesSymbolicNames.add(lAttributeInterfaceName);

		Set<String> lObjectPhysicalIds = new HashSet<String>();

		// Loop on root object
		for(INavBusObject lCurNavBusObj : pBusObjects) {

			// Get BO id
			String lObjectPhysicalId = ((IOxIdentifiable) lCurNavBusObj).getOxid().getPhysicalid();

			lObjectPhysicalIds.add(lObjectPhysicalId);

			//Classified item interfaces kept for the object
			List<String> lFilterInterfaces = new ArrayList<String>();

			//Interfaces found since the last classified item
			List<String> lAllDirectInterfaces = new ArrayList<String>();
			//Pending classified item interface when filtering
			String sInterface = null;		

			ExpandParams lExpParamsForExtensionAttributes = ExpandParams.getParams()
					.setRelPattern(lRelPattern)	
					.setTypePattern("*")
					.setBusSelects(lSlInterfacesSymbolicNames)
					.setRelSelects(new StringList())//Target side only
					.setGetFrom(false)
					.setGetTo(true)//Target side only
					.setRecurse((short) 0)
					.setLimit((short) 0);

			BusinessObject lObject = new BusinessObject(lObjectPhysicalId);

			boolean lbGetFrom = false;

			//Keep all the interfaces 
			//if we are not filtering
			if(!lbFilterInterfaces)
				lbGetFrom = true;

			// try-with-resources closes the expansion iterator even when an exception leaves the
			// loop.
			try(ExpansionIterator objectExpansion = lObject.getExpansionIterator(lContext, lExpParamsForExtensionAttributes))
			{
				for (Iterator iterator1 = objectExpansion.iterator(); iterator1.hasNext();) {

					RelationshipWithSelect relationshipWithSelect = (RelationshipWithSelect) iterator1.next();

					BusinessObjectWithSelect busWithSelect = relationshipWithSelect
							.getTarget();

					//Get the relationship type
					String tLinkedType = relationshipWithSelect.getTypeName();

					//Get the interface name
					String tLinkedObjectInterfaceName = busWithSelect.getSelectData(lAttributeInterfaceName);

					//Check if it is a Classified Item and if we need to filter the interface
					if (lClassifiedItemInterfaceName.equals(tLinkedType)) {
						// While filtering, each Classified Item link opens a new pending group.
						// Its interface is held in sInterface and the interfaces that follow are
						// buffered in lAllDirectInterfaces, because whether the group is kept is
						// only known once a wanted interface shows up. The result therefore
						// depends on the order in which the expansion returns links.
						if(lbFilterInterfaces)
						{
							//Wait for one of the interfaces to check before keeping this one
							lbGetFrom = false;
							//Empty this one as we are going to get them again
							lAllDirectInterfaces.clear();
							sInterface = tLinkedObjectInterfaceName;							
						}
						else
						{
							// Without a filter, every Classified Item interface is kept for the
							// object.
							lFilterInterfaces.add(tLinkedObjectInterfaceName);	
						}

					}

					if(lbGetFrom)
					{
						sNamesToKeepAllInterfaces.add(tLinkedObjectInterfaceName);
					}
					else
					{
						// The Classified Item interface itself also lands in this buffer, since
						// lbGetFrom was just reset to false above.
						lAllDirectInterfaces.add(tLinkedObjectInterfaceName);
					}

					// A match keeps the pending group: its interface goes to lFilterInterfaces and
					// the buffered names are flushed. The match can be the Classified Item
					// interface itself. lbGetFrom then stays true, so later links go straight to
					// the kept set until the next Classified Item link.
					if (lbFilterInterfaces && pInterfacesNameToCheck.contains(tLinkedObjectInterfaceName)) {							
						//Now keep all the interfaces
						lbGetFrom = true;

						if(null != sInterface && !sInterface.isEmpty())
							lFilterInterfaces.add(sInterface);

						sInterface = null;
						//Add now all the interfaces
						sNamesToKeepAllInterfaces.addAll(lAllDirectInterfaces);
						//Empty this now as we got the data
						lAllDirectInterfaces.clear();
					}

				}	
			}

			// Objects with no kept interface get no entry here. They are not queried below and
			// receive neither ClassificationAttributes nor ClassificationIds.
			if(null != lFilterInterfaces && !lFilterInterfaces.isEmpty())
			{
				//Add the interfaces to query into a global list
				sInterfaceNameArray.addAll(lFilterInterfaces);

				//To keep it under the physical id
				lHmPhysicalIdsInterface.put(lObjectPhysicalId, lFilterInterfaces);
			}

		}// End loop for Interfaces

		//we found some interfaces to get the values of Classification Attributes
		if(!sInterfaceNameArray.isEmpty())
		{
			List<String> lMxsysCommonLibraries = new ArrayList<String>();

			MQLCommand lCommand = new MQLCommand();

			// All interface names of all objects go into a single comma-separated parameter. The
			// list may hold the same name more than once when objects share an interface.
			String lClassificationCSV = String.join(",", sInterfaceNameArray);

			String[] lAddParams = new String[] { lClassificationCSV, "allparents.derived",
					"derived", "name" };

			lCommand.executeCommand(lContext, "list interface $1 select $2 $3 $4 json", lAddParams);

			String lJsonData = lCommand.getResult();	                    

			JsonArray lInterfaces = null;
			JsonReader lJsonReader = null;
			JsonArrayBuilder lJsonBuilder = Json.createArrayBuilder();

			// An empty result leaves no libraries, so no classification attributes or
			// ClassificationIds are added for any object.
			if (null != lJsonData && !lJsonData.isEmpty()) {
				lJsonReader = Json.createReader(new StringReader(lJsonData));
				lInterfaces = lJsonReader.readArray();
				for(int i=0; i < lInterfaces.size(); i++){

					// Each entry of the json output wraps its selected values in a "selectdata"
					// object; only those objects are parsed below.
					lJsonBuilder.add(lInterfaces.getJsonObject(i).getJsonObject("selectdata"));	            		
				}

				lJsonReader.close();
			}

			// Parsing result
			for (JsonValue lJsonValue : lJsonBuilder.build() ) {
				if (lJsonValue.getValueType() == JsonValue.ValueType.OBJECT) {
					JsonObject lFirstResultSet = (JsonObject) lJsonValue;

					for (Map.Entry<String, JsonValue> lPair : lFirstResultSet.entrySet()) {                             
						String lCurKey = lPair.getKey();
						// toString gives the JSON text of the value, so a string keeps its quotes
						// and an array is searched as a whole. The contains check below works on
						// that text.
						String valueOfAttrValue = lPair.getValue().toString();

						//Sanity check
						if(null != valueOfAttrValue && !valueOfAttrValue.equals("") ){

							//Find the interface
							int lIndexInterfaceAttrOpn = lCurKey.indexOf("[");
							int lIndexInterfaceAttrClssngBrk = lCurKey.lastIndexOf("]");

							// Keys without "[", or starting with it, are skipped. For a key
							// "x[Lib]", indexOf gives 1 and lastIndexOf gives 5, so the name taken
							// is "Lib".
							if(lIndexInterfaceAttrOpn > 0){
								//extract the symbolic name of the interface
								String lInterfaceSymbolicName = lCurKey.substring(lIndexInterfaceAttrOpn + 1, lIndexInterfaceAttrClssngBrk);

								// Only interfaces whose selected values mention Classification
								// Attribute Groups are treated as libraries whose attributes are
								// read next.
								if(valueOfAttrValue.contains("Classification Attribute Groups")){
									lMxsysCommonLibraries.add(lInterfaceSymbolicName);
								}
							}                       	
						}

					}
				}
			}

			//We found some common libraries 
			if(!lMxsysCommonLibraries.isEmpty()){

				Set<String> lListAttributesName = new HashSet<String>();
				List<String> lAttributesName = new ArrayList<String>();
				String sInterfaceNameKey = "name";
				String sAttributeNameKey = "attribute.name";
				//Need now to query on it to get the classification attributes
				String attributeTypeKey = "attribute.type";

				MQLCommand lLibraryCommand = new MQLCommand();

				String lLibraryClause = "list interface";
				String[] lLibraryParams = null;

				String lLibrariesCSV = String.join(",", lMxsysCommonLibraries);

				lLibraryParams = (new String[] { lLibrariesCSV, sInterfaceNameKey,
						sAttributeNameKey, attributeTypeKey  });

				lLibraryCommand.executeCommand(lContext,
						lLibraryClause + " $1 select $2 $3 $4 json", lLibraryParams);

				String lLibrariesJsonData = lLibraryCommand.getResult();

				JsonReader lLibrariesJsonReader = null;
				JsonArrayBuilder lLibrariesJsonBuilder = Json.createArrayBuilder();

				if (null != lLibrariesJsonData && !lLibrariesJsonData.isEmpty()) {
					lLibrariesJsonReader = Json.createReader(new StringReader(
							lLibrariesJsonData));
					JsonArray lAllLibraries = lLibrariesJsonReader.readArray();

					for (int i = 0; i < lAllLibraries.size(); i++) {
						lLibrariesJsonBuilder
						.add(lAllLibraries.getJsonObject(i).getJsonObject("selectdata"));

					}

					lLibrariesJsonReader.close();
				}

				// Get all the attribute names of the libraries
				for (JsonValue lJsonValue : lLibrariesJsonBuilder.build()) {

					if (lJsonValue.getValueType() == JsonValue.ValueType.OBJECT) {
						JsonObject lFirstResultSet = (JsonObject) lJsonValue;

						// For each attributes of result
						for (Map.Entry<String, JsonValue> lPair : lFirstResultSet.entrySet()) {                                 
							String lCurKey = lPair.getKey();
							JsonValue lValueOfAttr = lPair.getValue();

							if (null != lValueOfAttr) {
								int i = lCurKey.indexOf("]");

								// A key is used only if it has text after its first "]". For
								// "attribute[Weight].name", "[" is at 9 and "]" at 16 of 22
								// characters, giving "Weight". A key ending in "]" is skipped. The
								// set drops names repeated across libraries or across the name and
								// type keys.
								if (i >= 0 && (i + 1) < lCurKey.length()) {
									String lAttrNameProperty = lCurKey.substring(lCurKey.indexOf("[") + 1, i);
									lListAttributesName.add(lAttrNameProperty);

								}                                
							}
						}
					}
				}

				lAttributesName.addAll(lListAttributesName);

				StringList sSelect = new StringList();

				//Prepare list for the select request
				for (String attrName : lAttributesName) {
					sSelect.add("attribute[" + attrName + "]");
				}

				// Only objects that kept at least one classified interface are queried.
				Set<String> lsInterfacePids = lHmPhysicalIdsInterface.keySet();
				String[] lsInterfaceArrayPhysicalIds = lsInterfacePids.toArray(new String[lsInterfacePids.size()]);

				BusinessObjectWithSelectList lInterfaceInfoList = BusinessObject.getSelectBusinessObjectData(lContext, lsInterfaceArrayPhysicalIds, sSelect);

				// Get the classification attributes of each object
				for (Iterator itInterfaceInfo = lInterfaceInfoList.iterator(); itInterfaceInfo.hasNext();) {

					BusinessObjectWithSelect lOneInterfaceObj = (BusinessObjectWithSelect) itInterfaceInfo.next();

					String lInterfaceObjectPhysicalId = lOneInterfaceObj.getPhysicalId(lContext);

					IENOXObjectId lObjectKeyInTheMap = pENOXObjectIdsByPhysicalId.get(lInterfaceObjectPhysicalId);	            		

					//Found the id in the main Map then update props
					if(null != lObjectKeyInTheMap ){

						Map<String, Object> lAttributes = pObjectsById.get(lObjectKeyInTheMap);

						Map<String, Object> lClassificationAttributes = new HashMap<String, Object>();

						String lAttributeValue = null;

						for (String attributeName : lAttributesName) {

							String lAttributeNameToQuery = "attribute[" + attributeName + "]";

							// Only the first value of each attribute is kept; attributes with no
							// value are left out of the map.
							StringList lAttributeValueList = lOneInterfaceObj.getSelectDataList(lAttributeNameToQuery);

							//Skip empty values
							if(null != lAttributeValueList && !lAttributeValueList.isEmpty() ){	   
								//Classification attributes are single value
								lAttributeValue = lAttributeValueList.get(0);

								lClassificationAttributes.put(attributeName, lAttributeValue);	                    				 
							}	            		

						}

						//Add the classification attributes if any
						if(null != lClassificationAttributes && !lClassificationAttributes.isEmpty()){	            		

							// Replaces any ClassificationAttributes entry already present for the
							// object.
							lAttributes.put("ClassificationAttributes", 
									lClassificationAttributes);	            			
						}

						// The queried ids are this map's keys, so a list is expected here.
						List<String> lClassifiedInterfaces = lHmPhysicalIdsInterface.get(lInterfaceObjectPhysicalId);
						String lsClassificationIds = null;
						String lSeparator = ",";
						// Create ClassificationIds String
						StringBuilder lSbClassificationIds = new StringBuilder();
						// Joins the kept interfaces with commas, for example ["A","B"] gives
						// "A,B".
						for (int i = 0; i < lClassifiedInterfaces.size(); i++) {
							if (i == lClassifiedInterfaces.size() - 1) {
								lSbClassificationIds.append(lClassifiedInterfaces.get(i));
							} else {
								lSbClassificationIds.append(lClassifiedInterfaces.get(i));
								lSbClassificationIds.append(lSeparator);
							}
						}

						lsClassificationIds = lSbClassificationIds.toString();

						// The object's attributes must already hold an InternalAttributes map,
						// since the put below needs it.
						Map<String, IENOXProperty> lInternalAttributes = (Map<String, IENOXProperty>)lAttributes.get("InternalAttributes");

						IENOXProperty.TYPE type = IENOXProperty.TYPE.STRING;
						IENOXProperty.FORMAT format = IENOXProperty.FORMAT.STRING;

						IENOXProperty lPropCreated  = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, pENOXContext,type,
								"ClassificationIds", lsClassificationIds, format);

						lInternalAttributes.put("ClassificationIds", lPropCreated );
						pObjectsById.put(lObjectKeyInTheMap, lAttributes);
					}
				}
			}
		}
	}

	/**
	 * Adds the computed attributes (created by, released by, released at, EA
	 * attributes) of the drawings to their internal attributes.
	 * 
	 * @param pENOXContext               context
	 * @param pObjectsById               objects attributes by id
	 * @param pENOXObjectIdsByPhysicalId object ids by physical id
	 * @param pBusObjects                objects
	 * @throws Exception if an argument is null
	 */
	private void getComputedAttributes(IENOXContext pENOXContext, Map<IENOXObjectId, Map<String, Object>> pObjectsById,
			Map<String, IENOXObjectId> pENOXObjectIdsByPhysicalId, Set<INavBusObject> pBusObjects)
			throws Exception {

		// Null args
		if (null == pENOXContext || null == pObjectsById || null == pENOXObjectIdsByPhysicalId)
			throw new Exception("Null argument for getComputedAttributes");

		// Profiling
		ProfilerRegistry lProfilerRegistry = ProfilerRegistry.getThreadContextInstance();

		if (null != lProfilerRegistry) {
			lProfilerRegistry.get(PROFILING_GETCOMPUTEDATTRIBUTES);
		}

		// Drawings pid list
		List<String> lDrawingsOids = new ArrayList<String>();

		// Parsing to find drawings
		for (INavBusObject curNavBusObj : pBusObjects) {

			// Get BO id
			Oxid lObjectId = ((IOxIdentifiable) curNavBusObj).getOxid();

			// Objects without an Oxid are skipped.
			if (null != lObjectId) {

				// Type
				String lObjectType = lObjectId.getType();

				// Drawing
				if (lObjectType
						.equals(ENOPSUDeclarations.OOTB_TYPE_DRAWING)) {

					lDrawingsOids.add(lObjectId.getPhysicalid());

				}
			}

		}

		// Initialization
		Map<String, Map<String, String>> lComputedAttributes = null;

		// Any valid drawings?
		if (null != lDrawingsOids && !lDrawingsOids.isEmpty()) {

			mlogger.info("Get Computed attributes with Pids : " + lDrawingsOids);

			// Call in superclass
			lComputedAttributes = super.getComputedAttributes(pENOXContext, lDrawingsOids);
		}

		// Drawing computedAttributes
		if (null != lComputedAttributes && !lComputedAttributes.isEmpty()) {

			for (Map.Entry<String, Map<String, String>> lCurrentEntry : lComputedAttributes
					.entrySet()) {

				// temp object id
				String lObjectPid = lCurrentEntry.getKey();

				// Computed attributes returned by superclass
				Map<String, String> lComputedAttributesFromSuperClass = lCurrentEntry.getValue();

				// Id used as key of the objects map
				IENOXObjectId lCompleteId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, lObjectPid);

				// Retrieve attributes of lID
				Map<String, Object> lAttributesFromTargetedId = pObjectsById.get(lCompleteId);

				Map<String, IENOXProperty> lInternalAttributes = null;
				if (null != lAttributesFromTargetedId) {

					// Internal
					lInternalAttributes = (Map<String, IENOXProperty>) lAttributesFromTargetedId
							.get("InternalAttributes");

				}

				// ComputedAttributes not null and not empty and internal not
				// null and not empty
				if (null != lComputedAttributesFromSuperClass
						&& !lComputedAttributesFromSuperClass.isEmpty()
						&& null != lInternalAttributes && !lInternalAttributes.isEmpty()) {

					// CreatedBy
					IENOXProperty lPropCreatedBy = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, pENOXContext,
							IENOXProperty.TYPE.PERSON, ENOXDeclarations.sCreatedBy,
							lComputedAttributesFromSuperClass.get(ENOXDeclarations.sCreatedBy), IENOXProperty.FORMAT.TRIGRAM);
					mlogger.debug("\t\t\t\t\t\tComputed attribute Created By : "+lComputedAttributesFromSuperClass.get(ENOXDeclarations.sCreatedBy));
					if (null != lPropCreatedBy) {
						lInternalAttributes.put(ENOXDeclarations.sCreatedBy, lPropCreatedBy);
					}

					// ReleasedBy
					IENOXProperty lPropReleasedBy = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, pENOXContext,
							IENOXProperty.TYPE.PERSON, ENOXDeclarations.sReleasedBy,
							lComputedAttributesFromSuperClass.get(ENOXDeclarations.sReleasedBy), IENOXProperty.FORMAT.TRIGRAM);
					mlogger.debug("\t\t\t\t\t\tComputed attribute Released By : "+lComputedAttributesFromSuperClass.get(ENOXDeclarations.sReleasedBy));
					if (null != lPropReleasedBy) {
						lInternalAttributes.put(ENOXDeclarations.sReleasedBy, lPropReleasedBy);
					}

					// ReleasedAt
					String lReleasedDate = lComputedAttributesFromSuperClass.get(ENOXDeclarations.sReleasedAt);
					DateFormatUtil.getGenericDateFormat();
					IENOXProperty lPropReleasedAt = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, pENOXContext,
							IENOXProperty.TYPE.DATE, ENOXDeclarations.sReleasedAt,
							lComputedAttributesFromSuperClass.get(ENOXDeclarations.sReleasedAt), IENOXProperty.FORMAT.MILLISECOND);
					mlogger.debug("\t\t\t\t\t\tComputed attribute Created By : "+lComputedAttributesFromSuperClass.get(ENOXDeclarations.sReleasedAt));
					if (null != lPropReleasedAt) {
						lInternalAttributes.put(ENOXDeclarations.sReleasedAt, lPropReleasedAt);
					}

					// Gather EA attributes if necessary
					String computed_EAAttributes = lComputedAttributesFromSuperClass
							.get(ENOXDeclarations.sEAAttributes);

					// EA attributes are added only when the superclass returned them.
					if (null != computed_EAAttributes) {
						IENOXProperty lPropEAAttributes = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, pENOXContext,
								IENOXProperty.TYPE.STRING, ENOXDeclarations.sEAAttributes,
								computed_EAAttributes,
								IENOXProperty.FORMAT.STRING);

						mlogger.debug("\t\t\t\t\t\tComputed attribute EA  : "+lComputedAttributesFromSuperClass.get(ENOXDeclarations.sEAAttributes));
						if (null != lPropEAAttributes) {
							lInternalAttributes.put(ENOXDeclarations.sEAAttributes, lPropEAAttributes);
						}
					}

				} else {
					mlogger.debug("No Computed Property to add.  lComputedAttributes : " + lComputedAttributesFromSuperClass+", ### lInternalAttributes : "+lInternalAttributes);
				}
			}
		}
	}

	/**
	 * Adds the IP protection attributes of the objects to their internal
	 * attributes, using the export control component when it is installed.
	 * 
	 * @param pENOXContext               context
	 * @param pObjectsById               objects attributes by id
	 * @param pENOXObjectIdsByPhysicalId object ids by physical id
	 * @param pBusObjects                objects
	 * @throws Exception if an argument is null
	 */
	private void getIPProtectionAttributes(IENOXContext pENOXContext,
			Map<IENOXObjectId, Map<String, Object>> pObjectsById,
			Map<String, IENOXObjectId> pENOXObjectIdsByPhysicalId,
			Set<INavBusObject> pBusObjects) throws Exception {

		// Null args
		if (null == pENOXContext || null == pObjectsById || null == pENOXObjectIdsByPhysicalId
				)
			throw new Exception("Null argument for getIPProtectionAttributes");

		// Profiling
		ProfilerRegistry lProfilerRegistry = ProfilerRegistry.getThreadContextInstance();

		if (null != lProfilerRegistry) {
			lProfilerRegistry.get(PROFILING_GETIPPROTECTIONATTRIBUTES);
		}

		// Objects pid list
		Set<String> lObjectsOids = new HashSet<String>();

		// Collect the physical ids
		for (INavBusObject curNavBusObj : pBusObjects) {

			// Get BO id
			Oxid lObjectId = ((IOxIdentifiable) curNavBusObj).getOxid();

			// Objects without an Oxid are skipped, and the set drops repeated physical ids.
			if (null != lObjectId) {

				lObjectsOids.add(lObjectId.getPhysicalid());

			}

		}

		// Initialization
		Map<String, Map<String, String>> lProtectionAttributes = null;

		// Any valid objects?
		if (null != lObjectsOids && !lObjectsOids.isEmpty()) {

			mlogger.info("Get IP Protection attributes with Pids : " + lObjectsOids);

			// Call in Export control framework class, loaded by reflection
			try {
				// The export control class is looked up by name, so this code runs without it.
				// When it is absent, the catch records an error and no protection attributes are
				// added.
				Class<?> lProtectionClass = Class
						.forName("com.matrixone.apps.exportcontrol.util.ExportControlUtil");

				// Create instance
				Object lProtectionInstance = lProtectionClass.newInstance();

				String lProtectionMethod = "getProtectionAttributes";
				Class<?> lProtectionMethodParamTypes[] = new Class<?>[2];
				// getMethod matches parameter types exactly, so the target must declare (Context,
				// Set), not subtypes of them.
				lProtectionMethodParamTypes[0] = Class.forName("matrix.db.Context");
				lProtectionMethodParamTypes[1] = Class.forName("java.util.Set");

				Method getProtectionAttributesMethod = lProtectionClass
						.getMethod(lProtectionMethod, lProtectionMethodParamTypes);

				Object lProtectionMethodParams[] = new Object[2];
				lProtectionMethodParams[0] = ((ENOPSUContext) pENOXContext).getSecondaryContext();
				lProtectionMethodParams[1] = lObjectsOids;

				mlogger.debug("\t\t\t\tInvoke getProtectionAttributes() from class ExportControlUtil");
				lProtectionAttributes = (Map<String, Map<String, String>>) getProtectionAttributesMethod
						.invoke(lProtectionInstance, lProtectionMethodParams);
			} catch(Exception e) {
				// An exception thrown inside the invoked method arrives wrapped in an
				// InvocationTargetException, whose own message is usually null, so the cause's
				// message is used.
				String lMessage = e.getMessage();
				if (null == lMessage) {
					Throwable lCause = e.getCause();
					if (null != lCause) {
						lMessage = lCause.getMessage();
					}
				}

				ENOXError lNewError = new ENOXError();
				lNewError.setFunctionalAction(ENOXDeclarations.sErrorGetIPProtectionAttributes);

				((ENOPSUContext) pENOXContext).addError(lNewError);

				// A missing class or method gets a fixed installation message and no object ids.
				// Any other failure carries its message and all queried physical ids.
				if ((e instanceof ClassNotFoundException) || (e instanceof NoSuchMethodException)) {
					lNewError.setMessage(ENOXDeclarations.sErrorComponentNotOrBadInstalled);

					if (mlogger.isTraceEnabled()) {
						mlogger.trace("\t\t\t\t#### New error found getting IP Protection attributes .... ");
						mlogger.trace("\t\t\t\tMessage : Class or Method not found: " + lMessage);
					}
				} else {
					lNewError.setMessage(lMessage);
					lNewError.setObjectRelatedIdentifierPath(new ArrayList<String>(lObjectsOids));

					if (mlogger.isTraceEnabled()) {
						mlogger.trace("\t\t\t\t#### New error found getting IP Protection attributes .... ");
						mlogger.trace("\t\t\t\tMessage : " + lMessage);
					}
				}

			}
		}

		// Any protection attributes?
		if (null != lProtectionAttributes && !lProtectionAttributes.isEmpty()) {

			// Iterating through information
			for (Map.Entry<String, Map<String, String>> lCurrentEntry : lProtectionAttributes
					.entrySet()) {

				// temp object id
				String lObjectPid = lCurrentEntry.getKey();

				// Protection attributes returned by the export control class
				Map<String, String> lProtectionAttributesFromExportControl = lCurrentEntry.getValue();

				// Id used as key of the objects map
				IENOXObjectId lCompleteId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, lObjectPid);

				// Retrieve attributes of lID
				Map<String, Object> lAttributesFromTargetedId = pObjectsById.get(lCompleteId);

				// Attributes are found only when the id rebuilt from the physical id matches a key
				// of pObjectsById; otherwise nothing is added for that entry.
				Map<String, IENOXProperty> lInternalAttributes = null;
				if (null != lAttributesFromTargetedId) {

					// Internal
					lInternalAttributes = (Map<String, IENOXProperty>) lAttributesFromTargetedId
							.get("InternalAttributes");

				}

				// Protection attributes not null and not empty and internal not
				// null and not empty
				if (null != lProtectionAttributesFromExportControl
						&& !lProtectionAttributesFromExportControl.isEmpty() && null != lInternalAttributes
						&& !lInternalAttributes.isEmpty()) {

					// Only the process access classification value is copied, as the
					// ExcProtectionExists property.
					if (lProtectionAttributesFromExportControl.containsKey(ENOPSUDeclarations.PROCESS_ACCESS_CLASSIFICATION)) {
						// ExcProtectionExists
						IENOXProperty lPropExcProtectionExists = ENOXServicesProvider.createProperty(
								ENOXDeclarations.sENOPSUModelName, pENOXContext, IENOXProperty.TYPE.STRING,
								ENOXDeclarations.sExcProtectionExists,
								lProtectionAttributesFromExportControl
										.get(ENOPSUDeclarations.PROCESS_ACCESS_CLASSIFICATION),
								IENOXProperty.FORMAT.STRING);

						if (null != lPropExcProtectionExists) {
							lInternalAttributes.put(ENOXDeclarations.sExcProtectionExists,
									lPropExcProtectionExists);
						}
					}

				} else {
					mlogger.debug("No IP Protection Property to add.  IPProtectionAttributes : " + lProtectionAttributesFromExportControl+", ### lInternalAttributes : "+lInternalAttributes);
				}

			}

		}
	}	

	/**
	 * Adds folder/bookmark and library properties to the "InternalAttributes" map of each navbus
	 * found in ioNavBusInfos. Only the null checks below are made, and iNavBusObjects and
	 * iRequestedAttributeKeys must be non-null too.
	 */
	private void getLibrariesAndBookmarks(IENOXContext iContext, Map<IENOXObjectId, Map<String, Object>> ioNavBusInfos, Map<String, IENOXObjectId> iNavbusIdsByPids, Set<INavBusObject> iNavBusObjects, Set<String> iRequestedAttributeKeys) throws Exception {
		if (null == iContext || null == ioNavBusInfos || null == iNavbusIdsByPids) {
			throw new Exception("Null argument for getLibrariesAndBookmarks");
		}
		
		// Every INavBusObject must be an IOxIdentifiable. Objects without an Oxid are skipped, and
		// duplicate pids are queried once.
		String[] pids = iNavBusObjects.stream().map(IOxIdentifiable.class::cast).map(IOxIdentifiable::getOxid).filter(Predicate.not(Objects::isNull)).map(Oxid::getPhysicalid).distinct().toArray(String[]::new);
		
		mlogger.entry("getLibrariesAndBookmarks", "pids=", pids, "requestedAttributes=", iRequestedAttributeKeys);
		
		Pair<Map<String, List<String>>, Map<String, List<String>>> pair = getLibrariesAndBookmarksPids(iContext, pids, iRequestedAttributeKeys);
		Map<String, List<String>> bookmarksByPid = pair.getKey();
		Map<String, List<String>> classifsByPid = pair.getValue();
		
		// Parents for all objects are loaded in one batch on distinct pids, so a folder or class
		// shared by several objects is fetched once.
		Map<String, HierarchicalStructure> bookmarksInfos = getBookmarksInfos(iContext, bookmarksByPid.values().stream().flatMap(Collection::stream).distinct().toArray(String[]::new));
		Map<String, HierarchicalStructure> classifsInfos = getClassifsInfos(iContext, classifsByPid.values().stream().flatMap(Collection::stream).distinct().toArray(String[]::new));
		
		for (String pid : pids) {
			// A pid with no matching navbus entry is logged and skipped, not treated as an error.
			Map<String, Object> infos = ioNavBusInfos.get(iNavbusIdsByPids.get(pid));
			
			if (null == infos) {
				mlogger.warn("Requested navbus {} not found in returned map", pid);
				continue;
			}
			
			// An existing InternalAttributes map is reused, so properties already in it are kept
			// unless the same key is written below.
			Map<String, IENOXProperty> properties = (Map<String, IENOXProperty>) infos.computeIfAbsent("InternalAttributes", s -> new HashMap<>());

			List<String> bookmarks = bookmarksByPid.get(pid);
			List<String> classifs = classifsByPid.get(pid);
			
			mlogger.trace("{}: bookmarks={}, classifications={}", pid, bookmarks, classifs);
			
			if (null != bookmarks) {
				addBookmarkProperties(iContext, bookmarks, bookmarksInfos, iRequestedAttributeKeys, properties);
			}
			
			if (null != classifs) {
				addClassificationProperties(iContext, classifs, classifsInfos, properties, iRequestedAttributeKeys);
			}
		}
		
		mlogger.exit();
	}
	
	/**
	 * Returns (bookmarks by pid, classifications by pid). A relationship is selected only when one
	 * of its attribute names is requested. Pids with no values are left out, so a missing key
	 * means "none".
	 */
	private Pair<Map<String, List<String>>, Map<String, List<String>>> getLibrariesAndBookmarksPids(IENOXContext iContext, String[] iPids, Set<String> iRequestedAttributes) throws MatrixException {
		Map<String, List<String>> bookmarksByPid = new HashMap<>();
		Map<String, List<String>> classifsByPid = new HashMap<>();
		
		String physicalIdSelect = "physicalid";
		String bookmarksSelect = "to[Vaulted Objects].from.physicalid";
		String definitionClassifsSelect = "to[Classified Item].from.physicalid";
		String categorizationClassifsSelect = "to[Standard Classified Item].from.physicalid";
		
		List<String> selects = new ArrayList<>();
		selects.add(physicalIdSelect);
		if (iRequestedAttributes.contains(ENOPSUDeclarations.FOLDER_ATTR_NAME) || iRequestedAttributes.contains(ENOPSUDeclarations.BOOKMARKS_ATTR_NAME)) {
			selects.add(bookmarksSelect);
		}
		if (iRequestedAttributes.contains(ENOPSUDeclarations.LIBRARY_ATTR_NAME) || iRequestedAttributes.contains(ENOPSUDeclarations.LIBRARIES_ATTR_NAME)) {
			selects.add(definitionClassifsSelect);
			selects.add(categorizationClassifsSelect);
		}
		
		QueryParams queryParams = QueryParams.getParams();
		queryParams.setIds(iPids);
		queryParams.setSelectStatements(selects);
		
		// The cast requires iContext to be an ENOPSUContext. Queries run in its secondary context.
		try (QueryIterator iter = queryParams.exec(((ENOPSUContext) iContext).getSecondaryContext())) {
			for (BusinessObjectWithSelect vpmNode : iter) {
				String pid = vpmNode.getSelectData(physicalIdSelect);
				List<String> bookmarks = vpmNode.getSelectDataList(bookmarksSelect);
				StringList definitionClassifs = vpmNode.getSelectDataList(definitionClassifsSelect);
				StringList categorizationClassifs = vpmNode.getSelectDataList(categorizationClassifsSelect);
				
				mlogger.trace("{}: bookmarks={}, definition classifs={}, categorization classifs={}", pid, bookmarks, definitionClassifs, categorizationClassifs);
				
				if (null != bookmarks && !bookmarks.isEmpty()) {
					bookmarksByPid.put(pid, bookmarks);
				}
				
				// Definition classifications come before categorization ones. Duplicates between
				// the two are kept.
				List<String> classifs = new ArrayList<>();
				if (null != definitionClassifs) {
					classifs.addAll(definitionClassifs);
				}
				if (null != categorizationClassifs) {
					classifs.addAll(categorizationClassifs);
				}
				
				if (!classifs.isEmpty()) {
					classifsByPid.put(pid, classifs);
				}
			}
		}
		
		return Pair.make(bookmarksByPid, classifsByPid);
	}
	
	private Map<String, HierarchicalStructure> getBookmarksInfos(IENOXContext iContext, String[] iPids) throws MatrixException {
		mlogger.entry("getBookmarksInfos", "pids=", (Object[]) iPids);
		
		Map<String, HierarchicalStructure> bookmarkInfos = new HashMap<>();
		// A folder's parent comes from either the Data Vaults or the Sub Vaults relationship.
		getHierarchicalStructuresInfos(iContext, iPids, List.of("to[Data Vaults].from.physicalid", "to[Sub Vaults].from.physicalid"), bookmarkInfos);
		
		mlogger.exit(bookmarkInfos);
		return bookmarkInfos;
	}
	
	private Map<String, HierarchicalStructure> getClassifsInfos(IENOXContext iContext, String[] iPids) throws MatrixException {
		mlogger.entry("getClassifsInfos", "pids=", (Object[]) iPids);
		
		Map<String, HierarchicalStructure> infos = new HashMap<>();
		getHierarchicalStructuresInfos(iContext, iPids, List.of("to[Subclass].from.physicalid"), infos);
		
		mlogger.exit(infos);
		return infos;
	}
	
	/**
	 * Loads the title and parent of each pid into ioInfos, then recursively loads any missing
	 * ancestors. Parent links therefore lead to cached structures only. An empty pid array returns
	 * at once without querying.
	 */
	private void getHierarchicalStructuresInfos(IENOXContext iContext, String[] iPids, List<String> iSelectParentPid, Map<String, HierarchicalStructure> ioInfos) throws MatrixException {
		mlogger.entry("getHierarchicalStructuresInfos", "pids=", (Object[]) iPids, "selectParentPid=", iSelectParentPid, "cache=", ioInfos);
		
		if (iPids.length == 0) {
			mlogger.exit();
			return;
		}
		
		Map<HierarchicalStructure, String> parentPids = new HashMap<>();
		
		String physicalIdSelect = "physicalid";
		String titleSelect = "attribute[Title]";
		
		List<String> selects = new ArrayList<>();
		selects.add(physicalIdSelect);
		selects.add(titleSelect);
		selects.addAll(iSelectParentPid);
		
		QueryParams queryParams = QueryParams.getParams();
		queryParams.setIds(iPids);
		queryParams.setSelectStatements(selects);
		try (QueryIterator iter = queryParams.exec(((ENOPSUContext) iContext).getSecondaryContext())) {
			for (BusinessObjectWithSelect vpmNode : iter) {
				String pid = vpmNode.getSelectData(physicalIdSelect);
				String title = vpmNode.getSelectData(titleSelect);
				// Only one parent is kept per structure. Null and blank select values are ignored,
				// and no parent means the structure is a root.
				String parentPid = iSelectParentPid.stream().map(vpmNode::getSelectData).filter(Predicate.not(Objects::isNull)).filter(Predicate.not(String::isBlank)).findAny().orElse(null);
				
				mlogger.trace("Hierarchical structure {}: Title='{}', parentPid ='{}'", pid, title, parentPid);
				
				HierarchicalStructure info = new HierarchicalStructure(title, pid);
				ioInfos.put(pid, info);
				
				if (null != parentPid) {
					parentPids.put(info, parentPid);
				}
			}
		}
		
		// Only parents not already in the cache are fetched, so the recursion ends once every
		// reachable parent has been seen. Cyclic parent links also terminate, because a pid
		// already in ioInfos is never queried again.
		String[] missingParentPids = parentPids.values().stream().filter(Predicate.not(ioInfos::containsKey)).distinct().toArray(String[]::new);
		
		if (missingParentPids.length > 0) {
			getHierarchicalStructuresInfos(iContext, missingParentPids, iSelectParentPid, ioInfos);
		}
		
		// Links are set only after the recursive call, so parent entries exist by then. A parent
		// the query did not return (for example, one not visible to the secondary context) is set
		// to null, and that structure is treated as a root.
		for (Map.Entry<HierarchicalStructure, String> entry : parentPids.entrySet()) {
			entry.getKey().setParent(ioInfos.get(entry.getValue()));
		}
		
		mlogger.exit(ioInfos);
	}
	
	private void addBookmarkProperties(IENOXContext iContext, List<String> iBookmarkPids, Map<String, HierarchicalStructure> iBookmarksInfos, Set<String> iRequestedAttributes, Map<String, IENOXProperty> oProperties) throws Exception {
		addHierarchicalStructureProperties(iContext, iBookmarkPids, iBookmarksInfos, oProperties, iRequestedAttributes, ENOXDeclarations.sFolder, ENOXDeclarations.sBookmarks);
	}
	
	private void addClassificationProperties(IENOXContext iContext, List<String> iClassifPids, Map<String, HierarchicalStructure> iClassifsInfos, Map<String, IENOXProperty> oProperties, Set<String> iRequestedAttributes) throws Exception {
		addHierarchicalStructureProperties(iContext, iClassifPids, iClassifsInfos, oProperties, iRequestedAttributes, ENOXDeclarations.sLibrary, ENOXDeclarations.sLibraries);
	}
	
	/**
	 * Every pid in iPids must have an entry in iInfos. Titles and paths are comma-joined in iPids
	 * order. Each property is added only if its mapped attribute name was requested and
	 * createProperty returned non-null.
	 */
	private void addHierarchicalStructureProperties(IENOXContext iContext, List<String> iPids, Map<String, HierarchicalStructure> iInfos, Map<String, IENOXProperty> oProperties, Set<String> iRequestedAttributes, String iTitleAttribute, String iPathAttribute) throws Exception {
		List<String> titles = new ArrayList<>();
		List<String> paths = new ArrayList<>();
		
		for (String pid : iPids) {
			HierarchicalStructure item = iInfos.get(pid);
			
			titles.add(item.getTitle());
			paths.add(item.getPath());
		}
		
		if (iRequestedAttributes.contains(ENOPSUDictionary.PSU_ATTR_NAMES.get(iTitleAttribute))) {
			mlogger.trace("{}={}", iTitleAttribute, titles);
			
			String value = String.join(",", titles);
			IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iContext, IENOXProperty.TYPE.STRING, iTitleAttribute, value, IENOXProperty.FORMAT.STRING);
			
			if (null != property) {
				oProperties.put(iTitleAttribute, property);
			}
		}
		
		if (iRequestedAttributes.contains(ENOPSUDictionary.PSU_ATTR_NAMES.get(iPathAttribute))) {
			mlogger.trace("{}={}", iPathAttribute, paths);
			
			String value = String.join(",", paths);
			IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iContext, IENOXProperty.TYPE.STRING, iPathAttribute, value, IENOXProperty.FORMAT.STRING);
			
			if (null != property) {
				oProperties.put(iPathAttribute, property);
			}
		}
	}
	
	/**
	 * Results are matched to the input ids by position, so the query must return rows in the order
	 * of publicIds. Each id gets NEW, NOACCESS, EXIST or NOMODIFY.
	 */
	public Map<IENOXObjectId, String> getObjectsStatus(IENOXContext iContext, List<IENOXObjectId> iObjectIdList) throws Exception {
		
		Context secondaryContext = ((ENOPSUContext) iContext).getSecondaryContext();
		Map<IENOXObjectId, String> statusObjects = new HashMap<IENOXObjectId, String>();
		
		String[] publicIds = new String[iObjectIdList.size()];
		
		for(int i=0; i<iObjectIdList.size();i++) {
			publicIds[i] = iObjectIdList.get(i).getPublicId();
		}
		
		

		String physicalIdAttr = null;
		
		List<String> selects = new ArrayList<>();
		selects.add("physicalid");
		selects.add("current.access[show]");
		selects.add("current.access[read]");
		selects.add("current.access[modify]");
		
		try {
			
			BusinessObjectWithSelectList businessObjectWithSelectList = BusinessObject.getSelectBusinessObjectData(secondaryContext, publicIds,
					StringList.create(selects));
			int index = 0;
			for (BusinessObjectWithSelect businessObjectWithSelect : businessObjectWithSelectList) {
				
				physicalIdAttr = businessObjectWithSelect.getSelectData(selects.get(0));
				
				String showAccessAttr = businessObjectWithSelect.getSelectData(selects.get(1));
				
				String readAccessAttr = businessObjectWithSelect.getSelectData(selects.get(2));
				
				String modifyAccessAttr = businessObjectWithSelect.getSelectData(selects.get(3));
				
				
				// A missing physicalid or missing show/read access means no readable object was
				// found, and this is reported as NEW.
				if(null==physicalIdAttr || null == showAccessAttr || null == readAccessAttr) {
					statusObjects.put(iObjectIdList.get(index), "NEW");
	
				}
				else if(showAccessAttr.isEmpty() || readAccessAttr.isEmpty()) {
					statusObjects.put(iObjectIdList.get(index), "NEW");
	
				}
				else if(showAccessAttr.contains("DENIED") || showAccessAttr.contains("FALSE") || readAccessAttr.contains("DENIED") || readAccessAttr.contains("FALSE")) {
					statusObjects.put(iObjectIdList.get(index), "NOACCESS");
	
				}
				else {
					statusObjects.put(iObjectIdList.get(index), "EXIST");
					// NOMODIFY replaces EXIST for the same id, so an object is never reported with
					// both.
					if(modifyAccessAttr.contains("DENIED") || modifyAccessAttr.contains("FALSE")) {
						statusObjects.put(iObjectIdList.get(index), "NOMODIFY");
						
					}
					
				}
				index++;
			}
			return statusObjects;

		}
		catch (Exception e) {
			// The stack trace is printed and the same exception is rethrown, so callers still
			// receive it.
			e.printStackTrace();
			throw e;
		}		
	}
	
    /**
     * Maps part ids to shape ids. The key is built from the returned physicalid, not taken from
     * the input id object.
     */
    public Map<IENOXComponentId,IENOXComponentId> get3DShapeOf3DPart (IENOXContext iContext, List<IENOXComponentId> iComponent3DPartid) throws Exception {
		
    	Context secondaryContext = ((ENOPSUContext)iContext).getSecondaryContext();
    	Map<IENOXComponentId,IENOXComponentId> component3DPartshapes = new HashMap<IENOXComponentId,IENOXComponentId>();
		
		String[] publicIds = new String[iComponent3DPartid.size()];
		
		for(int i=0; i<iComponent3DPartid.size();i++) {
			publicIds[i] = iComponent3DPartid.get(i).getPublicId();
		}
		
		String physicalIdAttr = null;
		
		List<String> selects = new ArrayList<>();
		selects.add("physicalid");
		selects.add("from[VPMRepInstance].to.physicalid");
		
		try {
			
			BusinessObjectWithSelectList businessObjectWithSelectList = BusinessObject.getSelectBusinessObjectData(secondaryContext, publicIds,
					StringList.create(selects));
			int index = 0;
			for (BusinessObjectWithSelect businessObjectWithSelect : businessObjectWithSelectList) {
				
				physicalIdAttr = businessObjectWithSelect.getSelectData(selects.get(0));
				
				String representationIdAttr = businessObjectWithSelect.getSelectData(selects.get(1));
				
				IENOXComponentId partId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, physicalIdAttr);
				IENOXComponentId shapeId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,representationIdAttr);
				component3DPartshapes.put(partId,shapeId);
				index++;
			}
			return component3DPartshapes;

		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}
    
    /**
     * Builds one access map per input id, matched by result position like getObjectsStatus.
     * Objects that were not found get only the "new" flag. Readable objects get the full set of
     * access, reservation and change-action entries.
     */
    public Map<IENOXObjectId, Map<String,String>> getObjectsAccess(IENOXContext iContext, List<IENOXObjectId> iObjectIdList) throws Exception {
		
		Context secondaryContext = ((ENOPSUContext) iContext).getSecondaryContext();
		Map<IENOXObjectId, Map<String,String>> objectsAccess = new HashMap<IENOXObjectId, Map<String,String>>();
		
		String[] publicIds = new String[iObjectIdList.size()];
		
		for(int i=0; i<iObjectIdList.size();i++) {
			publicIds[i] = iObjectIdList.get(i).getPublicId();
		}

		String physicalIdAttr = null;
		String changeIdAttr = null;
		String showAccessAttr = null;
		String readAccessAttr = null;
		String modifyAccessAttr = null;
		String majorReviseAccessAttr = null;
		String copyAccessAttr = null;
		String checkoutAccessAttr = null;
		String reservedAttr = null;
		String reservedByAttr = null;
		String reviseAccessAttr = null;
		
		List<String> selects = new ArrayList<>();
		selects.add("physicalid");
		selects.add("current.access[show]");
		selects.add("current.access[read]");
		selects.add("current.access[modify]");
		selects.add("current.access[majorrevise]");
		selects.add("current.access[create]");
		selects.add("current.access[checkout]");
		selects.add("reserved");
		selects.add("reservedby");
		selects.add("attribute[Change Id]");
		selects.add("current.access[revise]");
		
		
		try {
			
			BusinessObjectWithSelectList businessObjectWithSelectList = BusinessObject.getSelectBusinessObjectData(secondaryContext, publicIds,
					StringList.create(selects));
			int index = 0;
			for (BusinessObjectWithSelect businessObjectWithSelect : businessObjectWithSelectList) {
				
				Map<String,String> accessMap = new HashMap<String,String>();
						
				objectsAccess.put(iObjectIdList.get(index), accessMap);
				
				physicalIdAttr = businessObjectWithSelect.getSelectData(selects.get(0));
				
				showAccessAttr = businessObjectWithSelect.getSelectData(selects.get(1));
				
				readAccessAttr = businessObjectWithSelect.getSelectData(selects.get(2));
				
				modifyAccessAttr = businessObjectWithSelect.getSelectData(selects.get(3));
				
				majorReviseAccessAttr = businessObjectWithSelect.getSelectData(selects.get(4));
				
				copyAccessAttr = businessObjectWithSelect.getSelectData(selects.get(5));
				
				checkoutAccessAttr = businessObjectWithSelect.getSelectData(selects.get(6));
				
				reservedAttr = businessObjectWithSelect.getSelectData(selects.get(7));
				
				reservedByAttr = businessObjectWithSelect.getSelectData(selects.get(8));
				
				changeIdAttr = businessObjectWithSelect.getSelectData(selects.get(9));
				reviseAccessAttr = businessObjectWithSelect.getSelectData(selects.get(10));
				
				mlogger.debug("object : " + physicalIdAttr + ", current.access[majorrevise] : " + majorReviseAccessAttr);
				mlogger.debug("object : " + physicalIdAttr + ", current.access[revise] : " + reviseAccessAttr);
				
				if(null==physicalIdAttr || null == showAccessAttr || null == readAccessAttr) {
					
					accessMap.put(ENOXDeclarations.sStatusNewValue, ENOXDeclarations.sTrue);
				}
				else if(showAccessAttr.isEmpty() || readAccessAttr.isEmpty()) {
					
					accessMap.put(ENOXDeclarations.sStatusNewValue, ENOXDeclarations.sTrue);
				}
				else {
					
					accessMap.put(ENOXDeclarations.sStatusShowAccessValue, null!=showAccessAttr?showAccessAttr:ENOXDeclarations.sEmpty);
					accessMap.put(ENOXDeclarations.sStatusReadAccessValue, null!=readAccessAttr?readAccessAttr:ENOXDeclarations.sEmpty);
					accessMap.put(ENOXDeclarations.sStatusModifyAccessValue, null!=modifyAccessAttr?modifyAccessAttr:ENOXDeclarations.sEmpty);
					// Precedence here groups as (major && true) || (revise && true). Either flag
					// "true" (any case) gives TRUE. Both present but neither true gives the empty
					// value. Any missing flag gives FALSE. For example, "FALSE"/"FALSE" gives
					// empty, while "FALSE"/null gives FALSE.
					if(null!=majorReviseAccessAttr && majorReviseAccessAttr.equalsIgnoreCase("true")||null!=reviseAccessAttr && reviseAccessAttr.equalsIgnoreCase("true")) {
						accessMap.put(ENOXDeclarations.sStatusReviseAccessValue, "TRUE");
					}else if((null!=majorReviseAccessAttr) && (null!=reviseAccessAttr)){
						accessMap.put(ENOXDeclarations.sStatusReviseAccessValue, ENOXDeclarations.sEmpty);
					}else {
						accessMap.put(ENOXDeclarations.sStatusReviseAccessValue, "FALSE");
					}
					mlogger.debug("object : " + physicalIdAttr + ", accessmap(ENOXDeclarations.sStatusReviseAccessValue) : " + accessMap.get(ENOXDeclarations.sStatusReviseAccessValue));
					// Copy access is always reported as true, whatever the object's access.
					accessMap.put(ENOXDeclarations.sStatusCopyAccessValue, ENOXDeclarations.sTrue);
					accessMap.put(ENOXDeclarations.sStatusCheckoutAccessValue, null!=checkoutAccessAttr?checkoutAccessAttr:ENOXDeclarations.sEmpty);
					accessMap.put(ENOXDeclarations.sStatusReservedValue, null!=reservedAttr?reservedAttr:ENOXDeclarations.sEmpty);
					accessMap.put(ENOXDeclarations.sStatusReservedByValue, null!=reservedByAttr?reservedByAttr:ENOXDeclarations.sEmpty);
					
					//displays true if an object is a part of a change action
					String cATitle = null;
					// A non-empty Change Id marks the object as being under a change action. Its
					// Synopsis attribute is then looked up to use as the title.
					if(null==changeIdAttr || changeIdAttr.isEmpty()) {
						accessMap.put(ENOXDeclarations.sStatusUnderCAValue, ENOXDeclarations.sFalse);
						accessMap.put(ENOXDeclarations.sStatusCATitleValue, ENOXDeclarations.sEmpty);
					}else {
						accessMap.put(ENOXDeclarations.sStatusUnderCAValue, ENOXDeclarations.sTrue);
						MQLCommand mqlCmd = new MQLCommand();
						String mqlQuery = "print bus $1 select $2 dump $3";
						// Values are passed as $1..$3 parameters instead of being concatenated
						// into the command. If the command reports an error or prints nothing, the
						// title stays empty.
						mqlCmd.executeCommand(secondaryContext,mqlQuery,new String[] {changeIdAttr,"attribute[Synopsis]", "|"});
					    if (mqlCmd.getError().isEmpty()) {
					    	String results = mqlCmd.getResult();
							if(null!=results && !results.isEmpty()) {
								cATitle = results.trim();
							}
						}
					
						if(null==cATitle || cATitle.isEmpty()) {
							accessMap.put(ENOXDeclarations.sStatusCATitleValue, ENOXDeclarations.sEmpty);
						}else {
							accessMap.put(ENOXDeclarations.sStatusCATitleValue, cATitle);
						}
						
					}
					
				}
				index++;
			}
			return objectsAccess;

		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}		
	}

	@Override
	public Map<IENOXComponentId, List<Map<String, String>>> getFolderInfo(IENOXContext context,
			final List<IENOXComponentId> componentIds) throws Exception {

		Map<IENOXComponentId, List<Map<String, String>>> folderInfosBatch = new HashMap<IENOXComponentId, List<Map<String, String>>>();
		
		try {
			// An empty list is rejected rather than answered with an empty map.
			if (componentIds.isEmpty())
				throw new Exception("List of IENOXComponentId empty.");
			String[] objectIdList = new String[componentIds.size()];
			Map<String, IENOXComponentId> idComponentMap = new HashMap<String, IENOXComponentId>();
			for(int i=0; i< componentIds.size(); i++){
				IENOXComponentId pluginId = componentIds.get(i);
				String sObjectId = pluginId.getPublicId() ;
				objectIdList[i] = sObjectId;
				idComponentMap.put(sObjectId, pluginId);
			}

			StringList queryFolder = new StringList(); // Selectables for the object id and its containing folders

			String objectIdParameter = "physicalid";
			String folderIdParameter = "to[Vaulted Objects].from.physicalid";
			String folderTitleParameter = "to[Vaulted Objects].from.attribute[Title]";
			String folderNameParameter = "to[Vaulted Objects].from.name";

			queryFolder.add( objectIdParameter ); 
			queryFolder.add( folderIdParameter );
			queryFolder.add( folderTitleParameter);
			queryFolder.add( folderNameParameter );
			
			// Only an ENOPSUContext is accepted here; any other IENOXContext fails the cast. The
			// query runs under its secondary context.
			BusinessObjectWithSelectList bols =
					BusinessObject.getSelectBusinessObjectData(((ENOPSUContext)context).getSecondaryContext(), objectIdList, queryFolder);
			for(BusinessObjectWithSelect bol : bols){
				StringList objectIds = bol.getSelectDataList(queryFolder.get(0));
				StringList folderIds = bol.getSelectDataList(queryFolder.get(1));
				StringList folderTitles = bol.getSelectDataList(queryFolder.get(2));
				StringList folderNames = bol.getSelectDataList(queryFolder.get(3));

				// An object missing any of the four selections gets no entry in the result, so
				// callers must expect absent keys.
				if(null != objectIds && null != folderIds && null != folderTitles && null != folderNames){
					String sObjectId = objectIds.get(0); // Each result belongs to a single object, so it has one physicalid
					List<Map<String, String>> folderInfos = new ArrayList<Map<String, String>>();
					// The folder id, title and name lists are read at the same index, which relies
					// on each folder yielding exactly one value in each list, in the same order.
					for(int i=0; folderIds.size() > i; i++){
						String folderId = folderIds.get(i);
						String title = folderTitles.get(i);
						// An empty Title falls back to the folder name.
						if(title.isEmpty()){
							title = folderNames.get(i);
						}
						
						mlogger.debug("#### For Object : {} one Folder found : {}, {}", sObjectId, folderId, title);
						
						Map<String, String> folderInfo = new HashMap<String, String>();
						folderInfo.put(ENOXDeclarations.sFolderId, folderId);
						folderInfo.put(ENOXDeclarations.sFolderLabel, title);
						folderInfos.add(folderInfo);
					}
					// Duplicate public ids collapse to one key in idComponentMap, so the result
					// holds one entry per distinct object, keyed by the last component id passed
					// for it.
					folderInfosBatch.put(idComponentMap.get(sObjectId), folderInfos);
				}
			}			

			return folderInfosBatch;

		} catch (Exception exception) {
			// The trace is printed and the same exception is rethrown, so callers still see the
			// failure.
			exception.printStackTrace();
			throw exception;
		}
	}

	/**
	 * Returns the stamp of each given object that has a non-empty stamp.
	 * 
	 * @param iContext
	 * @param iObjectIds 
	 * @return Map<IENOXObjectId, String> 
	 * @throws Exception
	 */
	public Map<IENOXObjectId, String> getObjectsStamps(final IENOXContext iContext,final List<IENOXObjectId> iObjectIds)
		throws Exception
  {

    List<String> objectIds = new ArrayList<String>();
    List<String> componentDbIds = new ArrayList<String>();
    List<String> relDbIds = new ArrayList<String>();

    Map<IENOXObjectId,String> stampsByObjectId = new HashMap<IENOXObjectId,String>();

    for(IENOXObjectId iObjectId : iObjectIds)
      {
        String objectId = iObjectId.getPublicId();
        objectIds.add(objectId);

        if(iObjectId instanceof IENOXComponentId)
          {
            componentDbIds.add(objectId);
          }
        // An id that is neither a component nor an instance or dependency link is never queried
        // and never appears in the result.
        if ((iObjectId instanceof IENOXInstanceId) || (iObjectId instanceof IENOXDependencyLinkId)) {
          relDbIds.add(objectId);
        }
      }

    Map<String,Map<String,String>> compObjLockedStampMap = getStampsAndLockStatusFromCompDbIdentifiers(((ENOPSUContext)iContext).getSecondaryContext(), componentDbIds);

    Map<String,Map<String,String>> relObjLockedStampMap = getStampsAndLockStatusFromRelDbIdentifiers(((ENOPSUContext)iContext).getSecondaryContext(),relDbIds);

    Map<String,Map<String,String>> objLockedStampMap = new HashMap<String,Map<String,String>>(compObjLockedStampMap);
    // Relationship results are added last, so they replace a component result that has the same
    // id.
    objLockedStampMap.putAll(relObjLockedStampMap);

    for(Map.Entry<String, Map<String,String>> entry: objLockedStampMap.entrySet()) {
      String objectId = entry.getKey();
      Map<String, String> data_s = entry.getValue();	   
      String ENOPSUStamp = data_s.get(ENOPSUDeclarations.CESTAMP_ATTR_NAME);

      if(null != ENOPSUStamp && ! ENOPSUStamp.isEmpty()) {
        // indexOf returns the first match, so if the same public id was passed twice, only its
        // first IENOXObjectId receives the stamp. Objects whose stamp is null or empty get no
        // entry at all.
        stampsByObjectId.put(iObjectIds.get(objectIds.indexOf(objectId)),ENOPSUStamp);
      }
    }

    return stampsByObjectId;
  }

	@Override
	public String getCADOriginFromCADTool(String sCADTool) throws Exception {
		String sOrigin = ENOPSUDictionary.getCADOrigin(sCADTool);
		// An unknown CAD tool fails here instead of returning null to the caller.
		if(sOrigin ==null) {
			throw new Exception("Cannot determine CAD Origin");
		}
		return sOrigin;
	}

  /**
   * Asks the dictionary whether iSubType is a kind of iSuperType. A null argument, a missing
   * dictionary or an unknown subtype throws rather than returning false.
   */
  private boolean isKindOf(Context iContext, String iSuperType, String iSubType) throws Exception
      {
        boolean lReturnValue = false;
        if(null != iContext && null != iSuperType && null != iSubType) {
          IPLMDictionaryPublicFactory dictionaryFactory = new IPLMDictionaryPublicFactory();
          IPLMDictionaryPublicItf dictionary = dictionaryFactory.getDictionary();
          if(null != dictionary) {
            IPLMDictionaryPublicEntityItf subTypeClass = dictionary.getClass(iContext,iSubType);
            if(null != subTypeClass) {
              lReturnValue = subTypeClass.isKindOf(iContext, iSuperType);
            } else {
              throw new Exception("Internal Error : type "+iSubType+" is not found in the dictionary");
            }
          } else {
            throw new Exception("Internal Error : cannot get dictionary factory");
          }
        } else {
          throw new Exception( "Invalid (i.e. null) Input Parameter iContext : "+iContext+", iSuperType:"+iSuperType+",iSubType"+iSubType);
        }
        return lReturnValue;
      }


	/**
	 * Expand in context with Default expand result
	 * 
	 * @param iENOXContext
	 *            ENOX Context
	 * @param iExpandLevel
	 *            the expand level
	 * @param iPathList
	 *            the input list of paths to expand
	 * @param iParameters
	 *            optional expand parameters
	 * @return the expanded nodes and paths, or null on invalid input
	 * @throws Exception
	 */
	@Override
	public IENOXExpandResult lightExpandInContext(IENOXContext iENOXContext, int iExpandLevel, List<List<IENOXObjectId>> iPathList, Map<String, Object> iParameters)
			throws Exception {

		mlogger.entry("iExpandLevel=", iExpandLevel, "iPathList=", iPathList, "iParameters=", iParameters);

		ENOXExpandResult lExpandResult = null;
		boolean lFilterNotInCad;

		// -1 is accepted as a level; anything below it, or a null context or path list, returns
		// null instead of throwing.
		if (null == iENOXContext || iExpandLevel < -1 || null == iPathList)
			return null;

		// Cast context
		if (!(iENOXContext instanceof com.lanvebex.enopsu.common.services.implementation.ENOPSUContext))
			return null;

		// The secondary context is used for every navigation call, and errors are later added
		// through the ENOPSUContext cast.
		Context lDSTContext = ((com.lanvebex.enopsu.common.services.implementation.ENOPSUContext) iENOXContext).getSecondaryContext();

		// Get Filter parameter
		if (null != iParameters && iParameters.containsKey("FitlerNotInCAD"))
			lFilterNotInCad = true;
		else
			lFilterNotInCad = false;

		if (mlogger.isDebugEnabled()) {
			mlogger.debug("\t\t\t\t\t#### Entering ENOPSUNavigationServices::lightExpandInContext ... ");
			mlogger.debug("\t\t\t\t\t\tInput Expand level is : " + iExpandLevel);
			if (iPathList != null) {
				mlogger.debug("\t\t\t\t\t\tInput Paths number is : " + iPathList.size());
			}
		}

		ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
		if (registry != null) {
			registry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_LIGHTEXPANDINCONTEXT_BULK);
		}

		Map<String, String> lMapNodePidToLId = new HashMap<String, String>();
		Map<String, IENOXObjectId> lMapNodePidToENOXId = new HashMap<String, IENOXObjectId>();
		List<IENOXPath> lResultPaths = new ArrayList<IENOXPath>();
		Map<String, IENOXNode> lNodes = new HashMap<String, IENOXNode>();

		List<List<Oxid>> lInputOxids = new ArrayList<List<Oxid>>();

		int i = 0;
		IOxidService lOxidService = IdentificationServicesProvider.getOxidService();
		List<List<INavBus>> lPathsA = new ArrayList<List<INavBus>>();

		Map<List<INavBus>, List<IENOXObjectId>> lPathInstWithENOXId = new HashMap<List<INavBus>, List<IENOXObjectId>>();
		List<String> pidSET = new LinkedList<String>();
		Map<List<INavBus>, Boolean> lMapPathsToGet3DShape = new HashMap<List<INavBus>, Boolean>();
		Context lFC = null;

		// Log Input Roots ENOX_Component in Trace mode
		mlogger.trace("\t\t\t\t\t\tInput Roots ENOXComponent are: ");
		if (iPathList != null) {
			for (List<IENOXObjectId> lENOXPath : iPathList) {
				i = 0;
				List<String> linstDbIdSet = new LinkedList<String>();
				List<Oxid> lVPM = new LinkedList<Oxid>();
				Map<String, List<String>> lMapType2PIds = new HashMap<String, List<String>>();
				List<INavBus> lPath = new LinkedList<INavBus>();

				// Contextual navigation case support : path of length 1 containing only ENOXComponent id
				if (lENOXPath.size() == 1 && lENOXPath.get(0) instanceof IENOXComponentId) {
					pidSET.add(lENOXPath.get(0).getPublicId());
					lMapNodePidToENOXId.put(lENOXPath.get(0).getPublicId(), lENOXPath.get(0));
					continue;
				}
				for (i = 0; i < lENOXPath.size(); i++) {
					IENOXObjectId lENOXId = lENOXPath.get(i);

					// Input paths alternate object and connection ids, so only odd positions are
					// kept. For [r0,i1,r1,i2,r2] only i1 and i2 are resolved.
					if (i % 2 != 0) {
						linstDbIdSet.add(lENOXId.getPublicId());
					}

				}

				// A path with no odd-position ids, such as an empty path or a single non-component
				// id, adds nothing and is not expanded.
				if (!linstDbIdSet.isEmpty()) {
					mlogger.trace("\tlinstDbIdSet size\t\t\t\t\t" + linstDbIdSet.size());
					List<Oxid> lECMGenPids = null;
					try {
						// A frame context is opened for each lookup and shut down in finally,
						// which also runs on continue and break.
						lFC = lDSTContext.getFrameContext();
						lECMGenPids = lOxidService.getOxidsFromPids(lFC, linstDbIdSet);

					} catch (Exception e) {
						mlogger.error("[Exception] raised during retrieve of OxIds from PIds : {}", e.getMessage());

						// Best Effort feature : add an error to the ENOXContext
						// and go on or get out of loop
						e.printStackTrace();
						ENOXError fail = new ENOXError();
						fail.setFunctionalAction(ENOXDeclarations.sErrorRetrieveObject);

						List<String> ids = new ArrayList<>();
						for (IENOXObjectId path : lENOXPath) {
							ids.add(path.getPublicId());
						}
						fail.setObjectRelatedIdentifierPath(ids);
						fail.setMessage(e.getMessage());
						((ENOPSUContext) iENOXContext).addError(fail);

						// With Expand_PartialAnswer set to true, the error is recorded and only
						// this path is skipped. Otherwise the loop stops, but the method still
						// goes on to build a result from what was collected before the failure.
						// The value must be a Boolean.
						if (iParameters != null
								&& iParameters.containsKey(ENOXDeclarations.Expand_PartialAnswer) && ((Boolean) iParameters.get(ENOXDeclarations.Expand_PartialAnswer))) {
							// continue to next treat and compute next upcoming
							// query nodes
							mlogger.info("Expand partial answerr is expected => to continue");
							continue;
						} else {
							mlogger.info("Expand partial answerr is NOT expected => to break");
							break;
						}
					} finally {
						if (lFC != null) {
							lFC.shutdown();
						}
					}

					lInputOxids.add(lECMGenPids);

					// This path holds connections only, so it starts with an INavBusConnection,
					// which later selects the occurrence expand.
					for (Oxid lVPMRef : lECMGenPids) {
						// Build Initial path from Context path
						lPath.add(mNavBusProvider.createNavBusConnection(lDSTContext, lVPMRef));

					}
					lPathsA.add(lPath);

					// The map is keyed by list equality, so lPath must not change after insertion,
					// or lookups will miss.
					lPathInstWithENOXId.put(lPath, lENOXPath);

					if (iParameters != null && iParameters.containsKey(ENOXDeclarations.RETRIEVE_3DShapesOf3DParts)) {
						// This map is keyed by the caller's original id path, so it is looked up
						// with lENOXPath. Only true flags are recorded.
						Map<List<IENOXObjectId>, Boolean> lPath2Get3DShapes = (Map<List<IENOXObjectId>, Boolean>) iParameters
								.get(ENOXDeclarations.RETRIEVE_3DShapesOf3DParts);
						if (lPath2Get3DShapes.containsKey(lENOXPath) && lPath2Get3DShapes.get(lENOXPath))
							lMapPathsToGet3DShape.put(lPath, lPath2Get3DShapes.get(lENOXPath));
					}

				}

			}
		}

		List<String> linstDbIdSetA = new ArrayList(pidSET);

		// Retrieve Oxids of the input components, setting aside the filter components
		List<Oxid> lBulkENOXComp = new ArrayList<Oxid>();
		List<String> lTypeFilterPids = new ArrayList<String>();

		for (String lPid : linstDbIdSetA) {
			try {

				lFC = lDSTContext.getFrameContext();
				Oxid lComp = lOxidService.getOxidFromPid(lFC, lPid);
				// Filter components are not expanded. They are returned later as one-node paths.
				if (lComp.getType().equalsIgnoreCase(ENOPSUDeclarations.OOTB_TYPE_FILTER)) {
					lTypeFilterPids.add(lPid);
					continue;
				}

				lBulkENOXComp.add(lComp);
			} catch (Exception e) {
				mlogger.error("[Exception] as Component does not exist {}", e.getMessage());

				e.printStackTrace();
				ENOXError fail = new ENOXError();
				fail.setFunctionalAction(ENOXDeclarations.sErrorRetrieveObject);

				List<String> ids = new ArrayList<>();

				ids.add(lPid);

				fail.setObjectRelatedIdentifierPath(ids);
				fail.setMessage(e.getMessage());
				((ENOPSUContext) iENOXContext).addError(fail);

				if (iParameters != null
						&& iParameters.containsKey(ENOXDeclarations.Expand_PartialAnswer) && ((Boolean) iParameters.get(ENOXDeclarations.Expand_PartialAnswer))) {
					// continue to next treat and compute next upcoming query
					// nodes
					mlogger.info("Expand partial answerr is expected => to continue");
					continue;
				} else {
					mlogger.info("Expand partial answerr is NOT expected => to break");
					break;
				}

			} finally {
				if (lFC != null) {
					lFC.shutdown();
				}
			}
		}

		for (Oxid lENOXId : lBulkENOXComp) {

			INavBusObject lParentNode = mNavBusProvider.createNavBusObject(lDSTContext, lENOXId);

			List<INavBus> lS = new ArrayList<INavBus>();
			lS.add(lParentNode);
			lPathsA.add(lS);
			String lPidST = lENOXId.getPhysicalid();

			// Compute Local id from Pid
			if (!lMapNodePidToLId.containsKey(lPidST)) {
				// Local ids are sequential decimal strings taken from the map size, so the nth
				// distinct physical id gets "n-1". Entries must never be removed from
				// lMapNodePidToLId, or ids would repeat.
				String lLocId = Integer.toString(lMapNodePidToLId.size());
				lMapNodePidToLId.put(lPidST, lLocId);
				// Create node
				String lType = lENOXId.getType();

				Map<String, IENOXProperty> lMaNPrps = new HashMap<String, IENOXProperty>();
				IENOXProperty lProp = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iENOXContext, IENOXProperty.TYPE.STRING,
						ENOXDeclarations.sRealType, lType, IENOXProperty.FORMAT.STRING);
				lMaNPrps.put(ENOXDeclarations.sRealType, lProp);

				// The node keeps the caller's ENOX id, looked up by the Oxid's physical id. This
				// relies on that physical id equalling the public id queued for the component.
				lNodes.put(lLocId, new com.lanvebex.enox.common.services.itf.utility.ENOXNode(lMapNodePidToENOXId.get(lPidST), lLocId,
						lMaNPrps));

				if (mlogger.isTraceEnabled()) {
					mlogger.trace("\t\t\t\t\t\t\tAdd Root of type {} to list of nodes ... size of node map is: {} ", lType, lNodes.size());
				}

			}

			// Record the 3D shape flag given for this root component
			if (null != iParameters && iParameters.containsKey(ENOXDeclarations.RETRIEVE_3DShapesOf3DParts)) {
				Map<List<IENOXObjectId>, Boolean> lPath2Get3DShapes = (Map<List<IENOXObjectId>, Boolean>) iParameters
						.get(ENOXDeclarations.RETRIEVE_3DShapesOf3DParts);

				// For a root component the key is rebuilt as a one-element component-id list. It
				// only matches if the caller used that same form as key.
				IENOXComponentId lTmpENOXComId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, lPidST);

				List<IENOXObjectId> listENOXId = new ArrayList<IENOXObjectId>();
				listENOXId.add(lTmpENOXComId);
				if (lPath2Get3DShapes.containsKey(listENOXId)) {
					lMapPathsToGet3DShape.put(lS, lPath2Get3DShapes.get(listENOXId));
				}
			}
		}

		List<List<INavBus>> lAllNavBusPaths = new ArrayList<List<INavBus>>();
		Map<String, Boolean> uniquePaths = new HashMap<String, Boolean>();

		// Level 0 means no expand. An object root is kept as it is. A connection path is rebuilt
		// into an object/connection path and must match the caller's path, otherwise it throws
		// even in partial mode.
		for (List<INavBus> lPthToExp : lPathsA) {

			INavBusTree lExpandTree = null;

			if (iExpandLevel == 0 && (lPthToExp.get(0) instanceof INavBusObject)) {
				if (!isExpandUniquePaths) {
					lAllNavBusPaths.add(lPthToExp);
				} else {

					ValidatePathNoDuplicate(iENOXContext, lPthToExp, lPathInstWithENOXId, uniquePaths, lMapNodePidToLId, lNodes);
				}

				continue;
			} else if (iExpandLevel == 0 && (lPthToExp.get(0) instanceof INavBusConnection)) {
				if (!isExpandUniquePaths) {
					List<INavBusObject> lMinusNode = (List<INavBusObject>) mPrdXCADOpenServices.getPrefixFromOccurences(lDSTContext, lPthToExp);
					INavBusObject lINavBusObject = (INavBusObject) mPrdXCADOpenServices.getLeafNodeFromOccurences(lDSTContext, lPthToExp);
					List<IENOXObjectId> originalPath = lPathInstWithENOXId.get(lPthToExp);
					List<INavBus> newStyleNavPath = buildPathFromPrefixAndLeaf(lMinusNode, lINavBusObject, lPthToExp);
					if (builtPathIsValid(newStyleNavPath, originalPath)) {
						lAllNavBusPaths.add(newStyleNavPath);
					} else {
						throw new Exception("Invalid Input Path");
					}
				} else {

					ValidatePathNoDuplicate(iENOXContext, lPthToExp, lPathInstWithENOXId, uniquePaths, lMapNodePidToLId, lNodes);
				}

				continue;
			}

			// An expand level of -1 is passed to the expand services as 0
			int lExpandLevel = iExpandLevel;
			try {
				if (iExpandLevel == -1)
					lExpandLevel = 0;

				// This filter is only used in the connection branch below.
				String tmpFilter = "";
				if (null != iParameters && iParameters.containsKey("FitlerNotInCAD")) {
					tmpFilter = "where 'type.kindof[Raw_Material]!=\"TRUE\"'";

				}
				if (lPthToExp.get(0) instanceof INavBusConnection) {
					mlogger.debug("expand XCAD Product Structure called with expand Path input ");
					lExpandTree = mPrdXCADOpenServices.expandXCADProductStructure(lDSTContext, lPthToExp, null, (short) lExpandLevel, tmpFilter, "",
							Arrays.asList(ENOPSUDeclarations.OOTB_TYPE_VPMREFERENCE, ENOPSUDeclarations.OOTB_TYPE_VPMREPREFERENCE),
							Arrays.asList(ENOPSUDeclarations.OOTB_TYPE_VPMINSTANCE, ENOPSUDeclarations.OOTB_TYPE_VPMREPINSTANCE));
				} else {
					// A true flag for this path selects the reduced profile and
					// expandProductStructure starting from the first object, without the type
					// filter.
					if (lMapPathsToGet3DShape.isEmpty() == false && lMapPathsToGet3DShape.containsKey(lPthToExp)
							&& lMapPathsToGet3DShape.get(lPthToExp)) {
						mlogger.debug("expand XCAD Product Structure called : deactivate 3DSHapes ");
						IExpandProfile reducedExpandProfile = mProductExpandProfileFactory.getProductExpandProfile((short) lExpandLevel, "", "", "",
								Arrays.asList(ENOPSUDeclarations.OOTB_TYPE_VPMINSTANCE, ENOPSUDeclarations.OOTB_TYPE_VPMREPINSTANCE),
								Arrays.asList(ENOPSUDeclarations.OOTB_TYPE_VPMREFERENCE, ENOPSUDeclarations.OOTB_TYPE_VPMREPREFERENCE));

						List<INavBusObject> lMinusNode = mPrdXCADOpenServices.getPrefixFromOccurences(lDSTContext, lPthToExp);
						lExpandTree = mPrdXCADOpenServices.expandProductStructure(lDSTContext, (INavBusObject) lPthToExp.get(0), lMinusNode,
								reducedExpandProfile);
					} else {
						mlogger.debug("expand XCAD Product Structure called : activate 3DSHapes ");
						lExpandTree = mPrdXCADOpenServices.expandXCADProductStructure(lDSTContext, lPthToExp, null, lExpandLevel);

					}

				}
			} catch (Exception e) {
				mlogger.error("[Exception] is thrown during call of expandXCADProductStructure with message e: {}", e.getMessage());
				e.printStackTrace();
				// Best Effort feature : add an error to the ENOXContext
				// and go on, or propagate the exception
				if (iParameters != null
						&& iParameters.containsKey(ENOXDeclarations.Expand_PartialAnswer) && ((Boolean) iParameters.get(ENOXDeclarations.Expand_PartialAnswer))) {
					// continue to next treat and compute next upcoming
					// query nodes
					mlogger.info("Expand partial answerr is expected => to continue");
					// Add error to Context with all nodes from current
					// path
					ENOXError error = new ENOXError();
					error.setFunctionalAction(ENOXDeclarations.sErrorExpandPruductStructure);
					error.setMessage(e.getMessage());
					List<String> lPathId = new ArrayList<String>();

					for (INavBus xnb : lPthToExp) {
						lPathId.add(((IOxIdentifiable) xnb).getOxid().getPhysicalid());
					}
					error.setObjectRelatedIdentifierPath(lPathId);
					((ENOPSUContext) iENOXContext).addError(error);

					continue;

				} else {

					mlogger.error("[Exception] is thrown during call of expandXCADProductStructure => propagate exception {} ", e.getMessage());
					throw e;
				}
			}

			if (lExpandTree != null) {
				INavBusObject lRoot = lExpandTree.getTreeRoot();

				// The root can be null when the expand filters out everything, as for a filtered
				// 3D shape.
				if (lRoot == null) {
					mlogger.debug("Tree root is null. For example 3DShape of 3DPart which is filtered."); 
					continue;
				}

				List<INavBus> lCurrentPath = new ArrayList<INavBus>();
				lCurrentPath.add(lRoot);

				// The root's id, not its physical id, seeds the set passed to the child traversal.
				String rootPid = ((IOxIdentifiable) lRoot).getOxid().getId();

				// Scan the tree from its root
				Set<String> lPidsToProcess = new HashSet<String>();

				if (!isExpandUniquePaths) {
					lPidsToProcess.add(rootPid);
					mlogger.trace("lAllNavBusPaths before : {}", lAllNavBusPaths);

					lAllNavBusPaths.addAll(
							CompletePathsWithChildren(iENOXContext, lRoot, lCurrentPath, lPidsToProcess, lFilterNotInCad));
					mlogger.trace("lAllNavBusPaths after : {}", lAllNavBusPaths);

				} else {

					String currentPath = "";
					String currentPathENOXPIDWay = "";
					CompletePathsWithChildrenNoDuplicate(iENOXContext, lRoot, currentPath, currentPathENOXPIDWay, lPidsToProcess, uniquePaths, lMapNodePidToLId,
							lNodes);

				}

			}

		}

		// ****************************************
		// Build result nodes and paths
		if (!isExpandUniquePaths) {
			for (List<INavBus> lPath : lAllNavBusPaths) {
				String[] lPathLocIds = new String[lPath.size()];
				int j = 0;
				StringBuilder lSbTrace = new StringBuilder("");

				for (INavBus lNavOnPath : lPath) {
					Oxid lECMId = ((IOxIdentifiable) lNavOnPath).getOxid();

					// A missing Oxid fails the whole call, even in partial mode.
					if (lECMId == null) {
						throw new Exception("Cannot get Oxid for INavBus " + lNavOnPath);
					}
					String lPidOnPath = lECMId.getPhysicalid();
					if (mlogger.isTraceEnabled())
						lSbTrace.append(lPidOnPath + " | ");

					if (!lMapNodePidToLId.containsKey(lPidOnPath)) {
						// add new node
						String lLocId = Integer.toString(lMapNodePidToLId.size());
						lMapNodePidToLId.put(lPidOnPath, lLocId);

						// Create node
						String lType = lECMId.getType();
						Map<String, IENOXProperty> lMaNPrps = new HashMap<String, IENOXProperty>();

						IENOXProperty lProp = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iENOXContext, IENOXProperty.TYPE.STRING,
								ENOXDeclarations.sRealType, lType, IENOXProperty.FORMAT.STRING);
						lMaNPrps.put(ENOXDeclarations.sRealType, lProp);

						// Rebuild ENOXId from the node
						IENOXObjectId lEnoxIdFromNOde = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName, iENOXContext, lNavOnPath);

						lNodes.put(lLocId, new ENOXNode(lEnoxIdFromNOde, lLocId, lMaNPrps));

						if (mlogger.isTraceEnabled()) {
							mlogger.trace("\t\t\t\t\t\t\tAdd new node with physical id: " + lPidOnPath + ", local id: " + lLocId + " and type: "
									+ lType);
							mlogger.trace("\t\t\t\t\t\t\tSize of node map is: " + lNodes.size());
						}

					}

					lPathLocIds[j++] = lMapNodePidToLId.get(lPidOnPath);

				}

				if (mlogger.isTraceEnabled())
					mlogger.trace("\t\t\tPath: " + lSbTrace.toString());

				// Create Path
				ENOXPath ENOXPath = new ENOXPath(lPathLocIds);

				// test same path
				if (lResultPaths.isEmpty()) {
					lResultPaths.add(ENOXPath);
				} else {
					// Compare paths to see if new path is equal, include in or included in existing
					// path
					ENOXPath lPathToAdd = null;
					IENOXPath lPathToRemove = null;

					for (IENOXPath lPathInList : lResultPaths) {
						List<String> lExLocIdLst = Arrays.asList(lPathInList.getPathLocalIdentifiers());
						List<String> lNewLocIdLst = Arrays.asList(ENOXPath.getPathLocalIdentifiers());

						if (lExLocIdLst.size() >= lNewLocIdLst.size() && lExLocIdLst.subList(0, lNewLocIdLst.size()).equals(lNewLocIdLst)) {
							// Path already in list or included
							lPathToAdd = null;
							break;
						} else if (lExLocIdLst.size() <= lNewLocIdLst.size() && lNewLocIdLst.subList(0, lExLocIdLst.size()).equals(lExLocIdLst)) {
							// Path includes another path => replace with longest path
							lPathToRemove = lPathInList;
							lPathToAdd = ENOXPath;

						} else {
							lPathToAdd = ENOXPath;
						}

					}

					if (null != lPathToAdd)
						lResultPaths.add(lPathToAdd);
					if (null != lPathToRemove)
						lResultPaths.remove(lPathToRemove);
				}

			}

			// Add one-node paths for the filter components
			for (String iPidFilter : lTypeFilterPids) {
				String[] lPathLocIds = new String[1];
				int j = 0;
				if (!lMapNodePidToLId.containsKey(iPidFilter)) {
					// add new node
					String lLocId = Integer.toString(lMapNodePidToLId.size());
					lMapNodePidToLId.put(iPidFilter, lLocId);

					// Create node

					Map<String, IENOXProperty> lMaNPrps = new HashMap<String, IENOXProperty>();

					IENOXProperty lProp = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iENOXContext, IENOXProperty.TYPE.STRING,
							ENOXDeclarations.sRealType, "ENOStrRefinementSpecification", IENOXProperty.FORMAT.STRING);
					lMaNPrps.put(ENOXDeclarations.sRealType, lProp);

					String[] tmpId = new String[1];
					tmpId[0] = iPidFilter;
					IENOXObjectId lEnoxIdFromNOde = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName, iENOXContext, tmpId)[0];

					lNodes.put(lLocId, new ENOXNode(lEnoxIdFromNOde, lLocId, lMaNPrps));

					if (mlogger.isTraceEnabled()) {
						mlogger.trace(
								"\t\t\t\t\t\t\tAdd new node with physical id: " + iPidFilter + ", local id: " + lLocId + " and type: ENOStrRefinementSpecification");
						mlogger.trace("\t\t\t\t\t\t\tSize of node map is: " + lNodes.size());
					}
				}

				lPathLocIds[j++] = lMapNodePidToLId.get(iPidFilter);
				lResultPaths.add(new ENOXPath(lPathLocIds));
			}
		} else {
			int iPath = 0;
			// Only keys marked true become paths. Each key is local ids joined by '|', and the
			// output order follows HashMap iteration.
			for (String currentPath : uniquePaths.keySet()) {
				if (uniquePaths.get(currentPath)) {
					iPath += 1;

					String[] lPathLocId = currentPath.split("\\|");
					if (mlogger.isTraceEnabled()) 
						mlogger.trace("         Path " + Integer.toString(iPath) + ": " + lPathLocId.toString());
					
					lResultPaths.add(new ENOXPath(lPathLocId));
				}

			}
		}

		// Node order follows HashMap iteration, not local id order.
		List<IENOXNode> lExpandNodes = new ArrayList<IENOXNode>(lNodes.values());
		lExpandResult = new ENOXExpandResult(lExpandNodes, lResultPaths);

		if (mlogger.isDebugEnabled()) {
			mlogger.debug("\t\t\t\t\t#### Exit ENOPSUNavigationServices::lightExpand.");
			mlogger.debug("\t\t\t\t\t\tGlobal number of nodes found : " + lNodes.size());
			mlogger.debug("\t\t\t\t\t\tGlobal number of paths found : " + lResultPaths.size());
		}

		return lExpandResult;
	}

	/**
	 * Interleaves prefix objects with the caller's connections. Prefix [o0,o1,o2] with connections
	 * [c0,c1] gives [o0,c0,o1,c1,leaf]. A prefix of n objects uses the first n-1 connections. The
	 * prefix must be non-empty, and its last object must equal the leaf, or an exception is
	 * thrown.
	 */
	private List<INavBus> buildPathFromPrefixAndLeaf(List<INavBusObject> iMinusNodeList, INavBusObject iNavBusObject, List<INavBus> initialPath) throws Exception {
		List<INavBus> newStyleNavPath = new LinkedList<INavBus>();
		for (int i = 0; i < iMinusNodeList.size() - 1; i++) {
			newStyleNavPath.add(iMinusNodeList.get(i));
			newStyleNavPath.add(initialPath.get(i));
		}
		INavBusObject lastNavBusObject = iMinusNodeList.get(iMinusNodeList.size() - 1);
		if (lastNavBusObject.equals(iNavBusObject) == false) {
			throw new Exception("Invalid input path");
		}
		newStyleNavPath.add(iNavBusObject);
		return newStyleNavPath;
	}

	/**
	 * The built path matches only if it has the caller's length and each physical id equals the
	 * caller's public id at the same position.
	 */
	private boolean builtPathIsValid(List<INavBus> builtPath, List<IENOXObjectId> originalPath) {
		boolean res = true;
		if (builtPath.size() != originalPath.size()) {
			return false;
		}
		for (int i = 0; i < builtPath.size(); i++) {
			IOxIdentifiable oxBus = (IOxIdentifiable) builtPath.get(i);
			if (oxBus.getOxid().getPhysicalid().equals( originalPath.get(i).getPublicId() ) == false) {
				res = false;
				break;
			}
		}
		return res;
	}


	/**
	 * Returns null when the set is null or empty, when stream access services are unavailable,
	 * when the context is not an ENOPSUContext, or when the URL lookup returns null. Otherwise it
	 * maps each physical id to its CGR URL properties. Ids whose URLs all fail to become
	 * properties are left out.
	 */
	private Map<String, List<IENOXProperty>> getCGRURLPropertyForLWC(IENOXContext iContext, Set<INavBus> navBusSet)
			throws Exception {

		if (null == navBusSet || navBusSet.size() < 1) {
			return null;
		}

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;

		if (profilerRegistry != null) {
			profiler = profilerRegistry.get(PROFILING_GETCGR);
		}

		IENOXProperty.TYPE type = IENOXProperty.TYPE.STRING;
		IENOXProperty.FORMAT format = IENOXProperty.FORMAT.STRING;

		Map<String, List<IENOXProperty>> iENOXPropertyPerObjectId = null;

		// The cast happens before the instanceof check below, so iContext must already be an
		// ENOPSUContext here.
		Context secondaryContext = ((ENOPSUContext) iContext).getSecondaryContext();

		List<Oxid> oxidArray = new ArrayList<Oxid>();
		for (INavBus navBus : navBusSet) {
			// Every nav bus in the set must implement IOxIdentifiable, or this cast throws
			// ClassCastException.
			Oxid oxid = ((IOxIdentifiable) navBus).getOxid();
			Integer coreType = PLMDictionaryServices.getUnicornCoreType(secondaryContext, oxid.getType());
			if (coreType == 3) // we treat only Occurrence
			{
				oxidArray.add(oxid);
			}
		}

		IProductStreamAccess productStreamAccessServices = ProductBrowseProvider.getProductStreamAccessServices();
		if (null != productStreamAccessServices && iContext instanceof ENOPSUContext) {

			if (profiler != null) {
				profiler.startNested(ENOPSUDeclarations.PROFILING_IPRODUCTSTREAMACCESS_GETURLS);
			}

			Hashtable<Oxid, List<URL>> iENOXPropertyPerOxid = productStreamAccessServices.getURLsCGR(secondaryContext, oxidArray,
					false);
			if (null != iENOXPropertyPerOxid) {

				iENOXPropertyPerObjectId = new HashMap<String, List<IENOXProperty>>();

				for (Map.Entry<Oxid, List<URL>> entry : iENOXPropertyPerOxid.entrySet()) {
					List<IENOXProperty> props = new ArrayList<IENOXProperty>();
					for (URL url : entry.getValue()) {

						IENOXProperty prop = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
								iContext, type, ENOXDeclarations.sCGR, url.toString(), format);

						if (null != prop) {
							props.add(prop);
						}
					}
					// Only objects with at least one created property are keyed, by physical id.
					if (null != props && props.size() > 0) {
						iENOXPropertyPerObjectId.put(entry.getKey().getPhysicalid(),
								props);
					}
				}
			}
		}

		return iENOXPropertyPerObjectId;
	}

	/**
	 * Returns null for a null or empty set; otherwise it returns a map, possibly empty. The map
	 * goes from physical id to a single CGR URL property per object. The cast of iContext requires
	 * an ENOPSUContext.
	 */
	private Map<String, List<IENOXProperty>> getCGRMCSURLProperty(IENOXContext iContext, Set<INavBus> navBusSet)
			throws Exception {

		if (null == navBusSet || navBusSet.size() < 1) {
			return null;
		}

		// Profiling
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;

		if (profilerRegistry != null) {
			profiler = profilerRegistry.get(PROFILING_GETCGR);
		}

		IENOXProperty.TYPE type = IENOXProperty.TYPE.STRING;
		IENOXProperty.FORMAT format = IENOXProperty.FORMAT.STRING;

		Context secondaryContext = ((ENOPSUContext) iContext).getSecondaryContext();

		HashMap<String, List<IENOXProperty>> iENOXPropertyPerObjectId = new HashMap<String, List<IENOXProperty>>();

		List<INavBusObject> navObjectArray = new ArrayList<INavBusObject>();
		for (INavBus navBus : navBusSet) {
			Oxid oxid = ((IOxIdentifiable) navBus).getOxid();
			Integer coreType = PLMDictionaryServices.getUnicornCoreType(secondaryContext, oxid.getType());
			if (coreType == 3) // we treat only Occurrence
			{
				navObjectArray.add((INavBusObject) navBus);
			}
		}

		Map<INavBusObject, IStreamInformationList> iStreamInfoListPerINavBusObject = mStreamInformationServices
				.getStreamInformations(secondaryContext, navObjectArray);

		Map<String, IStreamInformation> iStreamInfoPerObject = new HashMap<String, IStreamInformation>();
		List<IStreamInformation> iStreamInfoList = new ArrayList<IStreamInformation>();

		for (Map.Entry<INavBusObject, IStreamInformationList> entry : iStreamInfoListPerINavBusObject.entrySet()) {

			String pid = ((IOxIdentifiable) entry.getKey()).getOxid().getPhysicalid();
			// The visualization stream is preferred. The master stream is used only when its late
			// type is exactly "cgr", compared case-sensitively. An object with neither gets no
			// entry.
			IStreamInformation visuStream = entry.getValue().getVisuStream();
			if (visuStream == null) {
				IStreamInformation masterStream = entry.getValue().getMasterStream();
				if (masterStream != null) {
					String lateType = masterStream.getLateType();
					if (lateType != null && lateType.compareTo("cgr") == 0) {
						iStreamInfoPerObject.put(pid, masterStream);
						iStreamInfoList.add(masterStream);
					}
				}
			} else {
				iStreamInfoPerObject.put(pid, visuStream);
				iStreamInfoList.add(visuStream);
			}
		}

		// Returning here keeps the URL lookup from being called with an empty stream list.
		if (iStreamInfoList == null || iStreamInfoList.size() == 0) {
			return iENOXPropertyPerObjectId;
		}
		Map<IStreamInformation, String> iENOXPropertyPerStreamInformation = null;
		// A failed URL lookup is printed and recorded as an ENOXError on the context rather than
		// thrown.
		try {
			iENOXPropertyPerStreamInformation = mStreamInformationServices
					.getURLsFromStreamInformations(secondaryContext, iStreamInfoList);
		} catch (Exception e) {
			e.printStackTrace();

			ENOXError error = new ENOXError();

			error.setFunctionalAction(ENOXDeclarations.sErrorGetURLFromStreamInfos);
			error.setMessage(e.getMessage());

			((ENOPSUContext) iContext).addError(error);
			return iENOXPropertyPerObjectId;
		}

		//TODO: Add an information if we have missing url!
		for (Map.Entry<String, IStreamInformation> entry : iStreamInfoPerObject.entrySet()) {

			String url = iENOXPropertyPerStreamInformation.get(entry.getValue());
			String pid = entry.getKey();
			List<IENOXProperty> properties = new ArrayList<IENOXProperty>();

			// One property per object, holding the URL found for its chosen stream. An object
			// whose property is not created gets no entry.
			IENOXProperty property = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iContext,
					type, ENOXDeclarations.sCGR, url, format);
			if (null != property) {
				properties.add(property);
				iENOXPropertyPerObjectId.put(pid, properties);
			}
		}

		return iENOXPropertyPerObjectId;

	}

    /**
     * Returns null for a null id. The public id is resolved to oxids through a one-element list,
     * and only the first oxid is used. Component ids give a nav bus object; every other id kind
     * gives a connection.
     */
    protected  INavBus createNavBusFromObjectId(IENOXContext iContext, IENOXObjectId iObjectId) throws Exception {

        // Profiling can be logged as traces,using this line.
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler = null;

        if (profilerRegistry != null) {
            profiler = profilerRegistry.get(PROFILING_CREATENAVBUSFROMCOMPONENTID);
        }

        Context ctx = ((ENOPSUContext) iContext).getSecondaryContext();
        INavBus navBusFromObjectId = null;

        if (iObjectId != null) {
            List<String> pids = new ArrayList<String>();
            pids.add(iObjectId.getPublicId());
            List<Oxid> oxids = mOxidServices.getOxidsFromPids(ctx, pids);

            if (iObjectId instanceof IENOXComponentId) {

                navBusFromObjectId = mNavBusProvider.createNavBusObject(ctx, oxids.get(0));

            } else {

                navBusFromObjectId = mNavBusProvider.createNavBusConnection(ctx, oxids.get(0));
            }
        }

        return navBusFromObjectId;
    }

    /**
     * Resolves graphic properties for components, instances and occurrences in a single backend
     * call. Each result is keyed by the caller's own id object, or by the List for an occurrence.
     * A null set is skipped. A null context throws. With nothing to query, an empty map is
     * returned without calling the backend. Entries whose properties come back null are left out.
     * Any exception is printed and then rethrown.
     */
    public Map<Object, IENOXGraphicProperties> getGraphicProperties_bulk(IENOXContext iContext, Set<IENOXObjectId> iComponentIds, Set<IENOXObjectId> iInstanceIds, Set<List<IENOXObjectId>> iOccurrenceIds) throws Exception {

        // Final result
        Map<Object, IENOXGraphicProperties> finalResult = new HashMap<Object, IENOXGraphicProperties>();

        // Profiling can be logged as traces,using this line.
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler = null;

        if (profilerRegistry != null) {
            profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETGRAPHICPROPERTIES_BULK_PROPERTYTYPES);
        }

        if(null == iContext) {
            throw new Exception("iENOXContext cannot be null");
        }

        try {

            Context ctx = ((ENOPSUContext) iContext).getSecondaryContext();

            //Data to query
            Set<PrdNavBusContainer> navbusToQuery = new HashSet<PrdNavBusContainer>();
            Map<PrdNavBusContainer, Object> dataMapping = new HashMap<PrdNavBusContainer, Object>();

            //Needed because createNavBusConnection have no cache.
            Map<String, INavBusConnection> connectionsCache = new HashMap<String, INavBusConnection>();

            // Handling components
            if (iComponentIds != null) {

                for (IENOXObjectId componentId : iComponentIds) {

                    if (componentId instanceof IENOXComponentId) {

                        // This cast relies on createNavBusFromObjectId building a nav bus object,
                        // not a connection, for component ids.
                        INavBusObject navBusFromComponentId = (INavBusObject) createNavBusFromObjectId(iContext, componentId);
                        PrdNavBusContainer nbusc = new PrdNavBusContainer(navBusFromComponentId);
                        navbusToQuery.add(nbusc);
                        dataMapping.put(nbusc, componentId);

                    } else {

                        throw new Exception("iComponentIds must not contain instances");
                    }
                }
            }

            // Handling instances
            if (iInstanceIds != null) {

                for (IENOXObjectId instanceId : iInstanceIds) {

                    if (instanceId instanceof IENOXInstanceId) {

                        String pid = instanceId.getPublicId();
                        INavBusConnection navBusConnection = null;

                        // the createNavBusConnection method is not cached so we do it here
                        if (connectionsCache.containsKey(pid)) {
                            navBusConnection = connectionsCache.get(pid);
                        } else {
                            navBusConnection = (INavBusConnection) createNavBusFromObjectId(iContext, instanceId);
                            connectionsCache.put(pid, navBusConnection);
                        }

                        PrdNavBusContainer nbusc = new PrdNavBusContainer(navBusConnection);
                        navbusToQuery.add(nbusc);
                        dataMapping.put(nbusc, instanceId);

                    } else {

                        throw new Exception("iInstanceIds must not contain components");
                    }
                }
            }

            // Handling occurrences
            if (iOccurrenceIds != null) {

                for (List<IENOXObjectId> occurrenceId : iOccurrenceIds) {

                    if (occurrenceId != null) {

                        // An occurrence list must have an odd size of at least 5. Sizes 5, 7 and 9
                        // pass, while 3, 4 and 6 throw. A null list is skipped without error.
                        if (occurrenceId.size() <= 3 || occurrenceId.size() % 2 == 0)
                            throw new Exception("Occurrence size must be an odd number at least equals to 5");

                        List<INavBusConnection> connections = new ArrayList<INavBusConnection>();

                        // Only odd positions are read, and each must be an instance id. Even
                        // positions are never inspected. For example, a size-7 list yields
                        // connections from positions 1, 3 and 5, in that order.
                        for (int i = 1; i < occurrenceId.size(); i += 2) {
                            IENOXObjectId instanceId = occurrenceId.get(i);

                            if (instanceId instanceof IENOXInstanceId) {

                                String pid = instanceId.getPublicId();
                                INavBusConnection navBusConnection = null;

                                // the createNavBusConnection method is not cached so we do it here
                                if (connectionsCache.containsKey(pid)) {
                                    navBusConnection = connectionsCache.get(pid);
                                } else {
                                    navBusConnection = (INavBusConnection) createNavBusFromObjectId(iContext, instanceId);
                                    connectionsCache.put(pid, navBusConnection);
                                }

                                connections.add(navBusConnection);

                            } else {

                                throw new Exception("Occurence's element at position " + i + " must be an instance");
                            }
                        }

                        // The whole chain of connections forms one container. dataMapping keys the
                        // result by the caller's own List object, not by its contents.
                        PrdNavBusContainer nbusc = new PrdNavBusContainer(connections);
                        navbusToQuery.add(nbusc);
                        dataMapping.put(nbusc, occurrenceId);
                    }
                }
            }

            if (!navbusToQuery.isEmpty()) {

                // Get all graphic properties
                Map<PrdNavBusContainer, PGPPropertiesValues> pgpProperties = mPGPServices.getGraphicProperties(ctx, navbusToQuery);

                for (Map.Entry<PrdNavBusContainer, PGPPropertiesValues> associatedResult : pgpProperties.entrySet()) {

                    PrdNavBusContainer navbus = associatedResult.getKey();
                    PGPPropertiesValues pgpProperty = associatedResult.getValue();

                    // Check pgpProperty
                    if (pgpProperty != null) {

                        // Create from pgpProperty a new IENOXGraphicProperties
                        IENOXGraphicProperties graphicProps = createENOXGraphicPropertiesFromPGPPropertiesValues(pgpProperty);

                            // Keep result with the associated IENOXObjectId
                            finalResult.put(dataMapping.get(navbus), graphicProps);

                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            throw e;
        }

        // Return finalResult
        return finalResult;
    }

    /**
     * Create a new IENOXGraphicProperties from much more complete PGPPropertiesValues
     * @param iPGPPropertiesValues Complete properties
     * @return Simpler properties
     */
    private IENOXGraphicProperties createENOXGraphicPropertiesFromPGPPropertiesValues(PGPPropertiesValues iPGPPropertiesValues) throws Exception{

        // Callers filter out nulls before calling, but a direct null still throws here.
        if (null == iPGPPropertiesValues) {
            throw new Exception("createENOXGraphicPropertiesFromPGPPropertiesValues method failed : PGPPropertiesValues cannot be null.");
        }

        ENOXGraphicProperties graphicPropertiesResult = new ENOXGraphicProperties();

        // Pick
        if (iPGPPropertiesValues.isPropertySet(PGPPropertiesValues.PGPPropertyType.Pick)) {

            graphicPropertiesResult.setPick(iPGPPropertiesValues.getPick());
        }

        // Show
        if (iPGPPropertiesValues.isPropertySet(PGPPropertiesValues.PGPPropertyType.Show)) {

            graphicPropertiesResult.setShow(iPGPPropertiesValues.getShow());
        }

        // RGB Color
        if (iPGPPropertiesValues.isPropertySet(PGPPropertiesValues.PGPPropertyType.Color)) {

            // Each value is passed along with its inheritance flag, which may be null.
            Boolean isInherited = iPGPPropertiesValues.getInheritance(PGPPropertiesValues.PGPPropertyType.Color);

            int[] color = null;

            // Color
            if (iPGPPropertiesValues.getColor() != null) {

                // The color becomes a 3-element array in red, green, blue order. A null color
                // passes a null array together with the flag.
                color = new int[]{iPGPPropertiesValues.getColor().Red,
                        iPGPPropertiesValues.getColor().Green,
                        iPGPPropertiesValues.getColor().Blue};
            }

            graphicPropertiesResult.setColorRGB(color, isInherited);
        }

        // LineType
        if (iPGPPropertiesValues.isPropertySet(PGPPropertiesValues.PGPPropertyType.LineType)) {

            Boolean isInherited = iPGPPropertiesValues.getInheritance(PGPPropertiesValues.PGPPropertyType.LineType);

            // A missing value becomes -1. Opacity and width follow the same rule. Properties not
            // set are left untouched on the result.
            graphicPropertiesResult.setLineType(iPGPPropertiesValues.getLineType() != null ? iPGPPropertiesValues.getLineType().intValue() : -1, isInherited);
        }

        // Opacity
        if (iPGPPropertiesValues.isPropertySet(PGPPropertiesValues.PGPPropertyType.Opacity)) {

            Boolean isInherited = iPGPPropertiesValues.getInheritance(PGPPropertiesValues.PGPPropertyType.Opacity);

            graphicPropertiesResult.setOpacity(iPGPPropertiesValues.getOpacity() != null ? iPGPPropertiesValues.getOpacity().intValue() : -1, isInherited);
        }

        // Width
        if (iPGPPropertiesValues.isPropertySet(PGPPropertiesValues.PGPPropertyType.Width)) {

            Boolean isInherited = iPGPPropertiesValues.getInheritance(PGPPropertiesValues.PGPPropertyType.Width);

            graphicPropertiesResult.setWidth(iPGPPropertiesValues.getWidth() != null ? iPGPPropertiesValues.getWidth().intValue() : -1, isInherited);
        }

        return graphicPropertiesResult;
    }

    /**
     * Maps each correlation id to an authorization result. The result is derived from the
     * CADMaster property of the object that controls the operation: the old parent for Replace,
     * the new parent for the inserts, both parents for Reparent, and the instance's parent for
     * Detach, Reorder and Move.
     */
    public Map<String, ENOXOperationResult> isAuthoringOperationAuthorized(IENOXContext iContext, Map<String,String> iOperationTypes, Map<String, Map<String,IENOXObjectId>> iObjectIds) throws Exception {

        Map<String, ENOXOperationResult> finalResult = new HashMap<String, ENOXOperationResult>();

        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler = null;
        if (profilerRegistry != null) {
            profiler = profilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_ISAUTHORINGOPERATIONAUTHORIZED);
        }

        // Only the sizes are compared. Keys in the two maps are not checked to match.
        if(iOperationTypes.size() != iObjectIds.size()) {

            throw new Exception("Inputs not consistents : OperationTypes map and ObjectIds map have not the same size.");
        }

        // Rights properties list to get for the check of each ObjectId.
        Map<String,List<String>> propertiesTypes = null;

        // Inputs for getENOXProperties
        Set<IENOXObjectId> objectIdsBulk = new HashSet<IENOXObjectId>();
        List<String> sPropertiesRightsList = new ArrayList<String>();
        sPropertiesRightsList.add(ENOXDeclarations.sCADMaster);
        propertiesTypes = new HashMap<String,List<String>>();
        // "InternalComponentAttributes" is the property group requested; CADMaster is its only
        // member.
        propertiesTypes.put("InternalComponentAttributes", sPropertiesRightsList);

        // To have the link between the IENOXObjectId and the CorrelationId.
        Map<String,IENOXObjectId> ENOXIdsPerCorrelationId = new HashMap<String, IENOXObjectId>();


        // For each operation : Get the tied ENOXObjectId and put it in list for getENOXProperties call.
        IENOXObjectId oldParentENOXId = null;
        IENOXObjectId newParentENOXId = null;
        IENOXObjectId instanceENOXId = null;

        for(Map.Entry<String, String> operation : iOperationTypes.entrySet()) {

            String correID = operation.getKey();
            String opType = operation.getValue();
            // An operation with no ids, or an empty id map, is logged and skipped here.
            Map<String,IENOXObjectId> objectIdsPerOperation = iObjectIds.get(correID);

            mlogger.debug("One operation for getENOXProperties. CorrelationID : " + correID + ", type : " + opType + ", list of IENOXObjectIds with this operation : " + String.valueOf(objectIdsPerOperation != null ? objectIdsPerOperation.keySet() : null));

            if(null == objectIdsPerOperation || 0 == objectIdsPerOperation.size()) {

                mlogger.debug("For operation type : " + opType + " no ObjectId corresponding.");
                continue;

            } else {
                // The switch is on a String, so a null operation type throws NullPointerException.
                // Unknown types are logged and fall through to the next operation.
                switch(opType) {

                case "OperationReplace" :

                    // Replace has a element with role OldParent
                    oldParentENOXId = objectIdsPerOperation.get("OldParentId");
                    if(null == oldParentENOXId) {
                        mlogger.debug("No oldParentENOXId with this operation.");
                    } else {
                        objectIdsBulk.add(oldParentENOXId);
                        ENOXIdsPerCorrelationId.put(correID, oldParentENOXId);
                    }
                    break;


                case "OperationDetach" :

                    // Detach has a element with role InstanceId
                    instanceENOXId = objectIdsPerOperation.get("InstanceId");
                    if(null == instanceENOXId) {
                        mlogger.debug("No instanceENOXId with this operation.");
                        // This continue moves straight to the next operation. An instance id with
                        // no value therefore records nothing.
                        continue;
                    } else {
                        // For Detach, we control the rights of the parent.
                        oldParentENOXId = getParentENOXId(iContext,instanceENOXId);
                        // For Detach, the parent resolved from the instance is the object whose
                        // rights are checked.
                        objectIdsBulk.add(oldParentENOXId);
                        ENOXIdsPerCorrelationId.put(correID, oldParentENOXId);
                    }
                    break;


                case "OperationInsertExisting" :

                    // InsertExisting has a element with role NewParent
                    newParentENOXId = objectIdsPerOperation.get("NewParentId");
                    if(null == newParentENOXId) {
                        mlogger.debug("No newParentENOXId with this operation.");
                    } else {
                        objectIdsBulk.add(newParentENOXId);
                        ENOXIdsPerCorrelationId.put(correID, newParentENOXId);
                    }
                    break;


                case "OperationInsertNew" :

                    // InsertNew has a element with role NewParent
                    newParentENOXId = objectIdsPerOperation.get("NewParentId");
                    if(null == newParentENOXId) {
                        mlogger.debug("No newParentENOXId with this operation.");
                    } else {
                        objectIdsBulk.add(newParentENOXId);
                        ENOXIdsPerCorrelationId.put(correID, newParentENOXId);
                    }
                    break;


                case "OperationReparent" :

                    // Reparent has elements with role OldParent and NewParent
                    oldParentENOXId = objectIdsPerOperation.get("OldParentId");
                    newParentENOXId = objectIdsPerOperation.get("NewParentId");
                    // A reparent is recorded only when both parents are present. Otherwise neither
                    // parent is queried.
                    if(null == oldParentENOXId) {
                        mlogger.debug("No oldParentENOXId with this operation.");
                    } else {
                        if(null == newParentENOXId) {
                            mlogger.debug("No newParentENOXId with this operation.");
                        } else {
                            objectIdsBulk.add(oldParentENOXId);
                            objectIdsBulk.add(newParentENOXId);
                            ENOXIdsPerCorrelationId.put(correID, oldParentENOXId);
                            // The new parent is stored under a derived key, so "c1" also gets
                            // "c1_bis". A caller correlation id equal to such a key would share
                            // that slot.
                            String bis = correID + "_bis";
                            ENOXIdsPerCorrelationId.put(bis, newParentENOXId);
                        }
                    }
                    break;


                case "OperationReorder" :

                    // Reorder has an element with role InstanceID
                    instanceENOXId = objectIdsPerOperation.get("InstanceId");
                    if(null == instanceENOXId) {
                        mlogger.debug("No instanceENOXId with this operation.");
                    } else {
                        // For Reorder, we control the rights of the parent.
                        oldParentENOXId = getParentENOXId(iContext,instanceENOXId);
                        objectIdsBulk.add(oldParentENOXId);
                        ENOXIdsPerCorrelationId.put(correID, oldParentENOXId);
                    }
                    break;


                case "OperationMove" :

                    // Move has an element with role InstanceID
                    instanceENOXId = objectIdsPerOperation.get("InstanceId");
                    if(null == instanceENOXId) {
                        mlogger.debug("No instanceENOXId with this operation.");
                    } else {
                        // For Move, we control the rights of the parent.
                        oldParentENOXId = getParentENOXId(iContext,instanceENOXId);
                        objectIdsBulk.add(oldParentENOXId);
                        ENOXIdsPerCorrelationId.put(correID, oldParentENOXId);
                    }
                    break;


                default : mlogger.debug("Bad operation type.");

                } // end switch(opType)

            } // end else

        } // end for


        // Call getENOXProperties
        if (profiler != null) {
            profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETENOXPROPERTIES_BULK_USERATTRIBUTES);
        }

        // One bulk call covers every controlling object. objectIdsBulk is a set, so a parent
        // shared by several operations is queried once.
        Map<IENOXObjectId,Map<String,Object>> ENOXPropertiesResult = getENOXProperties(iContext, objectIdsBulk, propertiesTypes, null, null);
        if (null != ENOXPropertiesResult && 0 != ENOXPropertiesResult.size()) {

            mlogger.debug("After getENOXProperties, return Map  : " + ENOXPropertiesResult.toString());

            // For each Operation : see the corresponding properties
            for(Map.Entry<String, String> operation : iOperationTypes.entrySet()) {

                String type = null;
                String type_bis = null;
                String correID = operation.getKey();
                String opType = operation.getValue();
                mlogger.debug("One operation for return map. CorrelationID : " + correID);
                IENOXObjectId objId = ENOXIdsPerCorrelationId.get(correID);
                if (null == objId) {
                    continue;
                }
                IENOXObjectId objId_bis = null;
                IENOXProperty prop = null;


                // The result lookup reads the CADMaster value from the "InternalAttributes" group
                // of the controlling object.
                prop = ((Map<String,IENOXProperty>) ENOXPropertiesResult.get(objId).get("InternalAttributes")).get(ENOXDeclarations.sCADMaster);
                if(null != prop) {
                    type = prop.getPropertyValue();
                }
                mlogger.debug("For objectId : " + objId.getPublicId() + ", value CADMaster : " + type);


                // Only reparent operations read a second value, from the new parent.
                if ("OperationReparent".equals(opType)) {

                    String bis = correID + "_bis";
                    objId_bis = ENOXIdsPerCorrelationId.get(bis);

                    prop = ((Map<String,IENOXProperty>) ENOXPropertiesResult.get(objId_bis).get("InternalAttributes")).get(ENOXDeclarations.sCADMaster);
                    if(null != prop) {
                        type_bis = prop.getPropertyValue();
                    }
                    mlogger.debug("For objectId : " + objId_bis.getPublicId() + ", value CADMaster : " + type_bis);
                }

                // Put the OperationResult in finalResult with the right key : CorrelationId
                ENOXOperationResult resultPerCorrelationId = getOpResult(type, type_bis);
                finalResult.put(correID,resultPerCorrelationId);

                mlogger.debug("Operation Result added in return map, authorization : " + resultPerCorrelationId.isAuthorized() + ", message Id : " + resultPerCorrelationId.getMessageId());

            } // end for

        } else {

            // When no properties come back, the returned map is empty, and no operation gets a
            // result.
            mlogger.debug("No value returned by getENOXProperties !");
        }

        return finalResult;
    }


	/**
	 * Returns, per native type name, a map from each requested attribute name to its dictionary
	 * infos. Missing types and attributes are reported as errors on the context instead of
	 * throwing.
	 */
	public Map<String, Map<String, Map<String, String>>> getAttributesNativeInfosFromNativeName(Object iContext, Map<String, Set<String>> iUserProperties) throws Exception
	{
		if (!(iContext instanceof IENOXContext))
		{
			throw new Exception("Context object doesn't implement IENOXContext");
		}

		if (null == iUserProperties)
		{
			throw new Exception("List of user properties is null");
		}

		if(mlogger.isDebugEnabled()) {
			mlogger.debug("\t\t\t\t\t#### Entering ENOPSUNavigationServices::getAttributesNativeInfosFromNativeName ... ");
			mlogger.debug("\t\t\t\t\t\tAttributes with Native Name size is : " + iUserProperties.size());
		}

		ProfilerRegistry lRegistry = org.slf4j.profiler.ProfilerRegistry.getThreadContextInstance();
		if (lRegistry != null)
		{
			lRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_GETPROPERTIESNATIVETYPE);
		}

		Map<String, Map<String, Map<String, String>>> result = new HashMap<>();
		// Passing the check above is not enough: any IENOXContext that is not an ENOPSUContext
		// makes this cast throw ClassCastException.
		Context context = ((ENOPSUContext) iContext).getSecondaryContext();
		IPLMDictionaryPublicItf iDictionary = new IPLMDictionaryPublicFactory().getDictionary();
		IPLMDictionaryPublicClassItf iClass;

		for (String nativeName : iUserProperties.keySet())
		{
			mlogger.trace("For {}",nativeName);

			Map<String, Map<String, String>> listAttInfos = new HashMap<>();
			// The entry is added before the type lookup, so an unknown type still appears in the
			// result with an empty map.
			result.put(nativeName, listAttInfos);
			IKweType lKweType = KweInterfacesServices.getKweDictionary().findType(context, nativeName);
			if (lKweType == null)
			{
				ENOXError lError = new ENOXError();
				lError.setFunctionalAction(ENOXDeclarations.sErrorFindType);
				List<String> lIds = new ArrayList<>();
				lIds.add(nativeName);
				lError.setObjectRelatedIdentifierPath(lIds);
				lError.setMessage("Type not find in dictonary:" + nativeName);
				((ENOPSUContext) iContext).addError(lError);
				mlogger.error(lError.getMessage());
				continue;
			}
			// Initialize the attribute map on the kwetype
			lKweType.getAttributes(true);
			Set<String> userAttributes = iUserProperties.get(nativeName);
			for (String userAtt : userAttributes)
			{
				mlogger.trace("\tFor {}", userAtt);
				// Retrieve type and authorized value for this attribut
				IPLMDictionaryPublicInterfaceItf lDictInterf;
				IPLMDictionaryPublicAttributeItf iInterface = null;
				String lAttrType = null;
				String lAttrDefaultValue = null;
				String lAttrDimension = null;
				String lAttrMandatory = null;
				String lAttrPreferredUnit = null;
				String lAttrAuthorizedValues = null;
				String lAttrMaxLength = null;
				String lAttrIsMultivaluated = null;
				String lAttrName = userAtt;
				Map<String, String> lAttributeInfos = new HashMap<>();
				if (userAtt.startsWith("Ext("))
				{
					// Attribute of an extension: look it up on the extension interface
					List<String> lValues = ENOPSUServicesProvider.extractExtensionAndAttributeName(lAttrName);
					// Element 0 is the extension name and element 1 the attribute name on that
					// extension.
					String lExtName = lValues.get(0);
					lAttrName = lValues.get(1);
					mlogger.trace("\t\tlExtName={}, lAttrName={}",lExtName,lAttrName);

					lDictInterf = iDictionary.getInterface(context, lExtName);
					if (null != lDictInterf)
					{
						iInterface = lDictInterf.getAttribute(context, lAttrName);
						mlogger.trace("\t\t{}={}", lAttrName, iInterface);
						if(iInterface != null) {
							List<String> authorizedValues = iInterface.getAuthorizedValues(context);
							if(authorizedValues != null)
							{
								lAttrAuthorizedValues = authorizedValues.toString();
							}
							lAttrType = iInterface.getPrimitive(context);
							lAttrDefaultValue = iInterface.getDefaultValue(context);
							lAttrMandatory =  iInterface.getPropertyValue(context, "Mandatory");
							lAttrDimension =  iInterface.getDimension(context);
							lAttrPreferredUnit =  iInterface.getPreferredUnit(context);
							lAttrMaxLength = String.valueOf(iInterface.getMaxLength(context));
							lAttrIsMultivaluated = String.valueOf(iInterface.isMultiValuated(context));
						}
					}
					else
					{
						mlogger.warn("\t\tCannot find interface {}", lExtName);
					}
				}
				else
				{
					iClass = iDictionary.getClass(context, nativeName);

					if (null != iClass)
					{
						iInterface = iClass.getAttribute(context, lAttrName);
						mlogger.trace("\t\t{}={}", lAttrName, iInterface);
						if(iInterface != null)
						{
							List<String> authorizedValues = iInterface.getAuthorizedValues(context);
							if(authorizedValues != null)
							{
								lAttrAuthorizedValues = authorizedValues.toString();
							}

							lAttrType = iInterface.getPrimitive(context);
							lAttrDefaultValue = iInterface.getDefaultValue(context);
							lAttrMandatory =  iInterface.getPropertyValue(context, "Mandatory");
							lAttrDimension =  iInterface.getDimension(context);
							lAttrPreferredUnit =  iInterface.getPreferredUnit(context);
							lAttrMaxLength = String.valueOf(iInterface.getMaxLength(context));
							lAttrIsMultivaluated = String.valueOf(iInterface.isMultiValuated(context));
						}
					}
					else
					{
						mlogger.warn("\t\tCannot find class {}", nativeName);
					}
				}

				// If the attribute was found, add its infos into the listAttInfos
				if(iInterface != null)
				{
					if (lAttrType != null)
					{
						lAttributeInfos.put(ENOXDeclarations.sNativeType, lAttrType);
					}
					// Null or empty values add no key, so callers must treat a missing key as "no
					// value".
					if (lAttrDefaultValue != null && !lAttrDefaultValue.isEmpty()) {
						lAttributeInfos.put(ENOXDeclarations.sDefaultValue, lAttrDefaultValue);
					}
					if (lAttrMandatory != null && !lAttrMandatory.isEmpty()) {
						lAttributeInfos.put(ENOXDeclarations.sMandatory, lAttrMandatory);
					}
					if (lAttrDimension != null && !lAttrDimension.isEmpty()) {
						lAttributeInfos.put(ENOXDeclarations.sDimension, lAttrDimension);
					}
					if (lAttrPreferredUnit != null && !lAttrPreferredUnit.isEmpty()) {
						lAttributeInfos.put(ENOXDeclarations.sPreferredUnit, lAttrPreferredUnit);
					}
					// An empty authorized list is still stored, as "[]". A list with Low and High
					// becomes "[Low, High]".
					if(lAttrAuthorizedValues != null)
					{
						lAttributeInfos.put(ENOXDeclarations.sAuthorizedValues, lAttrAuthorizedValues);
					}
					// matches needs the whole string to match, so MaxLength is reported only when
					// the primitive is exactly "String".
					if(lAttrMaxLength != null && lAttrType.matches("String"))
					{
						lAttributeInfos.put(ENOXDeclarations.sMaxLength, lAttrMaxLength);
					}
					// String.valueOf never returns null, so MaxLength (for String attributes) and
					// IsMultivaluated are always set once the attribute is found.
					if(lAttrIsMultivaluated != null && !lAttrIsMultivaluated.isEmpty())
					{
						lAttributeInfos.put(ENOXDeclarations.sIsMultivaluated, lAttrIsMultivaluated);
					}
					// The map key is the user name as given, including any "Ext(" form. The error
					// below reports the stripped attribute name instead.
					listAttInfos.put(userAtt, lAttributeInfos);
				}
				else
				{
					ENOXError lError = new ENOXError();
					lError.setFunctionalAction(ENOXDeclarations.sErrorFindAttribute);
					List<String> lIds = new ArrayList<>();
					lIds.add(lAttrName);
					lError.setObjectRelatedIdentifierPath(lIds);
					lError.setMessage("Attribute not found: "+userAtt);
					((ENOPSUContext) iContext).addError(lError);
					mlogger.error(lError.getMessage());
				}
			}
		}
		mlogger.debug("\t\t\t\t\t#### Exit ENOPSUNavigationServices::getAttributesNativeTypeFromNativeName.");
		return result;
	}

	/**
	 * Gets the parent of the specified object.
	 *
	 * @param iContext
	 *            The current context. Contains current user rights and information.
	 * @param iInstanceId
	 *            the instance id that identifies the object whose parent has to be collected.
	 * @return the parent of the specified object or null if no parent was found.
	 * @exception Exception
	 *                raised when getting the parentId for specified object in current context.
	 */
	private IENOXObjectId getParentENOXId(final IENOXContext iContext, IENOXObjectId iInstanceId) throws Exception
	{

		IENOXComponentId parentENOXId = null;
		if (null != iInstanceId)
		{
			String instanceId = iInstanceId.getPublicId();
			Context ctx = ((ENOPSUContext) iContext).getSecondaryContext();

			// Parameters fill $1, $2 and $3 in order. This selects the physical id on the from
			// side of the given connection. With a single selectable, the dumped result is just
			// that value, which is why it is only trimmed.
			String command = "print connection $1 select $2 dump $3";
			String lResult = null;
			MQLCommand mqlCommand = new MQLCommand();
			mqlCommand.executeCommand(ctx, command, new String[]
			{ instanceId, "from.physicalid", "|" });
			lResult = mqlCommand.getResult();
			// An empty result yields null, the same as a null instance id.
			if (null != lResult && !lResult.isEmpty())
			{
				String parentId = lResult.trim();
				mlogger.debug("For instanceId : " + instanceId + " found parentId : " + parentId);
				parentENOXId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, parentId);
			}
		}
		return parentENOXId;
	}


	/***
	 * Retrieve operation state according to the CAD origins
	 * 
	 * @param iCADOrigin
	 *            The current CAD origin of the selected document
	 * @param iCADOriginCV
	 *            the CAD Origin in CV context if any
	 */
	private ENOXOperationResult getOpResult(String iCADOrigin, String iCADOriginCV) throws Exception
	{
		ENOXOperationResult lOperationResult = null;
		// Without a CV origin, only the document origin decides. Solid Edge, Inventor and AutoCAD
		// are forbidden, SolidWorks is allowed with its own message, and anything else is allowed
		// with an empty message.
		if (null == iCADOriginCV)
		{
			if (ENOPSUDeclarations.SOLIDEDGE_CADOrigin.equals(iCADOrigin) || ENOPSUDeclarations.INVENTOR_CADOrigin.equals(iCADOrigin) || ENOPSUDeclarations.AUTOCAD_CADOrigin.equals(iCADOrigin))
			{
				lOperationResult = new ENOXOperationResult(false, "OperationMessageIdForbidden");
			}
			else
			{
				if (ENOPSUDeclarations.SOLIDWORKS_CADOrigin.equals(iCADOrigin))
				{
					lOperationResult = new ENOXOperationResult(true, "OperationMessageIdForSW");
				}
				else
				{
					lOperationResult = new ENOXOperationResult(true, "");
				}
			}
		}
		else
		{
			// With a CV origin, either origin can forbid, and forbidding wins over SolidWorks. For
			// example, SolidWorks with a CV origin of Inventor is forbidden.
			if (ENOPSUDeclarations.SOLIDEDGE_CADOrigin.equals(iCADOrigin) || ENOPSUDeclarations.INVENTOR_CADOrigin.equals(iCADOrigin) || ENOPSUDeclarations.AUTOCAD_CADOrigin.equals(iCADOrigin)
					|| ENOPSUDeclarations.SOLIDEDGE_CADOrigin.equals(iCADOriginCV) || ENOPSUDeclarations.INVENTOR_CADOrigin.equals(iCADOriginCV) || ENOPSUDeclarations.AUTOCAD_CADOrigin.equals(iCADOriginCV))
			{
				lOperationResult = new ENOXOperationResult(false, "OperationMessageIdForbidden");
			}
			else
			{
				if (ENOPSUDeclarations.SOLIDWORKS_CADOrigin.equals(iCADOrigin) || ENOPSUDeclarations.SOLIDWORKS_CADOrigin.equals(iCADOriginCV))
				{
					lOperationResult = new ENOXOperationResult(true, "OperationMessageIdForSW");
				}
				else
				{
					lOperationResult = new ENOXOperationResult(true, "");
				}
			}
		}
		return lOperationResult;
	}

	
	/**
	 * Context errors are only logged here; the call still returns the result normally. Exceptions
	 * are logged and rethrown unchanged.
	 */
	public IENOXExpandResult executeExpandFilter(IENOXContext iContext, List<String> iFilterIds) throws Exception {
		IENOXExpandResult result = null;
		try {
			result = executeExpandFilterV2(iContext, iFilterIds);
			if (iContext.hasErrors()) {
				mlogger.error("After calling expand Filter, Context contains following errors : {}", iContext.getErrors());
			}
			return result;
		}catch(Exception e) {
			mlogger.error("[EXCEPTION] raised during process of executeExpandFilter : {}", e.getMessage());
			throw e;
		}
	}

		/**
		 * Runs each filter, merges their paths, builds one node per distinct DbId, and then keeps
		 * only the longest paths. One single-node path is added per filter id.
		 */
		public IENOXExpandResult executeExpandFilterV2(IENOXContext iContext, List<String> iFilterIds) throws Exception
		{
			mlogger.entry("executeExpandFilter with filter ids" + iFilterIds);

			IENOXExpandResult lExpandResult = null;

			List<List<Map<String, String>>> iFilterPaths = new ArrayList<>();

			Map<String, String> filterRootIds = new HashMap<>();
			for (String iFilterId : iFilterIds) {
				List<List<Map<String, String>>> filterPaths = new ArrayList<>();
				// The parameter is already typed IENOXContext, so this fails only for a null
				// context, and only when at least one filter id is given.
				if (!(iContext instanceof IENOXContext)) {
					throw new Exception("Context object doesn't implement IENOXContext");
				}    // For each Provided filter id, run the expand filter processing

				mlogger.trace("processing filter id : {}", iFilterId);

				try {
					IENOXExpandFilterNavigationServices expandFilterNavService = new ENOPSUExpandFilterNavigationServices();
					String Result = expandFilterNavService.executeCVExpandWithFilter(iContext, iFilterId);

					mlogger.debug("output of processing Expand Filter : {}", Result);

					String rootID = expandFilterNavService.getFilterRootID();
					mlogger.debug("Root ID : {}", rootID);
					// Transform output string into List of List of Maps (physical id -> exposedType)
					filterPaths = expandFilterNavService.parseExpandResult(Result);
					// Add rootID to the list of root ids
					filterRootIds.put(iFilterId, rootID);
					// Paths from all filters are merged before nodes are built, so a DbId shared
					// by several filters becomes a single node.
					iFilterPaths.addAll(filterPaths);
				} catch (Exception e) {
					mlogger.error("[EXCEPTION] raised in executeExpandFilter (V2) with error:{}", e.getMessage());
					ENOXError lError = new ENOXError();
					lError.setFunctionalAction(ENOXDeclarations.sErrorExcuteFilter);
					List<String> lIds = new ArrayList<>();
					lIds.add(iFilterId);
					lError.setObjectRelatedIdentifierPath(lIds);
					lError.setMessage(e.getMessage());
					((ENOPSUContext) iContext).addError(lError);
				}
			}

			// Result lists that will contain all the nodes and all the paths
			List<ENOXNode> lENOXNodeList = new ArrayList<>();
			List<IENOXPath> lENOXpathList = new ArrayList<>();
			lExpandResult = new ENOXExpandResult(lENOXNodeList, lENOXpathList);

			Map<String, String> lENOXUniqueNodeMap = new HashMap<>();
			Map<String, ENOXNode> lENOXNodeList2 = new HashMap<>();
			mlogger.debug("paths List {}", iFilterPaths);

			for (List<Map<String, String>> path : iFilterPaths) {
				String pathString = "";
				// Define ListId array
				String[] lENOXPathLocalId;
				// Each node map is expected to hold exactly one physical id to exposed type pair.
				// The array is sized by map count but filled once per entry, so a map with two
				// entries overflows it and an empty map leaves a null slot.
				lENOXPathLocalId = new String[path.size()];
				int pathRank = 0;
				for (Map<String, String> node : path) {
					for (Map.Entry<String, String> data : node.entrySet()) {
						String DbId;
						String exposedType;
						DbId = data.getKey();
						exposedType = data.getValue();
						if (mlogger.isTraceEnabled()) {
							// The path string is only built when trace is on, to avoid
							// concatenation on every node.
							pathString += DbId + " | ";
						}
						System.out.print("DbId" + DbId);
						System.out.print("ExposedType" + exposedType);
						// If the node is not present into the unique node map lENOXUniqueNodeMap, create it
						// (nodes are uniquely identified by their DBID)
						if (!lENOXUniqueNodeMap.containsKey(DbId)){
							try {
								// Local ids are the map size at insertion time, giving "0", "1",
								// "2"... in first-seen order. Entries are never removed, so ids
								// stay unique. The id is reserved before the node is built, so if
								// node creation throws, the DbId keeps its id and later paths
								// still point to it.
								String lENOXLocalID = Integer.toString(lENOXUniqueNodeMap.size());
								lENOXUniqueNodeMap.put(DbId, lENOXLocalID);
								Map<String, IENOXProperty> lCVENOXNodeProperties = new HashMap<>();
								IENOXProperty lENOXnodeRealTypeProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iContext, IENOXProperty.TYPE.STRING, ENOXDeclarations.sRealType, exposedType, IENOXProperty.FORMAT.STRING);
								lCVENOXNodeProperties.put(ENOXDeclarations.sRealType, lENOXnodeRealTypeProperty);
									String[] listDbId = new String[]{ DbId };
									IENOXObjectId lENOXObjectId = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName, iContext, listDbId)[0];
									ENOXNode lCVENOXNode = new ENOXNode(lENOXObjectId, lENOXLocalID, lCVENOXNodeProperties);
									lENOXNodeList2.put(lENOXLocalID, lCVENOXNode);
								mlogger.trace("\t\t\t\t\t\t\tAdd new node with physical id: " + DbId + ", local id: " + lENOXLocalID + " and type: " + exposedType);
								mlogger.trace("\t\t\t\t\t\t\tSize of node map is: " + lENOXNodeList2.size());

							} catch (Exception e) {
								ENOXError lError = new ENOXError();
								lError.setFunctionalAction(ENOXDeclarations.sErrorRetrieveOxidFromPid);
								List<String> lIds = new ArrayList<>();
								lIds.add(DbId);
								lError.setObjectRelatedIdentifierPath(lIds);
								lError.setMessage(e.getMessage());
								((ENOPSUContext) iContext).addError(lError);
							}
						}
						lENOXPathLocalId[pathRank++] = lENOXUniqueNodeMap.get(DbId);
					}
				}
				if (mlogger.isTraceEnabled()) {
					mlogger.trace("\t\t\tPath: " + pathString);
				}
				IENOXPath lENOXpath = new ENOXPath(lENOXPathLocalId);
				// If the pathList is empty, we no need for additional cleaning
				if (lENOXpathList.isEmpty()) {
					lENOXpathList.add(lENOXpath);
					continue;
				}

				/*
				 * We iterate through all the already present paths and:
				 * - If an existing path starts with the new path: drop the new path
				 * - If the new path starts with an existing path: add the new one and drop the existing one
				 * - Otherwise: add the new one
				 */
				IENOXPath currentPathToRemove = null;
				IENOXPath lENOXPathToAdd = null;
				// Worked example: with [0,1] already kept, a new [0,1,2] replaces it; with [0,1,2]
				// kept, a new [0,1] is dropped; an identical path also hits the first check and is
				// dropped. Only the last shorter prefix met in the loop is recorded, so just one
				// existing path is removed per new path.
				for (IENOXPath iCurrentPath : lENOXpathList) {
					List<String> currentList = Arrays.asList(iCurrentPath.getPathLocalIdentifiers());
					List<String> newList = Arrays.asList(lENOXpath.getPathLocalIdentifiers());
					// First check: if the current list starts with the new list, we drop the new as it is included in the current
					if (currentList.size() >= newList.size() && currentList.subList(0, newList.size()).equals(newList)) {
						lENOXPathToAdd = null;
						break;
					}
					// Else if the new list starts with the current list, we add the new and drop the current
					else if (currentList.size() <= newList.size() && newList.subList(0, currentList.size()).equals(currentList)) {
						currentPathToRemove = iCurrentPath;
						lENOXPathToAdd = lENOXpath;
					}
					// Else we simply add the new
					else {
						lENOXPathToAdd = lENOXpath;
					}
				}

				// Adding and removing wait until the loop ends because changing lENOXpathList
				// while iterating over it would throw ConcurrentModificationException.
				if (null != lENOXPathToAdd) {
					lENOXpathList.add(lENOXPathToAdd);
				}
				if (null != currentPathToRemove) {
					lENOXpathList.remove(currentPathToRemove);
				}
			}

			// Filter nodes are added after pruning, so their one-element paths are never merged
			// with or dropped by the expanded paths. If a filter id already appeared as a DbId,
			// the existing node is reused and gets no filter properties.
			for (String fid : iFilterIds){
				IENOXPath lENOXpath;
				String[] lENOXPathLocalId;
				int pathRank = 0;

				lENOXPathLocalId = new String[1];
				if (!lENOXUniqueNodeMap.containsKey(fid)) {
					String lENOXLocalID = Integer.toString(lENOXUniqueNodeMap.size());
					lENOXUniqueNodeMap.put(fid, lENOXLocalID);
					Map<String, IENOXProperty> lCVENOXNodeProperties = new HashMap<>();
					IENOXProperty lENOXnodeRealTypeProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iContext, IENOXProperty.TYPE.STRING, ENOXDeclarations.sRealType, ENOPSUDeclarations.OOTB_TYPE_FILTER, IENOXProperty.FORMAT.STRING);
					lCVENOXNodeProperties.put(ENOXDeclarations.sRealType, lENOXnodeRealTypeProperty);
					// A filter whose expansion failed has no entry in filterRootIds, so null is
					// passed as this property value.
					IENOXProperty lENOXrootFilterIdProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iContext, IENOXProperty.TYPE.STRING, ENOXDeclarations.sRootFilterId, filterRootIds.get(fid), IENOXProperty.FORMAT.STRING);
					lCVENOXNodeProperties.put(ENOXDeclarations.sRootFilterId, lENOXrootFilterIdProperty);
					String[] listDbId = new String[]{ fid };
					IENOXObjectId lENOXObjectId = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName, iContext, listDbId)[0];
					ENOXNode lCVENOXNode = new ENOXNode(lENOXObjectId, lENOXLocalID, lCVENOXNodeProperties);
					lENOXNodeList2.put(lENOXLocalID, lCVENOXNode);
					mlogger.trace("\t\t\t\t\t\t\tAdd new node with physical id: " + fid + ", local id: " + lENOXLocalID + " and type: ENOStrRefinementSpecification");
					mlogger.trace("\t\t\t\t\t\t\tSize of node map is: " + lENOXNodeList2.size());

				}

				lENOXPathLocalId[pathRank++] = lENOXUniqueNodeMap.get(fid);
				lENOXpath = new ENOXPath(lENOXPathLocalId);
				lENOXpathList.add(lENOXpath);

			}

			// The node list comes from HashMap values, so its order does not follow the local ids.
			lENOXNodeList = new ArrayList<ENOXNode>(lENOXNodeList2.values());
			lExpandResult = new ENOXExpandResult(lENOXNodeList, lENOXpathList);

			if (mlogger.isDebugEnabled()) {
				mlogger.debug("\t\t\t\t\t#### Exit ENOPSUNavigationServices::executeExpandFilter.");
				mlogger.debug("\t\t\t\t\t\tGlobal number of nodes found : " + lENOXNodeList2.size());
				mlogger.debug("\t\t\t\t\t\tGlobal number of paths found : " + lENOXpathList.size());
			}
			return lExpandResult;
		}

	/**
	 * Fill up the last-modified-by property of the given objects
	 *
	 * @param iContext
	 *            The current context. Contains current user rights and information.
	 * @param oMapProperties
	 *            map which associate properties to ENOXObject ID. This map will be modified in order to add the
	 *            last-modified-by property into the internal attributes.
	 * @param mapPhysicalOnENOXId
	 *            used to make the matching enox objectId and physical ID
	 * @param iNavBusObjects
	 *            the set of objects to process
	 * @exception Exception
	 *                raised on null arguments or when reading the objects data.
	 */
	private void getLastModifiedByProperties(final IENOXContext iContext, Map<IENOXObjectId, Map<String, Object>> oMapProperties, Map<String, IENOXObjectId> mapPhysicalOnENOXId, Set<INavBusObject> iNavBusObjects) throws Exception {
		// oMapProperties is not part of this check; see its use below.
		if ((null == iContext) || (null == mapPhysicalOnENOXId) || (null == iNavBusObjects))
		{
			throw new Exception("Null argument for getBranchIdentifier");
		}

		ProfilerRegistry lRegistry = org.slf4j.profiler.ProfilerRegistry.getThreadContextInstance();
		if (lRegistry != null)
		{
			lRegistry.get(PROFILING_GETBRANCHIDPROPERTIES);
		}

		Context lContext = ((ENOPSUContext) iContext).getSecondaryContext();
		Map<String, String> lEffAndLastModifiedByMap = new HashMap<>();

		// Collect the physical ids of the objects to process
		List<String> listBusObj = new ArrayList<>();
		for (INavBusObject busObj : iNavBusObjects)
		{
			// Every element must implement IOxIdentifiable, or this cast throws
			// ClassCastException.
			IOxIdentifiable lRef = (IOxIdentifiable) busObj;
			listBusObj.add(lRef.getOxid().getPhysicalid());
		}

		List<String> listAttributesNatives = new ArrayList<>();
		listAttributesNatives.add("history.user");
		listAttributesNatives.add("physicalid");

		// Selectables in the order of the request
		StringList lSelectStringList = new StringList();
		for (String lAttr : listAttributesNatives)
		{
			lSelectStringList.add(lAttr);
		}

		BusinessObjectWithSelectList busWithSelectList = BusinessObject.getSelectBusinessObjectData(lContext, listBusObj.toArray(new String[0]), lSelectStringList, false);
		Map<String, StringList> mapAttrs = new HashMap<>();
		if (busWithSelectList != null)
		{
			for (Iterator iterator = busWithSelectList.iterator(); iterator.hasNext();)
			{
				BusinessObjectWithSelect busObj = (BusinessObjectWithSelect) iterator.next();
				if (busObj != null)
				{
					List<?> selectKeys = busObj.getSelectKeys();
					if (selectKeys != null)
					{
						int nb = selectKeys.size();

						// check the kenel is operational
						if (nb != listAttributesNatives.size())
						{
							throw new java.lang.Exception("selectKeysReturnedCount size != requestedAttributesNames size ==> some attributes are unkown from the kernel.");
						}

						Map<String, StringList> currentItemMapAtts = new HashMap<>(nb);
						for (int i = 0; i < nb; i++)
						{
							String attrName = listAttributesNatives.get(i);
							StringList values = busObj.getSelectDataList((String) selectKeys.get(i));
							if (values != null)
							{
								currentItemMapAtts.put(attrName, values);
							}
						}

						if (currentItemMapAtts.get("physicalid") != null)
						{
							IENOXObjectId lInstBusOxid = mapPhysicalOnENOXId.get(currentItemMapAtts.get("physicalid").get(0));
							// oMapProperties is not null-checked above. It must hold an entry,
							// with an "InternalAttributes" map, for every physical id the query
							// returns; otherwise this throws NullPointerException.
							Map<String, Object> lPrefixProperties = oMapProperties.get(lInstBusOxid);
							Map<String, IENOXProperty> lIENOXInternalAttributes = (Map<String, IENOXProperty>) lPrefixProperties.get("InternalAttributes");
							// The last history.user entry is taken as the last modifier. The first
							// six characters are cut off, so an entry shorter than six characters
							// makes substring throw.
							String lLastModifiedBy = currentItemMapAtts.get("history.user").get(currentItemMapAtts.get("history.user").size() - 1);
							lLastModifiedBy = lLastModifiedBy.substring(6);
							IENOXProperty lLastModifiedByProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iContext, IENOXProperty.TYPE.PERSON, ENOXDeclarations.sLastModifiedBy, lLastModifiedBy, IENOXProperty.FORMAT.TRIGRAM);
							lIENOXInternalAttributes.put(ENOXDeclarations.sLastModifiedBy, lLastModifiedByProperty);
						}
					}
				}
			}
		}
	}
	
	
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
		
		// Reset per component: a component without change control result is reported as false
		boolean changeController = false;
		if(changeControlResults!=null)
		{
			// Every input component gets an entry once lookup results exist, including those the
			// lookup did not return.
			for (IENOXComponentId componentId : componentIds) {
				String changeControl = changeControlResults.get(componentId.getPublicId());
				changeController = false;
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
			
			String cestamp = stamps.get(ENOPSUDeclarations.CESTAMP_ATTR_NAME);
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
			for (Iterator localIterator1 = bowsl.iterator(); localIterator1.hasNext();) {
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

							String attributeName = attrNames.get(i);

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
						String newPid = dataMap.get("physicalid");
						//Only if pid not null
						if (newPid != null) {

							Map<String, String> cesdate = new HashMap<String, String>();
							String cestamp = dataMap.get(ENOPSUDeclarations.CESTAMP_ATTR_NAME); 
							cesdate.put(ENOPSUDeclarations.CESTAMP_ATTR_NAME,cestamp);

							String isRes = dataMap.get(ENOPSUDeclarations.RESERVED_ATTR_NAME); 
							cesdate.put(ENOPSUDeclarations.RESERVED_ATTR_NAME,isRes);

							String resBy = dataMap.get(ENOPSUDeclarations.RESERVED_BY_ATTR_NAME); 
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
				String attributeName = relAttribNames.get(i);
				//Get is select element
				String selectKey = (String) PlmType_L.get(i);
				//Get is value
				String selectValue = relReturnElement.getSelectData(selectKey);
				//Store it in local map
				dataMap.put(attributeName, selectValue);
			}
			//Get the pid
			String newPid = dataMap.get(PHYSICALID_ATTR_NAME);
			
			if(null != newPid)
			{
				Map<String, String> cesdate = new HashMap<String, String>();
				String cestamp = dataMap.get(CESTAMP_ATTR_NAME); 
				// The value is selected with the literal "cestamp" but stored under
				// ENOPSUDeclarations.CESTAMP_ATTR_NAME, the key the caller reads for both
				// components and relationships.
				cesdate.put(ENOPSUDeclarations.CESTAMP_ATTR_NAME,cestamp);
				
				String isRes = dataMap.get(RESERVED_ATTR_NAME); 
				cesdate.put(ENOPSUDeclarations.RESERVED_ATTR_NAME,isRes);
				
				String resBy = dataMap.get(RESERVED_BY_ATTR_NAME); 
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



	/**
	 * Holds, for each attribute kind, the db attribute to enox property map and the synonyms
	 * sharing the same db attribute.
	 */
	protected static class AttributesMapping {
		private final boolean
				isAttributesWithIntentedList;

		private final Map<EAttributeKind, Map<String, String>>
				dbAttrToEnoxMap; //dbAtt -> enovia prop

		private final Map<EAttributeKind, Map<String, Collection<String>>>
				synonyms;

		private AttributesMapping(Map<EAttributeKind, Map<String, String>> dbAttrToEnoxMap, Map<EAttributeKind, Map<String, Collection<String>>> synonyms, boolean isAttributesWithIntentedList) {
			this.dbAttrToEnoxMap = dbAttrToEnoxMap;
			this.synonyms = synonyms;
			this.isAttributesWithIntentedList = isAttributesWithIntentedList;
		}

		/**
		 * Throws for a kind with no map. After build this is only possible for a null kind, since
		 * all three kinds are filled.
		 */
		public Map<String, String> getDbAttrToProp(EAttributeKind kind) {
			final var map = dbAttrToEnoxMap.get(kind);
			if (null == map){
				throw new IllegalArgumentException("Unexpected value: " + kind);
			}
			return map;
		}

		public Map<String, Collection<String>> getSynonyms(EAttributeKind kind) {
			final var map = synonyms.get(kind);
			if (null == map){
				throw new IllegalArgumentException("Unexpected value: " + kind);
			}
			return map;
		}

		public boolean isAttributesWithIntentedList() {
			return isAttributesWithIntentedList;
		}

		/**
		 * Returns the live key set of the db map, not a copy.
		 */
		public Collection<String> getRequestedDbAttributes(EAttributeKind kind) {
			return getDbAttrToProp(kind).keySet();
		}

		public static class Builder {
			private final boolean
					isAttributesWithIntentedList;

			private Map<String, String>
					internalCompAttrDbToEnoxMap,
					internalInstAttrDbToEnoxMap,
					internalFilterAttrDbToEnoxMap; //dbAtt -> enovia  prop

			private Map<String, Collection<String>>
					internalCompPropSynonyms = new HashMap<>(),
					internalInstPropSynonyms = new HashMap<>(),
					internalFilterPropSynonyms = new HashMap<>();

			public Builder(boolean isAttributesWithIntentedList) {
				this.isAttributesWithIntentedList = isAttributesWithIntentedList;
			}

			/**
			 * With a non-empty list, only the listed enox properties that are keys of the map are
			 * mapped, in list order, and unknown names are dropped. With a null or empty list,
			 * every entry is mapped unless isAttributesWithIntentedList is set, in which case the
			 * mapping stays empty. The db map is replaced on every call.
			 */
			public Builder setComponentMapping(List<String> componentAttributes, final Map<String, String> pcomponentAttributes){
				internalCompAttrDbToEnoxMap = new HashMap<>();

				if (null != componentAttributes && !componentAttributes.isEmpty()) {
					componentAttributes.stream().filter(pcomponentAttributes::containsKey)
							.forEach(att -> addPropToDbComponentMapping(att, pcomponentAttributes.get(att)));
				} else if (!this.isAttributesWithIntentedList){
					pcomponentAttributes.entrySet().forEach(e -> addPropToDbComponentMapping(e.getKey(),e.getValue()));
				}

				return this;
			}

			private void addPropToDbComponentMapping(final String enoxProp, final String dbAtt) {
				addPropToDbMapping(enoxProp, dbAtt, internalCompAttrDbToEnoxMap, internalCompPropSynonyms);
			}

			public Builder setInstanceMapping(List<String> instanceAttributes, final Map<String, String> pinstanceAttributes){
				internalInstAttrDbToEnoxMap = new HashMap<>();

				if (null != instanceAttributes && !instanceAttributes.isEmpty()) {
					instanceAttributes.stream().filter(pinstanceAttributes::containsKey)
							.forEach(att -> addPropToDbInstMapping(att, pinstanceAttributes.get(att)));
				} else if (!this.isAttributesWithIntentedList){
					pinstanceAttributes.entrySet().forEach(e -> addPropToDbInstMapping(e.getKey(),e.getValue()));
				}

				return this;
			}

			private void addPropToDbInstMapping(final String enoxProp, final String dbAtt) {
				addPropToDbMapping(enoxProp, dbAtt, internalInstAttrDbToEnoxMap, internalInstPropSynonyms);
			}

			public Builder setFilterMapping(List<String> filterAttributes, final Map<String, String> pfilterAttributes){
				internalFilterAttrDbToEnoxMap = new HashMap<>();

				if (null != filterAttributes && !filterAttributes.isEmpty()) {
					filterAttributes.stream().filter(pfilterAttributes::containsKey)
							.forEach(att -> addPropToDbFilterMapping(att, pfilterAttributes.get(att)));
				} else if (!this.isAttributesWithIntentedList){
					pfilterAttributes.entrySet().forEach(e -> addPropToDbFilterMapping(e.getKey(),e.getValue()));
				}

				return this;
			}

			private void addPropToDbFilterMapping(final String enoxProp, final String dbAtt) {
				addPropToDbMapping(enoxProp, dbAtt, internalFilterAttrDbToEnoxMap, internalFilterPropSynonyms);
			}

			/**
			 * The first enox property mapped to a db attribute becomes the key's value, and later
			 * properties mapped to the same db attribute are added as its synonyms. For example,
			 * Title->title then Name->title gives {title: Title} and synonyms {Title: [Name]}. The
			 * db map is keyed by db attribute, but the synonym map is keyed by enox property.
			 */
			private void addPropToDbMapping(final String enoxProp, final String dbAtt, Map<String, String> dbAttrToEnoxMap, Map<String, Collection<String>> synonyms) {
				final String mappedEnoxPropInDbAtt  = dbAttrToEnoxMap.get(dbAtt);
				if (null != mappedEnoxPropInDbAtt){ //db attribute already requested as synonym, complete it
					synonyms.get(mappedEnoxPropInDbAtt).add(enoxProp);
				} else {
					dbAttrToEnoxMap.put(dbAtt, enoxProp);
					synonyms.put(enoxProp, new ArrayList<>());
				}
			}

			/**
			 * All three setters must have been called, even with empty lists, or building fails.
			 * The resulting maps are the builder's own instances, not copies.
			 */
			public AttributesMapping build(){
				if (null == internalCompAttrDbToEnoxMap || null == internalInstAttrDbToEnoxMap  || null == internalFilterAttrDbToEnoxMap){
					throw new IllegalStateException("Missing at least some data");
				}

				Map<EAttributeKind, Map<String, String>> allMaps = new EnumMap<>(EAttributeKind.class);
				allMaps.put(EAttributeKind.COMPONENT, internalCompAttrDbToEnoxMap);
				allMaps.put(EAttributeKind.INSTANCE, internalInstAttrDbToEnoxMap);
				allMaps.put(EAttributeKind.FILTER, internalFilterAttrDbToEnoxMap);

				Map<EAttributeKind, Map<String, Collection<String>>> allSynonyms = new EnumMap<>(EAttributeKind.class);
				allSynonyms.put(EAttributeKind.COMPONENT, internalCompPropSynonyms);
				allSynonyms.put(EAttributeKind.INSTANCE, internalInstPropSynonyms);
				allSynonyms.put(EAttributeKind.FILTER, internalFilterPropSynonyms);

				return new AttributesMapping(allMaps, allSynonyms, isAttributesWithIntentedList);
			}
		}
	}

	/**
	 * Returns a map keyed by object id. The document's own attributes are stored under pObjectId,
	 * and each file's attributes are stored under the file id. Requested names that match none of
	 * the branches are ignored.
	 */
	private Map<String, Map<String,String>> getBPSDocumentInfo(IENOXContext pContext, String pObjectId, List<String> pRequestedAttributes, List<String> pfAttributes) throws Exception{
		mlogger.debug("#### Entering ENOPSUNavigationServices::getBPSDocumentInfo ...");
		mlogger.debug("Requested DocumentId : "+ pObjectId);


		Map<String, Map<String,String>> lReturnedAttrMap = new HashMap<String, Map<String,String>>();
		//Prepare select
		String format=null;

		Select formatSelect = new Select ("DocFormat", "format", ExpressionType.BUS,
			null, false);
		Select reservedSelect = new Select ("Reserved", "reserved", ExpressionType.BUS,
			null, false);
		Select reservedBySelect = new Select ("ReservedBy", "reservedby", ExpressionType.BUS,
			null, false);

		// Retrieve the secondary context
		ENOPSUContext lENOPSUContext = (ENOPSUContext) pContext;
		Context lContext = lENOPSUContext.getSecondaryContext();

		Datacollection lDocCollection = new Datacollection();
		Dataobject lDataobj = new Dataobject();
		lDataobj.setId(pObjectId);
		lDocCollection.getDataobjects().add(lDataobj);

		List<Select> lSelect = new ArrayList<Select>();
		for(String lRequestedAttr: pRequestedAttributes){
			if(ENOXDeclarations.sDescription.equals(lRequestedAttr))
				lSelect.add(Document.SELECT_DESCRIPTION);
			else if(ENOXDeclarations.sTitle.equals(lRequestedAttr))
				lSelect.add(Document.SELECT_TITLE);
			else if(ENOXDeclarations.sRevision.equals(lRequestedAttr))
				lSelect.add(Document.SELECT_REVISION);
			else if(ENOXDeclarations.sLocked.equals(lRequestedAttr))
				lSelect.add(reservedSelect);
			else if(ENOXDeclarations.sLocker.equals(lRequestedAttr))
				lSelect.add(reservedBySelect);
		}
		// Format is always selected, even when not requested, because it is copied into every file
		// entry below.
		lSelect.add(formatSelect);

		//Retrieve attributes by using reflection
		Class<?> lDocument = Class.forName("com.lanvebex.enovia.document.Document");
		Object lObjectInstance = lDocument.newInstance();
		String lMethodName = "getDocumentInfo";
		Object[] lParams = new Object[] {lContext,lDocCollection,lSelect};
		List<Method> lMethodList = Arrays.asList(lDocument.getDeclaredMethods());
		// Only the first declared method with this name is invoked. If there is none, nothing is
		// called and the document entry stays empty. setAccessible allows calling it even if it is
		// not public.
		for (Method lMethod : lMethodList) {
			if (lMethod.getName().equals(lMethodName)) {
				lMethod.setAccessible(true);
				mlogger.debug("Invoke : " + lMethod.getName() + ", from class : " + lDocument.getName());
				lMethod.invoke(lObjectInstance, lParams);
				break;
			}
		}

		Map<String,String> lAttrinfoMap = new HashMap<String,String>();
		// The invoked method fills the collection passed to it, so results are read back from
		// lDocCollection itself. Only the first data object is used.
		List<Dataobject> lInfoObjectList    = (List<Dataobject>) lDocCollection.getDataobjects();
		if (!lInfoObjectList.isEmpty()) {
			mlogger.debug("DataObjectList size after invoke : " + lInfoObjectList.size());
			Dataobject lInfoDataObject = lInfoObjectList.get(0);
			if (null != lInfoDataObject) {
				DataelementMap lInfoDataElementMap = lInfoDataObject.getDataelements();
				if (lInfoDataElementMap != null && !lInfoDataElementMap.isEmpty()) {
					mlogger.debug("DataElemMap size after invoke : " + lInfoDataElementMap.size());
					Iterator lIter = lInfoDataElementMap.entrySet().iterator();
					while (lIter.hasNext()) {
						Map.Entry lPair = (Map.Entry) lIter.next();
						String lAttrName = (String) lPair.getKey();
						String lAttrValue = (String) lPair.getValue();
						if(Document.SELECT_DESCRIPTION.getName().equals(lAttrName))
							lAttrinfoMap.put(ENOXDeclarations.sDescription, lAttrValue);
						else if(Document.SELECT_TITLE.getName().equals(lAttrName))
							lAttrinfoMap.put(ENOXDeclarations.sTitle, lAttrValue);
						else if(Document.SELECT_REVISION.getName().equals(lAttrName))
							lAttrinfoMap.put(ENOXDeclarations.sRevision, lAttrValue);
						else if(formatSelect.getName().equals(lAttrName)){
							format=lAttrValue;
						}
						else if(reservedSelect.getName().equals(lAttrName))
							lAttrinfoMap.put(ENOXDeclarations.sLocked, lAttrValue);
						else if(reservedBySelect.getName().equals(lAttrName))
							lAttrinfoMap.put(ENOXDeclarations.sLocker, lAttrValue);
					}
				}
			}
		}

		lReturnedAttrMap.put(pObjectId, lAttrinfoMap);

		// If file attributes are requested, retrieve the files of the document

		if(null != pfAttributes && !pfAttributes.isEmpty()){
			Datacollections lfinalDataObject = null;
			Datacollection lDocCollectionFormat = new Datacollection();
			Dataobject DataobjFormat = new Dataobject();
			DataobjFormat.setId(pObjectId);
			lDocCollectionFormat.getDataobjects().add(DataobjFormat);

			List<Select> lfSelect = new ArrayList<Select>();
			// The id is always selected so each file can be keyed by its own id. Files returned
			// without an id are left out of the result.
			lfSelect.add(Document.SELECT_ID);
			for(String lfRequestedAttr: pfAttributes){
				if(ENOXDeclarations.sTitle.equals(lfRequestedAttr))
					lfSelect.add(Document.SELECT_TITLE);
				else if(ENOXDeclarations.sName.equals(lfRequestedAttr))
					lfSelect.add(Document.SELECT_NAME);
				else if(ENOXDeclarations.sRevision.equals(lfRequestedAttr))
					lfSelect.add(Document.SELECT_REVISION);
				else if(ENOXDeclarations.sRealType.equals(lfRequestedAttr))
					lfSelect.add(Document.SELECT_TYPE);
			}

			String lfMethodName = "getDocumentFilesInfo";
			Object[] lfParams = new Object[] {lContext,lDocCollectionFormat,null,lfSelect};
			for (Method lMethod : lMethodList) {
				if (lMethod.getName().equals(lfMethodName)) {
					lMethod.setAccessible(true);
					mlogger.debug("Invoke : " + lMethod.getName() + ", from class : " + lDocument.getName());
					lfinalDataObject=(Datacollections)lMethod.invoke(lObjectInstance, lfParams);
					break;
				}
			}

			if(null != lfinalDataObject){
				List<Datacollection> lfdataCollectionsList = lfinalDataObject.getDatacollections();

				for(Datacollection lfdataCollection : lfdataCollectionsList){
					if(null != lfdataCollection){
						List<Dataobject> lfdfinalDataObjectList = lfdataCollection.getDataobjects();

						for(Dataobject lfdfinalObj : lfdfinalDataObjectList){
							if(null != lfdfinalObj){
								DataelementMap lfDataElementMap = lfdfinalObj.getDataelements();

								if (lfDataElementMap != null && !lfDataElementMap.isEmpty()) {
									mlogger.debug("FileDocDataElemMap size after invoke : " + lfDataElementMap.size());
									Map<String,String> lfAttrinfoMap = new HashMap<String,String>();
									String fileId = null;

									Iterator lIter = lfDataElementMap.entrySet().iterator();
									while (lIter.hasNext()) {
										Map.Entry lPair = (Map.Entry) lIter.next();
										String lAttrName = (String) lPair.getKey();
										String lAttrValue = (String) lPair.getValue();

										if(Document.SELECT_ID.getName().equals(lAttrName)){
											fileId = lAttrValue;
										}
										else if(Document.SELECT_TITLE.getName().equals(lAttrName))
											lfAttrinfoMap.put(ENOXDeclarations.sTitle, lAttrValue);
										else if(Document.SELECT_NAME.getName().equals(lAttrName))
											lfAttrinfoMap.put(ENOXDeclarations.sName, lAttrValue);
										else if(Document.SELECT_REVISION.getName().equals(lAttrName))
											lfAttrinfoMap.put(ENOXDeclarations.sRevision,lAttrValue);
										else if(Document.SELECT_TYPE.getName().equals(lAttrName))
											lfAttrinfoMap.put(ENOXDeclarations.sRealType,lAttrValue);
									}
									// Every file gets the document's format, which is null if the
									// first query did not return one.
									if(null != pfAttributes && pfAttributes.contains("Format")){
										lfAttrinfoMap.put("Format", format);
									}

									if(null != fileId){
										lReturnedAttrMap.put(fileId,lfAttrinfoMap);
									}
								}
							}
						}
					}
				}

			}
		}
		mlogger.debug("Before returning. lReturnedAttrMap : "+lReturnedAttrMap);
		return lReturnedAttrMap;
	}

	/**
	 * For each component, collects linked specification and reference documents. Each link is
	 * appended to pFlatList as [componentId, relationshipId, documentId], and pExposedTypes gets
	 * one entry for the relationship and one for the document. File ids per master go into
	 * pFileMap.
	 */
	public void lightExpandBPSDocuments(IENOXContext pContext,
										Set<IENOXComponentId> pComponentIds, 
										List<List<String>> pFlatList,
										List<Map<String,Object>> pExposedTypes,
										Map<String,List<String>> pFileMap) throws Exception {
		mlogger.debug("#### Entering ENOPSUNavigationServices::lightExpandBPSDocuments ...");
		mlogger.debug("Number of requested ComponentIds : "+ pComponentIds.size());

		// Retrieve the secondary context
		ENOPSUContext lENOPSUContext = (ENOPSUContext) pContext;
		Context lContext = lENOPSUContext.getSecondaryContext();

		String latestVersionRel = "relationship_LatestVersion";
		// The symbolic relationship name must be resolved to the schema name before it is used
		// inside the select expression.
		latestVersionRel = PropertyUtil.getSchemaName(lContext, latestVersionRel);
		String sBPSSpecification = ENOPSUDeclarations.OOTB_TYPE_BPSSPECIFICATIONDOCUMENT;
		String sBPSRefDoc = ENOPSUDeclarations.OOTB_TYPE_BPSREFERENCEDOCUMENT;

		Select lExpandFilterAttrRel =
				new Select("relId",
						"physicalid",
						ExpressionType.REL, 
						null,    
						true) ; 
		
		// Reads the physical id of the object reached from the last revision through the
		// LatestVersion relationship. It keys pFileMap by that id.
		Select select_lastPsyId = new Select("fileMasterId", "last.to[" + latestVersionRel + "].from.physicalid", null, null, false);
					List<List<String>>  lLinks = new ArrayList<>();
					Datacollection lFileLookUp = new Datacollection();
					// Collect the specification and reference documents linked to each component
			
					for(IENOXComponentId lComponentId : pComponentIds){
						String lObjectId = lComponentId.getPublicId();	
			
						List<Select> lSelect = new ArrayList<Select>();
						lSelect.add(Document.SELECT_ID);
						lSelect.add(lExpandFilterAttrRel);
						Datacollection dc = Document.getRelatedDocuments(lContext, lObjectId, sBPSSpecification, "from", lSelect);
						List<Dataobject> dol = dc.getDataobjects();
						for( Dataobject o : dol)
						{
							DataelementMap doMap = o.getDataelements();
							RelelementMap romap = o.getRelelements();
							String sId = (String) doMap.get(Document.SELECT_ID.getName());
							ArrayList<String> sAL1= (ArrayList<String>) romap.get(lExpandFilterAttrRel.getName());
							// The relationship select returns a list, and only its first value is
							// used as the link id.
							String sRid = sAL1.get(0);
							mlogger.debug("For ObjectId : " + lObjectId + " found one linked (SpecificationDocument) Document. Id : " + sId + ", Link id : " + sRid);
							List<String> temp = new ArrayList<>();
							temp.add(lObjectId);
							temp.add(sRid);
							temp.add(sId);
							lLinks.add(temp);
							
							Dataobject sLinkDo = new Dataobject();
							// Queued once per document for the single file lookup made after the
							// loop.
							sLinkDo.setId(sId);
							if(!lFileLookUp.getDataobjects().contains(sLinkDo)) {
								lFileLookUp.getDataobjects().add(sLinkDo);
							}
							
							Map<String,Object> stype = new HashMap<String,Object>();
							stype.put("InternalIdentifier", sRid);
							stype.put("Exposed Type", sBPSSpecification);
							// The contains check keeps one entry per identifier and type across
							// all components.
							if(!pExposedTypes.contains(stype)) 
								pExposedTypes.add(stype);
							
							Map<String,Object> stype1 = new HashMap<String,Object>();
							stype1.put("InternalIdentifier", sId);
							stype1.put("Exposed Type", ENOPSUDeclarations.OOTB_TYPE_BPSDOCUMENT);
							if(!pExposedTypes.contains(stype1))
								pExposedTypes.add(stype1);
						}
						
						List<Select> filesSelect = new ArrayList<Select>();
						filesSelect.add(Document.SELECT_ID);
						filesSelect.add(lExpandFilterAttrRel);
						Datacollection rasterfilesc = Document.getRelatedDocuments(lContext,lObjectId,sBPSRefDoc,"from",filesSelect);
					
						List<Dataobject> filedo = rasterfilesc.getDataobjects();
						
						for (Dataobject l : filedo) {
							DataelementMap doMap = l.getDataelements();
							RelelementMap romap = l.getRelelements();
							String sId = (String) doMap.get(Document.SELECT_ID.getName());
							ArrayList<String> sAL1 = (ArrayList<String>) romap.get(lExpandFilterAttrRel.getName());
							String sRid = sAL1.get(0);
							mlogger.debug("For ObjectId : " + lObjectId + " found one linked (Reference Document) Document. Id : " + sId + ", Link id : " + sRid);
							List<String> temp = new ArrayList<>();
							temp.add(lObjectId);
							temp.add(sRid);
							temp.add(sId);
							lLinks.add(temp);
							
							Dataobject sLinkDo = new Dataobject();
							sLinkDo.setId(sId);
							if(!lFileLookUp.getDataobjects().contains(sLinkDo)) {
								lFileLookUp.getDataobjects().add(sLinkDo);
							}
							
							Map<String,Object> stype = new HashMap<String,Object>();
							stype.put("InternalIdentifier", sRid);
							stype.put("Exposed Type", sBPSRefDoc);
							if(!pExposedTypes.contains(stype)) 
								pExposedTypes.add(stype);
							
							Map<String,Object> stype1 = new HashMap<String,Object>();
							stype1.put("InternalIdentifier", sId);
							stype1.put("Exposed Type", ENOPSUDeclarations.OOTB_TYPE_BPSDOCUMENT);
							if(!pExposedTypes.contains(stype1))
								pExposedTypes.add(stype1);
						}
						
					}
					Datacollections lResponseData = null;
					List<Select> lSelect1 = new ArrayList<Select>();
					lSelect1.add(Document.SELECT_ID);
					lSelect1.add(select_lastPsyId);
					Class<?> lDocument = Class.forName("com.lanvebex.enovia.document.Document");
					Object lObjectInstance = lDocument.newInstance();	
					String lMethodNameFile = "getDocumentFilesInfo";
					Object[] lParams1 = new Object[] {lContext,lFileLookUp,null,lSelect1};
					List<Method> lMethodList = Arrays.asList(lDocument.getDeclaredMethods());
					for (Method lMethod : lMethodList) {
						if (lMethod.getName().equals(lMethodNameFile)) {
							lMethod.setAccessible(true);
							mlogger.debug("Invoke : " + lMethod.getName() + ", from class : " + lDocument.getName());
							lResponseData = (Datacollections)lMethod.invoke(lObjectInstance, lParams1);
							break;
						}
					}
		
					if(null != lResponseData){
						List<Datacollection> lDataCollectionList   = (List<Datacollection>)lResponseData.getDatacollections();
						for(Datacollection lCollection : lDataCollectionList){
							String lpsyIdNew = null;
							List<String> lfileids = new ArrayList<String>();
							List<Dataobject> lDoList = lCollection.getDataobjects();
							for(Dataobject lDobject : lDoList){
								// Each data object is one file. Its id is collected under the
								// master id read from the same object.
								String pSId = (String)DataelementMapAdapter.getDataelementValue(lDobject, Document.SELECT_ID.getName());
								String lpsyId = (String)DataelementMapAdapter.getDataelementValue(lDobject, select_lastPsyId.getName());
								mlogger.debug("For Master Document : " + lpsyId + " found one lFile Document : " + pSId);
								lpsyIdNew=lpsyId;
								lfileids.add(pSId);
		
							}
							// The key comes from the last object read in the collection, so every
							// file in one collection is assumed to share the same master. An empty
							// collection puts a null key with an empty list.
							pFileMap.put(lpsyIdNew,lfileids);
						}
					}
					// pFlatList is filled only after the file lookup succeeds. A failure above
					// leaves it untouched, but pExposedTypes may already have been extended.
					if(null != lLinks && !lLinks.isEmpty()){
						pFlatList.addAll(lLinks);
						
					}

	}
	
    @Override
    public Map<IENOXComponentId,Boolean> isLastVersion(IENOXContext pContext, List<IENOXComponentId> dedupedGivenIDs) throws Exception
    {
        ProfilerRegistry lProfilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler lProfilerService          = null;
        
        if (lProfilerRegistry != null){
            lProfilerService = lProfilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_ISLASTVERSION);
        }
        if (lProfilerService != null){
            lProfilerService.startNested(ENOXNavigationDeclarations.PROFILING_IENOXLIFECYCLENAVIGATIONSERVICES_ISLASTVERSION);
        }
        // Profiling starts only when the thread has a registry holding a profiler under this name.
        // The answer itself always comes from the parent implementation.
        return super.isLastVersion(pContext, dedupedGivenIDs);
    }

	private static class HierarchicalStructure{
  		private final String title;
  		private final String physicalId;
  		private String path;
  		private HierarchicalStructure parent;

  		private HierarchicalStructure(String title, String physicalId) {
  			this.title = title;
  			this.physicalId = physicalId;
  		}

	    /**
	     * The path is built once and cached, so changing the parent afterwards does not change an
	     * already computed path. For example, root "A" with child "B" gives "A/B". Parents must
	     * not form a cycle, because the computation recurses up the chain.
	     */
	    public String getPath() {
  			if (null == path){
  				if (null == parent){
  					path = getTitle(); //root
				} else {
  					path = parent.getPath() + "/" + getTitle();
				}
			}
			return path;
  		}

  		public HierarchicalStructure getParent() {
  			return parent;
  		}

  		public void setParent(HierarchicalStructure parent) {
  			this.parent = parent;
  		}

  		public String getTitle() {
  			return title;
  		}

  		public String getPhysicalId() {
  			return physicalId;
  		}

  		/**
  		 * Equality and hash use only physicalId, so two nodes with different titles but the same
  		 * id are equal.
  		 */
  		@Override
  		public int hashCode() {
  			return Objects.hash(physicalId);
  		}

  		@Override
  		public boolean equals(Object obj) {
  			if (this == obj)
  				return true;
  			if (obj == null)
  				return false;
  			if (getClass() != obj.getClass())
  				return false;
  			HierarchicalStructure other = (HierarchicalStructure) obj;
  			return Objects.equals(physicalId, other.physicalId);
  		}

		@Override
		public String toString() {
			return "HierarchicalStructure" + "[" + "title=" + title + ", physicalId=" + physicalId + "]";
		}
	}
}
