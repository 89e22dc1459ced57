/*
 * Computes the CAD exposition string property, "true" or "false", from a representation's usage
 * value. A null context or id gives null, and so does a context that is not an ENOPSUContext.
 * Entity ids read the entity's attributes, navigation bus ids look up the core type of the bus
 * type and then read the RDF map, and node ids read the reference attribute of the node. The value
 * is "false" only for a representation whose usage equals OOTB_TYPE_3DPART. When the usage cannot
 * be read for entities or bus representations, the property is still created with "".
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.vplm.data.PLMQLNULL;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.modeler.entity.PLMxRepresentationEntity;

import java.util.Hashtable;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.profiler.ProfilerRegistry;

public class ENOPSUCadExpositionproperty extends ENOPSUComputedProperty implements IENOXComputedProperty{

	@Override
	public IENOXProperty compute(IENOXContext context, IENOXObjectId iObjectId) throws Exception {
		return compute(context,iObjectId,null);
	}

	@Override
	public IENOXProperty compute(IENOXContext context, IENOXObjectId iObjectId, Map<String, Object> iRDFMap) throws Exception {
		// Unlike the CAD master property, a null id gives null here rather than a default value.
		if (null == context || null == iObjectId) {
			return null;
		}

		ProfilerRegistry pfr = ProfilerRegistry.getThreadContextInstance();
		if (pfr != null) {
			pfr.get(ENOXDeclarations.PROFILING_IENOXCOMPUTEDPROPERTY_COMPUTE);
		}

		IENOXProperty result = null;
		
		if (context instanceof ENOPSUContext) {
			
			// Stays empty for an id that is not an ENOPSUObjectId, or when the usage attribute is
			// absent, yet a property is still built from it below.
			String strCadExposition = "";
			if (iObjectId instanceof ENOPSUObjectId) {
				
				ENOPSUObjectId lENOPSUObjectId = (ENOPSUObjectId) iObjectId;
				if (lENOPSUObjectId.isEntity()) {
					
					Hashtable<?, ?> lAttrValues = lENOPSUObjectId._entity.getAttributes();
					boolean lExposition = true;
					if (null != lAttrValues) {
						
						if(lAttrValues.containsKey(ENOPSUDeclarations.USAGE_ATTR_NAME)) {
						
							Object attrVal = lAttrValues.get(ENOPSUDeclarations.USAGE_ATTR_NAME);
							
							// PLMQLNULL marks an unset usage value and keeps exposition true; a
							// non-representation entity with any usage value also gives "true".
							if ( !(attrVal instanceof PLMQLNULL) ) {
								Object lEntity = lENOPSUObjectId.getPLMEntity();
								if (lEntity instanceof PLMxRepresentationEntity) {
									String sRepUsage = (String) attrVal;
									if (sRepUsage != null) {
										if (ENOPSUDeclarations.OOTB_TYPE_3DPART.equals(sRepUsage)) {
											lExposition = false;
										}
									}
								}
							}
							strCadExposition = lExposition ? "true" : "false";							
						}
					}
				} else if (lENOPSUObjectId.isNavBus()) {
					
					String busType = ((IOxIdentifiable) lENOPSUObjectId._navbus).getOxid().getType();

					ENOPSUContext cx = (ENOPSUContext) context;
					Context lSecCX = cx.getSecondaryContext();
					int type = PLMDictionaryServices.getUnicornCoreType(lSecCX, busType);
					
					// core type 3: representation
					if (type == 3) {
						
						boolean lExposition = true;
						Object attrVal;
						// A representation whose RDF map is null or lacks the usage key yields "",
						// not "true".
						if(null != iRDFMap &&  iRDFMap.containsKey(ENOPSUDeclarations.USAGE_ATTR_NAME)) {
								
							attrVal = iRDFMap.get(ENOPSUDeclarations.USAGE_ATTR_NAME);
							if (attrVal != null) {
								String sRepUsage = (String) attrVal;
								if (ENOPSUDeclarations.OOTB_TYPE_3DPART.equals(sRepUsage)) {
									lExposition = false;
								}
							}
							strCadExposition = lExposition ? "true" : "false";							
						}
					}else {
						strCadExposition = "true";
					}	
				} else if (lENOPSUObjectId.isNode() ) {
					
					// Nodes always get "true" or "false"; only a representation node whose usage
					// equals OOTB_TYPE_3DPART gives "false".
					boolean lExposition = true;
					Object attrVal = lENOPSUObjectId._node.getRefAttributeValue(ENOPSUDeclarations.USAGE_ATTR_NAME);
					if ( (!(attrVal instanceof PLMQLNULL)) && lENOPSUObjectId._node.isRepresentation() ) {
						String sRepUsage = (String) attrVal;
						if (sRepUsage != null) {
							if (ENOPSUDeclarations.OOTB_TYPE_3DPART.equals(sRepUsage)) {
								lExposition = false;
							}
						}
					}
					strCadExposition = lExposition ? "true" : "false";
				}
			}
			IENOXProperty.TYPE lCADExpositionType = IENOXProperty.TYPE.STRING;
			IENOXProperty.FORMAT lCADExpositionFormat = IENOXProperty.FORMAT.STRING;
			
			result = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName,
					context, lCADExpositionType, ENOXDeclarations.sCadExposition,
					strCadExposition, lCADExpositionFormat);
		}
		
		return result;
	}
}
