/*
 * Checks the context life cycle: init, then open, then update transactions on a secondary context
 * that are committed or aborted, then close. Opening in authoring mode resolves the CAD
 * integration and its CAD origin. A commit that meets an unknown type aborts and throws, so
 * nothing it created is kept. The last test shows the call order the context requires and the
 * messages it gives when that order is broken.
 */
package com.lanvebex.enopsu.common.services.implementation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;

class ENOPSUContextTest {

	@Test
	void lifecycleResolvesTheIntegrationAndCommitsTheAuthoringTransaction() throws Exception {
		// Opening with true is needed before an update transaction; the last test shows that
		// startTransaction(true, ...) throws after open(false).
		TestHost h = new TestHost().open(true);
		assertEquals("I1", h.enox.getCADIntegration());
		assertEquals("CATIAV5", h.enox.getCADOrigin());
		h.enox.startTransaction(true, null);
		assertTrue(h.enox.getSecondaryContext().isTransactionActive());
		h.db.create("VPMReference", "new1", "A", "VPLM_SMB");
		h.enox.endTransaction();
		assertFalse(h.enox.getSecondaryContext().isTransactionActive());
		assertNotNull(h.db.object("VPMReference", "new1", "A"));
		// Closing must also leave no transaction active on the user's own context, not only on the
		// secondary one.
		h.enox.close();
		assertFalse(h.context.isTransactionActive());
	}

	@Test
	void abortTransactionDropsTheChanges() throws Exception {
		TestHost h = new TestHost().open(true);
		h.enox.startTransaction(true, null);
		h.db.create("VPMReference", "new1", "A", "VPLM_SMB");
		h.enox.abortTransaction();
		assertNull(h.db.object("VPMReference", "new1", "A"));
	}

	@Test
	void anAuthoringCommitWithUnknownTypeAbortsAndThrows() throws Exception {
		TestHost h = new TestHost().open(true);
		h.enox.startTransaction(true, null);
		h.db.create("NoSuchType", "x", "A", "");
		assertThrows(Exception.class, h.enox::endTransaction);
		assertNull(h.db.object("NoSuchType", "x", "A"));
	}

	@Test
	void checkedMistakes() throws Exception {
		TestHost h = new TestHost();
		IENOXContext c = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
		// A fresh context must be initialized before it opens, and init needs the isXCADContext
		// setting, so an empty map is refused.
		assertEquals("Do init first.", assertThrows(Exception.class, () -> c.open(false)).getMessage());
		assertEquals("isXCADContext parameter is null. Cannot initialize ENO context.",
				assertThrows(Exception.class, () -> c.init(h.context, new HashMap<String, Object>())).getMessage());
		assertThrows(Exception.class, () -> h.open(false).enox.startTransaction(true, null));
		TestHost a = new TestHost().open(true);
		// A second open on an already opened context throws, yet the next assertion shows the
		// first authoring open still holds.
		assertThrows(Exception.class, () -> a.enox.open(false));
		a.enox.startTransaction(true, null);
		assertTrue(a.enox.getSecondaryContext().isUpdateTransaction(), "a refused open keeps the authoring mode");
		// A context flagged as CRS is managed from outside, so it refuses to start its own
		// transaction.
		TestHost m = new TestHost().open(true, ENOXDeclarations.sIsCRSContext, true);
		assertTrue(assertThrows(Exception.class, () -> m.enox.startTransaction(true, null)).getMessage().startsWith("Context is managed outside of PSU"));
	}
}
