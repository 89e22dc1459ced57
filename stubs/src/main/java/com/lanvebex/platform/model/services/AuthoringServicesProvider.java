// Stand-in for the platform's AuthoringServicesProvider: hands out the connection authoring services,
// which delete and reroute connections of the stand-in Database, and the XCAD mapping services, which
// read and change the XCAD mapping of mapping owners (standin.XCADMapping).
package com.lanvebex.platform.model.services;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.platform.model.itf.IMappingXCADCustomDataServices;
import com.lanvebex.platform.model.itf.IMappingXCADServices;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import matrix.db.Context;
import standin.DbConnection;
import standin.DbObject;
import standin.XCADMapping;

public class AuthoringServicesProvider {

	public interface IConnectionAuthoringServices {
		/** Deletes the connections; an unknown one is an error. */
		void delete(Context iContext, List<INavBusConnection> iConnections, Object iOptions) throws Exception;

		/** Points the connection at a new to-side object (and a new from-side one, when given), sets the attributes and returns it. */
		INavBusConnection replace(Context iContext, INavBusObject iNewTo, INavBusObject iNewFrom, INavBusConnection iConnection,
				Hashtable<IPLMDictionaryPublicAttributeItf, String> iAttributes, Object iOptions, Object iReport) throws Exception;
	}

	public static IConnectionAuthoringServices getConnectionAuthoringServices() {
		return new IConnectionAuthoringServices() {
			@Override
			public void delete(Context iContext, List<INavBusConnection> iConnections, Object iOptions) throws Exception {
				for (INavBusConnection lConnection : iConnections)
					iContext.getDatabase().disconnect(connection(iContext, lConnection));
			}

			@Override
			public INavBusConnection replace(Context iContext, INavBusObject iNewTo, INavBusObject iNewFrom, INavBusConnection iConnection,
					Hashtable<IPLMDictionaryPublicAttributeItf, String> iAttributes, Object iOptions, Object iReport) throws Exception {
				DbConnection c = connection(iContext, iConnection);
				if (iNewTo != null)
					c.to = pid(iNewTo);
				if (iNewFrom != null)
					c.from = pid(iNewFrom);
				for (Map.Entry<IPLMDictionaryPublicAttributeItf, String> a : iAttributes.entrySet())
					c.setAttribute(a.getKey().getName(), a.getValue());
				iContext.getDatabase().touched.add(c.physicalid);
				return iConnection;
			}
		};
	}

	public static IMappingXCADServices getMappingXCADServices() {
		return new IMappingXCADServices() {
			@Override
			public void unregister(Context iContext, INavBusObject iOwner, INavBusObject iRoot, List<String> iUuids, String iCadOrigin) throws Exception {
				XCADMapping.unregister(iContext.getDatabase(), owner(iContext, iOwner), iUuids);
			}

			@Override
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public HashMap<INavBusObject, String> bulk_getRefIdentifier(Context iContext, Map<INavBusObject, Map<INavBusObject, List<INavBusConnection>>> iConnections,
					Object iOptions) throws Exception {
				HashMap lResult = new HashMap<INavBus, String>();
				for (Map.Entry<INavBusObject, Map<INavBusObject, List<INavBusConnection>>> e : iConnections.entrySet()) {
					DbObject lOwner = owner(iContext, e.getKey());
					for (List<INavBusConnection> lConnections : e.getValue().values())
						for (INavBusConnection lConnection : lConnections) {
							XCADMapping m = XCADMapping.find(lOwner, pid(lConnection));
							if (m != null && !m.ref.isEmpty())
								lResult.put(lConnection, m.ref);
						}
				}
				return lResult;
			}

			@Override
			public String getXCADIdentifer(Context iContext, INavBusObject iOwner, INavBusObject iRoot, INavBusObject iObject, String iCadOrigin) throws Exception {
				XCADMapping m = XCADMapping.find(owner(iContext, iOwner), pid(iObject));
				return m == null ? null : m.uuid;
			}
		};
	}

	public static IMappingXCADCustomDataServices getMappingXCADCustomDataServices() {
		return (Context iContext, Map<INavBusObject, Map<INavBusObject, List<String>>> iUuids) -> {
			Map<INavBusObject, Map<INavBusObject, Map<String, String>>> lResult = new LinkedHashMap<INavBusObject, Map<INavBusObject, Map<String, String>>>();
			for (Map.Entry<INavBusObject, Map<INavBusObject, List<String>>> e : iUuids.entrySet()) {
				DbObject lOwner = owner(iContext, e.getKey());
				Map<INavBusObject, Map<String, String>> lPerObject = new LinkedHashMap<INavBusObject, Map<String, String>>();
				for (Map.Entry<INavBusObject, List<String>> o : e.getValue().entrySet()) {
					Map<String, String> lDocuments = new LinkedHashMap<String, String>();
					for (String lUuid : o.getValue())
						if (XCADMapping.customData(lOwner, lUuid) != null)
							lDocuments.put(lUuid, XCADMapping.customData(lOwner, lUuid));
					lPerObject.put(o.getKey(), lDocuments);
				}
				lResult.put(e.getKey(), lPerObject);
			}
			return lResult;
		};
	}

	private static String pid(INavBus iNavBus) {
		return ((IOxIdentifiable) iNavBus).getOxid().getPhysicalid();
	}

	private static DbObject owner(Context iContext, INavBusObject iOwner) throws Exception {
		DbObject o = iContext.getDatabase().object(pid(iOwner));
		if (o == null)
			throw new Exception("No mapping owner " + pid(iOwner));
		return o;
	}

	private static DbConnection connection(Context iContext, INavBusConnection iConnection) throws Exception {
		DbConnection c = iContext.getDatabase().connection(pid(iConnection));
		if (c == null)
			throw new Exception("No connection " + pid(iConnection));
		return c;
	}
}
