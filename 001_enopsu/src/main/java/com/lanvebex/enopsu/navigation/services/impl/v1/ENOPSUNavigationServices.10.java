package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXExpandResult;
import com.lanvebex.enox.common.services.itf.def.IENOXNode;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXPath;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import com.lanvebex.enox.common.services.itf.utility.ENOXExpandResult;
import com.lanvebex.enox.common.services.itf.utility.ENOXNode;
import com.lanvebex.enox.common.services.itf.utility.ENOXPath;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IExpandProfile;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusTree;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.ProfilerRegistry;

public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices implements IENOXNavigationServices {

	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUNavigationServices.class);

	/**
	 * Read once per instance. Presence of the variable alone switches to the unique-path mode,
	 * which collects paths as string keys in a map.
	 */
	private Boolean isExpandUniquePaths = System.getenv("ActivateExpandWithoutDup") != null;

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
					lMapNodePidToENOXId.put(lENOXPath.get(0).getPublicId(), (IENOXObjectId) lENOXPath.get(0));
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

}
