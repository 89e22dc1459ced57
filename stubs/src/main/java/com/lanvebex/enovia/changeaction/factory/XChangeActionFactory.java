// Stand-in for the platform's XChangeActionFactory: sets the change action that the changes of a
// Context's transaction are made under (kept in the Context's transaction data).
package com.lanvebex.enovia.changeaction.factory;

import matrix.db.Context;

public class XChangeActionFactory {
	public static final String CHANGE_ON_TRANSACTION = "ChangeOnTransaction";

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
}
