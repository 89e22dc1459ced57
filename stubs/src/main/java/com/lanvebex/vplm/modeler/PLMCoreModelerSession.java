// Stand-in for the platform's PLMCoreModelerSession: the one modeler session of a Context. Flushing
// checks the objects and connections changed since the last flush against the stand-in Database's
// dictionary; committing flushes, then commits the Context's transaction.
package com.lanvebex.vplm.modeler;

import com.lanvebex.vplm.commit.CommitRecord;
import com.lanvebex.vplm.commit.CommitReport;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import matrix.db.Context;
import matrix.util.MatrixException;
import standin.Database;
import standin.DbConnection;
import standin.DbObject;

public class PLMCoreModelerSession {
	private final Context context;

	private PLMCoreModelerSession(Context iContext) {
		context = iContext;
	}

	public static PLMCoreModelerSession getPLMCoreModelerSessionFromContext(Context iContext) {
		return (PLMCoreModelerSession) iContext.getAttachments().computeIfAbsent("PLMCoreModelerSession", k -> new PLMCoreModelerSession(iContext));
	}

	/** The session works on its Context's database as it is: opening it changes nothing. */
	public void openSession() {
	}

	public void closeSession(boolean iCommit) throws PLMxModelerException {
		if (iCommit)
			commitSession(false);
	}

	public IPLMxCoreAccess getVPLMAccess() {
		return () -> context;
	}

	/** Checks the changed objects and connections; "Log is empty" when nothing changed. */
	public CommitReport flushSession() throws PLMxModelerException {
		Database db = context.getDatabase();
		if (db.touched.isEmpty())
			throw new PLMxModelerException("SessionFlush_Empty", "Log is empty");
		CommitReport lReport = new CommitReport();
		for (String lId : db.touched) {
			DbObject o = db.objects.get(lId);
			DbConnection c = db.connections.get(lId);
			if (o != null && db.types.get(o.type) == null)
				lReport.add(new CommitRecord(CommitReport.FAILED, "UnknownType", o.type));
			else if (o != null && !o.policy.isEmpty() && db.policies.get(o.policy) == null)
				lReport.add(new CommitRecord(CommitReport.FAILED, "UnknownPolicy", o.policy));
			else if (c != null && (db.relationships.get(c.type) == null || db.objects.get(c.from) == null || db.objects.get(c.to) == null))
				lReport.add(new CommitRecord(CommitReport.FAILED, "InvalidConnection", c.type));
			else
				lReport.add(new CommitRecord(CommitReport.SUCCEEDED, "", lId));
		}
		if (CommitReport.SUCCEEDED.equals(lReport.getGlobalStatus()))
			db.touched.clear();
		return lReport;
	}

	/** Flushes, then commits the Context's transaction; with nothing to flush it throws SessionCommit_Error03 and leaves the transaction open. */
	public void commitSession(boolean iKeepTransaction) throws PLMxModelerException {
		if (!context.isTransactionActive())
			throw new PLMxModelerException("SessionCommit_Error02", "No transaction active");
		if (context.getDatabase().touched.isEmpty())
			throw new PLMxModelerException("SessionCommit_Error03", "Log is empty");
		CommitReport lReport = flushSession();
		if (!CommitReport.SUCCEEDED.equals(lReport.getGlobalStatus()))
			throw new PLMxModelerException("SessionCommit_Error01", "Commit failed: " + lReport.getErrorCode() + " " + lReport.getGlobalDiagnostic());
		try {
			context.commit();
			if (iKeepTransaction)
				context.start(context.isUpdateTransaction());
		} catch (MatrixException e) {
			throw new PLMxModelerException("SessionCommit_Error02", e.getMessage());
		}
	}
}
