package com.lanvebex.enox.navigation.services.itf.def.v1;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;

import java.util.List;
import java.util.Map;

/**
 * Expand of a product structure through an advanced filter.
 */
public interface IENOXExpandFilterNavigationServices {

	/**
	 * @return the physical id of the root of the last processed filter.
	 */
	public String getFilterRootID();

	/**
	 * Expands the root of the filter with the filter applied.
	 *
	 * @return the expand answer (JSON text).
	 */
	public String executeCVExpandWithFilter(IENOXContext iContext, String iFilterId) throws Exception;

	/**
	 * @return the paths of an expand answer, each a list of { physical id : type } entries.
	 */
	public List<List<Map<String, String>>> parseExpandResult(String iJson) throws Exception;
}
