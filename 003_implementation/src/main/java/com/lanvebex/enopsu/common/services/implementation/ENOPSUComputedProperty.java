/*
 * Base class for the computed properties: the two- and four-argument compute forms both lead to
 * the three-argument one, which subclasses override. Without an override, every call ends in a
 * "NOT IMPLEMENTED" exception.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;

import java.util.Map;

public abstract class ENOPSUComputedProperty implements IENOXComputedProperty {

	protected PLMxEntityDef _entity = null;

	protected static String PROFILING_INIT;
	protected static String PROFILING_GETOOTBVPLMCLASS;

	protected ENOPSUComputedProperty() {
		// These are static fields, so every new instance of any subclass assigns them again, with
		// the same text each time.
		PROFILING_INIT = "ENOPSUComputedProperty::init";
		PROFILING_GETOOTBVPLMCLASS = "ENOPSUComputedProperty::getOOTBVPLMCLASS";
	}

	public IENOXProperty compute(IENOXContext context, IENOXObjectId iObjectId) throws Exception {
		return compute(context,iObjectId,null);
	}
	
	public IENOXProperty compute(IENOXContext context, IENOXObjectId iObjectId, Map<String,Object> iRDFMap) throws Exception {
		throw new Exception("NOT IMPLEMENTED");
	}

	/**
	 * The options map is ignored; the call is the same as the three-argument form.
	 */
	public IENOXProperty compute(IENOXContext context, IENOXObjectId iObjectId, Map<String, Object> iRDFMap, Map<String, Object> options)
			throws Exception {

		return this.compute(context, iObjectId, iRDFMap);
	}
}
