// Stand-in for the platform's versioning error.
package com.lanvebex.enovia.versioning.util;

public class ENOVersioningException extends Exception {
	private static final long serialVersionUID = 1L;

	public ENOVersioningException(String iMessage) {
		super(iMessage);
	}
}
