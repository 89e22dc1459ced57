// Stand-in for the platform's versioning options: a bit mask of the information asked for, which the
// stand-in does not need.
package com.lanvebex.enovia.versioning.util;

public class ENOVersioningOptions {
	public ENOVersioningOptions(int iOptions) {
	}
}
