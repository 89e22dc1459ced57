// Stand-in for the platform's XCADNavProvider: hands out the modeler objects by version (the versions the platform serves).
package com.lanvebex.vplm.xcad.nav.utility;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.vplm.mapping.nav.interfaces.IVPLMMappingQuery;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADDependencyLinkNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericInstExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericRefExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericRepExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADPLMParameterSetExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADTemplateNav;

import matrix.db.Context;
import matrix.util.StringList;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;
import standin.ModelerVersions;

public class XCADNavProvider {

	public static IVPLMXCADDependencyLinkNav getXCADDependencyLinkNav(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new DependencyLinkNav();
	}

	public static IVPLMXCADTemplateNav getXCADTemplateNav(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new TemplateNav();
	}

	public static IVPLMXCADPLMParameterSetExtensionNav getXCADExposedPLMParameterSetNav(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new PLMParameterSetExtensionNav();
	}

	public static IVPLMXCADGenericRepExtensionNav getXCADGenericRepExtensionNav(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new GenericRepExtensionNav();
	}

	public static IVPLMXCADGenericRefExtensionNav getXCADGenericRefExtensionNav(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new GenericRefExtensionNav();
	}

	public static IVPLMXCADGenericInstExtensionNav getXCADGenericInstExtensionNav(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new GenericInstExtensionNav();
	}

	public static IVPLMMappingQuery getMappingQuery(String iVersion) {
		ModelerVersions.check(iVersion, "v1");
		return new MappingQuery();
	}

	/** The IVPLMXCADDependencyLinkNav modeler of the stand-in. */
	public static class DependencyLinkNav implements IVPLMXCADDependencyLinkNav {
		public Map<String, String> getAttributes(Context iContext, String iLinkPid) throws Exception {
			DbConnection c = iContext.getDatabase().connection(iLinkPid);
			if (c == null)
				throw new Exception("No dependency link " + iLinkPid);
			Map<String, String> lResult = new LinkedHashMap<String, String>();
			for (String lName : c.attributes.keySet())
				lResult.put(lName, c.attribute(lName));
			return lResult;
		}

		public Map<String, Map<String, String>> getPointedObjects(Context iContext, String iPointingPid, String iCADOrigin, String iLinkType) throws Exception {
			return links(iContext, iPointingPid, iCADOrigin, iLinkType, true);
		}

		public Map<String, Map<String, String>> getPointingObjects(Context iContext, String iPointedPid, String iCADOrigin, String iLinkType) throws Exception {
			return links(iContext, iPointedPid, iCADOrigin, iLinkType, false);
		}

		private static Map<String, Map<String, String>> links(Context iContext, String iPid, String iCADOrigin, String iLinkType, boolean iFrom) throws Exception {
			Database db = iContext.getDatabase();
			DbObject o = db.object(iPid);
			if (o == null)
				throw new Exception("No business object " + iPid);
			Map<String, Map<String, String>> lResult = new LinkedHashMap<String, Map<String, String>>();
			for (DbConnection c : db.connections(o, "XCADDependencyLink", iFrom)) {
				if (iCADOrigin != null && !iCADOrigin.equals(c.attribute("V_CADOrigin")) || iLinkType != null && !iLinkType.equals(c.attribute("V_CADLinkType")))
					continue;
				DbObject lOther = db.object(iFrom ? c.to : c.from);
				Map<String, String> lEnd = new LinkedHashMap<String, String>();
				lEnd.put("physical id", lOther.physicalid);
				lEnd.put("type", lOther.type);
				lResult.put(c.physicalid, lEnd);
			}
			return lResult;
		}
	}

	/** The IVPLMXCADTemplateNav modeler of the stand-in. */
	public static class TemplateNav implements IVPLMXCADTemplateNav {
		public Map<INavBusObject, Map<String, String>> getTemplateAttributes(Context iContext, List<INavBusObject> iTemplates, Set<String> iAttributes) throws Exception {
			Map<INavBusObject, Map<String, String>> lResult = new LinkedHashMap<INavBusObject, Map<String, String>>();
			for (INavBusObject lTemplate : iTemplates) {
				DbObject o = iContext.getDatabase().object(((IOxIdentifiable) lTemplate).getOxid().getPhysicalid());
				if (o == null)
					throw new Exception("No business object " + ((IOxIdentifiable) lTemplate).getOxid().getPhysicalid());
				Map<String, String> lValues = new LinkedHashMap<String, String>();
				for (String a : iAttributes) {
					String lShort = a.substring(a.lastIndexOf('.') + 1);
					String lValue = o.attribute(a) != null ? o.attribute(a) : o.attribute(lShort);
					if (lValue != null)
						lValues.put(lShort, lValue);
				}
				lResult.put(lTemplate, lValues);
			}
			return lResult;
		}
	}

