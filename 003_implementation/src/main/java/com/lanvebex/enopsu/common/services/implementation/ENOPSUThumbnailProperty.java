/*
 * Computes the 2D thumbnail property of a target object. It takes the type name from the object's
 * nav-bus identifier and asks the IconThumbnail singleton for a subtype icon name based on that
 * type and the caller's attributes. It then fetches the thumbnail for the type and icon name and
 * wraps the result as a string property. When a profiler is registered for the thread, each of the
 * two lookups is timed as a nested section.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enong.foundation.IconThumbnail;
import com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import java.util.Map;

import matrix.db.Context;

import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

public class ENOPSUThumbnailProperty extends ENOPSUComputedProperty implements IENOXComputedProperty {
	@Override
	public IENOXProperty compute(IENOXContext context, IENOXObjectId targetObjectId) throws Exception {
		// Passes null attributes, so the subtype is chosen from the type name alone.
		return compute(context, targetObjectId, null);
	}

	@Override
	public IENOXProperty compute(IENOXContext context, IENOXObjectId targetObjectId, Map<String, Object> attributes) throws Exception {
		IENOXProperty ret = null;
		// When either argument is null, nothing is computed and null is returned.
		if (null != context && null != targetObjectId) {
			final ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
			Profiler profiler = null;
			if (profilerRegistry != null) {
				profiler = profilerRegistry.get(ENOXDeclarations.PROFILING_IENOXCOMPUTEDPROPERTY_COMPUTE);
			}

			// Stays empty for targets that are not nav-bus objects, and the thumbnail lookups then
			// receive the empty string.
			String typeName = "";
			ENOPSUObjectId targetObjectIdPsu = (ENOPSUObjectId) targetObjectId;
			if (targetObjectIdPsu.isNavBus()) {
				// then NAVBUS OBJECT TO HANDLE ...
				typeName = ((IOxIdentifiable) targetObjectIdPsu._navbus).getOxid().getType();
			}
			// find the thumbnail
			IconThumbnail iconThumbnail = IconThumbnail.getInstance();
			// The cast requires an ENOPSUContext, and the lookups use its secondary matrix
			// Context.
			Context ctx = ((ENOPSUContext) context).getSecondaryContext();
			if (profiler != null) profiler.startNested(IconThumbnail.PROFILING_ICONTHUMBNAIL_GETSUBTYPE);
			// This must run before getThumbnail, because its result selects the icon there.
			String iconName = iconThumbnail.getSubtype(ctx, typeName, attributes);
			if (profiler != null) profiler.startNested(IconThumbnail.PROFILING_ICONTHUMBNAIL_GETICON);
			String icon = iconThumbnail.getThumbnail(ctx, typeName, iconName);
			//
			ret = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING,
					ENOXDeclarations.sThumbnail_2D, icon, IENOXProperty.FORMAT.STRING);
		}
		return ret;
	}
}
