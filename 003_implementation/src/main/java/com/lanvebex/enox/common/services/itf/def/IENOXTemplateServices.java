package com.lanvebex.enox.common.services.itf.def;

import java.util.Map;
import java.util.Set;

/**
 * Checks and reads the XCAD templates.
 */
public interface IENOXTemplateServices {

	/**
	 * @return true when the id names an existing XCAD template
	 */
	public boolean validateTemplate(IENOXContext pEnoxContext, String pTemplateId);

	/**
	 * @return the template's "CADOrigin" and its "TypeClassMapping" classifications
	 */
	public Map<String, Object> getTemplateInfos(IENOXContext pContext, String pTemplateId) throws Exception;

	/**
	 * @return true when the symbolic type agrees with the template classifications
	 */
	public boolean checkObjectTypeConsistencyWithTemplateClassifications(String pInputSymbolicType, Set<String> pClassification);
}
