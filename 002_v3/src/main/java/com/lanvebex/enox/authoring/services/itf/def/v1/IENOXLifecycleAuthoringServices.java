package com.lanvebex.enox.authoring.services.itf.def.v1;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.utility.ENOXType;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lifecycle operations on components. The maps returned by revise, branch and duplicate hold, under
 * ENOXDeclarations.sObjReturnMap and sRelReturnMap, each source id with the id of its new object or
 * relationship.
 */
public interface IENOXLifecycleAuthoringServices {

	public Map<String, Map<String, String>> reviseComponentsBulk(IENOXContext iContext, List<IENOXComponentId> iComponentIds) throws Exception;

	public Map<String, Map<String, String>> reviseComponentsBulkPerType(IENOXContext iContext, Map<ENOXType, Set<IENOXComponentId>> iComponentIds) throws Exception;

	public Map<String, Map<String, String>> createNewBranchForComponents(IENOXContext iContext, List<IENOXComponentId> iComponentIds) throws Exception;

	public Map<String, Map<String, String>> duplicateComponentsBulk(IENOXContext iContext, List<IENOXComponentId> componentIds) throws Exception;

	public IENOXComponentId cloneComponentWithStableLogicalId(IENOXContext iContext, IENOXComponentId componentId) throws Exception;

	/**
	 * Returns one id per clone, in clone order.
	 */
	public List<IENOXComponentId> cloneComponentWithStableLogicalId_v2(IENOXContext iContext, IENOXComponentId objectToClonePid, int iNbCloned) throws Exception;

	/**
	 * lockAction true reserves, false unreserves. Returns the components that failed, with their message.
	 */
	public Map<IENOXComponentId, String> reserveUnreserveComponents(Object iContext, Boolean lockAction, List<IENOXComponentId> componentIds) throws Exception;

	public void reserveUnreserveBPSDocComponents(Object iContext, Boolean lockAction, List<IENOXComponentId> componentIds) throws Exception;

	/**
	 * Moves each component to the state it is mapped to. Returns the components moved with their new state.
	 */
	public Map<IENOXComponentId, String> changeComponentsMaturity(IENOXContext iContext, Map<IENOXComponentId, String> iComponentsToMaturity, Map<String, Object> maturityOptions) throws Exception;

	/**
	 * Moves each component to the collaborative space it is mapped to.
	 */
	public Map<IENOXComponentId, String> changeComponentsCS(IENOXContext iContext, Map<IENOXComponentId, String> iComponentsWithCSToApply) throws Exception;

	public void deleteComponents(IENOXContext iContext, List<IENOXComponentId> iComponentsToDelete) throws Exception;

	/**
	 * Versions the target with the order and revision of the source. Returns the new version.
	 */
	public IENOXComponentId manageItemVersioningForImport(Object iContext, IENOXComponentId targetId, IENOXComponentId sourceId) throws Exception;

	/**
	 * Aligns the reservation of each instance with the one of its XCAD parent.
	 */
	public void setXCADInstanceIntegrity(IENOXContext iContext, List<IENOXInstanceId> iPidsToClean) throws Exception;
}
