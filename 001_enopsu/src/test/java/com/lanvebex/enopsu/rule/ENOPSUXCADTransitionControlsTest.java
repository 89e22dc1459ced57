/*
 * Calls ENOPSUXCADTransitionControls as the rule engine would, with a fresh instance for each
 * promotion on a context over nav-db.json. runTransitionControl returns 0 to allow and 1 to
 * refuse; its arguments are the object id and an optional target state.
 */
package com.lanvebex.enopsu.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import matrix.db.Context;
import standin.Database;

/** Plays the rule engine: creates the configured transition control and calls it on a promotion. */
class ENOPSUXCADTransitionControlsTest {
	Context context = new Context(Database.loadResource("nav-db.json"));

	int promote(String... iArgs) throws Exception {
		return new ENOPSUXCADTransitionControls().runTransitionControl(context, iArgs);
	}

	@Test
	void promotionAllowedOnlyWhenSynchronizedWithTheStructure() throws Exception {
		assertEquals(0, promote("XP1", "RELEASED"));
		assertEquals(1, promote("ASM", "RELEASED"));
		assertEquals(1, promote("ASM"), "the state is optional");
		assertEquals(1, promote("NOPE", "RELEASED"), "refused when the check fails");
	}

	@Test
	void nothingToCheckWithoutAnObject() throws Exception {
		// With no id, or a blank one, there is nothing to compare, so the promotion is allowed.
		assertEquals(0, promote());
		assertEquals(0, promote(" ", "RELEASED"));
	}
}
