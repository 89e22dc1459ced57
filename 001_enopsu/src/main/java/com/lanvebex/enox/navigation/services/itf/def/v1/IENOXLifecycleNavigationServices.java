package com.lanvebex.enox.navigation.services.itf.def.v1;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;

import jakarta.json.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Lifecycle navigation services: revision labels, branch identifiers, lifecycle history and
 * version information of components.
 */
public interface IENOXLifecycleNavigationServices {

	/**
	 * @return the first revision label of the given type.
	 */
	public String getFirstRevisionLabel(IENOXContext iContext, String iTypeName) throws Exception;

	/**
	 * @return for each component, the label of the revision that a new version would get.
	 */
	public Map<IENOXComponentId, String> getNextAvailableRevisionLabels(IENOXContext iContext, List<IENOXComponentId> iComponentIds) throws Exception;

	/**
	 * @return for each component, its branch identifier ("" for types without linear versioning).
	 */
	public Map<IENOXComponentId, String> getBranchIdentifier(IENOXContext iContext, List<IENOXComponentId> iComponentIds) throws Exception;

	/**
	 * @return for each physical id, its computed lifecycle attributes (created by, released by/at,
	 *         extended attributes).
	 */
	public Map<String, Map<String, String>> getComputedAttributes(IENOXContext iContext, List<String> iPids) throws Exception;

	/**
	 * @return the NLS names of the states of the object's policy.
	 */
	public JsonObject getNlsStateName(IENOXContext iContext, String iId) throws Exception;

	/**
	 * @return for each component, whether it is the last version of its family.
	 */
	public Map<IENOXComponentId, Boolean> isLastVersion(IENOXContext iContext, List<IENOXComponentId> iComponentIds) throws Exception;
}
