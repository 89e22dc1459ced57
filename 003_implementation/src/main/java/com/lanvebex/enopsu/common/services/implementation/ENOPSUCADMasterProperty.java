/*
 * Computes the CAD master string property of a component from its CAD origin attributes. A null
 * context gives null, and a null object id gives a property holding the default "3DEXPERIENCE".
 * Otherwise the context must be an ENOPSUContext and the id an ENOPSUComponentId, or an exception
 * is thrown. Entity ids read the attribute table of the wrapped entity. Navigation bus ids read
 * the RDF map passed in by the caller, and any other id kind keeps an empty value.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;

import java.util.Hashtable;
import java.util.Map;

import org.slf4j.profiler.ProfilerRegistry;

public class ENOPSUCADMasterProperty extends ENOPSUComputedProperty implements IENOXComputedProperty {

	static final String DEFAULT_CADMASTER_VALUE = "3DEXPERIENCE";

	@Override
	public IENOXProperty compute(IENOXContext context, IENOXObjectId iObjectId) throws Exception {
		// The two-argument form has no RDF map, so for a navigation bus it falls back to the
		// default value.
		return compute(context,iObjectId,null);
	}
	
	@Override
	public IENOXProperty compute(IENOXContext context, IENOXObjectId iObjectId,Map<String,Object> iRDFMap) throws Exception {

		if(null == context){
			return null;
		}

		ProfilerRegistry pfr = ProfilerRegistry.getThreadContextInstance();
		if (pfr != null) {
			pfr.get(ENOXDeclarations.PROFILING_IENOXCOMPUTEDPROPERTY_COMPUTE);
		}

		IENOXProperty result = null;
		
		IENOXProperty.TYPE lCADMasterType		= IENOXProperty.TYPE.STRING;
		IENOXProperty.FORMAT lCADMasterFormat	= IENOXProperty.FORMAT.STRING;
		
		String lCADMasterValue = "";
		Object lCADOriginAttr = null;
		
		
		// Returns before the type checks, so a null id is accepted with any non-null context.
		if(null == iObjectId){
			result =  ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, lCADMasterType, ENOXDeclarations.sCADMaster, DEFAULT_CADMASTER_VALUE, lCADMasterFormat);
			return result;
		}
		
		if (!(context instanceof ENOPSUContext))
			throw new Exception("ENOPSUCADMasterProperty compute method was called on a non ENOPSUContext nor ENOPSUObjectId");
		
		if(!(iObjectId instanceof ENOPSUObjectId))
			throw new Exception("ENOPSUCADMasterProperty compute method was called on a non ENOPSUContext nor ENOPSUObjectId");
		
		ENOPSUContext lENOPSUContext = (ENOPSUContext) context;
		ENOPSUObjectId lENOPSUObjectId = (ENOPSUObjectId) iObjectId;

		if (iObjectId instanceof ENOPSUComponentId) {

			if (lENOPSUObjectId.isEntity()) {

				Hashtable<?, ?> lAttrValues = lENOPSUObjectId._entity.getAttributes();
				String lCADOriginVal =  "";

				// For an XCAD context, or an entity with no attribute table, the value stays "".
				if ((null != lAttrValues) && (!lENOPSUContext.isXCADContext())) {
					
					if(lAttrValues.containsKey(ENOPSUDeclarations.CADORIGIN_ATTR_NAME)) {
						
						lCADOriginAttr = lAttrValues.get(ENOPSUDeclarations.CADORIGIN_ATTR_NAME);
						
						try {
							// The primary attribute is read as a String array and its first
							// element is taken; any other type or an empty array leaves "" so the
							// fallback below is tried.
							lCADOriginVal = ((String[]) lCADOriginAttr)[0];
						} catch (Exception e) {
							lCADOriginVal = "";
						}
					}
					
					// The fallback attribute is read as a plain String, unlike the primary one.
					if(lCADOriginVal.isEmpty() && lAttrValues.containsKey(ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME)) {
						
						lCADOriginAttr = lAttrValues.get(ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME);
						lCADOriginVal = lCADOriginAttr instanceof String ? (String) lCADOriginAttr : "";						
					}
					
					lCADMasterValue = lCADOriginVal;
				}
			} else if (lENOPSUObjectId.isNavBus()) {
				
				// The default applies only when the map is null or lacks both keys; a present key
				// whose value is not a String gives "". Example: a map with only the file-origin
				// key set to "X" gives "X".
				if(null != iRDFMap && (iRDFMap.containsKey(ENOPSUDeclarations.CADORIGIN_ATTR_NAME_WITHOUTEXT) || iRDFMap.containsKey(ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME_WITHOUTEXT))) {
					
					if (iRDFMap.containsKey(ENOPSUDeclarations.CADORIGIN_ATTR_NAME_WITHOUTEXT)) {
						lCADOriginAttr = iRDFMap.get(ENOPSUDeclarations.CADORIGIN_ATTR_NAME_WITHOUTEXT);
						lCADMasterValue = lCADOriginAttr instanceof String ? (String) lCADOriginAttr : ""; 						
					}
					
					if (lCADMasterValue.isEmpty() &&  iRDFMap.containsKey(ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME_WITHOUTEXT)) {
						lCADOriginAttr = iRDFMap.get(ENOPSUDeclarations.CAD_FILE_ORIGIN_ATTR_NAME_WITHOUTEXT);
						lCADMasterValue = lCADOriginAttr instanceof String ? (String) lCADOriginAttr : "";						
					}
				}else {
					lCADMasterValue = DEFAULT_CADMASTER_VALUE;
				}
			}
			result =  ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, lCADMasterType, ENOXDeclarations.sCADMaster, lCADMasterValue, lCADMasterFormat);
			
		}else{
			throw new Exception("ENOPSUCADMasterProperty compute method was called on a non ENOPSUComponentId object");
		}
			

		return result;
	}

}
