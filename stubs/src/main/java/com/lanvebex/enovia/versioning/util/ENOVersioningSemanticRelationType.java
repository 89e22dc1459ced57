// Stand-in for the platform's semantic relation of a new version to an existing one.
package com.lanvebex.enovia.versioning.util;

public enum ENOVersioningSemanticRelationType {
	/** The new version follows the last version of the family. */
	LAST,
	/** A study branch of the object. */
	STUDY,
	/** A new object keeping the logical id. */
	NEW,
	/** An imported version, with the order and code given. */
	IMPORT
}
