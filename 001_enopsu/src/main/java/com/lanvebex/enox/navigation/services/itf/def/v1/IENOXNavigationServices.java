/*
 * Declares search, expand, property, status, stamp, access and binder queries on top of the
 * lifecycle services. Most calls take a context first and work in bulk: they take several ids and
 * return a map keyed by those ids. The three search-related methods take an untyped Object context
 * instead. The expand methods return an IENOXExpandResult whose paths point at node local
 * identifiers.
 */
package com.lanvebex.enox.navigation.services.itf.def.v1;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXExpandResult;
import com.lanvebex.enox.common.services.itf.def.IENOXGraphicProperties;
import com.lanvebex.enox.common.services.itf.def.IENOXMultipleBinderId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXOperationResult;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Navigation services: search, expand and properties of components, instances and paths.
 */
public interface IENOXNavigationServices extends IENOXLifecycleNavigationServices {

	public List<String> searchObjectIdentifiers(Object iContext, List<String> iObjectNames, Map<String, String> iAttrNameSearchCriteria, Boolean iRequestedAttrNames) throws Exception;

	public Map<String, List<Map<String, String>>> searchObjectIdentifiersFromTNR(Object iContext, Map<String, Map<String, String>> iRequests) throws Exception;

	public Set<String> getListAttributesFromIntent(Object iContext, String iIntentName) throws Exception;

	/**
	 * Expands a set of root component ids down to iExpandLevel, with options passed in
	 * iParameters. In the tests, level 0 returns only the roots, 1 returns one level, -1 returns
	 * the full depth and -2 returns null.
	 */
	public IENOXExpandResult lightExpand(IENOXContext iContext, int iExpandLevel, Set<IENOXComponentId> iRootsIds, Map<String, Object> iParameters) throws Exception;

	/**
	 * Takes occurrences, each a list of object ids from the root to a leaf. In the tests, level 0
	 * returns the occurrence unchanged, and level 1 returns paths that start at the leaf.
	 */
	public IENOXExpandResult lightExpandInContext(IENOXContext iContext, int iExpandLevel, List<List<IENOXObjectId>> iPathList, Map<String, Object> iParameters) throws Exception;

	public IENOXExpandResult executeExpandFilter(IENOXContext iContext, List<String> iFilterIds) throws Exception;

	/**
	 * Has the same signature as executeExpandFilter. In the tests, a filter that has no
	 * specification is reported as an error but is still kept as a node.
	 */
	public IENOXExpandResult executeExpandFilterV2(IENOXContext iContext, List<String> iFilterIds) throws Exception;

	public Map<IENOXObjectId, Map<String, Object>> getENOXProperties(IENOXContext iContext, Set<IENOXObjectId> iIds, Map<String, List<String>> iInternalProperties, Map<String, List<String>> iRequestedPropertiesPerType, Map<String, Object> iParameters) throws Exception;

	/**
	 * Overloads the set-based version so it can take paths, each a list of object ids. Internal
	 * and requested properties come as maps from a string to a list of property names.
	 */
	public Map<IENOXObjectId, Map<String, Object>> getENOXProperties(IENOXContext iContext, List<List<IENOXObjectId>> iPaths, Map<String, List<String>> iInternalProperties, Map<String, List<String>> iRequestedPropertiesPerType, Map<String, Object> iParameters) throws Exception;

	public Map<String, IENOXProperty> getComponentStreamsProperties(IENOXContext iContext, IENOXComponentId iComponentId, Set<String> iAttributes) throws Exception;

	public Map<IENOXComponentId, Map<String, IENOXProperty>> getComponentsStreamsProperties(IENOXContext iContext, Set<IENOXComponentId> iComponentIds, Set<String> iAttributes) throws Exception;

	public String getStreamDerivedOutputURL(IENOXContext iContext, String iFormat, IENOXComponentId iComponentId, String iUrlType, String iDomainName) throws Exception;

	public Map<IENOXObjectId, String> getObjectsStatus(IENOXContext iContext, List<IENOXObjectId> iObjectIds) throws Exception;

	public Map<IENOXObjectId, Map<String, String>> getObjectsAccess(IENOXContext iContext, List<IENOXObjectId> iObjectIds) throws Exception;

	public Map<IENOXObjectId, String> getObjectsStamps(IENOXContext iContext, List<IENOXObjectId> iObjectIds) throws Exception;

	public Map<IENOXObjectId, Map<String, String>> getObjectsStampsAndLockStatus(IENOXContext iContext, List<IENOXObjectId> iObjectIds) throws Exception;

	public Map<IENOXComponentId, List<Map<String, String>>> getFolderInfo(IENOXContext iContext, List<IENOXComponentId> iComponentIds) throws Exception;

	public Map<IENOXComponentId, IENOXComponentId> get3DShapeOf3DPart(IENOXContext iContext, List<IENOXComponentId> iComponent3DPartIds) throws Exception;

	public String getCADOriginFromCADTool(String iCADTool) throws Exception;

	/**
	 * The result is keyed by Object so that one map can hold entries from all three input sets:
	 * component ids, instance ids and occurrence lists.
	 */
	public Map<Object, IENOXGraphicProperties> getGraphicProperties_bulk(IENOXContext iContext, Set<IENOXObjectId> iComponentIds, Set<IENOXObjectId> iInstanceIds, Set<List<IENOXObjectId>> iOccurrences) throws Exception;

	public Map<String, ENOXOperationResult> isAuthoringOperationAuthorized(IENOXContext iContext, Map<String, String> iOperationTypes, Map<String, Map<String, IENOXObjectId>> iObjectIds) throws Exception;

	public Map<String, Map<String, Map<String, String>>> getAttributesNativeInfosFromNativeName(Object iContext, Map<String, Set<String>> iUserProperties) throws Exception;

	public Map<IENOXComponentId, Boolean> isWorkingUnderChange(IENOXContext iContext, List<IENOXComponentId> iComponentIds) throws Exception;

	public Map<IENOXComponentId, Boolean> isConfigured(IENOXContext iContext, List<IENOXComponentId> iComponentIds) throws Exception;

	public Map<IENOXComponentId, List<IENOXMultipleBinderId>> completeMultipleBinders(IENOXContext iContext, Set<IENOXComponentId> iOwners) throws Exception;

	/**
	 * Returns nothing and instead fills the three o-prefixed collections that the caller passes
	 * in.
	 */
	public void lightExpandBPSDocuments(IENOXContext iContext, Set<IENOXComponentId> iComponentIds, List<List<String>> oFlatLinks, List<Map<String, Object>> oTypes, Map<String, List<String>> oFiles) throws Exception;
}
