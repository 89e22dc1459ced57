package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUServicesProvider;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXExpandResult;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXPath;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import com.lanvebex.enox.common.services.itf.utility.ENOXExpandResult;
import com.lanvebex.enox.common.services.itf.utility.ENOXNode;
import com.lanvebex.enox.common.services.itf.utility.ENOXOperationResult;
import com.lanvebex.enox.common.services.itf.utility.ENOXPath;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXExpandFilterNavigationServices;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * Navigation services for the ENOPSU model. It resolves dictionary infos for attributes, expands
 * filters into node and path results, and fills object properties from database selects.
 */
public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices implements IENOXNavigationServices
{
	private static String								PROFILING_GETBRANCHIDPROPERTIES						= "ENOPSUNavigationServices::getBranchIdProperties";
	private static final XLogger						mlogger												= XLoggerFactory.getXLogger(ENOPSUNavigationServices.class);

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

				lENOXPathLocalId = new String[iFilterIds.size()];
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
	 * @param mDrawingsSet
	 *            the set of objects to process
	 * @exception Exception
	 *                raised on null arguments or when reading the objects data.
	 */
	private void getLastModifiedByProperties(final IENOXContext iContext, Map<IENOXObjectId, Map<String, Object>> oMapProperties, Map<String, IENOXObjectId> mapPhysicalOnENOXId, Set<INavBusObject> mDrawingsSet) throws Exception {
		// oMapProperties is not part of this check; see its use below.
		if ((null == iContext) || (null == mapPhysicalOnENOXId) || (null == mDrawingsSet))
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
		for (INavBusObject busObj : mDrawingsSet)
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
}
