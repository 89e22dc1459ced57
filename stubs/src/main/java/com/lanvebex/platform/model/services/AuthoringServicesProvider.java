// Stand-in for the platform's AuthoringServicesProvider: hands out the connection authoring services,
// which delete and reroute connections of the stand-in Database, and the XCAD mapping services, which
// the navigation services only hold.
package com.lanvebex.platform.model.services;

import java.util.Hashtable;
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
		};
	}

	public static IMappingXCADCustomDataServices getMappingXCADCustomDataServices() {
		return new IMappingXCADCustomDataServices() {
		};
	}

	private static String pid(INavBus iNavBus) {
		return ((IOxIdentifiable) iNavBus).getOxid().getPhysicalid();
	}

	private static DbConnection connection(Context iContext, INavBusConnection iConnection) throws Exception {
		DbConnection c = iContext.getDatabase().connection(pid(iConnection));
		if (c == null)
			throw new Exception("No connection " + pid(iConnection));
		return c;
	}
}
