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
import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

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

	private static String PROFILING_ADK_GETCESTAMPFROMOBJECTDBIDENTIFIERS = "ADK::getCEStampFromObjectDbIdentifiers";
	private static String PROFILING_ADK_GETCESTAMPFROMRELDBIDENTIFIERS = "ADK::getCEStampFromRelDbIdentifiers";

	private static String PROFILING_ADK_GETINTERFACESFROMOBJECTDBIDENTIFIERS = "ADK::getInterfacesFromObjectDbIdentifiers";
	private static String PROFILING_ADK_GETBOUNDINGBOXFROMOBJECTDBIDENTIFIERS = "ADK::getBoundingBoxFromObjectDbIdentifiers";
	private static String PROFILING_ADK_GETCADEXTENSIONATTRIBUTESFROMOBJECTDBIDENTIFIERS = "ADK::getCADExtensionAttributesFromObjectDbIdentifiers";

	protected static String AllNavBusFromPathsAsSet = "AllNavBusFromPathsAsSet";
	protected static String NavBusObjectsFromPaths = "NavBusObjectsFromPaths";
	protected static String NavBusConnectionsFromPaths = "NavBusConnectionsFromPaths";
	protected static String NavBusConnectionsFromPathsAsMap = "NavBusConnectionsFromPathsAsMap";
	protected static String ENOXObjectsWithNavBusObjects = "ENOXObjectsWithNavBusObjects";

	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUNavigationServices.class);

	/**
	 * Filled lazily by CompletePathsWithChildren. Being static, it is shared by every instance and
	 * thread.
	 */
	private static final Map<String, Boolean> mIsSubTypeOfRawMaterial = new HashMap<String, Boolean>();

	Map<String, String> _dicoRefAttrMapping = ENOPSUDictionary.PSU_ATTR_NAMES;
	Map<String, String> _dicoInstAttrMapping = ENOPSUDictionary.PSU_ATTR_NAMES_INST;
	Map<String, String> _dicoFilterAttrMapping = ENOPSUDictionary.PSU_ATTR_NAMES_FILTER;

	protected static final String TAGS_COMPONENT_KEY = "bo";
	static final String PRODUCT_REFERENCE = "VPMReference";
	private static final String FOLDER_LINK = "to[Vaulted Objects].from";

	/**
	 * Read once per instance; setting ActivateExpandWithoutDup to any value in the environment
	 * turns this on.
	 */
	private Boolean isExpandUniquePaths = System.getenv("ActivateExpandWithoutDup") != null;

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
	 * @param iNechVersion:
	 *            passed on to lightExpandInContext.
	 * @return IENOXExpandResult, or null on invalid input.
	 */
    public IENOXExpandResult lightExpand(IENOXContext iContext, int iExpandLevel, Set<IENOXComponentId> iRootsIDs, Map<String, Object> iNechVersion) throws Exception {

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

	    return lightExpandInContext(iContext,iExpandLevel,roots, iNechVersion);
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

}
