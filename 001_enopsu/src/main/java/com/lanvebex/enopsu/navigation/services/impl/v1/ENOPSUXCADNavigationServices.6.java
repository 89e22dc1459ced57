package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUDictionary;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.vplm.xcad.ec.nav.interfaces.IVPLMXCADECNav;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * XCAD variant of the navigation services: it reads properties through the inherited loading and
 * completes them with XCAD properties, and it asks the EC modeler of the context about ECs.
 */
public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices
{
	private static String PROFILING_GETPXCADROPERTIES_BULK_USERATTRIBUTES = "ENOPSUXCADNavigationServices::getXCADProperties";
	private final static XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);

	/**
	 * Retrieves the ENOX properties of the given paths and completes them with the XCAD properties
	 * of the CAD master (taken from the parameters, or else from the context's CAD origin).
	 * Returns null when no CAD master is known.
	 */
	@Override
	public Map<IENOXObjectId, Map<String, Object>> getENOXProperties(IENOXContext context,
			List<List<IENOXObjectId>> paths, Map<String, List<String>> internalAttributes,
			Map<String, List<String>> userAttributesPerRealType, Map<String, Object> parameters) throws Exception
	{
		mlogger.entry();
		// A null context also fails this test, so it throws as well.
		if (!(context instanceof IENOXContext)) {
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		if (null == paths) {
			throw new Exception("List of input paths is null");
		}
		if (internalAttributes == null) {
			throw new Exception("Requested Internal attributes list can not be null");
		}
		if (mlogger.isDebugEnabled()) {
			mlogger.debug("\t\t\t#### Entering ENOPSUXCADNavigationServices::getENOXProperties with list ... ");
			mlogger.debug("\t\t\t\tInput path size is : " + paths.size());
			if (userAttributesPerRealType != null) {
				mlogger.debug("\t\t\t\tInput UserAttributesPerRealtype size is :{}", Integer.valueOf(userAttributesPerRealType.size()));
				mlogger.debug("\t\t\t\tInput UserAttributesPerRealtype is : {} ", userAttributesPerRealType);
			}
			if (parameters != null) {
				mlogger.debug("\t\t\t\tInput Parameters size is  : " + parameters.size());
			}
		}
		ProfilerRegistry threadContextInstance = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (threadContextInstance != null) {
			profiler = threadContextInstance.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETENOXPROPERTIES_BULK_USERATTRIBUTES);
		}
		// The CAD master given in the parameters overrides the one of the context
		String cadOrigin = ((ENOPSUContext) context).getCADOrigin();
		if (parameters != null) {
			String cadMaster = (String) parameters.get(ENOXDeclarations.sCADMasterParameter);
			if (cadMaster != null) {
				cadOrigin = cadMaster;
			}
		}
		if (null == cadOrigin) {
			return null;
		}
		// An empty CAD origin counts as a missing one. No properties are loaded at all, and the
		// caller gets null rather than an empty map.
		if (cadOrigin.isEmpty()) {
			return null;
		}
		mlogger.debug("\t\t\t\tCAD Master is : " + cadOrigin);
		// Switches the inherited attribute name mappings to the XCAD dictionaries. This instance
		// state stays set after the call returns.
		_dicoRefAttrMapping = ENOPSUDictionary.XCAD_ATTR_NAMES;
		_dicoInstAttrMapping = ENOPSUDictionary.XCAD_ATTR_NAMES_INST;
		mlogger.debug("\t\t\t\t## Call ENOXNavigationServices.getPropertiesAndOperationsXCAD ... ");
		// Shared by the ENOX load and the XCAD load below, which both receive the same set and
		// map.
		HashSet loadedIds = new HashSet<>();
		HashMap loadedData = new HashMap<>();
		if (profiler != null) {
			profiler.startNested(PROFILING_GETENOXPROPERTIES_BULK_USERATTRIBUTES_LOADED);
		}
		Map enoxProperties = getENOXProperties(context, paths, internalAttributes, userAttributesPerRealType, parameters, loadedIds, loadedData);
		// Index the path elements by their public id
		Map idsByPublicId = new HashMap<>();
		for (List<IENOXObjectId> path : paths) {
			List<String> pathPublicIds = new ArrayList<>();
			for (IENOXObjectId id : path) {
				String publicId = id.getPublicId();
				pathPublicIds.add(publicId);
				// A public id found in several paths keeps the id object of its last occurrence.
				idsByPublicId.put(publicId, id);
			}
		}
		if (profiler != null) {
			profiler.startNested(PROFILING_GETPXCADROPERTIES_BULK_USERATTRIBUTES);
		}
		// Gets the ENOX result map and the public id index built above, so it must run after both.
		getXCADProperties(context, cadOrigin, internalAttributes, parameters, enoxProperties, loadedIds, idsByPublicId, loadedData);
		if (parameters != null) {
			// Completion with generic modeler properties only runs when the caller passes ids per
			// type under this parameter.
			Map idsPerType = (Map) parameters.get(ENOXDeclarations.sCompleteWithGenericModelerXCADPropertiesParameter);
			if (idsPerType != null) {
				completeWithGenericModelerXCADPropertiesPerType(context, idsPerType, enoxProperties);
			}
		}
		mlogger.debug("\t\t\t#### Exit ENOPSUXCADNavigationServices::getENOXProperties.");
		return enoxProperties;
	}

	/**
	 * Returns, for each given product, the ECs it belongs to.
	 */
	public Map<IENOXComponentId, List<IENOXComponentId>> getXCADECs(Object context, List<IENOXComponentId> products)
			throws Exception
	{
		if (!(context instanceof IENOXContext)) {
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		Map result = new HashMap<>();
		ProfilerRegistry threadContextInstance = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (threadContextInstance != null) {
			profiler = threadContextInstance.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETXCADECS);
		}
		ArrayList<String> publicIds = new ArrayList<>();
		// Public ids keep the input order, and duplicates are kept.
		for (IENOXComponentId id : products) {
			publicIds.add(id.getPublicId());
		}
		IVPLMXCADECNav ecModeler = ((ENOPSUContext) context).getECModeler();
		if (profiler != null) {
			profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETXCADECS);
		}
		Map ecsByProduct = ecModeler.GetECsFromProducts(((ENOPSUContext) context).getSecondaryContext(), publicIds);
		// A null answer from the modeler gives an empty map. Products the modeler does not report
		// are absent from the result.
		if (ecsByProduct != null) {
			for (Map.Entry entry : (Set<Map.Entry>) ecsByProduct.entrySet()) {
				List ecIds = new ArrayList<>();
				for (String ecPublicId : (List<String>) entry.getValue()) {
					// Keys and values are rebuilt from public ids in the ENOPSU model rather than
					// reusing the input ids.
					ecIds.add(ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, ecPublicId));
				}
				result.put(ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,
						(String) entry.getKey()), ecIds);
			}
		}
		return result;
	}

	/**
	 * Tells, for each given component, whether it is an EC.
	 */
	public Map<IENOXComponentId, Boolean> isEC(Object context, List<IENOXComponentId> components) throws Exception
	{
		if (!(context instanceof IENOXContext)) {
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		Map result = new HashMap<>();
		ProfilerRegistry threadContextInstance = ProfilerRegistry.getThreadContextInstance();
		Profiler profiler = null;
		if (threadContextInstance != null) {
			profiler = threadContextInstance.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_ISEC);
		}
		ArrayList<String> publicIds = new ArrayList<>();
		// Public ids keep the input order, and duplicates are kept.
		for (IENOXComponentId id : components) {
			publicIds.add(id.getPublicId());
		}
		IVPLMXCADECNav ecModeler = ((ENOPSUContext) context).getECModeler();
		if (profiler != null) {
			profiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_ISEC);
		}
		Map ecFlags = ecModeler.isEC(((ENOPSUContext) context).getSecondaryContext(), publicIds);
		// A null answer gives an empty map. Components the modeler does not report get no entry,
		// not false.
		if (ecFlags != null) {
			for (Map.Entry entry : (Set<Map.Entry>) ecFlags.entrySet()) {
				result.put(ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,
						(String) entry.getKey()), (Boolean) entry.getValue());
			}
		}
		return result;
	}
}
