/*
 * Builds the display label (title) property of a PLM object id by reading one attribute source
 * chosen from the kind of id and how it is backed. Component ids read entity-definition
 * attributes, the caller's preloaded attribute map or an expand node's instance attributes.
 * Instance ids read the same sources but only ever take the external id attribute. In an XCAD
 * context a component takes only V_Name; otherwise it falls back through several attributes until
 * one gives a non-empty string. The chosen text is wrapped in a STRING property under the title
 * identifier of the model.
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

public class ENOPSULabelProperty extends ENOPSUComputedProperty implements IENOXComputedProperty {

	@Override
	public IENOXProperty compute(IENOXContext iContext, IENOXObjectId iObjectId) throws Exception {
		return compute(iContext, iObjectId, (Map<String, Object>) null);
	}

	/**
	 * Returns null when either argument is null; the two-argument overload passes a null map, so
	 * NavBus-backed ids then get an empty label.
	 */
	@Override
	public IENOXProperty compute(IENOXContext iContext, IENOXObjectId iObjectId,
			Map<String, Object> iPreloadedAttributes) throws Exception {
		if ((null == iContext) || (null == iObjectId))
			return null;

		ProfilerRegistry r = ProfilerRegistry.getThreadContextInstance();
		Object l = null;
		if (r != null)
			l = r.get(ENOXDeclarations.PROFILING_IENOXCOMPUTEDPROPERTY_COMPUTE);

		IENOXProperty oProperty = null;
		// Any context or id outside the ENOPSU types leaves oProperty null, so the caller gets
		// null rather than an empty label.
		if (iContext instanceof ENOPSUContext) {
			ENOPSUContext lENOPSUContext = (ENOPSUContext) iContext;
			// Starts empty so that each fallback step below can test isEmpty; if no attribute
			// supplies a string, the property is created with "".
			String lLabel = "";
			if (iObjectId instanceof ENOPSUObjectId) {
				ENOPSUObjectId lENOPSUObjectId = (ENOPSUObjectId) iObjectId;

				if (iObjectId instanceof ENOPSUComponentId) {
					// The checks go entity first, then NavBus, then node, so an id backed by more
					// than one source is read only from the first that is set.
					if (lENOPSUObjectId.isEntity()) { // PLMxEntityDef
						Hashtable<?, ?> lEntityDefAttributes = lENOPSUObjectId.getPLMEntity().getAttributes();
						if (null != lEntityDefAttributes) {

							// XCAD labels come from V_Name alone, with no fallback; a missing key
							// or a non-String value leaves the label empty.
							if (lENOPSUContext.isXCADContext()) // XCAD
							{
								if (lEntityDefAttributes.containsKey(ENOPSUDeclarations.V_NAME_ATTR_NAME)) {
									Object oValue = lEntityDefAttributes.get(ENOPSUDeclarations.V_NAME_ATTR_NAME);
									if (oValue instanceof String)
										lLabel = (String) oValue;
								}
							} else // PLM
							{
								// Fallback order is Title, then V_Name, then external id, then
								// name; each step runs only while the label is still empty, so the
								// first non-empty String wins. Example: Title "" with V_Name
								// "Bracket" yields "Bracket".
								if (lEntityDefAttributes.containsKey(ENOPSUDeclarations.TITLE_ATTR_NAME)) {
									Object oValue = lEntityDefAttributes.get(ENOPSUDeclarations.TITLE_ATTR_NAME);
									if (oValue instanceof String)
										lLabel = (String) oValue;
								}

								if (lLabel.isEmpty()
										&& lEntityDefAttributes.containsKey(ENOPSUDeclarations.V_NAME_ATTR_NAME)) {
									Object oValue = lEntityDefAttributes.get(ENOPSUDeclarations.V_NAME_ATTR_NAME);
									if (oValue instanceof String)
										lLabel = (String) oValue;
								}

								if (lLabel.isEmpty() && lEntityDefAttributes
										.containsKey(ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME)) {
									Object oValue = lEntityDefAttributes
											.get(ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME);
									if (oValue instanceof String)
										lLabel = (String) oValue;
								}

								if (lLabel.isEmpty()
										&& lEntityDefAttributes.containsKey(ENOPSUDeclarations.NAME_ATTR_NAME)) {
									Object oValue = lEntityDefAttributes.get(ENOPSUDeclarations.NAME_ATTR_NAME);
									if (oValue instanceof String) {
										lLabel = (String) oValue;
									}
								}
							}
						}
					} else if (lENOPSUObjectId.isNavBus()) { // INavBusObject
						// NavBus ids carry no attributes of their own here, so without a preloaded
						// map the label stays empty.
						if (null != iPreloadedAttributes) {
							if (lENOPSUContext.isXCADContext()) // XCAD
							{
								if (iPreloadedAttributes.containsKey(ENOPSUDeclarations.V_NAME_ATTR_NAME)) {
									Object oValue = iPreloadedAttributes.get(ENOPSUDeclarations.V_NAME_ATTR_NAME);
									if (oValue instanceof String)
										lLabel = (String) oValue;
								}
							} else // PLM
							{
								if (iPreloadedAttributes.containsKey(ENOPSUDeclarations.TITLE_ATTR_NAME)) {
									Object oValue = iPreloadedAttributes.get(ENOPSUDeclarations.TITLE_ATTR_NAME);
									if (oValue instanceof String)
										lLabel = (String) oValue;
								}

								if (lLabel.isEmpty()
										&& iPreloadedAttributes.containsKey(ENOPSUDeclarations.V_NAME_ATTR_NAME)) {
									Object oValue = iPreloadedAttributes.get(ENOPSUDeclarations.V_NAME_ATTR_NAME);
									if (oValue instanceof String)
										lLabel = (String) oValue;
								}

								if (lLabel.isEmpty() && iPreloadedAttributes
										.containsKey(ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME)) {
									Object oValue = iPreloadedAttributes
											.get(ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME);
									if (oValue instanceof String)
										lLabel = (String) oValue;
								}

								if (lLabel.isEmpty()
										&& iPreloadedAttributes.containsKey(ENOPSUDeclarations.NAME_ATTR_NAME)) {
									Object oValue = iPreloadedAttributes.get(ENOPSUDeclarations.NAME_ATTR_NAME);
									if (oValue instanceof String)
										lLabel = (String) oValue;
								}
							}
						}
					} else if (lENOPSUObjectId.isNode()) { // PLMxExpandNode
						// Node values are read straight from the instance attributes with no key
						// check; a non-String result is simply ignored in the XCAD branch.
						if (lENOPSUContext.isXCADContext()) // XCAD
						{
							Object oValue = lENOPSUObjectId.getPLMNode()
									.getInstAttributeValue(ENOPSUDeclarations.V_NAME_ATTR_NAME);
							if (oValue instanceof String)
								lLabel = (String) oValue;
						} else // PLM
						{
							Object oValue = lENOPSUObjectId.getPLMNode()
									.getInstAttributeValue(ENOPSUDeclarations.V_NAME_ATTR_NAME);
							if (oValue instanceof String)
								lLabel = (String) oValue;
							// In PLM mode an empty V_Name falls back to the external id only; a
							// non-String external id turns the label into null rather than "".
							if (lLabel.isEmpty()) {
								oValue = lENOPSUObjectId.getPLMNode()
										.getInstAttributeValue(ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME);
								if (oValue instanceof String)
									lLabel = (String) oValue;
								else
									lLabel = null;
							}
						}
					}
				} else if (iObjectId instanceof ENOPSUInstanceId) { // Instance
					// For instance ids the context kind plays no part: the label is always the
					// external id attribute, whatever the source.
					if (lENOPSUObjectId.isEntity()) { // PLMxEntityDef
						Hashtable<?, ?> lEntityDefAttributes = lENOPSUObjectId.getPLMEntity().getAttributes();
						if (null != lEntityDefAttributes) {
							if (lEntityDefAttributes.containsKey(ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME)) {
								Object oValue = lEntityDefAttributes
										.get(ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME);
								if (oValue instanceof String)
									lLabel = (String) oValue;
							}
						}
					} else if (lENOPSUObjectId.isNavBus()) { // INavBus
						if (null != iPreloadedAttributes) {
							if (iPreloadedAttributes.containsKey(ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME)) {
								Object oValue = iPreloadedAttributes
										.get(ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME);
								if (oValue instanceof String)
									lLabel = (String) oValue;
							}
						}
					} else if (lENOPSUObjectId.isNode()) { // PLMxExpandNode
						Object oValue = lENOPSUObjectId.getPLMNode()
								.getInstAttributeValue(ENOPSUDeclarations.PLM_EXTERNAL_ID_ATTR_NAME);
						// As in the component node branch, a non-String node value gives a null
						// label here, while the entity and NavBus branches keep "".
						if (oValue instanceof String)
							lLabel = (String) oValue;
						else
							lLabel = null;
					}
				}

				IENOXProperty.TYPE lLabelType = IENOXProperty.TYPE.STRING;
				IENOXProperty.FORMAT lLabelFormat = IENOXProperty.FORMAT.STRING;
				// The label is always typed and formatted as STRING under the shared title
				// identifier, whichever branch produced it.
				oProperty = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iContext, lLabelType,
						ENOXDeclarations.sTitle, lLabel, lLabelFormat);
			}
		}
		return oProperty;
	}
}
