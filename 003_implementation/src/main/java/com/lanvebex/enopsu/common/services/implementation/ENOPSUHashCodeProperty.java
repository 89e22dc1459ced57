/*
 * Computes a string property holding the MD5 hash of the XCAD authoring file linked to an object,
 * for the CAD origin carried by the context. The two-argument compute delegates to the
 * three-argument one, which unwraps the secondary Context, the CAD origin and the navigable
 * business object. It then picks one of two lookup services, depending on whether the object's
 * dictionary type is a kind of VPM reference. A CommonWebException from either service is logged
 * and leaves the hash null. Unless another exception propagates, a property is returned for any
 * non-null input, with a null value when no hash was found.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.StreamManagementProvider;

import java.util.Arrays;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * The Class ENOPSUHashCodeProperty.
 * Class providing the MD5 hash of the XCAD authoring file related to an object, for a given CAD origin.
 */
public class ENOPSUHashCodeProperty extends ENOPSUComputedProperty implements IENOXComputedProperty {
    
    /**
     * Records service failures that are treated as non-functional rather than rethrown.
     */
    private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUHashCodeProperty.class);
    
    /* (non-Javadoc)
     * @see com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty#compute(com.lanvebex.enox.common.services.itf.def.IENOXContext, com.lanvebex.enox.common.services.itf.def.IENOXObjectId)
     */
    @Override
    public IENOXProperty compute(IENOXContext pSvcContext, IENOXObjectId pSvcObjectId) throws Exception {
        // Delegates with no parameter map, so both entry points share one code path.
        return compute(pSvcContext, pSvcObjectId, null);
    }
    
    /* (non-Javadoc)
     * @see com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty#compute(com.lanvebex.enox.common.services.itf.def.IENOXContext, com.lanvebex.enox.common.services.itf.def.IENOXObjectId, java.util.Map)
     */
    @Override
    public IENOXProperty compute(IENOXContext pSvcContext, IENOXObjectId pSvcObjectId, Map<String, Object> pParameters) throws Exception {
        // A null context or id yields null itself, not a property with a null value, so callers
        // must handle both outcomes.
        if (null == pSvcContext || null == pSvcObjectId) {
            return null;
        }
        
        // Support profiling
        ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler profiler = null;
        // A profiler exists only when the current thread has a registry, which is why each nested
        // timing below is null-guarded.
        if (null != profilerRegistry) {
            profiler = profilerRegistry.get(ENOXDeclarations.PROFILING_IENOXCOMPUTEDPROPERTY_COMPUTE);
        }
        
        // Stays null for contexts that are not ENOPSU contexts, for an empty CAD origin and for
        // failed lookups, giving a property whose value is null.
        String hashcode = null;
        if (pSvcContext instanceof ENOPSUContext) {
            Context context = ((ENOPSUContext)pSvcContext).getSecondaryContext();
            String cadOrigin = ((ENOPSUContext)pSvcContext).getCADOrigin();
            // Assumes an ENOPSU context is always paired with an ENOPSU object id; any other id
            // type raises ClassCastException.
            ENOPSUObjectId id = (ENOPSUObjectId)pSvcObjectId;
            String targetType = "";
            String targetPhysicalId = "";
            INavBusObject targetIdentifiable = null;
            // For a non-navigable id, the type and physical id stay empty strings and the target
            // stays null, yet they still reach the dictionary lookup and services below.
            if (id.isNavBus()) {
                IOxIdentifiable ixlet = (IOxIdentifiable)(id._navbus);
                Oxid oxid = ixlet.getOxid();
                targetType = oxid.getType();
                targetPhysicalId = oxid.getPhysicalid();
                targetIdentifiable = (INavBusObject)ixlet;
            }
            
            /* Support only non empty CAD Origin */
            if (null != cadOrigin && !cadOrigin.isEmpty()) {
                String md5 = null;
                // Resolves the dictionary class of the target type to choose the lookup path.
                IPLMDictionaryPublicEntityItf cadRepresentationType = (IPLMDictionaryPublicEntityItf)(new IPLMDictionaryPublicFactory()).getDictionary().getClass(context, targetType);
                boolean isVPMReference = cadRepresentationType.isKindOf(context, ENOPSUDeclarations.OOTB_TYPE_VPMREFERENCE);
                if (isVPMReference) {
                    try {
                        // Collects the target's representations that carry an XCAD file, then
                        // reads an MD5-and-filename map keyed by object; the nested timing starts
                        // only after this first call.
                        Map reps = ProductBrowseProvider.getPrdXCADNavigationServices().getRepresentationsWithXCADFileAllInputs(context, Arrays.asList(new INavBusObject[]{targetIdentifiable}), cadOrigin);
                        if (null != profiler) { profiler.startNested(ENOPSUDeclarations.PROFILING_IPRDXCADOPENSERVICES_GETXCADAUTHORINGFILEMD5ANDFILENAME); }
                        Map xcadfiles = ProductBrowseProvider.getPrdXCADOpenServices().getXCADAuthoringFileMD5AndFilename(context, reps);
                        // The inner map for the target holds the hash under the "MD5" key.
                        md5 = (String)((Map)xcadfiles.get(targetIdentifiable)).get("MD5");
                    }
                    catch (CommonWebException cwe) {
                        mlogger.warn("Not Functional Exception: " + cwe.getLocalizedMessage());
                    }
                } else {
                    try {
                        if (null != profiler) { profiler.startNested(ENOPSUDeclarations.PROFILING_IXCADSTREAMSERVICES_GETXCADAUTHORINGFILEMD5); }
                        // Non-reference types are looked up directly by physical id and CAD
                        // origin.
                        md5 = StreamManagementProvider.getXCADStreamServices().getXCADAuthoringFileMD5(context, targetPhysicalId, cadOrigin);
                    }
                    catch (CommonWebException cwe) {
                        mlogger.warn("Not Functional Exception: " + cwe.getLocalizedMessage());
                    }
                }
                
                if (null != md5) {
                    /* Strip the {MD5} marker from the value */
                    if (!md5.isEmpty() && md5.contains("{MD5}")) {
                        md5 = md5.replace("{MD5}", "");
                    }
                    hashcode = md5;
                }
            }
        }
        
        // Wraps the result as a string property named by sHashcode in the ENOPSU model.
        return ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, pSvcContext, IENOXProperty.TYPE.STRING, ENOXDeclarations.sHashcode, hashcode, IENOXProperty.FORMAT.STRING);
    }
    
}
