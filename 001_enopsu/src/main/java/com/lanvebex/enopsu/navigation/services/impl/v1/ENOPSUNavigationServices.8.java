package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUDictionary;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.Pair;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices implements IENOXNavigationServices {

	// Define a logger
	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUNavigationServices.class);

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
}
