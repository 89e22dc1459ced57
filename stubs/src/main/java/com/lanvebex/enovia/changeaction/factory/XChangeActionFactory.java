// Stand-in for the platform's XChangeActionFactory: sets the change action that the changes of a
// Context's transaction are made under (kept in the Context's transaction data), and reads the change
// control of objects (their attribute "Change Control", "NONE" when they have none).
package com.lanvebex.enovia.changeaction.factory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.enovia.changeaction.service.IXChangeActionServices;

import matrix.db.Context;
import standin.DbObject;

public class XChangeActionFactory implements IXChangeActionServices {
	private static final String CHANGE_ON_TRANSACTION = "ChangeOnTransaction";

	public static XChangeActionFactory CreateChangeActionFactory() {
		return new XChangeActionFactory();
	}

	public void setChangeOnTransaction(Context iContext, String iChangeActionId) throws Exception {
		if (iContext.getDatabase().object(iChangeActionId) == null)
			throw new Exception("Change action " + iChangeActionId + " does not exist");
		iContext.getTransactionParams().setData(iContext, CHANGE_ON_TRANSACTION, iChangeActionId);
	}

	public void unsetChangeOnTransaction(Context iContext) throws Exception {
		iContext.getTransactionParams().setData(iContext, CHANGE_ON_TRANSACTION, null);
	}

	public Map<String, String> getChangeControlFromPidList(Context iContext, List<String> iPids) throws Exception {
		Map<String, String> lResult = new LinkedHashMap<String, String>();
		for (String lPid : iPids) {
			DbObject o = iContext.getDatabase().object(lPid);
			if (o == null)
				throw new Exception("No business object " + lPid);
			String lControl = o.attribute("Change Control");
			lResult.put(lPid, lControl == null || lControl.isEmpty() ? "NONE" : lControl);
		}
		return lResult;
	}
}
