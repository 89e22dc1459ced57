// Stand-in for the platform's IdentificationServicesProvider: hands out the oxid service, which finds
// the business object or connection of a physical id in the stand-in Database.
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;

import matrix.db.Context;
import standin.DbConnection;
import standin.DbObject;

public class IdentificationServicesProvider {

	public static IOxidService getOxidService() {
		return new OxidService();
	}

	static class OxidService implements IOxidService {
		@Override
		public List<Oxid> getOxidsFromPids(Context iContext, List<String> iPids) throws Exception {
			List<Oxid> lOxids = new ArrayList<Oxid>();
			for (String lPid : iPids)
				lOxids.add(getOxidFromPid(iContext, lPid));
			return lOxids;
		}

		@Override
		public List<Oxid> getOxidsFromIds(Context iContext, List<String> iIds) throws Exception {
			return getOxidsFromPids(iContext, iIds);
		}

		/** The stand-in Database finds an object or connection by its id as by its physical id. */
		@Override
		public Oxid getOxidFromId(Context iContext, String iId) throws Exception {
			return getOxidFromPid(iContext, iId);
		}

		@Override
		public Oxid getOxidFromPid(Context iContext, String iPid) throws Exception {
			DbObject o = iContext.getDatabase().object(iPid);
			if (o != null)
				return new Oxid(BaseKind.businessobject, o.physicalid, o.type, o.id);
			DbConnection c = iContext.getDatabase().connection(iPid);
			if (c != null)
				return new Oxid(BaseKind.connection, c.physicalid, c.type, c.id);
			throw new Exception("No object or connection with id " + iPid);
		}
	}
}
