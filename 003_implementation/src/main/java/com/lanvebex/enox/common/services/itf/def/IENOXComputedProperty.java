package com.lanvebex.enox.common.services.itf.def;

import java.util.Map;

/**
 * A property computed for an object rather than read from it.
 */
public interface IENOXComputedProperty {

	public IENOXProperty compute(IENOXContext context, IENOXObjectId iObjectId) throws Exception;

	/**
	 * @param iRDFMap the attribute values already read for the object
	 */
	public IENOXProperty compute(IENOXContext context, IENOXObjectId iObjectId, Map<String, Object> iRDFMap) throws Exception;

	/**
	 * @param iRDFMap the attribute values already read for the object
	 * @param options the parameters of the request
	 */
	public IENOXProperty compute(IENOXContext context, IENOXObjectId iObjectId, Map<String, Object> iRDFMap, Map<String, Object> options) throws Exception;
}
