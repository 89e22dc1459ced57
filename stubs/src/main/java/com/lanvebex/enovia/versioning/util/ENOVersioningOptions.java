// Stand-in for the platform's versioning options: a bit mask of the information asked for, which the
// stand-in does not need, and the prefix of new version codes.
package com.lanvebex.enovia.versioning.util;

public class ENOVersioningOptions {
	private String prefix;

	public ENOVersioningOptions() {
	}

	public ENOVersioningOptions(int iOptions) {
	}

	public void setPrefix(String iPrefix) {
		prefix = iPrefix;
	}

	public String getPrefix() {
		return prefix;
	}
}
