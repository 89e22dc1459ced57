// Stand-in for the platform's IOxidService: physical id → oxid, read from the stand-in Database.
package com.lanvebex.platform.model.itf;

import java.util.List;

import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;

public interface IOxidService {
	/** One oxid a physical id, in the same order; an unknown id is an error. */
	List<Oxid> getOxidsFromPids(Context iContext, List<String> iPids) throws Exception;

	Oxid getOxidFromPid(Context iContext, String iPid) throws Exception;

	/** One oxid a database id, in the same order; an unknown id is an error. */
	List<Oxid> getOxidsFromIds(Context iContext, List<String> iIds) throws Exception;

	Oxid getOxidFromId(Context iContext, String iId) throws Exception;
}
