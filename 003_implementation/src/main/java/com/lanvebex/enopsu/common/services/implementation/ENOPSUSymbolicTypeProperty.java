/*
 * Computes a string "symbolic type" property for a target object from its persistency type name,
 * which is read from the object's nav-bus identifier. When the caller passes a mapping of type
 * names to candidate symbolic names in params, a single candidate is taken as is, and several
 * candidates are each tested through a modeler class named in ENOPSUDeclarations.sENOPSURESOURCES
 * and called by reflection. If no candidate is chosen, the type is classified into an
 * EnumDicoClass through a static cache or the PLM dictionary, and a switch turns that class into a
 * label. VPMReference types are further refined by the usage and embedded-component attributes.
 * The static cache is shared by every instance and thread and grows as new subtypes are
 * classified.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComputedProperty;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

public class ENOPSUSymbolicTypeProperty extends ENOPSUComputedProperty implements IENOXComputedProperty {

	// performance counters
	private static String PROFILING_COMPUTESYMBOLICTYPE = "ENOPSUSymbolicTypeProperty::computeSymbolicType";

	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUSymbolicTypeProperty.class);

	/**
	 * Each constant stands for one dictionary base type or relation class, and the switch in
	 * compute maps each one to exactly one symbolic name, or to a refined name for
	 * CLASSTYPE_VPMREFERENCE.
	 */
	private enum EnumDicoClass {
		CLASSTYPE_VPMREFERENCE,
		CLASSTYPE_VPMREPREFERENCE,
		CLASSTYPE_3DSHAPE,
		CLASSTYPE_DRAWING,
		CLASSTYPE_XCADNONPSBASEREPREFERENCE,
		CLASSTYPE_XCADMODELREPREFERENCE,
		CLASSTYPE_PLMCONNECTION,
		CLASSTYPE_TEMPLATE,
		CLASSTYPE_RESOURCE,
		CLASSRELATION_VPMREPINSTANCE,
		CLASSRELATION_VPMINSTANCE
	}

	/**
	 * Keys are persistency type names. The cache starts with the base types and gains every
	 * subtype the dictionary classifies. Types that match no base are never stored, so the
	 * dictionary is queried for them on every call. It is a ConcurrentHashMap because this static
	 * map is read and written by concurrent compute calls.
	 */
	private static final Map<String, EnumDicoClass> sPersistencyTypeDicoClassCache = initPersistencyTypeDicoClassCache();

	/**
	 * Seeds each base type with its own class, so a base type name never needs a dictionary query.
	 */
	private static Map<String, EnumDicoClass> initPersistencyTypeDicoClassCache() {
		Map<String, EnumDicoClass> ret = new ConcurrentHashMap<>();
		//
		ret.put(ENOPSUDeclarations.OOTB_TYPE_VPMREFERENCE, EnumDicoClass.CLASSTYPE_VPMREFERENCE);
		ret.put(ENOPSUDeclarations.OOTB_TYPE_VPMREPREFERENCE, EnumDicoClass.CLASSTYPE_VPMREPREFERENCE);
		ret.put(ENOPSUDeclarations.OOTB_TYPE_3DSHAPE, EnumDicoClass.CLASSTYPE_3DSHAPE);
		ret.put(ENOPSUDeclarations.OOTB_TYPE_DRAWING, EnumDicoClass.CLASSTYPE_DRAWING);
		ret.put(ENOPSUDeclarations.OOTB_TYPE_XCADNONPSBASEREPREFERENCE, EnumDicoClass.CLASSTYPE_XCADNONPSBASEREPREFERENCE);
		ret.put(ENOPSUDeclarations.OOTB_TYPE_XCADMODELREPREFERENCE, EnumDicoClass.CLASSTYPE_XCADMODELREPREFERENCE);
		ret.put(ENOPSUDeclarations.OOTB_TYPE_PLMCONNECTION, EnumDicoClass.CLASSTYPE_PLMCONNECTION);
		ret.put(ENOPSUDeclarations.OOTB_TYPE_TEMPLATE, EnumDicoClass.CLASSTYPE_TEMPLATE);
		ret.put(ENOPSUDeclarations.OOTB_TYPE_RESOURCE, EnumDicoClass.CLASSTYPE_RESOURCE);
		ret.put(ENOPSUDeclarations.OOTB_TYPE_VPMREPINSTANCE, EnumDicoClass.CLASSRELATION_VPMREPINSTANCE);
		ret.put(ENOPSUDeclarations.OOTB_TYPE_VPMINSTANCE, EnumDicoClass.CLASSRELATION_VPMINSTANCE);
		//
		return ret;
	}

	/**
	 * Passes null attributes and params, so the mapping step is skipped. A VPMReference then
	 * always resolves to "Assembly", because the usage and embedded values stay null.
	 */
	@Override
	public IENOXProperty compute(IENOXContext context, IENOXObjectId targetObjectId) throws Exception {
		return compute(context, targetObjectId, null, null);
	}

	/**
	 * The casts below require the context to be an ENOPSUContext and the target to be an
	 * ENOPSUObjectId; any other implementation fails with ClassCastException.
	 */
	@Override
	public IENOXProperty compute(IENOXContext context, IENOXObjectId targetObjectId, Map<String, Object> attributes, Map<String, Object> params) throws Exception {

		// Stays null, and is returned as null, when either the context or the target is null.
		IENOXProperty ret = null;
		if (null != context && null != targetObjectId) {

			// runtime performance counters

			final ProfilerRegistry profilerRegistry =
					ProfilerRegistry.getThreadContextInstance();
			// A profiler is used only if one is registered for this thread, so every profiler call
			// below is null-guarded.
			Profiler profiler = null;
			if (profilerRegistry != null) {
				profiler = profilerRegistry.get(
						ENOXDeclarations.PROFILING_IENOXCOMPUTEDPROPERTY_COMPUTE);
			}

			if (profiler != null) profiler.start(PROFILING_COMPUTESYMBOLICTYPE);

			//
			String symbolicType = "Undetermined";
			// Stays empty for targets that are not nav-bus objects. Both the mapping lookup and
			// the dictionary queries then run with the empty string as the type name.
			String typeName = "";
			ENOPSUObjectId targetObjectIdPsu = (ENOPSUObjectId) targetObjectId;

			if (targetObjectIdPsu.isNavBus()) {
				// then NAVBUS OBJECT TO HANDLE ...
				typeName = ((IOxIdentifiable) targetObjectIdPsu._navbus).getOxid().getType();
			}
			//

			// Retrieve the GMI mapping
			if (params != null) {
				// Maps a persistency type name to the set of symbolic names that type may stand
				// for.
				@SuppressWarnings("unchecked") Map<String, Set<String>> mapPType = (Map<String, Set<String>>) params.get(ENOXDeclarations.sDetermineGenericModelerSymbolicTypeFromPersistencyType);
				if (mapPType != null) {
					Set<String> gmis = mapPType.get(typeName);
					if (null != gmis && gmis.size() > 0) {
						// A lone candidate is accepted without calling any modeler check.
						if (gmis.size() == 1) {
							symbolicType = gmis.iterator().next();
						} else {
							// Several patterns are listed
							for (String gmi : gmis) {
								// Each candidate is looked up in the resources under this prefix
								// plus its own name, and the entry gives the modeler class to
								// load.
								final String modelerKey = "ENOXSymbolicType.Mapping.ModelerNavigationClass." + gmi;
								mlogger.debug("\t\t\t\t" + "Do invocation with key ... " + modelerKey);
								if (ENOPSUDeclarations.sENOPSURESOURCES.containsKey(modelerKey)) {
									final String sClassToInvoke = (String) ENOPSUDeclarations.sENOPSURESOURCES.get(modelerKey);
									// The class is loaded and instantiated through its no-argument
									// constructor on every call. Failures from forName,
									// newInstance or getMethod occur outside the try below, so
									// they propagate out of compute.
									final Class<?> classToInvoke = Class.forName(sClassToInvoke);
									final Object objectToInvoke = classToInvoke.newInstance();
									final String methodToInvoke = "identifySymbolicType";
									final Class<?>[] paramsClasses = new Class<?>[]{
											Class.forName("matrix.db.Context"),
											Class.forName("java.lang.String"),
											Class.forName("java.util.Map")
									};
									// The modeler must expose a public
									// identifySymbolicType(Context, String, Map) returning a
									// Boolean.
									final Method method = classToInvoke.getMethod(methodToInvoke, paramsClasses);
									//
									final Object[] arglist = new Object[3];
									// The modeler receives the secondary matrix Context, the type
									// name and the caller's attributes, which may be null.
									arglist[0] = ((ENOPSUContext) context).getSecondaryContext();
									arglist[1] = typeName;        // Fill in the type name
									arglist[2] = attributes;
									//
									mlogger.debug("\t\t\t\t" + "Invoke identifySymbolicType() from class " + sClassToInvoke);
									try {
										// The first candidate whose check returns true wins.
										// Candidates are tried in the Set's iteration order; if
										// none returns true, symbolicType stays "Undetermined" and
										// the dictionary fallback runs.
										boolean isGMIType = (Boolean) method.invoke(objectToInvoke, arglist);
										if (isGMIType) {
											symbolicType = gmi;
											break;
										}
									} catch (Exception e) {
										// Reflection wraps the modeler's exception, and the
										// wrapper's own message is often null, so the cause's
										// message is used instead. The error is recorded on the
										// context and the loop goes on to the next candidate.
										String errorMessage = e.getMessage();
										if (null == errorMessage) {
											Throwable cause = e.getCause();
											if (cause != null) {
												errorMessage = cause.getMessage();
											}
										}
										ENOXError error = new ENOXError();
										error.setFunctionalAction(ENOXDeclarations.sErrorIdentifySymbolicType);
										error.setMessage(errorMessage);
										((ENOPSUContext) context).addError(error);
										// for trace
										if (mlogger.isTraceEnabled()) {
											mlogger.trace("\t\t\t\t#### New error found identifying Symbolic Type .... ");
											mlogger.trace("\t\t\t\t" + "Message : " + errorMessage);
										}
									}
								} else {
									// A candidate without a resource entry is skipped, not chosen.
									mlogger.debug("No modeler entry found for symbolic type: " + gmi);
								}
							}
						}
					}
				}
			}

			// Fall back to the dictionary-based determination
			if (symbolicType.compareTo("Undetermined") == 0) {
				EnumDicoClass catalogClass = null;

				if (profiler != null) profiler.start(PROFILING_GETOOTBVPLMCLASS);
				// A cache hit, including any of the seeded base types, avoids creating the
				// dictionary and querying it.
				if (sPersistencyTypeDicoClassCache.containsKey(typeName)) {
					catalogClass = sPersistencyTypeDicoClassCache.get(typeName);
				} else {

					// The checks run in a fixed order and the first match wins, so a type that
					// derives from several bases gets the earliest one. For example, the
					// VPMReference check comes before the Drawing check. Reordering these branches
					// changes both the results and what gets cached.
					IPLMDictionaryPublicItf itfDicoPublic = new IPLMDictionaryPublicFactory().getDictionary();
					Context ctx = ((ENOPSUContext) context).getSecondaryContext();

					if (itfDicoPublic.isKindOfType(ctx, typeName, ENOPSUDeclarations.OOTB_TYPE_VPMREFERENCE)) {
						catalogClass = EnumDicoClass.CLASSTYPE_VPMREFERENCE;
						sPersistencyTypeDicoClassCache.put(typeName, catalogClass);

					} else if (itfDicoPublic.isKindOfType(ctx, typeName, ENOPSUDeclarations.OOTB_TYPE_DRAWING)) {
						// Drawing
						catalogClass = EnumDicoClass.CLASSTYPE_DRAWING;
						sPersistencyTypeDicoClassCache.put(typeName, catalogClass);

					} else if (itfDicoPublic.isKindOfType(ctx, typeName, ENOPSUDeclarations.OOTB_TYPE_3DSHAPE)) {
						catalogClass = EnumDicoClass.CLASSTYPE_3DSHAPE;
						sPersistencyTypeDicoClassCache.put(typeName, catalogClass);

					} else if (itfDicoPublic.isKindOfType(ctx, typeName, ENOPSUDeclarations.OOTB_TYPE_VPMREPREFERENCE)) {
						catalogClass = EnumDicoClass.CLASSTYPE_VPMREPREFERENCE;
						sPersistencyTypeDicoClassCache.put(typeName, catalogClass);

					} else if (itfDicoPublic.isKindOfType(ctx, typeName, ENOPSUDeclarations.OOTB_TYPE_TEMPLATE)) {
						catalogClass = EnumDicoClass.CLASSTYPE_TEMPLATE;
						sPersistencyTypeDicoClassCache.put(typeName, catalogClass);

					} else if (itfDicoPublic.isKindOfType(ctx, typeName, ENOPSUDeclarations.OOTB_TYPE_RESOURCE)) {
						catalogClass = EnumDicoClass.CLASSTYPE_RESOURCE;
						sPersistencyTypeDicoClassCache.put(typeName, catalogClass);

					} else if (itfDicoPublic.isKindOfType(ctx, typeName, ENOPSUDeclarations.OOTB_TYPE_XCADNONPSBASEREPREFERENCE)) {
						catalogClass = EnumDicoClass.CLASSTYPE_XCADNONPSBASEREPREFERENCE;
						sPersistencyTypeDicoClassCache.put(typeName, catalogClass);

					} else if (itfDicoPublic.isKindOfType(ctx, typeName, ENOPSUDeclarations.OOTB_TYPE_XCADMODELREPREFERENCE)) {
						catalogClass = EnumDicoClass.CLASSTYPE_XCADMODELREPREFERENCE;
						sPersistencyTypeDicoClassCache.put(typeName, catalogClass);

					} else if (itfDicoPublic.isKindOfType(ctx, typeName, ENOPSUDeclarations.OOTB_TYPE_PLMCONNECTION)) {
						catalogClass = EnumDicoClass.CLASSTYPE_PLMCONNECTION;
						sPersistencyTypeDicoClassCache.put(typeName, catalogClass);

					} else if (itfDicoPublic.isKindOfRelationClass(ctx, typeName, ENOPSUDeclarations.OOTB_TYPE_VPMREPINSTANCE)) {
						catalogClass = EnumDicoClass.CLASSRELATION_VPMREPINSTANCE;
						sPersistencyTypeDicoClassCache.put(typeName, catalogClass);

					} else if (itfDicoPublic.isKindOfRelationClass(ctx, typeName, ENOPSUDeclarations.OOTB_TYPE_VPMINSTANCE)) {
						catalogClass = EnumDicoClass.CLASSRELATION_VPMINSTANCE;
						sPersistencyTypeDicoClassCache.put(typeName, catalogClass);
					}
				}
				// With no matching class, the property keeps the value "Undetermined".
				if (catalogClass != null) {
					switch (catalogClass) {
						// The refinement works like this: if embedded is true and usage is
						// "3DPart", the result is "VirtualPart". If embedded is true with any
						// other usage, it is "EmbeddedComponent". If embedded is false or absent
						// and usage is "3DPart", it is "Component". Otherwise it stays "Assembly".
						case CLASSTYPE_VPMREFERENCE:
							symbolicType = "Assembly";

							Object isEmbeddedComponentAttr = null;
							Object usage = null;

							// Attributes are read only for nav-bus targets with a non-empty
							// attribute map.
							if (targetObjectIdPsu.isNavBus() && attributes != null && attributes.size() > 0) {

								if (attributes.containsKey(ENOPSUDeclarations.USAGE_ATTR_NAME)) {
									usage = attributes.get(ENOPSUDeclarations.USAGE_ATTR_NAME);
								}
							}

							// Check if part is embedded
							String usageAttribute = "";
							// A usage value that is missing or not a String counts as an empty
							// usage, so it never matches "3DPart".
							if ((usage != null) && (usage instanceof String)) {
								usageAttribute = (String) usage;
							}
							if (targetObjectIdPsu.isNavBus() && attributes != null && attributes.size() > 0) {

								String isEmbeddedComponent = ENOPSUDeclarations.IS_EMBEDDED_COMPONENT_ATTR_NAME;
								// A qualified name of the form "X.Y", with the relation part
								// first, is reduced to "Y", because the attribute map is keyed by
								// the bare attribute name.
								if (ENOPSUDeclarations.IS_EMBEDDED_COMPONENT_ATTR_NAME.contains(".")) {
									// in case of relationship attribute remove the relationship name.
									String[] attributesName = ENOPSUDeclarations.IS_EMBEDDED_COMPONENT_ATTR_NAME.split("\\.");
									if ((attributesName != null) && (attributesName.length > 1)) {
										isEmbeddedComponent = attributesName[1]; //IS_EMBEDDED_COMPONENT_ATTR_NAME value is in the second element
									}
								}

								if (attributes.containsKey(isEmbeddedComponent)) {
									isEmbeddedComponentAttr = attributes.get(isEmbeddedComponent);
								}
							}

							if (isEmbeddedComponentAttr != null) {
								// A present value of any type other than Boolean or String counts
								// as embedded. A String is parsed with Boolean.valueOf, so only
								// "true" in any letter case gives true and every other text gives
								// false.
								Boolean isEmbeddedComponent = true;
								if (isEmbeddedComponentAttr instanceof Boolean) {
									isEmbeddedComponent = (Boolean) isEmbeddedComponentAttr;
								} else if (isEmbeddedComponentAttr instanceof String) {
									if (((String) isEmbeddedComponentAttr) != null) {
										isEmbeddedComponent = Boolean.valueOf(((String) isEmbeddedComponentAttr).toLowerCase());
									}
								}
								if (isEmbeddedComponent) {
									// this VPM is an EmbeddedComponent
									if (usageAttribute.equals("3DPart")) {
										symbolicType = "VirtualPart";
									} else {
										symbolicType = "EmbeddedComponent";
									}
								} else {
									if (usageAttribute.equals("3DPart")) {
										symbolicType = "Component";
									}
								}

							} else {
								// Check if part is attached with 3D usage
								if (usageAttribute.equals("3DPart")) {
									symbolicType = "Component";
								}
							}
							break;
						case CLASSTYPE_3DSHAPE:
							// CLASSTYPE_3DSHAPE
							symbolicType = "3DRepresentation";
							break;
						case CLASSTYPE_VPMREPREFERENCE:
							// CLASSTYPE_VPMREPREFERENCE
							symbolicType = "Representation";
							break;
						case CLASSTYPE_DRAWING:
							// CLASSTYPE_DRAWING
							symbolicType = "Drawing";
							break;
						case CLASSTYPE_XCADNONPSBASEREPREFERENCE:
							// CLASSTYPE_XCADNONPSBASEREPREFERENCE
							symbolicType = "NonPSRepresentation";
							break;
						case CLASSTYPE_XCADMODELREPREFERENCE:
							// CLASSTYPE_XCADMODELREPREFERENCE
							symbolicType = "Family";
							break;
						case CLASSTYPE_PLMCONNECTION:
							// CLASSTYPE_PLMCONNECTION
							symbolicType = "MultipleBinder";
							break;
						case CLASSTYPE_TEMPLATE:
							// CLASSTYPE_TEMPLATE
							symbolicType = "Template";
							break;
						case CLASSTYPE_RESOURCE:
							// CLASSTYPE_RESOURCE
							symbolicType = "Resource";
							break;
						case CLASSRELATION_VPMREPINSTANCE:
							// CLASSRELATION_VPMREPINSTANCE
							symbolicType = "RepresentationRelationship";
							break;
						case CLASSRELATION_VPMINSTANCE:
							// CLASSRELATION_VPMINSTANCE
							symbolicType = "AssemblyStructureRelationship";
							break;
						default:
							break;
					}
				}
			}
			//
			ret = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, context, IENOXProperty.TYPE.STRING, ENOXDeclarations.sSymbolicType, symbolicType, IENOXProperty.FORMAT.STRING);
		}
		return ret;
	}
}
