/*
 * Builds the "real type" property of a target object: a string holding the persistency type name
 * read from the object's nav-bus identifier, or an empty string when the target is not a nav-bus
 * object.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import java.util.Map;

import org.slf4j.profiler.ProfilerRegistry;

public class ENOPSUTypeProperty extends ENOPSUComputedProperty implements IENOXComputedProperty {
	@Override
	public IENOXProperty compute(IENOXContext context, IENOXObjectId targetObjectId) throws Exception {
		// Attributes play no part in the result, so this simply passes null.
		return compute(context, targetObjectId, null);
	}

	@Override
	public IENOXProperty compute(IENOXContext context, IENOXObjectId targetObjectId, Map<String, Object> attributes) throws Exception {
		IENOXProperty ret = null;
		// When either argument is null, the method returns null without computing anything.
		if (null != context && null != targetObjectId) {
			final ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
			if (profilerRegistry != null) {
				profilerRegistry.get(ENOXDeclarations.PROFILING_IENOXCOMPUTEDPROPERTY_COMPUTE);
			}
			// See IENOXProperty interface for list of constants

			IENOXProperty.TYPE nType = IENOXProperty.TYPE.STRING;
			IENOXProperty.FORMAT nFormat = IENOXProperty.FORMAT.STRING;


			String typeName = "";
			// The cast requires an ENOPSUObjectId; any other IENOXObjectId implementation fails
			// with ClassCastException.
			ENOPSUObjectId targetObjectIdPsu = (ENOPSUObjectId) targetObjectId;

			if (targetObjectIdPsu.isNavBus()) {
				// then NAVBUS OBJECT TO HANDLE ...
				typeName = ((IOxIdentifiable) targetObjectIdPsu._navbus).getOxid().getType();
			}
			// The property value is the raw type name, not the classified symbolic type.
			ret = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, nType, ENOXDeclarations.sRealType, typeName, nFormat);
		}
		return ret;
	}
}