	/** The IVPLMXCADPLMParameterSetExtensionNav modeler of the stand-in. */
	public static class PLMParameterSetExtensionNav implements IVPLMXCADPLMParameterSetExtensionNav {
		public Map<INavBusObject, Map<String, Object>> getAddOrUpdateAttributes(Context iContext, Map<INavBusObject, INavBusObject> iObjectsToOwners) throws Exception {
			Map<INavBusObject, Map<String, Object>> lResult = new LinkedHashMap<INavBusObject, Map<String, Object>>();
			for (INavBusObject lObject : iObjectsToOwners.keySet()) {
				DbObject o = iContext.getDatabase().object(((IOxIdentifiable) lObject).getOxid().getPhysicalid());
				if (o == null)
					throw new Exception("No business object " + ((IOxIdentifiable) lObject).getOxid().getPhysicalid());
				Map<String, Object> lAttributes = extensionAttributes(o.attributes, "XCADExposedPLMParameterSet.");
				if (!lAttributes.isEmpty())
					lResult.put(lObject, lAttributes);
			}
			return lResult;
		}
	}

	/** The IVPLMXCADGenericRepExtensionNav modeler of the stand-in. */
	public static class GenericRepExtensionNav implements IVPLMXCADGenericRepExtensionNav {
		public Map<INavBusObject, Map<String, Object>> getAddOrUpdateAttributes(Context iContext, Map<INavBusObject, INavBusObject> iObjectsToOwners) throws Exception {
			Map<INavBusObject, Map<String, Object>> lResult = new LinkedHashMap<INavBusObject, Map<String, Object>>();
			for (Map.Entry<INavBusObject, INavBusObject> e : iObjectsToOwners.entrySet()) {
				INavBusObject lObject = e.getKey(), lOwner = e.getValue() == null ? e.getKey() : e.getValue();
				DbObject o = iContext.getDatabase().object(((IOxIdentifiable) lOwner).getOxid().getPhysicalid());
				if (o == null)
					throw new Exception("No business object " + ((IOxIdentifiable) lOwner).getOxid().getPhysicalid());
				Map<String, Object> lAttributes = extensionAttributes(o.attributes, "XCADGenericRepExtension.");
				if (!lAttributes.isEmpty())
					lResult.put(lObject, lAttributes);
			}
			return lResult;
		}
	}

	/** The IVPLMXCADGenericRefExtensionNav modeler of the stand-in. */
	public static class GenericRefExtensionNav implements IVPLMXCADGenericRefExtensionNav {
	}

	/** The IVPLMXCADGenericInstExtensionNav modeler of the stand-in. */
	public static class GenericInstExtensionNav implements IVPLMXCADGenericInstExtensionNav {
		public Map<INavBusConnection, Map<String, Object>> getAddOrUpdateAttributes(Context iContext, Map<String, INavBusConnection> iConnections) throws Exception {
			Map<INavBusConnection, Map<String, Object>> lResult = new LinkedHashMap<INavBusConnection, Map<String, Object>>();
			for (INavBusConnection lConnection : iConnections.values()) {
				DbConnection c = iContext.getDatabase().connection(((IOxIdentifiable) lConnection).getOxid().getPhysicalid());
				if (c == null)
					throw new Exception("No connection " + ((IOxIdentifiable) lConnection).getOxid().getPhysicalid());
				Map<String, Object> lAttributes = extensionAttributes(c.attributes, "XCADGenericInstExtension.");
				if (!lAttributes.isEmpty())
					lResult.put(lConnection, lAttributes);
			}
			return lResult;
		}
	}

	/** The attributes (name → first value) whose names start with the extension's prefix. */
	private static Map<String, Object> extensionAttributes(Map<String, List<String>> iAttributes, String iPrefix) {
		Map<String, Object> lResult = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, List<String>> e : iAttributes.entrySet())
			if (e.getKey().startsWith(iPrefix) && !e.getValue().isEmpty())
				lResult.put(e.getKey(), e.getValue().get(0));
		return lResult;
	}

	/** The IVPLMMappingQuery modeler of the stand-in. */
	public static class MappingQuery implements IVPLMMappingQuery {
		public Map<String, String> getTargetPhysicalIdsFromSourceStableIDs(Context iContext, Mapping_ContextName iContextName, StringList iSourceIds) throws Exception {
			Map<String, String> lResult = new LinkedHashMap<String, String>();
			for (DbObject o : iContext.getDatabase().objects.values())
				if (iContextName.name().equals(o.attribute("MappingContextName")) && iSourceIds.contains(o.attribute("MappingSourceStableID")))
					lResult.put(o.attribute("MappingSourceStableID"), o.physicalid);
			return lResult;
		}
	}
}
