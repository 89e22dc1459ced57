// Stand-in for the platform's CommonWebException: a functional error of a platform web service.
package com.lanvebex.platform.model;

public class CommonWebException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommonWebException(String iMessage) {
		super(iMessage);
	}
}
